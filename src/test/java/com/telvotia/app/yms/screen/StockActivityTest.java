/*
 * Robolectric tests that drive a stock count from end to end against a stub server. After login,
 * the drawer's stock entry on Home opens the plate camera, and shots fill its scan list. Done
 * hands those scans back to Home, which opens StockActivity, where submit either schedules an
 * upload job or refuses with a toast. The helpers share the per-test server and the main looper,
 * and each one blocks in AppHost.waitUntil until its screen is ready, so they must be called in
 * the order the user would go.
 */
package com.telvotia.app.yms.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.job.JobScheduler;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.telvotia.app.yms.R;
import com.telvotia.library.alpr.ui.alprcamera.AlprCameraActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import app.inqueue.DashboardFragment;
import stubs.server.StubServer;
import testsupport.AppHost;
import testsupport.Login;
import testsupport.PlateCamera;

@RunWith(RobolectricTestRunner.class)
public class StockActivityTest {

    /**
     * A new server is started before each test and stopped after it; the tests read its store only
     * inside blocks synchronized on the store itself.
     */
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
     * Depth-first search that returns the first view of the given type in child order, or null
     * when none matches. With a non-null text, only a Button whose label equals that text matches,
     * so asking for any other type with a text never finds anything. For example, find(root,
     * Button.class, "Done") skips every other button.
     */
    static <T extends View> T find(View v, Class<T> type, String text) {
        if (type.isInstance(v) && (text == null || (v instanceof Button && ((Button) v).getText().toString().equals(text)))) return type.cast(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T found = find(((ViewGroup) v).getChildAt(i), type, text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * Measures and lays out at a fixed 1080 by 20000 pixels so that a list creates a child view
     * for each of its rows. Without this, getChildAt on a list that has never been laid out gives
     * null.
     */
    static void layOut(View v) {
        v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 1080, 20000);
    }

    /** Home, the drawer's stock count, then the plate camera it opens. */
    private AlprCameraActivity openStockCamera(HomeScreen home) {
        // The drawer action is only sent once the dashboard is the fragment in the frame
        // container.
        AppHost.waitUntil(() -> home.getSupportFragmentManager().findFragmentById(R.id.frame_container) instanceof DashboardFragment);
        NavigationView nav = home.findViewById(R.id.nav_view);
        nav.getMenu().performIdentifierAction(R.id.nav_stock_count, 0);
        // Home waits 100 ms (a delayed post) after the server's go-ahead before it opens the camera.
        AppHost.waitUntil(() -> {
            // Each poll moves the paused main looper 50 ms forward, so at least two polls pass
            // before the delayed post can fire and the camera's intent shows up.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return shadowOf(home).peekNextStartedActivity() != null;
        });
        return AppHost.next(home, AlprCameraActivity.class);
    }

    /**
     * Waits until the camera's only ListView holds exactly count rows, then looks the list up
     * again and returns it.
     */
    private static ListView scans(Activity camera, int count) {
        View root = camera.findViewById(android.R.id.content);
        AppHost.waitUntil(() -> find(root, ListView.class, null).getCount() == count);
        return find(root, ListView.class, null);
    }

    /** The camera's Done hands its records to Home, which stores them and opens StockActivity. */
    private StockActivity done(HomeScreen home, Activity camera) {
        // Done only finishes the camera, so the wait comes before reading its result.
        find(camera.findViewById(android.R.id.content), Button.class, "Done").performClick();
        AppHost.waitUntil(camera::isFinishing);
        // Robolectric does not deliver activity results by itself: Home's onActivityResult only
        // runs when the camera's result code and intent are handed over here.
        shadowOf(home).receiveResult(camera.getIntent(), shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());
        return AppHost.next(home, StockActivity.class);
    }

    /**
     * Waits for the adapter to exist and report count items, then lays the list out so that each
     * row is a child view.
     */
    private static RecyclerView stockList(StockActivity stock, int count) {
        RecyclerView list = stock.findViewById(R.id.recycler_view);
        AppHost.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == count);
        layOut(list);
        return list;
    }

    @Test
    public void capturedEditedAndConfirmedStockIsUploadedByTheBackgroundJob() throws Exception {
        HomeScreen home = Login.toHome("yard1", "Yard@123");
        AlprCameraActivity camera = openStockCamera(home);
        // A shot with a plate string gives a read plate; the shot with no string later on gives a
        // row with an empty value.
        PlateCamera.shoot(camera, "MH12AB1234");
        scans(camera, 1);
        // Capture must be pressed again before the camera takes the next shot.
        find(camera.findViewById(android.R.id.content), Button.class, "Capture").performClick();
        PlateCamera.shoot(camera);
        ListView list = scans(camera, 2);
        assertEquals("Registration Number: MH12AB1234", list.getItemAtPosition(0));
        assertEquals("Registration Number: ", list.getItemAtPosition(1));

        // The unread photo's plate is typed in the camera's edit dialog, as a chassis number.
        layOut(list);
        // The list is laid out first so that getChildAt(1) is the second row's view when the click
        // is performed.
        list.performItemClick(list.getChildAt(1), 1, 1);
        // Draining the looper commits the dialog fragment's transaction, so the lookup by tag
        // finds it.
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment edit = (DialogFragment) camera.getSupportFragmentManager().findFragmentByTag("ItemEditDialog");
        View form = edit.getView();
        ((Spinner) form.findViewById(R.id.spinner_plate_type)).setSelection(2);
        ((EditText) form.findViewById(R.id.edit_text_alpr_item_update_dialog)).setText("MA1000103CH");
        form.findViewById(R.id.button_save).performClick();
        // The ListView is looked up again on each poll, and the wait ends once the second row
        // shows the new type and value.
        AppHost.waitUntil(() -> "Chassis Number: MA1000103CH".equals(find(camera.findViewById(android.R.id.content), ListView.class, null).getItemAtPosition(1)));

        StockActivity stock = done(home, camera);
        stockList(stock, 2);
        stock.findViewById(R.id.btn_submit).performClick();
        // Submit first shows a CommonDialog, and nothing is scheduled until yes is pressed.
        AppHost.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof app.dialogs.CommonDialog && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_yes).performClick();
        // Yes finishes the activity at once, with no looper idle needed.
        assertTrue(stock.isFinishing());

        // The job StockActivity scheduled, run as the scheduler runs it.
        JobScheduler scheduler = (JobScheduler) stock.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // Exactly one pending job shows that submit scheduled the upload once.
        assertEquals(1, scheduler.getAllPendingJobs().size());
        AppHost.runScheduledJobs();
        AppHost.waitUntil(() -> {
            synchronized (server.store()) {
                return !server.store().rows("stockCounts").isEmpty();
            }
        });
        JsonArray uploaded;
        synchronized (server.store()) {
            // The first stored stock count holds the whole list, in the order the rows were
            // captured.
            uploaded = server.store().rows("stockCounts").get(0).getAsJsonArray("stockList");
        }
        assertEquals(2, uploaded.size());
        JsonObject first = uploaded.get(0).getAsJsonObject();
        JsonObject second = uploaded.get(1).getAsJsonObject();
        // The type is uploaded on its own, without the ": " label that the camera list shows.
        assertEquals("Registration Number", first.get("type").getAsString());
        assertEquals("MH12AB1234", first.get("value").getAsString());
        assertEquals("Chassis Number", second.get("type").getAsString());
        assertEquals("MA1000103CH", second.get("value").getAsString());
        // Only the first image URL is checked; it carries the user's id under the stock folder.
        assertTrue(first.get("image_url").getAsString().contains("/s3/yms-public/YMS/YARD/STOCK/yard1/"));
    }

    @Test
    public void anUnreadPlateAndThenADuplicateAreRefused() throws Exception {
        // Three shots: a read plate, an unread one, and then the same plate again.
        HomeScreen home = Login.toHome("yard1", "Yard@123");
        AlprCameraActivity camera = openStockCamera(home);
        View shots = camera.findViewById(android.R.id.content);
        PlateCamera.shoot(camera, "MH12AB1234");
        scans(camera, 1);
        find(shots, Button.class, "Capture").performClick();
        PlateCamera.shoot(camera);
        scans(camera, 2);
        find(shots, Button.class, "Capture").performClick();
        PlateCamera.shoot(camera, "MH12AB1234");
        scans(camera, 3);
        StockActivity stock = done(home, camera);
        RecyclerView rows = stockList(stock, 3);

        stock.findViewById(R.id.btn_submit).performClick();
        // Validation stops at the first row with an empty registration number.
        AppHost.waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Please enter 'Registration Number'.", ShadowToast.getTextOfLatestToast());

        // The unread plate is typed in on its row (edit, then the tick saves it).
        View unread = rows.getChildAt(1);
        unread.findViewById(R.id.iv_edit_reg).performClick();
        ((EditText) unread.findViewById(R.id.edtxt_reg_number)).setText("MH12CD4521");
        unread.findViewById(R.id.iv_edit_reg).performClick();
        // Without the reset, the earlier toast would end the next wait at once.
        ShadowToast.reset();
        stock.findViewById(R.id.btn_submit).performClick();
        AppHost.waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        // Once the empty row is filled in, the repeated plate is the next thing refused.
        assertEquals("Registration Number 'MH12AB1234' is available more than once.", ShadowToast.getTextOfLatestToast());
        assertTrue(!stock.isFinishing());
    }
}
