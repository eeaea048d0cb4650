/*
 * Shows the stock list of licence-plate records stored in the local database, adds new records
 * from the ALPR capture screen, and lets the user filter and submit them. onCreate calls
 * loadStockData, whose LoadStockTask reads every row in the background into stockList;
 * showStockList then builds a fresh adapter and search watcher, or falls back to the empty state.
 * A capture result goes through processLprRecords, which inserts rows off the main thread and then
 * reloads the list on the main thread. The submit button checks the rows in the background, then
 * either shows a toast or asks for confirmation before broadcasting progress, scheduling the
 * upload job and finishing.
 */
package com.telvotia.app.yms.screen;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.ui.StockRecyclerAdapter;
import com.telvotia.app.yms.R;
import app.dialogs.CommonDialog;
import app.dialogs.ProgressHud;
import app.audit.model.LprRecord;

import java.io.File;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tasks.AsyncTaskBase;
import threading.ThreadUtils;
import util.AppUtils;
import util.BackgroundJobScheduler;
import util.PrefHelper;
import util.YmsDatabaseHelper;

public class StockActivity extends AppCompatActivity implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {

    // Request code for the ALPR capture screen
    private static final int ALPR_CAPTURE = 1002;

    /**
     * Written by LoadStockTask on its worker step and read in onPostExecute; it is replaced on
     * every load rather than updated in place.
     */
    protected List<LprRecord> stockList;
    private YmsDatabaseHelper dbHelper;
    private ImageView logoImage, rightToggleImage, captureImage;
    private RecyclerView recyclerView;
    private EditText searchEdit;
    /**
     * Kept so showStockList can detach the previous watcher before adding one bound to the new
     * adapter; otherwise each reload would stack another watcher that filters an older adapter.
     */
    private TextWatcher searchWatcher;
    private TextView emptyView, countText;
    private SwipeRefreshLayout swipeRefreshLayout;
    private Button submitButton;
    private CommonDialog confirmDialog;

    /**
     * Only assigned in showStockList when the list is non-empty; the camera result branch in
     * onActivityResult and the submit checks read it.
     */
    private StockRecyclerAdapter adapter;
    private ProgressHud progressDialog;

    /**
     * Counterpart of showEmptyState; it also stops the swipe spinner so a pull-to-refresh ends
     * once data is shown.
     */
    private void showListView() {
        searchEdit.setEnabled(true);
        recyclerView.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
        swipeRefreshLayout.setRefreshing(false);
    }

    private void initViews() {

        logoImage = findViewById(R.id.app_logo);
        rightToggleImage = findViewById(R.id.rightToggle);
        captureImage = findViewById(R.id.iv_stockcapture);
        countText = findViewById(R.id.txt_count);
        recyclerView = findViewById(R.id.recycler_view);
        emptyView = findViewById(R.id.empty_view);
        searchEdit = findViewById(R.id.edtxt_search);
        searchEdit.setText("");
        searchEdit.setVisibility(View.VISIBLE);
        swipeRefreshLayout = findViewById(R.id.swipe_refresh);
        submitButton = findViewById(R.id.btn_submit);

        logoImage.setImageResource(R.drawable.ic_ab_up_compat);
        rightToggleImage.setVisibility(View.GONE);
        searchEdit.setHint(R.string.search);
    }

    /**
     * Clearing the search first means a reloaded list starts unfiltered; while the old watcher is
     * attached, this setText also calls filterItems("") on the previous adapter.
     */
    private void loadStockData() {
        searchEdit.setText("");
        // Each call starts a new task, and its progress HUD stays up until onPostExecute dismisses
        // it.
        new LoadStockTask().execute(new Void[0]);
    }

    /**
     * Expects a JSON array of objects carrying outputValue, vehicleImage, selectedData and
     * ocrValue; parsing and inserting run on a background thread because both touch the database.
     */
    private void processLprRecords(String json) {

        ThreadUtils.runInBackground(new Runnable() {
            @Override
            public void run() {

                Log.e("LPR", json);

                try {
                    JSONArray jsonArray = new JSONArray(json);
                    // An empty array inserts nothing and triggers no reload.
                    if (jsonArray.length() > 0) {
                        for (int i = 0; i < jsonArray.length(); ++i) {
                            JSONObject rec = jsonArray.getJSONObject(i);
                            String outputValue = rec.optString("outputValue");
                            // Normalisation example: "UNREG/NA" in any letter case becomes "", and
                            // " AB 12 CD " becomes "AB12CD" once every whitespace character is
                            // removed.
                            if (outputValue.toLowerCase().equals("unreg/na"))
                                outputValue = "";
                            outputValue = outputValue.replaceAll("\\s", "");

                            String image_path = rec.optString("vehicleImage");
                            String vehicle_number = rec.optString("selectedData");
                            // The unique key and the image path both come from vehicleImage, so
                            // the same image always produces the same key.
                            String unique_key = rec.optString("vehicleImage");
                            String ocr_value = rec.optString("ocrValue");

                            // Argument order is image path, key, selectedData as the vehicle
                            // number, the normalised output, and the raw OCR value.
                            dbHelper.insertLprItem(image_path, unique_key, vehicle_number, outputValue, ocr_value);
                        }

                        // The reload is posted to the main thread only after every row is
                        // inserted, because loadStockData changes views and starts the task.
                        ThreadUtils.runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                loadStockData();
                            }
                        });
                    }

                } catch (JSONException e) {
                    // On malformed JSON the loop stops at the failing element; rows inserted
                    // before it remain and no reload is posted.
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Builds a new adapter and layout manager on every call rather than updating the existing
     * adapter, so a reload always reflects the latest stockList.
     */
    private void showStockList(List<LprRecord> sList) {
        try {
            if (sList.size() > 0) {
                showListView();

                // For a list of 3 records the counter reads "- 3".
                String count = "- " + String.valueOf(sList.size());
                countText.setText(count);

                adapter = new StockRecyclerAdapter(StockActivity.this, sList, countText, true);
                LinearLayoutManager customLayoutManager = new LinearLayoutManager(StockActivity.this);
                recyclerView.setLayoutManager(customLayoutManager);
                // With the cache sized to the list length, RecyclerView can keep every off-screen
                // row view instead of rebinding it.
                recyclerView.setItemViewCacheSize(sList.size());
                recyclerView.setAdapter(adapter);
                adapter.notifyDataSetChanged();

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
                        // The full current text is passed on every edit, so filtering always uses
                        // the whole query.
                        adapter.filterItems(s.toString());
                    }
                };
                searchEdit.addTextChangedListener(searchWatcher);
            } else {
                showEmptyState();
            }
        } catch (Exception e) {
            // Any failure while binding the list, such as a null sList, falls back to the empty
            // state.
            e.printStackTrace();
            showEmptyState();
        }
    }

    /**
     * Disables the search box so no filter runs against an empty or stale adapter, and resets the
     * counter to the zero string.
     */
    private void showEmptyState() {
        searchEdit.setEnabled(false);
        recyclerView.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);
        swipeRefreshLayout.setRefreshing(false);

        countText.setText(R.string.zero);
    }

    /**
     * Loads every LPR row; the result travels through the stockList field, not the Void return
     * value, to onPostExecute.
     */
    private class LoadStockTask extends AsyncTaskBase<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Stored in the activity field so onPostExecute can dismiss it.
            progressDialog = ProgressHud.show(StockActivity.this, "", true, false);
        }

        @Override
        protected Void doInBackground(Void... aVoid) {

            stockList = dbHelper.getAllLprItems();

            return null;
        }

        @Override
        protected void onPostExecute(Void avoid) {
            super.onPostExecute(avoid);

            //to Stop Progress Dialog after those Processing
            if (progressDialog != null && progressDialog.isShowing())
                progressDialog.dismiss();

            showStockList(stockList);
        }
    }

    /**
     * The counts and broadcast are computed on a background thread while the job is scheduled at
     * once on the calling thread, so the broadcast may arrive before or after scheduling.
     */
    private void submitStock() {

        ThreadUtils.runInBackground(new Runnable() {
            @Override
            public void run() {
                final int totalCount = dbHelper.countLprItems();
                final int pendingCount = dbHelper.countSyncedLprItems();

                ThreadUtils.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        // The action string must match the receiver's filter; status 1 goes out
                        // with the total from countLprItems and, as pendingCount, the value
                        // returned by countSyncedLprItems.
                        Intent intent = new Intent("StockUploadProgressReceiver");
                        intent.putExtra("status", 1);
                        intent.putExtra("totalCount", totalCount);
                        intent.putExtra("pendingCount", pendingCount);
                        sendBroadcast(intent);
                    }
                });
            }
        });

        // The login role saved in preferences is handed to the scheduler with this activity as
        // context.
        String role = PrefHelper.getStringPref(AppConfig.getInstance(), "login_role");
        BackgroundJobScheduler.scheduleBackgroundJob(this, role);
    }

    @Override
    public void onRefresh() {
        // The swipe spinner is stopped at once because loadStockData shows its own progress HUD.
        swipeRefreshLayout.setRefreshing(false);
        loadStockData();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only RESULT_OK from the ALPR capture or a row's camera is handled. An empty LPR_RECORDS
        // string is skipped.
        if (resultCode == RESULT_OK) {
            // The ALPR branch needs a non-null extras bundle carrying LPR_RECORDS.
            if (requestCode == ALPR_CAPTURE) {
                Bundle extras = data.getExtras();
                String lprRecords = extras.getString("LPR_RECORDS");

                if (lprRecords.length() > 0) processLprRecords(lprRecords);
            } else if (requestCode == 111) {
                // The 111 branch reads the same "result" path and "clickedImage" position extras
                // that VideoCapture.stopRecording sets; the row is updated only when the path
                // names an existing file, and the position defaults to 0.
                String path = data.getStringExtra("result");
                if (new File(path).isFile()) adapter.updateImagePath(data.getIntExtra("clickedImage", 0), path);
            }
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.iv_stockcapture) {
            AppUtils.openAlprCamera(StockActivity.this, ALPR_CAPTURE);
        } else if (id == R.id.app_logo) {
            finish();
        } else if (id == R.id.btn_submit) {
            // The three database queries run off the main thread; all toasts, scrolling and
            // dialogs run afterwards on the main thread.
            ThreadUtils.runInBackground(new Runnable() {
                @Override
                public void run() {
                    final int totalCount = dbHelper.countLprItems();
                    // Zero from either lookup means nothing was found, so the checks below use "!=
                    // 0".
                    final int emptyOutputId = dbHelper.findLprItemWithEmptyOutput();
                    final int duplicateId = dbHelper.findDuplicateLprItemId();

                    ThreadUtils.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            // Checks run in a fixed order: no rows, then a row with empty output,
                            // then a duplicate, then confirmation. If one row has an empty output
                            // and another is a duplicate, only the empty-output toast appears.
                            if (totalCount > 0) {
                                if (emptyOutputId != 0) {
                                    String empty_OutIn_row = "";
                                    // Only rows visible under the current filter are searched; if
                                    // the flagged row is filtered out, nothing scrolls and the
                                    // toast reads "Please enter ''."
                                    List<LprRecord> visibleItems = adapter.getVisibleItems();

                                    for (int i = 0; i < visibleItems.size(); ++i) {
                                        if (emptyOutputId == visibleItems.get(i).getId()) {
                                            recyclerView.scrollToPosition(i);
                                            empty_OutIn_row = visibleItems.get(i).getType();
                                        }
                                    }

                                    AppUtils.showToastMessage(StockActivity.this, "Please enter '" + empty_OutIn_row + "'.");
                                } else if (duplicateId != 0) {
                                    String empty_OutIn_row = "";
                                    String duplicate_Out = "";
                                    List<LprRecord> visibleItems = adapter.getVisibleItems();

                                    for (int i = 0; i < visibleItems.size(); ++i) {
                                        if (duplicateId == visibleItems.get(i).getId()) {
                                            empty_OutIn_row = visibleItems.get(i).getType();
                                            duplicate_Out = visibleItems.get(i).getRegNo();
                                            recyclerView.scrollToPosition(i);
                                        }
                                    }

                                    // For a row of type T with registration AB12CD the toast reads
                                    // "T 'AB12CD' is available more than once."
                                    AppUtils.showToastMessage(StockActivity.this, empty_OutIn_row + " '" + duplicate_Out + "' is available more than once.");
                                } else {
                                    confirmDialog = new CommonDialog(
                                            StockActivity.this,
                                            CommonDialog.DialogType.CUSTOM_TYPE,
                                            getString(R.string.app_name),
                                            "Are you sure? You want to submit current month stock",
                                            "Cancel",
                                            "Ok",
                                            new CommonDialog.OnYesNoListener() {
                                                @Override
                                                public void onPositive() {
                                                    confirmDialog.dismiss();
                                                    // The flag is saved before submitStock runs, and
                                                    // RESULT_OK is set before finish so the calling
                                                    // screen receives it.
                                                    PrefHelper.putBooleanPref(AppConfig.getInstance(), "stockUploadStatus", true);
                                                    submitStock();
                                                    setResult(RESULT_OK);
                                                    finish();
                                                }

                                                @Override
                                                public void onNegative() {
                                                    confirmDialog.dismiss();
                                                }
                                            });

                                    confirmDialog.show();
                                }
                            } else {
                                AppUtils.showToastMessage(StockActivity.this, "Stock is empty!");
                            }
                        }
                    });
                }
            });
        }
    }

    /**
     * dbHelper and the views must exist before loadStockData runs, because it clears searchEdit
     * and queries the database.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stock);

        dbHelper = new YmsDatabaseHelper(this);
        initViews();
        logoImage.setOnClickListener(this);
        captureImage.setOnClickListener(this);
        swipeRefreshLayout.setOnRefreshListener(this);
        submitButton.setOnClickListener(this);
        loadStockData();
    }
}
