package stubs.server.routes;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import stubs.server.Call;
import stubs.server.Json;
import stubs.server.Leads;
import stubs.server.Reply;
import stubs.server.Router;
import stubs.server.Routes;
import stubs.server.Store;

/**
 * UploadSignedCompletedRepoKitActivity's post/v1/uploadsignedrepokit: the photos of the signed
 * repo kit (image1..image10, object-storage URLs) of a repossessed lead the user works on are kept
 * on the lead, whose upload_signed_repo_kit_status becomes "1" (the completed list then hides its
 * upload button).
 */
public class UploadRoutes implements Routes {

    @Override
    public void register(Router r) {
        r.post("/app/post/v1/uploadsignedrepokit", this::uploadSignedRepoKit);
    }

    private Reply uploadSignedRepoKit(Call call) {
        Store store = call.store();
        JsonObject user = store.user(call.param("userid"));
        JsonObject lead = Leads.find(store, "", call.param("yms_id"));
        if (user == null || lead == null || !Leads.visibleTo(store, user).contains(lead)
                || !Json.str(lead, "contract_no").equalsIgnoreCase(call.param("contract_no").trim())) {
            return Reply.json(Json.obj("response_status", "FALSE", "message", "YMS ID not found"));
        }
        if (!Leads.stage(lead).equals(Leads.REPO_COMPLETED)) {
            return Reply.json(Json.obj("response_status", "FALSE", "message", "Repossession is not completed for this vehicle"));
        }
        JsonArray pages = new JsonArray();
        for (int i = 1; i <= 10; i++) {
            String url = call.param("image" + i);
            if (!url.isEmpty()) pages.add(url);
        }
        if (pages.size() == 0 || call.param("image1").isEmpty()) {
            return Reply.json(Json.obj("response_status", "FALSE", "message", "'Image 1' is mandatory"));
        }
        lead.add("signed_repo_kit", pages);
        lead.addProperty("upload_signed_repo_kit_status", "1");
        lead.addProperty("signed_repo_kit_date", Store.now());
        return Reply.json(Json.obj("response_status", "TRUE", "message", "Signed Repo Kit is uploaded successfully."));
    }
}
