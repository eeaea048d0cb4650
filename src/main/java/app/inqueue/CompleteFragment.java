/*
 * Loads a list of leads from the "post/v1/completedleads" endpoint and mirrors it into the local
 * YmsDatabaseHelper store, which is read instead whenever the network is unavailable. refreshLeads
 * picks the server or the local path, and both end in showLeadList, which builds the adapter, the
 * search watcher, the endless-scroll listener and the date-filter bottom sheet. When the
 * per-client pref "is_yms_filter_<clientId>" is true, rows come in pages of leadLimit and
 * searching goes to the server; otherwise the whole list is loaded and filtered on the device. Row
 * actions (cancel, download or email a repo kit or signed release letter, upload) store the chosen
 * lead's ymsId and contractNo in fields that the later dialog callbacks read. The host must be a
 * HomeScreen, whose toolbars supply the search box, the filter button and the bottom app bar.
 */
package app.inqueue;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.telvotia.app.yms.R;
import com.telvotia.app.yms.screen.AppConfig;
import com.telvotia.app.yms.screen.HomeScreen;
import com.telvotia.app.yms.screen.UploadSignedCompletedRepoKitActivity;
import com.telvotia.app.yms.widgets.CustomBottomAppBar;

import app.audit.model.ClientConfig;
import app.audit.model.InspectionRecord;
import app.dialogs.CommonDialog;
import app.dialogs.ProgressHud;
import app.network.JsonRequestTask;
import app.network.NetworkUtils;
import app.ui.ClientListAdapter2;
import app.ui.CompletedRowAdapter;
import util.AppUtils;
import tasks.AsyncTaskBase;
import widget.EndlessScrollListener;
import util.FileDownloader;
import util.PrefHelper;
import threading.ThreadUtils;
import util.YmsDatabaseHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own swipe-refresh listener, so a pull-down runs onRefresh. It is also the click
 * listener for the client name, the client dropdown background, the client refresh icon and the
 * border toggle, all routed by view id in onClick.
 */
public class CompleteFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {

    /**
     * Set in onAttach to the host activity. It is used for every request, dialog and database
     * helper, and it is cast to HomeScreen in bindViews and onRowClick.
     */
    private Context context;

    private TextView clientNameText;
    private LinearLayout clientDropdown, borderLayout;
    /**
     * searchEdit is not part of this fragment's layout: bindViews takes it from the host toolbar,
     * so any listener set on it lives as long as the activity's view does.
     */
    private EditText clientSearch, searchEdit;
    private ListView clientListView;
    private ClientListAdapter2 clientAdapter;
    private ImageView clientRefresh;
    /**
     * Arguments bundle from creation; onRowClick reuses it, creating it if absent, to pass the
     * report "link" to the next screen.
     */
    protected Bundle args;
    /**
     * countText shows "- N" for the rows loaded, with a trailing "*" in paged mode when N is a
     * whole number of pages; timeText shows the serverTime from the last response.
     */
    private TextView headerText, countText, timeText, emptyView;
    private RecyclerView leadList;

    protected Toolbar toolbar, secondToolbar;
    protected CustomBottomAppBar bottomAppBar;
    private TextView filterButton;

    /**
     * ymsId and contractNo hold the lead picked by the most recent row action and are read later
     * by the cancel, download, email and upload-result code. listFilterType switches between "ALL"
     * and "IN STOCK" and is persisted under "list_filter_type". completedRepoKitUrl and
     * signedReleaseUrl hold the download sources taken from that lead.
     */
    private String ymsId, contractNo, clientName, loginId, loginRole, serverTime, listFilterType, actualDateLabel, appDateLabel, reqType, responseStatus, completedRepoKitUrl, signedReleaseUrl;
    /**
     * Read from the int pref "client_role". It forms the key of the paging pref, is sent with
     * every request, selects the status defaults applied while parsing (values 1 and 19) and feeds
     * AppUtils.isSpecialCode for the request and store flags.
     */
    private int clientId;
    /**
     * loadOnStart decides whether onActivityCreated loads at once. filterApplied adds the
     * date-range params to fetchLeads and loadMoreLeads. listFilterEnabled is set only for reqType
     * "ve" and adds the listFilterType param.
     */
    private boolean isAdvancedYms, isRms, loadOnStart = true, filterApplied = false, listFilterEnabled = false;

    /**
     * Shown only while LoadLeadsTask reads the local store, and dismissed in its onPostExecute.
     */
    private ProgressHud loadingDialog;

    private SwipeRefreshLayout swipeRefresh;

    /**
     * A single reference shared by every CommonDialog this fragment opens. Callbacks dismiss it or
     * toggle its progress through this field, so it always points at the most recently created
     * dialog.
     */
    private CommonDialog actionDialog;

    /**
     * Rebuilt on each showLeadList. searchLeads and updateCount replace its rows through setItems
     * without creating a new adapter.
     */
    private CompletedRowAdapter leadAdapter;

    /**
     * Local copy of the fetched leads, partitioned by reqType and the isSpecialCode flag.
     * fetchLeads refills it and LoadLeadsTask and LoadMoreLeadsTask read it when offline.
     */
    private YmsDatabaseHelper leadStore;

    /**
     * leads is the list from the last full load; loadMoreLeads and LoadMoreLeadsTask append to it.
     * searchResults only feeds the adapter, so leads stays intact and clearing the search box can
     * restore it.
     */
    private List<InspectionRecord> leads, searchResults;

    /**
     * Scratch object reused while parsing each lead in fetchLeads and loadMoreLeads; after a parse
     * it points at the last lead of the response.
     */
    private InspectionRecord currentLead;

    /**
     * Views inside the filter bottom sheet. They are looked up again each time the sheet is
     * inflated, so they always refer to the sheet currently open.
     */
    private TextView filterBtnOneText, filterBtnTwoText, fromDateText, toDateText, closeFilterText, filterActionText;

    private LinearLayout filterBtnOne, filterBtnTwo;

    /**
     * The sheet from the latest filter-button tap; the close and apply handlers dismiss it through
     * this field.
     */
    private BottomSheetDialog bottomSheet;

    /**
     * Used only to seed both date pickers with today's year, month and day.
     */
    private Calendar calendar;

    private DatePickerDialog datePicker;

    /**
     * The date a picker opens on, taken from calendar just before the picker is built.
     */
    private int pickYear, pickMonth, pickDay;

    /**
     * filterType holds the text of the selected filter button, for example "App Entry Date", and
     * that text is sent to the server unchanged. fromDate and toDate are copied from the picker
     * fields only when Apply passes validation.
     */
    private String filterType, fromDate, toDate;

    // Pagination variables
    private int leadOffset = 0;

    /**
     * Page size. It is also the step added to leadOffset per page and the divisor behind the "*"
     * count marker.
     */
    private int leadLimit = 20;

    /**
     * Kept so showLeadList can detach the previous listener before attaching a new one on each
     * full load.
     */
    private EndlessScrollListener leadScrollListener;

    /**
     * Kept so only one watcher is attached to the shared search box, and so onDestroyView can
     * detach it.
     */
    private TextWatcher searchWatcher;

    /**
     * Stores the host activity before onCreateView runs, because onCreateView builds the database
     * helper from it and bindViews casts it to HomeScreen.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        context = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // All setup runs inside one try, so any exception is printed and the inflated view is
        // still returned, possibly with some views or fields left unset.
        View view = inflater.inflate(R.layout.fragment_complete, container, false);
        try {
            leadStore = new YmsDatabaseHelper(context);

            args = getArguments();
            // "login_id" becomes the "userid" request param. "req_type" is sent as "reqfrom", keys
            // the local store and selects the "ve", "vd" and "ra" behaviours below.
            if (args != null && args.containsKey("login_id"))
                loginId = args.getString("login_id");

            if (args != null && args.containsKey("req_type"))
                reqType = args.getString("req_type");

            // Loads on start unless "isLoad" is explicitly false. For example, no bundle gives
            // true, a bundle without the key gives true, and {"isLoad": false} gives false, which
            // leaves loading to applyArguments.
            loadOnStart = args == null || !args.containsKey("isLoad") || args.getBoolean("isLoad");

            // These prefs are read before bindViews because bindViews checks loginRole and
            // clientId to decide whether to show the bottom app bar.
            clientName = PrefHelper.getStringPref(AppConfig.getInstance(), "client_name");

            isAdvancedYms = PrefHelper.getBooleanPref(AppConfig.getInstance(), "is_advanced_yms");

            clientId = PrefHelper.getIntPref(AppConfig.getInstance(), "client_role");

            loginRole = PrefHelper.getStringPref(AppConfig.getInstance(), "login_role");

            isRms = PrefHelper.getBooleanPref(AppConfig.getInstance(), "is_RMS");

            bindViews(view);


            // Filters the client list as the user types, but only while the dropdown is open and
            // an adapter exists; the adapter is created the first time the dropdown opens.
            clientSearch.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                    if (isAdded()) {
                        if (clientAdapter != null && clientDropdown != null && clientDropdown.getVisibility() == View.VISIBLE) {
                            clientAdapter.getFilter().filter(charSequence.toString());
                        }
                    }
                }

                @Override
                public void afterTextChanged(Editable editable) {

                }
            });
            clientNameText.setText(clientName);
            clientNameText.setOnClickListener(this);
            clientDropdown.setOnClickListener(this);
            clientRefresh.setOnClickListener(this);
            swipeRefresh.setOnRefreshListener(this);
            // Only for "ve": the border turns red and becomes a tap target that toggles
            // listFilterType, and the request gains a listFilterType param. An empty stored value
            // defaults to "ALL" and is saved back so later reads see it.
            if (reqType.equalsIgnoreCase("ve")) {
                borderLayout.setBackgroundResource(R.drawable.rect_red_border);
                headerText.setTextColor(ContextCompat.getColor(context, R.color.colorPrimary));
                countText.setTextColor(ContextCompat.getColor(context, R.color.colorPrimary));
                borderLayout.setOnClickListener(this);
                listFilterEnabled = true;
                listFilterType = PrefHelper.getStringPref(AppConfig.getInstance(), "list_filter_type");
                if (listFilterType.isEmpty()) {
                    listFilterType = "ALL";
                    PrefHelper.putStringPref(AppConfig.getInstance(), "list_filter_type", listFilterType);
                }
                headerText.setText(listFilterType);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return view;
    }

    @Override
    public void onClick(View view) {
        // Dispatches by view id. The border case only occurs for reqType "ve", the only case in
        // which the border gets this listener.
        switch (view.getId()) {
            case R.id.client_name_txt_complete_fragment:
                // Each opening reloads the clients from the local store into a new adapter.
                // Picking one passes its id to HomeScreen.lookupClientAndNavigate with 2 and a
                // list type of 1 for reqType "vd", otherwise 0.
                if (clientDropdown.getVisibility() == View.GONE) {
                    clientDropdown.setVisibility(View.VISIBLE);
                    clientDropdown.bringToFront();
                    final List<ClientConfig> clients = leadStore.getAllClients();
                    clientAdapter = new ClientListAdapter2(getContext(), clients, index -> {
                        int listType = reqType.equalsIgnoreCase("vd") ? 1 : 0;
                        ((HomeScreen) getActivity()).lookupClientAndNavigate(String.valueOf(clients.get(index).getClientId()), 2, listType);
                    });
                    clientListView.setAdapter(clientAdapter);
                } else {
                    clientDropdown.setVisibility(View.GONE);
                }
                break;
            case R.id.iv_clientlist_refresh_complete_fragment:
                // Calls loadClients on the adapter created when the dropdown was last opened.
                clientAdapter.loadClients();
                break;
            case R.id.layout_completed_border_complete_fragment:
                // "all" in any letter case becomes "IN STOCK", and any other value becomes "ALL".
                // The date filter is cleared and a full reload follows, so the server applies the
                // new listFilterType to a first page.
                listFilterType = listFilterType.equalsIgnoreCase("all") ? "IN STOCK" : "ALL";
                headerText.setText(listFilterType);
                filterApplied = false;
                refreshLeads();
                break;
            case R.id.clientlist_dropdown_ground_complete_fragment:
                // A tap on the dropdown's own background closes it.
                if (clientDropdown.getVisibility() == View.VISIBLE) {
                    clientDropdown.setVisibility(View.GONE);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Runs after onCreateView has bound searchEdit. The first load is skipped when loadOnStart
        // is false, leaving it to a later applyArguments call.
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);
        searchEdit.setHint(getResources().getString(R.string.search));
        if (loadOnStart) {
            refreshLeads();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            super.onActivityResult(requestCode, resultCode, data);
            // 116 is the request code used by onUpload, so only a successful upload marks its row.
            // The date-settings screen, started with request code 0, passes through here with no
            // effect.
            if (resultCode == Activity.RESULT_OK && requestCode == 116) {
                onRepoKitUploaded(data);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRefresh() {
        // Clearing the box fires the search watcher, if one is attached, which restores the
        // unfiltered list before the reload replaces it.
        searchEdit.setText("");
        // The bottom app bar is shown only for login role "1" when paging is enabled for this
        // client. The same check recurs in bindViews, applyArguments and showList, while onPause
        // and showEmptyState hide the bar under it.
        if (loginRole.equalsIgnoreCase("1")) {
            if (PrefHelper.getBooleanPref(AppConfig.getInstance(), "is_yms_filter_" + clientId)) {
                bottomAppBar.setVisibility(View.VISIBLE);
                bottomAppBar.refreshBehavior();
            }
        }
        if (swipeRefresh != null) {
            // The swipe spinner is stopped at once; what the user then sees is decided by
            // showLeadList or showEmptyState when the load finishes.
            swipeRefresh.setRefreshing(false);
        }
        filterApplied = false;
        refreshLeads();
    }

    /**
     * Lets the host re-point an already created fragment at new arguments. It does nothing unless
     * the fragment is attached, re-reads the role, clears the date filter and reloads from the
     * first page. For "ve" it takes the stored list_filter_type as is and does not restyle the
     * border or register the toggle as onCreateView does.
     */
    public void applyArguments(Bundle args) {
        if (isAdded()) {
            if (args != null && args.containsKey("login_id"))
                loginId = args.getString("login_id");
            if (args != null && args.containsKey("req_type"))
                reqType = args.getString("req_type");
            loginRole = PrefHelper.getStringPref(AppConfig.getInstance(), "login_role");
            if (loginRole.equalsIgnoreCase("1")) {
                if (PrefHelper.getBooleanPref(AppConfig.getInstance(), "is_yms_filter_" + clientId)) {
                    bottomAppBar.setVisibility(View.VISIBLE);
                    bottomAppBar.refreshBehavior();
                }
            }
            if (reqType.equalsIgnoreCase("ve")) {
                listFilterEnabled = true;
                listFilterType = PrefHelper.getStringPref(AppConfig.getInstance(), "list_filter_type");
                headerText.setText(listFilterType);
            }
            filterApplied = false;
            loadOnStart = true;
            refreshLeads();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        // searchEdit belongs to the host toolbar and outlives this view; detaching the watcher
        // stops it from calling into this fragment after its view is gone.
        if (searchEdit != null && searchWatcher != null)
            searchEdit.removeTextChangedListener(searchWatcher);
        searchWatcher = null;
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Hides the bottom app bar under the same condition that showed it, so it does not stay
        // visible once this fragment pauses.
        if (loginRole.equalsIgnoreCase("1")) {
            if (PrefHelper.getBooleanPref(AppConfig.getInstance(), "is_yms_filter_" + clientId)) {
                bottomAppBar.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Full reload from the server. On success every parsed lead replaces leads and the local
     * store, and showLeadList rebuilds the screen; a non-TRUE status, a parse error or a request
     * error ends in showEmptyState.
     */
    private void fetchLeads() {
        try {

            HashMap<String, String> params = new HashMap<>();
            params.put("userid", loginId);
            params.put("reqfrom", reqType);
            params.put("clientId", String.valueOf(clientId));
            // Add pagination parameters
            if (PrefHelper.getBooleanPref(AppConfig.getInstance(), "is_yms_filter_" + clientId)) {
                leadOffset = 0;
                params.put("offset", String.valueOf(leadOffset));
                params.put("limit", String.valueOf(leadLimit));
            }
            // Date params are sent only after Apply in the filter sheet; a refresh, the border
            // toggle, a successful cancel or applyArguments clears filterApplied again.
            if (filterApplied) {
                params.put("filterType", filterType);
                params.put("fromDate", fromDate);
                params.put("toDate", toDate);
            }
            if (listFilterEnabled) {
                params.put("listFilterType", listFilterType);
            }
            new JsonRequestTask(context, new JsonRequestTask.JsonResponseListener() {
                @Override
                public void onSuccess(JSONObject response) {
                    // The response is parsed and written to the store on a background thread
                    // through ThreadUtils.runInBackground, and only the view updates are posted
                    // back with runOnMainThread.
                    ThreadUtils.runInBackground(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                responseStatus = response.getString("response_status");
                                serverTime = response.has("serverTime") ? response.getString("serverTime") : "";
                                if (responseStatus.equalsIgnoreCase("TRUE")) {
                                    // Local rows for this reqType are deleted before inserting, so
                                    // the store holds exactly the latest response. They are also
                                    // deleted when the status is not TRUE, leaving nothing for
                                    // offline use.
                                    leadStore.deleteRequestsByType(reqType, AppUtils.isSpecialCode(clientId));
                                    // A new list replaces leads, so pages appended earlier by
                                    // loadMoreLeads are dropped.
                                    leads = new ArrayList<>();
                                    JSONArray leadArray = response.getJSONArray("lead");
                                    for (int i = 0; i < leadArray.length(); i++) {
                                        JSONObject data = leadArray.getJSONObject(i);
                                        currentLead = new InspectionRecord();
                                        // "yms_id" and "prospect_no" are read with getString, so a
                                        // lead missing either throws and the JSONException branch
                                        // shows the empty state. The other keys default to "".
                                        // JSON keys land in differently named fields, for example
                                        // "make" in chassisNo and "repo_kit_url" in
                                        // inspectionResult, and the row actions read them back
                                        // through the matching getters.
                                        currentLead.setRecordKey(data.getString("yms_id"));
                                        currentLead.setBranchCode(data.getString("prospect_no"));
                                        currentLead.setChassisNo(data.has("make") ? data.getString("make") : "");
                                        currentLead.setEngineNo(data.has("model") ? data.getString("model") : "");
                                        currentLead.setOwnerName(data.has("variant") ? data.getString("variant") : "");
                                        currentLead.setOwnerAddress(data.has("year") ? data.getString("year") : "");
                                        currentLead.setColour(data.has("kilometer") ? data.getString("kilometer") : "");
                                        currentLead.setFuelType(data.has("ownership") ? data.getString("ownership") : "");
                                        currentLead.setTransmission(data.has("location") ? data.getString("location") : "");
                                        currentLead.setOdometer(data.has("front") ? data.getString("front") : "");
                                        currentLead.setInspectionResult(data.optString("repo_kit_url"));
                                        currentLead.setRemarks(data.optString("reg_no"));
                                        String cancelStatus = data.optString("cancel_status");
                                        String completedRepoKitStatus = data.optString("completed_repokit_status");
                                        String uploadSignedRepoKitStatus = data.optString("upload_signed_repo_kit_status");
                                        // Empty statuses get defaults: with the "is_RMS" pref all
                                        // three become "1"; for clientId 1 they become "1", "0"
                                        // and "1"; for clientId 19 all become "0"; for any other
                                        // client they stay empty. For example, clientId 1 with no
                                        // "completed_repokit_status" stores category "0".
                                        // Non-empty server values are never replaced.
                                        if (PrefHelper.getBooleanPref(AppConfig.getInstance(), "is_RMS")) {
                                            if (cancelStatus.isEmpty()) {
                                                cancelStatus = "1";
                                            }
                                            if (completedRepoKitStatus.isEmpty()) {
                                                completedRepoKitStatus = "1";
                                            }
                                            if (uploadSignedRepoKitStatus.isEmpty()) {
                                                uploadSignedRepoKitStatus = "1";
                                            }
                                        } else if (clientId == 1) {
                                            if (cancelStatus.isEmpty()) {
                                                cancelStatus = "1";
                                            }
                                            if (completedRepoKitStatus.isEmpty()) {
                                                completedRepoKitStatus = "0";
                                            }
                                            if (uploadSignedRepoKitStatus.isEmpty()) {
                                                uploadSignedRepoKitStatus = "1";
                                            }
                                        } else if (clientId == 19) {
                                            if (cancelStatus.isEmpty()) {
                                                cancelStatus = "0";
                                            }
                                            if (completedRepoKitStatus.isEmpty()) {
                                                completedRepoKitStatus = "0";
                                            }
                                            if (uploadSignedRepoKitStatus.isEmpty()) {
                                                uploadSignedRepoKitStatus = "0";
                                            }
                                        }
                                        // cancel_status goes to status, completed_repokit_status
                                        // to category and upload_signed_repo_kit_status to grade,
                                        // which onRepoKitUploaded later sets to "1". The release
                                        // letter status goes to createdAt and its URL to
                                        // updatedAt, which onDownloadSigned reads.
                                        currentLead.setStatus(cancelStatus);
                                        currentLead.setCategory(completedRepoKitStatus);
                                        currentLead.setGrade(uploadSignedRepoKitStatus);
                                        currentLead.setCreatedAt(data.optString("signed_release_letter_status"));
                                        currentLead.setUpdatedAt(data.optString("signed_release_letter_url"));

                                        // Inserted with the same isSpecialCode flag used for the
                                        // delete above, so LoadLeadsTask reads back exactly these
                                        // rows when offline.
                                        leadStore.insertRequest(reqType, currentLead, AppUtils.isSpecialCode(clientId));
                                        leads.add(currentLead);
                                    }
                                    ThreadUtils.runOnMainThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            showLeadList(leads);
                                        }
                                    });
                                } else {
                                    leadStore.deleteRequestsByType(reqType, AppUtils.isSpecialCode(clientId));
                                    ThreadUtils.runOnMainThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            showEmptyState();
                                        }
                                    });
                                }
                            } catch (JSONException e) {
                                ThreadUtils.runOnMainThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        showEmptyState();
                                    }
                                });
                                e.printStackTrace();
                            }
                        }
                    });
                }

                @Override
                public void onError(String error) {
                    // A request error leaves the local store untouched, so the last saved copy is
                    // still there for an offline reload.
                    showEmptyState();
                    AppUtils.showToastText(context, error);
                }
            }, params, "post/v1/completedleads", "POST", AppUtils.isSpecialCode(clientId), AppUtils.isSpecialCode(clientId)).execute();
        } catch (Exception e) {
            // Covers failures while building or starting the request.
            e.printStackTrace();
            showEmptyState();
        }
    }

    /**
     * Fetches the page at the current leadOffset, which onLoadMore has already advanced, with the
     * same filter params as fetchLeads. New leads are appended to leads and to the store with no
     * delete, so the store accumulates every page fetched. A non-TRUE status or an error changes
     * nothing on screen apart from a toast on error.
     */
    private void loadMoreLeads() {
        try {
            HashMap<String, String> params = new HashMap<>();
            params.put("userid", loginId);
            params.put("reqfrom", reqType);
            params.put("clientId", String.valueOf(clientId));
            // Add pagination parameters
            params.put("offset", String.valueOf(leadOffset));
            params.put("limit", String.valueOf(leadLimit));
            if (filterApplied) {
                params.put("filterType", filterType);
                params.put("fromDate", fromDate);
                params.put("toDate", toDate);
            }
            if (listFilterEnabled) {
                params.put("listFilterType", listFilterType);
            }
            new JsonRequestTask(context, false, new JsonRequestTask.JsonResponseListener() {
                @Override
                public void onSuccess(JSONObject response) {
                    ThreadUtils.runInBackground(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                responseStatus = response.getString("response_status");
                                serverTime = response.has("serverTime") ? response.getString("serverTime") : "";
                                if (responseStatus.equalsIgnoreCase("TRUE")) {
                                    JSONArray leadArray = response.getJSONArray("lead");
                                    for (int i = 0; i < leadArray.length(); i++) {
                                        JSONObject data = leadArray.getJSONObject(i);
                                        currentLead = new InspectionRecord();
                                        currentLead.setRecordKey(data.getString("yms_id"));
                                        currentLead.setBranchCode(data.getString("prospect_no"));
                                        currentLead.setChassisNo(data.has("make") ? data.getString("make") : "");
                                        currentLead.setEngineNo(data.has("model") ? data.getString("model") : "");
                                        currentLead.setOwnerName(data.has("variant") ? data.getString("variant") : "");
                                        currentLead.setOwnerAddress(data.has("year") ? data.getString("year") : "");
                                        currentLead.setColour(data.has("kilometer") ? data.getString("kilometer") : "");
                                        currentLead.setFuelType(data.has("ownership") ? data.getString("ownership") : "");
                                        currentLead.setTransmission(data.has("location") ? data.getString("location") : "");
                                        currentLead.setOdometer(data.has("front") ? data.getString("front") : "");
                                        currentLead.setInspectionResult(data.optString("repo_kit_url"));
                                        currentLead.setRemarks(data.optString("reg_no"));
                                        String cancelStatus = data.optString("cancel_status");
                                        String completedRepoKitStatus = data.optString("completed_repokit_status");
                                        String uploadSignedRepoKitStatus = data.optString("upload_signed_repo_kit_status");
                                        if (PrefHelper.getBooleanPref(AppConfig.getInstance(), "is_RMS")) {
                                            if (cancelStatus.isEmpty()) {
                                                cancelStatus = "1";
                                            }
                                            if (completedRepoKitStatus.isEmpty()) {
                                                completedRepoKitStatus = "1";
                                            }
                                            if (uploadSignedRepoKitStatus.isEmpty()) {
                                                uploadSignedRepoKitStatus = "1";
                                            }
                                        } else if (clientId == 1) {
                                            if (cancelStatus.isEmpty()) {
                                                cancelStatus = "1";
                                            }
                                            if (completedRepoKitStatus.isEmpty()) {
                                                completedRepoKitStatus = "0";
                                            }
                                            if (uploadSignedRepoKitStatus.isEmpty()) {
                                                uploadSignedRepoKitStatus = "1";
                                            }
                                        } else if (clientId == 19) {
                                            if (cancelStatus.isEmpty()) {
                                                cancelStatus = "0";
                                            }
                                            if (completedRepoKitStatus.isEmpty()) {
                                                completedRepoKitStatus = "0";
                                            }
                                            if (uploadSignedRepoKitStatus.isEmpty()) {
                                                uploadSignedRepoKitStatus = "0";
                                            }
                                        }
                                        currentLead.setStatus(cancelStatus);
                                        currentLead.setCategory(completedRepoKitStatus);
                                        currentLead.setGrade(uploadSignedRepoKitStatus);
                                        currentLead.setCreatedAt(data.optString("signed_release_letter_status"));
                                        currentLead.setUpdatedAt(data.optString("signed_release_letter_url"));

                                        leadStore.insertRequest(reqType, currentLead, AppUtils.isSpecialCode(clientId));
                                        // Appended rather than replaced; updateCount then hands
                                        // the whole grown list to the adapter.
                                        leads.add(currentLead);
                                    }
                                    ThreadUtils.runOnMainThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            updateCount(leads);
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
                    AppUtils.showToastText(context, error);
                }
            }, params, "post/v1/completedleads", "POST", AppUtils.isSpecialCode(clientId), AppUtils.isSpecialCode(clientId)).execute();
        } catch (Exception e) {
            e.printStackTrace();
            showEmptyState();
        }
    }

    /**
     * Server lookup in paged mode, started only from the Enter or Done key, with the trimmed term
     * sent as "contract_no". Unlike the other loads it parses on the callback thread and sets
     * views directly. Results go to searchResults and the adapter only, leaving leads and the
     * local store unchanged.
     */
    private void searchLeads(String searchTerm) {
        try {
            HashMap<String, String> params = new HashMap<>();
            // Reads the "base_url" pref and passes it to the request together with the endpoint;
            // the other requests here do not pass a base URL.
            String baseUrl = PrefHelper.getStringPref(AppConfig.getInstance(), "base_url");
            params.put("userid", loginId);
            params.put("reqfrom", reqType);
            params.put("contract_no", searchTerm);
            params.put("clientId", String.valueOf(clientId));
            if (listFilterEnabled) {
                params.put("listFilterType", listFilterType);
            }
            new JsonRequestTask(context, new JsonRequestTask.JsonResponseListener() {
                @Override
                public void onSuccess(JSONObject response) {
                    try {
                        responseStatus = response.getString("response_status");
                        serverTime = response.has("serverTime") ? response.getString("serverTime") : "";
                        if (responseStatus.equalsIgnoreCase("TRUE")) {
                            searchResults = new ArrayList<>();
                            JSONArray leadArray = response.getJSONArray("lead");
                            for (int i = 0; i < leadArray.length(); i++) {
                                JSONObject data = leadArray.getJSONObject(i);
                                InspectionRecord record = new InspectionRecord();
                                record.setRecordKey(data.getString("yms_id"));
                                record.setBranchCode(data.getString("prospect_no"));
                                record.setChassisNo(data.has("make") ? data.getString("make") : "");
                                record.setEngineNo(data.has("model") ? data.getString("model") : "");
                                record.setOwnerName(data.has("variant") ? data.getString("variant") : "");
                                record.setOwnerAddress(data.has("year") ? data.getString("year") : "");
                                record.setColour(data.has("kilometer") ? data.getString("kilometer") : "");
                                record.setFuelType(data.has("ownership") ? data.getString("ownership") : "");
                                record.setTransmission(data.has("location") ? data.getString("location") : "");
                                record.setOdometer(data.has("front") ? data.getString("front") : "");
                                record.setInspectionResult(data.optString("repo_kit_url"));
                                record.setRemarks(data.optString("reg_no"));
                                String cancelStatus = data.optString("cancel_status");
                                String completedRepoKitStatus = data.optString("completed_repokit_status");
                                String uploadSignedRepoKitStatus = data.optString("upload_signed_repo_kit_status");
                                if (PrefHelper.getBooleanPref(AppConfig.getInstance(), "is_RMS")) {
                                    if (cancelStatus.isEmpty()) {
                                        cancelStatus = "1";
                                    }
                                    if (completedRepoKitStatus.isEmpty()) {
                                        completedRepoKitStatus = "1";
                                    }
                                    if (uploadSignedRepoKitStatus.isEmpty()) {
                                        uploadSignedRepoKitStatus = "1";
                                    }
                                } else if (clientId == 1) {
                                    if (cancelStatus.isEmpty()) {
                                        cancelStatus = "1";
                                    }
                                    if (completedRepoKitStatus.isEmpty()) {
                                        completedRepoKitStatus = "0";
                                    }
                                    if (uploadSignedRepoKitStatus.isEmpty()) {
                                        uploadSignedRepoKitStatus = "1";
                                    }
                                } else if (clientId == 19) {
                                    if (cancelStatus.isEmpty()) {
                                        cancelStatus = "0";
                                    }
                                    if (completedRepoKitStatus.isEmpty()) {
                                        completedRepoKitStatus = "0";
                                    }
                                    if (uploadSignedRepoKitStatus.isEmpty()) {
                                        uploadSignedRepoKitStatus = "0";
                                    }
                                }
                                record.setStatus(cancelStatus);
                                record.setCategory(completedRepoKitStatus);
                                record.setGrade(uploadSignedRepoKitStatus);
                                record.setCreatedAt(data.optString("signed_release_letter_status"));
                                record.setUpdatedAt(data.optString("signed_release_letter_url"));
                                searchResults.add(record);
                            }
                            // No "*" marker here, because search results are not paged.
                            String count = "- " + String.valueOf(searchResults.size());
                            countText.setText(count);
                            timeText.setText(serverTime);
                            leadAdapter.setItems(searchResults);
                        } else {
                            // A non-TRUE status shows a "no record found" dialog and leaves the
                            // current rows on screen.
                            actionDialog = new CommonDialog(context, CommonDialog.DialogType.ERROR_TYPE, getString(R.string.app_name), getString(R.string.no_record_found), "Ok", new CommonDialog.OnConfirmListener() {
                                @Override
                                public void onConfirm() {
                                    actionDialog.dismiss();
                                }
                            });
                            actionDialog.show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(String error) {
                    AppUtils.showToastText(context, error);
                }
            }, params, baseUrl, "post/v1/searchCompleted", "POST", AppUtils.isSpecialCode(clientId), AppUtils.isSpecialCode(clientId)).execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The single entry point for a full reload. Online it calls fetchLeads; offline it stops the
     * spinner, shows a snackbar and reads the store through LoadLeadsTask, which takes no
     * date-filter arguments.
     */
    private void refreshLeads() {
        if (NetworkUtils.isNetworkAvailable(context)) {
            // Load from server
            fetchLeads();
        } else {
            if (swipeRefresh != null) {
                swipeRefresh.setRefreshing(false);
            }
            AppUtils.showNetworkErrorSnackbar(context);
            // Load from local DB
            new LoadLeadsTask().execute();
        }
    }

    /**
     * Rebuilds the whole list screen for the given leads; an empty list goes straight to
     * showEmptyState. Since it runs after every full load, the adapter, scroll listener, search
     * watcher, editor action and filter button listener are all replaced each time.
     */
    private void showLeadList(List<InspectionRecord> leads) {
        try {
            if (leads.size() > 0) {
                showList();
                String count = "- " + String.valueOf(leads.size());

                // Pagination
                if (PrefHelper.getBooleanPref(AppConfig.getInstance(), "is_yms_filter_" + clientId)) {
                    // The "*" marks a count that is a whole number of pages, meaning more may
                    // follow. For example, 20 or 40 leads show "- 20*" or "- 40*", while 37 shows
                    // "- 37". The marker also appears when the last page happens to be exactly
                    // full.
                    if (leads.size() % leadLimit == 0) {
                        count += "*";
                        countText.setText(count);
                    } else {
                        countText.setText(count);
                    }
                } else {
                    countText.setText(count);
                }

                timeText.setText(serverTime);
                // A new adapter is built around this exact list object, which countText is also
                // handed to, so later appends to leads are the same list it holds.
                leadAdapter = new CompletedRowAdapter(context, leads, isAdvancedYms, reqType, countText);
                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
                leadList.setLayoutManager(linearLayoutManager);
                // The view cache equals the row count, so every row view stays cached instead of
                // being recycled.
                leadList.setItemViewCacheSize(leads.size());
                // Endless Scrolling
                if (leadScrollListener != null) {
                    leadList.removeOnScrollListener(leadScrollListener);
                    leadScrollListener = null;
                }
                if (PrefHelper.getBooleanPref(AppConfig.getInstance(), "is_yms_filter_" + clientId)) {
                    // Registered only in paged mode. onLoadMore advances the offset before
                    // loading, so successive pages are requested at 20, 40 and 60 with a limit of
                    // 20, from the server or, offline, from the store.
                    leadScrollListener = new EndlessScrollListener(linearLayoutManager, leadLimit) {
                        @Override
                        public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                            // When reaching the end, trigger loading more data
                            leadOffset += leadLimit;
                            if (NetworkUtils.isNetworkAvailable(context)) {
                                // Load from server
                                loadMoreLeads();
                            } else {
                                AppUtils.showNetworkErrorSnackbar(context);
                                // Load from local DB
                                new LoadMoreLeadsTask().execute();
                            }
                        }
                    };
                    leadList.addOnScrollListener(leadScrollListener);
                }

                leadList.setAdapter(leadAdapter);
                leadAdapter.notifyDataSetChanged();

                // Every action first copies the row's record key and branch code into ymsId and
                // contractNo, because the dialogs and the upload result read those fields rather
                // than the row.
                leadAdapter.setOnActionListener(new CompletedRowAdapter.OnActionListener() {
                    @Override
                    public void onCancel(InspectionRecord lead) {
                        ymsId = lead.getRecordKey();
                        contractNo = lead.getBranchCode();
                        showCancelDialog();
                    }

                    // signedReleaseUrl comes from updatedAt, which holds
                    // "signed_release_letter_url". Email goes to sendReleaseLetterEmail and
                    // download to openSignedReleaseLetter.
                    @Override
                    public void onDownloadSigned(InspectionRecord lead) {
                        ymsId = lead.getRecordKey();
                        contractNo = lead.getBranchCode();
                        signedReleaseUrl = lead.getUpdatedAt();
                        actionDialog = new CommonDialog(context, CommonDialog.DialogType.REPO_KIT, "Signed Release Letter", ymsId, contractNo, new CommonDialog.OnEmailListener() {
                            @Override
                            public void onEmailSubmitted(String email) {
                                sendReleaseLetterEmail(email);
                            }

                            @Override
                            public void onDownloadRequested() {
                                openSignedReleaseLetter();
                            }

                            @Override
                            public void onCancel() {
                                actionDialog.dismiss();
                            }
                        });
                        actionDialog.show();
                    }

                    // completedRepoKitUrl comes from inspectionResult, which holds "repo_kit_url".
                    // Email goes to sendRepoKitEmail and download to openCompletedRepoKit.
                    @Override
                    public void onDownload(InspectionRecord lead) {
                        ymsId = lead.getRecordKey();
                        contractNo = lead.getBranchCode();
                        completedRepoKitUrl = lead.getInspectionResult();
                        actionDialog = new CommonDialog(context, CommonDialog.DialogType.REPO_KIT, "", ymsId, contractNo, new CommonDialog.OnEmailListener() {
                            @Override
                            public void onEmailSubmitted(String email) {
                                sendRepoKitEmail(email);
                            }

                            @Override
                            public void onDownloadRequested() {
                                openCompletedRepoKit();
                            }

                            @Override
                            public void onCancel() {
                                actionDialog.dismiss();
                            }
                        });
                        actionDialog.show();
                    }

                    @Override
                    public void onUpload(InspectionRecord lead) {
                        ymsId = lead.getRecordKey();
                        contractNo = lead.getBranchCode();
                        // launch UploadSignedCompletedRepoKitActivity
                        Intent intent = new Intent(getActivity(), UploadSignedCompletedRepoKitActivity.class);
                        intent.putExtra("login_id", loginId);
                        intent.putExtra("yms_id", lead.getRecordKey());
                        intent.putExtra("contract_no", lead.getBranchCode());
                        startActivityForResult(intent, 116);
                    }

                    @Override
                    public void onRowClick(InspectionRecord data) {
                        if (NetworkUtils.isNetworkAvailable(context)) {
                            PrefHelper.putStringPref(AppConfig.getInstance(), "list_filter_type", listFilterType);
                            String url = PrefHelper.getStringPref(AppConfig.getInstance(), "report_url") + "ymsid=" + data.getRecordKey() + "&reqtype=" + reqType + "&clientId=" + clientId;
                            if (args == null)
                                args = new Bundle();
                            args.putString("link", url);
                            ((HomeScreen) context).navigateTo(9, args);
                        } else {
                            AppUtils.showNetworkErrorSnackbar(context);
                        }
                    }
                });

                // The previous watcher is detached before the new one is added, so each reload
                // leaves exactly one watcher on the shared search box.
                if (searchWatcher != null)
                    searchEdit.removeTextChangedListener(searchWatcher);
                searchWatcher = new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                    }

                    @Override
                    public void afterTextChanged(Editable editable) {
                        // In paged mode typing does not filter; only when the box becomes empty
                        // after trimming is the full leads list restored, undoing an earlier
                        // server search. Otherwise every change filters the adapter locally.
                        if (isAdded() && leadAdapter != null) {
                            //Pagination
                            if (PrefHelper.getBooleanPref(AppConfig.getInstance(), "is_yms_filter_" + clientId)) {
                                if (TextUtils.isEmpty(searchEdit.getText().toString().trim())) {
                                    updateCount(leads);
                                }
                            } else {
                                leadAdapter.filter(editable.toString());
                            }
                        }
                    }
                };
                searchEdit.addTextChangedListener(searchWatcher);

                searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
                        // Enter or the Done action runs a server search, but only in paged mode
                        // and only online; an empty term gives a toast. Returning false leaves the
                        // key event to its default handling.
                        if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) || actionId == EditorInfo.IME_ACTION_DONE) {
                            if (isAdded()) {
                                if (PrefHelper.getBooleanPref(AppConfig.getInstance(), "is_yms_filter_" + clientId)) {
                                    String searchTerm = searchEdit.getText().toString().trim();
                                    if (TextUtils.isEmpty(searchTerm)) {
                                        AppUtils.showToastText(context, "Please enter Contract No or Registration No");
                                    } else {
                                        if (NetworkUtils.isNetworkAvailable(context))
                                            searchLeads(searchTerm);
                                        else
                                            AppUtils.showNetworkErrorSnackbar(context);
                                    }
                                }
                            }
                        }
                        return false;
                    }
                });

                // The filter button lives in the host's second toolbar, so this listener replaces
                // any earlier one, and it acts only while this fragment is visible.
                filterButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (getActivity() != null && isVisible()) {
                            // A fresh sheet is inflated on every tap and all its views are looked
                            // up again. filterType is reset to "", so a filter type must be chosen
                            // again each time the sheet opens.
                            View bottomSheetView = getLayoutInflater().inflate(R.layout.bottom_sheet_inqueue, null);
                            bottomSheet = new BottomSheetDialog(context);
                            bottomSheet.setContentView(bottomSheetView);
                            bottomSheet.show();

                            filterBtnOne = bottomSheetView.findViewById(R.id.filter_btn_one);
                            filterBtnTwo = bottomSheetView.findViewById(R.id.filter_btn_two);
                            filterBtnOneText = bottomSheetView.findViewById(R.id.filter_btn_one_text);
                            filterBtnTwoText = bottomSheetView.findViewById(R.id.filter_btn_two_text);
                            fromDateText = bottomSheetView.findViewById(R.id.txt_from_datedate_value);
                            toDateText = bottomSheetView.findViewById(R.id.txt_to_datedate_value);
                            closeFilterText = bottomSheetView.findViewById(R.id.btn_close_filter);
                            filterActionText = bottomSheetView.findViewById(R.id.btn_filter_action);

                            // The button labels depend on reqType, and the chosen label's text is
                            // what gets sent as "filterType".
                            if (reqType.equalsIgnoreCase("ve")) {
                                actualDateLabel = "Actual Entry Date";
                                appDateLabel = "App Entry Date";
                            } else {
                                actualDateLabel = "Actual Exit Date";
                                appDateLabel = "App Exit Date";
                            }
                            filterType = "";

                            filterBtnOneText.setText(actualDateLabel);
                            filterBtnTwoText.setText(appDateLabel);

                            // Selecting one button fills it and outlines the other; there is no
                            // way to clear the choice once it is made.
                            filterBtnOne.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    filterBtnOne.setBackgroundResource(R.drawable.circular_styled_fill_btn_border);
                                    filterBtnOneText.setTextColor(ContextCompat.getColor(context, R.color.white));
                                    filterBtnTwo.setBackgroundResource(R.drawable.circular_styled_btn_border);
                                    filterBtnTwoText.setTextColor(ContextCompat.getColor(context, R.color.black));
                                    filterType = actualDateLabel;
                                }
                            });

                            filterBtnTwo.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    filterBtnTwo.setBackgroundResource(R.drawable.circular_styled_fill_btn_border);
                                    filterBtnTwoText.setTextColor(ContextCompat.getColor(context, R.color.white));
                                    filterBtnOne.setBackgroundResource(R.drawable.circular_styled_btn_border);
                                    filterBtnOneText.setTextColor(ContextCompat.getColor(context, R.color.black));
                                    filterType = appDateLabel;
                                }
                            });

                            fromDateText.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // The picker opens only when AppUtils.isAutoTimeEnabled is
                                    // true; otherwise a dialog offers the date settings screen,
                                    // started with request code 0. The maximum date is the current
                                    // time, so future dates cannot be chosen.
                                    if (AppUtils.isAutoTimeEnabled(context)) {
                                        calendar = Calendar.getInstance();
                                        pickYear = calendar.get(Calendar.YEAR);
                                        pickMonth = calendar.get(Calendar.MONTH);
                                        pickDay = calendar.get(Calendar.DAY_OF_MONTH);
                                        datePicker = new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
                                            @Override
                                            public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                                                // The picker's month is zero-based, so 1 is added
                                                // before formatting. For example, month index 2 and
                                                // day 5 become month 3 and day 5, and the text is
                                                // the year, month and day joined with hyphens.
                                                String monthNew = AppUtils.formatTwoDigits(month + 1);
                                                String dayNew = AppUtils.formatTwoDigits(day);
                                                String sDate = year + "-" + monthNew + "-" + dayNew;
                                                fromDateText.setText(sDate);

                                            }
                                        }, pickYear, pickMonth, pickDay);
                                        datePicker.getDatePicker().setMaxDate(System.currentTimeMillis());
                                        datePicker.show();
                                    } else {
                                        actionDialog = new CommonDialog(context, CommonDialog.DialogType.CUSTOM_TYPE, getString(R.string.app_name), "Kindly set your automatic date and time zone in setting", "Cancel", "Settings", new CommonDialog.OnYesNoListener() {
                                            @Override
                                            public void onPositive() {
                                                actionDialog.dismiss();
                                                Intent intent = new Intent(Settings.ACTION_DATE_SETTINGS);
                                                startActivityForResult(intent, 0);

                                            }

                                            @Override
                                            public void onNegative() {
                                                actionDialog.dismiss();
                                            }
                                        });
                                        actionDialog.show();
                                    }
                                }
                            });

                            toDateText.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // Same flow as the from-date picker, writing into toDateText.
                                    if (AppUtils.isAutoTimeEnabled(context)) {
                                        calendar = Calendar.getInstance();
                                        pickYear = calendar.get(Calendar.YEAR);
                                        pickMonth = calendar.get(Calendar.MONTH);
                                        pickDay = calendar.get(Calendar.DAY_OF_MONTH);
                                        datePicker = new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
                                            @Override
                                            public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                                                String monthNew = AppUtils.formatTwoDigits(month + 1);
                                                String dayNew = AppUtils.formatTwoDigits(day);
                                                String sDate = year + "-" + monthNew + "-" + dayNew;
                                                toDateText.setText(sDate);

                                            }
                                        }, pickYear, pickMonth, pickDay);
                                        datePicker.getDatePicker().setMaxDate(System.currentTimeMillis());
                                        datePicker.show();
                                    } else {
                                        actionDialog = new CommonDialog(context, CommonDialog.DialogType.CUSTOM_TYPE, getString(R.string.app_name), "Kindly set your automatic date and time zone in setting", "Cancel", "Settings", new CommonDialog.OnYesNoListener() {
                                            @Override
                                            public void onPositive() {
                                                actionDialog.dismiss();
                                                Intent intent = new Intent(Settings.ACTION_DATE_SETTINGS);
                                                startActivityForResult(intent, 0);

                                            }

                                            @Override
                                            public void onNegative() {
                                                actionDialog.dismiss();
                                            }
                                        });
                                        actionDialog.show();
                                    }
                                }
                            });

                            closeFilterText.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // Closing discards the selections; filterApplied and the
                                    // stored dates keep their previous values.
                                    bottomSheet.dismiss();
                                }
                            });

                            filterActionText.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // Checks type, then from date, then to date; the first missing
                                    // one gets a toast and the sheet stays open. Only when all
                                    // three are present are the dates stored, the sheet closed,
                                    // filterApplied set and a full reload started.
                                    if (filterType.isEmpty()) {
                                        AppUtils.showToastText(context, "Please Select Filter Type.");
                                    } else if (fromDateText.getText().toString().trim().isEmpty()) {
                                        AppUtils.showToastText(context, "Please Select From Date.");
                                    } else if (toDateText.getText().toString().trim().isEmpty()) {
                                        AppUtils.showToastText(context, "Please Select To Date.");
                                    } else {
                                        fromDate = fromDateText.getText().toString().trim();
                                        toDate = toDateText.getText().toString().trim();
                                        bottomSheet.dismiss();
                                        Log.e("req Type", reqType);
                                        Log.e("selected Type", filterType);
                                        Log.e("from date", fromDate);
                                        Log.e("to date", toDate);
                                        filterApplied = true;
                                        refreshLeads();
                                    }
                                }
                            });

                        }
                    }
                });
            } else {
                // An empty list reaches the same state as a failed load.
                showEmptyState();
            }

        } catch (Exception e) {
            showEmptyState();
            e.printStackTrace();
        }
    }

    private void showList() {
        // Re-enables the search box that showEmptyState disabled, shows the list and stops the
        // swipe spinner.
        searchEdit.setEnabled(true);
        if (loginRole.equalsIgnoreCase("1")) {
            if (PrefHelper.getBooleanPref(AppConfig.getInstance(), "is_yms_filter_" + clientId)) {
                bottomAppBar.setVisibility(View.VISIBLE);
                bottomAppBar.refreshBehavior();
            }
        }
        leadList.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
        if (swipeRefresh != null) {
            swipeRefresh.setRefreshing(false);
        }
    }

    private void showEmptyState() {
        // Disables search, since there are no rows to filter, hides the list and bottom app bar,
        // and sets the count to the zero string resource. timeText still shows whatever serverTime
        // the last response set.
        searchEdit.setEnabled(false);
        if (loginRole.equalsIgnoreCase("1")) {
            if (PrefHelper.getBooleanPref(AppConfig.getInstance(), "is_yms_filter_" + clientId)) {
                bottomAppBar.setVisibility(View.GONE);
            }
        }
        timeText.setText(serverTime);
        leadList.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);
        if (swipeRefresh != null) {
            swipeRefresh.setRefreshing(false);
        }
        countText.setText(R.string.zero);
    }

    private void showCancelDialog() {
        // The title is "Repo Entry Cancellation" for reqType "ra" and "Yard Entry Cancellation"
        // for any other type. Submitted remarks go to sendCancelRequest while the dialog stays
        // open until the server answers.
        String title = reqType.equalsIgnoreCase("ra") ? "Repo Entry Cancellation" : "Yard Entry Cancellation";
        actionDialog = new CommonDialog(context, CommonDialog.DialogType.REPO_OR_YARD_CANCEL_REQUEST, title, ymsId, contractNo, "Okay", new CommonDialog.OnRemarksListener() {
            @Override
            public void onClose() {
                actionDialog.dismiss();
            }

            @Override
            public void onRemarksSubmitted(String remarks) {
                sendCancelRequest(remarks);
            }
        });
        actionDialog.show();
    }

    /**
     * Posts the cancellation with the consultant's name and mobile number from prefs. On success
     * the dialog closes, the server message is shown, the date filter is cleared and a full reload
     * fetches the new status. On failure only the progress is hidden, so the dialog stays open to
     * retry. Offline, a snackbar is shown and nothing is sent.
     */
    private void sendCancelRequest(String remarks) {
        if (NetworkUtils.isNetworkAvailable(context)) {
            try {
                HashMap<String, String> params = new HashMap<>();
                params.put("userid", loginId);
                params.put("yms_id", ymsId);
                params.put("contract_no", contractNo);
                params.put("reqtype", reqType);
                params.put("remarks", remarks);
                params.put("consultant_name", PrefHelper.getStringPref(AppConfig.getInstance(), "username"));
                params.put("consultant_no", PrefHelper.getStringPref(AppConfig.getInstance(), "mob_number"));
                params.put("clientId", String.valueOf(clientId));
                actionDialog.setProgressVisibility(View.VISIBLE);
                new JsonRequestTask(context, false, new JsonRequestTask.JsonResponseListener() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        String status = response.optString("response_status");
                        String msg = response.optString("message");
                        if (status.equalsIgnoreCase("TRUE")) {
                            actionDialog.dismiss();
                            AppUtils.showSnackbar(context, msg, 0);
                            filterApplied = false;
                            refreshLeads();
                        } else {
                            actionDialog.setProgressVisibility(View.GONE);
                            AppUtils.showToastText(context, msg);
                        }
                    }

                    @Override
                    public void onError(String error) {
                        actionDialog.setProgressVisibility(View.GONE);
                        AppUtils.showToastText(context, error);
                    }
                }, params, "post/v1/cancelrequest", "POST", AppUtils.isSpecialCode(clientId), AppUtils.isSpecialCode(clientId)).execute();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            AppUtils.showNetworkErrorSnackbar(context);
        }
    }

    private void openCompletedRepoKit() {
        // The local name is "<ymsId>_<contractNo>.pdf"; for example ymsId "A1" and contractNo "C9"
        // give "A1_C9.pdf". An existing file is reused without downloading, and the snackbar shows
        // its directory, obtained by removing the file name from the absolute path.
        String fileName = String.format("%s.pdf", ymsId + "_" + contractNo);
        String completedRepoKitDir = AppUtils.getCompletedRepokitDir(context, clientName);
        File completedRepoKitFile = new File(completedRepoKitDir, fileName);
        if (completedRepoKitFile.exists()) {
            actionDialog.dismiss();
            AppUtils.showPdfOpenSnackbar(context, "Completed Repo kit '" + fileName + "' stored to" + completedRepoKitFile.getAbsolutePath().replace(fileName, ""), completedRepoKitFile.getAbsolutePath(), 0);
        } else {
            downloadCompletedRepoKit(completedRepoKitFile, fileName);
        }
    }

    /**
     * Downloads completedRepoKitUrl into the target file with progress shown in the dialog, and
     * closes the dialog on both success and failure. On failure the partial file is deleted,
     * because openCompletedRepoKit treats any existing file as complete. Offline, the file is
     * removed if present and a snackbar is shown.
     */
    private void downloadCompletedRepoKit(final File file, final String newFileName) {
        if (NetworkUtils.isNetworkAvailable(context)) {
            actionDialog.setProgressVisibility(View.VISIBLE);
            new FileDownloader(file, completedRepoKitUrl, new FileDownloader.DownloadListener() {
                @Override
                public void onStart() {

                }

                @Override
                public void onSuccess() {
                    actionDialog.dismiss();
                    AppUtils.showPdfOpenSnackbar(context, "Completed Repo kit '" + newFileName + "' stored to" + file.getAbsolutePath().replace(newFileName, ""), file.getAbsolutePath(), 0);
                }

                @Override
                public void onFailure() {
                    actionDialog.dismiss();
                    deleteFile(file);
                    AppUtils.showSnackbar(context, "Completed Repo kit download failed! Please try again.", 0);
                }
            });
        } else {
            deleteFile(file);
            AppUtils.showNetworkErrorSnackbar(context);
        }
    }

    private void openSignedReleaseLetter() {
        // Uses the same "<ymsId>_<contractNo>.pdf" name as the repo kit, so the two documents are
        // kept apart only by their directories.
        String fileName = String.format("%s.pdf", ymsId + "_" + contractNo);
        String signedReleaseLetterDir = AppUtils.getSignedReleaseLetterDir(context, clientName);
        File signedReleaseLetterFile = new File(signedReleaseLetterDir, fileName);
        if (signedReleaseLetterFile.exists()) {
            actionDialog.dismiss();
            AppUtils.showPdfOpenSnackbar(context, "Signed Release letter '" + fileName + "' stored to" + signedReleaseLetterFile.getAbsolutePath().replace(fileName, ""), signedReleaseLetterFile.getAbsolutePath(), 0);
        } else {
            downloadSignedReleaseLetter(signedReleaseLetterFile, fileName);
        }
    }

    /**
     * Same flow as downloadCompletedRepoKit but from signedReleaseUrl, and without turning on the
     * dialog's progress indicator first.
     */
    private void downloadSignedReleaseLetter(final File file, final String newFileName) {
        if (NetworkUtils.isNetworkAvailable(context)) {
            new FileDownloader(file, signedReleaseUrl, new FileDownloader.DownloadListener() {
                @Override
                public void onStart() {

                }

                @Override
                public void onSuccess() {
                    actionDialog.dismiss();
                    AppUtils.showPdfOpenSnackbar(context, "Signed Release letter '" + newFileName + "' stored to" + file.getAbsolutePath().replace(newFileName, ""), file.getAbsolutePath(), 0);
                }

                @Override
                public void onFailure() {
                    actionDialog.dismiss();
                    deleteFile(file);
                    AppUtils.showSnackbar(context, "Signed Release letter download failed! Please try again.", 0);
                }
            });
        } else {
            deleteFile(file);
            AppUtils.showNetworkErrorSnackbar(context);
        }
    }

    private void deleteFile(File file) {
        // Deletes only when the file exists; the result of File.delete is not checked.
        if (file.exists()) {
            file.delete();
        }
    }

    /**
     * Requests an email of the repo kit for the stored ymsId and contractNo, with type "email" and
     * the fixed reqtype "postpolice". Success closes the dialog and shows the server message;
     * failure hides the progress and keeps the dialog open.
     */
    private void sendRepoKitEmail(String email) {
        if (NetworkUtils.isNetworkAvailable(context)) {
            try {
                HashMap<String, String> params = new HashMap<>();
                params.put("userid", loginId);
                params.put("yms_id", ymsId);
                params.put("contract_no", contractNo);
                params.put("type", "email");
                params.put("emailid", email);
                params.put("reqtype", "postpolice");
                params.put("clientId", String.valueOf(clientId));
                actionDialog.setProgressVisibility(View.VISIBLE);
                new JsonRequestTask(context, false, new JsonRequestTask.JsonResponseListener() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        String status = response.optString("response_status");
                        String msg = response.optString("message");
                        if (status.equalsIgnoreCase("TRUE")) {
                            actionDialog.dismiss();
                            AppUtils.showSnackbar(context, msg, 0);
                        } else {
                            actionDialog.setProgressVisibility(View.GONE);
                            AppUtils.showToastText(context, msg);
                        }
                    }

                    @Override
                    public void onError(String error) {
                        actionDialog.setProgressVisibility(View.GONE);
                        AppUtils.showToastText(context, error);
                    }
                }, params, "post/v1/repokit", "POST", AppUtils.isSpecialCode(clientId), AppUtils.isSpecialCode(clientId)).execute();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            AppUtils.showNetworkErrorSnackbar(context);
        }
    }

    /**
     * Same flow as sendRepoKitEmail but posts to "post/v1/emailReleaseLetter" with the fixed
     * reqtype "SRL" and no contract number.
     */
    private void sendReleaseLetterEmail(String email) {
        if (NetworkUtils.isNetworkAvailable(context)) {
            try {
                HashMap<String, String> params = new HashMap<>();
                params.put("userid", loginId);
                params.put("yms_id", ymsId);
                params.put("emailid", email);
                params.put("reqtype", "SRL");
                params.put("clientId", String.valueOf(clientId));
                actionDialog.setProgressVisibility(View.VISIBLE);
                new JsonRequestTask(context, false, new JsonRequestTask.JsonResponseListener() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        String status = response.optString("response_status");
                        String msg = response.optString("message");
                        if (status.equalsIgnoreCase("TRUE")) {
                            actionDialog.dismiss();
                            AppUtils.showSnackbar(context, msg, 0);
                        } else {
                            actionDialog.setProgressVisibility(View.GONE);
                            AppUtils.showToastText(context, msg);
                        }
                    }

                    @Override
                    public void onError(String error) {
                        actionDialog.setProgressVisibility(View.GONE);
                        AppUtils.showToastText(context, error);
                    }
                }, params, "post/v1/emailReleaseLetter", "POST", AppUtils.isSpecialCode(clientId), AppUtils.isSpecialCode(clientId)).execute();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            AppUtils.showNetworkErrorSnackbar(context);
        }
    }

    private void onRepoKitUploaded(Intent data) {
        // The store flag is forced to false when isRms is set, and otherwise follows
        // AppUtils.isSpecialCode as the inserts do.
        boolean isSpecial = isRms ? false : AppUtils.isSpecialCode(clientId);
        {
            // Only the adapter's filtered rows are searched, so the row must be visible under the
            // current filter to be marked. The first row whose key matches ymsId, ignoring case,
            // gets grade "1" in memory and in the store, so an offline reload agrees; the loop
            // then stops.
            List<InspectionRecord> items = leadAdapter.getFilteredItems();
            for (int i = 0; i < items.size(); i++) {
                if (items.get(i).getRecordKey().equalsIgnoreCase(ymsId)) {
                    items.get(i).setGrade("1");
                    leadStore.updateSignedCompletedRepoKitStatus(ymsId, reqType, "1", isSpecial);
                    leadAdapter.notifyDataSetChanged();
                    break;
                }
            }
        }
    }

    /**
     * Takes both toolbars and the bottom app bar from HomeScreen and binds this layout's views.
     * The search box comes from the host toolbar and is cleared and shown, and the filter button
     * comes from the second toolbar. loginRole and clientId must be read before this runs, since
     * the bottom bar check uses them.
     */
    private void bindViews(View v) {
        try {
            toolbar = ((HomeScreen) context).toolBar;
            secondToolbar = ((HomeScreen) context).bottomToolBar;
            bottomAppBar = ((HomeScreen) context).bottomAppBar;
            ((HomeScreen) context).showHomeToolbar();
            clientNameText = v.findViewById(R.id.client_name_txt_complete_fragment);
            clientDropdown = v.findViewById(R.id.clientlist_dropdown_ground_complete_fragment);
            clientSearch = v.findViewById(R.id.edtxt_search_client_complete_fragment);
            clientRefresh = v.findViewById(R.id.iv_clientlist_refresh_complete_fragment);
            clientListView = v.findViewById(R.id.clientdropdown_listview_complete_fragment);
            borderLayout = v.findViewById(R.id.layout_completed_border_complete_fragment);
            headerText = v.findViewById(R.id.txt_header_complete_fragment);
            countText = v.findViewById(R.id.txt_count_complete_fragment);
            timeText = v.findViewById(R.id.txt_time_complete_fragment);
            leadList = v.findViewById(R.id.recycler_view_complete_fragment);
            emptyView = v.findViewById(R.id.empty_view_complete_fragment);
            searchEdit = toolbar.findViewById(R.id.edtxt_search);
            toolbar.findViewById(R.id.layout).setVisibility(View.VISIBLE);
            searchEdit.setText("");
            searchEdit.setVisibility(View.VISIBLE);
            filterButton = secondToolbar.findViewById(R.id.txt_filter_action);
            swipeRefresh = v.findViewById(R.id.swipe_refresh_complete_fragment);
            if (loginRole.equalsIgnoreCase("1")) {
                if (PrefHelper.getBooleanPref(AppConfig.getInstance(), "is_yms_filter_" + clientId)) {
                    bottomAppBar.setVisibility(View.VISIBLE);
                    bottomAppBar.refreshBehavior();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Pagination
    private void updateCount(List<InspectionRecord> leads) {
        // Rewrites the count and hands the list to the existing adapter. For example, with a limit
        // of 20, 60 leads show "- 60*" and 45 show "- 45"; an empty list gives "- 0*" because 0 is
        // a multiple of 20. It needs the adapter built by showLeadList, and any exception is only
        // printed.
        try {
            String count = "- " + String.valueOf(leads.size());
            if (leads.size() % leadLimit == 0) {
                count += "*";
                countText.setText(count);
            } else {
                countText.setText(count);
            }
            timeText.setText(serverTime);

            leadAdapter.setItems(leads);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Load from local DB
    private class LoadLeadsTask extends AsyncTaskBase<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The progress HUD covers the local read and is dismissed in onPostExecute.
            loadingDialog = ProgressHud.show(context, "", true, false);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // doInBackground only fills leads; all view work waits for onPostExecute.
            leads = new ArrayList<>();
            if (PrefHelper.getBooleanPref(AppConfig.getInstance(), "is_yms_filter_" + clientId)) {
                // In paged mode the offset is reset and only the first page is read, matching what
                // fetchLeads requests; otherwise every stored row for this reqType is read.
                leadOffset = 0;
                leads = leadStore.getPagedRequestsByType(reqType, leadLimit, leadOffset, AppUtils.isSpecialCode(clientId));
            } else {
                leads = leadStore.getRequestsByType(reqType, AppUtils.isSpecialCode(clientId));
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Dismisses the HUD only if it is still showing, then builds the screen exactly as a
            // server load does.
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            showLeadList(leads);
        }
    }

    /**
     * Offline counterpart of loadMoreLeads: reads the page at the already-advanced leadOffset from
     * the store and appends it to leads.
     */
    private class LoadMoreLeadsTask extends AsyncTaskBase<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // The rows come from the store as fetchLeads and loadMoreLeads last saved them, so
            // offline pages reflect whatever was fetched while online.
            leads.addAll(leadStore.getPagedRequestsByType(reqType, leadLimit, leadOffset, AppUtils.isSpecialCode(clientId)));
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Hands the whole grown list to the adapter and refreshes the count marker.
            updateCount(leads);
        }
    }

}
