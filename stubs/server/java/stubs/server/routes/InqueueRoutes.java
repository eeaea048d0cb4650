package stubs.server.routes;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import stubs.server.Call;
import stubs.server.Json;
import stubs.server.Leads;
import stubs.server.Reply;
import stubs.server.Router;
import stubs.server.Routes;
import stubs.server.Store;

/**
 * The in-queue list the home screen shows first (InQueueFragment): the leads waiting for entry
 * ("ve"), exit ("vd") or repossession ("ra") of the user and client, filtered and paged as the
 * request asks; the contract searches; the direct-entry / release contract check; the filter
 * counts.
 */
public class InqueueRoutes implements Routes {

    @Override
    public void register(Router r) {
        r.post("/app/post/v1/newlead", this::newLead);
        r.post("/app/post/v1/searchInqueue", this::searchInqueue);
        r.post("/admin/inqueueSearch", this::searchInqueue);
        r.post("/app/post/v1/searchVehicle", this::searchVehicle);
        r.post("/app/post/v1/entryCheck", this::entryCheck);
        r.post("/admin/inqueuefiltercount", this::filterCount);
        r.post("/lender/yard/getdetails", this::agreementDetails);
    }

    /** The in-queue leads of the request's user, client and request type, before filters. */
    private static List<JsonObject> queue(Store store, JsonObject user, String clientId, String reqType) {
        List<JsonObject> leads = new ArrayList<>();
        for (JsonObject lead : Leads.visibleTo(store, user)) {
            if (Json.str(lead, "client_id").equals(clientId) && Leads.inQueue(reqType, lead)) leads.add(lead);
        }
        leads.sort(Comparator.comparing(l -> Json.str(l, "leadDateTime")));
        return leads;
    }

    /**
     * InQueueFragment.fetchLeadList / fetchNextLeadPage: userid, reqtype, clientId; optional
     * inqueueFilterType (comma list of filter ids, "0" = all), filterType + fromDate + toDate (a
     * date range on the entry, repo, exit or release date), offset + limit (rows; limit 0 = all).
     */
    private Reply newLead(Call call) {
        Store store = call.store();
        JsonObject user = store.user(call.param("userid"));
        String clientId = call.param("clientId");
        String reqType = call.param("reqtype");
        if (user == null || !store.clientIdsOf(user).contains(clientId)) {
            return Reply.json(Json.obj("response_status", "FALSE", "message", "User is not mapped to this client"));
        }
        List<JsonObject> leads = queue(store, user, clientId, reqType);
        String filter = call.param("inqueueFilterType").trim();
        if (!filter.isEmpty() && !Arrays.asList(filter.split(",")).contains("0") && !reqType.equalsIgnoreCase("ra")) {
            List<String> ids = Arrays.asList(filter.split(","));
            leads.removeIf(l -> !ids.contains(String.valueOf(Leads.queueFilter(reqType, l))));
        }
        String dateKey = dateKey(call.param("filterType"));
        if (!dateKey.isEmpty()) {
            String from = call.param("fromDate").trim();
            String to = call.param("toDate").trim();
            leads.removeIf(l -> {
                String d = Json.str(l, dateKey).split(" ")[0];
                return d.isEmpty() || (!from.isEmpty() && d.compareTo(from) < 0) || (!to.isEmpty() && d.compareTo(to) > 0);
            });
        }
        int offset = Math.max(0, Json.num(call.body(), "offset"));
        int limit = Json.num(call.body(), "limit");
        int end = limit > 0 ? Math.min(leads.size(), offset + limit) : leads.size();
        JsonArray rows = new JsonArray();
        for (int i = offset; i < end; i++) rows.add(Leads.row(store, leads.get(i)));
        return Reply.json(Json.obj("response_status", "TRUE", "serverTime", Store.now(),
                "service_charge", serviceCharge(store), "newLeadInfo", rows));
    }

    /** The lead date a bottom-sheet filter names (the labels InQueueFragment sends as filterType). */
    private static String dateKey(String filterType) {
        switch (filterType.trim().toLowerCase()) {
            case "actual entry date": return "entry_date";
            case "repo completed date": return "repo_date";
            case "actual exit date": return "exit_date";
            case "repo release date": return "repo_release_date";
            default: return "";
        }
    }

    /**
     * InQueueFragment.searchInqueue: the in-queue leads whose contract (or registration) number
     * contains the text; "post/v1/searchInqueue" spells the keys userid/reqtype/clientId, the
     * register clients' "inqueueSearch" user_id/req_type/client_id.
     */
    private Reply searchInqueue(Call call) {
        Store store = call.store();
        JsonObject user = store.user(call.param("userid", "user_id"));
        String clientId = call.param("clientId", "client_id");
        String text = call.param("contract_no").trim().toUpperCase();
        if (user == null || text.isEmpty()) return Reply.json(Json.obj("response_status", "FALSE", "message", "No record found"));
        JsonArray rows = new JsonArray();
        for (JsonObject lead : queue(store, user, clientId, call.param("reqtype", "req_type"))) {
            if (Json.str(lead, "contract_no").toUpperCase().contains(text) || Json.str(lead, "reg_no").toUpperCase().contains(text)) {
                rows.add(Leads.row(store, lead));
            }
        }
        if (rows.size() == 0) return Reply.json(Json.obj("response_status", "FALSE", "message", "No record found"));
        return Reply.json(Json.obj("response_status", "TRUE", "serverTime", Store.now(), "newLeadInfo", rows));
    }

    /** InQueueFragment.searchVehicle: the in-queue lead with this contract or registration number. */
    private Reply searchVehicle(Call call) {
        Store store = call.store();
        JsonObject user = store.user(call.param("userid"));
        String number = call.param("contractno").replaceAll("[^A-Za-z0-9]", "");
        if (user != null) {
            for (JsonObject lead : queue(store, user, call.param("clientId"), call.param("reqtype"))) {
                if (Json.str(lead, "contract_no").replaceAll("[^A-Za-z0-9]", "").equalsIgnoreCase(number)
                        || Json.str(lead, "reg_no").replaceAll("[^A-Za-z0-9]", "").equalsIgnoreCase(number)) {
                    JsonArray details = new JsonArray();
                    details.add(Leads.row(store, lead));
                    return Reply.json(Json.obj("response_status", "TRUE", "vehicle_details", details));
                }
            }
        }
        return Reply.json(Json.obj("response_status", "FALSE", "message", "No vehicle found for " + call.param("contractno")));
    }

    /**
     * InQueueFragment.checkEntryContract: a contract typed for a direct entry ("ve") or a release
     * request ("vd"). Entry: a vehicle already in the yard is refused; a known lead answers its
     * details; an unknown contract that fits the client's contract pattern answers as a new vehicle
     * (no YMS id yet), one that doesn't is refused. Release: the vehicle must stand in the yard
     * with its entry completed.
     */
    private Reply entryCheck(Call call) {
        Store store = call.store();
        JsonObject user = store.user(call.param("userid"));
        String clientId = call.param("clientId");
        String contract = call.param("contractNumber").trim();
        JsonObject client = store.client(clientId);
        if (user == null || client == null || !store.clientIdsOf(user).contains(clientId)) {
            return Reply.json(Json.obj("response_status", "FALSE", "message", "User is not mapped to this client"));
        }
        JsonObject lead = Leads.find(store, clientId, contract);
        if (lead != null && !Json.str(lead, "contract_no").equalsIgnoreCase(contract)) lead = null;
        if (call.param("reqtype").equalsIgnoreCase("vd")) {
            if (lead == null) return Reply.json(Json.obj("response_status", "FALSE", "message", "Contract number not found"));
            if (!Leads.stage(lead).equals(Leads.ENTRY_COMPLETED)) {
                return Reply.json(Json.obj("response_status", "FALSE", "message",
                        Leads.inStock(lead) ? "Release is already requested for this contract" : "Vehicle is not in yard stock"));
            }
            return Reply.json(Json.obj("response_status", "TRUE", "yms_id", Json.str(lead, "yms_id"),
                    "contract_no", Json.str(lead, "contract_no"), "reg_no", Json.str(lead, "reg_no"),
                    "make", Json.str(lead, "make"), "model", Json.str(lead, "model"), "variant", Json.str(lead, "variant"),
                    "client_branch", Json.str(lead, "branch_code"), "date_time", Json.str(lead, "entry_date")));
        }
        if (lead != null) {
            if (Leads.inStock(lead) || Leads.stage(lead).equals(Leads.EXIT_IMAGE_PENDING)) {
                return Reply.json(Json.obj("response_status", "FALSE", "message", "Vehicle is already in yard"));
            }
            return Reply.json(Json.obj("response_status", "TRUE", "yms_id", Json.str(lead, "yms_id"),
                    "contract_no", Json.str(lead, "contract_no"), "engine_no", Json.str(lead, "engine_no"),
                    "chassis_no", Json.str(lead, "chassis_no"), "reg_no", Json.str(lead, "reg_no"),
                    "date_time", Json.str(lead, "leadDateTime"), "rfid_status", Json.str(lead, "rfid_status"),
                    "vehicle_category", Json.str(lead, "vehicle_category")));
        }
        String pattern = Json.str(client, "contractNoRegExp");
        if (!pattern.isEmpty() && !contract.matches(pattern)) {
            return Reply.json(Json.obj("response_status", "FALSE", "message", "Invalid contract number"));
        }
        return Reply.json(Json.obj("response_status", "TRUE", "contract_no", contract, "date_time", Store.now()));
    }

    /** InQueueFragment.fetchQueueCounts: the size of each in-queue filter. */
    private Reply filterCount(Call call) {
        Store store = call.store();
        JsonObject user = store.user(call.param("userId"));
        String reqType = call.param("reqType");
        if (user == null) return Reply.json(Json.obj("responseStatus", false, "message", "Invalid user id"));
        int[] n = new int[5];
        for (JsonObject lead : queue(store, user, call.param("clientId"), reqType)) n[Leads.queueFilter(reqType, lead)]++;
        if (reqType.equalsIgnoreCase("ve")) {
            return Reply.json(Json.obj("responseStatus", true, "leadNotInitiated", n[1], "repoPending", n[2],
                    "onlyRepoCompleted", n[3], "entryPending", n[4]));
        }
        return Reply.json(Json.obj("responseStatus", true, "releasePending", n[1], "exitPending", n[2], "onlyReleaseCompleted", n[3]));
    }

    /**
     * InQueueFragment.fetchAgreementDetails (a form post: userid, agreementno): the lender's record
     * of an agreement among the user's clients' leads. The app names this address itself
     * (".../lender/yard/getdetails"); it reaches this route once that address is a setting.
     */
    private Reply agreementDetails(Call call) {
        Store store = call.store();
        JsonObject user = store.user(call.param("userid"));
        if (user != null) {
            for (String clientId : store.clientIdsOf(user)) {
                JsonObject lead = Leads.find(store, clientId, call.param("agreementno"));
                if (lead != null && Json.str(lead, "contract_no").equalsIgnoreCase(call.param("agreementno").trim())) {
                    return Reply.json(Json.obj("message", "Ok", "agreementdata", Json.obj(
                            "agreementNo", Json.str(lead, "contract_no"), "enginenumber", Json.str(lead, "engine_no"),
                            "chasisnumber", Json.str(lead, "chassis_no"), "regNumber", Json.str(lead, "reg_no"),
                            "customerName", Json.str(lead, "customer_name"), "model", Json.str(lead, "model"))));
                }
            }
        }
        return Reply.json(Json.obj("message", "No data found"));
    }

    private static String serviceCharge(Store store) {
        String s = Json.str(store.section("settings"), "service_charge");
        return s.isEmpty() ? "1.18" : s;
    }
}
