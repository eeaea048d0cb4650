/*
 * Builds a vehicle cleaning form from the bundled cleaning.json asset and shows it in a
 * RecyclerView through ServiceFieldAdapter. Field values the user picks are kept in two parallel
 * places: itemValues and each ServiceJobState title. Pre- and post-cleaning photos from the camera
 * or gallery go into preImagePaths and postImagePaths. The slot being filled is recorded in
 * selectedItemPos, selectedImageIndex and targetImageView when a thumbnail is tapped, and is read
 * back in onActivityResult. On submit, validateAndUpload checks mandatory fields and minimum photo
 * counts, UploadImagesTask uploads the photos to S3 in the background, and submitData posts every
 * value with latitude, longitude and the geocoded address.
 */
package com.telvotia.app.yms.vas.ui;

import android.Manifest;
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
import android.os.Parcelable;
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

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.darsh.multipleimageselect.activities.AlbumSelectActivity;
import com.telvotia.app.yms.R;
import com.telvotia.app.yms.screen.AppConfig;
import com.telvotia.app.yms.screen.CameraActivityNew;
import com.telvotia.app.yms.screen.GalleryDialogActivity;
import com.telvotia.app.yms.screen.NativeLib;

import vas.adapter.ServiceFieldAdapter;
import app.dialogs.CommonDialog;
import app.dialogs.EditTextDialog;
import app.dialogs.PickerDialog;
import app.dialogs.ProgressHud;
import app.dialogs.SelectionDialog;
import app.servicejob.ServiceJobState;
import app.location.service.LocationService;
import com.darsh.multipleimageselect.models.Image;
import app.audit.model.CodeLabel;
import app.audit.model.RequestParam;
import app.audit.model.SearchOptions;
import app.network.JsonRequestTask;
import app.network.NetworkUtils;
import app.upload.S3ImageUploader;
import util.AppUtils;
import util.ImageStamper;
import util.PrefHelper;
import util.YmsDatabaseHelper;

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
 * Acts as its own click listener for the submit button; the back image has a separate listener
 * that only finishes the activity.
 */
public class VASCleaningActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Request codes for the permission requests, matched in onRequestPermissionsResult alongside
     * the location request code 1 used by checkLocationPermission.
     */
    private static final int CAMERA_PERMISSION = 101;
    private static final int GALLERY_PERMISSION = 102;
    /**
     * One slot per pre-cleaning photo, sized from the second number in the field's max_length; a
     * null slot counts as empty. Being static, the array is shared by every instance of this
     * activity.
     */
    private static String[] preImagePaths;
    /**
     * Same as preImagePaths, but for the post-cleaning image field; any image tap on a field not
     * captioned pre-cleaning writes here.
     */
    private static String[] postImagePaths;
    /**
     * Static so the anonymous listener can dismiss the dialog it belongs to.
     */
    private static PickerDialog permissionDialog;
    /**
     * One entry per config field, in the same order as items, holding the chosen text; dependency
     * checks read it by the 1-based positions listed in a field's extras.
     */
    public static String[] itemValues;
    Geocoder geocoder;
    List<Address> addresses;
    /**
     * Both counts are overwritten by whichever image field is parsed last; validateAndUpload
     * re-parses each field's own status text instead of reading these.
     */
    private int minImageCount;
    private int imageCount;
    private String regNo;
    private boolean bulkCapture;
    private EditTextDialog otherInputDialog;
    private SelectionDialog optionDialog;
    /**
     * Index of the type-4 field that has an option matching preselectedCategory; it stays 0 when
     * nothing matches, so the category is then written to the first field.
     */
    private int focusIndex;
    private RecyclerView recyclerView;
    private JSONArray cleaningConfig;
    private List<ServiceJobState> items;
    private ServiceFieldAdapter adapter;
    /**
     * Set in onImageClick and read in onActivityResult to choose which array slot receives the
     * returned path.
     */
    private int selectedImageIndex;
    private int selectedItemPos;
    private String makeValue = "";
    private String modelValue = "";
    private String yearValue = "";
    private String variantValue = "";
    private String vehicleCategory = "";
    private String vasId;
    private String preselectedCategory = "";
    private Intent intent;
    /**
     * Advances once for each image returned by the multi-select picker, and is passed to the
     * camera as clickedImage.
     */
    private int imageIndex;
    private int maxImages = 20;
    private String[] imageNames;
    private List<String> imageNameList;
    private Button submitButton;
    private ImageView backImage;
    /**
     * Thumbnail view of the tapped slot; onActivityResult draws the returned image into it.
     */
    private ImageView targetImageView;
    private YmsDatabaseHelper sessionHelper;
    private CommonDialog gpsDialog;
    private ProgressHud progressDialog;
    private Context context;
    /**
     * Rebuilt on each validateAndUpload call: form values first, then pre-cleaning images, then
     * post-cleaning images.
     */
    private List<RequestParam> uploadItems;
    private RequestParam lastUploadItem;
    private int clientRole;
    private String contractNo;
    private String clientName;
    private String loginId;
    private String serviceDesc;
    /**
     * These stay 0.0 until fetchLocation gets a fix; they are sent as strings in submitData and
     * stamped onto gallery images.
     */
    protected double longitude;
    protected double latitude;
    protected TextView serviceText;
    protected TextView emptyText;
    /**
     * Written from the geocoder's background thread; it stays null until a lookup returns an
     * address.
     */
    private String geoAddress;
    /**
     * Slots 0 to 3 of the matching path array map to the front, rear, left and right keys used as
     * upload keys and S3 file name prefixes.
     */
    String[] preImageKeys = { "pre_front_image", "pre_rear_image", "pre_left_image", "pre_right_image" };
    String[] postImageKeys = { "post_front_image", "post_rear_image", "post_left_image", "post_right_image" };

    /**
     * Wires the views, parses the config into ServiceJobState items, and builds the adapter whose
     * listener handles image taps, list choices and button choices. It must run after items,
     * context and preselectedCategory are set in onCreate.
     */
    private void setupViews() {
        recyclerView = findViewById(R.id.recycler_view);
        // This one-column grid manager is replaced by a LinearLayoutManager once the adapter is
        // ready.
        GridLayoutManager layoutManager = new GridLayoutManager(getApplicationContext(), 1);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setHasFixedSize(true);

        submitButton = findViewById(R.id.btn_submit);
        submitButton.setOnClickListener(this);

        serviceText = findViewById(R.id.txt_top_service);
        serviceText.setText(serviceDesc);

        emptyText = findViewById(R.id.txt_empty);

        backImage = findViewById(R.id.img_back);
        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // An asset that reads as an empty string skips everything below, leaving the list without
        // an adapter.
        String result = readConfigFile();
        if (result.length() > 0) {
            try {
                // The array is also kept in cleaningConfig so its length can size the view cache
                // later.
                JSONArray cleaningJson = cleaningConfig = new JSONArray(result);
                if (cleaningJson.length() > 0) {
                    int i = 0;
                    while (true) {
                        int size = cleaningJson.length();
                        String[] sizes;
                        int parsedMin;
                        int parsedCount;
                        if (i >= size) {
                            break;
                        }

                        JSONObject jsonObject = cleaningJson.getJSONObject(i);
                        ServiceJobState field = new ServiceJobState();
                        // The getInt and getJSONArray keys must exist; a missing one throws
                        // JSONException, which skips the adapter and shows the empty state. Keys
                        // read with opt fall back to empty or zero.
                        field.setOrderIndex(jsonObject.getInt("position"));
                        field.setMaxRetries(jsonObject.getInt("mandatory_field"));
                        field.setSequence(jsonObject.getInt("type"));
                        // A display_name of "NA" in any letter case becomes an empty label.
                        String label = jsonObject.optString("display_name").equalsIgnoreCase("NA") ? "" : jsonObject.optString("display_name");
                        field.setDescription(label);
                        field.setCaption(jsonObject.optString("hidden_name"));
                        field.setRank(jsonObject.optInt("input_text_type"));
                        field.setFooter(jsonObject.optString("bg_normal_color"));
                        // Missing arrays become empty arrays, so later readers such as
                        // extras.optString(0) always get an array.
                        field.setItems(jsonObject.optJSONArray("bg_press_color") != null ? jsonObject.optJSONArray("bg_press_color") : new JSONArray());
                        field.setExtras(jsonObject.optJSONArray("inputValues") != null ? jsonObject.optJSONArray("inputValues") : new JSONArray());
                        field.setNameTag(jsonObject.optString("key_param"));
                        field.setPosition(jsonObject.optInt("shape"));
                        field.setCount(jsonObject.optInt("editable"));
                        field.setAttachments(jsonObject.getJSONArray("input_req_dependency"));

                        // Type 4 fields become button rows, one SearchOptions per entry in
                        // inputValues. Each option starts with the flag from setIncludeExpired
                        // false, and that flag is set only for the option that is chosen.
                        if (jsonObject.getInt("type") == 4) {
                            JSONArray optJSONArray = jsonObject.optJSONArray("inputValues");
                            if (optJSONArray != null) {
                                List<SearchOptions> options = new ArrayList<>();
                                for (int j = 0; j < optJSONArray.length(); j++) {
                                    SearchOptions state = new SearchOptions();
                                    state.setName(optJSONArray.optString(j));
                                    state.setIncludeExpired(false);
                                    state.setIncludeClosed(true);
                                    state.setShowArchived(true);
                                    options.add(state);
                                    // A case-insensitive match with the category passed in the
                                    // launch intent preselects that option and records this
                                    // field's index in focusIndex.
                                    if (state.getName().equalsIgnoreCase(preselectedCategory)) {
                                        state.setIncludeExpired(true);
                                        focusIndex = i;
                                    }
                                }
                                field.setOptions(options);
                            }
                        }
                        field.setVisible(true);

                        // Type 20 image fields carry max_length as "min,count". For example, "0,4"
                        // gives minImageCount 1 (zero is raised to one) and a four-slot path
                        // array, while "2,6" gives 2 and six slots.
                        if (jsonObject.getInt("type") == 20) {
                            if (field.getCaption().equalsIgnoreCase("pre-cleaning vehicle images")) {
                                field.setStatusText(jsonObject.getString("max_length"));
                                if (field.getStatusText() != null) {
                                    sizes = field.getStatusText().split(",");
                                    parsedMin = Integer.parseInt(sizes[0]);
                                    if (parsedMin == 0) {
                                        parsedMin = 1;
                                    }
                                    minImageCount = parsedMin;
                                    parsedCount = Integer.parseInt(sizes[1]);
                                    imageCount = parsedCount;
                                    preImagePaths = new String[parsedCount];
                                }
                            }
                            // Same parsing as the pre-cleaning branch, but it sizes
                            // postImagePaths.
                            if (field.getCaption().equalsIgnoreCase("post-cleaning vehicle images")) {
                                field.setStatusText(jsonObject.getString("max_length"));
                                if (field.getStatusText() != null) {
                                    sizes = field.getStatusText().split(",");
                                    parsedMin = Integer.parseInt(sizes[0]);
                                    if (parsedMin == 0) {
                                        parsedMin = 1;
                                    }
                                    minImageCount = parsedMin;
                                    parsedCount = Integer.parseInt(sizes[1]);
                                    imageCount = parsedCount;
                                    postImagePaths = new String[parsedCount];
                                }
                            }
                        }
                        items.add(field);
                        ++i;
                    }
                }

                // Shows the list and submit button before the adapter exists; a later
                // JSONException switches to the empty state.
                showList();

                if (items.size() > 0) {
                    imageNames = new String[items.size()];
                }

                // Sized to match items so field positions index both arrays in the same way.
                itemValues = new String[items.size()];
                if (preselectedCategory != null) {
                    itemValues[focusIndex] = preselectedCategory;
                }
                // Sets the title as well so validateAndUpload, which reads titles, sees the
                // preselected category.
                items.get(focusIndex).setTitle(preselectedCategory);
                adapter = new ServiceFieldAdapter(context, "VASCleaningScreen", items, intent, new ServiceFieldAdapter.FieldActionListener() {
                    @Override
                    public void onImageClick(int position, int index, ImageView iconView) {
                        // These three values must be stored before any picker opens, because the
                        // result arrives later in onActivityResult.
                        selectedItemPos = position;
                        selectedImageIndex = index;
                        targetImageView = iconView;

                        String imagePath;
                        if (items.get(position).getCaption().equalsIgnoreCase("pre-cleaning vehicle images")) {
                            imagePath = preImagePaths[selectedImageIndex];
                        } else {
                            imagePath = postImagePaths[selectedImageIndex];
                        }

                        // An empty slot starts a capture. With location on, it refreshes the
                        // location and offers camera or gallery; with location off, only the
                        // location flow runs, which ends in the GPS settings dialog. A filled slot
                        // opens the viewer in mode 3, whose result comes back as request 111222.
                        if (imagePath == null || imagePath.isEmpty()) {
                            if (AppUtils.isLocationEnabled(context)) {
                                checkLocationPermission();
                                showImageSourceDialog();
                            } else {
                                checkLocationPermission();
                            }
                        } else {
                            openImageViewer(0, imagePath, 3);
                        }
                    }

                    @Override
                    public void onValueClick(final String hint, final int position, final TextView textView, JSONArray array, JSONArray extras) {
                        try {
                            String caption = items.get(position).getCaption().toLowerCase();
                            if ("make".equalsIgnoreCase(caption)) {

                                // extras hold 1-based positions of fields that must be filled
                                // first. For example, ["1","3"] checks itemValues[0] and
                                // itemValues[2], and the first empty one shows "Please " followed
                                // by its description and stops.
                                for (int i = 0; i < extras.length(); i++) {
                                    int pos = Integer.parseInt(extras.getString(i));
                                    if (TextUtils.isEmpty(itemValues[pos - 1]) || itemValues[pos - 1] == null) {
                                        AppUtils.showToastText(context, "Please " + items.get(pos - 1).getDescription());
                                        return;
                                    } else {
                                        if (items.get(pos - 1).getCaption().toLowerCase().equalsIgnoreCase("vehicle category")) {
                                            vehicleCategory = itemValues[pos - 1];
                                        }
                                        if (items.get(pos - 1).getCaption().toLowerCase().equalsIgnoreCase("year")) {
                                            yearValue = itemValues[pos - 1];
                                        }
                                    }
                                }

                                // With category Others, make is typed freely, because no list is
                                // offered for that category.
                                if (vehicleCategory.toLowerCase().equalsIgnoreCase("Others")) {
                                    otherInputDialog = new EditTextDialog(context, "Make", textView, new EditTextDialog.OnConfirmListener() {
                                        @Override
                                        public void onConfirm(String input, TextView textView) {
                                            textView.setText(input);
                                            itemValues[position] = input;
                                            items.get(position).setTitle(input);
                                            otherInputDialog.dismiss();
                                        }
                                    });
                                    otherInputDialog.setCancelable(false);
                                    otherInputDialog.show();

                                } else {
                                    // Mode 2 lists makes filtered by category and year.
                                    optionDialog = new SelectionDialog(context, 2, hint, textView, vehicleCategory, yearValue, new SelectionDialog.ItemSelectListener() {
                                        @Override
                                        public void onItemSelect(final TextView textView, String displayValue, int pos) {
                                            optionDialog.dismiss();

                                            textView.setText(displayValue);
                                            itemValues[position] = displayValue;
                                            items.get(position).setTitle(displayValue);

                                            // A new make clears model and variant, both in the
                                            // stored values and in any view held for them, since
                                            // their lists depend on the make.
                                            for (int i = 0; i < items.size(); i++) {
                                                View dependentView = items.get(i).getIconView();
                                                if (items.get(i).getCaption().toLowerCase().equalsIgnoreCase("variant")) {
                                                    if (dependentView instanceof TextView) {
                                                        ((TextView) dependentView).setText("");
                                                    }
                                                    if (dependentView instanceof EditText) {
                                                        ((EditText) dependentView).setText("");
                                                    }
                                                    itemValues[i] = "";
                                                    items.get(i).setTitle("");
                                                }
                                                if (items.get(i).getCaption().toLowerCase().equalsIgnoreCase("model")) {
                                                    if (dependentView instanceof TextView) {
                                                        ((TextView) dependentView).setText("");
                                                    }
                                                    if (dependentView instanceof EditText) {
                                                        ((EditText) dependentView).setText("");
                                                    }
                                                    itemValues[i] = "";
                                                    items.get(i).setTitle("");
                                                }
                                            }
                                        }
                                    });
                                    optionDialog.show();
                                }

                            } else if ("model".equalsIgnoreCase(caption)) {

                                for (int i = 0; i < extras.length(); i++) {
                                    int pos = Integer.parseInt(extras.getString(i));
                                    if (TextUtils.isEmpty(itemValues[pos - 1]) || itemValues[pos - 1] == null) {
                                        AppUtils.showToastText(context, "Please " + items.get(pos - 1).getDescription());
                                        return;
                                    } else {
                                        if (items.get(pos - 1).getCaption().toLowerCase().equalsIgnoreCase("vehicle category")) {
                                            vehicleCategory = itemValues[pos - 1];
                                        }
                                        if (items.get(pos - 1).getCaption().toLowerCase().equalsIgnoreCase("year")) {
                                            yearValue = itemValues[pos - 1];
                                        }
                                        if (items.get(pos - 1).getCaption().toLowerCase().equalsIgnoreCase("make")) {
                                            makeValue = itemValues[pos - 1];
                                        }
                                    }
                                }

                                if (vehicleCategory.toLowerCase().equalsIgnoreCase("Others")) {

                                    otherInputDialog = new EditTextDialog(context, "Model", textView, new EditTextDialog.OnConfirmListener() {
                                        @Override
                                        public void onConfirm(String input, TextView textView) {
                                            textView.setText(input);
                                            itemValues[position] = input;
                                            items.get(position).setTitle(input);
                                            otherInputDialog.dismiss();
                                        }
                                    });
                                    otherInputDialog.setCancelable(false);
                                    otherInputDialog.show();

                                } else {
                                    // Mode 1 lists models for the given category, year and make.
                                    optionDialog = new SelectionDialog(context, 1, hint, textView, vehicleCategory, yearValue, makeValue, new SelectionDialog.ItemSelectListener() {
                                        @Override
                                        public void onItemSelect(final TextView textView, String displayValue, int pos) {
                                            optionDialog.dismiss();

                                            textView.setText(displayValue);
                                            itemValues[position] = displayValue;
                                            items.get(position).setTitle(displayValue);

                                            // A new model clears only the variant, which is the
                                            // one value below it in the chain.
                                            for (int i = 0; i < items.size(); i++) {
                                                View dependentView = items.get(i).getIconView();
                                                if (items.get(i).getCaption().toLowerCase().equalsIgnoreCase("variant")) {
                                                    if (dependentView instanceof TextView) {
                                                        ((TextView) dependentView).setText("");
                                                    }
                                                    if (dependentView instanceof EditText) {
                                                        ((EditText) dependentView).setText("");
                                                    }
                                                    itemValues[i] = "";
                                                    items.get(i).setTitle("");
                                                }
                                            }
                                        }
                                    });
                                    optionDialog.show();
                                }

                            } else if ("variant".equalsIgnoreCase(caption)) {
                                for (int i = 0; i < extras.length(); i++) {
                                    int pos = Integer.parseInt(extras.getString(i));
                                    if (TextUtils.isEmpty(itemValues[pos - 1]) || itemValues[pos - 1] == null) {
                                        AppUtils.showToastText(context, "Please " + items.get(pos - 1).getDescription());
                                        return;
                                    } else {
                                        if (items.get(pos - 1).getCaption().toLowerCase().equalsIgnoreCase("vehicle category")) {
                                            vehicleCategory = itemValues[pos - 1];
                                        }
                                        if (items.get(pos - 1).getCaption().toLowerCase().equalsIgnoreCase("year")) {
                                            yearValue = itemValues[pos - 1];
                                        }
                                        if (items.get(pos - 1).getCaption().toLowerCase().equalsIgnoreCase("make")) {
                                            makeValue = itemValues[pos - 1];
                                        }
                                        if (items.get(pos - 1).getCaption().toLowerCase().equalsIgnoreCase("model")) {
                                            modelValue = itemValues[pos - 1];
                                        }
                                    }
                                }
                                if (vehicleCategory.toLowerCase().equalsIgnoreCase("Others")) {

                                    otherInputDialog = new EditTextDialog(context, "Variant", textView, new EditTextDialog.OnConfirmListener() {
                                        @Override
                                        public void onConfirm(String input, TextView textView) {
                                            textView.setText(input);
                                            itemValues[position] = input;
                                            items.get(position).setTitle(input);
                                            otherInputDialog.dismiss();
                                        }
                                    });
                                    otherInputDialog.setCancelable(false);
                                    otherInputDialog.show();

                                } else {
                                    optionDialog = new SelectionDialog(context, 3, hint, textView, vehicleCategory, yearValue, makeValue, modelValue, new SelectionDialog.ItemSelectListener() {
                                        @Override
                                        public void onItemSelect(TextView textView, String displayValue, int pos) {
                                            optionDialog.dismiss();

                                            textView.setText(displayValue);
                                            // variantValue is set here only, from the list choice;
                                            // typed input for Others does not update it.
                                            variantValue = displayValue;
                                            itemValues[position] = displayValue;
                                            items.get(position).setTitle(displayValue);
                                        }
                                    });
                                    optionDialog.show();
                                }

                            } else {
                                // Plain list built from the field's own array, with no dependency
                                // check.
                                optionDialog = new SelectionDialog(context, hint, textView, array, new SelectionDialog.ItemSelectListener() {
                                    @Override
                                    public void onItemSelect(TextView textView, String displayValue, int pos) {
                                        optionDialog.dismiss();

                                        textView.setText(displayValue);
                                        itemValues[position] = displayValue;
                                        items.get(position).setTitle(displayValue);
                                        Log.e("itemPos", "" + pos);

                                        // Refresh the dependent child fields listed for each option after this field
                                        JSONArray extras = items.get(position).getExtras();
                                        // The first extras entry is a comma-separated list of
                                        // child name tags, one per option index. For example,
                                        // "A,NA,B" with pos 2 rebinds the rows tagged B after this
                                        // field and scrolls to the first one, while rows tagged A
                                        // are rebound without scrolling.
                                        String parent = extras.optString(0);
                                        if (!parent.equalsIgnoreCase("NA") && !parent.isEmpty()) {
                                            Log.e("parent", parent);
                                            String[] split = parent.split(",");
                                            Log.e("childIds", split.toString());
                                            int scrollIndex = 0;
                                            int index = 0;
                                            for (String tempNo : split) {
                                                Log.e("temp childIds", tempNo);
                                                // An "NA" or empty entry has no child, but index
                                                // still advances at the bottom of the loop so that
                                                // entries stay aligned with option positions.
                                                if (!tempNo.equalsIgnoreCase("NA") && !tempNo.isEmpty()) {
                                                    if (pos == index) {

                                                        Log.e("childIds true", tempNo);

                                                        // Only rows after the changed field are searched for
                                                        // its children.
                                                        for (int i = position + 1; i < items.size(); i++) {

                                                            if (tempNo.equalsIgnoreCase(items.get(i).getNameTag())) {
                                                                adapter.notifyItemChanged(i);
                                                                // Keeps the first matching row. Since i is at least
                                                                // position + 1, which is at least 1, a scrollIndex
                                                                // of 0 means nothing matched.
                                                                if (scrollIndex == 0) {
                                                                    scrollIndex = i;
                                                                }
                                                            }
                                                        }

                                                    } else {
                                                        Log.e("childIds false", tempNo);
                                                        for (int i = position + 1; i < items.size(); i++) {
                                                            if (tempNo.equalsIgnoreCase(items.get(i).getNameTag())) {
                                                                adapter.notifyItemChanged(i);
                                                            }
                                                        }
                                                    }

                                                }
                                                index++;
                                            }
                                            if (scrollIndex != 0) {
                                                recyclerView.scrollToPosition(scrollIndex);
                                            }
                                            recyclerView.invalidate();
                                        }
                                    }
                                });
                                optionDialog.show();
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onButtonClick(View view, int position, List<SearchOptions> options, TextView textView, int colorCode, JSONArray jsonArray, List<Button> mButtonList) {
                        try {
                            String caption = items.get(position).getCaption().toLowerCase();
                            for (int i = 0; i < items.get(position).getOptions().size(); i++) {
                                if (view.getId() == i) {
                                    AppUtils.setButtonStyle(context, colorCode, mButtonList.get(i), jsonArray.getString(i));
                                    options.get(i).setIncludeExpired(true);
                                    itemValues[position] = options.get(i).getName();
                                    items.get(position).setTitle(options.get(i).getName());
                                } else {
                                    AppUtils.setButtonStyle(context, colorCode, mButtonList.get(i), "#D2D2D2");
                                    options.get(i).setIncludeExpired(false);
                                }
                            }
                            // view.getId() is also used directly as the index into options.
                            textView.setText(options.get(view.getId()).getName());

                            // Keeps the clicked button as this field's icon view, so the clearing
                            // code below and in the pickers can reach it.
                            items.get(position).setIconView(view);
                            items.get(position).setOptions(options);

                            // A category change clears make, model and variant, because each of
                            // those pickers filters by category.
                            if (caption.equalsIgnoreCase("vehicle category")) {
                                for (int i = 0; i < items.size(); i++) {
                                    View dependentView = items.get(i).getIconView();
                                    if (items.get(i).getCaption().toLowerCase().equalsIgnoreCase("make")) {
                                        if (dependentView instanceof TextView) {
                                            ((TextView) dependentView).setText("");
                                        }
                                        if (dependentView instanceof EditText) {
                                            ((EditText) dependentView).setText("");
                                        }
                                        itemValues[i] = "";
                                        items.get(i).setTitle("");
                                    }
                                    if (items.get(i).getCaption().toLowerCase().equalsIgnoreCase("variant")) {
                                        if (dependentView instanceof TextView) {
                                            ((TextView) dependentView).setText("");
                                        }
                                        if (dependentView instanceof EditText) {
                                            ((EditText) dependentView).setText("");
                                        }
                                        itemValues[i] = "";
                                        items.get(i).setTitle("");
                                    }
                                    if (items.get(i).getCaption().toLowerCase().equalsIgnoreCase("model")) {
                                        if (dependentView instanceof TextView) {
                                            ((TextView) dependentView).setText("");
                                        }
                                        if (dependentView instanceof EditText) {
                                            ((EditText) dependentView).setText("");
                                        }
                                        itemValues[i] = "";
                                        items.get(i).setTitle("");
                                    }
                                }
                            }
                            recyclerView.invalidate();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });

                // Cache size equals the config entry count, so rows scrolled off screen can be
                // kept in the cache instead of being rebound.
                int itemCount = cleaningConfig.length();
                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
                recyclerView.setLayoutManager(linearLayoutManager);
                recyclerView.setItemViewCacheSize(itemCount);
                recyclerView.setAdapter(adapter);

            } catch (JSONException e) {
                e.printStackTrace();
                showEmptyState();
            }
        }
    }

    /**
     * Below Android M, or when coarse location is already granted, it reads the location straight
     * away. Otherwise it requests it with code 1, and onRequestPermissionsResult calls
     * fetchLocation on grant.
     */
    private void checkLocationPermission() {
        if (!AppUtils.isMarshmallowOrAbove() || ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            fetchLocation();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, 1);
        }
    }

    /**
     * Tries GPS first and falls back to the network provider. If both return null, latitude and
     * longitude keep their previous values (0.0 at first), and geocoding still runs with them.
     */
    private void fetchLocation() {
        if (AppUtils.isLocationEnabled(context)) {
            LocationService locationService = new LocationService(VASCleaningActivity.this);

            Location location = locationService.fetchLocation(LocationManager.GPS_PROVIDER, VASCleaningActivity.this);
            if (location != null) {
                latitude = location.getLatitude();
                longitude = location.getLongitude();
            } else {
                location = locationService.fetchLocation(LocationManager.NETWORK_PROVIDER, VASCleaningActivity.this);
                if (location != null) {
                    latitude = location.getLatitude();
                    longitude = location.getLongitude();
                }
            }

            geocoder = new Geocoder(VASCleaningActivity.this, Locale.getDefault());
            // The geocoder may ask the network, so it runs off the main thread, and geoAddress
            // is set when it answers.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // An IOException or an empty result leaves geoAddress as it was.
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
            // With location services off, a dialog that cannot be cancelled sends the user to the
            // system location settings.
            gpsDialog = new CommonDialog(context, CommonDialog.DialogType.INFO_TYPE, getString(R.string.app_name), "Kindly enable your GPS Location", "Settings", new CommonDialog.OnConfirmListener() {

                @Override
                public void onConfirm() {
                    gpsDialog.dismiss();
                    intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    context.startActivity(intent);
                }
            });
            gpsDialog.setCancelable(false);
            gpsDialog.show();
        }
    }

    private boolean hasCameraPermissions() {
        // Returns true when at least one of camera, write storage (below Android 11) or audio is
        // not granted, and that is when requestCameraPermission asks for all three.
        return ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED ||
                (Build.VERSION.SDK_INT < Build.VERSION_CODES.R && ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) ||
                ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Returns true when either read or write storage is not granted.
     */
    private boolean hasGalleryPermissions() {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED;
    }

    private void showList() {
        emptyText.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
        submitButton.setVisibility(View.VISIBLE);
    }

    /**
     * Adds the job id, coordinates, address and agency id to the uploaded values and posts them.
     * Only a status of "TRUE" (any case) counts as success; it decrements the pending count and
     * closes the screen.
     */
    private void submitData(HashMap<String, String> uploadData) {
        try {
            uploadData.put("vas_id", vasId);
            uploadData.put("latitude", String.valueOf(latitude));
            uploadData.put("longitude", String.valueOf(longitude));
            uploadData.put("geo_address", geoAddress);
            // The agency id comes from the stored login_id preference.
            uploadData.put("agency_id", PrefHelper.getStringPref(AppConfig.getInstance(), "login_id"));

            JsonRequestTask task = new JsonRequestTask(context, new JsonRequestTask.JsonResponseListener() {
                @Override
                public void onSuccess(JSONObject object) {
                    try {
                        String status = object.getString("status");
                        String message = object.optString("message");

                        if (status.equalsIgnoreCase("TRUE")) {
                            AppUtils.showToastMessage(context, "Data submitted successfully");
                            int count = PrefHelper.getIntPref(AppConfig.getInstance(), "vasPendingCount");
                            // The count never goes below zero; at 0 it is left unchanged.
                            if (count > 0) {
                                --count;
                                PrefHelper.putIntPref(AppConfig.getInstance(), "vasPendingCount", count);
                            }
                            finish();
                        } else {
                            // On a non-TRUE status the server message is shown and the screen
                            // stays open, so the user can submit again.
                            AppUtils.showToastMessage(context, message);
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
            }, uploadData, NativeLib.getAdminUrl(1), "vasDataSubmit", "POST", false, false);
            // Runs asynchronously; the success and error callbacks handle the outcome.
            task.execute(new Void[0]);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts the custom camera; its result arrives as request 111 with the saved file path in the
     * "result" extra.
     */
    private void openCamera() {
        intent = new Intent(context, CameraActivityNew.class);
        intent.putExtra("isBulkCapture", bulkCapture);
        intent.putExtra("clickedImage", imageIndex);
        // The label is 1-based: slot 0 shows "Image 1".
        intent.putExtra("displayName", "Image " + (selectedImageIndex + 1));
        intent.putExtra("imageQuality", "100");
        intent.putExtra("compressionStatus", false);
        intent.putStringArrayListExtra("imageName", (ArrayList<String>) imageNameList);
        startActivityForResult(intent, 111);
    }

    private void showEmptyState() {
        emptyText.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
        submitButton.setVisibility(View.GONE);
    }

    /**
     * A single pick uses the system picker and returns as 112. Bulk mode opens the album picker,
     * limited to the size of imageNameList, and returns as 2000.
     */
    private void openGallery() {
        if (!bulkCapture) {
            intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            try {
                startActivityForResult(intent, 112);
            } catch (ActivityNotFoundException e) {
                // With no app to handle the pick intent, a toast is shown instead of crashing.
                Toast.makeText(VASCleaningActivity.this, "There are no gallery applications installed.", Toast.LENGTH_SHORT).show();
            }
        } else {
            intent = new Intent(context, AlbumSelectActivity.class);
            intent.putExtra("limit", imageNameList.size());
            startActivityForResult(intent, 2000);
        }
    }

    /**
     * Shows a single image in the gallery dialog. Mode 0 only views it; any other mode is passed
     * as editStatus, and the choice comes back as request 111222.
     */
    private void openImageViewer(int id, String path, int mode) {
        List<CodeLabel> images = new ArrayList<>();

        images.add(new CodeLabel(id, path));

        Intent intent = new Intent(context, GalleryDialogActivity.class);
        intent.putParcelableArrayListExtra("files", (ArrayList<? extends Parcelable>) images);

        if (mode == 0) {
            startActivity(intent);
        } else {
            intent.putExtra("editStatus", mode);
            startActivityForResult(intent, 111222);
        }
    }

    /**
     * Checks mandatory fields in list order and stops at the first failure with a message. It then
     * builds uploadItems and starts UploadImagesTask only when the network is available.
     */
    private void validateAndUpload() {
        uploadItems = new ArrayList<>();
        String fieldValue = "";

        if (items.size() > 0) {
            for (int i = 0; i < items.size(); i++) {
                fieldValue = TextUtils.isEmpty(items.get(i).getTitle()) ? "" : items.get(i).getTitle();
                // A value of 1, read from mandatory_field, marks the field as required.
                if (items.get(i).getMaxRetries() == 1) {
                    if (items.get(i).getCaption().equalsIgnoreCase("pre-cleaning vehicle images") || items.get(i).getCaption().equalsIgnoreCase("post-cleaning vehicle images")) {
                        if (items.get(i).getCaption().equalsIgnoreCase("pre-cleaning vehicle images")) {
                            // The minimum is parsed raw here, with no raise from 0. For "2,4",
                            // slots 0 and 1 must both hold paths, and a photo only in slot 2 does
                            // not satisfy it; "0,4" requires none.
                            String[] sizes = items.get(i).getStatusText().split(",");
                            int minCount = Integer.parseInt(sizes[0]);
                            Integer.parseInt(sizes[1]);

                            for (int k = 0; k < minCount; k++) {
                                if (preImagePaths[k] == null) {
                                    AppUtils.showToastMessage(context, "Minimum '" + minCount + "' photos required for " + items.get(i).getDescription());
                                    return;
                                }
                            }
                        } else if (items.get(i).getCaption().equalsIgnoreCase("post-cleaning vehicle images")) {
                            String[] sizes = items.get(i).getStatusText().split(",");
                            int minCount = Integer.parseInt(sizes[0]);
                            Integer.parseInt(sizes[1]);

                            for (int k = 0; k < minCount; k++) {
                                if (postImagePaths[k] == null) {
                                    AppUtils.showToastMessage(context, "Minimum '" + minCount + "' photos required for " + items.get(i).getDescription());
                                    return;
                                }
                            }
                        }
                    } else {
                        // For a required non-image field, an empty title shows "Please " with its
                        // description and scrolls to that row.
                        fieldValue = items.get(i).getTitle();
                        if (TextUtils.isEmpty(fieldValue)) {
                            AppUtils.showToastText(context, "Please " + items.get(i).getDescription());
                            recyclerView.scrollToPosition(i);
                            return;
                        }
                    }
                }
                // Image fields and the client field are not sent as values. Optional fields are
                // sent even when empty, and UploadImagesTask turns those empty values into "NA".
                if (!items.get(i).getCaption().equalsIgnoreCase("post-cleaning vehicle images")
                        && !items.get(i).getCaption().equalsIgnoreCase("pre-cleaning vehicle images")
                        && !items.get(i).getCaption().equalsIgnoreCase("client")) {
                    // The upload type comes from classifyCode applied to the config "type", and
                    // bucket 0 marks a plain value.
                    lastUploadItem = new RequestParam(items.get(i).getNameTag(), fieldValue, AppUtils.classifyCode(items.get(i).getSequence()), 0);
                    uploadItems.add(lastUploadItem);
                }
            }
        }

        // Only filled slots are queued, as type 2 (file) with bucket 1, under the key for their
        // slot index.
        for (int j = 0; j < preImagePaths.length; j++) {
            if (preImagePaths[j] != null && preImagePaths[j].length() > 0) {
                lastUploadItem = new RequestParam(preImageKeys[j], preImagePaths[j], 2, 1);
                uploadItems.add(lastUploadItem);
            }
        }

        for (int k = 0; k < postImagePaths.length; k++) {
            if (postImagePaths[k] != null && postImagePaths[k].length() > 0) {
                lastUploadItem = new RequestParam(postImageKeys[k], postImagePaths[k], 2, 1);
                uploadItems.add(lastUploadItem);
            }
        }

        // Without a network, nothing is uploaded and a snackbar is shown; the built list is simply
        // replaced on the next attempt.
        if (NetworkUtils.isNetworkAvailable(context)) {
            UploadImagesTask task = new UploadImagesTask(uploadItems);
            task.execute();
        } else {
            AppUtils.showNetworkErrorSnackbar(context);
        }
    }

    /**
     * Asks for camera, write storage and audio together when any of them is missing on Android M
     * or later; otherwise it opens the camera directly.
     */
    public void requestCameraPermission() {
        if (AppUtils.isMarshmallowOrAbove() && hasCameraPermissions()) {
            requestPermissions(new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO}, CAMERA_PERMISSION);
        } else {
            openCamera();
        }
    }

    /**
     * The request asks only for read storage, and the result handler expects exactly one grant.
     */
    public void requestGalleryPermission() {
        if (AppUtils.isMarshmallowOrAbove() && hasGalleryPermissions()) {
            requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, GALLERY_PERMISSION);
        } else {
            openGallery();
        }
    }

    /**
     * Offers gallery or camera; each choice dismisses the dialog and then goes through its
     * permission check.
     */
    public void showImageSourceDialog() {
        permissionDialog = new PickerDialog(context, new PickerDialog.PickerListener() {
            @Override
            public void onGallery() {
                permissionDialog.dismiss();
                requestGalleryPermission();
            }

            @Override
            public void onCamera() {
                permissionDialog.dismiss();
                requestCameraPermission();
            }
        });
        permissionDialog.show();
    }

    /**
     * Handles the results of the camera, single pick, multi pick and viewer, and ignores anything
     * not RESULT_OK. Any exception, such as missing data, is only logged.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            super.onActivityResult(requestCode, resultCode, data);

            if (resultCode == VASCleaningActivity.RESULT_OK) {
                String imagePath;
                Bitmap bitmap;

                switch (requestCode) {

                    case 111:
                        // An empty path returns early and leaves both the slot and its thumbnail
                        // unchanged.
                        imagePath = data.getStringExtra("result");

                        if (imagePath.length() <= 0) {
                            return;
                        }

                        // The tapped field's caption decides which array receives the path, at the
                        // slot index saved in onImageClick.
                        if (items.get(selectedItemPos).getCaption().equalsIgnoreCase("pre-cleaning vehicle images")) {
                            preImagePaths[selectedImageIndex] = imagePath;
                        } else {
                            postImagePaths[selectedImageIndex] = imagePath;
                        }

                        // Decodes a sampled thumbnail of about 100 by 100; if decoding fails, the
                        // default image icon is shown.
                        bitmap = AppUtils.decodeSampledBitmap(100, 100, imagePath);
                        if (bitmap != null) {
                            targetImageView.setImageBitmap(bitmap);
                        } else {
                            targetImageView.setImageResource(R.drawable.image_icon);
                        }
                        break;

                    case 112:
                        // The picked file is stamped with the current coordinates, joined as
                        // "latitude,longitude" (for example "12.5,77.6"), before the empty-path
                        // check runs.
                        imagePath = AppUtils.getFilePathFromUri(context, data);

                        ImageStamper.compressStampedImage(context, imagePath, latitude + "," + longitude);

                        // An empty path resets the thumbnail to the default icon and stores
                        // nothing.
                        if (imagePath.length() <= 0) {
                            targetImageView.setImageResource(R.drawable.image_icon);
                            return;
                        }

                        if (items.get(selectedItemPos).getCaption().equalsIgnoreCase("pre-cleaning vehicle images")) {
                            preImagePaths[selectedImageIndex] = imagePath;
                        } else {
                            postImagePaths[selectedImageIndex] = imagePath;
                        }

                        bitmap = AppUtils.decodeSampledBitmap(100, 100, imagePath);
                        if (bitmap != null) {
                            targetImageView.setImageBitmap(bitmap);
                        } else {
                            targetImageView.setImageResource(R.drawable.image_icon);
                        }
                        break;

                    // Each non-empty picked image is passed through resizeAndSaveImage, and its
                    // new path is stored both as the hint of items[imageIndex] and in imageNames,
                    // starting from the current imageIndex.
                    case 2000:
                        List<Image> selectedImages = data.getParcelableArrayListExtra("images");
                        if (selectedImages.size() > 0 && items.size() > 0) {
                            for (Image image : selectedImages) {
                                if (image.path.length() > 0) {
                                    String stampedPath = ImageStamper.resizeAndSaveImage(context, image.path, 75);
                                    items.get(imageIndex).setHint(stampedPath);
                                    imageNames[imageIndex] = stampedPath;
                                    imageIndex = imageIndex + 1;
                                }
                            }
                        }
                        break;

                    // Viewer choices: 1 retakes with the camera, 2 picks from the gallery, 3 asks
                    // which source to use. When location is off, the location flow runs instead.
                    case 111222:
                        int statusCode = data.getIntExtra("editStatus", 0);
                        if (AppUtils.isLocationEnabled(context)) {
                            if (statusCode == 1) {
                                requestCameraPermission();
                            } else if (statusCode == 2) {
                                requestGalleryPermission();
                            } else if (statusCode == 3) {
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
     * On submit the location is refreshed first, so the coordinates are current when permission is
     * already held, and then validation and upload run.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_submit) {
            checkLocationPermission();
            validateAndUpload();
        }
    }

    /**
     * Reads session values and launch extras before setupViews, because setupViews needs context
     * for the asset, items for parsing, and preselectedCategory for the initial choice.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vas_layout);
        context = this;
        clientRole = PrefHelper.getIntPref(AppConfig.getInstance(), "client_role");

        intent = getIntent();
        sessionHelper = new YmsDatabaseHelper(context);
        items = new ArrayList<>();
        imageNameList = new ArrayList<>();

        if (intent.hasExtra("client_name")) {
            clientName = intent.getStringExtra("client_name");
        }
        if (intent.hasExtra("contract_no")) {
            contractNo = intent.getStringExtra("contract_no");
        }
        if (intent.hasExtra("reg_no")) {
            regNo = intent.getStringExtra("reg_no");
        }
        if (intent.hasExtra("vas_id")) {
            vasId = intent.getStringExtra("vas_id");
        }
        if (intent.hasExtra("service_desc")) {
            serviceDesc = intent.getStringExtra("service_desc");
        }
        if (intent.hasExtra("vehicle_category")) {
            preselectedCategory = intent.getStringExtra("vehicle_category");
        }

        loginId = PrefHelper.getStringPref(AppConfig.getInstance(), "login_id");

        setupViews();
    }

    /**
     * Continues the flow a permission request interrupted: it opens the camera or gallery, or
     * fetches the location. For the camera and gallery, a denial does nothing further.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            case CAMERA_PERMISSION:
                // The camera opens only if all three requested grants come back; from Android R
                // on, write storage is not needed. A denial does nothing further.
                if (grantResults.length == 3 && grantResults[0] == PackageManager.PERMISSION_GRANTED &&
                        (grantResults[1] == PackageManager.PERMISSION_GRANTED || Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) &&
                        grantResults[2] == PackageManager.PERMISSION_GRANTED) {
                    openCamera();
                }
                break;

            // Needs exactly one result, which matches the single permission requested in
            // requestGalleryPermission.
            case GALLERY_PERMISSION:
                if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    openGallery();
                }
                break;

            // Code 1 comes from checkLocationPermission; granting it fetches the location at once.
            case 1:
                if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    fetchLocation();
                    AppUtils.showToastText(context, "Location permission enabled");
                } else {
                    AppUtils.showToastText(context, "Please allow location permission");
                }
                break;
        }
    }

    /**
     * Reads the whole cleaning.json asset into a buffer sized by available() and decodes it as
     * UTF-8. It returns null when the asset cannot be opened or read.
     */
    public String readConfigFile() {
        String filePath = "cleaning.json";
        String json = null;

        try {
            InputStream is = context.getAssets().open(filePath);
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
     * Uploads file items to S3 and gathers every item into a key-to-value map in the background.
     * The UI thread then hides the progress dialog and either reports failure or hands the map to
     * submitData.
     */
    private class UploadImagesTask extends AsyncTask<Void, Void, HashMap<String, String>> {

        private String uploadedPath;
        private HashMap<String, String> results = new HashMap<>();
        /**
         * This is the RequestParam list from validateAndUpload, which hides the activity's items
         * field inside this class.
         */
        private List<RequestParam> items;

        UploadImagesTask(List<RequestParam> items) {
            this.items = items;
        }

        @Override
        protected HashMap<String, String> doInBackground(Void... voids) {

            try {
                // S3 folder prefix built from the login id and job id, for example
                // YMS/YARD/VAS_CLEANING/ followed by the login id, the job id and a slash.
                String filePath = "YMS/YARD/VAS_CLEANING/" + loginId + "/" + vasId + "/";

                for (RequestParam item : items) {
                    String key = item.getKey();
                    String value = item.getValue();
                    int sequence = item.getType();
                    int bucket = item.getBucketType();

                    // Type 2 marks a file to upload; every other item is copied as its value, with
                    // an empty value sent as "NA".
                    if (sequence == 2) {
                        File file = new File(value);
                        value.substring(value.lastIndexOf(".") + 1);

                        // A missing file stops the loop and records an Error entry, which makes
                        // onPostExecute report failure and skip submitData.
                        if (!file.exists()) {
                            results.put("Error", "File not found - Error");
                            break;
                        }

                        String fileName = file.getName();
                        // The remote name is the key, a dash, a timestamp and the original
                        // extension, so a front photo becomes "pre_front_image-" followed by the
                        // timestamp and ".jpg".
                        fileName = key + "-" + AppUtils.getFileTimestamp() + fileName.substring(fileName.lastIndexOf("."));

                        // For the public bucket the uploader's returned path is sent; otherwise
                        // the folder plus file name is sent.
                        if (bucket == 1) {
                            uploadedPath = S3ImageUploader.uploadToPublicBucket(context, file, filePath, fileName);
                            results.put(key, uploadedPath);
                        } else {
                            uploadedPath = S3ImageUploader.uploadToPrivateBucket(context, file, filePath, fileName);
                            results.put(key, filePath + fileName);
                        }
                    } else {
                        if (value.length() <= 0) {
                            value = "NA";
                        }
                        results.put(key, value);
                    }
                }
            } catch (Exception e) {
                // Any exception during upload is recorded as an Error entry, and the values
                // gathered so far are not submitted.
                e.printStackTrace();
                results.put("Error", "Failed to upload. Try again");
                return results;
            }
            return results;
        }

        @Override
        protected void onPostExecute(HashMap<String, String> uploadData) {
            super.onPostExecute(uploadData);

            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            // An empty map also counts as failure, so a form with no fields and no photos is never
            // posted.
            if (uploadData.size() == 0 || uploadData.containsKey("Error")) {
                AppUtils.showToastMessage(context, "Failed to upload. Try again");
            } else {
                submitData(uploadData);
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = ProgressHud.show(context, "Image upload...", true, false);
        }
    }
}
