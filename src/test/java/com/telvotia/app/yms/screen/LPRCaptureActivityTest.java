/*
 * Follows an auditor from the audit pending list into the register form and through the plate read
 * picker. Helpers walk view and fragment trees and force a 1080 by 20000 px layout so
 * RecyclerViews bind rows that would be off screen. The test captures the plate with the plate
 * camera at a location, then opens the capture screen from field 7. It picks the second of two
 * reads, confirms, and hands the result back to home. The form must then hold the date in field 7
 * and the time in field 8.
 */
package com.telvotia.app.yms.screen;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.Forms.clickable;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.telvotia.app.yms.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import app.inqueue.ExitFormFragment;
import stubs.server.StubServer;
import testsupport.AppHost;
import testsupport.Login;
import testsupport.PlateCamera;

@RunWith(RobolectricTestRunner.class)
public class LPRCaptureActivityTest {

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

    static void layOut(View v) {
        // EXACTLY specs make the size independent of any parent. The 20000 px height lets a
        // RecyclerView bind many rows at once without scrolling.
        v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 1080, 20000);
    }

    /**
     * Depth-first: a fragment is added before the fragments nested in its child manager.
     */
    private static void fragments(Fragment f, List<Fragment> all) {
        all.add(f);
        for (Fragment c : f.getChildFragmentManager().getFragments()) fragments(c, all);
    }

    private static ExitFormFragment registerForm(HomeScreen home) {
        List<Fragment> all = new ArrayList<>();
        for (Fragment f : home.getSupportFragmentManager().getFragments()) fragments(f, all);
        for (Fragment f : all) {
            // Only a form whose view exists is returned, so a form still being created counts as
            // not found.
            if (f instanceof ExitFormFragment && f.getView() != null) return (ExitFormFragment) f;
        }
        return null;
    }

    private static View field(RecyclerView fields, int position) {
        // The list is laid out before and during scrolling, and the wait runs until the row at
        // that adapter position is bound.
        layOut(fields);
        fields.scrollToPosition(position);
        AppHost.waitUntil(() -> fields.findViewHolderForAdapterPosition(position) != null);
        return fields.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void aCaptureTimeChosenForThePlateComesBackToTheRegisterForm() throws Exception {
        HomeScreen home = Login.toHome("audit1", "Audit@123");
        View root = home.getWindow().getDecorView();
        final View[] row = new View[1];
        AppHost.waitUntil(() -> {
            RecyclerView list = find(root);
            // The list must hold exactly three audits before its rows are searched. The row is the
            // one whose contract id ends with the wanted number.
            if (list == null || list.getAdapter() == null || list.getAdapter().getItemCount() != 3) return false;
            layOut(list);
            for (int i = 0; i < list.getChildCount(); i++) {
                if (((TextView) list.getChildAt(i).findViewById(R.id.txt_contract_id_audit_pending_adapter)).getText().toString().endsWith("ALF2024000403")) row[0] = list.getChildAt(i);
            }
            return row[0] != null;
        });
        // The audit's entry pending row opens the register form (its button has the row's position as id).
        RecyclerView audits = (RecyclerView) row[0].getParent();
        // getChildAdapterPosition gives the row's adapter index, which is then looked up as a view
        // id inside that row.
        row[0].findViewById(audits.getChildAdapterPosition(row[0])).performClick();
        AppHost.waitUntil(() -> registerForm(home) != null);
        RecyclerView fields = registerForm(home).getView().findViewById(R.id.recycler_view_direct_lpr);

        // The plate: the plate camera, opened once the device is inside the yard.
        PlateCamera.capture(home, field(fields, 1), 16.7051, 74.2434, "MH09LM5566");

        // The entry date: the reads of that plate at the yard, one of which is chosen.
        clickable(field(fields, 7)).performClick();
        // Clicking field 7 launches the capture screen from home.
        LPRCaptureActivity capture = AppHost.next(home, LPRCaptureActivity.class);
        RecyclerView reads = capture.findViewById(R.id.lpr_capture_rv);
        // The seed holds two reads of this plate at the yard. The list is laid out so child 1, the
        // second read, exists to be clicked.
        AppHost.waitUntil(() -> reads.getAdapter() != null && reads.getAdapter().getItemCount() == 2);
        layOut(reads);
        reads.getChildAt(1).performClick();
        capture.findViewById(R.id.lpr_capture_confirm_button).performClick();
        // The confirmed result carries eXMode "1".
        assertEquals("1", shadowOf(capture).getResultIntent().getStringExtra("eXMode"));
        // Robolectric does not pass results back on its own, so capture's result is handed to home
        // and the looper is idled for the form to update.
        shadowOf(home).receiveResult(capture.getIntent(), shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();

        // fieldValues is static and indexed by field position: the chosen read gives 2024-06-21 at
        // index 7 and 19:05:00 at index 8.
        assertEquals("2024-06-21", ExitFormFragment.fieldValues[7]);
        assertEquals("19:05:00", ExitFormFragment.fieldValues[8]);
        // Field 7's row shows the date in the first child of its second child.
        assertEquals("2024-06-21", ((TextView) ((ViewGroup) ((ViewGroup) field(fields, 7)).getChildAt(1)).getChildAt(0)).getText().toString());
    }

    /**
     * Returns the first audit pending list found in a depth-first walk, or null if none is present
     * yet.
     */
    private static RecyclerView find(View v) {
        if (v instanceof RecyclerView && v.getId() == R.id.recycler_view_audit_pending_fragment) return (RecyclerView) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                RecyclerView found = find(((ViewGroup) v).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }
}
