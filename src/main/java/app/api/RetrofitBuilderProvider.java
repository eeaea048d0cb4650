/*
 * Builds, on first use, the Retrofit builder that every service provider shares, set with
 * ApiClient's base URL, call adapter, Gson converter and client.
 */
package app.api;

import retrofit2.Retrofit;

import gson.GsonConverterFactory;

import app.network.resource.ResponseCallAdapterFactory;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class RetrofitBuilderProvider extends Lambda<Retrofit.Builder> implements Function0<Retrofit.Builder> {
    public static final RetrofitBuilderProvider instance = new RetrofitBuilderProvider();

    RetrofitBuilderProvider() {
        super(0);
    }

    @Override
    public final Retrofit.Builder invoke() {
        // A null or malformed base URL makes baseUrl throw here, on the first service request
        // rather than at class load.
        Retrofit.Builder builder = new Retrofit.Builder().baseUrl(ApiClient.INSTANCE.getBaseUrl());
        return builder.addCallAdapterFactory(new ResponseCallAdapterFactory()).addConverterFactory(GsonConverterFactory.createDefault()).client(ApiClient.getHttpClientBuilder().build());
    }
}
