package app.inqueue;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.telvotia.app.yms.R;
import com.telvotia.app.yms.screen.AppConfig;
import com.telvotia.app.yms.screen.HomeScreen;
import app.dialogs.CommonDialog;
import java.util.Calendar;
import java.util.List;
import widget.EndlessScrollListener;
import app.audit.model.VehicleDetails;
import app.network.NetworkUtils;
import tasks.AsyncTaskBase;
import app.ui.InqueueAdapter;
import util.AppUtils;
import util.PrefHelper;

/**
 * Lists queued vehicles for the current request type and hosts the search box, the date filter
 * sheet and the per-row actions. Whether the list pages, searches on the server or filters locally
 * depends on the "is_yms_register_" flag for clientId, or on post-repo mode with request type
 * "ra". That same test recurs throughout this class.
 */
public class InQueueFragment extends Fragment implements SwipeRefreshLayout.j_2, View.OnClickListener,TextWatcher {
    private TextView countText, countView, dueLabel, amountView, fromDateView, toDateView, closeFilterButton, applyFilterButton;
    private BottomSheetDialog bottomSheet;
    private LinearLayout dialogLayout, dateLayout;
    private Calendar calendar;
    private int pickerYear, maxDays, pendingCount;
    private DatePickerDialog datePicker;
    private String filterType, filterKeyword, filterOneText, fromDate, toDate, defaultFilter;
    protected String contractNo, releaseNo, countLabel, ymsId, branchName, requestType;
    protected String loginRole;
    protected String displayMode, kitUrl, repoKitCode, repoKitLabel, releaseLetterUrl;
    private RecyclerView recyclerView;
    private CommonDialog downloadDialog;
    private InqueueAdapter adapter2;
    private TextView filterActionText;
    private TextView emptyView2;
    private EditText contractNoEdit, regInput;
    private Button actionButton;
    private boolean filterApplied, hasRegisterData, isRms;
    private String storagePath;
    Context context;
    int clientId;
    boolean isPostRepoMode;
    private int pageNumber;
    private int pageSize;

    /**
     * Binds one result list to the screen and wires every listener. An empty list shows the empty
     * state instead. Any exception thrown while binding is caught below and also ends in the empty
     * state.
     */
    final void showResults(List<VehicleDetails> vehicles) {
        try {
            if (vehicles.size() > 0) {
                String vehicleSize = "- " + String.valueOf(vehicles.size());
                if (PrefHelper.getBoolean(AppConfig.getInstance(), "is_yms_register_" + clientId)
                        || isPostRepoMode && requestType.equalsIgnoreCase("ra")) {
                    // The trailing star marks a count that filled whole pages, so more rows may
                    // still exist. With pageSize 20, 40 rows shows "- 40*" and 37 rows shows "-
                    // 37". A pageSize of 0 would throw here, and the catch below would show the
                    // empty state.
                    if ((vehicles.size() % pageSize) == 0) {
                        vehicleSize = vehicleSize + "*";
                    }
                }
                countText.setText(vehicleSize);

                countView.setText(countLabel);
                showListView();

                adapter2 = new InqueueAdapter(context, vehicles, isPostRepoMode, requestType,countText);
                LinearLayoutManager layoutManager = new LinearLayoutManager(context);
                recyclerView.setLayoutManager(layoutManager);
                // The cache is as large as the list, so every row view stays alive once created.
                // Memory grows with the number of loaded rows.
                recyclerView.setItemViewCacheSize(vehicles.size());
                if (PrefHelper.getBoolean(AppConfig.getInstance(), "is_yms_register_" + clientId)
                        || isPostRepoMode && requestType.equalsIgnoreCase("ra")) {
                    // The endless scroll listener is attached only in the paged modes. The other
                    // modes load the whole list at once.
                    recyclerView.l(new EndlessScrollListener(layoutManager, pageSize) {
                        @Override
                        public void onLoadMore(int newPage, int totalItemsCount, RecyclerView view) {
                            // pageNumber moves by pageSize, not by one, so it works as a row
                            // offset: 0, 20, 40 with a pageSize of 20. The newPage argument is not
                            // used. The offline task reads with the same offset.
                            pageNumber = pageNumber + pageSize;
                            if (NetworkUtils.isNetworkAvailable(context)) {
                                loadNextPage();
                            } else {
                                AppUtils.showNoInternet(context);
                                // When offline, the notice is shown and the next page is still
                                // appended from local storage.
                                new AppendListTask().execute();
                            }
                        }
                    });
                }
                recyclerView.setAdapter(adapter2);
                adapter2.setListener(new InqueueAdapter.ActionListener() {
                    @Override
                    public void onPrimaryAction(VehicleDetails vehicle) {
                        // These fields are set before the dialog is built because its email and
                        // download callbacks read them later.
                        ymsId = vehicle.getVehicleId();
                        contractNo = vehicle.getRegistrationNo();
                        releaseNo = vehicle.getVehicleCategoryCode();
                        releaseLetterUrl = vehicle.getReleaseLetterUrl();

                        downloadDialog = new CommonDialog(context, CommonDialog.DialogType.REPO_KIT,
                                "Release Letter", ymsId, contractNo, new CommonDialog.OnEmailListener() {
                            @Override
                            public void onEmailSubmitted(String email) {
                                sendReleaseEmail(email);
                            }

                            @Override
                            public void onDownloadRequested() {
                                downloadReleaseLetterPdf();
                            }

                            @Override
                            public void onCancel() {
                                downloadDialog.dismiss();
                            }
                        });

                        downloadDialog.show();
                    }

                    @Override
                    public void onSecondaryAction(VehicleDetails vehicle) {

                        // In RMS mode, the client lookup must finish before anything else runs.
                        // The fields are then filled inside the callback. getInspectionRemarks
                        // carries the client id here and must parse as an int.
                        if (isRms) {
                            ((HomeScreen) p()).lookupClientWithCallback(vehicle.getInspectionRemarks(), 19, 0, new HomeScreen.OnCompleteListener() {
                                @Override
                                public void onComplete() {
                                    clientId = Integer.parseInt(vehicle.getInspectionRemarks());
                                    storagePath = vehicle.getVehicleStatus();
                                    if (isPostRepoMode && requestType.equalsIgnoreCase("ra")) {
                                        ymsId = vehicle.getVehicleId();
                                        contractNo = vehicle.getRegistrationNo();
                                        displayMode = vehicle.getFuelType();
                                        showAssetDialog(vehicle);
                                    }
                                }
                            });
                        } else {
                            hasRegisterData = false;
                            // "ve" and "vd" take the same path when the register flag is set:
                            // validate online, or show the no-internet notice.
                            if (PrefHelper.getBoolean(AppConfig.getInstance(), "is_yms_register_" + clientId)
                                    && requestType.equalsIgnoreCase("ve")) {
                                if (NetworkUtils.isNetworkAvailable(context)) {
                                    validateAssetRegistration(vehicle);
                                } else {
                                    AppUtils.showNoInternet(context);
                                }
                            } else if (PrefHelper.getBoolean(AppConfig.getInstance(), "is_yms_register_" + clientId)
                                    && requestType.equalsIgnoreCase("vd")) {
                                if (NetworkUtils.isNetworkAvailable(context)) {
                                    validateAssetRegistration(vehicle);
                                } else {
                                    AppUtils.showNoInternet(context);
                                }
                            } else if (isPostRepoMode && requestType.equalsIgnoreCase("ra")) {
                                ymsId = vehicle.getVehicleId();
                                contractNo = vehicle.getRegistrationNo();
                                displayMode = vehicle.getFuelType();
                                showAssetDialog(vehicle);
                            } else if (requestType.equalsIgnoreCase("vd")) {
                                openTraceScreen(vehicle);
                            } else {
                                openRepoScreen(vehicle);
                            }
                        }

                    }

                    @Override
                    public void onTertiaryAction(VehicleDetails vehicle) {
                        if (isRms) {
                            ((HomeScreen) p()).lookupClientWithCallback(vehicle.getInspectionRemarks(), 19, 0, new HomeScreen.OnCompleteListener() {
                                @Override
                                public void onComplete() {
                                    clientId = Integer.parseInt(vehicle.getInspectionRemarks());
                                    storagePath = vehicle.getVehicleStatus();

                                    ymsId = vehicle.getVehicleId();
                                    contractNo = vehicle.getRegistrationNo();
                                    branchName = vehicle.getDealerCode();
                                    // The dealer code decides the repo-kit state here. Empty or
                                    // "2" opens the kit dialog. "0" sends a kit request. Any other
                                    // value only shows the pending toast.
                                    if (branchName.isEmpty() || branchName.equalsIgnoreCase("2")) {
                                        // The registration, expiry and valuation date fields are
                                        // read into the kit code, kit URL and dialog label.
                                        repoKitCode = vehicle.getRegistrationDate();
                                        kitUrl = vehicle.getExpiryDate();
                                        repoKitLabel = vehicle.getValuationDate();
                                        downloadDialog = new CommonDialog(context, CommonDialog.DialogType.REPO_KIT,
                                                repoKitLabel, ymsId, contractNo, new CommonDialog.OnEmailListener() {
                                            @Override
                                            public void onEmailSubmitted(String email) {
                                                sendPrepoliceEmail(email);
                                            }

                                            @Override
                                            public void onDownloadRequested() {
                                                openReleaseLetter();
                                            }

                                            @Override
                                            public void onCancel() {
                                                downloadDialog.dismiss();
                                            }
                                        });

                                        downloadDialog.show();
                                    } else if (branchName.equalsIgnoreCase("0")) {
                                        requestRepoKit(vehicle);
                                    } else {
                                        AppUtils.showToast(context, "Repo kit request pending!", 0);
                                    }
                                }
                            });
                        } else {
                            ymsId = vehicle.getVehicleId();
                            contractNo = vehicle.getRegistrationNo();
                            branchName = vehicle.getDealerCode();
                            // Same kit rules as the RMS branch above, without the client lookup.
                            if (branchName.isEmpty() || branchName.equalsIgnoreCase("2")) {
                                repoKitCode = vehicle.getRegistrationDate();
                                kitUrl = vehicle.getExpiryDate();
                                repoKitLabel = vehicle.getValuationDate();
                                downloadDialog = new CommonDialog(context, CommonDialog.DialogType.REPO_KIT,
                                        repoKitLabel, ymsId, contractNo, new CommonDialog.OnEmailListener() {
                                    @Override
                                    public void onEmailSubmitted(String email) {
                                        sendPrepoliceEmail(email);
                                    }

                                    @Override
                                    public void onDownloadRequested() {
                                        openReleaseLetter();
                                    }

                                    @Override
                                    public void onCancel() {
                                        downloadDialog.dismiss();
                                    }
                                });

                                downloadDialog.show();
                            } else if (branchName.equalsIgnoreCase("0")) {
                                requestRepoKit(vehicle);
                            } else {
                                AppUtils.showToast(context, "Repo kit request pending!", 0);
                            }
                        }
                    }
                });

                // This watcher is added on every call of this method.
                regInput.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {

                        // In non-paged modes each keystroke filters the loaded list in the
                        // adapter. In paged modes typing alone never queries the server.
                        if (n0() && adapter2 != null) {
                            if (PrefHelper.getBoolean(AppConfig.getInstance(), "is_yms_register_" + clientId)
                                    || (isPostRepoMode && requestType.equalsIgnoreCase("ra"))) {
                                // Search runs on submit; clearing the box restores the full list
                                if (TextUtils.isEmpty(regInput.getText().toString().trim())) {
                                    // Role "1" needs its count layout adjusted before the full
                                    // list counts are restored.
                                    if (loginRole.equalsIgnoreCase("1")) {
                                        adjustCountLayout();
                                    }
                                    // Restores counts from the list this method was called with,
                                    // not from rows appended later.
                                    updateCounts(vehicles);
                                }
                            } else {
                                adapter2.filterItems(s.toString());
                            }
                        }
                    }
                });
                regInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                        // Fires on a hardware Enter key event or on the keyboard's Done action. In
                        // non-paged modes a submit does nothing beyond the live filtering.
                        if (((event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) || actionId == EditorInfo.IME_ACTION_DONE)) {
                            if (n0()) {
                                if (PrefHelper.getBoolean(AppConfig.getInstance(), "is_yms_register_" + clientId)
                                        || (isPostRepoMode && requestType.equalsIgnoreCase("ra"))) {
                                    String input = regInput.getText().toString().trim();
                                    if (TextUtils.isEmpty(input)) {
                                        AppUtils.showMessage(context, "Please enter Contract No or Registration No");
                                    } else {
                                        if (NetworkUtils.isNetworkAvailable(context)) {
                                            searchInqueue(input);
                                        } else {
                                            AppUtils.showNoInternet(context);
                                        }
                                    }
                                }
                            }
                        }
                        // Returning false leaves the action unconsumed, so the editor's default
                        // handling still runs.
                        return false;
                    }
                });
                filterActionText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The sheet and its views are inflated again on every tap, so the fields
                        // below always point at the sheet now showing.
                        if (p() != null && g0()) {
                            View sheetView = H().inflate(R.layout.bottom_sheet_inqueue, null);
                            bottomSheet = new BottomSheetDialog(context);
                            bottomSheet.setContentView(sheetView);
                            bottomSheet.show();

                            dialogLayout = sheetView.findViewById(R.id.filter_btn_one);
                            dateLayout = sheetView.findViewById(R.id.filter_btn_two);
                            dueLabel = sheetView.findViewById(R.id.filter_btn_one_text);
                            amountView = sheetView.findViewById(R.id.filter_btn_two_text);
                            fromDateView = sheetView.findViewById(R.id.txt_from_datedate_value);
                            toDateView = sheetView.findViewById(R.id.txt_to_datedate_value);
                            closeFilterButton = sheetView.findViewById(R.id.btn_close_filter);
                            applyFilterButton = sheetView.findViewById(R.id.btn_filter_action);

                            // The two filter labels depend on request type. "ve" gets the entry
                            // and completed dates, and every other type gets the exit and release
                            // dates.
                            if (requestType.equalsIgnoreCase("ve")) {
                                filterOneText = "Actual Entry Date";
                                filterKeyword = "Repo Completed Date";
                            } else {
                                filterOneText = "Actual Exit Date";
                                filterKeyword = "Repo Release Date";
                            }
                            // Cleared on each open, so Apply requires a fresh choice of one of the
                            // two toggles.
                            filterType = "";
                            dueLabel.setText(filterOneText);
                            amountView.setText(filterKeyword);

                            dialogLayout.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialogLayout.setBackgroundResource(R.drawable.circular_styled_fill_btn_border);
                                    dueLabel.setTextColor(androidx.core.content.b_2.c(context, R.color.white));
                                    dateLayout.setBackgroundResource(R.drawable.circular_styled_btn_border);
                                    amountView.setTextColor(androidx.core.content.b_2.c(context, R.color.black));
                                    // filterType keeps the label text itself, so these strings
                                    // also serve as the selected filter value.
                                    filterType = filterOneText;
                                }
                            });

                            dateLayout.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dateLayout.setBackgroundResource(R.drawable.circular_styled_fill_btn_border);
                                    amountView.setTextColor(androidx.core.content.b_2.c(context, R.color.white));
                                    dialogLayout.setBackgroundResource(R.drawable.circular_styled_btn_border);
                                    dueLabel.setTextColor(androidx.core.content.b_2.c(context, R.color.black));
                                    filterType = filterKeyword;
                                }
                            });

                            fromDateView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    Dialog dialog;
                                    // The picker opens only with automatic time on. Otherwise a
                                    // dialog offers the system date settings. In both cases the
                                    // chosen dialog is shown through the shared variable below.
                                    if (AppUtils.isAutoTimeEnabled(context)) {
                                        calendar = Calendar.getInstance();
                                        // pickerYear, maxDays and pendingCount receive today's
                                        // year, zero-based month and day as the picker's starting
                                        // date.
                                        pickerYear = calendar.get(Calendar.YEAR);
                                        maxDays = calendar.get(Calendar.MONTH);
                                        pendingCount = calendar.get(Calendar.DAY_OF_MONTH);
                                        datePicker = new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
                                            @Override
                                            public void onDateSet(DatePicker datePicker, int i, int i1, int i2) {
                                                // The picker's month is zero-based, hence the +1.
                                                // Month index 2 and day 5 give "-03-05" after the
                                                // year.
                                                String selectedDate = i + "-" + AppUtils.padTwoDigits(i1 + 1) + "-" + AppUtils.padTwoDigits(i2);

                                                fromDateView.setText(selectedDate);
                                            }
                                        }, pickerYear, maxDays, pendingCount);
                                        // Dates after the current moment cannot be picked.
                                        datePicker.getDatePicker().
                                                setMaxDate(System.currentTimeMillis());
                                        dialog = datePicker;
                                    } else {
                                        downloadDialog = new CommonDialog(context, CommonDialog.DialogType.CUSTOM_TYPE,
                                                Y(R.string.app_name), "Kindly set your automatic date and time zone in setting", "Cancel", "Settings", new CommonDialog.OnYesNoListener() {
                                            @Override
                                            public void onPositive() {
                                                downloadDialog.dismiss();
                                                startActivityForResult(new Intent(Settings.ACTION_DATE_SETTINGS), 0);
                                            }

                                            @Override
                                            public void onNegative() {
                                                downloadDialog.dismiss();
                                            }
                                        });
                                        dialog = downloadDialog;
                                    }
                                    dialog.show();
                                }
                            });

                            toDateView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    Dialog dialog;
                                    // Same rules as the from-date picker, writing into the to-date
                                    // field.
                                    if (AppUtils.isAutoTimeEnabled(context)) {
                                        calendar = Calendar.getInstance();
                                        pickerYear = calendar.get(Calendar.YEAR);
                                        maxDays = calendar.get(Calendar.MONTH);
                                        pendingCount = calendar.get(Calendar.DAY_OF_MONTH);
                                        datePicker = new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
                                            @Override
                                            public void onDateSet(DatePicker datePicker, int i, int i1, int i2) {
                                                String selectedDate = i + "-" + AppUtils.padTwoDigits(i1 + 1) + "-" + AppUtils.padTwoDigits(i2);

                                                toDateView.setText(selectedDate);
                                            }
                                        }, pickerYear, maxDays, pendingCount);
                                        datePicker.getDatePicker().
                                                setMaxDate(System.currentTimeMillis());
                                        dialog = datePicker;
                                    } else {
                                        downloadDialog = new CommonDialog(context, CommonDialog.DialogType.CUSTOM_TYPE,
                                                Y(R.string.app_name), "Kindly set your automatic date and time zone in setting", "Cancel", "Settings", new CommonDialog.OnYesNoListener() {
                                            @Override
                                            public void onPositive() {
                                                downloadDialog.dismiss();
                                                startActivityForResult(new Intent(Settings.ACTION_DATE_SETTINGS), 0);
                                            }

                                            @Override
                                            public void onNegative() {
                                                downloadDialog.dismiss();
                                            }
                                        });
                                        dialog = downloadDialog;
                                    }
                                    dialog.show();
                                }
                            });
                            closeFilterButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    bottomSheet.dismiss();
                                }
                            });
                            applyFilterButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Checks run in order and stop at the first missing value:
                                    // filter type, then from date, then to date. Each field is
                                    // trimmed before its emptiness check.
                                    if (filterType.isEmpty()) {
                                        AppUtils.showMessage(context, "Please Select Filter Type.");
                                    } else if (fromDateView.getText().toString().trim().isEmpty()) {
                                        AppUtils.showMessage(context, "Please Select From Date.");
                                    } else if (toDateView.getText().toString().trim().isEmpty()) {
                                        AppUtils.showMessage(context, "Please Select To Date.");
                                    } else {
                                        fromDate = fromDateView.getText().toString().trim();
                                        toDate = toDateView.getText().toString().trim();
                                        bottomSheet.dismiss();
                                        Log.e("req Type", requestType);
                                        Log.e("selected Type", filterType);
                                        Log.e("from date", fromDate);
                                        Log.e("to date", toDate);
                                        // The filter state is set before the label update and the
                                        // refresh, so both run with the new filter in place.
                                        filterApplied = true;
                                        defaultFilter = "0";
                                        updateFilterLabel();
                                        refreshData();
                                    }
                                }
                            });
                        }
                    }
                });
            } else {
                updateEmptyState();
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Binding failures fall back to the empty state rather than leaving a partly wired
            // screen.
            updateEmptyState();
        }
    }


    // Appends the next page from local storage when offline
    private class AppendListTask extends AsyncTaskBase<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... unused) {
            // The torque flag is on only outside RMS mode and for an enabled client.
            boolean isTorqueEnabled = !isRms && AppUtils.isClientEnabled(clientId);
            // Reads one page at the current row offset and appends it to the rows already held.
            items.addAll(categoryProvider.getQueueVehicles(requestType, "0",
                    pageSize,  pageNumber, isTorqueEnabled));
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Counts are recomputed from the whole accumulated list, not just the appended page.
            updateCounts(items);

        }
    }


}
