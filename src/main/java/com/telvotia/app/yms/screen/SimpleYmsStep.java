/*
 * Builds and submits a form for one yard-management entry. The fields come from two decrypted
 * per-client JSON files chosen by reqType: one file describes the form rows and the other
 * describes photo slots keyed by vehicle category. Each row becomes a ScreenModel in fieldList,
 * and InspectionAdapter renders it. Taps on a row reach back here through listener callbacks,
 * which fill that row's token using date pickers, selection dialogs, camera, video, file and album
 * activities. On submit the tokens are checked and turned into RequestParam entries, and the
 * address is looked up from the coordinates. With network the files are uploaded and the result is
 * posted as JSON; without network the entry is written to an encrypted offline file.
 */
package com.telvotia.app.yms.screen;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.DatePickerDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.darsh.multipleimageselect.activities.AlbumSelectActivity;
import com.telvotia.app.yms.R;

import app.ui.InspectionAdapter;
import app.dialogs.CommonDialog;
import app.dialogs.EditTextDialog;
import app.dialogs.PickerDialog;
import app.dialogs.ProgressHud;
import app.dialogs.SelectionDialog;
import com.darsh.multipleimageselect.models.Image;
import app.location.service.LocationService;
import app.audit.model.CountersRecord;
import app.audit.model.RequestParam;
import app.audit.model.ScreenModel;
import app.audit.model.SearchOptions;
import app.network.JsonRequestTask;
import app.network.NetworkUtils;
import app.network.ReverseGeocodeTask;
import filepicker.NormalFile;
import app.upload.S3ImageUploader;

import java.io.File;
import java.io.FilenameFilter;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import util.AppUtils;
import util.ImageStamper;
import util.PrefHelper;
import util.YmsDatabaseHelper;

public class SimpleYmsStep extends AppCompatActivity {
    private static final String TAG = "com.telvotia.app.yms.screen.SimpleYmsStep";

    private Context context;
    private Intent intent;
    /**
     * Each of these starts as an empty string and is replaced only when the launching Intent
     * carries the matching extra. Later, vehicleCategory, year, make, model, yardCode and
     * dealerPointCode are also overwritten by choices the user makes in the picker dialogs, and
     * those new values feed the next dependent picker.
     */
    protected String loginId, loginRole, clientName;
    protected String reqType = "", ymsId = "", branchCode = "", vehicleCategory = "", yardCode = "", dealerPointCode = "", leadDate = "", contractNo = "", customerName = "", regNo = "", year = "", make = "", model = "", engineNo = "", chassisNo = "", dealerPointStatus = "";
    /**
     * imageUploadPath is read from preferences and becomes the first part of every upload key
     * built in ImageUploadTask. displayName is set on each media or image tap and passed to the
     * capture activity.
     */
    private String imageUploadPath, displayName;
    private RecyclerView fieldRecyclerView;
    protected TextView emptyText, headerText;
    private Button submitButton;
    private ImageView backButton;
    private InspectionAdapter fieldAdapter;
    /**
     * Read from the "client_role" preference. It is appended to every config file name read in
     * loadFormFields and is sent as the "clientId" parameter in submitForm.
     */
    private int clientRole;
    /**
     * Holds one ScreenModel per form row, in display order. Adapter positions equal indexes in
     * this list. The 1-based positions listed in a row's input_req_dependency are turned into
     * indexes here by subtracting one.
     */
    private List<ScreenModel> fieldList;
    /**
     * Holds the type-7 photo slots from the image config. The same list object becomes the
     * sections of the single "Photos" row, so filling a section also fills the entry here.
     */
    private List<CountersRecord> photoFieldList;
    private PickerDialog permissionDialog;
    private CommonDialog alertDialog;
    private SelectionDialog selectorDialog;
    private EditTextDialog listDialog;
    /**
     * These indexes and the tapped row's type are recorded when a row is tapped. They are read
     * again after a permission prompt, a chooser dialog or a started activity returns. If they
     * changed between launch and result, the returned path would land in the wrong row or slot.
     */
    private int clickedFieldIndex, pickerYear, pickerMonth, pickerDay, currentFieldType, bulkFieldIndex, photoIndex, videoFieldIndex;
    private DatePickerDialog datePickerDialog;
    private Calendar calendar;
    private YmsDatabaseHelper dbHelper;
    /**
     * yardAuthorized is true only when the "yard_authorization" preference equals 1. Together with
     * loginRole and isRms, it decides whether vehicle category options come from the local
     * database.
     */
    private boolean yardAuthorized, isRms;
    /**
     * Both stay 0 until fetchLocation gets a fix. If neither provider returns a location, zeros
     * are what reach the reverse geocoder and the Latitude and Longitude parameters.
     */
    private double latitude,longitude;
    /**
     * Holds the display names of the type-7 slots in config order. Its size caps how many album
     * images may be picked, and the whole list is handed to the bulk camera.
     */
    private List<String> photoNames;
    /**
     * Rebuilt from scratch on each submit. It collects every key/value pair, first from the rows
     * and then from the fixed extras, and it is used both for the online upload and for the
     * offline file.
     */
    private List<RequestParam> offlineFieldList;
    private RequestParam currentField;
    private ProgressHud uploadProgressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_simplied_yms_step);
        context = this;
        dbHelper = new YmsDatabaseHelper(context);
        // Any exception during setup is caught and printed. The activity then stays open with
        // whatever part of the screen had already been built.
        try {
            latitude = 0;
            longitude = 0;
            // Every preference here is read through the AppConfig singleton, not through this
            // activity's context.
            clientRole = PrefHelper.getIntPref(AppConfig.getInstance(), "client_role");
            clientName = PrefHelper.getStringPref(AppConfig.getInstance(), "client_name");
            loginRole = PrefHelper.getStringPref(AppConfig.getInstance(), "login_role");
            loginId = PrefHelper.getStringPref(AppConfig.getInstance(), "login_id");
            isRms = PrefHelper.getBooleanPref(AppConfig.getInstance(), "is_RMS");
            yardAuthorized = PrefHelper.getIntPref(AppConfig.getInstance(), "yard_authorization") == 1;
            intent = getIntent();
            fieldList = new ArrayList<>();
            photoFieldList = new ArrayList<>();
            photoNames = new ArrayList<>();
            // reqType is the only value that falls back to a stored preference when the Intent
            // lacks it. It decides the header, the config files, the endpoint and the offline
            // folder.
            reqType = intent.hasExtra("req_type") ? intent.getStringExtra("req_type") : PrefHelper.getStringPref(AppConfig.getInstance(), "req_type");
            if (intent.hasExtra("yms_id"))
                ymsId = intent.getStringExtra("yms_id");
            if (intent.hasExtra("branch_code"))
                branchCode = intent.getStringExtra("branch_code");
            if (intent.hasExtra("lead_date"))
                leadDate = intent.getStringExtra("lead_date");
            if (intent.hasExtra("contract_no"))
                contractNo = intent.getStringExtra("contract_no");
            if (intent.hasExtra("customer_name"))
                customerName = intent.getStringExtra("customer_name");
            if (intent.hasExtra("reg_no"))
                regNo = intent.getStringExtra("reg_no");
            if (intent.hasExtra("year")) {
                year = intent.getStringExtra("year");
                // A year of "0" is treated as no year, so dependent pickers receive an empty year
                // instead of "0".
                year = year.equalsIgnoreCase("0") ? "" : year;
            }
            if (intent.hasExtra("make"))
                make = intent.getStringExtra("make");
            if (intent.hasExtra("model"))
                model = intent.getStringExtra("model");
            if (intent.hasExtra("engine_no"))
                engineNo = intent.getStringExtra("engine_no");
            if (intent.hasExtra("chassis_no"))
                chassisNo = intent.getStringExtra("chassis_no");
            if (intent.hasExtra("vehicle_category"))
                vehicleCategory = intent.getStringExtra("vehicle_category");
            if (intent.hasExtra("yard_code"))
                yardCode = intent.getStringExtra("yard_code");

            if (intent.hasExtra("dealer_point_status"))
                dealerPointStatus = intent.getStringExtra("dealer_point_status");

            imageUploadPath = PrefHelper.getStringPref(AppConfig.getInstance(), "image_upload_path");
            // The permission request runs before the views exist. Its only effects here are
            // fetchLocation or a later callback, and neither of those touches the views.
            requestLocationPermission();
            // loadFormFields looks up submitButton and backButton, so the listeners below can only
            // be attached after it returns.
            loadFormFields();
            submitButton.setOnClickListener(v -> {
                // The click refreshes the coordinates first, so the reverse geocode uses the
                // newest fix. When location services are off, fetchLocation shows the settings
                // dialog and the submit is skipped for this click.
                fetchLocation();
                if (AppUtils.isLocationEnabled(context))
                    submitYmsData();
            });
            backButton.setOnClickListener(v -> finish());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Tries the GPS provider first and then the network provider. The coordinate fields change
     * only when a provider returns a location, so an earlier fix is kept when both return null.
     * When location services are off, the method shows a non-cancellable dialog whose button opens
     * the location settings screen.
     */
    private void fetchLocation() {
        if (AppUtils.isLocationEnabled(context)) {
            LocationService ls = new LocationService(context);
            Location location = ls.fetchLocation(LocationManager.GPS_PROVIDER, context);
            if (location != null) {
                latitude = location.getLatitude();
                longitude = location.getLongitude();
            } else {
                location = ls.fetchLocation(LocationManager.NETWORK_PROVIDER, context);
                if (location != null) {
                    latitude = location.getLatitude();
                    longitude = location.getLongitude();
                }
            }
        }else{
            alertDialog = new CommonDialog(context, CommonDialog.DialogType.INFO_TYPE, getString(R.string.app_name), "Kindly enable GPS Location service", "Settings", () -> {
                alertDialog.dismiss();
                // Replaces the shared intent field with the settings Intent. After this, the field
                // no longer refers to the launching Intent.
                intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                context.startActivity(intent);
            });
            alertDialog.setCancelable(false);
            alertDialog.show();
        }
    }

    /**
     * A custom {@link FilenameFilter}
     */
    private class YmsFileNameFilter implements FilenameFilter {
        /**
         * Holds the ymsId the filter matches against. The filter is built fresh for each call to
         * deleteCapturedFiles.
         */
        private String prefix;

        YmsFileNameFilter(String prefix) {
            this.prefix = prefix;
        }

        @Override
        public boolean accept(File dir, String name) {
            // The prefix match is case-sensitive. Callers pass ymsId, so every file of this entry
            // (ymsId, "_" and the time) matches, and no file of an id that only starts with it.
            return name.startsWith(prefix + "_");
        }
    }

    /**
     * Deletes captured files whose names start with pattern and "_" and returns how many were
     * removed. A missing folder adds nothing to the count.
     */
    private int deleteCapturedFiles(String pattern) {
        int result = 0;
        File sdCard;
        // From Android R on, both folders are looked up under the app's own external Documents
        // directory; before R they are looked up under the shared external storage root.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            sdCard = new ContextWrapper(getApplicationContext()).getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS);
        } else {
            sdCard = Environment.getExternalStorageDirectory();
        }
        // Two folders are scanned with the same filter: one named after the app_name string
        // resource and one named "video". Matches in both are added into the one count that is
        // returned.
        String ext_storage = sdCard.getAbsolutePath()  + "/" + getResources().getString(R.string.app_name);
        String ext_storage_video = sdCard.getAbsolutePath()  + "/" + "video";
        YmsFileNameFilter filter = new YmsFileNameFilter(pattern);
        File file = new File(ext_storage);

        // listFiles returns null when the folder does not exist or cannot be read, which is why
        // each loop sits behind a null check.
        File[] files = file.listFiles(filter);
        if (files != null) {
            Log.e(TAG, "file lenght: " + files.length);
            for (File file1 : files) {
                // A delete that fails is logged and does not count toward the result.
                if (file1.delete()) {
                    result++;
                    Log.e(TAG, "file Deleted");
                } else
                    Log.e(TAG, "file not Deleted");
            }
        }
        File file_vedio = new File(ext_storage_video);
        files = file_vedio.listFiles(filter);
        if (files != null) {
            Log.e(TAG, "file lenght: " + files.length);
            for (File file1 : files) {
                if (file1.delete()) {
                    result++;
                    Log.e(TAG, "file Deleted");
                } else
                    Log.e(TAG, "file not Deleted");
            }
            Log.e(TAG, "deleted file count: " + result);
        }

        return result;
    }

    /**
     * Stores the list position through saveViewPosition and then broadcasts the "HomeScreen"
     * action with the login id, the reqType and the given index. It then finishes this screen.
     * Both success paths in this activity pass 4.
     */
    private void returnToHome(int index) {
        saveViewPosition();
        intent = new Intent("HomeScreen");
        intent.putExtra("login_id", loginId);
        intent.putExtra("req_type", reqType);
        intent.putExtra("position", index);
        sendBroadcast(intent);
        finish();
    }

    @Override
    public void onBackPressed() {
        // Leaving by the back button removes every captured file for this ymsId. Photos and videos
        // taken during an abandoned entry therefore do not stay in the capture folders.
        deleteCapturedFiles(ymsId);
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The request codes match the callers: 1 comes from requestLocationPermission, 101 from
        // requestCameraPermissions and 102 from requestStoragePermission. A denial under 101 or
        // 102 ends silently with no toast.
        switch (requestCode) {
            case 1:
                // Only a single granted result counts. An empty result array, which happens when
                // the prompt is cancelled, takes the denial toast.
                if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    fetchLocation();
                    AppUtils.showToastText(context, "Location permission enabled");
                } else {
                    AppUtils.showToastText(context, "Please allow location permission");
                }
                break;
            case 101:
                // Capture starts only when all three permissions are granted (write storage is not
                // needed from Android R on); a partial grant does nothing.
                if (grantResults.length == 3 && grantResults[0] == PackageManager.PERMISSION_GRANTED && (grantResults[1] == PackageManager.PERMISSION_GRANTED || Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) && grantResults[2] == PackageManager.PERMISSION_GRANTED) {
                    launchCamera();
                }
                break;
            case 102:
                if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    openFilePicker();
                }
                break;
        }
    }

    /**
     * Asks only for coarse location. Below Marshmallow, or when the permission is already granted,
     * it calls fetchLocation directly; otherwise the fix happens later in
     * onRequestPermissionsResult.
     */
    private void requestLocationPermission() {
        if (AppUtils.isMarshmallowOrAbove() && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, 1);
        } else {
            fetchLocation();
        }
    }

    /**
     * Asks for camera, storage write and audio together under code 101. When nothing is missing,
     * or below Marshmallow, it goes straight to launchCamera with the row type that was recorded
     * at tap time.
     */
    @TargetApi(Build.VERSION_CODES.M)
    public void requestCameraPermissions() {
        if (AppUtils.isMarshmallowOrAbove() && lacksCameraPermissions()) {
            requestPermissions(new String[]{Manifest.permission.CAMERA,Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO}, 101);
        } else {
            launchCamera();
        }
    }

    /**
     * Asks only for read storage under code 102. When the check finds nothing missing, it opens
     * the picker that matches currentFieldType.
     */
    @TargetApi(Build.VERSION_CODES.M)
    public void requestStoragePermission() {
        if (AppUtils.isMarshmallowOrAbove() && lacksStoragePermissions()) {
            requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 102);
        } else {
            openFilePicker();
        }
    }

    /**
     * True when any of the three is missing. The storage write check is skipped from Android R on,
     * so on those versions only camera and audio decide the result.
     */
    private boolean lacksCameraPermissions() {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED || (Build.VERSION.SDK_INT < Build.VERSION_CODES.R && ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) || ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED;
    }

    /**
     * True unless both read and write storage are granted. The write check applies on every API
     * level here.
     */
    private boolean lacksStoragePermissions() {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED;
    }

    private void showFields() {
        emptyText.setVisibility(View.GONE);
        fieldRecyclerView.setVisibility(View.VISIBLE);
        submitButton.setVisibility(View.VISIBLE);
    }

    /**
     * Capture starts only while location services are on. Otherwise this call goes through the
     * location permission path, and the user has to tap again after enabling location.
     */
    private void startCaptureFlow() {
        if (AppUtils.isLocationEnabled(context))
            requestCameraPermissions();
        else
            requestLocationPermission();
    }

    /**
     * Gallery access only needs the storage permission. openFilePicker then chooses between the
     * document picker and the album picker by currentFieldType.
     */
    private void openGallery() {
        requestStoragePermission();
    }

    /**
     * Works out the home list position to store as "view_pos". When loginRole is "0": "ve" gives
     * 1, "ap" gives 2, "sr" or "br" gives 3, and anything else gives 0. For any other role, "ve"
     * gives 0 and every other reqType keeps 1.
     */
    private void saveViewPosition() {
        int pos = 1;

        if (loginRole.equalsIgnoreCase("0")) {
            if (reqType.equalsIgnoreCase("ve"))
                pos = 1;
            else if (reqType.equalsIgnoreCase("ap"))
                pos = 2;
            else if (reqType.equalsIgnoreCase("sr") || reqType.equalsIgnoreCase("br"))
                pos = 3;
            else
                pos = 0;
        } else if (reqType.equalsIgnoreCase("ve"))
            pos = 0;

        PrefHelper.putIntPref(AppConfig.getInstance(), "view_pos", pos);
    }

    /**
     * Picks the capture screen by the tapped row type. Type 12 fills row clickedFieldIndex, type
     * 13 starts a bulk camera at slot photoIndex with every slot name, and type 14 records video
     * under request 114. Any other type starts nothing. Types 12 and 13 share request 111, and
     * onActivityResult tells them apart by reading currentFieldType again.
     */
    private void launchCamera() {
        if (currentFieldType == 12) {
            intent = new Intent(context, CameraActivityNew.class);
            intent.putExtra("ymsId", ymsId);
            intent.putExtra("clickedImage", clickedFieldIndex);
            intent.putExtra("displayName", displayName);
        } else if (currentFieldType == 13) {
            intent = new Intent(context, CameraActivityNew.class);
            intent.putExtra("ymsId", ymsId);
            intent.putExtra("isBulkCapture", true);
            intent.putExtra("clickedImage", photoIndex);
            intent.putExtra("displayName", displayName);
            // The cast holds because photoNames is created as an ArrayList in onCreate.
            intent.putStringArrayListExtra("imageName", (ArrayList<String>) photoNames);
        } else if (currentFieldType == 14) {
            intent = new Intent(context, VideoCapture.class);
            intent.putExtra("ymsId", ymsId);
            intent.putExtra("clickedImage", videoFieldIndex);
            intent.putExtra("displayName", displayName);
            startActivityForResult(intent,114);
            return;
        } else
            return;
        startActivityForResult(intent, 111);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            super.onActivityResult(requestCode, resultCode, data);
            if (resultCode == RESULT_OK) {
                switch (requestCode) {
                    case 111:
                        if (currentFieldType == 12) {
                            final String result = data.getStringExtra("result");
                            // A result string containing "null" is treated as no image. In that
                            // case the token and the label keep their earlier values.
                            if (!result.contains("null")) {
                                // The token keeps the full local path, which is later uploaded,
                                // while the label shows only the part after the last slash. For
                                // example, "/a/b/x.jpg" shows as "x.jpg".
                                fieldList.get(clickedFieldIndex).setToken(result);
                                ((TextView) fieldList.get(clickedFieldIndex).getAnchorView()).setText(result.substring(result.lastIndexOf("/") + 1));
                            }
                        } else {
                            // Without the bulk flag, the single path fills the tapped section of
                            // the photo group.
                            if ((!data.hasExtra("isBulkCapture")) || (!data.getBooleanExtra("isBulkCapture", false))) {
                                final String result = data.getStringExtra("result");
                                if (result.contains("null")) return;
                                ((CountersRecord) fieldList.get(bulkFieldIndex).getSections().get(photoIndex)).setImagePath(result);
                                fieldAdapter.notifyItemChanged(bulkFieldIndex);
                            } else {
                                // Fills consecutive slots starting at the tapped one and advances
                                // photoIndex only for entries that are not null. For example,
                                // photoIndex 2 with results [p, null, q] puts p in slot 2 and q in
                                // slot 3 and leaves photoIndex at 4.
                                String[] results = data.getStringArrayExtra("result");
                                for (String imagePath : results) {
                                    if (imagePath != null) {
                                        ((CountersRecord) fieldList.get(bulkFieldIndex).getSections().get(photoIndex)).setImagePath(imagePath);
                                        photoIndex++;
                                    }
                                }
                                fieldAdapter.notifyItemChanged(bulkFieldIndex);
                            }
                        }
                        break;
                    case 112:
                        // The picker was started with MaxNumber 1, so only the first returned file
                        // is used. Its path becomes the token and its file name becomes the label.
                        List<NormalFile> pickedFiles = data.getParcelableArrayListExtra("ResultPickFILE");
                        String file = pickedFiles.get(0).getPath();
                        String fileName1=file.substring(file.lastIndexOf("/")+1);
                        fieldList.get(clickedFieldIndex).setToken(file);
                        ((TextView) fieldList.get(clickedFieldIndex).getAnchorView()).setText(fileName1);
                        break;
                    case 114:
                        final String result=data.getStringExtra("result");
                        fieldList.get(videoFieldIndex).setToken(result);
                        // Shows a micro thumbnail taken from the video file. When the thumbnail
                        // cannot be made, a fixed drawable is shown instead, and the token keeps
                        // the path either way.
                        Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(result, MediaStore.Video.Thumbnails.MICRO_KIND);
                        if(bitmap!=null)
                            ((ImageView)fieldList.get(videoFieldIndex).getAnchorView()).setImageBitmap(bitmap);
                        else
                            ((ImageView)fieldList.get(videoFieldIndex).getAnchorView()).setImageResource(R.drawable.video1);
                        break;
                    case 2000:
                        ArrayList<Image> imagesList=data.getParcelableArrayListExtra("images");
                        // The method returns early when the album gave nothing or the form has no
                        // rows, which leaves photoIndex unchanged.
                        if (imagesList.size() <= 0 || fieldList.size() <= 0)
                            return;
                        for(Image media:imagesList) {
                            if(media.path.length()>0) {
                                // Each picked image goes through ImageStamper.resizeAndSaveImage,
                                // and the path it returns, not the album path, is stored in the
                                // slot. Images with an empty path are skipped and do not advance
                                // photoIndex.
                                String imagePath = ImageStamper.resizeAndSaveImage(context, media.path, 75);
                                ((CountersRecord) fieldList.get(bulkFieldIndex).getSections().get(photoIndex)).setImagePath(imagePath);
                                photoIndex++;
                            }
                        }
                        fieldAdapter.notifyItemChanged(bulkFieldIndex);
                        break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Offers gallery or camera for a slot that allows both. Each choice dismisses the chooser
     * first and then goes through its own permission request before anything opens.
     */
    private void showCameraOptionsDialog() {
        permissionDialog = new PickerDialog(context, new PickerDialog.PickerListener() {
            @Override
            public void onGallery() {
                permissionDialog.dismiss();
                requestStoragePermission();
            }

            @Override
            public void onCamera() {
                permissionDialog.dismiss();
                requestCameraPermissions();

            }
        });
        permissionDialog.show();
    }

    /**
     * For type 12 it opens a single-file document picker under request 112 and shows a toast when
     * no activity can handle it. For type 13 it opens the album picker under request 2000. Other
     * types open nothing.
     */
    private void openFilePicker() {
        if (currentFieldType == 12) {
            intent = new Intent(this, NormalFilePickActivity.class);
            intent.putExtra("MaxNumber", 1);
            intent.putExtra("Suffix", new String[]{"xlsx", "xls", "doc", "dOcX", "ppt", ".pptx", "pdf", "image"});
            try{
                startActivityForResult(intent, 112);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(this, "There are no applications installed.", Toast.LENGTH_SHORT).show();
            }
        }else if(currentFieldType == 13){
            intent=new Intent(context, AlbumSelectActivity.class);
            // The album picker may return at most as many images as there are named photo slots
            // from the tapped slot onwards.
            intent.putExtra("limit",photoNames.size() - photoIndex);
            startActivityForResult(intent,2000);
        }
    }

    /**
     * Maps reqType to an endpoint: "sr", "br", "ro" and "vd" share the outward entry endpoint, and
     * any reqType not listed leaves postUrl empty. It adds clientId to the given map and posts the
     * map, using the isSpecialCode result for both trailing flags.
     */
    private void submitForm(final HashMap<String, String> params) {
        try {
            String postUrl = "";
            switch (reqType) {
                case "ve":
                    postUrl = "post/v1/inwardEntry";
                    break;
                case "sr":
                case "br":
                case "ro":
                case "vd":
                    postUrl = "post/v1/outwardEntry";
                    break;
                case "ra":
                    postUrl = "post/v1/repoEntry";
                    break;
                case "ap":
                    postUrl = "post/v1/anywhereParkReq";
                    break;
                case "apc":
                    postUrl = "post/v1/anywhereParkConform";
                    break;
                default:
                    break;
            }
            params.put("clientId", String.valueOf(clientRole));
            new JsonRequestTask(context, true, new JsonRequestTask.JsonResponseListener() {
                @Override
                public void onSuccess(JSONObject response) {
                    try {
                        // A missing yms_status reads as an empty string and falls to the generic
                        // error toast. The comparison ignores case, so "true" also counts as
                        // success.
                        String status = response.has("yms_status") ? response.getString("yms_status") : "";
                        if (status.equalsIgnoreCase("TRUE")) {
                            // The completion message uses the current header text and contractNo.
                            // Its button deletes this entry's captured files and returns home; the
                            // dialog cannot be cancelled, so this button is the only way on.
                            alertDialog = new CommonDialog(context, CommonDialog.DialogType.INFO_TYPE, getString(R.string.app_name), headerText.getText().toString() +" for agreement No. '" + contractNo +"'"+" is completed.", "Next", () -> {
                                alertDialog.dismiss();
                                deleteCapturedFiles(ymsId);
                                returnToHome(4);
                            });
                            alertDialog.setCancelable(false);
                            alertDialog.show();
                        } else if (status.equalsIgnoreCase("FALSE")) {
                            String reason = response.has("message") ? response.getString("message") : "";
                            AppUtils.showToastText(context, reason);
                        } else {
                            AppUtils.showToastText(context, "Error occur try again");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(String message) {
                    AppUtils.showToastText(context, message);
                }
            }, params, postUrl, "POST", AppUtils.isSpecialCode(clientRole), AppUtils.isSpecialCode(clientRole)).execute();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void loadFormFields() {
        // The views are bound first because every later branch, including showEmptyList, uses
        // them.
        fieldRecyclerView = findViewById(R.id.recycler_view);
        submitButton = findViewById(R.id.btn_submit);
        emptyText = findViewById(R.id.txt_empty);
        backButton = findViewById(R.id.img_back);
        headerText = findViewById(R.id.txt_header);
        String jsonFields = "", jsonFields2="";
        // Each reqType reads a text-field file and an image-field file whose names end in "_" plus
        // clientRole; for example, "vd" with clientRole 3 reads "exit_fields_file_name_3". "vd",
        // "br", "ro" and "sr" share the exit files and differ only in the header. A reqType not
        // listed leaves both strings empty.
        switch (reqType) {
            case "ve":
                headerText.setText(R.string.inward_entry);
                jsonFields = AppUtils.readDecryptedAppFile(context, "entry_fields_file_name_" + clientRole);
                jsonFields2 = AppUtils.readDecryptedAppFile(context, "entry_images_file_name_" + clientRole);
                break;
            case "ra":
                headerText.setText(R.string.seizureentry);
                jsonFields = AppUtils.readDecryptedAppFile(context, "repo_fields_file_name_" + clientRole);
                jsonFields2 = AppUtils.readDecryptedAppFile(context, "repo_image_file_name_" + clientRole);
                break;
            case "vd":
                headerText.setText(R.string.outward_entry);
                jsonFields = AppUtils.readDecryptedAppFile(context, "exit_fields_file_name_" + clientRole);
                jsonFields2 = AppUtils.readDecryptedAppFile(context, "exit_images_file_name_" + clientRole);
                break;
            case "br":
                headerText.setText(R.string.bidder_release);
                jsonFields = AppUtils.readDecryptedAppFile(context, "exit_fields_file_name_" + clientRole);
                jsonFields2 = AppUtils.readDecryptedAppFile(context, "exit_images_file_name_" + clientRole);
                break;
            case "ro":
                headerText.setText(R.string.relocate_out);
                jsonFields = AppUtils.readDecryptedAppFile(context, "exit_fields_file_name_" + clientRole);
                jsonFields2 = AppUtils.readDecryptedAppFile(context, "exit_images_file_name_" + clientRole);
                break;
            case "sr":
                headerText.setText(R.string.settlement_release);
                jsonFields = AppUtils.readDecryptedAppFile(context, "exit_fields_file_name_" + clientRole);
                jsonFields2 = AppUtils.readDecryptedAppFile(context, "exit_images_file_name_" + clientRole);
                break;
            case "ap":
                headerText.setText(R.string.anywhere_parking_request);
                jsonFields = AppUtils.readDecryptedAppFile(context, "anywhere_parking_request_fields_file_name_" + clientRole);
                jsonFields2 = AppUtils.readDecryptedAppFile(context, "anywhere_parking_request_image_fields_file_name_" + clientRole);
                break;
            case "apc":
                headerText.setText(R.string.anywhere_parking_confirmtion);
                jsonFields = AppUtils.readDecryptedAppFile(context, "anywhere_parking_confirmation_fields_file_name_" + clientRole);
                jsonFields2 = AppUtils.readDecryptedAppFile(context, "anywhere_parking_confirmation_image_fields_file_name_" + clientRole);
                break;
        }
        Log.e("TEXT FIELDS-->",jsonFields);
        Log.e("IMAGE FIELDS-->",jsonFields2);

        // An empty text-field file leads to the empty view even when the image file has content,
        // because the image rows are only built inside this branch.
        if (jsonFields.length() > 0) {
            try {

                JSONArray fields = new JSONArray(jsonFields);
                if (fields.length() > 0) {
                    for (int i = 0; i < fields.length(); i++) {
                        JSONObject fieldObj = fields.optJSONObject(i);
                        if (fieldObj != null) {
                            // ScreenModel setters are reused for config keys: minCount holds
                            // position, maxCount holds type, title holds display_name, subtitle
                            // holds hidden_name, and sortOrder holds input_text_type. query holds
                            // key_param, pageIndex holds shape, pageCount holds mandatory_field,
                            // totalCount holds editable, items holds bg_press_color, selectedItems
                            // holds inputValues, pendingItems holds input_req_dependency, and hint
                            // holds child_view. Submit treats pageCount 1 as required.
                            ScreenModel screenModel = new ScreenModel();
                            screenModel.setMinCount(fieldObj.optInt("position"));
                            screenModel.setMaxCount(fieldObj.optInt("type"));
                            screenModel.setTitle(fieldObj.optString("display_name"));
                            screenModel.setSubtitle(fieldObj.optString("hidden_name"));
                            screenModel.setSortOrder(fieldObj.optInt("input_text_type"));
                            screenModel.setEmptyMessage(fieldObj.optString("place_holder"));
                            screenModel.setErrorMessage(fieldObj.optString("bg_normal_color"));
                            screenModel.setItems(fieldObj.optJSONArray("bg_press_color") != null ? fieldObj.optJSONArray("bg_press_color") : new JSONArray());
                            screenModel.setSelectedItems(fieldObj.optJSONArray("inputValues") != null ? fieldObj.optJSONArray("inputValues") : new JSONArray());
                            screenModel.setQuery(fieldObj.optString("key_param"));
                            screenModel.setPageIndex(fieldObj.optInt("shape"));
                            screenModel.setPageCount(fieldObj.optInt("mandatory_field"));
                            screenModel.setTotalCount(fieldObj.optInt("editable"));
                            screenModel.setLoading(true);
                            screenModel.setToken("");
                            screenModel.setPendingItems(fieldObj.optJSONArray("input_req_dependency") != null ? fieldObj.optJSONArray("input_req_dependency") : new JSONArray());

                            // Type-4 rows get one SearchOptions per input value. includeExpired
                            // starts false on all of them and is set true later only for the
                            // tapped button, and showArchived follows editable equal to 1.
                            if (fieldObj.optInt("type") == 4) {
                                if (fieldObj.optString("hidden_name").equalsIgnoreCase("vehicle category")) {
                                    // The database category list replaces the JSON values only for
                                    // login role "0" without RMS, or for role "1" with yard
                                    // authorization. A null result from the database keeps the
                                    // values from the config.
                                    if ((loginRole.equalsIgnoreCase("0") && !isRms) || (loginRole.equalsIgnoreCase("1") && yardAuthorized)) {
                                        JSONArray jsonArray = new JSONArray();
                                        String categories = dbHelper.getClientVehicleCategories(clientRole);
                                        if (categories != null) {
                                            // The stored categories are a comma-separated string,
                                            // so "a,b" becomes the options "a" and "b". No
                                            // trimming is done around the commas.
                                            String[] categoryArr = categories.split(",");
                                            for (String category : categoryArr)
                                                jsonArray.put(category);
                                            // fieldObj is the object stored at index i, so both
                                            // puts write to the same object. The inputValues read
                                            // a few lines below therefore sees the database list.
                                            fields.getJSONObject(i).put("inputValues", jsonArray);
                                            fieldObj.put("inputValues", jsonArray);
                                            screenModel.setSelectedItems(jsonArray);

                                        }
                                    }
                                }
                                List<SearchOptions> filters = new ArrayList<>();
                                if (fieldObj.optJSONArray("inputValues") != null) {
                                    for (int index = 0; index < fieldObj.optJSONArray("inputValues").length(); index++) {
                                        SearchOptions filter = new SearchOptions();
                                        filter.setName(fieldObj.optJSONArray("inputValues").optString(index));
                                        filter.setIncludeExpired(false);
                                        filter.setIncludeClosed(true);
                                        filter.setShowArchived(fieldObj.optInt("editable") == 1);
                                        filters.add(filter);
                                    }
                                }
                                screenModel.setFilters(filters);
                            }
                            // Any child_view value other than "NA" or empty makes the row start
                            // disabled. The value is kept as the hint and works as a group tag:
                            // "0" rows follow the reposession type, "1" rows follow the seizure
                            // toggles, and "2" rows follow the parking type.
                            String child = fieldObj.optString("child_view");
                            if ((!child.equalsIgnoreCase("NA")) && (!child.isEmpty()))
                                screenModel.setEnabled(false);
                            else
                                screenModel.setEnabled(true);
                            screenModel.setHint(child);
                            fieldList.add(screenModel);
                        } else {
                            Log.e(TAG, "One Field is null");
                        }
                    }
                    //If Image Fields File is Available
                    if (jsonFields2.length() > 0) {
                        // The image config is a JSON object keyed by the vehicleCategory that came
                        // with the Intent. A category with no entry, or an empty list, adds no
                        // photo rows.
                        JSONArray imageFields = new JSONObject(jsonFields2).optJSONArray(vehicleCategory);
                        if (imageFields != null && imageFields.length() > 0) {
                            // Two rows are appended after all text rows. The "Photos" row, type
                            // 13, has every type-7 entry as a section. The second row is filled
                            // from the non-7 entries, and each such entry overwrites the last, so
                            // the final one wins. Their positions are computed from the list size
                            // before either is added; for example, 10 text rows give 11 and 12.
                            ScreenModel imageField = new ScreenModel();
                            ScreenModel bulkPhotoField = new ScreenModel();
                            imageField.setMinCount(fieldList.size() + 1);
                            imageField.setMaxCount(13);
                            imageField.setTitle("Photos");
                            imageField.setSubtitle("photos");
                            imageField.setLoading(true);
                            imageField.setToken("");
                            imageField.setHint("");
                            imageField.setPageCount(1);
                            for (int i = 0; i < imageFields.length(); i++) {
                                JSONObject imageObj = imageFields.optJSONObject(i);
                                if (imageObj != null) {
                                    if (imageObj.optInt("type") == 7) {
                                        CountersRecord field = new CountersRecord();
                                        field.setPosition(imageObj.optInt("position"));
                                        field.setMandatory(imageObj.optInt("mandatory_field"));
                                        field.setDisplayName(imageObj.optString("display_name"));
                                        field.setType(imageObj.optInt("type"));
                                        field.setGallery(imageObj.optInt("gallery"));
                                        field.setCamera(imageObj.optInt("camera"));
                                        field.setKeyParam(imageObj.optString("key_param"));
                                        field.setImagePath("");
                                        field.setBucketType(imageObj.optInt("bucket_type"));
                                        photoNames.add(imageObj.optString("display_name"));
                                        photoFieldList.add(field);
                                        imageField.setSections(photoFieldList);
                                    } else {
                                        bulkPhotoField.setMinCount(fieldList.size() + 2);
                                        bulkPhotoField.setMaxCount(imageObj.optInt("type"));
                                        bulkPhotoField.setTitle(imageObj.optString("display_name"));
                                        bulkPhotoField.setSubtitle(imageObj.optString("display_name").toLowerCase());
                                        bulkPhotoField.setLoading(true);
                                        bulkPhotoField.setToken("");
                                        bulkPhotoField.setHint("");
                                        bulkPhotoField.setQuery(imageObj.optString("key_param"));
                                        bulkPhotoField.setPageCount(imageObj.optInt("mandatory_field"));
                                        bulkPhotoField.setRank(imageObj.optInt("gallery"));
                                        bulkPhotoField.setColumns(imageObj.optInt("camera"));
                                        bulkPhotoField.setTotalCount(imageObj.optInt("editable"));
                                        bulkPhotoField.setEnabled(true);
                                        JSONArray bucketType = new JSONArray();
                                        bucketType.put(imageObj.optInt("bucket_type"));
                                        // The bucket type is stored as the only selectedItems
                                        // element. Submit reads it back with getInt(0) for type 12
                                        // and 14 rows to choose the upload bucket.
                                        bulkPhotoField.setSelectedItems(bucketType);
                                    }
                                }
                            }
                            fieldList.add(imageField);
                            fieldList.add(bulkPhotoField);
                        }
                    }
                    showFields();
                    fieldAdapter = new InspectionAdapter(SimpleYmsStep.this, fieldList, intent, reqType, new InspectionAdapter.ItemActionListener() {
                        @Override
                        public void onFieldClick(final int fieldPos, final TextView fieldView) {
                            // The date picker opens only while automatic time is on. Otherwise a
                            // dialog offers the system date settings, and the row stays unchanged.
                            if (AppUtils.isAutoTimeEnabled(context)) {
                                final String displayName = fieldList.get(fieldPos).getSubtitle();
                                calendar = Calendar.getInstance();
                                pickerYear = calendar.get(Calendar.YEAR);
                                pickerMonth = calendar.get(Calendar.MONTH);
                                pickerDay = calendar.get(Calendar.DAY_OF_MONTH);
                                datePickerDialog = new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
                                    @Override
                                    public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                                        // DatePicker months are zero-based, so one is added and
                                        // the month and day are padded to two digits. For example,
                                        // month 0 and day 5 give "-01-05" after the year.
                                        final String date = year + "-" + AppUtils.formatTwoDigits(month + 1) + "-" + AppUtils.formatTwoDigits(day);
                                        if (displayName.equalsIgnoreCase("Date of Reposession") || displayName.equalsIgnoreCase("Vehicle Entry Date") || displayName.equalsIgnoreCase("Vehicle Exit Date")) {
                                            // The current time is formatted and parsed again so
                                            // that it loses its time of day. Today then compares
                                            // equal to a picked date of today and is accepted,
                                            // while any later date is rejected and the label is
                                            // cleared.
                                            SimpleDateFormat sdf = new SimpleDateFormat("yyy-MM-dd", Locale.ENGLISH);
                                            try {
                                                Date currentDate =  sdf.parse(sdf.format(Calendar.getInstance().getTime()));
                                                Date selectedDate = sdf.parse(date);
                                                if (selectedDate.before(currentDate) || selectedDate.equals(currentDate)) {
                                                    fieldView.setText(date);
                                                    fieldList.get(fieldPos).setToken(fieldView.getText().toString());
                                                } else {
                                                    AppUtils.showToastText(context, "Date should not greater than current date");
                                                    fieldView.setText("");
                                                }
                                            } catch (ParseException e) {
                                                e.printStackTrace();
                                            }
                                        } else {
                                            fieldView.setText(date);
                                            fieldList.get(fieldPos).setToken(fieldView.getText().toString());
                                        }
                                    }
                                }, pickerYear, pickerMonth, pickerDay);

                                // The first input value holds the allowed range in days, or "NA" or empty for no limit
                                String sigUri = fieldList.get(fieldPos).getSelectedItems().optString(0);
                                if (!sigUri.equalsIgnoreCase("NA") && !sigUri.isEmpty()) {
                                    // When set and not "NA", the first input value must be a
                                    // whole number of days.
                                    int duration = Integer.parseInt(sigUri);
                                    // Names containing "pre" are checked first, so a name
                                    // containing both "pre" and "post" takes this branch. For
                                    // example, a duration of 7 allows the range from seven days
                                    // ago up to now. The three named entry dates get the same
                                    // backwards window further down.
                                    if (displayName.toLowerCase().contains("pre")) {
                                        calendar.add(Calendar.DAY_OF_MONTH, -duration);
                                        datePickerDialog.getDatePicker().setMinDate(calendar.getTimeInMillis());
                                        datePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis());
                                    } else if (displayName.toLowerCase().contains("post")) {
                                        // The lower bound is taken before the calendar moves
                                        // forward, so a "post" row allows from now up to now plus
                                        // the duration. Swapping these two lines would collapse
                                        // the range to a single moment.
                                        datePickerDialog.getDatePicker().setMinDate(calendar.getTimeInMillis());
                                        calendar.add(Calendar.DAY_OF_MONTH, duration);
                                        datePickerDialog.getDatePicker().setMaxDate(calendar.getTimeInMillis());
                                    } else if (displayName.equalsIgnoreCase("Date of Reposession") || displayName.equalsIgnoreCase("Vehicle Entry Date") || displayName.equalsIgnoreCase("Vehicle Exit Date")) {
                                        calendar.add(Calendar.DAY_OF_MONTH, -duration);
                                        datePickerDialog.getDatePicker().setMinDate(calendar.getTimeInMillis());
                                        datePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis());
                                    }
                                }
                                datePickerDialog.show();
                            } else {
                                alertDialog = new CommonDialog(context, CommonDialog.DialogType.CUSTOM_TYPE, getString(R.string.app_name), "Kindly set your automatic date and time zone in setting", "Cancel", "Settings", new CommonDialog.OnYesNoListener() {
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
                        public void onTextEntered(int position, String value) {
                            fieldList.get(position).setToken(value);
                        }

                        @Override
                        public void onImageClick(int position, TextView anchorView, String type) {
                            currentFieldType = fieldList.get(position).getMaxCount();
                            clickedFieldIndex = position;
                            displayName = fieldList.get(position).getTitle();
                            if(type.equalsIgnoreCase("gallery"))
                                openGallery();
                            else
                                startCaptureFlow();
                        }

                        @Override
                        public void onPickerClick(String displayString, int position, final TextView anchorView, JSONArray items, JSONArray pendingItems) {
                            try {
                                // The picker type is chosen by matching text in the lowercased
                                // hidden name, in the order written. A name containing both "make"
                                // and "model", for example, takes the make branch.
                                String field = fieldList.get(position).getSubtitle().toLowerCase();
                                if (field.contains("make")) {
                                    // Each listed dependency is a 1-based row position; for
                                    // example, "2" refers to fieldList index 1. The first
                                    // dependency with an empty token shows "Please" with its title
                                    // and stops. Tokens whose titles mention category or year are
                                    // copied into vehicleCategory and year for the dialog.
                                    for (int i = 0; i < pendingItems.length(); i++) {
                                        int index = Integer.parseInt(pendingItems.getString(i));
                                        if (TextUtils.isEmpty(fieldList.get(index - 1).getToken()) || fieldList.get(index - 1).getToken() == null) {
                                            AppUtils.showToastText(context, "Please " + fieldList.get(index - 1).getTitle());
                                            return;
                                        }
                                        if (fieldList.get(index - 1).getTitle().toLowerCase().contains("category")) {
                                           vehicleCategory = fieldList.get(index - 1).getToken();
                                        }
                                        if (fieldList.get(index - 1).getTitle().toLowerCase().contains("year")) {
                                            year = fieldList.get(index - 1).getToken();
                                        }
                                    }
                                    // Categories "2w" and "Others", in any case, get a free-text
                                    // entry dialog. Other categories get SelectionDialog mode 2,
                                    // filtered by category and year.
                                    if (vehicleCategory.toLowerCase().equalsIgnoreCase("2w") || vehicleCategory.toLowerCase().equalsIgnoreCase("Others")) {
                                        listDialog=new EditTextDialog(context, "Make", anchorView, new EditTextDialog.OnConfirmListener() {
                                            @Override
                                            public void onConfirm(String value, TextView anchorView) {
                                                anchorView.setText(value);
                                                fieldList.get(position).setToken(value);
                                                listDialog.dismiss();
                                            }
                                        });
                                        listDialog.setCancelable(false);
                                        listDialog.show();
                                    }else {
                                        selectorDialog = new SelectionDialog(context, 2, displayString, anchorView, vehicleCategory, year, new SelectionDialog.ItemSelectListener() {
                                            @Override
                                            public void onItemSelect(TextView anchorView, String value, int itemIndex) {
                                                selectorDialog.dismiss();
                                                anchorView.setText(value);
                                                fieldList.get(position).setToken(value);
                                                // After a make is picked, every row whose title
                                                // contains "variant" or "model" has its label and
                                                // token cleared. Those rows then have to be picked
                                                // again against the new make.
                                                for (int i = 0; i < fieldList.size(); i++) {
                                                    View targetView = fieldList.get(i).getAnchorView();
                                                    if (fieldList.get(i).getTitle().toLowerCase().contains("variant")) {
                                                        if (targetView instanceof TextView)
                                                            ((TextView) targetView).setText("");
                                                        if (targetView instanceof EditText)
                                                            ((EditText) targetView).setText("");
                                                        fieldList.get(i).setToken("");
                                                    }
                                                    if (fieldList.get(i).getTitle().toLowerCase().contains("model")) {
                                                        if (targetView instanceof TextView)
                                                            ((TextView) targetView).setText("");
                                                        if (targetView instanceof EditText)
                                                            ((EditText) targetView).setText("");
                                                        fieldList.get(i).setToken("");
                                                    }
                                                }
                                            }
                                        });
                                        selectorDialog.show();
                                    }
                                } else if (field.contains("model")) {
                                    // Same dependency check as for make, except that a dependency
                                    // titled with "make" also updates make. That value filters
                                    // SelectionDialog mode 1.
                                    for (int i = 0; i < pendingItems.length(); i++) {
                                        int index = Integer.parseInt(pendingItems.getString(i));
                                        if (TextUtils.isEmpty(fieldList.get(index - 1).getToken()) || fieldList.get(index - 1).getToken() == null) {
                                            AppUtils.showToastText(context, "Please " + fieldList.get(index - 1).getTitle());
                                            return;
                                        }
                                        if (fieldList.get(index - 1).getTitle().toLowerCase().contains("category")) {
                                            vehicleCategory = fieldList.get(index - 1).getToken();
                                        }
                                        if (fieldList.get(index - 1).getTitle().toLowerCase().contains("year")) {
                                            year = fieldList.get(index - 1).getToken();
                                        }
                                        if (fieldList.get(index - 1).getTitle().toLowerCase().contains("make")) {
                                            make = fieldList.get(index - 1).getToken();
                                        }
                                    }

                                    if (vehicleCategory.toLowerCase().equalsIgnoreCase("2w") || vehicleCategory.toLowerCase().equalsIgnoreCase("Others")) {
                                        listDialog=new EditTextDialog(context, "Model", anchorView, new EditTextDialog.OnConfirmListener() {
                                            @Override
                                            public void onConfirm(String value, TextView anchorView) {
                                                anchorView.setText(value);
                                                fieldList.get(position).setToken(value);
                                                listDialog.dismiss();
                                            }
                                        });
                                        listDialog.setCancelable(false);
                                        listDialog.show();
                                    }else {
                                        selectorDialog = new SelectionDialog(context, 1, displayString, anchorView, vehicleCategory, year, make, new SelectionDialog.ItemSelectListener() {
                                            @Override
                                            public void onItemSelect(TextView anchorView, String value, int itemIndex) {
                                                selectorDialog.dismiss();
                                                anchorView.setText(value);
                                                fieldList.get(position).setToken(value);
                                                // A new model clears only the variant rows, because
                                                // make and category stay valid.
                                                for (int i = 0; i < fieldList.size(); i++) {
                                                    View targetView = fieldList.get(i).getAnchorView();
                                                    if (fieldList.get(i).getTitle().toLowerCase().contains("variant")) {
                                                        if (targetView instanceof TextView)
                                                            ((TextView) targetView).setText("");
                                                        if (targetView instanceof EditText)
                                                            ((EditText) targetView).setText("");
                                                        fieldList.get(i).setToken("");
                                                    }
                                                }
                                            }
                                        });
                                        selectorDialog.show();
                                    }
                                } else if (field.contains("variant")) {
                                    // Checks dependencies like the other vehicle pickers and also
                                    // copies a "model" dependency into model. The copied values
                                    // are passed to SelectionDialog mode 3.
                                    for (int i = 0; i < pendingItems.length(); i++) {
                                        int index = Integer.parseInt(pendingItems.getString(i));
                                        if (TextUtils.isEmpty(fieldList.get(index - 1).getToken()) || fieldList.get(index - 1).getToken() == null) {
                                            AppUtils.showToastText(context, "Please " + fieldList.get(index - 1).getTitle());
                                            return;
                                        }
                                        if (fieldList.get(index - 1).getTitle().toLowerCase().contains("category")) {
                                            vehicleCategory = fieldList.get(index - 1).getToken();
                                        }
                                        if (fieldList.get(index - 1).getTitle().toLowerCase().contains("year")) {
                                            year = fieldList.get(index - 1).getToken();
                                        }
                                        if (fieldList.get(index - 1).getTitle().toLowerCase().contains("make")) {
                                            make = fieldList.get(index - 1).getToken();
                                        }
                                        if (fieldList.get(index - 1).getTitle().toLowerCase().contains("model")) {
                                            model = fieldList.get(index - 1).getToken();
                                        }
                                    }
                                    if (vehicleCategory.toLowerCase().equalsIgnoreCase("2w") || vehicleCategory.toLowerCase().equalsIgnoreCase("Others")) {
                                        listDialog=new EditTextDialog(context, "Variant", anchorView, new EditTextDialog.OnConfirmListener() {
                                            @Override
                                            public void onConfirm(String value, TextView anchorView) {
                                                anchorView.setText(value);
                                                fieldList.get(position).setToken(value);
                                                listDialog.dismiss();
                                            }
                                        });
                                        listDialog.setCancelable(false);
                                        listDialog.show();
                                    }else {
                                        selectorDialog = new SelectionDialog(context, 3, displayString, anchorView, vehicleCategory, year, make, model, new SelectionDialog.ItemSelectListener() {
                                            @Override
                                            public void onItemSelect(TextView anchorView, String value, int itemIndex) {
                                                selectorDialog.dismiss();
                                                anchorView.setText(value);
                                                fieldList.get(position).setToken(value);
                                            }
                                        });
                                        selectorDialog.show();
                                    }
                                } else if (field.contains("location")) {
                                    selectorDialog = new SelectionDialog(context, 4, displayString, anchorView, new SelectionDialog.ItemSelectListener() {
                                        @Override
                                        public void onItemSelect(TextView anchorView, String value, int itemIndex) {
                                            selectorDialog.dismiss();
                                            anchorView.setText(value);
                                            fieldList.get(position).setToken(value);
                                        }
                                    });
                                    selectorDialog.show();
                                } else if (field.contains("yard name")) {
                                    // The screen shows the yard name while the token and yardCode
                                    // keep the code. yardCode is also what submit sends as
                                    // "YardName" for role "0" on "ve".
                                    selectorDialog = new SelectionDialog(context, 5, displayString, anchorView, new SelectionDialog.YardSelectListener() {
                                        @Override
                                        public void onYardSelect(TextView anchorView, String name, String code) {
                                            selectorDialog.dismiss();
                                            anchorView.setText(name);
                                            yardCode = code;
                                            fieldList.get(position).setToken(yardCode);
                                        }
                                    });
                                    selectorDialog.show();
                                } else if (field.contains("parking type")) {
                                    // When the intent's dealer point status is "1", the option at
                                    // index 1 of the adapter's items array is replaced in place
                                    // with "DEALER" before the dialog is built.
                                    if(dealerPointStatus.equalsIgnoreCase("1")){
                                        items.put(1,"DEALER");
                                    }
                                    selectorDialog = new SelectionDialog(context, displayString, anchorView, items, new SelectionDialog.ItemSelectListener() {
                                        @Override
                                        public void onItemSelect(TextView anchorView, String value, int itemIndex) {
                                            selectorDialog.dismiss();
                                            anchorView.setText(value);
                                            fieldList.get(position).setToken(value);
                                            // Only the first field depending on parking type is toggled
                                            for(int i=0;i<fieldList.size();i++){
                                                if(fieldList.get(i).getHint().equalsIgnoreCase("2")){
                                                    // Choosing "dealer", in any case, enables the first
                                                    // hint "2" row and makes it required. Any other
                                                    // choice disables it and drops the requirement.
                                                    if(fieldList.get(position).getToken().equalsIgnoreCase("dealer")){
                                                        fieldList.get(i).setEnabled(true);
                                                        fieldList.get(i).setPageCount(1);
                                                    }
                                                    else{
                                                        fieldList.get(i).setEnabled(false);
                                                        fieldList.get(i).setPageCount(0);
                                                    }
                                                    fieldAdapter.notifyItemChanged(i);
                                                    fieldRecyclerView.invalidate();
                                                    break;
                                                }
                                            }

                                        }
                                    });
                                    selectorDialog.show();
                                } else if (field.contains("dealer point")) {
                                    // The screen shows the dealer point name while the token and
                                    // dealerPointCode keep its code.
                                    selectorDialog = new SelectionDialog(context, 8, displayString, anchorView, new SelectionDialog.DealerSelectListener() {
                                        @Override
                                        public void onDealerSelect(TextView anchorView, String name, String code) {
                                            selectorDialog.dismiss();
                                            anchorView.setText(name);
                                            dealerPointCode = code;
                                            fieldList.get(position).setToken(dealerPointCode);
                                        }
                                    });
                                    selectorDialog.show();
                                }else {
                                    selectorDialog = new SelectionDialog(context, displayString, anchorView, items, new SelectionDialog.ItemSelectListener() {
                                        @Override
                                        public void onItemSelect(TextView anchorView, String value, int itemIndex) {
                                            selectorDialog.dismiss();
                                            anchorView.setText(value);
                                            fieldList.get(position).setToken(value);
                                        }
                                    });
                                    selectorDialog.show();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onMediaClick(int position, int subPos, CountersRecord section) {
                            currentFieldType = fieldList.get(position).getMaxCount();
                            if (currentFieldType == 13) {
                                bulkFieldIndex = position;
                                photoIndex = subPos;
                                displayName = fieldList.get(position).getSections().get(subPos).getDisplayName();
                                int hasGallery = fieldList.get(position).getSections().get(subPos).getGallery();
                                int hasCamera = fieldList.get(position).getSections().get(subPos).getCamera();
                                if (hasGallery == 1 && hasCamera == 1) {
                                    showCameraOptionsDialog();
                                    return;
                                } else if (hasCamera != 1) {
                                    openGallery();
                                    return;
                                }
                            }else if(currentFieldType == 14){
                                videoFieldIndex = position;
                                displayName = fieldList.get(position).getTitle();
                            } else
                                return;
                            startCaptureFlow();
                        }

                        @Override
                        public void onButtonClick(View view, int position, List<SearchOptions> filters, TextView anchorView, int buttonStyle, JSONArray buttonColor, List<Button> buttons) {
                            try {
                                String field = fieldList.get(position).getSubtitle().toLowerCase();
                                // Button view ids are taken as indexes into the filters. For
                                // example, tapping id 1 of three colours button 1 with
                                // buttonColor[1], marks only filter 1 as chosen and stores its
                                // name as the token, and greys the other two.
                                for (int i = 0; i < fieldList.get(position).getFilters().size(); i++) {
                                    if (view.getId() == i) {
                                        AppUtils.setButtonStyle(context, buttonStyle, buttons.get(i), buttonColor.getString(i));
                                        filters.get(i).setIncludeExpired(true);
                                        fieldList.get(position).setToken(filters.get(i).getName());
                                    } else {
                                        AppUtils.setButtonStyle(context, buttonStyle, buttons.get(i), "#D2D2D2");
                                        filters.get(i).setIncludeExpired(false);
                                    }
                                }
                                anchorView.setText(filters.get(view.getId()).getName());
                                fieldList.get(position).setAnchorView(view);
                                fieldList.get(position).setFilters(filters);

                                // Changing the vehicle category clears make, variant and model
                                // rows, matched by hidden name, so they cannot keep values from
                                // the old category.
                                if (field.contains("vehicle category")) {
                                    for (int i = 0; i < fieldList.size(); i++) {
                                        View targetView = fieldList.get(i).getAnchorView();
                                        if (fieldList.get(i).getSubtitle().toLowerCase().contains("make")) {
                                            if (targetView instanceof TextView)
                                                ((TextView) targetView).setText("");
                                            if (targetView instanceof EditText)
                                                ((EditText) targetView).setText("");
                                            fieldList.get(i).setToken("");
                                        }
                                        if (fieldList.get(i).getSubtitle().toLowerCase().contains("variant")) {
                                            if (targetView instanceof TextView)
                                                ((TextView) targetView).setText("");
                                            if (targetView instanceof EditText)
                                                ((EditText) targetView).setText("");
                                            fieldList.get(i).setToken("");
                                        }
                                        if (fieldList.get(i).getSubtitle().toLowerCase().contains("model")) {
                                            if (targetView instanceof TextView)
                                                ((TextView) targetView).setText("");
                                            if (targetView instanceof EditText)
                                                ((EditText) targetView).setText("");
                                            fieldList.get(i).setToken("");
                                        }
                                    }
                                } else if (field.contains("engine available")) {
                                    if (fieldList.get(position).getToken().toLowerCase().contains("no")) {
                                        for (SearchOptions filter : fieldList.get(position + 1).getFilters()) {
                                            filter.setIncludeClosed(false);
                                            filter.setIncludeExpired(false);
                                        }
                                        fieldList.get(position + 1).setToken("No");
                                    } else {
                                        for (SearchOptions filter : fieldList.get(position + 1).getFilters())
                                            filter.setIncludeClosed(true);
                                        fieldList.get(position + 1).setToken("");
                                    }
                                    fieldAdapter.notifyItemChanged(position + 1);
                                } else if (field.contains("reposession type")) {
                                    for (int i = 0; i < fieldList.size(); i++) {
                                        if (fieldList.get(i).getHint().equalsIgnoreCase("0")) {
                                                if(fieldList.get(position).getToken().equalsIgnoreCase("surrender")) {
                                                    fieldList.get(i).setEnabled(true);
                                                    fieldList.get(i).setPageCount(1);
                                                }
                                                else {
                                                    fieldList.get(i).setEnabled(false);
                                                    fieldList.get(i).setPageCount(0);
                                                }
                                                fieldAdapter.notifyItemChanged(i);
                                                fieldRecyclerView.invalidate();
                                                break;
                                            }
                                        }
                                    }
                                fieldRecyclerView.invalidate();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onToggleChanged(boolean isEnabled, int position, TextView anchorView) {
                            // Switching a toggle off clears the row's text and token and drops its
                            // requirement, while switching it on makes the row required.
                            String displayname = fieldList.get(position).getSubtitle().toLowerCase();
                            int preSeizure = 0, postSeizure = 0;
                            if(isEnabled){
                                anchorView.setEnabled(true);
                                fieldList.get(position).setPageCount(1);
                            }else{
                                anchorView.setEnabled(false);
                                anchorView.setText("");
                                fieldList.get(position).setToken("");
                                fieldList.get(position).setPageCount(0);
                            }
                            fieldAdapter.notifyItemChanged(position);
                            fieldRecyclerView.invalidate();
                            // The two seizure rows are read as a pair: pre at position and post at
                            // position + 1. For any other toggle both values stay 0, so every row
                            // tagged "1" is disabled.
                            if(displayname.contains("pre-seizure intimation date to police")){
                                preSeizure = fieldList.get(position).getPageCount();
                                postSeizure = fieldList.get(position + 1).getPageCount();
                            }else if(displayname.contains("post-seizure intimation date to police")){
                                postSeizure = fieldList.get(position).getPageCount();
                                preSeizure = fieldList.get(position - 1).getPageCount();
                            }
                             // Rows tagged "1" stay enabled and required while either seizure row
                             // is on. Unlike the other tag groups, every matching row is updated
                             // here, not just the first.
                             for(int i=0;i<fieldList.size();i++){
                                 if(fieldList.get(i).getHint().equalsIgnoreCase("1")){
                                     if(preSeizure==0 && postSeizure==0) {
                                         fieldList.get(i).setEnabled(false);
                                         fieldList.get(i).setPageCount(0);
                                     }
                                     else{
                                         fieldList.get(i).setEnabled(true);
                                         fieldList.get(i).setPageCount(1);
                                     }
                                     fieldAdapter.notifyItemChanged(i);
                                     fieldRecyclerView.invalidate();
                                     }
                             }

                        }
                    });
                    LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
                    fieldRecyclerView.setLayoutManager(linearLayoutManager);
                    // The view cache is sized to the number of text-field entries so that recycled
                    // rows keep their anchor views.
                    fieldRecyclerView.setItemViewCacheSize(fields.length());
                    fieldRecyclerView.setAdapter(fieldAdapter);
                } else {
                    showEmptyList();
                }
            } catch (JSONException e) {
                Log.e(TAG,"Json Fields Excep");
                e.printStackTrace();
                showEmptyList();
            }
        } else {
            showEmptyList();
        }
    }

    /**
     * Hides the form and the submit button. It also stores false under "is_load_fields_" plus
     * clientRole.
     */
    private void showEmptyList() {
        emptyText.setVisibility(View.VISIBLE);
        fieldRecyclerView.setVisibility(View.GONE);
        submitButton.setVisibility(View.GONE);
        PrefHelper.putBooleanPref(AppConfig.getInstance(), "is_load_fields_" + clientRole, false);
    }

    public void showErrorDialog(Context context, String message) {
        alertDialog = new CommonDialog(context, CommonDialog.DialogType.ERROR_TYPE, context.getString(R.string.app_name), message, "OK", () -> alertDialog.dismiss());
        alertDialog.show();
    }

    /**
     * Walks the rows in order. The first required row or photo slot that is empty shows a "Please
     * select" toast and ends the submit with nothing sent. Any exception, for example from a JSON
     * read, is only printed, which also ends the submit.
     */
    public void submitYmsData() {
        try {
            offlineFieldList = new ArrayList<>();
            if (fieldList.size() > 0) {
                for (int i = 0; i < fieldList.size(); i++) {
                    ScreenModel field = fieldList.get(i);
                    if (field.getMaxCount() == 13) {
                        List<CountersRecord> photos = field.getSections();
                        if(photos.size()>0){
                                // Each photo slot becomes its own parameter, keyed by key_param,
                                // with type 7 and the slot's bucket type. An unfilled optional
                                // slot is sent with an empty path.
                                for(int j=0;j<photos.size();j++) {
                                    CountersRecord countersRecord = photos.get(j);
                                    String imagePath = countersRecord.getImagePath()!=null? countersRecord.getImagePath():"";
                                    if(imagePath.isEmpty() && countersRecord.getDefaultValue()!=null && countersRecord.getDefaultValue().length()>0 && !countersRecord.getDefaultValue().equalsIgnoreCase("NA")){
                                        imagePath = countersRecord.getDefaultValue();
                                        String key = countersRecord.getKeyParam();
                                    }else {
                                        if (countersRecord.getMandatory() == 1 && TextUtils.isEmpty(imagePath)) {
                                            AppUtils.showToastText(context, "Please select " + countersRecord.getDisplayName());
                                            return;
                                        }
                                        String key = countersRecord.getKeyParam();
                                        currentField = new RequestParam(key, imagePath, countersRecord.getType(), countersRecord.getBucketType());
                                        offlineFieldList.add(currentField);
                                    }
                                }
                        }
                    } else {
                        String value = "";
                        int bucketType = 0;
                        if (field.getToken() != null) {
                            // Image and video rows keep their raw path and take the bucket type
                            // from the first selectedItems element. Other rows are upper-cased and
                            // trimmed, so " ab " becomes "AB".
                            if (field.getMaxCount() == 12 || field.getMaxCount() == 14) {
                                value = field.getToken();
                                bucketType = fieldList.get(i).getSelectedItems().getInt(0);
                            } else
                                value = field.getToken().toUpperCase().trim();
                        }
                        // A help text that is non-empty and not "NA" is sent in place of an empty
                        // value, with type 1 and bucket 0, and bypasses the required check.
                        if (value.isEmpty() && field.getHelpText() != null  && field.getHelpText().length()>0 && !field.getHelpText().equalsIgnoreCase("NA")) {
                            value = field.getHelpText();
                            String key = field.getQuery();
                            currentField = new RequestParam(key, value, 1, 0);
                            offlineFieldList.add(currentField);
                        }else {
                            if (field.getPageCount() == 1 && TextUtils.isEmpty(value)) {
                                AppUtils.showToastText(context, "Please select " + field.getTitle());
                                return;
                            }
                            String key = field.getQuery();
                            currentField = new RequestParam(key, value, field.getMaxCount(), bucketType);
                            offlineFieldList.add(currentField);
                        }
                    }
                }
                // YardName comes from yardCode, which is set by the intent or by the yard picker,
                // and is added only for role "0" on "ve".
                if(loginRole.equalsIgnoreCase("0") && reqType.equalsIgnoreCase("ve")){
                    currentField = new RequestParam("YardName", yardCode, 1, 0);
                    offlineFieldList.add(currentField);
                }

                // Only "sr", "br" and "ro" send reqType, since these three share the outward
                // endpoint with "vd".
                if(reqType.equalsIgnoreCase("sr") || reqType.equalsIgnoreCase("br") || reqType.equalsIgnoreCase("ro")){
                    currentField = new RequestParam("reqType", reqType, 1, 0);
                    offlineFieldList.add(currentField);
                }

                // The fixed parameters are added with type 1 and bucket 0, so the upload task
                // copies them unchanged and uploads no file for them.
                currentField = new RequestParam("userid", loginId, 1, 0);
                offlineFieldList.add(currentField);
                currentField = new RequestParam("device_type", "0", 1, 0);
                offlineFieldList.add(currentField);
                currentField = new RequestParam("HitBy", "0", 1, 0);
                offlineFieldList.add(currentField);
                currentField = new RequestParam("ymsid", ymsId, 1, 0);
                offlineFieldList.add(currentField);
                currentField = new RequestParam("BranchCode", branchCode, 1, 0);
                offlineFieldList.add(currentField);
                currentField = new RequestParam("leadDate", leadDate, 1, 0);
                offlineFieldList.add(currentField);
                currentField = new RequestParam("app_version", "A - " + AppUtils.getVersionForCode(clientRole), 1, 0);
                offlineFieldList.add(currentField);

                // The coordinates are passed when the task is built. Everything after this point
                // runs in the callback, including the ymsId check, which is why a missing id is
                // only reported after the address lookup.
                new ReverseGeocodeTask(context, true, new ReverseGeocodeTask.AddressCallback() {
                    @Override
                    public void onAddress(String address) {
                        try {
                            currentField = new RequestParam("geoAddress", address, 1, 0);
                            offlineFieldList.add(currentField);
                            currentField = new RequestParam("Longitude", String.valueOf(longitude), 1, 0);
                            offlineFieldList.add(currentField);
                            currentField = new RequestParam("Latitude", String.valueOf(latitude), 1, 0);
                            offlineFieldList.add(currentField);
                            // ymsId has to be non-empty and must not be the text "NA" or "null".
                            // It names both the upload folder and the offline file.
                            if (ymsId.length() > 0 && !ymsId.equalsIgnoreCase("NA") && !ymsId.equalsIgnoreCase("null")) {
                                // With network, entryMode "1" is added and ImageUploadTask uploads
                                // the files and then posts.
                                if (NetworkUtils.isNetworkAvailable(context)) {
                                    currentField = new RequestParam("entryMode", "1", 1, 0);
                                    offlineFieldList.add(currentField);
                                    new ImageUploadTask(offlineFieldList).execute();
                                } else {
                                    // No network: queue the request as a local file for later upload
                                    currentField = new RequestParam("entryMode", "0", 1, 0);
                                    offlineFieldList.add(currentField);
                                    String folderPath ="";
                                    // "sr", "br", "ro" and "vd" all queue into the shared vd
                                    // folder. For example, clientName "X" with "br" gives
                                    // "/X/YMS/Offline/vd/" under the app's files directory.
                                    switch (reqType) {
                                        case "ve":
                                            folderPath = "/"+ clientName +"/YMS/Offline/ve/";
                                            break;
                                        case "ra":
                                            folderPath = "/"+ clientName +"/YMS/Offline/ra/";
                                            break;
                                        case "sr":
                                            folderPath = "/"+ clientName +"/YMS/Offline/vd/";
                                            break;
                                        case "br":
                                            folderPath = "/"+ clientName +"/YMS/Offline/vd/";
                                            break;
                                        case "ro":
                                            folderPath = "/"+ clientName +"/YMS/Offline/vd/";
                                            break;
                                        case "vd":
                                            folderPath = "/"+ clientName +"/YMS/Offline/vd/";
                                            break;
                                        case "ap":
                                            folderPath = "/"+ clientName +"/YMS/Offline/ap/";
                                            break;
                                        case "apc":
                                            folderPath = "/"+ clientName +"/YMS/Offline/apc/";
                                            break;
                                    }
                                    // Each parameter is saved as an object with key, value, type
                                    // and bucket_type. File parameters therefore still hold local
                                    // paths, and this branch leaves the captured files in place.
                                    JSONArray array = new JSONArray();
                                    for (RequestParam param : offlineFieldList) {
                                        JSONObject object = new JSONObject();
                                        object.put("key", param.getKey());
                                        object.put("value", param.getValue());
                                        object.put("type", param.getType());
                                        object.put("bucket_type", param.getBucketType());
                                        array.put(object);
                                    }
                                    AppUtils.createDirectory(context, folderPath);
                                    // The file is named after ymsId, so queuing the same entry
                                    // again writes to the same file name.
                                    String fileName = ymsId + ".json";
                                    String filePath = context.getFilesDir().getPath() + folderPath;
                                    try {
                                        if (AppUtils.writeEncryptedFile(filePath, fileName, array.toString())) {
                                            alertDialog = new CommonDialog(context, CommonDialog.DialogType.INFO_TYPE, getString(R.string.app_name), headerText.getText().toString() +" for agreement No. '" + contractNo +"'"+ " has queued for offline.", "Next", () -> {
                                                alertDialog.dismiss();
                                                // After a queued write, the stored request row is
                                                // deleted; "apc" entries are deleted under "ap" and
                                                // every other reqType under its own value.
                                                if(reqType.equalsIgnoreCase("apc"))
                                                    dbHelper.deleteRequest(ymsId,"ap","0",AppUtils.isSpecialCode(clientRole));
                                                else
                                                    dbHelper.deleteRequest(ymsId,reqType,"0",AppUtils.isSpecialCode(clientRole));
                                                returnToHome(4);
                                            });
                                            alertDialog.setCancelable(false);
                                            alertDialog.show();
                                        } else
                                            AppUtils.showToastText(context, "File not saved try again");
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            } else {
                                showErrorDialog(context, "YMS ID is required");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, latitude, longitude).execute();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs the uploads off the main thread and then hands the collected map to submitForm. The
     * upload folder is imageUploadPath, then leadDate, ymsId and reqType, each followed by a
     * slash. Parameters of type 12, 14 and 7 are treated as local files; every other parameter is
     * copied unchanged, and a later parameter with the same key replaces an earlier one.
     */
    private class ImageUploadTask extends AsyncTask<Void, Void, HashMap<String, String>> {
        private String lastPath;
        private List<RequestParam> params;
        /**
         * This map is the form body that submitForm receives. It carries the copied values, the
         * uploaded file references and the "photos" entry.
         */
        private HashMap<String, String> uploadedPaths = new HashMap<>();
        /**
         * Collects type-7 results by key and is added as a single "photos" string. It is "{}" when
         * there are no slots.
         */
        private JSONObject photosJson = new JSONObject();
        /**
         * Set when any exception stops the loop. onPostExecute then shows a toast and skips the
         * post, so the user can submit again.
         */
        private boolean uploadFailed;

        ImageUploadTask(List<RequestParam> params) {
            this.params = params;
        }

        @Override
        protected HashMap<String, String> doInBackground(Void... voids) {
            try {
                String path = imageUploadPath + leadDate + "/" + ymsId + "/" + reqType + "/";
                AppUtils.getFileTimestamp();
                for (RequestParam param : params) {
                    String paramKey = param.getKey();
                    String paramVal = param.getValue();
                    int paramType = param.getType();
                    int bucketType = param.getBucketType();
                    if (paramType == 12 || paramType == 14 || paramType == 7) {
                        File file = new File(paramVal);
                        String fileExt = paramVal.substring(paramVal.lastIndexOf(".") + 1);
                        if (file.exists()) {
                            String fileName = file.getName();
                            // The extension keeps its dot, and a name without one gets none. For
                            // example, key "Front" and "a.jpg" give "Front-", then the timestamp,
                            // then ".jpg".
                            String fileExtension = fileName.lastIndexOf(".") >= 0 ? fileName.substring(fileName.lastIndexOf(".")) : "";
                            String uploadFile = paramKey + "-" + AppUtils.getFileTimestamp() + fileExtension;
                            // For bucket type 1, the value returned by the public upload is
                            // stored. Any other bucket stores the upload key built here, not the
                            // value the private upload returns.
                            if (bucketType == 1) {
                                paramVal = S3ImageUploader.uploadToPublicBucket(context, file, path, uploadFile);
                                lastPath = paramVal;
                                if (paramType == 7)
                                    photosJson.put(paramKey, paramVal);
                                else
                                    uploadedPaths.put(paramKey, paramVal);
                            } else {
                                lastPath = S3ImageUploader.uploadToPrivateBucket(context, file, path, uploadFile);
                                if (paramType == 7)
                                    photosJson.put(paramKey, path + uploadFile);
                                else
                                    uploadedPaths.put(paramKey, path + uploadFile);
                            }
                        } else {
                            // A path that no longer exists is sent as "NA" and does not stop the
                            // upload.
                            if (paramType == 7)
                                photosJson.put(paramKey, "NA");
                            else
                                uploadedPaths.put(paramKey, "NA");
                        }
                    }else {
                        uploadedPaths.put(paramKey, paramVal);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                uploadFailed = true;
            }
            // This runs even after a failure, so "photos" is always present in the returned map.
            uploadedPaths.put("photos", photosJson.toString());
            return uploadedPaths;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The progress HUD is shown on the main thread before the uploads start and is
            // dismissed in onPostExecute.
            uploadProgressDialog = ProgressHud.show(context, "Image upload...",true, false);
        }

        @Override
        protected void onPostExecute(HashMap<String, String> params) {
            super.onPostExecute(params);
            try {
                if (uploadProgressDialog != null && uploadProgressDialog.isShowing())
                    uploadProgressDialog.dismiss();
                if (uploadFailed) {
                    AppUtils.showToastText(context, "Upload failed try again");
                    return;
                }
                // uploadedPaths is the same map that doInBackground returned, so the post carries
                // every collected value.
                submitForm(uploadedPaths);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
