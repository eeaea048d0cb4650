/*
 * Runs the app's step forms end to end under Robolectric. Each test signs in through Login, opens
 * a lead from one of the home screen's lists, and fills form rows by their index with the
 * testsupport.Forms helpers. It then checks what the server from setUp recorded: stored step
 * forms, lead stages and status fields, and uploaded objects. Every direct use of server.store()
 * holds that store's monitor, because the app's requests reach the same store while a test reads
 * or seeds it. Robolectric starts no activity by itself, so camera, map, scanner and picker
 * results are handed back with receiveResult, and the main looper is idled before toasts or
 * fragments are read.
 */
package com.telvotia.app.yms.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.Forms.*;
import static testsupport.Login.shown;

import android.app.Activity;
import android.app.Dialog;
import android.app.job.JobScheduler;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.google.gson.JsonObject;
import com.telvotia.app.yms.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import app.inqueue.DashboardFragment;
import app.inqueue.InQueueFragment;
import app.inqueue.LeadListFragment;
import app.inqueue.VehicleTabFragment;
import stubs.server.Json;
import stubs.server.Leads;
import stubs.server.StubServer;
import testsupport.AppHost;
import testsupport.Login;
import util.AppUtils;
import util.DatabaseSchema;
import util.YmsDatabaseHelper;

/**
 * The step forms (StepOneScreen, StepTwoScreen, StepThreeScreen, SimpleYmsStep) and the lists that
 * open them (in-queue, pending, post repo, completed), from the app's start against the stub server.
 */
@RunWith(RobolectricTestRunner.class)
public class StepFormsTest {

    /**
     * Set in setUp and stopped in tearDown, so each test works against the store of its own server
     * instance, including any fields it seeds.
     */
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        // The server is started before the device is set up, and its handle is kept for the store
        // reads and for tearDown.
        server = AppHost.startServer();
        AppHost.setUpDevice();
    }

    @After
    public void tearDown() {
        // Stops the server of the test that just ran, whether that test passed or failed.
        AppHost.stop(server);
    }

    // ---- the way in: the in-queue lists ----

    /** The repo agent's home: the in-queue list of its repossessions (request type "ra"). */
    private InQueueFragment agentQueue() {
        // The default agent account, used by the plain repossession tests. The advanced-client
        // tests pass agent19 instead.
        return agentQueue("agent1", "Agent@123");
    }

    /** A repo agent's in-queue; agent19 works for client 19, an advanced-YMS client (trace, kit, pre- and post-repo steps). */
    private InQueueFragment agentQueue(String user, String password) {
        HomeScreen home = Login.toHome(user, password);
        // The cast runs only after instanceof has passed, because && short-circuits. Waiting for a
        // non-null adapter means later rows(...) calls read a bound list rather than one still
        // loading.
        AppHost.waitUntil(() -> shown(home) instanceof InQueueFragment && queueList((InQueueFragment) shown(home)).getAdapter() != null);
        return (InQueueFragment) shown(home);
    }

    /** The simplified client's yard user (gtw1, client 3, signed in to the client too) on the in-queue, which asks for the agreement number. */
    private LeadListFragment simplifiedQueue() {
        HomeScreen home = simplifiedHome("gtw1", "Gtw@1234");
        // gtw1 lands on the dashboard, so the in-queue has to be opened from the drawer.
        AppHost.waitUntil(() -> shown(home) instanceof DashboardFragment);
        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_inqueue, 0);
        // A non-null view is required because simplifiedInward looks up the contract field and
        // submit button on it right away.
        AppHost.waitUntil(() -> shown(home) instanceof LeadListFragment && shown(home).getView() != null);
        return (LeadListFragment) shown(home);
    }

    /**
     * A user of the simplified client 3 on the home screen: gtw1 (yard) signs in to the client too
     * (the client's login dialog), gtwagent1 (repo agent) is authenticated with the client by its
     * own login.
     */
    private HomeScreen simplifiedHome(String user, String password) {
        LoginScreen login = Login.loginScreen();
        Login.submit(login, user, password);
        // Sign-in ends in one of two ways: a dialog that has title_bn (the client's own login,
        // which gtw1 gets) or a started activity (the gtwagent1 path). The condition accepts
        // either, so the wait does not stall for an account that never sees the dialog.
        AppHost.waitUntil(() -> (ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.title_bn) != null)
                || shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Dialog clientLogin = ShadowDialog.getLatestDialog();
        // Checked again because the wait may have ended on the activity branch. In that case the
        // dialog step is skipped, and any latest dialog lacking title_bn is left alone.
        if (clientLogin != null && clientLogin.findViewById(R.id.title_bn) != null) {
            ((EditText) clientLogin.findViewById(R.id.login_username_et)).setText("gtwyard1");
            ((EditText) clientLogin.findViewById(R.id.login_password_et)).setText("Gtw#2024");
            clientLogin.findViewById(R.id.loginSubmitIv).performClick();
        }
        // Both paths reach ConsultantScreen next, and Login.fromConsultant takes it on to the home
        // screen.
        return Login.fromConsultant(AppHost.next(login, ConsultantScreen.class));
    }

    /** The simplified inward entry of GTW2024000301, from the agreement number typed on gtw1's in-queue, with its vehicle rows filled. */
    private SimpleYmsStep simplifiedInward() {
        LeadListFragment queue = simplifiedQueue();
        ((EditText) queue.getView().findViewById(R.id.edtxt_contract_no_dynamic_fragment)).setText("GTW2024000301");
        // The typed agreement number is what the form opens on. The test that follows expects it
        // to carry YMS3001.
        queue.getView().findViewById(R.id.btn_submit_dynamic_fragment).performClick();
        SimpleYmsStep step = AppHost.next(queue.getActivity(), SimpleYmsStep.class);
        // Rows are addressed by index. In simplifiedInwardEntryReachesTheServer the typed row 4
        // comes back as the sent model (upper-cased) and row 5 as the kilometer.
        press(step, 2, "2W");
        type(step, 3, "TVS");
        type(step, 4, "Jupiter");
        type(step, 5, "8800");
        return step;
    }

    /** The YMS ids of the in-queue rows. */
    private static List<String> queueIds(InQueueFragment queue) {
        List<String> ids = new ArrayList<>();
        // Each entry keeps the row's whole label, with the "YMS ID : " prefix. That is why the
        // tests look for "YMS ID : YMS1004" and not the bare id.
        for (View row : rows(queueList(queue))) ids.add(((TextView) row.findViewById(R.id.txt_yms_id)).getText().toString());
        return ids;
    }

    /** The text of an offline record the forms wrote (files dir + path), decrypted; "" when absent. */
    private static String offlineRecord(String path, String name) {
        // The path is the files directory joined directly to path, so callers pass folders that
        // begin and end with "/". The file name is passed separately.
        return AppUtils.readDecryptedFile(RuntimeEnvironment.getApplication().getFilesDir().getPath() + path, name);
    }

    /** The local DB column of the request row of that table, or null when there is none. */
    private static String dbValue(String table, String ymsId, String reqType, String column) {
        // A new helper is built on each call and nothing is kept between calls. Each lookup
        // therefore reads what the app has written by then.
        SQLiteDatabase db = new YmsDatabaseHelper(RuntimeEnvironment.getApplication()).getReadableDatabase();
        // The ? placeholders bind the id and request type. try-with-resources closes the cursor on
        // every exit, and only the first matching row is ever read.
        try (Cursor c = db.rawQuery("SELECT " + column + " FROM " + table + " WHERE yms_id = ? AND req_type = ?", new String[]{ymsId, reqType})) {
            // moveToFirst is false on an empty result, which gives the null the javadoc promises.
            // assertNotNull in the offline test relies on this to tell a completed row apart from
            // none.
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    /**
     * Finds the lead by YMS id with "" as the client argument. It returns a Gson deep copy, so
     * assertions read a snapshot after the lock is released while the server may still change the
     * original.
     */
    private JsonObject lead(String ymsId) {
        synchronized (server.store()) {
            return Leads.find(server.store(), "", ymsId).deepCopy();
        }
    }

    /** The last form the server kept for that route. */
    private JsonObject lastForm(String route) {
        synchronized (server.store()) {
            // The loop does not stop at the first match, so later rows overwrite earlier ones.
            // With two stored forms for one route, the second one is returned.
            JsonObject last = null;
            for (JsonObject f : server.store().rows("stepForms")) if (Json.str(f, "route").equals(route)) last = f;
            // Returns null while no form has arrived for the route. This lets lastForm(route) !=
            // null serve as a wait condition and assertNull serve as proof that nothing was sent.
            return last == null ? null : last.getAsJsonObject("form");
        }
    }

    // ---- the jobs ----

    @Test
    public void entryWithGoodValuesReachesTheServerAndLeavesTheInQueue() throws Exception {
        // The yard user's entry queue comes from the Forms helpers. Its rows are in-queue rows
        // like the agent's.
        InQueueFragment queue = yardEntryQueue(server);
        assertTrue(queueIds(queue).contains("YMS ID : YMS1004"));

        openRow(queue, "YMS1004");
        StepOneScreen one = AppHost.next(queue.getActivity(), StepOneScreen.class);
        // The make, model and variant rows are pickers. Rows 0 to 3 are left as the lead filled
        // them.
        pick(one, 4, "Tata");
        pick(one, 5, "Ace");
        pick(one, 6, "Gold");
        // Row 9 is the kilometer row. requiredFieldLeftEmptyIsRefusedOnItsPage leaves it empty to
        // trigger the refusal.
        type(one, 9, "45210");
        one.findViewById(R.id.btn_next).performClick();

        StepTwoScreen two = AppHost.next(one, StepTwoScreen.class);
        // The date helper's month counts from 1 as the server sees it: (2024, 5, 14) comes back
        // below as "2024-05-14".
        date(two, 0, 2024, 5, 14);
        time(two, 1, 10, 30);
        type(two, 2, "40");
        press(two, 3, "Yes");
        two.findViewById(R.id.btn_submit).performClick();

        StepThreeScreen three = AppHost.next(two, StepThreeScreen.class);
        // StepOneScreen sends nothing by itself. The single "vehientrydata" form from
        // StepTwoScreen's submit carries both the kilometer typed on page one and page two's date
        // and fuel level.
        JsonObject pageTwo = lastForm("vehientrydata");
        assertEquals("YMS1004", Json.str(pageTwo, "ymsid"));
        assertEquals("45210", Json.str(pageTwo, "kilometer"));
        // A mixed-case choice is sent upper-cased. Texts typed elsewhere in this class arrive the
        // same way.
        assertEquals("TATA", Json.str(pageTwo, "make"));
        assertEquals("2024-05-14", Json.str(pageTwo, "entry_date"));
        assertEquals("40", Json.str(pageTwo, "fuel_level"));
        // After the data form alone, the lead stops at ENTRY_IMAGE_PENDING. It moves to
        // ENTRY_COMPLETED only once StepThreeScreen's photos are sent.
        assertEquals(Leads.ENTRY_IMAGE_PENDING, Json.str(lead("YMS1004"), "stage"));

        // The entry page takes five photos, at indexes 0 to 4. The repossession page below takes
        // four and the exit page three.
        for (int i = 0; i < 5; i++) takePhoto(three, i, "entry" + i);
        three.findViewById(R.id.btn_submit).performClick();
        AppHost.waitUntil(() -> lastForm("vehientryimage") != null);
        assertEquals(Leads.ENTRY_COMPLETED, Json.str(lead("YMS1004"), "stage"));
        // "/s3/" in the front value shows that the form carries the path of an uploaded object,
        // not a local file name.
        assertTrue(Json.str(lastForm("vehientryimage"), "front").contains("/s3/"));

        HomeScreen home = (HomeScreen) queue.getActivity();
        // The completion dialog shows only after the image form was accepted. Its positive button
        // is what finishes StepThreeScreen.
        AppHost.waitUntil(() -> infoDialog() != null);
        infoDialog().findViewById(R.id.btn_positive).performClick();
        assertTrue(three.isFinishing());
        // Idling runs the finish and any fragment work posted by it before the drawer switches
        // lists.
        shadowOf(Looper.getMainLooper()).idle();
        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_inqueue, 0);
        // The != queue clause demands a new fragment instance. The assertions then read a freshly
        // loaded list, not the one opened at the start that still held YMS1004.
        AppHost.waitUntil(() -> shown(home) instanceof VehicleTabFragment && queuePage(shown(home), "ve") != null
                && queuePage(shown(home), "ve") != queue && queueList(queuePage(shown(home), "ve")).getAdapter() != null);
        List<String> after = queueIds(queuePage(shown(home), "ve"));
        assertFalse(after.contains("YMS ID : YMS1004"));
        // YMS1005 still being listed shows the list was reloaded, not emptied.
        assertTrue(after.contains("YMS ID : YMS1005"));
    }

    @Test
    public void requiredFieldLeftEmptyIsRefusedOnItsPage() {
        // The kilometer row 9 is left blank on purpose. Every picker that comes before it is
        // filled so that kilometer is the first missing field.
        InQueueFragment queue = yardEntryQueue(server);
        openRow(queue, "YMS1005");
        StepOneScreen one = AppHost.next(queue.getActivity(), StepOneScreen.class);
        pick(one, 4, "Hero");
        pick(one, 5, "Splendor Plus");
        pick(one, 6, "i3S");
        one.findViewById(R.id.btn_next).performClick();
        // The toast is posted, so the looper is idled before getTextOfLatestToast reads it.
        shadowOf(Looper.getMainLooper()).idle();

        // The refusal names the field as "Please " plus its display name. Page two's fuel-level
        // refusal below follows the same pattern.
        assertEquals("Please Kilometer", ShadowToast.getTextOfLatestToast());
        // No started activity means StepTwoScreen never opened, so the refusal kept the user on
        // page one.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        type(one, 9, "1200");
        one.findViewById(R.id.btn_next).performClick();
        StepTwoScreen two = AppHost.next(one, StepTwoScreen.class);
        date(two, 0, 2024, 5, 20);
        time(two, 1, 9, 15);
        // Row 2, the fuel level that the first test fills with "40", is left empty here.
        press(two, 3, "No");
        two.findViewById(R.id.btn_submit).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Please Fuel Level", ShadowToast.getTextOfLatestToast());
        // A refused page two sends no data form, and the lead stays at ENTRY_PENDING.
        assertNull(lastForm("vehientrydata"));
        assertEquals(Leads.ENTRY_PENDING, Json.str(lead("YMS1005"), "stage"));
    }

    @Test
    public void repossessionSavedOfflineLeavesItsFileAndDbMarkAndIsSentOnceOnline() throws Exception {
        InQueueFragment queue = agentQueue();
        openRow(queue, "YMS1001");
        StepOneScreen one = AppHost.next(queue.getActivity(), StepOneScreen.class);
        // This is the agent's repossession page one (request type "ra"). Row 3 is its date, which
        // is later stored locally as the repo date.
        date(one, 3, 2024, 5, 21);
        pick(one, 4, "PUNE");
        press(one, 5, "Yes");
        pick(one, 6, "PUNE YARD");
        one.findViewById(R.id.btn_next).performClick();
        StepTwoScreen two = AppHost.next(one, StepTwoScreen.class);
        type(two, 0, "38500");
        type(two, 1, "25");

        // The network is cut after page one was passed on but before page two's submit, so only
        // page two's submit goes down the offline path.
        AppHost.network(false);
        two.findViewById(R.id.btn_submit).performClick();
        StepThreeScreen three = AppHost.next(two, StepThreeScreen.class);
        // Offline records live under the client's folder. There are StepOne and StepTwo subfolders
        // per request type, and one file per YMS id.
        String clientFolder = "/Alpha Finance/YMS/Offline/";
        String pageTwo = offlineRecord(clientFolder + "StepOne/ra/", "YMS1001.json");
        // Records are JSON lists of {"key","value"} entries, and each assertion matches a
        // substring. Key order inside an entry matters; an entry's place in the list does not.
        assertTrue(pageTwo, pageTwo.contains("{\"key\":\"kilometer\",\"value\":\"38500\""));
        // The yard code was never typed. It follows from the yard picked on row 6 of page one.
        assertTrue(pageTwo, pageTwo.contains("{\"key\":\"yard_code\",\"value\":\"YRD-PUN-01\""));
        assertTrue(pageTwo, pageTwo.contains("{\"key\":\"entryMode\",\"value\":\"0\""));
        assertEquals("1", dbValue(DatabaseSchema.inQueueTable, "YMS1001", "ra", "status"));
        // The local row stores the date as "2024/05/21", with slashes, while server forms in this
        // class carry dashes, as in "2024-05-14".
        assertEquals("2024/05/21", dbValue(DatabaseSchema.inQueueTable, "YMS1001", "ra", "repo_date"));

        for (int i = 0; i < 4; i++) takePhoto(three, i, "repo" + i);
        three.findViewById(R.id.btn_submit).performClick();
        AppHost.waitUntil(() -> infoDialog() != null);
        // The photo record lists the taken file names. "repo3.jpg" is the one from the last
        // takePhoto call, i = 3.
        String photos = offlineRecord(clientFolder + "StepTwo/ra/", "YMS1001.json");
        assertTrue(photos, photos.contains("repo3.jpg"));
        infoDialog().findViewById(R.id.btn_positive).performClick();
        // The lead already has a completed-table row locally, even though the server has no form
        // yet.
        assertNotNull(dbValue(DatabaseSchema.completedTable, "YMS1001", "ra", "yms_id"));
        synchronized (server.store()) {
            // While offline the server received nothing, and the lead's stage stays unchanged.
            assertTrue(server.store().rows("stepForms").isEmpty());
        }
        assertEquals(Leads.LEAD_NOT_INITIATED, Json.str(lead("YMS1001"), "stage"));

        // Back online, the background job sends both records once and empties the queue.
        JobScheduler scheduler = RuntimeEnvironment.getApplication().getSystemService(JobScheduler.class);
        AppHost.network(true);
        // Returning the network has to leave a job pending before runScheduledJobs has anything to
        // run.
        AppHost.waitUntil(() -> !scheduler.getAllPendingJobs().isEmpty());
        AppHost.runScheduledJobs();
        // offlineRecord returns "" for a missing file, so an empty StepTwo record means it was
        // sent and removed.
        AppHost.waitUntil(() -> offlineRecord(clientFolder + "StepTwo/ra/", "YMS1001.json").isEmpty());
        // The extra second lets any repeated send land before the count below. This checks that
        // the records were sent once, not merely at least once.
        long settled = System.currentTimeMillis() + 1000;
        AppHost.waitUntil(() -> System.currentTimeMillis() > settled);
        assertEquals("", offlineRecord(clientFolder + "StepOne/ra/", "YMS1001.json"));
        synchronized (server.store()) {
            // The two forms are one "repodata" and one "repoimage". A resend of either would make
            // the count larger.
            assertEquals(2, server.store().rows("stepForms").size());
        }
        assertEquals("38500", Json.str(lastForm("repodata"), "kilometer"));
        assertTrue(Json.str(lastForm("repoimage"), "front").contains("/s3/"));
        assertEquals(Leads.REPO_COMPLETED, Json.str(lead("YMS1001"), "stage"));
    }

    @Test
    public void simplifiedInwardEntryReachesTheServer() throws Exception {
        SimpleYmsStep step = simplifiedInward();
        // Row 6 holds the photo group as a RecyclerView. Its first item opens PickerDialog.
        RecyclerView photos = first(row(step, 6), RecyclerView.class);
        clickable(rows(photos).get(0)).performClick();
        shownDialog(app.dialogs.PickerDialog.class).findViewById(R.id.btn_camera).performClick();
        // The intent the form asked to start is checked to target CameraActivityNew.
        Intent camera = AppHost.requested(step);
        assertEquals(CameraActivityNew.class.getName(), camera.getComponent().getClassName());
        // The result carries isBulkCapture and three paths, so one capture fills the front, back
        // and odometer slots.
        shadowOf(step).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("isBulkCapture", true)
                .putExtra("result", new String[]{photo("front"), photo("back"), photo("odometer")}));
        step.findViewById(R.id.btn_submit).performClick();

        AppHost.waitUntil(() -> lastForm("inwardEntry") != null);
        JsonObject form = lastForm("inwardEntry");
        assertEquals("YMS3001", Json.str(form, "ymsid"));
        assertEquals("8800", Json.str(form, "kilometer"));
        assertEquals("JUPITER", Json.str(form, "model"));
        // The online simplified entry sends entryMode "1", where the offline repossession record
        // above held "0".
        assertEquals("1", Json.str(form, "entryMode"));
        // The photos value is a JSON string nested inside the form, so it is parsed before a key
        // is read.
        JsonObject sent = Json.parse(Json.str(form, "photos"));
        assertTrue(Json.str(sent, "odometer").contains("/s3/yms-public/"));
        assertEquals(Leads.ENTRY_COMPLETED, Json.str(lead("YMS3001"), "stage"));
        AppHost.waitUntil(() -> infoDialog() != null);
        infoDialog().findViewById(R.id.btn_positive).performClick();
        assertTrue(step.isFinishing());
    }

    @Test
    public void simplifiedPhotoSetsFileRowSendsTheFileChosenFromTheGallery() throws Exception {
        // A small file with a PDF header is written into external Download before the form opens,
        // so the file picker has one entry to list.
        File downloads = new File(Environment.getExternalStorageDirectory(), "Download");
        downloads.mkdirs();
        Files.write(new File(downloads, "inventory.pdf").toPath(), "%PDF-1.4 inventory".getBytes());
        SimpleYmsStep step = simplifiedInward();
        simplePhotos(step, 6, "inward");

        // The file row 7 is checked as visible once the photo group in row 6 is filled.
        assertEquals(View.VISIBLE, row(step, 7).getVisibility());
        first(row(step, 7), ImageButton.class).performClick();
        NormalFilePickActivity picker = AppHost.next(step, NormalFilePickActivity.class);
        RecyclerView files = picker.findViewById(R.id.rv_file_pick);
        // The file list fills asynchronously, so the first row is clicked only after items appear.
        AppHost.waitUntil(() -> files.getAdapter().getItemCount() > 0);
        rows(files).get(0).performClick();
        picker.findViewById(R.id.rl_done).performClick();
        // The picker's own result code and intent are forwarded by hand, in the same way as the
        // camera result.
        shadowOf(step).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());

        String sent = Json.str(submitSimple(step, "inwardEntry"), "inventory_sheet");
        // The sent name keeps the .pdf extension. The server stores the upload under a key ending
        // with that name.
        assertTrue(sent, sent.endsWith(".pdf"));
        synchronized (server.store()) {
            assertTrue(server.store().objects().keySet().stream().anyMatch(key -> key.endsWith(sent)));
        }
    }

    @Test
    public void pendingPhotosOpenPageThreeAndCompleteTheEntry() throws Exception {
        HomeScreen home = Login.toHome("yard1", "Yard@123");
        AppHost.waitUntil(() -> shown(home) instanceof DashboardFragment);
        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_pending, 0);
        AppHost.waitUntil(() -> pendingList(home) != null && pendingList(home).getAdapter() != null);
        List<View> pending = rows(pendingList(home));
        // Exactly one pending lead is expected for this yard user.
        assertEquals(1, pending.size());
        assertEquals("YMS ID : YMS1006", ((TextView) pending.get(0).findViewById(R.id.txt_yms_id_pending_adapter)).getText().toString());

        ((ViewGroup) pending.get(0).findViewById(R.id.layout_btn_one_pending_adapter)).getChildAt(0).performClick();
        StepThreeScreen three = AppHost.next(home, StepThreeScreen.class);
        for (int i = 0; i < 5; i++) takePhoto(three, i, "pending" + i);
        three.findViewById(R.id.btn_submit).performClick();

        AppHost.waitUntil(() -> infoDialog() != null);
        assertEquals(Leads.ENTRY_COMPLETED, Json.str(lead("YMS1006"), "stage"));
        // The image form names the pending lead, showing that StepThreeScreen got the id from the
        // pending row.
        assertEquals("YMS1006", Json.str(lastForm("vehientryimage"), "ymsid"));
    }

    /** The entry page's list of the pending screen (VehicleTabFragment of PendingLeadsFragment). */
    private static RecyclerView pendingList(HomeScreen home) {
        Fragment tabs = shown(home);
        // Every not-ready state returns null so the method can serve as a wait condition: the
        // wrong fragment shown, no view yet, no matching page, or an empty list.
        if (!(tabs instanceof VehicleTabFragment) || tabs.getView() == null) return null;
        for (Fragment f : tabs.getChildFragmentManager().getFragments()) {
            // The page is picked by its "ve" request type argument, not by its place among the
            // child fragments.
            if (f instanceof app.inqueue.PendingLeadsFragment && "ve".equals(f.getArguments().getString("req_type")) && f.getView() != null) {
                RecyclerView list = first(f.getView(), RecyclerView.class);
                return list != null && list.getAdapter() != null && list.getAdapter().getItemCount() > 0 ? list : null;
            }
        }
        return null;
    }

    @Test
    public void postRepossessionPoliceIntimationReachesTheServer() throws Exception {
        synchronized (server.store()) {
            // Client 2 is made advanced and YMS1003's post_repo_status is set to "0" before
            // sign-in, so the post-repo list offers that lead.
            server.store().client("2").addProperty("advancedYMS", true);
            Leads.find(server.store(), "2", "YMS1003").addProperty("post_repo_status", "0");
        }
        HomeScreen home = Login.toHome("agent1", "Agent@123");
        AppHost.waitUntil(() -> shown(home) instanceof InQueueFragment);
        List<View> repossessed = postRepoRows(home);
        assertEquals(1, repossessed.size());

        ((View) repossessed.get(0).findViewById(R.id.text_btn_two).getParent()).performClick();
        StepOneScreen police = AppHost.next(home, StepOneScreen.class);
        date(police, 0, 2024, 5, 12);
        type(police, 1, "Shivaji Nagar");
        takePhoto(police, 2, "acknowledgement");
        police.findViewById(R.id.btn_next).performClick();

        AppHost.waitUntil(() -> lastForm("policeintimation") != null);
        JsonObject form = lastForm("policeintimation");
        // The post-repo intimation sends type "postpolice" with the police_notice_date and
        // police_ack_copy keys. The pre-repo test below sends "prepolice" with notice_date and
        // notice_copy.
        assertEquals("postpolice", Json.str(form, "type"));
        assertEquals("2024-05-12", Json.str(form, "police_notice_date"));
        assertEquals("SHIVAJI NAGAR", Json.str(form, "police_station"));
        assertTrue(Json.str(form, "police_ack_copy").contains("/s3/yms-public/"));
        // Completing the intimation moves post_repo_status from "0" to "1".
        assertEquals("1", Json.str(lead("YMS1003"), "post_repo_status"));
    }

    @Test
    public void repoPageOneTakesTheYardFromTheMapAndRefusesABadRfidScan() {
        synchronized (server.store()) {
            // The field list for repo page one is edited before sign-in, so the form is built from
            // the edited list.
            com.google.gson.JsonArray page = server.store().section("fieldLists").getAsJsonArray("repoPageOne");
            // Row 6, the yard field, gets the single input value "map". Its click then asks for
            // MapsActivity instead of a list.
            page.get(6).getAsJsonObject().add("inputValues", Json.arr(java.util.Collections.singletonList("map")));
            // The new field is cloned from entry 1 as a template and then overridden: it is placed
            // at position 8, is not mandatory, and has a single "Scan" input value.
            JsonObject rfid = page.get(1).getAsJsonObject().deepCopy();
            rfid.addProperty("position", 8);
            rfid.addProperty("type", 9);
            rfid.addProperty("display_name", "RFID");
            rfid.addProperty("hidden_name", "rfid");
            rfid.addProperty("key_param", "rfid");
            rfid.addProperty("mandatory_field", 0);
            rfid.add("inputValues", Json.arr(java.util.Collections.singletonList("Scan")));
            page.add(rfid);
            // rfid_status "1" is set on the lead that the agent opens below.
            Leads.find(server.store(), "2", "YMS1001").addProperty("rfid_status", "1");
        }
        InQueueFragment queue = agentQueue();
        openRow(queue, "YMS1001");
        StepOneScreen one = AppHost.next(queue.getActivity(), StepOneScreen.class);
        date(one, 3, 2024, 5, 21);
        pick(one, 4, "PUNE");
        press(one, 5, "Yes");

        clickable(row(one, 6)).performClick();
        Intent mapRequest = AppHost.requested(one);
        // MapsActivity is built by hand from the intent the form requested, since Robolectric does
        // not start it.
        MapsActivity map = Robolectric.buildActivity(MapsActivity.class, mapRequest).setup().get();
        ListView list = first(map.getWindow().getDecorView(), ListView.class);
        // Items are matched by their label, ignoring case. Every matching position is clicked.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if ("Mumbai Yard".equalsIgnoreCase(String.valueOf(list.getAdapter().getItem(i)))) list.performItemClick(list, i, i);
        }
        // The map screen finishing after the item click shows that the pick ended it with a
        // result.
        assertTrue(map.isFinishing());
        shadowOf(one).receiveResult(mapRequest, shadowOf(map).getResultCode(), shadowOf(map).getResultIntent());

        // Row 7 is where the appended field shows (position 8 in its definition), and scanRfid
        // drives its button.
        scanRfid(one, 7, "0A99887766");
        one.findViewById(R.id.btn_next).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The first scanned code is refused with a toast and the form stays on page one. The
        // second code passes.
        assertEquals("Please enter valid RFID.", ShadowToast.getTextOfLatestToast());

        scanRfid(one, 7, "0100223344");
        one.findViewById(R.id.btn_next).performClick();
        StepTwoScreen two = AppHost.next(one, StepTwoScreen.class);
        // Page one reaches StepTwoScreen as the "StepOne" string extra of key/value entries.
        // yard_code is the code of the yard picked on the map, not its label.
        String pageOne = two.getIntent().getStringExtra("StepOne");
        assertTrue(pageOne, pageOne.contains("{\"key\":\"yard_code\",\"value\":\"YRD-MUM-01\""));
        assertTrue(pageOne, pageOne.contains("{\"key\":\"rfid\",\"value\":\"0100223344\""));
    }

    /** Presses the scan row's scan button and answers the scanner (QRCodeScanner) with that code. */
    private static void scanRfid(StepOneScreen form, int position, String code) {
        first(row(form, position), Button.class).performClick();
        Intent scan = AppHost.requested(form);
        // The request must target QRCodeScanner. The scanned code is handed back in the "result"
        // extra.
        assertEquals(QRCodeScanner.class.getName(), scan.getComponent().getClassName());
        shadowOf(form).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("result", code));
    }

    @Test
    public void completedRepossessionOffersTheSignedKitUploadAndItsCancelReturnsTheLead() {
        HomeScreen home = Login.toHome("agent19", "Agent@1919");
        AppHost.waitUntil(() -> shown(home) instanceof InQueueFragment);
        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_completed, 0);
        // The last clause assumes the completed fragment's view holds a RecyclerView. The wait
        // ends once its adapter is set.
        AppHost.waitUntil(() -> shown(home) instanceof app.inqueue.CompleteFragment && shown(home).getView() != null
                && first(shown(home).getView(), RecyclerView.class).getAdapter() != null);
        List<View> completed = rows(first(shown(home).getView(), RecyclerView.class));
        assertEquals(1, completed.size());
        View row = completed.get(0);
        // The parent of the first action is GONE, so a completed row offers only the upload and
        // cancel actions.
        assertEquals(View.GONE, ((View) row.findViewById(R.id.text_btn_one).getParent()).getVisibility());

        ((View) row.findViewById(R.id.text_btn_two).getParent()).performClick();
        Intent upload = AppHost.requested(home);
        assertEquals(UploadSignedCompletedRepoKitActivity.class.getName(), upload.getComponent().getClassName());
        // The upload screen receives the lead's YMS id and contract number as extras.
        assertEquals("YMS1903", upload.getStringExtra("yms_id"));
        assertEquals("ZAF2024000003", upload.getStringExtra("contract_no"));

        ((View) row.findViewById(R.id.text_btn_three).getParent()).performClick();
        Dialog cancel = shownDialog(app.dialogs.CommonDialog.class);
        // A cancel with empty remarks is refused with a toast, and the dialog stays open for the
        // second try.
        cancel.findViewById(R.id.btn_cancel).performClick();
        assertEquals("Please enter Remarks", ShadowToast.getTextOfLatestToast());
        ((EditText) cancel.findViewById(R.id.edtxt_value)).setText("Customer paid the dues");
        cancel.findViewById(R.id.btn_cancel).performClick();

        // The dialog closes only after the cancel went through, so its closing is the wait
        // condition.
        AppHost.waitUntil(() -> !cancel.isShowing());
        // Cancelling a completed repossession returns the lead to REPO_PENDING. The remarks are
        // sent in "cancelrequest".
        assertEquals(Leads.REPO_PENDING, Json.str(lead("YMS1903"), "stage"));
        assertEquals("Customer paid the dues", Json.str(lastForm("cancelrequest"), "remarks"));
    }

    @Test
    public void directEntryOfANewContractGetsItsYmsIdFromTheServer() throws Exception {
        HomeScreen home = Login.toHome("yard1", "Yard@123");
        AppHost.waitUntil(() -> shown(home) instanceof DashboardFragment);
        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_inqueue, 0);
        // Waiting until the page is resumed means its contract field and direct-entry button are
        // attached before the test types and clicks.
        AppHost.waitUntil(() -> shown(home) instanceof VehicleTabFragment && queuePage(shown(home), "ve") != null && queuePage(shown(home), "ve").isResumed());
        InQueueFragment entry = queuePage(shown(home), "ve");
        ((EditText) entry.getView().findViewById(R.id.contract_no)).setText("ALF2024009901");
        // Direct entry opens StepOneScreen for a contract with no lead yet, so every row from 1 to
        // 9 is filled by the test.
        entry.getView().findViewById(R.id.btn_direct).performClick();

        StepOneScreen one = AppHost.next(home, StepOneScreen.class);
        type(one, 1, "MH12XY4321");
        press(one, 2, "4W");
        type(one, 3, "2019");
        pick(one, 4, "Hyundai");
        pick(one, 5, "i20");
        pick(one, 6, "Asta");
        type(one, 7, "MA9009901CH");
        type(one, 8, "EN9009901");
        type(one, 9, "61000");
        one.findViewById(R.id.btn_next).performClick();
        StepTwoScreen two = AppHost.next(one, StepTwoScreen.class);
        date(two, 0, 2024, 6, 2);
        time(two, 1, 16, 45);
        type(two, 2, "10");
        press(two, 3, "Yes");
        two.findViewById(R.id.btn_submit).performClick();

        StepThreeScreen three = AppHost.next(two, StepThreeScreen.class);
        JsonObject created;
        synchronized (server.store()) {
            // The server created the lead from the contract number, and it is found through that
            // number, not through a YMS id the test knew beforehand.
            created = Leads.find(server.store(), "2", "ALF2024009901").deepCopy();
        }
        String ymsId = Json.str(created, "yms_id");
        // The YMS id issued by the server is passed to StepThreeScreen as its "yms_id" extra.
        assertEquals(ymsId, three.getIntent().getStringExtra("yms_id"));
        assertEquals("MH12XY4321", Json.str(created, "reg_no"));
        // The yard code was never typed on the form, yet the created lead has one.
        assertEquals("YRD-PUN-01", Json.str(created, "yard_code"));
        assertEquals(Leads.ENTRY_IMAGE_PENDING, Json.str(created, "stage"));

        for (int i = 0; i < 5; i++) takePhoto(three, i, "direct" + i);
        three.findViewById(R.id.btn_submit).performClick();
        AppHost.waitUntil(() -> infoDialog() != null);
        assertEquals(Leads.ENTRY_COMPLETED, Json.str(lead(ymsId), "stage"));
    }

    /** The yard user's in-queue exit page (VehicleTabFragment's "vd" page), opened from the drawer, with its list loaded. */
    private static InQueueFragment exitQueue(HomeScreen home) {
        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_inqueue, 0);
        // The wait requires the "vd" page to exist before its tab is clicked.
        AppHost.waitUntil(() -> shown(home) instanceof VehicleTabFragment && queuePage(shown(home), "vd") != null);
        shown(home).getView().findViewById(R.id.txt_vehicle_exit).performClick();
        InQueueFragment page = queuePage(shown(home), "vd");
        // Checking isResumed and at least one row means openRow finds the exit lead, not an empty
        // list.
        AppHost.waitUntil(() -> page.isResumed() && queueList(page).getAdapter() != null && queueList(page).getAdapter().getItemCount() > 0);
        return page;
    }

    private static String digits(View row) {
        // Every non-digit is removed, so a displayed "Rs 1,475" compares as "1475".
        return first(row, EditText.class).getText().toString().replaceAll("\\D", "");
    }

    @Test
    public void classicExitShowsItsChargesAndWaitsForTheQrPaymentBeforeItCompletes() throws Exception {
        synchronized (server.store()) {
            // yms_register "1" on the client's entry type, together with the lead's register exit
            // date and time and no_of_days "4", seeds what page two's charges come from.
            server.store().client("2").getAsJsonObject("entryType").addProperty("yms_register", "1");
            JsonObject lead = Leads.find(server.store(), "2", "YMS1010");
            lead.add("register_exit", Json.obj("e_e_date", "2024-05-19", "e_e_time", "10:00"));
            lead.addProperty("no_of_days", "4");
        }
        HomeScreen home = Login.toHome("yard1", "Yard@123");
        AppHost.waitUntil(() -> shown(home) instanceof DashboardFragment);
        InQueueFragment queue = exitQueue(home);
        openRow(queue, "YMS1010");
        StepOneScreen one = AppHost.next(home, StepOneScreen.class);
        // Exit forms run with request type "vd". The same StepOneScreen class serves entry,
        // repossession and exit.
        assertEquals("vd", one.getIntent().getStringExtra("req_type"));
        type(one, 2, "Suresh Kale");
        type(one, 3, "9822012345");
        one.findViewById(R.id.btn_next).performClick();

        // CV: 250 a day for the 4 days plus one, under the 15000 cap, times the service charge 1.18, less the 500 advance.
        StepTwoScreen two = AppHost.next(one, StepTwoScreen.class);
        // The day counter's value is the second child of txt_minus's parent: 4 days plus one gives
        // "5".
        assertEquals("5", ((TextView) ((ViewGroup) row(two, 2).findViewById(R.id.txt_minus).getParent()).getChildAt(1)).getText().toString());
        // 5 days × 250 = 1250, under the cap, and × 1.18 = 1475 as the total.
        assertEquals("1475", digits(row(two, 3)));
        assertEquals("500", digits(row(two, 4)));
        date(two, 0, 2024, 5, 19);
        time(two, 1, 11, 0);
        // Choosing "Online" makes the app ask the server for a payment. The wait ends when a
        // "payments" row exists.
        press(two, 5, "Online");
        AppHost.waitUntil(() -> {
            synchronized (server.store()) {
                return !server.store().rows("payments").isEmpty();
            }
        });
        synchronized (server.store()) {
            // The payment asked for is the total less the advance: 1475 − 500 = 975.
            assertEquals("975", Json.str(server.store().rows("payments").get(0), "amount"));
        }
        two.findViewById(R.id.btn_submit).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Submit is refused while the QR payment is unpaid, and no exit data form reaches the
        // server.
        assertEquals("QR Code transaction is not successful", ShadowToast.getTextOfLatestToast());
        assertNull(lastForm("vehiexitdata"));

        // markPaid is asserted true before the verify button re-checks the payment.
        assertTrue(server.markPaid("YMS1010"));
        row(two, 7).findViewById(R.id.btn_verify).performClick();
        // The row is looked up again each time: a layout pass may bind it to another view.
        AppHost.waitUntil(() -> {
            // Each poll idles the main looper for 100 ms so posted work can update the status text
            // between checks.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            return "Transaction Successful".contentEquals(((TextView) row(two, 7).findViewById(R.id.txn_status)).getText());
        });
        two.findViewById(R.id.btn_submit).performClick();
        StepThreeScreen three = AppHost.next(two, StepThreeScreen.class);
        JsonObject pageTwo = lastForm("vehiexitdata");
        // The sent form records payment mode "2" and scan_pay "1" for the QR payment. Its total is
        // the whole 1475, not the 975 paid.
        assertEquals("2", Json.str(pageTwo, "payment_mode"));
        assertEquals("1475", Json.str(pageTwo, "total_amount"));
        assertEquals("1", Json.str(pageTwo, "scan_pay"));
        assertEquals("SURESH KALE", Json.str(pageTwo, "released_to"));

        // The exit page takes three photos.
        for (int i = 0; i < 3; i++) takePhoto(three, i, "exit" + i);
        three.findViewById(R.id.btn_submit).performClick();
        AppHost.waitUntil(() -> infoDialog() != null);
        assertEquals(Leads.EXIT_COMPLETED, Json.str(lead("YMS1010"), "stage"));
        infoDialog().findViewById(R.id.btn_positive).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // exitQueue reopens and reloads the exit list, from which the completed lead is gone.
        assertFalse(queueIds(exitQueue(home)).contains("YMS ID : YMS1010"));
    }

    @Test
    public void exitChargesRowBoundToTheRemarksRowsRecycledHolderShowsTheWholeAmount() {
        synchronized (server.store()) {
            server.store().client("2").getAsJsonObject("entryType").addProperty("yms_register", "1");
            // Unlike the exit test, no_of_days is not seeded here. The test compares against
            // whatever total the row shows.
            Leads.find(server.store(), "2", "YMS1010").add("register_exit", Json.obj("e_e_date", "2024-05-19", "e_e_time", "10:00"));
        }
        HomeScreen home = Login.toHome("yard1", "Yard@123");
        AppHost.waitUntil(() -> shown(home) instanceof DashboardFragment);
        openRow(exitQueue(home), "YMS1010");
        StepOneScreen one = AppHost.next(home, StepOneScreen.class);
        type(one, 2, "Suresh Kale");
        type(one, 3, "9822012345");
        one.findViewById(R.id.btn_next).performClick();
        StepTwoScreen two = AppHost.next(one, StepTwoScreen.class);
        // The total is read as the row shows it, before any rebinding.
        String total = first(row(two, 3), EditText.class).getText().toString();

        // RecyclerView hands the remarks row's holder (length and alphanumeric filters) to the total amount row.
        RecyclerView list = two.findViewById(R.id.recycler_view);
        // Position 8 is the remarks row. Its holder is bound directly to position 3 through the
        // adapter, as recycling would do.
        RecyclerView.ViewHolder remarks = list.findViewHolderForAdapterPosition(8);
        list.getAdapter().bindViewHolder(remarks, 3);
        // The amount must come through the remarks holder's filters whole, equal to the total read
        // before.
        assertEquals(total, first(remarks.itemView, EditText.class).getText().toString());
    }

    /** The in-queue row of that YMS id. */
    private static View queueRow(InQueueFragment queue, String ymsId) {
        for (View row : rows(queueList(queue))) {
            // endsWith skips the "YMS ID : " prefix. The first row whose label ends with the id is
            // returned.
            if (((TextView) row.findViewById(R.id.txt_yms_id)).getText().toString().endsWith(ymsId)) return row;
        }
        // A missing id fails the test with the id in the message, instead of a
        // NullPointerException later on.
        throw new AssertionError(ymsId + " is not in the list");
    }

    /** The left (0) or right (1) button of an advanced client's repossession row. */
    private static View rowButton(View row, int side) {
        // side is the child index within layout_btn_two: 0 for left, 1 for right.
        return ((ViewGroup) row.findViewById(R.id.layout_btn_two)).getChildAt(side);
    }

    private static String rowButtonText(InQueueFragment queue, String ymsId, int side) {
        // Each side's label has its own view id, chosen by side.
        return ((TextView) rowButton(queueRow(queue, ymsId), side).findViewById(side == 0 ? R.id.inqueue_txt_left_btn : R.id.inqueue_txt_right_btn)).getText().toString();
    }

    /** Confirms the step's completion dialog and hands the screen's result to the home screen that started it. */
    private static void confirmAndReturn(Activity step, HomeScreen home) {
        infoDialog().findViewById(R.id.btn_positive).performClick();
        assertTrue(step.isFinishing());
        // The step's result code and intent are forwarded to the home screen by hand. The label
        // checks that follow read the row after home has handled it.
        shadowOf(home).receiveResult(step.getIntent(), shadowOf(step).getResultCode(), shadowOf(step).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void vehicleTraceFromTheRepoRowRequestsTheKitAndTheRowWaitsForIt() throws Exception {
        InQueueFragment queue = agentQueue("agent19", "Agent@1919");
        HomeScreen home = (HomeScreen) queue.getActivity();
        // Before the trace, the left action of the repossession row reads trace_vehicle.
        assertEquals(queue.getString(R.string.trace_vehicle), rowButtonText(queue, "YMS1901", 0));
        rowButton(queueRow(queue, "YMS1901"), 0).performClick();

        StepOneScreen trace = AppHost.next(home, StepOneScreen.class);
        assertEquals("tracevehicle", trace.getIntent().getStringExtra("req_type"));
        // Row 2 arrives already filled from the lead, and the test does not type into it.
        assertEquals("Prakash More", first(row(trace, 2), EditText.class).getText().toString());
        type(trace, 4, "Magarpatta parking");
        takePhoto(trace, 5, "traced");
        trace.findViewById(R.id.btn_next).performClick();

        AppHost.waitUntil(() -> infoDialog() != null);
        JsonObject form = lastForm("vehicleTrace");
        assertEquals("MAGARPATTA PARKING", Json.str(form, "vehicle_location"));
        // The registration number was not typed. It comes from the lead.
        assertEquals("MH12ZA1901", Json.str(form, "reg_no"));
        assertTrue(Json.str(form, "vehicle_photo").contains("/s3/yms-public/"));
        assertEquals("1", Json.str(lead("YMS1901"), "trace_status"));
        confirmAndReturn(trace, home);
        // Once the trace is sent and returned, the left action changes to repo_kit_req_pending.
        assertEquals(queue.getString(R.string.repo_kit_req_pending), rowButtonText(queue, "YMS1901", 0));
    }

    @Test
    public void preRepoFromTheRepoRowSendsThePoliceIntimationThenOffersTheRepoEntry() throws Exception {
        InQueueFragment queue = agentQueue("agent19", "Agent@1919");
        HomeScreen home = (HomeScreen) queue.getActivity();
        // The right action of YMS1902 reads pre_repo before the intimation.
        assertEquals(queue.getString(R.string.pre_repo), rowButtonText(queue, "YMS1902", 1));
        rowButton(queueRow(queue, "YMS1902"), 1).performClick();

        StepOneScreen police = AppHost.next(home, StepOneScreen.class);
        assertEquals("prepolice", police.getIntent().getStringExtra("req_type"));
        date(police, 0, 2024, 5, 20);
        type(police, 1, "Hadapsar");
        takePhoto(police, 2, "notice");
        police.findViewById(R.id.btn_next).performClick();

        AppHost.waitUntil(() -> infoDialog() != null);
        JsonObject form = lastForm("policeintimation");
        assertEquals("prepolice", Json.str(form, "type"));
        assertEquals("2024-05-20", Json.str(form, "notice_date"));
        assertEquals("HADAPSAR", Json.str(form, "police_station"));
        assertTrue(Json.str(form, "notice_copy").contains("/s3/yms-public/"));
        assertEquals("1", Json.str(lead("YMS1902"), "repo_status"));
        // The intimation sets repo_status to "1" while the stage stays REPO_PENDING.
        assertEquals(Leads.REPO_PENDING, Json.str(lead("YMS1902"), "stage"));
        confirmAndReturn(police, home);
        // After the return, the right action offers repoentry.
        assertEquals(queue.getString(R.string.repoentry), rowButtonText(queue, "YMS1902", 1));
    }

    @Test
    public void repoKitSubmissionFromThePostRepoListLeavesThePoliceIntimationNext() throws Exception {
        HomeScreen home = (HomeScreen) agentQueue("agent19", "Agent@1919").getActivity();
        List<View> repossessed = postRepoRows(home);
        assertEquals(1, repossessed.size());
        TextView action = repossessed.get(0).findViewById(R.id.text_btn_two);
        // Before submission the post-repo row's action reads repokit_submission.
        assertEquals(home.getString(R.string.repokit_submission), action.getText().toString());
        ((View) action.getParent()).performClick();

        StepOneScreen kit = AppHost.next(home, StepOneScreen.class);
        assertEquals("repokitsubmit", kit.getIntent().getStringExtra("req_type"));
        type(kit, 1, "Pune branch office");
        takePhoto(kit, 2, "signedkit");
        kit.findViewById(R.id.btn_next).performClick();

        AppHost.waitUntil(() -> infoDialog() != null);
        JsonObject form = lastForm("repokitSubmission");
        assertEquals("PUNE BRANCH OFFICE", Json.str(form, "kit_submitted_to"));
        assertTrue(Json.str(form, "signed_repo_kit").contains("/s3/yms-public/"));
        // The kit submission sets post_repo_status to "1", which the police intimation test also
        // sets with its own form.
        assertEquals("1", Json.str(lead("YMS1903"), "post_repo_status"));
        infoDialog().findViewById(R.id.btn_positive).performClick();
        assertTrue(kit.isFinishing());
        shadowOf(Looper.getMainLooper()).idle();
        // The row is looked up again after the finish, because the list is rebuilt. Its action
        // then reads post_repo.
        TextView next = postRepoRows(home).get(0).findViewById(R.id.text_btn_two);
        assertEquals(home.getString(R.string.post_repo), next.getText().toString());
    }

    /** The rows of a simplified client's lead list (LeadListFragment), once it shows that lead. */
    private static List<View> leadRows(Fragment list, String ymsId) {
        // The one-element array lets the lambda store the list it found, since a lambda may only
        // capture effectively final locals.
        RecyclerView[] view = new RecyclerView[1];
        AppHost.waitUntil(() -> {
            if (list.getView() == null) return false;
            view[0] = list.getView().findViewById(R.id.recycler_view_dynamic_fragment);
            // The list counts as ready only when it has an adapter and is VISIBLE. A hidden list
            // with stale rows is not accepted.
            if (view[0].getAdapter() == null || view[0].getVisibility() != View.VISIBLE) return false;
            for (View row : rows(view[0])) {
                if (((TextView) row.findViewById(R.id.txt_yms_id_tvs_adapter)).getText().toString().endsWith(ymsId)) return true;
            }
            return false;
        });
        // All rows are returned, not only the lead's row. Callers filter or count them themselves.
        return rows(view[0]);
    }

    /** The button of the lead's row with that label. */
    private static TextView leadButton(Fragment list, String ymsId, int label) {
        for (View row : leadRows(list, ymsId)) {
            if (!((TextView) row.findViewById(R.id.txt_yms_id_tvs_adapter)).getText().toString().endsWith(ymsId)) continue;
            ArrayList<View> found = new ArrayList<>();
            // FIND_VIEWS_WITH_TEXT matches views whose text contains the label, ignoring case. The
            // first match is used, and none found throws IndexOutOfBoundsException.
            row.findViewsWithText(found, list.getString(label), View.FIND_VIEWS_WITH_TEXT);
            return (TextView) found.get(0);
        }
        throw new AssertionError(ymsId + " is not in the list");
    }

    /** A page of the simplified client's Yard / Anypark tabs (TabbedFragment, drawer item nav_pending): 0 yard ("ve"), 1 anypark ("ap"). */
    private static Fragment yardTab(HomeScreen home, int page) {
        // Page 0 lists request type "ve" and page 1 lists "ap".
        return tab(home, R.id.nav_pending, page, page == 0 ? "ve" : "ap");
    }

    /** The page of the simplified client's tabs (TabbedFragment) that a drawer item opens, listing that request type. */
    private static Fragment tab(HomeScreen home, int navItem, int page, String reqType) {
        // Idling first finishes fragment work from the previous step before the drawer switches
        // screens.
        shadowOf(Looper.getMainLooper()).idle();
        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(navItem, 0);
        AppHost.waitUntil(() -> shown(home) instanceof app.inqueue.TabbedFragment && shown(home).getView() != null);
        Fragment tabs = shown(home);
        // Page 0 is left as it opened. Only later pages are selected through their tab.
        if (page > 0) ((com.google.android.material.tabs.TabLayout) tabs.getView().findViewById(R.id.tabLayout)).getTabAt(page).select();
        // The wait then requires the pager to show that page.
        AppHost.waitUntil(() -> ((androidx.viewpager.widget.ViewPager) tabs.getView().findViewById(R.id.view_pager)).getCurrentItem() == page);
        for (Fragment f : tabs.getChildFragmentManager().getFragments()) {
            // The page is found by its req_type argument, not by its place in the child fragment
            // list.
            if (f instanceof LeadListFragment && reqType.equals(f.getArguments().getString("req_type"))) return f;
        }
        throw new AssertionError("no page " + page);
    }

    /** Fills the simplified form's photo group (row i) with one bulk capture of the camera. */
    private static void simplePhotos(SimpleYmsStep step, int i, String name) throws Exception {
        RecyclerView photos = first(row(step, i), RecyclerView.class);
        clickable(rows(photos).get(0)).performClick();
        shownDialog(app.dialogs.PickerDialog.class).findViewById(R.id.btn_camera).performClick();
        Intent camera = AppHost.requested(step);
        // Three paths derived from name fill the group from a single bulk capture.
        shadowOf(step).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("isBulkCapture", true)
                .putExtra("result", new String[]{photo(name + "front"), photo(name + "back"), photo(name + "odometer")}));
    }

    /** Submits the simplified form and waits until the server took it at that route. */
    private JsonObject submitSimple(SimpleYmsStep step, String route) {
        step.findViewById(R.id.btn_submit).performClick();
        // The wait needs both the stored form and the completion dialog, because the dialog's
        // button is pressed next.
        AppHost.waitUntil(() -> lastForm(route) != null && infoDialog() != null);
        infoDialog().findViewById(R.id.btn_positive).performClick();
        assertTrue(step.isFinishing());
        return lastForm(route);
    }

    @Test
    public void simplifiedReleaseTabsEachListTheirOwnReleases() {
        HomeScreen home = simplifiedHome("gtw1", "Gtw@1234");
        AppHost.waitUntil(() -> shown(home) instanceof DashboardFragment);
        // Each pair is the request type of a release page and the one lead expected on it.
        String[][] releases = {{"sr", "YMS3005"}, {"br", "YMS3006"}, {"ro", "YMS3007"}};
        for (int page = 0; page < releases.length; page++) {
            // Each release page is expected to list exactly one row, its own lead, once that lead
            // appears.
            assertEquals(1, leadRows(tab(home, R.id.nav_completed, page, releases[page][0]), releases[page][1]).size());
        }
    }

    @Test
    public void simplifiedAgentsSeizureThenYardInwardThroughTheYardsOtp() throws Exception {
        HomeScreen home = simplifiedHome("gtwagent1", "Gtw@5678");
        AppHost.waitUntil(() -> shown(home) instanceof LeadListFragment);
        // The agent's home is the lead list itself, so its seizure action is found there without a
        // drawer step.
        leadButton(shown(home), "YMS3003", R.string.seizureentry).performClick();
        SimpleYmsStep seizure = AppHost.next(home, SimpleYmsStep.class);
        type(seizure, 2, "Hadapsar chowk");
        simplePhotos(seizure, 3, "seized");
        assertEquals("HADAPSAR CHOWK", Json.str(submitSimple(seizure, "repoEntry"), "repo_location"));
        // The seizure completes the repossession before the yard inward starts from the yard tab.
        assertEquals(Leads.REPO_COMPLETED, Json.str(lead("YMS3003"), "stage"));

        leadButton(yardTab(home, 0), "YMS3003", R.string.yard_inward).performClick();
        Dialog yards = shownDialog(app.dialogs.CommonDialog.class);
        ListView yardList = yards.findViewById(R.id.listview);
        // The yard list fills asynchronously, so it is read only once it has items.
        AppHost.waitUntil(() -> yardList.getAdapter() != null && yardList.getAdapter().getCount() > 0);
        for (int i = 0; i < yardList.getAdapter().getCount(); i++) {
            // Each row is built through the adapter with no recycled view. The clickable part of
            // the row labelled with the chosen yard is pressed.
            View yardRow = yardList.getAdapter().getView(i, null, yardList);
            if (((TextView) yardRow.findViewById(R.id.txt_title)).getText().toString().equalsIgnoreCase("Pune Yard")) clickable(yardRow).performClick();
        }
        yards.findViewById(R.id.okBN).performClick();
        // The OTP dialog is a new dialog holding otp_et. It must differ from the yard dialog just
        // confirmed.
        AppHost.waitUntil(() -> ShadowDialog.getLatestDialog() != yards && ShadowDialog.getLatestDialog().findViewById(R.id.otp_et) != null);
        Dialog otpDialog = ShadowDialog.getLatestDialog();
        String otp = server.lastOtp("YMS3003");
        ((EditText) otpDialog.findViewById(R.id.otp_et)).setText((otp.charAt(0) == '9' ? "0" : "9") + otp.substring(1));
        otpDialog.findViewById(R.id.submit_bn).performClick();
        AppHost.waitUntil(() -> "Invalid OTP".equals(ShadowToast.getTextOfLatestToast()));
        // The dialog stays open after "Invalid OTP", so the right code can be typed into the same
        // dialog.
        assertTrue(otpDialog.isShowing());
        ((EditText) otpDialog.findViewById(R.id.otp_et)).setText(otp);
        otpDialog.findViewById(R.id.submit_bn).performClick();

        SimpleYmsStep inward = AppHost.next(home, SimpleYmsStep.class);
        // The inward after the OTP opens as request type "ve".
        assertEquals("ve", inward.getIntent().getStringExtra("req_type"));
        press(inward, 2, "2W");
        type(inward, 3, "TVS");
        type(inward, 4, "Apache RTR 160");
        type(inward, 5, "21500");
        simplePhotos(inward, 6, "inward");
        JsonObject form = submitSimple(inward, "inwardEntry");
        // YardName carries the code of the yard picked in the dialog, and the lead takes the same
        // code.
        assertEquals("YRD-PUN-01", Json.str(form, "YardName"));
        assertEquals(Leads.ENTRY_COMPLETED, Json.str(lead("YMS3003"), "stage"));
        assertEquals("YRD-PUN-01", Json.str(lead("YMS3003"), "yard_code"));
    }

    @Test
    public void simplifiedAgentsAnywhereParkingIsConfirmedOnlyOnceTheClientApprovedIt() throws Exception {
        HomeScreen home = simplifiedHome("gtwagent1", "Gtw@5678");
        AppHost.waitUntil(() -> shown(home) instanceof LeadListFragment);
        // Page 1 of the yard tabs is the anypark page where the request starts.
        leadButton(yardTab(home, 1), "YMS3004", R.string.anypark_request).performClick();
        SimpleYmsStep request = AppHost.next(home, SimpleYmsStep.class);
        type(request, 1, "Hadapsar police chowky");
        type(request, 2, "Yard full");
        simplePhotos(request, 3, "parked");
        assertEquals("HADAPSAR POLICE CHOWKY", Json.str(submitSimple(request, "anywhereParkReq"), "address"));
        // After the request the lead's anypark_status is "1".
        assertEquals("1", Json.str(lead("YMS3004"), "anypark_status"));

        TextView pending = leadButton(yardTab(home, 1), "YMS3004", R.string.anypark_pending);
        pending.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // While the request waits, pressing the pending button starts no activity.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        synchronized (server.store()) {
            // the client approves the parking (its own portal, not this app)
            Leads.find(server.store(), "3", "YMS3004").addProperty("anypark_status", "2");
        }
        // Once the status is "2", the lead offers anypark_confirmation instead.
        leadButton(yardTab(home, 1), "YMS3004", R.string.anypark_confirmation).performClick();
        SimpleYmsStep confirm = AppHost.next(home, SimpleYmsStep.class);
        assertEquals("apc", confirm.getIntent().getStringExtra("req_type"));
        // Row 1 arrives filled with the address sent in the request, upper-cased as it was sent.
        assertEquals("HADAPSAR POLICE CHOWKY", first(row(confirm, 1), EditText.class).getText().toString());
        type(confirm, 2, "Keys with the chowky");
        simplePhotos(confirm, 3, "confirmed");
        JsonObject confirmed = submitSimple(confirm, "anywhereParkConform");
        assertEquals("GTW2024000304", Json.str(confirmed, "contract_no"));
        // Confirming moves anypark_status on to "3".
        assertEquals("3", Json.str(lead("YMS3004"), "anypark_status"));
    }

    @Test
    public void simplifiedParkingConfirmationKeepsThePickedParkingPlaceWhenItsRowIsBoundAgain() throws Exception {
        synchronized (server.store()) {
            // Appends a mandatory, editable parking-place field with two input values at position
            // 4. It is driven below as row 3.
            server.store().section("fieldLists").getAsJsonArray("simpleParkingConfirm").add(Json.obj("position", 4, "type", 3,
                    "display_name", "Parking Place", "hidden_name", "parking place", "place_holder", "Select Parking Place",
                    "inputValues", Json.arr(java.util.Arrays.asList("Police chowky", "Dealer yard")), "key_param", "parking_place",
                    "mandatory_field", 1, "editable", 1, "child_view", "NA"));
            JsonObject lead = Leads.find(server.store(), "3", "YMS3004");
            // The lead is seeded as already approved, with a request address and a preset parking
            // place, so the confirmation opens straight away.
            lead.addProperty("anypark_status", "2");
            lead.add("anypark_request", Json.obj("address", "Hadapsar police chowky"));
            lead.addProperty("parkingPlace", "Police chowky");
        }
        HomeScreen home = simplifiedHome("gtwagent1", "Gtw@5678");
        AppHost.waitUntil(() -> shown(home) instanceof LeadListFragment);
        leadButton(yardTab(home, 1), "YMS3004", R.string.anypark_confirmation).performClick();
        SimpleYmsStep confirm = AppHost.next(home, SimpleYmsStep.class);
        // The row's value view (its second child) takes the row's position as its id once bound.
        assertEquals("Police chowky", ((TextView) ((ViewGroup) row(confirm, 3)).getChildAt(1)).getText().toString());

        // A new value is picked before every row is rebound.
        pick(confirm, 3, "Dealer yard");
        ((RecyclerView) confirm.findViewById(R.id.recycler_view)).getAdapter().notifyDataSetChanged();
        assertEquals("Dealer yard", ((TextView) ((ViewGroup) row(confirm, 3)).getChildAt(1)).getText().toString());
        // The photo group now sits at row 4, one later than in the previous confirmation test,
        // because the added field takes row 3.
        simplePhotos(confirm, 4, "confirmed");
        // The sent parking_place is the picked value upper-cased, not the preset one.
        assertEquals("DEALER YARD", Json.str(submitSimple(confirm, "anywhereParkConform"), "parking_place"));
    }
}
