package app.inqueue;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TimePicker;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.audit.model.LeadInfoResponse;
import app.audit.model.ScreenModel;
import app.audit.model.SearchOptions;
import app.audit.model.VehicleDetails;
import app.dialogs.CommonDialog;
import app.dialogs.EditTextDialog;
import app.dialogs.SelectionDialog;
import app.network.NetworkUtils;
import app.ui.FieldsAdapter;
import com.telvotia.app.yms.R;
import com.telvotia.app.yms.screen.AppConfig;
import com.telvotia.app.yms.screen.LPRCaptureActivity;
import com.telvotia.app.yms.screen.MapsActivity;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import util.AmountSummary;
import util.AppUtils;
import util.LocationItem;
import util.PrefHelper;
import util.RegExpValidator;
import util.YmsDatabaseHelper;

public class ExitFormFragment extends Fragment {

    protected String requestType;
    protected String headerText = "";
    protected String defaultText = "";
    protected String modelFilter = "";
    protected double latitude;
    protected String categoryFilter = "";
    protected JSONArray fieldsJson2;
    protected TextView errorText;
    protected String entryDate;
    protected String entryTime;
    protected String extraPayload = "";
    Context context;
    private List<ScreenModel> fieldList;
    private Button actionButton;
    private ImageView photoView;
    private RecyclerView recyclerView;
    private TextView transactionIdText, receiptText, contractView;
    private int activeFieldPos;
    private EditText inputField;
    private EditTextDialog optionDialog;
    private SelectionDialog bottomSheet;
    private int activeImagePos;
    CommonDialog alertDialog;
    private LeadInfoResponse.LeadDetail auditPendingEntity;
    private TextView dateText;
    private TextView exitTimeView;
    private int dateIndex;
    private int lprNextPos;
    private Calendar calendar;
    private DatePickerDialog datePicker;
    private int dialogMode;
    private int pickerMonth;
    private int columnIndex2;
    private TimePickerDialog timePicker;
    private int childCount;
    private int buttonCount;
    private int groupIndex;
    private ImageView imageView;
    private EditText editInput;
    private ImageView cameraButton, clearButton;
    private TextView modelView;
    private String lastPaymentMode;
    private int advancePaid;
    private Boolean imageSelected = false;
    private Boolean imageCleared = false;
    private AmountSummary parkingFeeDetails;
    private LocationItem onlinePaymentDetails;
    private String dateValue;
    private int categoryIndex;
    private String clientName2;
    private int clientId;
    private boolean fromInqueue = false, fromAuditPending = false;
    private String childViewName;
    private int columnIndex;
    private int currentRow;
    private FieldsAdapter adapter;
    private TextView yardCodeView;
    private VehicleDetails contractData;
    private boolean hasVehicleCategory;
    private int viewPos;
    private TextView registrationNoView;
    private YmsDatabaseHelper configHelper;
    private int billingType;
    /**
     * Static, so every instance of this fragment shares one array. Each call to loadFormFields
     * replaces it. All handlers below read and write a row's value by its adapter position.
     */
    public static String[] fieldValues;

    /**
     * Builds the rows for the current request type from the stored field JSON. It resets
     * fieldValues and wires every row interaction to the adapter listener below.
     */
    private void loadFormFields() {
        // Client id 22 always preselects category "4w" and makes every option row non-editable
        // (see below). Other clients get no preselection.
        if (clientId == 22)
            categoryFilter = "4w";
        else
            categoryFilter = "";
        String json = "";
        dateValue = "";
        categoryIndex = 0;
        fieldList = new ArrayList<>();
        // "vd" picks the exit layout by billing type 1 to 4 when vehicle categories are on, and
        // "ve" uses the entry layout. Any other request type, or a billing type outside 1 to 4,
        // leaves json empty, which leads to the empty view.
        switch (requestType) {
            case "vd":
                if (hasVehicleCategory == true) {
                    switch (billingType) {
                        case 1:
                            json = AppUtils.getPrefValue(context, "register_exit_fields");
                            break;
                        case 2:
                            json = AppUtils.getPrefValue(context, "register_exit_buyer_billing_fields");
                            break;
                        case 3:
                            json = AppUtils.getPrefValue(context, "register_exit_client_billing_fields");
                            break;
                        case 4:
                            json = AppUtils.getPrefValue(context, "register_exit_hybrid_billing_fields");
                            break;
                    }
                } else
                    json = AppUtils.getPrefValue(context, "register_exit_fields");
                break;
            case "ve":
                json = AppUtils.getPrefValue(context, "register_entry_fields");
                break;
        }
        if (json.length() > 0) {
            try {
                fieldsJson2 = new JSONArray(json);
                if (fieldsJson2.length() > 0) {
                    for (int i = 0; i < fieldsJson2.length(); i++) {
                        JSONObject value = fieldsJson2.getJSONObject(i);
                        ScreenModel entity = new ScreenModel();
                        // The JSON keys land in setters with unrelated names. getMaxCount holds
                        // "type", getSubtitle holds "hidden_name", getSelectedItems holds
                        // "inputValues", getPendingItems holds "input_req_dependency", getLabel
                        // holds "parent_view" and getHint holds "child_view". All matching further
                        // down reads these getters, so a renamed setter here silently changes that
                        // matching.
                        entity.setMinCount(value.getInt("position"));
                        entity.setMaxCount(value.getInt("type"));
                        entity.setTitle(value.getString("display_name"));
                        entity.setSubtitle(value.getString("hidden_name"));
                        entity.setSortOrder(value.getInt("input_text_type"));
                        entity.setPlaceHolder(value.getString("place_holder"));
                        entity.setErrorMessage(value.getString("bg_normal_color"));
                        entity.setItems(value.getJSONArray("bg_press_color"));
                        entity.setSelectedItems(value.getJSONArray("inputValues"));
                        entity.setQuery(value.getString("key_param"));
                        entity.setPageIndex(value.getInt("shape"));
                        // The mandatory flag for buyer name and mobile number comes from the
                        // per-client config, not from the JSON.
                        entity.setPageCount(value.getString("hidden_name").equalsIgnoreCase("buyer name") || value.getString("hidden_name").equalsIgnoreCase("mobile no") ? configHelper.getBuyerDetailsMandatory(clientId) : value.getInt("mandatory_field"));
                        // When the form opens from the audit-pending list, contract number is
                        // never editable.
                        entity.setTotalCount(fromAuditPending && value.getString("hidden_name").equalsIgnoreCase("contract no") ? 0 : value.getInt("editable"));
                        entity.setCaption("");
                        entity.setLoading(true);
                        entity.setToken("");
                        // A row with no child_view, or with "NA", always starts enabled. Any other
                        // row starts enabled only when its child_view equals childViewName.
                        // childViewName is set in this same loop when the vehicle category row is
                        // reached, so only rows after that row see the new value. Rows before it
                        // see whatever childViewName held already, which is null on a first load.
                        entity.setEnabled(value.optString("child_view").equalsIgnoreCase("NA") || value.optString("child_view").isEmpty() ? true : childViewName != null && value.optString("child_view").equalsIgnoreCase(childViewName));
                        entity.setHint(value.optString("child_view"));
                        entity.setLabel(value.optString("parent_view"));
                        entity.setPendingItems(value.getJSONArray("input_req_dependency"));
                        // Only rows of type 4 or 26 get option buttons.
                        if (value.getInt("type") == 4 || value.getInt("type") == 26) {
                            JSONArray jsonArray = value.optJSONArray("inputValues");
                            if (value.optString("hidden_name").equalsIgnoreCase("vehicle category")) {
                                jsonArray = new JSONArray();
                                String vehicleCategories = configHelper.getVehicleCategories(clientId);
                                if (vehicleCategories != null) {
                                    String[] vehicleCategoryArray = vehicleCategories.split(",");
                                    for (String vehicleCategory: vehicleCategoryArray) {
                                        jsonArray.put(vehicleCategory);
                                    }
                                    // The client's category list is written back into fieldsJson2
                                    // as well as into the entity. Later reads of fieldsJson2
                                    // therefore see the same options as the screen.
                                    fieldsJson2.getJSONObject(i).put("inputValues", jsonArray);
                                    entity.setSelectedItems(jsonArray);
                                }
                            }
                            if (jsonArray != null) {
                                List<SearchOptions> searchOptions = new ArrayList<>();
                                for (int j = 0; j < jsonArray.length(); j++) {
                                    SearchOptions options = new SearchOptions();
                                    options.setValue(jsonArray.optString(j));
                                    if (value.optString("hidden_name").equalsIgnoreCase("vehicle category") && categoryFilter.length() > 0) {
                                        categoryIndex = i;
                                        if (jsonArray.optString(j).equalsIgnoreCase(categoryFilter)) {
                                            options.setSelected(true);
                                            options.setEnabled(true);
                                            dateValue = jsonArray.optString(j);
                                            String parentViewNames = value.optString("parent_view");
                                            if (!parentViewNames.equalsIgnoreCase("NA") && !parentViewNames.isEmpty()) {
                                                String[] parentViewNamesArray = parentViewNames.split(",");
                                                // parent_view is split on commas and read at the
                                                // same index j as the matched option. Its entries
                                                // therefore have to follow the option order of
                                                // inputValues, with at least as many entries as the
                                                // index of the preselected option.
                                                childViewName = parentViewNamesArray[j];
                                            }
                                        } else {
                                            options.setSelected(false);
                                            options.setEnabled(false);
                                        }
                                    } else if (value.optString("hidden_name").equalsIgnoreCase("Payment Type")) {
                                        columnIndex = i;
                                        options.setEnabled(true);
                                        options.setSelected(false);
                                    } else if (value.optString("hidden_name").equalsIgnoreCase("payment mode")) {
                                        currentRow = i;
                                        options.setEnabled(true);
                                        options.setSelected(false);
                                    } else {
                                        options.setEnabled(true);
                                        options.setSelected(false);
                                    }
                                    // Client 22 makes options non-editable regardless of the row's
                                    // "editable" value.
                                    if (clientId == 22)
                                        options.setEditable(false);
                                    else
                                        options.setEditable(value.optInt("editable") == 1);
                                    searchOptions.add(options);
                                }
                                entity.setFilters(searchOptions);
                            }
                        }
                        fieldList.add(entity);
                    }
                    fieldValues = new String[fieldList.size()];
                    if (dateValue != null) {
                        // fieldValues is sized to the row list, so slot i always belongs to row i.
                        // With no category filter, categoryIndex stays 0 and dateValue stays "",
                        // so this writes "" into slot 0.
                        fieldValues[categoryIndex] = dateValue;
                    }
                    showDirectLprList();
                    String contractNoRegExp = configHelper.getContractNoRegExp(clientId);
                    // This intent is handed to the adapter, not started. It carries the contract
                    // pattern and any prefill values.
                    Intent intent = new Intent();
                    intent.putExtra("contractNoRegExp", contractNoRegExp);
                    if (fromInqueue) {
                        intent.putExtra("contract_no", contractData.getContractNo());
                        intent.putExtra("reg_no", contractData.getRegNo());
                    } else if (fromAuditPending) {
                        intent.putExtra("contract_no", auditPendingEntity.getContractNo());
                        intent.putExtra("reg_no", auditPendingEntity.getRegNo());
                        String entryDate = auditPendingEntity.getEntryDate();
                        String entryTime = auditPendingEntity.getEntryTime();
                        // All-zero entry dates and times are passed on as empty strings.
                        intent.putExtra("date", entryDate.equalsIgnoreCase("0000-00-00")==true ? "" : entryDate);
                        intent.putExtra("time", entryTime.equalsIgnoreCase("00:00:00")==true ? "" : entryTime);
                    }
                    parkingFeeDetails = new AmountSummary();
                    onlinePaymentDetails = new LocationItem();
                    adapter = new FieldsAdapter(context, parkingFeeDetails, onlinePaymentDetails, fieldList, intent, new FieldsAdapter.FieldActionListener() {
                        @Override
                        public void onCalendarClick(int position, TextView textView) {
                            // With viewPos 1, vehicle categories on, and billing type 2, 3 or 4,
                            // dependent rows are reset before the date is handled. The same reset
                            // runs on time, billing type, buyer name, mobile number, image and
                            // contract number changes.
                            if(viewPos==1 && hasVehicleCategory == true && (billingType==2 || billingType==3 || billingType==4))
                                resetDependentRows();
                            // With LPR enabled, tapping a date row starts plate capture instead of
                            // a picker. Vehicle Release Date is the one exception and still gets a
                            // picker. The checks run in order and stop at the first failure:
                            // contract number in row 0, then the LPR value in row 1 (type 22).
                            // Three rows or fewer do nothing at all.
                            if (PrefHelper.getIntPref(AppConfig.getInstance(), "lpr_status") == 1 && !fieldList.get(position).getSubtitle().equalsIgnoreCase("Vehicle Release Date")) {
                                try {
                                    if (fieldList.size() > 2) {
                                        if (fieldList.get(0).getSubtitle().equalsIgnoreCase("contract no")) {
                                            String contractNo = fieldValues[0] != null ? fieldValues[0].toUpperCase().trim() : "";
                                            if (TextUtils.isEmpty(contractNo)) {
                                                AppUtils.showToast(context, "Please " + fieldList.get(0).getTitle());
                                                recyclerView.scrollToPosition(0);
                                                return;
                                            } else {
                                                String contractNoRegExp = configHelper.getContractNoRegExp(clientId);
                                                RegExpValidator leadId = new RegExpValidator(contractNoRegExp, "Contract Number");
                                                if (!leadId.isValid(contractNo)) {
                                                    AppUtils.showToast(context, leadId.getErrorMessage());
                                                    recyclerView.scrollToPosition(0);
                                                    return;
                                                }
                                            }
                                        }
                                        if (fieldList.get(1).getMaxCount() == 22) {
                                            String lprInfo = fieldValues[1] != null ? fieldValues[1].trim() : "";
                                            if (TextUtils.isEmpty(lprInfo)) {
                                                AppUtils.showToast(context, "Please " + fieldList.get(1).getTitle());
                                                recyclerView.scrollToPosition(1);
                                                return;
                                            } else {
                                                // The LPR row's value is a JSON string. It needs a
                                                // non-empty "lpr_image" and an "lpr_regNo" that
                                                // passes the registration pattern. A value that is
                                                // not JSON throws and is caught below, so nothing
                                                // opens.
                                                JSONObject lprJson = new JSONObject(lprInfo);
                                                String lprImage = lprJson.optString("lpr_image");
                                                String lprRegNo = lprJson.optString("lpr_regNo");
                                                String registrationNoRegExp = PrefHelper.getStringPref(AppConfig.getInstance(), "registrationNoRegExp");
                                                RegExpValidator leadId = new RegExpValidator(registrationNoRegExp, "Registration Number");
                                                if (TextUtils.isEmpty(lprImage)) {
                                                    AppUtils.showToast(context, "Please " + fieldList.get(1).getTitle() + " Image");
                                                    recyclerView.scrollToPosition(1);
                                                    return;
                                                } else if (!leadId.isValid(lprRegNo)) {
                                                    AppUtils.showToast(context, leadId.getErrorMessage());
                                                    recyclerView.scrollToPosition(1);
                                                    return;
                                                } else {
                                                    dateText = textView;
                                                    // This assumes the time row sits directly after the
                                                    // date row. onTimeClick makes the mirror assumption
                                                    // (position - 1). Both paths store the same
                                                    // dateIndex/lprNextPos pair for the result that
                                                    // comes back under request code 1111.
                                                    exitTimeView = (TextView) fieldList.get(position + 1).getView();
                                                    dateIndex = position;
                                                    lprNextPos = position + 1;
                                                    Intent intent = new Intent(context, LPRCaptureActivity.class);
                                                    intent.putExtra("hiddenName", fieldList.get(position).getSubtitle());
                                                    intent.putExtra("inputValue", fieldList.get(position).getSelectedItems().optString(0));
                                                    intent.putExtra("lpr_registration_no", lprRegNo);
                                                    intent.putExtra("req_type", requestType);
                                                    startActivityForResult(intent, 1111);
                                                }
                                            }
                                        }
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                if (AppUtils.isAutoDateTimeEnabled(context)) {
                                    String subtitle = fieldList.get(position).getSubtitle();
                                    String vehicleReleaseDate = null;
                                    if (subtitle.equalsIgnoreCase("Vehicle Release Date")) {
                                        try {
                                            // The first dependency entry is a 1-based row
                                            // position, hence the "- 1" index. For example, "5"
                                            // points at row 4. Any failure here is swallowed, and
                                            // vehicleReleaseDate then stays null, so the picker's
                                            // max falls back to now.
                                            int vehicleExitDate = Integer.parseInt(fieldList.get(position).getPendingItems().getString(0));
                                            if (TextUtils.isEmpty(fieldValues[vehicleExitDate - 1]) || fieldValues[vehicleExitDate - 1] == null) {
                                                AppUtils.showToast(context, "Please " + fieldList.get(vehicleExitDate - 1).getTitle());
                                                return;
                                            } else {
                                                vehicleReleaseDate = fieldValues[vehicleExitDate - 1];
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    calendar = Calendar.getInstance();
                                    dialogMode = calendar.get(Calendar.YEAR);
                                    pickerMonth = calendar.get(Calendar.MONTH);
                                    columnIndex2 = calendar.get(Calendar.DAY_OF_MONTH);
                                    datePicker = new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
                                        @Override
                                        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                                            // DatePicker months are 0-based, so monthOfYear 0
                                            // becomes "01". Day and month are padded to two
                                            // digits.
                                            String selectedDate = year + "-" + AppUtils.formatTwoDigits(monthOfYear + 1) + "-" + AppUtils.formatTwoDigits(dayOfMonth);
                                            if (subtitle.equalsIgnoreCase("Date of Reposession") ||
                                                    subtitle.equalsIgnoreCase("Vehicle Entry Date") || subtitle.equalsIgnoreCase("Vehicle Exit Date")
                                                    || subtitle.equalsIgnoreCase("surrender date") || subtitle.equalsIgnoreCase("Vehicle Release Date")) {
                                                DateFormat format = new SimpleDateFormat("yyy-MM-dd", Locale.ENGLISH);
                                                try {
                                                    // Today is run through format and parse so its time
                                                    // part is dropped. That lets the same calendar day
                                                    // compare as equal and be accepted.
                                                    Date today = format.parse(format.format(Calendar.getInstance().getTime()));
                                                    Date selectedDated = format.parse(selectedDate);
                                                    if (selectedDated.before(today) || selectedDated.equals(today)) {
                                                        textView.setText(selectedDate);
                                                        fieldValues[position] = textView.getText().toString();
                                                        fieldList.get(position).setToken(textView.getText().toString());
                                                    } else {
                                                        AppUtils.showToast(context, "Date should not greater than current date");
                                                        textView.setText("");
                                                    }
                                                } catch (ParseException e) {
                                                    e.printStackTrace();
                                                }
                                            } else {
                                                textView.setText(selectedDate);
                                                fieldValues[position] = textView.getText().toString();
                                                fieldList.get(position).setToken(textView.getText().toString());
                                            }
                                        }
                                    }, dialogMode, pickerMonth, columnIndex2);
                                    try {
                                        // The first inputValues entry is a day count, or "NA" for
                                        // no bounds. A non-numeric value throws
                                        // NumberFormatException, which this catch does not cover.
                                        String minCount = fieldList.get(position).getSelectedItems().getString(0);
                                        if (!minCount.equalsIgnoreCase("NA")) {
                                            int count = Integer.parseInt(minCount);
                                            // Names containing "pre" or "post" are tested before
                                            // any exact name. A title that contains either
                                            // substring takes that branch first. With count 7,
                                            // "pre" allows today minus 7 days up to now, and
                                            // "post" allows today up to today plus 7 days.
                                            if (subtitle.toLowerCase().contains("pre")) {
                                                calendar.add(Calendar.DAY_OF_MONTH, -count);
                                                datePicker.getDatePicker().setMinDate(calendar.getTimeInMillis());
                                                datePicker.getDatePicker().setMaxDate(System.currentTimeMillis());
                                            } else if (subtitle.toLowerCase().contains("post")) {
                                                // The min is set before the add, so the window
                                                // starts today. Swapping these two lines would move
                                                // the min forward as well.
                                                datePicker.getDatePicker().setMinDate(calendar.getTimeInMillis());
                                                calendar.add(Calendar.DAY_OF_MONTH, count);
                                                datePicker.getDatePicker().setMaxDate(calendar.getTimeInMillis());
                                            } else if (subtitle.equalsIgnoreCase("Date of Reposession") && PrefHelper.getBooleanPref(AppConfig.getInstance(), "is_advanced_yms")) {
                                                datePicker.getDatePicker().setMinDate(calendar.getTimeInMillis());
                                                datePicker.getDatePicker().setMaxDate(System.currentTimeMillis());
                                            } else if (subtitle.equalsIgnoreCase("Vehicle Entry Date") && PrefHelper.getBooleanPref(AppConfig.getInstance(), "is_advanced_yms")) {
                                                calendar.add(Calendar.DAY_OF_MONTH, -count);
                                                datePicker.getDatePicker().setMinDate(calendar.getTimeInMillis());
                                                datePicker.getDatePicker().setMaxDate(System.currentTimeMillis());
                                            } else if (subtitle.equalsIgnoreCase("Date of Reposession") || subtitle.equalsIgnoreCase("Vehicle Entry Date") || subtitle.equalsIgnoreCase("Vehicle Exit Date") || subtitle.equalsIgnoreCase("surrender date")) {
                                                calendar.add(Calendar.DAY_OF_MONTH,-count);
                                                datePicker.getDatePicker().setMinDate(calendar.getTimeInMillis());
                                                datePicker.getDatePicker().setMaxDate(System.currentTimeMillis());
                                            } else if (subtitle.equalsIgnoreCase("notice send date") || subtitle.equalsIgnoreCase("notice send date to customer") || subtitle.equalsIgnoreCase("notice send date to police")) {
                                                requestType.equalsIgnoreCase("prepolice");
                                                datePicker.getDatePicker().setMinDate(calendar.getTimeInMillis());
                                                datePicker.getDatePicker().setMaxDate(System.currentTimeMillis());
                                            } else if (subtitle.equalsIgnoreCase("Vehicle Release Date")) {
                                                calendar.add(Calendar.DAY_OF_MONTH, -count);
                                                datePicker.getDatePicker().setMinDate(calendar.getTimeInMillis());
                                                DateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
                                                if (vehicleReleaseDate != null) {
                                                    try {
                                                        Date date = format.parse(vehicleReleaseDate);
                                                        datePicker.getDatePicker().setMaxDate(date.getTime());
                                                    } catch (ParseException e) {
                                                        e.printStackTrace();
                                                        datePicker.getDatePicker().setMaxDate(System.currentTimeMillis());
                                                    }
                                                } else
                                                    datePicker.getDatePicker().setMaxDate(System.currentTimeMillis());
                                            }
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    datePicker.show();
                                } else {
                                    // Picking a date requires automatic date and time. Otherwise
                                    // the user is offered the system date settings.
                                    alertDialog = new CommonDialog(context, CommonDialog.DialogType.CUSTOM_TYPE, getString(R.string.app_name), "Kindly set your automatic date and time zone in setting",
                                            "Cancel", "Settings", new CommonDialog.OnYesNoListener() {
                                        @Override
                                        public void onPositive() {
                                            alertDialog.dismiss();
                                            startActivityForResult(new Intent(Settings.ACTION_DATE_SETTINGS), 0);
                                        }

                                        @Override
                                        public void onNegative() {
                                            alertDialog.dismiss();
                                        }
                                    });
                                    alertDialog.show();
                                }
                            }
                        }

                        @Override
                        public void onDropDownClick(String title, int position, TextView textView, JSONArray items, JSONArray selectedItems) {
                            try {
                                String subtitle = fieldList.get(position).getSubtitle().toLowerCase();
                                if (subtitle.equalsIgnoreCase("make")) {
                                    for (int i = 0; i < selectedItems.length(); i++) {
                                        // Each dependency is a 1-based row position that must
                                        // already hold a value. The first empty one stops the
                                        // click with a prompt. Category and year found among them
                                        // become the filters for the selection list.
                                        int contractDetailsFieldId = Integer.parseInt(selectedItems.getString(i));
                                        if (TextUtils.isEmpty(fieldValues[contractDetailsFieldId - 1]) || fieldValues[contractDetailsFieldId - 1] == null) {
                                            AppUtils.showToast(context, "Please " + fieldList.get(contractDetailsFieldId - 1).getTitle());
                                            return;
                                        } else {
                                            if (fieldList.get(contractDetailsFieldId - 1).getSubtitle().equalsIgnoreCase("vehicle category"))
                                                categoryFilter = fieldValues[contractDetailsFieldId - 1];
                                            if (fieldList.get(contractDetailsFieldId - 1).getSubtitle().equalsIgnoreCase("year"))
                                                extraPayload = fieldValues[contractDetailsFieldId - 1];
                                        }
                                    }
                                    // Category "Others" switches make entry to free text instead
                                    // of a list.
                                    if (categoryFilter.toLowerCase().equalsIgnoreCase("Others")) {
                                        optionDialog = new EditTextDialog(context, "Make", textView, new EditTextDialog.OnConfirmListener() {
                                            @Override
                                            public void onConfirm(String enteredText, TextView textView) {
                                                textView.setText(enteredText);
                                                fieldValues[position] = enteredText;
                                                fieldList.get(position).setToken(enteredText);
                                                optionDialog.dismiss();
                                            }
                                        });
                                        optionDialog.setCancelable(false);
                                        optionDialog.show();
                                    } else {
                                        bottomSheet = new SelectionDialog(context, 2, title, textView, categoryFilter, extraPayload, new SelectionDialog.ItemSelectListener() {
                                            @Override
                                            public void onItemSelect(TextView textView, String selectedItem, int pos) {
                                                bottomSheet.dismiss();
                                                textView.setText(selectedItem);
                                                fieldValues[position] = selectedItem;
                                                fieldList.get(position).setToken(selectedItem);
                                                // Picking a make clears every model and variant row,
                                                // so no stale child choice remains.
                                                for (int i = 0; i < fieldList.size(); i++) {
                                                    View cView = fieldList.get(i).getView();
                                                    if (fieldList.get(i).getSubtitle().equalsIgnoreCase("variant")) {
                                                        if (cView instanceof TextView)
                                                            ((TextView) cView).setText("");
                                                        if (cView instanceof EditText)
                                                            ((EditText) cView).setText("");
                                                        fieldValues[i] = "";
                                                        fieldList.get(i).setToken("");
                                                    }
                                                    if (fieldList.get(i).getSubtitle().equalsIgnoreCase("model")) {
                                                        if (cView instanceof TextView)
                                                            ((TextView) cView).setText("");
                                                        if (cView instanceof EditText)
                                                            ((EditText) cView).setText("");
                                                        fieldValues[i] = "";
                                                        fieldList.get(i).setToken("");
                                                    }
                                                }
                                            }
                                        });
                                        bottomSheet.show();
                                    }
                                } else if (subtitle.equalsIgnoreCase("model")) {
                                    for (int i = 0; i < selectedItems.length(); i++) {
                                        int contractDetailsFieldId = Integer.parseInt(selectedItems.getString(i));
                                        if (TextUtils.isEmpty(fieldValues[contractDetailsFieldId - 1]) || fieldValues[contractDetailsFieldId - 1] == null) {
                                            AppUtils.showToast(context, "Please " + fieldList.get(contractDetailsFieldId - 1).getTitle());
                                            return;
                                        } else {
                                            if (fieldList.get(contractDetailsFieldId - 1).getSubtitle().equalsIgnoreCase("vehicle category"))
                                                categoryFilter = fieldValues[contractDetailsFieldId - 1];
                                            if (fieldList.get(contractDetailsFieldId - 1).getSubtitle().equalsIgnoreCase("year"))
                                                extraPayload = fieldValues[contractDetailsFieldId - 1];
                                            if (fieldList.get(contractDetailsFieldId - 1).getSubtitle().equalsIgnoreCase("make"))
                                                defaultText = fieldValues[contractDetailsFieldId - 1];
                                        }
                                    }
                                    if (categoryFilter.toLowerCase().equalsIgnoreCase("Others")) {
                                        optionDialog = new EditTextDialog(context, "Model", textView, new EditTextDialog.OnConfirmListener() {
                                            @Override
                                            public void onConfirm(String enteredText, TextView textView) {
                                                textView.setText(enteredText);
                                                fieldValues[position] = enteredText;
                                                fieldList.get(position).setToken(enteredText);
                                                optionDialog.dismiss();
                                            }
                                        });
                                        optionDialog.setCancelable(false);
                                        optionDialog.show();
                                    } else {
                                        bottomSheet = new SelectionDialog(context, 1, title, textView, categoryFilter, extraPayload, defaultText, new SelectionDialog.ItemSelectListener() {
                                            @Override
                                            public void onItemSelect(TextView textView, String selectedItem, int pos) {
                                                bottomSheet.dismiss();
                                                textView.setText(selectedItem);
                                                fieldValues[position] = selectedItem;
                                                fieldList.get(position).setToken(selectedItem);
                                                // Picking a model clears only the variant rows.
                                                for (int i = 0; i < fieldList.size(); i++) {
                                                    View cView = fieldList.get(i).getView();
                                                    if (fieldList.get(i).getSubtitle().equalsIgnoreCase("variant")) {
                                                        if (cView instanceof TextView)
                                                            ((TextView) cView).setText("");
                                                        if (cView instanceof EditText)
                                                            ((EditText) cView).setText("");
                                                        fieldValues[i] = "";
                                                        fieldList.get(i).setToken("");
                                                    }
                                                }
                                            }
                                        });
                                        bottomSheet.show();
                                    }
                                } else if (subtitle.equalsIgnoreCase("variant")) {
                                    for (int i = 0; i < selectedItems.length(); i++) {
                                        int contractDetailsFieldId = Integer.parseInt(selectedItems.getString(i));
                                        if (TextUtils.isEmpty(fieldValues[contractDetailsFieldId - 1]) || fieldValues[contractDetailsFieldId - 1] == null) {
                                            AppUtils.showToast(context, "Please " + fieldList.get(contractDetailsFieldId - 1).getTitle());
                                            return;
                                        } else {
                                            if (fieldList.get(contractDetailsFieldId - 1).getSubtitle().equalsIgnoreCase("vehicle category"))
                                                categoryFilter = fieldValues[contractDetailsFieldId - 1];
                                            if (fieldList.get(contractDetailsFieldId - 1).getSubtitle().equalsIgnoreCase("year"))
                                                extraPayload = fieldValues[contractDetailsFieldId - 1];
                                            if (fieldList.get(contractDetailsFieldId - 1).getSubtitle().equalsIgnoreCase("make"))
                                                defaultText = fieldValues[contractDetailsFieldId - 1];
                                            if (fieldList.get(contractDetailsFieldId - 1).getSubtitle().equalsIgnoreCase("model"))
                                                modelFilter = fieldValues[contractDetailsFieldId - 1];
                                        }
                                    }
                                    if (categoryFilter.toLowerCase().equalsIgnoreCase("Others")) {
                                        optionDialog = new EditTextDialog(context, "Variant", textView, new EditTextDialog.OnConfirmListener() {
                                            @Override
                                            public void onConfirm(String enteredText, TextView textView) {
                                                textView.setText(enteredText);
                                                fieldValues[position] = enteredText;
                                                fieldList.get(position).setToken(enteredText);
                                                optionDialog.dismiss();
                                            }
                                        });
                                        optionDialog.setCancelable(false);
                                        optionDialog.show();
                                    } else {
                                        bottomSheet = new SelectionDialog(context, 3, title, textView, categoryFilter, extraPayload, defaultText, modelFilter, new SelectionDialog.ItemSelectListener() {
                                            @Override
                                            public void onItemSelect(TextView textView, String selectedItem, int pos) {
                                                bottomSheet.dismiss();
                                                textView.setText(selectedItem);
                                                fieldValues[position] = selectedItem;
                                                fieldList.get(position).setToken(selectedItem);
                                            }
                                        });
                                        bottomSheet.show();
                                    }
                                } else if (subtitle.equalsIgnoreCase("location")) {
                                    bottomSheet = new SelectionDialog(context, 4, title, textView, new SelectionDialog.ItemSelectListener() {
                                        @Override
                                        public void onItemSelect(TextView textView, String selectedItem, int pos) {
                                            bottomSheet.dismiss();
                                            textView.setText(selectedItem);
                                            fieldValues[position] = selectedItem;
                                            fieldList.get(position).setToken(selectedItem);
                                        }
                                    });
                                    bottomSheet.show();
                                } else if (subtitle.equalsIgnoreCase("yard code")) {
                                    // The map picker is used only when the first item is "map" and
                                    // a network is available. Otherwise the yard list is shown.
                                    // The row position and view are kept for the result under
                                    // request code 420.
                                    if (items.optString(0).equalsIgnoreCase("map") && NetworkUtils.isNetworkAvailable(context)) {
                                        advancePaid = position;
                                        yardCodeView = textView;
                                        startActivityForResult(new Intent(context, MapsActivity.class), 420);
                                    } else {
                                        bottomSheet = new SelectionDialog(context, 5, title, textView, new SelectionDialog.YardSelectListener() {
                                            @Override
                                            public void onYardSelect(TextView textView, String selectedItem, String itemId) {
                                                bottomSheet.dismiss();
                                                textView.setText(selectedItem);
                                                headerText = itemId;
                                                // The stored value is the yard id, while the token
                                                // gets the display name.
                                                fieldValues[position] = itemId;
                                                fieldList.get(position).setToken(selectedItem);
                                            }
                                        });
                                        bottomSheet.show();
                                    }
                                } else if (subtitle.equalsIgnoreCase("client")) {
                                    bottomSheet = new SelectionDialog(context, 7, title, textView, new SelectionDialog.AuthSelectListener() {
                                        @Override
                                        public void onAuthSelect(TextView textView, String selectedItem, int selectedItemId) {
                                            bottomSheet.dismiss();
                                            textView.setText(selectedItem);
                                            // The chosen id replaces clientId. Later lookups keyed
                                            // by client, such as the contract number pattern, use
                                            // the new id.
                                            fieldValues[position] = String.valueOf(selectedItemId);
                                            fieldList.get(position).setToken(String.valueOf(selectedItemId));
                                            clientId = selectedItemId;
                                            clientName2 = selectedItem;
                                        }
                                    });
                                    bottomSheet.show();
                                } else {
                                    bottomSheet = new SelectionDialog(context, title, textView, items, new SelectionDialog.ItemSelectListener() {
                                        @Override
                                        public void onItemSelect(TextView textView, String selectedItem, int pos) {
                                            bottomSheet.dismiss();
                                            textView.setText(selectedItem);
                                            fieldValues[position] = selectedItem;
                                            fieldList.get(position).setToken(selectedItem);
                                            Log.e("itemPos", pos + "");
                                            // The parent_view entry at the selected index enables
                                            // every later row whose child_view matches it. Entries
                                            // at other indices disable their matching rows. Only
                                            // rows after this one are touched.
                                            String parentViewNames = fieldList.get(position).getLabel();
                                            if (!parentViewNames.equalsIgnoreCase("NA") && !parentViewNames.isEmpty()) {
                                                Log.e("parent", parentViewNames);
                                                String[] parentViewNamesArray = parentViewNames.split(",");
                                                Log.e("childIds", parentViewNamesArray.toString());
                                                int scrollToPos = 0;
                                                for (int i = 0; i < parentViewNamesArray.length; i++) {
                                                    String temp = parentViewNamesArray[i];
                                                    Log.e("temp childIds", temp);
                                                    if (!temp.equalsIgnoreCase("NA") && !temp.isEmpty()) {
                                                        if (pos == i) {
                                                            Log.e("childIds true", temp);
                                                            int k = position + 1;
                                                            while (k < fieldList.size()) {
                                                                if (temp.equalsIgnoreCase(fieldList.get(k).getHint())) {
                                                                    fieldList.get(k).setEnabled(true);
                                                                    adapter.notifyItemChanged(k);
                                                                    // scrollToPos 0 marks "nothing enabled yet". Row 0
                                                                    // can never be a target, since k starts at position
                                                                    // + 1.
                                                                    if (scrollToPos == 0) {
                                                                        scrollToPos = k;
                                                                    }
                                                                }
                                                                k++;
                                                            }
                                                        } else {
                                                            Log.e("childIds false", temp);
                                                            int k = position + 1;
                                                            while (k < fieldList.size()) {
                                                                if (temp.equalsIgnoreCase(fieldList.get(k).getHint())) {
                                                                    fieldList.get(k).setEnabled(false);
                                                                    adapter.notifyItemChanged(k);
                                                                }
                                                                k++;
                                                            }
                                                        }
                                                    }
                                                }
                                                if (scrollToPos != 0)
                                                    recyclerView.scrollToPosition(scrollToPos);
                                                recyclerView.invalidate();
                                            }
                                        }
                                    });
                                    bottomSheet.show();
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }

                        @Override
                        public void onOptionClick(View view, int pos, List<SearchOptions> buttonList, TextView textView, int color, JSONArray selectedColor, List<Button> buttons) {
                            try {
                                String subtitle = fieldList.get(pos).getSubtitle().toLowerCase();
                                for (int i = 0; i < fieldList.get(pos).getFilters().size(); i++) {
                                    // Button ids equal option indices, so view.getId() doubles as
                                    // the index into buttonList and selectedColor. Unselected
                                    // buttons go grey.
                                    if (view.getId() == i) {
                                        AppUtils.setButtonBackground(context, color, buttons.get(i), selectedColor.getString(i));
                                        buttonList.get(i).setSelected(true);
                                        fieldValues[pos] = buttonList.get(i).getValue();
                                        fieldList.get(pos).setToken(buttonList.get(i).getValue());
                                    } else {
                                        AppUtils.setButtonBackground(context, color, buttons.get(i), "#D2D2D2");
                                        buttonList.get(i).setSelected(false);
                                    }
                                }
                                textView.setText(buttonList.get(view.getId()).getValue());
                                fieldList.get(pos).setView(view);
                                fieldList.get(pos).setFilters(buttonList);
                                if (subtitle.equalsIgnoreCase("vehicle category")) {
                                    // Changing vehicle category clears make, model and variant,
                                    // since each of their lists is filtered by the category.
                                    for (int i = 0; i < fieldList.size(); i++) {
                                        View cView = fieldList.get(i).getView();
                                        if (fieldList.get(i).getSubtitle().equalsIgnoreCase("make")) {
                                            if (cView instanceof TextView)
                                                ((TextView) cView).setText("");
                                            if (cView instanceof EditText)
                                                ((EditText) cView).setText("");
                                            fieldValues[i] = "";
                                            fieldList.get(i).setToken("");
                                        }
                                        if (fieldList.get(i).getSubtitle().equalsIgnoreCase("variant")) {
                                            if (cView instanceof TextView)
                                                ((TextView) cView).setText("");
                                            if (cView instanceof EditText)
                                                ((EditText) cView).setText("");
                                            fieldValues[i] = "";
                                            fieldList.get(i).setToken("");
                                        }
                                        if (fieldList.get(i).getSubtitle().equalsIgnoreCase("model")) {
                                            if (cView instanceof TextView)
                                                ((TextView) cView).setText("");
                                            if (cView instanceof EditText)
                                                ((EditText) cView).setText("");
                                            fieldValues[i] = "";
                                            fieldList.get(i).setToken("");
                                        }
                                    }
                                } else if (subtitle.equalsIgnoreCase("engine available")) {
                                    // "No" locks the next row (pos + 1) and forces it to "No". Any
                                    // other answer unlocks it and clears it. This assumes the
                                    // dependent row comes directly after this one.
                                    if (fieldValues[pos].equalsIgnoreCase("no")) {
                                        for (SearchOptions searchOptions : fieldList.get(pos + 1).getFilters()) {
                                            searchOptions.setEnabled(false);
                                            searchOptions.setSelected(false);
                                        }
                                        fieldValues[pos + 1] = "No";
                                        fieldList.get(pos + 1).setToken("No");
                                    } else {
                                        for (SearchOptions searchOptions : fieldList.get(pos + 1).getFilters()) {
                                            searchOptions.setEnabled(true);
                                        }
                                        fieldValues[pos + 1] = "";
                                        fieldList.get(pos + 1).setToken("");
                                    }
                                    adapter.notifyItemChanged(pos + 1);
                                } else if (subtitle.equalsIgnoreCase("payment mode")) {
                                    String mode = lastPaymentMode;
                                    // Payment mode overwrites the option text stored above with
                                    // its 1-based option number, so the first button is stored as
                                    // "1". The previous number is kept in mode to detect a switch
                                    // away from "1".
                                    fieldValues[pos] = String.valueOf(view.getId() + 1);
                                    lastPaymentMode = fieldValues[pos];
                                    if (String.valueOf(view.getId() + 1).equalsIgnoreCase("1")) {
                                        // Choosing mode 1 with an order id already present
                                        // re-checks that order after a 100 ms delay. Without an
                                        // order id, a new QR payment is created.
                                        if (!onlinePaymentDetails.getOrderId().equalsIgnoreCase("na") && !onlinePaymentDetails.getOrderId().isEmpty()) {
                                            new Handler().postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    updateTransactionStatus();
                                                }
                                            }, 100);
                                        } else
                                            createQrPayment();
                                    } else {
                                        // Switching away from mode 1 while an order id exists
                                        // triggers a status check.
                                        if (mode != null && mode.equalsIgnoreCase("1") && !onlinePaymentDetails.getOrderId().equalsIgnoreCase("na") && !onlinePaymentDetails.getOrderId().isEmpty())
                                            checkPaytmStatus();
                                    }
                                } else if (subtitle.equalsIgnoreCase("Billing Type") && viewPos == 1 && hasVehicleCategory == true && (billingType==2 || billingType==3 || billingType==4))
                                    resetDependentRows();
                                // Same parent/child rule as for dropdowns: the entry at the chosen
                                // option's index enables matching rows below, and every other
                                // entry disables them.
                                String parentViewNames = fieldList.get(pos).getLabel();
                                if (!parentViewNames.equalsIgnoreCase("NA") && !parentViewNames.isEmpty()) {
                                    String[] parentViewNamesArray = parentViewNames.split(",");
                                    Log.e("childIds", parentViewNamesArray.toString());
                                    for (int i = 0; i < parentViewNamesArray.length; i++) {
                                        String temp = parentViewNamesArray[i];
                                        Log.e("temp childIds", temp);
                                        if (!temp.equalsIgnoreCase("NA") && !temp.isEmpty()) {
                                            if (view.getId() == i) {
                                                Log.e("childIds true", temp);
                                                for (int k = pos + 1; k < fieldList.size(); k++) {
                                                    if (temp.equalsIgnoreCase(fieldList.get(k).getHint())) {
                                                        fieldList.get(k).setEnabled(true);
                                                        adapter.notifyItemChanged(k);
                                                    }
                                                }
                                            } else {
                                                Log.e("childIds false", temp);
                                                for (int k = pos + 1; k < fieldList.size(); k++) {
                                                    if (temp.equalsIgnoreCase(fieldList.get(k).getHint())) {
                                                        fieldList.get(k).setEnabled(false);
                                                        adapter.notifyItemChanged(k);
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                                recyclerView.invalidate();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onImageClick(int position, ImageView iv) {
                            try {
                                // The second inputValues entry is the picture source: 1 camera, 2
                                // storage, 3 or 0 a choice dialog. Any other value does nothing. A
                                // row that already has a value opens the gallery view instead.
                                int pictureType = fieldList.get(position).getSelectedItems().getInt(1);
                                imageSelected = true;
                                imageCleared = false;
                                activeImagePos = position;
                                photoView = iv;
                                String lprInfo = fieldValues[position];
                                if (lprInfo != null && !lprInfo.isEmpty()) {
                                    launchGallery(0, lprInfo, pictureType);
                                } else {
                                    if (AppUtils.hasLocationPermission(context)) {
                                        if (pictureType == 1)
                                            checkCameraPermission();
                                        else if (pictureType == 2)
                                            checkStoragePermission();
                                        else if (pictureType == 3 || pictureType == 0)
                                            showConfirmDialog();
                                    } else
                                        checkLocationPermission();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onTimeClick(int position, TextView textView) {
                            if(viewPos==1 && hasVehicleCategory == true && (billingType==2 || billingType==3 || billingType==4))
                                resetDependentRows();
                            if (PrefHelper.getIntPref(AppConfig.getInstance(), "lpr_status") == 1) {
                                try {
                                    if (fieldList.size() > 2) {
                                        if (fieldList.get(0).getSubtitle().equalsIgnoreCase("contract no")) {
                                            String contractNo = fieldValues[0] != null ? fieldValues[0].toUpperCase().trim() : "";
                                            if (TextUtils.isEmpty(contractNo)) {
                                                AppUtils.showToast(context, "Please " + fieldList.get(0).getTitle());
                                                recyclerView.scrollToPosition(0);
                                                return;
                                            } else {
                                                String contractNoRegExp = configHelper.getContractNoRegExp(clientId);
                                                RegExpValidator leadId = new RegExpValidator(contractNoRegExp, "Contract Number");
                                                if (!leadId.isValid(contractNo)) {
                                                    AppUtils.showToast(context, leadId.getErrorMessage());
                                                    recyclerView.scrollToPosition(0);
                                                    return;
                                                }
                                            }
                                        }
                                        if (fieldList.get(1).getMaxCount() == 22) {
                                            String lprInfo = fieldValues[1] != null ? fieldValues[1].trim() : "";
                                            if (TextUtils.isEmpty(lprInfo)) {
                                                AppUtils.showToast(context, "Please " + fieldList.get(1).getTitle());
                                                recyclerView.scrollToPosition(1);
                                                return;
                                            } else {
                                                JSONObject lprJson = new JSONObject(lprInfo);
                                                String lprImage = lprJson.optString("lpr_image");
                                                String lprRegNo = lprJson.optString("lpr_regNo");
                                                String registrationNoRegExp = PrefHelper.getStringPref(AppConfig.getInstance(), "registrationNoRegExp");
                                                RegExpValidator leadId = new RegExpValidator(registrationNoRegExp, "Registration Number");
                                                if (TextUtils.isEmpty(lprImage)) {
                                                    AppUtils.showToast(context, "Please " + fieldList.get(1).getTitle() + " Image");
                                                    recyclerView.scrollToPosition(1);
                                                    return;
                                                } else if (!leadId.isValid(lprRegNo)) {
                                                    AppUtils.showToast(context, leadId.getErrorMessage());
                                                    recyclerView.scrollToPosition(1);
                                                    return;
                                                } else {
                                                    // Same pair as the date-row path: dateIndex points
                                                    // at the date row and lprNextPos at this time row.
                                                    dateIndex = position - 1;
                                                    lprNextPos = position;
                                                    dateText = (TextView) fieldList.get(position - 1).getView();
                                                    exitTimeView = textView;
                                                    Intent intent = new Intent(context, LPRCaptureActivity.class);
                                                    intent.putExtra("hiddenName", fieldList.get(position - 1).getSubtitle());
                                                    intent.putExtra("inputValue", fieldList.get(position - 1).getSelectedItems().optString(0));
                                                    intent.putExtra("lpr_registration_no", lprRegNo);
                                                    intent.putExtra("req_type", requestType);
                                                    startActivityForResult(intent, 1111);
                                                }
                                            }
                                        }
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            } else if (AppUtils.isAutoDateTimeEnabled(context)) {
                                String vehicleExitDate = null;
                                try {
                                    String subtitle = fieldList.get(position).getSubtitle().toLowerCase();
                                    if (subtitle.equalsIgnoreCase("vehicle exit time")) {
                                        // Uses the same 1-based dependency index as the release
                                        // date. The exit date is used only when the referenced row
                                        // is named "vehicle exit date".
                                        int vehicleExitDate2 = Integer.parseInt(fieldList.get(position).getPendingItems().getString(0));
                                        if (TextUtils.isEmpty(fieldValues[vehicleExitDate2 - 1]) || fieldValues[vehicleExitDate2 - 1] == null) {
                                            AppUtils.showToast(context, "Please select " + fieldList.get(vehicleExitDate2 - 1).getTitle());
                                            return;
                                        } else {
                                            if (fieldList.get(vehicleExitDate2 - 1).getSubtitle().equalsIgnoreCase("vehicle exit date"))
                                                vehicleExitDate = fieldValues[vehicleExitDate2 - 1];
                                        }
                                    }
                                } catch (Exception e) {

                                }
                                calendar = Calendar.getInstance();
                                childCount = calendar.get(Calendar.HOUR_OF_DAY);
                                buttonCount = calendar.get(Calendar.MINUTE);
                                groupIndex = calendar.get(Calendar.SECOND);
                                // Copied into a final local so the listener below can capture it.
                                String selectedExitDate = vehicleExitDate;
                                timePicker = new TimePickerDialog(context, new TimePickerDialog.OnTimeSetListener() {
                                    @Override
                                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                                        // Hour and minute are not padded: 9:05 gives "9:5:00". The
                                        // lenient default parse below still reads it. This 24-hour
                                        // string is what gets stored.
                                        String selectedTime = hourOfDay + ":" + minute + ":00";
                                        // The entry-before-exit check runs only when an exit date
                                        // was linked and both entryDate and entryTime are
                                        // non-empty. Both must be non-null here. When the check
                                        // fails, nothing is stored and the text is left as it was.
                                        if (selectedExitDate != null && entryDate.length() > 0 && entryTime.length() > 0) {
                                            DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                            try {
                                                Date vehicleEntryDateTime = format.parse(entryDate + " " + entryTime);
                                                Date vehicleExitDateTime = format.parse(selectedExitDate + " " + selectedTime);
                                                if (vehicleEntryDateTime.after(vehicleExitDateTime)) {
                                                    AppUtils.showToast(context, "Vehicle Exit Time should be greater than Vehicle Entry Time.");
                                                    return;
                                                }
                                            } catch (ParseException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                        fieldValues[position] = selectedTime;
                                        Calendar calendar = Calendar.getInstance();
                                        calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                                        calendar.set(Calendar.MINUTE, minute);
                                        // The row shows 12-hour text with AM/PM, while fieldValues
                                        // keeps the 24-hour form above.
                                        String timeIn12HrFormat = new SimpleDateFormat("hh:mm a", Locale.US).format(calendar.getTime());
                                        textView.setText(timeIn12HrFormat);
                                    }
                                }, childCount, buttonCount, false);
                                timePicker.show();
                            } else {
                                alertDialog = new CommonDialog(context, CommonDialog.DialogType.CUSTOM_TYPE, getString(R.string.app_name), "Kindly set your automatic date and time zone in setting",
                                        "Cancel", "Settings", new CommonDialog.OnYesNoListener() {
                                    @Override
                                    public void onPositive() {
                                        alertDialog.dismiss();
                                        startActivityForResult(new Intent(Settings.ACTION_DATE_SETTINGS), 0);
                                    }

                                    @Override
                                    public void onNegative() {
                                        alertDialog.dismiss();
                                    }
                                });
                                alertDialog.show();
                            }
                        }

                        @Override
                        public void onEditTextClick(int pos, EditText editText) {
                            activeFieldPos = pos;
                            inputField = editText;
                            // Tapping the field opens the scanner directly. The edit icon first
                            // asks for confirmation.
                            openQrScanner();
                        }

                        @Override
                        public void onEditIconClick(int pos, EditText editText) {
                            activeFieldPos = pos;
                            inputField = editText;
                            alertDialog = new CommonDialog(context, CommonDialog.DialogType.QR_CODE, "Cancel", "Scan Code", new CommonDialog.OnYesNoListener() {
                                @Override
                                public void onPositive() {
                                    alertDialog.dismiss();
                                    openQrScanner();
                                }

                                @Override
                                public void onNegative() {
                                    alertDialog.dismiss();
                                }
                            });
                            alertDialog.show();
                        }

                        @Override
                        public void onScanClick(int i, ImageView imageView, TextView cModelView, TextView transTextView, TextView receivedTxtView, TextView contractNoView, Button actionButton1) {
                            // The views are kept so the status check can fill them in afterwards.
                            cameraButton = imageView;
                            modelView = cModelView;
                            transactionIdText = transTextView;
                            receiptText = receivedTxtView;
                            contractView = contractNoView;
                            actionButton = actionButton1;
                            checkPaytmStatus();
                        }

                        @Override
                        public void onContractNoConfirmed(int pos, String contractNo) {
                            // Looking up vehicle details from a confirmed contract number happens
                            // only for request type "ve".
                            if(requestType.equalsIgnoreCase("ve"))
                            fetchVehicleDetails(contractNo);
                        }

                        @Override
                        public void onBuyerNameChanged() {
                            if(viewPos==1 && hasVehicleCategory == true && (billingType==2 || billingType==3 || billingType==4))
                                resetDependentRows();
                        }

                        @Override
                        public void onImageChanged() {
                            if(viewPos==1 && hasVehicleCategory == true && (billingType==2 || billingType==3 || billingType==4))
                                resetDependentRows();
                        }

                        @Override
                        public void onMobileNoChanged() {
                            if(viewPos==1 && hasVehicleCategory == true && (billingType==2 || billingType==3 || billingType==4))
                                resetDependentRows();
                        }

                        @Override
                        public void onContractNoChanged() {
                            if(viewPos==1 && hasVehicleCategory == true && (billingType==2 || billingType==3 || billingType==4))
                                resetDependentRows();
                        }

                        @Override
                        public void onRegNoIconClick(int position, ImageView ivLpr, TextView textView, EditText editText, ImageView clear) {
                            String imagePath = "";
                            try {
                                int pType = fieldList.get(position).getSelectedItems().getInt(1);
                                imageSelected = true;
                                // Unlike onImageClick, this path also sets imageCleared, which
                                // marks the registration-number row as the source.
                                imageCleared = true;
                                registrationNoView = textView;
                                editInput = editText;
                                clearButton = clear;
                                activeImagePos = position;
                                Log.e("imagePos", activeImagePos + "");
                                photoView = ivLpr;
                                String lprInfo = fieldValues[position];
                                String selectedPath = "";
                                // The stored value is JSON. A "type" of "path" opens the gallery
                                // in mode 0, and anything else opens it in mode 1.
                                if (lprInfo != null && lprInfo.length() > 0) {
                                    JSONObject lprJson = new JSONObject(lprInfo);
                                    imagePath = lprJson.optString("lpr_image");
                                    selectedPath = lprJson.optString("type");
                                }
                                if (imagePath.isEmpty()) {
                                    if (AppUtils.hasLocationPermission(context)) {
                                        if (pType == 1)
                                            checkCameraPermission();
                                        else if (pType == 2)
                                            checkStoragePermission();
                                        else if (pType == 3 || pType == 0)
                                            showConfirmDialog();
                                    } else
                                        checkLocationPermission();
                                } else
                                    launchGallery(selectedPath.equalsIgnoreCase("path") ? 0 : 1, imagePath, pType);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    LinearLayoutManager layoutManager = new LinearLayoutManager(context);
                    recyclerView.setLayoutManager(layoutManager);
                    // The cache size is the number of fields, so every row keeps its bound view.
                    // Handlers read and change those views through getView.
                    recyclerView.setItemViewCacheSize(fieldsJson2.length());
                    recyclerView.setAdapter(adapter);
                    String contractNo, registrationNo, branch, yard, entryStartDate;
                    // Prefill happens only on the first view (viewPos 0), from whichever source
                    // opened the form.
                    if (fromInqueue && viewPos == 0) {
                        contractNo = contractData.getVehicleContractNo();
                        registrationNo = String.valueOf(contractData.getVehicleRegNo());
                        branch = contractData.getBranch();
                        yard = contractData.getYard();
                        entryStartDate = contractData.getEntryStartDate();
                        fillVehicleFields(contractNo, registrationNo, branch, yard, entryStartDate);
                    } else if (fromAuditPending && viewPos == 0) {
                        contractNo = auditPendingEntity.getVehicleContractNo();
                        registrationNo = auditPendingEntity.getVehicleRegNo();
                        branch = auditPendingEntity.getBranch();
                        yard = auditPendingEntity.getYard();
                        entryStartDate = auditPendingEntity.getEntryStartDate();
                        fillVehicleFields(contractNo, registrationNo, branch, yard, entryStartDate);
                    }

                } else
                    showEmptyDirectLpr();
            } catch (JSONException e) {
                e.printStackTrace();
                showEmptyDirectLpr();
            }
        } else {
            showEmptyDirectLpr();
        }
    }
}
