/*
 * Records a yard's physical register entry: a date, a YES/NO vehicle-movement answer, and for YES
 * the entry and exit counts plus up to ten photos. onCreateView reads the yard code and an
 * optional preset date, then initViews builds the option buttons, count fields and a five-column
 * photo grid whose slots map by position to the shared images array. Tapping a slot stores
 * selectedPosition and selectedImageView, which onActivityResult uses to place the camera or
 * gallery result. validateAndSubmit checks input in a fixed order; YES answers go through
 * ImageUploadTask, which uploads photos in the background and passes a key/value map to
 * submitData, while NO answers are posted directly, and a successful reply resets the form.
 */
package app.inqueue;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.InputType;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.audit.model.CodeLabel;
import app.audit.model.RequestParam;
import app.audit.model.SearchOptions;
import app.dialogs.CommonDialog;
import app.dialogs.PickerDialog;
import app.dialogs.ProgressHud;
import app.location.service.LocationService;
import app.network.JsonRequestTask;
import app.network.NetworkUtils;
import app.ui.CameraAdapter;
import app.upload.S3ImageUploader;
import util.AppUtils;
import util.DeviceInfo;
import util.GridSpacingDecoration;
import util.ImageStamper;
import util.PrefHelper;

import com.telvotia.app.yms.R;
import com.telvotia.app.yms.screen.AppConfig;
import com.telvotia.app.yms.screen.CameraActivityNew;
import com.telvotia.app.yms.screen.GalleryDialogActivity;
import com.telvotia.app.yms.screen.NativeLib;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TorveTixFragment2 extends Fragment implements View.OnClickListener {
    private Context context;

    /**
     * registerDate starts empty and is replaced by the "register_date" argument in onCreateView;
     * initViews copies it into the date text, which is what validation later reads.
     */
    private String yardCode, registerDate = "";
    private String selectedMovement;
    /**
     * selectedPosition is the images index of the last tapped grid slot and stays set until
     * another tap; maxImages sizes both the images array and the adapter, so each slot has an
     * array entry.
     */
    private int selectedPosition, spanCount = 1, maxImages = 10;
    /**
     * Last fix written by fetchLocation; the fields stay 0.0 until a fix arrives and keep old
     * values if a later fetch finds nothing.
     */
    protected double latitude, longitude;
    private Button submitButton;
    private FrameLayout entryLayout, exitLayout;
    private LinearLayout dateLayout, imagesLayout, scrollLayout;
    private TextView dateText;
    private EditText entryCountEdit, exitCountEdit;
    private ImageView selectedImageView;
    private RecyclerView recyclerView;
    /**
     * One file path per grid slot, indexed like the adapter positions; a null or empty entry means
     * the slot has no photo.
     */
    private String images[];
    /**
     * Rebuilt on every validation pass and handed to ImageUploadTask for YES submissions.
     */
    private List<RequestParam> uploadItems;
    private RequestParam currentItem;
    private CameraAdapter imageAdapter;

    private ProgressHud progressDialog;
    private Calendar calendar;
    private int year, month, day;
    /**
     * Reused for the camera, gallery and location-settings launches; it holds only the most recent
     * intent.
     */
    private Intent pendingIntent;
    private DatePickerDialog datePickerDialog;
    /**
     * The YES/NO choices; the click listener loops over this list's size while indexing the button
     * list, so both must have the same length.
     */
    private List<SearchOptions> vehicleOptions;
    /**
     * One colour string per option, indexed the same as vehicleOptions and read when a button is
     * shown as selected.
     */
    private JSONArray optionColors;
    private PickerDialog photoChooserDialog;
    protected Bundle arguments;
    private CommonDialog alertDialog;

    public TorveTixFragment2() {
        // Required empty public constructor
    }

    /**
     * Below Marshmallow no runtime grant is needed, so location is fetched at once; otherwise
     * request code 1 routes the user's answer to onRequestPermissionsResult, which fetches only
     * when the network is also available.
     */
    private void requestLocationPermission() {
        if (AppUtils.isMarshmallowOrAbove()) {
            if (ContextCompat.checkSelfPermission(getActivity(),
                    Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(getActivity(), new String[]{
                        Manifest.permission.ACCESS_COARSE_LOCATION
                }, 1);
            } else {
                fetchLocation();
            }
        }else {
            fetchLocation();
        }

    }

    /**
     * The dialog is kept in a field so its own callbacks can dismiss it before the permission
     * check for the chosen source starts.
     */
    private void showPhotoChooser() {
        photoChooserDialog = new PickerDialog(context, new PickerDialog.PickerListener() {
            @Override
            public void onGallery() {
                photoChooserDialog.dismiss();
                requestGalleryPermission();
            }

            @Override
            public void onCamera() {
                photoChooserDialog.dismiss();
                requestCameraPermission();
            }
        });
        photoChooserDialog.show();
    }

    /**
     * Multiplies by display density and truncates toward zero; for example 1 dp at density 2.75
     * gives 2 px, and at density 0.75 gives 0.
     */
    private int dpToPx(Context c, int dp) {
        Resources r = c.getResources();
        return (int) (dp * r.getDisplayMetrics().density);
    }

    /**
     * Rebuilds the option row: each option becomes a button whose id is its list index, which the
     * click listener compares with loop positions. The SearchOptions flags are reused here:
     * getIncludeExpired marks the selected state, getIncludeClosed enables the button, and
     * getShowArchived decides whether it gets a click listener.
     */
    private void populateOptions(final int index, final LinearLayout layout, final List<SearchOptions> options, final JSONArray colors, final int size) {

        // Clearing first lets the form reset after a successful submit call this again without
        // doubling the buttons.
        layout.removeAllViews();

        LayoutInflater inflater =
                (LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        try {

            final int len = size;
            final List<Button> orgButtons = new ArrayList<>();
            for (int i = 0; i < options.size(); i++) {
                final boolean includeArchived = options.get(i).getShowArchived();
                View row = inflater.inflate(R.layout.layout_hoz_button, null);
                final Button btnChild = row.findViewById(R.id.btn_hoz_value);
                // The id equals the index i, which is how createVehicleClickListener finds the
                // clicked button among orgButtons.
                btnChild.setId(i);
                btnChild.setTextSize(14);
                btnChild.setText(options.get(i).getName());
                android.widget.LinearLayout.LayoutParams params =
                        new android.widget.LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.WRAP_CONTENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT);
                params.setMargins(5, 5, 5, 5);
                params.gravity = Gravity.CENTER;
                btnChild.setGravity(Gravity.CENTER);
                btnChild.setPadding(10, 3, 10, 3);
                // A selected option takes its colour from colors at the same index; an unselected
                // one gets the fixed unselected colour string.
                AppUtils.setButtonStyle(context, len, btnChild, (options.get(i).getIncludeExpired()) ? colors.getString(i) : "#D2D2D2");
                btnChild.setEnabled(options.get(i).getIncludeClosed());
                orgButtons.add(btnChild);
                layout.addView(row, params);

                // Only options with this flag become clickable; a colors array shorter than
                // options throws JSONException, which the catch below logs and which stops the
                // remaining buttons from being added.
                if (includeArchived) {
                    View.OnClickListener onClickListener = createVehicleClickListener(btnChild, index, options, len, colors, orgButtons);
                    btnChild.setOnClickListener(onClickListener);
                }
            }
        } catch (Exception xx) {
            xx.printStackTrace();
        }
    }

    /**
     * Enforces a single selection: the clicked button's id equals its index j, so just that button
     * is restyled with its colour and flagged selected, and every other button reverts to the
     * unselected colour with its flag cleared.
     */
    private View.OnClickListener createVehicleClickListener(final Button button, final int index, final List<SearchOptions> options, final int len, final JSONArray colors, final List<Button> orgButtons) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View vv) {
                try {
                    for (int j = 0; j < vehicleOptions.size(); j++) {
                        final Button tBtn = orgButtons.get(j);
                        if (button.getId() == j) {
                            AppUtils.setButtonStyle(context, len, tBtn, colors.getString(j));
                            options.get(j).setIncludeExpired(true);
                            // selectedMovement takes the clicked option's name, which later drives
                            // both section visibility and validation.
                            selectedMovement = options.get(j).getName();
                        } else {
                            AppUtils.setButtonStyle(context, len, tBtn, "#D2D2D2");
                            options.get(j).setIncludeExpired(false);
                        }
                    }

                    // Compared ignoring case, so "YES" shows the entry, exit and image sections
                    // and "NO" hides them; hidden fields keep their text, but validateAndSubmit
                    // does not read them for NO.
                    if (selectedMovement.equalsIgnoreCase("yes")) {
                        entryLayout.setVisibility(View.VISIBLE);
                        exitLayout.setVisibility(View.VISIBLE);
                        imagesLayout.setVisibility(View.VISIBLE);
                    } else {
                        entryLayout.setVisibility(View.GONE);
                        exitLayout.setVisibility(View.GONE);
                        imagesLayout.setVisibility(View.GONE);
                    }
                } catch (JSONException jx) {
                    jx.printStackTrace();
                }
            }
        };
    }

    /**
     * Wires the date row, option buttons, count fields, photo grid and submit button; the date
     * text must already hold registerDate before this runs.
     */
    private void initViews(View rootView) {
        dateLayout = rootView.findViewById(R.id.date_listener);
        dateText = rootView.findViewById(R.id.txt_datevalue);
        dateText.setText(registerDate);
        dateLayout.setOnClickListener(this);

        scrollLayout = rootView.findViewById(R.id.scroll_view);
        vehicleOptions = new ArrayList<>();
        // Both options start enabled, clickable and unselected, so selectedMovement stays null
        // until a tap, which validation reports.
        SearchOptions param1 = new SearchOptions();
        param1.setName("YES");
        param1.setIncludeExpired(false);
        param1.setIncludeClosed(true);
        param1.setShowArchived(true);
        vehicleOptions.add(param1);

        SearchOptions param2 = new SearchOptions();
        param2.setName("NO");
        param2.setIncludeExpired(false);
        param2.setIncludeClosed(true);
        param2.setShowArchived(true);
        vehicleOptions.add(param2);

        optionColors = new JSONArray();
        optionColors.put("#02A859");
        optionColors.put("#02A859");

        // The last argument 3 is passed to AppUtils.setButtonStyle as its size value for every
        // button.
        populateOptions(0, scrollLayout, vehicleOptions, optionColors, 3);

        entryLayout = rootView.findViewById(R.id.entrycount_layout);
        exitLayout = rootView.findViewById(R.id.exitcount_layout);
        imagesLayout = rootView.findViewById(R.id.images_layout);

        entryCountEdit = rootView.findViewById(R.id.edtxt_entrycount);
        entryCountEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
        entryCountEdit.setSingleLine(true);

        exitCountEdit = rootView.findViewById(R.id.edtxt_exitcount);
        exitCountEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
        exitCountEdit.setSingleLine(true);

        // RecyclerView with Camera
        recyclerView = rootView.findViewById(R.id.recycler_view);
        // Five thumbnails per grid row; with maxImages of 10 that gives two rows.
        RecyclerView.LayoutManager mLayoutManager = new GridLayoutManager(getActivity(), 5);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.addItemDecoration(new GridSpacingDecoration(dpToPx(getActivity(), 1)));

        // A fresh array of maxImages nulls, handed to the adapter below so slot positions match
        // array indices.
        images = new String[maxImages];
        imageAdapter = new CameraAdapter(getActivity(), spanCount, maxImages, images, "");
        recyclerView.setAdapter(imageAdapter);

        imageAdapter.setImageClickListener(new CameraAdapter.CameraImageClickListener() {
            @Override
            public void onImageClick(int position, ImageView imageView) {
                selectedPosition = position;
                selectedImageView = imageView;
                String path = images[selectedPosition];

                // An empty slot starts a capture. When location services are on, the permission
                // request and the chooser start together; when they are off, only the location
                // path runs, which leads to the GPS settings dialog in fetchLocation.
                if (path == null || path.isEmpty()) {
                    if (AppUtils.isLocationEnabled(getActivity())) {
                        requestLocationPermission();
                        showPhotoChooser();
                    } else {
                        requestLocationPermission();
                    }
                } else {
                    // A filled slot opens the viewer with editStatus 3, whose result under code
                    // 1122 can lead back to the camera, gallery or chooser.
                    openGalleryDialog(0, path, 3);
                }

            }
        });

        submitButton = rootView.findViewById(R.id.btn_submit);
        submitButton.setOnClickListener(this);
    }

    /**
     * Tries the "gps" provider first and falls back to "network"; if both return null, latitude
     * and longitude keep their previous values.
     */
    private void fetchLocation() {
        if (AppUtils.isLocationEnabled(context)) {
            LocationService locationService = new LocationService(context);
            Location location = null;
            location = locationService.fetchLocation("gps", context);
            if (location != null) {
                latitude = location.getLatitude();
                longitude = location.getLongitude();
            } else {
                location = locationService.fetchLocation("network", context);
                if (location != null) {
                    latitude = location.getLatitude();
                    longitude = location.getLongitude();
                } else {
                    return;
                }
            }
        } else {
            // With location services off, a non-cancelable dialog offers one button that opens the
            // system location settings.
            alertDialog = new CommonDialog(context, CommonDialog.DialogType.INFO_TYPE, getString(R.string.app_name), "Kindly enable your GPS Location",
                    "Settings", new CommonDialog.OnConfirmListener() {
                @Override
                public void onConfirm() {
                    alertDialog.dismiss();
                    pendingIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    context.startActivity(pendingIntent);

                }
            });
            alertDialog.setCancelable(false);
            alertDialog.show();
        }
    }

    /**
     * Returns true when either permission (write storage only below Android 11) is still missing,
     * so callers request permissions when this is true.
     */
    private boolean hasCameraPermissions() {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED ||
                (Build.VERSION.SDK_INT < Build.VERSION_CODES.R && ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED);
    }

    /**
     * Same inverted sense as hasCameraPermissions: true when either read or write storage is still
     * missing.
     */
    private boolean hasStoragePermissions() {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED;
    }

    /**
     * The display name uses a 1-based slot number, so slot index 0 becomes "Image 1"; request code
     * 111 is matched in onActivityResult, which expects a "result" string extra holding the saved
     * file path.
     */
    private void openCamera() {
        pendingIntent = new Intent(getActivity(), CameraActivityNew.class);
        pendingIntent.putExtra("displayName", "Image " + (selectedPosition + 1));
        pendingIntent.putExtra("imageQuality", "100");
        pendingIntent.putExtra("compressionStatus", false);
        startActivityForResult(pendingIntent, 111);

    }

    /**
     * Request code 112 is matched in onActivityResult; if no app handles ACTION_PICK, only a toast
     * is shown.
     */
    private void openGallery() {
        pendingIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        try {
            startActivityForResult(this.pendingIntent, 112);

        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, "There are no gallery applications installed.", Toast.LENGTH_SHORT).show();
        }


    }

    /**
     * Wraps one path with its task number into a list for GalleryDialogActivity; a nonzero
     * editStatus starts it for result code 1122, while zero only views the image.
     */
    private void openGalleryDialog(int taskNumber, String imagePath, int editStatus) {
        List<CodeLabel> pathList = new ArrayList<>();
        pathList.add(new CodeLabel(taskNumber, imagePath));

        Intent intent = new Intent(getActivity(), GalleryDialogActivity.class);
        // The cast holds because pathList was created as an ArrayList.
        intent.putParcelableArrayListExtra("files", (java.util.ArrayList<? extends android.os.Parcelable>) pathList);

        if (editStatus != 0) {
            intent.putExtra("editStatus", editStatus);
            startActivityForResult(intent, 1122);
        } else {
            startActivity(intent);
        }


    }

    /**
     * Asks for CAMERA and WRITE_EXTERNAL_STORAGE under code 101 whenever the check reports
     * something missing; case 101 then opens the camera only on a full grant.
     */
    public void requestCameraPermission() {
        if (AppUtils.isMarshmallowOrAbove()) {
            if (hasCameraPermissions()) {
                requestPermissions(new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 101);
            } else {
                openCamera();
            }
        } else {
            openCamera();
        }
    }

    /**
     * Asks only for READ_EXTERNAL_STORAGE under code 102; case 102 opens the gallery when that
     * single result comes back granted.
     */
    public void requestGalleryPermission() {
        if (AppUtils.isMarshmallowOrAbove()) {
            if (hasStoragePermissions()) {
                requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 102);
            } else {
                openGallery();
            }
        } else {
            openGallery();
        }
    }

    /**
     * Checks run in a fixed order and the first failure wins, shown as one toast at the end; for
     * example a YES answer with both counts but an empty images[0] gives "'Image 1' is mandatory"
     * even if other slots hold photos.
     */
    private void validateAndSubmit() {
        uploadItems = new ArrayList<RequestParam>();
        String date = dateText.getText().toString().trim();
        String vMovement = selectedMovement;
        String entryCount = entryCountEdit.getText().toString().trim();
        String exitCount = exitCountEdit.getText().toString().trim();
        String message = "";
        if (date.equals("")) {
            message = "Please Select 'Date'";
        } else if (vMovement == null) {
            message = "Please Select 'Vehicle Movements'";
        } else if (vMovement.equalsIgnoreCase("yes") && entryCount.equals("")) {
            message = "Please Enter 'Vehicle Entry Count'";
        } else if (vMovement.equalsIgnoreCase("yes") && exitCount.equals("")) {
            message = "Please Enter 'Vehicle Exit Count'";
        } else if (vMovement.equalsIgnoreCase("yes") && (images[0] == null || images[0].length() == 0)) {
            message = "'Image 1' is mandatory";
        } else {
            if (vMovement.equalsIgnoreCase("yes")) {
                // Text fields use type 1, which ImageUploadTask copies straight into the post map;
                // their fourth value 0 does not matter because only type 2 items are uploaded.
                currentItem = new RequestParam("date", date, 1, 0);
                uploadItems.add(currentItem);
                currentItem = new RequestParam("vehicle_movements", vMovement, 1, 0);
                uploadItems.add(currentItem);
                currentItem = new RequestParam("entry_count", entryCount, 1, 0);
                uploadItems.add(currentItem);
                currentItem = new RequestParam("exit_count", exitCount, 1, 0);
                uploadItems.add(currentItem);

                // Keys keep 1-based slot numbers, so gaps stay visible: photos in slots 0 and 3
                // become "image1" and "image4". Type 2 with bucket type 1 sends each photo to the
                // public bucket.
                for (int i = 0; i < images.length; i++) {
                    if (images[i] != null && images[i].length() > 0) {
                        currentItem = new RequestParam("image" + (i + 1), images[i], 2, 1);
                        uploadItems.add(currentItem);
                    }

                }

                // Submit data
                if (NetworkUtils.isNetworkAvailable(context)) {
                    // The date is passed separately because the upload folder path is built from
                    // it.
                    new ImageUploadTask(uploadItems, date).execute();
                } else {
                    AppUtils.showNetworkErrorSnackbar(context);
                }
            } else {
                // A NO answer posts only the date and the answer, with no upload step and no
                // network check before the request.
                HashMap<String, String> postParams = new HashMap<>();
                postParams.put("date", date);
                postParams.put("vehicle_movements", vMovement);


                submitData(postParams);
            }
        }

        // An empty message means a submission was started, so no toast is shown.
        if (!message.isEmpty()) {
            AppUtils.showToastMessage(context, message);
        }

    }

    /**
     * Each request code here must match the code used when the permission was asked for.
     */
    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            // Code 1 comes from requestLocationPermission; a grant fetches location only when the
            // network is also available.
            case 1:
                if (grantResults.length == 1
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // All Permissions Granted
                    if (NetworkUtils.isNetworkAvailable(getActivity())) {

                        fetchLocation();

                    } else {
                        AppUtils.showNetworkErrorSnackbar(getActivity());
                    }

                } else {
                    AppUtils.showToastMessage(getActivity(), "Please allow location permission");
                }
                break;
            case 101:
                // Both camera and storage must be granted (from Android R on, camera alone);
                // otherwise nothing happens.
                if ((grantResults.length == 2)
                        && (grantResults[0] == PackageManager.PERMISSION_GRANTED)
                        && (grantResults[1] == PackageManager.PERMISSION_GRANTED
                            || Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)) {
                    // All Permissions Granted
                    openCamera();
                }
                break;
            case 102:
                if (grantResults.length == 1
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // All Permissions Granted
                    openGallery();
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }

    }

    @Override
    public void onClick(View vv) {
        // The date row and the submit button are the only views registered with this listener.
        int id = vv.getId();
        if (id == R.id.date_listener) {
            // A date can be picked only while automatic date and time is on; otherwise a dialog
            // offers to open the date settings.
            if (AppUtils.isAutoTimeEnabled(context)) {
                calendar = Calendar.getInstance();
                year = calendar.get(Calendar.YEAR);
                month = calendar.get(Calendar.MONTH);
                day = calendar.get(Calendar.DAY_OF_MONTH);

                // monthOfYear is zero-based, so the listener adds 1 before building the
                // year-month-day text.
                datePickerDialog = new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int years, int monthOfYear, int dayOfMonth) {
                        // Display Selected date in textbox
                        String date = years + "-" + AppUtils.formatTwoDigits(monthOfYear + 1) + "-" +
                                AppUtils.formatTwoDigits(dayOfMonth);

                        dateText.setText(date);
                    }
                }, year, month, day);
                // The picker's maximum is the current moment, so a future day cannot be chosen.
                datePickerDialog.getDatePicker().setMaxDate(calendar.getTimeInMillis());
                datePickerDialog.show();
            } else {
                alertDialog = new CommonDialog(context, CommonDialog.DialogType.CUSTOM_TYPE, getString(R.string.app_name), "Kindly set your automatic date and time zone in setting",
                        "Cancel", "Settings", new CommonDialog.OnYesNoListener() {
                    @Override
                    public void onPositive() {
                        alertDialog.dismiss();
                        // Request code 0 matches no branch in onActivityResult, so returning from
                        // settings changes nothing here.
                        startActivityForResult(new Intent(Settings.ACTION_DATE_SETTINGS), 0);
                    }

                    @Override
                    public void onNegative() {
                        alertDialog.dismiss();
                    }
                });
                alertDialog.show();
            }
        } else if (id == R.id.btn_submit) {
            validateAndSubmit();
        }
    }

    /**
     * Adds the yard code and app and device details to whatever map it receives, either the two
     * text fields for NO or the upload results for YES, then posts it with JsonRequestTask.
     */
    private void submitData(HashMap<String, String> postParams) {
        try {
            postParams.put("yardcode", this.yardCode);

            // App version is sent as "A - " plus the version name, with a fixed device_type of
            // "0".
            String version = "A - " + AppUtils.getAppVersionName(this.context);
            String deviceType = "0";
            String manufacturerName = DeviceInfo.getManufacturer();
            String modelNumber = DeviceInfo.getModel();
            String sdkVersion = String.valueOf(DeviceInfo.getSdkVersion());
            String string = DeviceInfo.getOsVersionName();

            postParams.put("app_version", version);
            postParams.put("device_type", deviceType);
            postParams.put("manufacturer", manufacturerName);
            postParams.put("model", modelNumber);
            postParams.put("sdk_version", sdkVersion);
            postParams.put("os_details", string);

            JsonRequestTask authTask = new JsonRequestTask(context, new JsonRequestTask.JsonResponseListener() {
                @Override
                public void onSuccess(JSONObject response) {
                    try {

                        // A missing response_status throws JSONException, which ends in the
                        // "Parser error try again" toast; any value other than "TRUE", ignoring
                        // case, shows the server message as a toast.
                        String responseStatus = response.getString("response_status");

                        String msg = response.optString("message");
                        if (responseStatus.equalsIgnoreCase("TRUE")) {
                            alertDialog = new CommonDialog(context, CommonDialog.DialogType.INFO_TYPE, getString(R.string.app_name), msg,
                                    "Ok", new CommonDialog.OnConfirmListener() {
                                @Override
                                public void onConfirm() {
                                    // The reset runs only when the user confirms the success
                                    // dialog, which cannot be cancelled, and mirrors what
                                    // initViews set up.
                                    dateText.setText("");
                                    vehicleOptions = new ArrayList<>();
                                    SearchOptions param1 = new SearchOptions();
                                    param1.setName("YES");
                                    param1.setIncludeExpired(false);
                                    param1.setIncludeClosed(true);
                                    param1.setShowArchived(true);
                                    vehicleOptions.add(param1);

                                    SearchOptions param2 = new SearchOptions();
                                    param2.setName("NO");
                                    param2.setIncludeExpired(false);
                                    param2.setIncludeClosed(true);
                                    param2.setShowArchived(true);
                                    vehicleOptions.add(param2);

                                    optionColors = new JSONArray();
                                    optionColors.put("#02A859");
                                    optionColors.put("#02A859");

                                    populateOptions(0, scrollLayout, vehicleOptions, optionColors, 3);
                                    // Cleared so the next submit again requires a fresh YES/NO
                                    // choice.
                                    selectedMovement = null;
                                    entryLayout.setVisibility(View.GONE);
                                    exitLayout.setVisibility(View.GONE);
                                    imagesLayout.setVisibility(View.GONE);

                                    entryCountEdit.setText("");
                                    exitCountEdit.setText("");

                                    // The adapter was built around the old array, so a new array
                                    // needs a new adapter, and the slot click listener must be
                                    // attached again to it.
                                    images = new String[maxImages];
                                    imageAdapter = new CameraAdapter(getActivity(), spanCount, maxImages, images, "");
                                    recyclerView.setAdapter(imageAdapter);
                                    imageAdapter.setImageClickListener(new CameraAdapter.CameraImageClickListener() {
                                        @Override
                                        public void onImageClick(int position, ImageView imageView) {
                                            selectedPosition = position;
                                            selectedImageView = imageView;
                                            String path = images[selectedPosition];

                                            if (path == null || path.isEmpty()) {
                                                if (AppUtils.isLocationEnabled(getActivity())) {
                                                    requestLocationPermission();
                                                    showPhotoChooser();
                                                } else {
                                                    requestLocationPermission();
                                                }
                                            } else {
                                                openGalleryDialog(0, path, 3);
                                            }

                                        }
                                    });

                                    alertDialog.dismiss();
                                }
                            });
                            alertDialog.setCancelable(false);
                            alertDialog.show();
                        } else {
                            AppUtils.showToastMessage(context, msg);
                        }

                    } catch (JSONException jx) {
                        jx.printStackTrace();
                        AppUtils.showToastMessage(context, "Parser error try again");
                    }

                }

                @Override
                public void onError(String message) {
                    AppUtils.showToastMessage(context, message);
                }
            }, postParams, NativeLib.getAdminUrl(1), "physicalAsset", "POST", false, false);
            // Runs asynchronously; the result arrives through onSuccess or onError above.
            authTask.execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs the uploads off the main thread and builds the map of post keys to values: text items
     * are copied, with an empty value becoming "NA", and image items are uploaded. Any "Error" key
     * makes onPostExecute show a failure toast instead of submitting.
     */
    private class ImageUploadTask extends AsyncTask<Void, Void, HashMap<String, String>> {
        private HashMap<String, String> results;
        private String lastPath;
        private List<RequestParam> items;
        /**
         * Holds the date passed to the constructor and shadows the fragment's own registerDate
         * inside this task.
         */
        private String registerDate;

        ImageUploadTask(List<RequestParam> items, String registerDate) {
            this.results = new HashMap<String, String>();
            this.items = items;
            this.registerDate = registerDate;
        }

        @Override
        protected HashMap<String, String> doInBackground(Void... voids) {
            try {
                // Uploaded files are grouped under the yard code and the submitted date.
                String uploadPath = "YMS/YARD/PHYSICAL_REGISTER/" + yardCode + "/" + registerDate + "/";

                for (RequestParam item : items) {
                    String key = item.getKey();
                    String imagePath = item.getValue();
                    int currentType = item.getType();
                    int uploadType = item.getBucketType();

                    // Only type 2 items are treated as files to upload.
                    if (currentType == 2) {
                        File file = new File(imagePath);
                        String extension = imagePath.substring(imagePath.lastIndexOf(".") + 1);

                        if (file.exists()) {
                            String fileName = file.getName();
                            // Keeps the extension with its dot, so a file named "IMG_5.jpg" under
                            // key image1 becomes "image1-" plus a timestamp plus ".jpg".
                            String cameraImageName = fileName.substring(fileName.lastIndexOf("."));
                            String imageName = key + "-" + AppUtils.getFileTimestamp() + cameraImageName;

                            // For bucket types other than 1, the map stores the built object path;
                            // for bucket type 1 it stores the value returned by the public upload.
                            if (uploadType != 1) {
                                lastPath = S3ImageUploader.uploadToPrivateBucket(context, file, uploadPath, imageName);
                                results.put(key, uploadPath + imageName);
                            } else {
                                lastPath = S3ImageUploader.uploadToPublicBucket(context, file, uploadPath, imageName);
                                results.put(key, lastPath);
                            }
                        } else {
                            // A missing file stops the loop, so later items are skipped, and the
                            // "Error" key blocks submission.
                            results.put("Error", "File not found - Error");
                            break;
                        }
                    } else {
                        if (imagePath.length() <= 0) {
                            imagePath = "NA";
                        }

                        results.put(key, imagePath);
                    }
                }
            } catch (Exception x) {
                x.printStackTrace();
                // Any exception during upload also sets "Error", so partial results are never
                // posted.
                results.put("Error", "Failed to upload. Try again");
            }

            return results;
        }

        @Override
        protected void onPostExecute(HashMap<String, String> images) {
            super.onPostExecute(images);

            if (progressDialog != null) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }

            // The check uses the returned map, whose parameter name shadows the fragment's images
            // field.
            if (images.containsKey("Error")) {
                AppUtils.showToastMessage(context, "Failed to upload. Try again");
            } else {
                submitData(images);
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shown before the background work starts and dismissed in onPostExecute.
            progressDialog = ProgressHud.show(context, "Image upload...", true, false);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Declares that this fragment takes part in the options menu.
        setHasOptionsMenu(true);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are routed by request code; an early return keeps the new thumbnail, while
        // falling through to the end resets the slot's view to the placeholder icon.
        if (requestCode == 111) {
            if (resultCode == Activity.RESULT_OK) {
                // Read without a null check, so the camera activity must supply the "result" extra
                // with RESULT_OK.
                String result = data.getStringExtra("result");
                if (result.length() > 0) {
                    // The path is stored before decoding, so if the bitmap decodes to null the
                    // slot keeps the path while its view shows the placeholder.
                    images[selectedPosition] = result;

                    Bitmap bMap = AppUtils.decodeSampledBitmap(100, 100, result);
                    if (bMap != null) {
                        selectedImageView.setImageBitmap(bMap);
                        return;
                    }
                }
            } else {
                return;
            }
        }else if(requestCode == 112){
            if (resultCode == Activity.RESULT_OK) {
                String path = AppUtils.getFilePathFromUri(getActivity(), data);

                // The gallery image is stamped with the last fix as "latitude,longitude"; with no
                // fix yet this is "0.0,0.0".
                ImageStamper.compressStampedImage(getActivity(), path, latitude + "," + longitude);

                if (path.length() > 0) {
                    images[selectedPosition] = path;

                    Bitmap bMap = AppUtils.decodeSampledBitmap(100, 100, path);
                    if (bMap != null) {
                        selectedImageView.setImageBitmap(bMap);
                        return;
                    }
                }
            } else {
                return;
            }
        }else if(requestCode == 1122){
            if (resultCode == Activity.RESULT_OK) {
                // editStatus from the viewer picks the next step: 1 opens the camera flow, 2 the
                // gallery flow, 3 the chooser, and other values do nothing.
                int taskNumber = data.getIntExtra("editStatus", 0);

                if (AppUtils.isLocationEnabled(getActivity())) {
                    if (taskNumber == 1) {
                        requestCameraPermission();
                    } else if (taskNumber == 2) {
                        requestGalleryPermission();
                    } else if (taskNumber == 3) {
                        showPhotoChooser();
                    }
                } else {
                    // With location services off, only the location path runs and no photo flow
                    // starts.
                    requestLocationPermission();
                }

                return;
            } else {
                return;
            }
        } else {
            return;
        }

        // Reached only for camera or gallery results with an empty path or a bitmap that could not
        // be decoded.
        selectedImageView.setImageResource(R.drawable.image_icon);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The context is kept here and used across the fragment, so every method using it needs
        // the fragment to be attached first.
        this.context = activity;

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_physical_register, container, false);

        // The yard code comes from the "login_id" preference and is used both in the upload folder
        // path and as the posted "yardcode".
        yardCode = PrefHelper.getStringPref(AppConfig.getInstance(), "login_id");

        arguments = getArguments();

        // A "register_date" argument pre-fills the date; without it the date starts empty and must
        // be picked.
        if (arguments != null) {
            if (arguments.containsKey("register_date")) {
                registerDate = arguments.getString("register_date");
            }
        }

        // Must run after registerDate is set, because initViews writes it into the date text.
        initViews(view);

        return view;
    }

}
