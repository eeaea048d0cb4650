/*
 * Collects the photos and videos that one yard-management request needs and submits them. The
 * request type (ra, ve or vd) and client role pick a field list file, and each entry becomes a
 * grid slot that is filled from the camera, the gallery, a multi-image album picker or a bulk
 * camera run. On submit, mandatory slots are checked and the data is sent one of two ways. Online,
 * image files are uploaded to S3 and the resulting URLs are posted to a per-type endpoint.
 * Offline, the form JSON is saved through writeEncryptedFile under the app files directory.
 * fieldList, selectedPaths and the adapter share one index, and clickedIndex says which slot the
 * next media result fills.
 */
package com.telvotia.app.yms.screen;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.darsh.multipleimageselect.activities.AlbumSelectActivity;
import com.telvotia.app.yms.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.ui.MediaThumbnailAdapter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import util.AppUtils;
import util.GridSpacingDecoration;
import util.ImageStamper;
import util.PrefHelper;
import util.YmsDatabaseHelper;

import app.audit.model.CountersRecord;
import app.dialogs.CommonDialog;
import app.dialogs.PickerDialog;
import app.dialogs.ProgressHud;
import app.location.service.LocationService;
import app.network.JsonRequestTask;
import app.network.NetworkUtils;
import app.upload.S3ImageUploader;
import com.darsh.multipleimageselect.models.Image;

/**
 * Results come back through onActivityResult under request codes 111 (camera), 112 (gallery), 114
 * (video) and 2000 (album picker). Permission answers arrive under 1 (location), 101 (camera) and
 * 102 (storage).
 */
public class StepThreeScreen extends AppCompatActivity {
    private Context context;
    private Button submitButton;
    private ImageView backButton;
    /**
     * Holds one record per form entry, in file order, so index i here is also adapter position i
     * and selectedPaths[i].
     */
    private List<CountersRecord> fieldList;
    private PickerDialog sourceDialog;
    /**
     * fieldType 7 launches the photo camera and 8 the video recorder. galleryEnabled and
     * cameraEnabled come from the first form entry only and steer bulk capture. leadFrom 1, 2 and
     * 3 choose the back target and the offline save layout; with 0, back does nothing and an
     * offline submit writes no file.
     */
    private int fieldType, clickedIndex, galleryEnabled, cameraEnabled, clientRole, leadFrom;
    private MediaThumbnailAdapter adapter;
    private CommonDialog alertDialog;
    private LinearLayout bulkCapLayout;
    /**
     * Allocated in loadFields with one slot per field. A null entry counts as "no media" when the
     * submit builds its JSON.
     */
    private String[] selectedPaths;
    /**
     * Display names of type-7 fields only. They are passed to the camera, and their count is the
     * album picker's selection limit.
     */
    private List<String> imageNames;
    private RecyclerView recyclerView;
    /**
     * Starts as the launching intent, which loadFields still reads for page_no. Later it is
     * overwritten by the picker, camera, settings and home-screen intents.
     */
    private Intent intent;
    private ProgressHud progressDialog;
    /**
     * Given a timestamp the first time the upload task runs and kept for later runs.
     */
    private String requestType, loginId, imageUploadPath, displayName, uniqueTag, ymsId, contractNo, leadDate;
    private boolean bulkCapture, advancedYms;
    /**
     * Filled by collectImageParams after a successful upload and kept afterwards. A later submit
     * that finds it non-empty posts it again without re-uploading; it is emptied only when
     * collection fails.
     */
    private HashMap<String, String> params;
    /**
     * Written by fetchLocation, from GPS first and then from the network provider; they keep their
     * old values when neither gives a fix.
     */
    protected double latitude;
    protected double longitude;
    protected TextView emptyText,pageNoText;
    /**
     * Parsed field definitions. Stays null when the role-19 category key is missing from the file.
     */
    private JSONArray formArray;
    private String category = "", clientName, pageNo;
    private YmsDatabaseHelper dbHelper;
    /**
     * Home tab to return to; 20 and 21 are treated as special targets after a submit.
     */
    private int fragmentPosition;
    /**
     * Only used when fragmentPosition is 21, to mark that OCR item once a repo step is done.
     */
    private long ocrItemId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_step_three);
        context = this;
        dbHelper = new YmsDatabaseHelper(context);
        clientName = PrefHelper.getStringPref(AppConfig.getInstance(), "client_name");
        intent = this.getIntent();
        params = new HashMap<>();
        fieldList = new ArrayList<>();
        uniqueTag = "";
        imageNames = new ArrayList<>();
        clientRole = PrefHelper.getIntPref(AppConfig.getInstance(), "client_role");
        // An extra from the caller wins; otherwise the saved preference is used. req_type follows
        // the same rule and decides which field file, endpoint and offline folder apply.
        loginId = intent.hasExtra("login_id") ? intent.getStringExtra("login_id") : PrefHelper.getStringPref(AppConfig.getInstance(), "login_id");
        requestType = intent.hasExtra("req_type") ? intent.getStringExtra("req_type") : PrefHelper.getStringPref(AppConfig.getInstance(), "req_type");
        ymsId = intent.hasExtra("yms_id") ? intent.getStringExtra("yms_id") : "";
        leadDate = intent.hasExtra("lead_date") ? intent.getStringExtra("lead_date") : "";
        // "NA" or an empty date becomes the current month date, because leadDate is a folder level
        // in the S3 upload path.
        if (leadDate.equalsIgnoreCase("NA") || leadDate.length() <= 0) {
            leadDate = AppUtils.getCurrentMonthDate();
        }
        leadFrom = intent.hasExtra("lead_from") ? intent.getIntExtra("lead_from", 0) : 0;
        if (intent.hasExtra("contract_no")) {
            contractNo = intent.getStringExtra("contract_no");
        }
        clickedIndex = 0;
        imageUploadPath = PrefHelper.getStringPref(AppConfig.getInstance(), "image_upload_path");
        advancedYms = PrefHelper.getBooleanPref(AppConfig.getInstance(), "is_advanced_yms");
        if (intent.hasExtra("category")) {
            category = intent.getStringExtra("category");
        }
        if (intent.hasExtra("fragment_position")) {
            fragmentPosition = intent.getIntExtra("fragment_position", 0);
        } else {
            fragmentPosition = 0;
        }
        if (intent.hasExtra("ocr_itemid")) {
            ocrItemId = intent.getLongExtra("ocr_itemid", 0);
        } else {
            ocrItemId = 0;
        }
        // Must run before the listeners below, since loadFields is where backButton, bulkCapLayout
        // and submitButton are bound with findViewById.
        loadFields();
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Callers 1 and 3 return to fragmentPosition, or tab 1 when it is 0; caller 2
                // always returns to tab 3.
                if (leadFrom == 1 || leadFrom == 3) {
                    goToHomeScreen(fragmentPosition != 0 ? fragmentPosition : 1);
                } else if (leadFrom == 2) {
                    goToHomeScreen(3);
                }
            }
        });
        bulkCapLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Bulk capture forces type 7 so launchCapture opens the photo camera, and the
                // bulkCapture flag makes openImagePicker use the album picker. clickedIndex is
                // left as it is, so results fill slots from the last position onward.
                fieldType = 7;
                bulkCapture = true;
                if (AppUtils.isLocationEnabled(context)) {
                    if (galleryEnabled == 1 && cameraEnabled == 1) {
                        showSourceDialog();
                    } else if (cameraEnabled == 1) {
                        checkCameraPermission();
                    } else {
                        checkStoragePermission();
                    }
                } else {
                    // With location off only the location flow runs, and the user has to tap again
                    // to start capturing.
                    checkLocationPermission();
                }
            }
        });
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ymsId.length() > 0) {
                    JSONObject jsonObject = new JSONObject();
                    JSONArray jsonArray = new JSONArray();
                    try {
                        // An empty form array builds nothing and the tap does nothing.
                        if ((formArray.length() > 0)) {
                            for (int i = 0; i < fieldList.size(); i++) {
                                String imgPath = selectedPaths[i] != null ? selectedPaths[i] : "";
                                // The first mandatory field with no path stops the submit, shows
                                // its name and scrolls to it. Otherwise mandatory and optional
                                // fields produce the same JSON.
                                if (fieldList.get(i).getMandatory() == 1) {
                                    if (TextUtils.isEmpty(imgPath)) {
                                        AppUtils.showToastText(context, "Please select " + fieldList.get(i).getDisplayName());
                                        recyclerView.smoothScrollToPosition(i);
                                        return;
                                    }
                                    // Photo (7) and video (8) fields go into the shared "images"
                                    // array with their key, path, required flag and bucket type.
                                    // Every other type becomes a top-level key whose value is the
                                    // path.
                                    if (fieldList.get(i).getType() == 7 || fieldList.get(i).getType() == 8) {
                                        JSONObject imgObject = new JSONObject();
                                        imgObject.put("key_param", fieldList.get(i).getKeyParam());
                                        imgObject.put("img_url", imgPath);
                                        imgObject.put("required", fieldList.get(i).getMandatory());
                                        imgObject.put("bucket_type", fieldList.get(i).getBucketType());
                                        jsonArray.put(imgObject);
                                        jsonObject.put("images", jsonArray);
                                    } else {
                                        jsonObject.put(fieldList.get(i).getKeyParam(), imgPath);
                                    }
                                } else {
                                    if (fieldList.get(i).getType() == 7 || fieldList.get(i).getType() == 8) {
                                        JSONObject imgObject = new JSONObject();
                                        imgObject.put("key_param", fieldList.get(i).getKeyParam());
                                        imgObject.put("img_url", imgPath);
                                        imgObject.put("required", fieldList.get(i).getMandatory());
                                        imgObject.put("bucket_type", fieldList.get(i).getBucketType());
                                        jsonArray.put(imgObject);
                                        jsonObject.put("images", jsonArray);
                                    } else {
                                        jsonObject.put(fieldList.get(i).getKeyParam(), imgPath);
                                    }
                                }
                            }
                            if (NetworkUtils.isNetworkAvailable(context)) {
                                // params still holding values from an earlier successful upload
                                // means the files are already on S3, so only the post is repeated.
                                if (params.size() > 0) {
                                    submitImages(requestType, params);
                                } else {
                                    new ImageUploadTask(jsonObject).execute();
                                }
                            } else {
                                // Offline, caller 3 saves under the Direct folders, named by the
                                // unique_id extra. Callers 1 and 2 save "<ymsId>.json". A leadFrom
                                // of 0 falls through and saves nothing.
                                if (leadFrom != 3) {
                                    if (leadFrom == 1 || leadFrom == 2) {
                                        String filePath = "";
                                        jsonObject.put("userid", loginId);
                                        jsonObject.put("ymsid", ymsId);
                                        jsonObject.put("device_type", "0");
                                        jsonObject.put("app_version", "A - " + AppUtils.getVersionForCode(clientRole));
                                        // For example, ra with leadFrom 2 gives
                                        // "/<clientName>/YMS/Offline/Pending/ra/". Any type other
                                        // than ra, ve or vd leaves the path empty, so the file
                                        // lands directly in the files directory.
                                        switch (requestType) {
                                            case "ra":
                                                if (leadFrom == 1)
                                                    filePath = "/" + clientName + "/YMS/Offline/StepTwo/ra/";
                                                else if (leadFrom == 2)
                                                    filePath = "/" + clientName + "/YMS/Offline/Pending/ra/";
                                                break;
                                            case "ve":
                                                if (leadFrom == 1)
                                                    filePath = "/" + clientName + "/YMS/Offline/StepTwo/ve/";
                                                else if (leadFrom == 2)
                                                    filePath = "/" + clientName + "/YMS/Offline/Pending/ve/";
                                                break;
                                            case "vd":
                                                if (leadFrom == 1)
                                                    filePath = "/" + clientName + "/YMS/Offline/StepTwo/vd/";
                                                else if (leadFrom == 2)
                                                    filePath = "/" + clientName + "/YMS/Offline/Pending/vd/";
                                                break;
                                        }
                                        String jsonName = ymsId + ".json";
                                        jsonObject.put("leadDate", leadDate);
                                        AppUtils.createDirectory(context, filePath);
                                        // The relative folder is joined onto
                                        // context.getFilesDir(), and createDirectory above is
                                        // given that same relative folder.
                                        if (AppUtils.writeEncryptedFile(context.getFilesDir().getPath() + filePath, jsonName, jsonObject.toString())) {
                                            alertDialog = new CommonDialog(context, CommonDialog.DialogType.INFO_TYPE, getString(R.string.app_name), "Contract No. " + contractNo + "\n" + "Images uploaded successfully", "Next", new CommonDialog.OnConfirmListener() {
                                                @Override
                                                public void onConfirm() {
                                                    alertDialog.dismiss();
                                                    // An advanced-YMS repo is moved to the post-police
                                                    // list and returns to tab 21 or 13. Any other
                                                    // request goes to history and returns to tab 20 or
                                                    // 2.
                                                    if ((advancedYms && requestType.equalsIgnoreCase("ra"))) {
                                                        dbHelper.movePostPoliceRequest(ymsId, "1", AppUtils.isSpecialCode(clientRole));
                                                        if (fragmentPosition == 21) {
                                                            dbHelper.markOcrPendingPostRepo(ocrItemId);
                                                        }
                                                        goToHomeScreen(fragmentPosition == 21 ? 21 : 13);
                                                    } else {
                                                        dbHelper.moveRequestToHistory(ymsId, requestType, "1", AppUtils.isSpecialCode(clientRole));
                                                        goToHomeScreen(fragmentPosition == 20 ? 20 : 2);
                                                    }
                                                }
                                            });
                                            alertDialog.setCancelable(false);
                                            alertDialog.show();
                                        } else {
                                            AppUtils.showToastText(context, "File not saved try again");
                                        }
                                    }
                                } else {
                                    String filePath = "";
                                    String uniqueName = getIntent().getStringExtra("unique_id");
                                    jsonObject.put("userid", loginId);
                                    jsonObject.put("device_type", "0");
                                    jsonObject.put("app_version", "A - " + AppUtils.getVersionForCode(clientRole));
                                    switch (requestType) {
                                        case "ra":
                                            // Unlike the folders above, these have no trailing
                                            // slash. writeEncryptedFile gets the folder and the
                                            // unique_id name as separate arguments.
                                            filePath = "/" + clientName + "/YMS/Offline/StepTwo/Direct/ra";
                                            break;
                                        case "ve":
                                            filePath = "/" + clientName + "/YMS/Offline/StepTwo/Direct/ve";
                                            break;
                                    }
                                    AppUtils.createDirectory(context, filePath);
                                    if (AppUtils.writeEncryptedFile(context.getFilesDir().getPath() + filePath, uniqueName, jsonObject.toString())) {
                                        alertDialog = new CommonDialog(context, CommonDialog.DialogType.INFO_TYPE, getString(R.string.app_name), "Images uploaded successfully", "Next", new CommonDialog.OnConfirmListener() {
                                            @Override
                                            public void onConfirm() {
                                                alertDialog.dismiss();
                                                goToHomeScreen(fragmentPosition == 20 ? 20 : 1);
                                            }
                                        });
                                        alertDialog.setCancelable(false);
                                        alertDialog.show();
                                    } else {
                                        AppUtils.showToastText(context, "File not saved try again");
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    showErrorDialog(context, "YMS ID is required");
                }
            }
        });
    }

    /**
     * Runs each "images" entry through S3 in the background and rewrites its img_url with the
     * uploaded location. Back on the main thread it turns the entries into params and posts them.
     */
    private class ImageUploadTask extends AsyncTask<Void, Void, JSONArray> {
        private JSONArray images = new JSONArray();
        private String savedPath;

        /**
         * The "images" key exists only when at least one field is type 7 or 8. Otherwise images
         * stays empty.
         */
        ImageUploadTask(JSONObject jsonObject) {
            try {
                images = jsonObject.getJSONArray("images");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = ProgressHud.show(context, "", true, false);
        }

        @Override
        protected JSONArray doInBackground(Void... voids) {
            // With ymsId 123 and type ra, this yields imageUploadPath + "<leadDate>/123/ra/".
            String path = imageUploadPath + leadDate + "/" + ymsId + "/" + requestType + "/";
            uniqueTag = uniqueTag.length() > 0 ? uniqueTag : AppUtils.getFileTimestamp();
            for (int i = 0; i < images.length(); i++) {
                try {
                    JSONObject imgObject = images.getJSONObject(i);
                    String keyParam = imgObject.getString("key_param");
                    String imgPath = imgObject.getString("img_url");
                    int bucketType = imgObject.getInt("bucket_type");
                    File imgFile = new File(imgPath);
                    // A path with no file on disk becomes "NA". collectImageParams rejects that
                    // for required entries and passes it on for optional ones.
                    if (imgFile.exists()) {
                        String fileName = imgFile.getName();
                        // Takes the extension from the last dot. A name with no dot makes
                        // substring(-1) throw, and the catch below then replaces the entry.
                        String nameExt = fileName.substring(fileName.lastIndexOf("."));
                        // For example, key "chassis" and "photo.jpg" give
                        // "chassis-<timestamp>.jpg", so two uploads of the same field don't
                        // collide.
                        String saveName = keyParam + "-" + AppUtils.getFileTimestamp() + nameExt;
                        // Bucket type 1 stores the URL returned by the public upload. Any other
                        // bucket type stores only the relative key path + saveName, whatever the
                        // private upload returns.
                        if (bucketType == 1) {
                            savedPath = S3ImageUploader.uploadToPublicBucket(context, imgFile, path, saveName);
                            imgObject.put("img_url", savedPath);
                        } else {
                            savedPath = S3ImageUploader.uploadToPrivateBucket(context, imgFile, path, saveName);
                            imgObject.put("img_url", path + saveName);
                        }
                        images.put(i, imgObject);
                    } else {
                        imgObject.put("img_url", "NA");
                        images.put(i, imgObject);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // The replacement entry holds only img_url, with no key_param or required.
                    // collectImageParams' getInt("required") then throws on it, so the whole
                    // collection fails.
                    JSONObject imgObject = new JSONObject();
                    try {
                        imgObject.put("img_url", "NA");
                        images.put(i, imgObject);
                    } catch (JSONException j) {
                        j.printStackTrace();
                    }
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                }
            }
            return images;
        }

        @Override
        protected void onPostExecute(JSONArray jsonArray) {
            super.onPostExecute(jsonArray);
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            // The fixed request fields are added only when collection succeeded. A failure clears
            // params so the next submit uploads everything again.
            if (collectImageParams(jsonArray)) {
                params.put("userid", loginId);
                params.put("ymsid", ymsId);
                params.put("device_type", "0");
                params.put("app_version", "A - " + AppUtils.getVersionForCode(clientRole));
                submitImages(requestType, params);
            } else {
                params.clear();
                AppUtils.showToastText(context, "Failed to image upload please try after some time.");
            }
        }
    }

    /**
     * Used when the field file is empty, unreadable or malformed; hiding submit keeps a form that
     * never loaded from being sent.
     */
    private void showEmptyView() {
        emptyText.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
        submitButton.setVisibility(View.GONE);
    }

    private void openImagePicker() {
        if (!bulkCapture) {
            // Single pick under request code 112 for the tapped slot; a missing gallery app only
            // shows a toast.
            intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            try {
                startActivityForResult(intent, 112);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(this, "There are no gallery applications installed.", Toast.LENGTH_SHORT).show();
            }
        } else {
            intent = new Intent(context, AlbumSelectActivity.class);
            // The album picker is capped at the number of type-7 fields, and its result arrives
            // under code 2000.
            intent.putExtra("limit", imageNames.size());
            startActivityForResult(intent, 2000);
        }
    }

    private void submitImages(String image_type, HashMap<String, String> mapParams) {
        // Maps the request type to its endpoint; any other type posts nothing.
        switch (image_type) {
            case "ra": {
                postRequest("post/v1/repoimage", mapParams);
                break;
            }
            case "ve": {
                postRequest("post/v1/vehientryimage", mapParams);
                break;
            }
            case "vd": {
                postRequest("post/v1/vehiexitimage", mapParams);
                break;
            }
        }
    }

    private void postRequest(String strUrl, HashMap<String, String> passParams) {
        // Both keys are written into the caller's map, so in practice they stay in the shared
        // params field for later posts.
        passParams.put("entryMode", "1");
        passParams.put("clientId", String.valueOf(clientRole));
        JsonRequestTask task = new JsonRequestTask(context, new JsonRequestTask.JsonResponseListener() {
            @Override
            public void onSuccess(JSONObject res) {
                try {
                    String responseStatus = res.has("response_status") ? res.getString("response_status") : "";
                    // "TRUE" shows the completion dialog, "FALSE" shows that word itself as a
                    // toast, and a missing or other status shows a generic error. Unlike the
                    // offline path, success here touches the database only through
                    // markOcrPendingPostRepo.
                    if (responseStatus.equalsIgnoreCase("TRUE")) {
                        // ra reads "Repo Step" and ve "Entry Step"; every other type, vd included,
                        // reads "Exit Step".
                        String stepName = requestType.equalsIgnoreCase("ra") ? "Repo Step" : requestType.equalsIgnoreCase("ve") ? "Entry Step" : "Exit Step";
                        String message = "YMS " + stepName + " completed successfully for the contract number '" + contractNo + "'.\n";
                        alertDialog = new CommonDialog(context, CommonDialog.DialogType.INFO_TYPE, getString(R.string.app_name), message, "Next", new CommonDialog.OnConfirmListener() {
                            @Override
                            public void onConfirm() {
                                alertDialog.dismiss();
                                if ((advancedYms && requestType.equalsIgnoreCase("ra"))) {
                                    if (fragmentPosition == 21) {
                                        dbHelper.markOcrPendingPostRepo(ocrItemId);
                                    }
                                    goToHomeScreen(fragmentPosition == 21 ? 21 : 13);
                                } else {
                                    goToHomeScreen(fragmentPosition == 20 ? 20 : 2);
                                }
                            }
                        });
                        alertDialog.setCancelable(false);
                        alertDialog.show();
                    } else if (responseStatus.equalsIgnoreCase("FALSE")) {
                        AppUtils.showToastText(context, responseStatus);
                    } else {
                        AppUtils.showToastText(context, "Error occur try again");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String err) {
                AppUtils.showToastText(context, err);
            }
        }, passParams, strUrl, "POST", AppUtils.isSpecialCode(clientRole), AppUtils.isSpecialCode(clientRole));
        task.execute();
    }

    private boolean collectImageParams(JSONArray imageArray) {
        // Both branches add the key and URL, and an optional "NA" is passed through as it is. For
        // example, [optional NA, required uploaded] returns true with both keys in params, while a
        // required "NA" returns false right away. An empty array also returns false.
        boolean readyToSubmit = false;
        try {
            for (int i = 0; i < imageArray.length(); i++) {
                JSONObject image = imageArray.getJSONObject(i);
                if (image.getInt("required") == 1) {
                    // a required image that failed to upload blocks the submit
                    if (image.getString("img_url").equalsIgnoreCase("NA")) {
                        return false;
                    }
                    params.put(image.getString("key_param"), image.getString("img_url"));
                    readyToSubmit = true;
                } else {
                    params.put(image.getString("key_param"), image.getString("img_url"));
                    readyToSubmit = true;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            readyToSubmit = false;
        }
        return readyToSubmit;
    }

    private void loadFields() {
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        // Three columns with 1 dp of spacing, converted to pixels by dpToPx.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getApplicationContext(), 3);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.addItemDecoration(new GridSpacingDecoration(dpToPx(StepThreeScreen.this, 1)));
        recyclerView.setHasFixedSize(true);
        bulkCapLayout = (LinearLayout) findViewById(R.id.layout_bulk_cap);
        submitButton = (Button) findViewById(R.id.btn_submit);
        emptyText = (TextView) findViewById(R.id.txt_empty);
        pageNoText = (TextView) findViewById(R.id.page_no);
        backButton = (ImageView) findViewById(R.id.img_back);
        String imagePrefName = "", fileContent = "";
        // The file name combines the request type and client role; for example role 19 with ra
        // reads "repo_image_file_name_19". Any other type leaves fileContent empty, which leads to
        // the empty view.
        switch (requestType) {
            case "vd":
                if (intent.hasExtra("page_no")) {
                    pageNo = intent.getStringExtra("page_no");
                }
                pageNoText.setText(pageNo);
                imagePrefName = "exit_images_file_name_" + clientRole;
                fileContent = AppUtils.readDecryptedAppFile(context, imagePrefName);
                break;
            case "ve":
                imagePrefName = "entry_images_file_name_" + clientRole;
                fileContent = AppUtils.readDecryptedAppFile(context, imagePrefName);
                break;
            case "ra":
                imagePrefName = "repo_image_file_name_" + clientRole;
                fileContent = AppUtils.readDecryptedAppFile(context, imagePrefName);
                break;
        }
        if ((fileContent.length() > 0)) {
            try {
                // Only the advanced, non-RMS setup with client role 19 reads a JSON object keyed
                // by category; every other setup reads a plain array.
                if (advancedYms) {
                    if (PrefHelper.getBooleanPref(AppConfig.getInstance(), "is_RMS")) {
                        formArray = new JSONArray(fileContent);
                    } else {
                        // client role 19 keeps its fields grouped by category
                        if (clientRole == 19) {
                            JSONObject baseObject = new JSONObject(fileContent);
                            // optJSONArray returns null for a missing category. The build below is
                            // then skipped and neither showList nor showEmptyView runs.
                            formArray = baseObject.optJSONArray(category);
                        } else {
                            formArray = new JSONArray(fileContent);
                        }
                    }
                } else {
                    formArray = new JSONArray(fileContent);
                }
                if (formArray != null && formArray.length() > 0) {
                    for (int i = 0; i < formArray.length(); i++) {
                        JSONObject imgJson = formArray.getJSONObject(i);
                        CountersRecord ct = new CountersRecord();
                        // Every entry must hold all of these keys. A missing one throws, which
                        // shows the empty view but leaves any records already added in fieldList.
                        ct.setPosition(imgJson.getInt("position"));
                        ct.setMandatory(imgJson.getInt("mandatory_field"));
                        ct.setDisplayName(imgJson.getString("display_name"));
                        ct.setType(imgJson.getInt("type"));
                        if (imgJson.getInt("type") == 7) {
                            imageNames.add(imgJson.getString("display_name"));
                        }
                        ct.setGallery(imgJson.getInt("gallery"));
                        ct.setCamera(imgJson.getInt("camera"));
                        ct.setKeyParam(imgJson.getString("key_param"));
                        ct.setImagePath("");
                        ct.setBucketType(imgJson.getInt("bucket_type"));
                        fieldList.add(ct);
                    }
                    // Only the first entry's gallery and camera flags count, and they apply to
                    // bulk capture; a tapped slot uses its own flags.
                    galleryEnabled = formArray.getJSONObject(0).getInt("gallery");
                    cameraEnabled = formArray.getJSONObject(0).getInt("camera");
                    showList();
                    if (fieldList.size() > 0) {
                        selectedPaths = new String[fieldList.size()];
                    }
                    adapter = new MediaThumbnailAdapter(this, fieldList, new MediaThumbnailAdapter.ItemClickListener() {
                        @Override
                        public void onItemClick(CountersRecord ct, int position) {
                            // A tap ends any bulk mode and points clickedIndex at the tapped slot.
                            // That slot receives the next result, after which the index moves on.
                            bulkCapture = false;
                            clickedIndex = position;
                            displayName = fieldList.get(position).getDisplayName();
                            fieldType = fieldList.get(position).getType();
                            // Photos need location to be on and can come from the camera, the
                            // gallery or a choice of both. Videos go straight to the camera
                            // permission check, and other field types ignore taps.
                            if (fieldType == 7 || fieldType == 8) {
                                if (fieldType == 7) {
                                    if (AppUtils.isLocationEnabled(context)) {
                                        int gallery = fieldList.get(position).getGallery();
                                        int camera = fieldList.get(position).getCamera();
                                        if (gallery == 1 && camera == 1) {
                                            showSourceDialog();
                                        } else if (camera == 1) {
                                            checkCameraPermission();
                                        } else {
                                            checkStoragePermission();
                                        }
                                    } else {
                                        checkLocationPermission();
                                    }
                                } else if (fieldType == 8) {
                                    checkCameraPermission();
                                }
                            }
                        }
                    });
                    recyclerView.setAdapter(adapter);
                }
            } catch (JSONException je) {
                je.printStackTrace();
                showEmptyView();
            }
        } else {
            showEmptyView();
        }
    }

    private void checkLocationPermission() {
        if (AppUtils.isMarshmallowOrAbove()) {
            if (ContextCompat.checkSelfPermission(StepThreeScreen.this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                // The answer arrives in onRequestPermissionsResult under code 1, which calls
                // fetchLocation when the permission is granted.
                ActivityCompat.requestPermissions(StepThreeScreen.this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, 1);
            } else {
                fetchLocation();
            }
        } else {
            fetchLocation();
        }
    }

    private void showSourceDialog() {
        // Each choice closes the dialog before starting its own permission check, which then opens
        // the gallery or the camera.
        sourceDialog = new PickerDialog(context, new PickerDialog.PickerListener() {
            @Override
            public void onGallery() {
                sourceDialog.dismiss();
                checkStoragePermission();
            }

            @Override
            public void onCamera() {
                sourceDialog.dismiss();
                checkCameraPermission();
            }
        });
        sourceDialog.show();
    }

    private void goToHomeScreen(int pageNo) {
        // Sends the "HomeScreen" broadcast with the login, request type and target tab, then
        // closes this screen.
        intent = new Intent("HomeScreen");
        intent.putExtra("login_id", loginId);
        intent.putExtra("req_type", requestType);
        intent.putExtra("position", pageNo);
        sendBroadcast(intent);
        finish();
    }

    private int dpToPx(Context c, int dp) {
        Resources r = c.getResources();
        // For example, at density 2.0, 1 dp gives 2 px; at 1.5 it gives 1 because the cast
        // truncates.
        return (int) ((dp) * r.getDisplayMetrics().density);
    }

    /*  get the Location*/
    private void fetchLocation() {
        if (AppUtils.isLocationEnabled(context)) {
            LocationService locationService = new LocationService(context);
            // GPS is tried first and the network provider second. If neither returns a fix, the
            // method returns and the stored coordinates stay as they were.
            Location loc = locationService.fetchLocation(LocationManager.GPS_PROVIDER, context);
            if (loc != null) {
                latitude = loc.getLatitude();
                longitude = loc.getLongitude();
            } else {
                loc = locationService.fetchLocation(LocationManager.NETWORK_PROVIDER, context);
                if (loc == null) {
                    return;
                } else {
                    latitude = loc.getLatitude();
                    longitude = loc.getLongitude();
                }
            }
        } else {
            // With location disabled, the only way out of this non-cancelable dialog is a button
            // that opens the system location settings.
            alertDialog = new CommonDialog(context, CommonDialog.DialogType.INFO_TYPE, getString(R.string.app_name), "Kindly enable your GPS Location", "Settings", new CommonDialog.OnConfirmListener() {
                @Override
                public void onConfirm() {
                    alertDialog.dismiss();
                    intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    context.startActivity(intent);
                }
            });
            alertDialog.setCancelable(false);
            alertDialog.show();
        }
    }

    /**
     * Returns true when at least one of camera, write-storage (below Android 11) or audio is not
     * granted, so true means a request is needed.
     */
    private boolean hasCameraPermissions() {
        return (ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED
                || (Build.VERSION.SDK_INT < Build.VERSION_CODES.R
                && ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED)
                || ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO)
                != PackageManager.PERMISSION_GRANTED);
    }

    private boolean hasStoragePermissions() {
        // Returns true when either read or write storage is missing, so true means a request is
        // needed. checkStoragePermission then asks only for read.
        return (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED);
    }

    private void showList() {
        emptyText.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
        submitButton.setVisibility(View.VISIBLE);
    }

    private void launchCapture() {
        // The photo camera gets the bulk flag, the slot index and all photo names, and returns
        // under code 111. The video recorder returns under code 114.
        if (fieldType == 7) {// based on type launch camera
            intent = new Intent(context, CameraActivityNew.class);
            intent.putExtra("isBulkCapture", bulkCapture);
            intent.putExtra("clickedImage", clickedIndex);
            intent.putExtra("displayName", displayName);
            intent.putStringArrayListExtra("imageName",(ArrayList<String>) imageNames);
            startActivityForResult(intent, 111);
        } else if (fieldType == 8) {
            intent = new Intent(context, VideoCapture.class);
            intent.putExtra("clickedImage", clickedIndex);
            intent.putExtra("displayName", displayName);
            startActivityForResult(intent, 114);
        }
    }

    /* Shows an error dialog with the given message */
    public void showErrorDialog(Context context, String errorMsg) {
        alertDialog = new CommonDialog(context, CommonDialog.DialogType.ERROR_TYPE, context.getString(R.string.app_name), errorMsg, "OK", new CommonDialog.OnConfirmListener() {
            @Override
            public void onConfirm() {
                alertDialog.dismiss();
            }
        });
        alertDialog.show();
    }

    /* stores the captured or picked media path for the clicked field */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            super.onActivityResult(requestCode, resultCode, data);
            if (resultCode == RESULT_OK) {
                switch (requestCode) {
                    case 111:
                        // This local flag hides the field of the same name and comes from the
                        // camera's reply.
                        boolean bulkCapture = data.hasExtra("isBulkCapture") ? data.getBooleanExtra("isBulkCapture", false) : false;
                        if (bulkCapture) {
                            String[] files = data.getStringArrayExtra("result");
                            if (fieldList.size() > 0) {
                                // Each non-null path fills the current slot and moves to the next.
                                // For example, clickedIndex 0 and [a, null, b] put a in slot 0 and
                                // b in slot 1, ending at 2. Running past the last field throws
                                // inside get, and the catch below drops the remaining paths.
                                for (String s : files) {
                                    if (s != null) {
                                        fieldList.get(clickedIndex).setImagePath(s);
                                        selectedPaths[clickedIndex] = s;
                                        adapter.notifyItemChanged(clickedIndex);
                                        clickedIndex++;
                                    }
                                }
                            }
                        } else {
                            String path = data.getStringExtra("result");
                            Log.e("imagePath", path);
                            if (fieldList.size() > 0) {
                                // A path containing the text "null" anywhere is ignored, and the
                                // slot stays unchanged.
                                if (!path.contains("null")) {
                                    fieldList.get(clickedIndex).setImagePath(path);
                                    selectedPaths[clickedIndex] = path;
                                    adapter.notifyItemChanged(clickedIndex);
                                    clickedIndex++;
                                }
                            }
                        }
                        break;
                    case 112:
                        String filePath = AppUtils.getFilePathFromUri(context, data);
                        // The picked image is resized with a value of 75 by ImageStamper, and the
                        // saved copy's path is stored instead of the original.
                        String finalPath = ImageStamper.resizeAndSaveImage(context, filePath, 75);
                        if (fieldList.size() > 0) {
                            fieldList.get(clickedIndex).setImagePath(finalPath);
                            selectedPaths[clickedIndex] = finalPath;
                            adapter.notifyItemChanged(clickedIndex);
                            clickedIndex++;
                        }
                        break;
                    case 2000:
                        ArrayList<Image> images = data.getParcelableArrayListExtra("images");
                        if (images.size() > 0 && fieldList.size() > 0) {
                            for (Image image : images) {
                                if (image.path.length() > 0) {
                                    String f = ImageStamper.resizeAndSaveImage(context, image.path, 75);
                                    fieldList.get(clickedIndex).setImagePath(f);
                                    selectedPaths[clickedIndex] = f;
                                    adapter.notifyItemChanged(clickedIndex);
                                    clickedIndex++;
                                }
                            }
                        }
                        break;
                    // clickedIndex is not advanced here, so recording again replaces the same
                    // slot's video.
                    case 114:
                        String vpath = data.getStringExtra("result");
                        if (fieldList.size() > 0) {
                            selectedPaths[clickedIndex] = vpath;
                            fieldList.get(clickedIndex).setImagePath(vpath);
                            adapter.notifyItemChanged(clickedIndex);
                        }
                        break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*This method handle the onBackpress Event*/
    @Override
    public void onBackPressed() {
        // Mirrors the toolbar back button; for a leadFrom of 0 the press is consumed and the
        // screen stays open.
        if (leadFrom == 1 || leadFrom == 3) {
            goToHomeScreen(fragmentPosition != 0 ? fragmentPosition : 1);
        } else if (leadFrom == 2) {
            goToHomeScreen(3);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 1: {// For Location Permission
                // Granting location only fetches the fix; the user has to tap the slot again to
                // start capturing.
                if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    fetchLocation();
                    AppUtils.showToastText(context, "Location permission enabled");
                } else {
                    AppUtils.showToastText(context, "Please allow location permission");
                }
            }
            break;
            case 101: {// For camera operation
                // Capture starts only if all three permissions requested in checkCameraPermission
                // are granted; from Android R on, write storage is not needed. A partial grant
                // silently does nothing.
                if (grantResults.length == 3
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED
                        && (grantResults[1] == PackageManager.PERMISSION_GRANTED
                            || Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)
                        && grantResults[2] == PackageManager.PERMISSION_GRANTED) {
                    launchCapture();
                }
                break;
            }
            case 102: {// For Internal Storage
                // The storage request asks for a single permission, so exactly one granted result
                // is required.
                if (grantResults.length == 1
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    openImagePicker();
                }
                break;
            }
            default:
                break;
        }
    }

    /*Adding Camera Permission*/
    public void checkCameraPermission() {
        if (AppUtils.isMarshmallowOrAbove()) {
            if (hasCameraPermissions()) {
                // All three permissions are requested, write storage included, even from Android R
                // on. The answer comes back under code 101, and below Marshmallow capture starts
                // directly.
                requestPermissions(new String[]{
                        Manifest.permission.CAMERA,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.RECORD_AUDIO}, 101);
            } else {
                launchCapture();
            }
        } else {
            launchCapture();
        }
    }

    public void checkStoragePermission() {
        if (AppUtils.isMarshmallowOrAbove()) {
            if (hasStoragePermissions()) {
                // Only read storage is requested, under code 102, even when hasStoragePermissions
                // returned true because write was missing.
                requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 102);
            } else {
                openImagePicker();
            }
        } else {
            openImagePicker();
        }
    }
}
