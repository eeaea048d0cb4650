/*
 * Shows the user's in-queue records as a paged list with pull-to-refresh and no row actions. A
 * first load runs refreshData, then fetchInqueueList with offset reset to 0, then
 * parseInqueueList, which replaces items, then setupAdapter, which builds a VasPendingAdapter and
 * an endless-scroll listener. Scrolling to the end adds limit to offset and calls
 * fetchMoreInqueue, which appends to the same items list and refreshes the adapter through
 * updateAdapter. Offline, a refresh only shows a snackbar and stops the spinner, so rows already
 * listed remain. A failed first page shows the empty view, while a failed later page keeps the
 * list.
 */
package vas;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.network.JsonRequestTask;
import app.network.NetworkUtils;
import app.servicejob.VehicleJobRecord;
import widget.EndlessScrollListener;

import com.telvotia.app.yms.R;
import com.telvotia.app.yms.screen.AppConfig;
import com.telvotia.app.yms.screen.HomeScreen;
import com.telvotia.app.yms.screen.NativeLib;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import threading.ThreadUtils;
import util.AppUtils;
import util.PrefHelper;

import vas.adapter.VasPendingAdapter;

/**
 * Must be hosted by HomeScreen, because initViews casts context to it to reach the shared toolbar.
 */
public class VasPendingFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
    public SwipeRefreshLayout swipeRefresh;
    protected EditText searchEdit;
    protected Toolbar toolbar;
    protected Bundle args;
    /**
     * Holds the status string of the latest response, whether first-page or next-page; each
     * callback compares it right after reading it.
     */
    protected String status;
    private RecyclerView recyclerView;
    private TextView emptyView;
    private Context context;
    /**
     * The rows on screen: each first-page parse replaces it with a new list, and fetchMoreInqueue
     * grows it in place. The adapter is built on this same list.
     */
    private List<VehicleJobRecord> items;
    private VasPendingAdapter adapter;
    /**
     * Position of the latest page requested: fetchInqueueList resets it to 0, and onLoadMore
     * raises it by limit before each next-page request.
     */
    private int offset = 0;
    /**
     * Page size, sent with every request and also passed to EndlessScrollListener.
     */
    private int limit = 20;

    /**
     * Keeps the activity as context for network checks, snackbars, request tasks and the
     * HomeScreen cast, so all of these depend on the fragment being attached first.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        setHasOptionsMenu(true);
        context = activity;
    }

    /**
     * If reading the arguments or initViews throws, the error is only printed and the view is
     * still returned, so any view field past the failing step stays null.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_vas_pending, container, false);
        try {
            args = getArguments();
            initViews(view);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return view;
    }

    /**
     * Starts the first load only after onCreateView has looked up the views that the response
     * handlers change.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        refreshData();
    }

    /**
     * Online, this loads the first page. Offline, it leaves items and the adapter untouched, so
     * whatever rows were shown stay visible, and it only stops the spinner.
     */
    private void refreshData() {
        if (NetworkUtils.isNetworkAvailable(context)) {
            fetchInqueueList();
        } else {
            AppUtils.showNetworkErrorSnackbar(context);
            if (swipeRefresh != null)
                swipeRefresh.setRefreshing(false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void fetchInqueueList() {
        // refreshData, the only caller, has already checked the network, so the else branch runs
        // only if connectivity drops between the two checks.
        if (NetworkUtils.isNetworkAvailable(context)) {
            HashMap<String, String> requestMap = new HashMap<>();
            requestMap.put("user_id", PrefHelper.getStringPref(AppConfig.getInstance(), "login_id"));
            // Every refresh restarts at the first page, so the next scroll to the end asks for
            // offset 20 again.
            offset = 0;
            requestMap.put("offset", String.valueOf(offset));
            requestMap.put("limit", String.valueOf(limit));

            new JsonRequestTask(context, true, new JsonRequestTask.JsonResponseListener() {
                @Override
                public void onSuccess(JSONObject responseJson) {
                    try {
                        status = responseJson.getString("status");
                        // The comparison ignores case, so TRUE, true or True lead to parsing,
                        // while any other value shows the empty view. A response with no status
                        // makes getString throw, and the catch below gives the same result.
                        if (status.equalsIgnoreCase("TRUE")) {
                            parseInqueueList(responseJson);
                        } else {
                            ThreadUtils.runOnMainThread(new Runnable() {
                                @Override
                                public void run() {
                                    showEmpty();
                                }
                            });

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        ThreadUtils.runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                showEmpty();
                            }
                        });
                    }
                }

                @Override
                public void onError(final String errorMessage) {
                    AppUtils.showToastText(context, errorMessage);
                    showEmpty();
                }
            }, requestMap, NativeLib.getAdminUrl(1), "vasInqueueList", "POST", false, false).execute();
        } else {
            AppUtils.showNetworkErrorSnackbar(context);
        }
    }

    /**
     * Makes the list visible and hides the empty view. Next-page failures also call it, which only
     * stops the spinner.
     */
    private void showList() {
        recyclerView.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);

        if (swipeRefresh != null)
            swipeRefresh.setRefreshing(false);
    }

    /**
     * Borrows the toolbar owned by HomeScreen and empties, hides and disables its search field.
     * The three list views must exist in fragment_vas_pending, or setOnRefreshListener fails on a
     * null swipeRefresh.
     */
    private void initViews(View view) {
        toolbar = ((HomeScreen) context).toolBar;
        ((HomeScreen) context).showHomeToolbar();
        searchEdit = toolbar.findViewById(R.id.edtxt_search);
        searchEdit.setText("");
        searchEdit.setVisibility(View.INVISIBLE);
        searchEdit.setEnabled(false);
        // Also makes the toolbar's layout view visible; nothing in this fragment hides it again.
        toolbar.findViewById(R.id.layout).setVisibility(View.VISIBLE);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view_vas_pending_list_fragment);
        emptyView = (TextView) view.findViewById(R.id.empty_view_vas_pending_list_fragment);
        swipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_vas_pending_list_fragment);
        swipeRefresh.setOnRefreshListener(this);
    }

    /**
     * Requests the page at the current offset, which onLoadMore has already advanced, and appends
     * its records to items instead of replacing them. Every failure path here calls showList, so
     * earlier rows stay on screen.
     */
    private void fetchMoreInqueue() {
        if (NetworkUtils.isNetworkAvailable(context)) {
            HashMap<String, String> requestMap = new HashMap<>();
            requestMap.put("user_id", PrefHelper.getStringPref(AppConfig.getInstance(), "login_id"));
            // No reset here: after the first scroll to the end, this sends offset 20 with limit
            // 20.
            requestMap.put("offset", String.valueOf(offset));
            requestMap.put("limit", String.valueOf(limit));

            new JsonRequestTask(context, true, new JsonRequestTask.JsonResponseListener() {
                @Override
                public void onSuccess(JSONObject responseJson) {
                    try {
                        status = responseJson.getString("status");
                        if (status.equalsIgnoreCase("TRUE")) {
                            try {
                                // getJSONArray throws when dataList is missing or is not an array.
                                // The catch then keeps the rows already listed.
                                final JSONArray dataList = responseJson.getJSONArray("dataList");
                                if (dataList != null) {
                                    for (int i = 0; i < dataList.length(); i++) {
                                        final JSONObject eachRecord = dataList.getJSONObject(i);
                                        final VehicleJobRecord record = new VehicleJobRecord();
                                        record.setClientName(eachRecord.has("client_name") ? eachRecord.getString("client_name") : "");
                                        record.setVasId(eachRecord.has("vas_id") ? eachRecord.getString("vas_id") : "");
                                        record.setContractNo(eachRecord.has("contract_no") ? eachRecord.getString("contract_no") : "");
                                        record.setRegNo(eachRecord.has("reg_no") ? eachRecord.getString("reg_no") : "");
                                        record.setVehiCategory(eachRecord.has("vehi_category") ? eachRecord.getString("vehi_category") : "");
                                        record.setMakeModel(eachRecord.has("make_model") ? eachRecord.getString("make_model") : "");
                                        record.setPickupLocation(eachRecord.has("pickup_location") ? eachRecord.getString("pickup_location") : "");
                                        record.setDropLocation(eachRecord.has("drop_location") ? eachRecord.getString("drop_location") : "");
                                        record.setCustomerName(eachRecord.has("customer_name") ? eachRecord.getString("customer_name") : "");
                                        record.setCustomerMobNo(eachRecord.has("customer_mob_no") ? eachRecord.getString("customer_mob_no") : "");
                                        record.setTdLocation(eachRecord.has("td_location") ? eachRecord.getString("td_location") : "");
                                        record.setServiceDesc(eachRecord.has("service_desc") ? eachRecord.getString("service_desc") : "");
                                        // items cannot be null here, because this method runs only
                                        // from the scroll listener that setupAdapter installs
                                        // after building a non-empty list.
                                        items.add(record);
                                    }
                                    ThreadUtils.runOnMainThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // updateAdapter touches the adapter and its views, so
                                            // it is posted to the main thread.
                                            updateAdapter(items);
                                        }
                                    });
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                ThreadUtils.runOnMainThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        showList();
                                    }
                                });
                            }
                        } else {
                            // A non-TRUE status on a later page ends the load without clearing the
                            // rows already listed.
                            ThreadUtils.runOnMainThread(new Runnable() {
                                @Override
                                public void run() {
                                    showList();
                                }
                            });
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        ThreadUtils.runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                showList();
                            }
                        });
                    }
                }

                @Override
                public void onError(final String errorMessage) {
                    // The toast reports the failure, while showList keeps the current rows and
                    // stops the spinner.
                    AppUtils.showToastText(context, errorMessage);
                    showList();
                }
            }, requestMap, NativeLib.getAdminUrl(1), "vasInqueueList", "POST", false, false).execute();
        } else {
            AppUtils.showNetworkErrorSnackbar(context);
        }
    }

    @Override
    public void onRefresh() {
        // Drops the pull spinner at once and reloads through refreshData, which restarts at offset
        // 0 when online.
        if (swipeRefresh != null)
            swipeRefresh.setRefreshing(false);

        refreshData();
    }

    /**
     * Builds a fresh items list from dataList, so rows added by earlier scrolling are dropped.
     * Each of the twelve fields read becomes an empty string when its key is missing. A missing
     * dataList, or an entry that is not an object, throws and discards the whole page in favour of
     * the empty view. An empty dataList reaches setupAdapter with zero rows and also shows the
     * empty view. For example, two objects yield two records and a visible list.
     */
    private void parseInqueueList(JSONObject responseJson) {
        try {
            items = new ArrayList<>();
            final JSONArray dataList = responseJson.getJSONArray("dataList");
            if (dataList != null) {
                for (int i = 0; i < dataList.length(); i++) {
                    final JSONObject eachRecord = dataList.getJSONObject(i);
                    final VehicleJobRecord record = new VehicleJobRecord();

                    record.setClientName(eachRecord.has("client_name") ? eachRecord.getString("client_name") : "");
                    record.setVasId(eachRecord.has("vas_id") ? eachRecord.getString("vas_id") : "");
                    record.setContractNo(eachRecord.has("contract_no") ? eachRecord.getString("contract_no") : "");
                    record.setRegNo(eachRecord.has("reg_no") ? eachRecord.getString("reg_no") : "");
                    record.setVehiCategory(eachRecord.has("vehi_category") ? eachRecord.getString("vehi_category") : "");
                    record.setMakeModel(eachRecord.has("make_model") ? eachRecord.getString("make_model") : "");
                    record.setPickupLocation(eachRecord.has("pickup_location") ? eachRecord.getString("pickup_location") : "");
                    record.setDropLocation(eachRecord.has("drop_location") ? eachRecord.getString("drop_location") : "");
                    record.setCustomerName(eachRecord.has("customer_name") ? eachRecord.getString("customer_name") : "");
                    record.setCustomerMobNo(eachRecord.has("customer_mob_no") ? eachRecord.getString("customer_mob_no") : "");
                    record.setTdLocation(eachRecord.has("td_location") ? eachRecord.getString("td_location") : "");
                    record.setServiceDesc(eachRecord.has("service_desc") ? eachRecord.getString("service_desc") : "");
                    items.add(record);
                }
                // Building the adapter changes views, so it is posted to the main thread.
                ThreadUtils.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        setupAdapter(items);
                    }
                });
            }
        } catch (JSONException e) {
            e.printStackTrace();
            ThreadUtils.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    showEmpty();
                }
            });

        }
    }

    /**
     * Creates a new VasPendingAdapter, with no selection listener, over the given list on every
     * call. With zero rows, or if any step throws, it shows the empty view instead.
     */
    private void setupAdapter(final List<VehicleJobRecord> items) {
        try {
            if (items.size() > 0) {
                showList();
                adapter = new VasPendingAdapter(context, items);
                LinearLayoutManager mLayoutManager = new LinearLayoutManager(context);
                recyclerView.setLayoutManager(mLayoutManager);
                // Caches as many off-screen row views as the first page has rows, for example 20
                // for a full page.
                recyclerView.setItemViewCacheSize(items.size());
                // Loads the next page when the list is scrolled to its end
                recyclerView.clearOnScrollListeners();
                // Since clearOnScrollListeners runs just above, each setup leaves exactly one
                // listener, so repeated refreshes don't stack listeners that would each add limit
                // to offset on the same scroll.
                recyclerView.addOnScrollListener(new EndlessScrollListener(mLayoutManager, limit) {
                    @Override
                    public void onLoadMore(int currentPage, int totalItemsCount, RecyclerView view) {
                        // Advances by one page before the request: from 0 to 20, then to 40. The
                        // advance happens only when the device is online.
                        if (NetworkUtils.isNetworkAvailable(context)) {
                            offset += limit;
                            fetchMoreInqueue();
                        } else {
                            AppUtils.showNetworkErrorSnackbar(context);
                        }
                    }
                });
                recyclerView.setAdapter(adapter);
            } else {
                showEmpty();
            }
        } catch (Exception e) {
            e.printStackTrace();
            showEmpty();
        }
    }

    /**
     * Hides the list behind the empty view and stops the spinner. Every first-page failure and
     * every empty result ends here.
     */
    private void showEmpty() {
        recyclerView.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);

        if (swipeRefresh != null)
            swipeRefresh.setRefreshing(false);
    }

    /**
     * Passes the grown list to the existing adapter; if adapter is still null, the exception is
     * only printed.
     */
    private void updateAdapter(List<VehicleJobRecord> items) {
        try {
            adapter.setItems(items);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
