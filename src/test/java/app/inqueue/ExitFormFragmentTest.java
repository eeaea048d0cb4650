/*
 * Drives the register form of a YMS-register client through the app's own screens against a stub
 * server. Each test logs in through home(), reaches the form either from an in-queue row or from
 * the dashboard's register tab, and then fills rows by adapter position. The helpers do this by
 * typing, picking dates and times, and taking a photo. The tests then check what the server
 * stored, plus the toast, dialog or next activity that follows. ExitFormFragment.fieldValues is
 * static and holds the values of the form on show. row() lays the field list out again before
 * every lookup, because the form rebuilds its rows while it is filled.
 */
package app.inqueue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.Forms.clickable;
import static testsupport.Forms.first;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonObject;
import com.telvotia.app.yms.R;
import com.telvotia.app.yms.screen.HomeScreen;
import com.telvotia.app.yms.screen.StepExitScreen;
import com.telvotia.app.yms.screen.StepOneScreen;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.server.Json;
import stubs.server.StubServer;
import testsupport.AppHost;
import testsupport.Login;
import testsupport.PlateCamera;

/** The register form (ExitFormFragment) of a YMS-register client, reached from Home as a yard user does. */
@RunWith(RobolectricTestRunner.class)
public class ExitFormFragmentTest {

    /**
     * Started fresh for each test, so every test sees the same leads, payments and reward
     * balances.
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
    public void entryFromInQueueRowReachesServerAndLeavesThePendingList() throws Exception {
        HomeScreen home = home();
        // Selecting the in-queue item directly on HomeScreen switches the frame without opening
        // the drawer.
        home.onNavigationItemSelected(((NavigationView) home.findViewById(R.id.nav_view)).getMenu().findItem(R.id.nav_inqueue));
        RecyclerView queue = inQueueList(home);
        assertTrue(contracts(queue).contains("EPS2024000701"));
        // contracts() reads the children in order, so an index into its list is also the child
        // index in the queue.
        View row = queue.getChildAt(contracts(queue).indexOf("EPS2024000701"));
        ((ViewGroup) row.findViewById(R.id.layout_btn_one)).getChildAt(0).performClick();

        // Opening the form from the queue row prefills it. Row 0 holds the contract number and row
        // 4 the make, both read from fieldValues.
        ExitFormFragment form = (ExitFormFragment) visible(home, ExitFormFragment.class);
        RecyclerView fields = fields(form);
        assertEquals("EPS2024000701", ExitFormFragment.fieldValues[0]);
        assertEquals("Maruti Suzuki", ExitFormFragment.fieldValues[4]);
        PlateCamera.capture(home, row(fields, 1), 18.5204, 73.8567, "MH12EP0701");
        // Months are zero-based, so 4 is May, and the date reaches the server as 2024-05-28.
        pickDate(fields, 7, 2024, 4, 28);
        // 9:30 is stored as "9:30:00", with the hour not padded to two digits.
        pickTime(fields, 8, 9, 30);
        photo(home, fields, 9);
        form.getView().findViewById(R.id.register_tv).performClick();

        // getNextStartedActivity removes the intent it returns, so the first non-null one is kept
        // in the array instead of being asked for again.
        Intent[] started = new Intent[1];
        AppHost.waitUntil(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        Intent next = started[0];
        assertEquals(StepOneScreen.class.getName(), next.getComponent().getClassName());
        assertEquals("EPS2024000701", next.getStringExtra("contract_no"));
        JsonObject lead = lead("YMS7001");
        JsonObject sent = lead.getAsJsonObject("register_entry");
        assertEquals("MH12EP0701", Json.str(sent, "reg_no"));
        assertEquals("2024-05-28", Json.str(sent, "e_e_date"));
        assertEquals("9:30:00", Json.str(sent, "e_e_time"));
        assertEquals("4W", Json.str(sent, "vehicle_category"));
        assertEquals("SWIFT", Json.str(sent, "model"));
        // A register record for the same YMS id is stored as an inward movement.
        assertEquals("in", Json.str(server.store().find("register", "yms_id", "YMS7001"), "direction"));
        String photo = Json.str(sent, "vehicle_photo");
        // The photo's URL holds the storage key after "/s3/". For ".../s3/bucket/key", for
        // example, the key looked up is "bucket/key", which must be among the stored objects.
        assertTrue(photo, server.store().objects().containsKey(photo.substring(photo.indexOf("/s3/") + 4)));
        // Polling again gives the reloaded queue, from which the registered contract has gone
        // while the other one stays.
        RecyclerView reloaded = inQueueList(home);
        assertFalse(contracts(reloaded).contains("EPS2024000701"));
        assertTrue(contracts(reloaded).contains("EPS2024000702"));
    }

    @Test
    public void contractNumberFailingTheClientPatternIsRefusedBeforeAnyCall() {
        HomeScreen home = home();
        ExitFormFragment form = registerTab(home, 0);
        RecyclerView fields = fields(form);
        EditText contract = first(row(fields, 0), EditText.class);

        Dialog before = ShadowDialog.getLatestDialog();
        // Five characters is below the 12–16 length the toast states, so the form refuses the
        // number.
        contract.setText("EPS70");
        contract.onEditorAction(EditorInfo.IME_ACTION_DONE);
        AppHost.waitUntil(() -> true);
        assertEquals("Contract Number minimum length: 12 and maximum length: 16", ShadowToast.getTextOfLatestToast());
        assertTrue(contract.isEnabled());
        // The latest dialog is still the one from before, so no progress dialog was opened and no
        // server lookup started.
        assertSame(before, ShadowDialog.getLatestDialog());

        // Thirteen characters lies within 12–16, so this number passes the check and triggers the
        // contract lookup.
        contract.setText("EPS2024000702");
        contract.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // The lookup fills the make into row 4 once it answers. The category and model fields are
        // filled in the same pass.
        AppHost.waitUntil(() -> "Honda".equals(ExitFormFragment.fieldValues[4]));
        assertEquals("2W", ExitFormFragment.fieldValues[2]);
        assertEquals("Activa 6G", ExitFormFragment.fieldValues[5]);
        // After a successful lookup the contract field is locked against further edits.
        assertFalse(contract.isEnabled());
    }

    @Test
    public void exitWithChargesShowsTheFeeSummaryStaysUnpaidThenGoesToTheDirectExit() {
        HomeScreen home = home();
        ExitFormFragment form = registerTab(home, 1);
        RecyclerView fields = fields(form);
        exitOn10May(fields, "EPS2024000706", "MH12EP0706", "Sameer Traders");
        text(fields, 5, "9822012345");
        form.getView().findViewById(R.id.validate_tv).performClick();

        // Ten days (1 to 10 May) at 150 a day, times the service charge 1.18, less the advance of 400.
        AppHost.waitUntil(() -> "₹ 1,770".equals(value(fields, 7)));
        assertEquals("₹ 400", value(fields, 8));
        assertEquals("₹ 1,370", value(fields, 9));
        // Row 11, the payment modes, appears only when an amount is due.
        assertEquals(View.VISIBLE, row(fields, 11).getVisibility());

        ViewGroup modes = row(fields, 11).findViewById(R.id.scroll_view);
        // The first mode button places a payment order. The server stores it for YMS7006 with the
        // 1,370 due and a pending status.
        first(modes, android.widget.Button.class).performClick();
        AppHost.waitUntil(() -> "Transaction Pending".equals(status(fields)));
        JsonObject order = server.store().find("payments", "yms_id", "YMS7006");
        assertEquals("1370", Json.str(order, "amount"));

        // While the online payment is pending, the register button only shows a toast, and no
        // register_exit is written to the lead.
        form.getView().findViewById(R.id.register_tv).performClick();
        AppHost.waitUntil(() -> true);
        assertEquals("QR Code transaction is not successful", ShadowToast.getTextOfLatestToast());
        assertEquals("pending", Json.str(server.store().find("payments", "yms_id", "YMS7006"), "status"));
        assertNull(lead("YMS7006").get("register_exit"));

        // Once paid, the register exit goes through and hands the vehicle to the direct exit.
        assertTrue(server.markPaid("YMS7006"));
        // The verify button in the scan & pay row asks the server again and turns the status to
        // successful once the payment has been marked paid.
        row(fields, 12).findViewById(R.id.btn_verify).performClick();
        AppHost.waitUntil(() -> "Transaction Successful".equals(status(fields)));
        form.getView().findViewById(R.id.register_tv).performClick();
        StepExitScreen exit = AppHost.next(home, StepExitScreen.class);
        assertEquals("2024-05-10", Json.str(lead("YMS7006").getAsJsonObject("register_exit"), "e_e_date"));
        assertEquals("EPS2024000706", exit.getIntent().getStringExtra("contract_no"));
        // The exit screen receives the contract number and the day count as intent extras.
        assertEquals("9", exit.getIntent().getStringExtra("no_of_days"));
    }

    @Test
    public void rewardPointsRedeemedWithTheBuyersOtpCountAsPaid() {
        HomeScreen home = home();
        ExitFormFragment form = registerTab(home, 1);
        RecyclerView fields = fields(form);
        exitOn10May(fields, "EPS2024000706", "MH12EP0706", "Ramesh Jadhav");
        text(fields, 5, "9890098900");
        form.getView().findViewById(R.id.validate_tv).performClick();

        AppHost.waitUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.mfc_reward_redeem_dialog_amount) != null);
        Dialog redeem = ShadowDialog.getLatestDialog();
        ((EditText) redeem.findViewById(R.id.mfc_reward_redeem_dialog_amount)).setText("300");
        redeem.findViewById(R.id.mfc_reward_redeem_dialog_redeem).performClick();
        AppHost.waitUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.mfc_reward_otp_verification_dialog_otp) != null);
        Dialog otp = ShadowDialog.getLatestDialog();
        ((EditText) otp.findViewById(R.id.mfc_reward_otp_verification_dialog_otp)).setText(server.lastOtp("reward:9890098900"));
        otp.findViewById(R.id.mfc_reward_otp_verification_dialog_submit).performClick();

        // The 300 redeemed count with the advance of 400 against the 1,770 charged.
        AppHost.waitUntil(() -> "₹ 1,770".equals(value(fields, 7)));
        // Worked example: 400 advance + 300 redeemed = 700 paid. Then 1,770 − 700 = 1,070 remains
        // due.
        assertEquals("₹ 700", value(fields, 8));
        assertEquals("₹ 1,070", value(fields, 9));
        // All of the buyer's points are used up by redeeming 300.
        assertEquals("0", Json.str(server.store().find("rewards", "mobile", "9890098900"), "points"));
    }

    @Test
    public void exitOfALeadThatAsksTheCustomersOtpSendsItAndOpensTheExitOnceItIsTyped() {
        // A second register client's user, whose lead asks for the customer's OTP at exit.
        HomeScreen home = home("reg2", "Reg@5678");
        ExitFormFragment form = registerTab(home, 1);
        RecyclerView fields = fields(form);
        exitOn10May(fields, "ZMF2024000802", "MH12ZM0802", "Customer 802");
        form.getView().findViewById(R.id.register_tv).performClick();

        AppHost.waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.otp_et) != null);
        Dialog otp = ShadowDialog.getLatestDialog();
        ((EditText) otp.findViewById(R.id.otp_et)).setText(server.lastOtp("YMS8002"));
        otp.findViewById(R.id.submit_bn).performClick();
        // The test only checks that some activity starts with the contract number, whatever its
        // class.
        Activity exit = AppHost.nextAny(home);
        assertEquals("ZMF2024000802", exit.getIntent().getStringExtra("contract_no"));
    }

    /** Logs the register client's yard user in and waits for the landing screen, the dashboard. */
    private static HomeScreen home() {
        return home("reg1", "Reg@1234");
    }

    /**
     * Waiting for the dashboard ensures the landing fragment is in place before tests navigate, so
     * a late transaction does not replace their screen.
     */
    private static HomeScreen home(String user, String password) {
        HomeScreen home = Login.toHome(user, password);
        AppHost.waitUntil(() -> home.getSupportFragmentManager().findFragmentById(R.id.frame_container) instanceof DashboardFragment);
        return home;
    }

    /** The dashboard's register tab on the entry (0) or exit (1) page, with the register client picked. */
    private static ExitFormFragment registerTab(HomeScreen home, int page) {
        // The register tab fragment shows on the dashboard, and its pages are child fragments.
        RegisterTabFragment tabs = (RegisterTabFragment) visible(home, RegisterTabFragment.class);
        ((TabLayout) tabs.getView().findViewById(R.id.tabLayout)).getTabAt(page).select();
        AppHost.waitUntil(() -> true);
        ExitFormFragment form = null;
        // Among the tab's child fragments, the page on show is the one with its user-visible hint
        // set.
        for (Fragment f : tabs.getChildFragmentManager().getFragments()) {
            if (f.getUserVisibleHint()) form = (ExitFormFragment) f;
        }
        // The form needs a client before it works. The first entry in the client dialog's list is
        // picked.
        form.getView().findViewById(R.id.selectclient_listener).performClick();
        ListView clients = ShadowDialog.getLatestDialog().findViewById(R.id.listview);
        AppHost.waitUntil(() -> clients.getAdapter() != null && clients.getAdapter().getCount() > 0);
        // performItemClick needs a row view, so one is built from the adapter for position 0.
        clients.performItemClick(clients.getAdapter().getView(0, null, clients), 0, 0);
        return form;
    }

    /**
     * Pending transactions are run on each poll, so a fragment just committed is seen without
     * waiting for the looper.
     */
    private static Fragment visible(HomeScreen home, Class<?> type) {
        Fragment[] found = new Fragment[1];
        AppHost.waitUntil(() -> {
            home.getSupportFragmentManager().executePendingTransactions();
            return (found[0] = find(home.getSupportFragmentManager(), type)) != null;
        });
        return found[0];
    }

    /**
     * Depth-first through the child fragment managers. It skips fragments not added or without a
     * view, and accepts an instance of the type only when its user-visible hint is set.
     */
    private static Fragment find(FragmentManager fm, Class<?> type) {
        for (Fragment f : fm.getFragments()) {
            if (!f.isAdded() || f.getView() == null) continue;
            if (type.isInstance(f) && f.getUserVisibleHint()) return f;
            Fragment inner = find(f.getChildFragmentManager(), type);
            if (inner != null) return inner;
        }
        return null;
    }

    /** The entry in-queue list once loaded, all rows laid out. */
    private static RecyclerView inQueueList(HomeScreen home) {
        RecyclerView[] list = new RecyclerView[1];
        AppHost.waitUntil(() -> {
            home.getSupportFragmentManager().executePendingTransactions();
            Fragment f = find(home.getSupportFragmentManager(), InQueueFragment.class);
            if (f == null) return false;
            list[0] = f.getView().findViewById(R.id.recycler_view_in_queue_fragment);
            return list[0].getAdapter() != null && list[0].getAdapter().getItemCount() > 0;
        });
        // measure(0, 0) followed by a 1000 × 5000 px layout creates child views for the queue
        // rows, so contracts() can read them.
        list[0].measure(0, 0);
        list[0].layout(0, 0, 1000, 5000);
        return list[0];
    }

    private static java.util.List<String> contracts(RecyclerView list) {
        java.util.List<String> contracts = new java.util.ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // The greedy ".*: " strips everything up to the last ": ". For example, "Contract No:
            // EPS2024000701" becomes "EPS2024000701".
            contracts.add(((TextView) list.getChildAt(i).findViewById(R.id.txt_contract_id)).getText().toString().replaceAll(".*: ", ""));
        }
        return contracts;
    }

    /** The form's rows, all bound. */
    private static RecyclerView fields(ExitFormFragment form) {
        RecyclerView list = form.getView().findViewById(R.id.recycler_view_direct_lpr);
        AppHost.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        list.measure(0, 0);
        // A 10,000 px height leaves room for every field row to be bound at once.
        list.layout(0, 0, 1000, 10000);
        return list;
    }

    /** The row's view, the list laid out again first (the form redraws rows as it goes). */
    private static View row(RecyclerView fields, int row) {
        fields.measure(0, 0);
        fields.layout(0, 0, 1000, 10000);
        return fields.findViewHolderForAdapterPosition(row).itemView;
    }

    /** The online payment's status line of the scan & pay row. */
    private static String status(RecyclerView fields) {
        // Row 12 is the scan & pay row, whose status line reads for example "Transaction Pending"
        // or "Transaction Successful".
        return ((TextView) row(fields, 12).findViewById(R.id.txn_status)).getText().toString();
    }

    /** The exit form's first rows: the contract and registration numbers, an exit on 10 May 2024 at 11:00, and the name of whom the vehicle goes to. */
    private static void exitOn10May(RecyclerView fields, String contractNo, String regNo, String to) {
        text(fields, 0, contractNo);
        text(fields, 1, regNo);
        // Month 4 is May (zero-based), which matches the exit date the server stores as
        // 2024-05-10.
        pickDate(fields, 2, 2024, 4, 10);
        pickTime(fields, 3, 11, 0);
        text(fields, 4, to);
    }

    private static void text(RecyclerView fields, int row, String value) {
        // Types into the first EditText found in the row.
        first(row(fields, row), EditText.class).setText(value);
    }

    private static String value(RecyclerView fields, int row) {
        return first(row(fields, row), EditText.class).getText().toString();
    }

    private static void pickDate(RecyclerView fields, int row, int year, int month, int day) {
        clickable(row(fields, row)).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The picker takes a zero-based month and applies it when the positive button is clicked.
        // The idle then lets the form's callback run.
        picker.updateDate(year, month, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void pickTime(RecyclerView fields, int row, int hour, int minute) {
        clickable(row(fields, row)).performClick();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // The positive button reports the time to the form. The looper is idled so the row shows
        // it before the next step.
        picker.updateTime(hour, minute);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Takes a row's photo: the camera is chosen and answers with a picture file. */
    private static void photo(HomeScreen home, RecyclerView fields, int row) {
        clickable(row(fields, row)).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_camera).performClick();
        // The form opens the camera as an activity for result, and its intent is taken here to
        // answer it.
        Intent camera = shadowOf(home).getNextStartedActivity();
        File file = new File(home.getFilesDir(), "vehicle.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A small 40 × 30 JPEG is written to the app's files directory to play the captured
            // picture.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, out);
        } catch (IOException e) {
            throw new AssertionError(e);
        }
        // The camera's answer carries the picture's path in the "result" extra with RESULT_OK, as
        // the form expects.
        shadowOf(home).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("result", file.getPath()));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private JsonObject lead(String ymsId) {
        synchronized (server.store()) {
            // The lead is copied deeply under the store's lock, so assertions read a snapshot that
            // later changes to the stored object do not alter.
            return server.store().find("leads", "yms_id", ymsId).deepCopy();
        }
    }
}
