package app.api;

import api.VasRequests;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

/**
 * Lazy initializer for the VasRequests service. It runs once, on the first
 * getDrareRexApiService call.
 */
final class DrareRexServiceProvider extends Lambda<VasRequests> implements Function0<VasRequests> {
    public static final DrareRexServiceProvider instance = new DrareRexServiceProvider();

    DrareRexServiceProvider() {
        super(0);
    }

    @Override
    public final VasRequests invoke() {
        return ApiClient.retrofitBuilderOf(ApiClient.INSTANCE).build().create(VasRequests.class);
    }
}
