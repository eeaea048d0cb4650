package stubs.server.routes;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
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
 * counts; the release request form; the register clients' row validation, contract edit and
 * delete; the customer's release OTP; the repo kit and release letter documents (one-page PDFs
 * made in object storage) and their e-mails; the RMS users' in-queue.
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
        r.post("/app/post/repoReleaseRequest", this::repoReleaseRequest);
        r.post("/admin/assetRegisterValidation", this::assetRegisterValidation);
        r.post("/app/post/v1/otpValidation", this::releaseOtpValidation);
        r.post("/app/post/v1/getRepoKit", this::getRepoKit);
        r.post("/app/post/v1/repokit", this::emailRepoKit);
        r.post("/app/post/v1/getReleaseLetter", this::getReleaseLetter);
        r.post("/app/post/v1/emailReleaseLetter", this::emailReleaseLetter);
        r.post("/admin/rmsLeadListing", this::rmsLeadListing);
        r.post("/admin/rmsInqueueSearch", this::rmsInqueueSearch);
        r.post("/admin/assetRegisterEdit", this::assetRegisterEdit);
        r.post("/admin/assetRegisterDelete", this::assetRegisterDelete);
    }

    /** The register lead of an in-queue row (InqueueAdapter: yms_id, user_id, client_id, contract_no), or null. */
    private static JsonObject registerLead(Call call) {
        Store store = call.store();
        JsonObject user = store.user(call.param("user_id"));
        JsonObject lead = user == null ? null : Leads.find(store, call.param("client_id"), call.param("yms_id"));
        if (lead == null || !Json.str(lead, "contract_no").equalsIgnoreCase(call.param("contract_no").trim())
                || !Leads.visibleTo(store, user).contains(lead)) return null;
        return lead;
    }

    /**
     * InqueueAdapter.updateContractNo: a row whose addOnOptions allows an edit ("2" or "3") gets its
     * contract number corrected to updated_contract_no, which must fit the client's pattern and be
     * free; the reply's leadInfo is the lead as the lists show it.
     */
    private Reply assetRegisterEdit(Call call) {
        Store store = call.store();
        JsonObject lead = registerLead(call);
        String updated = call.param("updated_contract_no").trim().toUpperCase();
        if (lead == null || !Arrays.asList("2", "3").contains(Json.str(lead, "addOnOptions"))) {
            return Reply.json(Json.obj("response_status", "FALSE", "message", "Contract No can not be edited"));
        }
        String pattern = Json.str(store.client(Json.str(lead, "client_id")), "contractNoRegExp");
        if (!pattern.isEmpty() && !updated.matches(pattern)) {
            return Reply.json(Json.obj("response_status", "FALSE", "message", "Invalid contract number"));
        }
        JsonObject other = Leads.find(store, Json.str(lead, "client_id"), updated);
        if (other != null && other != lead) {
            return Reply.json(Json.obj("response_status", "FALSE", "message", "Contract No already exists"));
        }
        lead.addProperty("contract_no", updated);
        lead.addProperty("updated", Store.now());
        return Reply.json(Json.obj("response_status", "TRUE", "message", "Contract No updated", "leadInfo", Leads.row(store, lead)));
    }

    /** InqueueAdapter.deleteItem: a row whose addOnOptions allows a delete ("1" or "2") leaves the register and the in-queue. */
    private Reply assetRegisterDelete(Call call) {
        JsonObject lead = registerLead(call);
        if (lead == null || !Arrays.asList("1", "2").contains(Json.str(lead, "addOnOptions"))) {
            return Reply.json(Json.obj("response_status", "FALSE", "response_message", "Contract No can not be deleted"));
        }
        call.store().table("leads").remove(lead);
        return Reply.json(Json.obj("response_status", "TRUE", "response_message", "Contract No '" + Json.str(lead, "contract_no") + "' deleted"));
    }

    /**
     * The in-queue of an RMS user (InQueueFragment with is_RMS): the leads of the user's clients
     * (clientId "0" = all of them), whoever the agent, each row naming its client; paged and
     * filtered like newlead.
     */
    private Reply rmsLeadListing(Call call) {
        Store store = call.store();
        JsonObject user = store.user(call.param("userid"));
        if (user == null || !Json.flag(user, "rms")) {
            return Reply.json(Json.obj("response_status", "FALSE", "message", "Not an RMS user"));
        }
        List<JsonObject> leads = rmsQueue(store, user, call.param("clientId"), call.param("reqtype"));
        int offset = Math.max(0, Json.num(call.body(), "offset"));
        int limit = Json.num(call.body(), "limit");
        int end = limit > 0 ? Math.min(leads.size(), offset + limit) : leads.size();
        JsonArray rows = new JsonArray();
        for (int i = offset; i < end; i++) rows.add(Leads.row(store, leads.get(i)));
        return Reply.json(Json.obj("response_status", "TRUE", "serverTime", Store.now(),
                "service_charge", serviceCharge(store), "newLeadInfo", rows));
    }

    /** InQueueFragment.searchInqueue for an RMS user: user_id, req_type, client_id ("0" = all), contract_no. */
    private Reply rmsInqueueSearch(Call call) {
        Store store = call.store();
        JsonObject user = store.user(call.param("user_id"));
        String text = call.param("contract_no").trim().toUpperCase();
        JsonArray rows = new JsonArray();
        if (user != null && Json.flag(user, "rms") && !text.isEmpty()) {
            for (JsonObject lead : rmsQueue(store, user, call.param("client_id"), call.param("req_type"))) {
                if (Json.str(lead, "contract_no").toUpperCase().contains(text) || Json.str(lead, "reg_no").toUpperCase().contains(text)) {
                    rows.add(Leads.row(store, lead));
                }
            }
        }
        if (rows.size() == 0) return Reply.json(Json.obj("response_status", "FALSE", "message", "No record found"));
        return Reply.json(Json.obj("response_status", "TRUE", "serverTime", Store.now(), "newLeadInfo", rows));
    }

    private static List<JsonObject> rmsQueue(Store store, JsonObject user, String clientId, String reqType) {
        List<JsonObject> leads = new ArrayList<>();
        List<String> clients = store.clientIdsOf(user);
        for (JsonObject lead : store.rows("leads")) {
            String client = Json.str(lead, "client_id");
            if (clients.contains(client) && (clientId.isEmpty() || clientId.equals("0") || clientId.equals(client))
                    && Leads.inQueue(reqType, lead)) leads.add(lead);
        }
        leads.sort(Comparator.comparing(l -> Json.str(l, "leadDateTime")));
        return leads;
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

    /**
     * The release request form (InQueueFragment.submitRelease, ExitFormFragment): ymsid, userid,
     * clientId, BranchCode and the form's key params. The vehicle must stand in the yard with its
     * entry completed; it then waits in the exit in-queue as "Release Pending", the form kept on the
     * lead. The reply's status key is "responseStatus".
     */
    private Reply repoReleaseRequest(Call call) {
        Store store = call.store();
        JsonObject user = store.user(call.param("userid"));
        String clientId = call.param("clientId");
        if (user == null || !store.clientIdsOf(user).contains(clientId)) {
            return Reply.json(Json.obj("responseStatus", "FALSE", "message", "User is not mapped to this client"));
        }
        JsonObject lead = Leads.find(store, clientId, call.param("ymsid"));
        if (lead == null || !Json.str(lead, "yms_id").equalsIgnoreCase(call.param("ymsid").trim())) {
            return Reply.json(Json.obj("responseStatus", "FALSE", "message", "YMS ID not found"));
        }
        if (!Leads.stage(lead).equals(Leads.ENTRY_COMPLETED)) {
            return Reply.json(Json.obj("responseStatus", "FALSE", "message",
                    Leads.inStock(lead) ? "Release is already requested for this contract" : "Vehicle is not in yard stock"));
        }
        lead.add("release_request", call.body().deepCopy());
        lead.addProperty("release_request_date", Store.now());
        Leads.move(lead, Leads.RELEASE_PENDING);
        return Reply.json(Json.obj("responseStatus", "TRUE", "message",
                "Repo release requested. Contract '" + Json.str(lead, "contract_no") + "' will be available in exit inqueue."));
    }

    /**
     * InQueueFragment.validateAssetRegistration (YMS-register clients; a list row tapped): client_id,
     * user_id, req_type, ymsid. Entry ("ve", entry_flag): a repossessed vehicle (repo completed or
     * entry pending) opens its entry with the row's values ("0"); a vehicle brought in without a
     * repo needs its asset-register entry first ("2"), after which the entry opens with the
     * register's values ("1"). Exit ("vd", exit_flag): a released vehicle needs its asset-register
     * exit first ("2", RegisterRoutes keeps it as register_exit), then may leave ("0"; a lead with
     * otp_status "1" gets the customer's release OTP sent now); one in stock without a release
     * request opens the release form ("1"); a pending release is refused. The reply's status key
     * is "status".
     */
    private Reply assetRegisterValidation(Call call) {
        Store store = call.store();
        JsonObject user = store.user(call.param("user_id"));
        String clientId = call.param("client_id");
        String reqType = call.param("req_type");
        JsonObject lead = user == null ? null : Leads.find(store, clientId, call.param("ymsid"));
        if (lead == null || !Leads.visibleTo(store, user).contains(lead)) {
            return Reply.json(Json.obj("status", "FALSE", "message", "Asset not found"));
        }
        JsonObject reply = Json.obj("status", "TRUE", "yms_id", Json.str(lead, "yms_id"), "contract_no", Json.str(lead, "contract_no"),
                "reg_no", Json.str(lead, "reg_no"), "chassis_no", Json.str(lead, "chassis_no"), "engine_no", Json.str(lead, "engine_no"),
                "make", Json.str(lead, "make"), "model", Json.str(lead, "model"), "variant", Json.str(lead, "variant"),
                "year", Json.str(lead, "year"), "location", Json.str(lead, "location"), "vehicle_category", Json.str(lead, "vehicle_category"),
                "rfid_status", Json.str(lead, "rfid_status"), "client_branch", Json.str(lead, "branch_code"));
        String stage = Leads.stage(lead);
        if (Leads.isExit(reqType)) {
            reply.addProperty("onlinePaymentOptions", Json.str(lead, "onlinePaymentOptions"));
            reply.addProperty("date_time", Json.str(lead, "entry_date"));
            if ((stage.equals(Leads.EXIT_PENDING) || stage.equals(Leads.RELEASE_COMPLETED)) && lead.has("register_exit")) {
                sendReleaseOtp(store, lead);
                reply.addProperty("exit_flag", "0");
            } else if (stage.equals(Leads.EXIT_PENDING) || stage.equals(Leads.RELEASE_COMPLETED)) {
                reply.addProperty("exit_flag", "2");
            } else if (stage.equals(Leads.ENTRY_COMPLETED)) {
                reply.addProperty("exit_flag", "1");
            } else {
                return Reply.json(Json.obj("status", "FALSE", "message",
                        stage.equals(Leads.RELEASE_PENDING) ? "Release is not completed for this contract" : "Vehicle is not in the exit in-queue"));
            }
        } else {
            reply.addProperty("date_time", Json.str(lead, "leadDateTime"));
            JsonObject register = lead.getAsJsonObject("register_entry");
            if (stage.equals(Leads.REPO_COMPLETED) || stage.equals(Leads.ENTRY_PENDING)) {
                reply.addProperty("entry_flag", "0");
            } else if (!Leads.inQueue("ve", lead)) {
                return Reply.json(Json.obj("status", "FALSE", "message", "Vehicle is not in the entry in-queue"));
            } else if (register != null) {
                reply.addProperty("entry_flag", "1");
                reply.addProperty("e_e_date", Json.str(register, "e_e_date"));
                reply.addProperty("e_e_time", Json.str(register, "e_e_time"));
            } else {
                reply.addProperty("entry_flag", "2");
            }
        }
        return Reply.json(reply);
    }

    /** Sends the customer's release OTP of a lead that asks for it (otp_status "1"), keyed by its yms_id. */
    static void sendReleaseOtp(Store store, JsonObject lead) {
        if (Json.str(lead, "otp_status").equals("1")) {
            LoginRoutes.sendOtp(store, Json.obj("userID", Json.str(lead, "yms_id"), "mobile", ""), "release");
        }
    }

    /** InQueueFragment.verifyOtp / ExitFormFragment: the customer's release OTP of the lead (yms_id); a boolean response_status. */
    private Reply releaseOtpValidation(Call call) {
        Store store = call.store();
        JsonObject lead = Leads.find(store, call.param("clientId"), call.param("yms_id"));
        if (store.user(call.param("userid")) == null || lead == null
                || !LoginRoutes.checkOtp(store, Json.obj("userID", Json.str(lead, "yms_id")), "release", call.param("otp"))) {
            return Reply.json(Json.obj("response_status", false, "message", "Invalid OTP"));
        }
        lead.addProperty("otp_status", "2");
        return Reply.json(Json.obj("response_status", true, "message", "OTP verified"));
    }

    /**
     * The repo kit of a lead (InQueueFragment.downloadRepoKit2, OcrTracingFragment): userid, yms_id,
     * clientId. The kit is ready once the trace is done (trace_status "2", or no trace asked); the
     * server makes the kit document then, counts it as given (repo_kit "1", as the e-mail does) and
     * answers its address in object storage.
     */
    private Reply getRepoKit(Call call) {
        Store store = call.store();
        JsonObject lead = Leads.find(store, call.param("clientId"), call.param("yms_id"));
        if (store.user(call.param("userid")) == null || lead == null) {
            return Reply.json(Json.obj("response_status", "FALSE", "message", "YMS ID not found"));
        }
        String trace = Json.str(lead, "trace_status");
        if (!trace.isEmpty() && !trace.equals("2")) {
            return Reply.json(Json.obj("response_status", "FALSE", "message", "Repo kit is not ready yet"));
        }
        String url = document(call, lead, "repokit", "Repo Kit");
        lead.addProperty("repo_kit_url", url);
        lead.addProperty("repo_kit", "1");
        return Reply.json(Json.obj("response_status", "TRUE", "message", "Repo kit ready", "repo_kit_url", url));
    }

    /** Repo kit by e-mail (InQueueFragment.sendPrepoliceEmail, CompleteFragment, OcrTracingFragment): userid, yms_id, emailid, reqtype. */
    private Reply emailRepoKit(Call call) {
        Store store = call.store();
        JsonObject lead = Leads.find(store, call.param("clientId"), call.param("yms_id"));
        if (store.user(call.param("userid")) == null || lead == null) {
            return Reply.json(Json.obj("response_status", "FALSE", "message", "YMS ID not found"));
        }
        return email(call, lead, "repokit", "repo_kit", "Repo kit");
    }

    /**
     * The release letter of a lead (InQueueFragment, ExitFormFragment): userid, yms_id, clientId. It
     * exists once the lender has released the vehicle (release completed, exit pending or later).
     */
    private Reply getReleaseLetter(Call call) {
        Store store = call.store();
        JsonObject lead = Leads.find(store, call.param("clientId"), call.param("yms_id"));
        if (store.user(call.param("userid")) == null || lead == null) {
            return Reply.json(Json.obj("response_status", "FALSE", "message", "YMS ID not found"));
        }
        if (!released(lead)) {
            return Reply.json(Json.obj("response_status", "FALSE", "message", "Release letter is not issued yet"));
        }
        String url = document(call, lead, "releaseletter", "Release Letter");
        lead.addProperty("release_letter_url", url);
        return Reply.json(Json.obj("response_status", "TRUE", "message", "Release letter ready", "release_letter_url", url));
    }

    /** Release letter by e-mail: userid, yms_id, emailid, reqtype "RL"; the letter counts as delivered. */
    private Reply emailReleaseLetter(Call call) {
        Store store = call.store();
        JsonObject lead = Leads.find(store, call.param("clientId"), call.param("yms_id"));
        if (store.user(call.param("userid")) == null || lead == null || !released(lead)) {
            return Reply.json(Json.obj("response_status", "FALSE", "message", lead == null ? "YMS ID not found" : "Release letter is not issued yet"));
        }
        return email(call, lead, "releaseletter", "release_letter_status", "Release letter");
    }

    /** Sends the lead's document to the call's emailid (kept in the "emails" table) and sets the lead's flag to "1". */
    private static Reply email(Call call, JsonObject lead, String document, String flag, String name) {
        String email = call.param("emailid").trim();
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            return Reply.json(Json.obj("response_status", "FALSE", "message", "Invalid email id"));
        }
        call.store().table("emails").add(Json.obj("to", email, "yms_id", Json.str(lead, "yms_id"), "document", document,
                "reqtype", call.param("reqtype"), "time", Store.now()));
        lead.addProperty(flag, "1");
        return Reply.json(Json.obj("response_status", "TRUE", "message", name + " sent to " + email));
    }

    private static boolean released(JsonObject lead) {
        return Arrays.asList(Leads.RELEASE_COMPLETED, Leads.EXIT_PENDING, Leads.EXIT_IMAGE_PENDING, Leads.EXIT_COMPLETED)
                .contains(Leads.stage(lead));
    }

    /** Makes the lead's document (a one-page PDF of its details) in object storage; its address. */
    private static String document(Call call, JsonObject lead, String folder, String title) {
        String key = "yms-public/" + folder + "/" + Json.str(lead, "yms_id") + ".pdf";
        List<String> lines = Arrays.asList(title, "YMS ID: " + Json.str(lead, "yms_id"), "Contract No: " + Json.str(lead, "contract_no"),
                "Registration No: " + Json.str(lead, "reg_no"), "Vehicle: " + Json.str(lead, "make") + " " + Json.str(lead, "model"),
                "Customer: " + Json.str(lead, "customer_name"), "Date: " + Store.now());
        call.store().objects().put(key, new Store.StoredObject(pdf(lines), "application/pdf"));
        return call.server() + "s3/" + key;
    }

    private static byte[] pdf(List<String> lines) {
        StringBuilder text = new StringBuilder("BT /F1 12 Tf 50 780 Td 16 TL");
        for (String line : lines) {
            text.append(" (").append(line.replaceAll("[^ -~]", "?").replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)")).append(") '");
        }
        text.append(" ET");
        String[] objects = {"<< /Type /Catalog /Pages 2 0 R >>", "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Resources << /Font << /F1 4 0 R >> >> /Contents 5 0 R >>",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>",
                "<< /Length " + text.length() + " >>\nstream\n" + text + "\nendstream"};
        StringBuilder out = new StringBuilder("%PDF-1.4\n");
        List<Integer> offsets = new ArrayList<>();
        for (int i = 0; i < objects.length; i++) {
            offsets.add(out.length());
            out.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        int xref = out.length();
        out.append("xref\n0 ").append(objects.length + 1).append("\n0000000000 65535 f \n");
        for (int offset : offsets) out.append(String.format("%010d 00000 n \n", offset));
        out.append("trailer\n<< /Size ").append(objects.length + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref).append("\n%%EOF\n");
        return out.toString().getBytes(StandardCharsets.US_ASCII);
    }

    private static String serviceCharge(Store store) {
        String s = Json.str(store.section("settings"), "service_charge");
        return s.isEmpty() ? "1.18" : s;
    }
}
