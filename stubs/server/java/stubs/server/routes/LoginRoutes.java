/*
 * Answers the app's start-up and login requests from in-memory Store tables, with each path
 * registered on the Router and handled by one method taking a Call and returning a JSON Reply.
 * Requests must come in order: a nonce from getNonce must exist before safetyNetResult accepts it,
 * and an OTP from masterLogin, resendOtp or sendClientOtp must exist before the matching
 * validation call accepts it. sendOtp appends a row to "otps" for a user and purpose, and checkOtp
 * looks only at the newest row for that pair, so an earlier code is refused once a new one is
 * sent, and an accepted code is marked used and cannot be reused. User objects are changed in
 * place, so the login times and device fields written here are what later requests read.
 */
package stubs.server.routes;

import app.crypto.AesCipher;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.util.List;

import stubs.server.Call;
import stubs.server.Json;
import stubs.server.Reply;
import stubs.server.Router;
import stubs.server.Routes;
import stubs.server.Store;

/**
 * The start chain's routes: the device check of SplashScreen, the login of LoginScreen (user id
 * and password, the RMS one-time password, the per-client authentication URL, the client OTP),
 * YmsLoaderFragment's re-authentication, ConsultantScreen's mobile check and the device details.
 * One-time passwords are "sent" by printing them ([sms] line) and kept in the "otps" table, where
 * StubServer.lastOtp finds them for a test.
 */
public class LoginRoutes implements Routes {

    /** The ClientConfig keys the app reads from clientDetailsList / authenticationDetailsList. */
    private static final String[] CLIENT_KEYS = {"clientName", "clienturl", "clientImageUrl", "mobileVersion",
            "reportUrl", "clientID", "authType", "authUrl", "simplifiedYMS", "advancedYMS", "otpAuth", "ymsRegister",
            "contractNoRegExp", "vehicleCategories", "buyer_flag", "billingType", "training_status"};

    /**
     * Keys the app encrypts a simplified client's password with before its authentication GET:
     * LoginScreen passes "AES_PASSPHRASE_PLACEHOLDER", YmsLoaderFragment "AES_KEY_PLACEHOLDER".
     */
    private static final String[] CLIENT_PASSWORD_KEYS = {"AES_PASSPHRASE_PLACEHOLDER", Call.KEY};

    private static final SecureRandom RANDOM = new SecureRandom();

    @Override
    public void register(Router r) {
        r.post("/app/master/v2/getNonce", this::getNonce);
        r.post("/app/master/v2/safetyNetResult", this::safetyNetResult);
        r.post("/app/master/v5/masterlogin", this::masterLogin);
        r.post("/app/master/v1/optValidation", this::otpValidation);
        r.post("/app/master/v1/resendOtp", this::resendOtp);
        r.post("/app/master/v1/sendYmsOtp", this::sendClientOtp);
        r.post("/app/master/v1/ymsOtpValidation", this::clientOtpValidation);
        r.post("/app/master/v2/masterauthentication", this::masterAuthentication);
        r.prefix("*", "/app/clientauth", this::clientAuthentication);
        r.post("/app/post/v1/mobileverify", this::mobileVerify);
        r.post("/app/post/v1/deviceDetails", this::deviceDetails);
    }

    /** SplashScreen.fetchNonce: a fresh nonce for the device. */
    private Reply getNonce(Call call) {
        String nonce = Long.toHexString(RANDOM.nextLong()) + Long.toHexString(RANDOM.nextLong());
        call.store().table("nonces").add(Json.obj("deviceId", call.param("deviceId"), "nonce", nonce, "time", Store.now()));
        return Reply.json(Json.obj("response_status", "TRUE", "nonce", nonce));
    }

    /**
     * SplashScreen.verifySafetyNet. The attestation verdict itself belongs to a Google service that
     * is not rebuilt: this stand-in only checks that the nonce is one it issued and that a signed
     * result came with it.
     */
    private Reply safetyNetResult(Call call) {
        boolean issued = call.store().find("nonces", "nonce", call.param("nonce")) != null;
        if (issued && !call.param("jwsResult").isEmpty()) {
            return Reply.json(Json.obj("response_status", "TRUE", "message", "Device verified"));
        }
        return Reply.json(Json.obj("response_status", "FALSE", "message", "Device compatibility check failed."));
    }

    /** LoginScreen.login: checks the user id and password; RMS users get an OTP first. */
    private Reply masterLogin(Call call) {
        Store store = call.store();
        JsonObject user = store.user(call.param("userID"));
        if (user == null || !Json.str(user, "password").equals(call.param("password"))) {
            return Reply.json(Json.obj("response_status", "FALSE", "response_message", "Invalid user id or password",
                    "message", "Invalid user id or password"));
        }
        user.addProperty("deviceId", call.param("deviceId"));
        user.addProperty("deviceToken", call.param("deviceToken"));
        if (user.has("active") && !Json.flag(user, "active")) {
            return Reply.json(Json.obj("response_status", "TRUE", "userID", Json.str(user, "userID"),
                    "loginRole", Json.str(user, "loginRole"), "exception", "Your login is deactivated. Contact your administrator."));
        }
        String lastLogin = Json.str(user, "lastLogin");
        user.addProperty("previousLogin", lastLogin.isEmpty() ? Store.now() : lastLogin);
        user.addProperty("lastLogin", Store.now());
        JsonObject reply = userDetails(call, user, "clientDetailsList");
        if (Json.flag(user, "rms")) {
            reply.remove("clientDetailsList");
            reply.addProperty("rms_status", 1);
            reply.addProperty("response_message", sendOtp(store, user, "login"));
        }
        return Reply.json(reply);
    }

    /** LoginScreen.submitOtp: the RMS user's OTP; right, the client list follows. */
    private Reply otpValidation(Call call) {
        JsonObject user = call.store().user(call.param("userID"));
        if (user == null || !checkOtp(call.store(), user, "login", call.param("otp"))) {
            return Reply.json(Json.obj("response_status", "FALSE", "message", "Invalid OTP"));
        }
        return Reply.json(userDetails(call, user, "clientDetailsList"));
    }

    /** LoginScreen.resendOtp. */
    private Reply resendOtp(Call call) {
        JsonObject user = call.store().user(call.param("userID"));
        if (user == null) return Reply.json(Json.obj("response_status", "FALSE", "message", "Invalid user id"));
        return Reply.json(Json.obj("response_status", "TRUE", "response_message", sendOtp(call.store(), user, "login")));
    }

    /** LoginScreen.sendOtp / YmsLoaderFragment.requestYmsOtp: the OTP of a client with otpAuth. */
    private Reply sendClientOtp(Call call) {
        JsonObject user = call.store().user(call.param("userID"));
        if (user == null || !call.store().clientIdsOf(user).contains(call.param("clientId"))) {
            return Reply.json(Json.obj("response_status", "FALSE", "message", "User is not mapped to this client"));
        }
        return Reply.json(Json.obj("response_status", "TRUE", "message", sendOtp(call.store(), user, "client:" + call.param("clientId"))));
    }

    private Reply clientOtpValidation(Call call) {
        JsonObject user = call.store().user(call.param("userID"));
        if (user == null || !checkOtp(call.store(), user, "client:" + call.param("clientId"), call.param("otp"))) {
            return Reply.json(Json.obj("response_status", "FALSE", "message", "Invalid OTP"));
        }
        return Reply.json(Json.obj("response_status", "TRUE", "message", "OTP verified"));
    }

    /** YmsLoaderFragment.fetchAuthenticationDetails and SelectionDialog.loadAuthDetails: the login details again. */
    private Reply masterAuthentication(Call call) {
        JsonObject user = call.store().user(call.param("userID"));
        if (user == null || (user.has("active") && !Json.flag(user, "active"))) {
            return Reply.json(Json.obj("response_status", "FALSE", "message", "Invalid user id"));
        }
        return Reply.json(userDetails(call, user, "authenticationDetailsList"));
    }

    /**
     * A client's authentication URL (the authUrl of its config: {server}/app/clientauth/<clientID>).
     * POST (JsonRequestTask, sealed): the YMS user id and password, echoed back on success as
     * LoginScreen compares them. GET (simplified clients): userId, the password encrypted with
     * AesCipher, imeiNumber; the client's own users (clientUsers) or its YMS users are accepted.
     */
    private Reply clientAuthentication(Call call) {
        Store store = call.store();
        String clientId = call.path.substring(call.path.lastIndexOf('/') + 1);
        JsonObject client = store.client(clientId);
        JsonObject failure = Json.obj("result", "failure", "message", "Invalid user id or password");
        if (client == null) return Reply.json(Json.obj("result", "failure", "message", "Unknown client"));
        if (call.method.equals("GET")) {
            String userId = call.param("userId");
            for (String key : CLIENT_PASSWORD_KEYS) {
                String password;
                try {
                    password = AesCipher.decrypt(call.param("password"), key, 256);
                } catch (RuntimeException e) {
                    continue;
                }
                for (com.google.gson.JsonElement e : Json.list(client, "clientUsers")) {
                    JsonObject u = e.getAsJsonObject();
                    if (Json.str(u, "userId").equalsIgnoreCase(userId) && Json.str(u, "password").equals(password)) {
                        return Reply.json(Json.obj("result", "success", "userId", userId));
                    }
                }
                JsonObject user = store.user(userId);
                if (user != null && Json.str(user, "password").equals(password) && store.clientIdsOf(user).contains(clientId)) {
                    return Reply.json(Json.obj("result", "success", "userId", userId));
                }
            }
            return Reply.json(failure);
        }
        JsonObject user = store.user(call.param("userID"));
        if (user == null || !Json.str(user, "password").equals(call.param("password"))
                || !store.clientIdsOf(user).contains(clientId)) {
            return Reply.json(failure);
        }
        return Reply.json(Json.obj("result", "success", "userID", Json.str(user, "userID"), "password", Json.str(user, "password")));
    }

    /** ConsultantScreen.submitDetails: records the consultant (or agent) name and mobile for the user. */
    private Reply mobileVerify(Call call) {
        String mobile = call.param("mobileno").trim();
        String name = call.param("username").trim();
        if (!mobile.matches("[6-9][0-9]{9}")) {
            return Reply.json(Json.obj("response_status", "FALSE", "message", "Invalid mobile number"));
        }
        if (name.isEmpty()) return Reply.json(Json.obj("response_status", "FALSE", "message", "Please enter the name"));
        call.store().table("consultants").add(Json.obj("userID", call.param("userid"), "clientId", call.param("clientId"),
                "username", name, "mobile_no", mobile, "time", Store.now()));
        JsonArray details = new JsonArray();
        details.add(Json.obj("username", name, "mobile_no", mobile));
        return Reply.json(Json.obj("response_status", "TRUE", "message", "Mobile number verified", "userDetails", details));
    }

    /** YmsLoaderFragment.postDeviceDetails: keeps the device id and push token of the user. */
    private Reply deviceDetails(Call call) {
        JsonObject user = call.store().user(call.param("userID"));
        if (user == null) return Reply.json(Json.obj("response_status", "FALSE", "message", "Invalid user id"));
        user.addProperty("deviceId", call.param("deviceId"));
        user.addProperty("deviceToken", call.param("deviceToken"));
        return Reply.json(Json.obj("response_status", "TRUE", "message", "Device details saved"));
    }

    /** The login reply LoginScreen and YmsLoaderFragment read, with the user's clients under listName. */
    private static JsonObject userDetails(Call call, JsonObject user, String listName) {
        Store store = call.store();
        JsonObject yard = store.yardOf(user);
        JsonObject settings = store.section("settings");
        String userId = Json.str(user, "userID");
        JsonArray clients = new JsonArray();
        for (String id : store.clientIdsOf(user)) {
            JsonObject client = store.client(id);
            if (client == null) continue;
            JsonObject config = clientConfig(call, client);
            if (Json.flag(user, "training_status")) config.addProperty("training_status", 1);
            clients.add(config);
        }
        return Json.obj("response_status", "TRUE",
                "userID", userId,
                "loginRole", Json.str(user, "loginRole"),
                "lpr_status", Json.num(user, "lpr_status"),
                "service_charge", Json.str(settings, "service_charge").isEmpty() ? "1.18" : Json.str(settings, "service_charge"),
                "userAgreement", Json.num(user, "userAgreement"),
                "regNoRegExp", Json.str(settings, "regNoRegExp"),
                "notifCount", unread(store, "notifications", userId),
                "vasPendingCount", vasPending(store, user),
                "drareRexUnread", unread(store, "creditConfirmations", userId),
                "rms_status", 0,
                "pdsFlag", Json.flag(user, "pds") ? 1 : 0,
                "yard_authorized", yard == null ? 0 : Json.num(yard, "yard_authorized"),
                "audit_pending_status", HomeRoutes.auditPending(store, user),
                "yard_lat", Json.str(yard, "yard_lat"),
                "yard_long", Json.str(yard, "yard_long"),
                "yard_gps_allowed_distance", yard == null ? 0 : Json.num(yard, "yard_gps_allowed_distance"),
                listName, clients);
    }

    /** A client's config as ClientConfig reads it, its URLs pointing at this server. */
    public static JsonObject clientConfig(Call call, JsonObject client) {
        JsonObject full = call.expand(client).getAsJsonObject();
        JsonObject config = new JsonObject();
        for (String key : CLIENT_KEYS) {
            if (full.has(key)) config.add(key, full.get(key));
        }
        return config;
    }

    /** Rows of a table addressed to the user (userID) and not read yet. */
    static int unread(Store store, String table, String userId) {
        int n = 0;
        for (JsonObject row : store.rows(table)) {
            if (Json.str(row, "userID").equalsIgnoreCase(userId) && !Json.flag(row, "read")) n++;
        }
        return n;
    }

    /** Value-added-service jobs of the user's yard still pending ("vas" rows with yard_code and status). */
    static int vasPending(Store store, JsonObject user) {
        int n = 0;
        for (JsonObject row : store.rows("vas")) {
            if (Json.str(row, "yard_code").equalsIgnoreCase(Json.str(user, "yard_code"))
                    && Json.str(row, "status").equalsIgnoreCase("pending")) n++;
        }
        return n;
    }

    /** "Sends" a new OTP to the user's mobile for that purpose; returns the message the app shows. */
    static String sendOtp(Store store, JsonObject user, String purpose) {
        String otp = String.format("%06d", RANDOM.nextInt(1000000));
        store.table("otps").add(Json.obj("userID", Json.str(user, "userID"), "purpose", purpose, "otp", otp, "time", Store.now()));
        String mobile = Json.str(user, "mobile");
        String masked = mobile.length() > 4 ? "******" + mobile.substring(mobile.length() - 4) : mobile;
        System.out.println("[sms] OTP for " + Json.str(user, "userID") + " (" + purpose + "): " + otp);
        return "OTP sent to your registered mobile number " + masked;
    }

    /** Whether otp is the last one sent to the user for that purpose; a used OTP is spent. */
    static boolean checkOtp(Store store, JsonObject user, String purpose, String otp) {
        List<JsonObject> otps = store.rows("otps");
        for (int i = otps.size() - 1; i >= 0; i--) {
            JsonObject row = otps.get(i);
            if (Json.str(row, "userID").equalsIgnoreCase(Json.str(user, "userID")) && Json.str(row, "purpose").equals(purpose)) {
                if (Json.flag(row, "used") || !Json.str(row, "otp").equals(otp.trim())) return false;
                row.addProperty("used", true);
                return true;
            }
        }
        return false;
    }

    /** The last OTP sent to the user (StubServer.lastOtp). */
    public static String lastOtp(Store store, String userId) {
        List<JsonObject> otps = store.rows("otps");
        for (int i = otps.size() - 1; i >= 0; i--) {
            if (Json.str(otps.get(i), "userID").equalsIgnoreCase(userId)) return Json.str(otps.get(i), "otp");
        }
        return "";
    }
}
