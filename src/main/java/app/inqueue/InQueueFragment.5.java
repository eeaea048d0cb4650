package app.inqueue;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.audit.model.ScreenState;
import app.audit.model.SearchOptions;
import app.audit.model.VehicleDetails;
import app.dialogs.CommonDialog;
import app.dialogs.CommonDialog.DialogType;
import app.dialogs.CommonDialog.OnConfirmListener;
import app.network.JsonRequestTask;
import app.ui.InqueueAdapter;
import util.AppUtils;
import util.PrefHelper;
import util.ViewUtils;
import util.YmsDatabaseHelper;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.telvotia.app.yms.R;
import com.telvotia.app.yms.screen.AppConfig;
import com.telvotia.app.yms.screen.NativeLib;
import com.telvotia.app.yms.screen.StepOneScreen;
import com.telvotia.app.yms.widgets.CustomBottomAppBar;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen for the in-queue vehicle list. It searches by contract, requests repo releases and builds
 * the release form from a saved field definition. The request format and which views are shown
 * depend on the client and on preferences read on every call.
 */
public class InQueueFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener,
        View.OnClickListener, TextWatcher {

    private RelativeLayout clientDetailLayout;
    private LinearLayout formLayout;
    private RecyclerView recyclerView;
    private TextView emptyView;
    private TextView countText;
    private InqueueAdapter adapter2;
    private ScrollView contentScroll;
    private ScrollView filterScroll;
    private TextView headerText;
    private EditText contractNoEdit;
    private TextView countView;
    private TextView dateLabel;
    private BottomSheetDialog bottomSheet;
    private Intent intent;
    private List<VehicleDetails> allItems;
    private ViewGroup contactSearchFrame;
    private TextView directTitleText;
    private ViewGroup containerView;
    private TextView chargeLabel2;
    private TextView filterActionText;
    private TextView emptyView2;
    private TextView actionTextView;

    private List<ScreenState> formFields;
    private EditText contractInput;
    private EditText regInput;
    private EditText engineInput;
    private String[] answers;
    private VehicleDetails leadModel;
    private Dialog detailDialog;

    public SwipeRefreshLayout refreshLayout;
    Context context;
    YmsDatabaseHelper categoryProvider;
    protected String make;
    protected String model;
    protected String variant;
    protected String contractNo;

    protected String dateTime;
    protected String countLabel;
    protected String responseStatus;
    protected String loginId;
    protected String chassisNo;
    protected String engineNo;
    protected String regNo;
    protected String ymsId;
    protected String requestType;
    protected String releaseNo;
    protected String kitUrl;
    protected String repoKitCode;
    protected String repoKitLabel;
    protected String customerName;
    protected String branchCode;
    protected String branchName;
    protected String loginRole;
    protected String contractNo2;
    protected JSONArray releaseFieldsJson;
    protected String contractNumber;
    private String storagePath;
    private CommonDialog downloadDialog;
    protected CustomBottomAppBar bottomAppBar;
    protected String displayMode;
    protected Toolbar secondaryToolbar;
    protected Toolbar toolbar;
    protected Bundle savedArguments;
    private boolean shouldLoad;
    boolean isPostRepoMode;
    private boolean isRms;
    private int rmsClientId;
    int clientId;
    List<VehicleDetails> items;
    private String filterKeyword;
    private boolean isRepoMode;

    private void openStepOne(VehicleDetails assetItem) {
        intent = new Intent(getActivity(), StepOneScreen.class);
        intent.putExtra("login_id", loginId);
        intent.putExtra("req_type", "prepolice");
        intent.putExtra("page_no", "1");
        intent.putExtra("lead_from", 1);
        intent.putExtra("yms_id", assetItem.getVehicleId());
        // registrationNo holds the server's "contract_no" (see searchInqueue), so this extra
        // carries the contract number despite the getter's name.
        intent.putExtra("contract_no", assetItem.getRegistrationNo());
        // inspectionDate holds the leadDateTime value already passed through
        // AppUtils.formatDateString.
        intent.putExtra("lead_date", assetItem.getInspectionDate());
        // The result of this screen comes back under request code 115.
        startActivityForResult(intent, 115);
    }

    /**
     * Sends the release request. Only a "TRUE" status gets the blocking dialog and only "FALSE"
     * gets a toast. Any other status, including a missing one, gives the user no feedback at all.
     */
    private void requestRepoRelease(String apiUrl, final HashMap<String, String> requestData) {
        // This writes into the caller's map, so the caller sees the added key, and any "clientId"
        // it already held is overwritten.
        requestData.put("clientId", String.valueOf(clientId));

        new JsonRequestTask(context, new JsonRequestTask.JsonResponseListener() {
            @Override
            public void onSuccess(JSONObject responseJson) {
                try {
                    // A missing responseStatus becomes "", which matches neither branch below.
                    String responseStatus = responseJson.has("responseStatus")
                            ? responseJson.getString("responseStatus") : "";

                    if (responseStatus.equalsIgnoreCase("TRUE")) {
                        // The fallback text names the contractNo field, not any value from
                        // requestData, so it is only accurate if contractNo was set for this
                        // request.
                        String message = responseJson.has("message")
                                ? responseJson.getString("message")
                                : "Repo release requested. Contract '" + contractNo +
                                "' will be available in exit inqueue after 30 minutes. ";

                        downloadDialog = new CommonDialog(context, DialogType.INFO_TYPE,
                                getString(R.string.app_name), message, "Ok", new OnConfirmListener() {
                            @Override
                            public void onConfirm() {
                                // The dialog is dismissed before the form is reset. The reset
                                // clears the contract input and every view under containerView.
                                downloadDialog.dismiss();
                                contractInput.setText("");
                                ViewUtils.clearViews(containerView);

                                // Only registered YMS clients get the list views back. For other
                                // clients the form is cleared but the list stays hidden.
                                if (PrefHelper.getBooleanPref(AppConfig.getInstance(),
                                        "is_yms_register_" + clientId)) {
                                    if (PrefHelper.getBooleanPref(AppConfig.getInstance(),
                                            "is_yms_filter_" + clientId)) {
                                        // This mirrors loadReleaseForm, which hides the bar only
                                        // when the filter preference is also set.
                                        bottomAppBar.setVisibility(View.VISIBLE);
                                        bottomAppBar.refreshBehavior();
                                    }

                                    headerText.setVisibility(View.VISIBLE);
                                    countText.setVisibility(View.VISIBLE);
                                    refreshLayout.setVisibility(View.VISIBLE);

                                    if (leadModel != null) {
                                        // ownerEmail is the field searchInqueue fills from
                                        // "repo_release_date". It is stamped with today's
                                        // short-year date before the asset dialog is reopened.
                                        leadModel.setOwnerEmail(AppUtils.getCurrentShortYearDate());
                                        showAssetDialog(leadModel);
                                    }
                                }
                            }
                        });
                        // The dialog cannot be cancelled, so the reset in onConfirm only runs when
                        // the user presses Ok.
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

    /**
     * There are three request shapes. Key names differ between them: user_id, req_type and
     * client_id versus userid, reqtype and clientId. isRms is checked first, so the RMS endpoint
     * wins even when the register preference is also set.
     */
    private void searchInqueue(String contract) {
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
                // RMS searches send rmsClientId, not clientId.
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
                // Only the legacy path takes its version flag from the client code. The other two
                // paths fix it.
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
                        // getString throws when "response_status" is absent. The catch below then
                        // swallows it, nothing is shown, and the adapter keeps its old items.
                        responseStatus = responseJson.getString("response_status");
                        // serverTime is shown in countView. It is "" when absent.
                        countLabel = responseJson.has("serverTime") ?
                                responseJson.getString("serverTime") : "";

                        if (responseStatus.equalsIgnoreCase("TRUE")) {
                            // The list is rebuilt on each search, never appended to.
                            allItems = new ArrayList<>();
                            JSONArray leadArray = responseJson.getJSONArray("newLeadInfo");

                            for (int i = 0; i < leadArray.length(); i++) {
                                JSONObject leadObj = leadArray.getJSONObject(i);
                                VehicleDetails item = new VehicleDetails();

                                // "yms_id", "contract_no" and "report_status" are read without a
                                // fallback. One missing key in any row aborts the whole parse, and
                                // no row from this response is shown.
                                item.setVehicleId(leadObj.getString("yms_id"));
                                item.setRegistrationNo(leadObj.getString("contract_no"));
                                // Optional keys fall back to "" for text, "0" for amounts and
                                // counts, and "NA" for dates.
                                item.setVin(leadObj.has("reg_no") ?
                                        leadObj.getString("reg_no") : "");
                                // getInt also throws when "year" is present but not numeric, which
                                // again aborts the whole list.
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
                                item.setLastServiceDate(leadObj.getString("report_status"));
                                item.setMileage(leadObj.has("customer_name") ?
                                        leadObj.getString("customer_name") : "");
                                // An absent leadDateTime passes the literal "NA" into
                                // formatDateString.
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
                                // inspectionStatus is always reset to "0" for every row, whatever
                                // the server sent.
                                item.setInspectionStatus("0");
                                item.setAccidentStatus(leadObj.has("rfid_status") ?
                                        leadObj.getString("rfid_status") : "");

                                // optString yields "" for missing keys, so none of the fields set
                                // from here on are null.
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

                                // These locals shadow the make, model and variant fields and hold
                                // status flags, not vehicle data.
                                String make = leadObj.optString("cancel_status");
                                String model = leadObj.optString("completed_repokit_status");
                                String variant1 = leadObj.optString("upload_signed_repo_kit_status");
                                String manufactureYear = leadObj.optString("postrepo_type");
                                String engineCapacity = leadObj.optString("post_repo_status");

                                // Missing post-repo statuses get per-client defaults
                                if (isPostRepoMode) {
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
                                // clientId here is the row's own value from the server, stored as
                                // a string.
                                item.setInspectionRemarks(leadObj.optString("clientId"));
                                item.setVehicleStatus(leadObj.optString("client_name"));

                                allItems.add(item);
                            }

                            // For example, 3 rows give "- 3", and an empty newLeadInfo array gives
                            // "- 0" with an empty list.
                            String displayCount = "- " + allItems.size();
                            // loginRole must be set before a search succeeds, because
                            // equalsIgnoreCase is called on it directly.
                            if (loginRole.equalsIgnoreCase("1")) {
                                applyCompactLayout();
                            }
                            countText.setText(displayCount);
                            countView.setText(countLabel);
                            // The adapter receives the same list instance that allItems refers to.
                            adapter2.setItems(allItems);
                        } else {
                            // Every status other than "TRUE", "FALSE" included, shows "no record
                            // found". The previously shown rows are not cleared.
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

    /**
     * The form container is shown before the definition file is read, so when loading fails the
     * retry view appears in that container.
     */
    private void loadReleaseForm() {
        ViewGroup viewToShow;
        ViewGroup viewToHide;

        // Registered clients hide the list itself. Other clients hide contactSearchFrame instead.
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

        // The saved form definition is stored per client, keyed by clientId.
        String fieldsData = AppUtils.readDecryptedAppFile(context,
                "release_request_page_file_name_" + clientId);

        // Empty file content skips parsing and goes straight to the retry view.
        if (fieldsData.length() > 0) {
            try {
                releaseFieldsJson = new JSONArray(fieldsData);
                // A definition that parses to an empty array returns without building the form and
                // without showing the retry view.
                if (releaseFieldsJson.length() > 0) {
                    formFields = new ArrayList<>();
                    // The location permission check runs once per load, before any field is built.
                    checkLocationPermission();

                    for (int i = 0; i < releaseFieldsJson.length(); i++) {
                        // Entries that are not JSON objects are skipped, so formFields can be
                        // shorter than releaseFieldsJson.
                        JSONObject fieldJson = releaseFieldsJson.optJSONObject(i);

                        if (fieldJson != null) {
                            ScreenState formField = new ScreenState();

                            formField.setMinCount(fieldJson.optInt("position"));
                            formField.setMaxCount(fieldJson.optInt("type"));
                            // A display_name of "NA" becomes an empty title.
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

                            // A child_view of "NA" starts the field enabled. Any other value
                            // starts it disabled, and that value is kept as the field's token.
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
                            // Only type 4 fields get an option list built from their values.
                            if (fieldJson.optInt("type") == 4) {
                                JSONArray inputValuesArray = fieldJson.optJSONArray("inputValues");

                                if (fieldJson.optString("hidden_name")
                                        .equalsIgnoreCase("vehicle category")) {
                                    // For role "1" in repo mode, the vehicle category options come
                                    // from the local database instead of the file. For example,
                                    // "Car,Bike" splits on commas into two options.
                                    if (loginRole.equalsIgnoreCase("1") && isRepoMode) {
                                        inputValuesArray = new JSONArray();
                                        String categoriesString =
                                                categoryProvider.getClientVehicleCategories(clientId);

                                        if (categoriesString != null) {
                                            String[] categoriesArray = categoriesString.split(",");

                                            for (String category : categoriesArray) {
                                                inputValuesArray.put(category);
                                            }

                                            // The replacement is written back into
                                            // releaseFieldsJson at the same index, so later reads
                                            // of that array see the same options as the field.
                                            releaseFieldsJson.getJSONObject(i).put("inputValues",
                                                    inputValuesArray);
                                            formField.setSelectedItems(inputValuesArray);
                                        }
                                    }
                                }

                                // When "inputValues" is absent and no replacement was made, no
                                // filters are set on the field.
                                if (inputValuesArray != null) {
                                    List<SearchOptions> searchOptionsList = new ArrayList<>();
                                    for (int j = 0; j < inputValuesArray.length(); j++) {
                                        SearchOptions searchOption = new SearchOptions();
                                        searchOption.setName(inputValuesArray.optString(j));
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

                    // answers is indexed in parallel with formFields, not with releaseFieldsJson.
                    answers = new String[formFields.size()];
                    showContentView();
                    buildFormFields(formFields);
                }
                // Any definition that parses returns here, even an empty one, so the retry view is
                // only reached when the content is empty or fails to parse.
                return;
            } catch (JSONException e) {
                // A parse failure falls through to the retry view below.
                e.printStackTrace();
            }
        }
        // Saved form is missing or unreadable
        showFieldsRetry();
    }
}
