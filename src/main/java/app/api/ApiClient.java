/*
 * Hands out process-wide Retrofit service proxies that share one base URL and one HTTP client. The
 * base URL and the OkHttp builder are fixed during class initialization. The Retrofit builder and
 * each service are Kotlin lazy values whose providers call back here for the builder. Kotlin's
 * default lazy mode is synchronized, so each proxy is created once even when first calls overlap.
 */
package app.api;

import retrofit2.Retrofit;

import com.telvotia.app.yms.screen.NativeLib;

import api.VasRequests;

import api2.LiveDataSource;

import notifications.NotificationListApi;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import kotlin.Lazy;
import kotlin.LazyKt;

public final class ApiClient {
    /**
     * INSTANCE exists before the static block sets baseUrl, so nothing may resolve the lazy values
     * until class initialization finishes.
     */
    public static final ApiClient INSTANCE = new ApiClient();
    private static final String baseUrl;
    private static final HttpLoggingInterceptor loggingInterceptor;
    private static final OkHttpClient.Builder httpClientBuilder;
    private static final Lazy<Retrofit.Builder> retrofitBuilderLazy = LazyKt.lazy(RetrofitBuilderProvider.instance);
    private static final Lazy<NotificationListApi> notificationListLazy = LazyKt.lazy(NotificationListServiceProvider.instance);

    private static final Lazy<VasRequests> drareRexLazy = LazyKt.lazy(DrareRexServiceProvider.instance);
    private static final Lazy<LiveDataSource> mmfslRepoModuleLazy = LazyKt.lazy(MmfslRepoServiceProvider.instance);


    static {
        // 1 selects the release-mode admin URL
        String adminUrl = NativeLib.getAdminUrl(1);
        baseUrl = adminUrl;
        HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
        // With Level.NONE the interceptor passes requests through without logging anything.
        interceptor.setLevel(HttpLoggingInterceptor.Level.NONE);
        loggingInterceptor = interceptor;
        httpClientBuilder = new OkHttpClient.Builder().addInterceptor(loggingInterceptor);
    }

    private ApiClient() {
    }

    public final String getBaseUrl() {
        return baseUrl;
    }

    /**
     * Returns the shared, mutable builder itself. The OkHttpClient is built from it once, when the
     * Retrofit builder is first resolved, so changes made after that never reach the services.
     */
    public static final OkHttpClient.Builder getHttpClientBuilder() {
        return httpClientBuilder;
    }

    // gives the service providers access to the private builder getter
    public static final Retrofit.Builder retrofitBuilderOf(ApiClient apiClient) {
        return apiClient.resolveRetrofitBuilder();
    }

    private final Retrofit.Builder resolveRetrofitBuilder() {
        return (Retrofit.Builder) retrofitBuilderLazy.getValue();
    }

    public final NotificationListApi getNotificationListApiService() {
        Object value = notificationListLazy.getValue();
        return (NotificationListApi) value;
    }

    public final VasRequests getDrareRexApiService() {
        Object value = drareRexLazy.getValue();
        return (VasRequests) value;
    }

    public final LiveDataSource getMmfslRepoModuleApiService() {
        Object value = mmfslRepoModuleLazy.getValue();
        return (LiveDataSource) value;
    }
}
