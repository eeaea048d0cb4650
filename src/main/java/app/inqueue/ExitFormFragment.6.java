package app.inqueue;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import app.audit.model.LeadInfoResponse;
import app.audit.model.ScreenModel;
import app.audit.model.ScreenState;
import app.audit.model.SearchOptions;
import app.audit.model.VehicleDetails;
import app.dialogs.CommonDialog;
import app.dialogs.PickerDialog;
import app.dialogs.ProgressHud;
import app.dialogs.SelectionDialog;
import app.network.JsonRequestTask;
import app.network.NetworkUtils;
import com.telvotia.app.yms.R;
import com.telvotia.app.yms.screen.AppConfig;
import com.telvotia.app.yms.screen.NativeLib;
import com.telvotia.app.yms.screen.StepOneScreen;
import java.util.HashMap;
import java.util.List;
import util.AppUtils;
import util.PrefHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExitFormFragment extends Fragment {

    protected Intent intent;
    protected Toolbar toolbar;
    CommonDialog alertDialog;
    Context context;
    protected String requestType;
    private int groupIndex;
    private List<ScreenState> fieldDefinitions;
    private String dateValue;
    private TextView editingLabel;
    private List<ScreenModel> fieldList;
    private int childCount;
    private String childViewName;
    private EditText editInput;
    private TextView confirmButton;
    private TextView titleView;
    private TextView subtitleView;
    private DatePickerDialog datePicker;
    private int pickerYear;
    private int pickerMonth;
    private int pickerDay;
    private int pickerHour;
    private int pickerMinute;
    private String[] enteredValues;
    private boolean fromInqueue = false;
    private boolean fromAuditPending = false;
    private InqueueFragment.AuditActionListener listener;
    protected String loginId;
    public static String[] fieldValues;
    protected String clientName;
    private List<View> fieldViews;
    private LinearLayout contentLayout3;
    protected LinearLayout contentLayout2;
    private FrameLayout frameContainer;
    private RelativeLayout rootLayout;
    private int buttonCount;
    private ProgressHud progressDialog;
    private PickerDialog loader;
    private SelectionDialog selectionDialog;
    protected double latitude;
    protected double longitude;
    private int clientId;
    private int billingType;
    private int lprId;
    private int lprType;
    private String selectedDate;
    private String selectedTime;
    private VehicleDetails contractData;
    private LeadInfoResponse.Item auditPendingEntity;
    protected Bundle savedState;
    protected String categoryFilter = "";
    protected String extraPayload = "";
    protected String headerText = "";
    protected String defaultText = "";

    private String defaultStepValue = "2";

    /**
     * requestType must be non-null, and auditPendingEntity must be set whenever fromAuditPending
     * is true. The lpr fields are sent only when the mode is "1", and billing_type only for "vd"
     * requests.
     */
    private void loadVehicleEntryExit(HashMap<String, String> hashMap) {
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
                    // A missing status becomes "", which matches neither TRUE nor FALSE and ends
                    // in the generic toast.
                    String responseStatus = response.has("response_status") ?
                            response.getString("response_status") : "";
                    String message = response.optString("message");
                    if (responseStatus.equalsIgnoreCase("TRUE")) {
                        // When opened from the in-queue list, the listener receives the raw
                        // response and none of the navigation below runs. With no listener, the
                        // normal flow continues.
                        if (fromInqueue && listener != null) {
                            listener.onResult(requestType, response.toString());
                            return;
                        }
                        if (requestType.equalsIgnoreCase("ve")) {
                            String entryFlag = response.optString("entry_flag");
                            // Only entry_flag "0" and "1" are handled. Any other value does
                            // nothing.
                            if (entryFlag.equalsIgnoreCase("0")) {
                                contractData = new VehicleDetails();
                                // getString throws when yms_id or contract_no is absent. The catch
                                // below then swallows it, so the user sees nothing.
                                contractData.setVehicleId(response.getString("yms_id"));
                                contractData.setRegistrationNo(response.getString("contract_no"));
                                contractData.setInsuranceType(response.has("chassis_no") ? response.getString("chassis_no") : "");
                                contractData.setMaintenanceDate(response.has("engine_no") ? response.getString("engine_no") : "");
                                contractData.setVin(response.has("reg_no") ? response.getString("reg_no") : "");
                                contractData.setImportDate(response.has("branch_code") ? response.getString("branch_code") : "");
                                // formatDateString receives "NA" when leadDateTime is absent.
                                contractData.setInspectionDate(AppUtils.formatDateString(response.has("leadDateTime") ? response.getString("leadDateTime") : "NA"));
                                contractData.setAccidentStatus(response.has("rfid_status") ? response.getString("rfid_status") : "");
                                contractData.setSeatCount(AppUtils.formatDateOrNA(response.optString("pre_repo_police_date")));
                                contractData.setEngineNumber(response.optString("vehicle_category"));
                                // Here year is read as an int, defaulting to 0. The entry_flag "1"
                                // branch passes it on as a string instead.
                                contractData.setSeatingCapacity(response.has("year") ? response.getInt("year") : 0);
                                contractData.setPlateType(response.has("make") ? response.getString("make") : "");
                                contractData.setGrossWeight(response.has("model") ? response.getString("model") : "");
                                contractData.setCylinderCount(response.has("variant") ? response.getString("variant") : "");
                                contractData.setStateCode(response.has("location") ? response.getString("location") : "");
                                contractData.setBodyType(response.optString("entry_date"));
                                contractData.setInsuranceCompany(response.optString("entry_time"));
                                contractData.setInsurancePolicyNo(response.optString("repo_date"));
                                contractData.setNetWeight("");
                                // restoreState(null) runs before each navigation away from this
                                // form, in every branch.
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
                                // The position depends on where the form was opened from. Value 1
                                // is reached only when opened from the in-queue list with no
                                // listener, because with a listener the earlier return already
                                // ran.
                                if (fromInqueue)
                                    intent.putExtra("fragment_position", 1);
                                else if (fromAuditPending)
                                    intent.putExtra("fragment_position", 20);
                                else
                                    intent.putExtra("fragment_position", 14);
                                restoreState(null);
                                startActivity(intent);
                                // After the activity starts, the audit-pending caller is notified
                                // with an empty payload.
                                if (fromAuditPending && listener != null)
                                    listener.onResult(requestType, "");
                            }
                        } else if (requestType.equalsIgnoreCase("vd")) {
                            // The details object is rebuilt on every "vd" response. Monetary
                            // fields default to "0" and the release date to "NA" when their keys
                            // are missing.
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
                            // The KYC, OTP and release letter values below go into setters with
                            // unrelated names, and showExitDialog reads them back through the
                            // matching getters. Keep both sides in sync when remapping a key.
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
                            // exit_flag "0" goes through the KYC/OTP/release letter checks, and
                            // "1" loads the release fields. Other values leave the object built
                            // with nothing shown.
                            if (exitFlag.equalsIgnoreCase("0")) {
                                showExitDialog();
                            } else if (exitFlag.equalsIgnoreCase("1")) {
                                loadReleaseFields();
                            }
                        }
                    } else if (responseStatus.equalsIgnoreCase("FALSE")) {
                        // A FALSE status shows a dialog that cannot be cancelled. For "vd"
                        // requests, confirming also resets the form.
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

    /**
     * Progress is shown on the current alertDialog, which must already be the release letter
     * dialog built in showExitDialog. Every response path hides it again. With no network, no
     * request is sent and only a snackbar appears.
     */
    private void emailReleaseLetter(String ymsId, String emailAddress) {
        if (NetworkUtils.isNetworkAvailable(context))
            try {
                HashMap<String, String> hashMap = new HashMap<>();
                hashMap.put("userid", loginId);
                hashMap.put("yms_id", ymsId);
                hashMap.put("emailid", emailAddress);
                hashMap.put("reqtype", "RL");
                hashMap.put("clientId", String.valueOf(clientId));
                // Progress becomes visible before the request starts and stays until a callback
                // hides it.
                alertDialog.setProgressVisibility(View.VISIBLE);
                new JsonRequestTask(context, false, new JsonRequestTask.JsonResponseListener() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        String status = response.optString("response_status");
                        String message = response.optString("message");
                        if (status.equalsIgnoreCase("TRUE")) {
                            alertDialog.setProgressVisibility(View.GONE);
                            AppUtils.showToastMessage(context, message);
                            // The download details are shown only after a TRUE status. On failure
                            // the dialog stays as it was, with the message toasted.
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

    /**
     * Only one dialog is chosen, in a fixed priority. Complete KYC data wins, then the OTP
     * requirement, then the release letter flow. With none of them, the screen is opened directly.
     * The getters read fields the "vd" branch filled with optString, so they are never null on
     * that path.
     */
    private void showExitDialog() {
        String kycVerify = contractData.getNotes();
        String kycType = contractData.getRemarks();
        String kycDoc = contractData.getCustomField();
        String kycImg = contractData.getSequenceNo();
        String validateOtp = contractData.getPriceEstimate();
        // For client 19 the OTP branch is never taken, even when the server sends otp_status "1".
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
                            // The per-client preference "page_new_exit_" plus the client id picks
                            // the exit screen over step one. The same check is repeated in
                            // validateOtp and in both release letter paths, so all of them must
                            // change together.
                            if (PrefHelper.getBooleanPref(AppConfig.getInstance(), "page_new_exit_" + clientId))
                                startStepExitScreen(contractData);
                            else
                                launchStepOneScreen(contractData);
                        }
                    });
        } else if (validateOtp.equals("1")) {
            // Submitting the OTP shows progress, and validateOtp hides it again on every outcome.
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
                // This path builds no new dialog, so it returns before show(). Without the return,
                // whatever dialog alertDialog last held would be shown again.
                return;
            }
        }
        alertDialog.show();
    }

    /**
     * There are three outcomes. The upper-cased, trimmed value comes back when a "Billing Type"
     * field exists. An empty string comes back when its slot in fieldValues is null. Null comes
     * back when no such field exists or an exception is caught. fieldValues is indexed in step
     * with fieldList.
     */
    private String getBillingType() {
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

    /**
     * response_status is read with optBoolean here, unlike the string checks elsewhere in this
     * class. A missing or non-boolean value counts as false and shows the message. Progress is
     * hidden on every outcome before the dialog is dismissed or the toast appears.
     */
    private void validateOtp(String otp, VehicleDetails blockedContractDetails) {
        HashMap<String, String> map = new HashMap<>();
        map.put("yms_id", blockedContractDetails.getVehicleId());
        map.put("contract_no", blockedContractDetails.getRegistrationNo());
        map.put("userid", loginId);
        map.put("otp", otp);
        map.put("clientId", String.valueOf(clientId));
        new JsonRequestTask(context, false, new JsonRequestTask.JsonResponseListener() {
            @Override
            public void onSuccess(JSONObject response) {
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

    /**
     * Each option button's id must equal its index in options, allButtons and namesArray, because
     * the loop matches on getId() and reuses it as a list index. namesArray supplies the highlight
     * value for the chosen button, and every other button gets "#D2D2D2". The loop runs over the
     * stored filters, so all four lists must be at least that long.
     */
    @SuppressLint("ResourceType")
    private View.OnClickListener createOptionClickListener(
            Button optionButton, int position,
            List<SearchOptions> options,
            TextView selectorButton, int activeColor,
            JSONArray namesArray, List<Button> allButtons) {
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
                // The selector label comes from the same id-indexed option list.
                selectorButton.setText(options.get(optionButton.getId()).getName());
                // The chosen button and the updated flags are stored back on the field definition,
                // so the selection is kept with it.
                fieldDefinitions.get(position).setAnchorView(optionButton);
                fieldDefinitions.get(position).setFilters(options);

                // Payment mode / type selections toggle the dependent fields below
                if (fieldDefinitions.get(position).getSubtitle().toLowerCase().contains("payment mode")) {
                    // Payment mode overwrites the option name stored just above with the raw
                    // button id, so the second button is saved as "1". Every later field is
                    // re-evaluated. A token of "NA" always enables the field, and any other token
                    // enables it only when it equals that id, for example token "1" with id 1.
                    enteredValues[position] = String.valueOf(optionButton.getId());
                    for (int k = position + 1; k < fieldDefinitions.size(); k++) {
                        if (fieldDefinitions.get(k).getToken().equalsIgnoreCase("NA"))
                            fieldDefinitions.get(k).setEnabled(true);
                        else
                            fieldDefinitions.get(k).setEnabled(String.valueOf(optionButton.getId())
                                    .equalsIgnoreCase(fieldDefinitions.get(k).getToken()));
                        // fieldViews is indexed in step with fieldDefinitions, so both lists must
                        // stay the same length and order.
                        setViewVisible(fieldDefinitions.get(k).getEnabled(), fieldViews.get(k));
                    }
                } else if (fieldDefinitions.get(position).getSubtitle().toLowerCase().contains("payment type")) {
                    // Payment type stores the button id plus one, so the second button (id 1) is
                    // saved as "2". Only later fields whose token is "3" are toggled, and they are
                    // shown only when that second button is chosen. Fields with any other token
                    // keep their current state.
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

}
