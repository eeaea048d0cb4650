/*
 * Runs a full-screen camera screen that takes a single photo, a run of named photos, or vehicle
 * stock photos that each get a registration number. onCreate reads the launch extras, finds the
 * views, wires the buttons and opens the camera. The capture button calls takePicture, and the
 * JPEG callback hands the bytes to SaveImageTask, which writes the file and stamps it with the
 * location text. That task then either finishes with a result or, in stock mode, asks for a
 * registration number that is stored through YmsDatabaseHelper. The camera, its parameters, the
 * rotation fields and zoomLevel are shared by the open, switch and toggle handlers; the camera is
 * released in onStop and reopened in onResume, and in stock mode LoadStockTask loads saved items
 * into a searchable list.
 */
package com.telvotia.app.yms.screen;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.hardware.Camera;
import android.hardware.Camera.PictureCallback;
import android.hardware.Camera.ShutterCallback;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Surface;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ZoomControls;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.telvotia.app.yms.R;

import app.dialogs.CommonDialog;
import app.dialogs.ProgressHud;
import app.location.service.LocationService;
import app.audit.model.CodeLabel;
import app.audit.model.LprRecord;
import app.ui.StockRecyclerAdapter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import util.AppUtils;
import util.BackgroundJobScheduler;
import util.CameraPreview;
import util.ImageStamper;
import util.PrefHelper;
import util.YmsDatabaseHelper;

import tasks.AsyncTaskBase;

@SuppressLint("NewApi")
public class CameraActivity extends Activity {
    /**
     * Number of cameras reported by the device; openCamera does nothing when it is zero, and
     * onCreate shows the switch button only when it is above one.
     */
    protected int cameraCount;

    protected SurfaceView surfaceView = null;

    protected Button captureButton;

    protected Button flashButton;

    protected Button focusButton;

    protected Button helpButton;

    protected Button frontButton;

    protected int screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;

    /**
     * Starts on the back camera; the switch button flips it between back and front, and
     * SaveImageTask compares it with 1 to adjust the stamp rotation for the front camera.
     */
    protected int cameraId = Camera.CameraInfo.CAMERA_FACING_BACK;

    /**
     * The single open camera; it is null after onStop until onResume or restartPreview opens it
     * again, so handlers that run in between would find no camera.
     */
    private Camera camera;

    /**
     * Set by SaveImageTask in bulk mode when the current index is the last one in imageNameList.
     */
    protected Boolean isLastImage;

    /**
     * Mirrors whether the flash is in auto mode; the flash button uses it to choose between auto
     * and off.
     */
    protected Boolean isFlashOn = false;

    /**
     * Mirrors whether focus is in auto mode; the focus button uses it to choose between auto and
     * infinity.
     */
    protected Boolean isAutoFocusOn = false;

    /**
     * Blocks a second takePicture while a shot is being saved; SaveImageTask.onPostExecute clears
     * it again.
     */
    protected Boolean isCapturing = false;

    /**
     * Index of the current photo in bulk mode; it comes from the launch intent, SaveImageTask
     * moves it forward after each saved photo, and it picks the slot in imageNames and the label
     * from imageNameList.
     */
    protected int clickedImageIndex;

    /**
     * Rotation in degrees last applied to the preview and to the JPEG, computed in
     * setCameraOrientation and reused when stamping.
     */
    private int imageRotation = 0;

    /**
     * Display rotation turned into degrees (0, 90, 180 or 270) by setCameraOrientation.
     */
    private int deviceRotation = 0;

    /**
     * Mounting angle of the active camera sensor, read from its CameraInfo.
     */
    private int sensorOrientation;

    /**
     * Parameters object shared by the zoom, flash and focus handlers; each change is written back
     * with camera.setParameters and is replaced whenever a camera is opened.
     */
    private Camera.Parameters cameraParameters;

    /**
     * One result intent is reused for every way this screen finishes, so extras put on it earlier
     * stay on it.
     */
    private Intent resultIntent;

    private TextView nameView;
    private TextView stockCountView;
    private TextView loadingView;

    /**
     * Folder and file name of the last saved photo, set on the background thread by SaveImageTask
     * and joined with "/" wherever a full path is needed.
     */
    private String imageDir;

    private String imageFileName;

    /**
     * Stock items loaded by LoadStockTask; the submit button reads its size, so it stays null
     * until the list has been loaded once.
     */
    protected List<LprRecord> stockList;

    /**
     * Labels for each photo in bulk mode, taken from the "imageName" extra.
     */
    private List<String> imageNameList;

    /**
     * Saved paths for bulk mode, one slot per label; slots not yet captured stay null when the
     * array is returned.
     */
    private String[] imageNames;

    /**
     * Current zoom step, changed by 5 per press and shared by the zoom buttons of every camera
     * opened; it is not reset when the camera is switched.
     */
    private int zoomLevel = 0;

    /**
     * Last known coordinates, set to 0.0 in onCreate and updated only when a provider returns a
     * location.
     */
    private double latitude;
    private double longitude;

    private String imageQuality, displayName, ymsId;

    private CommonDialog alertDialog;

    private YmsDatabaseHelper stockRepository;

    private ProgressHud progressDialog;

    /**
     * Text stamped onto photos, built by fetchLocation as "latitude , longitude".
     */
    private String locationText;

    /**
     * Registration number typed for the current stock photo.
     */
    private String registrationNo;

    /**
     * Launch modes: bulk capture returns an array of paths, stock upload keeps photos here with
     * registration numbers, and compression picks which ImageStamper call runs.
     */
    private boolean isBulkCapture;
    private boolean isStockUpload;
    private boolean compressionEnabled;

    private Button submitButton;

    private EditText registrationEdit;
    private EditText searchEdit;
    /**
     * Current search listener on searchEdit, kept so populateStockList can remove it before adding
     * a new one.
     */
    private TextWatcher searchWatcher;

    private TextView countText;

    private TextView emptyView;

    private ImageView appLogo, rightToggle;

    private FrameLayout cameraLayout, stockCountFrame, submitFrame;

    private LinearLayout helpLayout, captureLayout, cameraPropertiesLayout, currentStockInfoLayout;

    private RelativeLayout stockLayout;

    private SwipeRefreshLayout swipeRefresh;

    private RecyclerView stockRecyclerView;

    private StockRecyclerAdapter stockAdapter;

    private CameraPreview cameraPreview;

    /**
     * Asks for coarse location on Marshmallow and later when it is missing, then returns; the
     * result arrives in onRequestPermissionsResult under request code 1, which calls
     * fetchLocation. When the permission is already granted, or on older versions, the location is
     * fetched at once.
     */
    private void checkLocationPermission() {
        if (AppUtils.isMarshmallowOrAbove()) {
            if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this,
                        new String[]{android.Manifest.permission.ACCESS_COARSE_LOCATION}, 1);
                return;
            }
        }
        fetchLocation();
    }

    /**
     * Tries the GPS provider first and falls back to the network provider; if both return null the
     * coordinates keep their earlier values. When location services are off it shows a dialog that
     * cannot be cancelled and sends the user to the system location settings.
     */
    private void fetchLocation() {
        if (AppUtils.isLocationEnabled(this)) {
            LocationService locationService = new LocationService(this);

            Location location = null;
            location = locationService.fetchLocation(LocationManager.GPS_PROVIDER, this);
            if (location != null) {
                latitude = location.getLatitude();
                longitude = location.getLongitude();
            } else {
                location = locationService.fetchLocation(LocationManager.NETWORK_PROVIDER, this);
                if (location != null) {
                    latitude = location.getLatitude();
                    longitude = location.getLongitude();
                }
            }

            // Non-zero values get five decimals and zero stays as "0.0"; for example 12.3456789
            // and 0.0 give "12.34568 , 0.0". Locale.ENGLISH keeps the decimal point a dot on every
            // device language.
            String latString = latitude != 0.0 ? String.format(Locale.ENGLISH, "%.5f", latitude) : String.valueOf(latitude);
            String lonString = longitude != 0.0 ? String.format(Locale.ENGLISH, "%.5f", longitude) : String.valueOf(longitude);
            locationText = latString + " , " + lonString;
        } else {
            // The listener dismisses through the alertDialog field, so this dialog must be stored
            // there before it is shown.
            alertDialog = new CommonDialog(this, CommonDialog.DialogType.INFO_TYPE,
                    getString(R.string.app_name), "Kindly enable GPS Location service", "Settings",
                    new CommonDialog.OnConfirmListener() {
                        @Override
                        public void onConfirm() {
                            alertDialog.dismiss();
                            Intent settings = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                            startActivity(settings);
                        }
                    });
            alertDialog.setCancelable(false);
            alertDialog.show();
        }
    }

    /**
     * Returns a single photo: the path, a false bulk flag and the index it was launched with.
     */
    private void finishWithResult(String resultPath, int clickedIndex) {
        resultIntent.putExtra("result", resultPath);
        resultIntent.putExtra("isBulkCapture", false);
        resultIntent.putExtra("clickedImage", clickedIndex);
        setResult(Activity.RESULT_OK, resultIntent);
        finish();
    }

    /**
     * Shows the list and hides the empty view, the reverse of showEmptyView.
     */
    private void showSearchResults() {
        searchEdit.setEnabled(true);
        stockRecyclerView.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
        swipeRefresh.setRefreshing(false);
    }

    /**
     * Prepares stock mode: hides the camera settings row and the name label, shows the stock count
     * and the "Vehicle N" label, and wires the registration field, the count and submit frames and
     * the help button.
     */
    private void setupStockUi() {
        cameraPropertiesLayout.setVisibility(View.GONE);
        nameView.setVisibility(View.GONE);

        currentStockInfoLayout.setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.VISIBLE);
        helpLayout.setVisibility(View.VISIBLE);

        stockCountView.setText(String.valueOf(stockRepository.countStockItems()));
        // The next vehicle number is the saved count plus one, so with 3 items saved the label
        // reads "Vehicle 4".
        loadingView.setText("Vehicle " + (stockRepository.countStockItems() + 1));

        registrationEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Reacts to the Enter key or the Done action. Returning true marks the action as
                // handled and keeps the field on screen for another try; returning false after a
                // save lets the default action run.
                if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) || actionId == EditorInfo.IME_ACTION_DONE) {
                    registrationNo = registrationEdit.getText().toString().trim();
                    // A number is accepted when it is "NA" or "UNREG" in any case, or has at least
                    // 8 characters; "KA01AB12" passes, "KA01" does not. Only numbers of 8 or more
                    // characters are checked for duplicates.
                    if (isStockUpload && ((registrationNo.equalsIgnoreCase("NA") || registrationNo.equalsIgnoreCase("UNREG"))
                            || registrationNo.length() >= 8)) {
                        if (registrationNo.length() >= 8 && stockRepository.hasRegNo(registrationNo)) {
                            AppUtils.showToastText(CameraActivity.this, "Registration already present in the system.");
                        } else {
                            // Stores the number with the full path of the photo just saved by
                            // SaveImageTask, then resets the screen for the next vehicle.
                            stockRepository.insertStockItem(registrationNo, imageDir + "/" + imageFileName);
                            resetCaptureView();
                            return false;
                        }
                    } else {
                        AppUtils.showToastText(CameraActivity.this, "Please Enter Valid Registration No");
                    }
                    return true;
                }
                return false;
            }
        });
        registrationEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Acts only when the changed text matches the field's current content by hash
                // code.
                if (s.hashCode() == registrationEdit.getText().hashCode()) {
                    String string = registrationEdit.getText().toString();
                    // before < count means characters were added, so pasted or typed symbols are
                    // removed; deleting text skips this step.
                    if (before < count) {
                        Pattern p = Pattern.compile("[A-Za-z0-9]");
                        for (int i = 0; i < string.length(); i++) {
                            String isStringCharacter = String.valueOf(s.charAt(i));
                            Matcher m = p.matcher(isStringCharacter);
                            if (!m.matches()) {
                                // The listener is removed around setText so that replacing the
                                // text does not call this same method again while it runs; the
                                // cursor is then moved to the end.
                                registrationEdit.removeTextChangedListener(this);
                                registrationEdit.setText(string.replaceAll("[^A-Za-z0-9]", ""));
                                registrationEdit.addTextChangedListener(this);
                                registrationEdit.setSelection(registrationEdit.getText().length());
                            }
                        }
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Upper-cases the text, so "ka01ab" becomes "KA01AB". setText calls this listener
                // again, but the second pass finds the text already upper case and stops, which
                // ends the loop.
                if (s.hashCode() == registrationEdit.getText().hashCode()) {
                    if (!s.toString().equals(s.toString().toUpperCase())) {
                        registrationEdit.setText(s.toString().toUpperCase());
                    }
                    registrationEdit.setSelection(registrationEdit.getText().length());
                }
            }
        });

        // Opens the stock list only when at least one item is saved. The window leaves full screen
        // so the list has room, and the search text is cleared before LoadStockTask loads the
        // items.
        stockCountFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (stockRepository.countStockItems() > 0) {
                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                    getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                    cameraLayout.setVisibility(View.GONE);
                    stockLayout.setVisibility(View.VISIBLE);
                    searchEdit.setText("");
                    new LoadStockTask().execute();
                } else {
                    AppUtils.showToastText(CameraActivity.this, "Stock Not available.");
                }
            }
        });

        // Does the same as the stock count frame: both open the stock list.
        submitFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (stockRepository.countStockItems() > 0) {
                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                    getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                    cameraLayout.setVisibility(View.GONE);
                    stockLayout.setVisibility(View.VISIBLE);
                    searchEdit.setText("");
                    new LoadStockTask().execute();
                } else {
                    AppUtils.showToastText(CameraActivity.this, "Stock Not available.");
                }
            }
        });


        helpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds five help pages from drawable resource ids, each turned into a string and
                // put in a CodeLabel with the value 2, and opens GalleryDialogActivity with them
                // under the "files" extra.
                ArrayList<CodeLabel> imageFiles = new ArrayList<>();
                CodeLabel label1 = new CodeLabel(2, String.valueOf(R.drawable.stockcount1));
                CodeLabel label2 = new CodeLabel(2, String.valueOf(R.drawable.stockcount2));
                CodeLabel label3 = new CodeLabel(2, String.valueOf(R.drawable.stockcount3));
                CodeLabel label4 = new CodeLabel(2, String.valueOf(R.drawable.stockcount4));
                CodeLabel label5 = new CodeLabel(2, String.valueOf(R.drawable.stockcount5));

                imageFiles.add(label1);
                imageFiles.add(label2);
                imageFiles.add(label3);
                imageFiles.add(label4);
                imageFiles.add(label5);

                Intent intent = new Intent(CameraActivity.this, GalleryDialogActivity.class);
                intent.putParcelableArrayListExtra("files", imageFiles);
                startActivity(intent);
            }
        });

    }

    /**
     * Fills the list on the UI thread after LoadStockTask. A new adapter is built each time, and
     * the old search listener is removed first, so typing filters only the current adapter and
     * does not run once for each earlier load. An empty list, or any exception, shows the empty
     * view.
     */
    private void populateStockList(List<LprRecord> lprList) {
        try {
            if (lprList.size() > 0) {
                showSearchResults();
                // The header count reads "- N", for example "- 12" for twelve items.
                countText.setText("- " + String.valueOf(lprList.size()));
                stockAdapter = new StockRecyclerAdapter(this, lprList, countText, false);
                RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
                stockRecyclerView.setLayoutManager(layoutManager);
                // Caches a view for every row, so rows are not rebuilt while scrolling.
                stockRecyclerView.setItemViewCacheSize(lprList.size());
                stockRecyclerView.setAdapter(stockAdapter);
                stockAdapter.notifyDataSetChanged();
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
                        stockAdapter.filterItems(s.toString());
                    }
                };
                searchEdit.addTextChangedListener(searchWatcher);
            } else {
                showEmptyView();
            }
        } catch (Exception e) {
            e.printStackTrace();
            showEmptyView();
        }
    }

    /**
     * Shows the bulk label at imgIndex; nothing happens outside bulk mode, where imageNameList is
     * null.
     */
    private void showVehicleName(int imgIndex) {
        if (nameView != null && imageNameList != null) {
            nameView.setText(imageNameList.get(imgIndex));
        }
    }

    /**
     * Disables search, hides the list and sets the header count to the zero string.
     */
    private void showEmptyView() {
        searchEdit.setEnabled(false);
        stockRecyclerView.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);
        swipeRefresh.setRefreshing(false);
        countText.setText(R.string.zero);
    }


    /**
     * Passes the saved "login_role" preference to BackgroundJobScheduler.
     */
    private void openHomeByRole() {
        BackgroundJobScheduler.scheduleBackgroundJob(this,
                PrefHelper.getStringPref(AppConfig.getInstance(), "login_role"));
    }

    /**
     * Returns stock mode to the capture state: refreshes the count and "Vehicle N" label, shows
     * the capture controls again and clears and hides the registration field.
     */
    private void resetCaptureView() {
        stockCountView.setText(String.valueOf(stockRepository.countStockItems()));
        loadingView.setText("Vehicle " + (stockRepository.countStockItems() + 1));

        captureLayout.setVisibility(View.VISIBLE);
        registrationEdit.setText("");
        registrationEdit.setVisibility(View.GONE);
    }

    /**
     * Opens the camera with the given id, sets the preview and JPEG rotation, then sets up zoom,
     * flash and focus for that camera before starting the preview and handing the camera to
     * cameraPreview. Camera.open throws a RuntimeException when the camera cannot be opened, and
     * that is caught here, leaving camera null so onResume or restartPreview tries again.
     */
    public void openCamera(int cameraId, int cameraCount) {
        try {
            if (cameraCount > 0) {

                camera = Camera.open(cameraId);
                cameraParameters = camera.getParameters();
                setCameraOrientation(cameraId, camera);
                final ZoomControls zoomControls = (ZoomControls) findViewById(R.id.CAMERA_ZOOM_CONTROLS);
                if (cameraParameters.isZoomSupported()) {
                    // Zoom only goes up to half of the camera's maximum, in steps of 5. The check
                    // runs before each step, so with a maximum of 30 the levels are 0, 5, 10 and
                    // 15, and with a maximum of 32 (midpoint 16) a press at 15 moves to 20.
                    final int midZoom = cameraParameters.getMaxZoom() / 2;
                    zoomControls.setIsZoomInEnabled(true);
                    zoomControls.setIsZoomOutEnabled(true);
                    zoomControls.setOnZoomInClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (zoomLevel < midZoom) {
                                zoomLevel = zoomLevel + 5;
                                cameraParameters.setZoom(zoomLevel);
                                camera.setParameters(cameraParameters);
                            }
                        }
                    });
                    zoomControls.setOnZoomOutClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Zoom out stops once the level is no longer above 0.
                            if (zoomLevel > 0) {
                                zoomLevel = zoomLevel - 5;
                                cameraParameters.setZoom(zoomLevel);
                                camera.setParameters(cameraParameters);

                            }
                        }
                    });

                }
                try {
                    List<String> supportedFlashMode = cameraParameters.getSupportedFlashModes();
                    if (supportedFlashMode != null) {
                        // Auto flash is used when supported and the flash button is shown;
                        // otherwise the button is hidden. When the mode list is null the button
                        // keeps its layout visibility.
                        if (supportedFlashMode.contains(Camera.Parameters.FLASH_MODE_AUTO)) {
                            isFlashOn = true;
                            flashButton.setBackground(getResources().getDrawable(R.drawable.flash));
                            cameraParameters.setFlashMode(Camera.Parameters.FLASH_MODE_AUTO);
                            camera.setParameters(cameraParameters);
                            flashButton.setVisibility(View.VISIBLE);
                        } else {
                            flashButton.setVisibility(View.GONE);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    List<String> supportedFocusMode = cameraParameters.getSupportedFocusModes();
                    if (supportedFocusMode != null) {
                        // Auto focus is used when supported; otherwise a toast tells the user.
                        // Failures in the flash or focus setup are caught on their own so that the
                        // preview still starts.
                        if (supportedFocusMode.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
                            focusButton.setBackground(getResources().getDrawable(R.drawable.focus));
                            isAutoFocusOn = true;
                            cameraParameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
                            camera.setParameters(cameraParameters);
                        } else {
                            isAutoFocusOn = false;
                            AppUtils.showToastText(getApplicationContext(), "Auto Focus Not Available");
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                camera.startPreview();
                cameraPreview.setCamera(camera);
            }
        } catch (RuntimeException exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Works out the rotation that makes the preview upright and applies the same value to saved
     * JPEGs. The display rotation constant is turned into degrees and combined with the sensor
     * angle; the front camera formula also undoes its mirror.
     */
    public void setCameraOrientation(int cameraId, Camera camera) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        int displayRotation = getWindowManager().getDefaultDisplay().getRotation();
        switch (displayRotation) {
            case Surface.ROTATION_0:
                deviceRotation = 0;
                break;
            case Surface.ROTATION_90:
                deviceRotation = 90;
                break;
            case Surface.ROTATION_180:
                deviceRotation = 180;
                break;
            case Surface.ROTATION_270:
                deviceRotation = 270;
                break;
        }
        sensorOrientation = info.orientation;
        // For the back camera: (sensor - device + 360) % 360, so sensor 90 with the device upright
        // gives 90 and with the device turned 90 gives 0. For the front camera: (360 - (sensor +
        // device) % 360) % 360, so sensor 270 upright gives 90.
        int rotation = info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT ? (360 - ((sensorOrientation + deviceRotation) % 360)) % 360 : (sensorOrientation - deviceRotation + 360) % 360;
        camera.setDisplayOrientation(rotation);
        imageRotation = rotation;
        Camera.Parameters parameters = camera.getParameters();
        if (parameters != null) {
            String orientation = (deviceRotation == 90 && deviceRotation == 270) ? "portrait" : "landscape";
            parameters.set("orientation", orientation);
            // setRotation makes the camera write the JPEG with this rotation; the value is also
            // kept in imageRotation for stamping.
            parameters.setRotation(imageRotation);
            camera.setParameters(parameters);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            super.onActivityResult(requestCode, resultCode, data);
            // Request code 111 brings back a retaken photo for one stock row: when the returned
            // path is an existing file, the adapter row at the returned position is given the new
            // path. Any error, such as a missing extra or no adapter yet, is caught and logged.
            if (requestCode == 111) {
                if (resultCode == Activity.RESULT_OK) {
                    String clickedImageFile = data.getStringExtra("result");
                    File cameraFile = new File(clickedImageFile);
                    if (cameraFile.isFile()) {
                        int clickedAdapterPosition = data.getIntExtra("clickedImage", 0);
                        stockAdapter.updateImagePath(clickedAdapterPosition, clickedImageFile);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        // Back returns what has been captured so far: in bulk mode the whole path array with empty
        // slots left null, otherwise the last saved path.
        if (isBulkCapture) {
            resultIntent.putExtra("result", imageNames);
            resultIntent.putExtra("isBulkCapture", true);
            setResult(Activity.RESULT_OK, resultIntent);
            finish();
        } else {
            finishWithResult(imageDir + "/" + imageFileName, clickedImageIndex);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Rotation is applied again for the current camera after a configuration change, and the
        // bulk label is shown again.
        setCameraOrientation(cameraId, camera);
        showVehicleName(clickedImageIndex);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title is removed before setContentView, because window features must be requested
        // before content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        try {
            getWindow().addFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            // Follows the sensor, so the screen can rotate and setCameraOrientation must recompute
            // the preview rotation.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
            setContentView(R.layout.activity_camera);

            // Location is cleared to 0.0 and then requested, so the stamp text is ready before the
            // first capture unless the permission prompt is still open.
            stockRepository = new YmsDatabaseHelper(this);

            latitude = 0.0;
            longitude = 0.0;
            checkLocationPermission();

            // Each mode flag needs the extra to be present and true; a missing extra means false.
            isStockUpload = getIntent().hasExtra("isStockUpload") &&
                    getIntent().getBooleanExtra("isStockUpload", false);
            isBulkCapture = getIntent().hasExtra("isBulkCapture") &&
                    getIntent().getBooleanExtra("isBulkCapture", false);
            if (getIntent().hasExtra("clickedImage")) {
                clickedImageIndex = getIntent().getIntExtra("clickedImage", 0);
            }
            if (getIntent().hasExtra("displayName")) {
                displayName = getIntent().getStringExtra("displayName");
            }
            // Defaults when extras are missing: quality "85", compression on, and an empty ymsId,
            // which makes file names start with "_".
            if (getIntent().hasExtra("imageQuality")) {
                imageQuality = getIntent().getStringExtra("imageQuality");
            } else {
                imageQuality = "85";
            }
            if (getIntent().hasExtra("compressionStatus")) {
                compressionEnabled = getIntent().getBooleanExtra("compressionStatus", true);
            } else {
                compressionEnabled = true;
            }
            if (getIntent().hasExtra("ymsId")) {
                ymsId = getIntent().getStringExtra("ymsId");
            } else {
                ymsId = "";
            }
            //if bulk capture, then let us get an array of names to show
            if (isBulkCapture && getIntent().hasExtra("clickedImage")) {
                imageNameList = getIntent().getStringArrayListExtra("imageName");
                imageNames = new String[imageNameList.size()];
            }
            resultIntent = new Intent();
            isFlashOn = false;
            isAutoFocusOn = false;
            isCapturing = false;

            currentStockInfoLayout = findViewById(R.id.layout_currentstockinfo);
            stockCountFrame = findViewById(R.id.frame_stockCount);
            stockCountView = findViewById(R.id.txt_stock_count);
            submitFrame = findViewById(R.id.frame_submit);
            registrationEdit = findViewById(R.id.et_registration_no);
            loadingView = findViewById(R.id.tvLoading);

            helpLayout = findViewById(R.id.layout_help);
            helpButton = findViewById(R.id.btnHelp);

            cameraPropertiesLayout = findViewById(R.id.layout_cameraprop);
            captureLayout = findViewById(R.id.layout_capture);
            captureButton = findViewById(R.id.btnCapture);
            flashButton = findViewById(R.id.btnFlash);
            focusButton = findViewById(R.id.btnAutoFouse);
            frontButton = findViewById(R.id.btnFront);

            surfaceView = findViewById(R.id.surfaceView);
            nameView = findViewById(R.id.tvName);

            // The preview view is created around the layout's SurfaceView and added to the main
            // layout to fill it; the focus button stays hidden in every mode.
            cameraPreview = new CameraPreview(this, surfaceView);
            cameraPreview.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));

            LinearLayout mainLay = findViewById(R.id.layout);
            mainLay.addView(cameraPreview);
            cameraPreview.setKeepScreenOn(true);
            focusButton.setVisibility(View.GONE);

            Log.e("stockupload", isStockUpload + "");
            // Stock mode finds the list screen views, turns the app logo into a back arrow that
            // returns to the camera, and wires pull-to-refresh and submit before setupStockUi
            // finishes the camera side.
            if (isStockUpload) {
                Log.e("stockupload", "true");
                cameraLayout = findViewById(R.id.camera_layout);
                stockLayout = findViewById(R.id.stock_layout);

                appLogo = findViewById(R.id.app_logo);
                rightToggle = findViewById(R.id.rightToggle);
                countText = findViewById(R.id.txt_count);
                stockRecyclerView = findViewById(R.id.recycler_view);
                emptyView = findViewById(R.id.empty_view);
                searchEdit = findViewById(R.id.edtxt_search);
                searchEdit.setText("");
                searchEdit.setVisibility(View.VISIBLE);
                swipeRefresh = findViewById(R.id.swipe_refresh);

                submitButton = findViewById(R.id.btn_submit);

                appLogo.setImageResource(R.drawable.ic_ab_up_compat);
                rightToggle.setVisibility(View.GONE);

                searchEdit.setHint(R.string.registration_no);

                appLogo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                        stockLayout.setVisibility(View.GONE);
                        cameraLayout.setVisibility(View.VISIBLE);
                        resetCaptureView();
                    }
                });

                // A pull clears the search, stops the spinner at once and reloads through
                // LoadStockTask, whose progress dialog shows the wait instead.
                swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        searchEdit.setText("");
                        swipeRefresh.setRefreshing(false);
                        new LoadStockTask().execute();
                    }
                });

                submitButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Submit asks for confirmation first. Confirming saves "stockUploadStatus"
                        // as true, runs openHomeByRole and finishes with RESULT_OK. It reads
                        // stockList, which is only filled once the list has been loaded.
                        if (stockList.size() > 0) {
                            alertDialog = new CommonDialog(CameraActivity.this, CommonDialog.DialogType.CUSTOM_TYPE,
                                    getString(R.string.app_name), "Are you sure? You want to submit current month stock",
                                    "Cancel", "Ok",
                                    new CommonDialog.OnYesNoListener() {
                                        @Override
                                        public void onPositive() {
                                            alertDialog.dismiss();
                                            PrefHelper.putBooleanPref(AppConfig.getInstance(), "stockUploadStatus", true);
                                            openHomeByRole();
                                            setResult(Activity.RESULT_OK, resultIntent);
                                            finish();
                                        }

                                        @Override
                                        public void onNegative() {
                                            alertDialog.dismiss();
                                        }
                                    });
                            alertDialog.show();
                        } else {
                            AppUtils.showToastText(CameraActivity.this, "Stock is empty!");
                        }
                    }
                });
                setupStockUi();
            } else {
                Log.e("stockupload", "false");
                // Outside stock mode the label shows the display name, or in bulk mode the label
                // for the current index.
                if (!isBulkCapture) {
                    nameView.setText(displayName);
                } else {
                    showVehicleName(clickedImageIndex);
                }
            }


            cameraCount = Camera.getNumberOfCameras();
            if (cameraCount > 1) {
                frontButton.setVisibility(View.VISIBLE);
            } else {
                frontButton.setVisibility(View.GONE);
            }
            // Reads the configuration orientation.
            screenOrientation = getResources().getConfiguration().orientation;
            captureButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Capture needs location services on; if they are off the permission and
                    // location check runs again and no picture is taken.
                    if (AppUtils.isLocationEnabled(CameraActivity.this)) {
                        // The first press marks a capture in progress and calls takePicture with
                        // the three callbacks below. A press while a capture is in progress clears
                        // the flag and icon but does not stop the pending picture.
                        if (isCapturing == false) {
                            isCapturing = true;
                            captureButton.setBackground(getResources().getDrawable(R.drawable.camera));
                            try {
                                if (isStockUpload) {
                                    loadingView.setText(R.string.please_wait);
                                } else {
                                    nameView.setText(R.string.please_wait);
                                }
                                camera.takePicture(shutterCallback, rawPictureCallback, jpegPictureCallback);
                            } catch (Exception exception) {
                                exception.printStackTrace();
                            }

                        } else {
                            isCapturing = false;
                            captureButton.setBackground(getResources().getDrawable(R.drawable.dcamera));
                        }
                    } else {
                        checkLocationPermission();
                    }
                }
            });

            // Toggles focus between auto and infinity, each only when the camera lists that mode;
            // otherwise the state is left as it is. When the camera gives no focus mode list, the
            // contains calls here have nothing to check.
            focusButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    List<String> supportedFocusModes = cameraParameters.getSupportedFocusModes();
                    String focusMode = "";
                    if (isAutoFocusOn == false) {
                        if (supportedFocusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
                            focusMode = Camera.Parameters.FOCUS_MODE_AUTO;
                            focusButton.setBackground(getResources().getDrawable(R.drawable.focus));
                            isAutoFocusOn = true;
                        } else {
                            isAutoFocusOn = false;
                            AppUtils.showToastText(getApplicationContext(), "Auto Focuse Not Available");
                            return;
                        }
                    } else {
                        if (supportedFocusModes.contains(Camera.Parameters.FOCUS_MODE_INFINITY)) {
                            focusMode = Camera.Parameters.FOCUS_MODE_INFINITY;
                            focusButton.setBackground(getResources().getDrawable(R.drawable.dfocus));
                            isAutoFocusOn = false;
                        } else {
                            return;
                        }
                    }
                    cameraParameters.setFocusMode(focusMode);
                    camera.setParameters(cameraParameters);
                }
            });

            // Toggles flash between auto and off, each only when the camera lists that mode; with
            // no mode list at all it only shows a toast.
            flashButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    List<String> supportedFlashModes = cameraParameters.getSupportedFlashModes();
                    String flashMode = "";
                    if (supportedFlashModes == null) {
                        AppUtils.showToastText(getApplicationContext(), "Flash is Not available");
                    } else {
                        if (isFlashOn == false) {
                            if (supportedFlashModes.contains(Camera.Parameters.FLASH_MODE_AUTO)) {
                                flashMode = Camera.Parameters.FLASH_MODE_AUTO;
                                isFlashOn = true;
                                flashButton.setBackground(getResources().getDrawable(R.drawable.flash));
                            } else {
                                return;
                            }
                        } else {
                            if (supportedFlashModes.contains(Camera.Parameters.FLASH_MODE_OFF)) {
                                flashMode = Camera.Parameters.FLASH_MODE_OFF;
                                isFlashOn = false;
                                flashButton.setBackground(getResources().getDrawable(R.drawable.dflash));
                            } else {
                                return;
                            }
                        }
                        cameraParameters.setFlashMode(flashMode);
                        camera.setParameters(cameraParameters);
                    }
                }
            });
            // Releases the current camera and opens the other one. With a single camera the id
            // stays the same and that camera is reopened. The setup repeats openCamera's zoom,
            // flash and focus steps for the new camera.
            frontButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    camera.stopPreview();
                    cameraPreview.setCamera(null);
                    camera.release();
                    if (Camera.getNumberOfCameras() > 1) {
                        if (cameraId == Camera.CameraInfo.CAMERA_FACING_BACK) {
                            cameraId = Camera.CameraInfo.CAMERA_FACING_FRONT;
                        } else {
                            cameraId = Camera.CameraInfo.CAMERA_FACING_BACK;
                        }
                    }
                    // Camera.open can throw here when the camera cannot be opened; unlike
                    // openCamera this handler does not catch it.
                    camera = Camera.open(cameraId);
                    cameraParameters = camera.getParameters();
                    setCameraOrientation(cameraId, camera);
                    final ZoomControls zoomControls = (ZoomControls) findViewById(R.id.CAMERA_ZOOM_CONTROLS);

                    if (cameraParameters.isZoomSupported()) {
                        final int midZoom = cameraParameters.getMaxZoom() / 2;
                        zoomControls.setIsZoomInEnabled(true);
                        zoomControls.setIsZoomOutEnabled(true);
                        zoomControls.setOnZoomInClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (zoomLevel < midZoom) {
                                    zoomLevel = zoomLevel + 5;
                                    cameraParameters.setZoom(zoomLevel);
                                    camera.setParameters(cameraParameters);
                                }
                            }
                        });
                        zoomControls.setOnZoomOutClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (zoomLevel > 0) {
                                    zoomLevel = zoomLevel - 5;
                                    cameraParameters.setZoom(zoomLevel);
                                    camera.setParameters(cameraParameters);
                                }
                            }
                        });
                    }
                    try {
                        List<String> supportedFlashMode = cameraParameters.getSupportedFlashModes();
                        if (supportedFlashMode != null) {
                            if (supportedFlashMode.contains(Camera.Parameters.FLASH_MODE_AUTO)) {
                                isFlashOn = true;
                                flashButton.setBackground(getResources().getDrawable(R.drawable.flash));
                                cameraParameters.setFlashMode(Camera.Parameters.FLASH_MODE_AUTO);
                                camera.setParameters(cameraParameters);
                                flashButton.setVisibility(View.VISIBLE);
                            } else {
                                flashButton.setVisibility(View.GONE);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        List<String> supportedFocusMode = cameraParameters.getSupportedFocusModes();
                        if (supportedFocusMode != null) {
                            if (supportedFocusMode.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
                                focusButton.setBackground(getResources().getDrawable(R.drawable.focus));
                                isAutoFocusOn = true;
                                cameraParameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
                                camera.setParameters(cameraParameters);
                            } else {
                                isAutoFocusOn = false;
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        // The new camera must be given the shared preview surface holder from
                        // CameraPreview before startPreview.
                        camera.setPreviewDisplay(CameraPreview.previewHolder);
                    } catch (IOException exception) {
                        exception.printStackTrace();
                    }
                    camera.startPreview();
                    cameraPreview.setCamera(camera);
                }
            });
            // Opened last, after every button and view it depends on has been wired.
            openCamera(cameraId, cameraCount);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Request code 1 belongs to the location request made in checkLocationPermission.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length == 1
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    fetchLocation();
                } else {
                    // When permission is refused or the request is cancelled, the check runs
                    // again only while the system still allows asking again.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                            android.Manifest.permission.ACCESS_COARSE_LOCATION)) {
                        checkLocationPermission();
                    }
                }
                return;
            }

            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * The shutter and raw callbacks do nothing; only the JPEG callback is used.
     */
    ShutterCallback shutterCallback = new ShutterCallback() {
        public void onShutter() {
        }
    };

    PictureCallback rawPictureCallback = new PictureCallback() {
        public void onPictureTaken(byte[] arg0, Camera arg1) {
        }
    };

    /**
     * Saving runs on a background task. The preview is restarted at once, because the camera stops
     * its preview after taking a picture.
     */
    PictureCallback jpegPictureCallback = new PictureCallback() {
        public void onPictureTaken(final byte[] data, Camera arg1) {
            new SaveImageTask().execute(data);
            restartPreview();
        }
    };

    /**
     * Restarts the preview after a shot and resets the capture icon; if the camera was released in
     * the meantime it is opened again instead.
     */
    private void restartPreview() {
        captureButton.setBackground(getResources().getDrawable(R.drawable.dcamera));
        if (camera != null) {
            camera.startPreview();
            cameraPreview.setCamera(camera);
        } else {
            cameraCount = Camera.getNumberOfCameras();
            openCamera(cameraId, cameraCount);
        }
    }

    /**
     * Reopens the camera that onStop released; the cameraPreview check skips this when onCreate
     * failed before building the preview.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (camera == null && cameraPreview != null) {
            cameraCount = Camera.getNumberOfCameras();
            openCamera(cameraId, cameraCount);
        }
    }

    /**
     * Releasing the camera in onStop frees it for other apps, and camera is set to null so
     * onResume knows to reopen it.
     */
    @Override
    protected void onStop() {
        if (camera != null) {
            camera.stopPreview();
            cameraPreview.setCamera(null);
            camera.release();
            camera = null;
        }
        super.onStop();
    }

    /**
     * Writes the JPEG bytes, stamps the image, and in single or bulk mode records the path and
     * decides whether to finish. On any failure it returns "NoImg" with RESULT_CANCELED and closes
     * the screen. onPostExecute then resets the UI for the next shot.
     */
    private class SaveImageTask extends AsyncTask<byte[], Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(byte[]... data) {
            try {
                // On Android 11 and later the app's own Documents folder is used; on older
                // versions, the root of external storage. The folder named after the app is
                // created when it is missing.
                final File file = Build.VERSION.SDK_INT >= Build.VERSION_CODES.R ?
                        new ContextWrapper(getApplicationContext())
                                .getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS) :
                        Environment.getExternalStorageDirectory();
                imageDir = file.getAbsolutePath() + "/" + getResources().getString(R.string.app_name);
                final File dir = new File(imageDir);
                if (!dir.exists()) {
                    dir.mkdirs();
                }

                // Stock photos are named from a random UUID plus the current milliseconds; other
                // photos use ymsId plus the milliseconds, for example "42_1700000000000.jpg" when
                // ymsId is "42".
                if (isStockUpload) {
                    String unique = UUID.randomUUID().toString();
                    imageFileName = String.format("%s.jpg", unique + "_" + System.currentTimeMillis());
                } else {
                    imageFileName = String.format("%s.jpg", ymsId + "_" + System.currentTimeMillis());
                }
                File imgFile = new File(dir, imageFileName);
                FileOutputStream fos = new FileOutputStream(imgFile);
                fos.write(data[0]);
                fos.flush();
                fos.close();

                Log.e("image cameraid", "" + cameraId);
                Log.e("image dev ori", "" + deviceRotation);
                Log.e("image sen ori", "" + sensorOrientation);
                Log.e("image img rot", "" + imageRotation);

                int stampRotation = imageRotation;
                // For camera id 1 (the front camera) with the device upright, the stamp rotation
                // gets 180 extra, so an imageRotation of 90 becomes 270.
                if (deviceRotation == 0 && cameraId == 1) {
                    stampRotation += 180;
                }

                // With compression on, the saved path, quality, camera id and rotation values go
                // to rotateAndStampImage; with it off, only the path and location text go to
                // compressStampedImage.
                if (compressionEnabled) {
                    ImageStamper.rotateAndStampImage(getApplicationContext(), imageDir + "/"
                            + imageFileName, imageQuality, cameraId, deviceRotation,
                            sensorOrientation, stampRotation, locationText);
                } else {
                    ImageStamper.compressStampedImage(getApplicationContext(), imageDir + "/"
                            + imageFileName, locationText);
                }

                if (!isStockUpload) {
                    if (isBulkCapture) {
                        // The last index ends the run: with 4 labels, index 3 finishes with the
                        // full path array, while indexes 0 to 2 store their path and move to the
                        // next label.
                        isLastImage = clickedImageIndex >= imageNameList.size() - 1 ? true : false;
                        imageNames[clickedImageIndex] = imageDir + "/" + imageFileName;

                        if (isLastImage) {
                            resultIntent.putExtra("result", imageNames);
                            resultIntent.putExtra("isBulkCapture", true);
                            setResult(Activity.RESULT_OK, resultIntent);
                            finish();
                        } else {
                            isCapturing = false;
                            clickedImageIndex++;
                        }
                    } else {
                        finishWithResult(imageDir + "/" + imageFileName, clickedImageIndex);
                    }
                }
            } catch (Exception exception) {
                // The cancelled result carries "NoImg" instead of a path, so the caller can tell
                // no photo was saved.
                resultIntent.putExtra("result", "NoImg");
                setResult(Activity.RESULT_CANCELED, resultIntent);
                finish();
                exception.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Capture is allowed again. In stock mode the capture controls are replaced by the
            // registration field with the keyboard shown, and the number is saved on Done.
            // Otherwise the label returns to the display name or, in bulk mode, to the next
            // photo's label.
            isCapturing = false;
            if (isStockUpload) {
                loadingView.setText("Vehicle " + (stockRepository.countStockItems() + 1));
                captureLayout.setVisibility(View.GONE);
                registrationEdit.setVisibility(View.VISIBLE);
                registrationEdit.requestFocus();

                InputMethodManager inputMethodManager = (InputMethodManager) CameraActivity.this.getSystemService(Activity.INPUT_METHOD_SERVICE);
                inputMethodManager.showSoftInput(registrationEdit, InputMethodManager.SHOW_IMPLICIT);
            } else if (!isBulkCapture) {
                nameView.setText(displayName);
            } else {
                showVehicleName(clickedImageIndex);
            }
        }
    }

    /**
     * Reads every saved stock item off the UI thread behind a progress dialog, then closes the
     * dialog and fills the list on the UI thread.
     */
    private class LoadStockTask extends AsyncTaskBase<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = ProgressHud.show(CameraActivity.this,
                    "", true, false);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            stockList = stockRepository.getAllStockItems();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            populateStockList(stockList);
        }
    }
}
