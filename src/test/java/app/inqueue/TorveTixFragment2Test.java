/*
 * Fills the physical register form for a date, with entry and exit counts, a vehicle movement
 * answer and one photo, then checks the saved record on the StubServer. The date comes from a
 * DatePickerDialog, and the photo comes from CameraActivityNew running on DeviceCamera's shadows;
 * its result is handed back to home by hand. After submit, the test waits for the confirmation
 * dialog, looks the record up by date in physicalRegisters, and checks that pressing the dialog's
 * positive button clears the entry count field.
 */
package app.inqueue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.Forms.button;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.google.gson.JsonObject;
import com.telvotia.app.yms.R;
import com.telvotia.app.yms.screen.CameraActivityNew;
import com.telvotia.app.yms.screen.HomeScreen;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import stubs.server.Json;
import stubs.server.StubServer;
import testsupport.AppHost;
import testsupport.DeviceCamera;
import testsupport.Login;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {DeviceCamera.Session.class, DeviceCamera.Frame.class})
public class TorveTixFragment2Test {

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = AppHost.startServer();
        AppHost.setUpDevice();
        // Sets DeviceCamera up after the device, so the camera screen can show a preview and
        // capture a frame.
        DeviceCamera.install();
    }

    @After
    public void tearDown() {
        AppHost.stop(server);
    }

    @Test
    public void aPhysicalRegisterWithCountsAndAPhotoReachesTheServer() {
        HomeScreen home = Login.toHome("yard1", "Yard@123");
        AppHost.waitUntil(() -> home.getSupportFragmentManager().findFragmentById(R.id.frame_container) instanceof DashboardFragment);
        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_physical_register, 0);
        AppHost.waitUntil(() -> home.getSupportFragmentManager().findFragmentById(R.id.frame_container) instanceof TorveTixFragment2);
        Fragment register = home.getSupportFragmentManager().findFragmentById(R.id.frame_container);
        View form = register.getView();

        form.findViewById(R.id.date_listener).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Month is zero-based, so (2024, 4, 20) is 20 May 2024, which is saved as 2024-05-20 and
        // used below to find the record.
        picker.updateDate(2024, 4, 20);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs what the picker's button posted, so the form holds the date before the next
        // step.
        shadowOf(Looper.getMainLooper()).idle();
        // The YES button, found by its label, answers the vehicle movement question saved as
        // vehicle_movements.
        button(form, "YES").performClick();
        ((EditText) form.findViewById(R.id.edtxt_entrycount)).setText("4");
        ((EditText) form.findViewById(R.id.edtxt_exitcount)).setText("2");

        RecyclerView photos = form.findViewById(R.id.recycler_view);
        // Laid out at 1080 by 2000 px so the photo slots have child views; child 0 is the first
        // slot.
        photos.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        photos.layout(0, 0, 1080, 2000);
        // The adapter gives each photo slot its position as id.
        photos.getChildAt(0).findViewById(0).performClick();
        // The slot opens a source dialog; its camera button starts CameraActivityNew.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_camera).performClick();
        CameraActivityNew camera = AppHost.next(home, CameraActivityNew.class);
        DeviceCamera.showPreview(camera);
        camera.findViewById(R.id.btnCapture).performClick();
        AppHost.waitUntil(camera::isFinishing);
        // The camera's result is delivered to home by hand, matched by its start intent, then the
        // looper is idled so the photo reaches the form's first slot.
        shadowOf(home).receiveResult(camera.getIntent(), shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();

        form.findViewById(R.id.btn_submit).performClick();
        // A showing dialog with btn_positive is taken as the sign that the save was answered, so
        // the store is read only after it appears.
        AppHost.waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.btn_positive) != null);
        JsonObject saved;
        synchronized (server.store()) {
            saved = server.store().find("physicalRegisters", "physical_date", "2024-05-20");
        }
        assertEquals("YES", Json.str(saved, "vehicle_movements"));
        // The counts typed as text are saved as numbers.
        assertEquals(4, Json.num(saved, "physical_entry_count"));
        assertEquals(2, Json.num(saved, "physical_exit_count"));
        assertEquals("YRD-PUN-01", Json.str(saved, "yard_code"));
        // The photo's stored address names the yard user and the register date, and the file name
        // starts with image1-.
        assertTrue(Json.str(saved, "image1").contains("/s3/yms-public/YMS/YARD/PHYSICAL_REGISTER/yard1/2024-05-20/image1-"));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_positive).performClick();
        // Pressing the positive button empties the entry count field, so the form is ready for
        // another entry.
        assertEquals("", ((EditText) form.findViewById(R.id.edtxt_entrycount)).getText().toString());
    }
}
