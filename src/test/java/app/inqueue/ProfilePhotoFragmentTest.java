/*
 * Checks the profile screen reached from the drawer: it shows the user's name and today's date,
 * and it previews a photo taken with the camera or picked from the gallery. Camera photos come
 * from DeviceCamera, whose shadows stand in for the device camera session and frames. Gallery
 * photos come from the Gallery provider registered for MediaStore's authority, which answers every
 * query with one row naming a JPEG written to the cache directory. After either source returns,
 * the tests hand the result back to home, idle the main looper and check the preview bitmap's
 * size. The stub server is started fresh for each test.
 */
package app.inqueue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.material.navigation.NavigationView;
import com.telvotia.app.yms.R;
import com.telvotia.app.yms.screen.CameraActivityNew;
import com.telvotia.app.yms.screen.GalleryActivity;
import com.telvotia.app.yms.screen.HomeScreen;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import app.audit.model.CodeLabel;
import stubs.server.StubServer;
import testsupport.AppHost;
import testsupport.DeviceCamera;
import testsupport.Login;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {DeviceCamera.Session.class, DeviceCamera.Frame.class})
public class ProfilePhotoFragmentTest {

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = AppHost.startServer();
        AppHost.setUpDevice();
        DeviceCamera.install();
    }

    @After
    public void tearDown() {
        AppHost.stop(server);
    }

    /** The device's photo gallery: its media provider knows one picture, stored at path. */
    public static class Gallery extends ContentProvider {
        /**
         * The file the provider reports for every query; set by the test before the provider is
         * registered.
         */
        static String path;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Every query, whatever the uri or selection, gets one row with only the DATA column,
            // so any picked image uri resolves to path.
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[]{path});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            // Always reports JPEG, matching the file the test writes.
            return "image/jpeg";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Insert, delete and update do nothing; only query and getType matter to the tests.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** The profile screen, from the drawer. */
    private static Fragment profile(HomeScreen home) {
        // The drawer item is used only after the dashboard shows, so the drawer is in place.
        AppHost.waitUntil(() -> home.getSupportFragmentManager().findFragmentById(R.id.frame_container) instanceof DashboardFragment);
        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_profile, 0);
        AppHost.waitUntil(() -> home.getSupportFragmentManager().findFragmentById(R.id.frame_container) instanceof ProfilePhotoFragment);
        return home.getSupportFragmentManager().findFragmentById(R.id.frame_container);
    }

    /** The profile screen with its photo source dialog opened by a tap on the picture. */
    private static Fragment profileWithPicker(HomeScreen home) {
        Fragment profile = profile(home);
        // Tapping the picture opens the dialog offering camera and gallery, which the tests then
        // read from ShadowDialog.
        profile.getView().findViewById(R.id.editPic_Vgroup).performClick();
        return profile;
    }

    @Test
    public void theProfileShowsTheUsersNameAndTodaysDate() {
        View profile = profile(Login.toHome("yard1", "Yard@123")).getView();
        assertEquals("Asha Rao (yard1)", ((TextView) profile.findViewById(R.id.txt_username)).getText().toString());
        // Compares against the device's current date in yyyy-MM-dd form.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(new Date()),
                ((TextView) profile.findViewById(R.id.txt_date)).getText().toString());
    }

    /** The preview: the picked photo decoded down to about 100 px (the placeholder icon is 96 px). */
    private static void assertPreviewed(Fragment profile) {
        Bitmap shown = ((BitmapDrawable) ((ImageView) profile.getView().findViewById(R.id.profilePic_iv)).getDrawable()).getBitmap();
        // The preview is judged by its shorter side: it must be 100 to 199 px. The 96 px
        // placeholder fails the lower bound and a full decode fails the upper; a 1600 by 1200
        // picture left whole has a short side of 1200.
        int side = Math.min(shown.getWidth(), shown.getHeight());
        assertTrue(side + " px", side >= 100 && side < 200);
    }

    @Test
    public void aCameraPhotoIsPreviewedAndItsLongPressOpensTheGallery() {
        HomeScreen home = Login.toHome("yard1", "Yard@123");
        Fragment profile = profileWithPicker(home);
        // The camera button starts CameraActivityNew; DeviceCamera supplies its preview and the
        // captured frame.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_camera).performClick();
        CameraActivityNew camera = AppHost.next(home, CameraActivityNew.class);
        DeviceCamera.showPreview(camera);
        camera.findViewById(R.id.btnCapture).performClick();
        AppHost.waitUntil(camera::isFinishing);
        // The capture's file path comes back in the result's result extra.
        String photo = shadowOf(camera).getResultIntent().getStringExtra("result");
        // Robolectric does not route the camera's result to home, so its code and intent are
        // delivered by hand, matched by the camera's start intent.
        shadowOf(home).receiveResult(camera.getIntent(), shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        assertPreviewed(profile);

        // A long press on the same picture opens GalleryActivity with the saved photos.
        profile.getView().findViewById(R.id.editPic_Vgroup).performLongClick();
        Intent gallery = shadowOf(home).getNextStartedActivity();
        assertEquals(GalleryActivity.class.getName(), gallery.getComponent().getClassName());
        ArrayList<CodeLabel> files = gallery.getParcelableArrayListExtra("files");
        // The first file's label is the captured photo's path, and that file must exist on disk.
        assertEquals(photo, files.get(0).getLabel());
        assertTrue(new File(photo).exists());
    }

    @Test
    public void aGalleryPhotoIsResizedAndPreviewed() throws Exception {
        // A 1600 by 1200 JPEG is written under the cache directory so the provider can point at a
        // real file.
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "DCIM/IMG_20240601_101500.jpg");
        picture.getParentFile().mkdirs();
        Files.write(picture.toPath(), DeviceCamera.picture(1600, 1200));
        Gallery.path = picture.getPath();
        // Registering under MediaStore's authority makes the app's queries on MediaStore uris
        // reach this provider.
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new Gallery());

        HomeScreen home = Login.toHome("yard1", "Yard@123");
        Fragment profile = profileWithPicker(home);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_gallery).performClick();
        // AppHost.requested gives the intent home started, which must be a pick request.
        Intent pick = AppHost.requested(home);
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // The result names image 1 under the external images uri; the provider answers it with
        // path whatever the id.
        shadowOf(home).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "1")));
        // Idling runs the app's work on the result so the preview is set before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertPreviewed(profile);
    }
}
