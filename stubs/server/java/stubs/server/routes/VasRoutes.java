package stubs.server.routes;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import stubs.server.Call;
import stubs.server.Json;
import stubs.server.Reply;
import stubs.server.Router;
import stubs.server.Routes;
import stubs.server.Store;

/**
 * Value-added-service jobs ("vas" rows: vas_id, yard_code, client_id, status pending|completed and
 * the job's vehicle and customer fields): VasPendingFragment's and VasCompletedFragment's paged
 * lists of the user's yard, the job forms' vasDataSubmit (the form's values and photo URLs are kept
 * on the row, which moves to completed), and the report page a completed row links to.
 */
public class VasRoutes implements Routes {

    private static final String[] LIST_KEYS = {"vas_id", "contract_no", "reg_no", "vehi_category", "make_model",
            "pickup_location", "drop_location", "customer_name", "customer_mob_no", "td_location", "service_desc"};

    @Override
    public void register(Router r) {
        r.post("/admin/vasInqueueList", call -> list(call, "pending"));
        r.post("/admin/vasCompletedList", call -> list(call, "completed"));
        r.post("/admin/vasDataSubmit", this::submit);
        r.prefix("GET", "/admin/vasReport", this::report);
    }

    /**
     * The user's yard's jobs in that status, newest completion first for completed ones; offset/limit
     * page them. A page past the end is an empty list (the lists ask for the next page as soon as
     * the first is shown, and take any status but TRUE as "nothing at all").
     */
    private Reply list(Call call, String status) {
        Store store = call.store();
        JsonObject user = store.user(call.param("user_id"));
        if (user == null) return Reply.json(Json.obj("status", "FALSE", "message", "Invalid user id"));
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject row : store.rows("vas")) {
            if (Json.str(row, "yard_code").equalsIgnoreCase(Json.str(user, "yard_code"))
                    && Json.str(row, "status").equalsIgnoreCase(status)) rows.add(row);
        }
        if (status.equals("completed")) rows.sort((a, b) -> Json.str(b, "completed_datetime").compareTo(Json.str(a, "completed_datetime")));
        int offset = number(call.param("offset"), 0);
        int limit = number(call.param("limit"), 20);
        JsonArray page = new JsonArray();
        for (int i = offset; i < rows.size() && i < offset + limit; i++) {
            JsonObject row = rows.get(i);
            JsonObject out = Json.obj("client_name", Json.str(store.client(Json.str(row, "client_id")), "clientName"));
            for (String key : LIST_KEYS) out.addProperty(key, Json.str(row, key));
            if (status.equals("completed")) {
                out.addProperty("completed_datetime", Json.str(row, "completed_datetime"));
                out.addProperty("front_image", Json.str(row, "front_image"));
                out.addProperty("complete_report_url", call.server() + "admin/vasReport/" + Json.str(row, "vas_id"));
            }
            page.add(out);
        }
        return Reply.json(Json.obj("status", "TRUE", "message", "Success", "totalCount", rows.size(), "dataList", page));
    }

    /** A job form's values: the pending job of the submitting user's yard takes them and is completed. */
    private Reply submit(Call call) {
        Store store = call.store();
        JsonObject user = store.user(call.param("agency_id"));
        JsonObject job = store.find("vas", "vas_id", call.param("vas_id"));
        if (user == null) return Reply.json(Json.obj("status", "FALSE", "message", "Invalid user id"));
        if (job == null || !Json.str(job, "yard_code").equalsIgnoreCase(Json.str(user, "yard_code"))) {
            return Reply.json(Json.obj("status", "FALSE", "message", "No such VAS job for your yard"));
        }
        if (!Json.str(job, "status").equalsIgnoreCase("pending")) {
            return Reply.json(Json.obj("status", "FALSE", "message", "VAS job already completed"));
        }
        JsonObject data = new JsonObject();
        for (Map.Entry<String, JsonElement> e : call.body().entrySet()) data.add(e.getKey(), e.getValue());
        job.add("submitted", data);
        job.addProperty("status", "completed");
        job.addProperty("completed_by", Json.str(user, "userID"));
        job.addProperty("completed_datetime", Store.now());
        job.addProperty("front_image", Json.str(data, data.has("pre_front_image") ? "pre_front_image" : "front_image"));
        return Reply.json(Json.obj("status", "TRUE", "message", "VAS data submitted successfully"));
    }

    /** The report of a completed job: its fields and photos as a page. */
    private Reply report(Call call) {
        JsonObject job = call.store().find("vas", "vas_id", call.path.substring(call.path.lastIndexOf('/') + 1));
        if (job == null || !job.has("submitted")) return Reply.bytes(404, "text/html; charset=utf-8", "<p>No report</p>".getBytes(StandardCharsets.UTF_8));
        StringBuilder html = new StringBuilder("<html><body><h3>VAS " + Json.str(job, "vas_id") + " - "
                + Json.str(job, "service_desc") + "</h3><p>Completed " + Json.str(job, "completed_datetime") + "</p><table>");
        for (Map.Entry<String, JsonElement> e : job.getAsJsonObject("submitted").entrySet()) {
            String value = e.getValue().isJsonPrimitive() ? e.getValue().getAsString() : e.getValue().toString();
            html.append("<tr><td>").append(e.getKey()).append("</td><td>")
                    .append(value.startsWith("http") ? "<img src=\"" + value + "\" width=\"200\"/>" : value).append("</td></tr>");
        }
        return Reply.bytes(200, "text/html; charset=utf-8", html.append("</table></body></html>").toString().getBytes(StandardCharsets.UTF_8));
    }

    private static int number(String text, int otherwise) {
        try {
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }
}
