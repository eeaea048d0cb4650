/*
 * Holds the notification row's two view ids as constants; the private constructor prevents
 * instances.
 */
package viewids;

import com.telvotia.app.yms.R;

/**
 * View ids of the notification list row (layout_notification_item).
 */
public final class ItemIds {
    public static final int messageText = R.id.message_credit_confirmation_item;
    public static final int sentDateText = R.id.sent_datetime_credit_confirmation_item;

    private ItemIds() {
    }
}
