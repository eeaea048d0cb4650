/*
 * Builds a driver vehicle-service form from a bundled JSON asset, lets the user fill it in and
 * attach photos, then uploads the photos and posts every value, with the device location, to a
 * server. onCreate reads the launch extras and calls initViews. initViews turns each JSON object
 * into a ServiceJobState row and gives the rows to a ServiceFieldAdapter, whose callbacks write
 * each chosen value into both formValues and the row's title. A tapped photo slot goes through a
 * permission request, then the camera or gallery activity, and onActivityResult stores the
 * returned path in the static path arrays. Submitting runs validateAndUpload, then
 * UploadImagesTask, then submitFormData. Along the way these steps share the row list, the
 * selected slot indexes and the latitude, longitude and address fields.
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
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.dialogs.CommonDialog;
import app.dialogs.EditTextDialog;
import app.dialogs.PickerDialog;
import app.dialogs.ProgressHud;
import app.dialogs.SelectionDialog;

import com.darsh.multipleimageselect.activities.AlbumSelectActivity;
import com.telvotia.app.yms.R;
import com.telvotia.app.yms.screen.AppConfig;
import com.telvotia.app.yms.screen.CameraActivityNew;
import com.telvotia.app.yms.screen.GalleryDialogActivity;
import com.telvotia.app.yms.screen.NativeLib;

import app.audit.model.CodeLabel;
import app.audit.model.RequestParam;
import app.audit.model.SearchOptions;
import app.location.service.LocationService;
import app.network.JsonRequestTask;
import app.network.NetworkUtils;
import app.servicejob.ServiceJobState;
import app.upload.S3ImageUploader;
import util.AppUtils;
import util.ImageStamper;
import util.PrefHelper;
import util.YmsDatabaseHelper;
import vas.adapter.ServiceFieldAdapter;
import com.darsh.multipleimageselect.models.Image;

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

/**
 * Works as its own click listener for the submit button; the back arrow uses a separate anonymous
 * listener.
 */
public class VASDriverActivity extends AppCompatActivity implements View.OnClickListener {

    private Context context;
    /**
     * Upload keys for vehicle photo slots, by index: the photo in slot i of vehicleImagePaths is
     * sent under vehicleImageKeys[i], so slot 4 goes up as engine_image. validateAndUpload reads
     * this array for each filled slot, so a filled slot past index 7 has no key here.
     */
    String[] vehicleImageKeys = {"front_image", "rear_image", "left_image", "right_image", "engine_image", "odometer_image", "vehi_image1", "vehi_image2"};
    /**
     * Upload keys for the driver photo slots, matched by index to driverImagePaths in the same
     * way; slot 0 goes up as vehi_driver_image1.
     */
    String[] driverImageKeys = {"vehi_driver_image1", "vehi_driver_image2", "vehi_driver_image3"};
    /**
     * Static, so one array is shared by every instance and outlives the activity. initViews
     * allocates a fresh array, sized by the second number of the image field's max_length,
     * whenever the JSON has a "vehicle images" row. Each entry is a local file path, or null while
     * the slot is empty.
     */
    private static String[] vehicleImagePaths;
    /**
     * Same scheme as vehicleImagePaths, but allocated for the "vehicle images with driver" row and
     * filled for every image row whose caption is not "vehicle images".
     */
    private static String[] driverImagePaths;
    private ProgressHud progressDialog;
    /**
     * Rebuilt by each validateAndUpload call from the rows and photo paths, then handed to
     * UploadImagesTask.
     */
    private List<RequestParam> uploadItems;
    private RequestParam currentUploadItem;
    /**
     * Start at 0.0 and are changed only by fetchLocation. When neither provider returns a fix they
     * keep their previous values. They are posted with the form and stamped onto gallery images.
     */
    protected double latitude, longitude;
    Geocoder geocoder;
    List<Address> addresses;
    /**
     * Set from the first number of an image row's max_length, with 0 raised to 1. When both image
     * rows exist, the later row in the JSON sets the final value.
     */
    private int vehicleImageLimit;
    private int imageSlots;
    private boolean allowMultipleImages;
    private EditTextDialog manualInputDialog;
    private SelectionDialog optionsDialog;
    private RecyclerView recyclerView;
    private JSONArray formJson;
    /**
     * Index of the row whose button options contain the category passed in the launch intent. It
     * stays 0 when no option matches, so row 0 then receives that category value.
     */
    private int selectedPosition;
    private List<ServiceJobState> formFields;
    private ServiceFieldAdapter fieldAdapter;
    /**
     * Slot index within the tapped image row, saved by onImageClick so onActivityResult can still
     * tell where the returned photo belongs after the camera or gallery round trip.
     */
    private int selectedImageSlot;
    /**
     * Row index of the tapped image row. onActivityResult checks its caption to choose between the
     * vehicle and driver path arrays.
     */
    private int selectedFieldPosition;
    private String make = "";
    private String model = "";
    private String year = "";
    private String variant = "";
    private String registrationState = "";
    private String chassisNo = "";
    private String engineNo = "";
    private String odometerReading = "";
    private String vehicleColor = "";
    private String fuelType = "";
    private String vehicleCategoryFromIntent = "";
    private String loginId;
    private String serviceDesc;
    private String vasId;
    private String contractNo;
    private String clientName;
    private String regNo;
    private String vehicleCategory = "";
    private static PickerDialog pickerDialog;
    /**
     * Public static value store, one entry per row by index and allocated in initViews. The
     * selection callbacks write a value here and into the row's title together; validateAndUpload
     * reads the titles, while the dependency checks in onValueClick read this array.
     */
    public static String[] formValues;
    private int maxPhotos = 20;
    /**
     * Holds the launch intent until initViews passes it to the adapter, then is overwritten by the
     * camera, gallery and settings intents. The adapter keeps the reference it was given, so later
     * reassignments do not reach it.
     */
    private Intent pendingIntent;
    /**
     * Row index used by multi-image results: each picked image is written to the row at this index
     * and the index then advances. It is also passed to the camera as clickedImage.
     */
    private int imageIndex;
    private int clientRole;
    /**
     * One entry per row, filled only by the multi-image gallery result at imageIndex.
     */
    private String[] uploadedImages;
    private List<String> imageNames;
    private Button submitButton;
    private String geoAddress;
    private ImageView backButton;
    /**
     * Thumbnail view of the tapped slot, saved by onImageClick and updated by onActivityResult
     * when a photo comes back.
     */
    private ImageView activeImageView;
    private YmsDatabaseHelper localStore;
    protected TextView emptyText;
    protected TextView serviceTitleText;
    private CommonDialog gpsDialog;

    /**
     * Wires the static views, then builds the rows from the asset and attaches the adapter. It
     * needs context and formFields to be set first, which onCreate does before calling it. A
     * JSONException anywhere in the parsing leaves the form hidden behind the empty text.
     */
    private void initViews() {

        recyclerView = findViewById(R.id.recycler_view);
        // Starts with a one-column grid; the LinearLayoutManager set after the adapter is built
        // replaces it.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getApplicationContext(), 1);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setHasFixedSize(true);
        submitButton = findViewById(R.id.btn_submit);
        submitButton.setOnClickListener(this);
        serviceTitleText = findViewById(R.id.txt_top_service);
        serviceTitleText.setText(serviceDesc);
        emptyText = findViewById(R.id.txt_empty);
        backButton = findViewById(R.id.img_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // An empty asset string skips the whole block, so the list, adapter and submit button are
        // never set up.
        String jsonData = readPickupJson();
        if (jsonData.length() > 0) {
            try {
                formJson = new JSONArray(jsonData);
                if (formJson.length() > 0) {
                    for (int idx = 0; idx < formJson.length(); idx++) {
                        JSONObject obj = formJson.getJSONObject(idx);
                        // Each JSON object becomes one row. Later code reads the values back as
                        // follows: mandatory_field through getMaxRetries (1 means required), type
                        // through getSequence, hidden_name through getCaption (the matching key
                        // used everywhere), key_param through getNameTag (the upload key) and
                        // display_name through getDescription (used in prompts, with "NA" turned
                        // into empty).
                        ServiceJobState field = new ServiceJobState();
                        field.setOrderIndex(obj.getInt("position"));
                        field.setMaxRetries(obj.getInt("mandatory_field"));
                        field.setSequence(obj.getInt("type"));
                        field.setDescription(obj.optString("display_name").equalsIgnoreCase("NA") ? "" : obj.optString("display_name"));
                        field.setCaption(obj.optString("hidden_name"));
                        field.setRank(obj.optInt("input_text_type"));
                        field.setFooter(obj.optString("bg_normal_color"));
                        field.setItems(obj.optJSONArray("bg_press_color") != null ? obj.optJSONArray("bg_press_color") : new JSONArray());
                        field.setExtras(obj.optJSONArray("inputValues") != null ? obj.optJSONArray("inputValues") : new JSONArray());
                        field.setNameTag(obj.optString("key_param"));
                        field.setPosition(obj.optInt("shape"));
                        field.setCount(obj.optInt("editable"));
                        // getInt and getJSONArray throw JSONException when their key is missing,
                        // which sends the whole form to showEmptyState. The opt calls fall back to
                        // defaults instead.
                        field.setAttachments(obj.getJSONArray("input_req_dependency"));
                        // Type 4 rows are button groups: each string in inputValues becomes one
                        // SearchOptions entry, and the includeExpired flag on that entry serves as
                        // its selected mark, starting as false.
                        if (obj.getInt("type") == 4) {
                            JSONArray options = obj.optJSONArray("inputValues");
                            if (options != null) {
                                List<SearchOptions> optionList = new ArrayList<>();
                                for (int i = 0; i < options.length(); i++) {
                                    SearchOptions opt = new SearchOptions();
                                    opt.setName(options.optString(i));
                                    opt.setIncludeExpired(false);
                                    opt.setIncludeClosed(true);
                                    opt.setShowArchived(true);
                                    optionList.add(opt);
                                    // The option equal to the intent's category, ignoring case,
                                    // starts selected, and its row index is kept. For example,
                                    // inputValues ["Car","Others"] with category "car" marks Car
                                    // and sets selectedPosition to this row.
                                    if (opt.getName().equalsIgnoreCase(vehicleCategoryFromIntent)) {
                                        opt.setIncludeExpired(true);
                                        selectedPosition = idx;
                                    }
                                }
                                field.setOptions(optionList);
                            }
                        }
                        field.setVisible(true);
                        // Type 20 rows are photo grids. Their max_length holds "minimum,slots", so
                        // "2,6" allows six slots and, when the row is required, needs at least two
                        // to be filled.
                        if (obj.getInt("type") == 20) {
                            if (field.getCaption().equalsIgnoreCase("vehicle images")) {
                                String[] parts;
                                field.setStatusText(obj.getString("max_length"));
                                if (field.getStatusText() != null) {
                                    parts = field.getStatusText().split(",");
                                    vehicleImageLimit = Integer.parseInt(parts[0]);
                                    // A minimum of 0 is raised to 1 here only; validateAndUpload
                                    // parses the raw number again and treats 0 as no check.
                                    vehicleImageLimit = vehicleImageLimit == 0 ? 1 : vehicleImageLimit;
                                    imageSlots = Integer.parseInt(parts[1]);
                                    vehicleImagePaths = new String[imageSlots];
                                }
                            }
                            if (field.getCaption().equalsIgnoreCase("vehicle images with driver")) {
                                String[] parts;
                                field.setStatusText(obj.getString("max_length"));
                                if (field.getStatusText() != null) {
                                    parts = field.getStatusText().split(",");
                                    vehicleImageLimit = Integer.parseInt(parts[0]);
                                    vehicleImageLimit = vehicleImageLimit == 0 ? 1 : vehicleImageLimit;
                                    imageSlots = Integer.parseInt(parts[1]);
                                    driverImagePaths = new String[imageSlots];
                                }
                            }
                        }
                        formFields.add(field);
                    }
                }
                // Shows the list and submit button even when the JSON array has no entries.
                showRecyclerView();
                if (formFields.size() > 0) {
                    uploadedImages = new String[formFields.size()];
                }
                // Sized to the row count so every row index has a value slot.
                formValues = new String[formFields.size()];
                if (vehicleCategoryFromIntent != null) {
                    // Pre-fills the category row from the intent and sets its title to match, so
                    // validation sees it as already answered.
                    formValues[selectedPosition] = vehicleCategoryFromIntent;
                }
                formFields.get(selectedPosition).setTitle(vehicleCategoryFromIntent);
                // The adapter receives the row list itself, so title and option changes made in
                // these callbacks are seen by the adapter when it rebinds.
                fieldAdapter = new ServiceFieldAdapter(context, "VASDriverScreen", formFields, pendingIntent, new ServiceFieldAdapter.FieldActionListener() {
                    @Override
                    public void onImageClick(int position, int idx, ImageView imgView) {
                        selectedFieldPosition = position;
                        selectedImageSlot = idx;
                        activeImageView = imgView;
                        String imagePath = "";
                        // Any caption other than "vehicle images" is routed to the driver array,
                        // the same rule onActivityResult uses.
                        if (formFields.get(position).getCaption().equalsIgnoreCase("vehicle images")) {
                            imagePath = vehicleImagePaths[selectedImageSlot];
                        } else {
                            imagePath = driverImagePaths[selectedImageSlot];
                        }
                        if (imagePath != null && !imagePath.isEmpty()) {
                            openImagePreview(0, imagePath, 3);
                        } else {
                            if (AppUtils.isLocationEnabled(context)) {
                                checkLocationPermission();
                                showPhotoSourceDialog();
                            } else {
                                checkLocationPermission();
                            }
                        }
                    }

                    @Override
                    public void onValueClick(String title, int position, TextView target, JSONArray jsonArray, JSONArray key_param_array) {
                        try {
                            // The caption is lowercased and then compared ignoring case, so
                            // matching does not depend on how the JSON spells the caption.
                            String key = formFields.get(position).getCaption().toLowerCase();
                            if (key.equalsIgnoreCase("make")) {
                                // key_param_array lists the rows this one depends on as 1-based
                                // row numbers, so ["1","3"] checks formValues[0] and
                                // formValues[2]. The first empty one shows "Please " plus that
                                // row's description and stops before any dialog opens.
                                for (int i = 0; i < key_param_array.length(); i++) {
                                    int foundPosition = Integer.parseInt(key_param_array.getString(i));
                                    if (TextUtils.isEmpty(formValues[foundPosition - 1]) || formValues[foundPosition - 1] == null) {
                                        AppUtils.showToastText(context, "Please " + formFields.get(foundPosition - 1).getDescription());
                                        return;
                                    }
                                    if (formFields.get(foundPosition - 1).getCaption().toLowerCase().equalsIgnoreCase("vehicle category")) {
                                        vehicleCategory = formValues[foundPosition - 1];
                                    }
                                    if (formFields.get(foundPosition - 1).getCaption().toLowerCase().equalsIgnoreCase("year")) {
                                        year = formValues[foundPosition - 1];
                                    }
                                }
                                // For category Others there is no list to pick from, so a
                                // free-text dialog takes the make. It cannot be cancelled, so it
                                // closes only through confirm.
                                if (vehicleCategory.toLowerCase().equalsIgnoreCase("Others")) {
                                    manualInputDialog = new EditTextDialog(context, "Make", target, new EditTextDialog.OnConfirmListener() {
                                        @Override
                                        public void onConfirm(String text, TextView view) {
                                            view.setText(text);
                                            formValues[position] = text;
                                            formFields.get(position).setTitle(text);
                                            manualInputDialog.dismiss();
                                        }
                                    });
                                    manualInputDialog.setCancelable(false);
                                    manualInputDialog.show();
                                } else {
                                    // Mode 2 asks for makes filtered by category and year.
                                    optionsDialog = new SelectionDialog(context, 2, title, target, vehicleCategory, year, new SelectionDialog.ItemSelectListener() {
                                        @Override
                                        public void onItemSelect(TextView target, String text, int index) {
                                            optionsDialog.dismiss();
                                            target.setText(text);
                                            formValues[position] = text;
                                            formFields.get(position).setTitle(text);

                                            // Clears variant and model, both on screen and in the
                                            // stored values, so an earlier choice cannot outlive a
                                            // change of make.
                                            for (int i = 0; i < formFields.size(); i++) {
                                                View updateView = formFields.get(i).getIconView();
                                                if (formFields.get(i).getCaption().toLowerCase().equalsIgnoreCase("variant")) {
                                                    if (updateView instanceof TextView) {
                                                        ((TextView) updateView).setText("");
                                                    }
                                                    if (updateView instanceof EditText) {
                                                        ((EditText) updateView).setText("");
                                                    }
                                                    formValues[i] = "";
                                                    formFields.get(i).setTitle("");
                                                }
                                                if (formFields.get(i).getCaption().toLowerCase().equalsIgnoreCase("model")) {
                                                    if (updateView instanceof TextView) {
                                                        ((TextView) updateView).setText("");
                                                    }
                                                    if (updateView instanceof EditText) {
                                                        ((EditText) updateView).setText("");
                                                    }
                                                    formValues[i] = "";
                                                    formFields.get(i).setTitle("");
                                                }
                                            }
                                        }
                                    });
                                    optionsDialog.show();
                                }
                            } else if (key.equalsIgnoreCase("model")) {
                                for (int i = 0; i < key_param_array.length(); i++) {
                                    int foundPosition = Integer.parseInt(key_param_array.getString(i));
                                    if (TextUtils.isEmpty(formValues[foundPosition - 1]) || formValues[foundPosition - 1] == null) {
                                        AppUtils.showToastText(context, "Please " + formFields.get(foundPosition - 1).getDescription());
                                        return;
                                    }
                                    if (formFields.get(foundPosition - 1).getCaption().toLowerCase().equalsIgnoreCase("vehicle category")) {
                                        vehicleCategory = formValues[foundPosition - 1];
                                    }
                                    if (formFields.get(foundPosition - 1).getCaption().toLowerCase().equalsIgnoreCase("year")) {
                                        year = formValues[foundPosition - 1];
                                    }
                                    if (formFields.get(foundPosition - 1).getCaption().toLowerCase().equalsIgnoreCase("make")) {
                                        make = formValues[foundPosition - 1];
                                    }
                                }
                                if (vehicleCategory.toLowerCase().equalsIgnoreCase("Others")) {
                                    manualInputDialog = new EditTextDialog(context, "Model", target, new EditTextDialog.OnConfirmListener() {
                                        @Override
                                        public void onConfirm(String text, TextView view) {
                                            view.setText(text);
                                            formValues[position] = text;
                                            formFields.get(position).setTitle(text);
                                            manualInputDialog.dismiss();
                                        }
                                    });
                                    manualInputDialog.setCancelable(false);
                                    manualInputDialog.show();
                                } else {
                                    // Mode 1 asks for models filtered by category, year and make.
                                    optionsDialog = new SelectionDialog(context, 1, title, target, vehicleCategory, year, make, new SelectionDialog.ItemSelectListener() {
                                        @Override
                                        public void onItemSelect(TextView target, String text, int index) {
                                            optionsDialog.dismiss();
                                            target.setText(text);
                                            formValues[position] = text;
                                            formFields.get(position).setTitle(text);

                                            for (int i = 0; i < formFields.size(); i++) {
                                                View updateView = formFields.get(i).getIconView();
                                                if (formFields.get(i).getCaption().toLowerCase().equalsIgnoreCase("variant")) {
                                                    if (updateView instanceof TextView) {
                                                        ((TextView) updateView).setText("");
                                                    }
                                                    if (updateView instanceof EditText) {
                                                        ((EditText) updateView).setText("");
                                                    }
                                                    formValues[i] = "";
                                                    formFields.get(i).setTitle("");
                                                }
                                            }
                                        }
                                    });
                                    optionsDialog.show();
                                }
                            } else if (key.equalsIgnoreCase("variant")) {
                                for (int i = 0; i < key_param_array.length(); i++) {
                                    int foundPosition = Integer.parseInt(key_param_array.getString(i));
                                    if (TextUtils.isEmpty(formValues[foundPosition - 1]) || formValues[foundPosition - 1] == null) {
                                        AppUtils.showToastText(context, "Please " + formFields.get(foundPosition - 1).getDescription());
                                        return;
                                    }
                                    if (formFields.get(foundPosition - 1).getCaption().toLowerCase().equalsIgnoreCase("vehicle category")) {
                                        vehicleCategory = formValues[foundPosition - 1];
                                    }
                                    if (formFields.get(foundPosition - 1).getCaption().toLowerCase().equalsIgnoreCase("year")) {
                                        year = formValues[foundPosition - 1];
                                    }
                                    if (formFields.get(foundPosition - 1).getCaption().toLowerCase().equalsIgnoreCase("make")) {
                                        make = formValues[foundPosition - 1];
                                    }
                                    if (formFields.get(foundPosition - 1).getCaption().toLowerCase().equalsIgnoreCase("model")) {
                                        model = formValues[foundPosition - 1];
                                    }
                                }
                                if (vehicleCategory.toLowerCase().equalsIgnoreCase("Others")) {
                                    manualInputDialog = new EditTextDialog(context, "Variant", target, new EditTextDialog.OnConfirmListener() {
                                        @Override
                                        public void onConfirm(String text, TextView view) {
                                            view.setText(text);
                                            formValues[position] = text;
                                            formFields.get(position).setTitle(text);
                                            manualInputDialog.dismiss();
                                        }
                                    });
                                    manualInputDialog.setCancelable(false);
                                    manualInputDialog.show();
                                } else {
                                    // Mode 3 filters by category, year, make and model. The choice
                                    // is also kept in the variant field.
                                    optionsDialog = new SelectionDialog(context, 3, title, target, vehicleCategory, year, make, model, new SelectionDialog.ItemSelectListener() {
                                        @Override
                                        public void onItemSelect(TextView target, String text, int index) {
                                            optionsDialog.dismiss();
                                            target.setText(text);
                                            variant = text;
                                            formValues[position] = text;
                                            formFields.get(position).setTitle(text);
                                        }
                                    });
                                    optionsDialog.show();
                                }
                            } else {
                                // Plain single-choice list. After the pick, the row's first
                                // inputValues entry can name dependent rows, and those rows are
                                // rebound.
                                optionsDialog = new SelectionDialog(context, title, target, jsonArray, new SelectionDialog.ItemSelectListener() {
                                    @Override
                                    public void onItemSelect(TextView target, String text, int itemPos) {
                                        optionsDialog.dismiss();
                                        target.setText(text);
                                        formValues[position] = text;
                                        formFields.get(position).setTitle(text);
                                        Log.e("itemPos", "" + itemPos);
                                        JSONArray bundle = formFields.get(position).getExtras();
                                        String extrasText = bundle.optString(0);
                                        // "NA" or an empty first entry means the choice affects no
                                        // other row.
                                        if (!extrasText.equalsIgnoreCase("NA") && !extrasText.isEmpty()) {
                                            Log.e("parent", extrasText);
                                            // Comma-separated child keys, one entry per selectable option
                                            String[] deps = extrasText.split(",");
                                            Log.e("childIds", deps.toString());
                                            // 0 marks "nothing found yet". Matches are searched
                                            // only from position + 1 onward, so a real match is
                                            // never row 0 and the marker cannot clash.
                                            int firstIdx = 0;
                                            for (int i = 0; i < deps.length; i++) {
                                                String dep = deps[i];
                                                Log.e("temp childIds", dep);
                                                if (dep.equalsIgnoreCase("NA") || dep.isEmpty()) {
                                                    continue;
                                                }
                                                // Entry i belongs to option i. For example, with
                                                // "NA,insurer" and option 1 picked, insurer rows
                                                // after this one are rebound and the list scrolls to
                                                // the first of them. Rows listed for options not
                                                // picked are rebound too, without scrolling.
                                                if (itemPos == i) {
                                                    Log.e("childIds true", dep);
                                                    int start = position + 1;
                                                    for (int j = start; j < formFields.size(); j++) {
                                                        if (dep.equalsIgnoreCase(formFields.get(j).getNameTag())) {
                                                            fieldAdapter.notifyItemChanged(j);
                                                            if (firstIdx == 0) {
                                                                firstIdx = j;
                                                            }
                                                        }
                                                    }
                                                } else {
                                                    Log.e("childIds false", dep);
                                                    int start = position + 1;
                                                    for (int j = start; j < formFields.size(); j++) {
                                                        if (dep.equalsIgnoreCase(formFields.get(j).getNameTag())) {
                                                            fieldAdapter.notifyItemChanged(j);
                                                        }
                                                    }
                                                }
                                            }
                                            if (firstIdx != 0) {
                                                recyclerView.scrollToPosition(firstIdx);
                                            }
                                            recyclerView.invalidate();
                                        }
                                    }
                                });
                                optionsDialog.show();
                            }
                        } catch (Exception error) {
                            error.printStackTrace();
                        }
                    }

                    @Override
                    public void onButtonClick(View button, int position, List<SearchOptions> options, TextView caption, int mode, JSONArray colorArray, List<Button> buttons) {
                        try {
                            String key = formFields.get(position).getCaption().toLowerCase();
                            for (int i = 0; i < formFields.get(position).getOptions().size(); i++) {
                                if (button.getId() == i) {
                                    AppUtils.setButtonStyle(context, mode, buttons.get(i), colorArray.getString(i));
                                    options.get(i).setIncludeExpired(true);
                                    formValues[position] = options.get(i).getName();
                                    formFields.get(position).setTitle(options.get(i).getName());
                                } else {
                                    AppUtils.setButtonStyle(context, mode, buttons.get(i), "#D2D2D2");
                                    options.get(i).setIncludeExpired(false);
                                }
                            }
                            // button.getId() doubles as the option index here; an id outside the
                            // option list would throw.
                            caption.setText(options.get(button.getId()).getName());
                            // Stores the tapped button as the row's icon view. The clearing loops
                            // find their target views through the same getIconView slot.
                            formFields.get(position).setIconView(button);
                            formFields.get(position).setOptions(options);
                            if (key.equalsIgnoreCase("vehicle category")) {
                                for (int i = 0; i < formFields.size(); i++) {
                                    View updateView = formFields.get(i).getIconView();
                                    if (formFields.get(i).getCaption().toLowerCase().equalsIgnoreCase("make")) {
                                        if (updateView instanceof TextView) {
                                            ((TextView) updateView).setText("");
                                        }
                                        if (updateView instanceof EditText) {
                                            ((EditText) updateView).setText("");
                                        }
                                        formValues[i] = "";
                                        formFields.get(i).setTitle("");
                                    }
                                    if (formFields.get(i).getCaption().toLowerCase().equalsIgnoreCase("variant")) {
                                        if (updateView instanceof TextView) {
                                            ((TextView) updateView).setText("");
                                        }
                                        if (updateView instanceof EditText) {
                                            ((EditText) updateView).setText("");
                                        }
                                        formValues[i] = "";
                                        formFields.get(i).setTitle("");
                                    }
                                    if (formFields.get(i).getCaption().toLowerCase().equalsIgnoreCase("model")) {
                                        if (updateView instanceof TextView) {
                                            ((TextView) updateView).setText("");
                                        }
                                        if (updateView instanceof EditText) {
                                            ((EditText) updateView).setText("");
                                        }
                                        formValues[i] = "";
                                        formFields.get(i).setTitle("");
                                    }
                                }
                            }
                            recyclerView.invalidate();
                        } catch (JSONException ex) {
                            ex.printStackTrace();
                        }
                    }
                });
                // Replaces the grid manager set earlier. The view cache is sized to the row count,
                // so up to every row can stay built while off screen instead of being rebound.
                LinearLayoutManager layoutManager = new LinearLayoutManager(context);
                recyclerView.setLayoutManager(layoutManager);
                recyclerView.setItemViewCacheSize(formJson.length());
                recyclerView.setAdapter(fieldAdapter);
            } catch (JSONException ex) {
                ex.printStackTrace();
                showEmptyState();
            }
        }
    }

    /**
     * On Marshmallow and above, requests coarse location under code 1 when it is missing;
     * onRequestPermissionsResult then calls fetchLocation if it is granted. Otherwise it fetches
     * at once, so latitude and longitude are updated before this method returns.
     */
    private void checkLocationPermission() {
        if (AppUtils.isMarshmallowOrAbove()) {
            int coarsePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION);
            if (coarsePermission != PackageManager.PERMISSION_GRANTED)
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, 1);
            else fetchLocation();
        } else {
            fetchLocation();
        }
    }

    /**
     * Tries the GPS provider first and the network provider second. With location services off, it
     * shows a non-cancellable dialog that opens the system location settings instead.
     */
    private void fetchLocation() {
        if (AppUtils.isLocationEnabled(context)) {
            LocationService locationService = new LocationService(context);

            Location gpsLocation = locationService.fetchLocation(LocationManager.GPS_PROVIDER, context);
            if (gpsLocation != null) {
                latitude = gpsLocation.getLatitude();
                longitude = gpsLocation.getLongitude();
            } else {
                Location networkLocation =
                        locationService.fetchLocation(LocationManager.NETWORK_PROVIDER, context);
                if (networkLocation != null) {
                    latitude = networkLocation.getLatitude();
                    longitude = networkLocation.getLongitude();
                }
            }
            // The address lookup starts even when no fix was found, in which case it uses the
            // previous or zero coordinates.
            geocoder = new Geocoder(this, Locale.getDefault());
            // The geocoder may ask the network, so it runs off the main thread, and geoAddress
            // is set when it answers.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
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
            // The dialog's only action opens the location settings screen. Nothing re-checks
            // location when the user returns from it.
            gpsDialog = new CommonDialog(context, CommonDialog.DialogType.INFO_TYPE, getString(R.string.app_name), "Kindly enable your GPS Location", "Settings", new CommonDialog.OnConfirmListener() {
                @Override
                public void onConfirm() {
                    gpsDialog.dismiss();
                    pendingIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    context.startActivity(pendingIntent);
                }
            });
            gpsDialog.setCancelable(false);
            gpsDialog.show();
        }
    }

    /**
     * Returns true when camera, write storage (below Android 11) or record audio is not yet
     * granted, meaning a request is needed.
     */
    private boolean hasCameraPermissions() {
        return (ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED ||
                (Build.VERSION.SDK_INT < Build.VERSION_CODES.R && ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) ||
                ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED);
    }

    /**
     * Returns true when either read or write storage is missing. requestStorageAccess then asks
     * only for read access.
     */
    private boolean hasStoragePermission() {
        return (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED
        );
    }

    /**
     * Shows the form and its submit button; showEmptyState is the reverse.
     */
    private void showRecyclerView() {
        emptyText.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
        submitButton.setVisibility(View.VISIBLE);
    }

    /**
     * Adds the service id, coordinates, address and agency id to the map of uploaded values, then
     * posts it. The map's keys are the row upload keys and photo keys filled in by
     * UploadImagesTask.
     */
    private void submitFormData(HashMap<String, String> dataMap) {
        try {
            dataMap.put("vas_id", vasId);
            dataMap.put("latitude", String.valueOf(latitude));
            dataMap.put("longitude", String.valueOf(longitude));
            // geoAddress is set by a background thread in fetchLocation. It is sent as it stands
            // at this moment, which is null if no lookup has finished yet.
            dataMap.put("geo_address", geoAddress);
            dataMap.put("agency_id",
                    PrefHelper.getStringPref(AppConfig.getInstance(),
                            "login_id"));
            new JsonRequestTask(context, new JsonRequestTask.JsonResponseListener() {
                @Override
                public void onSuccess(JSONObject payload) {
                    try {
                        String statusCode = payload.getString("status");
                        String infoMessage = payload.optString("message");
                        // Only a status of "TRUE", in any case, counts as success. Any other
                        // status shows the server's message and keeps the screen open so the user
                        // can submit again.
                        if (statusCode.equalsIgnoreCase("TRUE")) {
                            AppUtils.showToastMessage(context, "Data submitted successfully");
                            // Lowers the pending-VAS counter by one but never below zero: a stored
                            // 3 becomes 2, and a stored 0 stays 0.
                            int processed = PrefHelper.getIntPref(AppConfig.getInstance(), "vasPendingCount");
                            if (processed > 0) {
                                PrefHelper.putIntPref(AppConfig.getInstance(), "vasPendingCount", --processed);
                            }
                            finish();
                        } else {
                            AppUtils.showToastMessage(context, infoMessage);
                        }
                    } catch (JSONException ex) {
                        ex.printStackTrace();
                        AppUtils.showToastMessage(context, "Parser error try again");
                    }
                }

                @Override
                public void onError(String errorMsg) {
                    AppUtils.showToastMessage(context, errorMsg);
                }
            }, dataMap, NativeLib.getAdminUrl(1), "vasDataSubmit", "POST", false, false).execute();
        } catch (Exception error) {
            error.printStackTrace();
        }
    }

    /**
     * Starts the in-app camera under request 111. Slot number selectedImageSlot + 1 is shown as
     * the image label, so slot 0 appears as "Image 1".
     */
    private void openCamera() {
        pendingIntent = new Intent(context, CameraActivityNew.class);
        pendingIntent.putExtra("isBulkCapture", allowMultipleImages);
        pendingIntent.putExtra("clickedImage", imageIndex);
        pendingIntent.putExtra("displayName", "Image " + (selectedImageSlot + 1));
        pendingIntent.putExtra("imageQuality", "100");
        pendingIntent.putExtra("compressionStatus", false);
        // The cast works because imageNames is created as an ArrayList in onCreate.
        pendingIntent.putStringArrayListExtra("imageName", (ArrayList<String>) imageNames);
        startActivityForResult(pendingIntent, 111);
    }

    /**
     * Hides the list and submit button and shows the empty text; used when the form JSON fails to
     * parse.
     */
    private void showEmptyState() {
        emptyText.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
        submitButton.setVisibility(View.GONE);
    }

    /**
     * In single mode, uses the system picker under request 112 and shows a toast when no app can
     * handle it. In multiple mode, opens the album selector under request 2000, with a limit equal
     * to the size of imageNames.
     */
    private void openGallery() {
        if (!allowMultipleImages) {
            pendingIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            try {
                startActivityForResult(pendingIntent, 112);
            } catch (ActivityNotFoundException ex) {
                Toast.makeText(this, "There are no gallery applications installed.", Toast.LENGTH_SHORT).show();
            }
        } else {
            pendingIntent = new Intent(context, AlbumSelectActivity.class);
            pendingIntent.putExtra("limit", imageNames.size());
            startActivityForResult(pendingIntent, 2000);
        }
    }

    /**
     * Wraps one path in a single-item list for the gallery screen. A nonzero editMode expects a
     * result under 111222 carrying editStatus; 0 opens a view-only preview with no result.
     */
    private void openImagePreview(int imageId, String imagePath, int editMode) {
        ArrayList<CodeLabel> mediaList = new ArrayList<>();
        CodeLabel mediaItem = new CodeLabel(imageId, imagePath);
        mediaList.add(mediaItem);
        Intent imageIntent = new Intent(context, GalleryDialogActivity.class);
        imageIntent.putParcelableArrayListExtra("files", mediaList);

        // onImageClick passes 3, so previews opened from a slot always come back through
        // onActivityResult.
        if (editMode != 0) {
            imageIntent.putExtra("editStatus", editMode);
            startActivityForResult(imageIntent, 111222);
        } else {
            startActivity(imageIntent);
        }
    }

    /**
     * Checks rows in order, turns each non-photo row into an upload item, adds one item per filled
     * photo slot, then starts the upload if a network is available. Any failed check returns
     * before the task starts, so a partial form is never sent.
     */
    private void validateAndUpload() {
        uploadItems = new ArrayList<>();
        if (formFields.size() > 0) {
            String cleanValue = "";
            for (int idx = 0; idx < formFields.size(); idx++) {
                // Empty or null titles become "", so optional blank rows are still sent;
                // UploadImagesTask then replaces "" with "NA".
                cleanValue = TextUtils.isEmpty(formFields.get(idx).getTitle()) ? "" : formFields.get(idx).getTitle();
                // Required checks run in field order. The first failure shows a prompt, calls scrollToPosition
                // with the field index and stops before anything is uploaded.
                if (formFields.get(idx).getMaxRetries() == 1) {
                    if ((!formFields.get(idx).getCaption().equalsIgnoreCase("vehicle images with driver")) && (!formFields.get(idx).getCaption().equalsIgnoreCase("vehicle images")) &&
                            (!formFields.get(idx).getCaption().equalsIgnoreCase("Driver Mobile No"))) {
                        cleanValue = formFields.get(idx).getTitle();
                        if (TextUtils.isEmpty(cleanValue)) {
                            AppUtils.showToastText(context, "Please " + formFields.get(idx).getDescription());
                            recyclerView.scrollToPosition(idx);
                            return;
                        }
                    } else {
                        // A required mobile number needs at least 10 characters and must pass
                        // AppUtils.isValidMobile. Both failures show the same "Invalid" prompt.
                        if (formFields.get(idx).getCaption().equalsIgnoreCase("Driver Mobile No")) {
                            cleanValue = formFields.get(idx).getTitle();
                            if (cleanValue.length() < 10) {
                                AppUtils.showToastText(context, "Invalid " + formFields.get(idx).getDescription());
                                recyclerView.scrollToPosition(idx);
                                return;
                            } else if (!AppUtils.isValidMobile(cleanValue)) {
                                AppUtils.showToastText(context, "Invalid " + formFields.get(idx).getDescription());
                                recyclerView.scrollToPosition(idx);
                                return;
                            }
                        } else if (formFields.get(idx).getCaption().equalsIgnoreCase("vehicle images")) {
                            String[] parts = formFields.get(idx).getStatusText().split(",");
                            int minimumCount = Integer.parseInt(parts[0]);
                            int maximumCount = Integer.parseInt(parts[1]);
                            for (int j = 0; j < minimumCount; j++) {
                                if (vehicleImagePaths[j] == null) {
                                    AppUtils.showToastMessage(context, "Minimum '" + minimumCount + "' photos required" + " for " + formFields.get(idx).getDescription());
                                    return;
                                }
                            }
                        } else if (formFields.get(idx).getCaption().equalsIgnoreCase("vehicle images with driver")) {
                            String[] parts = formFields.get(idx).getStatusText().split(",");
                            int minimumCount = Integer.parseInt(parts[0]);
                            int maximumCount = Integer.parseInt(parts[1]);
                            for (int j = 0; j < minimumCount; j++) {
                                if (driverImagePaths[j] == null) {
                                    AppUtils.showToastMessage(context, "Minimum '" + minimumCount + "' photos required" + " for " + formFields.get(idx).getDescription());
                                    return;
                                }
                            }
                        }
                    }
                }
                // Photo rows are sent through the slot loops below and the client row is not sent,
                // so neither adds a value item here.
                if ((formFields.get(idx).getCaption().equalsIgnoreCase("vehicle images with driver")) || (formFields.get(idx).getCaption().equalsIgnoreCase("vehicle images")) ||
                        (formFields.get(idx).getCaption().equalsIgnoreCase("client"))) {
                    continue;
                } else {
                    String key = formFields.get(idx).getNameTag();
                    // The row type is mapped by AppUtils.classifyCode. The final 0 is the bucket
                    // type, which matters only for type-2 file items in UploadImagesTask.
                    currentUploadItem = new RequestParam(key, cleanValue, AppUtils.classifyCode(formFields.get(idx).getSequence()), 0);
                    uploadItems.add(currentUploadItem);
                }
            }
        }
        // Each filled slot becomes a type-2 file item with bucket type 1, keyed by its slot's
        // entry in vehicleImageKeys.
        for (int i = 0; i < vehicleImagePaths.length; i++) {
            String item = vehicleImagePaths[i];
            if (item != null && item.length() > 0) {
                currentUploadItem = new RequestParam(vehicleImageKeys[i], vehicleImagePaths[i], 2, 1);
                uploadItems.add(currentUploadItem);
            }
        }
        for (int i = 0; i < driverImagePaths.length; i++) {
            String item = driverImagePaths[i];
            if (item != null && item.length() > 0) {
                currentUploadItem = new RequestParam(driverImageKeys[i], driverImagePaths[i], 2, 1);
                uploadItems.add(currentUploadItem);
            }
        }
        // With no network, only a snackbar is shown; the built items are kept in uploadItems, and
        // submitting again rebuilds them.
        if (NetworkUtils.isNetworkAvailable(context)) {
            new UploadImagesTask(uploadItems).execute();
        } else {
            AppUtils.showNetworkErrorSnackbar(context);
        }
    }

    /**
     * Uses code 101 for three permissions. The camera opens only if all three are granted; from
     * Android R on, write storage is not needed.
     */
    public void requestCameraAccess() {
        if (AppUtils.isMarshmallowOrAbove() && hasCameraPermissions()) {
            requestPermissions(new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO}, 101);
        } else {
            openCamera();
        }
    }

    /**
     * Request code 102 asks for read storage only. The gallery opens right away below Marshmallow,
     * or when both storage permissions are already held.
     */
    public void requestStorageAccess() {
        if (AppUtils.isMarshmallowOrAbove() && hasStoragePermission()) {
            requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 102);
        } else {
            openGallery();
        }
    }

    /**
     * The picker is dismissed before either permission step, so it is not left open over a
     * permission prompt or the next activity.
     */
    public void showPhotoSourceDialog() {
        pickerDialog = new PickerDialog(context, new PickerDialog.PickerListener() {
            @Override
            public void onGallery() {
                pickerDialog.dismiss();
                requestStorageAccess();
            }

            @Override
            public void onCamera() {
                pickerDialog.dismiss();
                requestCameraAccess();
            }
        });
        pickerDialog.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            super.onActivityResult(requestCode, resultCode, data);
            // Cancelled results are ignored, so the slot and its thumbnail stay as they were.
            if (resultCode == Activity.RESULT_OK) {
                if (requestCode == 111) {
                    // The camera screen returns its saved file path under "result". An empty path
                    // leaves the slot unchanged.
                    String filePath = data.getStringExtra("result");
                    if (filePath.length() > 0) {
                        // Uses the row saved by onImageClick to choose the vehicle or driver
                        // array, and the saved slot index within it.
                        if (formFields.get(selectedFieldPosition).getCaption().equalsIgnoreCase("vehicle images")) {
                            vehicleImagePaths[selectedImageSlot] = filePath;
                        } else {
                            driverImagePaths[selectedImageSlot] = filePath;
                        }
                        // Decodes a small sample of the file for the thumbnail and falls back to
                        // the placeholder icon when decoding fails.
                        Bitmap previewBitmap = AppUtils.decodeSampledBitmap(100, 100, filePath);
                        if (previewBitmap != null) {
                            activeImageView.setImageBitmap(previewBitmap);
                        } else {
                            activeImageView.setImageResource(R.drawable.image_icon);
                        }
                    } else {
                        return;
                    }
                } else if (requestCode == 112) {
                    // Resolves the picked content URI to a file path, then stamps it with
                    // "latitude,longitude" from the last fetch before storing it; for example,
                    // 0.0,0.0 is used when no fix was ever found.
                    String filePath = AppUtils.getFilePathFromUri(context, data);
                    ImageStamper.compressStampedImage(context, filePath, latitude + "," + longitude);
                    if (filePath.length() > 0) {
                        if (formFields.get(selectedFieldPosition).getCaption().equalsIgnoreCase("vehicle images"
                        )) {
                            vehicleImagePaths[selectedImageSlot] = filePath;
                        } else {
                            driverImagePaths[selectedImageSlot] = filePath;
                        }
                        Bitmap previewBitmap = AppUtils.decodeSampledBitmap(100, 100, filePath);
                        if (previewBitmap != null) {
                            activeImageView.setImageBitmap(previewBitmap);
                        } else {
                            activeImageView.setImageResource(R.drawable.image_icon);
                        }
                    } else {
                        activeImageView.setImageResource(R.drawable.image_icon);
                    }
                } else if (requestCode == 2000) {

                    // Multi-select results fill rows and uploadedImages starting at imageIndex.
                    // Each picked image is resized at quality 75 and moves the index forward by
                    // one.
                    ArrayList<Image> pickedImages = data.getParcelableArrayListExtra("images");
                    if (pickedImages.size() > 0 && formFields.size() > 0) {
                        for (Image picked : pickedImages) {
                            if (picked.path.length() > 0) {
                                String filePathNew = ImageStamper.resizeAndSaveImage(context, picked.path, 75);
                                formFields.get(imageIndex).setHint(filePathNew);
                                uploadedImages[imageIndex] = filePathNew;
                                imageIndex++;
                            }
                        }
                    }
                } else if (requestCode == 111222) {
                    // The preview screen reports what to do next: 1 opens the camera, 2 the
                    // gallery, and 3 the source picker. When location is off, it only runs the
                    // location check.
                    int status = data.getIntExtra("editStatus", 0);
                    if (AppUtils.isLocationEnabled(context)) {
                        if (status == 1) {
                            requestCameraAccess();
                        } else if (status == 2) {
                            requestStorageAccess();
                        } else if (status == 3) {
                            showPhotoSourceDialog();
                        }
                    } else {
                        checkLocationPermission();
                    }
                }
            }
        } catch (Exception error) {
            error.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        // Starts a location check, then validates at once. When permission is already granted, the
        // coordinates are refreshed before validation; otherwise the upload uses whatever
        // coordinates were already stored.
        if (view.getId() == R.id.btn_submit) {
            checkLocationPermission();
            validateAndUpload();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vas_layout);
        // context must be set before initViews, which reads the asset through it and passes it to
        // the adapter.
        context = this;
        clientRole = PrefHelper.getIntPref(AppConfig.getInstance(), "client_role");
        // Holds the launch intent here so its extras can be read, and initViews can later pass it
        // to the adapter.
        pendingIntent = getIntent();
        localStore = new YmsDatabaseHelper(context);
        // Both lists must exist before initViews: rows are added to formFields, and imageNames is
        // passed to the camera and gallery.
        formFields = new ArrayList<>();
        imageNames = new ArrayList<>();
        if (pendingIntent.hasExtra("client_name"))
            clientName = pendingIntent.getStringExtra("client_name");
        if (pendingIntent.hasExtra("contract_no"))
            contractNo = pendingIntent.getStringExtra("contract_no");
        if (pendingIntent.hasExtra("reg_no"))
            regNo = pendingIntent.getStringExtra("reg_no");
        if (pendingIntent.hasExtra("vas_id"))
            vasId = pendingIntent.getStringExtra("vas_id");
        if (pendingIntent.hasExtra("service_desc"))
            serviceDesc = pendingIntent.getStringExtra("service_desc");
        if (pendingIntent.hasExtra("vehicle_category"))
            vehicleCategoryFromIntent = pendingIntent.getStringExtra("vehicle_category");
        // The login id later forms part of the upload folder path in UploadImagesTask.
        loginId =
                PrefHelper.getStringPref(AppConfig.getInstance(),
                        "login_id");
        initViews();
    }

    /**
     * Maps each request code back to its action: 1 fetches location, 101 opens the camera, and 102
     * opens the gallery. A denial under 101 or 102 does nothing further.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 1:
                if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    fetchLocation();
                    AppUtils.showToastText(context, "Location permission enabled");
                } else {
                    AppUtils.showToastText(context, "Please allow location permission");
                }
                return;
            case 101:
                // All three results must be granted, except the second (write storage), which is
                // ignored from Android R on; this matches the permissions listed in
                // requestCameraAccess.
                if (grantResults.length == 3 && grantResults[0] == PackageManager.PERMISSION_GRANTED && (grantResults[1] == PackageManager.PERMISSION_GRANTED || Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) && grantResults[2] == PackageManager.PERMISSION_GRANTED) {
                    openCamera();
                }
                return;
            case 102:
                if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    openGallery();
                }
                return;
        }
    }

    /**
     * Reads the whole form asset into one UTF-8 string. The buffer is sized by available() and
     * filled with a single read call, and the method returns null when the asset cannot be opened
     * or read.
     */
    public String readPickupJson() {
        String json = null;
        try {
            InputStream is = context.getAssets().open("driver_pickup_drop.json");
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            json = new String(buffer, "UTF-8");
        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }
        return json;
    }

    /**
     * Runs the upload off the main thread. It turns each item into an entry in a key-to-value map,
     * where a file item's value becomes its uploaded location, and then passes the map to
     * submitFormData on success.
     */
    private class UploadImagesTask extends AsyncTask<Void, Void, HashMap<String, String>> {

        /**
         * Built up by doInBackground and returned from it. An "Error" key marks failure for
         * onPostExecute.
         */
        private HashMap<String, String> uploadResults = new HashMap<>();
        private String lastUploadedPath;
        private List<RequestParam> items;

        UploadImagesTask(List<RequestParam> itemList) {
            this.items = itemList;
        }

        @Override
        protected HashMap<String, String> doInBackground(Void... voids) {
            try {
                // Folder prefix for every upload: YMS/YARD/VAS_DRIVER/ followed by loginId/ and
                // vasId/, each ending with a slash.
                StringBuilder serverPathBuilder = new StringBuilder();
                serverPathBuilder.append("YMS");
                serverPathBuilder.append("/");
                serverPathBuilder.append("YARD");
                serverPathBuilder.append("/");
                serverPathBuilder.append("VAS_DRIVER");
                serverPathBuilder.append("/");
                serverPathBuilder.append(loginId);
                serverPathBuilder.append("/");
                serverPathBuilder.append(vasId);
                serverPathBuilder.append("/");
                String serverPath = serverPathBuilder.toString();

                // Items are processed in list order. The first missing file stops the loop, so
                // uploads already made stay in place and the remaining items are skipped.
                for (RequestParam item : items) {
                    File uploadFile;
                    String key = item.getKey();
                    String value = item.getValue();
                    int type = item.getType();
                    int imageType = item.getBucketType();

                    switch (type) {
                        case 2:
                            uploadFile = new File(value);
                            String ext = value.substring(value.lastIndexOf(".") + 1);
                            if (uploadFile.exists()) {
                                String filename = uploadFile.getName();
                                // Keeps the extension including its dot, so a key of front_image
                                // and photo.jpg give front_image-<timestamp>.jpg. A name without a
                                // dot makes lastIndexOf return -1 and substring throw, and the
                                // outer catch turns that into an Error entry.
                                filename = filename.substring(filename.lastIndexOf("."));
                                filename = key + "-" + AppUtils.getFileTimestamp() + filename;
                                // Bucket type 1 stores what the public upload returns. Other types
                                // store the folder path plus the file name instead.
                                if (imageType == 1) {
                                    lastUploadedPath = S3ImageUploader.uploadToPublicBucket(context, uploadFile, serverPath, filename);
                                    uploadResults.put(key, lastUploadedPath);
                                } else {
                                    lastUploadedPath = S3ImageUploader.uploadToPrivateBucket(context, uploadFile, serverPath, filename);
                                    uploadResults.put(key, serverPath + filename);
                                }
                            } else {
                                // Ends the task at once with an Error entry, which onPostExecute
                                // reports as a failed upload.
                                uploadResults.put("Error", "File not found - Error");
                                return uploadResults;
                            }
                            break;
                        default:
                            // Blank values are sent as "NA" rather than empty.
                            if (value.length() <= 0) value = "NA";
                            uploadResults.put(key, value);
                            break;
                    }
                }
            } catch (Exception error) {
                error.printStackTrace();
                uploadResults.put("Error", "Failed to upload. Try again");
            }

            return uploadResults;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shows a non-cancellable progress dialog before the background work starts;
            // onPostExecute dismisses it.
            progressDialog = ProgressHud.show(context, "Image upload...", true, false);
        }

        @Override
        protected void onPostExecute(HashMap<String, String> stringStringHashMap) {
            super.onPostExecute(stringStringHashMap);
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            // An empty map, which happens when there were no items, is treated as a failure like
            // an Error entry. Otherwise the map goes to submitFormData.
            if (stringStringHashMap.size() == 0 || stringStringHashMap.containsKey("Error")) {
                AppUtils.showToastMessage(context, "Failed to upload. Try again");
            } else {
                submitFormData(stringStringHashMap);
            }
        }
    }
}
