/*
 * Drives the plate-read list against a stub server under Robolectric. Each test logs in as yard1,
 * opens the list through the drawer's non-YMS item, finds the list that shows a given plate and
 * acts on its row. The helpers walk the view tree by hand and force a fixed-size layout, because a
 * RecyclerView creates and binds row views only once it is measured and laid out. Form values are
 * read from FieldsActivity.fieldValues by row position. Server writes are checked in the stub's
 * store while holding its lock, and activity results are handed back to the caller with
 * receiveResult.
 */
package app.inqueue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.Forms.clickable;

import android.app.Activity;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.google.gson.JsonObject;
import com.telvotia.app.yms.R;
import com.telvotia.app.yms.screen.FieldsActivity;
import com.telvotia.app.yms.screen.HomeScreen;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import app.dialogs.SelectionDialog;
import app.ui.LprAdapter;
import stubs.server.Json;
import stubs.server.StubServer;
import testsupport.AppHost;
import testsupport.Login;

@RunWith(RobolectricTestRunner.class)
public class NonYmsFragmentTest {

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
     * Depth-first walk that collects every RecyclerView backed by an LprAdapter. Recursion goes on
     * into any ViewGroup, so a match nested inside another match is collected as well.
     */
    private static void lists(View v, List<RecyclerView> found) {
        if (v instanceof RecyclerView && ((RecyclerView) v).getAdapter() instanceof LprAdapter) found.add((RecyclerView) v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) lists(((ViewGroup) v).getChildAt(i), found);
        }
    }

    private static void layOut(View v) {
        // Exact specs of 1080 by 20000 give the list room to create and bind every row that fits
        // in that height, so getChildCount covers the loaded rows rather than none.
        v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 1080, 20000);
    }

    /** The rows' registration numbers of the plate-read list that shows this one. */
    private static List<String> plates(RecyclerView list) {
        layOut(list);
        List<String> plates = new ArrayList<>();
        // Children come in layout order, so an index in this list matches the one getChildAt
        // takes; a row without an EditText of that id would throw.
        for (int i = 0; i < list.getChildCount(); i++) plates.add(((EditText) list.getChildAt(i).findViewById(R.id.edtxt_reg_number)).getText().toString());
        return plates;
    }

    private static RecyclerView plateList(HomeScreen home, String plate) {
        // The one-slot array lets the lambda pass out the list it found, because captured locals
        // must be effectively final.
        final RecyclerView[] shown = new RecyclerView[1];
        AppHost.waitUntil(() -> {
            List<RecyclerView> found = new ArrayList<>();
            lists(home.getWindow().getDecorView(), found);
            for (RecyclerView list : found) {
                // Polls until one of the plate-read lists has loaded and shows the plate; the
                // first such list is returned.
                if (plates(list).contains(plate)) {
                    shown[0] = list;
                    return true;
                }
            }
            return false;
        });
        return shown[0];
    }

    private static View textView(View v, String text) {
        // Matches the whole text exactly and returns the first hit in depth-first order;
        // subclasses of TextView, such as buttons, match as well.
        if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = textView(((ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static View field(Activity form, int position) {
        RecyclerView fields = form.findViewById(R.id.recycler_view);
        // scrollToPosition only acts on a laid-out list, and the row's holder exists only after
        // the row is bound, hence the layout and then the wait.
        layOut(fields);
        fields.scrollToPosition(position);
        AppHost.waitUntil(() -> fields.findViewHolderForAdapterPosition(position) != null);
        return fields.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void aDirectInOfAPlateReadReachesTheServerAndLeavesTheList() {
        HomeScreen home = Login.toHome("yard1", "Yard@123");
        AppHost.waitUntil(() -> home.getSupportFragmentManager().findFragmentById(R.id.frame_container) instanceof DashboardFragment);
        // The drawer keeps this item hidden (updateNavMenu); its handler still opens the list.
        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_non_yms, 0);
        RecyclerView reads = plateList(home, "MH12XY4455");
        // plates lays the list out again and returns the rows in child order, so this index picks
        // the child showing the plate.
        View row = reads.getChildAt(plates(reads).indexOf("MH12XY4455"));
        textView(row, "Register").performClick();
        FieldsActivity form = AppHost.next(home, FieldsActivity.class);

        // The list's read fills the form: contract no, category, year, date and time of the read.
        layOut(form.findViewById(R.id.recycler_view));
        // fieldValues is indexed by the form's row position: 0 holds the contract number, 7 the
        // read's date and 8 its time.
        assertEquals("ALF2024000501", FieldsActivity.fieldValues[0]);
        assertEquals("2024-06-10", FieldsActivity.fieldValues[7]);
        assertEquals("09:15:00", FieldsActivity.fieldValues[8]);
        // Rows 4 and 5 are drop-downs filled through pick; the server later holds the picked make
        // in upper case, as the assertion on "make" shows.
        pick(form, 4, "Maruti Suzuki");
        pick(form, 5, "Dzire");
        form.findViewById(R.id.btn_submit).performClick();
        // The confirmation dialog with a yes button appears once the submit has been handled, so
        // by then the register row is expected in the store.
        AppHost.waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.btn_yes) != null);
        JsonObject registered;
        // Read under the store's monitor, as every access to the store in these tests is.
        synchronized (server.store()) {
            registered = server.store().find("register", "reg_no", "MH12XY4455");
        }
        assertEquals("in", Json.str(registered, "direction"));
        assertEquals("2", Json.str(registered, "client_id"));
        assertEquals("ALF2024000501", Json.str(registered, "contract_no"));
        assertEquals("MARUTI SUZUKI", Json.str(registered, "make"));
        assertEquals("2024-06-10", Json.str(registered, "e_e_date"));
        // Yes on the confirmation finishes the form.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_yes).performClick();
        assertTrue(form.isFinishing());

        // Robolectric does not route the finished form's result to home by itself, so it is handed
        // over here to let the list react to the registration.
        shadowOf(home).receiveResult(form.getIntent(), shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
        // The registered read leaves the list, so only MH12QR7788 is left.
        AppHost.waitUntil(() -> reads.getAdapter().getItemCount() == 1);
        layOut(reads);
        assertEquals("[MH12QR7788]", plates(reads).toString());
    }

    /** The reply to a row's new registration number lands in that row though a row above it left the list meanwhile. */
    @Test
    public void aRegNoReplyAfterARowAboveWasRemovedUpdatesItsOwnRow() {
        HomeScreen home = Login.toHome("yard1", "Yard@123");
        AppHost.waitUntil(() -> home.getSupportFragmentManager().findFragmentById(R.id.frame_container) instanceof DashboardFragment);
        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_non_yms, 0);
        RecyclerView reads = plateList(home, "MH12QR7788");
        // The tab loads its list again when its page is selected; the edit waits for the list to stand still.
        RecyclerView.Adapter<?>[] loaded = {reads.getAdapter()};
        long[] since = {System.currentTimeMillis()};
        AppHost.waitUntil(() -> {
            if (reads.getAdapter() != loaded[0]) {
                loaded[0] = reads.getAdapter();
                since[0] = System.currentTimeMillis();
            }
            return System.currentTimeMillis() > since[0] + 1500;
        });
        // Position of the other read, which is removed below while the reply is pending so that
        // the edited row's position shifts.
        int above = plates(reads).indexOf("MH12XY4455");
        View row = reads.getChildAt(plates(reads).indexOf("MH12QR7788"));
        // The first tap on the edit icon opens the number for editing and the second sends it; the
        // dialog shown then is the wait for the reply.
        row.findViewById(R.id.iv_edit_reg).performClick();
        ((EditText) row.findViewById(R.id.edtxt_reg_number)).setText("MH12QR7790");
        row.findViewById(R.id.iv_edit_reg).performClick();
        Dialog progress = ShadowDialog.getLatestDialog();

        // The read above leaves the list (as a confirmed direct in does) before the reply comes.
        ((LprAdapter) reads.getAdapter()).removeItem(above);
        // The progress dialog closes once the reply has been handled.
        AppHost.waitUntil(() -> !progress.isShowing());
        // Only the edited row is left and it shows the new number, so the reply reached that row
        // and not the position the row held when the request was sent.
        assertEquals("[MH12QR7790]", plates(reads).toString());
    }

    /** A direct out's form takes the exit time after the read's exit date (row 4 of the exit form). */
    @Test
    public void aDirectOutOfAPlateReadTakesItsExitTime() {
        // Turning the seeded capture into an out read before login puts it in the exit tab's list.
        synchronized (server.store()) {
            server.store().find("lprCaptures", "reg_no", "MH12QR7788").addProperty("direction", "out");
        }
        HomeScreen home = Login.toHome("yard1", "Yard@123");
        AppHost.waitUntil(() -> home.getSupportFragmentManager().findFragmentById(R.id.frame_container) instanceof DashboardFragment);
        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_non_yms, 0);
        AppHost.waitUntil(() -> home.getSupportFragmentManager().findFragmentById(R.id.frame_container) instanceof VehicleTabFragment);
        // txt_vehicle_exit switches the vehicle tabs to the exit list.
        home.getSupportFragmentManager().findFragmentById(R.id.frame_container).getView().findViewById(R.id.txt_vehicle_exit).performClick();
        RecyclerView reads = plateList(home, "MH12QR7788");
        textView(reads.getChildAt(plates(reads).indexOf("MH12QR7788")), "Register").performClick();
        FieldsActivity form = AppHost.next(home, FieldsActivity.class);
        layOut(form.findViewById(R.id.recycler_view));
        // On the exit form, row 2 holds the read's exit date.
        assertEquals("2024-06-11", FieldsActivity.fieldValues[2]);

        // Row 3's tap opens a TimePickerDialog; updateTime and the positive button set the time as
        // a user would.
        clickable(field(form, 3)).performClick();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(18, 5);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The stored value joins hour and minute as picked, without zero padding, and adds ":00",
        // so 18 and 5 give "18:5:00".
        assertEquals("18:5:00", FieldsActivity.fieldValues[3]);
    }

    /** Opens the form row's drop-down and picks the item with that text in the list it shows. */
    private static void pick(Activity form, int position, String item) {
        field(form, position).performClick();
        final ListView[] list = new ListView[1];
        // Takes the newest shown SelectionDialog and waits until it is showing, its list's adapter
        // is set and a laid-out row carries the text.
        AppHost.waitUntil(() -> {
            Dialog d = null;
            for (Dialog shown : ShadowDialog.getShownDialogs()) {
                if (shown instanceof SelectionDialog) d = shown;
            }
            if (d == null || !d.isShowing()) return false;
            list[0] = d.findViewById(R.id.listview);
            if (list[0].getAdapter() == null) return false;
            layOut(list[0]);
            return textView(list[0], item) != null;
        });
        // performItemClick gets the row's child index as both position and id, which equal the
        // adapter position here because the tall layout starts the list at its first item. The
        // looper idle then runs the selection's handlers. If no row matches, the method returns
        // without picking.
        for (int i = 0; i < list[0].getChildCount(); i++) {
            if (textView(list[0].getChildAt(i), item) != null) {
                list[0].performItemClick(list[0].getChildAt(i), i, i);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
    }
}
