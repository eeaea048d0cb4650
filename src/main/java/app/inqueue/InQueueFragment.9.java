package app.inqueue;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.telvotia.app.yms.R;
import com.telvotia.app.yms.screen.AppConfig;
import com.telvotia.app.yms.widgets.CustomBottomAppBar;

import app.ui.ClientListAdapter;
import adapters.RequestsAdapter2;
import app.dialogs.CommonDialog;
import app.dialogs.ProgressHud;
import app.audit.model.RequestParam;
import app.audit.model.VehicleDetails;
import tasks.AsyncTaskBase;
import app.upload.S3ImageUploader;
import util.AppUtils;
import util.ImageStamper;
import util.PrefHelper;
import util.YmsDatabaseHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Request codes must stay distinct, because onActivityResult routes each result by its code alone.
 */
public class InQueueFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, TextWatcher {

    private static final int REQUEST_CAMERA_PERMISSION = 101;
    private static final int REQUEST_STORAGE_PERMISSION = 102;
    private static final int PICK_IMAGE_REQUEST = 112;
    private static final int REQUEST_IMAGE_CAPTURE = 111;
    private static final int ACTION_CAPTURED = 115;
    private static final int REPLACEMENT_CAPTURED = 116;

    private ImageView fieldImage;
    private ViewGroup contactSearchFrame;
    private TextView headerText;
    int clientId = 0;
    protected String loginId;
    private ScrollView contentScroll;
    private LinearLayout contentLayout;
    private TextView countView;
    private TextView countText;
    private ImageView clientRefreshIcon;
    private TextView emptyView, emptyView2;
    List<VehicleDetails> items;

    private RecyclerView recyclerView;

    private RequestsAdapter2 adapter;
    YmsDatabaseHelper categoryProvider;
    Context context;
    protected CustomBottomAppBar bottomAppBar;
    private EditText regInput, engineInput, contractInput, contractNoEdit;
    private Button submitButton, closeButton;

    private int entryCount;
    private String[] answers;
    protected Bundle savedArguments;

    private List<VehicleDetails> allItems;
    private String filterKeyword;

    public SwipeRefreshLayout refreshLayout;

    private String storagePath;
    private String baseUrl;
    protected String requestType;
    protected String loginRole;

    protected String dateTime;
    protected String ymsId;
    private TextView chargeLabel, chargeLabel2;
    private TextView actionTextView;
    protected TextView countText1;

    private TextView dateLabel;

    private LinearLayout filterBar;
    private TextView cancelButton;
    private Button submitButton2, cancelButton2;
    private LinearLayout clientDropdownLayout;
    private EditText clientSearchEdit;
    private Button exitButton;
    private boolean shouldLoad;
    boolean isPostRepoMode;
    private boolean isRepoMode;

    private int pageSize;
    private int pageNumber;
    private boolean isRms;
    private int rmsClientId;
    private String altValue;
    private ClientListAdapter clientListAdapter;

    private String currentFilter, defaultFilter;
    private ScrollView filterScroll;
    private boolean hasRegisterData;

    /**
     * Context is captured here, and onCreateView uses it for the database helper, so attach has to
     * run first.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        setHasOptionsMenu(true);
        context = activity;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        regInput.setHint(this.getResources().getString(R.string.search));
        // Role "0" with client 3 shows the search form instead of the list and loads nothing.
        if (loginRole.equalsIgnoreCase("0") && clientId == 3) {
            headerText.setText(R.string.inqueue_search);
            countText.setVisibility(View.GONE);
            countView.setVisibility(View.GONE);
            contentScroll.setVisibility(View.VISIBLE);
            refreshLayout.setVisibility(View.GONE);
            regInput.setVisibility(View.INVISIBLE);
            emptyView.setVisibility(View.GONE);
        } else if (clientId == 5 && requestType.equalsIgnoreCase("ve") && !PrefHelper.getBooleanPref(AppConfig.getInstance(), "is_yms_register_" + clientId)) {
            headerText.setText(R.string.inqueue_search);
            countText.setVisibility(View.GONE);
            countView.setVisibility(View.GONE);
            refreshLayout.setVisibility(View.GONE);
            regInput.setVisibility(View.INVISIBLE);
            emptyView.setVisibility(View.GONE);
            filterScroll.setVisibility(View.VISIBLE);
            if (PrefHelper.getBooleanPref(AppConfig.getInstance(), "is_yms_filter_" + clientId)) {
                bottomAppBar.setVisibility(View.GONE);
            }
        } else {
            // The list loads only when the "isLoad" argument allows it. A missing argument counts
            // as true.
            if (shouldLoad) {
                refreshData();
            }
        }
        // Register data passed in the arguments is parsed whatever branch ran above.
        if (currentFilter.length() > 0) {
            hasRegisterData = true;
            parseLeadResponse(currentFilter);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any exception in result handling, including a null data intent, is caught and only
        // printed.
        try {
            super.onActivityResult(requestCode, resultCode, data);
            // Cancelled or failed results are ignored for every request code.
            if (resultCode == Activity.RESULT_OK) {
                String selectedItem;
                switch (requestCode) {
                    case REQUEST_IMAGE_CAPTURE:
                        // The "result" extra holds the captured image path. It is stored at the
                        // current entry slot, then shown as a 100x100 sampled preview.
                        selectedItem = data.getStringExtra("result");
                        if (selectedItem.length() > 0) {
                            answers[entryCount] = selectedItem;
                            Bitmap bitmap = AppUtils.decodeSampledBitmap(100, 100, selectedItem);
                            if (bitmap != null) {
                                fieldImage.setImageBitmap(bitmap);
                                return;
                            }
                        }
                        // An empty path or an image that cannot be decoded falls back to the
                        // placeholder icon.
                        fieldImage.setImageResource(R.drawable.image_icon);
                        return;
                    case PICK_IMAGE_REQUEST:
                        // A gallery pick is resolved to a file path, and a resized copy is saved
                        // and used in place of the original.
                        String filePath = AppUtils.getFilePathFromUri(context, data);
                        selectedItem = ImageStamper.resizeAndSaveImage(context, filePath, 75);
                        if (selectedItem.length() > 0) {
                            answers[entryCount] = selectedItem;
                            Bitmap bitmap = AppUtils.decodeSampledBitmap(100, 100, answers[entryCount]);
                            if (bitmap != null) {
                                fieldImage.setImageBitmap(bitmap);
                                return;
                            }
                        }
                        fieldImage.setImageResource(R.drawable.image_icon);
                        return;
                    case ACTION_CAPTURED:
                        markExitCompleted(data);
                        return;
                    case REPLACEMENT_CAPTURED:
                        updateEntryStatus(data);
                        return;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setListener(AuditActions.AuditActionListener listener) {
        this.listener = listener;
    }

    private AuditActions.AuditActionListener listener;

    public void requestCameraPermission() {
        // On Marshmallow and above, permissions are requested only when hasCameraPermissions()
        // returns true. Otherwise the camera opens directly.
        if (AppUtils.isMarshmallowOrAbove() && hasCameraPermissions()) {
            requestPermissions(new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    REQUEST_CAMERA_PERMISSION);
        } else {
            openCamera();
        }
    }

    public void showErrorDialog(Context context, String withProgress) {
        // The dialog is kept in a field so the confirm callback can dismiss it. A second call
        // replaces the field.
        downloadDialog = new CommonDialog(context, CommonDialog.DialogType.ERROR_TYPE, context.getString(R.string.app_name), withProgress, "OK", new CommonDialog.OnConfirmListener() {
            @Override
            public void onConfirm() {
                downloadDialog.dismiss();
            }
        });
        downloadDialog.show();
    }

    private CommonDialog downloadDialog;

    public void requestStoragePermission() {
        // Same pattern as the camera: the request is made only on Marshmallow and above when
        // hasStoragePermissions() returns true, otherwise the gallery opens.
        if (AppUtils.isMarshmallowOrAbove() && hasStoragePermissions()) {
            requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                    REQUEST_STORAGE_PERMISSION);
        } else {
            pickFromGallery();
        }
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup container, Bundle bundle) {
        View view = layoutInflater.inflate(R.layout.fragment_in_queue, container, false);
        try {
            categoryProvider = new YmsDatabaseHelper(context);
            savedArguments = getArguments();
            if (savedArguments != null && savedArguments.containsKey("login_id")) {
                loginId = savedArguments.getString("login_id");
            }
            if (savedArguments != null && savedArguments.containsKey("req_type")) {
                requestType = savedArguments.getString("req_type");
            }
            // The request type is written to preferences on every creation, even when the argument
            // is absent.
            PrefHelper.putStringPref(AppConfig.getInstance(), "req_type", requestType);

            clientId = PrefHelper.getIntPref(AppConfig.getInstance(), "client_role");
            storagePath = PrefHelper.getStringPref(AppConfig.getInstance(), "client_name");
            loginRole = PrefHelper.getStringPref(AppConfig.getInstance(), "login_role");
            // Loading defaults to true unless the arguments carry "isLoad" set to false.
            shouldLoad = savedArguments == null || !savedArguments.containsKey("isLoad") || savedArguments.getBoolean("isLoad");
            isPostRepoMode = PrefHelper.getBooleanPref(AppConfig.getInstance(), "is_advanced_yms");
            isRepoMode = PrefHelper.getIntPref(AppConfig.getInstance(), "yard_authorization") == 1;
            if (savedArguments != null && savedArguments.containsKey("register_data")) {
                currentFilter = savedArguments.getString("register_data");
            }
            isRms = PrefHelper.getBooleanPref(AppConfig.getInstance(), "is_RMS");
            rmsClientId = 0;
            altValue = "ALL";

            // The default filter preference is consumed once. It is cleared right after reading,
            // so a later recreation falls back to no default.
            String dFil = PrefHelper.getStringPref(AppConfig.getInstance(), "inqueue_filter_type");
            if (!dFil.isEmpty()) {
                defaultFilter = dFil;
                PrefHelper.putStringPref(AppConfig.getInstance(), "inqueue_filter_type", "");
            }
            // Views must be bound before any listener or label call below, because those use the
            // bound fields.
            bindViews(view);

            clientSearchEdit.addTextChangedListener(new android.text.TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // This guard skips filtering after the fragment is detached or before the
                    // dropdown is bound.
                    if (!isAdded() || clientDropdownLayout == null) return;

                    if (clientDropdownLayout.getVisibility() == View.VISIBLE) {
                        // Filter only when list is visible
                        if (isRms) {
                            clientListAdapter.getFilter().filter(s.toString());
                        } else {
                            adapter.getFilter().filter(s.toString());
                        }
                    }
                }

                @Override
                public void afterTextChanged(android.text.Editable s) {
                }
            });
            refreshValueLabel();
            if (loginRole.equalsIgnoreCase("1")) {
                adjustCountLayout();
            } else {
                applyCompactLayout();
            }
            updateFilterLabel();

            dateLabel.setOnClickListener(this);
            emptyView2.setOnClickListener(this);
            clientDropdownLayout.setOnClickListener(this);
            filterBar.setOnClickListener(this);
            clientRefreshIcon.setOnClickListener(this);
            cancelButton.setOnClickListener(this);
            submitButton2.setOnClickListener(this);
            cancelButton2.setOnClickListener(this);
            closeButton.setOnClickListener(this);
            chargeLabel2.setOnClickListener(this);
            actionTextView.setOnClickListener(this);

            refreshLayout.setOnRefreshListener(this);

            exitButton.setOnClickListener(this);
            engineInput.addTextChangedListener(this);
            contractNoEdit.addTextChangedListener(this);
            contractInput.addTextChangedListener(this);
            submitButton.setOnClickListener(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return view;
    }

    /**
     * Replaces the whole list with pending requests (status "0") and shows them.
     */
    private class LoadListTask extends AsyncTaskBase<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            apiClient = ProgressHud.show(context, "", true, false);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            items = new ArrayList<>();
            // The special-code flag applies only when not in RMS mode.
            boolean isSpecialCode = !isRms && AppUtils.isSpecialCode(clientId);
            // Registered clients, and "ra" requests in post-repo mode, load page 0 of pageSize
            // rows. Other cases load every matching row at once.
            if (PrefHelper.getBooleanPref(AppConfig.getInstance(), "is_yms_register_" + clientId) || (isPostRepoMode && requestType.equalsIgnoreCase("ra"))) {
                pageNumber = 0;
                items = categoryProvider.getPagedRequestsByStatus(requestType, "0", pageSize, pageNumber, isSpecialCode);
            } else {
                items = categoryProvider.getRequestsByTypeAndStatus(requestType, "0", isSpecialCode);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if (apiClient != null && apiClient.isShowing()) {
                apiClient.dismiss();
            }
            showResults(items);
        }
    }

    /**
     * Appends the page at the current pageNumber to the list built by LoadListTask. The caller
     * must advance pageNumber first, or the same rows are added again.
     */
    private class AppendListTask extends AsyncTaskBase<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            boolean isSpecialCode = !isRms && AppUtils.isSpecialCode(clientId);
            items.addAll(categoryProvider.getPagedRequestsByStatus(requestType, "0", pageSize, pageNumber, isSpecialCode));
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            updateCounts(items);
        }
    }

    /**
     * One progress HUD is shared by the load and upload tasks, so each dismisses it only if it is
     * still showing.
     */
    private ProgressHud apiClient;

    /**
     * Uploads the image parameters and collects every parameter as key to value. On success the
     * map is posted as a repo release request.
     */
    private class ImageUploadTask extends AsyncTask<Void, Void, HashMap<String, String>> {
        private HashMap<String, String> results;
        private String uploadedUrl;
        private List<RequestParam> uploads;

        ImageUploadTask(List<RequestParam> list) {
            results = new HashMap<>();
            uploads = list;
        }

        @Override
        protected HashMap<String, String> doInBackground(Void... voids) {
            try {
                // Uploads go under baseUrl + dateTime/ymsId/requestType/. For example, "d/" + "T"
                // + "/7/ra/" gives "d/T/7/ra/".
                String folderPath = baseUrl + dateTime + "/" + ymsId + "/" + requestType + "/";
                for (RequestParam param : uploads) {
                    String key = param.getKey();
                    String filePath = param.getValue();
                    int valueType = param.getType();
                    int bucketType = param.getMode();
                    // Type 2 with a non-empty path is a file upload. Every other parameter passes
                    // through as its value, or "NA" when empty.
                    if (valueType == 2 && filePath.length() > 0) {
                        File file = new File(filePath);
                        filePath = filePath.substring(filePath.lastIndexOf(".") + 1);
                        if (file.exists()) {
                            String name = file.getName();
                            // The extension keeps its dot. A name with no dot makes substring
                            // throw, and that ends in the upload-failed error. For example, key
                            // "rc" and "a.jpg" give "rc-<timestamp>.jpg".
                            name = name.substring(name.lastIndexOf("."));
                            String fileName = key + "-" + AppUtils.getFileTimestamp() + name;
                            // For mode 1 (public bucket) the URL returned by the uploader is
                            // stored. For any other mode the stored value is the object path,
                            // folder plus file name.
                            if (bucketType == 1) {
                                uploadedUrl = S3ImageUploader.uploadToPublicBucket(context, file, folderPath, fileName);
                                results.put(key, uploadedUrl);
                            } else {
                                uploadedUrl = S3ImageUploader.uploadToPrivateBucket(context, file, folderPath, fileName);
                                results.put(key, folderPath + fileName);
                            }
                        } else {
                            // A missing file stops the loop. The "Error" key then blocks the
                            // submit in onPostExecute.
                            results.put("Error", "File not found - Error");
                            break;
                        }
                    } else {
                        if (filePath.length() <= 0) {
                            filePath = "NA";
                        }
                        results.put(key, filePath);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                results.put("Error", "Failed to upload. Try again");
            }
            return results;
        }

        @Override
        protected void onPostExecute(HashMap<String, String> map) {
            super.onPostExecute(map);
            if (apiClient != null && apiClient.isShowing()) {
                apiClient.dismiss();
            }
            // The presence of any "Error" entry aborts the request. Partial results are not sent.
            if (map.containsKey("Error")) {
                AppUtils.showToastText(context, "Failed to upload. Try again");
            } else {
                requestRepoRelease("post/repoReleaseRequest", map);
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            apiClient = ProgressHud.show(context, "Image upload...", true, false);
        }
    }
}
