package app.inqueue;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.dialogs.CommonDialog;
import app.audit.model.VehicleDetails;
import app.json.JsonMapper;
import app.network.JsonRequestTask;
import app.network.NetworkUtils;
import app.ui.InqueueAdapter;
import com.telvotia.app.yms.R;
import com.telvotia.app.yms.screen.AppConfig;
import com.telvotia.app.yms.screen.NativeLib;
import com.telvotia.app.yms.screen.StepOneScreen;
import com.telvotia.app.yms.widgets.CustomBottomAppBar;
import util.AppUtils;
import util.PrefHelper;
import util.YmsDatabaseHelper;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import org.json.JSONException;
import org.json.JSONObject;

public class InQueueFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener,
        View.OnClickListener,
        TextWatcher {
    public SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    YmsDatabaseHelper categoryProvider;

    private TextView emptyView;
    Context context;
    private ViewGroup containerView;
    private Button cancelButton2;
    private Button submitButton2;
    private EditText contractInput;
    private LinearLayout contentLayout;
    protected String ymsId, requestType;
    protected CustomBottomAppBar bottomAppBar;
    int clientId;
    protected String loginId;
    private InqueueAdapter adapter;
    private com.google.android.material.bottomsheet.a_2 bottomSheet;
    private Intent intent;
    boolean isPostRepoMode;
    private TextView directTitleText;
    private Dialog detailDialog;
    private ViewGroup contactSearchFrame;
    private TextView actionTextView;
    private TextView countView;
    private TextView countText;
    private RelativeLayout clientDetailLayout;
    private TextView emptyView2;
    private VehicleDetails leadModel;
    protected String contractNo,regNo,branchCode,dateTime;
    private String storagePath;
    protected String releaseNo, repoKitLabel,make, model, variant,branchName;
    private CommonDialog downloadDialog;
    private TextView headerText;
    private boolean hasRegisterData;
    private String filterKeyword;
    private boolean isRms;
    private VehicleTabFragment.ResultCallback listener;
    protected String contractNumber;
    private double longitude;

    // Tells where an already downloaded PDF is stored, otherwise downloads it.
    private void openReleaseLetter() {
        // The name is the ymsId and contractNo joined by an underscore, e.g. "Y12" and "C34" give
        // "Y12_C34.pdf". Downloads must use the same name for the exists() check to find them.
        String rlFileName = String.format("%s.pdf", ymsId+"_"+contractNo);
        String fileDir = AppUtils.getRepokitDir(context, storagePath);
        File file = new File(fileDir, rlFileName);
        // A file already on disk is reused and nothing is downloaded. The dialog is dismissed
        // before the snackbar is shown.
        if (file.exists()) {
            downloadDialog.dismiss();
            // An empty label falls back to "Repo kit". The shown path is the absolute path with
            // the file name removed, e.g. "/d/Y12_C34.pdf" gives "/d/". replace() removes every
            // occurrence of the name.
            AppUtils.showPdfOpenSnackbar(context, ((repoKitLabel.isEmpty()) ? "Repo kit" : repoKitLabel) + " '" + rlFileName + "' stored to"
                    + file.getAbsolutePath().replace(rlFileName, ""), file.getAbsolutePath(), 0);
        } else {
            downloadRepoKit2(file, rlFileName);
        }
    }

    // Marks the matching queue item with status "1", stores it and refreshes the list.
    private void updateEntryStatus(Intent response) {
        // True only outside RMS mode and for a client that isSpecialCode accepts. It is computed
        // once and passed to the stored status update.
        boolean isSpecialTaceClient = (!isRms) && AppUtils.isSpecialCode(clientId);

        // Nothing is changed unless branchName is "0". In every other case no item, stored row or
        // list refresh is touched.
        if (this.branchName.equalsIgnoreCase("0")) {
            List<VehicleDetails> recordList = adapter.getVisibleItems();

            // Only the adapter's visible items are searched, so an entry hidden by a filter is not
            // updated in storage either. The break means only the first item with a matching id is
            // updated.
            for (int i = 0; i < recordList.size(); i++) {
                VehicleDetails data = recordList.get(i);
                if (data.getVehicleId().equalsIgnoreCase(ymsId)) {
                    data.setDealerCode("1");
                    categoryProvider.updateTaceStatus(ymsId, requestType,"1",isSpecialTaceClient);
                    adapter.notifyDataSetChanged();
                    break;
                }
            }
        }
    }


    // Sends the release letter email for the currently selected ymsId.
    private void sendReleaseEmail(String releaseEmailId) {
        if (NetworkUtils.isNetworkAvailable(context)) {
            try {
                HashMap<String, String> params = new HashMap<>();
                params.put("userid", loginId);
                params.put("yms_id", ymsId);
                params.put("emailid", releaseEmailId);
                params.put("reqtype", "RL");
                params.put("clientId", String.valueOf(clientId));
                // Progress stays visible until the callback either dismisses the dialog on success
                // or hides the progress on failure.
                downloadDialog.setProgressVisibility(View.VISIBLE);

                new JsonRequestTask(context, false, new JsonRequestTask.JsonResponseListener() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        String status = response.optString("response_status");
                        String message = response.optString("message");
                        // optString returns "" for a missing key, so a response without
                        // response_status counts as failure. The match ignores case.
                        if (status.equalsIgnoreCase("TRUE")) {
                            downloadDialog.dismiss();
                            AppUtils.showSnackbar(context, message, 0);
                            // The item is marked released only after the server confirms the
                            // email.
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
        // Mode 0 applies when the bundle is null or has no permission_type.
        int screenMode = 0;
        if (requestBundle != null && requestBundle.containsKey("permission_type")) {
            screenMode = requestBundle.getInt("permission_type");
        }

        // Any other mode changes no visibility, but the titles below are still set.
        switch (screenMode) {
            case 1:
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
            // Mode 0 leaves cancelButton2 and emptyView as they were.
            case 0:
                contentLayout.setVisibility(View.GONE);
                countView.setVisibility(View.VISIBLE);
                countText.setVisibility(View.VISIBLE);
                refreshLayout.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.VISIBLE);
                contactSearchFrame.setVisibility(View.INVISIBLE);
                containerView.setVisibility(View.INVISIBLE);
                break;
            case 2:
                contentLayout.setVisibility(View.VISIBLE);
                contactSearchFrame.setVisibility(View.INVISIBLE);
                containerView.setVisibility(View.INVISIBLE);
                countView.setVisibility(View.GONE);
                countText.setVisibility(View.GONE);
                refreshLayout.setVisibility(View.GONE);
                recyclerView.setVisibility(View.GONE);
                emptyView.setVisibility(View.GONE);
                // Mode 2 labels the action by request type. "ra" and "ve" have their own text, and
                // every other type shows the release request text.
                if (requestType.equalsIgnoreCase("ra")){
                    actionTextView.setText(context.getString(R.string.direct_reposession));
                }else if(requestType.equalsIgnoreCase("ve")){
                    actionTextView.setText(context.getString(R.string.direct_surrender));
                }else {
                    actionTextView.setText(context.getString(R.string.release_request));
                }
                break;
        }

        String entryTitle = PrefHelper.getString(AppConfig.getInstance(), "entry_title_" + clientId);
        String exitTitle = PrefHelper.getString(AppConfig.getInstance(), "exit_title_" + clientId);

        // Per-client titles and hints are used only when the stored title is non-empty. The entry
        // title applies only to "ve" and the exit title only to "vd".
        if (requestType.equalsIgnoreCase("ve") && entryTitle.length() > 0) {
                directTitleText.setText(entryTitle);
                String entryHint = PrefHelper.getString(AppConfig.getInstance(), "entry_hint_" + clientId);
                contractInput.setHint(entryHint);
        } else if (requestType.equalsIgnoreCase("vd") && exitTitle.length() > 0) {
                directTitleText.setText(exitTitle);
                String exitHint = PrefHelper.getString(AppConfig.getInstance(), "exit_hint_" + clientId);
                contractInput.setHint(exitHint);
        } else {
                directTitleText.setText(R.string.enter_agreement_no);
                contractInput.setHint(R.string.enter_yms_id_here);
        }
    }

    // Sends the release letter email for a specific queue card.
    private void sendReleaseEmailFor(String releaseYmsId, String loginEmailId) {
        if (NetworkUtils.isNetworkAvailable(context)) {
            try {
                HashMap<String, String> params = new HashMap<>();
                params.put("userid", loginId);
                // The card's id is sent here, not the ymsId field, and the same captured id is
                // marked in the callback even if the field changes meanwhile.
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
                            // Unlike sendReleaseEmail, success keeps the dialog open and switches
                            // it to the download details.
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
        if (NetworkUtils.isNetworkAvailable(context)) {
            try {
                HashMap<String, String> params = new HashMap<>();
                params.put("userid", loginId);
                params.put("yms_id", ymsId);
                params.put("contract_no", contractNo);
                params.put("type", "email");
                params.put("emailid", reportEmailId);
                // This goes to the repokit endpoint with type "email", and unlike the release
                // letter email it also sends contract_no.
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
                            // The repo is marked completed only after the server confirms the
                            // email.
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
        try {
            HashMap<String, String> params = new HashMap<>();
            params.put("client_id", String.valueOf(clientId));
            params.put("user_id", loginId);
            params.put("req_type", requestType);
            params.put("ymsid", selectedData.getVehicleId());
            // contract_no is filled from getRegistrationNo() and reg_no from getVin(). The server
            // reads these keys, so keep the mapping as it is.
            String commonContractNumber = selectedData.getRegistrationNo();
            params.put("contract_no", commonContractNumber);
            String commonRegNo = selectedData.getVin();
            params.put("reg_no", commonRegNo);

            new JsonRequestTask(context, true, new JsonRequestTask.JsonResponseListener() {
                @Override
                public void onSuccess(JSONObject response) {
                    try {
                        // getString throws JSONException when "status" is absent, and the catch
                        // below only logs it, so such a response changes nothing on screen. This
                        // endpoint reports success under "status", while the email and repo kit
                        // calls read "response_status".
                        String status = response.getString("status");
                        if (status.equalsIgnoreCase("TRUE")) {
                            // A "vd" request branches on exit_flag and every other request type on
                            // entry_flag. A flag other than "0", "1" or "2" leaves the screen
                            // unchanged.
                            if (requestType.equalsIgnoreCase("vd")) {
                                String exitFlag = response.optString("exit_flag");
                                // The payment options value is stored for every "vd" response
                                // before exit_flag is checked.
                                selectedData.setTransmissionType(response.optString("onlinePaymentOptions"));
                                if (exitFlag.equalsIgnoreCase("0")) {

                                    // Chassis and engine numbers are stored in the insuranceType
                                    // and maintenanceDate fields, defaulting to "" when absent.
                                    String chassisNo = response.has("chassis_no") ? response.getString("chassis_no") : "";
                                    selectedData.setInsuranceType(chassisNo);
                                    String engineNo = response.has("engine_no") ? response.getString("engine_no") : "";
                                    selectedData.setMaintenanceDate(engineNo);
                                    showAssetDialog(selectedData);
                                }
                                else if (exitFlag.equalsIgnoreCase("1")) {
                                    // Exit flag "1" overwrites the fragment-level fields with
                                    // server values. Later calls that read ymsId or contractNo,
                                    // such as openReleaseLetter and the email senders, use these
                                    // values rather than the tapped card's.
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

                                    // leadModel must be set before loadReleaseForm is called.
                                    leadModel = selectedData;
                                    loadReleaseForm();

                                } else if (exitFlag.equalsIgnoreCase("2")) {
                                    if (listener!=null){
                                        // Without braces only the bottom bar hiding depends on the
                                        // per-client filter pref; onResult is called whenever a
                                        // listener is set. With a null listener an exit_flag of
                                        // "2" does nothing.
                                        if (PrefHelper.getBoolean(AppConfig.getInstance(), "is_yms_filter_" + clientId))
                                        bottomAppBar.setVisibility(View.GONE);
                                        listener.onResult(requestType,new JsonMapper().toJson(selectedData));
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
                                    intent = new Intent(p(), StepOneScreen.class);
                                    intent.putExtra("login_id", loginId);
                                    intent.putExtra("req_type", requestType);
                                    String oneStr = "1";
                                    intent.putExtra("page_no", oneStr);
                                    String ymsIdWithDash = response.has("yms_id") ? response.getString("yms_id") : "";
                                    intent.putExtra("yms_id", ymsIdWithDash);
                                    // This local shadows the field contractNo and falls back to
                                    // the contractNumber field when the response has no
                                    // contract_no.
                                    String contractNo = response.has("contract_no") ? response.getString("contract_no") : contractNumber;
                                    intent.putExtra("contract_no", contractNo);
                                    String engineNo = response.has("engine_no") ? response.getString("engine_no") : "";
                                    intent.putExtra("engine_no", engineNo);
                                    String chassisNo = response.has("chassis_no") ? response.getString("chassis_no") : "";
                                    intent.putExtra("chassis_no", chassisNo);
                                    String regNo = response.has("reg_no") ? response.getString("reg_no") : "";
                                    intent.putExtra("reg_no", regNo);
                                    // The branch code sent to the next screen is always "NA",
                                    // whatever the response holds.
                                    String branchCode = "NA";
                                    intent.putExtra("branch_code", branchCode);
                                    String date = response.has("date_time") ? response.getString("date_time") : "NA";
                                    intent.putExtra("lead_date", AppUtils.formatDateString(date));
                                    intent.putExtra("lead_from", 3);
                                    String yardStatus = response.has("rfid_status") ? response.getString("rfid_status") : "";
                                    intent.putExtra("rfid_status", yardStatus);
                                    intent.putExtra("category",response.optString("vehicle_category"));
                                    intent.putExtra("entry_date",response.optString("e_e_date"));
                                    intent.putExtra("entry_time",response.optString("e_e_time"));

                                    // Missing make, model and variant default to "NA", while a
                                    // missing year defaults to "".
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
                                        if (PrefHelper.getBoolean(AppConfig.getInstance(), "is_yms_filter_" + clientId))
                                            bottomAppBar.setVisibility(View.GONE);

                                        listener.onResult(requestType,new JsonMapper().toJson(selectedData));
                                    }
                                }
                            }
                        } else {
                            // On any other status the server message is shown in an error dialog.
                            // It is kept in detailDialog so its own OK handler can dismiss it.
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
        emptyView2.setVisibility(View.VISIBLE);
        // A width of 0 with weight 0.4 lets the LinearLayout size this view from its weight share.
        clientDetailLayout.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 0.4f));

        RelativeLayout.LayoutParams countParams = (RelativeLayout.LayoutParams) headerText.getLayoutParams();
        countParams.addRule(RelativeLayout.BELOW, R.id.header_count_layout_in_queue_fragment);
        // A value of 0 removes the right-alignment rule, so the BELOW rule places the header text.
        countParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
        headerText.setLayoutParams(countParams);
        // setTextSize(float) uses sp units, so these three labels shrink to 10sp.
        countView.setTextSize(10f);
        countText.setTextSize(10f);
        headerText.setTextSize(10f);
    }


    // Displays the required pre-asset dialog for the selected queue item.
    private void showAssetDialog(VehicleDetails selectedData) {
        String reqType = selectedData.getReqType();
        String detailMessage = selectedData.getDetailMessage();
        String selfieCapture = selectedData.getSelfieCapture();
        String documentsCapture = selectedData.getDocumentsCapture();
        String otpType = selectedData.getOtpType();

        // For client 19 the OTP branch is always skipped, whatever the item's OTP type.
        if (clientId == 19) {
            otpType = "";
        }

        String releaseLetterType = selectedData.getReleaseLetterType();
        String categoryValue = selectedData.getCategoryValue();

        // Checks run in a fixed order: the KYC dialog, then OTP, then the release letter, then
        // opening a screen directly. Only the first match applies. reqType is compared
        // case-sensitively, the other flags ignoring case.
        if (reqType.equals("1") && !detailMessage.equalsIgnoreCase("NA")
                && !selfieCapture.equalsIgnoreCase("NA")
                && !documentsCapture.equalsIgnoreCase("NA")) {
            downloadDialog = new CommonDialog(context, CommonDialog.DialogType.KYC_DETAIL_DIALOG,
                    selectedData.getRegistrationNo(), detailMessage, selfieCapture, documentsCapture,
                    new CommonDialog.OnConfirmListener() {
                        @Override
                        public void onConfirm() {
                            downloadDialog.dismiss();
                            // The per-client page_new_exit_ pref picks the exit screen over the
                            // repo screen. The same rule is repeated at the release letter proceed
                            // and in the direct path, so keep all three in sync.
                            if (PrefHelper.getBoolean(AppConfig.getInstance(), "page_new_exit_" + clientId)) {
                                openExitScreen(selectedData);
                            } else openRepoScreen(selectedData);
                        }
                    });
        } else if (otpType.equals("1")) {
            downloadDialog = new CommonDialog(context, CommonDialog.DialogType.OTP_TYPE, false,
                    new CommonDialog.OnOtpListener() {
                        @Override
                        public void onOtpSubmitted(String otp) {
                            // Progress is shown before verifyOtp is called. Resend and cancel are
                            // left as no-ops.
                            downloadDialog.setProgressVisibility(View.VISIBLE);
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
            // The registration number is passed as the email value the dialog starts with.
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
                    if (PrefHelper.getBoolean(AppConfig.getInstance(), "page_new_exit_" + clientId)) {
                        openExitScreen(selectedData);
                    } else openRepoScreen(selectedData);
                }

                @Override
                public void onCancel() {
                    downloadDialog.dismiss();
                }
            });
        } else {
            if (PrefHelper.getBoolean(AppConfig.getInstance(), "page_new_exit_" + clientId)) {
                openExitScreen(selectedData);
            } else openRepoScreen(selectedData);
            // No dialog was built on this path, so the method returns before show(). Otherwise a
            // previous or null downloadDialog would be shown.
            return;
        }
        // Reached only after one of the three branches above has assigned downloadDialog.
        downloadDialog.show();
    }
}
