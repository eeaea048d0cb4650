/*
 * Walks a declined physical register from the notifications list into its detail screen and then
 * through upload-again, checking each screen against the server's data. The test logs in, opens
 * notifications from the drawer and taps the newest entry. It then checks the register fields and
 * the photo list, and that tapping a photo hands its address to GalleryDialogActivity. Finally it
 * submits the re-upload form and reads the server store directly to confirm the old register was
 * replaced.
 */
package app.inqueue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.Forms.button;
import static testsupport.Login.shown;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.google.gson.JsonObject;
import com.telvotia.app.yms.R;
import com.telvotia.app.yms.screen.GalleryDialogActivity;
import com.telvotia.app.yms.screen.HomeScreen;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

import app.audit.model.CodeLabel;
import app.notifications.NotificationsFragment;
import stubs.server.Json;
import stubs.server.StubServer;
import testsupport.AppHost;
import testsupport.Login;

@RunWith(RobolectricTestRunner.class)
public class TorveTixFragmentTest {

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = AppHost.startServer();
        AppHost.setUpDevice();
    }

    @After
    public void tearDown() {
        AppHost.stop(server);
    }

    /**
     * Casts whatever view has this id to TextView, so a wrong id throws instead of returning empty
     * text.
     */
    private static String text(View screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * RecyclerView only creates child rows during a layout pass, so the photo list is measured and
     * laid out at an exact size before its children are counted or clicked.
     */
    private static void layOut(View v) {
        v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 1080, 2000);
    }

    @Test
    public void aDeclinedRegistersDetailShowsItsPhotosAndIsUploadedAgain() {
        HomeScreen home = Login.toHome("yard1", "Yard@123");
        // The drawer menu is only used once the dashboard is showing, so the notification action
        // is not run against a screen that is still loading.
        AppHost.waitUntil(() -> shown(home) instanceof DashboardFragment);
        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_notifications, 0);
        // Polls until the notifications list has at least one row, because the fragment appears
        // before its server call fills the list.
        AppHost.waitUntil(() -> shown(home) instanceof NotificationsFragment && shown(home).getView() != null
                && ((RecyclerView) shown(home).getView().findViewById(R.id.recycler_view)).getChildCount() > 0);
        // Newest first: May's declined register.
        ((RecyclerView) shown(home).getView().findViewById(R.id.recycler_view)).getChildAt(0).performClick();

        // Waiting for the register id text rather than just the fragment type ensures the detail
        // data has been bound before any field is asserted.
        AppHost.waitUntil(() -> shown(home) instanceof TorveTixFragment && shown(home).getView() != null
                && text(shown(home).getView(), R.id.txt_registerid).equals("REG-1002"));
        View detail = shown(home).getView();
        assertEquals("2024-05-31", text(detail, R.id.txt_registerdate));
        assertEquals("6", text(detail, R.id.txt_vehicle_entrycount));
        assertEquals("3", text(detail, R.id.txt_vehicle_exitcount));
        assertEquals("Declined", text(detail, R.id.txt_registerstatus));
        assertEquals("2 vehicles missing", text(detail, R.id.txt_remarks));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.btn_uploadagain).getVisibility());

        RecyclerView photos = detail.findViewById(R.id.recycler_view);
        // Two children after layout means the register carried exactly two photos; clicking child
        // 1 taps the second one.
        layOut(photos);
        assertEquals(2, photos.getChildCount());
        photos.getChildAt(1).performClick();
        Intent viewer = shadowOf(home).getNextStartedActivity();
        assertEquals(GalleryDialogActivity.class.getName(), viewer.getComponent().getClassName());
        // The first entry in the files extra is the tapped second photo's address on the local
        // server, not the first photo's.
        ArrayList<CodeLabel> files = viewer.getParcelableArrayListExtra("files");
        assertEquals("http://127.0.0.1:" + server.port() + "/s3/yms-public/YMS/YARD/PHYSICAL_REGISTER/yard1/2024-05-31/image2-20240531184000.jpg",
                files.get(0).getLabel());

        detail.findViewById(R.id.btn_uploadagain).performClick();
        // Upload-again replaces the detail with TorveTixFragment2, and the assertion below shows
        // it pre-fills the same register date.
        AppHost.waitUntil(() -> shown(home) instanceof TorveTixFragment2 && shown(home).getView() != null);
        View form = shown(home).getView();
        assertEquals("2024-05-31", text(form, R.id.txt_datevalue));
        // Answering NO to the vehicle-movement question is what the server later records as
        // vehicle_movements.
        button(form, "NO").performClick();
        form.findViewById(R.id.btn_submit).performClick();
        AppHost.waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.btn_positive) != null);
        // Reads the store while holding its monitor, the same lock the tests take when changing
        // it; the old REG-1002 row must be gone and a new row for the same date must exist with
        // recon_status 0.
        synchronized (server.store()) {
            assertNull(server.store().find("physicalRegisters", "register_id", "REG-1002"));
            JsonObject again = server.store().find("physicalRegisters", "physical_date", "2024-05-31");
            assertEquals("NO", Json.str(again, "vehicle_movements"));
            assertEquals(0, Json.num(again, "recon_status"));
        }
    }
}
