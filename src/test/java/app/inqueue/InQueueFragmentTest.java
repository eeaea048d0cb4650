/*
 * Drives the in-queue list screen through real logins against a stub server under Robolectric,
 * checking what its rows show and where their buttons lead. Each test gets a fresh StubServer in
 * setUp, may edit its store (client settings, lead fields, extra leads) before logging in, then
 * reaches an InQueueFragment through agentQueue, yardQueue or a full login flow. The row helpers
 * lay the RecyclerView out at a fixed large size so every row exists as a child view, then find
 * rows by their YMS id text and buttons by their place in the row. Every store edit or read here
 * takes the store's lock, and the waits go through AppHost.waitUntil because the list fills only
 * after the server answers.
 */
package app.inqueue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.Forms.queuePage;
import static testsupport.Login.shown;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.google.gson.JsonObject;
import com.telvotia.app.yms.R;
import com.telvotia.app.yms.screen.ConsultantScreen;
import com.telvotia.app.yms.screen.HomeScreen;
import com.telvotia.app.yms.screen.LoginScreen;
import com.telvotia.app.yms.screen.StepOneScreen;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubs.server.Json;
import stubs.server.Leads;
import stubs.server.StubServer;
import testsupport.AppHost;
import testsupport.Login;
import util.AppUtils;

/** The in-queue screen (InQueueFragment) from the app's start against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class InQueueFragmentTest {

    /**
     * Reassigned in every setUp, so each test starts from the stub server's seed data and no store
     * edit carries over to the next test.
     */
    private StubServer server;

    /**
     * The server starts before the device setup, and the store edits a test makes must come before
     * its login, since the queue reads them on its first load.
     */
    @Before
    public void setUp() throws Exception {
        server = AppHost.startServer();
        AppHost.setUpDevice();
    }

    /**
     * Stops the server that setUp started for this test.
     */
    @After
    public void tearDown() {
        AppHost.stop(server);
    }

    /** The repo agent's home is the in-queue list of the leads assigned to it (request type "ra"). */
    private InQueueFragment agentQueue() {
        // Agent logins land straight on the in-queue list rather than the dashboard, so waiting
        // for the fragment type is enough to find the screen.
        HomeScreen home = Login.toHome("agent1", "Agent@123");
        AppHost.waitUntil(() -> shown(home) instanceof InQueueFragment);
        InQueueFragment queue = (InQueueFragment) shown(home);
        // The adapter is set only once the first reply is shown; returning earlier would let
        // callers read an empty list.
        AppHost.waitUntil(() -> list(queue).getAdapter() != null);
        return queue;
    }

    /** The yard user opens the in-queue from the drawer; the entry ("ve") and exit ("vd") pages of VehicleTabFragment. */
    private InQueueFragment yardQueue(String reqType) {
        // Unlike the agent, the yard user lands on the dashboard and must open the in-queue
        // through the drawer's menu item.
        HomeScreen home = Login.toHome("yard1", "Yard@123");
        AppHost.waitUntil(() -> shown(home) instanceof DashboardFragment);
        NavigationView drawer = home.findViewById(R.id.nav_view);
        drawer.getMenu().performIdentifierAction(R.id.nav_inqueue, 0);
        // Waits for both the tab fragment and the page of the asked request type, because the tab
        // host builds its pages after it is itself shown.
        AppHost.waitUntil(() -> shown(home) instanceof VehicleTabFragment && queuePage(shown(home), reqType) != null);
        VehicleTabFragment tabs = (VehicleTabFragment) shown(home);
        // The entry page is the one shown first, so the exit page is only resumed after its tab is
        // clicked; waiting on isResumed below keeps callers from using a page that has not loaded.
        if (reqType.equals("vd")) tabs.getView().findViewById(R.id.txt_vehicle_exit).performClick();
        AppHost.waitUntil(() -> queuePage(tabs, reqType).isResumed());
        return queuePage(tabs, reqType);
    }

    private static RecyclerView list(InQueueFragment queue) {
        return queue.getView().findViewById(R.id.recycler_view_in_queue_fragment);
    }

    /** The list's row views, laid out. */
    private static List<View> rows(InQueueFragment queue) {
        RecyclerView list = list(queue);
        // A height of 20000 px is far more than the rows need, so the RecyclerView lays out every
        // row as a child; at a screen-sized height only the visible rows would exist and the later
        // ones would be missed.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        List<View> rows = new ArrayList<>();
        // Children come in layout order, so index 0 is the top row.
        for (int i = 0; i < list.getChildCount(); i++) rows.add(list.getChildAt(i));
        return rows;
    }

    /** The row's button ids are their positions once bound, so they are found by place. */
    private static View leftButton(View row) {
        return ((ViewGroup) row.findViewById(R.id.layout_btn_two)).getChildAt(0);
    }

    /**
     * Matches on the full displayed text, label included, so a YMS id that is a prefix of another
     * cannot match the wrong row.
     */
    private static View row(InQueueFragment queue, String ymsId) {
        for (View row : rows(queue)) {
            if (text(row, R.id.txt_yms_id).equals("YMS ID : " + ymsId)) return row;
        }
        // The message lists the ids actually shown, which tells a failing test whether the list
        // was filtered, paged or not yet loaded.
        throw new AssertionError("no row " + ymsId + " in " + ymsIds(queue));
    }

    private static View centerButton(View row) {
        // Like leftButton, found by place within its container rather than by id.
        return ((ViewGroup) row.findViewById(R.id.layout_btn_one)).getChildAt(0);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static List<String> ymsIds(InQueueFragment queue) {
        List<String> ids = new ArrayList<>();
        for (View row : rows(queue)) ids.add(text(row, R.id.txt_yms_id));
        return ids;
    }

    /**
     * Lays a paged list out and waits out the next-page request that its first layout makes
     * (EndlessScrollListener), whose reply shows the whole list again.
     */
    private static void settle(InQueueFragment queue) {
        // The first layout is what fires the scroll listener's page request, so settle must lay
        // the list out itself.
        rows(queue);
        long laidOut = System.currentTimeMillis();
        // Waits a fixed 1.5 seconds of wall time, not for a condition, because the reply redraws
        // the same rows and leaves nothing new to wait on; tests that then hold row views do so
        // after this pause, so the redraw cannot replace them.
        AppHost.waitUntil(() -> System.currentTimeMillis() > laidOut + 1500);
    }

    private EditText search(InQueueFragment queue) {
        // The search field lives in the host activity's toolbar, not in the fragment's view.
        return ((HomeScreen) queue.getActivity()).toolBar.findViewById(R.id.edtxt_search);
    }

    private static int count(InQueueFragment queue) {
        RecyclerView.Adapter<?> adapter = list(queue).getAdapter();
        // Returns -1 while no adapter is set, so a wait such as count == 2 keeps polling instead
        // of failing on a null adapter.
        return adapter == null ? -1 : adapter.getItemCount();
    }

    /** A setting of client 2 ("Alpha Finance") as the server answers it (entryType reply, or the client list when entryType is false). */
    private void clientSetting(boolean entryType, String key, Object value) {
        synchronized (server.store()) {
            // When entryType is true the key goes into the client's nested entryType object,
            // otherwise onto the client object itself; for example clientSetting(true,
            // "yms_register", "1") sets entryType.yms_register.
            JsonObject client = server.store().client("2");
            (entryType ? client.getAsJsonObject("entryType") : client).add(key, Json.el(value));
        }
    }

    private void setLead(String ymsId, String key, String value) {
        synchronized (server.store()) {
            // The change is made in the server's store, so it reaches the app only on its next
            // request, which is why tests call this before logging in.
            Leads.find(server.store(), "", ymsId).addProperty(key, value);
        }
    }

    /** n more leads not yet initiated, assigned to agent1, after the seed's in date order. */
    private void addAgentLeads(int n) {
        synchronized (server.store()) {
            // Each new lead is a deep copy of seed lead YMS1001, so it shares that lead's client,
            // agent and not-initiated stage; a shallow copy would let the later edits change the
            // model too.
            JsonObject model = Leads.find(server.store(), "2", "YMS1001");
            for (int i = 0; i < n; i++) {
                JsonObject lead = model.deepCopy();
                // Three-digit zero padding makes the ids unique per index; for n = 23 they run
                // from YMS9000 to YMS9022, with contract and registration numbers numbered the
                // same way.
                lead.addProperty("yms_id", String.format("YMS9%03d", i));
                lead.addProperty("contract_no", String.format("ALF2024009%03d", i));
                lead.addProperty("reg_no", String.format("MH12ZZ9%03d", i));
                // The minute field grows with the index, so each copy is one minute later than the
                // one before and the copies sort after the seed leads in date order.
                lead.addProperty("leadDateTime", String.format("2024-06-01 10:%02d:00", i));
                server.store().table("leads").add(lead);
            }
        }
    }

    private JsonObject lead(String ymsId) {
        synchronized (server.store()) {
            return Leads.find(server.store(), "", ymsId);
        }
    }

    @Test
    public void listShowsTheServersLeadsEachValueInItsView() {
        InQueueFragment queue = agentQueue();

        List<View> rows = rows(queue);
        // The seed gives agent1 two leads, and the counter beside the title shows the same count
        // as "- 2".
        assertEquals(2, rows.size());
        assertEquals("CONTRACT NO : ALF2024000101", text(rows.get(0), R.id.txt_contract_id));
        assertEquals("MH12AB1234", text(rows.get(0), R.id.txt_reg_name));
        assertEquals("YMS ID : YMS1001", text(rows.get(0), R.id.txt_yms_id));
        assertEquals("Maruti Suzuki", text(rows.get(0), R.id.txt_make));
        assertEquals("Pune", text(rows.get(0), R.id.txt_location));
        assertEquals("CONTRACT NO : ALF2024000102", text(rows.get(1), R.id.txt_contract_id));
        assertEquals("MH12CD4521", text(rows.get(1), R.id.txt_reg_name));
        assertEquals("YMS ID : YMS1002", text(rows.get(1), R.id.txt_yms_id));
        assertEquals("- 2", text(queue.getView(), R.id.txt_count_in_queue_fragment));
    }

    @Test
    public void typingNarrowsTheListAndAnEmptyFieldShowsAllAgain() {
        InQueueFragment queue = agentQueue();

        // The lowercase "cd45" still matches registration MH12CD4521, so the list's local filter
        // ignores case and matches inside the number; the counter follows the filtered count.
        search(queue).setText("cd45");
        AppHost.waitUntil(() -> text(queue.getView(), R.id.txt_count_in_queue_fragment).equals("- 1"));
        assertEquals("YMS ID : YMS1002", text(rows(queue).get(0), R.id.txt_yms_id));
        assertEquals("- 1", text(queue.getView(), R.id.txt_count_in_queue_fragment));

        // Clearing the field restores the whole list without a new login, so the unfiltered rows
        // are kept while filtering.
        search(queue).setText("");
        AppHost.waitUntil(() -> text(queue.getView(), R.id.txt_count_in_queue_fragment).equals("- 2"));
        assertEquals(2, rows(queue).size());
    }

    @Test
    public void rowOpensStepOneWithThatLeadsNumbers() {
        InQueueFragment queue = agentQueue();

        View row = rows(queue).get(1);
        // The centre button of the second row is what opens the lead; its extras carry that row's
        // numbers, and the agent queue's request type is "ra".
        centerButton(row).performClick();

        StepOneScreen step = AppHost.next(queue.getActivity(), StepOneScreen.class);
        assertEquals("ALF2024000102", step.getIntent().getStringExtra("contract_no"));
        assertEquals("MH12CD4521", step.getIntent().getStringExtra("reg_no"));
        assertEquals("YMS1002", step.getIntent().getStringExtra("yms_id"));
        assertEquals("ra", step.getIntent().getStringExtra("req_type"));
    }

    @Test
    public void releaseRequestReachesTheServer() {
        InQueueFragment queue = yardQueue("vd");
        View view = queue.getView();
        ((EditText) view.findViewById(R.id.contract_no)).setText("ALF2024000107");
        view.findViewById(R.id.btn_direct).performClick();

        ViewGroup fields = view.findViewById(R.id.layout_fields);
        // The form's four fields are added to layout_fields after the lookup returns; in them the
        // input views carry their own positions as ids, which is why findViewById(0), (1) and (2)
        // are used.
        AppHost.waitUntil(() -> fields.getChildCount() == 4);
        ((EditText) fields.getChildAt(0).findViewById(0)).setText("Asha Motors");
        ((EditText) fields.getChildAt(1).findViewById(1)).setText("9876501234");
        fields.getChildAt(2).findViewById(2).performClick();
        Dialog types = ShadowDialog.getLatestDialog();
        ListView options = types.findViewById(R.id.listview);
        // The third field opens a dialog with a list of release types, and item 1 of that list is
        // picked here.
        options.performItemClick(options.getChildAt(1), 1, 1);
        view.findViewById(R.id.btn_submit_release).performClick();

        // The request is done once the server has moved YMS1007 to the release-pending stage; the
        // stored form then shows the name in upper case even though it was typed in mixed case.
        AppHost.waitUntil(() -> Leads.stage(lead("YMS1007")).equals(Leads.RELEASE_PENDING));
        JsonObject form = lead("YMS1007").getAsJsonObject("release_request");
        assertEquals("ASHA MOTORS", Json.str(form, "release_to"));
        assertEquals("9876501234", Json.str(form, "release_mobile_no"));
        assertEquals("2", Json.str(form, "release_type"));
        assertEquals("1", Json.str(form, "entryMode"));
        // The success dialog appears after the reply, so the wait checks both that a dialog is
        // showing and that it is the message dialog rather than the earlier type list.
        AppHost.waitUntil(() -> ShadowDialog.getLatestDialog().isShowing() && ShadowDialog.getLatestDialog().findViewById(R.id.txt_msg) != null);
        Dialog done = ShadowDialog.getLatestDialog();
        assertEquals("Repo release requested. Contract 'ALF2024000107' will be available in exit inqueue.",
                ((TextView) done.findViewById(R.id.txt_msg)).getText().toString());
        done.findViewById(R.id.btn_positive).performClick();
        // Confirming the dialog clears the contract field, leaving the page ready for the next
        // contract.
        assertEquals("", ((EditText) view.findViewById(R.id.contract_no)).getText().toString());
    }

    @Test
    public void registerClientSearchesTheServerAndAnEmptyFieldOnlyPrompts() {
        // With yms_register on, the search field no longer filters the loaded rows as typed and
        // instead sends a search to the server when the done action is pressed.
        clientSetting(true, "yms_register", "1");
        InQueueFragment queue = agentQueue();
        AppHost.waitUntil(() -> count(queue) == 2);
        // Without settling, the reply to the first page request could redraw the full list after
        // the search result and undo it.
        settle(queue);
        EditText search = search(queue);

        // Pressing done on an empty field only shows this prompt and sends no request.
        search.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals("Please enter Contract No or Registration No", ShadowToast.getTextOfLatestToast());
        search.setText("CD4521");
        // A wait that is true at once only gives queued work a chance to run, and the count
        // staying at 2 shows that typing alone sent no search.
        AppHost.waitUntil(() -> true);
        assertEquals(2, count(queue));
        search.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // The server search for the registration number returns just lead YMS1002.
        AppHost.waitUntil(() -> count(queue) == 1);
        assertEquals(Arrays.asList("YMS ID : YMS1002"), ymsIds(queue));

        // Emptying the field brings back the full list without pressing done.
        search.setText("");
        AppHost.waitUntil(() -> count(queue) == 2);
    }

    @Test
    public void registerListPagesTwentyAtATimeFromTheServerThenFromTheLocalStore() {
        clientSetting(true, "yms_register", "1");
        // The two seed leads plus 23 copies make 25 leads for agent1, enough for a full page of 20
        // and a second page of 5.
        addAgentLeads(23);
        InQueueFragment queue = agentQueue();
        AppHost.waitUntil(() -> count(queue) == 20);
        // The star after the count marks that more pages remain; after the second page below the
        // counter reads "- 25" with no star.
        assertEquals("- 20*", text(queue.getView(), R.id.txt_count_in_queue_fragment));
        rows(queue);
        // The list was laid out first so the scroll listener can see that the last row is near,
        // which triggers the next-page request.
        list(queue).scrollBy(0, 200);
        AppHost.waitUntil(() -> count(queue) == 25);
        assertEquals("- 25", text(queue.getView(), R.id.txt_count_in_queue_fragment));

        List<String> online = ymsIds(queue);

        ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the refresh below can only come from the app's local store.
        shadowOf(network).setActiveNetworkInfo(null);
        // This stage change is made only on the server, so if the refreshed list came from the
        // server YMS1001 would differ; an unchanged list in the same order shows it came from the
        // local store.
        setLead("YMS1001", "stage", Leads.REPO_COMPLETED);
        RecyclerView.Adapter<?> shown = list(queue).getAdapter();
        queue.onRefresh();
        // A new adapter instance is the sign the refresh has finished, since its row count matches
        // the old one.
        AppHost.waitUntil(() -> list(queue).getAdapter() != shown && count(queue) == 25 && text(queue.getView(), R.id.txt_count_in_queue_fragment).equals("- 25"));
        assertEquals(online, ymsIds(queue));
    }

    @Test
    public void filterSheetShowsTheCountsAndNarrowsTheList() {
        // These two client settings are what this test sets before the entry page shows the filter
        // counts asserted below.
        clientSetting(true, "permission_type", "0");
        clientSetting(true, "exitPermission", "0");
        InQueueFragment queue = yardQueue("ve");
        AppHost.waitUntil(() -> count(queue) == 5);

        queue.getView().findViewById(R.id.filter_name_txt_in_queue_fragment).performClick();
        ListView filters = queue.getView().findViewById(R.id.filterdropdown_listview_in_queue_fragment);
        AppHost.waitUntil(() -> filters.getAdapter() != null);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < filters.getAdapter().getCount(); i++) {
            titles.add(text(filters.getAdapter().getView(i, null, filters), R.id.txt_title));
        }
        // The counts come from the page's five entry leads: one not initiated, one repo pending,
        // one only repo completed and two entry pending.
        assertEquals(Arrays.asList("All - 5", "Lead Not Initiated - 1", "Repo Pending - 1", "Only Repo Completed - 1", "Entry Pending - 2"), titles);
        // All is clicked before Entry Pending, and after saving only the two entry-pending leads
        // remain, with the filter title showing the chosen filter's name.
        filters.getAdapter().getView(0, null, filters).performClick();
        filters.getAdapter().getView(4, null, filters).performClick();
        queue.getView().findViewById(R.id.savefilter_tv_in_queue_fragment).performClick();

        AppHost.waitUntil(() -> count(queue) == 2);
        assertEquals(Arrays.asList("YMS ID : YMS1004", "YMS ID : YMS1005"), ymsIds(queue));
        assertEquals("Entry Pending", text(queue.getView(), R.id.filter_name_txt_in_queue_fragment));
    }

    @Test
    public void directEntryChecksTheContractBeforeStepOne() {
        InQueueFragment queue = yardQueue("ve");
        View view = queue.getView();
        EditText contract = view.findViewById(R.id.contract_no);

        view.findViewById(R.id.btn_direct).performClick();
        // An empty contract number is refused with a message dialog before any request is made.
        assertEquals("Please Enter Contract No", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txt_msg)).getText().toString());

        contract.setText("ALF2024000107");
        view.findViewById(R.id.btn_direct).performClick();
        // The contract of YMS1007 is refused with a toast, and no step screen opens.
        AppHost.waitUntil(() -> "Vehicle is already in yard".equals(ShadowToast.getTextOfLatestToast()));

        contract.setText("ALF2024000104");
        view.findViewById(R.id.btn_direct).performClick();
        // The contract of YMS1004 passes the check, and the step screen receives that lead's
        // registration number, YMS id and a lead_from of 3.
        StepOneScreen step = AppHost.next(queue.getActivity(), StepOneScreen.class);
        assertEquals("ALF2024000104", step.getIntent().getStringExtra("contract_no"));
        assertEquals("MH12GH3344", step.getIntent().getStringExtra("reg_no"));
        assertEquals("YMS1004", step.getIntent().getStringExtra("yms_id"));
        assertEquals(3, step.getIntent().getIntExtra("lead_from", 0));
    }

    @Test
    public void repoKitIsEmailedAndDownloadedOnceTheTraceIsDone() throws Exception {
        // advancedYMS sits on the client object itself, not inside entryType, hence false for
        // entryType.
        clientSetting(false, "advancedYMS", true);
        // This trace status on the second lead is what makes its left button offer the repo kit
        // download asserted next.
        setLead("YMS1002", "trace_status", "2");
        InQueueFragment queue = agentQueue();
        AppHost.waitUntil(() -> count(queue) == 2);
        View row = rows(queue).get(1);
        assertEquals(queue.getString(R.string.download_repo_kit), text(row, R.id.inqueue_txt_left_btn));

        leftButton(row).performClick();
        Dialog kit = ShadowDialog.getLatestDialog();
        kit.findViewById(R.id.layout_email_repokit).performClick();
        EditText email = kit.findViewById(R.id.edtxt_value);
        email.setText("asha@example.com");
        // Done on the address field sends the email and closes the dialog; the server keeps each
        // email as a row of its emails table, and this is the first.
        email.onEditorAction(EditorInfo.IME_ACTION_DONE);
        AppHost.waitUntil(() -> !kit.isShowing());
        synchronized (server.store()) {
            assertEquals("asha@example.com", Json.str(server.store().rows("emails").get(0), "to"));
        }
        // The rows are read again because the list is redrawn after the email, and the label now
        // shows the kit as downloaded.
        assertEquals(queue.getString(R.string.repo_kit_downloaded), text(rows(queue).get(1), R.id.inqueue_txt_left_btn));

        leftButton(rows(queue).get(1)).performClick();
        Dialog again = ShadowDialog.getLatestDialog();
        again.findViewById(R.id.layout_download_repokit).performClick();
        // The kit is saved under the client's repo kit folder as <yms id>_<contract no>.pdf.
        File file = new File(AppUtils.getRepokitDir(queue.getContext(), "Alpha Finance"), "YMS1002_ALF2024000102.pdf");
        AppHost.waitUntil(() -> !again.isShowing() && file.exists());
        // A PDF file always begins with the bytes "%PDF", so this checks the file holds a PDF
        // rather than an error reply.
        assertTrue(new String(Files.readAllBytes(file.toPath()), "US-ASCII").startsWith("%PDF"));
    }

    @Test
    public void registerClientsExitRowAsksForTheCustomersOtpBeforeTheExitStep() {
        clientSetting(true, "yms_register", "1");
        // otp_status and a register_exit record on YMS1011 are the setup under which its exit row
        // asks for the customer's OTP in the steps below.
        setLead("YMS1011", "otp_status", "1");
        synchronized (server.store()) {
            Leads.find(server.store(), "2", "YMS1011").add("register_exit", Json.obj("e_e_date", "2024-05-17", "e_e_time", "10:00"));
        }
        InQueueFragment queue = yardQueue("vd");
        AppHost.waitUntil(() -> count(queue) == 3);
        View row = row(queue, "YMS1011");

        centerButton(row).performClick();
        AppHost.waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.otp_et) != null);
        Dialog otpDialog = ShadowDialog.getLatestDialog();
        // The stub server records each OTP it sends, so the test reads the real one instead of
        // receiving it.
        String otp = server.lastOtp("YMS1011");
        EditText field = otpDialog.findViewById(R.id.otp_et);
        // Changes only the first digit to one that is surely different: '9' becomes '0' and any
        // other becomes '9', so "4821" is sent as "9821".
        field.setText((otp.charAt(0) == '9' ? "0" : "9") + otp.substring(1));
        otpDialog.findViewById(R.id.submit_bn).performClick();
        AppHost.waitUntil(() -> "Invalid OTP".equals(ShadowToast.getTextOfLatestToast()));
        // A wrong code keeps the dialog open, so the user can type it again.
        assertTrue(otpDialog.isShowing());

        field.setText(otp);
        otpDialog.findViewById(R.id.submit_bn).performClick();
        StepOneScreen step = AppHost.next(queue.getActivity(), StepOneScreen.class);
        assertEquals("ALF2024000111", step.getIntent().getStringExtra("contract_no"));
        assertEquals("YMS1011", step.getIntent().getStringExtra("yms_id"));
        assertEquals("vd", step.getIntent().getStringExtra("req_type"));
    }

    @Test
    public void plainClientsExitRowOpensTheExitStep() {
        // The same row without yms_register opens the exit step at once, with no OTP dialog.
        clientSetting(true, "permission_type", "0");
        clientSetting(true, "exitPermission", "0");
        InQueueFragment queue = yardQueue("vd");
        AppHost.waitUntil(() -> count(queue) == 3);

        centerButton(row(queue, "YMS1011")).performClick();
        StepOneScreen step = AppHost.next(queue.getActivity(), StepOneScreen.class);
        assertEquals("YMS1011", step.getIntent().getStringExtra("yms_id"));
        assertEquals("vd", step.getIntent().getStringExtra("req_type"));
    }

    @Test
    public void releaseLetterIsDownloadedFromTheExitRowAndMarksTheRow() throws Exception {
        clientSetting(true, "permission_type", "0");
        clientSetting(true, "exitPermission", "0");
        // With release_letter_flow on and the letter not yet downloaded, the left button of the
        // exit row offers the release letter download.
        setLead("YMS1011", "release_letter_flow", "1");
        setLead("YMS1011", "release_letter_status", "0");
        InQueueFragment queue = yardQueue("vd");
        AppHost.waitUntil(() -> count(queue) == 3);
        View row = row(queue, "YMS1011");
        assertEquals(queue.getString(R.string.download_release_letter), text(row, R.id.inqueue_txt_left_btn));

        leftButton(row).performClick();
        Dialog letter = ShadowDialog.getLatestDialog();
        letter.findViewById(R.id.layout_download_repokit).performClick();
        File file = new File(AppUtils.getReleaseLetterDir(queue.getContext(), "Alpha Finance"), "YMS1011_ALF2024000111.pdf");
        AppHost.waitUntil(() -> !letter.isShowing() && file.exists());
        // The letter is found by its contract line in the PDF's text rather than by its file name
        // alone, so it must belong to this lead.
        assertTrue(new String(Files.readAllBytes(file.toPath()), "US-ASCII").contains("(Contract No: ALF2024000111)"));
        // The row is found again because the list is redrawn, and its label now shows the letter
        // as downloaded.
        assertEquals(queue.getString(R.string.release_letter_downloaded), text(row(queue, "YMS1011"), R.id.inqueue_txt_left_btn));
    }

    @Test
    public void rmsUsersQueueListsEveryAgentsLeadsOfItsClientsWithTheClientsName() {
        LoginScreen login = Login.loginScreen();
        Login.submit(login, "rms1", "Rms@1234");
        // The OTP form is shown only after the server has sent a code, so both are waited for
        // before typing it.
        AppHost.waitUntil(() -> !server.lastOtp("rms1").isEmpty() && login.findViewById(R.id.otp_form).getVisibility() == View.VISIBLE);
        ((EditText) login.findViewById(R.id.otp_et)).setText(server.lastOtp("rms1"));
        login.findViewById(R.id.loginSubmitIv).performClick();
        HomeScreen home = Login.fromConsultant(AppHost.next(login, ConsultantScreen.class));
        // The consultant screen leads to a home whose first page is the in-queue, holding three
        // leads across agents.
        AppHost.waitUntil(() -> shown(home) instanceof InQueueFragment && count((InQueueFragment) shown(home)) == 3);
        InQueueFragment queue = (InQueueFragment) shown(home);

        assertEquals(Arrays.asList("YMS ID : YMS1001", "YMS ID : YMS1002", "YMS ID : YMS2003"), ymsIds(queue));
        // Every row shows its client's name, since this user's queue spans clients.
        for (View row : rows(queue)) assertEquals("Alpha Finance", text(row, R.id.client_name_txt));
        TextView client = queue.getView().findViewById(R.id.client_name_txt_in_queue_fragment);
        assertEquals("ALL", client.getText().toString());

        client.performClick();
        ListView clients = queue.getView().findViewById(R.id.clientdropdown_listview_in_queue_fragment);
        // The dropdown has two entries: ALL at index 0 and the single client at index 1.
        assertEquals(2, clients.getAdapter().getCount());
        View alpha = clients.getAdapter().getView(1, null, clients);
        assertEquals("Alpha Finance", text(alpha, R.id.txt_title));
        RecyclerView.Adapter<?> shown = list(queue).getAdapter();
        alpha.performClick();
        assertEquals("Alpha Finance", client.getText().toString());
        // Picking the client loads the list again, seen as a new adapter, and the count stays 3
        // because every lead belongs to that client.
        AppHost.waitUntil(() -> list(queue).getAdapter() != shown && count(queue) == 3);
    }

    /** Picks the client of that row in the login's client list dialog. */
    private static void pickClient(int index) {
        // The client list is built after the login reply, so the wait needs the dialog showing
        // with its list view present.
        AppHost.waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.listview) != null);
        ListView clients = ShadowDialog.getLatestDialog().findViewById(R.id.listview);
        clients.getAdapter().getView(index, null, clients).performClick();
    }

    @Test
    public void clientDropdownSwitchesTheQueueToTheOtherClientAfterItsOtp() {
        LoginScreen login = Login.loginScreen();
        Login.submit(login, "yard2", "Yard@456");
        // yard2 has two clients; the first is picked at login, and the dropdown below offers the
        // second.
        pickClient(0);
        HomeScreen home = Login.fromConsultant(AppHost.next(login, ConsultantScreen.class));
        AppHost.waitUntil(() -> shown(home) instanceof DashboardFragment);
        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_inqueue, 0);
        AppHost.waitUntil(() -> shown(home) instanceof VehicleTabFragment && queuePage(shown(home), "ve") != null && queuePage(shown(home), "ve").isResumed());
        TextView client = queuePage(shown(home), "ve").getView().findViewById(R.id.client_name_txt_in_queue_fragment);
        assertEquals("Alpha Finance", client.getText().toString());

        client.performClick();
        ListView clients = queuePage(shown(home), "ve").getView().findViewById(R.id.clientdropdown_listview_in_queue_fragment);
        View beta = clients.getAdapter().getView(1, null, clients);
        assertEquals("Beta Motor Finance", text(beta, R.id.txt_title));
        beta.performClick();
        // Switching clients needs a fresh OTP, so the list is not switched until the code is
        // submitted.
        AppHost.waitUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.otp_et) != null && !server.lastOtp("yard2").isEmpty());
        Dialog otp = ShadowDialog.getLatestDialog();
        ((EditText) otp.findViewById(R.id.otp_et)).setText(server.lastOtp("yard2"));
        otp.findViewById(R.id.submit_bn).performClick();

        // The tab fragment may be rebuilt after the switch, so the wait looks up the page again
        // each time instead of holding the old view.
        AppHost.waitUntil(() -> shown(home) instanceof VehicleTabFragment && queuePage(shown(home), "ve") != null && queuePage(shown(home), "ve").isResumed()
                && ((TextView) queuePage(shown(home), "ve").getView().findViewById(R.id.client_name_txt_in_queue_fragment)).getText().toString().equals("Beta Motor Finance"));
    }

    private static void pickDate(Dialog sheet, int field, int year, int month, int day) {
        sheet.findViewById(field).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePickerDialog months are counted from 0, so a month of 4 is May and shows as month 05
        // in the field.
        picker.updateDate(year, month, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waiting for the picker to close makes sure its date was written back to the sheet before
        // the next step.
        AppHost.waitUntil(() -> !picker.isShowing());
    }

    @Test
    public void dateFilterSheetAsksTheServerForTheLeadsOfThatDateRange() {
        clientSetting(true, "permission_type", "0");
        clientSetting(true, "exitPermission", "0");
        InQueueFragment queue = yardQueue("ve");
        AppHost.waitUntil(() -> count(queue) == 5);

        ((HomeScreen) queue.getActivity()).bottomToolBar.findViewById(R.id.txt_filter_action).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertEquals("Repo Completed Date", text(sheet.findViewById(R.id.filter_btn_two), R.id.filter_btn_two_text));
        sheet.findViewById(R.id.btn_filter_action).performClick();
        // Pressing apply before choosing a filter type only shows this toast.
        assertEquals("Please Select Filter Type.", ShadowToast.getTextOfLatestToast());
        sheet.findViewById(R.id.filter_btn_two).performClick();
        pickDate(sheet, R.id.txt_from_datedate_value, 2024, 4, 10);
        sheet.findViewById(R.id.btn_filter_action).performClick();
        // With only the from date set, apply asks for the to date.
        assertEquals("Please Select To Date.", ShadowToast.getTextOfLatestToast());
        pickDate(sheet, R.id.txt_to_datedate_value, 2024, 4, 11);
        assertEquals("2024-05-11", ((TextView) sheet.findViewById(R.id.txt_to_datedate_value)).getText().toString());
        RecyclerView.Adapter<?> shown = list(queue).getAdapter();
        sheet.findViewById(R.id.btn_filter_action).performClick();

        // The date-range filter is answered by the server, and a new adapter shows the reply
        // arrived, holding YMS1003 and YMS1004.
        AppHost.waitUntil(() -> list(queue).getAdapter() != shown && count(queue) == 2);
        assertEquals(Arrays.asList("YMS ID : YMS1003", "YMS ID : YMS1004"), ymsIds(queue));
    }

    @Test
    public void registerRowsContractNumberIsCorrectedOnTheServerOrRestored() {
        clientSetting(true, "yms_register", "1");
        // addOnOptions "3" on YMS1004 is what gives its row the options icon that toggles editing
        // of the contract field.
        setLead("YMS1004", "addOnOptions", "3");
        InQueueFragment queue = yardQueue("ve");
        AppHost.waitUntil(() -> count(queue) == 5);
        settle(queue);
        View row = row(queue, "YMS1004");
        EditText contract = row.findViewById(R.id.edtxt_contract_no);
        assertEquals("ALF2024000104", contract.getText().toString());

        row.findViewById(R.id.iv_item_options).performClick();
        // The first click makes the field editable; the second click checks and leaves edit mode.
        assertTrue(contract.isEnabled());
        contract.setText("AB");
        row.findViewById(R.id.iv_item_options).performClick();
        // "AB" is refused as an invalid contract number, and the field goes back to the stored
        // value.
        AppHost.waitUntil(() -> "Invalid contract number".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("ALF2024000104", contract.getText().toString());

        row.findViewById(R.id.iv_item_options).performClick();
        contract.setText("alf2024000199");
        // Done sends the new number, which the server stores in upper case; the row shows it once
        // the list reloads, so it is looked up again.
        contract.onEditorAction(EditorInfo.IME_ACTION_DONE);
        AppHost.waitUntil(() -> Json.str(lead("YMS1004"), "contract_no").equals("ALF2024000199"));
        AppHost.waitUntil(() -> ((EditText) row(queue, "YMS1004").findViewById(R.id.edtxt_contract_no)).getText().toString().equals("ALF2024000199"));
    }

    @Test
    public void registerEntryRowWithoutItsRegisterEntryOpensTheRegisterFormInPlaceOfTheList() {
        clientSetting(true, "yms_register", "1");
        InQueueFragment queue = yardQueue("ve");
        AppHost.waitUntil(() -> count(queue) == 5);
        // The register form is added to the tab fragment's child fragments, not the queue's, so
        // the tabs are kept for the search below.
        VehicleTabFragment tabs = (VehicleTabFragment) queue.getParentFragment();

        // YMS1001 has no register entry, so its centre button opens the register form in place of
        // the list, not a step screen.
        centerButton(row(queue, "YMS1001")).performClick();
        AppHost.waitUntil(() -> {
            for (Fragment f : tabs.getChildFragmentManager().getFragments()) {
                if (f instanceof ExitFormFragment && f.isResumed()) return true;
            }
            return false;
        });
        for (Fragment f : tabs.getChildFragmentManager().getFragments()) {
            if (f instanceof ExitFormFragment) {
                // The form receives the row as JSON in its arguments, where vehicleId holds the
                // YMS id and registrationNo holds the contract number.
                JsonObject row = Json.parse(f.getArguments().getString("inqueue_data"));
                assertEquals("YMS1001", Json.str(row, "vehicleId"));
                assertEquals("ALF2024000101", Json.str(row, "registrationNo"));
            }
        }
    }
}
