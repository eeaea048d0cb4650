package app.inqueue;

import android.Manifest;
import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import app.audit.model.RequestParam;
import app.audit.model.ScreenModel;
import app.audit.model.ScreenState;
import app.audit.model.VehicleDetails;
import app.dialogs.CommonDialog;
import app.network.JsonRequestTask;
import app.network.NetworkUtils;
import app.network.ReverseGeocodeTask;
import app.ui.FieldsAdapter;
import com.telvotia.app.yms.R;
import com.telvotia.app.yms.screen.HomeScreen;
import com.telvotia.app.yms.screen.NativeLib;
import util.AmountSummary;
import util.AppUtils;
import util.ImageStamper;
import util.LocationItem;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import org.json.JSONException;
import org.json.JSONObject;

public class ExitFormFragment extends Fragment {
    Context context;
    protected String requestType, defaultText = "";
    /**
     * Because this is static, every instance of this fragment shares these values and they outlive
     * it. Positions line up with fieldList.
     */
    public static String[] fieldValues;
    private String[] enteredValues;
    protected Bundle bundle;
    private FieldsAdapter adapter;
    protected Toolbar toolbar;
    private RecyclerView recyclerView;
    private FrameLayout contentLayout, container;
    private ImageView photoView, imageView;
    private EditText editInput, inputField;
    private TextView confirmButton, categoryView;
    private TextView dateText, dateTextView, editingLabel, exitTimeView;
    protected double latitude, longitude;
    protected Intent intent;
    protected String loginId, headerText = "";

    CommonDialog alertDialog;
    private LocationItem onlinePaymentDetails;
    private TextView errorText2;
    private TimePickerDialog timePicker;
    private ImageView clearImageButton;
    private int viewPos, clientId, advancePaid, dialogMode, lprId, lprType, lprNextPos;
    private int dateIndex;
    private List<ScreenModel> fieldList;
    private String defaultStepValue = "2";
    private List<ScreenState> fieldDefinitions;
    private String dateValue;
    private String clientName2;
    private Calendar calendar;
    private VehicleDetails contractData;
    private ImageView clearButton;
    private EditText searchEdit;
    private AuditHost.AuditActionListener listener;
    private List<RequestParam> lprItems;
    private RequestParam lastParam;
    private Boolean cancelFlag = false, imageCleared = false;
    private int activeFieldPos;
    private int activeImagePos;
    private boolean fromInqueue = false;
    private boolean fromAuditPending = false;
    private AmountSummary parkingFeeDetails;
    private int fieldIndex;

    /**
     * Sends a transaction-status query for the current parking fee and updates
     * onlinePaymentDetails from the reply. Only a response_status of TRUE or FALSE (any case) is
     * acted on; a missing or other value leaves everything unchanged and shows nothing.
     */
    private void checkPaytmStatus() {
        String url = NativeLib.getAdminUrl(1);
        String call_to = "paytm/txnstatus";

        HashMap<String, String> params = new HashMap<>();
        params.put("yms_id", parkingFeeDetails.getRemark());
        params.put("contract_no", getContractNumber());
        params.put("client_id", String.valueOf(clientId));
        params.put("yard_code", loginId);
        params.put("parking_fee", parkingFeeDetails.getMatchedCollectedAmount());
        params.put("actual_parking_fee_collected", parkingFeeDetails.getMatchedComputedAmount());


        JsonRequestTask requestTask = new JsonRequestTask(context,
                new JsonRequestTask.JsonResponseListener() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        try {
                            String getResponseStatus = "";

                            if (response.has("response_status")) {

                                getResponseStatus = response.getString("response_status");

                            }

                            if (getResponseStatus.equalsIgnoreCase("TRUE")) {

                                onlinePaymentDetails.setType(response.optString("txnStatus"));
                                onlinePaymentDetails.setLabel(response.optString("txnId"));
                                onlinePaymentDetails.setRegion(response.optString("txnMessage"));

                                // The payment mode is applied only when the id is non-empty, is
                                // not "na", and txnStatus reads "success" in any case.
                                if (!onlinePaymentDetails.getId().equalsIgnoreCase("na") && onlinePaymentDetails.getId().length() > 0) {
                                    if (onlinePaymentDetails.getType().equalsIgnoreCase("success")) {
                                        applyPaymentModeSelection();
                                    }
                                }

                                // The status refresh is posted 100 ms later, so it runs after this
                                // callback returns. It runs whether or not the payment mode was
                                // applied.
                                Handler handler = new Handler();
                                handler.postDelayed(new Runnable() {
                                    public void run() {
                                        updateTransactionStatus();
                                    }
                                }, 100);

                            } else if (getResponseStatus.equalsIgnoreCase("FALSE")) {

                                // This text is used when the server returns FALSE without a
                                // "message" key.
                                String toastText = "Error occurred please try again";
                                if (response.has("message")) {
                                    toastText = response.getString("message");
                                }
                                AppUtils.showToastText(context, toastText);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(String message) {
                        AppUtils.showToastText(context, message);
                    }
                }, params, url, call_to, "POST", false, false);
        requestTask.execute();


    }

    /**
     * Returns the value entered for the field labeled "Mobile No".
     *
     * @return The upper-cased, trimmed value, "" if it is unset, or null if the field is not found.
     */
    private String getMobileNumber() {
        try {
            if (fieldList != null && fieldList.size() > 0) {
                for (int i = 0; i < fieldList.size(); i++) {
                    if (fieldList.get(i).getSubtitle().toLowerCase()
                            .equalsIgnoreCase("Mobile No")) {
                        // fieldValues is indexed in step with fieldList, so position i holds this
                        // field's value. Any exception also ends in the null return below.
                        String value = fieldValues[i];
                        return value != null ? value.toUpperCase().trim() : "";
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null; // Field not found
    }



    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            // The camera flow starts only when both requested permissions are granted. Any denial
            // does nothing and shows no message.
            case 101:
                if (grantResults.length == 2
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED
                        && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    openCameraOrGallery();
                }
                break;

            case 102: // Gallery permission
                if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    openGallery();
                }
                break;
            case 1: // Location Permission
                // Granting fetches the location at once; denying only shows a prompt.
                if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    fetchLocation();
                    AppUtils.showToastText(context, "Location permission enabled");
                } else {
                    AppUtils.showToastText(context, "Please allow location permission");
                }
                break;

        }
    }

    @Override
    public void onPause() {
        super.onPause();
        searchEdit.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onResume() {
        super.onResume();
        searchEdit.setVisibility(View.VISIBLE);
    }



    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The view must be focusable in touch mode and hold focus, or back-key events never reach
        // the listener below.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new android.view.View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only ACTION_DOWN is handled, so one back press is not acted on twice.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        // When opened from the in-queue or audit-pending screens, back reports an
                        // empty result and is consumed even with no listener. Otherwise it returns
                        // false, and the host handles back as usual.
                        if (fromInqueue || fromAuditPending) {
                            if (listener != null) {
                                listener.onResult(requestType, "");
                            }
                            return true;
                        }
                    }

                }
                return false;
            }
        });
    }

    public void restoreState(Bundle bundle) {
        // Ignored while the fragment is not attached. Keys absent from the bundle keep their
        // previous values.
        if (isAdded()) {
            if (bundle != null && bundle.containsKey("view_pos")) {
                viewPos = bundle.getInt("view_pos");
            }
            if (bundle != null && bundle.containsKey("login_id")) {
                loginId = bundle.getString("login_id");
            }

            // Resets the screen to the container view, with the list, editing label and confirm
            // button hidden.
            contentLayout.setVisibility(View.INVISIBLE);
            container.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
            editingLabel.setVisibility(View.GONE);
            confirmButton.setVisibility(View.GONE);
            categoryView.setText("");
        }
    }


    /**
     * Builds lprItems from fieldDefinitions and enteredValues, which share indices. It validates
     * each field, appends fixed parameters, looks up the address and then uploads. The first
     * invalid field shows a toast and stops, so nothing is sent. An empty fieldDefinitions list
     * does nothing at all.
     */
    public void submitForm() {
        try {
            lprItems = new ArrayList<>();
            if (fieldDefinitions.size() > 0) {

                for (int i = 0; i < fieldDefinitions.size(); i++) {

                    String enValue = "";
                    int ucValue = 0;
                    // A null entry becomes "", so an enabled required field with no value fails
                    // the empty check below.
                    if (enteredValues[i] != null) {
                        // Field type 7 keeps the raw value and sends its first selected item
                        if (fieldDefinitions.get(i).getMaxCount() == 7) {
                            enValue = enteredValues[i];
                            // If getSelectedItems() is empty, getInt(0) throws JSONException. The
                            // outer catch only logs it, so the form is not submitted.
                            ucValue = fieldDefinitions.get(i).getSelectedItems().getInt(0);

                        } else {
                            enValue = enteredValues[i].toUpperCase();
                        }

                    }

                    // Page-count 1 fields must be filled when enabled. Fields with any other page
                    // count are sent even when empty, and their email is checked only if
                    // non-empty. Disabled fields are never sent.
                    if (fieldDefinitions.get(i).getPageCount() == 1) {
                        if (fieldDefinitions.get(i).getEnabled()) {
                            if (TextUtils.isEmpty(enValue)) {
                                AppUtils.showToastText(context, "Please select " + fieldDefinitions.get(i).getTitle());
                                return;
                            }
                        } else {
                            continue;
                        }

                        // A customer mobile number needs at least 10 characters and must pass
                        // isValidMobile. A customer email must pass isValidEmail. Other subtitles
                        // get no format check.
                        if (!fieldDefinitions.get(i).getSubtitle().equalsIgnoreCase("customer mobile no")) {
                            if (fieldDefinitions.get(i).getSubtitle().equalsIgnoreCase("customer email id")) {
                                if (!AppUtils.isValidEmail(enValue)) {
                                    AppUtils.showToastText(context, "Invalid " + fieldDefinitions.get(i).getTitle());
                                    return;
                                }
                            }
                        } else {
                            if (enValue.length() < 10) {
                                AppUtils.showToastText(context, "Invalid " + fieldDefinitions.get(i).getTitle());
                                return;
                            } else {
                                if (!AppUtils.isValidMobile(enValue)) {
                                    AppUtils.showToastText(context, "Invalid " + fieldDefinitions.get(i).getTitle());
                                    return;
                                }
                            }
                        }
                        String newQuery = fieldDefinitions.get(i).getQuery();
                        lastParam = new RequestParam(newQuery, enValue,
                                AppUtils.classifyCode(fieldDefinitions.get(i).getMaxCount()), ucValue);
                        lprItems.add(lastParam);

                    } else {
                        if (fieldDefinitions.get(i).getEnabled()) {
                            if (fieldDefinitions.get(i).getSubtitle().equalsIgnoreCase("customer email id")) {
                                if (!enValue.isEmpty()) {
                                    if (!AppUtils.isValidEmail(enValue)) {
                                        AppUtils.showToastText(context, "Invalid " + fieldDefinitions.get(i).getTitle());
                                        return;
                                    }
                                }
                            }
                            String newQuery1 = fieldDefinitions.get(i).getQuery();
                            lastParam = new RequestParam(newQuery1, enValue,
                                    AppUtils.classifyCode(fieldDefinitions.get(i).getMaxCount()), ucValue);
                            lprItems.add(lastParam);
                        } else {
                            continue;
                        }


                    }


                }


                // The fixed parameters always follow the field parameters, because lprItems keeps
                // insertion order.
                lastParam = new RequestParam("ymsid", contractData.getVehicleId(), 1, 0);
                lprItems.add(lastParam);

                lastParam = new RequestParam("BranchCode", contractData.getImportDate(), 1, 0);
                lprItems.add(lastParam);


                lastParam = new RequestParam("userid", loginId, 1, 0);
                lprItems.add(lastParam);

                lastParam = new RequestParam("device_type", "0", 1, 0);
                lprItems.add(lastParam);
                // The version is sent with an "A - " prefix, for example "A - " followed by the
                // version string.
                lastParam = new RequestParam("app_version", "A - " + AppUtils.getVersionForCode(clientId), 1, 0);
                lprItems.add(lastParam);


                // The lookup is asynchronous, so Address and the coordinates are appended after
                // the fixed parameters. The coordinates are read when the callback runs, not when
                // the lookup starts.
                new ReverseGeocodeTask(
                        context,
                        true,
                        new ReverseGeocodeTask.AddressCallback() {
                            @Override
                            public void onAddress(String address) {

                                try {
                                    lastParam = new RequestParam("Address", address, 1, 0);
                                    lprItems.add(lastParam);

                                    lastParam = new RequestParam("Logitude", String.valueOf(longitude), 1, 0);
                                    lprItems.add(lastParam);
                                    lastParam = new RequestParam("Latitude", String.valueOf(latitude), 1, 0);
                                    lprItems.add(lastParam);


                                    // Upload needs a vehicle id that is non-empty and not "NA" or
                                    // "null" (any case). entryMode is added only just before an
                                    // upload with the network up.
                                    if (contractData.getVehicleId().length() > 0 && !contractData.getVehicleId().equalsIgnoreCase("NA")
                                            && !contractData.getVehicleId().equalsIgnoreCase("null")) {

                                        if (NetworkUtils.isNetworkAvailable(context)) {
                                            lastParam = new RequestParam("entryMode", "1", 1, 0);
                                            lprItems.add(lastParam);
                                            // The task gets the same list object that this
                                            // fragment keeps in lprItems.
                                            new ReleaseUploadTask(lprItems).execute();
                                        } else {
                                            AppUtils.showNetworkErrorSnackbar(context);
                                        }

                                    } else {
                                        showErrorDialog(context, "YMS ID is required");
                                    }

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }


                            }
                        },
                        latitude,
                        longitude
                ).execute();

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void setResultListener(AuditHost.AuditActionListener listener) {
        this.listener = listener;
    }


    /**
     * The dialog is kept in alertDialog so the confirm callback can dismiss it. A second call
     * replaces that reference.
     */
    public void showErrorDialog(Context context, String message) {
        alertDialog = new CommonDialog(context, CommonDialog.DialogType.ERROR_TYPE,
                context.getString(R.string.app_name), message, "OK",
                new CommonDialog.OnConfirmListener() {
                    @Override
                    public void onConfirm() {
                        alertDialog.dismiss();
                    }
                }
        );
        alertDialog.show();
    }

    public void checkCameraPermission() {
        // Before Marshmallow, permissions are granted at install, so the picker opens directly.
        // Request code 101 must match the case in onRequestPermissionsResult. The 101 in
        // onActivityResult arrives through a different callback and does not clash.
        if (AppUtils.isMarshmallowOrAbove() && lacksCameraPermissions()) {
            requestPermissions(new String[]{Manifest.permission.CAMERA,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE}, 101);
        } else {
            openCameraOrGallery();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    public void checkStoragePermission() {
        if (AppUtils.isMarshmallowOrAbove() && lacksStoragePermissions()) {
            // Request code 102 must match the gallery case in onRequestPermissionsResult.
            requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 102);
        } else {
            openGallery();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            // Every case runs inside this try, so an exception from any of them is only logged. A
            // resultCode of -1 is Activity.RESULT_OK.
            super.onActivityResult(requestCode, resultCode, data);
            switch (requestCode) {
                case 420:
                    if (resultCode != -1) {
                        return;
                    }
                    // The shown name goes to the view and the token, while the code goes to
                    // headerText and to fieldValues at position advancePaid.
                    dateTextView.setText(data.getStringExtra("yard_name"));
                    headerText = data.getStringExtra("yard_code");
                    fieldValues[advancePaid] = data.getStringExtra("yard_code");
                    fieldList.get(advancePaid).setToken(dateTextView.getText().toString());
                    return;

                case 101:
                    if (resultCode != -1) {
                        return;
                    }

                    // The returned text is shown and stored as both value and token at
                    // activeFieldPos.
                    inputField.setText(data.getStringExtra("result"));
                    fieldValues[activeFieldPos] = inputField.getText().toString();
                    fieldList.get(activeFieldPos).setToken(inputField.getText().toString());
                    return;


                case 117:
                    if (resultCode != -1) {
                        return;
                    }



                    if (isAdded() && data.hasExtra("client_role")) {
                        int roleId = data.getIntExtra("client_role", 0);

                        int value = 0;
                        // The last argument is 0 only when requestType is "ve" (any case),
                        // otherwise 1. roleId is 0 when the extra is not an int.
                        if (!requestType.equalsIgnoreCase("ve")) {
                            value = 1;
                        }

                        int finalValue = value;
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            public void run() {
                                ((HomeScreen) context).lookupClientAndNavigate(String.valueOf(roleId), 1, finalValue);
                            }
                        }, 100);
                    }
                    return;



                case 111:

                    if (resultCode != -1) {
                        return;
                    }

                    // With cancelFlag set, the result fills the field at activeImagePos and
                    // photoView. Otherwise only enteredValues at fieldIndex and imageView change.
                    // An empty result shows the placeholder but keeps the earlier value.
                    if (cancelFlag) {
                        String result1 = data.getStringExtra("result");
                        if (result1.length() > 0) {
                            fieldValues[activeImagePos] = result1;
                            fieldList.get(activeImagePos).setToken(result1);
                            // Decoded at a 100 x 100 sample size for the thumbnail only; the
                            // stored value stays the full path.
                            Bitmap bitmap = AppUtils.decodeSampledBitmap(100, 100, result1);
                            if (bitmap != null) {
                                photoView.setImageBitmap(bitmap);

                            } else {
                                photoView.setImageResource(R.drawable.image_icon);

                            }
                        } else {
                            photoView.setImageResource(R.drawable.image_icon);
                        }

                    } else {
                        String result = data.getStringExtra("result");
                        if (result.length() > 0) {
                            enteredValues[fieldIndex] = result;
                            Bitmap bitmap = AppUtils.decodeSampledBitmap(100, 100, result);
                            if (bitmap != null) {
                                imageView.setImageBitmap(bitmap);
                            } else {
                                imageView.setImageResource(R.drawable.image_icon);
                            }
                        } else {
                            imageView.setImageResource(R.drawable.image_icon);
                        }
                    }
                    return;


                case 112:
                    if (resultCode != -1) {
                        return;
                    }

                    if (cancelFlag) {

                        String photoPath = util.AppUtils.getFilePathFromUri(context, data);

                        // Reference document photos are stamped with "latitude,longitude" and keep
                        // the picked path. Any other photo is resized at 75 and the path is
                        // replaced by the saved file.
                        if (fieldList.get(activeImagePos).getSubtitle().equalsIgnoreCase("reference document photo")) {
                            ImageStamper.compressStampedImage(context, photoPath, latitude + "," + longitude);
                        } else {
                            String filePath = ImageStamper.resizeAndSaveImage(context, photoPath, 75);

                            photoPath = filePath;
                        }
                        // When imageCleared is set, the value is stored as JSON, for example
                        // {"lpr_image":"/p.jpg","lpr_regNo":"","type":"path"}. A failed decode
                        // shows errorText2.
                        if (imageCleared) {

                            if (photoPath.length() > 0) {
                                try {
                                    JSONObject jsonObject = new JSONObject();
                                    jsonObject.put("lpr_image", photoPath);
                                    jsonObject.put("lpr_regNo", "");
                                    jsonObject.put("type", "path");

                                    fieldValues[activeImagePos] = jsonObject.toString();
                                    fieldList.get(activeImagePos).setToken(jsonObject.toString());

                                    Bitmap bitmap = AppUtils.decodeSampledBitmap(100, 100, photoPath);
                                    if (bitmap != null) {
                                        photoView.setImageBitmap(bitmap);
                                        errorText2.setVisibility(View.GONE);
                                    } else {

                                        photoView.setImageResource(R.drawable.ic_camera_grey);
                                        errorText2.setVisibility(View.VISIBLE);
                                    }
                                    // Clears the typed input and shows the clear button once a new
                                    // photo is set.
                                    editInput.setText("");
                                    clearButton.setVisibility(View.VISIBLE);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                            } else {
                                photoView.setImageResource(R.drawable.ic_camera_grey);
                                errorText2.setVisibility(View.VISIBLE);
                            }

                        } else {
                            if (photoPath.length() > 0) {
                                fieldValues[activeImagePos] = photoPath;
                                fieldList.get(activeImagePos).setToken(photoPath);
                                Bitmap bitmap = AppUtils.decodeSampledBitmap(100, 100, photoPath);
                                if (bitmap != null) {
                                    photoView.setImageBitmap(bitmap);
                                } else {
                                    photoView.setImageResource(R.drawable.image_icon);
                                }
                            } else {
                                photoView.setImageResource(R.drawable.image_icon);
                            }

                        }
                    } else { // Default image

                        String photoPath = util.AppUtils.getFilePathFromUri(context, data);
                        String finalPath = ImageStamper.resizeAndSaveImage(context, photoPath, 75);
                        if (finalPath.length() > 0) {
                            enteredValues[fieldIndex] = finalPath;
                            Bitmap bitmap = AppUtils.decodeSampledBitmap(100, 100, finalPath);
                            if (bitmap != null) {
                                imageView.setImageBitmap(bitmap);
                            } else {
                                imageView.setImageResource(R.drawable.image_icon);
                            }
                        } else {
                            imageView.setImageResource(R.drawable.image_icon);
                        }
                    }

                    return;



                case 1111:
                    // This case ignores resultCode and handles any non-null data. The mode
                    // defaults to "2".
                    if (data != null) {

                        if (data.hasExtra("eXMode")) {
                            defaultStepValue = data.getStringExtra("eXMode");
                        } else {
                            defaultStepValue = "2";
                        }


                        String newDate = data.hasExtra("selectedDate") ? data.getStringExtra("selectedDate") : "";
                        String newTime = data.hasExtra("selectedTime") ? data.getStringExtra("selectedTime") : "";

                        if (defaultStepValue.equalsIgnoreCase("1")) {
                            // LPR id and type are parsed only in mode "1". A non-numeric extra
                            // throws, and the outer catch then skips the date and time update.
                            lprId = data.hasExtra("selectedLprId") ?
                                    Integer.parseInt(data.getStringExtra("selectedLprId")) : 0;
                            lprType = data.hasExtra("selectedLprType") ?
                                    Integer.parseInt(data.getStringExtra("selectedLprType")) : 0;

                        }

                        // Date and time are written only when their views exist, at dateIndex and
                        // lprNextPos.
                        if (dateText != null) {
                            dateText.setText(newDate);
                            fieldValues[dateIndex] = newDate;
                        }
                        if (exitTimeView != null) {
                            exitTimeView.setText(newTime);
                            fieldValues[lprNextPos] = newTime;
                        }

                    }
                    return;

                case 1001:
                    if (resultCode == Activity.RESULT_OK) {
                        String matchedOutput = data.getExtras().getString("LPR_RECORDS");

                        // Only a non-empty LPR_RECORDS string is passed on.
                        if (matchedOutput.length() > 0) {
                            handleLprResult(matchedOutput);

                        }
                    }
                    return;


                case 1122:

                    if (resultCode == Activity.RESULT_OK) {
                        int status = data.getIntExtra("editStatus", 0);

                        boolean isLocationEnabled = AppUtils.isLocationEnabled(context);
                        // With location services off, the location permission flow runs instead.
                        // Statuses 1, 2 and 3 open the camera, the gallery or the confirm dialog;
                        // any other status does nothing.
                        if (isLocationEnabled) {
                            if (status == 1) {
                                checkCameraPermission();


                            } else if (status == 2) {
                                checkStoragePermission();

                            } else if (status == 3) {
                                showConfirmDialog();
                            }
                        } else {
                            checkLocationPermission();
                        }


                    }

                    return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Toasts, dialogs and network tasks here all use this context, which stays null until
        // attach.
        this.context = activity;
    }
}
