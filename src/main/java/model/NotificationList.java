/*
 * Immutable wrapper that stores the reply as given; a null reply stays null.
 */
package model;

import notification.NotificationListResponse;

/**
 * View state of the notifications screen: the server's reply to the list request.
 */
public final class NotificationList {
    private final NotificationListResponse response;

    public NotificationList(NotificationListResponse response) {
        this.response = response;
    }

    public NotificationListResponse getResponse() {
        return response;
    }
}
