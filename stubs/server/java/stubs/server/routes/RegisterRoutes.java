package stubs.server.routes;

import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import stubs.server.Call;
import stubs.server.Json;
import stubs.server.Leads;
import stubs.server.Reply;
import stubs.server.Router;
import stubs.server.Routes;
import stubs.server.Store;

/**
 * The yard's gate register of a YMS-register client (ExitFormFragment: the register tab of the
 * dashboard, or an in-queue row) and the direct exit that follows it (StepExitScreen). A register
 * entry puts the vehicle in the yard's stock; a register exit of a released vehicle answers its
 * parking charges for the exit form; the direct exit takes the vehicle out of the yard. Each
 * registration is a row of the "register" table (client_id, yard_code, direction in/out).
 *
 * Parking charges: a vehicle is charged per day from its entry date (or from the release date the
 * request names) up to its exit date, both ends counted, capped at the client's maximum for its
 * vehicle category and multiplied by the service charge; the advance is taken off, or with a
 * waiver the waiver amount less the advance is what is collected. The day count is answered as
 * "no_of_days" less one (the app counts the exit day itself). A buyer's reward points ("rewards")
 * may pay part of it: redeemed points count as advance.
 */
public class RegisterRoutes implements Routes {

    @Override
    public void register(Router r) {
        r.post("/admin/getDashboardVehiDetails", this::vehicleDetails);
        r.post("/admin/dashboardVehiEntryExit", this::entryExit);
        r.post("/admin/verifyRegisterExit", this::verifyExit);
        r.post("/admin/sendRewardOTP", this::sendRewardOtp);
        r.post("/admin/rewardOtpValidation", this::rewardOtpValidation);
        r.post("/app/post/v1/vehicledirectexitdetails", this::directExit);
        r.post("/app/post/v1/ediigemddetails", this::buyerDetails);
    }

    /** The client's lead of that contract number, or null. */
    private static JsonObject byContract(Store store, String clientId, String contractNo) {
        JsonObject lead = Leads.find(store, clientId, contractNo);
        return lead != null && Json.str(lead, "contract_no").equalsIgnoreCase(contractNo.trim()) ? lead : null;
    }

    /** Whether the user works for the client. */
    private static boolean mapped(Store store, JsonObject user, String clientId) {
        return user != null && store.clientIdsOf(user).contains(clientId);
    }

    /** ExitFormFragment.fetchVehicleDetails: the vehicle of a confirmed contract number. */
    private Reply vehicleDetails(Call call) {
        Store store = call.store();
        if (!mapped(store, store.user(call.param("user_id")), call.param("client_id"))) {
            return Reply.json(Json.obj("response_status", "FALSE", "message", "User is not mapped to this client"));
        }
        JsonObject lead = byContract(store, call.param("client_id"), call.param("contract_no"));
        if (lead == null) return Reply.json(Json.obj("response_status", "FALSE", "message", "No vehicle found for this contract number"));
        return Reply.json(Json.obj("response_status", "TRUE", "vehicle_category", Json.str(lead, "vehicle_category"),
                "year", Json.str(lead, "year"), "make", Json.str(lead, "make"), "model", Json.str(lead, "model"),
                "variant", Json.str(lead, "variant")));
    }

    /**
     * ExitFormFragment.loadVehicleEntryExit: the register form (contract_no, reg_no, e_e_date,
     * e_e_time and the form's other keys, user_id, req_type "ve" | "vd", client_id). An entry of a
     * lead still on its way in puts it in the yard (its entry form and images pending) and answers
     * entry_flag "0" with the lead; a contract without a lead answers entry_flag "1" (a direct
     * entry of the typed vehicle). An exit of a released vehicle answers exit_flag "0" with its
     * charges (a lead with otp_status "1" gets the customer's release OTP sent now); one still in
     * stock without a release answers exit_flag "1" (the release request).
     */
    private Reply entryExit(Call call) {
        Store store = call.store();
        JsonObject user = store.user(call.param("user_id"));
        String clientId = call.param("client_id");
        if (!mapped(store, user, clientId)) {
            return Reply.json(Json.obj("response_status", "FALSE", "message", "User is not mapped to this client"));
        }
        JsonObject lead = byContract(store, clientId, call.param("contract_no"));
        boolean exit = call.param("req_type").equalsIgnoreCase("vd");
        if (lead == null && exit) return Reply.json(Json.obj("response_status", "FALSE", "message", "Contract number not found"));
        if (lead == null) {
            register(store, call, user, "in", "");
            return Reply.json(Json.obj("response_status", "TRUE", "entry_flag", "1", "contract_no", call.param("contract_no").trim().toUpperCase(),
                    "reg_no", call.param("reg_no"), "vehicle_category", call.param("vehicle_category"), "year", call.param("year"),
                    "make", call.param("make"), "model", call.param("model"), "variant", call.param("variant"),
                    "leadDateTime", Store.now(), "entry_date", call.param("e_e_date"), "entry_time", call.param("e_e_time")));
        }
        JsonObject reply = Leads.row(store, lead);
        reply.addProperty("response_status", "TRUE");
        reply.addProperty("billing_type", Json.str(store.client(clientId), "billingType"));
        String stage = Leads.stage(lead);
        if (!exit) {
            if (Leads.inStock(lead) || !Leads.inQueue("ve", lead)) {
                return Reply.json(Json.obj("response_status", "FALSE", "message", "Vehicle is already in yard"));
            }
            lead.add("register_entry", call.body().deepCopy());
            lead.addProperty("entry_date", call.param("e_e_date") + " " + call.param("e_e_time"));
            lead.addProperty("entry_time", call.param("e_e_time"));
            Leads.move(lead, Leads.ENTRY_IMAGE_PENDING);
            reply.addProperty("entry_flag", "0");
            reply.addProperty("entry_date", call.param("e_e_date"));
            reply.addProperty("entry_time", call.param("e_e_time"));
            register(store, call, user, "in", Json.str(lead, "yms_id"));
        } else if (stage.equals(Leads.EXIT_PENDING) || stage.equals(Leads.RELEASE_COMPLETED)) {
            lead.add("register_exit", call.body().deepCopy());
            InqueueRoutes.sendReleaseOtp(store, lead);
            reply.addProperty("exit_flag", "0");
            reply.addProperty("exit_date", call.param("e_e_date"));
            reply.addProperty("exit_time", call.param("e_e_time"));
            reply.addProperty("no_of_days", String.valueOf(days(Json.str(lead, "entry_date"), call.param("e_e_date")) - 1));
            reply.addProperty("advance_paid", String.valueOf(amount(Json.str(lead, "advance_paid")) + amount(Json.str(lead, "reward_redeemed"))));
            register(store, call, user, "out", Json.str(lead, "yms_id"));
        } else if (stage.equals(Leads.ENTRY_COMPLETED)) {
            reply.addProperty("exit_flag", "1");
        } else {
            return Reply.json(Json.obj("response_status", "FALSE", "message",
                    Leads.inStock(lead) ? "Release is not completed for this contract" : "Vehicle is not in yard stock"));
        }
        return Reply.json(reply);
    }

    /** A row of the gate register. */
    private static void register(Store store, Call call, JsonObject user, String direction, String ymsId) {
        store.table("register").add(Json.obj("client_id", call.param("client_id"), "yard_code", Json.str(user, "yard_code"),
                "direction", direction, "yms_id", ymsId, "contract_no", call.param("contract_no").trim().toUpperCase(),
                "reg_no", call.param("reg_no"), "date", call.param("e_e_date"), "time", call.param("e_e_time"), "user_id", Json.str(user, "userID")));
    }

    /**
     * ExitFormFragment.verifyExitRegistration (billing types 2 to 4): the parking charges of a
     * released vehicle up to the exit date (e_e_date), and its online payment so far.
     */
    private Reply verifyExit(Call call) {
        Store store = call.store();
        String clientId = call.param("client_id");
        if (!mapped(store, store.user(call.param("user_id")), clientId)) {
            return Reply.json(Json.obj("response_status", "FALSE", "message", "User is not mapped to this client"));
        }
        JsonObject lead = byContract(store, clientId, call.param("contract_no"));
        if (lead == null) return Reply.json(Json.obj("response_status", "FALSE", "message", "Contract number not found"));
        if (!Leads.stage(lead).equals(Leads.EXIT_PENDING) && !Leads.stage(lead).equals(Leads.RELEASE_COMPLETED)) {
            return Reply.json(Json.obj("response_status", "FALSE", "message", "Release is not completed for this contract"));
        }
        String from = call.param("release_date");
        if (from.isEmpty() || from.equalsIgnoreCase("NA")) from = Json.str(lead, "entry_date");
        long days = days(from, call.param("e_e_date"));
        if (days <= 0) return Reply.json(Json.obj("response_status", "FALSE", "message", "Exit date is before the entry date"));
        JsonObject row = Leads.row(store, lead);
        int perDay = amount(Json.str(row, "charges_per_day"));
        int max = amount(Json.str(row, "max_charge"));
        int advance = amount(Json.str(lead, "advance_paid")) + amount(Json.str(lead, "reward_redeemed"));
        JsonObject reward = reward(store, clientId, call.param("mobileno"));
        boolean rewardOpen = reward != null && amount(Json.str(reward, "points")) > 0 && !lead.has("reward_redeemed");
        String waiver = Json.str(lead, "waiver_amount");
        boolean waived = !waiver.isEmpty() && !waiver.equals("0");
        double rate = Double.parseDouble(serviceCharge(store));
        int total = (int) Math.round(Math.min(perDay * days, max) * rate);
        int toCollect = Math.max(0, waived ? total : total - advance);
        int collected = Math.max(0, waived ? amount(waiver) - advance : amount(waiver.isEmpty() ? "0" : waiver));
        JsonObject order = latestOrder(store, Json.str(lead, "yms_id"));
        return Reply.json(Json.obj("response_status", "TRUE", "reward_status", rewardOpen ? "1" : "0",
                "reward_amount", rewardOpen ? Json.str(reward, "points") : "0", "yms_id", Json.str(lead, "yms_id"),
                "no_of_days", String.valueOf(days - 1), "charges_per_day", String.valueOf(perDay), "max_charges", String.valueOf(max),
                "advance_paid", String.valueOf(advance), "waiver_amount", waiver,
                "total_parking_fee", String.valueOf(total), "parking_fee_tobe_collected", String.valueOf(toCollect),
                "actual_parking_fee_collected", String.valueOf(collected),
                "onlinePaymentTxnType", order == null ? "NA" : "SCAN DYNAMIC QR",
                "qrImage", order == null ? "NA" : BillingRoutes.qrImage(Json.str(order, "order_id")),
                "onlinePaymentTxnStatus", order == null ? "NA" : Json.str(order, "status"),
                "onlinePaymentTxnId", order == null ? "" : Json.str(order, "order_id"),
                "onlinePaymentTxnMessage", order == null ? "" : Json.str(order, "status")));
    }

    /**
     * ExitFormFragment.sendRewardOtp: the buyer (mobileno) redeems claim_reward_amount of the
     * reward points for this vehicle's parking fee; an OTP goes to that mobile.
     */
    private Reply sendRewardOtp(Call call) {
        Store store = call.store();
        JsonObject lead = byContract(store, call.param("client_id"), call.param("contract_no"));
        JsonObject reward = reward(store, call.param("client_id"), call.param("mobileno"));
        int claim = amount(call.param("claim_reward_amount"));
        if (lead == null || reward == null) return Reply.json(Json.obj("response_status", "FALSE", "message", "No reward points for this mobile number"));
        if (claim <= 0 || claim > amount(Json.str(reward, "points"))) {
            return Reply.json(Json.obj("response_status", "FALSE", "message", "Please enter amount within the maximum reward point limit"));
        }
        lead.addProperty("reward_claim", String.valueOf(claim));
        return Reply.json(Json.obj("response_status", "TRUE", "message",
                LoginRoutes.sendOtp(store, Json.obj("userID", "reward:" + Json.str(reward, "mobile"), "mobile", Json.str(reward, "mobile")), "reward")));
    }

    /** ExitFormFragment.validateOtp: the buyer's OTP; the claim is taken off the points and counts as paid. */
    private Reply rewardOtpValidation(Call call) {
        Store store = call.store();
        JsonObject lead = byContract(store, call.param("client_id"), call.param("contract_no"));
        JsonObject reward = reward(store, call.param("client_id"), call.param("mobileno"));
        if (lead == null || reward == null || !lead.has("reward_claim")
                || !LoginRoutes.checkOtp(store, Json.obj("userID", "reward:" + Json.str(reward, "mobile")), "reward", call.param("otp"))) {
            return Reply.json(Json.obj("response_status", "FALSE", "message", "Invalid OTP"));
        }
        int claim = amount(Json.str(lead, "reward_claim"));
        reward.addProperty("points", String.valueOf(amount(Json.str(reward, "points")) - claim));
        lead.addProperty("reward_redeemed", String.valueOf(claim));
        lead.remove("reward_claim");
        return Reply.json(Json.obj("response_status", "TRUE", "message", "Reward points redeemed"));
    }

    /** The buyer's reward points with the client ("rewards": client_id, mobile, points), or null. */
    private static JsonObject reward(Store store, String clientId, String mobile) {
        for (JsonObject row : store.rows("rewards")) {
            if (Json.str(row, "client_id").equals(clientId) && Json.str(row, "mobile").equals(mobile.trim())) return row;
        }
        return null;
    }

    /**
     * StepExitScreen.submitExitDetails: the direct exit form (ymsid, userid, clientId, pagecount,
     * the form's keys). An online payment mode ("2") needs a paid order. The vehicle leaves the
     * yard: its exit is complete, or its exit images are pending when more pages follow.
     */
    private Reply directExit(Call call) {
        Store store = call.store();
        String clientId = call.param("clientId");
        if (!mapped(store, store.user(call.param("userid")), clientId)) {
            return Reply.json(Json.obj("response_status", "FALSE", "yms_status", "User is not mapped to this client"));
        }
        JsonObject lead = Leads.find(store, clientId, call.param("ymsid"));
        if (lead == null || !Json.str(lead, "yms_id").equalsIgnoreCase(call.param("ymsid").trim())) {
            return Reply.json(Json.obj("response_status", "FALSE", "yms_status", "YMS ID not found"));
        }
        if (!Leads.stage(lead).equals(Leads.EXIT_PENDING) && !Leads.stage(lead).equals(Leads.RELEASE_COMPLETED)) {
            return Reply.json(Json.obj("response_status", "FALSE", "yms_status", "Vehicle is not released for exit"));
        }
        if (call.param("payment_mode").equals("2")) {
            JsonObject order = latestOrder(store, Json.str(lead, "yms_id"));
            if (order == null || !Json.str(order, "status").equals("success")) {
                return Reply.json(Json.obj("response_status", "FALSE", "yms_status", "Online payment is not received"));
            }
        }
        lead.add("exit", call.body().deepCopy());
        lead.addProperty("exit_date", call.param("exit_date") + " " + call.param("exit_time"));
        lead.addProperty("exit_time", call.param("exit_time"));
        Leads.move(lead, call.param("pagecount").equals("1") ? Leads.EXIT_COMPLETED : Leads.EXIT_IMAGE_PENDING);
        return Reply.json(Json.obj("response_status", "TRUE", "message", "Vehicle exit details saved", "ymsId", Json.str(lead, "yms_id")));
    }

    /** StepExitScreen.fetchBuyerDetails: the auction buyer of that id (BuyerId, clientId). */
    private Reply buyerDetails(Call call) {
        for (JsonObject buyer : call.store().rows("buyers")) {
            if (Json.str(buyer, "buyer_id").equalsIgnoreCase(call.param("BuyerId").trim())
                    && Json.str(buyer, "client_id").equals(call.param("clientId"))) {
                return Reply.json(Json.obj("response_status", "TRUE", "buyer_name", Json.str(buyer, "buyer_name"),
                        "buyer_mobile_no", Json.str(buyer, "buyer_mobile_no")));
            }
        }
        return Reply.json(Json.obj("response_status", "FALSE", "message", "Invalid Ediig buyer id"));
    }

    /** The latest payment order of the vehicle (the billing stand-in's "payments"), or null. */
    private static JsonObject latestOrder(Store store, String ymsId) {
        List<JsonObject> orders = store.rows("payments");
        for (int i = orders.size() - 1; i >= 0; i--) {
            if (Json.str(orders.get(i), "yms_id").equalsIgnoreCase(ymsId)) return orders.get(i);
        }
        return null;
    }

    /** Days from one "yyyy-MM-dd[ ...]" date to another, both counted; 0 when either is missing. */
    static long days(String from, String to) {
        try {
            SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
            long start = f.parse(from.split(" ")[0]).getTime();
            long end = f.parse(to.split(" ")[0]).getTime();
            return TimeUnit.MILLISECONDS.toDays(end - start) + 1;
        } catch (ParseException | RuntimeException e) {
            return 0;
        }
    }

    private static int amount(String value) {
        try {
            return (int) Math.round(Double.parseDouble(value.trim()));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String serviceCharge(Store store) {
        String s = Json.str(store.section("settings"), "service_charge");
        return s.isEmpty() ? "1.18" : s;
    }
}
