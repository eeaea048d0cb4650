package app.inqueue;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.telvotia.app.yms.R;
import com.telvotia.app.yms.screen.AppConfig;
import com.telvotia.app.yms.screen.HomeScreen;
import com.telvotia.app.yms.widgets.CustomBottomAppBar;
import app.dialogs.ProgressHud;
import app.audit.model.ClientConfig;
import app.audit.model.RequestParam;
import app.audit.model.ScreenState;
import app.network.NetworkUtils;
import app.network.ReverseGeocodeTask;
import app.ui.ClientListAdapter;
import app.ui.ClientListAdapter2;
import app.ui.FilterRowAdapter;
import util.AppUtils;
import util.PrefHelper;
import util.ViewUtils;
import util.YmsDatabaseHelper;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.json.JSONException;

/*
 * In Queue Screen.
 */

public class InQueueFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, TextWatcher {

    /**
     * Filter name to id lookups used when saving filters. They are static, so all instances of
     * this screen share them.
     */
    static Map<String, Integer> entryFilters = new HashMap<>();
    static Map<String, Integer> directFilterIds = new HashMap<>();

    Context context;
    private boolean shouldLoad;
    private boolean filterApplied;

    private EditText contractNoEdit;
    private ViewGroup contactSearchFrame;
    private Button submitButton2;

    private EditText engineInput;

    private LinearLayout filterBar;
    private ScrollView filterScroll;
    private TextView cancelButton;
    private LinearLayout contentLayout;
    private BottomSheetDialog bottomSheet;


    // Pop-up menu
    private ListView clientDropdownList;
    private ListView filterDropdownList;
    private LinearLayout clientDropdownLayout;

    private TextView headerText;
    private TextView emptyView2;
    public SwipeRefreshLayout refreshLayout;
    private TextView emptyView;
    private TextView countView;
    private TextView countText;
    private RecyclerView recyclerView;
    private ViewGroup containerView;

    protected CustomBottomAppBar bottomAppBar;

    // RMS Data
    private boolean isRms;
    private String filterKeyword;
    private int rmsClientId;
    private String altValue;
    private ClientListAdapter2 adapter;
    private ClientListAdapter clientListAdapter; // for RMS
    private FilterRowAdapter filterAdapter;

    YmsDatabaseHelper categoryProvider;
    int clientId;
    protected Bundle savedArguments;
    private List<ScreenState> formFields;
    private String[] answers;
    private RequestParam currentParam;
    private List<RequestParam> releaseItems;
    private double longitude;
    private double latitude;
    private ProgressHud apiClient;
    private String defaultFilter;
    protected String branchCode;
    protected String ymsId;
    protected String branchName;
    protected String vehicleRegNo;
    protected String chassisNo;
    private boolean hasRegisterData;

    public void submitRelease() {

        try {

            // The list is rebuilt on every call, so an earlier submission that stopped at a
            // validation toast leaves nothing behind.
            releaseItems = new ArrayList<>();
            // With no form fields nothing is built, nothing is geocoded and nothing is sent.
            if (formFields.size() > 0) {
                for (int i = 0; i < formFields.size(); i++) {

                    // answers is indexed in step with formFields, so it must be at least as long.
                    // A null answer becomes an empty value with option 0.
                    String mValue = "";
                    int optnValue = 0;
                    if (answers[i] != null) {
                        // Fields with max count 7 also send the first selected option from
                        // getSelectedItems(); that read is the source of the JSONException caught
                        // below. Their answer is sent as entered, while every other answer is sent
                        // in upper case.
                        if (formFields.get(i).getMaxCount() == 7) {
                            mValue = answers[i];
                            optnValue = formFields.get(i).getSelectedItems().getInt(0);
                        } else {
                            mValue = answers[i].toUpperCase();
                        }
                    }

                    // Fields with page count 1 are mandatory and must be non-empty; fields on
                    // other pages may be empty. Disabled fields are skipped on both paths and add
                    // no parameter.
                    if (formFields.get(i).getPageCount() == 1) {
                        if (!formFields.get(i).getEnabled()) {
                            continue;
                        }
                        if (TextUtils.isEmpty(mValue)) {
                            AppUtils.showToastText(context, "Please select " + formFields.get(i).getTitle());
                            return;
                        }
                        if (formFields.get(i).getSubtitle().equalsIgnoreCase("customer mobile no")) {
                            // A mobile number shorter than 10 characters is rejected before the
                            // format check runs. Either failure stops the whole submission at this
                            // field.
                            if (mValue.length() < 10) {
                                AppUtils.showToastText(context, "Invalid " + formFields.get(i).getTitle());
                                return;
                            } else if (!AppUtils.isValidMobile(mValue)) {
                                AppUtils.showToastText(context, "Invalid " + formFields.get(i).getTitle());
                                return;
                            }
                        } else if (formFields.get(i).getSubtitle().equalsIgnoreCase("customer email id")) {
                            if (!AppUtils.isValidEmail(mValue)) {
                                AppUtils.showToastText(context, "Invalid " + formFields.get(i).getTitle());
                                return;
                            }
                        }
                        currentParam = new RequestParam(formFields.get(i).getQuery(), mValue,
                                AppUtils.classifyCode(formFields.get(i).getMaxCount()), optnValue);
                        releaseItems.add(currentParam);
                    } else {
                        if (!formFields.get(i).getEnabled()) {
                            continue;
                        }
                        if (formFields.get(i).getSubtitle().equalsIgnoreCase("customer email id")) {
                            // On the optional path an email is checked only when one was entered.
                            if (!mValue.isEmpty()) {
                                if (!AppUtils.isValidEmail(mValue)) {
                                    AppUtils.showToastText(context, "Invalid " + formFields.get(i).getTitle());
                                    return;
                                }
                            }
                        }
                        currentParam = new RequestParam(formFields.get(i).getQuery(), mValue,
                                AppUtils.classifyCode(formFields.get(i).getMaxCount()), optnValue);
                        releaseItems.add(currentParam);
                    }
                }

                // These five fixed parameters follow the form fields in this order, each with type
                // 1 and option 0.
                currentParam = new RequestParam("ymsid", ymsId, 1, 0);
                releaseItems.add(currentParam);

                currentParam = new RequestParam("BranchCode", branchCode, 1, 0);
                releaseItems.add(currentParam);

                currentParam = new RequestParam("userid", loginId, 1, 0);
                releaseItems.add(currentParam);

                currentParam = new RequestParam("device_type", "0", 1, 0);
                releaseItems.add(currentParam);

                currentParam = new RequestParam("app_version", "A - " + AppUtils.getVersionForCode(clientId), 1, 0);
                releaseItems.add(currentParam);

                // The rest of the request is completed asynchronously once the address for the
                // stored latitude and longitude is resolved. The YMS ID and network checks
                // therefore happen only after the lookup.
                new ReverseGeocodeTask(context, true, new ReverseGeocodeTask.AddressCallback() {
                    @Override
                    public void onAddress(String address) {
                        try {

                            currentParam = new RequestParam("Address", address, 1, 0);
                            releaseItems.add(currentParam);

                            // The key is sent exactly as spelled here.
                            currentParam = new RequestParam("Logitude", String.valueOf(longitude), 1, 0);
                            releaseItems.add(currentParam);

                            currentParam = new RequestParam("Latitude", String.valueOf(latitude), 1, 0);
                            releaseItems.add(currentParam);

                            // The YMS ID must be non-empty and must not be the literal text "NA"
                            // or "null" in any case before upload.
                            if (ymsId.length() > 0 && !ymsId.equalsIgnoreCase("NA") && !ymsId.equalsIgnoreCase("null")) {
                                if (NetworkUtils.isNetworkAvailable(context)) {
                                    // entryMode is appended only just before upload, so it is
                                    // always the last parameter.
                                    currentParam = new RequestParam("entryMode", "1", 1, 0);
                                    releaseItems.add(currentParam);
                                    new ImageUploadTask(releaseItems).execute();
                                } else {
                                    AppUtils.showNetworkErrorSnackbar(context);
                                }
                            } else {
                                showErrorDialog(context, "YMS ID is required");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, latitude, longitude).execute(new Void[0]);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void L0() {
        super.L0();

        // Hide the bottom app bar for role 1 users when the YMS filter is enabled
        if (loginRole.equalsIgnoreCase("1")) {
            // The preference key includes the client id, so the YMS filter setting is kept
            // separately per client.
            if (PrefHelper.getBooleanPref(AppConfig.getInstance(), "is_yms_filter_" + clientId)) {
                bottomAppBar.setVisibility(View.GONE);
            }
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Request code 1 is for location, 101 for camera and 102 for gallery.
        switch (requestCode) {
            case 1: {
                if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Loading the location also needs the network; without it only the network
                    // error is shown.
                    if (NetworkUtils.isNetworkAvailable(context)) {
                        loadCurrentLocation();
                    } else {
                        AppUtils.showNetworkErrorSnackbar(context);
                    }
                } else {
                    AppUtils.showToastText(context, "Please allow location permission");
                }
                break;
            }
            case 101: {
                // The camera needs both requested permissions granted. A denial for camera or
                // gallery is ignored without any message.
                if (grantResults.length == 2 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    openCamera();
                }
                break;
            }
            case 102: {
                if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    pickFromGallery();
                }
                break;
            }
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        }
    }

    @Override
    public void Q0() {
        super.Q0();
    }

    @Override
    public void afterTextChanged(Editable editable) {
        // The edited field is found by comparing the hash code of the edited text with each
        // field's current text. The first match wins, in the order engine, contract number,
        // contract input.
        if (editable.hashCode() == engineInput.getText().hashCode()) {
            String engineNo = editable.toString();
            // setText re-triggers this watcher, but the second pass finds the text already upper
            // case and skips setText, which ends the recursion.
            if (!engineNo.equals(engineNo.toUpperCase())) {
                engineNo = engineNo.toUpperCase();
                engineInput.setText(engineNo);
            }
            // Keeps the cursor at the end after the text is replaced, so typing continues after
            // the last character.
            engineInput.setSelection(engineInput.getText().length());
        } else if (editable.hashCode() == contractNoEdit.getText().hashCode()) {
            String regNo = editable.toString();
            if (!regNo.equals(regNo.toUpperCase())) {
                regNo = regNo.toUpperCase();
                contractNoEdit.setText(regNo);
            }
            contractNoEdit.setSelection(contractNoEdit.getText().length());
        } else if (editable.hashCode() == contractInput.getText().hashCode()) {
            String regNo = editable.toString();
            if (!regNo.equals(regNo.toUpperCase())) {
                regNo = regNo.toUpperCase();
                contractInput.setText(regNo);
            }
            contractInput.setSelection(contractInput.getText().length());
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    protected String loginId;
    protected String requestType;
    protected String loginRole;
    private EditText regInput;
    private EditText contractInput;
    protected String contractNo2;
    protected String contractNumber;

    public void initState(Bundle savedInstanceState) {

        if (!n0()) {
            return;
        }
        if (savedInstanceState != null && savedInstanceState.containsKey("login_id")) {
            loginId = savedInstanceState.getString("login_id");
        }
        if (savedInstanceState != null && savedInstanceState.containsKey("req_type")) {
            requestType = savedInstanceState.getString("req_type");
        }
        // req_type is written to preferences whether or not it came from the saved state, so the
        // preference always mirrors the current field.
        PrefHelper.putStringPref(AppConfig.getInstance(), "req_type", requestType);

        // The list loads by default. A saved "isLoad" of false suppresses the initial refresh in
        // every branch below.
        shouldLoad = true;
        if (savedInstanceState != null && savedInstanceState.containsKey("isLoad")) {
            shouldLoad = savedInstanceState.getBoolean("isLoad");
        }

        loginRole = PrefHelper.getStringPref(AppConfig.getInstance(), "login_role");

        // The entry or release form is shown only when the client is not YMS registered and has
        // direct entry or release request enabled. Otherwise the in-queue list is shown with the
        // search panels hidden.
        if (!PrefHelper.getBooleanPref(AppConfig.getInstance(), "is_yms_register_" + clientId)
                && (PrefHelper.getBooleanPref(AppConfig.getInstance(), "is_direct_entry_" + clientId) || PrefHelper.getBooleanPref(AppConfig.getInstance(), "is_release_request_" + clientId))) {

            // Hide the bottom app bar for role 1 users when the YMS filter is enabled
            if (loginRole.equalsIgnoreCase("1")) {
                if (PrefHelper.getBooleanPref(AppConfig.getInstance(), "is_yms_filter_" + clientId)) {
                    bottomAppBar.setVisibility(View.GONE);
                }
            }

            configurePermissionView(savedArguments);
        } else {
            contentLayout.setVisibility(View.GONE);
            headerText.setVisibility(View.VISIBLE);
            countText.setVisibility(View.VISIBLE);
            refreshLayout.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.VISIBLE);
            contactSearchFrame.setVisibility(View.INVISIBLE);
            containerView.setVisibility(View.INVISIBLE);

            // Show the bottom app bar for role 1 users when the YMS filter is enabled
            if (loginRole.equalsIgnoreCase("1")) {
                if (PrefHelper.getBooleanPref(AppConfig.getInstance(), "is_yms_filter_" + clientId)) {
                    bottomAppBar.setVisibility(View.VISIBLE);
                    bottomAppBar.refreshBehavior();
                }
            }
        }

        // For client role 5 with request type "ve" and no YMS registration, the screen opens on
        // the search form and skips the initial refresh.
        if (PrefHelper.getIntPref(AppConfig.getInstance(), "client_role") == 5) {
            if (requestType.equalsIgnoreCase("ve") && !PrefHelper.getBooleanPref(AppConfig.getInstance(), "is_yms_register_" + clientId)) {
                headerText.setText(R.string.inqueue_search);
                countView.setVisibility(View.GONE);
                countText.setVisibility(View.GONE);
                refreshLayout.setVisibility(View.GONE);
                regInput.setVisibility(View.INVISIBLE);
                emptyView.setVisibility(View.GONE);
                filterScroll.setVisibility(View.VISIBLE);

                // Hide the bottom app bar when the YMS filter is enabled
                if (PrefHelper.getBooleanPref(AppConfig.getInstance(), "is_yms_filter_" + clientId)) {
                    bottomAppBar.setVisibility(View.GONE);
                }

            } else {
                // The applied-filter flag is cleared before every refresh issued from this screen.
                filterApplied = false;
                if (shouldLoad) {
                    refreshData();
                }
            }
        } else {
            filterApplied = false;
            if (shouldLoad) {
                refreshData();
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.btn_cancel:
                ViewUtils.hideView(contactSearchFrame);
                break;


            // Submit button of Direct Entry
            case R.id.btn_direct:

                // The register-data flag is cleared before each direct entry check so the check
                // starts from no data.
                hasRegisterData = false;
                AppUtils.hideKeyboard(context, view);
                checkEntryContract();
                break;

            // Submit button of Release Request
            case R.id.btn_submit_release:
                submitRelease();
                break;

            // Submit the entered contract number
            case R.id.btn_submit_in_queue_fragment:
                contractNumber = contractNoEdit.getText().toString().trim();
                if (TextUtils.isEmpty(contractNumber)) {
                    AppUtils.showToastText(context, "Please Enter Contract Number");
                } else {
                    if (NetworkUtils.isNetworkAvailable(context)) {
                        fetchAgreementDetails();
                    } else {
                        AppUtils.showNetworkErrorSnackbar(context);
                    }
                }
                break;

            // Search by contract number or vehicle registration number
            case R.id.btn_tmf_search_in_queue_fragment:
                contractNo2 = engineInput.getText().toString().trim();
                if (TextUtils.isEmpty(contractNo2)) {
                    AppUtils.showToastText(context, "Enter contract number or vehicle registration number");
                } else {
                    if (NetworkUtils.isNetworkAvailable(context)) {
                        searchVehicle();
                    } else {
                        AppUtils.showNetworkErrorSnackbar(context);
                    }
                }
                break;

            case R.id.client_name_txt_in_queue_fragment:

                if (clientDropdownLayout.getVisibility() == View.GONE) {
                    filterBar.setVisibility(View.GONE);
                    clientDropdownLayout.setVisibility(View.VISIBLE);
                    clientDropdownLayout.bringToFront();
                    // In RMS mode an "ALL" entry with client id 0 is inserted at the front of the
                    // list returned by getAllClients, so selection index 0 means all clients.
                    final List<ClientConfig> clients = categoryProvider.getAllClients();

                    final ArrayAdapter dropdownAdapter;
                    if (isRms) {
                        ClientConfig allClient = new ClientConfig();
                        allClient.setClientId(0);
                        allClient.setClientName("ALL");
                        clients.add(0, allClient);
                        clientListAdapter = new ClientListAdapter(w(), rmsClientId, clients, new ClientListAdapter.OnClientSelectedListener() {

                            @Override
                            public void onClientSelected(int index) {
                                // The index counts the inserted "ALL" entry, which is why it is
                                // read from this same list.
                                ClientConfig selected = clients.get(index);
                                rmsClientId = selected.getClientId();
                                altValue = selected.getClientName();
                                clientDropdownLayout.setVisibility(View.GONE);
                                refreshValueLabel();
                                refreshData();
                            }
                        });
                        dropdownAdapter = clientListAdapter;
                    } else {

                        adapter = new ClientListAdapter2(w(), clients, new ClientListAdapter2.ClientSelectListener() {
                            @Override
                            public void onClientSelected(int index) {

                                int enquiryNo = 0;
                                // Request type "vd" navigates with enquiry number 1; every other
                                // type uses 0.
                                if (requestType.equalsIgnoreCase("vd")) {
                                    enquiryNo = 1;
                                }
                                ((HomeScreen) p()).lookupClientAndNavigate(String.valueOf(clients.get(index).getClientId()), 1, enquiryNo);
                            }
                        });
                        dropdownAdapter = adapter;
                    }

                    clientDropdownList.setAdapter(dropdownAdapter);
                } else {
                    clientDropdownLayout.setVisibility(View.GONE);
                }
                break;

            case R.id.clientlist_dropdown_ground_in_queue_fragment:
                if (clientDropdownLayout.getVisibility() == View.VISIBLE) {
                    clientDropdownLayout.setVisibility(View.GONE);
                }
                break;

            case R.id.filter_name_txt_in_queue_fragment:

                // Opening the filter panel needs the network because the queue counts are fetched
                // each time it opens. Closing it only happens when online.
                if (NetworkUtils.isNetworkAvailable(context)) {
                    if (filterBar.getVisibility() == View.GONE) {

                        clientDropdownLayout.setVisibility(View.GONE);
                        filterDropdownList.setVisibility(View.GONE);
                        cancelButton.setVisibility(View.GONE);
                        filterBar.setVisibility(View.VISIBLE);
                        filterBar.bringToFront();

                        fetchQueueCounts();
                    } else {
                        filterBar.setVisibility(View.GONE);
                    }
                } else {
                    AppUtils.showNetworkErrorSnackbar(context);
                }

                break;

            case R.id.filterlist_dropdown_ground_in_queue_fragment:
                if (filterBar.getVisibility() == View.VISIBLE) {
                    filterBar.setVisibility(View.GONE);
                }
                break;

            case R.id.iv_clientlist_refresh_in_queue_fragment:
                if (isRms) {
                    // Refreshes whichever adapter was built the last time the client dropdown was
                    // opened, chosen by the RMS flag.
                    clientListAdapter.refreshAuthentications();
                } else {
                    adapter.loadClients();
                }
                break;


            case R.id.savefilter_tv_in_queue_fragment:
                final ArrayList<String> selectedFilterItems = filterAdapter.getSelectedFilters();
                if (selectedFilterItems == null || selectedFilterItems.isEmpty()) {
                    AppUtils.showToastMessage(context, "Please select at least one filter");
                } else {

                    // Choosing "All" overrides any other selections and sends filter 0.
                    if (selectedFilterItems.contains("All")) {
                        defaultFilter = "0";
                    } else {

                        defaultFilter = "";
                        if (requestType.equalsIgnoreCase("ve")) {
                            for (String value : selectedFilterItems) {
                                // Names are mapped to ids through the map for the current request
                                // type. For example, two selections mapped to 3 and 5 give "3,5,",
                                // and the trailing comma is removed below. A name missing from the
                                // map contributes the text "null".
                                defaultFilter += String.valueOf(entryFilters.get(value)) + ",";
                            }
                        } else {
                            for (String value : selectedFilterItems) {
                                defaultFilter += String.valueOf(directFilterIds.get(value)) + ",";
                            }
                        }
                        // Safe to trim one character because the selection list is non-empty here,
                        // so at least one id and comma were appended.
                        defaultFilter = defaultFilter.substring(0, defaultFilter.length() - 1);
                    }

                    filterBar.setVisibility(View.GONE);
                    updateFilterLabel();
                    filterApplied = false;
                    refreshData();
                }
                break;

            // Return to the in-queue list
            case R.id.txt_inqueue_in_queue_fragment:
                headerText.setVisibility(View.VISIBLE);
                countText.setVisibility(View.VISIBLE);
                refreshLayout.setVisibility(View.VISIBLE);
                contentLayout.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);

                // Show the bottom app bar when the YMS filter is enabled
                if (PrefHelper.getBooleanPref(AppConfig.getInstance(), "is_yms_filter_" + clientId)) {
                    bottomAppBar.setVisibility(View.VISIBLE);
                    bottomAppBar.refreshBehavior();
                }


                // Returning to the list always reloads it unfiltered, whatever shouldLoad is.
                filterApplied = false;
                refreshData();
                break;

            // Show the direct surrender panel
            case R.id.txt_direct_surrender_in_queue_fragment:
                contactSearchFrame.setVisibility(View.VISIBLE);
                ViewUtils.showView(contactSearchFrame);
                break;
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (s.hashCode() == engineInput.getText().hashCode()) {
            String fuleCode = engineInput.getText().toString();
            // Filtering runs only when the edit grew the text (more characters inserted than
            // replaced), so deletions pass through unchecked.
            if (before < count) {

                // Each character is matched on its own against ASCII letters and digits only, so
                // spaces, punctuation and accented letters are rejected.
                String filter = "[A-Za-z0-9]";
                Pattern pattern = Pattern.compile(filter);
                for (int i = 0; i < fuleCode.length(); i++) {
                    Matcher m = pattern.matcher(String.valueOf(s.charAt(i)));
                    if (!m.matches()) {
                        // The watcher is detached while the text is replaced so this setText does
                        // not re-enter onTextChanged and afterTextChanged; it is reattached before
                        // the cursor is moved to the end.
                        engineInput.removeTextChangedListener(this);
                        // Any character outside the pattern, wherever it sits in the text, drops
                        // the last character rather than the offending one. For example, typing
                        // "#" after "AB1" leaves "AB1".
                        engineInput.setText(fuleCode.substring(0, fuleCode.length() - 1));
                        engineInput.addTextChangedListener(this);
                        engineInput.setSelection(engineInput.getText().length());
                    }
                }

            }
        } else if (s.hashCode() == contractNoEdit.getText().hashCode()) {
            String fuleCode = contractNoEdit.getText().toString();
            if (before < count) {

                String filter = "[A-Za-z0-9]";
                Pattern pattern = Pattern.compile(filter);
                for (int i = 0; i < fuleCode.length(); i++) {
                    Matcher m = pattern.matcher(String.valueOf(s.charAt(i)));
                    if (!m.matches()) {
                        contractNoEdit.removeTextChangedListener(this);
                        contractNoEdit.setText(fuleCode.substring(0, fuleCode.length() - 1));
                        contractNoEdit.addTextChangedListener(this);
                        contractNoEdit.setSelection(contractNoEdit.getText().length());
                    }
                }

            }
        } else if (s.hashCode() == contractInput.getText().hashCode()) {
            String fuleCode = contractInput.getText().toString();
            if (before < count) {

                String filter = "[A-Za-z0-9]";
                Pattern pattern = Pattern.compile(filter);
                for (int i = 0; i < fuleCode.length(); i++) {
                    Matcher m = pattern.matcher(String.valueOf(s.charAt(i)));
                    if (!m.matches()) {
                        contractInput.removeTextChangedListener(this);
                        contractInput.setText(fuleCode.substring(0, fuleCode.length() - 1));
                        contractInput.addTextChangedListener(this);
                        contractInput.setSelection(contractInput.getText().length());
                    }
                }

            }
        }
    }

}
