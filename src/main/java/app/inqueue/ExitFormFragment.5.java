package app.inqueue;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import com.telvotia.app.yms.screen.HomeScreen;
import com.telvotia.app.yms.screen.NativeLib;
import com.telvotia.app.yms.screen.StepOneScreen;

import app.ui.FieldsAdapter;
import audit.AuditActionListener;
import app.dialogs.CommonDialog;
import app.dialogs.PickerDialog;
import app.dialogs.ProgressHud;
import app.audit.model.ScreenModel;
import app.audit.model.SearchOptions;
import app.audit.model.VehicleDetails;
import app.network.JsonRequestTask;
import app.network.NetworkUtils;
import util.AmountSummary;
import util.AppUtils;
import util.FileDownloader;
import util.LocationItem;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExitFormFragment extends Fragment {

    /**
     * Static, so every instance of this fragment shares it. Each entry is indexed by the field row
     * position in fieldList.
     */
    public static String[] fieldValues;

    Context context;
    protected Intent intent;
    protected String loginId;
    protected String requestType;
    protected String extraPayload = "";

    protected LinearLayout contentLayout2;

    protected String defaultText = "";
    private String defaultStepValue = "2";

    private PickerDialog loader;
    CommonDialog alertDialog;

    private FieldsAdapter adapter;
    private List<ScreenModel> fieldList;

    private AmountSummary parkingFeeDetails;

    private boolean fromInqueue = false;
    private boolean fromAuditPending = false;

    private int clientId;
    private AuditActionListener listener;

    private String clientName2;

    private String dateValue;
    private int columnIndex;

    private int currentRow;

    private ImageView imageView, clearButton;
    private EditText editInput;
    private ImageView photoView;
    private TextView errorText2;

    private String lastPaymentMode;
    private String pendingValue;

    private int activeImagePos, billingType;

    private LocationItem onlinePaymentDetails;
    private boolean hasVehicleCategory;

    private ProgressHud progressDialog;

    private ImageView cameraButton;
    private TextView modelView;
    private TextView transactionIdText;
    private TextView receiptText;
    private TextView contractView;
    private Button actionButton;

    private int viewPos;

    /**
     * Builds and launches StepOneScreen populated with the vehicle's details.
     *
     * @param vehicleDetails vehicle entity
     */
    private void launchStepOneScreen(VehicleDetails vehicleDetails) {
        // Extra keys are paired with getters by position, not by matching names. StepOneScreen
        // receives whatever the getter on each line returns under that key.
        intent = new Intent(p(), StepOneScreen.class);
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
        // The seating capacity is sent as a String under "year".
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
        // Always sent empty.
        intent.putExtra("ve_check_repo_date", "");
        intent.putExtra("online_payment_options", vehicleDetails.getTransmissionType());
        intent.putExtra("billing_type", vehicleDetails.getOwnerAddress());
        intent.putExtra("buffer_days", vehicleDetails.getRoadTaxAmount());

        // The from-inqueue flag wins over the audit-pending flag, giving position 1. Audit pending
        // gets 20, and every other source gets 14.
        if (fromInqueue) {
            intent.putExtra("fragment_position", 1);
        } else if (fromAuditPending) {
            intent.putExtra("fragment_position", 20);
        } else {
            intent.putExtra("fragment_position", 14);
        }
        startActivity(intent);

        // Only the audit-pending flow notifies the listener, and only after the activity has been
        // started.
        if (fromAuditPending) {
            if (listener != null)
                listener.onAction(requestType, "");
        }
    }

    /**
     * Asks the screen adapter to refresh its rows.
     */
    private void refreshAdapter() {
        adapter.refreshRows();
    }

    /**
     * Displays the gallery or camera picker dialog; each choice asks for the matching permission.
     */
    private void showConfirmDialog() {

        /* Gallery or Camera choosed */
        loader = new PickerDialog(context, new PickerDialog.PickerListener() {
            @Override
            public void onGallery() {
                // The picker is closed before the permission check, so it is not left on screen
                // over the permission prompt.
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
                        // An option counts as paid only when the payment id is present, is not
                        // "na" and the status is "success". Every other case falls into this
                        // branch, where at most the mode matching the id is preselected.
                        if (onlinePaymentDetails.getId().equalsIgnoreCase("na") || onlinePaymentDetails.getId().length() <= 0 || !onlinePaymentDetails.getType().equalsIgnoreCase("success")) {
                            // The pending/failure branch and the "na" status branch below treat
                            // options the same way. The option whose name equals the recorded id
                            // gets both flags set and becomes the selection. The other options
                            // stay closed but not expired.
                            if (!onlinePaymentDetails.getId().equalsIgnoreCase("na") && onlinePaymentDetails.getId().length() > 0 && (onlinePaymentDetails.getType().equalsIgnoreCase("pending") || onlinePaymentDetails.getType().equalsIgnoreCase("failure"))) {
                                if (onlinePaymentDetails.getId().equalsIgnoreCase(payType)) {
                                    option.setIncludeExpired(true);
                                    option.setIncludeClosed(true);
                                    // The selection is stored 1-based, so a match on the third
                                    // option stores "3". The code further down subtracts 1 to
                                    // compare it with child positions.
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
                            // After a successful payment only the paid mode keeps both flags.
                            // Every other mode has both flags cleared.
                            if (!onlinePaymentDetails.getId().equalsIgnoreCase(payType)) {
                                option.setIncludeExpired(false);
                                option.setIncludeClosed(false);
                            } else {
                                option.setIncludeExpired(true);
                                option.setIncludeClosed(true);
                                lastPaymentMode = String.valueOf(i + 1);
                            }
                        }
                        // The archived flag is set on every option exactly when the row's total
                        // count is 1.
                        option.setShowArchived(fieldList.get(currentRow).getTotalCount() == 1);
                        searchOptions.add(option);
                    }
                    fieldList.get(currentRow).setFilters(searchOptions);
                    if (lastPaymentMode != null) {
                        fieldValues[currentRow] = lastPaymentMode;
                        int selectedItem = Integer.parseInt(fieldValues[currentRow]) - 1;
                        // The label holds one comma-separated child id per option, in option
                        // order. With label "NA,12,15" and selection "2", rows with hint "12" are
                        // enabled, rows with hint "15" are disabled, and the "NA" slot is skipped.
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
                                        // Only rows after this one are searched for a matching
                                        // hint. A child placed above its parent is never toggled.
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
                        // When no mode could be preselected, every listed child row is disabled.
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
                    // The row itself is redrawn only when its pending items are a LinearLayout.
                    // Child rows were already redrawn one by one.
                    if (fieldList.get(currentRow).getPendingItems() instanceof android.widget.LinearLayout)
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
            // The result must be a JSON array, and only its first element is read. An empty array
            // changes nothing.
            JSONArray jsonArray = new JSONArray(result);
            if (jsonArray.length() > 0) {
                Log.e("LPR", "Result: " + jsonArray);
                JSONObject jsonObject = jsonArray.getJSONObject(0);
                Log.i("LPR", "Result: " + jsonObject.optString("vehicleImage"));
                String outputImageUrl = jsonObject.optString("vehicleImage");
                String outputKey = jsonObject.optString("selectedData");
                String outputValue = jsonObject.optString("outputValue");
                String regNo = outputValue;
                /* Extract vehicle no */
                if (outputValue.equalsIgnoreCase("unreg/na") || !outputKey.equalsIgnoreCase("registration number"))
                    regNo = "";
                regNo = regNo.replaceAll("\\s", "");
                JSONObject lprData;
                // An earlier value for this row must be JSON, or the JSONException ends the
                // method. An empty new plate keeps the previously stored lpr_regNo.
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
                lprData.put("type", "path");
                // Only a field of type 22 stores the result and updates the views. For other types
                // the built JSON is discarded.
                if (fieldList.get(activeImagePos).getMaxCount() == 22) {
                    fieldValues[activeImagePos] = lprData.toString();
                    fieldList.get(activeImagePos).setToken(lprData.toString());
                    // Decoded at 100 by 100. If decoding fails, the grey camera icon and the error
                    // text are shown instead.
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
            // This works on columnIndex, not currentRow. The caller must set columnIndex to the
            // payment type row first.
            if ((fieldList.get(columnIndex).getMaxCount() == 4 || fieldList.get(columnIndex).getMaxCount() == 26)
                    && fieldList.get(columnIndex).getSubtitle().equalsIgnoreCase("payment type")) {
                JSONArray coloredArray = fieldList.get(columnIndex).getSelectedItems();
                if (coloredArray != null && coloredArray.length() > 0) {
                    List<SearchOptions> searchOptions = new ArrayList<>();
                    pendingValue = null;
                    for (int i = 0; i < coloredArray.length(); i++) {
                        SearchOptions option = new SearchOptions();
                        option.setName(coloredArray.optString(i));
                        // Only options named "Waiver" or "Normal" get their flags set, and the
                        // waived state picks which of the two is open and selected. Any other
                        // option keeps the defaults of a new SearchOptions.
                        if (coloredArray.optString(i).equalsIgnoreCase("Waiver")) {
                            if (parkingFeeDetails.isWaived()) {
                                option.setIncludeExpired(true);
                                option.setIncludeClosed(true);
                                // 1-based like the payment mode selection: "Waiver" in second
                                // place stores "2".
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
                    if (fieldList.get(columnIndex).getPendingItems() instanceof android.widget.LinearLayout)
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
        // The result of delete is ignored, so a file that cannot be removed stays in place
        // silently.
        if (f.exists()) f.delete();
    }

    /**
     * Updates the online payment panel from the payment status: the QR code while payment is
     * open, the transaction details once it is pending, failed or successful, and the logo
     * when there is no QR code.
     */
    private void updateTransactionStatus() {
        // The panel views are fetched from the adapter on each call. While any of them is not
        // bound yet, the method returns without changes.
        this.cameraButton = this.adapter.getQrCodeImage();
        this.modelView = this.adapter.getModelView();
        this.transactionIdText = this.adapter.getTxnIdView();
        this.receiptText = this.adapter.getTxnDetailsView();
        this.contractView = this.adapter.getScanQrNoteView();
        this.actionButton = this.adapter.getVerifyButton();

        if (cameraButton == null || modelView == null || transactionIdText == null || receiptText == null || contractView == null || actionButton == null)
            return;

        // A stored QR code that is present and not "na" is shown. The status then decides whether
        // the QR stays visible and which transaction details appear.
        if (onlinePaymentDetails.getCode().length() > 0 && !onlinePaymentDetails.getCode().equalsIgnoreCase("na")) {
            cameraButton.setImageBitmap(AppUtils.decodeBase64Bitmap(onlinePaymentDetails.getCode()));
            // Once paid, the QR, its note and the verify button are hidden. Only the result, the
            // transaction id and the details remain.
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
            // With no QR code, the logo takes its place and every other part of the panel is
            // hidden.
            cameraButton.setVisibility(View.VISIBLE);
            cameraButton.setImageDrawable(S().getDrawable(com.telvotia.app.yms.R.drawable.yms_logo));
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

        // The progress dialog stays up until the host delivers the first location. The context
        // must be a HomeScreen, or the cast fails.
        progressDialog = ProgressHud.show(context, "Loading...", true, false);

        ((HomeScreen) context).setLocationListener(new HomeScreen.OnLocationUpdateListener() {
            @Override
            public void onLocation(Location location) {

                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }

                Log.e("debug", "Lat : " + location.getLatitude() + " Long : " + location.getLongitude());

                if (AppUtils.isWithinYardRange(context, location)) {
                    // Dependent rows are reset only for view position 1 with a vehicle category
                    // and billing type 2, 3 or 4. This happens before the scanner starts.
                    if (viewPos == 1 && hasVehicleCategory && (billingType == 2 || billingType == 3 || billingType == 4))
                        resetDependentRows();
                    // 1001 is the request code given to the scanner launch.
                    AppUtils.launchScanner(lprLauncher, (HomeScreen) context, ExitFormFragment.this, 1001);
                } else {
                    // Outside the yard range no scan is started.
                    AppUtils.showMessage(context, "YMS Operations are not allowed away from the Yard.");
                }
            }
        });
    }

    /**
     * Downloads the release letter only when no file named contractNo_regNo.pdf exists yet in the
     * client's download folder. Contract "C1" with registration "R2" gives "C1_R2.pdf".
     */
    private void openReleaseLetter(String contractNo, String regNo) {
        String fileName = String.format("%s.pdf", contractNo + "_" + regNo);

        String path = AppUtils.getDownloadPath(context, clientName2);

        File file = new File(path, fileName);

        if (file.exists()) {
            // The folder shown is the absolute path with the file name removed.
            alertDialog.showDownloadLink("Release letter '" + fileName + "' stored to" + file.getAbsolutePath().replace(fileName, ""), file.getAbsolutePath());
        } else {
            fetchReleaseLetter(contractNo, file, fileName);
        }
    }

    /**
     * Sends the OTP together with the contract, registration, client id, mobile number and login
     * id. The progress view is hidden on every outcome.
     */
    final void validateOtp(String otp) {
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
                // "TRUE" is matched ignoring case. Only then is the dialog dismissed, the row
                // selection reset and the exit registration verified, in that order.
                if (response.optString("response_status").equalsIgnoreCase("TRUE")) {
                    alertDialog.setProgressVisibility(View.GONE);
                    alertDialog.dismiss();
                    resetRowSelection();
                    verifyExitRegistration(false);
                } else {
                    alertDialog.setProgressVisibility(View.GONE);
                    // A rejected OTP keeps the dialog open and shows the server's message.
                    AppUtils.showMessage(context, response.optString("message"));
                }
            }

            @Override
            public void onError(String result) {
                alertDialog.setProgressVisibility(View.GONE);
                AppUtils.showMessage(context, result);
            }
        }, requestData, NativeLib.getAdminUrl(1), "rewardOtpValidation", "POST", false, false).start(new Void[0]);
    }

    /**
     * Saves the letter from the url into the given file.
     */
    private void downloadReleaseLetter(String url, File file, String fileName) {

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
                    // A failed download removes the file. Otherwise openReleaseLetter would find
                    // it and show it as stored.
                    deleteFile(file);
                    AppUtils.showToast(context, "Release letter download failed! Please try again.");
                }
            });
        } else {
            // Without a connection the target file is removed before the no-internet message is
            // shown.
            deleteFile(file);
            AppUtils.showNoInternet(context);
        }
    }
}
