/*
 * Builds a data-driven form from a JSON field definition, shows it in a RecyclerView through
 * FieldsAdapter, gathers the answers and submits them. onCreate reads the intent extras first,
 * because loadFields picks the definition from requestType, fragmentPosition, fromDateMismatch,
 * reuploadType and clientRole. The adapter's listener callbacks and onActivityResult write each
 * answer into the static fieldValues array and the matching ScreenModel token, using the same
 * index as fieldList. submitForm checks those values and turns them into RequestParam entries,
 * then adds the address and coordinates. ImageUploadTask uploads the file entries and posts the
 * result map to one of three server actions.
 */
package com.telvotia.app.yms.screen;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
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
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.telvotia.app.yms.R;

import app.ui.FieldsAdapter;
import app.dialogs.CommonDialog;
import app.dialogs.EditTextDialog;
import app.dialogs.PickerDialog;
import app.dialogs.ProgressHud;
import app.dialogs.SelectionDialog;
import app.location.service.LocationService;
import app.audit.model.CodeLabel;
import app.audit.model.RequestParam;
import app.audit.model.ScreenModel;
import app.audit.model.SearchOptions;
import app.network.JsonRequestTask;
import app.network.NetworkUtils;
import app.network.ReverseGeocodeTask;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import app.upload.S3ImageUploader;

import java.io.File;
import java.text.DateFormat;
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

import util.AmountSummary;
import util.AppUtils;
import util.ImageStamper;
import util.LocationItem;
import util.PrefHelper;
import util.RegExpValidator;
import util.YmsDatabaseHelper;

/**
 * Index-based state links launching a picker to receiving its result. Before a scanner, camera,
 * gallery or map activity starts, pendingFieldIndex, imageFieldIndex or yardFieldIndex and the
 * target view are stored. onActivityResult reads them back, so only one such request can be
 * pending per field kind at a time.
 */
public class FieldsActivity extends AppCompatActivity {
    /**
     * Holds one ScreenModel per JSON row, in definition order. Position i here is also adapter
     * position i and slot i of fieldValues, and every callback depends on that alignment.
     */
    private List<ScreenModel> fieldList;
    /**
     * Holds the parsed definition. The vehicle category row's inputValues are replaced in place
     * with the client's categories, and its length sets the RecyclerView item view cache size.
     */
    protected JSONArray fieldsArray;
    protected TextView emptyView;
    /**
     * Holds the input that receives a QR or barcode result. It is paired with pendingFieldIndex,
     * which names the fieldValues slot to update.
     */
    private EditText textEditor;
    protected TextView headerView;
    protected TextView pageNumberView;
    private ImageView backButton;
    /**
     * The value 20 switches the screen to image re-upload or date-mismatch audit fields and the
     * matching audit endpoints. Any other value loads the LPR in/out register fields and submits
     * through submitLprRegistration.
     */
    private int fragmentPosition;
    private Button submitButton;
    private SelectionDialog selectionDialog;
    private RecyclerView recyclerView;
    private FieldsAdapter fieldAdapter;
    private ProgressHud progressDialog;
    private CommonDialog alertDialog;
    private Context context;
    /**
     * Local database helper. It is queried for the client's billing type, vehicle category list,
     * contract number pattern and YMS registration flag, all keyed by a client id.
     */
    private YmsDatabaseHelper clientRepository;
    /**
     * Scratch holder reused for every RequestParam built in submitForm. Each new value is assigned
     * and then added to requestParams at once, so only the list keeps the entries.
     */
    private RequestParam currentParam;

    private List<RequestParam> requestParams;
    /**
     * Static, so every instance of this class shares one array, and onActivityResult writes it
     * through the class name. loadFields sizes it to fieldList, so a null slot means the field was
     * never set. A slot can hold plain text, a yard code, a client id as text, an image path, or
     * for type 22 rows a JSON string with lpr_image, lpr_regNo and type.
     */
    public static String[] fieldValues;

    /**
     * requestType ("ve" or "vd" in loadFields) picks the field set and is also sent as reqtype and
     * used as a folder in the upload path. childViewValue is the child_view tag enabled at load
     * time, taken from the preset vehicle category.
     */
    private String requestType, loginId, childViewValue;
    /**
     * These start from intent extras and are overwritten when a make, model or variant dropdown
     * reads its prerequisite rows. yardCode is set by either yard selection path.
     */
    protected String vehicleCategory="", make="", model="", year="", yardCode="",clientName = "";
    /**
     * lprRegNo comes from an intent extra or from the last validated LPR row in submitForm. It
     * lets a contract number that fails its pattern through when the two match, and it appears in
     * the success message. onTimeClick only compares against entryDate and entryTime when both are
     * non-empty.
     */
    protected String ymsId = "", contractNo = "", lprImage = "", lprRegNo = "", date = "", time = "", entryDate, entryTime, variant = "";
    protected String ymsRegisterType = "", reuploadType = "", reuploadDocType = "";

    /**
     * vehicleCategoryIndex is set only when a preset category exists. pendingFieldIndex is the QR
     * target, imageFieldIndex the image target and yardFieldIndex the map target.
     */
    private int vehicleCategoryIndex, pendingFieldIndex, imageFieldIndex, yardFieldIndex;

    /**
     * Client id taken from the intent or from the client dropdown. It keys the billing type,
     * category list and contract pattern lookups and the empty-state preference name. The value 22
     * gets special vehicle category handling.
     */
    private int clientRole = 0;
    /**
     * Filled only in submitForm: noticeSendDate for "prepolice" requests and repossessionDate for
     * "ra" requests, each set to "NA" when the matching field is empty.
     */
    private String noticeSendDate, repossessionDate = "";
    /**
     * Read from the intent only when fragmentPosition is 20. It chooses between the date-mismatch
     * and the re-upload field sets and endpoints.
     */
    private boolean fromDateMismatch;

    /*Location fetch data*/
    private double latitude, longitude;

    /**
     * Target of the map-based yard picker. It receives yard_name when the result with request code
     * 420 comes back.
     */
    private TextView yardNameView;
    private ImageView currentImageView;
    private String imageUploadPath;
    private PickerDialog imageSourceDialog;

    /**
     * Set to true by onRegNoIconClick and to false by onImageClick. It decides whether openCamera
     * launches the ALPR camera and whether a gallery pick is stored as LPR JSON or as a plain
     * path.
     */
    private Boolean lprMode = false;
    /**
     * Both image click handlers set this to true. In openCamera it adds the compressionStatus
     * extra. For gallery picks it chooses geotag stamping over resizing.
     */
    private Boolean compressionEnabled = false;
    /**
     * These three views belong to the row whose registration icon was tapped. handleLprResult and
     * the LPR gallery branch update them, so they must be captured before any LPR capture starts.
     */
    private TextView lprStatusView;
    private EditText lprRegNoEdit;
    private ImageView lprCheckIcon;

    private Calendar calendar;
    private DatePickerDialog datePicker;
    private TimePickerDialog timePicker;
    private EditTextDialog customPicker;
    /**
     * Picker state. The pickers open on the current date or time, and the calendar is shifted by
     * the day limit to derive the min and max date bounds.
     */
    private int exitHour, exitMinute, exitSecond, pickerDayOfMonth, pickerYear, pickerMonth;
    /**
     * pendingIntent first holds the launch intent in onCreate and is then reused for each outgoing
     * intent. resultIntent is returned to the caller when the activity finishes after a successful
     * submission.
     */
    private Intent pendingIntent, resultIntent;

    private String selectedVehicle;

    /**
     * Uses request code 1, which onRequestPermissionsResult handles. On older releases, or when
     * coarse location is already granted, it goes straight to fetchLocation.
     */
    private void requestLocationPermission() {
        if (AppUtils.isMarshmallowOrAbove() && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, 1);
        else fetchLocation();
    }

    private void showImageSourceDialog() {
        // Both choices dismiss the chooser first and then pass through their permission checks, so
        // camera or gallery opens at once only if the permissions are already held.
        imageSourceDialog = new PickerDialog(context, new PickerDialog.PickerListener() {
            @Override
            public void onGallery() {
                imageSourceDialog.dismiss();
                checkStoragePermissionAndPick();
            }

            @Override
            public void onCamera() {
                imageSourceDialog.dismiss();
                checkCameraAndOpen();
            }
        });
        imageSourceDialog.show();
    }

    /**
     * Reads the ALPR camera's LPR_RECORDS JSON array and uses only the first record. The
     * registration number is kept only when selectedData is "registration number" and outputValue
     * is not "unreg/na", with all whitespace removed. Example: "KA 01 AB 1234" becomes
     * "KA01AB1234", and "UNREG/NA" becomes "". lprImage and lprRegNo here are locals, so the
     * matching fields keep their values.
     */
    private void handleLprResult(String result) {
        try {
            Log.i("LPR", "Result: ");
            JSONArray imageArray = new JSONArray(result);
            if (imageArray.length() > 0) {
                Log.e("LPR", "Result: " + imageArray.toString());
                JSONObject row = imageArray.getJSONObject(0);
                String lprImage = row.optString("vehicleImage");

                String selectedData = row.optString("selectedData");
                String value = row.optString("outputValue");

                Log.i("LPR", "Result: " + row.optString("vehicleImage"));
                // A record labelled other than "registration number" keeps its image but gives an
                // empty number, which the user must type before submitForm's pattern check passes.
                String lprRegNo = value.toLowerCase().equals("unreg/na") || !selectedData.equalsIgnoreCase("registration number") ? "" : value;
                lprRegNo = lprRegNo.replaceAll("\\s", "");

                JSONObject location = new JSONObject();
                location.put("lpr_image", lprImage);
                location.put("lpr_regNo", lprRegNo);
                location.put("type", "path");
                // The same JSON goes into fieldValues and the row token, so the adapter and
                // submitForm see one value. type "path" later tells onRegNoIconClick and
                // submitForm that lpr_image is a local file.
                fieldValues[imageFieldIndex] = location.toString();
                fieldList.get(imageFieldIndex).setToken(location.toString());

                // Decodes a roughly 100x100 thumbnail. A null bitmap shows the grey camera icon
                // and makes the status label visible again.
                Bitmap bitmap = AppUtils.decodeSampledBitmap(100, 100, lprImage);
                // The view updates run only when a target image view was captured. The value is
                // stored either way.
                if (currentImageView != null) {
                    if (bitmap != null) {
                        currentImageView.setImageBitmap(bitmap);
                        lprStatusView.setVisibility(View.GONE);
                    } else {
                        currentImageView.setImageResource(R.drawable.ic_camera_grey);
                        lprStatusView.setVisibility(View.VISIBLE);
                    }
                    lprRegNoEdit.setText(lprRegNo);
                    lprCheckIcon.setVisibility(View.VISIBLE);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts the upload result map with the action "confirmLprInOrOut". The listener handles three
     * outcomes: TRUE shows a completion dialog, FALSE shows the server message, and any other
     * status shows a toast.
     */
    private void submitLprRegistration(HashMap<String, String> response) {
        JsonRequestTask requestTask = new JsonRequestTask(context, new JsonRequestTask.JsonResponseListener() {
            @Override
            public void onSuccess(JSONObject result) {
                try {
                    // A missing response_status becomes "" and falls through to the toast branch.
                    // The comparison ignores case, so "true" and "TRUE" both count as success.
                    String responseStatus = result.has("response_status") ? result.getString("response_status") : "";
                    String message = result.optString("message");
                    if (responseStatus.equalsIgnoreCase("TRUE")) {
                        // When the server sends no message, the text is built from requestType:
                        // "de" gives "Direct In", any other value gives "Direct Out". The dialog
                        // cannot be cancelled. Both buttons finish with RESULT_OK, and the second
                        // button also adds client_role to resultIntent.
                        alertDialog = new CommonDialog(context, CommonDialog.DialogType.CUSTOM_TYPE, getString(R.string.app_name), message.isEmpty() ? "YMS Register " + (requestType.equalsIgnoreCase("de") ? "Direct In" : "Direct Out")
                                + " for the vehicle '" + lprRegNo + "' is completed." : message, clientName+" Inqueue", "Ok", new CommonDialog.OnYesNoListener() {
                            @Override
                            public void onPositive() {
                                alertDialog.dismiss();
                                setResult(Activity.RESULT_OK, resultIntent);
                                finish();
                            }

                            @Override
                            public void onNegative() {
                                alertDialog.dismiss();
                                resultIntent.putExtra("client_role", clientRole);
                                setResult(Activity.RESULT_OK, resultIntent);
                                finish();
                            }
                        });
                        alertDialog.setCancelable(false);
                        alertDialog.show();
                    } else if (responseStatus.equalsIgnoreCase("FALSE")) {
                        alertDialog = new CommonDialog(context, CommonDialog.DialogType.INFO_TYPE, getString(R.string.app_name),
                                result.has("message") ? result.getString("message") : "Something went wrong please try after some time...", "Ok", new CommonDialog.OnConfirmListener() {
                            @Override
                            public void onConfirm() {
                                alertDialog.dismiss();
                            }
                        });
                        alertDialog.show();
                    } else {
                        AppUtils.showToastText(context, "Error occur try again");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String error) {
                AppUtils.showToastText(context, error);
            }
        }, response, NativeLib.getAdminUrl(1), "confirmLprInOrOut", "POST", false, false);
        requestTask.execute();
    }

    /**
     * Same response handling as the LPR submission, but with the action "auditDateMismatchUpdate".
     * The fallback success text joins contractNo with the current header text.
     */
    private void submitDateMismatchAudit(HashMap<String, String> response) {
        JsonRequestTask requestTask = new JsonRequestTask(context, new JsonRequestTask.JsonResponseListener() {
            @Override
            public void onSuccess(JSONObject result) {
                try {
                    String responseStatus = result.has("response_status") ? result.getString("response_status") : "";
                    if (responseStatus.equalsIgnoreCase("TRUE")) {
                        alertDialog = new CommonDialog(context, CommonDialog.DialogType.INFO_TYPE, getString(R.string.app_name),
                                result.has("message") ? result.getString("message") : "Contract No. '" + contractNo + "' " + headerView.getText().toString() + " is completed", "Ok", new CommonDialog.OnConfirmListener() {
                            @Override
                            public void onConfirm() {
                                alertDialog.dismiss();
                                setResult(Activity.RESULT_OK, resultIntent);
                                finish();
                            }
                        });
                        alertDialog.setCancelable(false);
                        alertDialog.show();
                    } else if (responseStatus.equalsIgnoreCase("FALSE")) {
                        alertDialog = new CommonDialog(context, CommonDialog.DialogType.INFO_TYPE, getString(R.string.app_name),
                                result.has("message") ? result.getString("message") : "Something went wrong please try after some time...", "Ok", new CommonDialog.OnConfirmListener() {
                            @Override
                            public void onConfirm() {
                                alertDialog.dismiss();
                            }
                        });
                        alertDialog.show();
                    } else {
                        AppUtils.showToastText(context, "Error occur try again");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String error) {
                AppUtils.showToastText(context, error);
            }
        }, response, NativeLib.getAdminUrl(1), "auditDateMismatchUpdate", "POST", false, false);
        requestTask.execute();
    }

    /*Fetch device location coordinates*/
    private void fetchLocation() {
        // Tries the GPS provider first and the network provider second. If both return null, the
        // method returns and latitude and longitude keep their earlier values, which are 0.0 after
        // onCreate. With location services off, it shows a dialog that cannot be cancelled and
        // that opens the location settings screen.
        if (AppUtils.isLocationEnabled(context)) {
            LocationService locationService = new LocationService(context);
            Location locationDetails = locationService.fetchLocation(LocationManager.GPS_PROVIDER, context);
            if (locationDetails != null) {
                latitude = locationDetails.getLatitude();
                longitude = locationDetails.getLongitude();
            } else {
                locationDetails = locationService.fetchLocation(LocationManager.NETWORK_PROVIDER, context);
                if (locationDetails == null) return;
                latitude = locationDetails.getLatitude();
                longitude = locationDetails.getLongitude();
            }
        } else {
            alertDialog = new CommonDialog(context, CommonDialog.DialogType.INFO_TYPE, getString(R.string.app_name), "Kindly enable GPS Location service", "Settings", new CommonDialog.OnConfirmListener() {
                @Override
                public void onConfirm() {
                    alertDialog.dismiss();
                    // Sends the user to system location settings. Nothing here waits for them to
                    // come back, so they must tap again afterwards.
                    pendingIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    context.startActivity(pendingIntent);
                }
            });
            alertDialog.setCancelable(false);
            alertDialog.show();
        }
    }

    /**
     * Returns true when camera or write storage (below Android 11) permission is still missing,
     * which is when checkCameraAndOpen requests them.
     */
    private boolean hasCameraPermissions() {
        return (ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED || (Build.VERSION.SDK_INT < Build.VERSION_CODES.R && ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED));
    }

    /**
     * Returns true when read or write storage is missing; the gallery path then requests both.
     */
    private boolean hasStoragePermissions() {
        return (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED);
    }

    /**
     * Shows the list and the submit button once at least one row has been parsed.
     */
    private void showFieldList() {
        emptyView.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
        submitButton.setVisibility(View.VISIBLE);
    }

    /**
     * Adds type=yard to the upload result map before posting it with "auditPendingUpdate". Success
     * finishes with RESULT_OK; failure leaves the form open.
     */
    private void submitPendingAudit(HashMap<String, String> response) {
        response.put("type", "yard");
        JsonRequestTask requestTask = new JsonRequestTask(context, new JsonRequestTask.JsonResponseListener() {
            @Override
            public void onSuccess(JSONObject result) {
                try {
                    String responseStatus = result.has("response_status") ? result.getString("response_status") : "";
                    if (responseStatus.equalsIgnoreCase("TRUE")) {
                        alertDialog = new CommonDialog(context, CommonDialog.DialogType.INFO_TYPE, getString(R.string.app_name),
                                result.has("message") ? result.getString("message") : "Contract No. '" + contractNo + "' " + headerView.getText().toString() + " is completed", "Ok", new CommonDialog.OnConfirmListener() {
                            @Override
                            public void onConfirm() {
                                alertDialog.dismiss();
                                setResult(Activity.RESULT_OK, resultIntent);
                                finish();
                            }
                        });
                        alertDialog.setCancelable(false);
                        alertDialog.show();
                    } else if (responseStatus.equalsIgnoreCase("FALSE")) {
                        alertDialog = new CommonDialog(context, CommonDialog.DialogType.INFO_TYPE, getString(R.string.app_name),
                                result.has("message") ? result.getString("message") : "Something went wrong please try after some time...", "Ok", new CommonDialog.OnConfirmListener() {
                            @Override
                            public void onConfirm() {
                                alertDialog.dismiss();
                            }
                        });
                        alertDialog.show();
                    } else {
                        AppUtils.showToastText(context, "Error occur try again");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String error) {
                AppUtils.showToastText(context, error);
            }
        }, response, NativeLib.getAdminUrl(1), "auditPendingUpdate", "POST", false, false);
        requestTask.execute();
    }

    /**
     * Requests camera and write storage together with code 101. onRequestPermissionsResult handles
     * only code 1, so after a grant the camera does not open until the user taps again.
     */
    public void checkCameraAndOpen() {
        if (AppUtils.isMarshmallowOrAbove() && hasCameraPermissions()) {
            requestPermissions(new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 101);
        } else openCamera();
    }

    /**
     * Uses request code 102 for read and write storage. As with the camera, a grant is not
     * followed up here, and the gallery opens directly only when both are already held.
     */
    public void checkStoragePermissionAndPick() {
        if (AppUtils.isMarshmallowOrAbove() && hasStoragePermissions()) {
            requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 102);
        } else openGallery();
    }

    /**
     * Request code 101 here is an activity result code. It belongs to a different callback than
     * permission code 101, so the two do not collide. The scanned text comes back as the "result"
     * extra.
     */
    private void openQrScanner() {
        pendingIntent = new Intent(this, QRCodeScanner.class);
        startActivityForResult(pendingIntent, 101);
    }

    /**
     * In LPR mode the ALPR camera answers with code 1001 and the result goes through
     * handleLprResult. Otherwise CameraActivityNew answers with code 111 and the row title is
     * shown as its displayName. Since both click handlers set compressionEnabled, the
     * compressionStatus false extra is added whenever a row click started the capture.
     */
    private void openCamera() {
        if (lprMode) {
            AppUtils.openAlprCamera(this, 1001);
        } else {
            pendingIntent = new Intent(context, CameraActivityNew.class);
            pendingIntent.putExtra("displayName", fieldList.get(imageFieldIndex).getTitle());
            if (compressionEnabled) {
                pendingIntent.putExtra("compressionStatus", false);
            }
            startActivityForResult(pendingIntent, 111);
        }
    }

    /**
     * Clears the per-client preference, for example "is_load_fields_5" when clientRole is 5,
     * whenever no usable field definition was found.
     */
    private void showEmptyState() {
        emptyView.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
        submitButton.setVisibility(View.GONE);

        PrefHelper.putBooleanPref(AppConfig.getInstance(), "is_load_fields_" + clientRole, false);
    }

    /**
     * The picked image returns with code 112. A device with no app for ACTION_PICK gets a toast
     * instead of a crash.
     */
    private void openGallery() {
        pendingIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        try {
            startActivityForResult(pendingIntent, 112);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, "There are no gallery applications installed.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Opens GalleryDialogActivity with one CodeLabel holding the status and the path. A non-zero
     * editStatus (the row's source code) starts it for result 1122 so the image can be replaced.
     * Zero opens it for viewing only.
     */
    private void openGalleryDialog(int statusCode, String value, int editStatus) {
        ArrayList<CodeLabel> labels = new ArrayList<>();
        labels.add(new CodeLabel(statusCode, value));
        Intent intent = new Intent(context, GalleryDialogActivity.class);
        intent.putParcelableArrayListExtra("files", labels);
        if (editStatus != 0) {
            intent.putExtra("editStatus", editStatus);
            startActivityForResult(intent, 1122);
        } else startActivity(intent);
    }

    /**
     * Binds the views, picks a definition string, turns each JSON row into a ScreenModel, builds
     * option filters for type 4 rows, sizes fieldValues and installs the adapter. No definition,
     * an empty array or a JSON error all lead to showEmptyState.
     */
    private void loadFields() {
        recyclerView = findViewById(R.id.recycler_view);
        submitButton = findViewById(R.id.btn_submit);
        emptyView = findViewById(R.id.txt_empty);
        headerView = findViewById(R.id.txt_header);
        pageNumberView = findViewById(R.id.page_no);
        backButton = findViewById(R.id.img_back);

        String fieldDetails = "";
        // In re-upload mode, reuploadType must be a numeric index inside the string arrays.
        // Otherwise the exception leaves this method, onCreate's catch takes it, and the submit
        // and back listeners are never attached.
        if (fragmentPosition == 20) {
            if (fromDateMismatch) {
                // Only "ve" and "vd" set a definition. Any other requestType leaves fieldDetails
                // as "" and the empty state is shown.
                switch (requestType) {
                    case "ve":
                        headerView.setText("ENTRY DATE MISMATCH");
                        fieldDetails = getResources().getString(R.string.entry_datemismatch_fields);
                        break;
                    case "vd":
                        headerView.setText("EXIT DATE MISMATCH");
                        fieldDetails = getResources().getString(R.string.exit_datemismatch_fields);
                        break;
                }
            } else {
                switch (requestType) {
                    case "ve":
                        headerView.setText("ENTRY IMAGE RE-UPLOAD");
                        // The same reuploadType index selects both the field definition and
                        // reuploadDocType, so the two arrays must stay in the same order.
                        fieldDetails = getResources().getStringArray(R.array.entry_reupload_type)[Integer.parseInt(reuploadType)];
                        reuploadDocType = getResources().getStringArray(R.array.entry_reupload_doc_type)[Integer.parseInt(reuploadType)];
                        break;
                    case "vd":
                        headerView.setText("EXIT IMAGE RE-UPLOAD");
                        fieldDetails = getResources().getStringArray(R.array.exit_reupload_type)[Integer.parseInt(reuploadType)];
                        reuploadDocType = getResources().getStringArray(R.array.exit_reupload_doc_type)[Integer.parseInt(reuploadType)];
                        break;
                }
            }
        } else {
            // LPR mode reads its definitions from decrypted app files. For "vd" the client's
            // billing type picks one of three exit files. A billing type other than 1, 2 or 3
            // leaves the definition empty.
            switch (requestType) {
                case "ve":
                    headerView.setText("LPR IN");
                    fieldDetails = AppUtils.readDecryptedAppFile(context, "register_entry_fields");
                    break;
                case "vd":

                    headerView.setText("LPR OUT");
                    int billingType = clientRepository.getClientBillingType(clientRole);
                    if (billingType == 1) {
                        fieldDetails = AppUtils.readDecryptedAppFile(context, "register_exit_fields");
                    } else if (billingType == 2) {
                        fieldDetails = AppUtils.readDecryptedAppFile(context, "register_exit_buyer_billing_fields");
                    } else if (billingType == 3) {
                        fieldDetails = AppUtils.readDecryptedAppFile(context, "register_exit_client_billing_fields");
                    }
                    break;
            }
        }

        if (fieldDetails.length() > 0) {
            try {
                fieldsArray = new JSONArray(fieldDetails);
                if (fieldsArray.length() > 0) {
                    for (int j = 0; j < fieldsArray.length(); j++) {
                        JSONObject fieldRow = fieldsArray.getJSONObject(j);
                        ScreenModel model = new ScreenModel();
                        // The JSON keys map onto differently named ScreenModel properties.
                        // maxCount holds "type", the code tested everywhere else (4 for option
                        // buttons, 22 for LPR). subtitle holds hidden_name, which drives matching.
                        // selectedItems holds inputValues. query holds key_param, the request key.
                        // pageCount holds mandatory_field, where 1 means required. label holds
                        // parent_view and hint holds child_view.
                        model.setMinCount(fieldRow.getInt("position"));
                        model.setMaxCount(fieldRow.getInt("type"));
                        model.setTitle(fieldRow.getString("display_name"));
                        model.setSubtitle(fieldRow.getString("hidden_name"));
                        model.setSortOrder(fieldRow.getInt("input_text_type"));
                        model.setEmptyMessage(fieldRow.getString("place_holder"));
                        model.setErrorMessage(fieldRow.getString("bg_normal_color"));
                        model.setItems(fieldRow.getJSONArray("bg_press_color"));
                        model.setSelectedItems(fieldRow.getJSONArray("inputValues"));
                        model.setQuery(fieldRow.getString("key_param"));
                        model.setPageIndex(fieldRow.getInt("shape"));
                        model.setPageCount(fieldRow.getInt("mandatory_field"));
                        model.setTotalCount(fieldRow.getInt("editable"));
                        // Each row starts with an empty token and caption. Tokens are later set
                        // alongside fieldValues and read by the adapter.
                        model.setCaption("");
                        model.setLoading(true);
                        model.setToken("");
                        // A row is enabled when child_view is "NA", empty, or equal to
                        // childViewValue. childViewValue is set only while the vehicle category
                        // row is processed, so only rows after it can match it at load time.
                        if (fieldRow.optString("child_view").equalsIgnoreCase("NA") || fieldRow.optString("child_view").isEmpty() || (childViewValue != null && fieldRow.optString("child_view").equalsIgnoreCase(childViewValue))) {
                            model.setEnabled(true);
                        } else model.setEnabled(false);
                        model.setHint(fieldRow.optString("child_view"));

                        // pendingItems holds input_req_dependency: 1-based row positions that
                        // other callbacks check, such as the exit date row before exit time or the
                        // rows a serial number must differ from.
                        model.setLabel(fieldRow.optString("parent_view"));
                        model.setPendingItems(fieldRow.getJSONArray("input_req_dependency"));
                        // Type 4 rows become option buttons. Each entry of inputValues becomes a
                        // SearchOptions whose flags the adapter reads to style and enable the
                        // button.
                        if (fieldRow.getInt("type") == 4) {
                            JSONArray searchArray = fieldRow.optJSONArray("inputValues");
                            // The category row's options are replaced with the client's comma
                            // list, so "2W,4W" gives ["2W","4W"]. The list is written back into
                            // fieldsArray too. A null list keeps the definition's own values.
                            if (fieldRow.optString("hidden_name").equalsIgnoreCase("vehicle category")) {
                                searchArray = new JSONArray();
                                String clientBrand = clientRepository.getClientVehicleCategories(clientRole);
                                if (clientBrand != null) {
                                    String[] brandArray = clientBrand.split(",");
                                    for (String vehicle : brandArray) {
                                        searchArray.put(vehicle);
                                    }
                                    fieldsArray.getJSONObject(j).put("inputValues", searchArray);
                                    model.setSelectedItems(searchArray);
                                }
                            }
                            if (searchArray != null) {
                                List<SearchOptions> preference = new ArrayList<>();
                                for (int i = 0; i < searchArray.length(); i++) {
                                    SearchOptions options = new SearchOptions();
                                    options.setName(searchArray.optString(i));
                                    // With a preset category, the option matching it
                                    // case-insensitively gets both flags true and the others both
                                    // false. Rows without a preset get includeExpired false and
                                    // includeClosed true for every option.
                                    if (fieldRow.optString("hidden_name").equalsIgnoreCase("vehicle category") && vehicleCategory.length() > 0) {
                                        vehicleCategoryIndex = j;
                                        if (searchArray.optString(i).equalsIgnoreCase(vehicleCategory)) {
                                            options.setIncludeExpired(true);
                                            options.setIncludeClosed(true);
                                            selectedVehicle = searchArray.optString(i);

                                            // parent_view is read by option index. For "NA,truck"
                                            // with the matching option at index 1, childViewValue
                                            // becomes "truck", which enables later rows whose
                                            // child_view is "truck". parent_view must have at
                                            // least as many entries as there are options.
                                            String parentView = fieldRow.optString("parent_view");
                                            if (!parentView.equalsIgnoreCase("NA") && !parentView.isEmpty()) {
                                                String[] temp = parentView.split(",");
                                                childViewValue = temp[i];
                                            }
                                        } else {
                                            options.setIncludeExpired(false);
                                            options.setIncludeClosed(false);
                                        }
                                    } else {
                                        options.setIncludeExpired(false);
                                        options.setIncludeClosed(true);
                                    }
                                    // showArchived follows the row's editable flag, with 1 giving
                                    // true.
                                    if (fieldRow.optInt("editable") == 1) {
                                        options.setShowArchived(true);
                                    } else {
                                        options.setShowArchived(false);
                                    }

                                    preference.add(options);
                                }
                                model.setFilters(preference);
                            }
                        }
                        fieldList.add(model);
                    }
                    // Allocated only after every row has been added, so its length equals
                    // fieldList. All slots start null except the vehicle category slot, which gets
                    // the preset category when one matched.
                    fieldValues = new String[fieldList.size()];

                    /*Set Vehicle Category*/
                    if (selectedVehicle != null) fieldValues[vehicleCategoryIndex] = selectedVehicle;

                    showFieldList();
                    // The adapter receives the launch intent and the shared fieldList. Every
                    // callback below identifies its row by adapter position and writes back into
                    // fieldValues and the token.
                    fieldAdapter = new FieldsAdapter(this, new AmountSummary(), new LocationItem(), fieldList, getIntent(), new FieldsAdapter.FieldActionListener() {
                        // Opens a date picker only while automatic date and time is on. Otherwise
                        // a dialog offers the date settings screen, launched with request code 0,
                        // which onActivityResult ignores.
                        @Override
                        public void onCalendarClick(int position, TextView dateInput) {
                            if (AppUtils.isAutoTimeEnabled(context)) {
                                String fieldTitle = fieldList.get(position).getSubtitle();
                                calendar = Calendar.getInstance();
                                pickerYear = calendar.get(Calendar.YEAR);
                                pickerMonth = calendar.get(Calendar.MONTH);
                                pickerDayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
                                datePicker = new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
                                    @Override
                                    public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                                        // DatePicker months start at 0, hence the +1. Month 2 and
                                        // day 5 give "-03-05" after two-digit padding.
                                        String selectedDate = year + "-" + AppUtils.formatTwoDigits(month + 1) + "-" + AppUtils.formatTwoDigits(day);
                                        // For these four titles a future date is refused with a
                                        // toast and the text is cleared. The earlier fieldValues
                                        // entry is left as it was, and today's date is accepted.
                                        if (fieldTitle.equalsIgnoreCase("Date of Reposession") || fieldTitle.equalsIgnoreCase("Vehicle Entry Date") || fieldTitle.equalsIgnoreCase("Vehicle Exit Date") || fieldTitle.equalsIgnoreCase("surrender date")) {
                                            DateFormat formatter = new SimpleDateFormat("yyy-MM-dd", Locale.ENGLISH);
                                            try {
                                                // Formatting and then parsing the current time drops
                                                // the time of day, so a date picked today compares
                                                // equal rather than earlier.
                                                Date currentDateString = formatter.parse(formatter.format(Calendar.getInstance().getTime()));
                                                Date selectedDateString = formatter.parse(selectedDate);
                                                if (selectedDateString.before(currentDateString) || selectedDateString.equals(currentDateString)) {
                                                    dateInput.setText(selectedDate);
                                                    fieldValues[position] = dateInput.getText().toString();
                                                    fieldList.get(position).setToken(dateInput.getText().toString());
                                                } else {
                                                    AppUtils.showToastText(context, "Date should not greater than current date");
                                                    dateInput.setText("");
                                                }
                                            } catch (ParseException e) {
                                                e.printStackTrace();
                                            }
                                        } else {
                                            dateInput.setText(selectedDate);
                                            fieldValues[position] = dateInput.getText().toString();
                                            fieldList.get(position).setToken(dateInput.getText().toString());
                                        }
                                    }
                                }, pickerYear, pickerMonth, pickerDayOfMonth);
                                // The first inputValues entry is a day limit N, and "NA" leaves
                                // the picker unbounded. Branches are tried in order and the first
                                // match wins: titles containing "pre" allow today minus N up to
                                // now, titles containing "post" allow today up to today plus N.
                                // With N = 7 a "pre" field spans the last seven days.
                                try {
                                    String daysLimit = fieldList.get(position).getSelectedItems().getString(0);
                                    if (!daysLimit.equalsIgnoreCase("NA")) {
                                        int daysCount = Integer.parseInt(daysLimit);
                                        if (fieldTitle.toLowerCase().contains("pre")) {
                                            calendar.add(Calendar.DATE, -daysCount);
                                            datePicker.getDatePicker().setMinDate(calendar.getTimeInMillis());
                                            datePicker.getDatePicker().setMaxDate(System.currentTimeMillis());
                                        } else if (fieldTitle.toLowerCase().contains("post")) {
                                            // The minimum is set before the calendar moves
                                            // forward, so the range starts today and ends N days
                                            // later.
                                            datePicker.getDatePicker().setMinDate(calendar.getTimeInMillis());
                                            calendar.add(Calendar.DATE, daysCount);
                                            datePicker.getDatePicker().setMaxDate(calendar.getTimeInMillis());
                                        } else if (fieldTitle.equalsIgnoreCase("Date of Reposession") && PrefHelper.getBooleanPref(AppConfig.getInstance(), "is_advanced_yms")) {
                                            // In advanced YMS mode a repossession date is limited
                                            // to today: the unshifted calendar is the minimum and
                                            // now is the maximum.
                                            datePicker.getDatePicker().setMinDate(calendar.getTimeInMillis());
                                            datePicker.getDatePicker().setMaxDate(System.currentTimeMillis());
                                        } else if (fieldTitle.equalsIgnoreCase("Vehicle Entry Date") && PrefHelper.getBooleanPref(AppConfig.getInstance(), "is_advanced_yms")) {
                                            // In advanced mode an entry date may go back N days.
                                            // The N-day bound below applies to all four titles
                                            // when not in advanced mode.
                                            calendar.add(Calendar.DATE, -daysCount);
                                            datePicker.getDatePicker().setMinDate(calendar.getTimeInMillis());
                                            datePicker.getDatePicker().setMaxDate(System.currentTimeMillis());
                                        } else if (fieldTitle.equalsIgnoreCase("Date of Reposession") || fieldTitle.equalsIgnoreCase("Vehicle Entry Date") || fieldTitle.equalsIgnoreCase("Vehicle Exit Date") || fieldTitle.equalsIgnoreCase("surrender date")) {
                                            calendar.add(Calendar.DATE, -daysCount);
                                            datePicker.getDatePicker().setMinDate(calendar.getTimeInMillis());
                                            datePicker.getDatePicker().setMaxDate(System.currentTimeMillis());
                                        } else if (fieldTitle.toLowerCase().equalsIgnoreCase("notice send date") || fieldTitle.toLowerCase().equalsIgnoreCase("notice send date to customer") || fieldTitle.toLowerCase().equalsIgnoreCase("notice send date to police")) {
                                            if (requestType.equalsIgnoreCase("prepolice"))
                                                ;
                                            // Notice dates leave the calendar unshifted, so
                                            // minimum and maximum both fall on today.
                                            datePicker.getDatePicker().setMinDate(calendar.getTimeInMillis());
                                            datePicker.getDatePicker().setMaxDate(System.currentTimeMillis());
                                        } else if (fieldTitle.equalsIgnoreCase("select correct date")) {
                                            // A "select correct date" field may go back N days and
                                            // no later than now.
                                            calendar.add(Calendar.DATE, -daysCount);
                                            datePicker.getDatePicker().setMinDate(calendar.getTimeInMillis());
                                            datePicker.getDatePicker().setMaxDate(System.currentTimeMillis());
                                        }
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                datePicker.show();
                            } else {
                                // The same dialog appears for the time picker. Settings are opened
                                // without waiting for the user to return.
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

                        // Dispatches on the row's hidden_name. make, model and variant form a
                        // cascade; location, yard code and client have their own dialogs; every
                        // other row uses a generic list that can also toggle dependent rows. Any
                        // exception, such as a bad position in removeItems, is caught and printed.
                        @Override
                        public void onDropDownClick(String fieldTitle, int position, TextView textView, JSONArray itemList, JSONArray removeItems) {

                            try {
                                String fieldValue = fieldList.get(position).getSubtitle().toLowerCase();
                                if (fieldValue.equalsIgnoreCase("make")) {
                                    // removeItems holds the 1-based positions of prerequisite
                                    // rows. For ["3"], fieldValues[2] must already be filled,
                                    // otherwise a "Please <title>" toast stops the click. Filled
                                    // prerequisites supply vehicleCategory and year for the
                                    // lookup.
                                    for (int n = 0; n < removeItems.length(); n++) {
                                        int itemPos = Integer.parseInt(removeItems.getString(n));
                                        if (TextUtils.isEmpty(fieldValues[itemPos - 1]) || fieldValues[itemPos - 1] == null) {
                                            AppUtils.showToastText(context, "Please " + fieldList.get(itemPos - 1).getTitle());
                                            return;
                                        } else {
                                            if (fieldList.get(itemPos - 1).getSubtitle().toLowerCase().equalsIgnoreCase("vehicle category")) {
                                                vehicleCategory = fieldValues[itemPos - 1];
                                            }
                                            if (fieldList.get(itemPos - 1).getSubtitle().toLowerCase().equalsIgnoreCase("year")) {
                                                year = fieldValues[itemPos - 1];
                                            }
                                        }
                                    }
                                    if (vehicleCategory.toLowerCase().equalsIgnoreCase("Others")) {
                                        // For the "Others" category there is no list to choose
                                        // from, so the user types the make in a dialog that cannot
                                        // be cancelled.
                                        customPicker = new EditTextDialog(context, "Make", textView, new EditTextDialog.OnConfirmListener() {
                                            @Override
                                            public void onConfirm(String value, TextView anchorView) {
                                                anchorView.setText(value);

                                                fieldValues[position] = value;
                                                fieldList.get(position).setToken(value);
                                                customPicker.dismiss();
                                            }
                                        });
                                        customPicker.setCancelable(false);
                                        customPicker.show();
                                    } else {
                                        // Mode 2 lists makes for the chosen category and year.
                                        selectionDialog = new SelectionDialog(context, 2, fieldTitle, textView, vehicleCategory, year, new SelectionDialog.ItemSelectListener() {
                                            @Override
                                            public void onItemSelect(TextView anchorView, String item, int itemPosition) {
                                                selectionDialog.dismiss();

                                                anchorView.setText(item);
                                                fieldValues[position] = item;
                                                fieldList.get(position).setToken(item);

                                                /*Clear Model and Variant*/
                                                for (int j = 0; j < fieldList.size(); j++) {
                                                    // Picking a new make empties every model and variant
                                                    // row: its anchor view text, its value and its
                                                    // token. The rows are found by hidden_name, not by
                                                    // position. A row with no anchor view yet fails both
                                                    // instanceof checks and only its value is cleared.
                                                    View anchorView1 = fieldList.get(j).getAnchorView();
                                                    if (fieldList.get(j).getSubtitle().toLowerCase().equalsIgnoreCase("variant")) {
                                                        if (anchorView1 instanceof TextView) {
                                                            ((TextView) anchorView1).setText("");
                                                        }
                                                        if (anchorView1 instanceof EditText) {
                                                            ((EditText) anchorView1).setText("");
                                                        }
                                                        fieldValues[j] = "";
                                                        fieldList.get(j).setToken("");
                                                    }
                                                    if (fieldList.get(j).getSubtitle().toLowerCase().equalsIgnoreCase("model")) {
                                                        if (anchorView1 instanceof TextView) {
                                                            ((TextView) anchorView1).setText("");
                                                        }
                                                        if (anchorView1 instanceof EditText) {
                                                            ((EditText) anchorView1).setText("");
                                                        }
                                                        fieldValues[j] = "";
                                                        fieldList.get(j).setToken("");
                                                    }
                                                }
                                            }
                                        });
                                        selectionDialog.show();
                                    }
                                } else if (fieldValue.equalsIgnoreCase("model")) {
                                    // Same prerequisite rule as make, and make is captured too, so
                                    // the model list (mode 1) is filtered by category, year and
                                    // make.
                                    for (int m = 0; m < removeItems.length(); m++) {
                                        int itemPos = Integer.parseInt(removeItems.getString(m));
                                        if (TextUtils.isEmpty(fieldValues[itemPos - 1]) || fieldValues[itemPos - 1] == null) {
                                            AppUtils.showToastText(context, "Please " + fieldList.get(itemPos - 1).getTitle());
                                            return;
                                        } else {
                                            if (fieldList.get(itemPos - 1).getSubtitle().toLowerCase().equalsIgnoreCase("vehicle category")) {
                                                vehicleCategory = fieldValues[itemPos - 1];
                                            }
                                            if (fieldList.get(itemPos - 1).getSubtitle().toLowerCase().equalsIgnoreCase("year")) {
                                                year = fieldValues[itemPos - 1];
                                            }
                                            if (fieldList.get(itemPos - 1).getSubtitle().toLowerCase().equalsIgnoreCase("make")) {
                                                make = fieldValues[itemPos - 1];
                                            }
                                        }
                                    }
                                    if (vehicleCategory.toLowerCase().equalsIgnoreCase("Others")) {
                                        customPicker = new EditTextDialog(context, "Model", textView, new EditTextDialog.OnConfirmListener() {
                                            @Override
                                            public void onConfirm(String value, TextView anchorView) {
                                                anchorView.setText(value);

                                                fieldValues[position] = value;
                                                fieldList.get(position).setToken(value);
                                                customPicker.dismiss();
                                            }
                                        });
                                        customPicker.setCancelable(false);
                                        customPicker.show();
                                    } else {
                                        // After a model is picked, only variant rows are emptied;
                                        // make stays as it is.
                                        selectionDialog = new SelectionDialog(context, 1, fieldTitle, textView, vehicleCategory, year, make, new SelectionDialog.ItemSelectListener() {
                                            @Override
                                            public void onItemSelect(TextView anchorView, String item, int itemPosition) {
                                                selectionDialog.dismiss();
                                                anchorView.setText(item);
                                                fieldValues[position] = item;
                                                fieldList.get(position).setToken(item);

                                                for (int j = 0; j < fieldList.size(); j++) {
                                                    View anchorView1 = fieldList.get(j).getAnchorView();
                                                    if (fieldList.get(j).getSubtitle().toLowerCase().equalsIgnoreCase("variant")) {
                                                        if (anchorView1 instanceof TextView) {
                                                            ((TextView) anchorView1).setText("");
                                                        }
                                                        if (anchorView1 instanceof EditText) {
                                                            ((EditText) anchorView1).setText("");
                                                        }
                                                        fieldValues[j] = "";
                                                        fieldList.get(j).setToken("");
                                                    }
                                                }
                                            }
                                        });
                                        selectionDialog.show();
                                    }
                                } else if (fieldValue.equalsIgnoreCase("variant")) {
                                    // The variant list (mode 3) needs category, year, make and
                                    // model from its prerequisite rows, and picking a variant
                                    // clears nothing else.
                                    for (int k = 0; k < removeItems.length(); k++) {
                                        int itemPos = Integer.parseInt(removeItems.getString(k));
                                        if (TextUtils.isEmpty(fieldValues[itemPos - 1]) || fieldValues[itemPos - 1] == null) {
                                            AppUtils.showToastText(context, "Please " + fieldList.get(itemPos - 1).getTitle());
                                            return;
                                        } else {
                                            if (fieldList.get(itemPos - 1).getSubtitle().toLowerCase().equalsIgnoreCase("vehicle category")) {
                                                vehicleCategory = fieldValues[itemPos - 1];
                                            }
                                            if (fieldList.get(itemPos - 1).getSubtitle().toLowerCase().equalsIgnoreCase("year")) {
                                                year = fieldValues[itemPos - 1];
                                            }
                                            if (fieldList.get(itemPos - 1).getSubtitle().toLowerCase().equalsIgnoreCase("make")) {
                                                make = fieldValues[itemPos - 1];
                                            }
                                            if (fieldList.get(itemPos - 1).getSubtitle().toLowerCase().equalsIgnoreCase("model")) {
                                                model = fieldValues[itemPos - 1];
                                            }
                                        }
                                    }
                                    if (vehicleCategory.toLowerCase().equalsIgnoreCase("Others")) {
                                        customPicker = new EditTextDialog(context, "Variant", textView, new EditTextDialog.OnConfirmListener() {
                                            @Override
                                            public void onConfirm(String value, TextView anchorView) {
                                                anchorView.setText(value);

                                                fieldValues[position] = value;
                                                fieldList.get(position).setToken(value);
                                                customPicker.dismiss();
                                            }
                                        });
                                        customPicker.setCancelable(false);
                                        customPicker.show();
                                    } else {
                                        selectionDialog = new SelectionDialog(context, 3, fieldTitle, textView, vehicleCategory, year, make, model, new SelectionDialog.ItemSelectListener() {
                                            @Override
                                            public void onItemSelect(TextView textView, String item, int itemPosition) {
                                                selectionDialog.dismiss();
                                                textView.setText(item);
                                                fieldValues[position] = item;
                                                fieldList.get(position).setToken(item);
                                            }
                                        });
                                        selectionDialog.show();
                                    }
                                } else if (fieldValue.equalsIgnoreCase("location")) {
                                    // Mode 4 location list. The chosen text is both value and
                                    // token.
                                    selectionDialog = new SelectionDialog(context, 4, fieldTitle, textView, new SelectionDialog.ItemSelectListener() {
                                        @Override
                                        public void onItemSelect(TextView textView, String item, int itemPosition) {
                                            selectionDialog.dismiss();
                                            textView.setText(item);
                                            fieldValues[position] = item;
                                            fieldList.get(position).setToken(item);
                                        }
                                    });
                                    selectionDialog.show();
                                } else if (fieldValue.equalsIgnoreCase("yard code")) {
                                    // When the first item is "map" and a network is available, the
                                    // yard is picked on MapsActivity and returns with code 420.
                                    // Otherwise the mode 5 list stores the yard code as the value
                                    // and the yard name as the token, so the submitted value
                                    // differs from what is displayed.
                                    if (itemList.optString(0).equalsIgnoreCase("map") && NetworkUtils.isNetworkAvailable(context)) {
                                        yardFieldIndex = position;
                                        yardNameView = textView;
                                        startActivityForResult(new Intent(FieldsActivity.this, MapsActivity.class), 420);
                                    } else {
                                        selectionDialog = new SelectionDialog(context, 5, fieldTitle, textView, new SelectionDialog.YardSelectListener() {
                                            @Override
                                            public void onYardSelect(TextView textView, String value, String code) {
                                                selectionDialog.dismiss();
                                                textView.setText(value);
                                                yardCode = code;
                                                fieldValues[position] = code;
                                                fieldList.get(position).setToken(value);
                                            }
                                        });
                                        selectionDialog.show();
                                    }
                                } else if (fieldValue.equalsIgnoreCase("client")) {
                                    // Mode 7 client list. The value is the client's itemPosition
                                    // as text, which submitForm parses as the client id for the
                                    // registration check.
                                    selectionDialog = new SelectionDialog(context, 7, fieldTitle, textView, new SelectionDialog.AuthSelectListener() {
                                        @Override
                                        public void onAuthSelect(TextView textView, String item, int itemPosition) {
                                            selectionDialog.dismiss();
                                            textView.setText(item);
                                            fieldValues[position] = String.valueOf(itemPosition);
                                            fieldList.get(position).setToken(String.valueOf(itemPosition));
                                            clientRole = itemPosition;
                                            clientName = item;
                                            // The row two places after the client row is expected
                                            // to be the vehicle category. Its value is reset. If
                                            // no row exists there, the exception ends this
                                            // callback inside the outer catch.
                                            String clientText = fieldList.get(position+2).getSubtitle();
                                            if(clientText.equalsIgnoreCase("vehicle category")){
                                                fieldValues[position+2] = "";
                                                fieldList.get(position+2).setToken("");
                                                for (int i = 0; i < fieldList.get(position+2).getFilters().size(); i++) {
                                                    // For client 22 only the "4w" option is selected and
                                                    // preset as the value, and the rest get both flags
                                                    // false. For other clients every option gets
                                                    // includeExpired false and includeClosed true.
                                                    if(fieldList.get(position+2).getFilters().get(i).getName().equalsIgnoreCase("4w") && clientRole==22){
                                                        fieldList.get(position+2).getFilters().get(i).setIncludeExpired(true);
                                                        fieldList.get(position+2).getFilters().get(i).setIncludeClosed(true);
                                                        fieldValues[position+2] = fieldList.get(position+2).getFilters().get(i).getName();
                                                        fieldList.get(position+2).setToken(fieldList.get(position+2).getFilters().get(i).getName());
                                                    }else if(clientRole==22){
                                                        fieldList.get(position+2).getFilters().get(i).setIncludeExpired(false);
                                                        fieldList.get(position+2).getFilters().get(i).setIncludeClosed(false);
                                                    }else{
                                                        fieldList.get(position+2).getFilters().get(i).setIncludeExpired(false);
                                                        fieldList.get(position+2).getFilters().get(i).setIncludeClosed(true);
                                                    }
                                                    // showArchived is false for client 22 and true for
                                                    // every other client. notifyItemChanged then rebinds
                                                    // that row with the new flags.
                                                    if(clientRole==22){
                                                        fieldList.get(position+2).getFilters().get(i).setShowArchived(false);
                                                    }else{
                                                        fieldList.get(position+2).getFilters().get(i).setShowArchived(true);
                                                    }
                                                }
                                                fieldAdapter.notifyItemChanged(position+2);
                                                /*Clear Make, Model and Variant*/
                                                for (int i = 0; i < fieldList.size(); i++) {
                                                    // A client change also empties make, model and
                                                    // variant, because those lists depend on the
                                                    // client's categories.
                                                    View anchorView = fieldList.get(i).getAnchorView();
                                                    if (fieldList.get(i).getSubtitle().toLowerCase().equalsIgnoreCase("make")) {
                                                        if (anchorView instanceof TextView) {
                                                            ((TextView) anchorView).setText("");
                                                        }
                                                        if (anchorView instanceof EditText) {
                                                            ((EditText) anchorView).setText("");
                                                        }
                                                        fieldValues[i] = "";
                                                        fieldList.get(i).setToken("");
                                                    }
                                                    if (fieldList.get(i).getSubtitle().toLowerCase().equalsIgnoreCase("variant")) {
                                                        if (anchorView instanceof TextView) {
                                                            ((TextView) anchorView).setText("");
                                                        }
                                                        if (anchorView instanceof EditText) {
                                                            ((EditText) anchorView).setText("");
                                                        }
                                                        fieldValues[i] = "";
                                                        fieldList.get(i).setToken("");
                                                    }
                                                    if (fieldList.get(i).getSubtitle().toLowerCase().equalsIgnoreCase("model")) {
                                                        if (anchorView instanceof TextView) {
                                                            ((TextView) anchorView).setText("");
                                                        }
                                                        if (anchorView instanceof EditText) {
                                                            ((EditText) anchorView).setText("");
                                                        }
                                                        fieldValues[i] = "";
                                                        fieldList.get(i).setToken("");
                                                    }
                                                }
                                            }

                                        }
                                    });
                                    selectionDialog.show();
                                } else {
                                    // Generic list. After a pick, parent_view is split on commas
                                    // and each entry is a child_view tag. The tag at the chosen
                                    // index enables matching later rows and the other tags disable
                                    // theirs. With "NA,damage" and item 1 chosen, later rows
                                    // tagged "damage" are enabled. The list scrolls to the first
                                    // row enabled, and 0 means none.
                                    selectionDialog = new SelectionDialog(context, fieldTitle, textView, itemList, new SelectionDialog.ItemSelectListener() {
                                        @Override
                                        public void onItemSelect(TextView textView, String item, int itemPosition) {
                                            selectionDialog.dismiss();
                                            textView.setText(item);
                                            fieldValues[position] = item;
                                            fieldList.get(position).setToken(item);
                                            Log.e("itemPos", "" + itemPosition);
                                            //checking child views
                                            String parent = fieldList.get(position).getLabel();

                                            if (!parent.equalsIgnoreCase("NA") && !parent.isEmpty()) {
                                                Log.e("parent", parent);
                                                String[] childIds = parent.split(",");
                                                Log.e("childIds", childIds.toString());
                                                int visibility = 0;
                                                for (int k = 0; k < childIds.length; k++) {
                                                    String temp = childIds[k];
                                                    Log.e("temp childIds", temp);
                                                    if (!temp.equalsIgnoreCase("NA") && !temp.isEmpty()) {
                                                        if (itemPosition == k) {
                                                            Log.e("childIds true", temp);
                                                            for (int i = (position + 1); i < fieldList.size(); i++) {
                                                                if (temp.equalsIgnoreCase(fieldList.get(i).getHint())) {
                                                                    fieldList.get(i).setEnabled(true);
                                                                    fieldAdapter.notifyItemChanged(i);
                                                                    if (visibility == 0)
                                                                        visibility = i;
                                                                }
                                                            }
                                                        } else {
                                                            Log.e("childIds false", temp);
                                                            for (int i = (position + 1); i < fieldList.size(); i++) {
                                                                if (temp.equalsIgnoreCase(fieldList.get(i).getHint())) {
                                                                    fieldList.get(i).setEnabled(false);
                                                                    fieldAdapter.notifyItemChanged(i);
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                                if (visibility != 0) recyclerView.scrollToPosition(visibility);
                                                recyclerView.invalidate();
                                            }
                                        }

                                    });
                                    selectionDialog.show();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        // Option buttons use their index as the view id. The tapped button gets
                        // its colour from buttonColorArray and includeExpired true. The others are
                        // greyed with "#D2D2D2" and get false. The option's name becomes the value
                        // and the tapped button becomes the row's anchor view.
                        @Override
                        public void onOptionClick(View view, int position, List<SearchOptions> preferenceArray, TextView anchorView, int pageNumber, JSONArray buttonColorArray, List<Button> buttonArray) {
                            try {
                                String fieldTitle = fieldList.get(position).getSubtitle().toLowerCase();
                                for (int i = 0; i < fieldList.get(position).getFilters().size(); i++) {
                                    if (view.getId() == i) {
                                        AppUtils.setButtonStyle(context, pageNumber, buttonArray.get(i), buttonColorArray.getString(i));
                                        preferenceArray.get(i).setIncludeExpired(true);

                                        fieldValues[position] = preferenceArray.get(i).getName();
                                        fieldList.get(position).setToken(preferenceArray.get(i).getName());
                                    } else {
                                        AppUtils.setButtonStyle(context, pageNumber, buttonArray.get(i), "#D2D2D2");
                                        preferenceArray.get(i).setIncludeExpired(false);
                                    }
                                }

                                anchorView.setText(preferenceArray.get(view.getId()).getName());
                                fieldList.get(position).setAnchorView(view);

                                fieldList.get(position).setFilters(preferenceArray);

                                // Changing the category empties make, model and variant, because
                                // their lists are filtered by category.
                                if (fieldTitle.equalsIgnoreCase("vehicle category")) {
                                    for (int i = 0; i < fieldList.size(); i++) {
                                        View anchorView2 = fieldList.get(i).getAnchorView();
                                        if (fieldList.get(i).getSubtitle().toLowerCase().equalsIgnoreCase("make")) {
                                            if (anchorView2 instanceof TextView) {
                                                ((TextView) anchorView2).setText("");
                                            }
                                            if (anchorView2 instanceof EditText) {
                                                ((EditText) anchorView2).setText("");
                                            }
                                            fieldValues[i] = "";
                                            fieldList.get(i).setToken("");
                                        }
                                        if (fieldList.get(i).getSubtitle().toLowerCase().equalsIgnoreCase("variant")) {
                                            if (anchorView2 instanceof TextView) {
                                                ((TextView) anchorView2).setText("");
                                            }
                                            if (anchorView2 instanceof EditText) {
                                                ((EditText) anchorView2).setText("");
                                            }
                                            fieldValues[i] = "";
                                            fieldList.get(i).setToken("");
                                        }
                                        if (fieldList.get(i).getSubtitle().toLowerCase().equalsIgnoreCase("model")) {
                                            if (anchorView2 instanceof TextView) {
                                                ((TextView) anchorView2).setText("");
                                            }
                                            if (anchorView2 instanceof EditText) {
                                                ((EditText) anchorView2).setText("");
                                            }
                                            fieldValues[i] = "";
                                            fieldList.get(i).setToken("");
                                        }
                                    }
                                } else if (fieldTitle.equalsIgnoreCase("engine available")) {
                                    if (fieldValues[position].toLowerCase().equalsIgnoreCase("no")) {
                                        for (SearchOptions filter : fieldList.get(position+1).getFilters()) {
                                            filter.setIncludeClosed(false);
                                            filter.setIncludeExpired(false);
                                        }
                                        fieldValues[position+1] = "No";
                                        fieldList.get(position+1).setToken("No");
                                    } else {
                                        for (SearchOptions filter : fieldList.get(position+1).getFilters()) {
                                            filter.setIncludeClosed(true);
                                        }
                                        fieldValues[position+1] = "";
                                        fieldList.get(position+1).setToken("");
                                    }
                                    fieldAdapter.notifyItemChanged(position+1);
                                }
                                //checking child views
                                String parent = fieldList.get(position).getLabel();
                                if (!parent.equalsIgnoreCase("NA") && !parent.isEmpty()) {
                                    String[] childIds = parent.split(",");
                                    Log.e("childIds", childIds.toString());
                                    for (int k = 0; k < childIds.length; k++) {
                                        String temp = childIds[k];
                                        Log.e("temp childIds", temp);
                                        if (!temp.equalsIgnoreCase("NA") && !temp.isEmpty()) {
                                            if (view.getId() == k) {
                                                Log.e("childIds true", temp);
                                                for (int i = (position + 1); i < fieldList.size(); i++) {
                                                    if (temp.equalsIgnoreCase(fieldList.get(i).getHint())) {
                                                        fieldList.get(i).setEnabled(true);
                                                        fieldAdapter.notifyItemChanged(i);
                                                    }
                                                }
                                            } else {
                                                Log.e("childIds false", temp);
                                                for (int i = (position + 1); i < fieldList.size(); i++) {
                                                    if (temp.equalsIgnoreCase(fieldList.get(i).getHint())) {
                                                        fieldList.get(i).setEnabled(false);
                                                        fieldAdapter.notifyItemChanged(i);
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                                recyclerView.invalidate();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        // The second inputValues entry is the image source: 1 camera, 2 gallery, 0
                        // or 3 a chooser. An empty value starts a capture, but only with location
                        // services on; otherwise the location permission flow runs and the user
                        // taps again. An existing image opens the gallery dialog with the source
                        // code as editStatus.
                        @Override
                        public void onImageClick(int position, ImageView imageIcon) {
                            try {
                                int pageNumber = fieldList.get(position).getSelectedItems().getInt(1);

                                compressionEnabled = true;
                                lprMode = false;

                                imageFieldIndex = position;
                                currentImageView = imageIcon;
                                String fieldValue = fieldValues[position];
                                if (fieldValue == null || fieldValue.isEmpty()) {
                                    if (AppUtils.isLocationEnabled(context)) {
                                        if (pageNumber == 1) {
                                            checkCameraAndOpen();
                                        } else if (pageNumber == 2) {
                                            checkStoragePermissionAndPick();
                                        } else if (pageNumber == 3) {
                                            showImageSourceDialog();
                                        } else if (pageNumber == 0) {
                                            showImageSourceDialog();
                                        }
                                    } else requestLocationPermission();

                                } else openGalleryDialog(0, fieldValue, pageNumber);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        // For "vehicle exit time", the first dependency names the exit date row,
                        // which must be filled first. When that row's hidden_name is "vehicle exit
                        // date", its value becomes the date the picked time is checked against.
                        // Errors in this lookup are swallowed and the check is then skipped.
                        @Override
                        public void onTimeClick(int position, TextView timeInput) {
                            if (AppUtils.isAutoTimeEnabled(context)) {
                                String selectedDate = null;
                                try {
                                    String fieldOne = fieldList.get(position).getSubtitle().toLowerCase();
                                    if (fieldOne.equalsIgnoreCase("vehicle exit time")) {
                                        int pos = Integer.parseInt(fieldList.get(position).getPendingItems().getString(0));
                                        if (TextUtils.isEmpty(fieldValues[pos - 1]) || fieldValues[pos - 1] == null) {
                                            AppUtils.showToastText(context, "Please select " + fieldList.get(pos - 1).getTitle());
                                            return;
                                        } else {
                                            String fieldTwo = fieldList.get(pos - 1).getSubtitle().toLowerCase();
                                            if (fieldTwo.equalsIgnoreCase("vehicle exit date")) {
                                                selectedDate = fieldValues[pos - 1];
                                            }
                                        }
                                    }
                                } catch (Exception e) {
                                }
                                final String exitDate = selectedDate;
                                calendar = Calendar.getInstance();
                                exitHour = calendar.get(Calendar.HOUR_OF_DAY);
                                exitMinute = calendar.get(Calendar.MINUTE);
                                exitSecond = calendar.get(Calendar.SECOND);
                                timePicker = new TimePickerDialog(context, new TimePickerDialog.OnTimeSetListener() {
                                    @Override
                                    public void onTimeSet(TimePicker timePicker, int hour, int minute) {
                                        // Hour and minute are not padded, so 9:05 is stored as
                                        // "9:5:00". SimpleDateFormat still parses it for the
                                        // comparison. The visible text is built separately as
                                        // "09:05 AM".
                                        String exitTime = hour + ":" + minute + ":00";
                                        if (exitDate != null) {
                                            if (!TextUtils.isEmpty(entryDate) && !TextUtils.isEmpty(entryTime)) {
                                                DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                                try {
                                                    Date entry = formatter.parse(entryDate + " " + entryTime);
                                                    Date exit = formatter.parse(exitDate + " " + exitTime);

                                                    // An exit strictly earlier than the entry is refused
                                                    // and nothing is stored. Equal times pass.
                                                    if (entry.after(exit)) {
                                                        AppUtils.showToastText(context, "Vehicle Exit Time should be greater than Vehicle Entry Time.");
                                                        return;
                                                    }
                                                } catch (ParseException e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        }
                                        fieldValues[position] = exitTime;

                                        Calendar datetime = Calendar.getInstance();
                                        datetime.set(Calendar.HOUR_OF_DAY, hour);
                                        datetime.set(Calendar.MINUTE, minute);
                                        String exitTime1 = new SimpleDateFormat("hh:mm a", Locale.US).format(datetime.getTime());
                                        timeInput.setText(exitTime1);
                                    }
                                }, exitHour, exitMinute, false);
                                timePicker.show();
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

                        // Tapping the text field opens the QR scanner at once. The result lands in
                        // textEditor and fieldValues[pendingFieldIndex].
                        @Override
                        public void onEditTextClick(int position, EditText editText) {
                            pendingFieldIndex = position;
                            textEditor = editText;
                            openQrScanner();
                        }

                        // The edit icon asks first with a QR dialog, and only the "Scan Code"
                        // choice opens the scanner.
                        @Override
                        public void onEditIconClick(int position, EditText editText) {
                            pendingFieldIndex = position;
                            textEditor = editText;
                            alertDialog = new CommonDialog(context, CommonDialog.DialogType.QR_CODE, "Cancel", "Scan Code", new CommonDialog.OnYesNoListener() {
                                @Override
                                public void onPositive() {
                                    alertDialog.dismiss();
                                    openQrScanner();
                                }

                                @Override
                                public void onNegative() {
                                    alertDialog.dismiss();
                                }
                            });
                            alertDialog.show();
                        }

                        @Override
                        public void onScanClick(int position, ImageView imageView, TextView textPickup, TextView textDrop, TextView atDrop, TextView locationLabel, Button btnGo) {

                        }

                        @Override
                        public void onContractNoConfirmed(int position, String response) {

                        }

                        @Override
                        public void onContractNoChanged() {

                        }

                        @Override
                        public void onImageChanged() {

                        }

                        @Override
                        public void onBuyerNameChanged() {

                        }

                        @Override
                        public void onMobileNoChanged() {

                        }

                        // LPR version of the image click. It captures the status, registration
                        // input and tick views and sets lprMode. An existing JSON value with a
                        // non-empty lpr_image opens the gallery dialog with status 0 for a local
                        // "path" and 1 otherwise. An empty image starts capture by the source
                        // code, as for plain images.
                        @Override
                        public void onRegNoIconClick(int position, ImageView imageIcon, TextView lprStatus, EditText regNoInput, ImageView checkIcon) {
                            try {
                                int pageNumber = fieldList.get(position).getSelectedItems().getInt(1);

                                compressionEnabled = true;
                                lprMode = true;
                                lprStatusView = lprStatus;
                                lprRegNoEdit = regNoInput;
                                lprCheckIcon = checkIcon;
                                imageFieldIndex = position;
                                currentImageView = imageIcon;
                                String fieldValue = fieldValues[position];
                                String imagePath = "";
                                String imageType = "";
                                if (fieldValue != null && fieldValue.length() > 0) {
                                    JSONObject object = new JSONObject(fieldValue);
                                    imagePath = object.optString("lpr_image");
                                    imageType = object.optString("type");
                                }

                                if (imagePath.isEmpty()) {
                                    if (AppUtils.isLocationEnabled(context)) {
                                        if (pageNumber == 1) {
                                            checkCameraAndOpen();
                                        } else if (pageNumber == 2) {
                                            checkStoragePermissionAndPick();
                                        } else if (pageNumber == 3) {
                                            showImageSourceDialog();
                                        } else if (pageNumber == 0) {
                                            showImageSourceDialog();
                                        }
                                    } else requestLocationPermission();

                                } else {
                                    int status = imageType.equalsIgnoreCase("path") ? 0 : 1;
                                    openGalleryDialog(status, imagePath, pageNumber);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    // The view cache is sized to the number of rows, so rows scrolled off screen
                    // keep their views and anchors instead of being rebound.
                    LinearLayoutManager layoutManager = new LinearLayoutManager(context);
                    recyclerView.setLayoutManager(layoutManager);
                    recyclerView.setItemViewCacheSize(fieldsArray.length());
                    recyclerView.setAdapter(fieldAdapter);
                } else showEmptyState();
            } catch (JSONException e) {
                e.printStackTrace();
                showEmptyState();
            }
        } else showEmptyState();
    }

    /**
     * Walks every row in order and stops at the first failure with a toast and a scroll to that
     * row. Each accepted row becomes one RequestParam, or two for type 22 rows. Fixed parameters
     * follow, then the address lookup, and only then the upload. An empty fieldList sends nothing.
     */
    public void submitForm() {
        requestParams = new ArrayList<>();
        String val = "";
        int key = 0;
        try {
            if (fieldList.size() > 0) {
                for (int i = 0; i < fieldList.size(); i++) {
                    if (fieldValues[i] != null) {
                        // Yard codes and type 7, 8, 15 and 22 values keep their case. The typed
                        // rows take their key from the first inputValues entry, and yard codes use
                        // 0. Every other value is upper-cased, so "ka01" is sent as "KA01".
                        if (fieldList.get(i).getSubtitle().toLowerCase().equalsIgnoreCase("yard code") || fieldList.get(i).getMaxCount() == 7 || fieldList.get(i).getMaxCount() == 8 || fieldList.get(i).getMaxCount() == 15 || fieldList.get(i).getMaxCount() == 22) {
                            val = fieldValues[i].trim();
                            if (fieldList.get(i).getSubtitle().toLowerCase().equalsIgnoreCase("yard code"))
                                key = 0;
                            else key = fieldList.get(i).getSelectedItems().getInt(0);
                        } else {
                            val = fieldValues[i].toUpperCase().trim();
                            key = 0;
                        }
                    } else {
                        val = "";
                        key = 0;
                    }

                    // The two dates are recorded whether or not the row is enabled or required,
                    // and an empty value becomes "NA".
                    if (requestType.equalsIgnoreCase("prepolice")) {
                        if (fieldList.get(i).getSubtitle().toLowerCase().equalsIgnoreCase("notice send date") || fieldList.get(i).getSubtitle().toLowerCase().equalsIgnoreCase("notice send date to police")) {
                            noticeSendDate = val.isEmpty() ? "NA" : val;
                        }
                    }
                    if (requestType.equalsIgnoreCase("ra")) {
                        if (fieldList.get(i).getSubtitle().toLowerCase().equalsIgnoreCase("date of reposession")) {
                            repossessionDate = val.isEmpty() ? "NA" : val;
                        }
                    }

                    // pageCount 1 marks a required row. A disabled required row is skipped and
                    // sends no parameter at all.
                    if (fieldList.get(i).getPageCount() == 1) {
                        if (!fieldList.get(i).getEnabled()) continue;
                        if (TextUtils.isEmpty(val)) {
                            AppUtils.showToastText(context, "Please " + fieldList.get(i).getTitle());
                            recyclerView.scrollToPosition(i);
                            return;
                        } else {
                            // An LPR row needs an image and a registration number that matches the
                            // pattern stored in preferences. It produces two parameters, named by
                            // the comma pair in key_param, for example "image_key,regno_key". The
                            // image goes under the first name and the number under the second.
                            if (fieldList.get(i).getMaxCount() == 22) {
                                JSONObject jsonObject = new JSONObject(val);
                                String imagePath = jsonObject.optString("lpr_image");
                                String value = jsonObject.optString("lpr_regNo");
                                String imageType = jsonObject.optString("type");

                                String regExpString = PrefHelper.getStringPref(AppConfig.getInstance(), "registrationNoRegExp");
                                RegExpValidator validator = new RegExpValidator(regExpString, "Registration Number");
                                if (TextUtils.isEmpty(imagePath)) {
                                    AppUtils.showToastText(context, "Please " + fieldList.get(i).getTitle() + " Image");
                                    recyclerView.scrollToPosition(i);
                                    return;
                                } else if (!validator.validate(value)) {
                                    AppUtils.showToastText(context, validator.getMessage());
                                    recyclerView.scrollToPosition(i);
                                    return;
                                } else {

                                    String query = fieldList.get(i).getQuery();
                                    String[] queryArray = query.split(",");
                                    if (imageType.equalsIgnoreCase("path")) {
                                        // A local "path" image gets the upload type from
                                        // classifyCode. Any other image type is sent as a plain
                                        // value with type 1 and key 0.
                                        currentParam = new RequestParam(queryArray[0], imagePath, AppUtils.classifyCode(fieldList.get(i).getMaxCount()), key);
                                    } else
                                        currentParam = new RequestParam(queryArray[0], imagePath, 1, 0);
                                    requestParams.add(currentParam);

                                    // Storing the validated number here lets the contract check
                                    // below compare against it, so the LPR row must come before
                                    // the contract row.
                                    lprRegNo = value;

                                    currentParam = new RequestParam(queryArray[1], value, 1, 0);
                                    requestParams.add(currentParam);
                                    continue;
                                }
                            } else if (fieldList.get(i).getSubtitle().toLowerCase().equalsIgnoreCase("client")) {
                                // The client value is the client id chosen in the dropdown.
                                // Clients without YMS registration are refused.
                                if (!clientRepository.isClientYmsRegistered(Integer.parseInt(val))) {
                                    AppUtils.showToastText(context, "YMS Register is not enabled for this Client.");
                                    recyclerView.scrollToPosition(i);
                                    return;
                                }
                            } else if (fieldList.get(i).getSubtitle().toLowerCase().equalsIgnoreCase("contract no")) {
                                // The contract number is checked against the pattern for
                                // clientRole. A mismatch is tolerated only when it equals lprRegNo
                                // and lprRegNo is neither "NA" nor "UNREG", so a registration
                                // number can stand in for the contract number.
                                String regExpString = clientRepository.getClientContractNoRegExp(clientRole);

                                RegExpValidator validator = new RegExpValidator(regExpString, "Contract Number");
                                if (!validator.validate(val)) {
                                    if (lprRegNo.equalsIgnoreCase("NA") || lprRegNo.equalsIgnoreCase("UNREG") || !lprRegNo.equalsIgnoreCase(val)) {
                                        AppUtils.showToastText(context, validator.getMessage());
                                        recyclerView.scrollToPosition(i);
                                        return;
                                    }
                                }
                            }
                            String query = fieldList.get(i).getQuery();
                            currentParam = new RequestParam(query, val, AppUtils.classifyCode(fieldList.get(i).getMaxCount()), key);
                        }
                    } else {

                        // Optional rows are sent even when empty, but disabled ones are skipped.
                        if (!fieldList.get(i).getEnabled()) continue;

                        String query = fieldList.get(i).getQuery();
                        // Any row except "rfid" whose hidden_name contains "serial no" must
                        // differ, ignoring case, from each filled row listed in its dependencies.
                        // Positions are 1-based and 0 is ignored.
                        if (!fieldList.get(i).getSubtitle().toLowerCase().equalsIgnoreCase("rfid")) {
                            if (fieldList.get(i).getSubtitle().toLowerCase().contains("serial no")) {
                                JSONArray array = fieldList.get(i).getPendingItems();
                                for (int n = 0; n < array.length(); n++) {
                                    int position = array.optInt(n);

                                    if (position != 0) {
                                        String sub = fieldValues[position - 1];
                                        if (sub != null && !sub.isEmpty()) {
                                            String att = fieldList.get(position - 1).getSubtitle();
                                            if (val.equalsIgnoreCase(sub)) {
                                                AppUtils.showToastText(context, fieldList.get(i).getSubtitle() + " can not be same as " + att);
                                                recyclerView.scrollToPosition(i);
                                                return;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        currentParam = new RequestParam(query, val, AppUtils.classifyCode(fieldList.get(i).getMaxCount()), key);
                    }
                    requestParams.add(currentParam);
                }
                // Date-mismatch audits also send the client id.
                if (fragmentPosition == 20 && fromDateMismatch) {
                    currentParam = new RequestParam("client_id", String.valueOf(clientRole), 1, 0);
                    requestParams.add(currentParam);
                }
                // yms_id, userid and reqtype go into every submission. ymsId is "" when the intent
                // has no yms_id.
                currentParam = new RequestParam("yms_id", ymsId, 1, 0);
                requestParams.add(currentParam);
                currentParam = new RequestParam("userid", loginId, 1, 0);
                requestParams.add(currentParam);
                currentParam = new RequestParam("reqtype", requestType, 1, 0);
                requestParams.add(currentParam);

                /*Get Address from coordinates*/
                new ReverseGeocodeTask(context, true, new ReverseGeocodeTask.AddressCallback() {
                    // Runs after the reverse geocode finishes, so address, longitude and latitude
                    // are always the last three parameters. Without a network only a toast is
                    // shown and nothing is uploaded.
                    @Override
                    public void onAddress(String address) {
                        currentParam = new RequestParam("address", address, 1, 0);
                        requestParams.add(currentParam);
                        currentParam = new RequestParam("longitude", String.valueOf(longitude), 1, 0);
                        requestParams.add(currentParam);
                        currentParam = new RequestParam("latitude", String.valueOf(latitude), 1, 0);
                        requestParams.add(currentParam);

                        if (NetworkUtils.isNetworkAvailable(context))
                            new ImageUploadTask(requestParams).execute();
                        else
                            AppUtils.showToastResource(context, R.string.network_request);
                    }
                }, latitude, longitude).execute();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Results are matched on request code. Codes 101 (QR), 420 (map), 111 (camera), 1001 (ALPR)
     * and 1122 (gallery dialog) act only on RESULT_OK. Code 112 checks its result itself, and the
     * barcode branch also needs textEditor to be set.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The scanner's text fills the pending input and is stored as both value and token.
        if (requestCode == 101 && resultCode == RESULT_OK) {
            textEditor.setText(data.getStringExtra("result"));
            FieldsActivity.fieldValues[pendingFieldIndex] = textEditor.getText().toString();

            fieldList.get(pendingFieldIndex).setToken(textEditor.getText().toString());
        } else if (requestCode == 420 && resultCode == RESULT_OK) {
            // Matches the list-based yard pick: the code is the submitted value and the displayed
            // name is the token.
            yardNameView.setText(data.getStringExtra("yard_name"));
            yardCode = data.getStringExtra("yard_code");
            fieldValues[yardFieldIndex] = data.getStringExtra("yard_code");
            fieldList.get(yardFieldIndex).setToken(yardNameView.getText().toString());
        } else if (requestCode == 111 && resultCode == RESULT_OK) {
            // With no target view the result is dropped. A non-empty path is stored even if no
            // thumbnail can be decoded, and then the placeholder icon is shown.
            String imagePath = data.getStringExtra("result");

            if (currentImageView == null) return;
            if (imagePath.length() > 0) {
                fieldValues[imageFieldIndex] = imagePath;
                fieldList.get(imageFieldIndex).setToken(imagePath);

                Bitmap bitmap = AppUtils.decodeSampledBitmap(100, 100, imagePath);
                if (bitmap != null) {
                    currentImageView.setImageBitmap(bitmap);
                    return;
                }
            }
            currentImageView.setImageResource(R.drawable.image_icon);
        } else if (requestCode == 112) {
            // With compressionEnabled the picked file is stamped with "lat,lng" text, such as
            // "0.0,0.0" before any fix, and its original path is kept. Otherwise it is resized and
            // the path returned by resizeAndSaveImage is used.
            if (resultCode == RESULT_OK) {
                String imagePath = AppUtils.getFilePathFromUri(context, data);
                if (compressionEnabled) {
                    String geoTagText = latitude + "," + longitude;
                    ImageStamper.compressStampedImage(context, imagePath, geoTagText);
                } else {
                    imagePath = ImageStamper.resizeAndSaveImage(context, imagePath, 75);
                }

                if (currentImageView == null) return;
                // In LPR mode a gallery image is wrapped as JSON with an empty lpr_regNo and the
                // registration input is cleared, so the number must be typed before submitForm's
                // pattern check passes.
                if (lprMode) {
                    if (imagePath.length() > 0) {

                        try {
                            JSONObject object = new JSONObject();
                            object.put("lpr_image", imagePath);
                            object.put("lpr_regNo", "");
                            object.put("type", "path");
                            fieldValues[imageFieldIndex] = object.toString();
                            fieldList.get(imageFieldIndex).setToken(object.toString());

                            Bitmap bitmap = AppUtils.decodeSampledBitmap(100, 100, imagePath);
                            if (bitmap != null) {
                                currentImageView.setImageBitmap(bitmap);
                                lprStatusView.setVisibility(View.GONE);
                            } else {
                                currentImageView.setImageResource(R.drawable.ic_camera_grey);
                                lprStatusView.setVisibility(View.VISIBLE);
                            }
                            lprRegNoEdit.setText("");
                            lprCheckIcon.setVisibility(View.VISIBLE);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        currentImageView.setImageResource(R.drawable.ic_camera_grey);
                        lprStatusView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (imagePath.length() > 0) {
                        fieldValues[imageFieldIndex] = imagePath;
                        fieldList.get(imageFieldIndex).setToken(imagePath);

                        Bitmap bitmap = AppUtils.decodeSampledBitmap(100, 100, imagePath);
                        if (bitmap != null) {
                            currentImageView.setImageBitmap(bitmap);
                            return;
                        }
                    }
                    currentImageView.setImageResource(R.drawable.image_icon);
                }
            }
        } else if (requestCode == 1001 && resultCode == RESULT_OK) {
            // Forwards the ALPR camera's records only when the extra is non-empty.
            String lprResponse = data.getExtras().getString("LPR_RECORDS");
            if (lprResponse.length() > 0) handleLprResult(lprResponse);
        } else if (requestCode == 1122 && resultCode == RESULT_OK) {
            // editStatus picks the replacement source with the same codes as the row's source
            // setting: 1 camera, 2 gallery, 3 chooser. Location services must be on first.
            int editStatus = data.getIntExtra("editStatus", 0);
            if (AppUtils.isLocationEnabled(context)) {
                if (editStatus == 1) {
                    checkCameraAndOpen();
                } else if (editStatus == 2) {
                    checkStoragePermissionAndPick();
                } else if (editStatus == 3) {
                    showImageSourceDialog();
                }
            } else requestLocationPermission();
        } else if (requestCode == IntentIntegrator.REQUEST_CODE && resultCode == RESULT_OK && textEditor != null) {
            // ZXing result from scanBarCode. It is written like the QR result into the field last
            // tapped through onEditTextClick or onEditIconClick.
            IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
            textEditor.setText(result.getContents());
            FieldsActivity.fieldValues[pendingFieldIndex] = textEditor.getText().toString();
            fieldList.get(pendingFieldIndex).setToken(textEditor.getText().toString());
        }
    }

    /**
     * Order matters here. Extras are read before loadFields, which branches on them. The location
     * permission is requested before the form exists. The click listeners are set last, so an
     * exception earlier in the try leaves them unset.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fields);
        context = this;
        try {
            clientRepository = new YmsDatabaseHelper(context);

            // Coordinates start at 0.0 and remain so if no provider ever returns a fix.
            latitude = 0.00;
            longitude = 0.00;
            imageUploadPath = PrefHelper.getStringPref(AppConfig.getInstance(), "image_upload_path");

            pendingIntent = getIntent();
            resultIntent = new Intent();
            fieldList = new ArrayList<>();

            // Intent extras take precedence, and stored preferences fill in login id and request
            // type when the extras are missing.
            loginId = pendingIntent.hasExtra("login_id") ? pendingIntent.getStringExtra("login_id") : PrefHelper.getStringPref(AppConfig.getInstance(), "login_id");
            requestType = pendingIntent.hasExtra("req_type") ? pendingIntent.getStringExtra("req_type") : PrefHelper.getStringPref(AppConfig.getInstance(), "req_type");

            if (pendingIntent.hasExtra("date")) date = pendingIntent.getStringExtra("date");
            if (pendingIntent.hasExtra("time")) time = pendingIntent.getStringExtra("time");
            if (pendingIntent.hasExtra("lpr_image")) lprImage = pendingIntent.getStringExtra("lpr_image");
            if (pendingIntent.hasExtra("lpr_registration_no")) lprRegNo = pendingIntent.getStringExtra("lpr_registration_no");
            if (pendingIntent.hasExtra("client_role")) clientRole = pendingIntent.getIntExtra("client_role", 0);
            if (pendingIntent.hasExtra("client_name")) clientName = pendingIntent.getStringExtra("client_name");
            if (pendingIntent.hasExtra("contract_no")) {
                contractNo = pendingIntent.getStringExtra("contract_no");
                // A contract number of "na" in any case is treated as absent.
                if(contractNo.equalsIgnoreCase("na"))
                    contractNo="";
            }
            if (pendingIntent.hasExtra("yms_id")) {
                ymsId = pendingIntent.getStringExtra("yms_id");
            } else {
                ymsId = "";
            }
            if (pendingIntent.hasExtra("category")) {
                vehicleCategory = pendingIntent.getStringExtra("category");
            }
            if (pendingIntent.hasExtra("year")) {
                year = pendingIntent.getStringExtra("year");
            }
            if (pendingIntent.hasExtra("make")) {
                make = pendingIntent.getStringExtra("make");
            }
            if (pendingIntent.hasExtra("model")) {
                model = pendingIntent.getStringExtra("model");
            }
            if (pendingIntent.hasExtra("variant")) variant = pendingIntent.getStringExtra("variant");
            if (pendingIntent.hasExtra("yms_register_type"))
                ymsRegisterType = pendingIntent.getStringExtra("yms_register_type");
            if (pendingIntent.hasExtra("fragment_position")) {
                fragmentPosition = pendingIntent.getIntExtra("fragment_position", 0);
            }
            // Re-upload and date-mismatch extras are read only in mode 20.
            if (fragmentPosition == 20) {
                if (pendingIntent.hasExtra("reupload_type"))
                    reuploadType = pendingIntent.getStringExtra("reupload_type");
                if (pendingIntent.hasExtra("from_datemismatch"))
                    fromDateMismatch = pendingIntent.getBooleanExtra("from_datemismatch", false);
            }

            requestLocationPermission();

            loadFields();

            submitButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Location is fetched again before each submit. When location services are
                    // off, fetchLocation shows the settings dialog and nothing is submitted.
                    fetchLocation();
                    if (AppUtils.isLocationEnabled(context))
                        submitForm();
                }
            });

            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Only request code 1 (location) is handled here. A grant fetches the location. Every other
     * code, including camera 101 and storage 102, goes to the superclass.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 1) {
            // A refusal asks again straight away, unless the user chose not to be asked again.
            if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) fetchLocation();
            else if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                requestLocationPermission();
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Starts a ZXing scan for every code type with the rear camera, a beep and the prompt "Scan
     * RFID". The result comes back under IntentIntegrator.REQUEST_CODE.
     */
    public void scanBarCode(View view) {
        IntentIntegrator device = new IntentIntegrator(this);
        device.setDesiredBarcodeFormats(IntentIntegrator.ALL_CODE_TYPES);
        device.setPrompt("Scan RFID");
        device.setCameraId(0);
        device.setBeepEnabled(true);
        device.initiateScan();
    }

    /**
     * Runs the file uploads off the main thread and turns the request parameters into the flat
     * key-to-value map that the submit methods post. Any "error" key in the map stops the
     * submission.
     */
    private class ImageUploadTask extends AsyncTask<Void, Void, HashMap<String, String>> {
        private List<RequestParam> params;
        private HashMap<String, String> results = new HashMap<>();
        private String currentUrl;

        ImageUploadTask(List<RequestParam> params) {
            this.params = params;
        }

        @Override
        protected HashMap<String, String> doInBackground(Void... voids) {
            File file = null;
            try {
                // Uploads are grouped by user and request type, for example
                // "YMS/YARD/DASHBOARD/u123/ve/".
                String targetPath = "YMS/YARD/DASHBOARD/" + loginId + "/" + requestType + "/";

                String fileName, fileExt, key, value;
                int filePos, fileCode;

                for (RequestParam param : params) {
                    key = param.getKey();
                    value = param.getValue();
                    filePos = param.getType();
                    fileCode = param.getBucketType();

                    // Type 2 with a non-empty value marks a local file to upload. Every other
                    // entry is copied as text.
                    if (filePos == 2 && value.length() > 0) {
                        file = new File(value);
                        fileExt = value.substring(value.lastIndexOf(".") + 1);
                        // A missing file records an error but the loop goes on. Because an error
                        // key exists, onPostExecute then shows it and submits nothing.
                        if (!file.exists()) {
                            results.put("error", "File not found. Tray again.");
                            continue;
                        }
                        fileName = file.getName();
                        // The extension keeps its dot, so the name becomes "<key>-<timestamp>.jpg"
                        // for a .jpg file.
                        fileExt = fileName.substring(fileName.lastIndexOf("."));
                        String newFileName = key + "-" + AppUtils.getFileTimestamp() + fileExt;

                        // Bucket code 1 stores the URL returned by the public upload. Otherwise
                        // the relative key targetPath + name is stored and the returned value is
                        // not used.
                        if (fileCode == 1) {
                            currentUrl = S3ImageUploader.uploadToPublicBucket(context, file, targetPath, newFileName);
                            results.put(key, currentUrl);
                        } else {
                            currentUrl = S3ImageUploader.uploadToPrivateBucket(context, file, targetPath, newFileName);
                            results.put(key, targetPath + newFileName);
                        }
                    } else {
                        // Empty text values are sent as "NA".
                        if (value.length() <= 0) {
                            value = "NA";
                        }
                        results.put(key, value);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                results.put("error", "File upload failed. Tray again.");
            }
            return results;
        }

        /**
         * Closes the progress HUD first. A map with an error shows that error; otherwise it is
         * sent to the date-mismatch, pending or LPR endpoint, depending on fragmentPosition and
         * fromDateMismatch.
         */
        @Override
        protected void onPostExecute(HashMap<String, String> result) {
            super.onPostExecute(result);
            try {
                if (progressDialog != null && progressDialog.isShowing()) progressDialog.dismiss();
                if (result.containsKey("error")) {
                    AppUtils.showToastText(getApplicationContext(), result.get("error"));
                } else {
                    if (fragmentPosition == 20) {
                        if (fromDateMismatch) {
                            submitDateMismatchAudit(result);
                        } else submitPendingAudit(result);
                    } else submitLprRegistration(result);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Shows a progress HUD that cannot be cancelled while uploads run. onPostExecute dismisses
         * it if it is still showing.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = ProgressHud.show(context, "Image upload...", true, false);
        }
    }
}
