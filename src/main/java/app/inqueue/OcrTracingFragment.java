/*
 * Shows locally stored scanned vehicle records in a searchable list, lets the user capture more
 * with the camera, and sends each record on to a report, pre-police, repo, image, post-repo or
 * repo-kit action. Camera results arrive in onActivityResult. They are parsed and inserted into
 * the local database, then posted to a status endpoint whose reply overwrites the stored rows
 * before the list is reloaded by LoadLeadsTask. Each row action first refreshes that one record
 * from the server; if it came back changed and a form was requested, only a toast is shown,
 * otherwise openLead runs after a client lookup on the host screen. Fields such as itemId, ymsId,
 * contractNo, clientId, folderName, preRepoStatus and repoKitType carry the selected record from
 * openLead to the later dialog, download and result callbacks, so openLead must run before those
 * callbacks.
 */
package app.inqueue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.audit.model.VehicleDetails2;
import app.dialogs.CommonDialog;
import app.dialogs.ProgressHud;
import app.network.JsonRequestTask;
import app.network.NetworkUtils;
import app.ui.StockListAdapter;
import util.AppUtils;
import util.FileDownloader;
import util.PrefHelper;
import util.YmsDatabaseHelper;
import tasks.AsyncTaskBase;

import com.telvotia.app.yms.R;
import com.telvotia.app.yms.screen.AppConfig;
import com.telvotia.app.yms.screen.HomeScreen;
import com.telvotia.app.yms.screen.NativeLib;
import com.telvotia.app.yms.screen.StepOneScreen;
import com.telvotia.app.yms.screen.StepThreeScreen;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click and pull-to-refresh listener: onClick dispatches on the view id of the
 * clear-all and capture buttons, and onRefresh reloads from the database.
 */
public class OcrTracingFragment extends Fragment
        implements View.OnClickListener,
        SwipeRefreshLayout.OnRefreshListener {

    /**
     * Holds the list last read from the database by LoadLeadsTask; parseLprRecords replaces it for
     * a time with only the newly inserted records before their status request.
     */
    protected List<VehicleDetails2> leads;
    protected Toolbar toolbar;
    /**
     * Read from preferences in onCreateView and sent as userid in every request and as login_id to
     * every launched screen.
     */
    protected String loginId;
    /**
     * Set in onAttach to the host activity; bindViews and openLead cast it to HomeScreen, so the
     * fragment works only when hosted by that screen.
     */
    private Context context;

    private TextView emptyView;
    private TextView countView;
    private EditText searchField;
    /**
     * Kept so that showLeads and onDestroyView can remove the previous watcher; without that, each
     * reload would add another filter listener to the toolbar's search field.
     */
    private TextWatcher searchWatcher;

    private YmsDatabaseHelper database;
    /**
     * Shared by the clear-all confirmation and the repo-kit dialog; the download and email
     * callbacks change progress on, or dismiss, whichever dialog was assigned here last.
     */
    private CommonDialog dialog;

    private Intent nextIntent;
    /**
     * Shown in LoadLeadsTask.onPreExecute and dismissed in its onPostExecute.
     */
    private ProgressHud loadingDialog;
    /**
     * Passed as req_type into the report URL, the image screen and the repo form; the pre-police
     * and post-repo flows send their own fixed values instead.
     */
    private String reqType = "ra";
    private ImageView ocrCaptureButton;
    private ImageView clearAllButton;
    private SwipeRefreshLayout swipeRefresh;
    private RecyclerView recyclerView;
    /**
     * Rebuilt on every showLeads call; the status, repo-kit and pre-police updates edit its
     * visible items in place and then notify it.
     */
    private StockListAdapter leadAdapter;

    /**
     * Selection state copied from a lead in openLead; markPostRepoDone and onPrePoliceResult find
     * rows by itemId, and the repo-kit requests read ymsId, contractNo, clientId and folderName.
     */
    private long itemId;
    private String ymsId;
    private String contractNo;
    private int clientId;
    private String preRepoStatus;
    private String repoKitType;
    private String repoKitUrl;
    private String folderName;

    /**
     * Removes the target file after a failed or skipped download, so that viewRepoKit, which
     * checks only whether the file exists, does not report it as a stored kit; the result of
     * delete is ignored.
     */
    private void deleteFile(File file) {
        if (file.exists()) {
            file.delete();
        }
    }

    /**
     * Downloads repoKitUrl into repoFile, so the URL must already be set, either from the lead in
     * openLead or from the getRepoKit reply in fetchRepoKitFile. On success the saved path is
     * shown with an open action and the row's kit flag is marked; on failure or without a network
     * the file is removed.
     */
    private void downloadRepoKit(final File repoFile, final String fileName) {
        if (NetworkUtils.isNetworkAvailable(context)) {
            new FileDownloader(
                    repoFile,
                    repoKitUrl,
                    new FileDownloader.DownloadListener() {
                        @Override
                        public void onStart() {
                        }

                        @Override
                        public void onSuccess() {
                            // The dialog is dismissed only once the file is saved, because
                            // fetchRepoKitFile left it open with progress showing.
                            dialog.dismiss();
                            // The folder in the message is the absolute path with the file name
                            // removed, e.g. dir/Client/Y1_C9.pdf gives dir/Client/, while the full
                            // path is passed separately for opening.
                            AppUtils.showPdfOpenSnackbar(
                                    context,
                                    "Repo kit '"
                                            + fileName
                                            + "' stored to"
                                            + repoFile.getAbsolutePath().replace(fileName, ""),
                                    repoFile.getAbsolutePath(),
                                    0
                            );
                            // Marks the record's kit as handled once the file is on disk, as the
                            // email path does after a TRUE reply.
                            markPostRepoDone();
                        }

                        @Override
                        public void onFailure() {
                            // Closes the dialog even on failure, so retrying means choosing the
                            // row's repo-kit action again.
                            dialog.dismiss();
                            deleteFile(repoFile);
                            AppUtils.showSnackbar(
                                    context,
                                    "Repo kit download failed! Please try again.",
                                    0
                            );
                        }
                    }
            );
        } else {
            deleteFile(repoFile);
            AppUtils.showNetworkErrorSnackbar(context);
        }
    }

    /**
     * Builds the file name from ymsId and contractNo, e.g. Y1 and C9 give Y1_C9.pdf in the
     * client's kit folder named by folderName. A file already on disk is only announced; otherwise
     * its URL is requested and the file downloaded.
     */
    private void viewRepoKit() {
        String fileName = String.format("%s.pdf", ymsId + "_" + contractNo);
        String folder = AppUtils.getRepokitDir(context, folderName);
        File file = new File(folder, fileName);

        if (file.exists()) {
            dialog.dismiss();
            AppUtils.showPdfOpenSnackbar(
                    context,
                    "Repo kit '" + fileName + "' stored to" + file.getAbsolutePath().replace(fileName, ""),
                    file.getAbsolutePath(),
                    0
            );
        } else {
            fetchRepoKitFile(file, fileName);
        }
    }

    /**
     * Asks the server to email the kit of the selected record to the given address. On TRUE the
     * dialog closes and the row's kit flag is marked; otherwise the dialog stays open with
     * progress hidden, so the user can try again.
     */
    private void sendRepoKitEmail(String email) {
        if (NetworkUtils.isNetworkAvailable(context)) {
            try {
                String urlVal = "post/v1/repokit";
                String method1 = "POST";
                HashMap<String, String> input = new HashMap<>();
                input.put("userid", loginId);
                input.put("yms_id", ymsId);
                input.put("contract_no", contractNo);
                input.put("type", "email");
                input.put("emailid", email);
                input.put("reqtype", "prepolice");
                input.put("clientId", String.valueOf(clientId));
                // Shows progress inside the open repo-kit dialog while the request runs; every
                // failure branch below hides it again.
                dialog.setProgressVisibility(View.VISIBLE);
                new JsonRequestTask(context, false, new JsonRequestTask.JsonResponseListener() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        String responseStatus = response.optString("response_status");
                        String message = response.optString("message");
                        // The check ignores case, so TRUE and true both succeed; any other value,
                        // including a missing key, which optString returns as an empty string,
                        // counts as failure.
                        if (responseStatus.equalsIgnoreCase("TRUE")) {
                            dialog.dismiss();
                            AppUtils.showSnackbar(
                                    context,
                                    message,
                                    0
                            );
                            markPostRepoDone();
                        } else {
                            dialog.setProgressVisibility(View.GONE);
                            AppUtils.showToastText(context, message);
                        }
                    }

                    @Override
                    public void onError(String error) {
                        dialog.setProgressVisibility(View.GONE);
                        AppUtils.showToastText(context, error);
                    }
                }, input, urlVal, method1, AppUtils.isSpecialCode(clientId), AppUtils.isSpecialCode(clientId)).execute();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else {
            AppUtils.showNetworkErrorSnackbar(context);
        }
    }

    /**
     * Sends each lead's id, type and value to the status endpoint and writes every returned record
     * into the database. With isValidate false, as after a scan, it then reloads the whole list.
     * With isValidate true, as for the one-element lists sent by row actions, it patches the
     * matching visible row and goes on with openForm.
     */
    private void updateLeadStatus(final List<VehicleDetails2> leadList, final boolean isValidate, final String openForm) {
        try {
            JSONArray ll = new JSONArray();
            JSONObject values;
            for (VehicleDetails2 lead : leadList) {
                values = new JSONObject();
                // The type is selectedData with spaces removed and its first letter lower-cased,
                // e.g. "Reg No" becomes "regNo"; an empty selectedData throws at charAt(0), the
                // outer catch logs it and no request is sent.
                String lType = lead.getSelectedData().replaceAll(" ", "");
                lType = Character.toLowerCase(lType.charAt(0)) + lType.substring(1);
                values.put("id", lead.getItemId());
                values.put("type", lType);
                values.put("value", lead.getOutputValue());
                ll.put(values);
            }
            JSONObject params = new JSONObject();
            params.put("userid", loginId);
            params.put("leadList", ll);
            new JsonRequestTask(context, true, new JsonRequestTask.JsonResponseListener() {
                @Override
                public void onSuccess(JSONObject response) {
                    try {
                        // A missing response_status becomes an empty string, which matches neither
                        // TRUE nor FALSE, so nothing is shown.
                        String responseStatus = response.has("response_status") ? response.getString("response_status") : "";
                        if (responseStatus.equalsIgnoreCase("TRUE")) {
                            JSONObject leadInfo;
                            // Declared outside the loop so that after it ends they hold the last
                            // returned record; the validate branch below compares and copies only
                            // those values, which suits the single-lead lists that row actions
                            // send.
                            long leadId = 0;
                            String rmsId = "";
                            String contractNo = "";
                            String regNo = "";
                            String chassisNo = "";
                            String engineNo = "";
                            String leadDateTime = "";
                            String status = "";
                            String clientId = "";
                            String clientName = "";
                            String repoKit = "";
                            String repoStatus = "";
                            String repoDate = "";
                            String repoKitUrl = "";
                            String prePoliceStatus = "";
                            String prePoliceDate = "";
                            JSONArray list = response.optJSONArray("leadStatusList");
                            // A missing leadStatusList makes optJSONArray return null and the loop
                            // is skipped, so the database is left as it was and leadId stays 0.
                            for (int j = 0; list != null && j < list.length(); j++) {
                                leadInfo = list.optJSONObject(j);
                                VehicleDetails2 lead = new VehicleDetails2();
                                leadId = leadInfo.optLong("id");
                                status = leadInfo.optString("lead_status");
                                rmsId = leadInfo.optString("yms_id");
                                contractNo = leadInfo.optString("contract_no");
                                regNo = leadInfo.optString("reg_no");
                                chassisNo = leadInfo.optString("chassis_no");
                                engineNo = leadInfo.optString("engine_no");
                                leadDateTime = leadInfo.optString("leadDateTime");
                                clientId = leadInfo.optString("client_id");
                                clientName = leadInfo.optString("client_name");
                                repoKit = leadInfo.optString("repo_kit");
                                prePoliceStatus = leadInfo.optString("pre_repo_status");
                                prePoliceDate = leadInfo.optString("pre_repo_police_date");
                                repoStatus = leadInfo.optString("repo_status");
                                repoDate = leadInfo.optString("repoDate");
                                repoKitUrl = leadInfo.optString("repo_kit_url");

                                lead.setItemId(leadId);
                                lead.setLeadStatus(status);
                                lead.setYmsId(rmsId);
                                lead.setContractNo(contractNo);
                                lead.setRegNo(regNo);
                                lead.setChassisNo(chassisNo);
                                lead.setEngineNo(engineNo);
                                lead.setLeadDate(leadDateTime);
                                lead.setClientId(clientId);
                                lead.setClientName(clientName);
                                lead.setRepoKitType(repoKit);
                                lead.setPreRepoStatus(prePoliceStatus);
                                lead.setPrePoliceDate(prePoliceDate);
                                lead.setRepoStatus(repoStatus);
                                lead.setRepoDate(repoDate);
                                lead.setRepoKitUrl(repoKitUrl);

                                // Persists the server's version of each record before the UI
                                // changes, so a later reload shows it even when the validate
                                // branch finds no visible row.
                                database.updateOcrTracingItem(lead);
                            }

                            if (!isValidate) {
                                // After a scan the list is rebuilt from the database, which now
                                // holds both the new inserts and the server's fields for them.
                                reloadLeads();
                            } else {
                                if (leadAdapter != null && leadAdapter.getVisibleItems() != null) {
                                    List<VehicleDetails2> vehicleList = leadAdapter.getVisibleItems();
                                    boolean kitChange = false;
                                    for (int j = 0; j < vehicleList.size(); j++) {
                                        Long id = vehicleList.get(j).getItemId();
                                        if (id.equals(leadId)) {
                                            // kitChange becomes true when the lead status,
                                            // repo-kit type or pre-repo status differs from what
                                            // the row showed, compared ignoring case; e.g. a row
                                            // showing pre-repo 0 that comes back as 1 counts as
                                            // changed.
                                            kitChange = !vehicleList.get(j).getLeadStatus().equalsIgnoreCase(status);
                                            kitChange = !vehicleList.get(j).getRepoKitType().equalsIgnoreCase(repoKit) || kitChange;
                                            kitChange = !vehicleList.get(j).getPreRepoStatus().equalsIgnoreCase(prePoliceStatus) || kitChange;

                                            vehicleList.get(j).setItemId(leadId);
                                            vehicleList.get(j).setLeadStatus(status);
                                            vehicleList.get(j).setYmsId(rmsId);
                                            vehicleList.get(j).setContractNo(contractNo);
                                            vehicleList.get(j).setRegNo(regNo);
                                            vehicleList.get(j).setChassisNo(chassisNo);
                                            vehicleList.get(j).setEngineNo(engineNo);
                                            vehicleList.get(j).setLeadDate(leadDateTime);
                                            vehicleList.get(j).setClientId(clientId);
                                            vehicleList.get(j).setClientName(clientName);
                                            vehicleList.get(j).setRepoKitType(repoKit);
                                            vehicleList.get(j).setPreRepoStatus(prePoliceStatus);
                                            vehicleList.get(j).setPrePoliceDate(prePoliceDate);
                                            vehicleList.get(j).setRepoStatus(repoStatus);
                                            vehicleList.get(j).setRepoDate(repoDate);
                                            vehicleList.get(j).setRepoKitUrl(repoKitUrl);

                                            // The row's fields were changed in place, so notifying
                                            // redraws it without a database reload.
                                            leadAdapter.notifyDataSetChanged();

                                            // the lead changed on the server: let the user look at it before opening a form
                                            if (kitChange && openForm.length() > 0) {
                                                AppUtils.showToastMessage(context, "Lead status is updated. Please continue.");
                                            } else {
                                                // Reached when nothing relevant changed or no form
                                                // was requested; openLead ignores an empty openForm,
                                                // so a plain status check ends here.
                                                openLead(openForm, vehicleList.get(j));
                                            }
                                            // Only the first visible row with a matching id is
                                            // updated.
                                            break;
                                        }
                                    }
                                }
                            }
                        } else if (responseStatus.equalsIgnoreCase("FALSE")) {
                            // A FALSE reply shows the server's message, or a default text if there
                            // is none; only a JSONException from getString is caught here.
                            String message = response.has("message") ? response.getString("message") : "Error occurred please try again";
                            AppUtils.showToastText(context, message);
                        }
                    } catch (JSONException ex) {
                        ex.printStackTrace();
                    }
                }

                @Override
                public void onError(String error) {
                    AppUtils.showToastText(context, error);
                }
            }, params, NativeLib.getRMSUrl(1), "getrmsleadstatus", "POST", false, false).execute();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Requests the kit URL for the selected record. On TRUE it stores the URL in repoKitUrl and
     * starts downloadRepoKit, which keeps the dialog open until the download ends; any failure
     * hides the progress and removes the target file.
     */
    private void fetchRepoKitFile(final File repoFile, final String fileName) {
        if (NetworkUtils.isNetworkAvailable(context)) {
            try {
                String urlVal = "post/v1/getRepoKit";
                String method1 = "POST";
                HashMap<String, String> input = new HashMap<>();
                input.put("userid", loginId);
                input.put("yms_id", ymsId);
                input.put("clientId", String.valueOf(clientId));
                dialog.setProgressVisibility(View.VISIBLE);
                new JsonRequestTask(context, false, new JsonRequestTask.JsonResponseListener() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        String responseStatus = response.optString("response_status");
                        String message = response.optString("message");
                        if (responseStatus.equalsIgnoreCase("TRUE")) {
                            // Overwrites the URL captured from the lead in openLead with the one
                            // just returned.
                            repoKitUrl = response.optString("repo_kit_url");
                            downloadRepoKit(repoFile, fileName);
                        } else {
                            dialog.setProgressVisibility(View.GONE);
                            deleteFile(repoFile);
                            AppUtils.showToastText(context, message);
                        }
                    }

                    @Override
                    public void onError(String error) {
                        dialog.setProgressVisibility(View.GONE);
                        deleteFile(repoFile);
                        AppUtils.showToastText(context, error);
                    }
                }, input, urlVal, method1, AppUtils.isSpecialCode(clientId), AppUtils.isSpecialCode(clientId)).execute();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else {
            deleteFile(repoFile);
            AppUtils.showNetworkErrorSnackbar(context);
        }
    }

    /**
     * The counterpart of showEmptyState: it enables search and shows the list. Both stop the
     * refresh spinner, because either one can end a reload.
     */
    private void showLeadList() {
        searchField.setEnabled(true);
        recyclerView.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
        if (swipeRefresh != null) {
            swipeRefresh.setRefreshing(false);
        }
    }

    /**
     * The search field and its container belong to the host's toolbar, not to this fragment's
     * layout, so they are made visible and their text cleared here, keeping an earlier filter from
     * carrying over.
     */
    private void bindViews(View view) {
        toolbar = ((HomeScreen) context).toolBar;
        ((HomeScreen) context).showHomeToolbar();
        ocrCaptureButton = view.findViewById(R.id.iv_ocrcapture);
        clearAllButton = view.findViewById(R.id.iv_clearall);
        countView = view.findViewById(R.id.txt_count);
        recyclerView = view.findViewById(R.id.recycler_view);
        emptyView = view.findViewById(R.id.empty_view);
        searchField = toolbar.findViewById(R.id.edtxt_search);
        toolbar.findViewById(R.id.layout).setVisibility(View.VISIBLE);
        searchField.setText("");
        searchField.setVisibility(View.VISIBLE);
        swipeRefresh = view.findViewById(R.id.swipe_refresh);
    }

    /**
     * Clearing the search text fires any attached watcher with an empty filter; then every stored
     * record is read by LoadLeadsTask and the list is rebuilt in showLeads.
     */
    private void reloadLeads() {
        searchField.setText("");
        new LoadLeadsTask().execute();
    }

    /**
     * Parses the camera's JSON array. It skips entries whose outputValue is na, unreg, empty after
     * cleaning, or already stored with the same selectedData, inserts the rest, and sends only
     * those new rows for a status lookup; offline, it reloads from the database instead.
     */
    private void parseLprRecords(String records) {
        Log.e("LPR", records);
        try {
            VehicleDetails2 lead;
            JSONObject vModel;
            long lastInsetId;
            JSONArray jsArray = new JSONArray(records);
            String registrationNo;
            if (jsArray.length() > 0) {
                leads = new ArrayList<>();
                for (int i = 0; i < jsArray.length(); i++) {
                    lead = new VehicleDetails2();
                    vModel = jsArray.getJSONObject(i);
                    registrationNo = vModel.optString("outputValue");
                    // Example: "unreg/na" passes this check but is mapped to an empty string and
                    // skipped below, while "AB 12 CD 3456" becomes "AB12CD3456" before the
                    // duplicate check.
                    if (!registrationNo.equalsIgnoreCase("na") && !registrationNo.equalsIgnoreCase("unreg")) {
                        registrationNo = registrationNo.equalsIgnoreCase("unreg/na") ? "" : registrationNo;
                        registrationNo = registrationNo.replaceAll("\\s", "");
                        if (!registrationNo.isEmpty() && !database.isDuplicateSelection(vModel.optString("selectedData"), registrationNo)) {
                            // The vehicle image is passed for both of the first two insert
                            // arguments; the returned row id becomes the lead's itemId and is sent
                            // as id, so the server's reply is written back to the same row.
                            lastInsetId = database.insertOcrTracingItem(vModel.optString("vehicleImage"), vModel.optString("vehicleImage"), vModel.optString("selectedData"), registrationNo);
                            lead.setVehicleImage(vModel.optString("vehicleImage"));
                            lead.setSelectedData(vModel.optString("selectedData"));
                            lead.setOutputValue(registrationNo);
                            lead.setItemId(lastInsetId);
                            leads.add(lead);
                        }
                    }
                }
                // Runs even when every entry was skipped; an empty leadList is then sent, and a
                // TRUE reply still reloads the list. An empty JSON array does nothing at all, not
                // even a reload.
                if (NetworkUtils.isNetworkAvailable(context)) {
                    updateLeadStatus(leads, false, "");
                } else {
                    AppUtils.showShortToastResource(context, R.string.network_request);
                    reloadLeads();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing for an empty openForm. Otherwise the host first looks up the lead's client, and
     * only in the completion callback does it copy the lead into the selection fields and open the
     * requested screen or dialog. An unknown openForm does nothing, and Integer.parseInt needs a
     * numeric client id.
     */
    private void openLead(final String openForm, final VehicleDetails2 lead) {
        if (openForm.length() > 0) {
            HomeScreen hs = (HomeScreen) getActivity();
            hs.lookupClientWithCallback(lead.getClientId(), 19, 0, new HomeScreen.OnCompleteListener() {
                @Override
                public void onComplete() {
                    switch (openForm) {
                        case "viewreport":
                            // Each case copies only the fields it needs; fields it does not copy
                            // keep the values of the previous selection.
                            itemId = lead.getItemId();
                            clientId = Integer.parseInt(lead.getClientId());
                            folderName = lead.getClientName();
                            ymsId = lead.getYmsId();
                            if (NetworkUtils.isNetworkAvailable(context)) {
                                // Example: a stored report_url ending in "?" with ymsId Y1 and
                                // clientId 7 gives "...?ymsid=Y1&reqtype=ra&clientId=7"; no
                                // separator is added here, so the stored URL must supply it.
                                String repUrl = PrefHelper.getStringPref(AppConfig.getInstance(), "report_url");
                                Bundle arguments = new Bundle();
                                repUrl += "ymsid=" + ymsId + "&reqtype=" + reqType + "&clientId=" + clientId;
                                arguments.putString("link", repUrl);
                                ((HomeScreen) context).navigateTo(9, arguments);
                            } else {
                                AppUtils.showNetworkErrorSnackbar(context);
                            }
                            break;
                        // prerepo and repo both go to openRepoFlow, which opens the pre-police
                        // form while preRepoStatus is 0 and the repo form otherwise.
                        case "prerepo":
                        case "repo":
                            itemId = lead.getItemId();
                            clientId = Integer.parseInt(lead.getClientId());
                            folderName = lead.getClientName();
                            ymsId = lead.getYmsId();
                            contractNo = lead.getContractNo();
                            preRepoStatus = lead.getPreRepoStatus();
                            openRepoFlow(lead);
                            break;
                        case "images":
                            itemId = lead.getItemId();
                            clientId = Integer.parseInt(lead.getClientId());
                            folderName = lead.getClientName();
                            ymsId = lead.getYmsId();
                            contractNo = lead.getContractNo();
                            preRepoStatus = lead.getPreRepoStatus();
                            // Opens the image screen at page 3 with the record's lead and repo
                            // dates and the local row id as ocr_itemid.
                            nextIntent = new Intent(getActivity(), StepThreeScreen.class);
                            nextIntent.putExtra("login_id", loginId);
                            nextIntent.putExtra("req_type", reqType);
                            nextIntent.putExtra("page_no", "3");
                            nextIntent.putExtra("contract_no", contractNo);
                            nextIntent.putExtra("yms_id", ymsId);
                            nextIntent.putExtra("lead_date", lead.getLeadDate());
                            nextIntent.putExtra("lead_from", 1);
                            nextIntent.putExtra("repo_date", lead.getRepoDate());
                            nextIntent.putExtra("fragment_position", 21);
                            nextIntent.putExtra("ocr_itemid", itemId);
                            startActivity(nextIntent);
                            break;
                        case "postrepo":
                            itemId = lead.getItemId();
                            clientId = Integer.parseInt(lead.getClientId());
                            folderName = lead.getClientName();
                            ymsId = lead.getYmsId();
                            contractNo = lead.getContractNo();
                            preRepoStatus = lead.getPreRepoStatus();
                            // Post-repo uses req_type postpolice with empty type and status
                            // extras; unlike pre-police it is not started for a result, so this
                            // fragment gets no callback when that screen finishes.
                            nextIntent = new Intent(getActivity(), StepOneScreen.class);
                            nextIntent.putExtra("login_id", loginId);
                            nextIntent.putExtra("req_type", "postpolice");
                            nextIntent.putExtra("page_no", "1");
                            nextIntent.putExtra("lead_from", 1);
                            nextIntent.putExtra("yms_id", ymsId);
                            nextIntent.putExtra("contract_no", contractNo);
                            nextIntent.putExtra("lead_date", lead.getLeadDate());
                            nextIntent.putExtra("repo_date", lead.getRepoDate());
                            nextIntent.putExtra("postrepo_type", "");
                            nextIntent.putExtra("postrepo_status", "");
                            nextIntent.putExtra("fragment_position", 21);
                            nextIntent.putExtra("ocr_itemid", itemId);
                            startActivity(nextIntent);
                            break;
                        case "repokit":
                            itemId = lead.getItemId();
                            clientId = Integer.parseInt(lead.getClientId());
                            folderName = lead.getClientName();
                            ymsId = lead.getYmsId();
                            contractNo = lead.getContractNo();
                            repoKitType = lead.getRepoKitType();
                            repoKitUrl = lead.getRepoKitUrl();
                            // repoKitType and repoKitUrl are captured above for markPostRepoDone
                            // and downloadRepoKit; the dialog goes into the shared field so the
                            // request callbacks can change its progress and dismiss it.
                            dialog = new CommonDialog(context, CommonDialog.DialogType.REPO_KIT, "", ymsId, contractNo, new CommonDialog.OnEmailListener() {
                                @Override
                                public void onEmailSubmitted(String email) {
                                    sendRepoKitEmail(email);
                                }

                                @Override
                                public void onDownloadRequested() {
                                    viewRepoKit();
                                }

                                @Override
                                public void onCancel() {
                                    dialog.dismiss();
                                }
                            });
                            dialog.show();
                            break;
                    }
                }
            });
        }
    }

    /**
     * Started for a result with request code 115, which onActivityResult sends to
     * onPrePoliceResult; itemId and preRepoStatus must still hold this lead's values when the
     * result arrives.
     */
    private void openPrePoliceForm(VehicleDetails2 lead) {
        nextIntent = new Intent(getActivity(), StepOneScreen.class);
        nextIntent.putExtra("login_id", loginId);
        nextIntent.putExtra("req_type", "prepolice");
        nextIntent.putExtra("page_no", "1");
        nextIntent.putExtra("lead_from", 1);
        nextIntent.putExtra("yms_id", lead.getYmsId());
        nextIntent.putExtra("contract_no", lead.getContractNo());
        nextIntent.putExtra("lead_date", lead.getLeadDate());
        nextIntent.putExtra("fragment_position", 21);
        nextIntent.putExtra("ocr_itemid", itemId);
        startActivityForResult(nextIntent, 115); // method to launch pre-police form & update UI in this fragment
    }

    /**
     * Builds a new adapter over the given list and wires each row action to a single-lead status
     * check with its form name. It also replaces the search watcher so that typing filters this
     * adapter; an empty list or any exception shows the empty state instead.
     */
    private void showLeads(final List<VehicleDetails2> leads) {
        try {
            if (leads.size() > 0) {
                showLeadList();

                // The count text is a dash and the size, e.g. 12 records show "- 12"; countView is
                // also handed to the adapter.
                String count1 = "- " + String.valueOf(leads.size());
                countView.setText(count1);

                leadAdapter = new StockListAdapter(getActivity(), leads, countView);

                RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(context);
                recyclerView.setLayoutManager(layoutManager);
                // Sets the offscreen view cache to the list size, so rows scrolled out of view
                // keep their views rather than being recycled.
                recyclerView.setItemViewCacheSize(leads.size());
                recyclerView.setAdapter(leadAdapter);

                // Each row action wraps its lead in a one-element list and validates it online
                // with a form name; offline, only a toast is shown and nothing opens.
                leadAdapter.setListener(new StockListAdapter.ItemActionListener() {
                    @Override
                    public void onViewDetails(int position, VehicleDetails2 lead) {
                        List<VehicleDetails2> leads = new ArrayList<>();
                        leads.add(lead);
                        if (NetworkUtils.isNetworkAvailable(context)) {
                            updateLeadStatus(leads, true, "viewreport");
                        } else {
                            AppUtils.showShortToastResource(context, R.string.network_request);
                        }
                    }

                    @Override
                    public void onPreRepo(int position, VehicleDetails2 lead) {
                        List<VehicleDetails2> leads = new ArrayList<>();
                        leads.add(lead);
                        if (NetworkUtils.isNetworkAvailable(context)) {
                            updateLeadStatus(leads, true, "prerepo");
                        } else {
                            AppUtils.showShortToastResource(context, R.string.network_request);
                        }
                    }

                    @Override
                    public void onRepoEntry(int position, VehicleDetails2 lead) {
                        List<VehicleDetails2> leads = new ArrayList<>();
                        leads.add(lead);
                        if (NetworkUtils.isNetworkAvailable(context)) {
                            updateLeadStatus(leads, true, "repo");
                        } else {
                            AppUtils.showShortToastResource(context, R.string.network_request);
                        }
                    }

                    @Override
                    public void onDownloadRepoKit(int position, VehicleDetails2 lead) {
                        List<VehicleDetails2> leads = new ArrayList<>();
                        leads.add(lead);
                        if (NetworkUtils.isNetworkAvailable(context)) {
                            updateLeadStatus(leads, true, "repokit");
                        } else {
                            AppUtils.showShortToastResource(context, R.string.network_request);
                        }
                    }

                    @Override
                    public void onUploadImages(int position, VehicleDetails2 lead) {
                        List<VehicleDetails2> leads = new ArrayList<>();
                        leads.add(lead);
                        if (NetworkUtils.isNetworkAvailable(context)) {
                            updateLeadStatus(leads, true, "images");
                        } else {
                            AppUtils.showShortToastResource(context, R.string.network_request);
                        }
                    }

                    @Override
                    public void onPostRepo(int position, VehicleDetails2 lead) {
                        List<VehicleDetails2> leads = new ArrayList<>();
                        leads.add(lead);
                        if (NetworkUtils.isNetworkAvailable(context)) {
                            updateLeadStatus(leads, true, "postrepo");
                        } else {
                            AppUtils.showShortToastResource(context, R.string.network_request);
                        }
                    }

                    @Override
                    public void onGetLeadStatus(int position, VehicleDetails2 lead) {
                        List<VehicleDetails2> leads = new ArrayList<>();
                        leads.add(lead);
                        if (NetworkUtils.isNetworkAvailable(context)) {
                            // An empty form name only refreshes the row from the server and opens
                            // nothing.
                            updateLeadStatus(leads, true, "");
                        } else {
                            AppUtils.showShortToastResource(context, R.string.network_request);
                        }
                    }
                });
                leadAdapter.notifyDataSetChanged();

                // Removes the watcher added by the previous showLeads call, so that only the
                // newest adapter is filtered.
                if (searchWatcher != null) {
                    searchField.removeTextChangedListener(searchWatcher);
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
                        // Reads the leadAdapter field at call time, which is the adapter built in
                        // this call until the next reload replaces it along with this watcher.
                        leadAdapter.filter(s.toString());
                    }
                };
                searchField.addTextChangedListener(searchWatcher);
            } else {
                showEmptyState();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            showEmptyState();
        }
    }

    /**
     * Disables search, since there is nothing to filter, and shows the zero string as the count.
     */
    private void showEmptyState() {
        searchField.setEnabled(false);
        recyclerView.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);
        if (swipeRefresh != null) {
            swipeRefresh.setRefreshing(false);
        }
        countView.setText(R.string.zero);
    }

    /**
     * Relies on the preRepoStatus set by openLead: "0", compared ignoring case, opens the
     * pre-police form; any other value, including an empty one, opens the repo form.
     */
    private void openRepoFlow(VehicleDetails2 lead) {
        if (preRepoStatus.equalsIgnoreCase("0")) {
            openPrePoliceForm(lead); // method to launch pre-police form & update UI in this fragment
        } else {
            openRepoForm(lead);
        }
    }

    /**
     * Sends the lead's identifiers and pre-police date to page 1 with an empty branch code and
     * check date; it is started without a result, so the row changes only on a later status check
     * or reload.
     */
    private void openRepoForm(VehicleDetails2 lead) {
        nextIntent = new Intent(getActivity(), StepOneScreen.class);
        nextIntent.putExtra("login_id", loginId);
        nextIntent.putExtra("req_type", reqType);
        nextIntent.putExtra("page_no", "1");
        nextIntent.putExtra("lead_from", 1);
        nextIntent.putExtra("yms_id", lead.getYmsId());
        nextIntent.putExtra("contract_no", lead.getContractNo());
        nextIntent.putExtra("engine_no", lead.getEngineNo());
        nextIntent.putExtra("chassis_no", lead.getChassisNo());
        nextIntent.putExtra("reg_no", lead.getRegNo());
        nextIntent.putExtra("branch_code", "");
        nextIntent.putExtra("lead_date", lead.getLeadDate());
        nextIntent.putExtra("pre_repo_date", lead.getPrePoliceDate());
        nextIntent.putExtra("ve_check_repo_date", "");
        nextIntent.putExtra("fragment_position", 21);
        nextIntent.putExtra("ocr_itemid", itemId);
        startActivity(nextIntent);
    }

    /**
     * Only when the selection's kit type is 0 does it find the visible row by itemId, set its type
     * to 1 in memory and in the database, and redraw. A row missing from getVisibleItems is
     * updated in neither place. repoKitType is set only in openLead's repokit case, the one path
     * that leads here.
     */
    private void markPostRepoDone() {
        if (repoKitType.equalsIgnoreCase("0")) {
            List<VehicleDetails2> vList = leadAdapter.getVisibleItems();
            for (int j = 0; j < vList.size(); j++) {
                Long id = vList.get(j).getItemId();
                if (id.equals(itemId)) {
                    vList.get(j).setRepoKitType("1");
                    database.updateOcrRepoKit(vList.get(j).getItemId(), "1");
                    leadAdapter.notifyDataSetChanged();
                    break;
                }
            }
        }
    }

    /**
     * Formats the returned prePoliceDate with formatDateOrNA. While the selection is still at
     * pre-repo 0, it marks the matching visible row as 1 with that date, both in memory and in the
     * database.
     */
    private void onPrePoliceResult(Intent data) {
        String prePoliceDate = data.getStringExtra("prePoliceDate");
        prePoliceDate = AppUtils.formatDateOrNA(prePoliceDate);
        if (preRepoStatus.equalsIgnoreCase("0")) { // update pre police status
            List<VehicleDetails2> vList = leadAdapter.getVisibleItems();
            for (int j = 0; j < vList.size(); j++) {
                Long id = vList.get(j).getItemId();
                if (id.equals(itemId)) {
                    vList.get(j).setPreRepoStatus("1");
                    vList.get(j).setPrePoliceDate(prePoliceDate);
                    database.updateOcrPrePolice(vList.get(j).getItemId(), prePoliceDate, "1");
                    leadAdapter.notifyDataSetChanged();
                    break;
                }
            }
        }
    }

    /**
     * Stops the swipe spinner at once and lets reloadLeads show its own progress dialog instead.
     */
    @Override
    public void onRefresh() {
        if (swipeRefresh != null) {
            swipeRefresh.setRefreshing(false);
        }
        reloadLeads();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_clearall:
                // Clearing needs confirmation; on Ok every stored record is deleted and the list
                // reloaded, which then shows the empty state.
                dialog = new CommonDialog(
                        context,
                        CommonDialog.DialogType.CUSTOM_TYPE,
                        getString(R.string.app_name),
                        "Are you sure? You want to delete all records",
                        "Cancel",
                        "Ok",
                        new CommonDialog.OnYesNoListener() {
                            @Override
                            public void onPositive() {
                                dialog.dismiss();
                                database.deleteAllOcrTracingItems();
                                reloadLeads();
                            }

                            @Override
                            public void onNegative() {
                                dialog.dismiss();
                            }
                        }
                );
                dialog.show();
                break;
            case R.id.iv_ocrcapture:
                // Scanning is blocked once 30 records are stored; the toast reports the visible
                // row count when an adapter exists, and 30 otherwise.
                if (database.countOcrTracingItems() >= 30) {
                    int maxCount = 30;
                    if (leadAdapter != null && leadAdapter.getVisibleItems() != null) {
                        maxCount = leadAdapter.getVisibleItems().size();
                    }
                    AppUtils.showToastMessage(context, "Reachead maximum scanning count of '" + maxCount + "'. Please delete completed/not available leads to scan vehicles.");
                } else {
                    // Request code 1005 returns the camera's records to onActivityResult, which
                    // hands them to parseLprRecords.
                    AppUtils.launchAlprCameraWithLimit(getActivity(), this, 1005, 10);
                }
                break;
        }
    }

    /**
     * Runs after onCreateView has bound the toolbar's search field, so the hint can be set and the
     * first load started here.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);
        searchField.setHint(getResources().getString(R.string.search));
        reloadLeads();
    }

    /**
     * Only RESULT_OK is handled: 1005 carries the camera's JSON in LPR_RECORDS, and 115 is the
     * pre-police form's result; both branches read data without a null check.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK && requestCode == 1005) {
            String lprRecords = data.getExtras().getString("LPR_RECORDS");
            // An empty string skips parsing, so a capture that found nothing leaves the list
            // unchanged.
            if (lprRecords.length() > 0) {
                parseLprRecords(lprRecords);
            }
        } else if (resultCode == Activity.RESULT_OK && requestCode == 115) {
            onPrePoliceResult(data);
        }
    }

    /**
     * Stores the activity before any view is created, because onCreateView uses it for the
     * database helper and bindViews uses it for the toolbar.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.context = activity;
    }

    /**
     * Detaches the watcher because the search field belongs to the host toolbar, which outlives
     * this fragment's views.
     */
    @Override
    public void onDestroyView() {
        if (searchField != null && searchWatcher != null) {
            searchField.removeTextChangedListener(searchWatcher);
        }
        searchWatcher = null;
        super.onDestroyView();
    }

    /**
     * Reads the login id, opens the database helper, binds views and attaches the listeners; the
     * catch only logs, so a failure part-way leaves the fields after it null.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_ocrtracing, container, false);
        try {
            AppConfig ac = AppConfig.getInstance();
            loginId = PrefHelper.getStringPref(ac, "login_id");
            database = new YmsDatabaseHelper(context);

            bindViews(view);

            ocrCaptureButton.setOnClickListener(this);
            clearAllButton.setOnClickListener(this);
            swipeRefresh.setOnRefreshListener(this);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return view;
    }

    /**
     * Reads all stored records in doInBackground into leads; onPostExecute then dismisses the
     * progress dialog and passes them to showLeads, which shows the empty state for an empty list.
     */
    private class LoadLeadsTask extends AsyncTaskBase<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loadingDialog = ProgressHud.show(context, "", true, false);
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Replaces leads with the database contents, discarding any list left by
            // parseLprRecords.
            leads = database.getAllOcrTracingItems();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Dismisses the dialog only if it is still showing.
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }

            showLeads(leads);
        }
    }
}
