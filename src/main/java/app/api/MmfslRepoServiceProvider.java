/*
 * Lazy initializer for the LiveDataSource service: on first use it builds a new Retrofit from
 * ApiClient's shared builder and creates the LiveDataSource proxy from it.
 */
package app.api;

import api2.LiveDataSource;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class MmfslRepoServiceProvider extends Lambda<LiveDataSource> implements Function0<LiveDataSource> {
    public static final MmfslRepoServiceProvider instance = new MmfslRepoServiceProvider();

    MmfslRepoServiceProvider() {
        super(0);
    }

    @Override
    public final LiveDataSource invoke() {
        return ApiClient.retrofitBuilderOf(ApiClient.INSTANCE).build().create(LiveDataSource.class);
    }
}
