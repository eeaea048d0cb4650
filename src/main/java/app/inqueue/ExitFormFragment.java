/*
 * Runs the yard entry and exit registration screen inside HomeScreen. onCreateView reads the
 * arguments and the chosen client, then loadTab loads the entry ("ve") or exit ("vd") template
 * into fieldList, the shared static fieldValues array and a FieldsAdapter. The adapter's callbacks
 * write every picker, scan, photo and payment result into fieldValues by row index. On exits with
 * yard authorization and billing type 2 to 4, verifyExitRegistration must succeed before
 * submitRegistration uploads files in DashboardUploadTask and posts to dashboardVehiEntryExit. An
 * exit response can instead open a release request form of plain views, kept in enteredValues and
 * sent by submitForm through ReleaseUploadTask.
 */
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
import android.os.Build;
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

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.InputFilter;
import android.text.InputType;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.TimePicker;
import android.widget.Toast;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import app.audit.model.CodeLabel;
import app.audit.model.SearchOptions;
import com.google.gson.Gson;
import app.network.ReverseGeocodeTask;
import app.upload.S3ImageUploader;
import com.telvotia.app.yms.screen.CameraActivityNew;
import com.telvotia.app.yms.screen.GalleryDialogActivity;
import com.telvotia.app.yms.screen.HomeScreen;
import com.telvotia.app.yms.screen.LPRCaptureActivity;
import com.telvotia.app.yms.screen.MapsActivity;
import com.telvotia.app.yms.screen.QRCodeScanner;
import com.telvotia.app.yms.screen.StepExitScreen;
import com.telvotia.app.yms.screen.StepOneScreen;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;
import util.FileDownloader;
import util.ImageStamper;
import util.ViewUtils;

/**
 * Fragment handling exit workflows, LPR capture, and forms.
 * Screen for vehicle exit requests, hosted by HomeScreen. Field templates are read per client and
 * turned into ScreenState rows and option buttons. Requests go out through JsonRequestTask.
 */
public class ExitFormFragment extends Fragment {
    /**
     * Shows the template rows. Adapter positions equal fieldList and fieldValues indexes, so every
     * validation failure can scroll straight to the index it was checking without any lookup.
     */
    private RecyclerView recyclerView;
    /**
     * contentStatusView is the release form's submit button (btn_submit_release). showDetailsView
     * and showEmptyState toggle it together with contentScroll, and its click runs submitForm.
     */
    private TextView headerView, contentStatusView;
    protected TextView emptyMessageView;
    private Button actionButton;
    private FrameLayout contentLayout;
    protected LinearLayout formLayout, fieldsLayout, detailsLayout;
    private LinearLayout dropDownLayout;
    private ScrollView contentScroll;
    /**
     * Rows of the current entry or exit template, rebuilt by each loadFormFields call. ScreenModel
     * getters carry template keys: getMaxCount is type, getSubtitle hidden_name, getPageCount
     * mandatory_field, getTotalCount editable, getHint child_view, getLabel parent_view and
     * getPendingItems input_req_dependency.
     */
    private List<ScreenModel> fieldList;
    private FieldsAdapter adapter;
    /**
     * Current value of each fieldList row, indexed by row position. It is static, so the array
     * created by the last loadFormFields is seen by every instance of this fragment. Type 22 rows
     * hold a JSON object string with lpr_image, lpr_regNo and type keys, and the payment rows hold
     * a 1-based option index as text.
     */
    public static String[] fieldValues;
    protected LayoutInflater inflater;
    protected Bundle savedState;
    /**
     * Host activity, stored in onAttach; many calls cast it to HomeScreen, so the fragment only
     * works inside that activity.
     */
    Context context;
    protected Intent intent;
    CommonDialog alertDialog;
    private String clientName;
    /**
     * loginId is the user and yard code sent with requests; requestType is "ve" for entry or "vd"
     * for exit, set by loadTab before each template load; noticeSendDate is filled only when
     * requestType is prepolice.
     */
    protected String loginId, requestType, noticeSendDate;
    protected Toolbar toolbar;
    /**
     * Narrowing values for the make, model and variant pickers: categoryFilter is the vehicle
     * category, extraPayload the year, defaultText the make and modelFilter the model, each copied
     * from the row it depends on before a picker opens. headerText keeps the last yard code
     * picked.
     */
    protected String categoryFilter = "", extraPayload = "", headerText = "", defaultText = "", modelFilter = "";
    private ProgressHud progressDialog;
    private SelectionDialog bottomSheet;
    private String enteredValue;
    /**
     * Request parameters collected by submitRegistration; the reverse-geocode callback appends
     * address and coordinates to the same list before DashboardUploadTask reads it.
     */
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
     * cancelFlag true sends a camera or gallery result to the fieldList row at activeImagePos,
     * false to the release-form row at fieldIndex. imageCleared true marks a plate-capture row
     * whose picture is wrapped into the lpr JSON and captured by the ALPR camera. The chained
     * initializer leaves both at FALSE.
     */
    private Boolean cancelFlag, imageCleared = cancelFlag = Boolean.FALSE;
    private TextView modelView;
    /**
     * Reposession date captured by submitRegistration for request type "ra", "NA" when the row is
     * empty.
     */
    private String lastLpr = "";
    /**
     * viewPos 0 is the entry tab and 1 the exit tab. dateIndex and lprNextPos are the date and
     * time rows filled by the LPR capture result (request 1111). columnIndex and currentRow are
     * the payment type and payment mode rows located while loadFormFields builds the options.
     */
    private int lprNextPos, viewPos, childCount, columnIndex, nextColumnIndex, currentRow;
    /**
     * Fee figures returned by verifyRegisterExit and handed to FieldsAdapter. createQrPayment and
     * checkPaytmStatus send its remark as yms_id and its matched collected and computed amounts.
     */
    private AmountSummary parkingFeeDetails;
    /**
     * Online payment state shared with FieldsAdapter: getId is the payment type name, getCode the
     * base64 QR image, getType the status (success, pending, failure or na), getLabel the
     * transaction id and getRegion the server's transaction message.
     */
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
    /**
     * Row index of the yard code row waiting for a MapsActivity result on request 420;
     * onActivityResult writes the returned yard code into fieldValues at this index.
     */
    private int advancePaid;
    private TextView clientNameText;
    private TextView clientLabelText;
    private LinearLayout clientSelector;
    /**
     * 1-based option index of the selected payment mode, kept as a string so it can be written
     * straight into fieldValues; null when no mode is selected or preselected.
     */
    private String lastPaymentMode;
    protected TextView amountView;
    private TextView receiptText;
    /**
     * Client billing type read from configHelper. On the exit tab with yard authorization, values
     * 1 to 4 choose the template file, and 2 to 4 add the confirm-and-verify step before
     * submission.
     */
    private int billingType;
    private ImageView clearImageButton;
    private FrameLayout container;
    private TextView transactionIdText;
    /**
     * Sent as e_e_mode by loadVehicleEntryExit. The LPR capture screen can replace it through its
     * eXMode extra; "1" also sends lpr_id and lpr_type.
     */
    private String defaultStepValue = "2";
    private PickerDialog loader;
    /**
     * Host tab callback. It is told when the user leaves an inqueue or audit-pending form and
     * receives the raw server response of a successful inqueue submission.
     */
    private VehicleTabFragment.ResultCallback listener;
    private ImageView backButton;
    private List<View> inputViews, fieldViews;
    private LeadInfoResponse.LeadDetail auditPendingEntity;
    /**
     * Vehicle record from the inqueue arguments or a server response. Its getters carry server
     * fields under unrelated names, for example getRegistrationNo holds contract_no, getVin reg_no
     * and getOwnerEmail the release date; loadVehicleEntryExit shows the full mapping.
     */
    private VehicleDetails contractData;
    protected JSONArray fieldsJson;
    /**
     * Values of the release form, one slot per fieldDefinitions row, written by the text watchers,
     * option buttons, the release type picker and photo results, and read by submitForm.
     */
    private String[] enteredValues;
    /**
     * Rows of the release request form built by loadReleaseFields. For these rows getToken holds
     * the child_view tag that the payment option handlers compare to decide which rows to show.
     */
    private List<ScreenState> fieldDefinitions;
    /**
     * dialogMode, pickerMonth and columnIndex2 are the date picker's starting year, month and day;
     * childCount, buttonCount and groupIndex the time picker's hour, minute and second. fieldIndex
     * is the release row awaiting a photo, and lprId and lprType come back from LPR capture when
     * its mode is 1.
     */
    private int dialogMode, groupIndex, childViewIndex, buttonCount, fieldIndex, lprId, lprType;
    private List<RequestParam> lprItems;
    /**
     * Selected client id, used in every configHelper lookup and server request. It is set from
     * preferences, from the audit-pending entry, or by either client picker.
     */
    private int clientId;
    private YmsDatabaseHelper configHelper;
    protected String entryDate = "";
    protected String entryTime = "";
    private ImageView cameraButton, imageView, photoView, previewImage;
    private int pickerMonth, pickerDay;
    /**
     * imageUploadPath is the upload folder prefix for release files, read in initViews;
     * pendingValue is the 1-based index of the preselected payment type option.
     */
    private String imageUploadPath, pendingValue;
    private String auditPendingData;
    private String inqueueData;
    /**
     * hasVehicleCategory mirrors the yard_authorization preference being 1; it gates the
     * billing-specific exit templates, the verify step and the yard-range check before the ALPR
     * camera.
     */
    private boolean fromInqueue = false, fromAuditPending = false, hasVehicleCategory;
    private String lprRegNo;
    /**
     * Last location fix from fetchLocation. They stay 0.0 until a fix arrives and are sent as-is
     * by both submissions and used for the reference document photo stamp.
     */
    protected double latitude, longitude;
    protected JSONArray fieldsJson2;
    /**
     * Row waiting for a QR scan result (request 101); inputField is the EditText that receives the
     * scanned text.
     */
    private int activeFieldPos;
    /**
     * Row whose ImageView waits for a camera, gallery or LPR result; set by onImageClick and
     * onRegNoIconClick.
     */
    private int activeImagePos;
    private int columnIndex2;
    private EditText editInput;
    private ImageView clearButton;
    private int categoryIndex;
    /**
     * Client name shown in the headers and used as the folder name for stored release letters.
     */
    private String clientName2;
    /**
     * Child tag enabled by the preselected vehicle category; tagged rows start enabled only when
     * their child_view equals it.
     */
    private String childViewName;
    private TextView emptyDirectLprText;
    protected LinearLayout contentLayout2;
    private LinearLayout contentLayout3;
    private TextView messageTextView;
    private TextView clientNameText2;
    CommonDialog alertDialog2;
    protected View currentRow2;
    private TextView errorText2;
    protected TextView valueText;
    protected EditText currentInputView;
    private TextView titleView;
    private TextView subtitleView;
    private int pickerYear;
    private int pickerHour;
    private int pickerMinute;
    private FrameLayout frameContainer;
    private RelativeLayout rootLayout;
    private SelectionDialog selectionDialog;
    private String selectedDate;
    private String selectedTime;
    protected Bundle bundle;
    protected String clientRole;

    // LPR scanner launcher
    ActivityResultLauncher<Intent> lprLauncher =
            registerForActivityResult(
                    new ActivityResultContracts.StartActivityForResult(),
                    result -> {
                        // Receives the ALPR camera result when AppUtils.launchAlprCamera uses this
                        // launcher. A non-empty LPR_RECORDS string goes to handleLprResult,
                        // exactly as request 1001 does in onActivityResult.
                        if (result.getResultCode() == Activity.RESULT_OK) {
                            Bundle extras = result.getData().getExtras();
                            String lprRecords = extras.getString("LPR_RECORDS");
                            if (lprRecords.length() > 0) {
                                handleLprResult(lprRecords);
                            }
                        }
                    });

    /**
     * Fetches vehicle master data for a given contract number.
     */
    private void fetchVehicleDetails(String contractNumber) {
        // Looks up vehicle master data for the contract number just confirmed on the entry tab. A
        // TRUE response_status prefills category, year, make, model and variant through
        // fillVehicleFields; any other status toasts the server message.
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
                            // getString throws when response_status is missing, which is only
                            // logged, so the user sees no feedback in that case.
                            String status = result.getString("response_status");
                            String msg = result.optString("message");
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
        // Finds the row whose hidden name is contract no and returns its upper-cased, trimmed
        // value only when it matches the client's contract regex, otherwise "". Returns "" for an
        // unset value and null when no such row exists. Example: " ab12 " becomes "AB12" and is
        // returned if the regex accepts it.
        String output = null;
        try {
            if (fieldList != null && fieldList.size() > 0) {
                for (int i = 0; i < fieldList.size(); i++) {
                    if (fieldList
                            .get(i)
                            .getSubtitle()
                            .equalsIgnoreCase("contract no")) {
                        output = fieldValues[i] != null
                                ? fieldValues[i].toUpperCase().trim()
                                : "";
                        // Breaking out here returns the empty string, not null, so callers send an
                        // empty contract_no.
                        if (TextUtils.isEmpty(output)) {
                            break;
                        }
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
                    // Only release type rows react to the tap. The stored value is the 1-based
                    // option index, not the label: picking the third option shows its label in the
                    // TextView and stores "3".
                    if (fieldDefinitions.get(position).getSubtitle().toLowerCase().contains("release type")) {
                        bottomSheet = new SelectionDialog(context, 6, selectedValue, textView, jsonValues,
                                new SelectionDialog.ValueSelectListener() {
                                    @Override
                                    public void onValueSelect(TextView view, String selectedValue, int selectedIndex) {
                                        bottomSheet.dismiss();
                                        view.setText(selectedValue);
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
                // Every change rewrites enteredValues[position], so submitForm reads the latest
                // text without touching the views; a cleared field stores an empty string rather
                // than null.
                String temp = (editable.length() > 0) ? editable.toString() : "";
                enteredValues[position] = temp;
            }
        };
    }

    /**
     * Retrieves the vehicle exit date field if available.
     */
    private String getVehicleExitDate() {
        // Returns the vehicle exit date row's value upper-cased and trimmed, "" when unset and
        // null when the template has no such row; callers put the result into request maps as is.
        try {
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
        // Same lookup as getVehicleExitDate for the row hidden-named vehicle exit time;
        // verifyExitRegistration sends it as e_e_time.
        try {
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
                // Release form image rows: both flags false make onActivityResult store the
                // picture in enteredValues[fieldIndex] and show it in imageView.
                cancelFlag = imageCleared = Boolean.FALSE;
                fieldIndex = position;
                imageView = image;
                // With location on, the user chooses camera or gallery; otherwise only the
                // location permission or fix is requested, and the chooser is not opened on this
                // tap.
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
        // Reads the fix through LocationService, GPS first and the network provider second; when
        // both return null, latitude and longitude keep whatever values they had before.
        if (AppUtils.isLocationEnabled(context)) {
            LocationService locService = new LocationService(context);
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
            // GPS is off: a non-cancelable dialog whose only button opens the system location
            // settings.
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
            alertDialog.setCancelable(false);
            alertDialog.show();
        }
    }

    /**
     * Requests QR payment details from server for the current exit.
     */
    private void createQrPayment() {
        // Asks the server for a QR code for the current exit fee. The yms id comes from
        // parkingFeeDetails' remark and the amounts from its matched values, so
        // verifyExitRegistration must have filled them first.
        HashMap<String, String> data = new HashMap<>();
        data.put("yms_id", parkingFeeDetails.getRemark());
        data.put("contract_no", getContractNumber());
        data.put("client_id", String.valueOf(clientId));
        data.put("yard_code", loginId);
        data.put("x_date", getVehicleExitDate());
        data.put("billing_type", String.valueOf(billingType));
        data.put("parking_fee", parkingFeeDetails.getMatchedCollectedAmount());
        data.put("actual_parking_fee_collected", parkingFeeDetails.getMatchedComputedAmount());
        // release_date depends on billing type: 2 sends NA, 3 the release date row, 4 follows the
        // Billing Type row (BUYER sends NA, CLIENT the release date, any other value leaves the
        // key out). Billing type 1 never sends it.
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
                    // A missing status is "" and returns without changes. TRUE stores the new QR
                    // and transaction data under the id SCAN DYNAMIC QR; FALSE toasts the message
                    // and clears the QR code.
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
                        onlinePaymentDetails.setCode("");
                    } else {
                        return;
                    }
                    // Reached for TRUE and FALSE alike, so the panel redraws with either the new
                    // QR image or, after FALSE, the logo.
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
        // Reads the first type 22 row, whose value is a JSON object string. Returns lpr_regNo only
        // when lpr_image is non-empty and the number matches the registrationNoRegExp preference,
        // otherwise "". Returns null when no type 22 row exists.
        String output = null;
        try {
            if (fieldList != null && fieldList.size() > 0) {
                for (int i = 0; i < fieldList.size(); i++) {
                    if (fieldList.get(i).getMaxCount() == 22) {
                        output = fieldValues[i] != null
                                ? fieldValues[i].trim()
                                : "";
                        // An unset plate value breaks out and returns "" rather than null.
                        if (TextUtils.isEmpty(output)) {
                            break;
                        }
                        final JSONObject regObj = new JSONObject(output);
                        final String lprImage = regObj.optString("lpr_image");
                        final String regNo = regObj.optString("lpr_regNo");
                        final String regExp =
                                PrefHelper.getStringPref(AppConfig.getInstance(), "registrationNoRegExp");
                        final RegExpValidator regExpValidator = new RegExpValidator(regExp, "Registration Number");

                        // A plate number without its picture is not accepted, even if the number
                        // itself matches the regex.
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
        // Returns the Vehicle Release Date row's value upper-cased and trimmed, "" when unset and
        // null when the template has none; billing types 3 and 4 send it as release_date.
        try {
            if (fieldList != null && fieldList.size() > 0) {
                for (int i = 0; i < fieldList.size(); i++) {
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
        // Fetches the release letter URL from post/v1/getReleaseLetter and hands it to
        // downloadReleaseLetter. alertDialog must be the release letter dialog, whose progress
        // indicator this drives. Every failure deletes dirPath, so openReleaseLetter's exists
        // check never finds an unfinished letter.
        if (NetworkUtils.isNetworkAvailable(context)) {
            try {
                HashMap<String, String> data = new HashMap<>();
                data.put("userid", loginId);
                data.put("yms_id", id);
                data.put("clientId", String.valueOf(clientId));
                // Progress stays visible until the download succeeds or a failure path hides it.
                alertDialog.setProgressVisibility(View.VISIBLE);
                new JsonRequestTask(context, false, new JsonRequestTask.JsonResponseListener() {
                    @Override
                    public void onSuccess(JSONObject result) {
                        final String response_status = result.optString("response_status");
                        final String message = result.optString("message");

                        if (response_status.equalsIgnoreCase("TRUE")) {
                            String fileUrl = result.optString("release_letter_url");
                            downloadReleaseLetter(fileUrl, dirPath, directory);
                        } else {
                            alertDialog.setProgressVisibility(View.GONE);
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
     * Returns true if the camera or storage write permission (below Android 11) is missing.
     */
    private boolean lacksCameraPermissions() {
        // From Android 11 (R) on only the camera grant counts; below it the storage write grant is
        // required as well. Example: on API 29 with camera granted and write denied this returns
        // true.
        return ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED ||
                (Build.VERSION.SDK_INT < Build.VERSION_CODES.R
                && ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED);
    }

    /**
     * Returns true if a storage read or write permission is missing.
     */
    private boolean lacksStoragePermissions() {
        // True when either the read or the write storage grant is missing, whatever the Android
        // version.
        return ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Shows the details view and hides the empty message.
     */
    private void showDetailsView() {
        // Release form is ready: the empty message goes away and the fields and submit button
        // appear.
        emptyMessageView.setVisibility(View.GONE);
        contentScroll.setVisibility(View.VISIBLE);
        contentStatusView.setVisibility(View.VISIBLE);
    }

    /**
     * Resets parent/child field state when editing.
     */
    private void resetDependentRows() {
        // Undoes a successful verification so the form has to be confirmed again. It runs only
        // while the submit label is visible, swaps it back to the confirm button, disables and
        // clears every row tagged child_view "1", and does the same for later rows named in that
        // row's parent_view list.
        try {
            if (editingLabel.getVisibility() == View.VISIBLE) {
                confirmButton.setVisibility(View.VISIBLE);
                editingLabel.setVisibility(View.GONE);
                if (fieldList != null && fieldList.size() > 0) {
                    for (int i = 0; i < fieldList.size(); i++) {
                        if (fieldList.get(i).getHint().equalsIgnoreCase("1")) {
                            fieldList.get(i).setEnabled(false);
                            adapter.notifyItemChanged(i);
                            // The length check keeps the write inside the array when fieldValues
                            // is shorter than fieldList.
                            if ((fieldValues.length >= i + 1) && fieldValues[i] != null) {
                                fieldValues[i] = null;
                            }
                            String childIds = fieldList.get(i).getLabel();

                            // NA or an empty parent_view means the row has no dependent rows to
                            // lock.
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
                                // Only rows after the parent are searched, so a dependent row must
                                // come later in the template than the row that lists it.
                                for (int k = i + 1; k < fieldList.size(); k++) {
                                    if (temp.equalsIgnoreCase(fieldList.get(k).getHint())) {
                                        fieldList.get(k).setEnabled(false);
                                        adapter.notifyItemChanged(k);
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

    /**
     * Loads the template for requestType into fieldList and a fresh fieldValues, then builds the
     * FieldsAdapter whose listener handles every row interaction. A JSON error, an empty file or
     * an empty array shows the empty message instead. Entry-tab forms opened from the inqueue or
     * audit-pending lists are prefilled with category, year, make, model and variant.
     */
    private void loadFormFields() {
        // Client id 22 preselects the 4w vehicle category; every other client starts with no
        // category filter.
        if (clientId == 22)
            categoryFilter = "4w";
        else
            categoryFilter = "";
        String json = "";
        dateValue = "";
        categoryIndex = 0;
        fieldList = new ArrayList<>();
        switch (requestType) {
            case "vd":
                // With yard authorization the exit template depends on billing type; a billing
                // type outside 1 to 4 leaves json empty, so the empty message is shown.
                if (hasVehicleCategory == true) {
                    switch (billingType) {
                        case 1:
                            json = AppUtils.readDecryptedAppFile(context, "register_exit_fields");
                            break;
                        case 2:
                            json = AppUtils.readDecryptedAppFile(context, "register_exit_buyer_billing_fields");
                            break;
                        case 3:
                            json = AppUtils.readDecryptedAppFile(context, "register_exit_client_billing_fields");
                            break;
                        case 4:
                            json = AppUtils.readDecryptedAppFile(context, "register_exit_hybrid_billing_fields");
                            break;
                    }
                } else
                    json = AppUtils.readDecryptedAppFile(context, "register_exit_fields");
                break;
            case "ve":
                json = AppUtils.readDecryptedAppFile(context, "register_entry_fields");
                break;
        }
        // The decrypted file text is parsed as a JSON array of field definitions, one object per
        // row.
        if (json.length() > 0) {
            try {
                fieldsJson2 = new JSONArray(json);
                if (fieldsJson2.length() > 0) {
                    for (int i = 0; i < fieldsJson2.length(); i++) {
                        JSONObject value = fieldsJson2.getJSONObject(i);
                        ScreenModel entity = new ScreenModel();
                        // getInt, getString and getJSONArray throw on a missing key, so every key
                        // read here is required in each entry; one bad entry abandons the whole
                        // form and shows the empty message.
                        entity.setMinCount(value.getInt("position"));
                        entity.setMaxCount(value.getInt("type"));
                        entity.setTitle(value.getString("display_name"));
                        entity.setSubtitle(value.getString("hidden_name"));
                        entity.setSortOrder(value.getInt("input_text_type"));
                        entity.setEmptyMessage(value.getString("place_holder"));
                        entity.setErrorMessage(value.getString("bg_normal_color"));
                        entity.setItems(value.getJSONArray("bg_press_color"));
                        entity.setSelectedItems(value.getJSONArray("inputValues"));
                        entity.setQuery(value.getString("key_param"));
                        entity.setPageIndex(value.getInt("shape"));
                        // Buyer name and mobile no take their mandatory flag from the client's
                        // buyer flag in configHelper instead of the template's mandatory_field.
                        entity.setPageCount(value.getString("hidden_name").equalsIgnoreCase("buyer name") || value.getString("hidden_name").equalsIgnoreCase("mobile no") ? configHelper.getClientBuyerFlag(clientId) : value.getInt("mandatory_field"));
                        // For audit-pending entries the contract number arrives prefilled through
                        // the adapter intent and is made read-only.
                        entity.setTotalCount(fromAuditPending && value.getString("hidden_name").equalsIgnoreCase("contract no") ? 0 : value.getInt("editable"));
                        entity.setCaption("");
                        entity.setLoading(true);
                        entity.setToken("");
                        // Rows without a child_view tag are always enabled; a tagged row starts
                        // enabled only when its tag equals childViewName.
                        entity.setEnabled(value.optString("child_view").equalsIgnoreCase("NA") || value.optString("child_view").isEmpty() ? true : childViewName != null && value.optString("child_view").equalsIgnoreCase(childViewName));
                        entity.setHint(value.optString("child_view"));
                        entity.setLabel(value.optString("parent_view"));
                        entity.setPendingItems(value.getJSONArray("input_req_dependency"));
                        // Types 4 and 26 are option rows whose inputValues become SearchOptions.
                        // The vehicle category row replaces its options with the client's category
                        // list from configHelper and writes that list back into fieldsJson2.
                        if (value.getInt("type") == 4 || value.getInt("type") == 26) {
                            JSONArray jsonArray = value.optJSONArray("inputValues");
                            if (value.optString("hidden_name").equalsIgnoreCase("vehicle category")) {
                                jsonArray = new JSONArray();
                                String vehicleCategories = configHelper.getClientVehicleCategories(clientId);
                                if (vehicleCategories != null) {
                                    String[] vehicleCategoryArray = vehicleCategories.split(",");
                                    for (String vehicleCategory: vehicleCategoryArray) {
                                        jsonArray.put(vehicleCategory);
                                    }
                                    fieldsJson2.getJSONObject(i).put("inputValues", jsonArray);
                                    entity.setSelectedItems(jsonArray);
                                }
                            }
                            if (jsonArray != null) {
                                List<SearchOptions> searchOptions = new ArrayList<>();
                                for (int j = 0; j < jsonArray.length(); j++) {
                                    SearchOptions options = new SearchOptions();
                                    options.setName(jsonArray.optString(j));
                                    // includeExpired marks an option as selected and includeClosed
                                    // as enabled, as renderOptionButtons reads them. With a
                                    // category filter only the matching option is selected and
                                    // enabled, and the other categories are disabled.
                                    if (value.optString("hidden_name").equalsIgnoreCase("vehicle category") && categoryFilter.length() > 0) {
                                        categoryIndex = i;
                                        if (jsonArray.optString(j).equalsIgnoreCase(categoryFilter)) {
                                            options.setIncludeExpired(true);
                                            options.setIncludeClosed(true);
                                            dateValue = jsonArray.optString(j);
                                            String parentViewNames = value.optString("parent_view");
                                            if (!parentViewNames.equalsIgnoreCase("NA") && !parentViewNames.isEmpty()) {
                                                String[] parentViewNamesArray = parentViewNames.split(",");
                                                // parent_view lists one child tag per option, so the
                                                // matched option's index picks the tag. Example:
                                                // options 2w,4w with parent_view a,b and filter 4w
                                                // give childViewName b.
                                                childViewName = parentViewNamesArray[j];
                                            }
                                        } else {
                                            options.setIncludeExpired(false);
                                            options.setIncludeClosed(false);
                                        }
                                    } else if (value.optString("hidden_name").equalsIgnoreCase("Payment Type")) {
                                        // Payment type options start enabled and unselected;
                                        // applyPaymentTypeSelection preselects one after
                                        // verification.
                                        columnIndex = i;
                                        options.setIncludeClosed(true);
                                        options.setIncludeExpired(false);
                                    } else if (value.optString("hidden_name").equalsIgnoreCase("payment mode")) {
                                        // Payment mode options likewise wait for
                                        // applyPaymentModeSelection after verification.
                                        currentRow = i;
                                        options.setIncludeClosed(true);
                                        options.setIncludeExpired(false);
                                    } else {
                                        options.setIncludeClosed(true);
                                        options.setIncludeExpired(false);
                                    }
                                    // showArchived carries the row's editable flag, forced off for
                                    // client id 22.
                                    if (clientId == 22)
                                        options.setShowArchived(false);
                                    else
                                        options.setShowArchived(value.optInt("editable") == 1);
                                    searchOptions.add(options);
                                }
                                entity.setFilters(searchOptions);
                            }
                        }
                        fieldList.add(entity);
                    }
                    // Replaces the static array with one null slot per row.
                    fieldValues = new String[fieldList.size()];
                    // dateValue is reset to "" at the top, so this always runs: the category row
                    // gets the preselected category or "". Without a category row, categoryIndex
                    // stays 0 and row 0 gets "".
                    if (dateValue != null) {
                        fieldValues[categoryIndex] = dateValue;
                    }
                    showDirectLprList();
                    // Prefill data reaches the adapter through a plain Intent: always the contract
                    // regex, plus contract_no and reg_no from the inqueue or audit entry, and for
                    // audit entries the exit date and time, with all-zero placeholders turned into
                    // empty strings.
                    String contractNoRegExp = configHelper.getClientContractNoRegExp(clientId);
                    Intent intent = new Intent();
                    intent.putExtra("contractNoRegExp", contractNoRegExp);
                    if (fromInqueue) {
                        intent.putExtra("contract_no", contractData.getRegistrationNo());
                        intent.putExtra("reg_no", contractData.getVin());
                    } else if (fromAuditPending) {
                        intent.putExtra("contract_no", auditPendingEntity.getContractNo());
                        intent.putExtra("reg_no", auditPendingEntity.getRegNo());
                        String entryDate = auditPendingEntity.getExDate();
                        String entryTime = auditPendingEntity.getExTime();
                        intent.putExtra("date", entryDate.equalsIgnoreCase("0000-00-00")==true ? "" : entryDate);
                        intent.putExtra("time", entryTime.equalsIgnoreCase("00:00:00")==true ? "" : entryTime);
                    }
                    // Fresh fee and payment holders are created for each load, passed to the
                    // adapter, and filled later by the verify and payment requests.
                    parkingFeeDetails = new AmountSummary();
                    onlinePaymentDetails = new LocationItem();
                    adapter = new FieldsAdapter(context, parkingFeeDetails, onlinePaymentDetails, fieldList, intent, new FieldsAdapter.FieldActionListener() {
                        @Override
                        public void onCalendarClick(int position, TextView textView) {
                            // Changing a date after verification on a billing type 2 to 4 exit
                            // undoes the verification.
                            if(viewPos==1 && hasVehicleCategory == true && (billingType==2 || billingType==3 || billingType==4))
                                resetDependentRows();
                            // With lpr_status 1, every date row except the release date is filled
                            // by LPRCaptureActivity: contract no in row 0 and the plate row 1 must
                            // be valid first, then request 1111 returns date and time together.
                            // When row 1 is not a plate row the tap does nothing.
                            if (PrefHelper.getIntPref(AppConfig.getInstance(), "lpr_status") == 1 && !fieldList.get(position).getSubtitle().equalsIgnoreCase("Vehicle Release Date")) {
                                try {
                                    if (fieldList.size() > 2) {
                                        if (fieldList.get(0).getSubtitle().equalsIgnoreCase("contract no")) {
                                            String contractNo = fieldValues[0] != null ? fieldValues[0].toUpperCase().trim() : "";
                                            if (TextUtils.isEmpty(contractNo)) {
                                                AppUtils.showToastText(context, "Please " + fieldList.get(0).getTitle());
                                                recyclerView.scrollToPosition(0);
                                                return;
                                            } else {
                                                String contractNoRegExp = configHelper.getClientContractNoRegExp(clientId);
                                                RegExpValidator leadId = new RegExpValidator(contractNoRegExp, "Contract Number");
                                                if (!leadId.validate(contractNo)) {
                                                    AppUtils.showToastText(context, leadId.getMessage());
                                                    recyclerView.scrollToPosition(0);
                                                    return;
                                                }
                                            }
                                        }
                                        if (fieldList.get(1).getMaxCount() == 22) {
                                            String lprInfo = fieldValues[1] != null ? fieldValues[1].trim() : "";
                                            if (TextUtils.isEmpty(lprInfo)) {
                                                AppUtils.showToastText(context, "Please " + fieldList.get(1).getTitle());
                                                recyclerView.scrollToPosition(1);
                                                return;
                                            } else {
                                                JSONObject lprJson = new JSONObject(lprInfo);
                                                String lprImage = lprJson.optString("lpr_image");
                                                String lprRegNo = lprJson.optString("lpr_regNo");
                                                String registrationNoRegExp = PrefHelper.getStringPref(AppConfig.getInstance(), "registrationNoRegExp");
                                                RegExpValidator leadId = new RegExpValidator(registrationNoRegExp, "Registration Number");
                                                if (TextUtils.isEmpty(lprImage)) {
                                                    AppUtils.showToastText(context, "Please " + fieldList.get(1).getTitle() + " Image");
                                                    recyclerView.scrollToPosition(1);
                                                    return;
                                                } else if (!leadId.validate(lprRegNo)) {
                                                    AppUtils.showToastText(context, leadId.getMessage());
                                                    recyclerView.scrollToPosition(1);
                                                    return;
                                                } else {
                                                    dateText = textView;
                                                    // The next row's anchor view is taken as the time
                                                    // field; dateIndex and lprNextPos tell request 1111
                                                    // which fieldValues slots to fill.
                                                    exitTimeView = (TextView) fieldList.get(position + 1).getAnchorView();
                                                    dateIndex = position;
                                                    lprNextPos = position + 1;
                                                    Intent intent = new Intent(context, LPRCaptureActivity.class);
                                                    intent.putExtra("hiddenName", fieldList.get(position).getSubtitle());
                                                    intent.putExtra("inputValue", fieldList.get(position).getSelectedItems().optString(0));
                                                    intent.putExtra("lpr_registration_no", lprRegNo);
                                                    intent.putExtra("req_type", requestType);
                                                    startActivityForResult(intent, 1111);
                                                }
                                            }
                                        }
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                // Manual picking needs the device's automatic date and time
                                // setting; otherwise a dialog offers the date settings.
                                if (AppUtils.isAutoTimeEnabled(context)) {
                                    String subtitle = fieldList.get(position).getSubtitle();
                                    String vehicleReleaseDate = null;
                                    if (subtitle.equalsIgnoreCase("Vehicle Release Date")) {
                                        try {
                                            // input_req_dependency[0] is the 1-based row number of
                                            // the exit date that caps the release date. Example:
                                            // "5" reads fieldValues[4]; an empty value there stops
                                            // with a toast.
                                            int vehicleExitDate = Integer.parseInt(fieldList.get(position).getPendingItems().getString(0));
                                            if (TextUtils.isEmpty(fieldValues[vehicleExitDate - 1]) || fieldValues[vehicleExitDate - 1] == null) {
                                                AppUtils.showToastText(context, "Please " + fieldList.get(vehicleExitDate - 1).getTitle());
                                                return;
                                            } else {
                                                vehicleReleaseDate = fieldValues[vehicleExitDate - 1];
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    // The picker opens on today, and the same calendar is then
                                    // moved to compute the min and max bounds.
                                    calendar = Calendar.getInstance();
                                    dialogMode = calendar.get(Calendar.YEAR);
                                    pickerMonth = calendar.get(Calendar.MONTH);
                                    columnIndex2 = calendar.get(Calendar.DAY_OF_MONTH);
                                    datePicker = new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
                                        @Override
                                        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                                            // monthOfYear is 0-based, hence +1, and month and day
                                            // are zero-padded: year Y, month 0, day 5 gives
                                            // Y-01-05.
                                            String selectedDate = year + "-" + AppUtils.formatTwoDigits(monthOfYear + 1) + "-" + AppUtils.formatTwoDigits(dayOfMonth);
                                            // These named rows refuse future dates. Both sides are
                                            // compared at day precision, so today passes; a
                                            // rejected pick empties the text but leaves
                                            // fieldValues as it was.
                                            if (subtitle.equalsIgnoreCase("Date of Reposession") ||
                                                    subtitle.equalsIgnoreCase("Vehicle Entry Date") || subtitle.equalsIgnoreCase("Vehicle Exit Date")
                                                    || subtitle.equalsIgnoreCase("surrender date") || subtitle.equalsIgnoreCase("Vehicle Release Date")) {
                                                DateFormat format = new SimpleDateFormat("yyy-MM-dd", Locale.ENGLISH);
                                                try {
                                                    Date today = format.parse(format.format(Calendar.getInstance().getTime()));
                                                    Date selectedDated = format.parse(selectedDate);
                                                    if (selectedDated.before(today) || selectedDated.equals(today)) {
                                                        textView.setText(selectedDate);
                                                        fieldValues[position] = textView.getText().toString();
                                                        fieldList.get(position).setToken(textView.getText().toString());
                                                    } else {
                                                        AppUtils.showToastText(context, "Date should not greater than current date");
                                                        textView.setText("");
                                                    }
                                                } catch (ParseException e) {
                                                    e.printStackTrace();
                                                }
                                            } else {
                                                textView.setText(selectedDate);
                                                fieldValues[position] = textView.getText().toString();
                                                fieldList.get(position).setToken(textView.getText().toString());
                                            }
                                        }
                                    }, dialogMode, pickerMonth, columnIndex2);
                                    try {
                                        // inputValues[0] holds a day count, or NA to leave the
                                        // picker without bounds.
                                        String minCount = fieldList.get(position).getSelectedItems().getString(0);
                                        if (!minCount.equalsIgnoreCase("NA")) {
                                            int count = Integer.parseInt(minCount);
                                            // Rows whose name contains pre allow count days back
                                            // up to now; post rows allow today up to count days
                                            // ahead. Example: count 3 on a post row allows today
                                            // and the next three days.
                                            if (subtitle.toLowerCase().contains("pre")) {
                                                calendar.add(Calendar.DAY_OF_MONTH, -count);
                                                datePicker.getDatePicker().setMinDate(calendar.getTimeInMillis());
                                                datePicker.getDatePicker().setMaxDate(System.currentTimeMillis());
                                            } else if (subtitle.toLowerCase().contains("post")) {
                                                datePicker.getDatePicker().setMinDate(calendar.getTimeInMillis());
                                                calendar.add(Calendar.DAY_OF_MONTH, count);
                                                datePicker.getDatePicker().setMaxDate(calendar.getTimeInMillis());
                                            } else if (subtitle.equalsIgnoreCase("Date of Reposession") && PrefHelper.getBooleanPref(AppConfig.getInstance(), "is_advanced_yms")) {
                                                datePicker.getDatePicker().setMinDate(calendar.getTimeInMillis());
                                                datePicker.getDatePicker().setMaxDate(System.currentTimeMillis());
                                            } else if (subtitle.equalsIgnoreCase("Vehicle Entry Date") && PrefHelper.getBooleanPref(AppConfig.getInstance(), "is_advanced_yms")) {
                                                // With is_advanced_yms the entry date may go count
                                                // days back, up to now.
                                                calendar.add(Calendar.DAY_OF_MONTH, -count);
                                                datePicker.getDatePicker().setMinDate(calendar.getTimeInMillis());
                                                datePicker.getDatePicker().setMaxDate(System.currentTimeMillis());
                                            } else if (subtitle.equalsIgnoreCase("Date of Reposession") || subtitle.equalsIgnoreCase("Vehicle Entry Date") || subtitle.equalsIgnoreCase("Vehicle Exit Date") || subtitle.equalsIgnoreCase("surrender date")) {
                                                // The other named dates allow count days back, up to
                                                // now.
                                                calendar.add(Calendar.DAY_OF_MONTH,-count);
                                                datePicker.getDatePicker().setMinDate(calendar.getTimeInMillis());
                                                datePicker.getDatePicker().setMaxDate(System.currentTimeMillis());
                                            } else if (subtitle.equalsIgnoreCase("notice send date") || subtitle.equalsIgnoreCase("notice send date to customer") || subtitle.equalsIgnoreCase("notice send date to police")) {
                                                requestType.equalsIgnoreCase("prepolice");
                                                // Notice send dates are limited to today.
                                                datePicker.getDatePicker().setMinDate(calendar.getTimeInMillis());
                                                datePicker.getDatePicker().setMaxDate(System.currentTimeMillis());
                                            } else if (subtitle.equalsIgnoreCase("Vehicle Release Date")) {
                                                // Release date: at earliest count days back, and
                                                // never after the exit date read above; when that
                                                // date is missing or unparseable, never after now.
                                                calendar.add(Calendar.DAY_OF_MONTH, -count);
                                                datePicker.getDatePicker().setMinDate(calendar.getTimeInMillis());
                                                DateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
                                                if (vehicleReleaseDate != null) {
                                                    try {
                                                        Date date = format.parse(vehicleReleaseDate);
                                                        datePicker.getDatePicker().setMaxDate(date.getTime());
                                                    } catch (ParseException e) {
                                                        e.printStackTrace();
                                                        datePicker.getDatePicker().setMaxDate(System.currentTimeMillis());
                                                    }
                                                } else
                                                    datePicker.getDatePicker().setMaxDate(System.currentTimeMillis());
                                            }
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    datePicker.show();
                                } else {
                                    alertDialog = new CommonDialog(context, CommonDialog.DialogType.CUSTOM_TYPE, getString(R.string.app_name), "Kindly set your automatic date and time zone in setting",
                                            "Cancel", "Settings", new CommonDialog.OnYesNoListener() {
                                        @Override
                                        public void onPositive() {
                                            alertDialog.dismiss();
                                            startActivityForResult(new Intent(Settings.ACTION_DATE_SETTINGS), 0);
                                        }

                                        @Override
                                        public void onNegative() {
                                            alertDialog.dismiss();
                                        }
                                    });
                                    alertDialog.show();
                                }
                            }
                        }

                        @Override
                        public void onDropDownClick(String title, int position, TextView textView, JSONArray items, JSONArray selectedItems) {
                            try {
                                // Make, model and variant first require the rows listed in
                                // selectedItems, which are 1-based row numbers; their values
                                // become the filters that narrow each SelectionDialog.
                                String subtitle = fieldList.get(position).getSubtitle().toLowerCase();
                                if (subtitle.equalsIgnoreCase("make")) {
                                    for (int i = 0; i < selectedItems.length(); i++) {
                                        int contractDetailsFieldId = Integer.parseInt(selectedItems.getString(i));
                                        if (TextUtils.isEmpty(fieldValues[contractDetailsFieldId - 1]) || fieldValues[contractDetailsFieldId - 1] == null) {
                                            AppUtils.showToastText(context, "Please " + fieldList.get(contractDetailsFieldId - 1).getTitle());
                                            return;
                                        } else {
                                            if (fieldList.get(contractDetailsFieldId - 1).getSubtitle().equalsIgnoreCase("vehicle category"))
                                                categoryFilter = fieldValues[contractDetailsFieldId - 1];
                                            if (fieldList.get(contractDetailsFieldId - 1).getSubtitle().equalsIgnoreCase("year"))
                                                extraPayload = fieldValues[contractDetailsFieldId - 1];
                                        }
                                    }
                                    // For category Others the value is typed into an
                                    // EditTextDialog instead of chosen from a list.
                                    if (categoryFilter.toLowerCase().equalsIgnoreCase("Others")) {
                                        optionDialog = new EditTextDialog(context, "Make", textView, new EditTextDialog.OnConfirmListener() {
                                            @Override
                                            public void onConfirm(String enteredText, TextView textView) {
                                                textView.setText(enteredText);
                                                fieldValues[position] = enteredText;
                                                fieldList.get(position).setToken(enteredText);
                                                optionDialog.dismiss();
                                            }
                                        });
                                        optionDialog.setCancelable(false);
                                        optionDialog.show();
                                    } else {
                                        bottomSheet = new SelectionDialog(context, 2, title, textView, categoryFilter, extraPayload, new SelectionDialog.ItemSelectListener() {
                                            @Override
                                            public void onItemSelect(TextView textView, String selectedItem, int pos) {
                                                bottomSheet.dismiss();
                                                textView.setText(selectedItem);
                                                fieldValues[position] = selectedItem;
                                                fieldList.get(position).setToken(selectedItem);
                                                // A new make invalidates model and variant, so both
                                                // are blanked in view, value and token.
                                                for (int i = 0; i < fieldList.size(); i++) {
                                                    View cView = fieldList.get(i).getAnchorView();
                                                    if (fieldList.get(i).getSubtitle().equalsIgnoreCase("variant")) {
                                                        if (cView instanceof TextView)
                                                            ((TextView) cView).setText("");
                                                        if (cView instanceof EditText)
                                                            ((EditText) cView).setText("");
                                                        fieldValues[i] = "";
                                                        fieldList.get(i).setToken("");
                                                    }
                                                    if (fieldList.get(i).getSubtitle().equalsIgnoreCase("model")) {
                                                        if (cView instanceof TextView)
                                                            ((TextView) cView).setText("");
                                                        if (cView instanceof EditText)
                                                            ((EditText) cView).setText("");
                                                        fieldValues[i] = "";
                                                        fieldList.get(i).setToken("");
                                                    }
                                                }
                                            }
                                        });
                                        bottomSheet.show();
                                    }
                                } else if (subtitle.equalsIgnoreCase("model")) {
                                    for (int i = 0; i < selectedItems.length(); i++) {
                                        int contractDetailsFieldId = Integer.parseInt(selectedItems.getString(i));
                                        if (TextUtils.isEmpty(fieldValues[contractDetailsFieldId - 1]) || fieldValues[contractDetailsFieldId - 1] == null) {
                                            AppUtils.showToastText(context, "Please " + fieldList.get(contractDetailsFieldId - 1).getTitle());
                                            return;
                                        } else {
                                            if (fieldList.get(contractDetailsFieldId - 1).getSubtitle().equalsIgnoreCase("vehicle category"))
                                                categoryFilter = fieldValues[contractDetailsFieldId - 1];
                                            if (fieldList.get(contractDetailsFieldId - 1).getSubtitle().equalsIgnoreCase("year"))
                                                extraPayload = fieldValues[contractDetailsFieldId - 1];
                                            if (fieldList.get(contractDetailsFieldId - 1).getSubtitle().equalsIgnoreCase("make"))
                                                defaultText = fieldValues[contractDetailsFieldId - 1];
                                        }
                                    }
                                    if (categoryFilter.toLowerCase().equalsIgnoreCase("Others")) {
                                        optionDialog = new EditTextDialog(context, "Model", textView, new EditTextDialog.OnConfirmListener() {
                                            @Override
                                            public void onConfirm(String enteredText, TextView textView) {
                                                textView.setText(enteredText);
                                                fieldValues[position] = enteredText;
                                                fieldList.get(position).setToken(enteredText);
                                                optionDialog.dismiss();
                                            }
                                        });
                                        optionDialog.setCancelable(false);
                                        optionDialog.show();
                                    } else {
                                        bottomSheet = new SelectionDialog(context, 1, title, textView, categoryFilter, extraPayload, defaultText, new SelectionDialog.ItemSelectListener() {
                                            @Override
                                            public void onItemSelect(TextView textView, String selectedItem, int pos) {
                                                bottomSheet.dismiss();
                                                textView.setText(selectedItem);
                                                fieldValues[position] = selectedItem;
                                                fieldList.get(position).setToken(selectedItem);
                                                // A new model invalidates only the variant, which is
                                                // blanked the same way.
                                                for (int i = 0; i < fieldList.size(); i++) {
                                                    View cView = fieldList.get(i).getAnchorView();
                                                    if (fieldList.get(i).getSubtitle().equalsIgnoreCase("variant")) {
                                                        if (cView instanceof TextView)
                                                            ((TextView) cView).setText("");
                                                        if (cView instanceof EditText)
                                                            ((EditText) cView).setText("");
                                                        fieldValues[i] = "";
                                                        fieldList.get(i).setToken("");
                                                    }
                                                }
                                            }
                                        });
                                        bottomSheet.show();
                                    }
                                } else if (subtitle.equalsIgnoreCase("variant")) {
                                    for (int i = 0; i < selectedItems.length(); i++) {
                                        int contractDetailsFieldId = Integer.parseInt(selectedItems.getString(i));
                                        if (TextUtils.isEmpty(fieldValues[contractDetailsFieldId - 1]) || fieldValues[contractDetailsFieldId - 1] == null) {
                                            AppUtils.showToastText(context, "Please " + fieldList.get(contractDetailsFieldId - 1).getTitle());
                                            return;
                                        } else {
                                            if (fieldList.get(contractDetailsFieldId - 1).getSubtitle().equalsIgnoreCase("vehicle category"))
                                                categoryFilter = fieldValues[contractDetailsFieldId - 1];
                                            if (fieldList.get(contractDetailsFieldId - 1).getSubtitle().equalsIgnoreCase("year"))
                                                extraPayload = fieldValues[contractDetailsFieldId - 1];
                                            if (fieldList.get(contractDetailsFieldId - 1).getSubtitle().equalsIgnoreCase("make"))
                                                defaultText = fieldValues[contractDetailsFieldId - 1];
                                            if (fieldList.get(contractDetailsFieldId - 1).getSubtitle().equalsIgnoreCase("model"))
                                                modelFilter = fieldValues[contractDetailsFieldId - 1];
                                        }
                                    }
                                    if (categoryFilter.toLowerCase().equalsIgnoreCase("Others")) {
                                        optionDialog = new EditTextDialog(context, "Variant", textView, new EditTextDialog.OnConfirmListener() {
                                            @Override
                                            public void onConfirm(String enteredText, TextView textView) {
                                                textView.setText(enteredText);
                                                fieldValues[position] = enteredText;
                                                fieldList.get(position).setToken(enteredText);
                                                optionDialog.dismiss();
                                            }
                                        });
                                        optionDialog.setCancelable(false);
                                        optionDialog.show();
                                    } else {
                                        bottomSheet = new SelectionDialog(context, 3, title, textView, categoryFilter, extraPayload, defaultText, modelFilter, new SelectionDialog.ItemSelectListener() {
                                            @Override
                                            public void onItemSelect(TextView textView, String selectedItem, int pos) {
                                                bottomSheet.dismiss();
                                                textView.setText(selectedItem);
                                                fieldValues[position] = selectedItem;
                                                fieldList.get(position).setToken(selectedItem);
                                            }
                                        });
                                        bottomSheet.show();
                                    }
                                } else if (subtitle.equalsIgnoreCase("location")) {
                                    bottomSheet = new SelectionDialog(context, 4, title, textView, new SelectionDialog.ItemSelectListener() {
                                        @Override
                                        public void onItemSelect(TextView textView, String selectedItem, int pos) {
                                            bottomSheet.dismiss();
                                            textView.setText(selectedItem);
                                            fieldValues[position] = selectedItem;
                                            fieldList.get(position).setToken(selectedItem);
                                        }
                                    });
                                    bottomSheet.show();
                                } else if (subtitle.equalsIgnoreCase("yard code")) {
                                    // With map as the first entry of items and a network
                                    // connection, MapsActivity picks the yard (request 420).
                                    // Otherwise the list stores the yard id as the value and the
                                    // name as the token.
                                    if (items.optString(0).equalsIgnoreCase("map") && NetworkUtils.isNetworkAvailable(context)) {
                                        advancePaid = position;
                                        dateTextView = textView;
                                        startActivityForResult(new Intent(context, MapsActivity.class), 420);
                                    } else {
                                        bottomSheet = new SelectionDialog(context, 5, title, textView, new SelectionDialog.YardSelectListener() {
                                            @Override
                                            public void onYardSelect(TextView textView, String selectedItem, String itemId) {
                                                bottomSheet.dismiss();
                                                textView.setText(selectedItem);
                                                headerText = itemId;
                                                fieldValues[position] = itemId;
                                                fieldList.get(position).setToken(selectedItem);
                                            }
                                        });
                                        bottomSheet.show();
                                    }
                                } else if (subtitle.equalsIgnoreCase("client")) {
                                    // Choosing a client here also changes clientId, so later
                                    // regex, billing and config lookups use the new client.
                                    bottomSheet = new SelectionDialog(context, 7, title, textView, new SelectionDialog.AuthSelectListener() {
                                        @Override
                                        public void onAuthSelect(TextView textView, String selectedItem, int selectedItemId) {
                                            bottomSheet.dismiss();
                                            textView.setText(selectedItem);
                                            fieldValues[position] = String.valueOf(selectedItemId);
                                            fieldList.get(position).setToken(String.valueOf(selectedItemId));
                                            clientId = selectedItemId;
                                            clientName2 = selectedItem;
                                        }
                                    });
                                    bottomSheet.show();
                                } else {
                                    // Generic list. After a choice at index pos, rows whose
                                    // child_view equals the parent_view entry at pos are enabled
                                    // and rows of the other entries are disabled, then the list
                                    // scrolls to the first enabled row. Example: parent_view x,y
                                    // with choice 0 enables rows tagged x and disables rows tagged
                                    // y.
                                    bottomSheet = new SelectionDialog(context, title, textView, items, new SelectionDialog.ItemSelectListener() {
                                        @Override
                                        public void onItemSelect(TextView textView, String selectedItem, int pos) {
                                            bottomSheet.dismiss();
                                            textView.setText(selectedItem);
                                            fieldValues[position] = selectedItem;
                                            fieldList.get(position).setToken(selectedItem);
                                            Log.e("itemPos", pos + "");
                                            String parentViewNames = fieldList.get(position).getLabel();
                                            if (!parentViewNames.equalsIgnoreCase("NA") && !parentViewNames.isEmpty()) {
                                                Log.e("parent", parentViewNames);
                                                String[] parentViewNamesArray = parentViewNames.split(",");
                                                Log.e("childIds", parentViewNamesArray.toString());
                                                int scrollToPos = 0;
                                                for (int i = 0; i < parentViewNamesArray.length; i++) {
                                                    String temp = parentViewNamesArray[i];
                                                    Log.e("temp childIds", temp);
                                                    if (!temp.equalsIgnoreCase("NA") && !temp.isEmpty()) {
                                                        if (pos == i) {
                                                            Log.e("childIds true", temp);
                                                            int k = position + 1;
                                                            while (k < fieldList.size()) {
                                                                if (temp.equalsIgnoreCase(fieldList.get(k).getHint())) {
                                                                    fieldList.get(k).setEnabled(true);
                                                                    adapter.notifyItemChanged(k);
                                                                    // 0 means no row found yet; the search starts after
                                                                    // position, so a real match is never row 0.
                                                                    if (scrollToPos == 0) {
                                                                        scrollToPos = k;
                                                                    }
                                                                }
                                                                k++;
                                                            }
                                                        } else {
                                                            Log.e("childIds false", temp);
                                                            int k = position + 1;
                                                            while (k < fieldList.size()) {
                                                                if (temp.equalsIgnoreCase(fieldList.get(k).getHint())) {
                                                                    fieldList.get(k).setEnabled(false);
                                                                    adapter.notifyItemChanged(k);
                                                                }
                                                                k++;
                                                            }
                                                        }
                                                    }
                                                }
                                                if (scrollToPos != 0)
                                                    recyclerView.scrollToPosition(scrollToPos);
                                                recyclerView.invalidate();
                                            }
                                        }
                                    });
                                    bottomSheet.show();
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }

                        @Override
                        public void onOptionClick(View view, int pos, List<SearchOptions> buttonList, TextView textView, int color, JSONArray selectedColor, List<Button> buttons) {
                            try {
                                // Option buttons carry their index as view id, so view.getId() is
                                // the chosen option; it takes the color at that index in
                                // selectedColor, and the rest turn grey.
                                String subtitle = fieldList.get(pos).getSubtitle().toLowerCase();
                                for (int i = 0; i < fieldList.get(pos).getFilters().size(); i++) {
                                    if (view.getId() == i) {
                                        AppUtils.setButtonStyle(context, color, buttons.get(i), selectedColor.getString(i));
                                        buttonList.get(i).setIncludeExpired(true);
                                        fieldValues[pos] = buttonList.get(i).getName();
                                        fieldList.get(pos).setToken(buttonList.get(i).getName());
                                    } else {
                                        AppUtils.setButtonStyle(context, color, buttons.get(i), "#D2D2D2");
                                        buttonList.get(i).setIncludeExpired(false);
                                    }
                                }
                                textView.setText(buttonList.get(view.getId()).getName());
                                fieldList.get(pos).setAnchorView(view);
                                fieldList.get(pos).setFilters(buttonList);
                                // A new vehicle category invalidates make, model and variant,
                                // which are blanked in view, value and token.
                                if (subtitle.equalsIgnoreCase("vehicle category")) {
                                    for (int i = 0; i < fieldList.size(); i++) {
                                        View cView = fieldList.get(i).getAnchorView();
                                        if (fieldList.get(i).getSubtitle().equalsIgnoreCase("make")) {
                                            if (cView instanceof TextView)
                                                ((TextView) cView).setText("");
                                            if (cView instanceof EditText)
                                                ((EditText) cView).setText("");
                                            fieldValues[i] = "";
                                            fieldList.get(i).setToken("");
                                        }
                                        if (fieldList.get(i).getSubtitle().equalsIgnoreCase("variant")) {
                                            if (cView instanceof TextView)
                                                ((TextView) cView).setText("");
                                            if (cView instanceof EditText)
                                                ((EditText) cView).setText("");
                                            fieldValues[i] = "";
                                            fieldList.get(i).setToken("");
                                        }
                                        if (fieldList.get(i).getSubtitle().equalsIgnoreCase("model")) {
                                            if (cView instanceof TextView)
                                                ((TextView) cView).setText("");
                                            if (cView instanceof EditText)
                                                ((EditText) cView).setText("");
                                            fieldValues[i] = "";
                                            fieldList.get(i).setToken("");
                                        }
                                    }
                                } else if (subtitle.equalsIgnoreCase("engine available")) {
                                    // The dependent row is the one right after. Answering no fixes
                                    // it to No and disables its options; any other answer
                                    // re-enables them and clears the row.
                                    if (fieldValues[pos].equalsIgnoreCase("no")) {
                                        for (SearchOptions searchOptions : fieldList.get(pos + 1).getFilters()) {
                                            searchOptions.setIncludeClosed(false);
                                            searchOptions.setIncludeExpired(false);
                                        }
                                        fieldValues[pos + 1] = "No";
                                        fieldList.get(pos + 1).setToken("No");
                                    } else {
                                        for (SearchOptions searchOptions : fieldList.get(pos + 1).getFilters()) {
                                            searchOptions.setIncludeClosed(true);
                                        }
                                        fieldValues[pos + 1] = "";
                                        fieldList.get(pos + 1).setToken("");
                                    }
                                    adapter.notifyItemChanged(pos + 1);
                                } else if (subtitle.equalsIgnoreCase("payment mode")) {
                                    // The payment mode value is the 1-based option index,
                                    // replacing the name stored above. Option 1 shows the existing
                                    // QR when a payment id exists, or creates one; switching from
                                    // 1 to another mode with an open payment id triggers a status
                                    // check.
                                    String mode = lastPaymentMode;
                                    fieldValues[pos] = String.valueOf(view.getId() + 1);
                                    lastPaymentMode = fieldValues[pos];
                                    if (String.valueOf(view.getId() + 1).equalsIgnoreCase("1")) {
                                        if (!onlinePaymentDetails.getId().equalsIgnoreCase("na") && !onlinePaymentDetails.getId().isEmpty()) {
                                            // Runs 100 ms later on the main thread;
                                            // updateTransactionStatus returns early while any
                                            // adapter payment view is null.
                                            new Handler().postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    updateTransactionStatus();
                                                }
                                            }, 100);
                                        } else
                                            createQrPayment();
                                    } else {
                                        if (mode != null && mode.equalsIgnoreCase("1") && !onlinePaymentDetails.getId().equalsIgnoreCase("na") && !onlinePaymentDetails.getId().isEmpty())
                                            checkPaytmStatus();
                                    }
                                } else if (subtitle.equalsIgnoreCase("Billing Type") && viewPos == 1 && hasVehicleCategory == true && (billingType==2 || billingType==3 || billingType==4))
                                    resetDependentRows();
                                // The same parent/child toggle as the generic list, keyed by the
                                // chosen button index; disabled rows keep their values.
                                String parentViewNames = fieldList.get(pos).getLabel();
                                if (!parentViewNames.equalsIgnoreCase("NA") && !parentViewNames.isEmpty()) {
                                    String[] parentViewNamesArray = parentViewNames.split(",");
                                    Log.e("childIds", parentViewNamesArray.toString());
                                    for (int i = 0; i < parentViewNamesArray.length; i++) {
                                        String temp = parentViewNamesArray[i];
                                        Log.e("temp childIds", temp);
                                        if (!temp.equalsIgnoreCase("NA") && !temp.isEmpty()) {
                                            if (view.getId() == i) {
                                                Log.e("childIds true", temp);
                                                for (int k = pos + 1; k < fieldList.size(); k++) {
                                                    if (temp.equalsIgnoreCase(fieldList.get(k).getHint())) {
                                                        fieldList.get(k).setEnabled(true);
                                                        adapter.notifyItemChanged(k);
                                                    }
                                                }
                                            } else {
                                                Log.e("childIds false", temp);
                                                for (int k = pos + 1; k < fieldList.size(); k++) {
                                                    if (temp.equalsIgnoreCase(fieldList.get(k).getHint())) {
                                                        fieldList.get(k).setEnabled(false);
                                                        adapter.notifyItemChanged(k);
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                                recyclerView.invalidate();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onImageClick(int position, ImageView iv) {
                            try {
                                // inputValues[1] chooses the picture source: 1 camera, 2 gallery,
                                // 0 or 3 a camera/gallery chooser. cancelFlag true sends the
                                // result to this row, and imageCleared false stores the plain file
                                // path.
                                int pictureType = fieldList.get(position).getSelectedItems().getInt(1);
                                cancelFlag = true;
                                imageCleared = false;
                                activeImagePos = position;
                                photoView = iv;
                                String lprInfo = fieldValues[position];
                                // A filled row opens GalleryDialogActivity; with a nonzero source
                                // it returns on request 1122 so the picture can be replaced.
                                if (lprInfo != null && !lprInfo.isEmpty()) {
                                    launchGallery(0, lprInfo, pictureType);
                                } else {
                                    if (AppUtils.isLocationEnabled(context)) {
                                        if (pictureType == 1)
                                            checkCameraPermission();
                                        else if (pictureType == 2)
                                            checkStoragePermission();
                                        else if (pictureType == 3 || pictureType == 0)
                                            showConfirmDialog();
                                    } else
                                        checkLocationPermission();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onTimeClick(int position, TextView textView) {
                            // Changing a time after verification on a billing type 2 to 4 exit
                            // undoes the verification.
                            if(viewPos==1 && hasVehicleCategory == true && (billingType==2 || billingType==3 || billingType==4))
                                resetDependentRows();
                            // Same LPR path as onCalendarClick, but here the tapped row is the
                            // time and the date row is the one just above it.
                            if (PrefHelper.getIntPref(AppConfig.getInstance(), "lpr_status") == 1) {
                                try {
                                    if (fieldList.size() > 2) {
                                        if (fieldList.get(0).getSubtitle().equalsIgnoreCase("contract no")) {
                                            String contractNo = fieldValues[0] != null ? fieldValues[0].toUpperCase().trim() : "";
                                            if (TextUtils.isEmpty(contractNo)) {
                                                AppUtils.showToastText(context, "Please " + fieldList.get(0).getTitle());
                                                recyclerView.scrollToPosition(0);
                                                return;
                                            } else {
                                                String contractNoRegExp = configHelper.getClientContractNoRegExp(clientId);
                                                RegExpValidator leadId = new RegExpValidator(contractNoRegExp, "Contract Number");
                                                if (!leadId.validate(contractNo)) {
                                                    AppUtils.showToastText(context, leadId.getMessage());
                                                    recyclerView.scrollToPosition(0);
                                                    return;
                                                }
                                            }
                                        }
                                        if (fieldList.get(1).getMaxCount() == 22) {
                                            String lprInfo = fieldValues[1] != null ? fieldValues[1].trim() : "";
                                            if (TextUtils.isEmpty(lprInfo)) {
                                                AppUtils.showToastText(context, "Please " + fieldList.get(1).getTitle());
                                                recyclerView.scrollToPosition(1);
                                                return;
                                            } else {
                                                JSONObject lprJson = new JSONObject(lprInfo);
                                                String lprImage = lprJson.optString("lpr_image");
                                                String lprRegNo = lprJson.optString("lpr_regNo");
                                                String registrationNoRegExp = PrefHelper.getStringPref(AppConfig.getInstance(), "registrationNoRegExp");
                                                RegExpValidator leadId = new RegExpValidator(registrationNoRegExp, "Registration Number");
                                                if (TextUtils.isEmpty(lprImage)) {
                                                    AppUtils.showToastText(context, "Please " + fieldList.get(1).getTitle() + " Image");
                                                    recyclerView.scrollToPosition(1);
                                                    return;
                                                } else if (!leadId.validate(lprRegNo)) {
                                                    AppUtils.showToastText(context, leadId.getMessage());
                                                    recyclerView.scrollToPosition(1);
                                                    return;
                                                } else {
                                                    dateIndex = position - 1;
                                                    lprNextPos = position;
                                                    dateText = (TextView) fieldList.get(position - 1).getAnchorView();
                                                    exitTimeView = textView;
                                                    Intent intent = new Intent(context, LPRCaptureActivity.class);
                                                    intent.putExtra("hiddenName", fieldList.get(position - 1).getSubtitle());
                                                    intent.putExtra("inputValue", fieldList.get(position - 1).getSelectedItems().optString(0));
                                                    intent.putExtra("lpr_registration_no", lprRegNo);
                                                    intent.putExtra("req_type", requestType);
                                                    startActivityForResult(intent, 1111);
                                                }
                                            }
                                        }
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            } else if (AppUtils.isAutoTimeEnabled(context)) {
                                String vehicleExitDate = null;
                                try {
                                    String subtitle = fieldList.get(position).getSubtitle().toLowerCase();
                                    // The exit time needs the row named in input_req_dependency[0]
                                    // filled first; when that row is the exit date its value is
                                    // kept for the entry comparison.
                                    if (subtitle.equalsIgnoreCase("vehicle exit time")) {
                                        int vehicleExitDate2 = Integer.parseInt(fieldList.get(position).getPendingItems().getString(0));
                                        if (TextUtils.isEmpty(fieldValues[vehicleExitDate2 - 1]) || fieldValues[vehicleExitDate2 - 1] == null) {
                                            AppUtils.showToastText(context, "Please select " + fieldList.get(vehicleExitDate2 - 1).getTitle());
                                            return;
                                        } else {
                                            if (fieldList.get(vehicleExitDate2 - 1).getSubtitle().equalsIgnoreCase("vehicle exit date"))
                                                vehicleExitDate = fieldValues[vehicleExitDate2 - 1];
                                        }
                                    }
                                } catch (Exception e) {

                                }
                                // The picker opens at the current hour and minute in 12-hour mode.
                                calendar = Calendar.getInstance();
                                childCount = calendar.get(Calendar.HOUR_OF_DAY);
                                buttonCount = calendar.get(Calendar.MINUTE);
                                groupIndex = calendar.get(Calendar.SECOND);
                                String selectedExitDate = vehicleExitDate;
                                timePicker = new TimePickerDialog(context, new TimePickerDialog.OnTimeSetListener() {
                                    @Override
                                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                                        // Parts are not zero-padded: 9 h 5 min gives 9:5:00, which
                                        // the HH:mm:ss parse below still reads.
                                        String selectedTime = hourOfDay + ":" + minute + ":00";
                                        // Compared only when an exit date and both entryDate and
                                        // entryTime are set; an exit before the entry is rejected
                                        // without storing the time.
                                        if (selectedExitDate != null && entryDate.length() > 0 && entryTime.length() > 0) {
                                            DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                            try {
                                                Date vehicleEntryDateTime = format.parse(entryDate + " " + entryTime);
                                                Date vehicleExitDateTime = format.parse(selectedExitDate + " " + selectedTime);
                                                if (vehicleEntryDateTime.after(vehicleExitDateTime)) {
                                                    AppUtils.showToastText(context, "Vehicle Exit Time should be greater than Vehicle Entry Time.");
                                                    return;
                                                }
                                            } catch (ParseException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                        // Stores the 24-hour value but shows 12-hour text.
                                        // Example: 14:30 stores 14:30:00 and shows 02:30 PM.
                                        fieldValues[position] = selectedTime;
                                        Calendar calendar = Calendar.getInstance();
                                        calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                                        calendar.set(Calendar.MINUTE, minute);
                                        String timeIn12HrFormat = new SimpleDateFormat("hh:mm a", Locale.US).format(calendar.getTime());
                                        textView.setText(timeIn12HrFormat);
                                    }
                                }, childCount, buttonCount, false);
                                timePicker.show();
                            } else {
                                alertDialog = new CommonDialog(context, CommonDialog.DialogType.CUSTOM_TYPE, getString(R.string.app_name), "Kindly set your automatic date and time zone in setting",
                                        "Cancel", "Settings", new CommonDialog.OnYesNoListener() {
                                    @Override
                                    public void onPositive() {
                                        alertDialog.dismiss();
                                        startActivityForResult(new Intent(Settings.ACTION_DATE_SETTINGS), 0);
                                    }

                                    @Override
                                    public void onNegative() {
                                        alertDialog.dismiss();
                                    }
                                });
                                alertDialog.show();
                            }
                        }

                        @Override
                        public void onEditTextClick(int pos, EditText editText) {
                            // The scan result returns on request 101 into this EditText and row.
                            activeFieldPos = pos;
                            inputField = editText;
                            openQrScanner();
                        }

                        @Override
                        public void onEditIconClick(int pos, EditText editText) {
                            activeFieldPos = pos;
                            inputField = editText;
                            // Here scanning is offered through a confirm dialog first.
                            alertDialog = new CommonDialog(context, CommonDialog.DialogType.QR_CODE, "Cancel", "Scan Code", new CommonDialog.OnYesNoListener() {
                                @Override
                                public void onPositive() {
                                    alertDialog.dismiss();
                                    openQrScanner();
                                }

                                @Override
                                public void onNegative() {
                                    alertDialog.dismiss();
                                }
                            });
                            alertDialog.show();
                        }

                        @Override
                        public void onScanClick(int i, ImageView imageView, TextView cModelView, TextView transTextView, TextView receivedTxtView, TextView contractNoView, Button actionButton1) {
                            // Keeps the payment panel views for updateTransactionStatus before
                            // asking for the transaction status.
                            cameraButton = imageView;
                            modelView = cModelView;
                            transactionIdText = transTextView;
                            receiptText = receivedTxtView;
                            contractView = contractNoView;
                            actionButton = actionButton1;
                            checkPaytmStatus();
                        }

                        @Override
                        public void onContractNoConfirmed(int pos, String contractNo) {
                            // Only the entry tab looks up vehicle master data for a confirmed
                            // contract number.
                            if(requestType.equalsIgnoreCase("ve"))
                            fetchVehicleDetails(contractNo);
                        }

                        @Override
                        public void onBuyerNameChanged() {
                            // Edits to buyer name, images, mobile number or contract number after
                            // verification undo it on billing type 2 to 4 exits; the three
                            // listeners below use the same check.
                            if(viewPos==1 && hasVehicleCategory == true && (billingType==2 || billingType==3 || billingType==4))
                                resetDependentRows();
                        }

                        @Override
                        public void onImageChanged() {
                            if(viewPos==1 && hasVehicleCategory == true && (billingType==2 || billingType==3 || billingType==4))
                                resetDependentRows();
                        }

                        @Override
                        public void onMobileNoChanged() {
                            if(viewPos==1 && hasVehicleCategory == true && (billingType==2 || billingType==3 || billingType==4))
                                resetDependentRows();
                        }

                        @Override
                        public void onContractNoChanged() {
                            if(viewPos==1 && hasVehicleCategory == true && (billingType==2 || billingType==3 || billingType==4))
                                resetDependentRows();
                        }

                        @Override
                        public void onRegNoIconClick(int position, ImageView ivLpr, TextView textView, EditText editText, ImageView clear) {
                            String imagePath = "";
                            try {
                                // Plate rows: imageCleared true wraps camera and gallery results
                                // into the lpr JSON and routes capture to the ALPR camera. The
                                // views saved here are the ones handleLprResult and request 112
                                // update.
                                int pType = fieldList.get(position).getSelectedItems().getInt(1);
                                cancelFlag = true;
                                imageCleared = true;
                                errorText2 = textView;
                                editInput = editText;
                                clearButton = clear;
                                activeImagePos = position;
                                Log.e("imagePos", activeImagePos + "");
                                photoView = ivLpr;
                                String lprInfo = fieldValues[position];
                                String selectedPath = "";
                                if (lprInfo != null && lprInfo.length() > 0) {
                                    JSONObject lprJson = new JSONObject(lprInfo);
                                    imagePath = lprJson.optString("lpr_image");
                                    selectedPath = lprJson.optString("type");
                                }
                                // No stored picture starts a capture; otherwise the gallery viewer
                                // opens with id 0 for a stored file path (type path) and 1 for any
                                // other type.
                                if (imagePath.isEmpty()) {
                                    if (AppUtils.isLocationEnabled(context)) {
                                        if (pType == 1)
                                            checkCameraPermission();
                                        else if (pType == 2)
                                            checkStoragePermission();
                                        else if (pType == 3 || pType == 0)
                                            showConfirmDialog();
                                    } else
                                        checkLocationPermission();
                                } else
                                    launchGallery(selectedPath.equalsIgnoreCase("path") ? 0 : 1, imagePath, pType);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    LinearLayoutManager layoutManager = new LinearLayoutManager(context);
                    recyclerView.setLayoutManager(layoutManager);
                    // Cache size equals the row count, so no row view is recycled while off
                    // screen.
                    recyclerView.setItemViewCacheSize(fieldsJson2.length());
                    recyclerView.setAdapter(adapter);
                    String contractNo, registrationNo, branch, yard, entryStartDate;
                    // Entry-tab prefill for inqueue and audit entries; the five locals hold
                    // category, year, make, model and variant, in the order fillVehicleFields
                    // expects.
                    if (fromInqueue && viewPos == 0) {
                        contractNo = contractData.getEngineNumber();
                        registrationNo = String.valueOf(contractData.getSeatingCapacity());
                        branch = contractData.getPlateType();
                        yard = contractData.getGrossWeight();
                        entryStartDate = contractData.getCylinderCount();
                        fillVehicleFields(contractNo, registrationNo, branch, yard, entryStartDate);
                    } else if (fromAuditPending && viewPos == 0) {
                        contractNo = auditPendingEntity.getVehicleCategory();
                        registrationNo = auditPendingEntity.getYear();
                        branch = auditPendingEntity.getMake();
                        yard = auditPendingEntity.getModel();
                        entryStartDate = auditPendingEntity.getVariant();
                        fillVehicleFields(contractNo, registrationNo, branch, yard, entryStartDate);
                    }

                } else
                    showEmptyDirectLpr();
            } catch (JSONException e) {
                e.printStackTrace();
                showEmptyDirectLpr();
            }
        } else {
            showEmptyDirectLpr();
        }
    }

    private void initViews(View view) {
        try {
            // Toolbar views come from HomeScreen, so the fragment must be hosted there; any
            // failure is logged and leaves the later view fields null.
            HomeScreen homeScreen = (HomeScreen) context;
            toolbar = homeScreen.toolBar;
            homeScreen.showHomeToolbar();
            searchEdit = toolbar.findViewById(R.id.edtxt_search);
            toolbar.findViewById(R.id.layout).setVisibility(View.VISIBLE);
            searchEdit.setText("");
            searchEdit.setHint(R.string.registration_no);
            // Kept invisible here; onResume shows it and onPause hides it again.
            searchEdit.setVisibility(View.INVISIBLE);
            container = view.findViewById(R.id.vehicle_register_layout);
            queueLayout = view.findViewById(R.id.vehicle_register_header);
            backButton = view
                    .findViewById(R.id.vehicle_register_header_back_icon);
            headerView = view.findViewById(R.id.vehicle_register_header_text);
            clientNameText2 = view.findViewById(R.id.vehicle_register_header_client_name_txt);
            contentLayout3 = view.findViewById(R.id.selectclient_layout);
            clientSelector = view.findViewById(R.id.selectclient_listener);
            categoryView = view.findViewById(R.id.selectclient_txt_value);

            recyclerView = view.findViewById(R.id.recycler_view_direct_lpr);
            emptyDirectLprText = view.findViewById(R.id.txt_empty_direct_lpr);
            editingLabel = view.findViewById(R.id.register_tv);
            confirmButton = view.findViewById(R.id.validate_tv);
            // Rows and both action buttons stay hidden until a client is chosen or inqueue/audit
            // data loads the template.
            recyclerView.setVisibility(View.GONE);
            editingLabel.setVisibility(View.GONE);
            confirmButton.setVisibility(View.GONE);

            contentLayout = view.findViewById(R.id.frame_release_request);
            clearImageButton = view.findViewById(R.id.repo_release_back_icon);
            clientNameText = view.findViewById(R.id.client_name_txt);
            contentScroll = view.findViewById(R.id.scroll_view);
            contentLayout2 = view.findViewById(R.id.layout_fields);
            emptyMessageView = view.findViewById(R.id.txt_empty);
            contentStatusView = view.findViewById(R.id.btn_submit_release);

            // Folder prefix later used by ReleaseUploadTask.
            imageUploadPath = PrefHelper.getStringPref(AppConfig.getInstance(), "image_upload_path");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*
     * Shows or hides the given view.
     */
    private void setViewVisible(boolean scanClick, View view) {
        // Maps a row's enabled flag to VISIBLE or GONE; hidden rows stay in the layout and keep
        // their values.
        view.setVisibility(scanClick ? View.VISIBLE : View.GONE);
    }

    private void loadTab() {
        Log.e("loadTab Call", "" + viewPos);
        // Maps the tab to a request type and reloads the template; any other viewPos does nothing.
        switch (viewPos) {
            case 0:
                container.setVisibility(View.VISIBLE);
                requestType = "ve";
                loadFormFields();
                break;
            case 1:
                container.setVisibility(View.VISIBLE);
                requestType = "vd";
                loadFormFields();
                break;
        }
    }

    /**
     * Fills the vehicle category and the year, make, model and variant fields after it.
     *
     * @param vehicalCategory vehicle category.
     * @param yearValue vehicle year.
     * @param makeValue vehicle make.
     * @param modelValue vehicle model.
     * @param variantValue vehicle variant value.
     */
    private void fillVehicleFields(String vehicalCategory, String yearValue, String makeValue, String modelValue, String variantValue) {
        // Loop through field list
        for (int i = 0; i < fieldList.size(); i++) {
            //Check for vehicle category and fill value
            if (fieldList.get(i).getSubtitle().equalsIgnoreCase("vehicle category") && !(vehicalCategory.length() <= 0)) {
                // Cleared first, so a category that matches no option leaves the row empty and
                // skips the fill below.
                fieldValues[i] = "";
                fieldList.get(i).setToken("");
                // Since vehicle category is a filter we are going to match with header name
                for (int j = 0; j < fieldList.get(i).getFilters().size(); j++) {
                    if (fieldList.get(i).getFilters().get(j).getName().equalsIgnoreCase(vehicalCategory)) {
                        fieldList.get(i).getFilters().get(j).setIncludeExpired(true);
                        fieldList.get(i).getFilters().get(j).setIncludeClosed(true);
                        fieldValues[i] = fieldList.get(i).getFilters().get(j).getName();
                        fieldList.get(i).setToken(fieldList.get(i).getFilters().get(j).getName());
                    } else if (clientId == 22) {
                        //Disable vehicle category fill.
                        fieldList.get(i).getFilters().get(j).setIncludeExpired(false);
                        fieldList.get(i).getFilters().get(j).setIncludeClosed(false);
                    } else {
                        fieldList.get(i).getFilters().get(j).setIncludeExpired(false);
                        fieldList.get(i).getFilters().get(j).setIncludeClosed(true);
                    }
                    // showArchived is off only for client id 22.
                    fieldList.get(i).getFilters().get(j).setShowArchived(clientId != 22);
                }
                adapter.notifyItemChanged(i);
                // Check if we have valid vehicle category value
                if (!fieldValues[i].isEmpty()) {
                    // If we have value start looping through all remaining fields
                    for (int j = i + 1; j < fieldList.size(); j++) {
                        // Only rows after the category row are filled, matched by hidden name; the
                        // value goes to the anchor view when one is bound, and always to
                        // fieldValues and the token.
                        View boxSourceProfile1 = fieldList.get(j).getAnchorView();
                        // check if next field is vehicle year and fill it.
                        if (fieldList.get(j).getSubtitle().equalsIgnoreCase("year")) {
                            if(boxSourceProfile1 instanceof TextView){
                                ((TextView) boxSourceProfile1).setText(yearValue);
                            }
                            if(boxSourceProfile1 instanceof EditText){
                                ((EditText) boxSourceProfile1).setText(yearValue);
                            }
                            fieldValues[j] = yearValue;
                            fieldList.get(j).setToken(yearValue);
                            adapter.notifyItemChanged(j);
                        }
                        // check if next field is make and fill it.
                        if (fieldList.get(j).getSubtitle().equalsIgnoreCase("make")) {
                            if(boxSourceProfile1 instanceof TextView){
                                ((TextView) boxSourceProfile1).setText(makeValue);
                            }
                            if(boxSourceProfile1 instanceof EditText){
                                ((EditText) boxSourceProfile1).setText(makeValue);
                            }
                            fieldValues[j] = makeValue;
                            fieldList.get(j).setToken(makeValue);
                            adapter.notifyItemChanged(j);
                        }
                        // check if next field is model and fill it.
                        if (fieldList.get(j).getSubtitle().equalsIgnoreCase("model")) {
                            if(boxSourceProfile1 instanceof TextView){
                                ((TextView) boxSourceProfile1).setText(modelValue);
                            }
                            if(boxSourceProfile1 instanceof EditText){
                                ((EditText) boxSourceProfile1).setText(modelValue);
                            }
                            fieldValues[j] = modelValue;
                            fieldList.get(j).setToken(modelValue);
                            adapter.notifyItemChanged(j);
                        }
                        // check if next field is variant and fill it.
                        if (fieldList.get(j).getSubtitle().equalsIgnoreCase("variant")) {
                            if(boxSourceProfile1 instanceof TextView){
                                ((TextView) boxSourceProfile1).setText(variantValue);
                            }
                            if(boxSourceProfile1 instanceof EditText){
                                ((EditText) boxSourceProfile1).setText(variantValue);
                            }

                            fieldValues[j] = variantValue;
                            fieldList.get(j).setToken(variantValue);
                            adapter.notifyItemChanged(j);
                        }
                    }
                }
            }
        }
    }


    /*
     * Requests an OTP for claiming the given reward amount.
     */
    final void sendRewardOtp(boolean isApi, String claim) {
        // Asks sendRewardOTP to send an OTP for redeeming the claimed amount; OtpRequestCallback
        // gets the answer with this fragment and the amount. isApi is passed through to
        // JsonRequestTask unchanged.
        String url;
        String typeget = "POST";
        OtpRequestCallback taskListener;
        url = NativeLib.getAdminUrl(1);
        HashMap<String, String> translist = new HashMap<>();
        translist.put("contract_no", getContractNumber());
        translist.put("reg_no", getRegistrationNumber());
        translist.put("client_id", String.valueOf(clientId));
        translist.put("mobileno", getMobileNumber());
        translist.put("claim_reward_amount", claim);

        taskListener = new OtpRequestCallback(this, claim);
        new JsonRequestTask(context, isApi, taskListener, translist, url
                , "sendRewardOTP", typeget, false, false).execute();
    }


    /**
     * Hides the empty Direct LPR message and shows the RecyclerView.
     */
    private void showDirectLprList() {
        emptyDirectLprText.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
    }

    /**
     * Hides the RecyclerView and shows the empty Direct LPR TextView.
     */
    private void showEmptyDirectLpr() {
        // Also clears the is_load_fields_ preference for the stored client_role; showEmptyState
        // keys the same preference by clientId instead.
        emptyDirectLprText.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
        int clientRole = PrefHelper.getIntPref(AppConfig.getInstance(), "client_role");
        PrefHelper.putBooleanPref(AppConfig.getInstance(), "is_load_fields_" + clientRole, false);
    }

    /**
     * Posts the release request and shows the result.
     */
    private void postReleaseRequest(String url, HashMap<String, String> map) {
        // Sends the uploaded release form map. TRUE shows the message, or a default naming the
        // contract, and its Ok resets the screen, stamps today's short date as the release date
        // and continues through showExitDialog. FALSE toasts the message.
        map.put("clientId", String.valueOf(clientId));
        JsonRequestTask jsonTask = new JsonRequestTask(context, new JsonRequestTask.JsonResponseListener() {
            @Override
            public void onSuccess(JSONObject response) {
                try {
                    // This endpoint reports its status under responseStatus; a missing key gives
                    // "" and nothing is shown.
                    String strStatus = response.has("responseStatus") ? response.getString("responseStatus") : "";

                    if (strStatus.equalsIgnoreCase("TRUE")) {
                        String message = response.has("message") ? response.getString("message") :
                                "Repo release requested. " +
                                        "Contract '" + contractData.getRegistrationNo() + "' will be available in exit inqueue after 30 minutes. ";
                        alertDialog2 = new CommonDialog(context, CommonDialog.DialogType.INFO_TYPE,
                                getString(R.string.app_name), message, "Ok",new CommonDialog.OnConfirmListener() {
                            @Override
                            public void onConfirm() {
                                alertDialog2.dismiss();
                                restoreState(null);
                                contractData.setOwnerEmail(AppUtils.getCurrentShortYearDate());
                                showExitDialog();
                            }
                        });
                        alertDialog2.setCancelable(false);
                        alertDialog2.show();
                    } else if (strStatus.equalsIgnoreCase("FALSE")) {

                        String strMessage = response.has("message") ? response.getString("message") : "Error occurred please try again";
                        AppUtils.showToastText(context, strMessage);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onError(String error) {
                AppUtils.showToastText(context,error);
            }
        },
                map, url, "POST", AppUtils.isSpecialCode(clientId), AppUtils.isSpecialCode(clientId));
        jsonTask.execute();
    }

    /**
     * This method is to  open the scanning screen.
     */
    private void openQrScanner() {
        // The result returns on request 101 into inputField and fieldValues[activeFieldPos].
        intent = new Intent(context, QRCodeScanner.class);
        startActivityForResult(intent, 101);
    }

    /**
     * This method is to  load release fields.
     */
    private void loadReleaseFields() {
        // Switches from the template list to the release form and reads the client's
        // release_request_page template. optX calls supply defaults, so a missing key does not
        // abort the form. Rows with a child_view other than NA start hidden and keep the tag as
        // their token.
        ViewUtils.switchViews(contentLayout ,container);
        clientNameText.setText(clientName2);
        String templateJson = AppUtils.readDecryptedAppFile(context,
                "release_request_page_file_name_" + clientId);
        if (templateJson.length() > 0) {
            try {
                fieldsJson = new JSONArray(templateJson);
                if (fieldsJson.length() > 0) {
                    fieldDefinitions = new ArrayList<>();
                    // Requests a location fix now so submitForm can send coordinates.
                    checkLocationPermission();
                    for (int k = 0; k < fieldsJson.length(); k++) {
                        JSONObject data = fieldsJson.optJSONObject(k);
                        if (data != null) {
                            ScreenState screenModel = new ScreenState();
                            screenModel.setMinCount(data.optInt("position"));
                            screenModel.setMaxCount(data.optInt("type"));
                            // NA display names become empty labels.
                            String strName = data.optString("display_name").equalsIgnoreCase("NA") ? "" : data.optString("display_name");
                            screenModel.setTitle(strName);
                            screenModel.setSubtitle(data.optString("hidden_name"));
                            screenModel.setSortOrder(data.optInt("input_text_type"));
                            screenModel.setEmptyMessage(data.optString("place_holder"));
                            screenModel.setErrorMessage(data.optString("bg_normal_color"));

                            screenModel.setItems(data.optJSONArray("bg_press_color") != null
                                    ? data.optJSONArray("bg_press_color") : new JSONArray());
                            screenModel.setSelectedItems(data.optJSONArray("inputValues") != null
                                    ? data.optJSONArray("inputValues") : new JSONArray());
                            screenModel.setQuery(data.optString("key_param"));
                            screenModel.setPageIndex(data.optInt("shape"));
                            screenModel.setPageCount(data.optInt("mandatory_field"));
                            screenModel.setTotalCount(data.optInt("editable"));
                            screenModel.setHint("");
                            screenModel.setLoading(true);
                            // Only rows whose child_view is NA start visible.
                            screenModel.setEnabled(data.optString("child_view").equalsIgnoreCase("NA"));
                            screenModel.setToken(data.optString("child_view"));
                            screenModel.setPendingItems(data.optJSONArray("input_req_dependency") != null
                                    ? data.optJSONArray("input_req_dependency") : new JSONArray());
                            if (data.optInt("type") == 4) {
                                JSONArray inputs = data.optJSONArray("inputValues");
                                // Check if we have vehicle category
                                if (data.optString("hidden_name").equalsIgnoreCase("vehicle category") && clientRole.equalsIgnoreCase("1") && hasVehicleCategory) {
                                    // Prepare new array json
                                    inputs = new JSONArray();
                                    // Get the clients vehicle categories based on client id
                                    String vehicleCategories = configHelper.getClientVehicleCategories(clientId);
                                    if (vehicleCategories != null) {
                                        String[] categories = vehicleCategories.split(",");
                                        for (String category : categories) {
                                            inputs.put(category);
                                        }

                                        fieldsJson.getJSONObject(k).put("inputValues", inputs);

                                        screenModel.setSelectedItems(inputs);
                                    }
                                }

                                if (inputs != null) {
                                    List<SearchOptions> optionsList = new ArrayList<>();
                                    for (int d = 0; d < inputs.length(); d++) {
                                        SearchOptions optionsData = new SearchOptions();
                                        optionsData.setName(inputs.optString(d));
                                        // Options start enabled and unselected.
                                        optionsData.setIncludeExpired(false);
                                        optionsData.setIncludeClosed(true);

                                        optionsList.add(optionsData);
                                    }
                                    screenModel.setFilters(optionsList);
                                }
                            }
                            fieldDefinitions.add(screenModel);
                        }
                    }

                    // One value slot per row, all null until edited.
                    enteredValues = new String[fieldDefinitions.size()];

                    showDetailsView();
                    buildFieldViews(fieldDefinitions);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // A JSON error shows the empty message and clears the load flag.
                showEmptyState();
            }
        } else {
            showEmptyState();
        }
    }


    /**
     * Sets the click listener of the given layout.
     *
     * @param type           template request type.
     * @param layout         layout that receives the click listener.
     * @param typeTextView   TextView for setting type.
     * @param clientLimitVal client value.
     * @param jsonArray      template json array.
     * @param clientIds      second json array passed to the listener.
     */
    private void bindClientClick(final String type, LinearLayout layout,
                                 final TextView typeTextView, final Integer clientLimitVal,
                                 final JSONArray jsonArray, JSONArray clientIds) {
        // The listener acts only for rows whose hidden name contains release type, so other
        // drop-downs ignore taps.
        layout.setOnClickListener(createReleaseTypeClickListener(type, typeTextView, clientLimitVal, jsonArray, clientIds));
    }

    /**
     * This method Display options for one by one
     *
     * @param layoutId     id of the layout.
     * @param container    layout container.
     * @param listData     string list data.
     * @param backgroundColorArray background color colorArray.
     * @param textColor    show text color.
     */
    private void renderOptionButtons(int layoutId, LinearLayout container,
            final List<SearchOptions> listData, final JSONArray backgroundColorArray, int textColor, TextView c_layoutId) {
        // Rebuilds the buttons from scratch. Each button's id is its list index, used as the
        // option index on click; selected options (includeExpired) take the color at the same
        // index in backgroundColorArray, others grey, and includeClosed decides whether the button
        // is enabled.
        container.removeAllViews();
        try {
            final List<Button> buttonsList = new ArrayList<>();
            for (int i = 0; i < listData.size(); i++) {
                View scanLayout = inflater.inflate(R.layout.layout_hoz_button, null);
                final Button scanButton = scanLayout.findViewById(R.id.btn_hoz_value);
                scanButton.setId(i);
                scanButton.setTextSize(14);
                scanButton.setText(listData.get(i).getName());
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.setMargins(5, 5, 5, 5);
                layoutParams.gravity = Gravity.CENTER;
                scanButton.setGravity(Gravity.CENTER);
                scanButton.setPadding(10, 3, 10, 3);
                AppUtils.setButtonStyle(this.context, textColor, scanButton, listData.get(i).getIncludeExpired() ? backgroundColorArray.getString(i)
                        : "#D2D2D2");
                scanButton.setEnabled(listData.get(i).getIncludeClosed());
                buttonsList.add(scanButton);
                container.addView(scanLayout, layoutParams);

                scanButton.setOnClickListener(createOptionClickListener(scanButton, layoutId, listData, c_layoutId, textColor,
                        backgroundColorArray, buttonsList));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*
     * Opens the camera for capturing an image, or the picker when imageCleared is set.
     */
    private void openCameraOrGallery() {
        // Plate rows (imageCleared) use the ALPR camera, with yard authorization only after
        // checkLocationAndProceed confirms yard range; other rows use CameraActivityNew with
        // request 111.
        if (imageCleared) {
            if(hasVehicleCategory){
                checkLocationAndProceed();
            } else {
                // Check for clientId, billing type to show dialog of vehicle category change.
                if (viewPos == 1) {
                    if (hasVehicleCategory) {
                        // Check for billing category value
                        if (billingType == 2 || billingType == 3 || billingType == 4) {
                            resetDependentRows();
                        }
                    }
                }

                // The result arrives through lprLauncher or as request 1001.
                AppUtils.launchAlprCamera(lprLauncher,
                        (HomeScreen) context, this, 1001);
            }
        } else {
            intent = new Intent(context, CameraActivityNew.class);
            // displayName comes from the fieldList row for adapter photos and from
            // fieldDefinitions for release photos.
            if (cancelFlag) {
                intent.putExtra("displayName", fieldList.get(activeImagePos).getTitle());
                // Check if we have reference document photo id
                if(fieldList.get(activeImagePos).getSubtitle().equalsIgnoreCase("reference document photo")){
                    // We don't need to compress
                    intent.putExtra("compressionStatus", false);
                }
            } else {
                intent.putExtra("displayName", fieldDefinitions.get(fieldIndex).getTitle());
            }
            startActivityForResult(intent, 111);
        }
    }

    /**
     * Show empty message .
     */
    private void showEmptyState() {
        // Shows the empty message, hides the release form and clears this client's is_load_fields_
        // preference.
        emptyMessageView.setVisibility(View.VISIBLE);
        contentScroll.setVisibility(View.GONE);
        contentStatusView.setVisibility(View.GONE);
        PrefHelper.putBooleanPref(AppConfig.getInstance(), "is_load_fields_" + clientId, false);
    }

    /**
     * Opens gallery to choose an image.
     */
    private void openGallery() {
        // Picks from the media store with request 112; without a gallery app a toast explains the
        // failure.
        intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        try {
            startActivityForResult(intent, 112);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, "There are no gallery applications installed.", Toast.LENGTH_SHORT).show();
        }
    }



    /**
     * Inflates one view per release row into contentLayout2. fieldViews and inputViews follow list
     * order, so createOptionClickListener reaches a row's view as fieldViews.get(k). Each row
     * records its input view as anchor and starts visible only when enabled.
     */
    private void buildFieldViews(List<ScreenState> mListItems) {
        contentLayout2.removeAllViews();
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        fieldViews = new ArrayList<>();
        inputViews = new ArrayList<>();
        for (int i = 0; i < mListItems.size(); i++) {
            ScreenState item = mListItems.get(i);
            try {
                // 2: text input, 3: drop-down, 4: horizontal options, 7: image
                switch (item.getMaxCount()) {
                    case 2:
                        currentRow2 = inflater.inflate(R.layout.exit_row_edit_text_view, null);
                        currentInputView = currentRow2.findViewById(R.id.edtxt_value);
                        fieldViews.add(currentRow2);
                        inputViews.add(currentInputView);
                        errorText = currentRow2.findViewById(R.id.txt_label);
                        amountView = currentRow2.findViewById(R.id.txt_yms_id);
                        mandatoryIcon = currentRow2.findViewById(R.id.manadatory_icon);
                        errorText.setText(item.getTitle());
                        // Mandatory rows show the marker icon.
                        mandatoryIcon.setVisibility(item.getPageCount() == 1 ? View.VISIBLE : View.GONE);
                        currentInputView.setId(i);
                        currentInputView.addTextChangedListener(createTextWatcher(i));
                        // editable 1 allows typing; other rows are read-only and show prefilled
                        // data.
                        currentInputView.setEnabled(item.getTotalCount() == 1);
                        currentInputView.setInputType(item.getSortOrder() == 1 ? InputType.TYPE_CLASS_NUMBER : InputType.TYPE_CLASS_TEXT);
                        currentInputView.setSingleLine(true);
                        // Prefills from contractData; contract no also shows the YMS id next to
                        // the field.
                        if (item.getSubtitle().equalsIgnoreCase("Contract No")) {
                            amountView.setVisibility(View.VISIBLE);
                            amountView.setText("YMS ID : " + contractData.getVehicleId());
                            currentInputView.setText(contractData.getRegistrationNo());
                        } else if (item.getSubtitle().equalsIgnoreCase("Registration No")) {
                            amountView.setVisibility(View.GONE);
                            currentInputView.setText(contractData.getVin());
                            currentInputView.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
                        } else if (item.getSubtitle().equalsIgnoreCase("Make")) {
                            amountView.setVisibility(View.GONE);
                            currentInputView.setText(contractData.getPlateType());
                            currentInputView.setFilters(new InputFilter[]{new InputFilter.AllCaps()});

                        } else if (item.getSubtitle().equalsIgnoreCase("Model")) {
                            amountView.setVisibility(View.GONE);
                            currentInputView.setText(contractData.getGrossWeight());
                            currentInputView.setFilters(new InputFilter[]{new InputFilter.AllCaps()});

                        } else if (item.getSubtitle().equalsIgnoreCase("Variant")) {
                            amountView.setVisibility(View.GONE);
                            currentInputView.setText(contractData.getCylinderCount());
                            currentInputView.setFilters(new InputFilter[]{new InputFilter.AllCaps()});

                        } else if (item.getSubtitle().equalsIgnoreCase("customer mobile no")) {
                            amountView.setVisibility(View.GONE);
                            currentInputView.setInputType(InputType.TYPE_CLASS_PHONE);
                            // Customer mobile numbers are limited to 10 characters.
                            currentInputView.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});

                        } else if (item.getSubtitle().equalsIgnoreCase("customer name")) {
                            amountView.setVisibility(View.GONE);
                            // Puts the letter-only filter first while keeping any existing
                            // filters.
                            List<InputFilter> filterList = new ArrayList<>(Arrays.asList(currentInputView.getFilters()));
                            filterList.add(0, new AppUtils.LetterOnlyFilter());
                            InputFilter[] filterArrays = filterList.toArray(new InputFilter[filterList.size()]);
                            currentInputView.setFilters(filterArrays);
                        } else {
                            amountView.setVisibility(View.GONE);
                        }
                        currentInputView.setId(i);
                        mListItems.get(i).setAnchorView(currentInputView);
                        currentInputView.setHint(item.getEmptyMessage());
                        setViewVisible(item.getEnabled(), fieldViews.get(i));
                        break;
                    case 3:
                        currentRow2 = inflater.inflate(R.layout.exit_row_drop_down_view, null);
                        fieldViews.add(currentRow2);
                        errorText = currentRow2.findViewById(R.id.txt_label);
                        valueText = currentRow2.findViewById(R.id.txt_value);
                        dropDownLayout = currentRow2.findViewById(R.id.exit_drop_down_layout);
                        mandatoryIcon = currentRow2.findViewById(R.id.manadatory_icon);
                        errorText.setText(item.getTitle());
                        mandatoryIcon.setVisibility(item.getPageCount() == 1 ? View.VISIBLE : View.GONE);
                        valueText.setId(i);
                        dropDownLayout.setId(i);
                        valueText.setHint(item.getEmptyMessage());
                        inputViews.add(valueText);
                        mListItems.get(i).setAnchorView(valueText);
                        // Drop-down rows pass inputValues and input_req_dependency to the release
                        // type picker.
                        bindClientClick(item.getTitle(), dropDownLayout, valueText, i, item.getSelectedItems(), item.getPendingItems());
                        setViewVisible(item.getEnabled(), fieldViews.get(i));
                        break;
                    case 4:
                        currentRow2 = inflater.inflate(R.layout.exit_row_horizontal_view, null);
                        fieldViews.add(currentRow2);
                        errorText = currentRow2.findViewById(R.id.txt_label);
                        valueText = currentRow2.findViewById(R.id.txt_value);
                        detailsLayout = currentRow2.findViewById(R.id.scroll_view);
                        mandatoryIcon = currentRow2.findViewById(R.id.manadatory_icon);
                        errorText.setText(item.getTitle());
                        mandatoryIcon.setVisibility(item.getPageCount() == 1 ? View.VISIBLE : View.GONE);
                        inputViews.add(valueText);
                        valueText.setHint(item.getEmptyMessage());
                        mListItems.get(i).setAnchorView(valueText);
                        // Option rows use the shape value as the text color of their buttons.
                        renderOptionButtons(i, detailsLayout, item.getFilters(), item.getItems(), item.getPageIndex(), valueText);
                        setViewVisible(item.getEnabled(), fieldViews.get(i));
                        break;
                    case 7:
                        currentRow2 = inflater.inflate(R.layout.exit_row_image_field_view, null);
                        fieldViews.add(currentRow2);
                        errorText = currentRow2.findViewById(R.id.txt_label);
                        imageView = currentRow2.findViewById(R.id.field_image);
                        mandatoryIcon = currentRow2.findViewById(R.id.manadatory_icon);
                        errorText.setText(item.getTitle());
                        mandatoryIcon.setVisibility(item.getPageCount() == 1 ? View.VISIBLE : View.GONE);
                        imageView.setId(i);
                        inputViews.add(imageView);
                        // Image rows start photo capture with the row index.
                        imageView.setOnClickListener(createPhotoClickListener(imageView.getId(), imageView));
                        setViewVisible(item.getEnabled(), fieldViews.get(i));
                        break;
                }

                contentLayout2.addView(currentRow2);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }





    /**
     * Shows a single file in GalleryDialogActivity. Mode 0 only views it; any other mode is sent
     * as editStatus and returns on request 1122, where 1 reopens the camera, 2 the gallery and 3
     * the chooser.
     */
    private void launchGallery(int id, String label, int mode) {
        ArrayList<CodeLabel> files = new ArrayList<>();
        files.add(new CodeLabel(id, label));
        Intent intent = new Intent(context, GalleryDialogActivity.class);
        intent.putParcelableArrayListExtra("files", files);

        if (mode != 0) {
            intent.putExtra("editStatus", mode);
            startActivityForResult(intent, 1122);
        } else {
            startActivity(intent);
        }
    }

    /**
     * Checks fields in list order and stops at the first visible mandatory field that fails. It
     * shows a toast, passes that index to recyclerView.scrollToPosition and returns false. Hidden or optional
     * fields get no checks at all, not even format checks. fieldValues must hold at least
     * fieldList.size() entries.
     */
    private boolean validateFields() {
        try {
            if (fieldList.size() > 0) {
                for (int i = 0; i < fieldList.size(); i++) {
                    String value;
                    if (fieldValues[i] != null) {
                        // Plate JSON (type 22) is not upper-cased, which would rename its
                        // lpr_image and lpr_regNo keys.
                        value = (fieldList.get(i).getMaxCount() == 22 ? fieldValues[i] : fieldValues[i].toUpperCase()).trim();
                    } else {
                        value = "";
                    }
                    // Only mandatory, enabled rows are checked.
                    if (fieldList.get(i).getPageCount() == 1) {
                        if (fieldList.get(i).getEnabled()) {
                            if (TextUtils.isEmpty(value)) {
                                AppUtils.showToastText(context, "Please " + fieldList.get(i).getTitle());
                                recyclerView.scrollToPosition(i);
                                return false;
                            } else if (fieldList.get(i).getSubtitle().equalsIgnoreCase("Contract No")) {
                                String contractNoRegex = configHelper.getClientContractNoRegExp(clientId);
                                RegExpValidator contractRegex = new RegExpValidator(contractNoRegex, "Contract Number");
                                if (!contractRegex.validate(value)) {
                                    AppUtils.showToastText(context, contractRegex.getMessage());
                                    recyclerView.scrollToPosition(i);
                                    return false;
                                }
                            } else if (fieldList.get(i).getMaxCount() == 22) {
                                // number plate capture: the value is a JSON object
                                JSONObject resultJson = new JSONObject(value);
                                String image = resultJson.optString("lpr_image");
                                String regNo = resultJson.optString("lpr_regNo");
                                resultJson.optString("type");
                                String registrationNoRegex = PrefHelper.getStringPref(AppConfig.getInstance(), "registrationNoRegExp");
                                RegExpValidator registrationRegex = new RegExpValidator(registrationNoRegex, "Registration Number");
                                if (TextUtils.isEmpty(image)) {
                                    AppUtils.showToastText(context, "Please " + fieldList.get(i).getTitle() + " Image");
                                    recyclerView.scrollToPosition(i);
                                    return false;
                                } else if (!registrationRegex.validate(regNo)) {
                                    AppUtils.showToastText(context, registrationRegex.getMessage());
                                    recyclerView.scrollToPosition(i);
                                    return false;
                                }
                            } else if (fieldList.get(i).getSubtitle().equalsIgnoreCase("Mobile No")) {
                                // Mobile numbers need at least 10 characters and must pass
                                // AppUtils.isValidMobile.
                                if (value.length() < 10) {
                                    AppUtils.showToastText(context, "Invalid " + fieldList.get(i).getTitle());
                                    recyclerView.scrollToPosition(i);
                                    return false;
                                }
                                if (!AppUtils.isValidMobile(value)) {
                                    AppUtils.showToastText(context, "Invalid " + fieldList.get(i).getTitle());
                                    recyclerView.scrollToPosition(i);
                                    return false;
                                }

                            }
                        }
                    }
                }
            }
        } catch (JSONException e) {
            // A malformed plate JSON is logged and the method returns true.
            e.printStackTrace();
        }
        return true;
    }


    private void resetRowSelection() {
        try {
            // Opposite of resetDependentRows: the submit label replaces the confirm button and
            // rows tagged child_view 1 become enabled, with their values untouched.
            confirmButton.setVisibility(View.GONE);
            editingLabel.setVisibility(View.VISIBLE);
            if (this.fieldList != null && this.fieldList.size() > 0) {
                for (int i = 0; i < this.fieldList.size(); i++) {
                    if (fieldList.get(i).getHint().equalsIgnoreCase("1")) {
                        fieldList.get(i).setEnabled(true);
                        adapter.notifyItemChanged(i);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showRewardPointsDialog(String rewardAmount) {
                // Declining the reward re-verifies without offering it again; redeeming requests
                // an OTP for the chosen amount, and validateOtp then re-verifies the same way;
                // closing does nothing.
                alertDialog = new CommonDialog(context, CommonDialog.DialogType.MFC_REWARD_POINTS_REDEEM_DIALOG, rewardAmount, new CommonDialog.OnRedeemListener() {
                    @Override
                    public void onClose() {
                    }

                    @Override
                    public void onDoNotRedeem() {
                        resetRowSelection();
                        verifyExitRegistration(false);
                    }

                    @Override
                    public void onRedeemAmount(String amount) {
                        sendRewardOtp(true, amount);
                    }
                });
                alertDialog.setCancelable(false);
                alertDialog.show();
    }

    private void checkLocationPermission() {
        // Only coarse location is requested, with code 1; when already granted or below
        // Marshmallow the fix is read at once.
        if (AppUtils.isMarshmallowOrAbove() && ContextCompat.checkSelfPermission(getActivity(), android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(getActivity(), new String[]{android.Manifest.permission.ACCESS_COARSE_LOCATION}, 1);
        } else {
            fetchLocation();
        }
    }


    private void startStepExitScreen(VehicleDetails exitData) {
        // Passes contractData to StepExitScreen under server field names. fragment_position is 1
        // for inqueue, 20 for audit pending and 14 otherwise; audit-pending callers are told
        // through the listener to close this form.
        intent = new Intent(getActivity(), StepExitScreen.class);
        intent.putExtra("login_id", loginId);
        intent.putExtra("req_type", requestType);
        intent.putExtra("yms_id", exitData.getVehicleId());
        intent.putExtra("contract_no", exitData.getRegistrationNo());
        intent.putExtra("engine_no", exitData.getMaintenanceDate());
        intent.putExtra("chassis_no", exitData.getInsuranceType());
        intent.putExtra("reg_no", exitData.getVin());
        intent.putExtra("branch_code", exitData.getImportDate());
        intent.putExtra("lead_date", exitData.getInspectionDate());
        intent.putExtra("lead_from", 1);
        intent.putExtra("no_of_days", exitData.getOwnerPhone());
        intent.putExtra("release_date", exitData.getOwnerEmail());
        intent.putExtra("charge_per_day", exitData.getEngineCode());
        intent.putExtra("max_amount", exitData.getExportStatus());
        intent.putExtra("advance_paid", exitData.getImageUrl());
        intent.putExtra("wavier_amt", exitData.getOwnerName());
        intent.putExtra("exit_date", exitData.getInsuranceExpiry());
        intent.putExtra("exit_time", exitData.getRoadTaxExpiry());
        intent.putExtra("auth_person_name", exitData.getDoorCount());
        intent.putExtra("auth_person_mobile", exitData.getEmissionStandard());
        intent.putExtra("online_payment_options", exitData.getTransmissionType());
        if (fromInqueue) {
            intent.putExtra("fragment_position", 1);
        } else {
            intent.putExtra("fragment_position", fromAuditPending ? 20 : 14);
        }
        startActivity(intent);
        if (fromAuditPending && listener != null) {
            listener.onResult(requestType, "");
        }
    }

    private void verifyExitRegistration(boolean isRewardAvai) {
        // Posts the exit form to verifyRegisterExit with the same release_date rule as
        // createQrPayment. With isRewardAvai and reward_status 1 the reward dialog interrupts;
        // otherwise fees, payment status and payment rows load. Every failure path calls
        // resetDependentRows, so the confirm button returns.
        HashMap<String, String> data = new HashMap<>();
        data.put("contract_no", getContractNumber());
        data.put("reg_no", getRegistrationNumber());
        data.put("e_e_date", getVehicleExitDate());
        data.put("e_e_time", getVehicleExitTime());
        data.put("client_id", String.valueOf(clientId));
        data.put("user_id", loginId);
        data.put("billing_type", String.valueOf(billingType));
        switch (billingType) {
            case 2:
                data.put("release_date", "NA");
                break;
            case 3:
                data.put("release_date", getVehicleReleaseDate());
                break;
            case 4:
                String billingCustomFlag = getBillingType();
                if (billingCustomFlag != null && !billingCustomFlag.isEmpty()) {
                    if (billingCustomFlag.equalsIgnoreCase("BUYER")) {
                        data.put("release_date", "NA");
                    } else if (billingCustomFlag.equalsIgnoreCase("CLIENT")) {
                        data.put("release_date", getVehicleReleaseDate());
                    }
                }
                break;
        }
        data.put("mobileno", getMobileNumber());
        String url = NativeLib.getAdminUrl(1);
        new JsonRequestTask(context, new JsonRequestTask.JsonResponseListener() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                try {
                    String status = jsonObject.has("response_status") ? jsonObject.getString("response_status") : "";
                    if (status.equalsIgnoreCase("TRUE")) {
                        String rewardStatus = jsonObject.optString("reward_status");
                        String rewardPoints = jsonObject.optString("reward_amount");
                        // Only the first verification offers the reward; the follow-up calls pass
                        // false.
                        if (isRewardAvai && rewardStatus.equalsIgnoreCase("1")) {
                            showRewardPointsDialog(rewardPoints);
                            resetDependentRows();
                            return;
                        }
                        parkingFeeDetails.setRemark(jsonObject.optString("yms_id"));
                        parkingFeeDetails.setDays(jsonObject.optString("no_of_days"));
                        parkingFeeDetails.setChargePerDay(jsonObject.optString("charges_per_day"));
                        parkingFeeDetails.setMaxAmount(jsonObject.optString("max_charges"));
                        parkingFeeDetails.setAdvancePaid(jsonObject.optString("advance_paid"));
                        parkingFeeDetails.setWaiverAmount(jsonObject.optString("waiver_amount"));
                        parkingFeeDetails.setTotalNetworkAmount(jsonObject.optString("total_parking_fee"));
                        parkingFeeDetails.setCollectedNetworkAmount(jsonObject.optString("parking_fee_tobe_collected"));
                        parkingFeeDetails.setComputedNetworkAmount(jsonObject.optString("actual_parking_fee_collected"));
                        // The service_charge preference is parsed as a double and stored as the
                        // fee rate before the amounts are compared.
                        double serviceCharges = Double.parseDouble(PrefHelper.getStringPref(AppConfig.getInstance(), "service_charge"));
                        parkingFeeDetails.setRate(serviceCharges);
                        // Mismatched amounts stop here and require another verification.
                        if (!parkingFeeDetails.allAmountsMatch()) {
                            AppUtils.showToastText(context, "Parking Charges doesn't match! Try again.");
                            resetDependentRows();
                            return;
                        }
                        onlinePaymentDetails.setId(jsonObject.optString("onlinePaymentTxnType"));
                        onlinePaymentDetails.setCode(jsonObject.optString("qrImage"));
                        onlinePaymentDetails.setType(jsonObject.optString("onlinePaymentTxnStatus"));
                        onlinePaymentDetails.setLabel(jsonObject.optString("onlinePaymentTxnId"));
                        onlinePaymentDetails.setRegion(jsonObject.optString("onlinePaymentTxnMessage"));
                        // Payment type first, then payment mode, then the adapter refreshes the
                        // amount rows; the QR panel redraws 100 ms later.
                        applyPaymentTypeSelection();
                        applyPaymentModeSelection();
                        refreshAdapter();
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                updateTransactionStatus();
                            }
                        }, 100);
                        // With nothing left to pay, the payment mode row is disabled when its
                        // anchor view is a LinearLayout, and its listed child rows are always
                        // disabled.
                        if (parkingFeeDetails.isBalanceZero()) {
                            if (fieldList.get(currentRow).getAnchorView() instanceof LinearLayout) {
                                fieldList.get(currentRow).setEnabled(false);
                                adapter.notifyItemChanged(currentRow);
                            }
                            // lock the rows listed as children of the current row
                            String childIds = fieldList.get(currentRow).getLabel();
                            if (!childIds.equalsIgnoreCase("NA") && !childIds.isEmpty()) {
                                String[] temp = childIds.split(",");
                                Log.e("childIds", temp.toString());
                                for (int i = 0; i < temp.length; i++) {
                                    String temp1 = temp[i];
                                    Log.e("temp childIds", temp1);
                                    if (temp1.equalsIgnoreCase("NA") || temp1.isEmpty())
                                        continue;
                                    Log.e("childIds false", temp1);
                                    for (int j = currentRow + 1; j < fieldList.size(); j++) {
                                        if (temp1.equalsIgnoreCase(fieldList.get(j).getHint())) {
                                            fieldList.get(j).setEnabled(false);
                                            adapter.notifyItemChanged(j);
                                        }
                                    }
                                }
                            }
                        }
                    } else if (status.equalsIgnoreCase("FALSE")) {
                        String message = jsonObject.has("message") ? jsonObject.getString("message") : "Error occurred please try again";
                        AppUtils.showToastText(context, message);
                        resetDependentRows();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    resetDependentRows();
                }
            }

            @Override
            public void onError(String error) {
                AppUtils.showToastText(context, error);
                resetDependentRows();
            }
        }, data, url, "verifyRegisterExit", "POST", false, false).execute(new Void[0]);
    }


    /**
     * Builds and launches StepOneScreen populated with the vehicle's details.
     *
     * @param vehicleDetails vehicle entity
     */
    private void launchStepOneScreen(VehicleDetails vehicleDetails) {
        // Same as startStepExitScreen for StepOneScreen, adding entry details, billing type and
        // buffer days; page_no is 1 and lead_from 1.
        intent = new Intent(getActivity(), StepOneScreen.class);
        intent.putExtra("login_id", loginId);
        intent.putExtra("req_type", requestType);
        intent.putExtra("page_no", "1");
        intent.putExtra("lead_from", 1);
        intent.putExtra("yms_id", vehicleDetails.getVehicleId());
        intent.putExtra("contract_no", vehicleDetails.getRegistrationNo());
        intent.putExtra("engine_no", vehicleDetails.getMaintenanceDate());
        intent.putExtra("chassis_no", vehicleDetails.getInsuranceType());
        intent.putExtra("reg_no", vehicleDetails.getVin());
        intent.putExtra("branch_code", vehicleDetails.getImportDate());
        intent.putExtra("lead_date", vehicleDetails.getInspectionDate());
        intent.putExtra("rfid_status", vehicleDetails.getAccidentStatus());
        intent.putExtra("no_of_days", vehicleDetails.getOwnerPhone());
        intent.putExtra("release_date", vehicleDetails.getOwnerEmail());
        intent.putExtra("charge_per_day", vehicleDetails.getEngineCode());
        intent.putExtra("max_amount", vehicleDetails.getExportStatus());
        intent.putExtra("advance_paid", vehicleDetails.getImageUrl());
        intent.putExtra("wavier_amt", vehicleDetails.getOwnerName());
        intent.putExtra("pre_repo_date", vehicleDetails.getSeatCount());
        intent.putExtra("category", vehicleDetails.getEngineNumber());
        intent.putExtra("year", String.valueOf(vehicleDetails.getSeatingCapacity()));
        intent.putExtra("make", vehicleDetails.getPlateType());
        intent.putExtra("model", vehicleDetails.getGrossWeight());
        intent.putExtra("variant", vehicleDetails.getCylinderCount());
        intent.putExtra("location", vehicleDetails.getStateCode());
        intent.putExtra("entry_date", vehicleDetails.getBodyType());
        intent.putExtra("entry_time", vehicleDetails.getInsuranceCompany());
        intent.putExtra("exit_date", vehicleDetails.getInsuranceExpiry());
        intent.putExtra("exit_time", vehicleDetails.getRoadTaxExpiry());
        intent.putExtra("repo_type", vehicleDetails.getNetWeight());
        intent.putExtra("ve_check_repo_date", "");
        intent.putExtra("online_payment_options", vehicleDetails.getTransmissionType());
        intent.putExtra("billing_type", vehicleDetails.getOwnerAddress());
        intent.putExtra("buffer_days", vehicleDetails.getRoadTaxAmount());

        if (fromInqueue) {
            intent.putExtra("fragment_position", 1);
        } else if (fromAuditPending) {
            intent.putExtra("fragment_position", 20);
        } else {
            intent.putExtra("fragment_position", 14);
        }
        startActivity(intent);

        if (fromAuditPending) {
            if (listener != null)
                listener.onResult(requestType, "");
        }
    }

    /**
     * Asks the screen adapter to refresh its rows.
     */
    private void refreshAdapter() {
        // Delegates to the adapter's refreshAmountFields.
        adapter.refreshAmountFields();
    }

    /**
     * Displays the gallery or camera picker dialog; each choice asks for the matching permission.
     */
    private void showConfirmDialog() {

        /* Gallery or Camera choosed */
        loader = new PickerDialog(context, new PickerDialog.PickerListener() {
            @Override
            public void onGallery() {
                // Gallery goes through the storage permission check and camera through the camera
                // check.
                loader.dismiss();
                checkStoragePermission();
            }

            @Override
            public void onCamera() {
                loader.dismiss();
                checkCameraPermission();
            }
        });
        loader.show();
    }

    /**
     * Builds the options of the "payment mode" dropdown row (field type 4 or 26) from the
     * online payment status: the mode already used is preselected, and after a successful
     * payment the other modes are disabled. Child rows listed for the row are enabled for
     * the selected option and disabled for the others.
     */
    private void applyPaymentModeSelection() {
        try {
            if ((fieldList.get(currentRow).getMaxCount() == 4 || fieldList.get(currentRow).getMaxCount() == 26)
                    && fieldList.get(currentRow).getSubtitle().equalsIgnoreCase("payment mode")) {
                JSONArray coloredArray = fieldList.get(currentRow).getSelectedItems();
                if (coloredArray != null && coloredArray.length() > 0) {
                    List<SearchOptions> searchOptions = new ArrayList<>();
                    lastPaymentMode = null;
                    for (int i = 0; i < coloredArray.length(); i++) {
                        String payType = coloredArray.optString(i);
                        SearchOptions option = new SearchOptions();
                        option.setName(payType);
                        // If the id is empty or NA, or the status is not success: an id with
                        // status pending, failure or na selects the option named by the id and
                        // remembers its 1-based index, others stay enabled; no id selects nothing.
                        // After success only the paid option stays enabled and selected. Example:
                        // id equal to option 2 with status pending gives "2".
                        if (onlinePaymentDetails.getId().equalsIgnoreCase("na") || onlinePaymentDetails.getId().length() <= 0 || !onlinePaymentDetails.getType().equalsIgnoreCase("success")) {
                            if (!onlinePaymentDetails.getId().equalsIgnoreCase("na") && onlinePaymentDetails.getId().length() > 0 && (onlinePaymentDetails.getType().equalsIgnoreCase("pending") || onlinePaymentDetails.getType().equalsIgnoreCase("failure"))) {
                                if (onlinePaymentDetails.getId().equalsIgnoreCase(payType)) {
                                    option.setIncludeExpired(true);
                                    option.setIncludeClosed(true);
                                    lastPaymentMode = String.valueOf(i + 1);
                                } else {
                                    option.setIncludeExpired(false);
                                    option.setIncludeClosed(true);
                                }
                            } else if (!onlinePaymentDetails.getId().equalsIgnoreCase("na") && onlinePaymentDetails.getId().length() > 0 && onlinePaymentDetails.getType().equalsIgnoreCase("na")) {
                                if (onlinePaymentDetails.getId().equalsIgnoreCase(payType)) {
                                    option.setIncludeExpired(true);
                                    option.setIncludeClosed(true);
                                    lastPaymentMode = String.valueOf(i + 1);
                                } else {
                                    option.setIncludeExpired(false);
                                    option.setIncludeClosed(true);
                                }
                            } else {
                                option.setIncludeExpired(false);
                                option.setIncludeClosed(true);
                            }
                        } else {
                            if (!onlinePaymentDetails.getId().equalsIgnoreCase(payType)) {
                                option.setIncludeExpired(false);
                                option.setIncludeClosed(false);
                            } else {
                                option.setIncludeExpired(true);
                                option.setIncludeClosed(true);
                                lastPaymentMode = String.valueOf(i + 1);
                            }
                        }
                        // showArchived follows the row's editable flag.
                        option.setShowArchived(fieldList.get(currentRow).getTotalCount() == 1);
                        searchOptions.add(option);
                    }
                    fieldList.get(currentRow).setFilters(searchOptions);
                    // The remembered mode becomes the row value, and its 0-based index enables the
                    // matching child rows listed in parent_view and disables the rest.
                    if (lastPaymentMode != null) {
                        fieldValues[currentRow] = lastPaymentMode;
                        int selectedItem = Integer.parseInt(fieldValues[currentRow]) - 1;
                        String childIds = fieldList.get(currentRow).getLabel();
                        if (!childIds.equalsIgnoreCase("NA") && !childIds.isEmpty()) {
                            String[] childIdList = childIds.split(",");
                            Log.e("childIds", childIdList.toString());
                            for (int i = 0; i < childIdList.length; i++) {
                                String tempChildId = childIdList[i];
                                Log.e("temp childIds", tempChildId);
                                if (!tempChildId.equalsIgnoreCase("NA") && !tempChildId.isEmpty()) {
                                    if (selectedItem == i) {
                                        Log.e("childIds true", tempChildId);
                                        for (int j = currentRow + 1; j < fieldList.size(); j++) {
                                            if (tempChildId.equalsIgnoreCase(fieldList.get(j).getHint())) {
                                                fieldList.get(j).setEnabled(true);
                                                adapter.notifyItemChanged(j);
                                            }
                                        }
                                    } else {
                                        Log.e("childIds false", tempChildId);
                                        for (int j = currentRow + 1; j < fieldList.size(); j++) {
                                            if (tempChildId.equalsIgnoreCase(fieldList.get(j).getHint())) {
                                                fieldList.get(j).setEnabled(false);
                                                adapter.notifyItemChanged(j);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    } else {
                        // Nothing selected: every listed child row is disabled.
                        String childIds = fieldList.get(currentRow).getLabel();
                        if (!childIds.equalsIgnoreCase("NA") && !childIds.isEmpty()) {
                            String[] childIdList = childIds.split(",");
                            Log.e("childIds", childIdList.toString());
                            for (int i = 0; i < childIdList.length; i++) {
                                String tempChildId = childIdList[i];
                                Log.e("temp childIds", tempChildId);
                                if (!tempChildId.equalsIgnoreCase("NA") && !tempChildId.isEmpty()) {
                                    Log.e("childIds false", tempChildId);
                                    for (int j = currentRow + 1; j < fieldList.size(); j++) {
                                        if (tempChildId.equalsIgnoreCase(fieldList.get(j).getHint())) {
                                            fieldList.get(j).setEnabled(false);
                                            adapter.notifyItemChanged(j);
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // The row itself is redrawn only when its anchor view is a LinearLayout.
                    if (fieldList.get(currentRow).getAnchorView() instanceof android.widget.LinearLayout)
                        adapter.notifyItemChanged(currentRow);
                    return;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Parses the LPR result JSON, stores the vehicle image and the recognized plate number
     * in the active image row and shows them.
     */
    private void handleLprResult(String result) {
        try {
            Log.i("LPR", "Result: ");
            JSONArray jsonArray = new JSONArray(result);
            if (jsonArray.length() > 0) {
                Log.e("LPR", "Result: " + jsonArray);
                JSONObject jsonObject = jsonArray.getJSONObject(0);
                Log.i("LPR", "Result: " + jsonObject.optString("vehicleImage"));
                String outputImageUrl = jsonObject.optString("vehicleImage");
                String outputKey = jsonObject.optString("selectedData");
                String outputValue = jsonObject.optString("outputValue");
                // Keeps the read number only for a registration number result; unreg/na or another
                // data kind gives "", which then falls back to the number already stored.
                String regNo = outputValue;
                /* Extract vehicle no */
                if (outputValue.equalsIgnoreCase("unreg/na") || !outputKey.equalsIgnoreCase("registration number"))
                    regNo = "";
                // Whitespace is removed: AB 12 CD becomes AB12CD.
                regNo = regNo.replaceAll("\\s", "");
                JSONObject lprData;
                if (fieldValues[activeImagePos] != null) {
                    lprData = new JSONObject(fieldValues[activeImagePos]);
                    lprData.put("lpr_image", outputImageUrl);
                    String oldRegNo = lprData.optString("lpr_regNo");
                    if (regNo.isEmpty())
                        regNo = oldRegNo;
                    lprData.put("lpr_regNo", regNo);
                } else {
                    lprData = new JSONObject();
                    lprData.put("lpr_image", outputImageUrl);
                    lprData.put("lpr_regNo", regNo);
                }
                // type path marks a local file, which submitRegistration sends for upload.
                lprData.put("type", "path");
                // Only plate rows store the result; photoView, errorText2, editInput and
                // clearButton come from the last onRegNoIconClick.
                if (fieldList.get(activeImagePos).getMaxCount() == 22) {
                    fieldValues[activeImagePos] = lprData.toString();
                    fieldList.get(activeImagePos).setToken(lprData.toString());
                    Bitmap bmp = AppUtils.decodeSampledBitmap(100, 100, outputImageUrl);
                    if (bmp != null) {
                        photoView.setImageBitmap(bmp);
                        errorText2.setVisibility(View.GONE);
                    } else {
                        photoView.setImageResource(com.telvotia.app.yms.R.drawable.ic_camera_grey);
                        errorText2.setVisibility(View.VISIBLE);
                    }
                    editInput.setText(regNo);
                    clearButton.setVisibility(View.VISIBLE);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the options of the "payment type" dropdown row (field type 4 or 26):
     * "Waiver" is selected when the parking fee is waived and "Normal" otherwise, the other
     * of the two is disabled. Child rows are enabled or disabled as for the payment mode.
     */
    private void applyPaymentTypeSelection() {
        try {
            if ((fieldList.get(columnIndex).getMaxCount() == 4 || fieldList.get(columnIndex).getMaxCount() == 26)
                    && fieldList.get(columnIndex).getSubtitle().equalsIgnoreCase("payment type")) {
                JSONArray coloredArray = fieldList.get(columnIndex).getSelectedItems();
                if (coloredArray != null && coloredArray.length() > 0) {
                    List<SearchOptions> searchOptions = new ArrayList<>();
                    pendingValue = null;
                    for (int i = 0; i < coloredArray.length(); i++) {
                        SearchOptions option = new SearchOptions();
                        option.setName(coloredArray.optString(i));
                        // Waiver is selected and enabled when parkingFeeDetails says the fee is
                        // waived, Normal otherwise; the other of the two is disabled. Example:
                        // options Normal,Waiver with a waived fee give pendingValue "2".
                        if (coloredArray.optString(i).equalsIgnoreCase("Waiver")) {
                            if (parkingFeeDetails.isWaived()) {
                                option.setIncludeExpired(true);
                                option.setIncludeClosed(true);
                                pendingValue = String.valueOf(i + 1);
                            } else {
                                option.setIncludeExpired(false);
                                option.setIncludeClosed(false);
                            }
                        } else if (coloredArray.optString(i).equalsIgnoreCase("Normal")) {
                            if (parkingFeeDetails.isWaived()) {
                                option.setIncludeExpired(false);
                                option.setIncludeClosed(false);
                            } else {
                                option.setIncludeExpired(true);
                                option.setIncludeClosed(true);
                                pendingValue = String.valueOf(i + 1);
                            }
                        }
                        option.setShowArchived(fieldList.get(columnIndex).getTotalCount() == 1);
                        searchOptions.add(option);
                    }
                    fieldList.get(columnIndex).setFilters(searchOptions);
                    /* Get selected value */
                    if (pendingValue != null) {
                        // As for payment mode, the 1-based index becomes the row value and drives
                        // the child rows.
                        fieldValues[columnIndex] = pendingValue;
                        int selectedItem = Integer.parseInt(fieldValues[columnIndex]) - 1;
                        /* To find selected item is nested or sub dropdown */
                        String childIds = fieldList.get(columnIndex).getLabel();
                        if (!childIds.equalsIgnoreCase("NA") && !childIds.isEmpty()) {
                            String[] childIdList = childIds.split(",");
                            Log.e("childIds", childIdList.toString());
                            for (int i = 0; i < childIdList.length; i++) {
                                String tempChildId = childIdList[i];
                                Log.e("temp childIds", tempChildId);
                                if (!tempChildId.equalsIgnoreCase("NA") && !tempChildId.isEmpty()) {
                                    if (selectedItem == i) {
                                        Log.e("childIds true", tempChildId);
                                        for (int j = columnIndex + 1; j < fieldList.size(); j++) {
                                            if (tempChildId.equalsIgnoreCase(fieldList.get(j).getHint())) {
                                                fieldList.get(j).setEnabled(true);
                                                adapter.notifyItemChanged(j);
                                            }
                                        }
                                    } else {
                                        Log.e("childIds false", tempChildId);
                                        for (int j = columnIndex + 1; j < fieldList.size(); j++) {
                                            if (tempChildId.equalsIgnoreCase(fieldList.get(j).getHint())) {
                                                fieldList.get(j).setEnabled(false);
                                                adapter.notifyItemChanged(j);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    } else {
                        /* To find selected item is nested or sub dropdown */
                        String childIds = fieldList.get(columnIndex).getLabel();
                        if (!childIds.equalsIgnoreCase("NA") && !childIds.isEmpty()) {
                            String[] childIdList = childIds.split(",");
                            Log.e("childIds", childIdList.toString());
                            for (int i = 0; i < childIdList.length; i++) {
                                String tempChildId = childIdList[i];
                                Log.e("temp childIds", tempChildId);
                                if (!tempChildId.equalsIgnoreCase("NA") && !tempChildId.isEmpty()) {
                                    Log.e("childIds false", tempChildId);
                                    for (int j = columnIndex + 1; j < fieldList.size(); j++) {
                                        if (tempChildId.equalsIgnoreCase(fieldList.get(j).getHint())) {
                                            fieldList.get(j).setEnabled(false);
                                            adapter.notifyItemChanged(j);
                                        }
                                    }
                                }
                            }
                        }
                    }
                    if (fieldList.get(columnIndex).getAnchorView() instanceof android.widget.LinearLayout)
                        adapter.notifyItemChanged(columnIndex);
                    return;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes a file from disk if it exists. Used to clean up failed downloads.
     */
    private void deleteFile(File f) {
        // Deletes only when present, so cleanup does nothing for a file that was never created.
        if (f.exists()) f.delete();
    }

    /**
     * Updates the online payment panel from the payment status: the QR code while payment is
     * open, the transaction details once it is pending, failed or successful, and the logo
     * when there is no QR code.
     */
    private void updateTransactionStatus() {
        // Reloads the panel views from the adapter on each call and returns while any is null.
        this.cameraButton = this.adapter.getQrCodeImage();
        this.modelView = this.adapter.getTxnStatusView();
        this.transactionIdText = this.adapter.getTxnIdView();
        this.receiptText = this.adapter.getTxnDetailsView();
        this.contractView = this.adapter.getScanQrNoteView();
        this.actionButton = this.adapter.getVerifyButton();

        if (cameraButton == null || modelView == null || transactionIdText == null || receiptText == null || contractView == null || actionButton == null)
            return;

        // With a QR code: success hides QR and verify button and shows the transaction; pending or
        // failure shows both; any other status shows only QR, note and button. Without a QR code
        // only the logo shows.
        if (onlinePaymentDetails.getCode().length() > 0 && !onlinePaymentDetails.getCode().equalsIgnoreCase("na")) {
            cameraButton.setImageBitmap(AppUtils.decodeBase64Bitmap(onlinePaymentDetails.getCode()));
            if (onlinePaymentDetails.getType().equalsIgnoreCase("success")) {
                cameraButton.setVisibility(View.GONE);
                contractView.setVisibility(View.GONE);
                modelView.setVisibility(View.VISIBLE);
                transactionIdText.setVisibility(View.VISIBLE);
                receiptText.setVisibility(View.VISIBLE);
                actionButton.setVisibility(View.GONE);

                modelView.setText("Transaction Successful");
                transactionIdText.setText("Tranaction ID : " + onlinePaymentDetails.getLabel());
                receiptText.setText(onlinePaymentDetails.getRegion());
            } else if (onlinePaymentDetails.getType().equalsIgnoreCase("pending") || onlinePaymentDetails.getType().equalsIgnoreCase("failure")) {
                cameraButton.setVisibility(View.VISIBLE);
                contractView.setVisibility(View.VISIBLE);
                modelView.setVisibility(View.VISIBLE);
                transactionIdText.setVisibility(View.VISIBLE);
                receiptText.setVisibility(View.VISIBLE);
                actionButton.setVisibility(View.VISIBLE);

                modelView.setText("Transaction " + (onlinePaymentDetails.getType().equalsIgnoreCase("pending") ? "Pending" : "Failed"));
                transactionIdText.setText("Tranaction ID : " + onlinePaymentDetails.getLabel());
                receiptText.setText(onlinePaymentDetails.getRegion());
            } else {
                cameraButton.setVisibility(View.VISIBLE);
                contractView.setVisibility(View.VISIBLE);
                modelView.setVisibility(View.GONE);
                transactionIdText.setVisibility(View.GONE);
                receiptText.setVisibility(View.GONE);
                actionButton.setVisibility(View.VISIBLE);
            }
        } else {
            cameraButton.setVisibility(View.VISIBLE);
            cameraButton.setImageDrawable(getResources().getDrawable(com.telvotia.app.yms.R.drawable.yms_logo));
            contractView.setVisibility(View.GONE);
            modelView.setVisibility(View.GONE);
            transactionIdText.setVisibility(View.GONE);
            receiptText.setVisibility(View.GONE);
            actionButton.setVisibility(View.GONE);
        }
    }

    /**
     * Waits for a location fix; inside the yard it starts the scan through lprLauncher,
     * otherwise it shows an error message.
     */
    private void checkLocationAndProceed() {

        // Shows a progress HUD until HomeScreen reports a location through the listener set here.
        progressDialog = ProgressHud.show(context, "Loading...", true, false);

        ((HomeScreen) context).setLocationListener(new HomeScreen.OnLocationUpdateListener() {
            @Override
            public void onLocation(Location location) {

                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }

                Log.e("debug", "Lat : " + location.getLatitude() + " Long : " + location.getLongitude());

                // Inside the yard, an earlier verification is undone and the ALPR camera opens;
                // outside, only a toast is shown.
                if (AppUtils.isWithinYardRange(context, location)) {
                    if (viewPos == 1 && hasVehicleCategory && (billingType == 2 || billingType == 3 || billingType == 4))
                        resetDependentRows();
                    AppUtils.launchAlprCamera(lprLauncher, (HomeScreen) context, ExitFormFragment.this, 1001);
                } else {
                    AppUtils.showToastMessage(context, "YMS Operations are not allowed away from the Yard.");
                }
            }
        });
    }

    private void openReleaseLetter(String contractNo, String regNo) {
        // The file is named <contractNo>_<regNo>.pdf in the client's release letter folder;
        // showExitDialog passes the YMS id and contract number. An existing file is offered at
        // once; otherwise the letter is fetched with the first argument as yms_id.
        String fileName = String.format("%s.pdf", contractNo + "_" + regNo);

        String path = AppUtils.getReleaseLetterDir(context, clientName2);

        File file = new File(path, fileName);

        if (file.exists()) {
            alertDialog.showDownloadLink("Release letter '" + fileName + "' stored to" + file.getAbsolutePath().replace(fileName, ""), file.getAbsolutePath());
        } else {
            fetchReleaseLetter(contractNo, file, fileName);
        }
    }

    final void validateOtp(String otp) {
        // Checks a reward OTP at rewardOtpValidation. TRUE closes the dialog and re-verifies
        // without the reward offer; otherwise the message is shown and the dialog stays open.
        final HashMap<String, String> requestData = new HashMap<>();
        requestData.put("contract_no", getContractNumber());
        requestData.put("reg_no", getRegistrationNumber());
        requestData.put("client_id", String.valueOf(clientId));
        requestData.put("mobileno", getMobileNumber());
        requestData.put("user_id", loginId);
        requestData.put("otp", otp);
        new JsonRequestTask(context, false, new JsonRequestTask.JsonResponseListener() {
            @Override
            public void onSuccess(JSONObject response) {
                if (response.optString("response_status").equalsIgnoreCase("TRUE")) {
                    alertDialog.setProgressVisibility(View.GONE);
                    alertDialog.dismiss();
                    resetRowSelection();
                    verifyExitRegistration(false);
                } else {
                    alertDialog.setProgressVisibility(View.GONE);
                    AppUtils.showToastMessage(context, response.optString("message"));
                }
            }

            @Override
            public void onError(String result) {
                alertDialog.setProgressVisibility(View.GONE);
                AppUtils.showToastMessage(context, result);
            }
        }, requestData, NativeLib.getAdminUrl(1), "rewardOtpValidation", "POST", false, false).execute(new Void[0]);
    }

    private void downloadReleaseLetter(String url, File file, String fileName) {

        // FileDownloader writes the letter to file; success shows the stored path in the dialog,
        // failure deletes the partial file.
        if (NetworkUtils.isNetworkAvailable(context)) {
            new FileDownloader(file, url, new FileDownloader.DownloadListener() {
                @Override
                public void onStart() {
                }

                @Override
                public void onSuccess() {
                    alertDialog.setProgressVisibility(View.GONE);
                    alertDialog.showDownloadLink("Release letter '" + fileName + "' stored to" + file.getAbsolutePath().replace(fileName, ""), file.getAbsolutePath());
                }

                @Override
                public void onFailure() {
                    alertDialog.setProgressVisibility(View.GONE);
                    deleteFile(file);
                    AppUtils.showToastText(context, "Release letter download failed! Please try again.");
                }
            });
        } else {
            deleteFile(file);
            AppUtils.showNetworkErrorSnackbar(context);
        }
    }

    private void loadVehicleEntryExit(HashMap<String, String> hashMap) {
        // Adds client, entry/exit mode and, for mode 1, the LPR ids, the audit request id and, for
        // exits, the billing type to the uploaded form map, then posts dashboardVehiEntryExit.
        hashMap.put("client_id", String.valueOf(clientId));
        hashMap.put("e_e_mode", defaultStepValue);
        if (defaultStepValue.equalsIgnoreCase("1")) {
            hashMap.put("lpr_id", String.valueOf(lprId));
            hashMap.put("lpr_type", String.valueOf(lprType));
        }
        if (fromAuditPending) {
            hashMap.put("req_id", auditPendingEntity.getReqId());
        }
        if (requestType.equalsIgnoreCase("vd"))
            hashMap.put("billing_type", String.valueOf(billingType));

        JsonRequestTask taskDetail = new JsonRequestTask(context, new JsonRequestTask.JsonResponseListener() {
            @Override
            public void onSuccess(JSONObject response) {
                try {
                    String responseStatus = response.has("response_status") ?
                            response.getString("response_status") : "";
                    String message = response.optString("message");
                    if (responseStatus.equalsIgnoreCase("TRUE")) {
                        // Inqueue forms hand the raw response to the host and stop here.
                        if (fromInqueue && listener != null) {
                            listener.onResult(requestType, response.toString());
                            return;
                        }
                        if (requestType.equalsIgnoreCase("ve")) {
                            String entryFlag = response.optString("entry_flag");
                            // entry_flag 0 keeps the response in contractData and opens
                            // StepOneScreen from it; 1 opens StepOneScreen straight from the
                            // response with lead_from 3.
                            if (entryFlag.equalsIgnoreCase("0")) {
                                contractData = new VehicleDetails();
                                contractData.setVehicleId(response.getString("yms_id"));
                                contractData.setRegistrationNo(response.getString("contract_no"));
                                contractData.setInsuranceType(response.has("chassis_no") ? response.getString("chassis_no") : "");
                                contractData.setMaintenanceDate(response.has("engine_no") ? response.getString("engine_no") : "");
                                contractData.setVin(response.has("reg_no") ? response.getString("reg_no") : "");
                                contractData.setImportDate(response.has("branch_code") ? response.getString("branch_code") : "");
                                contractData.setInspectionDate(AppUtils.formatDateString(response.has("leadDateTime") ? response.getString("leadDateTime") : "NA"));
                                contractData.setAccidentStatus(response.has("rfid_status") ? response.getString("rfid_status") : "");
                                contractData.setSeatCount(AppUtils.formatDateOrNA(response.optString("pre_repo_police_date")));
                                contractData.setEngineNumber(response.optString("vehicle_category"));
                                // getInt throws for a non-numeric year, which is only logged.
                                contractData.setSeatingCapacity(response.has("year") ? response.getInt("year") : 0);
                                contractData.setPlateType(response.has("make") ? response.getString("make") : "");
                                contractData.setGrossWeight(response.has("model") ? response.getString("model") : "");
                                contractData.setCylinderCount(response.has("variant") ? response.getString("variant") : "");
                                contractData.setStateCode(response.has("location") ? response.getString("location") : "");
                                contractData.setBodyType(response.optString("entry_date"));
                                contractData.setInsuranceCompany(response.optString("entry_time"));
                                contractData.setInsurancePolicyNo(response.optString("repo_date"));
                                contractData.setNetWeight("");
                                restoreState(null);
                                launchStepOneScreen(contractData);
                            } else if (entryFlag.equalsIgnoreCase("1")) {
                                intent = new Intent(getActivity(), StepOneScreen.class);
                                intent.putExtra("login_id", loginId);
                                intent.putExtra("req_type", requestType);
                                intent.putExtra("page_no", "1");
                                intent.putExtra("yms_id", response.has("yms_id") ? response.getString("yms_id") : "");
                                intent.putExtra("contract_no", response.has("contract_no") ? response.getString("contract_no") : "");
                                intent.putExtra("engine_no", response.has("engine_no") ? response.getString("engine_no") : "");
                                intent.putExtra("chassis_no", response.has("chassis_no") ? response.getString("chassis_no") : "");
                                intent.putExtra("reg_no", response.has("reg_no") ? response.getString("reg_no") : "");
                                intent.putExtra("branch_code", response.has("branch_code") ? response.getString("branch_code") : "NA");
                                intent.putExtra("lead_date", AppUtils.formatDateString(response.has("leadDateTime") ? response.getString("leadDateTime") : "NA"));
                                intent.putExtra("lead_from", 3);
                                intent.putExtra("rfid_status", response.has("rfid_status") ? response.getString("rfid_status") : "");
                                intent.putExtra("category", response.optString("vehicle_category"));
                                intent.putExtra("entry_date", response.optString("entry_date"));
                                intent.putExtra("entry_time", response.optString("entry_time"));
                                intent.putExtra("year", response.has("year") ? response.getString("year") : "");
                                intent.putExtra("make", response.has("make") ? response.getString("make") : "NA");
                                intent.putExtra("model", response.has("model") ? response.getString("model") : "NA");
                                intent.putExtra("variant", response.has("variant") ? response.getString("variant") : "NA");
                                intent.putExtra("location", response.has("location") ? response.getString("location") : "NA");
                                if (fromInqueue)
                                    intent.putExtra("fragment_position", 1);
                                else if (fromAuditPending)
                                    intent.putExtra("fragment_position", 20);
                                else
                                    intent.putExtra("fragment_position", 14);
                                restoreState(null);
                                startActivity(intent);
                                if (fromAuditPending && listener != null)
                                    listener.onResult(requestType, "");
                            }
                        } else if (requestType.equalsIgnoreCase("vd")) {
                            // Exit: the response is stored in contractData; exit_flag 0 continues
                            // through showExitDialog, 1 opens the release request form.
                            String exitFlag = response.optString("exit_flag");
                            contractData = new VehicleDetails();
                            contractData.setVehicleId(response.getString("yms_id"));
                            contractData.setRegistrationNo(response.getString("contract_no"));
                            contractData.setInsuranceType(response.has("chassis_no") ? response.getString("chassis_no") : "");
                            contractData.setMaintenanceDate(response.has("engine_no") ? response.getString("engine_no") : "");
                            contractData.setVin(response.has("reg_no") ? response.getString("reg_no") : "");
                            contractData.setImportDate(response.has("branch_code") ? response.getString("branch_code") : "");
                            contractData.setInspectionDate(AppUtils.formatDateString(response.has("leadDateTime") ? response.getString("leadDateTime") : "NA"));
                            contractData.setAccidentStatus(response.has("rfid_status") ? response.getString("rfid_status") : "");
                            contractData.setOwnerPhone(response.has("no_of_days") ? response.getString("no_of_days") : "0");
                            contractData.setOwnerEmail(response.has("repo_release_date") ? response.getString("repo_release_date") : "NA");
                            contractData.setEngineCode(response.has("charges_per_day") ? response.getString("charges_per_day") : "0");
                            contractData.setExportStatus(response.has("max_charge") ? response.getString("max_charge") : "0");
                            contractData.setImageUrl(response.has("advance_paid") ? response.getString("advance_paid") : "0");
                            contractData.setOwnerName(response.optString("waiver_amount"));
                            contractData.setEngineNumber(response.optString("vehicle_category"));
                            contractData.setSeatingCapacity(response.has("year") ? response.getInt("year") : 0);
                            contractData.setPlateType(response.has("make") ? response.getString("make") : "");
                            contractData.setGrossWeight(response.has("model") ? response.getString("model") : "");
                            contractData.setCylinderCount(response.has("variant") ? response.getString("variant") : "");
                            contractData.setStateCode(response.has("location") ? response.getString("location") : "");
                            contractData.setBodyType(response.optString("entry_date"));
                            contractData.setInsuranceCompany(response.optString("entry_time"));
                            contractData.setInsuranceExpiry(response.optString("exit_date"));
                            contractData.setRoadTaxExpiry(response.optString("exit_time"));
                            contractData.setNotes(response.optString("kycStatus"));
                            contractData.setRemarks(response.optString("kycType"));
                            contractData.setCustomField(response.optString("kycNumber"));
                            contractData.setSequenceNo(response.optString("kycDocUrl"));
                            contractData.setTransmissionType(response.optString("onlinePaymentOptions"));
                            contractData.setPriceEstimate(response.optString("otp_status"));
                            contractData.setDoorCount(response.optString("authPersonName"));
                            contractData.setEmissionStandard(response.optString("authPersonMobile"));
                            contractData.setNetWeight("");
                            contractData.setVehicleCategoryName(response.optString("release_letter_flow"));
                            contractData.setVehicleCategoryCode(response.optString("release_letter_status"));
                            contractData.setVehicleType(response.optString("release_letter_url"));
                            contractData.setVehicleTypeCode(response.optString("signed_release_letter_status"));
                            contractData.setOwnerAddress(response.optString("billing_type"));
                            contractData.setRoadTaxAmount(response.optString("buffer_days"));
                            if (exitFlag.equalsIgnoreCase("0")) {
                                showExitDialog();
                            } else if (exitFlag.equalsIgnoreCase("1")) {
                                loadReleaseFields();
                            }
                        }
                    } else if (responseStatus.equalsIgnoreCase("FALSE")) {
                        // FALSE shows the server message; on exits its Ok resets the screen.
                        alertDialog = new CommonDialog(context, CommonDialog.DialogType.INFO_TYPE,
                                getString(R.string.app_name),
                                response.has("message") ? response.getString("message") : "Something went wrong please try after some time...",
                                "Ok", new CommonDialog.OnConfirmListener() {
                            @Override
                            public void onConfirm() {
                                alertDialog.dismiss();
                                if (requestType.equalsIgnoreCase("vd"))
                                    restoreState(null);
                            }
                        });
                        alertDialog.setCancelable(false);
                        alertDialog.show();
                    } else {
                        // Any other status toasts a generic error.
                        AppUtils.showToastText(context, "Error occur try again");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String error) {
                AppUtils.showToastText(context, error);
            }
        }, hashMap, NativeLib.getAdminUrl(1), "dashboardVehiEntryExit", "POST", false, false);
        taskDetail.execute(new Void[0]);
    }

    private void emailReleaseLetter(String ymsId, String emailAddress) {
        // Emails the release letter with request type RL; progress shows on the release letter
        // dialog, which on success switches to its download details.
        if (NetworkUtils.isNetworkAvailable(context))
            try {
                HashMap<String, String> hashMap = new HashMap<>();
                hashMap.put("userid", loginId);
                hashMap.put("yms_id", ymsId);
                hashMap.put("emailid", emailAddress);
                hashMap.put("reqtype", "RL");
                hashMap.put("clientId", String.valueOf(clientId));
                alertDialog.setProgressVisibility(View.VISIBLE);
                new JsonRequestTask(context, false, new JsonRequestTask.JsonResponseListener() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        String status = response.optString("response_status");
                        String message = response.optString("message");
                        if (status.equalsIgnoreCase("TRUE")) {
                            alertDialog.setProgressVisibility(View.GONE);
                            AppUtils.showToastMessage(context, message);
                            alertDialog.showDownloadDetails();
                        } else {
                            alertDialog.setProgressVisibility(View.GONE);
                            AppUtils.showToastMessage(context, message);
                        }
                    }

                    @Override
                    public void onError(String error) {
                        alertDialog.setProgressVisibility(View.GONE);
                        AppUtils.showToastMessage(context, error);
                    }
                }, hashMap, "post/v1/emailReleaseLetter", "POST", AppUtils.isSpecialCode(clientId), AppUtils.isSpecialCode(clientId)).execute(new Void[0]);
            } catch (Exception e) {
                e.printStackTrace();
            }
        else AppUtils.showNetworkErrorSnackbar(context);
    }

    private void showExitDialog() {
        // Picks the step before the exit flow: KYC details when kycStatus is 1 and type, number
        // and document URL are not NA; else an OTP dialog when otp_status is 1; else the release
        // letter dialog when release_letter_flow is 1; else it continues at once.
        String kycVerify = contractData.getNotes();
        String kycType = contractData.getRemarks();
        String kycDoc = contractData.getCustomField();
        String kycImg = contractData.getSequenceNo();
        String validateOtp = contractData.getPriceEstimate();
        // Client id 19 never gets the OTP step.
        if (clientId == 19)
            validateOtp = "";
        String vehicleFlow = contractData.getVehicleCategoryName();
        String vehicleStatus = contractData.getVehicleCategoryCode();
        if (kycVerify.equals("1")
                && !kycType.equalsIgnoreCase("NA")
                && !kycDoc.equalsIgnoreCase("NA")
                && !kycImg.equalsIgnoreCase("NA")) {
            alertDialog = new CommonDialog(context, CommonDialog.DialogType.KYC_DETAIL_DIALOG,
                    contractData.getRegistrationNo(), kycType, kycDoc, kycImg,
                    new CommonDialog.OnConfirmListener() {
                        @Override
                        public void onConfirm() {
                            alertDialog.dismiss();
                            restoreState(null);
                            // page_new_exit_<clientId> picks StepExitScreen over StepOneScreen.
                            if (PrefHelper.getBooleanPref(AppConfig.getInstance(), "page_new_exit_" + clientId))
                                startStepExitScreen(contractData);
                            else
                                launchStepOneScreen(contractData);
                        }
                    });
        } else if (validateOtp.equals("1")) {
            alertDialog = new CommonDialog(context, CommonDialog.DialogType.OTP_TYPE, false,
                    new CommonDialog.OnOtpListener() {
                        @Override
                        public void onOtpSubmitted(String otp) {
                            alertDialog.setProgressVisibility(View.VISIBLE);
                            validateOtp(otp, contractData);
                        }

                        @Override
                        public void onResendOtp() {
                        }

                        @Override
                        public void onCancel() {
                        }
                    });
        } else {
            // Release letter flow is only shown when the server enables it
            if (vehicleFlow.equalsIgnoreCase("1")) {
                String vehicleId = contractData.getVehicleId();
                String contractId = contractData.getRegistrationNo();
                alertDialog = new CommonDialog(context, CommonDialog.DialogType.RELEASE_LETTER,
                        vehicleId, contractId, vehicleStatus,
                        new CommonDialog.OnReleaseLetterListener() {
                            @Override
                            public void onEmailSubmitted(String email) {
                                emailReleaseLetter(vehicleId, email);
                            }

                            @Override
                            public void onDownloadRequested() {
                                openReleaseLetter(vehicleId, contractId);
                            }

                            @Override
                            public void onProceed() {
                                alertDialog.dismiss();
                                restoreState(null);
                                if (PrefHelper.getBooleanPref(AppConfig.getInstance(), "page_new_exit_" + clientId))
                                    startStepExitScreen(contractData);
                                else
                                    launchStepOneScreen(contractData);
                            }

                            @Override
                            public void onCancel() {
                                alertDialog.dismiss();
                            }
                        });
            } else {
                restoreState(null);
                if (PrefHelper.getBooleanPref(AppConfig.getInstance(), "page_new_exit_" + clientId))
                    startStepExitScreen(contractData);
                else
                    launchStepOneScreen(contractData);
                // Returning skips alertDialog.show(), which would otherwise re-show the dialog
                // last stored in that field.
                return;
            }
        }
        alertDialog.show();
    }

    private String getBillingType() {
        // Returns the Billing Type row's value upper-cased and trimmed, "" when unset and null
        // when the row is missing.
        try {
            if (fieldList != null && fieldList.size() > 0) {
                for (int j = 0; j < fieldList.size(); j++) {
                    if (fieldList.get(j).getSubtitle().toLowerCase().equalsIgnoreCase("Billing Type")) {
                        String data = fieldValues[j];
                        return data != null ? data.toUpperCase().trim() : "";
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private void validateOtp(String otp, VehicleDetails blockedContractDetails) {
        // Validates the exit OTP for the contract; here response_status is read with optBoolean,
        // unlike the string checks elsewhere.
        HashMap<String, String> map = new HashMap<>();
        map.put("yms_id", blockedContractDetails.getVehicleId());
        map.put("contract_no", blockedContractDetails.getRegistrationNo());
        map.put("userid", loginId);
        map.put("otp", otp);
        map.put("clientId", String.valueOf(clientId));
        new JsonRequestTask(context, false, new JsonRequestTask.JsonResponseListener() {
            @Override
            public void onSuccess(JSONObject response) {
                // Success closes the dialog, resets the screen and opens the exit flow; failure
                // keeps the dialog open with a toast.
                if (response.optBoolean("response_status")) {
                    alertDialog.setProgressVisibility(View.GONE);
                    alertDialog.dismiss();
                    restoreState(null);
                    if (PrefHelper.getBooleanPref(AppConfig.getInstance(), "page_new_exit_" + clientId))
                        startStepExitScreen(blockedContractDetails);
                    else
                        launchStepOneScreen(blockedContractDetails);
                } else {
                    alertDialog.setProgressVisibility(View.GONE);
                    AppUtils.showToastText(context, response.optString("message"));
                }
            }

            @Override
            public void onError(String error) {
                alertDialog.setProgressVisibility(View.GONE);
                AppUtils.showToastText(context, error);
            }
        }, map, "post/v1/otpValidation", "POST", AppUtils.isSpecialCode(clientId), AppUtils.isSpecialCode(clientId)).execute(new Void[0]);
    }

    @SuppressLint("ResourceType")
    private View.OnClickListener createOptionClickListener(
            Button optionButton, int position,
            List<SearchOptions> options,
            TextView selectorButton, int activeColor,
            JSONArray namesArray, List<Button> allButtons) {
        // Release form option buttons: the button id is the option index.
        return v -> {
            try {
                // Highlight the chosen option and grey out the others
                for (int i = 0; i < fieldDefinitions.get(position).getFilters().size(); i++) {
                    if (optionButton.getId() == i) {
                        AppUtils.setButtonStyle(context, activeColor, allButtons.get(i), namesArray.getString(i));
                        options.get(i).setIncludeExpired(true);
                        enteredValues[position] = options.get(i).getName();
                    } else {
                        AppUtils.setButtonStyle(context, activeColor, allButtons.get(i), "#D2D2D2");
                        options.get(i).setIncludeExpired(false);
                    }
                }
                selectorButton.setText(options.get(optionButton.getId()).getName());
                fieldDefinitions.get(position).setAnchorView(optionButton);
                fieldDefinitions.get(position).setFilters(options);

                // Payment mode / type selections toggle the dependent fields below
                if (fieldDefinitions.get(position).getSubtitle().toLowerCase().contains("payment mode")) {
                    // Payment mode stores the 0-based index and shows each later row whose token
                    // is NA or equals that index, hiding the rest. Example: the second button (id
                    // 1) shows rows tokened NA or 1.
                    enteredValues[position] = String.valueOf(optionButton.getId());
                    for (int k = position + 1; k < fieldDefinitions.size(); k++) {
                        if (fieldDefinitions.get(k).getToken().equalsIgnoreCase("NA"))
                            fieldDefinitions.get(k).setEnabled(true);
                        else
                            fieldDefinitions.get(k).setEnabled(String.valueOf(optionButton.getId())
                                    .equalsIgnoreCase(fieldDefinitions.get(k).getToken()));
                        setViewVisible(fieldDefinitions.get(k).getEnabled(), fieldViews.get(k));
                    }
                } else if (fieldDefinitions.get(position).getSubtitle().toLowerCase().contains("payment type")) {
                    // Payment type stores the 1-based index; rows tokened 3 are shown only for the
                    // second option (id 1).
                    enteredValues[position] = String.valueOf(optionButton.getId() + 1);
                    for (int k = position + 1; k < fieldDefinitions.size(); k++) {
                        if (fieldDefinitions.get(k).getToken().equalsIgnoreCase("3")) {
                            fieldDefinitions.get(k).setEnabled(String.valueOf(optionButton.getId()).equalsIgnoreCase("1"));
                            setViewVisible(fieldDefinitions.get(k).getEnabled(), fieldViews.get(k));
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        };
    }


    private void checkPaytmStatus() {
        // Asks the txnstatus endpoint for the current payment's state.
        String url = NativeLib.getAdminUrl(1);
        String call_to = "paytm/txnstatus";

        HashMap<String, String> params = new HashMap<>();
        params.put("yms_id", parkingFeeDetails.getRemark());
        params.put("contract_no", getContractNumber());
        params.put("client_id", String.valueOf(clientId));
        params.put("yard_code", loginId);
        params.put("parking_fee", parkingFeeDetails.getMatchedCollectedAmount());
        params.put("actual_parking_fee_collected", parkingFeeDetails.getMatchedComputedAmount());


        JsonRequestTask requestTask = new JsonRequestTask(context,
                new JsonRequestTask.JsonResponseListener() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        try {
                            String getResponseStatus = "";

                            if (response.has("response_status")) {

                                getResponseStatus = response.getString("response_status");

                            }

                            if (getResponseStatus.equalsIgnoreCase("TRUE")) {

                                // TRUE updates status, id and message; a success for an existing
                                // payment id rebuilds the payment mode row so only the paid mode
                                // stays.
                                onlinePaymentDetails.setType(response.optString("txnStatus"));
                                onlinePaymentDetails.setLabel(response.optString("txnId"));
                                onlinePaymentDetails.setRegion(response.optString("txnMessage"));

                                if (!onlinePaymentDetails.getId().equalsIgnoreCase("na") && onlinePaymentDetails.getId().length() > 0) {
                                    if (onlinePaymentDetails.getType().equalsIgnoreCase("success")) {
                                        applyPaymentModeSelection();
                                    }
                                }

                                // The panel redraws 100 ms later.
                                Handler handler = new Handler();
                                handler.postDelayed(new Runnable() {
                                    public void run() {
                                        updateTransactionStatus();
                                    }
                                }, 100);

                            } else if (getResponseStatus.equalsIgnoreCase("FALSE")) {

                                String toastText = "Error occurred please try again";
                                if (response.has("message")) {
                                    toastText = response.getString("message");
                                }
                                AppUtils.showToastText(context, toastText);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(String message) {
                        AppUtils.showToastText(context, message);
                    }
                }, params, url, call_to, "POST", false, false);
        requestTask.execute();


    }

    /**
     * Returns the value entered for the field labeled "Mobile No".
     *
     * @return The upper-cased, trimmed value, "" if it is unset, or null if the field is not found.
     */
    private String getMobileNumber() {
        try {
            if (fieldList != null && fieldList.size() > 0) {
                for (int i = 0; i < fieldList.size(); i++) {
                    if (fieldList.get(i).getSubtitle().toLowerCase()
                            .equalsIgnoreCase("Mobile No")) {
                        String value = fieldValues[i];
                        return value != null ? value.toUpperCase().trim() : "";
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null; // Field not found
    }



    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            // The camera flow starts only when both requested permissions are granted; from
            // Android R on, only the camera grant is needed. Any denial does nothing and shows no
            // message.
            case 101:
                if (grantResults.length == 2
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED
                        && (grantResults[1] == PackageManager.PERMISSION_GRANTED
                            || Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)) {
                    openCameraOrGallery();
                }
                break;

            case 102: // Gallery permission
                // Gallery request 102 asks only for read access, so exactly one grant result is
                // expected.
                if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    openGallery();
                }
                break;
            case 1: // Location Permission
                // Location: a grant reads the fix at once; a denial only toasts.
                if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    fetchLocation();
                    AppUtils.showToastText(context, "Location permission enabled");
                } else {
                    AppUtils.showToastText(context, "Please allow location permission");
                }
                break;

        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Hidden while paused; onResume shows it again.
        searchEdit.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onResume() {
        super.onResume();
        searchEdit.setVisibility(View.VISIBLE);
    }



    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The root view takes focus so it receives key events; for inqueue and audit-pending forms
        // the back key is consumed and the host told to close, elsewhere it falls through.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new android.view.View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        if (fromInqueue || fromAuditPending) {
                            if (listener != null) {
                                listener.onResult(requestType, "");
                            }
                            return true;
                        }
                    }

                }
                return false;
            }
        });
    }

    public void restoreState(Bundle bundle) {
        // Returns the screen to the template list: release form hidden, rows and both buttons
        // hidden, client text cleared. Callers in this class pass null, which keeps viewPos and
        // loginId. Does nothing when detached.
        if (isAdded()) {
            if (bundle != null && bundle.containsKey("view_pos")) {
                viewPos = bundle.getInt("view_pos");
            }
            if (bundle != null && bundle.containsKey("login_id")) {
                loginId = bundle.getString("login_id");
            }

            contentLayout.setVisibility(View.INVISIBLE);
            container.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
            editingLabel.setVisibility(View.GONE);
            confirmButton.setVisibility(View.GONE);
            categoryView.setText("");
        }
    }


    public void submitForm() {
        try {
            // Validates the release form in row order and builds lprItems; the first failure
            // toasts and returns. Mandatory enabled rows must be filled, customer mobile no needs
            // 10 or more characters and a valid number, customer email id a valid address.
            // Optional enabled rows are sent, email checked only when filled; hidden rows are
            // skipped.
            lprItems = new ArrayList<>();
            if (fieldDefinitions.size() > 0) {

                for (int i = 0; i < fieldDefinitions.size(); i++) {

                    String enValue = "";
                    int ucValue = 0;
                    if (enteredValues[i] != null) {
                        // Field type 7 keeps the raw value and sends its first selected item
                        if (fieldDefinitions.get(i).getMaxCount() == 7) {
                            enValue = enteredValues[i];
                            // inputValues[0] of an image row is its bucket type: 1 public,
                            // anything else private in ReleaseUploadTask.
                            ucValue = fieldDefinitions.get(i).getSelectedItems().getInt(0);

                        } else {
                            enValue = enteredValues[i].toUpperCase();
                        }

                    }

                    if (fieldDefinitions.get(i).getPageCount() == 1) {
                        if (fieldDefinitions.get(i).getEnabled()) {
                            if (TextUtils.isEmpty(enValue)) {
                                AppUtils.showToastText(context, "Please select " + fieldDefinitions.get(i).getTitle());
                                return;
                            }
                        } else {
                            continue;
                        }

                        if (!fieldDefinitions.get(i).getSubtitle().equalsIgnoreCase("customer mobile no")) {
                            if (fieldDefinitions.get(i).getSubtitle().equalsIgnoreCase("customer email id")) {
                                if (!AppUtils.isValidEmail(enValue)) {
                                    AppUtils.showToastText(context, "Invalid " + fieldDefinitions.get(i).getTitle());
                                    return;
                                }
                            }
                        } else {
                            if (enValue.length() < 10) {
                                AppUtils.showToastText(context, "Invalid " + fieldDefinitions.get(i).getTitle());
                                return;
                            } else {
                                if (!AppUtils.isValidMobile(enValue)) {
                                    AppUtils.showToastText(context, "Invalid " + fieldDefinitions.get(i).getTitle());
                                    return;
                                }
                            }
                        }
                        String newQuery = fieldDefinitions.get(i).getQuery();
                        // The type code from classifyCode decides in ReleaseUploadTask whether the
                        // value is uploaded as a file (type 2).
                        lastParam = new RequestParam(newQuery, enValue,
                                AppUtils.classifyCode(fieldDefinitions.get(i).getMaxCount()), ucValue);
                        lprItems.add(lastParam);

                    } else {
                        if (fieldDefinitions.get(i).getEnabled()) {
                            if (fieldDefinitions.get(i).getSubtitle().equalsIgnoreCase("customer email id")) {
                                if (!enValue.isEmpty()) {
                                    if (!AppUtils.isValidEmail(enValue)) {
                                        AppUtils.showToastText(context, "Invalid " + fieldDefinitions.get(i).getTitle());
                                        return;
                                    }
                                }
                            }
                            String newQuery1 = fieldDefinitions.get(i).getQuery();
                            lastParam = new RequestParam(newQuery1, enValue,
                                    AppUtils.classifyCode(fieldDefinitions.get(i).getMaxCount()), ucValue);
                            lprItems.add(lastParam);
                        } else {
                            continue;
                        }


                    }


                }


                // Fixed keys follow the form values.
                lastParam = new RequestParam("ymsid", contractData.getVehicleId(), 1, 0);
                lprItems.add(lastParam);

                lastParam = new RequestParam("BranchCode", contractData.getImportDate(), 1, 0);
                lprItems.add(lastParam);


                lastParam = new RequestParam("userid", loginId, 1, 0);
                lprItems.add(lastParam);

                lastParam = new RequestParam("device_type", "0", 1, 0);
                lprItems.add(lastParam);
                lastParam = new RequestParam("app_version", "A - " + AppUtils.getVersionForCode(clientId), 1, 0);
                lprItems.add(lastParam);


                // The address lookup runs asynchronously; the upload starts only in its callback,
                // after address and coordinates are added.
                new ReverseGeocodeTask(
                        context,
                        true,
                        new ReverseGeocodeTask.AddressCallback() {
                            @Override
                            public void onAddress(String address) {

                                try {
                                    lastParam = new RequestParam("Address", address, 1, 0);
                                    lprItems.add(lastParam);

                                    lastParam = new RequestParam("Logitude", String.valueOf(longitude), 1, 0);
                                    lprItems.add(lastParam);
                                    lastParam = new RequestParam("Latitude", String.valueOf(latitude), 1, 0);
                                    lprItems.add(lastParam);


                                    // A YMS id that is empty, NA or null shows an error dialog
                                    // instead of uploading.
                                    if (contractData.getVehicleId().length() > 0 && !contractData.getVehicleId().equalsIgnoreCase("NA")
                                            && !contractData.getVehicleId().equalsIgnoreCase("null")) {

                                        if (NetworkUtils.isNetworkAvailable(context)) {
                                            lastParam = new RequestParam("entryMode", "1", 1, 0);
                                            lprItems.add(lastParam);
                                            new ReleaseUploadTask(lprItems).execute();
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
                        },
                        latitude,
                        longitude
                ).execute();

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void setResultListener(VehicleTabFragment.ResultCallback listener) {
        this.listener = listener;
    }


    public void showErrorDialog(Context context, String message) {
        alertDialog = new CommonDialog(context, CommonDialog.DialogType.ERROR_TYPE,
                context.getString(R.string.app_name), message, "OK",
                new CommonDialog.OnConfirmListener() {
                    @Override
                    public void onConfirm() {
                        alertDialog.dismiss();
                    }
                }
        );
        alertDialog.show();
    }

    public void checkCameraPermission() {
        // Camera permission (code 101) requests camera and storage write together;
        // onRequestPermissionsResult expects both results.
        if (AppUtils.isMarshmallowOrAbove() && lacksCameraPermissions()) {
            requestPermissions(new String[]{Manifest.permission.CAMERA,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE}, 101);
        } else {
            openCameraOrGallery();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers the fragment for options menu callbacks.
        setHasOptionsMenu(true);
    }

    public void checkStoragePermission() {
        // Requests read storage only, with code 102.
        if (AppUtils.isMarshmallowOrAbove() && lacksStoragePermissions()) {
            requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 102);
        } else {
            openGallery();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            // Request codes match the starts in this class; -1 is Activity.RESULT_OK. Every case
            // returns, and any exception is logged.
            super.onActivityResult(requestCode, resultCode, data);
            switch (requestCode) {
                case 420:
                    if (resultCode != -1) {
                        return;
                    }
                    // Map result: the yard name is shown and kept as the token, and the yard code
                    // becomes the value and headerText.
                    dateTextView.setText(data.getStringExtra("yard_name"));
                    headerText = data.getStringExtra("yard_code");
                    fieldValues[advancePaid] = data.getStringExtra("yard_code");
                    fieldList.get(advancePaid).setToken(dateTextView.getText().toString());
                    return;

                case 101:
                    if (resultCode != -1) {
                        return;
                    }

                    // QR scan result goes into the waiting EditText and row.
                    inputField.setText(data.getStringExtra("result"));
                    fieldValues[activeFieldPos] = inputField.getText().toString();
                    fieldList.get(activeFieldPos).setToken(inputField.getText().toString());
                    return;


                case 117:
                    if (resultCode != -1) {
                        return;
                    }



                    // Client role change: HomeScreen navigates 100 ms later with 0 for the entry
                    // tab and 1 otherwise.
                    if (isAdded() && data.hasExtra("client_role")) {
                        int roleId = data.getIntExtra("client_role", 0);

                        int value = 0;
                        if (!requestType.equalsIgnoreCase("ve")) {
                            value = 1;
                        }

                        int finalValue = value;
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            public void run() {
                                ((HomeScreen) context).lookupClientAndNavigate(String.valueOf(roleId), 1, finalValue);
                            }
                        }, 100);
                    }
                    return;



                case 111:

                    if (resultCode != -1) {
                        return;
                    }

                    // Camera result: cancelFlag picks a fieldList row or a release row; an empty
                    // path shows the placeholder.
                    if (cancelFlag) {
                        String result1 = data.getStringExtra("result");
                        if (result1.length() > 0) {
                            fieldValues[activeImagePos] = result1;
                            fieldList.get(activeImagePos).setToken(result1);
                            Bitmap bitmap = AppUtils.decodeSampledBitmap(100, 100, result1);
                            if (bitmap != null) {
                                photoView.setImageBitmap(bitmap);

                            } else {
                                photoView.setImageResource(R.drawable.image_icon);

                            }
                        } else {
                            photoView.setImageResource(R.drawable.image_icon);
                        }

                    } else {
                        String result = data.getStringExtra("result");
                        if (result.length() > 0) {
                            enteredValues[fieldIndex] = result;
                            Bitmap bitmap = AppUtils.decodeSampledBitmap(100, 100, result);
                            if (bitmap != null) {
                                imageView.setImageBitmap(bitmap);
                            } else {
                                imageView.setImageResource(R.drawable.image_icon);
                            }
                        } else {
                            imageView.setImageResource(R.drawable.image_icon);
                        }
                    }
                    return;


                case 112:
                    if (resultCode != -1) {
                        return;
                    }

                    if (cancelFlag) {

                        // Gallery result for a fieldList row. Reference document photos go through
                        // compressStampedImage with the coordinates and keep the picked path;
                        // other photos are replaced by resizeAndSaveImage's copy at quality 75.
                        String photoPath = util.AppUtils.getFilePathFromUri(context, data);

                        if (fieldList.get(activeImagePos).getSubtitle().equalsIgnoreCase("reference document photo")) {
                            ImageStamper.compressStampedImage(context, photoPath, latitude + "," + longitude);
                        } else {
                            String filePath = ImageStamper.resizeAndSaveImage(context, photoPath, 75);

                            photoPath = filePath;
                        }
                        // Plate rows wrap the path into a new lpr JSON with an empty plate number,
                        // so the number field is cleared too.
                        if (imageCleared) {

                            if (photoPath.length() > 0) {
                                try {
                                    JSONObject jsonObject = new JSONObject();
                                    jsonObject.put("lpr_image", photoPath);
                                    jsonObject.put("lpr_regNo", "");
                                    jsonObject.put("type", "path");

                                    fieldValues[activeImagePos] = jsonObject.toString();
                                    fieldList.get(activeImagePos).setToken(jsonObject.toString());

                                    Bitmap bitmap = AppUtils.decodeSampledBitmap(100, 100, photoPath);
                                    if (bitmap != null) {
                                        photoView.setImageBitmap(bitmap);
                                        errorText2.setVisibility(View.GONE);
                                    } else {

                                        photoView.setImageResource(R.drawable.ic_camera_grey);
                                        errorText2.setVisibility(View.VISIBLE);
                                    }
                                    editInput.setText("");
                                    clearButton.setVisibility(View.VISIBLE);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                            } else {
                                photoView.setImageResource(R.drawable.ic_camera_grey);
                                errorText2.setVisibility(View.VISIBLE);
                            }

                        } else {
                            if (photoPath.length() > 0) {
                                fieldValues[activeImagePos] = photoPath;
                                fieldList.get(activeImagePos).setToken(photoPath);
                                Bitmap bitmap = AppUtils.decodeSampledBitmap(100, 100, photoPath);
                                if (bitmap != null) {
                                    photoView.setImageBitmap(bitmap);
                                } else {
                                    photoView.setImageResource(R.drawable.image_icon);
                                }
                            } else {
                                photoView.setImageResource(R.drawable.image_icon);
                            }

                        }
                    } else { // Default image

                        // Release rows: the resized copy is stored in enteredValues[fieldIndex].
                        String photoPath = util.AppUtils.getFilePathFromUri(context, data);
                        String finalPath = ImageStamper.resizeAndSaveImage(context, photoPath, 75);
                        if (finalPath.length() > 0) {
                            enteredValues[fieldIndex] = finalPath;
                            Bitmap bitmap = AppUtils.decodeSampledBitmap(100, 100, finalPath);
                            if (bitmap != null) {
                                imageView.setImageBitmap(bitmap);
                            } else {
                                imageView.setImageResource(R.drawable.image_icon);
                            }
                        } else {
                            imageView.setImageResource(R.drawable.image_icon);
                        }
                    }

                    return;



                case 1111:
                    // LPR capture result, handled whenever data is present: eXMode (default "2")
                    // becomes defaultStepValue; mode 1 also reads the LPR id and type. Date and
                    // time go to the rows saved by the date or time click.
                    if (data != null) {

                        if (data.hasExtra("eXMode")) {
                            defaultStepValue = data.getStringExtra("eXMode");
                        } else {
                            defaultStepValue = "2";
                        }


                        String newDate = data.hasExtra("selectedDate") ? data.getStringExtra("selectedDate") : "";
                        String newTime = data.hasExtra("selectedTime") ? data.getStringExtra("selectedTime") : "";

                        if (defaultStepValue.equalsIgnoreCase("1")) {
                            // parseInt throws for a non-numeric extra, which ends the handler.
                            lprId = data.hasExtra("selectedLprId") ?
                                    Integer.parseInt(data.getStringExtra("selectedLprId")) : 0;
                            lprType = data.hasExtra("selectedLprType") ?
                                    Integer.parseInt(data.getStringExtra("selectedLprType")) : 0;

                        }

                        if (dateText != null) {
                            dateText.setText(newDate);
                            fieldValues[dateIndex] = newDate;
                        }
                        if (exitTimeView != null) {
                            exitTimeView.setText(newTime);
                            fieldValues[lprNextPos] = newTime;
                        }

                    }
                    return;

                case 1001:
                    // Second path for the ALPR camera result.
                    if (resultCode == Activity.RESULT_OK) {
                        String matchedOutput = data.getExtras().getString("LPR_RECORDS");

                        if (matchedOutput.length() > 0) {
                            handleLprResult(matchedOutput);

                        }
                    }
                    return;


                case 1122:

                    // GalleryDialogActivity asked to replace the picture: editStatus 1 camera, 2
                    // gallery, 3 chooser, all only after location is on.
                    if (resultCode == Activity.RESULT_OK) {
                        int status = data.getIntExtra("editStatus", 0);

                        boolean isLocationEnabled = AppUtils.isLocationEnabled(context);
                        if (isLocationEnabled) {
                            if (status == 1) {
                                checkCameraPermission();


                            } else if (status == 2) {
                                checkStoragePermission();

                            } else if (status == 3) {
                                showConfirmDialog();
                            }
                        } else {
                            checkLocationPermission();
                        }


                    }

                    return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Keeps the activity as context; onAttach comes before onCreateView, so context is set
        // before views are built.
        this.context = activity;
    }

    public void submitRegistration() {

        // Builds entries from fieldList in row order; the first failing check toasts, scrolls to
        // the row and returns without sending.
        entries = new ArrayList<>();
        RegExpValidator validator;
        String value;
        int mediaId=0;

        try {

            if (fieldList.size() > 0) {
                for (int i = 0; i < fieldList.size(); i++) {

                    if (fieldValues[i] != null) {
                        // Yard code and media types 7, 8, 15 and 22 keep their raw values; media
                        // rows take their bucket type from inputValues[0].
                        if (fieldList.get(i).getSubtitle().equalsIgnoreCase("yard code") || fieldList.get(i).getMaxCount() == 7
                                || fieldList.get(i).getMaxCount() == 8 || fieldList.get(i).getMaxCount() == 15 || fieldList.get(i).getMaxCount() == 22) {
                            value = fieldValues[i].trim();
                            if (!fieldList.get(i).getSubtitle().equalsIgnoreCase("yard code")) {
                                mediaId = fieldList.get(i).getSelectedItems().getInt(0);

                            } else {
                                mediaId = 0;
                            }
                        } else {
                            // Other values are upper-cased with % removed.
                            value = fieldValues[i].toUpperCase().trim().replaceAll("%", "");

                            if (fieldList.get(i).getSubtitle().equalsIgnoreCase("Total Amount") || fieldList.get(i).getSubtitle().equalsIgnoreCase("Advance Paid") || fieldList.get(i).getSubtitle().equalsIgnoreCase("Amount Paid") || fieldList.get(i).getSubtitle().equalsIgnoreCase("Actual Amount Paid")) {
                                if (value.length() > 0) {
                                    // Amount rows keep digits only: "1,250" becomes "1250".
                                    value = value.replaceAll("[\\W]", "");
                                }
                                if (value.length() > 0) {
                                    value = value.replaceAll("[^\\d]", "");
                                }

                            }
                            mediaId = 0;
                        }

                    } else {
                        value = "";
                        mediaId = 0;
                    }


                    // prepolice keeps the notice send date, "NA" when empty.
                    if (requestType.equalsIgnoreCase("prepolice")) {

                        if (fieldList.get(i).getSubtitle().equalsIgnoreCase("notice send date") || fieldList.get(i).getSubtitle().equalsIgnoreCase("notice send date to police")) {

                            noticeSendDate = value.isEmpty() ? "NA" : value;
                        }
                    }

                    if (requestType.equalsIgnoreCase("ra") && fieldList.get(i).getSubtitle().equalsIgnoreCase("date of reposession")) {

                        lastLpr = value.isEmpty() ? "NA" : value;
                    }

                    // Mandatory rows: disabled ones are skipped, enabled ones must pass their
                    // checks.
                    if (fieldList.get(i).getPageCount() == 1) {

                        if (!fieldList.get(i).getEnabled()) {
                            continue;
                        }

                        // Scan & pay is sent as 1 only after a successful online payment.
                        if (fieldList.get(i).getSubtitle().equalsIgnoreCase("scan & pay")) {

                            if (onlinePaymentDetails.getType().equalsIgnoreCase("success")) {

                                currentEntry = new RequestParam(fieldList.get(i).getQuery(), "1", AppUtils.classifyCode(fieldList.get(i).getMaxCount()),mediaId);
                                entries.add(currentEntry);

                            } else {
                                AppUtils.showToastText(context, "QR Code transaction is not successful");
                                return;
                            }
                        } else {

                            if (!TextUtils.isEmpty(value)) {
                                if (fieldList.get(i).getSubtitle().equalsIgnoreCase("client")) {
                                    // The chosen client must have YMS registration enabled in
                                    // configHelper.
                                    if (configHelper.isClientYmsRegistered(Integer.parseInt(value))) {
                                        currentEntry = new RequestParam(fieldList.get(i).getQuery(), value, AppUtils.classifyCode(fieldList.get(i).getMaxCount()),mediaId);
                                        entries.add(currentEntry);

                                    } else {
                                        AppUtils.showToastText(context, "YMS Register is not enabled for this Client.");
                                        recyclerView.scrollToPosition(i);
                                        return;
                                    }

                                } else if (fieldList.get(i).getSubtitle().equalsIgnoreCase("contract no")) {

                                    // The contract number must match the client's regex.
                                    String regular = configHelper.getClientContractNoRegExp(clientId);
                                    validator = new RegExpValidator(regular, "Contract Number");
                                    if(validator.validate(value)) {
                                        currentEntry = new RequestParam(fieldList.get(i).getQuery(), value, AppUtils.classifyCode(fieldList.get(i).getMaxCount()),mediaId);
                                        entries.add(currentEntry);
                                    }else{
                                        AppUtils.showToastText(context, validator.getMessage());
                                        recyclerView.scrollToPosition(i);
                                        return;
                                            }

                                } else if (fieldList.get(i).getMaxCount() == 22) {

                                    // The value holds a JSON object with the plate image and the read registration number
                                    JSONObject object = new JSONObject(value);
                                    // key_param holds two keys separated by a comma: the first
                                    // gets the picture, the second the plate number. Example:
                                    // query img,reg sends img with the path and reg with the
                                    // number.
                                    String lprPath = object.optString("lpr_image");
                                    String lprRegNumber = object.optString("lpr_regNo");
                                    String mediaType = object.optString("type");

                                    String regularLPR = PrefHelper.getStringPref(AppConfig.getInstance(), "registrationNoRegExp");
                                    validator = new RegExpValidator(regularLPR, "Registration Number");

                                    if(!TextUtils.isEmpty(lprPath)){
                                        if(validator.validate(lprRegNumber)){

                                            String[] fileds = fieldList.get(i).getQuery().split(",");

                                            // A local path is sent with the row's type code for
                                            // upload; any other type goes as plain text (type 1,
                                            // bucket 0).
                                            if(mediaType.equalsIgnoreCase("path")){
                                                currentEntry = new RequestParam(fileds[0], lprPath,AppUtils.classifyCode(fieldList.get(i).getMaxCount()),mediaId);
                                            }else{
                                                currentEntry = new RequestParam(fileds[0], lprPath,1,0);
                                            }

                                            entries.add(currentEntry);
                                            lprRegNo = lprRegNumber;

                                            currentEntry = new RequestParam(fileds[1], lprRegNumber,1,0);
                                            entries.add(currentEntry);
                                        }else{
                                            AppUtils.showToastText(context, validator.getMessage());
                                            recyclerView.scrollToPosition(i);
                                            return;
                                        }

                                    }else{
                                        AppUtils.showToastText(context, "Please " + fieldList.get(i).getTitle()+" Image");
                                        recyclerView.scrollToPosition(i);
                                        return;
                                    }

                                } else if (fieldList.get(i).getSubtitle().equalsIgnoreCase("Mobile No")) {

                                    if (value.length() >= 10) {
                                        if (AppUtils.isValidMobile(value)) {
                                            currentEntry = new RequestParam(fieldList.get(i).getQuery(), value, AppUtils.classifyCode(fieldList.get(i).getMaxCount()),mediaId);
                                            entries.add(currentEntry);

                                        } else {
                                            AppUtils.showToastText(context, "Invalid " + fieldList.get(i).getTitle());
                                            recyclerView.scrollToPosition(i);
                                            return;
                                        }
                                    } else {
                                        AppUtils.showToastText(context, "Invalid " + fieldList.get(i).getTitle());
                                        recyclerView.scrollToPosition(i);
                                        return;
                                    }

                                } else if (fieldList.get(i).getSubtitle().equalsIgnoreCase("actual amount collected") ||
                                        fieldList.get(i).getSubtitle().equalsIgnoreCase("amount deposited in Bank")||
                                        fieldList.get(i).getSubtitle().equalsIgnoreCase("amount paid through qr")) {
                                    // These amounts must be digits only.
                                    if (value.length() > 0 && value.matches("[0-9]+")) {

                                        int val = Integer.parseInt(value);
                                        if (val < 0) {
                                            value = "0";
                                            currentEntry = new RequestParam(fieldList.get(i).getQuery(), value, AppUtils.classifyCode(fieldList.get(i).getMaxCount()),mediaId);
                                            entries.add(currentEntry);
                                        } else {
                                            currentEntry = new RequestParam(fieldList.get(i).getQuery(), value, AppUtils.classifyCode(fieldList.get(i).getMaxCount()),mediaId);
                                            entries.add(currentEntry);
                                        }

                                    } else {
                                        AppUtils.showToastText(context, "Invalid Amount");
                                        recyclerView.scrollToPosition(i);
                                        return;
                                    }
                                } else {
                                    currentEntry = new RequestParam(fieldList.get(i).getQuery(), value, AppUtils.classifyCode(fieldList.get(i).getMaxCount()),mediaId);
                                    entries.add(currentEntry);
                                }

                            } else {
                                AppUtils.showToastText(context, "Please " + fieldList.get(i).getTitle());
                                recyclerView.scrollToPosition(i);
                                return;
                            }
                        }

                    } else {

                        // Optional rows: disabled ones are skipped; enabled ones are sent even
                        // when empty.
                        if (!fieldList.get(i).getEnabled()) {
                            continue;
                        }

                        if (!fieldList.get(i).getSubtitle().equalsIgnoreCase("rfid")) {

                            // Serial numbers must differ from the rows named in
                            // input_req_dependency (1-based row numbers, 0 ignored).
                            if (fieldList.get(i).getSubtitle().toLowerCase().contains("serial no")) {
                                JSONArray pending = fieldList.get(i).getPendingItems();

                                for (int k = 0; k < pending.length(); k++) {
                                    int selection = pending.optInt(k);
                                    if (selection != 0) {
                                        String selectedValue = fieldValues[selection - 1];
                                        if (selectedValue != null && !selectedValue.isEmpty()) {
                                            String selectedText = fieldList.get(selection - 1).getSubtitle();

                                            if (value.equalsIgnoreCase(selectedValue)) {
                                                AppUtils.showToastText(context, fieldList.get(i).getSubtitle() + " can not be same as " + selectedText);
                                                recyclerView.scrollToPosition(i);
                                                return;
                                            }
                                        }
                                    }
                                }
                            } else {

                                // An optional mobile number is validated only when filled.
                                if (fieldList.get(i).getSubtitle().equalsIgnoreCase("Mobile No")) {
                                    if (!value.isEmpty()) {
                                        if (value.length() < 10) {
                                            AppUtils.showToastText(context, "Invalid " + fieldList.get(i).getTitle());
                                            recyclerView.scrollToPosition(i);
                                            return;
                                        } else {
                                            if (!AppUtils.isValidMobile(value)) {
                                                AppUtils.showToastText(context, "Invalid " + fieldList.get(i).getTitle());
                                                recyclerView.scrollToPosition(i);
                                                return;
                                            }
                                        }
                                    }
                                }
                            }
                        }

                        currentEntry = new RequestParam(fieldList.get(i).getQuery(), value, AppUtils.classifyCode(fieldList.get(i).getMaxCount()),mediaId);
                        entries.add(currentEntry);
                    }
                }

                // User id and request type always follow the form values.
                currentEntry = new RequestParam("user_id", loginId, 1,0);
                entries.add(currentEntry);

                currentEntry = new RequestParam("req_type", requestType, 1,0);
                entries.add(currentEntry);

                ReverseGeocodeTask.AddressCallback callback = new ReverseGeocodeTask.AddressCallback() {
                    @Override
                    public void onAddress(String address) {

                        currentEntry = new RequestParam("address", address,1,0);
                        entries.add(currentEntry);

                        currentEntry = new RequestParam("longitude", String.valueOf(longitude),1,0);
                        entries.add(currentEntry);

                        currentEntry = new RequestParam("latitude", String.valueOf(latitude),1,0);
                        entries.add(currentEntry);

                        if (NetworkUtils.isNetworkAvailable(context)) {
                            new DashboardUploadTask(entries).execute();
                        } else {
                            AppUtils.showToastResource(context, R.string.network_request);
                        }
                    }
                };

                // The address lookup runs asynchronously; its callback appends address and
                // coordinates and starts DashboardUploadTask when online.
                new ReverseGeocodeTask(context, true, callback, latitude, longitude).execute();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        // Inflates the layout, reads arguments and preferences, binds views and wires every
        // button. Inqueue and audit-pending forms load their template right away; otherwise the
        // client picker must be used first.
        View view = inflater.inflate(R.layout.fragment_register, container, false);


        try {

            savedState = getArguments();

            if (savedState != null) {
                if (savedState.containsKey("login_id")) {
                    loginId = savedState.getString("login_id");
                }
            }
            if (savedState != null) {
                if (savedState.containsKey("view_pos")) {
                    viewPos = savedState.getInt("view_pos");
                }
            }
            // login_role is compared as a string in loadReleaseFields.
            clientRole = PrefHelper.getStringPref(AppConfig.getInstance(), "login_role");
            hasVehicleCategory = (PrefHelper.getIntPref(AppConfig.getInstance(), "yard_authorization") == 1);

            if (savedState != null) {
                if (savedState.containsKey("from_inqueue")) {
                    fromInqueue = savedState.getBoolean("from_inqueue");
                }
            }

            if (fromInqueue) {

                // Inqueue forms use the stored client_role as client id and parse the vehicle from
                // the inqueue_data JSON.
                clientId = PrefHelper.getIntPref(AppConfig.getInstance(), "client_role");
                clientName2 = PrefHelper.getStringPref(AppConfig.getInstance(), "client_name");

                if (savedState != null) {
                    if (savedState.containsKey("inqueue_data")) {
                        inqueueData = savedState.getString("inqueue_data");
                        Gson mapper = new Gson();
                        contractData = mapper.fromJson(inqueueData, VehicleDetails.class);
                        Log.e("data", inqueueData);
                    }
                }
            }

            if (savedState != null) {
                if (savedState.containsKey("from_auditPending")) {
                    fromAuditPending = savedState.getBoolean("from_auditPending");
                }
            }

            if (fromAuditPending) {
                if (savedState != null) {
                    if (savedState.containsKey("auditPending_data")) {
                        auditPendingData = savedState.getString("auditPending_data");
                        Gson mapper = new Gson();
                        auditPendingEntity = mapper.fromJson(auditPendingData, LeadInfoResponse.LeadDetail.class);
                        Log.e("data", auditPendingData);

                        // Audit-pending forms take client id and name from the entry; parseInt
                        // throws on a non-numeric id, which is only logged.
                        clientId = Integer.parseInt(auditPendingEntity.getClientId());
                        clientName2 = auditPendingEntity.getClientName();
                        ((HomeScreen) getActivity()).lookupClientAndNavigate(String.valueOf(clientId), 19, 0);
                    }
                }
            }

            configHelper = new YmsDatabaseHelper(context);

            int count = PrefHelper.getIntPref(AppConfig.getInstance(), "notificationCount");
            ((HomeScreen) context).setNotificationCount(count);

            count = PrefHelper.getIntPref(AppConfig.getInstance(), "credit_confirmation_unread_count");
            ((HomeScreen) context).setDrareRexCount(count);

            initViews(view);

            if (fromInqueue || fromAuditPending) {

                // Billing type must be known before loadTab chooses the exit template.
                billingType = configHelper.getClientBillingType(clientId);
                queueLayout.setVisibility(View.VISIBLE);
                contentLayout3.setVisibility(View.GONE);

                headerView.setText((viewPos == 0) ? "ENTRY REGISTER" : "EXIT REGISTER");
                clientNameText2.setText(clientName2);

                recyclerView.setVisibility(View.VISIBLE);
                // Confirm button first when verification applies; the submit label otherwise.
                if (viewPos == 1 && hasVehicleCategory && (billingType == 2 || billingType == 3 || billingType == 4)) {
                    confirmButton.setVisibility(View.VISIBLE);
                    editingLabel.setVisibility(View.GONE);
                } else {
                    editingLabel.setVisibility(View.VISIBLE);
                    confirmButton.setVisibility(View.GONE);
                }
                loadTab();
            }else{
                contentLayout3.setVisibility(View.VISIBLE);
                queueLayout.setVisibility(View.GONE);
            }

            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onResult(requestType, "");
                    }
                }
            });

            clientSelector.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Client picker: pos is the chosen client id; it resets billing type, calls
                    // HomeScreen.lookupClientAndNavigate and reloads the template.
                    bottomSheet = new SelectionDialog(context, 7, "Select Client", categoryView, new SelectionDialog.AuthSelectListener() {
                        @Override
                        public void onAuthSelect(TextView editText, String selection, int pos) {

                            bottomSheet.dismiss();
                            editText.setText(selection);
                            clientId = pos;
                            billingType = configHelper.getClientBillingType(clientId);
                            clientName2 = selection;

                            ((HomeScreen) getActivity()).lookupClientAndNavigate(String.valueOf(clientId), 19, 0);
                            recyclerView.setVisibility(View.VISIBLE);

                            if (viewPos == 1 && hasVehicleCategory && (billingType == 2 || billingType == 3 || billingType == 4)) {
                                confirmButton.setVisibility(View.VISIBLE);
                                editingLabel.setVisibility(View.GONE);
                            } else {
                                editingLabel.setVisibility(View.VISIBLE);
                                confirmButton.setVisibility(View.GONE);
                            }

                            loadTab();
                        }
                    });
                    bottomSheet.show();
                }
            });

            editingLabel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // fetchLocation runs first; submission goes ahead only when location is on,
                    // otherwise the GPS dialog stays.
                    fetchLocation();

                    if (AppUtils.isLocationEnabled(context)) {
                        submitRegistration();
                    }

                }
            });

            confirmButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Valid fields flip to the submit label and start verification with the reward
                    // offer; otherwise any earlier verification is undone.
                    if (validateFields()) {
                        resetRowSelection();
                        verifyExitRegistration(true);
                    } else {
                        resetDependentRows();
                    }
                }
            });

            clearImageButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Clears the release form's content.
                    ViewUtils.clearContent(contentLayout);
                }
            });

            contentStatusView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Submits the release request form.
                    submitForm();
                }
            });

        } catch (
                Exception e) {
            e.printStackTrace();
        }

        return view;
    }

    private class DashboardUploadTask extends AsyncTask<Void, Void, HashMap<String, String>> {

        /**
         * Request map built for loadVehicleEntryExit; an error key stops the request.
         */
        private final HashMap<String, String> results = new HashMap<>();
        private final List<RequestParam> items;
        private String uploadedPath;

        DashboardUploadTask(List<RequestParam> items) {
            this.items = items;
        }

        @Override
        protected HashMap<String, String> doInBackground(Void... params) {
            try {

                // Uploads go under YMS/YARD/DASHBOARD/<loginId>/<requestType>/.
                String folderPath = "YMS/YARD/DASHBOARD/" + loginId + "/" + requestType + "/";

                for (RequestParam entity : items) {

                    String fieldKey = entity.getKey();
                    String fieldValue = entity.getValue();
                    int fieldType = entity.getType();
                    int type = entity.getBucketType();

                    // Type 2 params with a value are local files to upload; all others are copied
                    // as text, empty becoming NA.
                    if (fieldType == 2 && fieldValue.length() > 0) {

                        File file = new File(fieldValue);
                        String fileExtension = fieldValue.substring(fieldValue.lastIndexOf(".") + 1);

                        if (file.exists()) {

                            String fileName = file.getName();
                            // Keeps the dot with the extension: photo.jpg gives .jpg, and the
                            // upload name becomes <key>-<timestamp>.jpg.
                            fileName = fileName.substring(fileName.lastIndexOf("."));
                            String newFileName = fieldKey + "-" + AppUtils.getFileTimestamp() + fileName;

                            // Bucket 1 stores the uploader's returned path; any other bucket
                            // stores folder plus name.
                            if (type == 1) {
                                uploadedPath = S3ImageUploader.uploadToPublicBucket(context, file, folderPath, newFileName);
                                results.put(fieldKey, uploadedPath);
                            } else {
                                uploadedPath = S3ImageUploader.uploadToPrivateBucket(context, file, folderPath, newFileName);
                                results.put(fieldKey, folderPath + newFileName);
                            }

                        } else {
                            // A missing file records the error and the loop continues, but
                            // onPostExecute still rejects the map.
                            results.put("error", "File not found. Tray again.");
                        }
                    } else {

                        fieldValue = fieldValue.length() > 0 ? fieldValue : "NA";
                        results.put(fieldKey, fieldValue);
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
                results.put("error", "File upload failed. Tray again.");
            }
            return results;
        }

        @Override
        protected void onPostExecute(HashMap<String, String> result) {
            super.onPostExecute(result);

            try {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }

                // An error key shows its message; otherwise the map goes to loadVehicleEntryExit.
                if (result.containsKey("error")) {
                    AppUtils.showToastText(context, result.get("error"));
                } else {
                    loadVehicleEntryExit(result);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // progressDialog is shared with checkLocationAndProceed; onPostExecute dismisses it.
            progressDialog = ProgressHud.show(context, "Image upload...", true, false);

        }

    }

    private class ReleaseUploadTask extends AsyncTask<Void, Void, HashMap<String, String>> {

        private final HashMap<String, String> results = new HashMap<>();
        private final List<RequestParam> items;
        private String uploadedPath;

        ReleaseUploadTask(List<RequestParam> items) {
            this.items = items;
        }

        @Override
        protected HashMap<String, String> doInBackground(Void... params) {
            try {

                // Uploads go under imageUploadPath, then the lead date, YMS id and request type.
                String folderPath = imageUploadPath + contractData.getInspectionDate() + "/" + contractData.getVehicleId() + "/" + requestType + "/";

                for (RequestParam entity : items) {

                    String fieldKey = entity.getKey();
                    String fieldValue = entity.getValue();
                    int fieldType = entity.getType();
                    int type = entity.getBucketType();

                    if (fieldType == 2 && fieldValue.length() > 0) {


                        File file = new File(fieldValue);
                        String fileExtension = fieldValue.substring(fieldValue.lastIndexOf(".") + 1);

                        if (file.exists()) {

                            String fileName = file.getName();
                            fileName = fileName.substring(fileName.lastIndexOf("."));
                            String newFileName = fieldKey + "-" + AppUtils.getFileTimestamp() + fileName;

                            if (type == 1) {
                                uploadedPath = S3ImageUploader.uploadToPublicBucket(context, file, folderPath, newFileName);
                                results.put(fieldKey, uploadedPath);
                            } else {
                                uploadedPath = S3ImageUploader.uploadToPrivateBucket(context, file, folderPath, newFileName);
                                results.put(fieldKey, folderPath + newFileName);
                            }

                        } else {
                            // Unlike DashboardUploadTask, the first missing file stops the loop.
                            results.put("Error", "File not found - Error");
                            break;
                        }
                    } else {

                        fieldValue = fieldValue.length() > 0 ? fieldValue : "NA";
                        results.put(fieldKey, fieldValue);
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
                results.put("Error", "Failed to upload. Try again");
            }
            return results;
        }

        @Override
        protected void onPostExecute(HashMap<String, String> result) {
            super.onPostExecute(result);

            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            // Any error shows one fixed message; otherwise the map goes to
            // post/repoReleaseRequest.
            if (result.containsKey("Error")) {
                AppUtils.showToastText(context, "Failed to upload. Try again");
            } else {

                String url = "post/repoReleaseRequest";
                postReleaseRequest(url, result);
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = ProgressHud.show(context, "Image upload...", true, false);

        }

    }
}
