/*
 * Accepts each step submit for a lead, checks that the user may work on it and that its stage fits
 * the step, records the request body through keep in the "stepForms" table, and only then changes
 * the lead's stage or flags. Page-two data finds the lead through lead(), which needs a known
 * user, a non-blank id and visibility. For directEntryData and repodata without a usable id, it
 * instead creates a lead in "leads" with the next "YMS" id. An exit with payment_mode "2" also
 * needs a "success" row in "payments". Photo and simplified submits refuse any value containing
 * "/s3/" whose remainder is not a key of store.objects(), before anything is kept. A loginRole "0"
 * user's inward entry depends on an earlier otprequest and otpVerification pair, which set
 * inward_yard and then inward_otp to "verified". Anywhere parking moves anypark_status from empty
 * or "0" to "1" on request, and from "2" to "3" on confirmation.
 */
package stubs.server.routes;

import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import stubs.server.Call;
import stubs.server.Json;
import stubs.server.Leads;
import stubs.server.Reply;
import stubs.server.Router;
import stubs.server.Routes;
import stubs.server.Store;

/**
 * The step forms' submits: page two of the entry ("ve"), exit ("vd") and repossession ("ra")
 * forms (StepTwoScreen: vehientrydata, directEntryData, vehiexitdata, repodata), their photos
 * (StepThreeScreen: vehientryimage, vehiexitimage, repoimage) and page one's police intimation,
 * vehicle trace and repo kit submission (StepOneScreen). Each checks that the lead is one the user
 * works on and that it stands at that step, keeps the submitted form in the "stepForms" table
 * (route, yms_id, userid, received, form) and moves the lead to its next stage. A direct entry or
 * repossession (no YMS id yet) creates its lead; an exit paid online (payment_mode "2") needs a
 * paid order of the billing stand-in (BillingRoutes). Page two answers {"yms_status", "message_Status",
 * "yms_id", "leadDatetime"}, the others {"response_status", "message"}. The simplified clients'
 * one-page steps (SimpleYmsStep, opened through LeadListFragment's searchLead and lists) post their
 * values and uploaded files together: inwardEntry, outwardEntry, repoEntry, anywhereParkReq and
 * anywhereParkConform, answered {"yms_status", "message"}. A repo agent's inward entry needs the
 * OTP sent to the yard (otprequest, otpVerification); an anywhere parking request waits for the
 * client's approval (anypark_status 1, approved 2: anyParkDetails) before its confirmation (3).
 */
public class StepRoutes implements Routes {

    @Override
    public void register(Router r) {
        r.post("/app/post/v1/vehientrydata", call -> data(call, "vehientrydata", "ve"));
        r.post("/app/post/v1/directEntryData", call -> data(call, "directEntryData", "ve"));
        r.post("/app/post/v1/repodata", call -> data(call, "repodata", "ra"));
        r.post("/app/post/v1/vehiexitdata", call -> data(call, "vehiexitdata", "vd"));
        r.post("/app/post/v1/vehientryimage", call -> images(call, "vehientryimage", Leads.ENTRY_IMAGE_PENDING, Leads.ENTRY_COMPLETED, "ymsid"));
        r.post("/app/post/v1/repoimage", call -> images(call, "repoimage", Leads.REPO_IMAGE_PENDING, Leads.REPO_COMPLETED, "yms_id"));
        r.post("/app/post/v1/vehiexitimage", call -> images(call, "vehiexitimage", Leads.EXIT_IMAGE_PENDING, Leads.EXIT_COMPLETED, "ymsID"));
        r.post("/app/post/v1/policeintimation", this::policeIntimation);
        r.post("/app/post/v1/vehicleTrace", this::vehicleTrace);
        r.post("/app/post/v1/repokitSubmission", this::repokitSubmission);
        r.post("/app/post/v1/searchLead", this::searchLead);
        r.post("/app/post/v1/inwardEntry", call -> simpleEntry(call, "inwardEntry"));
        r.post("/app/post/v1/outwardEntry", call -> simpleEntry(call, "outwardEntry"));
        r.post("/app/post/v1/repoEntry", call -> simpleEntry(call, "repoEntry"));
        r.post("/app/post/v1/anywhereParkReq", call -> simpleEntry(call, "anywhereParkReq"));
        r.post("/app/post/v1/anywhereParkConform", call -> simpleEntry(call, "anywhereParkConform"));
        r.post("/app/post/v1/otprequest", this::inwardOtpRequest);
        r.post("/app/post/v1/otpVerification", this::inwardOtpVerification);
        r.post("/app/post/v1/anyParkDetails", this::anyParkDetails);
    }

    /** The lead of that YMS id among the leads the user works on for the client, or null. */
    static JsonObject lead(Store store, String userId, String clientId, String ymsId) {
        JsonObject user = store.user(userId);
        JsonObject lead = Leads.find(store, clientId, ymsId);
        if (user == null || lead == null || ymsId.trim().isEmpty()) return null;
        return Leads.visibleTo(store, user).contains(lead) ? lead : null;
    }

    /** Keeps the submitted form. */
    static void keep(Call call, String route, String ymsId) {
        call.store().table("stepForms").add(Json.obj("route", route, "yms_id", ymsId,
                "userid", call.param("userid"), "received", Store.now(), "form", call.body().deepCopy()));
    }

    private static Reply refused(String message) {
        return Reply.json(Json.obj("yms_status", "FALSE", "message_Status", message));
    }

    /** Whether the lead may take page two of that request type at its stage. */
    private static boolean atStep(String reqType, JsonObject lead) {
        if (reqType.equals("vd")) {
            return Leads.stage(lead).equals(Leads.EXIT_PENDING) || Leads.stage(lead).equals(Leads.RELEASE_COMPLETED);
        }
        return Leads.inQueue(reqType, lead);
    }

    /** Whether the billing stand-in holds a paid order for the vehicle (an exit paid online, payment mode "2"). */
    private static boolean paid(Store store, String ymsId) {
        for (JsonObject order : store.rows("payments")) {
            if (Json.str(order, "yms_id").equalsIgnoreCase(ymsId) && Json.str(order, "status").equals("success")) return true;
        }
        return false;
    }

    /**
     * Page two. The lead comes by "ymsid" (StepOneScreen's key); without one (a direct entry of a
     * new contract, a direct repossession) a lead is created for the client and the user.
     */
    private Reply data(Call call, String route, String reqType) {
        Store store = call.store();
        String clientId = call.param("clientId");
        String ymsId = call.param("ymsid", "yms_id").trim();
        JsonObject user = store.user(call.param("userid"));
        if (user == null || !store.clientIdsOf(user).contains(clientId)) return refused("User is not mapped to this client");
        JsonObject lead;
        boolean known = !ymsId.isEmpty() && !ymsId.equalsIgnoreCase("NA") && !ymsId.equalsIgnoreCase("null");
        if (known || route.equals("vehientrydata") || route.equals("vehiexitdata")) {
            lead = lead(store, call.param("userid"), clientId, ymsId);
            if (lead == null) return refused("No lead " + ymsId + " for this user");
            if (!atStep(reqType, lead)) return refused("Vehicle " + ymsId + " is not pending for this step");
            if (reqType.equals("vd") && call.param("payment_mode").equals("2") && !paid(store, ymsId)) {
                return refused("Online payment for " + ymsId + " is not received");
            }
        } else {
            String contractNo = call.param("contract_no").trim();
            if (contractNo.isEmpty()) return refused("Contract number is required");
            if (Leads.find(store, clientId, contractNo) != null) return refused("Contract " + contractNo + " already has a lead");
            lead = Json.obj("yms_id", store.nextId("yms", "YMS"), "contract_no", contractNo, "client_id", clientId,
                    "yard_code", reqType.equals("ra") ? call.param("yard_code") : Json.str(user, "yard_code"),
                    "agent", reqType.equals("ra") ? Json.str(user, "userID") : "", "leadDateTime", Store.now(),
                    "rfid_status", "0", "repo_status", "0", "trace_status", "0", "repo_kit", "0", "repo_kit_url", "",
                    "pre_repo_status", "0", "pre_repo_police_date", "", "post_repo_status", "0", "advance_paid", "0",
                    "waiver_amount", "0", "onlinePaymentOptions", "NA", "otp_status", "0", "kycStatus", "0");
            store.table("leads").add(lead);
        }
        for (String key : new String[]{"reg_no", "vehicle_category", "year", "make", "model", "variant", "chassis_no", "engine_no", "kilometer"}) {
            String value = call.param(key).trim();
            if (!value.isEmpty() && !value.equalsIgnoreCase("NA")) lead.addProperty(key, value);
        }
        switch (reqType) {
            case "ve":
                lead.addProperty("entry_date", (call.param("entry_date") + " " + call.param("entry_time")).trim());
                Leads.move(lead, Leads.ENTRY_IMAGE_PENDING);
                break;
            case "ra":
                lead.addProperty("repo_status", "1");
                lead.addProperty("repo_date", call.param("repo_date").isEmpty() ? Store.now() : call.param("repo_date"));
                Leads.move(lead, Leads.REPO_IMAGE_PENDING);
                break;
            default:
                lead.addProperty("exit_date", (call.param("exit_date") + " " + call.param("exit_time")).trim());
                Leads.move(lead, Leads.EXIT_IMAGE_PENDING);
                break;
        }
        keep(call, route, Json.str(lead, "yms_id"));
        return Reply.json(Json.obj("yms_status", "TRUE", "message_Status", "Saved", "yms_id", Json.str(lead, "yms_id"),
                "leadDatetime", Json.str(lead, "leadDateTime")));
    }

    /**
     * Page three: the photos' URLs under their key_params. Every URL of this server's object
     * storage must name a stored object. The reply names the YMS id as the route's callers read it
     * (BackgroundService, OffLineSync): vehientryimage "ymsid", vehiexitimage "ymsID", repoimage "yms_id".
     */
    private Reply images(Call call, String route, String from, String to, String idKey) {
        Store store = call.store();
        String ymsId = call.param("ymsid");
        JsonObject lead = lead(store, call.param("userid"), call.param("clientId"), ymsId);
        if (lead == null) return Reply.json(Json.obj("response_status", "FALSE", "message", "No lead " + ymsId + " for this user"));
        if (!Leads.stage(lead).equals(from)) {
            return Reply.json(Json.obj("response_status", "FALSE", "message", "Vehicle " + ymsId + " is not pending for photos", idKey, ymsId));
        }
        for (String key : call.body().keySet()) {
            String value = call.param(key);
            int at = value.indexOf("/s3/");
            if (at >= 0 && !store.objects().containsKey(value.substring(at + 4))) {
                return Reply.json(Json.obj("response_status", "FALSE", "message", "Photo " + key + " was not uploaded"));
            }
        }
        keep(call, route, ymsId);
        Leads.move(lead, to);
        return Reply.json(Json.obj("response_status", "TRUE", "message", "Photos saved", idKey, ymsId));
    }

    /**
     * StepOneScreen's pre- and post-repossession police intimation ("type" prepolice / postpolice).
     * The pre-repossession one initiates the repossession (repo_status "1", the in-queue row's repo
     * entry); the post one completes the post-repossession steps: post_repo_status "1", or "2"
     * where the repo kit comes first (postrepo_type "2": "1" then means the kit is submitted).
     */
    private Reply policeIntimation(Call call) {
        JsonObject lead = lead(call.store(), call.param("userid"), call.param("clientId"), call.param("yms_id"));
        if (lead == null) return Reply.json(Json.obj("response_status", "FALSE", "message", "No lead " + call.param("yms_id") + " for this user"));
        String type = call.param("type");
        if (!type.equals("prepolice") && !type.equals("postpolice")) {
            return Reply.json(Json.obj("response_status", "FALSE", "message", "Unknown intimation " + type));
        }
        if (type.equals("prepolice")) {
            lead.addProperty("pre_repo_status", "1");
            lead.addProperty("pre_repo_police_date", Store.today());
            lead.addProperty("repo_status", "1");
            if (Leads.stage(lead).equals(Leads.LEAD_NOT_INITIATED)) Leads.move(lead, Leads.REPO_PENDING);
        } else {
            lead.addProperty("post_repo_status", Json.str(lead, "postrepo_type").equals("2") ? "2" : "1");
        }
        keep(call, "policeintimation", call.param("yms_id"));
        return Reply.json(Json.obj("response_status", "TRUE", "message", "Police intimation saved"));
    }

    /** The vehicle trace that asks for the repo kit: trace_status "1" (kit requested, pending). */
    private Reply vehicleTrace(Call call) {
        JsonObject lead = lead(call.store(), call.param("userid"), call.param("clientId"), call.param("yms_id"));
        if (lead == null) return Reply.json(Json.obj("response_status", "FALSE", "message", "No lead " + call.param("yms_id") + " for this user"));
        if (!Json.str(lead, "trace_status").equals("0") && !Json.str(lead, "trace_status").isEmpty()) {
            return Reply.json(Json.obj("response_status", "FALSE", "message", "Repo kit already requested"));
        }
        lead.addProperty("trace_status", "1");
        keep(call, "vehicleTrace", call.param("yms_id"));
        return Reply.json(Json.obj("response_status", "TRUE", "message", "Vehicle trace saved"));
    }

    /** The repo kit handed back after the repossession (postrepo_type "2"): the police intimation comes next (post_repo_status "1"). */
    private Reply repokitSubmission(Call call) {
        JsonObject lead = lead(call.store(), call.param("userid"), call.param("clientId"), call.param("yms_id"));
        if (lead == null) return Reply.json(Json.obj("response_status", "FALSE", "message", "No lead " + call.param("yms_id") + " for this user"));
        if (!Json.str(lead, "postrepo_type").equals("2") || !Json.str(lead, "post_repo_status").equals("0")) {
            return Reply.json(Json.obj("response_status", "FALSE", "message", "Repo kit is not due for " + call.param("yms_id")));
        }
        lead.addProperty("post_repo_status", "1");
        keep(call, "repokitSubmission", call.param("yms_id"));
        return Reply.json(Json.obj("response_status", "TRUE", "message", "Repo kit submitted"));
    }

    /** LeadListFragment.searchLead: the lead waiting for entry whose agreement (contract) or registration number is typed. */
    private Reply searchLead(Call call) {
        Store store = call.store();
        JsonObject user = store.user(call.param("login_id"));
        String number = call.param("lead").trim();
        if (user != null && !number.isEmpty()) {
            for (JsonObject lead : Leads.visibleTo(store, user)) {
                if (!Json.str(lead, "client_id").equals(call.param("clientId")) || !Leads.inQueue("ve", lead)) continue;
                if (Json.str(lead, "contract_no").equalsIgnoreCase(number) || Json.str(lead, "reg_no").equalsIgnoreCase(number)) {
                    return Reply.json(Json.obj("response_status", "TRUE", "leadInfo", Leads.row(store, lead)));
                }
            }
        }
        return Reply.json(Json.obj("response_status", "FALSE", "message", "No pending lead for " + number));
    }

    /**
     * A simplified step: the lead ("ymsid") must wait for that step (inward: the entry in-queue;
     * outward: the exit in-queue; repo: the repossession in-queue; parking request: a seized
     * vehicle not yet parked, the "ap" list; parking confirmation: an approved parking), and every
     * photo URL of this server
     * ("photos", a JSON object of key to URL, and the single files) must name a stored object.
     */
    private Reply simpleEntry(Call call, String route) {
        Store store = call.store();
        String ymsId = call.param("ymsid");
        JsonObject lead = lead(store, call.param("userid"), call.param("clientId"), ymsId);
        if (lead == null) return Reply.json(Json.obj("yms_status", "FALSE", "message", "No lead " + ymsId + " for this user"));
        boolean atStep;
        switch (route) {
            case "inwardEntry": atStep = Leads.inQueue("ve", lead); break;
            case "outwardEntry": atStep = Leads.inQueue("vd", lead); break;
            case "repoEntry": atStep = Leads.inQueue("ra", lead); break;
            case "anywhereParkReq":
                atStep = Leads.inQueue("ap", lead) && (Json.str(lead, "anypark_status").isEmpty() || Json.str(lead, "anypark_status").equals("0"));
                break;
            default: atStep = Json.str(lead, "anypark_status").equals("2"); break;
        }
        if (!atStep) return Reply.json(Json.obj("yms_status", "FALSE", "message", "Vehicle " + ymsId + " is not pending for this step"));
        boolean agent = Json.str(store.user(call.param("userid")), "loginRole").equals("0");
        if (route.equals("inwardEntry") && agent && !(Json.str(lead, "inward_otp").equals("verified")
                && Json.str(lead, "inward_yard").equalsIgnoreCase(call.param("YardName")))) {
            return Reply.json(Json.obj("yms_status", "FALSE", "message", "The yard's OTP is not verified for " + ymsId));
        }
        JsonObject files = Json.parse(call.param("photos").startsWith("{") ? call.param("photos") : "{}");
        for (String key : call.body().keySet()) files.addProperty(key, call.param(key));
        for (String key : files.keySet()) {
            String value = Json.str(files, key);
            int at = value.indexOf("/s3/");
            if (at >= 0 && !store.objects().containsKey(value.substring(at + 4))) {
                return Reply.json(Json.obj("yms_status", "FALSE", "message", "File " + key + " was not uploaded"));
            }
        }
        keep(call, route, ymsId);
        switch (route) {
            case "inwardEntry":
                lead.addProperty("entry_date", Store.now());
                if (agent) lead.addProperty("yard_code", Json.str(lead, "inward_yard"));
                Leads.move(lead, Leads.ENTRY_COMPLETED);
                break;
            case "outwardEntry":
                lead.addProperty("exit_date", Store.now());
                Leads.move(lead, Leads.EXIT_COMPLETED);
                break;
            case "repoEntry":
                lead.addProperty("repo_date", Store.now());
                lead.addProperty("repo_status", "1");
                Leads.move(lead, Leads.REPO_COMPLETED);
                break;
            case "anywhereParkReq":
                lead.addProperty("anypark_status", "1");
                lead.add("anypark_request", call.body().deepCopy());
                break;
            default:
                lead.addProperty("anypark_status", "3");
                break;
        }
        return Reply.json(Json.obj("yms_status", "TRUE", "message", "Saved"));
    }

    /**
     * LeadListFragment.requestOtp: a repo agent bringing a seized vehicle (ymsid, lprRegNo) to a
     * yard (yardcode) of the client; the yard is sent an OTP (StubServer.lastOtp(ymsid) reads it).
     * Answers {"status", "message"}.
     */
    private Reply inwardOtpRequest(Call call) {
        Store store = call.store();
        String ymsId = call.param("ymsid");
        JsonObject lead = lead(store, call.param("userid"), call.param("clientId"), ymsId);
        JsonObject yard = null;
        for (JsonObject y : store.rows("yards")) {
            if (Json.str(y, "yard_code").equalsIgnoreCase(call.param("yardcode").trim())) yard = y;
        }
        if (lead == null || !Leads.inQueue("ve", lead)) return Reply.json(Json.obj("status", false, "message", "Vehicle " + ymsId + " is not pending for yard"));
        if (!call.param("lprRegNo").trim().equalsIgnoreCase(Json.str(lead, "reg_no"))) {
            return Reply.json(Json.obj("status", false, "message", "Registration No does not match " + ymsId));
        }
        if (yard == null || !Json.list(yard, "clients").contains(new JsonPrimitive(call.param("clientId")))) {
            return Reply.json(Json.obj("status", false, "message", "Yard " + call.param("yardcode") + " does not take this client's vehicles"));
        }
        lead.addProperty("inward_yard", Json.str(yard, "yard_code"));
        lead.addProperty("inward_otp", "sent");
        String sent = LoginRoutes.sendOtp(store, Json.obj("userID", ymsId, "mobile", Json.str(yard, "mobile")), "yardinward");
        return Reply.json(Json.obj("status", true, "message", sent));
    }

    /** LeadListFragment.verifyOtp: the OTP the yard was sent for the vehicle (ymsid, otp). */
    private Reply inwardOtpVerification(Call call) {
        Store store = call.store();
        JsonObject lead = Leads.find(store, call.param("clientId"), call.param("ymsid"));
        if (lead == null || !LoginRoutes.checkOtp(store, Json.obj("userID", Json.str(lead, "yms_id")), "yardinward", call.param("otp"))) {
            return Reply.json(Json.obj("status", false, "message", "Invalid OTP"));
        }
        lead.addProperty("inward_otp", "verified");
        return Reply.json(Json.obj("status", true, "message", "OTP verified"));
    }

    /**
     * LeadListFragment.loadAnyParkDetails: the approved anywhere parking of a seized vehicle
     * (anypark_status "2": the client approved the agent's request), which the agent then confirms;
     * leadInfo carries the lead and the request under the keys SimpleYmsStep's "apc" form reads.
     */
    private Reply anyParkDetails(Call call) {
        Store store = call.store();
        String ymsId = call.param("ymsid");
        JsonObject lead = lead(store, call.param("userid"), call.param("clientId"), ymsId);
        if (lead == null || !Json.str(lead, "anypark_status").equals("2")) {
            return Reply.json(Json.obj("response_status", false, "message", "Anywhere parking is not approved for " + ymsId));
        }
        JsonObject request = lead.has("anypark_request") ? lead.getAsJsonObject("anypark_request") : new JsonObject();
        JsonObject info = Leads.row(store, lead);
        info.addProperty("contractNumber", Json.str(lead, "contract_no"));
        info.addProperty("customerName", Json.str(lead, "customer_name"));
        info.addProperty("registrationNumber", Json.str(lead, "reg_no"));
        info.addProperty("model", Json.str(lead, "model"));
        info.addProperty("address", Json.str(request, "address"));
        info.addProperty("reasonforParkingOutsideYard", Json.str(request, "parking_reason"));
        return Reply.json(Json.obj("response_status", true, "message", "Anywhere parking approved", "leadInfo", info));
    }
}
