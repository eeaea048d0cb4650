package stubs.server.routes;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import stubs.server.Call;
import stubs.server.Json;
import stubs.server.Leads;
import stubs.server.Reply;
import stubs.server.Router;
import stubs.server.Routes;
import stubs.server.Store;

/**
 * The home screen's routes: HomeScreen's audit-pending and stock-count checks and the OCR lead
 * status lookup, and DashboardFragment's counters (all counted from the leads the user works on,
 * by stage: see Leads).
 */
public class HomeRoutes implements Routes {

    private static final String[] COUNTERS = {"leadNotInitiated", "repoPending", "entryPending", "entryImagePending",
            "releasePending", "exitPending", "exitImagePending", "repoCompleted", "entryCompleted", "exitCompleted"};

    @Override
    public void register(Router r) {
        r.post("/admin/auditPendingStatus", this::auditPendingStatus);
        r.post("/admin/sidekickenable", this::sidekickEnable);
        r.post("/rms/getrmsleadstatus", this::rmsLeadStatus);
        r.post("/admin/appDashboardCount", this::dashboardCount);
        r.post("/admin/appDashboardTileCount", this::dashboardTileCount);
        r.post("/admin/inqueuepending", this::inqueuePending);
        r.post("/admin/yardstockdetails", this::yardStockDetails);
    }

    /** Whether the user's yard has an audit waiting: an "auditPending" row of its yard not resolved yet. */
    public static boolean auditPending(Store store, JsonObject user) {
        for (JsonObject row : store.rows("auditPending")) {
            if (Json.str(row, "yard_code").equalsIgnoreCase(Json.str(user, "yard_code")) && !Json.flag(row, "resolved")) return true;
        }
        return false;
    }

    /** HomeScreen.fetchAuditPendingStatus (yard_code carries the login id). */
    private Reply auditPendingStatus(Call call) {
        JsonObject user = call.store().user(call.param("yard_code"));
        if (user == null) return Reply.json(Json.obj("response_status", "FALSE", "message", "Unknown yard user"));
        return Reply.json(Json.obj("response_status", "TRUE", "audit_pending_status", auditPending(call.store(), user)));
    }

    /** HomeScreen.checkStockUploadStatus: whether the user's yard may run the month-end stock count. */
    private Reply sidekickEnable(Call call) {
        JsonObject user = call.store().user(call.param("yard_code"));
        JsonObject yard = call.store().yardOf(user);
        if (yard == null) return Reply.json(Json.obj("response_status", "FALSE", "message", "No yard is mapped to this login"));
        if (!Json.flag(yard, "sidekick_enabled")) {
            return Reply.json(Json.obj("response_status", "FALSE", "message", "Stock count is not enabled for your yard"));
        }
        return Reply.json(Json.obj("response_status", "TRUE", "message", "Stock count enabled"));
    }

    /**
     * HomeScreen.syncLeadStatus / OcrTracingFragment: for each plate read {id, type, value} (type
     * "registrationNumber", "chassisNo", "engineNo", ...), the lead of the user's clients with that
     * number and its status as StockListAdapter shows it.
     */
    private Reply rmsLeadStatus(Call call) {
        Store store = call.store();
        JsonObject user = store.user(call.param("userid"));
        if (user == null) return Reply.json(Json.obj("response_status", "FALSE", "message", "Invalid user id"));
        List<String> clients = store.clientIdsOf(user);
        JsonArray out = new JsonArray();
        for (JsonElement e : Json.list(call.body(), "leadList")) {
            JsonObject item = e.getAsJsonObject();
            String type = Json.str(item, "type").toLowerCase();
            String key = type.contains("chassis") ? "chassis_no" : type.contains("engine") ? "engine_no"
                    : type.contains("contract") ? "contract_no" : "reg_no";
            String value = plain(Json.str(item, "value"));
            JsonObject found = null;
            for (JsonObject lead : store.rows("leads")) {
                if (clients.contains(Json.str(lead, "client_id")) && !value.isEmpty() && plain(Json.str(lead, key)).equals(value)) {
                    found = lead;
                    break;
                }
            }
            JsonObject row = Json.obj("id", item.get("id"), "lead_status", found == null ? "LEAD NOT AVAILABLE" : ocrStatus(found));
            if (found != null) {
                JsonObject client = store.client(Json.str(found, "client_id"));
                for (String k : new String[]{"yms_id", "contract_no", "reg_no", "chassis_no", "engine_no", "leadDateTime",
                        "repo_kit", "pre_repo_status", "pre_repo_police_date", "repo_status", "repo_kit_url"}) {
                    row.addProperty(k, Json.str(found, k));
                }
                row.addProperty("repoDate", Json.str(found, "repo_date"));
                row.addProperty("client_id", Json.str(found, "client_id"));
                row.addProperty("client_name", Json.str(client, "clientName"));
            }
            out.add(row);
        }
        return Reply.json(Json.obj("response_status", "TRUE", "leadStatusList", out));
    }

    /** The stock list's word for the lead's stage (StockListAdapter): any stage past the repossession is "COMPLETED". */
    private static String ocrStatus(JsonObject lead) {
        switch (Leads.stage(lead)) {
            case Leads.LEAD_NOT_INITIATED:
            case Leads.REPO_PENDING:
                return "INQUEUE";
            case Leads.REPO_IMAGE_PENDING:
                return "PENDING IMAGES";
            case Leads.REPO_COMPLETED:
                return Json.str(lead, "post_repo_status").equals("0") ? "PENDING POST REPO" : "COMPLETED";
            default:
                return "COMPLETED";
        }
    }

    private static String plain(String number) {
        return number.replaceAll("[^A-Za-z0-9]", "").toUpperCase();
    }

    /** DashboardFragment.fetchDashboardCount: the tiles' counts over the user's leads. */
    private Reply dashboardCount(Call call) {
        JsonObject user = call.store().user(call.param("userId"));
        if (user == null) return Reply.json(Json.obj("responseStatus", false, "message", "Invalid user id"));
        Map<String, Integer> counts = counts(Leads.visibleTo(call.store(), user), null);
        JsonObject reply = Json.obj("responseStatus", true);
        for (Map.Entry<String, Integer> e : counts.entrySet()) reply.addProperty(e.getKey(), String.valueOf(e.getValue()));
        return Reply.json(reply);
    }

    /** DashboardFragment.fetchTileList: one tile's count per client (the yard stock tile: its entry counts per client). */
    private Reply dashboardTileCount(Call call) {
        Store store = call.store();
        JsonObject user = store.user(call.param("userId"));
        if (user == null) return Reply.json(Json.obj("responseStatus", false, "message", "Invalid user id"));
        List<JsonObject> leads = Leads.visibleTo(store, user);
        JsonArray list = new JsonArray();
        for (String clientId : store.clientIdsOf(user)) {
            JsonObject row = Json.obj("clientId", clientId, "clientName", Json.str(store.client(clientId), "clientName"));
            for (Map.Entry<String, Integer> e : counts(leads, clientId).entrySet()) row.addProperty(e.getKey(), String.valueOf(e.getValue()));
            list.add(row);
        }
        return Reply.json(Json.obj("responseStatus", true, "reqType", call.param("reqType"), "ymsList", list));
    }

    /** DashboardFragment.fetchInqueue: the entry and exit in-queue sizes per client. */
    private Reply inqueuePending(Call call) {
        Store store = call.store();
        JsonObject user = store.user(call.param("user_id"));
        if (user == null) return Reply.json(Json.obj("response_status", "FALSE", "message", "Invalid user id"));
        List<JsonObject> leads = Leads.visibleTo(store, user);
        JsonArray list = new JsonArray();
        int entries = 0;
        int exits = 0;
        for (String clientId : store.clientIdsOf(user)) {
            int entry = 0;
            int exit = 0;
            for (JsonObject lead : leads) {
                if (!Json.str(lead, "client_id").equals(clientId)) continue;
                if (Leads.queueFilter("ve", lead) > 0) entry++;
                if (Leads.queueFilter("vd", lead) > 0) exit++;
            }
            entries += entry;
            exits += exit;
            list.add(Json.obj("client_id", clientId, "client_name", Json.str(store.client(clientId), "clientName"),
                    "entryInqueueCount", String.valueOf(entry), "exitInqueueCount", String.valueOf(exit)));
        }
        return Reply.json(Json.obj("response_status", "TRUE", "serverTime", Store.now(),
                "totalEntryInqueueCount", String.valueOf(entries), "totalExitInqueueCount", String.valueOf(exits),
                "pendingInqueueList", list));
    }

    /** DashboardFragment.fetchStock: the vehicles standing in the yard per client. */
    private Reply yardStockDetails(Call call) {
        Store store = call.store();
        JsonObject user = store.user(call.param("user_id"));
        if (user == null) return Reply.json(Json.obj("status", "FALSE", "message", "Invalid user id"));
        List<JsonObject> leads = Leads.visibleTo(store, user);
        JsonArray list = new JsonArray();
        int total = 0;
        for (String clientId : store.clientIdsOf(user)) {
            Map<String, Integer> c = counts(leads, clientId);
            int registered = 0;
            for (JsonObject row : store.rows("register")) {
                if (Json.str(row, "client_id").equals(clientId) && Json.str(row, "yard_code").equalsIgnoreCase(Json.str(user, "yard_code"))
                        && Json.str(row, "direction").equalsIgnoreCase("in")) registered++;
            }
            total += c.get("yardStock");
            list.add(Json.obj("client_id", clientId, "client_name", Json.str(store.client(clientId), "clientName"),
                    "stock_count", String.valueOf(c.get("yardStock")), "yms_register_completed", String.valueOf(registered),
                    "entry_images_pending", String.valueOf(c.get("entryImagePending")),
                    "entry_completed", String.valueOf(c.get("entryCompleted"))));
        }
        return Reply.json(Json.obj("status", "TRUE", "serverTime", Store.now(), "total_stock", String.valueOf(total),
                "stock_details", list));
    }

    /** The dashboard counters (and yardStock) over the leads, of one client when clientId is given. */
    static Map<String, Integer> counts(List<JsonObject> leads, String clientId) {
        Map<String, Integer> counts = new LinkedHashMap<>();
        counts.put("yardStock", 0);
        for (String key : COUNTERS) counts.put(key, 0);
        for (JsonObject lead : leads) {
            if (clientId != null && !Json.str(lead, "client_id").equals(clientId)) continue;
            String key = Leads.dashboardKey(lead);
            if (!key.isEmpty()) counts.merge(key, 1, Integer::sum);
            if (Leads.inStock(lead)) counts.merge("yardStock", 1, Integer::sum);
        }
        return counts;
    }
}
