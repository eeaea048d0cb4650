/*
 * Lazy initializer for the NotificationListApi service. It runs on the first
 * getNotificationListApiService call, builds a Retrofit from ApiClient's shared builder and
 * creates the proxy from it.
 */
package app.api;

import notifications.NotificationListApi;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class NotificationListServiceProvider extends Lambda<NotificationListApi> implements Function0<NotificationListApi> {
    public static final NotificationListServiceProvider instance = new NotificationListServiceProvider();

    NotificationListServiceProvider() {
        super(0);
    }

    @Override
    public final NotificationListApi invoke() {
        return ApiClient.retrofitBuilderOf(ApiClient.INSTANCE).build().create(NotificationListApi.class);
    }
}
