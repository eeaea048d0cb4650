package app.api;

import ae.v_2;

import app.network.resource.ResponseCallAdapterFactory;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

/**
 * Creates the shared builder that every service provider uses. It reads ApiClient's base URL,
 * which must already be set.
 */
final class RetrofitBuilderProvider extends Lambda<v_2.b_2> implements Function0<v_2.b_2> {
    public static final RetrofitBuilderProvider instance = new RetrofitBuilderProvider();

    RetrofitBuilderProvider() {
        super(0);
    }

    @Override
    public final v_2.b_2 invoke() {
        v_2.b_2 builder = new v_2.b_2().d(ApiClient.INSTANCE.getBaseUrl());
        // The client passed here is built from ApiClient's shared HTTP client builder.
        return builder.a(new ResponseCallAdapterFactory()).b(be.a_2.f()).g(ApiClient.getHttpClientBuilder().b());
    }
}
