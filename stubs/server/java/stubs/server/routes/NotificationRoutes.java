package stubs.server.routes;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.List;

import stubs.server.Call;
import stubs.server.Json;
import stubs.server.Reply;
import stubs.server.Router;
import stubs.server.Routes;

/**
 * NotificationsFragment's list (NotificationsFetcher, admin URL): the physical register
 * notifications addressed to the user, newest first. Rows of the "notifications" table carry
 * userID, register_id, content, recon_status (1 approved, 2 declined), edit_access, sent_datetime
 * and read (the login's notifCount counts the unread ones); view_status is 1 while unread, 2 once
 * read.
 */
public class NotificationRoutes implements Routes {

    @Override
    public void register(Router r) {
        r.post("/admin/torveTixNotificationsList", this::notificationsList);
    }

    private Reply notificationsList(Call call) {
        String userId = call.param("userId");
        if (call.store().user(userId) == null) {
            return Reply.json(Json.obj("response_status", false, "message", "Invalid user id"));
        }
        List<JsonObject> rows = call.store().rows("notifications");
        JsonArray list = new JsonArray();
        for (int i = rows.size() - 1; i >= 0; i--) {
            JsonObject row = rows.get(i);
            if (!Json.str(row, "userID").equalsIgnoreCase(userId)) continue;
            list.add(Json.obj("register_id", Json.str(row, "register_id"), "notif_content", Json.str(row, "content"),
                    "view_status", Json.flag(row, "read") ? 2 : 1, "sent_datetime", Json.str(row, "sent_datetime"),
                    "recon_status", Json.num(row, "recon_status"), "edit_access", Json.num(row, "edit_access")));
        }
        if (list.size() == 0) return Reply.json(Json.obj("response_status", false, "message", "No notifications found"));
        return Reply.json(Json.obj("response_status", true, "message", "Notifications", "notificationList", list));
    }
}
