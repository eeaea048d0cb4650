/*
 * Runs the second form page of a repossession ("ra"), entry ("ve") or exit ("vd") request: an
 * encrypted JSON definition chosen by request type and client role becomes ScreenModel rows in
 * FormAdapter, and user input lands in the static fieldValues array, index for index with
 * fieldItems. Adapter callbacks write into fieldValues and switch dependent rows on and off by
 * their hint and label. Submitting validates rows and appends the step-one entries from the
 * intent, then either uploads and posts, or offline saves an encrypted file. For exits, three
 * payment calls share the QR and transaction fields and redraw adapter-owned views. onCreate must
 * read intent and preferences before initFormFields.
 */
package com.telvotia.app.yms.screen;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.telvotia.app.yms.R;

import app.audit.model.RequestParam;
import app.audit.model.ScreenModel;
import app.audit.model.SearchOptions;
import app.dialogs.CommonDialog;
import app.dialogs.PickerDialog;
import app.dialogs.ProgressHud;
import app.dialogs.SelectionDialog;
import app.network.JsonRequestTask;
import app.network.NetworkUtils;
import app.ui.FormAdapter;
import app.upload.S3ImageUploader;
import util.AppUtils;
import util.ChargeCalculator;
import util.ImageStamper;
import util.PrefHelper;
import util.YmsDatabaseHelper;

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

/**
 * Activity whose fields hold both the launch data read in onCreate and the mutable form state. The
 * intent field starts as the launching intent and is later reused for outgoing navigation intents
 * and broadcasts, so code that needs launch extras must read them before a navigation step
 * replaces it. FormAdapter is handed the launching intent because it is built before any
 * navigation happens.
 */
public class StepTwoScreen extends AppCompatActivity {
    /**
     * One entry per form row, indexed like fieldItems; it holds typed text, selected option names,
     * payment mode codes "1" or "2", dates, raw 24-hour times and image paths, and stays null for
     * a row until that row is touched. Being static, a single array is shared by every instance of
     * this screen and is replaced whenever initFormFields builds a form.
     */
    public static String[] fieldValues;
    private Context context;
    protected TextView pageNoView, emptyTextView;
    private RecyclerView recyclerView;
    /**
     * Request identity and context. loginId and reqType fall back to preferences when the intent
     * lacks them; releaseDate is "NA" and waiverAmount "0" for exits without those extras;
     * paymentType is the 1-based position of the preset Payment Type option, and paymentModeValue
     * is "1" for a cash button and "2" for any other payment button.
     */
    protected String loginId, reqType, ymsId, stepOneData, loginRole, clientName, pageNo, leadDate, contractNo,
            releaseDate, waiverAmount, paymentType, paymentModeValue;
    /**
     * These default to the empty string so later length and "NA" checks can run without null
     * checks; each is replaced by its intent extra when present.
     */
    protected String category = "", entryDate = "", entryTime = "", repoDate = "", exitDate = "", exitTime = "",
            veCheckRepoDate = "";
    private Button submitButton;
    private ImageView backButton;
    private Intent intent;
    private List<ScreenModel> fieldItems;
    protected FormAdapter adapter;
    private String imageUploadPath;
    /**
     * photoFieldIndex is the last row of type 23, paymentTypeIndex the Payment Type row,
     * selectedFieldIndex the row whose image is being captured, and currentPosition the payment
     * mode row, set only while building that row with yard authorization; it stays 0 otherwise, so
     * the payment code then looks at the first row.
     */
    private int clientRole,leadFrom,photoFieldIndex,paymentTypeIndex,selectedFieldIndex,currentPosition;
    /**
     * pageThreeEnabled decides whether an exit moves on to StepThreeScreen or back home;
     * waiverApplied is true when the waiver amount is not "0"; yardAuthorized comes from the
     * yard_authorization preference being 1; isRms limits when the local vehicle category list
     * replaces the configured one.
     */
    private boolean pageThreeEnabled,waiverApplied,yardAuthorized,isRms;
    private int fragmentPosition;
    private long ocrItemId;
    private double latitude,longitude;
    /**
     * Created in onCreate only when reqType is "vd", so it is null for other request types; it
     * supplies the balance, billing type, release date and zero-balance test used by the payment
     * code.
     */
    private ChargeCalculator parkingFee;
    private YmsDatabaseHelper localDatabase;
    /**
     * The parsed form definition; the vehicle category and payment mode entries are rewritten in
     * place when their options are replaced, and its length sizes the RecyclerView view cache.
     */
    protected JSONArray formFields;
    private SelectionDialog optionPicker;
    private PickerDialog paymentDialog;
    private ProgressHud progressDialog;
    private ImageView pendingImageView;
    private CommonDialog customDialog;
    private DatePickerDialog datePickerDialog;
    private TimePickerDialog timePickerDialog;
    private Calendar calendar;
    /**
     * Preset values for the pickers, refilled from the current time each time a picker opens.
     */
    private int pickerYear,pickerMonth,pickerDay,timeHour,timeMinute,timeSecond;
    /**
     * entries collects the RequestParam list for one submit; lastEntry only holds the one most
     * recently added.
     */
    private RequestParam lastEntry;
    private List<RequestParam> entries;
    private ImageView qrImageView;
    private Button submitPaymentButton;
    /**
     * Comma-separated payment option names from the exit intent; empty or "na" means online
     * payment is off, which also skips the initial payment check.
     */
    private String onlinePaymentOptions = "";
    /**
     * The transaction fields mirror the last server reply. qrImageData is a Base64 image, and ""
     * or "na" means no QR code, while txnStatus values "success", "pending", "failure" and "na"
     * each select a different layout of the payment views.
     */
    private String qrImageData = "";
    private String txnType = "";
    private String txnStatus = "";
    private String txnId = "";
    private String txnMessage = "";
    /**
     * Payment views owned by the adapter's scan-and-pay row; they are refetched from the adapter
     * before each redraw and are null until that row has been bound.
     */
    private TextView statusTextView, transactionIdView, messageView,qrLabelView;

    /**
     * Asks the server, with the contract identifiers and current balance, whether an online
     * payment exists for this exit. On a TRUE reply it stores the QR and transaction fields,
     * rebuilds the payment mode options so the one matching the transaction type is selected,
     * restores the mode in fieldValues, applies client-billing release date changes, enables or
     * locks payment rows by balance, and finally redraws the payment views. initFormFields calls
     * it once after the adapter is attached, which matters because it reads rows and views through
     * the adapter.
     */
    private void checkPaymentStatus() {
        final HashMap<String,String> paramsMap = new HashMap<>();
        paramsMap.put("yms_id", ymsId);
        paramsMap.put("contract_no",contractNo);
        paramsMap.put("client_id", String.valueOf(clientRole));
        paramsMap.put("yard_code", loginId);
        paramsMap.put("parking_fee",parkingFee.getBalance());
        JsonRequestTask jsonRequestTask = new JsonRequestTask(this.context, new JsonRequestTask.JsonResponseListener() {
            @Override
            public void onSuccess(JSONObject response) {
                try {
                    String responseStatus = "";
                    if (response.has("response_status")){
                        responseStatus = response.getString("response_status");
                    }
                    // Only "TRUE" and "FALSE" are acted on; a missing response_status or any other
                    // value leaves every field and view as it was and shows nothing.
                    if (responseStatus.equalsIgnoreCase("TRUE")) {
                        qrImageData = response.optString("qrImage");
                        txnType = response.optString("onlinePaymentTxnType");
                        txnStatus = response.optString("onlinePaymentTxnStatus");
                        txnId = response.optString("onlinePaymentTxnId");
                        txnMessage = response.optString("onlinePaymentTxnMessage");
                        // The option rebuild runs only when the row at currentPosition is a type 4
                        // row named payment mode; with no such row currentPosition is 0, so row 0
                        // is tested instead and the rebuild is normally skipped.
                        if (fieldItems.get(currentPosition).getMaxCount() == 4 &&
                                fieldItems.get(currentPosition).getSubtitle().equalsIgnoreCase("payment mode")) {
                            final JSONArray buttonNames = fieldItems.get(currentPosition).getSelectedItems();
                            qrImageView = adapter.getQrImage();
                            statusTextView = adapter.getTxnStatusView();
                            transactionIdView = adapter.getTxnIdView();
                            messageView = adapter.getTxnDetailsView();
                            qrLabelView = adapter.getScanQrNoteView();
                            submitPaymentButton = adapter.getVerifyButton();
                            // The adapter returns these views only after the scan-and-pay row has
                            // been bound; if any is null or there are no option names, the options
                            // keep their state and only the later release date and balance steps
                            // run.
                            if (buttonNames != null && buttonNames.length() > 0 && qrImageView != null && statusTextView != null && transactionIdView != null &&
                                    messageView != null && qrLabelView != null && submitPaymentButton != null) {
                                int btnIndex;
                                List<SearchOptions> dropDownData = new ArrayList<>();

                                // Cleared so that only an option whose name matches the
                                // transaction type can set the mode; with no match, the
                                // mode-driven steps below are skipped.
                                paymentModeValue = null;

                                for (int i = 0; i < buttonNames.length(); i++) {
                                    String paymentMode = buttonNames.optString(i);
                                    // Option names map to mode codes: "cash" in any case gives 1,
                                    // every other name gives 2. For options Cash and one online
                                    // name, a transaction type equal to the online name yields
                                    // paymentModeValue "2".
                                    if (paymentMode.equalsIgnoreCase("cash")) {
                                        btnIndex = 1;
                                    } else {
                                        btnIndex = 2;
                                    }
                                    final SearchOptions data = new SearchOptions();
                                    data.setName(paymentMode);

                                    // Success with a known type: the QR and verify button are
                                    // hidden and the result text is shown. The option whose name
                                    // equals the transaction type gets both flags set and supplies
                                    // the mode code; every other option has both flags cleared.
                                    // The views are set the same way on every pass of the loop.
                                    if (!txnType.equalsIgnoreCase("na") && txnType.length() > 0 && txnStatus.equalsIgnoreCase("success")) {
                                        qrImageView.setVisibility(View.GONE);
                                        qrLabelView.setVisibility(View.GONE);
                                        statusTextView.setVisibility(View.VISIBLE);
                                        transactionIdView.setVisibility(View.VISIBLE);
                                        messageView.setVisibility(View.VISIBLE);
                                        submitPaymentButton.setVisibility(View.GONE);
                                        statusTextView.setText("Transaction Successful");
                                        transactionIdView.setText("Tranaction ID : " + txnId);
                                        messageView.setText(txnMessage);
                                        if (!txnType.equalsIgnoreCase(paymentMode)) {
                                            data.setIncludeExpired(false);
                                            data.setIncludeClosed(false);
                                        } else {
                                            data.setIncludeExpired(true);
                                            data.setIncludeClosed(true);
                                            paymentModeValue = String.valueOf(btnIndex);
                                        }
                                    } else if (!txnType.equalsIgnoreCase("na")
                                            && txnType.length() > 0 && (txnStatus.equalsIgnoreCase("pending") || txnStatus.equalsIgnoreCase("failure"))) {
                                        // Pending or failure: QR, result text and verify button
                                        // all show. The matching option gets both flags and sets
                                        // the mode; the others keep IncludeClosed set with
                                        // IncludeExpired cleared, the same state onHozButtonClick
                                        // gives to unclicked buttons.
                                        qrImageView.setVisibility(View.VISIBLE);
                                        qrLabelView.setVisibility(View.VISIBLE);
                                        statusTextView.setVisibility(View.VISIBLE);
                                        transactionIdView.setVisibility(View.VISIBLE);
                                        messageView.setVisibility(View.VISIBLE);
                                        submitPaymentButton.setVisibility(View.VISIBLE);
                                        statusTextView.setText("Transaction " + (txnStatus.equalsIgnoreCase("pending") ? "Pending" : "Failed"));
                                        transactionIdView.setText("Tranaction ID : " + txnId);
                                        messageView.setText(txnMessage);
                                        if (txnType.equalsIgnoreCase(paymentMode)) {
                                            data.setIncludeExpired(true);
                                            data.setIncludeClosed(true);
                                            paymentModeValue = String.valueOf(btnIndex);
                                        } else {
                                            data.setIncludeExpired(false);
                                            data.setIncludeClosed(true);
                                        }
                                    } else if (!txnType.equalsIgnoreCase("na") && txnType.length() > 0 && txnStatus.equalsIgnoreCase("na")) {
                                        // A transaction type but status "na": the QR and verify
                                        // button show without any result text, and option flags
                                        // follow the pending case.
                                        qrImageView.setVisibility(View.VISIBLE);
                                        qrLabelView.setVisibility(View.VISIBLE);
                                        statusTextView.setVisibility(View.GONE);
                                        transactionIdView.setVisibility(View.GONE);
                                        messageView.setVisibility(View.GONE);
                                        submitPaymentButton.setVisibility(View.VISIBLE);
                                        if (txnType.equalsIgnoreCase(paymentMode)) {
                                            data.setIncludeExpired(true);
                                            data.setIncludeClosed(true);
                                            paymentModeValue = String.valueOf(btnIndex);
                                        } else {
                                            data.setIncludeExpired(false);
                                            data.setIncludeClosed(true);
                                        }
                                    } else {
                                        // No transaction type (empty or "na"): QR and verify
                                        // button show, no option gets IncludeExpired, each keeps
                                        // IncludeClosed, and paymentModeValue stays null.
                                        qrImageView.setVisibility(View.VISIBLE);
                                        qrLabelView.setVisibility(View.VISIBLE);
                                        statusTextView.setVisibility(View.GONE);
                                        transactionIdView.setVisibility(View.GONE);
                                        messageView.setVisibility(View.GONE);
                                        submitPaymentButton.setVisibility(View.VISIBLE);
                                        data.setIncludeExpired(false);
                                        data.setIncludeClosed(true);
                                    }

                                    // totalCount carries the config's editable value, so options
                                    // are flagged for archived display exactly when the row is
                                    // editable (1).
                                    data.setShowArchived(fieldItems.get(currentPosition).getTotalCount() == 1);

                                    dropDownData.add(data);
                                }


                                // Writes the rebuilt list back so the adapter redraws from it when
                                // the row is notified below.
                                fieldItems.get(currentPosition).setFilters(dropDownData);

                                if (paymentModeValue != null) {
                                    // Restoring the code here means a later submit sends the mode
                                    // reported by the server even though no button was clicked in
                                    // this session.
                                    fieldValues[currentPosition] = paymentModeValue;

                                    // Same dependency rule as a click on the payment mode row:
                                    // following rows with hint "3" are enabled for either mode,
                                    // except Actual Amount Paid, which is enabled only with a
                                    // waiver; a row whose hint equals the mode code is enabled,
                                    // and a row with any other hint except "NA" is disabled. With
                                    // mode "2": hint "2" rows on, hint "1" rows off, "NA" rows
                                    // untouched.
                                    for (int i = currentPosition + 1; i < fieldItems.size(); i++) {
                                        if (fieldItems.get(i).getHint().equalsIgnoreCase("3")) {
                                            if (fieldItems.get(i).getSubtitle().equalsIgnoreCase("Actual Amount Paid")) {
                                                if (waiverApplied) {
                                                    fieldItems.get(i).setEnabled(true);
                                                    adapter.notifyItemChanged(i);
                                                }
                                            } else {
                                                fieldItems.get(i).setEnabled(true);
                                                adapter.notifyItemChanged(i);
                                            }
                                        } else {
                                            if (paymentModeValue.equalsIgnoreCase(fieldItems.get(i).getHint())) {
                                                fieldItems.get(i).setEnabled(true);
                                                adapter.notifyItemChanged(i);
                                            } else if (!fieldItems.get(i).getHint().equalsIgnoreCase("NA")) {
                                                fieldItems.get(i).setEnabled(false);
                                                adapter.notifyItemChanged(i);
                                            }
                                        }
                                    }
                                }


                                // The row is notified only when its footer view is a LinearLayout,
                                // the same test used wherever the payment row's enabled state
                                // changes.
                                if (fieldItems.get(currentPosition).getFooterView() instanceof LinearLayout) {
                                    adapter.notifyItemChanged(currentPosition);
                                }

                                // "" and "na" both mean no QR, so decoding is skipped and the
                                // previous bitmap stays until refreshPaymentView runs.
                                if (qrImageData.length() > 0 && !qrImageData.equalsIgnoreCase("na")) {
                                    qrImageView.setImageBitmap(AppUtils.decodeBase64Bitmap(qrImageData));
                                }
                            }
                        }
                        // With client billing the server may move the release date and report an
                        // advance; both must be present and not "na" to be applied. The new
                        // advance goes into the fee calculator, the adapter recomputes amounts for
                        // the new date, and the release date row gets the date as displayed text,
                        // value and token, keeping the three in step.
                        if (parkingFee.getBillingType().equalsIgnoreCase("client")) {
                            final String newReleaseDate = response.optString("release_date");
                            final  String advancePaid = response.optString("advance_paid");
                            if (!newReleaseDate.equalsIgnoreCase("na") && newReleaseDate.length() > 0 &&
                                    !advancePaid.equalsIgnoreCase("na") && advancePaid.length() > 0) {
                                parkingFee.setAdvancePaid(advancePaid);
                                releaseDate = newReleaseDate;
                                adapter.refreshAmounts(releaseDate);
                                for (int i = 0; i < fieldItems.size(); i++) {
                                    final View fieldItem= fieldItems.get(i).getAnchorView();
                                    if (fieldItems.get(i).getSubtitle().toLowerCase().equalsIgnoreCase("vehicle release date")) {
                                        if (fieldItem instanceof TextView) {
                                            ((TextView) fieldItem).setText(releaseDate);
                                        }
                                        fieldValues[i] = releaseDate;
                                        fieldItems.get(i).setToken(releaseDate);
                                    }
                                }
                            }
                        }
                        // Only with a known mode: a zero balance disables the payment row and the
                        // rows that depend on the chosen mode, and a non-zero balance enables them
                        // again. The same block runs after a release date change and in
                        // fetchTxnStatus.
                        if (paymentModeValue != null) {
                            if (parkingFee.isBalanceZero()) {
                                if (fieldItems.get(currentPosition).getFooterView() instanceof LinearLayout) {
                                    fieldItems.get(currentPosition).setEnabled(false);
                                    adapter.notifyItemChanged(currentPosition);
                                }

                                for (int i = currentPosition + 1; i < fieldItems.size(); i++) {
                                    if (paymentModeValue.equalsIgnoreCase(fieldItems.get(i).getHint())) {
                                        fieldItems.get(i).setEnabled(false);
                                        adapter.notifyItemChanged(i);
                                    }
                                }

                            } else {
                                if (fieldItems.get(currentPosition).getFooterView() instanceof LinearLayout) {
                                    fieldItems.get(currentPosition).setEnabled(true);
                                    adapter.notifyItemChanged(currentPosition);
                                }

                                for (int i = currentPosition + 1; i < fieldItems.size(); i++) {
                                    if (paymentModeValue.equalsIgnoreCase(fieldItems.get(i).getHint())) {
                                        fieldItems.get(i).setEnabled(true);
                                        adapter.notifyItemChanged(i);
                                    }
                                }

                            }
                        }
                        // Deferred by 100 ms on the main thread instead of running inline, leaving
                        // the RecyclerView time to handle the notifications above before
                        // refreshPaymentView refetches the payment views from the adapter.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                refreshPaymentView();
                            }
                        }, 100);
                    } else if (responseStatus.equalsIgnoreCase("FALSE")) {
                        // The server message is shown when present, otherwise a fixed fallback; no
                        // field changes on FALSE.
                        final String errMessage = response.has("message") ? response.getString("message") : "Error occurred please try again";
                        AppUtils.showToastText(context, errMessage);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String error) {
                AppUtils.showToastText(context, error);
            }
        }, paramsMap, NativeLib.getAdminUrl(1),
                "paytm/paymentCheck", "POST",
                AppUtils.isSpecialCode(clientRole),
                AppUtils.isSpecialCode(clientRole));
        jsonRequestTask.execute(new Void[] {});
    }

    /**
     * Lets the user choose the image source for the row picked in onImageClick; each choice closes
     * the dialog first, then goes through the permission check for that source, which opens the
     * camera or gallery when allowed.
     */
    private void showSourceDialogForPhoto() {
        paymentDialog = new PickerDialog(context, new PickerDialog.PickerListener() {
            @Override
            public void onGallery() {
                paymentDialog.dismiss();
                requestGalleryAccess();
            }

            @Override
            public void onCamera() {
                paymentDialog.dismiss();
                requestCameraAccess();
            }
        });
        paymentDialog.show();
    }

    /**
     * Leaves the form by broadcasting a "HomeScreen" action carrying the login, request type and
     * the position the receiver should show, then finishes this activity; it replaces the intent
     * field. Exit submits pass 20 when fragmentPosition is 20 and 2 otherwise.
     */
    private void openHomeScreen(final int position) {
        intent = new Intent("HomeScreen");
        intent.putExtra("login_id", loginId);
        intent.putExtra("req_type", reqType);
        intent.putExtra("position", position);
        sendBroadcast(intent);
        finish();
    }

    /**
     * Redraws the payment views from qrImageData and txnStatus alone, without txnType. Without a
     * usable QR ("" or "na") it shows the app logo in the QR slot and hides the label, result text
     * and verify button. With a QR: "success" hides QR and verify and shows the result; "pending"
     * or "failure" shows everything with the status text; any other status shows QR and verify
     * only. Nothing happens until the adapter has bound all six views.
     */
    private void refreshPaymentView() {
        qrImageView = adapter.getQrImage();
        statusTextView = adapter.getTxnStatusView();
        transactionIdView = adapter.getTxnIdView();
        messageView = adapter.getTxnDetailsView();
        qrLabelView = adapter.getScanQrNoteView();
        submitPaymentButton = adapter.getVerifyButton();
        if (qrImageView != null && statusTextView != null && transactionIdView != null &&
                messageView != null && qrLabelView != null && submitPaymentButton != null) {
            if (qrImageData.length() > 0 && !qrImageData.equalsIgnoreCase("na")) {
                qrImageView.setImageBitmap(AppUtils.decodeBase64Bitmap(qrImageData));
                if (txnStatus.equalsIgnoreCase("success")) {
                    qrImageView.setVisibility(View.GONE);
                    qrLabelView.setVisibility(View.GONE);
                    statusTextView.setVisibility(View.VISIBLE);
                    transactionIdView.setVisibility(View.VISIBLE);
                    messageView.setVisibility(View.VISIBLE);
                    submitPaymentButton.setVisibility(View.GONE);
                    statusTextView.setText("Transaction Successful");
                    transactionIdView.setText("Tranaction ID : " + txnId);
                    messageView.setText(txnMessage);

                } else if (txnStatus.equalsIgnoreCase("pending") || txnStatus.equalsIgnoreCase("failure")) {
                    qrImageView.setVisibility(View.VISIBLE);
                    qrLabelView.setVisibility(View.VISIBLE);
                    statusTextView.setVisibility(View.VISIBLE);
                    transactionIdView.setVisibility(View.VISIBLE);
                    messageView.setVisibility(View.VISIBLE);
                    submitPaymentButton.setVisibility(View.VISIBLE);
                    statusTextView.setText("Transaction " + (txnStatus.equalsIgnoreCase("pending") ? "Pending" : "Failed"));
                    transactionIdView.setText("Tranaction ID : " + txnId);
                    messageView.setText(txnMessage);
                } else {
                    qrImageView.setVisibility(View.VISIBLE);
                    qrLabelView.setVisibility(View.VISIBLE);
                    statusTextView.setVisibility(View.GONE);
                    transactionIdView.setVisibility(View.GONE);
                    messageView.setVisibility(View.GONE);
                    submitPaymentButton.setVisibility(View.VISIBLE);
                }
            } else {
                qrImageView.setVisibility(View.VISIBLE);
                qrImageView.setImageDrawable(getResources().getDrawable(R.drawable.yms_logo));
                qrLabelView.setVisibility(View.GONE);
                statusTextView.setVisibility(View.GONE);
                transactionIdView.setVisibility(View.GONE);
                messageView.setVisibility(View.GONE);
                submitPaymentButton.setVisibility(View.GONE);
            }
        }
    }

    // Submits the vehicle exit (vd) form.
    private void submitVdForm() {
        // Builds the exit request in field order and stops at the first invalid mandatory row with
        // a toast and a scroll to it. Beyond submitFormData it trims values, strips amount fields
        // to digits, checks mobile and amount rows, treats SMS and scan-and-pay rows specially,
        // and offline writes to one vd folder keyed by ymsId. entries is replaced on every call.
        entries = new ArrayList<>();
        try {
            // An empty form sends nothing and shows no message.
            if (fieldItems.size() <= 0)
                return;
            for (int i=0;i<fieldItems.size();i++) {
                String fieldValue = "";
                int selectedIndex = 0;
                // A row never touched keeps a null value and is treated as "", which fails the
                // mandatory check below.
                if (fieldValues[i] != null) {
                    // Types 7, 8 and 15 keep the value as entered and send the first inputValues
                    // element as the selected index; if that element is not an integer, getInt
                    // throws and the outer catch ends the submit without a message.
                    if (fieldItems.get(i).getMaxCount()==7 || fieldItems.get(i).getMaxCount()==8
                            || fieldItems.get(i).getMaxCount()==15) {
                        fieldValue = fieldValues[i];
                        selectedIndex = fieldItems.get(i).getSelectedItems().getInt(0);
                    } else {
                        // Other values are uppercased, trimmed and stripped of "%": " 12.5% "
                        // becomes "12.5". Their selected index is 0.
                        fieldValue = fieldValues[i].toUpperCase().trim().replaceAll("%","");
                        // Amount rows are reduced to digits in two passes, first dropping non-word
                        // characters and then anything not a digit: "Rs 1,250" is uppercased to
                        // "RS 1,250", then becomes "RS1250", then "1250".
                        if (fieldItems.get(i).getSubtitle().equalsIgnoreCase("Total Amount") ||
                                fieldItems.get(i).getSubtitle().equalsIgnoreCase("Advance Paid") ||
                                fieldItems.get(i).getSubtitle().equalsIgnoreCase("Amount Paid") ||
                                fieldItems.get(i).getSubtitle().equalsIgnoreCase("Actual Amount Paid")) {
                            if (fieldValue.length() > 0) {
                                fieldValue = fieldValue.replaceAll("[\\W]","");
                            }
                            if (fieldValue.length() > 0) {
                                fieldValue = fieldValue.replaceAll("[^\\d]","");
                            }
                        }
                        selectedIndex = 0;
                    }
                }

                // getPageCount() == 1 marks a mandatory row; disabled rows, mandatory or not, are
                // left out of the request altogether.
                if (fieldItems.get(i).getPageCount() == 1) {
                    if (fieldItems.get(i).getEnabled()) {
                        // Rows whose name contains "SMS" are sent even when empty, skipping the
                        // mandatory check.
                        if (fieldItems.get(i).getSubtitle().toUpperCase().contains("SMS")) {
                            lastEntry = new RequestParam(fieldItems.get(i).getQuery(), fieldValue, AppUtils.classifyCode(fieldItems.get(i).getMaxCount()), selectedIndex);
                            entries.add(lastEntry);
                        } else if (fieldItems.get(i).getSubtitle().equalsIgnoreCase("scan & pay")) {
                            if (!txnStatus.equalsIgnoreCase("success")) {
                                AppUtils.showToastText(context, "QR Code transaction is not successful");
                                return;
                            }
                            lastEntry = new RequestParam(fieldItems.get(i).getQuery(),"1", AppUtils.classifyCode(fieldItems.get(i).getMaxCount()), selectedIndex);
                            entries.add(lastEntry);
                        } else {
                            // A mandatory row left empty stops the submit and scrolls the list to
                            // it.
                            if (TextUtils.isEmpty(fieldValue)) {
                                AppUtils.showToastText(context, "Please select " + fieldItems.get(i).getTitle());
                                recyclerView.scrollToPosition(i);
                                return;
                            } else {
                                // Mobile numbers need at least ten characters and must pass
                                // AppUtils.isValidMobile.
                                if (fieldItems.get(i).getSubtitle().equalsIgnoreCase("Mobile No")) {
                                    if (fieldValue.length() < 10) {
                                        AppUtils.showToastText(context, "Invalid " + fieldItems.get(i).getTitle());
                                        recyclerView.scrollToPosition(i);
                                        return;
                                    } else {
                                        if (!AppUtils.isValidMobile(fieldValue)) {
                                            AppUtils.showToastText(context, "Invalid " + fieldItems.get(i).getTitle());
                                            recyclerView.scrollToPosition(i);
                                            return;
                                        }
                                    }
                                } else if (fieldItems.get(i).getSubtitle().equalsIgnoreCase("Amount Paid")) {
                                    // The amount paid must be non-empty and made only of digits
                                    // after the stripping above; anything else stops the submit
                                    // with "Invalid Amount".
                                    if (fieldValue.length() > 0) {
                                        if (fieldValue.matches("[0-9]+")) {
                                            final int interval = Integer.parseInt(fieldValue);
                                            if (interval < 0) {
                                                fieldValue = "0";
                                            }
                                        } else {
                                            AppUtils.showToastText(context, "Invalid Amount");
                                            recyclerView.scrollToPosition(i);
                                            return;
                                        }
                                    } else {
                                        AppUtils.showToastText(context, "Invalid Amount");
                                        recyclerView.scrollToPosition(i);
                                        return;
                                    }
                                } else if (fieldItems.get(i).getSubtitle().equalsIgnoreCase("Ediig Buyer Contact")) {
                                    // The buyer contact row gets the same two checks as the mobile
                                    // number.
                                    if (fieldValue.length() < 10) {
                                        AppUtils.showToastText(context, "Invalid " + fieldItems.get(i).getTitle());
                                        recyclerView.scrollToPosition(i);
                                        return;
                                    } else {
                                        if (!AppUtils.isValidMobile(fieldValue)) {
                                            AppUtils.showToastText(context, "Invalid " + fieldItems.get(i).getTitle());
                                            recyclerView.scrollToPosition(i);
                                            return;
                                        }
                                    }
                                }

                                // Only a mandatory row that passed its checks reaches this point.
                                lastEntry = new RequestParam(fieldItems.get(i).getQuery(), fieldValue, AppUtils.classifyCode(fieldItems.get(i).getMaxCount()), selectedIndex);
                                entries.add(lastEntry);
                            }
                        }
                    }
                } else {
                    // Optional enabled rows go in as they are, including empty values.
                    if (fieldItems.get(i).getEnabled()) {
                        lastEntry = new RequestParam(fieldItems.get(i).getQuery(), fieldValue, AppUtils.classifyCode(fieldItems.get(i).getMaxCount()), selectedIndex);
                        entries.add(lastEntry);
                    }
                }
            }

            // Appends the entries saved by step one, passed as a JSON array string in the
            // "StepOne" extra, each with key, value, type and bucket_type.
            final JSONArray jsonArray = new JSONArray(stepOneData);
            for (int k = 0; k < jsonArray.length(); k++) {
                final JSONObject jsonObject = jsonArray.getJSONObject(k);
                lastEntry = new RequestParam(jsonObject.getString("key"), jsonObject.getString("value"),
                        jsonObject.getInt("type"), jsonObject.getInt("bucket_type"));
                entries.add(lastEntry);
            }

            // entryMode is added as "1" when the record is sent live and "0" when it is saved
            // offline; with network, ImageUploadTask uploads file entries and then posts.
            if (NetworkUtils.isNetworkAvailable(context)) {
                lastEntry = new RequestParam("entryMode", "1",1, 0);
                entries.add(lastEntry);
                new ImageUploadTask(entries).execute();
            } else {
                lastEntry = new RequestParam("entryMode", "0",1, 0);
                entries.add(lastEntry);
                // Serialises every entry with the same four keys the step-one array uses.
                final JSONArray finalarray = new JSONArray();
                for (RequestParam req : entries) {
                    final JSONObject object = new JSONObject();
                    object.put("key", req.getKey());
                    object.put("value", req.getValue());
                    object.put("type", req.getType());
                    object.put("bucket_type", req.getBucketType());
                    finalarray.put(object);
                }
                intent = new Intent(this, StepThreeScreen.class);
                intent.putExtra("login_id", loginId);
                intent.putExtra("req_type", reqType);
                intent.putExtra("yms_id", ymsId);
                intent.putExtra("lead_date", leadDate);
                intent.putExtra("lead_from", leadFrom);
                intent.putExtra("contract_no", contractNo);
                intent.putExtra("category", category);
                intent.putExtra("fragment_position", fragmentPosition);
                intent.putExtra("ocr_itemid",ocrItemId);
                // page_no is "4" when the page_new_exit preference for this client is set and "3"
                // otherwise; the online path sends the same value.
                intent.putExtra("page_no", PrefHelper.getBooleanPref(AppConfig.getInstance(),"page_new_exit_"+clientRole) ? "4" :  "3");
                // The offline file is named after ymsId, so saving the same exit again targets the
                // same file name; the folder is created first under the app's files directory.
                final  String filePath = "/"+clientName+"/YMS/Offline/StepOne/vd/";
                AppUtils.createDirectory(context, filePath);
                final String jsonFileName = ymsId+".json";
                final String absolutePath = context.getFilesDir().getPath()+filePath;
                try {
                    if (AppUtils.writeEncryptedFile(absolutePath,jsonFileName,finalarray.toString())) {
                        // Updates the local record for this ID with flag "1" and a repo date of
                        // "NA", and only after the file was written.
                        localDatabase.updateRepoDate(ymsId,reqType,"1","NA",AppUtils.isSpecialCode(clientRole));
                        // With page three enabled the flow continues to StepThreeScreen and
                        // broadcasts "StepOne", then this screen finishes; otherwise it returns
                        // home at position 20 or 2.
                        if (pageThreeEnabled) {
                            startActivity(intent);
                            intent = new Intent("StepOne");
                            sendBroadcast(intent);
                            finish();
                        } else {
                            if (fragmentPosition == 20) {
                                openHomeScreen(20);
                            } else {
                                openHomeScreen(2);
                            }
                        }
                    } else {
                        // A failed write leaves the screen open so the submit can be retried; an
                        // exception from the write is only logged.
                        AppUtils.showToastText(context, "File not saved try again");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks the server to create a QR code for the current balance and waiver, adding the release
     * date under client billing. TRUE stores the QR image and transaction fields and redraws;
     * FALSE clears the QR so refreshPaymentView falls back to the logo. Unlike checkPaymentStatus
     * it leaves txnType unchanged. It is called when the second payment button is chosen without a
     * cached QR, and when an exit's release date changes with mode "2" selected, after the amounts
     * are refreshed.
     */
    private void requestQrCode() {
        final HashMap<String,String> paramsMap = new HashMap<>();
        paramsMap.put("yms_id", ymsId);
        paramsMap.put("contract_no",contractNo);
        paramsMap.put("client_id", String.valueOf(clientRole));
        paramsMap.put("yard_code", loginId);
        paramsMap.put("parking_fee",parkingFee.getBalance());
        paramsMap.put("waiver_amount",waiverAmount);
        if (parkingFee.getBillingType().equalsIgnoreCase("client")) {
            paramsMap.put("release_date", parkingFee.getReleaseDate());
        }
        JsonRequestTask jsonRequestTask = new JsonRequestTask(this.context, new JsonRequestTask.JsonResponseListener() {
            @Override
            public void onSuccess(JSONObject response) {
                try {
                    String responseStatus = "";
                    if (response.has("response_status")){
                        responseStatus = response.getString("response_status");
                    }
                    if (responseStatus.equalsIgnoreCase("TRUE")) {
                        qrImageData = response.optString("qrImage");
                        txnStatus = response.optString("onlinePaymentTxnStatus");
                        txnId = response.optString("onlinePaymentTxnId");
                        txnMessage = response.optString("onlinePaymentTxnMessage");
                        refreshPaymentView();
                    } else if (responseStatus.equalsIgnoreCase("FALSE")) {
                        String errMessage = response.has("message") ? response.getString("message") : "Error occurred please try again";
                        AppUtils.showToastText(context, errMessage);
                        qrImageData = "";
                        refreshPaymentView();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String error) {
                AppUtils.showToastText(context, error);
            }
        }, paramsMap, NativeLib.getAdminUrl(1),
                "paytm/createqrcode", "POST",
                AppUtils.isSpecialCode(clientRole),
                AppUtils.isSpecialCode(clientRole));
        jsonRequestTask.execute(new Void[] {});
    }

    // Initialize Form Fields..
    private void initFormFields() {
        // Binds the views, reads the form definition for this request type, builds one ScreenModel
        // per entry, sizes fieldValues to match, creates the adapter with its callbacks, attaches
        // it, and for exits with online payment starts the payment check. A JSONException shows
        // the empty view instead, as does a missing or empty definition.
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        submitButton = (Button) findViewById(R.id.btn_submit);
        emptyTextView = (TextView) findViewById(R.id.txt_empty);
        pageNoView = (TextView) findViewById(R.id.page_no);
        backButton = (ImageView)findViewById(R.id.img_back);
        String jsonloader = "";
        // The definition file depends on reqType and client role; for entries, leadFrom 1 picks
        // the entry definition and any other value the direct one. An unknown reqType leaves the
        // loader empty.
        switch (reqType) {
            case "ra" :
                jsonloader = AppUtils.readDecryptedAppFile(context,"repo_page_two_file_name_"+clientRole);
                break;

            case "ve" :
                if (leadFrom == 1) {
                    jsonloader = AppUtils.readDecryptedAppFile(context,"entry_page_two_file_name_"+clientRole);
                } else {
                    jsonloader = AppUtils.readDecryptedAppFile(context,"direct_entry_page_two_file_name_"+clientRole);
                }
                break;

            case "vd" :
                // Exits also show the page number from the page_no extra; the other types keep the
                // layout's text.
                pageNoView.setText(pageNo = intent.getStringExtra("page_no"));
                jsonloader = AppUtils.readDecryptedAppFile(context,"exit_page_two_file_name_"+clientRole);
                break;
        }
        if (jsonloader.length() > 0) {
            try {
                formFields = new JSONArray(jsonloader);
                if (formFields.length() > 0) {
                    for (int i = 0; i < formFields.length(); i++) {
                        final JSONObject jsonObject = formFields.getJSONObject(i);
                        // Config keys land in ScreenModel setters whose names do not match them,
                        // and the rest of this class reads them back through those getters. The
                        // mapping is: position→minCount, type→maxCount, display_name→title,
                        // hidden_name→subtitle, input_text_type→sortOrder,
                        // place_holder→emptyMessage, bg_normal_color→errorMessage,
                        // bg_press_color→items, inputValues→selectedItems, key_param→query,
                        // shape→pageIndex, mandatory_field→pageCount, editable→totalCount. Below,
                        // child_view→hint, parent_view→label and
                        // input_req_dependency→pendingItems. So getMaxCount() is the field type,
                        // getSubtitle() is hidden_name and getPageCount() == 1 means mandatory.
                        final ScreenModel item = new ScreenModel();
                        item.setMinCount(jsonObject.getInt("position"));
                        item.setMaxCount(jsonObject.getInt("type"));
                        item.setTitle(jsonObject.getString("display_name"));
                        item.setSubtitle(jsonObject.getString("hidden_name"));
                        item.setSortOrder(jsonObject.getInt("input_text_type"));
                        item.setEmptyMessage(jsonObject.getString("place_holder"));
                        item.setErrorMessage(jsonObject.getString("bg_normal_color"));
                        item.setItems(jsonObject.getJSONArray("bg_press_color"));
                        item.setSelectedItems(jsonObject.getJSONArray("inputValues"));
                        item.setQuery(jsonObject.getString("key_param"));
                        item.setPageIndex(jsonObject.getInt("shape"));
                        item.setPageCount(jsonObject.getInt("mandatory_field"));

                        // Editability: login role "1" without yard authorization and without the
                        // is_yms_register preference forces the entry and exit date and time rows
                        // to totalCount 1; every other case takes the config's editable value.
                        if (loginRole.equalsIgnoreCase("1")) {
                            if (yardAuthorized) {
                                item.setTotalCount(jsonObject.getInt("editable"));
                            } else {
                                if (PrefHelper.getBooleanPref(AppConfig.getInstance(),"is_yms_register_"+clientRole)) {
                                    item.setTotalCount(jsonObject.getInt("editable"));
                                } else {
                                    final String hiddenName = jsonObject.getString("hidden_name");
                                    if (hiddenName.equalsIgnoreCase("vehicle entry date") || hiddenName.equalsIgnoreCase("vehicle entry time") ||
                                            hiddenName.equalsIgnoreCase("vehicle exit date") || hiddenName.equalsIgnoreCase("vehicle exit time")) {
                                        item.setTotalCount(1);
                                    } else {
                                        item.setTotalCount(jsonObject.getInt("editable"));
                                    }
                                }
                            }
                        } else {
                            item.setTotalCount(jsonObject.getInt("editable"));
                        }
                        // Every row starts with no caption, loading on and an empty token; the
                        // insurance button handling later switches loading off for one row.
                        item.setCaption("");
                        item.setLoading(true);
                        item.setToken("");

                        // Rows with a child_view hint start enabled or disabled by payment state;
                        // rows without one ("NA" or empty) start enabled. For exits with yard
                        // authorization and online options, a zero balance enables hint "3" rows
                        // (Actual Amount Paid only when waived) and leaves others at ScreenModel's
                        // default; otherwise, and on every other screen, only hint "0" rows are
                        // enabled, and only once paymentType is "1" or "2". paymentType is set
                        // while the Payment Type row is processed, so only rows after it can see
                        // it.
                        if (!jsonObject.optString("child_view").equalsIgnoreCase("NA") && !jsonObject.optString("child_view").isEmpty()) {
                            if (reqType.equalsIgnoreCase("vd") && yardAuthorized && onlinePaymentOptions.length() > 0 && !onlinePaymentOptions.equalsIgnoreCase("na")) {
                                if (parkingFee.isBalanceZero()) {
                                    if (jsonObject.optString("child_view").equalsIgnoreCase("3")
                                            && (!jsonObject.optString("hidden_name").equalsIgnoreCase("Actual Amount Paid") || parkingFee.isWaived())) {
                                        item.setEnabled(true);
                                    }
                                } else {
                                    if (paymentType != null && (paymentType.equalsIgnoreCase("1") || paymentType.equalsIgnoreCase("2"))) {
                                        if (jsonObject.optString("child_view").equalsIgnoreCase("0")) {
                                            item.setEnabled(true);
                                        } else {
                                            item.setEnabled(false);
                                        }
                                    } else {
                                        item.setEnabled(false);
                                    }
                                }
                            } else {
                                if (paymentType != null && (paymentType.equalsIgnoreCase("1") || paymentType.equalsIgnoreCase("2"))) {
                                    if (jsonObject.optString("child_view").equalsIgnoreCase("0")) {
                                        item.setEnabled(true);
                                    } else {
                                        item.setEnabled(false);
                                    }
                                } else {
                                    item.setEnabled(false);
                                }
                            }
                        } else {
                            item.setEnabled(true);
                        }

                        // The hint (child_view) is matched against mode codes and parent labels to
                        // switch rows, the label (parent_view) lists the hints each option of this
                        // row controls, and pendingItems names the row a time depends on.
                        item.setHint(jsonObject.optString("child_view"));
                        item.setLabel(jsonObject.optString("parent_view"));
                        item.setPendingItems(jsonObject.getJSONArray("input_req_dependency"));

                        // Type 4 rows get their options built into SearchOptions filters; type 23
                        // rows only record their index.
                        if (jsonObject.getInt("type") == 4) {
                            JSONArray array = jsonObject.optJSONArray("inputValues");
                            // Vehicle categories come from the local database instead of the
                            // config for login role "0" when isRms is false, or role "1" with yard
                            // authorization; the comma list is written back into formFields and
                            // the row. If the database returns null, the configured values stay.
                            if (jsonObject.optString("hidden_name").equalsIgnoreCase("vehicle category")) {
                                if (loginRole.equalsIgnoreCase("0") && !isRms || (loginRole.equalsIgnoreCase("1") && yardAuthorized)) {
                                    array = new JSONArray();
                                    String getAdminCategory = localDatabase.getClientVehicleCategories(clientRole);
                                    if (getAdminCategory != null) {
                                        final String[] getSelectedArray = getAdminCategory.split(",");
                                        for (final String string : getSelectedArray) {
                                            array.put(string);
                                        }
                                        formFields.getJSONObject(i).put("inputValues",array);
                                        item.setSelectedItems(array);
                                    }
                                }
                            }

                            // With yard authorization the payment mode options are the comma-split
                            // onlinePaymentOptions, so "Cash,Online" gives two options in that
                            // order; an empty string gives one option with an empty name.
                            if (jsonObject.optString("hidden_name").equalsIgnoreCase("payment mode")) {
                                if (yardAuthorized) {
                                    array = new JSONArray();
                                    final String[] getSelectedArray = onlinePaymentOptions.split(",");
                                    for (final String string : getSelectedArray) {
                                        array.put(string);
                                    }
                                    formFields.getJSONObject(i).put("inputValues",array);
                                    item.setSelectedItems(array);
                                }

                            }

                            if (array != null) {
                                // One SearchOptions per option name, flagged by the row's role;
                                // finalPosition captures the row index for the payment mode case.
                                final List<SearchOptions> dropDownData = new ArrayList<>();
                                final int finalPosition = i;
                                for (int j = 0; j < array.length(); j++) {
                                    final SearchOptions data = new SearchOptions();
                                    data.setName(array.optString(j));
                                    // For Payment Type the preset depends on waiverApplied:
                                    // "Waiver" gets both flags with a waiver and "Normal" without,
                                    // the other one has both cleared, and paymentType becomes the
                                    // chosen option's 1-based position. With options Normal,
                                    // Waiver and a waiver applied, paymentType is "2". Other
                                    // option names on this row keep SearchOptions' defaults.
                                    if (jsonObject.optString("hidden_name").equalsIgnoreCase("Payment Type")) {
                                        paymentTypeIndex = i;
                                        if (array.optString(j).equalsIgnoreCase("Waiver")) {
                                            if (waiverApplied) {
                                                data.setIncludeExpired(true);
                                                data.setIncludeClosed(true);
                                                paymentType = String.valueOf(j+1);
                                            } else {
                                                data.setIncludeExpired(false);
                                                data.setIncludeClosed(false);
                                            }
                                        } else if (array.optString(j).equalsIgnoreCase("Normal")) {
                                            if (waiverApplied) {
                                                data.setIncludeExpired(false);
                                                data.setIncludeClosed(false);
                                            } else {
                                                data.setIncludeExpired(true);
                                                data.setIncludeClosed(true);
                                                paymentType = String.valueOf(j+1);
                                            }
                                        }
                                    } else {
                                        // Payment mode options start with IncludeExpired cleared
                                        // and IncludeClosed set, like ordinary button options; the
                                        // row index is remembered in currentPosition for the
                                        // payment code.
                                        if (jsonObject.optString("hidden_name").equalsIgnoreCase("payment mode") && yardAuthorized) {
                                            currentPosition = finalPosition;
                                            data.setIncludeExpired(false);
                                            data.setIncludeClosed(true);
                                        } else {
                                            data.setIncludeExpired(false);
                                            data.setIncludeClosed(true);
                                        }
                                    }
                                    // Options are flagged for archived display when the row is
                                    // editable (1).
                                    data.setShowArchived(jsonObject.optInt("editable") == 1);
                                    dropDownData.add(data);
                                }
                                item.setFilters(dropDownData);
                            }
                        } else if (jsonObject.getInt("type") == 23){
                            // With several type 23 rows, the last one wins.
                            photoFieldIndex = i;
                        }

                        fieldItems.add(item);
                    }

                    // Created only after all rows exist so its length equals fieldItems.size();
                    // the preset payment type is copied in so an untouched Payment Type row still
                    // submits it.
                    fieldValues = new String[fieldItems.size()];
                    if (paymentType !=  null){
                        fieldValues[paymentTypeIndex] = paymentType;
                    }

                    showForm();

                    // The callbacks below are where user input enters fieldValues; each receives
                    // the row position, which indexes both fieldItems and fieldValues.
                    adapter = new FormAdapter(this,fieldItems, reqType, intent, parkingFee, new FormAdapter.FieldActionListener() {
                        @Override
                        public void onDatePick(final int position, final TextView view) {
                            // Date picking is refused unless automatic date and time is on; the
                            // alternative is a dialog that opens the system date settings.
                            if (AppUtils.isAutoTimeEnabled(context)){
                                final String label = fieldItems.get(position).getSubtitle();
                                // The picker opens on today; calendar is then reused to compute
                                // the allowed range, so its later adds shift those limits, not the
                                // preset date.
                                calendar = Calendar.getInstance();
                                pickerYear = calendar.get(Calendar.YEAR);
                                pickerMonth = calendar.get(Calendar.MONTH);
                                pickerDay = calendar.get(Calendar.DAY_OF_MONTH);
                                datePickerDialog = new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
                                    @Override
                                    public void onDateSet(DatePicker view2, int year, int monthOfYear, int dayOfMonth) {
                                        // The picker's month is 0-based, so one is added and month
                                        // and day are padded to two digits, giving a yyyy-MM-dd
                                        // string.
                                        String formatString = year + "-" + AppUtils.formatTwoDigits(monthOfYear + 1) + "-" + AppUtils.formatTwoDigits(dayOfMonth);
                                        // These four dates may not lie in the future: today is
                                        // formatted and reparsed to drop the time of day, and the
                                        // choice is accepted when it is before or equal to it.
                                        if ((label.equalsIgnoreCase("Date of Reposession")) || (label.equalsIgnoreCase("Vehicle Entry Date")) ||
                                                (label.equalsIgnoreCase("Vehicle Exit Date")) || (label.equalsIgnoreCase("Vehicle Release Date"))) {
                                            @SuppressLint("SimpleDateFormat") final DateFormat simpleDateFormat = new SimpleDateFormat("yyy-MM-dd", Locale.ENGLISH);
                                            try {
                                                final Date currentDate = simpleDateFormat.parse(simpleDateFormat.format(Calendar.getInstance().getTime()));
                                                final Date userSelectedDate = simpleDateFormat.parse(formatString);
                                                if (userSelectedDate.before(currentDate) || userSelectedDate.equals(currentDate)) {
                                                    view.setText(formatString);
                                                    fieldValues[position] = view.getText().toString();
                                                    // A new release date on an exit changes the amounts:
                                                    // the adapter recomputes them, the mode is reread
                                                    // from the payment mode row, a new QR is requested
                                                    // when the mode is "2", and the payment row and mode
                                                    // rows are locked on a zero balance and unlocked
                                                    // otherwise. Picking the same release date again
                                                    // does none of this.
                                                    if (reqType.equalsIgnoreCase("vd")) {
                                                        if (label.equalsIgnoreCase("Vehicle Release Date")) {
                                                            if (!releaseDate.equalsIgnoreCase(formatString)) {
                                                                releaseDate = formatString;
                                                                adapter.refreshAmounts(releaseDate);
                                                                paymentModeValue = fieldValues[currentPosition];
                                                                if (paymentModeValue != null && paymentModeValue.equalsIgnoreCase("2")) {
                                                                    requestQrCode();
                                                                }
                                                                if (parkingFee.isBalanceZero()) {
                                                                    if (fieldItems.get(currentPosition).getFooterView() instanceof LinearLayout) {
                                                                        fieldItems.get(currentPosition).setEnabled(false);
                                                                        adapter.notifyItemChanged(currentPosition);
                                                                    }

                                                                    if (paymentModeValue != null) {
                                                                        for (int i = currentPosition + 1; i < fieldItems.size(); i++) {
                                                                            if (paymentModeValue.equalsIgnoreCase(fieldItems.get(i).getHint())) {
                                                                                fieldItems.get(i).setEnabled(false);
                                                                                adapter.notifyItemChanged(i);
                                                                            }
                                                                        }
                                                                    }
                                                                } else {
                                                                    if (fieldItems.get(currentPosition).getFooterView() instanceof LinearLayout) {
                                                                        fieldItems.get(currentPosition).setEnabled(true);
                                                                        adapter.notifyItemChanged(currentPosition);
                                                                    }

                                                                    if (paymentModeValue != null) {
                                                                        for (int i = currentPosition + 1; i < fieldItems.size(); i++) {
                                                                            if (paymentModeValue.equalsIgnoreCase(fieldItems.get(i).getHint())) {
                                                                                fieldItems.get(i).setEnabled(true);
                                                                                adapter.notifyItemChanged(i);
                                                                            }
                                                                        }
                                                                    }

                                                                }
                                                            }
                                                        }
                                                    }
                                                    // A new exit date clears the exit time row's text,
                                                    // value and token, so the time has to be picked
                                                    // again and is then checked against the entry time
                                                    // with the new date.
                                                    if (label.equalsIgnoreCase("Vehicle Exit Date")) {
                                                        for (int i = 0; i < fieldItems.size(); i++) {
                                                            View fieldItem = fieldItems.get(i).getAnchorView();
                                                            if (fieldItems.get(i).getSubtitle().toLowerCase().equalsIgnoreCase("vehicle exit time")) {
                                                                if (fieldItem instanceof TextView) {
                                                                    ((TextView) fieldItem).setText("");
                                                                }
                                                                if (fieldItem instanceof EditText) {
                                                                    ((EditText) fieldItem).setText("");
                                                                }
                                                                fieldValues[i] = "";
                                                                fieldItems.get(i).setToken("");
                                                            }
                                                        }
                                                    }
                                                } else {
                                                    // A future date is refused and the field text
                                                    // cleared, but fieldValues keeps its previous value.
                                                    AppUtils.showToastText(context, "Date should not greater than current date");
                                                    view.setText("");
                                                }
                                            } catch (ParseException e) {
                                                e.printStackTrace();
                                            }
                                        } else {
                                            // Any other date row accepts the picked date without
                                            // checks.
                                            view.setText(formatString);
                                            fieldValues[position] = view.getText().toString();
                                        }
                                    }
                                }, pickerYear, pickerMonth, pickerDay);

                                // The row's first inputValues element is a day count N, or "NA"
                                // for no limits. Labels containing "pre" allow today minus N up to
                                // now, and labels containing "post" allow today up to today plus
                                // N; with N = 7 and a "pre" label the earliest day is seven days
                                // back. The named date labels are handled next.
                                try {
                                    final String pendingField = fieldItems.get(position).getSelectedItems().getString(0);
                                    if (!pendingField.equalsIgnoreCase("NA")) {
                                        final int getCount = Integer.parseInt(pendingField);
                                        if (label.toLowerCase().contains("pre")) {
                                            calendar.add(Calendar.DATE, -getCount);
                                            datePickerDialog.getDatePicker().setMinDate(calendar.getTimeInMillis());
                                            datePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis());
                                        } else if (label.toLowerCase().contains("post")) {
                                            datePickerDialog.getDatePicker().setMinDate(calendar.getTimeInMillis());
                                            calendar.add(Calendar.DATE, +getCount);
                                            datePickerDialog.getDatePicker().setMaxDate(calendar.getTimeInMillis());
                                        } else {
                                            // The repossession date follows the same rule as a
                                            // "pre" label.
                                            if (label.equalsIgnoreCase("Date of Reposession")) {
                                                calendar.add(Calendar.DATE, -getCount);
                                                datePickerDialog.getDatePicker().setMinDate(calendar.getTimeInMillis());
                                                datePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis());
                                            } else if (label.equalsIgnoreCase("Vehicle Entry Date")) {
                                                if (veCheckRepoDate.length() > 0 && !veCheckRepoDate.equalsIgnoreCase("NA")) {
                                                    @SuppressLint("SimpleDateFormat") final DateFormat simpleDateFormat = new SimpleDateFormat("yyy-MM-dd", Locale.ENGLISH);
                                                    try {
                                                        final Calendar earliestCalendar = Calendar.getInstance();
                                                        earliestCalendar.add(Calendar.DATE, -getCount);
                                                        final Date earliestDate = simpleDateFormat.parse(simpleDateFormat.format(earliestCalendar.getTime()));
                                                        final Date userSelectedDate = simpleDateFormat.parse(veCheckRepoDate);
                                                        if (earliestDate.before(userSelectedDate) || earliestDate.equals(userSelectedDate)) {
                                                            calendar.setTime(userSelectedDate);
                                                        } else {
                                                            calendar.add(Calendar.DATE, -getCount);
                                                        }
                                                    } catch (ParseException e) {
                                                        e.printStackTrace();
                                                    }
                                                } else {
                                                    calendar.add(Calendar.DATE, -getCount);
                                                }
                                                datePickerDialog.getDatePicker().setMinDate(calendar.getTimeInMillis());
                                                datePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis());
                                            } else if (label.equalsIgnoreCase("Vehicle Exit Date")) {
                                                if (releaseDate.equalsIgnoreCase("NA")) {
                                                    calendar.add(Calendar.DATE, -getCount);
                                                    datePickerDialog.getDatePicker().setMinDate(calendar.getTimeInMillis());
                                                } else {
                                                    @SuppressLint("SimpleDateFormat") final DateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
                                                    try {
                                                        final Date userSelectedDate = simpleDateFormat.parse(releaseDate);
                                                        datePickerDialog.getDatePicker().setMinDate(userSelectedDate.getTime());
                                                    } catch (ParseException e) {
                                                        e.printStackTrace();
                                                        calendar.add(Calendar.DATE, -getCount);
                                                        datePickerDialog.getDatePicker().setMinDate(calendar.getTimeInMillis());
                                                    }
                                                }
                                                datePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis());
                                            } else if (label.equalsIgnoreCase("Vehicle Release Date")) {
                                                if (entryDate.equalsIgnoreCase("NA") || entryDate.isEmpty()) {
                                                    calendar.add(Calendar.DATE, -getCount);
                                                    datePickerDialog.getDatePicker().setMinDate(calendar.getTimeInMillis());
                                                } else {
                                                    @SuppressLint("SimpleDateFormat") final DateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
                                                    try {
                                                        final Date userSelectedDate = simpleDateFormat.parse(entryDate);
                                                        datePickerDialog.getDatePicker().setMinDate(userSelectedDate.getTime());
                                                    } catch (ParseException e) {
                                                        e.printStackTrace();
                                                        calendar.add(Calendar.DATE, -getCount);
                                                        datePickerDialog.getDatePicker().setMinDate(calendar.getTimeInMillis());
                                                    }
                                                }

                                                if (exitDate.equalsIgnoreCase("NA")) {
                                                    datePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis());
                                                } else {
                                                    @SuppressLint("SimpleDateFormat") final DateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
                                                    try {
                                                        final Date userSelectedDate = simpleDateFormat.parse(exitDate);
                                                        datePickerDialog.getDatePicker().setMaxDate(userSelectedDate.getTime());
                                                    } catch (ParseException e) {
                                                        e.printStackTrace();
                                                        datePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis());
                                                    }
                                                }
                                            }
                                        }
                                    }
                                } catch (JSONException e) {
                                    // A malformed inputValues array skips the limits set above,
                                    // and the picker opens without them.
                                    e.printStackTrace();
                                }

                                datePickerDialog.show();
                            } else {
                                // Shown instead of the picker when automatic time is off; Settings
                                // opens the system date settings with request code 0, which
                                // onActivityResult does not handle.
                                customDialog = new CommonDialog(context, CommonDialog.DialogType.CUSTOM_TYPE,
                                        getString(R.string.app_name),
                                        "Kindly set your automatic date and time zone in setting", "Cancel", "Settings", new CommonDialog.OnYesNoListener() {
                                    @Override
                                    public void onPositive() {
                                        customDialog.dismiss();
                                        final Intent intent = new Intent(Settings.ACTION_DATE_SETTINGS);
                                        startActivityForResult(intent, 0);
                                    }

                                    @Override
                                    public void onNegative() {
                                        customDialog.dismiss();
                                    }
                                });
                                customDialog.show();
                            }
                        }

                        @Override
                        public void onDropDownSelected(final String title, final int position, final TextView view,
                                                       final JSONArray array, final JSONArray idArray) {
                            // Shows the row's option list; the chosen name goes into the row's
                            // text view and straight into fieldValues.
                            optionPicker = new SelectionDialog(context, title, view, array,
                                    new SelectionDialog.ItemSelectListener() {
                                        @Override
                                        public void onItemSelect(TextView textView, String name, int index) {
                                            optionPicker.dismiss();
                                            textView.setText(name);
                                            fieldValues[position] = name;
                                        }
                                    });
                            optionPicker.show();
                        }

                        @SuppressLint("ResourceType")
                        @Override
                        public void onHozButtonClick(final View view, final int position, final List<SearchOptions> dropDownData,
                                                     final TextView valueView, final int color2, final JSONArray array, final List<Button> list) {
                            // The clicked button's id is its option index. Each option is
                            // restyled, the clicked one with its colour from the row's array and
                            // the rest grey; the clicked option's IncludeExpired is set and the
                            // others cleared, and its name becomes the value. Then named rows
                            // adjust the rows right after them, the payment mode row switches
                            // payment rows, and the row's label list switches rows by hint.
                            try {
                                final String subTitle = fieldItems.get(position).getSubtitle().toLowerCase();
                                // list and array must hold at least as many entries as the row's
                                // filters, because all three are indexed with the same i.
                                for (int i=0;i<fieldItems.get(position).getFilters().size();i++) {
                                    if (view.getId() == i) {
                                        AppUtils.setButtonStyle(context, color2, list.get(i), array.getString(i));
                                        dropDownData.get(i).setIncludeExpired(true);
                                        fieldValues[position] = dropDownData.get(i).getName();
                                    } else {
                                        AppUtils.setButtonStyle(context, color2,  list.get(i), "#D2D2D2");
                                        dropDownData.get(i).setIncludeExpired(false);
                                    }
                                }
                                valueView.setText(dropDownData.get(view.getId()).getName());
                                fieldItems.get(position).setAnchorView(view);
                                fieldItems.get(position).setFilters(dropDownData);
                                // An answer containing "no" in any case, such as "No" or "Not
                                // available", locks the next row and sets its value to "NA", which
                                // passes a mandatory check; any other answer reopens it and clears
                                // its value so it must be filled. The dependent row must directly
                                // follow this one.
                                if (subTitle.equalsIgnoreCase("rc book availability")) {
                                    if (fieldValues[position].toLowerCase().contains("no")) {
                                        for (SearchOptions data : fieldItems.get(position+1).getFilters()) {
                                            data.setIncludeClosed(false);
                                            data.setIncludeExpired(false);
                                        }
                                        fieldValues[position+1] = "NA";
                                    } else {
                                        for (SearchOptions data : fieldItems.get(position+1).getFilters()) {
                                            data.setIncludeClosed(true);
                                        }
                                        fieldValues[position+1] = "";
                                    }
                                    adapter.notifyItemChanged(position+1);
                                } else if (subTitle.equalsIgnoreCase("vehicle insurance")) {
                                    if (fieldValues[position].toLowerCase().contains("no")) {
                                        for (SearchOptions data : fieldItems.get(position+1).getFilters()) {
                                            data.setIncludeClosed(false);
                                            data.setIncludeExpired(false);
                                        }
                                        fieldValues[position+1] = "NA";
                                        fieldItems.get(position+2).setLoading(false);
                                        fieldItems.get(position+2).setEmptyMessage("NA");
                                        fieldValues[position+2] = "NA";
                                    } else {
                                        for (SearchOptions data : fieldItems.get(position+1).getFilters()) {
                                            data.setIncludeClosed(true);
                                        }
                                        fieldValues[position+1] = "";
                                        fieldItems.get(position+2).setLoading(true);
                                        fieldItems.get(position+2).setEmptyMessage("Select");
                                        fieldValues[position+2] = "";
                                    }
                                    adapter.notifyItemChanged(position+1);
                                    adapter.notifyItemChanged(position+2);
                                } else if (subTitle.equalsIgnoreCase("engine available")) {
                                    if (fieldValues[position].toLowerCase().contains("no")) {
                                        for (SearchOptions data : fieldItems.get(position+1).getFilters()) {
                                            data.setIncludeClosed(false);
                                            data.setIncludeExpired(false);
                                        }
                                        fieldValues[position+1] = "No";
                                    } else {
                                        for (SearchOptions data : fieldItems.get(position+1).getFilters()) {
                                            data.setIncludeClosed(true);
                                        }
                                        fieldValues[position+1] = "";
                                    }
                                    adapter.notifyItemChanged(position+1);
                                } else if (fieldItems.get(position).getSubtitle().toLowerCase().equalsIgnoreCase("payment mode")) {
                                    int btnIndex;
                                    if (dropDownData.get(view.getId()).getName().equalsIgnoreCase("cash")) {
                                        btnIndex = 1;
                                    } else {
                                        btnIndex = 2;
                                    }
                                    fieldValues[position] = String.valueOf(btnIndex);

                                    paymentModeValue = fieldValues[position];

                                    for (int i = position + 1; i < fieldItems.size(); i++) {
                                        if (fieldItems.get(i).getHint().equalsIgnoreCase("3")) {
                                            if (fieldItems.get(i).getSubtitle().equalsIgnoreCase("Actual Amount Paid")) {
                                                if (waiverApplied) {
                                                    fieldItems.get(i).setEnabled(true);
                                                    adapter.notifyItemChanged(i);
                                                }
                                            } else {
                                                fieldItems.get(i).setEnabled(true);
                                                adapter.notifyItemChanged(i);
                                            }
                                        } else {
                                            if (String.valueOf(btnIndex).equalsIgnoreCase(fieldItems.get(i).getHint())) {
                                                fieldItems.get(i).setEnabled(true);
                                                adapter.notifyItemChanged(i);
                                            } else if (!fieldItems.get(i).getHint().equalsIgnoreCase("NA")) {
                                                fieldItems.get(i).setEnabled(false);
                                                adapter.notifyItemChanged(i);
                                            }

                                            // For mode "2", a following row whose hint equals the
                                            // clicked index plus one (the second button gives "2")
                                            // triggers a QR request when none is cached, otherwise
                                            // a redraw after 100 ms.
                                            if (String.valueOf(btnIndex).equalsIgnoreCase("2") &&
                                                    String.valueOf(view.getId()+1).equalsIgnoreCase(fieldItems.get(i).getHint())) {
                                                if (qrImageData.equalsIgnoreCase("na") || qrImageData.isEmpty()) {
                                                    requestQrCode();
                                                } else {
                                                    new Handler().postDelayed(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            refreshPaymentView();
                                                        }
                                                    }, 100);
                                                }
                                            }
                                        }
                                    }
                                }

                                // The label is a comma list with one hint per option. The clicked
                                // option's hint enables matching rows after this one and the other
                                // options' hints disable theirs; "NA" and empty entries are
                                // skipped. With label "A,NA,B", clicking the first option enables
                                // rows hinted A and disables rows hinted B, while clicking the
                                // second disables both.
                                final String childId = fieldItems.get(position).getLabel();
                                if (!childId.equalsIgnoreCase("NA") && !childId.isEmpty()) {
                                    String [] dangerousCues = childId.split(",");
                                    Log.e("childIds",dangerousCues.toString());
                                    for (int i=0;i<dangerousCues.length;i++) {
                                        final String temp = dangerousCues[i];
                                        Log.e("temp childIds",temp);
                                        if (!temp.equalsIgnoreCase("NA") && !temp.isEmpty()) {
                                            if (view.getId() == i) {
                                                Log.e("childIds true", temp);
                                                for (int k = position + 1; k < fieldItems.size(); k++) {
                                                    if (temp.equalsIgnoreCase(fieldItems.get(k).getHint())) {
                                                        fieldItems.get(k).setEnabled(true);
                                                        adapter.notifyItemChanged(k);
                                                    }
                                                }
                                            } else {
                                                Log.e("childIds false", temp);
                                                for (int k = position + 1; k < fieldItems.size(); k++) {
                                                    if (temp.equalsIgnoreCase(fieldItems.get(k).getHint())) {
                                                        fieldItems.get(k).setEnabled(false);
                                                        adapter.notifyItemChanged(k);
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }

                                // Asks the list to redraw after the individual row notifications.
                                recyclerView.invalidate();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onImageClick(int position, ImageView img) {
                            // The row and its image view are kept in fields because the picked
                            // image arrives later in onActivityResult.
                            selectedFieldIndex = position;
                            pendingImageView = img;
                            showSourceDialogForPhoto();
                        }

                        @Override
                        public void onTimePick(final int position, final TextView field) {
                            // For the exit time row the first pendingItems entry is the 1-based
                            // position of the row it depends on, so "5" means index 4; that row
                            // must have a value first, and when it is the exit date its value is
                            // used for the check below. Any parse or index error is swallowed and
                            // the time is then taken unchecked.
                            if (AppUtils.isAutoTimeEnabled(context)){
                                String feildValue = null;
                                try {
                                    if (fieldItems.get(position).getSubtitle().toLowerCase().equalsIgnoreCase("vehicle exit time")) {
                                        final int getIndex = Integer.parseInt(fieldItems.get(position).getPendingItems().getString(0));
                                        if (fieldValues[getIndex-1] == null || TextUtils.isEmpty(fieldValues[getIndex-1])) {
                                            AppUtils.showToastText(context,"Please select "+fieldItems.get(getIndex-1).getTitle());
                                            return;
                                        } else {
                                            if (fieldItems.get(getIndex-1).getSubtitle().toLowerCase().equalsIgnoreCase("vehicle exit date")) {
                                                feildValue = fieldValues[getIndex-1];
                                            }
                                        }
                                    }
                                } catch (Exception e) {
                                }

                                calendar = Calendar.getInstance();
                                timeHour = calendar.get(Calendar.HOUR_OF_DAY);
                                timeMinute = calendar.get(Calendar.MINUTE);
                                timeSecond = calendar.get(Calendar.SECOND);

                                final String exitDate = feildValue;

                                timePickerDialog = new TimePickerDialog(context, new TimePickerDialog.OnTimeSetListener() {
                                    @Override
                                    public void onTimeSet(TimePicker timePicker, int hour, int min) {
                                        // The stored value is unpadded 24-hour text, so 9:05 pm
                                        // becomes "21:5:00"; the SimpleDateFormat parse below
                                        // still reads it.
                                        String selectedTime = hour + ":" + min + ":00";
                                        if (exitDate != null){
                                            // The exit time is refused when the entry date and
                                            // time from the intent come after the exit date plus
                                            // this time; equal moments pass. Without an entry date
                                            // or time, or without an exit date, no check runs.
                                            if (entryDate.length() > 0 && entryTime.length() > 0){
                                                @SuppressLint("SimpleDateFormat") final DateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                                try {
                                                    final Date startDate = simpleDateFormat.parse(entryDate + " " + entryTime);
                                                    final Date endDate = simpleDateFormat.parse(exitDate + " " + selectedTime);
                                                    if (startDate.after(endDate)) {
                                                        AppUtils.showToastText(context, "Vehicle Exit Time should be greater than Vehicle Entry Time.");
                                                        return;
                                                    }
                                                } catch (ParseException e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        }
                                        fieldValues[position] = selectedTime;
                                        // The field shows the time in 12-hour form, "09:05 PM" for
                                        // the example above, while fieldValues keeps the 24-hour
                                        // value.
                                        final Calendar calender = Calendar.getInstance();
                                        calender.set(Calendar.HOUR_OF_DAY, hour);
                                        calender.set(Calendar.MINUTE, min);
                                        final SimpleDateFormat format = new SimpleDateFormat("hh:mm a", Locale.US);
                                        final String formatedTime = format.format(calender.getTime());
                                        field.setText(formatedTime);
                                    }
                                }, timeHour, timeMinute, false);

                                timePickerDialog.show();
                            } else {
                                customDialog = new CommonDialog(context, CommonDialog.DialogType.CUSTOM_TYPE,
                                        getString(R.string.app_name),
                                        "Kindly set your automatic date and time zone in setting", "Cancel", "Settings", new CommonDialog.OnYesNoListener() {
                                    @Override
                                    public void onPositive() {
                                        customDialog.dismiss();
                                        final Intent intent = new Intent(Settings.ACTION_DATE_SETTINGS);
                                        startActivityForResult(intent, 0);
                                    }

                                    @Override
                                    public void onNegative() {
                                        customDialog.dismiss();
                                    }
                                });
                                customDialog.show();
                            }
                        }

                        @Override
                        public void onSignatureClick(final int position) {
                            // Opens a signature dialog given the yms ID and contract number; the
                            // saved bitmap is stamped with the coordinates from the intent and
                            // written as a JPEG named by the current milliseconds, and its path
                            // becomes both the row's token and value.
                            customDialog = new CommonDialog(context, CommonDialog.DialogType.SIGNATURE_TYPE,
                                    ymsId, contractNo, new CommonDialog.OnSignatureListener() {
                                @Override
                                public void onSignatureSaved(Bitmap bitmap) {
                                    customDialog.dismiss();
                                    final String timestamp = String.format("%d.jpg",System.currentTimeMillis());
                                    // Coordinates get five decimals unless exactly zero, which
                                    // prints "0.0": 1.234567 becomes "1.23457", and a launch
                                    // without location gives "0.0 , 0.0".
                                    final String latCordinate = (latitude != 0.0 ?String.format(Locale.ENGLISH,"%.5f",latitude): String.valueOf(latitude))
                                            +" , "+(longitude != 0.0?String.format(Locale.ENGLISH,"%.5f",longitude): String.valueOf(longitude));
                                    final String saveImagePath = ImageStamper.saveStampedBitmap(context, bitmap, timestamp, latCordinate);
                                    // An empty path means saving failed, and the row keeps its
                                    // previous signature.
                                    if (saveImagePath.length() > 0) {
                                        fieldItems.get(position).setToken(saveImagePath);
                                        fieldValues[position] = saveImagePath;
                                        adapter.notifyItemChanged(position);
                                    }
                                }
                            });
                            customDialog.show();
                        }

                        @Override
                        public void onScanPayClick(final int position, final ImageView qrView, final TextView statusView, final TextView transactionIdView,
                                                   final TextView messageView, final TextView qrLabelView, final Button submitButton) {
                            // Uses the views the adapter passes with the click, then asks the
                            // server for the transaction status.
                            qrImageView = qrView;
                            statusTextView = statusView;
                            StepTwoScreen.this.transactionIdView = transactionIdView;
                            StepTwoScreen.this.messageView = messageView;
                            StepTwoScreen.this.qrLabelView = qrLabelView;
                            submitPaymentButton = submitButton;
                            fetchTxnStatus();
                        }
                    });
                    // The view cache is sized to the number of form entries, so rows scrolled off
                    // screen can be kept instead of rebound.
                    final LinearLayoutManager layoutManager = new LinearLayoutManager(this.context);
                    recyclerView.setLayoutManager(layoutManager);
                    recyclerView.setAdapter(adapter);
                    recyclerView.setItemViewCacheSize(formFields.length());
                    // The payment check runs once here for exits with yard authorization and
                    // online options, and only with network; without it a toast says online
                    // payment is disabled.
                    if (reqType.equalsIgnoreCase("vd")) {
                        if (yardAuthorized && onlinePaymentOptions.length() > 0 && !onlinePaymentOptions.equalsIgnoreCase("na")) {
                            if (NetworkUtils.isNetworkAvailable(context)) {
                                checkPaymentStatus();
                            } else {
                                AppUtils.showToastText(context, "Online Payment disabled due to 'No internet connection'");
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                // A malformed definition shows the empty view; rows built before the error stay in
                // fieldItems.
                e.printStackTrace();
                showEmptyView();
            }
        } else {
            showEmptyView();
        }
    }

    /**
     * Builds a file name stem from loginId followed by the time as yyMMddHHmmss, twelve digits;
     * two calls within the same second give the same result.
     */
    @SuppressLint("SimpleDateFormat")
    private String generateFileId() {
        final Calendar calendar = Calendar.getInstance();
        final DateFormat format = new SimpleDateFormat("yyMMddHHmmss");
        return loginId+format.format(calendar.getTime());
    }

    /**
     * True when either the camera or the write-storage permission is missing, since both are
     * requested together.
     */
    private boolean lacksCameraPermission() {
        return androidx.core.content.ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED ||
                androidx.core.content.ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED;
    }

    /**
     * When AppUtils.isMarshmallowOrAbove() is true, a missing permission triggers a request with
     * code 101 and the camera is not opened in this call; otherwise the camera opens directly.
     */
    public void requestCameraAccess() {
        if (AppUtils.isMarshmallowOrAbove()) {
            if (lacksCameraPermission()) {
                requestPermissions(new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 101);
            } else {
                openCamera();
            }
        } else {
            openCamera();
        }
    }

    /**
     * True when either storage permission is missing, since both are requested together.
     */
    private boolean lacksStoragePermission() {
        return androidx.core.content.ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED ||
                androidx.core.content.ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Same flow as requestCameraAccess for the gallery, with request code 102.
     */
    public void requestGalleryAccess() {
        if (AppUtils.isMarshmallowOrAbove()) {
            if (lacksStoragePermission()) {
                requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 102);
            } else {
                openGallery();
            }
        } else {
            openGallery();
        }
    }

    // Display Form Fields..
    private void showForm() {
        emptyTextView.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
        submitButton.setVisibility(View.VISIBLE);
    }

    /**
     * Opens the capture screen with the selected row's title as displayName and request code 111;
     * onActivityResult reads the resulting path from the "result" extra.
     */
    private void openCamera() {
        intent = new Intent(context, CameraActivityNew.class);
        intent.putExtra("displayName", fieldItems.get(selectedFieldIndex).getTitle());
        startActivityForResult(intent, 111);
    }

    // Display Empty View..
    private void showEmptyView() {
        emptyTextView.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
        submitButton.setVisibility(View.GONE);
    }

    /**
     * Picks an image from external media with request code 112; if no app can handle the pick, a
     * toast is shown instead.
     */
    private void openGallery() {
        intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        try {
            startActivityForResult(intent, 112);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, "There are no gallery applications installed.", Toast.LENGTH_SHORT).show();
        }
    }

    @SuppressLint("StaticFieldLeak")
    private class ImageUploadTask extends AsyncTask<Void, Void, HashMap<String, String>> {
        private HashMap<String, String> hashMap = new HashMap<>();
        private List<RequestParam> entries;
        private String currentUploadPath;
        ImageUploadTask(List<RequestParam> entries) {
            this.entries = entries;
        }
        @Override
        protected HashMap<String, String> doInBackground(Void... params) {
            String value, key;
            int selectedType, imageBucketType;
            try {
                value = "";
                // Files go under imageUploadPath followed by leadDate/ymsId/reqType/, for example
                // "L/42/vd/" after the prefix for lead date L and ID 42.
                final String getfolderPath = imageUploadPath +leadDate+"/"+ymsId+"/"+reqType+"/";
                for (RequestParam entry : entries) {
                    key = entry.getKey();
                    value = entry.getValue();
                    selectedType = entry.getType();
                    imageBucketType = entry.getBucketType();
                    if (selectedType == 2) {
                        File sourceFile = new File(value);
                        value.substring(value.lastIndexOf(".") + 1);
                        // A missing file adds an "error" entry but the loop goes on, so later
                        // files may still be uploaded.
                        if (sourceFile.exists()) {
                            final String getimageName = sourceFile.getName();
                            final String getExtensionName = getimageName.substring(getimageName.lastIndexOf("."));
                            // The upload name is the entry key, a timestamp and the original
                            // extension, such as "photo-<timestamp>.jpg"; a file name without a
                            // dot makes substring throw, which the catch below turns into the
                            // upload-failed error.
                            final String getUploadImageName = key + "-" + AppUtils.getFileTimestamp() + getExtensionName;
                            if (imageBucketType == 1) {
                                currentUploadPath = S3ImageUploader.uploadToPublicBucket(context,sourceFile,getfolderPath,getUploadImageName);
                                hashMap.put(key, currentUploadPath);
                            } else {
                                currentUploadPath = S3ImageUploader.uploadToPrivateBucket(context,sourceFile,getfolderPath,getUploadImageName);
                                hashMap.put(key, getfolderPath+getUploadImageName);
                            }
                        } else {
                            hashMap.put("error", "File not found. Tray again.");
                        }
                    } else {
                        // Empty values are sent as "NA".
                        if (value.length() <= 0) {
                            value = "NA";
                        }
                        hashMap.put(key, value);
                    }
                }
            } catch (Exception e) {
                // Any exception ends the loop and marks the whole upload as failed.
                e.printStackTrace();
                hashMap.put("error", "File upload failed. Tray again.");
            }
            return hashMap;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The progress dialog covers the upload and is dismissed first in onPostExecute.
            progressDialog = ProgressHud.show(context, "Image upload...", true,false);
        }

        @Override
        protected void onPostExecute(HashMap<String, String> postExecuteResult) {
            super.onPostExecute(postExecuteResult);
            try {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }

                // An error message is shown and nothing is posted; submitting again rebuilds the
                // entries and uploads every file again.
                if (postExecuteResult.containsKey("error")) {
                    AppUtils.showToastText(getApplicationContext(), postExecuteResult.get("error"));
                } else {
                    // The request type picks the endpoint; entries use the lead-based or the
                    // direct endpoint according to leadFrom.
                    switch (reqType) {
                        case "ra":
                            submitEntryData("post/v1/repodata",postExecuteResult);
                            break;
                        case "vd":
                            submitExitData("post/v1/vehiexitdata",postExecuteResult);
                            break;

                        case "ve":
                            String apiName = (leadFrom == 1) ? "post/v1/vehientrydata" : "post/v1/directEntryData";
                            submitEntryData(apiName,postExecuteResult);
                            break;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Posts the exit map with clientId added. A "TRUE" yms_status navigates like the offline exit
     * path: StepThreeScreen with the same extras when page three is enabled, home otherwise.
     * "FALSE" gives a retry message, and any other status text is shown as it is.
     */
    private void submitExitData(final String apiName, final HashMap<String, String> map) {
        map.put("clientId", String.valueOf(clientRole));
        JsonRequestTask jsonRequestTask = new JsonRequestTask(this.context, new JsonRequestTask.JsonResponseListener() {
            @Override
            public void onSuccess(JSONObject response) {
                intent = new Intent(StepTwoScreen.this, StepThreeScreen.class);
                intent.putExtra("login_id", loginId);
                intent.putExtra("req_type", reqType);
                intent.putExtra("yms_id",ymsId);
                intent.putExtra("lead_date",leadDate);
                intent.putExtra("lead_from",leadFrom);
                intent.putExtra("contract_no",contractNo);
                intent.putExtra("category",category);
                intent.putExtra("fragment_position",fragmentPosition);
                intent.putExtra("ocr_itemid",ocrItemId);
                intent.putExtra("page_no",PrefHelper.getBooleanPref(AppConfig.getInstance(),"page_new_exit_"+clientRole) ? "4" :  "3");
                try {
                    final String yms_status = response.has("yms_status") ? response.getString("yms_status") : "";
                    if (yms_status.equalsIgnoreCase("TRUE")) {
                        if (pageThreeEnabled) {
                            startActivity(intent);
                            intent = new Intent("StepOne");
                            sendBroadcast(intent);
                            finish();
                        } else {
                            if (fragmentPosition == 20) {
                                openHomeScreen(20);
                            } else {
                                openHomeScreen(2);
                            }
                        }
                    } else if (yms_status.equalsIgnoreCase("FALSE")) {
                        AppUtils.showToastText(context, "Please try again");
                    } else {
                        AppUtils.showToastText(context, yms_status);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String error) {
                AppUtils.showToastText(context, error);
            }
        }, map, apiName, "POST",AppUtils.isSpecialCode(clientRole),AppUtils.isSpecialCode(clientRole));
        jsonRequestTask.execute(new Void[] {});
    }

    /**
     * Posts entry or repossession data with clientId added. On "TRUE" it continues to
     * StepThreeScreen; for login role "0" with client role 3, or for leadFrom 3, the yms_id and
     * lead date extras are replaced by the values in the response. With fragmentPosition 21 the
     * local OCR images for ocrItemId are marked first. "FALSE" shows message_Status or a fallback.
     */
    private void submitEntryData(final String apiName, final HashMap<String, String> map) {
        map.put("clientId", String.valueOf(clientRole));
        JsonRequestTask jsonRequestTask = new JsonRequestTask(this.context, new JsonRequestTask.JsonResponseListener() {
            @Override
            public void onSuccess(JSONObject response) {
                intent = new Intent(StepTwoScreen.this, StepThreeScreen.class);
                intent.putExtra("login_id", loginId);
                intent.putExtra("req_type", reqType);
                intent.putExtra("yms_id",ymsId);
                intent.putExtra("lead_from",leadFrom);
                intent.putExtra("lead_date",leadDate);
                intent.putExtra("contract_no",contractNo);
                intent.putExtra("category",category);
                intent.putExtra("fragment_position",fragmentPosition);
                intent.putExtra("ocr_itemid",ocrItemId);
                try {
                    final String yms_status = response.has("yms_status") ? response.getString("yms_status") : "";
                    if (yms_status.equalsIgnoreCase("TRUE")) {
                        if (loginRole.equalsIgnoreCase("0") && clientRole == 3) {
                            intent.putExtra("yms_id",response.has("yms_id") ? response.getString("yms_id") : "");
                            intent.putExtra("lead_date",AppUtils.formatDateString(response.has("leadDatetime") ? response.getString("leadDatetime") : "NA"));
                        } else if (leadFrom == 3) {
                            intent.putExtra("yms_id",response.has("yms_id") ? response.getString("yms_id") : "");
                            intent.putExtra("lead_date",AppUtils.formatDateString(response.has("leadDatetime") ? response.getString("leadDatetime") : "NA"));
                        }

                        if (fragmentPosition == 21) {
                            localDatabase.markOcrPendingImages(ocrItemId);
                            Log.e("OCR Tracing","id  "+ocrItemId);
                        }

                        startActivity(intent);
                        intent = new Intent("StepOne");
                        sendBroadcast(intent);
                        finish();
                    } else if (yms_status.equalsIgnoreCase("FALSE")) {
                        final String errorMsg = response.has("message_Status") ? response.getString("message_Status")
                                : "Something went wrong please try after some time...";
                        AppUtils.showToastText(context, errorMsg);
                    } else {
                        AppUtils.showToastText(context, yms_status);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String error) {
                AppUtils.showToastText(context, error);
            }
        }, map, apiName, "POST",AppUtils.isSpecialCode(clientRole),AppUtils.isSpecialCode(clientRole));
        jsonRequestTask.execute(new Void[] {});
    }

    /**
     * Submit path for every request type except "vd". Mandatory enabled rows need a non-empty
     * value; values are uppercased and stripped of "%" but not trimmed, and there are no
     * field-specific checks. Offline handling depends on the lead source.
     */
    private void submitFormData() {
        entries = new ArrayList<>();
        try {
            if (fieldItems.size() <= 0)
                return;
            for (int i=0;i<fieldItems.size();i++) {
                String fieldValue = "";
                int selectedIndex = 0;
                if (fieldValues[i] != null) {
                    if (fieldItems.get(i).getMaxCount()==7 || fieldItems.get(i).getMaxCount()==8
                            || fieldItems.get(i).getMaxCount()==15) {
                        fieldValue = fieldValues[i];
                        selectedIndex = fieldItems.get(i).getSelectedItems().getInt(0);
                    } else {
                        fieldValue = fieldValues[i].toUpperCase().replaceAll("%","");
                        selectedIndex = 0;
                    }
                }
                if (fieldItems.get(i).getPageCount() == 1) {
                    if (fieldItems.get(i).getEnabled()) {
                        if (TextUtils.isEmpty(fieldValue)) {
                            // The toast prefixes the row title with "Please ".
                            AppUtils.showToastText(context, "Please " + fieldItems.get(i).getTitle());
                            recyclerView.scrollToPosition(i);
                            return;
                        }
                        lastEntry = new RequestParam(fieldItems.get(i).getQuery(), fieldValue, AppUtils.classifyCode(fieldItems.get(i).getMaxCount()), selectedIndex);
                        entries.add(lastEntry);
                    }
                } else {
                    if (fieldItems.get(i).getEnabled()) {
                        lastEntry = new RequestParam(fieldItems.get(i).getQuery(), fieldValue, AppUtils.classifyCode(fieldItems.get(i).getMaxCount()), selectedIndex);
                        entries.add(lastEntry);
                    }
                }
            }

            final JSONArray jsonArray = new JSONArray(stepOneData);
            for (int k = 0; k < jsonArray.length(); k++) {
                final JSONObject jsonObject = jsonArray.getJSONObject(k);
                lastEntry = new RequestParam(jsonObject.getString("key"), jsonObject.getString("value"),
                        jsonObject.getInt("type"), jsonObject.getInt("bucket_type"));
                entries.add(lastEntry);
            }

            if (NetworkUtils.isNetworkAvailable(context)) {
                lastEntry = new RequestParam("entryMode", "1",1, 0);
                entries.add(lastEntry);
                new ImageUploadTask(entries).execute();
            } else {
                // Login role "0" with client role 3 cannot save offline: only a network error
                // snackbar appears and nothing is stored.
                if (loginRole.equalsIgnoreCase("0") && clientRole == 3) {
                    AppUtils.showNetworkErrorSnackbar(context);
                } else {
                    lastEntry = new RequestParam("entryMode", "0",1, 0);
                    entries.add(lastEntry);
                    final JSONArray finalarray = new JSONArray();
                    for (RequestParam req : entries) {
                        final JSONObject object = new JSONObject();
                        object.put("key", req.getKey());
                        object.put("value", req.getValue());
                        object.put("type", req.getType());
                        object.put("bucket_type", req.getBucketType());
                        finalarray.put(object);
                    }
                    intent = new Intent(this, StepThreeScreen.class);
                    intent.putExtra("login_id", loginId);
                    intent.putExtra("req_type", reqType);
                    intent.putExtra("yms_id",ymsId);
                    intent.putExtra("lead_date",leadDate);
                    intent.putExtra("lead_from",leadFrom);
                    intent.putExtra("contract_no",contractNo);
                    intent.putExtra("category",category);
                    intent.putExtra("fragment_position",fragmentPosition);
                    intent.putExtra("ocr_itemid",ocrItemId);
                    String absolutePath = "";
                    // Lead-based records are written as ymsId.json into a folder per request type,
                    // and the local record is updated with the repossession date passed through
                    // formatDateOrNA; an unknown type uses an empty folder path.
                    if (leadFrom == 1) {
                        String filePath;
                        switch (reqType) {
                            case "ve":
                                filePath = "/"+clientName+"/YMS/Offline/StepOne/ve/";
                                break;

                            case "vd":
                                filePath = "/"+clientName+"/YMS/Offline/StepOne/vd/";
                                break;

                            case "ra":
                                filePath = "/"+clientName+"/YMS/Offline/StepOne/ra/";
                                break;

                            default:
                                filePath = "";
                                break;
                        }
                        AppUtils.createDirectory(context, filePath);
                        final String jsonFileName = ymsId + ".json";
                        absolutePath = context.getFilesDir().getPath()+filePath;
                        try {
                            if (AppUtils.writeEncryptedFile(absolutePath,jsonFileName,finalarray.toString())) {
                                localDatabase.updateRepoDate(ymsId,reqType,"1", AppUtils.formatDateOrNA(repoDate),AppUtils.isSpecialCode(clientRole));
                                startActivity(intent);
                                intent = new Intent("StepOne");
                                sendBroadcast(intent);
                                finish();
                            } else {
                                AppUtils.showToastText(context, "File not saved try again");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (leadFrom == 3) {
                        // Direct records are named by generateFileId instead of ymsId, and the
                        // name is passed on as the "unique_id" extra; only "ve" and "ra" have
                        // folders here. Any leadFrom other than 1 or 3 does nothing offline.
                        String filePath2;
                        String jsonfilename = "";
                        switch (reqType) {
                            case "ve":
                                filePath2 = "/"+clientName+"/YMS/Offline/StepOne/Direct/ve";
                                break;

                            case "ra":
                                filePath2 = "/"+clientName+"/YMS/Offline/StepOne/Direct/ra";
                                break;

                            default:
                                filePath2 = "";
                                break;
                        }

                        AppUtils.createDirectory(context, filePath2);
                        jsonfilename = generateFileId() +".json";
                        absolutePath = context.getFilesDir().getPath()+filePath2;
                        try {
                            if (AppUtils.writeEncryptedFile(absolutePath,jsonfilename,finalarray.toString())) {
                                intent.putExtra("unique_id", jsonfilename);
                                startActivity(intent);
                                intent = new Intent("StepOne");
                                sendBroadcast(intent);
                                finish();
                            } else {
                                AppUtils.showToastText(context, "File not saved try again");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Called from the scan-and-pay verify button. It posts the same identifiers and balance as
     * checkPaymentStatus but reads the reply keys txnStatus, txnId and txnMessage, and leaves
     * qrImageData and txnType untouched. Release date and balance handling match
     * checkPaymentStatus; the redraw after 100 ms refetches the views from the adapter, replacing
     * those passed with the click, and applies the status even when there is no QR image.
     */
    private void fetchTxnStatus() {
        final HashMap<String,String> paramsMap = new HashMap<>();
        paramsMap.put("yms_id", ymsId);
        paramsMap.put("contract_no",contractNo);
        paramsMap.put("client_id", String.valueOf(clientRole));
        paramsMap.put("yard_code", loginId);
        paramsMap.put("parking_fee",parkingFee.getBalance());
        JsonRequestTask jsonRequestTask = new JsonRequestTask(this.context, new JsonRequestTask.JsonResponseListener() {
            @Override
            public void onSuccess(JSONObject response) {
                try {
                    String responseStatus = "";
                    if (response.has("response_status")){
                        responseStatus = response.getString("response_status");
                    }
                    if (responseStatus.equalsIgnoreCase("TRUE")) {
                        txnStatus = response.optString("txnStatus");
                        txnId = response.optString("txnId");
                        txnMessage = response.optString("txnMessage");
                        if (parkingFee.getBillingType().equalsIgnoreCase("client")) {
                            final String newReleaseDate = response.optString("release_date");
                            final  String advancePaid = response.optString("advance_paid");
                            if (!newReleaseDate.equalsIgnoreCase("na") && newReleaseDate.length() > 0 &&
                                    !advancePaid.equalsIgnoreCase("na") && advancePaid.length() > 0) {
                                parkingFee.setAdvancePaid(advancePaid);
                                releaseDate = newReleaseDate;
                                adapter.refreshAmounts(releaseDate);
                                for (int i = 0; i < fieldItems.size(); i++) {
                                    final View fieldItem= fieldItems.get(i).getAnchorView();
                                    if (fieldItems.get(i).getSubtitle().toLowerCase().equalsIgnoreCase("vehicle release date")) {
                                        if (fieldItem instanceof TextView) {
                                            ((TextView) fieldItem).setText(releaseDate);
                                        }
                                        fieldValues[i] = releaseDate;
                                        fieldItems.get(i).setToken(releaseDate);
                                    }
                                }
                            }
                        }
                        if (paymentModeValue != null) {
                            if (parkingFee.isBalanceZero()) {
                                if (fieldItems.get(currentPosition).getFooterView() instanceof LinearLayout) {
                                    fieldItems.get(currentPosition).setEnabled(false);
                                    adapter.notifyItemChanged(currentPosition);
                                }

                                for (int i = currentPosition + 1; i < fieldItems.size(); i++) {
                                    if (paymentModeValue.equalsIgnoreCase(fieldItems.get(i).getHint())) {
                                        fieldItems.get(i).setEnabled(false);
                                        adapter.notifyItemChanged(i);
                                    }
                                }

                            } else {
                                if (fieldItems.get(currentPosition).getFooterView() instanceof LinearLayout) {
                                    fieldItems.get(currentPosition).setEnabled(true);
                                    adapter.notifyItemChanged(currentPosition);
                                }

                                for (int i = currentPosition + 1; i < fieldItems.size(); i++) {
                                    if (paymentModeValue.equalsIgnoreCase(fieldItems.get(i).getHint())) {
                                        fieldItems.get(i).setEnabled(true);
                                        adapter.notifyItemChanged(i);
                                    }
                                }

                            }
                        }
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                qrImageView = adapter.getQrImage();
                                statusTextView = adapter.getTxnStatusView();
                                transactionIdView = adapter.getTxnIdView();
                                messageView = adapter.getTxnDetailsView();
                                qrLabelView = adapter.getScanQrNoteView();
                                submitPaymentButton = adapter.getVerifyButton();
                                if (qrImageView != null && statusTextView != null && transactionIdView != null &&
                                        messageView != null && qrLabelView != null && submitPaymentButton != null) {
                                    if (qrImageData.length() > 0 && !qrImageData.equalsIgnoreCase("na")) {
                                        qrImageView.setImageBitmap(AppUtils.decodeBase64Bitmap(qrImageData));
                                    }
                                    if (txnStatus.equalsIgnoreCase("success")) {
                                        qrImageView.setVisibility(View.GONE);
                                        qrLabelView.setVisibility(View.GONE);
                                        statusTextView.setVisibility(View.VISIBLE);
                                        transactionIdView.setVisibility(View.VISIBLE);
                                        messageView.setVisibility(View.VISIBLE);
                                        submitPaymentButton.setVisibility(View.GONE);
                                        statusTextView.setText("Transaction Successful");
                                        transactionIdView.setText("Tranaction ID : " + txnId);
                                        messageView.setText(txnMessage);

                                    } else if (txnStatus.equalsIgnoreCase("pending") || txnStatus.equalsIgnoreCase("failure")) {
                                        qrImageView.setVisibility(View.VISIBLE);
                                        qrLabelView.setVisibility(View.VISIBLE);
                                        statusTextView.setVisibility(View.VISIBLE);
                                        transactionIdView.setVisibility(View.VISIBLE);
                                        messageView.setVisibility(View.VISIBLE);
                                        submitPaymentButton.setVisibility(View.VISIBLE);
                                        statusTextView.setText("Transaction " + (txnStatus.equalsIgnoreCase("pending") ? "Pending" : "Failed"));
                                        transactionIdView.setText("Tranaction ID : " + txnId);
                                        messageView.setText(txnMessage);
                                    } else {
                                        qrImageView.setVisibility(View.VISIBLE);
                                        qrLabelView.setVisibility(View.VISIBLE);
                                        statusTextView.setVisibility(View.GONE);
                                        transactionIdView.setVisibility(View.GONE);
                                        messageView.setVisibility(View.GONE);
                                        submitPaymentButton.setVisibility(View.VISIBLE);
                                    }
                                }
                            }
                        }, 100);
                    } else if (responseStatus.equalsIgnoreCase("FALSE")) {
                        final String errMessage = response.has("message") ? response.getString("message") : "Error occurred please try again";
                        AppUtils.showToastText(context, errMessage);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String error) {
                AppUtils.showToastText(context, error);
            }
        }, paramsMap, NativeLib.getAdminUrl(1),
                "paytm/txnstatus", "POST",
                AppUtils.isSpecialCode(clientRole),
                AppUtils.isSpecialCode(clientRole));
        jsonRequestTask.execute(new Void[] {});
    }

    /**
     * Handles camera (111) and gallery (112) results only when the result is OK, storing the image
     * path in the row chosen by onImageClick and showing a 100×100 thumbnail, or a placeholder
     * icon when decoding fails or no path came back. Any exception, such as a missing data intent,
     * is logged and ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            super.onActivityResult(requestCode, resultCode, data);
            if (resultCode ==  RESULT_OK) {
                switch (requestCode) {
                    case 111:
                        final String captureImagePath = data.getStringExtra("result");
                        if (captureImagePath.length() > 0) {
                            fieldValues[selectedFieldIndex] = captureImagePath;
                            Bitmap bitmap = AppUtils.decodeSampledBitmap(100, 100, captureImagePath);
                            if (bitmap != null) {
                                pendingImageView.setImageBitmap(bitmap);
                            } else {
                                pendingImageView.setImageResource(R.drawable.image_icon);
                            }
                        } else {
                            pendingImageView.setImageResource(R.drawable.image_icon);
                        }
                        break;

                    case 112:
                        String imagePath = AppUtils.getFilePathFromUri(context, data);
                        // The gallery image is resolved from its URI and saved again through
                        // resizeAndSaveImage, passing 75; the saved copy's path is what gets
                        // stored.
                        String finalImagePath = ImageStamper.resizeAndSaveImage(context, imagePath, 75);
                        if (finalImagePath.length() > 0) {
                            fieldValues[selectedFieldIndex] = finalImagePath;
                            Bitmap bitmap = AppUtils.decodeSampledBitmap(100, 100, finalImagePath);
                            if (bitmap != null) {
                                pendingImageView.setImageBitmap(bitmap);
                            } else {
                                pendingImageView.setImageResource(R.drawable.image_icon);
                            }
                        } else {
                            pendingImageView.setImageResource(R.drawable.image_icon);
                        }
                        break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads preferences and intent extras into fields before initFormFields, which reads reqType,
     * leadFrom, yardAuthorized, waiverApplied, onlinePaymentOptions and parkingFee while building
     * rows; then wires the submit and back buttons, which need the views that initFormFields
     * finds.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_step_two);
        context = this;
        clientRole = PrefHelper.getIntPref(AppConfig.getInstance(),"client_role");
        clientName = PrefHelper.getStringPref(AppConfig.getInstance(),"client_name");
        loginRole = PrefHelper.getStringPref(AppConfig.getInstance(),"login_role");
        pageThreeEnabled = PrefHelper.getBooleanPref(AppConfig.getInstance(),"page_three_"+clientRole);
        imageUploadPath = PrefHelper.getStringPref(AppConfig.getInstance(),"image_upload_path");
        isRms = PrefHelper.getBooleanPref(AppConfig.getInstance(),"is_RMS");
        localDatabase = new YmsDatabaseHelper(context);
        intent = getIntent();
        fieldItems = new ArrayList<>();

        // loginId and reqType fall back to stored preferences when the intent lacks them; reqType
        // must not end up null, since it is compared right after.
        loginId = (intent.hasExtra("login_id")) ? intent.getStringExtra("login_id") : PrefHelper.getStringPref(AppConfig.getInstance(),"login_id");
        reqType = (intent.hasExtra("req_type")) ? intent.getStringExtra("req_type") : PrefHelper.getStringPref(AppConfig.getInstance(),"req_type");
        ymsId = (intent.hasExtra("yms_id")) ? intent.getStringExtra("yms_id") : "";
        if (intent.hasExtra("StepOne")) {
            stepOneData = intent.getStringExtra("StepOne");
        }
        if (intent.hasExtra("lead_date")){
            leadDate = intent.getStringExtra("lead_date");
        }
        if (intent.hasExtra("lead_from")){
            leadFrom = intent.getIntExtra("lead_from",0);
        }

        if (intent.hasExtra("contract_no")){
            contractNo = intent.getStringExtra("contract_no");
        }

        if (intent.hasExtra("latitude")){
            latitude = intent.getDoubleExtra("latitude",0.0);
        }

        if (intent.hasExtra("longitude")){
            longitude = intent.getDoubleExtra("longitude",0.0);
        }

        // Exit-only extras: release date "NA" when missing, waiver amount "0" when missing or
        // empty. waiverApplied is true for any other amount, so "150" applies a waiver and "" does
        // not.
        if (reqType.equalsIgnoreCase("vd")) {
            releaseDate = (intent.hasExtra("release_date")) ? intent.getStringExtra("release_date") : "NA";
            waiverAmount = (intent.hasExtra("wavier_amt")) ? intent.getStringExtra("wavier_amt") : "0";
            waiverAmount = waiverAmount.isEmpty() ? "0" : waiverAmount;
            waiverApplied = !waiverAmount.isEmpty() && !waiverAmount.equals("0");
            if (intent.hasExtra("online_payment_options")) {
                onlinePaymentOptions = intent.getStringExtra("online_payment_options");
            }
            // The fee calculator is built from the launching intent and the service_charge
            // preference parsed as a double.
            parkingFee = new ChargeCalculator(intent,Double.parseDouble(PrefHelper.getStringPref(AppConfig.getInstance(),"service_charge")));
        }

        if (intent.hasExtra("category")){
            category = intent.getStringExtra("category");
        }

        if (intent.hasExtra("repo_date")) {
            repoDate = intent.getStringExtra("repo_date");
        }

        if (intent.hasExtra("entry_date")) {
            entryDate = intent.getStringExtra("entry_date");
        }

        if (intent.hasExtra("entry_time")) {
            entryTime = intent.getStringExtra("entry_time");
        }

        if (intent.hasExtra("exit_date")) {
            exitDate = intent.getStringExtra("exit_date");
        }

        if (intent.hasExtra("exit_time")) {
            exitTime = intent.getStringExtra("exit_time");
        }

        // Set before initFormFields, which decides editability and payment options from it.
        yardAuthorized = (PrefHelper.getIntPref(AppConfig.getInstance(),"yard_authorization") == 1);

        if (intent.hasExtra("ve_check_repo_date")) {
            veCheckRepoDate = intent.getStringExtra("ve_check_repo_date");
        }

        // Missing extras default to 0, so an exit with fragmentPosition 0 returns home at position
        // 2.
        fragmentPosition = (intent.hasExtra("fragment_position")) ? intent.getIntExtra("fragment_position", 0) : 0;
        ocrItemId = (intent.hasExtra("ocr_itemid")) ? intent.getLongExtra("ocr_itemid", 0L) : 0L;

        // Call Field Initialization method..
        initFormFields();

        // Set Listener on Submit Button..
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Exits go through submitVdForm with its stricter checks; all other types go
                // through submitFormData.
                if (reqType.equalsIgnoreCase("vd")) {
                    submitVdForm();
                } else {
                    submitFormData();
                }
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Going back only finishes this screen; nothing is saved or broadcast.
                finish();
            }
        });

    }
}
