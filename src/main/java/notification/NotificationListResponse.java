/*
 * Gson model filled from JSON. The @Expose marks matter only to a Gson instance that excludes
 * unexposed fields. A key missing from the reply leaves its field null.
 */
package notification;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

import notification.list.NotificationItem;

/**
 * Server reply of torveTixNotificationsList: the status, its message and the user's notifications.
 */
public final class NotificationListResponse {
    /**
     * Boxed Boolean, so an absent response_status reads as null and not false.
     */
    @Expose
    @SerializedName("response_status")
    private Boolean status;
    @Expose
    @SerializedName("message")
    private String message;
    @Expose
    @SerializedName("notificationList")
    private List<NotificationItem> notificationList;

    public Boolean getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public List<NotificationItem> getNotificationList() {
        return notificationList;
    }
}
