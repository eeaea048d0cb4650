/*
 * Shows a pageable, searchable list of vehicle records inside the host HomeScreen, using the
 * search field on the host's toolbar. Arguments supply the login id and request type, and
 * loadVehicles fetches the first page from the "nonYmsAssetList" action. showVehicles builds the
 * adapter and wires scrolling, row actions and search. Scrolling calls loadNextPage, which appends
 * to the shared vehicles list. searchVehicle swaps in a separate result list, and clearing the
 * query restores vehicles. Row actions either call swapVehicle or open FieldsActivity, and a
 * successful result removes that row through the adapter.
 */
package app.inqueue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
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

import app.audit.model.CodeLabel;
import app.audit.model.ParkingRecord;
import app.dialogs.CommonDialog;
import app.network.JsonRequestTask;
import app.network.NetworkUtils;
import app.ui.LprAdapter;
import widget.EndlessScrollListener;
import util.AppUtils;
import util.PrefHelper;
import util.RegExpValidator;

import com.telvotia.app.yms.R;
import com.telvotia.app.yms.screen.AppConfig;
import com.telvotia.app.yms.screen.FieldsActivity;
import com.telvotia.app.yms.screen.GalleryDialogActivity;
import com.telvotia.app.yms.screen.HomeScreen;
import com.telvotia.app.yms.screen.NativeLib;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NonYmsFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
    /**
     * Written as the total of every parsed record, so each row built here carries the value 2.
     */
    private static final int LPR_CAM_STATUS_REGISTERED = 2;
    /**
     * String resource id for the text of the dialog shown when a search reports a non-TRUE status.
     */
    private static final int NO_RECORD_FOUND = R.string.no_record_found;
    /**
     * Request code for FieldsActivity; onActivityResult only reacts to this code.
     */
    private static final int REQ_CODE_VEHICLE_REGISTRATION = 117;
    private Context context;
    /**
     * Holds the full list from offset 0 onward; loadVehicles replaces it and loadNextPage appends
     * to it, so paging needs a successful first load.
     */
    private List<ParkingRecord> vehicles;
    /**
     * Results of the latest search, kept apart so vehicles survives and can be shown again when
     * the query is cleared.
     */
    private List<ParkingRecord> searchResults;
    /**
     * Scratch record reused by every parse loop; each iteration assigns a fresh ParkingRecord
     * before filling it.
     */
    private ParkingRecord vehicle;
    private EditText searchInput;
    private TextWatcher searchWatcher;
    private TextView countText;
    private TextView timeText;
    private RecyclerView recyclerView;
    private TextView emptyView;
    private SwipeRefreshLayout refreshLayout;
    private LprAdapter adapter;
    /**
     * Status string from the most recent response of any list or search request.
     */
    private String status;
    private String loginId;
    private String reqType;
    protected Toolbar toolbar;
    private CommonDialog dialog;
    /**
     * Decided from the "isLoad" argument; when false the view is built but no request is sent.
     */
    private boolean shouldLoad = true;
    /**
     * Adapter position of the row sent to FieldsActivity, read back in onActivityResult to remove
     * that row.
     */
    private int pendingPosition;
    /**
     * Start index of the last page requested; loadVehicles resets it to 0 and onLoadMore advances
     * it by limit.
     */
    private int offset = 0;

    /**
     * Page size sent to the server and also the divisor that decides whether the count label gets
     * a trailing "*".
     */
    private int limit = 20;
    /**
     * Server-reported time from the last response, or "" when the response has no "serverTime"
     * key.
     */
    private String serverTime;

    /**
     * Looks up the search field on the host activity's toolbar and the list views in this
     * fragment's layout. The cast requires context to be a HomeScreen. Any exception stops the
     * remaining lookups and is only printed.
     */
    private void bindViews(View view) {
        try {
            toolbar = ((HomeScreen) context).toolBar;
            ((HomeScreen) context).showHomeToolbar();
            searchInput = (EditText) toolbar.findViewById(R.id.edtxt_search);
            View searViewLayout = toolbar.findViewById(R.id.layout);
            searViewLayout.setVisibility(View.VISIBLE);
            // The toolbar belongs to the activity, so any text left over from an earlier screen is
            // cleared here.
            searchInput.setText("");
            searchInput.setHint(R.string.registration_no);
            searchInput.setVisibility(View.VISIBLE);
            countText = (TextView) view.findViewById(R.id.txt_count);
            timeText = (TextView) view.findViewById(R.id.txt_time);
            recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
            emptyView = (TextView) view.findViewById(R.id.empty_view);
            refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Lets the host pass a new bundle after creation. It does nothing unless the fragment is
     * added, and it keeps the previous login id or request type when a key is absent.
     */
    public void readArguments(Bundle bundle) {
        if (isAdded()) {
            if (bundle != null && bundle.containsKey("login_id"))
                this.loginId = bundle.getString("login_id");
            if (bundle != null && bundle.containsKey("req_type"))
                this.reqType = bundle.getString("req_type");
            // The request type is saved to preferences on every call, including when it is still
            // null.
            PrefHelper.putStringPref(AppConfig.getInstance(), "req_type", reqType);
            // Loads unless the bundle explicitly says otherwise. A null bundle or one without
            // "isLoad" gives true, and {"isLoad": false} gives false. The short-circuit means
            // getBoolean is never reached on a null bundle.
            shouldLoad = !((bundle != null) && bundle.containsKey("isLoad")) || bundle.getBoolean("isLoad");
            if (shouldLoad) fetchVehicles();
        }
    }

    /**
     * Bundle captured in onCreateView; it is the only source of the initial login id and request
     * type.
     */
    protected Bundle arguments;

    @Override
    public void onRefresh() {
        searchInput.setText("");
        if (refreshLayout != null)
            refreshLayout.setRefreshing(false);
        fetchVehicles();
    }

    @Override
    public void onRequestPermissionsResult(int i, String[] strings, int[] grantResults) {
        super.onRequestPermissionsResult(i, strings, grantResults);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setHasOptionsMenu(true);
    }

    @Override
    public void onActivityResult(int i, int i1, Intent intent) {
        super.onActivityResult(i, i1, intent);
        // Only a RESULT_OK from the registration screen removes the row. Cancelling leaves the
        // list unchanged.
        if (i == REQ_CODE_VEHICLE_REGISTRATION && i1 == Activity.RESULT_OK) {
            adapter.removeItem(pendingPosition);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // This activity is the context for every view lookup, dialog, toast and request here, and
        // bindViews casts it to HomeScreen.
        context = activity;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The search field lives on the activity's toolbar and outlives this view. Removing the
        // watcher stops edits made after the view is destroyed from calling back into this
        // fragment.
        if (searchInput != null && searchWatcher != null) searchInput.removeTextChangedListener(searchWatcher);
        searchWatcher = null;
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated outside the try block, so a view is returned even if reading
        // arguments or binding fails.
        View root = layoutInflater.inflate(R.layout.fragment_non_yms, container, false);
        try {
            // Uses the same rules as readArguments, except that here missing keys leave loginId
            // and reqType null on a fresh fragment.
            arguments = getArguments();
            if (arguments != null && arguments.containsKey("login_id"))
                loginId = arguments.getString("login_id");
            if (arguments != null && arguments.containsKey("req_type"))
                reqType = arguments.getString("req_type");
            PrefHelper.putStringPref(AppConfig.getInstance(), "req_type", reqType);

            // Same rule as readArguments: a missing "isLoad" means load.
            shouldLoad = !((arguments != null) && arguments.containsKey("isLoad")) || arguments.getBoolean("isLoad");
            // The views must be bound before the refresh listener is set and before fetchVehicles,
            // because the request callbacks write to these views.
            bindViews(root);
            refreshLayout.setOnRefreshListener(this);
            if (shouldLoad) fetchVehicles();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return root;
    }

    private void fetchVehicles() {
        // Without a connection no request is made. Only the spinner is stopped and a snackbar is
        // shown, so the current list stays as it was.
        if (NetworkUtils.isNetworkAvailable(getContext())) {
            loadVehicles();
        } else {
            if (refreshLayout != null)
                refreshLayout.setRefreshing(false);
            AppUtils.showNetworkErrorSnackbar(context);
        }
    }

    /**
     * Rebuilds the whole list UI from a first page. It creates a new adapter, resets the scroll
     * listeners, sets the row actions and replaces the search watcher and editor action. An empty
     * list, or any exception along the way, ends in the empty state instead.
     */
    private void showVehicles(final List<ParkingRecord> vehicles) {
        try {
            if (vehicles.size() > 0) {
                // For example, 20 records with limit 20 give "- 20*", and 13 records give "- 13".
                String countLabel = "- " + String.valueOf(vehicles.size());
                // a full page means more records may follow
                if (vehicles.size() % limit == 0) countText.setText(countLabel + "*");
                else countText.setText(countLabel);
                timeText.setText(serverTime);
                showContent();
                // The adapter also receives countText, so it can reach the count label on its own.
                adapter = new LprAdapter(context, vehicles, loginId, reqType, countText);
                final LinearLayoutManager layoutManager = new LinearLayoutManager(context);
                recyclerView.setLayoutManager(layoutManager);
                // The cache size matches the item count, so every row built for this page can stay
                // cached.
                recyclerView.setItemViewCacheSize(vehicles.size());
                // Each reload calls showVehicles again, so old listeners are cleared first;
                // otherwise one scroll would trigger several page loads.
                recyclerView.clearOnScrollListeners();
                recyclerView.addOnScrollListener(new EndlessScrollListener(layoutManager, limit) {
                    @Override
                    public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                        // offset moves by one page before the request, only when online. With
                        // limit 20, the first page uses 0, and later pages use 20, 40 and so on.
                        if (NetworkUtils.isNetworkAvailable(context)) {
                            offset = offset + limit;
                            loadNextPage();
                        } else AppUtils.showNetworkErrorSnackbar(context);
                    }
                });
                recyclerView.setAdapter(adapter);
                adapter.notifyDataSetChanged();
                // Row callbacks capture the adapter position at click time, and swapVehicle and
                // onActivityResult later remove by that position.
                adapter.setActionListener(new LprAdapter.LprActionListener() {
                    @Override
                    public void onSwapClick(final int position, final ParkingRecord vehicle) {
                        // The dialog is kept in a field so the listener callbacks can dismiss it.
                        // The message says OUT when reqType equals "ve" ignoring case, and IN
                        // otherwise.
                        dialog = new CommonDialog(
                                context,
                                CommonDialog.DialogType.CUSTOM_TYPE,
                                getString(R.string.app_name),
                                "Do you wish to move this vehicle '" + vehicle.getOwner() + "' to '" +
                                        (reqType.equalsIgnoreCase("ve") ? "OUT" : "IN") + "'.",
                                "Cancel",
                                "Ok",
                                new CommonDialog.OnYesNoListener() {
                                    @Override
                                    public void onPositive() {
                                        dialog.dismiss();
                                        // Connectivity is checked only after the user confirms,
                                        // and a toast is shown instead of a snackbar.
                                        if (NetworkUtils.isNetworkAvailable(context))
                                            swapVehicle(position, vehicle);
                                        else
                                            AppUtils.showToastResource(context, R.string.network_request);
                                    }

                                    @Override
                                    public void onNegative() {
                                        dialog.dismiss();
                                    }
                                }
                        );
                        dialog.show();
                    }

                    @Override
                    public void onItemClick2(int position, ParkingRecord vehicle) {
                        // Passes one image with count 1 and edit status 0, so openGallery starts
                        // the gallery without expecting a result.
                        openGallery(1, vehicle.getCode(), 0);
                    }

                    @Override
                    public void onRegisterClick(int position, ParkingRecord vehicle) {
                        String vehicleNumber = vehicle.getOwner();
                        // The registration pattern comes from preferences, so the same plate can
                        // pass or fail depending on what was stored there.
                        String regExp = PrefHelper.getStringPref(AppConfig.getInstance(), "registrationNoRegExp");
                        RegExpValidator validator = new RegExpValidator(regExp, "Registration Number");
                        if (validator.validate(vehicleNumber)) {
                            // Set before starting the activity, because onActivityResult removes
                            // whichever position this field holds when the result arrives.
                            pendingPosition = position;
                            // The record's fields go out under different extra names. For example,
                            // the count field carries the parsed client_id as "client_role", and
                            // city carries "contract_no".
                            intent = new Intent(getActivity(), FieldsActivity.class);
                            intent.putExtra("login_id", loginId);
                            intent.putExtra("req_type", reqType);
                            intent.putExtra("date", vehicle.getAddress());
                            intent.putExtra("time", vehicle.getPhone());
                            intent.putExtra("lpr_registration_no", vehicle.getOwner());
                            intent.putExtra("lpr_image", vehicle.getCode());
                            intent.putExtra("client_role", vehicle.getCount());
                            intent.putExtra("client_name", vehicle.getState());
                            intent.putExtra("contract_no", vehicle.getCity());
                            intent.putExtra("category", vehicle.getZip());
                            intent.putExtra("year", vehicle.getCountry());
                            intent.putExtra("make", vehicle.getEmail());
                            intent.putExtra("model", vehicle.getWebsite());
                            intent.putExtra("variant", vehicle.getNotes());
                            // Constant marker for the receiving screen; it is the same for every
                            // row started from this list.
                            intent.putExtra("yms_register_type", "nonYmsRegistration");
                            startActivityForResult(intent, REQ_CODE_VEHICLE_REGISTRATION);
                        } else
                            AppUtils.showToastMessage(context, validator.getMessage());
                    }
                });
                // The watcher is replaced on every rebuild so that only one watcher is attached to
                // the shared search field.
                if (searchWatcher != null) searchInput.removeTextChangedListener(searchWatcher);
                searchWatcher = new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence cs, int i, int i2, int i3) {
                    }

                    @Override
                    public void onTextChanged(CharSequence cs, int i, int i2, int i3) {
                    }

                    @Override
                    public void afterTextChanged(Editable e) {
                        if (isAdded()) {
                            // Only an empty or whitespace-only query restores the full list;
                            // typing alone never filters locally. Searching happens only through
                            // the editor action below.
                            if (adapter != null && TextUtils.isEmpty(searchInput.getText().toString().trim()))
                                refreshList(vehicles);
                        }
                    }
                };
                searchInput.addTextChangedListener(searchWatcher);

                searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                        // Reacts to an Enter key event or to editor action id 6, and only while
                        // the fragment is added.
                        if (((event != null &&
                                (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) ||
                                (actionId == 6))
                                && isAdded()
                        ) {
                            String query = searchInput.getText().toString().trim();
                            // An empty query shows a prompt and sends nothing.
                            if (TextUtils.isEmpty(query))
                                AppUtils.showToastText(context, "Please enter Registration No");
                            else {
                                if (NetworkUtils.isNetworkAvailable(context))
                                    searchVehicle(query);
                                else
                                    AppUtils.showNetworkErrorSnackbar(context);
                            }
                        }
                        // Returning false leaves the key or action unconsumed, so the editor's
                        // default handling still runs after the search is started.
                        return false;
                    }
                });
            } else showEmptyState();
        } catch (Exception e) {
            e.printStackTrace();
            showEmptyState();
        }
    }

    /**
     * Disables searching while nothing is listed and resets the count to the zero resource. It
     * still shows the last server time, which may be "".
     */
    private void showEmptyState() {
        searchInput.setEnabled(false);
        timeText.setText(serverTime);
        countText.setText(R.string.zero);
        recyclerView.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);
        if (refreshLayout != null) refreshLayout.setRefreshing(false);
    }

    /**
     * Counterpart of showEmptyState; search is enabled again whenever rows are shown.
     */
    private void showContent() {
        searchInput.setEnabled(true);
        recyclerView.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
        if (refreshLayout != null)
            refreshLayout.setRefreshing(false);
    }

    /**
     * Shared by the registration click; openGallery builds its own local intent instead.
     */
    protected Intent intent;

    /**
     * Wraps a single image in a one-element CodeLabel list for the gallery screen. A non-zero
     * editStatus starts it for result code 1122, and zero starts it plainly.
     */
    private void openGallery(int cameraCount, String lprImage, int editStatus) {
        ArrayList<CodeLabel> files = new ArrayList<>();
        CodeLabel cl1 = new CodeLabel(cameraCount, lprImage);
        files.add(cl1);
        Intent intent = new Intent(context, GalleryDialogActivity.class);
        intent.putParcelableArrayListExtra("files", files);
        if (editStatus != 0) {
            intent.putExtra("editStatus", editStatus);
            startActivityForResult(intent, 1122);
        } else {
            startActivity(intent);
        }
    }

    /**
     * Fetches the first page and replaces vehicles. Resetting offset to 0 means a pull-to-refresh
     * after scrolling starts again from the top.
     */
    private void loadVehicles() {
        try {
            HashMap<String, String> params = new HashMap<>();
            params.put("user_id", loginId);
            params.put("req_type", reqType);
            offset = 0;
            params.put("offset", String.valueOf(offset));
            params.put("limit", String.valueOf(limit));
            new JsonRequestTask(getContext(),
                    new JsonRequestTask.JsonResponseListener() {
                        @Override
                        public void onSuccess(JSONObject object) {
                            try {
                                status = object.getString("status");
                                // A missing "serverTime" gives "", so the time label is blanked
                                // rather than keeping an older value.
                                serverTime = object.has("serverTime") ? object.getString("serverTime") : "";
                                // Any status other than "TRUE", in any letter case, shows the
                                // empty state. A "TRUE" status with no "nonYmsList" gives an empty
                                // list, which showVehicles also turns into the empty state.
                                if (status.equalsIgnoreCase("TRUE")) {
                                    vehicles = new ArrayList<>();
                                    JSONArray yms_list = object.optJSONArray("nonYmsList");
                                    if (yms_list != null) {
                                        for (int i = 0; i < yms_list.length(); i++) {
                                            JSONObject assetShiftRecord = yms_list.getJSONObject(i);
                                            vehicle = new ParkingRecord();
                                            vehicle.setCode(assetShiftRecord.optString("vehi_image"));
                                            vehicle.setOwner(assetShiftRecord.optString("reg_no"));
                                            vehicle.setAddress(assetShiftRecord.optString("e_e_date"));
                                            vehicle.setPhone(assetShiftRecord.optString("e_e_time"));
                                            vehicle.setCity(assetShiftRecord.optString("contract_no"));
                                            // getInt throws JSONException if "client_id" is
                                            // present but not numeric. The catch below then drops
                                            // the whole page and shows the empty state.
                                            vehicle.setCount(assetShiftRecord.has("client_id") ? assetShiftRecord.getInt("client_id") : 0);
                                            vehicle.setTotal(LPR_CAM_STATUS_REGISTERED);
                                            vehicle.setState(assetShiftRecord.optString("client_name"));
                                            vehicle.setZip(assetShiftRecord.optString("vehicle_category"));
                                            vehicle.setCountry(assetShiftRecord.optString("year"));
                                            vehicle.setEmail(assetShiftRecord.optString("make"));
                                            vehicle.setWebsite(assetShiftRecord.optString("model"));
                                            vehicle.setNotes(assetShiftRecord.optString("varient"));
                                            vehicles.add(vehicle);
                                        }
                                    }
                                    // This runs only after the whole array is parsed, so the UI
                                    // never sees a partly built list.
                                    showVehicles(vehicles);
                                } else
                                    showEmptyState();
                            } catch (JSONException e1) {
                                e1.printStackTrace();
                                showEmptyState();

                            }
                        }

                        @Override
                        public void onError(final String error) {
                            // A failed request clears the list UI to the empty state and also
                            // shows the error text.
                            showEmptyState();
                            AppUtils.showToastMessage(context, error);
                        }
                    }, params, NativeLib.getAdminUrl(1), "nonYmsAssetList", "POST", false, false).execute();
        } catch (Exception e) {
            e.printStackTrace();
            showEmptyState();
        }
    }

    /**
     * Requests the page at the offset onLoadMore already advanced. Parsed rows are appended to the
     * same vehicles list, so a first load must have created that list. Errors leave the current
     * list as it is.
     */
    private void loadNextPage() {
        try {
            HashMap<String, String> params = new HashMap<>();
            params.put("user_id", loginId);
            params.put("req_type", reqType);
            params.put("offset", String.valueOf(offset));
            params.put("limit", String.valueOf(limit));
            new JsonRequestTask(getContext(), new JsonRequestTask.JsonResponseListener() {
                @Override
                public void onSuccess(JSONObject object) {

                    try {
                        status = object.getString("status");
                        serverTime = object.has("serverTime") ? object.getString("serverTime") : "";
                        // A non-TRUE status is ignored, so an exhausted list simply stops growing
                        // without any message.
                        if (status.equalsIgnoreCase("TRUE")) {
                            JSONArray arr = object.optJSONArray("nonYmsList");
                            if (arr != null) {
                                for (int i = 0; i < arr.length(); i++) {
                                    JSONObject assetShiftRecord = arr.getJSONObject(i);
                                    vehicle = new ParkingRecord();
                                    vehicle.setCode(assetShiftRecord.optString("vehi_image"));
                                    vehicle.setOwner(assetShiftRecord.optString("reg_no"));
                                    vehicle.setAddress(assetShiftRecord.optString("e_e_date"));
                                    vehicle.setPhone(assetShiftRecord.optString("e_e_time"));
                                    vehicle.setCity(assetShiftRecord.optString("contract_no"));
                                    vehicle.setCount(assetShiftRecord.has("client_id") ? assetShiftRecord.getInt("client_id") : 0);
                                    vehicle.setTotal(LPR_CAM_STATUS_REGISTERED);
                                    vehicle.setState(assetShiftRecord.optString("client_name"));
                                    vehicle.setZip(assetShiftRecord.optString("vehicle_category"));
                                    vehicle.setCountry(assetShiftRecord.optString("year"));
                                    vehicle.setEmail(assetShiftRecord.optString("make"));
                                    vehicle.setWebsite(assetShiftRecord.optString("model"));
                                    vehicle.setNotes(assetShiftRecord.optString("varient"));
                                    vehicles.add(vehicle);
                                }
                            }
                            // Passes the grown full list, so the count label shows the running
                            // total. For example, 40 rows after two full pages gives "- 40*".
                            refreshList(vehicles);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(final String error) {
                    AppUtils.showToastMessage(context, error);
                }
            }, params, NativeLib.getAdminUrl(1), "nonYmsAssetList", "POST", false, false).execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Queries the "searchNonYmsAsset" action by registration number and shows the matches in place
     * of the list. vehicles and offset are left untouched, so clearing the query brings back the
     * paged list.
     */
    private void searchVehicle(final String vno) {
        try {
            HashMap<String, String> params = new HashMap<>();
            params.put("user_id", loginId);
            params.put("req_type", reqType);
            params.put("reg_no", vno);
            new JsonRequestTask(getContext(),
                    new JsonRequestTask.JsonResponseListener() {
                        @Override
                        public void onSuccess(JSONObject object) {
                            try {
                                status = object.getString("status");
                                serverTime = object.has("serverTime") ? object.getString("serverTime") : "";
                                if (status.equalsIgnoreCase("TRUE")) {
                                    searchResults = new ArrayList<>();
                                    JSONArray arr = object.optJSONArray("nonYmsList");
                                    if (arr != null) {
                                        for (int i = 0; i < arr.length(); i++) {
                                            JSONObject assetShiftRecord = arr.getJSONObject(i);
                                            vehicle = new ParkingRecord();
                                            vehicle.setCode(assetShiftRecord.optString("vehi_image"));
                                            vehicle.setOwner(assetShiftRecord.optString("reg_no"));
                                            vehicle.setAddress(assetShiftRecord.optString("e_e_date"));
                                            vehicle.setPhone(assetShiftRecord.optString("e_e_time"));
                                            vehicle.setCity(assetShiftRecord.optString("contract_no"));
                                            vehicle.setCount(assetShiftRecord.has("client_id") ? assetShiftRecord.getInt("client_id") : 0);
                                            vehicle.setTotal(LPR_CAM_STATUS_REGISTERED);
                                            vehicle.setState(assetShiftRecord.optString("client_name"));
                                            vehicle.setZip(assetShiftRecord.optString("vehicle_category"));
                                            vehicle.setCountry(assetShiftRecord.optString("year"));
                                            vehicle.setEmail(assetShiftRecord.optString("make"));
                                            vehicle.setWebsite(assetShiftRecord.optString("model"));
                                            vehicle.setNotes(assetShiftRecord.optString("varient"));
                                            searchResults.add(vehicle);
                                        }
                                    }
                                    // The search count never gets the "*" marker, since search
                                    // results are not paged.
                                    countText.setText("- " + String.valueOf(searchResults.size()));
                                    timeText.setText(serverTime);
                                    // Reuses the adapter built by showVehicles; the search field
                                    // is only enabled after that has happened.
                                    adapter.setItems(searchResults);
                                } else {
                                    // A non-TRUE status shows a "no record" dialog and leaves the
                                    // current list on screen.
                                    dialog = new CommonDialog(
                                            context,
                                            CommonDialog.DialogType.ERROR_TYPE,
                                            getString(R.string.app_name),
                                            getString(NO_RECORD_FOUND),
                                            "Ok",
                                            new CommonDialog.OnConfirmListener() {
                                                @Override
                                                public void onConfirm() {
                                                    dialog.dismiss();
                                                }
                                            }
                                    );
                                    dialog.show();
                                }
                            } catch (JSONException e1) {
                                e1.printStackTrace();
                            }
                        }

                        @Override
                        public void onError(final String error) {
                            AppUtils.showToastMessage(context, error);
                        }
                    }, params, NativeLib.getAdminUrl(1), "searchNonYmsAsset", "POST", false, false).execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Updates the count label and server time and hands items to the existing adapter. This is the
     * same "*" rule as in showVehicles, applied to whatever list is shown.
     */
    private void refreshList(final List<ParkingRecord> items) {
        try {
            String countLabel = "- " + String.valueOf(items.size());
            if (items.size() % limit == 0) countText.setText(countLabel + "*");
            else countText.setText(countLabel);
            timeText.setText(serverTime);
            adapter.setItems(items);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts the row's registration, date, time, contract and client id to the "swapLprCam" action.
     * The client id is sent as the decimal string of the record's count field.
     */
    private void swapVehicle(final int position, final ParkingRecord vehicle) {
        HashMap<String, String> params = new HashMap<>();
        params.put("user_id", loginId);
        params.put("req_type", reqType);
        params.put("reg_no", vehicle.getOwner());
        params.put("e_e_date", vehicle.getAddress());
        params.put("e_e_time", vehicle.getPhone());
        params.put("contract_no", vehicle.getCity());
        params.put("client_id", String.valueOf(vehicle.getCount()));
        new JsonRequestTask(context, new JsonRequestTask.JsonResponseListener() {
            @Override
            public void onSuccess(JSONObject object) {
                try {
                    // A local status is used here, so the status field shared by the list requests
                    // is not overwritten.
                    final String status = object.getString("status");
                    final String message = object.optString("message");
                    if (status.equalsIgnoreCase("TRUE")) {
                        // The server message is used when non-empty. Otherwise a text is built,
                        // for example "'IN' to 'OUT' swap for the vehicle 'X' is completed." when
                        // reqType equals "ve".
                        dialog = new CommonDialog(
                                context,
                                CommonDialog.DialogType.INFO_TYPE,
                                getString(R.string.app_name),
                                message.isEmpty() ? ((!reqType.equalsIgnoreCase("ve") ? "'OUT' to 'IN'" : "'IN' to 'OUT'")
                                        + " swap for the vehicle '" + vehicle.getOwner() + "' is completed.") : message,
                                "Ok",
                                new CommonDialog.OnConfirmListener() {
                                    @Override
                                    public void onConfirm() {
                                        // The row is removed only when the user confirms, using
                                        // the position captured when the swap was clicked.
                                        adapter.removeItem(position);
                                        dialog.dismiss();
                                    }
                                }
                        );
                        // Making the dialog non-cancelable leaves Ok as the only way to close it,
                        // and so the only path that removes the row.
                        dialog.setCancelable(false);
                        dialog.show();
                    } else {
                        // On failure the row stays; the fallback text mirrors the success text but
                        // ends in "failed."
                        AppUtils.showToastMessage(context, message.isEmpty() ?
                                ((!reqType.equalsIgnoreCase("ve") ? "'OUT' to 'IN'" : "'IN' to 'OUT'")
                                        + " swap for the vehicle '" + vehicle.getOwner() + "' failed.") : message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(final String error) {
                AppUtils.showToastMessage(context, error);
            }
        }, params, NativeLib.getAdminUrl(1), "swapLprCam", "POST", false, false).execute();
    }
}
