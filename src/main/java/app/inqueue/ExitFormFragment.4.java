package app.inqueue;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.audit.model.CodeLabel;
import app.audit.model.ScreenModel;
import app.audit.model.ScreenState;
import app.audit.model.VehicleDetails;
import app.dialogs.CommonDialog;
import app.network.JsonRequestTask;
import app.ui.FieldsAdapter;
import com.telvotia.app.yms.R;
import com.telvotia.app.yms.screen.AppConfig;
import com.telvotia.app.yms.screen.GalleryDialogActivity;
import com.telvotia.app.yms.screen.NativeLib;
import com.telvotia.app.yms.screen.StepExitScreen;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import listeners.AuditActionListener;
import org.json.JSONException;
import org.json.JSONObject;
import util.AmountSummary;
import util.AppUtils;
import util.LocationItem;
import util.PrefHelper;
import util.RegExpValidator;
import util.YmsDatabaseHelper;

public class ExitFormFragment extends Fragment {
    protected LinearLayout contentLayout2, detailsLayout, dropDownLayout;

    protected View currentRow2;
    CommonDialog alertDialog;
    private String defaultStepValue = "2";
    private ImageView imageView;
    private int advancePaid;
    private List<View> fieldViews, inputViews;
    private TextView confirmButton, editingLabel, errorText2;
    protected TextView errorText, valueText, amountView, mandatoryIcon;
    private int currentRow, billingType;
    protected EditText currentInputView;
    private AmountSummary parkingFeeDetails;
    private AuditActionListener listener;
    private LocationItem onlinePaymentDetails;
    private int clientId;
    private String dateValue;
    Context context;
    protected LayoutInflater inflater;
    private YmsDatabaseHelper configHelper;
    protected Intent intent;
    protected String loginId, requestType;
    private List<ScreenModel> fieldList;
    private FieldsAdapter adapter;
    private boolean fromInqueue = false, fromAuditPending = false;
    public static String[] fieldValues;
    private RecyclerView recyclerView;
    private VehicleDetails contractData;

    protected String defaultText = "";



    /**
     * Rebuilds every row from scratch, so fieldViews and inputViews start empty on each call. Each
     * handled field type must add exactly one row to fieldViews before setViewVisible runs,
     * because fieldViews.get(i) assumes one row for every earlier item.
     */
    private void buildFieldViews(List<ScreenState> mListItems) {
        contentLayout2.removeAllViews();
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        fieldViews = new ArrayList<>();
        inputViews = new ArrayList<>();
        for (int i = 0; i < mListItems.size(); i++) {
            ScreenState item = mListItems.get(i);
            // A failure in one row is logged and that row is skipped, so the remaining rows still
            // build.
            try {
                // 2: text input, 3: drop-down, 4: horizontal options, 7: image
                switch (item.getFieldType()) {
                    case 2:
                        currentRow2 = inflater.inflate(R.layout.exit_row_edit_text_view, null);
                        currentInputView = currentRow2.findViewById(R.id.edtxt_value);
                        fieldViews.add(currentRow2);
                        inputViews.add(currentInputView);
                        errorText = currentRow2.findViewById(R.id.txt_label);
                        amountView = currentRow2.findViewById(R.id.txt_yms_id);
                        mandatoryIcon = currentRow2.findViewById(R.id.manadatory_icon);
                        errorText.setText(item.getLabel());
                        mandatoryIcon.setVisibility(item.getMandatory() == 1 ? View.VISIBLE : View.GONE);
                        // The row index i is the view id and also the key of its text watcher, so
                        // each input stays tied to its position in the item list.
                        currentInputView.setId(i);
                        currentInputView.addTextChangedListener(createTextWatcher(i));
                        currentInputView.setEnabled(item.getEditable() == 1);
                        // This is the base input type. The mobile number branch below replaces it
                        // with a phone type.
                        currentInputView.setInputType(item.getNumeric() == 1 ? InputType.TYPE_CLASS_NUMBER : InputType.TYPE_CLASS_TEXT);
                        currentInputView.setSingleLine(true);
                        // Field names are matched case-insensitively against fixed labels.
                        // contractData must be set before any prefilled field is built.
                        if (item.getFieldName().equalsIgnoreCase("Contract No")) {
                            amountView.setVisibility(View.VISIBLE);
                            amountView.setText("YMS ID : " + contractData.getYmsId());
                            currentInputView.setText(contractData.getContractNo());
                        } else if (item.getFieldName().equalsIgnoreCase("Registration No")) {
                            amountView.setVisibility(View.GONE);
                            currentInputView.setText(contractData.getRegNo());
                            // setFilters replaces any existing filters, leaving only AllCaps.
                            currentInputView.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
                        } else if (item.getFieldName().equalsIgnoreCase("Make")) {
                            amountView.setVisibility(View.GONE);
                            currentInputView.setText(contractData.getMake());
                            currentInputView.setFilters(new InputFilter[]{new InputFilter.AllCaps()});

                        } else if (item.getFieldName().equalsIgnoreCase("Model")) {
                            amountView.setVisibility(View.GONE);
                            currentInputView.setText(contractData.getModel());
                            currentInputView.setFilters(new InputFilter[]{new InputFilter.AllCaps()});

                        } else if (item.getFieldName().equalsIgnoreCase("Variant")) {
                            amountView.setVisibility(View.GONE);
                            currentInputView.setText(contractData.getVariant());
                            currentInputView.setFilters(new InputFilter[]{new InputFilter.AllCaps()});

                        } else if (item.getFieldName().equalsIgnoreCase("customer mobile no")) {
                            amountView.setVisibility(View.GONE);
                            currentInputView.setInputType(InputType.TYPE_CLASS_PHONE);
                            // Replaces all filters, limiting input to 10 characters.
                            currentInputView.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});

                        } else if (item.getFieldName().equalsIgnoreCase("customer name")) {
                            amountView.setVisibility(View.GONE);
                            // Keeps the existing filters and inserts the letter filter at the
                            // front, so it runs first.
                            List<InputFilter> filterList = new ArrayList<>(Arrays.asList(currentInputView.getFilters()));
                            filterList.add(0, new AppUtils.LetterOnlyFilter());
                            InputFilter[] filterArrays = filterList.toArray(new InputFilter[filterList.size()]);
                            currentInputView.setFilters(filterArrays);
                        } else {
                            amountView.setVisibility(View.GONE);
                        }
                        currentInputView.setId(i);
                        // The model keeps the input view as its anchor, so other code can reach
                        // this row's input.
                        mListItems.get(i).setAnchorView(currentInputView);
                        currentInputView.setHint(item.getHint());
                        setViewVisible(item.isVisible(), fieldViews.get(i));
                        break;
                    case 3:
                        currentRow2 = inflater.inflate(R.layout.exit_row_drop_down_view, null);
                        fieldViews.add(currentRow2);
                        errorText = currentRow2.findViewById(R.id.txt_label);
                        valueText = currentRow2.findViewById(R.id.txt_value);
                        dropDownLayout = currentRow2.findViewById(R.id.exit_drop_down_layout);
                        mandatoryIcon = currentRow2.findViewById(R.id.manadatory_icon);
                        errorText.setText(item.getLabel());
                        mandatoryIcon.setVisibility(item.getMandatory() == 1 ? View.VISIBLE : View.GONE);
                        valueText.setId(i);
                        // Both the value text and its container get id i.
                        dropDownLayout.setId(i);
                        valueText.setHint(item.getHint());
                        inputViews.add(valueText);
                        mListItems.get(i).setAnchorView(valueText);
                        bindClientClick(item.getLabel(), dropDownLayout, valueText, i, item.getDropDownItems(), item.getDropDownIds());
                        setViewVisible(item.isVisible(), fieldViews.get(i));
                        break;
                    case 4:
                        currentRow2 = inflater.inflate(R.layout.exit_row_horizontal_view, null);
                        fieldViews.add(currentRow2);
                        errorText = currentRow2.findViewById(R.id.txt_label);
                        valueText = currentRow2.findViewById(R.id.txt_value);
                        detailsLayout = currentRow2.findViewById(R.id.scroll_view);
                        mandatoryIcon = currentRow2.findViewById(R.id.manadatory_icon);
                        errorText.setText(item.getLabel());
                        mandatoryIcon.setVisibility(item.getMandatory() == 1 ? View.VISIBLE : View.GONE);
                        inputViews.add(valueText);
                        valueText.setHint(item.getHint());
                        mListItems.get(i).setAnchorView(valueText);
                        // The option buttons are drawn into the row's scroll layout and given
                        // valueText, keyed by index i.
                        renderOptionButtons(i, detailsLayout, item.getOptions(), item.getOptionsJson(), item.getOptionType(), valueText);
                        setViewVisible(item.isVisible(), fieldViews.get(i));
                        break;
                    case 7:
                        currentRow2 = inflater.inflate(R.layout.exit_row_image_field_view, null);
                        fieldViews.add(currentRow2);
                        errorText = currentRow2.findViewById(R.id.txt_label);
                        imageView = currentRow2.findViewById(R.id.field_image);
                        mandatoryIcon = currentRow2.findViewById(R.id.manadatory_icon);
                        errorText.setText(item.getLabel());
                        mandatoryIcon.setVisibility(item.getMandatory() == 1 ? View.VISIBLE : View.GONE);
                        imageView.setId(i);
                        inputViews.add(imageView);
                        // The click listener gets the row index through the id set just above.
                        imageView.setOnClickListener(createPhotoClickListener(imageView.getId(), imageView));
                        setViewVisible(item.isVisible(), fieldViews.get(i));
                        break;
                }

                // Rows are added in item order, so the screen order matches the list order.
                contentLayout2.addView(currentRow2);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }





    /**
     * Mode 0 only opens the gallery. Any other mode is passed as editStatus, and the activity is
     * started for a result with request code 1122, which the result handling must match.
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
     * shows a toast, passes that index to recyclerView.j1 and returns false. Hidden or optional
     * fields get no checks at all, not even format checks. fieldValues must hold at least
     * fieldList.size() entries.
     */
    private boolean validateFields() {
        try {
            if (fieldList.size() > 0) {
                for (int i = 0; i < fieldList.size(); i++) {
                    String value;
                    if (fieldValues[i] != null) {
                        // A null value counts as empty. Other values are uppercased before
                        // trimming, except view type 22, whose JSON keys must keep their case for
                        // the lookups below.
                        value = (fieldList.get(i).getViewType() == 22 ? fieldValues[i] : fieldValues[i].toUpperCase()).trim();
                    } else {
                        value = "";
                    }
                    if (fieldList.get(i).getMandatory() == 1) {
                        if (fieldList.get(i).isVisible()) {
                            if (TextUtils.isEmpty(value)) {
                                AppUtils.showToast(context, "Please " + fieldList.get(i).getPrompt());
                                recyclerView.j1(i);
                                return false;
                            } else if (fieldList.get(i).getFieldName().equalsIgnoreCase("Contract No")) {
                                // The contract number pattern is looked up per client id.
                                String contractNoRegex = configHelper.getContractNoRegex(clientId);
                                RegExpValidator contractRegex = new RegExpValidator(contractNoRegex, "Contract Number");
                                if (!contractRegex.matches(value)) {
                                    AppUtils.showToast(context, contractRegex.getErrorMessage());
                                    recyclerView.j1(i);
                                    return false;
                                }
                            } else if (fieldList.get(i).getViewType() == 22) {
                                // number plate capture: the value is a JSON object
                                JSONObject resultJson = new JSONObject(value);
                                String image = resultJson.optString("lpr_image");
                                String regNo = resultJson.optString("lpr_regNo");
                                resultJson.optString("type");
                                String registrationNoRegex = PrefHelper.getString(AppConfig.getInstance(), "registrationNoRegExp");
                                RegExpValidator registrationRegex = new RegExpValidator(registrationNoRegex, "Registration Number");
                                // The captured image is checked before the plate number. The plate
                                // pattern comes from preferences rather than from client config.
                                if (TextUtils.isEmpty(image)) {
                                    AppUtils.showToast(context, "Please " + fieldList.get(i).getPrompt() + " Image");
                                    recyclerView.j1(i);
                                    return false;
                                } else if (!registrationRegex.matches(regNo)) {
                                    AppUtils.showToast(context, registrationRegex.getErrorMessage());
                                    recyclerView.j1(i);
                                    return false;
                                }
                            } else if (fieldList.get(i).getFieldName().equalsIgnoreCase("Mobile No")) {
                                // The length check runs before the number check. For example,
                                // "98765" fails here on length alone.
                                if (value.length() < 10) {
                                    AppUtils.showToast(context, "Invalid " + fieldList.get(i).getPrompt());
                                    recyclerView.j1(i);
                                    return false;
                                }
                                if (!AppUtils.isValidMobileNumber(value)) {
                                    AppUtils.showToast(context, "Invalid " + fieldList.get(i).getPrompt());
                                    recyclerView.j1(i);
                                    return false;
                                }

                            }
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return true;
    }


    /**
     * Hides the confirm button, shows the editing label and re-enables every row whose field id is
     * "1". Errors are logged and otherwise ignored.
     */
    private void resetRowSelection() {
        try {
            confirmButton.setVisibility(View.GONE);
            editingLabel.setVisibility(View.VISIBLE);
            if (this.fieldList != null && this.fieldList.size() > 0) {
                for (int i = 0; i < this.fieldList.size(); i++) {
                    if (fieldList.get(i).getFieldId().equalsIgnoreCase("1")) {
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
                alertDialog = new CommonDialog(context, CommonDialog.DialogType.MFC_REWARD_POINTS_REDEEM_DIALOG, rewardAmount, new CommonDialog.OnRedeemListener() {
                    @Override
                    public void onClose() {
                    }

                    @Override
                    public void onSkip() {
                        // Skipping re-enables the rows and repeats the verification with rewards
                        // off, so the dialog is not offered a second time.
                        resetRowSelection();
                        verifyExitRegistration(false);
                    }

                    @Override
                    public void onRedeem(String amount) {
                        sendRewardOtp(true, amount);
                    }
                });
                // Not cancelable, so the user must pick close, skip or redeem. Close does nothing
                // further.
                alertDialog.setCancelable(false);
                alertDialog.show();
    }

    /**
     * Coarse location is requested with request code 1 only where runtime permissions apply and it
     * is not yet granted. In that case fetchLocation is not called here. Otherwise the location is
     * fetched at once.
     */
    private void checkLocationPermission() {
        if (AppUtils.isRuntimePermissionRequired() && ContextCompat.checkSelfPermission(p(), android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(p(), new String[]{android.Manifest.permission.ACCESS_COARSE_LOCATION}, 1);
        } else {
            fetchLocation();
        }
    }


    /**
     * Copies the exit data into extras for StepExitScreen.
     */
    private void startStepExitScreen(VehicleDetails exitData) {
        intent = new Intent(p(), StepExitScreen.class);
        intent.putExtra("login_id", loginId);
        intent.putExtra("req_type", requestType);
        intent.putExtra("yms_id", exitData.getYmsId());
        intent.putExtra("contract_no", exitData.getContractNo());
        intent.putExtra("engine_no", exitData.getEngineNo());
        intent.putExtra("chassis_no", exitData.getChassisNo());
        intent.putExtra("reg_no", exitData.getRegNo());
        intent.putExtra("branch_code", exitData.getBranchCode());
        intent.putExtra("lead_date", exitData.getLeadDate());
        intent.putExtra("lead_from", 1);
        intent.putExtra("no_of_days", exitData.getNoOfDays());
        intent.putExtra("release_date", exitData.getReleaseDate());
        intent.putExtra("charge_per_day", exitData.getChargePerDay());
        intent.putExtra("max_amount", exitData.getMaxAmount());
        intent.putExtra("advance_paid", exitData.getAdvancePaid());
        intent.putExtra("wavier_amt", exitData.getWaiverAmount());
        intent.putExtra("exit_date", exitData.getExitDate());
        intent.putExtra("exit_time", exitData.getExitTime());
        intent.putExtra("auth_person_name", exitData.getAuthPersonName());
        intent.putExtra("auth_person_mobile", exitData.getAuthPersonMobile());
        intent.putExtra("online_payment_options", exitData.getOnlinePaymentOptions());
        // fragment_position is 1 when coming from the in-queue list. Otherwise it is 20 for audit
        // pending and 14 for anything else.
        if (fromInqueue) {
            intent.putExtra("fragment_position", 1);
        } else {
            intent.putExtra("fragment_position", fromAuditPending ? 20 : 14);
        }
        startActivity(intent);
        // The listener is told the action is done only in audit pending mode, after the new screen
        // has been started.
        if (fromAuditPending && listener != null) {
            listener.onActionDone(requestType, "");
        }
    }

    private void verifyExitRegistration(boolean isRewardAvai) {
        HashMap<String, String> data = new HashMap<>();
        data.put("contract_no", getContractNumber());
        data.put("reg_no", getRegistrationNumber());
        data.put("e_e_date", getVehicleExitDate());
        data.put("e_e_time", getVehicleExitTime());
        data.put("client_id", String.valueOf(clientId));
        data.put("user_id", loginId);
        data.put("billing_type", String.valueOf(billingType));
        // release_date depends on billing type. Type 2 sends "NA" and type 3 sends the release
        // date. Type 4 sends "NA" for BUYER and the release date for CLIENT. Any other type, or an
        // empty or unknown flag, sends no release_date at all.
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
                    // A missing response_status reads as an empty string. That matches neither
                    // "TRUE" nor "FALSE", so no toast is shown and no rows are reset.
                    String status = jsonObject.has("response_status") ? jsonObject.getString("response_status") : "";
                    if (status.equalsIgnoreCase("TRUE")) {
                        String rewardStatus = jsonObject.optString("reward_status");
                        String rewardPoints = jsonObject.optString("reward_amount");
                        // The reward dialog appears only when the caller allowed it and
                        // reward_status is "1". Fee and payment details are left untouched, and
                        // the dialog's skip path calls this method again with false.
                        if (isRewardAvai && rewardStatus.equalsIgnoreCase("1")) {
                            showRewardPointsDialog(rewardPoints);
                            resetDependentRows();
                            return;
                        }
                        parkingFeeDetails.setYmsId(jsonObject.optString("yms_id"));
                        parkingFeeDetails.setNoOfDays(jsonObject.optString("no_of_days"));
                        parkingFeeDetails.setChargesPerDay(jsonObject.optString("charges_per_day"));
                        parkingFeeDetails.setMaxCharges(jsonObject.optString("max_charges"));
                        parkingFeeDetails.setAdvancePaid(jsonObject.optString("advance_paid"));
                        parkingFeeDetails.setWaiverAmount(jsonObject.optString("waiver_amount"));
                        parkingFeeDetails.setTotalParkingFee(jsonObject.optString("total_parking_fee"));
                        parkingFeeDetails.setParkingFeeToBeCollected(jsonObject.optString("parking_fee_tobe_collected"));
                        parkingFeeDetails.setActualParkingFeeCollected(jsonObject.optString("actual_parking_fee_collected"));
                        // The "service_charge" preference must hold a parseable number. A
                        // non-numeric value throws NumberFormatException, which the JSONException
                        // handler below does not catch.
                        double serviceCharges = Double.parseDouble(PrefHelper.getString(AppConfig.getInstance(), "service_charge"));
                        parkingFeeDetails.setServiceCharge(serviceCharges);
                        // A charge mismatch stops before any online payment details are stored or
                        // rows are locked.
                        if (!parkingFeeDetails.isChargeMatching()) {
                            AppUtils.showToast(context, "Parking Charges doesn't match! Try again.");
                            resetDependentRows();
                            return;
                        }
                        onlinePaymentDetails.setTxnType(jsonObject.optString("onlinePaymentTxnType"));
                        onlinePaymentDetails.setQrImage(jsonObject.optString("qrImage"));
                        onlinePaymentDetails.setTxnStatus(jsonObject.optString("onlinePaymentTxnStatus"));
                        onlinePaymentDetails.setTxnId(jsonObject.optString("onlinePaymentTxnId"));
                        onlinePaymentDetails.setTxnMessage(jsonObject.optString("onlinePaymentTxnMessage"));
                        applyPaymentTypeSelection();
                        applyPaymentModeSelection();
                        refreshAdapter();
                        // The transaction status update runs 100 ms later, after the type and mode
                        // selections and refreshAdapter have been called.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                updateTransactionStatus();
                            }
                        }, 100);
                        // The current row itself is disabled only when its view is a LinearLayout.
                        // Its child rows are locked in either case.
                        if (parkingFeeDetails.shouldLockFields()) {
                            if (fieldList.get(currentRow).getView() instanceof LinearLayout) {
                                fieldList.get(currentRow).setEnabled(false);
                                adapter.notifyItemChanged(currentRow);
                            }
                            // lock the rows listed as children of the current row
                            String childIds = fieldList.get(currentRow).getChildIds();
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
                                        if (temp1.equalsIgnoreCase(fieldList.get(j).getFieldId())) {
                                            fieldList.get(j).setEnabled(false);
                                            adapter.notifyItemChanged(j);
                                        }
                                    }
                                }
                            }
                        }
                    } else if (status.equalsIgnoreCase("FALSE")) {
                        // Uses the server's message when one is present, otherwise a fixed
                        // fallback text.
                        String message = jsonObject.has("message") ? jsonObject.getString("message") : "Error occurred please try again";
                        AppUtils.showToast(context, message);
                        // Dependent rows are reset so the user can correct the input and submit
                        // again.
                        resetDependentRows();
                    }
                } catch (JSONException e) {
                    // A malformed response still resets the dependent rows, as the FALSE and error
                    // paths do.
                    e.printStackTrace();
                    resetDependentRows();
                }
            }

            @Override
            public void onError(String error) {
                // A network failure shows the error text and resets the dependent rows.
                AppUtils.showToast(context, error);
                resetDependentRows();
            }
        }, data, url, "verifyRegisterExit", "POST", false, false).start(new Void[0]);
    }

}
