package app.inqueue;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.telvotia.app.yms.R;
import com.telvotia.app.yms.screen.AppConfig;
import com.telvotia.app.yms.screen.HomeScreen;

import app.audit.model.LeadInfoResponse;
import app.audit.model.RequestParam;
import app.audit.model.ScreenModel;
import app.audit.model.VehicleDetails;
import app.dialogs.PickerDialog;
import app.dialogs.ProgressHud;
import app.dialogs.SelectionDialog;
import app.json.JsonMapper;
import app.network.NetworkUtils;
import app.network.ReverseGeocodeTask;
import app.ui.FieldsAdapter;
import app.upload.S3ImageUploader;
import util.AppUtils;
import util.LocationItem;
import util.PrefHelper;
import util.RegExpValidator;
import util.ViewUtils;
import util.YmsDatabaseHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExitFormFragment extends Fragment {

    protected double latitude;
    protected double longitude;
    private RelativeLayout queueLayout;
    private boolean hasVehicleCategory;
    private TextView confirmButton, editingLabel;
    private TextView contentStatusView;
    private ImageView backButton;
    private FrameLayout contentLayout;
    private ImageView clearImageButton;
    private LinearLayout contentLayout3;
    private TextView headerView, categoryView, clientNameText2;
    private LinearLayout clientSelector;
    private TextView errorText2;
    private int billingType;
    private boolean fromInqueue = false;
    private boolean fromAuditPending = false;
    private ImageView imageView;
    private RecyclerView recyclerView;
    private EditText editInput;
    private String lprRegNo;
    private String imageUploadPath;
    private SelectionDialog bottomSheet;
    private int viewPos;

    private String noticeSendDate;

    protected String defaultText = "";
    protected String entryDate;
    private String clientName2;
    private int clientId;
    private ProgressHud progressDialog;
    private PickerDialog loader;
    protected String loginId;
    protected String requestType;
    protected Bundle savedState;
    Context context;

    private RequestTypeFragment.AuditActionListener listener;
    protected String clientRole;
    private VehicleDetails contractData;
    private String inqueueData;
    private LeadInfoResponse.LeadDetail auditPendingEntity;
    private String auditPendingData;
    private String lastLpr = "";
    private String dateValue;

    private List<ScreenModel> fieldList;
    private String defaultStepValue = "2";
    /**
     * The values are indexed in step with fieldList, so position i in both refers to the same form
     * row. The array is static, which means every instance of this fragment shares it.
     */
    public static String[] fieldValues;
    private FieldsAdapter adapter;
    private List<RequestParam> entries;
    private RequestParam currentEntry;
    private YmsDatabaseHelper configHelper;
    private LocationItem onlinePaymentDetails;


    /**
     * Validates the form rows in order and stops at the first invalid one. Valid rows are
     * collected as request parameters, then user, request type and location are added and the
     * upload starts.
     */
    public void submitRegistration() {

        entries = new ArrayList<>();
        RegExpValidator validator;
        String value;
        int mediaId=0;

        try {

            if (fieldList.size() > 0) {
                for (int i = 0; i < fieldList.size(); i++) {

                    if (fieldValues[i] != null) {
                        // Yard code and field kinds 7, 8, 15 and 22 keep their raw trimmed text,
                        // with no upper-casing or '%' stripping, because their value is a code, a
                        // selection or a JSON payload rather than typed text.
                        if (fieldList.get(i).getSubtitle().equalsIgnoreCase("yard code") || fieldList.get(i).getMaxCount() == 7
                                || fieldList.get(i).getMaxCount() == 8 || fieldList.get(i).getMaxCount() == 15 || fieldList.get(i).getMaxCount() == 22) {
                            value = fieldValues[i].trim();
                            if (!fieldList.get(i).getSubtitle().equalsIgnoreCase("yard code")) {
                                // Taking the first selected item throws JSONException when the
                                // selection array is empty, and the catch at the end of this
                                // method then drops the whole submission with only a stack trace.
                                mediaId = fieldList.get(i).getSelectedItems().getInt(0);

                            } else {
                                mediaId = 0;
                            }
                        } else {
                            value = fieldValues[i].toUpperCase().trim().replaceAll("%", "");

                            if (fieldList.get(i).getSubtitle().equalsIgnoreCase("Total Amount") || fieldList.get(i).getSubtitle().equalsIgnoreCase("Advance Paid") || fieldList.get(i).getSubtitle().equalsIgnoreCase("Amount Paid") || fieldList.get(i).getSubtitle().equalsIgnoreCase("Actual Amount Paid")) {
                                if (value.length() > 0) {
                                    // Amount fields are reduced to bare digits. For example "Rs
                                    // 1,500" is upper-cased to "RS 1,500", becomes "RS1500" after
                                    // dropping non-word characters, then "1500" after dropping
                                    // non-digits.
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


                    // The prepolice and ra captures below run before the enabled check, so they
                    // record the value even for a disabled field. An empty value is stored as
                    // "NA".
                    if (requestType.equalsIgnoreCase("prepolice")) {

                        if (fieldList.get(i).getSubtitle().equalsIgnoreCase("notice send date") || fieldList.get(i).getSubtitle().equalsIgnoreCase("notice send date to police")) {

                            noticeSendDate = value.isEmpty() ? "NA" : value;
                        }
                    }

                    if (requestType.equalsIgnoreCase("ra") && fieldList.get(i).getSubtitle().equalsIgnoreCase("date of reposession")) {

                        lastLpr = value.isEmpty() ? "NA" : value;
                    }

                    // Page-1 fields are mandatory. An empty value shows a toast, scrolls the list
                    // to that row and returns with nothing sent. Fields on other pages are
                    // optional and are sent even when empty.
                    if (fieldList.get(i).getPageCount() == 1) {

                        if (!fieldList.get(i).getEnabled()) {
                            continue;
                        }

                        // Scan & pay sends the literal "1" instead of the field text, and only
                        // after the online payment type reads "success". Any other type stops the
                        // whole submission.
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
                                    // The client value must be an integer id. Non-numeric text
                                    // throws NumberFormatException, which the JSONException
                                    // handler below does not catch.
                                    if (configHelper.isClientYmsRegistered(Integer.parseInt(value))) {
                                        currentEntry = new RequestParam(fieldList.get(i).getQuery(), value, AppUtils.classifyCode(fieldList.get(i).getMaxCount()),mediaId);
                                        entries.add(currentEntry);

                                    } else {
                                        AppUtils.showToastText(context, "YMS Register is not enabled for this Client.");
                                        recyclerView.j1(i);
                                        return;
                                    }

                                } else if (fieldList.get(i).getSubtitle().equalsIgnoreCase("contract no")) {

                                    // The contract number pattern is looked up for the current
                                    // clientId, so the client must be chosen before this check
                                    // means anything.
                                    String regular = configHelper.getClientContractNoRegExp(clientId);
                                    validator = new RegExpValidator(regular, "Contract Number");
                                    if(validator.validate(value)) {
                                        currentEntry = new RequestParam(fieldList.get(i).getQuery(), value, AppUtils.classifyCode(fieldList.get(i).getMaxCount()),mediaId);
                                        entries.add(currentEntry);
                                    }else{
                                        AppUtils.showToastText(context, validator.getMessage());
                                        recyclerView.j1(i);
                                        return;
                                            }

                                } else if (fieldList.get(i).getMaxCount() == 22) {

                                    // The value holds a JSON object with the plate image and the read registration number
                                    JSONObject object = new JSONObject(value);
                                    String lprPath = object.optString("lpr_image");
                                    String lprRegNumber = object.optString("lpr_regNo");
                                    String mediaType = object.optString("type");

                                    String regularLPR = PrefHelper.getStringPref(AppConfig.getInstance(), "registrationNoRegExp");
                                    validator = new RegExpValidator(regularLPR, "Registration Number");

                                    // The image is checked first, so a missing image is reported
                                    // even when the number would also fail its pattern.
                                    if(!TextUtils.isEmpty(lprPath)){
                                        if(validator.validate(lprRegNumber)){

                                            String[] fileds = fieldList.get(i).getQuery().split(",");

                                            // Only a "path" type goes out with the field's file
                                            // classification. Any other type sends lpr_image with
                                            // the same 1,0 markers as the plain user_id and
                                            // req_type entries.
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
                                            recyclerView.j1(i);
                                            return;
                                        }

                                    }else{
                                        AppUtils.showToastText(context, "Please " + fieldList.get(i).getTitle()+" Image");
                                        recyclerView.j1(i);
                                        return;
                                    }

                                } else if (fieldList.get(i).getSubtitle().equalsIgnoreCase("Mobile No")) {

                                    if (value.length() >= 10) {
                                        if (AppUtils.isValidMobileNo(value)) {
                                            currentEntry = new RequestParam(fieldList.get(i).getQuery(), value, AppUtils.classifyCode(fieldList.get(i).getMaxCount()),mediaId);
                                            entries.add(currentEntry);

                                        } else {
                                            AppUtils.showToastText(context, "Invalid " + fieldList.get(i).getTitle());
                                            recyclerView.j1(i);
                                            return;
                                        }
                                    } else {
                                        AppUtils.showToastText(context, "Invalid " + fieldList.get(i).getTitle());
                                        recyclerView.j1(i);
                                        return;
                                    }

                                } else if (fieldList.get(i).getSubtitle().equalsIgnoreCase("actual amount collected") ||
                                        fieldList.get(i).getSubtitle().equalsIgnoreCase("amount deposited in Bank")||
                                        fieldList.get(i).getSubtitle().equalsIgnoreCase("amount paid through qr")) {
                                    // Only plain digit strings get past this check, so a sign, a
                                    // decimal point or spaces all give "Invalid Amount". More than
                                    // about ten digits overflows int in parseInt and throws
                                    // NumberFormatException, which is not caught here.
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
                                        recyclerView.j1(i);
                                        return;
                                    }
                                } else {
                                    currentEntry = new RequestParam(fieldList.get(i).getQuery(), value, AppUtils.classifyCode(fieldList.get(i).getMaxCount()),mediaId);
                                    entries.add(currentEntry);
                                }

                            } else {
                                AppUtils.showToastText(context, "Please " + fieldList.get(i).getTitle());
                                recyclerView.j1(i);
                                return;
                            }
                        }

                    } else {

                        if (!fieldList.get(i).getEnabled()) {
                            continue;
                        }

                        // RFID fields skip all checks and are always sent as they are.
                        if (!fieldList.get(i).getSubtitle().equalsIgnoreCase("rfid")) {

                            if (fieldList.get(i).getSubtitle().toLowerCase().contains("serial no")) {
                                // Pending items hold 1-based positions of other fields, and 0
                                // means no link. This serial number must not equal, ignoring case,
                                // any non-empty value at those positions.
                                JSONArray pending = fieldList.get(i).getPendingItems();

                                for (int k = 0; k < pending.length(); k++) {
                                    int selection = pending.optInt(k);
                                    if (selection != 0) {
                                        String selectedValue = fieldValues[selection - 1];
                                        if (selectedValue != null && !selectedValue.isEmpty()) {
                                            String selectedText = fieldList.get(selection - 1).getSubtitle();

                                            if (value.equalsIgnoreCase(selectedValue)) {
                                                AppUtils.showToastText(context, fieldList.get(i).getSubtitle() + " can not be same as " + selectedText);
                                                recyclerView.j1(i);
                                                return;
                                            }
                                        }
                                    }
                                }
                            } else {

                                // On optional pages a mobile number is checked only when something
                                // was entered. Then it needs at least 10 characters and must pass
                                // isValidMobileNo.
                                if (fieldList.get(i).getSubtitle().equalsIgnoreCase("Mobile No")) {
                                    if (!value.isEmpty()) {
                                        if (value.length() < 10) {
                                            AppUtils.showToastText(context, "Invalid " + fieldList.get(i).getTitle());
                                            recyclerView.j1(i);
                                            return;
                                        } else {
                                            if (!AppUtils.isValidMobileNo(value)) {
                                                AppUtils.showToastText(context, "Invalid " + fieldList.get(i).getTitle());
                                                recyclerView.j1(i);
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

                currentEntry = new RequestParam("user_id", loginId, 1,0);
                entries.add(currentEntry);

                currentEntry = new RequestParam("req_type", requestType, 1,0);
                entries.add(currentEntry);

                // Address, longitude and latitude are appended only once reverse geocoding
                // answers. The coordinates are read at that moment, not when the submit button was
                // pressed.
                ReverseGeocodeTask.AddressCallback callback = new ReverseGeocodeTask.AddressCallback() {
                    @Override
                    public void onAddress(String address) {

                        currentEntry = new RequestParam("address", address,1,0);
                        entries.add(currentEntry);

                        currentEntry = new RequestParam("longitude", String.valueOf(longitude),1,0);
                        entries.add(currentEntry);

                        currentEntry = new RequestParam("latitude", String.valueOf(latitude),1,0);
                        entries.add(currentEntry);

                        // Connectivity is checked after geocoding, so when offline the form is
                        // still fully validated and geocoded before the toast appears.
                        if (NetworkUtils.isNetworkAvailable(context)) {
                            new DashboardUploadTask(entries).execute();
                        } else {
                            AppUtils.showToastResource(context, R.string.network_request);
                        }
                    }
                };

                new ReverseGeocodeTask(context, true, callback, latitude, longitude).execute();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        View view = inflater.inflate(R.layout.fragment_register, container, false);


        try {

            savedState = t();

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
            clientRole = PrefHelper.getStringPref(AppConfig.getInstance(), "login_role");
            hasVehicleCategory = (PrefHelper.getIntPref(AppConfig.getInstance(), "yard_authorization") == 1);

            if (savedState != null) {
                if (savedState.containsKey("from_inqueue")) {
                    fromInqueue = savedState.getBoolean("from_inqueue");
                }
            }

            if (fromInqueue) {

                // From the queue, the client id is read from the "client_role" preference. The
                // audit-pending branch below replaces it with the id from the lead.
                clientId = PrefHelper.getIntPref(AppConfig.getInstance(), "client_role");
                clientName2 = PrefHelper.getStringPref(AppConfig.getInstance(), "client_name");

                if (savedState != null) {
                    if (savedState.containsKey("inqueue_data")) {
                        inqueueData = savedState.getString("inqueue_data");
                        JsonMapper mapper = new JsonMapper();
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
                        JsonMapper mapper = new JsonMapper();
                        auditPendingEntity = mapper.fromJson(auditPendingData, LeadInfoResponse.LeadDetail.class);
                        Log.e("data", auditPendingData);

                        // The lead's client id must parse as an integer. Otherwise the outer catch
                        // ends setup and the returned view is only partly wired.
                        clientId = Integer.parseInt(auditPendingEntity.getClientId());
                        clientName2 = auditPendingEntity.getClientName();
                        ((HomeScreen) p()).lookupClientAndNavigate(String.valueOf(clientId), 19, 0);
                    }
                }
            }

            // This must be created before the billing-type lookup below and before any click
            // handler can run.
            configHelper = new YmsDatabaseHelper(context);

            int count = PrefHelper.getIntPref(AppConfig.getInstance(), "notificationCount");
            ((HomeScreen) context).setNotificationCount(count);

            count = PrefHelper.getIntPref(AppConfig.getInstance(), "credit_confirmation_unread_count");
            ((HomeScreen) context).setDrareRexCount(count);

            // Views must be bound before any of the visibility or listener calls that follow.
            initViews(view);

            if (fromInqueue || fromAuditPending) {

                billingType = configHelper.getClientBillingType(clientId);
                queueLayout.setVisibility(View.VISIBLE);
                contentLayout3.setVisibility(View.GONE);

                headerView.setText((viewPos == 0) ? "ENTRY REGISTER" : "EXIT REGISTER");
                clientNameText2.setText(clientName2);

                recyclerView.setVisibility(View.VISIBLE);
                // The confirm button appears only on the exit view (viewPos 1) for yards with
                // vehicle-category authorization and clients on billing type 2, 3 or 4. In every
                // other case the editing label acts as the submit control.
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
                        listener.onAction(requestType, "");
                    }
                }
            });

            clientSelector.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    bottomSheet = new SelectionDialog(context, 7, "Select Client", categoryView, new SelectionDialog.AuthSelectListener() {
                        @Override
                        public void onAuthSelect(TextView editText, String selection, int pos) {

                            bottomSheet.dismiss();
                            editText.setText(selection);
                            // The picker's position is used directly as the client id. The billing
                            // type is then reloaded for it before the buttons are chosen again.
                            clientId = pos;
                            billingType = configHelper.getClientBillingType(clientId);
                            clientName2 = selection;

                            ((HomeScreen) p()).lookupClientAndNavigate(String.valueOf(clientId), 19, 0);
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
                    fetchLocation();

                    // Submission continues only when location services are on. Otherwise the tap
                    // just requests a location.
                    if (AppUtils.isLocationEnabled(context)) {
                        submitRegistration();
                    }

                }
            });

            confirmButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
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

                    ViewUtils.clearContent(contentLayout);
                }
            });

            contentStatusView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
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

        private final HashMap<String, String> results = new HashMap<>();
        private final List<RequestParam> items;
        private String uploadedPath;

        DashboardUploadTask(List<RequestParam> items) {
            this.items = items;
        }

        @Override
        protected HashMap<String, String> doInBackground(Void... params) {
            try {

                // Dashboard uploads are grouped by login id and request type.
                String folderPath = "YMS/YARD/DASHBOARD/" + loginId + "/" + requestType + "/";

                for (RequestParam entity : items) {

                    String fieldKey = entity.getKey();
                    String fieldValue = entity.getValue();
                    int fieldType = entity.getType();
                    int type = entity.getStorage();

                    // Type 2 with a non-empty value is a local file path to upload. Everything
                    // else is copied through, with an empty value turned into "NA".
                    if (fieldType == 2 && fieldValue.length() > 0) {

                        File file = new File(fieldValue);
                        String fileExtension = fieldValue.substring(fieldValue.lastIndexOf(".") + 1);

                        if (file.exists()) {

                            String fileName = file.getName();
                            // The stored name keeps only the original extension. For example, key
                            // "photo" and file "IMG_1.jpg" become "photo-<timestamp>.jpg". A file
                            // name with no dot makes substring(-1) throw, which is reported as an
                            // upload failure.
                            fileName = fileName.substring(fileName.lastIndexOf("."));
                            String newFileName = fieldKey + "-" + AppUtils.getFileTimestamp() + fileName;

                            // Storage 1 records the path returned by the public upload. Other
                            // storage records the object key, folder plus new name, and the
                            // private upload's return value is not kept.
                            if (type == 1) {
                                uploadedPath = S3ImageUploader.uploadToPublicBucket(context, file, folderPath, newFileName);
                                results.put(fieldKey, uploadedPath);
                            } else {
                                uploadedPath = S3ImageUploader.uploadToPrivateBucket(context, file, folderPath, newFileName);
                                results.put(fieldKey, folderPath + newFileName);
                            }

                        } else {
                            // A missing file is recorded under "error", but the loop keeps
                            // uploading the remaining files.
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

                // Any "error" entry blocks the entry/exit call. Because results are keyed by field
                // key, a later entry with the same key overwrites an earlier one.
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
            // The progress dialog is stored in a fragment field and dismissed in onPostExecute. A
            // second task started before this one ends replaces the reference.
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

                // The folder is built from contractData, which is only set when the fragment is
                // opened from the queue. Without it this line throws and the task reports an
                // upload failure.
                String folderPath = imageUploadPath + contractData.getInspectionDate() + "/" + contractData.getVehicleId() + "/" + requestType + "/";

                for (RequestParam entity : items) {

                    String fieldKey = entity.getKey();
                    String fieldValue = entity.getValue();
                    int fieldType = entity.getType();
                    int type = entity.getStorage();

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
                            // This task uses the key "Error", with a capital E, and stops at the
                            // first missing file.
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

            // Every failure shows the same fixed message, whatever text was stored under "Error".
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
