package app.inqueue;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.audit.model.FormField;
import app.audit.model.SearchOptions;
import app.audit.model.VehicleDetails;
import app.dialogs.CommonDialog;
import app.dialogs.SelectionDialog;
import app.location.service.LocationService;
import app.network.FormRequestTask;
import app.network.JsonRequestTask;
import app.network.NetworkUtils;
import util.AppUtils;
import util.PrefHelper;

import com.telvotia.app.yms.R;
import com.telvotia.app.yms.screen.AppConfig;
import com.telvotia.app.yms.screen.NativeLib;
import com.telvotia.app.yms.screen.StepOneScreen;

import java.io.File;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InQueueFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, TextWatcher {

    /**
     * contractNumber is the query sent to the agreement lookup, and contractNo is filled from its
     * reply. contractNo2 is the value sent to the vehicle search.
     */
    protected String requestType, ymsId, loginId, dateTime, contractNumber, contractNo, model, customerName, branchCode, engineNo, chassisNo, regNo, contractNo2,
            kitUrl, responseStatus, releaseLetterUrl;
    Context context;
    int clientId;
    private Intent intent;
    private CommonDialog downloadDialog;
    private List<FormField> formFields;
    private Button submitButton;
    private ScrollView scrollView;
    /**
     * One slot per form field, in the same order as formFields and entryViews. Each listener
     * writes its answer at its question index.
     */
    private String[] answers;
    protected TextView emptyMessageText;
    private double latitude;
    private double longitude;
    private ImageView fieldImage;
    private List<View> entryViews;
    private int entryCount;
    private TextView headerText;
    private EditText textInput;
    private EditText engineInput;
    private Dialog detailDialog;
    private Button actionButton;
    private String currentValue;

    /**
     * Builds the click handler for one option button of a single-choice question. The clicked
     * option gets the given background and its title, the rest turn grey, and setIncludeExpired
     * marks which filter is chosen.
     */
    @SuppressLint("ResourceType")
    private View.OnClickListener createOptionClickListener(Button filterButton, int questionIndex, List<SearchOptions> filters,
                                                           TextView titleTextView, int backgroundDrawable, JSONArray titles,
                                                           List<Button> filterButtons) {
        return view -> {
            try {
                for (int j = 0; j < formFields.get(questionIndex).getFilters().size(); j++) {

                    // A button's id doubles as its option index. Ids must run 0..n-1 in the same
                    // order as filters, filterButtons and titles, or the wrong option is marked as
                    // selected.
                    if (filterButton.getId() == j) {
                        AppUtils.setButtonStyle(context, backgroundDrawable, filterButtons.get(j), titles.getString(j));
                        filters.get(j).setIncludeExpired(true);
                        answers[questionIndex] = filters.get(j).getName();

                    } else {
                        AppUtils.setButtonStyle(context, backgroundDrawable, filterButtons.get(j), "#D2D2D2");
                        filters.get(j).setIncludeExpired(false);
                    }
                }

                // The id is used directly as an index into filters. An id outside the list throws
                // here, after the loop has already restyled every button.
                titleTextView.setText(filters.get(filterButton.getId()).getName());
                formFields.get(questionIndex).setAnchorView(filterButton);
                formFields.get(questionIndex).setFilters(filters);

                if (formFields.get(questionIndex).getSubtitle().toLowerCase().contains("payment mode")) {
                    // This overwrites the option name saved in the loop. For payment mode the
                    // answer becomes the zero-based id as text, e.g. "0" for the first button.
                    answers[questionIndex] = String.valueOf(filterButton.getId());

                    // enable or disable the dependent questions
                    for (int n = (questionIndex + 1); n < formFields.size(); n++) {
                        // A dependent question with token "NA" is always shown. Any other token
                        // shows the question only when it equals the chosen id as text. entryViews
                        // must line up index for index with formFields.
                        if (formFields.get(n).getToken().equalsIgnoreCase("NA")) {
                            formFields.get(n).setEnabled(true);
                        } else {
                            if (String.valueOf(filterButton.getId()).equalsIgnoreCase(formFields.get(n).getToken())) {
                                formFields.get(n).setEnabled(true);
                            } else {
                                formFields.get(n).setEnabled(false);
                            }
                        }
                        setVisible(formFields.get(n).getEnabled(), entryViews.get(n));
                    }

                } else if (formFields.get(questionIndex).getSubtitle().toLowerCase().contains("payment type")) {
                    // The stored answer is one-based, so a button with id 0 saves "1". The check
                    // below still compares the zero-based id, so id 1 (saved as "2") is the only
                    // choice that shows the questions tagged "3".
                    answers[questionIndex] = String.valueOf(filterButton.getId() + 1);
                    // enable or disable the dependent questions
                    for (int n = (questionIndex + 1); n < formFields.size(); n++) {
                        // Only questions tagged "3" are touched. Every other later question keeps
                        // its current enabled state and visibility.
                        if (formFields.get(n).getToken().equalsIgnoreCase("3")) {
                            formFields.get(n).setEnabled(String.valueOf(filterButton.getId()).equalsIgnoreCase("1"));
                            setVisible(formFields.get(n).getEnabled(), entryViews.get(n));
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        };
    }

    /**
     * Checks the entered OTP for one vehicle. downloadDialog must already exist, because every
     * outcome touches it.
     */
    private void verifyOtp(String otpValue, VehicleDetails vehicleDetails) {

        HashMap<String, String> params = new HashMap<>();
        params.put("yms_id", vehicleDetails.getVehicleId());
        params.put("contract_no", vehicleDetails.getRegistrationNo());
        params.put("userid", loginId);
        params.put("otp", otpValue);
        params.put("clientId", String.valueOf(clientId));

        new JsonRequestTask(context, false, new JsonRequestTask.JsonResponseListener() {
            @Override
            public void onSuccess(JSONObject response) {
                // A missing or non-boolean "response_status" counts as failure. On failure the
                // dialog stays open with its progress hidden, so the OTP can be entered again.
                if (response.optBoolean("response_status")) {
                    downloadDialog.setProgressVisibility(View.GONE);
                    downloadDialog.dismiss();
                    // The per-client flag "page_new_exit_" plus clientId decides which screen
                    // follows a valid OTP.
                    if (PrefHelper.getBooleanPref(AppConfig.getInstance(), "page_new_exit_" + clientId)) {
                        openExitScreen(vehicleDetails);
                    } else {
                        openRepoScreen(vehicleDetails);
                    }
                } else {
                    downloadDialog.setProgressVisibility(View.GONE);
                    AppUtils.showToastText(context, response.optString("message"));
                }
            }

            @Override
            public void onError(String message) {
                downloadDialog.setProgressVisibility(View.GONE);
                AppUtils.showToastText(context, message);
            }
        }, params, "post/v1/otpValidation", "POST",
                AppUtils.isSpecialCode(clientId),
                AppUtils.isSpecialCode(clientId)).execute();
    }

    private View.OnClickListener createReleaseTypeClickListener(String title, TextView responseTitle, Integer questionIndex, JSONArray optionsArray, JSONArray advanceChecklistArray) {
        return view -> {
            try {
                // Only a question whose subtitle mentions "release type" opens the selection list.
                // A click on any other question does nothing.
                if (formFields.get(questionIndex).getSubtitle().toLowerCase().contains("release type")) {
                    detailDialog = new SelectionDialog(context, 6, title, responseTitle, optionsArray,
                            new SelectionDialog.ValueSelectListener() {
                                @Override
                                public void onValueSelect(TextView responseTitle, String selectedValue, int optionIndex) {

                                    detailDialog.dismiss();
                                    responseTitle.setText(selectedValue);
                                    // The answer is the one-based position of the chosen option,
                                    // e.g. the first option saves "1".
                                    answers[questionIndex] = String.valueOf(optionIndex + 1);
                                }
                            });
                    detailDialog.show();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        };
    }

    private TextWatcher createAnswerWatcher(int questionIndex) {
        return new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // An emptied field stores "" rather than null, so the slot always holds a string
                // after any edit.
                String temp = editable.length() > 0 ? editable.toString() : "";
                answers[questionIndex] = temp;
            }
        };
    }

    private View.OnClickListener createImageClickListener(Integer questionIndex, ImageView imageView) {
        return view -> {
            // The question index and image view are kept in fields, so the result of the later
            // capture can be matched to this question.
            entryCount = questionIndex;
            fieldImage = imageView;
            // An image can only be picked while location is on. Otherwise the permission and
            // location flow runs first.
            if (AppUtils.isLocationEnabled(context)) {
                showOptionsDialog();
            } else {
                checkLocationPermission();
            }
        };
    }

    private void fetchQueueCounts() {

        HashMap<String, String> params = new HashMap<>();
        params.put("userId", loginId);
        params.put("clientId", String.valueOf(clientId));
        params.put("reqType", requestType);

        new JsonRequestTask(context, true, new JsonRequestTask.JsonResponseListener() {
            @Override
            public void onSuccess(JSONObject response) {
                // This endpoint reports status under "responseStatus", not the "response_status"
                // key the other calls read.
                if (response.optBoolean("responseStatus")) {

                    // Request type "ve" has four queue buckets. Every other request type has
                    // three.
                    if (requestType.equalsIgnoreCase("ve")) {
                        // optInt gives 0 for a missing count, so the total is still the sum of
                        // what arrived. For example 3 + 2 + 1 + 4 gives a total of 10.
                        int leadNotInitiated = response.optInt("leadNotInitiated");
                        int repoPending = response.optInt("repoPending");
                        int onlyRepoCompleted = response.optInt("onlyRepoCompleted");
                        int entryPending = response.optInt("entryPending");
                        int total = (leadNotInitiated + repoPending + onlyRepoCompleted + entryPending);
                        showVeFilter(String.valueOf(total), String.valueOf(leadNotInitiated), String.valueOf(repoPending),
                                String.valueOf(onlyRepoCompleted), String.valueOf(entryPending));
                    } else {
                        int releasePending = response.optInt("releasePending");
                        int exitPending = response.optInt("exitPending");
                        int onlyReleaseCompleted = response.optInt("onlyReleaseCompleted");
                        int total = (releasePending + exitPending + onlyReleaseCompleted);
                        showOtherFilter(String.valueOf(total), String.valueOf(releasePending),
                                String.valueOf(exitPending), String.valueOf(onlyReleaseCompleted));
                    }

                } else {
                    AppUtils.showToastText(context, response.optString("message"));
                }
            }

            @Override
            public void onError(String message) {
                // Only the error path touches downloadDialog, so it must have been created before
                // the counts are fetched.
                downloadDialog.setProgressVisibility(View.GONE);
                AppUtils.showToastText(context, message);
            }
        }, params, NativeLib.getAdminUrl(1), "inqueuefiltercount", "POST",
                false, false).execute();
    }

    private void loadCurrentLocation() {
        if (AppUtils.isLocationEnabled(context)) {
            LocationService locationService = new LocationService(context);
            // GPS is tried first, then the network provider. If both return null, latitude and
            // longitude keep their previous values, which start at 0.0.
            Location locationByGps = locationService.fetchLocation(LocationManager.GPS_PROVIDER, context);
            if (locationByGps != null) {
                latitude = locationByGps.getLatitude();
                longitude = locationByGps.getLongitude();
            } else {
                Location locationByNetwork = locationService.fetchLocation(LocationManager.NETWORK_PROVIDER, context);
                if (locationByNetwork != null) {
                    latitude = locationByNetwork.getLatitude();
                    longitude = locationByNetwork.getLongitude();
                }
            }
        } else {
            downloadDialog = new CommonDialog(context, CommonDialog.DialogType.INFO_TYPE, getString(R.string.app_name),
                    "Kindly enable GPS Location service", "Settings", new CommonDialog.OnConfirmListener() {
                @Override
                public void onConfirm() {
                    downloadDialog.dismiss();
                    intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    context.startActivity(intent);
                }
            });
            // Not cancelable, so the only way out is through the settings button.
            downloadDialog.setCancelable(false);
            downloadDialog.show();
        }
    }

    // getReleaseLetter
    private void downloadReleaseLetter(File file, String fileName) {
        if (NetworkUtils.isNetworkAvailable(context)) {
            try {

                HashMap<String, String> params = new HashMap<>();
                params.put("userid", loginId);
                params.put("yms_id", ymsId);
                params.put("clientId", String.valueOf(clientId));

                // The progress is shown before the request, and each failure path below hides it
                // again.
                downloadDialog.setProgressVisibility(View.VISIBLE);
                new JsonRequestTask(context, false,
                        new JsonRequestTask.JsonResponseListener() {
                            @Override
                            public void onSuccess(JSONObject jsonObject) {
                                String responseStatus = jsonObject.optString("response_status");
                                String message = jsonObject.optString("message");
                                if (responseStatus.equalsIgnoreCase("TRUE")) {
                                    // The URL is stored in the field before
                                    // downloadReleaseLetterFile runs, unlike the by-id variant,
                                    // which passes it as an argument.
                                    releaseLetterUrl = jsonObject.optString("release_letter_url");
                                    downloadReleaseLetterFile(file, fileName);
                                } else {
                                    downloadDialog.setProgressVisibility(View.GONE);
                                    // The target file was created before this call. It is deleted
                                    // on every failure so no empty letter is left behind.
                                    deleteFile(file);
                                    AppUtils.showToastText(context, message);
                                }
                            }

                            @Override
                            public void onError(String message) {
                                downloadDialog.setProgressVisibility(View.GONE);
                                deleteFile(file);
                                AppUtils.showToastText(context, message);
                            }
                        }, params, "post/v1/getReleaseLetter", "POST",
                        AppUtils.isSpecialCode(clientId),
                        AppUtils.isSpecialCode(clientId)
                ).execute();

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // With no network the request is never sent, but the prepared file is still removed.
            deleteFile(file);
            AppUtils.showNetworkErrorSnackbar(context);
        }
    }

    // getReleaseLetter
    private void downloadReleaseLetterById(String ymsId, File file, String fileName) {
        if (NetworkUtils.isNetworkAvailable(context)) {
            try {

                HashMap<String, String> params = new HashMap<>();
                params.put("userid", loginId);
                params.put("yms_id", ymsId);
                params.put("clientId", String.valueOf(clientId));

                downloadDialog.setProgressVisibility(View.VISIBLE);
                new JsonRequestTask(context, false,
                        new JsonRequestTask.JsonResponseListener() {
                            @Override
                            public void onSuccess(JSONObject jsonObject) {
                                String responseStatus = jsonObject.optString("response_status");
                                String message = jsonObject.optString("message");
                                if (responseStatus.equalsIgnoreCase("TRUE")) {
                                    String releaseLetterUrl = jsonObject.optString("release_letter_url");
                                    downloadReleaseLetterUrl(ymsId, releaseLetterUrl, file, fileName);
                                } else {
                                    downloadDialog.setProgressVisibility(View.GONE);
                                    deleteFile(file);
                                    AppUtils.showToastMessage(context, message);
                                }
                            }

                            @Override
                            public void onError(String message) {
                                downloadDialog.setProgressVisibility(View.GONE);
                                deleteFile(file);
                                AppUtils.showToastMessage(context, message);
                            }
                        }, params, "post/v1/getReleaseLetter", "POST",
                        AppUtils.isSpecialCode(clientId),
                        AppUtils.isSpecialCode(clientId)
                ).execute();

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            deleteFile(file);
            AppUtils.showNetworkErrorSnackbar(context);
        }
    }

    // getRepoKit
    private void downloadRepoKit2(File reportFile, String fileName) {
        if (NetworkUtils.isNetworkAvailable(context)) {
            try {

                HashMap<String, String> params = new HashMap<>();
                params.put("userid", loginId);
                params.put("yms_id", ymsId);
                params.put("clientId", String.valueOf(clientId));

                downloadDialog.setProgressVisibility(View.VISIBLE);
                new JsonRequestTask(context, false,
                        new JsonRequestTask.JsonResponseListener() {
                            @Override
                            public void onSuccess(JSONObject jsonObject) {
                                String responseStatus = jsonObject.optString("response_status");
                                String message = jsonObject.optString("message");
                                if (responseStatus.equalsIgnoreCase("TRUE")) {
                                    kitUrl = jsonObject.optString("repo_kit_url");
                                    downloadRepoKit(reportFile, fileName);
                                } else {
                                    downloadDialog.setProgressVisibility(View.GONE);
                                    deleteFile(reportFile);
                                    AppUtils.showToastText(context, message);
                                }
                            }

                            @Override
                            public void onError(String message) {
                                downloadDialog.setProgressVisibility(View.GONE);
                                deleteFile(reportFile);
                                AppUtils.showToastText(context, message);
                            }
                        }, params, "post/v1/getRepoKit", "POST",
                        AppUtils.isSpecialCode(clientId),
                        AppUtils.isSpecialCode(clientId)
                ).execute();

            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            deleteFile(reportFile);
            AppUtils.showNetworkErrorSnackbar(context);
        }
    }

    private void searchVehicle() {
        HashMap<String, String> params = new HashMap<>();
        params.put("userid", loginId);
        params.put("reqtype", requestType);
        params.put("contractno", contractNo2);
        params.put("clientId", String.valueOf(clientId));

        new JsonRequestTask(context, new JsonRequestTask.JsonResponseListener() {
            @Override
            public void onSuccess(JSONObject response) {
                try {
                    String responseStatus = response.getString("response_status");
                    if (responseStatus.equalsIgnoreCase("TRUE")) {
                        // Only the first entry of "vehicle_details" is used. An empty array throws
                        // JSONException, which is caught below, and no screen opens.
                        JSONObject dataObject = response.getJSONArray("vehicle_details").getJSONObject(0);
                        intent = new Intent(context, StepOneScreen.class);
                        intent.putExtra("login_id", loginId);
                        intent.putExtra("req_type", requestType);
                        // page_no is sent as a String and lead_from as an int. The receiving
                        // screen must read them with the matching getter types.
                        intent.putExtra("page_no", "1");
                        intent.putExtra("lead_from", 1);
                        // Missing identifiers default to "", while descriptive fields default to
                        // "NA". The next screen sees these two defaults as distinct values.
                        intent.putExtra("yms_id", dataObject.has("yms_id") ? dataObject.getString("yms_id") : "");
                        intent.putExtra("contract_no", dataObject.has("contract_no") ? dataObject.getString("contract_no") : "");
                        intent.putExtra("engine_no", dataObject.has("engine_no") ? dataObject.getString("engine_no") : "");
                        intent.putExtra("chassis_no", dataObject.has("chassis_no") ? dataObject.getString("chassis_no") : "");
                        intent.putExtra("reg_no", dataObject.has("reg_no") ? dataObject.getString("reg_no") : "");
                        intent.putExtra("branch_code", dataObject.has("branch_code") ? dataObject.getString("branch_code") : "NA");
                        intent.putExtra("year", dataObject.has("year") ? dataObject.getString("year") : "");
                        intent.putExtra("make", dataObject.has("make") ? dataObject.getString("make") : "NA");
                        intent.putExtra("model", dataObject.has("model") ? dataObject.getString("model") : "NA");
                        intent.putExtra("variant", dataObject.has("variant") ? dataObject.getString("variant") : "NA");
                        intent.putExtra("location", dataObject.has("location") ? dataObject.getString("location") : "NA");
                        intent.putExtra("lead_date", AppUtils.formatDateString(dataObject.has("leadDateTime") ? dataObject.getString("leadDateTime") : "NA"));
                        intent.putExtra("rfid_status", dataObject.has("rfid_status") ? dataObject.getString("rfid_status") : "");
                        startActivity(intent);
                        // Cleared only after the next screen has been launched, so a failed search
                        // keeps the typed value.
                        engineInput.setText("");
                    } else {
                        // An empty server message is replaced with a fallback text so the toast is
                        // never blank.
                        AppUtils.showToastText(context, (response.optString("message").length() == 0 ? "No data available." : response.optString("message")));
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String message) {
                AppUtils.showToastText(context, message);
            }
        }, params, "post/v1/searchVehicle", "POST",
                AppUtils.isSpecialCode(clientId),
                AppUtils.isSpecialCode(clientId)).execute();
    }

    // getAgreementDetails
    private void fetchAgreementDetails() {
        try {
            HashMap<String, String> params = new HashMap<>();
            params.put("userid", loginId);
            params.put("requestfrom", "TVSCSSERVICE");
            params.put("agreementno", contractNumber);
            params.put("name", "getAgreementDetails");

            new FormRequestTask(context, new FormRequestTask.FormResponseListener() {
                @Override
                public void onSuccess(JSONObject response) {
                    try {
                        // This service reports success as message "Ok", not as a status flag.
                        responseStatus = response.getString("message");
                        if (responseStatus.equalsIgnoreCase("Ok")) {
                            if (response.has("agreementdata")) {
                                JSONObject agreementObj = response.getJSONObject("agreementdata");
                                // The agreement reply carries no yms id, branch or lead time, so
                                // those fields are set to "NA" before the dialog reads them.
                                ymsId = "NA";
                                // getString throws when a key is missing. Any absent field aborts
                                // here before showAgreementDialog, leaving the earlier fields
                                // already overwritten.
                                contractNo = agreementObj.getString("agreementNo");
                                engineNo = agreementObj.getString("enginenumber");
                                chassisNo = agreementObj.getString("chasisnumber");
                                regNo = agreementObj.getString("regNumber");
                                branchCode = "NA";
                                customerName = agreementObj.getString("customerName");
                                model = agreementObj.getString("model");
                                dateTime = "NA";
                                showAgreementDialog();
                            } else {
                                AppUtils.showToastText(context, "No data found");
                            }
                        } else {
                            // A message other than "Ok" is shown as given. The fallback text is
                            // used only when the key is absent.
                            AppUtils.showToastText(context, (response.has("message") ? response.getString("message") : "No data found"));
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(String message) {
                    AppUtils.showToastText(context, message);
                }
            }, params, "https://yard.lender.example/lender/yard/getdetails", "POST").execute();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // true when the camera or the write permission is still missing
    private boolean hasCameraPermissions() {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED;
    }

    // true when the read or the write permission is still missing
    private boolean hasStoragePermissions() {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Switches from the empty message to the form. The submit button appears only together with
     * the scroll view.
     */
    private void showContentView() {
        emptyMessageText.setVisibility(View.GONE);
        scrollView.setVisibility(View.VISIBLE);
        submitButton.setVisibility(View.VISIBLE);
    }

}
