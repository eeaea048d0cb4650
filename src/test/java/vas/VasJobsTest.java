/*
 * Drives the value-added-service jobs end to end against the stub server. setUp starts the server,
 * prepares the device and camera shadows and simulates a GPS fix. Each test then logs in, opens
 * the pending or completed list from the drawer, opens a job's form, fills its fields, photos and
 * options, and submits. It checks the server store, read under its lock, or the toast shown.
 * Unlike Forms, rows here are reached by scrolling each position into view and waiting for its
 * view holder.
 */
package vas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.Forms.first;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.navigation.NavigationView;
import com.google.gson.JsonObject;
import com.telvotia.app.yms.R;
import com.telvotia.app.yms.screen.CameraActivityNew;
import com.telvotia.app.yms.screen.GalleryDialogActivity;
import com.telvotia.app.yms.screen.HomeScreen;
import com.telvotia.app.yms.vas.ui.VASCleaningActivity;
import com.telvotia.app.yms.vas.ui.VASDriverActivity;
import com.telvotia.app.yms.vas.ui.VASTestDriveActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import app.audit.model.CodeLabel;
import app.inqueue.DashboardFragment;
import app.inqueue.WebReportFragment;
import stubs.server.Json;
import stubs.server.StubServer;
import testsupport.AppHost;
import testsupport.DeviceCamera;
import testsupport.Login;

/**
 * Value-added services from Home's drawer: the pending jobs open their forms, whose photos come from
 * the camera and go to object storage before vasDataSubmit; a submitted job moves to the completed
 * list with its report link.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {DeviceCamera.Session.class, DeviceCamera.Frame.class})
public class VasJobsTest {

    // A fresh stub server per test, stopped in tearDown.
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = AppHost.startServer();
        AppHost.setUpDevice();
        DeviceCamera.install();
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(18.5204);
        here.setLongitude(73.8567);
        // This fix is what the cleaning test later expects as the submitted latitude, 18.5204.
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
    }

    @After
    public void tearDown() {
        AppHost.stop(server);
    }

    /** Logs the yard user in and waits for Home's dashboard. */
    private static HomeScreen home() {
        HomeScreen home = Login.toHome("yard1", "Yard@123");
        AppHost.waitUntil(() -> home.getSupportFragmentManager().findFragmentById(R.id.frame_container) instanceof DashboardFragment);
        return home;
    }

    /** The drawer's VAS group, then one of its two lists; waits for its rows. */
    private static RecyclerView openList(HomeScreen home, int item, Class<?> screen, int list) {
        // The VAS group is activated before its list item, as a user opens the group first.
        NavigationView nav = home.findViewById(R.id.nav_view);
        nav.getMenu().performIdentifierAction(R.id.nav_vas, 0);
        nav.getMenu().performIdentifierAction(item, 0);
        // Waits for the expected fragment, its view, an adapter, at least one bound row and a
        // visible list; an empty list never satisfies this.
        AppHost.waitUntil(() -> {
            Fragment shown = home.getSupportFragmentManager().findFragmentById(R.id.frame_container);
            if (!screen.isInstance(shown) || shown.getView() == null) return false;
            RecyclerView rows = shown.getView().findViewById(list);
            return rows.getAdapter() != null && rows.getChildCount() > 0 && rows.getVisibility() == View.VISIBLE;
        });
        // Reads the list again from the now-settled fragment.
        return home.getSupportFragmentManager().findFragmentById(R.id.frame_container).getView().findViewById(list);
    }

    /** The list's row of that job, scrolled into view. */
    private static View row(RecyclerView rows, String vasId) {
        // Walks adapter positions, scrolling each into view, since only bound rows exist as views;
        // the id is matched by suffix.
        for (int i = 0; i < rows.getAdapter().getItemCount(); i++) {
            View row = item(rows, i);
            if (((TextView) row.findViewById(R.id.txt_vasId)).getText().toString().endsWith(vasId)) return row;
        }
        throw new AssertionError("no row " + vasId);
    }

    private static View item(RecyclerView list, int position) {
        // Scrolling is asynchronous, so this waits until that position has a view holder.
        list.scrollToPosition(position);
        AppHost.waitUntil(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void pendingJobOpensItsForm() {
        HomeScreen home = home();
        RecyclerView rows = openList(home, R.id.nav_vas_pending, VasPendingFragment.class, R.id.recycler_view_vas_pending_list_fragment);
        // The seeded data holds three pending jobs.
        assertEquals(3, rows.getAdapter().getItemCount());
        row(rows, "VAS2003").performClick();
        VASDriverActivity form = AppHost.next(home, VASDriverActivity.class);
        // Positions 2 and 6 come prefilled from the job record, not typed by the test.
        assertEquals("MH14EF9012", first(field(form, 2), EditText.class).getText().toString());
        assertEquals("Hinjewadi, Pune", first(field(form, 6), EditText.class).getText().toString());
    }

    @Test
    public void pendingListLoadsItsNextPageAndStaysShown() {
        synchronized (server.store()) {
            for (int i = 1; i <= 22; i++) {
                // Ids are zero-padded to two digits: i = 5 gives VAS2505 and i = 22 gives VAS2522.
                server.store().table("vas").add(Json.obj("vas_id", "VAS25" + (i < 10 ? "0" : "") + i, "yard_code", "YRD-PUN-01",
                        "client_id", "2", "status", "pending", "service_desc", "Vehicle Cleaning", "contract_no", "ALF20240005" + i));
            }
        }
        RecyclerView rows = openList(home(), R.id.nav_vas_pending, VasPendingFragment.class, R.id.recycler_view_vas_pending_list_fragment);
        // 3 seeded plus 22 added gives 25, so a further page must have loaded.
        AppHost.waitUntil(() -> rows.getAdapter().getItemCount() == 25);
        // Scrolling to the last row reaches the list's end, where more loading could start.
        row(rows, "VAS2522");
        // Waits 1.5 seconds of wall time to let any further load or hiding of the list happen
        // before checking that neither did.
        long settled = System.currentTimeMillis() + 1500;
        AppHost.waitUntil(() -> System.currentTimeMillis() > settled);
        assertEquals(25, rows.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, rows.getVisibility());
    }

    /** The form's field row at that position, scrolled into view. */
    private static View field(Activity form, int position) {
        return item(form.findViewById(R.id.recycler_view), position);
    }

    /** Taps a photo slot of an image field and takes the picture; returns the photo's path. */
    private static String takePhoto(Activity form, int position, int slot) {
        // The slot is a child index of the field's inner list, valid only while that slot is
        // bound.
        first(field(form, position), RecyclerView.class).getChildAt(slot).performClick();
        return shoot(form);
    }

    /** Picks the camera in the form's photo source dialog, takes the picture and brings it back to the form. */
    private static String shoot(Activity form) {
        // The slot tap is expected to have just shown the photo source dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_camera).performClick();
        CameraActivityNew camera = AppHost.next(form, CameraActivityNew.class);
        // DeviceCamera is used on the camera screen before capture is pressed.
        DeviceCamera.showPreview(camera);
        camera.findViewById(R.id.btnCapture).performClick();
        AppHost.waitUntil(camera::isFinishing);
        // The camera's result is forwarded to the form by hand, as in PlateCamera.read.
        shadowOf(form).receiveResult(camera.getIntent(), shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());
        // The "result" extra holds the saved photo's path.
        return shadowOf(camera).getResultIntent().getStringExtra("result");
    }

    /** The option button of a button field (type 4) with that text. */
    private static View option(Activity form, int position, String text) {
        // Options sit in the row's scroll_view, either as Buttons or wrapped with the Button as
        // first child.
        ViewGroup buttons = field(form, position).findViewById(R.id.scroll_view);
        for (int i = 0; i < buttons.getChildCount(); i++) {
            View button = buttons.getChildAt(i);
            // A wrapper whose first child is not a Button throws ClassCastException.
            if (!(button instanceof Button)) button = ((ViewGroup) button).getChildAt(0);
            if (((Button) button).getText().toString().equals(text)) return button;
        }
        throw new AssertionError("no option " + text);
    }

    @Test
    public void cleaningJobWithPhotosIsSubmittedAndCompleted() {
        HomeScreen home = home();
        RecyclerView rows = openList(home, R.id.nav_vas_pending, VasPendingFragment.class, R.id.recycler_view_vas_pending_list_fragment);
        row(rows, "VAS2001").performClick();
        VASCleaningActivity form = AppHost.next(home, VASCleaningActivity.class);
        option(form, 4, "Interior").performClick();
        // Fills two slots in each of the image fields at positions 5 and 6, four photos in all.
        for (int slot = 0; slot < 2; slot++) {
            takePhoto(form, 5, slot);
            takePhoto(form, 6, slot);
        }
        form.findViewById(R.id.btn_submit).performClick();
        AppHost.waitUntil(form::isFinishing);

        JsonObject sent;
        byte[] photo;
        // Values are copied out under the store lock and checked after it is released.
        synchronized (server.store()) {
            JsonObject job = server.store().find("vas", "vas_id", "VAS2001");
            assertEquals("completed", job.get("status").getAsString());
            sent = job.getAsJsonObject("submitted");
            String url = sent.get("pre_front_image").getAsString();
            // The object key is everything after "/s3/": a URL ending in "/s3/yms-public/YMS/..."
            // gives "yms-public/YMS/...".
            photo = server.store().objects().get(url.substring(url.indexOf("/s3/") + 4)).bytes;
        }
        assertEquals("Interior", sent.get("cleaning_type").getAsString());
        // The category is not entered by the test.
        assertEquals("4W", sent.get("vehicle_category").getAsString());
        assertEquals("18.5204", sent.get("latitude").getAsString());
        for (String key : new String[]{"pre_front_image", "pre_rear_image", "post_front_image", "post_rear_image"}) {
            // Each photo URL carries the server port, the user, the job id and the field key
            // followed by a dash.
            assertTrue(key, sent.get(key).getAsString().startsWith("http://127.0.0.1:" + server.port() + "/s3/yms-public/YMS/YARD/VAS_CLEANING/yard1/VAS2001/" + key + "-"));
        }
        // The stored bytes must be non-empty and differ from DeviceCamera's 1600 by 1200 picture,
        // so what was uploaded is not that raw frame.
        assertTrue(photo.length > 0 && !Arrays.equals(photo, DeviceCamera.picture(1600, 1200)));

        RecyclerView done = openList(home, R.id.nav_vas_completed, VasCompletedFragment.class, R.id.recycler_view_vas_completed_list_fragment);
        ViewGroup completed = (ViewGroup) row(done, "VAS2001");
        // The report link is the last child of the completed row.
        completed.getChildAt(completed.getChildCount() - 1).performClick();
        AppHost.waitUntil(() -> home.getSupportFragmentManager().findFragmentById(R.id.frame_container) instanceof WebReportFragment);
        WebView page = first(home.getSupportFragmentManager().findFragmentById(R.id.frame_container).getView(), WebView.class);
        assertEquals("http://127.0.0.1:" + server.port() + "/admin/vasReport/VAS2001", shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void requiredFieldLeftEmptyIsRefused() {
        HomeScreen home = home();
        row(openList(home, R.id.nav_vas_pending, VasPendingFragment.class, R.id.recycler_view_vas_pending_list_fragment), "VAS2001").performClick();
        VASCleaningActivity form = AppHost.next(home, VASCleaningActivity.class);
        // Submits with every field still empty.
        form.findViewById(R.id.btn_submit).performClick();
        AppHost.waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Please Cleaning Type", ShadowToast.getTextOfLatestToast());
        assertTrue(!form.isFinishing());
        synchronized (server.store()) {
            // A refused submit leaves the job pending in the store.
            assertEquals("pending", server.store().find("vas", "vas_id", "VAS2001").get("status").getAsString());
        }
    }

    @Test
    public void textTypedInTheTestDriveFormReachesTheSubmit() {
        HomeScreen home = home();
        row(openList(home, R.id.nav_vas_pending, VasPendingFragment.class, R.id.recycler_view_vas_pending_list_fragment), "VAS2002").performClick();
        VASTestDriveActivity form = AppHost.next(home, VASTestDriveActivity.class);
        // Positions 7 to 9 are the driver name, mobile and odometer fields, as the submitted keys
        // checked below show.
        typeInto(form, 7, "Vikas Pawar");
        typeInto(form, 8, "9890011223");
        typeInto(form, 9, "45210");
        for (int slot = 0; slot < 4; slot++) takePhoto(form, 10, slot);
        takePhoto(form, 11, 0);
        option(form, 12, "Good").performClick();
        typeInto(form, 13, "Smooth drive");
        form.findViewById(R.id.btn_submit).performClick();
        AppHost.waitUntil(form::isFinishing);
        synchronized (server.store()) {
            JsonObject sent = server.store().find("vas", "vas_id", "VAS2002").getAsJsonObject("submitted");
            assertEquals("Vikas Pawar", sent.get("driver_name").getAsString());
            assertEquals("9890011223", sent.get("driver_mobile").getAsString());
            assertEquals("45210", sent.get("odometer_reading").getAsString());
            assertEquals("Smooth drive", sent.get("remarks").getAsString());
            assertEquals("Good", sent.get("customer_feedback").getAsString());
            // The test-drive location is not typed; it comes from the job.
            assertEquals("Kothrud, Pune", sent.get("td_location").getAsString());
            assertTrue(sent.get("vehi_customer_image1").getAsString().contains("/s3/yms-public/"));
        }
    }

    @Test
    public void mobileNumberLongerThanTenDigitsIsClearedAndRefused() {
        HomeScreen home = home();
        row(openList(home, R.id.nav_vas_pending, VasPendingFragment.class, R.id.recycler_view_vas_pending_list_fragment), "VAS2002").performClick();
        VASTestDriveActivity form = AppHost.next(home, VASTestDriveActivity.class);
        typeInto(form, 7, "Vikas Pawar");
        // Eleven digits are one too many; the field is cleared at once, as the next line checks.
        typeInto(form, 8, "98900112234");
        assertEquals("", first(field(form, 8), EditText.class).getText().toString());
        form.findViewById(R.id.btn_submit).performClick();
        // The toast is read without waiting, so the refusal is expected to be shown during the
        // click.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Invalid "));
        assertTrue(!form.isFinishing());
    }

    private static void typeInto(Activity form, int position, String text) {
        View row = field(form, position);
        EditText input = first(row, EditText.class);
        input.setText(text);
    }

    /** Opens the photo of a filled slot in the viewer. */
    private static GalleryDialogActivity view(Activity form, int position, int slot) {
        // A filled slot opens the viewer instead of the photo source dialog.
        first(field(form, position), RecyclerView.class).getChildAt(slot).performClick();
        return AppHost.next(form, GalleryDialogActivity.class);
    }

    @Test
    public void takenPhotoOpensInTheViewerWhoseEditTakesItAgain() {
        HomeScreen home = home();
        row(openList(home, R.id.nav_vas_pending, VasPendingFragment.class, R.id.recycler_view_vas_pending_list_fragment), "VAS2001").performClick();
        VASCleaningActivity form = AppHost.next(home, VASCleaningActivity.class);
        String first = takePhoto(form, 5, 0);

        GalleryDialogActivity viewer = view(form, 5, 0);
        // The viewer receives the photo's path as the label of its first file.
        assertEquals(first, viewer.getIntent().<CodeLabel>getParcelableArrayListExtra("files").get(0).getLabel());
        assertEquals(1, ((ViewPager) viewer.findViewById(R.id.viewPager)).getAdapter().getCount());
        viewer.findViewById(R.id.layout_edit_image).performClick();
        // The viewer's result goes back to the form, which then shows the photo source dialog that
        // shoot answers.
        shadowOf(form).receiveResult(viewer.getIntent(), shadowOf(viewer).getResultCode(), shadowOf(viewer).getResultIntent());
        String second = shoot(form);

        // Retaking yields a new file path.
        assertTrue(!second.equals(first));
        assertEquals(second, view(form, 5, 0).getIntent().<CodeLabel>getParcelableArrayListExtra("files").get(0).getLabel());
    }
}
