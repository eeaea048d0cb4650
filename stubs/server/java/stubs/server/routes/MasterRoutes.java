package stubs.server.routes;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;
import java.util.TreeSet;

import stubs.server.Call;
import stubs.server.Json;
import stubs.server.Reply;
import stubs.server.Router;
import stubs.server.Routes;
import stubs.server.Store;

/**
 * Master data: the make/model/variant catalogue ("mmv", with "deletedMmv") and the locations that
 * MasterSync downloads since its last server time, the make/model lookups of SelectionDialog, the
 * dealers and yards of a client, a client's entry permissions, and the form templates
 * (master/v2/*fields ...) YmsLoaderFragment saves for the form screens. A client names its
 * template set ("formSet"); a set maps each template route to its reply, whose "@name" strings
 * stand for the field list "name" of the seed's "fieldLists".
 */
public class MasterRoutes implements Routes {

    @Override
    public void register(Router r) {
        r.post("/app/master/v2/mmv", this::mmv);
        r.post("/app/master/v2/masterLocation", this::masterLocation);
        r.post("/admin/getMmv", this::getMmv);
        r.post("/app/post/v1/dealer", this::dealers);
        r.post("/app/post/v1/yard", this::yards);
        r.post("/app/post/v1/entryType", this::entryType);
        for (String route : new String[]{"entryfields", "exitfields", "repofields", "anywhereparkingfields", "directEntry", "directRepoRelease"}) {
            r.post("/app/master/v2/" + route, call -> template(call, route));
        }
        r.post("/app/master/v4/assetRegisterFields", call -> template(call, "assetRegisterFields"));
    }

    /** MasterSync.fetchMmv: catalogue rows changed after "datetime" (all when empty), and the ones deleted since. */
    private Reply mmv(Call call) {
        String since = call.param("datetime").trim();
        JsonArray list = new JsonArray();
        for (JsonObject row : call.store().rows("mmv")) {
            if (since.isEmpty() || Json.str(row, "updated").compareTo(since) > 0) {
                list.add(Json.obj("uniqueID", Json.str(row, "uniqueID"), "sub_category", Json.str(row, "sub_category"),
                        "make", Json.str(row, "make"), "model", Json.str(row, "model"), "variant", Json.str(row, "variant")));
            }
        }
        JsonArray deleted = new JsonArray();
        if (!since.isEmpty()) {
            for (JsonObject row : call.store().rows("deletedMmv")) {
                if (Json.str(row, "deleted").compareTo(since) > 0) deleted.add(Json.obj("uniqueID", Json.num(row, "uniqueID")));
            }
        }
        return Reply.plain(Json.obj("response_status", "TRUE", "server_datetime", Store.now(),
                "mmvl_list", list, "deleted_mmv_list", deleted));
    }

    /** MasterSync.fetchMasterLocations: location names changed after "datetime" (all when empty). */
    private Reply masterLocation(Call call) {
        String since = call.param("datetime").trim();
        JsonArray list = new JsonArray();
        for (JsonObject row : call.store().rows("locations")) {
            if (since.isEmpty() || Json.str(row, "updated").compareTo(since) > 0) list.add(Json.str(row, "name"));
        }
        return Reply.plain(Json.obj("response_status", "TRUE", "server_datetime", Store.now(), "location_list", list));
    }

    /**
     * SelectionDialog.loadVehicleOptions: the makes of a category, the models of a make, the
     * variants of a model. The catalogue has no model years, so "year" narrows nothing.
     */
    private Reply getMmv(Call call) {
        String type = call.param("reqType");
        TreeSet<String> names = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);
        for (JsonObject row : call.store().rows("mmv")) {
            if (!call.param("category").isEmpty() && !Json.str(row, "sub_category").equalsIgnoreCase(call.param("category"))) continue;
            if (!type.equals("make") && !Json.str(row, "make").equalsIgnoreCase(call.param("make"))) continue;
            if (type.equals("variant") && !Json.str(row, "model").equalsIgnoreCase(call.param("model"))) continue;
            names.add(Json.str(row, type));
        }
        String key = type.equals("make") ? "makes" : type.equals("model") ? "models" : type.equals("variant") ? "variants" : "";
        if (key.isEmpty()) return Reply.json(Json.obj("status", "FALSE", "message", "Unknown reqType"));
        return Reply.json(Json.obj("status", "TRUE", key, Json.arr(names)));
    }

    /** YmsLoaderFragment.fetchDealers / SelectionDialog.loadDealers: the dealers of the client. */
    private Reply dealers(Call call) {
        JsonArray list = new JsonArray();
        for (JsonObject row : call.store().rows("dealers")) {
            if (servesClient(row, call.param("clientId"))) {
                list.add(Json.obj("dealer_code", Json.str(row, "dealer_code"), "dealer_name", Json.str(row, "dealer_name")));
            }
        }
        return Reply.json(Json.obj("response_status", "TRUE", "dealer_info", list));
    }

    /** YmsLoaderFragment.fetchYards / SelectionDialog.loadYards: the yards working for the client, and the user's last login. */
    private Reply yards(Call call) {
        JsonArray list = new JsonArray();
        for (JsonObject row : call.store().rows("yards")) {
            if (servesClient(row, call.param("clientId"))) {
                list.add(Json.obj("yard_code", Json.str(row, "yard_code"), "yard_name", Json.str(row, "yard_name")));
            }
        }
        JsonObject user = call.store().user(call.param("userid"));
        return Reply.json(Json.obj("response_status", "TRUE", "yard_info", list, "lastLoginTime", Json.str(user, "previousLogin")));
    }

    /** YmsLoaderFragment.fetchEntryType: what the client lets this user do (direct entry, release request, register, filters). */
    private Reply entryType(Call call) {
        JsonObject user = call.store().user(call.param("userID"));
        JsonObject client = call.store().client(call.param("clientId"));
        if (user == null || client == null || !call.store().clientIdsOf(user).contains(call.param("clientId"))) {
            return Reply.json(Json.obj("response_status", "FALSE", "message", "User is not mapped to this client"));
        }
        JsonObject reply = Json.obj("response_status", "TRUE", "permission_type", "0", "exitPermission", "0",
                "yms_register", "0", "yms_filter", "0", "lastLoginTime", Json.str(user, "previousLogin"));
        JsonElement perms = client.get("entryType");
        if (perms != null && perms.isJsonObject()) {
            for (Map.Entry<String, JsonElement> e : perms.getAsJsonObject().entrySet()) reply.add(e.getKey(), e.getValue());
        }
        return Reply.json(reply);
    }

    /** A template route's reply for the client's template set (the app sends it sealed and reads it open). */
    private Reply template(Call call, String route) {
        Store store = call.store();
        String set = "standard";
        if (!route.equals("assetRegisterFields")) {
            JsonObject client = store.client(call.param("clientId"));
            if (client == null) return Reply.plain(Json.obj("response_status", "FALSE", "message", "Unknown client"));
            set = Json.str(client, "formSet");
        }
        JsonObject sets = store.section("formSets");
        JsonObject reply = new JsonObject();
        reply.addProperty("response_status", "TRUE");
        JsonElement body = sets.has(set) ? sets.getAsJsonObject(set).get(route) : null;
        if (body != null && body.isJsonObject()) {
            for (Map.Entry<String, JsonElement> e : body.getAsJsonObject().entrySet()) {
                reply.add(e.getKey(), resolve(store, e.getValue()));
            }
        }
        return Reply.plain(reply);
    }

    /** The value with every "@name" string replaced by a copy of fieldLists.name. */
    private static JsonElement resolve(Store store, JsonElement value) {
        if (value.isJsonPrimitive() && value.getAsString().startsWith("@")) {
            JsonElement list = store.section("fieldLists").get(value.getAsString().substring(1));
            return list == null ? new JsonArray() : list.deepCopy();
        }
        if (value.isJsonObject()) {
            JsonObject out = new JsonObject();
            for (Map.Entry<String, JsonElement> e : value.getAsJsonObject().entrySet()) out.add(e.getKey(), resolve(store, e.getValue()));
            return out;
        }
        return value.deepCopy();
    }

    /** Whether a dealer or yard row lists the client in its "clients". */
    static boolean servesClient(JsonObject row, String clientId) {
        for (JsonElement e : Json.list(row, "clients")) {
            if (e.getAsString().equals(clientId)) return true;
        }
        return false;
    }
}
