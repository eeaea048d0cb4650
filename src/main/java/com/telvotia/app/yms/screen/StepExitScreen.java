/*
 * Runs a vehicle exit form whose fields are defined at runtime. loadFields reads this client's
 * encrypted JSON page definition, turns each entry into a ScreenState, and renderFields inflates
 * one typed row per field. User input is kept in fieldValues at the same index as the field, and
 * fieldList, fieldValues, rowViews and valueViews all share those indices. Date, time,
 * parking-day, option and text listeners update fieldValues and recompute the charges, while the
 * payment-mode option and the verify button call payment endpoints to create and poll a QR
 * transaction. On Next, submitForm validates the enabled fields, adds fixed and location
 * parameters, then either uploads images and posts the record or saves it to an encrypted offline
 * file, and finally opens the next configured step or returns home.
 */
package com.telvotia.app.yms.screen;

import android.Manifest;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.io.File;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.telvotia.app.yms.R;

import app.dialogs.CommonDialog;
import app.dialogs.PickerDialog;
import app.dialogs.ProgressHud;
import app.location.service.LocationService;
import app.audit.model.RequestParam;
import app.audit.model.ScreenState;
import app.audit.model.SearchOptions;
import app.network.JsonRequestTask;
import app.network.NetworkUtils;
import app.network.ReverseGeocodeTask;
import app.upload.S3ImageUploader;
import util.AppUtils;
import util.ImageStamper;
import util.PrefHelper;
import util.YmsDatabaseHelper;

/**
 * All form state lives in instance fields because the anonymous listeners and network callbacks
 * below read and write it long after the method that created them has returned.
 */
public class StepExitScreen extends AppCompatActivity {
    /**
     * Index of the image field whose picker is open. It is set by the image row click and read by
     * openCamera and onActivityResult, so they know which title to show and which fieldValues slot
     * receives the photo path.
     */
    private int selectedImagePosition;
    /**
     * Passed on unchanged to the next step screen as the lead_from extra.
     */
    private int leadFrom;
    /**
     * Lower bound for the parking-day counter. It starts as no_of_days plus one and is recomputed
     * by calcParkingDays when an exit date is picked; the minus button and the submit validation
     * both compare against it.
     */
    private int minParkingDays;
    /**
     * Row indices of the amount fields, found while rendering. An index of 0 means the row was not
     * found, so updateParkingDays and recalcCharges skip a row that sits at index 0.
     */
    private int totalAmountPosition;
    private int advancePaidPosition;
    private int amountPaidPosition;
    /**
     * Index of the type 10 day counter row, written by updateParkingDays; 0 again means not found.
     */
    private int parkingDaysPosition;
    /**
     * Index of the Payment Type row, used to seed fieldValues with the preselected Waiver or
     * Normal choice.
     */
    private int paymentTypePosition;
    private int selectedHour;
    private int selectedMinute;
    /**
     * Kept as a field so the dialog's own gallery and camera callbacks can dismiss it.
     */
    private PickerDialog imagePickerDialog;
    private int selectedSecond;
    /**
     * Sent as yard_code in the payment calls and as userid on submit.
     */
    private String loginId;
    /**
     * Set in loadFields only for authorized yards. checkPaymentStatus reads fieldList at this
     * index and then checks its type and subtitle, so the default 0 only takes effect if row 0
     * really is the payment mode field.
     */
    private int paymentModePosition;
    private String ymsId;
    /**
     * Multiplier from the service_charge preference, applied to the capped parking charge. It is
     * parsed in onCreate, so a missing or non-numeric value throws there and skips the rest of
     * onCreate through its catch.
     */
    private Double serviceCharge;
    /**
     * Raw field definitions. For type 4 vehicle category and payment mode entries, inputValues is
     * replaced before the fields are built.
     */
    protected JSONArray pageFields;
    protected TextView emptyText;
    /**
     * Parsed fields in page order; its index is the key for every parallel list and array.
     */
    private List<ScreenState> fieldList;
    protected TextView labelText;
    private Button nextButton;
    protected TextView valueText;
    private ScrollView scrollView;
    protected TextView ymsIdText;
    /**
     * Current string value of each field by index. Untouched fields stay null, and submitForm
     * sends them as empty strings.
     */
    private String[] fieldValues;
    protected TextView checkButton;
    /**
     * A value of 20 returns home at position 20; any other value returns home at position 2.
     */
    private int fragmentPosition;
    protected TextView minusText;
    protected TextView plusText;
    protected TextView mandatoryIcon;
    protected TextView txnStatusText;
    /**
     * Lead date from the intent. It is part of the upload folder path and is sent as leadDate.
     */
    protected String leadDate;
    protected TextView txnIdText;
    protected String loginRole;
    protected TextView txnDetailsText;
    protected String clientName;
    protected TextView scanQrNote;
    protected String reqType;
    /**
     * Stays 0.0, together with longitude, until fetchLocation gets a fix; submitForm sends
     * whatever is here.
     */
    private double latitude;
    /**
     * Prefix from preferences for the image upload folder path built in ImageUploadTask.
     */
    protected String imageUploadPath;
    private double longitude;
    protected String contractNo;
    private CommonDialog commonDialog;
    private Intent screenIntent;
    private Context context;
    private YmsDatabaseHelper dbHelper;
    /**
     * Release date as yyyy-MM-dd, or "NA" when the intent has none. It bounds the exit date picker
     * and is the start point for calcParkingDays.
     */
    protected String releaseDate;
    /**
     * Step flags read per client in onCreate. They choose the button label, the pagecount
     * parameter and which screen follows a successful submit.
     */
    private boolean pageNewExit;
    /**
     * Day count passed in the intent as a string; the counter shows one more than this.
     */
    protected String noOfDays;
    private boolean pageOne;
    /**
     * Cap for the day charge, parsed by parseAmount before the service charge is applied.
     */
    protected String maxAmount;
    private boolean pageTwo;
    protected String chargePerDay;
    private boolean pageThree;
    /**
     * One-based index, as a string, of the preselected Payment Type option. loadFields sets it
     * while building fields, and it gates fields whose child_view token is "0".
     */
    protected String paymentTypeSelection;
    private ProgressHud progressHud;
    /**
     * "1" for cash or "2" for online after checkPaymentStatus matches a reported transaction; it
     * stays null when no mode matches.
     */
    protected String paymentModeSelection;
    private List<RequestParam> requestParams;
    /**
     * Waiver amount from the wavier_amt extra. It is sent when a QR is created and shown in the
     * Actual Amount Paid row.
     */
    protected String waiverAmount;
    private RequestParam requestParam;
    protected View rowView;
    private ImageView fieldImage;
    private ImageView backImage;
    private ImageView qrCodeImage;
    private Button verifyButton;
    protected LinearLayout mainLayout;
    /**
     * True for any non-empty waiver amount other than "0". It selects Waiver over Normal and
     * unlocks the Actual Amount Paid row.
     */
    private boolean hasWaiver;
    protected LinearLayout optionLayout;
    private DatePickerDialog datePickerDialog;
    protected LinearLayout dropDownLayout;
    private TimePickerDialog timePickerDialog;
    protected LinearLayout calendarLayout;
    private Calendar calendar;
    protected LayoutInflater inflater;
    private int clientId;
    protected EditText valueEdit;
    private int selectedYear;
    /**
     * Row container per field index, shown or hidden through setVisibilityFlag as payment choices
     * change.
     */
    private List<View> rowViews;
    private int selectedMonth;
    /**
     * Input view per field index. Its class depends on the row type, so callers check instanceof
     * before casting.
     */
    private List<View> valueViews;
    private int selectedDay;
    /**
     * From the yard_authorization preference being 1. It enables online payment options, database
     * vehicle categories and wider editing.
     */
    private boolean yardAuthorized;
    /**
     * Amounts are kept as plain integer strings and rewritten by the charge calculations; the
     * intent's advance_paid replaces the advance default in onCreate.
     */
    protected String totalAmount = "0";
    protected String advancePaid = "0";
    protected String amountPaid = "0";
    protected String entryDate = "";
    protected String entryTime = "";
    protected String exitDate = "";
    protected String exitTime = "";
    protected String authPersonName = "";
    protected String authPersonMobile = "";
    /**
     * Comma separated payment mode names. Empty or "na" turns off the payment status check.
     */
    private String onlinePaymentOptions = "";
    /**
     * Base64 QR image from the payment endpoints. Empty or "na" means no QR is cached, which is
     * what triggers createQrCode.
     */
    private String qrImage = "";
    /**
     * Mode name of the reported online transaction, compared case-insensitively with each payment
     * mode option.
     */
    private String txnType = "";
    /**
     * Latest transaction status. submitForm accepts the scan-and-pay field only when this is
     * "success".
     */
    private String txnStatus = "";
    private String txnId = "";
    private String txnMessage = "";

    /**
     * Maps the step flags to the pagecount parameter. All four flags set gives "3"; pageNewExit
     * with pageThree, when the first test failed, gives "2"; anything else gives "1". Example:
     * pageNewExit, pageOne and pageThree without pageTwo miss the first branch and return "2".
     */
    private String resolvePageCount() {
        if (pageNewExit && pageOne && pageTwo && pageThree) {
            return "3";
        } else if (pageNewExit && pageThree) {
            return "2";
        } else {
            return "1";
        }
    }

    /**
     * Used when neither pageOne nor pageThree asks for a follow-up step. It broadcasts a
     * "HomeScreen" intent carrying the login, request type and position, then closes this screen.
     * The intent is kept in screenIntent, which other methods also overwrite.
     */
    private void sendHomeBroadcast(int position) {
        (screenIntent = new Intent("HomeScreen")).putExtra("login_id", loginId);
        screenIntent.putExtra("req_type", reqType);
        screenIntent.putExtra("position", position);
        sendBroadcast(screenIntent);
        finish();
    }

    /**
     * Asks the payment endpoint for this vehicle's current online transaction and rebuilds the
     * payment mode buttons to match. It runs at the end of renderFields for authorized yards with
     * online options, after all rows exist. It sends the same five keys as checkTxnStatus, with
     * the current amountPaid as the fee.
     */
    private void checkPaymentStatus() {
        HashMap<String, String> checkPaymentStatusRequest = new HashMap<>();
        checkPaymentStatusRequest.put("yms_id", ymsId);
        checkPaymentStatusRequest.put("contract_no", contractNo);
        checkPaymentStatusRequest.put("client_id", String.valueOf(clientId));
        checkPaymentStatusRequest.put("yard_code", loginId);
        checkPaymentStatusRequest.put("parking_fee", amountPaid);
        new JsonRequestTask(context, new JsonRequestTask.JsonResponseListener() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                try {

                    String status = "";

                    // A response without response_status leaves status empty, which matches
                    // neither branch, so the response is dropped without a message.
                    if (jsonObject.has("response_status")) {

                        status = jsonObject.getString("response_status");
                    }
                    if (status.equalsIgnoreCase("TRUE")) {

                        // These values are cached in fields so the verify button, the option click
                        // and submitForm all see the latest transaction without another request.
                        qrImage = jsonObject.optString("qrImage");
                        txnType = jsonObject.optString("onlinePaymentTxnType");
                        txnStatus = jsonObject.optString("onlinePaymentTxnStatus");
                        txnId = jsonObject.optString("onlinePaymentTxnId");
                        txnMessage = jsonObject.optString("onlinePaymentTxnMessage");

                        ScreenState paymentField = fieldList.get(paymentModePosition);

                        // The rebuild runs only when the row at paymentModePosition is a type 4
                        // option row named payment mode. This keeps another field at the default
                        // index 0 from being changed.
                        if (paymentField.getMaxCount() == 4
                                && paymentField.getSubtitle().equalsIgnoreCase("payment mode")) {

                            JSONArray modes = paymentField.getSelectedItems();

                            // An empty mode list leaves the buttons as loadFields built them.
                            // paymentModeSelection is reset so that only a mode matching the
                            // reported transaction type gets selected below.
                            if (modes != null && modes.length() > 0) {

                                List<SearchOptions> options = new ArrayList<>();
                                paymentModeSelection = null;

                                for (int i = 0; i < modes.length(); i++) {

                                    String mode = modes.optString(i);
                                    // 1 = cash, 2 = online
                                    int modeType = mode.equalsIgnoreCase("cash") ? 1 : 2;

                                    SearchOptions searchOptions = new SearchOptions();
                                    searchOptions.setName(mode);

                                    // A transaction type counts only when it is non-empty and not
                                    // "na". Without one, every mode falls to the last branch and
                                    // stays enabled but unhighlighted.
                                    boolean hasTxnType = !txnType.equalsIgnoreCase("na") && txnType.length() > 0;

                                    // The QR views depend only on txnStatus, so each pass of the
                                    // loop puts them in the same state. qrCodeImage is null when
                                    // the form has no scan-and-pay row, and all six views come
                                    // from that row.
                                    if (hasTxnType && txnStatus.equalsIgnoreCase("success")) {

                                        if (qrCodeImage != null) {
                                            qrCodeImage.setVisibility(View.GONE);
                                            scanQrNote.setVisibility(View.GONE);
                                            txnStatusText.setVisibility(View.VISIBLE);
                                            txnIdText.setVisibility(View.VISIBLE);
                                            txnDetailsText.setVisibility(View.VISIBLE);
                                            verifyButton.setVisibility(View.GONE);

                                            txnStatusText.setText("Transaction Successful");
                                            txnIdText.setText("Tranaction ID : " + txnId);
                                            txnDetailsText.setText(txnMessage);
                                        }

                                        // On success the paid mode is highlighted and enabled
                                        // while the others are greyed and disabled, so the payer
                                        // cannot switch mode after the payment went through.
                                        if (txnType.equalsIgnoreCase(mode)) {
                                            searchOptions.setIncludeExpired(true);
                                            searchOptions.setIncludeClosed(true);
                                            paymentModeSelection = String.valueOf(modeType);
                                        } else {
                                            searchOptions.setIncludeExpired(false);
                                            searchOptions.setIncludeClosed(false);
                                        }

                                    } else if (hasTxnType && (txnStatus.equalsIgnoreCase("pending")
                                            || txnStatus.equalsIgnoreCase("failure"))) {

                                        // Pending and failed transactions keep the QR and the
                                        // verify button visible for a retry or a recheck, and show
                                        // the status with the transaction id.
                                        if (qrCodeImage != null) {
                                            qrCodeImage.setVisibility(View.VISIBLE);
                                            scanQrNote.setVisibility(View.VISIBLE);
                                            txnStatusText.setVisibility(View.VISIBLE);
                                            txnIdText.setVisibility(View.VISIBLE);
                                            txnDetailsText.setVisibility(View.VISIBLE);
                                            verifyButton.setVisibility(View.VISIBLE);

                                            txnStatusText.setText("Transaction " + (txnStatus.equalsIgnoreCase("pending") ? "Pending" : "Failed"));
                                            txnIdText.setText("Tranaction ID : " + txnId);
                                            txnDetailsText.setText(txnMessage);
                                        }

                                        if (txnType.equalsIgnoreCase(mode)) {
                                            searchOptions.setIncludeExpired(true);
                                            searchOptions.setIncludeClosed(true);
                                            paymentModeSelection = String.valueOf(modeType);
                                        } else {
                                            // Unlike the success branch, the other modes stay
                                            // enabled (includeClosed true) though unhighlighted,
                                            // so the payer may still switch mode.
                                            searchOptions.setIncludeExpired(false);
                                            searchOptions.setIncludeClosed(true);
                                        }

                                    } else if (hasTxnType && txnStatus.equalsIgnoreCase("na")) {

                                        // Status "na" with a known type leaves the QR and verify
                                        // button showing and hides the three status lines.
                                        if (qrCodeImage != null) {
                                            qrCodeImage.setVisibility(View.VISIBLE);
                                            scanQrNote.setVisibility(View.VISIBLE);
                                            txnStatusText.setVisibility(View.GONE);
                                            txnIdText.setVisibility(View.GONE);
                                            txnDetailsText.setVisibility(View.GONE);
                                            verifyButton.setVisibility(View.VISIBLE);
                                        }

                                        if (txnType.equalsIgnoreCase(mode)) {
                                            searchOptions.setIncludeExpired(true);
                                            searchOptions.setIncludeClosed(true);
                                            paymentModeSelection = String.valueOf(modeType);
                                        } else {
                                            searchOptions.setIncludeExpired(false);
                                            searchOptions.setIncludeClosed(true);
                                        }

                                    } else {

                                        // No usable transaction type: the QR state is shown and
                                        // every mode stays enabled and unhighlighted.
                                        if (qrCodeImage != null) {
                                            qrCodeImage.setVisibility(View.VISIBLE);
                                            scanQrNote.setVisibility(View.VISIBLE);
                                            txnStatusText.setVisibility(View.GONE);
                                            txnIdText.setVisibility(View.GONE);
                                            txnDetailsText.setVisibility(View.GONE);
                                            verifyButton.setVisibility(View.VISIBLE);
                                        }

                                        searchOptions.setIncludeExpired(false);
                                        searchOptions.setIncludeClosed(true);
                                    }

                                    // Buttons get a click listener only when the field is
                                    // editable, that is totalCount (the editable key) is 1.
                                    searchOptions.setShowArchived(fieldList.get(paymentModePosition).getTotalCount() == 1);

                                    options.add(searchOptions);
                                }

                                fieldList.get(paymentModePosition).setFilters(options);


                                // A matched mode is stored as the field value, and the rows after
                                // it are shown or hidden by token. Token "3" rows are enabled,
                                // except Actual Amount Paid, which is enabled only with a waiver.
                                // Rows whose token equals the mode are enabled, and other tokens
                                // except "NA" are disabled. Example: mode "2" enables token "2"
                                // rows and disables token "1" rows.
                                if (paymentModeSelection != null) {

                                    fieldValues[paymentModePosition] = paymentModeSelection;

                                    for (int k = paymentModePosition + 1; k < fieldList.size(); k++) {

                                        if (fieldList.get(k).getToken().equalsIgnoreCase("3")) {
                                            if (fieldList.get(k).getSubtitle().equalsIgnoreCase("Actual Amount Paid")) {
                                                if (hasWaiver) {
                                                    fieldList.get(k).setEnabled(true);
                                                }
                                            } else {
                                                fieldList.get(k).setEnabled(true);
                                            }
                                        } else if (paymentModeSelection.equalsIgnoreCase(fieldList.get(k).getToken())) {
                                            fieldList.get(k).setEnabled(true);
                                        } else if (!fieldList.get(k).getToken().equalsIgnoreCase("NA")) {
                                            fieldList.get(k).setEnabled(false);
                                        }

                                        // Visibility follows the enabled flag for every later row,
                                        // including rows whose flag was left as it was.
                                        setVisibilityFlag(fieldList.get(k).getEnabled(), rowViews.get(k));
                                    }

                                }

                                // For type 4 rows valueViews holds the button container. The
                                // buttons are rebuilt from the new filters so the highlight and
                                // enabled states appear on screen.
                                if (valueViews.get(paymentModePosition) instanceof LinearLayout) {
                                    buildOptionButtons(paymentModePosition, (LinearLayout) valueViews.get(paymentModePosition),
                                            fieldList.get(paymentModePosition).getFilters(),
                                            fieldList.get(paymentModePosition).getItems(),
                                            fieldList.get(paymentModePosition).getMinCount());
                                }

                            }
                        }


                        // The QR is decoded and set whenever one is cached, even after a
                        // successful transaction has hidden the image view.
                        if (qrCodeImage != null && qrImage.length() > 0 && !qrImage.equalsIgnoreCase("na")) {
                            Bitmap qrBitmap;

                            qrBitmap = AppUtils.decodeBase64Bitmap(qrImage);
                            qrCodeImage.setImageBitmap(qrBitmap);

                        }


                    } else if (status.equalsIgnoreCase("FALSE")) {

                        // A FALSE status shows the server message, or a generic one, and leaves
                        // the form unchanged; JSON errors are only logged.
                        String message = "";

                        if (jsonObject.has("message")) {

                            message = jsonObject.getString("message");

                        } else {


                            message = "Error occurred please try again";


                        }

                        AppUtils
                                .showToastMessage(context, message);

                    }
                } catch (JSONException exception) {
                    exception.printStackTrace();
                }

            }

            @Override
            public void onError(String s) {

                AppUtils
                        .showToastMessage(context, s);

            }
        }, checkPaymentStatusRequest, NativeLib.getAdminUrl(1), "paytm/paymentCheck", "POST", AppUtils.isSpecialCode(clientId), AppUtils.isSpecialCode(clientId)).execute(new Void[0]);

    }

    /**
     * Requests a new payment QR for the current amount and waiver. It is called from the payment
     * mode click when online is chosen and no QR is cached. It reads the same onlinePaymentTxn*
     * keys as checkPaymentStatus but leaves the mode buttons alone, only storing the QR and
     * refreshing the scan-and-pay views.
     */
    private void createQrCode() {
        HashMap<String, String> checkPaymentStatusRequest = new HashMap<>();
        checkPaymentStatusRequest.put("yms_id", ymsId);
        checkPaymentStatusRequest.put("contract_no", contractNo);
        checkPaymentStatusRequest.put("client_id", String.valueOf(clientId));
        checkPaymentStatusRequest.put("yard_code", loginId);
        checkPaymentStatusRequest.put("parking_fee", amountPaid);
        checkPaymentStatusRequest.put("waiver_amount", waiverAmount);
        new JsonRequestTask(context, new JsonRequestTask.JsonResponseListener() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                try {

                    String status = "";

                    if (jsonObject.has("response_status")) {

                        status = jsonObject.getString("response_status");
                    }
                    if (status.equalsIgnoreCase("TRUE")) {

                        qrImage = jsonObject.optString("qrImage");
                        txnStatus = jsonObject.optString("onlinePaymentTxnStatus");
                        txnId = jsonObject.optString("onlinePaymentTxnId");
                        txnMessage = jsonObject.optString("onlinePaymentTxnMessage");
                        // Without a scan-and-pay row there are no QR views to fill.
                        if (qrCodeImage == null) return;


                        // An empty or "na" QR keeps whatever bitmap the view already shows.
                        if (qrImage.length() > 0 && !qrImage.equalsIgnoreCase("na")) {


                            Bitmap qrBitmap;

                            qrBitmap = AppUtils.decodeBase64Bitmap(qrImage);
                            qrCodeImage.setImageBitmap(qrBitmap);

                        }



                        // The three view states mirror checkPaymentStatus: success hides the QR
                        // and the verify button; pending or failure shows everything; any other
                        // status shows only the QR, the note and the verify button.
                        if (txnStatus.equalsIgnoreCase("success")) {

                            qrCodeImage.setVisibility(View.GONE);
                            scanQrNote.setVisibility(View.GONE);
                            txnStatusText.setVisibility(View.VISIBLE);
                            txnIdText.setVisibility(View.VISIBLE);
                            txnDetailsText.setVisibility(View.VISIBLE);
                            verifyButton.setVisibility(View.GONE);

                            txnStatusText.setText("Transaction Successful");
                            txnIdText.setText("Tranaction ID : " + txnId);
                            txnDetailsText.setText(txnMessage);

                        } else if (txnStatus.equalsIgnoreCase("pending") || txnStatus.equalsIgnoreCase("failure")) {

                            qrCodeImage.setVisibility(View.VISIBLE);
                            scanQrNote.setVisibility(View.VISIBLE);
                            txnStatusText.setVisibility(View.VISIBLE);
                            txnIdText.setVisibility(View.VISIBLE);
                            txnDetailsText.setVisibility(View.VISIBLE);
                            verifyButton.setVisibility(View.VISIBLE);

                            txnStatusText.setText("Transaction " + (txnStatus.equalsIgnoreCase("pending") ? "Pending" : "Failed"));
                            txnIdText.setText("Tranaction ID : " + txnId);
                            txnDetailsText.setText(txnMessage);

                        } else {


                            qrCodeImage.setVisibility(View.VISIBLE);
                            scanQrNote.setVisibility(View.VISIBLE);
                            txnStatusText.setVisibility(View.GONE);
                            txnIdText.setVisibility(View.GONE);
                            txnDetailsText.setVisibility(View.GONE);
                            verifyButton.setVisibility(View.VISIBLE);

                        }

                    } else if (status.equalsIgnoreCase("FALSE")) {

                        String message = "";

                        if (jsonObject.has("message")) {

                            message = jsonObject.getString("message");

                        } else {


                            message = "Error occurred please try again";


                        }

                        AppUtils
                                .showToastMessage(context, message);

                    }
                } catch (JSONException exception) {
                    exception.printStackTrace();
                }

            }

            @Override
            public void onError(String s) {

                AppUtils
                        .showToastMessage(context, s);

            }
        }, checkPaymentStatusRequest, NativeLib.getAdminUrl(1), "paytm/createqrcode", "POST", AppUtils.isSpecialCode(clientId), AppUtils.isSpecialCode(clientId)).execute(new Void[0]);

    }

    /**
     * Backs the verify button. Its response uses the short keys txnStatus, txnId and txnMessage
     * rather than the onlinePaymentTxn* keys and carries no QR, so the cached qrImage is drawn
     * again. The button exists only on the scan-and-pay row, which is also where qrCodeImage and
     * the status views come from.
     */
    private void checkTxnStatus() {

        HashMap<String, String> checkPaymentStatusRequest = new HashMap<>();
        checkPaymentStatusRequest.put("yms_id", ymsId);
        checkPaymentStatusRequest.put("contract_no", contractNo);
        checkPaymentStatusRequest.put("client_id", String.valueOf(clientId));
        checkPaymentStatusRequest.put("yard_code", loginId);
        checkPaymentStatusRequest.put("parking_fee", amountPaid);
        new JsonRequestTask(context, new JsonRequestTask.JsonResponseListener() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                try {

                    String status = "";

                    if (jsonObject.has("response_status")) {

                        status = jsonObject.getString("response_status");
                    }
                    if (status.equalsIgnoreCase("TRUE")) {

                        // Updating txnStatus here is what lets submitForm accept the scan-and-pay
                        // field once this reports success.
                        txnStatus = jsonObject.optString("txnStatus");
                        txnId = jsonObject.optString("txnId");
                        txnMessage = jsonObject.optString("txnMessage");



                        if (qrImage.length() > 0 && !qrImage.equalsIgnoreCase("na")) {

                            Bitmap qrBitmap;

                            qrBitmap = AppUtils.decodeBase64Bitmap(qrImage);
                            qrCodeImage.setImageBitmap(qrBitmap);

                        }


                        if (txnStatus.equalsIgnoreCase("success")) {

                            qrCodeImage.setVisibility(View.GONE);
                            scanQrNote.setVisibility(View.GONE);
                            txnStatusText.setVisibility(View.VISIBLE);
                            txnIdText.setVisibility(View.VISIBLE);
                            txnDetailsText.setVisibility(View.VISIBLE);
                            verifyButton.setVisibility(View.GONE);

                            txnStatusText.setText("Transaction Successful");
                            txnIdText.setText("Tranaction ID : " + txnId);
                            txnDetailsText.setText(txnMessage);

                        } else if (txnStatus.equalsIgnoreCase("pending") || txnStatus.equalsIgnoreCase("failure")) {

                            qrCodeImage.setVisibility(View.VISIBLE);
                            scanQrNote.setVisibility(View.VISIBLE);
                            txnStatusText.setVisibility(View.VISIBLE);
                            txnIdText.setVisibility(View.VISIBLE);
                            txnDetailsText.setVisibility(View.VISIBLE);
                            verifyButton.setVisibility(View.VISIBLE);

                            txnStatusText.setText("Transaction " + (txnStatus.equalsIgnoreCase("pending") ? "Pending" : "Failed"));
                            txnIdText.setText("Tranaction ID : " + txnId);
                            txnDetailsText.setText(txnMessage);

                        } else {


                            qrCodeImage.setVisibility(View.VISIBLE);
                            scanQrNote.setVisibility(View.VISIBLE);
                            txnStatusText.setVisibility(View.GONE);
                            txnIdText.setVisibility(View.GONE);
                            txnDetailsText.setVisibility(View.GONE);
                            verifyButton.setVisibility(View.VISIBLE);

                        }

                    } else if (status.equalsIgnoreCase("FALSE")) {

                        String message = "";

                        if (jsonObject.has("message")) {

                            message = jsonObject.getString("message");

                        } else {


                            message = "Error occurred please try again";


                        }

                        AppUtils
                                .showToastMessage(context, message);

                    }
                } catch (JSONException exception) {
                    exception.printStackTrace();
                }

            }

            @Override
            public void onError(String s) {

                AppUtils
                        .showToastMessage(context, s);

            }
        }, checkPaymentStatusRequest, NativeLib.getAdminUrl(1), "paytm/txnstatus", "POST", AppUtils.isSpecialCode(clientId), AppUtils.isSpecialCode(clientId)).execute(new Void[0]);

    }

    /**
     * Turns an amount string into a whole number, rounding half up with Math.round: "12.4" gives
     * 12 and "12.5" gives 13. Text that Double.parseDouble rejects is tried again with
     * Integer.parseInt, which throws NumberFormatException for input such as "" or "NA", so the
     * caller sees the exception.
     */
    private int parseAmount(String amount) {
        long round;
        try {
            round = Math.round(Double.parseDouble(amount));
        } catch (NumberFormatException ex) {
            return Integer.parseInt(amount);
        }
        return (int) round;
    }

    /**
     * Handles request code 1, the location permission asked for in checkLocationPermission. On a
     * grant with network access it reads the location; otherwise it only shows a message. Every
     * other request code goes to the superclass.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        switch (requestCode) {
            case 1:
                if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (NetworkUtils.isNetworkAvailable(context)) {

                        fetchLocation();
                    } else {

                        AppUtils
                                .showNetworkErrorSnackbar(context);
                    }
                } else {
                    AppUtils
                            .showToastMessage(context, "Please allow location permission");
                }
                return;

            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                return;
        }
    }

    /**
     * Receives photos for the image field chosen in imageClickListener. Code 111 is the in-app
     * camera, which returns a file path in the "result" extra. Code 112 is the gallery, whose URI
     * is resolved to a path and then resized and saved by ImageStamper. Other codes, such as the
     * date settings screen opened with code 0, return early.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            super.onActivityResult(requestCode, resultCode, data);
            if (resultCode == RESULT_OK) {
                String imagePath;
                if (requestCode == 111) {
                    imagePath = data.getStringExtra("result");
                } else if (requestCode == 112) {
                    String selectedPath = AppUtils.getFilePathFromUri(context, data);
                    imagePath = ImageStamper.resizeAndSaveImage(context, selectedPath, 75);
                } else {
                    return;
                }

                // The path is stored at selectedImagePosition and a 100 by 100 sampled thumbnail
                // goes into fieldImage. An empty path, or an image that does not decode, falls
                // through to the placeholder icon; with an empty path fieldValues keeps its old
                // value.
                if (imagePath.length() > 0) {
                    fieldValues[selectedImagePosition] = imagePath;
                    Bitmap bitmap = AppUtils.decodeSampledBitmap(100, 100, imagePath);
                    if (bitmap != null) {
                        fieldImage.setImageBitmap(bitmap);
                        return;
                    }
                }
                fieldImage.setImageResource(R.drawable.image_icon);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Turns the collected request parameters into the map that is finally posted. Image parameters
     * are uploaded and replaced by their stored location, and other values are copied with blanks
     * turned into "NA". The upload runs in doInBackground; onPostExecute then posts the map
     * through submitExitDetails unless the receipt photo failed.
     */
    private class ImageUploadTask extends AsyncTask<Void, Void, HashMap<String, String>> {
        private String lastUploadedUrl;
        private HashMap<String, String> uploadedUrls = new HashMap<>();
        private List<RequestParam> requestList;

        ImageUploadTask(List<RequestParam> requestList) {
            this.requestList = requestList;
        }

        @Override
        protected HashMap<String, String> doInBackground(Void... voids) {

            try {

                // Uploads are grouped under the configured prefix by lead date, YMS id and request
                // type. Example: prefix "img/", lead date "L", id "Y1" and type "T" give
                // "img/L/Y1/T/".
                String uploadPath = imageUploadPath + leadDate + "/" + ymsId + "/" + reqType + "/";


                for (RequestParam param : requestList) {

                    String key = param.getKey();
                    String value = param.getValue();
                    int type = param.getType();
                    int bucketType = param.getBucketType();

                    // Type 2 parameters carry a local file path; their type comes from
                    // AppUtils.classifyCode applied to the field type in submitForm.
                    if (type == 2) {
                        File file = new File(value);
                        value.substring(value.lastIndexOf(".") + 1);

                        // A file that no longer exists is sent as "NA" instead of stopping the
                        // other uploads.
                        if (!file.exists()) {
                            uploadedUrls.put(key, "NA");
                            continue;
                        }

                        String name = file.getName();
                        // The stored name is the parameter key, a timestamp and the original
                        // extension including its dot. A file name with no dot makes substring(-1)
                        // throw, which ends the loop through the catch below.
                        String extension = name.substring(name.lastIndexOf("."));
                        String fileName = key + "-" + AppUtils.getFileTimestamp() + extension;


                        // Bucket type 1 uses the public upload and records the URL it returns. Any
                        // other bucket type uses the private upload and records only the relative
                        // path plus the file name.
                        if (bucketType == 1) {
                            lastUploadedUrl = S3ImageUploader.uploadToPublicBucket(context, file, uploadPath, fileName);
                            uploadedUrls.put(key, lastUploadedUrl);
                        } else {
                            lastUploadedUrl = S3ImageUploader.uploadToPrivateBucket(context, file, uploadPath, fileName);
                            uploadedUrls.put(key, uploadPath + fileName);
                        }

                    } else {
                        // Non-file parameters pass through, with an empty value replaced by "NA".
                        uploadedUrls.put(key, value.length() > 0 ? value : "NA");
                    }

                }

            } catch (Exception e) {
                e.printStackTrace();

                // Any exception marks ReceiptPhoto as "NA", whichever parameter failed.
                // onPostExecute then blocks the post, and entries uploaded before the failure stay
                // in the map.
                uploadedUrls.put("ReceiptPhoto", "NA");
            }

            return uploadedUrls;
        }


        @Override
        protected void onPostExecute(HashMap<String, String> uploadedUrls) {
            super.onPostExecute(uploadedUrls);
            if (progressHud != null && progressHud.isShowing()) progressHud.dismiss();

            // A receipt entry of "NA", from a missing file or any upload exception, stops here
            // with a toast. A map without a ReceiptPhoto key always goes on to the direct exit
            // post.
            if (uploadedUrls.containsKey("ReceiptPhoto") && uploadedUrls.get("ReceiptPhoto").equalsIgnoreCase("NA")) {
                AppUtils
                        .showToastMessage(getApplicationContext(), "Failed to upload receipt bill photo copy");
            } else {
                submitExitDetails("post/v1/vehicledirectexitdetails", uploadedUrls);
            }


        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The progress indicator opens before the background work starts and is dismissed at
            // the top of onPostExecute.
            progressHud = ProgressHud.show(context, "Image upload...", true, false);
        }
    }

    /**
     * Offers gallery or camera for the image field picked in imageClickListener. Each choice
     * dismisses the dialog before the permission check.
     */
    private void showImageSourceDialog() {

        imagePickerDialog = new PickerDialog(context, new PickerDialog.PickerListener() {
            @Override
            public void onGallery() {

                imagePickerDialog.dismiss();
                requestGalleryAccess();
            }

            @Override
            public void onCamera() {
                imagePickerDialog.dismiss();
                requestCameraAccess();
            }
        });
        imagePickerDialog.show();
    }

    /**
     * When AppUtils.isMarshmallowOrAbove holds and a storage permission is not granted, asks for
     * both with code 102; otherwise opens the gallery at once.
     */
    public void requestGalleryAccess() {
        if (AppUtils.isMarshmallowOrAbove() && hasStoragePermission()) {
            requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 102);
        } else {
            openGallery();
        }
    }

    /**
     * Returns true when read or write external storage permission is not granted, which is the
     * case where requestGalleryAccess asks for them.
     */
    private boolean hasStoragePermission() {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Opens any app that can pick from external images with request code 112, matching the gallery
     * branch in onActivityResult. If no such app exists, a toast is shown instead.
     */
    private void openGallery() {

        screenIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        try {
            startActivityForResult(screenIntent, 112);
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(this, "There are no gallery applications installed.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Rebuilds the button row of an option field from its SearchOptions. The name is the label;
     * getIncludeExpired picks the field's own colour from colors over grey; getIncludeClosed sets
     * enabled; getShowArchived decides whether a click listener is attached. Button ids are option
     * indices, which optionClickListener compares. A highlighted option with no matching colors
     * entry throws, and the catch skips the remaining buttons.
     */
    private void buildOptionButtons(final int position, LinearLayout linearLayout, final List<SearchOptions> options,
                                    final JSONArray colors, int shape) {
        // Clearing first lets checkPaymentStatus rebuild the same layout without duplicating
        // buttons.
        linearLayout.removeAllViews();
        try {
            final List<Button> buttons = new ArrayList<>();
            for (int i = 0; i < options.size(); i++) {
                Button b;
                View v;
                LinearLayout.LayoutParams l;

                boolean clickable = options.get(i).getShowArchived();
                v = inflater.inflate(R.layout.layout_hoz_button, null);
                b = (Button) v.findViewById(R.id.btn_hoz_value);
                b.setId(i);
                b.setTextSize(14.0f);
                b.setText(options.get(i).getName());

                l = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                l.setMargins(5, 5, 5, 5);
                l.gravity = Gravity.CENTER;
                b.setGravity(Gravity.CENTER);

                b.setPadding(10, 3, 10, 3);

                if (options.get(i).getIncludeExpired()) {
                    AppUtils.setButtonStyle(context, shape, b, colors.getString(i));
                } else {
                    AppUtils.setButtonStyle(context, shape, b, "#D2D2D2");
                }

                // A disabled button ignores taps even when a listener is attached below.
                b.setEnabled((options.get(i).getIncludeClosed()));

                // The shared buttons list is filled as the loop runs, so every listener sees the
                // full list by the time a tap arrives.
                buttons.add(b);

                linearLayout.addView(v, l);

                if (clickable) {
                    b.setOnClickListener(optionClickListener(b, position, options, shape, colors, buttons));
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Called before renderFields, so the form is visible while its rows are added.
     */
    private void showForm() {

        emptyText.setVisibility(View.GONE);
        scrollView.setVisibility(View.VISIBLE);
        nextButton.setVisibility(View.VISIBLE);

    }

    /**
     * Starts the in-app camera screen with the field title as displayName. It answers with code
     * 111 and a "result" path extra, handled in onActivityResult.
     */
    private void openCamera() {


        screenIntent = new Intent(context, CameraActivityNew.class);
        screenIntent.putExtra("displayName", fieldList.get(selectedImagePosition).getTitle());
        startActivityForResult(screenIntent, 111);
    }

    /**
     * Records which field index and ImageView the picked image belongs to, then shows the source
     * dialog. onActivityResult relies on both fields.
     */
    private View.OnClickListener imageClickListener(final Integer position, final ImageView imageView) {
        return new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                selectedImagePosition = position;
                fieldImage = imageView;
                showImageSourceDialog();
            }
        };
    }

    /**
     * Same pattern as requestGalleryAccess, asking for camera and write storage with code 101.
     */
    public void requestCameraAccess() {
        if (AppUtils.isMarshmallowOrAbove() && hasCameraPermission()) {
            requestPermissions(new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 101);
        } else {
            openCamera();
        }

    }

    /**
     * Returns true when camera or write storage permission is not granted.
     */
    private boolean hasCameraPermission() {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED;
    }

    /**
     * GONE rather than INVISIBLE, so hidden rows take no space in the form.
     */
    private void setVisibilityFlag(boolean visible, View view) {
        view.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Recomputes charges from a day count string and shows one more day than given: parkingDays =
     * days + 1. The day charge is capped at maxAmount, multiplied by serviceCharge and rounded,
     * then the advance is subtracted with a floor of zero. Example: days "4", 100 per day, cap
     * 400, serviceCharge 1.18, advance 100: 5 days give 500, capped to 400, times 1.18 is 472, so
     * amountPaid is 372.
     */
    private void updateParkingDays(String days) {

        int parkingDays = Integer.parseInt(days) + 1;

        int max = parseAmount(maxAmount);
        int perDay = parseAmount(chargePerDay);
        int advance = parseAmount(advancePaid);

        int charge = perDay * parkingDays;
        int total = (int) Math.round((charge > max ? (double) max : charge) * serviceCharge.doubleValue());

        int due = total - advance;
        due = due < 0 ? 0 : due;

        totalAmount = String.valueOf(total);
        advancePaid = String.valueOf(advance);
        amountPaid = String.valueOf(due);
        // With no amount or day rows found (all positions 0) only the string fields change. The
        // single & evaluates every comparison but gives the same result as &&.
        if ((totalAmountPosition == 0) & (advancePaidPosition == 0) & (amountPaidPosition == 0) & (parkingDaysPosition == 0)) {
            return;
        }

        // Each row is written only if it exists and its value view is an EditText. Amounts go
        // through AppUtils.formatRupeeAmount, and submitForm later strips them back to digits.
        if (totalAmountPosition != 0 && valueViews.get(totalAmountPosition) instanceof EditText) {
            ((EditText) valueViews.get(totalAmountPosition)).setText(AppUtils.formatRupeeAmount(totalAmount));
        }

        if (advancePaidPosition != 0 && valueViews.get(advancePaidPosition) instanceof EditText) {
            ((EditText) valueViews.get(advancePaidPosition)).setText(AppUtils.formatRupeeAmount(advancePaid));
        }
        if (amountPaidPosition != 0 && valueViews.get(amountPaidPosition) instanceof EditText) {
            ((EditText) valueViews.get(amountPaidPosition)).setText(AppUtils.formatRupeeAmount(amountPaid));
        }

        // Only the day counter's fieldValues entry is written here. The amount rows get theirs
        // from their text watchers when setText fires.
        if (parkingDaysPosition != 0 && valueViews.get(parkingDaysPosition) instanceof TextView) {
            ((TextView) valueViews.get(parkingDaysPosition)).setText(String.valueOf(parkingDays));
            fieldValues[parkingDaysPosition] = String.valueOf(parkingDays);
        }

    }

    /**
     * Posts the final exit record to the given service path with clientId added; the map is
     * changed in place. On TRUE it opens StepOneScreen when pageOne is set, otherwise
     * StepThreeScreen when pageThree is set, each with page_no "2" and the record identifiers;
     * otherwise it returns home.
     */
    private void submitExitDetails(String serviceName, HashMap<String, String> requestValue) {


        requestValue.put("clientId", String.valueOf(clientId));

        new JsonRequestTask(context, new JsonRequestTask.JsonResponseListener() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                try {

                    String status = "";

                    if (jsonObject.has("response_status")) {

                        status = jsonObject.getString("response_status");

                    }

                    if (status.equalsIgnoreCase("TRUE")) {

                        if (pageOne) {

                            screenIntent = new Intent(StepExitScreen.this, StepOneScreen.class);
                            screenIntent.putExtra("login_id", loginId);
                            screenIntent.putExtra("req_type", reqType);
                            screenIntent.putExtra("yms_id", ymsId);
                            screenIntent.putExtra("lead_date", leadDate);
                            screenIntent.putExtra("contract_no", contractNo);
                            screenIntent.putExtra("page_no", "2");
                            screenIntent.putExtra("lead_from", leadFrom);
                            screenIntent.putExtra("fragment_position", fragmentPosition);

                            startActivity(screenIntent);

                            finish();

                        } else if (pageThree) {

                            screenIntent = new Intent(StepExitScreen.this, StepThreeScreen.class);
                            screenIntent.putExtra("login_id", loginId);
                            screenIntent.putExtra("req_type", reqType);
                            screenIntent.putExtra("yms_id", ymsId);
                            screenIntent.putExtra("lead_date", leadDate);
                            screenIntent.putExtra("contract_no", contractNo);
                            screenIntent.putExtra("page_no", "2");
                            screenIntent.putExtra("lead_from", leadFrom);
                            screenIntent.putExtra("fragment_position", fragmentPosition);
                            startActivity(screenIntent);

                            finish();

                        } else {
                            // Fragment position 20 is forwarded as it is; any other value returns
                            // home at position 2.
                            if (fragmentPosition == 20) {
                                sendHomeBroadcast(20);
                            } else {
                                sendHomeBroadcast(2);
                            }


                        }


                    } else if (status.equalsIgnoreCase("FALSE")) {

                        // A FALSE status reads its message from yms_status, while the payment
                        // calls read message.
                        String message = "";

                        if (jsonObject.has("yms_status")) {

                            message = jsonObject.getString("yms_status");
                        } else {


                            message = "Error occurred please try again";
                        }

                        AppUtils
                                .showToastMessage(context, message);

                    }

                } catch (JSONException exception) {
                    exception.printStackTrace();
                }
            }

            @Override
            public void onError(String message) {

                AppUtils
                        .showToastMessage(context, message);
            }

        }, requestValue, serviceName, "POST", AppUtils.isSpecialCode(clientId), AppUtils.isSpecialCode(clientId)).execute(new Void[0]);
    }

    /**
     * Validates each enabled field in order and builds requestParams, stopping at the first error
     * with a toast. Mandatory fields are those whose pageCount (the mandatory_field key) is 1.
     * After the fields come the fixed identity parameters; then an asynchronous address lookup
     * runs, and its callback appends address and coordinates and either uploads online or saves
     * offline. requestParams and requestParam are instance fields, so the callback appends to the
     * same list built here.
     */
    public void submitForm() {

        try {

            String fieldValue = "";
            int bucketType = 0;
            requestParams = new ArrayList<>();

            // An empty field list skips everything, so the tap does nothing.
            if (fieldList.size() > 0) {

                for (int i = 0; i < fieldList.size(); i++) {


                    // Untouched fields are null in fieldValues and are sent as an empty string
                    // with bucket type 0.
                    if (fieldValues[i] != null) {
                        bucketType = 0;
                        // Type 7 (the image row) and type 8 keep their value unchanged and take
                        // the bucket type from the first inputValues entry. Every other value is
                        // upper-cased.
                        if (fieldList.get(i).getMaxCount() == 7 || fieldList.get(i).getMaxCount() == 8) {
                            fieldValue = fieldValues[i];
                            bucketType = fieldList.get(i).getSelectedItems().getInt(0);
                        } else {
                            fieldValue = fieldValues[i].toUpperCase();

                            // Amount fields arrive formatted from the charge calculations or typed
                            // after a currency symbol, and both passes reduce them to digits.
                            // Example: "₹1,250" loses the symbol and comma in the first pass
                            // (non-word characters) and stays "1250" in the second, which also
                            // drops letters and underscores. A decimal point is removed too, so
                            // "12.50" becomes "1250".
                            if (fieldList.get(i).getSubtitle().equalsIgnoreCase("Total Amount") || fieldList.get(i).getSubtitle().equalsIgnoreCase("Advance Paid")
                                    || fieldList.get(i).getSubtitle().equalsIgnoreCase("Amount Paid") || fieldList.get(i).getSubtitle().equalsIgnoreCase("Actual Amount Paid")) {
                                if (fieldValue.length() > 0) {
                                    fieldValue = fieldValue.replaceAll("[\\W]", "");
                                }
                                if (fieldValue.length() > 0) {
                                    fieldValue = fieldValue.replaceAll("[^\\d]", "");
                                }
                            }

                        }
                    } else {
                        fieldValue = "";

                        bucketType = 0;
                    }



                    // Mandatory branch. Disabled, and so hidden, fields are skipped entirely even
                    // when mandatory.
                    if (fieldList.get(i).getPageCount() == 1) {

                        if (fieldList.get(i).getEnabled()) {

                            // Fields whose hidden name contains SMS are sent without any check,
                            // even when empty.
                            if (fieldList.get(i).getSubtitle().toUpperCase().contains("SMS")) {
                                requestParam = new RequestParam(fieldList.get(i).getQuery(), fieldValue, (AppUtils.classifyCode(fieldList.get(i).getMaxCount())), bucketType);

                                requestParams.add(requestParam);
                            } else if (fieldList.get(i).getSubtitle().equalsIgnoreCase("scan & pay")) {
                                if (txnStatus.equalsIgnoreCase("success")) {
                                    requestParam = new RequestParam(fieldList.get(i).getQuery(), "1", (AppUtils.classifyCode(fieldList.get(i).getMaxCount())), bucketType);

                                    requestParams.add(requestParam);
                                } else {
                                    AppUtils
                                            .showToastMessage(context, "QR Code transaction is not successful");

                                    return;
                                }
                            }
                            else {
                                // An empty mandatory value stops submission and names the field.
                                if (TextUtils.isEmpty(fieldValue)) {

                                    AppUtils
                                            .showToastMessage(context, "Please select " + fieldList.get(i).getTitle());

                                    return;
                                }
                                else if (fieldList.get(i).getSubtitle().equalsIgnoreCase("Mobile No")) {

                                    // Mobile numbers need at least ten characters and must pass
                                    // AppUtils.isValidMobile. The length filter from renderFields
                                    // also caps them at ten.
                                    if (fieldValue.length() < 10) {
                                        AppUtils
                                                .showToastMessage(context, "Invalid " + fieldList.get(i).getTitle());
                                        return;

                                    } else {

                                        boolean isValid = AppUtils.isValidMobile(fieldValue);
                                        if (!isValid) {
                                            AppUtils
                                                    .showToastMessage(context, "Invalid " + fieldList.get(i).getTitle());
                                            return;
                                        }

                                    }
                                } else if (fieldList.get(i).getSubtitle().equalsIgnoreCase("Amount Paid")) {

                                    // Amount Paid is accepted only as plain digits after the
                                    // cleaning above.
                                    if (fieldValue.length() > 0 && fieldValue.matches("[0-9]+")) {
                                        int a = Integer.parseInt(fieldValue);

                                        if (a < 0) {

                                            fieldValue = "0";
                                        }

                                    } else {

                                        AppUtils
                                                .showToastMessage(context, "Invalid Amount");
                                        return;
                                    }
                                } else if (fieldList.get(i).getSubtitle().equalsIgnoreCase("Parking Days")) {

                                    // Parking days must reach minParkingDays. A non-numeric value
                                    // throws here, and the outer catch ends submission without a
                                    // message.
                                    int a = Integer.parseInt(fieldValue);

                                    if (minParkingDays > a) {

                                        AppUtils
                                                .showToastMessage(context, "No of parking days not less than " + minParkingDays + " days");

                                        return;
                                    }
                                } else if (fieldList.get(i).getSubtitle().equalsIgnoreCase("Ediig Buyer Contact")) {

                                    // The buyer contact field uses the same ten-character and
                                    // isValidMobile rules as Mobile No.
                                    if (fieldValue.length() < 10) {
                                        AppUtils
                                                .showToastMessage(context, "Invalid " + fieldList.get(i).getTitle());
                                        return;

                                    } else {

                                        boolean isValid = AppUtils.isValidMobile(fieldValue);
                                        if (!isValid) {
                                            AppUtils
                                                    .showToastMessage(context, "Invalid " + fieldList.get(i).getTitle());
                                            return;
                                        }

                                    }
                                }
                                // Mandatory values that passed every check are added with their
                                // query key, classified type and bucket type.
                                requestParam = new RequestParam(fieldList.get(i).getQuery(), fieldValue, (AppUtils.classifyCode(fieldList.get(i).getMaxCount())), bucketType);

                                requestParams.add(requestParam);
                            }
                        }
                    } else { // optional field

                        // Optional fields are sent whenever they are enabled, even if empty; only
                        // a non-empty Mobile No is validated.
                        if (fieldList.get(i).getEnabled()) {
                            if (fieldList.get(i).getSubtitle().equalsIgnoreCase("Mobile No") && !fieldValue.isEmpty()) {

                                if (fieldValue.length() < 10) {
                                    AppUtils
                                            .showToastMessage(context, "Invalid " + fieldList.get(i).getTitle());
                                    return;

                                } else {

                                    boolean isValid = AppUtils.isValidMobile(fieldValue);
                                    if (!isValid) {
                                        AppUtils
                                                .showToastMessage(context, "Invalid " + fieldList.get(i).getTitle());
                                        return;
                                    }

                                }
                            }

                            requestParam = new RequestParam(fieldList.get(i).getQuery(), fieldValue, (AppUtils.classifyCode(fieldList.get(i).getMaxCount())), bucketType);
                            requestParams.add(requestParam);
                        }

                    }


                }

                // Fixed parameters sent with every submission: device_type and HitBy are "0",
                // pagecount comes from resolvePageCount, and the app version gets an "A - "
                // prefix.
                requestParam = new RequestParam("userid", loginId, 1, 0);
                requestParams.add(requestParam);
                requestParam = new RequestParam("device_type", "0", 1, 0);
                requestParams.add(requestParam);
                requestParam = new RequestParam("HitBy", "0", 1, 0);
                requestParams.add(requestParam);
                requestParam = new RequestParam("ymsid", ymsId, 1, 0);
                requestParams.add(requestParam);
                requestParam = new RequestParam("pagecount", resolvePageCount(), 1, 0);
                requestParams.add(requestParam);
                requestParam = new RequestParam("leadDate", leadDate, 1, 0);
                requestParams.add(requestParam);
                requestParam = new RequestParam("app_version", "A - " + AppUtils.getVersionForCode(clientId), 1, 0);
                requestParams.add(requestParam);




                // The address lookup uses the coordinates last read by fetchLocation, 0.0 if there
                // is no fix yet. Everything after it happens in the callback, so submitForm
                // returns before the record is sent.
                new ReverseGeocodeTask(context, true, new ReverseGeocodeTask.AddressCallback() {
                    @Override
                    public void onAddress(String address) {
                        try {

                            requestParam = new RequestParam("Address", address, 1, 0);
                            requestParams.add(requestParam);
                            requestParam = new RequestParam("Logitude", String.valueOf(longitude), 1, 0);
                            requestParams.add(requestParam);
                            requestParam = new RequestParam("Latitude", String.valueOf(latitude), 1, 0);
                            requestParams.add(requestParam);



                            // A YMS id that is empty, "NA" or "null" stops submission with an
                            // error dialog once the address lookup has finished.
                            if (ymsId.length() > 0 && !ymsId.equalsIgnoreCase("NA") && !ymsId.equalsIgnoreCase("null")) {

                                if (NetworkUtils.isNetworkAvailable(context)) {
                                    // entryMode "1" marks an online submission; the upload task
                                    // posts the record when it finishes.
                                    requestParam = new RequestParam("entryMode", "1", 1, 0);
                                    requestParams.add(requestParam);




                                    // send data to server
                                    new ImageUploadTask(requestParams).execute();


                                } else {


                                    // Without network the record gets entryMode "0" and is saved
                                    // as a JSON array of key, value, type and bucket_type objects,
                                    // the same shape as the online parameter list. The file is
                                    // named after the YMS id, so a later offline save for the same
                                    // id uses the same file name.
                                    requestParam = new RequestParam("entryMode", "0", 1, 0);
                                    requestParams.add(requestParam);


                                    String strOfflinePath = "/" + clientName + "/YMS/Offline/DirectExit/vd/";
                                    String fileDataInString = "";


                                    final JSONArray records = new JSONArray();

                                    for (RequestParam request : requestParams) {
                                        final JSONObject record = new JSONObject();
                                        record.put("key",
                                                request.getKey());
                                        record.put("value",
                                                request.getValue());
                                        record.put("type", request.getType());
                                        record.put("bucket_type", request.getBucketType());
                                        records.put(record);
                                    }

                                    // The directory is created first; the write then targets the
                                    // app files directory plus the same relative path.
                                    AppUtils.createDirectory(context, strOfflinePath);


                                    String fileName = ymsId + ".json";
                                    fileDataInString = records.toString();

                                    String strOfflinePathTemp = context.getFilesDir().getPath() + strOfflinePath;


                                    try {
                                        // Only a successful write updates the local record through
                                        // dbHelper and navigates on. A failed write shows a toast
                                        // and keeps the screen open.
                                        if (AppUtils.writeEncryptedFile(strOfflinePathTemp, fileName, fileDataInString)) {

                                            dbHelper.updateRepoDate(ymsId, reqType, "1", "NA", AppUtils.isSpecialCode(clientId));

                                            if (pageOne) {

                                                screenIntent = new Intent(StepExitScreen.this, StepOneScreen.class);
                                                screenIntent.putExtra("login_id", loginId);
                                                screenIntent.putExtra("req_type", reqType);
                                                screenIntent.putExtra("yms_id", ymsId);
                                                screenIntent.putExtra("lead_date", leadDate);
                                                screenIntent.putExtra("contract_no", contractNo);
                                                screenIntent.putExtra("page_no", "2");
                                                screenIntent.putExtra("lead_from", leadFrom);
                                                screenIntent.putExtra("fragment_position", fragmentPosition);
                                                startActivity(screenIntent);

                                                finish();

                                            } else if (pageThree) {

                                                screenIntent = new Intent(StepExitScreen.this, StepThreeScreen.class);
                                                screenIntent.putExtra("login_id", loginId);
                                                screenIntent.putExtra("req_type", reqType);
                                                screenIntent.putExtra("yms_id", ymsId);
                                                screenIntent.putExtra("lead_date", leadDate);
                                                screenIntent.putExtra("contract_no", contractNo);
                                                screenIntent.putExtra("page_no", "2");
                                                screenIntent.putExtra("lead_from", leadFrom);
                                                screenIntent.putExtra("fragment_position", fragmentPosition);

                                                startActivity(screenIntent);

                                                finish();

                                            } else {
                                                if (fragmentPosition == 20) {
                                                    sendHomeBroadcast(20);
                                                } else {
                                                    sendHomeBroadcast(2);
                                                }

                                            }


                                        } else {
                                            AppUtils
                                                    .showToastMessage(context, "File not saved try again");
                                        }
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }


                                }
                            } else {
                                showErrorDialog(context, "YMS ID is required");
                            }

                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                }, latitude, longitude).execute(new Void[0]);

            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Handles a tap on an option button. The tapped option is coloured and marked highlighted, all
     * others greyed, and its name stored as the field value. For the payment mode field the value
     * is then replaced by "1" for cash or "2" for anything else, later rows are shown or hidden by
     * token with the same rules as checkPaymentStatus, and a QR is requested when online is chosen
     * and none is cached.
     */
    private View.OnClickListener optionClickListener(final Button button, final int position, final List<SearchOptions> options, final int shape, final JSONArray colors, final List<Button> buttons) {


        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The loop bound is the field's current filter list, while indexing uses the
                    // options and buttons captured at build time. checkPaymentStatus keeps them
                    // aligned by rebuilding the buttons right after it replaces the filters.
                    for (int i = 0; i < fieldList.get(position).getFilters().size(); i++) {
                        if (button.getId() == i) {
                            AppUtils.setButtonStyle(context, shape, buttons.get(i), colors.getString(i));
                            options.get(i).setIncludeExpired(true);


                            fieldValues[position] = options.get(i).getName();


                        } else {
                            AppUtils.setButtonStyle(context, shape, buttons.get(i), "#D2D2D2");
                            options.get(i).setIncludeExpired(false);

                        }
                    }


                    // The field keeps the tapped button as its anchor view and the updated options
                    // as its filters, so a later rebuild shows the same highlight.
                    fieldList.get(position).setAnchorView(button);
                    fieldList.get(position).setFilters(options);


                    if (fieldList.get(position).getSubtitle().toLowerCase().equalsIgnoreCase("payment mode")) {

                        // Any mode name other than cash, in any letter case, counts as online.
                        String k = String.valueOf(options.get(button.getId()).getName().equalsIgnoreCase("cash") ? 1 : 2);
                        fieldValues[position] = k;

                        for (int next = position + 1; next < fieldList.size(); next++) {

                            if (fieldList.get(next).getToken().equalsIgnoreCase("3")) {
                                if (fieldList.get(next).getSubtitle().equalsIgnoreCase("Actual Amount Paid")) {
                                    if (hasWaiver) {
                                        fieldList.get(next).setEnabled(true);
                                    }
                                } else {
                                    fieldList.get(next).setEnabled(true);
                                }
                            } else if (k.equalsIgnoreCase(fieldList.get(next).getToken())) {
                                fieldList.get(next).setEnabled(true);
                            } else if (!fieldList.get(next).getToken().equalsIgnoreCase("NA")) {
                                fieldList.get(next).setEnabled(false);
                            }

                            // payment type is online
                            if (k.equalsIgnoreCase("2") && k.equalsIgnoreCase(fieldList.get(next).getToken()) && (qrImage.equalsIgnoreCase("na") || qrImage.isEmpty())) {

                                // The QR request is made while scanning later rows for a token "2"
                                // row; qrImage is filled only when the response arrives.
                                createQrCode();
                            }

                            setVisibilityFlag(fieldList.get(next).getEnabled(), rowViews.get(next));
                        }
                    }

                } catch (JSONException exception) {
                    exception.printStackTrace();
                }
            }
        };
    }

    /**
     * Plus and minus handlers for the parking-day counter; direction 0 decrements and any other
     * value increments. The text view's id is its field index, set in renderFields, and is used to
     * store the new count in fieldValues. Charges are recomputed with recalcCharges, which unlike
     * updateParkingDays uses the count as shown without adding a day.
     */
    private View.OnClickListener dayCountClickListener(final TextView valueView, final int direction) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // renderFields fills the counter through updateParkingDays, so its text is numeric
                // by the time it is tapped.
                int days = Integer.parseInt(valueView.getText().toString());

                if (direction == 0) { // MINUS


                    // Decrementing stops at minParkingDays. With a minimum of 3 and a counter of
                    // 4, one tap gives 3 and the next tap shows the toast.
                    if (minParkingDays < days) {
                        days = days - 1;

                        recalcCharges(days);

                        valueView.setText(String.valueOf(days));

                        fieldValues[valueView.getId()] = valueView.getText().toString();

                    } else {

                        AppUtils
                                .showToastMessage(context, "No of parking days not less than " + minParkingDays + " days");

                    }


                } else { // PLUS
                    days = days + 1;
                    recalcCharges(days);
                    valueView.setText(String.valueOf(days));

                    fieldValues[valueView.getId()] = valueView.getText().toString();

                }
            }
        };
    }

    /**
     * Applies the same charge rule as updateParkingDays to an explicit day count: days times the
     * day charge, capped at maxAmount, times serviceCharge, rounded, minus the advance with a
     * floor of zero. Example: 3 days at 100 with cap 1000, serviceCharge 1.0 and advance 500 give
     * total 300 and amountPaid 0. The counter row itself is updated by the caller.
     */
    private void recalcCharges(int days) {

        int max = parseAmount(maxAmount);
        int perDay = parseAmount(chargePerDay);
        int advance = parseAmount(advancePaid);

        int charge = days * perDay;
        int total = (int) Math.round((charge > max ? (double) max : charge) * serviceCharge.doubleValue());

        int due = total - advance;
        due = due < 0 ? 0 : due;

        totalAmount = String.valueOf(total);
        advancePaid = String.valueOf(advance);
        amountPaid = String.valueOf(due);
        // Without any amount row only the string fields change; the day counter position is not
        // part of this test.
        if ((totalAmountPosition == 0) & (advancePaidPosition == 0) & (amountPaidPosition == 0)) {
            return;
        }

        if (totalAmountPosition != 0 && valueViews.get(totalAmountPosition) instanceof EditText) {
            ((EditText) valueViews.get(totalAmountPosition)).setText(AppUtils.formatRupeeAmount(totalAmount));
        }

        if (advancePaidPosition != 0 && valueViews.get(advancePaidPosition) instanceof EditText) {
            ((EditText) valueViews.get(advancePaidPosition)).setText(AppUtils.formatRupeeAmount(advancePaid));
        }
        if (amountPaidPosition != 0 && valueViews.get(amountPaidPosition) instanceof EditText) {
            ((EditText) valueViews.get(amountPaidPosition)).setText(AppUtils.formatRupeeAmount(amountPaid));
        }


    }

    /**
     * Keeps fieldValues[i] equal to the text of edit row i on every change. For Actual Amount Paid
     * it also keeps the symbol from AppUtils.getRupeeSymbol as a fixed prefix: text that loses it
     * is reset to the bare symbol with the cursor after it, and that setText runs this watcher
     * again with text that passes the check.
     */
    private TextWatcher fieldTextWatcher(final int i) {
        return new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                if (fieldList.get(i).getSubtitle().equalsIgnoreCase("Actual Amount Paid")) {

                    String prefix = AppUtils.getRupeeSymbol();
                    if (!s.toString().startsWith(prefix)) {

                        ((EditText) valueViews.get(i)).setText(prefix);
                        ((EditText) valueViews.get(i)).setSelection(prefix.length());
                    }
                }

                String v = "";
                if (s.length() > 0) {

                    v = s.toString();
                } else {

                    v = "";
                }

                // The stored value still includes the currency symbol and any separators;
                // submitForm strips them.
                fieldValues[i] = v;
            }
        };
    }

    /**
     * Check button on the buyer id row. It needs network access and a non-empty id before looking
     * the buyer up; id is the row index given to the button in renderFields.
     */
    private View.OnClickListener buyerIdClickListener(final int id, final EditText buyerIdEdit) {
        return new View.OnClickListener() {
            @Override
            public void onClick(final View v) {

                if (NetworkUtils.isNetworkAvailable(context)) {


                    if (TextUtils.isEmpty(buyerIdEdit.getText().toString())) {

                        AppUtils
                                .showToastMessage(context, "Ediig buyer id is required");

                    } else {

                        fetchBuyerDetails(id, buyerIdEdit.getText().toString());
                    }


                } else {

                    AppUtils.showToastResource(context, R.string.network_request);
                }

            }
        };
    }

    /**
     * Looks up a buyer by id and copies the name and mobile number into the two rows directly
     * after the buyer id row, so the page definition must place those rows at id + 1 and id + 2.
     * Absent keys become empty strings. A non-TRUE status leaves the rows untouched, and request
     * errors are only logged.
     */
    private void fetchBuyerDetails(final int id, String buyerId) {
        HashMap<String, String> params = new HashMap<>();
        params.put("BuyerId", buyerId);
        params.put("clientId", String.valueOf(clientId));
        new JsonRequestTask(context, new JsonRequestTask.JsonResponseListener() {
            @Override
            public void onSuccess(JSONObject jsonObject) {

                try {
                    String s = jsonObject.getString("response_status");
                    if (s.equalsIgnoreCase("TRUE")) {
                        String buyerName = "", buyerMobile = "";

                        if (jsonObject.has("buyer_name")) {
                            buyerName = jsonObject.getString("buyer_name");
                        }


                        if (jsonObject.has("buyer_mobile_no")) {
                            buyerMobile = jsonObject.getString("buyer_mobile_no");
                        }

                        // fieldValues is written before the views, so the values are kept even
                        // when a following row is not an EditText. Each EditText's watcher then
                        // stores the same text again.
                        fieldValues[id + 1] = buyerName;
                        fieldValues[id + 2] = buyerMobile;

                        if (valueViews.get(id + 1) instanceof EditText) {
                            ((EditText) valueViews.get(id + 1)).setText(buyerName);
                        }

                        if (valueViews.get(id + 2) instanceof EditText) {
                            ((EditText) valueViews.get(id + 2)).setText(buyerMobile);
                        }


                    }
                } catch (JSONException exception) {
                    exception.printStackTrace();
                }

            }

            @Override
            public void onError(String message) {

                Log.i("error", message);
            }
        }, params, "post/v1/ediigemddetails",
                "POST", AppUtils.isSpecialCode(clientId), AppUtils.isSpecialCode(clientId)).execute(new Void[0]);
    }

    /**
     * Builds the picked date as year-MM-dd, shifting the zero-based month by one: month index 0
     * and day 5 give "-01-05" after the year. For Vehicle Exit Date only today or earlier is
     * accepted, compared at day precision by formatting and reparsing today, and parking days are
     * then recomputed from the release date. Other date fields are stored as picked.
     */
    private DatePickerDialog.OnDateSetListener dateSetListener(final Integer position, final TextView valueView, final String fieldName) {
        return new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {


                String date = year + "-" + (AppUtils.formatTwoDigits(month + 1)) + "-" + AppUtils.formatTwoDigits(dayOfMonth);
                if (fieldName.equalsIgnoreCase("Vehicle Exit Date")) {
                    final DateFormat format = new SimpleDateFormat("yyy-MM-dd", Locale.ENGLISH);

                    try {
                        Date todaysDateWithoutTimestamp = format.parse(format.format(Calendar.getInstance().getTime())); // Without timestamp
                        Date enteredDate = format.parse(date);

                        if (enteredDate.before(todaysDateWithoutTimestamp) || (enteredDate.equals(todaysDateWithoutTimestamp))) {

                            valueView.setText(date);

                            fieldValues[position] = valueView.getText().toString();

                            // calcParkingDays also raises minParkingDays, so the counter cannot go
                            // below the days implied by the new exit date.
                            String calculatedDays = calcParkingDays(releaseDate, date);

                            updateParkingDays(calculatedDays);
                        } else {

                            AppUtils
                                    .showToastMessage(context, "Date should not greater than current date");

                            // A rejected date clears the shown text but keeps the previous
                            // fieldValues entry.
                            valueView.setText("");

                        }
                    } catch (ParseException e) {
                        e.printStackTrace();

                    }

                } else {
                    valueView.setText(date);
                    fieldValues[position] = valueView.getText().toString();
                }




            }
        };

    }

    /**
     * Adds the whole days between date1 and date2 (both yyyy-MM-dd) to noOfDays and sets
     * minParkingDays to that sum plus one. Example: noOfDays "2" with an exit date three days
     * after the release date gives "5" and a minimum of 6. Dividing by the milliseconds in a day
     * drops any part day. If either date does not parse, for example releaseDate "NA", the result
     * is noOfDays unchanged.
     */
    private String calcParkingDays(String date1, String date2) {
        DateFormat df1 = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        String day;
        try {
            Date startDate = df1.parse(date1);
            Date endDate = df1.parse(date2);
            long difference = endDate.getTime() - startDate.getTime();
            int days = (int) (difference / 86400000L);
            day = String.valueOf(Integer.parseInt(noOfDays) + days);

        } catch (ParseException ex) {
            ex.printStackTrace();
            day = noOfDays;
        }
        minParkingDays = Integer.parseInt(day) + 1;
        return day;
    }


    /**
     * Opens a date picker at today, limited by a range in days from the field's first inputValues
     * entry, where "NA" means no limits. Subtitles containing "pre", and the repossession and
     * entry date fields, allow range days back up to now; "post" allows now up to range days
     * ahead. Vehicle Exit Date starts at the release date when it is known and parses, else range
     * days back, and ends now. The picker opens only while AppUtils.isAutoTimeEnabled is true;
     * otherwise a dialog leads to the date settings.
     */
    private View.OnClickListener dateClickListener(final TextView valueView, final Integer position) {

        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (AppUtils.isAutoTimeEnabled(context)) {
                    final String fieldName = fieldList.get(position).getSubtitle();
                    calendar = Calendar.getInstance();
                    selectedYear = calendar.get(Calendar.YEAR);
                    selectedMonth = calendar.get(Calendar.MONTH);
                    selectedDay = calendar.get(Calendar.DAY_OF_MONTH);
                    datePickerDialog = new DatePickerDialog(context, dateSetListener(position, valueView, fieldName), selectedYear, selectedMonth, selectedDay);


                    try {
                        // An empty inputValues array makes getString(0) throw JSONException, which
                        // is caught, so the picker still opens, without limits.
                        String range = fieldList.get(position).getSelectedItems().getString(0);

                        if (!range.equalsIgnoreCase("NA")) {

                            int rangeDays = Integer.parseInt(range);


                            if (fieldName.toLowerCase().contains("pre")) {

                                calendar.add(Calendar.DATE, -rangeDays);
                                datePickerDialog.getDatePicker().setMinDate(calendar.getTimeInMillis());
                                datePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis());


                            } else if (fieldName.toLowerCase().contains("post")) {

                                // For post fields the minimum is taken before the range is added,
                                // because calendar is changed in place.
                                datePickerDialog.getDatePicker().setMinDate(calendar.getTimeInMillis());

                                calendar.add(Calendar.DATE, rangeDays);

                                datePickerDialog.getDatePicker().setMaxDate(calendar.getTimeInMillis());

                            } else if (fieldName.equalsIgnoreCase("Date of Reposession") || fieldName.equalsIgnoreCase("Vehicle Entry Date")) {

                                calendar.add(Calendar.DATE, -rangeDays);
                                datePickerDialog.getDatePicker().setMinDate(calendar.getTimeInMillis());
                                datePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis());

                            } else if (fieldName.equalsIgnoreCase("Vehicle Exit Date")) {

                                // earliest exit date is the release date when known
                                if (releaseDate.equalsIgnoreCase("NA")) {

                                    calendar.add(Calendar.DATE, -rangeDays);
                                    datePickerDialog.getDatePicker().setMinDate(calendar.getTimeInMillis());


                                } else {
                                    final DateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);

                                    try {
                                        Date mDate = format.parse(releaseDate);
                                        datePickerDialog.getDatePicker().setMinDate(mDate.getTime());
                                    } catch (ParseException e1) {
                                        e1.printStackTrace();
                                        calendar.add(Calendar.DATE, -rangeDays);
                                        datePickerDialog.getDatePicker().setMinDate(calendar.getTimeInMillis());
                                    }
                                }


                                datePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis());
                            }
                        }
                    } catch (JSONException e2) {
                        e2.printStackTrace();
                    }


                    datePickerDialog.show();
                } else {

                    commonDialog = new CommonDialog(context, CommonDialog.DialogType.CUSTOM_TYPE, getString(R.string.app_name),
                            "Kindly set your automatic date and time zone in setting", "Cancel", "Settings", new CommonDialog.OnYesNoListener() {
                        @Override
                        public void onPositive() {

                            commonDialog.dismiss();
                            // Request code 0 comes back through onActivityResult, which returns
                            // early for codes other than 111 and 112.
                            startActivityForResult(new Intent(Settings.ACTION_DATE_SETTINGS), 0);


                        }

                        @Override
                        public void onNegative() {

                            commonDialog.dismiss();
                        }
                    });


                    commonDialog.show();

                }

            }
        };
    }

    /**
     * Opens a 12-hour time picker at the current time and stores the choice as H:m:00 without zero
     * padding: 9:05 is stored as "9:5:00" and shown as "09:05 AM". For Vehicle Exit Time, the
     * first input_req_dependency entry gives the one-based position of the field it depends on.
     * That field must be filled first, and if it is the exit date, its value is used to reject an
     * exit before the known entry date and time.
     */
    private View.OnClickListener timeClickListener(final TextView valueView, final Integer position) {

        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String selectedExitDate = null;

                if (AppUtils.isAutoTimeEnabled(context)) {

                    try {
                        if (fieldList.get(position).getSubtitle().toLowerCase().equalsIgnoreCase("vehicle exit time")) {

                            int prevPosition = Integer.parseInt(fieldList.get(position).getPendingItems().getString(0));
                            // The dependency is one-based, so position 4 refers to fieldValues
                            // index 3.
                            if (TextUtils.isEmpty(fieldValues[prevPosition - 1]) || fieldValues[prevPosition - 1] == null) {

                                AppUtils
                                        .showToastMessage(context, "Please select " + fieldList.get(prevPosition - 1).getTitle());

                                return;
                            } else {

                                if (fieldList.get(prevPosition - 1).getSubtitle().toLowerCase().equalsIgnoreCase("vehicle exit date")) {

                                    selectedExitDate = fieldValues[prevPosition - 1];
                                }
                            }

                        }
                    } catch (Exception e2) {
                    }
                    // A bad dependency entry throws into the empty catch above, so the picker
                    // still opens, without the entry comparison.
                    calendar = Calendar.getInstance();
                    selectedHour = calendar.get(Calendar.HOUR_OF_DAY);
                    selectedMinute = calendar.get(Calendar.MINUTE);
                    selectedSecond = calendar.get(Calendar.SECOND);

                    final String finalExitDate = selectedExitDate;
                    timePickerDialog = new TimePickerDialog(context, new TimePickerDialog.OnTimeSetListener() {
                        @Override
                        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {

                            String time = hourOfDay + ":" + minute + ":00";


                            // The comparison runs only when the exit date, entry date and entry
                            // time are all known. The default lenient parser accepts the unpadded
                            // time, and equal times are allowed.
                            if (finalExitDate != null && entryDate.length() > 0 && entryTime.length() > 0) {

                                final DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

                                try {
                                    Date entryDateTime = format.parse(entryDate + " " + entryTime);
                                    Date exitDateTime = format.parse(finalExitDate + " " + time);

                                    if (entryDateTime.after(exitDateTime)) {
                                        AppUtils
                                                .showToastMessage(context, "Vehicle Exit Time should be greater than Vehicle Entry Time.");
                                        // A rejected time is not stored and the picker closes,
                                        // leaving the previous value.
                                        return;
                                    }
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }

                            }


                            fieldValues[position] = time;

                            // This Calendar only feeds the display; the stored value is the raw
                            // string built above.
                            Calendar cal = Calendar.getInstance();
                            cal.set(Calendar.HOUR_OF_DAY, hourOfDay);
                            cal.set(Calendar.MINUTE, minute);
                            SimpleDateFormat sdf = new SimpleDateFormat("hh:mm a", Locale.US);
                            String displayTime = sdf.format(cal.getTime());

                            valueView.setText(displayTime);
                        }
                    }, selectedHour, selectedMinute, false);

                    timePickerDialog.show();
                } else {

                    commonDialog = new CommonDialog(context, CommonDialog.DialogType.CUSTOM_TYPE, getString(R.string.app_name),
                            "Kindly set your automatic date and time zone in setting", "Cancel", "Settings", new CommonDialog.OnYesNoListener() {
                        @Override
                        public void onPositive() {

                            commonDialog.dismiss();
                            startActivityForResult(new Intent(Settings.ACTION_DATE_SETTINGS), 0);


                        }

                        @Override
                        public void onNegative() {

                            commonDialog.dismiss();
                        }
                    });


                    commonDialog.show();

                }

            }
        };
    }

    /**
     * Inflates one row per field by its type (the type key, held in maxCount) and fills rowViews
     * and valueViews so their indices match fieldList. Each handled type adds exactly one entry to
     * each list, which the later get(i) calls rely on. After all rows are added it runs
     * updateParkingDays with the intent's day count and, for authorized yards with online options,
     * checkPaymentStatus.
     */
    private void renderFields(List<ScreenState> fields) {
        mainLayout.removeAllViews();

        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        rowViews = new ArrayList<>();
        valueViews = new ArrayList<>();

        int type = 0;

        for (int i = 0; i < fields.size(); i++) {
            final ScreenState field = fields.get(i);

            try {



                type = field.getMaxCount();


                // By the layouts inflated: 2 is an edit text, 3 a drop down, 4 option buttons, 5
                // and 6 a date, 7 an image, 10 a day counter, 17 a time and 23 scan and pay.
                switch (type) {


                    case 2:
                        // The buyer id row adds a check button whose id is the row index, so the
                        // lookup can fill the two rows after it.
                        if (field.getSubtitle().equalsIgnoreCase("Ediig Buyer Id")) {
                            rowView = inflater.inflate(R.layout.exit_row_edit_text_verify_view, null);

                            valueEdit = (EditText) rowView.findViewById(R.id.edtxt_value);

                            checkButton = (TextView) rowView.findViewById(R.id.btn_check);
                            checkButton.setId(i);
                            checkButton.setOnClickListener(buyerIdClickListener(checkButton.getId(), valueEdit));

                            mandatoryIcon = (TextView) rowView.findViewById(R.id.manadatory_icon);

                        } else {
                            rowView = inflater.inflate(R.layout.exit_row_edit_text_view, null);

                            valueEdit = (EditText) rowView.findViewById(R.id.edtxt_value);
                            mandatoryIcon = (TextView) rowView.findViewById(R.id.manadatory_icon);
                        }


                        rowViews.add(rowView);
                        valueViews.add(valueEdit);


                        labelText = (TextView) rowView.findViewById(R.id.txt_label);
                        ymsIdText = (TextView) rowView.findViewById(R.id.txt_yms_id);

                        labelText.setText(field.getTitle());
                        // The mandatory marker follows pageCount (the mandatory_field key), the
                        // same test submitForm uses.
                        mandatoryIcon.setVisibility((field.getPageCount() == 1 ? View.VISIBLE : View.GONE));

                        valueEdit.setId(i);


                        // The watcher is attached before any setText below, so initial values such
                        // as the contract number and amounts also reach fieldValues.
                        valueEdit.addTextChangedListener(fieldTextWatcher(i));

                        // Editable only when totalCount (the editable key) is 1; some branches
                        // below lock the row further.
                        valueEdit.setEnabled((field.getTotalCount() == 1));

                        // sortOrder holds input_text_type, and 1 selects a numeric keyboard.
                        valueEdit.setInputType((field.getSortOrder() == 1 ? InputType.TYPE_CLASS_NUMBER : InputType.TYPE_CLASS_TEXT));
                        valueEdit.setSingleLine(true);


                        if (field.getSubtitle().equalsIgnoreCase("contract no")) {

                            ymsIdText.setVisibility(View.VISIBLE);

                            ymsIdText.setText("YMS ID : " + ymsId);
                            valueEdit.setText(contractNo);
                        } else if (field.getSubtitle().equalsIgnoreCase("Advance Paid")) {

                            ymsIdText.setVisibility(View.GONE);
                            // Amount rows record their index here so updateParkingDays and
                            // recalcCharges can write into them.
                            advancePaidPosition = i;
                            valueEdit.setText(advancePaid);
                        } else if (field.getSubtitle().equalsIgnoreCase("Total Amount")) {

                            ymsIdText.setVisibility(View.GONE);
                            totalAmountPosition = i;
                            valueEdit.setText(totalAmount);
                        } else if (field.getSubtitle().equalsIgnoreCase("Amount Paid")) {

                            amountPaidPosition = i;
                            ymsIdText.setVisibility(View.GONE);
                            valueEdit.setText(amountPaid);
                        } else if (field.getSubtitle().equalsIgnoreCase("Actual Amount Paid")) {

                            ymsIdText.setVisibility(View.GONE);
                            // At most eight characters, counting the currency symbol. With a
                            // waiver the row is fixed to the waiver amount and locked; otherwise
                            // only the symbol is shown, for the user to type after.
                            valueEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(8)});
                            if (hasWaiver) {
                                valueEdit.setText(AppUtils.getRupeeSymbol() + waiverAmount);
                                valueEdit.setEnabled(false);
                            } else {
                                valueEdit.setText(AppUtils.getRupeeSymbol());
                            }

                        } else if (field.getSubtitle().equalsIgnoreCase("Remarks")) {

                            ymsIdText.setVisibility(View.GONE);
                            valueEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(500)});
                            valueEdit.setSingleLine(false);
                        } else if (field.getSubtitle().equalsIgnoreCase("Bill No")) {

                            valueEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
                        } else if (field.getSubtitle().equalsIgnoreCase("Ediig Buyer Name")) {

                            valueEdit.setEnabled(false);
                            ymsIdText.setVisibility(View.GONE);
                        } else if (field.getSubtitle().equalsIgnoreCase("Mobile No")) {

                            ymsIdText.setVisibility(View.GONE);
                            valueEdit.setInputType(InputType.TYPE_CLASS_PHONE);
                            valueEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
                        } else if (field.getSubtitle().equalsIgnoreCase("Ediig Mobile No")) {

                            valueEdit.setEnabled(false);
                            valueEdit.setInputType(InputType.TYPE_CLASS_PHONE);
                            valueEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
                            ymsIdText.setVisibility(View.GONE);
                        } else if (field.getSubtitle().equalsIgnoreCase("parking days")) {

                            ymsIdText.setVisibility(View.GONE);
                            // Applies to a parking days edit row; the type 10 counter is filled by
                            // updateParkingDays instead.
                            valueEdit.setText(String.valueOf(minParkingDays));


                        } else if (field.getSubtitle().equalsIgnoreCase("authorised person name")) {

                            ymsIdText.setVisibility(View.GONE);
                            valueEdit.setText(authPersonName);


                        } else if (field.getSubtitle().equalsIgnoreCase("authorised person mobile no")) {

                            ymsIdText.setVisibility(View.GONE);
                            valueEdit.setText(authPersonMobile);


                        } else {
                            ymsIdText.setVisibility(View.GONE);
                            // Other text rows upper-case input as it is typed, matching the
                            // upper-casing in submitForm.
                            valueEdit.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
                        }

                        valueEdit.setId(i);

                        fields.get(i).setAnchorView(valueEdit);

                        valueEdit.setHint(field.getEmptyMessage());

                        // Rows of disabled fields are built but hidden, so later payment choices
                        // can show them without rebuilding.
                        setVisibilityFlag(field.getEnabled(), rowViews.get(i));

                        break;

                    case 3: // DROP DOWN

                        rowView = inflater.inflate(R.layout.exit_row_drop_down_view, null);
                        rowViews.add(rowView);
                        labelText = (TextView) rowView.findViewById(R.id.txt_label);
                        valueText = (TextView) rowView.findViewById(R.id.txt_value);
                        dropDownLayout = (LinearLayout) rowView.findViewById(R.id.exit_drop_down_layout);
                        mandatoryIcon = (TextView) rowView.findViewById(R.id.manadatory_icon);


                        labelText.setText(field.getTitle());
                        mandatoryIcon.setVisibility((field.getPageCount() == 1 ? View.VISIBLE : View.GONE));
                        valueText.setId(i);
                        dropDownLayout.setId(i);
                        valueText.setHint(field.getEmptyMessage());

                        valueViews.add(valueText);

                        field.setAnchorView(valueText);

                        setVisibilityFlag(field.getEnabled(), rowViews.get(i));

                        break;

                    case 4: // HORIZONTAL OPTION
                        rowView = inflater.inflate(R.layout.exit_row_horizontal_view, null);
                        rowViews.add(rowView);
                        labelText = (TextView) rowView.findViewById(R.id.txt_label);

                        valueText = (TextView) rowView.findViewById(R.id.txt_value);


                        optionLayout = (LinearLayout) rowView.findViewById(R.id.scroll_view);
                        mandatoryIcon = (TextView) rowView.findViewById(R.id.manadatory_icon);


                        labelText.setText(field.getTitle());

                        mandatoryIcon.setVisibility((field.getPageCount() == 1 ? View.VISIBLE : View.GONE));

                        valueViews.add(optionLayout);

                        valueText.setHint(field.getEmptyMessage());
                        field.setAnchorView(valueText);

                        // Buttons are built from the filters prepared in loadFields, with colours
                        // from the field's items and shape from minCount.
                        buildOptionButtons(i, optionLayout, field.getFilters(), field.getItems(), field.getMinCount());

                        setVisibilityFlag(field.getEnabled(), rowViews.get(i));

                        break;


                    case 5: // CALENDAR


                        rowView = inflater.inflate(R.layout.exit_row_caledar_view, null);
                        rowViews.add(rowView);
                        labelText = (TextView) rowView.findViewById(R.id.txt_label);
                        valueText = (TextView) rowView.findViewById(R.id.txt_value);
                        calendarLayout = (LinearLayout) rowView.findViewById(R.id.exit_calendar_layout);
                        mandatoryIcon = (TextView) rowView.findViewById(R.id.manadatory_icon);


                        labelText.setText(field.getTitle());
                        mandatoryIcon.setVisibility((field.getPageCount() == 1 ? View.VISIBLE : View.GONE));
                        valueText.setId(i);

                        valueViews.add(valueText);
                        calendarLayout.setId(i);

                        valueText.setHint(field.getEmptyMessage());


                        // Entry and exit dates passed in the intent prefill both the view and
                        // fieldValues; time rows do the same below.
                        if (field.getSubtitle().toLowerCase().contains("entry date") && entryDate.length() > 0) {
                            fieldValues[i] = entryDate;

                            valueText.setText(entryDate);
                        } else if (field.getSubtitle().toLowerCase().contains("exit date") && exitDate.length() > 0) {
                            fieldValues[i] = exitDate;
                            valueText.setText(exitDate);

                        }


                        field.setAnchorView(valueText);

                        // Only editable date rows get a picker.
                        if (field.getTotalCount() == 1) {
                            calendarLayout.setOnClickListener(dateClickListener(valueText, i));
                        }

                        setVisibilityFlag(field.getEnabled(), rowViews.get(i));

                        break;

                    case 6: // CALENDAR


                        rowView = inflater.inflate(R.layout.exit_row_caledar_view, null);
                        rowViews.add(rowView);
                        labelText = (TextView) rowView.findViewById(R.id.txt_label);
                        valueText = (TextView) rowView.findViewById(R.id.txt_value);
                        calendarLayout = (LinearLayout) rowView.findViewById(R.id.exit_calendar_layout);
                        mandatoryIcon = (TextView) rowView.findViewById(R.id.manadatory_icon);


                        labelText.setText(field.getTitle());
                        mandatoryIcon.setVisibility((field.getPageCount() == 1 ? View.VISIBLE : View.GONE));
                        valueText.setId(i);

                        valueViews.add(valueText);
                        calendarLayout.setId(i);

                        valueText.setHint(field.getEmptyMessage());


                        if (field.getSubtitle().toLowerCase().contains("entry date") && entryDate.length() > 0) {
                            fieldValues[i] = entryDate;

                            valueText.setText(entryDate);
                        } else if (field.getSubtitle().toLowerCase().contains("exit date") && exitDate.length() > 0) {
                            fieldValues[i] = exitDate;
                            valueText.setText(exitDate);

                        }


                        field.setAnchorView(valueText);

                        if (field.getTotalCount() == 1) {
                            calendarLayout.setOnClickListener(dateClickListener(valueText, i));
                        }

                        setVisibilityFlag(field.getEnabled(), rowViews.get(i));

                        break;

                    case 7:
                        rowView = inflater.inflate(R.layout.exit_row_image_field_view, null);
                        rowViews.add(rowView);

                        labelText = (TextView) rowView.findViewById(R.id.txt_label);
                        fieldImage = (ImageView) rowView.findViewById(R.id.field_image);
                        mandatoryIcon = (TextView) rowView.findViewById(R.id.manadatory_icon);

                        labelText.setText(field.getTitle());
                        mandatoryIcon.setVisibility((field.getPageCount() == 1 ? View.VISIBLE : View.GONE));

                        fieldImage.setId(i);
                        valueViews.add(fieldImage);

                        // The image's id is its field index, which becomes selectedImagePosition
                        // on tap.
                        fieldImage.setOnClickListener(imageClickListener(fieldImage.getId(), fieldImage));

                        setVisibilityFlag(field.getEnabled(), rowViews.get(i));

                        break;

                    case 10:
                        rowView = inflater.inflate(R.layout.exit_row_days_count_view, null);

                        rowViews.add(rowView);

                        minusText = (TextView) rowView.findViewById(R.id.txt_minus);
                        plusText = (TextView) rowView.findViewById(R.id.txt_plus);
                        labelText = (TextView) rowView.findViewById(R.id.txt_label);
                        valueText = (TextView) rowView.findViewById(R.id.txt_value);
                        mandatoryIcon = (TextView) rowView.findViewById(R.id.manadatory_icon);


                        labelText.setText(field.getTitle());
                        mandatoryIcon.setVisibility((field.getPageCount() == 1 ? View.VISIBLE : View.GONE));

                        valueText.setId(i);
                        // Only one day counter is tracked; a second type 10 row would replace this
                        // index.
                        parkingDaysPosition = i;
                        valueViews.add(valueText);

                        valueText.setHint(field.getEmptyMessage());

                        minusText.setOnClickListener(dayCountClickListener(valueText, 0));
                        plusText.setOnClickListener(dayCountClickListener(valueText, 1));


                        field.setAnchorView(valueText);

                        setVisibilityFlag(field.getEnabled(), rowViews.get(i));

                        break;
                    case 17:

                        rowView = inflater.inflate(R.layout.exit_row_caledar_view, null);
                        rowViews.add(rowView);
                        labelText = (TextView) rowView.findViewById(R.id.txt_label);
                        valueText = (TextView) rowView.findViewById(R.id.txt_value);
                        calendarLayout = (LinearLayout) rowView.findViewById(R.id.exit_calendar_layout);
                        mandatoryIcon = (TextView) rowView.findViewById(R.id.manadatory_icon);


                        labelText.setText(field.getTitle());
                        mandatoryIcon.setVisibility((field.getPageCount() == 1 ? View.VISIBLE : View.GONE));
                        valueText.setId(i);

                        valueViews.add(valueText);
                        calendarLayout.setId(i);

                        valueText.setHint(field.getEmptyMessage());


                        if (field.getSubtitle().toLowerCase().contains("entry time") && entryTime.length() > 0) {
                            fieldValues[i] = entryTime;

                            valueText.setText(entryTime);
                        } else if (field.getSubtitle().toLowerCase().contains("exit time") && exitTime.length() > 0) {
                            fieldValues[i] = exitTime;
                            valueText.setText(exitTime);

                        }


                        field.setAnchorView(valueText);

                        if (field.getTotalCount() == 1) {
                            calendarLayout.setOnClickListener(timeClickListener(valueText, i));
                        }

                        setVisibilityFlag(field.getEnabled(), rowViews.get(i));

                        break;


                    case 23:

                        rowView = inflater.inflate(R.layout.exit_row_scan_and_pay, null);
                        rowViews.add(rowView);
                        labelText = (TextView) rowView.findViewById(R.id.txt_label);
                        mandatoryIcon = (TextView) rowView.findViewById(R.id.manadatory_icon);

                        // These views are shared fields so the payment callbacks can update them.
                        // They stay null when no type 23 row exists, which createQrCode and
                        // checkPaymentStatus test.
                        qrCodeImage = (ImageView) rowView.findViewById(R.id.img_qrcode);

                        txnStatusText = (TextView) rowView.findViewById(R.id.txn_status);

                        txnIdText = (TextView) rowView.findViewById(R.id.txn_id);

                        txnDetailsText = (TextView) rowView.findViewById(R.id.txn_details);

                        scanQrNote = (TextView) rowView.findViewById(R.id.scanQR_note);

                        verifyButton = (Button) rowView.findViewById(R.id.btn_verify);

                        labelText.setText(field.getTitle());
                        mandatoryIcon.setVisibility((field.getPageCount() == 1 ? View.VISIBLE : View.GONE));

                        qrCodeImage.setId(i);

                        valueViews.add(qrCodeImage);

                        field.setAnchorView(qrCodeImage);

                        verifyButton.setOnClickListener(scanPayClickListener(i));

                        setVisibilityFlag(field.getEnabled(), rowViews.get(i));

                        break;

                }


                // Rows are added in field order; an exception while building one row is logged and
                // the loop goes on with the next field.
                mainLayout.addView(rowView);
            } catch (Exception ex) {
                ex.printStackTrace();
            }


        }

        // Runs after every row exists, so the counter and amount rows get their first values; with
        // noOfDays "0" the counter shows 1.
        updateParkingDays(noOfDays);

        // The payment status check needs yard authorization and real online options, and is made
        // only with network access.
        if (yardAuthorized && onlinePaymentOptions.length() > 0 && !onlinePaymentOptions.equalsIgnoreCase("na")) {


            if (NetworkUtils.isNetworkAvailable(context)) {

                checkPaymentStatus();

            } else {

                AppUtils
                        .showToastMessage(context, "Online Paymnet ");

            }

        }
    }

    /**
     * Verify button on the scan-and-pay row: rechecks the transaction through checkTxnStatus.
     */
    private View.OnClickListener scanPayClickListener(final Integer position) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                checkTxnStatus();
            }
        };
    }

    /**
     * Reads this client's exit page definition from an encrypted app file, converts each JSON
     * object into a ScreenState, then sizes fieldValues and renders the form. Several keys land in
     * differently named properties: type in maxCount, hidden_name in subtitle, input_text_type in
     * sortOrder, mandatory_field in pageCount, editable in totalCount, child_view in token, shape
     * in minCount, bg_press_color in items, inputValues in selectedItems and input_req_dependency
     * in pendingItems. An empty or unparseable file shows the empty state.
     */
    private void loadFields() {
        mainLayout = (LinearLayout) findViewById(R.id.layout_main);
        scrollView = (ScrollView) findViewById(R.id.scroll_view);
        nextButton = (Button) findViewById(R.id.btn_next);
        emptyText = (TextView) findViewById(R.id.txt_empty);
        backImage = (ImageView) findViewById(R.id.img_back);
        // The button reads Next when another step follows and Submit otherwise.
        if (pageOne) {
            nextButton.setText(R.string.next);
        } else if (pageTwo) {
            nextButton.setText(R.string.next);
        } else {
            nextButton.setText(R.string.submit);
        }

        String pageUI = AppUtils.readDecryptedAppFile(context, "exit_new_page_file_name_" + clientId);
        if (pageUI.length() > 0) {
            try {

                pageFields = new JSONArray(pageUI);
                // An empty array returns without showing either the form or the empty state.
                if (pageFields.length() > 0) {
                    JSONObject fieldJson = null;
                    ScreenState field = null;
                    Integer editable = 0;
                    for (int i = 0; i < pageFields.length(); i++) {
                        fieldJson = pageFields.optJSONObject(i);

                        if (fieldJson != null) {
                            field = new ScreenState();

                            field.setPageIndex(fieldJson.optInt("position"));
                            field.setMaxCount(fieldJson.optInt("type"));
                            field.setTitle((fieldJson.optString("display_name").equalsIgnoreCase("NA") ? "" : fieldJson.optString("display_name")));
                            field.setSubtitle(fieldJson.optString("hidden_name"));
                            field.setSortOrder(fieldJson.optInt("input_text_type"));
                            field.setEmptyMessage(fieldJson.optString("place_holder"));
                            field.setErrorMessage(fieldJson.optString("bg_normal_color"));
                            field.setItems((fieldJson.optJSONArray("bg_press_color") != null) ? fieldJson.optJSONArray("bg_press_color") : new JSONArray());
                            field.setSelectedItems((fieldJson.optJSONArray("inputValues") != null) ? fieldJson.optJSONArray("inputValues") : new JSONArray());
                            field.setQuery(fieldJson.optString("key_param"));
                            field.setMinCount(fieldJson.optInt("shape"));
                            field.setPageCount(fieldJson.optInt("mandatory_field"));


                            // For login role "1" without yard authorization and without the
                            // register preference, the four entry and exit date and time fields
                            // are always editable. Every other case takes editable from the JSON,
                            // and getInt throws when it is absent, which abandons the page and
                            // shows the empty state.
                            if (loginRole.equalsIgnoreCase("1")) {
                                if (yardAuthorized) {
                                    field.setTotalCount(fieldJson.getInt("editable"));

                                } else if (PrefHelper.getBooleanPref(AppConfig.getInstance(), "is_yms_register_" + clientId)) {

                                    editable = fieldJson.getInt("editable");
                                    field.setTotalCount(editable);
                                } else {
                                    String hiddenName = fieldJson.getString("hidden_name");
                                    if (hiddenName.equalsIgnoreCase("vehicle entry date")
                                            || hiddenName.equalsIgnoreCase("vehicle entry time")
                                            || hiddenName.equalsIgnoreCase("vehicle exit date")
                                            || hiddenName.equalsIgnoreCase("vehicle exit time")) {
                                        field.setTotalCount(1);
                                    } else {

                                        editable = fieldJson.getInt("editable");
                                        field.setTotalCount(editable);
                                    }

                                }

                            } else {

                                editable = fieldJson.getInt("editable");
                                field.setTotalCount(editable);


                            }
                            field.setHint("");
                            field.setLoading(true);

                            // Fields with child_view "NA" always start enabled. Others start
                            // enabled only for token "0" once a Payment Type of "1" or "2" is set;
                            // since paymentTypeSelection is set during this loop, only fields
                            // after the Payment Type field can see it.
                            if (fieldJson.optString("child_view").equalsIgnoreCase("NA")) {
                                field.setEnabled(true);
                            } else {
                                if ((paymentTypeSelection != null && (paymentTypeSelection.equalsIgnoreCase("1") || paymentTypeSelection.equalsIgnoreCase("2"))) && fieldJson.optString("child_view").equalsIgnoreCase("0")) {
                                    field.setEnabled(true);
                                } else {
                                    field.setEnabled(false);
                                }
                            }





                            field.setToken(fieldJson.optString("child_view"));
                            field.setPendingItems((fieldJson.optJSONArray("input_req_dependency") != null) ? fieldJson.optJSONArray("input_req_dependency") : new JSONArray());

                            if (fieldJson.optInt("type") == 4) {
                                JSONArray values = fieldJson.optJSONArray("inputValues");
                                // For authorized yards with role "1", vehicle category choices
                                // come from the local database as a comma separated list and
                                // replace those in the file, in both pageFields and the field.
                                if (fieldJson.optString("hidden_name").equalsIgnoreCase("vehicle category") && loginRole.equalsIgnoreCase("1") && yardAuthorized) {
                                    values = new JSONArray();
                                    String yardOption = dbHelper.getClientVehicleCategories(clientId);
                                    if (yardOption != null) {
                                        String[] temp = yardOption.split(",");
                                        for (String s : temp) {
                                            values.put(s);
                                        }


                                        pageFields.getJSONObject(i).put("inputValues", values);
                                        field.setSelectedItems(values);
                                    }
                                }

                                // Payment mode choices for authorized yards are the intent's comma
                                // separated online options; an empty string still yields one empty
                                // choice after split.
                                if (fieldJson.optString("hidden_name").equalsIgnoreCase("payment mode") && yardAuthorized) {
                                    values = new JSONArray();
                                    String[] temp = onlinePaymentOptions.split(",");
                                    for (String s : temp) {
                                        values.put(s);
                                    }

                                    pageFields.getJSONObject(i).put("inputValues", values);
                                    field.setSelectedItems(values);
                                }


                                if (values != null) {
                                    SearchOptions searchOptions = null;
                                    List<SearchOptions> options = new ArrayList<>();
                                    for (int j = 0; j < values.length(); j++) {
                                        searchOptions = new SearchOptions();
                                        searchOptions.setName(values.optString(j));

                                        // Payment Type preselects Waiver when a waiver exists and
                                        // Normal otherwise, with the other option greyed and
                                        // disabled. The selection is the one-based option index as
                                        // a string, so Normal as the second option gives "2".
                                        if (fieldJson.optString("hidden_name").equalsIgnoreCase("Payment Type")) {
                                            paymentTypePosition = i;
                                            if (values.optString(j).equalsIgnoreCase("Waiver")) {

                                                if (!hasWaiver) {
                                                    searchOptions.setIncludeExpired(false);
                                                    searchOptions.setIncludeClosed(false);
                                                } else {
                                                    searchOptions.setIncludeExpired(true);
                                                    searchOptions.setIncludeClosed(true);
                                                    paymentTypeSelection = String.valueOf(j + 1);
                                                }


                                            } else if (values.optString(j).equalsIgnoreCase("Normal")) {

                                                if (hasWaiver) {
                                                    searchOptions.setIncludeExpired(false);
                                                    searchOptions.setIncludeClosed(false);
                                                } else {
                                                    searchOptions.setIncludeExpired(true);
                                                    searchOptions.setIncludeClosed(true);
                                                    paymentTypeSelection = String.valueOf(j + 1);
                                                }


                                            }

                                        } else if (fieldJson.optString("hidden_name").equalsIgnoreCase("payment mode")) {
                                            // Payment mode options start unhighlighted but
                                            // enabled. The row index is recorded only for
                                            // authorized yards, the only case in which
                                            // checkPaymentStatus runs.
                                            if (yardAuthorized) {
                                                paymentModePosition = i;
                                                searchOptions.setIncludeExpired(false);
                                                searchOptions.setIncludeClosed(true);
                                            } else {
                                                searchOptions.setIncludeExpired(false);
                                                searchOptions.setIncludeClosed(true);
                                            }

                                        } else {

                                            searchOptions.setIncludeExpired(false);
                                            searchOptions.setIncludeClosed(true);
                                        }

                                        // Options are clickable only when the field is editable.
                                        searchOptions.setShowArchived(fieldJson.optInt("editable") == 1);

                                        options.add(searchOptions);
                                    }
                                    field.setFilters(options);

                                }
                            }


                            fieldList.add(field);

                        }

                    }

                    // fieldValues is sized once all fields are known; every entry starts null
                    // except the preselected payment type.
                    fieldValues = new String[fieldList.size()];
                    if (paymentTypeSelection != null) {
                        fieldValues[paymentTypePosition] = paymentTypeSelection;
                    }
                    showForm();
                    renderFields(fieldList);
                }
                return;
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
        }
        showEmptyState();
    }

    /**
     * Shows the empty message instead of the form and clears this client's is_load_fields
     * preference.
     */
    private void showEmptyState() {

        emptyText.setVisibility(View.VISIBLE);
        scrollView.setVisibility(View.GONE);
        nextButton.setVisibility(View.GONE);
        PrefHelper.putBooleanPref(AppConfig.getInstance(), "is_load_fields_" + clientId, false);
    }

    /**
     * Reads a location synchronously from LocationService, GPS first and network as the fallback,
     * into latitude and longitude. When neither gives a fix the previous coordinates stay, which
     * are 0.0 at start. When AppUtils.isLocationEnabled is false, a non-cancelable dialog leads to
     * the location settings instead.
     */
    private void fetchLocation() {
        // Check if GPS is enabled
        if (AppUtils.isLocationEnabled(context)) {

            LocationService locationService = new LocationService(context);
            Location gpsLocation = locationService.fetchLocation(LocationManager.GPS_PROVIDER, context);

            if (gpsLocation != null) {
                latitude = gpsLocation.getLatitude();
                longitude = gpsLocation.getLongitude();
            } else {

                Location networkLocation = locationService.fetchLocation(LocationManager.NETWORK_PROVIDER, context);

                if (networkLocation != null) {
                    latitude = networkLocation.getLatitude();
                    longitude = networkLocation.getLongitude();
                }

            }
        } else {

            commonDialog = new CommonDialog(context, CommonDialog.DialogType.INFO_TYPE, getString(R.string.app_name),
                    "Kindly enable GPS Location service", "Settings", new CommonDialog.OnConfirmListener() {
                @Override
                public void onConfirm() {
                    commonDialog.dismiss();
                    screenIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    context.startActivity(screenIntent);
                }
            });

            commonDialog.setCancelable(false);
            commonDialog.show();

        }
    }

    /**
     * Collects session settings from preferences and the screen's inputs from the intent, then
     * asks for location and builds the form. loadFields must run after every value it reads, such
     * as the waiver, online options and yard authorization, and before the listeners below,
     * because it looks up nextButton and backImage. Any exception is logged and leaves the screen
     * partly set up.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_step_exit);
        context = this;

        try {


            latitude = 0.0;
            longitude = 0.0;


            clientId = PrefHelper.getIntPref(AppConfig.getInstance(), "client_role");
            clientName = PrefHelper.getStringPref(AppConfig.getInstance(), "client_name");
            loginRole = PrefHelper.getStringPref(AppConfig.getInstance(), "login_role");

            pageNewExit = PrefHelper.getBooleanPref(AppConfig.getInstance(), "page_new_exit_" + clientId);

            pageOne = PrefHelper.getBooleanPref(AppConfig.getInstance(), "page_one_" + clientId);
            pageTwo = PrefHelper.getBooleanPref(AppConfig.getInstance(), "page_two_" + clientId);
            pageThree = PrefHelper.getBooleanPref(AppConfig.getInstance(), "page_three_" + clientId);


            imageUploadPath = PrefHelper.getStringPref(AppConfig.getInstance(), "image_upload_path");
            dbHelper = new YmsDatabaseHelper(context);
            screenIntent = getIntent();

            fieldList = new ArrayList<>();

            loginId = screenIntent.hasExtra("login_id") ? screenIntent.getStringExtra("login_id") : PrefHelper.getStringPref(AppConfig.getInstance(), "login_id");

            reqType = screenIntent.hasExtra("req_type") ? screenIntent.getStringExtra("req_type") : PrefHelper.getStringPref(AppConfig.getInstance(), "req_type");

            // Parsed before the rest of the intent is read, so a missing or non-numeric
            // service_charge skips everything after it.
            serviceCharge = Double.parseDouble(PrefHelper.getStringPref(AppConfig.getInstance(), "service_charge"));


            ymsId = screenIntent.hasExtra("yms_id") ? screenIntent.getStringExtra("yms_id") : "";


            if (screenIntent.hasExtra("lead_date")) {
                leadDate = screenIntent.getStringExtra("lead_date");
            }

            if (screenIntent.hasExtra("contract_no")) {
                contractNo = screenIntent.getStringExtra("contract_no");
            }

            if (screenIntent.hasExtra("yms_id")) {
                ymsId = screenIntent.getStringExtra("yms_id");
            }

            if (screenIntent.hasExtra("yms_id")) {
                ymsId = screenIntent.getStringExtra("yms_id");
            }

            // Days already counted before this exit. The minimum for the counter is one more, so
            // "4" gives 5.
            noOfDays = screenIntent.hasExtra("no_of_days") ? screenIntent.getStringExtra("no_of_days") : "0";
            minParkingDays = Integer.parseInt(noOfDays) + 1;


            releaseDate = screenIntent.hasExtra("release_date") ? screenIntent.getStringExtra("release_date") : "NA";

            chargePerDay = screenIntent.hasExtra("charge_per_day") ? screenIntent.getStringExtra("charge_per_day") : "0";
            maxAmount = screenIntent.hasExtra("max_amount") ? screenIntent.getStringExtra("max_amount") : "0";
            advancePaid = screenIntent.hasExtra("advance_paid") ? screenIntent.getStringExtra("advance_paid") : "0";

            leadFrom = screenIntent.getIntExtra("lead_from", 0);
            waiverAmount = screenIntent.hasExtra("wavier_amt") ? screenIntent.getStringExtra("wavier_amt") : "0";

            // A waiver exists for any non-empty amount other than exactly "0": "250" counts, while
            // "0" or a missing extra does not.
            hasWaiver = (!waiverAmount.isEmpty()) ? (!waiverAmount.equals("0")) ? true : false : false;

            if (screenIntent.hasExtra("entry_date")) {
                entryDate = screenIntent.getStringExtra("entry_date");
            }

            if (screenIntent.hasExtra("entry_time")) {
                entryTime = screenIntent.getStringExtra("entry_time");
            }

            if (screenIntent.hasExtra("exit_date")) {
                exitDate = screenIntent.getStringExtra("exit_date");
            }

            if (screenIntent.hasExtra("exit_time")) {
                exitTime = screenIntent.getStringExtra("exit_time");
            }

            if (screenIntent.hasExtra("auth_person_name")) {
                authPersonName = screenIntent.getStringExtra("auth_person_name");
            }

            if (screenIntent.hasExtra("auth_person_mobile")) {
                authPersonMobile = screenIntent.getStringExtra("auth_person_mobile");
            }

            yardAuthorized = (PrefHelper.getIntPref(AppConfig.getInstance(), "yard_authorization") == 1) ? true : false;


            if (screenIntent.hasExtra("online_payment_options")) {
                onlinePaymentOptions = screenIntent.getStringExtra("online_payment_options");

            }

            fragmentPosition = (screenIntent.hasExtra("fragment_position")) ? screenIntent.getIntExtra("fragment_position", 0) : 0;



            // The permission request does not wait for an answer; if it is granted later,
            // onRequestPermissionsResult reads the location.
            checkLocationPermission();
            loadFields();


            nextButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {


                    // The location is read again on each tap, so the submission carries a fresh
                    // fix. submitForm is skipped while location services are off, after
                    // fetchLocation has shown its settings dialog.
                    fetchLocation();

                    if (AppUtils.isLocationEnabled(context)) {

                        submitForm();
                    }


                }
            });

            backImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    finish();
                }
            });

        } catch (Exception ex) {
            ex.printStackTrace();
        }


    }

    /**
     * Requests coarse location with code 1 when AppUtils.isMarshmallowOrAbove holds and the
     * permission is not granted; otherwise reads the location at once.
     */
    private void checkLocationPermission() {
        if (AppUtils.isMarshmallowOrAbove() && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, 1);
        } else {

            fetchLocation();
        }
    }

    /**
     * Shows a single-button error dialog that only dismisses itself. It uses the given context
     * rather than the field.
     */
    public void showErrorDialog(Context context, String message) {
        commonDialog = new CommonDialog(context, CommonDialog.DialogType.ERROR_TYPE, context.getString(R.string.app_name),
                message, "OK", new CommonDialog.OnConfirmListener() {
            @Override
            public void onConfirm() {
                commonDialog.dismiss();
            }
        });

        commonDialog.show();
    }
}
