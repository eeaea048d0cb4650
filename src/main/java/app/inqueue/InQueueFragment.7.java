package app.inqueue;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.provider.MediaStore;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.audit.model.ScreenState;
import app.audit.model.SearchOptions;
import app.audit.model.StringPair;
import app.audit.model.VehicleDetails;
import app.dialogs.PickerDialog;
import app.network.NetworkUtils;
import app.ui.FilterRowAdapter;
import com.telvotia.app.yms.R;
import com.telvotia.app.yms.screen.AppConfig;
import com.telvotia.app.yms.screen.CameraActivityNew;
import com.telvotia.app.yms.screen.StepOneScreen;
import com.telvotia.app.yms.widgets.CustomBottomAppBar;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.json.JSONArray;
import util.AppUtils;
import util.PrefHelper;

/**
 * List screen that acts as its own refresh listener, click listener and text watcher.
 */
public class InQueueFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, TextWatcher {

    /**
     * Both maps are static, so every instance of this fragment shares them. They map a filter name
     * to its id, and names are found from ids by reverse lookup.
     */
    static Map<String, Integer> entryFilters = new HashMap<>();
    static Map<String, Integer> directFilterIds = new HashMap<>();
    protected String dateTime, contractNo, countLabel, branchCode, customerName, regNo, chassisNo, engineNo, ymsId, make,
            loginId, requestType, model, variant, loginRole, displayMode;
    Context context;
    protected View currentRow;
    protected TextView emptyMessageText;
    private Intent intent;
    protected CustomBottomAppBar bottomAppBar;
    private EditText regInput, contractNoEdit;
    private TextView countView, countText, dateLabel, emptyView, emptyView2;
    private String storagePath, defaultFilter, altValue;
    private TextView chargeLabel2;
    protected TextView labelView, chargeLabel;
    protected LinearLayout footerLayout, buttonLayout, fieldContainer;
    protected TextView repoLabel;
    private PickerDialog optionsDialog;
    protected EditText searchInput;
    private ImageView fieldImage;
    protected TextView amountLabel;
    private int entryCount;
    private Button submitButton, submitButton2;
    private ScrollView scrollView;
    protected LayoutInflater inflater;
    private List<View> entryViews;
    private List<View> inputViews;
    private double longitude;
    private List<ScreenState> formFields;
    private Dialog detailDialog;
    private ListView filterDropdownList;
    private FilterRowAdapter filterAdapter;
    private com.google.android.material.bottomsheet.a_2 bottomSheet;
    private boolean filterApplied, shouldLoad, isRms;
    public SwipeRefreshLayout refreshLayout;
    private TextView cancelButton;
    private RecyclerView recyclerView;
    int clientId;

    private void refreshValueLabel() {
        // isRms chooses whether altValue or storagePath is shown.
        dateLabel.setText(isRms ? altValue : storagePath);
    }

    private void bindFilterClick(String str, LinearLayout linearLayout, TextView textView, Integer num, JSONArray jSONArray, JSONArray jSONArray2) {
        linearLayout.setOnClickListener(createReleaseTypeClickListener(str, textView, num, jSONArray, jSONArray2));
    }

    private void updateFilterLabel() {
        // defaultFilter is a comma-separated list of filter ids, where "0" means all. For example,
        // "0" shows "All", "3" shows the name whose id is 3, and "2,5" shows "2 selected". A list
        // such as "0,2" also counts as "2 selected".
        String[] split = defaultFilter.split(",");
        if (split.length == 1) {
            if (split[0].equalsIgnoreCase("0")) {
                emptyView2.setText("All");
            } else {
                TextView textView = emptyView2;
                // Ids are matched against entryFilters when requestType is "ve", in any case, and
                // against directFilterIds otherwise.
                textView.setText(AppUtils.getKeyByValue(requestType.equalsIgnoreCase("ve") ? entryFilters : directFilterIds, Integer.valueOf(split[0])));
            }
        } else {
            emptyView2.setText(split.length + " selected");
        }
    }

    private void populateHorizontalButtons(int i, LinearLayout linearLayout, List<SearchOptions> list, JSONArray jSONArray, int i2, TextView textView) {
        linearLayout.removeAllViews();
        try {
            List<Button> arrayList = new ArrayList<>();
            for (int i3 = 0; i3 < list.size(); i3++) {
                View inflate = inflater.inflate(R.layout.layout_hoz_button, null);
                Button button = (Button) inflate.findViewById(R.id.btn_hoz_value);
                // Ids are positions within this row only, so buttons in different rows share ids
                // 0, 1, 2 and so on.
                button.setId(i3);
                button.setTextSize(14.0f);
                button.setText(list.get(i3).getName());
                // -2 is WRAP_CONTENT for both width and height, and gravity 17 is CENTER.
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-2, -2);
                layoutParams.setMargins(5, 5, 5, 5);
                layoutParams.gravity = 17;
                button.setGravity(17);
                button.setPadding(10, 3, 10, 3);
                // jSONArray must have at least as many entries as list; a short array throws a
                // JSONException, which ends the loop, so the later buttons are never added.
                // Unselected buttons get the grey "#D2D2D2".
                AppUtils.setButtonStyle(context, i2, button, list.get(i3).isSelected() ? jSONArray.getString(i3) : "#D2D2D2");
                button.setEnabled(list.get(i3).isEnabled());
                arrayList.add(button);
                linearLayout.addView(inflate, layoutParams);
                // Every listener gets the same arrayList, not a copy, so by the time a click
                // happens it holds all the buttons of this row, including those added after this
                // listener was made.
                button.setOnClickListener(createOptionClickListener(button, i, list, textView, i2, jSONArray, arrayList));
            }
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }

    private void showVeFilter(String allCount, String notInitiatedCount, String repoPendingCount, String repoCompletedCount, String entryPendingCount) {
        List<StringPair> arrayList = new ArrayList<>();
        arrayList.add(new StringPair("All", allCount));
        arrayList.add(new StringPair("Lead Not Initiated", notInitiatedCount));
        arrayList.add(new StringPair("Repo Pending", repoPendingCount));
        arrayList.add(new StringPair("Only Repo Completed", repoCompletedCount));
        arrayList.add(new StringPair("Entry Pending", entryPendingCount));
        FilterRowAdapter filterRowAdapter = new FilterRowAdapter(getContext(), arrayList);
        filterAdapter = filterRowAdapter;
        filterDropdownList.setAdapter(filterRowAdapter);
        String[] split = defaultFilter.split(",");
        ArrayList<String> arrayList2 = new ArrayList<>();
        // A "0" replaces the whole selection with every key, so "2,0" ends as all keys, while
        // "0,2" keeps all keys and then appends the key for 2 again. A non-numeric entry makes
        // Integer.valueOf throw NumberFormatException, which nothing here catches.
        for (String str : split) {
            if (str.equalsIgnoreCase("0")) {
                arrayList2 = AppUtils.getKeysList(entryFilters);
            } else {
                arrayList2.add(AppUtils.getKeyByValue(entryFilters, Integer.valueOf(str)));
            }
        }
        filterAdapter.setSelectedFilters(arrayList2);
        filterDropdownList.setVisibility(View.VISIBLE);
        cancelButton.setVisibility(View.VISIBLE);
    }

    // Field types: 2 text input, 3 drop-down, 4 horizontal buttons, 7 image.
    private void buildFormFields(List<ScreenState> list) {
        fieldContainer.removeAllViews();
        inflater = (LayoutInflater) context.getSystemService("layout_inflater");
        entryViews = new ArrayList<>();
        inputViews = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            ScreenState tagGroupModel = list.get(i);
            // The try is inside the loop, so a field that throws is skipped and the remaining
            // fields are still built.
            try {
                int maxCount = tagGroupModel.getMaxCount();
                // maxCount picks the row type: 2 is a text input, 3 a drop-down, 4 a horizontal
                // button row and 7 an image. Any other value inflates no new row for this field.
                if (maxCount != 2) {
                    if (maxCount != 3) {
                        if (maxCount != 4) {
                            if (maxCount == 7) {
                                currentRow = inflater.inflate(R.layout.exit_row_image_field_view, null);
                                entryViews.add(currentRow);
                                labelView = (TextView) currentRow.findViewById(R.id.txt_label);
                                fieldImage = (ImageView) currentRow.findViewById(R.id.field_image);
                                amountLabel = (TextView) currentRow.findViewById(R.id.manadatory_icon);
                                labelView.setText(tagGroupModel.getTitle());
                                TextView textView = amountLabel;
                                // A pageCount of 1 shows the mandatory marker.
                                textView.setVisibility(tagGroupModel.getPageCount().intValue() == 1 ? View.VISIBLE : View.GONE);
                                fieldImage.setId(i);
                                inputViews.add(fieldImage);
                                ImageView imageView = fieldImage;
                                imageView.setOnClickListener(createImageClickListener(imageView.getId(), fieldImage));
                                // entryViews.get(i) is this field's row only while every earlier
                                // field added exactly one row. Each handled type adds one row per
                                // field.
                                setVisible(tagGroupModel.getEnabled(), entryViews.get(i));
                            }
                        } else {
                            currentRow = inflater.inflate(R.layout.exit_row_horizontal_view, null);
                            entryViews.add(currentRow);
                            labelView = (TextView) currentRow.findViewById(R.id.txt_label);
                            repoLabel = (TextView) currentRow.findViewById(R.id.txt_value);
                            footerLayout = (LinearLayout) currentRow.findViewById(R.id.scroll_view);
                            amountLabel = (TextView) currentRow.findViewById(R.id.manadatory_icon);
                            labelView.setText(tagGroupModel.getTitle());
                            TextView textView2 = amountLabel;
                            textView2.setVisibility(tagGroupModel.getPageCount().intValue() == 1 ? View.VISIBLE : View.GONE);
                            inputViews.add(repoLabel);
                            repoLabel.setHint(tagGroupModel.getEmptyMessage());
                            // The anchor view on the model ties this field's value view back to
                            // its ScreenState entry.
                            list.get(i).setAnchorView(repoLabel);
                            populateHorizontalButtons(i, footerLayout, tagGroupModel.getFilters(), tagGroupModel.getItems(), tagGroupModel.getPageIndex(), repoLabel);
                            setVisible(tagGroupModel.getEnabled(), entryViews.get(i));
                        }
                    } else {
                        currentRow = inflater.inflate(R.layout.exit_row_drop_down_view, null);
                        entryViews.add(currentRow);
                        labelView = (TextView) currentRow.findViewById(R.id.txt_label);
                        repoLabel = (TextView) currentRow.findViewById(R.id.txt_value);
                        buttonLayout = (LinearLayout) currentRow.findViewById(R.id.exit_drop_down_layout);
                        amountLabel = (TextView) currentRow.findViewById(R.id.manadatory_icon);
                        labelView.setText(tagGroupModel.getTitle());
                        TextView textView3 = amountLabel;
                        textView3.setVisibility(tagGroupModel.getPageCount().intValue() == 1 ? View.VISIBLE : View.GONE);
                        repoLabel.setId(i);
                        buttonLayout.setId(i);
                        repoLabel.setHint(tagGroupModel.getEmptyMessage());
                        inputViews.add(repoLabel);
                        list.get(i).setAnchorView(repoLabel);
                        bindFilterClick(tagGroupModel.getTitle(), buttonLayout, repoLabel, i, tagGroupModel.getSelectedItems(), tagGroupModel.getPendingItems());
                        setVisible(tagGroupModel.getEnabled(), entryViews.get(i));
                    }
                } else {
                    currentRow = inflater.inflate(R.layout.exit_row_edit_text_view, null);
                    EditText editText = (EditText) currentRow.findViewById(R.id.edtxt_value);
                    searchInput = editText;
                    entryViews.add(currentRow);
                    inputViews.add(editText);
                    labelView = (TextView) currentRow.findViewById(R.id.txt_label);
                    chargeLabel = (TextView) currentRow.findViewById(R.id.txt_yms_id);
                    amountLabel = (TextView) currentRow.findViewById(R.id.manadatory_icon);
                    labelView.setText(tagGroupModel.getTitle());
                    amountLabel.setVisibility(tagGroupModel.getPageCount().intValue() == 1 ? View.VISIBLE : View.GONE);
                    searchInput.setId(i);
                    searchInput.addTextChangedListener(createAnswerWatcher(i));
                    // The input can be edited only when totalCount is 1. A sortOrder of 1 sets
                    // input type 2 (number class), and anything else sets 1 (text class).
                    searchInput.setEnabled(tagGroupModel.getTotalCount().intValue() == 1);
                    searchInput.setInputType(tagGroupModel.getSortOrder().intValue() == 1 ? 2 : 1);
                    searchInput.setSingleLine(true);
                    if (tagGroupModel.getSubtitle().equalsIgnoreCase("contract no")) {
                        chargeLabel.setVisibility(View.VISIBLE);
                        chargeLabel.setText("YMS ID : " + ymsId);
                        searchInput.setText(contractNo);
                    } else if (tagGroupModel.getSubtitle().equalsIgnoreCase("registration no")) {
                        chargeLabel.setVisibility(View.GONE);
                        searchInput.setText(regNo);
                        // setFilters replaces any filters already on the field.
                        searchInput.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
                    } else if (tagGroupModel.getSubtitle().equalsIgnoreCase("make")) {
                        chargeLabel.setVisibility(View.GONE);
                        searchInput.setText(make);
                        searchInput.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
                    } else if (tagGroupModel.getSubtitle().equalsIgnoreCase("model")) {
                        chargeLabel.setVisibility(View.GONE);
                        searchInput.setText(model);
                        searchInput.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
                    } else if (tagGroupModel.getSubtitle().equalsIgnoreCase("variant")) {
                        chargeLabel.setVisibility(View.GONE);
                        searchInput.setText(variant);
                        searchInput.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
                    } else if (tagGroupModel.getSubtitle().equalsIgnoreCase("customer mobile no")) {
                        chargeLabel.setVisibility(View.GONE);
                        // Input type 3 is the phone class. It replaces the type set above, and the
                        // length filter caps the entry at 10 characters.
                        searchInput.setInputType(3);
                        searchInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
                    } else if (tagGroupModel.getSubtitle().equalsIgnoreCase("customer name")) {
                        chargeLabel.setVisibility(View.GONE);
                        // The letter-only filter goes in front of the existing filters, which are
                        // kept.
                        ArrayList<InputFilter> arrayList = new ArrayList<>(Arrays.asList(searchInput.getFilters()));
                        arrayList.add(0, new AppUtils.LetterOnlyFilter());
                        searchInput.setFilters(arrayList.toArray(new InputFilter[arrayList.size()]));
                    } else {
                        chargeLabel.setVisibility(View.GONE);
                    }
                    searchInput.setId(i);
                    list.get(i).setAnchorView(searchInput);
                    searchInput.setHint(tagGroupModel.getEmptyMessage());
                    setVisible(tagGroupModel.getEnabled(), entryViews.get(i));
                }
                fieldContainer.addView(currentRow);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void showOtherFilter(String allCount, String releasePendingCount, String exitPendingCount, String releaseCompletedCount) {
        List<StringPair> arrayList = new ArrayList<>();
        arrayList.add(new StringPair("All", allCount));
        arrayList.add(new StringPair("Release Pending", releasePendingCount));
        arrayList.add(new StringPair("Exit Pending", exitPendingCount));
        arrayList.add(new StringPair("Only Release Completed", releaseCompletedCount));
        FilterRowAdapter filterRowAdapter = new FilterRowAdapter(getContext(), arrayList);
        filterAdapter = filterRowAdapter;
        filterDropdownList.setAdapter(filterRowAdapter);
        String[] split = defaultFilter.split(",");
        ArrayList<String> arrayList2 = new ArrayList<>();
        // Same rules as in showVeFilter: "0" replaces the list with every key, and later ids are
        // appended after it.
        for (String str : split) {
            if (str.equalsIgnoreCase("0")) {
                arrayList2 = AppUtils.getKeysList(directFilterIds);
            } else {
                arrayList2.add(AppUtils.getKeyByValue(directFilterIds, Integer.valueOf(str)));
            }
        }
        filterAdapter.setSelectedFilters(arrayList2);
        filterDropdownList.setVisibility(View.VISIBLE);
        cancelButton.setVisibility(View.VISIBLE);
    }

    private void showAgreementDialog() {
        try {
            int intPref = PrefHelper.getIntPref(AppConfig.getInstance(), "screen_width");
            Dialog dialog = new Dialog(context);
            detailDialog = dialog;
            // Feature 1 removes the title. Android requires window features to be requested before
            // setContentView.
            dialog.requestWindowFeature(1);
            detailDialog.setContentView(R.layout.layout_agreement_detail);
            detailDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
            TextView textView = (TextView) detailDialog.findViewById(R.id.txt_contract_no);
            Button button = (Button) detailDialog.findViewById(R.id.btn_cancel);
            Button button2 = (Button) detailDialog.findViewById(R.id.btn_send);
            TextView textView2 = (TextView) detailDialog.findViewById(R.id.txt_name);
            TextView textView3 = (TextView) detailDialog.findViewById(R.id.txt_vehi_name);
            TextView textView4 = (TextView) detailDialog.findViewById(R.id.txt_reg_no);
            String str = model;
            textView2.setText(customerName);
            textView3.setText(str);
            textView4.setText(regNo);
            textView.setText(contractNo);
            if (!PrefHelper.getBooleanPref(AppConfig.getInstance(), "is_tablet")) {
                detailDialog.getWindow().setLayout(-1, -2);
            } else {
                // Tablets get 80% of the stored screen width, multiplied before dividing so
                // integer division loses less. For example, 1200 gives (1200 * 80) / 100 = 960.
                // Phones use full width (-1) and wrap-content height (-2).
                detailDialog.getWindow().setLayout((intPref * 80) / 100, -2);
            }
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    detailDialog.dismiss();
                }
            });
            button2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    detailDialog.dismiss();
                    // page_no is passed as the string "1" and lead_from as the int 1. The
                    // receiving screen must read them with matching types.
                    intent = new Intent(getActivity(), StepOneScreen.class);
                    intent.putExtra("login_id", loginId);
                    intent.putExtra("req_type", requestType);
                    intent.putExtra("page_no", "1");
                    intent.putExtra("yms_id", ymsId);
                    intent.putExtra("contract_no", contractNo);
                    intent.putExtra("engine_no", engineNo);
                    intent.putExtra("chassis_no", chassisNo);
                    intent.putExtra("reg_no", regNo);
                    intent.putExtra("branch_code", branchCode);
                    intent.putExtra("lead_date", dateTime);
                    intent.putExtra("lead_from", 1);
                    startActivity(intent);
                }
            });
            // The dialog can't be dismissed by back or outside touch, so it closes only through
            // its two buttons.
            detailDialog.setCancelable(false);
            detailDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void openCamera() {
        intent = new Intent(context, CameraActivityNew.class);
        // entryCount must be a valid index into formFields. The field's title is passed as the
        // camera screen's display name.
        intent.putExtra("displayName", formFields.get(entryCount).getTitle());
        // Request code 111 marks camera results, and 112 marks gallery results.
        startActivityForResult(intent, 111);
    }

    private void showFieldsRetry() {
        emptyMessageText.setVisibility(View.VISIBLE);
        scrollView.setVisibility(View.GONE);
        submitButton.setVisibility(View.GONE);
        // The flag is kept per clientId, so this marks the fields as not loaded for this client
        // only.
        PrefHelper.putBooleanPref(AppConfig.getInstance(), "is_load_fields_" + clientId, false);
    }

    private void checkLocationPermission() {
        // A result of 0 is PERMISSION_GRANTED. Without the permission, only the request (code 1)
        // is made here, and the location is not loaded.
        if (AppUtils.isMarshmallowOrAbove() && ContextCompat.checkSelfPermission(context, "android.permission.ACCESS_COARSE_LOCATION") != 0) {
            ActivityCompat.requestPermissions(getActivity(), new String[]{"android.permission.ACCESS_COARSE_LOCATION"}, 1);
        } else {
            loadCurrentLocation();
        }
    }

    final void updateEmptyState() {
        regInput.setEnabled(false);
        // With login role "1" and the per-client filter flag set, the bottom bar is hidden while
        // the list is empty. onRefresh shows it again under the same condition.
        if (loginRole.equalsIgnoreCase("1") && PrefHelper.getBooleanPref(AppConfig.getInstance(), "is_yms_filter_" + clientId)) {
            bottomAppBar.setVisibility(View.GONE);
        }
        // For login role "0" with client 3, both the list and the empty message are hidden. All
        // other cases show the count label with zero and the empty message.
        if (loginRole.equalsIgnoreCase("0") && clientId == 3) {
            recyclerView.setVisibility(View.GONE);
            emptyView.setVisibility(View.GONE);
        } else {
            countView.setText(countLabel);
            countText.setText(R.string.zero);
            recyclerView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }
        SwipeRefreshLayout swipeRefreshLayout = refreshLayout;
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    private void refreshData() {
        if (NetworkUtils.isNetworkAvailable(context)) {
            fetchLeadList();
            return;
        }
        AppUtils.showNetworkErrorSnackbar(context);
        SwipeRefreshLayout swipeRefreshLayout = refreshLayout;
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(false);
        }
        // With no network, the snackbar is shown, the spinner is stopped, and LoadListTask still
        // runs.
        new LoadListTask().execute(new Void[0]);
    }

    private void pickFromGallery() {
        intent = new Intent("android.intent.action.PICK", MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        try {
            // startActivityForResult throws ActivityNotFoundException when no installed app
            // handles the pick intent. That case becomes a toast instead of a crash.
            startActivityForResult(intent, 112);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, "There are no gallery applications installed.", Toast.LENGTH_SHORT).show();
        }
    }

    private void showOptionsDialog() {
        PickerDialog pickerDialog = new PickerDialog(context, new PickerDialog.PickerListener() {
            @Override
            public void onGallery() {
                // The picker is dismissed before the permission request starts.
                optionsDialog.dismiss();
                requestStoragePermission();
            }

            @Override
            public void onCamera() {
                optionsDialog.dismiss();
                requestCameraPermission();
            }
        });
        optionsDialog = pickerDialog;
        pickerDialog.show();
    }

    private void dispatchField(VehicleDetails vehicleDetails) {
        // Only a displayMode of "0" opens step one. Any other value opens the repo screen.
        if (displayMode.equalsIgnoreCase("0")) {
            openStepOne(vehicleDetails);
        } else {
            openRepoScreen(vehicleDetails);
        }
    }

    @Override
    public void onRefresh() {
        // The search text is cleared and filterApplied is reset before reloading, so the refresh
        // ignores any earlier search or filter.
        regInput.setText("");
        if (loginRole.equalsIgnoreCase("1") && PrefHelper.getBooleanPref(AppConfig.getInstance(), "is_yms_filter_" + clientId)) {
            bottomAppBar.setVisibility(View.VISIBLE);
            bottomAppBar.refreshBehavior();
        }
        // The spinner is stopped at once rather than when loading finishes.
        SwipeRefreshLayout swipeRefreshLayout = refreshLayout;
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(false);
        }
        filterApplied = false;
        refreshData();
    }
}
