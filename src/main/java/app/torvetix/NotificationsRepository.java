/*
 * Exposes one shared instance whose getNotifications rejects a null user id and then creates a new
 * NotificationsFetcher per call, returning that fetcher's LiveData of data states.
 */
package app.torvetix;

import androidx.lifecycle.LiveData;

import model.NotificationList;

import kotlin.jvm.internal.Intrinsics;

import app.network.resource.DataState;

public final class NotificationsRepository {
    public static final NotificationsRepository INSTANCE = new NotificationsRepository();

    private NotificationsRepository() {
    }

    public final LiveData<DataState<NotificationList>> getNotifications(String userId) {
        Intrinsics.checkNotNullParameter(userId, "userId");
        return new NotificationsFetcher(userId).asLiveData();
    }
}
