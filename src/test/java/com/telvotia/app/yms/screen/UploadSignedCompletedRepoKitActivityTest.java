/*
 * Robolectric test of a repo agent's signed repo kit upload. It opens the Completed list from the
 * drawer, finds the lead's row and starts the upload screen for a result. It then takes one page
 * through CameraActivityNew and submits it to the stub server. The DeviceCamera shadows,
 * registered in @Config and installed in setUp, replace the camera session and frame classes.
 * After the stored lead is checked, the kit's result goes back to Home and the row's upload button
 * must be gone.
 */
package com.telvotia.app.yms.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.Login.shown;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.telvotia.app.yms.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import app.inqueue.CompleteFragment;
import app.inqueue.InQueueFragment;
import stubs.server.StubServer;
import testsupport.AppHost;
import testsupport.DeviceCamera;
import testsupport.Login;

/**
 * A repo agent's completed repossession (an advanced-YMS client's list offers the kit actions): the
 * photos of the signed repo kit go up and the kit is recorded on the lead.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {DeviceCamera.Session.class, DeviceCamera.Frame.class})
public class UploadSignedCompletedRepoKitActivityTest {

    // One server per test, and its store is read only while holding the store's lock.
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

    /** The list's rows, all laid out. */
    private static ViewGroup laidOut(RecyclerView list) {
        // A height of 40000 lets every completed lead get a row view. The same list comes back as
        // a ViewGroup so that its rows can be walked by index.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(40000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 40000);
        return list;
    }

    @Test
    public void signedRepoKitPhotosReachTheServer() {
        HomeScreen home = Login.toHome("agent19", "Agent@1919");
        // The agent's Home opens on the in-queue list, so the drawer is used only after that
        // fragment shows.
        AppHost.waitUntil(() -> shown(home) instanceof InQueueFragment);
        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_completed, 0);
        // Waits for the Completed fragment, its view and the list's adapter, in that order; each
        // check relies on the one before it.
        AppHost.waitUntil(() -> shown(home) instanceof CompleteFragment && shown(home).getView() != null
                && ((RecyclerView) shown(home).getView().findViewById(R.id.recycler_view_complete_fragment)).getAdapter() != null);
        ViewGroup leads = laidOut(shown(home).getView().findViewById(R.id.recycler_view_complete_fragment));
        View lead = null;
        // The row is matched on the end of its id text, and the last match is kept; if no row
        // matches, lead stays null.
        for (int i = 0; i < leads.getChildCount(); i++) {
            if (((TextView) leads.getChildAt(i).findViewById(R.id.txt_yms_id)).getText().toString().endsWith("YMS1903")) lead = leads.getChildAt(i);
        }
        // The second child of the row's button layout is the upload action, and it must be visible
        // before the kit is sent.
        View upload = ((ViewGroup) lead.findViewById(R.id.layout_btn)).getChildAt(1);
        assertEquals(View.VISIBLE, upload.getVisibility());
        upload.performClick();
        AppHost.waitUntil(() -> shadowOf(home).peekNextStartedActivityForResult() != null);
        // The request intent is kept so that the kit's result can be delivered to Home later.
        Intent asked = shadowOf(home).peekNextStartedActivityForResult().intent;

        UploadSignedCompletedRepoKitActivity kit = AppHost.next(home, UploadSignedCompletedRepoKitActivity.class);
        ((RecyclerView) kit.findViewById(R.id.grid_view)).getChildAt(0).performClick();
        // The first grid cell opens a source dialog, and its camera button starts
        // CameraActivityNew.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_camera).performClick();
        CameraActivityNew camera = AppHost.next(kit, CameraActivityNew.class);
        // The preview has to be shown before Capture can take a frame.
        DeviceCamera.showPreview(camera);
        camera.findViewById(R.id.btnCapture).performClick();
        AppHost.waitUntil(camera::isFinishing);
        shadowOf(kit).receiveResult(camera.getIntent(), shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());
        kit.findViewById(R.id.btn_submit).performClick();

        // A showing dialog with a positive button means the submit came back, so the server's copy
        // can be read.
        AppHost.waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.btn_positive) != null
                && ShadowDialog.getLatestDialog().isShowing());
        JsonArray pages;
        synchronized (server.store()) {
            JsonObject stored = server.store().find("leads", "yms_id", "YMS1903");
            assertEquals("1", stored.get("upload_signed_repo_kit_status").getAsString());
            pages = stored.getAsJsonArray("signed_repo_kit");
        }
        assertEquals(1, pages.size());
        // The URL is the failure message; its path has to name the lead and the first image.
        assertTrue(pages.get(0).getAsString(), pages.get(0).getAsString().contains("/s3/yms-public/") && pages.get(0).getAsString().contains("/YMS1903/ra/image1-"));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_positive).performClick();
        assertTrue(kit.isFinishing());
        // Home gets the kit's result, and a new layout lets the list show the updated row, so the
        // button that was visible earlier is now expected to be GONE.
        shadowOf(home).receiveResult(asked, shadowOf(kit).getResultCode(), shadowOf(kit).getResultIntent());
        laidOut((RecyclerView) leads);
        assertEquals(View.GONE, upload.getVisibility());
    }
}
