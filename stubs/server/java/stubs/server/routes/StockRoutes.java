package stubs.server.routes;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import stubs.server.Call;
import stubs.server.Json;
import stubs.server.Reply;
import stubs.server.Router;
import stubs.server.Routes;
import stubs.server.Store;

/**
 * The month-end yard stock count (StockActivity's list, uploaded by BackgroundService): each
 * submitted list is kept in the "stockCounts" table, one row per yard and month, the latest
 * upload replacing the month's earlier one.
 */
public class StockRoutes implements Routes {

    @Override
    public void register(Router r) {
        r.post("/admin/stockDetails", this::stockDetails);
    }

    /** BackgroundService.uploadStockDetails: {yard_code (the login id), stockList: [{type, value, image_url, ocr_value}]}. */
    private Reply stockDetails(Call call) {
        Store store = call.store();
        JsonObject user = store.user(call.param("yard_code"));
        JsonObject yard = store.yardOf(user);
        if (yard == null) return Reply.json(Json.obj("response_status", "FALSE", "message", "No yard is mapped to this login"));
        if (!Json.flag(yard, "sidekick_enabled")) {
            return Reply.json(Json.obj("response_status", "FALSE", "message", "Stock count is not enabled for your yard"));
        }
        JsonArray items = new JsonArray();
        for (JsonElement e : Json.list(call.body(), "stockList")) {
            JsonObject item = e.getAsJsonObject();
            if (Json.str(item, "value").isEmpty()) {
                return Reply.json(Json.obj("response_status", "FALSE", "message", "Stock value missing for '" + Json.str(item, "type") + "'"));
            }
            items.add(Json.obj("type", Json.str(item, "type"), "value", Json.str(item, "value"),
                    "image_url", Json.str(item, "image_url"), "ocr_value", Json.str(item, "ocr_value")));
        }
        if (items.size() == 0) return Reply.json(Json.obj("response_status", "FALSE", "message", "Stock list is empty"));
        String month = Store.today().substring(0, 7);
        JsonArray counts = store.table("stockCounts");
        for (int i = counts.size() - 1; i >= 0; i--) {
            JsonObject row = counts.get(i).getAsJsonObject();
            if (Json.str(row, "yard_code").equalsIgnoreCase(Json.str(yard, "yard_code")) && Json.str(row, "month").equals(month)) counts.remove(i);
        }
        counts.add(Json.obj("yard_code", Json.str(yard, "yard_code"), "userID", Json.str(user, "userID"), "month", month,
                "submitted", Store.now(), "stockList", items));
        return Reply.json(Json.obj("response_status", "TRUE", "message", items.size() + " stock records received for " + month));
    }
}
