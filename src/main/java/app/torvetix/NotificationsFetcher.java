/*
 * Plugs into NetworkResource. createCall sends the user id in a single-entry map to the
 * notification list service. handleResponse wraps the reply body in a NotificationList and
 * publishes it as a success state on the result LiveData.
 */
package app.torvetix;

import androidx.lifecycle.LiveData;

import com.telvotia.app.yms.screen.NativeLib;

import network.NetworkResource;

import java.util.HashMap;

import kotlin.jvm.internal.Intrinsics;

import app.api.ApiClient;
import model.NotificationList;
import notification.NotificationListResponse;
import app.network.resource.ApiResponse;
import app.network.resource.DataState;
import app.network.resource.SuccessResponse;

/**
 * Loads the physical register notifications of one user.
 */
public final class NotificationsFetcher extends NetworkResource<NotificationListResponse, NotificationList> {
    final String userId;

    NotificationsFetcher(String userId) {

        // Not checked for null here; NotificationsRepository rejects a null id before creating
        // this fetcher.
        this.userId = userId;
    }

    @Override
    public LiveData<ApiResponse<NotificationListResponse>> createCall() {
        HashMap hashMap = new HashMap();
        hashMap.put("userId", this.userId);
        return ApiClient.INSTANCE.getNotificationListApiService().request(NativeLib.getAdminUrl(1) + "torveTixNotificationsList", hashMap);
    }

    @Override
    public void handleResponse(SuccessResponse<NotificationListResponse> successResponse) {
        Intrinsics.checkNotNullParameter(successResponse, "response");
        this.getResult().setValue(DataState.Companion.success(null, new NotificationList(successResponse.getBody())));
    }
}
