/*
 * Runs the app's home screen: a side drawer that opens from the END edge, and one frame container
 * whose fragment is swapped for the chosen screen. Every route into a screen ends in navigateTo
 * with an integer position. These routes are drawer taps, broadcasts with the "HomeScreen" action,
 * back and up presses, activity results and callbacks from fragments. navigateTo records
 * currentPosition, and for most list screens it also records the "previous_fragment" preference,
 * which back and up read to return. The stock and OCR tracing tables are read and written through
 * ThreadUtils on a background thread, and each result hops back to the main thread before any view
 * is touched. onCreate has to run initViews before anything reads navMenu or the badge views, and
 * it then opens position 0.
 */
package com.telvotia.app.yms.screen;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.rendanor.DrareRexListFragment;
import app.rendanor.DrareRexDetailsFragment2;
import navigation.CreditNavigation;
import callback.CreditConfirmationReuploadSuccessCallback;
import app.dialogs.CommonDialog;
import app.network.JsonRequestTask;
import app.network.NetworkUtils;
import app.notifications.NotificationsFragment;
import app.audit.model.ClientConfig;
import app.audit.model.VehicleDetails2;
import app.inqueue.CompareLeadReportFragment;
import app.inqueue.CompleteFragment;
import app.inqueue.DashboardFragment;
import app.inqueue.InQueueFragment;
import app.inqueue.LeadListFragment;
import app.inqueue.OcrTracingFragment;
import app.inqueue.PendingLeadsFragment;
import app.inqueue.TorveTixFragment;
import app.inqueue.TorveTixFragment2;
import app.inqueue.PickupDropFragment;
import app.inqueue.PostRepoFragment;
import app.inqueue.ProfilePhotoFragment;
import app.inqueue.TabbedFragment;
import app.inqueue.VehicleTabFragment;
import app.inqueue.WebReportFragment;
import app.inqueue.YmsLoaderFragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.material.navigation.NavigationView;
import com.telvotia.app.yms.R;
import com.telvotia.app.yms.mvi.ui.BaseLocationProviderActivity;
import com.telvotia.app.yms.widgets.CustomBottomAppBar;

import threading.ThreadUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import util.AppUtils;
import util.BackgroundJobScheduler;
import util.PrefHelper;
import util.YmsDatabaseHelper;

import vas.VasCompletedFragment;
import vas.VasPendingFragment;

/**
 * The activity is the drawer's item listener, the CreditNavigation target (navigateToReupload) and
 * the re-upload callback (onUploadSuccess). Location fixes arrive from the base class through
 * onLocationReceived.
 */
public class HomeScreen extends BaseLocationProviderActivity implements NavigationView.OnNavigationItemSelectedListener,
        CreditNavigation, CreditConfirmationReuploadSuccessCallback {

    /**
     * The drawer, toolbar, logo and badge view fields below are all looked up in initViews, so
     * they are null until it has run.
     */
    protected NavigationView navigationView;
    protected ImageView rightToggleView, appLogoView;
    /**
     * Set only by navigateTo case 0, to the YmsLoaderFragment it creates. Drawer refresh and both
     * lookupClient methods cast it to that type, so position 0 has to have run first; onCreate
     * makes sure it has.
     */
    Fragment homeFragment;
    protected FragmentManager fragmentManager;
    public CustomBottomAppBar bottomAppBar;
    public Toolbar toolBar, bottomToolBar;
    protected TextView stockCountView, uploadedCountView, notificationCountView, vasPendingCountView, drareRexCountView, consultantNameView, clientNameView, lastLoginView;
    /**
     * Opened in onCreate. It holds the stock (LPR) rows and the OCR tracing rows that are counted,
     * inserted and cleared across this class.
     */
    YmsDatabaseHelper stockDatabase;
    Context appContext;
    /**
     * Carries login_id, req_type and the launch extras copied in onCreate. It is handed to most
     * navigateTo calls, and those calls write more keys into it.
     */
    private Bundle loginBundle;
    private NetworkUtils networkReceiver;
    private DrawerLayout drawerLayout;
    private ActionBar actionBar;
    private Menu navMenu;
    protected String loginRole, loginId;
    /**
     * The last position passed to navigateTo, set before the switch there. onBackPressed reads it
     * to choose its behaviour, and list screens copy it into "previous_fragment".
     */
    private int currentPosition;
    /**
     * Becomes true on the first back press on a list screen and is cleared by a background thread
     * one second later; a second press inside that window exits.
     */
    private boolean exitPending;
    /**
     * The fragment last built for the container. Activity results with unhandled request codes and
     * permission results are forwarded to it.
     */
    private Fragment currentFragment;
    private Intent stockIntent;
    CommonDialog alertDialog;
    private EditText searchEditText;
    /**
     * Only one listener is held; setLocationListener replaces any earlier one.
     */
    private OnLocationUpdateListener locationListener;

    /**
     * Receives broadcasts with the "HomeScreen" action, registered in onStart. Positions 1, 2, 3,
     * 4, 13, 20 and 21 are routed; any other value, including the default 0 when the extra is
     * missing, is ignored.
     */
    private BroadcastReceiver navigationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int position = intent.getIntExtra("position", 0);

            // A fresh bundle is built for each broadcast, so the list cases that write into their
            // bundle get a non-null one. login_id and req_type are copied from the intent and are
            // null when it lacks them.
            Bundle bundle = new Bundle();
            bundle.putString("login_id", intent.getStringExtra("login_id"));
            bundle.putString("req_type", intent.getStringExtra("req_type"));

            switch (position) {
                case 1:
                    navigateTo(1, bundle);
                    break;
                case 2:
                    navigateTo(2, bundle);
                    break;
                case 3:
                    navigateTo(3, bundle);
                    break;
                case 4:
                    navigateTo(4, bundle);
                    break;
                case 13:
                    navigateTo(13, bundle);
                    break;
                case 20:
                    navigateTo(20, bundle);
                    break;
                case 21:
                    navigateTo(21, bundle);
                    break;
            }
        }
    };

    /**
     * Receives "StockUploadProgressReceiver" broadcasts and updates the stock count badges in the
     * drawer.
     */
    private BroadcastReceiver stockUploadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int status = intent.getIntExtra("status", 0);
            int totalCount = intent.getIntExtra("totalCount", 0);
            int pendingCount = intent.getIntExtra("pendingCount", 0);

            // The main badge shows totalCount, and the second badge shows the "pendingCount"
            // extra.
            stockCountView.setText("" + totalCount);
            uploadedCountView.setText("" + pendingCount);


            // Status 1 shows and animates the upload badge; 0, 2 and 3 hide it; any other value
            // leaves its visibility unchanged.
            if (status == 1) {
                uploadedCountView.setVisibility(View.VISIBLE);
                // getCompoundDrawables returns left, top, right and bottom in that order, so index
                // 0 is the left drawable, which the animation needs to be set.
                Drawable[] drawableArray = uploadedCountView.getCompoundDrawables();
                ObjectAnimator anim;
                // fade the upload indicator in or out depending on its current alpha
                if (DrawableCompat.getAlpha(drawableArray[0]) == 0) {
                    // The direction depends on the alpha read at that moment. A drawable at 0
                    // fades in to 255 and anything else fades out to 0, each over 2000 ms. A
                    // steady run of status-1 broadcasts therefore makes the icon blink.
                    anim = ObjectAnimator.ofPropertyValuesHolder(drawableArray[0], PropertyValuesHolder.ofInt("alpha", 0, 255));
                    anim.setTarget(drawableArray[0]);
                } else {
                    anim = ObjectAnimator.ofPropertyValuesHolder(drawableArray[0], PropertyValuesHolder.ofInt("alpha", 255, 0));
                    anim.setTarget(drawableArray[0]);
                }

                anim.setDuration(2000);
                anim.start();

            } else if (status == 2 || status == 3 || status == 0) {
                uploadedCountView.setVisibility(View.GONE);
            }
        }
    };

    /**
     * Builds the toolbar, drawer, menu and badges in this order. loginRole and stockDatabase must
     * already be set, as onCreate does. Any exception is printed and ends the setup there, leaving
     * the later view fields null.
     */
    private void initViews() {
        try {
            toolBar = findViewById(R.id.tool_bar);
            bottomToolBar = findViewById(R.id.bottom_tool_bar);
            bottomAppBar = findViewById(R.id.bottomAppBar);

            searchEditText = findViewById(R.id.edtxt_search);

            setSupportActionBar(toolBar);   // Setting toolbar as the ActionBar with setSupportActionBar() call

            actionBar = getSupportActionBar();

            // The home layout hides the title and the up arrow; hideHomeLayout turns the arrow
            // back on for full-screen detail positions.
            if (actionBar != null) {
                actionBar.setTitle("");
                actionBar.setDisplayShowTitleEnabled(false);
                actionBar.setDisplayHomeAsUpEnabled(false);
                actionBar.setDisplayShowHomeEnabled(false);
                actionBar.setHomeAsUpIndicator(R.drawable.ic_ab_up_compat);
                // These padding and inset values match showHomeToolbar, so the home look is the
                // same after returning from a detail screen.
                toolBar.setPadding(5, 0, 0, 0);
                toolBar.setContentInsetsAbsolute(10, 0);
            }
            drawerLayout = findViewById(R.id.drawer_layout);
            rightToggleView = (ImageView) toolBar.findViewById(R.id.rightToggle);
            navigationView = findViewById(R.id.nav_view);
            appLogoView = (ImageView) toolBar.findViewById(R.id.app_logo);
            // The client logo comes from the stored "client_image" value and is loaded at 40×40.
            // DiskCacheStrategy.DATA caches the original fetched data rather than the resized
            // result.
            Glide.with(HomeScreen.this)
                    .load(PrefHelper.getStringPref(AppConfig.getInstance(), "client_image"))
                    .override(40, 40)
                    .diskCacheStrategy(DiskCacheStrategy.DATA)
                    .into(appLogoView);

            // get menu from navigationView
            navMenu = navigationView.getMenu();
            // OCR tracing is offered only to login role "0" with the is_RMS preference set.
            navMenu.findItem(R.id.nav_ocr_tracing).setVisible(loginRole.equalsIgnoreCase("0") && PrefHelper.getBooleanPref(AppConfig.getInstance(), "is_RMS"));

            // updateNavMenu only changes item visibility, so it can run before the badge views are
            // found.
            updateNavMenu();

            // badge views of the stock count menu item
            RelativeLayout stockCountMenu = (RelativeLayout) navMenu.findItem(R.id.nav_stock_count).getActionView();
            // The badge TextViews live inside each menu item's action view, so they can only be
            // found after the drawer menu exists.
            stockCountView = (TextView) stockCountMenu.findViewById(R.id.txt_stock_count);
            uploadedCountView = (TextView) stockCountMenu.findViewById(R.id.txt_stock_uploadedcount);

            // The stock row count is read off the main thread, and only the setText goes back to
            // it.
            ThreadUtils.runInBackground(new Runnable() {
                @Override
                public void run() {
                    final int stockCount = stockDatabase.countLprItems();
                    ThreadUtils.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            stockCountView.setText("" + stockCount);
                        }
                    });
                }
            });

            RelativeLayout notificationCountMenu = (RelativeLayout) navMenu.findItem(R.id.nav_notifications).getActionView();
            notificationCountView = (TextView) notificationCountMenu.findViewById(R.id.txt_notification_count);

            RelativeLayout vasPendingCountMenu = (RelativeLayout) navMenu.findItem(R.id.nav_vas_pending).getActionView();
            vasPendingCountView = (TextView) vasPendingCountMenu.findViewById(R.id.txt_vas_pending_count);

            RelativeLayout drareRexCountMenu = (RelativeLayout) navMenu.findItem(R.id.nav_credit_confirmation).getActionView();
            drareRexCountView = (TextView) drareRexCountMenu.findViewById(R.id.txt_credit_confirmation_count);


            // add header items
            View headerView = navigationView.getHeaderView(0);
            // Header view 0 holds the consultant name, client name and last login lines;
            // showLastLogin and updateMenuForRole fill the latter two later.
            consultantNameView = headerView.findViewById(R.id.txt_consultant_name);
            clientNameView = headerView.findViewById(R.id.txt_client_name);
            lastLoginView = headerView.findViewById(R.id.txt_last_login);
            consultantNameView.setText(PrefHelper.getStringPref(AppConfig.getInstance(), "username"));

            // updateMenuForRole writes into clientNameView, so it must come after the header
            // lookup above.
            updateMenuForRole();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts yard_code to the admin URL under the "auditPendingStatus" tag. On "TRUE" it acts only
     * when the returned flag differs from the stored one: it stores the new flag, rebuilds both
     * menus and opens the audit pending list (position 20). "FALSE" shows the server message, or a
     * default one. Any other status does nothing. onRestart calls this.
     */
    private void fetchAuditPendingStatus() {

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("yard_code", loginId);

        new JsonRequestTask(appContext, new JsonRequestTask.JsonResponseListener() {
            @Override
            public void onSuccess(JSONObject response) {
                try {
                    String responseStatus = "";
                    if (response.has("response_status")) {
                        responseStatus = response.getString("response_status");
                    }

                    if (responseStatus.equalsIgnoreCase("TRUE")) {

                        boolean auditPendingStatusPrev = PrefHelper.getBooleanPref(AppConfig.getInstance(), "auditPendingStatus");
                        // optBoolean gives false when the key is absent, so a reply without it
                        // counts as "no audit pending".
                        boolean auditPendingStatus = response.optBoolean("audit_pending_status");

                        // If the flag is unchanged, nothing happens, so a restart does not pull
                        // the user off the current screen.
                        if (auditPendingStatusPrev != auditPendingStatus) {
                            PrefHelper.putBooleanPref(AppConfig.getInstance(), "auditPendingStatus", auditPendingStatus);

                            updateNavMenu();
                            updateMenuForRole();

                            // Case 20 writes login_id, req_type, fragmentPosition and view_pos
                            // into the shared loginBundle.
                            navigateTo(20, loginBundle);
                        }

                    } else if (responseStatus.equalsIgnoreCase("FALSE")) {
                        String errorMessage = response.has("message") ? response.getString("message") : "Error occurred please try again";
                        AppUtils.showToastText(appContext, errorMessage);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String error) {
                AppUtils.showToastText(appContext, error);
            }

        },
                params,
                NativeLib.getAdminUrl(1),
                "auditPendingStatus",
                "POST",
                false,
                false).execute(new Void[0]);
    }

    /**
     * Sends the newly stored OCR tracing rows to the RMS URL as {userid, leadList:[{id, type,
     * value}]}. The reply is used to fill in each row's lead details before the OCR tracing list
     * opens. An empty list is still sent.
     */
    private void syncLeadStatus(List<VehicleDetails2> details) {

        try {
            JSONArray jsonArray = new JSONArray();

            for (VehicleDetails2 detail : details) {

                JSONObject obj = new JSONObject();

                // type is selectedData with spaces removed and the first letter lowered: "Reg No"
                // → "RegNo" → "regNo". An empty selectedData fails at charAt(0); the outer catch
                // takes it and nothing is sent.
                String camelCaseString = detail.getSelectedData().replaceAll(" ", "");

                char firstLetter = Character.toLowerCase(camelCaseString.charAt(0));
                String remainingPart = camelCaseString.substring(1);


                // id is the row id returned by insertOcrTracingItem, so the reply can be matched
                // back to the local row.
                obj.put("id", detail.getItemId());
                obj.put("type", firstLetter + remainingPart);
                obj.put("value", detail.getOutputValue());
                jsonArray.put(obj);
            }

            final JSONObject params = new JSONObject();
            params.put("userid", loginId);
            params.put("leadList", jsonArray);

            new JsonRequestTask(HomeScreen.this, true, new JsonRequestTask.JsonResponseListener() {
                @Override
                public void onSuccess(final JSONObject response) {

                    // Reply parsing and database updates move to a background thread; only the
                    // toast and the fragment swap go back to the main thread.
                    ThreadUtils.runInBackground(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                String responseStatus = "";

                                if (response.has("response_status")) {
                                    responseStatus = response.getString("response_status");
                                }

                                if (responseStatus.equalsIgnoreCase("TRUE")) {
                                    // A missing or non-array "leadStatusList" gives null and skips
                                    // the loop, but the OCR tracing list still opens.
                                    final JSONArray arr = response.optJSONArray("leadStatusList");

                                    for (int i = 0; arr != null && i < arr.length(); i++) {

                                        JSONObject jsonObject = arr.optJSONObject(i);

                                        // Missing keys become "" (optString) or 0 (optLong) in the
                                        // row passed to updateOcrTracingItem.
                                        VehicleDetails2 treeDetail = new VehicleDetails2();
                                        treeDetail.setItemId(jsonObject.optLong("id"));
                                        treeDetail.setLeadStatus(jsonObject.optString("lead_status"));
                                        treeDetail.setYmsId(jsonObject.optString("yms_id"));
                                        treeDetail.setContractNo(jsonObject.optString("contract_no"));
                                        treeDetail.setRegNo(jsonObject.optString("reg_no"));
                                        treeDetail.setChassisNo(jsonObject.optString("chassis_no"));
                                        treeDetail.setEngineNo(jsonObject.optString("engine_no"));
                                        treeDetail.setLeadDate(jsonObject.optString("leadDateTime"));
                                        treeDetail.setClientId(jsonObject.optString("client_id"));
                                        treeDetail.setClientName(jsonObject.optString("client_name"));
                                        treeDetail.setRepoKitType(jsonObject.optString("repo_kit"));
                                        treeDetail.setPreRepoStatus(jsonObject.optString("pre_repo_status"));
                                        treeDetail.setPrePoliceDate(jsonObject.optString("pre_repo_police_date"));
                                        treeDetail.setRepoStatus(jsonObject.optString("repo_status"));
                                        treeDetail.setRepoDate(jsonObject.optString("repoDate"));
                                        treeDetail.setRepoKitUrl(jsonObject.optString("repo_kit_url"));

                                        stockDatabase.updateOcrTracingItem(treeDetail);
                                    }

                                    // Shows the OCR tracing list with the same steps as navigateTo
                                    // case 21. The commit is done here because this runs after
                                    // navigateTo has returned. currentPosition is not changed.
                                    ThreadUtils.runOnMainThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            setDrawerEnabled(true);
                                            showHomeToolbar();
                                            navMenu.findItem(R.id.nav_ocr_tracing).setChecked(true);
                                            PrefHelper.putIntPref(AppConfig.getInstance(), "previous_fragment", currentPosition);
                                            currentFragment = new OcrTracingFragment();
                                            if (currentFragment != null) {
                                                fragmentManager = getSupportFragmentManager();
                                                fragmentManager.beginTransaction()
                                                        .replace(R.id.frame_container, currentFragment)
                                                        .commit();
                                            }
                                        }
                                    });
                                } else if (responseStatus.equalsIgnoreCase("FALSE")) {
                                    final String message = response.has("message") ? response.getString("message") : "Error occurred please try again";

                                    ThreadUtils.runOnMainThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            AppUtils.showToastText(HomeScreen.this, message);
                                        }
                                    });
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }

                @Override
                public void onError(String error) {
                    // On a network error only a toast is shown, and the container keeps whatever
                    // it held when the camera closed.
                    AppUtils.showToastText(HomeScreen.this, error);
                }
            }, params, NativeLib.getRMSUrl(1), "getrmsleadstatus", "POST", false, false).execute(new Void[0]);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles the "LPR_RECORDS" JSON array from the camera opened with request 1002, on a
     * background thread. Each record is stored with insertLprItem and then StockActivity opens
     * with request 1003. An empty array or unreadable JSON goes back instead, which from position
     * 15 refreshes the badge and returns to the previous screen.
     */
    private void handleOcrResults(final String results) {

        ThreadUtils.runInBackground(new Runnable() {
            @Override
            public void run() {

                try {
                    Log.i("LPR", "Result: ");
                    JSONArray jsonArray = new JSONArray(results);

                    if (jsonArray.length() > 0) {
                        Log.i("LPR", "Result: ");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);

                            Log.i("LPR", "Result: ");
                            String outputValue = jsonObject.optString("outputValue");
                            // Unlike handleLprResults, records are not skipped or checked for
                            // duplicates here; "unreg/na" in any case is stored as an empty value.
                            if (outputValue.toLowerCase().equals("unreg/na")) {
                                outputValue = "";
                            }

                            // Every whitespace character is removed: "MH 12 AB 1234" becomes
                            // "MH12AB1234".
                            outputValue = outputValue.replaceAll("\\s", "");

                            // vehicleImage is passed for both of the first two arguments.
                            stockDatabase.insertLprItem(jsonObject.optString("vehicleImage"), jsonObject.optString("vehicleImage"), jsonObject.optString("selectedData"), outputValue, jsonObject.optString("ocrValue"));
                        }
                        ThreadUtils.runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                stockIntent = new Intent(appContext, StockActivity.class);
                                startActivityForResult(stockIntent, 1003);

                            }
                        });
                    } else {
                        ThreadUtils.runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                HomeScreen.this.onBackPressed();
                            }
                        });
                    }

                } catch (final JSONException e) {
                    e.printStackTrace();
                    ThreadUtils.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            HomeScreen.this.onBackPressed();
                        }
                    });
                }
            }
        });
    }

    /**
     * Handles the records from the OCR tracing camera opened with request 1005. Each new plate is
     * stored as an OCR tracing row, and the rows are synced when online or shown directly when
     * offline. An empty array or unreadable JSON goes back.
     */
    private void handleLprResults(final String results) {

        ThreadUtils.runInBackground(new Runnable() {
            @Override
            public void run() {

                try {
                    Log.i("LPR", "Result: ");
                    JSONArray jsonArray = new JSONArray(results);

                    if (jsonArray.length() > 0) {
                        final List<VehicleDetails2> details = new ArrayList<>();

                        for (int i = 0; i < jsonArray.length(); i++) {

                            VehicleDetails2 treeDetail = new VehicleDetails2();
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            String outputValue = jsonObject.optString("outputValue");

                            // Exact "na" or "unreg", in any case, are dropped. "unreg/na" is
                            // blanked below, and the isEmpty check then drops it too.
                            if (outputValue.equalsIgnoreCase("na") || outputValue.equalsIgnoreCase("unreg")) {
                                continue;
                            }

                            if (outputValue.equalsIgnoreCase("unreg/na")) {
                                outputValue = "";
                            }

                            outputValue = outputValue.replaceAll("\\s", "");

                            // A value already stored for the same selectedData is not inserted
                            // again. For example, ["NA", "unreg/na", "KA 01 X 9"] stores only
                            // "KA01X9", and only if it is new.
                            if (!outputValue.isEmpty() && !stockDatabase.isDuplicateSelection(jsonObject.optString("selectedData"), outputValue)) {

                                long id = stockDatabase.insertOcrTracingItem(jsonObject.optString("vehicleImage"),
                                        jsonObject.optString("vehicleImage"),
                                        jsonObject.optString("selectedData"),
                                        outputValue);

                                // details collects just the rows inserted in this pass, with their
                                // new ids, for syncLeadStatus.
                                treeDetail.setVehicleImage(jsonObject.optString("vehicleImage"));
                                treeDetail.setSelectedData(jsonObject.optString("selectedData"));
                                treeDetail.setOutputValue(outputValue);
                                treeDetail.setItemId(id);

                                details.add(treeDetail);
                            }
                        }

                        ThreadUtils.runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                // Online, syncLeadStatus opens the list after the server reply,
                                // even when details is empty. Offline, the list opens at once with
                                // local data only.
                                if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
                                    syncLeadStatus(details);
                                } else {
                                    AppUtils.showShortToastResource(getApplicationContext(), R.string.network_request);
                                    setDrawerEnabled(true);
                                    showHomeToolbar();
                                    navMenu.findItem(R.id.nav_ocr_tracing).setChecked(true);
                                    PrefHelper.putIntPref(AppConfig.getInstance(), "previous_fragment", currentPosition);
                                    currentFragment = new OcrTracingFragment();
                                    if (currentFragment != null) {
                                        fragmentManager = getSupportFragmentManager();
                                        fragmentManager.beginTransaction()
                                                .replace(R.id.frame_container, currentFragment)
                                                .commit();
                                    }
                                }
                            }
                        });

                    } else {
                        // No records at all go back. That reaches the first-press exit prompt,
                        // because navigateTo(21) already set currentPosition to 21.
                        ThreadUtils.runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                HomeScreen.this.onBackPressed();
                            }
                        });
                    }

                } catch (final JSONException e) {
                    e.printStackTrace();
                    ThreadUtils.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            HomeScreen.this.onBackPressed();
                        }
                    });
                }
            }
        });
    }

    /**
     * Detail positions 9, 10, 11, 12 and 18 lock the drawer closed and disable the toolbar toggle;
     * list positions unlock it again.
     */
    private void setDrawerEnabled(boolean enabled) {
        if (enabled) {
            rightToggleView.setEnabled(true);
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);

        } else {
            rightToggleView.setEnabled(false);
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }
    }

    /**
     * The position 15 (stock count) path. It posts yard_code to the admin URL under the
     * "sidekickenable" tag. navigateTo(15) does not store "previous_fragment", so back returns to
     * the screen shown before the stock count.
     */
    private void checkStockUploadStatus() {

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("yard_code", loginId);

        new JsonRequestTask(appContext, new JsonRequestTask.JsonResponseListener() {
            @Override
            public void onSuccess(JSONObject response) {
                try {
                    String responseStatus = "";
                    if (response.has("response_status")) {
                        responseStatus = response.getString("response_status");
                    }

                    if (responseStatus.equalsIgnoreCase("TRUE")) {

                        // After a "TRUE" reply it waits 100 ms on a Handler tied to the current
                        // thread's looper, and then counts rows in the background.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                ThreadUtils.runInBackground(new Runnable() {
                                    @Override
                                    public void run() {

                                        final int stockCount = stockDatabase.countLprItems();
                                        final int uploadedCount = stockDatabase.countSyncedLprItems();

                                        ThreadUtils.runOnMainThread(new Runnable() {
                                            @Override
                                            public void run() {

                                                // With no upload running, an empty stock table opens
                                                // the ALPR camera (request 1002, handled by
                                                // handleOcrResults) and otherwise StockActivity
                                                // opens (request 1003).
                                                if (!PrefHelper.getBooleanPref(AppConfig.getInstance(), "stockUploadStatus")) {
                                                    if (stockCount == 0) {

                                                        AppUtils.openAlprCamera(HomeScreen.this, 1002);
                                                    } else {
                                                        stockIntent = new Intent(appContext, StockActivity.class);
                                                        startActivityForResult(stockIntent, 1003);
                                                    }
                                                } else {
                                                    // While an upload runs, equal counts give a generic
                                                    // message; otherwise, for example, 25 uploaded of 40
                                                    // gives "25 out of 40 uploaded!". Then it goes back.
                                                    if (stockCount == uploadedCount) {
                                                        AppUtils.showToastText(appContext, "Syncing stock to YMS Server! Please wait for sometime");
                                                    } else {
                                                        AppUtils.showToastText(appContext, uploadedCount + " out of " + stockCount + " uploaded! Please wait for sometime");
                                                    }
                                                    onBackPressed();
                                                }
                                            }
                                        });
                                    }
                                });
                            }
                        }, 100);

                    } else if (responseStatus.equalsIgnoreCase("FALSE")) {
                        // A "FALSE" reply shows the message and goes back. onError only toasts and
                        // leaves currentPosition at 15.
                        String errorMessage = response.has("message") ? response.getString("message") : "Error occurred please try again";
                        AppUtils.showToastText(appContext, errorMessage);
                        onBackPressed();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String error) {
                AppUtils.showToastText(appContext, error);

            }

        },
                params,
                NativeLib.getAdminUrl(1),
                "sidekickenable",
                "POST",
                false,
                false).execute(new Void[0]);
    }

    /**
     * Looks up the stored client for role in the background. A client id of 0 means none is
     * stored, and a toast is shown. Otherwise the loader fragment in homeFragment selects that
     * client; with is_RMS it uses its navigate variant. position and view_pos pass through
     * unchanged.
     */
    public void lookupClientAndNavigate(final String role, final int position, final int view_pos) {
        ThreadUtils.runInBackground(new Runnable() {
            @Override
            public void run() {

                final ClientConfig clientConfig = stockDatabase.getClientByRole(role);
                ThreadUtils.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (clientConfig.getClientId() != 0) {

                            if (PrefHelper.getBooleanPref(AppConfig.getInstance(), "is_RMS")) {
                                ((YmsLoaderFragment) homeFragment).selectClientAndNavigate(clientConfig, position, view_pos, true);
                            } else {
                                ((YmsLoaderFragment) homeFragment).selectClient(clientConfig, position, view_pos, true);
                            }
                        } else {
                            AppUtils.showToastText(appContext, "Client is Not Added! Please Contact Administrator.");
                        }
                    }
                });
            }
        });
    }

    /**
     * Same as lookupClientAndNavigate, except completeListener is handed on to the loader
     * fragment's callback variants.
     */
    public void lookupClientWithCallback(final String role, final int position, final int view_pos, final OnCompleteListener completeListener) {

        ThreadUtils.runInBackground(new Runnable() {
            @Override
            public void run() {

                final ClientConfig clientConfig = stockDatabase.getClientByRole(role);
                ThreadUtils.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (clientConfig.getClientId() != 0) {

                            if (PrefHelper.getBooleanPref(AppConfig.getInstance(), "is_RMS")) {
                                ((YmsLoaderFragment) homeFragment).selectClientAndNavigateWithCallback(clientConfig, position, view_pos, true, completeListener);
                            } else {
                                ((YmsLoaderFragment) homeFragment).selectClientWithCallback(clientConfig, position, view_pos, true, completeListener);
                            }
                        } else {
                            AppUtils.showToastText(appContext, "Client is Not Added! Please Contact Administrator.");
                        }
                    }
                });
            }
        });
    }

    /**
     * Fixes from the base class go only to the listener set through setLocationListener; with none
     * set they are dropped.
     */
    @Override
    public void onLocationReceived(Location location) {
        if (locationListener != null) {
            locationListener.onLocation(location);
        }
    }

    /**
     * Maps drawer items to navigateTo positions. Most list items reset "view_pos" to 0 first, so
     * the tab fragments open on their first tab.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {

        // check to see which item was being clicked and perform appropriate action
        int id = item.getItemId();

        if (id == R.id.nav_dashboard) {
            PrefHelper.putIntPref(AppConfig.getInstance(), "view_pos", 0);
            navigateTo(14, loginBundle);

        } else if (id == R.id.nav_inqueue) {
            PrefHelper.putIntPref(AppConfig.getInstance(), "view_pos", 0);
            navigateTo(1, loginBundle);

        } else if (id == R.id.nav_pending) {
            PrefHelper.putIntPref(AppConfig.getInstance(), "view_pos", 0);
            navigateTo(3, loginBundle);

        } else if (id == R.id.nav_pending_post_repo) {

            PrefHelper.putIntPref(AppConfig.getInstance(), "view_pos", 0);
            navigateTo(13, loginBundle);

        } else if (id == R.id.nav_completed) {

            PrefHelper.putIntPref(AppConfig.getInstance(), "view_pos", 0);
            // "Completed" also resets the list filter to "ALL".
            PrefHelper.putStringPref(AppConfig.getInstance(), "list_filter_type", "ALL");

            navigateTo(2, loginBundle);

        } else if (id == R.id.nav_compare) {

            PrefHelper.putIntPref(AppConfig.getInstance(), "view_pos", 0);
            navigateTo(4, loginBundle);
        } else if (id == R.id.nav_switch_client) {

            // Switch client rebuilds loginBundle with just login_id and req_type. The launch flags
            // from onCreate are dropped, so the new loader fragment does not act on them again.
            loginBundle = new Bundle();
            loginBundle.putString("login_id", loginId);
            loginBundle.putString("req_type", PrefHelper.getStringPref(AppConfig.getInstance(), "req_type"));

            PrefHelper.putIntPref(AppConfig.getInstance(), "view_pos", 0);

            navigateTo(0, loginBundle);

        } else if (id == R.id.nav_logout) {
            navigateTo(8, null);

        } else if (id == R.id.nav_refresh) {

            PrefHelper.putIntPref(AppConfig.getInstance(), "view_pos", 0);

            // Refresh does not change screens. It asks the loader fragment to reset and reload,
            // and only when a network is available.
            if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
                ((YmsLoaderFragment) homeFragment).resetFieldsAndReload();
            } else {
                AppUtils.showShortToastResource(getApplicationContext(), R.string.network_request);
            }

        } else if (id == R.id.nav_pickup_drop) {

            navigateTo(22, null);

        } else if (id == R.id.nav_auditpendng) {

            PrefHelper.putIntPref(AppConfig.getInstance(), "view_pos", 0);

            navigateTo(20, loginBundle);

        } else if (id == R.id.nav_notifications) {
            navigateTo(17, null);
        } else if (id == R.id.nav_physical_register) {
            navigateTo(11, null);
        } else if (id == R.id.nav_non_yms) {
            navigateTo(16, loginBundle);
        } else if (id == R.id.nav_stock_count) {
            navigateTo(15, null);

        } else if (id == R.id.nav_profile) {
            navigateTo(12, null);

        } else if (id == R.id.nav_ocr_tracing) {
            navigateTo(21, null);

        } else if (id == R.id.nav_vas_pending) {

            // Choosing either VAS sub-item also collapses both sub-items, undoing the expansion
            // made under nav_vas below.
            navMenu.findItem(R.id.nav_vas_pending).setVisible(false);
            navMenu.findItem(R.id.nav_vas_completed).setVisible(false);
            navigateTo(23, null);

        } else if (id == R.id.nav_vas_completed) {

            navMenu.findItem(R.id.nav_vas_pending).setVisible(false);
            navMenu.findItem(R.id.nav_vas_completed).setVisible(false);
            navigateTo(24, null);

        } else if (id == R.id.nav_credit_confirmation) {
            navigateTo(25, null);
        }

        // close nav menu drawer
        drawerLayout.closeDrawer(GravityCompat.END);

        if (id == R.id.nav_vas) {
            // Each tap on nav_vas toggles both sub-items. On expanding, the pending badge shows
            // the stored "vasPendingCount".
            if (!navMenu.findItem(R.id.nav_vas_pending).isVisible()) {

                navMenu.findItem(R.id.nav_vas_pending).setVisible(true);
                navMenu.findItem(R.id.nav_vas_completed).setVisible(true);
                Integer vasPendingCount = PrefHelper.getIntPref(AppConfig.getInstance(), "vasPendingCount");
                if (vasPendingCount != null) {
                    vasPendingCountView.setText(String.valueOf(vasPendingCount));
                }
            } else {
                navMenu.findItem(R.id.nav_vas_pending).setVisible(false);
                navMenu.findItem(R.id.nav_vas_completed).setVisible(false);
            }
            // open menu drawer
            drawerLayout.openDrawer(GravityCompat.END);
        }

        // Returning true marks the tapped item as handled, so the drawer shows it selected.
        return true;
    }

    /**
     * Sets which list items are shown and what they are called, from stored preferences. PDS users
     * lose client switching and the four lists. Other users also get the upload path
     * "YMS/<client_name>/" and the header label, for example "Yard1  (V - x)", where x is the text
     * getVersionForCode gives. An exception stops the changes at that point, leaving the remaining
     * items as they were.
     */
    public void updateMenuForRole() {

        try {
            if (PrefHelper.getBooleanPref(AppConfig.getInstance(), "is_pds")) {

                navMenu.findItem(R.id.nav_switch_client).setVisible(false);
                navMenu.findItem(R.id.nav_inqueue).setVisible(false);
                navMenu.findItem(R.id.nav_pending).setVisible(false);
                navMenu.findItem(R.id.nav_completed).setVisible(false);
                navMenu.findItem(R.id.nav_compare).setVisible(false);

            } else {

                boolean auditPendingStatus = PrefHelper.getBooleanPref(AppConfig.getInstance(), "auditPendingStatus");
                boolean yard_authorization = PrefHelper.getIntPref(AppConfig.getInstance(), "yard_authorization") == 1;
                int clientRole = PrefHelper.getIntPref(AppConfig.getInstance(), "client_role");
                String clientName = PrefHelper.getStringPref(AppConfig.getInstance(), "client_name");
                String clientVersion = AppUtils.getVersionForCode(clientRole);
                boolean isSimplifiedYms = PrefHelper.getBooleanPref(AppConfig.getInstance(), "is_simplified_yms");
                boolean isAdvanced = PrefHelper.getBooleanPref(AppConfig.getInstance(), "is_advanced_yms");
                boolean is_multi_client = PrefHelper.getBooleanPref(AppConfig.getInstance(), "isMultiClient");

                PrefHelper.putStringPref(AppConfig.getInstance(), "image_upload_path", "YMS/" + clientName + "/");
                clientNameView.setText(clientName + "  " + "(V - " + clientVersion + ")");

                // Switch client shows only for a user of several clients.
                navMenu.findItem(R.id.nav_switch_client).setVisible(is_multi_client);

                // A role "1" user with yard authorization and a pending audit sees none of the
                // four lists. The audit pending item, left visible by updateNavMenu, then becomes
                // the way in.
                if (loginRole.equalsIgnoreCase("1") && yard_authorization && auditPendingStatus) {

                    navMenu.findItem(R.id.nav_inqueue).setVisible(false);
                    navMenu.findItem(R.id.nav_pending).setVisible(false);
                    navMenu.findItem(R.id.nav_completed).setVisible(false);
                    navMenu.findItem(R.id.nav_compare).setVisible(false);
                } else {

                    // All four are made visible first, and the branches below hide or retitle some
                    // of them.
                    navMenu.findItem(R.id.nav_inqueue).setVisible(true);
                    navMenu.findItem(R.id.nav_pending).setVisible(true);
                    navMenu.findItem(R.id.nav_completed).setVisible(true);
                    navMenu.findItem(R.id.nav_compare).setVisible(true);

                    if (isSimplifiedYms) {

                        // Simplified YMS with client role 3 titles the lists by login role: "0",
                        // "1", or any other value. Only role "0" keeps the second list, titled
                        // yard/any park.
                        if (clientRole == 3) {

                            if (loginRole.equalsIgnoreCase("0")) {
                                navMenu.findItem(R.id.nav_inqueue).setTitle(R.string.repo_pending);
                                navMenu.findItem(R.id.nav_pending).setTitle(R.string.yard_anypark);
                                navMenu.findItem(R.id.nav_completed).setTitle(R.string.release);
                                navMenu.findItem(R.id.nav_compare).setVisible(true).setTitle(R.string.reports);
                            } else if (loginRole.equalsIgnoreCase("1")) {
                                navMenu.findItem(R.id.nav_inqueue).setTitle(R.string.pending_for_yard);
                                navMenu.findItem(R.id.nav_pending).setVisible(false);
                                navMenu.findItem(R.id.nav_completed).setTitle(R.string.release);
                                navMenu.findItem(R.id.nav_compare).setTitle(R.string.reports);
                            } else {
                                navMenu.findItem(R.id.nav_inqueue).setTitle(R.string.entry_pending);
                                navMenu.findItem(R.id.nav_pending).setVisible(false);
                                navMenu.findItem(R.id.nav_completed).setTitle(R.string.release);
                                navMenu.findItem(R.id.nav_compare).setTitle(R.string.reports);
                            }

                        } else {

                            // Simplified YMS for other client roles has no separate pending list;
                            // compare is hidden for login role "0".
                            navMenu.findItem(R.id.nav_inqueue).setTitle(R.string.inqueue);
                            navMenu.findItem(R.id.nav_pending).setVisible(false);
                            navMenu.findItem(R.id.nav_completed).setTitle(R.string.completed);

                            if (loginRole.equalsIgnoreCase("0")) {
                                navMenu.findItem(R.id.nav_compare).setVisible(false);
                            } else {
                                navMenu.findItem(R.id.nav_compare).setVisible(true).setTitle(R.string.compare);
                            }
                        }

                        // Pending post-repo appears only for advanced YMS with login role "0", in
                        // both the simplified and full layouts.
                        navMenu.findItem(R.id.nav_pending_post_repo).setVisible(isAdvanced && loginRole.equalsIgnoreCase("0")).setTitle(R.string.pending_postrepo);

                    } else {
                        navMenu.findItem(R.id.nav_inqueue).setTitle(R.string.inqueue);
                        navMenu.findItem(R.id.nav_pending).setVisible(true).setTitle(R.string.pending);
                        navMenu.findItem(R.id.nav_pending_post_repo).setVisible(isAdvanced && loginRole.equalsIgnoreCase("0")).setTitle(R.string.pending_postrepo);
                        navMenu.findItem(R.id.nav_completed).setTitle(R.string.completed);

                        if (loginRole.equalsIgnoreCase("0")) {
                            navMenu.findItem(R.id.nav_compare).setVisible(false);
                        } else {
                            navMenu.findItem(R.id.nav_compare).setVisible(true).setTitle(R.string.compare);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets visibility for the drawer items that updateMenuForRole does not manage. PDS users get
     * the VAS item and lose refresh, dashboard, audit pending, notifications, register, non-YMS,
     * stock count and credit confirmation.
     */
    public void updateNavMenu() {

        if (PrefHelper.getBooleanPref(AppConfig.getInstance(), "is_pds")) {

            navMenu.findItem(R.id.nav_dashboard).setVisible(false);
            navMenu.findItem(R.id.nav_refresh).setVisible(false);
            navMenu.findItem(R.id.nav_vas).setVisible(true);
            navMenu.findItem(R.id.nav_auditpendng).setVisible(false);
            navMenu.findItem(R.id.nav_notifications).setVisible(false);
            navMenu.findItem(R.id.nav_physical_register).setVisible(false);
            navMenu.findItem(R.id.nav_non_yms).setVisible(false);
            navMenu.findItem(R.id.nav_stock_count).setVisible(false);
            navMenu.findItem(R.id.nav_credit_confirmation).setVisible(false);

        } else {

            navMenu.findItem(R.id.nav_refresh).setVisible(true);

            boolean auditPendingStatus = PrefHelper.getBooleanPref(AppConfig.getInstance(), "auditPendingStatus");
            boolean yard_authorization = PrefHelper.getIntPref(AppConfig.getInstance(), "yard_authorization") == 1;

            // Outside PDS, items need login role "1". Dashboard needs only no pending audit. Audit
            // pending needs only yard authorization. The rest need both authorization and no
            // pending audit. Non-YMS is always hidden.
            navMenu.findItem(R.id.nav_dashboard).setVisible(loginRole.equalsIgnoreCase("1") && !auditPendingStatus);
            navMenu.findItem(R.id.nav_vas).setVisible(loginRole.equalsIgnoreCase("1") && yard_authorization && !auditPendingStatus);
            navMenu.findItem(R.id.nav_auditpendng).setVisible(loginRole.equalsIgnoreCase("1") && yard_authorization);
            navMenu.findItem(R.id.nav_notifications).setVisible(loginRole.equalsIgnoreCase("1") && yard_authorization && !auditPendingStatus);
            navMenu.findItem(R.id.nav_physical_register).setVisible(loginRole.equalsIgnoreCase("1") && yard_authorization && !auditPendingStatus);
            navMenu.findItem(R.id.nav_non_yms).setVisible(false);
            navMenu.findItem(R.id.nav_stock_count).setVisible(loginRole.equalsIgnoreCase("1") && yard_authorization && !auditPendingStatus);
            navMenu.findItem(R.id.nav_credit_confirmation).setVisible(loginRole.equalsIgnoreCase("1") && yard_authorization && !auditPendingStatus);
        }
    }

    /**
     * Shows the screen for position and records it in currentPosition before anything else. A
     * failure inside is printed, leaving the old fragment on screen but currentPosition already
     * changed. Positions 1, 3, 14, 16 and 20, both branches of 4, and the first and last branches
     * of 2 write into bundle, so their callers pass a non-null one. The switch only builds
     * currentFragment; one replace at the end commits it.
     */
    public void navigateTo(int position, Bundle bundle) {

        int client_role = PrefHelper.getIntPref(AppConfig.getInstance(), "client_role");
        boolean isSimplifiedYms = PrefHelper.getBooleanPref(AppConfig.getInstance(), "is_simplified_yms");

        try {
            currentPosition = position;

            switch (position) {
                case 0:
                    // The loader fragment is also kept in homeFragment for later casts, and it
                    // gets the launch bundle when one is given.
                    currentFragment = new YmsLoaderFragment();
                    homeFragment = currentFragment;
                    if (bundle != null) {
                        currentFragment.setArguments(bundle);
                    }

                    break;
                case 1:
                    setDrawerEnabled(true);
                    showHomeToolbar();
                    bundle.putString("login_id", loginId);
                    bundle.putString("req_type", PrefHelper.getStringPref(AppConfig.getInstance(), "req_type"));
                    navMenu.findItem(R.id.nav_inqueue).setChecked(true);
                    // "previous_fragment" is set to this list position, so back or up from a
                    // detail screen lands here again.
                    PrefHelper.putIntPref(AppConfig.getInstance(), "previous_fragment", currentPosition);

                    // Client role 3 on simplified YMS uses the lead list; login role "0" uses the
                    // in-queue list; everyone else gets the tabbed vehicle screen, told its
                    // position and starting tab.
                    if (3 == client_role && isSimplifiedYms) {
                        currentFragment = new LeadListFragment();
                        bundle.putInt("fragmentPosition", currentPosition);
                    } else if (loginRole.equalsIgnoreCase("0")) {
                        currentFragment = new InQueueFragment();
                    } else {
                        currentFragment = new VehicleTabFragment();
                        bundle.putInt("fragmentPosition", currentPosition);
                        int view_pos = PrefHelper.getIntPref(AppConfig.getInstance(), "view_pos");
                        bundle.putInt("view_pos", view_pos);
                    }
                    currentFragment.setArguments(bundle);

                    break;
                case 8:
                    // Logout builds its warning from database counts in the background and then
                    // shows a dialog that cannot be cancelled. No fragment is swapped.
                    // currentPosition is 8, so "No" and the blocked case go back to
                    // "previous_fragment".
                    ThreadUtils.runInBackground(new Runnable() {
                        @Override
                        public void run() {
                            String dialogMessage = "Do you wish to logout?";
                            boolean status = true;

                            if (loginRole.equalsIgnoreCase("1")) {
                                int stockCount = stockDatabase.countLprItems();
                                int uploadedCount = stockDatabase.countSyncedLprItems();
                                // While a stock upload runs, status becomes false, and "Yes" only
                                // goes back: logout is blocked. For example, 25 of 40 uploaded
                                // gives "'25' out of 40 uploaded".
                                if (PrefHelper.getBooleanPref(AppConfig.getInstance(), "stockUploadStatus")) {
                                    if (stockCount == uploadedCount) {
                                        dialogMessage = "Stock Data Syncing to YMS Server is in progress. Please wait for sometime.";
                                        status = false;
                                    } else {
                                        dialogMessage = "Stock Data Syncing to YMS Server is in progress. '" + uploadedCount + "' out of " + stockCount + " uploaded. Please wait for sometime.";
                                        status = false;
                                    }
                                } else if (stockCount != 0) {
                                    dialogMessage = "'" + stockCount + "' No. of Stock are available under Stock Count. Kindly Submit Stock otherwise Stock will be deleted permanently. \n\nDo you still wish to logout?";
                                }
                            } else if (loginRole.equalsIgnoreCase("0") && PrefHelper.getBooleanPref(AppConfig.getInstance(), "is_RMS")) {
                                int stockCount = stockDatabase.countOcrTracingItems();
                                if (stockCount != 0) {
                                    dialogMessage = "'" + stockCount + "' No. of OCR Leads are available under OCR Tracing. Kindly Complete OCR Leads otherwise Leads will be deleted permanently. \n\nDo you still wish to logout?";
                                }
                            }

                            final boolean finalStatus = status;
                            final String finalDialogMessage = dialogMessage;
                            ThreadUtils.runOnMainThread(new Runnable() {
                                @Override
                                public void run() {
                                    alertDialog = new CommonDialog(HomeScreen.this, CommonDialog.DialogType.CUSTOM_TYPE, "Hi ! " + PrefHelper.getStringPref(AppConfig.getInstance(), "username"), finalDialogMessage, "No", "Yes", new CommonDialog.OnYesNoListener() {
                                        @Override
                                        public void onPositive() {

                                            alertDialog.dismiss();

                                            if (finalStatus) {
                                                ThreadUtils.runInBackground(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        // Both tables are cleared before the session
                                                        // preferences, so the next login starts with no
                                                        // stock or OCR rows.
                                                        stockDatabase.deleteAllLprItems();
                                                        stockDatabase.deleteAllOcrTracingItems();
                                                        ThreadUtils.runOnMainThread(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                PrefHelper.putBooleanPref(AppConfig.getInstance(), "stockUploadStatus", false);
                                                                // finish() does not stop this method; the
                                                                // preferences below are still cleared and the login
                                                                // screen still starts.
                                                                finish();
                                                                PrefHelper.putBooleanPref(AppConfig.getInstance(), "is_RMS", false);
                                                                PrefHelper.putBooleanPref(AppConfig.getInstance(), "is_login", false);
                                                                PrefHelper.putBooleanPref(AppConfig.getInstance(), "is_consultant", false);
                                                                PrefHelper.putIntPref(AppConfig.getInstance(), "client_role", 0);
                                                                PrefHelper.putBooleanPref(AppConfig.getInstance(), "ymsAuthStatus", false);
                                                                PrefHelper.putStringPref(AppConfig.getInstance(), "password", "");
                                                                PrefHelper.putBooleanPref(AppConfig.getInstance(), "tvsAuthStatus", false);
                                                                PrefHelper.putStringPref(AppConfig.getInstance(), "tvsAuthUser", "");
                                                                PrefHelper.putStringPref(AppConfig.getInstance(), "tvsAuthPwd", "");
                                                                PrefHelper.putBooleanPref(AppConfig.getInstance(), "clientOtpAuthStatus_19", false);
                                                                PrefHelper.putBooleanPref(AppConfig.getInstance(), "userAgreementStatus", false);
                                                                PrefHelper.putBooleanPref(AppConfig.getInstance(), "auditPendingStatus", false);

                                                                // back to the login screen
                                                                Intent intent = new Intent(HomeScreen.this, LoginScreen.class);
                                                                startActivity(intent);
                                                            }
                                                        });
                                                    }
                                                });

                                            } else {
                                                HomeScreen.this.onBackPressed();
                                            }
                                        }

                                        @Override
                                        public void onNegative() {
                                            alertDialog.dismiss();
                                            HomeScreen.this.onBackPressed();
                                        }
                                    });

                                    alertDialog.setCancelable(false);
                                    alertDialog.show();
                                }
                            });
                        }
                    });

                    break;
                case 2:
                    setDrawerEnabled(true);
                    showHomeToolbar();
                    navMenu.findItem(R.id.nav_completed).setChecked(true);
                    PrefHelper.putIntPref(AppConfig.getInstance(), "previous_fragment", currentPosition);

                    // Client role 3 on simplified YMS uses the tabbed fragment, login role "0" the
                    // completed list, and others the tabbed vehicle screen.
                    if (3 == client_role && isSimplifiedYms) {
                        currentFragment = new TabbedFragment();
                        bundle.putInt("fragmentPosition", currentPosition);
                        int pos = PrefHelper.getIntPref(AppConfig.getInstance(), "view_pos");
                        bundle.putInt("view_pos", pos);
                    } else if (loginRole.equalsIgnoreCase("0")) {
                        currentFragment = new CompleteFragment();
                    } else {
                        currentFragment = new VehicleTabFragment();
                        bundle.putInt("fragmentPosition", currentPosition);
                        int pos = PrefHelper.getIntPref(AppConfig.getInstance(), "view_pos");
                        bundle.putInt("view_pos", pos);
                    }

                    // Only the CompleteFragment branch tolerates a null bundle; the other two
                    // write into it above.
                    if (bundle != null) {
                        currentFragment.setArguments(bundle);
                    }
                    break;
                case 3:
                    setDrawerEnabled(true);
                    showHomeToolbar();
                    bundle.putString("login_id", loginId);
                    bundle.putString("req_type", PrefHelper.getStringPref(AppConfig.getInstance(), "req_type"));
                    navMenu.findItem(R.id.nav_pending).setChecked(true);
                    PrefHelper.putIntPref(AppConfig.getInstance(), "previous_fragment", currentPosition);

                    // The same three-way choice as case 2, with the pending leads list for login
                    // role "0".
                    if (3 == client_role && isSimplifiedYms) {
                        currentFragment = new TabbedFragment();
                        bundle.putInt("fragmentPosition", currentPosition);
                        int pos = PrefHelper.getIntPref(AppConfig.getInstance(), "view_pos");
                        bundle.putInt("view_pos", pos);
                    } else if (loginRole.equalsIgnoreCase("0")) {
                        currentFragment = new PendingLeadsFragment();
                    } else {
                        currentFragment = new VehicleTabFragment();
                        bundle.putInt("fragmentPosition", currentPosition);
                        int pos = PrefHelper.getIntPref(AppConfig.getInstance(), "view_pos");
                        bundle.putInt("view_pos", pos);
                    }
                    currentFragment.setArguments(bundle);
                    break;
                case 13:

                    setDrawerEnabled(true);
                    showHomeToolbar();
                    navMenu.findItem(R.id.nav_pending_post_repo).setChecked(true);
                    PrefHelper.putIntPref(AppConfig.getInstance(), "previous_fragment", currentPosition);
                    // The post-repo list accepts a null bundle.
                    currentFragment = new PostRepoFragment();
                    if (bundle != null) {
                        currentFragment.setArguments(bundle);
                    }
                    break;
                case 4:

                    setDrawerEnabled(true);
                    showHomeToolbar();
                    navMenu.findItem(R.id.nav_compare).setChecked(true);
                    PrefHelper.putIntPref(AppConfig.getInstance(), "previous_fragment", currentPosition);

                    // Both branches use a tab fragment that needs the position and starting tab,
                    // so compare always needs a bundle.
                    if (3 == client_role && isSimplifiedYms) {
                        currentFragment = new TabbedFragment();
                        bundle.putInt("fragmentPosition", currentPosition);
                        int pos = PrefHelper.getIntPref(AppConfig.getInstance(), "view_pos");
                        bundle.putInt("view_pos", pos);
                    } else {
                        currentFragment = new VehicleTabFragment();
                        bundle.putInt("fragmentPosition", currentPosition);
                        int pos = PrefHelper.getIntPref(AppConfig.getInstance(), "view_pos");
                        bundle.putInt("view_pos", pos);
                    }

                    if (bundle != null) {
                        currentFragment.setArguments(bundle);
                    }
                    break;
                case 16:

                    setDrawerEnabled(true);
                    showHomeToolbar();
                    bundle.putString("login_id", loginId);
                    bundle.putString("req_type", PrefHelper.getStringPref(AppConfig.getInstance(), "req_type"));
                    navMenu.findItem(R.id.nav_non_yms).setChecked(true);
                    PrefHelper.putIntPref(AppConfig.getInstance(), "previous_fragment", currentPosition);
                    // Non-YMS reuses the tabbed vehicle screen; fragmentPosition 16 tells it which
                    // list to show.
                    currentFragment = new VehicleTabFragment();
                    bundle.putInt("fragmentPosition", currentPosition);
                    int pos = PrefHelper.getIntPref(AppConfig.getInstance(), "view_pos");
                    bundle.putInt("view_pos", pos);

                    currentFragment.setArguments(bundle);
                    break;

                case 20:

                    setDrawerEnabled(true);
                    showHomeToolbar();
                    bundle.putString("login_id", loginId);
                    bundle.putString("req_type", PrefHelper.getStringPref(AppConfig.getInstance(), "req_type"));
                    navMenu.findItem(R.id.nav_auditpendng).setChecked(true);
                    PrefHelper.putIntPref(AppConfig.getInstance(), "previous_fragment", currentPosition);
                    // Audit pending also uses the tabbed vehicle screen, with fragmentPosition 20.
                    currentFragment = new VehicleTabFragment();
                    bundle.putInt("fragmentPosition", currentPosition);
                    int view_pos = PrefHelper.getIntPref(AppConfig.getInstance(), "view_pos");
                    bundle.putInt("view_pos", view_pos);
                    currentFragment.setArguments(bundle);
                    break;

                case 12:
                    // Positions 9, 10, 11, 12 and 18 are full-screen detail screens: the drawer is
                    // locked, the home layout hidden and the up arrow shown. They do not store
                    // "previous_fragment", so back and up return to the last list screen.
                    setDrawerEnabled(false);
                    hideHomeLayout();
                    currentFragment = new ProfilePhotoFragment();

                    break;
                case 11:
                    setDrawerEnabled(false);
                    hideHomeLayout();
                    currentFragment = new TorveTixFragment2();
                    if (bundle != null) {
                        currentFragment.setArguments(bundle);
                    }

                    break;

                case 18:
                    setDrawerEnabled(false);
                    hideHomeLayout();
                    currentFragment = new TorveTixFragment();
                    if (bundle != null) {
                        currentFragment.setArguments(bundle);
                    }

                    break;
                case 15:
                    // Stock count only starts the server check; its reply opens the camera or
                    // StockActivity, or goes back.
                    checkStockUploadStatus();
                    break;

                case 14: {
                    setDrawerEnabled(true);
                    showHomeToolbar();

                    bundle.putString("login_id", loginId);
                    bundle.putString("req_type", PrefHelper.getStringPref(AppConfig.getInstance(), "req_type"));

                    navMenu.findItem(R.id.nav_dashboard).setChecked(true);
                    PrefHelper.putIntPref(AppConfig.getInstance(), "previous_fragment", currentPosition);
                    // The dashboard writes login_id and req_type into its bundle, so it needs a
                    // non-null one.
                    currentFragment = new DashboardFragment();
                    currentFragment.setArguments(bundle);
                    break;
                }

                case 17: {
                    setDrawerEnabled(true);
                    showHomeToolbar();

                    navMenu.findItem(R.id.nav_notifications).setChecked(true);
                    PrefHelper.putIntPref(AppConfig.getInstance(), "previous_fragment", currentPosition);
                    currentFragment = new NotificationsFragment();
                    break;
                }

                case 25: {
                    setDrawerEnabled(true);
                    showHomeToolbar();

                    navMenu.findItem(R.id.nav_credit_confirmation).setChecked(true);
                    PrefHelper.putIntPref(AppConfig.getInstance(), "previous_fragment", currentPosition);
                    // The credit confirmation list accepts a null bundle, which onUploadSuccess
                    // passes.
                    currentFragment = new DrareRexListFragment();
                    if (bundle != null) {
                        currentFragment.setArguments(bundle);
                    }
                    break;
                }

                case 22:

                    setDrawerEnabled(true);
                    showHomeToolbar();
                    navMenu.findItem(R.id.nav_pickup_drop).setChecked(true);
                    PrefHelper.putIntPref(AppConfig.getInstance(), "previous_fragment", currentPosition);
                    currentFragment = new PickupDropFragment();
                    break;
                case 9:
                    setDrawerEnabled(false);
                    hideHomeLayout();
                    currentFragment = new WebReportFragment();
                    if (bundle != null) {
                        currentFragment.setArguments(bundle);
                    }
                    break;

                case 10:
                    setDrawerEnabled(false);
                    hideHomeLayout();
                    currentFragment = new CompareLeadReportFragment();
                    if (bundle != null) {
                        currentFragment.setArguments(bundle);
                    }
                    break;

                case 21:

                    // OCR tracing counts stored rows first. With none it opens the camera with
                    // request 1005 (results go to handleLprResults); otherwise it shows the list
                    // at once, committing here because the count arrives after navigateTo has
                    // returned.
                    ThreadUtils.runInBackground(new Runnable() {
                        @Override
                        public void run() {
                            final int count = stockDatabase.countOcrTracingItems();
                            ThreadUtils.runOnMainThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (count == 0) {
                                        AppUtils.openAlprCameraWithLimit(HomeScreen.this, 1005, 10);
                                    } else {

                                        setDrawerEnabled(true);
                                        showHomeToolbar();
                                        navMenu.findItem(R.id.nav_ocr_tracing).setChecked(true);
                                        PrefHelper.putIntPref(AppConfig.getInstance(), "previous_fragment", currentPosition);
                                        currentFragment = new OcrTracingFragment();
                                        if (currentFragment != null) {
                                            fragmentManager = getSupportFragmentManager();
                                            fragmentManager.beginTransaction()
                                                    .replace(R.id.frame_container, currentFragment)
                                                    .commit();
                                        }
                                    }
                                }
                            });
                        }
                    });

                    break;

                case 23:

                    setDrawerEnabled(true);
                    showHomeToolbar();
                    navMenu.findItem(R.id.nav_vas_pending).setChecked(true);
                    PrefHelper.putIntPref(AppConfig.getInstance(), "previous_fragment", currentPosition);
                    currentFragment = new VasPendingFragment();
                    break;

                case 24:

                    setDrawerEnabled(true);
                    showHomeToolbar();
                    navMenu.findItem(R.id.nav_vas_completed).setChecked(true);
                    PrefHelper.putIntPref(AppConfig.getInstance(), "previous_fragment", currentPosition);
                    currentFragment = new VasCompletedFragment();
                    break;
            }

            // Positions 8, 15 and 21 are skipped here because they show a dialog or open a screen
            // asynchronously; committing currentFragment for them would re-show the previous
            // fragment.
            if (((position != 8) &&
                    (position != 15) &&
                    (position != 21)) &&
                    (currentFragment != null)) {
                fragmentManager = getSupportFragmentManager();
                fragmentManager.beginTransaction()
                        .replace(R.id.frame_container, currentFragment)
                        .commit();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Request codes used by this class are handled here; any other code is forwarded to the
     * fragment on screen.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            // 1002 is the stock camera. RESULT_OK with non-empty records goes to handleOcrResults;
            // the break inside the if skips the back press. Anything else goes back, which from
            // position 15 refreshes the badge and returns to the previous screen.
            case 1002:
                if (resultCode == RESULT_OK) {
                    Bundle extras = data.getExtras();
                    String recordsString = extras.getString("LPR_RECORDS");
                    if (recordsString.length() > 0) {
                        handleOcrResults(recordsString);
                        break;
                    }
                }
                onBackPressed();
                break;
            // 1005 is the OCR tracing camera. Without records it returns to "previous_fragment",
            // because back at position 21 would start the exit prompt.
            case 1005:
                if (resultCode == RESULT_OK) {
                    Bundle extras = data.getExtras();
                    String recordsString = extras.getString("LPR_RECORDS");
                    if (recordsString.length() > 0) {
                        handleLprResults(recordsString);
                        break;
                    }
                }
                navigateTo(PrefHelper.getIntPref(AppConfig.getInstance(), "previous_fragment"), loginBundle);

                break;
            case 115:
            // StockActivity (1003) and request 115 both go back. From position 15 that recounts
            // the stock badge and returns to the previous screen.
            case 1003:
                onBackPressed();
                break;
            default:
                if (currentFragment != null) {
                    currentFragment.onActivityResult(requestCode, resultCode, data);
                }
        }
    }

    /**
     * Behaves by currentPosition. Positions not listed, such as 0 and 22, ignore back apart from
     * closing an open drawer. Any exception is printed and the press is dropped.
     */
    @Override
    public void onBackPressed() {
        try {
            if (drawerLayout.isDrawerOpen(GravityCompat.END)) {
                drawerLayout.closeDrawer(GravityCompat.END);
            }

            int position = currentPosition;

            // if back button is clicked in these fragments then exit application on a second press
            if (position == 1 || position == 4 || position == 2 || position == 3 ||
                    position == 13 || position == 14 || position == 16 || position == 17 ||
                    position == 20 || position == 21 || position == 23 || position == 24 || position == 25) {
                if (exitPending) {
                    // The press goes to the framework; no transaction in this class adds to the
                    // back stack, so the activity finishes.
                    super.onBackPressed();
                    return;
                }
                exitPending = true;
                AppUtils.showToastText(getApplicationContext(), "Press again to exit");
                new Thread() {
                    @Override
                    public void run() {
                        try {
                            Thread.sleep((int) 1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        } finally {
                            exitPending = false;
                        }
                    }
                }.start();

            } // if back button is clicked in these fragments then go to the previous screen
            else if (position == 8 || position == 9 || position == 10 || position == 11 || position == 12) {

                // Positions 8 to 12 return to the list screen stored in "previous_fragment",
                // passing loginBundle.
                navigateTo(PrefHelper.getIntPref(AppConfig.getInstance(), "previous_fragment"), loginBundle);

            } // if back button is clicked in this fragment then go to the previous screen
            else if (position == 18) {

                navigateTo(PrefHelper.getIntPref(AppConfig.getInstance(), "previous_fragment"), loginBundle);

            } else if (position == 15) {
                // Leaving stock count recounts the LPR rows first, so the badge reflects anything
                // added or uploaded, and then returns to the previous screen.
                ThreadUtils.runInBackground(new Runnable() {
                    @Override
                    public void run() {
                        final int stockCount = stockDatabase.countLprItems();
                        ThreadUtils.runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                stockCountView.setText("" + stockCount);
                                navigateTo(PrefHelper.getIntPref(AppConfig.getInstance(), "previous_fragment"), loginBundle);
                            }
                        });
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets up the layout, database, login role and id, the connectivity receiver, the views and
     * the launch bundle, then opens the loader fragment at position 0. An exception after the
     * database is opened is printed, and the rest of the setup is skipped.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_screen);

        appContext = this;
        stockDatabase = new YmsDatabaseHelper(appContext);
        try {
            loginRole = PrefHelper.getStringPref(AppConfig.getInstance(), "login_role");
            loginId = PrefHelper.getStringPref(AppConfig.getInstance(), "login_id");

            networkReceiver = new NetworkUtils();
            // Each connectivity change schedules the background job for the current login role.
            registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
            networkReceiver.setConnectivityListener(new NetworkUtils.ConnectivityListener() {
                @Override
                public void onConnectivityChanged() {
                    BackgroundJobScheduler.scheduleBackgroundJob(appContext, loginRole);
                }
            });

            // initViews reads loginRole and stockDatabase, so both are assigned above first.
            initViews();

            loginBundle = new Bundle();
            loginBundle.putString("login_id", loginId);
            loginBundle.putString("req_type", PrefHelper.getStringPref(AppConfig.getInstance(), "req_type"));

            // The right-side toolbar icon toggles the END drawer; setDrawerEnabled disables it on
            // detail screens.
            rightToggleView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (drawerLayout.isDrawerOpen(GravityCompat.END)) {
                        drawerLayout.closeDrawer(GravityCompat.END);
                    } else {
                        drawerLayout.openDrawer(GravityCompat.END);
                    }
                }
            });

            navigationView.setNavigationItemSelectedListener(this);

            // Each launch flag is false, "" or 0 when the intent lacks it. The flags are copied
            // into loginBundle, so the loader fragment opened below can go straight to the
            // requested screen.
            boolean not_n = getIntent().hasExtra("push_notification") && getIntent().getBooleanExtra("push_notification", false);
            boolean phy = getIntent().hasExtra("torvetix_screen") && getIntent().getBooleanExtra("torvetix_screen", false);
            boolean n_detail = getIntent().hasExtra("notificationdetail_screen") && getIntent().getBooleanExtra("notificationdetail_screen", false);
            String reg_id = getIntent().hasExtra("register_id") ? getIntent().getStringExtra("register_id") : "";
            boolean audit = getIntent().hasExtra("auditpending_screen") && getIntent().getBooleanExtra("auditpending_screen", false);
            int tab_pos = getIntent().hasExtra("auditpending_screen_tab_position") ? getIntent().getIntExtra("auditpending_screen_tab_position", 0) : 0;
            boolean vas = getIntent().hasExtra("vaspending_screen") && getIntent().getBooleanExtra("vaspending_screen", false);
            boolean credit_confirm = getIntent().hasExtra("creditconfirmationdetail_screen") && getIntent().getBooleanExtra("creditconfirmationdetail_screen", false);
            String credit_confirm_id = getIntent().hasExtra("id") ? getIntent().getStringExtra("id") : "";

            loginBundle.putBoolean("push_notification", not_n);
            loginBundle.putBoolean("torvetix_screen", phy);
            loginBundle.putBoolean("notificationdetail_screen", n_detail);
            loginBundle.putString("register_id", reg_id);
            loginBundle.putBoolean("auditpending_screen", audit);
            loginBundle.putInt("auditpending_screen_tab_position", tab_pos);
            loginBundle.putBoolean("vaspending_screen", vas);
            loginBundle.putBoolean("creditconfirmationdetail_screen", credit_confirm);
            loginBundle.putString("id", credit_confirm_id);

            navigateTo(0, loginBundle);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // All three receivers are unregistered here: the network one from onCreate and the two
        // from onStart.
        unregisterReceiver(networkReceiver);
        unregisterReceiver(navigationReceiver);
        unregisterReceiver(stockUploadReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow appears only on detail screens (hideHomeLayout), and it returns to the list
        // stored in "previous_fragment".
        if (item.getItemId() == android.R.id.home) {
            navigateTo(PrefHelper.getIntPref(AppConfig.getInstance(), "previous_fragment"), loginBundle);
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The location request (34) is answered by the base class; every result also goes to the
        // fragment on screen, and is dropped there when there is none.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (currentFragment != null) {
            currentFragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // When the activity comes back into view, role "1" yard-authorized users outside PDS have
        // their audit status rechecked, if a network is available; a change switches the menus and
        // opens the audit list.
        if (!PrefHelper.getBooleanPref(AppConfig.getInstance(), "is_pds")) {
            if (loginRole.equalsIgnoreCase("1") && PrefHelper.getIntPref(AppConfig.getInstance(), "yard_authorization") == 1) {
                if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
                    fetchAuditPendingStatus();
                } else {
                    AppUtils.showShortToastResource(getApplicationContext(), R.string.network_request);
                }
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Any exception while the framework restores state is discarded, and the activity keeps
        // the state onCreate built.
        try {
            super.onRestoreInstanceState(savedInstanceState);
        } catch (Exception e) {

        }

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // The action strings must match the actions the senders put on their intents, or the
        // receivers never fire.
        registerAppReceiver(navigationReceiver, new IntentFilter("HomeScreen"));
        registerAppReceiver(stockUploadReceiver, new IntentFilter("StockUploadProgressReceiver"));

    }

    /**
     * From API 33 (TIRAMISU) the not-exported flag limits these receivers to broadcasts from this
     * app; earlier levels use the overload without flags.
     */
    private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter);
        }
    }

    /**
     * The listener is stored before checkLocationAndStart runs, so the first fix the base class
     * delivers already has a receiver.
     */
    public void setLocationListener(OnLocationUpdateListener listener) {
        this.locationListener = listener;
        checkLocationAndStart();
    }

    /**
     * Undoes hideHomeLayout: it shows the home layout, hides the up arrow and restores the toolbar
     * padding and insets.
     */
    public void showHomeToolbar() {

        findViewById(R.id.layout).setVisibility(View.VISIBLE);
        if (actionBar != null) {
            actionBar.setTitle("");
            actionBar.setDisplayHomeAsUpEnabled(false);
            actionBar.setDisplayShowHomeEnabled(false);
            toolBar.setPadding(5, 0, 0, 0);
            toolBar.setContentInsetsAbsolute(10, 0);
        }
    }

    /**
     * Counts above 9 show "9+", so 12 shows "9+" and 7 shows "7".
     */
    public void setDrareRexCount(int pendingCount) {
        if (pendingCount > 9) {
            drareRexCountView.setText("9+");
        } else {
            drareRexCountView.setText(String.valueOf(pendingCount));
        }
    }

    public void showLastLogin() {
        // The time is stored per client role; role 3 reads "last_login_time_3". An empty value
        // clears the line.
        int clientRole = PrefHelper.getIntPref(AppConfig.getInstance(), "client_role");
        String lastLoginTime = PrefHelper.getStringPref(AppConfig.getInstance(), "last_login_time_" + clientRole);
        if (lastLoginTime.isEmpty()) {
            lastLoginView.setText("");
        } else {
            lastLoginView.setText("Last Login : " + lastLoginTime);
        }
    }

    /**
     * Opens the re-upload screen of the credit confirmation shown, with its "id" argument.
     */
    @Override
    public void navigateToReupload() {
        Fragment reuploadFragment = new DrareRexDetailsFragment2();
        // The arguments are read from the fragment now in the container, so a fragment must be
        // there.
        reuploadFragment.setArguments(getSupportFragmentManager().findFragmentById(R.id.frame_container).getArguments());
        // Permission results (location, request 1) are handed on to currentFragment.
        currentFragment = reuploadFragment;
        getSupportFragmentManager().beginTransaction().replace(R.id.frame_container, reuploadFragment).commit();
    }

    /**
     * After a re-upload the credit list is loaded again.
     */
    @Override
    public void onUploadSuccess() {
        // Position 25 accepts a null bundle, so the list is built with no arguments.
        navigateTo(25, null);
    }

    public void setNotificationCount(int pendingCount) {
        // Same cap as setDrareRexCount: above 9 shows "9+".
        if (pendingCount > 9) {
            notificationCountView.setText("9+");
        } else {
            notificationCountView.setText(String.valueOf(pendingCount));
        }
    }

    /**
     * Hides the home layout and shows the up arrow with zero toolbar padding and insets, for the
     * full-screen detail positions.
     */
    public void hideHomeLayout() {

        findViewById(R.id.layout).setVisibility(View.GONE);
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
            toolBar.setPadding(0, 0, 0, 0);
            toolBar.setContentInsetsAbsolute(0, 0);
        }
    }

    /**
     * Implemented by screens that need position fixes; they register through setLocationListener.
     */
    public interface OnLocationUpdateListener {
        void onLocation(Location location);
    }

    /**
     * Passed through lookupClientWithCallback to the loader fragment's callback variants.
     */
    public interface OnCompleteListener {
        void onComplete();
    }
}
