package stubs.server;

import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * The leads table ("leads" in the seed): one row per vehicle contract, holding the keys the app's
 * lead parsers read (yms_id, contract_no, reg_no, make, ...) plus the server's own: client_id,
 * yard_code (the yard it goes to or stands in), agent (the repo agent's user id) and stage, the
 * step the vehicle has reached. The stages follow the app's own counters and filters (dashboard
 * tiles, the in-queue filter ids, the OCR lead statuses):
 *
 * lead_not_initiated -> repo_pending -> repo_image_pending -> repo_completed -> entry_pending
 * -> entry_image_pending -> entry_completed (in stock) -> release_pending -> exit_pending
 * -> release_completed -> exit_image_pending -> exit_completed.
 *
 * Routes that submit a form move a lead with {@link #move}; the lists and counters read the stage.
 * A lead the server creates (a direct entry) takes its yms_id from store.nextId("yms", "YMS").
 */
public final class Leads {

    public static final String LEAD_NOT_INITIATED = "lead_not_initiated";
    public static final String REPO_PENDING = "repo_pending";
    public static final String REPO_IMAGE_PENDING = "repo_image_pending";
    public static final String REPO_COMPLETED = "repo_completed";
    public static final String ENTRY_PENDING = "entry_pending";
    public static final String ENTRY_IMAGE_PENDING = "entry_image_pending";
    public static final String ENTRY_COMPLETED = "entry_completed";
    public static final String RELEASE_PENDING = "release_pending";
    public static final String EXIT_PENDING = "exit_pending";
    public static final String RELEASE_COMPLETED = "release_completed";
    public static final String EXIT_IMAGE_PENDING = "exit_image_pending";
    public static final String EXIT_COMPLETED = "exit_completed";

    /** The entry in-queue filter ids ("Lead Not Initiated" 1 .. "Entry Pending" 4), index = id. */
    private static final List<List<String>> ENTRY_FILTERS = Arrays.asList(null,
            Arrays.asList(LEAD_NOT_INITIATED), Arrays.asList(REPO_PENDING, REPO_IMAGE_PENDING),
            Arrays.asList(REPO_COMPLETED), Arrays.asList(ENTRY_PENDING));
    /** The exit in-queue filter ids ("Release Pending" 1, "Exit Pending" 2, "Only Release Completed" 3). */
    private static final List<List<String>> EXIT_FILTERS = Arrays.asList(null,
            Arrays.asList(RELEASE_PENDING), Arrays.asList(EXIT_PENDING), Arrays.asList(RELEASE_COMPLETED));

    /** Server-side keys that are not part of the app's lead JSON. */
    private static final List<String> INTERNAL = Arrays.asList("stage", "agent", "yard_code", "client_id", "updated");

    private Leads() {
    }

    public static String stage(JsonObject lead) {
        return Json.str(lead, "stage");
    }

    /** Whether the request type is an exit: "vd", or the simplified clients' "br", "ro", "sr" releases. */
    public static boolean isExit(String reqType) {
        return Arrays.asList("vd", "br", "ro", "sr").contains(reqType.toLowerCase(Locale.ENGLISH));
    }

    /** The in-queue filter id of the lead for an entry ("ve") or exit request type (0 = not in that in-queue). */
    public static int queueFilter(String reqType, JsonObject lead) {
        if (!reqType.equalsIgnoreCase("ve") && !isExit(reqType)) return 0;
        List<List<String>> filters = isExit(reqType) ? EXIT_FILTERS : ENTRY_FILTERS;
        for (int id = 1; id < filters.size(); id++) {
            if (filters.get(id).contains(stage(lead))) return id;
        }
        return 0;
    }

    /**
     * Whether the lead is in the in-queue of that request type ("ve" entry, "vd" exit, "ra"
     * repossession, "ap" a seized vehicle an agent may park elsewhere than a yard until it is
     * parked, anypark_status "3"; the simplified clients' releases "sr", "br" and "ro" a lead the
     * lender released that way, release_type; others have none).
     */
    public static boolean inQueue(String reqType, JsonObject lead) {
        if (reqType.equalsIgnoreCase("ra")) {
            return stage(lead).equals(LEAD_NOT_INITIATED) || stage(lead).equals(REPO_PENDING);
        }
        if (reqType.equalsIgnoreCase("ap")) {
            return stage(lead).equals(REPO_COMPLETED) && !Json.str(lead, "anypark_status").equals("3");
        }
        if (!reqType.equalsIgnoreCase("vd") && isExit(reqType) && !Json.str(lead, "release_type").equalsIgnoreCase(reqType)) return false;
        return queueFilter(reqType, lead) > 0;
    }

    /** Whether the vehicle stands in the yard. */
    public static boolean inStock(JsonObject lead) {
        return Arrays.asList(ENTRY_IMAGE_PENDING, ENTRY_COMPLETED, RELEASE_PENDING, EXIT_PENDING, RELEASE_COMPLETED)
                .contains(stage(lead));
    }

    /** The dashboard counter (appDashboardCount key) the lead counts under, or "" for none. */
    public static String dashboardKey(JsonObject lead) {
        switch (stage(lead)) {
            case LEAD_NOT_INITIATED: return "leadNotInitiated";
            case REPO_PENDING:
            case REPO_IMAGE_PENDING: return "repoPending";
            case REPO_COMPLETED: return "repoCompleted";
            case ENTRY_PENDING: return "entryPending";
            case ENTRY_IMAGE_PENDING: return "entryImagePending";
            case ENTRY_COMPLETED: return "entryCompleted";
            case RELEASE_PENDING: return "releasePending";
            case EXIT_PENDING: return "exitPending";
            case EXIT_IMAGE_PENDING: return "exitImagePending";
            case EXIT_COMPLETED: return "exitCompleted";
            default: return "";
        }
    }

    /** The leads a user works on: a yard user's yard, a repo agent's (role 0) assignments, else the user's clients. */
    public static List<JsonObject> visibleTo(Store store, JsonObject user) {
        List<JsonObject> leads = new ArrayList<>();
        if (user == null) return leads;
        List<String> clients = store.clientIdsOf(user);
        String role = Json.str(user, "loginRole");
        for (JsonObject lead : store.rows("leads")) {
            if (!clients.contains(Json.str(lead, "client_id"))) continue;
            if (role.equals("1") && !Json.str(lead, "yard_code").equalsIgnoreCase(Json.str(user, "yard_code"))) continue;
            if (role.equals("0") && !Json.str(lead, "agent").equalsIgnoreCase(Json.str(user, "userID"))) continue;
            leads.add(lead);
        }
        return leads;
    }

    /** The lead of that client by YMS id or contract number, or null. */
    public static JsonObject find(Store store, String clientId, String ymsIdOrContractNo) {
        for (JsonObject lead : store.rows("leads")) {
            if (!clientId.isEmpty() && !Json.str(lead, "client_id").equals(clientId)) continue;
            if (Json.str(lead, "yms_id").equalsIgnoreCase(ymsIdOrContractNo.trim())
                    || Json.str(lead, "contract_no").equalsIgnoreCase(ymsIdOrContractNo.trim())) return lead;
        }
        return null;
    }

    /** Moves the lead to a stage, stamping the time. */
    public static void move(JsonObject lead, String stage) {
        lead.addProperty("stage", stage);
        lead.addProperty("updated", Store.now());
    }

    /**
     * The lead as the app's lead parsers read it (newLeadInfo rows): the stored keys without the
     * server's own, plus clientId, client_name, report_status, and the parking charges of the
     * client (per vehicle category) with the days the vehicle has stood in the yard.
     */
    public static JsonObject row(Store store, JsonObject lead) {
        JsonObject row = lead.deepCopy();
        for (String key : INTERNAL) row.remove(key);
        JsonObject client = store.client(Json.str(lead, "client_id"));
        row.addProperty("clientId", Json.str(lead, "client_id"));
        row.addProperty("client_name", Json.str(client, "clientName"));
        if (!row.has("report_status")) row.addProperty("report_status", "0");
        JsonObject charges = client == null ? null : client.getAsJsonObject("parkingCharges");
        if (charges != null) {
            JsonObject rate = charges.getAsJsonObject(Json.str(lead, "vehicle_category"));
            if (rate == null) rate = charges.getAsJsonObject("default");
            if (rate != null) {
                if (!row.has("charges_per_day")) row.addProperty("charges_per_day", Json.str(rate, "charges_per_day"));
                if (!row.has("max_charge")) row.addProperty("max_charge", Json.str(rate, "max_charge"));
            }
        }
        String entry = Json.str(lead, "entry_date");
        if (!entry.isEmpty() && !row.has("no_of_days")) row.addProperty("no_of_days", String.valueOf(daysSince(entry)));
        return row;
    }

    /** Whole days from a "yyyy-MM-dd[ ...]" date to today, counting both ends (a vehicle in today stood 1 day). */
    public static long daysSince(String date) {
        try {
            SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
            long from = f.parse(date.split(" ")[0]).getTime();
            long to = f.parse(Store.today()).getTime();
            return Math.max(1, TimeUnit.MILLISECONDS.toDays(to - from) + 1);
        } catch (ParseException e) {
            return 0;
        }
    }
}
