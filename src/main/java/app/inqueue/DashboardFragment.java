/*
 * Shows a dashboard inside the host HomeScreen activity, with a bottom navigation bar that
 * switches between a child register fragment and a grid of yard count tiles. Selecting the count
 * tab posts the login id, stores the returned counts as strings and writes them into the tile
 * labels. Tapping a tile whose label is not 0 or - records a request type and fetches a per-client
 * breakdown, which opens a CommonDialog. Choosing a client there writes a filter preference and
 * asks HomeScreen to navigate to a page and tab for that client. Separate swipe-to-refresh lists
 * fetch in-queue pending and yard stock counts per client, and they share the status and
 * server-time fields. The activity from onAttach and the views from bindViews must exist before
 * any handler runs.
 */
package app.inqueue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.telvotia.app.yms.R;
import com.telvotia.app.yms.screen.AppConfig;
import com.telvotia.app.yms.screen.HomeScreen;
import com.telvotia.app.yms.screen.NativeLib;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.ui.StockCountAdapter;
import app.ui.InQueueCountAdapter;
import app.dialogs.CommonDialog;
import app.network.JsonRequestTask;
import app.network.NetworkUtils;
import app.audit.model.InQueueCount;
import app.audit.model.StockCounts;
import app.audit.model.VehicleCountItem;
import app.audit.model.ImageInfo;
import util.AppUtils;
import util.PrefHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DashboardFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener,
        TextWatcher, View.OnClickListener {

    //region Views

    private FrameLayout childContainer;
    private FrameLayout inqueuePendingFrame;
    /**
     * The search field belongs to the host toolbar, not to this fragment's layout. The count tab
     * hides and disables it, and the register tab and onStop show it again, so its state outlives
     * this view.
     */
    private EditText searchEdit;
    /**
     * Holds the most recent dialog. Each tile result or stock row tap replaces it with a new
     * instance before showing it.
     */
    private CommonDialog dialog;
    protected Toolbar toolbar;
    private TextView inqueueCountText;
    private TextView entryText;
    private TextView exitText;
    private TextView inqueueLoadTimeText;
    private ListView inqueueListView;
    private TextView inqueueEmptyView;
    private SwipeRefreshLayout inqueueRefreshLayout;

    private FrameLayout totalStockFrame;
    private TextView stockCountText;
    private TextView stockLoadTimeText;
    private ListView stockListView;
    private TextView stockEmptyView;
    private SwipeRefreshLayout stockRefreshLayout;

    private BottomNavigationView bottomNav;
    /**
     * Container for the count tiles. It is visible only while the count tab is active, with
     * childContainer hidden at the same time, and the register tab reverses both.
     */
    private FrameLayout dashboardCountFrame;
    private CardView yardStockTile;
    private TextView yardStockCountText;
    private CardView leadNotInitiatedTile;
    private TextView leadNotInitiatedCountText;
    private CardView repoPendingTile;
    private TextView repoPendingCountText;
    private CardView entryPendingTile;
    private TextView entryPendingCountText;
    private CardView entryImagePendingTile;
    private TextView entryImagePendingCountText;
    private CardView releasePendingTile;
    private TextView releasePendingCountText;
    private CardView exitPendingTile;
    private TextView exitPendingCountText;
    private CardView exitImagePendingTile;
    private TextView exitImagePendingCountText;
    private CardView entryCompletedTile;
    private TextView entryCompletedCountText;
    private CardView onlyRepoCompletedTile;
    private TextView onlyRepoCompletedCountText;
    private CardView exitCompletedTile;
    private TextView exitCompletedCountText;

    //endregion

    //region Variables

    private String yardStockCount = "";
    private String leadNotInitiatedCount = "";
    private String repoPendingCount = "";
    private String entryPendingCount = "";
    private String entryImagePendingCount = "";
    private String releasePendingCount = "";
    private String exitPendingCount = "";
    private String exitImagePendingCount = "";
    private String repoCompletedCount = "";
    private String entryCompletedCount = "";
    private String exitCompletedCount = "";
    /**
     * Set by onClick just before refreshTileList and read again when the tile response arrives. It
     * chooses the dialog kind and the per-client count key in showVehicleCountDialog.
     */
    private String requestType;

    //endregion

    //region Common Variables
    private Context activity;
    /**
     * Rebuilt from scratch on each successful in-queue response and handed to a new adapter;
     * stockList below follows the same pattern for stock responses.
     */
    private List<InQueueCount> pendingInqueueList;
    private List<StockCounts> stockList;
    protected Bundle arguments;
    /**
     * Shared by the in-queue and stock responses, which read it from different keys. Each response
     * overwrites this field and serverTime before using them.
     */
    protected String responseStatus;
    protected String totalEntryInqueue;
    protected String totalExitInqueue;
    protected String totalStock;
    /**
     * Empty when the response has no serverTime key. It is shown as the load time in both the list
     * state and the empty state.
     */
    protected String serverTime;
    /**
     * Taken from the login_id argument. It stays null when the arguments are missing or lack that
     * key, and is then put into every request map as is.
     */
    private String loginId;
    /**
     * Scratch reference reassigned for each parsed row; only the list keeps all the rows.
     */
    private InQueueCount pendingInqueueItem;
    private StockCounts stockItem;
    private InQueueCountAdapter inqueueAdapter;
    private StockCountAdapter stockAdapter;
    //endregion

    //region state flow methods

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onAttach(Activity host) {
        super.onAttach(host);
        // Kept as the Context for toasts, adapters and dialogs, and cast to HomeScreen in
        // bindViews and in the navigation callbacks. onAttach runs before onCreateView, so it is
        // set by the time views are bound.
        this.activity = host;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching, because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_dashboard, container, false);
        try {
            arguments = getArguments();
            if (arguments != null) {
                if (arguments.containsKey("login_id")) {
                    loginId = arguments.getString("login_id");
                }
            }
            // bindViews must run first: every listener registration below dereferences a field it
            // assigns. Any exception here or below is caught, so the inflated view is still
            // returned.
            bindViews(view);
            searchEdit.addTextChangedListener(this);
            // The fragment itself handles stock refreshes through onRefresh, while the in-queue
            // list gets its own anonymous listener below.
            stockRefreshLayout.setOnRefreshListener(this);
            yardStockTile.setOnClickListener(this);
            leadNotInitiatedTile.setOnClickListener(this);
            repoPendingTile.setOnClickListener(this);
            entryPendingTile.setOnClickListener(this);
            entryImagePendingTile.setOnClickListener(this);
            releasePendingTile.setOnClickListener(this);
            exitPendingTile.setOnClickListener(this);
            exitImagePendingTile.setOnClickListener(this);
            entryCompletedTile.setOnClickListener(this);
            onlyRepoCompletedTile.setOnClickListener(this);
            exitCompletedTile.setOnClickListener(this);
            // Clears the count label and stops the spinner at once. refreshInqueue then fetches,
            // and either the list or the empty state rewrites the label.
            inqueueRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    inqueueCountText.setText("");
                    inqueueRefreshLayout.setRefreshing(false);
                    refreshInqueue();
                }
            });

            // The register tab's content is a child fragment that receives the same arguments, so
            // it sees the same login_id. Using replace keeps a single child in the container each
            // time the view is created.
            final RegisterTabFragment dashboardInqueueFragment = new RegisterTabFragment();
            dashboardInqueueFragment.setArguments(arguments);
            getChildFragmentManager().beginTransaction().replace(R.id.child_fragment_container, dashboardInqueueFragment).commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forward the result to the child fragments
        List<Fragment> fragments = getChildFragmentManager().getFragments();
        // Passes the same request code, result code and data to every fragment in the child
        // manager, so the register tab can handle results that arrive at this fragment.
        for(Fragment fragment : fragments){
            if(fragment != null)
                fragment.onActivityResult(requestCode, resultCode, data);
            else
                super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Makes the shared search field visible and enabled again, since the count tab hides
        // and disables it.
        searchEdit.setVisibility(View.VISIBLE);
        searchEdit.setEnabled(true);
    }

    //endregion

    //region Bottom Navigation Changes
    private BottomNavigationView.OnNavigationItemSelectedListener navItemSelectedListener =
            new BottomNavigationView.OnNavigationItemSelectedListener() {
                @Override
                public boolean onNavigationItemSelected(@NonNull MenuItem menuItem) {
                    // Returning false rejects the selection, so the count tab does not become
                    // checked when the yard is not authorized. The user stays on the current tab
                    // and sees a toast instead.
                    switch (menuItem.getItemId()) {
                        case R.id.nav_dashboard_count: {
                            // Only the int preference value 1 opens the counts; any other value,
                            // including an unset preference, takes the toast branch.
                            if (PrefHelper.getIntPref(AppConfig.getInstance(), "yard_authorization") == 1) {
                                searchEdit.setVisibility(View.GONE);
                                searchEdit.setEnabled(false);
                                childContainer.setVisibility(View.GONE);
                                dashboardCountFrame.setVisibility(View.VISIBLE);
                                // Every switch to the count tab fetches the counts again rather
                                // than reusing the stored strings.
                                refreshDashboardCount();
                            } else {
                                AppUtils.showToastMessage(activity, "Yard is not Authorized to view Total Inqueue Pending.");
                                return false;
                            }
                            break;
                        }

                        // Switching back shows and enables the toolbar search and the child
                        // register fragment, and hides the tiles.
                        case R.id.nav_register: {
                            searchEdit.setVisibility(View.VISIBLE);
                            searchEdit.setEnabled(true);
                            childContainer.setVisibility(View.VISIBLE);
                            dashboardCountFrame.setVisibility(View.GONE);
                            break;
                        }
                    }
                    return true;
                }
            };

    private BottomNavigationView.OnNavigationItemReselectedListener navItemReselectedListener =
            new BottomNavigationView.OnNavigationItemReselectedListener() {
                @Override
                public void onNavigationItemReselected(@NonNull MenuItem menuItem) {
                    // Reselecting a tab repeats the tab-switching steps, so tapping the active
                    // count tab again fetches fresh counts. This callback has no return value, so
                    // an unauthorized reselect only shows the toast.
                    switch (menuItem.getItemId()) {
                        case R.id.nav_dashboard_count: {
                            if (PrefHelper.getIntPref(AppConfig.getInstance(), "yard_authorization") == 1) {
                                searchEdit.setVisibility(View.GONE);
                                searchEdit.setEnabled(false);
                                childContainer.setVisibility(View.GONE);
                                dashboardCountFrame.setVisibility(View.VISIBLE);
                                refreshDashboardCount();
                            } else
                                AppUtils.showToastMessage(activity, "Yard is not Authorized to view Total Inqueue Pending.");
                            break;
                        }
                        case R.id.nav_register: {
                            searchEdit.setVisibility(View.VISIBLE);
                            childContainer.setVisibility(View.VISIBLE);
                            dashboardCountFrame.setVisibility(View.GONE);
                            break;
                        }
                    }
                }
            };

    //endregion

    //region Swipe Refresh cases
    private void refreshDashboardCount() {
        // Checks connectivity first. When offline, no request is made and a network snackbar shows
        // instead.
        if (NetworkUtils.isNetworkAvailable(getContext()))
            fetchDashboardCount();
        else
            AppUtils.showNetworkErrorSnackbar(activity);
    }

    /**
     * Uses the same connectivity guard for tile taps. The request reads requestType, which onClick
     * sets just before calling this.
     */
    private void refreshTileList() {
        if (NetworkUtils.isNetworkAvailable(getContext()))
            fetchTileList();
        else
            AppUtils.showNetworkErrorSnackbar(activity);
    }

    @Override
    public void onRefresh() {
        // The stock swipe handler clears the stock count label and ends the spinner at once, then
        // fetches. The response handlers set the label again.
        stockCountText.setText("");
        stockRefreshLayout.setRefreshing(false);
        refreshStock();
    }

    private void refreshInqueue() {
        if (NetworkUtils.isNetworkAvailable(getContext()))
            fetchInqueue();
        else {
            stockRefreshLayout.setRefreshing(false);
            AppUtils.showNetworkErrorSnackbar(activity);
        }
    }

    /**
     * When offline, the stock spinner is stopped and a snackbar is shown. The list keeps whatever
     * it showed before.
     */
    private void refreshStock() {
        if (NetworkUtils.isNetworkAvailable(getContext()))
            fetchStock();
        else {
            stockRefreshLayout.setRefreshing(false);
            AppUtils.showNetworkErrorSnackbar(activity);
        }
    }
    //endregion

    //region Views visibility
    private void showInqueueList() {
        // Switches from the empty view to the list and ends the spinner. It is called just before
        // a new adapter is set.
        inqueueListView.setVisibility(View.VISIBLE);
        inqueueEmptyView.setVisibility(View.GONE);
        inqueueRefreshLayout.setRefreshing(false);
    }

    private void showStockList() {
        stockListView.setVisibility(View.VISIBLE);
        stockEmptyView.setVisibility(View.GONE);
        stockRefreshLayout.setRefreshing(false);
    }
    //endregion

    private void bindViews(View v) {
        try {
            // Depends on activity being a HomeScreen: the toolbar and search field come from the
            // host, and showHomeToolbar is called before the search field is reset.
            toolbar = ((HomeScreen) activity).toolBar;
            ((HomeScreen) activity).showHomeToolbar();
            searchEdit = (EditText) toolbar.findViewById(R.id.edtxt_search);
            toolbar.findViewById(R.id.layout).setVisibility(View.VISIBLE);
            // Each time the view is built, the search field is reset to empty text with the
            // registration number hint and is made usable again.
            searchEdit.setText("");
            searchEdit.setHint(R.string.registration_no);
            searchEdit.setVisibility(View.VISIBLE);
            searchEdit.setEnabled(true);

            // Lookups for this fragment's own layout; the frames, lists and tiles below all come
            // from the inflated dashboard view.
            this.childContainer = v.findViewById(R.id.child_fragment_container);
            this.inqueuePendingFrame = v.findViewById(R.id.frame_inqueue_pending);
            this.totalStockFrame = v.findViewById(R.id.frame_total_stock);
            this.inqueueCountText = v.findViewById(R.id.txt_pending_count);
            this.entryText = v.findViewById(R.id.entry_txt);
            this.exitText = v.findViewById(R.id.exit_txt);
            this.inqueueLoadTimeText = v.findViewById(R.id.txt_inqueue_load_time);
            this.inqueueListView = v.findViewById(R.id.listview_inqueue_pen);
            this.inqueueEmptyView = v.findViewById(R.id.empty_view_inqueue_pen);
            this.inqueueRefreshLayout = v.findViewById(R.id.swipe_refresh_list_inqueue_pen);

            this.stockCountText = v.findViewById(R.id.txt_stock_count);
            this.stockLoadTimeText = v.findViewById(R.id.txt_stock_load_time);
            this.stockListView = v.findViewById(R.id.listview_stock);
            this.stockEmptyView = v.findViewById(R.id.empty_view_stock);
            this.stockRefreshLayout = v.findViewById(R.id.swipe_refresh_list_stock);

            this.dashboardCountFrame = v.findViewById(R.id.frame_dashboard_count);
            this.yardStockTile = v.findViewById(R.id.yard_stock_count_tile);
            this.yardStockCountText = v.findViewById(R.id.yard_stock_count_txt);
            this.leadNotInitiatedTile = v.findViewById(R.id.lead_not_initiated_tile);
            this.leadNotInitiatedCountText = v.findViewById(R.id.lead_not_initiated_count_txt);
            this.repoPendingTile = v.findViewById(R.id.repo_pending_tile);
            this.repoPendingCountText = v.findViewById(R.id.repo_pending_count_txt);
            this.entryPendingTile = v.findViewById(R.id.entry_pending_tile);
            this.entryPendingCountText = v.findViewById(R.id.entry_pending_count_txt);
            this.entryImagePendingTile = v.findViewById(R.id.entry_image_pending_tile);
            this.entryImagePendingCountText = v.findViewById(R.id.entry_image_pending_count_txt);
            this.releasePendingTile = v.findViewById(R.id.release_pending_tile);
            this.releasePendingCountText = v.findViewById(R.id.release_pending_count_txt);
            this.exitPendingTile = v.findViewById(R.id.exit_pending_tile);
            this.exitPendingCountText = v.findViewById(R.id.exit_pending_count_txt);
            this.exitImagePendingTile = v.findViewById(R.id.exit_image_pending_tile);
            this.exitImagePendingCountText = v.findViewById(R.id.exit_image_pending_count_txt);
            this.entryCompletedTile = v.findViewById(R.id.entry_completed_tile);
            this.entryCompletedCountText = v.findViewById(R.id.entry_completed_count_txt);
            this.onlyRepoCompletedTile = v.findViewById(R.id.only_repo_completed_tile);
            this.onlyRepoCompletedCountText = v.findViewById(R.id.only_repo_completed_count_txt);
            this.exitCompletedTile = v.findViewById(R.id.exit_completed_tile);
            this.exitCompletedCountText = v.findViewById(R.id.exit_completed_count_txt);

            // disableShiftMode is applied before the listeners are attached. Both the selection
            // listener and the reselection listener route to the same tab-switching steps.
            this.bottomNav = v.findViewById(R.id.bottomNavigatino);
            AppUtils.disableShiftMode(this.bottomNav);
            this.bottomNav.setOnNavigationItemSelectedListener(navItemSelectedListener);
            this.bottomNav.setOnNavigationItemReselectedListener(navItemReselectedListener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void fetchDashboardCount() {
        try {
            HashMap<String, String> input = new HashMap<>();
            // Posts the login id under the userId key, while the in-queue and stock requests use
            // user_id. The key name for each request must be kept as it is.
            input.put("userId", loginId);

            JsonRequestTask dashboardCountTask = new JsonRequestTask(getContext(), new JsonRequestTask.JsonResponseListener() {
                @Override
                public void onSuccess(JSONObject responseObj) {
                    // optBoolean reads a missing responseStatus as false, which falls into the
                    // error branch with a toast.
                    if (responseObj.optBoolean("responseStatus")) {
                        // optString gives an empty string for a missing key, so an absent count
                        // leaves its tile label blank rather than 0.
                        yardStockCount = responseObj.optString("yardStock");
                        leadNotInitiatedCount = responseObj.optString("leadNotInitiated");
                        repoPendingCount = responseObj.optString("repoPending");
                        entryPendingCount = responseObj.optString("entryPending");
                        entryImagePendingCount = responseObj.optString("entryImagePending");
                        releasePendingCount = responseObj.optString("releasePending");
                        exitPendingCount = responseObj.optString("exitPending");
                        exitImagePendingCount = responseObj.optString("exitImagePending");
                        repoCompletedCount = responseObj.optString("repoCompleted");
                        entryCompletedCount = responseObj.optString("entryCompleted");
                        exitCompletedCount = responseObj.optString("exitCompleted");
                        // Labels are written only after all counts are stored. onClick later reads
                        // these same values back from the labels.
                        updateCountLabels();
                    } else {
                        // Falls back to a generic message when the server sends no message or an
                        // empty one; the tile request below does the same.
                        String errorMsg = responseObj.optString("message");
                        if (errorMsg.isEmpty())
                            errorMsg = "Error occurred please try again";
                        AppUtils.showToastMessage(activity, errorMsg);
                    }
                }

                @Override
                public void onError(String error) {
                    AppUtils.showToastMessage(activity, error);
                }
            }, input, NativeLib.getAdminUrl(1), "appDashboardCount", "POST", false, false);

            // Starts the request. The listener callbacks above fill the fields and labels when it
            // completes.
            dashboardCountTask.execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void fetchTileList() {
        try {
            HashMap<String, String> input = new HashMap<>();
            input.put("userId", loginId);
            // Sends requestType as reqType, so the server returns the breakdown for the tapped
            // tile. The response is dispatched on the same field.
            input.put("reqType", requestType);

            JsonRequestTask dashboardTileTask = new JsonRequestTask(getContext(), new JsonRequestTask.JsonResponseListener() {
                @Override
                public void onSuccess(JSONObject responseObj) {
                    if (responseObj.optBoolean("responseStatus")) {
                        // Only the yardStock type gets the stock dialog with entry pending, image
                        // pending and completed values; every other type gets a single-count
                        // dialog. The ymsList array may be null, and both dialog methods then do
                        // nothing.
                        if (requestType.equalsIgnoreCase("yardstock"))
                            showYardStockDialog(responseObj.optJSONArray("ymsList"));
                        else
                            showVehicleCountDialog(responseObj.optJSONArray("ymsList"));
                    } else {
                        String errorMsg = responseObj.optString("message");
                        if (errorMsg.isEmpty())
                            errorMsg = "Error occurred please try again";
                        AppUtils.showToastMessage(activity, errorMsg);
                    }
                }

                @Override
                public void onError(String error) {
                    AppUtils.showToastMessage(activity, error);
                }
            }, input, NativeLib.getAdminUrl(1), "appDashboardTileCount", "POST", false, false);

            dashboardTileTask.execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void fetchInqueue() {
        try {
            HashMap<String, String> input = new HashMap<>();
            input.put("user_id", loginId);

            JsonRequestTask inqueueTask = new JsonRequestTask(getContext(), new JsonRequestTask.JsonResponseListener() {
                @Override
                public void onSuccess(JSONObject responseObj) {
                    try {
                        // getString throws when response_status is missing, and the catch below
                        // turns that into the empty state.
                        responseStatus = responseObj.getString("response_status");
                        serverTime = responseObj.has("serverTime") ? responseObj.getString("serverTime") : "";
                        // The status is compared as text, case-insensitively, so TRUE, true and
                        // True all take the list path.
                        if (responseStatus.equalsIgnoreCase("TRUE")) {
                            totalEntryInqueue = responseObj.optString("totalEntryInqueueCount");
                            totalExitInqueue = responseObj.optString("totalExitInqueueCount");
                            // A fresh list is built for each response. A missing
                            // pendingInqueueList array gives an empty list, which
                            // showInqueuePending turns into the empty state.
                            pendingInqueueList = new ArrayList<>();
                            JSONArray count_details = responseObj.optJSONArray("pendingInqueueList");
                            if (count_details != null) {
                                for (int i = 0; i < count_details.length(); i++) {
                                    // getJSONObject throws when an element is not an object. That
                                    // abandons the whole response and shows the empty state.
                                    JSONObject countObj = count_details.getJSONObject(i);
                                    // Each row keeps the client id, the client name and both
                                    // per-client counts as the server's strings. optString leaves
                                    // missing fields empty rather than throwing.
                                    pendingInqueueItem = new InQueueCount(
                                            countObj.optString("client_id"),
                                            countObj.optString("client_name"),
                                            countObj.optString("entryInqueueCount"),
                                            countObj.optString("exitInqueueCount")
                                    );
                                    pendingInqueueList.add(pendingInqueueItem);
                                }
                            }

                            showInqueuePending(pendingInqueueList);
                        } else
                            showInqueueEmpty();
                    } catch (JSONException e) {
                        e.printStackTrace();
                        showInqueueEmpty();
                    }
                }

                @Override
                public void onError(String error) {
                    // On a transport error the list switches to the empty state before the error
                    // text is shown as a toast.
                    showInqueueEmpty();
                    AppUtils.showToastMessage(activity, error);
                }
            }, input, NativeLib.getAdminUrl(1), "inqueuepending", "POST", false, false);

            inqueueTask.execute();
        } catch (Exception e) {
            e.printStackTrace();
            // Failures while building or starting the request also end in the empty state, which
            // still shows serverTime from the previous response.
            showInqueueEmpty();
        }
    }

    private void fetchStock() {
        try {
            HashMap<String, String> input = new HashMap<>();
            input.put("user_id", loginId);

            JsonRequestTask stockTask = new JsonRequestTask(getContext(), new JsonRequestTask.JsonResponseListener() {
                @Override
                public void onSuccess(JSONObject responseObj) {
                    try {
                        // Stock responses carry their status under status rather than
                        // response_status. A missing key throws and ends in the empty state.
                        responseStatus = responseObj.getString("status");
                        serverTime = responseObj.has("serverTime") ? responseObj.getString("serverTime") : "";
                        if (responseStatus.equalsIgnoreCase("TRUE")) {
                            // Kept as a string and shown as sent. For example, a total_stock of 42
                            // becomes the label "- 42".
                            totalStock = responseObj.optString("total_stock");
                            stockList = new ArrayList<>();
                            JSONArray count_details = responseObj.optJSONArray("stock_details");
                            if (count_details != null) {
                                for (int i = 0; i < count_details.length(); i++) {
                                    JSONObject countObj = count_details.getJSONObject(i);
                                    // Each stock row holds six strings: the client id and name
                                    // plus four per-client counts read from the server keys below.
                                    stockItem = new StockCounts(
                                            countObj.optString("client_id"),
                                            countObj.optString("client_name"),
                                            countObj.optString("stock_count"),
                                            countObj.optString("yms_register_completed"),
                                            countObj.optString("entry_images_pending"),
                                            countObj.optString("entry_completed")
                                    );
                                    stockList.add(stockItem);
                                }
                            }

                            showStockDetails(stockList);
                        } else {
                            showStockEmpty();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        showStockEmpty();
                    }
                }

                @Override
                public void onError(String error) {
                    showStockEmpty();
                    AppUtils.showToastMessage(activity, error);
                }
            }, input, NativeLib.getAdminUrl(1), "yardstockdetails", "POST", false, false);

            stockTask.execute();
        } catch (Exception e) {
            e.printStackTrace();
            showStockEmpty();
        }
    }

    private void showInqueuePending(final List<InQueueCount> pendingList) {
        try {
            if (pendingList.size() > 0) {
                // The header total is the sum of the entry and exit totals. For example, 3 and 5
                // give "- 8", with ENTRY (3) and EXIT (5) labels. A total that is not an integer
                // makes parseInt throw, and the catch shows the empty state.
                inqueueCountText.setText("- " + (Integer.parseInt(totalEntryInqueue) +
                        Integer.parseInt(totalExitInqueue)));
                inqueueLoadTimeText.setText(serverTime);
                entryText.setText("ENTRY (" + totalEntryInqueue + ")");
                exitText.setText("EXIT (" + totalExitInqueue + ")");
                showInqueueList();
                // A new adapter is created per response. Entry taps pass page 1 and tab 0 and exit
                // taps pass page 1 and tab 1, with the row's client id, to the hosting HomeScreen.
                inqueueAdapter = new InQueueCountAdapter(activity, pendingList, new InQueueCountAdapter.InQueueClickListener() {
                    @Override
                    public void onEntryClick(InQueueCount selected) {
                        ((HomeScreen) getActivity()).lookupClientAndNavigate(selected.getClientId(), 1, 0);
                    }

                    @Override
                    public void onExitClick(InQueueCount selected) {
                        ((HomeScreen) getActivity()).lookupClientAndNavigate(selected.getClientId(), 1, 1);
                    }
                });
                inqueueListView.setAdapter(inqueueAdapter);
            } else showInqueueEmpty();
        } catch (Exception e) {
            e.printStackTrace();
            showInqueueEmpty();
        }
    }

    private void showStockDetails(List<StockCounts> stockList) {
        try {
            // Same shape as showInqueuePending, but the total is used without parsing. An empty
            // list falls back to the empty state.
            if (stockList.size() > 0) {
                stockCountText.setText("- " + totalStock);
                stockLoadTimeText.setText(serverTime);
                showStockList();
                // A row tap opens a stock detail dialog for that row. The dialog reports a page
                // number, which is forwarded to HomeScreen with tab 0.
                stockAdapter = new StockCountAdapter(activity, stockList, new StockCountAdapter.ClientSelectListener() {
                    @Override
                    public void onClientSelected(final StockCounts selectedItem) {
                        dialog = new CommonDialog(activity, CommonDialog.DialogType.STOCK_DETAIL_DIALOG, selectedItem, new CommonDialog.OnStockCountListener() {
                            @Override
                            public void onStockCountSelected(int navPage, StockCounts selectedItem) {
                                ((HomeScreen) activity).lookupClientAndNavigate(selectedItem.getClientId(), navPage, 0);
                            }
                        });
                        dialog.show();
                    }
                });
                stockListView.setAdapter(stockAdapter);
            } else
                showStockEmpty();
        } catch (Exception e) {
            e.printStackTrace();
            showStockEmpty();
        }
    }

    private void updateCountLabels() {
        // Copies the stored strings into the tile labels one to one; repoCompletedCount goes to
        // the only-repo-completed label.
        yardStockCountText.setText(yardStockCount);
        leadNotInitiatedCountText.setText(leadNotInitiatedCount);
        repoPendingCountText.setText(repoPendingCount);
        entryPendingCountText.setText(entryPendingCount);
        entryImagePendingCountText.setText(entryImagePendingCount);
        releasePendingCountText.setText(releasePendingCount);
        exitPendingCountText.setText(exitPendingCount);
        exitImagePendingCountText.setText(exitImagePendingCount);
        entryCompletedCountText.setText(entryCompletedCount);
        onlyRepoCompletedCountText.setText(repoCompletedCount);
        exitCompletedCountText.setText(exitCompletedCount);
    }

    @Override
    public void onClick(View view) {
        // Each tile reads its own label rather than the stored count, and blocks the request only
        // when the label is exactly 0 or -. Any other text, including an empty label, sets
        // requestType and fetches.
        String countText = "";
        int viewId = view.getId();
        switch (viewId) {
            case R.id.yard_stock_count_tile: {
                countText = yardStockCountText.getText().toString();
                if (countText.equalsIgnoreCase("0") || countText.equalsIgnoreCase("-"))
                    AppUtils.showToastMessage(activity, "No leads available");
                else {
                    // fetchTileList compares this value with equalsIgnoreCase against yardstock,
                    // so the different capitalisation still routes to the stock dialog.
                    requestType = "yardStock";
                    refreshTileList();
                }
                break;
            }
            case R.id.lead_not_initiated_tile: {
                countText = leadNotInitiatedCountText.getText().toString();
                if (countText.equalsIgnoreCase("0") || countText.equalsIgnoreCase("-"))
                    AppUtils.showToastMessage(activity, "No leads available");
                else {
                    requestType = "leadNotInitiated";
                    refreshTileList();
                }
                break;
            }
            case R.id.repo_pending_tile: {
                countText = repoPendingCountText.getText().toString();
                if (countText.equalsIgnoreCase("0") || countText.equalsIgnoreCase("-"))
                    AppUtils.showToastMessage(activity, "No leads available");
                else {
                    requestType = "repoPending";
                    refreshTileList();
                }
                break;
            }
            case R.id.entry_pending_tile: {
                countText = entryPendingCountText.getText().toString();
                if (countText.equalsIgnoreCase("0") || countText.equalsIgnoreCase("-"))
                    AppUtils.showToastMessage(activity, "No leads available");
                else {
                    requestType = "entryPending";
                    refreshTileList();
                }
                break;
            }
            case R.id.entry_image_pending_tile: {
                countText = entryImagePendingCountText.getText().toString();
                if (countText.equalsIgnoreCase("0") || countText.equalsIgnoreCase("-"))
                    AppUtils.showToastMessage(activity, "No leads available");
                else {
                    requestType = "entryImagePending";
                    refreshTileList();
                }
                break;
            }
            case R.id.release_pending_tile: {
                countText = releasePendingCountText.getText().toString();
                if (countText.equalsIgnoreCase("0") || countText.equalsIgnoreCase("-"))
                    AppUtils.showToastMessage(activity, "No leads available");
                else {
                    requestType = "releasePending";
                    refreshTileList();
                }
                break;
            }
            case R.id.exit_pending_tile: {
                countText = exitPendingCountText.getText().toString();
                if (countText.equalsIgnoreCase("0") || countText.equalsIgnoreCase("-"))
                    AppUtils.showToastMessage(activity, "No leads available");
                else {
                    requestType = "exitPending";
                    refreshTileList();
                }
                break;
            }
            case R.id.exit_image_pending_tile: {
                countText = exitImagePendingCountText.getText().toString();
                if (countText.equalsIgnoreCase("0") || countText.equalsIgnoreCase("-"))
                    AppUtils.showToastMessage(activity, "No leads available");
                else {
                    requestType = "exitImagePending";
                    refreshTileList();
                }
                break;
            }
            case R.id.entry_completed_tile: {
                countText = entryCompletedCountText.getText().toString();
                if (countText.equalsIgnoreCase("0") || countText.equalsIgnoreCase("-"))
                    AppUtils.showToastMessage(activity, "No leads available");
                else {
                    requestType = "entryCompleted";
                    refreshTileList();
                }
                break;
            }
            case R.id.only_repo_completed_tile: {
                countText = onlyRepoCompletedCountText.getText().toString();
                if (countText.equalsIgnoreCase("0") || countText.equalsIgnoreCase("-"))
                    AppUtils.showToastMessage(activity, "No leads available");
                else {
                    requestType = "repoCompleted";
                    refreshTileList();
                }
                break;
            }
            case R.id.exit_completed_tile: {
                countText = exitCompletedCountText.getText().toString();
                if (countText.equalsIgnoreCase("0") || countText.equalsIgnoreCase("-"))
                    AppUtils.showToastMessage(activity, "No leads available");
                else {
                    requestType = "exitCompleted";
                    refreshTileList();
                }
                break;
            }
        }
    }

    /**
     * Builds one VehicleCountItem per JSON object and skips null entries. The per-item count key
     * is the requestType value itself. The header label, count and color are assigned inside the
     * loop, so an empty array leaves them empty and 0.
     */
    private void showVehicleCountDialog(JSONArray responseArray) {
        if (responseArray != null) {
            List<VehicleCountItem> ymsList = new ArrayList<>();
            VehicleCountItem clientItem;
            String dialogHeaderLabel = "";
            String dialogHeaderCount = "";
            int dialogHeaderColor = 0;
            for (int i = 0; i < responseArray.length(); i++) {
                JSONObject itemJson = responseArray.optJSONObject(i);
                if (itemJson != null) {
                    clientItem = new VehicleCountItem();
                    clientItem.setClientId(itemJson.optString("clientId"));
                    clientItem.setClientName(itemJson.optString("clientName"));
                    // Each branch pairs the response key with the stored total for the dialog
                    // header and a color. Entry and repo types use the entry color, release and
                    // exit types use the exit color, and completed types use colorPrimary.
                    if (requestType.equalsIgnoreCase("leadNotInitiated")) {
                        clientItem.setCount(itemJson.optString("leadNotInitiated"));
                        dialogHeaderCount = leadNotInitiatedCount;
                        dialogHeaderLabel = "Lead Not Initiated";
                        dialogHeaderColor = R.color.yard_entry_color;
                    } else if (requestType.equalsIgnoreCase("repoPending")) {
                        clientItem.setCount(itemJson.optString("repoPending"));
                        dialogHeaderCount = repoPendingCount;
                        dialogHeaderLabel = "Repo Pending";
                        dialogHeaderColor = R.color.yard_entry_color;
                    } else if (requestType.equalsIgnoreCase("entryPending")) {
                        clientItem.setCount(itemJson.optString("entryPending"));
                        dialogHeaderCount = entryPendingCount;
                        dialogHeaderLabel = "Entry Pending";
                        dialogHeaderColor = R.color.yard_entry_color;
                    } else if (requestType.equalsIgnoreCase("entryImagePending")) {
                        clientItem.setCount(itemJson.optString("entryImagePending"));
                        dialogHeaderCount = entryImagePendingCount;
                        dialogHeaderLabel = "Entry Image Pending";
                        dialogHeaderColor = R.color.yard_entry_color;
                    } else  if (requestType.equalsIgnoreCase("releasePending")) {
                        clientItem.setCount(itemJson.optString("releasePending"));
                        dialogHeaderCount = releasePendingCount;
                        dialogHeaderLabel = "Release Pending";
                        dialogHeaderColor = R.color.yard_exit_color;
                    } else if (requestType.equalsIgnoreCase("exitPending")) {
                        clientItem.setCount(itemJson.optString("exitPending"));
                        dialogHeaderCount = exitPendingCount;
                        dialogHeaderLabel = "Exit Pending";
                        dialogHeaderColor = R.color.yard_exit_color;
                    } else if (requestType.equalsIgnoreCase("exitImagePending")) {
                        clientItem.setCount(itemJson.optString("exitImagePending"));
                        dialogHeaderCount = exitImagePendingCount;
                        dialogHeaderLabel = "Exit Image Pending";
                        dialogHeaderColor = R.color.yard_exit_color;
                    } else if (requestType.equalsIgnoreCase("entryCompleted")) {
                        clientItem.setCount(itemJson.optString("entryCompleted"));
                        dialogHeaderCount = entryCompletedCount;
                        dialogHeaderLabel = "Entry Completed";
                        dialogHeaderColor = R.color.colorPrimary;
                    } else if (requestType.equalsIgnoreCase("repoCompleted")) {
                        clientItem.setCount(itemJson.optString("repoCompleted"));
                        dialogHeaderCount = repoCompletedCount;
                        dialogHeaderLabel = "Only Repo Completed";
                        dialogHeaderColor = R.color.colorPrimary;
                    } else if (requestType.equalsIgnoreCase("exitCompleted")) {
                        clientItem.setCount(itemJson.optString("exitCompleted"));
                        dialogHeaderCount = exitCompletedCount;
                        dialogHeaderLabel = "Exit Completed";
                        dialogHeaderColor = R.color.colorPrimary;
                    }

                    ymsList.add(clientItem);
                }
            }

            // The header label passed here is the exact string the listener below matches on, so
            // the labels in the two branch chains must stay identical.
            dialog = new CommonDialog(activity, CommonDialog.DialogType.VEHICLE_COUNT_DIALOG,
                    dialogHeaderColor, dialogHeaderLabel, dialogHeaderCount, ymsList, new CommonDialog.OnVehicleCountListener() {
                @Override
                public void onVehicleSelected(String header, VehicleCountItem selectedItem) {
                    // Stores the list filter for the selected tile and opens the matching page and tab
                    int navPage = 0;
                    int navTab = 0;

                    // Maps the label back to a filter preference and a page and tab for
                    // HomeScreen. The image-pending labels and Exit Completed write no preference,
                    // and Entry Completed writes list_filter_type instead. An unmatched label
                    // navigates with page 0 and tab 0.
                    if (header.equalsIgnoreCase("Lead Not Initiated")) {
                        PrefHelper.putStringPref(AppConfig.getInstance(), "inqueue_filter_type", "1");
                        navPage = 1;
                        navTab = 0;
                    } else if (header.equalsIgnoreCase("Repo Pending")) {
                        PrefHelper.putStringPref(AppConfig.getInstance(), "inqueue_filter_type", "2");
                        navPage = 1;
                        navTab = 0;
                    } else if (header.equalsIgnoreCase("Entry Pending")) {
                        PrefHelper.putStringPref(AppConfig.getInstance(), "inqueue_filter_type", "4");
                        navPage = 1;
                        navTab = 0;
                    } else if (header.equalsIgnoreCase("Entry Image Pending")) {
                        navPage = 3;
                        navTab = 0;
                    } else if (header.equalsIgnoreCase("Release Pending")) {
                        PrefHelper.putStringPref(AppConfig.getInstance(), "inqueue_filter_type", "1");
                        navPage = 1;
                        navTab = 1;
                    } else if (header.equalsIgnoreCase("Exit Pending")) {
                        PrefHelper.putStringPref(AppConfig.getInstance(), "inqueue_filter_type", "2");
                        navPage = 1;
                        navTab = 1;
                    } else if (header.equalsIgnoreCase("Exit Image Pending")) {
                        navPage = 3;
                        navTab = 1;
                    } else if (header.equalsIgnoreCase("Entry Completed")) {
                        // navTab keeps its initial 0 here, so Entry Completed opens page 2 on tab
                        // 0.
                        PrefHelper.putStringPref(AppConfig.getInstance(), "list_filter_type", "ALL");
                        navPage = 2;
                    } else if (header.equalsIgnoreCase("Only Repo Completed")) {
                        PrefHelper.putStringPref(AppConfig.getInstance(), "inqueue_filter_type", "3");
                        navPage = 1;
                        navTab = 0;
                    } else if (header.equalsIgnoreCase("Exit Completed")) {
                        navPage = 2;
                        navTab = 1;
                    }

                    ((HomeScreen) activity).lookupClientAndNavigate(selectedItem.getClientId(), navPage, navTab);
                }
            });

            dialog.show();
        }
    }

    private void showYardStockDialog(JSONArray responseArray) {
        if (responseArray != null) {
            // Each row carries three counts. The dialog header shows the stored yardStockCount
            // rather than a total computed from these rows.
            List<ImageInfo> ymsList = new ArrayList<>();
            ImageInfo clientItem;
            for (int i = 0; i < responseArray.length(); i++) {
                JSONObject itemJson = responseArray.optJSONObject(i);
                if (itemJson != null) {
                    clientItem = new ImageInfo();
                    clientItem.setClientId(itemJson.optString("clientId"));
                    clientItem.setClientName(itemJson.optString("clientName"));
                    clientItem.setEntryPending(itemJson.optString("entryPending"));
                    clientItem.setEntryImagePending(itemJson.optString("entryImagePending"));
                    clientItem.setEntryCompleted(itemJson.optString("entryCompleted"));

                    ymsList.add(clientItem);
                }
            }

            dialog = new CommonDialog(activity, CommonDialog.DialogType.YARD_STOCK_DIALOG,
                    yardStockCount, ymsList, new CommonDialog.OnYardStockListener() {
                @Override
                public void onYardStockSelected(int selection, ImageInfo selectedItem) {
                    // The selection value is both the page number passed to HomeScreen and the key
                    // for which filter preference to write. Values other than 1 and 2 write no
                    // preference.
                    if (selection == 2)
                        PrefHelper.putStringPref(AppConfig.getInstance(), "list_filter_type", "IN STOCK");
                    else if (selection == 1)
                        PrefHelper.putStringPref(AppConfig.getInstance(), "inqueue_filter_type", "1,2,4");

                    ((HomeScreen) activity).lookupClientAndNavigate(selectedItem.getClientId(), selection, 0);
                }
            });

            dialog.show();
        }
    }

    private void showInqueueEmpty() {
        // Resets the count label to the zero string resource and hides the list. The previous
        // adapter stays attached but is not visible.
        inqueueLoadTimeText.setText(serverTime);
        inqueueCountText.setText(R.string.zero);
        inqueueListView.setVisibility(View.GONE);
        inqueueEmptyView.setVisibility(View.VISIBLE);
        inqueueRefreshLayout.setRefreshing(false);
    }

    private void showStockEmpty() {
        // The stock counterpart of showInqueueEmpty. It also ends the stock spinner, so every
        // failure path in fetchStock stops the refresh animation.
        stockLoadTimeText.setText(serverTime);
        stockCountText.setText(R.string.zero);
        stockListView.setVisibility(View.GONE);
        stockEmptyView.setVisibility(View.VISIBLE);
        stockRefreshLayout.setRefreshing(false);
    }

    //region TextWatcher callbacks
    @Override
    public void beforeTextChanged(CharSequence sequence, int i, int i1, int i2) {

    }

    @Override
    public void onTextChanged(CharSequence sequence, int i, int i1, int i2) {

    }

    @Override
    public void afterTextChanged(Editable editable) {

    }
    //endregion
}
