/*
 * Signs a user in through a two-stage flow and hands off to ConsultantScreen. login() posts the
 * entered credentials to the master login endpoint, saves the returned session values to shared
 * preferences and replaces the cached client list in YmsDatabaseHelper. It then picks a client
 * automatically or through a picker dialog. For the chosen client, loginWithClient checks the app
 * version and calls authenticate, which may require an OTP through sendOtp and validateOtp;
 * openConsultantScreen finally saves the client settings and starts ConsultantScreen. A separate
 * path starts when the master login returns rms_status 1: the on-screen OTP form is checked by
 * submitOtp, and onClientSelected launches ConsultantScreen directly and sets is_RMS so the next
 * onCreate logs in again from stored credentials. The steps share state through fields: username,
 * password and loginRole are set by login, the client fields are set by client selection, and one
 * dialog field is reused by every popup.
 */
package com.telvotia.app.yms.screen;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.audit.model.ClientConfig;
import app.crypto.AesCipher;
import app.dialogs.CommonDialog;
import app.network.JsonRequestTask;
import app.network.NetworkUtils;

import com.google.gson.Gson;

import com.telvotia.app.yms.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import util.AppUtils;
import util.PrefHelper;
import util.ViewUtils;
import util.YmsDatabaseHelper;

/**
 * Holds state across several network callbacks, so the later methods depend on fields that earlier
 * steps have filled in.
 */
public class LoginScreen extends Activity {

    /**
     * Set from the userID in the master login response and saved as "login_id", which onCreate
     * reads back on the RMS auto-login path.
     */
    protected String loginId;
    /**
     * Trimmed text from the password field. The POST branch of authenticate sends it, and it is
     * also saved as the "password" preference on several paths.
     */
    protected String password;
    /**
     * Login role string from the master login response. loginWithClient, authenticate and
     * openConsultantScreen compare it with "1" or "0", so those methods must only run after a
     * successful master login has set it.
     */
    protected String loginRole;
    /**
     * Mobile version of the chosen client. It is compared with the installed version for that
     * client id; a compareVersions result of exactly 1 stops the login and shows the update
     * dialog.
     */
    protected String mobileVersion;

    protected TextView loginButton;

    /**
     * One submit control serves both panels. It runs login() while the credential panel is visible
     * and submitOtp() otherwise.
     */
    protected ImageView loginSubmitImage;

    private EditText usernameEditText;
    /**
     * Trimmed username captured by login(). It is reused as userID in the OTP, resend, sendOtp and
     * validateOtp requests, so those requests need login() to have run first.
     */
    protected String username;
    private EditText passwordEditText;

    /**
     * The credential panel and the OTP panel take turns being visible. The visibility of loginForm
     * decides what the submit image does.
     */
    private LinearLayout loginForm;
    private LinearLayout otpForm;

    private TextView backButton;
    private TextView resendOtpButton;
    private EditText otpEditText;

    /**
     * Shows responseMessage, the server text from the RMS login or the last successful resend.
     */
    private TextView otpMessageText;
    /**
     * Last server message for the OTP panel. resendOtp writes it only when the status is TRUE but
     * always redisplays it, so a failed resend leaves the earlier message on screen.
     */
    private String responseMessage;

    private YmsDatabaseHelper dbHelper;

    /**
     * One shared reference for every popup: error, client picker, client login and OTP. Each new
     * dialog replaces the previous one, and callbacks that hide progress or dismiss act on
     * whichever dialog is current at that moment.
     */
    private CommonDialog dialog;

    /**
     * Holds the selected client's id from getClientId(), not a role from the server. authenticate
     * compares it with 3 and openConsultantScreen compares it with 5; it is also sent as clientId
     * in the OTP requests.
     */
    private int clientRole;
    private String clientName;
    private String reportUrl;
    private String baseUrl;
    private String clientImage;
    private int authType;
    /**
     * These client fields are copied from the chosen ClientConfig by loginWithClient or
     * onClientSelected. otpAuth decides whether authenticate goes on to sendOtp.
     */
    private boolean otpAuth;
    private String authUrl;
    private boolean simplifiedYms;
    private boolean advancedYms;

    /**
     * Read from preferences in onCreate; true means the previous RMS login finished through
     * onClientSelected.
     */
    private boolean isRms;

    /**
     * The activity itself, kept so the anonymous listeners and callbacks can pass it to dialogs
     * and helpers.
     */
    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        context = this;
        // The client table is cleared and refilled on every successful login or OTP response.
        dbHelper = new YmsDatabaseHelper(context);

        // Any exception during setup is only printed, which can leave the screen partly wired with
        // some listeners missing.
        try {
            loginButton = findViewById(R.id.login_login_tv);
            usernameEditText = findViewById(R.id.login_username_et);
            passwordEditText = findViewById(R.id.login_password_et);

            loginForm = findViewById(R.id.login_form);

            otpForm = findViewById(R.id.otp_form);
            otpEditText = findViewById(R.id.otp_et);
            otpMessageText = findViewById(R.id.otp_message_txt);
            backButton = findViewById(R.id.back_bn);
            resendOtpButton = findViewById(R.id.resendOTP_bn);

            // onClientSelected sets is_RMS to true before leaving this screen. When it is true,
            // the stored login_id and password are put into the fields and login() runs at once,
            // before any listener is attached.
            isRms = PrefHelper.getBooleanPref(AppConfig.getInstance(), "is_RMS");
            if (isRms) {
                String loginId = PrefHelper.getStringPref(AppConfig.getInstance(), "login_id");
                String password = PrefHelper.getStringPref(AppConfig.getInstance(), "password");

                usernameEditText.setText(loginId);
                passwordEditText.setText(password);

                login();
            }

            // These resets run on every entry, after any auto-login call has been made. The RMS
            // auto-login therefore happens once per onClientSelected, unless is_RMS is set again.
            PrefHelper.putBooleanPref(AppConfig.getInstance(), "is_RMS", false);

            PrefHelper.putBooleanPref(AppConfig.getInstance(), "is_consultant", false);
            PrefHelper.putBooleanPref(AppConfig.getInstance(), "is_login", false);

            PrefHelper.putStringPref(AppConfig.getInstance(), "lpr_dir", "");

            // Six permissions are requested together under request code 1. The condition below
            // checks only the first four, so the request is skipped when those four are already
            // granted.
            String[] PERMISSIONS = {
                    Manifest.permission.CAMERA,
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.RECORD_AUDIO,
                    Manifest.permission.READ_CONTACTS
            };

            if (ContextCompat.checkSelfPermission(LoginScreen.this, Manifest.permission.CAMERA)
                    != PackageManager.PERMISSION_GRANTED
                    || ContextCompat.checkSelfPermission(LoginScreen.this, Manifest.permission.ACCESS_FINE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED
                    || ContextCompat.checkSelfPermission(LoginScreen.this, Manifest.permission.ACCESS_COARSE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED
                    || ContextCompat.checkSelfPermission(LoginScreen.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {

                ActivityCompat.requestPermissions(
                        LoginScreen.this,
                        PERMISSIONS,
                        1
                );
            }


            loginSubmitImage = findViewById(R.id.loginSubmitIv);

            // Submit dispatches on panel state: while the credential panel shows it logs in,
            // otherwise it submits the OTP.
            loginSubmitImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (loginForm.getVisibility() == View.VISIBLE) {
                        login();
                    } else {
                        submitOtp();
                    }
                }
            });

            // Either a hardware Enter key event or the keyboard's Done action triggers login.
            // Returning false leaves the event unconsumed, so the default editor handling still
            // runs.
            passwordEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER))
                            || (actionId == EditorInfo.IME_ACTION_DONE)) {
                        login();
                    }
                    return false;
                }
            });

            // The same Enter or Done handling on the OTP field submits the OTP instead of logging
            // in.
            otpEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER))
                            || (actionId == EditorInfo.IME_ACTION_DONE)) {
                        submitOtp();
                    }
                    return false;
                }
            });

            // Resending uses the username captured by the last login() call.
            resendOtpButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    resendOtp();
                }
            });

            // Back only switches the panels again; fields, preferences and the cached client list
            // keep their current values.
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ViewUtils.showLoginForm(otpForm, loginForm);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a fresh error dialog and stores it in the shared field. Its OK button dismisses
     * whatever dialog the field points to when clicked, which is this one unless another has
     * replaced it since.
     */
    public void showErrorDialog(Context context, String message) {
        dialog = new CommonDialog(
                context,
                CommonDialog.DialogType.ERROR_TYPE,
                context.getString(R.string.app_name),
                message,
                "OK",
                new CommonDialog.OnConfirmListener() {
                    @Override
                    public void onConfirm() {
                        dialog.dismiss();
                    }
                }
        );
        dialog.show();
    }

    @Override
    public void onBackPressed() {
        // A missing EXIT extra counts as false, so the default back behaviour applies. Only an
        // explicit true ends the process through System.exit(0).
        boolean exit = false;
        if (getIntent().hasExtra("EXIT")) {
            exit = getIntent().getBooleanExtra("EXIT", false);
        }
        if (exit) {
            System.exit(0);
        } else {
            super.onBackPressed();
        }
    }

    private void login() {
        try {
            // Without a network connection, no request is built and only the snackbar is shown.
            if (NetworkUtils.isNetworkAvailable(context)) {

                // The trimmed values are saved to fields, not locals, because client
                // authentication and the OTP calls read them later.
                username = usernameEditText.getText().toString().trim();
                password = passwordEditText.getText().toString().trim();

                // The checks run in order: an empty username is reported before an empty password,
                // and only one error shows at a time.
                if (username.equals("")) {
                    showErrorDialog(context, "Please Enter Username");
                } else if (password.equals("")) {
                    showErrorDialog(context, "Please Enter Password");
                } else {
                    // Device id and token are read from preferences written elsewhere. A key that
                    // was never written is sent as whatever PrefHelper returns for it.
                    HashMap<String, String> params = new HashMap<>();
                    params.put("userID", username);
                    params.put("password", password);
                    params.put("mobiletime", AppUtils.getCurrentDateTime());
                    params.put("device_type", "Android");
                    params.put("deviceId", PrefHelper.getStringPref(AppConfig.getInstance(), "device_id"));
                    params.put("deviceToken", PrefHelper.getStringPref(AppConfig.getInstance(), "device_token"));
                    params.put("ipaddress", AppUtils.getIpAddress(true));
                    params.put("imei", AppUtils.getDeviceImei(context));

                    boolean isRetry = true;
                    boolean isHeader = true;

                    new JsonRequestTask(
                            context,
                            new JsonRequestTask.JsonResponseListener() {
                                @Override
                                public void onSuccess(JSONObject jsonObject) {
                                    try {
                                        // A missing response_status stays "", which fails the
                                        // case-insensitive TRUE test and leads to the Invalid
                                        // Credential branch.
                                        String responseStatus = "";
                                        if (jsonObject.has("response_status")) {
                                            responseStatus = jsonObject.getString("response_status");
                                        }

                                        if (responseStatus.equalsIgnoreCase("TRUE")) {
                                            // The cached client list is cleared before the
                                            // response is examined. If the response carries an
                                            // exception message, the table stays empty and nothing
                                            // else is saved.
                                            dbHelper.deleteAllClients();
                                            String exception = "";
                                            if (jsonObject.has("exception")) {
                                                exception = jsonObject.getString("exception");
                                            }
                                            if (exception.length() > 0) {
                                                AppUtils.showToastText(context, exception);
                                            } else {
                                                // getString throws JSONException when userID or
                                                // loginRole is missing. The catch below then sets
                                                // is_login to false and shows nothing.
                                                loginId = jsonObject.getString("userID");
                                                loginRole = jsonObject.getString("loginRole");

                                                // lpr_status defaults to 0 and service_charge to the
                                                // string "1.18" when absent. The optInt and
                                                // optString reads that follow default to 0 and ""
                                                // respectively.
                                                int isLprAllowed = 0;
                                                if (jsonObject.has("lpr_status"))
                                                    isLprAllowed = jsonObject.getInt("lpr_status");
                                                PrefHelper.putStringPref(AppConfig.getInstance(), "login_id", loginId);
                                                PrefHelper.putStringPref(AppConfig.getInstance(), "login_role", loginRole);
                                                PrefHelper.putIntPref(AppConfig.getInstance(), "lpr_status", isLprAllowed);

                                                String servicePercentage = "1.18";
                                                if (jsonObject.has("service_charge"))
                                                    servicePercentage = jsonObject.getString("service_charge");
                                                PrefHelper.putStringPref(AppConfig.getInstance(), "service_charge", servicePercentage);

                                                // optInt gives 0 for a missing or non-numeric
                                                // userAgreement, so only a value of exactly 1 sets
                                                // the agreement flag.
                                                boolean d = jsonObject.optInt("userAgreement") == 1;

                                                PrefHelper.putBooleanPref(AppConfig.getInstance(), "userAgreementStatus", d);
                                                PrefHelper.putStringPref(AppConfig.getInstance(), "registrationNoRegExp", jsonObject.optString("regNoRegExp"));

                                                PrefHelper.putIntPref(AppConfig.getInstance(), "notificationCount", jsonObject.optInt("notifCount"));
                                                PrefHelper.putIntPref(AppConfig.getInstance(), "vasPendingCount", jsonObject.optInt("vasPendingCount"));
                                                PrefHelper.putIntPref(AppConfig.getInstance(), "credit_confirmation_unread_count", jsonObject.optInt("drareRexUnread"));

                                                // With rms_status 1, the client list in this
                                                // response is not read. The password is kept, the
                                                // server message is shown and the OTP panel replaces
                                                // the credential panel, so submitOtp continues the
                                                // flow.
                                                boolean isRMS = jsonObject.optInt("rms_status") == 1;
                                                Log.e("loginScreen", "isRMS----> " + isRMS);
                                                if (isRMS) {
                                                    PrefHelper.putStringPref(AppConfig.getInstance(), "password", password);
                                                    responseMessage = jsonObject.optString("response_message");
                                                    ViewUtils.showOtpForm(loginForm, otpForm);
                                                    otpMessageText.setText(responseMessage);
                                                } else {
                                                    PrefHelper.putIntPref(AppConfig.getInstance(),
                                                            "yard_authorization", jsonObject.optInt("yard_authorized"));

                                                    PrefHelper.putBooleanPref(AppConfig.getInstance(),
                                                            "auditPendingStatus", jsonObject.optBoolean("audit_pending_status"));

                                                    PrefHelper.putStringPref(AppConfig.getInstance(), "yard_lat", jsonObject.optString("yard_lat"));
                                                    PrefHelper.putStringPref(AppConfig.getInstance(), "yard_long", jsonObject.optString("yard_long"));
                                                    PrefHelper.putIntPref(AppConfig.getInstance(), "yard_gps_allowed_distance", jsonObject.optInt("yard_gps_allowed_distance"));

                                                    PrefHelper.putIntPref(AppConfig.getInstance(), "vasPendingCount", jsonObject.optInt("vasPendingCount"));

                                                    // getJSONArray throws when clientDetailsList is
                                                    // absent, so a non-RMS success without it ends in
                                                    // the JSONException catch.
                                                    JSONArray jsonArray = jsonObject.getJSONArray("clientDetailsList");

                                                    List<ClientConfig> clients = new ArrayList<>();

                                                    // Each entry is parsed by Gson into a ClientConfig,
                                                    // kept in memory for selection and also inserted
                                                    // into the local table.
                                                    for (int i = 0; i < jsonArray.length(); i++) {
                                                        JSONObject clientJsonObj = jsonArray.getJSONObject(i);
                                                        ClientConfig client = new Gson().fromJson(clientJsonObj.toString(), ClientConfig.class);
                                                        clients.add(client);
                                                        dbHelper.insertClient(client);
                                                    }

                                                    // With pdsFlag 1 the first client is always taken
                                                    // with no picker; isMultiClient only records whether
                                                    // there were more. Example: 3 clients give
                                                    // loginWithClient(clients[0]) and isMultiClient
                                                    // true. An empty list does nothing at all, with no
                                                    // error dialog.
                                                    boolean isPdsAllowed = jsonObject.optInt("pdsFlag") == 1;
                                                    if (isPdsAllowed) {
                                                        PrefHelper.putBooleanPref(AppConfig.getInstance(), "is_pds", true);
                                                        if (clients.size() == 1) {
                                                            loginWithClient(clients.get(0));
                                                            PrefHelper.putBooleanPref(AppConfig.getInstance(), "isMultiClient", false);
                                                        } else if (clients.size() > 0) {
                                                            loginWithClient(clients.get(0));
                                                            PrefHelper.putBooleanPref(AppConfig.getInstance(), "isMultiClient", true);
                                                        }
                                                    } else {
                                                        // Without PDS, a single client is taken directly,
                                                        // several clients open a picker that cannot be
                                                        // cancelled, and an empty list is reported as
                                                        // Invalid Credential.
                                                        PrefHelper.putBooleanPref(AppConfig.getInstance(), "is_pds", false);
                                                        if (clients.size() == 1) {
                                                            loginWithClient(clients.get(0));
                                                            PrefHelper.putBooleanPref(AppConfig.getInstance(), "isMultiClient", false);
                                                        } else if (clients.size() > 0) {
                                                            PrefHelper.putBooleanPref(AppConfig.getInstance(), "isMultiClient", true);
                                                            // The picker replaces the shared dialog. Its
                                                            // selection callback dismisses it and continues with
                                                            // the client at the chosen position.
                                                            dialog = new CommonDialog(
                                                                    context,
                                                                    CommonDialog.DialogType.LOGIN_TYPE,
                                                                    clients,
                                                                    new CommonDialog.OnItemSelectListener() {
                                                                        @Override
                                                                        public void onItemSelected(int pos) {
                                                                            dialog.dismiss();
                                                                            loginWithClient(clients.get(pos));
                                                                        }
                                                                    }
                                                            );
                                                            dialog.setCancelable(false);
                                                            dialog.show();
                                                        } else {
                                                            showErrorDialog(context, "Invalid Credential");
                                                        }
                                                    }
                                                }
                                            }
                                        } else {
                                            // Any status other than TRUE also clears the cached
                                            // clients, so a failed attempt never leaves the
                                            // previous user's client list behind.
                                            dbHelper.deleteAllClients();
                                            showErrorDialog(context, "Invalid Credential");
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        PrefHelper.putBooleanPref(AppConfig.getInstance(), "is_login", false);
                                    }
                                }

                                @Override
                                public void onError(String error) {
                                    // A transport error is only shown as a toast, and is_login is
                                    // set to false.
                                    AppUtils.showToastText(context, error);
                                    PrefHelper.putBooleanPref(AppConfig.getInstance(), "is_login", false);
                                }
                            },
                            params,
                            NativeLib.getAppBaseUrl(1),
                            "master/v5/masterlogin",
                            "POST",
                            isHeader,
                            isRetry
                    ).execute();
                }
            } else {
                AppUtils.showNetworkErrorSnackbar(context);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void loginWithClient(ClientConfig client) {
        // The authentication flag is cleared at the start of every client attempt, whatever the
        // outcome.
        PrefHelper.putBooleanPref(AppConfig.getInstance(), "authentication", false);

        mobileVersion = client.getMobileVersion();
        // The installed version for this client id is compared with the client's mobile version,
        // using the regex "\\." so the parts split on literal dots. A result of 1 leads to the
        // update dialog; any other value continues.
        String currentVersion = AppUtils.getVersionForCode(client.getClientId());

        if (AppUtils.compareVersions(mobileVersion, currentVersion, "\\.") != 1) {
            // These values stay in fields until openConsultantScreen saves them, so they belong to
            // the most recently chosen client.
            clientRole = client.getClientId();
            clientName = client.getClientName();
            clientImage = client.getClientImageUrl();
            authType = client.getAuthType();
            authUrl = client.getAuthUrl();
            baseUrl = client.getClientUrl();
            reportUrl = client.getReportUrl();
            simplifiedYms = client.getSimplifiedYms();
            advancedYms = client.getAdvancedYms();
            otpAuth = client.getOtpAuth();

            // Client id 3 with login role "1" and simplified YMS needs a second set of credentials
            // from a dialog, which is sent without the standard progress indicator. Every other
            // case authenticates at once with the master login credentials and shows progress.
            // Example: client id 3 with loginRole "0" goes straight to authenticate(true, ...).
            if (clientRole == 3 && loginRole.equals("1") && simplifiedYms) {
                dialog = new CommonDialog(
                        context,
                        CommonDialog.DialogType.CLIENT_LOGIN,
                        clientName,
                        "",
                        new CommonDialog.OnLoginListener() {
                            @Override
                            public void onLoginSubmitted(String username, String password) {
                                // Network availability is checked on each dialog submit. The
                                // dialog's own progress stays visible until a callback in
                                // authenticate hides it.
                                if (NetworkUtils.isNetworkAvailable(context)) {
                                    dialog.setProgressVisibility(View.VISIBLE);
                                    authenticate(false, username, password);
                                } else {
                                    AppUtils.showNetworkErrorSnackbar(context);
                                }
                            }

                            @Override
                            public void onCancel() {

                            }
                        });
                dialog.setCancelable(false);
                dialog.show();
            } else {
                authenticate(true, username, password);
            }
        } else {
            AppUtils.showUpdateDialog(context);
        }
    }

    /**
     * Used on the RMS path after OTP validation. It applies the same version check and copies the
     * same fields as loginWithClient, but skips client authentication: it writes the client
     * preferences itself and launches ConsultantScreen.
     */
    private void onClientSelected(ClientConfig client) {
        PrefHelper.putBooleanPref(AppConfig.getInstance(), "authentication", false);

        mobileVersion = client.getMobileVersion();
        String currentVersion = AppUtils.getVersionForCode(client.getClientId());

        if (AppUtils.compareVersions(mobileVersion, currentVersion, "\\.") != 1) {
            clientRole = client.getClientId();
            clientName = client.getClientName();
            clientImage = client.getClientImageUrl();
            authType = client.getAuthType();
            authUrl = client.getAuthUrl();
            baseUrl = client.getClientUrl();
            reportUrl = client.getReportUrl();
            simplifiedYms = client.getSimplifiedYms();
            advancedYms = client.getAdvancedYms();
            otpAuth = client.getOtpAuth();

            PrefHelper.putIntPref(AppConfig.getInstance(), "client_role", clientRole);
            PrefHelper.putStringPref(AppConfig.getInstance(), "report_url", reportUrl);
            PrefHelper.putStringPref(AppConfig.getInstance(), "base_url", baseUrl);
            PrefHelper.putStringPref(AppConfig.getInstance(), "client_name", clientName);
            PrefHelper.putStringPref(AppConfig.getInstance(), "client_image", clientImage);

            PrefHelper.putBooleanPref(AppConfig.getInstance(), "is_simplified_yms", simplifiedYms);
            PrefHelper.putBooleanPref(AppConfig.getInstance(), "is_advanced_yms", advancedYms);
            PrefHelper.putBooleanPref(AppConfig.getInstance(), "is_otp_auth", otpAuth);

            PrefHelper.putIntPref(AppConfig.getInstance(), "clientAuthType", authType);
            PrefHelper.putStringPref(AppConfig.getInstance(), "clientAuthUrl", authUrl);
            PrefHelper.putBooleanPref(AppConfig.getInstance(), "is_login", true);

            // Setting is_RMS here makes the next onCreate of this screen log in automatically from
            // the stored login_id and password.
            PrefHelper.putBooleanPref(AppConfig.getInstance(), "is_RMS", true);

            PrefHelper.putBooleanPref(AppConfig.getInstance(), "rms_auth_status", true);
            // The RMS authorisation status and expiry are written on every RMS login, whatever was
            // stored before.
            PrefHelper.putStringPref(AppConfig.getInstance(), "rms_auth_expiry", AppUtils.getCurrentMonthDate());

            startActivity(new Intent(LoginScreen.this, ConsultantScreen.class));
            finish();
        } else {
            AppUtils.showUpdateDialog(context);
        }
    }

    /**
     * Authenticates against the chosen client's authUrl. A success either opens the consultant
     * screen or, for clients with OTP enabled, first starts the OTP dialog through sendOtp.
     */
    private void authenticate(boolean showProgress, String username, String password) {
        Log.e("username", username);

        try {
            HashMap<String, String> params = new HashMap<>();

            String url;

            String apiType;

            boolean isHeader;

            boolean isRetry;

            // Two request shapes exist. Client id 3 with simplified YMS gets a GET with the
            // AES-encrypted password in the query string, with no header and no retry. All other
            // clients get a POST of the master credentials to authUrl, with header and retry.
            if (clientRole == 3 && simplifiedYms) {
                // encryption
                String original = password;
                // The password is encrypted with a fixed passphrase and key size 256 before being
                // placed in the URL.
                String encrypted = AesCipher.encrypt(original, "AES_PASSPHRASE_PLACEHOLDER", 256);

                // escape '+' and '#' so they survive in the query string
                String encoded = encrypted.replace("+", "%2B").replace("#", "%23");

                // The username and IMEI are appended as they are, with no escaping, so their
                // characters reach the URL unchanged.
                url = authUrl + "?userId=" + username + "&password=" + encoded + "&imeiNumber=" + AppUtils.getDeviceImei(context);
                apiType = "GET";
                isHeader = false;
                isRetry = false;
            } else {
                // This POST branch is reached only through the direct call in loginWithClient, so
                // these fields hold the same values as the arguments.
                params.put("userID", this.username);
                params.put("password", this.password);

                url = authUrl;
                apiType = "POST";
                isHeader = true;
                isRetry = true;
            }

            new JsonRequestTask(
                    context,
                    showProgress,
                    new JsonRequestTask.JsonResponseListener() {
                        @Override
                        public void onSuccess(JSONObject jsonObject) {
                            try {
                                // A missing result is read as "", so it goes to the failure
                                // branch. Only a case-insensitive "success" counts as success.
                                String status = jsonObject.optString("result");
                                boolean isSuccess = status.equalsIgnoreCase("success");
                                if (isSuccess) {
                                    // For the simplified client, success stores the credentials
                                    // entered in the dialog under the tvs keys. With login role
                                    // "1", the "password" preference keeps the master password
                                    // rather than the one entered in the dialog.
                                    if (clientRole == 3 && simplifiedYms) {
                                        PrefHelper.putBooleanPref(AppConfig.getInstance(), "tvsAuthStatus", true);
                                        PrefHelper.putStringPref(AppConfig.getInstance(), "tvsAuthExpiry", AppUtils.getCurrentMonthDate());

                                        PrefHelper.putStringPref(AppConfig.getInstance(), "tvsAuthUser", username);
                                        PrefHelper.putStringPref(AppConfig.getInstance(), "tvsAuthPwd", password);

                                        if (loginRole.equals("1")) {
                                            PrefHelper.putStringPref(AppConfig.getInstance(), "password", LoginScreen.this.password);
                                        } else {
                                            PrefHelper.putStringPref(AppConfig.getInstance(), "password", password);
                                        }
                                    } else {
                                        String userId = jsonObject.optString("userID");
                                        String responsePassword = jsonObject.optString("password");

                                        // For other clients, the response must echo back both the
                                        // userID and the password sent, compared
                                        // case-insensitively. Any mismatch shows Invalid
                                        // Credential and returns, leaving any current dialog as it
                                        // is.
                                        if (userId.equalsIgnoreCase(username) && responsePassword.equalsIgnoreCase(password)) {
                                            PrefHelper.putBooleanPref(AppConfig.getInstance(), "ymsAuthStatus", true);
                                            PrefHelper.putStringPref(AppConfig.getInstance(), "ymsAuthExpiry", AppUtils.getCurrentMonthDate());

                                            PrefHelper.putStringPref(AppConfig.getInstance(), "password", password);

                                            if (!loginRole.equals("1")) {
                                                PrefHelper.putStringPref(AppConfig.getInstance(), "tvsAuthUser", username);
                                                PrefHelper.putStringPref(AppConfig.getInstance(), "tvsAuthPwd", password);
                                            }

                                            // When the client needs an OTP, the current dialog is
                                            // closed and sendOtp(true) starts the OTP dialog. The
                                            // return means openConsultantScreen runs only after
                                            // validateOtp succeeds.
                                            if (otpAuth) {
                                                if (dialog != null) {
                                                    dialog.setProgressVisibility(View.GONE);
                                                    dialog.dismiss();
                                                }
                                                sendOtp(true);
                                                return;
                                            }
                                        } else {
                                            showErrorDialog(context, "Invalid Credential");
                                            return;
                                        }
                                    }
                                    // On success the current dialog, if any, is closed before
                                    // leaving. On the simplified path this is the client
                                    // credential dialog.
                                    if (dialog != null) {
                                        dialog.setProgressVisibility(View.GONE);
                                        dialog.dismiss();
                                    }
                                    openConsultantScreen();
                                } else {
                                    // On failure only the progress is hidden, so the credential
                                    // dialog stays open for a retry. The response message replaces
                                    // the default text when it is non-empty.
                                    if (dialog != null) {
                                        dialog.setProgressVisibility(View.GONE);
                                    }
                                    String message = "Authentication failed.";
                                    if (!jsonObject.optString("message").isEmpty()) {
                                        message = jsonObject.optString("message");
                                    }
                                    AppUtils.showToastText(context, message);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onError(String error) {
                            // A transport error hides the dialog's progress but keeps the dialog
                            // open.
                            AppUtils.showToastText(context, error);
                            if (dialog != null) {
                                dialog.setProgressVisibility(View.GONE);
                            }
                        }
                    },
                    params,
                    url,
                    "",
                    apiType,
                    isHeader,
                    isRetry
            ).execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles the RMS OTP panel. It checks the code at master/v1/optValidation and treats the
     * returned client list much like login does, but continues through onClientSelected and has no
     * PDS branch.
     */
    private void submitOtp() {
        try {
            if (NetworkUtils.isNetworkAvailable(context)) {
                String otp = otpEditText.getText().toString().trim();
                if (otp.equals("")) {
                    showErrorDialog(context, "Please Enter OTP");
                } else {
                    HashMap<String, String> params = new HashMap<>();
                    // Uses the username from the preceding login(); submitting without one sends
                    // whatever the field holds.
                    params.put("userID", username);
                    params.put("otp", otp);
                    params.put("deviceId", PrefHelper.getStringPref(AppConfig.getInstance(), "device_id"));
                    params.put("deviceToken", PrefHelper.getStringPref(AppConfig.getInstance(), "device_token"));

                    boolean isRetry = true;
                    boolean isHeader = true;

                    new JsonRequestTask(
                            context,
                            new JsonRequestTask.JsonResponseListener() {
                                @Override
                                public void onSuccess(JSONObject jsonObject) {
                                    try {
                                        String responseStatus = "";
                                        if (jsonObject.has("response_status")) {
                                            responseStatus = jsonObject.getString("response_status");
                                        }

                                        if (responseStatus.equalsIgnoreCase("TRUE")) {
                                            // The cached client table is cleared and then filled
                                            // from this response's clientDetailsList.
                                            dbHelper.deleteAllClients();

                                            String exception = "";
                                            if (jsonObject.has("exception")) {
                                                exception = jsonObject.getString("exception");
                                            }
                                            if (exception.length() > 0) {
                                                AppUtils.showToastText(context, exception);
                                            } else {
                                                JSONArray jsonArray = jsonObject.getJSONArray("clientDetailsList");
                                                List<ClientConfig> clients = new ArrayList<>();

                                                for (int i = 0; i < jsonArray.length(); i++) {
                                                    JSONObject clientJsonObj = jsonArray.getJSONObject(i);
                                                    ClientConfig client = new Gson().fromJson(clientJsonObj.toString(), ClientConfig.class);
                                                    clients.add(client);
                                                    dbHelper.insertClient(client);
                                                }

                                                // A single client is taken at once. onClientSelected
                                                // has already called finish() by then, but execution
                                                // continues, so isMultiClient is still written after
                                                // it.
                                                if (clients.size() == 1) {
                                                    onClientSelected(clients.get(0));
                                                    PrefHelper.putBooleanPref(AppConfig.getInstance(), "isMultiClient", false);
                                                } else if (clients.size() > 0) {
                                                    PrefHelper.putBooleanPref(AppConfig.getInstance(), "isMultiClient", true);
                                                    // A picker that cannot be cancelled replaces the
                                                    // shared dialog, and the chosen position is handed
                                                    // to onClientSelected.
                                                    dialog = new CommonDialog(
                                                            context,
                                                            CommonDialog.DialogType.LOGIN_TYPE,
                                                            clients,
                                                            new CommonDialog.OnItemSelectListener() {
                                                                @Override
                                                                public void onItemSelected(int pos) {
                                                                    dialog.dismiss();
                                                                    onClientSelected(clients.get(pos));
                                                                }
                                                            }
                                                    );
                                                    dialog.setCancelable(false);
                                                    dialog.show();
                                                } else {
                                                    showErrorDialog(context, "Invalid Credential");
                                                }
                                            }
                                        } else {
                                            dbHelper.deleteAllClients();
                                            showErrorDialog(context, "Invalid Credential");
                                        }
                                    } catch (JSONException e) {
                                        // A missing field or a malformed list shows a toast with
                                        // the literal text "exception".
                                        e.printStackTrace();
                                        AppUtils.showToastText(context, "exception");
                                    }
                                }

                                @Override
                                public void onError(String error) {
                                    AppUtils.showToastText(context, error);
                                }
                            },
                            params,
                            NativeLib.getAppBaseUrl(1),
                            "master/v1/optValidation",
                            "POST",
                            isHeader,
                            isRetry
                    ).execute();
                }
            } else {
                AppUtils.showNetworkErrorSnackbar(context);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike the other requests, it has no network check and no surrounding try. Headers and retry
     * are passed as literal true.
     */
    private void resendOtp() {
        HashMap<String, String> params = new HashMap<>();
        params.put("userID", username);
        params.put("deviceId", PrefHelper.getStringPref(AppConfig.getInstance(), "device_id"));

        new JsonRequestTask(
                context,
                new JsonRequestTask.JsonResponseListener() {
                    @Override
                    public void onSuccess(JSONObject jsonObject) {
                        String responseStatus = "";
                        if (jsonObject.has("response_status")) {
                            responseStatus = jsonObject.optString("response_status");
                        }
                        if (responseStatus.equalsIgnoreCase("TRUE")) {
                            // The message is replaced only when the status is TRUE. Example: a
                            // status of "false" redisplays the message left by the RMS login or
                            // the last successful resend.
                            responseMessage = jsonObject.optString("response_message");
                        }
                        otpMessageText.setText(responseMessage);
                    }

                    @Override
                    public void onError(String error) {
                        AppUtils.showToastText(context, error);
                    }
                },
                params,
                NativeLib.getAppBaseUrl(1),
                "master/v1/resendOtp",
                "POST",
                true,
                true).execute();
    }

    /**
     * Requests an OTP for the selected client, sending clientRole as clientId. The first call
     * comes from authenticate after it has closed the dialog; later calls come from the OTP
     * dialog's resend button with showProgress false.
     */
    private void sendOtp(boolean showProgress) {
        HashMap<String, String> params = new HashMap<>();
        params.put("userID", username);
        params.put("clientId", String.valueOf(clientRole));
        params.put("deviceId", PrefHelper.getStringPref(AppConfig.getInstance(), "device_id"));
        params.put("deviceToken", PrefHelper.getStringPref(AppConfig.getInstance(), "device_token"));

        new JsonRequestTask(
                context,
                showProgress,
                new JsonRequestTask.JsonResponseListener() {
                    @Override
                    public void onSuccess(JSONObject jsonObject) {
                        if (jsonObject.optString("response_status").equalsIgnoreCase("TRUE")) {
                            String message = jsonObject.optString("message");
                            // During a resend the OTP dialog is still showing, so only its message
                            // changes. Otherwise a new OTP dialog is built and stored in the
                            // shared field.
                            if (dialog != null && dialog.isShowing()) {
                                dialog.setProgressVisibility(View.GONE);
                                dialog.setOtpMessage(message);
                            } else {
                                dialog = new CommonDialog(
                                        context,
                                        CommonDialog.DialogType.OTP_TYPE,
                                        message,
                                        new CommonDialog.OnOtpListener() {
                                            @Override
                                            public void onOtpSubmitted(String otp) {
                                                dialog.setProgressVisibility(View.VISIBLE);
                                                // Submitting the code shows the dialog's progress
                                                // until validateOtp's callbacks hide it again.
                                                validateOtp(otp);
                                            }

                                            @Override
                                            public void onResendOtp() {
                                                dialog.setProgressVisibility(View.VISIBLE);
                                                sendOtp(false);
                                            }

                                            @Override
                                            public void onCancel() {

                                            }
                                        });
                            }
                            // Both branches mark the dialog as not cancellable and show it; for a
                            // dialog already on screen this call simply repeats.
                            dialog.setCancelable(false);
                            dialog.show();
                        } else {
                            // On a non-TRUE status the dialog, if showing, stays open with its
                            // progress hidden, and the server message appears as a toast.
                            if (dialog != null && dialog.isShowing()) {
                                dialog.setProgressVisibility(View.GONE);
                            }
                            AppUtils.showToastText(context, jsonObject.optString("message"));
                        }
                    }

                    @Override
                    public void onError(String error) {
                        if (dialog != null && dialog.isShowing()) {
                            dialog.setProgressVisibility(View.GONE);
                        }
                        AppUtils.showToastText(context, error);
                    }
                },
                params,
                NativeLib.getAppBaseUrl(1),
                "master/v1/sendYmsOtp",
                "POST",
                true,
                true).execute();
    }

    /**
     * Called only from the OTP dialog's submit callback, so dialog refers to that OTP dialog. The
     * request disables its own progress display and relies on the dialog's progress instead.
     */
    private void validateOtp(String otp) {
        HashMap<String, String> params = new HashMap<>();
        params.put("userID", username);
        params.put("otp", otp);
        params.put("clientId", String.valueOf(clientRole));
        params.put("deviceId", PrefHelper.getStringPref(AppConfig.getInstance(), "device_id"));
        params.put("deviceToken", PrefHelper.getStringPref(AppConfig.getInstance(), "device_token"));

        new JsonRequestTask(
                context,
                false,
                new JsonRequestTask.JsonResponseListener() {
                    @Override
                    public void onSuccess(JSONObject jsonObject) {
                        if (jsonObject.optString("response_status").equalsIgnoreCase("TRUE")) {
                            dialog.setProgressVisibility(View.GONE);
                            dialog.dismiss();
                            // The OTP status and expiry are stored per client by adding the id to
                            // the key. Example: clientRole 7 writes "clientOtpAuthStatus_7" and
                            // "clientOtpAuthExpiry_7".
                            PrefHelper.putBooleanPref(AppConfig.getInstance(), "clientOtpAuthStatus_" + clientRole, true);
                            PrefHelper.putStringPref(AppConfig.getInstance(), "clientOtpAuthExpiry_" + clientRole, AppUtils.getCurrentMonthDate());

                            openConsultantScreen();
                        } else {
                            // A rejected code keeps the dialog open, so the user can retry or ask
                            // for a resend.
                            dialog.setProgressVisibility(View.GONE);
                            AppUtils.showToastText(context, jsonObject.optString("message"));
                        }
                    }

                    @Override
                    public void onError(String error) {
                        dialog.setProgressVisibility(View.GONE);
                        AppUtils.showToastText(context, error);
                    }
                },
                params,
                NativeLib.getAppBaseUrl(1),
                "master/v1/ymsOtpValidation",
                "POST",
                true,
                true).execute();
    }

    /**
     * The final step of the non-RMS path. It refuses client id 5 when the login role is "0";
     * otherwise it saves the selected client's settings and moves on.
     */
    private void openConsultantScreen() {
        if (clientRole == 5 && loginRole.equalsIgnoreCase("0")) {
            // A refused combination leaves this screen open with is_login false, and nothing about
            // the client is saved.
            AppUtils.showToastText(context, "Repo Agent login permission not authenticate");
            PrefHelper.putBooleanPref(AppConfig.getInstance(), "is_login", false);
        } else {
            // These preference writes match the ones in onClientSelected, so ConsultantScreen sees
            // the same keys whichever path led to it.
            PrefHelper.putIntPref(AppConfig.getInstance(), "client_role", clientRole);
            PrefHelper.putStringPref(AppConfig.getInstance(), "report_url", reportUrl);
            PrefHelper.putStringPref(AppConfig.getInstance(), "base_url", baseUrl);
            PrefHelper.putStringPref(AppConfig.getInstance(), "client_name", clientName);
            PrefHelper.putStringPref(AppConfig.getInstance(), "client_image", clientImage);

            PrefHelper.putBooleanPref(AppConfig.getInstance(), "is_simplified_yms", simplifiedYms);
            PrefHelper.putBooleanPref(AppConfig.getInstance(), "is_advanced_yms", advancedYms);
            PrefHelper.putBooleanPref(AppConfig.getInstance(), "is_otp_auth", otpAuth);

            PrefHelper.putIntPref(AppConfig.getInstance(), "clientAuthType", authType);
            PrefHelper.putStringPref(AppConfig.getInstance(), "clientAuthUrl", authUrl);
            PrefHelper.putBooleanPref(AppConfig.getInstance(), "is_login", true);

            // finish() removes this screen from the back stack, so Back from ConsultantScreen does
            // not return here.
            startActivity(new Intent(LoginScreen.this, ConsultantScreen.class));
            finish();
        }
    }

}
