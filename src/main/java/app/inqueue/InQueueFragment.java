/*
 * Shows a searchable, optionally paged list of queued vehicle requests for one request type ("ve",
 * "vd", "ra" and others), and routes each card action to a step screen, a pre-asset dialog, or a
 * repo-kit or release-letter download or email. The list comes from fetchLeadList and
 * fetchNextLeadPage when online, or from LoadListTask and AppendListTask reading the local
 * database when offline; both paths end in showResults or updateCounts, which feed InqueueAdapter.
 * A card action first copies the item's id, contract number and status codes into shared fields
 * such as ymsId, contractNo, repoKitCode and releaseNo. The later download, email and
 * onActivityResult handlers read those fields back to mark the same item in the adapter and the
 * database. Direct entry and release request modes instead build a form from a saved JSON field
 * list, gather answers by field index, upload file answers with ImageUploadTask and post the
 * result. Preferences keyed by client id decide which of these views is shown.
 */
package app.inqueue;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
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
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.Editable;
import android.text.InputFilter;
import android.util.Log;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.gson.Gson;
import app.dialogs.CommonDialog;
import app.dialogs.PickerDialog;
import app.dialogs.ProgressHud;
import app.network.JsonRequestTask;
import app.network.NetworkUtils;
import app.ui.ClientListAdapter;
import app.ui.ClientListAdapter2;
import app.ui.FilterRowAdapter;
import app.ui.InqueueAdapter;
import app.audit.model.RequestParam;
import app.audit.model.ScreenState;
import app.audit.model.VehicleDetails;
import app.audit.model.ClientConfig;
import app.audit.model.SearchOptions;
import app.audit.model.StringPair;
import app.dialogs.CommonDialog.DialogType;
import app.dialogs.CommonDialog.OnConfirmListener;
import app.dialogs.SelectionDialog;
import app.location.service.LocationService;
import app.network.FormRequestTask;
import app.network.ReverseGeocodeTask;
import app.upload.S3ImageUploader;
import util.AppUtils;
import util.FileDownloader;
import util.YmsDatabaseHelper;
import util.ImageStamper;
import util.PrefHelper;
import util.ViewUtils;
import widget.EndlessScrollListener;
import tasks.AsyncTaskBase;
import com.telvotia.app.yms.screen.StepExitScreen;
import com.telvotia.app.yms.screen.StepOneScreen;
import com.telvotia.app.yms.widgets.CustomBottomAppBar;
import com.telvotia.app.yms.R;
import com.telvotia.app.yms.screen.AppConfig;
import com.telvotia.app.yms.screen.CameraActivityNew;
import com.telvotia.app.yms.screen.HomeScreen;
import com.telvotia.app.yms.screen.NativeLib;

import java.io.File;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// Fragment listing queued vehicle requests; starts their entry, exit, repo and trace
// steps and downloads repo kits and release letters.
public class InQueueFragment extends Fragment
        implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, TextWatcher {
    /**
     * Swipe container around the list; onRefresh is registered on it in onCreateView, and
     * refreshListState, updateEmptyState, refreshData and onRefresh check it for null before
     * stopping its spinner.
     */
    public SwipeRefreshLayout refreshLayout;
    private Calendar calendar;
    protected View currentRow;
    /**
     * Filter names of the "ve" queue mapped to the ids sent as inqueueFilterType. The map is
     * static, so all instances share it, and each constructor call puts the same five pairs again.
     * updateFilterLabel, showVeFilter and the save-filter click translate between names and ids
     * through it.
     */
    static Map<String, Integer> entryFilters = new HashMap<>();
    /**
     * The same mapping for every request type other than "ve", with four filters; choosing only
     * "Exit Pending" stores "2" in defaultFilter, and updateFilterLabel turns "2" back into that
     * name.
     */
    static Map<String, Integer> directFilterIds = new HashMap<>();

    /**
     * Read from the "client_role" preference in onCreateView and used as the suffix of most
     * preference keys, such as "is_yms_register_" + clientId. In RMS mode a card action replaces
     * it with the card's own client id before acting on the card.
     */
    int clientId;


    protected String loginId;
    /**
     * Login role from preferences. "1" enables the filter label, the bottom app bar handling and
     * the inqueueFilterType request parameter; "0" together with client id 3 hides the list in
     * favour of the agreement search.
     */
    protected String loginRole;

    /**
     * Date range of the bottom-sheet filter, as year-MM-dd text built by the date pickers; both
     * are sent with filterType only while filterApplied is true.
     */
    private String fromDate;
    private String toDate;

    private String entryFilterName;

    /**
     * Label of the second bottom-sheet filter button, and also the value filterType takes when
     * that button is tapped.
     */
    private String filterKeyword;
    /**
     * Client name shown in dateLabel in RMS mode; it starts as "ALL", matching rmsClientId 0, and
     * follows each pick in the RMS client dropdown.
     */
    private String altValue;

    /**
     * Reset to "" every time the bottom sheet opens, so the apply button refuses to filter until
     * one of the two type buttons is tapped.
     */
    private String filterType;

    /**
     * One answer per entry of formFields, at the same index. Text watchers, option buttons, the
     * release-type dialog and image results write into it, and submitRelease reads it;
     * loadReleaseForm sizes it, and a null slot counts as an empty answer.
     */
    private String[] answers;
    private DatePickerDialog datePicker;
    /**
     * pickerYear, maxDays and pendingCount carry the current year, month and day into each filter
     * DatePickerDialog; they are refreshed from Calendar on every open.
     */
    private int pickerYear;
    private int pickerMonth;
    private int pickerDay;
    /**
     * Whether opening the screen loads the list; true by default, and turned off only by an
     * "isLoad" argument or saved-state value of false.
     */
    private boolean shouldLoad = true;
    /**
     * A row offset, not a page index. fetchLeadList and LoadListTask reset it to 0, and each
     * load-more adds pageSize, so successive requests ask for offsets 0, 20 and 40, each with
     * limit 20.
     */
    private int pageNumber = 0;
    /**
     * Used both as the request limit and in the count tests of updateCounts and showResults, where
     * a count divisible by it gets a trailing "*".
     */
    private int pageSize = 20;
    /**
     * Adapter of the visible list, rebuilt by showResults on each full load; the mark methods,
     * updateCounts, searchInqueue and the search box all act on whichever instance was set last.
     */
    private InqueueAdapter adapter2;
    private BottomSheetDialog bottomSheet;
    private ImageView fieldImage;
    /**
     * Receives the request type and the chosen item as Gson JSON when asset validation answers
     * flag "2"; it stays null unless setListener is called, and then that branch does nothing.
     */
    private VehicleTabFragment.ResultCallback listener;
    /**
     * True only after the bottom-sheet date filter is applied. onRefresh, a saved dropdown filter,
     * the back-to-list click and initState set it false, so their next load is unfiltered by date.
     */
    private boolean filterApplied = false;
    List<VehicleDetails> items;
    private boolean hasRegisterData2;
    /**
     * Client picked in the RMS client dropdown and sent as clientId in RMS list and search
     * requests; 0 is the "ALL" entry added at the top of that dropdown.
     */
    private int rmsClientId;
    /**
     * Holds whichever plain dialog is open: the agreement detail, the asset validation error or
     * the release-type selection. Each of their listeners dismisses through this field, so a newer
     * dialog replaces the reference.
     */
    private Dialog detailDialog;
    /**
     * Parameters collected by submitRelease in order: one per enabled form field, then fixed ids
     * and version, then address and coordinates added in the geocode callback, and finally the
     * entry mode.
     */
    private List<RequestParam> releaseItems;
    private RequestParam currentParam;
    private ClientListAdapter2 adapter;

    /**
     * Dropdown filter sent as inqueueFilterType for role "1": "0" means all, otherwise ids from
     * entryFilters or directFilterIds joined by commas, such as "2,4". onCreateView takes it once
     * from the "inqueue_filter_type" preference and then clears that preference.
     */
    private String defaultFilter = "0";
    /**
     * Raw JSON of one lead from the "register_data" argument; when non-empty, onActivityCreated
     * sets hasRegisterData and passes it to parseLeadResponse.
     */
    private String currentFilter = "";
    /**
     * Gates the release-letter branch of showAssetDialog. onActivityCreated sets it true before
     * parsing register data, and every non-RMS card action and each direct entry submit reset it
     * to false.
     */
    private boolean hasRegisterData = false;
    /**
     * Row views and input views of the release form, filled by buildFormFields in form-field
     * order. The option listeners show or hide entryViews.get(n) for field n, which matches only
     * while every field adds exactly one row.
     */
    private List<View> entryViews;
    private List<View> inputViews;
    /**
     * Frame holding the release request form; loadReleaseForm swaps it into view, and
     * requestRepoRelease clears its inputs after a successful request.
     */
    private ViewGroup containerView;
    private ClientListAdapter clientListAdapter; // for RMS

    /**
     * Local database helper: it returns cached requests for offline loads, the client list and the
     * vehicle categories, and stores the status flags set after downloads, emails and step
     * results.
     */
    YmsDatabaseHelper categoryProvider;
    /**
     * RMS mode from the "is_RMS" preference. Lists and searches then use rmsClientId and the admin
     * endpoints, and card actions first look up the card's own client through HomeScreen.
     */
    private boolean isRms;

    /**
     * Details of the lead being handled, filled by entryCheck, asset validation, register data or
     * the agreement lookup; the form pre-fill, the agreement dialog, the step-screen extras and
     * the upload folder read them back.
     */
    protected String customerName;
    protected String contractNo2;
    /**
     * Parsed field list of the release form, kept so the vehicle category options can be rewritten
     * into it in place.
     */
    protected JSONArray releaseFieldsJson;
    /**
     * Id of the item under action. Card actions and lookups set it, and the mark methods compare
     * it, ignoring case, with each visible item's id to find the one to update.
     */
    protected String ymsId;
    protected String contractNo;
    protected String countLabel;
    /**
     * Release letter status of the item under action, copied when its release letter action
     * starts; markReleased updates the list only when it was "0".
     */
    protected String releaseNo;
    /**
     * Repo status of the item under action; dispatchField sends "0" to the prepolice step, and
     * markExitCompleted updates only items at "0".
     */
    protected String displayMode;
    protected String contractNumber;
    protected String chassisNo;
    protected String regNo;
    protected String engineNo;
    protected String model;
    protected String dateTime;
    protected String make;
    protected String variant;
    protected String branchCode;
    /**
     * Holds the card's getDealerCode value, which searchInqueue fills from trace_status;
     * onTertiaryAction sets it and updateEntryStatus acts only when it is "0".
     */
    protected String branchName;

    /**
     * Last response_status or message value read by the entry check, inqueue search or agreement
     * lookup callbacks.
     */
    protected String responseStatus;

    /**
     * Queue type from the "req_type" argument or saved state: "ve" and "vd" have their own flows,
     * "ra" enables paging in post-repo mode, and the value is also written back to the "req_type"
     * preference.
     */
    protected String requestType;
    /**
     * repoKitLabel, repoKitCode and kitUrl describe the repo kit of the item under action: the
     * label for dialogs and messages (an empty label reads "Repo kit"), the status that
     * markRepoCompleted needs to be "0", and the URL getRepoKit returned.
     */
    protected String repoKitLabel;
    protected String repoKitCode;
    protected String kitUrl;
    /**
     * Release letter URL; a release letter card action seeds it from the item, and
     * downloadReleaseLetter replaces it with the URL from the server before
     * downloadReleaseLetterFile reads it.
     */
    protected String releaseLetterUrl;

    protected EditText searchInput;
    protected LinearLayout contentLayout;
    protected LinearLayout buttonLayout;
    protected Bundle savedArguments;
    protected LayoutInflater inflater;

    protected TextView emptyMessageText;
    protected LinearLayout fieldContainer;
    Context context;
    private RecyclerView recyclerView;

    /**
     * One Intent reused for every screen launch; each launcher builds a fresh one into this field
     * before starting it.
     */
    private Intent intent;
    /**
     * Prefix of the image upload folder, from the "image_upload_path" preference; set in bindViews
     * and read by ImageUploadTask.
     */
    private String baseUrl;

    private LinearLayout dialogLayout;
    private Button closeButton;
    private ViewGroup contactSearchFrame;
    private EditText contractInput;
    private EditText regInput;
    private EditText engineInput;
    private Button exitButton;
    private Button submitButton;

    protected Toolbar toolbar;
    protected Toolbar secondaryToolbar;
    protected CustomBottomAppBar bottomAppBar;
    private TextView emptyView;
    private TextView emptyView2;
    private RelativeLayout clientDetailLayout;

    private TextView directTitleText;
    private TextView countView;
    private ListView clientDropdownList;
    private EditText clientSearchEdit;
    private ImageView clientRefreshIcon;
    private LinearLayout clientDropdownLayout;
    private ListView filterDropdownList;

    /**
     * Items of the last inqueue search; a successful search builds a new list and hands it to
     * adapter2.
     */
    private List<VehicleDetails> allItems;

    private ScrollView scrollView;
    private ScrollView filterScroll;
    private LinearLayout filterBar;
    private TextView headerText;
    private TextView filterActionText;
    private TextView fromDateView;
    private TextView toDateView;
    /**
     * Post-repo mode from the "is_advanced_yms" preference. Together with request type "ra" it
     * turns on paging, sends cards to dispatchField by repo status, and fills missing post-repo
     * statuses with per-client defaults in searchInqueue.
     */
    boolean isPostRepoMode;
    private ScrollView contentScroll;
    private LinearLayout dateLayout;

    private TextView applyFilterButton;
    private TextView closeFilterButton;
    /**
     * Starts as the "client_name" preference and is shown in dateLabel outside RMS mode; the repo
     * kit and release letter folders are resolved from it, and RMS card actions replace it with
     * the card's client name.
     */
    private String storagePath;
    private LinearLayout footerLayout;
    private PickerDialog optionsDialog;
    /**
     * Progress overlay shown by LoadListTask and ImageUploadTask in onPreExecute and dismissed in
     * their onPostExecute when still showing.
     */
    private ProgressHud apiClient;
    private TextView countView2;
    /**
     * One field shared by every CommonDialog here. Each new dialog replaces it, so the progress,
     * link and dismiss calls in the download and email callbacks always act on the dialog created
     * last.
     */
    private CommonDialog downloadDialog;

    /**
     * Form field models parsed by loadReleaseForm; their order fixes the indexes of answers,
     * entryViews and the view ids given to inputs and option buttons.
     */
    private List<ScreenState> formFields;

    /**
     * Vehicle whose release form is open. After a successful repo release request its release date
     * is set to today and the asset dialog is shown for it again.
     */
    private VehicleDetails leadModel;
    private LinearLayout formLayout;
    private TextView labelView;
    private EditText textInput;
    private TextView cancelButton;
    /**
     * Last known coordinates, 0 until loadCurrentLocation gets a fix; submitRelease passes them to
     * reverse geocoding and sends them with the form.
     */
    private double latitude;
    private double longitude;
    private TextView selectLabel;

    private TextView monthLabel;
    private TextView daysLabel;
    /**
     * Holds the zero-based current month for the filter date pickers, not a day count; it is
     * refreshed on each picker open.
     */
    private int maxDays;
    private TextView repoLabel;
    protected TextView fieldLabel;
    private TextView chargeLabel;
    protected TextView amountLabel;
    protected TextView dueLabel;
    protected TextView dateLabel;
    private TextView countText;
    private Button cancelButton2;
    private Button submitButton2;
    private TextView actionTextView, chargeLabel2;
    /**
     * Index of the form field whose image is being chosen; the image click sets it so
     * onActivityResult writes the result into answers at that index.
     */
    private int entryCount;
    private Button actionButton;
    private String currentValue;
    private EditText contractNoEdit;
    private TextView statusText;
    /**
     * True when the "yard_authorization" preference is 1; with role "1" it makes the vehicle
     * category options come from the local database.
     */
    private boolean isRepoMode;
    private TextView amountView;
    /**
     * Day of the month handed to the filter date pickers, refreshed on each open.
     */
    private int pendingCount;
    private String filterOneText;
    private FilterRowAdapter filterAdapter;
    protected String vehicleRegNo;
    protected TextView countText1;

    /**
     * Request codes matched in onRequestPermissionsResult and onActivityResult; the location
     * permission request uses the literal code 1.
     */
    private static final int REQUEST_CAMERA_PERMISSION = 101;
    private static final int REQUEST_STORAGE_PERMISSION = 102;
    private static final int PICK_IMAGE_REQUEST = 112;
    private static final int REQUEST_IMAGE_CAPTURE = 111;
    private static final int ACTION_CAPTURED = 115;
    private static final int REPLACEMENT_CAPTURED = 116;

    public InQueueFragment() {
        // Fills the shared filter maps; HashMap.put replaces existing keys, so repeated
        // construction leaves the same pairs.
        entryFilters.put("All", 0);
        entryFilters.put("Lead Not Initiated", 1);
        entryFilters.put("Repo Pending", 2);
        entryFilters.put("Only Repo Completed", 3);
        entryFilters.put("Entry Pending", 4);
        directFilterIds.put("All", 0);
        directFilterIds.put("Release Pending", 1);
        directFilterIds.put("Exit Pending", 2);
        directFilterIds.put("Only Release Completed", 3);
    }

    private void deleteFile(File file) {
        // Removes a file after a failed or impossible download so a later exists() check in the
        // open-or-download methods does not treat a partial copy as stored; a file that was never
        // created is skipped.
        if (file.exists()) {
            file.delete();
        }
    }

    private void openExitScreen(VehicleDetails vehicle) {
        // The getters do not share the extras' names; the pairing follows how parseLeadResponse
        // and searchInqueue fill VehicleDetails, for example contract_no via setRegistrationNo,
        // chassis_no via setInsuranceType, engine_no via setMaintenanceDate and no_of_days via
        // setOwnerPhone.
        intent = new Intent(getActivity(), StepExitScreen.class);
        intent.putExtra("login_id", loginId);
        intent.putExtra("req_type", requestType);
        intent.putExtra("yms_id", vehicle.getVehicleId());
        intent.putExtra("contract_no", vehicle.getRegistrationNo());
        intent.putExtra("engine_no", vehicle.getMaintenanceDate());
        intent.putExtra("chassis_no", vehicle.getInsuranceType());
        intent.putExtra("reg_no", vehicle.getVin());
        intent.putExtra("branch_code", vehicle.getImportDate());
        intent.putExtra("lead_date", vehicle.getInspectionDate());
        // lead_from 1 marks a launch from a queue card; the entry check and the register-data path
        // send 3 instead.
        intent.putExtra("lead_from", 1);
        intent.putExtra("no_of_days", vehicle.getOwnerPhone());
        intent.putExtra("release_date", vehicle.getOwnerEmail());
        intent.putExtra("charge_per_day", vehicle.getEngineCode());
        intent.putExtra("max_amount", vehicle.getExportStatus());
        intent.putExtra("advance_paid", vehicle.getImageUrl());
        intent.putExtra("wavier_amt", vehicle.getOwnerName());
        intent.putExtra("exit_date", vehicle.getInsuranceExpiry());
        intent.putExtra("exit_time", vehicle.getRoadTaxExpiry());
        intent.putExtra("auth_person_name", vehicle.getDoorCount());
        intent.putExtra("auth_person_mobile", vehicle.getEmissionStandard());
        intent.putExtra("online_payment_options", vehicle.getTransmissionType());
        startActivity(intent);
    }

    private void checkEntryContract() {
        // Direct entry submit: trims the contract input, requires it non-empty and a network, and
        // posts it to entryCheck. A "vd" hit fills the lead fields and opens the release form in
        // place; any other request type opens StepOneScreen with the returned values.
        contractNumber = contractInput.getText().toString().trim();
        if (TextUtils.isEmpty(contractNumber)) {
            // The error reads "Please " followed by whatever title configurePermissionView put on
            // directTitleText.
            showErrorDialog(context, "Please " + directTitleText.getText().toString());
        } else if (NetworkUtils.isNetworkAvailable(context)) {
            try {
                HashMap<String, String> params = new HashMap<>();
                params.put("userid", loginId);
                params.put("contractNumber", contractNumber);
                params.put("reqtype", requestType);
                params.put("clientId", String.valueOf(clientId));
                JsonRequestTask.JsonResponseListener responseListener = new JsonRequestTask.JsonResponseListener() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        try {
                            responseStatus = response.getString("response_status");
                            if (responseStatus.equalsIgnoreCase("TRUE")) {
                                // Exit requests stay on this screen; loadReleaseForm pre-fills its
                                // rows from these fields, so they must be set before it runs.
                                if (requestType.equalsIgnoreCase("vd")) {
                                    ymsId = response.optString("yms_id");
                                    contractNo = response.optString("contract_no");
                                    regNo = response.optString("reg_no");
                                    make = response.optString("make");
                                    model = response.optString("model");
                                    variant = response.optString("variant");
                                    branchCode = response.optString("client_branch");
                                    // A missing date_time passes "NA" through formatDateString
                                    // instead of failing.
                                    dateTime = AppUtils.formatDateString(response.has("date_time") ? response.getString("date_time") : "NA");
                                    loadReleaseForm();
                                } else {
                                    intent = new Intent(getActivity(), StepOneScreen.class);
                                    intent.putExtra("login_id", loginId);
                                    intent.putExtra("req_type", requestType);
                                    intent.putExtra("page_no", "1");
                                    intent.putExtra("yms_id", response.has("yms_id") ? response.getString("yms_id") : "");
                                    // Without a contract_no in the reply, the number the user
                                    // typed is passed on.
                                    intent.putExtra("contract_no", response.has("contract_no") ? response.getString("contract_no") : contractNumber);
                                    intent.putExtra("engine_no", response.has("engine_no") ? response.getString("engine_no") : "");
                                    intent.putExtra("chassis_no", response.has("chassis_no") ? response.getString("chassis_no") : "");
                                    intent.putExtra("reg_no", response.has("reg_no") ? response.getString("reg_no") : "");
                                    intent.putExtra("branch_code", "NA");
                                    intent.putExtra("lead_date", AppUtils.formatDateString(response.has("date_time") ? response.getString("date_time") : "NA"));
                                    // lead_from 3 marks a launch from a direct lookup rather than
                                    // a queue card.
                                    intent.putExtra("lead_from", 3);
                                    intent.putExtra("rfid_status", response.has("rfid_status") ? response.getString("rfid_status") : "");
                                    intent.putExtra("category", response.optString("vehicle_category"));
                                    startActivity(intent);
                                }
                            } else {
                                // A non-TRUE status only shows the server message; the typed
                                // number stays for another try.
                                AppUtils.showToastText(context, response.optString("message"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(String error) {
                        AppUtils.showToastText(context, error);
                    }
                };
                new JsonRequestTask(context, responseListener, params, "post/v1/entryCheck", "POST", AppUtils.isSpecialCode(clientId), AppUtils.isSpecialCode(clientId)).execute(new Void[0]);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // Offline, nothing is sent and only the network message is shown.
            AppUtils.showNetworkErrorSnackbar(context);
        }
    }

    private void openRepoScreen(VehicleDetails vehicle) {
        // Opens the first step for a queued item with all its stored details, keyed as in
        // openExitScreen plus the repo, entry, billing and buffer values. year is the int from
        // getSeatingCapacity turned into text, so a lead without a year sends "0".
        intent = new Intent(getActivity(), StepOneScreen.class);
        intent.putExtra("login_id", loginId);
        intent.putExtra("req_type", requestType);
        intent.putExtra("page_no", "1");
        intent.putExtra("lead_from", 1);
        intent.putExtra("yms_id", vehicle.getVehicleId());
        intent.putExtra("contract_no", vehicle.getRegistrationNo());
        intent.putExtra("engine_no", vehicle.getMaintenanceDate());
        intent.putExtra("chassis_no", vehicle.getInsuranceType());
        intent.putExtra("reg_no", vehicle.getVin());
        intent.putExtra("branch_code", vehicle.getImportDate());
        intent.putExtra("lead_date", vehicle.getInspectionDate());
        intent.putExtra("rfid_status", vehicle.getAccidentStatus());
        intent.putExtra("no_of_days", vehicle.getOwnerPhone());
        intent.putExtra("release_date", vehicle.getOwnerEmail());
        intent.putExtra("charge_per_day", vehicle.getEngineCode());
        intent.putExtra("max_amount", vehicle.getExportStatus());
        intent.putExtra("advance_paid", vehicle.getImageUrl());
        intent.putExtra("wavier_amt", vehicle.getOwnerName());
        intent.putExtra("pre_repo_date", vehicle.getSeatCount());
        intent.putExtra("category", vehicle.getEngineNumber());
        intent.putExtra("year", String.valueOf(vehicle.getSeatingCapacity()));
        intent.putExtra("make", vehicle.getPlateType());
        intent.putExtra("model", vehicle.getGrossWeight());
        intent.putExtra("variant", vehicle.getCylinderCount());
        intent.putExtra("location", vehicle.getStateCode());
        intent.putExtra("entry_date", vehicle.getBodyType());
        intent.putExtra("entry_time", vehicle.getInsuranceCompany());
        intent.putExtra("exit_date", vehicle.getInsuranceExpiry());
        intent.putExtra("exit_time", vehicle.getRoadTaxExpiry());
        intent.putExtra("repo_type", vehicle.getNetWeight());
        // Always sent empty from this path.
        intent.putExtra("ve_check_repo_date", "");
        intent.putExtra("online_payment_options", vehicle.getTransmissionType());
        intent.putExtra("billing_type", vehicle.getOwnerAddress());
        intent.putExtra("buffer_days", vehicle.getRoadTaxAmount());
        startActivity(intent);
    }

    private void applyCompactLayout() {
        // Layout for roles other than "1" and for a role-"1" search result: hides the filter
        // label, gives the client detail 0.75 of the row, pins the count to the parent's right
        // edge and sets 12sp text; adjustCountLayout reverses it.
        emptyView.setVisibility(View.GONE);
        clientDetailLayout.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 0.75f));
        RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) countView.getLayoutParams();
        param.addRule(RelativeLayout.BELOW, 0); // Clear anchor
        // The value 1 is RelativeLayout.TRUE, turning the right-edge rule on.
        param.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 1);
        countView.setLayoutParams(param);
        headerText.setTextSize(12f);
        countText.setTextSize(12f);
        countView.setTextSize(12f);
    }

    private void openTraceScreen(VehicleDetails vehicle) {
        // Starts the trace step with request type "tracevehicle" under REPLACEMENT_CAPTURED, so a
        // RESULT_OK return runs updateEntryStatus for the item in ymsId.
        intent = new Intent(getActivity(), StepOneScreen.class);
        intent.putExtra("login_id", loginId);
        intent.putExtra("req_type", "tracevehicle");
        intent.putExtra("page_no", "1");
        intent.putExtra("lead_from", 1);
        intent.putExtra("yms_id", vehicle.getVehicleId());
        intent.putExtra("contract_no", vehicle.getRegistrationNo());
        intent.putExtra("engine_no", vehicle.getMaintenanceDate());
        intent.putExtra("chassis_no", vehicle.getInsuranceType());
        intent.putExtra("reg_no", vehicle.getVin());
        intent.putExtra("branch_code", vehicle.getImportDate());
        intent.putExtra("lead_date", vehicle.getInspectionDate());
        intent.putExtra("year", String.valueOf(vehicle.getSeatingCapacity()));
        intent.putExtra("make", vehicle.getPlateType());
        intent.putExtra("model", vehicle.getGrossWeight());
        intent.putExtra("variant", vehicle.getCylinderCount());
        intent.putExtra("location", vehicle.getStateCode());
        intent.putExtra("customer_name", vehicle.getMileage());
        intent.putExtra("customer_address", vehicle.getOriginCountry());
        startActivityForResult(intent, REPLACEMENT_CAPTURED);
    }

    private void downloadRepoKit(File file, String name) {
        // Second stage of a repo kit download, after downloadRepoKit2 stored kitUrl; it streams
        // that URL into file. Offline, the file is removed and the network message shown, and the
        // dialog stays open.
        if (NetworkUtils.isNetworkAvailable(context)) {
            new FileDownloader(file, kitUrl, new FileDownloader.DownloadListener() {
                @Override
                public void onStart() {

                }

                @Override
                public void onSuccess() {
                    downloadDialog.dismiss();
                    // The folder in the message is the absolute path with the file name removed:
                    // "/d/kits/7_AB.pdf" minus "7_AB.pdf" leaves "/d/kits/".
                    AppUtils.showPdfOpenSnackbar(context, (repoKitLabel.isEmpty() ? "Repo kit" : repoKitLabel) + " '" + name + "' stored to" + file.getAbsolutePath().replace(name, ""), file.getAbsolutePath(), 0);
                    // Marks the list item and its database row as repo kit done, which happens
                    // only when the item's code was "0" when the action began.
                    markRepoCompleted();
                }

                @Override
                public void onFailure() {
                    downloadDialog.dismiss();
                    // Removing the partial file makes the next tap download again instead of
                    // reporting a stored copy.
                    deleteFile(file);
                    AppUtils.showSnackbar(context, (repoKitLabel.isEmpty() ? "Repo kit" : repoKitLabel) + " download failed! Please try again.", 0);
                }
            });
        } else {
            deleteFile(file);
            AppUtils.showNetworkErrorSnackbar(context);
        }
    }

    final void updateCounts(List<VehicleDetails> items) {
        // Refreshes the count and hands items to the current adapter; used after a paged append
        // and when the search box is cleared. The count reads "- N", with "*" when N fills whole
        // pages: 40 gives "- 40*", 35 gives "- 35", and 0 also gets the star. Any exception, such
        // as a null adapter, is only logged.
        try {
            String countText = "- " + String.valueOf(items.size());
            if (items.size() % pageSize == 0)
                countText += "*";
            // this.countText is the TextView field; the local string of the same name shadows it.
            this.countText.setText(countText);
            countView.setText(countLabel);

            adapter2.setItems(items);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void downloadReleaseLetterPdf() {
        // Opens or downloads the release letter of the item under action, named
        // ymsId_contractNo.pdf in the release letter folder; ymsId "7" and contract "AB1" give
        // "7_AB1.pdf". An existing file is reported without any request.
        String filename = String.format("%s.pdf", ymsId + "_" + contractNo);
        String directory = AppUtils.getReleaseLetterDir(context, storagePath);
        File file = new File(directory, filename);
        if (file.exists()) {
            downloadDialog.dismiss();
            AppUtils.showPdfOpenSnackbar(context, "Release letter '" + filename + "' stored to" + file.getAbsolutePath().replace(filename, ""), file.getAbsolutePath(), 0);
        } else {
            // A missing file first asks getReleaseLetter for the URL, then downloads it.
            downloadReleaseLetter(file, filename);
        }
    }

    private void markReleased() {
        // After the release letter is delivered, sets status "1" on the first visible item whose
        // id equals ymsId ignoring case, saves it and redraws. Nothing changes unless the item's
        // status was "0" when its action started, and a later duplicate id is left alone.
        if (releaseNo.equalsIgnoreCase("0")) {
            List<VehicleDetails> items = adapter2.getVisibleItems();
            for (int i = 0; i < items.size(); i++) {
                if (items.get(i).getVehicleId().equalsIgnoreCase(ymsId)) {
                    items.get(i).setVehicleCategoryCode("1");
                    categoryProvider.updateReleaseLetterStatus(ymsId, requestType, "1", AppUtils.isSpecialCode(clientId));
                    adapter2.notifyDataSetChanged();
                    break;
                }
            }
        }
    }

    private void downloadReleaseLetterDoc(String ymsId, String contractNo) {
        // Release letter download for the asset dialog: the file is named ymsId, "_" and the
        // second argument, with ".doc", and an existing file is shown as a link inside the
        // still-open dialog rather than in a snackbar. showAssetDialog passes the item's
        // getRegistrationNo as the second argument.
        String filename = String.format("%s.doc", ymsId + "_" + contractNo);
        String directory = AppUtils.getReleaseLetterDir(context, storagePath);
        File file = new File(directory, filename);
        if (file.exists()) {
            downloadDialog.showDownloadLink("Release letter '" + filename + "' stored to" + file.getAbsolutePath().replace(filename, ""), file.getAbsolutePath());
        } else {
            downloadReleaseLetterById(ymsId, file, filename);
        }
    }

    private void markReleasedById(String ymsId) {
        // Same update as markReleased for an explicit id, with no status gate and a guard for a
        // missing adapter or item list.
        if (adapter2 != null && adapter2.getVisibleItems() != null) {
            List<VehicleDetails> items = adapter2.getVisibleItems();
            for (int i = 0; i < items.size(); i++) {
                if (items.get(i).getVehicleId().equalsIgnoreCase(ymsId)) {
                    items.get(i).setVehicleCategoryCode("1");
                    categoryProvider.updateReleaseLetterStatus(ymsId, requestType, "1", AppUtils.isSpecialCode(clientId));
                    adapter2.notifyDataSetChanged();
                    break;
                }
            }
        }
    }

    private void downloadReleaseLetterFile(File file, String fileName) {
        // Downloads releaseLetterUrl into file; success closes the dialog, reports the folder and
        // calls markReleased, failure removes the partial file and asks for a retry.
        if (NetworkUtils.isNetworkAvailable(context)) {
            new FileDownloader(file, releaseLetterUrl, new FileDownloader.DownloadListener() {
                @Override
                public void onStart() {

                }

                @Override
                public void onSuccess() {
                    downloadDialog.dismiss();
                    AppUtils.showPdfOpenSnackbar(context, "Release letter '" + fileName + "' stored to" + file.getAbsolutePath().replace(fileName, ""), file.getAbsolutePath(), 0);
                    markReleased();
                }

                @Override
                public void onFailure() {
                    downloadDialog.dismiss();
                    deleteFile(file);
                    AppUtils.showSnackbar(context, "Release letter download failed! Please try again.", 0);
                }
            });
        } else {
            deleteFile(file);
            AppUtils.showNetworkErrorSnackbar(context);
        }
    }

    private void markRepoCompleted() {
        // Sets the repo kit flag to "1" on the first visible item matching ymsId and persists it,
        // only when repoKitCode was "0". In RMS mode specialCode is always false whatever the
        // client id.
        boolean specialCode = !isRms && AppUtils.isSpecialCode(clientId);
        if (repoKitCode.equalsIgnoreCase("0")) {
            List<VehicleDetails> items = adapter2.getVisibleItems();
            for (int i = 0; i < items.size(); i++) {
                if (items.get(i).getVehicleId().equalsIgnoreCase(ymsId)) {
                    items.get(i).setRegistrationDate("1");
                    categoryProvider.updateRepoKit(ymsId, requestType, "1", specialCode);
                    adapter2.notifyDataSetChanged();
                    break;
                }
            }
        }
    }

    private void downloadReleaseLetterUrl(String ymsId, String url, File file, String fileName) {
        // Downloads url into file for the asset dialog; the dialog stays open with its spinner
        // hidden and the stored path offered as a link, and the id is then marked by
        // markReleasedById.
        if (NetworkUtils.isNetworkAvailable(context)) {
            new FileDownloader(file, url, new FileDownloader.DownloadListener() {
                @Override
                public void onStart() {

                }

                @Override
                public void onSuccess() {
                    downloadDialog.setProgressVisibility(View.GONE);
                    downloadDialog.showDownloadLink("Release letter '" + fileName + "' stored to" + file.getAbsolutePath().replace(fileName, ""), file.getAbsolutePath());
                    markReleasedById(ymsId);
                }

                @Override
                public void onFailure() {
                    downloadDialog.setProgressVisibility(View.GONE);
                    deleteFile(file);
                    AppUtils.showToastMessage(context, "Release letter download failed! Please try again.");
                }
            });
        } else {
            deleteFile(file);
            AppUtils.showNetworkErrorSnackbar(context);
        }
    }

    private void markExitCompleted(Intent data) {
        // Handles the prepolice step's RESULT_OK: when the item's repo status was "0", sets it to
        // "1", stores the returned prePoliceDate (formatted, or "NA") on the item and in the
        // database, and redraws. A null data intent throws here and the try in onActivityResult
        // catches it.
        boolean specialCode = !isRms && AppUtils.isSpecialCode(clientId);
        String newDate = AppUtils.formatDateOrNA(data.getStringExtra("prePoliceDate"));
        if (displayMode.equalsIgnoreCase("0")) {
            List<VehicleDetails> items = adapter2.getVisibleItems();
            for (int i = 0; i < items.size(); i++) {
                if (items.get(i).getVehicleId().equalsIgnoreCase(ymsId)) {
                    items.get(i).setFuelType("1");
                    items.get(i).setSeatCount(newDate);
                    categoryProvider.updateRepoStatus(ymsId, requestType, "1", newDate, specialCode);
                    adapter2.notifyDataSetChanged();
                    break;
                }
            }
        }
    }


    // Tells where an already downloaded PDF is stored, otherwise downloads it.
    private void openReleaseLetter() {
        // The file is ymsId_contractNo.pdf in the repo kit folder; when missing, downloadRepoKit2
        // fetches the URL and then downloadRepoKit saves it.
        String rlFileName = String.format("%s.pdf", ymsId+"_"+contractNo);
        String fileDir = AppUtils.getRepokitDir(context, storagePath);
        File file = new File(fileDir, rlFileName);
        if (file.exists()) {
            downloadDialog.dismiss();
            AppUtils.showPdfOpenSnackbar(context, ((repoKitLabel.isEmpty()) ? "Repo kit" : repoKitLabel) + " '" + rlFileName + "' stored to"
                    + file.getAbsolutePath().replace(rlFileName, ""), file.getAbsolutePath(), 0);
        } else {
            downloadRepoKit2(file, rlFileName);
        }
    }

    // Marks the matching queue item with status "1", stores it and refreshes the list.
    private void updateEntryStatus(Intent response) {
        boolean isSpecialTaceClient = (!isRms) && AppUtils.isSpecialCode(clientId);

        // Gated on branchName, which holds the card's trace status copied in onTertiaryAction;
        // only "0" leads to an update, and only the first item with a matching id is changed and
        // saved.
        if (this.branchName.equalsIgnoreCase("0")) {
            List<VehicleDetails> recordList = adapter2.getVisibleItems();

            for (int i = 0; i < recordList.size(); i++) {
                VehicleDetails data = recordList.get(i);
                if (data.getVehicleId().equalsIgnoreCase(ymsId)) {
                    data.setDealerCode("1");
                    categoryProvider.updateTaceStatus(ymsId, requestType,"1",isSpecialTaceClient);
                    adapter2.notifyDataSetChanged();
                    break;
                }
            }
        }
    }


    // Sends the release letter email for the currently selected ymsId.
    private void sendReleaseEmail(String releaseEmailId) {
        // Uses the dialog's own progress indicator. Success closes the dialog and runs
        // markReleased; a refusal or error keeps it open with the message so the address can be
        // changed and sent again.
        if (NetworkUtils.isNetworkAvailable(context)) {
            try {
                HashMap<String, String> params = new HashMap<>();
                params.put("userid", loginId);
                params.put("yms_id", ymsId);
                params.put("emailid", releaseEmailId);
                params.put("reqtype", "RL");
                params.put("clientId", String.valueOf(clientId));
                downloadDialog.setProgressVisibility(View.VISIBLE);

                new JsonRequestTask(context, false, new JsonRequestTask.JsonResponseListener() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        String status = response.optString("response_status");
                        String message = response.optString("message");
                        if (status.equalsIgnoreCase("TRUE")) {
                            downloadDialog.dismiss();
                            AppUtils.showSnackbar(context, message, 0);
                            markReleased();
                        } else {
                            downloadDialog.setProgressVisibility(View.GONE);
                            AppUtils.showToastText(context, message);
                        }
                    }

                    @Override
                    public void onError(String error) {
                        downloadDialog.setProgressVisibility(View.GONE);
                        AppUtils.showToastText(context, error);
                    }
                }, params, "post/v1/emailReleaseLetter", "POST",
                        AppUtils.isSpecialCode(clientId), AppUtils.isSpecialCode(clientId)).execute()
                ;
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else AppUtils.showNetworkErrorSnackbar(context);
    }

    // Adapts UI visibility and labels for the current permission mode.
    private void configurePermissionView(Bundle requestBundle) {
        // Reads permission_type from the arguments and defaults to 0: 0 shows the list, 1 the
        // contact search frame, 2 the direct panel. Any other value leaves visibility unchanged.
        // The title and hint for "ve" and "vd" come from per-client preferences when set,
        // otherwise from the fixed agreement strings.
        int screenMode = 0;
        if (requestBundle != null && requestBundle.containsKey("permission_type")) {
            screenMode = requestBundle.getInt("permission_type");
        }

        switch (screenMode) {
            case 1:
                // Mode 1 shows only the contact search frame; the list, counts, empty view and
                // direct panel are hidden.
                contentLayout.setVisibility(View.GONE);
                contactSearchFrame.setVisibility(View.VISIBLE);
                containerView.setVisibility(View.INVISIBLE);
                cancelButton2.setVisibility(View.GONE);
                countView.setVisibility(View.GONE);
                countText.setVisibility(View.GONE);
                refreshLayout.setVisibility(View.GONE);
                recyclerView.setVisibility(View.GONE);
                emptyView.setVisibility(View.GONE);
                break;
            case 0:
                // Mode 0 shows the list with its counts; both direct frames are made INVISIBLE, so
                // they keep their space in the layout.
                contentLayout.setVisibility(View.GONE);
                countView.setVisibility(View.VISIBLE);
                countText.setVisibility(View.VISIBLE);
                refreshLayout.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.VISIBLE);
                contactSearchFrame.setVisibility(View.INVISIBLE);
                containerView.setVisibility(View.INVISIBLE);
                break;
            case 2:
                // Mode 2 shows the direct panel; its label is the direct_reposession string for
                // "ra", direct_surrender for "ve" and release_request for every other type.
                contentLayout.setVisibility(View.VISIBLE);
                contactSearchFrame.setVisibility(View.INVISIBLE);
                containerView.setVisibility(View.INVISIBLE);
                countView.setVisibility(View.GONE);
                countText.setVisibility(View.GONE);
                refreshLayout.setVisibility(View.GONE);
                recyclerView.setVisibility(View.GONE);
                emptyView.setVisibility(View.GONE);
                if (requestType.equalsIgnoreCase("ra")){
                    actionTextView.setText(context.getString(R.string.direct_reposession));
                }else if(requestType.equalsIgnoreCase("ve")){
                    actionTextView.setText(context.getString(R.string.direct_surrender));
                }else {
                    actionTextView.setText(context.getString(R.string.release_request));
                }
                break;
        }

        String entryTitle = PrefHelper.getStringPref(AppConfig.getInstance(), "entry_title_" + clientId);
        String exitTitle = PrefHelper.getStringPref(AppConfig.getInstance(), "exit_title_" + clientId);

        // An empty title preference falls through to the default title and hint.
        if (requestType.equalsIgnoreCase("ve") && entryTitle.length() > 0) {
                directTitleText.setText(entryTitle);
                String entryHint = PrefHelper.getStringPref(AppConfig.getInstance(), "entry_hint_" + clientId);
                contractInput.setHint(entryHint);
        } else if (requestType.equalsIgnoreCase("vd") && exitTitle.length() > 0) {
                directTitleText.setText(exitTitle);
                String exitHint = PrefHelper.getStringPref(AppConfig.getInstance(), "exit_hint_" + clientId);
                contractInput.setHint(exitHint);
        } else {
                directTitleText.setText(R.string.enter_agreement_no);
                contractInput.setHint(R.string.enter_yms_id_here);
        }
    }

    // Sends the release letter email for a specific queue card.
    private void sendReleaseEmailFor(String releaseYmsId, String loginEmailId) {
        // Unlike sendReleaseEmail, success keeps the dialog open and switches it to its download
        // details, then marks the given id with no status gate.
        if (NetworkUtils.isNetworkAvailable(context)) {
            try {
                HashMap<String, String> params = new HashMap<>();
                params.put("userid", loginId);
                params.put("yms_id", releaseYmsId);
                params.put("emailid", loginEmailId);
                params.put("reqtype", "RL");
                params.put("clientId", String.valueOf(clientId));
                downloadDialog.setProgressVisibility(View.VISIBLE);

                new JsonRequestTask(context, false, new JsonRequestTask.JsonResponseListener() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        String status = response.optString("response_status");
                        String message = response.optString("message");
                        if (status.equalsIgnoreCase("TRUE")) {
                            downloadDialog.setProgressVisibility(View.GONE);
                            AppUtils.showToastMessage(context, message);
                            downloadDialog.showDownloadDetails();
                            InQueueFragment.this.markReleasedById(releaseYmsId);
                        } else {
                            downloadDialog.setProgressVisibility(View.GONE);
                            AppUtils.showToastMessage(context, message);
                        }
                    }

                    @Override
                    public void onError(String error) {
                        downloadDialog.setProgressVisibility(View.GONE);
                        AppUtils.showToastMessage(context, error);
                    }
                }, params, "post/v1/emailReleaseLetter", "POST",
                        AppUtils.isSpecialCode(clientId), AppUtils.isSpecialCode(clientId)).execute();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else AppUtils.showNetworkErrorSnackbar(context);
    }

    // Emails the pre-police repo kit.
    private void sendPrepoliceEmail(String reportEmailId) {
        // Success closes the dialog and runs markRepoCompleted, which updates only an item whose
        // kit status was "0"; a refusal or error keeps the dialog open with its spinner hidden.
        if (NetworkUtils.isNetworkAvailable(context)) {
            try {
                HashMap<String, String> params = new HashMap<>();
                params.put("userid", loginId);
                params.put("yms_id", ymsId);
                params.put("contract_no", contractNo);
                params.put("type", "email");
                params.put("emailid", reportEmailId);
                params.put("reqtype", "prepolice");
                params.put("clientId", String.valueOf(clientId));
                downloadDialog.setProgressVisibility(View.VISIBLE);
                new JsonRequestTask(context, false, new JsonRequestTask.JsonResponseListener() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        String status = response.optString("response_status");
                        String message = response.optString("message");
                        if (status.equalsIgnoreCase("TRUE")) {
                            downloadDialog.dismiss();
                            AppUtils.showSnackbar(context, message, 0);
                            markRepoCompleted();
                        } else {
                            downloadDialog.setProgressVisibility(View.GONE);
                            AppUtils.showToastText(context, message);
                        }
                    }

                    @Override
                    public void onError(String error) {
                        downloadDialog.setProgressVisibility(View.GONE);
                        AppUtils.showToastText(context, error);
                    }
                }, params, "post/v1/repokit", "POST", AppUtils.isSpecialCode(clientId),
                        AppUtils.isSpecialCode(clientId)).execute();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else AppUtils.showNetworkErrorSnackbar(context);
    }

    // Validates asset registration for direct mode or the current queue item before proceeding.
    private void validateAssetRegistration(VehicleDetails selectedData) {
        // Posts the card's ids to assetRegisterValidation and branches on the reply. For "vd",
        // exit_flag 0 shows the asset dialog, 1 opens the release form, 2 passes the item to
        // listener. For other types, entry_flag 0 opens the repo step, 1 opens StepOneScreen from
        // the reply, 2 passes the item to listener. A false status shows the message in an error
        // dialog; other flags do nothing.
        try {
            HashMap<String, String> params = new HashMap<>();
            params.put("client_id", String.valueOf(clientId));
            params.put("user_id", loginId);
            params.put("req_type", requestType);
            params.put("ymsid", selectedData.getVehicleId());
            String commonContractNumber = selectedData.getRegistrationNo();
            params.put("contract_no", commonContractNumber);
            String commonRegNo = selectedData.getVin();
            params.put("reg_no", commonRegNo);

            new JsonRequestTask(context, true, new JsonRequestTask.JsonResponseListener() {
                @Override
                public void onSuccess(JSONObject response) {
                    try {
                        String status = response.getString("status");
                        if (status.equalsIgnoreCase("TRUE")) {
                            if (requestType.equalsIgnoreCase("vd")) {
                                String exitFlag = response.optString("exit_flag");
                                // The payment options from the reply replace the card's copy
                                // before any branch, so the exit screen receives the current
                                // value.
                                selectedData.setTransmissionType(response.optString("onlinePaymentOptions"));
                                if (exitFlag.equalsIgnoreCase("0")) {

                                    // Chassis and engine numbers from the reply overwrite the
                                    // card's copies, with "" when absent.
                                    String chassisNo = response.has("chassis_no") ? response.getString("chassis_no") : "";
                                    selectedData.setInsuranceType(chassisNo);
                                    String engineNo = response.has("engine_no") ? response.getString("engine_no") : "";
                                    selectedData.setMaintenanceDate(engineNo);
                                    showAssetDialog(selectedData);
                                }
                                else if (exitFlag.equalsIgnoreCase("1")) {
                                    ymsId = response.optString("yms_id");
                                    contractNo = response.optString("contract_no");
                                    regNo = response.optString("reg_no");
                                    make = response.optString("make");
                                    model = response.optString("model");
                                    variant = response.optString("variant");
                                    branchCode = response.optString("client_branch");
                                    String date = response.has("date_time") ? response.getString("date_time") : "NA";
                                    dateTime = AppUtils.formatDateString(date);
                                    String chassisNo = response.has("chassis_no") ? response.getString("chassis_no") : "";
                                    selectedData.setInsuranceType(chassisNo);

                                    String engineNo = response.has("engine_no") ? response.getString("engine_no") : "";
                                    selectedData.setMaintenanceDate(engineNo);

                                    // Kept so requestRepoRelease can reopen the asset dialog for
                                    // this vehicle once the release is requested.
                                    leadModel = selectedData;
                                    loadReleaseForm();

                                } else if (exitFlag.equalsIgnoreCase("2")) {
                                    if (listener!=null){
                                        // The bottom bar is hidden before the hand-off when the
                                        // YMS filter is on for this client.
                                        if (PrefHelper.getBooleanPref(AppConfig.getInstance(), "is_yms_filter_" + clientId))
                                        bottomAppBar.setVisibility(View.GONE);
                                        listener.onResult(requestType,new Gson().toJson(selectedData));
                                    }
                                }
                            } else {
                                String entryFlag = response.optString("entry_flag");
                                if (entryFlag.equalsIgnoreCase("0")) {
                                    String chassisNo = response.has("chassis_no") ? response.getString("chassis_no") : "";
                                    selectedData.setInsuranceType(chassisNo);
                                    String engineNo = response.has("engine_no") ? response.getString("engine_no") : "";
                                    selectedData.setMaintenanceDate(engineNo);
                                    openRepoScreen(selectedData);
                                } else if (entryFlag.equalsIgnoreCase("1")) {
                                    intent = new Intent(getActivity(), StepOneScreen.class);
                                    intent.putExtra("login_id", loginId);
                                    intent.putExtra("req_type", requestType);
                                    String oneStr = "1";
                                    intent.putExtra("page_no", oneStr);
                                    String ymsIdWithDash = response.has("yms_id") ? response.getString("yms_id") : "";
                                    intent.putExtra("yms_id", ymsIdWithDash);
                                    // Falls back to contractNumber, the last direct-entry input,
                                    // when the reply has no contract_no.
                                    String contractNo = response.has("contract_no") ? response.getString("contract_no") : contractNumber;
                                    intent.putExtra("contract_no", contractNo);
                                    String engineNo = response.has("engine_no") ? response.getString("engine_no") : "";
                                    intent.putExtra("engine_no", engineNo);
                                    String chassisNo = response.has("chassis_no") ? response.getString("chassis_no") : "";
                                    intent.putExtra("chassis_no", chassisNo);
                                    String regNo = response.has("reg_no") ? response.getString("reg_no") : "";
                                    intent.putExtra("reg_no", regNo);
                                    String branchCode = "NA";
                                    intent.putExtra("branch_code", branchCode);
                                    String date = response.has("date_time") ? response.getString("date_time") : "NA";
                                    intent.putExtra("lead_date", AppUtils.formatDateString(date));
                                    intent.putExtra("lead_from", 3);
                                    String yardStatus = response.has("rfid_status") ? response.getString("rfid_status") : "";
                                    intent.putExtra("rfid_status", yardStatus);
                                    intent.putExtra("category",response.optString("vehicle_category"));
                                    // This reply carries the entry date and time as e_e_date and
                                    // e_e_time.
                                    intent.putExtra("entry_date",response.optString("e_e_date"));
                                    intent.putExtra("entry_time",response.optString("e_e_time"));

                                    String year = response.has("year") ? response.getString("year") : "";
                                    intent.putExtra("year", year);
                                    String make = response.has("make") ? response.getString("make") : "NA";
                                    intent.putExtra("make", make);
                                    String model = response.has("model") ? response.getString("model") : "NA";
                                    intent.putExtra("model", model);
                                    String variant = response.has("variant") ? response.getString("variant") : "NA";
                                    intent.putExtra("variant", variant);

                                    String location = response.has("location") ? response.getString("location") : "NA";
                                    intent.putExtra("location", location);
                                    startActivity(intent);
                                } else if (entryFlag.equalsIgnoreCase("2")) {

                                    if (listener!=null){
                                        if (PrefHelper.getBooleanPref(AppConfig.getInstance(), "is_yms_filter_" + clientId))
                                            bottomAppBar.setVisibility(View.GONE);

                                        listener.onResult(requestType,new Gson().toJson(selectedData));
                                    }
                                }
                            }
                        } else {
                            String message = response.optString("message");
                            detailDialog = new CommonDialog(context, CommonDialog.DialogType.ERROR_TYPE, context.getString(R.string.app_name),
                                    message, "OK", new CommonDialog.OnConfirmListener() {
                                @Override
                                public void onConfirm() {
                                    detailDialog.dismiss();
                                }
                            });
                            detailDialog.show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(String error) {
                    AppUtils.showToastText(context, error);
                }
            }, params, NativeLib.getAdminUrl(1), "assetRegisterValidation", "POST", false, false).execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Shows the extra header view and moves the header text below the count layout in a smaller size.
    private void adjustCountLayout() {
        // Layout for role "1": shows the filter label, gives the client detail 0.4 of the row,
        // anchors the header text below the count row instead of the right edge and sets 10sp
        // text; applyCompactLayout reverses it.
        emptyView2.setVisibility(View.VISIBLE);
        clientDetailLayout.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 0.4f));

        RelativeLayout.LayoutParams countParams = (RelativeLayout.LayoutParams) headerText.getLayoutParams();
        countParams.addRule(RelativeLayout.BELOW, R.id.header_count_layout_in_queue_fragment);
        countParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
        headerText.setLayoutParams(countParams);
        countView.setTextSize(10f);
        countText.setTextSize(10f);
        headerText.setTextSize(10f);
    }


    // Displays the required pre-asset dialog for the selected queue item.
    private void showAssetDialog(VehicleDetails selectedData) {
        // The getters hold other data than their names: getNotes is kycStatus, getRemarks kycType,
        // getCustomField kycNumber, getSequenceNo kycDocUrl and getPriceEstimate otp_status, as
        // filled by parseLeadResponse and searchInqueue.
        String reqType = selectedData.getNotes();
        String detailMessage = selectedData.getRemarks();
        String selfieCapture = selectedData.getCustomField();
        String documentsCapture = selectedData.getSequenceNo();
        String otpType = selectedData.getPriceEstimate();

        // Client id 19 never takes the OTP branch.
        if (clientId == 19) {
            otpType = "";
        }

        // The release letter flow flag and release letter status, as filled from
        // release_letter_flow and release_letter_status.
        String releaseLetterType = selectedData.getVehicleCategoryName();
        String categoryValue = selectedData.getVehicleCategoryCode();

        // Checked in order, first match wins: a KYC detail dialog when kycStatus is "1" and type,
        // number and document are all present; else an OTP dialog when otp_status is "1"; else a
        // release letter dialog when the flow flag is "1" and register data is being handled; else
        // the step screen opens at once.
        if (reqType.equals("1") && !detailMessage.equalsIgnoreCase("NA")
                && !selfieCapture.equalsIgnoreCase("NA")
                && !documentsCapture.equalsIgnoreCase("NA")) {
            downloadDialog = new CommonDialog(context, CommonDialog.DialogType.KYC_DETAIL_DIALOG,
                    selectedData.getRegistrationNo(), detailMessage, selfieCapture, documentsCapture,
                    new CommonDialog.OnConfirmListener() {
                        @Override
                        public void onConfirm() {
                            downloadDialog.dismiss();
                            // The "page_new_exit_" preference picks the exit screen over the repo
                            // step screen, here and in every other branch.
                            if (PrefHelper.getBooleanPref(AppConfig.getInstance(), "page_new_exit_" + clientId)) {
                                openExitScreen(selectedData);
                            } else openRepoScreen(selectedData);
                        }
                    });
        } else if (otpType.equals("1")) {
            downloadDialog = new CommonDialog(context, CommonDialog.DialogType.OTP_TYPE, false,
                    new CommonDialog.OnOtpListener() {
                        @Override
                        public void onOtpSubmitted(String otp) {
                            downloadDialog.setProgressVisibility(View.VISIBLE);
                            // The dialog stays open with its spinner until verifyOtp answers.
                            verifyOtp(otp, selectedData);
                        }

                        @Override
                        public void onResendOtp() {
                        }

                        @Override
                        public void onCancel() {
                        }
                    });
        } else if (releaseLetterType.equalsIgnoreCase("1") && hasRegisterData) {
            String rlYmsId =selectedData.getVehicleId();
            // The item's contract number is passed as the second dialog value and later becomes
            // part of the .doc file name.
            String rlEmail = selectedData.getRegistrationNo();
            downloadDialog = new CommonDialog(context, CommonDialog.DialogType.RELEASE_LETTER,
                    rlYmsId, rlEmail, categoryValue, new CommonDialog.OnReleaseLetterListener() {
                @Override
                public void onEmailSubmitted(String email) {
                    sendReleaseEmailFor(rlYmsId,email);
                }

                @Override
                public void onDownloadRequested() {
                    downloadReleaseLetterDoc(rlYmsId,rlEmail);
                }

                @Override
                public void onProceed() {
                    downloadDialog.dismiss();
                    if (PrefHelper.getBooleanPref(AppConfig.getInstance(), "page_new_exit_" + clientId)) {
                        openExitScreen(selectedData);
                    } else openRepoScreen(selectedData);
                }

                @Override
                public void onCancel() {
                    downloadDialog.dismiss();
                }
            });
        } else {
            if (PrefHelper.getBooleanPref(AppConfig.getInstance(), "page_new_exit_" + clientId)) {
                openExitScreen(selectedData);
            } else openRepoScreen(selectedData);
            // No dialog was built on this path, so it returns before show().
            return;
        }
        downloadDialog.show();
    }

    @SuppressLint("ResourceType")
    private View.OnClickListener createOptionClickListener(Button filterButton, int questionIndex, List<SearchOptions> filters,
                                                           TextView titleTextView, int backgroundDrawable, JSONArray titles,
                                                           List<Button> filterButtons) {
        // Click handler of one option button of form field questionIndex; buttons carry their
        // option index as view id. The tapped option gets its colour from titles and is flagged,
        // the others turn grey and are cleared, and the tapped option's name becomes the answer.
        return view -> {
            try {
                for (int j = 0; j < formFields.get(questionIndex).getFilters().size(); j++) {

                    if (filterButton.getId() == j) {
                        AppUtils.setButtonStyle(context, backgroundDrawable, filterButtons.get(j), titles.getString(j));
                        filters.get(j).setIncludeExpired(true);
                        answers[questionIndex] = filters.get(j).getName();

                    } else {
                        AppUtils.setButtonStyle(context, backgroundDrawable, filterButtons.get(j), "#D2D2D2");
                        filters.get(j).setIncludeExpired(false);
                    }
                }

                // The field's value view shows the chosen name, and the field keeps the tapped
                // button as anchor together with the updated option flags.
                titleTextView.setText(filters.get(filterButton.getId()).getName());
                formFields.get(questionIndex).setAnchorView(filterButton);
                formFields.get(questionIndex).setFilters(filters);

                // Payment mode: the answer becomes the option index, and every later field is
                // shown if its token is "NA" or equals that index. Tapping option 1 shows later
                // fields with token "1" and hides those with token "2".
                if (formFields.get(questionIndex).getSubtitle().toLowerCase().contains("payment mode")) {
                    answers[questionIndex] = String.valueOf(filterButton.getId());

                    // enable or disable the dependent questions
                    for (int n = (questionIndex + 1); n < formFields.size(); n++) {
                        if (formFields.get(n).getToken().equalsIgnoreCase("NA")) {
                            formFields.get(n).setEnabled(true);
                        } else {
                            if (String.valueOf(filterButton.getId()).equalsIgnoreCase(formFields.get(n).getToken())) {
                                formFields.get(n).setEnabled(true);
                            } else {
                                formFields.get(n).setEnabled(false);
                            }
                        }
                        setVisible(formFields.get(n).getEnabled(), entryViews.get(n));
                    }

                } else if (formFields.get(questionIndex).getSubtitle().toLowerCase().contains("payment type")) {
                    // Payment type: the answer is the 1-based position, and later fields with
                    // token "3" are shown only for option 1. Tapping the first option stores "1"
                    // and hides them; the second stores "2" and shows them.
                    answers[questionIndex] = String.valueOf(filterButton.getId() + 1);
                    // enable or disable the dependent questions
                    for (int n = (questionIndex + 1); n < formFields.size(); n++) {
                        if (formFields.get(n).getToken().equalsIgnoreCase("3")) {
                            formFields.get(n).setEnabled(String.valueOf(filterButton.getId()).equalsIgnoreCase("1"));
                            setVisible(formFields.get(n).getEnabled(), entryViews.get(n));
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        };
    }

    private void verifyOtp(String otpValue, VehicleDetails vehicleDetails) {

        // Posts the OTP with the item's ids; a true response_status closes the dialog and opens
        // the exit or repo step as the "page_new_exit_" preference says, otherwise the dialog
        // stays open and shows the message.
        HashMap<String, String> params = new HashMap<>();
        params.put("yms_id", vehicleDetails.getVehicleId());
        params.put("contract_no", vehicleDetails.getRegistrationNo());
        params.put("userid", loginId);
        params.put("otp", otpValue);
        params.put("clientId", String.valueOf(clientId));

        new JsonRequestTask(context, false, new JsonRequestTask.JsonResponseListener() {
            @Override
            public void onSuccess(JSONObject response) {
                if (response.optBoolean("response_status")) {
                    downloadDialog.setProgressVisibility(View.GONE);
                    downloadDialog.dismiss();
                    if (PrefHelper.getBooleanPref(AppConfig.getInstance(), "page_new_exit_" + clientId)) {
                        openExitScreen(vehicleDetails);
                    } else {
                        openRepoScreen(vehicleDetails);
                    }
                } else {
                    downloadDialog.setProgressVisibility(View.GONE);
                    AppUtils.showToastText(context, response.optString("message"));
                }
            }

            @Override
            public void onError(String message) {
                downloadDialog.setProgressVisibility(View.GONE);
                AppUtils.showToastText(context, message);
            }
        }, params, "post/v1/otpValidation", "POST",
                AppUtils.isSpecialCode(clientId),
                AppUtils.isSpecialCode(clientId)).execute();
    }

    private View.OnClickListener createReleaseTypeClickListener(String title, TextView responseTitle, Integer questionIndex, JSONArray optionsArray, JSONArray advanceChecklistArray) {
        // Opens a SelectionDialog of optionsArray only for a field whose hidden name contains
        // "release type"; picking the third option shows its text and stores "3", since the answer
        // is 1-based.
        return view -> {
            try {
                if (formFields.get(questionIndex).getSubtitle().toLowerCase().contains("release type")) {
                    detailDialog = new SelectionDialog(context, 6, title, responseTitle, optionsArray,
                            new SelectionDialog.ValueSelectListener() {
                                @Override
                                public void onValueSelect(TextView responseTitle, String selectedValue, int optionIndex) {

                                    detailDialog.dismiss();
                                    responseTitle.setText(selectedValue);
                                    answers[questionIndex] = String.valueOf(optionIndex + 1);
                                }
                            });
                    detailDialog.show();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        };
    }

    private TextWatcher createAnswerWatcher(int questionIndex) {
        // Copies every edit of a text field into answers at questionIndex; an emptied field stores
        // "".
        return new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                String temp = editable.length() > 0 ? editable.toString() : "";
                answers[questionIndex] = temp;
            }
        };
    }

    private View.OnClickListener createImageClickListener(Integer questionIndex, ImageView imageView) {
        // Remembers the field index and image view for onActivityResult, then opens the gallery or
        // camera picker when location is on; otherwise it goes through the location permission
        // check and the picker is not shown.
        return view -> {
            entryCount = questionIndex;
            fieldImage = imageView;
            if (AppUtils.isLocationEnabled(context)) {
                showOptionsDialog();
            } else {
                checkLocationPermission();
            }
        };
    }

    private void fetchQueueCounts() {

        // Posts inqueuefiltercount and fills the dropdown with per-filter counts, "All" being
        // their sum. For "ve", counts 3, 5, 2 and 4 give "14"; other types add their three counts.
        HashMap<String, String> params = new HashMap<>();
        params.put("userId", loginId);
        params.put("clientId", String.valueOf(clientId));
        params.put("reqType", requestType);

        new JsonRequestTask(context, true, new JsonRequestTask.JsonResponseListener() {
            @Override
            public void onSuccess(JSONObject response) {
                // A false responseStatus only shows the message, and the dropdown list stays
                // hidden.
                if (response.optBoolean("responseStatus")) {

                    if (requestType.equalsIgnoreCase("ve")) {
                        int leadNotInitiated = response.optInt("leadNotInitiated");
                        int repoPending = response.optInt("repoPending");
                        int onlyRepoCompleted = response.optInt("onlyRepoCompleted");
                        int entryPending = response.optInt("entryPending");
                        int total = (leadNotInitiated + repoPending + onlyRepoCompleted + entryPending);
                        showVeFilter(String.valueOf(total), String.valueOf(leadNotInitiated), String.valueOf(repoPending),
                                String.valueOf(onlyRepoCompleted), String.valueOf(entryPending));
                    } else {
                        int releasePending = response.optInt("releasePending");
                        int exitPending = response.optInt("exitPending");
                        int onlyReleaseCompleted = response.optInt("onlyReleaseCompleted");
                        int total = (releasePending + exitPending + onlyReleaseCompleted);
                        showOtherFilter(String.valueOf(total), String.valueOf(releasePending),
                                String.valueOf(exitPending), String.valueOf(onlyReleaseCompleted));
                    }

                } else {
                    AppUtils.showToastText(context, response.optString("message"));
                }
            }

            @Override
            public void onError(String message) {
                // Only the error path touches downloadDialog, and only when one has been created.
                if (downloadDialog != null) {
                    downloadDialog.setProgressVisibility(View.GONE);
                }
                AppUtils.showToastText(context, message);
            }
        }, params, NativeLib.getAdminUrl(1), "inqueuefiltercount", "POST",
                false, false).execute();
    }

    private void loadCurrentLocation() {
        // Tries the GPS provider first and then the network provider; when both return null the
        // previous coordinates stay. With location off, it shows a non-cancelable dialog whose
        // button opens the location settings, and no location is read.
        if (AppUtils.isLocationEnabled(context)) {
            LocationService locationService = new LocationService(context);
            Location locationByGps = locationService.fetchLocation(LocationManager.GPS_PROVIDER, context);
            if (locationByGps != null) {
                latitude = locationByGps.getLatitude();
                longitude = locationByGps.getLongitude();
            } else {
                Location locationByNetwork = locationService.fetchLocation(LocationManager.NETWORK_PROVIDER, context);
                if (locationByNetwork != null) {
                    latitude = locationByNetwork.getLatitude();
                    longitude = locationByNetwork.getLongitude();
                }
            }
        } else {
            downloadDialog = new CommonDialog(context, CommonDialog.DialogType.INFO_TYPE, getString(R.string.app_name),
                    "Kindly enable GPS Location service", "Settings", new CommonDialog.OnConfirmListener() {
                @Override
                public void onConfirm() {
                    downloadDialog.dismiss();
                    intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    context.startActivity(intent);
                }
            });
            downloadDialog.setCancelable(false);
            downloadDialog.show();
        }
    }

    // getReleaseLetter
    private void downloadReleaseLetter(File file, String fileName) {
        // First stage of a queue card's release letter download: posts getReleaseLetter for ymsId,
        // stores release_letter_url and hands file to downloadReleaseLetterFile. Every failure
        // removes file so no empty copy is later taken as stored.
        if (NetworkUtils.isNetworkAvailable(context)) {
            try {

                HashMap<String, String> params = new HashMap<>();
                params.put("userid", loginId);
                params.put("yms_id", ymsId);
                params.put("clientId", String.valueOf(clientId));

                downloadDialog.setProgressVisibility(View.VISIBLE);
                new JsonRequestTask(context, false,
                        new JsonRequestTask.JsonResponseListener() {
                            @Override
                            public void onSuccess(JSONObject jsonObject) {
                                String responseStatus = jsonObject.optString("response_status");
                                String message = jsonObject.optString("message");
                                if (responseStatus.equalsIgnoreCase("TRUE")) {
                                    // Stored in the field because downloadReleaseLetterFile reads
                                    // the URL from there.
                                    releaseLetterUrl = jsonObject.optString("release_letter_url");
                                    downloadReleaseLetterFile(file, fileName);
                                } else {
                                    downloadDialog.setProgressVisibility(View.GONE);
                                    deleteFile(file);
                                    AppUtils.showToastText(context, message);
                                }
                            }

                            @Override
                            public void onError(String message) {
                                downloadDialog.setProgressVisibility(View.GONE);
                                deleteFile(file);
                                AppUtils.showToastText(context, message);
                            }
                        }, params, "post/v1/getReleaseLetter", "POST",
                        AppUtils.isSpecialCode(clientId),
                        AppUtils.isSpecialCode(clientId)
                ).execute();

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            deleteFile(file);
            AppUtils.showNetworkErrorSnackbar(context);
        }
    }

    // getReleaseLetter
    private void downloadReleaseLetterById(String ymsId, File file, String fileName) {
        // Same request for an explicit id from the asset dialog; the URL stays local and goes to
        // downloadReleaseLetterUrl, so the card-level releaseLetterUrl is not replaced.
        if (NetworkUtils.isNetworkAvailable(context)) {
            try {

                HashMap<String, String> params = new HashMap<>();
                params.put("userid", loginId);
                params.put("yms_id", ymsId);
                params.put("clientId", String.valueOf(clientId));

                downloadDialog.setProgressVisibility(View.VISIBLE);
                new JsonRequestTask(context, false,
                        new JsonRequestTask.JsonResponseListener() {
                            @Override
                            public void onSuccess(JSONObject jsonObject) {
                                String responseStatus = jsonObject.optString("response_status");
                                String message = jsonObject.optString("message");
                                if (responseStatus.equalsIgnoreCase("TRUE")) {
                                    String releaseLetterUrl = jsonObject.optString("release_letter_url");
                                    downloadReleaseLetterUrl(ymsId, releaseLetterUrl, file, fileName);
                                } else {
                                    downloadDialog.setProgressVisibility(View.GONE);
                                    deleteFile(file);
                                    AppUtils.showToastMessage(context, message);
                                }
                            }

                            @Override
                            public void onError(String message) {
                                downloadDialog.setProgressVisibility(View.GONE);
                                deleteFile(file);
                                AppUtils.showToastMessage(context, message);
                            }
                        }, params, "post/v1/getReleaseLetter", "POST",
                        AppUtils.isSpecialCode(clientId),
                        AppUtils.isSpecialCode(clientId)
                ).execute();

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            deleteFile(file);
            AppUtils.showNetworkErrorSnackbar(context);
        }
    }

    // getRepoKit
    private void downloadRepoKit2(File reportFile, String fileName) {
        // First stage of a repo kit download: posts getRepoKit for ymsId, stores repo_kit_url in
        // kitUrl and continues with downloadRepoKit; every failure removes reportFile.
        if (NetworkUtils.isNetworkAvailable(context)) {
            try {

                HashMap<String, String> params = new HashMap<>();
                params.put("userid", loginId);
                params.put("yms_id", ymsId);
                params.put("clientId", String.valueOf(clientId));

                downloadDialog.setProgressVisibility(View.VISIBLE);
                new JsonRequestTask(context, false,
                        new JsonRequestTask.JsonResponseListener() {
                            @Override
                            public void onSuccess(JSONObject jsonObject) {
                                String responseStatus = jsonObject.optString("response_status");
                                String message = jsonObject.optString("message");
                                if (responseStatus.equalsIgnoreCase("TRUE")) {
                                    kitUrl = jsonObject.optString("repo_kit_url");
                                    downloadRepoKit(reportFile, fileName);
                                } else {
                                    downloadDialog.setProgressVisibility(View.GONE);
                                    deleteFile(reportFile);
                                    AppUtils.showToastText(context, message);
                                }
                            }

                            @Override
                            public void onError(String message) {
                                downloadDialog.setProgressVisibility(View.GONE);
                                deleteFile(reportFile);
                                AppUtils.showToastText(context, message);
                            }
                        }, params, "post/v1/getRepoKit", "POST",
                        AppUtils.isSpecialCode(clientId),
                        AppUtils.isSpecialCode(clientId)
                ).execute();

            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            deleteFile(reportFile);
            AppUtils.showNetworkErrorSnackbar(context);
        }
    }

    private void searchVehicle() {
        // Posts the typed contract or registration number to searchVehicle and opens StepOneScreen
        // for a hit.
        HashMap<String, String> params = new HashMap<>();
        params.put("userid", loginId);
        params.put("reqtype", requestType);
        params.put("contractno", contractNo2);
        params.put("clientId", String.valueOf(clientId));

        new JsonRequestTask(context, new JsonRequestTask.JsonResponseListener() {
            @Override
            public void onSuccess(JSONObject response) {
                try {
                    String responseStatus = response.getString("response_status");
                    if (responseStatus.equalsIgnoreCase("TRUE")) {
                        // Only the first vehicle of the array is used.
                        JSONObject dataObject = response.getJSONArray("vehicle_details").getJSONObject(0);
                        intent = new Intent(context, StepOneScreen.class);
                        intent.putExtra("login_id", loginId);
                        intent.putExtra("req_type", requestType);
                        intent.putExtra("page_no", "1");
                        intent.putExtra("lead_from", 1);
                        intent.putExtra("yms_id", dataObject.has("yms_id") ? dataObject.getString("yms_id") : "");
                        intent.putExtra("contract_no", dataObject.has("contract_no") ? dataObject.getString("contract_no") : "");
                        intent.putExtra("engine_no", dataObject.has("engine_no") ? dataObject.getString("engine_no") : "");
                        intent.putExtra("chassis_no", dataObject.has("chassis_no") ? dataObject.getString("chassis_no") : "");
                        intent.putExtra("reg_no", dataObject.has("reg_no") ? dataObject.getString("reg_no") : "");
                        intent.putExtra("branch_code", dataObject.has("branch_code") ? dataObject.getString("branch_code") : "NA");
                        intent.putExtra("year", dataObject.has("year") ? dataObject.getString("year") : "");
                        intent.putExtra("make", dataObject.has("make") ? dataObject.getString("make") : "NA");
                        intent.putExtra("model", dataObject.has("model") ? dataObject.getString("model") : "NA");
                        intent.putExtra("variant", dataObject.has("variant") ? dataObject.getString("variant") : "NA");
                        intent.putExtra("location", dataObject.has("location") ? dataObject.getString("location") : "NA");
                        intent.putExtra("lead_date", AppUtils.formatDateString(dataObject.has("leadDateTime") ? dataObject.getString("leadDateTime") : "NA"));
                        intent.putExtra("rfid_status", dataObject.has("rfid_status") ? dataObject.getString("rfid_status") : "");
                        startActivity(intent);
                        // The search input is cleared only after a hit.
                        engineInput.setText("");
                    } else {
                        // A blank server message falls back to "No data available.".
                        AppUtils.showToastText(context, (response.optString("message").length() == 0 ? "No data available." : response.optString("message")));
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String message) {
                AppUtils.showToastText(context, message);
            }
        }, params, "post/v1/searchVehicle", "POST",
                AppUtils.isSpecialCode(clientId),
                AppUtils.isSpecialCode(clientId)).execute();
    }

    // getAgreementDetails
    private void fetchAgreementDetails() {
        // Looks up an agreement with a form request to a fixed external address. A message of "Ok"
        // with agreementdata fills the lead fields, sets ymsId, branchCode and dateTime to "NA",
        // and shows the agreement dialog; other replies show the message or "No data found".
        try {
            HashMap<String, String> params = new HashMap<>();
            params.put("userid", loginId);
            params.put("requestfrom", "TVSCSSERVICE");
            params.put("agreementno", contractNumber);
            params.put("name", "getAgreementDetails");

            new FormRequestTask(context, new FormRequestTask.FormResponseListener() {
                @Override
                public void onSuccess(JSONObject response) {
                    try {
                        responseStatus = response.getString("message");
                        if (responseStatus.equalsIgnoreCase("Ok")) {
                            if (response.has("agreementdata")) {
                                JSONObject agreementObj = response.getJSONObject("agreementdata");
                                ymsId = "NA";
                                contractNo = agreementObj.getString("agreementNo");
                                engineNo = agreementObj.getString("enginenumber");
                                chassisNo = agreementObj.getString("chasisnumber");
                                regNo = agreementObj.getString("regNumber");
                                branchCode = "NA";
                                customerName = agreementObj.getString("customerName");
                                model = agreementObj.getString("model");
                                dateTime = "NA";
                                showAgreementDialog();
                            } else {
                                AppUtils.showToastText(context, "No data found");
                            }
                        } else {
                            AppUtils.showToastText(context, (response.has("message") ? response.getString("message") : "No data found"));
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(String message) {
                    AppUtils.showToastText(context, message);
                }
            }, params, "https://yard.lender.example/lender/yard/getdetails", "POST").execute();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // true when the camera or the write permission (below Android 11) is still missing
    private boolean hasCameraPermissions() {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED ||
                (Build.VERSION.SDK_INT < Build.VERSION_CODES.R && ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED);
    }

    // true when the read or the write permission is still missing
    private boolean hasStoragePermissions() {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED;
    }

    private void showContentView() {
        // Shows the release form and its submit button in place of the empty message;
        // showFieldsRetry does the reverse.
        emptyMessageText.setVisibility(View.GONE);
        scrollView.setVisibility(View.VISIBLE);
        submitButton.setVisibility(View.VISIBLE);
    }
    private void refreshListState() {
        // Restores the list after a successful load: re-enables the search box, shows the role-"1"
        // bottom bar with the YMS filter, and shows the list except for role "0" at client id 3.
        // The spinner is stopped last when a swipe layout exists.
        regInput.setEnabled(true);
        if (loginRole.equalsIgnoreCase("1")) {
            if (PrefHelper.getBooleanPref(AppConfig.getInstance(), "is_yms_filter_" + clientId)) {
                bottomAppBar.setVisibility(View.VISIBLE);
                bottomAppBar.refreshBehavior();
            }
        }
        if (loginRole.equalsIgnoreCase("0") && clientId == 3) {
            recyclerView.setVisibility(View.GONE);
            emptyView.setVisibility(View.GONE);
            if (refreshLayout == null) return;
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
            if (refreshLayout == null) return;
        }
        refreshLayout.setRefreshing(false);
    }
    private void bindViews(View view) {
        // Finds every view used later and takes both toolbars and the bottom bar from the host, so
        // the host must be a HomeScreen. The toolbar's search box becomes regInput and is cleared
        // and shown each time.
        contactSearchFrame         = view.findViewById(R.id.frame_contact_search_in_queue_fragment);
        containerView              = view.findViewById(R.id.frame_release_request_in_queue_fragment);
        fieldContainer             = view.findViewById(R.id.layout_fields);
        scrollView                 = view.findViewById(R.id.scroll_view);
        submitButton               = view.findViewById(R.id.btn_submit_release);
        emptyMessageText           = view.findViewById(R.id.txt_empty);
        filterScroll               = view.findViewById(R.id.layout_tmf_in_queue_fragment);
        directTitleText            = view.findViewById(R.id.direct_layout_title);
        contractInput              = view.findViewById(R.id.contract_no);
        cancelButton2            = view.findViewById(R.id.btn_cancel);
        closeButton            = view.findViewById(R.id.btn_direct);
        dateLabel                  = view.findViewById(R.id.client_name_txt_in_queue_fragment);
        clientDetailLayout         = view.findViewById(R.id.clientdet_frame_layout_in_queue_fragment);
        formLayout                 = view.findViewById(R.id.header_count_layout_in_queue_fragment);
        headerText                 = view.findViewById(R.id.txt_header_in_queue_fragment);
        toolbar                    = ((HomeScreen)context).toolBar;
        secondaryToolbar           = ((HomeScreen)context).bottomToolBar;
        bottomAppBar                = ((HomeScreen)context).bottomAppBar;
        countText = view.findViewById(R.id.txt_count_in_queue_fragment);
        countView                  = view.findViewById(R.id.txt_time_in_queue_fragment);
        emptyView2                 = view.findViewById(R.id.filter_name_txt_in_queue_fragment);
        recyclerView               = view.findViewById(R.id.recycler_view_in_queue_fragment);
        emptyView                  = view.findViewById(R.id.empty_view_in_queue_fragment);
        regInput   = toolbar.findViewById(R.id.edtxt_search);
        regInput.setText("");
        regInput.setVisibility(View.VISIBLE);
        filterActionText           = secondaryToolbar.findViewById(R.id.txt_filter_action);
        toolbar.findViewById(R.id.layout).setVisibility(View.VISIBLE);

        refreshLayout              = view.findViewById(R.id.swipe_refresh_in_queue_fragment);
        contentScroll              = view.findViewById(R.id.layout_agreement_in_queue_fragment);
        contractNoEdit             = view.findViewById(R.id.edtxt_contract_no_in_queue_fragment);
        submitButton2              = view.findViewById(R.id.btn_submit_in_queue_fragment);
        contentLayout              = view.findViewById(R.id.layout_direct_in_queue_fragment);
        actionTextView             = view.findViewById(R.id.txt_direct_surrender_in_queue_fragment);
        chargeLabel2                 = view.findViewById(R.id.txt_inqueue_in_queue_fragment);
        engineInput                = view.findViewById(R.id.edtxt_tmf_contract_no_in_queue_fragment);
        exitButton                 = view.findViewById(R.id.btn_tmf_search_in_queue_fragment);
        clientDropdownLayout       = view.findViewById(R.id.clientlist_dropdown_ground_in_queue_fragment);
        clientSearchEdit           = view.findViewById(R.id.edtxt_search_client_in_queue_fragment);
        clientRefreshIcon          = view.findViewById(R.id.iv_clientlist_refresh_in_queue_fragment);
        clientDropdownList         = view.findViewById(R.id.clientdropdown_listview_in_queue_fragment);
        filterBar                  = view.findViewById(R.id.filterlist_dropdown_ground_in_queue_fragment);
        filterDropdownList         = view.findViewById(R.id.filterdropdown_listview_in_queue_fragment);
        cancelButton               = view.findViewById(R.id.savefilter_tv_in_queue_fragment);

        // Clients without the YMS register but with direct repo/entry or release request get the permission view
        if (PrefHelper.getBooleanPref(AppConfig.getInstance(), "is_yms_register_" + clientId) || (!(PrefHelper.getBooleanPref(AppConfig.getInstance(), "is_direct_repo_" + clientId) ||
                PrefHelper.getBooleanPref(AppConfig.getInstance(), "is_direct_entry_" + clientId) || PrefHelper.getBooleanPref(AppConfig.getInstance(), "is_release_request_" + clientId)))) {
            contentLayout.setVisibility(View.GONE);
            headerText.setVisibility(View.VISIBLE);
            countText.setVisibility(View.VISIBLE);
            refreshLayout.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.VISIBLE);
            if (loginRole.equalsIgnoreCase("1")) {
                if (PrefHelper.getBooleanPref(AppConfig.getInstance(), "is_yms_filter_" + clientId)) {
                    bottomAppBar.setVisibility(View.VISIBLE);
                    bottomAppBar.refreshBehavior();
                }
            }
        } else {
            if (loginRole.equalsIgnoreCase("1")) {
                if (PrefHelper.getBooleanPref(AppConfig.getInstance(), "is_yms_filter_" + clientId)) {
                    bottomAppBar.setVisibility(View.GONE);
                }
            }
            configurePermissionView(savedArguments);
        }
        // The image upload prefix is read once here for ImageUploadTask.
        this.baseUrl = PrefHelper.getStringPref(AppConfig.getInstance(), "image_upload_path");
    }
    private void setVisible(boolean visible, View view) {
        view.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
    private void fetchLeadList() {
        // Loads the first page, or the whole list when unpaged, from the server. Paging (offset 0,
        // limit pageSize) applies in YMS-register mode or post-repo "ra" mode; the date filter and
        // the role-"1" dropdown filter are added when active. RMS uses the admin rmsLeadListing
        // endpoint with rmsClientId, others the "base_url" preference with clientId.
        try {
            HashMap<String, String> params = new HashMap<>();
            params.put("userid",   loginId);
            params.put("reqtype",  requestType);
            if (PrefHelper.getBooleanPref(AppConfig.getInstance(), "is_yms_register_" + clientId) || (this.isPostRepoMode && requestType.equalsIgnoreCase("ra"))) {

                pageNumber = 0;
                params.put("offset", String.valueOf(0));
                params.put("limit",  String.valueOf(pageSize));
            }
            if (this.filterApplied) {
                params.put("filterType",    this.filterType);
                params.put("fromDate",      this.fromDate);
                params.put("toDate",        this.toDate);
            }
            if (loginRole.equalsIgnoreCase("1")) {
                params.put("inqueueFilterType", this.defaultFilter);
            }
            String baseUrl;
            String endpoint;
            boolean autenticationRequired;
            if (isRms) {
                params.put("clientId", String.valueOf(rmsClientId));
                baseUrl               = NativeLib.getAdminUrl(1);
                endpoint              = "rmsLeadListing";
                autenticationRequired = false;
            } else {
                params.put("clientId", String.valueOf(clientId));
                baseUrl               = PrefHelper.getStringPref(AppConfig.getInstance(), "base_url");
                autenticationRequired = AppUtils.isSpecialCode(clientId);
                endpoint              = "post/v1/newlead";
            }
            // The progress indicator is skipped for role "0" at client id 3, whose list stays
            // hidden.
            boolean showProgress = !(loginRole.equalsIgnoreCase("0") && clientId == 3);
            new JsonRequestTask(this.context,showProgress ,
                    new LeadListFallbackCallback(this, autenticationRequired), params,
                    baseUrl, endpoint, "POST",autenticationRequired, autenticationRequired).execute();

        } catch (Exception e) {
            e.printStackTrace();
            // A failure while building the request shows the empty state rather than leaving the
            // old list.
            updateEmptyState();
        }
    }
    private void fetchNextLeadPage() {
        // Asks for the next page at the offset onLoadMore already advanced, with the same filters
        // and endpoint choice as fetchLeadList and no progress indicator; LeadListCallback
        // receives the rows.
        try {
            HashMap<String, String> params = new HashMap<>();
            params.put("userid",   loginId);
            params.put("reqtype",  requestType);
            params.put("offset",   String.valueOf(pageNumber));
            params.put("limit",    String.valueOf(pageSize));
            if (this.filterApplied) {
                params.put("filterType",    this.filterType);
                params.put("fromDate",      this.fromDate);
                params.put("toDate",        this.toDate);
            }
            if (loginRole.equalsIgnoreCase("1")) {
                params.put("inqueueFilterType", this.defaultFilter);
            }
            String baseUrl;
            String endpoint;
            boolean autenticationRequired;
            if (isRms) {
                params.put("clientId", String.valueOf(rmsClientId));
                baseUrl               = NativeLib.getAdminUrl(1);
                endpoint              = "rmsLeadListing";
                autenticationRequired = false;
            } else {
                params.put("clientId", String.valueOf(clientId));
                baseUrl               = PrefHelper.getStringPref(AppConfig.getInstance(), "base_url");
                autenticationRequired = AppUtils.isSpecialCode(clientId);
                endpoint              = "post/v1/newlead";
            }
            new JsonRequestTask(this.context, false,
                    new LeadListCallback(this, autenticationRequired), params,
                    baseUrl, endpoint, "POST", autenticationRequired, autenticationRequired).execute();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    private void parseLeadResponse(String rawResponse) {
        // Parses one lead from register_data. For "vd", exit_flag 0 builds the item and shows the
        // asset dialog, and 1 stores the lead fields and opens the release form. For "ve",
        // entry_flag 0 opens the repo step and 1 opens StepOneScreen with lead_from 3. Other
        // request types and flags do nothing.
        try {
            JSONObject response = new JSONObject(rawResponse);
            if (!this.requestType.equalsIgnoreCase("ve")) {
                if (this.requestType.equalsIgnoreCase("vd")) {
                    String exitFlag = response.optString("exit_flag");
                    VehicleDetails detail = new VehicleDetails();
                    detail.setVehicleId(response.getString("yms_id"));
                    detail.setRegistrationNo(response.getString("contract_no"));
                    detail.setInsuranceType(response.has("chassis_no") ? response.getString("chassis_no") : "");
                    detail.setMaintenanceDate(response.has("engine_no") ? response.getString("engine_no") : "");
                    detail.setVin(response.has("reg_no") ? response.getString("reg_no") : "");
                    detail.setImportDate(response.has("branch_code") ? response.getString("branch_code") : "");
                    detail.setInspectionDate(AppUtils.formatDateString(response.has("leadDateTime") ? response.getString("leadDateTime") : "NA"));
                    detail.setAccidentStatus(response.has("rfid_status") ? response.getString("rfid_status") : "");
                    detail.setOwnerPhone(response.has("no_of_days") ? response.getString("no_of_days") : "0");
                    detail.setOwnerEmail(response.has("repo_release_date") ? response.getString("repo_release_date") : "NA");
                    detail.setEngineCode(response.has("charges_per_day") ? response.getString("charges_per_day") : "0");
                    detail.setExportStatus(response.has("max_charge") ? response.getString("max_charge") : "0");
                    detail.setImageUrl(response.has("advance_paid") ? response.getString("advance_paid") : "0");
                    detail.setOwnerName(response.optString("waiver_amount"));
                    detail.setEngineNumber(response.optString("vehicle_category"));
                    // getInt throws when year is present but not a number; the outer catch then
                    // drops the whole lead.
                    detail.setSeatingCapacity(response.has("year") ? response.getInt("year") : 0);
                    detail.setPlateType(response.has("make") ? response.getString("make") : "");
                    detail.setGrossWeight(response.has("model") ? response.getString("model") : "");
                    detail.setCylinderCount(response.has("variant") ? response.getString("variant") : "");
                    detail.setStateCode(response.has("location") ? response.getString("location") : "");
                    detail.setBodyType(response.optString("entry_date"));
                    detail.setInsuranceCompany(response.optString("entry_time"));
                    detail.setInsuranceExpiry(response.optString("exit_date"));
                    detail.setRoadTaxExpiry(response.optString("exit_time"));
                    detail.setNotes(response.optString("kycStatus"));
                    detail.setRemarks(response.optString("kycType"));
                    detail.setCustomField(response.optString("kycNumber"));
                    detail.setSequenceNo(response.optString("kycDocUrl"));
                    detail.setTransmissionType(response.optString("onlinePaymentOptions"));
                    detail.setPriceEstimate(response.optString("otp_status"));
                    detail.setDoorCount(response.optString("authPersonName"));
                    detail.setEmissionStandard(response.optString("authPersonMobile"));
                    // Repo type is blanked for leads from register data.
                    detail.setNetWeight("");
                    detail.setVehicleCategoryName(response.optString("release_letter_flow"));
                    detail.setVehicleCategoryCode(response.optString("release_letter_status"));
                    detail.setVehicleType(response.optString("release_letter_url"));
                    detail.setVehicleTypeCode(response.optString("signed_release_letter_status"));
                    detail.setOwnerAddress(response.optString("billing_type"));
                    detail.setRoadTaxAmount(response.optString("buffer_days"));
                    if (exitFlag.equalsIgnoreCase("0")) {
                        showAssetDialog(detail);
                    } else if (exitFlag.equalsIgnoreCase("1")) {
                        this.ymsId      = response.optString("yms_id");
                        this.contractNo = response.optString("contract_no");
                        this.regNo      = response.optString("reg_no");
                        this.make       = response.optString("make");
                        this.model      = response.optString("model");
                        this.variant    = response.optString("variant");
                        this.branchCode = response.optString("branch_code");
                        this.dateTime  = AppUtils.formatDateString(response.has("leadDateTime") ? response.getString("leadDateTime") : "NA");
                        this.leadModel  = detail;
                        loadReleaseForm();
                    }
                }
                return;
            }
            String entryFlag = response.optString("entry_flag");
            if (entryFlag.equalsIgnoreCase("0")) {
                VehicleDetails detail = new VehicleDetails();
                detail.setVehicleId(response.getString("yms_id"));
                detail.setRegistrationNo(response.getString("contract_no"));
                detail.setInsuranceType(response.has("chassis_no") ? response.getString("chassis_no") : "");
                detail.setMaintenanceDate(response.has("engine_no") ? response.getString("engine_no") : "");
                detail.setVin(response.has("reg_no") ? response.getString("reg_no") : "");
                detail.setImportDate(response.has("branch_code") ? response.getString("branch_code") : "");
                detail.setInspectionDate(AppUtils.formatDateString(response.has("leadDateTime") ? response.getString("leadDateTime") : "NA"));
                detail.setAccidentStatus(response.has("rfid_status") ? response.getString("rfid_status") : "");
                detail.setSeatCount(AppUtils.formatDateOrNA(response.optString("pre_repo_police_date")));
                detail.setEngineNumber(response.optString("vehicle_category"));
                detail.setSeatingCapacity(response.has("year") ? response.getInt("year") : 0);
                detail.setPlateType(response.has("make") ? response.getString("make") : "");
                detail.setGrossWeight(response.has("model") ? response.getString("model") : "");
                detail.setCylinderCount(response.has("variant") ? response.getString("variant") : "");
                detail.setStateCode(response.has("location") ? response.getString("location") : "");
                detail.setBodyType(response.optString("entry_date"));
                detail.setInsuranceCompany(response.optString("entry_time"));
                detail.setInsurancePolicyNo(response.optString("repo_date"));
                detail.setNetWeight("");
                openRepoScreen(detail);
            } else if (entryFlag.equalsIgnoreCase("1")) {
                this.intent = new Intent(getActivity(), StepOneScreen.class);
                this.intent.putExtra("login_id", this.loginId);
                this.intent.putExtra("req_type", this.requestType);
                this.intent.putExtra("page_no", "1");
                this.intent.putExtra("yms_id", response.has("yms_id") ? response.getString("yms_id") : "");
                this.intent.putExtra("contract_no", response.has("contract_no") ? response.getString("contract_no") : "");
                this.intent.putExtra("engine_no", response.has("engine_no") ? response.getString("engine_no") : "");
                this.intent.putExtra("chassis_no", response.has("chassis_no") ? response.getString("chassis_no") : "");
                this.intent.putExtra("reg_no", response.has("reg_no") ? response.getString("reg_no") : "");
                this.intent.putExtra("branch_code", response.has("branch_code") ? response.getString("branch_code") : "NA");
                this.intent.putExtra("lead_date",        AppUtils.formatDateString(response.has("leadDateTime") ? response.getString("leadDateTime") : "NA"));
                this.intent.putExtra("lead_from", 3);
                this.intent.putExtra("rfid_status", response.has("rfid_status") ? response.getString("rfid_status") : "");
                this.intent.putExtra("category", response.optString("vehicle_category"));
                this.intent.putExtra("entry_date", response.optString("entry_date"));
                this.intent.putExtra("entry_time", response.optString("entry_time"));
                this.intent.putExtra("year", response.has("year") ? response.getString("year") : "");
                this.intent.putExtra("make", response.has("make") ? response.getString("make") : "NA");
                this.intent.putExtra("model", response.has("model") ? response.getString("model") : "NA");
                this.intent.putExtra("variant", response.has("variant") ? response.getString("variant") : "NA");
                this.intent.putExtra("location", response.has("location") ? response.getString("location") : "NA");
                startActivity(this.intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void openStepOne(VehicleDetails assetItem) {
        // Starts the prepolice step for an item whose repo status is "0", under ACTION_CAPTURED,
        // so its RESULT_OK return runs markExitCompleted.
        intent = new Intent(getActivity(), StepOneScreen.class);
        intent.putExtra("login_id", loginId);
        intent.putExtra("req_type", "prepolice");
        intent.putExtra("page_no", "1");
        intent.putExtra("lead_from", 1);
        intent.putExtra("yms_id", assetItem.getVehicleId());
        intent.putExtra("contract_no", assetItem.getRegistrationNo());
        intent.putExtra("lead_date", assetItem.getInspectionDate());
        startActivityForResult(intent, ACTION_CAPTURED);
    }

    private void requestRepoRelease(String apiUrl, final HashMap<String, String> requestData) {
        // Posts the collected release values to apiUrl with clientId added. On responseStatus TRUE
        // a non-cancelable dialog shows the message, or a default naming contractNo; its OK clears
        // the form and, in YMS-register mode, brings the list back and reopens the asset dialog
        // for leadModel with today's release date. FALSE shows the message; any other status does
        // nothing.
        requestData.put("clientId", String.valueOf(clientId));

        new JsonRequestTask(context, new JsonRequestTask.JsonResponseListener() {
            @Override
            public void onSuccess(JSONObject responseJson) {
                try {
                    String responseStatus = responseJson.has("responseStatus")
                            ? responseJson.getString("responseStatus") : "";

                    if (responseStatus.equalsIgnoreCase("TRUE")) {
                        String message = responseJson.has("message")
                                ? responseJson.getString("message")
                                : "Repo release requested. Contract '" + contractNo +
                                "' will be available in exit inqueue after 30 minutes. ";

                        downloadDialog = new CommonDialog(context, DialogType.INFO_TYPE,
                                getString(R.string.app_name), message, "Ok", new OnConfirmListener() {
                            @Override
                            public void onConfirm() {
                                downloadDialog.dismiss();
                                contractInput.setText("");
                                ViewUtils.clearViews(containerView);

                                if (PrefHelper.getBooleanPref(AppConfig.getInstance(),
                                        "is_yms_register_" + clientId)) {
                                    if (PrefHelper.getBooleanPref(AppConfig.getInstance(),
                                            "is_yms_filter_" + clientId)) {
                                        bottomAppBar.setVisibility(View.VISIBLE);
                                        bottomAppBar.refreshBehavior();
                                    }

                                    headerText.setVisibility(View.VISIBLE);
                                    countText.setVisibility(View.VISIBLE);
                                    refreshLayout.setVisibility(View.VISIBLE);

                                    // leadModel is set only on the release-form paths; when it is
                                    // null the user stays on the restored list.
                                    if (leadModel != null) {
                                        leadModel.setOwnerEmail(AppUtils.getCurrentShortYearDate());
                                        showAssetDialog(leadModel);
                                    }
                                }
                            }
                        });
                        downloadDialog.setCancelable(false);
                        downloadDialog.show();

                    } else if (responseStatus.equalsIgnoreCase("FALSE")) {
                        String message = responseJson.has("message")
                                ? responseJson.getString("message")
                                : "Error occurred please try again";
                        AppUtils.showToastText(context, message);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String errorMessage) {
                AppUtils.showToastText(context, errorMessage);
            }
        }, requestData, apiUrl, "POST",
                AppUtils.isSpecialCode(clientId),
                AppUtils.isSpecialCode(clientId)).execute();
    }

    private void searchInqueue(String contract) {
        // Searches the queue by contract or registration number. RMS and YMS-register modes call
        // the admin base with snake_case keys, RMS using rmsClientId; other clients call the
        // "base_url" preference with userid, reqtype and clientId keys.
        try {
            HashMap<String, String> requestHashMap = new HashMap<>();
            boolean isVersionV3;
            String baseUrl;
            String endpoint;

            if (isRms) {
                baseUrl = NativeLib.getAdminUrl(1);
                isVersionV3 = false;
                endpoint = "rmsInqueueSearch";
                requestHashMap.put("user_id", loginId);
                requestHashMap.put("req_type", requestType);
                requestHashMap.put("contract_no", contract);
                requestHashMap.put("client_id", String.valueOf(rmsClientId));
            } else if (PrefHelper.getBooleanPref(AppConfig.getInstance(),
                    "is_yms_register_" + clientId)) {
                baseUrl = NativeLib.getAdminUrl(1);
                isVersionV3 = true;
                endpoint = "inqueueSearch";
                requestHashMap.put("user_id", loginId);
                requestHashMap.put("req_type", requestType);
                requestHashMap.put("contract_no", contract);
                requestHashMap.put("client_id", String.valueOf(clientId));
            } else {
                baseUrl = PrefHelper.getStringPref(AppConfig.getInstance(), "base_url");
                isVersionV3 = AppUtils.isSpecialCode(clientId);
                endpoint = "post/v1/searchInqueue";
                requestHashMap.put("userid", loginId);
                requestHashMap.put("reqtype", requestType);
                requestHashMap.put("contract_no", contract);
                requestHashMap.put("clientId", String.valueOf(clientId));
            }

            new JsonRequestTask(context, new JsonRequestTask.JsonResponseListener() {
                @Override
                public void onSuccess(JSONObject responseJson) {
                    try {
                        responseStatus = responseJson.getString("response_status");
                        // serverTime becomes the label beside the count, "" when absent.
                        countLabel = responseJson.has("serverTime") ?
                                responseJson.getString("serverTime") : "";

                        if (responseStatus.equalsIgnoreCase("TRUE")) {
                            // A fresh list each time, so results never mix with an earlier search
                            // or the loaded pages.
                            allItems = new ArrayList<>();
                            JSONArray leadArray = responseJson.getJSONArray("newLeadInfo");

                            for (int i = 0; i < leadArray.length(); i++) {
                                JSONObject leadObj = leadArray.getJSONObject(i);
                                VehicleDetails item = new VehicleDetails();

                                item.setVehicleId(leadObj.getString("yms_id"));
                                item.setRegistrationNo(leadObj.getString("contract_no"));
                                item.setVin(leadObj.has("reg_no") ?
                                        leadObj.getString("reg_no") : "");
                                item.setSeatingCapacity(leadObj.has("year") ?
                                        leadObj.getInt("year") : 0);
                                item.setPlateType(leadObj.has("make") ?
                                        leadObj.getString("make") : "");
                                item.setGrossWeight(leadObj.has("model") ?
                                        leadObj.getString("model") : "");
                                item.setCylinderCount(leadObj.has("variant") ?
                                        leadObj.getString("variant") : "");
                                item.setStateCode(leadObj.has("location") ?
                                        leadObj.getString("location") : "");
                                item.setImportDate(leadObj.has("branch_code") ?
                                        leadObj.getString("branch_code") : "");
                                item.setInsuranceType(leadObj.has("chassis_no") ?
                                        leadObj.getString("chassis_no") : "");
                                item.setMaintenanceDate(leadObj.has("engine_no") ?
                                        leadObj.getString("engine_no") : "");
                                // report_status uses getString, so a lead without it throws and
                                // the catch below drops the whole result.
                                item.setLastServiceDate(leadObj.getString("report_status"));
                                item.setMileage(leadObj.has("customer_name") ?
                                        leadObj.getString("customer_name") : "");
                                item.setInspectionDate(
                                        AppUtils.formatDateString(leadObj.has("leadDateTime") ?
                                                leadObj.getString("leadDateTime") : "NA"));
                                item.setOwnerPhone(leadObj.has("no_of_days") ?
                                        leadObj.getString("no_of_days") : "0");
                                item.setOwnerEmail(leadObj.has("repo_release_date") ?
                                        leadObj.getString("repo_release_date") : "NA");
                                item.setEngineCode(leadObj.has("charges_per_day") ?
                                        leadObj.getString("charges_per_day") : "0");
                                item.setExportStatus(leadObj.has("max_charge") ?
                                        leadObj.getString("max_charge") : "0");
                                item.setImageUrl(leadObj.has("advance_paid") ?
                                        leadObj.getString("advance_paid") : "0");
                                item.setInspectionStatus("0");
                                item.setAccidentStatus(leadObj.has("rfid_status") ?
                                        leadObj.getString("rfid_status") : "");

                                item.setNotes(leadObj.optString("kycStatus"));
                                item.setRemarks(leadObj.optString("kycType"));
                                item.setCustomField(leadObj.optString("kycNumber"));
                                item.setSequenceNo(leadObj.optString("kycDocUrl"));
                                item.setOwnerName(leadObj.optString("waiver_amount"));
                                item.setRegistrationDate(leadObj.optString("repo_kit"));
                                item.setExpiryDate(leadObj.optString("repo_kit_url"));
                                item.setFuelType(leadObj.optString("repo_status"));
                                item.setSeatCount(AppUtils.formatDateOrNA(
                                        leadObj.optString("pre_repo_police_date")));
                                item.setEngineNumber(leadObj.optString("vehicle_category"));
                                item.setBodyType(leadObj.optString("entry_date"));
                                item.setInsuranceCompany(leadObj.optString("entry_time"));
                                item.setInsuranceExpiry(leadObj.optString("exit_date"));
                                item.setRoadTaxExpiry(leadObj.optString("exit_time"));
                                item.setDealerCode(leadObj.optString("trace_status"));
                                item.setOriginCountry(leadObj.optString("customer_address"));

                                String make = leadObj.optString("cancel_status");
                                String model = leadObj.optString("completed_repokit_status");
                                String variant1 = leadObj.optString("upload_signed_repo_kit_status");
                                String manufactureYear = leadObj.optString("postrepo_type");
                                String engineCapacity = leadObj.optString("post_repo_status");

                                // Missing post-repo statuses get per-client defaults
                                if (isPostRepoMode) {
                                    // For RMS, empty cancel, completed kit, signed kit, post-repo
                                    // type and post-repo status become "1","1","1","0","1"; for
                                    // client 1 "1","0","1","1","0"; for client 19
                                    // "0","0","0","2","1". Values the server sent are kept.
                                    if (PrefHelper.getBooleanPref(AppConfig.getInstance(), "is_RMS")) {
                                        if (make.isEmpty()) make = "1";
                                        if (model.isEmpty()) model = "1";
                                        if (variant1.isEmpty()) variant1 = "1";
                                        if (manufactureYear.isEmpty()) manufactureYear = "0";
                                        if (engineCapacity.isEmpty()) engineCapacity = "1";
                                    } else if (clientId == 1) {
                                        if (make.isEmpty()) make = "1";
                                        if (model.isEmpty()) model = "0";
                                        if (variant1.isEmpty()) variant1 = "1";
                                        if (manufactureYear.isEmpty()) manufactureYear = "1";
                                        if (engineCapacity.isEmpty()) engineCapacity = "0";
                                    } else if (clientId == 19) {
                                        if (make.isEmpty()) make = "0";
                                        if (model.isEmpty()) model = "0";
                                        if (variant1.isEmpty()) variant1 = "0";
                                        if (manufactureYear.isEmpty()) manufactureYear = "2";
                                        if (engineCapacity.isEmpty()) engineCapacity = "1";
                                    }
                                }

                                item.setMakeName(make);
                                item.setModelName(model);
                                item.setVariantName(variant1);
                                item.setManufactureYear(manufactureYear);
                                item.setEngineCapacity(engineCapacity);

                                item.setPriceEstimate(leadObj.optString("otp_status"));
                                item.setValuationDate(leadObj.optString("repokit_name"));
                                item.setDoorCount(leadObj.optString("authPersonName"));
                                item.setEmissionStandard(leadObj.optString("authPersonMobile"));
                                item.setNetWeight(leadObj.optString("repo_type"));
                                item.setOdometerReading(leadObj.optString("addOnOptions"));
                                item.setTransmissionType(leadObj.optString("onlinePaymentOptions"));
                                item.setInsurancePolicyNo(leadObj.optString("repo_date"));
                                item.setVehicleCategoryName(leadObj.optString("release_letter_flow"));
                                item.setVehicleCategoryCode(leadObj.optString("release_letter_status"));
                                item.setVehicleType(leadObj.optString("release_letter_url"));
                                item.setVehicleTypeCode(leadObj.optString("signed_release_letter_status"));
                                item.setOwnerAddress(leadObj.optString("billing_type"));
                                item.setRoadTaxAmount(leadObj.optString("buffer_days"));
                                // The card's own client id and name go into inspectionRemarks and
                                // vehicleStatus; RMS card actions read them to switch client.
                                item.setInspectionRemarks(leadObj.optString("clientId"));
                                item.setVehicleStatus(leadObj.optString("client_name"));

                                allItems.add(item);
                            }

                            // Search results show a plain count without the page star.
                            String displayCount = "- " + allItems.size();
                            if (loginRole.equalsIgnoreCase("1")) {
                                applyCompactLayout();
                            }
                            countText.setText(displayCount);
                            countView.setText(countLabel);
                            adapter2.setItems(allItems);
                        } else {
                            // An unsuccessful search leaves the current list in place and only
                            // shows a no-record dialog.
                            downloadDialog = new CommonDialog(context, DialogType.ERROR_TYPE,
                                    getString(R.string.app_name),
                                    getString(R.string.no_record_found),
                                    "Ok", new OnConfirmListener() {
                                @Override
                                public void onConfirm() {
                                    downloadDialog.dismiss();
                                }
                            });
                            downloadDialog.show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(String errorMessage) {
                    AppUtils.showToastText(context, errorMessage);
                }
            }, requestHashMap, baseUrl, endpoint,
                    "POST", isVersionV3, isVersionV3).execute();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void loadReleaseForm() {
        // Shows the release form and builds it from the decrypted field list saved for this
        // client. Each JSON field becomes a ScreenState: position, type, hidden_name,
        // input_text_type, place_holder, key_param, shape, mandatory_field and editable go into
        // minCount, maxCount, subtitle, sortOrder, emptyMessage, query, pageIndex, pageCount and
        // totalCount. A missing or unparsable file shows the retry message; a valid empty list
        // returns with nothing built.
        ViewGroup viewToShow;
        ViewGroup viewToHide;

        // In register mode the form replaces the list; otherwise it replaces the contact search
        // frame.
        if (PrefHelper.getBooleanPref(AppConfig.getInstance(), "is_yms_register_" + clientId)) {
            if (PrefHelper.getBooleanPref(AppConfig.getInstance(), "is_yms_filter_" + clientId)) {
                bottomAppBar.setVisibility(View.GONE);
            }
            viewToShow = containerView;
            viewToHide = refreshLayout;
        } else {
            viewToShow = containerView;
            viewToHide = contactSearchFrame;
        }
        ViewUtils.swapVisibility(viewToShow, viewToHide);

        String fieldsData = AppUtils.readDecryptedAppFile(context,
                "release_request_page_file_name_" + clientId);

        if (fieldsData.length() > 0) {
            try {
                releaseFieldsJson = new JSONArray(fieldsData);
                if (releaseFieldsJson.length() > 0) {
                    formFields = new ArrayList<>();
                    // Asks for location up front so coordinates are ready when submitRelease runs.
                    checkLocationPermission();

                    for (int i = 0; i < releaseFieldsJson.length(); i++) {
                        JSONObject fieldJson = releaseFieldsJson.optJSONObject(i);

                        if (fieldJson != null) {
                            ScreenState formField = new ScreenState();

                            formField.setMinCount(fieldJson.optInt("position"));
                            formField.setMaxCount(fieldJson.optInt("type"));
                            formField.setTitle(fieldJson.optString("display_name")
                                    .equalsIgnoreCase("NA")
                                    ? "" : fieldJson.optString("display_name"));
                            formField.setSubtitle(fieldJson.optString("hidden_name"));
                            formField.setSortOrder(fieldJson.optInt("input_text_type"));
                            formField.setEmptyMessage(fieldJson.optString("place_holder"));
                            formField.setErrorMessage(fieldJson.optString("bg_normal_color"));
                            formField.setItems(fieldJson.optJSONArray("bg_press_color") != null
                                    ? fieldJson.optJSONArray("bg_press_color") : new JSONArray());
                            formField.setSelectedItems(fieldJson.optJSONArray("inputValues") != null
                                    ? fieldJson.optJSONArray("inputValues") : new JSONArray());
                            formField.setQuery(fieldJson.optString("key_param"));
                            formField.setPageIndex(fieldJson.optInt("shape"));
                            formField.setPageCount(fieldJson.optInt("mandatory_field"));
                            formField.setTotalCount(fieldJson.optInt("editable"));
                            formField.setHint("");
                            formField.setLoading(true);

                            // child_view "NA" means the field is always shown; any other value is
                            // a token a payment option must match before the field appears.
                            if (fieldJson.optString("child_view").equalsIgnoreCase("NA")) {
                                formField.setEnabled(true);
                            } else {
                                formField.setEnabled(false);
                            }

                            formField.setToken(fieldJson.optString("child_view"));
                            formField.setPendingItems(
                                    fieldJson.optJSONArray("input_req_dependency") != null
                                            ? fieldJson.optJSONArray("input_req_dependency")
                                            : new JSONArray());
                            // Type 4 fields, the horizontal buttons, get their options from
                            // inputValues.
                            if (fieldJson.optInt("type") == 4) {
                                JSONArray inputValuesArray = fieldJson.optJSONArray("inputValues");

                                if (fieldJson.optString("hidden_name")
                                        .equalsIgnoreCase("vehicle category")) {
                                    // For role "1" in yard authorization mode, vehicle category
                                    // options come from the client's comma-separated categories in
                                    // the database and are written back into releaseFieldsJson;
                                    // "A,B" gives options "A" and "B". A null category string
                                    // keeps the configured values.
                                    if (loginRole.equalsIgnoreCase("1") && isRepoMode) {
                                        inputValuesArray = new JSONArray();
                                        String categoriesString =
                                                categoryProvider.getClientVehicleCategories(clientId);

                                        if (categoriesString != null) {
                                            String[] categoriesArray = categoriesString.split(",");

                                            for (String category : categoriesArray) {
                                                inputValuesArray.put(category);
                                            }

                                            releaseFieldsJson.getJSONObject(i).put("inputValues",
                                                    inputValuesArray);
                                            formField.setSelectedItems(inputValuesArray);
                                        }
                                    }
                                }

                                // A type 4 field without inputValues gets no options list.
                                if (inputValuesArray != null) {
                                    List<SearchOptions> searchOptionsList = new ArrayList<>();
                                    for (int j = 0; j < inputValuesArray.length(); j++) {
                                        SearchOptions searchOption = new SearchOptions();
                                        searchOption.setName(inputValuesArray.optString(j));
                                        // Options start unselected and tappable.
                                        searchOption.setIncludeExpired(false);
                                        searchOption.setIncludeClosed(true);
                                        searchOptionsList.add(searchOption);
                                    }
                                    formField.setFilters(searchOptionsList);
                                }
                            }

                            formFields.add(formField);
                        }
                    }

                    // One answer slot per parsed field, all null until answered.
                    answers = new String[formFields.size()];
                    showContentView();
                    buildFormFields(formFields);
                }
                return;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Saved form is missing or unreadable
        showFieldsRetry();
    }

    final void showResults(List<VehicleDetails> vehicles) {
        // Shows the list after a full load from server or database. It builds a new
        // InqueueAdapter, turns on endless paging in register or post-repo "ra" mode, and wires
        // the card actions, the toolbar search box and the bottom-sheet date filter. An empty list
        // or any exception shows the empty state.
        try {
            if (vehicles.size() > 0) {
                String vehicleSize = "- " + String.valueOf(vehicles.size());
                if (PrefHelper.getBooleanPref(AppConfig.getInstance(), "is_yms_register_" + clientId)
                        || isPostRepoMode && requestType.equalsIgnoreCase("ra")) {
                    if ((vehicles.size() % pageSize) == 0) {
                        vehicleSize = vehicleSize + "*";
                    }
                }
                countText.setText(vehicleSize);

                countView.setText(countLabel);
                // Runs before the adapter is replaced, so the list and bottom bar are visible when
                // rows arrive.
                refreshListState();

                // The adapter also receives countText, so it can update the count itself.
                adapter2 = new InqueueAdapter(context, vehicles, isPostRepoMode, requestType,countText);
                LinearLayoutManager layoutManager = new LinearLayoutManager(context);
                recyclerView.setLayoutManager(layoutManager);
                // The view cache is sized to the whole list, so off-screen rows are kept rather
                // than rebound.
                recyclerView.setItemViewCacheSize(vehicles.size());
                // Drops the paging listener of an earlier load so only one is active.
                recyclerView.clearOnScrollListeners();
                if (PrefHelper.getBooleanPref(AppConfig.getInstance(), "is_yms_register_" + clientId)
                        || isPostRepoMode && requestType.equalsIgnoreCase("ra")) {
                    recyclerView.addOnScrollListener(new EndlessScrollListener(layoutManager, pageSize) {
                        @Override
                        public void onLoadMore(int newPage, int totalItemsCount, RecyclerView view) {
                            // Advances the offset by one page before loading, e.g. from 20 to 40.
                            pageNumber = pageNumber + pageSize;
                            if (NetworkUtils.isNetworkAvailable(context)) {
                                fetchNextLeadPage();
                            } else {
                                AppUtils.showNetworkErrorSnackbar(context);
                                // Offline, the next page comes from the local database at the same
                                // offset.
                                new AppendListTask().execute();
                            }
                        }
                    });
                }
                recyclerView.setAdapter(adapter2);
                adapter2.setListener(new InqueueAdapter.ActionListener() {
                    @Override
                    public void onPrimaryAction(VehicleDetails vehicle) {
                        // Release letter action: copies the item's id, contract, release status
                        // and letter URL into the shared fields the email and download handlers
                        // read, then shows the dialog with both choices.
                        ymsId = vehicle.getVehicleId();
                        contractNo = vehicle.getRegistrationNo();
                        releaseNo = vehicle.getVehicleCategoryCode();
                        releaseLetterUrl = vehicle.getVehicleType();

                        downloadDialog = new CommonDialog(context, CommonDialog.DialogType.REPO_KIT,
                                "Release Letter", ymsId, contractNo, new CommonDialog.OnEmailListener() {
                            @Override
                            public void onEmailSubmitted(String email) {
                                sendReleaseEmail(email);
                            }

                            @Override
                            public void onDownloadRequested() {
                                downloadReleaseLetterPdf();
                            }

                            @Override
                            public void onCancel() {
                                downloadDialog.dismiss();
                            }
                        });

                        downloadDialog.show();
                    }

                    @Override
                    public void onSecondaryAction(VehicleDetails vehicle) {

                        // In RMS mode the card's client is looked up first; its id and name then
                        // replace clientId and storagePath, and only post-repo "ra" cards go on to
                        // dispatchField.
                        if (isRms) {
                            ((HomeScreen) getActivity()).lookupClientWithCallback(vehicle.getInspectionRemarks(), 19, 0, new HomeScreen.OnCompleteListener() {
                                @Override
                                public void onComplete() {
                                    clientId = Integer.parseInt(vehicle.getInspectionRemarks());
                                    storagePath = vehicle.getVehicleStatus();
                                    if (isPostRepoMode && requestType.equalsIgnoreCase("ra")) {
                                        ymsId = vehicle.getVehicleId();
                                        contractNo = vehicle.getRegistrationNo();
                                        displayMode = vehicle.getFuelType();
                                        dispatchField(vehicle);
                                    }
                                }
                            });
                        } else {
                            // Register-mode "ve" and "vd" cards go through assetRegisterValidation
                            // when online; post-repo "ra" cards are sent by repo status; other
                            // "vd" cards show the asset dialog and the rest open the repo step.
                            hasRegisterData = false;
                            if (PrefHelper.getBooleanPref(AppConfig.getInstance(), "is_yms_register_" + clientId)
                                    && requestType.equalsIgnoreCase("ve")) {
                                if (NetworkUtils.isNetworkAvailable(context)) {
                                    validateAssetRegistration(vehicle);
                                } else {
                                    AppUtils.showNetworkErrorSnackbar(context);
                                }
                            } else if (PrefHelper.getBooleanPref(AppConfig.getInstance(), "is_yms_register_" + clientId)
                                    && requestType.equalsIgnoreCase("vd")) {
                                if (NetworkUtils.isNetworkAvailable(context)) {
                                    validateAssetRegistration(vehicle);
                                } else {
                                    AppUtils.showNetworkErrorSnackbar(context);
                                }
                            } else if (isPostRepoMode && requestType.equalsIgnoreCase("ra")) {
                                ymsId = vehicle.getVehicleId();
                                contractNo = vehicle.getRegistrationNo();
                                displayMode = vehicle.getFuelType();
                                dispatchField(vehicle);
                            } else if (requestType.equalsIgnoreCase("vd")) {
                                showAssetDialog(vehicle);
                            } else {
                                openRepoScreen(vehicle);
                            }
                        }

                    }

                    @Override
                    public void onTertiaryAction(VehicleDetails vehicle) {
                        // Repo kit action: a blank trace status or "2" shows the repo kit dialog
                        // with email and download, "0" opens the trace step, and any other value
                        // reports the request as pending. RMS cards switch client first.
                        if (isRms) {
                            ((HomeScreen) getActivity()).lookupClientWithCallback(vehicle.getInspectionRemarks(), 19, 0, new HomeScreen.OnCompleteListener() {
                                @Override
                                public void onComplete() {
                                    clientId = Integer.parseInt(vehicle.getInspectionRemarks());
                                    storagePath = vehicle.getVehicleStatus();

                                    ymsId = vehicle.getVehicleId();
                                    contractNo = vehicle.getRegistrationNo();
                                    branchName = vehicle.getDealerCode();
                                    if (branchName.isEmpty() || branchName.equalsIgnoreCase("2")) {
                                        repoKitCode = vehicle.getRegistrationDate();
                                        kitUrl = vehicle.getExpiryDate();
                                        repoKitLabel = vehicle.getValuationDate();
                                        downloadDialog = new CommonDialog(context, CommonDialog.DialogType.REPO_KIT,
                                                repoKitLabel, ymsId, contractNo, new CommonDialog.OnEmailListener() {
                                            @Override
                                            public void onEmailSubmitted(String email) {
                                                sendPrepoliceEmail(email);
                                            }

                                            @Override
                                            public void onDownloadRequested() {
                                                openReleaseLetter();
                                            }

                                            @Override
                                            public void onCancel() {
                                                downloadDialog.dismiss();
                                            }
                                        });

                                        downloadDialog.show();
                                    } else if (branchName.equalsIgnoreCase("0")) {
                                        openTraceScreen(vehicle);
                                    } else {
                                        AppUtils.showToastText(context, "Repo kit request pending!");
                                    }
                                }
                            });
                        } else {
                            // Non-RMS cards take the same decision on the current client.
                            ymsId = vehicle.getVehicleId();
                            contractNo = vehicle.getRegistrationNo();
                            branchName = vehicle.getDealerCode();
                            if (branchName.isEmpty() || branchName.equalsIgnoreCase("2")) {
                                repoKitCode = vehicle.getRegistrationDate();
                                kitUrl = vehicle.getExpiryDate();
                                repoKitLabel = vehicle.getValuationDate();
                                downloadDialog = new CommonDialog(context, CommonDialog.DialogType.REPO_KIT,
                                        repoKitLabel, ymsId, contractNo, new CommonDialog.OnEmailListener() {
                                    @Override
                                    public void onEmailSubmitted(String email) {
                                        sendPrepoliceEmail(email);
                                    }

                                    @Override
                                    public void onDownloadRequested() {
                                        openReleaseLetter();
                                    }

                                    @Override
                                    public void onCancel() {
                                        downloadDialog.dismiss();
                                    }
                                });

                                downloadDialog.show();
                            } else if (branchName.equalsIgnoreCase("0")) {
                                openTraceScreen(vehicle);
                            } else {
                                AppUtils.showToastText(context, "Repo kit request pending!");
                            }
                        }
                    }
                });

                regInput.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {

                        // In paged modes typing does not filter locally; clearing the box restores
                        // the loaded list and the role-"1" layout. In other modes the adapter
                        // filters as the text changes.
                        if (isAdded() && adapter2 != null) {
                            if (PrefHelper.getBooleanPref(AppConfig.getInstance(), "is_yms_register_" + clientId)
                                    || (isPostRepoMode && requestType.equalsIgnoreCase("ra"))) {
                                // Search runs on submit; clearing the box restores the full list
                                if (TextUtils.isEmpty(regInput.getText().toString().trim())) {
                                    if (loginRole.equalsIgnoreCase("1")) {
                                        adjustCountLayout();
                                    }
                                    updateCounts(vehicles);
                                }
                            } else {
                                adapter2.filterItems(s.toString());
                            }
                        }
                    }
                });
                regInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                        // Enter or Done starts a server search in paged modes; returning false
                        // lets the keyboard handle the action as usual.
                        if (((event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) || actionId == EditorInfo.IME_ACTION_DONE)) {
                            if (isAdded()) {
                                if (PrefHelper.getBooleanPref(AppConfig.getInstance(), "is_yms_register_" + clientId)
                                        || (isPostRepoMode && requestType.equalsIgnoreCase("ra"))) {
                                    String input = regInput.getText().toString().trim();
                                    if (TextUtils.isEmpty(input)) {
                                        AppUtils.showToastMessage(context, "Please enter Contract No or Registration No");
                                    } else {
                                        if (NetworkUtils.isNetworkAvailable(context)) {
                                            searchInqueue(input);
                                        } else {
                                            AppUtils.showNetworkErrorSnackbar(context);
                                        }
                                    }
                                }
                            }
                        }
                        return false;
                    }
                });
                filterActionText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Ignores taps while the fragment is detached or not visible, as this
                        // action sits on the host's toolbar.
                        if (getActivity() != null && getUserVisibleHint()) {
                            View sheetView = getLayoutInflater().inflate(R.layout.bottom_sheet_inqueue, null);
                            bottomSheet = new BottomSheetDialog(context);
                            bottomSheet.setContentView(sheetView);
                            bottomSheet.show();

                            dialogLayout = sheetView.findViewById(R.id.filter_btn_one);
                            dateLayout = sheetView.findViewById(R.id.filter_btn_two);
                            dueLabel = sheetView.findViewById(R.id.filter_btn_one_text);
                            amountView = sheetView.findViewById(R.id.filter_btn_two_text);
                            fromDateView = sheetView.findViewById(R.id.txt_from_datedate_value);
                            toDateView = sheetView.findViewById(R.id.txt_to_datedate_value);
                            closeFilterButton = sheetView.findViewById(R.id.btn_close_filter);
                            applyFilterButton = sheetView.findViewById(R.id.btn_filter_action);

                            // The two filter types are entry or exit date and repo completed or
                            // repo release date, depending on whether the queue is "ve".
                            if (requestType.equalsIgnoreCase("ve")) {
                                filterOneText = "Actual Entry Date";
                                filterKeyword = "Repo Completed Date";
                            } else {
                                filterOneText = "Actual Exit Date";
                                filterKeyword = "Repo Release Date";
                            }
                            filterType = "";
                            dueLabel.setText(filterOneText);
                            amountView.setText(filterKeyword);

                            dialogLayout.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialogLayout.setBackgroundResource(R.drawable.circular_styled_fill_btn_border);
                                    dueLabel.setTextColor(ContextCompat.getColor(context, R.color.white));
                                    dateLayout.setBackgroundResource(R.drawable.circular_styled_btn_border);
                                    amountView.setTextColor(ContextCompat.getColor(context, R.color.black));
                                    filterType = filterOneText;
                                }
                            });

                            dateLayout.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dateLayout.setBackgroundResource(R.drawable.circular_styled_fill_btn_border);
                                    amountView.setTextColor(ContextCompat.getColor(context, R.color.white));
                                    dialogLayout.setBackgroundResource(R.drawable.circular_styled_btn_border);
                                    dueLabel.setTextColor(ContextCompat.getColor(context, R.color.black));
                                    filterType = filterKeyword;
                                }
                            });

                            fromDateView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    Dialog dialog;
                                    // The picker opens only with automatic date and time on;
                                    // otherwise a dialog offers the date settings. Picks after
                                    // today are blocked, and the zero-based month is shifted: the
                                    // fifth day of the third month shows month "03" and day "05".
                                    if (AppUtils.isAutoTimeEnabled(context)) {
                                        calendar = Calendar.getInstance();
                                        pickerYear = calendar.get(Calendar.YEAR);
                                        maxDays = calendar.get(Calendar.MONTH);
                                        pendingCount = calendar.get(Calendar.DAY_OF_MONTH);
                                        datePicker = new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
                                            @Override
                                            public void onDateSet(DatePicker datePicker, int i, int i1, int i2) {
                                                String selectedDate = i + "-" + AppUtils.formatTwoDigits(i1 + 1) + "-" + AppUtils.formatTwoDigits(i2);

                                                fromDateView.setText(selectedDate);
                                            }
                                        }, pickerYear, maxDays, pendingCount);
                                        datePicker.getDatePicker().
                                                setMaxDate(System.currentTimeMillis());
                                        dialog = datePicker;
                                    } else {
                                        downloadDialog = new CommonDialog(context, CommonDialog.DialogType.CUSTOM_TYPE,
                                                getString(R.string.app_name), "Kindly set your automatic date and time zone in setting", "Cancel", "Settings", new CommonDialog.OnYesNoListener() {
                                            @Override
                                            public void onPositive() {
                                                downloadDialog.dismiss();
                                                startActivityForResult(new Intent(Settings.ACTION_DATE_SETTINGS), 0);
                                            }

                                            @Override
                                            public void onNegative() {
                                                downloadDialog.dismiss();
                                            }
                                        });
                                        dialog = downloadDialog;
                                    }
                                    dialog.show();
                                }
                            });

                            toDateView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    Dialog dialog;
                                    if (AppUtils.isAutoTimeEnabled(context)) {
                                        calendar = Calendar.getInstance();
                                        pickerYear = calendar.get(Calendar.YEAR);
                                        maxDays = calendar.get(Calendar.MONTH);
                                        pendingCount = calendar.get(Calendar.DAY_OF_MONTH);
                                        datePicker = new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
                                            @Override
                                            public void onDateSet(DatePicker datePicker, int i, int i1, int i2) {
                                                String selectedDate = i + "-" + AppUtils.formatTwoDigits(i1 + 1) + "-" + AppUtils.formatTwoDigits(i2);

                                                toDateView.setText(selectedDate);
                                            }
                                        }, pickerYear, maxDays, pendingCount);
                                        datePicker.getDatePicker().
                                                setMaxDate(System.currentTimeMillis());
                                        dialog = datePicker;
                                    } else {
                                        downloadDialog = new CommonDialog(context, CommonDialog.DialogType.CUSTOM_TYPE,
                                                getString(R.string.app_name), "Kindly set your automatic date and time zone in setting", "Cancel", "Settings", new CommonDialog.OnYesNoListener() {
                                            @Override
                                            public void onPositive() {
                                                downloadDialog.dismiss();
                                                startActivityForResult(new Intent(Settings.ACTION_DATE_SETTINGS), 0);
                                            }

                                            @Override
                                            public void onNegative() {
                                                downloadDialog.dismiss();
                                            }
                                        });
                                        dialog = downloadDialog;
                                    }
                                    dialog.show();
                                }
                            });
                            closeFilterButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    bottomSheet.dismiss();
                                }
                            });
                            applyFilterButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Apply needs a type and both dates; it then resets the
                                    // dropdown filter to all, relabels it and reloads with
                                    // filterApplied set.
                                    if (filterType.isEmpty()) {
                                        AppUtils.showToastMessage(context, "Please Select Filter Type.");
                                    } else if (fromDateView.getText().toString().trim().isEmpty()) {
                                        AppUtils.showToastMessage(context, "Please Select From Date.");
                                    } else if (toDateView.getText().toString().trim().isEmpty()) {
                                        AppUtils.showToastMessage(context, "Please Select To Date.");
                                    } else {
                                        fromDate = fromDateView.getText().toString().trim();
                                        toDate = toDateView.getText().toString().trim();
                                        bottomSheet.dismiss();
                                        Log.e("req Type", requestType);
                                        Log.e("selected Type", filterType);
                                        Log.e("from date", fromDate);
                                        Log.e("to date", toDate);
                                        filterApplied = true;
                                        defaultFilter = "0";
                                        updateFilterLabel();
                                        refreshData();
                                    }
                                }
                            });
                        }
                    }
                });
            } else {
                updateEmptyState();
            }
        } catch (Exception e) {
            e.printStackTrace();
            updateEmptyState();
        }
    }

    private void refreshValueLabel() {
        // In RMS mode the label shows the chosen RMS client, otherwise the client name in
        // storagePath.
        dateLabel.setText(isRms ? altValue : storagePath);
    }

    private void bindFilterClick(String str, LinearLayout linearLayout, TextView textView, Integer num, JSONArray jSONArray, JSONArray jSONArray2) {
        // Attaches the release-type selector to a drop-down row of the form.
        linearLayout.setOnClickListener(createReleaseTypeClickListener(str, textView, num, jSONArray, jSONArray2));
    }

    private void updateFilterLabel() {
        // Labels the dropdown filter from defaultFilter: "0" shows "All", a single id shows its
        // name from the request type's map ("2" on "ve" gives "Repo Pending"), and several ids
        // show a count such as "2 selected".
        String[] split = defaultFilter.split(",");
        if (split.length == 1) {
            if (split[0].equalsIgnoreCase("0")) {
                emptyView2.setText("All");
            } else {
                TextView textView = emptyView2;
                textView.setText(AppUtils.getKeyByValue(requestType.equalsIgnoreCase("ve") ? entryFilters : directFilterIds, Integer.valueOf(split[0])));
            }
        } else {
            emptyView2.setText(split.length + " selected");
        }
    }

    private void populateHorizontalButtons(int i, LinearLayout linearLayout, List<SearchOptions> list, JSONArray jSONArray, int i2, TextView textView) {
        // Fills linearLayout with one button per option of field i, each taking its option index
        // as view id so the click handler can find it. -2 is WRAP_CONTENT and 17 is center
        // gravity; a flagged option takes its colour from jSONArray, others are grey, and
        // getIncludeClosed decides whether it can be tapped.
        linearLayout.removeAllViews();
        try {
            List<Button> arrayList = new ArrayList<>();
            for (int i3 = 0; i3 < list.size(); i3++) {
                View inflate = inflater.inflate(R.layout.layout_hoz_button, null);
                Button button = (Button) inflate.findViewById(R.id.btn_hoz_value);
                button.setId(i3);
                button.setTextSize(14.0f);
                button.setText(list.get(i3).getName());
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-2, -2);
                layoutParams.setMargins(5, 5, 5, 5);
                layoutParams.gravity = 17;
                button.setGravity(17);
                button.setPadding(10, 3, 10, 3);
                AppUtils.setButtonStyle(context, i2, button, list.get(i3).getIncludeExpired() ? jSONArray.getString(i3) : "#D2D2D2");
                button.setEnabled(list.get(i3).getIncludeClosed());
                arrayList.add(button);
                linearLayout.addView(inflate, layoutParams);
                button.setOnClickListener(createOptionClickListener(button, i, list, textView, i2, jSONArray, arrayList));
            }
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }

    private void showVeFilter(String allCount, String notInitiatedCount, String repoPendingCount, String repoCompletedCount, String entryPendingCount) {
        // Fills the "ve" dropdown with counts and preselects the rows named in defaultFilter; an
        // id "0" selects every name and replaces any names added before it.
        List<StringPair> arrayList = new ArrayList<>();
        arrayList.add(new StringPair("All", allCount));
        arrayList.add(new StringPair("Lead Not Initiated", notInitiatedCount));
        arrayList.add(new StringPair("Repo Pending", repoPendingCount));
        arrayList.add(new StringPair("Only Repo Completed", repoCompletedCount));
        arrayList.add(new StringPair("Entry Pending", entryPendingCount));
        FilterRowAdapter filterRowAdapter = new FilterRowAdapter(getContext(), arrayList);
        filterAdapter = filterRowAdapter;
        filterDropdownList.setAdapter(filterRowAdapter);
        String[] split = defaultFilter.split(",");
        ArrayList<String> arrayList2 = new ArrayList<>();
        for (String str : split) {
            if (str.equalsIgnoreCase("0")) {
                arrayList2 = AppUtils.getKeysList(entryFilters);
            } else {
                arrayList2.add(AppUtils.getKeyByValue(entryFilters, Integer.valueOf(str)));
            }
        }
        filterAdapter.setSelectedFilters(arrayList2);
        filterDropdownList.setVisibility(View.VISIBLE);
        cancelButton.setVisibility(View.VISIBLE);
    }

    // Field types: 2 text input, 3 drop-down, 4 horizontal buttons, 7 image.
    private void buildFormFields(List<ScreenState> list) {
        // Rebuilds the form from scratch. Each row shows a mandatory mark when pageCount is 1 and
        // starts shown or hidden by getEnabled; other field types add no row. A failure on one
        // field is logged and the remaining fields are still built.
        fieldContainer.removeAllViews();
        // "layout_inflater" is the platform's layout inflater service; the inflater stays in a
        // field for populateHorizontalButtons.
        inflater = (LayoutInflater) context.getSystemService("layout_inflater");
        entryViews = new ArrayList<>();
        inputViews = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            ScreenState tagGroupModel = list.get(i);
            try {
                int maxCount = tagGroupModel.getMaxCount();
                if (maxCount != 2) {
                    if (maxCount != 3) {
                        if (maxCount != 4) {
                            if (maxCount == 7) {
                                currentRow = inflater.inflate(R.layout.exit_row_image_field_view, null);
                                entryViews.add(currentRow);
                                labelView = (TextView) currentRow.findViewById(R.id.txt_label);
                                fieldImage = (ImageView) currentRow.findViewById(R.id.field_image);
                                amountLabel = (TextView) currentRow.findViewById(R.id.manadatory_icon);
                                labelView.setText(tagGroupModel.getTitle());
                                TextView textView = amountLabel;
                                textView.setVisibility(tagGroupModel.getPageCount().intValue() == 1 ? View.VISIBLE : View.GONE);
                                // The image view's id is the field index, passed to the click
                                // handler so the chosen image lands in the right answer slot.
                                fieldImage.setId(i);
                                inputViews.add(fieldImage);
                                ImageView imageView = fieldImage;
                                imageView.setOnClickListener(createImageClickListener(imageView.getId(), fieldImage));
                                setVisible(tagGroupModel.getEnabled(), entryViews.get(i));
                            }
                        } else {
                            currentRow = inflater.inflate(R.layout.exit_row_horizontal_view, null);
                            entryViews.add(currentRow);
                            labelView = (TextView) currentRow.findViewById(R.id.txt_label);
                            repoLabel = (TextView) currentRow.findViewById(R.id.txt_value);
                            footerLayout = (LinearLayout) currentRow.findViewById(R.id.scroll_view);
                            amountLabel = (TextView) currentRow.findViewById(R.id.manadatory_icon);
                            labelView.setText(tagGroupModel.getTitle());
                            TextView textView2 = amountLabel;
                            textView2.setVisibility(tagGroupModel.getPageCount().intValue() == 1 ? View.VISIBLE : View.GONE);
                            inputViews.add(repoLabel);
                            repoLabel.setHint(tagGroupModel.getEmptyMessage());
                            // The value view becomes the field's anchor.
                            list.get(i).setAnchorView(repoLabel);
                            populateHorizontalButtons(i, footerLayout, tagGroupModel.getFilters(), tagGroupModel.getItems(), tagGroupModel.getPageIndex(), repoLabel);
                            setVisible(tagGroupModel.getEnabled(), entryViews.get(i));
                        }
                    } else {
                        currentRow = inflater.inflate(R.layout.exit_row_drop_down_view, null);
                        entryViews.add(currentRow);
                        labelView = (TextView) currentRow.findViewById(R.id.txt_label);
                        repoLabel = (TextView) currentRow.findViewById(R.id.txt_value);
                        buttonLayout = (LinearLayout) currentRow.findViewById(R.id.exit_drop_down_layout);
                        amountLabel = (TextView) currentRow.findViewById(R.id.manadatory_icon);
                        labelView.setText(tagGroupModel.getTitle());
                        TextView textView3 = amountLabel;
                        textView3.setVisibility(tagGroupModel.getPageCount().intValue() == 1 ? View.VISIBLE : View.GONE);
                        repoLabel.setId(i);
                        buttonLayout.setId(i);
                        repoLabel.setHint(tagGroupModel.getEmptyMessage());
                        inputViews.add(repoLabel);
                        list.get(i).setAnchorView(repoLabel);
                        bindFilterClick(tagGroupModel.getTitle(), buttonLayout, repoLabel, i, tagGroupModel.getSelectedItems(), tagGroupModel.getPendingItems());
                        setVisible(tagGroupModel.getEnabled(), entryViews.get(i));
                    }
                } else {
                    currentRow = inflater.inflate(R.layout.exit_row_edit_text_view, null);
                    EditText editText = (EditText) currentRow.findViewById(R.id.edtxt_value);
                    searchInput = editText;
                    entryViews.add(currentRow);
                    inputViews.add(editText);
                    labelView = (TextView) currentRow.findViewById(R.id.txt_label);
                    chargeLabel = (TextView) currentRow.findViewById(R.id.txt_yms_id);
                    amountLabel = (TextView) currentRow.findViewById(R.id.manadatory_icon);
                    labelView.setText(tagGroupModel.getTitle());
                    amountLabel.setVisibility(tagGroupModel.getPageCount().intValue() == 1 ? View.VISIBLE : View.GONE);
                    searchInput.setId(i);
                    searchInput.addTextChangedListener(createAnswerWatcher(i));
                    // Editable only when the editable flag is 1; input type 2 is numbers and 1
                    // plain text.
                    searchInput.setEnabled(tagGroupModel.getTotalCount().intValue() == 1);
                    searchInput.setInputType(tagGroupModel.getSortOrder().intValue() == 1 ? 2 : 1);
                    searchInput.setSingleLine(true);
                    // Known hidden names pre-fill the row from the current lead, and contract no
                    // also shows the YMS ID. Registration, make, model and variant are forced to
                    // capitals, mobile is a phone field capped at 10 characters, and customer name
                    // puts a letters-only filter ahead of its existing filters.
                    if (tagGroupModel.getSubtitle().equalsIgnoreCase("contract no")) {
                        chargeLabel.setVisibility(View.VISIBLE);
                        chargeLabel.setText("YMS ID : " + ymsId);
                        searchInput.setText(contractNo);
                    } else if (tagGroupModel.getSubtitle().equalsIgnoreCase("registration no")) {
                        chargeLabel.setVisibility(View.GONE);
                        searchInput.setText(regNo);
                        searchInput.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
                    } else if (tagGroupModel.getSubtitle().equalsIgnoreCase("make")) {
                        chargeLabel.setVisibility(View.GONE);
                        searchInput.setText(make);
                        searchInput.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
                    } else if (tagGroupModel.getSubtitle().equalsIgnoreCase("model")) {
                        chargeLabel.setVisibility(View.GONE);
                        searchInput.setText(model);
                        searchInput.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
                    } else if (tagGroupModel.getSubtitle().equalsIgnoreCase("variant")) {
                        chargeLabel.setVisibility(View.GONE);
                        searchInput.setText(variant);
                        searchInput.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
                    } else if (tagGroupModel.getSubtitle().equalsIgnoreCase("customer mobile no")) {
                        chargeLabel.setVisibility(View.GONE);
                        searchInput.setInputType(3);
                        searchInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
                    } else if (tagGroupModel.getSubtitle().equalsIgnoreCase("customer name")) {
                        chargeLabel.setVisibility(View.GONE);
                        ArrayList<InputFilter> arrayList = new ArrayList<>(Arrays.asList(searchInput.getFilters()));
                        arrayList.add(0, new AppUtils.LetterOnlyFilter());
                        searchInput.setFilters(arrayList.toArray(new InputFilter[arrayList.size()]));
                    } else {
                        chargeLabel.setVisibility(View.GONE);
                    }
                    searchInput.setId(i);
                    list.get(i).setAnchorView(searchInput);
                    searchInput.setHint(tagGroupModel.getEmptyMessage());
                    setVisible(tagGroupModel.getEnabled(), entryViews.get(i));
                }
                // An exception earlier in this field's block skips this add, so the row is left
                // out of the form.
                fieldContainer.addView(currentRow);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void showOtherFilter(String allCount, String releasePendingCount, String exitPendingCount, String releaseCompletedCount) {
        // Same as showVeFilter for the other request types, with four rows.
        List<StringPair> arrayList = new ArrayList<>();
        arrayList.add(new StringPair("All", allCount));
        arrayList.add(new StringPair("Release Pending", releasePendingCount));
        arrayList.add(new StringPair("Exit Pending", exitPendingCount));
        arrayList.add(new StringPair("Only Release Completed", releaseCompletedCount));
        FilterRowAdapter filterRowAdapter = new FilterRowAdapter(getContext(), arrayList);
        filterAdapter = filterRowAdapter;
        filterDropdownList.setAdapter(filterRowAdapter);
        String[] split = defaultFilter.split(",");
        ArrayList<String> arrayList2 = new ArrayList<>();
        for (String str : split) {
            if (str.equalsIgnoreCase("0")) {
                arrayList2 = AppUtils.getKeysList(directFilterIds);
            } else {
                arrayList2.add(AppUtils.getKeyByValue(directFilterIds, Integer.valueOf(str)));
            }
        }
        filterAdapter.setSelectedFilters(arrayList2);
        filterDropdownList.setVisibility(View.VISIBLE);
        cancelButton.setVisibility(View.VISIBLE);
    }

    private void showAgreementDialog() {
        // Shows the looked-up agreement without a title bar, full width on phones and 80% of the
        // saved screen width on tablets (1200 pixels gives 960). Send opens StepOneScreen with the
        // agreement values and lead_from 1; cancel only closes. Touches outside do not close it.
        try {
            int intPref = PrefHelper.getIntPref(AppConfig.getInstance(), "screen_width");
            Dialog dialog = new Dialog(context);
            detailDialog = dialog;
            dialog.requestWindowFeature(1);
            detailDialog.setContentView(R.layout.layout_agreement_detail);
            detailDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
            TextView textView = (TextView) detailDialog.findViewById(R.id.txt_contract_no);
            Button button = (Button) detailDialog.findViewById(R.id.btn_cancel);
            Button button2 = (Button) detailDialog.findViewById(R.id.btn_send);
            TextView textView2 = (TextView) detailDialog.findViewById(R.id.txt_name);
            TextView textView3 = (TextView) detailDialog.findViewById(R.id.txt_vehi_name);
            TextView textView4 = (TextView) detailDialog.findViewById(R.id.txt_reg_no);
            String str = model;
            textView2.setText(customerName);
            textView3.setText(str);
            textView4.setText(regNo);
            textView.setText(contractNo);
            if (!PrefHelper.getBooleanPref(AppConfig.getInstance(), "is_tablet")) {
                detailDialog.getWindow().setLayout(-1, -2);
            } else {
                detailDialog.getWindow().setLayout((intPref * 80) / 100, -2);
            }
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    detailDialog.dismiss();
                }
            });
            button2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    detailDialog.dismiss();
                    intent = new Intent(getActivity(), StepOneScreen.class);
                    intent.putExtra("login_id", loginId);
                    intent.putExtra("req_type", requestType);
                    intent.putExtra("page_no", "1");
                    intent.putExtra("yms_id", ymsId);
                    intent.putExtra("contract_no", contractNo);
                    intent.putExtra("engine_no", engineNo);
                    intent.putExtra("chassis_no", chassisNo);
                    intent.putExtra("reg_no", regNo);
                    intent.putExtra("branch_code", branchCode);
                    intent.putExtra("lead_date", dateTime);
                    intent.putExtra("lead_from", 1);
                    startActivity(intent);
                }
            });
            detailDialog.setCancelable(false);
            detailDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void openCamera() {
        // Opens the in-app camera labelled with the current field's title; the saved path returns
        // under REQUEST_IMAGE_CAPTURE.
        intent = new Intent(context, CameraActivityNew.class);
        intent.putExtra("displayName", formFields.get(entryCount).getTitle());
        startActivityForResult(intent, REQUEST_IMAGE_CAPTURE);
    }

    private void showFieldsRetry() {
        // Hides the form, shows the empty message and sets the "is_load_fields_" preference for
        // this client to false.
        emptyMessageText.setVisibility(View.VISIBLE);
        scrollView.setVisibility(View.GONE);
        submitButton.setVisibility(View.GONE);
        PrefHelper.putBooleanPref(AppConfig.getInstance(), "is_load_fields_" + clientId, false);
    }

    private void checkLocationPermission() {
        // Requests coarse location with code 1 when not granted (0 is PERMISSION_GRANTED);
        // otherwise reads the location at once. A grant comes back through
        // onRequestPermissionsResult.
        if (AppUtils.isMarshmallowOrAbove() && ContextCompat.checkSelfPermission(context, "android.permission.ACCESS_COARSE_LOCATION") != 0) {
            ActivityCompat.requestPermissions(getActivity(), new String[]{"android.permission.ACCESS_COARSE_LOCATION"}, 1);
        } else {
            loadCurrentLocation();
        }
    }

    final void updateEmptyState() {
        // Shows the empty list: disables search, hides the role-"1" bottom bar, and shows the
        // count "0" with the empty view, except for role "0" at client id 3, where both list and
        // empty view stay hidden.
        regInput.setEnabled(false);
        if (loginRole.equalsIgnoreCase("1") && PrefHelper.getBooleanPref(AppConfig.getInstance(), "is_yms_filter_" + clientId)) {
            bottomAppBar.setVisibility(View.GONE);
        }
        if (loginRole.equalsIgnoreCase("0") && clientId == 3) {
            recyclerView.setVisibility(View.GONE);
            emptyView.setVisibility(View.GONE);
        } else {
            countView.setText(countLabel);
            countText.setText(R.string.zero);
            recyclerView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }
        SwipeRefreshLayout swipeRefreshLayout = refreshLayout;
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    private void refreshData() {
        // Reloads from the server when online; offline it shows the network message, stops the
        // spinner and loads the cached requests with LoadListTask.
        if (NetworkUtils.isNetworkAvailable(context)) {
            fetchLeadList();
            return;
        }
        AppUtils.showNetworkErrorSnackbar(context);
        SwipeRefreshLayout swipeRefreshLayout = refreshLayout;
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(false);
        }
        new LoadListTask().execute(new Void[0]);
    }

    private void pickFromGallery() {
        // Picks an image from the gallery under PICK_IMAGE_REQUEST; without a gallery app only a
        // toast is shown.
        intent = new Intent("android.intent.action.PICK", MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        try {
            startActivityForResult(intent, PICK_IMAGE_REQUEST);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, "There are no gallery applications installed.", Toast.LENGTH_SHORT).show();
        }
    }

    private void showOptionsDialog() {
        // Lets the user choose gallery or camera; each choice closes the picker and goes through
        // its own permission check.
        PickerDialog pickerDialog = new PickerDialog(context, new PickerDialog.PickerListener() {
            @Override
            public void onGallery() {
                optionsDialog.dismiss();
                requestStoragePermission();
            }

            @Override
            public void onCamera() {
                optionsDialog.dismiss();
                requestCameraPermission();
            }
        });
        optionsDialog = pickerDialog;
        pickerDialog.show();
    }

    private void dispatchField(VehicleDetails vehicleDetails) {
        // Post-repo "ra" cards with repo status "0" go to the prepolice step first; all others
        // open the repo step.
        if (displayMode.equalsIgnoreCase("0")) {
            openStepOne(vehicleDetails);
        } else {
            openRepoScreen(vehicleDetails);
        }
    }

    @Override
    public void onRefresh() {
        // Pull to refresh clears the search box, shows the role-"1" bottom bar, stops the spinner,
        // drops the date filter and reloads.
        regInput.setText("");
        if (loginRole.equalsIgnoreCase("1") && PrefHelper.getBooleanPref(AppConfig.getInstance(), "is_yms_filter_" + clientId)) {
            bottomAppBar.setVisibility(View.VISIBLE);
            bottomAppBar.refreshBehavior();
        }
        SwipeRefreshLayout swipeRefreshLayout = refreshLayout;
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(false);
        }
        filterApplied = false;
        refreshData();
    }

    public void submitRelease() {

        // Validates the release form and builds releaseItems in field order. Disabled fields are
        // skipped; a mandatory field must be filled, a mobile needs at least 10 characters and
        // must pass isValidMobile, and an email must pass isValidEmail (optional emails only when
        // filled). Any failure shows a toast and stops before sending.
        try {

            releaseItems = new ArrayList<>();
            // With no fields nothing is collected or sent.
            if (formFields.size() > 0) {
                for (int i = 0; i < formFields.size(); i++) {

                    String mValue = "";
                    int optnValue = 0;
                    if (answers[i] != null) {
                        // Image answers keep their path as is, with the field's first configured
                        // value as the bucket choice ImageUploadTask reads; other answers are
                        // upper-cased.
                        if (formFields.get(i).getMaxCount() == 7) {
                            mValue = answers[i];
                            optnValue = formFields.get(i).getSelectedItems().getInt(0);
                        } else {
                            mValue = answers[i].toUpperCase();
                        }
                    }

                    // pageCount 1 marks a mandatory field.
                    if (formFields.get(i).getPageCount() == 1) {
                        if (!formFields.get(i).getEnabled()) {
                            continue;
                        }
                        if (TextUtils.isEmpty(mValue)) {
                            AppUtils.showToastText(context, "Please select " + formFields.get(i).getTitle());
                            return;
                        }
                        if (formFields.get(i).getSubtitle().equalsIgnoreCase("customer mobile no")) {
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
                        // The type comes from classifyCode on the field type, and optnValue stays
                        // 0 except for images.
                        currentParam = new RequestParam(formFields.get(i).getQuery(), mValue,
                                AppUtils.classifyCode(formFields.get(i).getMaxCount()), optnValue);
                        releaseItems.add(currentParam);
                    } else {
                        if (!formFields.get(i).getEnabled()) {
                            continue;
                        }
                        if (formFields.get(i).getSubtitle().equalsIgnoreCase("customer email id")) {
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

                // Fixed values follow the fields, each with type 1 so the upload task sends them
                // as text.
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

                // Address and coordinates are added once reverse geocoding answers; the upload
                // runs only online and with a ymsId that is not blank, "NA" or "null".
                new ReverseGeocodeTask(context, true, new ReverseGeocodeTask.AddressCallback() {
                    @Override
                    public void onAddress(String address) {
                        try {

                            currentParam = new RequestParam("Address", address, 1, 0);
                            releaseItems.add(currentParam);

                            // The key is sent spelled as written here.
                            currentParam = new RequestParam("Logitude", String.valueOf(longitude), 1, 0);
                            releaseItems.add(currentParam);

                            currentParam = new RequestParam("Latitude", String.valueOf(latitude), 1, 0);
                            releaseItems.add(currentParam);

                            if (ymsId.length() > 0 && !ymsId.equalsIgnoreCase("NA") && !ymsId.equalsIgnoreCase("null")) {
                                if (NetworkUtils.isNetworkAvailable(context)) {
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
    public void onPause() {
        super.onPause();

        // Hide the bottom app bar for role 1 users when the YMS filter is enabled
        if (loginRole.equalsIgnoreCase("1")) {
            if (PrefHelper.getBooleanPref(AppConfig.getInstance(), "is_yms_filter_" + clientId)) {
                bottomAppBar.setVisibility(View.GONE);
            }
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 1: {
                // Code 1 is the location request from checkLocationPermission; a grant reads the
                // location only when online.
                if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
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
            case REQUEST_CAMERA_PERMISSION: {
                // The camera needs both requested permissions granted; from Android R on, only the
                // camera grant. A denial for camera or gallery is ignored without any message.
                if (grantResults.length == 2 && grantResults[0] == PackageManager.PERMISSION_GRANTED && (grantResults[1] == PackageManager.PERMISSION_GRANTED || Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)) {
                    openCamera();
                }
                break;
            }
            case REQUEST_STORAGE_PERMISSION: {
                // The gallery opens only on a single granted result, matching the one permission
                // requested.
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
    public void onResume() {
        super.onResume();
    }

    @Override
    public void afterTextChanged(Editable editable) {
        // Upper-cases whichever of the three inputs changed, telling them apart by comparing the
        // hash of the changed text with each input's current text, and keeps the cursor at the
        // end. setText fires this method again, but that pass finds the text already upper case
        // and stops.
        if (editable.hashCode() == engineInput.getText().hashCode()) {
            String engineNo = editable.toString();
            if (!engineNo.equals(engineNo.toUpperCase())) {
                engineNo = engineNo.toUpperCase();
                engineInput.setText(engineNo);
            }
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

    public void initState(Bundle savedInstanceState) {

        // Re-applies state from a bundle while attached: login id, request type (saved to
        // preferences again) and the isLoad flag. Clients without YMS register but with direct
        // entry or release request get the permission view; others get the list. A "client_role"
        // of 5 on "ve" without register shows the search panel instead of loading; everything else
        // reloads unfiltered when shouldLoad.
        if (!isAdded()) {
            return;
        }
        if (savedInstanceState != null && savedInstanceState.containsKey("login_id")) {
            loginId = savedInstanceState.getString("login_id");
        }
        if (savedInstanceState != null && savedInstanceState.containsKey("req_type")) {
            requestType = savedInstanceState.getString("req_type");
        }
        PrefHelper.putStringPref(AppConfig.getInstance(), "req_type", requestType);

        shouldLoad = true;
        if (savedInstanceState != null && savedInstanceState.containsKey("isLoad")) {
            shouldLoad = savedInstanceState.getBoolean("isLoad");
        }

        loginRole = PrefHelper.getStringPref(AppConfig.getInstance(), "login_role");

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
        // Routes clicks for every view registered in onCreateView.
        switch (view.getId()) {

            case R.id.btn_cancel:
                // Cancel hides the contact search frame.
                ViewUtils.hideView(contactSearchFrame);
                break;


            // Submit button of Direct Entry
            case R.id.btn_direct:

                // Direct entry resets hasRegisterData so the release letter branch of the asset
                // dialog is not taken for this lead.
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
                // Agreement search: needs a contract number and a network, then calls
                // fetchAgreementDetails.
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
                // Vehicle search: the input goes into contractNo2, which searchVehicle sends.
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

                // Opens the client dropdown over the filter bar. RMS lists every client behind an
                // added "ALL" entry with id 0, and a pick reloads for that client; otherwise a
                // pick asks HomeScreen to switch to it, passing 1 for "vd" queues and 0 for
                // others.
                if (clientDropdownLayout.getVisibility() == View.GONE) {
                    filterBar.setVisibility(View.GONE);
                    clientDropdownLayout.setVisibility(View.VISIBLE);
                    clientDropdownLayout.bringToFront();
                    final List<ClientConfig> clients = categoryProvider.getAllClients();

                    final ArrayAdapter dropdownAdapter;
                    if (isRms) {
                        ClientConfig allClient = new ClientConfig();
                        allClient.setClientId(0);
                        allClient.setClientName("ALL");
                        clients.add(0, allClient);
                        clientListAdapter = new ClientListAdapter(getContext(), rmsClientId, clients, new ClientListAdapter.OnClientSelectedListener() {

                            @Override
                            public void onClientSelected(int index) {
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

                        adapter = new ClientListAdapter2(getContext(), clients, new ClientListAdapter2.ClientSelectListener() {
                            @Override
                            public void onClientSelected(int index) {

                                int enquiryNo = 0;
                                if (requestType.equalsIgnoreCase("vd")) {
                                    enquiryNo = 1;
                                }
                                ((HomeScreen) getActivity()).lookupClientAndNavigate(String.valueOf(clients.get(index).getClientId()), 1, enquiryNo);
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
                // Tapping the dropdown background closes it.
                if (clientDropdownLayout.getVisibility() == View.VISIBLE) {
                    clientDropdownLayout.setVisibility(View.GONE);
                }
                break;

            case R.id.filter_name_txt_in_queue_fragment:

                // Opening the filter dropdown needs the network, because fetchQueueCounts fills
                // its rows; the list and save button stay hidden until the counts arrive.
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
                // Reloads the list of whichever client adapter the current mode built when the
                // dropdown was opened.
                if (isRms) {
                    clientListAdapter.refreshAuthentications();
                } else {
                    adapter.loadClients();
                }
                break;


            case R.id.savefilter_tv_in_queue_fragment:
                // Saves the dropdown selection: "All" stores "0", otherwise ids joined by commas
                // with the trailing comma cut, so "Repo Pending" and "Entry Pending" on "ve" give
                // "2,4". The date filter is dropped and the list reloads.
                final ArrayList<String> selectedFilterItems = filterAdapter.getSelectedFilters();
                if (selectedFilterItems == null || selectedFilterItems.isEmpty()) {
                    AppUtils.showToastMessage(context, "Please select at least one filter");
                } else {

                    if (selectedFilterItems.contains("All")) {
                        defaultFilter = "0";
                    } else {

                        defaultFilter = "";
                        if (requestType.equalsIgnoreCase("ve")) {
                            for (String value : selectedFilterItems) {
                                defaultFilter += String.valueOf(entryFilters.get(value)) + ",";
                            }
                        } else {
                            for (String value : selectedFilterItems) {
                                defaultFilter += String.valueOf(directFilterIds.get(value)) + ",";
                            }
                        }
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
                // Returns from the direct panel to the list and reloads without the date filter.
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


                filterApplied = false;
                refreshData();
                break;

            // Show the direct surrender panel
            case R.id.txt_direct_surrender_in_queue_fragment:
                // Shows the contact search frame for a direct surrender.
                contactSearchFrame.setVisibility(View.VISIBLE);
                ViewUtils.showView(contactSearchFrame);
                break;
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // For each of the three inputs, when characters were added (before < count), any character
        // outside letters and digits is stripped. The watcher is removed during setText so the
        // replacement does not re-enter this method, then the cursor moves to the end.
        if (s.hashCode() == engineInput.getText().hashCode()) {
            String typedText = engineInput.getText().toString();
            if (before < count) {

                String filter = "[A-Za-z0-9]";
                Pattern pattern = Pattern.compile(filter);
                for (int i = 0; i < typedText.length(); i++) {
                    Matcher m = pattern.matcher(String.valueOf(s.charAt(i)));
                    if (!m.matches()) {
                        engineInput.removeTextChangedListener(this);
                        // Every character outside the pattern, wherever it sits in the text, is
                        // dropped. For example, typing "#" between "AB" and "1" leaves "AB1".
                        engineInput.setText(typedText.replaceAll("[^A-Za-z0-9]", ""));
                        engineInput.addTextChangedListener(this);
                        engineInput.setSelection(engineInput.getText().length());
                    }
                }

            }
        } else if (s.hashCode() == contractNoEdit.getText().hashCode()) {
            String typedText = contractNoEdit.getText().toString();
            if (before < count) {

                String filter = "[A-Za-z0-9]";
                Pattern pattern = Pattern.compile(filter);
                for (int i = 0; i < typedText.length(); i++) {
                    Matcher m = pattern.matcher(String.valueOf(s.charAt(i)));
                    if (!m.matches()) {
                        contractNoEdit.removeTextChangedListener(this);
                        contractNoEdit.setText(typedText.replaceAll("[^A-Za-z0-9]", ""));
                        contractNoEdit.addTextChangedListener(this);
                        contractNoEdit.setSelection(contractNoEdit.getText().length());
                    }
                }

            }
        } else if (s.hashCode() == contractInput.getText().hashCode()) {
            String typedText = contractInput.getText().toString();
            if (before < count) {

                String filter = "[A-Za-z0-9]";
                Pattern pattern = Pattern.compile(filter);
                for (int i = 0; i < typedText.length(); i++) {
                    Matcher m = pattern.matcher(String.valueOf(s.charAt(i)));
                    if (!m.matches()) {
                        contractInput.removeTextChangedListener(this);
                        contractInput.setText(typedText.replaceAll("[^A-Za-z0-9]", ""));
                        contractInput.addTextChangedListener(this);
                        contractInput.setSelection(contractInput.getText().length());
                    }
                }

            }
        }
    }

    @Override
    public void onAttach(Activity activity) {
        // Keeps the host activity as context for every view, dialog and request; onCreateView and
        // all later calls rely on it being set here first.
        super.onAttach(activity);
        setHasOptionsMenu(true);
        context = activity;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Runs after onCreateView has bound the views. Role "0" at client id 3 shows the agreement
        // search instead of the list; client id 5 on "ve" without YMS register shows the search
        // panel; otherwise the list loads when shouldLoad. A non-empty register_data is then
        // parsed as one lead with hasRegisterData set.
        super.onActivityCreated(savedInstanceState);
        regInput.setHint(this.getResources().getString(R.string.search));
        if (loginRole.equalsIgnoreCase("0") && clientId == 3) {
            headerText.setText(R.string.inqueue_search);
            countText.setVisibility(View.GONE);
            countView.setVisibility(View.GONE);
            contentScroll.setVisibility(View.VISIBLE);
            refreshLayout.setVisibility(View.GONE);
            regInput.setVisibility(View.INVISIBLE);
            emptyView.setVisibility(View.GONE);
        } else if (clientId == 5 && requestType.equalsIgnoreCase("ve") && !PrefHelper.getBooleanPref(AppConfig.getInstance(), "is_yms_register_" + clientId)) {
            headerText.setText(R.string.inqueue_search);
            countText.setVisibility(View.GONE);
            countView.setVisibility(View.GONE);
            refreshLayout.setVisibility(View.GONE);
            regInput.setVisibility(View.INVISIBLE);
            emptyView.setVisibility(View.GONE);
            filterScroll.setVisibility(View.VISIBLE);
            if (PrefHelper.getBooleanPref(AppConfig.getInstance(), "is_yms_filter_" + clientId)) {
                bottomAppBar.setVisibility(View.GONE);
            }
        } else {
            if (shouldLoad) {
                refreshData();
            }
        }
        if (currentFilter.length() > 0) {
            hasRegisterData = true;
            parseLeadResponse(currentFilter);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Acts only on RESULT_OK: a camera or gallery image becomes the answer of field entryCount
        // with a 100x100 preview, or the placeholder icon when the path is empty or cannot be
        // decoded; the prepolice and trace steps update the list through markExitCompleted and
        // updateEntryStatus. Any exception is logged.
        try {
            super.onActivityResult(requestCode, resultCode, data);
            if (resultCode == Activity.RESULT_OK) {
                String selectedItem;
                switch (requestCode) {
                    case REQUEST_IMAGE_CAPTURE:
                        // The camera screen returns the saved path under "result".
                        selectedItem = data.getStringExtra("result");
                        if (selectedItem.length() > 0) {
                            answers[entryCount] = selectedItem;
                            Bitmap bitmap = AppUtils.decodeSampledBitmap(100, 100, selectedItem);
                            if (bitmap != null) {
                                fieldImage.setImageBitmap(bitmap);
                                return;
                            }
                        }
                        fieldImage.setImageResource(R.drawable.image_icon);
                        return;
                    case PICK_IMAGE_REQUEST:
                        String filePath = AppUtils.getFilePathFromUri(context, data);
                        // Gallery images are resized and saved at quality 75 first; the saved path
                        // becomes the answer.
                        selectedItem = ImageStamper.resizeAndSaveImage(context, filePath, 75);
                        if (selectedItem.length() > 0) {
                            answers[entryCount] = selectedItem;
                            Bitmap bitmap = AppUtils.decodeSampledBitmap(100, 100, answers[entryCount]);
                            if (bitmap != null) {
                                fieldImage.setImageBitmap(bitmap);
                                return;
                            }
                        }
                        fieldImage.setImageResource(R.drawable.image_icon);
                        return;
                    case ACTION_CAPTURED:
                        markExitCompleted(data);
                        return;
                    case REPLACEMENT_CAPTURED:
                        updateEntryStatus(data);
                        return;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setListener(VehicleTabFragment.ResultCallback listener) {
        this.listener = listener;
    }

    public void requestCameraPermission() {
        // Below Marshmallow, or with permissions already granted, the camera opens at once;
        // otherwise camera and write storage are requested together under
        // REQUEST_CAMERA_PERMISSION.
        if (AppUtils.isMarshmallowOrAbove() && hasCameraPermissions()) {
            requestPermissions(new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    REQUEST_CAMERA_PERMISSION);
        } else {
            openCamera();
        }
    }

    public void showErrorDialog(Context context, String withProgress) {
        // Shows a one-button error dialog whose message is the second argument.
        downloadDialog = new CommonDialog(context, CommonDialog.DialogType.ERROR_TYPE, context.getString(R.string.app_name), withProgress, "OK", new CommonDialog.OnConfirmListener() {
            @Override
            public void onConfirm() {
                downloadDialog.dismiss();
            }
        });
        downloadDialog.show();
    }

    public void requestStoragePermission() {
        // Asks only for read storage, so the REQUEST_STORAGE_PERMISSION handler expects a single
        // result.
        if (AppUtils.isMarshmallowOrAbove() && hasStoragePermissions()) {
            requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                    REQUEST_STORAGE_PERMISSION);
        } else {
            pickFromGallery();
        }
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup container, Bundle bundle) {
        // Inflates the layout and sets up state in order: arguments, the client, role, mode and
        // filter preferences, then bindViews, the client search filter, the role's layout and the
        // click listeners. Loading waits for onActivityCreated. Any exception is logged and the
        // view is still returned.
        View view = layoutInflater.inflate(R.layout.fragment_in_queue, container, false);
        try {
            categoryProvider = new YmsDatabaseHelper(context);
            savedArguments = getArguments();
            if (savedArguments != null && savedArguments.containsKey("login_id")) {
                loginId = savedArguments.getString("login_id");
            }
            if (savedArguments != null && savedArguments.containsKey("req_type")) {
                requestType = savedArguments.getString("req_type");
            }
            PrefHelper.putStringPref(AppConfig.getInstance(), "req_type", requestType);

            clientId = PrefHelper.getIntPref(AppConfig.getInstance(), "client_role");
            storagePath = PrefHelper.getStringPref(AppConfig.getInstance(), "client_name");
            loginRole = PrefHelper.getStringPref(AppConfig.getInstance(), "login_role");
            // Loads unless an "isLoad" argument says false.
            shouldLoad = savedArguments == null || !savedArguments.containsKey("isLoad") || savedArguments.getBoolean("isLoad");
            isPostRepoMode = PrefHelper.getBooleanPref(AppConfig.getInstance(), "is_advanced_yms");
            isRepoMode = PrefHelper.getIntPref(AppConfig.getInstance(), "yard_authorization") == 1;
            if (savedArguments != null && savedArguments.containsKey("register_data")) {
                currentFilter = savedArguments.getString("register_data");
            }
            isRms = PrefHelper.getBooleanPref(AppConfig.getInstance(), "is_RMS");
            rmsClientId = 0;
            altValue = "ALL";

            String dFil = PrefHelper.getStringPref(AppConfig.getInstance(), "inqueue_filter_type");
            // A filter handed over through preferences is used once and then cleared.
            if (!dFil.isEmpty()) {
                defaultFilter = dFil;
                PrefHelper.putStringPref(AppConfig.getInstance(), "inqueue_filter_type", "");
            }
            bindViews(view);

            clientSearchEdit.addTextChangedListener(new android.text.TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Typing filters the client list only while its dropdown is open.
                    if (!isAdded() || clientDropdownLayout == null) return;

                    if (clientDropdownLayout.getVisibility() == View.VISIBLE) {
                        // Filter only when list is visible
                        if (isRms) {
                            clientListAdapter.getFilter().filter(s.toString());
                        } else {
                            adapter.getFilter().filter(s.toString());
                        }
                    }
                }

                @Override
                public void afterTextChanged(android.text.Editable s) {
                }
            });
            refreshValueLabel();
            if (loginRole.equalsIgnoreCase("1")) {
                adjustCountLayout();
            } else {
                applyCompactLayout();
            }
            updateFilterLabel();

            dateLabel.setOnClickListener(this);
            emptyView2.setOnClickListener(this);
            clientDropdownLayout.setOnClickListener(this);
            filterBar.setOnClickListener(this);
            clientRefreshIcon.setOnClickListener(this);
            cancelButton.setOnClickListener(this);
            submitButton2.setOnClickListener(this);
            cancelButton2.setOnClickListener(this);
            closeButton.setOnClickListener(this);
            chargeLabel2.setOnClickListener(this);
            actionTextView.setOnClickListener(this);

            refreshLayout.setOnRefreshListener(this);

            exitButton.setOnClickListener(this);
            engineInput.addTextChangedListener(this);
            contractNoEdit.addTextChangedListener(this);
            contractInput.addTextChangedListener(this);
            submitButton.setOnClickListener(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return view;
    }

    private class LoadListTask extends AsyncTaskBase<Void, Void, Void> {
        /**
         * Offline load: reads requests with status "0" from the database, the first page when
         * paged and the whole list otherwise, then passes them to showResults on the main thread.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            apiClient = ProgressHud.show(context, "", true, false);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            items = new ArrayList<>();
            boolean isSpecialCode = !isRms && AppUtils.isSpecialCode(clientId);
            if (PrefHelper.getBooleanPref(AppConfig.getInstance(), "is_yms_register_" + clientId) || (isPostRepoMode && requestType.equalsIgnoreCase("ra"))) {
                pageNumber = 0;
                items = categoryProvider.getPagedRequestsByStatus(requestType, "0", pageSize, pageNumber, isSpecialCode);
            } else {
                items = categoryProvider.getRequestsByTypeAndStatus(requestType, "0", isSpecialCode);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if (apiClient != null && apiClient.isShowing()) {
                apiClient.dismiss();
            }
            showResults(items);
        }
    }

    private class AppendListTask extends AsyncTaskBase<Void, Void, Void> {
        /**
         * Offline load-more: appends the page at the current offset to items and refreshes the
         * counts; items must already hold an earlier LoadListTask result.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            boolean isSpecialCode = !isRms && AppUtils.isSpecialCode(clientId);
            items.addAll(categoryProvider.getPagedRequestsByStatus(requestType, "0", pageSize, pageNumber, isSpecialCode));
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            updateCounts(items);
        }
    }

    private class ImageUploadTask extends AsyncTask<Void, Void, HashMap<String, String>> {
        /**
         * Uploads each file answer and turns every parameter into a map entry for
         * requestRepoRelease; a later parameter with the same key replaces an earlier one.
         */
        private HashMap<String, String> results;
        private String uploadedUrl;
        private List<RequestParam> uploads;

        ImageUploadTask(List<RequestParam> list) {
            results = new HashMap<>();
            uploads = list;
        }

        @Override
        protected HashMap<String, String> doInBackground(Void... voids) {
            try {
                // Files go under baseUrl + dateTime + "/" + ymsId + "/" + requestType + "/"; base
                // "img/", date "D", id "7" and type "vd" give "img/D/7/vd/".
                String folderPath = baseUrl + dateTime + "/" + ymsId + "/" + requestType + "/";
                for (RequestParam param : uploads) {
                    String key = param.getKey();
                    String filePath = param.getValue();
                    int valueType = param.getType();
                    int bucketType = param.getBucketType();
                    // Type 2 marks a file answer. The stored name is the key, "-", a timestamp and
                    // the original extension, e.g. "Photo-<stamp>.jpg" for key "Photo" and file
                    // "a.jpg".
                    if (valueType == 2 && filePath.length() > 0) {
                        File file = new File(filePath);
                        filePath = filePath.substring(filePath.lastIndexOf(".") + 1);
                        if (file.exists()) {
                            String name = file.getName();
                            name = name.substring(name.lastIndexOf("."));
                            String fileName = key + "-" + AppUtils.getFileTimestamp() + name;
                            // Bucket choice 1 keeps the URL the public upload returns; other
                            // values keep the private object path built here.
                            if (bucketType == 1) {
                                uploadedUrl = S3ImageUploader.uploadToPublicBucket(context, file, folderPath, fileName);
                                results.put(key, uploadedUrl);
                            } else {
                                uploadedUrl = S3ImageUploader.uploadToPrivateBucket(context, file, folderPath, fileName);
                                results.put(key, folderPath + fileName);
                            }
                        } else {
                            // A missing file ends the loop; the "Error" key makes onPostExecute
                            // show a failure instead of sending.
                            results.put("Error", "File not found - Error");
                            break;
                        }
                    } else {
                        // Blank text values are sent as "NA".
                        if (filePath.length() <= 0) {
                            filePath = "NA";
                        }
                        results.put(key, filePath);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                results.put("Error", "Failed to upload. Try again");
            }
            return results;
        }

        @Override
        protected void onPostExecute(HashMap<String, String> map) {
            super.onPostExecute(map);
            if (apiClient != null && apiClient.isShowing()) {
                apiClient.dismiss();
            }
            // Any error entry blocks the request; otherwise the map is posted to
            // post/repoReleaseRequest.
            if (map.containsKey("Error")) {
                AppUtils.showToastText(context, "Failed to upload. Try again");
            } else {
                requestRepoRelease("post/repoReleaseRequest", map);
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            apiClient = ProgressHud.show(context, "Image upload...", true, false);
        }
    }
}
