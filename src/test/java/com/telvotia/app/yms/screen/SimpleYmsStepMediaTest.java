/*
 * Runs the simplified client's one-page entry form against a stub server, with the camera classes
 * shadowed. inwardForm signs in as gtw1, completes the client login and the consultant screen,
 * then opens the form from the lead list by agreement number. The test first adds a file field and
 * a video field to the stub's field lists. It then fills the file row from the file picker,
 * records a video, takes three photos in one camera session, and finally checks that leaving the
 * form deletes only this entry's capture files.
 */
package com.telvotia.app.yms.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.Forms.clickable;
import static testsupport.Login.shown;

import android.app.Dialog;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.telvotia.app.yms.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

import app.inqueue.DashboardFragment;
import app.inqueue.LeadListFragment;
import stubs.server.Json;
import stubs.server.StubServer;
import testsupport.AppHost;
import testsupport.DeviceCamera;
import testsupport.Login;

/**
 * The simplified client's one-page form (SimpleYmsStep): its file field picks a file of the asked
 * suffixes (NormalFilePickActivity), its video field records one (VideoCapture), and its photo
 * group takes all its photos in one camera session (CameraActivityNew's bulk capture).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {DeviceCamera.Session.class, DeviceCamera.Frame.class, DeviceCamera.Lens.class, DeviceCamera.Film.class})
public class SimpleYmsStepMediaTest {

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = AppHost.startServer();
        AppHost.setUpDevice();
        // Runs DeviceCamera.install for each test, alongside the camera shadows named in @Config.
        DeviceCamera.install();
    }

    @After
    public void tearDown() {
        AppHost.stop(server);
    }

    /** The list's rows, all laid out. */
    private static ViewGroup laidOut(RecyclerView list) {
        // An exact height of 40000 lets the form bind as many rows as fit at once, which lets rows
        // be found by label without scrolling.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(40000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 40000);
        return list;
    }

    /** The form's row with that label. */
    private static View row(SimpleYmsStep form, String label) {
        ViewGroup fields = laidOut(form.findViewById(R.id.recycler_view));
        for (int i = 0; i < fields.getChildCount(); i++) {
            // Rows without a txt_label view are skipped; the first label match wins, and no match
            // fails the test with the label in the message.
            TextView name = fields.getChildAt(i).findViewById(R.id.txt_label);
            if (name != null && name.getText().toString().equals(label)) return fields.getChildAt(i);
        }
        throw new AssertionError("no row " + label);
    }

    /** The simplified client's yard user (gtw1), signed in to the client too, finds the lead by its agreement number. */
    private static SimpleYmsStep inwardForm(String agreementNo) {
        LoginScreen login = Login.loginScreen();
        Login.submit(login, "gtw1", "Gtw@1234");
        // This second dialog, found by its title_bn view, is the client's own login.
        AppHost.waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.title_bn) != null);
        Dialog clientLogin = ShadowDialog.getLatestDialog();
        ((EditText) clientLogin.findViewById(R.id.login_username_et)).setText("gtwyard1");
        ((EditText) clientLogin.findViewById(R.id.login_password_et)).setText("Gtw#2024");
        clientLogin.findViewById(R.id.loginSubmitIv).performClick();
        // The consultant screen takes a name and a mobile number before it moves on to home.
        ConsultantScreen consultant = AppHost.next(login, ConsultantScreen.class);
        ((EditText) consultant.findViewById(R.id.consultant_consname_et)).setText("Asha Rao");
        ((EditText) consultant.findViewById(R.id.consultant_mobno_et)).setText("9876543210");
        consultant.findViewById(R.id.consSubmitIv).performClick();
        HomeScreen home = AppHost.next(consultant, HomeScreen.class);
        AppHost.waitUntil(() -> shown(home) instanceof DashboardFragment);
        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_inqueue, 0);
        AppHost.waitUntil(() -> shown(home) instanceof LeadListFragment && shown(home).getView() != null);
        View queue = shown(home).getView();
        ((EditText) queue.findViewById(R.id.edtxt_contract_no_dynamic_fragment)).setText(agreementNo);
        queue.findViewById(R.id.btn_submit_dynamic_fragment).performClick();
        return AppHost.next(home, SimpleYmsStep.class);
    }

    @Test
    public void pickedFileRecordedVideoAndBulkPhotosComeBackToTheForm() throws Exception {
        synchronized (server.store()) {
            // Field definitions are served from the store, so a type 12 row at position 7 of
            // simpleEntry and a type 14 row at position 5 of simplePhotos appear on the form under
            // those display names.
            server.store().section("fieldLists").getAsJsonArray("simpleEntry").add(Json.parse("{\"position\": 7, \"type\": 12, "
                    + "\"display_name\": \"Inventory Document\", \"hidden_name\": \"inventory document\", \"input_text_type\": 3, "
                    + "\"place_holder\": \"Attach the inventory\", \"bg_normal_color\": \"#FFFFFF\", \"bg_press_color\": [], \"inputValues\": [], "
                    + "\"key_param\": \"inventory_document\", \"shape\": 1, \"mandatory_field\": 0, \"editable\": 1, \"child_view\": \"NA\", "
                    + "\"parent_view\": \"NA\", \"input_req_dependency\": []}"));
            server.store().section("fieldLists").getAsJsonArray("simplePhotos").add(Json.parse("{\"position\": 5, \"type\": 14, "
                    + "\"display_name\": \"Walkaround Video\", \"mandatory_field\": 0, \"gallery\": 0, \"camera\": 1, "
                    + "\"key_param\": \"walkaround_video\", \"bucket_type\": 1}"));
        }
        // Two files are written to external storage's Download folder: one PDF and one text file.
        File downloads = new File(Environment.getExternalStorageDirectory(), "Download");
        downloads.mkdirs();
        Files.write(new File(downloads, "inventory.pdf").toPath(), "%PDF-1.4 inventory".getBytes());
        Files.write(new File(downloads, "notes.txt").toPath(), "notes".getBytes());

        SimpleYmsStep form = inwardForm("GTW2024000301");
        View fileRow = row(form, "Inventory Document");
        clickable(fileRow).performClick();
        NormalFilePickActivity picker = AppHost.next(form, NormalFilePickActivity.class);
        RecyclerView files = picker.findViewById(R.id.rv_file_pick);
        AppHost.waitUntil(() -> files.getAdapter().getItemCount() > 0);
        ViewGroup listed = laidOut(files);
        // Only the PDF is listed, so the text file was left out by its suffix.
        assertEquals(1, listed.getChildCount());
        CheckBox pdf = (CheckBox) listed.getChildAt(0);
        assertEquals("inventory.pdf", pdf.getText().toString());
        pdf.performClick();
        picker.findViewById(R.id.rl_done).performClick();
        // The picker's result is handed to the form by hand, because Robolectric does not deliver
        // it; the row then shows the file's name.
        shadowOf(form).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertEquals("inventory.pdf", ((TextView) fileRow.findViewById(R.id.txt_value)).getText().toString());

        clickable(row(form, "Walkaround Video")).performClick();
        VideoCapture video = AppHost.next(form, VideoCapture.class);
        DeviceCamera.showPreview(video);
        // The first tap on capture starts recording and the second stops it, after which the
        // activity finishes with the file's path in "result".
        video.findViewById(R.id.btnCapture).performClick();
        video.findViewById(R.id.btnCapture).performClick();
        AppHost.waitUntil(video::isFinishing);
        File recorded = new File(shadowOf(video).getResultIntent().getStringExtra("result"));
        // Capture files are named with the entry's id and an underscore, here "YMS3001_".
        assertTrue(recorded.getName(), recorded.isFile() && recorded.getName().startsWith("YMS3001_"));

        // The Photos row's second child is the grid of photo tiles; tapping the first tile and
        // then the dialog's camera button starts the bulk session.
        RecyclerView photos = (RecyclerView) ((ViewGroup) row(form, "Photos")).getChildAt(1);
        clickable(photos.getChildAt(0)).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_camera).performClick();
        CameraActivityNew camera = AppHost.next(form, CameraActivityNew.class);
        DeviceCamera.showPreview(camera);
        TextView name = camera.findViewById(R.id.tvName);
        // The camera prompts for each shot in turn; each pass waits for the previous capture to
        // finish, so the name shown belongs to the next shot.
        for (String shot : new String[]{"Front", "Back", "Odometer"}) {
            AppHost.waitUntil(() -> !camera.capturing);
            assertEquals(shot, name.getText().toString());
            camera.findViewById(R.id.btnCapture).performClick();
        }
        AppHost.waitUntil(camera::isFinishing);
        // The session returns all three paths at once, as a string array under "result".
        String[] shots = shadowOf(camera).getResultIntent().getStringArrayExtra("result");
        assertEquals(3, shots.length);
        for (String shot : shots) assertTrue(shot, new File(shot).isFile() && new File(shot).getName().startsWith("YMS3001_"));

        // Going back discards this entry's captures, and not those of an entry whose id starts alike.
        File otherEntry = new File(new File(shots[0]).getParentFile(), "YMS30010_1.jpg");
        Files.write(otherEntry.toPath(), "photo".getBytes());
        form.onBackPressed();
        assertFalse(new File(shots[0]).exists());
        assertTrue(otherEntry.exists());
    }
}
