/*
 * Full-screen searchable list dialog whose data source and listener are chosen by selectionType.
 * Vehicle make, model and variant (2, 1, 3) are always fetched from the server. Yards, dealers,
 * clients and locations (5, 8, 7/9, 4) come from the local database, and are fetched only when
 * none are stored. Value lists (6, 101) come from a constructor array. onCreate binds views, picks
 * the path, and installs a click listener for the single supplied listener and a text watcher that
 * filters the matching adapter. The search box is enabled only while the list is visible.
 */
package app.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.telvotia.app.yms.R;
import com.google.gson.Gson;
import com.telvotia.app.yms.screen.AppConfig;
import com.telvotia.app.yms.screen.NativeLib;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.audit.model.ClientConfig;
import app.audit.model.CodeNameEntry;
import app.network.JsonRequestTask;
import app.network.NetworkUtils;
import app.ui.AlternateSelectionAdapter;
import app.ui.SelectionAdapter2;
import app.ui.SelectionListAdapter;
import app.ui.StringListAdapter;
import util.AppUtils;
import util.PrefHelper;
import util.YmsDatabaseHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Dialog showing a searchable selection list.
 */

public class SelectionDialog extends Dialog {
    /**
     * Kept as a field because the helper runnables and handlers in this package read
     * dialog.context for adapters and toasts.
     */
    protected Context context;
    private TextView titleView;
    private EditText searchInput;
    private TextView emptyView;
    /**
     * Package-visible so DealerSaveTask can replace it from a background thread and
     * ShowDealersTask can display it; the click listener indexes it for type 8.
     */
    List<CodeNameEntry> dealers;
    /**
     * Written by YardSaveTask, read by ShowYardsTask, and indexed by the click listener for type
     * 5.
     */
    List<CodeNameEntry> yards;
    /**
     * Package-visible so the show tasks can swap its adapter from outside this class.
     */
    ListView listView;
    private StringListAdapter stringAdapter;
    SelectionAdapter2 dealerAdapter;
    private SelectionListAdapter authAdapter;
    AlternateSelectionAdapter yardAdapter;
    /**
     * Backing list for the string-based types 1, 2, 3, 4, 6 and 101; the click listener passes
     * items.get(position) to the item or value listener.
     */
    protected List<String> items;
    /**
     * Client rows for types 7 and 9, reloaded from the store after every successful authentication
     * fetch.
     */
    private List<ClientConfig> authDetails;
    /**
     * Vehicle filters sent by loadVehicleOptions; they stay empty strings for constructors that do
     * not set them.
     */
    private String title, category = "", year = "", make = "", model = "";
    /**
     * Drives three choices: the load path in onCreate, the listener called on click, and the
     * adapter whose filter the search box uses.
     */
    private int selectionType;
    /**
     * Only read for types 6 and 101, where each element is copied into items as a string.
     */
    private JSONArray jsonValues;
    /**
     * Each constructor sets only one of these listeners and leaves the others null, which is why
     * every click branch checks for null before calling.
     */
    private YardSelectListener yardListener;
    private AuthSelectListener authListener;
    private DealerSelectListener dealerListener;
    private ItemSelectListener itemListener;
    private TextView targetView;
    /**
     * Created in onCreate before any loading starts; the yard and dealer save tasks reach it
     * through the dialog.
     */
    protected YmsDatabaseHelper store;
    private ValueSelectListener valueListener;
    /**
     * Shown and wired only for the client types 7 and 9.
     */
    private ImageView refreshView;

    /**
     * Constructor for vehicle make / model / variant and location selection
     *
     * @param context       Requesting context.
     * @param selectionType Selection type defining nature of selection.
     * @param title         Title for dialog.
     */
    public SelectionDialog(Context context, int selectionType, String title,
                           TextView targetView, ItemSelectListener itemListener) {
        // Used for the vehicle types 1 to 4; category, year, make and model keep their empty
        // defaults.
        super(context);
        this.context = context;
        this.itemListener = itemListener;
        this.selectionType = selectionType;
        this.title = title;
        this.targetView = targetView;
    }

    /**
     * Constructor for yard selection.
     *
     * @param context       Requesting context.
     * @param selectionType Selection type defining nature of selection.
     * @param title         Title for dialog.
     */
    public SelectionDialog(Context context, int selectionType, String title,
                           TextView targetView, YardSelectListener yardListener) {
        // Only yardListener is set, so clicks report a row only when selectionType is 5.
        super(context);
        this.context = context;
        this.yardListener = yardListener;
        this.selectionType = selectionType;
        this.title = title;
        this.targetView = targetView;
    }

    /**
     * Constructor for authentication selection.
     *
     * @param context       Requesting context.
     * @param selectionType Selection type defining nature of selection.
     * @param title         Title for dialog.
     */
    public SelectionDialog(Context context, int selectionType, String title, TextView targetView, AuthSelectListener authListener) {
        // Clicks reach authListener only when selectionType is 7 or 9.
        super(context);
        this.context = context;
        this.authListener = authListener;
        this.selectionType = selectionType;
        this.title = title;
        this.targetView = targetView;
    }

    /**
     * Constructor for dealer selection.
     *
     * @param context       Requesting context.
     * @param selectionType Selection type defining nature of selection.
     * @param title         Title for dialog.
     */
    public SelectionDialog(Context context, int selectionType, String title, TextView targetView, DealerSelectListener dealerListener) {
        // Clicks reach dealerListener only when selectionType is 8.
        super(context);
        this.context = context;
        this.dealerListener = dealerListener;
        this.selectionType = selectionType;
        this.title = title;
        this.targetView = targetView;
    }

    /**
     * Constructor for vehicle instance according to year.
     *
     * @param context       Requesting context.
     * @param selectionType Selection type defining nature of selection.
     * @param category      Selected vehicle category.
     * @param year          Selected year for instance trace.
     * @param title         Title for dialog.
     */
    public SelectionDialog(Context context, int selectionType, String title, TextView targetView, String category, String year, ItemSelectListener itemListener) {
        // Sets category and year but not make or model; loadVehicleOptions sends make only for
        // type 1 or 3.
        super(context);
        this.context = context;
        this.itemListener = itemListener;
        this.selectionType = selectionType;
        this.category = category;
        this.year = year;
        this.title = title;
        this.targetView = targetView;
    }

    /**
     * Constructor for vehicle instance according to make.
     *
     * @param context       Requesting context.
     * @param selectionType Selection type defining nature of selection.
     * @param category      Selected vehicle category.
     * @param year          Selected year for instance trace.
     * @param make          Selected manufacturer for instance trace.
     * @param title         Title for dialog.
     */
    public SelectionDialog(Context context, int selectionType, String title, TextView targetView, String category, String year, String make, ItemSelectListener itemListener) {
        // Sets make as well; for type 1 the request adds reqType model and this make.
        super(context);
        this.context = context;
        this.itemListener = itemListener;
        this.selectionType = selectionType;
        this.category = category;
        this.year = year;
        this.make = make;
        this.title = title;
        this.targetView = targetView;
    }

    /**
     * Constructor for vehicle instance according to model.
     *
     * @param context       Requesting context.
     * @param selectionType Selection type defining nature of selection.
     * @param category      Selected vehicle category.
     * @param year          Selected year for instance trace.
     * @param make          Selected manufacturer for instance trace.
     * @param model         Selected model for instance trace.
     * @param title         Title for dialog.
     */
    public SelectionDialog(Context context, int selectionType, String title, TextView targetView,
                           String category, String year, String make, String model, ItemSelectListener itemListener) {
        // Supplies all four filters; for type 3 the request sends make and model together with
        // year and category.
        super(context);
        this.context = context;
        this.itemListener = itemListener;
        this.selectionType = selectionType;
        this.category = category;
        this.year = year;
        this.make = make;
        this.model = model;
        this.title = title;
        this.targetView = targetView;
    }

    /**
     * Constructor for selection from a list of values.
     *
     * @param context       Requesting context.
     * @param selectionType Selection type defining nature of selection.
     * @param jsonValues    Json array containing values.
     * @param title         Title for dialog.
     */
    public SelectionDialog(Context context, int selectionType, String title, TextView targetView, JSONArray jsonValues, ValueSelectListener valueListener) {
        // Clicks reach valueListener only for selectionType 6; with any other type the listener
        // set here is never called.
        super(context);
        this.context = context;
        this.valueListener = valueListener;
        this.selectionType = selectionType;
        this.jsonValues = jsonValues;
        this.title = title;
        this.targetView = targetView;
    }

    /**
     * Constructor for selection from a static list of values.
     *
     * @param context    Requesting context.
     * @param jsonValues Json array containing values.
     * @param title      Title for dialog.
     */
    public SelectionDialog(Context context, String title, TextView targetView, JSONArray jsonValues, ItemSelectListener itemListener) {
        super(context);
        this.context = context;
        this.itemListener = itemListener;
        // Fixed type for static values; onCreate copies jsonValues into items, and clicks fall
        // through to the itemListener branch.
        this.selectionType = 101;
        this.jsonValues = jsonValues;
        this.title = title;
        this.targetView = targetView;
    }

    /**
     * Method to show the dropdown list and hide empty string.
     */
    final void showList() {
        // Every caller creates and attaches the adapter in the same main-thread step, so the
        // search box is enabled only when a filterable adapter exists.
        emptyView.setVisibility(View.GONE);
        listView.setVisibility(View.VISIBLE);
        searchInput.setEnabled(true);
    }

    /**
     * Method to show the empty string and hide dropdown list.
     */
    final void showEmpty() {
        // Disabling search keeps the user from filtering a list that is hidden or has no data.
        emptyView.setVisibility(View.VISIBLE);
        listView.setVisibility(View.GONE);
        searchInput.setEnabled(false);
    }

    /**
     * Method to initialize all views
     */
    private void bindViews() {
        // Must run after setContentView, because findViewById searches the content view; if a
        // lookup throws, the exception is printed and the remaining fields stay null.
        try {
            titleView = findViewById(R.id.txt_title);
            emptyView = findViewById(R.id.txt_empty);
            listView = findViewById(R.id.listview);
            searchInput = findViewById(R.id.edtxt_search);
            refreshView = findViewById(R.id.iv_refresh);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires window features to be requested before content is added, so this line
        // precedes setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_selection);
        // Stretches the dialog to fill the screen in both directions.
        getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        try {
            // The database helper must exist before the switch, which reads cached rows from it.
            store = new YmsDatabaseHelper(context);
            bindViews();
            // Keeps the soft keyboard hidden when the dialog opens.
            getWindow().setSoftInputMode(LayoutParams.SOFT_INPUT_STATE_HIDDEN);
            switch (selectionType) {
                // The vehicle types keep no local cache. Search stays disabled until
                // loadVehicleOptions shows the list; when offline, the empty view and a network
                // toast are shown instead.
                case 2: // make
                    items = new ArrayList<>();
                    titleView.setText(title);
                    searchInput.setEnabled(false);
                    if (NetworkUtils.isNetworkAvailable(context)) {
                        loadVehicleOptions(true);
                    } else {
                        showEmpty();
                        AppUtils.showShortToastResource(context, R.string.network_request);
                    }
                    break;
                case 1: // model
                    items = new ArrayList<>();
                    titleView.setText(title);
                    searchInput.setEnabled(false);
                    if (NetworkUtils.isNetworkAvailable(context)) {
                        loadVehicleOptions(true);
                    } else {
                        showEmpty();
                        AppUtils.showShortToastResource(context, R.string.network_request);
                    }
                    break;
                case 3: // variant
                    items = new ArrayList<>();
                    titleView.setText(title);
                    searchInput.setEnabled(false);
                    if (NetworkUtils.isNetworkAvailable(context)) {
                        loadVehicleOptions(true);
                    } else {
                        showEmpty();
                        AppUtils.showShortToastResource(context, R.string.network_request);
                    }
                    break;
                case 5: // yard
                    // The adapter is built on an empty list first so the field is non-null before
                    // any stored or fetched yards arrive.
                    yards = new ArrayList<>();
                    yardAdapter = new AlternateSelectionAdapter(context, yards);
                    titleView.setText(title);
                    // The saved client role, passed through isSpecialCode, selects which stored
                    // yard set is read; the same flag is later used by YardSaveTask.
                    int clientRole = PrefHelper.getIntPref(AppConfig.getInstance(), "client_role");
                    yards = store.getAllYards(AppUtils.isSpecialCode(clientRole));
                    // With stored yards the list is shown at once and no request is made; only an
                    // empty store triggers loadYards.
                    if (yards.size() > 0) {
                        showList();
                        yardAdapter = new AlternateSelectionAdapter(context, yards);
                        listView.setAdapter(yardAdapter);
                    } else {
                        searchInput.setEnabled(false);
                        if (NetworkUtils.isNetworkAvailable(context)) {
                            loadYards();
                        } else {
                            showEmpty();
                            AppUtils.showShortToastResource(context, R.string.network_request);
                        }
                    }
                    break;
                case 7: // authentication, registered clients
                    authDetails = new ArrayList<>();
                    authAdapter = new SelectionListAdapter(context, authDetails);
                    titleView.setText(title);
                    // The refresh button clears the search text and refetches from the server even
                    // when clients are already stored.
                    refreshView.setVisibility(View.VISIBLE);
                    refreshView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            searchInput.setText("");
                            if (NetworkUtils.isNetworkAvailable(context)) {
                                loadAuthDetails();
                            } else {
                                showEmpty();
                                AppUtils.showShortToastResource(context, R.string.network_request);
                            }
                        }
                    });
                    // Type 7 reads only registered clients, while type 9 below reads all clients;
                    // loadAuthDetails repeats the same split after a fetch.
                    authDetails = store.getRegisteredClients();
                    if (authDetails.size() > 0) {
                        showList();
                        authAdapter = new SelectionListAdapter(context, authDetails);
                        listView.setAdapter(authAdapter);
                    } else {
                        searchInput.setEnabled(false);
                        if (NetworkUtils.isNetworkAvailable(context)) {
                            loadAuthDetails();
                        } else {
                            showEmpty();
                            AppUtils.showShortToastResource(context, R.string.network_request);
                        }
                    }
                    break;
                case 8: // dealer
                    dealers = new ArrayList<>();
                    dealerAdapter = new SelectionAdapter2(context, dealers);
                    titleView.setText(title);
                    clientRole = PrefHelper.getIntPref(AppConfig.getInstance(), "client_role");
                    // Stored dealers are read with the same role flag that DealerSaveTask uses
                    // when it reloads after a fetch.
                    dealers = store.getAllDealers(AppUtils.isSpecialCode(clientRole));
                    if (dealers.size() > 0) {
                        showList();
                        dealerAdapter = new SelectionAdapter2(context, dealers);
                        listView.setAdapter(dealerAdapter);
                    } else {
                        searchInput.setEnabled(false);
                        if (NetworkUtils.isNetworkAvailable(context)) {
                            loadDealers();
                        } else {
                            showEmpty();
                            AppUtils.showShortToastResource(context, R.string.network_request);
                        }
                    }
                    break;
                case 9: // authentication, all clients
                    authDetails = new ArrayList<>();
                    authAdapter = new SelectionListAdapter(context, authDetails);
                    titleView.setText(title);
                    refreshView.setVisibility(View.VISIBLE);
                    refreshView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            searchInput.setText("");
                            if (NetworkUtils.isNetworkAvailable(context)) {
                                loadAuthDetails();
                            } else {
                                showEmpty();
                                AppUtils.showShortToastResource(context, R.string.network_request);
                            }
                        }
                    });
                    authDetails = store.getAllClients();
                    if (authDetails.size() > 0) {
                        showList();
                        authAdapter = new SelectionListAdapter(context, authDetails);
                        listView.setAdapter(authAdapter);
                    } else {
                        searchInput.setEnabled(false);
                        if (NetworkUtils.isNetworkAvailable(context)) {
                            loadAuthDetails();
                        } else {
                            showEmpty();
                            AppUtils.showShortToastResource(context, R.string.network_request);
                        }
                    }
                    break;
                case 4: // location
                    items = new ArrayList<>();
                    titleView.setText(title);
                    // Locations come from the distinct stored values; an empty result triggers a
                    // server fetch.
                    items = store.getDistinctLocations();
                    if (items.size() > 0) {
                        showList();
                        stringAdapter = new StringListAdapter(context, items);
                        listView.setAdapter(stringAdapter);
                    } else {
                        searchInput.setEnabled(false);
                        if (NetworkUtils.isNetworkAvailable(context)) {
                            // Clears the saved server time before the fetch; loadLocations sends
                            // that saved value as its datetime parameter.
                            PrefHelper.putStringPref(AppConfig.getInstance(), "location_ServerTime", "");
                            loadLocations(true);
                        } else {
                            showEmpty();
                            AppUtils.showShortToastResource(context, R.string.network_request);
                        }
                    }
                    break;
                case 6: // values
                    titleView.setText(title);
                    items = new ArrayList<>();
                    // Each array element is copied as a string; a getString failure is caught by
                    // the outer catch and leaves the dialog partly set up.
                    for (int i = 0; i < jsonValues.length(); i++) {
                        items.add(jsonValues.getString(i));
                    }
                    if (items.size() > 0) {
                        showList();
                        stringAdapter = new StringListAdapter(context, items);
                        listView.setAdapter(stringAdapter);
                    } else {
                        showEmpty();
                    }
                    break;
                // Same loading as type 6, but clicks go to itemListener through the final else
                // branch.
                case 101: // static values
                    titleView.setText(title);
                    items = new ArrayList<>();
                    for (int i = 0; i < jsonValues.length(); i++) {
                        items.add(jsonValues.getString(i));
                    }
                    if (items.size() > 0) {
                        showList();
                        stringAdapter = new StringListAdapter(context, items);
                        listView.setAdapter(stringAdapter);
                    } else {
                        showEmpty();
                    }
                    break;
            }
            // Lets the list view use its adapter's filter; the text watcher below calls that
            // filter directly.
            listView.setTextFilterEnabled(true);
            // The position i indexes into the list of the current type. For example, with type 8
            // and a click on row 2, dealers.get(2) supplies the name and code passed to
            // dealerListener.
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    AppUtils.hideKeyboard(context, view);
                    if (selectionType == 5) {
                        if (yardListener != null) {
                            yardListener.onYardSelect(targetView, yards.get(i).getName(), yards.get(i).getCode());
                        }
                    } else if (selectionType == 9 || selectionType == 7) {
                        if (authListener != null) {
                            authListener.onAuthSelect(targetView, authDetails.get(i).getClientName(), authDetails.get(i).getClientId());
                        }
                    } else if (selectionType == 8) {
                        if (dealerListener != null) {
                            dealerListener.onDealerSelect(targetView, dealers.get(i).getName(), dealers.get(i).getCode());
                        }
                    } else if (selectionType == 6) {
                        if (valueListener != null) {
                            valueListener.onValueSelect(targetView, items.get(i), i);
                        }
                    } else {
                        if (itemListener != null) {
                            itemListener.onItemSelect(targetView, items.get(i), i);
                        }
                    }
                }
            });
            // Installed for every type, so each keystroke in an enabled search box filters the
            // adapter matching selectionType.
            searchInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    Filter filter;
                    if (selectionType == 5) {
                        filter = yardAdapter.getFilter();
                    } else if (selectionType == 7 || selectionType == 9) {
                        filter = authAdapter.getFilter();
                    } else if (selectionType == 8) {
                        filter = dealerAdapter.getFilter();
                    } else {
                        // Types 1 to 4, 6 and 101 all filter through stringAdapter, which is
                        // assigned whenever their list is shown.
                        filter = stringAdapter.getFilter();
                    }
                    filter.filter(charSequence.toString());
                }

                @Override
                public void afterTextChanged(Editable editable) {

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the login id and the client role to the yard endpoint; the isSpecialCode flag is
     * passed twice to JsonRequestTask.
     */
    private void loadYards() {
        try {
            int clientRole = PrefHelper.getIntPref(AppConfig.getInstance(), "client_role");
            HashMap<String, String> postParams = new HashMap<>();
            postParams.put("userid", PrefHelper.getStringPref(AppConfig.getInstance(), "login_id"));
            postParams.put("clientId", String.valueOf(clientRole));
            // YardResponseHandler moves the parsing and storage of the response to a background
            // thread before updating the dialog.
            new JsonRequestTask(context, true, new YardResponseHandler(this, clientRole), postParams, "post/v1/yard", "POST", AppUtils.isSpecialCode(clientRole), AppUtils.isSpecialCode(clientRole)).execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Mirrors loadYards for dealers; DealerResponseHandler and DealerSaveTask store the result and
     * post the UI update.
     */
    private void loadDealers() {
        try {
            int clientRole = PrefHelper.getIntPref(AppConfig.getInstance(), "client_role");
            HashMap<String, String> postParams = new HashMap<>();
            postParams.put("userid", PrefHelper.getStringPref(AppConfig.getInstance(), "login_id"));
            postParams.put("clientId", String.valueOf(clientRole));
            new JsonRequestTask(context, true, new DealerResponseHandler(this, clientRole), postParams, "post/v1/dealer", "POST", AppUtils.isSpecialCode(clientRole), AppUtils.isSpecialCode(clientRole)).execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the request parameters by type. Type 2 adds reqType make; type 1 adds reqType model
     * and make; type 3 adds reqType variant, make and model. client_id, year and category are
     * always sent.
     */
    private void loadVehicleOptions(boolean mandatory) {
        int clientRole = PrefHelper.getIntPref(AppConfig.getInstance(), "client_role");
        HashMap<String, String> postParams = new HashMap<>();
        postParams.put("client_id", String.valueOf(clientRole));
        postParams.put("year", year);
        postParams.put("category", category);
        switch (selectionType) {
            case 2:
                postParams.put("reqType", "make");
                break;
            case 1:
                postParams.put("reqType", "model");
                postParams.put("make", make);
                break;
            case 3:
                postParams.put("reqType", "variant");
                postParams.put("make", make);
                postParams.put("model", model);
                break;
        }
        // The response handler rebuilds items from scratch, so a refetch never appends to an
        // earlier result.
        new JsonRequestTask(context, mandatory, new JsonRequestTask.JsonResponseListener() {
            @Override
            public void onSuccess(JSONObject response) {
                try {
                    // The status is compared without regard to case, so both true and TRUE count
                    // as success.
                    if (response.getString("status").equalsIgnoreCase("TRUE")) {
                        items = new ArrayList<>();
                        JSONArray jsonArray = null;
                        // The array key follows the request type: makes for 2, models for 1, and
                        // variants for 3.
                        switch (selectionType) {
                            case 2:
                                jsonArray = response.getJSONArray("makes");
                                break;
                            case 1:
                                jsonArray = response.getJSONArray("models");
                                break;
                            case 3:
                                jsonArray = response.getJSONArray("variants");
                                break;
                        }
                        // jsonArray stays null only for a type outside 1 to 3; that case, like an
                        // empty array or a false status, ends in the empty view.
                        if (jsonArray != null) {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                items.add(jsonArray.getString(i));
                            }
                            if (items.size() > 0) {
                                showList();
                                stringAdapter = new StringListAdapter(context, items);
                                listView.setAdapter(stringAdapter);
                            } else {
                                showEmpty();
                            }
                        } else {
                            showEmpty();
                        }
                    } else {
                        showEmpty();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    showEmpty();
                }
            }

            @Override
            public void onError(String response) {
                showEmpty();
                AppUtils.showToastText(context, response);
            }
        }, postParams, NativeLib.getAdminUrl(1), "getMmv", "POST", false, false).execute();
    }

    /**
     * Fetches the client list for the logged-in user, replaces every stored client, then shows the
     * subset for type 7 or type 9.
     */
    private void loadAuthDetails() {
        try {
            HashMap<String, String> postParams = new HashMap<>();
            postParams.put("userID", PrefHelper.getStringPref(AppConfig.getInstance(), "login_id"));
            new JsonRequestTask(context, true, new JsonRequestTask.JsonResponseListener() {
                @Override
                public void onSuccess(JSONObject response) {
                    try {
                        if (response.getString("response_status").equalsIgnoreCase("TRUE")) {
                            // When the response has no lpr_status, 0 is saved to preferences.
                            int lprStatus = 0;
                            if (response.has("lpr_status")) {
                                lprStatus = response.getInt("lpr_status");
                            }
                            PrefHelper.putIntPref(AppConfig.getInstance(), "lpr_status", lprStatus);
                            // The whole client table is cleared before inserting. If
                            // authenticationDetailsList is then missing, the JSONException leaves
                            // the table empty and shows a parser-error toast.
                            store.deleteAllClients();
                            JSONArray jsonArray = response.getJSONArray("authenticationDetailsList");
                            authDetails = new ArrayList<>();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                // Gson maps each JSON object's fields straight onto ClientConfig
                                // before the object is stored.
                                ClientConfig clientConfig = new Gson().fromJson(jsonArray.getJSONObject(i).toString(), ClientConfig.class);
                                store.insertClient(clientConfig);
                            }
                            authDetails = new ArrayList<>();
                            // The rows are read back from the store rather than taken from the
                            // response, so the type 7 or type 9 filtering applies.
                            switch (selectionType) {
                                case 7:
                                    authDetails = store.getRegisteredClients();
                                    break;
                                case 9:
                                    authDetails = store.getAllClients();
                                    break;
                            }
                            if (authDetails.size() > 0) {
                                showList();
                                authAdapter = new SelectionListAdapter(context, authDetails);
                                listView.setAdapter(authAdapter);
                            } else {
                                showEmpty();
                            }
                        } else {
                            // A false status also clears the stored clients, so the next opening
                            // of the dialog fetches again.
                            store.deleteAllClients();
                            showEmpty();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        AppUtils.showToastText(context, "Parser error try again");
                        showEmpty();
                    }
                }

                @Override
                public void onError(String response) {
                    AppUtils.showToastText(context, response);
                    showEmpty();
                }
            }, postParams, NativeLib.getAppBaseUrl(1), "master/v2/masterauthentication", "POST", true, true).execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the saved server time as datetime, updates that time from the response, and shows the
     * returned locations before they are stored in the background.
     */
    private void loadLocations(boolean mandatory) {
        HashMap<String, String> postParams = new HashMap<>();
        postParams.put("datetime", PrefHelper.getStringPref(AppConfig.getInstance(), "location_ServerTime"));
        new JsonRequestTask(context, mandatory, new JsonRequestTask.JsonResponseListener() {
            @Override
            public void onSuccess(JSONObject response) {
                try {
                    if (response.getString("response_status").equalsIgnoreCase("TRUE")) {
                        items = new ArrayList<>();
                        // Saves the server's datetime so the next request sends it.
                        PrefHelper.putStringPref(AppConfig.getInstance(), "location_ServerTime", response.getString("server_datetime"));
                        JSONArray jsonArray = response.getJSONArray("location_list");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            items.add(jsonArray.getString(i));
                        }
                        if (items.size() > 0) {
                            showList();
                            stringAdapter = new StringListAdapter(context, items);
                            listView.setAdapter(stringAdapter);
                        } else {
                            showEmpty();
                        }
                        // Storage runs only for a non-empty array, so an empty response leaves
                        // earlier stored locations in place.
                        if (jsonArray.length() > 0) {
                            new LocationSaveTask(jsonArray).execute();
                        }
                    } else {
                        showEmpty();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    showEmpty();
                }
            }

            @Override
            public void onError(String response) {
                showEmpty();
                AppUtils.showToastText(context, response);
            }
        }, postParams, NativeLib.getAppBaseUrl(1), "master/v2/masterLocation", "POST", true, false).execute();
    }

    /**
     * Interface for item selection.
     */
    public interface ItemSelectListener {
        /**
         * position is the clicked row's index in the adapter for the current type.
         */
        void onItemSelect(TextView textView, String itemName, int position);
    }

    /**
     * Interface for value selection.
     */
    public interface ValueSelectListener {
        void onValueSelect(TextView textView, String itemName, int position);
    }

    /**
     * Interface for yard selection.
     */
    public interface YardSelectListener {
        /**
         * Receives the name and code of the clicked yard entry.
         */
        void onYardSelect(TextView textView, String yardName, String yardCode);
    }

    /**
     * Interface for client selection.
     */
    public interface AuthSelectListener {
        /**
         * clientId is the int taken from the clicked ClientConfig.
         */
        void onAuthSelect(TextView textView, String clientName, int clientId);
    }

    /**
     * Interface for dealer selection.
     */
    public interface DealerSelectListener {
        /**
         * Receives the name and code of the clicked dealer entry.
         */
        void onDealerSelect(TextView textView, String dealerName, String dealerCode);
    }

    /**
     * Replaces the stored locations on a background thread with the array from loadLocations.
     */
    private class LocationSaveTask extends AsyncTask<Void, Void, Void> {
        private JSONArray values;

        LocationSaveTask(JSONArray values) {
            this.values = values;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // All stored locations are deleted before the loop, so the table ends up holding only
            // this array.
            store.deleteAllLocations();
            try {
                for (int j = 0; j < values.length(); j++) {
                    store.insertLocation(values.getString(j));
                }
                // The flag is set only after every insert succeeds; a getString failure leaves the
                // rows inserted so far and the flag unchanged.
                PrefHelper.putBooleanPref(AppConfig.getInstance(), "is_master_location", true);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        /**
         * Nothing beyond the default happens after the save, so the list shown by loadLocations is
         * not refreshed.
         */
        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
        }
    }
}
