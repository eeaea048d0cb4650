/*
 * Exercises the audit-pending list on Home for the audit user against a stub server. Each test
 * logs in, opens one of the three pending audits in FieldsActivity, and fills the field that audit
 * asks for. One fills a document photo through the camera screen and the other a corrected date
 * through the date picker. After the confirmation the test reads the answer the server stored. It
 * then hands the form's result back to Home so the list reloads with one row fewer. The helpers
 * lay the lists out at a fixed size so that their rows exist as child views before they are
 * searched.
 */
package app.inqueue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.Forms.clickable;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.telvotia.app.yms.R;
import com.telvotia.app.yms.screen.CameraActivityNew;
import com.telvotia.app.yms.screen.FieldsActivity;
import com.telvotia.app.yms.screen.HomeScreen;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import stubs.server.Json;
import stubs.server.StubServer;
import testsupport.AppHost;
import testsupport.DeviceCamera;
import testsupport.Login;

/**
 * The camera shadows stand in for the device camera that CameraActivityNew opens.
 * DeviceCamera.install in setUp prepares them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {DeviceCamera.Session.class, DeviceCamera.Frame.class})
public class AuditPendingFragmentTest {

    // Started fresh for each test and stopped in tearDown, so every test begins from the same
    // three pending audits.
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

    // Depth-first search for the first RecyclerView with the given id that is currently shown. It
    // returns null when no such view exists yet, which lets callers poll for it.
    static RecyclerView list(View v, int id) {
        if (v instanceof RecyclerView && v.getId() == id && v.isShown()) return (RecyclerView) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                RecyclerView found = list(((ViewGroup) v).getChildAt(i), id);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The audit list shown on Home once it holds that many rows. */
    private static RecyclerView auditList(HomeScreen home, int rows) {
        View root = home.getWindow().getDecorView();
        // Polls until the shown list's adapter holds exactly `rows` items. The same wait therefore
        // detects both the first load (3) and the reload after a submission (2).
        AppHost.waitUntil(() -> {
            RecyclerView list = list(root, R.id.recycler_view_audit_pending_fragment);
            return list != null && list.getAdapter() != null && list.getAdapter().getItemCount() == rows;
        });
        RecyclerView list = list(root, R.id.recycler_view_audit_pending_fragment);
        // Without an explicit measure and layout the RecyclerView creates no child views, and
        // row() would find nothing. A 4000 px height leaves room for every row.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list;
    }

    // Searches only the laid-out children. It matches on the end of the contract text, so a label
    // before the number does not matter. When no row matches it fails the test with an
    // AssertionError rather than returning null.
    private static View row(RecyclerView list, String contractNo) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (((TextView) row.findViewById(R.id.txt_contract_id_audit_pending_adapter)).getText().toString().endsWith(contractNo)) return row;
        }
        throw new AssertionError("no row " + contractNo);
    }

    private static View field(Activity form, int position) {
        RecyclerView fields = form.findViewById(R.id.recycler_view);
        // A position off screen has no view holder until the list scrolls to it. The wait covers
        // the bind, which can happen after the scroll call returns.
        fields.scrollToPosition(position);
        AppHost.waitUntil(() -> fields.findViewHolderForAdapterPosition(position) != null);
        return fields.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void anAuditReuploadReachesTheServerAndLeavesTheList() throws Exception {
        HomeScreen home = Login.toHome("audit1", "Audit@123");
        RecyclerView audits = auditList(home, 3);
        View row = row(audits, "ALF2024000401");
        // The adapter gives each row's button its position as id.
        row.findViewById(audits.getChildAdapterPosition(row)).performClick();
        FieldsActivity form = AppHost.next(home, FieldsActivity.class);

        // The inventory sheet photo (row 4 of the document re-upload form; the adapter gives its
        // image the row's position as id), from the camera.
        field(form, 3).findViewById(3).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_camera).performClick();
        CameraActivityNew camera = AppHost.next(form, CameraActivityNew.class);
        DeviceCamera.showPreview(camera);
        camera.findViewById(R.id.btnCapture).performClick();
        // The capture finishes the camera activity. Its result is then delivered to the form by
        // hand, because the test drives both activities itself.
        AppHost.waitUntil(camera::isFinishing);
        shadowOf(form).receiveResult(camera.getIntent(), shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());

        form.findViewById(R.id.btn_submit).performClick();
        // The confirmation dialog appears only after the submission completes. The test waits for
        // one that has a positive button and is showing, rather than any earlier dialog.
        AppHost.waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.btn_positive) != null
                && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_positive).performClick();
        assertTrue(form.isFinishing());
        JsonObject answer;
        // The store is read while holding its monitor, so this lookup does not interleave with
        // other code that synchronizes on the same store object.
        synchronized (server.store()) {
            answer = server.store().find("auditPending", "yms_id", "YMS4001").getAsJsonObject("answer");
        }
        assertEquals("INVENTORY SHEET", Json.str(answer, "document_type"));
        // The uploaded image's path carries the logged-in user (audit1) under the dashboard
        // folder, with a document_image- prefix on the file name.
        assertTrue(Json.str(answer, "document_image").contains("/s3/yms-public/YMS/YARD/DASHBOARD/audit1/ve/document_image-"));

        // Handing the finished form's result to Home is what makes the audit list reload. The list
        // then holds 2 rows, and the other audit, 402, is still among them.
        shadowOf(home).receiveResult(form.getIntent(), shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
        audits = auditList(home, 2);
        row(audits, "ALF2024000402");
    }

    @Test
    public void aCorrectedAuditDateReachesTheServerAndLeavesTheList() {
        HomeScreen home = Login.toHome("audit1", "Audit@123");
        RecyclerView audits = auditList(home, 3);
        View row = row(audits, "ALF2024000402");
        row.findViewById(audits.getChildAdapterPosition(row)).performClick();
        FieldsActivity form = AppHost.next(home, FieldsActivity.class);
        // The form's field list is laid out so its rows bind, which fills the static
        // FieldsActivity.fieldValues that the assertions below read.
        form.findViewById(R.id.recycler_view).measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        form.findViewById(R.id.recycler_view).layout(0, 0, 1080, 4000);
        // The portal's date and the audit team's date are shown; the correct one is picked.
        assertEquals("2024-06-03", FieldsActivity.fieldValues[1]);
        assertEquals("2024-06-05", FieldsActivity.fieldValues[2]);
        // Row 3 is the date to correct, after the portal date in row 1 and the audit team's date
        // in row 2. Clicking it opens a DatePickerDialog.
        clickable(field(form, 3)).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar today = Calendar.getInstance();
        picker.updateDate(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The expected value is formatted the same way as the dates above, for example 2024-06-05,
        // using an English locale so the digits do not depend on the device.
        String chosen = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(today.getTime());
        // Lets the picker's callback run on the main looper before fieldValues[3] is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(chosen, FieldsActivity.fieldValues[3]);

        form.findViewById(R.id.btn_submit).performClick();
        AppHost.waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.btn_positive) != null
                && ShadowDialog.getLatestDialog().isShowing());
        JsonObject answer;
        synchronized (server.store()) {
            answer = server.store().find("auditPending", "yms_id", "YMS4002").getAsJsonObject("answer");
        }
        // The answer is checked before the confirmation button is pressed, so the server already
        // holds the corrected date once the dialog shows.
        assertEquals(chosen, Json.str(answer, "correct_date"));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_positive).performClick();
        shadowOf(home).receiveResult(form.getIntent(), shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
        audits = auditList(home, 2);
        row(audits, "ALF2024000401");
    }
}
