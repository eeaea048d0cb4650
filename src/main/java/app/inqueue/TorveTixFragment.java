/*
 * Shows the details of one register record fetched from the server. onCreateView reads the login
 * id from preferences and register_id from the arguments, then binds views. onActivityCreated
 * checks the network and posts both ids. On success the response fills the texts, the status
 * colour, an image grid and the upload-again button. Tapping an image opens GalleryDialogActivity
 * with that image. Tapping the button asks the host HomeScreen to navigate to destination 11 with
 * the shown register date. The context stored in onAttach serves the network check, the request
 * and navigation.
 */
package app.inqueue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.audit.model.CodeLabel;
import app.network.JsonRequestTask;
import app.network.NetworkUtils;
import app.ui.ImageUrlAdapter;
import util.AppUtils;
import util.GridSpacingDecoration;
import util.PrefHelper;

import com.telvotia.app.yms.R;
import com.telvotia.app.yms.screen.AppConfig;
import com.telvotia.app.yms.screen.GalleryDialogActivity;
import com.telvotia.app.yms.screen.HomeScreen;
import com.telvotia.app.yms.screen.NativeLib;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class TorveTixFragment extends Fragment implements View.OnClickListener {
    /**
     * Set only when the arguments hold register_id; otherwise it stays null and goes into the
     * request as null.
     */
    private String registerId;
    /**
     * The host Activity from onAttach; onClick casts it to HomeScreen, so the fragment must be
     * hosted there.
     */
    private Context context;
    protected Bundle fragmentArgs;
    private String loginId;
    private TextView registerIdText;
    private TextView registerDateText;
    private TextView entryCountText;
    private TextView exitCountText;
    private TextView imagesText;
    private ImageUrlAdapter imageAdapter;
    private TextView registerStatusText;
    private TextView verifiedOnText;
    private TextView remarksText;
    private RecyclerView imagesRecyclerView;
    private LinearLayout imagesLayout;
    private Button uploadAgainButton;
    private List<String> imageUrls;

    /**
     * Without a network the request is skipped and only a snackbar is shown, so the views keep
     * their layout defaults.
     */
    private void loadDetails() {
        if (NetworkUtils.isNetworkAvailable(context)) {
            requestDetails();
        } else {
            AppUtils.showNetworkErrorSnackbar(context);
        }
    }

    /**
     * Multiplies by screen density and truncates, e.g. 1 dp at density 2.75 gives 2 px.
     */
    private int dpToPx(Context context, int dp) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) ((float) dp * density);
    }

    /**
     * Runs after onCreateView, so the views are already bound when the request is started.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);
        loadDetails();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.context = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View itemView = inflater.inflate(R.layout.fragment_notification_detail, container, false);
        // Sent as userId in every request made from this view.
        loginId = PrefHelper.getStringPref(AppConfig.getInstance(), "login_id");
        fragmentArgs = getArguments();
        if (fragmentArgs != null) {
            if (fragmentArgs.containsKey("register_id")) {
                registerId = fragmentArgs.getString("register_id");
            }
        }

        bindViews(itemView);

        // bindViews must run first; otherwise uploadAgainButton is null here.
        uploadAgainButton.setOnClickListener(this);

        return itemView;
    }

    private void bindViews(View itemView) {
        registerIdText = (TextView) itemView.findViewById(R.id.txt_registerid);
        registerDateText = (TextView) itemView.findViewById(R.id.txt_registerdate);
        entryCountText = (TextView) itemView.findViewById(R.id.txt_vehicle_entrycount);
        exitCountText = (TextView) itemView.findViewById(R.id.txt_vehicle_exitcount);
        imagesText = (TextView) itemView.findViewById(R.id.txt_images);
        registerStatusText = (TextView) itemView.findViewById(R.id.txt_registerstatus);
        verifiedOnText = (TextView) itemView.findViewById(R.id.txt_verifiedon);
        remarksText = (TextView) itemView.findViewById(R.id.txt_remarks);
        uploadAgainButton = (Button) itemView.findViewById(R.id.btn_uploadagain);
        imagesLayout = (LinearLayout) itemView.findViewById(R.id.layout_images);
        imagesRecyclerView = itemView.findViewById(R.id.recycler_view);
    }

    /**
     * Sends userId and register_id by POST to admin URL 1 and runs the task with an empty Void
     * array. Exceptions thrown while building or starting it are only printed.
     */
    private void requestDetails() {
        try {
            HashMap<String, String> params = new HashMap<>();
            params.put("userId", loginId);
            params.put("register_id", registerId);
            new JsonRequestTask(context, new JsonRequestTask.JsonResponseListener() {
                @Override
                public void onSuccess(JSONObject responseJson) {
                    try {
                        // The screen is filled only when response_status is true and
                        // torveTixData is an object. A true status without that object
                        // changes nothing. A false status shows the server message, or "Data is
                        // empty" if there is none.
                        if (responseJson.optBoolean("response_status")) {
                            JSONObject torveTixDataJson = responseJson.optJSONObject("torveTixData");
                            if (torveTixDataJson != null) {
                                showDetails(torveTixDataJson);
                            }

                        } else {
                            String msg = "Data is empty";
                            if (responseJson.has("message")) {
                                msg = responseJson.getString("message");
                            }

                            // The success path toasts through getActivity(), while onError uses
                            // the stored context.
                            AppUtils.showToastMessage(getActivity(), msg);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(String errMsg) {
                    AppUtils.showToastMessage(context, errMsg);
                }
            }, params, NativeLib.getAdminUrl(1), "torveTixData", "POST", false, false).execute(new Void[0]);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills the images first, then the texts. Fields equal to "NA" in any case are shown as "-".
     * optString yields "" and optInt yields 0 for missing keys, so a missing date shows blank and
     * a missing count shows 0.
     */
    private void showDetails(JSONObject torveTixDataJson) {
        showImages(torveTixDataJson);

        String registerId = torveTixDataJson.optString("register_id");
        String registerDate = torveTixDataJson.optString("physical_date");
        int entryCount = torveTixDataJson.optInt("physical_entry_count");
        int exitCount = torveTixDataJson.optInt("physical_exit_count");
        int status = torveTixDataJson.optInt("recon_status");
        String verifiedOn = torveTixDataJson.optString("recon_datetime");
        String remarks = torveTixDataJson.optString("remarks");
        int editAccess = torveTixDataJson.optInt("edit_access"); // 1 – editable, 2 – not editable

        if (registerId.equalsIgnoreCase("NA"))
            registerIdText.setText("-");
        else
            registerIdText.setText(registerId);

        if (registerDate.equalsIgnoreCase("NA"))
            registerDateText.setText("-");
        else
            registerDateText.setText(registerDate);

        entryCountText.setText(String.valueOf(entryCount));
        exitCountText.setText(String.valueOf(exitCount));

        // Any status other than 1 or 2 leaves the status text and colour as the layout set them.
        if (status == 1) //status = 1(approve)
        {
            registerStatusText.setText("Approved");
            registerStatusText.setTextColor(androidx.core.content.ContextCompat.getColor(getActivity(), R.color.green));
        } else if (status == 2) //status = 2(decline)
        {
            registerStatusText.setText("Declined");
            registerStatusText.setTextColor(androidx.core.content.ContextCompat.getColor(getActivity(), R.color.red_text_color));
        }

        if (verifiedOn.equalsIgnoreCase("NA"))
            verifiedOnText.setText("-");
        else
            verifiedOnText.setText(verifiedOn);

        if (remarks.equalsIgnoreCase("NA"))
            remarksText.setText("-");
        else
            remarksText.setText(remarks);

        // Editable Logic
        if (editAccess == 1) {
            // Any other edit_access value, including 0 when the key is missing, leaves the
            // button's visibility unchanged.
            uploadAgainButton.setVisibility(View.VISIBLE);
        } else if (editAccess == 2) {
            uploadAgainButton.setVisibility(View.GONE);
        }
    }

    /**
     * Checks keys image1 to image10 in order and adds every key that is present, even with an
     * empty value. A response with only image1 and image3 gives a two-item list in that order.
     */
    private void showImages(JSONObject torveTixDataJson) {
        imageUrls = new ArrayList<>();
        for (int i = 0; i < 10; i++) {
            if (torveTixDataJson.has("image" + (i + 1))) {
                String url = torveTixDataJson.optString("image" + (i + 1));
                imageUrls.add(url);
            }
        }

        // With at least one URL, the placeholder text is hidden and a two-column grid shows the
        // images. With none, only the text is shown.
        if (imageUrls.size() > 0) {
            imagesText.setVisibility(View.GONE);
            imagesLayout.setVisibility(View.VISIBLE);
            GridLayoutManager mLayoutManager = new GridLayoutManager(getActivity(), 2);
            imagesRecyclerView.setLayoutManager(mLayoutManager);
            imagesRecyclerView.setItemAnimator(new androidx.recyclerview.widget.DefaultItemAnimator());
            imagesRecyclerView.addItemDecoration(new GridSpacingDecoration(dpToPx(getActivity(), 1)));
            imageAdapter = new ImageUrlAdapter(getActivity(), imageUrls);
            imagesRecyclerView.setAdapter(imageAdapter);

            imageAdapter.setListener(new ImageUrlAdapter.UrlClickListener() {
                @Override
                public void onUrlClick(String file) {
                    // Whichever image is tapped, the viewer gets only that file, with 1 as its
                    // position argument.
                    openImageViewer(1, file);
                }
            });
        } else {
            imagesText.setVisibility(View.VISIBLE);
            imagesLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Wraps the single file in a CodeLabel list and passes it to GalleryDialogActivity as the
     * parcelable extra "files".
     */
    private void openImageViewer(int position, String file) {
        ArrayList<CodeLabel> files = new ArrayList<>();
        files.add(new CodeLabel(position, file));

        Intent illustrationIntent = new Intent(getActivity(), GalleryDialogActivity.class);
        illustrationIntent.putParcelableArrayListExtra("files", files);
        startActivity(illustrationIntent);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The date is read from the screen, so it is "-" when the server sent NA and whatever the
        // layout holds if details never loaded.
        if (id == R.id.btn_uploadagain) {
            Bundle bundle = new Bundle();
            bundle.putString("register_date", registerDateText.getText().toString().trim());
            ((HomeScreen) context).navigateTo(11, bundle);
        }
    }
}
