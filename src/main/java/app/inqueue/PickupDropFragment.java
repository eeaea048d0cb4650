/*
 * Builds a data-entry form from a JSON array in a string resource, lets the user fill it through
 * dialogs, pickers, camera and gallery, then validates the answers and submits them. loadFields
 * turns each JSON entry into a ScreenModel and hands the list to FormAdapter2, whose callbacks
 * write each answer into the shared selectedValues array, index for index with fields, and into
 * the field's token. Picks cascade: client, vehicle category, make and model clear the answers
 * that depend on them, and parent fields enable or disable child fields. On submit, uploadData
 * validates and gathers RequestParams, UploadTask uploads image files in the background, and
 * submitPickupDrop posts the result.
 */
package app.inqueue;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.dialogs.CommonDialog;
import app.dialogs.EditTextDialog;
import app.dialogs.PickerDialog;
import app.dialogs.ProgressHud;
import app.dialogs.SelectionDialog;
import app.ui.FormAdapter2;
import app.audit.model.CodeLabel;
import app.audit.model.RequestParam;
import app.audit.model.ScreenModel;
import app.audit.model.SearchOptions;
import app.network.JsonRequestTask;
import app.network.NetworkUtils;
import app.upload.S3ImageUploader;
import app.location.service.LocationService;
import util.AppUtils;
import util.ImageStamper;
import util.PrefHelper;
import util.RegExpValidator;
import util.YmsDatabaseHelper;

import com.telvotia.app.yms.R;
import com.telvotia.app.yms.screen.AppConfig;
import com.telvotia.app.yms.screen.CameraActivityNew;
import com.telvotia.app.yms.screen.GalleryDialogActivity;
import com.telvotia.app.yms.screen.HomeScreen;
import com.telvotia.app.yms.screen.MapsActivity;
import com.telvotia.app.yms.screen.NativeLib;

import java.io.File;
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

/**
 * Must be attached to a HomeScreen, because initViews casts the context to it to reach its
 * toolbar. The context is set in onAttach and used by nearly every method, so no work can happen
 * before attachment.
 */
public class PickupDropFragment extends Fragment {
    protected Toolbar toolbar;
    protected TextView emptyView;
    private EditText searchEdit;
    private RecyclerView recyclerView;
    private Button submitButton;
    private FormAdapter2 fieldAdapter;
    private Context context;
    /**
     * One ScreenModel per JSON entry, in JSON order. Positions in this list are the indices used
     * by selectedValues and by the adapter. The 1-based dependency numbers in each entry point
     * into this list, so dependency n means index n-1.
     */
    private List<ScreenModel> fields;
    private List<RequestParam> uploadItems;
    private RequestParam uploadItem;
    private ImageView imageView;
    /**
     * clickedFieldPos is the image field waiting for a camera, gallery or preview result (codes
     * 111, 112, 1122). yardItemPos is the yard field waiting for the map result (code 420). Both
     * are stored before the activity launches because the result arrives later in
     * onActivityResult.
     */
    private int clickedFieldPos, yardItemPos;
    /**
     * Raw answers sent on submit, one slot per field. Null means never answered and an empty
     * string means cleared by a cascade. The array is static, so every instance of this fragment
     * shares it, and loadFields replaces it each time it builds a non-empty form. For yard fields
     * it holds the code while the token holds the display name.
     */
    public static String[] selectedValues;
    private Intent intent;
    /**
     * vehicleCategory, year, make and model are copied from selectedValues when a dependent
     * dropdown opens and feed the SelectionDialog queries. A non-empty vehicleCategory also
     * preselects the matching category button when loadFields runs again. registrationNo is set
     * from the plate-reader answer on submit. yardCode and clientName are set by their dialogs.
     */
    protected String vehicleCategory = "", make = "", model = "", year = "",
            yardCode = "", clientName = "", vehicleVariant = "",
            vehicleColor = "", vehicleExitDate = "", registrationNo = "", contractNo = "",
            driverName = "", remarks = "", location = "", engineStatus = "", keyStatus = "";
    private String loginId, selectedCategory;
    private SelectionDialog listDialog;
    private PickerDialog chooserDialog;
    private EditTextDialog otherValueDialog;
    private CommonDialog alertDialog;
    private TextView yardView;
    /**
     * Holds the last fix from fetchCurrentLocation. onCreateView resets both to 0.0, and they keep
     * their old values when no provider returns a location, so an image stamp can carry 0.0,0.0.
     */
    private double latitude, longitude;
    private ProgressHud progressDialog;
    private YmsDatabaseHelper dbHelper;
    /**
     * categoryIndex is the row of the vehicle category field, recorded by loadFields only when
     * vehicleCategory is already known. clientId starts at 0 and is set by the client dialog. It
     * selects the category list, the contract-number pattern and the empty-state preference key.
     */
    private int categoryIndex, pickerYear, pickerMonth, pickerDay, pickerHour, pickerMinute, pickerSecond, clientId = 0;
    private Calendar calendar;
    private DatePickerDialog datePickerDialog;
    private TimePickerDialog timePickerDialog;
    /**
     * Parsed field definitions. loadFields may rewrite a vehicle category entry's inputValues in
     * place with the client's categories, and the array length sizes the RecyclerView view cache.
     */
    protected JSONArray fieldsJson;
    /**
     * Compared with the chosen exit date and time in onTimeClick. The check is skipped while
     * either one is empty.
     */
    protected String entryDate, entryTime;
    /**
     * Child id taken from the preselected vehicle category during loadFields. Fields whose
     * child_view equals it, ignoring case, start enabled. It keeps its value across reloads of the
     * form.
     */
    private String childView;

    /**
     * On Marshmallow and above, asks for coarse location with request code 1 when it is not
     * granted; onRequestPermissionsResult then fetches the location after a grant. When the
     * permission is already granted, or on older releases, it fetches the location at once.
     */
    private void checkLocationPermission() {
        if (AppUtils.isMarshmallowOrAbove()) {
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, 1);
            } else {
                fetchCurrentLocation();
            }
        } else {
            fetchCurrentLocation();
        }
    }

    /**
     * Offers gallery or camera. Each choice dismisses the chooser first, then goes through the
     * matching permission check before its picker opens.
     */
    private void showImageSourceChooser() {
        chooserDialog = new PickerDialog(context, new PickerDialog.PickerListener() {
            @Override
            public void onGallery() {
                chooserDialog.dismiss();
                checkStoragePermission();
            }

            @Override
            public void onCamera() {
                chooserDialog.dismiss();
                checkCameraPermission();
            }
        });
        chooserDialog.show();
    }

    /**
     * Tries the GPS provider first, then the network provider, and stores the first non-null fix
     * in latitude and longitude. If both return null the previous values stay. When location
     * services are off, no fix is read; a dialog is shown whose only button opens the system
     * location settings.
     */
    private void fetchCurrentLocation() {
        if (AppUtils.isLocationEnabled(context)) {
            LocationService gpsTracker = new LocationService(context);
            Location location = gpsTracker.fetchLocation(LocationManager.GPS_PROVIDER, context);
            if (location != null) {
                latitude = location.getLatitude();
                longitude = location.getLongitude();
            } else {
                location = gpsTracker.fetchLocation(LocationManager.NETWORK_PROVIDER, context);
                if (location != null) {
                    latitude = location.getLatitude();
                    longitude = location.getLongitude();
                } else {
                    return;
                }
            }
        } else {
            alertDialog = new CommonDialog(context,
                    CommonDialog.DialogType.INFO_TYPE,
                    getString(R.string.app_name),
                    "Kindly enable GPS Location service",
                    "Settings",
                    new CommonDialog.OnConfirmListener() {
                        @Override
                        public void onConfirm() {
                            alertDialog.dismiss();
                            intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                            context.startActivity(intent);
                        }
                    });
            // Not cancelable, so the settings button is the only way to leave this dialog.
            alertDialog.setCancelable(false);
            alertDialog.show();
        }
    }

    @Override
    public void onActivityResult(final int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Bitmap bitmap;
        switch (requestCode) {
            case 111:
                bitmap = null;
                if (resultCode == Activity.RESULT_OK) {
                    // The camera screen returns the saved file path in the "result" extra. That
                    // path becomes both the raw answer and the token of the field at
                    // clickedFieldPos.
                    String imagePath = data.getStringExtra("result");
                    if (imagePath.length() > 0) {
                        selectedValues[clickedFieldPos] = imagePath;
                        fields.get(clickedFieldPos).setToken(imagePath);
                        // Decodes a thumbnail using the 100 by 100 size arguments. On success it
                        // returns early; otherwise execution falls through to the fallback icon
                        // while the path stays stored as the answer.
                        bitmap = AppUtils.decodeSampledBitmap(100, 100, imagePath);
                        if (bitmap != null) {
                            imageView.setImageBitmap(bitmap);
                            return;
                        }
                    }
                    // Reached when the returned path is empty or cannot be decoded. In the empty
                    // case the earlier answer is kept.
                    imageView.setImageResource(R.drawable.image_icon);
                }
                break;
            case 112:
                bitmap = null;
                if (resultCode == Activity.RESULT_OK) {
                    // Resolves the picked content Uri to a file path, then stamps the image with
                    // the current coordinates as "latitude,longitude", for example "12.5,77.25".
                    // The same thumbnail and fallback rules as the camera case then apply.
                    String imagePath = AppUtils.getFilePathFromUri(context, data);
                    ImageStamper.compressStampedImage(context, imagePath, String.valueOf(latitude) + "," + String.valueOf(longitude));
                    if (imagePath.length() > 0) {
                        selectedValues[clickedFieldPos] = imagePath;
                        fields.get(clickedFieldPos).setToken(imagePath);
                        bitmap = AppUtils.decodeSampledBitmap(100, 100, imagePath);
                        if (bitmap != null) {
                            imageView.setImageBitmap(bitmap);
                            return;
                        }
                    }
                    imageView.setImageResource(R.drawable.image_icon);
                }
                break;
            // result of the gallery preview dialog
            case 1122:
                // The preview screen reports how the user wants to replace the image: 1 camera, 2
                // gallery, 3 chooser; any other value does nothing. With location off it only asks
                // for the location permission, as onImageClick does.
                if (resultCode == Activity.RESULT_OK) {
                    final int editStatus = data.getIntExtra("editStatus", 0);
                    if (AppUtils.isLocationEnabled(context)) {
                        if (editStatus == 1)
                            checkCameraPermission();
                        else if (editStatus == 2)
                            checkStoragePermission();
                        else if (editStatus == 3)
                            showImageSourceChooser();
                    } else {
                        checkLocationPermission();
                    }
                }
                break;
            case 420:
                if (resultCode == Activity.RESULT_OK) {
                    // The map returns the yard name for display and the yard code for submission.
                    // The token is read back from yardView after setText, so it holds the name
                    // while selectedValues holds the code, the same split as the list-dialog path
                    // for yard fields.
                    yardView.setText(data.getStringExtra("yard_name"));
                    yardCode = data.getStringExtra("yard_code");
                    selectedValues[yardItemPos] = data.getStringExtra("yard_code");
                    fields.get(yardItemPos).setToken(yardView.getText().toString());
                }
                break;
        }
    }

    /**
     * Counterpart of showEmptyState. It runs once the field list has at least one entry, before
     * the adapter is attached.
     */
    private void showFields() {
        emptyView.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
        submitButton.setVisibility(View.VISIBLE);
    }

    /**
     * Borrows the host's toolbar, then hides, clears and disables its search box, since this form
     * has nothing to search; onStart and onStop toggle its visibility later. loadFields runs last
     * because it needs recyclerView, submitButton and emptyView already found.
     */
    private void initViews(View parentView) {
        toolbar = ((HomeScreen) context).toolBar;
        ((HomeScreen) context).showHomeToolbar();
        searchEdit = (EditText) toolbar.findViewById(R.id.edtxt_search);
        searchEdit.setText("");
        searchEdit.setVisibility(View.INVISIBLE);
        searchEdit.setEnabled(false);
        recyclerView = (RecyclerView) parentView.findViewById(R.id.recycler_view);
        submitButton = (Button) parentView.findViewById(R.id.btn_submit);
        emptyView = (TextView) parentView.findViewById(R.id.txt_empty);
        loadFields();
    }

    /**
     * Rebuilds the whole form from the pickup_and_drop_fields string resource. selectedValues is
     * replaced with a new array and a new adapter is attached, so calling it again, as after a
     * successful submit, clears every answer. An empty string, an empty array or any JSON error,
     * including a missing required key, shows the empty state instead.
     */
    private void loadFields() {
        final String data = getResources().getString(R.string.pickup_and_drop_fields);
        if (data.length() > 0) {
            fields = new ArrayList<>();
            try {
                fieldsJson = new JSONArray(data);
                if (fieldsJson.length() > 0) {
                    for (int i = 0; i < fieldsJson.length(); i++) {
                        JSONObject object = fieldsJson.getJSONObject(i);
                        // ScreenModel setters are reused for JSON keys with other names, and the
                        // rest of this class reads them back through the same pairs. getMaxCount
                        // is the type, getSubtitle the hidden_name, getQuery the key_param,
                        // getPageCount the mandatory flag, getSelectedItems the inputValues,
                        // getHint the child_view, getLabel the parent_view and getPendingItems the
                        // input_req_dependency list.
                        ScreenModel field = new ScreenModel();
                        field.setMinCount(object.getInt("position"));
                        field.setMaxCount(object.getInt("type"));
                        field.setTitle(object.getString("display_name"));
                        field.setSubtitle(object.getString("hidden_name"));
                        field.setSortOrder(object.getInt("input_text_type"));
                        field.setEmptyMessage(object.getString("place_holder"));
                        field.setErrorMessage(object.getString("bg_normal_color"));
                        field.setItems(object.getJSONArray("bg_press_color"));
                        field.setSelectedItems(object.getJSONArray("inputValues"));
                        field.setQuery(object.getString("key_param"));
                        field.setPageIndex(object.getInt("shape"));
                        field.setPageCount(object.getInt("mandatory_field"));
                        field.setTotalCount(object.getInt("editable"));
                        field.setCaption("");
                        field.setLoading(true);
                        // Tokens start empty, matching the null slots of the fresh selectedValues
                        // array created after the loop.
                        field.setToken("");
                        // A field starts enabled when it has no parent (child_view is NA or
                        // absent) or when its child_view matches the childView set by a
                        // preselected category earlier in this pass or in an earlier load.
                        // Example: child_view "B" with childView "b" starts enabled; child_view
                        // "B" with childView null starts disabled until a parent option enables
                        // it.
                        if (object.optString("child_view").equalsIgnoreCase("NA") ||
                                object.optString("child_view").isEmpty() ||
                                (childView != null && object.optString("child_view").equalsIgnoreCase(childView))) {
                            field.setEnabled(true);
                        } else {
                            field.setEnabled(false);
                        }
                        field.setHint(object.optString("child_view"));
                        field.setLabel(object.optString("parent_view"));
                        field.setPendingItems(object.getJSONArray("input_req_dependency"));
                        // Type 4 entries get one SearchOptions per input value. For the vehicle
                        // category entry, the input values are first replaced by the client's
                        // categories from the local database when any are stored.
                        if (object.getInt("type") == 4) {
                            JSONArray filtersArray = object.optJSONArray("inputValues");
                            if (object.optString("hidden_name").equalsIgnoreCase("vehicle category")) {
                                // clientId is 0 until a client is picked, so the first load asks
                                // the database for client 0. A stored string such as "2W,4W"
                                // becomes ["2W","4W"]. That array is written back into fieldsJson
                                // and into the field's selected items.
                                String vehicleCategories = dbHelper.getClientVehicleCategories(clientId);
                                if (vehicleCategories != null) {
                                    filtersArray = new JSONArray();
                                    String[] vehicle_category = vehicleCategories.split(",");
                                    for (String ex : vehicle_category) {
                                        filtersArray.put(ex);
                                    }
                                    fieldsJson.getJSONObject(i).put("inputValues", filtersArray);
                                    field.setSelectedItems(filtersArray);
                                }
                            }
                            if (filtersArray != null) {
                                List<SearchOptions> filters = new ArrayList<>();
                                for (int k = 0; k < filtersArray.length(); k++) {
                                    SearchOptions filter = new SearchOptions();
                                    filter.setName(filtersArray.optString(k));
                                    // includeExpired marks the chosen option; onHozButtonClick
                                    // sets the same flag on the clicked button. When a category is
                                    // already known, as on a reload, the matching option gets both
                                    // flags and its child id is taken from parent_view at the same
                                    // index. Every other option loses both flags.
                                    if (object.optString("hidden_name").equalsIgnoreCase("vehicle category") &&
                                            vehicleCategory.length() > 0) {
                                        categoryIndex = i;
                                        if (filtersArray.optString(k).equalsIgnoreCase(vehicleCategory)) {
                                            filter.setIncludeExpired(true);
                                            filter.setIncludeClosed(true);
                                            selectedCategory = filtersArray.optString(k);
                                            String child_view = object.optString("parent_view");
                                            if (!child_view.equalsIgnoreCase("NA") && !child_view.isEmpty()) {
                                                // parent_view holds one child id per option,
                                                // comma-separated, in option order. Example:
                                                // parent_view "A,B" with the second option matching
                                                // sets childView to "B".
                                                childView = child_view.split(",")[k];
                                            }
                                        } else {
                                            filter.setIncludeExpired(false);
                                            filter.setIncludeClosed(false);
                                        }
                                    } else {
                                        // Options of every other type 4 field start unmarked, with
                                        // includeClosed set.
                                        filter.setIncludeExpired(false);
                                        filter.setIncludeClosed(true);
                                    }
                                    // showArchived follows the entry's editable flag, where 1
                                    // means true and anything else false.
                                    if (object.optInt("editable") == 1)
                                        filter.setShowArchived(true);
                                    else
                                        filter.setShowArchived(false);
                                    filters.add(filter);
                                }
                                field.setFilters(filters);
                            }
                        }
                        fields.add(field);
                    }
                    // Sized only after every field is built, so index i always matches
                    // fields.get(i). The preselected category is copied in so uploadData sends it
                    // without a tap.
                    selectedValues = new String[fields.size()];
                    if (selectedCategory != null) {
                        selectedValues[categoryIndex] = selectedCategory;
                    }
                    showFields();
                    fieldAdapter = new FormAdapter2(context,
                            fields, new Intent(), new FormAdapter2.FieldActionListener() {
                        @Override
                        public void onDateClick(int position, TextView tv) {
                            Dialog dialog = null;
                            // The date picker is offered only when automatic date and time is on;
                            // otherwise a dialog links to the date settings. The hidden name picks
                            // both the range limits set below and whether the picked date is
                            // checked against today.
                            if (AppUtils.isAutoTimeEnabled(context)) {
                                final String type = fields.get(position).getSubtitle();
                                calendar = Calendar.getInstance();
                                pickerYear = calendar.get(Calendar.YEAR);
                                pickerMonth = calendar.get(Calendar.MONTH);
                                pickerDay = calendar.get(Calendar.DAY_OF_MONTH);
                                datePickerDialog = new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
                                    @Override
                                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                                        // The picker's month is zero-based, so it is shifted by
                                        // one, and month and day are zero-padded to give
                                        // yyyy-MM-dd. For example, picker month 0 and day 5 end in
                                        // "-01-05".
                                        String date = year + "-" + AppUtils.formatTwoDigits((monthOfYear + 1)) + "-" + AppUtils.formatTwoDigits(dayOfMonth);
                                        // For these four names a future date is refused. Today is
                                        // formatted and parsed back so both sides compare at day
                                        // precision, and a date equal to today is accepted. On
                                        // refusal the text is cleared, a toast is shown and
                                        // nothing is stored.
                                        if (type.equalsIgnoreCase("Date of Reposession") ||
                                                type.equalsIgnoreCase("Vehicle Entry Date") ||
                                                type.equalsIgnoreCase("Vehicle Exit Date") ||
                                                type.equalsIgnoreCase("surrender date")) {
                                            SimpleDateFormat sdf1 = new SimpleDateFormat("yyy-MM-dd", Locale.ENGLISH);
                                            try {
                                                Date currentDate = sdf1.parse(sdf1.format(Calendar.getInstance().getTime()));
                                                Date mDate = sdf1.parse(date);
                                                if (mDate.before(currentDate) || mDate.equals(currentDate)) {
                                                    tv.setText(date);
                                                    selectedValues[position] = tv.getText().toString();
                                                    fields.get(position).setToken(tv.getText().toString());
                                                } else {
                                                    AppUtils.showToastText(context, "Date should not greater than current date");
                                                    tv.setText("");
                                                }
                                            } catch (ParseException e) {
                                                e.printStackTrace();
                                            }
                                        } else {
                                            tv.setText(date);
                                            selectedValues[position] = tv.getText().toString();
                                            fields.get(position).setToken(tv.getText().toString());
                                        }
                                    }
                                }, pickerYear, pickerMonth, pickerDay);
                                try {
                                    // inputValues[0] holds the range in days, or NA for no limit.
                                    // The substring checks for "pre" and "post" come first, so any
                                    // hidden name containing either takes those branches before
                                    // the exact names below. Example: with 30, a "pre" field
                                    // allows 30 days ago up to now, and a "post" field allows now
                                    // up to 30 days ahead.
                                    String minDate = fields.get(position).getSelectedItems().getString(0);
                                    if (!minDate.equalsIgnoreCase("NA")) {
                                        int minDateValue = Integer.parseInt(minDate);
                                        if (type.toLowerCase().contains("pre")) {
                                            calendar.add(Calendar.DATE, -minDateValue);
                                            datePickerDialog.getDatePicker().setMinDate(calendar.getTimeInMillis());
                                            datePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis());
                                        } else if (type.toLowerCase().contains("post")) {
                                            // The minimum is set before the calendar moves
                                            // forward, so it stays at the current moment.
                                            datePickerDialog.getDatePicker().setMinDate(calendar.getTimeInMillis());
                                            calendar.add(Calendar.DATE, minDateValue);
                                            datePickerDialog.getDatePicker().setMaxDate(calendar.getTimeInMillis());
                                        } else if (type.equalsIgnoreCase("Date of Reposession") && PrefHelper.getBooleanPref(AppConfig.getInstance(), "is_advanced_yms")) {
                                            datePickerDialog.getDatePicker().setMinDate(calendar.getTimeInMillis());
                                            datePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis());
                                        } else if (type.equalsIgnoreCase("Vehicle Entry Date") && PrefHelper.getBooleanPref(AppConfig.getInstance(), "is_advanced_yms")) {
                                            calendar.add(Calendar.DATE, -minDateValue);
                                            datePickerDialog.getDatePicker().setMinDate(calendar.getTimeInMillis());
                                            datePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis());
                                        } else if (type.equalsIgnoreCase("Date of Reposession") ||
                                                type.equalsIgnoreCase("Vehicle Entry Date") ||
                                                type.equalsIgnoreCase("Vehicle Exit Date") ||
                                                type.equalsIgnoreCase("surrender date")) {
                                            calendar.add(Calendar.DATE, -minDateValue);
                                            datePickerDialog.getDatePicker().setMinDate(calendar.getTimeInMillis());
                                            datePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis());
                                        } else if (type.toLowerCase().equalsIgnoreCase("notice send date") ||
                                                type.toLowerCase().equalsIgnoreCase("notice send date to customer") ||
                                                type.toLowerCase().equalsIgnoreCase("notice send date to police")) {
                                            // Notice dates are also held to today, without using
                                            // the day count.
                                            datePickerDialog.getDatePicker().setMinDate(calendar.getTimeInMillis());
                                            datePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis());
                                        } else if (type.equalsIgnoreCase("select correct date")) {
                                            calendar.add(Calendar.DATE, -minDateValue);
                                            datePickerDialog.getDatePicker().setMinDate(calendar.getTimeInMillis());
                                            datePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis());
                                        } else if (type.toLowerCase().equalsIgnoreCase("start date") ||
                                                type.toLowerCase().equalsIgnoreCase("end date")) {
                                            // Start and end dates allow today and any later day,
                                            // with no maximum set.
                                            datePickerDialog.getDatePicker().setMinDate(System.currentTimeMillis());
                                        }
                                    }
                                } catch (JSONException e) {
                                    // Only JSON errors, such as an empty inputValues array, are
                                    // caught here; the dialog then still opens without limits.
                                    e.printStackTrace();
                                }
                                dialog = datePickerDialog;
                            } else {
                                alertDialog = new CommonDialog(context,
                                        CommonDialog.DialogType.CUSTOM_TYPE,
                                        getString(R.string.app_name),
                                        "Kindly set your automatic date and time zone in setting", "Cancel", "Settings", new CommonDialog.OnYesNoListener() {
                                    @Override
                                    public void onPositive() {
                                        alertDialog.dismiss();
                                        // Request code 0 has no case in onActivityResult, so
                                        // returning from settings changes nothing until the field
                                        // is tapped again.
                                        startActivityForResult(new Intent(Settings.ACTION_DATE_SETTINGS), 0);
                                    }

                                    @Override
                                    public void onNegative() {
                                        alertDialog.dismiss();
                                    }
                                });
                                dialog = alertDialog;
                            }
                            dialog.show();
                        }

                        @Override
                        public void onDropDownClick(final String title,
                                                    final int position,
                                                    final TextView textView,
                                                    final JSONArray originalList,
                                                    final JSONArray dependencies) {
                            // Chooses a dialog by the field's hidden name. For make, model and
                            // variant, every field listed in dependencies (1-based positions) must
                            // have an answer; the first missing one produces a "Please <title>"
                            // toast and ends the call. Category, year, make and model are copied
                            // from those answers for the query. Any exception is printed and no
                            // dialog shows.
                            try {
                                String subtitle = fields.get(position).getSubtitle().toLowerCase();
                                Dialog dialog = null;
                                if (subtitle.equalsIgnoreCase("make")) {
                                    for (int i = 0; i < dependencies.length(); i++) {
                                        int codePosition = Integer.parseInt(dependencies.getString(i));
                                        // Example: dependencies ["2","5"] checks selectedValues[1]
                                        // and selectedValues[4]. TextUtils.isEmpty is true for
                                        // null, so a slot that was never answered is caught as
                                        // well.
                                        if (TextUtils.isEmpty(selectedValues[codePosition - 1]) ||
                                                selectedValues[codePosition - 1] == null) {
                                            AppUtils.showToastText(context, "Please " + fields.get(codePosition - 1).getTitle());
                                            return;
                                        } else {
                                            if (fields.get(codePosition - 1).getSubtitle().toLowerCase().equalsIgnoreCase("vehicle category")) {
                                                vehicleCategory = selectedValues[codePosition - 1];
                                            }
                                            if (fields.get(codePosition - 1).getSubtitle().toLowerCase().equalsIgnoreCase("year")) {
                                                year = selectedValues[codePosition - 1];
                                            }
                                        }
                                    }
                                    // The Others category has no list to query, so a free-text
                                    // dialog stores whatever is typed as the make.
                                    if (vehicleCategory.toLowerCase().equalsIgnoreCase("Others")) {
                                        otherValueDialog = new EditTextDialog(context, "Make", textView, new EditTextDialog.OnConfirmListener() {
                                            @Override
                                            public void onConfirm(String inputValue, TextView textView) {
                                                textView.setText(inputValue);
                                                selectedValues[position] = inputValue;
                                                fields.get(position).setToken(inputValue);
                                                otherValueDialog.dismiss();
                                            }
                                        });
                                        otherValueDialog.setCancelable(false);
                                        dialog = otherValueDialog;
                                    } else {
                                        // Picking a make makes any model and variant chosen
                                        // earlier stale, so their views, answers and tokens are
                                        // cleared. The anchor view is each field's stored
                                        // on-screen view; testing both TextView and EditText
                                        // covers either kind of row.
                                        listDialog = new SelectionDialog(context,
                                                2,
                                                title, textView, vehicleCategory, year,
                                                new SelectionDialog.ItemSelectListener() {
                                                    @Override
                                                    public void onItemSelect(TextView textView, String item, int itemPos) {
                                                        listDialog.dismiss();
                                                        textView.setText(item);
                                                        selectedValues[position] = item;
                                                        fields.get(position).setToken(item);
                                                        for (int i = 0; i < fields.size(); i++) {
                                                            View anchorView = fields.get(i).getAnchorView();
                                                            if (fields.get(i).getSubtitle().toLowerCase().equalsIgnoreCase("variant")) {
                                                                if (anchorView instanceof TextView)
                                                                    ((TextView) anchorView).setText("");
                                                                if (anchorView instanceof EditText)
                                                                    ((EditText) anchorView).setText("");
                                                                selectedValues[i] = "";
                                                                fields.get(i).setToken("");
                                                            }
                                                            if (fields.get(i).getSubtitle().toLowerCase().equalsIgnoreCase("model")) {
                                                                if (anchorView instanceof TextView)
                                                                    ((TextView) anchorView).setText("");
                                                                if (anchorView instanceof EditText)
                                                                    ((EditText) anchorView).setText("");
                                                                selectedValues[i] = "";
                                                                fields.get(i).setToken("");
                                                            }
                                                        }
                                                    }
                                                });
                                        dialog = listDialog;
                                    }
                                } else if (subtitle.equalsIgnoreCase("model")) {
                                    for (int i = 0; i < dependencies.length(); i++) {
                                        int codePosition = Integer.parseInt(dependencies.getString(i));
                                        if (TextUtils.isEmpty(selectedValues[codePosition - 1]) ||
                                                selectedValues[codePosition - 1] == null) {
                                            AppUtils.showToastText(context, "Please " + fields.get(codePosition - 1).getTitle());
                                            return;
                                        } else {
                                            if (fields.get(codePosition - 1).getSubtitle().toLowerCase().equalsIgnoreCase("vehicle category")) {
                                                vehicleCategory = selectedValues[codePosition - 1];
                                            }
                                            if (fields.get(codePosition - 1).getSubtitle().toLowerCase().equalsIgnoreCase("year")) {
                                                year = selectedValues[codePosition - 1];
                                            }
                                            if (fields.get(codePosition - 1).getSubtitle().toLowerCase().equalsIgnoreCase("make")) {
                                                make = selectedValues[codePosition - 1];
                                            }
                                        }
                                    }
                                    if (vehicleCategory.toLowerCase().equalsIgnoreCase("Others")) {
                                        otherValueDialog = new EditTextDialog(context, "Model", textView, new EditTextDialog.OnConfirmListener() {
                                            @Override
                                            public void onConfirm(String inputValue, TextView textView) {
                                                textView.setText(inputValue);
                                                selectedValues[position] = inputValue;
                                                fields.get(position).setToken(inputValue);
                                                otherValueDialog.dismiss();
                                            }
                                        });
                                        otherValueDialog.setCancelable(false);
                                        dialog = otherValueDialog;
                                    } else {
                                        // Picking a model clears only the variant, since the make
                                        // stays valid.
                                        listDialog = new SelectionDialog(context,
                                                1,
                                                title, textView, vehicleCategory, year, make,
                                                new SelectionDialog.ItemSelectListener() {
                                                    @Override
                                                    public void onItemSelect(TextView textView, String item, int itemPos) {
                                                        listDialog.dismiss();
                                                        textView.setText(item);
                                                        selectedValues[position] = item;
                                                        fields.get(position).setToken(item);
                                                        for (int i = 0; i < fields.size(); i++) {
                                                            View anchorView = fields.get(i).getAnchorView();
                                                            if (fields.get(i).getSubtitle().toLowerCase().equalsIgnoreCase("variant")) {
                                                                if (anchorView instanceof TextView)
                                                                    ((TextView) anchorView).setText("");
                                                                if (anchorView instanceof EditText)
                                                                    ((EditText) anchorView).setText("");
                                                                selectedValues[i] = "";
                                                                fields.get(i).setToken("");
                                                            }
                                                        }
                                                    }
                                                });
                                        dialog = listDialog;
                                    }
                                } else if (subtitle.equalsIgnoreCase("variant")) {
                                    for (int i = 0; i < dependencies.length(); i++) {
                                        int codePosition = Integer.parseInt(dependencies.getString(i));
                                        if (TextUtils.isEmpty(selectedValues[codePosition - 1]) ||
                                                selectedValues[codePosition - 1] == null) {
                                            AppUtils.showToastText(context, "Please " + fields.get(codePosition - 1).getTitle());
                                            return;
                                        } else {
                                            if (fields.get(codePosition - 1).getSubtitle().toLowerCase().equalsIgnoreCase("vehicle category")) {
                                                vehicleCategory = selectedValues[codePosition - 1];
                                            }
                                            if (fields.get(codePosition - 1).getSubtitle().toLowerCase().equalsIgnoreCase("year")) {
                                                year = selectedValues[codePosition - 1];
                                            }
                                            if (fields.get(codePosition - 1).getSubtitle().toLowerCase().equalsIgnoreCase("make")) {
                                                make = selectedValues[codePosition - 1];
                                            }
                                            if (fields.get(codePosition - 1).getSubtitle().toLowerCase().equalsIgnoreCase("model")) {
                                                model = selectedValues[codePosition - 1];
                                            }
                                        }
                                    }
                                    if (vehicleCategory.toLowerCase().equalsIgnoreCase("Others")) {
                                        otherValueDialog = new EditTextDialog(context, "Variant",
                                                textView, new EditTextDialog.OnConfirmListener() {
                                            @Override
                                            public void onConfirm(String inputValue, TextView textView) {
                                                textView.setText(inputValue);
                                                selectedValues[position] = inputValue;
                                                fields.get(position).setToken(inputValue);
                                                otherValueDialog.dismiss();
                                            }
                                        });
                                        otherValueDialog.setCancelable(false);
                                        dialog = otherValueDialog;
                                    } else {
                                        // Variant ends the chain, so nothing below it is cleared
                                        // after a pick.
                                        listDialog = new SelectionDialog(context,
                                                3, title, textView,
                                                vehicleCategory, year, make, model,
                                                new SelectionDialog.ItemSelectListener() {
                                                    @Override
                                                    public void onItemSelect(TextView textView, String item, int itemPos) {
                                                        listDialog.dismiss();
                                                        textView.setText(item);
                                                        selectedValues[position] = item;
                                                        fields.get(position).setToken(item);
                                                    }
                                                });
                                        dialog = listDialog;
                                    }
                                } else if (subtitle.equalsIgnoreCase("location")) {
                                    listDialog = new SelectionDialog(context,
                                            4,
                                            title, textView,
                                            new SelectionDialog.ItemSelectListener() {
                                                @Override
                                                public void onItemSelect(TextView textView, String item, int itemPos) {
                                                    listDialog.dismiss();
                                                    textView.setText(item);
                                                    selectedValues[position] = item;
                                                    fields.get(position).setToken(item);
                                                }
                                            });
                                    dialog = listDialog;
                                } else if (subtitle.equalsIgnoreCase("yard code")) {
                                    // When the first input value is "map" and the network is up,
                                    // the yard is chosen on the map screen and the answer comes
                                    // back in onActivityResult with code 420; the position and
                                    // view are kept for that. Otherwise, including when offline, a
                                    // list dialog is used.
                                    if (originalList.optString(0).equalsIgnoreCase("map") && NetworkUtils.isNetworkAvailable(context)) {
                                        yardItemPos = position;
                                        yardView = textView;
                                        startActivityForResult(new Intent(context, MapsActivity.class), 420);
                                        return;
                                    } else {
                                        listDialog = new SelectionDialog(context,
                                                5, title, textView,
                                                new SelectionDialog.YardSelectListener() {
                                                    @Override
                                                    public void onYardSelect(TextView textView, String item, String code) {
                                                        // As on the map path, the code goes to
                                                        // selectedValues for submission and the name goes to
                                                        // the token.
                                                        listDialog.dismiss();
                                                        textView.setText(item);
                                                        yardCode = code;
                                                        selectedValues[position] = code;
                                                        fields.get(position).setToken(item);
                                                    }
                                                });
                                        dialog = listDialog;
                                    }
                                } else if (subtitle.equalsIgnoreCase("client")) {
                                    listDialog = new SelectionDialog(context,
                                            9,
                                            title, textView,
                                            new SelectionDialog.AuthSelectListener() {
                                                @Override
                                                public void onAuthSelect(TextView textView, String name, int client_id) {
                                                    // The client id, not the name, is the submitted
                                                    // answer. The vehicle category field is expected
                                                    // exactly two rows below the client row; its answer
                                                    // and buttons are reset only if its hidden name
                                                    // matches.
                                                    listDialog.dismiss();
                                                    textView.setText(name);
                                                    selectedValues[position] = String.valueOf(client_id);
                                                    fields.get(position).setToken(String.valueOf(client_id));
                                                    clientId = client_id;
                                                    clientName = name;
                                                    if (fields.get(position + 2).getSubtitle().equalsIgnoreCase("vehicle category")) {
                                                        selectedValues[position + 2] = "";
                                                        fields.get(position + 2).setToken("");
                                                        for (int i = 0; i < fields.get(position + 2).getFilters().size(); i++) {
                                                            // For client id 22, only the "4w" option is marked
                                                            // and becomes the category answer, and the rest lose
                                                            // both flags. For any other client every option is
                                                            // unmarked with includeClosed set. showArchived is
                                                            // false only for client 22. Example: client 22 with
                                                            // options 2W and 4W leaves 4W chosen and sent.
                                                            if (fields.get(position + 2).getFilters().get(i).getName().equalsIgnoreCase("4w") && clientId==22) {
                                                                fields.get(position + 2).getFilters().get(i).setIncludeExpired(true);
                                                                fields.get(position + 2).getFilters().get(i).setIncludeClosed(true);
                                                                selectedValues[position + 2] = fields.get(position + 2).getFilters().get(i).getName();
                                                                fields.get(position + 2).setToken(fields.get(position + 2).getFilters().get(i).getName());
                                                            } else if(clientId==22) {
                                                                fields.get(position + 2).getFilters().get(i).setIncludeExpired(false);
                                                                fields.get(position + 2).getFilters().get(i).setIncludeClosed(false);
                                                            } else {
                                                                fields.get(position + 2).getFilters().get(i).setIncludeExpired(false);
                                                                fields.get(position + 2).getFilters().get(i).setIncludeClosed(true);
                                                            }
                                                            if (clientId == 22)
                                                                fields.get(position + 2).getFilters().get(i).setShowArchived(false);
                                                            else
                                                                fields.get(position + 2).getFilters().get(i).setShowArchived(true);
                                                        }
                                                        // Only the category row is rebound. The make, model
                                                        // and variant rows are cleared through their stored
                                                        // views in the loop below.
                                                        fieldAdapter.notifyItemChanged(position + 2);
                                                        // A new client makes earlier make, model and variant
                                                        // answers stale, so all three are cleared.
                                                        for (int i = 0; i < fields.size(); i++) {
                                                            View anchorView = fields.get(i).getAnchorView();
                                                            if (fields.get(i).getSubtitle().toLowerCase().equalsIgnoreCase("make")) {
                                                                if (anchorView instanceof TextView)
                                                                    ((TextView) anchorView).setText("");
                                                                if (anchorView instanceof EditText)
                                                                    ((EditText) anchorView).setText("");
                                                                selectedValues[i] = "";
                                                                fields.get(i).setToken("");
                                                            }
                                                            if (fields.get(i).getSubtitle().toLowerCase().equalsIgnoreCase("variant")) {
                                                                if (anchorView instanceof TextView)
                                                                    ((TextView) anchorView).setText("");
                                                                if (anchorView instanceof EditText)
                                                                    ((EditText) anchorView).setText("");
                                                                selectedValues[i] = "";
                                                                fields.get(i).setToken("");
                                                            }
                                                            if (fields.get(i).getSubtitle().toLowerCase().equalsIgnoreCase("model")) {
                                                                if (anchorView instanceof TextView)
                                                                    ((TextView) anchorView).setText("");
                                                                if (anchorView instanceof EditText)
                                                                    ((EditText) anchorView).setText("");
                                                                selectedValues[i] = "";
                                                                fields.get(i).setToken("");
                                                            }
                                                        }
                                                    }
                                                }
                                            });
                                    dialog = listDialog;
                                } else {
                                    // Any other dropdown shows the field's own input values. After
                                    // a pick, parent_view lists one child id per option in option
                                    // order. Children of the picked option below this row are
                                    // enabled, children of every other option are disabled, and NA
                                    // or empty entries are skipped.
                                    listDialog = new SelectionDialog(context, title, textView, originalList,
                                            new SelectionDialog.ItemSelectListener() {
                                        @Override
                                        public void onItemSelect(TextView textView, String item, int itemPos) {
                                            listDialog.dismiss();
                                            textView.setText(item);
                                            selectedValues[position] = item;
                                            fields.get(position).setToken(item);
                                            Log.e("itemPos",""+itemPos);
                                            String parent = fields.get(position).getLabel();
                                            if (!parent.equalsIgnoreCase("NA") && !parent.isEmpty()) {
                                                Log.e("parent",parent);
                                                // hintPos records the first enabled child row so the
                                                // list can scroll to it. Children are searched from
                                                // position+1, so a real child is never at row 0, and
                                                // 0 can mean none. Example: parent_view "A,NA,B"
                                                // with itemPos 2 enables the "B" rows, disables the
                                                // "A" rows and skips NA.
                                                int hintPos = 0;
                                                String[] childIds = parent.split(",");
                                                Log.e("childIds",childIds.toString());
                                                // show the child fields bound to the chosen option, hide the others
                                                for (int i = 0; i < childIds.length; i++) {
                                                    String temp = childIds[i];
                                                    Log.e("temp childIds",temp);
                                                    if (!temp.equalsIgnoreCase("NA") && !temp.isEmpty()) {
                                                        if (itemPos == i) {
                                                            Log.e("childIds true",temp);
                                                            for (int j = position + 1; j < fields.size(); j++) {
                                                                if (temp.equalsIgnoreCase(fields.get(j).getHint())) {
                                                                    fields.get(j).setEnabled(true);
                                                                    fieldAdapter.notifyItemChanged(j);
                                                                    if (hintPos == 0) {
                                                                        hintPos = j;
                                                                    }
                                                                }
                                                            }
                                                        } else {
                                                            Log.e("childIds false",temp);
                                                            for (int j = position + 1; j < fields.size(); j++) {
                                                                if (temp.equalsIgnoreCase(fields.get(j).getHint())) {
                                                                    fields.get(j).setEnabled(false);
                                                                    fieldAdapter.notifyItemChanged(j);
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                                if (hintPos != 0) {
                                                    recyclerView.scrollToPosition(hintPos);
                                                }
                                                recyclerView.invalidate();
                                            }
                                        }
                                    });
                                    dialog = listDialog;
                                }
                                // Every path that reaches this line has set dialog; the map path
                                // returns earlier.
                                dialog.show();
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }

                        @Override
                        public void onHozButtonClick(View view, int position,
                                                     List<SearchOptions> filters,
                                                     TextView textView,
                                                     int shape,
                                                     JSONArray array,
                                                     List<Button> buttons) {
                            // Handles a tap on one button of a type 4 field. The clicked view's id
                            // is used as its index into filters, buttons and the colour array, so
                            // ids must run from 0 in option order. The clicked button takes its
                            // colour from array[i] and is marked, the others turn grey and are
                            // unmarked, and its name becomes the answer.
                            try {
                                String subtitle = fields.get(position).getSubtitle().toLowerCase();
                                for (int i = 0; i < fields.get(position).getFilters().size(); i++) {
                                    if (view.getId() == i) {
                                        AppUtils.setButtonStyle(context, shape, buttons.get(i), array.getString(i));
                                        filters.get(i).setIncludeExpired(true);
                                        selectedValues[position] = filters.get(i).getName();
                                        fields.get(position).setToken(filters.get(i).getName());
                                    } else {
                                        AppUtils.setButtonStyle(context, shape, buttons.get(i), "#D2D2D2");
                                        filters.get(i).setIncludeExpired(false);
                                    }
                                }
                                textView.setText(filters.get(view.getId()).getName());
                                // The clicked button is stored as the field's anchor view,
                                // together with the updated filters.
                                fields.get(position).setAnchorView(view);
                                fields.get(position).setFilters(filters);
                                // A category change clears make, model and variant, just as a
                                // client change does.
                                if (subtitle.equalsIgnoreCase("vehicle category")) {
                                    for (int i = 0; i < fields.size(); i++) {
                                        View anchorView = fields.get(i).getAnchorView();
                                        if (fields.get(i).getSubtitle().toLowerCase().equalsIgnoreCase("make")) {
                                            if (anchorView instanceof TextView)
                                                ((TextView) anchorView).setText("");
                                            if (anchorView instanceof EditText)
                                                ((EditText) anchorView).setText("");
                                            selectedValues[i] = "";
                                            fields.get(i).setToken("");
                                        }
                                        if (fields.get(i).getSubtitle().toLowerCase().equalsIgnoreCase("variant")) {
                                            if (anchorView instanceof TextView)
                                                ((TextView) anchorView).setText("");
                                            if (anchorView instanceof EditText)
                                                ((EditText) anchorView).setText("");
                                            selectedValues[i] = "";
                                            fields.get(i).setToken("");
                                        }
                                        if (fields.get(i).getSubtitle().toLowerCase().equalsIgnoreCase("model")) {
                                            if (anchorView instanceof TextView)
                                                ((TextView) anchorView).setText("");
                                            if (anchorView instanceof EditText)
                                                ((EditText) anchorView).setText("");
                                            selectedValues[i] = "";
                                            fields.get(i).setToken("");
                                        }
                                    }
                                } else if (subtitle.equalsIgnoreCase("engine available")) {
                                    // The engine available field is expected to be followed
                                    // directly by the field it controls. Answer "no" removes both
                                    // flags from every option of that next field and forces its
                                    // answer to "No". Any other answer turns includeClosed back on
                                    // and clears its answer. The next row is then rebound to show
                                    // the change.
                                    if (selectedValues[position].toLowerCase().equalsIgnoreCase("no")) {
                                        for (SearchOptions item : fields.get(position + 1).getFilters()) {
                                            item.setIncludeClosed(false);
                                            item.setIncludeExpired(false);
                                        }
                                        selectedValues[position + 1] = "No";
                                        fields.get(position + 1).setToken("No");
                                    } else {
                                        for (SearchOptions item : fields.get(position + 1).getFilters()) {
                                            item.setIncludeClosed(true);
                                        }
                                        selectedValues[position + 1] = "";
                                        fields.get(position + 1).setToken("");
                                    }
                                    fieldAdapter.notifyItemChanged(position + 1);
                                }

                                // Applies the same parent and child rule as the generic dropdown,
                                // with the button index as the picked option; no scrolling follows
                                // here.
                                String parent = fields.get(position).getLabel();
                                if (!parent.equalsIgnoreCase("NA") && !parent.isEmpty()) {
                                    String[] childIds = parent.split(",");
                                    Log.e("childIds",childIds.toString());
                                    for (int i = 0; i < childIds.length; i++) {
                                        String temp = childIds[i];
                                        Log.e("temp childIds",temp);
                                        if (!temp.equalsIgnoreCase("NA") && !temp.isEmpty()) {
                                            if (view.getId() == i) {
                                                Log.e("childIds true",temp);
                                                for (int j = position + 1; j < fields.size(); j++) {
                                                    if (temp.equalsIgnoreCase(fields.get(j).getHint())) {
                                                        fields.get(j).setEnabled(true);
                                                        fieldAdapter.notifyItemChanged(j);
                                                    }
                                                }
                                            } else {
                                                Log.e("childIds false",temp);
                                                for (int j = position + 1; j < fields.size(); j++) {
                                                    if (temp.equalsIgnoreCase(fields.get(j).getHint())) {
                                                        fields.get(j).setEnabled(false);
                                                        fieldAdapter.notifyItemChanged(j);
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                                recyclerView.invalidate();

                            } catch (JSONException ex) {
                                ex.printStackTrace();
                            }
                        }

                        @Override
                        public void onImageClick(int position, ImageView imageView) {
                            try {
                                // inputValues[1] is the source key: 1 camera, 2 gallery, 3 or 0
                                // chooser. The position and view are stored first because the
                                // image result comes back later in onActivityResult. An image
                                // already chosen opens the preview instead; with key 0 the preview
                                // starts without expecting a result.
                                JSONArray jsonArray = fields.get(position).getSelectedItems();
                                int key = jsonArray.getInt(1);
                                clickedFieldPos = position;
                                PickupDropFragment.this.imageView = imageView;
                                if (selectedValues[position] != null && !selectedValues[position].isEmpty()) {
                                    showGalleryDialog(0, selectedValues[position], key);
                                } else {
                                    // Capturing needs location services on, since gallery images
                                    // get stamped with coordinates. Otherwise it only asks for the
                                    // location permission, and the user must tap again.
                                    if (AppUtils.isLocationEnabled(context)) {
                                        if (key == 1)
                                            checkCameraPermission();
                                        else if (key == 2)
                                            checkStoragePermission();
                                        else if (key == 3)
                                            showImageSourceChooser();
                                        else if (key == 0)
                                            showImageSourceChooser();
                                    } else {
                                        checkLocationPermission();
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onTimeClick(int position, final TextView tv) {
                            // For the vehicle exit time, the first dependency gives the 1-based
                            // position of the exit date. If that answer is missing, a toast asks
                            // for it and no picker shows. Any exception in this lookup is ignored
                            // and the picker opens without the exit date check.
                            if (AppUtils.isAutoTimeEnabled(context)) {
                                String time2 = null;
                                try {
                                    if (fields.get(position).getSubtitle().toLowerCase().equalsIgnoreCase("vehicle exit time")) {
                                        int index = Integer.parseInt(fields.get(position).getPendingItems().getString(0));
                                        if (TextUtils.isEmpty(selectedValues[index - 1]) || selectedValues[index - 1] == null) {
                                            AppUtils.showToastText(context, "Please select " + fields.get(index - 1).getTitle());
                                            return;
                                        } else {
                                            // Only a dependency whose hidden name is vehicle exit
                                            // date is used as the date for the comparison.
                                            if (fields.get(index - 1).getSubtitle().toLowerCase().equalsIgnoreCase("vehicle exit date")) {
                                                time2 = selectedValues[index - 1];
                                            }
                                        }
                                    }
                                } catch (Exception e) {
                                }
                                calendar = Calendar.getInstance();
                                pickerHour = calendar.get(Calendar.HOUR_OF_DAY);
                                pickerMinute = calendar.get(Calendar.MINUTE);
                                pickerSecond = calendar.get(Calendar.SECOND);
                                final String exitDate = time2;
                                timePickerDialog = new TimePickerDialog(context, new TimePickerDialog.OnTimeSetListener() {
                                    @Override
                                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                                        // Hour and minute are not zero-padded: 9:05 gives "9:5:00"
                                        // for the comparison and "9:5" as the answer.
                                        // SimpleDateFormat parses leniently by default, so these
                                        // strings still parse.
                                        String apiFormat = hourOfDay + ":" + minute + ":" + "00";
                                        String time = hourOfDay + ":" + minute;
                                        // An exit before the stored entry date and time is refused
                                        // with a toast and nothing is stored; equal instants are
                                        // accepted. If there is no exit date, or entryDate or
                                        // entryTime is empty, no check runs.
                                        if (exitDate != null && !TextUtils.isEmpty(entryDate) && !TextUtils.isEmpty(entryTime)) {
                                            SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                            try {
                                                Date d1 = sdf1.parse(entryDate + " " + entryTime);
                                                Date d2 = sdf1.parse(exitDate + " " + apiFormat);
                                                if (d1.after(d2)) {
                                                    AppUtils.showToastText(context, "Vehicle Exit Time should be greater than Vehicle Entry Time.");
                                                    return;
                                                }
                                            } catch (ParseException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                        // Only selectedValues is written here; the text view shows
                                        // the 12-hour form built below.
                                        selectedValues[position] = time;

                                        Calendar datetime = Calendar.getInstance();
                                        datetime.set(Calendar.HOUR_OF_DAY, hourOfDay);
                                        datetime.set(Calendar.MINUTE, minute);

                                        String am_pm;                                           // AM/PM decider variable
                                        // The US locale keeps the marker as AM or PM; for example,
                                        // 14:05 shows "02:05 PM".
                                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("hh:mm a", Locale.US);
                                        am_pm = simpleDateFormat.format(datetime.getTime());

                                        tv.setText(am_pm);
                                    }
                                }, pickerHour, pickerMinute, false);
                                timePickerDialog.show();
                            } else {
                                alertDialog = new CommonDialog(context,
                                        CommonDialog.DialogType.CUSTOM_TYPE,
                                        getString(R.string.app_name),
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
                    });
                    RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(context);
                    recyclerView.setLayoutManager(layoutManager);
                    // A view cache as large as the field count lets rows keep their views as they
                    // scroll instead of being rebound.
                    recyclerView.setItemViewCacheSize(fieldsJson.length());
                    recyclerView.setAdapter(fieldAdapter);
                } else {
                    showEmptyState();
                }
            } catch (JSONException ex) {
                ex.printStackTrace();
                showEmptyState();
            }
        } else {
            showEmptyState();
        }
    }

    /**
     * Runs off the main thread to upload image answers and build the final request map. Each
     * RequestParam becomes one map entry under its key. Type 2 values are file paths; they are
     * uploaded and replaced by their stored location. Other values are copied, and empty ones are
     * sent as "NA". Problems are reported under the "error" key, which stops submission.
     */
    private class UploadTask extends AsyncTask<Void, Void, HashMap<String, String>> {
        private HashMap<String, String> uploadResults = new HashMap<>();
        private List<RequestParam> uploadList;
        private String lastUploadedPath;

        UploadTask(List<RequestParam> uploadList) {
            this.uploadList = uploadList;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The progress dialog is kept in the fragment field so onPostExecute can dismiss it.
            progressDialog = ProgressHud.show(context, "Image upload...", true, false);
        }

        @Override
        protected HashMap<String, String> doInBackground(Void... args) {
            try {
                // The upload folder is per login id; for example, login "u7" gives
                // "YMS/YARD/DASHBOARD/u7/PICKUPANDDROP/".
                String directory = "YMS/YARD/DASHBOARD/" + loginId + "/PICKUPANDDROP/";
                for (RequestParam item : uploadList) {
                    String key = item.getKey();
                    String value = item.getValue();
                    int type = item.getType();
                    int bucket = item.getBucketType();
                    if (type == 2 && value.length() > 0) {
                        final File upFile = new File(value);
                        if (upFile.exists()) {
                            String name = upFile.getName();
                            // The extension keeps its dot. The stored name is the request key, a
                            // dash, a timestamp and that extension; for example, key
                            // "vehicle_image" and a ".jpg" file give
                            // "vehicle_image-<timestamp>.jpg".
                            String extension = name.substring(name.lastIndexOf("."));
                            String fileName = key + "-" + AppUtils.getFileTimestamp() + extension;
                            // Bucket type 1 stores the path returned by the public upload. Any
                            // other bucket stores the folder-relative key, directory plus file
                            // name, and ignores the returned value.
                            if (bucket == 1) {
                                lastUploadedPath = S3ImageUploader.uploadToPublicBucket(context, upFile, directory, fileName);
                                uploadResults.put(key, lastUploadedPath);
                            } else {
                                lastUploadedPath = S3ImageUploader.uploadToPrivateBucket(context, upFile, directory, fileName);
                                uploadResults.put(key, directory + fileName);
                            }
                        } else {
                            // A missing file records an error but the loop continues. Only one
                            // "error" key exists, so only the last error message is kept.
                            uploadResults.put("error", "File not found. Tray again.");
                        }
                    } else {
                        uploadResults.put(key, value.length() > 0 ? value : "NA");
                    }
                }
            } catch (Exception ex) {
                // Any exception stops the remaining items, and the partial map is returned with
                // the failure entry.
                ex.printStackTrace();
                uploadResults.put("error", "File upload failed. Tray again.");
            }
            return uploadResults;
        }

        @Override
        protected void onPostExecute(HashMap<String, String> result) {
            super.onPostExecute(result);
            try {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                // Submission happens only when there is no error entry, so a failed upload never
                // posts partial data. Pressing submit again rebuilds the list and uploads every
                // image again.
                if (result.containsKey("error")) {
                    AppUtils.showToastText(context, result.get("error"));
                } else {
                    submitPickupDrop(result);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Walks every field in order, validates the enabled ones and builds uploadItems. The first
     * failure stops the walk with a toast and a scroll to that row. Disabled fields are never
     * sent. The login id is added last, and the upload task starts only with a network connection.
     */
    public void uploadData() {
        uploadItems = new ArrayList<>();
        try {
            if (fields.size() > 0) {
                for (int i = 0; i < fields.size(); i++) {
                    String value = "";
                    int shape = 0;
                    // Yard code and types 7, 8, 15 and 22 keep their case; all but yard code also
                    // read a shape from inputValues[0], which becomes the bucket type. Every other
                    // answer is upper-cased, so "ka01ab" becomes "KA01AB". A null answer stays an
                    // empty value.
                    if (selectedValues[i] != null) {
                        if (fields.get(i).getSubtitle().toLowerCase().equalsIgnoreCase("yard code") ||
                                fields.get(i).getMaxCount() == 7 || fields.get(i).getMaxCount() == 8 || fields.get(i).getMaxCount() == 15  || fields.get(i).getMaxCount() == 22) {
                            value = selectedValues[i].trim();
                            if (!fields.get(i).getSubtitle().toLowerCase().equalsIgnoreCase("yard code")) {
                                shape = fields.get(i).getSelectedItems().getInt(0);
                            }
                        } else {
                            value = selectedValues[i].toUpperCase().trim();
                        }
                    }
                    //mandatory
                    if (fields.get(i).getPageCount() == 1) {
                        // An enabled mandatory field must have a non-empty trimmed value. A
                        // disabled mandatory field is skipped, so hidden children are never
                        // required.
                        if (fields.get(i).getEnabled()) {
                            if (TextUtils.isEmpty(value)) {
                                AppUtils.showToastText(context, "Please " + fields.get(i).getTitle());
                                recyclerView.scrollToPosition(i);
                                return;
                            } else {
                                String query = fields.get(i).getQuery();
                                // A type 22 value is a JSON object with lpr_image, lpr_regNo and
                                // type. Its key_param holds two comma-separated keys: the first
                                // for the image, the second for the registration number. The image
                                // must be present, and the number must match the
                                // registrationNoRegExp preference pattern.
                                if (fields.get(i).getMaxCount() == 22) {
                                    JSONObject object = new JSONObject(value);
                                    String lprImage = object.optString("lpr_image");
                                    String lprName = object.optString("lpr_regNo");
                                    String lprParam = object.optString("type");

                                    String reg_no_regex = PrefHelper.getStringPref(AppConfig.getInstance(), "registrationNoRegExp");
                                    RegExpValidator validator = new RegExpValidator(reg_no_regex, "Registration Number");
                                    if (TextUtils.isEmpty(lprImage)) {
                                        AppUtils.showToastText(context, "Please " + fields.get(i).getTitle() + " Image");
                                        recyclerView.scrollToPosition(i);
                                        return;
                                    } else if (!validator.validate(lprName)) {
                                        AppUtils.showToastText(context, validator.getMessage());
                                        recyclerView.scrollToPosition(i);
                                        return;
                                    }

                                    String[] param = fields.get(i).getQuery().split(",");
                                    // When type is "path", the image value is a local file; it
                                    // gets the field's classified type and shape bucket for
                                    // UploadTask to act on. Otherwise it is sent as a plain value
                                    // with type 1 and bucket 0.
                                    if (lprParam.equalsIgnoreCase("path")) {
                                        uploadItem = new RequestParam(param[0], lprImage,
                                                AppUtils.classifyCode(fields.get(i).getMaxCount()),
                                                shape);
                                    } else {
                                        uploadItem = new RequestParam(param[0], lprImage,
                                                1,
                                                0);
                                    }
                                    uploadItems.add(uploadItem);
                                    registrationNo = lprName;

                                    uploadItem = new RequestParam(param[1], lprName,
                                            1,
                                            0);
                                    uploadItems.add(uploadItem);
                                    // continue skips the generic RequestParam below, since both
                                    // entries for this field are already added.
                                    continue;
                                } else if (fields.get(i).getSubtitle().toLowerCase().equalsIgnoreCase("registration no")) {
                                    String reg_no_regex = PrefHelper.getStringPref(AppConfig.getInstance(), "registrationNoRegExp");
                                    RegExpValidator validator = new RegExpValidator(reg_no_regex, "Registration Number");
                                    if (!validator.validate(value)) {
                                        AppUtils.showToastText(context, validator.getMessage());
                                        recyclerView.scrollToPosition(i);
                                        return;
                                    }
                                } else if (fields.get(i).getSubtitle().toLowerCase().equalsIgnoreCase("contract no")) {
                                    // The contract pattern comes from the database for the chosen
                                    // client, so it depends on the client dialog having set
                                    // clientId.
                                    String contract_no_regex = dbHelper.getClientContractNoRegExp(clientId);
                                    RegExpValidator validator = new RegExpValidator(contract_no_regex, "Contract Number");
                                    if (!validator.validate(value)) {
                                        AppUtils.showToastText(context, validator.getMessage());
                                        recyclerView.scrollToPosition(i);
                                        return;
                                    }
                                } else if (fields.get(i).getSubtitle().toLowerCase().equalsIgnoreCase("end time")) {
                                    // End time relies on field order: the three rows before it
                                    // must be start date, start time and end date. Start must be
                                    // strictly before end, so equal moments are refused; for
                                    // example, 10:30 to 10:30 on the same day fails. The check is
                                    // skipped if any of the three is null, and a parse failure is
                                    // only printed.
                                    if (selectedValues[i - 1] != null && selectedValues[i - 2] != null && selectedValues[i - 3] != null) {
                                        String sDate = selectedValues[i - 3].toUpperCase().trim();
                                        String sTime = selectedValues[i - 2].toUpperCase().trim();
                                        String eDate = selectedValues[i - 1].toUpperCase().trim();
                                        String eTime = value;
                                        SimpleDateFormat sdf1 = new SimpleDateFormat("yyy-MM-dd HH:mm", Locale.ENGLISH);
                                        try {
                                            Date d1 = sdf1.parse(sDate + " " + sTime);
                                            Date d2 = sdf1.parse(eDate + " " + eTime);
                                            if (!d1.before(d2)) {
                                                AppUtils.showToastText(context, "Start Date & Time should not greater than End Date & Time");
                                                recyclerView.scrollToPosition(i);
                                                return;
                                            }
                                        } catch (ParseException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }

                                uploadItem = new RequestParam(query, value,
                                        AppUtils.classifyCode(fields.get(i).getMaxCount()),
                                        shape);
                                uploadItems.add(uploadItem);
                            }
                        } else {
                            continue;
                        }
                    } else { //optional
                        // Enabled optional fields are sent even when empty, and UploadTask then
                        // turns the empty value into "NA".
                        if (fields.get(i).getEnabled()) {
                            String query = fields.get(i).getQuery();
                            if (fields.get(i).getSubtitle().toLowerCase().equalsIgnoreCase("rfid")) {
                                uploadItem = new RequestParam(query, value,
                                        AppUtils.classifyCode(fields.get(i).getMaxCount()),
                                        shape);
                                uploadItems.add(uploadItem);
                            } else if (fields.get(i).getSubtitle().toLowerCase().contains("serial no")) {
                                // A serial number field must differ, ignoring case, from each
                                // field listed in its dependencies (1-based positions); 0 entries
                                // and empty answers are skipped. Example: dependencies [4] with
                                // both answers "AB12" refuses the submit.
                                JSONArray items = fields.get(i).getPendingItems();
                                for (int h = 0; h < items.length(); h++) {
                                    int index = items.optInt(h);
                                    if (index != 0 && selectedValues[index - 1] != null && !selectedValues[index - 1].isEmpty()) {
                                        String itemValue = selectedValues[index - 1];
                                        String itemValueText = fields.get(index - 1).getSubtitle();
                                        if (value.equalsIgnoreCase(itemValue)) {
                                            AppUtils.showToastText(context, fields.get(i).getSubtitle() + " can not be same as " + itemValueText);
                                            recyclerView.scrollToPosition(i);
                                            return;
                                        }
                                    }
                                }
                                uploadItem = new RequestParam(query, value,
                                        AppUtils.classifyCode(fields.get(i).getMaxCount()),
                                        shape);
                                uploadItems.add(uploadItem);
                            } else {
                                uploadItem = new RequestParam(query, value,
                                        AppUtils.classifyCode(fields.get(i).getMaxCount()),
                                        shape);
                                uploadItems.add(uploadItem);
                            }
                        } else {
                            continue;
                        }
                    }
                }
                // Every request carries the login id under uploaded_by as a plain value, after all
                // field entries.
                uploadItem = new RequestParam("uploaded_by", loginId,
                        1,
                        0);
                uploadItems.add(uploadItem);
                if (NetworkUtils.isNetworkAvailable(context)) {
                    new UploadTask(uploadItems).execute();
                } else {
                    AppUtils.showToastResource(context, R.string.network_request);
                }
            }
        } catch (JSONException e) {
            // A JSON error, such as a type 22 value that is not an object or a missing shape
            // entry, stops the submit without an upload or message.
            e.printStackTrace();
        }
    }

    /**
     * Posts the final map to the insertpickdropdata endpoint on admin URL 1. Status TRUE shows the
     * server message, or a default one, and reloads the form empty once confirmed. FALSE shows the
     * message and keeps the answers for another try. Any other or missing status gives a generic
     * toast; transport errors toast the listener's message.
     */
    private void submitPickupDrop(HashMap<String, String> uploadDataHashMap) {
        new JsonRequestTask(context, new JsonRequestTask.JsonResponseListener() {
            @Override
            public void onSuccess(JSONObject object) {
                try {
                    String responseStatus = "";
                    if (object.has("response_status")) {
                        responseStatus = object.getString("response_status");
                    }
                    if (responseStatus.equalsIgnoreCase("TRUE")) {
                        alertDialog = new CommonDialog(context,
                                CommonDialog.DialogType.INFO_TYPE,
                                getString(R.string.app_name),
                                object.has("message") ? object.getString("message") : "Pickup/ Drop service is added successfully.",
                                "Ok", new CommonDialog.OnConfirmListener() {
                            @Override
                            public void onConfirm() {
                                alertDialog.dismiss();
                                loadFields();
                            }
                        });
                        // Not cancelable, so the form reset in onConfirm always runs before the
                        // user goes on.
                        alertDialog.setCancelable(false);
                        alertDialog.show();
                    } else if (responseStatus.equalsIgnoreCase("FALSE")) {
                        alertDialog = new CommonDialog(context,
                                CommonDialog.DialogType.INFO_TYPE,
                                getString(R.string.app_name),
                                object.has("message") ? object.getString("message") : "Something went wrong please try after some time...",
                                "Ok", new CommonDialog.OnConfirmListener() {
                            @Override
                            public void onConfirm() {
                                alertDialog.dismiss();
                            }
                        });
                        alertDialog.show();
                    } else {
                        AppUtils.showToastText(context, "Error occur try again");
                    }
                } catch (JSONException ex) {
                    ex.printStackTrace();
                }
            }

            @Override
            public void onError(String message) {
                AppUtils.showToastText(context, message);
            }
        }, uploadDataHashMap, NativeLib.getAdminUrl(1),
                "insertpickdropdata", "POST", false, false).execute();
    }

    /**
     * The camera screen receives the field title to display and compressionStatus false; its file
     * path comes back under code 111.
     */
    private void launchCamera() {
        intent = new Intent(context, CameraActivityNew.class);
        intent.putExtra("displayName", fields.get(clickedFieldPos).getTitle());
        intent.putExtra("compressionStatus", false);
        startActivityForResult(intent, 111);
    }

    /**
     * Besides hiding the form, it stores false in the is_load_fields_<clientId> preference, for
     * example is_load_fields_0 before any client is chosen.
     */
    private void showEmptyState() {
        emptyView.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
        submitButton.setVisibility(View.GONE);
        PrefHelper.putBooleanPref(AppConfig.getInstance(), "is_load_fields_" + clientId, false);
    }

    /**
     * Opens any app that can pick from external images; the result returns under code 112. A
     * device with no such app gets a toast instead.
     */
    private void launchGalleryPicker() {
        intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        try {
            startActivityForResult(intent, 112);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, "There are no gallery applications installed.", Toast.LENGTH_SHORT).show();
        }
    }

    private void showGalleryDialog(int code, String path, int key) {
        // Wraps the one existing path as a single-item CodeLabel list for the preview screen.
        ArrayList<CodeLabel> photosList = new ArrayList<>();
        photosList.add(new CodeLabel(code, path));
        Intent intent = new Intent(context, GalleryDialogActivity.class);
        intent.putParcelableArrayListExtra("files", photosList);
        // Key 0 opens the preview without expecting a result, so the image can only be viewed. Any
        // other key is passed on as editStatus and comes back under code 1122.
        if (key == 0)
            startActivity(intent);
        else {
            intent.putExtra("editStatus", key);
            startActivityForResult(intent, 1122);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * hasCameraPermissions is true while camera or write storage is still missing, and then both
     * are requested with code 101. The camera launches only when both are already granted, or on
     * releases before Marshmallow. The 101 result reaches the default branch of
     * onRequestPermissionsResult, so after a grant the user taps again.
     */
    public void checkCameraPermission() {
        if (AppUtils.isMarshmallowOrAbove()) {
            if (hasCameraPermissions()) {
                String[] CAMERA_PERMISSIONS = {Manifest.permission.CAMERA,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE};
                requestPermissions(CAMERA_PERMISSIONS, 101);
            } else {
                launchCamera();
            }
        } else {
            launchCamera();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        switch (requestCode) {
            case 1:
                // Only code 1 is handled here. A denial calls checkLocationPermission again, which
                // asks again, unless the user chose not to be asked again.
                if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    fetchCurrentLocation();
                } else if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION)) {
                    checkLocationPermission();
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    private boolean hasCameraPermissions() {
        // True when at least one of camera and write storage is not granted, which is exactly when
        // a request is needed.
        return (ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) ||
               (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED);
    }

    /**
     * Same pattern as checkCameraPermission, with read and write storage and request code 102; the
     * gallery opens only when both are granted or on older releases.
     */
    public void checkStoragePermission() {
        if (AppUtils.isMarshmallowOrAbove()) {
            if (hasStoragePermissions()) {
                String[] GALLERY_PERMISSIONS = {android.Manifest.permission.READ_EXTERNAL_STORAGE,
                        android.Manifest.permission.WRITE_EXTERNAL_STORAGE};
                requestPermissions(GALLERY_PERMISSIONS, 102);
            } else {
                launchGalleryPicker();
            }
        } else {
            launchGalleryPicker();
        }
    }

    private boolean hasStoragePermissions() {
        // True when at least one of read and write storage is not granted.
        return (ContextCompat.checkSelfPermission(context, android.Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) ||
               (ContextCompat.checkSelfPermission(context, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The host toolbar's search box is hidden while this form is showing; onStop shows it
        // again.
        searchEdit.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onStop() {
        super.onStop();
        searchEdit.setVisibility(View.VISIBLE);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The attaching activity is kept as the context for dialogs, preferences, the database
        // helper and the HomeScreen cast in initViews.
        context = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Order matters: dbHelper must exist before initViews, because loadFields queries it for
        // vehicle categories. The submit listener is attached only after initViews has found the
        // button. Any exception is printed and the inflated view is still returned.
        View view = inflater.inflate(R.layout.pickup_and_drop_fragment, container, false);
        try {
            dbHelper = new YmsDatabaseHelper(context);
            loginId = PrefHelper.getStringPref(AppConfig.getInstance(), "login_id");
            latitude = 0.0;
            longitude = 0.0;
            checkLocationPermission();
            initViews(view);
            submitButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Refreshes the coordinates before submitting. With location off, the settings
                    // dialog appears and nothing is uploaded.
                    fetchCurrentLocation();
                    if(AppUtils.isLocationEnabled(context)){
                        uploadData();
                    }
                }
            });

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return view;
    }
}
