package stubs.server.routes;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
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
 * The audit, register and report screens' routes.
 *
 * The yard audit: the audit-pending list (AuditPendingFragment) and its answers from
 * FieldsActivity, the image or document re-upload (auditPendingUpdate) and the corrected date
 * (auditDateMismatchUpdate). Audit rows ("auditPending" table) belong to a yard and a request type
 * (ve entry, vd exit); audit_type "1" asks for a re-upload of reupload_type (0 vehicle images, 1
 * reference document, 2 both), "2" for the entry or exit still pending, "3" for the correct date.
 * An answered row is resolved and leaves the list; the yard's audit stays pending while any row is
 * open.
 *
 * The yard gate's plate camera: its reads ("lprCaptures": yard_code, direction in | out, reg_no,
 * e_e_date, e_e_time, vehi_image, the vehicle's client and details) of vehicles YMS does not hold
 * yet are NonYmsFragment's list (swapped between in and out by swapLprCam, its registration number
 * corrected by updatelprEntryorExit) until FieldsActivity registers one (confirmLprInOrOut, which
 * adds a "register" row); LPRCaptureActivity picks a read's time for a registration number
 * (getLprCaptureDetails).
 *
 * The comparison report (CompareLeadsFragment, CompareLeadReportFragment): the conditions noted at
 * repossession (ra), yard entry (ve) and exit (vd) of a lead ("inspections" table). The daily
 * physical register (TorveTixFragment2, TorveTixFragment: "physicalRegisters") and the pickup and
 * drop service requests (PickupDropFragment: "pickDrops"). The report page of a lead that the
 * completed lists link to (WebReportFragment: the client's reportUrl, then ymsid and reqtype).
 */
public class AuditRoutes implements Routes {

    private static final String[] VEHICLE_IMAGES = {"front_image", "rear_image", "left_image", "right_image"};

    @Override
    public void register(Router r) {
        r.post("/admin/v2/auditPendingList", this::auditPendingList);
        r.post("/admin/auditPendingUpdate", this::auditPendingUpdate);
        r.post("/admin/auditDateMismatchUpdate", this::auditDateMismatchUpdate);
        r.post("/admin/nonYmsAssetList", this::nonYmsAssetList);
        r.post("/admin/searchNonYmsAsset", this::searchNonYmsAsset);
        r.post("/admin/swapLprCam", this::swapLprCam);
        r.post("/admin/updatelprEntryorExit", this::updateLprRegNo);
        r.post("/admin/confirmLprInOrOut", this::confirmLprInOrOut);
        r.post("/admin/getLprCaptureDetails", this::lprCaptureDetails);
        r.post("/app/post/v1/compareleads", this::compareLeads);
        r.post("/app/post/v1/compareleadreports", this::compareLeadReports);
        r.post("/admin/physicalAsset", this::physicalAsset);
        r.post("/admin/torveTixData", this::torveTixData);
        r.post("/admin/insertpickdropdata", this::insertPickDropData);
        r.prefix("GET", "/app/report", this::report);
    }

    /** AuditPendingFragment: {userid, reqtype, listFilterType ALL | IR (re-upload) | EP (entry/exit pending) | DM (date mismatch)}. */
    private Reply auditPendingList(Call call) {
        Store store = call.store();
        JsonObject user = store.user(call.param("userid"));
        if (user == null) return Reply.json(Json.obj("response_status", false, "message", "Invalid user id"));
        String filter = call.param("listFilterType");
        String wanted = filter.equalsIgnoreCase("IR") ? "1" : filter.equalsIgnoreCase("EP") ? "2" : filter.equalsIgnoreCase("DM") ? "3" : "";
        boolean exit = call.param("reqtype").equalsIgnoreCase("vd");
        JsonArray list = new JsonArray();
        for (JsonObject row : open(store, user)) {
            if (!Json.str(row, "req_type").equalsIgnoreCase(call.param("reqtype"))) continue;
            if (!wanted.isEmpty() && !Json.str(row, "audit_type").equals(wanted)) continue;
            JsonObject item = Json.obj("client_id", Json.str(row, "client_id"),
                    "client_name", Json.str(store.client(Json.str(row, "client_id")), "clientName"),
                    "entry_type", exit ? "" : Json.str(row, "audit_type"), "exit_type", exit ? Json.str(row, "audit_type") : "");
            for (String key : new String[]{"req_id", "yms_id", "contract_no", "make", "model", "variant", "year", "location", "reg_no",
                    "vehicle_category", "e_x_date", "e_x_time", "ivp_e_x_date", "reupload_type", "vehicle_image_remarks", "document_remarks"}) {
                item.addProperty(key, Json.str(row, key));
            }
            list.add(item);
        }
        return Reply.json(Json.obj("response_status", true, "audit_pending_status", HomeRoutes.auditPending(store, user),
                "serverTime", Store.now(), "leadInfo", list));
    }

    /** FieldsActivity.submitPendingAudit: the re-uploaded images or document of an audit row (type "yard"). */
    private Reply auditPendingUpdate(Call call) {
        Store store = call.store();
        JsonObject row = row(store, call, "1");
        if (row == null) return Reply.json(Json.obj("response_status", "FALSE", "message", "No image re-upload is pending for this vehicle"));
        String type = Json.str(row, "reupload_type");
        List<String> needed = new ArrayList<>();
        if (!type.equals("1")) needed.addAll(Arrays.asList(VEHICLE_IMAGES));
        if (!type.equals("0")) needed.add("document_image");
        for (String key : needed) {
            if (!uploaded(call.param(key))) return Reply.json(Json.obj("response_status", "FALSE", "message", "Please upload " + key.replace('_', ' ')));
        }
        if (!type.equals("0") && call.param("document_type").isEmpty()) {
            return Reply.json(Json.obj("response_status", "FALSE", "message", "Please select the document type"));
        }
        JsonObject answer = Json.obj("userid", call.param("userid"), "address", call.param("address"),
                "latitude", call.param("latitude"), "longitude", call.param("longitude"), "time", Store.now());
        for (String key : needed) answer.addProperty(key, call.param(key));
        if (!type.equals("0")) answer.addProperty("document_type", call.param("document_type"));
        resolve(row, answer);
        return Reply.json(Json.obj("response_status", "TRUE", "message", "Contract No. '" + Json.str(row, "contract_no") + "' re-upload is completed"));
    }

    /** FieldsActivity.submitDateMismatchAudit: the correct entry or exit date of an audit row. */
    private Reply auditDateMismatchUpdate(Call call) {
        Store store = call.store();
        JsonObject row = row(store, call, "3");
        if (row == null) return Reply.json(Json.obj("response_status", "FALSE", "message", "No date correction is pending for this vehicle"));
        String date = call.param("correct_date");
        if (!date.matches("\\d{4}-\\d{2}-\\d{2}")) return Reply.json(Json.obj("response_status", "FALSE", "message", "Please select the correct date"));
        if (date.compareTo(Store.today()) > 0) return Reply.json(Json.obj("response_status", "FALSE", "message", "Correct date can not be a future date"));
        resolve(row, Json.obj("userid", call.param("userid"), "correct_date", date, "address", call.param("address"), "time", Store.now()));
        return Reply.json(Json.obj("response_status", "TRUE", "message", "Contract No. '" + Json.str(row, "contract_no") + "' date is corrected to " + date));
    }

    /** NonYmsFragment's page: {user_id, req_type ve (in) | vd (out), offset, limit}. */
    private Reply nonYmsAssetList(Call call) {
        JsonObject user = call.store().user(call.param("user_id"));
        if (user == null) return Reply.json(Json.obj("status", "FALSE", "message", "Invalid user id"));
        List<JsonObject> reads = gateReads(call.store(), user, call.param("req_type"), "");
        int offset = Math.max(0, parse(call.param("offset"), 0));
        int limit = Math.max(1, parse(call.param("limit"), 20));
        JsonArray list = new JsonArray();
        for (int i = offset; i < Math.min(reads.size(), offset + limit); i++) list.add(nonYmsRow(call, reads.get(i)));
        return Reply.json(Json.obj("status", "TRUE", "serverTime", Store.now(), "nonYmsList", list));
    }

    /** NonYmsFragment's search by registration number. */
    private Reply searchNonYmsAsset(Call call) {
        JsonObject user = call.store().user(call.param("user_id"));
        if (user == null) return Reply.json(Json.obj("status", "FALSE", "message", "Invalid user id"));
        JsonArray list = new JsonArray();
        for (JsonObject read : gateReads(call.store(), user, call.param("req_type"), call.param("reg_no"))) list.add(nonYmsRow(call, read));
        if (list.size() == 0) return Reply.json(Json.obj("status", "FALSE", "serverTime", Store.now(), "message", "No record found"));
        return Reply.json(Json.obj("status", "TRUE", "serverTime", Store.now(), "nonYmsList", list));
    }

    /** NonYmsFragment's swap: the read moves from in to out or back. */
    private Reply swapLprCam(Call call) {
        JsonObject read = gateReadAt(call, call.param("reg_no"));
        if (read == null) return Reply.json(Json.obj("status", "FALSE", "message", "No plate read of '" + call.param("reg_no") + "' to swap"));
        read.addProperty("direction", Json.str(read, "direction").equals("in") ? "out" : "in");
        return Reply.json(Json.obj("status", "TRUE", "message", ""));
    }

    /** LprAdapter.submitRegNo: the read at e_e_date and e_e_time takes the corrected reg_no; the reply carries its vehicle. */
    private Reply updateLprRegNo(Call call) {
        JsonObject read = gateReadAt(call, "");
        if (read == null) return Reply.json(Json.obj("status", "FALSE", "message", "No plate read at " + call.param("e_e_date") + " " + call.param("e_e_time")));
        read.addProperty("reg_no", call.param("reg_no"));
        JsonObject reply = nonYmsRow(call, read);
        reply.addProperty("status", "TRUE");
        return Reply.json(reply);
    }

    /**
     * FieldsActivity.submitLprRegistration: the direct in (ve) or out (vd) of a plate read, with
     * the register form's values; the read leaves NonYmsFragment's list and the yard's register
     * gains the movement.
     */
    private Reply confirmLprInOrOut(Call call) {
        Store store = call.store();
        JsonObject user = store.user(call.param("userid"));
        if (user == null) return Reply.json(Json.obj("response_status", "FALSE", "message", "Invalid user id"));
        String regNo = call.param("reg_no");
        List<JsonObject> reads = gateReads(store, user, call.param("reqtype"), regNo);
        if (regNo.isEmpty() || reads.isEmpty()) {
            return Reply.json(Json.obj("response_status", "FALSE", "message", "No plate read of '" + regNo + "' is waiting for registration"));
        }
        JsonObject read = reads.get(0);
        String direction = Json.str(read, "direction");
        JsonObject entry = call.body().deepCopy();
        entry.addProperty("client_id", Json.str(read, "client_id"));
        entry.addProperty("yard_code", Json.str(read, "yard_code"));
        entry.addProperty("direction", direction);
        entry.addProperty("lpr_id", Json.str(read, "lpr_id"));
        entry.addProperty("registered", Store.now());
        store.table("register").add(entry);
        read.addProperty("registered", true);
        return Reply.json(Json.obj("response_status", "TRUE", "message", "YMS Register Direct " + (direction.equals("in") ? "In" : "Out")
                + " for the vehicle '" + regNo + "' is completed."));
    }

    /** LPRCaptureActivity: the plate reads of a registration number at the user's yard, to take their time from. */
    private Reply lprCaptureDetails(Call call) {
        JsonObject user = call.store().user(call.param("user_id"));
        if (user == null) return Reply.json(Json.obj("response_status", "FALSE", "message", "Invalid user id"));
        JsonArray list = new JsonArray();
        for (String reqType : new String[]{"ve", "vd"}) {
            for (JsonObject read : gateReads(call.store(), user, reqType, call.param("reg_no"))) {
                list.add(Json.obj("e_e_date", Json.str(read, "e_e_date"), "e_e_time", Json.str(read, "e_e_time"),
                        "manual_date_entry", false, "reg_no", Json.str(read, "reg_no"),
                        "vehi_image", call.expand(read.get("vehi_image")).getAsString(), "lpr_id", Json.str(read, "lpr_id"),
                        "lpr_type", reqType.equals("ve") ? "1" : "2"));
            }
        }
        return Reply.json(Json.obj("response_status", "TRUE", "manual_date_entry", true, "dataList", list));
    }

    /** CompareLeadsFragment: the user's leads of the client whose conditions can be compared up to req_from (ve: entry, vd: exit). */
    private Reply compareLeads(Call call) {
        Store store = call.store();
        JsonObject user = store.user(call.param("userid"));
        if (user == null) return Reply.json(Json.obj("response_status", "FALSE", "message", "Invalid user id"));
        String stage = call.param("req_from").equalsIgnoreCase("vd") ? "vd" : "ve";
        JsonArray list = new JsonArray();
        for (JsonObject lead : Leads.visibleTo(store, user)) {
            if (!Json.str(lead, "client_id").equals(call.param("clientId"))) continue;
            if (inspections(store, Json.str(lead, "yms_id"), "ra," + stage).size() < 2) continue;
            list.add(Json.obj("yms_id", Json.str(lead, "yms_id"), "prospect_no", Json.str(lead, "contract_no"), "make", Json.str(lead, "make"),
                    "year", Json.str(lead, "year"), "location", Json.str(lead, "location"), "front", Json.str(lead, "front")));
        }
        return Reply.json(Json.obj("response_status", "TRUE", "serverTime", Store.now(), "lead", list));
    }

    /** CompareLeadReportFragment: the conditions of one lead at the stages named in type ("ra,ve," or "ra,ve,vd"). */
    private Reply compareLeadReports(Call call) {
        JsonArray list = new JsonArray();
        for (JsonObject row : inspections(call.store(), call.param("ymsid"), call.param("type"))) {
            JsonObject item = new JsonObject();
            for (String key : new String[]{"title", "vehi_key", "vehi_engine", "vehi_tyre", "vehi_battery", "vehi_accident_status", "vehi_start_condition"}) {
                item.addProperty(key, Json.str(row, key));
            }
            list.add(item);
        }
        if (list.size() == 0) return Reply.json(Json.obj("response_status", "FALSE", "serverTime", Store.now(), "message", "No report found"));
        return Reply.json(Json.obj("response_status", "TRUE", "serverTime", Store.now(), "compareReport", list));
    }

    /**
     * TorveTixFragment2: the yard's physical register of a day (yardcode is the login id): the
     * vehicle movements, with "YES" the entry and exit counts and up to ten photos. A day holds
     * one register; a declined one that allows editing is replaced.
     */
    private Reply physicalAsset(Call call) {
        Store store = call.store();
        JsonObject user = store.user(call.param("yardcode"));
        JsonObject yard = store.yardOf(user);
        if (yard == null) return Reply.json(Json.obj("response_status", "FALSE", "message", "No yard is mapped to this login"));
        String date = call.param("date");
        if (!date.matches("\\d{4}-\\d{2}-\\d{2}") || date.compareTo(Store.today()) > 0) {
            return Reply.json(Json.obj("response_status", "FALSE", "message", "Please select a valid date"));
        }
        boolean moved = call.param("vehicle_movements").equalsIgnoreCase("yes");
        if (moved && (parse(call.param("entry_count"), -1) < 0 || parse(call.param("exit_count"), -1) < 0)) {
            return Reply.json(Json.obj("response_status", "FALSE", "message", "Please enter the vehicle entry and exit counts"));
        }
        if (moved && !uploaded(call.param("image1"))) return Reply.json(Json.obj("response_status", "FALSE", "message", "'Image 1' is mandatory"));
        JsonArray registers = store.table("physicalRegisters");
        for (int i = registers.size() - 1; i >= 0; i--) {
            JsonObject old = registers.get(i).getAsJsonObject();
            if (!Json.str(old, "yard_code").equals(Json.str(yard, "yard_code")) || !Json.str(old, "physical_date").equals(date)) continue;
            if (Json.num(old, "recon_status") != 2 || Json.num(old, "edit_access") != 1) {
                return Reply.json(Json.obj("response_status", "FALSE", "message", "Physical register of " + date + " is already submitted"));
            }
            registers.remove(i);
        }
        JsonObject register = Json.obj("register_id", store.nextId("physicalRegister", "PR"), "yard_code", Json.str(yard, "yard_code"),
                "userID", Json.str(user, "userID"), "physical_date", date, "vehicle_movements", call.param("vehicle_movements").toUpperCase(),
                "physical_entry_count", moved ? parse(call.param("entry_count"), 0) : 0, "physical_exit_count", moved ? parse(call.param("exit_count"), 0) : 0,
                "recon_status", 0, "recon_datetime", "NA", "remarks", "NA", "edit_access", 2, "submitted", Store.now(),
                "device", call.param("manufacturer") + " " + call.param("model"));
        for (int i = 1; i <= 10; i++) {
            if (uploaded(call.param("image" + i))) register.addProperty("image" + i, call.param("image" + i));
        }
        registers.add(register);
        return Reply.json(Json.obj("response_status", "TRUE", "message", "Physical register of " + date + " is submitted"));
    }

    /** TorveTixFragment: one register of the user's yard (opened from its notification, which is then read). */
    private Reply torveTixData(Call call) {
        Store store = call.store();
        JsonObject user = store.user(call.param("userId"));
        JsonObject register = store.find("physicalRegisters", "register_id", call.param("register_id"));
        if (user == null || register == null || !Json.str(register, "yard_code").equalsIgnoreCase(Json.str(user, "yard_code"))) {
            return Reply.json(Json.obj("response_status", false, "message", "Physical register not found"));
        }
        for (JsonObject notification : store.rows("notifications")) {
            if (Json.str(notification, "register_id").equals(call.param("register_id"))
                    && Json.str(notification, "userID").equalsIgnoreCase(call.param("userId"))) notification.addProperty("read", true);
        }
        return Reply.json(Json.obj("response_status", true, "torveTixData", call.expand(register)));
    }

    /** PickupDropFragment: a pickup and drop service of a vehicle between two places, for a client the user works for. */
    private Reply insertPickDropData(Call call) {
        Store store = call.store();
        JsonObject user = store.user(call.param("uploaded_by"));
        if (user == null) return Reply.json(Json.obj("response_status", "FALSE", "message", "Invalid user id"));
        if (!store.clientIdsOf(user).contains(call.param("client_id"))) {
            return Reply.json(Json.obj("response_status", "FALSE", "message", "Client is not mapped to this login"));
        }
        if (store.find("yards", "yard_code", call.param("yard_code")) == null) {
            return Reply.json(Json.obj("response_status", "FALSE", "message", "Unknown yard"));
        }
        DateTimeFormatter format = DateTimeFormatter.ofPattern("yyyy-MM-dd H:m[:s]");
        LocalDateTime start = LocalDateTime.parse(call.param("start_date") + " " + call.param("start_time"), format);
        LocalDateTime end = LocalDateTime.parse(call.param("end_date") + " " + call.param("end_time"), format);
        if (end.isBefore(start)) return Reply.json(Json.obj("response_status", "FALSE", "message", "End date and time can not be before the start"));
        JsonObject request = call.body().deepCopy();
        request.addProperty("pickdrop_id", store.nextId("pickDrop", "PD"));
        request.addProperty("status", "pending");
        request.addProperty("created", Store.now());
        store.table("pickDrops").add(request);
        return Reply.json(Json.obj("response_status", "TRUE", "message", "Pickup/ Drop service for '" + call.param("registration_no")
                + "' is added successfully."));
    }

    /** The report page of a lead of the client named in the path (/app/report/<client>?ymsid=..&reqtype=..): its details and its conditions at that stage. */
    private Reply report(Call call) {
        Store store = call.store();
        JsonObject lead = Leads.find(store, call.path.substring(call.path.lastIndexOf('/') + 1), call.param("ymsid"));
        if (lead == null) return Reply.bytes(404, "text/html; charset=utf-8", "<p>No report</p>".getBytes(StandardCharsets.UTF_8));
        StringBuilder html = new StringBuilder("<html><body><h3>" + Json.str(lead, "yms_id") + " - " + Json.str(lead, "contract_no") + "</h3><table>");
        List<JsonObject> parts = new ArrayList<>(inspections(store, Json.str(lead, "yms_id"), call.param("reqtype")));
        parts.add(0, Leads.row(store, lead));
        for (JsonObject part : parts) {
            for (Map.Entry<String, JsonElement> e : part.entrySet()) {
                html.append("<tr><td>").append(e.getKey()).append("</td><td>")
                        .append(e.getValue().isJsonPrimitive() ? e.getValue().getAsString() : e.getValue().toString()).append("</td></tr>");
            }
        }
        return Reply.bytes(200, "text/html; charset=utf-8", html.append("</table></body></html>").toString().getBytes(StandardCharsets.UTF_8));
    }

    /** The unregistered plate reads of the user's yard in the direction of reqType (ve: in, vd: out), of that registration number when given. */
    private static List<JsonObject> gateReads(Store store, JsonObject user, String reqType, String regNo) {
        String direction = reqType.equalsIgnoreCase("vd") ? "out" : "in";
        List<JsonObject> reads = new ArrayList<>();
        for (JsonObject read : store.rows("lprCaptures")) {
            if (!Json.str(read, "yard_code").equalsIgnoreCase(Json.str(user, "yard_code")) || !Json.str(read, "direction").equals(direction)) continue;
            if (Json.flag(read, "registered")) continue;
            if (!regNo.isEmpty() && !plain(Json.str(read, "reg_no")).contains(plain(regNo))) continue;
            reads.add(read);
        }
        return reads;
    }

    /** The read of user_id's yard in req_type's direction taken at e_e_date and e_e_time, of that registration number when given. */
    private static JsonObject gateReadAt(Call call, String regNo) {
        JsonObject user = call.store().user(call.param("user_id"));
        JsonObject read = null;
        if (user != null) {
            for (JsonObject r : gateReads(call.store(), user, call.param("req_type"), regNo)) {
                if (Json.str(r, "e_e_date").equals(call.param("e_e_date")) && Json.str(r, "e_e_time").equals(call.param("e_e_time"))) read = r;
            }
        }
        return read;
    }

    private static JsonObject nonYmsRow(Call call, JsonObject read) {
        JsonObject row = Json.obj("vehi_image", call.expand(read.get("vehi_image")).getAsString(),
                "client_id", parse(Json.str(read, "client_id"), 0),
                "client_name", Json.str(call.store().client(Json.str(read, "client_id")), "clientName"));
        for (String key : new String[]{"reg_no", "e_e_date", "e_e_time", "contract_no", "vehicle_category", "year", "make", "model", "varient"}) {
            row.addProperty(key, Json.str(read, key));
        }
        return row;
    }

    /** The inspection rows of a lead at the stages of a comma list ("ra,ve,"), in stage order. */
    private static List<JsonObject> inspections(Store store, String ymsId, String stages) {
        List<JsonObject> rows = new ArrayList<>();
        for (String stage : stages.split(",")) {
            for (JsonObject row : store.rows("inspections")) {
                if (!stage.isEmpty() && Json.str(row, "yms_id").equalsIgnoreCase(ymsId) && Json.str(row, "type").equals(stage)) rows.add(row);
            }
        }
        return rows;
    }

    private static String plain(String number) {
        return number.replaceAll("[^A-Za-z0-9]", "").toUpperCase();
    }

    private static int parse(String number, int otherwise) {
        try {
            return Integer.parseInt(number.trim());
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }

    /** The open audit rows of the user's yard. */
    private static List<JsonObject> open(Store store, JsonObject user) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject row : store.rows("auditPending")) {
            if (Json.str(row, "yard_code").equalsIgnoreCase(Json.str(user, "yard_code")) && !Json.flag(row, "resolved")) rows.add(row);
        }
        return rows;
    }

    /** The open row of the caller's yard, request type and audit type with the request's yms_id. */
    private static JsonObject row(Store store, Call call, String auditType) {
        JsonObject user = store.user(call.param("userid"));
        if (user == null) return null;
        for (JsonObject row : open(store, user)) {
            if (Json.str(row, "yms_id").equalsIgnoreCase(call.param("yms_id")) && Json.str(row, "req_type").equalsIgnoreCase(call.param("reqtype"))
                    && Json.str(row, "audit_type").equals(auditType)) return row;
        }
        return null;
    }

    /** An object-storage URL or key of an uploaded file ("NA": the app sends that for an empty value). */
    private static boolean uploaded(String value) {
        return !value.isEmpty() && !value.equalsIgnoreCase("NA");
    }

    private static void resolve(JsonObject row, JsonObject answer) {
        row.addProperty("resolved", true);
        row.add("answer", answer);
    }
}
