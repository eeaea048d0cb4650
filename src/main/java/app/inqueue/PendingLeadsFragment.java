/*
 * Lists the pending requests of one request type for the logged-in user and client. They come from
 * the "post/v1/pendingleads" endpoint and are mirrored into a local database, which is read back
 * through LoadLeadsTask when there is no network. A successful fetch is parsed on a background
 * thread, rewrites the cached rows, and hands the new list to showLeads on the main thread;
 * showLeads builds the adapter, wires row actions and installs the toolbar search watcher. Row
 * actions save the tapped row's ids into shared fields, which the cancel, email and release-letter
 * methods then read. onAttach must run before onCreateView, because the stored context builds the
 * database helper and is cast to the host HomeScreen.
 */
package app.inqueue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.telvotia.app.yms.R;
import com.telvotia.app.yms.screen.AppConfig;
import com.telvotia.app.yms.screen.HomeScreen;
import com.telvotia.app.yms.screen.StepOneScreen;
import com.telvotia.app.yms.screen.StepThreeScreen;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.ui.ClientListAdapter2;
import app.ui.PendingAdapter;
import app.dialogs.CommonDialog;
import app.dialogs.ProgressHud;
import app.network.JsonRequestTask;
import app.network.NetworkUtils;
import app.audit.model.ClientConfig;
import app.audit.model.VehicleDetails;
import util.AppUtils;
import util.FileDownloader;
import util.PrefHelper;
import threading.ThreadUtils;
import util.YmsDatabaseHelper;
import tasks.AsyncTaskBase;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own swipe-to-refresh listener and as the click listener for the client name, the
 * dropdown background and the client refresh icon, which onClick tells apart by view id.
 */
public class PendingLeadsFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {
    /**
     * Read once in onActivityCreated to decide whether the first fetch runs; it is set from the
     * "isLoad" argument and forced true by restoreArguments.
     */
    private boolean firstLoad = true;
    /**
     * Assigned in onAttach and cast to HomeScreen in bindViews, so the host activity must be a
     * HomeScreen.
     */
    private Context context;
    private LinearLayout dropdownLayout;
    protected Bundle arguments;
    private SwipeRefreshLayout swipeRefresh;
    private RecyclerView recyclerView;
    /**
     * countText shows "- N" for N leads, or the zero string resource when the list is empty;
     * timeText shows the server time from the last response.
     */
    private TextView countText, timeText, emptyText, clientNameText;
    private String loginId;
    private String loginRole;
    private EditText searchEdit;
    /**
     * The one watcher on the toolbar search box, which belongs to the activity and not to this
     * fragment's layout; it is replaced on every showLeads and removed in onDestroyView.
     */
    private TextWatcher searchWatcher;
    /**
     * ymsId and contractNo hold the row the user last acted on; the cancel, email and
     * release-letter requests read them instead of taking parameters.
     */
    private String ymsId;
    private String contractNo;
    private boolean isAdvanced;
    /**
     * Sent as "reqtype" and used as the cache key; it is compared case-insensitively with "ra" for
     * the cancel title and with "vd" for navigation.
     */
    private String reqType;
    private YmsDatabaseHelper leadDatabase;
    /**
     * Replaced as a whole, never edited in place, by both the network parse and LoadLeadsTask;
     * both assign it off the main thread before showLeads reads it.
     */
    private List<VehicleDetails> leads;
    protected Toolbar toolbar;
    private ProgressHud loadingDialog;
    private PendingAdapter leadsAdapter;
    /**
     * Stays null until a response is parsed; it is set to "" when the response has no "serverTime"
     * key.
     */
    private String serverTime;
    /**
     * Reused as the loop variable while parsing; after a fetch it holds the last lead parsed.
     */
    private VehicleDetails vehicleDetails;
    /**
     * Download address of the release letter for the row opened through onAltAction.
     */
    private String releaseUrl;
    private Intent intent;
    /**
     * Holds whichever dialog was opened last, either the cancel dialog or the release-letter
     * dialog; the request callbacks dismiss it or hide its progress.
     */
    private CommonDialog releaseDialog;
    /**
     * Sent as "clientId", passed to AppUtils.isSpecialCode for the request and cache calls, and
     * compared with 1 and 19 when status defaults are filled in.
     */
    private int clientRole;
    private String clientName;
    private ClientListAdapter2 clientListAdapter;
    private EditText clientSearchEdit;
    private ListView clientdropdownListview;
    private ImageView refreshImg;
    private String responseStatus;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // All setup after the inflate sits in one try, so a failure part way through still returns
        // the view, with later fields left null.
        View view = inflater.inflate(R.layout.fragment_pending, container, false);
        try {
            leads = new ArrayList<>();
            // Needs context, which onAttach has already set by this point in the lifecycle.
            leadDatabase = new YmsDatabaseHelper(context);
            arguments = getArguments();
            if (arguments != null && arguments.containsKey("login_id")) {
                loginId = arguments.getString("login_id");
            }
            if (arguments != null && arguments.containsKey("req_type")) {
                reqType = arguments.getString("req_type");
            }
            // Only an explicit isLoad=false stops the first fetch. With no bundle, or no isLoad
            // key, firstLoad stays true and onActivityCreated calls refreshLeads.
            firstLoad = arguments == null || !arguments.containsKey("isLoad") || arguments.getBoolean("isLoad");
            // These preferences are read through the AppConfig singleton, not the fragment
            // context.
            loginRole = PrefHelper.getStringPref(AppConfig.getInstance(), "login_role");
            isAdvanced = PrefHelper.getBooleanPref(AppConfig.getInstance(), "is_advanced_yms");
            clientRole = PrefHelper.getIntPref(AppConfig.getInstance(), "client_role");
            clientName = PrefHelper.getStringPref(AppConfig.getInstance(), "client_name");
            // Must run before the listeners below, because it assigns clientSearchEdit,
            // clientNameText, dropdownLayout, refreshImg and swipeRefresh.
            bindViews(view);
            // Filters the client dropdown; clientListAdapter exists only after the client name has
            // been tapped once, hence the null check.
            clientSearchEdit.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    if (isAdded() && clientListAdapter != null) {
                        clientListAdapter.getFilter().filter(charSequence.toString());
                    }
                }

                @Override
                public void afterTextChanged(Editable editable) {

                }
            });
            clientNameText.setText(clientName);
            clientNameText.setOnClickListener(this);
            dropdownLayout.setOnClickListener(this);
            refreshImg.setOnClickListener(this);
            swipeRefresh.setOnRefreshListener(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return view;
    }


    /**
     * The title reads "Repo Entry Cancellation" when reqType equals "ra" ignoring case, and "Yard
     * Entry Cancellation" for any other type. The dialog shows the ymsId and contractNo that
     * onRightClick has just stored.
     */
    private void showCancelDialog() {
        String title = reqType.equalsIgnoreCase("ra") ? "Repo Entry Cancellation" : "Yard Entry Cancellation";
        releaseDialog = new CommonDialog(context, CommonDialog.DialogType.REPO_OR_YARD_CANCEL_REQUEST, title, ymsId, contractNo, "Okay", new CommonDialog.OnRemarksListener() {
            @Override
            public void onClose() {
                releaseDialog.dismiss();
            }

            @Override
            public void onRemarksSubmitted(String remarks) {
                // The dialog stays open while the request runs; postCancelRequest shows its
                // progress and closes it only on success.
                postCancelRequest(remarks);
            }
        });
        releaseDialog.show();
    }


    /**
     * Posts the cancel request for the stored row, using the remarks and the consultant's stored
     * name and number. On success the dialog closes and the list is fetched again. On a non-TRUE
     * status or an error, the dialog stays open with progress hidden and a toast, so the user can
     * resubmit.
     */
    private void postCancelRequest(String remarks) {
        if (NetworkUtils.isNetworkAvailable(context)) {
            try {
                HashMap<String, String> createLeadParams = new HashMap<>();
                createLeadParams.put("userid", loginId);
                createLeadParams.put("yms_id", ymsId);
                createLeadParams.put("contract_no", contractNo);
                createLeadParams.put("reqtype", reqType);
                createLeadParams.put("remarks", remarks);
                createLeadParams.put("consultant_name", PrefHelper.getStringPref(AppConfig.getInstance(), "username"));
                createLeadParams.put("consultant_no", PrefHelper.getStringPref(AppConfig.getInstance(), "mob_number"));
                createLeadParams.put("clientId", String.valueOf(clientRole));
                // Every later path either dismisses the dialog or hides this progress again.
                releaseDialog.setProgressVisibility(View.VISIBLE);
                JsonRequestTask create = new JsonRequestTask(context, false, new JsonRequestTask.JsonResponseListener() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        String responseStatus = response.optString("response_status");
                        String responseMsg = response.optString("message");
                        // optString returns "" when "response_status" is absent, so a response
                        // without it takes the failure branch; "true" in any case counts as
                        // success.
                        if (responseStatus.equalsIgnoreCase("TRUE")) {
                            releaseDialog.dismiss();
                            AppUtils.showToastText(context, responseMsg);
                            // Fetches the list again so the row reflects the cancellation.
                            refreshLeads();
                        } else {
                            releaseDialog.setProgressVisibility(View.GONE);
                            AppUtils.showToastMessage(context, responseMsg);
                        }
                    }

                    @Override
                    public void onError(String errorMsg) {
                        releaseDialog.setProgressVisibility(View.GONE);
                        AppUtils.showToastMessage(context, errorMsg);
                    }
                }, createLeadParams, "post/v1/cancelrequest", "POST", AppUtils.isSpecialCode(clientRole), AppUtils.isSpecialCode(clientRole));
                create.execute();
            } catch (Exception e1) {
                e1.printStackTrace();
            }

        } else {
            AppUtils.showNetworkErrorSnackbar(context);
        }
    }

    /**
     * When online this fetches from the server. When offline it stops the spinner, shows the
     * network snackbar and fills the list from the cached status "1" rows through LoadLeadsTask.
     */
    private void refreshLeads() {
        if (NetworkUtils.isNetworkAvailable(getContext())) {
            fetchPendingLeads();
        } else {
            if (swipeRefresh != null) {
                swipeRefresh.setRefreshing(false);
            }
            AppUtils.showNetworkErrorSnackbar(getContext());
            new LoadLeadsTask().execute();
        }
    }

    /**
     * Does nothing when the file is absent.
     */
    private void deleteFile(File mOutputFile) {
        if (mOutputFile.exists()) {
            mOutputFile.delete();
        }
    }

    /**
     * The file name is "<ymsId>_<contractNo>.pdf"; for example ymsId "101" and contractNo "C9"
     * give "101_C9.pdf" in the client's release-letter directory. If that file already exists,
     * nothing is downloaded: the dialog closes and a snackbar offers to open the stored copy.
     */
    private void showReleaseLetter() {
        String fileName = String.format("%s.pdf", ymsId + "_" + contractNo);
        String fileUrl = AppUtils.getReleaseLetterDir(context, clientName);
        File file = new File(fileUrl, fileName);
        if (file.exists()) {
            releaseDialog.dismiss();
            // The message shows the folder, taken as the absolute path with the file name removed.
            AppUtils.showPdfOpenSnackbar(context, "Release letter '" + fileName + "' stored to" + file.getAbsolutePath().replace(fileName, ""), file.getAbsolutePath(), Toast.LENGTH_SHORT);
        } else {
            downloadReleaseLetter(file, fileName);
        }
    }


    /**
     * Downloads releaseUrl into the given file and reports back through the listener. Either
     * outcome closes the release dialog.
     */
    private void downloadReleaseLetter(final File file, final String fileName) {
        if (NetworkUtils.isNetworkAvailable(context)) {
            new FileDownloader(file, releaseUrl, new FileDownloader.DownloadListener() {
                @Override
                public void onStart() {
                }

                @Override
                public void onSuccess() {
                    releaseDialog.dismiss();
                    AppUtils.showPdfOpenSnackbar(context, "Release letter '" + fileName + "' stored to" + file.getAbsolutePath().replace(fileName, ""), file.getAbsolutePath(), Toast.LENGTH_SHORT);
                }

                @Override
                public void onFailure() {
                    releaseDialog.dismiss();
                    // Removes a partial file; otherwise the exists check in showReleaseLetter
                    // would treat it as already downloaded and skip any retry.
                    deleteFile(file);
                    AppUtils.showToastText(context, "Release letter download failed! Please try again.");
                }
            });
        } else {
            // Clears the target before reporting that the network is unavailable; deleteFile does
            // nothing if the file was never created.
            deleteFile(file);
            AppUtils.showNetworkErrorSnackbar(context);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        context = activity;
    }

    @Override
    public void onDestroyView() {
        // The search box lives in the activity toolbar and outlives this view, so the watcher is
        // detached here to stop it filtering an adapter from a destroyed view.
        if (searchEdit != null && searchWatcher != null) {
            searchEdit.removeTextChangedListener(searchWatcher);
        }
        searchWatcher = null;
        super.onDestroyView();
    }

    /**
     * Asks the server to email the release letter for the stored ymsId to the address typed in the
     * dialog. Unlike cancel, success only closes the dialog and shows a toast; the list is not
     * fetched again.
     */
    private void emailReleaseLetter(String emailId) {
        if (NetworkUtils.isNetworkAvailable(context)) {
            try {
                HashMap<String, String> createLeadParams = new HashMap<>();
                createLeadParams.put("userid", loginId);
                createLeadParams.put("yms_id", ymsId);
                createLeadParams.put("emailid", emailId);
                // Always sends the request type "RL", not the fragment's reqType.
                createLeadParams.put("reqtype", "RL");
                createLeadParams.put("clientId", String.valueOf(clientRole));
                releaseDialog.setProgressVisibility(View.VISIBLE);
                JsonRequestTask create = new JsonRequestTask(context, false, new JsonRequestTask.JsonResponseListener() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        String responseStatus = response.optString("response_status");
                        String responseMsg = response.optString("message");
                        if (responseStatus.equalsIgnoreCase("TRUE")) {
                            releaseDialog.dismiss();
                            AppUtils.showToastText(context, responseMsg);
                        } else {
                            releaseDialog.setProgressVisibility(View.GONE);
                            AppUtils.showToastMessage(context, responseMsg);
                        }
                    }

                    @Override
                    public void onError(String errorMsg) {
                        releaseDialog.setProgressVisibility(View.GONE);
                        AppUtils.showToastMessage(context, errorMsg);
                    }
                }, createLeadParams, "post/v1/emailReleaseLetter", "POST", AppUtils.isSpecialCode(clientRole), AppUtils.isSpecialCode(clientRole));
                create.execute();
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        } else {
            AppUtils.showNetworkErrorSnackbar(context);
        }
    }


    /**
     * The list-visible counterpart of showEmptyState: it enables search, shows the recycler, hides
     * the empty text and stops the spinner.
     */
    private void showLeadList() {
        searchEdit.setEnabled(true);
        recyclerView.setVisibility(View.VISIBLE);
        emptyText.setVisibility(View.GONE);
        if (swipeRefresh != null) {
            swipeRefresh.setRefreshing(false);
        }
    }

    private void bindViews(View view) {
        try {
            // The toolbar and the search box inside it belong to the host HomeScreen. If context
            // is not a HomeScreen, the cast throws, the catch swallows it, and every view below
            // stays null.
            toolbar = ((HomeScreen) context).toolBar;
            ((HomeScreen) context).showHomeToolbar();
            clientNameText = view.findViewById(R.id.client_name_txt_pending_fragment);
            dropdownLayout = view.findViewById(R.id.clientlist_dropdown_ground_pending_fragment);
            clientSearchEdit = view.findViewById(R.id.edtxt_search_client_pending_fragment);
            refreshImg = view.findViewById(R.id.iv_clientlist_refresh_pending_fragment);
            clientdropdownListview = view.findViewById(R.id.clientdropdown_listview_pending_fragment);
            countText = view.findViewById(R.id.txt_count_pending_fragment);
            timeText = view.findViewById(R.id.txt_time_pending_fragment);
            recyclerView = view.findViewById(R.id.recycler_view_pending_fragment);
            emptyText = view.findViewById(R.id.empty_view_pending_fragment);
            searchEdit = toolbar.findViewById(R.id.edtxt_search);
            toolbar.findViewById(R.id.layout).setVisibility(View.VISIBLE);
            // Clears any search text left from another screen that shares this toolbar.
            searchEdit.setText("");
            searchEdit.setVisibility(View.VISIBLE);
            swipeRefresh = view.findViewById(R.id.swipe_refresh_pending_fragment);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Posts the user id, request type and client id. onSuccess moves parsing and database writes
     * to a background thread and posts only the view update back to the main thread. Any failure
     * ends in showEmptyState.
     */
    private void fetchPendingLeads() {
        try {
            HashMap<String, String> createLeadParams = new HashMap<>();
            createLeadParams.put("userid", loginId);
            createLeadParams.put("reqtype", reqType);
            createLeadParams.put("clientId", String.valueOf(clientRole));
            JsonRequestTask create = new JsonRequestTask(getContext(), new JsonRequestTask.JsonResponseListener() {
                @Override
                public void onSuccess(final JSONObject response) {
                    ThreadUtils.runInBackground(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // getString throws when "response_status" is missing; the catch
                                // below then shows the empty state, leaving the cached rows
                                // untouched.
                                responseStatus = response.getString("response_status");
                                serverTime = response.has("serverTime") ? response.getString("serverTime") : "";
                                if (responseStatus.equalsIgnoreCase("TRUE")) {
                                    // Cached rows with status "1" for this request type are
                                    // deleted before the new ones are inserted, so the cache
                                    // matches the server list. The else branch deletes them too,
                                    // leaving an empty cache when the server reports no success.
                                    leadDatabase.deleteRequestsByTypeAndStatus(reqType, "1", AppUtils.isSpecialCode(clientRole));
                                    // A fresh list is built; the adapter from the previous
                                    // showLeads keeps the old one.
                                    leads = new ArrayList<>();
                                    JSONArray jsonArray = response.getJSONArray("lead");
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject leadJsonObject = jsonArray.getJSONObject(i);
                                        vehicleDetails = new VehicleDetails();
                                        // Server fields are stored in VehicleDetails setters whose
                                        // names do not match them: yms_id to VehicleId,
                                        // contract_no to RegistrationNo, reg_no to Vin, make to
                                        // PlateType, model to GrossWeight and customer_name to
                                        // Mileage. onItemClick and the row actions read them back
                                        // through the same getters.
                                        vehicleDetails.setVehicleId(leadJsonObject.has("yms_id") ? leadJsonObject.getString("yms_id") : "");
                                        vehicleDetails.setRegistrationNo(leadJsonObject.has("contract_no") ? leadJsonObject.getString("contract_no") : "");
                                        vehicleDetails.setVin(leadJsonObject.has("reg_no") ? leadJsonObject.getString("reg_no") : "");
                                        vehicleDetails.setPlateType(leadJsonObject.has("make") ? leadJsonObject.getString("make") : "");
                                        vehicleDetails.setGrossWeight(leadJsonObject.has("model") ? leadJsonObject.getString("model") : "");
                                        vehicleDetails.setMileage(leadJsonObject.has("customer_name") ? leadJsonObject.getString("customer_name") : "");
                                        // A lead without "leadDateTime" passes the literal "NA" to
                                        // formatDateString.
                                        vehicleDetails.setInspectionDate(AppUtils.formatDateString(leadJsonObject.has("leadDateTime") ? leadJsonObject.getString("leadDateTime") : "NA"));
                                        // pageStep is kept in OwnerIdNo and defaults to "NA"; in
                                        // onItemClick any value other than "3" or "2" opens page
                                        // "3".
                                        vehicleDetails.setOwnerIdNo(leadJsonObject.has("pageStep") ? leadJsonObject.getString("pageStep") : "NA");
                                        // Fields that this response does not carry are cleared, so
                                        // the cached row holds no values from elsewhere.
                                        vehicleDetails.setSeatingCapacity(0);
                                        vehicleDetails.setCylinderCount("");
                                        vehicleDetails.setStateCode("");
                                        vehicleDetails.setImportDate("");
                                        vehicleDetails.setInsuranceType("");
                                        vehicleDetails.setMaintenanceDate("");
                                        vehicleDetails.setLastServiceDate("");
                                        // Marks the row as pending; the delete above and
                                        // LoadLeadsTask both select on this status "1".
                                        vehicleDetails.setInspectionStatus("1");
                                        // vehicle_category goes into EngineNumber and is later
                                        // sent as the "category" extra; optString yields "" when
                                        // it is absent.
                                        vehicleDetails.setEngineNumber(leadJsonObject.optString("vehicle_category"));
                                        vehicleDetails.setInsurancePolicyNo(AppUtils.formatDateOrNA(leadJsonObject.optString("repoDate")));
                                        // These five status strings are "" when absent, and in
                                        // advanced mode some of them are filled in below.
                                        String cancelStatus = leadJsonObject.optString("cancel_status");
                                        String completedRepoKitStatus = leadJsonObject.optString("completed_repokit_status");
                                        String uploadSignedRepoKitStatus = leadJsonObject.optString("upload_signed_repo_kit_status");
                                        String postRepoType = leadJsonObject.optString("postrepo_type");
                                        String postRepoStatus = leadJsonObject.optString("post_repo_status");
                                        // In advanced mode, statuses missing from the response get defaults that depend on the client setup
                                        if (isAdvanced) {
                                            if (PrefHelper.getBooleanPref(AppConfig.getInstance(), "is_RMS")) {
                                                cancelStatus = cancelStatus.isEmpty() ? "1" : cancelStatus;
                                                completedRepoKitStatus = completedRepoKitStatus.isEmpty() ? "1" : completedRepoKitStatus;
                                                uploadSignedRepoKitStatus = uploadSignedRepoKitStatus.isEmpty() ? "1" : uploadSignedRepoKitStatus;
                                                postRepoType = postRepoType.isEmpty() ? "0" : postRepoType;
                                                postRepoStatus = postRepoStatus.isEmpty() ? "1" : postRepoStatus;
                                            } else if (clientRole == 1) {
                                                cancelStatus = cancelStatus.isEmpty() ? "1" : cancelStatus;
                                                completedRepoKitStatus = completedRepoKitStatus.isEmpty() ? "0" : completedRepoKitStatus;
                                                uploadSignedRepoKitStatus = uploadSignedRepoKitStatus.isEmpty() ? "1" : uploadSignedRepoKitStatus;
                                                postRepoType = postRepoType.isEmpty() ? "1" : postRepoType;
                                                postRepoStatus = postRepoStatus.isEmpty() ? "0" : postRepoStatus;
                                            } else if (clientRole == 19) {
                                                cancelStatus = cancelStatus.isEmpty() ? "0" : cancelStatus;
                                                completedRepoKitStatus = completedRepoKitStatus.isEmpty() ? "0" : completedRepoKitStatus;
                                                uploadSignedRepoKitStatus = uploadSignedRepoKitStatus.isEmpty() ? "0" : uploadSignedRepoKitStatus;
                                                postRepoType = postRepoType.isEmpty() ? "2" : postRepoType;
                                                postRepoStatus = postRepoStatus.isEmpty() ? "1" : postRepoStatus;
                                            }
                                        }
                                        // The five statuses are kept in MakeName, ModelName,
                                        // VariantName, ManufactureYear and EngineCapacity, in that
                                        // order.
                                        vehicleDetails.setMakeName(cancelStatus);
                                        vehicleDetails.setModelName(completedRepoKitStatus);
                                        vehicleDetails.setVariantName(uploadSignedRepoKitStatus);
                                        vehicleDetails.setManufactureYear(postRepoType);
                                        vehicleDetails.setEngineCapacity(postRepoStatus);
                                        vehicleDetails.setBodyType(leadJsonObject.optString("entry_date"));
                                        vehicleDetails.setInsuranceExpiry(leadJsonObject.optString("exit_date"));
                                        vehicleDetails.setVehicleCategoryName(leadJsonObject.optString("release_letter_flow"));
                                        // release_letter_url goes into VehicleType, which
                                        // onAltAction reads back as releaseUrl.
                                        vehicleDetails.setVehicleType(leadJsonObject.optString("release_letter_url"));
                                        vehicleDetails.setVehicleTypeCode(leadJsonObject.optString("signed_release_letter_status"));
                                        // Each lead is cached under this request type as it is
                                        // parsed, and kept in the same order in the list.
                                        leadDatabase.insertFullRequest(reqType, vehicleDetails, AppUtils.isSpecialCode(clientRole));
                                        leads.add(vehicleDetails);
                                    }
                                    // The field is read when the runnable runs on the main thread;
                                    // it holds the list built above.
                                    ThreadUtils.runOnMainThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            showLeads(leads);
                                        }
                                    });
                                } else {
                                    leadDatabase.deleteRequestsByTypeAndStatus(reqType, "1", AppUtils.isSpecialCode(clientRole));
                                    ThreadUtils.runOnMainThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            showEmptyState();
                                        }
                                    });
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                ThreadUtils.runOnMainThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        showEmptyState();
                                    }
                                });
                            }
                        }
                    });
                }

                @Override
                public void onError(String errorMsg) {
                    showEmptyState();
                    AppUtils.showToastMessage(context, errorMsg);
                }
            }, createLeadParams, "post/v1/pendingleads", "POST", AppUtils.isSpecialCode(clientRole), AppUtils.isSpecialCode(clientRole));
            create.execute();
        } catch (Exception e1) {
            e1.printStackTrace();
            showEmptyState();
        }
    }

    /**
     * An empty list goes to showEmptyState. Otherwise a new adapter and layout manager are built
     * on every call, and the count reads "- 5" for five leads.
     */
    private void showLeads(List<VehicleDetails> leadsList) {
        try {
            if (leadsList.size() > 0) {
                showLeadList();
                String count = "- " + String.valueOf(leadsList.size());
                countText.setText(count);
                timeText.setText(serverTime);
                leadsAdapter = new PendingAdapter(context, leadsList, isAdvanced, reqType, countText);
                LinearLayoutManager layoutManager = new LinearLayoutManager(context);
                recyclerView.setLayoutManager(layoutManager);
                // Sizes the view cache to the number of leads, so scrolling reuses the bound views
                // of every row.
                recyclerView.setItemViewCacheSize(leadsList.size());
                recyclerView.setAdapter(leadsAdapter);
                leadsAdapter.notifyDataSetChanged();
                leadsAdapter.setListener(new PendingAdapter.PendingListener() {
                    @Override
                    public void onAltAction(VehicleDetails vehicleDetail) {
                        // Stores the row's ids and release-letter address before opening the
                        // dialog, because emailReleaseLetter, showReleaseLetter and
                        // downloadReleaseLetter read these fields.
                        ymsId = vehicleDetail.getVehicleId();
                        contractNo = vehicleDetail.getRegistrationNo();
                        releaseUrl = vehicleDetail.getVehicleType();
                        releaseDialog = new CommonDialog(context, CommonDialog.DialogType.REPO_KIT, "Release Letter", ymsId, contractNo, new CommonDialog.OnEmailListener() {
                            @Override
                            public void onEmailSubmitted(String emailId) {
                                emailReleaseLetter(emailId);
                            }

                            @Override
                            public void onDownloadRequested() {
                                showReleaseLetter();
                            }

                            @Override
                            public void onCancel() {
                                releaseDialog.dismiss();
                            }
                        });
                        releaseDialog.show();
                    }

                    @Override
                    public void onRightClick(VehicleDetails vehicleDetail) {
                        ymsId = vehicleDetail.getVehicleId();
                        contractNo = vehicleDetail.getRegistrationNo();
                        showCancelDialog();
                    }

                    @Override
                    public void onItemClick(VehicleDetails vehicleDetail) {
                        if (reqType.equalsIgnoreCase("vd")) {
                            if (vehicleDetail.getOwnerIdNo().equalsIgnoreCase("3")) {
                                intent = new Intent(getActivity(), StepOneScreen.class);
                                intent.putExtra("login_id", loginId);
                                intent.putExtra("req_type", reqType);
                                intent.putExtra("contract_no", vehicleDetail.getRegistrationNo());
                                intent.putExtra("yms_id", vehicleDetail.getVehicleId());
                                intent.putExtra("lead_date", vehicleDetail.getInspectionDate());
                                intent.putExtra("lead_from", 2);
                                intent.putExtra("page_no", "2");
                            } else if (vehicleDetail.getOwnerIdNo().equalsIgnoreCase("2")) {
                                intent = new Intent(getActivity(), StepThreeScreen.class);
                                intent.putExtra("login_id", loginId);
                                intent.putExtra("req_type", reqType);
                                intent.putExtra("contract_no", vehicleDetail.getRegistrationNo());
                                intent.putExtra("yms_id", vehicleDetail.getVehicleId());
                                intent.putExtra("lead_date", vehicleDetail.getInspectionDate());
                                intent.putExtra("lead_from", 2);
                                intent.putExtra("page_no", "4");
                            } else {
                                intent = new Intent(getActivity(), StepThreeScreen.class);
                                intent.putExtra("login_id", loginId);
                                intent.putExtra("req_type", reqType);
                                intent.putExtra("contract_no", vehicleDetail.getRegistrationNo());
                                intent.putExtra("yms_id", vehicleDetail.getVehicleId());
                                intent.putExtra("lead_date", vehicleDetail.getInspectionDate());
                                intent.putExtra("lead_from", 2);
                                intent.putExtra("page_no", "3");
                            }
                            // EngineNumber carries vehicle_category from the response.
                            intent.putExtra("category", vehicleDetail.getEngineNumber());
                        } else {
                            intent = new Intent(getActivity(), StepThreeScreen.class);
                            intent.putExtra("login_id", loginId);
                            intent.putExtra("req_type", reqType);
                            intent.putExtra("page_no", "3");
                            intent.putExtra("contract_no", vehicleDetail.getRegistrationNo());
                            intent.putExtra("yms_id", vehicleDetail.getVehicleId());
                            intent.putExtra("lead_date", vehicleDetail.getInspectionDate());
                            intent.putExtra("lead_from", 2);
                            intent.putExtra("category", vehicleDetail.getEngineNumber());
                            // InsurancePolicyNo carries the repoDate already formatted during
                            // parsing.
                            intent.putExtra("repo_date", vehicleDetail.getInsurancePolicyNo());
                        }
                        startActivity(intent);
                    }
                });
                // Drops the watcher from the previous call so repeated refreshes do not stack
                // watchers that filter old adapters.
                if (searchWatcher != null) {
                    searchEdit.removeTextChangedListener(searchWatcher);
                }
                searchWatcher = new TextWatcher() {

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        // Filtering runs only while isAdded() is true and an adapter has been built.
                        if (isAdded()) {
                            if (leadsAdapter != null) {
                                leadsAdapter.filter(s.toString());
                            }
                        }
                    }
                };
                // Filters the adapter built in this call; any text typed afterwards applies to it.
                searchEdit.addTextChangedListener(searchWatcher);
            } else {
                showEmptyState();
            }
        } catch (Exception e2) {
            e2.printStackTrace();
            showEmptyState();
        }
    }

    /**
     * Used for empty results, failed statuses, parse errors and request errors. It disables
     * search, hides the list, stops the spinner and sets the count to the zero string.
     */
    private void showEmptyState() {
        searchEdit.setEnabled(false);
        timeText.setText(serverTime);
        recyclerView.setVisibility(View.GONE);
        emptyText.setVisibility(View.VISIBLE);
        if (swipeRefresh != null) {
            swipeRefresh.setRefreshing(false);
        }
        countText.setText(R.string.zero);
    }


    @Override
    public void onRefresh() {
        // Clearing the text first makes the current watcher filter with "", so the old adapter
        // shows all rows until new data arrives.
        searchEdit.setText("");
        if (swipeRefresh != null) {
            // The spinner stops at once; progress for the fetch comes from the request task, or
            // from the LoadLeadsTask dialog when offline.
            swipeRefresh.setRefreshing(false);
        }
        refreshLeads();
    }


    /**
     * Does nothing unless isAdded() is true. Otherwise it applies the new login id and request type
     * when present, then reloads.
     */
    public void restoreArguments(Bundle args) {
        if (isAdded()) {
            if (args != null && args.containsKey("login_id")) {
                loginId = args.getString("login_id");
            }
            if (args != null && args.containsKey("req_type")) {
                reqType = args.getString("req_type");
            }
            // Fetches at once; firstLoad matters only to onActivityCreated.
            firstLoad = true;
            refreshLeads();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);
        searchEdit.setHint(getResources().getString(R.string.search));
        if (firstLoad) {
            refreshLeads();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Tapping the client name toggles the dropdown. Each opening builds a new adapter from the
        // clients stored in the database.
        if (id == R.id.client_name_txt_pending_fragment) {
            if (dropdownLayout.getVisibility() == View.GONE) {
                dropdownLayout.setVisibility(View.VISIBLE);
                dropdownLayout.bringToFront();
                final List<ClientConfig> clients = leadDatabase.getAllClients();
                clientListAdapter = new ClientListAdapter2(getContext(), clients, new ClientListAdapter2.ClientSelectListener() {
                    @Override
                    public void onClientSelected(int position) {
                        // Example: clientId 3 with loginRole "1" gives page 2 and fromRefresh 0;
                        // any other client while reqType is "vd" gives page 3 and fromRefresh 1;
                        // otherwise page 3 and fromRefresh 0.
                        int page = 3;
                        int fromRefresh = 0;
                        if (clients.get(position).getClientId() == 3 && loginRole.equalsIgnoreCase("1")) {
                            page = 2;
                        } else if (reqType.equalsIgnoreCase("vd")) {
                            fromRefresh = 1;
                        }
                        ((HomeScreen) getActivity()).lookupClientAndNavigate(String.valueOf(clients.get(position).getClientId()), page, fromRefresh);
                    }
                });
                clientdropdownListview.setAdapter(clientListAdapter);
            } else {
                dropdownLayout.setVisibility(View.GONE);
            }
        } else if (id == R.id.clientlist_dropdown_ground_pending_fragment) {
            if (dropdownLayout.getVisibility() == View.VISIBLE) {
                dropdownLayout.setVisibility(View.GONE);
            }
        } else if (id == R.id.iv_clientlist_refresh_pending_fragment) {
            clientListAdapter.loadClients();
        }
    }

    /**
     * Offline fallback used by refreshLeads. It shows a progress dialog, reads the cached status
     * "1" rows for reqType off the main thread, then closes the dialog and passes them to
     * showLeads, which shows the empty state when there are none.
     */
    private class LoadLeadsTask extends AsyncTaskBase<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loadingDialog = ProgressHud.show(context, "", true, false);
        }

        @Override
        protected Void doInBackground(Void... params) {
            leads = new ArrayList<>();
            leads = leadDatabase.getRequestsByTypeAndStatus(reqType, "1", AppUtils.isSpecialCode(clientRole));
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            showLeads(leads);
        }
    }

}
