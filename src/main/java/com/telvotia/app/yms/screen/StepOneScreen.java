/*
 * Shows the first page of a data-entry form whose rows come from a decrypted JSON file chosen by
 * request type and client id. initViews builds one ScreenModel per JSON entry, and the adapter
 * callbacks store each answer both in the static fieldValues array and in that row's token, at the
 * same index. The next button refreshes the location, then proceedToStepTwoVd or
 * validateAndSubmitForm turns the enabled rows into requestParams. These go to StepTwoScreen as
 * JSON, or, for police, trace and repokit types, through FileUploadTask to a POST or into an
 * encrypted offline file. Scanner, map, camera and gallery results come back through
 * onActivityResult to the row index saved before launch.
 */
package com.telvotia.app.yms.screen;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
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
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.telvotia.app.yms.R;

import app.ui.FormFieldAdapter;
import app.dialogs.CommonDialog;
import app.dialogs.EditTextDialog;
import app.dialogs.PickerDialog;
import app.dialogs.ProgressHud;
import app.dialogs.SelectionDialog;
import app.location.service.LocationService;
import app.audit.model.RequestParam;
import app.audit.model.ScreenModel;
import app.audit.model.SearchOptions;
import app.network.JsonRequestTask;
import app.network.NetworkUtils;
import app.network.ReverseGeocodeTask;
import app.upload.S3ImageUploader;
import util.AppUtils;
import util.ImageStamper;
import util.PrefHelper;
import util.YmsDatabaseHelper;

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

public class StepOneScreen extends AppCompatActivity {
    /**
     * One answer string per form row, indexed like formItems. initViews allocates it only after
     * all rows are built, so every slot starts null except the preset vehicle category. Yard rows
     * hold the yard code rather than the shown name, and photo rows hold a file path. Being
     * static, the array is shared by all instances of this screen and is replaced each time
     * initViews runs.
     */
    public static String[] fieldValues;
    /**
     * intent first holds the launching Intent, which initViews still reads for "page_no", so
     * nothing may reassign it before initViews runs. Later it is reused for outgoing broadcasts
     * and activity launches. resultIntent is what setResult returns to the caller, and the only
     * extra it ever gains here is "prePoliceDate".
     */
    private Intent intent, resultIntent;
    /**
     * Taken from the "lead_from" extra and left at 0 when absent. It picks the entry form file for
     * "ve". In validateAndSubmitForm it decides whether BranchCode is sent and whether
     * StepTwoScreen opens: 3 always opens it, 1 opens it after the YMS ID check, and any other
     * value opens nothing.
     */
    private int leadFrom;
    private String loginId, reqType, ymsId;
    private RecyclerView recyclerView;
    private FormFieldAdapter formAdapter;
    /**
     * Form rows in the order of the saved JSON array. Dependency lists hold 1-based row numbers,
     * so the code reads row n at index n - 1 of both this list and fieldValues.
     */
    private List<ScreenModel> formItems;
    private Button nextButton;
    /**
     * Rebuilt from scratch at the start of each validation pass, so repeated taps on the next
     * button do not pile up duplicate entries. The submit helpers then append identity, address
     * and location entries to the same list before upload or offline save.
     */
    private List<RequestParam> requestParams;
    private RequestParam currentParam;
    protected TextView emptyView;
    /**
     * Set to 0 in onCreate and overwritten only when fetchLastLocation gets a fix, so a screen
     * that never gets one sends 0 for both coordinates.
     */
    private double latitude, longitude;
    /**
     * paramsJson is filled from requestParams before reverse geocoding starts, and the geocode
     * callback then appends the address and coordinate entries to the same array before
     * serializing it; paramJson is the scratch object for each entry.
     */
    private JSONObject paramJson;
    private JSONArray paramsJson;
    protected String contractNo;
    /**
     * From the "fragment_position" extra, 0 by default. The value 21 makes a finished police
     * intimation mark the OCR item done and report position 21 to the home screen instead of 2; it
     * is also forwarded to StepTwoScreen.
     */
    private int fragmentPosition;
    protected String bufferDays, billingType, onlinePaymentOptions, waiverAmount, advancePaid, maxAmount, chargePerDay, releaseDate, noOfDays, leadDate, preRepoDate,
    rfidStatus, postRepoType, postRepoStatus, clientName, loginRole, pageNumber;
    /**
     * Empty by default so the notice-date limits in onDateClick can call length() on it when no
     * "repo_date" extra was passed.
     */
    protected String repoDate = "";
    protected String entryDate, entryTime, exitDate, exitTime;
    /**
     * category is preset from the "category" extra; the other strings start empty and are filled
     * from dependency rows just before the make, model and variant lists open, so each dialog
     * filters on the latest answers. yardCode holds the code chosen in the yard dialog or on the
     * map.
     */
    protected String category = "", selectedMake = "", selectedModel = "", selectedYear = "", yardCode = "";
    protected TextView headerView, pageNoView;
    private TextView yardNameView;
    private ImageView backButton, photoView;
    private ProgressHud progressDialog;
    /**
     * hasPageTwo comes from the "page_two_<clientId>" preference; for "vd" it sets the button
     * label and gates the StepTwoScreen launch. yardAuthorized and rmsEnabled change how rows are
     * typed and where vehicle categories come from in initViews.
     */
    private boolean hasPageTwo, yardAuthorized, rmsEnabled;
    private YmsDatabaseHelper database;
    /**
     * The parsed form definition; vehicle category entries get their "inputValues" replaced in
     * place with categories from the database while initViews builds the rows.
     */
    protected JSONArray savedFields;
    /**
     * prePoliceDate and repossessionDate hold "NA" when the matching row is empty. veCheckRepoDate
     * is forwarded unchanged to StepTwoScreen, and imageUploadPath is the prefix of every upload
     * path in FileUploadTask.
     */
    private String prePoliceDate, selectedCategory, repossessionDate = "", repoType = "", veCheckRepoDate = "",
            imageUploadPath;
    /**
     * photoIndex, scanIndex and yardIndex record which row started a camera, gallery, scanner or
     * map activity so onActivityResult writes the answer to that row. categoryIndex is the row of
     * the preset vehicle category. The picker fields hold today's date when the date dialog opens.
     */
    private int clientId, photoIndex, categoryIndex, scanIndex, yardIndex, pickerYear, pickerMonth, pickerDay;
    private PickerDialog photoSourceDialog;
    private EditText scanTarget;
    private CommonDialog alertDialog;
    private SelectionDialog selectionDialog;
    /**
     * parentViewId is set while initViews reads the preset category's options, so it can enable
     * only rows that come after the category row. branchCode comes from the "branch_code" extra
     * and is sent as BranchCode.
     */
    private String parentViewId, branchCode;
    private EditTextDialog customInputDialog;
    private Context activityContext;
    private Calendar calendar;
    private DatePickerDialog datePickerDialog;
    /**
     * From the "ocr_itemid" extra, 0 by default; forwarded to StepTwoScreen and passed to
     * markOcrCompleted after a police intimation when fragmentPosition is 21.
     */
    private long ocrItemId;
    /**
     * Registered in onStart for the "StepOne" action and removed in onDestroy; any broadcast with
     * that action closes this screen.
     */
    private BroadcastReceiver finishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    /**
     * When AppUtils.isMarshmallowOrAbove is true and coarse location is not granted, asks for it
     * with request code 1, whose answer onRequestPermissionsResult handles; otherwise reads the
     * last location at once.
     */
    private void requestLocationPermission() {
        if (AppUtils.isMarshmallowOrAbove() && ContextCompat.checkSelfPermission(this, "android.permission.ACCESS_COARSE_LOCATION") != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{"android.permission.ACCESS_COARSE_LOCATION"}, 1);
        } else {
            fetchLastLocation();
        }
    }

    /**
     * Both choices dismiss the dialog before the permission check, which either opens the camera
     * or gallery directly or requests permissions with code 101 or 102. The chosen image is
     * written to the row saved in photoIndex by onImageClick.
     */
    private void showPhotoSourceDialog() {
        photoSourceDialog = new PickerDialog(activityContext, new PickerDialog.PickerListener() {
            @Override
            public void onGallery() {
                photoSourceDialog.dismiss();
                requestGalleryPermission();
            }

            @Override
            public void onCamera() {
                photoSourceDialog.dismiss();
                requestCameraPermission();
            }
        });
        photoSourceDialog.show();
    }

    /**
     * Sends the "HomeScreen" broadcast with login id, request type and list position, then closes
     * this screen. Callers pass 2 or 21 together with "ra", and none of them call finish again
     * afterwards.
     */
    private void sendHomeBroadcast(int pos, String reqType) {
        intent = new Intent("HomeScreen");
        intent.putExtra("login_id", loginId);
        intent.putExtra("req_type", reqType);
        intent.putExtra("position", pos);
        sendBroadcast(intent);
        finish();
    }

    /**
     * Tries the GPS provider first and falls back to the network provider; if both return null,
     * the coordinates keep whatever values they had, 0 on a fresh screen. When
     * AppUtils.isLocationEnabled is false, no reading is taken and a non-cancelable dialog offers
     * the system location settings.
     */
    private void fetchLastLocation() {
        if (AppUtils.isLocationEnabled(activityContext)) {
            LocationService locationService = new LocationService(activityContext);
            Location locationFromGps = locationService.fetchLocation(LocationManager.GPS_PROVIDER, activityContext);
            if (locationFromGps != null) {
                latitude = locationFromGps.getLatitude();
                longitude = locationFromGps.getLongitude();
            } else {
                Location locationFromNetwork = locationService.fetchLocation(LocationManager.NETWORK_PROVIDER, activityContext);
                if (locationFromNetwork != null) {
                    latitude = locationFromNetwork.getLatitude();
                    longitude = locationFromNetwork.getLongitude();
                }
            }
        } else {
            alertDialog = new CommonDialog(activityContext, CommonDialog.DialogType.INFO_TYPE, getString(R.string.app_name),
                    "Kindly enable GPS Location service",
                    "Settings", new CommonDialog.OnConfirmListener() {
                @Override
                public void onConfirm() {
                    alertDialog.dismiss();
                    intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    activityContext.startActivity(intent);
                }
            });
            alertDialog.setCancelable(false);
            alertDialog.show();
        }
    }

    /**
     * True when either the camera or the external-storage write permission is missing, so
     * requestCameraPermission asks for both together.
     */
    private boolean lacksCameraPermission() {
        return ContextCompat.checkSelfPermission(activityContext, "android.permission.CAMERA") != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(activityContext, "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED;
    }

    /**
     * True when either the read or the write external-storage permission is missing, so
     * requestGalleryPermission asks for both together.
     */
    private boolean lacksStoragePermission() {
        return ContextCompat.checkSelfPermission(activityContext, "android.permission.READ_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(activityContext, "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED;
    }

    private void showFormList() {
        emptyView.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
        nextButton.setVisibility(View.VISIBLE);
    }

    /**
     * Requires a YMS ID that is non-empty and not "NA" or "null" in any case; otherwise only an
     * error dialog shows. It appends to the requestParams that validateAndSubmitForm just built,
     * then waits for ReverseGeocodeTask, whose callback adds address, coordinates and entryMode.
     * With network the list goes to FileUploadTask, which ends in postPoliceIntimation; without it
     * the list is saved as an encrypted file named after the YMS ID.
     */
    private void submitPoliceForm() {
        if (ymsId.length() > 0 && !ymsId.equalsIgnoreCase("NA") && !ymsId.equalsIgnoreCase("null")) {
            currentParam = new RequestParam("yms_id", ymsId, 1, 0);
            requestParams.add(currentParam);
            currentParam = new RequestParam("type", reqType, 1, 0);
            requestParams.add(currentParam);
            currentParam = new RequestParam("userid", loginId, 1, 0);
            requestParams.add(currentParam);
            currentParam = new RequestParam("device_type", "0", 1, 0);
            requestParams.add(currentParam);
            currentParam = new RequestParam("app_version", "A - " + AppUtils.getVersionForCode(clientId), 1, 0);
            requestParams.add(currentParam);

            // The geocode runs asynchronously, so everything after it happens in the callback; the
            // address, longitude and latitude entries are added there in that order.
            new ReverseGeocodeTask(activityContext, true, new ReverseGeocodeTask.AddressCallback() {
                @Override
                public void onAddress(String address) {
                    currentParam = new RequestParam("address", address, 1, 0);
                    requestParams.add(currentParam);
                    currentParam = new RequestParam("longitude", String.valueOf(longitude), 1, 0);
                    requestParams.add(currentParam);
                    currentParam = new RequestParam("latitude", String.valueOf(latitude), 1, 0);
                    requestParams.add(currentParam);
                    // Connectivity is checked only after geocoding, inside the callback, so a
                    // connection lost during geocoding sends the form down the offline path with
                    // entryMode "0".
                    if (NetworkUtils.isNetworkAvailable(activityContext)) {
                        currentParam = new RequestParam("entryMode", "1", 1, 0); //0 offline, 1 online
                        requestParams.add(currentParam);
                        new FileUploadTask(requestParams).execute();
                    } else {
                        try {
                            currentParam = new RequestParam("entryMode", "0", 1, 0); //0 offline, 1 online
                            requestParams.add(currentParam);

                            // Each param becomes an object with key, value, type and bucket_type,
                            // the same four fields FileUploadTask reads from RequestParam, so the
                            // saved file holds the full parameter list including file paths.
                            JSONArray dataArray = new JSONArray();
                            for (RequestParam param : requestParams) {
                                JSONObject params = new JSONObject();
                                params.put("key", param.getKey());
                                params.put("value", param.getValue());
                                params.put("type", param.getType()); //type 1 text, 2 file
                                params.put("bucket_type", param.getBucketType());
                                dataArray.put(params);
                            }
                            String savePath = "";
                            String dataObjectName = ymsId + ".json";
                            // Only the two police types reach this method; they pick the PrePolice
                            // or PostPolice folder under /<clientName>/YMS/Offline inside the
                            // app's files directory. The file name is "<ymsId>.json", so a second
                            // offline save for the same ID uses the same name.
                            switch (reqType) {
                                case "prepolice":
                                    savePath = "/" + clientName + "/YMS/Offline/PrePolice";
                                    break;
                                case "postpolice":
                                    savePath = "/" + clientName + "/YMS/Offline/PostPolice";
                                    break;
                            }

                            AppUtils.createDirectory(activityContext, savePath);
                            String dataValue = dataArray.toString();
                            String path = activityContext.getFilesDir().getPath() + savePath;
                            try {
                                boolean saved = AppUtils.writeEncryptedFile(path, dataObjectName, dataValue);
                                // On a saved file, prepolice returns prePoliceDate with RESULT_OK;
                                // postpolice with postRepoType "2" and postRepoStatus "1" returns
                                // RESULT_OK alone; any other postpolice case changes the stored
                                // request type to "ra" and reports position 2 home, returning
                                // early because sendHomeBroadcast already finished the screen. A
                                // failed write shows a toast and the screen stays open.
                                if (saved) {
                                    if (reqType.equalsIgnoreCase("prepolice")) {
                                        resultIntent.putExtra("prePoliceDate", prePoliceDate);
                                        setResult(Activity.RESULT_OK, resultIntent);
                                    } else if (postRepoType.equalsIgnoreCase("2") && postRepoStatus.equalsIgnoreCase("1")) {
                                        setResult(Activity.RESULT_OK, resultIntent);
                                    } else {
                                        database.updateRequestType(ymsId, "ra", AppUtils.isSpecialCode(clientId));
                                        sendHomeBroadcast(2, "ra");
                                        return;
                                    }
                                    finish();
                                } else {
                                    AppUtils.showToastText(activityContext, "File not saved try again");
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }, latitude, longitude).execute();
        } else {
            showErrorDialog(activityContext, "YMS ID is required");
        }
    }

    /**
     * Adds "clientId" to the uploaded values and POSTs them to "post/v1/policeintimation". A
     * "response_status" of TRUE, in any case, opens a non-cancelable completion dialog; FALSE
     * shows the server "message" or a default text; a missing or other status shows a generic
     * toast, and request errors show the listener message. postVehicleTrace and
     * postRepokitSubmission handle responses the same way and differ only in endpoint and in what
     * the dialog button does.
     */
    private void postPoliceIntimation(HashMap<String, String> requestParam) {
        requestParam.put("clientId", String.valueOf(clientId));
        JsonRequestTask task = new JsonRequestTask(activityContext, new JsonRequestTask.JsonResponseListener() {
            @Override
            public void onSuccess(JSONObject response) {
                try {
                    String responseStatus = "";
                    if (response.has("response_status")) {
                        responseStatus = response.getString("response_status");
                    }
                    if (responseStatus.equalsIgnoreCase("TRUE")) {
                        // The completion message combines the contract number with the header text
                        // that initViews set for this request type.
                        alertDialog = new CommonDialog(activityContext, CommonDialog.DialogType.INFO_TYPE, getString(R.string.app_name),
                                "Contract No. '" + contractNo + "' " + headerView.getText().toString() + " is completed",
                                "Ok", new CommonDialog.OnConfirmListener() {
                            @Override
                            public void onConfirm() {
                                // After confirmation prepolice and the postpolice type "2" status
                                // "1" case return RESULT_OK as in the offline path. Any other case
                                // goes home as "ra": with fragmentPosition 21 it first marks the
                                // OCR item done and reports position 21, otherwise position 2;
                                // unlike the offline path it does not call updateRequestType.
                                alertDialog.dismiss();
                                if (reqType.equalsIgnoreCase("prepolice")) {
                                    resultIntent.putExtra("prePoliceDate", prePoliceDate);
                                    setResult(Activity.RESULT_OK, resultIntent);
                                    finish();
                                } else if (postRepoType.equalsIgnoreCase("2") && postRepoStatus.equalsIgnoreCase("1")) {
                                    setResult(Activity.RESULT_OK, resultIntent);
                                    finish();
                                } else {
                                    if (fragmentPosition == 21) {
                                        database.markOcrCompleted(ocrItemId);
                                        sendHomeBroadcast(21, "ra");
                                    } else {
                                        sendHomeBroadcast(2, "ra");
                                    }
                                }
                            }
                        });
                        alertDialog.setCancelable(false);
                        alertDialog.show();
                    } else if (responseStatus.equalsIgnoreCase("FALSE")) {
                        String errorMsg = "Something went wrong please try after some time...";
                        if (response.has("message")) {
                            errorMsg = response.getString("message");
                        }
                        AppUtils.showToastText(activityContext, errorMsg);
                    } else {
                        AppUtils.showToastText(activityContext, "Error occur try again");
                    }
                } catch (JSONException jsonException) {
                    jsonException.printStackTrace();
                }
            }

            @Override
            public void onError(String message) {
                AppUtils.showToastText(activityContext, message);
            }
        }, requestParam, "post/v1/policeintimation", "POST", AppUtils.isSpecialCode(clientId), AppUtils.isSpecialCode(clientId));
        task.execute();
    }

    /**
     * Adds "clientId" and POSTs to "post/v1/vehicleTrace"; on success the dialog button only
     * returns RESULT_OK to the caller and closes the screen, with no database change and no home
     * broadcast.
     */
    private void postVehicleTrace(HashMap<String, String> requestParam) {
        requestParam.put("clientId", String.valueOf(clientId));
        JsonRequestTask task = new JsonRequestTask(activityContext, new JsonRequestTask.JsonResponseListener() {
            @Override
            public void onSuccess(JSONObject response) {
                try {
                    String responseStatus = "";
                    if (response.has("response_status")) {
                        responseStatus = response.getString("response_status");
                    }
                    if (responseStatus.equalsIgnoreCase("TRUE")) {
                        alertDialog = new CommonDialog(activityContext, CommonDialog.DialogType.INFO_TYPE, getString(R.string.app_name),
                                "Contract No. '" + contractNo + "' " + headerView.getText().toString() + " is completed",
                                "Ok", new CommonDialog.OnConfirmListener() {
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
                        String errorMsg = "Something went wrong please try after some time...";
                        if (response.has("message")) {
                            errorMsg = response.getString("message");
                        }
                        AppUtils.showToastText(activityContext, errorMsg);
                    } else {
                        AppUtils.showToastText(activityContext, "Error occur try again");
                    }
                } catch (JSONException jsonException) {
                    jsonException.printStackTrace();
                }
            }

            @Override
            public void onError(String message) {
                AppUtils.showToastText(activityContext, message);
            }
        }, requestParam, "post/v1/vehicleTrace", "POST", AppUtils.isSpecialCode(clientId), AppUtils.isSpecialCode(clientId));
        task.execute();
    }

    /**
     * The online case also runs here: with network the list goes through FileUploadTask and ends
     * in postVehicleTrace. Only without network is it written as "<ymsId>.json" to the
     * TraceVehicle offline folder. The YMS ID check and the appended identity, address, coordinate
     * and entryMode entries match submitPoliceForm.
     */
    private void saveTraceVehicleOffline() {
        if (ymsId.length() > 0 && !ymsId.equalsIgnoreCase("NA") && !ymsId.equalsIgnoreCase("null")) {
            currentParam = new RequestParam("yms_id", ymsId, 1, 0);
            requestParams.add(currentParam);
            currentParam = new RequestParam("type", reqType, 1, 0);
            requestParams.add(currentParam);
            currentParam = new RequestParam("userid", loginId, 1, 0);
            requestParams.add(currentParam);
            currentParam = new RequestParam("device_type", "0", 1, 0);
            requestParams.add(currentParam);
            currentParam = new RequestParam("app_version", "A - " + AppUtils.getVersionForCode(clientId), 1, 0);
            requestParams.add(currentParam);

            new ReverseGeocodeTask(activityContext, true, new ReverseGeocodeTask.AddressCallback() {
                @Override
                public void onAddress(String address) {
                    currentParam = new RequestParam("address", address, 1, 0);
                    requestParams.add(currentParam);
                    currentParam = new RequestParam("longitude", String.valueOf(longitude), 1, 0);
                    requestParams.add(currentParam);
                    currentParam = new RequestParam("latitude", String.valueOf(latitude), 1, 0);
                    requestParams.add(currentParam);
                    if (NetworkUtils.isNetworkAvailable(activityContext)) {
                        currentParam = new RequestParam("entryMode", "1", 1, 0); //0 offline, 1 online
                        requestParams.add(currentParam);
                        new FileUploadTask(requestParams).execute();
                    } else {
                        try {
                            currentParam = new RequestParam("entryMode", "0", 1, 0); //0 offline, 1 online
                            requestParams.add(currentParam);

                            JSONArray dataArray = new JSONArray();
                            for (RequestParam param : requestParams) {
                                JSONObject params = new JSONObject();
                                params.put("key", param.getKey());
                                params.put("value", param.getValue());
                                params.put("type", param.getType()); //type 1 text, 2 file
                                params.put("bucket_type", param.getBucketType());
                                dataArray.put(params);
                            }
                            // The folder is fixed for this type. A saved file returns RESULT_OK
                            // and closes the screen; a failed write leaves it open with a toast.
                            String savePath = "/" + clientName + "/YMS/Offline/TraceVehicle";
                            String dataObjectName = ymsId + ".json";

                            AppUtils.createDirectory(activityContext, savePath);
                            String dataValue = dataArray.toString();
                            String path = activityContext.getFilesDir().getPath() + savePath;
                            try {
                                boolean saved = AppUtils.writeEncryptedFile(path, dataObjectName, dataValue);
                                if (saved) {
                                    setResult(Activity.RESULT_OK, resultIntent);
                                    finish();
                                } else {
                                    AppUtils.showToastText(activityContext, "File not saved try again");
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }, latitude, longitude).execute();
        } else {
            showErrorDialog(activityContext, "YMS ID is required");
        }
    }

    /**
     * Same sequence as the trace save but with the RepokitSubmission folder; with network the
     * upload ends in postRepokitSubmission. An offline save changes the stored request type to
     * "ra" and reports position 2 home, which also closes this screen.
     */
    private void saveRepokitOffline() {
        if (ymsId.length() > 0 && !ymsId.equalsIgnoreCase("NA") && !ymsId.equalsIgnoreCase("null")) {
            currentParam = new RequestParam("yms_id", ymsId, 1, 0);
            requestParams.add(currentParam);
            currentParam = new RequestParam("type", reqType, 1, 0);
            requestParams.add(currentParam);
            currentParam = new RequestParam("userid", loginId, 1, 0);
            requestParams.add(currentParam);
            currentParam = new RequestParam("device_type", "0", 1, 0);
            requestParams.add(currentParam);
            currentParam = new RequestParam("app_version", "A - " + AppUtils.getVersionForCode(clientId), 1, 0);
            requestParams.add(currentParam);

            new ReverseGeocodeTask(activityContext, true, new ReverseGeocodeTask.AddressCallback() {
                @Override
                public void onAddress(String address) {
                    currentParam = new RequestParam("address", address, 1, 0);
                    requestParams.add(currentParam);
                    currentParam = new RequestParam("longitude", String.valueOf(longitude), 1, 0);
                    requestParams.add(currentParam);
                    currentParam = new RequestParam("latitude", String.valueOf(latitude), 1, 0);
                    requestParams.add(currentParam);
                    if (NetworkUtils.isNetworkAvailable(activityContext)) {
                        currentParam = new RequestParam("entryMode", "1", 1, 0); //0 offline, 1 online
                        requestParams.add(currentParam);
                        new FileUploadTask(requestParams).execute();
                    } else {
                        try {
                            currentParam = new RequestParam("entryMode", "0", 1, 0); //0 offline, 1 online
                            requestParams.add(currentParam);

                            JSONArray dataArray = new JSONArray();
                            for (RequestParam param : requestParams) {
                                JSONObject params = new JSONObject();
                                params.put("key", param.getKey());
                                params.put("value", param.getValue());
                                params.put("type", param.getType()); //type 1 text, 2 file
                                params.put("bucket_type", param.getBucketType());
                                dataArray.put(params);
                            }
                            String savePath = "/" + clientName + "/YMS/Offline/RepokitSubmission";
                            String dataObjectName = ymsId + ".json";

                            AppUtils.createDirectory(activityContext, savePath);
                            String dataValue = dataArray.toString();
                            String path = activityContext.getFilesDir().getPath() + savePath;
                            try {
                                boolean saved = AppUtils.writeEncryptedFile(path, dataObjectName, dataValue);
                                if (saved) {
                                    database.updateRequestType(ymsId, "ra", AppUtils.isSpecialCode(clientId));
                                    sendHomeBroadcast(2, "ra");
                                } else {
                                    AppUtils.showToastText(activityContext, "File not saved try again");
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }, latitude, longitude).execute();
        } else {
            showErrorDialog(activityContext, "YMS ID is required");
        }
    }

    /**
     * Adds "clientId" and POSTs to "post/v1/repokitSubmission"; after confirmation it reports
     * position 2 with "ra" to the home screen without returning a result to the caller.
     */
    private void postRepokitSubmission(HashMap<String, String> requestParam) {
        requestParam.put("clientId", String.valueOf(clientId));
        JsonRequestTask task = new JsonRequestTask(activityContext, new JsonRequestTask.JsonResponseListener() {
            @Override
            public void onSuccess(JSONObject response) {
                try {
                    String responseStatus = "";
                    if (response.has("response_status")) {
                        responseStatus = response.getString("response_status");
                    }
                    if (responseStatus.equalsIgnoreCase("TRUE")) {
                        alertDialog = new CommonDialog(activityContext, CommonDialog.DialogType.INFO_TYPE, getString(R.string.app_name),
                                "Contract No. '" + contractNo + "' " + headerView.getText().toString() + " is completed",
                                "Ok", new CommonDialog.OnConfirmListener() {
                            @Override
                            public void onConfirm() {
                                alertDialog.dismiss();
                                sendHomeBroadcast(2, "ra");
                            }
                        });
                        alertDialog.setCancelable(false);
                        alertDialog.show();
                    } else if (responseStatus.equalsIgnoreCase("FALSE")) {
                        String errorMsg = "Something went wrong please try after some time...";
                        if (response.has("message")) {
                            errorMsg = response.getString("message");
                        }
                        AppUtils.showToastText(activityContext, errorMsg);
                    } else {
                        AppUtils.showToastText(activityContext, "Error occur try again");
                    }
                } catch (JSONException jsonException) {
                    jsonException.printStackTrace();
                }
            }

            @Override
            public void onError(String message) {
                AppUtils.showToastText(activityContext, message);
            }
        }, requestParam, "post/v1/repokitSubmission", "POST", AppUtils.isSpecialCode(clientId), AppUtils.isSpecialCode(clientId));
        task.execute();
    }

    /**
     * Opens QRCodeScanner with request code 101; its text comes back in the "result" extra and
     * goes to the row in scanIndex. The camera permission request also uses 101, but permission
     * results and activity results arrive in separate callbacks.
     */
    private void startQrScanner() {
        intent = new Intent(this, QRCodeScanner.class);
        startActivityForResult(intent, 101);
    }

    /**
     * Passes the row title as "displayName" and waits on request code 111, whose "result" extra
     * carries the image path written to the row in photoIndex.
     */
    private void openCameraActivity() {
        intent = new Intent(activityContext, CameraActivityNew.class);
        intent.putExtra("displayName", formItems.get(photoIndex).getTitle());
        startActivityForResult(intent, 111);
    }

    /**
     * Besides hiding the list and button, clears the "is_load_fields_<clientId>" preference; this
     * happens whenever the saved form is empty, fails to parse, or is not chosen for the request
     * type.
     */
    private void showEmptyState() {
        emptyView.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
        nextButton.setVisibility(View.GONE);
        PrefHelper.putBooleanPref(AppConfig.getInstance(), "is_load_fields_" + clientId, false);
    }

    /**
     * Binds the views, loads the form definition for the current request type and builds the list.
     * It reads reqType, clientId, loginRole, yardAuthorized, rmsEnabled, category, repoType and
     * hasPageTwo, so onCreate sets all of them first. An empty file, an empty array or a
     * JSONException anywhere in parsing all end in showEmptyState instead of a list.
     */
    private void initViews() {
        recyclerView = findViewById(R.id.recycler_view);
        nextButton = findViewById(R.id.btn_next);
        emptyView = findViewById(R.id.txt_empty);
        headerView = findViewById(R.id.txt_header);
        pageNoView = findViewById(R.id.page_no);
        backButton = findViewById(R.id.img_back);
        String savedForm = "";
        // Each request type reads its own file whose name ends with the client id; a type not
        // listed leaves savedForm empty. "vd" also shows the page number from the "page_no" extra
        // and labels the button next or submit by hasPageTwo, while the police, trace and repokit
        // types set a header, hide the page number and use submit.
        switch (reqType) {
            case "ra":
                savedForm = AppUtils.readDecryptedAppFile(activityContext, "repo_page_one_file_name_" + clientId);
                break;
            case "vd":
                pageNumber = intent.getStringExtra("page_no");
                pageNoView.setText(pageNumber);
                savedForm = AppUtils.readDecryptedAppFile(activityContext, "exit_page_one_file_name_" + clientId);
                nextButton.setText(hasPageTwo ? R.string.next : R.string.submit);
                break;
            case "ve":
                // "ve" reads the entry form when leadFrom is 1 and the direct-entry form for every
                // other value.
                if (leadFrom == 1) {
                    savedForm = AppUtils.readDecryptedAppFile(activityContext, "entry_page_one_file_name_" + clientId);
                } else {
                    savedForm = AppUtils.readDecryptedAppFile(activityContext, "direct_entry_page_one_file_name_" + clientId);
                }
                break;
            case "prepolice":
                headerView.setText(R.string.pre_repo_step);
                pageNoView.setVisibility(View.GONE);
                nextButton.setText(R.string.submit);
                savedForm = AppUtils.readDecryptedAppFile(activityContext, "pre_repo_file_name_" + clientId);
                break;
            case "postpolice":
                headerView.setText(R.string.post_repo_step);
                pageNoView.setVisibility(View.GONE);
                nextButton.setText(R.string.submit);
                savedForm = AppUtils.readDecryptedAppFile(activityContext, "post_repo_file_name_" + clientId);
                break;
            case "tracevehicle":
                headerView.setText(R.string.trace_vehicle_step);
                pageNoView.setVisibility(View.GONE);
                nextButton.setText(R.string.submit);
                savedForm = AppUtils.readDecryptedAppFile(activityContext, "vehicle_trace_repo_file_name_" + clientId);
                break;
            case "repokitsubmit":
                headerView.setText(R.string.repokit_submission_step);
                pageNoView.setVisibility(View.GONE);
                nextButton.setText(R.string.submit);
                savedForm = AppUtils.readDecryptedAppFile(activityContext, "repokit_submission_file_name_" + clientId);
                break;
        }
        if (savedForm.length() > 0) {
            try {
                savedFields = new JSONArray(savedForm);
                if (savedFields.length() > 0) {
                    for (int i = 0; i < savedFields.length(); i++) {
                        JSONObject object = savedFields.getJSONObject(i);
                        // JSON keys map onto ScreenModel setters whose names do not match them,
                        // and the rest of this class reads them back through those getters: "type"
                        // becomes maxCount, "hidden_name" subtitle (matched against names like
                        // "make"), "mandatory_field" pageCount (1 means required), "key_param"
                        // query (request key), "inputValues" selectedItems (choices, bucket type
                        // or day limit), "parent_view" label, "child_view" hint and
                        // "input_req_dependency" pendingItems (1-based row numbers).
                        ScreenModel model = new ScreenModel();
                        model.setMinCount(object.getInt("position"));
                        // For login role "1" without yard authorization and without the
                        // "is_yms_register_<clientId>" preference, the year, make, model and
                        // variant rows of client 1 get type 3 instead of their own. Every other
                        // case uses "type" unchanged.
                        if (loginRole.equalsIgnoreCase("1")) {
                            if (yardAuthorized) {
                                model.setMaxCount(object.getInt("type"));
                            } else {
                                boolean isYmsRegister = PrefHelper.getBooleanPref(AppConfig.getInstance(),
                                        "is_yms_register_" + clientId);
                                if (isYmsRegister) {
                                    model.setMaxCount(object.getInt("type"));
                                } else {
                                    String hiddenName = object.getString("hidden_name");
                                    if (hiddenName.equalsIgnoreCase("year") || hiddenName.equalsIgnoreCase("make")
                                            || hiddenName.equalsIgnoreCase("model") || hiddenName.equalsIgnoreCase("variant")) {
                                        if (clientId != 1) {
                                            model.setMaxCount(object.getInt("type"));
                                        } else {
                                            model.setMaxCount(3);
                                        }
                                    } else {
                                        model.setMaxCount(object.getInt("type"));
                                    }
                                }
                            }
                        } else {
                            model.setMaxCount(object.getInt("type"));
                        }
                        model.setTitle(object.getString("display_name"));
                        model.setSubtitle(object.getString("hidden_name"));
                        model.setSortOrder(object.getInt("input_text_type"));
                        model.setEmptyMessage(object.getString("place_holder"));
                        model.setErrorMessage(object.getString("bg_normal_color"));
                        model.setItems(object.getJSONArray("bg_press_color"));
                        model.setSelectedItems(object.getJSONArray("inputValues"));
                        model.setQuery(object.getString("key_param"));
                        model.setPageIndex(object.getInt("shape"));
                        model.setPageCount(object.getInt("mandatory_field"));
                        // Under the same role condition, the registration number, vehicle
                        // category, year, make, model and variant rows get totalCount 1 instead of
                        // their "editable" value; all other rows and roles keep "editable".
                        if (loginRole.equalsIgnoreCase("1")) {
                            if (yardAuthorized) {
                                model.setTotalCount(object.getInt("editable"));
                            } else {
                                boolean isYmsRegister = PrefHelper.getBooleanPref(AppConfig.getInstance(),
                                        "is_yms_register_" + clientId);
                                if (isYmsRegister) {
                                    model.setTotalCount(object.getInt("editable"));
                                } else {
                                    String hiddenName = object.getString("hidden_name");
                                    if (hiddenName.equalsIgnoreCase("registration no")
                                            || hiddenName.equalsIgnoreCase("vehicle category")
                                            || hiddenName.equalsIgnoreCase("year")
                                            || hiddenName.equalsIgnoreCase("make")
                                            || hiddenName.equalsIgnoreCase("model")
                                            || hiddenName.equalsIgnoreCase("variant")) {
                                        model.setTotalCount(1);
                                    } else {
                                        model.setTotalCount(object.getInt("editable"));
                                    }
                                }
                            }
                        } else {
                            model.setTotalCount(object.getInt("editable"));
                        }
                        // The token is the row's current answer and starts empty; the adapter
                        // callbacks and onActivityResult set it together with fieldValues.
                        model.setCaption("");
                        model.setLoading(true);
                        model.setToken("");
                        // A row with no child_view, or "NA", is always enabled. Otherwise it
                        // starts enabled only when child_view equals parentViewId, or is "1" with
                        // repoType "seized", or "2" with repoType "surrender"; e.g. repoType
                        // "surrender" enables rows tagged "2" and leaves rows tagged "1" disabled
                        // until a parent choice turns them on. Disabled rows are skipped when the
                        // form is sent.
                        if (object.optString("child_view").equalsIgnoreCase("NA") || object.optString("child_view").isEmpty()) {
                            model.setEnabled(true);
                        } else if ((parentViewId != null && object.optString("child_view").equalsIgnoreCase(parentViewId))
                                || (repoType.equalsIgnoreCase("seized") && object.optString("child_view").equalsIgnoreCase("1"))
                                || (repoType.equalsIgnoreCase("surrender") && object.optString("child_view").equalsIgnoreCase("2"))) {
                            model.setEnabled(true);
                        } else {
                            model.setEnabled(false);
                        }
                        model.setHint(object.optString("child_view"));
                        model.setLabel(object.optString("parent_view"));
                        model.setPendingItems(object.getJSONArray("input_req_dependency"));
                        // Type 4 rows get a list of SearchOptions built from their choices. For
                        // the vehicle category row, when the role is "0" without RMS or "1" with
                        // yard authorization, the choices come from the comma-separated string the
                        // database returns for this client, e.g. "Car,Bike" becomes two options,
                        // and are written back to both savedFields and the model; a null string
                        // keeps the JSON choices.
                        if (object.getInt("type") == 4) {
                            JSONArray dataArray = object.optJSONArray("inputValues");
                            // vehicle categories come from the local database
                            if (object.optString("hidden_name").equalsIgnoreCase("vehicle category")) {
                                if ((loginRole.equalsIgnoreCase("0") && !rmsEnabled)
                                        || (loginRole.equalsIgnoreCase("1") && yardAuthorized)) {
                                    dataArray = new JSONArray();
                                    String categories = database.getClientVehicleCategories(clientId);
                                    if (categories != null) {
                                        String[] categoryList = categories.split(",");
                                        for (String categoryName : categoryList) {
                                            dataArray.put(categoryName);
                                        }
                                        savedFields.getJSONObject(i).put("inputValues", dataArray);
                                        model.setSelectedItems(dataArray);
                                    }
                                }
                            }
                            if (dataArray != null) {
                                List<SearchOptions> vehicleCatList = new ArrayList<>();
                                for (int j = 0; j < dataArray.length(); j++) {
                                    SearchOptions item = new SearchOptions();
                                    item.setName(dataArray.optString(j));
                                    // With a preset category, the option equal to it gets both
                                    // flags and is recorded in selectedCategory, and the
                                    // parent_view entry at the same index becomes parentViewId;
                                    // e.g. parent_view "11,12" with the second option matching
                                    // gives "12". Other options of that row get both flags false,
                                    // and options of other rows get includeExpired false and
                                    // includeClosed true. onHozButtonClick later uses
                                    // includeExpired to mark the chosen option.
                                    if (object.optString("hidden_name").equalsIgnoreCase("vehicle category") && category.length() > 0) {
                                        categoryIndex = i;
                                        if (dataArray.optString(j).equalsIgnoreCase(category)) {
                                            item.setIncludeExpired(true);
                                            item.setIncludeClosed(true);
                                            selectedCategory = dataArray.optString(j);
                                            String parentView = object.optString("parent_view");
                                            if (!parentView.equalsIgnoreCase("NA") && !parentView.isEmpty()) {
                                                String[] childViews = parentView.split(",");
                                                parentViewId = childViews[j];
                                            }
                                        } else {
                                            item.setIncludeExpired(false);
                                            item.setIncludeClosed(false);
                                        }
                                    } else {
                                        item.setIncludeExpired(false);
                                        item.setIncludeClosed(true);
                                    }
                                    // Every option of a row whose "editable" is 1 gets
                                    // showArchived set; other rows get it cleared.
                                    item.setShowArchived(object.optInt("editable") == 1);
                                    vehicleCatList.add(item);
                                }
                                model.setFilters(vehicleCatList);
                            }
                        }
                        formItems.add(model);
                    }
                    // Sized to the final row count; only the preset category slot is filled here,
                    // so validation treats every other row as empty until the user answers it.
                    fieldValues = new String[formItems.size()];
                    if (selectedCategory != null) {
                        fieldValues[categoryIndex] = selectedCategory;
                    }
                    showFormList();
                    // The listener below handles every row interaction. Each handler writes the
                    // chosen value to fieldValues[position] and to the row token, which hold the
                    // same text except for yard rows, where fieldValues gets the code and the
                    // token the shown name.
                    formAdapter = new FormFieldAdapter(this, formItems, getIntent(), new FormFieldAdapter.FieldActionListener() {
                        // Chooses the dialog by the row's lowercase subtitle. Make, model, variant
                        // and registration year first require every row in dependency (1-based,
                        // e.g. ["1","3"] checks fieldValues[0] and fieldValues[2]) to have a
                        // value, returning with a toast naming the first empty one; while
                        // checking, they copy category, year, make and model from those rows into
                        // the shared fields the dialogs filter on. Any exception, such as a
                        // non-numeric dependency entry, is printed and no dialog opens.
                        @Override
                        public void onDropDownClick(String strTitle, int position, TextView view, JSONArray inputValues, JSONArray dependency) {
                            try {
                                String title = formItems.get(position).getSubtitle().toLowerCase();
                                if (title.equalsIgnoreCase("make")) {
                                    for (int i = 0; i < dependency.length(); i++) {
                                        int pos = Integer.parseInt(dependency.getString(i));
                                        if (TextUtils.isEmpty(fieldValues[pos - 1]) || fieldValues[pos - 1] == null) {
                                            AppUtils.showToastText(activityContext, "Please " + formItems.get(pos - 1).getTitle());
                                            return;
                                        } else {
                                            if (formItems.get(pos - 1).getSubtitle().toLowerCase()
                                                    .equalsIgnoreCase("vehicle category")) {
                                                category = fieldValues[pos - 1];
                                            }
                                            if (formItems.get(pos - 1).getSubtitle().toLowerCase()
                                                    .equalsIgnoreCase("year")) {
                                                selectedYear = fieldValues[pos - 1];
                                            }
                                        }
                                    }
                                    // A category of "Others" replaces the list with free-text
                                    // entry; otherwise SelectionDialog mode 2 lists makes for the
                                    // category and year. Picking a make clears the model and
                                    // variant rows, both their views and their stored values,
                                    // since those lists were filtered on the old make.
                                    if (category.toLowerCase().equalsIgnoreCase("Others")) {
                                        customInputDialog = new EditTextDialog(activityContext, "Make", view, new EditTextDialog.OnConfirmListener() {
                                            @Override
                                            public void onConfirm(String text, TextView view) {
                                                view.setText(text);
                                                fieldValues[position] = text;
                                                formItems.get(position).setToken(text);
                                                customInputDialog.dismiss();
                                            }
                                        });
                                        customInputDialog.setCancelable(false);
                                        customInputDialog.show();
                                    } else {
                                        selectionDialog = new SelectionDialog(activityContext, 2, strTitle,
                                                view, category, selectedYear, new SelectionDialog.ItemSelectListener() {
                                            @Override
                                            public void onItemSelect(TextView view, String text, int itemPos) {
                                                selectionDialog.dismiss();
                                                view.setText(text);
                                                fieldValues[position] = text;
                                                formItems.get(position).setToken(text);
                                                // Other rows are reached through the anchor view
                                                // each model keeps; a row whose anchor was never set
                                                // still has its stored value and token cleared.
                                                for (int i = 0; i < formItems.size(); i++) {
                                                    View v = formItems.get(i).getAnchorView();
                                                    if (formItems.get(i).getSubtitle().toLowerCase().equalsIgnoreCase("variant")) {
                                                        if (v instanceof TextView) {
                                                            ((TextView)v).setText("");
                                                        }
                                                        if (v instanceof EditText) {
                                                            ((EditText)v).setText("");
                                                        }
                                                        fieldValues[i] = "";
                                                        formItems.get(i).setToken("");
                                                    }
                                                    if (formItems.get(i).getSubtitle().toLowerCase().equalsIgnoreCase("model")) {
                                                        if (v instanceof TextView) {
                                                            ((TextView)v).setText("");
                                                        }
                                                        if (v instanceof EditText) {
                                                            ((EditText)v).setText("");
                                                        }
                                                        fieldValues[i] = "";
                                                        formItems.get(i).setToken("");
                                                    }
                                                }
                                            }
                                        });
                                        selectionDialog.show();
                                    }
                                } else if (title.equalsIgnoreCase("model")) {
                                    for (int i = 0; i < dependency.length(); i++) {
                                        int pos = Integer.parseInt(dependency.getString(i));
                                        if (TextUtils.isEmpty(fieldValues[pos - 1]) || fieldValues[pos - 1] == null) {
                                            AppUtils.showToastText(activityContext, "Please " + formItems.get(pos - 1).getTitle());
                                            return;
                                        } else {
                                            if (formItems.get(pos - 1).getSubtitle().toLowerCase()
                                                    .equalsIgnoreCase("vehicle category")) {
                                                category = fieldValues[pos - 1];
                                            }
                                            if (formItems.get(pos - 1).getSubtitle().toLowerCase()
                                                    .equalsIgnoreCase("year")) {
                                                selectedYear = fieldValues[pos - 1];
                                            }
                                            if (formItems.get(pos - 1).getSubtitle().toLowerCase()
                                                    .equalsIgnoreCase("make")) {
                                                selectedMake = fieldValues[pos - 1];
                                            }
                                        }
                                    }
                                    if (category.toLowerCase().equalsIgnoreCase("Others")) {
                                        customInputDialog = new EditTextDialog(activityContext, "Model", view, new EditTextDialog.OnConfirmListener() {
                                            @Override
                                            public void onConfirm(String text, TextView view) {
                                                view.setText(text);
                                                fieldValues[position] = text;
                                                formItems.get(position).setToken(text);
                                                customInputDialog.dismiss();
                                            }
                                        });
                                        customInputDialog.setCancelable(false);
                                        customInputDialog.show();
                                    } else {
                                        selectionDialog = new SelectionDialog(activityContext, 1, strTitle,
                                                view, category, selectedYear, selectedMake, new SelectionDialog.ItemSelectListener() {
                                            @Override
                                            public void onItemSelect(TextView view, String text, int itemPos) {
                                                selectionDialog.dismiss();
                                                view.setText(text);
                                                fieldValues[position] = text;
                                                formItems.get(position).setToken(text);
                                                for (int i = 0; i < formItems.size(); i++) {
                                                    View v = formItems.get(i).getAnchorView();
                                                    if (formItems.get(i).getSubtitle().toLowerCase().equalsIgnoreCase("variant")) {
                                                        if (v instanceof TextView) {
                                                            ((TextView)v).setText("");
                                                        }
                                                        if (v instanceof EditText) {
                                                            ((EditText)v).setText("");
                                                        }
                                                        fieldValues[i] = "";
                                                        formItems.get(i).setToken("");
                                                    }
                                                }
                                            }
                                        });
                                        selectionDialog.show();
                                    }
                                } else if (title.equalsIgnoreCase("variant")) {
                                    for (int i = 0; i < dependency.length(); i++) {
                                        int pos = Integer.parseInt(dependency.getString(i));
                                        if (TextUtils.isEmpty(fieldValues[pos - 1]) || fieldValues[pos - 1] == null) {
                                            AppUtils.showToastText(activityContext, "Please " + formItems.get(pos - 1).getTitle());
                                            return;
                                        } else {
                                            if (formItems.get(pos - 1).getSubtitle().toLowerCase()
                                                    .equalsIgnoreCase("vehicle category")) {
                                                category = fieldValues[pos - 1];
                                            }
                                            if (formItems.get(pos - 1).getSubtitle().toLowerCase()
                                                    .equalsIgnoreCase("year")) {
                                                selectedYear = fieldValues[pos - 1];
                                            }
                                            if (formItems.get(pos - 1).getSubtitle().toLowerCase()
                                                    .equalsIgnoreCase("make")) {
                                                selectedMake = fieldValues[pos - 1];
                                            }
                                            if (formItems.get(pos - 1).getSubtitle().toLowerCase()
                                                    .equalsIgnoreCase("model")) {
                                                selectedModel = fieldValues[pos - 1];
                                            }
                                        }
                                    }
                                    if (category.toLowerCase().equalsIgnoreCase("Others")) {
                                        customInputDialog = new EditTextDialog(activityContext, "Variant", view, new EditTextDialog.OnConfirmListener() {
                                            @Override
                                            public void onConfirm(String text, TextView view) {
                                                view.setText(text);
                                                fieldValues[position] = text;
                                                formItems.get(position).setToken(text);
                                                customInputDialog.dismiss();
                                            }
                                        });
                                        customInputDialog.setCancelable(false);
                                        customInputDialog.show();
                                    } else {
                                        selectionDialog = new SelectionDialog(activityContext, 3, strTitle,
                                                view, category, selectedYear, selectedMake, selectedModel, new SelectionDialog.ItemSelectListener() {
                                            @Override
                                            public void onItemSelect(TextView view, String text, int itemPos) {
                                                selectionDialog.dismiss();
                                                view.setText(text);
                                                fieldValues[position] = text;
                                                formItems.get(position).setToken(text);
                                            }
                                        });
                                        selectionDialog.show();
                                    }
                                } else if (title.equalsIgnoreCase("location")) {
                                    selectionDialog = new SelectionDialog(activityContext, 4, strTitle,
                                            view, new SelectionDialog.ItemSelectListener() {
                                        @Override
                                        public void onItemSelect(TextView view, String text, int itemPos) {
                                            selectionDialog.dismiss();
                                            view.setText(text);
                                            fieldValues[position] = text;
                                            formItems.get(position).setToken(text);
                                        }
                                    });
                                    selectionDialog.show();
                                } else if (title.equalsIgnoreCase("yard code")) {
                                    if (inputValues.optString(0).equalsIgnoreCase("map") && NetworkUtils.isNetworkAvailable(activityContext)) {
                                        yardIndex = position;
                                        yardNameView = view;
                                        startActivityForResult(new Intent(StepOneScreen.this, MapsActivity.class), 420);
                                    } else {
                                        selectionDialog = new SelectionDialog(activityContext, 5, strTitle,
                                                view, new SelectionDialog.YardSelectListener() {
                                            @Override
                                            public void onYardSelect(TextView view, String text, String yardCd) {
                                                selectionDialog.dismiss();
                                                view.setText(text);
                                                yardCode = yardCd;
                                                fieldValues[position] = yardCd;
                                                formItems.get(position).setToken(text);
                                            }
                                        });
                                        selectionDialog.show();
                                    }
                                } else if (title.equalsIgnoreCase("year of manufacturing")) {
                                    selectionDialog = new SelectionDialog(activityContext, strTitle, view,
                                            inputValues, new SelectionDialog.ItemSelectListener() {
                                        @Override
                                        public void onItemSelect(TextView view, String text, int itemPos) {
                                            selectionDialog.dismiss();
                                            view.setText(text);
                                            fieldValues[position] = text;
                                            formItems.get(position).setToken(text);
                                            for (int i = 0; i < formItems.size(); i++) {
                                                View v = formItems.get(i).getAnchorView();
                                                if (formItems.get(i).getSubtitle().toLowerCase().equalsIgnoreCase("vehicle registration year")) {
                                                    if (v instanceof TextView) {
                                                        ((TextView)v).setText("");
                                                    }
                                                    if (v instanceof EditText) {
                                                        ((EditText)v).setText("");
                                                    }
                                                    fieldValues[i] = "";
                                                    formItems.get(i).setToken("");
                                                }
                                            }
                                        }
                                    });
                                    selectionDialog.show();
                                } else if (title.equalsIgnoreCase("vehicle registration year")) {
                                    String manYear = "";
                                    for (int i = 0; i < dependency.length(); i++) {
                                        int pos = Integer.parseInt(dependency.getString(i));
                                        if (TextUtils.isEmpty(fieldValues[pos - 1]) || fieldValues[pos - 1] == null) {
                                            AppUtils.showToastText(activityContext, "Please " + formItems.get(pos - 1).getTitle());
                                            return;
                                        } else {
                                            if (formItems.get(pos - 1).getSubtitle().toLowerCase()
                                                    .equalsIgnoreCase("year of manufacturing")) {
                                                manYear = fieldValues[pos - 1];
                                            }
                                        }
                                    }
                                    Log.e("Man Year", manYear);
                                    if (manYear.length() > 0) {
                                        // registration years up to the manufacturing year
                                        JSONArray filteredArray = new JSONArray();
                                        for (int i = 0; i < inputValues.length(); i++) {
                                            String item = inputValues.optString(i);
                                            filteredArray.put(item);
                                            if (manYear.equalsIgnoreCase(item)) {
                                                break;
                                            }
                                        }
                                        selectionDialog = new SelectionDialog(activityContext, strTitle, view,
                                                filteredArray, new SelectionDialog.ItemSelectListener() {
                                            @Override
                                            public void onItemSelect(TextView view, String text, int itemPos) {
                                                selectionDialog.dismiss();
                                                view.setText(text);
                                                fieldValues[position] = text;
                                                formItems.get(position).setToken(text);
                                            }
                                        });
                                        selectionDialog.show();
                                    }
                                } else {
                                    selectionDialog = new SelectionDialog(activityContext, strTitle, view,
                                            inputValues, new SelectionDialog.ItemSelectListener() {
                                        @Override
                                        public void onItemSelect(TextView view, String text, int itemPos) {
                                            selectionDialog.dismiss();
                                            view.setText(text);
                                            fieldValues[position] = text;
                                            formItems.get(position).setToken(text);
                                            Log.e("itemPos", "" + itemPos);
                                            String label = formItems.get(position).getLabel();
                                            if (!label.equalsIgnoreCase("NA") && !label.isEmpty()) {
                                                Log.e("parent", label);
                                                String[] childIds = label.split(",");
                                                Log.e("childIds", childIds.toString());
                                                int v = 0;
                                                for (int i = 0; i < childIds.length; i++) {
                                                    String temp = childIds[i];
                                                    Log.e("temp childIds", temp);
                                                    if (!temp.equalsIgnoreCase("NA") && !temp.isEmpty()) {
                                                        if (itemPos == i) {
                                                            Log.e("childIds true", temp);
                                                            for (int j = position + 1; j < formItems.size(); j++) {
                                                                if (temp.equalsIgnoreCase(formItems.get(j).getHint())) {
                                                                    formItems.get(j).setEnabled(true);
                                                                    formAdapter.notifyItemChanged(j);
                                                                    // v keeps the index of the first row made visible.
                                                                    // It stays 0 when none was shown, and then
                                                                    // recyclerView.scrollToPosition is not called.
                                                                    if (v == 0) {
                                                                        v = j;
                                                                    }
                                                                }
                                                            }
                                                        } else {
                                                            Log.e("childIds false", temp);
                                                            for (int j = position + 1; j < formItems.size(); j++) {
                                                                if (temp.equalsIgnoreCase(formItems.get(j).getHint())) {
                                                                    formItems.get(j).setEnabled(false);
                                                                    formAdapter.notifyItemChanged(j);
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                                if (v != 0) {
                                                    recyclerView.scrollToPosition(v);
                                                }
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

                        // Handles a tap on one of a row's horizontal buttons, whose view id equals
                        // the option index. The tapped button gets its color from buttonColors and
                        // includeExpired true, the rest get grey and false, and the tapped
                        // option's name becomes the answer. The row keeps the tapped view as
                        // anchor and the updated options, and a JSONException from the colors is
                        // printed.
                        @Override
                        public void onHozButtonClick(View view, int welcomePos, List<SearchOptions> radioOption, TextView answerView,
                                                     int buttonHighlightStyle, JSONArray buttonColors, List<Button> buttonList) {
                            try {
                                String title = formItems.get(welcomePos).getSubtitle().toLowerCase();
                                for (int i = 0; i < formItems.get(welcomePos).getFilters().size(); i++) {
                                    if (view.getId() == i) {
                                        AppUtils.setButtonStyle(activityContext, buttonHighlightStyle, buttonList.get(i), buttonColors.getString(i));
                                        radioOption.get(i).setIncludeExpired(true);
                                        fieldValues[welcomePos] = radioOption.get(i).getName();
                                        formItems.get(welcomePos).setToken(radioOption.get(i).getName());
                                    } else {
                                        AppUtils.setButtonStyle(activityContext, buttonHighlightStyle, buttonList.get(i), "#D2D2D2");
                                        radioOption.get(i).setIncludeExpired(false);
                                    }
                                }
                                answerView.setText(radioOption.get(view.getId()).getName());
                                formItems.get(welcomePos).setAnchorView(view);
                                formItems.get(welcomePos).setFilters(radioOption);

                                // Changing the vehicle category clears make, variant and model,
                                // both their views and stored values, because the make and model
                                // lists are filtered on the category.
                                if (title.equalsIgnoreCase("vehicle category")) {
                                    for (int i = 0; i < formItems.size(); i++) {
                                        View v = formItems.get(i).getAnchorView();
                                        if (formItems.get(i).getSubtitle().toLowerCase().equalsIgnoreCase("make")) {
                                            if (v instanceof TextView) {
                                                ((TextView)v).setText("");
                                            }
                                            if (v instanceof EditText) {
                                                ((EditText)v).setText("");
                                            }
                                            fieldValues[i] = "";
                                            formItems.get(i).setToken("");
                                        }
                                        if (formItems.get(i).getSubtitle().toLowerCase().equalsIgnoreCase("variant")) {
                                            if (v instanceof TextView) {
                                                ((TextView)v).setText("");
                                            }
                                            if (v instanceof EditText) {
                                                ((EditText)v).setText("");
                                            }
                                            fieldValues[i] = "";
                                            formItems.get(i).setToken("");
                                        }
                                        if (formItems.get(i).getSubtitle().toLowerCase().equalsIgnoreCase("model")) {
                                            if (v instanceof TextView) {
                                                ((TextView)v).setText("");
                                            }
                                            if (v instanceof EditText) {
                                                ((EditText)v).setText("");
                                            }
                                            fieldValues[i] = "";
                                            formItems.get(i).setToken("");
                                        }
                                    }
                                } else if (title.equalsIgnoreCase("engine available")) {
                                    if (fieldValues[welcomePos].toLowerCase().equalsIgnoreCase("no")) {
                                        for (SearchOptions s : formItems.get(welcomePos + 1).getFilters()) {
                                            s.setIncludeClosed(false);
                                            s.setIncludeExpired(false);
                                        }
                                        fieldValues[welcomePos + 1] = "No";
                                        formItems.get(welcomePos + 1).setToken("No");
                                    } else {
                                        for (SearchOptions s : formItems.get(welcomePos + 1).getFilters()) {
                                            s.setIncludeClosed(true);
                                        }
                                        fieldValues[welcomePos + 1] = "";
                                        formItems.get(welcomePos + 1).setToken("");
                                    }
                                    formAdapter.notifyItemChanged(welcomePos + 1);
                                }
                                // Same child enabling and disabling as in the plain list handler,
                                // keyed by the tapped button index, but without scrolling to the
                                // enabled row.
                                String label = formItems.get(welcomePos).getLabel();
                                if (!label.equalsIgnoreCase("NA") && !label.isEmpty()) {
                                    String[] childIds = label.split(",");
                                    Log.e("childIds", childIds.toString());
                                    for (int i = 0; i < childIds.length; i++) {
                                        String temp = childIds[i];
                                        Log.e("temp childIds", temp);
                                        if (!temp.equalsIgnoreCase("NA") && !temp.isEmpty()) {
                                            if (view.getId() == i) {
                                                Log.e("childIds true", temp);
                                                for (int j = welcomePos + 1; j < formItems.size(); j++) {
                                                    if (temp.equalsIgnoreCase(formItems.get(j).getHint())) {
                                                        formItems.get(j).setEnabled(true);
                                                        formAdapter.notifyItemChanged(j);
                                                    }
                                                }
                                            } else {
                                                Log.e("childIds false", temp);
                                                for (int j = welcomePos + 1; j < formItems.size(); j++) {
                                                    if (temp.equalsIgnoreCase(formItems.get(j).getHint())) {
                                                        formItems.get(j).setEnabled(false);
                                                        formAdapter.notifyItemChanged(j);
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

                        // Opens a date picker only when AppUtils.isAutoTimeEnabled is true, as
                        // every limit below is measured from the device clock. Otherwise a dialog
                        // offers the date settings screen, opened with request code 0, which
                        // onActivityResult passes to IntentIntegrator like any unknown code.
                        @Override
                        public void onDateClick(int position, TextView view) {
                            boolean isAutoSetDate = AppUtils.isAutoTimeEnabled(activityContext);
                            if (isAutoSetDate) {
                                final String title = formItems.get(position).getSubtitle();
                                String postRepoDate = null;
                                boolean isRms = PrefHelper.getBooleanPref(AppConfig.getInstance(), "is_RMS");
                                // With RMS, a row whose subtitle contains "post" takes its lower
                                // bound from the row named first in its dependency list and
                                // returns with a toast while that row is empty. Any error reading
                                // the dependency is ignored and leaves postRepoDate null, so the
                                // non-RMS limits apply.
                                if (isRms && title.toLowerCase().contains("post")) {
                                    try {
                                        int prevPos = Integer.parseInt(formItems.get(position).getPendingItems().getString(0));
                                        if (TextUtils.isEmpty(fieldValues[prevPos - 1]) || fieldValues[prevPos - 1] == null) {
                                            AppUtils.showToastText(activityContext, "Please select " + formItems.get(prevPos - 1).getTitle());
                                            return;
                                        } else {
                                            postRepoDate = fieldValues[prevPos - 1];
                                        }
                                    } catch (Exception e) {
                                        // ignored
                                    }
                                }
                                // The picker opens on today, and calendar is also the base date
                                // that the limits below shift by the day count.
                                calendar = Calendar.getInstance();
                                pickerYear = calendar.get(Calendar.YEAR);
                                pickerMonth = calendar.get(Calendar.MONTH);
                                pickerDay = calendar.get(Calendar.DAY_OF_MONTH);

                                datePickerDialog = new DatePickerDialog(activityContext,
                                        new DatePickerDialog.OnDateSetListener() {
                                            @Override
                                            public void onDateSet(DatePicker view1, int year, int month, int dayOfMonth) {
                                                // DatePicker gives a zero-based month, hence the +1;
                                                // month index 4 and day 7 are written as "-05-07",
                                                // so the stored value has the form year-MM-dd.
                                                String selectedDate = year + "-" + AppUtils.formatTwoDigits(
                                                        (month + 1)) + "-" + AppUtils.formatTwoDigits(dayOfMonth);
                                                // The pick is compared with today's date formatted
                                                // and parsed through the same pattern, so only the
                                                // day matters; an accepted date is stored, a later
                                                // one shows a toast and clears the field. All other
                                                // rows store any date the picker allows.
                                                if (title.equalsIgnoreCase("Date of Reposession")
                                                        || title.equalsIgnoreCase("Vehicle Entry Date")
                                                        || title.equalsIgnoreCase("Vehicle Exit Date")
                                                        || title.equalsIgnoreCase("surrender date")
                                                ) {
                                                    // these dates must not be in the future
                                                    SimpleDateFormat sdf = new SimpleDateFormat("yyy-MM-dd", Locale.ENGLISH);
                                                    try {
                                                        Date currentDate = sdf.parse(sdf.format(Calendar.getInstance().getTime()));
                                                        Date pickerDate = sdf.parse(selectedDate);
                                                        if (pickerDate.before(currentDate) || pickerDate.equals(currentDate)) {
                                                            view.setText(selectedDate);
                                                            fieldValues[position] = view.getText().toString();
                                                            formItems.get(position).setToken(view.getText().toString());
                                                        } else {
                                                            AppUtils.showToastText(activityContext, "Date should not greater than current date");
                                                            view.setText("");
                                                        }
                                                    } catch (ParseException e) {
                                                        e.printStackTrace();
                                                    }
                                                } else {
                                                    view.setText(selectedDate);
                                                    fieldValues[position] = view.getText().toString();
                                                    formItems.get(position).setToken(view.getText().toString());
                                                }
                                            }
                                        }, pickerYear, pickerMonth, pickerDay);

                                // The first entry of the row's choices is a day count N, with "NA"
                                // meaning no bounds. A subtitle containing "pre" allows N days
                                // back up to now; one containing "post" allows from today, or from
                                // the RMS dependency date, up to today plus N. E.g. N = 30 on a
                                // "pre" row leaves the last 30 days selectable.
                                try {
                                    String daysCount = formItems.get(position).getSelectedItems().getString(0);
                                    if (!daysCount.equalsIgnoreCase("NA")) {
                                        int daysLimit = Integer.parseInt(daysCount);
                                        if (title.toLowerCase().contains("pre")) {
                                            calendar.add(Calendar.DATE, -daysLimit);
                                            datePickerDialog.getDatePicker().setMinDate(calendar.getTimeInMillis());
                                            datePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis());
                                        } else if (title.toLowerCase().contains("post")) {
                                            if (isRms && postRepoDate != null) {
                                                Calendar tempCalendar = Calendar.getInstance();
                                                DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
                                                try {
                                                    Date date = dateFormat.parse(postRepoDate);
                                                    tempCalendar.setTime(date);
                                                } catch (ParseException e) {
                                                    e.printStackTrace();
                                                }
                                                datePickerDialog.getDatePicker().setMinDate(tempCalendar.getTimeInMillis());
                                                calendar.add(Calendar.DATE, daysLimit);
                                                datePickerDialog.getDatePicker().setMaxDate(calendar.getTimeInMillis());
                                            } else {
                                                datePickerDialog.getDatePicker().setMinDate(calendar.getTimeInMillis());
                                                calendar.add(Calendar.DATE, daysLimit);
                                                datePickerDialog.getDatePicker().setMaxDate(calendar.getTimeInMillis());
                                            }
                                        } else if (title.equalsIgnoreCase("Date of Reposession") && PrefHelper.getBooleanPref(AppConfig.getInstance(),
                                                "is_advanced_yms")) {
                                            if (isRms) {
                                                calendar.add(Calendar.DATE, -daysLimit);
                                            } else {
                                                if (preRepoDate.length() > 0 && !preRepoDate.equalsIgnoreCase("NA")) {
                                                    DateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd", Locale.ENGLISH);
                                                    try {
                                                        Date date = dateFormat.parse(preRepoDate);
                                                        calendar.setTime(date);
                                                    } catch (ParseException e) {
                                                        e.printStackTrace();
                                                    }
                                                } else {
                                                    calendar.add(Calendar.DATE, -daysLimit);
                                                }
                                            }
                                            datePickerDialog.getDatePicker().setMinDate(calendar.getTimeInMillis());
                                            datePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis());
                                        } else if (title.equalsIgnoreCase("Vehicle Entry Date") && PrefHelper.getBooleanPref(AppConfig.getInstance(),
                                                "is_advanced_yms")) {
                                            if (preRepoDate.length() > 0 && !preRepoDate.equalsIgnoreCase("NA")) {
                                                DateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd", Locale.ENGLISH);
                                                try {
                                                    Date date = dateFormat.parse(preRepoDate);
                                                    calendar.setTime(date);
                                                } catch (ParseException e) {
                                                    e.printStackTrace();
                                                }
                                            } else {
                                                calendar.add(Calendar.DATE, -daysLimit);
                                            }
                                            datePickerDialog.getDatePicker().setMinDate(calendar.getTimeInMillis());
                                            datePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis());
                                        } else if (title.equalsIgnoreCase("Date of Reposession")
                                                || title.equalsIgnoreCase("Vehicle Entry Date")
                                                || title.equalsIgnoreCase("Vehicle Exit Date")
                                                || title.equalsIgnoreCase("surrender date")
                                        ) {
                                            calendar.add(Calendar.DATE, -daysLimit);
                                            datePickerDialog.getDatePicker().setMinDate(calendar.getTimeInMillis());
                                            datePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis());
                                        } else if (title.toLowerCase().equalsIgnoreCase("notice send date")
                                                || title.toLowerCase().equalsIgnoreCase("notice send date to customer")
                                                || title.toLowerCase().equalsIgnoreCase("notice send date to police")
                                        ) {
                                            if (!isRms) {
                                                if (reqType.equalsIgnoreCase("prepolice")) {
                                                    if (leadDate.length() > 0 && !leadDate.equalsIgnoreCase("NA")) {
                                                        DateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd", Locale.ENGLISH);
                                                        try {
                                                            Date date = dateFormat.parse(leadDate);
                                                            calendar.setTime(date);
                                                        } catch (ParseException e) {
                                                            e.printStackTrace();
                                                        }
                                                    } else {
                                                        calendar.add(Calendar.DATE, -daysLimit);
                                                    }
                                                } else {
                                                    if (repoDate.length() > 0 && !repoDate.equalsIgnoreCase("NA")) {
                                                        DateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd", Locale.ENGLISH);
                                                        try {
                                                            Date date = dateFormat.parse(repoDate);
                                                            calendar.setTime(date);
                                                        } catch (ParseException e) {
                                                            e.printStackTrace();
                                                        }
                                                    } else {
                                                        calendar.add(Calendar.DATE, -daysLimit);
                                                    }
                                                }
                                            } else {
                                                calendar.add(Calendar.DATE, -daysLimit);
                                            }
                                            datePickerDialog.getDatePicker().setMinDate(calendar.getTimeInMillis());
                                            datePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis());
                                        }
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                datePickerDialog.show();
                            } else {
                                alertDialog = new CommonDialog(activityContext, CommonDialog.DialogType.CUSTOM_TYPE, getString(R.string.app_name),
                                        "Kindly set your automatic date and time zone in setting", "Cancel", "Settings", new CommonDialog.OnYesNoListener() {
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

                        // Opens the scanner at once, remembering the row and field that the result
                        // fills.
                        @Override
                        public void onLookupClick(int position, EditText editText) {
                            scanIndex = position;
                            scanTarget = editText;
                            startQrScanner();
                        }

                        // Without location services on, it goes through requestLocationPermission
                        // instead, which reads the location or shows the settings dialog, and no
                        // picker opens until the next tap.
                        @Override
                        public void onImageClick(int position, ImageView photoView) {
                            if (AppUtils.isLocationEnabled(activityContext)) {
                                photoIndex = position;
                                StepOneScreen.this.photoView = photoView;
                                showPhotoSourceDialog();
                            } else {
                                requestLocationPermission();
                            }
                        }

                        // Like onLookupClick, but a QR-code dialog asks first and only its
                        // positive button launches the scanner.
                        @Override
                        public void onScanClick(int position, EditText editText) {
                            scanIndex = position;
                            scanTarget = editText;
                            alertDialog = new CommonDialog(activityContext, CommonDialog.DialogType.QR_CODE, "Cancel",
                                    "Scan Code", new CommonDialog.OnYesNoListener() {
                                @Override
                                public void onPositive() {
                                    alertDialog.dismiss();
                                    startQrScanner();
                                }

                                @Override
                                public void onNegative() {
                                    alertDialog.dismiss();
                                }
                            });
                            alertDialog.show();
                        }
                    });
                    // The view cache is sized to the number of rows, so up to that many off-screen
                    // row views are kept without rebinding while scrolling.
                    LinearLayoutManager layoutManager = new LinearLayoutManager(activityContext);
                    recyclerView.setLayoutManager(layoutManager);
                    recyclerView.setItemViewCacheSize(savedFields.length());
                    recyclerView.setAdapter(formAdapter);
                } else {
                    showEmptyState();
                }
            } catch (JSONException jsonException) {
                jsonException.printStackTrace();
                showEmptyState();
            }
        } else {
            showEmptyState();
        }
    }

    /**
     * Picks an image from the media store with request code 112; when no app can handle the pick,
     * a toast shows instead.
     */
    private void openGallery() {
        intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        try {
            startActivityForResult(intent, 112);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, "There are no gallery applications installed.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Requests camera and storage write permission together with code 101 when either is missing.
     * Results for that code go to super.onRequestPermissionsResult, so the camera opens here only
     * when both were already granted.
     */
    public void requestCameraPermission() {
        if (AppUtils.isMarshmallowOrAbove() && lacksCameraPermission()) {
            requestPermissions(new String[]{"android.permission.CAMERA", "android.permission.WRITE_EXTERNAL_STORAGE"}, 101);
        } else {
            openCameraActivity();
        }
    }

    /**
     * Requests storage read and write permission together with code 102 when either is missing,
     * with the same handling of the result; the gallery opens here only when both were already
     * granted.
     */
    public void requestGalleryPermission() {
        if (AppUtils.isMarshmallowOrAbove() && lacksStoragePermission()) {
            requestPermissions(new String[]{"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"}, 102);
        } else {
            openGallery();
        }
    }

    /**
     * Validates the "vd" form and opens StepTwoScreen with it. Disabled rows are neither checked
     * nor sent. Values are trimmed and upper-cased except for the yard code row and rows of type
     * 7, 8 or 15, which keep their case and take their bucket type from the first choice entry.
     * Every check, not only the required one, stops the pass at the first failing row.
     */
    public void proceedToStepTwoVd() {
        requestParams = new ArrayList<>();
        try {
            if (formItems.size() > 0) {
                for (int i = 0; i < formItems.size(); i++) {
                    String value = "";
                    int bucket = 0;
                    if (fieldValues[i] != null) {
                        if (!formItems.get(i).getSubtitle().toLowerCase().equalsIgnoreCase("yard code")
                                && formItems.get(i).getMaxCount() != 7 && formItems.get(i).getMaxCount() != 8
                                && formItems.get(i).getMaxCount() != 15) {
                            value = fieldValues[i].toUpperCase().trim();
                        } else {
                            value = fieldValues[i].trim();
                            if (!formItems.get(i).getSubtitle().toLowerCase().equalsIgnoreCase("yard code")) {
                                bucket = formItems.get(i).getSelectedItems().getInt(0);
                            }
                        }
                    }
                    // Enabled rows with page count 1 must be non-empty. The first empty one shows
                    // a toast, is passed to recyclerView.scrollToPosition, and stops the submit.
                    if (formItems.get(i).getPageCount() == 1) {
                        if (formItems.get(i).getEnabled()) {
                            if (TextUtils.isEmpty(value)) {
                                AppUtils.showToastText(activityContext, "Please " + formItems.get(i).getTitle());
                                recyclerView.scrollToPosition(i);
                                return;
                            }
                            String key = formItems.get(i).getQuery();
                            currentParam = new RequestParam(key, value, AppUtils.classifyCode(formItems.get(i).getMaxCount()), bucket);
                            requestParams.add(currentParam);
                        }
                    } else {
                        if (formItems.get(i).getEnabled()) {
                            String key = formItems.get(i).getQuery();
                            // An RFID row is required when rfidStatus is "1". Otherwise an empty
                            // value is replaced by the contract number, and a typed one must still
                            // be at least 8 characters and start with "01", so "01234567" passes
                            // while "1234567890" fails.
                            if (formItems.get(i).getSubtitle().toLowerCase().equalsIgnoreCase("rfid")) {      // is RFID
                                if (rfidStatus.equalsIgnoreCase("1")) {
                                    if (TextUtils.isEmpty(value)) {
                                        AppUtils.showToastText(activityContext, "Please " + formItems.get(i).getTitle());
                                        recyclerView.scrollToPosition(i);
                                        return;
                                    } else {
                                        if (value.length() < 8 || !value.startsWith("01")) {
                                            AppUtils.showToastText(activityContext, "Please enter valid RFID.");
                                            recyclerView.scrollToPosition(i);
                                            return;
                                        }
                                    }
                                } else {
                                    if (value.length() <= 0) {
                                        value = contractNo;
                                    } else {
                                        if (value.length() < 8 || !value.startsWith("01")) {
                                            AppUtils.showToastText(activityContext, "Please enter valid RFID.");
                                            recyclerView.scrollToPosition(i);
                                            return;
                                        }
                                    }
                                }
                            } else if (formItems.get(i).getSubtitle().toLowerCase().contains("serial no")) {
                                JSONArray indices = formItems.get(i).getPendingItems();
                                for (int j = 0; j < indices.length(); j++) {
                                    int index = indices.optInt(j);
                                    if (index != 0) {
                                        if (fieldValues[index - 1] != null && !fieldValues[index - 1].isEmpty()) {
                                            String compareVal = formItems.get(index - 1).getSubtitle();
                                            if (value.equalsIgnoreCase(fieldValues[index - 1])) {
                                                AppUtils.showToastText(activityContext, formItems.get(i).getSubtitle() + " can not be same as " + compareVal);
                                                recyclerView.scrollToPosition(i);
                                                return;
                                            }
                                        }
                                    }
                                }
                            }
                            currentParam = new RequestParam(key, value, AppUtils.classifyCode(formItems.get(i).getMaxCount()), bucket);
                            requestParams.add(currentParam);
                        }
                    }
                }
                // Consultant name and number come from stored preferences, then identity entries
                // follow; every param is serialized as key, value, type and bucket_type before the
                // geocoding starts.
                try {
                    currentParam = new RequestParam("consultant_name",
                            PrefHelper.getStringPref(AppConfig.getInstance(), "username"), 1, 0);
                    requestParams.add(currentParam);
                    currentParam = new RequestParam("consultant_no",
                            PrefHelper.getStringPref(AppConfig.getInstance(), "mob_number"), 1, 0);
                    requestParams.add(currentParam);
                    currentParam = new RequestParam("userid", loginId, 1, 0);
                    requestParams.add(currentParam);
                    currentParam = new RequestParam("device_type", "0", 1, 0);
                    requestParams.add(currentParam);
                    currentParam = new RequestParam("app_version", "A - " + AppUtils.getVersionForCode(clientId), 1, 0);
                    requestParams.add(currentParam);
                    currentParam = new RequestParam("ymsid", ymsId, 1, 0);
                    requestParams.add(currentParam);
                    currentParam = new RequestParam("BranchCode", branchCode, 1, 0);
                    requestParams.add(currentParam);
                    paramsJson = new JSONArray();
                    for (RequestParam param : requestParams) {
                        paramJson = new JSONObject();
                        paramJson.put("key", param.getKey());
                        paramJson.put("value", param.getValue());
                        paramJson.put("type", param.getType()); //type 1 text, 2 file
                        paramJson.put("bucket_type", param.getBucketType());
                        paramsJson.put(paramJson);
                    }

                    // Address, longitude and latitude are appended inside the callback, so the
                    // JSON given to StepTwoScreen ends with them. The "page_no" extra is "3" when
                    // the "page_new_exit_<clientId>" preference is set and "2" otherwise.
                    // StepTwoScreen starts only when hasPageTwo is true; otherwise the callback
                    // ends without opening anything.
                    new ReverseGeocodeTask(activityContext, true, new ReverseGeocodeTask.AddressCallback() {
                        @Override
                        public void onAddress(String address) {
                            try {
                                intent = new Intent(StepOneScreen.this, StepTwoScreen.class);
                                intent.putExtra("login_id", loginId);
                                intent.putExtra("req_type", reqType);
                                intent.putExtra("yms_id", ymsId);
                                intent.putExtra("lead_from", leadFrom);
                                intent.putExtra("lead_date", leadDate);
                                intent.putExtra("contract_no", contractNo);
                                intent.putExtra("no_of_days", noOfDays);
                                intent.putExtra("release_date", releaseDate);
                                intent.putExtra("charge_per_day", chargePerDay);
                                intent.putExtra("max_amount", maxAmount);
                                intent.putExtra("advance_paid", advancePaid);
                                intent.putExtra("wavier_amt", waiverAmount);
                                intent.putExtra("online_payment_options", onlinePaymentOptions);
                                intent.putExtra("billing_type", billingType);
                                intent.putExtra("buffer_days", bufferDays);
                                intent.putExtra("latitude", latitude);
                                intent.putExtra("longitude", longitude);
                                intent.putExtra("category", category);
                                intent.putExtra("entry_date", entryDate);
                                intent.putExtra("entry_time", entryTime);
                                intent.putExtra("exit_date", exitDate);
                                intent.putExtra("exit_time", exitTime);
                                intent.putExtra("fragment_position", fragmentPosition);
                                intent.putExtra("ocr_itemid", ocrItemId);
                                paramJson = new JSONObject();
                                paramJson.put("key", "Address");
                                paramJson.put("value", address);
                                paramJson.put("type", "1");
                                paramJson.put("bucket_type", "0");
                                paramsJson.put(paramJson);
                                paramJson = new JSONObject();
                                paramJson.put("key", "Logitude");
                                paramJson.put("value", String.valueOf(longitude));
                                paramJson.put("type", "1");
                                paramJson.put("bucket_type", "0");
                                paramsJson.put(paramJson);
                                paramJson = new JSONObject();
                                paramJson.put("key", "Latitude");
                                paramJson.put("value", String.valueOf(latitude));
                                paramJson.put("type", "1");
                                paramJson.put("bucket_type", "0");
                                paramsJson.put(paramJson);
                                intent.putExtra("page_no", PrefHelper.getBooleanPref(AppConfig.getInstance(),
                                        "page_new_exit_" + clientId) ? "3" :
                                        "2");
                                if (hasPageTwo) {
                                    intent.putExtra("StepOne", paramsJson.toString());
                                    startActivity(intent);
                                }
                            } catch (JSONException jsonException) {
                                jsonException.printStackTrace();
                            }
                        }
                    }, latitude, longitude).execute();
                } catch (JSONException jsonException) {
                    jsonException.printStackTrace();
                }
            }
        } catch (JSONException jsonException) {
            jsonException.printStackTrace();
        }
    }

    /**
     * Shows an error dialog whose OK button only dismisses it; it reuses the alertDialog field,
     * replacing the reference to any dialog held there.
     */
    public void showErrorDialog(Context context, String message) {
        alertDialog = new CommonDialog(context, CommonDialog.DialogType.ERROR_TYPE, context.getString(R.string.app_name),
                message, "OK", new CommonDialog.OnConfirmListener() {
            @Override
            public void onConfirm() {
                alertDialog.dismiss();
            }
        });
        alertDialog.show();
    }

    /**
     * Validates the non-"vd" forms and sends them on. Normalization, required checks, RFID and
     * serial-number rules match proceedToStepTwoVd; in addition it records prePoliceDate and
     * repossessionDate, and required "Mobile No" rows need at least 10 characters and must pass
     * AppUtils.isValidMobile. The police types, tracevehicle and repokitsubmit continue in their
     * submit helpers with the list built here; all other types go to StepTwoScreen.
     */
    public void validateAndSubmitForm() {
        requestParams = new ArrayList<>();
        try {
            if (formItems.size() > 0) {
                for (int i = 0; i < formItems.size(); i++) {
                    String value = "";
                    int bucket = 0;
                    if (fieldValues[i] != null) {
                        if (!formItems.get(i).getSubtitle().toLowerCase().equalsIgnoreCase("yard code") && formItems.get(i).getMaxCount() != 7 && formItems.get(i).getMaxCount() != 8
                                && formItems.get(i).getMaxCount() != 15) {
                            value = fieldValues[i].toUpperCase().trim();
                        } else {
                            value = fieldValues[i].trim();
                            if (!formItems.get(i).getSubtitle().toLowerCase().equalsIgnoreCase("yard code")) {
                                bucket = formItems.get(i).getSelectedItems().getInt(0);
                            }
                        }
                    }
                    // These dates are recorded from every matching row before the enabled and
                    // required checks, with "NA" for an empty value, so they are set even for a
                    // row that is not sent.
                    if (reqType.equalsIgnoreCase("prepolice")) {
                        if (formItems.get(i).getSubtitle().toLowerCase().equalsIgnoreCase("notice send date")
                                || formItems.get(i).getSubtitle().toLowerCase().equalsIgnoreCase("notice send date to police")) {
                            prePoliceDate = value.isEmpty() ? "NA" : value;
                        }
                    }
                    if (reqType.equalsIgnoreCase("ra")) {
                        if (formItems.get(i).getSubtitle().toLowerCase().equalsIgnoreCase("date of reposession")) {
                            repossessionDate = value.isEmpty() ? "NA" : value;
                        }
                    }
                    if (formItems.get(i).getPageCount() == 1) {
                        if (formItems.get(i).getEnabled()) {
                            if (TextUtils.isEmpty(value)) {
                                AppUtils.showToastText(activityContext, "Please " + formItems.get(i).getTitle());
                                recyclerView.scrollToPosition(i);
                                return;
                            }
                            if (formItems.get(i).getSubtitle().equalsIgnoreCase("Mobile No")) {
                                if (value.length() < 10) {
                                    AppUtils.showToastText(activityContext, "Invalid " + formItems.get(i).getTitle());
                                    recyclerView.scrollToPosition(i);
                                    return;
                                }
                                if (!AppUtils.isValidMobile(value)) {
                                    AppUtils.showToastText(activityContext, "Invalid " + formItems.get(i).getTitle());
                                    recyclerView.scrollToPosition(i);
                                    return;
                                }
                            }
                            String key = formItems.get(i).getQuery();
                            currentParam = new RequestParam(key, value, AppUtils.classifyCode(formItems.get(i).getMaxCount()), bucket);
                            requestParams.add(currentParam);
                        }
                    } else {
                        if (formItems.get(i).getEnabled()) {
                            String key = formItems.get(i).getQuery();
                            if (formItems.get(i).getSubtitle().toLowerCase().equalsIgnoreCase("rfid")) {      // is RFID
                                if (rfidStatus.equalsIgnoreCase("1")) {
                                    if (TextUtils.isEmpty(value)) {
                                        AppUtils.showToastText(activityContext, "Please " + formItems.get(i).getTitle());
                                        recyclerView.scrollToPosition(i);
                                        return;
                                    } else {
                                        if (value.length() < 8 || !value.startsWith("01")) {
                                            AppUtils.showToastText(activityContext, "Please enter valid RFID.");
                                            recyclerView.scrollToPosition(i);
                                            return;
                                        }
                                    }
                                } else {
                                    if (value.length() <= 0) {
                                        value = contractNo;
                                    } else {
                                        if (value.length() < 8 || !value.startsWith("01")) {
                                            AppUtils.showToastText(activityContext, "Please enter valid RFID.");
                                            recyclerView.scrollToPosition(i);
                                            return;
                                        }
                                    }
                                }
                            } else if (formItems.get(i).getSubtitle().toLowerCase().contains("serial no")) {
                                JSONArray indices = formItems.get(i).getPendingItems();
                                for (int j = 0; j < indices.length(); j++) {
                                    int index = indices.optInt(j);
                                    if (index != 0) {
                                        if (fieldValues[index - 1] != null && !fieldValues[index - 1].isEmpty()) {
                                            String compareVal = formItems.get(index - 1).getSubtitle();
                                            if (value.equalsIgnoreCase(fieldValues[index - 1])) {
                                                AppUtils.showToastText(activityContext, formItems.get(i).getSubtitle() + " can not be same as " + compareVal);
                                                recyclerView.scrollToPosition(i);
                                                return;
                                            }
                                        }
                                    }
                                }
                            }
                            currentParam = new RequestParam(key, value, AppUtils.classifyCode(formItems.get(i).getMaxCount()), bucket);
                            requestParams.add(currentParam);
                        }
                    }
                }
                currentParam = new RequestParam("consultant_name",
                        PrefHelper.getStringPref(AppConfig.getInstance(), "username"), 1, 0);
                requestParams.add(currentParam);
                currentParam = new RequestParam("consultant_no",
                        PrefHelper.getStringPref(AppConfig.getInstance(), "mob_number"), 1, 0);
                requestParams.add(currentParam);
                // The three helpers append their own identity, address and location entries to
                // this same list; the branch below adds identity entries here and the rest as JSON
                // in the geocode callback.
                if (reqType.equalsIgnoreCase("prepolice") || reqType.equalsIgnoreCase("postpolice")) {
                    submitPoliceForm();
                } else if (reqType.equalsIgnoreCase("tracevehicle")) {
                    saveTraceVehicleOffline();
                } else if (reqType.equalsIgnoreCase("repokitsubmit")) {
                    saveRepokitOffline();
                } else {
                    currentParam = new RequestParam("userid", loginId, 1, 0);
                    requestParams.add(currentParam);
                    currentParam = new RequestParam("device_type", "0", 1, 0);
                    requestParams.add(currentParam);
                    currentParam = new RequestParam("app_version", "A - " + AppUtils.getVersionForCode(clientId), 1, 0);
                    requestParams.add(currentParam);
                    paramsJson = new JSONArray();
                    for (RequestParam param : requestParams) {
                        paramJson = new JSONObject();
                        paramJson.put("key", param.getKey());
                        paramJson.put("value", param.getValue());
                        paramJson.put("type", param.getType()); //type 1 text, 2 file
                        paramJson.put("bucket_type", param.getBucketType());
                        paramsJson.put(paramJson);
                    }
                    // The JSON gets address and coordinates, BranchCode unless leadFrom is 3, and
                    // ymsid unless the role is "0" on client 3. The launch needs leadFrom 3, or
                    // leadFrom 1 with either that role and client or a YMS ID that is non-empty
                    // and not "NA" or "null"; any other leadFrom starts nothing.
                    new ReverseGeocodeTask(activityContext, true, new ReverseGeocodeTask.AddressCallback() {
                        @Override
                        public void onAddress(String address) {
                            intent = new Intent(StepOneScreen.this, StepTwoScreen.class);
                            intent.putExtra("login_id", loginId);
                            intent.putExtra("req_type", reqType);
                            intent.putExtra("yms_id", ymsId);
                            intent.putExtra("lead_from", leadFrom);
                            intent.putExtra("lead_date", leadDate);
                            intent.putExtra("contract_no", contractNo);
                            intent.putExtra("latitude", latitude);
                            intent.putExtra("longitude", longitude);
                            intent.putExtra("category", category);
                            intent.putExtra("page_no", "2");
                            intent.putExtra("repo_date", repossessionDate);
                            intent.putExtra("entry_date", entryDate);
                            intent.putExtra("entry_time", entryTime);
                            intent.putExtra("exit_date", exitDate);
                            intent.putExtra("exit_time", exitTime);
                            intent.putExtra("ve_check_repo_date", veCheckRepoDate);
                            intent.putExtra("fragment_position", fragmentPosition);
                            intent.putExtra("ocr_itemid", ocrItemId);
                            try {
                                paramJson = new JSONObject();
                                paramJson.put("key", "Address");
                                paramJson.put("value", address);
                                paramJson.put("type", "1");
                                paramJson.put("bucket_type", "0");
                                paramsJson.put(paramJson);
                                paramJson = new JSONObject();
                                paramJson.put("key", "Logitude");
                                paramJson.put("value", String.valueOf(longitude));
                                paramJson.put("type", "1");
                                paramJson.put("bucket_type", "0");
                                paramsJson.put(paramJson);
                                paramJson = new JSONObject();
                                paramJson.put("key", "Latitude");
                                paramJson.put("value", String.valueOf(latitude));
                                paramJson.put("type", "1");
                                paramJson.put("bucket_type", "0");
                                paramsJson.put(paramJson);
                                if (leadFrom != 3) {
                                    paramJson = new JSONObject();
                                    paramJson.put("key", "BranchCode");
                                    paramJson.put("value", branchCode);
                                    paramJson.put("type", "1");
                                    paramJson.put("bucket_type", "0");
                                    paramsJson.put(paramJson);
                                }
                                if (!(loginRole.equalsIgnoreCase("0") && clientId == 3)) {
                                    paramJson = new JSONObject();
                                    paramJson.put("key", "ymsid");
                                    paramJson.put("value", ymsId);
                                    paramJson.put("type", "1");
                                    paramJson.put("bucket_type", "0");
                                    paramsJson.put(paramJson);
                                }
                                intent.putExtra("StepOne", paramsJson.toString());
                                if (leadFrom == 3) {
                                    startActivity(intent);
                                } else if (leadFrom == 1) {
                                    if (loginRole.equalsIgnoreCase("0") && clientId == 3) {
                                        startActivity(intent);
                                    } else {
                                        if (ymsId.length() > 0 && !ymsId.equalsIgnoreCase("NA") && !ymsId.equalsIgnoreCase("null")) {
                                            startActivity(intent);
                                        } else {
                                            showErrorDialog(activityContext, "YMS ID is required");
                                        }
                                    }
                                }
                            } catch (JSONException jsonException) {
                                jsonException.printStackTrace();
                            }
                        }
                    }, latitude, longitude).execute();
                }
            }
        } catch (JSONException jsonException) {
            jsonException.printStackTrace();
        }
    }

    /**
     * Request codes: 101 for QR scan, 420 for map yard, 111 for camera, 112 for gallery. Any other
     * code is handed to IntentIntegrator.parseActivityResult, and a null return shows a toast.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Scanner text in the "result" extra goes to the remembered field and then, read back from
        // it, to fieldValues and the token. For this and the next three codes, results other than
        // RESULT_OK are ignored.
        if (requestCode == 101) {
            if (resultCode == RESULT_OK) {
                scanTarget.setText(data.getStringExtra("result"));
                fieldValues[scanIndex] = scanTarget.getText().toString();
                formItems.get(scanIndex).setToken(scanTarget.getText().toString());
            }
        } else if (requestCode == 420) {
            // The map screen returns "yard_name" for display and "yard_code" for the value,
            // matching what the yard dialog stores.
            if (resultCode == RESULT_OK) {
                yardNameView.setText(data.getStringExtra("yard_name"));
                yardCode = data.getStringExtra("yard_code");
                fieldValues[yardIndex] = data.getStringExtra("yard_code");
                formItems.get(yardIndex).setToken(yardNameView.getText().toString());
            }
        } else if (requestCode == 111) {
            // An empty path resets the thumbnail to the placeholder without changing the row's
            // answer. The thumbnail is decoded at 100 by 100 and falls back to the placeholder
            // when decoding returns null.
            if (resultCode == RESULT_OK) {
                String imagePath = data.getStringExtra("result");
                if (imagePath.length() > 0) {
                    fieldValues[photoIndex] = imagePath;
                    formItems.get(photoIndex).setToken(imagePath);
                    Bitmap bitmap = AppUtils.decodeSampledBitmap(100, 100, imagePath);
                    if (bitmap != null) {
                        photoView.setImageBitmap(bitmap);
                    } else {
                        photoView.setImageResource(R.drawable.image_icon);
                    }
                } else {
                    photoView.setImageResource(R.drawable.image_icon);
                }
            }
        } else if (requestCode == 112) {
            // The picked Uri is turned into a file path and ImageStamper.resizeAndSaveImage writes
            // a new image; the path it returns, not the picked file, becomes the answer. An empty
            // return keeps the old answer and shows the placeholder.
            if (resultCode == RESULT_OK) {
                String filePath = AppUtils.getFilePathFromUri(activityContext, data);
                String path = ImageStamper.resizeAndSaveImage(activityContext, filePath, 75);
                if (path.length() > 0) {
                    fieldValues[photoIndex] = path;
                    formItems.get(photoIndex).setToken(path);
                    Bitmap bitmap = AppUtils.decodeSampledBitmap(100, 100, path);
                    if (bitmap != null) {
                        photoView.setImageBitmap(bitmap);
                    } else {
                        photoView.setImageResource(R.drawable.image_icon);
                    }
                } else {
                    photoView.setImageResource(R.drawable.image_icon);
                }
            }
        } else {
            // Scans started by scanBarCode arrive here with IntentIntegrator's request code; a
            // null parse result, which IntentIntegrator gives for request codes that are not its
            // own, only shows a toast.
            IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
            if (result == null) {
                AppUtils.showToastText(getApplicationContext(), "No scan data received!");
            } else {
                String text = result.getContents();
                scanTarget.setText(text);
                fieldValues[scanIndex] = scanTarget.getText().toString();
                formItems.get(scanIndex).setToken(scanTarget.getText().toString());
            }
        }
    }

    /**
     * Reads preferences and launch extras into fields, asks for location, then builds the form;
     * initViews depends on those fields, so it stays after them. The whole setup is inside one
     * try, so an exception skips the remaining steps, including the button listeners.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_step_one);
        try {
            activityContext = this;
            database = new YmsDatabaseHelper(activityContext);
            latitude = longitude = 0;
            clientId = PrefHelper.getIntPref(AppConfig.getInstance(), "client_role");
            clientName = PrefHelper.getStringPref(AppConfig.getInstance(), "client_name");
            loginRole = PrefHelper.getStringPref(AppConfig.getInstance(), "login_role");
            hasPageTwo = PrefHelper.getBooleanPref(AppConfig.getInstance(), "page_two_" + clientId);
            imageUploadPath = PrefHelper.getStringPref(AppConfig.getInstance(), "image_upload_path");
            rmsEnabled = PrefHelper.getBooleanPref(AppConfig.getInstance(), "is_RMS");
            intent = getIntent();
            resultIntent = new Intent();
            formItems = new ArrayList<>();
            // Login id and request type fall back to stored preferences when the extras are
            // missing; ymsId defaults to empty so the YMS ID checks can call length().
            loginId = intent.hasExtra("login_id") ? intent.getStringExtra("login_id") :
                    PrefHelper.getStringPref(AppConfig.getInstance(), "login_id");
            reqType = intent.hasExtra("req_type") ? intent.getStringExtra("req_type") :
                    PrefHelper.getStringPref(AppConfig.getInstance(), "req_type");
            if (intent.hasExtra("lead_from")) {
                leadFrom = intent.getIntExtra("lead_from", 0);
            }
            ymsId = intent.hasExtra("yms_id") ? intent.getStringExtra("yms_id") : "";
            if (intent.hasExtra("contract_no")) {
                contractNo = intent.getStringExtra("contract_no");
            }
            if (intent.hasExtra("branch_code")) {
                branchCode = intent.getStringExtra("branch_code");
            }
            if (intent.hasExtra("lead_date")) {
                leadDate = intent.getStringExtra("lead_date");
            }
            // Defaults to "" so that the length checks on preRepoDate never see null.
            preRepoDate = intent.hasExtra("pre_repo_date") ? intent.getStringExtra("pre_repo_date") : "";
            rfidStatus = intent.hasExtra("rfid_status") ? intent.getStringExtra("rfid_status") : "";
            if (intent.hasExtra("repo_date")) {
                repoDate = intent.getStringExtra("repo_date");
            }
            if (intent.hasExtra("postrepo_type")) {
                postRepoType = intent.getStringExtra("postrepo_type");
            }
            if (intent.hasExtra("postrepo_status")) {
                postRepoStatus = intent.getStringExtra("postrepo_status");
            }
            // The billing values are read only for "vd", with "0" or "NA" defaults, and only
            // proceedToStepTwoVd forwards them.
            if (reqType.equalsIgnoreCase("vd")) {
                noOfDays = intent.hasExtra("no_of_days") ? intent.getStringExtra("no_of_days") : "0";
                releaseDate = intent.hasExtra("release_date") ? intent.getStringExtra("release_date") : "NA";
                chargePerDay = intent.hasExtra("charge_per_day") ? intent.getStringExtra("charge_per_day") : "0";
                maxAmount = intent.hasExtra("max_amount") ? intent.getStringExtra("max_amount") : "0";
                advancePaid = intent.hasExtra("advance_paid") ? intent.getStringExtra("advance_paid") : "0";
                waiverAmount = intent.hasExtra("wavier_amt") ? intent.getStringExtra("wavier_amt") : "0";
                onlinePaymentOptions = intent.hasExtra("online_payment_options") ? intent.getStringExtra("online_payment_options") : "NA";
                billingType = intent.hasExtra("billing_type") ? intent.getStringExtra("billing_type") : "NA";
                bufferDays = intent.hasExtra("buffer_days") ? intent.getStringExtra("buffer_days") : "0";
            }
            if (intent.hasExtra("category")) {
                category = intent.getStringExtra("category");
            }
            if (intent.hasExtra("entry_date")) {
                entryDate = intent.getStringExtra("entry_date");
            }
            if (intent.hasExtra("entry_time")) {
                entryTime = intent.getStringExtra("entry_time");
            }
            if (intent.hasExtra("exit_date")) {
                exitDate = intent.getStringExtra("exit_date");
            }
            if (intent.hasExtra("exit_time")) {
                exitTime = intent.getStringExtra("exit_time");
            }
            if (intent.hasExtra("repo_type")) {
                repoType = intent.getStringExtra("repo_type");
            }
            // Yard authorization is on only when the integer preference equals 1.
            yardAuthorized = (PrefHelper.getIntPref(AppConfig.getInstance(), "yard_authorization") == 1);
            if (intent.hasExtra("ve_check_repo_date")) {
                veCheckRepoDate = intent.getStringExtra("ve_check_repo_date");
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
            // Location is requested before the views exist; if a fix is read here, the coordinates
            // are already set when the form opens.
            requestLocationPermission();
            initViews();

            // Each tap rereads the location first, so a submission uses the newest fix; when
            // location services are off, fetchLastLocation shows its settings dialog and the form
            // is not validated.
            nextButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    fetchLastLocation();
                    if (reqType.equalsIgnoreCase("vd")) {
                        if (AppUtils.isLocationEnabled(activityContext)) {
                            proceedToStepTwoVd();
                        }
                    } else {
                        if (AppUtils.isLocationEnabled(activityContext)) {
                            validateAndSubmitForm();
                        }
                    }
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

    /**
     * Removes the receiver registered in onStart.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(finishReceiver);
    }

    /**
     * Only request code 1, the location request, is handled here; every other code, including the
     * camera and gallery codes 101 and 102, goes to the superclass.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 1) {
            // A denial asks again at once, unless the user chose not to be asked again.
            if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                fetchLastLocation();
            } else if (ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.ACCESS_COARSE_LOCATION")) {
                requestLocationPermission();
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Registers finishReceiver for the "StepOne" action each time the screen starts.
     */
    @Override
    protected void onStart() {
        super.onStart();
        registerReceiver(finishReceiver, new IntentFilter("StepOne"));
    }

    /**
     * Starts a ZXing scan through IntentIntegrator for all barcode formats on camera 0 with a
     * beep. The result comes back to the last branch of onActivityResult and fills scanTarget and
     * the row in scanIndex, so both must already point at a row.
     */
    public void scanBarCode(View view) {
        IntentIntegrator scanner = new IntentIntegrator(this);
        scanner.setDesiredBarcodeFormats(IntentIntegrator.ALL_CODE_TYPES);
        scanner.setPrompt("Scan RFID");
        scanner.setCameraId(0);
        scanner.setBeepEnabled(true);
        scanner.initiateScan();
    }

    /**
     * Uploads file params off the main thread and collects every param into a string map, then on
     * the main thread posts that map to the endpoint for the current request type. The progress
     * HUD shown in onPreExecute is dismissed in onPostExecute.
     */
    private class FileUploadTask extends AsyncTask<Void, Void, HashMap<String, String>> {

        private List<RequestParam> mParams;
        /**
         * Result map keyed by param key; an "error" key, even alongside other entries, makes
         * onPostExecute show a toast and post nothing.
         */
        private HashMap<String, String> fileResponse = new HashMap<>();
        private String lastUploadedUrl;

        FileUploadTask(List<RequestParam> params) {
            mParams = params;
        }

        @Override
        protected HashMap<String, String> doInBackground(Void... voids) {
            try {
                // Uploads go under imageUploadPath followed by leadDate, ymsId and reqType, each
                // ending in "/", e.g. "<path><leadDate>/<ymsId>/prepolice/".
                String pathName = imageUploadPath + leadDate + "/" + ymsId + "/" + reqType + "/";

                for (RequestParam param : mParams) {
                    String key = param.getKey();
                    String value = param.getValue();
                    int type = param.getType();
                    int mode = param.getBucketType();
                    // Only type 2 params with a non-empty value are uploaded. A missing file
                    // records the "error" entry but the loop goes on with the rest. The uploaded
                    // name is the key, a timestamp and the original extension, e.g. key "photo"
                    // with "img.jpg" gives "photo-<timestamp>.jpg".
                    if (type == 2 && value.length() > 0) {   // file type
                        File file = new File(value);
                        String fileExtension = value.substring(value.lastIndexOf(".") + 1);
                        if (!file.exists()) {
                            fileResponse.put("error", "File not found. Tray again.");
                        } else {
                            String fileName = file.getName();
                            String extension = fileName.substring(fileName.lastIndexOf("."));
                            String name = key + "-" + AppUtils.getFileTimestamp() + extension;
                            // Bucket type 1 uploads to the public bucket and sends the returned
                            // URL; any other value uploads to the private bucket and sends the
                            // object path pathName + name instead of a URL.
                            if (mode == 1) { // public mode
                                lastUploadedUrl = S3ImageUploader.uploadToPublicBucket(activityContext, file, pathName, name);
                                fileResponse.put(key, lastUploadedUrl);
                            } else { // private mode
                                lastUploadedUrl = S3ImageUploader.uploadToPrivateBucket(activityContext, file, pathName, name);
                                fileResponse.put(key, pathName + name);
                            }
                        }
                    } else {
                        // Text params with an empty value are sent as "NA", so no text value
                        // reaches the server empty.
                        if (value.length() <= 0) {
                            value = "NA";
                        }
                        fileResponse.put(key, value);
                    }
                }
            } catch (Exception e) {
                // Any exception stops the loop and adds the "error" entry, so none of the entries
                // already collected are posted.
                e.printStackTrace();
                fileResponse.put("error", "File upload failed. Tray again.");
            }
            return fileResponse;
        }

        @Override
        protected void onPostExecute(HashMap<String, String> response) {
            super.onPostExecute(response);
            try {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                if (response.containsKey("error")) {
                    AppUtils.showToastText(getApplicationContext(), response.get("error"));
                } else if (reqType.equalsIgnoreCase("repokitsubmit")) {
                    postRepokitSubmission(response);
                } else if (reqType.equalsIgnoreCase("tracevehicle")) {
                    postVehicleTrace(response);
                } else {
                    postPoliceIntimation(response);
                }
            } catch (Exception exc) {
                exc.printStackTrace();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = ProgressHud.show(activityContext, "Image upload...", true, false);
        }
    }
}
