/*
 * Shows a searchable list of lead summaries fetched from "post/v1/compareleads" for loginId,
 * reqType and the stored client_role. A live reply is handled in the background: the stored
 * compare data is deleted, the raw JSON is saved and Gson parses it. showResponse then runs on the
 * main thread. Offline, LoadLeadsTask reads the saved JSON back into the same showResponse, so
 * both paths share one rendering and empty-state logic. A header dropdown lists clients from the
 * database and hands a choice to HomeScreen.
 */
package app.inqueue;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.Gson;
import com.telvotia.app.yms.R;
import com.telvotia.app.yms.screen.AppConfig;
import com.telvotia.app.yms.screen.HomeScreen;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import app.audit.model.ClientConfig;
import app.audit.model.LeadListResponse;
import app.dialogs.ProgressHud;
import app.network.JsonRequestTask;
import app.network.NetworkUtils;
import app.ui.ClientListAdapter2;
import app.ui.CompareRowAdapter;
import util.AppUtils;
import util.PrefHelper;
import util.YmsDatabaseHelper;
import tasks.AsyncTaskBase;
import threading.ThreadUtils;

public class CompareLeadsFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {

    /**
     * Host activity captured in onAttach; it is cast to HomeScreen throughout, so the fragment
     * works only inside that activity.
     */
    private Context context;
    private String loginId;
    private String reqType;
    private LeadListResponse response;
    private ProgressHud loadingDialog;
    /**
     * When true, onActivityCreated fetches leads. onCreateView sets it from the "isLoad" argument
     * and defaults to true when that key is absent.
     */
    private boolean reloadOnResume = true;
    private TextView emptyView;
    private EditText clientSearch;
    private ClientListAdapter2 clientAdapter;
    private LinearLayout dropdownGround;
    private ListView clientDropdownList;
    private ImageView refreshIcon;
    private TextView clientNameText;
    private String clientName;
    protected List<LeadListResponse.LeadSummary> leads;
    protected Toolbar toolbar;
    private EditText searchEdit;
    /**
     * Kept so the previous watcher can be removed before a new one is added, and again in
     * onDestroyView, leaving at most one filter listener on the toolbar search box.
     */
    private TextWatcher searchWatcher;
    private RecyclerView recyclerView;
    protected Bundle arguments;
    private YmsDatabaseHelper dbHelper;
    private CompareRowAdapter leadAdapter;
    private TextView countText;
    private TextView timeText;
    /**
     * Read from the "client_role" preference. It is sent as clientId, and its
     * AppUtils.isSpecialCode result is passed to every database call and to JsonRequestTask.
     */
    private int clientRole;
    private SwipeRefreshLayout swipeRefresh;
    /**
     * Set from the reply's "serverTime" key, or empty when the key is absent. The offline path
     * never sets it, so it keeps the last fetched value.
     */
    private String serverTime;

    /**
     * Chooses between a live request and the stored copy. The offline branch stops the refresh
     * spinner itself because no request callback will.
     */
    private void fetchLeads() {
        if (NetworkUtils.isNetworkAvailable(context)) {
            requestLeads();
        }else {
            SwipeRefreshLayout refreshLayout = swipeRefresh;
            if (refreshLayout != null) {
                refreshLayout.setRefreshing(false);
            }
            AppUtils.showNetworkErrorSnackbar(context);
            // Offline: fall back to the locally stored list
            new LoadLeadsTask().execute();
        }
    }

    /**
     * Switches to the list state and re-enables search; the counterpart of showEmptyState.
     */
    private void showLeadList(){
        searchEdit.setEnabled(true);
        recyclerView.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
        SwipeRefreshLayout refreshLayout = swipeRefresh;
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(false);
        }
    }

    private void bindViews(View rootView) {
        try {
            // The toolbar and its search box belong to HomeScreen, not this layout, so the shared
            // search field is cleared and shown every time views are bound.
            this.toolbar = ((HomeScreen) context).toolBar;
            ((HomeScreen) context).showHomeToolbar();
            clientNameText = rootView.findViewById(R.id.client_name_txt);
            dropdownGround = rootView.findViewById(R.id.clientlist_dropdown_ground);
            clientSearch = rootView.findViewById(R.id.edtxt_search_client);
            refreshIcon = rootView.findViewById(R.id.iv_clientlist_refresh);
            clientDropdownList = rootView.findViewById(R.id.clientdropdown_listview);
            countText =  rootView.findViewById(R.id.txt_count);
            timeText =  rootView.findViewById(R.id.txt_time);
            recyclerView = rootView.findViewById(R.id.recycler_view);
            emptyView = rootView.findViewById(R.id.empty_view);
            searchEdit =  toolbar.findViewById(R.id.edtxt_search);
            toolbar.findViewById(R.id.layout).setVisibility(View.VISIBLE);
            searchEdit.setText("");
            searchEdit.setVisibility(View.VISIBLE);
            swipeRefresh = rootView.findViewById(R.id.swipe_refresh);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void requestLeads() {
        try {
            HashMap<String, String> params = new HashMap<>();
            params.put("userid",  loginId);
            params.put("req_from", reqType);
            params.put("clientId", String.valueOf(clientRole));
            new JsonRequestTask(context, new JsonRequestTask.JsonResponseListener() {
                @Override
                public void onSuccess(JSONObject object) {
                    // Database writes and Gson parsing run through ThreadUtils.runInBackground;
                    // only showResponse is posted back to the main thread, because it touches
                    // views.
                    ThreadUtils.runInBackground(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                serverTime = object.has("serverTime")?object.getString("serverTime"):"";
                                // Old rows are deleted before the new JSON is inserted, so the
                                // stored copy holds only the latest reply for this isSpecialCode
                                // mode.
                                dbHelper.deleteAllCompareData(AppUtils.isSpecialCode(clientRole));
                                dbHelper.insertCompareList(reqType, object.toString(), AppUtils.isSpecialCode(clientRole));
                                response = new Gson().fromJson(object.toString(), LeadListResponse.class);
                                ThreadUtils.runOnMainThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        showResponse(response);
                                    }
                                });
                            } catch (JSONException e) {
                                // serverTime is read first, so a JSONException here skips
                                // deleting, storing and display, and the screen keeps its previous
                                // state.
                                e.printStackTrace();
                            }
                        }
                    });
                }

                @Override
                public void onError(String error) {
                    // Both network errors and exceptions while building the request end in the
                    // empty state.
                    showEmptyState();
                    AppUtils.showToastText(context, error);
                }
            }, params, "post/v1/compareleads", "POST", AppUtils.isSpecialCode(clientRole), AppUtils.isSpecialCode(clientRole)).execute();
        } catch (Exception e) {
            e.printStackTrace();
            showEmptyState();
        }
    }

    /**
     * A "TRUE" status with at least one lead fills the list and returns early. A "TRUE" status
     * with no leads, or any other status after the stored data is cleared, falls through to
     * showEmptyState. A null status or lead list throws and also ends in the empty state.
     */
    private void showResponse(LeadListResponse result) {
        try {
            if (result.getResponseStatus().equalsIgnoreCase("TRUE")) {
                leads = result.getLeads();
                if(leads.size()>0) {
                    showLeadList();
                    // For example, 12 leads show "- 12"; countText is also handed to
                    // CompareRowAdapter.
                    String count = "- " + leads.size();
                    countText.setText(count);
                    timeText.setText(serverTime);
                    leadAdapter = new CompareRowAdapter(context, leads, countText);
                    LinearLayoutManager layoutManager = new LinearLayoutManager(context);
                    recyclerView.setLayoutManager(layoutManager);
                    // Sets the off-screen view cache to the lead count, so every row view can be
                    // kept instead of rebound.
                    recyclerView.setItemViewCacheSize(leads.size());
                    recyclerView.setAdapter(leadAdapter);
                    leadAdapter.notifyDataSetChanged();
                    leadAdapter.setOnItemClickListener(new CompareRowAdapter.OnCompareItemClickListener() {
                        @Override
                        public void onItemClick(LeadListResponse.LeadSummary lead) {
                            // The chosen lead's yms_id is written into the fragment's own argument
                            // bundle, and that bundle is passed to navigateTo with 10. The key
                            // remains in the bundle afterwards.
                            arguments.putString("yms_id", lead.getYmsId());
                            ((HomeScreen)context).navigateTo(10, arguments);
                        }
                    });
                    // Removing the earlier watcher stops repeated loads from stacking filters on
                    // the shared toolbar field.
                    if (searchWatcher != null) {
                        searchEdit.removeTextChangedListener(searchWatcher);
                    }
                    searchWatcher = new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                        }
                        @Override
                        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                        }
                        @Override
                        public void afterTextChanged(Editable editable) {
                            // The isAdded check stops filtering once the fragment is detached,
                            // since the toolbar field outlives this view.
                            if (isAdded() && leadAdapter != null)
                                leadAdapter.filter(editable.toString());
                        }
                    };
                    searchEdit.addTextChangedListener(searchWatcher);
                    return;
                }
            }else{
                // A non-"TRUE" status also clears the stored compare data for the current
                // isSpecialCode mode.
                dbHelper.deleteAllCompareData(AppUtils.isSpecialCode(clientRole));
            }
            showEmptyState();
        }catch (Exception e){
            e.printStackTrace();
            showEmptyState();
        }
    }

    /**
     * Disables search, shows serverTime and the zero count string, and hides the list. It is
     * reached on request errors, empty or failed replies, parse exceptions and an empty stored
     * copy.
     */
    private void showEmptyState(){
        searchEdit.setEnabled(false);
        timeText.setText(serverTime);
        recyclerView.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);
        SwipeRefreshLayout refreshLayout = swipeRefresh;
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(false);
        }
        countText.setText(R.string.zero);
    }

    @Override
    public void onRefresh() {
        // Clearing the text fires the search watcher with an empty string before the new fetch,
        // and the spinner is stopped at once instead of when the reply arrives.
        searchEdit.setText("");
        SwipeRefreshLayout refreshLayout = swipeRefresh;
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(false);
        }
        fetchLeads();
    }

    /**
     * Lets the host point the fragment at another login id or request type and refetch. The call
     * is ignored while the fragment is not added, and keys missing from args keep their previous
     * values.
     */
    public void readArguments(Bundle args) {
        if (!isAdded()) {
            return;
        }

        if (args != null && args.containsKey("login_id")) {
            loginId = args.getString("login_id");
        }
        if (args != null && args.containsKey("req_type")) {
            reqType = args.getString("req_type");
        }
        reloadOnResume = true;

        fetchLeads();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Tapping the client name toggles the dropdown, tapping its background closes it, and the
        // refresh icon reloads the client list.
        if (id == R.id.client_name_txt) {
            if (dropdownGround.getVisibility() == View.GONE) {
                dropdownGround.setVisibility(View.VISIBLE);
                dropdownGround.bringToFront();
                // Clients are reread and a new adapter is built on every opening, so the list
                // reflects the current database contents.
                final List<ClientConfig> clients = dbHelper.getAllClients();
                clientAdapter = new ClientListAdapter2(getContext(), clients, new ClientListAdapter2.ClientSelectListener() {
                    @Override
                    public void onClientSelected(int position) {
                        // A reqType of "vd" in any case maps to 1, and anything else maps to 0.
                        // This flag, the selected client's id and 4 go to lookupClientAndNavigate.
                        int reqFromVd = reqType.equalsIgnoreCase("vd")?1:0;
                        ((HomeScreen) getActivity()).lookupClientAndNavigate(String.valueOf(clients.get(position).getClientId()),4,reqFromVd);
                    }
                });
                clientDropdownList.setAdapter(clientAdapter);
            } else {
                dropdownGround.setVisibility(View.GONE);
            }
        } else if (id == R.id.clientlist_dropdown_ground) {
            if (dropdownGround.getVisibility() == View.VISIBLE) {
                dropdownGround.setVisibility(View.GONE);
            }
        } else if (id == R.id.iv_clientlist_refresh) {
            clientAdapter.loadClients();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);
        // Relies on searchEdit having been bound in onCreateView, which runs before this callback.
        searchEdit.setHint(getResources().getString(R.string.search));
        if (reloadOnResume) {
            fetchLeads();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        context = activity;
    }

    @Override
    public void onDestroyView() {
        // The watcher is removed because the toolbar field belongs to HomeScreen and would
        // otherwise keep calling into this fragment after its view is gone.
        if (searchEdit != null && searchWatcher != null) {
            searchEdit.removeTextChangedListener(searchWatcher);
        }
        searchWatcher = null;
        super.onDestroyView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_compare, container, false);
        try {
            dbHelper = new YmsDatabaseHelper(context);
            arguments = getArguments();
            // Arguments are read before bindViews. A missing "isLoad" falls back to true, so a
            // fragment created without it loads immediately.
            if (arguments != null && arguments.containsKey("login_id")) {
                loginId = arguments.getString("login_id");
            }
            if (arguments != null && arguments.containsKey("req_type")) {
                reqType = arguments.getString("req_type");
            }
            if (arguments != null && arguments.containsKey("isLoad")) {
                reloadOnResume = arguments.getBoolean("isLoad");
            }else{
                reloadOnResume = true;
            }

            // Role and name come from preferences, not arguments, so they follow whichever client
            // was last stored.
            clientRole = PrefHelper.getIntPref(AppConfig.getInstance(), "client_role");
            clientName = PrefHelper.getStringPref(AppConfig.getInstance(), "client_name");

            bindViews(rootView);
            // Filters the client dropdown while typing, but does nothing until the dropdown has
            // been opened and clientAdapter exists.
            clientSearch.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    if (isAdded() && clientAdapter != null) {
                        clientAdapter.getFilter().filter(s.toString());
                    }
                }
                @Override
                public void afterTextChanged(Editable s) { }
            });
            clientNameText.setText(clientName);
            clientNameText.setOnClickListener(this);
            dropdownGround.setOnClickListener(this);
            refreshIcon.setOnClickListener(this);
            swipeRefresh.setOnRefreshListener(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rootView;
    }

    /**
     * Offline loader: it shows a progress HUD, and doInBackground reads the stored JSON for
     * reqType and the current isSpecialCode mode.
     */
    private class LoadLeadsTask extends AsyncTaskBase<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loadingDialog = ProgressHud.show(context, "", true, false);
        }

        @Override
        protected Void doInBackground(Void... params) {
            String stage = dbHelper.getCompareList(reqType, AppUtils.isSpecialCode(clientRole));
            // Parsing and showResponse are posted to the main thread because they update views; an
            // empty stored string goes straight to showEmptyState.
            ThreadUtils.runOnMainThread(new Runnable() {
                @Override
                public void run() {
            if(stage.length()>0){
                response = new Gson().fromJson(stage, LeadListResponse.class);
                showResponse(response);
            }else{
                showEmptyState();
            }
                }
            });
            return null;
        }

        @Override
        protected void onPostExecute(Void unused) {
            super.onPostExecute(unused);
            // Dismisses the HUD only if it is still showing.
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
        }
    }

}
