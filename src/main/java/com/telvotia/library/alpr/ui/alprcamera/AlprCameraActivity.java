/*
 * Control runs from capture to the camera app, then to onActivityResult, then to background
 * reading and caching, and finally to showScans or returnRecords. The Room cache is the source of
 * truth. Each change is written through lprDao off the main thread, then getAll is reread and the
 * list redrawn. scans mirrors the adapter rows, so a tapped position indexes its cached entity.
 * scanCount and the pending imageFile go into the saved state, because the camera app may outlive
 * this activity's instance.
 */
package com.telvotia.library.alpr.ui.alprcamera;

import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.room.Room;

import com.google.gson.Gson;
import com.telvotia.library.alpr.room.LprCacheEntity;
import com.telvotia.library.alpr.room.LprDatabase;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.imageloader.ImageUtils;
import app.zentevia.edit.ItemEditDialog;
import app.zentevia.model.AlprItem;
import app.lpr.LprResponse;
import app.lpr.PlateResult;
import dao.LprDao;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import threading.ThreadUtils;
import util.AppUtils;

/**
 * The app's plate camera. Each photo is taken by the device's camera app into a file of
 * ImageUtils.getCameraImageFile and posted to the plate-recognition server at BASE_URL
 * ("plate-reader/", multipart part "upload", header "Authorization: Token " + API_KEY); every
 * plate read (or, when none is read, the photo with an empty value) is kept in the LprDatabase
 * cache. With SHOW_LIST_SCANS the scans are listed until Done, otherwise the first photo returns.
 * SCAN_LIMIT (absent or 0: no limit) caps the photos. A listed scan opens ItemEditDialog, where the
 * user corrects its plate type and number or deletes it. The result extra LPR_RECORDS is a JSON
 * array of {vehicleImage, selectedData, outputValue, ocrValue}.
 */
public class AlprCameraActivity extends AppCompatActivity implements ItemEditDialog.ItemEditListener {

    /**
     * Tells the camera's result apart from any other in onActivityResult.
     */
    private static final int CAPTURE_REQUEST = 1;
    /**
     * Type given to every new scan; the user may change it in the edit dialog.
     */
    private static final String PLATE_TYPE = "Registration Number";

    private String baseUrl;
    private String apiKey;
    /**
     * 0 or negative means no limit, as every check uses scanLimit <= 0 or scanLimit > 0.
     */
    private int scanLimit;
    private boolean showListScans;
    /**
     * Counts accepted photos, not plates: a photo with three plates adds 1. With a limit of 2, the
     * button is disabled after the second photo.
     */
    private int scanCount;
    /**
     * File of the photo in flight; restored after recreation so the camera result still finds it.
     */
    private File imageFile;
    private LprDatabase database;
    private LprDao lprDao;
    private Button captureButton;
    private ArrayAdapter<String> scanAdapter;
    /**
     * Same order as the adapter rows, so a tapped position indexes its entity.
     */
    private final List<LprCacheEntity> scans = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        baseUrl = getIntent().getStringExtra("BASE_URL");
        apiKey = getIntent().getStringExtra("API_KEY");
        scanLimit = getIntent().getIntExtra("SCAN_LIMIT", 0);
        showListScans = getIntent().getBooleanExtra("SHOW_LIST_SCANS", false);
        if (savedInstanceState != null) {
            scanCount = savedInstanceState.getInt("scanCount");
            String imagePath = savedInstanceState.getString("imageFile");
            imageFile = imagePath != null ? new File(imagePath) : null;
        }

        // Opened per activity instance and closed in onDestroy.
        database = Room.databaseBuilder(getApplicationContext(), LprDatabase.class,
                LprDatabase.Companion.getDATABASE_NAME()).build();
        lprDao = database.lprDao();

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        captureButton = new Button(this);
        captureButton.setText("Capture");
        captureButton.setOnClickListener(v -> capture());
        Button doneButton = new Button(this);
        doneButton.setText("Done");
        doneButton.setOnClickListener(v -> returnRecords());
        ListView scanList = new ListView(this);
        scanAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<>());
        scanList.setAdapter(scanAdapter);
        scanList.setOnItemClickListener((parent, view, position, id) -> editScan(position));
        layout.addView(captureButton);
        layout.addView(doneButton);
        layout.addView(scanList, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(layout);

        // The cache holds one session's scans: it starts empty and is emptied when they return.
        if (savedInstanceState == null) {
            // The clear finishes before the first camera launch, so a stale row can never join the
            // new session.
            ThreadUtils.runInBackground(() -> {
                lprDao.deleteAll();
                ThreadUtils.runOnMainThread(this::capture);
            });
        } else {
            // After recreation, restores the button state from the saved count and redraws the
            // cached scans.
            captureButton.setEnabled(scanLimit <= 0 || scanCount < scanLimit);
            ThreadUtils.runInBackground(() -> {
                final List<LprCacheEntity> cached = lprDao.getAll();
                ThreadUtils.runOnMainThread(() -> showScans(cached));
            });
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("scanCount", scanCount);
        if (imageFile != null) {
            outState.putString("imageFile", imageFile.getAbsolutePath());
        }
    }

    @Override
    protected void onDestroy() {
        database.close();
        super.onDestroy();
    }

    private void capture() {
        // Also guards calls made without the button, such as the first automatic capture.
        if (scanLimit > 0 && scanCount >= scanLimit) {
            AppUtils.showToastText(this, "Scan limit reached");
            return;
        }
        imageFile = ImageUtils.getCameraImageFile(this);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The camera app writes the photo to this content URI; the write grant added next allows
        // it.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(this, "com.telvotia.app.yms.provider", imageFile));
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        startActivityForResult(intent, CAPTURE_REQUEST);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != CAPTURE_REQUEST) {
            return;
        }
        if (resultCode != RESULT_OK) {
            // Leaving the camera before the first photo leaves this screen too (RESULT_CANCELED).
            if (scanCount == 0) {
                finish();
            }
            return;
        }
        // Counted before the upload, so a photo whose reading fails still uses up one scan.
        scanCount++;
        captureButton.setEnabled(scanLimit <= 0 || scanCount < scanLimit);
        // Copied to a local, since a later capture replaces imageFile while this upload may still
        // be running.
        final File photo = imageFile;
        ThreadUtils.runInBackground(() -> {
            List<String> plates = new ArrayList<>();
            String error = null;
            try {
                plates = readPlates(photo);
            } catch (IOException | RuntimeException e) {
                error = "Plate not read: " + e.getMessage();
            }
            if (plates.isEmpty()) {
                // A photo with no plate keeps one row with an empty number; with two plates, two
                // rows share the image path.
                plates.add("");
            }
            for (String plate : plates) {
                // Number and OCR value start equal; only the number is edited later.
                lprDao.insert(new LprCacheEntity(UUID.randomUUID().toString(), photo.getAbsolutePath(), PLATE_TYPE, plate, plate));
            }
            // Read back on the background thread, so the main thread only draws.
            final List<LprCacheEntity> cached = lprDao.getAll();
            final String message = error;
            ThreadUtils.runOnMainThread(() -> {
                if (message != null) {
                    AppUtils.showToastText(this, message);
                }
                if (showListScans) {
                    showScans(cached);
                } else {
                    // Without the list, the first photo's rows return at once.
                    returnRecords();
                }
            });
        });
    }

    private void showScans(List<LprCacheEntity> cached) {
        // Both lists are rebuilt together from the same cache read, so their positions match.
        scans.clear();
        scans.addAll(cached);
        scanAdapter.clear();
        for (LprCacheEntity scan : scans) {
            // Row text is type and number, for example "Registration Number: ABC123"; an unread
            // plate shows nothing after the colon.
            scanAdapter.add(scan.selectedData + ": " + scan.outputValue);
        }
    }

    private void editScan(int position) {
        LprCacheEntity scan = scans.get(position);
        AlprItem item = new AlprItem();
        item.setImage(scan.vehicleImage);
        item.setPlateType(scan.selectedData);
        item.setNumber(scan.outputValue);
        // The position travels with the dialog and comes back as itemPos.
        ItemEditDialog.Factory.newInstance(1, position, item).show(getSupportFragmentManager(), "ItemEditDialog");
    }

    @Override
    public void onItemSaved(int itemType, int itemPos, AlprItem item) {
        // itemPos indexes the scans shown when the dialog opened; the entity keeps its id, so the
        // update targets the same row.
        LprCacheEntity scan = scans.get(itemPos);
        scan.selectedData = item.getPlateType();
        scan.outputValue = item.getNumber();
        ThreadUtils.runInBackground(() -> {
            lprDao.update(scan);
            final List<LprCacheEntity> cached = lprDao.getAll();
            ThreadUtils.runOnMainThread(() -> showScans(cached));
        });
    }

    @Override
    public void onItemDeleted(int itemType, int itemPos, AlprItem item) {
        LprCacheEntity scan = scans.get(itemPos);
        ThreadUtils.runInBackground(() -> {
            // Removes the row, then redraws from the cache, so positions shift down past it.
            lprDao.delete(scan);
            final List<LprCacheEntity> cached = lprDao.getAll();
            ThreadUtils.runOnMainThread(() -> showScans(cached));
        });
    }

    /**
     * Posts the photo to the plate-recognition server and gives back the plates it read,
     * upper-cased.
     */
    private List<String> readPlates(File photo) throws IOException {
        RequestBody body = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("upload", photo.getName(), RequestBody.create(photo, MediaType.parse("image/jpeg")))
                .build();
        Request request = new Request.Builder()
                .url(baseUrl + "plate-reader/")
                .header("Authorization", "Token " + apiKey)
                .post(body)
                .build();
        List<String> plates = new ArrayList<>();
        // try-with-resources closes the response and its body on every path.
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            if (!response.isSuccessful()) {
                // Any non-2xx reply becomes an IOException, which the caller turns into a toast
                // message.
                throw new IOException("HTTP " + response.code());
            }
            LprResponse reply = new Gson().fromJson(response.body().string(), LprResponse.class);
            for (PlateResult result : reply.getResults()) {
                // Results without a plate are skipped, so a reply of only such results yields an
                // empty list.
                if (result.getPlate() != null) {
                    plates.add(result.getPlate().toUpperCase());
                }
            }
        }
        return plates;
    }

    private void returnRecords() {
        ThreadUtils.runInBackground(() -> {
            JSONArray records = new JSONArray();
            try {
                for (LprCacheEntity scan : lprDao.getAll()) {
                    JSONObject record = new JSONObject();
                    record.put("vehicleImage", scan.vehicleImage);
                    record.put("selectedData", scan.selectedData);
                    record.put("outputValue", scan.outputValue);
                    record.put("ocrValue", scan.ocrValue);
                    records.put(record);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Emptied after reading, so the next session starts clean.
            lprDao.deleteAll();
            ThreadUtils.runOnMainThread(() -> {
                // The result is the array's JSON text; it is an empty array when nothing was
                // cached.
                setResult(RESULT_OK, new Intent().putExtra("LPR_RECORDS", records.toString()));
                finish();
            });
        });
    }
}
