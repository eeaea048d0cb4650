/*
 * Runs the post-login bootstrap for a HomeScreen host. It restores the session from preferences
 * and checks daily authorization stamps, then authenticates the user, picks a client (prompting
 * when several come back), and downloads that client's form-field definitions before opening a
 * start fragment. Control flows loadSessionState → fetchAuthenticationDetails → selectClient or
 * selectClientAndNavigate → finishClientSetup → navigateAfterLogin → ensureFieldsLoaded → a fetch
 * chain → openHomeScreen. Each network step continues from the previous request's success
 * callback. All steps share instance fields, and most preference keys carry a clientRole suffix,
 * so clientRole must be set before any fetch starts.
 */
package app.inqueue;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.telvotia.app.yms.R;
import com.telvotia.app.yms.mvi.ui.mmfslrepomodule.MmfslRepoModuleActivity;
import com.telvotia.app.yms.screen.AppConfig;
import com.telvotia.app.yms.screen.HomeScreen;
import com.telvotia.app.yms.screen.LoginScreen;
import com.telvotia.app.yms.screen.MasterDownLoad;
import com.telvotia.app.yms.screen.NativeLib;
import com.telvotia.app.yms.screen.UserAgreementActivity;

import app.audit.model.ClientConfig;
import app.audit.model.CodeNameEntry;
import app.crypto.AesCipher;
import app.dialogs.CommonDialog;
import app.dialogs.ProgressHud;
import app.network.JsonRequestTask;
import app.network.NetworkUtils;
import threading.ThreadUtils;
import util.AppUtils;
import util.MasterSync;
import util.PrefHelper;
import util.YmsDatabaseHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment inflates an empty dummy layout and is used only for its lifecycle and its link to
 * the host. Every navigation casts hostContext to HomeScreen, so the fragment only works when
 * attached to that activity.
 */
public class YmsLoaderFragment extends Fragment {
    /**
     * Set in onAttach and used as the context for dialogs, requests, database access and
     * navigation. Most uses cast it to HomeScreen.
     */
    Context hostContext;
    /**
     * Created in onCreateView, so any path that reads or writes clients, dealers, yards or
     * training status must start after the view is created.
     */
    YmsDatabaseHelper database;
    /**
     * Role string read from preferences. "0" and "1" select the repo and entry fetch chains and
     * routing branches; any other value takes the entry-fields-only chain and the generic routing
     * branch.
     */
    protected String loginRole;
    protected String loginId;
    /**
     * Numeric id of the active client. It suffixes per-client preference keys and cached file
     * names, so with clientRole 5 the load flag key is is_load_fields_5 and the repo text file is
     * ratextfields_5.json.
     */
    int clientRole;
    private String reportUrl;
    private String baseUrl;
    String clientName;
    private String clientImage;
    /**
     * Combined with clientRole == 3, this selects the tvs-prefixed credentials and the GET login.
     * On its own, it selects the single-list field layouts in every fetch handler.
     */
    boolean simplifiedYms;
    private boolean advancedYms;
    /**
     * When true, a client whose per-client OTP stamp is not today's must pass requestYmsOtp and
     * validateYmsOtp before finishClientSetup runs.
     */
    boolean otpAuth;
    private int clientAuthType;
    private String clientAuthUrl;
    /**
     * Fragment id opened for role "1" users on the non-PDS path when no explicit fragmentId is
     * given and no notification target applies.
     */
    private int defaultScreenId = 14;
    /**
     * Captured in onCreateView from getArguments(), so it may be null. openHomeScreen reads
     * notification routing extras from it, passes it to navigateTo and may change its push flag.
     */
    private Bundle arguments;
    /**
     * Holds a single HUD reference. showLoading overwrites it and hideLoading clears it, so only
     * the most recently shown HUD can be dismissed through it.
     */
    private ProgressHud loadingDialog;
    /**
     * One field shared by the client picker, client login, OTP and error dialogs. Handlers that
     * call dialog.dismiss or setProgressVisibility act on whichever dialog was assigned last.
     */
    CommonDialog dialog;
    /**
     * When true, the session needs a valid daily RMS stamp, and a chosen client goes through
     * selectClientAndNavigate, which skips the per-client login and OTP.
     */
    private boolean rmsEnabled;
    private boolean yardAuthorized;
    /**
     * Set by the authentication reply when the server's yard_authorized value differs from the
     * stored one. finishClientSetup then clears every client's field-loaded flag and resets this
     * to false.
     */
    private boolean yardChanged;
    /**
     * Receives the chosen client's mobile version string. It is compared with the version for that
     * client id before the client is accepted.
     */
    private String clientDomain;

    /**
     * Set only by the two WithCallback entry points. openHomeScreen invokes it, instead of
     * navigating, when the requested fragmentId is 19. It stays set for later calls.
     */
    private HomeScreen.OnCompleteListener homeCallback;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        hostContext = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The helper needs the attached context, so it is built here. It is rebuilt each time the
        // view is recreated.
        database = new YmsDatabaseHelper(hostContext);
        
        View view = inflater.inflate(R.layout.fragment_dummy, container, false);
        // Read before loadSessionState because the chain may reach openHomeScreen, which routes on
        // these extras.
        arguments = getArguments();
        // The whole bootstrap is triggered by view creation, so recreating the view reruns
        // authentication and field loading from the start.
        loadSessionState();
        return view;
    }

    /**
     * Copies the stored session into fields, enforces the daily RMS stamp, then chooses a path.
     * The authentication preference works as a marker: when false, it is set to true and the
     * stored client is used directly without calling the server; when true,
     * fetchAuthenticationDetails refreshes everything from the server.
     */
    private void loadSessionState() {
        // Every preference read goes through the AppConfig singleton rather than hostContext, so
        // these values are the same as those written by other screens.
        loginRole = PrefHelper.getStringPref(AppConfig.getInstance(), "login_role");
        loginId = PrefHelper.getStringPref(AppConfig.getInstance(), "login_id");
        clientRole = PrefHelper.getIntPref(AppConfig.getInstance(), "client_role");
        reportUrl = PrefHelper.getStringPref(AppConfig.getInstance(), "report_url");
        baseUrl = PrefHelper.getStringPref(AppConfig.getInstance(), "base_url");
        clientName = PrefHelper.getStringPref(AppConfig.getInstance(), "client_name");
        clientImage = PrefHelper.getStringPref(AppConfig.getInstance(), "client_image");
        simplifiedYms = PrefHelper.getBooleanPref(AppConfig.getInstance(), "is_simplified_yms");
        advancedYms = PrefHelper.getBooleanPref(AppConfig.getInstance(), "is_advanced_yms");
        otpAuth = PrefHelper.getBooleanPref(AppConfig.getInstance(), "is_otp_auth");
        clientAuthType = PrefHelper.getIntPref(AppConfig.getInstance(), "clientAuthType");
        clientAuthUrl = PrefHelper.getStringPref(AppConfig.getInstance(), "clientAuthUrl");
        rmsEnabled = PrefHelper.getBooleanPref(AppConfig.getInstance(), "is_RMS");

        // An RMS session counts only on the day it was stamped: the status flag must be set and
        // the stored expiry must equal AppUtils.getCurrentMonthDate(). Otherwise LoginScreen is
        // started and the host is finished.
        if (rmsEnabled) {
            boolean rmsAuth = PrefHelper.getBooleanPref(AppConfig.getInstance(), "rms_auth_status")
                    && PrefHelper.getStringPref(AppConfig.getInstance(), "rms_auth_expiry")
                            .equalsIgnoreCase(AppUtils.getCurrentMonthDate());
            if (!rmsAuth) {
                ((HomeScreen) hostContext).startActivity(new Intent(hostContext, LoginScreen.class));
                ((HomeScreen) hostContext).finish();
                // Returning here keeps the code from showing the HUD or starting requests against
                // a host that is already finishing.
                return;
            }
        }

        yardAuthorized = PrefHelper.getIntPref(AppConfig.getInstance(), "yard_authorization") == 1;
        // From here on, the HUD stays up until a terminal branch hides it: navigation, an error
        // toast, a picker or login dialog, or an error dialog.
        showLoading();

        // When the marker is already set, the server is asked for the full account and client
        // list. This is also the path taken on every later session.
        if (PrefHelper.getBooleanPref(AppConfig.getInstance(), "authentication")) {
            fetchAuthenticationDetails();
        } else {
            PrefHelper.putBooleanPref(AppConfig.getInstance(), "authentication", true);
            // Non-RMS role "0" users on client 1 are checked for training first. The database read
            // runs on a background thread, and the result is handled on the main thread because it
            // hides the HUD and starts an activity.
            if (!rmsEnabled && loginRole.equalsIgnoreCase("0") && clientRole == 1) {
                ThreadUtils.runInBackground(new Runnable() {
                    @Override
                    public void run() {
                        final int trainingStatus = database.getClientTrainingStatus(clientRole);
                        ThreadUtils.runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                // A training status of 0 diverts to MmfslRepoModuleActivity and
                                // finishes the host. Any other value continues the normal flow
                                // with no explicit fragment (0) and position 0.
                                if (trainingStatus == 0) {
                                    hideLoading();
                                    Intent intent = new Intent(hostContext, MmfslRepoModuleActivity.class);
                                    ((HomeScreen) hostContext).startActivity(intent);
                                    ((HomeScreen) hostContext).finish();
                                } else {
                                    navigateAfterLogin(0, 0);
                                }
                            }
                        });
                    }
                });
            } else {
                // Every other first-run combination continues with default targets, using the
                // client already stored in preferences.
                navigateAfterLogin(0, 0);
            }
        }
    }

    /**
     * Decides whether today's field refresh is due, then forces a reload, sends the user to
     * MasterDownLoad, or goes to refreshFieldsThenOpen. Stamps are compared with
     * AppUtils.getCurrentMonthDate(), so a second call on the same day skips the forced reload.
     * postDeviceDetails is always started first, and its result is not awaited.
     */
    final void navigateAfterLogin(int fragmentId, int viewPosition) {
        postDeviceDetails();
        // Client 3 with simplifiedYms skips the vehicle-detail requirement and MasterSync and
        // checks only the field stamp.
        boolean isSimplifiedTvs = clientRole == 3 && simplifiedYms;
        if (isSimplifiedTvs) {
            // The stamp is written before the reload starts, so a re-entry on the same day does
            // not force another reload even if this fetch fails.
            if (!PrefHelper.getStringPref(AppConfig.getInstance(), "fields_refresh_date_" + clientRole)
                    .equalsIgnoreCase(AppUtils.getCurrentMonthDate())) {
                PrefHelper.putStringPref(AppConfig.getInstance(), "fields_refresh_date_" + clientRole,
                        AppUtils.getCurrentMonthDate());
                reloadFields(fragmentId, viewPosition);
                return;
            }
        } else if (PrefHelper.getBooleanPref(AppConfig.getInstance(), "is_mmv_download") && database.hasVehicleDetails()) {
            if (!PrefHelper.getStringPref(AppConfig.getInstance(), "mmv_refresh_date")
                    .equalsIgnoreCase(AppUtils.getCurrentMonthDate())) {
                PrefHelper.putStringPref(AppConfig.getInstance(), "mmv_refresh_date",
                        AppUtils.getCurrentMonthDate());
                // MasterSync starts at most once per stamped day. The field stamp check below
                // still runs in the same call, so both can start together.
                startDataSync();
            }
            // With an out-of-date field stamp the code forces a reload. With a current stamp it
            // falls through to refreshFieldsThenOpen, which fetches only if the fields were never
            // marked loaded.
            if (!PrefHelper.getStringPref(AppConfig.getInstance(), "fields_refresh_date_" + clientRole)
                    .equalsIgnoreCase(AppUtils.getCurrentMonthDate())) {
                PrefHelper.putStringPref(AppConfig.getInstance(), "fields_refresh_date_" + clientRole,
                        AppUtils.getCurrentMonthDate());
                reloadFields(fragmentId, viewPosition);
                // Branding and role-notice cleanup run right after the reload is started, not
                // after it finishes. Both read client_name and their flags from preferences.
                applyClientBranding();
                showRoleNotice();
                return;
            }
        } else {
            // The HUD is hidden before leaving, because the host finishes and nothing else would
            // dismiss it.
            hideLoading();
            Intent intent = new Intent(hostContext, MasterDownLoad.class);
            ((HomeScreen) hostContext).startActivity(intent);
            ((HomeScreen) hostContext).finish();
            return;
        }
        // Reached when all of today's stamps are current. Cached fields are reused unless
        // is_load_fields for this client is still false.
        refreshFieldsThenOpen(fragmentId, viewPosition);
    }

    /**
     * Fetches only when online and this client's fields are not marked loaded. If offline, or
     * already loaded, it opens the home screen from cached files. For example, offline with
     * is_load_fields_4 false still calls openHomeScreen.
     */
    final void refreshFieldsThenOpen(int fragmentId, int viewPosition) {
        if (NetworkUtils.isNetworkAvailable(hostContext)
                && !PrefHelper.getBooleanPref(AppConfig.getInstance(), "is_load_fields_" + clientRole)) {
            ensureFieldsLoaded(fragmentId, viewPosition);
        } else {
            openHomeScreen(fragmentId, viewPosition);
        }
    }

    /**
     * Clearing the flag first forces ensureFieldsLoaded down its fetch branch instead of opening
     * the home screen from cache.
     */
    final void reloadFields(int fragmentId, int viewPosition) {
        PrefHelper.putBooleanPref(AppConfig.getInstance(), "is_load_fields_" + clientRole, false);
        ensureFieldsLoaded(fragmentId, viewPosition);
    }

    /**
     * Starts the role-specific fetch chain; each chain's final success handler sets is_load_fields
     * and calls openHomeScreen. Role "0" runs entryType, then repo fields: simplified clients
     * continue to entry and exit fields, others stop after repo fields. Role "1" runs entryType,
     * then entry and exit fields, with the asset-register fields fetched in parallel. Other roles
     * start at entry fields.
     */
    private void ensureFieldsLoaded(int fragmentId, int viewPosition) {
        try {
            // The flag is checked again here so callers may enter with fields already loaded; in
            // that case nothing is fetched.
            if (!PrefHelper.getBooleanPref(AppConfig.getInstance(), "is_load_fields_" + clientRole)) {
                if (loginRole.equalsIgnoreCase("0")) {
                    fetchEntryType(fragmentId, viewPosition);
                } else if (loginRole.equalsIgnoreCase("1")) {
                    fetchEntryType(fragmentId, viewPosition);
                    // The asset-register request runs in parallel and does not gate the chain, so
                    // home may open before it finishes.
                    fetchRegisterAssetFields(false);
                } else {
                    fetchEntryFields(false, fragmentId, viewPosition);
                }
            } else {
                openHomeScreen(fragmentId, viewPosition);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void startDataSync() {
        // Constructing MasterSync with the context is the whole call; the instance is not kept.
        new MasterSync(hostContext);
    }

    /**
     * Posts the user id to the master authentication endpoint, stores account settings from the
     * reply, rebuilds the client table and selects a client. When offline, it uses cached fields
     * if this client's fields are marked loaded; otherwise it shows a connection error dialog.
     */
    private void fetchAuthenticationDetails() {
        if (NetworkUtils.isNetworkAvailable(hostContext)) {
            try {
                HashMap<String, String> params = new HashMap<>();
                params.put("userID", loginId);
                new JsonRequestTask(hostContext, false, new JsonRequestTask.JsonResponseListener() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        try {
                            // Only a status of TRUE (in any case) continues. Any other status
                            // wipes the stored clients and shows a retry toast.
                            if (response.getString("response_status").equalsIgnoreCase("TRUE")) {
                                // Missing lpr_status and service_charge fall back to 0 and "1.18",
                                // so both preferences are always rewritten.
                                int lprStatus = response.has("lpr_status") ? response.getInt("lpr_status") : 0;
                                PrefHelper.putIntPref(AppConfig.getInstance(), "lpr_status", lprStatus);

                                String serviceCharge = response.has("service_charge")
                                        ? response.getString("service_charge") : "1.18";
                                PrefHelper.putStringPref(AppConfig.getInstance(), "service_charge", serviceCharge);

                                // optInt returns 0 for a missing key, so an absent userAgreement
                                // stores false.
                                boolean agreementFlag = response.optInt("userAgreement") == 1;
                                PrefHelper.putBooleanPref(AppConfig.getInstance(), "userAgreementStatus", agreementFlag);

                                // Continues only when the agreement flag is false or its expiry
                                // equals today; a set flag with any other stamp diverts to
                                // UserAgreementActivity. For example, userAgreement 1 with
                                // yesterday's expiry diverts, while userAgreement 0 continues.
                                if (!(agreementFlag && !PrefHelper.getStringPref(AppConfig.getInstance(), "userAgreementExpiry")
                                        .equalsIgnoreCase(AppUtils.getCurrentMonthDate()))) {
                                    // These optString and optInt reads fall back to an empty
                                    // string or 0, so missing keys overwrite earlier stored values
                                    // with those defaults.
                                    PrefHelper.putStringPref(AppConfig.getInstance(), "registrationNoRegExp",
                                            response.optString("regNoRegExp"));
                                    PrefHelper.putIntPref(AppConfig.getInstance(), "notificationCount",
                                            response.optInt("notifCount"));

                                    // The stored yard authorization is compared before it is
                                    // overwritten. The comparison sets yardChanged, which later
                                    // invalidates every client's cached fields.
                                    int savedYardAuth = PrefHelper.getIntPref(AppConfig.getInstance(), "yard_authorization");
                                    int newYardAuth = response.optInt("yard_authorized");
                                    if (savedYardAuth == newYardAuth) {
                                        yardChanged = false;
                                    } else {
                                        yardChanged = true;
                                        PrefHelper.putIntPref(AppConfig.getInstance(), "yard_authorization", newYardAuth);
                                    }

                                    PrefHelper.putBooleanPref(AppConfig.getInstance(), "auditPendingStatus",
                                            response.optBoolean("audit_pending_status"));
                                    PrefHelper.putStringPref(AppConfig.getInstance(), "yard_lat", response.optString("yard_lat"));
                                    PrefHelper.putStringPref(AppConfig.getInstance(), "yard_long", response.optString("yard_long"));
                                    PrefHelper.putIntPref(AppConfig.getInstance(), "yard_gps_allowed_distance",
                                            response.optInt("yard_gps_allowed_distance"));
                                    PrefHelper.putIntPref(AppConfig.getInstance(), "vasPendingCount",
                                            response.optInt("vasPendingCount"));
                                    PrefHelper.putIntPref(AppConfig.getInstance(), "credit_confirmation_unread_count",
                                            response.optInt("drareRexUnread"));

                                    // The client table is cleared and refilled in server order.
                                    // The in-memory list feeds the shortcut and picker below, with
                                    // picker positions matching list indices.
                                    database.deleteAllClients();
                                    JSONArray authArray = response.getJSONArray("authenticationDetailsList");
                                    final List<ClientConfig> clientList = new ArrayList<>();
                                    for (int i = 0; i < authArray.length(); i++) {
                                        // Each element is serialised back to text and deserialised
                                        // into a ClientConfig, which is stored and kept in the
                                        // list.
                                        Gson mapper = new Gson();
                                        ClientConfig config = mapper.fromJson(authArray.getJSONObject(i).toString(),
                                                ClientConfig.class);
                                        clientList.add(config);
                                        database.insertClient(config);
                                    }

                                    // With pdsFlag set, the first client is always chosen without
                                    // a picker. isMultiClient only records whether more than one
                                    // client came back. An empty list selects nothing.
                                    boolean pdsFlag = response.optInt("pdsFlag") == 1;
                                    if (pdsFlag) {
                                        PrefHelper.putBooleanPref(AppConfig.getInstance(), "is_pds", true);
                                        if (clientList.size() == 1) {
                                            selectClient(clientList.get(0), 0, 0, false);
                                            PrefHelper.putBooleanPref(AppConfig.getInstance(), "isMultiClient", false);
                                        } else if (clientList.size() > 0) {
                                            selectClient(clientList.get(0), 0, 0, false);
                                            PrefHelper.putBooleanPref(AppConfig.getInstance(), "isMultiClient", true);
                                        }
                                    } else {
                                        PrefHelper.putBooleanPref(AppConfig.getInstance(), "is_pds", false);
                                        // Without pdsFlag, a single client is selected directly,
                                        // through selectClientAndNavigate when RMS is on. Two or
                                        // more clients open a picker.
                                        if (clientList.size() == 1) {
                                            PrefHelper.putBooleanPref(AppConfig.getInstance(), "isMultiClient", false);
                                            if (rmsEnabled) {
                                                selectClientAndNavigate(clientList.get(0), 0, 0, false);
                                            } else {
                                                selectClient(clientList.get(0), 0, 0, false);
                                            }
                                        } else if (clientList.size() > 0) {
                                            PrefHelper.putBooleanPref(AppConfig.getInstance(), "isMultiClient", true);
                                            // The HUD is hidden while the picker is visible and
                                            // shown again after a choice, because both selection
                                            // methods continue with network work that expects a
                                            // HUD to hide.
                                            hideLoading();
                                            dialog = new CommonDialog(hostContext, CommonDialog.DialogType.LOGIN_TYPE, clientList,
                                                    new CommonDialog.OnItemSelectListener() {
                                                        @Override
                                                        public void onItemSelected(int position) {
                                                            dialog.dismiss();
                                                            showLoading();
                                                            if (rmsEnabled) {
                                                                selectClientAndNavigate(clientList.get(position), 0, 0, false);
                                                            } else {
                                                                selectClient(clientList.get(position), 0, 0, false);
                                                            }
                                                        }
                                                    });
                                            // The picker cannot be cancelled, so the flow
                                            // continues only once a client is picked.
                                            dialog.setCancelable(false);
                                            dialog.show();
                                        }
                                    }
                                } else {
                                    // The agreement screen replaces the host, so the HUD is
                                    // dismissed first.
                                    hideLoading();
                                    ((HomeScreen) hostContext).startActivity(new Intent(hostContext, UserAgreementActivity.class));
                                    ((HomeScreen) hostContext).finish();
                                }
                            } else {
                                database.deleteAllClients();
                                hideLoading();
                                AppUtils.showToastText(hostContext, "Error occurred try again");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            hideLoading();
                            AppUtils.showToastText(hostContext, "Parser error try again");
                        }
                    }

                    @Override
                    public void onError(String error) {
                        // Network errors hide the HUD and show the task's error text. The flow
                        // stops until the loader is started again.
                        hideLoading();
                        AppUtils.showToastText(hostContext, error);
                    }
                }, params, NativeLib.getAppBaseUrl(1), "master/v2/masterauthentication", "POST", true, true).execute(new Void[0]);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (PrefHelper.getBooleanPref(AppConfig.getInstance(), "is_load_fields_" + clientRole)) {
            openHomeScreen(0, 0);
        } else {
            hideLoading();
            showErrorDialog(hostContext, "Please connect your internet. Synchronize application data");
        }
    }

    /**
     * Makes a ClientConfig the active client and makes sure today's client login is valid before
     * finishClientSetup. The config is rejected with an update dialog when
     * AppUtils.compareVersions returns 1. Fields are copied only after the check passes, so a
     * rejected client leaves the previous client's state in place. A login is valid when its
     * status flag is set and its expiry equals today's date string.
     */
    public void selectClient(ClientConfig config, final int fragmentId, final int viewPosition, boolean showLoading) {
        if (showLoading) {
            showLoading();
        }
        clientDomain = config.getMobileVersion();
        // The client's mobile version is compared with the version returned for its client id,
        // splitting both on dots.
        if (AppUtils.compareVersions(clientDomain, AppUtils.getVersionForCode(config.getClientId()), "\\.") != 1) {
            clientRole = config.getClientId();
            clientName = config.getClientName();
            clientImage = config.getClientImageUrl();
            clientAuthType = config.getAuthType();
            clientAuthUrl = config.getAuthUrl();
            baseUrl = config.getClientUrl();
            reportUrl = config.getReportUrl();
            simplifiedYms = config.getSimplifiedYms();
            advancedYms = config.getAdvancedYms();
            otpAuth = config.getOtpAuth();

            boolean authSuccess;
            // Client 3 with simplifiedYms uses the tvs-prefixed status and expiry; every other
            // client shares the yms-prefixed pair.
            if (clientRole == 3 && simplifiedYms) {
                authSuccess = PrefHelper.getBooleanPref(AppConfig.getInstance(), "tvsAuthStatus")
                        && PrefHelper.getStringPref(AppConfig.getInstance(), "tvsAuthExpiry")
                                .equalsIgnoreCase(AppUtils.getCurrentMonthDate());
            } else {
                authSuccess = PrefHelper.getBooleanPref(AppConfig.getInstance(), "ymsAuthStatus")
                        && PrefHelper.getStringPref(AppConfig.getInstance(), "ymsAuthExpiry")
                                .equalsIgnoreCase(AppUtils.getCurrentMonthDate());
            }

            if (authSuccess) {
                // OTP is needed only for otpAuth clients whose per-client OTP stamp is not
                // today's. The HUD is hidden before the OTP request is made with its own loading
                // flag set.
                if (otpAuth && !(PrefHelper.getBooleanPref(AppConfig.getInstance(), "clientOtpAuthStatus_" + clientRole)
                        && PrefHelper.getStringPref(AppConfig.getInstance(), "clientOtpAuthExpiry_" + clientRole)
                                .equalsIgnoreCase(AppUtils.getCurrentMonthDate()))) {
                    hideLoading();
                    requestYmsOtp(true, fragmentId, viewPosition);
                } else {
                    // With today's login and OTP both valid, the client is finalised without any
                    // extra request.
                    finishClientSetup(fragmentId, viewPosition);
                }
            } else {
                // When the login is stale, stored credentials are reused without prompting if both
                // are non-empty; otherwise a non-cancelable login dialog asks for them.
                String username;
                String password;
                if (clientRole == 3 && simplifiedYms) {
                    username = PrefHelper.getStringPref(AppConfig.getInstance(), "tvsAuthUser");
                    password = PrefHelper.getStringPref(AppConfig.getInstance(), "tvsAuthPwd");
                } else {
                    username = PrefHelper.getStringPref(AppConfig.getInstance(), "login_id");
                    password = PrefHelper.getStringPref(AppConfig.getInstance(), "password");
                }

                hideLoading();
                if (username.length() > 0 && password.length() > 0) {
                    loginClient(username, password, fragmentId, viewPosition);
                } else {
                    // The dialog title is the client name for simplified client 3 and YMS for all
                    // others. The stored username pre-fills the dialog.
                    String title = (clientRole == 3 && simplifiedYms) ? clientName : "YMS";
                    dialog = new CommonDialog(hostContext, CommonDialog.DialogType.CLIENT_LOGIN, title, username,
                            new CommonDialog.OnLoginListener() {
                                @Override
                                public void onCancel() {
                                    // Cancelling finishes the host, because the flow cannot
                                    // continue without a client login.
                                    hideLoading();
                                    ((HomeScreen) hostContext).finish();
                                }

                                @Override
                                public void onLoginSubmitted(String username, String password) {
                                    // Submissions made while offline only show a snackbar and
                                    // leave the dialog open so the user can retry.
                                    if (NetworkUtils.isNetworkAvailable(hostContext)) {
                                        // The dialog's progress indicator stays visible while the
                                        // login request is in flight; the login callback is handed
                                        // the fragment so it can continue the flow.
                                        dialog.setProgressVisibility(View.VISIBLE);
                                        loginClient(username, password, fragmentId, viewPosition);
                                    } else {
                                        AppUtils.showNetworkErrorSnackbar(hostContext);
                                    }
                                }
                            });
                    dialog.setCancelable(false);
                    dialog.show();
                }
            }
        } else {
            hideLoading();
            AppUtils.showUpdateDialog(hostContext);
        }
    }

    /**
     * Sends the per-client login and passes the outcome to AuthCallback, which receives this
     * fragment, the credentials and the target ids so it can resume the flow. The two branches
     * differ in HTTP method, in whether the parameter map or the URL carries the data, and in the
     * two JsonRequestTask flags.
     */
    final void loginClient(final String username, final String password, final int fragmentId, final int viewPosition) {
        try {
            String method;
            String url;
            boolean showLoading;
            boolean setAuthHeader;
            HashMap<String, String> params = new HashMap<>();

            // The same clientRole 3 plus simplifiedYms test used in selectClient picks the request
            // style here, so both places must change together.
            if (clientRole == 3 && simplifiedYms) {
                String encryptedPassword = AesCipher.encrypt(password, "AES_KEY_PLACEHOLDER", 256);
                // Escape characters that would otherwise break the query string
                encryptedPassword = encryptedPassword.replace("+", "%2B").replace("#", "%23");
                method = "GET";
                url = clientAuthUrl + "?userId=" + username + "&password=" + encryptedPassword +
                        "&imeiNumber=" + AppUtils.getDeviceImei(hostContext);
                showLoading = false;
                setAuthHeader = false;
            } else {
                // Other clients post userID and password as form parameters to clientAuthUrl, with
                // both request flags on.
                method = "POST";
                params.put("userID", username);
                params.put("password", password);
                url = clientAuthUrl;
                showLoading = true;
                setAuthHeader = true;
            }

            // The endpoint path argument is empty because url already holds the full address for
            // both branches.
            new JsonRequestTask(hostContext, false, new AuthCallback(this, username, password, fragmentId, viewPosition),
                    params, url, "", method, showLoading, setAuthHeader).execute(new Void[0]);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks the master service to send an OTP for this user, client and device. OtpCallback
     * receives this fragment and the target ids so validateYmsOtp can later resume at the same
     * fragment and position.
     */
    final void requestYmsOtp(boolean showLoading, final int fragmentId, final int viewPosition) {
        HashMap<String, String> params = new HashMap<>();
        params.put("userID", loginId);
        params.put("clientId", String.valueOf(clientRole));
        params.put("deviceId", PrefHelper.getStringPref(AppConfig.getInstance(), "device_id"));
        params.put("deviceToken", PrefHelper.getStringPref(AppConfig.getInstance(), "device_token"));
        new JsonRequestTask(hostContext, showLoading, new OtpCallback(this, fragmentId, viewPosition),
                params, NativeLib.getAppBaseUrl(1), "master/v1/sendYmsOtp", "POST", true, true).execute(new Void[0]);
    }

    /**
     * Checks an entered OTP. On success it stamps this client's OTP status with today's date, so
     * later selections skip OTP until the date changes, then resumes with finishClientSetup. Both
     * handlers act on the dialog field, which must still hold the OTP dialog.
     */
    final void validateYmsOtp(String otp, final int fragmentId, final int viewPosition) {
        HashMap<String, String> params = new HashMap<>();
        params.put("userID", loginId);
        params.put("otp", otp);
        params.put("clientId", String.valueOf(clientRole));
        params.put("deviceId", PrefHelper.getStringPref(AppConfig.getInstance(), "device_id"));
        params.put("deviceToken", PrefHelper.getStringPref(AppConfig.getInstance(), "device_token"));
        new JsonRequestTask(hostContext, false, new JsonRequestTask.JsonResponseListener() {
            @Override
            public void onSuccess(JSONObject response) {
                // optString returns an empty string when the status is missing, so a missing
                // status is treated as a rejection and not as a parse error.
                if (response.optString("response_status").equalsIgnoreCase("TRUE")) {
                    dialog.setProgressVisibility(View.GONE);
                    dialog.dismiss();
                    PrefHelper.putBooleanPref(AppConfig.getInstance(), "clientOtpAuthStatus_" + clientRole, true);
                    PrefHelper.putStringPref(AppConfig.getInstance(), "clientOtpAuthExpiry_" + clientRole, AppUtils.getCurrentMonthDate());
                    // The HUD is shown again because finishClientSetup continues with network work
                    // and its terminal branches hide a HUD.
                    showLoading();
                    finishClientSetup(fragmentId, viewPosition);
                } else {
                    dialog.setProgressVisibility(View.GONE);
                    // A rejected OTP keeps the dialog open with the server's message, so the user
                    // can retry.
                    AppUtils.showToastText(hostContext, response.optString("message"));
                }
            }

            @Override
            public void onError(String error) {
                dialog.setProgressVisibility(View.GONE);
                AppUtils.showToastText(hostContext, error);
            }
        }, params, NativeLib.getAppBaseUrl(1), "master/v1/ymsOtpValidation", "POST", true, true).execute(new Void[0]);
    }

    /**
     * Finishes a client selection. It clears cached fields after a yard change and, if the client
     * differs from the stored client_role, persists it and takes the full navigateAfterLogin path.
     * Otherwise it uses the shorter same-client refresh. The comparison with the stored
     * client_role is what separates a switch from a re-selection.
     */
    final void finishClientSetup(int fragmentId, int viewPosition) {
        // Role "1" menus are rebuilt before any preference writes, so they reflect the session's
        // state before this call.
        if (loginRole.equalsIgnoreCase("1")) {
            ((HomeScreen) hostContext).updateNavMenu();
            ((HomeScreen) hostContext).updateMenuForRole();
        }

        // A yard change invalidates the field cache of every client in the table, not only the
        // active one, so each client refetches its fields the next time it is opened.
        if (yardChanged) {
            for (ClientConfig config : database.getAllClients()) {
                PrefHelper.putBooleanPref(AppConfig.getInstance(), "is_load_fields_" + config.getClientId(), false);
            }
            yardChanged = false;
        }

        // A new client is written to preferences before navigating, because postDeviceDetails,
        // showRoleNotice and applyClientBranding read client_role, client_name and is_advanced_yms
        // from preferences rather than from the fields.
        if (clientRole != PrefHelper.getIntPref(AppConfig.getInstance(), "client_role")) {
            PrefHelper.putIntPref(AppConfig.getInstance(), "client_role", clientRole);
            PrefHelper.putStringPref(AppConfig.getInstance(), "report_url", reportUrl);
            PrefHelper.putStringPref(AppConfig.getInstance(), "base_url", baseUrl);
            PrefHelper.putStringPref(AppConfig.getInstance(), "client_name", clientName);
            PrefHelper.putStringPref(AppConfig.getInstance(), "client_image", clientImage);
            PrefHelper.putBooleanPref(AppConfig.getInstance(), "is_simplified_yms", simplifiedYms);
            PrefHelper.putBooleanPref(AppConfig.getInstance(), "is_advanced_yms", advancedYms);
            PrefHelper.putBooleanPref(AppConfig.getInstance(), "is_otp_auth", otpAuth);
            PrefHelper.putIntPref(AppConfig.getInstance(), "clientAuthType", clientAuthType);
            PrefHelper.putStringPref(AppConfig.getInstance(), "clientAuthUrl", clientAuthUrl);

            // Non-RMS role "0" on client 1 hands off to RepoLaunchLoader on a background thread
            // instead of navigating directly.
            if (!rmsEnabled && loginRole.equalsIgnoreCase("0") && clientRole == 1) {
                RepoLaunchLoader loader = new RepoLaunchLoader(this, fragmentId, viewPosition);
                ThreadUtils.runInBackground(loader);
            } else {
                ((HomeScreen) hostContext).updateMenuForRole();
                navigateAfterLogin(fragmentId, viewPosition);
            }
        } else {
            // Re-selecting the same client under the repo conditions hands off to
            // RefreshDateLoader in the background.
            boolean repoFlow = !rmsEnabled && loginRole.equalsIgnoreCase("0") && clientRole == 1;
            if (repoFlow) {
                RefreshDateLoader loader = new RefreshDateLoader(this, fragmentId, viewPosition);
                ThreadUtils.runInBackground(loader);
            } else {
                // When today's field stamp is already present, the cache-or-fetch path runs.
                // Otherwise the stamp is written and a forced reload starts, followed by branding
                // and notice cleanup.
                boolean needsFields = PrefHelper.getStringPref(AppConfig.getInstance(), "fields_refresh_date_" + clientRole)
                        .equalsIgnoreCase(AppUtils.getCurrentMonthDate());
                if (needsFields) {
                    refreshFieldsThenOpen(fragmentId, viewPosition);
                } else {
                    PrefHelper.putStringPref(AppConfig.getInstance(), "fields_refresh_date_" + clientRole,
                            AppUtils.getCurrentMonthDate());
                    reloadFields(fragmentId, viewPosition);
                    applyClientBranding();
                    showRoleNotice();
                }
            }
        }
    }

    /**
     * Only when the stored client_role is 8, passes the stored client name to
     * AppUtils.deleteReleaseLetters. It reads preferences, so it acts on the last persisted
     * client.
     */
    final void showRoleNotice() {
        if (PrefHelper.getIntPref(AppConfig.getInstance(), "client_role") == 8) {
            AppUtils.deleteReleaseLetters(hostContext, PrefHelper.getStringPref(AppConfig.getInstance(), "client_name"));
        }
    }

    /**
     * For advanced clients, passes the stored client name to AppUtils.deleteRepokitFiles. Like
     * showRoleNotice, it uses the persisted client, not the in-memory fields.
     */
    final void applyClientBranding() {
        if (PrefHelper.getBooleanPref(AppConfig.getInstance(), "is_advanced_yms")) {
            AppUtils.deleteRepokitFiles(hostContext, PrefHelper.getStringPref(AppConfig.getInstance(), "client_name"));
        }
    }

    /**
     * Replaces the stored dealers with the reply's dealer_info list. The database work runs on a
     * background thread. AppUtils.isSpecialCode(clientRole) is passed to every database call and
     * as both request flags.
     */
    private void fetchDealers() {
        try {
            HashMap<String, String> params = new HashMap<>();
            params.put("userid", loginId);
            params.put("clientId", String.valueOf(clientRole));
            new JsonRequestTask(hostContext, false, new JsonRequestTask.JsonResponseListener() {
                @Override
                public void onSuccess(final JSONObject response) {
                    ThreadUtils.runInBackground(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // Existing dealers are deleted before parsing. A reply without
                                // dealer_info leaves none, and a bad entry partway through keeps
                                // only the entries inserted before it.
                                database.deleteAllDealers(AppUtils.isSpecialCode(clientRole));
                                if (response.has("dealer_info")) {
                                    JSONArray dealerArray = response.getJSONArray("dealer_info");
                                    if (dealerArray.length() > 0) {
                                        for (int i = 0; i < dealerArray.length(); i++) {
                                            JSONObject dealerObj = dealerArray.getJSONObject(i);
                                            CodeNameEntry entry = new CodeNameEntry();
                                            // getString throws on a missing dealer_code or
                                            // dealer_name, which ends the loop at that entry.
                                            entry.setCode(dealerObj.getString("dealer_code"));
                                            entry.setName(dealerObj.getString("dealer_name"));
                                            database.insertDealer(entry, AppUtils.isSpecialCode(clientRole));
                                        }
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }

                @Override
                public void onError(String error) {
                    AppUtils.showToastText(hostContext, error);
                    // A failed request also empties the dealer table, so the screens never keep
                    // dealers from an earlier client.
                    database.deleteAllDealers(AppUtils.isSpecialCode(clientRole));
                }
            }, params, "post/v1/dealer", "POST", AppUtils.isSpecialCode(clientRole), AppUtils.isSpecialCode(clientRole)).execute(new Void[0]);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces the stored yards with the reply's yard_info list on a background thread, then
     * records the last login time for this client and asks the host to show it.
     */
    private void fetchYards() {
        try {
            HashMap<String, String> params = new HashMap<>();
            params.put("userid", loginId);
            params.put("clientId", String.valueOf(clientRole));
            new JsonRequestTask(hostContext, false, new JsonRequestTask.JsonResponseListener() {
                @Override
                public void onSuccess(final JSONObject response) {
                    ThreadUtils.runInBackground(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // Delete-then-insert, as with dealers: a partial or empty reply
                                // leaves only what was inserted.
                                database.deleteAllYards(AppUtils.isSpecialCode(clientRole));
                                if (response.has("yard_info")) {
                                    JSONArray yardArray = response.getJSONArray("yard_info");
                                    if (yardArray.length() > 0) {
                                        for (int i = 0; i < yardArray.length(); i++) {
                                            JSONObject yardObj = yardArray.getJSONObject(i);
                                            CodeNameEntry entry = new CodeNameEntry();
                                            entry.setCode(yardObj.getString("yard_code"));
                                            entry.setName(yardObj.getString("yard_name"));
                                            database.saveYard(entry, AppUtils.isSpecialCode(clientRole));
                                        }
                                    }
                                }

                                // lastLoginTime is stored even when yard_info is missing, as an
                                // empty string if absent. showLastLogin is posted to the main
                                // thread because this code runs in the background.
                                String loginTime = response.optString("lastLoginTime");
                                PrefHelper.putStringPref(AppConfig.getInstance(), "last_login_time_" + clientRole, loginTime);
                                ThreadUtils.runOnMainThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        ((HomeScreen) hostContext).showLastLogin();
                                    }
                                });
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }

                @Override
                public void onError(String error) {
                    AppUtils.showToastText(hostContext, error);
                    // Errors clear the yard table as well as showing a toast.
                    database.deleteAllYards(AppUtils.isSpecialCode(clientRole));
                }
            }, params, "post/v1/yard", "POST", AppUtils.isSpecialCode(clientRole), AppUtils.isSpecialCode(clientRole)).execute(new Void[0]);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches this user's permission values for the client, stores them as per-client preferences,
     * then continues the chain. Role "0" goes to fetchRepoFields; other roles go to
     * fetchEntryFields. Each permission arrives as a string: a missing key or "0" means off, and
     * the same value is also stored as an int. A non-numeric value makes parseInt throw, and that
     * exception is not caught by the JSONException handler.
     */
    private void fetchEntryType(final int fragmentId, final int viewPosition) {
        if (NetworkUtils.isNetworkAvailable(hostContext)) {
            try {
                HashMap<String, String> params = new HashMap<>();
                params.put("userID", loginId);
                params.put("clientId", String.valueOf(clientRole));
                new JsonRequestTask(hostContext, false, new JsonRequestTask.JsonResponseListener() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        try {
                            String responseStatus = response.getString("response_status");
                            // Both TRUE and FALSE count as a valid reply. Only other status values
                            // stop the chain with the server's message.
                            if (responseStatus.equalsIgnoreCase("TRUE") || responseStatus.equalsIgnoreCase("FALSE")) {
                                if (loginRole.equalsIgnoreCase("0")) {
                                    // Repo users always get direct repo switched off and repo
                                    // permission 0 before the register and filter values are
                                    // stored.
                                    PrefHelper.putBooleanPref(AppConfig.getInstance(), "is_direct_repo_" + clientRole, false);
                                    PrefHelper.putIntPref(AppConfig.getInstance(), "repo_permission_" + clientRole, 0);

                                    // For example, yms_register "2" stores true and 2, while a
                                    // missing key stores false and 0.
                                    String registerPerm = response.has("yms_register")
                                            ? response.getString("yms_register") : "0";
                                    PrefHelper.putBooleanPref(AppConfig.getInstance(), "is_yms_register_" + clientRole,
                                            !registerPerm.equalsIgnoreCase("0"));
                                    PrefHelper.putIntPref(AppConfig.getInstance(), "yms_register_permission_" + clientRole,
                                            Integer.parseInt(registerPerm));

                                    String filterPerm = response.has("yms_filter")
                                            ? response.getString("yms_filter") : "0";
                                    PrefHelper.putBooleanPref(AppConfig.getInstance(), "is_yms_filter_" + clientRole,
                                            !filterPerm.equalsIgnoreCase("0"));
                                    PrefHelper.putIntPref(AppConfig.getInstance(), "yms_filter_permission_" + clientRole,
                                            Integer.parseInt(filterPerm));
                                    fetchRepoFields(false, fragmentId, viewPosition);
                                } else {
                                    // Entry and exit permissions use the same string rule. The
                                    // exit value drives is_release_request, which fetchExitFields
                                    // checks to decide whether it also requests release fields.
                                    String entryPerm = response.has("permission_type")
                                            ? response.getString("permission_type") : "0";
                                    String exitPerm = response.has("exitPermission")
                                            ? response.getString("exitPermission") : "0";

                                    PrefHelper.putBooleanPref(AppConfig.getInstance(), "is_direct_entry_" + clientRole,
                                            !entryPerm.equalsIgnoreCase("0"));
                                    PrefHelper.putIntPref(AppConfig.getInstance(), "entry_permission_" + clientRole,
                                            Integer.parseInt(entryPerm));

                                    PrefHelper.putBooleanPref(AppConfig.getInstance(), "is_release_request_" + clientRole,
                                            !exitPerm.equalsIgnoreCase("0"));
                                    PrefHelper.putIntPref(AppConfig.getInstance(), "release_request_permission_" + clientRole,
                                            Integer.parseInt(exitPerm));

                                    // Titles and hints fall back to empty strings when absent,
                                    // replacing any earlier values.
                                    String title = response.optString("entryTitle");
                                    String hint = response.optString("entryHint");
                                    PrefHelper.putStringPref(AppConfig.getInstance(), "entry_title_" + clientRole, title);
                                    PrefHelper.putStringPref(AppConfig.getInstance(), "entry_hint_" + clientRole, hint);

                                    String exitTitle = response.optString("exitTitle");
                                    String exitHint = response.optString("exitHint");
                                    PrefHelper.putStringPref(AppConfig.getInstance(), "exit_title_" + clientRole, exitTitle);
                                    PrefHelper.putStringPref(AppConfig.getInstance(), "exit_hint_" + clientRole, exitHint);

                                    // The last login time is pushed to the host directly, because
                                    // this handler runs on the task's callback thread and not on a
                                    // background thread.
                                    String lastLogin = response.optString("lastLoginTime");
                                    PrefHelper.putStringPref(AppConfig.getInstance(), "last_login_time_" + clientRole, lastLogin);
                                    ((HomeScreen) hostContext).showLastLogin();

                                    // Register and filter permissions are written the same way for
                                    // both roles.
                                    String ymsRegister = response.has("yms_register")
                                            ? response.getString("yms_register") : "0";
                                    PrefHelper.putBooleanPref(AppConfig.getInstance(), "is_yms_register_" + clientRole,
                                            !ymsRegister.equalsIgnoreCase("0"));
                                    PrefHelper.putIntPref(AppConfig.getInstance(), "yms_register_permission_" + clientRole,
                                            Integer.parseInt(ymsRegister));

                                    String ymsFilter = response.has("yms_filter")
                                            ? response.getString("yms_filter") : "0";
                                    PrefHelper.putBooleanPref(AppConfig.getInstance(), "is_yms_filter_" + clientRole,
                                            !ymsFilter.equalsIgnoreCase("0"));
                                    PrefHelper.putIntPref(AppConfig.getInstance(), "yms_filter_permission_" + clientRole,
                                            Integer.parseInt(ymsFilter));
                                    fetchEntryFields(false, fragmentId, viewPosition);
                                }
                            } else {
                                hideLoading();
                                AppUtils.showToastText(hostContext, response.optString("message"));
                            }
                        } catch (JSONException e) {
                            // A parse error hides the HUD without a toast and ends the chain, so
                            // is_load_fields stays false.
                            e.printStackTrace();
                            hideLoading();
                        }
                    }

                    @Override
                    public void onError(String error) {
                        hideLoading();
                        AppUtils.showToastText(hostContext, error);
                    }
                }, params, "post/v1/entryType", "POST", AppUtils.isSpecialCode(clientRole), AppUtils.isSpecialCode(clientRole)).execute(new Void[0]);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // When offline, the chain cannot start, so the HUD is hidden and an error dialog is
            // shown.
            hideLoading();
            showErrorDialog(hostContext, "Please connect your internet. Synchronize application data");
        }
    }

    /**
     * Downloads the entry form definitions for clientRole and saves each section through
     * AppUtils.saveEncryptedFile under a per-client file name and preference key, then chains to
     * fetchExitFields. Missing sections are saved as empty arrays or objects, so an earlier file
     * for a dropped section is overwritten. The direct-entry request, when enabled, runs in
     * parallel and does not gate the chain.
     */
    private void fetchEntryFields(boolean showLoading, final int fragmentId, final int viewPosition) {
        if (NetworkUtils.isNetworkAvailable(hostContext)) {
            if (PrefHelper.getBooleanPref(AppConfig.getInstance(), "is_direct_entry_" + clientRole)) {
                fetchDirectEntryFields(false);
            }

            HashMap<String, String> params = new HashMap<>();
            params.put("clientId", String.valueOf(clientRole));
            new JsonRequestTask(hostContext, showLoading, new JsonRequestTask.JsonResponseListener() {
                @Override
                public void onSuccess(JSONObject response) {
                    try {
                        // Simplified clients use one text list plus an image object. Other clients
                        // use two page arrays plus one image section.
                        if (simplifiedYms) {
                            String textPrefName = "vetextfields_" + clientRole + ".json";
                            String imagePrefName = "veimagefields_" + clientRole + ".json";

                            JSONArray textFields = response.has("entryFields")
                                    ? response.getJSONArray("entryFields") : new JSONArray();
                            AppUtils.saveEncryptedFile(hostContext, textPrefName,
                                    "entry_fields_file_name_" + clientRole, textFields.toString());

                            JSONObject imageFields = response.has("imageFields")
                                    ? response.getJSONObject("imageFields") : new JSONObject();
                            AppUtils.saveEncryptedFile(hostContext, imagePrefName,
                                    "entry_images_file_name_" + clientRole, imageFields.toString());

                            fetchExitFields(false, fragmentId, viewPosition);
                        } else {
                            String pageOnePref = "vefieldpageone_" + clientRole + ".json";
                            String pageTwoPref = "vefieldpagetwo_" + clientRole + ".json";
                            String imagePref = "vefieldsimage_" + clientRole + ".json";

                            JSONArray pageOne = response.has("entryFieldsForFirstPage")
                                    ? response.getJSONArray("entryFieldsForFirstPage") : new JSONArray();
                            JSONArray pageTwo = response.has("entryFieldsForSecondPage")
                                    ? response.getJSONArray("entryFieldsForSecondPage") : new JSONArray();

                            AppUtils.saveEncryptedFile(hostContext, pageOnePref,
                                    "entry_page_one_file_name_" + clientRole, pageOne.toString());
                            AppUtils.saveEncryptedFile(hostContext, pageTwoPref,
                                    "entry_page_two_file_name_" + clientRole, pageTwo.toString());

                            // On advanced clients, client 19 receives images as the imageFields
                            // object; every other case stores the entryImageUploadFields array.
                            // Both go to the same file and preference key.
                            if (advancedYms) {
                                if (clientRole == 19) {
                                    JSONObject images = response.has("imageFields")
                                            ? response.getJSONObject("imageFields") : new JSONObject();
                                    AppUtils.saveEncryptedFile(hostContext, imagePref,
                                            "entry_images_file_name_" + clientRole, images.toString());
                                } else {
                                    JSONArray uploadFields = response.has("entryImageUploadFields")
                                            ? response.getJSONArray("entryImageUploadFields") : new JSONArray();
                                    AppUtils.saveEncryptedFile(hostContext, imagePref,
                                            "entry_images_file_name_" + clientRole, uploadFields.toString());
                                }
                            } else {
                                JSONArray uploadFields = response.has("entryImageUploadFields")
                                        ? response.getJSONArray("entryImageUploadFields") : new JSONArray();
                                AppUtils.saveEncryptedFile(hostContext, imagePref,
                                        "entry_images_file_name_" + clientRole, uploadFields.toString());
                            }

                            fetchExitFields(false, fragmentId, viewPosition);
                        }
                    } catch (JSONException e) {
                        hideLoading();
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(String error) {
                    hideLoading();
                    AppUtils.showToastText(hostContext, error);
                }
            }, params, NativeLib.getAppBaseUrl(1), "master/v2/entryfields", "POST", true, false).execute(new Void[0]);
        } else {
            // The offline branch matches fetchEntryType: the HUD is hidden and an error dialog
            // asks for a connection.
            hideLoading();
            showErrorDialog(hostContext, "Please connect your internet. Synchronize application data");
        }
    }

    /**
     * A side request for the direct-entry pages. Simplified clients ignore its reply, and errors
     * only show a toast, so it never ends or blocks the main chain.
     */
    private void fetchDirectEntryFields(boolean showLoading) {
        if (NetworkUtils.isNetworkAvailable(hostContext)) {
            HashMap<String, String> params = new HashMap<>();
            params.put("clientId", String.valueOf(clientRole));
            new JsonRequestTask(hostContext, showLoading, new JsonRequestTask.JsonResponseListener() {
                @Override
                public void onSuccess(JSONObject response) {
                    if (!simplifiedYms) {
                        try {
                            // Absent pages are saved as empty arrays, replacing any file stored
                            // for an earlier client or day.
                            JSONArray pageOne = response.has("directEntryForFirstPage")
                                    ? response.getJSONArray("directEntryForFirstPage") : new JSONArray();
                            JSONArray pageTwo = response.has("directEntryForSecondPage")
                                    ? response.getJSONArray("directEntryForSecondPage") : new JSONArray();
                            String pageOnePref = "defieldpageone_" + clientRole + ".json";
                            String pageTwoPref = "defieldpagetwo_" + clientRole + ".json";
                            AppUtils.saveEncryptedFile(hostContext, pageOnePref,
                                    "direct_entry_page_one_file_name_" + clientRole, pageOne.toString());
                            AppUtils.saveEncryptedFile(hostContext, pageTwoPref,
                                    "direct_entry_page_two_file_name_" + clientRole, pageTwo.toString());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onError(String error) {
                    AppUtils.showToastText(hostContext, error);
                }
            }, params, NativeLib.getAppBaseUrl(1), "master/v2/directEntry", "POST", true, false).execute(new Void[0]);
        }
    }

    /**
     * Last link of the entry chain: saves the exit form sections, records which sections exist,
     * sets is_load_fields for clientRole and opens the home screen. Unlike the entry fetch, the
     * non-simplified layout leaves an absent section's file untouched and sets a presence flag
     * instead. For example, a reply with only exitFieldsForFirstPage sets page_one true and
     * page_new_exit, page_two and page_three false.
     */
    private void fetchExitFields(boolean showLoading, final int fragmentId, final int viewPosition) {
        if (NetworkUtils.isNetworkAvailable(hostContext)) {
            // Release-request users also fetch the direct repo release fields in parallel.
            if (PrefHelper.getBooleanPref(AppConfig.getInstance(), "is_release_request_" + clientRole)) {
                fetchDirectRepoFields(false);
            }
            HashMap<String, String> params = new HashMap<>();
            params.put("clientId", String.valueOf(clientRole));
            new JsonRequestTask(hostContext, showLoading, new JsonRequestTask.JsonResponseListener() {
                @Override
                public void onSuccess(JSONObject response) {
                    try {
                        if (simplifiedYms) {
                            String textPrefName = "vdtextfields_" + clientRole + ".json";
                            String imagePrefName = "vdimagefields_" + clientRole + ".json";

                            JSONArray textFields = response.has("exitFields")
                                    ? response.getJSONArray("exitFields") : new JSONArray();
                            AppUtils.saveEncryptedFile(hostContext, textPrefName,
                                    "exit_fields_file_name_" + clientRole, textFields.toString());

                            JSONObject imageFields = response.has("imageFields")
                                    ? response.getJSONObject("imageFields") : new JSONObject();
                            AppUtils.saveEncryptedFile(hostContext, imagePrefName,
                                    "exit_images_file_name_" + clientRole, imageFields.toString());

                            // The loaded flag is set before opening, so later
                            // refreshFieldsThenOpen calls reuse these files until reloadFields or
                            // a yard change clears the flag.
                            PrefHelper.putBooleanPref(AppConfig.getInstance(), "is_load_fields_" + clientRole, true);
                            openHomeScreen(fragmentId, viewPosition);
                        } else {
                            if (response.has("newFirstPageFields")) {
                                JSONArray newPageFields = response.getJSONArray("newFirstPageFields");
                                String newPagePref = "vdfieldnewpage_" + clientRole + ".json";
                                AppUtils.saveEncryptedFile(hostContext, newPagePref,
                                        "exit_new_page_file_name_" + clientRole, newPageFields.toString());
                                PrefHelper.putBooleanPref(AppConfig.getInstance(), "page_new_exit_" + clientRole, true);
                            } else {
                                PrefHelper.putBooleanPref(AppConfig.getInstance(), "page_new_exit_" + clientRole, false);
                            }

                            if (response.has("exitFieldsForFirstPage")) {
                                JSONArray pageOne = response.getJSONArray("exitFieldsForFirstPage");
                                String pageOnePref = "vdfieldpageone_" + clientRole + ".json";
                                AppUtils.saveEncryptedFile(hostContext, pageOnePref,
                                        "exit_page_one_file_name_" + clientRole, pageOne.toString());
                                PrefHelper.putBooleanPref(AppConfig.getInstance(), "page_one_" + clientRole, true);
                            } else {
                                PrefHelper.putBooleanPref(AppConfig.getInstance(), "page_one_" + clientRole, false);
                            }

                            if (response.has("exitFieldsForSecondPage")) {
                                JSONArray pageTwo = response.getJSONArray("exitFieldsForSecondPage");
                                String pageTwoPref = "vdfieldpagetwo_" + clientRole + ".json";
                                AppUtils.saveEncryptedFile(hostContext, pageTwoPref,
                                        "exit_page_two_file_name_" + clientRole, pageTwo.toString());
                                PrefHelper.putBooleanPref(AppConfig.getInstance(), "page_two_" + clientRole, true);
                            } else {
                                PrefHelper.putBooleanPref(AppConfig.getInstance(), "page_two_" + clientRole, false);
                            }

                            // The image section follows the entry rule: the imageFields object for
                            // advanced client 19, the exitImageUploadFields array otherwise. Its
                            // presence is recorded in page_three.
                            if (advancedYms) {
                                if (clientRole == 19) {
                                    if (response.has("imageFields")) {
                                        JSONObject images = response.getJSONObject("imageFields");
                                        String imagePref = "vdfieldsimage_" + clientRole + ".json";
                                        AppUtils.saveEncryptedFile(hostContext, imagePref,
                                                "exit_images_file_name_" + clientRole, images.toString());
                                        PrefHelper.putBooleanPref(AppConfig.getInstance(), "page_three_" + clientRole, true);
                                    } else {
                                        PrefHelper.putBooleanPref(AppConfig.getInstance(), "page_three_" + clientRole, false);
                                    }
                                } else {
                                    if (response.has("exitImageUploadFields")) {
                                        JSONArray uploadFields = response.getJSONArray("exitImageUploadFields");
                                        String imagePref = "vdfieldsimage_" + clientRole + ".json";
                                        AppUtils.saveEncryptedFile(hostContext, imagePref,
                                                "exit_images_file_name_" + clientRole, uploadFields.toString());
                                        PrefHelper.putBooleanPref(AppConfig.getInstance(), "page_three_" + clientRole, true);
                                    } else {
                                        PrefHelper.putBooleanPref(AppConfig.getInstance(), "page_three_" + clientRole, false);
                                    }
                                }
                            } else {
                                if (response.has("exitImageUploadFields")) {
                                    JSONArray uploadFields = response.getJSONArray("exitImageUploadFields");
                                    String imagePref = "vdfieldsimage_" + clientRole + ".json";
                                    AppUtils.saveEncryptedFile(hostContext, imagePref,
                                            "exit_images_file_name_" + clientRole, uploadFields.toString());
                                    PrefHelper.putBooleanPref(AppConfig.getInstance(), "page_three_" + clientRole, true);
                                } else {
                                    PrefHelper.putBooleanPref(AppConfig.getInstance(), "page_three_" + clientRole, false);
                                }
                            }

                            PrefHelper.putBooleanPref(AppConfig.getInstance(), "is_load_fields_" + clientRole, true);
                            openHomeScreen(fragmentId, viewPosition);
                        }
                    } catch (JSONException e) {
                        hideLoading();
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(String error) {
                    hideLoading();
                    AppUtils.showToastText(hostContext, error);
                }
            }, params, NativeLib.getAppBaseUrl(1), "master/v2/exitfields", "POST", true, false).execute(new Void[0]);
        }
    }

    /**
     * A side request that stores releaseFieldsForFirstPage, or an empty array when it is absent.
     * Failures only show a toast.
     */
    private void fetchDirectRepoFields(boolean showLoading) {
        if (NetworkUtils.isNetworkAvailable(hostContext)) {
            HashMap<String, String> params = new HashMap<>();
            params.put("clientId", String.valueOf(clientRole));
            new JsonRequestTask(hostContext, showLoading, new JsonRequestTask.JsonResponseListener() {
                @Override
                public void onSuccess(JSONObject response) {
                    try {
                        JSONArray pageOne = response.has("releaseFieldsForFirstPage")
                                ? response.getJSONArray("releaseFieldsForFirstPage") : new JSONArray();
                        String pageOnePref = "rrfieldspage_" + clientRole + ".json";
                        AppUtils.saveEncryptedFile(hostContext, pageOnePref,
                                "release_request_page_file_name_" + clientRole, pageOne.toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(String error) {
                    AppUtils.showToastText(hostContext, error);
                }
            }, params, NativeLib.getAppBaseUrl(1), "master/v2/directRepoRelease", "POST", true, false).execute(new Void[0]);
        }
    }

    /**
     * Downloads the repo form for role "0" users. Simplified clients save a text list and an image
     * object, start the anywhere-parking fetch in parallel and continue to fetchEntryFields. Other
     * clients save the paged layout, set is_load_fields and open the home screen directly, so this
     * chain never fetches their entry or exit fields.
     */
    private void fetchRepoFields(boolean showLoading, final int fragmentId, final int viewPosition) {
        if (NetworkUtils.isNetworkAvailable(hostContext)) {
            HashMap<String, String> params = new HashMap<>();
            params.put("clientId", String.valueOf(clientRole));
            params.put("userid", loginId);
            new JsonRequestTask(hostContext, showLoading, new JsonRequestTask.JsonResponseListener() {
                @Override
                public void onSuccess(JSONObject response) {
                    try {
                        if (simplifiedYms) {
                            String textPrefName = "ratextfields_" + clientRole + ".json";
                            String imagePrefName = "raimagefields_" + clientRole + ".json";

                            JSONArray textFields = response.has("repoFields")
                                    ? response.getJSONArray("repoFields") : new JSONArray();
                            AppUtils.saveEncryptedFile(hostContext, textPrefName,
                                    "repo_fields_file_name_" + clientRole, textFields.toString());

                            JSONObject imageFields = response.has("imageFields")
                                    ? response.getJSONObject("imageFields") : new JSONObject();
                            AppUtils.saveEncryptedFile(hostContext, imagePrefName,
                                    "repo_image_file_name_" + clientRole, imageFields.toString());

                            fetchAnywhereParkingFields(false);
                            fetchEntryFields(false, fragmentId, viewPosition);
                        } else {
                            String pageOnePref = "rafieldpageone_" + clientRole + ".json";
                            String pageTwoPref = "rafieldpagetwo_" + clientRole + ".json";
                            String imagePref = "rafieldsimage_" + clientRole + ".json";

                            JSONArray pageOne = response.has("repoFieldsForFirstPage")
                                    ? response.getJSONArray("repoFieldsForFirstPage") : new JSONArray();
                            AppUtils.saveEncryptedFile(hostContext, pageOnePref,
                                    "repo_page_one_file_name_" + clientRole, pageOne.toString());

                            JSONArray pageTwo = response.has("repoFieldsForSecondPage")
                                    ? response.getJSONArray("repoFieldsForSecondPage") : new JSONArray();
                            AppUtils.saveEncryptedFile(hostContext, pageTwoPref,
                                    "repo_page_two_file_name_" + clientRole, pageTwo.toString());

                            if (advancedYms) {
                                // In the advanced branch, the stored is_RMS preference takes
                                // precedence over client 19. RMS sessions store imageUploadFields;
                                // client 19 stores the imageFields object plus trace and repokit
                                // lists; all others store imageUploadFields.
                                if (PrefHelper.getBooleanPref(AppConfig.getInstance(), "is_RMS")) {
                                    JSONArray uploadFields = response.has("imageUploadFields")
                                            ? response.getJSONArray("imageUploadFields") : new JSONArray();
                                    AppUtils.saveEncryptedFile(hostContext, imagePref,
                                            "repo_image_file_name_" + clientRole, uploadFields.toString());
                                } else if (clientRole == 19) {
                                    JSONObject images = response.has("imageFields")
                                            ? response.getJSONObject("imageFields") : new JSONObject();
                                    AppUtils.saveEncryptedFile(hostContext, imagePref,
                                            "repo_image_file_name_" + clientRole, images.toString());

                                    String traceFields = "ravehicletracerepofieldsfile_" + clientRole + ".json";
                                    JSONArray traceArray = response.has("vehicleTraceFields")
                                            ? response.getJSONArray("vehicleTraceFields") : new JSONArray();
                                    AppUtils.saveEncryptedFile(hostContext, traceFields,
                                            "vehicle_trace_repo_file_name_" + clientRole, traceArray.toString());

                                    String repokitFile = "rarepokitsubmissionfieldsfile_" + clientRole + ".json";
                                    JSONArray repokitFields = response.has("repoKitSubmissionFields")
                                            ? response.getJSONArray("repoKitSubmissionFields") : new JSONArray();
                                    AppUtils.saveEncryptedFile(hostContext, repokitFile,
                                            "repokit_submission_file_name_" + clientRole, repokitFields.toString());
                                } else {
                                    JSONArray uploadFields = response.has("imageUploadFields")
                                            ? response.getJSONArray("imageUploadFields") : new JSONArray();
                                    AppUtils.saveEncryptedFile(hostContext, imagePref,
                                            "repo_image_file_name_" + clientRole, uploadFields.toString());
                                }
                                // Pre- and post-repo lists are saved for every advanced client,
                                // whichever image branch ran.
                                String preRepoPref = "raprerepofieldsfile_" + clientRole + ".json";
                                String postRepoPref = "rapostrepofieldsfile_" + clientRole + ".json";

                                JSONArray preRepo = response.has("preRepoFields")
                                        ? response.getJSONArray("preRepoFields") : new JSONArray();
                                AppUtils.saveEncryptedFile(hostContext, preRepoPref,
                                        "pre_repo_file_name_" + clientRole, preRepo.toString());

                                JSONArray postRepo = response.has("postRepoFields")
                                        ? response.getJSONArray("postRepoFields") : new JSONArray();
                                AppUtils.saveEncryptedFile(hostContext, postRepoPref,
                                        "post_repo_file_name_" + clientRole, postRepo.toString());
                            } else {
                                JSONArray uploadFields = response.has("imageUploadFields")
                                        ? response.getJSONArray("imageUploadFields") : new JSONArray();
                                AppUtils.saveEncryptedFile(hostContext, imagePref,
                                        "repo_image_file_name_" + clientRole, uploadFields.toString());
                            }

                            // Only the non-simplified layout marks fields loaded here. The
                            // simplified layout relies on fetchExitFields further down the chain.
                            PrefHelper.putBooleanPref(AppConfig.getInstance(), "is_load_fields_" + clientRole, true);
                            openHomeScreen(fragmentId, viewPosition);
                        }
                    } catch (JSONException e) {
                        hideLoading();
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(String error) {
                    hideLoading();
                    AppUtils.showToastText(hostContext, error);
                }
            }, params, NativeLib.getAppBaseUrl(1), "master/v2/repofields", "POST", true, false).execute(new Void[0]);
        }
    }

    /**
     * A side request that saves the request and confirmation field lists and their image objects.
     * The reply keys are read exactly as written, and a missing one is saved as an empty array or
     * object.
     */
    private void fetchAnywhereParkingFields(boolean showLoading) {
        if (NetworkUtils.isNetworkAvailable(hostContext)) {
            HashMap<String, String> params = new HashMap<>();
            params.put("clientId", String.valueOf(clientRole));
            new JsonRequestTask(hostContext, showLoading, new JsonRequestTask.JsonResponseListener() {
                @Override
                public void onSuccess(JSONObject response) {
                    try {
                        String requestTextPref = "aptextfields_" + clientRole + ".json";
                        String requestImagePref = "apimagefields_" + clientRole + ".json";
                        String confirmTextPref = "apctextfields_" + clientRole + ".json";
                        String confirmImagePref = "apcimagefields_" + clientRole + ".json";

                        JSONArray requestFields = response.has("anywhereparkreqestFields")
                                ? response.getJSONArray("anywhereparkreqestFields") : new JSONArray();
                        AppUtils.saveEncryptedFile(hostContext, requestTextPref,
                                "anywhere_parking_request_fields_file_name_" + clientRole, requestFields.toString());

                        JSONObject requestImages = response.has("anywhereparkreqestImageFields")
                                ? response.getJSONObject("anywhereparkreqestImageFields") : new JSONObject();
                        AppUtils.saveEncryptedFile(hostContext, requestImagePref,
                                "anywhere_parking_request_image_fields_file_name_" + clientRole, requestImages.toString());

                        JSONArray confirmFields = response.has("anywhereparkconfirmFields")
                                ? response.getJSONArray("anywhereparkconfirmFields") : new JSONArray();
                        AppUtils.saveEncryptedFile(hostContext, confirmTextPref,
                                "anywhere_parking_confirmation_fields_file_name_" + clientRole, confirmFields.toString());

                        JSONObject confirmImages = response.has("anywhereparkconfirmImageFields")
                                ? response.getJSONObject("anywhereparkconfirmImageFields") : new JSONObject();
                        AppUtils.saveEncryptedFile(hostContext, confirmImagePref,
                                "anywhere_parking_confirmation_image_fields_file_name_" + clientRole, confirmImages.toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(String error) {
                    AppUtils.showToastText(hostContext, error);
                }
            }, params, NativeLib.getAppBaseUrl(1), "master/v2/anywhereparkingfields", "POST", true, false).execute(new Void[0]);
        }
    }

    /**
     * Sends an empty parameter map. The five register lists are saved under fixed file names and
     * keys with no client suffix, so every client shares them.
     */
    private void fetchRegisterAssetFields(boolean showLoading) {
        if (NetworkUtils.isNetworkAvailable(hostContext)) {
            HashMap<String, String> params = new HashMap<>();
            new JsonRequestTask(hostContext, showLoading, new JsonRequestTask.JsonResponseListener() {
                @Override
                public void onSuccess(JSONObject response) {
                    try {
                        JSONArray entryFields = response.has("register_entry_fields")
                                ? response.getJSONArray("register_entry_fields") : new JSONArray();
                        JSONArray exitFields = response.has("register_exit_fields")
                                ? response.getJSONArray("register_exit_fields") : new JSONArray();
                        JSONArray buyerFields = response.has("register_exit_buyer_billing_fields")
                                ? response.getJSONArray("register_exit_buyer_billing_fields") : new JSONArray();
                        JSONArray clientFields = response.has("register_exit_client_billing_fields")
                                ? response.getJSONArray("register_exit_client_billing_fields") : new JSONArray();
                        JSONArray hybridFields = response.has("register_exit_hybrid_client_fields")
                                ? response.getJSONArray("register_exit_hybrid_client_fields") : new JSONArray();

                        AppUtils.saveEncryptedFile(hostContext, "veregister_entry.json",
                                "register_entry_fields", entryFields.toString());
                        AppUtils.saveEncryptedFile(hostContext, "vdregister_exit.json",
                                "register_exit_fields", exitFields.toString());
                        AppUtils.saveEncryptedFile(hostContext, "vdregister_exit_buyer_billing.json",
                                "register_exit_buyer_billing_fields", buyerFields.toString());
                        AppUtils.saveEncryptedFile(hostContext, "vdregister_exit_client_billing.json",
                                "register_exit_client_billing_fields", clientFields.toString());
                        AppUtils.saveEncryptedFile(hostContext, "vdregister_exit_hybrid_billing.json",
                                "register_exit_hybrid_billing_fields", hybridFields.toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(String error) {
                    AppUtils.showToastText(hostContext, error);
                }
            }, params, NativeLib.getAppBaseUrl(1), "master/v4/assetRegisterFields", "POST", true, false).execute(new Void[0]);
        }
    }

    /**
     * Reuses the shared dialog field. OK only dismisses the dialog, so the flow stays stopped
     * until something starts the loader again.
     */
    private void showErrorDialog(Context context, String message) {
        dialog = new CommonDialog(context, CommonDialog.DialogType.ERROR_TYPE, context.getString(R.string.app_name),
                message, "OK", new CommonDialog.OnConfirmListener() {
                    @Override
                    public void onConfirm() {
                        dialog.dismiss();
                    }
                });
        dialog.show();
    }

    /**
     * Final routing step. fragmentId 19 skips navigation and only fires homeCallback. Role "0"
     * starts yard and dealer refreshes and opens fragmentId, or 1 if it is 0. Role "1" routes by
     * audit status, notification extras and yard authorization. Any other role opens fragmentId or
     * 1. Every navigating branch first sets req_type and stores viewPosition in view_pos.
     */
    private void openHomeScreen(int fragmentId, int viewPosition) {
        if (fragmentId == 19) {
            hideLoading();
            if (homeCallback != null) {
                homeCallback.onComplete();
            }
        } else if (loginRole.equalsIgnoreCase("0")) {
            // The yard and dealer fetches are not awaited; navigation happens while they run.
            fetchYards();
            if (simplifiedYms) {
                fetchDealers();
            }
            PrefHelper.putStringPref(AppConfig.getInstance(), "req_type", "ra");
            hideLoading();
            PrefHelper.putIntPref(AppConfig.getInstance(), "view_pos", viewPosition);
            // A fragmentId of 0 means no explicit target, so fragment 1 is used.
            int targetFragment = fragmentId != 0 ? fragmentId : 1;
            ((HomeScreen) hostContext).navigateTo(targetFragment, arguments);
        } else if (loginRole.equalsIgnoreCase("1")) {
            PrefHelper.putStringPref(AppConfig.getInstance(), "req_type", "ve");
            hideLoading();
            PrefHelper.putIntPref(AppConfig.getInstance(), "view_pos", viewPosition);
            int targetFragment;

            // Non-PDS users go through the yard authorization check. PDS users default to fragment
            // 23.
            if (!PrefHelper.getBooleanPref(AppConfig.getInstance(), "is_pds")) {
                boolean authorized = PrefHelper.getIntPref(AppConfig.getInstance(), "yard_authorization") == 1;
                if (authorized) {
                    // Each extra is read only if present, so a null or partial bundle gives false,
                    // an empty string or 0.
                    boolean fromNotification = arguments != null && arguments.containsKey("push_notification")
                            && arguments.getBoolean("push_notification");
                    boolean physicalScreen = arguments != null && arguments.containsKey("torvetix_screen")
                            && arguments.getBoolean("torvetix_screen");
                    boolean detailScreen = arguments != null && arguments.containsKey("notificationdetail_screen")
                            && arguments.getBoolean("notificationdetail_screen");
                    String registerId = arguments != null && arguments.containsKey("register_id")
                            ? arguments.getString("register_id") : "";
                    boolean auditPending = arguments != null && arguments.containsKey("auditpending_screen")
                            && arguments.getBoolean("auditpending_screen");
                    int auditTabPos = arguments != null && arguments.containsKey("auditpending_screen_tab_position")
                            ? arguments.getInt("auditpending_screen_tab_position") : 0;
                    boolean vasPending = arguments != null && arguments.containsKey("vaspending_screen")
                            && arguments.getBoolean("vaspending_screen");
                    boolean confirmationDetail = arguments != null && arguments.containsKey("creditconfirmationdetail_screen")
                            && arguments.getBoolean("creditconfirmationdetail_screen");
                    String confirmationId = arguments != null && arguments.containsKey("id")
                            ? arguments.getString("id") : "";

                    // A pending audit from the authentication reply overrides notification extras
                    // and any requested fragment.
                    if (PrefHelper.getBooleanPref(AppConfig.getInstance(), "auditPendingStatus")) {
                        targetFragment = 20;
                        ((HomeScreen) hostContext).navigateTo(targetFragment, arguments);
                        return;
                    } else if (fromNotification) {
                        // The push flag is cleared in the fragment's own arguments, so a later
                        // call with the same bundle does not route to the notification target
                        // again.
                        arguments.putBoolean("push_notification", false);
                        // Notification targets are checked in a fixed order: torvetix_screen,
                        // notification detail, audit pending, VAS pending, then credit
                        // confirmation; the first true flag wins.
                        if (physicalScreen) {
                            // This target is opened with a null bundle. The detail targets get a
                            // fresh bundle holding only their id.
                            targetFragment = 11;
                            ((HomeScreen) hostContext).navigateTo(targetFragment, null);
                            return;
                        } else if (detailScreen) {
                            Bundle bundle = new Bundle();
                            bundle.putString("register_id", registerId);
                            targetFragment = 18;
                            ((HomeScreen) hostContext).navigateTo(targetFragment, bundle);
                            return;
                        } else if (auditPending) {
                            // The audit tab position from the extras replaces viewPosition just
                            // stored in view_pos.
                            PrefHelper.putIntPref(AppConfig.getInstance(), "view_pos", auditTabPos);
                            targetFragment = 20;
                            ((HomeScreen) hostContext).navigateTo(targetFragment, arguments);
                            return;
                        } else if (vasPending) {
                            targetFragment = 23;
                            ((HomeScreen) hostContext).navigateTo(targetFragment, arguments);
                            return;
                        } else if (confirmationDetail) {
                            Bundle bundle = new Bundle();
                            bundle.putString("id", confirmationId);
                            targetFragment = 25;
                            ((HomeScreen) hostContext).navigateTo(targetFragment, bundle);
                            return;
                        }
                    }
                    // A notification with no recognised target falls through to the requested
                    // fragment or defaultScreenId.
                    targetFragment = fragmentId != 0 ? fragmentId : defaultScreenId;
                    ((HomeScreen) hostContext).navigateTo(targetFragment, arguments);
                    return;
                }
                // Users without yard authorization skip the audit and notification routing
                // entirely.
                targetFragment = fragmentId != 0 ? fragmentId : defaultScreenId;
                ((HomeScreen) hostContext).navigateTo(targetFragment, arguments);
                return;
            }
            targetFragment = fragmentId != 0 ? fragmentId : 23;
            ((HomeScreen) hostContext).navigateTo(targetFragment, arguments);
        } else {
            PrefHelper.putStringPref(AppConfig.getInstance(), "req_type", "ve");
            hideLoading();
            PrefHelper.putIntPref(AppConfig.getInstance(), "view_pos", viewPosition);
            // Roles other than "0" and "1" get the ve request type and default to fragment 1, the
            // same as role "0".
            int targetFragment = fragmentId != 0 ? fragmentId : 1;
            ((HomeScreen) hostContext).navigateTo(targetFragment, arguments);
        }
    }

    final void showLoading() {
        // The HUD is shown with hostContext. Calls should be paired with hideLoading, because a
        // second call replaces the reference and the earlier HUD can no longer be dismissed here.
        loadingDialog = ProgressHud.show(hostContext, "Loading...", true, false);
    }

    final void hideLoading() {
        dismissLoadingIfShowing();
    }

    /**
     * Unwraps the HUD's context to find its activity and dismisses only if that activity is
     * neither finishing nor destroyed. The reference is cleared in every case, even when the
     * dismiss is skipped.
     */
    private void dismissLoadingIfShowing() {
        if (loadingDialog != null) {
            if (loadingDialog.isShowing()) {
                // Skip dismissing when the owning activity is already going away
                Context context = ((ContextWrapper) loadingDialog.getContext()).getBaseContext();
                if (context instanceof Activity) {
                    Activity activity = (Activity) context;
                    if (!activity.isFinishing() && !activity.isDestroyed()) {
                        dismissLoadingDialog();
                    }
                } else {
                    dismissLoadingDialog();
                }
            }
            loadingDialog = null;
        }
    }

    /**
     * Any exception from dismiss is swallowed, and finally clears the reference either way.
     */
    private void dismissLoadingDialog() {
        try {
            loadingDialog.dismiss();
        } catch (Exception e) {
        } finally {
            loadingDialog = null;
        }
    }

    /**
     * Registers the device id and token for this user and the client_role from preferences.
     * Success is ignored, errors only show a toast, and nothing is sent when offline.
     */
    private void postDeviceDetails() {
        if (NetworkUtils.isNetworkAvailable(hostContext)) {
            try {
                HashMap<String, String> params = new HashMap<>();
                params.put("userID", loginId);
                params.put("deviceId", PrefHelper.getStringPref(AppConfig.getInstance(), "device_id"));
                params.put("deviceToken", PrefHelper.getStringPref(AppConfig.getInstance(), "device_token"));
                // The client id comes from preferences, not clientRole, so it is the last
                // persisted client.
                params.put("clientID", String.valueOf(PrefHelper.getIntPref(AppConfig.getInstance(), "client_role")));

                new JsonRequestTask(hostContext, false, new JsonRequestTask.JsonResponseListener() {
                    @Override
                    public void onSuccess(JSONObject response) {
                    }

                    @Override
                    public void onError(String error) {
                        AppUtils.showToastText(hostContext, error);
                    }
                }, params, "post/v1/deviceDetails", "POST", AppUtils.isSpecialCode(clientRole), AppUtils.isSpecialCode(clientRole)).execute(new Void[0]);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Selection path for RMS sessions. It does the same version check and field copy as
     * selectClient, but skips the daily client login and OTP. It then applies the
     * persist-and-navigate logic of finishClientSetup without the yard-change reset or the
     * background repo loaders.
     */
    public void selectClientAndNavigate(ClientConfig config, final int fragmentId, final int viewPosition, boolean showLoading) {
        if (showLoading) {
            showLoading();
        }
        clientDomain = config.getMobileVersion();
        if (AppUtils.compareVersions(clientDomain, AppUtils.getVersionForCode(config.getClientId()), "\\.") != 1) {
            clientRole = config.getClientId();
            clientName = config.getClientName();
            clientImage = config.getClientImageUrl();
            clientAuthType = config.getAuthType();
            clientAuthUrl = config.getAuthUrl();
            baseUrl = config.getClientUrl();
            reportUrl = config.getReportUrl();
            simplifiedYms = config.getSimplifiedYms();
            advancedYms = config.getAdvancedYms();
            otpAuth = config.getOtpAuth();

            if (loginRole.equalsIgnoreCase("1")) {
                ((HomeScreen) hostContext).updateNavMenu();
                ((HomeScreen) hostContext).updateMenuForRole();
            }

            // Same switch test as finishClientSetup: a different stored client_role means a full
            // persist and post-login navigation, while the same client only takes the daily
            // refresh branch.
            if (clientRole != PrefHelper.getIntPref(AppConfig.getInstance(), "client_role")) {
                PrefHelper.putIntPref(AppConfig.getInstance(), "client_role", clientRole);
                PrefHelper.putStringPref(AppConfig.getInstance(), "report_url", reportUrl);
                PrefHelper.putStringPref(AppConfig.getInstance(), "base_url", baseUrl);
                PrefHelper.putStringPref(AppConfig.getInstance(), "client_name", clientName);
                PrefHelper.putStringPref(AppConfig.getInstance(), "client_image", clientImage);
                PrefHelper.putBooleanPref(AppConfig.getInstance(), "is_simplified_yms", simplifiedYms);
                PrefHelper.putBooleanPref(AppConfig.getInstance(), "is_advanced_yms", advancedYms);
                PrefHelper.putBooleanPref(AppConfig.getInstance(), "is_otp_auth", otpAuth);
                PrefHelper.putIntPref(AppConfig.getInstance(), "clientAuthType", clientAuthType);
                PrefHelper.putStringPref(AppConfig.getInstance(), "clientAuthUrl", clientAuthUrl);
                ((HomeScreen) hostContext).updateMenuForRole();
                navigateAfterLogin(fragmentId, viewPosition);
            } else {
                if (PrefHelper.getStringPref(AppConfig.getInstance(), "fields_refresh_date_" + clientRole)
                        .equalsIgnoreCase(AppUtils.getCurrentMonthDate())) {
                    refreshFieldsThenOpen(fragmentId, viewPosition);
                } else {
                    PrefHelper.putStringPref(AppConfig.getInstance(), "fields_refresh_date_" + clientRole,
                            AppUtils.getCurrentMonthDate());
                    reloadFields(fragmentId, viewPosition);
                    applyClientBranding();
                    showRoleNotice();
                }
            }
        } else {
            // A rejected version only shows the update dialog; nothing else runs.
            AppUtils.showUpdateDialog(hostContext);
        }
    }

    /**
     * Same as selectClient, but first stores callback so that a chain asked for fragment 19 ends
     * by calling it instead of navigating. The callback is kept for later calls too.
     */
    public void selectClientWithCallback(ClientConfig config, final int fragmentId, final int viewPosition, boolean showLoading, HomeScreen.OnCompleteListener callback) {
        homeCallback = callback;
        if (showLoading) {
            showLoading();
        }
        clientDomain = config.getMobileVersion();
        if (AppUtils.compareVersions(clientDomain, AppUtils.getVersionForCode(config.getClientId()), "\\.") != 1) {
            clientRole = config.getClientId();
            clientName = config.getClientName();
            clientImage = config.getClientImageUrl();
            clientAuthType = config.getAuthType();
            clientAuthUrl = config.getAuthUrl();
            baseUrl = config.getClientUrl();
            reportUrl = config.getReportUrl();
            simplifiedYms = config.getSimplifiedYms();
            advancedYms = config.getAdvancedYms();
            otpAuth = config.getOtpAuth();

            boolean authSuccess;
            if (clientRole == 3 && simplifiedYms) {
                authSuccess = PrefHelper.getBooleanPref(AppConfig.getInstance(), "tvsAuthStatus")
                        && PrefHelper.getStringPref(AppConfig.getInstance(), "tvsAuthExpiry")
                                .equalsIgnoreCase(AppUtils.getCurrentMonthDate());
            } else {
                authSuccess = PrefHelper.getBooleanPref(AppConfig.getInstance(), "ymsAuthStatus")
                        && PrefHelper.getStringPref(AppConfig.getInstance(), "ymsAuthExpiry")
                                .equalsIgnoreCase(AppUtils.getCurrentMonthDate());
            }

            if (authSuccess) {
                if (otpAuth && !(PrefHelper.getBooleanPref(AppConfig.getInstance(), "clientOtpAuthStatus_" + clientRole)
                        && PrefHelper.getStringPref(AppConfig.getInstance(), "clientOtpAuthExpiry_" + clientRole)
                                .equalsIgnoreCase(AppUtils.getCurrentMonthDate()))) {
                    hideLoading();
                    requestYmsOtp(true, fragmentId, viewPosition);
                } else {
                    finishClientSetup(fragmentId, viewPosition);
                }
            } else {
                String username;
                String password;
                if (clientRole == 3 && simplifiedYms) {
                    username = PrefHelper.getStringPref(AppConfig.getInstance(), "tvsAuthUser");
                    password = PrefHelper.getStringPref(AppConfig.getInstance(), "tvsAuthPwd");
                } else {
                    username = PrefHelper.getStringPref(AppConfig.getInstance(), "login_id");
                    password = PrefHelper.getStringPref(AppConfig.getInstance(), "password");
                }

                hideLoading();
                if (username.length() > 0 && password.length() > 0) {
                    loginClient(username, password, fragmentId, viewPosition);
                } else {
                    String title = (clientRole == 3 && simplifiedYms) ? clientName : "YMS";
                    dialog = new CommonDialog(hostContext, CommonDialog.DialogType.CLIENT_LOGIN, title, username,
                            new CommonDialog.OnLoginListener() {
                                @Override
                                public void onCancel() {
                                    hideLoading();
                                    ((HomeScreen) hostContext).finish();
                                }

                                @Override
                                public void onLoginSubmitted(String username, String password) {
                                    if (NetworkUtils.isNetworkAvailable(hostContext)) {
                                        dialog.setProgressVisibility(View.VISIBLE);
                                        loginClient(username, password, fragmentId, viewPosition);
                                    } else {
                                        AppUtils.showNetworkErrorSnackbar(hostContext);
                                    }
                                }
                            });
                    dialog.setCancelable(false);
                    dialog.show();
                }
            }
        } else {
            hideLoading();
            AppUtils.showUpdateDialog(hostContext);
        }
    }

    /**
     * Same as selectClientAndNavigate, but first stores callback for the fragment 19 case in
     * openHomeScreen.
     */
    public void selectClientAndNavigateWithCallback(ClientConfig config, final int fragmentId, final int viewPosition, boolean showLoading, HomeScreen.OnCompleteListener callback) {
        homeCallback = callback;
        if (showLoading) {
            showLoading();
        }
        clientDomain = config.getMobileVersion();
        if (AppUtils.compareVersions(clientDomain, AppUtils.getVersionForCode(config.getClientId()), "\\.") != 1) {
            clientRole = config.getClientId();
            clientName = config.getClientName();
            clientImage = config.getClientImageUrl();
            clientAuthType = config.getAuthType();
            clientAuthUrl = config.getAuthUrl();
            baseUrl = config.getClientUrl();
            reportUrl = config.getReportUrl();
            simplifiedYms = config.getSimplifiedYms();
            advancedYms = config.getAdvancedYms();
            otpAuth = config.getOtpAuth();

            if (loginRole.equalsIgnoreCase("1")) {
                ((HomeScreen) hostContext).updateNavMenu();
                ((HomeScreen) hostContext).updateMenuForRole();
            }

            if (clientRole != PrefHelper.getIntPref(AppConfig.getInstance(), "client_role")) {
                PrefHelper.putIntPref(AppConfig.getInstance(), "client_role", clientRole);
                PrefHelper.putStringPref(AppConfig.getInstance(), "report_url", reportUrl);
                PrefHelper.putStringPref(AppConfig.getInstance(), "base_url", baseUrl);
                PrefHelper.putStringPref(AppConfig.getInstance(), "client_name", clientName);
                PrefHelper.putStringPref(AppConfig.getInstance(), "client_image", clientImage);
                PrefHelper.putBooleanPref(AppConfig.getInstance(), "is_simplified_yms", simplifiedYms);
                PrefHelper.putBooleanPref(AppConfig.getInstance(), "is_advanced_yms", advancedYms);
                PrefHelper.putBooleanPref(AppConfig.getInstance(), "is_otp_auth", otpAuth);
                PrefHelper.putIntPref(AppConfig.getInstance(), "clientAuthType", clientAuthType);
                PrefHelper.putStringPref(AppConfig.getInstance(), "clientAuthUrl", clientAuthUrl);
                ((HomeScreen) hostContext).updateMenuForRole();
                navigateAfterLogin(fragmentId, viewPosition);
            } else {
                if (PrefHelper.getStringPref(AppConfig.getInstance(), "fields_refresh_date_" + clientRole)
                        .equalsIgnoreCase(AppUtils.getCurrentMonthDate())) {
                    refreshFieldsThenOpen(fragmentId, viewPosition);
                } else {
                    PrefHelper.putStringPref(AppConfig.getInstance(), "fields_refresh_date_" + clientRole,
                            AppUtils.getCurrentMonthDate());
                    reloadFields(fragmentId, viewPosition);
                    applyClientBranding();
                    showRoleNotice();
                }
            }
        } else {
            AppUtils.showUpdateDialog(hostContext);
        }
    }

    /**
     * Forces a full refresh of the active client. It shows the HUD, clears its loaded flag, starts
     * MasterSync and reruns the role's fetch chain with default targets 0 and 0, which ends in
     * openHomeScreen.
     */
    public void resetFieldsAndReload() {
        showLoading();
        PrefHelper.putBooleanPref(AppConfig.getInstance(), "is_load_fields_" + clientRole, false);
        // MasterSync runs alongside the field chain. The chain does not wait for it.
        new MasterSync(hostContext);
        ensureFieldsLoaded(0, 0);
    }
}
