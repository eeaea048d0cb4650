/*
 * Runs a camera screen built on the camera2 API that shows a live preview, takes one JPEG still
 * per button press, writes it to storage and hands the file path back to the caller or to a local
 * stock list. onResume starts a handler thread. Once the TextureView has a surface, openCamera
 * picks a camera and preview size and opens the device. The open callback builds a repeating
 * preview session. takePicture swaps in a capture session with an ImageReader, whose listener
 * saves the bytes and calls onPictureSaved. That rebuilds the preview, and updatePreview decides
 * whether the activity finishes. Intent extras choose single, bulk (a list of names and paths) or
 * stock-upload mode (registration numbers stored through YmsDatabaseHelper). All of this state
 * lives in shared fields, and the cameraLock semaphore orders opening against closing.
 */
package com.telvotia.app.yms.screen;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.TotalCaptureResult;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.location.Location;
import android.location.LocationManager;
import android.media.Image;
import android.media.ImageReader;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.Size;
import android.util.SparseIntArray;
import android.view.KeyEvent;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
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

import util.AppUtils;
import util.BackgroundJobScheduler;
import util.ImageStamper;
import util.PrefHelper;
import util.YmsDatabaseHelper;

import tasks.AsyncTaskBase;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

/**
 * Activity that keeps camera, capture and stock-list state in instance fields. onCreate reads the
 * intent extras and binds the views, onResume and onPause open and close the camera, and the UI
 * thread and the "CameraBackground" handler thread both read and write these fields.
 */
@SuppressLint("NewApi")
public class CameraActivityNew extends Activity {
    /**
     * Keyed by the Surface rotation constants 0..3 (ROTATION_0..ROTATION_270), giving a base angle
     * in degrees for the back camera. getJpegOrientation adds the sensor orientation to it. For
     * example, key 0 gives 90.
     */
    private static final SparseIntArray BACK_ORIENTATION_MAP = new SparseIntArray();
    /**
     * Same keys as the back map, with front-camera angles. For ROTATION_0, getJpegOrientation adds
     * a further 180 on top of the 270 stored here.
     */
    private static final SparseIntArray FRONT_ORIENTATION_MAP = new SparseIntArray();


    static {
        // Keys are the raw rotation values from Display.getRotation, so the lookups need no
        // conversion to degrees first.
        BACK_ORIENTATION_MAP.append(0, 90);
        BACK_ORIENTATION_MAP.append(1, 0);
        BACK_ORIENTATION_MAP.append(2, 270);
        BACK_ORIENTATION_MAP.append(3, 180);

        FRONT_ORIENTATION_MAP.append(0, 270);
        FRONT_ORIENTATION_MAP.append(1, 180);
        FRONT_ORIENTATION_MAP.append(2, 90);
        FRONT_ORIENTATION_MAP.append(3, 0);
    }

    /**
     * saveDirectory and imageFileName are set in saveImage for every capture and then read by
     * onPictureSaved, updatePreview, onBackPressed and the registration handler. So they always
     * name the most recent file. location holds the "lat , long" text passed to the image stamper,
     * and stays null until fetchLocation succeeds.
     */
    private String ymsId, saveDirectory, imageFileName, imageQuality, displayName,
            location, registrationNo;
    /**
     * Created in startBackgroundThread and set to null in stopBackgroundThread. Camera state
     * callbacks, capture callbacks and the ImageReader listener are all posted on it, so saveImage
     * and the first part of onPictureSaved run off the UI thread.
     */
    private Handler backgroundHandler;
    private HandlerThread backgroundThread;
    /**
     * A single permit. openCamera takes it and a cameraStateCallback method gives it back, so
     * closeCamera, which also takes it, blocks until a pending open has reported opened,
     * disconnected or error.
     */
    private Semaphore cameraLock = new Semaphore(1);
    /**
     * Read from the intent in onCreate. stockUpload and bulkCapture pick the mode.
     * compressionEnabled picks which ImageStamper call onPictureSaved makes, and defaults to true
     * when the extra is absent.
     */
    private boolean bulkCapture = false, stockUpload = false, compressionEnabled = true;
    /**
     * Set to 0.0 in onCreate and overwritten only when a provider returns a fix, so 0.0 means no
     * fix was found.
     */
    private double latitude, longitude;
    /**
     * Sized to imageNames in onCreate. onPictureSaved fills the slot at clickedIndex, and slots
     * never captured stay null in the returned array.
     */
    private String[] bulkImagePaths;

    protected Button captureButton;
    protected Button flashButton;
    protected Button autoFocusButton;
    protected Button frontButton;
    protected Button helpButton;
    /**
     * capturing blocks a second press until updatePreview clears it after the preview restarts.
     * lastImage becomes true once clickedIndex reaches the last image name, and updatePreview then
     * returns the bulk result.
     */
    protected Boolean capturing = false, flashOn = false,
            lastImage = false;
    /**
     * Starts from the "clickedImage" extra. In bulk mode onPictureSaved moves it forward after
     * each saved image, and it is returned to the caller as "clickedImage".
     */
    protected int clickedIndex;
    private List<String> imageNames;
    private TextureView textureView;
    private TextView displayNameView;

    // Index into the camera id list: 0 is the back camera, 1 the front camera
    private int cameraFacingIndex = 0;
    private String cameraId;
    /**
     * Chosen by setUpCameraOutputs. createCameraPreview uses it as the texture buffer size, and
     * configureTransform uses it to map that buffer onto the view.
     */
    private Size previewSize;
    /**
     * Filled from the CameraManager list in setUpCameraOutputs. The front-camera toggle only acts
     * when the count is above one.
     */
    private int cameraCount;
    private String[] cameraIdList;

    private boolean flashSupported;
    /**
     * deviceOrientation is in degrees and set in takePicture. sensorOrientation and jpegRotation
     * are set in setUpCameraOutputs and getJpegOrientation. onPictureSaved passes all three to
     * ImageStamper.
     */
    private int deviceOrientation, sensorOrientation, jpegRotation;
    private CameraDevice cameraDevice;
    /**
     * Kept between calls so that the flash toggle, the zoom crop region and the autofocus settings
     * all edit one builder, and each setRepeatingRequest rebuilds from it.
     */
    private CaptureRequest.Builder previewRequestBuilder;
    private CaptureRequest previewRequest;
    private CameraCaptureSession captureSession;
    private ImageReader imageReader;
    /**
     * Zoom step in percent of the usable crop range, moved by the zoom listeners and clamped to
     * 0..50.
     */
    private double zoomLevel = 5;


    /**
     * Installed by onResume only when the texture is not yet available, so the camera opens once
     * the view has a real width and height.
     */
    private final TextureView.SurfaceTextureListener surfaceTextureListener = new TextureView
            .SurfaceTextureListener() {
        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
            openCamera(width, height);
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
            // Re-fits the preview to the new view size. previewSize itself stays as it was chosen.
            configureTransform(width, height);
        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
            Log.e("image", "onSurfaceTextureDestroyed: method");
            // Returning true lets the TextureView release the SurfaceTexture itself.
            return true;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {

        }

    };
    private LinearLayout captureLayout, currentStockInfoLayout, cameraPropLayout;
    private TextView loadingView, stockCountView;
    private Intent resultIntent;
    private FrameLayout submitFrame, cameraLayout, stockCountFrame;
    private RelativeLayout stockLayout;
    private EditText registrationInput;
    private LinearLayout helpLayout;
    private ProgressHud progressHud;
    /**
     * Database helper that holds the stock items. It is used for the counts, the duplicate check,
     * inserts and the list load in LoadStockTask.
     */
    private YmsDatabaseHelper stockRepository;
    private RecyclerView recyclerView;
    private TextView emptyText, listCountView;
    private ImageView appLogo, rightToggle;
    private SwipeRefreshLayout swipeRefresh;
    private EditText searchInput;
    private TextWatcher searchWatcher;
    private StockRecyclerAdapter stockAdapter;
    private Button submitButton;
    /**
     * Filled by LoadStockTask.doInBackground. The submit button reads its size, so it must be
     * loaded before submit is pressed.
     */
    protected List<LprRecord> lprRecords;
    private CommonDialog messageDialog;
    /**
     * Each of the three callbacks releases cameraLock first, matching the acquire in openCamera.
     * That lets closeCamera go ahead whatever the outcome of the open.
     */
    private final CameraDevice.StateCallback cameraStateCallback = new CameraDevice
            .StateCallback() {
        @Override
        public void onOpened(CameraDevice camera) {
            cameraLock.release();
            cameraDevice = camera;
            // cameraDevice is assigned before this call because createCameraPreview reads it from
            // the field.
            createCameraPreview();
        }

        @Override
        public void onDisconnected(CameraDevice camera) {
            cameraLock.release();
            camera.close();
            // Clearing the field makes takePicture, the flash and zoom handlers and the preview
            // callbacks return early, not use a closed device.
            cameraDevice = null;
        }

        @Override
        public void onError(CameraDevice camera, int error) {
            cameraLock.release();
            camera.close();
            cameraDevice = null;
        }
    };

    /**
     * Uses request code 1, which onRequestPermissionsResult answers by calling fetchLocation on a
     * grant. When the permission is already held, or the version check is false, it fetches the
     * location straight away.
     */
    private void requestLocationPermission() {
        if (AppUtils.isMarshmallowOrAbove() && ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission
                    .ACCESS_COARSE_LOCATION}, 1);
        } else {
            fetchLocation();
        }
    }

    /**
     * Keeps only the sizes within maxWidth×maxHeight whose ratio matches aspectRatio exactly under
     * integer arithmetic, then splits them by whether they cover width×height. For example, with
     * ratio 4000×3000, a request of 1440×1080 and a cap of 1920×1080: 1920×1080 fails the ratio
     * test (1920*3000/4000 = 1440), 1440×1080 goes into bigEnough and 960×720 into notBigEnough,
     * so 1440×1080 is returned.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private static Size chooseOptimalSize(Size[] choices, int width, int height, int maxWidth,
                                          int maxHeight, Size aspectRatio) {
        // Collect the supported resolutions that are at least as big as the preview Surface
        List<Size> bigEnough = new ArrayList<Size>();
        // Collect the supported resolutions that are smaller than the preview Surface
        List<Size> notBigEnough = new ArrayList<Size>();
        int w = aspectRatio.getWidth();
        int h = aspectRatio.getHeight();

        for (Size option : choices) {
            if (option.getWidth() <= maxWidth && option.getHeight() <= maxHeight &&
                    option.getHeight() == option.getWidth() * h / w) {
                if (option.getWidth() >= width && option.getHeight() >= height) {
                    bigEnough.add(option);
                } else {
                    notBigEnough.add(option);
                }
            }
        }

        // Pick the smallest of those big enough. If there is no one big enough, pick the
        // largest of those not big enough.
        if (bigEnough.size() > 0) {
            return Collections.min(bigEnough, new SizeComparator());
        } else if (notBigEnough.size() > 0) {
            return Collections.max(notBigEnough, new SizeComparator());
        } else {
            Log.e("CameraActivityNew", "chooseOptimalSize: Couldn't find any suitable preview size");
            // When no size passes the filter, this falls back to the first size the camera lists,
            // whatever its ratio.
            return choices[0];
        }
    }


    /**
     * Acquiring the lock first waits for any open still in progress, so the device is not closed
     * before its callback has run. The session is closed before the device, and the reader last.
     * The finally block always returns the permit.
     */
    private void closeCamera() {
        try {
            cameraLock.acquire();
            if (null != captureSession) {
                captureSession.close();
                captureSession = null;
            }
            if (null != cameraDevice) {
                cameraDevice.close();
                cameraDevice = null;
            }
            if (null != imageReader) {
                imageReader.close();
                imageReader = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            cameraLock.release();
        }
    }

    /**
     * Returns early until setUpCameraOutputs has set previewSize. For rotation 90 or 270 it
     * centres a buffer rectangle with width and height swapped, fits the view to it, scales to
     * cover and rotates by 90*(rotation-2): -90 for ROTATION_90 and +90 for ROTATION_270. For
     * example, a 1920×1080 view over a 1440×1080 preview scales by max(1080/1080, 1920/1440) =
     * 1.333. Rotation 180 only turns the image, and rotation 0 gives the identity matrix.
     */
    private void configureTransform(int width, int height) {
        try {
            if (null == textureView || null == previewSize) {
                return;
            }
            int rotation = getWindowManager().getDefaultDisplay().getRotation();
            Matrix matrix = new Matrix();
            RectF viewRect = new RectF(0, 0, width, height);
            RectF bufferRect = new RectF(0, 0, previewSize.getHeight(), previewSize.getWidth());
            float centerX = viewRect.centerX();
            float centerY = viewRect.centerY();
            if (Surface.ROTATION_90 == rotation || Surface.ROTATION_270 == rotation) {
                bufferRect.offset(centerX - bufferRect.centerX(), centerY - bufferRect.centerY());
                matrix.setRectToRect(viewRect, bufferRect, Matrix.ScaleToFit.FILL);
                float scale = Math.max(
                        (float) height / previewSize.getHeight(),
                        (float) width / previewSize.getWidth());
                matrix.postScale(scale, scale, centerX, centerY);
                matrix.postRotate(90 * (rotation - 2), centerX, centerY);
            } else if (Surface.ROTATION_180 == rotation) {
                matrix.postRotate(180, centerX, centerY);
            }
            textureView.setTransform(matrix);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called when the device opens and again after each saved picture. Creating a new session on
     * the device replaces the still-capture session, and this one has only the texture surface as
     * output.
     */
    private void createCameraPreview() {
        try {
            SurfaceTexture texture = textureView.getSurfaceTexture();
            // The buffer has to match previewSize, because configureTransform assumes those
            // dimensions when it maps the buffer onto the view.
            texture.setDefaultBufferSize(previewSize.getWidth(), previewSize.getHeight());
            Surface surface = new Surface(texture);
            previewRequestBuilder = cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
            previewRequestBuilder.addTarget(surface);

            cameraDevice.createCaptureSession(Arrays.asList(surface), new CameraCaptureSession
                    .StateCallback() {

                        @Override
                        public void onConfigured(CameraCaptureSession session) {
                            // The device may have been closed while the session was being
                            // configured; then the session is not kept.
                            if (null == cameraDevice) {
                                return;
                            }
                            captureSession = session;
                            previewRequestBuilder.set(CaptureRequest.CONTROL_AF_MODE,
                                    CaptureRequest.CONTROL_AF_MODE_AUTO);
                            // Starts one autofocus scan with a single request; the repeating
                            // preview request keeps the trigger idle.
                            previewRequestBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER,
                                    CaptureRequest.CONTROL_AF_TRIGGER_START);
                            try {
                                // The one-shot request carries the START trigger. Its result is
                                // not watched.
                                session.capture(previewRequestBuilder.build(), null, backgroundHandler);
                            } catch (CameraAccessException | IllegalStateException e) {
                                e.printStackTrace();
                            }
                            previewRequestBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER,
                                    CaptureRequest.CONTROL_AF_TRIGGER_IDLE);
                            // Besides starting the repeating preview, updatePreview decides on the
                            // UI thread whether a capture has just finished and the activity
                            // should return.
                            updatePreview();
                        }

                        @Override
                        public void onConfigureFailed(CameraCaptureSession session) {
                            // When configuration fails, no preview runs and nothing resets the
                            // capture button here.
                            Log.e("CameraActivityNew", "createCameraPreview: onConfigureFailed");
                        }

                        @Override
                        public void onClosed(CameraCaptureSession session) {

                        }
                    }, backgroundHandler
            );
        } catch (CameraAccessException | IllegalStateException e) {
            e.printStackTrace();
        }
    }

    /**
     * The caller passes the Surface rotation constant (0..3), not degrees, in the parameter that
     * shadows the deviceOrientation field. The map angle, plus 180 for the front camera at
     * ROTATION_0, is added to sensorOrientation + 270, modulo 360. Back camera, ROTATION_0, sensor
     * 90: (90 + 90 + 270) % 360 = 90. Front camera, ROTATION_0, sensor 270: (450 + 270 + 270) %
     * 360 = 270. The result is also stored in jpegRotation for ImageStamper.
     */
    private int getJpegOrientation(CameraCharacteristics cameraCharacteristics, int deviceOrientation) {
        sensorOrientation = cameraCharacteristics.get(CameraCharacteristics.SENSOR_ORIENTATION);
        Log.e("image sen rot", "" + sensorOrientation);
        int jpegOrientaion = (cameraFacingIndex == 1 && deviceOrientation == 0) ?
                FRONT_ORIENTATION_MAP.get(deviceOrientation) + 180
                :
                (cameraFacingIndex == 1 ?
                        FRONT_ORIENTATION_MAP.get(deviceOrientation) :
                        BACK_ORIENTATION_MAP.get(deviceOrientation)
                );
        jpegOrientaion = (jpegOrientaion + sensorOrientation + 270) % 360;
        jpegRotation = jpegOrientaion;
        Log.e("image rot", "" + jpegOrientaion);
        return jpegOrientaion;
    }

    /**
     * Tries GPS first and the network provider only when GPS returns null. When neither returns a
     * fix, the old latitude and longitude, 0.0 at first, are still formatted into location. When
     * location services are off, location stays unset and a dialog that cannot be cancelled offers
     * the location settings screen.
     */
    private void fetchLocation() {
        if (AppUtils.isLocationEnabled(CameraActivityNew.this)) {
            LocationService locationService = new LocationService(CameraActivityNew.this);
            Location locationGPS = locationService.fetchLocation(LocationManager.GPS_PROVIDER,
                    CameraActivityNew.this);
            if (locationGPS != null) {
                latitude = locationGPS.getLatitude();
                longitude = locationGPS.getLongitude();
            } else {
                Location locationNetwork = locationService.fetchLocation(LocationManager.NETWORK_PROVIDER,
                        CameraActivityNew.this);
                if (locationNetwork != null) {
                    latitude = locationNetwork.getLatitude();
                    longitude = locationNetwork.getLongitude();
                }
            }
            // Non-zero values get five decimals with an English locale, so the separator is always
            // '.', for example 12.345678 → "12.34568". Zero prints as "0.0", and location then
            // reads "0.0 , 0.0".
            String loc_lat = latitude != 0.0 ? String.format(Locale.ENGLISH, "%.5f", latitude) :
                    String.valueOf(latitude);
            String loc_long = longitude != 0.0 ? String.format(Locale.ENGLISH, "%.5f", longitude) :
                    String.valueOf(longitude);

            location = loc_lat + " , " + loc_long;
        } else {
            messageDialog = new CommonDialog(CameraActivityNew.this,
                    CommonDialog.DialogType.INFO_TYPE,
                    getString(R.string.app_name),
                    "Kindly enable GPS Location service", "Settings", new CommonDialog.OnConfirmListener() {
                @Override
                public void onConfirm() {
                    messageDialog.dismiss();
                    Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    startActivity(intent);
                }
            });
            messageDialog.setCancelable(false);
            messageDialog.show();
        }
    }

    /**
     * Ends single-capture mode: the caller receives the saved path, isBulkCapture false, and the
     * index it passed in.
     */
    private void returnResult(String imagePath, int imageNumber) {
        resultIntent.putExtra("result", imagePath);
        resultIntent.putExtra("isBulkCapture", false);
        resultIntent.putExtra("clickedImage", imageNumber);
        setResult(Activity.RESULT_OK, resultIntent);
        finish();
    }

    /**
     * Used when records exist. It re-enables the search field that showEmptyState disables.
     */
    private void showSearchResults() {
        searchInput.setEnabled(true);
        recyclerView.setVisibility(View.VISIBLE);
        emptyText.setVisibility(View.GONE);
        swipeRefresh.setRefreshing(false);
    }

    /**
     * Stock-upload setup: the camera property controls and name label are hidden, and the counters
     * come from the database. With 4 stored items the count reads "4" and the label reads "Vehicle
     * 5", the number of the next vehicle.
     */
    private void setupStockUi() {
        cameraPropLayout.setVisibility(View.GONE);
        displayNameView.setVisibility(View.GONE);
        currentStockInfoLayout.setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.VISIBLE);
        helpLayout.setVisibility(View.VISIBLE);
        stockCountView.setText("" + stockRepository.countStockItems());
        loadingView.setText("Vehicle " + (stockRepository.countStockItems() + 1));

        registrationInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Accepts either a hardware Enter key event or the IME Done action. Other actions
                // fall through and return false.
                if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER))
                        || (actionId == EditorInfo.IME_ACTION_DONE)) {

                    registrationNo = registrationInput.getText().toString().trim();

                    // A number is valid when it is "NA" or "UNREG" in any case, or at least 8
                    // characters long. "AB12CD34" passes and "AB12" is refused. The stored image
                    // path is the last file saveImage wrote.
                    if (stockUpload && (registrationNo.equalsIgnoreCase("NA") || registrationNo.equalsIgnoreCase("UNREG") || (registrationNo.length() >= 8))) {
                        // Only numbers of 8 or more characters are checked against the database,
                        // so "NA" and "UNREG" can be inserted any number of times.
                        if ((registrationNo.length() < 8) || (!stockRepository.hasRegNo(registrationNo))) {
                            stockRepository.insertStockItem(registrationNo, saveDirectory + "/" + imageFileName);
                            // Updates the counters, clears and hides the input, and shows the
                            // capture controls again for the next vehicle.
                            refreshStockCount();
                        } else {
                            AppUtils.showToastText(CameraActivityNew.this, "Registration already present in the system.");
                            // Returning true consumes the action, so the rejected text stays in
                            // the field for correction.
                            return true;
                        }

                    } else {
                        AppUtils.showToastText(CameraActivityNew.this, "Please Enter Valid Registration No");
                        return true;
                    }

                }
                return false; // pass on to other listeners.
            }
        });

        registrationInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The edit goes on only when the text reported to the watcher hashes the same as
                // the field's current text.
                if (s.hashCode() == (registrationInput.getText().hashCode())) {
                    String ch = registrationInput.getText().toString();

                    // Runs only when characters were added. Non-alphanumeric characters are
                    // removed. The watcher is detached during setText so it does not
                    // fire on its own change.
                    if (before < count) {
                        //Condition to allow only alpha numeric value in edit text
                        Pattern ps = Pattern.compile("[A-Za-z0-9]");
                        // When a character outside A-Z, a-z and 0-9 is found, the whole field is
                        // replaced by its filtered text, for example "AB-12" becomes "AB12", and
                        // the cursor moves to the end.
                        for (int p = 0; p < ch.length(); p++) {
                            if (!(ps.matcher((String.valueOf(s.charAt(p)))).matches())) {
                                registrationInput.removeTextChangedListener(this);

                                //Remove character
                                registrationInput.setText(ch.replaceAll("[^A-Za-z0-9]", ""));

                                registrationInput.addTextChangedListener(this);
                                registrationInput.setSelection(registrationInput.getText().length());
                            }
                        }
                    }
                }

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Upper-cases the text, so "ab12" becomes "AB12". The setText call re-enters this
                // watcher, but the second pass finds the text already upper case and does not set
                // it again.
                if (s.hashCode() == (registrationInput.getText().hashCode())) {

                    //Condition to make all the characters as UPPERCASE of edit text
                    String upper_case = s.toString().toUpperCase();
                    if (!s.toString().equals(upper_case)) {
                        registrationInput.setText(s.toString().toUpperCase());
                    }
                    // Keeps the cursor at the end after any replacement.
                    registrationInput.setSelection(registrationInput.getText().length());
                }

            }
        });

        // Switches from the fullscreen camera view to the stock list, leaving fullscreen mode, and
        // only when at least one item is stored. Clearing the search text first resets any filter
        // still attached from an earlier load.
        stockCountFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (stockRepository.countStockItems() > 0) {
                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                    getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                    cameraLayout.setVisibility(View.GONE);
                    stockLayout.setVisibility(View.VISIBLE);
                    searchInput.setText("");
                    new CameraActivityNew.LoadStockTask().execute();
                } else {
                    AppUtils.showToastText(CameraActivityNew.this, "Stock Not available.");
                }
            }
        });

        // Gives the submit frame the same list-opening behaviour as the stock count frame.
        submitFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (stockRepository.countStockItems() > 0) {
                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                    getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                    cameraLayout.setVisibility(View.GONE);
                    stockLayout.setVisibility(View.VISIBLE);
                    searchInput.setText("");
                    new CameraActivityNew.LoadStockTask().execute();
                } else {
                    AppUtils.showToastText(CameraActivityNew.this, "Stock Not available.");
                }
            }
        });
        // Opens GalleryDialogActivity with five help images, each a CodeLabel built from the same
        // first argument 2 and a drawable resource id written as a string.
        helpButton.setOnClickListener(v -> {
            ArrayList<CodeLabel> files = new ArrayList<>();
            CodeLabel file1 = new CodeLabel(2, String.valueOf(R.drawable.stockcount1));
            CodeLabel file2 = new CodeLabel(2, String.valueOf(R.drawable.stockcount2));
            CodeLabel file3 = new CodeLabel(2, String.valueOf(R.drawable.stockcount3));
            CodeLabel file4 = new CodeLabel(2, String.valueOf(R.drawable.stockcount4));
            CodeLabel file5 = new CodeLabel(2, String.valueOf(R.drawable.stockcount5));
            files.add(file1);
            files.add(file2);
            files.add(file3);
            files.add(file4);
            files.add(file5);
            Intent intent = new Intent(CameraActivityNew.this, GalleryDialogActivity.class);
            intent.putParcelableArrayListExtra("files", files);
            startActivity(intent);
        });
    }

    /**
     * Runs setUpCameraOutputs before configureTransform, because the transform needs the
     * previewSize chosen there. It then waits up to 2.5 seconds for cameraLock before asking
     * CameraManager to open the chosen cameraId. On success the lock is released by
     * cameraStateCallback, not here.
     */
    @SuppressLint("MissingPermission")
    private void openCamera(int width, int height) {
        setUpCameraOutputs(width, height);
        configureTransform(width, height);
        CameraManager manager = (CameraManager) getSystemService(Context.CAMERA_SERVICE);
        boolean locked = false;
        try {
            locked = cameraLock.tryAcquire(2500, TimeUnit.MILLISECONDS);
            manager.openCamera(cameraId, cameraStateCallback, backgroundHandler);
        } catch (CameraAccessException e) {
            Log.e("CameraActivityNew: ", "openCamera CameraAccessException");
            e.printStackTrace();
            // The permit is given back only if this call took it, so a failed open does not leave
            // the lock held.
            if (locked) {
                cameraLock.release();
            }
        } catch (InterruptedException e) {
            Log.e("CameraActivityNew: ", "openCamera InterruptedException");
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
            if (locked) {
                cameraLock.release();
            }
        }
    }

    /**
     * Runs on the background handler thread, called from saveImage once the file is written. It
     * then finishes on the UI thread. In bulk mode with three names and clickedIndex 2, lastImage
     * becomes true (2 >= 2), the path goes into slot 2 and the index does not advance. In stock
     * mode the registration input appears for the picture just taken.
     */
    private void onPictureSaved() {
        Log.e("Thread", "" + Thread.currentThread().getName());
        // The same file path is passed to either ImageStamper call. Only the first also receives
        // the quality and the three orientation values.
        if (compressionEnabled) {
            ImageStamper.rotateAndStampImage(getApplicationContext(), saveDirectory + "/" + imageFileName,
                    imageQuality, cameraFacingIndex, deviceOrientation, sensorOrientation, jpegRotation, location);
        } else {
            ImageStamper.compressStampedImage(getApplicationContext(), saveDirectory + "/" + imageFileName, location);
        }

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.e("Thread", "" + Thread.currentThread().getName());
                if (!stockUpload) {
                    if (bulkCapture) {
                        lastImage = clickedIndex >= imageNames.size() - 1;
                        bulkImagePaths[clickedIndex] = saveDirectory + "/" + imageFileName;
                        if (!lastImage) {
                            showStockName(++clickedIndex);
                        }
                    }
                } else {
                    registrationInput.setVisibility(View.VISIBLE);
                }
                // Rebuilding the preview session leads to updatePreview, which either returns the
                // result or re-enables the capture button.
                if (null != cameraDevice) {
                    createCameraPreview();
                }
            }
        });
    }

    /**
     * Shows the count as "- n", for example "- 7", and caches one item view per record. The old
     * search watcher is removed before the new one is added, so each reload leaves exactly one
     * filter listener attached. An empty list or any exception shows the empty state.
     */
    private void setupStockList(List<LprRecord> lprRecords) {
        try {
            if (lprRecords.size() > 0) {
                showSearchResults();
                String size = "- " + String.valueOf(lprRecords.size());
                listCountView.setText(size);
                stockAdapter = new StockRecyclerAdapter(this, lprRecords, listCountView, false);
                LinearLayoutManager manager = new LinearLayoutManager(this);
                recyclerView.setLayoutManager(manager);
                recyclerView.setItemViewCacheSize(lprRecords.size());
                recyclerView.setAdapter(stockAdapter);
                stockAdapter.notifyDataSetChanged();

                if (searchWatcher != null) {
                    searchInput.removeTextChangedListener(searchWatcher);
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
                searchInput.addTextChangedListener(searchWatcher);
            } else {
                showEmptyState();
            }
        } catch (Exception e) {
            e.printStackTrace();
            showEmptyState();
        }
    }

    /**
     * Does nothing unless both the label and the name list exist. index must be within imageNames.
     */
    private void showStockName(int index) {
        if (displayNameView != null && imageNames != null) {
            displayNameView.setText(imageNames.get(index));
        }
    }

    /**
     * Treats the list position cameraFacingIndex as the camera to use and reads its sensor
     * orientation. The view's width and height, and the display bounds, are swapped only for
     * ROTATION_180 with a sensor at 90 or 270, or ROTATION_270 with a sensor at 0 or 180. The
     * bounds are then capped at 1920×1080. For example, a 1080×2340 display at ROTATION_0 gives a
     * cap of 1080×1080. The largest JPEG size by area sets the aspect ratio the preview must
     * match.
     */
    private void setUpCameraOutputs(int width, int height) {
        CameraManager manager = (CameraManager) getSystemService(Context.CAMERA_SERVICE);
        try {
            cameraIdList = manager.getCameraIdList();
            cameraCount = cameraIdList.length;
            if (cameraCount > 0) {
                // Reads the id list again from CameraManager. cameraFacingIndex must be a valid
                // position in it.
                cameraId = manager.getCameraIdList()[cameraFacingIndex];
                CameraCharacteristics cameraCharacteristics = manager.getCameraCharacteristics(cameraId);
                sensorOrientation = cameraCharacteristics.get(CameraCharacteristics.SENSOR_ORIENTATION);
                int deviceRotation = getWindowManager().getDefaultDisplay().getRotation();

                int swappedDimensions = 0;
                switch (deviceRotation) {
                    case Surface.ROTATION_0:
                    case Surface.ROTATION_90:
                        break;
                    case Surface.ROTATION_180:
                        if (sensorOrientation == 90 || sensorOrientation == 270)
                            swappedDimensions = 1;
                        break;
                    case Surface.ROTATION_270:
                        if (sensorOrientation == 0 || sensorOrientation == 180)
                            swappedDimensions = 1;
                        break;
                    default:
                        Log.e("CameraActivityNew", "setUpCameraOutputs orientaion is not valid" + deviceRotation);
                        break;
                }
                Point displaySize = new Point();
                getWindowManager().getDefaultDisplay().getSize(displaySize);
                int rotatedPreviewWidth = width;
                int rotatedPreviewHeight = height;
                int maxPreviewWidth = displaySize.x;
                int maxPreviewHeight = displaySize.y;
                if (swappedDimensions == 1) {
                    rotatedPreviewWidth = height;
                    rotatedPreviewHeight = width;
                    maxPreviewWidth = displaySize.y;
                    maxPreviewHeight = displaySize.x;
                }
                if (maxPreviewWidth > 1920) maxPreviewWidth = 1920;
                if (maxPreviewHeight > 1080)
                    maxPreviewHeight = 1080;
                StreamConfigurationMap map = cameraCharacteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
                Size largest = Collections.max(Arrays.asList(map.getOutputSizes(ImageFormat.JPEG)), new CameraActivityNew.SizeComparator());
                previewSize = chooseOptimalSize(map.getOutputSizes(SurfaceTexture.class),
                        rotatedPreviewWidth, rotatedPreviewHeight, maxPreviewWidth,
                        maxPreviewHeight, largest);

                // A missing FLASH_INFO_AVAILABLE value counts as no flash, which hides the flash
                // button.
                Boolean available = cameraCharacteristics.get(CameraCharacteristics.FLASH_INFO_AVAILABLE);
                if (available == null) {
                    available = false;
                }
                flashSupported = available;
                if (flashSupported) {
                    flashButton.setVisibility(View.VISIBLE);
                } else {
                    flashButton.setVisibility(View.GONE);
                }
                if (cameraCount > 1) {
                    frontButton.setVisibility(View.VISIBLE);
                } else {
                    frontButton.setVisibility(View.GONE);
                }
            }
        } catch (CameraAccessException e) {
            Log.e("CameraActivityNew: ", "setUpCameraOutputs exception");
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    /**
     * Disables search, shows the empty message and sets the count from the zero string resource.
     */
    private void showEmptyState() {
        searchInput.setEnabled(false);
        recyclerView.setVisibility(View.GONE);
        emptyText.setVisibility(View.VISIBLE);
        swipeRefresh.setRefreshing(false);
        listCountView.setText(R.string.zero);
    }

    /**
     * Schedules a background job through BackgroundJobScheduler with the stored "login_role"
     * preference. No other work is done here.
     */
    private void logout() {
        BackgroundJobScheduler.scheduleBackgroundJob(this, PrefHelper.getStringPref(AppConfig.getInstance(), "login_role"));
    }

    /*Creates new thread and handler to process the captured image*/
    private void startBackgroundThread() {
        backgroundThread = new HandlerThread("CameraBackground");
        backgroundThread.start();
        backgroundHandler = new Handler(backgroundThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Only messages with what == 1 are handled, and they run onPictureSaved on this
                // thread. Other messages are ignored.
                if (msg.what == 1) {
                    onPictureSaved();
                }
            }
        };
    }

    /**
     * quitSafely lets messages already due finish, and join waits for the thread to end. The
     * fields are cleared only when join returns, so an interrupted join leaves them set.
     */
    private void stopBackgroundThread() {
        backgroundThread.quitSafely();
        try {
            backgroundThread.join();
            backgroundThread = null;
            backgroundHandler = null;
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns early without an open device. Otherwise it captures at the first JPEG size the
     * camera lists, falling back to 816×612 when none is reported. It then opens a new session
     * holding the reader and the preview texture, which replaces the repeating preview, and sends
     * a single still request once that session is configured.
     */
    private void takePicture() {

        if (null == cameraDevice) {
            Log.e("CameraActivityNew", "takePicture: cameraDevice(mCaptureSession) is null");
            return;
        }
        CameraManager manager = (CameraManager) getSystemService(Context.CAMERA_SERVICE);
        try {
            CameraCharacteristics characteristics = manager.getCameraCharacteristics(cameraId);
            Size[] jpegSizes = null;
            if (characteristics != null) {
                jpegSizes = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP)
                        .getOutputSizes(ImageFormat.JPEG);
            }
            int width = 816;
            int height = 612;
            if (jpegSizes != null && jpegSizes.length > 0) {
                width = jpegSizes[0].getWidth();
                height = jpegSizes[0].getHeight();
            }
            Log.e("image img read", "width :" + width);
            Log.e("image img read", "heigth :" + height);
            // The reader holds at most two images. The listener takes the newest and closes it
            // straight away.
            imageReader = ImageReader.newInstance(width, height, ImageFormat.JPEG, 2);
            List<Surface> outputSurfaces = new ArrayList<Surface>(2);
            outputSurfaces.add(imageReader.getSurface());
            // The preview texture is a configured output of the session, but the still request
            // targets only the reader surface.
            outputSurfaces.add(new Surface(textureView.getSurfaceTexture()));
            final CaptureRequest.Builder captureBuilder =
                    cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_STILL_CAPTURE);
            captureBuilder.addTarget(imageReader.getSurface());
            // deviceOrientation is stored in degrees for ImageStamper, while getJpegOrientation
            // receives the raw rotation constant.
            int rotation = getWindowManager().getDefaultDisplay().getRotation();
            switch (rotation) {
                case Surface.ROTATION_0:
                    deviceOrientation = 0;
                    break;
                case Surface.ROTATION_90:
                    deviceOrientation = 90;
                    break;
                case Surface.ROTATION_180:
                    deviceOrientation = 180;
                    break;
                case Surface.ROTATION_270:
                    deviceOrientation = 270;
                    break;
            }
            Log.e("image dev ori", "" + deviceOrientation);
            Log.e("image cam typ", "" + cameraFacingIndex);
            captureBuilder.set(CaptureRequest.JPEG_ORIENTATION, getJpegOrientation(characteristics, rotation));
            previewRequestBuilder.set(CaptureRequest.CONTROL_AF_MODE,
                    CaptureRequest.CONTROL_AF_MODE_AUTO);
            // The flash is set only on this still request, as torch mode, and only when the toggle
            // is on and the camera reports a flash.
            if (flashOn && flashSupported) {
                captureBuilder.set(CaptureRequest.FLASH_MODE, CaptureRequest.FLASH_MODE_TORCH);
            } else {
                captureBuilder.set(CaptureRequest.FLASH_MODE, CaptureRequest.FLASH_MODE_OFF);
            }
            imageReader.setOnImageAvailableListener(imageAvailableListener, backgroundHandler);
            final CameraCaptureSession.CaptureCallback captureCallback = new CameraCaptureSession
                    .CaptureCallback() {
                @Override
                public void onCaptureCompleted(CameraCaptureSession session, CaptureRequest request,
                                               TotalCaptureResult result) {
                    super.onCaptureCompleted(session, request, result);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                        }
                    });
                }
            };
            // Creating this session replaces the preview session. The still request is sent from
            // onConfigured, on the background handler.
            cameraDevice.createCaptureSession(outputSurfaces, new CameraCaptureSession
                    .StateCallback() {
                @Override
                public void onConfigured(CameraCaptureSession session) {
                    try {
                        session.capture(captureBuilder.build(), captureCallback, backgroundHandler);
                    } catch (CameraAccessException | IllegalStateException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onConfigureFailed(CameraCaptureSession session) {
                }
            }, backgroundHandler
            );
        } catch (CameraAccessException | IllegalStateException e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs on backgroundHandler. The JPEG data sits in the first plane, and closing the image in
     * finally returns its buffer to the reader even when saving throws.
     */
    ImageReader.OnImageAvailableListener imageAvailableListener = new ImageReader
            .OnImageAvailableListener() {

        public void onImageAvailable(ImageReader image) {
            Image mImg = null;
            try {
                mImg = image.acquireLatestImage();
                ByteBuffer byteBuffer = mImg.getPlanes()[0].getBuffer();
                byte[] bytes = new byte[byteBuffer.capacity()];
                byteBuffer.get(bytes);
                saveImage(bytes);
            } finally {
                if (mImg != null) {
                    mImg.close();
                }
            }
        }

        // On API 30 and above the folder is the app's external Documents directory, and below that
        // it is the external storage root. Either way a subfolder named after the app string is
        // created when missing. Stock pictures are named "<uuid>_<millis>.jpg" and others
        // "<ymsId>_<millis>.jpg", so an empty ymsId gives a name starting with "_".
        private void saveImage(byte[] bytes) {
            Log.e("debug", "save Image");
            try {
                File mainDir;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    ContextWrapper contextWrapper = new ContextWrapper(getApplicationContext());
                    mainDir = contextWrapper.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS);
                } else /* for Android 10 and below */ {
                    mainDir = Environment.getExternalStorageDirectory();
                }
                saveDirectory = mainDir.getAbsolutePath() + "/" + getResources().getString(R.string.app_name);
                mainDir = new File(saveDirectory);
                if (!mainDir.exists()) {
                    mainDir.mkdirs();
                }
                if (stockUpload) {
                    UUID uuid = UUID.randomUUID();
                    // saveDirectory and imageFileName are overwritten by each capture, so
                    // everything that builds a path from them refers to this file afterwards.
                    imageFileName = String.format("%s.jpg", uuid.toString() + "_" + System.currentTimeMillis());
                } else {
                    imageFileName = String.format("%s.jpg", ymsId + "_" + System.currentTimeMillis());
                }
                File file = new File(mainDir, imageFileName);
                OutputStream saveOS = new FileOutputStream(file);
                saveOS.write(bytes);
                saveOS.flush();
                saveOS.close();
                // Called on the handler thread only after the stream is closed, so ImageStamper
                // sees the complete file.
                onPictureSaved();
            } catch (Exception e) {
                Log.e("CameraActivityNew", "save :");
                e.printStackTrace();
            }
        }

    };

    /**
     * Re-reads the stored count, so the "Vehicle n" label moves on after an insert. It also clears
     * and hides the registration input and shows the capture layout again.
     */
    private void refreshStockCount() {
        stockCountView.setText("" + stockRepository.countStockItems());
        loadingView.setText("Vehicle " + (stockRepository.countStockItems() + 1));
        captureLayout.setVisibility(View.VISIBLE);
        registrationInput.setText("");
        registrationInput.setVisibility(View.GONE);
    }

    /**
     * Handles request code 111: when the returned path is an existing file, the list item at
     * "clickedImage" (0 if absent) gets the new path. stockAdapter is set only after a list load,
     * and any exception is caught and logged here.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            super.onActivityResult(requestCode, resultCode, data);
            if (requestCode == 111 && resultCode == Activity.RESULT_OK) {
                String path = data.getStringExtra("result");
                File file = new File(path);

                if (file.isFile()) {
                    int clicked = data.getIntExtra("clickedImage", 0);
                    stockAdapter.updateImagePath(clicked, path);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * In stock mode, Back first returns from the list to the camera. On the camera it schedules
     * the background job and finishes with RESULT_OK. In single mode it returns the last saved
     * path. In bulk mode it returns the paths array, with null for any name not yet captured.
     */
    @Override
    public void onBackPressed() {
        if (stockUpload) {
            if (stockLayout.getVisibility() == View.VISIBLE) {
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                stockLayout.setVisibility(View.GONE);
                cameraLayout.setVisibility(View.VISIBLE);
                return;
            } else {
                logout();
            }
        } else if (!bulkCapture) {
            returnResult(saveDirectory + "/" + imageFileName, clickedIndex);
            return;
        } else {
            resultIntent.putExtra("result", bulkImagePaths);
            resultIntent.putExtra("isBulkCapture", true);
        }
        setResult(Activity.RESULT_OK, resultIntent);
        finish();
    }

    /**
     * Reads the mode and options from the intent before binding views. imageQuality defaults to
     * "85", ymsId to an empty string and compression to on. The whole setup runs inside one try,
     * so an exception part-way through leaves the later listeners unset.
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        try {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
            setContentView(R.layout.activity_camera_new);
            stockRepository = new YmsDatabaseHelper(this);
            latitude = 0.0;
            longitude = 0.0;
            // The location lookup starts before any capture so that location is usually set by the
            // first press.
            requestLocationPermission();
            stockUpload = getIntent().hasExtra("isStockUpload") && getIntent().getBooleanExtra("isStockUpload", false);
            bulkCapture = getIntent().hasExtra("isBulkCapture") && getIntent().getBooleanExtra("isBulkCapture", false);
            if (getIntent().hasExtra("clickedImage"))
                clickedIndex = getIntent().getIntExtra("clickedImage", 0);
            if (getIntent().hasExtra("displayName"))
                displayName = getIntent().getStringExtra("displayName");
            imageQuality = getIntent().hasExtra("imageQuality") ? getIntent()
                    .getStringExtra("imageQuality") : "85";
            if (getIntent().hasExtra("compressionStatus")) {
                compressionEnabled = getIntent().getBooleanExtra("compressionStatus", true);
            } else
                compressionEnabled = true;
            if (getIntent().hasExtra("ymsId"))
                ymsId = getIntent().getStringExtra("ymsId");
            else
                ymsId = "";
            // The name list and path array exist only when bulk mode also carries "clickedImage".
            // showStockName copes with a missing list.
            if (bulkCapture && getIntent().hasExtra("clickedImage")) {
                imageNames = getIntent().getStringArrayListExtra("imageName");
                bulkImagePaths = new String[imageNames.size()];
            }
            resultIntent = new Intent();
            capturing = false;
            flashOn = false;
            currentStockInfoLayout = findViewById(R.id.layout_currentstockinfo);
            stockCountFrame = findViewById(R.id.frame_stockCount);
            stockCountView = findViewById(R.id.txt_stock_count);
            submitFrame = findViewById(R.id.frame_submit);
            registrationInput = findViewById(R.id.et_registration_no);
            loadingView = findViewById(R.id.tvLoading);
            helpLayout = findViewById(R.id.layout_help);
            helpButton = findViewById(R.id.btnHelp);
            cameraPropLayout = findViewById(R.id.layout_cameraprop);
            captureLayout = findViewById(R.id.layout_capture);
            captureButton = findViewById(R.id.btnCapture);
            flashButton = findViewById(R.id.btnFlash);
            autoFocusButton = findViewById(R.id.btnAutoFouse);
            frontButton = findViewById(R.id.btnFront);
            textureView = findViewById(R.id.tvCapture);
            displayNameView = findViewById(R.id.tvName);

            // The autofocus button is never shown. Autofocus is triggered once in
            // createCameraPreview instead.
            autoFocusButton.setVisibility(View.GONE);

            // The list, search and submit views are bound only in stock-upload mode, and
            // setupStockUi and the stock handlers rely on them being set.
            if (stockUpload) {
                cameraLayout = findViewById(R.id.camera_layout);
                stockLayout = findViewById(R.id.stock_layout);
                appLogo = findViewById(R.id.app_logo);
                rightToggle = findViewById(R.id.rightToggle);
                listCountView = findViewById(R.id.txt_count);
                recyclerView = findViewById(R.id.recycler_view);
                emptyText = findViewById(R.id.empty_view);
                searchInput = findViewById(R.id.edtxt_search);
                searchInput.setText("");
                searchInput.setVisibility(View.VISIBLE);
                swipeRefresh = findViewById(R.id.swipe_refresh);
                submitButton = findViewById(R.id.btn_submit);

                appLogo.setImageResource(R.drawable.ic_ab_up_compat);
                rightToggle.setVisibility(View.GONE);
                searchInput.setHint(R.string.registration_no);

                // The logo acts as an Up arrow: it restores fullscreen, shows the camera and
                // refreshes the counters.
                appLogo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                        stockLayout.setVisibility(View.GONE);
                        cameraLayout.setVisibility(View.VISIBLE);
                        refreshStockCount();
                    }
                });

                // A pull clears the search text and reloads all records from the database.
                swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        searchInput.setText("");
                        swipeRefresh.setRefreshing(false);
                        new CameraActivityNew.LoadStockTask().execute();
                    }
                });

                // Asks for confirmation only when at least one record is loaded. Confirming stores
                // "stockUploadStatus" true, schedules the background job and finishes with
                // RESULT_OK.
                submitButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        if (lprRecords.size() > 0) {
                            messageDialog = new CommonDialog(CameraActivityNew.this,
                                    CommonDialog.DialogType.CUSTOM_TYPE,
                                    getString(R.string.app_name), "Are you sure? You want to submit current month stock", "Cancel", "Ok", new CommonDialog.OnYesNoListener() {
                                @Override
                                public void onPositive() {
                                    messageDialog.dismiss();
                                    PrefHelper.putBooleanPref(AppConfig.getInstance(), "stockUploadStatus", true);
                                    logout();
                                    setResult(Activity.RESULT_OK, resultIntent);
                                    finish();
                                }

                                @Override
                                public void onNegative() {
                                    messageDialog.dismiss();
                                }
                            });
                            messageDialog.show();
                        } else {
                            AppUtils.showToastText(CameraActivityNew.this, "Stock is empty!");
                        }
                    }
                });
                setupStockUi();
            } else {
                // Outside stock mode the label shows the single display name, or in bulk mode the
                // name at the current index.
                if (!bulkCapture) {
                    displayNameView.setText(displayName);
                } else {
                    showStockName(clickedIndex);
                }
            }

            captureButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Captures only while location services are on. A null location asks again,
                    // but the capture still goes ahead in the same press.
                    if (AppUtils.isLocationEnabled(CameraActivityNew.this)) {
                        if (location == null) {
                            requestLocationPermission();
                        }
                        // The capturing flag drops repeated presses until updatePreview clears it.
                        // The label switches to "please wait" while the picture is taken.
                        if (!capturing) {
                            capturing = true;
                            captureButton.setBackground(getResources().getDrawable(R.drawable.camera));
                            try {
                                if (stockUpload) {
                                    loadingView.setText(R.string.please_wait);
                                } else {
                                    displayNameView.setText(R.string.please_wait);
                                }
                                takePicture();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } else {
                        requestLocationPermission();
                    }
                }
            });
            flashButton.setBackground(getResources().getDrawable(R.drawable.flashnormal));
            flashButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Changing flashOn alters only the FLASH_MODE of the next still request. The
                    // repeating preview is re-sent from the same builder, and returns early
                    // without a session.
                    try {
                        previewRequestBuilder.set(CaptureRequest.CONTROL_AF_MODE,
                                CaptureRequest.CONTROL_AF_MODE_AUTO);
                        if (!flashOn) {
                            flashOn = true;
                            flashButton.setBackground(getResources().getDrawable(R.drawable.flashselected));
                        } else {
                            flashOn = false;
                            flashButton.setBackground(getResources().getDrawable(R.drawable.flashnormal));
                        }

                        if (null == cameraDevice || null == captureSession) {
                            Log.e("tag", "updatePreview error, return");
                            return;
                        }
                        captureSession.setRepeatingRequest(previewRequestBuilder.build(), null,
                                backgroundHandler);
                    } catch (CameraAccessException | IllegalStateException e) {
                        e.printStackTrace();
                    }
                }
            });

            // Closes the current camera before flipping the index, so openCamera picks up the
            // other camera's id, preview size and flash support.
            frontButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (cameraCount > 1) {
                        if (cameraFacingIndex == 0) {
                            closeCamera();
                            cameraFacingIndex = 1;
                            openCamera(textureView.getWidth(), textureView.getHeight());
                        } else {
                            closeCamera();
                            cameraFacingIndex = 0;
                            openCamera(textureView.getWidth(), textureView.getHeight());
                        }
                    }
                }
            });
            ZoomControls zoomControls = (ZoomControls) findViewById(R.id.CAMERA_ZOOM_CONTROLS);
            zoomControls.setIsZoomInEnabled(true);
            zoomControls.setIsZoomOutEnabled(true);
            zoomControls.setOnZoomInClickListener(new View.OnClickListener() {
                // Each zoom listener keeps its own last crop rectangle. Both share zoomLevel.
                Rect zoomRect;

                @Override
                public void onClick(View v) {
                    try {
                        CameraManager manager = (CameraManager) getSystemService(CAMERA_SERVICE);
                        CameraCharacteristics characteristics = manager.getCameraCharacteristics(cameraId);
                        // The camera's maximum digital zoom multiplied by 10 sets the smallest
                        // crop size: the active array divided by this value.
                        float maxZoom = (characteristics.get(CameraCharacteristics.SCALER_AVAILABLE_MAX_DIGITAL_ZOOM)) * 10;
                        Rect m = characteristics.get(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE);

                        // zoomLevel counts percent of the crop range, starts at 5 and moves by 5
                        // per click, kept between 0 and 50 because the crop is taken from both
                        // sides. Worked example: active array 4000 wide, max digital zoom 4
                        // gives maxZoom 40, minW 100, difW 3900. At zoomLevel 10, cropW = 39 * 10
                        // = 390, and clearing the low two bits gives 388.
                        zoomLevel = Math.min(zoomLevel + 5, 50);
                        int minW = (int) (m.width() / maxZoom);
                        int minH = (int) (m.height() / maxZoom);

                        int difW = m.width() - minW;
                        int difH = m.height() - minH;

                        // The range is divided by 100 before multiplying, so integer truncation
                        // happens first. For example, difW 3910 gives 39 per step.
                        int cropW = difW / 100 * (int) zoomLevel;
                        int cropH = difH / 100 * (int) zoomLevel;

                        cropW -= cropW & 3;
                        cropH -= cropH & 3;

                        // The crop is centred: cropW pixels are removed from each side, which is
                        // why zoomLevel stops at 50.
                        zoomRect = new Rect(cropW, cropH, m.width() - cropW, m.height() - cropH);
                        if (null == cameraDevice || null == captureSession) {
                            Log.e("tag", "updatePreview error, return");
                            return;
                        }
                        // The crop is applied only to the preview builder. The still capture in
                        // takePicture uses its own builder.
                        previewRequestBuilder.set(CaptureRequest.SCALER_CROP_REGION, zoomRect);
                        captureSession.setRepeatingRequest(previewRequestBuilder.build(), null,
                                backgroundHandler);
                    } catch (CameraAccessException | IllegalStateException e) {
                        e.printStackTrace();
                    }
                }
            });

            zoomControls.setOnZoomOutClickListener(new View.OnClickListener() {
                Rect zoomRect;

                @Override
                public void onClick(View v) {
                    try {
                        CameraManager manager = (CameraManager) getSystemService(CAMERA_SERVICE);
                        CameraCharacteristics characteristics = manager.getCameraCharacteristics(cameraId);
                        float maxZoom = (characteristics.get(CameraCharacteristics.SCALER_AVAILABLE_MAX_DIGITAL_ZOOM)) * 10;
                        Rect m = characteristics.get(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE);
                        // Same arithmetic as zoom in, with the level lowered by 5, not below 0.
                        zoomLevel = Math.max(zoomLevel - 5, 0);
                        int minW = (int) (m.width() / maxZoom);
                        int minH = (int) (m.height() / maxZoom);

                        int difW = m.width() - minW;
                        int difH = m.height() - minH;

                        int cropW = difW / 100 * (int) zoomLevel;
                        int cropH = difH / 100 * (int) zoomLevel;

                        cropW -= cropW & 3;
                        cropH -= cropH & 3;

                        zoomRect = new Rect(cropW, cropH, m.width() - cropW, m.height() - cropH);
                        if (null == cameraDevice || null == captureSession) {
                            Log.e("tag", "updatePreview error, return");
                            return;
                        }
                        previewRequestBuilder.set(CaptureRequest.SCALER_CROP_REGION, zoomRect);
                        captureSession.setRepeatingRequest(previewRequestBuilder.build(), null,
                                backgroundHandler);
                    } catch (CameraAccessException | IllegalStateException e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The camera is closed before the handler thread is stopped, because its callbacks are posted
     * to that thread.
     */
    @Override
    protected void onPause() {
        super.onPause();
        closeCamera();
        stopBackgroundThread();
    }

    /**
     * Request code 1 is the location request made in requestLocationPermission. Other codes go to
     * the superclass.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        switch (requestCode) {
            case 1:
                // A grant fetches the location. Anything else leaves the location unset; the
                // capture button asks again through requestLocationPermission.
                if ((grantResults.length == 1) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    fetchLocation();
                } else
                    Log.e("CameraActivityNew", "location permission not granted");
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }


    /**
     * The handler thread must exist before openCamera, because the state callback is posted to it.
     * If the surface is not ready yet, the listener opens the camera later.
     */
    @Override
    protected void onResume() {
        super.onResume();
        startBackgroundThread();
        if (textureView.isAvailable()) {
            openCamera(textureView.getWidth(), textureView.getHeight());
        } else {
            textureView.setSurfaceTextureListener(surfaceTextureListener);
        }
    }

    /**
     * Stores the built request in previewRequest and starts it repeating. On the UI thread a
     * finished capture then ends the activity: single mode returns once a file name exists, and
     * bulk mode returns after the last name. Otherwise the capture button is re-enabled. On the
     * first preview after opening, no file exists yet, so only the button is reset.
     */
    protected void updatePreview() {
        if (null == cameraDevice || null == captureSession) {
            Log.e("tag", "updatePreview error, return");
            return;
        }
        try {
            previewRequest = previewRequestBuilder.build();
            captureSession.setRepeatingRequest(previewRequest, null, backgroundHandler);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!stockUpload) {
                        if (bulkCapture) {
                            if (lastImage) {
                                resultIntent.putExtra("result", bulkImagePaths);
                                resultIntent.putExtra("isBulkCapture", true);
                                setResult(Activity.RESULT_OK, resultIntent);
                                finish();
                                return;
                            }
                        } else {
                            if ((saveDirectory != null) && (imageFileName != null)) {
                                returnResult(saveDirectory + "/" + imageFileName, clickedIndex);
                                return;
                            }
                        }
                    }
                    capturing = false;
                    captureButton.setBackground(getResources().getDrawable(R.drawable.dcamera));
                }
            });
        } catch (CameraAccessException | IllegalStateException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows a progress HUD, loads every stock item off the UI thread into lprRecords, then
     * dismisses the HUD and binds the list on the UI thread.
     */
    private class LoadStockTask extends AsyncTaskBase<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressHud = ProgressHud.show(CameraActivityNew.this, "", true, false);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            lprRecords = stockRepository.getAllStockItems();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if (progressHud != null && progressHud.isShowing()) {
                progressHud.dismiss();
            }
            setupStockList(lprRecords);
        }
    }

    /**
     * Orders sizes by area. 1920×1080 (2073600) ranks above 1440×1080 (1555200). Long.signum turns
     * the long difference into -1, 0 or 1.
     */
    static class SizeComparator implements Comparator<Size> {
        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        @Override
        public int compare(Size lhs, Size rhs) {
            // We cast here to ensure the multiplications won't overflow
            return Long.signum((long) lhs.getWidth() * lhs.getHeight() -
                    (long) rhs.getWidth() * rhs.getHeight());
        }
    }

}
