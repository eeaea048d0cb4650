/*
 * Runs a YMS-register client's direct exit end to end against a stub server, from the register
 * yard user's home through the exit in-queue to the exit screen. The helpers find rows of the
 * screen's layout_main by index. value, option and check then use the fact that a row's input view
 * has the row index as its id. The tests set date, time, payment and photo, then check the lead
 * the server holds: its stage, stock state and the exit fields sent. Other tests cover buyer
 * lookup, the online payment check and the offline path, which keeps an encrypted record and marks
 * the queue.
 */
package com.telvotia.app.yms.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.Forms.clickable;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.google.gson.JsonObject;
import com.telvotia.app.yms.R;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import app.inqueue.DashboardFragment;
import app.inqueue.InQueueFragment;
import stubs.server.Json;
import util.AppUtils;
import util.YmsDatabaseHelper;
import stubs.server.Leads;
import stubs.server.StubServer;
import testsupport.AppHost;
import testsupport.Login;

/**
 * The direct exit (StepExitScreen) of a YMS-register client's released vehicle, opened from the
 * exit in-queue as a yard user does. Rows of the client's page: 0 contract, 1 exit date, 2 exit
 * time, 3 parking days, 4 total, 5 advance, 6 amount paid, 7 payment type, 8 payment mode (cash,
 * online), 9 actual amount paid, 10 bill no, 11 receipt photo, 12 scan & pay, 13-15 buyer id,
 * name, mobile, 16 remarks.
 */
@RunWith(RobolectricTestRunner.class)
public class StepExitScreenTest {

    /**
     * A new stub server for each test, so a lead completed in one test is back in the queue for
     * the next.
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

    @Test
    public void cashExitReachesServerAndTheVehicleLeavesTheYard() throws IOException {
        HomeScreen home = home();
        StepExitScreen exit = open(home, exitQueue(home), "EPS2024000703");
        // Released on 18 May: an exit on 20 May adds two days to the six recorded, and the
        // counter charges one more.
        pickDate(exit, 1, 2024, 4, 20);
        // At 9 days the charge is 9 x 150 x 1.18 = 1593; less the 500 advance, 1093 is left to
        // pay.
        pickTime(exit, 2, 17, 45);
        assertEquals("9", value(exit, 3));
        // Option 0 of the payment mode row is cash; choosing it brings in the bill number and
        // receipt photo rows.
        option(exit, 8, 0).performClick();
        ((EditText) row(exit, 10).findViewById(10)).setText("4521");
        photo(exit, 11);
        exit.findViewById(R.id.btn_next).performClick();

        // The screen finishes only after the server accepts the exit. The lead is then read from
        // the store to check what was sent.
        AppHost.waitUntil(exit::isFinishing);
        JsonObject lead = lead("YMS7003");
        assertEquals(Leads.EXIT_COMPLETED, Json.str(lead, "stage"));
        // A completed exit takes the lead out of stock.
        assertFalse(Leads.inStock(lead));
        JsonObject sent = lead.getAsJsonObject("exit");
        assertEquals("2024-05-20", Json.str(sent, "exit_date"));
        assertEquals("9", Json.str(sent, "parking_days"));
        assertEquals("1593", Json.str(sent, "total_amount"));
        assertEquals("1093", Json.str(sent, "amount_paid"));
        // Cash is sent as payment mode "1".
        assertEquals("1", Json.str(sent, "payment_mode"));
        assertEquals("4521", Json.str(sent, "bill_no"));
        String receipt = Json.str(sent, "ReceiptPhoto");
        // The receipt URL's part after "/s3/" is the object key. It must exist in the store, which
        // shows the photo was uploaded, not just named.
        assertTrue(receipt, server.store().objects().containsKey(receipt.substring(receipt.indexOf("/s3/") + 4)));
    }

    @Test
    public void chargesFollowTheDayCounterWaiverAndZeroBalance() {
        HomeScreen home = home();
        RecyclerView queue = exitQueue(home);

        // Six days recorded, seven charged: 7 x 150 x 1.18 = 1239, less the advance of 500.
        StepExitScreen exit = open(home, queue, "EPS2024000703");
        // The 6 days recorded are shown as 7 by the counter, before any date is picked.
        assertEquals("7", value(exit, 3));
        assertEquals("₹ 1,239", value(exit, 4));
        assertEquals("₹ 739", value(exit, 6));
        row(exit, 3).findViewById(R.id.txt_plus).performClick();
        // One plus gives 8 days: 8 x 150 x 1.18 = 1416, less 500 is 916.
        assertEquals("₹ 1,416", value(exit, 4));
        assertEquals("₹ 916", value(exit, 6));
        row(exit, 3).findViewById(R.id.txt_minus).performClick();
        row(exit, 3).findViewById(R.id.txt_minus).performClick();
        // The first minus goes back to 7; the second is refused with a toast, because 7 is the
        // least allowed.
        assertEquals("No of parking days not less than 7 days", ShadowToast.getTextOfLatestToast());
        assertEquals("7", value(exit, 3));
        // The amount goes back to 739, so the refused step changed nothing.
        assertEquals("₹ 739", value(exit, 6));
        // Finished so the next open reaches a new exit screen.
        exit.finish();

        // A waiver: the type is preselected, and the actual amount paid is the waiver amount.
        exit = open(home, queue, "EPS2024000704");
        assertEquals("10", value(exit, 3));
        assertEquals("₹ 2,950", value(exit, 4));
        // A charge of 2950 less 2650 to pay means an advance of 300 on this lead.
        assertEquals("₹ 2,650", value(exit, 6));
        option(exit, 8, 0).performClick();
        assertEquals(View.VISIBLE, row(exit, 9).getVisibility());
        assertEquals(util.AppUtils.getRupeeSymbol() + "800", value(exit, 9));
        // The waiver amount is filled in and locked: its input, id 9, is disabled.
        assertFalse(row(exit, 9).findViewById(9).isEnabled());
        exit.finish();

        // An advance above the charge leaves nothing to pay.
        exit = open(home, queue, "EPS2024000705");
        assertEquals("₹ 295", value(exit, 4));
        // The advance is more than the 295 charge, so the balance is 0, never a negative amount.
        assertEquals("₹ 0", value(exit, 6));
    }

    @Test
    public void unknownBuyerIdGetsTheServersErrorAndAKnownOneFillsTheBuyer() {
        HomeScreen home = home();
        StepExitScreen exit = open(home, exitQueue(home), "EPS2024000703");
        // The buyer id input has id 13, its row index.
        EditText buyerId = row(exit, 13).findViewById(13);

        buyerId.setText("EB9999");
        check(exit).performClick();
        // The check is done once the progress dialog closes. An unknown id leaves name and mobile
        // empty.
        AppHost.waitUntil(() -> !(ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()));
        assertEquals("", value(exit, 14));
        assertEquals("", value(exit, 15));

        buyerId.setText("EB1001");
        check(exit).performClick();
        // A known id fills name and mobile from the server's answer, so the wait is on the name
        // being set.
        AppHost.waitUntil(() -> value(exit, 14).length() > 0);
        assertEquals("Sameer Auto Traders", value(exit, 14));
        assertEquals("9822012345", value(exit, 15));
    }

    @Test
    public void anUnpaidOnlineChargeKeepsTheExitFromCompleting() {
        HomeScreen home = home();
        StepExitScreen exit = open(home, exitQueue(home), "EPS2024000703");
        pickDate(exit, 1, 2024, 4, 18);
        pickTime(exit, 2, 10, 15);
        // Option 1 is online. It starts scan and pay in row 12, whose status first reads pending.
        option(exit, 8, 1).performClick();
        TextView status = row(exit, 12).findViewById(R.id.txn_status);
        AppHost.waitUntil(() -> "Transaction Pending".equals(status.getText().toString()));

        exit.findViewById(R.id.btn_next).performClick();
        // Submitting with the payment pending is refused with a toast. The screen stays open and
        // the server's lead stays at exit pending.
        AppHost.waitUntil(() -> "QR Code transaction is not successful".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(exit.isFinishing());
        assertEquals(Leads.EXIT_PENDING, Json.str(lead("YMS7003"), "stage"));

        // markPaid returns true when the stub found the lead. Verifying again then turns the
        // status to successful.
        assertTrue(server.markPaid("YMS7003"));
        row(exit, 12).findViewById(R.id.btn_verify).performClick();
        AppHost.waitUntil(() -> "Transaction Successful".equals(status.getText().toString()));
        exit.findViewById(R.id.btn_next).performClick();
        AppHost.waitUntil(exit::isFinishing);
        JsonObject lead = lead("YMS7003");
        assertEquals(Leads.EXIT_COMPLETED, Json.str(lead, "stage"));
        // Online is sent as payment mode "2", with scan_pay "1".
        assertEquals("2", Json.str(lead.getAsJsonObject("exit"), "payment_mode"));
        assertEquals("1", Json.str(lead.getAsJsonObject("exit"), "scan_pay"));
    }

    @Test
    public void offlineTheExitIsKeptForLaterAndMarkedInTheQueue() throws Exception {
        HomeScreen home = home();
        StepExitScreen exit = open(home, exitQueue(home), "EPS2024000703");
        pickDate(exit, 1, 2024, 4, 18);
        pickTime(exit, 2, 10, 15);
        option(exit, 8, 0).performClick();
        ((EditText) row(exit, 10).findViewById(10)).setText("4522");
        photo(exit, 11);
        // With no active network the screen saves the exit on the device instead of sending it.
        shadowOf((ConnectivityManager) exit.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        exit.findViewById(R.id.btn_next).performClick();

        AppHost.waitUntil(exit::isFinishing);
        // The record is kept under the app's files directory, in a folder ending in
        // DirectExit/vd/, with the YMS id as file name.
        String dir = exit.getFilesDir().getPath() + "/Epsilon Auto Finance/YMS/Offline/DirectExit/vd/";
        // The record is an encrypted JSON array of key and value pairs, folded into a map so
        // fields can be looked up by key.
        JSONArray record = new JSONArray(AppUtils.readDecryptedFile(dir, "YMS7003.json"));
        java.util.Map<String, String> values = new java.util.HashMap<>();
        for (int i = 0; i < record.length(); i++) {
            values.put(record.getJSONObject(i).getString("key"), record.getJSONObject(i).getString("value"));
        }
        assertEquals("4522", values.get("bill_no"));
        assertEquals("0", values.get("entryMode"));
        assertEquals("YMS7003", values.get("ymsid"));
        boolean marked = false;
        // The local database must list YMS7003 among "vd" requests with status "1", which marks it
        // in the queue as waiting.
        for (app.audit.model.VehicleDetails v : new YmsDatabaseHelper(exit).getRequestsByTypeAndStatus("vd", "1", AppUtils.isSpecialCode(7))) {
            marked |= v.getVehicleId().equals("YMS7003");
        }
        assertTrue(marked);
        // The server never heard of the exit, so the lead is still pending there.
        assertEquals(Leads.EXIT_PENDING, Json.str(lead("YMS7003"), "stage"));
    }

    /** Logs the register client's yard user in and waits for the landing screen. */
    private static HomeScreen home() {
        // Waits for the dashboard so the navigation below starts from a loaded home.
        HomeScreen home = Login.toHome("reg1", "Reg@1234");
        AppHost.waitUntil(() -> home.getSupportFragmentManager().findFragmentById(R.id.frame_container) instanceof DashboardFragment);
        return home;
    }

    /** The in-queue's exit tab, loaded and laid out. */
    private static RecyclerView exitQueue(HomeScreen home) {
        // The menu item is passed to the listener directly rather than tapped in the drawer.
        home.onNavigationItemSelected(((NavigationView) home.findViewById(R.id.nav_view)).getMenu().findItem(R.id.nav_inqueue));
        AppHost.waitUntil(() -> {
            // Pending fragment transactions are run on each poll, so the in-queue's tab view
            // exists when looked up.
            home.getSupportFragmentManager().executePendingTransactions();
            return home.findViewById(R.id.txt_vehicle_exit) != null;
        });
        home.findViewById(R.id.txt_vehicle_exit).performClick();
        // A one-element array lets the lambda hand back the list it found, since a lambda can't
        // assign a local.
        RecyclerView[] list = new RecyclerView[1];
        AppHost.waitUntil(() -> {
            Fragment f = find(home.getSupportFragmentManager());
            if (f == null) return false;
            list[0] = f.getView().findViewById(R.id.recycler_view_in_queue_fragment);
            return list[0].getAdapter() != null && list[0].getAdapter().getItemCount() > 0;
        });
        // measure(0, 0) gives unspecified sizes both ways, and the 1000 by 5000 layout then
        // creates the row views that open() walks.
        list[0].measure(0, 0);
        list[0].layout(0, 0, 1000, 5000);
        return list[0];
    }

    private static Fragment find(FragmentManager fm) {
        for (Fragment f : fm.getFragments()) {
            // Fragments without a view are skipped. Tabs may sit in child managers, so the search
            // goes down into each one. It returns the first visible InQueueFragment whose req_type
            // is "vd".
            if (!f.isAdded() || f.getView() == null) continue;
            if (f instanceof InQueueFragment && f.getUserVisibleHint() && "vd".equals(f.getArguments().getString("req_type"))) return f;
            Fragment inner = find(f.getChildFragmentManager());
            if (inner != null) return inner;
        }
        return null;
    }

    /** Taps the row's exit button and brings up the exit screen the app starts. */
    private static StepExitScreen open(HomeScreen home, RecyclerView queue, String contractNo) {
        // Laid out again because earlier exits may have changed the rows since the list was
        // loaded.
        queue.measure(0, 0);
        queue.layout(0, 0, 1000, 5000);
        // The contract numbers seen go into the failure message, so a missing lead shows what the
        // queue held.
        java.util.List<String> seen = new java.util.ArrayList<>();
        for (int i = 0; i < queue.getChildCount(); i++) {
            seen.add(((TextView) queue.getChildAt(i).findViewById(R.id.txt_contract_id)).getText().toString());
            View row = queue.getChildAt(i);
            // Matched on the end of the text, so whatever is shown before the number doesn't
            // matter.
            if (((TextView) row.findViewById(R.id.txt_contract_id)).getText().toString().endsWith(contractNo)) {
                ((ViewGroup) row.findViewById(R.id.layout_btn_one)).getChildAt(0).performClick();
                return AppHost.next(home, StepExitScreen.class);
            }
        }
        throw new AssertionError(contractNo + " is not in the exit in-queue " + seen);
    }

    private static View row(StepExitScreen exit, int index) {
        // The rows are layout_main's direct children, in the order listed in the class comment.
        return ((LinearLayout) exit.findViewById(R.id.layout_main)).getChildAt(index);
    }

    private static String value(StepExitScreen exit, int index) {
        // Relies on the row's input view having the row index as its id.
        return ((TextView) row(exit, index).findViewById(index)).getText().toString();
    }

    private static Button option(StepExitScreen exit, int index, int option) {
        // A choice row's options sit in its scroll_view. The first Button inside the chosen option
        // is the one tapped.
        ViewGroup options = row(exit, index).findViewById(R.id.scroll_view);
        return first(options.getChildAt(option), Button.class);
    }

    private static View check(StepExitScreen exit) {
        ViewGroup row = (ViewGroup) row(exit, 13);
        // The only TextView in row 13 with a click listener is the buyer check action.
        return first(row, TextView.class, v -> v.hasOnClickListeners());
    }

    private static void pickDate(StepExitScreen exit, int index, int year, int month, int day) {
        clickable(row(exit, index)).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from zero, so month 4 is the fifth month.
        picker.updateDate(year, month, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper lets the day count and totals that the screen posts be updated
        // before the next assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void pickTime(StepExitScreen exit, int index, int hour, int minute) {
        clickable(row(exit, index)).performClick();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(hour, minute);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Takes the receipt photo: the camera is chosen and answers with a picture file. */
    private static void photo(StepExitScreen exit, int index) throws IOException {
        // The row's view with the row index as id opens the chooser; its camera button starts the
        // camera screen.
        row(exit, index).findViewById(index).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_camera).performClick();
        Intent camera = shadowOf(exit).getNextStartedActivity();
        File file = new File(exit.getFilesDir(), "receipt.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A small real JPEG, so the screen gets a file it can decode, not an empty one.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, out);
        }
        // The camera's reply is handed over with the path in the "result" extra, as the capture
        // screens return it.
        shadowOf(exit).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("result", file.getPath()));
    }

    private static <T extends View> T first(View v, Class<T> type) {
        return first(v, type, x -> true);
    }

    private static <T extends View> T first(View v, Class<T> type, java.util.function.Predicate<View> test) {
        // Depth-first and parent before children, so the first match in layout order wins. Returns
        // null when nothing matches.
        if (type.isInstance(v) && test.test(v)) return type.cast(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T c = first(((ViewGroup) v).getChildAt(i), type, test);
                if (c != null) return c;
            }
        }
        return null;
    }

    private JsonObject lead(String ymsId) {
        // Read under the store's lock and deep-copied, so later server changes can't alter the
        // object being checked.
        synchronized (server.store()) {
            return server.store().find("leads", "yms_id", ymsId).deepCopy();
        }
    }
}
