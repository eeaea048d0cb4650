/*
 * Serves three lists and a cancel over the leads the user may see for one client, newest "updated"
 * value first. The lists are the leads standing at a step's photo-pending stage, and the leads
 * whose step is done, which can be filtered by a contract or registration substring and paged by
 * offset and limit. The cancel moves a just-finished lead back to its step's pending stage.
 * photosPending and done turn a request type ("vd", "ve", "postpolice", anything else counting as
 * repossession) into the stage test. A completed row's front photo comes from the last matching
 * "stepForms" entry that StepRoutes.keep records, and cancel reuses StepRoutes.lead and keep, so
 * both classes share the store's "leads" and "stepForms" tables. An empty result answers
 * response_status "FALSE" instead of an empty array.
 */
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
 * The lists that open the step forms again or follow them: the leads whose photos are pending
 * (PendingLeadsFragment: pendingleads), the completed ones (CompleteFragment, PostRepoFragment,
 * the simplified LeadListFragment: completedleads, searchCompleted) and the cancel of a step
 * (cancelrequest), which puts the lead back where the step found it. Rows carry the keys the
 * fragments' parsers read.
 */
public class StepListRoutes implements Routes {

    /** The stages a lead stands at once the step of that request type is done. */
    private static final List<String> ENTRY_DONE = Arrays.asList(Leads.ENTRY_COMPLETED, Leads.RELEASE_PENDING,
            Leads.EXIT_PENDING, Leads.RELEASE_COMPLETED, Leads.EXIT_IMAGE_PENDING, Leads.EXIT_COMPLETED);

    @Override
    public void register(Router r) {
        r.post("/app/post/v1/pendingleads", this::pending);
        r.post("/app/post/v1/completedleads", this::completed);
        r.post("/app/post/v1/searchCompleted", this::completed);
        r.post("/app/post/v1/cancelrequest", this::cancel);
    }

    /** The stage where the photos of that step are awaited. */
    private static String photosPending(String reqType) {
        switch (reqType) {
            case "vd": return Leads.EXIT_IMAGE_PENDING;
            case "ra": return Leads.REPO_IMAGE_PENDING;
            default: return Leads.ENTRY_IMAGE_PENDING;
        }
    }

    /**
     * Whether the step of that request type is done for the lead ("postpolice", PostRepoFragment's
     * list: a repossession whose police intimation, and for postrepo_type "2" first its repo kit,
     * is still to be made).
     */
    private static boolean done(String reqType, JsonObject lead) {
        String stage = Leads.stage(lead);
        switch (reqType) {
            case "vd": return stage.equals(Leads.EXIT_COMPLETED);
            case "ve": return ENTRY_DONE.contains(stage);
            case "postpolice": return done("ra", lead)
                    && !Json.str(lead, "post_repo_status").equals(Json.str(lead, "postrepo_type").equals("2") ? "2" : "1");
            default:
                return !Json.str(lead, "repo_date").isEmpty() && !Arrays.asList(Leads.LEAD_NOT_INITIATED, Leads.REPO_PENDING,
                        Leads.REPO_IMAGE_PENDING).contains(stage);
        }
    }

    private static List<JsonObject> leads(Call call, JsonObject user, String clientId) {
        List<JsonObject> leads = new ArrayList<>();
        for (JsonObject lead : Leads.visibleTo(call.store(), user)) {
            if (Json.str(lead, "client_id").equals(clientId)) leads.add(lead);
        }
        leads.sort(Comparator.comparing((JsonObject l) -> Json.str(l, "updated")).reversed());
        return leads;
    }

    /** PendingLeadsFragment: the user's leads of the client whose photos (page three) are still to come. */
    private Reply pending(Call call) {
        Store store = call.store();
        JsonObject user = store.user(call.param("userid"));
        if (user == null) return Reply.json(Json.obj("response_status", "FALSE", "message", "Invalid user id"));
        String stage = photosPending(call.param("reqtype"));
        JsonArray rows = new JsonArray();
        for (JsonObject lead : leads(call, user, call.param("clientId"))) {
            if (!Leads.stage(lead).equals(stage)) continue;
            JsonObject row = Leads.row(store, lead);
            row.addProperty("repoDate", Json.str(lead, "repo_date"));
            row.addProperty("cancel_status", "0");
            rows.add(row);
        }
        if (rows.size() == 0) return Reply.json(Json.obj("response_status", "FALSE", "message", "No pending leads"));
        return Reply.json(Json.obj("response_status", "TRUE", "serverTime", Store.now(), "lead", rows));
    }

    /**
     * completedleads (reqfrom, optional offset + limit) and searchCompleted (reqfrom, contract_no):
     * the user's leads of the client whose step is done, the latest first. A lead can still be
     * cancelled (cancel_status "0") while it stands where the step left it.
     */
    private Reply completed(Call call) {
        Store store = call.store();
        JsonObject user = store.user(call.param("userid"));
        if (user == null) return Reply.json(Json.obj("response_status", "FALSE", "message", "Invalid user id"));
        String reqType = call.param("reqfrom");
        String search = call.param("contract_no").trim().toUpperCase();
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject lead : leads(call, user, call.param("clientId"))) {
            if (!done(reqType, lead)) continue;
            if (call.path.endsWith("searchCompleted") && !(Json.str(lead, "contract_no").toUpperCase().contains(search)
                    || Json.str(lead, "reg_no").toUpperCase().contains(search))) continue;
            found.add(lead);
        }
        int offset = Math.max(0, Json.num(call.body(), "offset"));
        int limit = Json.num(call.body(), "limit");
        int end = limit > 0 ? Math.min(found.size(), offset + limit) : found.size();
        JsonArray rows = new JsonArray();
        for (int i = offset; i < end; i++) {
            JsonObject lead = found.get(i);
            boolean cancellable = reqType.equals("vd") || reqType.equals("ve")
                    ? Leads.stage(lead).equals(reqType.equals("vd") ? Leads.EXIT_COMPLETED : Leads.ENTRY_COMPLETED)
                    : Leads.stage(lead).equals(Leads.REPO_COMPLETED);
            rows.add(Json.obj("yms_id", Json.str(lead, "yms_id"), "prospect_no", Json.str(lead, "contract_no"),
                    "reg_no", Json.str(lead, "reg_no"), "make", Json.str(lead, "make"), "model", Json.str(lead, "model"),
                    "variant", Json.str(lead, "variant"), "year", Json.str(lead, "year"), "kilometer", Json.str(lead, "kilometer"),
                    "ownership", Json.str(lead, "ownership"), "location", Json.str(lead, "location"), "front", front(store, lead, reqType),
                    "leadDateTime", Json.str(lead, "leadDateTime"), "repoDate", Json.str(lead, "repo_date"),
                    "repo_kit_url", Json.str(lead, "repo_kit_url"), "cancel_status", cancellable ? "0" : "1",
                    "completed_repokit_status", or(Json.str(lead, "completed_repokit_status"), "1"),
                    "upload_signed_repo_kit_status", or(Json.str(lead, "upload_signed_repo_kit_status"), "0"),
                    "postrepo_type", or(Json.str(lead, "postrepo_type"), "0"), "post_repo_status", Json.str(lead, "post_repo_status"),
                    "signed_release_letter_status", or(Json.str(lead, "signed_release_letter_status"), "0"),
                    "signed_release_letter_url", Json.str(lead, "signed_release_letter_url")));
        }
        if (rows.size() == 0) return Reply.json(Json.obj("response_status", "FALSE", "message", "No record found"));
        return Reply.json(Json.obj("response_status", "TRUE", "serverTime", Store.now(), "lead", rows));
    }

    private static String or(String value, String otherwise) {
        return value.isEmpty() ? otherwise : value;
    }

    /** The front photo the step's last photo submit sent, "" when none. */
    private static String front(Store store, JsonObject lead, String reqType) {
        String route = reqType.equals("vd") ? "vehiexitimage" : reqType.equals("ve") ? "vehientryimage" : "repoimage";
        String url = "";
        for (JsonObject form : store.rows("stepForms")) {
            if (Json.str(form, "route").equals(route) && Json.str(form, "yms_id").equals(Json.str(lead, "yms_id"))) {
                url = Json.str(form.getAsJsonObject("form"), "front");
            }
        }
        return url;
    }

    /**
     * cancelrequest (yms_id, reqtype, remarks): undoes a step not yet built on. An entry goes back
     * to entry pending, an exit to exit pending, a repossession to repo pending; the remarks are
     * kept with the other step forms.
     */
    private Reply cancel(Call call) {
        Store store = call.store();
        String ymsId = call.param("yms_id");
        JsonObject lead = StepRoutes.lead(store, call.param("userid"), call.param("clientId"), ymsId);
        if (lead == null) return Reply.json(Json.obj("response_status", "FALSE", "message", "No lead " + ymsId + " for this user"));
        if (call.param("remarks").trim().isEmpty()) return Reply.json(Json.obj("response_status", "FALSE", "message", "Remarks are required"));
        String reqType = call.param("reqtype");
        String stage = Leads.stage(lead);
        String back;
        switch (reqType) {
            case "ve":
                back = stage.equals(Leads.ENTRY_IMAGE_PENDING) || stage.equals(Leads.ENTRY_COMPLETED) ? Leads.ENTRY_PENDING : null;
                if (back != null) lead.remove("entry_date");
                break;
            case "vd":
                back = stage.equals(Leads.EXIT_IMAGE_PENDING) || stage.equals(Leads.EXIT_COMPLETED) ? Leads.EXIT_PENDING : null;
                if (back != null) lead.remove("exit_date");
                break;
            default:
                back = stage.equals(Leads.REPO_IMAGE_PENDING) || stage.equals(Leads.REPO_COMPLETED) ? Leads.REPO_PENDING : null;
                if (back != null) lead.remove("repo_date");
                break;
        }
        if (back == null) return Reply.json(Json.obj("response_status", "FALSE", "message", "Vehicle " + ymsId + " can no longer be cancelled"));
        StepRoutes.keep(call, "cancelrequest", ymsId);
        Leads.move(lead, back);
        return Reply.json(Json.obj("response_status", "TRUE", "message", "Request cancelled for " + Json.str(lead, "contract_no")));
    }
}
