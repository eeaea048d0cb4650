/*
 * Shows a pull-to-refresh list of audit-pending vehicle leads inside the HomeScreen activity, with
 * a search box in the host toolbar and a dropdown that narrows the server query. onCreateView
 * reads the login id, request type and load flag from the arguments and binds views, then
 * onActivityCreated triggers refreshList. refreshList posts to the admin endpoint through
 * JsonRequestTask, and displayResponse either fills the RecyclerView or shows the empty state.
 * Tapping a row either opens FieldsActivity for result (request code 117, which reloads on
 * RESULT_OK) or hands the row as JSON to the registered callback. The filter dropdown and swipe
 * refresh both go back through refreshList, so every reload uses the current loginId, reqType and
 * listFilterType.
 */
package app.inqueue;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.ui.AuditPendingAdapter;
import app.ui.ClientRadioAdapter;
import com.google.gson.Gson;
import com.telvotia.app.yms.R;
import com.telvotia.app.yms.screen.AppConfig;
import com.telvotia.app.yms.screen.FieldsActivity;
import com.telvotia.app.yms.screen.HomeScreen;
import com.telvotia.app.yms.screen.NativeLib;
import app.audit.model.ClientInfo;
import app.audit.model.LeadInfoResponse;
import app.network.JsonRequestTask;
import app.network.NetworkUtils;
import util.AppUtils;
import util.PrefHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own swipe-refresh and click listener; every cast of context to HomeScreen assumes
 * the fragment is attached to that activity.
 */
public class AuditPendingFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {

    protected Toolbar toolbar;
    private TextView filterTextView, countText, timeText, emptyView;
    private RecyclerView recyclerView;
    private LinearLayout filterDropdownLayout;

    private ListView filterListView;
    private ClientRadioAdapter filterAdapter;
    protected Bundle arguments;
    private Context context;
    private EditText searchEdit;
    private SwipeRefreshLayout swipeRefresh;
    /**
     * loginId, reqType and listFilterType are sent as the request parameters; serverTime holds the
     * last response's server time and is shown in both the list and empty states.
     */
    private String loginId, reqType, serverTime, filterLabel, listFilterType, yms_id, contractNo;
    private AuditPendingAdapter auditAdapter;
    private LeadInfoResponse auditPendingResponse;
    /**
     * Replaced by the response's lead list on each successful load; the adapter is built over this
     * same list.
     */
    protected List<LeadInfoResponse.LeadDetail> auditItems;
    /**
     * Receives rows whose entry or exit type is neither "1" nor "3", as reqType plus the row
     * serialized with Gson.
     */
    private VehicleTabFragment.ResultCallback actionListener;

    /**
     * Set in onActivityCreated only when a non-empty register_data argument was supplied.
     */
    private boolean hasRegisterData = false;
    private String registerData  = "";

    /**
     * False only when the arguments carry isLoad=false; then the first load is skipped until
     * updateArguments is called.
     */
    private boolean shouldLoad = true;
    /**
     * Kept so the same watcher can be detached later, since searchEdit belongs to the activity
     * toolbar and outlives this fragment's views.
     */
    private TextWatcher searchWatcher;

    /**
     * Without a network the request is not sent; the spinner is stopped and a snackbar shown,
     * leaving the current list as it is.
     */
    private void refreshList() {
        if (NetworkUtils.isNetworkAvailable(context)) {
            fetchAuditPendingList();
        } else {
            if (swipeRefresh != null) swipeRefresh.setRefreshing(false);
            AppUtils.showNetworkErrorSnackbar(context);
        }
    }

    /**
     * Re-enables search, which showEmptyState disables.
     */
    private void showList() {
        searchEdit.setEnabled(true);
        recyclerView.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
        if (swipeRefresh != null) swipeRefresh.setRefreshing(false);
    }

    /**
     * Any exception here is only printed, so fields bound after the failing line stay null.
     */
    private void bindViews(View view) {

        try {
            toolbar = ((HomeScreen) context).toolBar;
            ((HomeScreen) context).showHomeToolbar();

            filterTextView = (TextView) view.findViewById(R.id.filter_txt_audit_pending_fragment);
            filterDropdownLayout = (LinearLayout) view.findViewById(R.id.filter_dropdown_ground_audit_pending_fragment);
            filterListView = (ListView) view.findViewById(R.id.filterdropdown_listview_audit_pending_fragment);
            countText = (TextView) view.findViewById(R.id.txt_count_audit_pending_fragment);
            timeText = (TextView) view.findViewById(R.id.txt_time_audit_pending_fragment);
            recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view_audit_pending_fragment);
            emptyView = (TextView) view.findViewById(R.id.empty_view_audit_pending_fragment);
            // The search field and its container are looked up in the host toolbar, not in this
            // fragment's layout; the text is cleared so a previous screen's query is not reused.
            searchEdit = (EditText) toolbar.findViewById(R.id.edtxt_search);
            toolbar.findViewById(R.id.layout).setVisibility(View.VISIBLE);
            searchEdit.setText("");
            searchEdit.setVisibility(View.VISIBLE);
            swipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_audit_pending_fragment);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Posts userid, reqtype and listFilterType to v2/auditPendingList on the admin URL; the
     * response is handled on the listener callbacks.
     */
    @SuppressLint("StaticFieldLeak")
    private void fetchAuditPendingList() {
        try {
            HashMap<String, String> params = new HashMap<>();
            params.put("userid", loginId);
            params.put("reqtype", reqType);
            params.put("listFilterType", listFilterType);
            JsonRequestTask jr = new JsonRequestTask(context, new JsonRequestTask.JsonResponseListener() {
                @Override
                public void onSuccess(JSONObject response) {
                    try {
                        // Read before Gson parsing so the time is available to both
                        // displayResponse and showEmptyState; a missing key gives an empty label.
                        serverTime = response.has("serverTime") ? response.getString("serverTime") : "";
                        auditPendingResponse = new Gson().fromJson(response.toString(), LeadInfoResponse.class);
                        displayResponse(auditPendingResponse);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(String errorMessage) {
                    // A request error clears the list and shows the message as a toast.
                    showEmptyState();
                    AppUtils.showToastText(context, errorMessage);
                }
            }, params, NativeLib.getAdminUrl(1), "v2/auditPendingList", "POST", false, false);
            jr.execute();
        } catch (Exception e) {
            e.printStackTrace();
            showEmptyState();
        }
    }


    /**
     * First syncs the stored auditPendingStatus flag with the server and rebuilds the navigation
     * menu only when the value changed, then shows either the rows or the empty state.
     */
    private void displayResponse(LeadInfoResponse auditPendingResponse) {

        try {
            if(PrefHelper.getBooleanPref(AppConfig.getInstance(), "auditPendingStatus") != auditPendingResponse.getAuditPendingStatus()) {
                PrefHelper.putBooleanPref(AppConfig.getInstance(), "auditPendingStatus", auditPendingResponse.getAuditPendingStatus());
                ((HomeScreen) context).updateNavMenu();
                ((HomeScreen) context).updateMenuForRole();

            }

            // The assignment inside the condition stores the lead list; a false status or an empty
            // list goes to the empty state.
            if (auditPendingResponse.getResponseStatus() && (auditItems = auditPendingResponse.getLeadInfo()).size() > 0) {
                showList();
                // The count is shown with a dash prefix, e.g. 12 rows give "- 12".
                String countString = "- "+String.valueOf(auditItems.size());
                countText.setText(countString);
                timeText.setText(serverTime);


                auditAdapter = new AuditPendingAdapter(context, auditItems, reqType,countText);
                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
                recyclerView.setLayoutManager(linearLayoutManager);
                // The view cache is sized to the row count, so every row view is kept once
                // created.
                recyclerView.setItemViewCacheSize(auditItems.size());
                recyclerView.setAdapter(auditAdapter);
                auditAdapter.notifyDataSetChanged();

                /** clicks **/

                auditAdapter.setOnItemClickListener(new AuditPendingAdapter.OnItemClickListener() {

                    @Override
                    public void onItemClick(LeadInfoResponse.LeadDetail item) {
                        Intent intent;

                        // For reqType "ve" the row's entry type decides the action, otherwise its
                        // exit type; e.g. exit type "3" opens the date-mismatch form with both
                        // dates.
                        String intentType = reqType.equalsIgnoreCase("ve") ? item.getEntryType() : item.getExitType();
                        if (intentType.equalsIgnoreCase("1")) {
                            yms_id = item.getYmsId();
                            contractNo = item.getContractNo();
                            intent = new Intent(getActivity(), FieldsActivity.class)
                                    .putExtra("login_id", loginId)
                                    .putExtra("req_type", reqType)
                                    .putExtra("yms_id", item.getYmsId())
                                    .putExtra("contract_no", item.getContractNo())
                                    .putExtra("vehicle_image_remarks", item.getVehicleImageRemarks())
                                    .putExtra("document_remarks", item.getDocumentRemarks())
                                    .putExtra("reupload_type", item.getReuploadType())
                                    .putExtra("fragment_position", 20);
                        } else if(intentType.equalsIgnoreCase("3")){
                            yms_id = item.getYmsId();
                            contractNo = item.getContractNo();
                            intent = new Intent(getActivity(), FieldsActivity.class)
                                    .putExtra("login_id", loginId)
                                    .putExtra("req_type", reqType)
                                    .putExtra("yms_id", item.getYmsId())
                                    .putExtra("contract_no", item.getContractNo())
                                    .putExtra("fragment_position", 20)
                                    .putExtra("from_datemismatch", true)
                                    .putExtra("e_x_date", item.getExDate())
                                    .putExtra("ivp_e_x_date", item.getIvpExDate());
                        }
                        else{
                            // Any other type opens no activity; the row goes to the callback, if
                            // one is set, and startActivityForResult is skipped.
                            if (actionListener != null) {
                                String itemJson = new Gson().toJson(item);
                                actionListener.onResult(reqType, itemJson);
                            }
                            return;
                        }
                        // Request code 117 is the one onActivityResult checks before reloading.
                        startActivityForResult(intent, 117);
                    }
                });

                // Each successful load builds a new watcher, so the previous one is removed first
                // to keep a single filter listener on the shared search field.
                if (searchWatcher != null) searchEdit.removeTextChangedListener(searchWatcher);
                searchWatcher = new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                    }

                    @Override
                    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                    }

                    @Override
                    public void afterTextChanged(Editable editable) {

                        // Guarded so text changes after the fragment is detached do not reach the
                        // adapter.
                        if (isAdded() && auditAdapter != null)
                            auditAdapter.filter(editable.toString());
                    }
                };
                searchEdit.addTextChangedListener(searchWatcher);
            } else {
                showEmptyState();
            }
        } catch (Exception e) {
            e.printStackTrace();
            showEmptyState();
        }

    }

    /**
     * Disables search while nothing is listed and resets the count to the zero string resource.
     */
    private void showEmptyState() {
        searchEdit.setEnabled(false);
        timeText.setText(serverTime);
        recyclerView.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);
        if (swipeRefresh != null) swipeRefresh.setRefreshing(false);
        countText.setText(R.string.zero);
    }

    /**
     * Clearing the search text fires the watcher with an empty query before the reload; the
     * spinner is stopped at once and refreshList shows no progress of its own.
     */
    @Override
    public void onRefresh() {
        searchEdit.setText("");
        if (swipeRefresh != null) swipeRefresh.setRefreshing(false);
        refreshList();
    }

    /**
     * Both cases end in the same toggle: the first case falls through into the second.
     */
    public void onClick(View view) {
        switch (view.getId()) {

            // A tap on the dropdown background does nothing while it is hidden; while it is
            // visible it falls through and the toggle below hides it.
            case R.id.filter_dropdown_ground_audit_pending_fragment:
                if (filterDropdownLayout.getVisibility() != View.VISIBLE) {
                    return;
                }
            case R.id.filter_txt_audit_pending_fragment:
                if (filterDropdownLayout.getVisibility() == View.GONE) {
                    filterDropdownLayout.setVisibility(View.VISIBLE);
                    filterDropdownLayout.bringToFront();
                    // The options are rebuilt on every opening: ALL, IR, DM, and EP whose label
                    // reads entry or exit pending depending on reqType while the code stays "EP".
                    // The current listFilterType is handed to the adapter with them.
                    final List<ClientInfo> filterTypes = new ArrayList<>();
                    final ClientInfo all = new ClientInfo("ALL", "ALL");
                    final ClientInfo image_reupload = new ClientInfo("IMAGE REUPLOAD", "IR");
                    final ClientInfo entryExitPending = reqType.equalsIgnoreCase("ve") ?
                            new ClientInfo("ENTRY PENDING", "EP") : new ClientInfo("EXIT PENDING", "EP");
                    final ClientInfo dm = new ClientInfo("DATE MISMATCH", "DM");
                    filterTypes.add(0, all);
                    filterTypes.add(1, image_reupload);
                    filterTypes.add(2, entryExitPending);
                    filterTypes.add(3, dm);
                    filterAdapter = new ClientRadioAdapter(getContext(), listFilterType, filterTypes, new ClientRadioAdapter.ClientSelectListener() {
                        @Override
                        public void onClientSelected(int position) {
                            final ClientInfo selectedItem = filterTypes.get(position);
                            // The chosen code becomes the listFilterType request parameter, and
                            // the list reloads with it right away.
                            listFilterType = selectedItem.getCode();
                            filterLabel = selectedItem.getName();
                            filterDropdownLayout.setVisibility(View.GONE);
                            filterTextView.setText(filterLabel);
                            refreshList();
                        }
                    });
                    filterListView.setAdapter(filterAdapter);
                } else {
                    filterDropdownLayout.setVisibility(View.GONE);
                }
                return;
        }
    }

    /**
     * Loads only when shouldLoad allows it; otherwise the list stays empty until updateArguments
     * runs.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);
        searchEdit.setHint(getResources().getString(R.string.search));
        if(shouldLoad)
            refreshList();
        if(!registerData.isEmpty()) hasRegisterData = true;

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 117 && resultCode == Activity.RESULT_OK) {
            refreshList();
        }
    }
    /**
     * Ignored while the fragment is not attached; otherwise new login id or request type values
     * replace the current ones and a reload starts at once.
     */
    public void updateArguments(Bundle arguments) {
        if (isAdded()) {
            if (arguments != null && arguments.containsKey("login_id"))
                loginId = arguments.getString("login_id");
            if (arguments != null && arguments.containsKey("req_type"))
                reqType = arguments.getString("req_type");
            shouldLoad = true;
            refreshList();
        }
    }

    /**
     * The activity is kept as context for requests, toasts and the HomeScreen casts.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        context = activity;
    }

    /**
     * Detaches the watcher because the toolbar search field stays alive after this view is
     * destroyed.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (searchEdit != null && searchWatcher != null) searchEdit.removeTextChangedListener(searchWatcher);
        searchWatcher = null;
    }

    /**
     * Must be set before rows with other types are tapped, or those taps are ignored.
     */
    public void setActionListener(VehicleTabFragment.ResultCallback listener) {
        actionListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_audit_pending, container, false);
        try {
            arguments = getArguments();
            if (arguments != null && arguments.containsKey("login_id"))
                loginId = arguments.getString("login_id");
            if (arguments != null && arguments.containsKey("req_type"))
                reqType = arguments.getString("req_type");
            // Loading defaults to on; only an explicit isLoad=false turns it off.
            shouldLoad = arguments == null || !arguments.containsKey("isLoad") || (arguments.getBoolean("isLoad"));
            // The filter starts at ALL each time the view is created, whatever was chosen before.
            listFilterType = "ALL";
            filterLabel = "ALL";

            if (arguments!= null && arguments.containsKey("register_data")) {
                registerData = arguments.getString("register_data");
            }

            bindViews(view);
            filterTextView.setText(filterLabel);
            filterTextView.setOnClickListener(this);
            filterDropdownLayout.setOnClickListener(this);
            swipeRefresh.setOnRefreshListener(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return view;
    }
}
