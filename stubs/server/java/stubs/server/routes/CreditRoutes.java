/*
 * Lists, opens and accepts re-uploads for rows of "creditConfirmations" of one user, newest first
 * by table order; the user is given as userId for the list and as yardCode for details and
 * re-upload. A re-upload is accepted only for a rejected row with reupload set, a collection type
 * of 1 to 3, an amount with at most two decimals, and a proof URL naming an object already held
 * under this server's s3/ path.
 */
package stubs.server.routes;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import stubs.server.Call;
import stubs.server.Json;
import stubs.server.Reply;
import stubs.server.Router;
import stubs.server.Routes;
import stubs.server.Store;

/**
 * The credit confirmation screens (CreditConfirmationViewModel, admin URL): the user's list a page
 * at a time, one record (which marks it read), and the re-upload of a rejected credit with its
 * proof. Rows of the "creditConfirmations" table carry userID, uniq_id, content, sent_datetime,
 * credit_status, read (the login's drareRexUnread counts the unread ones), client_id, ymsId,
 * reg_no, contract_no, proof, collection_type, collected, to_be_collected and reupload (whether a
 * rejected credit may be proved again). A re-upload puts the record back to "Pending" with the new
 * amount, collection type and proof, and is kept in "creditReuploads".
 */
public class CreditRoutes implements Routes {

    private static final int PAGE_SIZE = 10;
    private static final String[] COLLECTION_TYPES = {"Cash Collection", "Static QR", "Bank Deposit"};

    @Override
    public void register(Router r) {
        r.post("/admin/creditConfirmationList", this::list);
        r.post("/admin/creditConfirmationDetails", this::details);
        r.post("/admin/creditConfirmationReupload", this::reupload);
    }

    private static List<JsonObject> rowsOf(Store store, String userId) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject row : store.rows("creditConfirmations")) {
            if (Json.str(row, "userID").equalsIgnoreCase(userId)) rows.add(0, row);
        }
        return rows;
    }

    private static JsonObject find(Store store, String userId, String id) {
        for (JsonObject row : rowsOf(store, userId)) {
            if (Json.str(row, "uniq_id").equals(id)) return row;
        }
        return null;
    }

    /** Newest first, PAGE_SIZE rows a page from page 1; a page past the end is empty. */
    private Reply list(Call call) {
        String userId = call.param("userId");
        if (call.store().user(userId) == null) {
            return Reply.json(Json.obj("response_status", false, "message", "Invalid user id"));
        }
        List<JsonObject> rows = rowsOf(call.store(), userId);
        if (rows.isEmpty()) return Reply.json(Json.obj("response_status", false, "message", "No records found"));
        int page = Math.max(1, Json.num(call.body(), "page"));
        int unread = 0;
        for (JsonObject row : rows) {
            if (!Json.flag(row, "read")) unread++;
        }
        JsonArray list = new JsonArray();
        for (int i = (page - 1) * PAGE_SIZE; i < Math.min(rows.size(), page * PAGE_SIZE); i++) {
            JsonObject row = rows.get(i);
            list.add(Json.obj("uniq_id", Json.str(row, "uniq_id"), "view_status", Json.flag(row, "read") ? "1" : "0",
                    "content", Json.str(row, "content"), "sent_datetime", Json.str(row, "sent_datetime"),
                    "credit_status", Json.str(row, "credit_status")));
        }
        return Reply.json(Json.obj("response_status", true, "message", "Credit confirmations", "drareRexUnread", unread,
                "totalCount", rows.size(), "drareRexList", list));
    }

    /** yardCode carries the login id. */
    private Reply details(Call call) {
        JsonObject row = find(call.store(), call.param("yardCode"), call.param("id"));
        if (row == null) return Reply.json(Json.obj("response_status", false, "message", "Record not found"));
        row.addProperty("read", true);
        boolean rejected = Json.str(row, "credit_status").equalsIgnoreCase("Rejected");
        return Reply.json(Json.obj("response_status", true, "message", "Credit confirmation",
                "credit_status", Json.str(row, "credit_status"), "client_name", Json.str(call.store().client(Json.str(row, "client_id")), "clientName"),
                "ymsId", Json.str(row, "ymsId"), "reg_no", Json.str(row, "reg_no"), "contract_no", Json.str(row, "contract_no"),
                "proof", call.expand(Json.el(Json.str(row, "proof"))), "collection_type", Json.str(row, "collection_type"),
                "collected", Json.str(row, "collected"), "to_be_collected", Json.str(row, "to_be_collected"),
                "reuplod_status", rejected && Json.flag(row, "reupload"), "client_id", Json.num(row, "client_id")));
    }

    private Reply reupload(Call call) {
        Store store = call.store();
        JsonObject row = find(store, call.param("yardCode"), call.param("id"));
        if (row == null) return Reply.json(Json.obj("response_status", false, "message", "Record not found"));
        if (!Json.str(row, "credit_status").equalsIgnoreCase("Rejected") || !Json.flag(row, "reupload")) {
            return Reply.json(Json.obj("response_status", false, "message", "Re-upload is not allowed for this record"));
        }
        int type = Json.num(call.body(), "collectionType");
        if (type < 1 || type > COLLECTION_TYPES.length) {
            return Reply.json(Json.obj("response_status", false, "message", "Invalid collection type"));
        }
        String amount = call.param("collectedAmount").trim();
        if (!amount.matches("\\d+(\\.\\d{1,2})?")) return Reply.json(Json.obj("response_status", false, "message", "Invalid amount"));
        String proofUrl = call.param("proofUrl");
        String prefix = call.server() + "s3/";
        if (!proofUrl.startsWith(prefix) || !store.objects().containsKey(proofUrl.substring(prefix.length()))) {
            return Reply.json(Json.obj("response_status", false, "message", "Proof image not found"));
        }
        row.addProperty("credit_status", "Pending");
        row.addProperty("collection_type", COLLECTION_TYPES[type - 1]);
        row.addProperty("collected", amount);
        row.addProperty("proof", proofUrl);
        row.addProperty("reupload", false);
        store.table("creditReuploads").add(Json.obj("uniq_id", Json.str(row, "uniq_id"), "userID", call.param("yardCode"),
                "collectionType", String.valueOf(type), "collectedAmount", amount, "proofUrl", proofUrl, "time", Store.now()));
        return Reply.json(Json.obj("response_status", true, "message", "Proof submitted for verification"));
    }
}
