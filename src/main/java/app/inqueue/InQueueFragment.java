package app.inqueue;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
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

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import app.dialogs.CommonDialog;
import app.dialogs.PickerDialog;
import app.dialogs.ProgressHud;
import app.listener.AuditActionListener;
import app.network.JsonRequestTask;
import app.network.NetworkUtils;
import app.ui.ClientListAdapter;
import app.ui.ClientListAdapter2;
import app.ui.FilterRowAdapter;
import app.ui.InqueueAdapter;
import app.audit.model.RequestParam;
import app.audit.model.ScreenState;
import app.audit.model.VehicleDetails;
import util.AppUtils;
import util.FileDownloader;
import util.YmsDatabaseHelper;
import com.telvotia.app.yms.screen.StepExitScreen;
import com.telvotia.app.yms.screen.StepOneScreen;
import com.telvotia.app.yms.widgets.CustomBottomAppBar;

import java.io.File;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// Fragment listing queued vehicle requests; starts their entry, exit, repo and trace
// steps and downloads repo kits and release letters.
public class InQueueFragment extends Fragment
        implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, TextWatcher {
    public SwipeRefreshLayout refreshLayout;
    private Calendar calendar;
    protected View currentRow;
    /**
     * Shared by all instances and filled in the constructor; maps a filter label to the id for
     * entry-side lists.
     */
    static Map<String, Integer> entryFilters = new HashMap<>();
    /**
     * Same as entryFilters, for the release and exit list labels.
     */
    static Map<String, Integer> directFilterIds = new HashMap<>();

    int clientId;


    protected String loginId;
    protected String loginRole;

    private String fromDate;
    private String toDate;

    private String entryFilterName;

    private String filterKeyword;
    private String altValue;

    private String filterType;

    private String[] answers;
    private DatePickerDialog datePicker;
    private int pickerYear;
    private int pickerMonth;
    private int pickerDay;
    private boolean shouldLoad = true;
    private int pageNumber = 0;
    /**
     * Page length used by updateCounts to decide when a count may be partial.
     */
    private int pageSize = 20;
    private InqueueAdapter adapter2;
    private BottomSheetDialog bottomSheet;
    private ImageView fieldImage;
    private AuditActionListener listener;
    private boolean filterApplied = false;
    List<VehicleDetails> items;
    private boolean hasRegisterData2;
    private int rmsClientId;
    private Dialog detailDialog;
    private List<RequestParam> releaseItems;
    private RequestParam currentParam;
    private ClientListAdapter2 adapter;
    private FilterRowAdapter filterRowAdapter;

    private String defaultFilter = "0";
    private String currentFilter = "";
    private boolean hasRegisterData = false;
    private List<View> entryViews;
    private List<View> inputViews;
    private ViewGroup containerView;
    private ClientListAdapter clientListAdapter;

    YmsDatabaseHelper categoryProvider;
    private boolean isRms;

    protected String customerName;
    protected String contractNo2;
    protected JSONArray releaseFieldsJson;
    protected String ymsId;
    protected String contractNo;
    protected String countLabel;
    protected String releaseNo;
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
    protected String branchName;

    protected String responseStatus;

    protected String requestType;
    protected String repoKitLabel;
    protected String repoKitCode;
    protected String kitUrl;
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

    private Intent intent;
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

    private List<VehicleDetails> allItems;

    private ScrollView scrollView;
    private ScrollView filterScroll;
    private LinearLayout filterBar;
    private TextView headerText;
    private TextView filterActionText;
    private TextView countText2;
    private TextView fromDateView;
    private TextView toDateView;
    boolean isPostRepoMode;
    private ScrollView contentScroll;
    private LinearLayout dateLayout;

    private Button applyFilterButton;
    private TextView closeFilterButton;
    private String storagePath;
    private LinearLayout footerLayout;
    private PickerDialog optionsDialog;
    private ProgressHud apiClient;
    private TextView countView2;
    private CommonDialog downloadDialog;

    private List<ScreenState> formFields;

    private VehicleDetails leadModel;
    private LinearLayout formLayout;
    private TextView labelView;
    private EditText textInput;
    private Button cancelButton;
    private double latitude;
    private double longitude;
    private TextView selectLabel;

    private TextView monthLabel;
    private TextView daysLabel;
    private int maxDays;
    private TextView repoLabel;
    protected TextView fieldLabel;
    private TextView chargeLabel;
    protected TextView amountLabel;
    protected TextView dueLabel;
    protected TextView dateLabel;

    /**
     * Every new fragment re-puts the same pairs into the shared static maps. HashMap.put replaces
     * values under existing keys, so the maps keep one entry per label and later instances change
     * nothing.
     */
    public InQueueFragment() {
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
        if (file.exists()) {
            file.delete();
        }
    }

    /**
     * Opens the exit step for a list row. Each extra key is paired with the getter that feeds it,
     * so change a pair only together with the model and the receiving screen.
     */
    private void openExitScreen(VehicleDetails vehicle) {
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

    /**
     * An empty or all-space contract number only shows a prompt built from the title text.
     * Offline, only a snackbar is shown. Otherwise the contract is checked with the server before
     * any screen opens.
     */
    private void checkEntryContract() {
        contractNumber = contractInput.getText().toString().trim();
        if (TextUtils.isEmpty(contractNumber)) {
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
                            // getString throws if "response_status" is absent. The catch below
                            // only prints it, so the user then sees nothing.
                            responseStatus = response.getString("response_status");
                            if (responseStatus.equalsIgnoreCase("TRUE")) {
                                // For "vd" the reply fills this fragment's fields and the release
                                // form is loaded here. Every other request type opens the first
                                // step screen instead.
                                if (requestType.equalsIgnoreCase("vd")) {
                                    ymsId = response.optString("yms_id");
                                    contractNo = response.optString("contract_no");
                                    regNo = response.optString("reg_no");
                                    make = response.optString("make");
                                    model = response.optString("model");
                                    variant = response.optString("variant");
                                    branchCode = response.optString("client_branch");
                                    // When "date_time" is absent, the literal "NA" is passed to
                                    // the formatter.
                                    dateTime = AppUtils.formatDateString(response.has("date_time") ? response.getString("date_time") : "NA");
                                    loadReleaseForm();
                                } else {
                                    intent = new Intent(getActivity(), StepOneScreen.class);
                                    intent.putExtra("login_id", loginId);
                                    intent.putExtra("req_type", requestType);
                                    intent.putExtra("page_no", "1");
                                    intent.putExtra("yms_id", response.has("yms_id") ? response.getString("yms_id") : "");
                                    // Falls back to the number the user typed when the reply has
                                    // no contract number. The other ids fall back to empty
                                    // strings.
                                    intent.putExtra("contract_no", response.has("contract_no") ? response.getString("contract_no") : contractNumber);
                                    intent.putExtra("engine_no", response.has("engine_no") ? response.getString("engine_no") : "");
                                    intent.putExtra("chassis_no", response.has("chassis_no") ? response.getString("chassis_no") : "");
                                    intent.putExtra("reg_no", response.has("reg_no") ? response.getString("reg_no") : "");
                                    intent.putExtra("branch_code", "NA");
                                    intent.putExtra("lead_date", AppUtils.formatDateString(response.has("date_time") ? response.getString("date_time") : "NA"));
                                    // 3 marks a launch from the contract check. Launches from list
                                    // rows pass 1.
                                    intent.putExtra("lead_from", 3);
                                    intent.putExtra("rfid_status", response.has("rfid_status") ? response.getString("rfid_status") : "");
                                    intent.putExtra("category", response.optString("vehicle_category"));
                                    startActivity(intent);
                                }
                            } else {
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
                // Both trailing flags come from the same client code check.
                new JsonRequestTask(context, responseListener, params, "post/v1/entryCheck", "POST", AppUtils.isSpecialCode(clientId), AppUtils.isSpecialCode(clientId)).execute(new Void[0]);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            AppUtils.showNetworkErrorSnackbar(context);
        }
    }

    /**
     * Opens the repo step for a list row with the full set of row values. "ve_check_repo_date" is
     * always sent empty from here.
     */
    private void openRepoScreen(VehicleDetails vehicle) {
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
        intent.putExtra("model", vehicle.getModelName());
        intent.putExtra("variant", vehicle.getCylinderCount());
        intent.putExtra("location", vehicle.getStateCode());
        intent.putExtra("entry_date", vehicle.getBodyType());
        intent.putExtra("entry_time", vehicle.getInsuranceCompany());
        intent.putExtra("exit_date", vehicle.getInsuranceExpiry());
        intent.putExtra("exit_time", vehicle.getRoadTaxExpiry());
        intent.putExtra("repo_type", vehicle.getNetWeight());
        intent.putExtra("ve_check_repo_date", "");
        intent.putExtra("online_payment_options", vehicle.getTransmissionType());
        intent.putExtra("billing_type", vehicle.getBillingTypeNo());
        intent.putExtra("buffer_days", vehicle.getRoadTaxAmount());
        startActivity(intent);
    }

    /**
     * A width of 0 with weight 0.75 lets the detail block take three quarters of the row's spare
     * width.
     */
    private void applyCompactLayout() {
        emptyView.setVisibility(View.GONE);
        clientDetailLayout.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 0.75f));
        RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) countView.getLayoutParams();
        // An anchor of 0 removes the BELOW rule so the count no longer sits under its old anchor.
        param.addRule(RelativeLayout.BELOW, 0); // Clear anchor
        // Parent-alignment rules treat any non-zero anchor as true, so 1 switches right alignment
        // on.
        param.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 1);
        countView.setLayoutParams(param);
        headerText.setTextSize(12f);
        countText2.setTextSize(12f);
        countView.setTextSize(12f);
    }

    /**
     * Always sends "tracevehicle" as the request type, whatever requestType holds. Request code
     * 116 identifies this launch when the result comes back.
     */
    private void openTraceScreen(VehicleDetails vehicle) {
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
        intent.putExtra("model", vehicle.getModelName());
        intent.putExtra("variant", vehicle.getCylinderCount());
        intent.putExtra("location", vehicle.getStateCode());
        intent.putExtra("customer_name", vehicle.getMileage());
        intent.putExtra("customer_address", vehicle.getOriginCountry());
        startActivityForResult(intent, 116);
    }

    /**
     * The file is deleted on failure and when offline. This matters because the release-letter
     * paths below treat any existing file as already downloaded, and a leftover partial file would
     * be reused. Success also flags the repo kit as done.
     */
    private void downloadRepoKit(File file, String name) {
        if (NetworkUtils.isNetworkAvailable(context)) {
            new FileDownloader(file, kitUrl, new FileDownloader.DownloadListener() {
                @Override
                public void onStart() {

                }

                @Override
                public void onSuccess() {
                    downloadDialog.dismiss();
                    // An empty label falls back to "Repo kit". The shown folder is the full path
                    // with the file name removed.
                    AppUtils.showPdfOpenSnackbar(context, (repoKitLabel.isEmpty() ? "Repo kit" : repoKitLabel) + " '" + name + "' stored to" + file.getAbsolutePath().replace(name, ""), file.getAbsolutePath(), 0);
                    markRepoCompleted();
                }

                @Override
                public void onFailure() {
                    downloadDialog.dismiss();
                    deleteFile(file);
                    AppUtils.showSnackbar(context, (repoKitLabel.isEmpty() ? "Repo kit" : repoKitLabel) + " download failed! Please try again.", 0);
                }
            });
        } else {
            deleteFile(file);
            AppUtils.showNetworkErrorSnackbar(context);
        }
    }

    /**
     * Shows the row count as "- N", adding "*" when N is a whole number of pages. With pageSize
     * 20, 40 rows show "- 40*" and 35 rows show "- 35". An empty list also gets the star ("- 0*"),
     * because 0 % 20 == 0. Any exception is only printed, so a failure in the labels leaves the
     * adapter holding its old rows.
     */
    final void updateCounts(List<VehicleDetails> items) {
        try {
            String countText = "- " + String.valueOf(items.size());
            if (items.size() % pageSize == 0)
                countText += "*";
            countText2.setText(countText);
            countView.setText(countLabel);

            adapter2.setItems(items);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The name is built from the current fields, for example ymsId "12" and contractNo "AB34" give
     * "12_AB34.pdf". A file already on disk is offered as is and nothing is fetched.
     */
    private void downloadReleaseLetterPdf() {
        String filename = String.format("%s.pdf", ymsId + "_" + contractNo);
        String directory = AppUtils.getReleaseLetterDir(context, storagePath);
        File file = new File(directory, filename);
        if (file.exists()) {
            downloadDialog.dismiss();
            AppUtils.showPdfOpenSnackbar(context, "Release letter '" + filename + "' stored to" + file.getAbsolutePath().replace(filename, ""), file.getAbsolutePath(), 0);
        } else {
            downloadReleaseLetter(file, filename);
        }
    }

    /**
     * Acts only while releaseNo is "0". Only the first visible row with the current ymsId is
     * changed. The row and the local store both get "1", so the list and the stored status agree.
     */
    private void markReleased() {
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

    /**
     * Takes the ids as arguments rather than the fields, so it can serve a row other than the
     * current one. An existing file only shows its link in the dialog.
     */
    private void downloadReleaseLetterDoc(String ymsId, String contractNo) {
        String filename = String.format("%s.doc", ymsId + "_" + contractNo);
        String directory = AppUtils.getReleaseLetterDir(context, storagePath);
        File file = new File(directory, filename);
        if (file.exists()) {
            downloadDialog.showDownloadLink("Release letter '" + filename + "' stored to" + file.getAbsolutePath().replace(filename, ""), file.getAbsolutePath());
        } else {
            downloadReleaseLetterById(ymsId, file, filename);
        }
    }

    /**
     * Same update as markReleased, but it runs without the releaseNo check. It is guarded against
     * a missing adapter or list, so it does nothing before the list exists.
     */
    private void markReleasedById(String ymsId) {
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

    /**
     * Fetches from releaseLetterUrl. Success flags the letter as released through markReleased,
     * which depends on the current ymsId and releaseNo fields.
     */
    private void downloadReleaseLetterFile(File file, String fileName) {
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

    /**
     * The special-code flag is always false for RMS. Acts only while repoKitCode is "0". The row's
     * flag and the stored repo-kit status are both set to "1" for the first matching row.
     */
    private void markRepoCompleted() {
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

    /**
     * The ymsId argument is captured by the callbacks, so a late success updates the row the
     * download started for, even if the field has changed since.
     */
    private void downloadReleaseLetterUrl(String ymsId, String url, File file, String fileName) {
        if (NetworkUtils.isNetworkAvailable(context)) {
            new FileDownloader(file, url, new FileDownloader.DownloadListener() {
                @Override
                public void onStart() {

                }

                @Override
                public void onSuccess() {
                    // Unlike the other downloads, the dialog stays open. Its progress is hidden
                    // and the link shown in place.
                    downloadDialog.setProgressVisibility(View.GONE);
                    downloadDialog.showDownloadLink("Release letter '" + fileName + "' stored to" + file.getAbsolutePath().replace(fileName, ""), file.getAbsolutePath());
                    markReleasedById(ymsId);
                }

                @Override
                public void onFailure() {
                    downloadDialog.setProgressVisibility(View.GONE);
                    deleteFile(file);
                    // Failure is reported as a toast, since the dialog is still showing.
                    AppUtils.showToastMessage(context, "Release letter download failed! Please try again.");
                }
            });
        } else {
            deleteFile(file);
            AppUtils.showNetworkErrorSnackbar(context);
        }
    }

    /**
     * The date from the result is formatted, or becomes "NA" per AppUtils. Acts only while
     * displayMode is "0". The first matching row gets the flag "1" and the new date, and the same
     * pair is written to the local store.
     */
    private void markExitCompleted(Intent data) {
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
}
