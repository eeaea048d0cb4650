/*
 * Checks OCR tracing for an agent whose login takes an OTP. After the password, the OTP the server
 * sent and the consultant form, the drawer item opens the plate camera and two plates are read;
 * the tracing list must then show each capture's lead status and client. The in-queue row's left
 * button opens a dialog whose kit download turns the right button into the pre-repo action, and
 * that action starts StepOneScreen with the expected request type and id. row finds a list row by
 * the plate text it shows.
 */
package app.inqueue;

import static org.junit.Assert.assertEquals;
import static testsupport.Forms.rows;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.telvotia.app.yms.R;
import com.telvotia.app.yms.screen.ConsultantScreen;
import com.telvotia.app.yms.screen.HomeScreen;
import com.telvotia.app.yms.screen.LoginScreen;
import com.telvotia.app.yms.screen.StepOneScreen;
import com.telvotia.library.alpr.ui.alprcamera.AlprCameraActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubs.server.StubServer;
import testsupport.AppHost;
import testsupport.Login;
import testsupport.PlateCamera;

@RunWith(RobolectricTestRunner.class)
public class OcrTracingFragmentTest {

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

    /** The RMS agent's login: password, the OTP the server sent, then the consultant form to Home. */
    private HomeScreen rmsHome() {
        LoginScreen login = Login.loginScreen();
        Login.submit(login, "rms1", "Rms@1234");
        // The OTP form becomes visible only after the password step; the code is then taken from
        // the stub server's record for this user rather than typed by hand.
        AppHost.waitUntil(() -> login.findViewById(R.id.otp_form).getVisibility() == View.VISIBLE);
        ((EditText) login.findViewById(R.id.otp_et)).setText(server.lastOtp("rms1"));
        login.findViewById(R.id.loginSubmitIv).performClick();
        HomeScreen home = Login.fromConsultant(AppHost.next(login, ConsultantScreen.class));
        AppHost.waitUntil(() -> {
            Fragment shown = home.getSupportFragmentManager().findFragmentById(R.id.frame_container);
            // YmsLoaderFragment fills frame_container while home is still loading, so any other
            // fragment there means home is ready.
            return shown != null && !(shown instanceof YmsLoaderFragment);
        });
        return home;
    }

    @Test
    public void ocrCapturesShowTheirLeadStatusAndADownloadedKitOpensThePreRepoForm() throws Exception {
        HomeScreen home = rmsHome();
        NavigationView nav = home.findViewById(R.id.nav_view);
        nav.getMenu().performIdentifierAction(R.id.nav_ocr_tracing, 0);
        AlprCameraActivity camera = AppHost.next(home, AlprCameraActivity.class);
        // Hands the camera screen these two plates as reads; the tracing list that follows should
        // hold exactly these two captures.
        PlateCamera.read(home, camera, "MH01EF8899", "MH12NP2233");

        AppHost.waitUntil(() -> {
            Fragment shown = home.getSupportFragmentManager().findFragmentById(R.id.frame_container);
            if (!(shown instanceof OcrTracingFragment) || shown.getView() == null) return false;
            RecyclerView list = shown.getView().findViewById(R.id.recycler_view);
            // Requires both the tracing fragment and an adapter holding two items, one per read
            // plate, before any row is inspected.
            return list.getAdapter() != null && list.getAdapter().getItemCount() == 2;
        });
        RecyclerView list = home.getSupportFragmentManager().findFragmentById(R.id.frame_container).getView().findViewById(R.id.recycler_view);
        // Rows are found by plate text, not position, so the list's order does not matter; one
        // plate is in queue and the other completed.
        View inQueue = row(list, "MH01EF8899");
        assertEquals("INQUEUE", ((TextView) inQueue.findViewById(R.id.txt_lead_status)).getText().toString());
        assertEquals("Alpha Finance", ((TextView) inQueue.findViewById(R.id.txt_client_name)).getText().toString());
        assertEquals("COMPLETED", ((TextView) row(list, "MH12NP2233").findViewById(R.id.txt_lead_status)).getText().toString());

        // The kit downloaded, the row offers the pre-repo form, and the server's check agrees.
        ((View) inQueue.findViewById(R.id.inqueue_txt_left_btn).getParent()).performClick();
        // The dialog is recognised by its download layout being present, not by its class.
        AppHost.waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.layout_download_repokit) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.layout_download_repokit).performClick();
        // The row is looked up again inside the condition instead of reusing inQueue, so the check
        // reads whichever view holds that plate at each poll.
        AppHost.waitUntil(() -> home.getString(R.string.pre_repo).equals(((TextView) row(list, "MH01EF8899").findViewById(R.id.inqueue_txt_right_btn)).getText().toString()));
        ((View) row(list, "MH01EF8899").findViewById(R.id.inqueue_txt_right_btn).getParent()).performClick();
        Intent form = AppHost.next(home, StepOneScreen.class).getIntent();
        // req_type and yms_id are the extras StepOneScreen gets for this capture.
        assertEquals("prepolice", form.getStringExtra("req_type"));
        assertEquals("YMS2003", form.getStringExtra("yms_id"));
    }

    /** The laid-out row of the list whose plate field holds that number. */
    private static View row(RecyclerView list, String plate) {
        // Scans the rows Forms.rows returns; the result is null when no row shows the plate.
        for (View row : rows(list)) {
            if (((EditText) row.findViewById(R.id.edtxt_reg_number)).getText().toString().equals(plate)) return row;
        }
        return null;
    }
}
