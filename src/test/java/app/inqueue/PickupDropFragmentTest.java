/*
 * Fills the pickup-and-drop form row by row and checks the record that reaches the StubServer's
 * pickDrops table. The form is a RecyclerView of fields, and each helper reaches one row by
 * adapter position through field, then types, taps a button, picks from a SelectionDialog, or sets
 * a date or time picker. After submit, the test polls the store until a pickDrops row exists and
 * checks its fields, then waits for the app's confirmation dialog. setUp starts a fresh server per
 * test and tearDown stops it.
 */
package app.inqueue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.Forms.clickable;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.google.gson.JsonObject;
import com.telvotia.app.yms.R;
import com.telvotia.app.yms.screen.HomeScreen;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import app.dialogs.SelectionDialog;
import stubs.server.Json;
import stubs.server.StubServer;
import testsupport.AppHost;
import testsupport.Login;

@RunWith(RobolectricTestRunner.class)
public class PickupDropFragmentTest {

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
     * Idles the main looper first so pending adapter updates are applied, then lays the list out
     * at 1080 by 20000 px so rows beyond the first screen can be bound. Scrolling to the position
     * and waiting for its view holder returns that row's item view.
     */
    private static View field(RecyclerView fields, int position) {
        shadowOf(Looper.getMainLooper()).idle();
        fields.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        fields.layout(0, 0, 1080, 20000);
        fields.scrollToPosition(position);
        AppHost.waitUntil(() -> fields.findViewHolderForAdapterPosition(position) != null);
        return fields.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Depth-first search for the first view of the given type, and, when text is not null, with
     * exactly that text. With text set, the type must be a TextView subtype, because the match
     * casts to TextView.
     */
    private static <T extends View> T first(View v, Class<T> type, String text) {
        if (type.isInstance(v) && (text == null || ((TextView) v).getText().toString().equals(text))) return type.cast(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T found = first(((ViewGroup) v).getChildAt(i), type, text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Opens the row's drop-down and picks the item with that text in the list it shows. */
    private static void pick(RecyclerView fields, int position, String item) {
        // Forms.clickable picks the view inside the row that takes the tap that opens the
        // drop-down.
        clickable(field(fields, position)).performClick();
        final ListView[] list = new ListView[1];
        AppHost.waitUntil(() -> {
            Dialog d = null;
            // getShownDialogs holds every dialog shown so far, so the loop keeps the last
            // SelectionDialog, the one this tap opened.
            for (Dialog shown : ShadowDialog.getShownDialogs()) {
                if (shown instanceof SelectionDialog) d = shown;
            }
            if (d == null || !d.isShowing()) return false;
            list[0] = d.findViewById(R.id.listview);
            if (list[0].getAdapter() == null) return false;
            // Laid out 4000 px tall so every item gets a child view and child i matches adapter
            // position i.
            list[0].measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
            list[0].layout(0, 0, 1080, 4000);
            // The wait ends only once an item with exactly this text is on screen, which covers
            // choices loaded after the dialog opened.
            for (int i = 0; i < list[0].getChildCount(); i++) {
                if (first(list[0].getChildAt(i), TextView.class, item) != null) return true;
            }
            return false;
        });
        for (int i = 0; i < list[0].getChildCount(); i++) {
            if (first(list[0].getChildAt(i), TextView.class, item) != null) {
                // Uses i as both position and id, then idles the looper so the choice reaches the
                // form before the next row is touched.
                list[0].performItemClick(list[0].getChildAt(i), i, i);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
    }

    private static void text(RecyclerView fields, int position, String value) {
        // Types into the first EditText inside the row.
        first(field(fields, position), EditText.class, null).setText(value);
    }

    /**
     * Month is zero-based as in DatePickerDialog, so date(fields, 10, 2024, 5, 14) sets 14 June
     * 2024.
     */
    private static void date(RecyclerView fields, int position, int year, int month, int day) {
        clickable(field(fields, position)).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(year, month, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Hour is 0 to 23; time(fields, 13, 17, 40) sets 17:40.
     */
    private static void time(RecyclerView fields, int position, int hour, int minute) {
        clickable(field(fields, position)).performClick();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(hour, minute);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aPickupAndDropFormReachesTheServer() {
        HomeScreen home = Login.toHome("yard1", "Yard@123");
        AppHost.waitUntil(() -> home.getSupportFragmentManager().findFragmentById(R.id.frame_container) instanceof DashboardFragment);
        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_pickup_drop, 0);
        AppHost.waitUntil(() -> home.getSupportFragmentManager().findFragmentById(R.id.frame_container) instanceof PickupDropFragment);
        View form = home.getSupportFragmentManager().findFragmentById(R.id.frame_container).getView();
        RecyclerView fields = form.findViewById(R.id.recycler_view);

        // Rows are filled top to bottom. Rows 0 to 9 are client, contract number, category button,
        // make, model, variant, registration, two addresses and yard; rows 10 to 13 are two date
        // and time pairs.
        pick(fields, 0, "Alpha Finance");
        text(fields, 1, "ALF2024000601");
        // The category is a button in row 2 found by its label.
        first(field(fields, 2), Button.class, "4W").performClick();
        pick(fields, 3, "Maruti Suzuki");
        pick(fields, 4, "Swift");
        pick(fields, 5, "ZXI");
        text(fields, 6, "MH12ZZ6060");
        text(fields, 7, "Hadapsar, Pune");
        text(fields, 8, "Shivajinagar, Pune");
        pick(fields, 9, "PUNE YARD");
        date(fields, 10, 2024, 5, 14);
        time(fields, 11, 9, 15);
        date(fields, 12, 2024, 5, 14);
        time(fields, 13, 17, 40);
        // Submit, then poll the store, since the request is handled apart from the test's own
        // steps.
        form.findViewById(R.id.btn_submit).performClick();

        AppHost.waitUntil(() -> {
            synchronized (server.store()) {
                return !server.store().rows("pickDrops").isEmpty();
            }
        });
        JsonObject sent;
        synchronized (server.store()) {
            // Takes the first pickDrops row, the one this submit produced, under the store's lock.
            sent = server.store().rows("pickDrops").get(0);
        }
        assertEquals("2", Json.str(sent, "client_id"));
        assertEquals("ALF2024000601", Json.str(sent, "contract_no"));
        assertEquals("4W", Json.str(sent, "vehicle_category"));
        // The picked make and model arrive upper-cased, and the yard picked by name arrives as its
        // code.
        assertEquals("MARUTI SUZUKI", Json.str(sent, "make"));
        assertEquals("SWIFT", Json.str(sent, "model"));
        assertEquals("MH12ZZ6060", Json.str(sent, "registration_no"));
        assertEquals("YRD-PUN-01", Json.str(sent, "yard_code"));
        // uploaded_by is the logged-in user's id.
        assertEquals("yard1", Json.str(sent, "uploaded_by"));
        // pickdrop_id is checked only after the app shows its dialog with btn_positive, which
        // follows the server's answer.
        AppHost.waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.btn_positive) != null);
        assertNotNull(sent.get("pickdrop_id"));
    }
}
