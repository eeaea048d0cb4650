package app.inqueue;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.telvotia.app.yms.R;
import com.telvotia.app.yms.screen.AppConfig;
import com.telvotia.app.yms.screen.NativeLib;

import app.audit.model.LeadInfoResponse;
import app.audit.model.RequestParam;
import app.audit.model.ScreenModel;
import app.audit.model.ScreenState;
import app.audit.model.VehicleDetails;
import app.dialogs.CommonDialog;
import app.dialogs.EditTextDialog;
import app.dialogs.PickerDialog;
import app.dialogs.ProgressHud;
import app.dialogs.SelectionDialog;
import app.location.service.LocationService;
import app.network.JsonRequestTask;
import app.network.NetworkUtils;
import app.ui.FieldsAdapter;
import util.AmountSummary;
import util.AppUtils;
import util.LocationItem;
import util.PrefHelper;
import util.RegExpValidator;
import util.YmsDatabaseHelper;

import java.io.File;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment handling exit workflows, LPR capture, and forms.
 */
public class ExitFormFragment extends Fragment {
    private RecyclerView recyclerView;
    private TextView headerView, contentStatusView;
    protected TextView emptyMessageView;
    private Button actionButton;
    private FrameLayout contentLayout;
    protected LinearLayout formLayout, fieldsLayout, detailsLayout;
    private LinearLayout dropDownLayout;
    private ScrollView contentScroll;
    private List<ScreenModel> fieldList;
    private FieldsAdapter adapter;
    /**
     * Static, so every instance of this fragment shares one array. Its indexes follow fieldList,
     * so slot i holds the value of fieldList row i.
     */
    public static String[] fieldValues;
    protected LayoutInflater inflater;
    protected Bundle savedState;
    Context context;
    protected Intent intent;
    CommonDialog alertDialog;
    private String clientName;
    protected String loginId, requestType, noticeSendDate;
    protected Toolbar toolbar;
    protected String categoryFilter = "", extraPayload = "", headerText = "", defaultText = "", modelFilter = "";
    private ProgressHud progressDialog;
    private SelectionDialog bottomSheet;
    private String enteredValue;
    private List<RequestParam> entries;
    private RequestParam currentEntry;
    private RelativeLayout queueLayout;
    private TextView editingLabel;
    private TextView confirmButton;
    private EditText inputField;
    private EditText searchEdit;
    private EditText queryEdit;
    private String dateValue;
    private TextView dateTextView;
    private int dateIndex;
    private String timeValue;
    private TextView timeTextView;
    private int timeIndex;
    private RequestParam lastParam;
    /**
     * Both flags start as FALSE: the initializer of imageCleared assigns FALSE to cancelFlag and
     * then uses that same value.
     */
    private Boolean cancelFlag, imageCleared = cancelFlag = Boolean.FALSE;
    private TextView modelView;
    private String lastLpr = "";
    private int lprNextPos, viewPos, childCount, columnIndex, nextColumnIndex, currentRow;
    private AmountSummary parkingFeeDetails;
    private LocationItem onlinePaymentDetails;
    private TextView secondErrorText;
    protected View currentRowView;
    private EditTextDialog optionDialog;
    protected JSONArray optionsJson;
    protected TextView endTimeView;
    protected TextView mandatoryIcon;
    protected EditText editText;
    protected TextView errorText;
    private DatePickerDialog datePicker;
    private TimePickerDialog timePicker;
    private Calendar calendar;
    private TextView contractView;
    private TextView categoryView;
    private TextView exitTimeView;
    private TextView dateText;
    private int advancePaid;
    private TextView clientNameText;
    private TextView clientLabelText;
    private LinearLayout clientSelector;
    private String lastPaymentMode;
    protected TextView amountView;
    private TextView receiptText;
    private int billingType;
    private ImageView clearImageButton;
    private FrameLayout container;
    private TextView transactionIdText;
    private String defaultStepValue = "2";
    private PickerDialog loader;
    private AuditActions.Listener listener;
    private ImageView backButton;
    private List<View> inputViews, fieldViews;
    private LeadInfoResponse.LeadDetail auditPendingEntity;
    private VehicleDetails contractData;
    protected JSONArray fieldsJson;
    /**
     * Unlike fieldValues, this array is indexed by position in fieldDefinitions and is filled by
     * the text watchers and the release type dialog.
     */
    private String[] enteredValues;
    private List<ScreenState> fieldDefinitions;
    private int dialogMode, groupIndex, childViewIndex, buttonCount, fieldIndex, lprId, lprType;
    private List<RequestParam> lprItems;
    private int clientId;
    private YmsDatabaseHelper configHelper;
    protected String entryDate;
    protected String entryTime;
    private ImageView cameraButton, imageView, photoView, previewImage;
    private int pickerMonth, pickerDay;
    private String imageUploadPath, pendingValue;
    private String auditPendingData;
    private String inqueueData;
    private boolean fromInqueue = false, fromAuditPending = false, hasVehicleCategory;
    private String lprRegNo;
    protected double latitude, longitude;

    // LPR scanner launcher
    ActivityResultLauncher<Intent> lprLauncher =
            registerForActivityResult(
                    new ActivityResultContracts.StartActivityForResult(),
                    result -> {
                        if (result.getResultCode() == Activity.RESULT_OK) {
                            Bundle extras = result.getData().getExtras();
                            String lprRecords = extras.getString("LPR_RECORDS");
                            // Records are handled only for RESULT_OK with a non-empty
                            // "LPR_RECORDS" extra.
                            if (lprRecords.length() > 0) {
                                handleLprResult(lprRecords);
                            }
                        }
                    });

    /**
     * Fetches vehicle master data for a given contract number.
     */
    private void fetchVehicleDetails(String contractNumber) {
        HashMap<String, String> data = new HashMap<>();
        data.put("user_id", loginId);
        data.put("contract_no", contractNumber);
        data.put("client_id", String.valueOf(clientId));
        new JsonRequestTask(
                context,
                new JsonRequestTask.JsonResponseListener() {
                    @Override
                    public void onSuccess(JSONObject result) {
                        try {
                            // A missing "response_status" throws JSONException, which is caught
                            // and only logged, so the user sees nothing.
                            String status = result.getString("response_status");
                            String msg = result.optString("message");
                            // Status is compared ignoring case. Any value other than TRUE shows
                            // the server message.
                            if (status.equalsIgnoreCase("TRUE")) {
                                fillVehicleFields(
                                        result.optString("vehicle_category"),
                                        result.optString("year"),
                                        result.optString("make"),
                                        result.optString("model"),
                                        result.optString("variant"));
                            } else {
                                AppUtils.showToastMessage(context, msg);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(String result) {
                        AppUtils.showToastMessage(context, result);
                    }
                },
                data,
                NativeLib.getAdminUrl(1),
                "getDashboardVehiDetails",
                "POST",
                false,
                false).execute(new Void[0]);
    }

    /**
     * Retrieves and validates the contract number field input.
     */
    private String getContractNumber() {
        // Returns null when no row is titled "contract no". Returns "" when the value is empty or
        // fails the client's pattern. Otherwise returns the value trimmed and upper-cased.
        String output = null;
        try {
            // The first row titled "contract no" is used, compared ignoring case.
            if (fieldList != null && fieldList.size() > 0) {
                for (int i = 0; i < fieldList.size(); i++) {
                    if (fieldList
                            .get(i)
                            .getSubtitle()
                            .equalsIgnoreCase("contract no")) {
                        output = fieldValues[i] != null
                                ? fieldValues[i].toUpperCase().trim()
                                : "";
                        // Breaking here makes the method return "" rather than null, because
                        // output is already set.
                        if (TextUtils.isEmpty(output)) {
                            break;
                        }
                        // Each client has its own contract number pattern.
                        String regExp = configHelper.getClientContractNoRegExp(clientId);
                        final RegExpValidator regExpValidator =
                                new RegExpValidator(regExp, "Contract Number");
                        boolean isValid = regExpValidator.validate(output);
                        if (isValid) {
                            return output;
                        }
                        return "";
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return output;
    }

    /**
     * Creates a click listener that opens a selection dialog for release type fields.
     */
    private View.OnClickListener createReleaseTypeClickListener(
            final String selectedValue, final TextView textView, final Integer position, final JSONArray jsonValues, final JSONArray jsonDetails) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Only fields whose subtitle contains "release type" open the selection
                    // dialog. A click on any other field does nothing.
                    if (fieldDefinitions.get(position).getSubtitle().toLowerCase().contains("release type")) {
                        bottomSheet = new SelectionDialog(context, 6, selectedValue, textView, jsonValues,
                                new SelectionDialog.ValueSelectListener() {
                                    @Override
                                    public void onValueSelect(TextView view, String selectedValue, int selectedIndex) {
                                        bottomSheet.dismiss();
                                        view.setText(selectedValue);
                                        // The stored value is one-based: picking the first option
                                        // (index 0) stores "1".
                                        enteredValues[position] = String.valueOf(selectedIndex + 1);
                                    }
                                });
                        bottomSheet.show();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        };
    }

    /**
     * Creates a text watcher to store the entered text into the values array.
     */
    private TextWatcher createTextWatcher(final int position) {
        return new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // An emptied field is stored as "" rather than null.
                String temp = (editable.length() > 0) ? editable.toString() : "";
                enteredValues[position] = temp;
            }
        };
    }

    /**
     * Retrieves the vehicle exit date field if available.
     */
    private String getVehicleExitDate() {
        try {
            // Returns null when there is no exit date row, "" when the row is empty, and otherwise
            // the value trimmed and upper-cased.
            if (fieldList != null && fieldList.size() > 0) {
                for (int i = 0; i < fieldList.size(); i++) {
                    if (fieldList
                            .get(i)
                            .getSubtitle()
                            .equalsIgnoreCase("vehicle exit date")) {
                        return fieldValues[i] != null
                                ? fieldValues[i].toUpperCase().trim()
                                : "";
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Retrieves the vehicle exit time field if available.
     */
    private String getVehicleExitTime() {
        try {
            // Same contract as the exit date lookup: null when there is no row, "" when it is
            // empty.
            if (fieldList != null && fieldList.size() > 0) {
                for (int i = 0; i < fieldList.size(); i++) {
                    if (fieldList
                            .get(i)
                            .getSubtitle()
                            .equalsIgnoreCase("vehicle exit time")) {
                        return fieldValues[i] != null
                                ? fieldValues[i].toUpperCase().trim()
                                : "";
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Creates a click listener that starts photo capture for the given field.
     */
    private View.OnClickListener createPhotoClickListener(final Integer position, final ImageView image) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are reset for each new capture. fieldIndex and imageView record which
                // field and view receive the photo.
                cancelFlag = imageCleared = Boolean.FALSE;
                fieldIndex = position;
                imageView = image;
                // With location on, the confirm dialog opens straight away. Otherwise the location
                // permission check runs first.
                if (AppUtils.isLocationEnabled(context)) {
                    showConfirmDialog();
                } else {
                    checkLocationPermission();
                }
            }
        };
    }

    /**
     * Reads the device location, or asks the user to enable GPS.
     */
    private void fetchLocation() {
        if (AppUtils.isLocationEnabled(context)) {
            LocationService locService = new LocationService(context);
            // GPS is tried first and the network provider second. If both give null, latitude and
            // longitude keep their previous values, which are 0.0 before any fix.
            Location loc = locService.fetchLocation(LocationManager.GPS_PROVIDER, context);
            if (loc != null) {
                latitude = loc.getLatitude();
                longitude = loc.getLongitude();
            } else {
                loc = locService.fetchLocation(LocationManager.NETWORK_PROVIDER, context);
                if (loc == null) return;
                latitude = loc.getLatitude();
                longitude = loc.getLongitude();
            }
        } else {
            alertDialog = new CommonDialog(context, CommonDialog.DialogType.INFO_TYPE,
                    getString(R.string.app_name),
                    "Kindly enable your GPS Location",
                    "Settings",
                    new CommonDialog.OnConfirmListener() {
                        @Override
                        public void onConfirm() {
                            alertDialog.dismiss();
                            intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                            context.startActivity(intent);
                        }
                    });
            // The dialog cannot be dismissed by back or outside touch, so its only exit is the
            // Settings button.
            alertDialog.setCancelable(false);
            alertDialog.show();
        }
    }

    /**
     * Requests QR payment details from server for the current exit.
     */
    private void createQrPayment() {
        HashMap<String, String> data = new HashMap<>();
        data.put("yms_id", parkingFeeDetails.getRemark());
        // getContractNumber() and getVehicleExitDate() can put "" or null here when their rows are
        // missing or invalid.
        data.put("contract_no", getContractNumber());
        data.put("client_id", String.valueOf(clientId));
        data.put("yard_code", loginId);
        data.put("x_date", getVehicleExitDate());
        data.put("billing_type", String.valueOf(billingType));
        data.put("parking_fee", parkingFeeDetails.getMatchedCollectedAmount());
        data.put("actual_parking_fee_collected", parkingFeeDetails.getMatchedComputedAmount());
        // The release date rule depends on billingType. 2 sends "NA", 3 sends the release date
        // field, and 4 decides by the buyer/client field. Any other billing type, or a type 4
        // answer other than buyer or client, leaves release_date out of the request.
        if (billingType == 2) {
            data.put("release_date", "NA");
        } else if (billingType == 3) {
            data.put("release_date", getVehicleReleaseDate());
        } else if (billingType == 4) {
            String buyerOrClient = getBillingType();
            if (buyerOrClient != null && !buyerOrClient.isEmpty()) {
                if (buyerOrClient.equalsIgnoreCase("buyer")) {
                    data.put("release_date", "NA");
                } else if (buyerOrClient.equalsIgnoreCase("client")) {
                    data.put("release_date", getVehicleReleaseDate());
                }
            }
        }
        new JsonRequestTask(context, new JsonRequestTask.JsonResponseListener() {
            @Override
            public void onSuccess(JSONObject result) {
                try {
                    // A response without "response_status" is treated as "", which reaches the
                    // final branch and returns without updating the transaction status.
                    String status = result.has("response_status") ? result.getString("response_status") : "";
                    String msg = "";
                    if (status.equalsIgnoreCase("TRUE")) {
                        onlinePaymentDetails.setId("SCAN DYNAMIC QR");
                        onlinePaymentDetails.setCode(result.optString("qrImage"));
                        onlinePaymentDetails.setType(result.optString("onlinePaymentTxnStatus"));
                        onlinePaymentDetails.setLabel(result.optString("onlinePaymentTxnId"));
                        onlinePaymentDetails.setRegion(result.optString("onlinePaymentTxnMessage"));
                    } else if (status.equalsIgnoreCase("FALSE")) {
                        msg = result.has("message") ? result.getString("message") : "Error occurred please try again";
                        AppUtils.showToastText(context, msg);
                        // Clearing the code drops any QR image kept from an earlier successful
                        // request.
                        onlinePaymentDetails.setCode("");
                    } else {
                        return;
                    }
                    // The status view is updated after both TRUE and FALSE, so a failed request
                    // also refreshes what is shown.
                    updateTransactionStatus();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String result) {
                AppUtils.showToastText(context, result);
            }
        }, data, NativeLib.getAdminUrl(1), "paytm/createqrcode", "POST", false, false).execute(new Void[0]);
    }

    /**
     * Retrieves and validates the registration number from LPR payload.
     */
    private String getRegistrationNumber() {
        String output = null;
        try {
            if (fieldList != null && fieldList.size() > 0) {
                for (int i = 0; i < fieldList.size(); i++) {
                    // The LPR row is picked by getMaxCount() equal to 22, not by its subtitle. The
                    // first matching row wins.
                    if (fieldList.get(i).getMaxCount() == 22) {
                        output = fieldValues[i] != null
                                ? fieldValues[i].trim()
                                : "";
                        if (TextUtils.isEmpty(output)) {
                            break;
                        }
                        // The LPR field holds a JSON object with "lpr_image" and "lpr_regNo". An
                        // empty field breaks out of the loop and returns "".
                        final JSONObject regObj = new JSONObject(output);
                        final String lprImage = regObj.optString("lpr_image");
                        final String regNo = regObj.optString("lpr_regNo");
                        final String regExp =
                                PrefHelper.getStringPref(AppConfig.getInstance(), "registrationNoRegExp");
                        final RegExpValidator regExpValidator = new RegExpValidator(regExp, "Registration Number");

                        // A registration number without a captured plate image is rejected as "",
                        // even if it matches the pattern.
                        if (TextUtils.isEmpty(lprImage)) {
                            return "";
                        }

                        return regExpValidator.validate(regNo) ? regNo : "";
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return output;
    }

    /**
     * Retrieves the vehicle release date field if available.
     */
    private String getVehicleReleaseDate() {
        try {
            if (fieldList != null && fieldList.size() > 0) {
                for (int i = 0; i < fieldList.size(); i++) {
                    // Matching ignores case, so any casing of "vehicle release date" matches. It
                    // returns null when there is no such row.
                    if (fieldList
                            .get(i)
                            .getSubtitle()
                            .toLowerCase()
                            .equalsIgnoreCase("Vehicle Release Date")) {
                        return fieldValues[i] != null
                                ? fieldValues[i].toUpperCase().trim()
                                : "";
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Triggers release letter download for the given YMS entry.
     */
    private void fetchReleaseLetter(String id, final File dirPath, final String directory) {
        if (NetworkUtils.isNetworkAvailable(context)) {
            try {
                HashMap<String, String> data = new HashMap<>();
                data.put("userid", loginId);
                data.put("yms_id", id);
                data.put("clientId", String.valueOf(clientId));
                // The progress indicator stays on after a successful response and is hidden here
                // only on failure paths.
                alertDialog.setProgressVisibility(View.VISIBLE);
                new JsonRequestTask(context, false, new JsonRequestTask.JsonResponseListener() {
                    @Override
                    public void onSuccess(JSONObject result) {
                        // optString gives "" for a missing status, which takes the failure branch.
                        final String response_status = result.optString("response_status");
                        final String message = result.optString("message");

                        if (response_status.equalsIgnoreCase("TRUE")) {
                            String fileUrl = result.optString("release_letter_url");
                            downloadReleaseLetter(fileUrl, dirPath, directory);
                        } else {
                            alertDialog.setProgressVisibility(View.GONE);
                            // The target path is deleted on every failure path: an error status, a
                            // request error, or no network.
                            deleteFile(dirPath);
                            AppUtils.showToastMessage(context, message);
                        }
                    }

                    @Override
                    public void onError(String result) {
                        alertDialog.setProgressVisibility(View.GONE);
                        deleteFile(dirPath);
                        AppUtils.showToastMessage(context, result);
                    }
                }, data, "post/v1/getReleaseLetter", "POST", AppUtils.isSpecialCode(clientId), AppUtils.isSpecialCode(clientId)).execute(new Void[0]);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            deleteFile(dirPath);
            AppUtils.showNetworkErrorSnackbar(context);
        }
    }

    /**
     * Returns true if the camera or storage write permission is missing.
     */
    private boolean lacksCameraPermissions() {
        // True when either camera or storage write permission is missing, so one denied permission
        // is enough to report a lack.
        return ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Returns true if a storage read or write permission is missing.
     */
    private boolean lacksStoragePermissions() {
        // True when either storage read or write permission is missing.
        return ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Shows the details view and hides the empty message.
     */
    private void showDetailsView() {
        // The scroll content and status view are shown together, and the empty message is hidden.
        emptyMessageView.setVisibility(View.GONE);
        contentScroll.setVisibility(View.VISIBLE);
        contentStatusView.setVisibility(View.VISIBLE);
    }

    /**
     * Resets parent/child field state when editing.
     */
    private void resetDependentRows() {
        try {
            // The reset runs only while the editing label is showing. It swaps that label back to
            // the confirm button before the rows are cleared.
            if (editingLabel.getVisibility() == View.VISIBLE) {
                confirmButton.setVisibility(View.VISIBLE);
                editingLabel.setVisibility(View.GONE);
                if (fieldList != null && fieldList.size() > 0) {
                    for (int i = 0; i < fieldList.size(); i++) {
                        // A hint of "1" marks a parent row. Its label lists child hints separated
                        // by commas, and "NA" or an empty label means it has none. Each parent is
                        // disabled, refreshed and has its value cleared.
                        if (fieldList.get(i).getHint().equalsIgnoreCase("1")) {
                            fieldList.get(i).setEnabled(false);
                            adapter.refreshItem(i);
                            // The length check keeps the clear from overrunning fieldValues when
                            // it is shorter than fieldList.
                            if ((fieldValues.length >= i + 1) && fieldValues[i] != null) {
                                fieldValues[i] = null;
                            }
                            String childIds = fieldList.get(i).getLabel();

                            if (childIds.equalsIgnoreCase("NA") || childIds.isEmpty()) {
                                continue;
                            }

                            String[] childArray = childIds.split(",");
                            Log.e("childIds", childArray.toString());

                            for (int j = 0; j < childArray.length; j++) {
                                String temp = childArray[j];
                                Log.e("temp childIds", temp);
                                if (temp.equalsIgnoreCase("NA") || temp.isEmpty()) {
                                    continue;
                                }

                                Log.e("childIds false", temp);
                                // Children are searched only after the parent row. For example,
                                // label "3,5" on row 2 disables and clears later rows whose hint
                                // is "3" or "5", but leaves an earlier row with hint "3" alone.
                                for (int k = i + 1; k < fieldList.size(); k++) {
                                    if (temp.equalsIgnoreCase(fieldList.get(k).getHint())) {
                                        fieldList.get(k).setEnabled(false);
                                        adapter.refreshItem(k);
                                        if ((fieldValues.length >= k + 1) && fieldValues[k] != null) {
                                            fieldValues[k] = null;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
