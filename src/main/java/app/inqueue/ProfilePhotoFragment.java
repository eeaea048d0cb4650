/*
 * Shows the signed-in user's name and login id, a date from AppUtils and an address line for the
 * device's position, and lets the user set a profile picture from the camera or gallery. Once the
 * activity is created it checks the network, fills the labels, reads a fix into latitude and
 * longitude, and geocodes that fix on a worker thread. Tapping the picture checks location, offers
 * camera or gallery, requests any missing permissions, then launches the chosen screen.
 * onActivityResult decodes the returned file into the image view and keeps its path in imagePath,
 * which a long press opens in GalleryActivity.
 */
package app.inqueue;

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
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import app.audit.model.CodeLabel;
import app.dialogs.CommonDialog;
import app.dialogs.PickerDialog;
import app.location.service.LocationService;
import app.network.NetworkUtils;
import com.telvotia.app.yms.R;
import com.telvotia.app.yms.screen.AppConfig;
import com.telvotia.app.yms.screen.CameraActivityNew;
import com.telvotia.app.yms.screen.GalleryActivity;
import util.AppUtils;
import util.ImageStamper;
import util.PrefHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * A simple {@link Fragment} subclass.
 */
public class ProfilePhotoFragment extends Fragment {

    /**
     * Set in onAttach. Every helper below depends on it for permission checks, dialogs, toasts and
     * intents.
     */
    private Context activityContext;
    private Intent launchIntent;
    private CommonDialog gpsDialog;

    private FrameLayout editPicGroup;
    private ImageView profilePic_iv;
    private TextView username_tv, date_tv, address_tv;

    private String loginId, userName;
    private PickerDialog photoSourceDialog;
    /**
     * Path of the last picture returned by the camera or gallery. It stays null until one arrives,
     * and while null a long press does nothing.
     */
    private String imagePath;

    /**
     * Written by fetchLocation and read by the geocoder thread. They stay 0.0 until a fix is
     * found, and a failed lookup leaves the previous values in place.
     */
    protected double latitude, longitude;


    private void bindViews(View view){
        username_tv = (TextView) view.findViewById(R.id.txt_username);
        date_tv = (TextView) view.findViewById(R.id.txt_date);
        address_tv = (TextView) view.findViewById(R.id.txt_address);
        editPicGroup = (FrameLayout) view.findViewById(R.id.editPic_Vgroup);
        profilePic_iv = (ImageView) view.findViewById(R.id.profilePic_iv);
    }

    /**
     * Without a connection only a snackbar appears, and the labels, location and address stay
     * empty.
     */
    private void ensureNetworkThenLoad() {
        if (NetworkUtils.isNetworkAvailable(activityContext))
            onNetworkReady();
        else
            AppUtils.showNetworkErrorSnackbar(activityContext);
    }

    private void onNetworkReady() {
        username_tv.setText(userName + " (" + loginId + ")");
        date_tv.setText(AppUtils.getCurrentShortYearDate());
        // fetchLocation runs synchronously on this thread, so the coordinates are already set
        // before the worker thread starts and reads them.
        fetchLocation();
        // The geocoder may ask the network, so it runs off the main thread and posts the address.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Asks for at most one result. With no fix this looks up 0.0, 0.0.
                    final List<Address> addresses = new Geocoder(activityContext, Locale.getDefault()).getFromLocation(latitude, longitude, 1);
                    if (addresses != null && !addresses.isEmpty())
                        address_tv.post(new Runnable() {
                            @Override
                            public void run() {
                                address_tv.setText(addresses.get(0).getAddressLine(0));
                            }
                        });
                } catch (IOException e) {
                    // A lookup failure is only logged, and the address label keeps its earlier
                    // text.
                    e.printStackTrace();
                }
            }
        }).start();
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View rootView = layoutInflater.inflate(R.layout.fragment_profile, viewGroup, false);

        // Both values are read from preferences each time the view is created, so they are ready
        // before onNetworkReady builds the name label.
        loginId = PrefHelper.getStringPref(AppConfig.getInstance(), "login_id");
        userName = PrefHelper.getStringPref(AppConfig.getInstance(), "username");

        bindViews(rootView);

        editPicGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When location is off, the permission route runs instead. If permission is
                // already held, that route ends in fetchLocation, whose disabled branch shows the
                // settings prompt.
                if(AppUtils.isLocationEnabled(activityContext))
                    showPhotoSourceDialog();
                else
                    requestLocationPermission();
            }
        });

        editPicGroup.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Only a stored path consumes the long press. It is wrapped as a single CodeLabel
                // with code 0 in the "files" list for GalleryActivity.
                if(imagePath != null){
                    ArrayList<CodeLabel> files = new ArrayList<>();
                    files.add(new CodeLabel(0, imagePath));
                    Intent i = new Intent(getActivity(), GalleryActivity.class);
                    i.putParcelableArrayListExtra("files", files);
                    startActivity(i);
                    return true;
                }
                return false;
            }
        });

        return rootView;
    }

    private void requestLocationPermission() {
        // Request code 1 is the value that case 1 of onRequestPermissionsResult checks.
        if (AppUtils.isMarshmallowOrAbove() && ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)
            ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, 1);
        else
            fetchLocation();
    }

    private void showPhotoSourceDialog() {
        // Each choice dismisses the picker first, then starts its permission check, which either
        // requests permissions or opens the source directly.
        photoSourceDialog = new PickerDialog(activityContext, new PickerDialog.PickerListener() {
            @Override
            public void onGallery() {
                photoSourceDialog.dismiss();
                requestGalleryAndOpen();
            }

            @Override
            public void onCamera() {
                photoSourceDialog.dismiss();
                requestCameraAndOpen();
            }
        });

        photoSourceDialog.show();
    }

    /**
     * Tries the GPS provider first, then the network provider. If both return null, the method
     * returns and leaves latitude and longitude as they were.
     */
    private void fetchLocation() {
        if (AppUtils.isLocationEnabled(activityContext)) {
            LocationService gpsTracker = new LocationService(activityContext);
            Location networkLocation = gpsTracker.fetchLocation(LocationManager.GPS_PROVIDER, activityContext);

            if (networkLocation != null) {
                latitude = networkLocation.getLatitude();
                longitude = networkLocation.getLongitude();
            } else {
                networkLocation = gpsTracker.fetchLocation(LocationManager.NETWORK_PROVIDER, activityContext);

                if (networkLocation == null)
                    return;

                latitude = networkLocation.getLatitude();
                longitude = networkLocation.getLongitude();
            }

        } else {
            // When location is disabled, a non-cancelable dialog appears whose button closes it
            // and opens the system location settings.
            gpsDialog = new CommonDialog(activityContext, CommonDialog.DialogType.INFO_TYPE, getString(R.string.app_name), "Kindly enable your GPS Location", "Settings",
                    new CommonDialog.OnConfirmListener() {
                        @Override
                        public void onConfirm() {
                            gpsDialog.dismiss();
                            launchIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                            activityContext.startActivity(launchIntent);
                        }
                    });

            gpsDialog.setCancelable(false);
            gpsDialog.show();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 1:
                // location
                String message;

                // Exactly one result must come back granted. An empty array, as from an
                // interrupted request, counts as a denial.
                if (grantResults.length != 1 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    message = "Please allow location permission";
                } else {
                    fetchLocation();
                    message = "Location permission enabled";
                }

                AppUtils.showToastText(activityContext, message);
                break;
            // Camera and storage were requested in that order, and both must be granted (from
            // Android R on, camera alone). Any denial does nothing, with no message.
            case 101:
                if (grantResults.length == 2 && grantResults[0] == PackageManager.PERMISSION_GRANTED && (grantResults[1] == PackageManager.PERMISSION_GRANTED || Build.VERSION.SDK_INT >= Build.VERSION_CODES.R))
                    openCamera();
                break;
            // Read and write storage were requested in that order. Unlike the camera case, both
            // must be granted on every version, and a denial is silent.
            case 102:
                if (grantResults.length == 2 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED)
                    openGallery();
                break;
            default:
                break;
        }
    }

    /**
     * Returns true when either permission (write storage only below Android 11) is still missing,
     * that is, when a request is needed.
     */
    private boolean hasCameraPermissions() {
        return ContextCompat.checkSelfPermission(activityContext, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED
                || (Build.VERSION.SDK_INT < Build.VERSION_CODES.R && ContextCompat.checkSelfPermission(activityContext, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED);
    }

    /**
     * Uses the same inverted sense as hasCameraPermissions. It returns true when read or write
     * storage is still missing.
     */
    private boolean hasStoragePermissions() {
        return ContextCompat.checkSelfPermission(activityContext, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(activityContext, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Both permissions are requested even on Android R and later, so two results always come back.
     * Case 101 then ignores the second one.
     */
    public void requestCameraAndOpen() {
        if (AppUtils.isMarshmallowOrAbove() && hasCameraPermissions())
            requestPermissions(new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 101);
        else
            openCamera();
    }

    /**
     * The result returns under code 111, which the first case of onActivityResult handles.
     */
    private void openCamera() {
        launchIntent = new Intent(activityContext, CameraActivityNew.class);
        launchIntent.putExtra("clickedImage", 0);
        launchIntent.putExtra("displayName", "Profile picure");
        launchIntent.putExtra("imageQuality", "100");
        startActivityForResult(launchIntent, 111);
    }

    public void requestGalleryAndOpen() {
        if(AppUtils.isMarshmallowOrAbove() && hasStoragePermissions())
            requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 102);
        else
            openGallery();
    }

    /**
     * Picks from external image storage under code 112. If no app can handle the pick, a toast
     * appears instead of a crash.
     */
    private void openGallery() {
        launchIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

        try {
            startActivityForResult(launchIntent, 112);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(activityContext, "There are no gallery applications installed.", Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * This runs after onCreateView, so the labels are already bound when ensureNetworkThenLoad
     * writes to them.
     */
    @Override public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);

        ensureNetworkThenLoad();
    }



    @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any exception in either branch is logged and swallowed, and the picture is left as it
        // was. Examples are a null data intent, or a null path reaching contains or length.
        try {
            super.onActivityResult(requestCode, resultCode, data);

            if (resultCode == Activity.RESULT_OK) {
                switch (requestCode) {
                    case 111:
                        Bitmap bitmap;
                        // imagePath is overwritten before it is checked, so the early returns
                        // below still leave it set for the long press.
                        imagePath = data.getStringExtra("result");

                        if (imagePath.contains("null"))
                            return;

                        // An empty path resets the picture to the default profile icon.
                        if (imagePath.length() <= 0 ) {
                            profilePic_iv.setImageResource(R.drawable.ic_profile);
                            return;
                        }

                        // The image is decoded at a sampled size for 100 by 100. If decoding
                        // fails, the default icon appears instead.
                        bitmap = AppUtils.decodeSampledBitmap(100, 100, imagePath);

                        if(bitmap != null)
                            profilePic_iv.setImageBitmap(bitmap);
                        else
                            profilePic_iv.setImageResource(R.drawable.ic_profile);

                        break;
                    case 112:
                        // The picked Uri becomes a file path, which ImageStamper then rewrites
                        // with 90 as its last argument. The path it returns is the one displayed
                        // and kept.
                        imagePath = AppUtils.getFilePathFromUri(activityContext, data);
                        imagePath = ImageStamper.resizeAndSaveImage(activityContext, imagePath, 90);

                        if (imagePath.length() <= 0 ) {
                            profilePic_iv.setImageResource(R.drawable.ic_profile);
                            return;
                        }

                        bitmap = AppUtils.decodeSampledBitmap(100, 100, imagePath);
                        if(bitmap != null)
                            profilePic_iv.setImageBitmap(bitmap);
                        else
                            profilePic_iv.setImageResource(R.drawable.ic_profile);

                        break;

                    default:
                        break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    /**
     * The stored activity is the context that every method of this fragment uses afterwards.
     */
    @Override public void onAttach(Activity activity) {
        super.onAttach(activity);
        activityContext = activity;
    }
}
