package app.api;

import ae.v_2;

import com.telvotia.app.yms.screen.NativeLib;

import api.VasRequests;

import api2.LiveDataSource;

import notifications.NotificationListApi;

import hd.b0_2;

import kotlin.Lazy;
import kotlin.LazyKt;

/**
 * A process-wide singleton. It holds the base URL, the shared HTTP client builder and lazily
 * created service interfaces.
 */
public final class ApiClient {
    public static final ApiClient INSTANCE = new ApiClient();
    private static final String baseUrl;
    private static final vd.a_2 loggingInterceptor;
    private static final b0_2.a_2 httpClientBuilder;
    /**
     * These are only declared here, not evaluated. Each is built on first access and then reused,
     * and Kotlin's default lazy mode runs the initializer once.
     */
    private static final Lazy<v_2.b_2> retrofitBuilderLazy = LazyKt.lazy(RetrofitBuilderProvider.instance);
    private static final Lazy<NotificationListApi> notificationListLazy = LazyKt.lazy(NotificationListServiceProvider.instance);

    private static final Lazy<VasRequests> drareRexLazy = LazyKt.lazy(DrareRexServiceProvider.instance);
    private static final Lazy<LiveDataSource> mmfslRepoModuleLazy = LazyKt.lazy(MmfslRepoServiceProvider.instance);


    static {
        // 1 selects the release-mode admin URL
        String adminUrl = NativeLib.getAdminUrl(1);
        // Runs before any lazy value is read, so the providers always see baseUrl and
        // httpClientBuilder already set.
        baseUrl = adminUrl;
        vd.a_2 interceptor = new vd.a_2(null, 1, null);
        interceptor.c(vd.a_2.a_3.NONE);
        loggingInterceptor = interceptor;
        httpClientBuilder = new b0_2.a_2().a(loggingInterceptor);
    }

    private ApiClient() {
    }

    public final String getBaseUrl() {
        return baseUrl;
    }

    public static final b0_2.a_2 getHttpClientBuilder() {
        return httpClientBuilder;
    }

    // gives the service providers access to the private builder getter
    public static final v_2.b_2 retrofitBuilderOf(ApiClient apiClient) {
        return apiClient.resolveRetrofitBuilder();
    }

    private final v_2.b_2 resolveRetrofitBuilder() {
        return (v_2.b_2) retrofitBuilderLazy.getValue();
    }

    /**
     * Returns the same instance on every call. The first call builds it from the shared builder.
     */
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
