/*
 * Builds a vehicle test-drive form from the bundled test_drive.json asset, lets the user fill it
 * in and attach photos, then uploads the photos and posts the answers to a server. onCreate reads
 * the intent extras and calls initViews, which turns each JSON entry into a ServiceJobState in
 * formFields and attaches a ServiceFieldAdapter. The adapter's callbacks write each chosen value
 * both into the static formValues array and into the field's title. Photo taps go through the
 * image-source picker, the permission requests and the camera or gallery activities, and
 * onActivityResult stores each returned path in vehicleImagePaths or customerImagePaths. On
 * submit, submitForm checks titles and image counts and builds RequestParam items. ImageUploadTask
 * then uploads the local files in the background, and submitData posts the resulting map together
 * with the location fields.
 */
package com.telvotia.app.yms.vas.ui;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.audit.model.CodeLabel;
import app.audit.model.RequestParam;
import app.audit.model.SearchOptions;
import app.dialogs.CommonDialog;
import app.dialogs.EditTextDialog;
import app.dialogs.PickerDialog;
import app.dialogs.ProgressHud;
import app.dialogs.SelectionDialog;
import com.darsh.multipleimageselect.models.Image;
import app.location.service.LocationService;
import app.network.JsonRequestTask;
import app.network.NetworkUtils;
import app.servicejob.ServiceJobState;
import app.upload.S3ImageUploader;
import com.darsh.multipleimageselect.activities.AlbumSelectActivity;
import com.telvotia.app.yms.R;
import com.telvotia.app.yms.screen.AppConfig;
import com.telvotia.app.yms.screen.CameraActivityNew;
import com.telvotia.app.yms.screen.GalleryDialogActivity;
import com.telvotia.app.yms.screen.NativeLib;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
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

import vas.adapter.ServiceFieldAdapter;

/**
 * Deprecation warnings are suppressed for the whole class because it uses AsyncTask,
 * startActivityForResult and onActivityResult. The class implements OnClickListener only for the
 * submit button; the back button has its own anonymous listener that just finishes.
 */
@SuppressWarnings("deprecation")
public class VASTestDriveActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Holds this activity; onCreate sets it before initViews, and it must be set first because
     * loadTestDriveJson, the dialogs and the AppUtils helpers all read it.
     */
    private Context context;
    private RecyclerView recyclerView;
    /**
     * The parsed asset array; besides feeding formFields, its length sets the RecyclerView's item
     * view cache size.
     */
    private JSONArray formFieldsJson;
    /**
     * One entry per JSON object, kept in asset order. List index, adapter position and formValues
     * index all refer to the same field. Each field's title holds its current answer, and
     * submitForm reads titles rather than formValues.
     */
    private List<ServiceJobState> formFields;
    private ServiceFieldAdapter formAdapter;
    /**
     * Filled from formValues by the make, model and variant handlers just before a SelectionDialog
     * opens, and then passed to that dialog.
     */
    private String make = "", model = "", year = "", variant = "";
    private Button submitButton;
    private ImageView backButton, targetImageView;
    protected TextView emptyText, serviceTitleText;
    /**
     * Sized in initViews from the maximum part of each image field's max_length and indexed by the
     * image slot id that onImageClick receives. Because they are static, every instance of this
     * activity shares them, and they keep their contents until initViews meets a matching image
     * field and allocates new arrays.
     */
    private static String[] vehicleImagePaths, customerImagePaths;
    /**
     * vehicleCategory comes from the vehicle_category intent extra and preselects the matching
     * option button when initViews builds the options.
     */
    private String pendingSelection = "", pendingValue = "", pendingLabel = "", previousValue = "",
            previousMake = "", previousModel = "", previousVariant = "", vehicleCategory = "";
    /**
     * Form-field index (not option index) of the last type-4 field that has an option equal to
     * vehicleCategory. It stays 0 when nothing matches, and initViews then writes vehicleCategory
     * into field 0.
     */
    private int selectedIndex;
    /**
     * First holds the launching intent, which is handed to the adapter. openCamera, openGallery
     * and the GPS settings button later overwrite it with the intents they start.
     */
    private Intent intent;
    /**
     * loginId and vasId together form the upload folder path; vasId is also posted as vas_id.
     * serviceDescription becomes the screen title.
     */
    private String loginId, serviceDescription, vasId, contractNo, clientName, registrationNo;
    private YmsDatabaseHelper preferences;
    /**
     * Static so that its own gallery and camera callbacks can dismiss the picker they belong to.
     */
    private static PickerDialog permissionDialog;
    /**
     * clickedPosition is the adapter position of the tapped image field and selectedImageIndex is
     * the slot within it. onActivityResult uses both to choose the array and slot that receive the
     * returned path.
     */
    private int selectedImageIndex, clickedPosition;
    private EditTextDialog othersDialog;
    private SelectionDialog selectionDialog;
    /**
     * Start at 0.0 and change only when fetchLocation gets a fix. They are posted with the form
     * and passed as a "lat,long" string when stamping gallery images.
     */
    protected double latitude, longitude;
    private CommonDialog gpsDialog;
    /**
     * Written by the geocoder thread. It keeps its earlier value (null at first) until that lookup
     * finishes, and submitData sends whatever it holds at that moment.
     */
    private String geoAddress;
    Geocoder geocoder;
    List<Address> addresses;
    private RequestParam lastUploadItem;
    /**
     * Rebuilt from scratch on every submit and handed to ImageUploadTask.
     */
    private List<RequestParam> uploadItems;
    /**
     * Re-read from the vehicle category field's value each time a make, model or variant picker
     * opens. "Others" switches those pickers to free-text entry.
     */
    private String selectedCategory = "";
    /**
     * One slot per form field; it is filled by the bulk album result at imageIndex.
     */
    private String[] galleryImagePaths;
    /**
     * minImages and customerImageCount hold the min and max of whichever image field was parsed
     * last. imageIndex is the next field slot for bulk album paths and is also sent to the camera
     * as clickedImage.
     */
    private int maxImageCount = 20, minImages, clientRole, customerImageCount, imageIndex;
    /**
     * Passed to the camera screen. Its size is also the selection limit given to the album picker.
     */
    private List<String> imageNames;
    /**
     * False unless set elsewhere. It decides between the single-image gallery pick and the
     * multi-image album picker, and it is passed to the camera.
     */
    private boolean bulkCapture;

    /**
     * Request keys for the vehicle image slots by index. submitForm pairs vehicleImagePaths[j]
     * with imageKeys[j], so the slot count taken from max_length has to stay within these eight
     * names.
     */
    String[] imageKeys = {"front_image", "rear_image", "left_image", "right_image", "engine_image",
            "odometer_image", "vehi_image1", "vehi_image2"};

    /**
     * Request keys for the customer image slots by index. The customer image field's slot count
     * has to stay within these three names.
     */
    String[] customerImageKeys = {"vehi_customer_image1", "vehi_customer_image2"
            , "vehi_customer_image3"};
    /**
     * Shown in ImageUploadTask.onPreExecute and dismissed in onPostExecute.
     */
    private ProgressHud progressDialog;

    /**
     * Binds the views, parses the asset into formFields, sizes the value and image arrays, and
     * attaches the adapter with its three callbacks. It relies on context, serviceDescription and
     * vehicleCategory, which onCreate sets before calling it.
     */
    private void initViews() {
        recyclerView = findViewById(R.id.recycler_view);

        // A span of 1 gives a single column. This manager is replaced by a LinearLayoutManager
        // before the adapter is attached, so only the later one takes effect.
        GridLayoutManager layoutManager = new GridLayoutManager(getApplicationContext(), 1);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // Tells RecyclerView that its own size does not change when the adapter's contents change,
        // so it can skip a layout pass.
        recyclerView.setHasFixedSize(true);

        submitButton = findViewById(R.id.btn_submit);
        submitButton.setOnClickListener(this);
        serviceTitleText = findViewById(R.id.txt_top_service);
        // serviceDescription comes from the service_desc extra that onCreate read earlier.
        serviceTitleText.setText(this.serviceDescription);
        emptyText = findViewById(R.id.txt_empty);
        backButton = findViewById(R.id.img_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaves without saving; formValues and the static image arrays keep whatever was
                // entered.
                finish();
            }
        });

        // The whole asset is returned as one string. The form is built only when that string is
        // non-empty.
        String tripData = loadTestDriveJson();
        if (tripData.length() > 0) {
            try {
                // getInt, getJSONArray and getString throw when a key is missing. The required
                // keys are position, mandatory_field, type, input_req_dependency and, for the
                // image fields, max_length. Any such failure jumps to the catch below, which shows
                // the empty state.
                formFieldsJson = new JSONArray(tripData);
                if (formFieldsJson.length() > 0) {
                    for (int i = 0; i < formFieldsJson.length(); i++) {

                        JSONObject jsonObject = formFieldsJson.getJSONObject(i);

                        ServiceJobState serviceJobState = new ServiceJobState();
                        // The value read from "position" is stored with setOrderIndex.
                        serviceJobState.setOrderIndex(jsonObject.getInt("position"));
                        // submitForm treats a stored value of 1 as required and skips validation
                        // for any other value.
                        serviceJobState.setMaxRetries(jsonObject.getInt("mandatory_field"));  // Mandatory / not
                        // The type code routes the field: 4 builds option buttons here and 20
                        // reads the image counts. submitForm passes the same code through
                        // AppUtils.classifyCode to get each upload item's type.
                        serviceJobState.setSequence(jsonObject.getInt("type"));
                        // A display_name of "NA" becomes a blank description. The description is
                        // shown in the "Please ..." and "Invalid ..." toasts.
                        serviceJobState.setDescription(jsonObject.optString("display_name").equalsIgnoreCase("NA") ? "" : jsonObject.optString("display_name"));
                        // The caption (hidden_name) is what every handler compares,
                        // case-insensitively: make, model, variant, vehicle category, year, the
                        // two image fields, the mobile-number fields and client.
                        serviceJobState.setCaption(jsonObject.optString("hidden_name"));
                        serviceJobState.setRank(jsonObject.optInt("input_text_type"));
                        serviceJobState.setFooter(jsonObject.optString("bg_normal_color"));
                        // Missing arrays are replaced with empty ones. An empty extras array then
                        // makes optString(0) in the dependency handler return an empty string
                        // instead of failing.
                        serviceJobState.setItems(jsonObject.optJSONArray("bg_press_color") != null ? jsonObject.optJSONArray("bg_press_color") : new JSONArray());
                        serviceJobState.setExtras(jsonObject.optJSONArray("inputValues") != null ? jsonObject.optJSONArray("inputValues") : new JSONArray());
                        // key_param becomes both the request key on submit and the name that
                        // dependency lists in other fields match against.
                        serviceJobState.setNameTag(jsonObject.optString("key_param"));
                        serviceJobState.setPosition(jsonObject.optInt("shape"));
                        serviceJobState.setCount(jsonObject.optInt("editable"));
                        // A list of 1-based form positions that must be filled before this field's
                        // picker opens. onValueClick subtracts 1 to index formValues and
                        // formFields.
                        serviceJobState.setAttachments(jsonObject.getJSONArray("input_req_dependency"));
                        // For option-button fields, each inputValues entry becomes a
                        // SearchOptions. includeExpired marks the selected option, and
                        // onButtonClick later moves that mark to whichever button was pressed.
                        if (jsonObject.getInt("type") == 4) {
                            JSONArray options = jsonObject.optJSONArray("inputValues");
                            if (options != null) {
                                List<SearchOptions> searchOptions = new ArrayList<>();
                                for (int j = 0; j < options.length(); j++) {
                                    SearchOptions search = new SearchOptions();
                                    search.setName(options.optString(j));
                                    search.setIncludeExpired(false);
                                    search.setIncludeClosed(true);
                                    search.setShowArchived(true);
                                    searchOptions.add(search);
                                    if (search.getName().equalsIgnoreCase(vehicleCategory)) {
                                        search.setIncludeExpired(true);
                                        // Records the field index i, not the option index j. If
                                        // several fields match, the last one wins.
                                        selectedIndex = i;
                                    }
                                }
                                serviceJobState.setOptions(searchOptions);
                            }
                        }
                        serviceJobState.setVisible(true);
                        // Example: a max_length of "2,6" gives minImages 2 and six path slots.
                        // "0,4" raises minImages to 1 and gives four slots. Both parts must parse
                        // as integers, and the catch below handles only JSONException.
                        if (jsonObject.getInt("type") == 20) {
                            // max_length holds "min,max" image counts
                            if (serviceJobState.getCaption().equalsIgnoreCase("vehicle images")) {
                                serviceJobState.setStatusText(jsonObject.getString("max_length"));
                                if (serviceJobState.getStatusText() != null) {
                                    String[] size = serviceJobState.getStatusText().split(",");
                                    minImages = Integer.parseInt(size[0]);
                                    if (minImages == 0) {
                                        minImages = 1;
                                    }
                                    customerImageCount = Integer.parseInt(size[1]);
                                    // A new array drops any paths that were kept in the static
                                    // array from an earlier instance.
                                    vehicleImagePaths = new String[customerImageCount];
                                }
                            }
                            // Same parsing as the vehicle image field, but it allocates
                            // customerImagePaths.
                            if (serviceJobState.getCaption().equalsIgnoreCase("vehicle images with customer")) {
                                serviceJobState.setStatusText(jsonObject.getString("max_length"));
                                if (serviceJobState.getStatusText() != null) {
                                    String[] size = serviceJobState.getStatusText().split(",");
                                    minImages = Integer.parseInt(size[0]);
                                    if (minImages == 0) {
                                        minImages = 1;
                                    }
                                    customerImageCount = Integer.parseInt(size[1]);
                                    customerImagePaths = new String[customerImageCount];
                                }
                            }
                        }
                        formFields.add(serviceJobState);
                    }
                }
                // Shows the list and the submit button before the adapter is attached.
                showForm();
                if (formFields.size() > 0) {
                    // One slot per form field, matching how bulk album results are stored by field
                    // index.
                    galleryImagePaths = new String[formFields.size()];
                }
                // Static, so references through VASTestDriveActivity.formValues in the callbacks
                // reach this same array. It has one slot per field, at the same index as
                // formFields.
                formValues = new String[formFields.size()];
                if (vehicleCategory != null) {
                    // Seeds the preselected category so that the make, model and variant
                    // dependency checks find a value even before any button is pressed.
                    formValues[selectedIndex] = vehicleCategory;
                }
                // The title is set as well because submitForm validates and sends titles, not
                // formValues.
                formFields.get(selectedIndex).setTitle(vehicleCategory);
                formAdapter = new ServiceFieldAdapter(context, "VASTestDriveScreen", formFields, intent,
                        new ServiceFieldAdapter.FieldActionListener() {

                            @Override
                            public void onImageClick(int position, int id, ImageView imageView) {
                                // These three values are saved because the path only comes back
                                // later, in onActivityResult, which uses them to store it and show
                                // the thumbnail.
                                clickedPosition = position;
                                selectedImageIndex = id;
                                targetImageView = imageView;
                                // Only a caption of "vehicle images" reads the vehicle array;
                                // every other image field reads the customer array.
                                String imagePath = formFields.get(position).getCaption().equalsIgnoreCase("vehicle images") ?
                                        vehicleImagePaths[selectedImageIndex] : customerImagePaths[selectedImageIndex];
                                if (imagePath != null && !imagePath.isEmpty()) {
                                    // When the slot already has a photo, the viewer opens for a
                                    // result with editStatus 3. Its answer comes back under
                                    // request code 111222, where editStatus chooses camera,
                                    // gallery or this picker again.
                                    openImageViewer(0, imagePath, 3);
                                } else {
                                    // With location on, the location fetch starts and the source
                                    // picker opens straight away. With location off, only the
                                    // permission check runs; once permission is granted it reaches
                                    // fetchLocation, which shows the enable-GPS dialog.
                                    if (AppUtils.isLocationEnabled(context)) {
                                        checkLocationPermission();
                                        // Choose camera or gallery
                                        showImageSourceDialog();
                                    } else {
                                        checkLocationPermission();
                                    }
                                }
                            }

                            @Override
                            public void onValueClick(String label, int position, TextView txtView, JSONArray inputValuesArray, JSONArray dependencyArray) {
                                try {
                                    // The caption is lower-cased, although every comparison below
                                    // already ignores case.
                                    String caption = formFields.get(position).getCaption().toLowerCase();
                                    if (caption.equalsIgnoreCase("make")) {
                                        // Every dependency must already have a value; otherwise a
                                        // toast names the missing field and nothing opens.
                                        // Example: dependencies ["1","3"] check formValues[0] and
                                        // formValues[2]. The values found are saved into
                                        // selectedCategory and year.
                                        for (int i = 0; i < dependencyArray.length(); i++) {
                                            if (TextUtils.isEmpty(formValues[Integer.parseInt(dependencyArray.getString(i)) - 1]) || formValues[Integer.parseInt(dependencyArray.getString(i)) - 1] == null) {
                                                AppUtils.showToastText(context, "Please " + formFields.get(Integer.parseInt(dependencyArray.getString(i)) - 1).getDescription());
                                                return;
                                            } else {
                                                if (formFields.get(Integer.parseInt(dependencyArray.getString(i)) - 1).getCaption().toLowerCase().equalsIgnoreCase("vehicle category")) {
                                                    selectedCategory = VASTestDriveActivity.formValues[Integer.parseInt(dependencyArray.getString(i)) - 1];
                                                }
                                                if (formFields.get(Integer.parseInt(dependencyArray.getString(i)) - 1).getCaption().toLowerCase().equalsIgnoreCase("year")) {
                                                    year = VASTestDriveActivity.formValues[Integer.parseInt(dependencyArray.getString(i)) - 1];
                                                }
                                            }
                                        }
                                        // With the "Others" category, the value is typed into a
                                        // non-cancelable text dialog instead of being chosen from
                                        // a list.
                                        if (selectedCategory.toLowerCase().equalsIgnoreCase("Others")) {
                                            othersDialog = new EditTextDialog(context, "Make", txtView,
                                                    new EditTextDialog.OnConfirmListener() {
                                                        @Override
                                                        public void onConfirm(String selectedValue, TextView txtView) {
                                                            txtView.setText(selectedValue);
                                                            formValues[position] = selectedValue;
                                                            formFields.get(position).setTitle(selectedValue);
                                                            othersDialog.dismiss();
                                                        }
                                                    });
                                            othersDialog.setCancelable(false);
                                            othersDialog.show();
                                        } else {
                                            // Opens the list picker with the chosen category and
                                            // year.
                                            selectionDialog = new SelectionDialog(context, 2, label, txtView,
                                                    selectedCategory, year,
                                                    new SelectionDialog.ItemSelectListener() {
                                                        @Override
                                                        public void onItemSelect(TextView txtView, String selectedValue, int itemPosition) {
                                                            selectionDialog.dismiss();
                                                            txtView.setText(selectedValue);
                                                            formValues[position] = selectedValue;
                                                            formFields.get(position).setTitle(selectedValue);

                                                            // A new make invalidates the earlier model and
                                                            // variant. For each of those fields, the stored icon
                                                            // view, the formValues slot and the title are all
                                                            // cleared.
                                                            for (int i = 0; i < formFields.size(); i++) {
                                                                View view = formFields.get(i).getIconView();
                                                                if (formFields.get(i).getCaption().toLowerCase().equalsIgnoreCase("variant")) {
                                                                    if (view instanceof TextView) {
                                                                        ((TextView) view).setText("");
                                                                    }
                                                                    if (view instanceof EditText) {
                                                                        ((EditText) view).setText("");
                                                                    }
                                                                    formValues[i] = "";
                                                                    formFields.get(i).setTitle("");
                                                                }
                                                                if (formFields.get(i).getCaption().toLowerCase().equalsIgnoreCase("model")) {
                                                                    if (view instanceof TextView) {
                                                                        ((TextView) view).setText("");
                                                                    }
                                                                    if (view instanceof EditText) {
                                                                        ((EditText) view).setText("");
                                                                    }
                                                                    formValues[i] = "";
                                                                    formFields.get(i).setTitle("");
                                                                }
                                                            }
                                                        }
                                                    });
                                            selectionDialog.show();
                                        }
                                    } else if (caption.equalsIgnoreCase("model")) {
                                        // Same dependency check as for make, but it also captures
                                        // make, which the model picker receives.
                                        for (int i = 0; i < dependencyArray.length(); i++) {
                                            if (TextUtils.isEmpty(formValues[Integer.parseInt(dependencyArray.getString(i)) - 1]) || formValues[Integer.parseInt(dependencyArray.getString(i)) - 1] == null) {
                                                AppUtils.showToastText(context, "Please " + formFields.get(Integer.parseInt(dependencyArray.getString(i)) - 1).getDescription());
                                                return;
                                            } else {
                                                if (formFields.get(Integer.parseInt(dependencyArray.getString(i)) - 1).getCaption().toLowerCase().equalsIgnoreCase("vehicle category")) {
                                                    selectedCategory = formValues[Integer.parseInt(dependencyArray.getString(i)) - 1];
                                                }
                                                if (formFields.get(Integer.parseInt(dependencyArray.getString(i)) - 1).getCaption().toLowerCase().equalsIgnoreCase("year")) {
                                                    year = formValues[Integer.parseInt(dependencyArray.getString(i)) - 1];
                                                }
                                                if (formFields.get(Integer.parseInt(dependencyArray.getString(i)) - 1).getCaption().toLowerCase().equalsIgnoreCase("make")) {
                                                    make = formValues[Integer.parseInt(dependencyArray.getString(i)) - 1];
                                                }
                                            }

                                        }
                                        if (selectedCategory.toLowerCase().equalsIgnoreCase("Others")) {
                                            othersDialog = new EditTextDialog(context, "Model", txtView,
                                                    new EditTextDialog.OnConfirmListener() {
                                                        @Override
                                                        public void onConfirm(String selectedValue, TextView txtView) {
                                                            txtView.setText(selectedValue);
                                                            formValues[position] = selectedValue;
                                                            formFields.get(position).setTitle(selectedValue);
                                                            othersDialog.dismiss();
                                                        }
                                                    });
                                            othersDialog.setCancelable(false);
                                            othersDialog.show();
                                        } else {
                                            selectionDialog = new SelectionDialog(context, 1, label, txtView,
                                                    selectedCategory, year, make,
                                                    new SelectionDialog.ItemSelectListener() {
                                                        @Override
                                                        public void onItemSelect(TextView txtView, String selectedValue, int itemPosition) {
                                                            selectionDialog.dismiss();
                                                            txtView.setText(selectedValue);
                                                            formValues[position] = selectedValue;
                                                            formFields.get(position).setTitle(selectedValue);
                                                            // A new model clears only the variant; make and
                                                            // category stay as they are.
                                                            for (int i = 0; i < formFields.size(); i++) {
                                                                View view = formFields.get(i).getIconView();
                                                                if (formFields.get(i).getCaption().toLowerCase().equalsIgnoreCase("variant")) {
                                                                    if (view instanceof TextView) {
                                                                        ((TextView) view).setText("");
                                                                    }
                                                                    if (view instanceof EditText) {
                                                                        ((EditText) view).setText("");
                                                                    }
                                                                    formValues[i] = "";
                                                                    formFields.get(i).setTitle("");
                                                                }
                                                            }
                                                        }
                                                    });
                                            selectionDialog.show();
                                        }
                                    } else if (caption.equalsIgnoreCase("variant")) {
                                        // Same dependency check again, now also capturing model,
                                        // so the variant picker receives category, year, make and
                                        // model.
                                        for (int i = 0; i < dependencyArray.length(); i++) {
                                            if (TextUtils.isEmpty(formValues[Integer.parseInt(dependencyArray.getString(i)) - 1]) || formValues[Integer.parseInt(dependencyArray.getString(i)) - 1] == null) {
                                                AppUtils.showToastText(context, "Please " + formFields.get(Integer.parseInt(dependencyArray.getString(i)) - 1).getDescription());
                                                return;
                                            } else {
                                                if (formFields.get(Integer.parseInt(dependencyArray.getString(i)) - 1).getCaption().toLowerCase().equalsIgnoreCase("vehicle category")) {
                                                    selectedCategory = formValues[Integer.parseInt(dependencyArray.getString(i)) - 1];
                                                }
                                                if (formFields.get(Integer.parseInt(dependencyArray.getString(i)) - 1).getCaption().toLowerCase().equalsIgnoreCase("year")) {
                                                    year = formValues[Integer.parseInt(dependencyArray.getString(i)) - 1];
                                                }
                                                if (formFields.get(Integer.parseInt(dependencyArray.getString(i)) - 1).getCaption().toLowerCase().equalsIgnoreCase("make")) {
                                                    make = formValues[Integer.parseInt(dependencyArray.getString(i)) - 1];
                                                }
                                                if (formFields.get(Integer.parseInt(dependencyArray.getString(i)) - 1).getCaption().toLowerCase().equalsIgnoreCase("model")) {
                                                    model = formValues[Integer.parseInt(dependencyArray.getString(i)) - 1];
                                                }
                                            }

                                        }
                                        if (selectedCategory.toLowerCase().equalsIgnoreCase("Others")) {
                                            othersDialog = new EditTextDialog(context, "Variant", txtView,
                                                    new EditTextDialog.OnConfirmListener() {
                                                        @Override
                                                        public void onConfirm(String selectedValue, TextView txtView) {
                                                            txtView.setText(selectedValue);
                                                            formValues[position] = selectedValue;
                                                            formFields.get(position).setTitle(selectedValue);
                                                            othersDialog.dismiss();
                                                        }
                                                    });
                                            othersDialog.setCancelable(false);
                                            othersDialog.show();
                                        } else {
                                            selectionDialog = new SelectionDialog(context, 3, label, txtView,
                                                    selectedCategory, year, make, model,
                                                    new SelectionDialog.ItemSelectListener() {
                                                        @Override
                                                        public void onItemSelect(TextView txtView, String selectedValue, int itemPosition) {
                                                            selectionDialog.dismiss();
                                                            txtView.setText(selectedValue);
                                                            // The variant is kept in its own field as well as in
                                                            // formValues and the title.
                                                            variant = selectedValue;
                                                            formValues[position] = selectedValue;
                                                            formFields.get(position).setTitle(selectedValue);
                                                        }
                                                    });
                                            selectionDialog.show();
                                        }
                                    } else {
                                        // Any other caption opens a plain list built from the
                                        // field's inputValuesArray, with no dependency check.
                                        selectionDialog = new SelectionDialog(context, label, txtView, inputValuesArray,
                                                new SelectionDialog.ItemSelectListener() {
                                                    @Override
                                                    public void onItemSelect(TextView txtView, String selectedValue, int itemPosition) {
                                                        selectionDialog.dismiss();
                                                        txtView.setText(selectedValue);
                                                        formValues[position] = selectedValue;
                                                        formFields.get(position).setTitle(selectedValue);
                                                        Log.e("itemPos", "" + itemPosition);
                                                        // The first extras entry is a comma-separated list
                                                        // of child nameTags, one per option position.
                                                        // Example: "NA,remarks" with itemPosition 1 skips
                                                        // "NA" and refreshes every later field tagged
                                                        // remarks, then scrolls to the first of them.
                                                        JSONArray extras = formFields.get(position).getExtras();
                                                        String dependency = extras.optString(0);
                                                        if (!dependency.equalsIgnoreCase("NA") && !dependency.isEmpty()) {
                                                            Log.e("parent", dependency);
                                                            String[] childIds = dependency.split(",");
                                                            Log.e("childIds", childIds.toString());
                                                            // Stays 0 when no child is found. Because the search
                                                            // starts at position + 1, a real match is never at
                                                            // index 0.
                                                            int firstAttachWidget = 0;
                                                            for (int childIndex = 0; childIndex < childIds.length; childIndex++) {
                                                                String temp = childIds[childIndex];
                                                                Log.e("temp childIds", temp);
                                                                if (!temp.equalsIgnoreCase("NA") && !temp.isEmpty()) {
                                                                    if (itemPosition == childIndex) {
                                                                        Log.e("childIds true", temp);
                                                                        // Only fields after this one are searched, so a
                                                                        // child has to come later in the asset than its
                                                                        // parent.
                                                                        for (int i = position + 1; i < formFields.size(); i++) {
                                                                            if (temp.equalsIgnoreCase(formFields.get(i).getNameTag())) {
                                                                                formAdapter.notifyItemChanged(i);
                                                                                if (firstAttachWidget == 0) {
                                                                                    firstAttachWidget = i;
                                                                                }
                                                                            }
                                                                        }
                                                                    } else {
                                                                        Log.e("childIds false", temp);
                                                                        // Children of options that were not selected are
                                                                        // refreshed too, so the adapter can redraw them for
                                                                        // the new selection.
                                                                        for (int i = position + 1; i < formFields.size(); i++) {
                                                                            if (temp.equalsIgnoreCase(formFields.get(i).getNameTag())) {
                                                                                formAdapter.notifyItemChanged(i);
                                                                            }
                                                                        }
                                                                    }
                                                                }
                                                            }
                                                            if (firstAttachWidget != 0) {
                                                                recyclerView.scrollToPosition(firstAttachWidget);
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

                            @Override
                            public void onButtonClick(View view, int position, List<SearchOptions> optionsList,
                                                      TextView iconView, int color, JSONArray buttons, List<Button> buttonList) {

                                try {
                                    String caption = formFields.get(position).getCaption().toLowerCase();
                                    // The view ids of the option buttons equal their option
                                    // indices. The pressed button is styled with its color from
                                    // the buttons array, and every other button is greyed.
                                    for (int i = 0; i < formFields.get(position).getOptions().size(); i++) {
                                        if (view.getId() == i) {
                                            AppUtils.setButtonStyle(context, color, buttonList.get(i),
                                                    buttons.getString(i));
                                            optionsList.get(i).setIncludeExpired(true);
                                            formValues[position] = optionsList.get(i).getName();
                                            formFields.get(position).setTitle(optionsList.get(i).getName());
                                        } else {
                                            AppUtils.setButtonStyle(context, color, buttonList.get(i),
                                                    "#D2D2D2");
                                            optionsList.get(i).setIncludeExpired(false);
                                        }
                                    }
                                    // view.getId() is used directly as the option index, so the
                                    // ids the adapter assigns must stay 0-based.
                                    iconView.setText(optionsList.get(view.getId()).getName());
                                    // Storing the pressed view here is what lets the clearing
                                    // loops find and blank each field's icon view.
                                    formFields.get(position).setIconView(view);
                                    formFields.get(position).setOptions(optionsList);
                                    // Changing the vehicle category clears make, model and
                                    // variant, because all three depend on it.
                                    if (caption.equalsIgnoreCase("vehicle category")) {
                                        for (int i = 0; i < formFields.size(); i++) {
                                            View itemView = formFields.get(i).getIconView();
                                            if (formFields.get(i).getCaption().toLowerCase().equalsIgnoreCase("make")) {
                                                if (itemView instanceof TextView) {
                                                    ((TextView) itemView).setText("");
                                                }
                                                if (itemView instanceof EditText) {
                                                    ((EditText) itemView).setText("");
                                                }
                                                formValues[i] = "";
                                                formFields.get(i).setTitle("");
                                            }
                                            if (formFields.get(i).getCaption().toLowerCase().equalsIgnoreCase("variant")) {
                                                if (itemView instanceof TextView) {
                                                    ((TextView) itemView).setText("");
                                                }
                                                if (itemView instanceof EditText) {
                                                    ((EditText) itemView).setText("");
                                                }
                                                formValues[i] = "";
                                                formFields.get(i).setTitle("");
                                            }
                                            if (formFields.get(i).getCaption().toLowerCase().equalsIgnoreCase("model")) {
                                                if (itemView instanceof TextView) {
                                                    ((TextView) itemView).setText("");
                                                }
                                                if (itemView instanceof EditText) {
                                                    ((EditText) itemView).setText("");
                                                }
                                                formValues[i] = "";
                                                formFields.get(i).setTitle("");
                                            }
                                        }
                                    }
                                    recyclerView.invalidate();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                // display items linearly
                LinearLayoutManager layoutManager2 = new LinearLayoutManager(context);
                // Replaces the grid manager that was set on the list earlier.
                recyclerView.setLayoutManager(layoutManager2);
                // A cache as large as the field count lets off-screen rows keep their views
                // instead of being rebound.
                recyclerView.setItemViewCacheSize(formFieldsJson.length());
                recyclerView.setAdapter(formAdapter);
            } catch (JSONException e) {
                e.printStackTrace();
                // A parse failure hides the form and shows the empty text.
                showEmptyState();
            }
        }
    }

    /**
     * On Marshmallow and above, a missing coarse-location permission is requested with code 1.
     * onRequestPermissionsResult then calls fetchLocation when it is granted. Otherwise the
     * location is fetched straight away. Either way, the caller continues before any location
     * arrives.
     */
    private void checkLocationPermission() {
        if (AppUtils.isMarshmallowOrAbove()) {
            if (ContextCompat.checkSelfPermission(VASTestDriveActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(VASTestDriveActivity.this,
                        new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},
                        1);
            } else {
                fetchLocation();
            }
        } else {
            fetchLocation();
        }
    }

    /**
     * Tries GPS first and then the network provider. If both return null, latitude and longitude
     * keep their earlier values (0.0 at first), and the geocoder is still asked for that point.
     */
    private void fetchLocation() {
        if (AppUtils.isLocationEnabled(context)) {
            LocationService locationService = new LocationService(context);
            // Try to fetch GPS location first
            Location gpsLocation = locationService.fetchLocation(LocationManager.GPS_PROVIDER, context);
            if (gpsLocation != null) {
                latitude = gpsLocation.getLatitude();
                longitude = gpsLocation.getLongitude();
            } else {
                // If GPS location is not available, try Network location
                Location networkLocation = locationService.fetchLocation(LocationManager.NETWORK_PROVIDER, context);
                if (networkLocation != null) {
                    latitude = networkLocation.getLatitude();
                    longitude = networkLocation.getLongitude();
                }
            }
            geocoder = new Geocoder(this, Locale.getDefault());
            // The geocoder may ask the network, so it runs off the main thread, and geoAddress
            // is set when it answers.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Asks for at most one address and keeps only its first address line.
                        addresses = geocoder.getFromLocation(latitude, longitude, 1);
                        if (addresses != null && !addresses.isEmpty()) {
                            geoAddress = addresses.get(0).getAddressLine(0);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        } else {
            // With location off, a non-cancelable dialog is shown whose button opens the system
            // location settings.
            gpsDialog = new CommonDialog(context, CommonDialog.DialogType.INFO_TYPE,
                    getString(R.string.app_name), "Kindly enable your GPS Location",
                    "Settings", new CommonDialog.OnConfirmListener() {
                @Override
                public void onConfirm() {
                    gpsDialog.dismiss();
                    intent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    context.startActivity(intent);
                }
            });
            gpsDialog.setCancelable(false);
            gpsDialog.show();
        }
    }

    /**
     * Returns true when camera, write-storage (below Android 11) or record-audio is not granted.
     * Callers request the permissions on true and open the camera on false.
     */
    private boolean hasCameraPermissions() {
        return ContextCompat.checkSelfPermission(context,
                Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED ||
                (Build.VERSION.SDK_INT < Build.VERSION_CODES.R && ContextCompat.checkSelfPermission(context,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) ||
                ContextCompat.checkSelfPermission(context,
                        Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Returns true when read or write storage (write below Android 11) is not granted. Only read
     * storage is requested in response.
     */
    private boolean hasStoragePermissions() {
        return ContextCompat.checkSelfPermission(context,
                Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED ||
                (Build.VERSION.SDK_INT < Build.VERSION_CODES.R && ContextCompat.checkSelfPermission(context,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED);
    }

    /**
     * The inverse of showEmptyState: the list and submit button are shown and the empty text is
     * hidden.
     */
    private void showForm() {
        emptyText.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
        submitButton.setVisibility(View.VISIBLE);
    }

    /**
     * Runs the uploads off the main thread and builds a map from request key to value or uploaded
     * location. An "Error" key marks a failure, and onPostExecute either submits the map or shows
     * a failure toast.
     */
    private class ImageUploadTask extends AsyncTask<Void, Void, HashMap<String, String>> {
        private String uploadUrl;
        private HashMap<String, String> urlMap = new HashMap<>();
        private List<RequestParam> items;

        ImageUploadTask(List<RequestParam> items) {
            this.items = items;
        }

        @Override
        protected HashMap<String, String> doInBackground(Void... voids) {
            try {
                // Remote folder for every file. Example: loginId "L1" and vasId "9" give
                // "YMS/YARD/VAS_TEST_DRIVE/L1/9/".
                String filePath = "YMS/YARD/VAS_TEST_DRIVE/" + loginId + "/" + vasId + "/";
                for (RequestParam item : items) {
                    String codeTag = item.getKey();
                    String fileUri = item.getValue();
                    int sequence = item.getType();
                    int isPublic = item.getBucketType();
                    // type 2 marks a local file that has to be uploaded
                    if (sequence == 2) {
                        File uploadImage = new File(fileUri);
                        String extension = fileUri.substring(fileUri.lastIndexOf(".") + 1);
                        // A missing file adds an Error entry and stops the loop, so no later items
                        // are processed and nothing is submitted.
                        if (!uploadImage.exists()) {
                            urlMap.put("Error", "File not found - " + "Error");
                            break;
                        } else {
                            String randomName = uploadImage.getName();
                            String format = randomName.substring(randomName.lastIndexOf("."));
                            // The remote name is the key, a timestamp and the original extension,
                            // for example "front_image-<timestamp>.jpg". A name without a dot
                            // makes substring throw, and the catch below turns that into an Error
                            // entry.
                            randomName = codeTag + "-" + AppUtils.getFileTimestamp() + format;
                            // Bucket type 1 stores the URL that the public upload returns. Any
                            // other type stores the relative path within the private bucket.
                            // submitForm creates every image item with bucket type 1.
                            if (isPublic == 1) {
                                uploadUrl = S3ImageUploader.uploadToPublicBucket(context, uploadImage, filePath, randomName);
                                urlMap.put(codeTag, uploadUrl);
                            } else {
                                uploadUrl = S3ImageUploader.uploadToPrivateBucket(context, uploadImage, filePath, randomName);
                                urlMap.put(codeTag, filePath + randomName);
                            }
                        }
                    } else {
                        // Non-file values that are empty are sent as "NA".
                        if (fileUri.length() <= 0) {
                            fileUri = "NA";
                        }
                        urlMap.put(codeTag, fileUri);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                urlMap.put("Error", "Failed to upload. Try again");
            }
            return urlMap;
        }

        @Override
        protected void onPostExecute(HashMap<String, String> urlMap) {
            super.onPostExecute(urlMap);
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            if (urlMap.size() != 0 && !urlMap.containsKey("Error")) {
                submitData(urlMap);
            } else {
                AppUtils.showToastMessage(context, "Failed to upload. Try again");
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shows the progress HUD before the background work starts.
            progressDialog = ProgressHud.show(context, "Image upload...", true, false);
        }
    }

    /**
     * Validates the fields in list order and stops at the first failure, with a toast and a scroll
     * to that field. It then collects field values and image paths and starts the upload only when
     * the network is available.
     */
    private void submitForm() {
        uploadItems = new ArrayList<>();
        String value = "";
        if (formFields.size() > 0) {
            for (int j = 0; j < formFields.size(); j++) {
                value = TextUtils.isEmpty(formFields.get(j).getTitle()) ? "" : formFields.get(j).getTitle();
                // Required fields fall into three groups. Ordinary fields need a non-empty title.
                // The two mobile fields need at least 10 characters that also pass
                // AppUtils.isValidMobile. Image fields need their first min slots filled.
                if (formFields.get(j).getMaxRetries() == 1) {
                    if (!formFields.get(j).getCaption().equalsIgnoreCase("vehicle images with customer") &&
                            !formFields.get(j).getCaption().equalsIgnoreCase("vehicle images") &&
                            !formFields.get(j).getCaption().equalsIgnoreCase("Driver Mobile No") &&
                            !formFields.get(j).getCaption().equalsIgnoreCase("Customer Mobile No")) {
                        value = formFields.get(j).getTitle();
                        if (TextUtils.isEmpty(value)) {
                            AppUtils.showToastText(context, "Please " + formFields.get(j).getDescription());
                            recyclerView.scrollToPosition(j);
                            return;
                        }
                    } else if (formFields.get(j).getCaption().equalsIgnoreCase("Driver Mobile No") ||
                            formFields.get(j).getCaption().equalsIgnoreCase("Customer Mobile No")) {
                        value = formFields.get(j).getTitle();
                        if (value.length() < 10) {
                            AppUtils.showToastText(context, "Invalid " + formFields.get(j).getDescription());
                            recyclerView.scrollToPosition(j);
                            return;
                        } else if (!AppUtils.isValidMobile(value)) {
                            AppUtils.showToastText(context, "Invalid " + formFields.get(j).getDescription());
                            recyclerView.scrollToPosition(j);
                            return;
                        }
                    } else {
                        if (formFields.get(j).getCaption().equalsIgnoreCase("vehicle images")) {
                            // The minimum is read again from the field's "min,max" text. Example:
                            // "2,6" requires slots 0 and 1; a photo only in slot 3 does not count.
                            String[] size = formFields.get(j).getStatusText().split(",");
                            int min = Integer.parseInt(size[0]);
                            int max = Integer.parseInt(size[1]);
                            for (int i = 0; i < min; i++) {
                                if (vehicleImagePaths[i] == null) {
                                    AppUtils.showToastMessage(context, "Minimum '" + min + "' photos " +
                                            "required for " + formFields.get(j).getDescription());
                                    return;
                                }
                            }
                        } else if (formFields.get(j).getCaption().equalsIgnoreCase("vehicle images with customer")) {
                            String[] size = formFields.get(j).getStatusText().split(",");
                            int min = Integer.parseInt(size[0]);
                            int max = Integer.parseInt(size[1]);
                            for (int i = 0; i < min; i++) {
                                if (customerImagePaths[i] == null) {
                                    AppUtils.showToastMessage(context, "Minimum '" + min + "' photos " +
                                            "required for " + formFields.get(j).getDescription());
                                    return;
                                }
                            }
                        }
                    }
                }
                // The image fields and the client field are not sent as plain values; the photos
                // are added separately below.
                if (formFields.get(j).getCaption().equalsIgnoreCase("vehicle images with customer")
                        || formFields.get(j).getCaption().equalsIgnoreCase("vehicle images")
                        || formFields.get(j).getCaption().equalsIgnoreCase("client")) {
                    continue;
                }
                String key = formFields.get(j).getNameTag();
                // Bucket type 0 is used. Whether classifyCode returns 2 decides if ImageUploadTask
                // treats the value as a file path to upload.
                lastUploadItem = new RequestParam(key, value,
                        AppUtils.classifyCode(formFields.get(j).getSequence()),
                        0);
                uploadItems.add(lastUploadItem);
            }
        }

        // Every non-empty vehicle slot becomes an upload item of type 2 with bucket type 1, keyed
        // by the name at the same index. Both image arrays must already have been allocated by
        // initViews.
        for (int j = 0; j < vehicleImagePaths.length; j++) {
            if (vehicleImagePaths[j] != null && vehicleImagePaths[j].length() > 0) {
                lastUploadItem = new RequestParam(imageKeys[j],
                        vehicleImagePaths[j], 2,
                        1);
                uploadItems.add(lastUploadItem);
            }
        }
        for (int j = 0; j < customerImagePaths.length; j++) {
            if (customerImagePaths[j] != null && customerImagePaths[j].length() > 0) {
                lastUploadItem = new RequestParam(customerImageKeys[j],
                        customerImagePaths[j], 2,
                        1);
                uploadItems.add(lastUploadItem);
            }
        }
        // With no network, only a snackbar is shown and nothing is queued to retry.
        if (NetworkUtils.isNetworkAvailable(context)) {
            ImageUploadTask uploadTask = new ImageUploadTask(uploadItems);
            uploadTask.execute();
        } else {
            AppUtils.showNetworkErrorSnackbar(context);
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btn_submit) {
            checkLocationPermission();
            submitForm();
        }
    }

    /**
     * Adds vas_id, the coordinates as strings, geo_address and agency_id (the stored login_id) to
     * the upload map. It then posts the map to the admin URL from NativeLib under the tag
     * vasDataSubmit.
     */
    private void submitData(HashMap<String, String> paramsMap) {
        try {
            paramsMap.put("vas_id", vasId);
            paramsMap.put("latitude", String.valueOf(latitude));
            paramsMap.put("longitude", String.valueOf(longitude));
            paramsMap.put("geo_address", geoAddress);
            paramsMap.put("agency_id", PrefHelper.getStringPref(AppConfig.getInstance(), "login_id"));
            String url = NativeLib.getAdminUrl(1);

            JsonRequestTask jsonRequestTask = new JsonRequestTask(context, new JsonRequestTask.JsonResponseListener() {
                @Override
                public void onSuccess(JSONObject jsonObject) {
                    try {
                        String status = jsonObject.getString("status");
                        String msg = jsonObject.optString("message");
                        // A status of "TRUE" in any case counts as success. The stored
                        // vasPendingCount is decremented but never below 0 (3 becomes 2, 0 stays
                        // 0), and the screen closes.
                        if (status.equalsIgnoreCase("TRUE")) {
                            AppUtils.showToastMessage(context, "Data submitted successfully");
                            int pendingCount = PrefHelper.getIntPref(AppConfig.getInstance(), "vasPendingCount");
                            if (pendingCount > 0) {
                                PrefHelper.putIntPref(AppConfig.getInstance(), "vasPendingCount", --pendingCount);
                            }
                            finish();
                        } else {
                            // On any other status the screen stays open and the server's message
                            // is shown.
                            AppUtils.showToastMessage(context, msg);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        AppUtils.showToastMessage(context, "Parser error try again");
                    }
                }

                @Override
                public void onError(String error) {
                    AppUtils.showToastMessage(context, error);
                }
            }, paramsMap, url, "vasDataSubmit",
                    "POST",
                    false, false);
            jsonRequestTask.execute(new Void[0]);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vas_layout);
        context = this;
        clientRole = PrefHelper.getIntPref(AppConfig.getInstance(), "client_role");
        intent = getIntent();
        preferences = new YmsDatabaseHelper(context);
        formFields = new ArrayList<>();
        imageNames = new ArrayList<>();
        if (intent.hasExtra("client_name")) {
            clientName = intent.getStringExtra("client_name");
        }
        if (intent.hasExtra("contract_no")) {
            contractNo = intent.getStringExtra("contract_no");
        }
        if (intent.hasExtra("reg_no")) {
            registrationNo = intent.getStringExtra("reg_no");
        }
        if (intent.hasExtra("vas_id")) {
            vasId = intent.getStringExtra("vas_id");
        }
        if (intent.hasExtra("service_desc")) {
            serviceDescription = intent.getStringExtra("service_desc");
        }
        if (intent.hasExtra("vehicle_category")) {
            vehicleCategory = intent.getStringExtra("vehicle_category");
        }
        loginId = PrefHelper.getStringPref(AppConfig.getInstance(), "login_id");
        initViews();
    }


    /**
     * On API 30 and above, write storage is left out of the request. The answer returns under code
     * 101, where the camera opens only if every permission was granted.
     */
    public void requestCameraPermission() {
        if (AppUtils.isMarshmallowOrAbove()) {
            if (hasCameraPermissions()) {
                String[] cameraPermissions = Build.VERSION.SDK_INT < Build.VERSION_CODES.R
                        ? new String[]{Manifest.permission.CAMERA,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                Manifest.permission.RECORD_AUDIO}
                        : new String[]{Manifest.permission.CAMERA,
                                Manifest.permission.RECORD_AUDIO};
                requestPermissions(cameraPermissions,
                        101);
            } else {
                openCamera();
            }
        } else {
            openCamera();
        }
    }

    /**
     * Only read storage is requested, under code 102. The gallery opens if that single result is
     * granted.
     */
    public void requestStoragePermission() {
        if (AppUtils.isMarshmallowOrAbove()) {
            if (hasStoragePermissions()) {
                requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                        102);
            } else {
                openGallery();
            }
        } else {
            openGallery();
        }
    }

    /**
     * The result returns under code 111. Example: slot 0 is labelled "Image 1". The camera's
     * result extra "result" carries the saved path.
     */
    private void openCamera() {
        intent = new Intent(context, CameraActivityNew.class);
        intent.putExtra("isBulkCapture", bulkCapture);
        intent.putExtra("clickedImage", imageIndex);
        intent.putExtra("displayName", "Image " + (selectedImageIndex + 1));
        intent.putExtra("imageQuality", "100");
        intent.putExtra("compressionStatus", false);
        intent.putStringArrayListExtra("imageName", (ArrayList<String>) imageNames);
        startActivityForResult(intent, 111);
    }

    private void showEmptyState() {
        emptyText.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
        submitButton.setVisibility(View.GONE);
    }


    /**
     * Only RESULT_OK results are handled, and any exception is logged rather than crashing the
     * screen.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            super.onActivityResult(requestCode, resultCode, data);
            if (resultCode == Activity.RESULT_OK) {
                String imagePath;
                Bitmap bitmap;
                switch (requestCode) {
                    // An empty camera path leaves the slot and the thumbnail unchanged. Otherwise
                    // the path is stored and a 100 by 100 sample is shown, falling back to the
                    // default icon when decoding fails.
                    case 111:
                        imagePath = data.getStringExtra("result");
                        if (imagePath.length() <= 0) {
                            return;
                        }
                        if (formFields.get(clickedPosition).getCaption().equalsIgnoreCase("vehicle images")) {
                            vehicleImagePaths[selectedImageIndex] = imagePath;
                        } else {
                            customerImagePaths[selectedImageIndex] = imagePath;
                        }
                        bitmap = AppUtils.decodeSampledBitmap(
                                100,
                                100,
                                imagePath);
                        if (bitmap != null) {
                            targetImageView.setImageBitmap(bitmap);
                        } else {
                            targetImageView.setImageResource(R.drawable.image_icon);
                        }
                        break;
                    case 112:
                        // The picked URI is turned into a file path, and
                        // ImageStamper.compressStampedImage receives it with the coordinates
                        // joined as a string, for example "12.5,77.6". This happens before the
                        // empty-path check.
                        imagePath = AppUtils.getFilePathFromUri(context, data);
                        ImageStamper.compressStampedImage(context, imagePath, latitude + "," + longitude);
                        if (imagePath.length() <= 0) {
                            targetImageView.setImageResource(R.drawable.image_icon);
                            return;
                        }
                        if (formFields.get(clickedPosition).getCaption().equalsIgnoreCase("vehicle images")) {
                            vehicleImagePaths[selectedImageIndex] = imagePath;
                        } else {
                            customerImagePaths[selectedImageIndex] = imagePath;
                        }
                        bitmap = AppUtils.decodeSampledBitmap
                                (100, 100,
                                        imagePath);
                        if (bitmap != null) {
                            targetImageView.setImageBitmap(bitmap);
                        } else {
                            targetImageView.setImageResource(R.drawable.image_icon);
                        }
                        break;
                    // Each album image is resized, stored as a field hint and in galleryImagePaths
                    // at imageIndex, and imageIndex then advances once per image.
                    case 2000:
                        ArrayList<Image> images = data.getParcelableArrayListExtra("images");
                        if (images.size() > 0) {
                            if (formFields.size() > 0) {
                                for (Image image : images) {
                                    if (image.path.length() > 0) {
                                        String path = ImageStamper.resizeAndSaveImage(context, image.path, 75);
                                        formFields.get(imageIndex).setHint(path);
                                        galleryImagePaths[imageIndex] = path;
                                        imageIndex++;
                                    }
                                }
                            }
                        }
                        break;
                    // The viewer's editStatus picks the next action: 1 opens the camera path, 2
                    // the gallery path and 3 the source picker. With location off, only the
                    // location check runs.
                    case 111222:
                        int editStatus = data.getIntExtra("editStatus", 0);
                        if (AppUtils.isLocationEnabled(context)) {
                            if (editStatus == 1) {
                                requestCameraPermission();
                            } else if (editStatus == 2) {
                                requestStoragePermission();
                            } else if (editStatus == 3) {
                                showImageSourceDialog();
                            }
                        } else {
                            checkLocationPermission();
                        }
                        break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Without bulk capture, a single image is picked through ACTION_PICK under code 112, with a
     * toast if no app can handle it. With bulk capture, the album picker opens under code 2000,
     * limited to imageNames.size().
     */
    private void openGallery() {
        if (!bulkCapture) {
            intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            try {
                startActivityForResult(intent, 112);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(VASTestDriveActivity.this, "There are no gallery applications installed.", Toast.LENGTH_SHORT).show();
            }
        } else {
            intent = new Intent(context, AlbumSelectActivity.class);
            intent.putExtra("limit", imageNames.size());
            startActivityForResult(intent, 2000);
        }
    }

    /**
     * Wraps one image in a CodeLabel list. A non-zero editStatus expects an answer under code
     * 111222; zero opens a plain viewer.
     */
    private void openImageViewer(int index, String imgUrl, int editStatus) {
        ArrayList<CodeLabel> codeLabels = new ArrayList<>();
        CodeLabel codeLabel = new CodeLabel(index, imgUrl);
        codeLabels.add(codeLabel);
        Intent viewIntent = new Intent(context, GalleryDialogActivity.class);
        viewIntent.putParcelableArrayListExtra("files", codeLabels);
        if (editStatus != 0) {
            viewIntent.putExtra("editStatus", editStatus);
            startActivityForResult(viewIntent, 111222);
        } else {
            startActivity(viewIntent);
        }
    }

    /**
     * Both choices dismiss the picker before going through their permission path.
     */
    public void showImageSourceDialog() {
        permissionDialog = new PickerDialog(context,
                new PickerDialog.PickerListener() {
                    @Override
                    public void onGallery() {
                        permissionDialog.dismiss();
                        requestStoragePermission();
                    }

                    @Override
                    public void onCamera() {
                        permissionDialog.dismiss();
                        requestCameraPermission();
                    }
                });
        permissionDialog.show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 101:
                // The camera opens only if all requested permissions were granted.
                boolean allGranted = grantResults.length > 0;
                // An empty grantResults, as for an interrupted request, leaves allGranted false
                // from the start.
                for (int result : grantResults) {
                    if (result != PackageManager.PERMISSION_GRANTED) {
                        allGranted = false;
                    }
                }
                if (allGranted) {
                    openCamera();
                }
                break;
            case 102:
                // Exactly one granted result is required, which matches the single permission that
                // requestStoragePermission asks for.
                if (grantResults.length == 1
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    openGallery();
                }
                break;
            case 1:
                // Code 1 is the coarse-location request made in checkLocationPermission. A grant
                // fetches the location immediately.
                if (grantResults.length == 1
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    fetchLocation();
                    AppUtils.showToastText(context, "Location permission enabled");
                } else {
                    AppUtils.showToastText(context, "Please allow location permission");
                }
                break;
        }
    }

    /**
     * Public and static, so the adapter callbacks and other classes reach the current form's
     * values through the class name. initViews replaces it each time a form is built.
     */
    public static String[] formValues;

    /**
     * Sizes the buffer from available(), fills it with one read, and decodes the bytes as UTF-8.
     * It returns null when the asset cannot be opened or read.
     */
    public String loadTestDriveJson() {
        String json = null;
        try {
            InputStream inputStream = context.getAssets().open("test_drive.json");
            int size = inputStream.available();
            byte[] buffer = new byte[size];
            inputStream.read(buffer);
            inputStream.close();
            json = new String(buffer, "UTF-8");
        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }
        return json;
    }
}
