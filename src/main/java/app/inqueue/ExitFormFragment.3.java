package app.inqueue;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.audit.model.ScreenModel;
import app.audit.model.ScreenState;
import app.audit.model.SearchOptions;
import app.audit.model.VehicleDetails;
import app.dialogs.CommonDialog;
import app.network.JsonRequestTask;
import app.ui.FieldsAdapter;
import com.telvotia.app.yms.R;
import com.telvotia.app.yms.screen.AppConfig;
import com.telvotia.app.yms.screen.CameraActivityNew;
import com.telvotia.app.yms.screen.HomeScreen;
import com.telvotia.app.yms.screen.NativeLib;
import com.telvotia.app.yms.screen.QRCodeScanner;
import util.AppUtils;
import util.PrefHelper;
import util.ViewUtils;
import util.YmsDatabaseHelper;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen for vehicle exit requests, hosted by HomeScreen. Field templates are read per client and
 * turned into ScreenState rows and option buttons. Requests go out through JsonRequestTask.
 */
public class ExitFormFragment extends Fragment {
    Context context;

    /**
     * Static, so every instance of this fragment shares one array. Entries line up with fieldList
     * positions, so it must hold at least fieldList.size() entries before fillVehicleFields runs.
     */
    public static String[] fieldValues;

    protected LayoutInflater inflater;
    private FrameLayout contentLayout;
    private RelativeLayout queueLayout;
    private ImageView clearImageButton;
    private TextView headerTextView;
    private TextView emptyDirectLprText;
    private VehicleDetails contractData;
    private ImageView backImageButton;

    protected LinearLayout contentLayout2;
    private LinearLayout contentLayout3;
    private Boolean cancelFlag = false;

    private ScrollView contentScroll;
    protected TextView emptyMessageView;
    private TextView contentStatusView;
    private ImageView imageView;
    protected Toolbar toolbar;
    private EditText searchEdit;
    protected String formMode;
    private YmsDatabaseHelper configHelper;
    private LinearLayout clientSelector;
    private FrameLayout container;
    private TextView categoryView;
    private int viewPos;
    protected String requestType;
    private int clientId;
    protected Intent intent;
    private String dateValue;
    private String clientName2;
    private int activeImagePos;
    private int fieldIndex;
    private boolean hasVehicleCategory;
    private String imageUploadPath;

    private TextView clientNameText, messageTextView;
    private TextView clientNameText2;
    private RecyclerView recyclerView;
    private TextView regTextView, txtConfirm;
    private FieldsAdapter adapter;
    protected JSONArray fieldsJson;
    CommonDialog alertDialog2;
    private  List<ScreenModel> fieldList;
    private List<ScreenState> fieldDefinitions;
    private  String[] enteredValues;
    private   Boolean imageCleared = false;
    private int buttonCount;
    private int billingType;
    private String defaultStepValue = "2";

    /**
     * context must be a HomeScreen because its toolbar is reused here. Any exception is only
     * printed, so a failure partway leaves the later views null.
     */
    private void initViews(View view) {
        try {
            HomeScreen homeScreen = (HomeScreen) context;
            toolbar = homeScreen.toolBar;
            homeScreen.showHomeToolbar();
            searchEdit = toolbar.findViewById(R.id.edtxt_search);
            toolbar.findViewById(R.id.layout).setVisibility(View.VISIBLE);
            searchEdit.setText("");
            searchEdit.setHint(R.string.registration_no);
            // The search box is emptied and hidden while its parent layout stays visible.
            searchEdit.setVisibility(View.INVISIBLE);
            container = view.findViewById(R.id.vehicle_register_layout);
            queueLayout = view.findViewById(R.id.vehicle_register_header);
            backImageButton = view
                    .findViewById(R.id.vehicle_register_header_back_icon);
            headerTextView = view.findViewById(R.id.vehicle_register_header_text);
            clientNameText2 = view.findViewById(R.id.vehicle_register_header_client_name_txt);
            contentLayout3 = view.findViewById(R.id.selectclient_layout);
            clientSelector = view.findViewById(R.id.selectclient_listener);
            categoryView = view.findViewById(R.id.selectclient_txt_value);

            recyclerView = view.findViewById(R.id.recycler_view_direct_lpr);
            emptyDirectLprText = view.findViewById(R.id.txt_empty_direct_lpr);
            regTextView = view.findViewById(R.id.register_tv);
            txtConfirm = view.findViewById(R.id.validate_tv);
            // The Direct LPR list and its two labels start hidden; showDirectLprList reveals the
            // list.
            recyclerView.setVisibility(View.GONE);
            regTextView.setVisibility(View.GONE);
            txtConfirm.setVisibility(View.GONE);

            contentLayout = view.findViewById(R.id.frame_release_request);
            clearImageButton = view.findViewById(R.id.repo_release_back_icon);
            clientNameText = view.findViewById(R.id.client_name_txt);
            contentScroll = view.findViewById(R.id.scroll_view);
            contentLayout2 = view.findViewById(R.id.layout_fields);
            emptyMessageView = view.findViewById(R.id.txt_empty);
            contentStatusView = view.findViewById(R.id.btn_submit_release);

            imageUploadPath = PrefHelper.getStringPref(AppConfig.getInstance(), "image_upload_path");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*
     * Shows or hides the given view.
     */
    private void setViewVisible(boolean scanClick, View view) {
        view.setVisibility(scanClick ? View.VISIBLE : View.GONE);
    }

    private void loadTab() {
        Log.e("loadTab Call", "" + viewPos);
        // Only positions 0 and 1 load a form. Any other value changes nothing and keeps the
        // previous requestType.
        switch (viewPos) {
            case 0:
                container.setVisibility(View.VISIBLE);
                requestType = "ve";
                loadFormFields();
                break;
            case 1:
                container.setVisibility(View.VISIBLE);
                requestType = "vd";
                loadFormFields();
                break;
        }
    }

    /**
     * Fills the vehicle category and the year, make, model and variant fields after it.
     *
     * @param vehicalCategory vehicle category.
     * @param yearValue vehicle year.
     * @param makeValue vehicle make.
     * @param modelValue vehicle model.
     * @param variantValue vehicle variant value.
     */
    private void fillVehicleFields(String vehicalCategory, String yearValue, String makeValue, String modelValue, String variantValue) {
        // Loop through field list
        for (int i = 0; i < fieldList.size(); i++) {
            //Check for vehicle category and fill value
            if (fieldList.get(i).getSubtitle().equalsIgnoreCase("vehicle category") && !(vehicalCategory.length() <= 0)) {
                // Cleared before matching, so a category with no matching option leaves the field
                // empty and skips the year, make, model and variant fill below. The caller must
                // pass a non-null category; an empty one skips this whole field.
                fieldValues[i] = "";
                fieldList.get(i).setToken("");
                // Since vehicle category is a filter we are going to match with header name
                for (int j = 0; j < fieldList.get(i).getFilters().size(); j++) {
                    if (fieldList.get(i).getFilters().get(j).getName().equalsIgnoreCase(vehicalCategory)) {
                        // A matched option is coloured and enabled. If several options share the
                        // name, the last one sets the value, and the text is the same either way.
                        fieldList.get(i).getFilters().get(j).setIncludeExpired(true);
                        fieldList.get(i).getFilters().get(j).setIncludeClosed(true);
                        fieldValues[i] = fieldList.get(i).getFilters().get(j).getName();
                        fieldList.get(i).setToken(fieldList.get(i).getFilters().get(j).getName());
                    } else if (clientId == 22) {
                        //Disable vehicle category fill.
                        fieldList.get(i).getFilters().get(j).setIncludeExpired(false);
                        fieldList.get(i).getFilters().get(j).setIncludeClosed(false);
                    } else {
                        // Other clients see non-matching options greyed but still clickable, which
                        // are the same defaults loadReleaseFields gives every option.
                        fieldList.get(i).getFilters().get(j).setIncludeExpired(false);
                        fieldList.get(i).getFilters().get(j).setIncludeClosed(true);
                    }
                    // Archived options are hidden only for client 22.
                    fieldList.get(i).getFilters().get(j).setShowArchived(clientId != 22);
                }
                adapter.notifyItemChanged(i);
                // Check if we have valid vehicle category value
                if (!fieldValues[i].isEmpty()) {
                    // If we have value start looping through all remaining fields
                    for (int j = i + 1; j < fieldList.size(); j++) {
                        // Only fields after the category are filled; a year, make, model or
                        // variant field placed before it is left alone. For each one the anchor
                        // view, the array entry and the token are updated together, then the row
                        // is redrawn.
                        View boxSourceProfile1 = fieldList.get(j).getAnchorView();
                        // check if next field is vehicle year and fill it.
                        if (fieldList.get(j).getSubtitle().equalsIgnoreCase("year")) {
                            if(boxSourceProfile1 instanceof TextView){
                                ((TextView) boxSourceProfile1).setText(yearValue);
                            }
                            if(boxSourceProfile1 instanceof EditText){
                                ((EditText) boxSourceProfile1).setText(yearValue);
                            }
                            fieldValues[j] = yearValue;
                            fieldList.get(j).setToken(yearValue);
                            adapter.notifyItemChanged(j);
                        }
                        // check if next field is make and fill it.
                        if (fieldList.get(j).getSubtitle().equalsIgnoreCase("make")) {
                            if(boxSourceProfile1 instanceof TextView){
                                ((TextView) boxSourceProfile1).setText(makeValue);
                            }
                            if(boxSourceProfile1 instanceof EditText){
                                ((EditText) boxSourceProfile1).setText(makeValue);
                            }
                            fieldValues[j] = makeValue;
                            fieldList.get(j).setToken(makeValue);
                            adapter.notifyItemChanged(j);
                        }
                        // check if next field is model and fill it.
                        if (fieldList.get(j).getSubtitle().equalsIgnoreCase("model")) {
                            if(boxSourceProfile1 instanceof TextView){
                                ((TextView) boxSourceProfile1).setText(modelValue);
                            }
                            if(boxSourceProfile1 instanceof EditText){
                                ((EditText) boxSourceProfile1).setText(modelValue);
                            }
                            fieldValues[j] = modelValue;
                            fieldList.get(j).setToken(modelValue);
                            adapter.notifyItemChanged(j);
                        }
                        // check if next field is variant and fill it.
                        if (fieldList.get(j).getSubtitle().equalsIgnoreCase("variant")) {
                            if(boxSourceProfile1 instanceof TextView){
                                ((TextView) boxSourceProfile1).setText(variantValue);
                            }
                            if(boxSourceProfile1 instanceof EditText){
                                ((EditText) boxSourceProfile1).setText(variantValue);
                            }

                            fieldValues[j] = variantValue;
                            fieldList.get(j).setToken(variantValue);
                            adapter.notifyItemChanged(j);
                        }
                    }
                }
            }
        }
    }


    /*
     * Requests an OTP for claiming the given reward amount.
     */
    final void sendRewardOtp(boolean isApi, String claim) {
        // Parameters go out as a POST to the URL from NativeLib.getAdminUrl(1); the map keys are
        // the names sent to the server. claim is sent and is also handed to OtpRequestCallback
        // along with this fragment.
        String url;
        String typeget = "POST";
        OtpRequestCallback taskListener;
        url = NativeLib.getAdminUrl(1);
        HashMap<String, String> translist = new HashMap<>();
        translist.put("contract_no", getContractNumber());
        translist.put("reg_no", getRegistrationNumber());
        translist.put("client_id", String.valueOf(clientId));
        translist.put("mobileno", getMobileNumber());
        translist.put("claim_reward_amount", claim);

        taskListener = new OtpRequestCallback(this, claim);
        new JsonRequestTask(context, isApi, taskListener, translist, url
                , "sendRewardOTP", typeget, false, false).execute();
    }


    /**
     * Hides the empty Direct LPR message and shows the RecyclerView.
     */
    private void showDirectLprList() {
        emptyDirectLprText.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
    }

    /**
     * Hides the RecyclerView and shows the empty Direct LPR TextView.
     */
    private void showEmptyDirectLpr() {
        emptyDirectLprText.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
        // This flag is keyed by client role, while showEmptyState keys the same flag by clientId.
        int clientRole = PrefHelper.getIntPref(AppConfig.getInstance(), "client_role");
        PrefHelper.putBooleanPref(AppConfig.getInstance(), "is_load_fields_" + clientRole, false);
    }

    /**
     * Posts the release request and shows the result.
     */
    private void postReleaseRequest(String url, HashMap<String, String> map) {
        // Adds clientId to the caller's map, so the map passed in is changed.
        map.put("clientId", String.valueOf(clientId));
        JsonRequestTask jsonTask = new JsonRequestTask(context, new JsonRequestTask.JsonResponseListener() {
            @Override
            public void onSuccess(JSONObject response) {
                try {
                    // A missing responseStatus reads as empty. Like any value other than TRUE or
                    // FALSE, it shows nothing.
                    String strStatus = response.has("responseStatus") ? response.getString("responseStatus") : "";

                    if (strStatus.equalsIgnoreCase("TRUE")) {
                        // The fallback text reads contractData, so contractData must be set when
                        // the server sends no message.
                        String message = response.has("message") ? response.getString("message") :
                                "Repo release requested. " +
                                        "Contract '" + contractData.getRegistrationNo() + "' will be available in exit inqueue after 30 minutes. ";
                        alertDialog2 = new CommonDialog(context, CommonDialog.DialogType.INFO_TYPE,
                                getString(R.string.app_name), message, "Ok",new CommonDialog.OnConfirmListener() {
                            @Override
                            public void onConfirm() {
                                // Dismisses first, then clears the state, passes the current
                                // short-year date to setOwnerEmail and opens the exit dialog, in
                                // that order.
                                alertDialog2.dismiss();
                                restoreState(null);
                                contractData.setOwnerEmail(AppUtils.getCurrentShortYearDate());
                                showExitDialog();
                            }
                        });
                        // Not cancelable, so the dialog can only be left through Ok, and the steps
                        // above always run.
                        alertDialog2.setCancelable(false);
                        alertDialog2.show();
                    } else if (strStatus.equalsIgnoreCase("FALSE")) {

                        String strMessage = response.has("message") ? response.getString("message") : "Error occurred please try again";
                        AppUtils.showToastText(context, strMessage);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onError(String error) {
                AppUtils.showToastText(context,error);
            }
        },
                map, url, "POST", AppUtils.isSpecialCode(clientId), AppUtils.isSpecialCode(clientId));
        jsonTask.execute();
    }

    /**
     * This method is to  open the scanning screen.
     */
    private void openQrScanner() {
        intent = new Intent(context, QRCodeScanner.class);
        // Scanner results come back under request code 101.
        startActivityForResult(intent, 101);
    }

    /**
     * This method is to  load release fields.
     */
    private void loadReleaseFields() {
        ViewUtils.switchViews(contentLayout ,container);
        clientNameText.setText(clientName2);
        // The template is stored per client, and an empty read shows the empty state.
        String templateJson = AppUtils.readDecryptedAppFile(context,
                "release_request_page_file_name_" + clientId);
        if (templateJson.length() > 0) {
            try {
                fieldsJson = new JSONArray(templateJson);
                // A parsed but empty array shows neither the form nor the empty message.
                if (fieldsJson.length() > 0) {
                    fieldDefinitions = new ArrayList<>();
                    // Called once, before any field is built.
                    checkLocationPermission();
                    for (int k = 0; k < fieldsJson.length(); k++) {
                        JSONObject data = fieldsJson.optJSONObject(k);
                        // Non-object entries are skipped, so fieldDefinitions and enteredValues
                        // can be shorter than fieldsJson.
                        if (data != null) {
                            ScreenState screenModel = new ScreenState();
                            screenModel.setMinCount(data.optInt("position"));
                            screenModel.setMaxCount(data.optInt("type"));
                            // "NA" means the row has no visible title.
                            String strName = data.optString("display_name").equalsIgnoreCase("NA") ? "" : data.optString("display_name");
                            screenModel.setTitle(strName);
                            screenModel.setSubtitle(data.optString("hidden_name"));
                            screenModel.setSortOrder(data.optInt("input_text_type"));
                            screenModel.setEmptyMessage(data.optString("place_holder"));
                            screenModel.setErrorMessage(data.optString("bg_normal_color"));

                            screenModel.setItems(data.optJSONArray("bg_press_color") != null
                                    ? data.optJSONArray("bg_press_color") : new JSONArray());
                            screenModel.setSelectedItems(data.optJSONArray("inputValues") != null
                                    ? data.optJSONArray("inputValues") : new JSONArray());
                            screenModel.setQuery(data.optString("key_param"));
                            screenModel.setPageIndex(data.optInt("shape"));
                            screenModel.setPageCount(data.optInt("mandatory_field"));
                            screenModel.setTotalCount(data.optInt("editable"));
                            screenModel.setHint("");
                            screenModel.setLoading(true);
                            // A row is enabled only when child_view is "NA"; the raw child_view
                            // text is kept as its token.
                            screenModel.setEnabled(data.optString("child_view").equalsIgnoreCase("NA"));
                            screenModel.setToken(data.optString("child_view"));
                            screenModel.setPendingItems(data.optJSONArray("input_req_dependency") != null
                                    ? data.optJSONArray("input_req_dependency") : new JSONArray());
                            // Only type 4 fields get option buttons, built from inputValues.
                            if (data.optInt("type") == 4) {
                                JSONArray inputs = data.optJSONArray("inputValues");
                                // Check if we have vehicle category
                                if (data.optString("hidden_name").equalsIgnoreCase("vehicle category") && formMode.equalsIgnoreCase("1") && hasVehicleCategory) {
                                    // Prepare new array json
                                    inputs = new JSONArray();
                                    // Get the clients vehicle categories based on client id
                                    String vehicleCategories = configHelper.getClientVehicleCategories(clientId);
                                    // Without stored categories, inputs stays the new empty array,
                                    // so the field gets no options while selectedItems keeps the
                                    // template values. The stored text is split on commas with no
                                    // trimming, so "A, B" gives " B".
                                    if (vehicleCategories != null) {
                                        String[] categories = vehicleCategories.split(",");
                                        for (String category : categories) {
                                            inputs.put(category);
                                        }

                                        // Written back into fieldsJson so later reads of the
                                        // template see the client's list.
                                        fieldsJson.getJSONObject(k).put("inputValues", inputs);

                                        screenModel.setSelectedItems(inputs);
                                    }
                                }

                                if (inputs != null) {
                                    List<SearchOptions> optionsList = new ArrayList<>();
                                    for (int d = 0; d < inputs.length(); d++) {
                                        SearchOptions optionsData = new SearchOptions();
                                        optionsData.setName(inputs.optString(d));
                                        // Every option starts greyed but enabled;
                                        // fillVehicleFields changes these flags later.
                                        optionsData.setIncludeExpired(false);
                                        optionsData.setIncludeClosed(true);

                                        optionsList.add(optionsData);
                                    }
                                    screenModel.setFilters(optionsList);
                                }
                            }
                            fieldDefinitions.add(screenModel);
                        }
                    }

                    // Sized to the rows that were kept, one slot per row.
                    enteredValues = new String[fieldDefinitions.size()];

                    showDetailsView();
                    buildFieldViews(fieldDefinitions);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                showEmptyState();
            }
        } else {
            showEmptyState();
        }
    }


    /**
     * Sets the click listener of the given layout.
     *
     * @param type           template request type.
     * @param layout         layout that receives the click listener.
     * @param typeTextView   TextView for setting type.
     * @param clientLimitVal client value.
     * @param jsonArray      template json array.
     * @param clientIds      second json array passed to the listener.
     */
    private void bindClientClick(final String type, LinearLayout layout,
                                 final TextView typeTextView, final Integer clientLimitVal,
                                 final JSONArray jsonArray, JSONArray clientIds) {
        layout.setOnClickListener(createReleaseTypeClickListener(type, typeTextView, clientLimitVal, jsonArray, clientIds));
    }

    /**
     * This method Display options for one by one
     *
     * @param layoutId     id of the layout.
     * @param container    layout container.
     * @param listData     string list data.
     * @param backgroundColorArray background color colorArray.
     * @param textColor    show text color.
     */
    private void renderOptionButtons(int layoutId, LinearLayout container,
            final List<SearchOptions> listData, final JSONArray backgroundColorArray, int textColor, TextView c_layoutId) {
        // Cleared first, so rendering again replaces the buttons rather than adding to them.
        container.removeAllViews();
        try {
            final List<Button> buttonsList = new ArrayList<>();
            for (int i = 0; i < listData.size(); i++) {
                View scanLayout = inflater.inflate(R.layout.layout_hoz_button, null);
                final Button scanButton = scanLayout.findViewById(R.id.btn_hoz_value);
                // The button id is its index in listData, which also indexes backgroundColorArray.
                scanButton.setId(i);
                scanButton.setTextSize(14);
                scanButton.setText(listData.get(i).getName());
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                // setMargins and setPadding take pixels, while setTextSize(14) is in scaled
                // pixels.
                layoutParams.setMargins(5, 5, 5, 5);
                layoutParams.gravity = Gravity.CENTER;
                scanButton.setGravity(Gravity.CENTER);
                scanButton.setPadding(10, 3, 10, 3);
                // A coloured option needs an entry at the same index in backgroundColorArray. A
                // missing one throws, is caught below, and ends the loop with the earlier buttons
                // already added.
                AppUtils.setButtonStyle(this.context, textColor, scanButton, listData.get(i).getIncludeExpired() ? backgroundColorArray.getString(i)
                        : "#D2D2D2");
                scanButton.setEnabled(listData.get(i).getIncludeClosed());
                buttonsList.add(scanButton);
                container.addView(scanLayout, layoutParams);

                // Every listener shares buttonsList, which holds all the buttons by the time a
                // click happens.
                scanButton.setOnClickListener(createOptionClickListener(scanButton, layoutId, listData, c_layoutId, textColor,
                        backgroundColorArray, buttonsList));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*
     * Opens the camera for capturing an image, or the picker when imageCleared is set.
     */
    private void openCameraOrGallery() {
        // When imageCleared is set, this takes the location check or the picker path instead of
        // the camera.
        if (imageCleared) {
            if(hasVehicleCategory){
                checkLocationAndProceed();
            } else {
                // Check for clientId, billing type to show dialog of vehicle category change.
                if (viewPos == 1) {
                    if (hasVehicleCategory) {
                        // Check for billing category value
                        if (billingType == 2 || billingType == 3 || billingType == 4) {
                            resetDependentRows();
                        }
                    }
                }

                // The picker result comes back under request code 1001.
                AppUtils.launchPicker(lprLauncher,
                        (HomeScreen) context, this, 1001);
            }
        } else {
            intent = new Intent(context, CameraActivityNew.class);
            // cancelFlag chooses where the title comes from: fieldList at activeImagePos, or
            // otherwise fieldDefinitions at fieldIndex. The index used must be in range for its
            // list.
            if (cancelFlag) {
                intent.putExtra("displayName", fieldList.get(activeImagePos).getTitle());
                // Check if we have reference document photo id
                if(fieldList.get(activeImagePos).getSubtitle().equalsIgnoreCase("reference document photo")){
                    // We don't need to compress
                    intent.putExtra("compressionStatus", false);
                }
            } else {
                intent.putExtra("displayName", fieldDefinitions.get(fieldIndex).getTitle());
            }
            // Camera results come back under request code 111.
            startActivityForResult(intent, 111);
        }
    }

    /**
     * Show empty message .
     */
    private void showEmptyState() {
        emptyMessageView.setVisibility(View.VISIBLE);
        contentScroll.setVisibility(View.GONE);
        contentStatusView.setVisibility(View.GONE);
        // Clears the load flag for this client.
        PrefHelper.putBooleanPref(AppConfig.getInstance(), "is_load_fields_" + clientId, false);
    }

    /**
     * Opens gallery to choose an image.
     */
    private void openGallery() {
        intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        try {
            // Gallery results come back under request code 112. A device with no app for
            // ACTION_PICK gets a toast instead.
            startActivityForResult(intent, 112);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, "There are no gallery applications installed.", Toast.LENGTH_SHORT).show();
        }
    }


}
