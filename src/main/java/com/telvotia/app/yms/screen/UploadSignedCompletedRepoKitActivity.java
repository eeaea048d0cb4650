/*
 * Lets the user attach up to ten images to a contract, upload each to S3 storage, then post the
 * stored locations to the server with the user, yms and contract ids. onCreate reads preferences
 * and intent extras and builds a five-column grid whose adapter is handed the same imagePaths
 * array the activity fills. Tapping a slot records selectedIndex and fieldImage, which the camera,
 * gallery and edit result callbacks then use. Taking or picking an image goes through location
 * permission, a chooser dialog and runtime permission requests under codes 1, 101 and 102. Submit
 * requires slot one, runs UploadTask off the main thread and, unless it records an "Error" entry,
 * passes its key-to-location map to uploadSignedKit, which returns yms_id to the caller with
 * RESULT_OK when the server answers TRUE.
 */
package com.telvotia.app.yms.screen;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.CameraAdapter;

import com.telvotia.app.yms.R;

import app.dialogs.CommonDialog;
import app.dialogs.PickerDialog;
import app.dialogs.ProgressHud;

import app.location.service.LocationService;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import app.audit.model.CodeLabel;
import app.audit.model.RequestParam;

import app.network.JsonRequestTask;
import app.network.NetworkUtils;

import org.json.JSONException;
import org.json.JSONObject;

import tasks.AsyncTaskBase;

import app.upload.S3ImageUploader;

import util.AppUtils;
import util.GridSpacingDecoration;
import util.ImageStamper;
import util.PrefHelper;

/**
 * Screen that collects the signed repo kit images and submits them; it handles its own submit and
 * back clicks through onClick.
 */
public final class UploadSignedCompletedRepoKitActivity extends AppCompatActivity
        implements View.OnClickListener {

    // ── Constants ──────────────────────────────────────────────────────────────
    private final int    selectionMode = 1;

    // ── Intent extras & preferences ────────────────────────────────────────────
    private String ymsId;
    /**
     * Read from the launching intent, shown read-only in the form and sent as contract_no with the
     * upload request.
     */
    private String contractNo;
    private String loginId;
    /**
     * Storage key prefix from preferences; UploadTask appends loginId, "/", ymsId and "/ra/"
     * directly, so with a prefix of "kits/", login "u1" and yms "Y9" the files go under
     * "kits/u1/Y9/ra/".
     */
    private String uploadPath;
    /**
     * Passed to AppUtils.isSpecialCode to get both boolean flags of the JsonRequestTask built in
     * uploadSignedKit.
     */
    private int    clientRole;

    // ── Image selection state ──────────────────────────────────────────────────
    private int       selectedIndex;
    /**
     * Sets both the slot array length and the count handed to CameraAdapter, so the grid and
     * imagePaths stay the same size.
     */
    private int       maxCount = 10;
    /**
     * Slot i holds the file path of image i+1, or null while empty; setupViews allocates a fresh
     * array and hands that object to the adapter.
     */
    private String[]  imagePaths = new String[maxCount];

    // ── Results launchers ─────────────────────────────────────────────────────
    private ActivityResultLauncher<Intent> cameraLauncher;
    /**
     * Registered in onCreate through registerResultLaunchers, because AndroidX accepts
     * registerForActivityResult only before the activity is started.
     */
    private ActivityResultLauncher<Intent> galleryLauncher;
    private ActivityResultLauncher<Intent> editLauncher;

    // ── Dialogs & UI ──────────────────────────────────────────────────────────
    private CommonDialog    commonDialog;
    private ProgressHud     progressHud;
    private PickerDialog    imageChooserDialog;
    /**
     * Thumbnail view of the slot tapped last; the camera and gallery callbacks draw the new image
     * or the placeholder icon into it.
     */
    private ImageView fieldImage;
    /**
     * Backs findViewCached; keyed by view id and filled only with views that were found.
     */
    public Map<Integer, View> viewCache = new LinkedHashMap<>();

    // ── Adapter ───────────────────────────────────────────────────────────────
    private CameraAdapter imageAdapter;
    /**
     * Rebuilt on each submit with one RequestParam per filled slot and handed to UploadTask.
     */
    private ArrayList<RequestParam> outputParam;
    private RequestParam item;

    // ── Location ──────────────────────────────────────────────────────────────
    private double latitude;
    /**
     * Stay 0.0 until fetchLocation stores a fix; the gallery callback stamps images with these
     * values.
     */
    private double longitude;

    // =========================================================================
    // Activity lifecycle
    // =========================================================================

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);



        // The layout must be set before setupViews looks up its views through findViewCached.
        setContentView(R.layout.activity_upload_signed_completed_repo_kit);

        // Launchers are registered first, before any of them can be launched from the grid
        // listener.
        registerResultLaunchers();

        clientRole = PrefHelper.getIntPref(AppConfig.getInstance(), "client_role");
        uploadPath = PrefHelper.getStringPref(AppConfig.getInstance(), "image_upload_path");
        loginId    = PrefHelper.getStringPref(AppConfig.getInstance(), "login_id");

        // Absent extras become empty strings, so the later path building and request params do not
        // start from a missing value.
        ymsId      = getIntent().hasExtra("yms_id")      ? getIntent().getStringExtra("yms_id")      : "";
        contractNo = getIntent().hasExtra("contract_no") ? getIntent().getStringExtra("contract_no") : "";

        // Runs after contractNo is read, since it writes that value into the read-only field.
        setupViews();
        setupClickListeners();
    }

    @Override
    public void onRequestPermissionsResult(
            int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Code 1 is coarse location, 101 is camera plus write storage, 102 is read storage; each
        // matches the request that used it.
        switch (requestCode) {
            case 1 -> {
                if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Even with location granted, a fix is fetched only when the network is
                    // available; otherwise a network error snackbar shows.
                    if (NetworkUtils.isNetworkAvailable(this)) fetchLocation();
                    else AppUtils.showNetworkErrorSnackbar(this);
                } else {
                    AppUtils.showToastMessage(this, "Please allow location permission");
                }
            }
            case 101 -> {
                // The camera opens only if both permissions asked under 101 are granted; from
                // Android R on, only the camera grant is needed. Any denial silently does nothing.
                if (grantResults.length == 2
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED
                        && (grantResults[1] == PackageManager.PERMISSION_GRANTED
                            || Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)) {
                    launchCamera();
                }
            }
            // Only READ_EXTERNAL_STORAGE is asked under 102, so exactly one granted result opens
            // the gallery; a denial does nothing.
            case 102 -> {
                if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    launchGallery();
                }
            }
            default -> super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onClick(View v) {
        // Submit starts validation and upload; the back icon closes the screen without setting a
        // result.
        if (v.getId() == R.id.btn_submit)       submitImages();
        else if (v.getId() == R.id.img_back)    finish();
    }

    // =========================================================================
    // Setup
    // =========================================================================

    private void registerResultLaunchers() {
        // CameraActivityNew returns the saved file path in the "result" extra; a non-empty path
        // fills the slot tapped last and shows a 100x100 sampled thumbnail, falling back to the
        // placeholder icon if decoding yields no bitmap.
        cameraLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(), result -> {
                    if (result.getResultCode() == RESULT_OK) {
                        Intent data = result.getData();
                        if (data != null) {
                            String imagePath = data.getStringExtra("result");
                            if (imagePath.length() > 0) {
                                imagePaths[selectedIndex] = imagePath;
                                Bitmap bitmap = AppUtils.decodeSampledBitmap(100, 100, imagePath);
                                if (bitmap != null) fieldImage.setImageBitmap(bitmap);
                                else fieldImage.setImageResource(R.drawable.image_icon);
                            } else {
                                // An empty path shows the placeholder and leaves the slot's
                                // earlier value in imagePaths untouched.
                                fieldImage.setImageResource(R.drawable.image_icon);
                            }
                        }
                    }
                });

        // Resolves the picked content URI to a file path, then follows the same slot and thumbnail
        // steps as the camera result.
        galleryLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(), result -> {
                    if (result.getResultCode() == RESULT_OK) {
                        Intent data = result.getData();
                        if (data != null) {
                            String imagePath = AppUtils.getFilePathFromUri(this, data);
                            // Stamps the picked image with the text "latitude,longitude"; for
                            // example 12.5 and 77.25 give "12.5,77.25". If no fix has been stored
                            // yet, the stamp is "0.0,0.0". Tapping an empty slot with location
                            // enabled asks for a fix before opening the chooser.
                            ImageStamper.compressStampedImage(this, imagePath, latitude + "," + longitude);
                            if (imagePath.length() > 0) {
                                imagePaths[selectedIndex] = imagePath;
                                Bitmap bitmap = AppUtils.decodeSampledBitmap(100, 100, imagePath);
                                if (bitmap != null) fieldImage.setImageBitmap(bitmap);
                                else fieldImage.setImageResource(R.drawable.image_icon);
                            } else {
                                fieldImage.setImageResource(R.drawable.image_icon);
                            }
                        }
                    }
                });

        // GalleryDialogActivity returns an editStatus: 1 retakes with the camera, 2 repicks from
        // the gallery, 3 reopens the chooser; other values, including the default 0, do nothing.
        editLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(), result -> {
                    if (result.getResultCode() == RESULT_OK) {
                        Intent data = result.getData();
                        if (data != null) {
                            int status = data.getIntExtra("editStatus", 0);
                            if (AppUtils.isLocationEnabled(this)) {
                                switch (status) {
                                    case 1 -> requestCameraPermission();
                                    case 2 -> requestGalleryPermission();
                                    case 3 -> showImageChooser();
                                }
                            } else {
                                // With location services off, only the location request runs and
                                // the chosen edit is dropped; the user has to tap the slot again.
                                requestLocationPermission();
                            }
                        }
                    }
                });
    }

    private void setupViews() {
        EditText etContractNo = (EditText) findViewCached(R.id.et_contract_no);
        etContractNo.setText(contractNo);
        // The contract number comes only from the intent, so the field is display-only.
        etContractNo.setEnabled(false);

        RecyclerView recyclerView = (RecyclerView) findViewCached(R.id.grid_view);
        // Five columns lay the ten slots out as two rows.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 5));
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        // dpToPx truncates, so 1 dp at density 2.75 gives a spacing of 2 pixels.
        int spacingInPixels = dpToPx(this, 1);
        recyclerView.addItemDecoration(new GridSpacingDecoration(spacingInPixels));

        // Reallocated before the adapter is built so that the adapter and the activity are handed
        // the same array object.
        imagePaths   = new String[maxCount];
        imageAdapter = new CameraAdapter(this, selectionMode, maxCount, imagePaths, "");
        recyclerView.setAdapter(imageAdapter);

        imageAdapter.setImageClickListener((position, imageView) -> {
            selectedIndex = position;
            fieldImage    = imageView;
            // String.valueOf turns a null slot into the text "null", which is why the next check
            // tests for that text as well as for empty.
            String imagePath = String.valueOf(imagePaths[selectedIndex]);
            if (!Objects.equals(imagePath, "null") && !imagePath.isEmpty()) {
                // A filled slot opens the preview with editStatus 3, so the result comes back
                // through editLauncher.
                openGalleryDialog(0, imagePath, 3);
            } else if (AppUtils.isLocationEnabled(this)) {
                // The location request and the chooser start together; the chooser does not wait
                // for the permission answer or the fix.
                requestLocationPermission();
                showImageChooser();
            } else {
                // With location services off this still runs, so once permission is granted
                // fetchLocation shows the dialog leading to location settings.
                requestLocationPermission();
            }
        });
    }

    private void setupClickListeners() {
        ((Button) findViewCached(R.id.btn_submit)).setOnClickListener(this);
        ((ImageView) findViewCached(R.id.img_back)).setOnClickListener(this);
    }

    // Looks the view up once and keeps it for later calls.
    public View findViewCached(int id) {
        // Ids that resolve to no view are not cached, so each later call looks them up again.
        View view = viewCache.get(id);
        if (view == null) {
            view = findViewById(id);
            if (view != null) {
                viewCache.put(id, view);
            }
        }
        return view;
    }

    // =========================================================================
    // Upload
    // =========================================================================

    private void uploadSignedKit(HashMap<String, String> params) {
        // params is UploadTask's map of image keys to stored locations; the three id fields are
        // added to it before the request is built.
        try {
            params.put("userid",      loginId);
            params.put("yms_id",      ymsId);
            params.put("contract_no", contractNo);

            JsonRequestTask requestTask = new JsonRequestTask(
                    this,
                    new JsonRequestTask.JsonResponseListener() {
                        @Override
                        public void onSuccess(@NonNull JSONObject jsonObject) {
                            try {
                                // getString throws JSONException when response_status is absent,
                                // which lands in the parser error toast below.
                                String responseStatus   = jsonObject.getString("response_status");
                                String responseMessage  = jsonObject.optString("message");

                                // Success is the text TRUE in any letter case; anything else
                                // counts as failure.
                                if (responseStatus.equalsIgnoreCase("TRUE")) {
                                    // Not cancelable, so the only way out is Ok, which hands
                                    // yms_id back to the caller with RESULT_OK and closes the
                                    // screen.
                                    commonDialog = new CommonDialog(
                                            UploadSignedCompletedRepoKitActivity.this,
                                            CommonDialog.DialogType.INFO_TYPE,
                                            getString(R.string.app_name),
                                            responseMessage.isEmpty()
                                                    ? "Signed Repo Kit is uploaded successfully."
                                                    : responseMessage,
                                            "Ok",
                                            () -> {
                                                commonDialog.dismiss();
                                                Intent intent = new Intent();
                                                intent.putExtra("yms_id", ymsId);
                                                setResult(RESULT_OK, intent);
                                                finish();
                                            }
                                    );
                                    commonDialog.setCancelable(false);
                                    commonDialog.show();
                                } else {
                                    // An empty server message falls back to the generic retry
                                    // text.
                                    AppUtils.showToastMessage(
                                            UploadSignedCompletedRepoKitActivity.this,
                                            responseMessage.isEmpty()
                                                    ? "Something went wrong please try after some time..."
                                                    : responseMessage
                                    );
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                AppUtils.showToastMessage(
                                        UploadSignedCompletedRepoKitActivity.this,
                                        "Parser error try again"
                                );
                            }
                        }

                        @Override
                        public void onError(@NonNull String errorMessage) {
                            AppUtils.showToastMessage(
                                    UploadSignedCompletedRepoKitActivity.this,
                                    errorMessage
                            );
                        }
                    },
                    params,
                    "post/v1/uploadsignedrepokit",
                    "POST",
                    AppUtils.isSpecialCode(clientRole),
                    AppUtils.isSpecialCode(clientRole)
            );
            requestTask.execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // =========================================================================
    // Image helpers
    // =========================================================================

    public final void requestCameraPermission() {
        // hasCameraPermissions is true when CAMERA or WRITE_EXTERNAL_STORAGE is not yet granted;
        // then both are requested under 101, otherwise (below Marshmallow, or both already
        // granted) the camera opens at once.
        if (AppUtils.isMarshmallowOrAbove() && hasCameraPermissions()) {
            requestPermissions(new String[]{
                    Manifest.permission.CAMERA,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
            }, 101);
        } else {
            launchCamera();
        }
    }

    public final void requestGalleryPermission() {
        // The check covers read and write storage, but only READ_EXTERNAL_STORAGE is requested,
        // matching the single result that case 102 expects.
        if (AppUtils.isMarshmallowOrAbove() && hasStoragePermissions()) {
            requestPermissions(new String[]{
                    Manifest.permission.READ_EXTERNAL_STORAGE
            }, 102);
        } else {
            launchGallery();
        }
    }

    private void launchCamera() {
        // Replaces the activity's own intent; yms_id and contract_no were already copied into
        // fields in onCreate, so they are not lost.
        setIntent(new Intent(this, CameraActivityNew.class));
        // The label is one-based, so slot index 0 shows as "Image 1".
        getIntent().putExtra("displayName", "Image " + (selectedIndex + 1));
        getIntent().putExtra("imageQuality", "100");
        getIntent().putExtra("compressionStatus", false);
        cameraLauncher.launch(getIntent());
    }

    private void launchGallery() {
        // ACTION_PICK on external images; if no app handles it, launch throws
        // ActivityNotFoundException and a toast is shown instead.
        setIntent(new Intent(
                Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI));
        try {
            galleryLauncher.launch(getIntent());
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(this, "There are no gallery applications installed.", Toast.LENGTH_SHORT).show();
        }
    }

    private void openGalleryDialog(int position, String imagePath, int editStatus) {
        // The preview receives a one-item list under "files"; this screen always passes position
        // 0.
        ArrayList<CodeLabel> imageList = new ArrayList<>();
        imageList.add(new CodeLabel(position, imagePath));
        Intent gallery = new Intent(this, GalleryDialogActivity.class);
        gallery.putParcelableArrayListExtra("files", imageList);
        // A non-zero editStatus launches for a result so editLauncher receives the user's choice;
        // zero opens the preview with no result.
        if (editStatus != 0) {
            gallery.putExtra("editStatus", editStatus);
            editLauncher.launch(gallery);
        } else {
            startActivity(gallery);
        }
    }

    private void submitImages() {
        outputParam = new ArrayList<>();
        String imagePath0 = String.valueOf(imagePaths[0]);

        // Slot one is required; the other nine are optional.
        if (imagePaths[0] == null || imagePath0.isEmpty()) {
            AppUtils.showToastMessage(this, "'Image 1' is mandatory");
            return;
        }

        // Keys follow slot position, not count: filled slots 0 and 2 become "image1" and "image3".
        // Type 2 marks a file and bucket type 1 selects the public bucket in UploadTask.
        for (int i = 0; i < imagePaths.length; i++) {
            if (imagePaths[i] != null && !imagePaths[i].isEmpty()) {
                item = new RequestParam("image" + (i + 1), imagePaths[i], 2, 1);
                outputParam.add(item);
            }
        }

        // The network is checked only here, before the task starts; the task itself does not check
        // again.
        if (NetworkUtils.isNetworkAvailable(this)) {
            new UploadTask(outputParam).execute();
        } else {
            AppUtils.showNetworkErrorSnackbar(this);
        }
    }

    private int dpToPx(Context context, int dp) {
        float density = context.getResources().getDisplayMetrics().density;
        // The cast truncates toward zero, so a fractional pixel count is dropped.
        return (int) (dp * density);
    }

    // =========================================================================
    // Location & permissions
    // =========================================================================

    private void requestLocationPermission() {
        // Asks only for coarse location under code 1; if it is already granted or the device is
        // below Marshmallow, the fix is fetched directly.
        if (AppUtils.isMarshmallowOrAbove()
                && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(
                    this,
                    new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},
                    1
            );
        } else {
            fetchLocation();
        }
    }

    /**
     * Tries GPS first and falls back once to the network provider; the loop runs at most twice,
     * storing the first non-null fix and leaving latitude and longitude unchanged when both are
     * null.
     */
    private void fetchLocation() {
        if (AppUtils.isLocationEnabled(this)) {
            LocationService obj = new LocationService(this);
            Location mCurrentLocation = obj.fetchLocation(LocationManager.GPS_PROVIDER, this);
            while (true) {
                if (mCurrentLocation != null) {
                    latitude  = mCurrentLocation.getLatitude();
                    longitude = mCurrentLocation.getLongitude();
                    break;
                }
                mCurrentLocation = obj.fetchLocation(LocationManager.NETWORK_PROVIDER, this);
                if (mCurrentLocation == null) break;
            }
        } else {
            // With location services off, a non-cancelable dialog offers only the system location
            // settings screen.
            commonDialog = new CommonDialog(
                    UploadSignedCompletedRepoKitActivity.this,
                    CommonDialog.DialogType.INFO_TYPE,
                    getString(R.string.app_name),
                    "Kindly enable your GPS Location",
                    "Settings",
                    () -> {
                        commonDialog.dismiss();
                        // Again replaces the activity's own intent, here to open location source
                        // settings.
                        setIntent(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                        startActivity(getIntent());
                    }
            );
            commonDialog.setCancelable(false);
            commonDialog.show();
        }
    }

    private boolean hasCameraPermissions() {
        // True when at least one of the two permissions is missing, which is the case where
        // requestCameraPermission asks for them.
        return ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED;
    }

    private boolean hasStoragePermissions() {
        return ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED;
    }

    private void showImageChooser() {
        // Each choice dismisses the dialog first and then goes through its permission path before
        // the camera or gallery opens.
        imageChooserDialog = new PickerDialog(
                this,
                new PickerDialog.PickerListener() {
                    @Override
                    public void onGallery() {
                        imageChooserDialog.dismiss();
                        requestGalleryPermission();
                    }

                    @Override
                    public void onCamera() {
                        imageChooserDialog.dismiss();
                        requestCameraPermission();
                    }
                });
        imageChooserDialog.show();
    }

    // =========================================================================
    // UploadTask
    // =========================================================================

    public final class UploadTask extends AsyncTaskBase<Void, Void, HashMap<String, String>> {

        /**
         * Built from outputParam; the cast lets a list of any RequestParam subtype be used
         * unchanged.
         */
        private final List<RequestParam> outputs;
        /**
         * Filled in doInBackground and returned as the result; an "Error" key marks the whole
         * upload as failed.
         */
        private final HashMap<String, String> uploadedMap = new HashMap<>();
        private String uploadedUrl;

        public UploadTask(@NonNull List<? extends RequestParam> output) {
            this.outputs = (List<RequestParam>) output;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shown before the background work starts and dismissed in onPostExecute.
            progressHud = ProgressHud.show(
                    UploadSignedCompletedRepoKitActivity.this,
                    "Image upload...", true, false
            );
        }

        @Override
        protected HashMap<String, String> doInBackground(Void... params) {
            try {
                // Every file of this submit shares one folder per user and yms id.
                String path = uploadPath + loginId + "/" + ymsId + "/ra/";
                for (RequestParam element : this.outputs) {
                    String key       = element.getKey();
                    String value     = element.getValue();
                    int    dataType  = element.getType();
                    int    storeType = element.getBucketType();

                    // Type 2 entries are local file paths to upload; any other type is sent as a
                    // plain value.
                    if (dataType == 2) {
                        File sourceFile = new File(value);
                        String extension = value.substring(
                                value.lastIndexOf(".") + 1
                        );
                        if (sourceFile.exists()) {
                            String fName    = sourceFile.getName();
                            // Keeps the dot, so "IMG_01.jpg" under key "image1" becomes "image1-"
                            // plus the timestamp plus ".jpg"; a name without a dot makes substring
                            // throw, which the catch turns into the Error entry.
                            String fileExtn = fName.substring(
                                    fName.lastIndexOf(".")
                            );
                            String imageName = key + "-" + AppUtils.getFileTimestamp() + fileExtn;

                            // Public uploads map the key to the URL the uploader returns; private
                            // uploads map it to the storage path plus file name instead.
                            if (storeType == 1) {
                                uploadedUrl = S3ImageUploader.uploadToPublicBucket(
                                        UploadSignedCompletedRepoKitActivity.this, sourceFile, path, imageName
                                );
                                uploadedMap.put(key, uploadedUrl);
                            } else {
                                uploadedUrl = S3ImageUploader.uploadToPrivateBucket(
                                        UploadSignedCompletedRepoKitActivity.this, sourceFile, path, imageName
                                );
                                uploadedMap.put(key, path + imageName);
                            }
                        } else {
                            // A missing file records Error and stops the loop; files uploaded
                            // before it stay uploaded, but nothing is posted.
                            uploadedMap.put("Error", "File not found - " + "Error");
                            break;
                        }
                    } else {
                        // Empty plain values are sent as "NA".
                        uploadedMap.put(key, value.length() > 0 ? value : "NA");
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Any exception, including an upload failure, ends the loop with the same Error
                // entry.
                uploadedMap.put("Error", "Failed to upload. Try again");
            }
            return uploadedMap;
        }

        @Override
        protected void onPostExecute(@NonNull HashMap<String, String> result) {
            super.onPostExecute(result);

            // The HUD is dismissed before either outcome is shown.
            if (progressHud.isShowing()) {
                progressHud.dismiss();
            }

            // Any Error entry stops the post; the user sees one generic message whatever the cause
            // was.
            if (result.containsKey("Error")) {
                AppUtils.showToastMessage(
                        UploadSignedCompletedRepoKitActivity.this,
                        "Failed to upload. Try again"
                );
            } else {
                // The uploaded map itself becomes the request parameters, so each "imageN" key
                // reaches the server with its stored location.
                uploadSignedKit(result);
            }
        }
    }
}
