package app.inqueue;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextWatcher;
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

import app.audit.model.VehicleDetails;
import app.network.JsonRequestTask;
import com.telvotia.app.yms.R;
import com.telvotia.app.yms.screen.AppConfig;
import com.telvotia.app.yms.screen.HomeScreen;
import com.telvotia.app.yms.screen.NativeLib;
import com.telvotia.app.yms.screen.StepOneScreen;
import com.telvotia.app.yms.widgets.CustomBottomAppBar;
import java.util.HashMap;
import org.json.JSONObject;
import util.AppUtils;
import util.PrefHelper;

/**
 * Lists in-queue leads and turns the server's lookup replies into the vehicle-entry or
 * vehicle-exit flow. It also serves as refresh listener, click listener and text watcher for its
 * own views.
 */
public class InQueueFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, TextWatcher {

    protected String ymsId;
    protected  Toolbar secondaryToolbar;
    private Intent intent;
    private RecyclerView recyclerView;
    private ViewGroup containerView;
    private ViewGroup contactSearchFrame;
    protected Bundle savedArguments;
    private ScrollView contentScroll;
    public SwipeRefreshLayout refreshLayout;
    protected String contractNo,regNo,make,model,variant,branchCode,dateTime;
    private int pageNumber, pageSize;
    protected  Toolbar toolbar;
    private VehicleDetails leadModel;
    private LinearLayout contentLayout, clientDropdownLayout, formLayout, filterBar;
    private TextView actionTextView, chargeLabel2;
    private TextView directTitleText;
    private Button closeButton, submitButton2, cancelButton2;
    protected LinearLayout fieldContainer;
    private ScrollView scrollView;
    private Button submitButton;
    protected TextView emptyMessageText;
    private ScrollView filterScroll;
    private TextView countText;
    private TextView countView;
    private TextView emptyView, emptyView2, headerText;
    private EditText engineInput, contractInput, regInput;
    private EditText contractNoEdit;
    private Button exitButton;
    Context context;
    private RelativeLayout clientDetailLayout;
    private TextView dateLabel, cancelButton, filterActionText;
    private TextView statusText;
    private EditText clientSearchEdit;
    private ImageView clientRefreshIcon;
    private ListView clientDropdownList, filterDropdownList;
    boolean isPostRepoMode;
    private boolean isRms;
    private int rmsClientId;
    private String baseUrl;
    protected String requestType;
    protected String loginId;
    protected String loginRole;
    int clientId;
    private boolean filterApplied;
    private String defaultFilter, fromDate, toDate, filterKeyword, filterType;
    private double longitude;
    protected CustomBottomAppBar bottomAppBar;
    private int maxDays;
    /**
     * Resets the list views after a load. It reads regInput and loginRole before any null check,
     * so it must run after bindViews and after loginRole is set.
     */
    private void refreshListState() {
        regInput.setEnabled(true);
        if (loginRole.equalsIgnoreCase("1")) {
            if (PrefHelper.getBooleanPref(AppConfig.getInstance(), "is_yms_filter_" + clientId)) {
                bottomAppBar.setVisibility(View.VISIBLE);
                bottomAppBar.refreshBehavior();
            }
        }
        // Role "0" on client 3 never shows the list or the empty view. fetchLeadList also skips
        // the progress dialog for the same pair.
        if (loginRole.equalsIgnoreCase("0") && clientId == 3) {
            recyclerView.setVisibility(View.GONE);
            emptyView.setVisibility(View.GONE);
            // Both branches stop here when refreshLayout is not bound yet; only a bound layout
            // gets its spinner stopped.
            if (refreshLayout == null) return;
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
            if (refreshLayout == null) return;
        }
        refreshLayout.setRefreshing(false);
    }
    /**
     * clientId, loginRole and savedArguments must be set before this runs: they build the
     * preference keys and feed configurePermissionView.
     */
    private void bindViews(View view) {
        contactSearchFrame         = view.findViewById(R.id.frame_contact_search_in_queue_fragment);
        containerView              = view.findViewById(R.id.frame_release_request_in_queue_fragment);
        fieldContainer             = view.findViewById(R.id.layout_fields);
        scrollView                 = view.findViewById(R.id.scroll_view);
        submitButton               = view.findViewById(R.id.btn_submit_release);
        emptyMessageText           = view.findViewById(R.id.txt_empty);
        filterScroll               = view.findViewById(R.id.layout_tmf_in_queue_fragment);
        directTitleText            = view.findViewById(R.id.direct_layout_title);
        contractInput              = view.findViewById(R.id.contract_no);
        cancelButton2            = view.findViewById(R.id.btn_cancel);
        closeButton            = view.findViewById(R.id.btn_direct);
        dateLabel                  = view.findViewById(R.id.client_name_txt_in_queue_fragment);
        clientDetailLayout         = view.findViewById(R.id.clientdet_frame_layout_in_queue_fragment);
        formLayout                 = view.findViewById(R.id.header_count_layout_in_queue_fragment);
        headerText                 = view.findViewById(R.id.txt_header_in_queue_fragment);
        // The host context must be a HomeScreen, or these casts throw ClassCastException. toolbar
        // and secondaryToolbar are assigned before the toolbar lookups further down need them.
        toolbar                    = ((HomeScreen)context).toolBar;
        secondaryToolbar           = ((HomeScreen)context).bottomToolBar;
        bottomAppBar                = ((HomeScreen)context).bottomAppBar;
        countText = view.findViewById(R.id.txt_count_in_queue_fragment);
        countView                  = view.findViewById(R.id.txt_time_in_queue_fragment);
        emptyView2                 = view.findViewById(R.id.filter_name_txt_in_queue_fragment);
        recyclerView               = view.findViewById(R.id.recycler_view_in_queue_fragment);
        emptyView                  = view.findViewById(R.id.empty_view_in_queue_fragment);
        // The search box belongs to the activity toolbar, not this layout, so it is cleared and
        // shown here to drop text left from an earlier screen.
        regInput   = toolbar.findViewById(R.id.edtxt_search);
        regInput.setText("");
        regInput.setVisibility(View.VISIBLE);
        filterActionText           = secondaryToolbar.findViewById(R.id.txt_filter_action);
        toolbar.findViewById(R.id.layout).setVisibility(View.VISIBLE);

        refreshLayout              = view.findViewById(R.id.swipe_refresh_in_queue_fragment);
        contentScroll              = view.findViewById(R.id.layout_agreement_in_queue_fragment);
        contractNoEdit             = view.findViewById(R.id.edtxt_contract_no_in_queue_fragment);
        submitButton2              = view.findViewById(R.id.btn_submit_in_queue_fragment);
        contentLayout              = view.findViewById(R.id.layout_direct_in_queue_fragment);
        actionTextView             = view.findViewById(R.id.txt_direct_surrender_in_queue_fragment);
        chargeLabel2                 = view.findViewById(R.id.txt_inqueue_in_queue_fragment);
        engineInput                = view.findViewById(R.id.edtxt_tmf_contract_no_in_queue_fragment);
        exitButton                 = view.findViewById(R.id.btn_tmf_search_in_queue_fragment);
        clientDropdownLayout       = view.findViewById(R.id.clientlist_dropdown_ground_in_queue_fragment);
        clientSearchEdit           = view.findViewById(R.id.edtxt_search_client_in_queue_fragment);
        clientRefreshIcon          = view.findViewById(R.id.iv_clientlist_refresh_in_queue_fragment);
        clientDropdownList         = view.findViewById(R.id.clientdropdown_listview_in_queue_fragment);
        filterBar                  = view.findViewById(R.id.filterlist_dropdown_ground_in_queue_fragment);
        filterDropdownList         = view.findViewById(R.id.filterdropdown_listview_in_queue_fragment);
        cancelButton               = view.findViewById(R.id.savefilter_tv_in_queue_fragment);

        // Clients without the YMS register but with direct repo/entry or release request get the permission view
        if (PrefHelper.getBooleanPref(AppConfig.getInstance(), "is_yms_register_" + clientId) || (!(PrefHelper.getBooleanPref(AppConfig.getInstance(), "is_direct_repo_" + clientId) ||
                PrefHelper.getBooleanPref(AppConfig.getInstance(), "is_direct_entry_" + clientId) || PrefHelper.getBooleanPref(AppConfig.getInstance(), "is_release_request_" + clientId)))) {
            contentLayout.setVisibility(View.GONE);
            headerText.setVisibility(View.VISIBLE);
            countText.setVisibility(View.VISIBLE);
            refreshLayout.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.VISIBLE);
            if (loginRole.equalsIgnoreCase("1")) {
                if (PrefHelper.getBooleanPref(AppConfig.getInstance(), "is_yms_filter_" + clientId)) {
                    bottomAppBar.setVisibility(View.VISIBLE);
                    bottomAppBar.refreshBehavior();
                }
            }
        } else {
            if (loginRole.equalsIgnoreCase("1")) {
                if (PrefHelper.getBooleanPref(AppConfig.getInstance(), "is_yms_filter_" + clientId)) {
                    bottomAppBar.setVisibility(View.GONE);
                }
            }
            configurePermissionView(savedArguments);
        }
        // This field holds the image upload path. The request methods declare their own local
        // baseUrl, which hides this field.
        this.baseUrl = PrefHelper.getStringPref(AppConfig.getInstance(), "image_upload_path");
    }
    private void setVisible(boolean visible, View view) {
        view.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
    /**
     * Requests the first page of leads. A failure before the request starts falls back to
     * updateEmptyState so the screen is not left blank.
     */
    private void fetchLeadList() {
        try {
            HashMap<String, String> params = new HashMap<>();
            params.put("userid",   loginId);
            params.put("reqtype",  requestType);
            // Paging is sent only for YMS-register clients, or in post-repo mode with request type
            // "ra". Other requests carry no offset or limit. pageNumber restarts at 0 so later
            // pages count from the top.
            if (PrefHelper.getBooleanPref(AppConfig.getInstance(), "is_yms_register_" + clientId) || (this.isPostRepoMode && requestType.equalsIgnoreCase("ra"))) {

                pageNumber = 0;
                params.put("offset", String.valueOf(0));
                // pageSize is sent as is; if nothing has assigned it, it is 0.
                params.put("limit",  String.valueOf(pageSize));
            }
            // The filter fields go out together only while a filter is applied.
            if (this.filterApplied) {
                params.put("filterType",    this.filterType);
                params.put("fromDate",      this.fromDate);
                params.put("toDate",        this.toDate);
            }
            if (loginRole.equalsIgnoreCase("1")) {
                params.put("inqueueFilterType", this.defaultFilter);
            }
            // This local hides the baseUrl field; it holds the request host, not the image path.
            String baseUrl;
            String endpoint;
            boolean autenticationRequired;
            // RMS requests use rmsClientId, the admin host and no authentication. Other requests
            // use clientId and the stored base_url, with authentication only for clients
            // AppUtils.isSpecialCode accepts.
            if (isRms) {
                params.put("clientId", String.valueOf(rmsClientId));
                baseUrl               = NativeLib.getAdminUrl(1);
                endpoint              = "rmsLeadListing";
                autenticationRequired = false;
            } else {
                params.put("clientId", String.valueOf(clientId));
                baseUrl               = PrefHelper.getStringPref(AppConfig.getInstance(), "base_url");
                autenticationRequired = AppUtils.isSpecialCode(clientId);
                endpoint              = "post/v1/newlead";
            }
            boolean showProgress = !(loginRole.equalsIgnoreCase("0") && clientId == 3);
            // The same authentication flag goes to the callback and to both JsonRequestTask flags.
            // Changing one without the others makes the request and its handling disagree.
            new JsonRequestTask(this.context,showProgress ,
                    new LeadListFallbackCallback(this, autenticationRequired), params,
                    baseUrl, endpoint, "POST",autenticationRequired, autenticationRequired).execute();

        } catch (Exception e) {
            e.printStackTrace();
            updateEmptyState();
        }
    }
    /**
     * Fetches a later page without a progress dialog, through LeadListCallback instead of the
     * fallback callback. Keep its parameters in step with fetchLeadList apart from paging.
     */
    private void fetchNextLeadPage() {
        try {
            HashMap<String, String> params = new HashMap<>();
            params.put("userid",   loginId);
            params.put("reqtype",  requestType);
            // pageNumber is sent unchanged as the offset. This method never advances it, so the
            // caller must move it before each call.
            params.put("offset",   String.valueOf(pageNumber));
            params.put("limit",    String.valueOf(pageSize));
            if (this.filterApplied) {
                params.put("filterType",    this.filterType);
                params.put("fromDate",      this.fromDate);
                params.put("toDate",        this.toDate);
            }
            if (loginRole.equalsIgnoreCase("1")) {
                params.put("inqueueFilterType", this.defaultFilter);
            }
            String baseUrl;
            String endpoint;
            boolean autenticationRequired;
            if (isRms) {
                params.put("clientId", String.valueOf(rmsClientId));
                baseUrl               = NativeLib.getAdminUrl(1);
                endpoint              = "rmsLeadListing";
                autenticationRequired = false;
            } else {
                params.put("clientId", String.valueOf(clientId));
                baseUrl               = PrefHelper.getStringPref(AppConfig.getInstance(), "base_url");
                autenticationRequired = AppUtils.isSpecialCode(clientId);
                endpoint              = "post/v1/newlead";
            }
            new JsonRequestTask(this.context, false,
                    new LeadListCallback(this, autenticationRequired), params,
                    baseUrl, endpoint, "POST", autenticationRequired, autenticationRequired).execute();

        } catch (Exception e) {
            // Unlike the first-page request, a failure here is only logged and the empty state is
            // left alone.
            e.printStackTrace();
        }
    }
    /**
     * Request type "vd" handles a vehicle exit and "ve" a vehicle entry. Any other type parses the
     * JSON and does nothing. A missing yms_id or contract_no, a non-numeric year, or bad JSON
     * throws. The catch only logs it, so no screen opens.
     */
    private void parseLeadResponse(String rawResponse) {
        try {
            JSONObject response = new JSONObject(rawResponse);
            if (!this.requestType.equalsIgnoreCase("ve")) {
                if (this.requestType.equalsIgnoreCase("vd")) {
                    // optString gives "" when exit_flag is absent, which matches neither "0" nor
                    // "1", so nothing is shown.
                    String exitFlag = response.optString("exit_flag");
                    VehicleDetails detail = new VehicleDetails();
                    // Setter names do not match the keys they store; for example setOwnerPhone
                    // stores no_of_days and setImageUrl stores advance_paid. Whoever reads the
                    // detail must use the same pairing.
                    detail.setVehicleId(response.getString("yms_id"));
                    detail.setRegistrationNo(response.getString("contract_no"));
                    detail.setInsuranceType(response.has("chassis_no") ? response.getString("chassis_no") : "");
                    detail.setMaintenanceDate(response.has("engine_no") ? response.getString("engine_no") : "");
                    detail.setVin(response.has("reg_no") ? response.getString("reg_no") : "");
                    detail.setImportDate(response.has("branch_code") ? response.getString("branch_code") : "");
                    detail.setInspectionDate(AppUtils.formatDateString(response.has("leadDateTime") ? response.getString("leadDateTime") : "NA"));
                    detail.setAccidentStatus(response.has("rfid_status") ? response.getString("rfid_status") : "");
                    // Absent amounts and day counts default to "0", absent dates to "NA", and
                    // absent text to "".
                    detail.setOwnerPhone(response.has("no_of_days") ? response.getString("no_of_days") : "0");
                    detail.setOwnerEmail(response.has("repo_release_date") ? response.getString("repo_release_date") : "NA");
                    detail.setEngineCode(response.has("charges_per_day") ? response.getString("charges_per_day") : "0");
                    detail.setExportStatus(response.has("max_charge") ? response.getString("max_charge") : "0");
                    detail.setImageUrl(response.has("advance_paid") ? response.getString("advance_paid") : "0");
                    detail.setOwnerName(response.optString("waiver_amount"));
                    detail.setEngineNumber(response.optString("vehicle_category"));
                    detail.setSeatingCapacity(response.has("year") ? response.getInt("year") : 0);
                    detail.setPlateType(response.has("make") ? response.getString("make") : "");
                    detail.setGrossWeight(response.has("model") ? response.getString("model") : "");
                    detail.setCylinderCount(response.has("variant") ? response.getString("variant") : "");
                    detail.setStateCode(response.has("location") ? response.getString("location") : "");
                    detail.setBodyType(response.optString("entry_date"));
                    detail.setInsuranceCompany(response.optString("entry_time"));
                    detail.setInsuranceExpiry(response.optString("exit_date"));
                    detail.setRoadTaxExpiry(response.optString("exit_time"));
                    detail.setNotes(response.optString("kycStatus"));
                    detail.setRemarks(response.optString("kycType"));
                    detail.setCustomField(response.optString("kycNumber"));
                    detail.setSequenceNo(response.optString("kycDocUrl"));
                    detail.setTransmissionType(response.optString("onlinePaymentOptions"));
                    detail.setPriceEstimate(response.optString("otp_status"));
                    detail.setDoorCount(response.optString("authPersonName"));
                    detail.setEmissionStandard(response.optString("authPersonMobile"));
                    // Net weight is always blank for leads built here.
                    detail.setNetWeight("");
                    detail.setVehicleCategoryName(response.optString("release_letter_flow"));
                    detail.setVehicleCategoryCode(response.optString("release_letter_status"));
                    detail.setVehicleType(response.optString("release_letter_url"));
                    detail.setVehicleTypeCode(response.optString("signed_release_letter_status"));
                    detail.setOwnerAddress(response.optString("billing_type"));
                    detail.setRoadTaxAmount(response.optString("buffer_days"));
                    // Flag "0" shows the asset dialog. Flag "1" goes straight to the release form.
                    if (exitFlag.equalsIgnoreCase("0")) {
                        showAssetDialog(detail);
                    } else if (exitFlag.equalsIgnoreCase("1")) {
                        // These fields and leadModel are assigned before loadReleaseForm is
                        // called, so they hold this response when it runs.
                        this.ymsId      = response.optString("yms_id");
                        this.contractNo = response.optString("contract_no");
                        this.regNo      = response.optString("reg_no");
                        this.make       = response.optString("make");
                        this.model      = response.optString("model");
                        this.variant    = response.optString("variant");
                        this.branchCode = response.optString("branch_code");
                        this.dateTime  = AppUtils.formatDateString(response.has("leadDateTime") ? response.getString("leadDateTime") : "NA");
                        this.leadModel  = detail;
                        loadReleaseForm();
                    }
                }
                // The "vd" path ends here; the code below handles only "ve".
                return;
            }
            // Entry flag "0" builds the detail and opens the repo screen. Flag "1" starts
            // StepOneScreen. Any other value does nothing.
            String entryFlag = response.optString("entry_flag");
            if (entryFlag.equalsIgnoreCase("0")) {
                VehicleDetails detail = new VehicleDetails();
                detail.setVehicleId(response.getString("yms_id"));
                detail.setRegistrationNo(response.getString("contract_no"));
                detail.setInsuranceType(response.has("chassis_no") ? response.getString("chassis_no") : "");
                detail.setMaintenanceDate(response.has("engine_no") ? response.getString("engine_no") : "");
                detail.setVin(response.has("reg_no") ? response.getString("reg_no") : "");
                detail.setImportDate(response.has("branch_code") ? response.getString("branch_code") : "");
                detail.setInspectionDate(AppUtils.formatDateString(response.has("leadDateTime") ? response.getString("leadDateTime") : "NA"));
                detail.setAccidentStatus(response.has("rfid_status") ? response.getString("rfid_status") : "");
                // The entry detail fills a different set of fields from the exit detail, such as
                // the police date and repo date, and leaves the charge fields unset.
                detail.setSeatCount(AppUtils.formatDateOrNA(response.optString("pre_repo_police_date")));
                detail.setEngineNumber(response.optString("vehicle_category"));
                detail.setSeatingCapacity(response.has("year") ? response.getInt("year") : 0);
                detail.setPlateType(response.has("make") ? response.getString("make") : "");
                detail.setGrossWeight(response.has("model") ? response.getString("model") : "");
                detail.setCylinderCount(response.has("variant") ? response.getString("variant") : "");
                detail.setStateCode(response.has("location") ? response.getString("location") : "");
                detail.setBodyType(response.optString("entry_date"));
                detail.setInsuranceCompany(response.optString("entry_time"));
                detail.setInsurancePolicyNo(response.optString("repo_date"));
                detail.setNetWeight("");
                openRepoScreen(detail);
            } else if (entryFlag.equalsIgnoreCase("1")) {
                // The intent is kept in a field and overwritten on every entry lookup.
                this.intent = new Intent(getActivity(), StepOneScreen.class);
                this.intent.putExtra("login_id", this.loginId);
                this.intent.putExtra("req_type", this.requestType);
                // page_no is a String extra and lead_from an int extra, so StepOneScreen must read
                // each with the matching type.
                this.intent.putExtra("page_no", "1");
                this.intent.putExtra("yms_id", response.has("yms_id") ? response.getString("yms_id") : "");
                this.intent.putExtra("contract_no", response.has("contract_no") ? response.getString("contract_no") : "");
                this.intent.putExtra("engine_no", response.has("engine_no") ? response.getString("engine_no") : "");
                this.intent.putExtra("chassis_no", response.has("chassis_no") ? response.getString("chassis_no") : "");
                this.intent.putExtra("reg_no", response.has("reg_no") ? response.getString("reg_no") : "");
                // branch_code, make, model, variant and location default to "NA" when absent. The
                // other missing keys become "".
                this.intent.putExtra("branch_code", response.has("branch_code") ? response.getString("branch_code") : "NA");
                this.intent.putExtra("lead_date",        AppUtils.formatDateString(response.has("leadDateTime") ? response.getString("leadDateTime") : "NA"));
                this.intent.putExtra("lead_from", 3);
                this.intent.putExtra("rfid_status", response.has("rfid_status") ? response.getString("rfid_status") : "");
                this.intent.putExtra("category", response.optString("vehicle_category"));
                this.intent.putExtra("entry_date", response.optString("entry_date"));
                this.intent.putExtra("entry_time", response.optString("entry_time"));
                // year is read with getString here, so a numeric year is passed on as text. The
                // exit detail uses getInt instead.
                this.intent.putExtra("year", response.has("year") ? response.getString("year") : "");
                this.intent.putExtra("make", response.has("make") ? response.getString("make") : "NA");
                this.intent.putExtra("model", response.has("model") ? response.getString("model") : "NA");
                this.intent.putExtra("variant", response.has("variant") ? response.getString("variant") : "NA");
                this.intent.putExtra("location", response.has("location") ? response.getString("location") : "NA");
                startActivity(this.intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
