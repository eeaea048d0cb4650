/*
 * Shows the post-repo leads for the logged-in user. It fetches them from "post/v1/completedleads",
 * rebuilds the local database cache from the result, and falls back to the cached rows when there
 * is no network. Callbacks from the list adapter drive the per-lead actions: opening a report
 * link, cancelling with remarks, starting StepOneScreen for post-police or repo-kit work, and
 * emailing or downloading the police intimation letter. The ymsId and contractNo fields hold the
 * lead last acted on, and later dialogs, requests and updateLeadStatus read them. onCreateView
 * binds the views first, then onActivityCreated triggers the first load.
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

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.audit.model.ClientConfig;
import app.audit.model.InspectionRecord;
import app.dialogs.CommonDialog;
import app.dialogs.ProgressHud;
import app.network.JsonRequestTask;
import app.network.NetworkUtils;
import app.ui.ClientListAdapter2;
import app.ui.CompletedAdapter;
import util.AppUtils;
import util.FileDownloader;
import util.PrefHelper;
import util.YmsDatabaseHelper;

import com.telvotia.app.yms.R;
import com.telvotia.app.yms.screen.AppConfig;
import com.telvotia.app.yms.screen.HomeScreen;
import com.telvotia.app.yms.screen.StepOneScreen;

import threading.ThreadUtils;
import tasks.AsyncTaskBase;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the swipe-refresh listener and as the click listener for three views: the client name
 * text, the client drop-down background and the client refresh icon.
 */
public class PostRepoFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener{

    /**
     * Holds the bundle from getArguments; onItemClick later reuses the same bundle to carry the
     * "link" string onward.
     */
    protected Bundle arguments;
    protected Toolbar toolbar;
    /**
     * Read from the "client_role" preference and sent as "clientId" on every request;
     * AppUtils.isSpecialCode of it is passed to every JsonRequestTask and every database call.
     */
    private  int clientRole;

    /**
     * ymsId and contractNo are set by each adapter callback before the dialog or request that uses
     * them; letterUrl is filled by fetchPoliceLetter just before downloadPoliceLetter reads it;
     * serverTime comes from the latest fetch response.
     */
    private String loginId, clientName, requestType, responseStatus, serverTime,
            ymsId, contractNo, postRepoStatus, letterUrl;

    /**
     * Scratch record reused while parsing each lead in fetchCompletedLeads.
     */
    private InspectionRecord currentLead;
    /**
     * Replaced wholesale by each fetch or offline load, on a background thread, and then handed to
     * showLeads on the main thread.
     */
    private List<InspectionRecord> leadList;
    private YmsDatabaseHelper database;
    private ProgressHud loadingDialog;

    /**
     * Holds whichever dialog was created most recently (cancel or police letter); the network
     * callbacks show progress on it and dismiss it through this field.
     */
    private CommonDialog dialog;
    /**
     * Assigned in onAttach and cast to HomeScreen in bindViews and in the item-click callback, so
     * the host activity must be a HomeScreen.
     */
    private Context context;
    private Intent intent;

    private CompletedAdapter leadAdapter;
    private ClientListAdapter2 clientAdapter;
    private LinearLayout clientListLayout;
    private EditText searchEdit, clientSearchEdit;
    /**
     * Kept so it can be detached from the search box, which belongs to the activity toolbar and
     * lives longer than this fragment's view.
     */
    private TextWatcher searchWatcher;
    private TextView clientNameText, headerText, countText, timeText, emptyView;
    private ListView clientListView;
    private ImageView refreshButton;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipeRefresh;
    /**
     * Defaults to true; onCreateView overrides it from the "isLoad" argument.
     */
    private boolean loadOnStart = true;
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.client_name_txt_post_repo_fragment:
                // Opening the drop-down rebuilds the adapter from the clients currently in the
                // database; a second tap on the name simply hides it.
                if (clientListLayout.getVisibility() == View.GONE) {
                    clientListLayout.setVisibility(View.VISIBLE);
                    clientListLayout.bringToFront();
                    List<ClientConfig> clients = database.getAllClients();
                    // The lambda's argument is used as an index into clients; the row's
                    // getAdvancedYms flag picks 13 or 2 as the second argument. For example,
                    // tapping row 0 whose config is advanced passes that client's id as a string
                    // together with 13.
                    clientAdapter = new ClientListAdapter2(getContext(), clients, clientId -> {
                        boolean advance = clients.get(clientId).getAdvancedYms();
                        ((HomeScreen)getActivity()).lookupClientAndNavigate(String.valueOf(clients.get(clientId).getClientId()), advance ? 13 : 2, 0);
                    });
                    clientListView.setAdapter(clientAdapter);
                } else
                    clientListLayout.setVisibility(View.GONE);
                break;
            // The drop-down layout is itself registered as a click target, so tapping its
            // background closes it.
            case R.id.clientlist_dropdown_ground_post_repo_fragment:
                if (clientListLayout.getVisibility() == View.VISIBLE)
                    clientListLayout.setVisibility(View.GONE);
                break;

            // Acts on the adapter built the last time the drop-down was opened from the client
            // name.
            case R.id.iv_clientlist_refresh_post_repo_fragment:
                clientAdapter.loadClients();
                break;
        }

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);
        // searchEdit comes from the activity toolbar in bindViews, so the hint is set only after
        // onCreateView has run.
        searchEdit.setHint(getResources().getString(R.string.search));
        // When loadOnStart is false, nothing is fetched until the user pulls to refresh.
        if (loadOnStart) {
            loadLeads();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            super.onActivityResult(requestCode, resultCode, data);
            // startPostPolice uses request code 118 only for type "2" with status "1"; a RESULT_OK
            // here moves the lead with the current ymsId to status "2". Any exception thrown while
            // doing so is printed and swallowed.
            if (requestCode == 118 && resultCode == Activity.RESULT_OK) {
                updateLeadStatus("2");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Stored for use by the database helper, dialogs and network calls, all of which are
        // created after attach.
        this.context = activity;
    }

    @Override
    public void onDestroyView() {
        // The toolbar search box outlives this view; without removing the watcher, typing there
        // would keep filtering an adapter tied to a destroyed view.
        if (searchEdit != null && searchWatcher != null) {
            searchEdit.removeTextChangedListener(searchWatcher);
        }
        searchWatcher = null;
        super.onDestroyView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_post_repo, container, false);

        try {
            // A new database helper is created each time the view is created, using the context
            // stored in onAttach.
            database = new YmsDatabaseHelper(context);
            arguments = getArguments();

            if (arguments != null) {
                if (arguments.containsKey("login_id")){
                    this.loginId = arguments.getString("login_id");
                }
            }

            // "postpolice" serves both as the "reqfrom" value of the list request and as the type
            // key for cached rows in the database.
            requestType = "postpolice";
            if (arguments == null) {
                loadOnStart = true;
            } else {
                // Loading is skipped only when "isLoad" is present and false. For example,
                // arguments holding isLoad=false give loadOnStart false, while arguments without
                // that key give true.
                loadOnStart = !arguments.containsKey("isLoad") || arguments.getBoolean("isLoad");
            }
            clientRole = PrefHelper.getIntPref(AppConfig.getInstance(), "client_role");
            clientName = PrefHelper.getStringPref(AppConfig.getInstance(), "client_name");

            // bindViews catches its own exceptions; if it fails, the listener setup below throws,
            // the outer catch handles it, and the inflated view is still returned.
            bindViews(view);

            clientSearchEdit.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Filtering runs only while the fragment is attached, the client adapter
                    // exists and the drop-down is showing; otherwise typed text is ignored.
                    if (isAdded()) {
                        if (clientAdapter != null) {
                            if (clientListLayout != null && clientListLayout.getVisibility() == View.VISIBLE) {
                                clientAdapter.getFilter().filter(s.toString());
                            }
                        }
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });

            clientNameText.setText(clientName);

            clientNameText.setOnClickListener(this);
            // Routes background taps on the drop-down to onClick, which hides it.
            clientListLayout.setOnClickListener(this);
            refreshButton.setOnClickListener(this);
            swipeRefresh.setOnRefreshListener(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return view;
    }

    /**
     * Reads ymsId and contractNo as set by onCancel just before, and shows them in the dialog.
     */
    private void showCancelDialog() {
        dialog = new CommonDialog(context, CommonDialog.DialogType.REPO_OR_YARD_CANCEL_REQUEST,
                "Repo Entry Cancellation", ymsId, contractNo,
                "Okay",
                new CommonDialog.OnRemarksListener() {
                    @Override
                    public void onClose() {
                        dialog.dismiss();
                    }

                    @Override
                    public void onRemarksSubmitted(String remarks) {
                        // The dialog stays open while the request runs; sendCancelRequest
                        // dismisses it only when the server reports success.
                        sendCancelRequest(remarks);
                    }
                });
        dialog.show();
    }

    private void sendCancelRequest(final String comment) {
        if (NetworkUtils.isNetworkAvailable(context)) {
            try {
                HashMap<String, String> params = new HashMap<>();
                params.put("userid", loginId);
                params.put("yms_id", ymsId);
                params.put("contract_no", contractNo);
                // The cancel request uses reqtype "ra", whereas the list and letter requests use
                // "postpolice".
                params.put("reqtype", "ra");
                params.put("remarks", comment);
                params.put("consultant_name", PrefHelper.getStringPref(AppConfig.getInstance(), "username"));
                params.put("consultant_no", PrefHelper.getStringPref(AppConfig.getInstance(), "mob_number"));
                params.put("clientId", String.valueOf(clientRole));

                // Progress is shown on the open dialog and hidden again on every failure path, so
                // the user can retry from the same dialog.
                dialog.setProgressVisibility(View.VISIBLE);

                JsonRequestTask requestTask = new JsonRequestTask(
                        context,
                        false,
                        new JsonRequestTask.JsonResponseListener() {
                            @Override
                            public void onSuccess(JSONObject json) {
                                String status = json.optString("response_status");
                                String message = json.optString("message");

                                // Status is compared with "TRUE" case-insensitively. On success
                                // the whole list is reloaded, so the cancelled lead's new state
                                // comes from the server rather than being patched locally.
                                if (status.equalsIgnoreCase("TRUE")) {
                                    dialog.dismiss();
                                    AppUtils.showSnackbar(context, message, 0);
                                    loadLeads();
                                } else {
                                    dialog.setProgressVisibility(View.GONE);
                                    AppUtils.showToastText(context, message);
                                }
                            }

                            @Override
                            public void onError(String errorMessage) {
                                dialog.setProgressVisibility(View.GONE);
                                AppUtils.showToastText(context, errorMessage);
                            }
                        },
                        params,
                        "post/v1/cancelrequest",
                        "POST",
                        AppUtils.isSpecialCode(clientRole),
                        AppUtils.isSpecialCode(clientRole)
                );

                requestTask.execute();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // Offline, nothing is sent and the cancel dialog stays open.
            AppUtils.showNetworkErrorSnackbar(context);
        }
    }

    /**
     * With no network, the cached rows from the last successful fetch are shown, after the refresh
     * spinner is stopped.
     */
    private void loadLeads() {
        if (NetworkUtils.isNetworkAvailable(context)) {
            fetchCompletedLeads();
        } else {
            if (swipeRefresh != null) {
                swipeRefresh.setRefreshing(false);
            }

            AppUtils.showNetworkErrorSnackbar(context);
            // If no network, load from offline storage
            new LoadLeadsTask().execute();
        }
    }

    /**
     * Removes a leftover or partial file so that openPoliceLetter does not later treat it as a
     * finished download; the result of delete is ignored.
     */
    private void deleteFile(File pdfFile) {
        if (pdfFile.exists()) {
            pdfFile.delete();
        }
    }

    /**
     * Depends on letterUrl having just been set by fetchPoliceLetter; the progress shown there
     * stays visible until this download ends.
     */
    private void downloadPoliceLetter(final File pdfFile,
                                      final String fileName) {
        if (NetworkUtils.isNetworkAvailable(context)) {
            dialog.setProgressVisibility(View.VISIBLE);

            new FileDownloader(pdfFile, letterUrl, new FileDownloader.DownloadListener() {

                @Override
                public void onStart() {

                }

                @Override
                public void onSuccess() {
                    // The snackbar text shows the folder, obtained by removing the file name from
                    // the absolute path. For example, ".../Post/123_C9.pdf" becomes ".../Post/".
                    // The lead's status is then set to "1".
                    dialog.dismiss();
                    AppUtils.showPdfOpenSnackbar(
                            context,
                            "Post Police Letter '" + fileName + "' stored to" + pdfFile.getAbsolutePath().replace(fileName, ""),
                            pdfFile.getAbsolutePath(),
                            0);
                    updateLeadStatus("1");
                }

                @Override
                public void onFailure() {
                    dialog.dismiss();
                    // A failed download deletes the file so that the next attempt goes back to the
                    // server.
                    deleteFile(pdfFile);
                    AppUtils.showSnackbar(
                            context,
                            "Post Police Letter download failed! Please try again.",
                            0);
                }
            });
        } else {
            // Offline, any existing file is deleted and nothing is downloaded.
            deleteFile(pdfFile);
            AppUtils.showNetworkErrorSnackbar(context);
        }
    }

    /**
     * The file is named "<ymsId>_<contractNo>.pdf" inside the client's letter folder. For example,
     * ymsId "123" and contractNo "C9" give "123_C9.pdf". If that file already exists it is offered
     * without any network call and without changing the lead status; otherwise its URL is fetched
     * first.
     */
    private void openPoliceLetter() {
        String fileName = String.format("%s.pdf", ymsId + "_" + contractNo);
        String parentDir = AppUtils.getPostpoliceLetterDir(context, clientName);
        File pdfFile = new File(parentDir, fileName);

        if (pdfFile.exists()) {
            dialog.dismiss();
            AppUtils.showPdfOpenSnackbar(context,
                    "Post Police Letter '" + fileName + "' stored to" + pdfFile.getAbsolutePath().replace(fileName, ""),
                    pdfFile.getAbsolutePath(),
                    0);
        } else {
            fetchPoliceLetter(pdfFile, fileName);
        }
    }

    /**
     * Asks the server to email the letter; on success the lead's status becomes "1", the same as
     * after a successful download.
     */
    private void emailPoliceLetter(String email) {
        if (NetworkUtils.isNetworkAvailable(context)) {
            try {
                HashMap<String, String> params = new HashMap<>();
                params.put("userid", loginId);
                params.put("yms_id", ymsId);
                params.put("contract_no", contractNo);
                params.put("type", "email");
                params.put("emailid", email);
                params.put("reqtype", "postpolice");
                params.put("clientId", String.valueOf(clientRole));
                dialog.setProgressVisibility(View.VISIBLE);
                JsonRequestTask requestTask = new JsonRequestTask(context, false,
                        new JsonRequestTask.JsonResponseListener() {
                            @Override
                            public void onSuccess(JSONObject m) {
                                String status = m.optString("response_status");
                                String message = m.optString("message");
                                if (status.equalsIgnoreCase("TRUE")) {
                                    dialog.dismiss();
                                    AppUtils.showSnackbar(context, message, 0);
                                    updateLeadStatus("1");
                                } else {
                                    dialog.setProgressVisibility(View.GONE);
                                    AppUtils.showToastText(context, message);
                                }
                            }

                            @Override
                            public void onError(String m) {
                                dialog.setProgressVisibility(View.GONE);
                                AppUtils.showToastText(context, m);
                            }
                        }, params, "post/v1/postPoliceLetter", "POST",AppUtils.isSpecialCode(clientRole),AppUtils.isSpecialCode(clientRole));

                requestTask.execute();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            AppUtils.showNetworkErrorSnackbar(context);
        }
    }

    /**
     * First step of the download path: this request returns "postpolice_letter_url", and only a
     * TRUE response continues to downloadPoliceLetter.
     */
    private void fetchPoliceLetter(final File pdfFile,
                                   final String fileName) {
        if (NetworkUtils.isNetworkAvailable(context)) {
            try {
                HashMap<String, String> params = new HashMap<>();
                params.put("userid", loginId);
                params.put("yms_id", ymsId);
                params.put("clientId", String.valueOf(clientRole));
                dialog.setProgressVisibility(View.VISIBLE);
                JsonRequestTask requestTask = new JsonRequestTask(context, false, new JsonRequestTask.JsonResponseListener() {
                    @Override
                    public void onSuccess(JSONObject m) {
                        String status = m.optString("response_status");
                        String message = m.optString("message");
                        if (status.equalsIgnoreCase("TRUE")) {
                            // optString gives "" when the URL key is absent, and that value is
                            // still passed on to the download.
                            letterUrl = m.optString("postpolice_letter_url");
                            downloadPoliceLetter(pdfFile, fileName);
                        } else {
                            dialog.setProgressVisibility(View.GONE);
                            // A failed lookup deletes the target file, matching the
                            // download-failure path.
                            deleteFile(pdfFile);
                            AppUtils.showToastText(context, message);
                        }
                    }

                    @Override
                    public void onError(String m) {
                        dialog.setProgressVisibility(View.GONE);
                        deleteFile(pdfFile);
                        AppUtils.showToastText(context, m);
                    }
                }, params, "post/v1/getPostPoliceLetter", "POST",AppUtils.isSpecialCode(clientRole),AppUtils.isSpecialCode(clientRole));
                requestTask.execute();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            deleteFile(pdfFile);
            AppUtils.showNetworkErrorSnackbar(context);
        }
    }

    /**
     * Re-enables the search box that showEmptyState disabled, and stops the refresh spinner.
     */
    private void showLeadList() {
        searchEdit.setEnabled(true);
        recyclerView.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);

        if (swipeRefresh != null) {
            swipeRefresh.setRefreshing(false);
        }
    }

    /**
     * Takes the toolbar and search box from the HomeScreen activity, so searchEdit is shared with
     * whatever else uses that toolbar; it is cleared and made visible each time the view is built.
     */
    private void bindViews(View view) {
        try {
            toolbar = ((HomeScreen) context).toolBar;
            ((HomeScreen) context).showHomeToolbar();
                  clientNameText = view.findViewById(R.id.client_name_txt_post_repo_fragment);
                clientListLayout = view.findViewById(R.id.clientlist_dropdown_ground_post_repo_fragment);
                clientSearchEdit = view.findViewById(R.id.edtxt_search_client_post_repo_fragment);
                refreshButton = view.findViewById(R.id.iv_clientlist_refresh_post_repo_fragment);
                clientListView = view.findViewById(R.id.clientdropdown_listview_post_repo_fragment);
               headerText = view.findViewById(R.id.txt_header_post_repo_fragment);
               countText = view.findViewById(R.id.txt_count_post_repo_fragment);
                timeText = view.findViewById(R.id.txt_time_post_repo_fragment);
                recyclerView = view.findViewById(R.id.recycler_view_post_repo_fragment);
                emptyView = view.findViewById(R.id.empty_view_post_repo_fragment);
               // Looked up in the toolbar, not the inflated layout, which is why onDestroyView has
               // to detach the watcher.
               searchEdit = toolbar.findViewById(R.id.edtxt_search);
            toolbar.findViewById(R.id.layout).setVisibility(View.VISIBLE);
            searchEdit.setText("");
            searchEdit.setVisibility(View.VISIBLE);
           swipeRefresh = view.findViewById(R.id.swipe_refresh_post_repo_fragment);
            headerText.setText(R.string.post_repo_caps);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The response is parsed and written to the database on a background thread, and the views are
     * updated through runOnMainThread.
     */
    private void fetchCompletedLeads() {
        try {
            HashMap<String, String> params = new HashMap<>();
            params.put("userid", loginId);
            params.put("reqfrom", requestType);
            params.put("clientId", String.valueOf(clientRole));
            JsonRequestTask requestTask = new JsonRequestTask(context, new JsonRequestTask.JsonResponseListener() {
                @Override
                public void onSuccess(final JSONObject m) {
                    ThreadUtils.runInBackground(new Runnable() {
                        public void run() {
                            try {
                                responseStatus = m.getString("response_status");
                                // serverTime falls back to "" when the key is absent, and is shown
                                // in timeText by showLeads or showEmptyState.
                                serverTime = m.has("serverTime") ? m.getString("serverTime") : "";

                                if (responseStatus.equalsIgnoreCase("TRUE")) {
                                    // Cached rows of this type are cleared before reinserting, so
                                    // the cache mirrors the latest server list; a non-TRUE
                                    // response also clears them.
                                    database.deleteRequestsByType(requestType, AppUtils.isSpecialCode(clientRole));

                                    leadList = new ArrayList<>();
                                    // A missing "lead" array throws JSONException after the cache
                                    // has been cleared, which leads to the empty state.
                                    JSONArray leads = m.getJSONArray("lead");

                                    for (int i = 0; i < leads.length(); i++) {
                                        JSONObject responseLead = leads.getJSONObject(i);
                                        currentLead = new InspectionRecord();

                                        // Server fields are stored through setters with unrelated
                                        // names: yms_id goes to the record key, prospect_no to the
                                        // branch code (read back as the contract number), and so
                                        // on. getString throws on a missing yms_id or prospect_no,
                                        // which aborts the whole parse.
                                        currentLead.setRecordKey(responseLead.getString("yms_id"));
                                        currentLead.setBranchCode(responseLead.getString("prospect_no"));
                                        currentLead.setChassisNo(responseLead.has("make") ? responseLead.getString("make") : "");
                                        currentLead.setEngineNo(responseLead.has("model") ? responseLead.getString("model") : "");
                                        currentLead.setOwnerName(responseLead.has("variant") ? responseLead.getString("variant") : "");
                                        currentLead.setOwnerAddress(responseLead.has("year") ? responseLead.getString("year") : "");
                                        currentLead.setColour(responseLead.has("kilometer") ? responseLead.getString("kilometer") : "");
                                        currentLead.setFuelType(responseLead.has("ownership") ? responseLead.getString("ownership") : "");
                                        currentLead.setTransmission(responseLead.has("location") ? responseLead.getString("location") : "");
                                        currentLead.setOdometer(responseLead.has("front") ? responseLead.getString("front") : "");
                                        // A missing leadDateTime is passed as "NA" to
                                        // formatDateString, while repoDate goes through optString,
                                        // which gives "" when the key is absent.
                                        currentLead.setInspectionDate(AppUtils.formatDateString(responseLead.has("leadDateTime") ? responseLead.getString("leadDateTime") : "NA"));
                                        currentLead.setInspectorName(AppUtils.formatDateOrNA(responseLead.optString("repoDate")));
                                        currentLead.setRemarks(responseLead.optString("reg_no"));

                                        // optString gives "" for absent keys, and only empty
                                        // values are replaced by the role-based defaults below.
                                        String postAccessLevel = responseLead.optString("cancel_status");
                                        String repoKit = responseLead.optString("completed_repokit_status");
                                        String signedRepo = responseLead.optString("upload_signed_repo_kit_status");
                                        String locationDZ = responseLead.optString("postrepo_type");
                                        String uploadStatus = responseLead.optString("post_repo_status");


                                        // The "is_RMS" preference is checked first, then
                                        // clientRole 1, then 19; any other role keeps the empty
                                        // strings. For example, role 19 without RMS and with no
                                        // postrepo_type stores location "2".
                                        if (PrefHelper.getBooleanPref(AppConfig.getInstance(), "is_RMS")) {
                                            postAccessLevel = postAccessLevel.isEmpty() ? "1" : postAccessLevel;
                                            repoKit = repoKit.isEmpty() ? "1" : repoKit;
                                            signedRepo = signedRepo.isEmpty() ? "1" : signedRepo;
                                            locationDZ = locationDZ.isEmpty() ? "0" : locationDZ;
                                            uploadStatus = uploadStatus.isEmpty() ? "1" : uploadStatus;
                                        } else if (clientRole == 1) {
                                            postAccessLevel = postAccessLevel.isEmpty() ? "1" : postAccessLevel;
                                            repoKit = repoKit.isEmpty() ? "0" : repoKit;
                                            signedRepo = signedRepo.isEmpty() ? "1" : signedRepo;
                                            locationDZ = locationDZ.isEmpty() ? "1" : locationDZ;
                                            uploadStatus = uploadStatus.isEmpty() ? "0" : uploadStatus;
                                        } else if (clientRole == 19) {
                                            postAccessLevel = postAccessLevel.isEmpty() ? "0" : postAccessLevel;
                                            repoKit = repoKit.isEmpty() ? "0" : repoKit;
                                            signedRepo = signedRepo.isEmpty() ? "0" : signedRepo;
                                            locationDZ = locationDZ.isEmpty() ? "2" : locationDZ;
                                            uploadStatus = uploadStatus.isEmpty() ? "1" : uploadStatus;
                                        }

                                        // Cancel status
                                        currentLead.setStatus(postAccessLevel);
                                        // RePoKit completed or not
                                        currentLead.setCategory(repoKit);
                                        // RePoKit signed copy uploaded or not
                                        currentLead.setGrade(signedRepo);
                                        // Post repo type
                                        currentLead.setLocation(locationDZ);
                                        // Post repo status
                                        currentLead.setNote(uploadStatus);

                                        // Each record is cached and listed in server order;
                                        // leadList is built only on this background thread before
                                        // being handed to the main thread.
                                        database.insertRequest(requestType, currentLead, AppUtils.isSpecialCode(clientRole));
                                        leadList.add(currentLead);
                                    }

                                    // View changes must happen on the main thread, so the finished
                                    // list is posted there.
                                    ThreadUtils.runOnMainThread(new Runnable() {
                                        public void run() {
                                            showLeads(leadList);
                                        }
                                    });
                                } else {
                                    database.deleteRequestsByType(requestType, AppUtils.isSpecialCode(clientRole));
                                    ThreadUtils.runOnMainThread(new Runnable() {
                                        public void run() {
                                            showEmptyState();
                                        }
                                    });
                                }
                            } catch (JSONException e) {
                                // A malformed response shows the empty state; rows inserted before
                                // the failure stay in the database.
                                ThreadUtils.runOnMainThread(new Runnable() {
                                    public void run() {
                                        showEmptyState();
                                    }
                                });
                                e.printStackTrace();
                            }
                        }
                    });
                }

                @Override
                public void onError(String m) {
                    // On a request error the cache is not cleared, so a later offline load can
                    // still show the previous rows.
                    showEmptyState();
                    AppUtils.showToastText(context, m);
                }
            }, params, "post/v1/completedleads", "POST",AppUtils.isSpecialCode(clientRole),AppUtils.isSpecialCode(clientRole));
            requestTask.execute();
        } catch (Exception e) {
            e.printStackTrace();
            // Reached only if building or starting the request throws.
            showEmptyState();
        }
    }

    /**
     * Sends the same extras as startRepoKitSubmit plus the post-repo type and status; the local
     * postRepoStatus shadows the field of the same name.
     */
    private void startPostPolice(InspectionRecord lead) {
        String page = "1", postRepoType, postRepoStatus;
        int leadFrom = 1;
        intent = new Intent(getActivity(), StepOneScreen.class);
        intent.putExtra("login_id", loginId);
        intent.putExtra("req_type", "postpolice");
        intent.putExtra("page_no", page);
        intent.putExtra("lead_from", leadFrom);
        intent.putExtra("yms_id", lead.getRecordKey());
        intent.putExtra("contract_no", lead.getBranchCode());
        intent.putExtra("lead_date", lead.getInspectionDate());
        intent.putExtra("repo_date", lead.getInspectorName());

        // The location and note fields carry the post-repo type and status, as stored during
        // parsing.
        postRepoType = lead.getLocation();
        postRepoStatus = lead.getNote();

        intent.putExtra("postrepo_type", postRepoType);
        intent.putExtra("postrepo_status", postRepoStatus);

        // The intent with request code 118 is used to get the activityResult method called.
        // Let's update the lead status based on whether the intent is started with this request code.
        if (postRepoType.equalsIgnoreCase("2") && postRepoStatus.equalsIgnoreCase("1")) {
            // After RESULT_OK, onActivityResult moves this lead from status "1" to "2".
            startActivityForResult(intent, 118);
        } else {
            startActivity(intent);
        }
    }

    /**
     * Opens StepOneScreen with req_type "repokitsubmit" and does not wait for a result, so the
     * list changes only after a reload.
     */
    private void startRepoKitSubmit(InspectionRecord lead) {
        String page = "1";
        int leadFrom = 1;
        intent = new Intent(getActivity(), StepOneScreen.class);
        intent.putExtra("login_id", loginId);
        intent.putExtra("req_type", "repokitsubmit");
        intent.putExtra("page_no", page);
        intent.putExtra("lead_from", leadFrom);
        intent.putExtra("yms_id", lead.getRecordKey());
        intent.putExtra("contract_no", lead.getBranchCode());
        intent.putExtra("lead_date", lead.getInspectionDate());
        intent.putExtra("repo_date", lead.getInspectorName());
        startActivity(intent);
    }

    /**
     * Builds a new adapter on every call; an empty list goes to the empty state instead.
     */
    private void showLeads(final List<InspectionRecord> leadList) {
        try {
            if (leadList.size() > 0) {
                showLeadList();
                // Shows the count with a leading dash. For example, 5 leads give "- 5".
                String count = "- " + String.valueOf(leadList.size());
                countText.setText(count);
                timeText.setText(serverTime);

                leadAdapter = new CompletedAdapter(context, leadList, requestType, countText);

                RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(context);
                recyclerView.setLayoutManager(mLayoutManager);
                // The cache size equals the list size, so no row view is recycled while scrolling.
                recyclerView.setItemViewCacheSize(leadList.size());
                recyclerView.setAdapter(leadAdapter);
                leadAdapter.notifyDataSetChanged();

                leadAdapter.setListener(new CompletedAdapter.CompletedListener() {
                    @Override
                    public void onItemClick(InspectionRecord leadFromList) {
                        // The report link is the "report_url" preference followed by the lead's
                        // query. For example, key "123" with role 19 appends
                        // "ymsid=123&reqtype=ra&clientId=19".
                        if (NetworkUtils.isNetworkAvailable(context)) {
                            String link = PrefHelper.getStringPref(AppConfig.getInstance(), "report_url") + "ymsid="
                                    + leadFromList.getRecordKey() + "&reqtype=ra&clientId=" + clientRole;
                            // The link is written into this fragment's own arguments bundle, or a
                            // new one when there is none, which is then passed on to the
                            // destination screen.
                            if (arguments == null) {
                                arguments = new Bundle();
                            }
                            arguments.putString("link", link);
                            ((HomeScreen) context).navigateTo(9, arguments);
                        } else {
                            AppUtils.showNetworkErrorSnackbar(context);
                        }
                    }
                    @Override
                    public void onCancel(InspectionRecord leadFromList) {
                        // Stores the lead so that showCancelDialog and sendCancelRequest can read
                        // it.
                        ymsId = leadFromList.getRecordKey();
                        contractNo = leadFromList.getBranchCode();
                        showCancelDialog();
                    }

                    @Override
                    public void onPost(InspectionRecord leadFromList) {
                        // These fields are set before the screen starts, so a later
                        // onActivityResult can find the lead by ymsId.
                        ymsId = leadFromList.getRecordKey();
                        contractNo = leadFromList.getBranchCode();
                        startPostPolice(leadFromList);
                    }

                    @Override
                    public void onRepokit(InspectionRecord leadFromList) {
                        ymsId = leadFromList.getRecordKey();
                        contractNo = leadFromList.getBranchCode();
                        startRepoKitSubmit(leadFromList);

                    }
                    @Override
                    public void onPoliceIntimation(InspectionRecord leadFromList) {

                        ymsId = leadFromList.getRecordKey();
                        contractNo = leadFromList.getBranchCode();
                        postRepoStatus = leadFromList.getNote();

                        // Email goes to emailPoliceLetter, download goes to openPoliceLetter, and
                        // cancel only dismisses; both email and download read the ymsId and
                        // contractNo set just above.
                        dialog = new CommonDialog(context, CommonDialog.DialogType.REPO_KIT,
                                "Police Intimation Letter", ymsId, contractNo,
                                new CommonDialog.OnEmailListener() {
                                    @Override
                                    public void onEmailSubmitted(String emailId) {
                                        emailPoliceLetter(emailId);
                                    }

                                    @Override
                                    public void onDownloadRequested() {
                                        openPoliceLetter();
                                    }

                                    @Override
                                    public void onCancel() {
                                        dialog.dismiss();
                                    }
                                });
                        dialog.show();
                    }
                  });

                // The previous watcher is removed so that repeated loads do not stack several
                // filters on the shared toolbar search box.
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
                        if (isAdded()) {
                            if (leadAdapter != null) {
                                // The full current text is filtered after each edit; an empty
                                // string is passed through to the adapter as is.
                                leadAdapter.filter(s.toString());
                            }
                        }
                    }
                };
                searchEdit.addTextChangedListener(searchWatcher);
            } else {
                showEmptyState();
            }
        } catch (Exception e) {
            showEmptyState();
            e.printStackTrace();
        }
    }

    /**
     * Disables search and sets the count to the zero resource; timeText still shows the last
     * serverTime value.
     */
    private void showEmptyState() {
        searchEdit.setEnabled(false);
        timeText.setText(serverTime);
        recyclerView.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);

        if (swipeRefresh != null) {
            swipeRefresh.setRefreshing(false);
        }

        countText.setText(R.string.zero);
    }

    /**
     * Searches only the adapter's filtered items and updates the first key that matches
     * case-insensitively, in memory and in the database. A lead hidden by the current search is
     * left unchanged.
     */
    private void updateLeadStatus(String newStatus) {
        List<InspectionRecord> filteredList = leadAdapter.getFilteredItems();

        for (int i = 0; i < filteredList.size(); i++) {
            if (filteredList.get(i).getRecordKey().equalsIgnoreCase(ymsId)) {
                filteredList.get(i).setNote(newStatus);
                database.updatePostRepoStatus(ymsId, requestType, newStatus, AppUtils.isSpecialCode(clientRole));
                leadAdapter.notifyDataSetChanged();
                break;
            }
        }
    }

    @Override
    public void onRefresh() {
        // Clearing the search text fires the watcher, which resets the filter before the reload.
        searchEdit.setText("");

        if (swipeRefresh != null) {
            // The spinner is stopped at once rather than when the load finishes; loadLeads and the
            // show methods stop it again.
            swipeRefresh.setRefreshing(false);
        }

        loadLeads();
    }

    /**
     * Offline load: shows a progress HUD, reads the cached rows of this type in the background,
     * then passes them to showLeads.
     */
    private class LoadLeadsTask extends AsyncTaskBase<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loadingDialog = ProgressHud.show(context, "", true, false);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            leadList = new ArrayList<>();
            // Reads the same type and isSpecialCode partition that fetchCompletedLeads writes.
            leadList = database.getRequestsByType(requestType, AppUtils.isSpecialCode(clientRole));
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            // The HUD is dismissed before showLeads, even when the cache is empty and the empty
            // state follows.
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }

            showLeads(leadList);
        }
    }
}
