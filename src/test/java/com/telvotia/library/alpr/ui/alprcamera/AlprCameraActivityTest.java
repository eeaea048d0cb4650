/*
 * Drives the app end to end against a stub server. The test logs in, opens stock count from the
 * navigation drawer, shoots a plate with the test camera, then edits the scanned entry to a plate
 * that is too short. It expects the edit dialog to refuse the value with a toast, stay open, and
 * leave the list row unchanged. setUp starts the server and prepares the device before each test,
 * and tearDown stops the server so late replies cannot reach the next test.
 */
package com.telvotia.library.alpr.ui.alprcamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import androidx.fragment.app.DialogFragment;

import com.google.android.material.navigation.NavigationView;
import com.telvotia.app.yms.R;
import com.telvotia.app.yms.screen.HomeScreen;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import app.inqueue.DashboardFragment;
import stubs.server.StubServer;
import testsupport.AppHost;
import testsupport.Login;
import testsupport.PlateCamera;

@RunWith(RobolectricTestRunner.class)
public class AlprCameraActivityTest {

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
     * Searches depth first, in child order, for the first ListView under v, and returns null when
     * there is none; the test finds the camera screen's list by its type alone.
     */
    private static ListView scanList(View v) {
        if (v instanceof ListView) return (ListView) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                ListView found = scanList(((ViewGroup) v).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void aPlateEditedToAnInvalidNumberIsRefused() throws Exception {
        HomeScreen home = Login.toHome("yard1", "Yard@123");
        // HomeScreen is up before its dashboard fragment is attached, and this wait keeps the
        // drawer action from running against a screen that is still loading.
        AppHost.waitUntil(() -> home.getSupportFragmentManager().findFragmentById(R.id.frame_container) instanceof DashboardFragment);
        NavigationView nav = home.findViewById(R.id.nav_view);
        nav.getMenu().performIdentifierAction(R.id.nav_stock_count, 0);
        // Each pass idles the main looper for 50 ms so delayed posts can run. Peeking leaves the
        // started activity on the list, where AppHost.next takes it.
        AppHost.waitUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return shadowOf(home).peekNextStartedActivity() != null;
        });
        AlprCameraActivity camera = AppHost.next(home, AlprCameraActivity.class);
        PlateCamera.shoot(camera, "MH12AB1234");
        ListView list = scanList(camera.findViewById(android.R.id.content));
        AppHost.waitUntil(() -> list.getCount() == 1);

        // Robolectric lays out nothing, so the list is given a size here; without it getChildAt(0)
        // would return null and the item click would have no row view.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 2000);
        list.performItemClick(list.getChildAt(0), 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment edit = (DialogFragment) camera.getSupportFragmentManager().findFragmentByTag("ItemEditDialog");
        EditText number = edit.getView().findViewById(R.id.edit_text_alpr_item_update_dialog);
        assertEquals("MH12AB1234", number.getText().toString());
        // Five characters, below the minimum of 8 that the expected toast states.
        number.setText("MH12A");
        edit.getView().findViewById(R.id.button_save).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Registration Number minimum length: 8 and maximum length: 11", ShadowToast.getTextOfLatestToast());
        // After the refused save the dialog is still attached, and the row still shows the plate
        // as it was shot.
        assertTrue(edit.isAdded());
        assertEquals("Registration Number: MH12AB1234", list.getItemAtPosition(0));
    }
}
