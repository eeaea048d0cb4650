/*
 * Turns incoming Firebase Cloud Messaging messages into system notifications that open a screen
 * chosen from the stored login state. onMessageReceived takes a title, body and id from either the
 * notification payload or the data map. It calls sendNotification only when the body is non-empty.
 * sendNotification registers the channel, builds the target intent with its parent stack, wraps it
 * in a PendingIntent and posts it. The static notificationId is shared by every call as both
 * request code and notification id.
 */
package com.telvotia.app.yms.pushnotification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;
import androidx.core.content.ContextCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.telvotia.app.yms.R;
import com.telvotia.app.yms.screen.AppConfig;
import com.telvotia.app.yms.screen.ConsultantScreen;
import com.telvotia.app.yms.screen.HomeScreen;
import com.telvotia.app.yms.screen.LoginScreen;

import java.util.Map;

import util.AppUtils;
import util.PrefHelper;

public class GcmNotificationService extends FirebaseMessagingService {

    protected NotificationManager notificationManager;

    private int getNotificationIcon() {
        return R.drawable.yms_logo;
    }


    // Stores the refreshed device token
    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        PrefHelper.putStringPref(AppConfig.getInstance(), "device_token", token);
    }


    private void sendNotification(String pTitle, String pMessage, String pId) {
        Log.e("sendNotification", pTitle + "-" + pMessage + "-" + pId);
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The channel id must match the one given to the builder below; Android keeps the
            // importance, lights and vibration from the channel's first creation, so changing them
            // here does not alter an existing channel.
            NotificationChannel notificationChannel = new NotificationChannel("yms_channel_id_01", "YMS Notification Channel", NotificationManager.IMPORTANCE_HIGH);
            notificationChannel.setDescription("YMS Channel description");
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(Color.RED);
            // Pattern in milliseconds: start at once, vibrate 1000, pause 500, vibrate 1000.
            notificationChannel.setVibrationPattern(new long[]{0, 1000, 500, 1000});
            notificationChannel.enableVibration(true);
            notificationManager.createNotificationChannel(notificationChannel);
        }


        TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
        Intent notificationIntent;

        // A logged-in user with "is_consultant" set goes to HomeScreen, a logged-in user without
        // it goes to ConsultantScreen, and anyone not logged in goes to LoginScreen; only the
        // HomeScreen route carries extras.
        if (PrefHelper.getBooleanPref(AppConfig.getInstance(), "is_login")) {
            if (PrefHelper.getBooleanPref(AppConfig.getInstance(), "is_consultant")) {
                notificationIntent = new Intent(this, HomeScreen.class);

                // The first matching title wins: the two physical register checks compare the
                // whole title ignoring case, while the rest look for a case-sensitive substring,
                // so "Entry Image Re-upload pending" opens tab 0 but "entry image re-upload"
                // matches nothing and only gets the "push_notification" flag.
                if (pTitle.equalsIgnoreCase("physical register upload - reminder!")) {
                    notificationIntent.putExtra("torvetix_screen", true);
                } else if (pTitle.equalsIgnoreCase("physical register - approved") ||
                        pTitle.equalsIgnoreCase("physical register - rejected")) {
                    notificationIntent.putExtra("notificationdetail_screen", true);
                    notificationIntent.putExtra("register_id", pId);
                } else if (pTitle.contains("Entry Image Re-upload")) {
                    notificationIntent.putExtra("auditpending_screen", true);
                    notificationIntent.putExtra("auditpending_screen_tab_position", 0);
                } else if (pTitle.contains("Exit Image Re-upload")) {
                    notificationIntent.putExtra("auditpending_screen", true);
                    notificationIntent.putExtra("auditpending_screen_tab_position", 1);
                } else if (pTitle.contains("VAS Assigned")) {
                    notificationIntent.putExtra("vaspending_screen", true);
                } else if (pTitle.contains("Credit Confirmation Approved") ||
                        pTitle.contains("Credit Confirmation Rejected")) {
                    notificationIntent.putExtra("creditconfirmationdetail_screen", true);
                    notificationIntent.putExtra("id", pId);
                }
                notificationIntent.putExtra("push_notification", true);
            } else {
                notificationIntent = new Intent(this, ConsultantScreen.class);
            }
        } else {
            notificationIntent = new Intent(this, LoginScreen.class);
        }

        // Adds the parent activities declared for the target so Back from the opened screen walks
        // up that stack.
        stackBuilder.addNextIntentWithParentStack(notificationIntent);

        int mFlags;
        // FLAG_IMMUTABLE is added only when AppUtils.isMarshmallowOrAbove returns true;
        // FLAG_UPDATE_CURRENT refreshes the extras if a PendingIntent with the same request code
        // still exists.
        if (AppUtils.isMarshmallowOrAbove()) {
            mFlags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
        } else {
            mFlags = PendingIntent.FLAG_UPDATE_CURRENT;
        }

        // Each notification uses its own id as request code, so every notification keeps its own
        // intent extras.
        PendingIntent mPendingIntent = stackBuilder.getPendingIntent(notificationId, mFlags);

        Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        // setDefaults(-1) is Notification.DEFAULT_ALL, asking for default sound, vibration and
        // lights next to the explicit default sound URI.
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, "yms_channel_id_01")
                .setSmallIcon(getNotificationIcon())
                .setContentTitle(pTitle)
                .setSound(soundUri)
                .setDefaults(-1)
                .setVisibility(Notification.VISIBILITY_PUBLIC)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(pMessage))
                .setContentText(pMessage).setAutoCancel(true).setContentIntent(mPendingIntent);

        notificationBuilder.setColor(ContextCompat.getColor(this, R.color.colorPrimary));
        // Posts under the current id and then increments it, so the first notification uses 1 and
        // the next 2 and neither replaces the other; the counter starts again at 1 when the
        // process restarts.
        notificationManager.notify(notificationId++, notificationBuilder.build());
    }

    public static int notificationId = 1;

    /**
     * Notification-payload messages never supply an id, so pId is "" for them; data messages read
     * "title", "body" and "id" separately, and any absent key keeps its "" default.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        Log.e("onMessageReceived", "called");

        String title = "";
        String message = "";
        String id = "";

        try {
            if (remoteMessage.getNotification() != null) {
                Log.e("onMessageReceived", "remote msg");

                title = remoteMessage.getNotification().getTitle();
                if (title == null) {
                    title = "";
                }
                message = remoteMessage.getNotification().getBody();

            } else {
                Log.e("onMessageReceived", "custom msg");

                Map data = remoteMessage.getData();
                if (data.size() > 0) {
                    // A value that is not a String throws ClassCastException here; it is printed
                    // and the fields read before it keep their values.
                    try {
                        if (data.containsKey("title")) {
                            title = (String) data.get("title");
                        }

                        if (data.containsKey("body")) {
                            message = (String) data.get("body");
                        }

                        if (data.containsKey("id")) {
                            id = (String) data.get("id");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            // An empty body means nothing is posted, even when a title is present.
            if (!message.equalsIgnoreCase("")) {
                sendNotification(title, message, id);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


    }
}
