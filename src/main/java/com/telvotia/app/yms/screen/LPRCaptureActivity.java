/*
 * Lets the user either pick one of the LPR capture records the server returns for a registration
 * number, or type in a date and time by hand, and hands the choice back to the caller as a result.
 * onCreate reads the launch extras, binds views, wires the date and time pickers, then posts a
 * request whose response fills a RecyclerView or, when the list is empty, switches to the manual
 * form. The picked record arrives through setLprSelection and the picked date and time through the
 * picker callbacks. All of them write the shared selectedDate, selectedTime, selectedLprId and
 * selectedLprType fields, which the confirm button copies into the result Intent.
 */
package com.telvotia.app.yms.screen;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.telvotia.app.yms.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import app.ui.LprCaptureAdapter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.dialogs.CommonDialog;
import app.network.JsonRequestTask;
import app.network.NetworkUtils;
import app.audit.model.VehicleEntry;

import listeners.CaptureListener;

import util.AppUtils;
import util.PrefHelper;

public class LPRCaptureActivity extends AppCompatActivity implements CaptureListener {

    private FrameLayout recyclerParent;
    private FrameLayout manualParent;
    private TextView noRecordText;
    private TextView titleText;
    private Button manualButton;
    private Button confirmButton;
    private CommonDialog dialog;
    private DatePickerDialog datePickerDialog;
    private TimePickerDialog timePickerDialog;
    private Calendar calendar;
    /**
     * The date picker opens on year, month and day, which are read from a fresh Calendar on each
     * tap, so it always starts on today.
     */
    private int year, month, day;
    private int hour, minute, second;

    /**
     * Built once with the activity; each confirm click puts its extras on this same Intent before
     * returning it with RESULT_OK.
     */
    private Intent resultIntent = new Intent();
    TextView dateText, timeText, timeTitle, dateTitle;
    String regNo, hiddenName, inputValue, reqType;
    /**
     * An empty string means nothing has been chosen yet; confirm and the manual toggle both depend
     * on these starting empty.
     */
    String selectedDate = "";
    String selectedTime = "";
    String selectedLprId = "";
    String selectedLprType = "";

    /**
     * Posts user_id (the "login_id" preference) and reg_no to the getLprCaptureDetails action. A
     * success response goes to showLprList and an error is shown as a toast. With no network only
     * a snackbar appears and the layout stays as inflated.
     */
    private void fetchLprDetails() {
        if (NetworkUtils.isNetworkAvailable(this)) {
            HashMap<String, String> params = new HashMap<>();
            params.put("user_id", PrefHelper.getStringPref(AppConfig.getInstance(), "login_id"));
            params.put("reg_no", regNo);

            new JsonRequestTask(LPRCaptureActivity.this, new JsonRequestTask.JsonResponseListener() {
                @Override
                public void onSuccess(JSONObject jsonObject) {
                    showLprList(jsonObject);
                }

                @Override
                public void onError(String error) {
                    AppUtils.showToastMessage(LPRCaptureActivity.this, error);
                }
            }, params, NativeLib.getAdminUrl(1), "getLprCaptureDetails", "POST", false, false).execute(new Void[0]);
        } else {
            AppUtils.showNetworkErrorSnackbar(this);
        }
    }

    /**
     * Must run after initViews, because dateText is only assigned there and would still be null
     * here otherwise.
     */
    private void setupClickListeners() {
        dateText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // The picker opens only when AppUtils.isAutoTimeEnabled reports true; otherwise a
                // dialog offers to open the system date settings, and the check runs again on the
                // next tap.
                if (AppUtils.isAutoTimeEnabled(LPRCaptureActivity.this)) {
                    // A local copy is captured so the listener below can use it when the user
                    // picks a date.
                    final String hiddenName = LPRCaptureActivity.this.hiddenName;
                    calendar = Calendar.getInstance();
                    year = calendar.get(Calendar.YEAR);
                    month = calendar.get(Calendar.MONTH);
                    day = calendar.get(Calendar.DAY_OF_MONTH);

                    datePickerDialog = new DatePickerDialog(LPRCaptureActivity.this, new DatePickerDialog.OnDateSetListener() {
                        @Override
                        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                            // DatePicker months are zero-based, so 1 is added; monthOfYear 0 is
                            // written as "01", which gives a yyyy-MM-dd string.
                            String selectedDate = year + "-" + AppUtils.formatTwoDigits(monthOfYear + 1) + "-" + AppUtils.formatTwoDigits(dayOfMonth);
                            if (hiddenName.equalsIgnoreCase("Vehicle Entry Date") || hiddenName.equalsIgnoreCase("Vehicle Exit Date")) {
                                // Both today and the picked date go through format and parse at
                                // day precision, so the time of day drops out. A pick equal to
                                // today passes, and a later day is rejected with the placeholder
                                // restored and selectedDate cleared. A ParseException is only
                                // logged and leaves the field unchanged.
                                SimpleDateFormat dateFormat = new SimpleDateFormat("yyy-MM-dd", Locale.ENGLISH);
                                try {
                                    String currentDate = dateFormat.format(Calendar.getInstance().getTime());
                                    Date selecteddatecurrent = dateFormat.parse(currentDate);
                                    Date toDateCurrentDate = dateFormat.parse(selectedDate);
                                    if (toDateCurrentDate.before(selecteddatecurrent) || toDateCurrentDate.equals(selecteddatecurrent)) {
                                        dateText.setText(selectedDate);
                                        LPRCaptureActivity.this.selectedDate = selectedDate;
                                    } else {
                                        AppUtils.showToastMessage(LPRCaptureActivity.this, "Date should not greater than current date");
                                        dateText.setText("YYYY-MM-DD");
                                        LPRCaptureActivity.this.selectedDate = "";
                                    }
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                // For any other hiddenName no future-date check is made.
                                dateText.setText(selectedDate);
                                LPRCaptureActivity.this.selectedDate = selectedDate;
                            }
                        }
                    }, year, month, day);

                    // inputValue is read as a count of days back. For example, "3" sets the
                    // minimum to three days before now and the maximum to now. "NA" or an empty
                    // value skips both limits, and limits apply only to the two entry/exit
                    // hiddenName values.
                    String noOfDays = LPRCaptureActivity.this.inputValue;
                    if (!noOfDays.equalsIgnoreCase("NA") && noOfDays.length() > 0) {
                        int noOfDays1 = Integer.parseInt(noOfDays);
                        if (hiddenName.equalsIgnoreCase("Vehicle Entry Date") || hiddenName.equalsIgnoreCase("Vehicle Exit Date")) {
                            // This changes calendar only after year, month and day were read, so
                            // the dialog still opens on today.
                            calendar.add(Calendar.DATE, -noOfDays1);
                            datePickerDialog.getDatePicker().setMinDate(calendar.getTimeInMillis());
                            datePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis());
                        }
                    }
                    datePickerDialog.show();
                } else {
                    dialog = new CommonDialog(
                            LPRCaptureActivity.this, CommonDialog.DialogType.CUSTOM_TYPE,
                            LPRCaptureActivity.this.getString(R.string.app_name),
                            "Kindly set your automatic date and time zone in setting",
                            "Cancel", "Settings", new CommonDialog.OnYesNoListener() {
                        @Override
                        public void onPositive() {
                            dialog.dismiss();
                            // Request code 0; no result is read back here, so returning from
                            // settings does not reopen the picker.
                            startActivityForResult(new Intent("android.settings.DATE_SETTINGS"), 0);
                        }

                        @Override
                        public void onNegative() {
                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                }
            }
        });

        // The time field is found by id again rather than through timeText, which points to the
        // same view once initViews has run.
        findViewById(R.id.lpr_time_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppUtils.isAutoTimeEnabled(LPRCaptureActivity.this)) {
                    calendar = Calendar.getInstance();
                    hour = calendar.get(Calendar.HOUR_OF_DAY);
                    minute = calendar.get(Calendar.MINUTE);
                    second = calendar.get(Calendar.SECOND);

                    // The final false argument makes the picker use 12-hour mode.
                    timePickerDialog = new TimePickerDialog(LPRCaptureActivity.this, new TimePickerDialog.OnTimeSetListener() {
                        @Override
                        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                            // The stored value is not zero-padded while the displayed one is. For
                            // example, hour 9 and minute 5 store "9:5:00" but show "09:05 AM". No
                            // check is made against the current time.
                            selectedTime = hourOfDay + ":" + minute + ":00";
                            Calendar mcurrentTime = Calendar.getInstance();
                            mcurrentTime.set(Calendar.HOUR_OF_DAY, hourOfDay);
                            mcurrentTime.set(Calendar.MINUTE, minute);
                            String myFormat = "hh:mm a";
                            SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);
                            String time = sdf.format(mcurrentTime.getTime());
                            timeText.setText(time);
                        }
                    }, hour, minute, false);
                    timePickerDialog.show();
                } else {
                    dialog = new CommonDialog(
                            LPRCaptureActivity.this, CommonDialog.DialogType.CUSTOM_TYPE,
                            LPRCaptureActivity.this.getString(R.string.app_name),
                            "Kindly set your automatic date and time zone in setting",
                            "Cancel", "Settings", new CommonDialog.OnYesNoListener() {
                        @Override
                        public void onPositive() {
                            dialog.dismiss();
                            startActivityForResult(new Intent("android.settings.DATE_SETTINGS"), 0);
                        }

                        @Override
                        public void onNegative() {
                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                }
            }
        });
    }

    /**
     * The back arrow finishes without calling setResult, so the caller receives the default
     * cancelled result.
     */
    private void initViews() {
        recyclerParent = (FrameLayout) findViewById(R.id.recycler_parent_view_layout);
        manualParent = (FrameLayout) findViewById(R.id.manual_parent_view_layout);
        noRecordText = (TextView) findViewById(R.id.No_record);
        manualButton = (Button) findViewById(R.id.manual_lpr_capture_button);

        titleText = (TextView) findViewById(R.id.txt_title);
        titleText.setText(R.string.lpr_capture_title);
        findViewById(R.id.img_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        confirmButton = (Button) findViewById(R.id.lpr_capture_confirm_button);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Manual mode is detected only by whether the manual layout is visible, and the
                // fields are tested against their placeholder text. The toast reuses the title,
                // for example "Please Select Vehicle Entry Date".
                if (manualParent.getVisibility() == View.VISIBLE) {
                    if (dateText.getText().toString().equalsIgnoreCase("YYYY-MM-DD")) {
                        AppUtils.showToastMessage(LPRCaptureActivity.this, "Please " + dateTitle.getText().toString());
                        return;
                    } else if (timeText.getText().toString().equalsIgnoreCase("hh:mm a")) {
                        AppUtils.showToastMessage(LPRCaptureActivity.this, "Please " + timeTitle.getText().toString());
                        return;
                    } else {
                        // Mode "2" sends only the date and time; no LPR id or type is added.
                        resultIntent.putExtra("eXMode", "2");
                        resultIntent.putExtra("selectedDate", selectedDate);
                        resultIntent.putExtra("selectedTime", selectedTime);
                    }
                } else {
                    // List mode is blocked only when both date and time are empty, which is the
                    // state before the adapter reports a selection.
                    if (selectedDate.isEmpty() && selectedTime.isEmpty()) {
                        AppUtils.showToastMessage(LPRCaptureActivity.this, "Please select LPR Capture item.");
                        return;
                    } else {
                        // Mode "1" also carries the id and type that setLprSelection stored.
                        resultIntent.putExtra("eXMode", "1");
                        resultIntent.putExtra("selectedDate", selectedDate);
                        resultIntent.putExtra("selectedTime", selectedTime);
                        resultIntent.putExtra("selectedLprId", selectedLprId);
                        resultIntent.putExtra("selectedLprType", selectedLprType);
                    }
                }
                setResult(Activity.RESULT_OK, resultIntent);
                finish();
            }
        });

        // These are bound after the confirm listener is created, which works because they are only
        // read when a click happens.
        dateTitle = (TextView) findViewById(R.id.lpr_date_title_tv);
        timeTitle = (TextView) findViewById(R.id.lpr_time_title_tv);
        timeText = (TextView) findViewById(R.id.lpr_time_tv);
        dateText = (TextView) findViewById(R.id.lpr_date_tv);
    }

    /**
     * Fills the list or falls back to the manual form. getJSONArray throws when "dataList" is
     * absent, and any element missing one of the seven keys throws too. The catch then only logs,
     * so the screen stays as it was with no list built. The isFinishing guard skips touching views
     * once the activity is closing.
     */
    private void showLprList(JSONObject jsonObject) {
        try {
            JSONArray dataList = jsonObject.getJSONArray("dataList");
            List<VehicleEntry> entries = new ArrayList<>();
            if (dataList != null) {
                if (!LPRCaptureActivity.this.isFinishing()) {
                    for (int i = 0; i < dataList.length(); i++) {
                        JSONObject jsonObject1 = dataList.getJSONObject(i);
                        VehicleEntry vehicleEntry = new VehicleEntry();
                        vehicleEntry.setEntryDate(jsonObject1.getString("e_e_date"));
                        vehicleEntry.setEntryTime(jsonObject1.getString("e_e_time"));
                        vehicleEntry.setManualDateEntry(jsonObject1.getBoolean("manual_date_entry"));
                        vehicleEntry.setRegNo(jsonObject1.getString("reg_no"));
                        vehicleEntry.setVehicleImage(jsonObject1.getString("vehi_image"));
                        vehicleEntry.setLprId(jsonObject1.getString("lpr_id"));
                        vehicleEntry.setLprType(jsonObject1.getString("lpr_type"));
                        entries.add(vehicleEntry);
                    }

                    // When nothing comes back, the manual form is forced and the toggle button is
                    // hidden, so the user cannot switch back to the empty list.
                    if (entries.isEmpty()) {
                        noRecordText.setVisibility(View.VISIBLE);
                        manualParent.setVisibility(View.VISIBLE);
                        recyclerParent.setVisibility(View.GONE);
                        titleText.setText(R.string.lpr_manual_title);
                        manualButton.setVisibility(View.GONE);
                    } else {
                        manualParent.setVisibility(View.GONE);
                        recyclerParent.setVisibility(View.VISIBLE);
                        titleText.setText(R.string.lpr_capture_title);
                        manualButton.setVisibility(View.VISIBLE);

                        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.lpr_capture_rv);
                        // A new layout manager and adapter are built on every call, so a re-fetch
                        // from the toggle replaces the old list entirely. The adapter is given
                        // this activity.
                        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
                        LprCaptureAdapter captureAdapter = new LprCaptureAdapter(this, entries);
                        recyclerView.setAdapter(captureAdapter);

                        // The top-level "manual_date_entry" flag decides the toggle button's
                        // visibility and overrides the VISIBLE set a few lines above; each entry's
                        // own flag is only stored on the VehicleEntry.
                        boolean manualDateEntry = jsonObject.getBoolean("manual_date_entry");
                        if (manualDateEntry) {
                            manualButton.setVisibility(View.VISIBLE);
                        } else {
                            manualButton.setVisibility(View.GONE);
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * CaptureListener callback that stores the picked record's values for the confirm button; a
     * later call overwrites an earlier one.
     */
    @Override
    public void setLprSelection(String date, String time, String lprId, String lprType) {
        selectedDate = date;
        selectedTime = time;
        selectedLprId = lprId;
        selectedLprType = lprType;
    }

    /**
     * Order matters: extras are read first, then initViews binds the titles that the req_type
     * branch sets, then the listeners are wired, and only then does the fetch start. Missing
     * extras default to an empty string, and req_type defaults to "ve"; any other req_type value
     * gets the exit titles.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lpr_capture);

        hiddenName = getIntent().hasExtra("hiddenName") ?
                getIntent().getStringExtra("hiddenName") : "";
        inputValue = getIntent().hasExtra("inputValue") ?
                getIntent().getStringExtra("inputValue") : "";
        regNo = getIntent().hasExtra("lpr_registration_no") ?
                getIntent().getStringExtra("lpr_registration_no") : "";
        Log.e("hiddenname", hiddenName);
        Log.e("input", inputValue);
        initViews();

        reqType = getIntent().hasExtra("req_type") ? getIntent().getStringExtra("req_type") : "ve";
        if (reqType.equalsIgnoreCase("ve")) {
            dateTitle.setText("Select Vehicle Entry Date");
            timeTitle.setText("Select Vehicle Entry Time");
        } else {
            dateTitle.setText("Select Vehicle Exit Date");
            timeTitle.setText("Select Vehicle Exit Time");
        }

        setupClickListeners();
        fetchLprDetails();
    }

    /**
     * Public View handler that toggles between the list and the manual form by comparing the
     * button text with the entr_manual_date string.
     */
    public void onLPREnterManually(View view) {
        if (manualButton.getText().toString().equals(getString(R.string.entr_manual_date))) {
            manualParent.setVisibility(View.VISIBLE);
            recyclerParent.setVisibility(View.GONE);
            manualButton.setText(R.string.select_lpr_date);
            titleText.setText(R.string.lpr_manual_title);
            // Switching to manual resets both fields to the placeholders confirm checks for, and
            // clears the stored date and time so no list pick carries over.
            dateText.setText("YYYY-MM-DD");
            timeText.setText("hh:mm a");
            selectedDate = "";
            selectedTime = "";
        } else {
            manualParent.setVisibility(View.GONE);
            recyclerParent.setVisibility(View.VISIBLE);
            manualButton.setText(R.string.entr_manual_date);
            titleText.setText(R.string.lpr_capture_title);
            // Switching back clears the date and time and fetches again, so the user must pick a
            // record from the rebuilt list before confirm accepts it.
            selectedDate = "";
            selectedTime = "";
            fetchLprDetails();
        }
    }
}
