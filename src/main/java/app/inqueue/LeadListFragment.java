/*
 * Shows one tab of vehicle leads inside HomeScreen and opens the SimpleYmsStep screen for the lead
 * the user picks. The lifecycle sets things up in order: onAttach stores the activity context,
 * then onCreateView reads the arguments and binds the views, then onActivityCreated calls
 * updateHeaderText, which may start loadLeads. When the network is up, leads are posted for to
 * either the completed-lead endpoint (fragmentPosition 4) or the new-lead endpoint, parsed on a
 * background thread, written to YmsDatabaseHelper, and shown on the main thread. When the network
 * is down, LoadLeadsTask reads those cached rows back instead. Tapping a new-lead row copies its
 * fields into instance fields, which later callbacks read after an optional yard-picker and OTP
 * exchange or an AnyPark details request. The screen also offers a client-switch dropdown and a
 * manual agreement-number search.
 */
package app.inqueue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.audit.model.ClientConfig;
import app.audit.model.InspectionRecord;
import app.audit.model.VehicleDetails;
import app.dialogs.CommonDialog;
import app.dialogs.ProgressHud;
import app.network.JsonRequestTask;
import app.network.NetworkUtils;
import threading.ThreadUtils;
import app.ui.ClientListAdapter2;
import app.ui.CompletedRowAdapter;
import app.ui.TvsClientAdapter;

import com.telvotia.app.yms.R;
import com.telvotia.app.yms.screen.AppConfig;
import com.telvotia.app.yms.screen.HomeScreen;
import com.telvotia.app.yms.screen.SimpleYmsStep;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import util.AppUtils;
import util.PrefHelper;
import util.YmsDatabaseHelper;

/**
 * Acts as its own listener in three roles: refresh for the swipe layout, click for the submit
 * button and client views, and text watcher for contractNoEdit; onTextChanged and afterTextChanged
 * first check that the changed text belongs to that field.
 */
public class LeadListFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, TextWatcher {

    /**
     * Adapter for completed leads, rebuilt on each call to showCompletedLeads and filtered by the
     * toolbar search watcher.
     */
    private CompletedRowAdapter listAdapter;
    /**
     * Written on a background thread by the completed-lead response handler and by LoadLeadsTask,
     * then read on the main thread in the posted showCompletedLeads call.
     */
    private List<InspectionRecord> completedLeads;
    /**
     * Scratch record reused for each element of the completed-lead array while it is parsed and
     * stored.
     */
    private InspectionRecord currentLead;
    protected Toolbar toolbar;
    private TextView emptyView;
    private TextView countText;
    private TextView timeText;
    private TextView clientNameText;
    private TextView headerText;
    private TextView agreementHintText;
    private TextView filterNameText;
    private EditText contractNoEdit;
    private EditText searchEdit;
    /**
     * The single watcher currently attached to the toolbar search field; it is replaced whenever a
     * list is shown and removed in onDestroyView.
     */
    private TextWatcher searchWatcher;
    public SwipeRefreshLayout swipeRefresh;
    private ScrollView agreementLayout;
    private Button submitButton;
    private RecyclerView recyclerView;
    /**
     * Set in onAttach and used for requests, toasts and the database; bindViews and onRowClick
     * cast it to HomeScreen, so the host activity must be a HomeScreen.
     */
    private Context activityContext;
    private ProgressHud progressDialog;
    private YmsDatabaseHelper localDb;
    /**
     * Built afresh by each path that opens SimpleYmsStep: manual search, a direct row tap, AnyPark
     * success and OTP success.
     */
    private Intent stepIntent;

    /**
     * Holds the response_status string of the most recent search or lead-list response; it is
     * compared case-insensitively with "TRUE".
     */
    protected String responseStatus;
    /**
     * Trimmed contents of contractNoEdit at submit time, sent as the "lead" parameter of the
     * search request.
     */
    protected String agreementNo;
    /**
     * Filled from the response's serverTime key, or set to "" when the key is absent, and shown in
     * timeText; it stays null until the first list response arrives.
     */
    protected String serverTime;

    /**
     * This field and the lead fields below it are copied from the tapped row in onEntryAction,
     * because requestOtp, verifyOtp and loadAnyParkDetails run later in async callbacks and read
     * them from here.
     */
    private String ymsId;
    private String contractNo;
    private String customerName;
    private String regNo;
    private String vehicleYear;
    private String vehicleMake;
    private String vehicleModel;
    private String engineNo;
    private String chassisNo;
    private String branchCode;
    private String leadDate;
    private String vehicleCategory;
    /**
     * Set from the yard picker before requestOtp runs; it is sent as yardcode and forwarded as
     * yard_code after OTP success.
     */
    private String yardCode;

    private LinearLayout clientDropdown;
    private EditText clientSearchEdit;
    /**
     * The arguments bundle; onRowClick puts a "link" entry into it before passing it to
     * navigateTo.
     */
    protected Bundle args;
    private ImageView refreshImage;
    /**
     * Chooses both the data source and the header: position 4 uses completed leads, any other
     * value uses new leads.
     */
    private int fragmentPosition;
    private ListView clientListView;
    /**
     * Sub-tab index; within a position, updateHeaderText uses it only to pick the header text.
     */
    private int viewPos;
    private ClientListAdapter2 clientAdapter;
    private String loginId;
    /**
     * Request type sent to the server and used as the cache key for stored rows; the row-tap logic
     * compares it with "ve" and "apc".
     */
    private String reqType;
    /**
     * Role string read from preferences; the code compares it with "0", "1" and "2".
     */
    private String loginRole;
    private String clientName;
    /**
     * Client id read from preferences; it is sent as clientId and passed to AppUtils.isSpecialCode
     * for every request and database call.
     */
    private int clientRole;
    private boolean simplifiedYms;
    private TvsClientAdapter newLeadAdapter;
    /**
     * Written by the new-lead parser or by LoadLeadsTask off the main thread, then shown through
     * showNewLeads on the main thread.
     */
    private List<VehicleDetails> newLeads;
    /**
     * Decides whether updateHeaderText ends by calling loadLeads; it starts from the isLoad
     * argument and the position 1 branches can override it.
     */
    private boolean shouldLoad = false;

    /**
     * Uses the Activity overload of onAttach to keep the context for later calls, and enables the
     * options menu.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        setHasOptionsMenu(true);
        this.activityContext = activity;
    }

    /**
     * searchEdit lives in the activity's toolbar and outlives this view, so the watcher is
     * detached here; otherwise it would keep pointing at this fragment's adapters.
     */
    @Override
    public void onDestroyView() {
        if (this.searchEdit != null && this.searchWatcher != null) {
            this.searchEdit.removeTextChangedListener(this.searchWatcher);
        }
        this.searchWatcher = null;
        super.onDestroyView();
    }

    /**
     * Inflates the layout, reads the arguments and preferences, binds the views and registers the
     * listeners. Everything after the inflate sits in one try block, so an exception leaves the
     * later listeners unregistered but still returns the view.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_dynamic, container, false);
        try {
            // A new database helper is created on every view creation; onAttach must already have
            // set activityContext.
            localDb = new YmsDatabaseHelper(this.activityContext);
            Bundle bundle = getArguments();
            this.args = bundle;
            if (bundle != null && bundle.containsKey("fragmentPosition")) {
                this.fragmentPosition = this.args.getInt("fragmentPosition");
            }
            if (this.args != null && this.args.containsKey("view_pos")) {
                this.viewPos = this.args.getInt("view_pos");
            }
            if (this.args != null && this.args.containsKey("login_id")) {
                this.loginId = this.args.getString("login_id");
            }
            if (this.args != null && this.args.containsKey("req_type")) {
                this.reqType = this.args.getString("req_type");
            }
            // Only position 1 writes its req_type to preferences.
            if (this.fragmentPosition == 1) {
                PrefHelper.putStringPref(AppConfig.getInstance(), "req_type", this.reqType);
            }
            // Auto-load defaults to true: with no bundle, or no isLoad key, shouldLoad is true;
            // isLoad=false makes it false, and updateHeaderText may still override it.
            this.shouldLoad = this.args == null || !this.args.containsKey("isLoad") || this.args.getBoolean("isLoad");
            this.loginRole = PrefHelper.getStringPref(AppConfig.getInstance(), "login_role");
            this.clientRole = PrefHelper.getIntPref(AppConfig.getInstance(), "client_role");
            this.simplifiedYms = PrefHelper.getBooleanPref(AppConfig.getInstance(), "is_simplified_yms");
            this.clientName = PrefHelper.getStringPref(AppConfig.getInstance(), "client_name");
            // Must run before the listener calls below, because it assigns every view field they
            // use.
            bindViews(rootView);
            this.clientSearchEdit.addTextChangedListener(new ClientSearchWatcher());
            this.clientNameText.setText(this.clientName);
            this.clientNameText.setOnClickListener(this);
            this.clientDropdown.setOnClickListener(this);
            this.refreshImage.setOnClickListener(this);
            this.submitButton.setOnClickListener(this);
            this.swipeRefresh.setOnRefreshListener(this);
            // The fragment itself filters and uppercases this field through its TextWatcher
            // methods.
            this.contractNoEdit.addTextChangedListener(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rootView;
    }

    /**
     * Filters the client dropdown as the user types in its search box.
     */
    class ClientSearchWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int i, int i2, int i3) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
        }

        ClientSearchWatcher() {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            // Filters only when the fragment is attached, the client adapter exists (it is created
            // the first time the dropdown opens) and the dropdown is visible (0 is View.VISIBLE).
            if (LeadListFragment.this.isAdded() && LeadListFragment.this.clientAdapter != null && LeadListFragment.this.clientDropdown != null && LeadListFragment.this.clientDropdown.getVisibility() == 0) {
                LeadListFragment.this.clientAdapter.getFilter().filter(charSequence.toString());
            }
        }
    }

    /**
     * Runs after onCreateView, so searchEdit is already bound; updateHeaderText applies the
     * position's header and may trigger the first load.
     */
    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        this.searchEdit.setHint(getResources().getString(R.string.agreement_no));
        updateHeaderText();
    }

    /**
     * Every case returns early except the submit path with an empty agreement number, which breaks
     * out of the switch to show the toast at the end.
     */
    @Override
    public void onClick(View v) {
        Context context;
        String message;
        switch (v.getId()) {
            case R.id.btn_submit_dynamic_fragment:
                this.agreementNo = this.contractNoEdit.getText().toString().trim();
                // Submit does something only for roles other than "0" and only when simplified YMS
                // is enabled; in every other case it returns silently.
                if (!this.loginRole.equalsIgnoreCase("0") && this.simplifiedYms) {
                    if (!TextUtils.isEmpty(this.agreementNo)) {
                        if (NetworkUtils.isNetworkAvailable(this.activityContext)) {
                            searchLead();
                            return;
                        }
                        AppUtils.showNetworkErrorSnackbar(this.activityContext);
                        return;
                    }
                    context = this.activityContext;
                    message = "Please Enter Agreement/Registration Number";
                    break;
                }
                return;
            case R.id.client_name_txt_dynamic_fragment:
                // Role "2" may not switch clients, so only a toast is shown.
                if (this.loginRole.equalsIgnoreCase("2")) {
                    AppUtils.showToastText(this.activityContext, "Switch Client option Not Available!");
                    return;
                } else if (this.clientDropdown.getVisibility() == 8) {
                    this.clientDropdown.setVisibility(0);
                    this.clientDropdown.bringToFront();
                    List clientList = this.localDb.getAllClients();
                    this.clientAdapter = new ClientListAdapter2(getContext(), clientList, new ClientSelectHandler(clientList));
                    this.clientListView.setAdapter(this.clientAdapter);
                    return;
                } else {
                    this.clientDropdown.setVisibility(8);
                    return;
                }
            // Tapping the dropdown's background area closes it when it is open.
            case R.id.clientlist_dropdown_ground_dynamic_fragment:
                if (this.clientDropdown.getVisibility() == 0) {
                    this.clientDropdown.setVisibility(8);
                    return;
                }
                return;
            case R.id.iv_clientlist_refresh_dynamic_fragment:
                // clientAdapter is assigned only when the dropdown is opened, so this relies on
                // the dropdown having been opened at least once.
                this.clientAdapter.loadClients();
                return;
            default:
                return;
        }
        AppUtils.showToastText(context, message);
    }

    /**
     * Keeps the same list the adapter was built with, so the index passed to onClientSelected maps
     * back to a ClientConfig.
     */
    public class ClientSelectHandler implements ClientListAdapter2.ClientSelectListener {
        final List clientList;

        public ClientSelectHandler(List list) {
            this.clientList = list;
        }

        @Override
        public void onClientSelected(int i) {
            int i2;
            // Role "0" on position 4 navigates with position 2; for example role "0" at position 4
            // gives lookupClientAndNavigate(id, 2, 0), while role "1" at position 4 passes 4.
            if (LeadListFragment.this.loginRole.equalsIgnoreCase("0") && LeadListFragment.this.fragmentPosition == 4) {
                i2 = 2;
            } else {
                i2 = LeadListFragment.this.fragmentPosition;
            }
            ((HomeScreen) LeadListFragment.this.getActivity()).lookupClientAndNavigate(String.valueOf(((ClientConfig) this.clientList.get(i)).getClientId()), i2, 0);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    /**
     * Removes non-alphanumeric characters from contractNoEdit as they are typed; for example,
     * typing "AB-1" leaves "AB1" with the cursor at the end.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Checks that the text reporting the change is contractNoEdit's current text before acting
        // on it.
        if (s.hashCode() == this.contractNoEdit.getText().hashCode()) {
            String strInput = this.contractNoEdit.getText().toString();
            // before < count means characters were added, so deletions skip the filtering.
            if (before < count) {
                // drop every character other than letters and digits from the input
                Pattern pattern = Pattern.compile("[A-Za-z0-9]");
                for (int i = 0; i < strInput.length(); i++) {
                    if (!pattern.matcher(String.valueOf(s.charAt(i))).matches()) {
                        // The listener is detached around setText so the rewrite does not re-enter
                        // this method; afterwards the cursor moves to the end of the cleaned text.
                        this.contractNoEdit.removeTextChangedListener(this);
                        this.contractNoEdit.setText(strInput.replaceAll("[^A-Za-z0-9]", ""));
                        this.contractNoEdit.addTextChangedListener(this);
                        this.contractNoEdit.setSelection(this.contractNoEdit.getText().length());
                    }
                }
            }
        }
    }

    /**
     * Forces contractNoEdit to upper case; for example, "ab1" becomes "AB1".
     */
    @Override
    public void afterTextChanged(Editable editStr) {
        if (editStr.hashCode() == this.contractNoEdit.getText().hashCode()) {
            String updatedStr = editStr.toString();
            if (!updatedStr.equals(updatedStr.toUpperCase())) {
                // This setText runs with the listener still attached, so it re-enters both
                // callbacks; on that second pass the text is already upper case and no further
                // setText happens.
                this.contractNoEdit.setText(editStr.toString().toUpperCase());
            }
            // Moves the cursor to the end after every change, including the ones made by the code
            // itself.
            this.contractNoEdit.setSelection(this.contractNoEdit.getText().length());
        }
    }

    /**
     * Clears the toolbar filter so the reloaded list appears unfiltered, and stops the swipe
     * spinner at once rather than waiting for the load.
     */
    @Override
    public void onRefresh() {
        this.searchEdit.setText("");
        if (this.swipeRefresh != null) {
            this.swipeRefresh.setRefreshing(false);
        }
        loadLeads();
    }

    /**
     * Online, this fetches from the server; offline, it shows the network snackbar and reads the
     * cached rows through LoadLeadsTask instead.
     */
    private void loadLeads() {
        if (NetworkUtils.isNetworkAvailable(this.activityContext)) {
            fetchLeadsFromServer();
        } else {
            AppUtils.showNetworkErrorSnackbar(this.activityContext);
            if (this.swipeRefresh != null) {
                this.swipeRefresh.setRefreshing(false);
            }
            new LoadLeadsTask().execute(new Void[0]);
        }
    }

    /**
     * Posts login_id, the agreement number as "lead" and clientId to post/v1/searchLead; a "TRUE"
     * status opens SimpleYmsStep with the fields taken from leadInfo.
     */
    private void searchLead() {
        try {
            HashMap<String, String> jsonParams = new HashMap<>();
            jsonParams.put("login_id", this.loginId);
            jsonParams.put("lead", this.agreementNo);
            jsonParams.put("clientId", String.valueOf(this.clientRole));
            new JsonRequestTask(this.activityContext, true, new JsonRequestTask.JsonResponseListener() {
                @Override
                public void onSuccess(JSONObject response) {
                    try {
                        // getString throws when response_status is missing; the JSONException is
                        // only printed, so the user sees nothing.
                        LeadListFragment.this.responseStatus = response.getString("response_status");
                        if (LeadListFragment.this.responseStatus.equalsIgnoreCase("TRUE")) {
                            JSONObject leadInfo = response.getJSONObject("leadInfo");
                            LeadListFragment.this.stepIntent = new Intent(LeadListFragment.this.getActivity(), SimpleYmsStep.class);
                            LeadListFragment.this.stepIntent.putExtra("req_type", LeadListFragment.this.reqType);
                            LeadListFragment.this.stepIntent.putExtra("yms_id", leadInfo.optString("yms_id"));
                            LeadListFragment.this.stepIntent.putExtra("contract_no", leadInfo.optString("contract_no"));
                            LeadListFragment.this.stepIntent.putExtra("customer_name", leadInfo.optString("customer_name"));
                            LeadListFragment.this.stepIntent.putExtra("reg_no", leadInfo.optString("reg_no"));
                            LeadListFragment.this.stepIntent.putExtra("year", leadInfo.optString("year"));
                            LeadListFragment.this.stepIntent.putExtra("make", leadInfo.optString("make"));
                            LeadListFragment.this.stepIntent.putExtra("model", leadInfo.optString("model"));
                            LeadListFragment.this.stepIntent.putExtra("engine_no", leadInfo.optString("engine_no"));
                            LeadListFragment.this.stepIntent.putExtra("chassis_no", leadInfo.optString("chassis_no"));
                            LeadListFragment.this.stepIntent.putExtra("branch_code", leadInfo.optString("branch_code"));
                            // An empty or missing leadDateTime is sent as "NA", otherwise it goes
                            // through AppUtils.formatDateString.
                            LeadListFragment.this.stepIntent.putExtra("lead_date", leadInfo.optString("leadDateTime").isEmpty() ? "NA" : AppUtils.formatDateString(leadInfo.optString("leadDateTime")));
                            LeadListFragment.this.stepIntent.putExtra("vehicle_category", leadInfo.optString("vehicle_category"));
                            LeadListFragment.this.startActivity(LeadListFragment.this.stepIntent);
                            return;
                        }
                        // For any status other than "TRUE", the server's message is shown, or ""
                        // if the message key is absent.
                        AppUtils.showToastText(LeadListFragment.this.activityContext, response.optString("message"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(String errorMessage) {
                    AppUtils.showToastText(LeadListFragment.this.activityContext, errorMessage);
                }
            }, jsonParams, "post/v1/searchLead", "POST", AppUtils.isSpecialCode(this.clientRole), AppUtils.isSpecialCode(this.clientRole)).execute(new Void[0]);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the list request: position 4 posts "reqfrom" to post/v1/completedleads, any other
     * position posts "reqtype" to post/v1/newlead. For example, position 2 with reqType "ve" sends
     * {userid, reqtype: "ve", clientId} to the new-lead endpoint.
     */
    private void fetchLeadsFromServer() {
        try {
            HashMap<String, String> params;
            String requestUrl;

            params = new HashMap<>();
            params.put("userid", this.loginId);
            if (this.fragmentPosition == 4) {
                params.put("reqfrom", this.reqType);
                requestUrl = "post/v1/completedleads";
            } else {
                params.put("reqtype", this.reqType);
                requestUrl = "post/v1/newlead";
            }
            params.put("clientId", String.valueOf(this.clientRole));

            new JsonRequestTask(this.activityContext, true, new LeadsResponseListener(), params, requestUrl, "POST", AppUtils.isSpecialCode(this.clientRole), AppUtils.isSpecialCode(this.clientRole)).execute(new Void[0]);
        } catch (Exception e) {
            e.printStackTrace();
            // A failure while building or starting the request falls back to the empty view.
            showEmptyState();
        }
    }

    /**
     * Handles both list endpoints; onSuccess picks the completed or the new-lead parser from
     * fragmentPosition at the moment the response arrives.
     */
    public class LeadsResponseListener implements JsonRequestTask.JsonResponseListener {
        public LeadsResponseListener() {
        }

        @Override
        public void onSuccess(final JSONObject response) {
            // parse and cache the leads off the main thread, then show them on it
            ThreadUtils.runInBackground(LeadListFragment.this.fragmentPosition == 4 ? new Runnable() {
                @Override
                public void run() {
                    try {
                        // The completed-lead branch requires response_status and, on "TRUE", the
                        // "lead" array; if either is missing, a JSONException leads to the empty
                        // view.
                        LeadListFragment.this.responseStatus = response.getString("response_status");
                        LeadListFragment.this.serverTime = response.has("serverTime") ? response.getString("serverTime") : "";
                        if (LeadListFragment.this.responseStatus.equalsIgnoreCase("TRUE")) {
                            // The cached rows for reqType are cleared before parsing starts, so if
                            // an element fails partway, the rows inserted before it stay in the
                            // cache.
                            LeadListFragment.this.localDb.deleteRequestsByType(LeadListFragment.this.reqType, AppUtils.isSpecialCode(LeadListFragment.this.clientRole));
                            LeadListFragment.this.completedLeads = new ArrayList<>();
                            JSONArray leadInfoArray = response.getJSONArray("lead");
                            for (int i = 0; i < leadInfoArray.length(); i++) {
                                JSONObject leadObj = leadInfoArray.getJSONObject(i);
                                LeadListFragment.this.currentLead = new InspectionRecord();
                                // yms_id and prospect_no are read with getString, so an element
                                // without them throws; the other keys default to "" when missing.
                                // Each key goes through the setter shown here, for example make
                                // into setChassisNo, and readers of InspectionRecord must use the
                                // matching getters.
                                LeadListFragment.this.currentLead.setRecordKey(leadObj.getString("yms_id"));
                                LeadListFragment.this.currentLead.setBranchCode(leadObj.getString("prospect_no"));
                                LeadListFragment.this.currentLead.setChassisNo(leadObj.has("make") ? leadObj.getString("make") : "");
                                LeadListFragment.this.currentLead.setEngineNo(leadObj.has("model") ? leadObj.getString("model") : "");
                                LeadListFragment.this.currentLead.setOwnerName(leadObj.has("variant") ? leadObj.getString("variant") : "");
                                LeadListFragment.this.currentLead.setOwnerAddress(leadObj.has("year") ? leadObj.getString("year") : "");
                                LeadListFragment.this.currentLead.setColour(leadObj.has("kilometer") ? leadObj.getString("kilometer") : "");
                                LeadListFragment.this.currentLead.setFuelType(leadObj.has("ownership") ? leadObj.getString("ownership") : "");
                                LeadListFragment.this.currentLead.setTransmission(leadObj.has("location") ? leadObj.getString("location") : "");
                                LeadListFragment.this.currentLead.setOdometer(leadObj.has("front") ? leadObj.getString("front") : "");
                                LeadListFragment.this.currentLead.setRemarks(leadObj.optString("reg_no"));
                                // Each record is stored as soon as it is parsed and then added to
                                // the list that will be displayed.
                                LeadListFragment.this.localDb.insertRequest(LeadListFragment.this.reqType, LeadListFragment.this.currentLead, AppUtils.isSpecialCode(LeadListFragment.this.clientRole));
                                LeadListFragment.this.completedLeads.add(LeadListFragment.this.currentLead);
                            }
                            // Views may be touched only on the main thread, so the display step is
                            // posted there.
                            ThreadUtils.runOnMainThread(new Runnable() {
                                @Override
                                public void run() {
                                    LeadListFragment.this.showCompletedLeads(LeadListFragment.this.completedLeads);
                                }
                            });
                        } else {
                            // A status other than "TRUE" still clears the cache for reqType, so
                            // the offline path then has nothing to show for it.
                            LeadListFragment.this.localDb.deleteRequestsByType(LeadListFragment.this.reqType, AppUtils.isSpecialCode(LeadListFragment.this.clientRole));
                            ThreadUtils.runOnMainThread(new Runnable() {
                                @Override
                                public void run() {
                                    LeadListFragment.this.showEmptyState();
                                }
                            });
                        }
                    } catch (JSONException e) {
                        ThreadUtils.runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                LeadListFragment.this.showEmptyState();
                            }
                        });
                        e.printStackTrace();
                    }
                }
            } : new Runnable() {
                @Override
                public void run() {
                    try {
                        // The new-lead branch catches any Exception, so failures in the database
                        // as well as in parsing end in the empty view.
                        LeadListFragment.this.responseStatus = response.getString("response_status");
                        LeadListFragment.this.serverTime = response.has("serverTime") ? response.getString("serverTime") : "";
                        if (LeadListFragment.this.responseStatus.equalsIgnoreCase("TRUE")) {
                            // When service_charge is absent, "1.18" is stored in preferences
                            // instead.
                            String serviceCharge = response.has("service_charge") ? response.getString("service_charge") : "1.18";
                            PrefHelper.putStringPref(AppConfig.getInstance(), "service_charge", serviceCharge);
                            LeadListFragment.this.newLeads = new ArrayList<>();
                            JSONArray leadArray = response.getJSONArray("newLeadInfo");
                            for (int i = 0; i < leadArray.length(); i++) {
                                JSONObject obj = leadArray.getJSONObject(i);
                                VehicleDetails lead = new VehicleDetails();
                                // yms_id and contract_no are required here; a missing one throws
                                // and the whole response ends in the empty view.
                                lead.setVehicleId(obj.getString("yms_id"));
                                lead.setRegistrationNo(obj.getString("contract_no"));
                                lead.setVin(obj.has("reg_no") ? obj.getString("reg_no") : "");
                                // year is read with getInt, so a numeric string such as "2019" is
                                // accepted, any other value throws, and a missing key becomes 0.
                                lead.setSeatingCapacity(obj.has("year") ? obj.getInt("year") : 0);
                                lead.setPlateType(obj.has("make") ? obj.getString("make") : "");
                                lead.setGrossWeight(obj.has("model") ? obj.getString("model") : "");
                                lead.setCylinderCount(obj.has("variant") ? obj.getString("variant") : "");
                                lead.setStateCode(obj.has("location") ? obj.getString("location") : "");
                                lead.setImportDate(obj.has("branch_code") ? obj.getString("branch_code") : "");
                                lead.setInsuranceType(obj.has("chassis_no") ? obj.getString("chassis_no") : "");
                                lead.setMaintenanceDate(obj.has("engine_no") ? obj.getString("engine_no") : "");
                                lead.setLastServiceDate(obj.optString("report_status"));
                                lead.setMileage(obj.has("customer_name") ? obj.getString("customer_name") : "");
                                // A missing leadDateTime passes "NA" to formatDateString, and the
                                // formatted result is stored.
                                lead.setInspectionDate(AppUtils.formatDateString(obj.has("leadDateTime") ? obj.getString("leadDateTime") : "NA"));
                                // Numeric-looking fields default to "0" and dates to "NA" when
                                // absent; the optString fields further down default to "".
                                lead.setOwnerPhone(obj.has("no_of_days") ? obj.getString("no_of_days") : "0");
                                lead.setOwnerEmail(obj.has("repo_release_date") ? obj.getString("repo_release_date") : "NA");
                                lead.setEngineCode(obj.has("charges_per_day") ? obj.getString("charges_per_day") : "0");
                                lead.setExportStatus(obj.has("max_charge") ? obj.getString("max_charge") : "0");
                                lead.setImageUrl(obj.has("advance_paid") ? obj.getString("advance_paid") : "0");
                                // Every parsed lead is marked with status "0", the same status
                                // value that the delete, the offline read and the refresh use to
                                // select the new-lead cache rows.
                                lead.setInspectionStatus("0");
                                lead.setAccidentStatus(obj.has("rfid_status") ? obj.getString("rfid_status") : "");
                                lead.setNotes(obj.optString("kycStatus"));
                                lead.setRemarks(obj.optString("kycType"));
                                lead.setCustomField(obj.optString("kycNumber"));
                                lead.setSequenceNo(obj.optString("kycDocUrl"));
                                lead.setOwnerName(obj.optString("waiver_amount"));
                                lead.setEngineNumber(obj.optString("vehicle_category"));
                                lead.setColour(obj.optString("anypark_status"));
                                lead.setChassisNumber(obj.optString("dealer_point_status"));
                                LeadListFragment.this.newLeads.add(lead);
                            }
                            // Deletion comes after parsing, so a JSONException in the array leaves
                            // the stored requests untouched.
                            LeadListFragment.this.localDb.deleteRequestsByTypeAndStatus(LeadListFragment.this.reqType, "0", AppUtils.isSpecialCode(LeadListFragment.this.clientRole));
                            // All parsed leads are stored again under reqType after the old status
                            // "0" rows are removed.
                            for (VehicleDetails parsed : LeadListFragment.this.newLeads) {
                                LeadListFragment.this.localDb.insertFullRequest(LeadListFragment.this.reqType, parsed, AppUtils.isSpecialCode(LeadListFragment.this.clientRole));
                            }
                            ThreadUtils.runOnMainThread(new Runnable() {
                                @Override
                                public void run() {
                                    LeadListFragment.this.showNewLeads(LeadListFragment.this.newLeads);
                                }
                            });
                        } else {
                            // A status other than "TRUE" clears the status "0" rows for reqType
                            // before showing the empty view.
                            LeadListFragment.this.localDb.deleteRequestsByTypeAndStatus(LeadListFragment.this.reqType, "0", AppUtils.isSpecialCode(LeadListFragment.this.clientRole));
                            ThreadUtils.runOnMainThread(new Runnable() {
                                @Override
                                public void run() {
                                    LeadListFragment.this.showEmptyState();
                                }
                            });
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        ThreadUtils.runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                LeadListFragment.this.showEmptyState();
                            }
                        });
                    }
                }
            });
        }

        @Override
        public void onError(String error) {
            AppUtils.showToastText(LeadListFragment.this.activityContext, error);
            LeadListFragment.this.showEmptyState();
        }
    }

    /**
     * Shows the new-lead list, or the empty view when the list is empty or setup throws. It wires
     * row taps to the step screen and binds the toolbar search to this adapter.
     */
    private void showNewLeads(final List<VehicleDetails> newLeadList) {
        try {
            if (newLeadList.size() > 0) {
                // The count label is a dash and the size; for example, 12 leads give "- 12".
                // countText is also passed to the adapter.
                @SuppressWarnings("StringBufferReplaceableByString") String countLabel = new StringBuilder().append("- ").append(String.valueOf(newLeadList.size())).toString();
                this.countText.setText(countLabel);
                this.timeText.setText(this.serverTime);
                showRecyclerView();
                this.newLeadAdapter = new TvsClientAdapter(this.activityContext, newLeadList, this.reqType, this.countText);
                LinearLayoutManager layoutManager = new LinearLayoutManager(this.activityContext);
                this.recyclerView.setLayoutManager(layoutManager);
                // The item view cache is sized to the full list, so each bound row view is kept
                // instead of being recycled.
                this.recyclerView.setItemViewCacheSize(newLeadList.size());
                this.recyclerView.setAdapter(this.newLeadAdapter);
                // On a row tap, the row's fields are copied into instance fields first, because
                // the OTP and AnyPark paths finish in later callbacks that read them.
                this.newLeadAdapter.setOnEntryActionListener(new TvsClientAdapter.EntryActionListener() {
                    @Override
                    public void onEntryAction(VehicleDetails current, String reqType) {
                        LeadListFragment.this.ymsId = current.getVehicleId();
                        LeadListFragment.this.contractNo = current.getRegistrationNo();
                        LeadListFragment.this.customerName = current.getMileage();
                        LeadListFragment.this.regNo = current.getVin();
                        LeadListFragment.this.vehicleYear = String.valueOf(current.getSeatingCapacity());
                        LeadListFragment.this.vehicleMake = current.getPlateType();
                        LeadListFragment.this.vehicleModel = current.getGrossWeight();
                        LeadListFragment.this.engineNo = current.getMaintenanceDate();
                        LeadListFragment.this.chassisNo = current.getInsuranceType();
                        LeadListFragment.this.branchCode = current.getImportDate();
                        LeadListFragment.this.leadDate = current.getInspectionDate();
                        LeadListFragment.this.vehicleCategory = current.getEngineNumber();
                        // Role "0" with reqType "ve" goes through yard selection and then an OTP
                        // request; "apc" fetches AnyPark details; every other combination opens
                        // the step screen directly.
                        if (LeadListFragment.this.loginRole.equalsIgnoreCase("0") && reqType.equalsIgnoreCase("ve")) {
                            // The yard picker is stored in otpDialog; it is dismissed before
                            // requestOtp runs, so the OTP response sees no dialog showing and
                            // creates a new OTP dialog.
                            LeadListFragment.this.otpDialog = new CommonDialog(LeadListFragment.this.activityContext, CommonDialog.DialogType.TVS_YARD, new CommonDialog.OnYardSelectListener() {
                                @Override
                                public void onYardSelected(String yardName, String yardCode) {
                                    LeadListFragment.this.otpDialog.dismiss();
                                    // The chosen yard code is saved before the request because
                                    // requestOtp reads it from this field.
                                    LeadListFragment.this.yardCode = yardCode;
                                    if (NetworkUtils.isNetworkAvailable(LeadListFragment.this.getContext())) {
                                        LeadListFragment.this.requestOtp(true);
                                    } else {
                                        AppUtils.showNetworkErrorSnackbar(LeadListFragment.this.getContext());
                                    }
                                }
                            });
                            LeadListFragment.this.otpDialog.show();
                        } else if (reqType.equalsIgnoreCase("apc")) {
                            if (NetworkUtils.isNetworkAvailable(LeadListFragment.this.getContext())) {
                                LeadListFragment.this.loadAnyParkDetails(true);
                            } else {
                                AppUtils.showNetworkErrorSnackbar(LeadListFragment.this.getContext());
                            }
                        } else {
                            LeadListFragment.this.stepIntent = new Intent(LeadListFragment.this.getActivity(), SimpleYmsStep.class);
                            LeadListFragment.this.stepIntent.putExtra("req_type", reqType);
                            LeadListFragment.this.stepIntent.putExtra("yms_id", LeadListFragment.this.ymsId);
                            LeadListFragment.this.stepIntent.putExtra("contract_no", LeadListFragment.this.contractNo);
                            LeadListFragment.this.stepIntent.putExtra("customer_name", LeadListFragment.this.customerName);
                            LeadListFragment.this.stepIntent.putExtra("reg_no", LeadListFragment.this.regNo);
                            LeadListFragment.this.stepIntent.putExtra("year", LeadListFragment.this.vehicleYear);
                            LeadListFragment.this.stepIntent.putExtra("make", LeadListFragment.this.vehicleMake);
                            LeadListFragment.this.stepIntent.putExtra("model", LeadListFragment.this.vehicleModel);
                            LeadListFragment.this.stepIntent.putExtra("engine_no", LeadListFragment.this.engineNo);
                            LeadListFragment.this.stepIntent.putExtra("chassis_no", LeadListFragment.this.chassisNo);
                            LeadListFragment.this.stepIntent.putExtra("branch_code", LeadListFragment.this.branchCode);
                            LeadListFragment.this.stepIntent.putExtra("lead_date", LeadListFragment.this.leadDate);
                            LeadListFragment.this.stepIntent.putExtra("vehicle_category", LeadListFragment.this.vehicleCategory);
                            // Only this direct path forwards dealer_point_status, which the parser
                            // stored through setChassisNumber.
                            LeadListFragment.this.stepIntent.putExtra("dealer_point_status", current.getChassisNumber());
                            LeadListFragment.this.startActivity(LeadListFragment.this.stepIntent);
                        }
                    }
                });
                // Filters the new-lead adapter as the toolbar search text changes, but only while
                // isAdded() returns true.
                if (this.searchWatcher != null) {
                    // The previous watcher is detached so that only one filter runs on the shared
                    // toolbar field.
                    this.searchEdit.removeTextChangedListener(this.searchWatcher);
                }
                this.searchWatcher = new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                    }

                    @Override
                    public void afterTextChanged(Editable editable) {
                        if (LeadListFragment.this.isAdded() && LeadListFragment.this.newLeadAdapter != null) {
                            LeadListFragment.this.newLeadAdapter.filter(editable.toString());
                        }
                    }
                };
                this.searchEdit.addTextChangedListener(this.searchWatcher);
                return;
            }
            showEmptyState();
        } catch (Exception e) {
            e.printStackTrace();
            showEmptyState();
        }
    }

    /**
     * Posts ymsid, userid and clientId to post/v1/anyParkDetails; on success it opens
     * SimpleYmsStep with req_type "apc", the stored lead fields and the leadInfo object as a JSON
     * string extra.
     */
    private void loadAnyParkDetails(final boolean showDialog) {
        HashMap<String, String> jsonParams = new HashMap<>();
        jsonParams.put("ymsid", this.ymsId);
        jsonParams.put("userid", this.loginId);
        jsonParams.put("clientId", String.valueOf(this.clientRole));
        new JsonRequestTask(this.activityContext, showDialog, new JsonRequestTask.JsonResponseListener() {
            @Override
            public void onSuccess(JSONObject response) {
                try {
                    // optBoolean yields false when the key is missing or not a boolean value, so
                    // those responses fall through to the message toast.
                    if (response.optBoolean("response_status")) {
                        LeadListFragment.this.stepIntent = new Intent(LeadListFragment.this.getActivity(), SimpleYmsStep.class);
                        LeadListFragment.this.stepIntent.putExtra("req_type", "apc");
                        LeadListFragment.this.stepIntent.putExtra("yms_id", LeadListFragment.this.ymsId);
                        LeadListFragment.this.stepIntent.putExtra("contract_no", LeadListFragment.this.contractNo);
                        LeadListFragment.this.stepIntent.putExtra("customer_name", LeadListFragment.this.customerName);
                        LeadListFragment.this.stepIntent.putExtra("reg_no", LeadListFragment.this.regNo);
                        LeadListFragment.this.stepIntent.putExtra("year", LeadListFragment.this.vehicleYear);
                        LeadListFragment.this.stepIntent.putExtra("make", LeadListFragment.this.vehicleMake);
                        LeadListFragment.this.stepIntent.putExtra("model", LeadListFragment.this.vehicleModel);
                        LeadListFragment.this.stepIntent.putExtra("engine_no", LeadListFragment.this.engineNo);
                        LeadListFragment.this.stepIntent.putExtra("chassis_no", LeadListFragment.this.chassisNo);
                        LeadListFragment.this.stepIntent.putExtra("branch_code", LeadListFragment.this.branchCode);
                        LeadListFragment.this.stepIntent.putExtra("lead_date", LeadListFragment.this.leadDate);
                        LeadListFragment.this.stepIntent.putExtra("vehicle_category", LeadListFragment.this.vehicleCategory);
                        // getJSONObject throws if leadInfo is missing; the JSONException is only
                        // printed and no screen opens.
                        LeadListFragment.this.stepIntent.putExtra("info", response.getJSONObject("leadInfo").toString());
                        LeadListFragment.this.startActivity(LeadListFragment.this.stepIntent);
                        return;
                    }
                    AppUtils.showToastText(LeadListFragment.this.activityContext, response.optString("message"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String error) {
                AppUtils.showToastText(LeadListFragment.this.activityContext, error);
            }
        }, jsonParams, "post/v1/anyParkDetails", "POST", AppUtils.isSpecialCode(this.clientRole), AppUtils.isSpecialCode(this.clientRole)).execute(new Void[0]);
    }

    /**
     * Holds the yard picker or the OTP dialog, whichever was created last; the OTP request and
     * verification callbacks check and reuse it.
     */
    private CommonDialog otpDialog;

    /**
     * Requests an OTP for the stored lead and yard. The first call passes true for the progress
     * flag; a resend passes false because the dialog is already showing its own progress.
     */
    private void requestOtp(final boolean showProgress) {
        HashMap<String, String> jsonParams = new HashMap<>();
        jsonParams.put("ymsid", this.ymsId);
        jsonParams.put("lprRegNo", this.regNo);
        jsonParams.put("yardcode", this.yardCode);
        jsonParams.put("userid", this.loginId);
        jsonParams.put("clientId", String.valueOf(this.clientRole));
        new JsonRequestTask(this.activityContext, showProgress, new JsonRequestTask.JsonResponseListener() {
            @Override
            public void onSuccess(JSONObject response) {
                if (response.optBoolean("status")) {
                    // On a resend the dialog is still open, so only its progress indicator is
                    // hidden (8 is View.GONE); on the first success a new non-cancelable OTP
                    // dialog is created.
                    if (LeadListFragment.this.otpDialog != null && LeadListFragment.this.otpDialog.isShowing()) {
                        LeadListFragment.this.otpDialog.setProgressVisibility(8);
                    } else {
                        LeadListFragment.this.otpDialog = new CommonDialog(LeadListFragment.this.activityContext, CommonDialog.DialogType.OTP_TYPE, true, new CommonDialog.OnOtpListener() {
                            @Override
                            public void onOtpSubmitted(String enteredOtp) {
                                // Shows the dialog's progress (0 is View.VISIBLE) while
                                // verification runs; verifyOtp hides it again on every outcome.
                                LeadListFragment.this.otpDialog.setProgressVisibility(0);
                                LeadListFragment.this.verifyOtp(enteredOtp);
                            }

                            @Override
                            public void onResendOtp() {
                                LeadListFragment.this.otpDialog.setProgressVisibility(0);
                                LeadListFragment.this.requestOtp(false);
                            }

                            @Override
                            public void onCancel() {
                            }
                        });
                    }
                    // The OTP dialog can be closed only through a successful verification, which
                    // dismisses it.
                    LeadListFragment.this.otpDialog.setCancelable(false);
                    LeadListFragment.this.otpDialog.show();
                    return;
                }
                // On a failed status, any progress shown for a resend is hidden before the
                // server's message is toasted.
                if (LeadListFragment.this.otpDialog != null && LeadListFragment.this.otpDialog.isShowing()) {
                    LeadListFragment.this.otpDialog.setProgressVisibility(8);
                }
                AppUtils.showToastText(LeadListFragment.this.activityContext, response.optString("message"));
            }

            @Override
            public void onError(String error) {
                if (LeadListFragment.this.otpDialog != null && LeadListFragment.this.otpDialog.isShowing()) {
                    LeadListFragment.this.otpDialog.setProgressVisibility(8);
                }
                AppUtils.showToastText(LeadListFragment.this.activityContext, error);
            }
        }, jsonParams, "post/v1/otprequest", "POST", AppUtils.isSpecialCode(this.clientRole), AppUtils.isSpecialCode(this.clientRole)).execute(new Void[0]);
    }

    /**
     * Verifies the entered OTP for the stored lead. It expects otpDialog to be set, since it is
     * called only from that dialog's submit callback.
     */
    private void verifyOtp(String otp) {
        HashMap<String, String> jsonParams = new HashMap<>();
        jsonParams.put("ymsid", this.ymsId);
        jsonParams.put("otp", otp);
        jsonParams.put("clientId", String.valueOf(this.clientRole));
        new JsonRequestTask(this.activityContext, false, new JsonRequestTask.JsonResponseListener() {
            @Override
            public void onSuccess(JSONObject response) {
                if (response.optBoolean("status")) {
                    // On success, the dialog is closed and the step screen opens with req_type
                    // "ve" and the yard code chosen earlier.
                    LeadListFragment.this.otpDialog.setProgressVisibility(8);
                    LeadListFragment.this.otpDialog.dismiss();
                    LeadListFragment.this.stepIntent = new Intent(LeadListFragment.this.getActivity(), SimpleYmsStep.class);
                    LeadListFragment.this.stepIntent.putExtra("req_type", "ve");
                    LeadListFragment.this.stepIntent.putExtra("yms_id", LeadListFragment.this.ymsId);
                    LeadListFragment.this.stepIntent.putExtra("contract_no", LeadListFragment.this.contractNo);
                    LeadListFragment.this.stepIntent.putExtra("customer_name", LeadListFragment.this.customerName);
                    LeadListFragment.this.stepIntent.putExtra("reg_no", LeadListFragment.this.regNo);
                    LeadListFragment.this.stepIntent.putExtra("year", LeadListFragment.this.vehicleYear);
                    LeadListFragment.this.stepIntent.putExtra("make", LeadListFragment.this.vehicleMake);
                    LeadListFragment.this.stepIntent.putExtra("model", LeadListFragment.this.vehicleModel);
                    LeadListFragment.this.stepIntent.putExtra("engine_no", LeadListFragment.this.engineNo);
                    LeadListFragment.this.stepIntent.putExtra("chassis_no", LeadListFragment.this.chassisNo);
                    LeadListFragment.this.stepIntent.putExtra("branch_code", LeadListFragment.this.branchCode);
                    LeadListFragment.this.stepIntent.putExtra("lead_date", LeadListFragment.this.leadDate);
                    LeadListFragment.this.stepIntent.putExtra("vehicle_category", LeadListFragment.this.vehicleCategory);
                    LeadListFragment.this.stepIntent.putExtra("yard_code", LeadListFragment.this.yardCode);
                    LeadListFragment.this.startActivity(LeadListFragment.this.stepIntent);
                    return;
                }
                // On failure, progress is hidden and the dialog stays open for another attempt.
                LeadListFragment.this.otpDialog.setProgressVisibility(8);
                AppUtils.showToastText(LeadListFragment.this.activityContext, response.optString("message"));
            }

            @Override
            public void onError(String error) {
                LeadListFragment.this.otpDialog.setProgressVisibility(8);
                AppUtils.showToastText(LeadListFragment.this.activityContext, error);
            }
        }, jsonParams, "post/v1/otpVerification", "POST", AppUtils.isSpecialCode(this.clientRole), AppUtils.isSpecialCode(this.clientRole)).execute(new Void[0]);
    }

    /**
     * Sets the header text from fragmentPosition and viewPos, then loads when shouldLoad is true.
     * Combinations that match no branch keep the current header and leave shouldLoad as the
     * arguments set it.
     */
    private void updateHeaderText() {
        TextView textView;
        int i;
        switch (this.fragmentPosition) {
            case 1:
                // Position 1 with clientRole 3 and role "1" shows the agreement-entry form and
                // turns auto-load off. Any other role with clientRole 3 gets the same form with a
                // different header. Role "0" with clientRole 3 shows repo_pending and forces a
                // load. For example, clientRole 5 matches none of these branches.
                if (this.clientRole != 3 || !this.loginRole.equalsIgnoreCase("0")) {
                    if (this.clientRole == 3 && this.loginRole.equalsIgnoreCase("1")) {
                        // 4 is View.INVISIBLE, which hides the toolbar search but keeps its space;
                        // 8 (View.GONE) removes the list, count and time views.
                        this.searchEdit.setVisibility(4);
                        this.headerText.setText(R.string.pending_for_yard);
                        this.timeText.setVisibility(8);
                        this.countText.setVisibility(8);
                        this.agreementLayout.setVisibility(0);
                        this.agreementHintText.setText(R.string.enter_agreement_registration_no);
                        this.contractNoEdit.setHint(R.string.type_here);
                        this.swipeRefresh.setVisibility(8);
                        this.emptyView.setVisibility(8);
                        this.shouldLoad = false;
                        break;
                    } else if (this.clientRole == 3) {
                        this.searchEdit.setVisibility(4);
                        this.headerText.setText(R.string.entry_pending);
                        this.timeText.setVisibility(8);
                        this.countText.setVisibility(8);
                        this.agreementLayout.setVisibility(0);
                        this.agreementHintText.setText(R.string.enter_agreement_registration_no);
                        this.contractNoEdit.setHint(R.string.type_here);
                        this.swipeRefresh.setVisibility(8);
                        this.emptyView.setVisibility(8);
                        this.shouldLoad = false;
                        break;
                    }
                } else {
                    this.headerText.setText(R.string.repo_pending);
                    this.shouldLoad = true;
                    break;
                }
                break;
            case 2:
                // Position 2 uses viewPos 0 for settlement and 1 for bidder; any other value shows
                // relocate_out.
                switch (this.viewPos) {
                    case 0:
                        textView = this.headerText;
                        i = R.string.settlement;
                        break;
                    case 1:
                        textView = this.headerText;
                        i = R.string.bidder;
                        break;
                    default:
                        textView = this.headerText;
                        i = R.string.relocate_out;
                        break;
                }
                textView.setText(i);
                break;
            case 3:
                // Position 3 uses viewPos 0 for pending_for_yard; any other value shows
                // anywhere_parking.
                if (this.viewPos != 0) {
                    textView = this.headerText;
                    i = R.string.anywhere_parking;
                } else {
                    textView = this.headerText;
                    i = R.string.pending_for_yard;
                }
                textView.setText(i);
                break;
            case 4:
                // Position 4 uses viewPos 0 for seized (role "0") or inward, 1 for inward (role
                // "0") or outward, 2 for anypark and 3 for outward; other values leave the header
                // unchanged.
                if (this.viewPos != 0) {
                    if (this.viewPos != 1) {
                        if (this.viewPos != 2) {
                            if (this.viewPos == 3) {
                                this.headerText.setText(R.string.outward);
                                break;
                            }
                        } else {
                            this.headerText.setText(R.string.anypark);
                            break;
                        }
                    } else if (this.loginRole.equalsIgnoreCase("0")) {
                        this.headerText.setText(R.string.inward);
                        break;
                    } else {
                        this.headerText.setText(R.string.outward);
                        break;
                    }
                } else if (this.loginRole.equalsIgnoreCase("0")) {
                    this.headerText.setText(R.string.seized);
                    break;
                } else {
                    this.headerText.setText(R.string.inward);
                    break;
                }
        }
        // The load runs after the header branches because the position 1 branches may have changed
        // shouldLoad.
        if (this.shouldLoad) {
            loadLeads();
        }
    }

    /**
     * Reads the same argument keys as onCreateView, but does not re-read client_name or store
     * req_type in preferences. Does nothing unless isAdded() returns true.
     */
    public void reloadWithArguments(Bundle bundle) {
        // The refreshed arguments and preferences then go through updateHeaderText, which may
        // start loadLeads again.
        if (isAdded()) {
            if (bundle != null && bundle.containsKey("fragmentPosition")) {
                this.fragmentPosition = bundle.getInt("fragmentPosition");
            }
            if (bundle != null && bundle.containsKey("view_pos")) {
                this.viewPos = bundle.getInt("view_pos");
            }
            if (bundle != null && bundle.containsKey("login_id")) {
                this.loginId = bundle.getString("login_id");
            }
            if (bundle != null && bundle.containsKey("req_type")) {
                this.reqType = bundle.getString("req_type");
            }
            this.shouldLoad = bundle == null || !bundle.containsKey("isLoad") || bundle.getBoolean("isLoad");
            this.loginRole = PrefHelper.getStringPref(AppConfig.getInstance(), "login_role");
            this.clientRole = PrefHelper.getIntPref(AppConfig.getInstance(), "client_role");
            this.simplifiedYms = PrefHelper.getBooleanPref(AppConfig.getInstance(), "is_simplified_yms");
            updateHeaderText();
        }
    }

    /**
     * The search field belongs to the HomeScreen toolbar and is shared with other screens, so it
     * is cleared and made visible on every bind; the other views come from this fragment's layout.
     */
    private void bindViews(View v) {
        this.toolbar = ((HomeScreen) this.activityContext).toolBar;
        this.searchEdit = (EditText) this.toolbar.findViewById(R.id.edtxt_search);
        this.searchEdit.setText("");
        this.searchEdit.setVisibility(0);
        this.toolbar.findViewById(R.id.layout).setVisibility(0);
        this.clientNameText = (TextView) v.findViewById(R.id.client_name_txt_dynamic_fragment);
        this.clientDropdown = (LinearLayout) v.findViewById(R.id.clientlist_dropdown_ground_dynamic_fragment);
        this.clientSearchEdit = (EditText) v.findViewById(R.id.edtxt_search_client_dynamic_fragment);
        this.refreshImage = (ImageView) v.findViewById(R.id.iv_clientlist_refresh_dynamic_fragment);
        this.clientListView = (ListView) v.findViewById(R.id.clientdropdown_listview_dynamic_fragment);
        this.headerText = (TextView) v.findViewById(R.id.txt_header_dynamic_fragment);
        this.countText = (TextView) v.findViewById(R.id.txt_count_dynamic_fragment);
        this.timeText = (TextView) v.findViewById(R.id.txt_time_dynamic_fragment);
        this.filterNameText = (TextView) v.findViewById(R.id.filter_name_txt_dynamic_fragment);
        this.recyclerView = (RecyclerView) v.findViewById(R.id.recycler_view_dynamic_fragment);
        this.emptyView = (TextView) v.findViewById(R.id.empty_view_dynamic_fragment);
        this.swipeRefresh = (SwipeRefreshLayout) v.findViewById(R.id.swipe_refresh_dynamic_fragment);
        this.agreementLayout = (ScrollView) v.findViewById(R.id.layout_agreement_dynamic_fragment);
        this.agreementHintText = (TextView) v.findViewById(R.id.agreement_hint_dynamic_fragment);
        this.contractNoEdit = (EditText) v.findViewById(R.id.edtxt_contract_no_dynamic_fragment);
        this.submitButton = (Button) v.findViewById(R.id.btn_submit_dynamic_fragment);
        // The filter label is hidden on every bind.
        this.filterNameText.setVisibility(8);
    }

    /**
     * Disables the toolbar search, shows the zero count and the last server time (empty or null
     * before any response), and swaps the list for the empty view.
     */
    private void showEmptyState() {
        this.searchEdit.setEnabled(false);
        this.timeText.setText(this.serverTime);
        this.countText.setText(R.string.zero);
        this.recyclerView.setVisibility(8);
        this.emptyView.setVisibility(0);
        if (this.swipeRefresh != null) {
            this.swipeRefresh.setRefreshing(false);
        }
    }

    /**
     * Re-enables the toolbar search and shows the list in place of the empty view.
     */
    private void showRecyclerView() {
        this.searchEdit.setEnabled(true);
        this.recyclerView.setVisibility(0);
        this.emptyView.setVisibility(8);
        if (this.swipeRefresh != null) {
            this.swipeRefresh.setRefreshing(false);
        }
    }

    /**
     * Shows the completed-lead list, or the empty view when the list is empty or setup throws. A
     * row tap opens the report link through HomeScreen.
     */
    private void showCompletedLeads(List<InspectionRecord> list) {
        try {
            String countLabel;
            if (list.size() > 0) {
                showRecyclerView();
                countLabel = new StringBuilder().append("- ").append(String.valueOf(list.size())).toString();
                this.countText.setText(countLabel);
                this.timeText.setText(this.serverTime);
                // The count TextView is passed to the adapter along with the list and reqType.
                this.listAdapter = new CompletedRowAdapter(this.activityContext, list, false, this.reqType, this.countText);
                LinearLayoutManager layoutManager = new LinearLayoutManager(this.activityContext);
                this.recyclerView.setLayoutManager(layoutManager);
                this.recyclerView.setItemViewCacheSize(list.size());
                this.recyclerView.setAdapter(this.listAdapter);
                this.listAdapter.notifyDataSetChanged();
                // Of the adapter's actions, only onRowClick does anything here; the others are
                // empty.
                this.listAdapter.setOnActionListener(new CompletedRowAdapter.OnActionListener() {
                    @Override
                    public void onCancel(InspectionRecord inId) {
                    }

                    @Override
                    public void onDownload(InspectionRecord inId) {
                    }

                    @Override
                    public void onDownloadSigned(InspectionRecord inId) {
                    }

                    @Override
                    public void onUpload(InspectionRecord inId) {
                    }

                    @Override
                    public void onRowClick(InspectionRecord inId) {
                        if (NetworkUtils.isNetworkAvailable(LeadListFragment.this.activityContext)) {
                            // The link is the report_url preference followed by query parameters;
                            // for example, record key "77" with reqType "ve" gives
                            // "<report_url>ymsid=77&reqtype=ve".
                            String url = new StringBuilder().append(PrefHelper.getStringPref(AppConfig.getInstance(), "report_url")).append("ymsid=").append(inId.getRecordKey()).append("&reqtype=").append(LeadListFragment.this.reqType).toString();
                            // The link is written into the fragment's own arguments bundle, or a
                            // new one when there is none, which is then handed to navigateTo.
                            if (LeadListFragment.this.args == null) {
                                LeadListFragment.this.args = new Bundle();
                            }
                            LeadListFragment.this.args.putString("link", url);
                            ((HomeScreen) LeadListFragment.this.activityContext).navigateTo(9, LeadListFragment.this.args);
                            return;
                        }
                        AppUtils.showNetworkErrorSnackbar(LeadListFragment.this.activityContext);
                    }
                });
                // The previous watcher is replaced so the toolbar field filters only this adapter.
                if (this.searchWatcher != null) {
                    this.searchEdit.removeTextChangedListener(this.searchWatcher);
                }
                this.searchWatcher = new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                    }

                    @Override
                    public void afterTextChanged(Editable editable) {
                        if (LeadListFragment.this.isAdded() && LeadListFragment.this.listAdapter != null) {
                            LeadListFragment.this.listAdapter.filter(editable.toString());
                        }
                    }
                };
                this.searchEdit.addTextChangedListener(this.searchWatcher);
            } else {
                showEmptyState();
            }
        } catch (Exception e) {
            showEmptyState();
            e.printStackTrace();
        }
    }

    // loads the cached leads from the local database when there is no network
    private class LoadLeadsTask extends AsyncTask<Void, Void, Void> {
        private LoadLeadsTask() {
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shown on the main thread before the database read; onPostExecute dismisses it if it
            // is still showing.
            LeadListFragment.this.progressDialog = ProgressHud.show(LeadListFragment.this.activityContext, "", true, false);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // Uses the same position 4 split as the server path and reads back what the handlers
            // stored: every row of reqType for completed leads, and only status "0" rows for new
            // leads.
            if (LeadListFragment.this.fragmentPosition == 4) {
                // The empty list is replaced at once by the database result.
                LeadListFragment.this.completedLeads = new ArrayList<>();
                LeadListFragment.this.completedLeads = LeadListFragment.this.localDb.getRequestsByType(LeadListFragment.this.reqType, AppUtils.isSpecialCode(LeadListFragment.this.clientRole));
            } else {
                LeadListFragment.this.newLeads = new ArrayList<>();
                LeadListFragment.this.newLeads = LeadListFragment.this.localDb.getRequestsByTypeAndStatus(LeadListFragment.this.reqType, "0", AppUtils.isSpecialCode(LeadListFragment.this.clientRole));
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // The HUD is dismissed before display so it does not stay over the list or the empty
            // view.
            if (LeadListFragment.this.progressDialog != null && LeadListFragment.this.progressDialog.isShowing()) {
                LeadListFragment.this.progressDialog.dismiss();
            }
            // Display goes through the same methods as the online path, so an empty cache shows
            // the empty view.
            if (LeadListFragment.this.fragmentPosition == 4) {
                LeadListFragment.this.showCompletedLeads(LeadListFragment.this.completedLeads);
            } else {
                LeadListFragment.this.showNewLeads(LeadListFragment.this.newLeads);
            }
        }
    }
}
