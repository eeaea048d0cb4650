/*
 * Shows the user's completed records as a paged list with pull-to-refresh, and opens a record's
 * link when its row is tapped. A first load, from onActivityCreated or a swipe, runs refreshData,
 * then fetchCompletedList with offset reset to 0, then parseCompletedList, which replaces items
 * and lets setupAdapter build the adapter and an endless-scroll listener. Scrolling to the end
 * makes onLoadMore add limit to offset and call fetchMoreCompleted, which appends to the same
 * items list and hands it to updateAdapter. A failed first page shows the empty view, while a
 * failed later page keeps the rows already on screen.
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

import app.dialogs.ProgressHud;
import app.network.JsonRequestTask;
import app.network.NetworkUtils;
import app.servicejob.ServiceJobRecord;
import tasks.AsyncTaskBase;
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

import vas.adapter.CompletedVasAdapter;

/**
 * Must be hosted by HomeScreen, because initViews and the row listener cast context to it.
 */
public class VasCompletedFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
    /**
     * Assigned in initViews; the null checks before each setRefreshing call cover the case where
     * initViews threw before reaching this field.
     */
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
    private ProgressHud progressDialog;
    /**
     * The rows on screen. Each first-page parse and the offline reset replace it with a new list,
     * while fetchMoreCompleted grows it in place. The adapter is built on this same list.
     */
    private List<ServiceJobRecord> items;
    private CompletedVasAdapter adapter;
    /**
     * Position of the latest page requested: fetchCompletedList resets it to 0, and onLoadMore
     * raises it by limit before each next-page request.
     */
    private int offset = 0;
    /**
     * Page size, sent with every request and also passed to EndlessScrollListener.
     */
    private int limit = 20;

    /**
     * Keeps the activity as context for network checks, snackbars, request tasks and the
     * HomeScreen casts, so all of these depend on the fragment being attached first.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        setHasOptionsMenu(true);
        context = activity;
    }

    /**
     * If reading the arguments or initViews throws, the error is only printed and the inflated
     * view is still returned, so any view field past the failing step stays null.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_vas_completed, container, false);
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
     * Online, this loads the first page. Offline, it shows the snackbar, stops the swipe spinner
     * and runs ProgressLoadTask, which swaps in an empty list, so the screen ends on the empty
     * view rather than on earlier rows.
     */
    private void refreshData() {
        if (NetworkUtils.isNetworkAvailable(context)) {
            fetchCompletedList();
        } else {
            AppUtils.showNetworkErrorSnackbar(context);
            if (swipeRefresh != null)
                swipeRefresh.setRefreshing(false);
            new ProgressLoadTask().execute();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void fetchCompletedList() {
        // refreshData, the only caller, has already checked the network, so the else branch runs
        // only if connectivity drops between the two checks.
        if (NetworkUtils.isNetworkAvailable(context)) {
            HashMap<String, String> requestMap = new HashMap<>();
            requestMap.put("user_id", PrefHelper.getStringPref(AppConfig.getInstance(), "login_id"));
            // Resetting here makes every refresh start again from the first page, so the next
            // scroll to the end asks for offset 20 again instead of continuing from an older
            // position.
            offset = 0;
            requestMap.put("offset", String.valueOf(offset));
            requestMap.put("limit", String.valueOf(limit));

            new JsonRequestTask(context, true, new JsonRequestTask.JsonResponseListener() {
                @Override
                public void onSuccess(JSONObject responseJson) {
                    try {
                        status = responseJson.getString("status");
                        // The comparison ignores case, so TRUE, true or True lead to parsing,
                        // while any other value, such as false, shows the empty view. A response
                        // with no status makes getString throw, and the catch below shows the
                        // empty view too.
                        if (status.equalsIgnoreCase("TRUE")) {
                            parseCompletedList(responseJson);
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
            }, requestMap, NativeLib.getAdminUrl(1), "vasCompletedList", "POST", false, false).execute();
        } else {
            AppUtils.showNetworkErrorSnackbar(context);
        }
    }

    /**
     * Makes the list visible and hides the empty view. The next-page failure paths also call it,
     * which only stops the spinner and keeps earlier rows visible.
     */
    private void showList() {
        recyclerView.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);

        if (swipeRefresh != null)
            swipeRefresh.setRefreshing(false);
    }

    /**
     * Borrows the toolbar owned by HomeScreen and empties, hides and disables its search field
     * while this list is shown; INVISIBLE keeps the field's space in the toolbar. The three list
     * views must exist in fragment_vas_completed, or setOnRefreshListener fails on a null
     * swipeRefresh.
     */
    private void initViews(View view) {
        toolbar = ((HomeScreen) context).toolBar;
        ((HomeScreen) context).showHomeToolbar();
        searchEdit = toolbar.findViewById(R.id.edtxt_search);
        searchEdit.setText("");
        searchEdit.setVisibility(View.INVISIBLE);
        searchEdit.setEnabled(false);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view_vas_completed_list_fragment);
        emptyView = (TextView) view.findViewById(R.id.empty_view_vas_completed_list_fragment);
        swipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_vas_completed_list_fragment);
        swipeRefresh.setOnRefreshListener(this);
    }

    /**
     * Fetches the page at the current offset, which onLoadMore has already advanced, and appends
     * its records to items instead of replacing them. Like parseCompletedList, it also reads
     * front_image and complete_report_url.
     */
    private void fetchMoreCompleted() {
        if (NetworkUtils.isNetworkAvailable(context)) {
            HashMap<String, String> requestMap = new HashMap<>();
            requestMap.put("user_id", PrefHelper.getStringPref(AppConfig.getInstance(), "login_id"));
            // No reset here: offset already names the next page, so after the first scroll to the
            // end this sends offset 20 with limit 20.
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
                                // That lands in the catch below, which keeps the rows already
                                // listed.
                                final JSONArray dataList = responseJson.getJSONArray("dataList");
                                if (dataList != null) {
                                    for (int i = 0; i < dataList.length(); i++) {
                                        final JSONObject eachRecord = dataList.getJSONObject(i);
                                        final ServiceJobRecord record = new ServiceJobRecord();
                                        record.setClientName(eachRecord.has("client_name") ? eachRecord.getString("client_name") : "");
                                        record.setVasId(eachRecord.has("vas_id") ? eachRecord.getString("vas_id") : "");
                                        record.setContractNo(eachRecord.has("contract_no") ? eachRecord.getString("contract_no") : "");
                                        record.setRegNo(eachRecord.has("reg_no") ? eachRecord.getString("reg_no") : "");
                                        record.setCompletedDatetime(eachRecord.has("completed_datetime") ? eachRecord.getString("completed_datetime") : "");
                                        record.setServiceDesc(eachRecord.has("service_desc") ? eachRecord.getString("service_desc") : "");
                                        record.setFrontImage(eachRecord.has("front_image") ? eachRecord.getString("front_image") : "");
                                        record.setCompleteReportUrl(eachRecord.has("complete_report_url") ? eachRecord.getString("complete_report_url") : "");
                                        // Appends to the list the adapter already holds. items
                                        // cannot be null here, because this method runs only from
                                        // the scroll listener that setupAdapter installs after
                                        // building a non-empty list.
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
                                        // Unlike the first-page path, errors here call showList,
                                        // so a malformed next page only stops the spinner and
                                        // leaves earlier rows on screen.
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
            }, requestMap, NativeLib.getAdminUrl(1), "vasCompletedList", "POST", false, false).execute();
        } else {
            AppUtils.showNetworkErrorSnackbar(context);
        }
    }

    /**
     * Drops the pull spinner at once and reloads through refreshData: online this restarts at
     * offset 0, and offline the list is replaced by the empty view.
     */
    @Override
    public void onRefresh() {
        if (swipeRefresh != null)
            swipeRefresh.setRefreshing(false);

        refreshData();
    }

    /**
     * Builds a fresh items list from dataList, so rows added by earlier scrolling are dropped, and
     * each field missing from a record becomes an empty string. If dataList is missing, or one
     * entry is not an object, JSONException throws away the whole page in favour of the empty
     * view. An empty dataList reaches setupAdapter with zero rows and also shows the empty view.
     * For example, a dataList of three objects yields three records and a visible list.
     */
    private void parseCompletedList(JSONObject responseJson) {
        try {
            items = new ArrayList<>();
            final JSONArray dataList = responseJson.getJSONArray("dataList");
            if (dataList != null) {
                for (int i = 0; i < dataList.length(); i++) {
                    final JSONObject eachRecord = dataList.getJSONObject(i);
                    final ServiceJobRecord record = new ServiceJobRecord();

                    record.setClientName(eachRecord.has("client_name") ? eachRecord.getString("client_name") : "");
                    record.setVasId(eachRecord.has("vas_id") ? eachRecord.getString("vas_id") : "");
                    record.setContractNo(eachRecord.has("contract_no") ? eachRecord.getString("contract_no") : "");
                    record.setRegNo(eachRecord.has("reg_no") ? eachRecord.getString("reg_no") : "");
                    record.setCompletedDatetime(eachRecord.has("completed_datetime") ? eachRecord.getString("completed_datetime") : "");
                    record.setServiceDesc(eachRecord.has("service_desc") ? eachRecord.getString("service_desc") : "");
                    record.setFrontImage(eachRecord.has("front_image") ? eachRecord.getString("front_image") : "");
                    record.setCompleteReportUrl(eachRecord.has("complete_report_url") ? eachRecord.getString("complete_report_url") : "");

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
     * Creates a new adapter over the given list on every call, replacing any earlier one. With
     * zero rows, or if any step throws, it shows the empty view instead.
     */
    private void setupAdapter(final List<ServiceJobRecord> items) {
        try {
            if (items.size() > 0) {
                showList();
                adapter = new CompletedVasAdapter(context, items, new CompletedVasAdapter.VasSelectionListener() {
                    @Override
                    public void onVasSelected(String link) {
                        if (NetworkUtils.isNetworkAvailable(context)) {
                            // Replaces args, which held the fragment's own arguments, with a
                            // bundle carrying only the tapped row's link for
                            // HomeScreen.navigateTo. Offline, the tap only shows the snackbar and
                            // the screen stays put.
                            args = new Bundle();
                            args.putString("link", link);
                            ((HomeScreen) context).navigateTo(9, args);
                        } else {
                            AppUtils.showNetworkErrorSnackbar(context);
                        }
                    }
                });
                LinearLayoutManager mLayoutManager = new LinearLayoutManager(context);
                recyclerView.setLayoutManager(mLayoutManager);
                // Caches as many off-screen row views as the first page has rows, for example 20
                // for a full page; later pages do not change this size.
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
                            fetchMoreCompleted();
                        } else {
                            AppUtils.showNetworkErrorSnackbar(context);
                            new NoNetworkTask().execute();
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
    private void updateAdapter(List<ServiceJobRecord> items) {
        try {
            adapter.setItems(items);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Offline path of refreshData: shows the progress HUD, sets items to an empty list in
     * doInBackground, then dismisses the HUD and calls setupAdapter, which shows the empty view
     * for zero rows.
     */
    private class ProgressLoadTask extends AsyncTaskBase<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = ProgressHud.show(context, "", true, false);
        }

        @Override
        protected Void doInBackground(Void... params) {
            items = new ArrayList<>();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Dismisses the HUD only while it is still showing, so one already closed is left
            // alone.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            setupAdapter(items);
        }
    }

    private class NoNetworkTask extends AsyncTaskBase<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
        }
    }

}
