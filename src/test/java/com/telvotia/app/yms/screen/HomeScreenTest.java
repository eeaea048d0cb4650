/*
 * Exercises HomeScreen end to end against a stub server under Robolectric. Users log in through
 * the Login helper, drawer items are fired by id, and each test waits for the fragment shown in
 * the frame to change. Expected numbers come from the stub's store, read under its lock, such as
 * seedCount's lead counts per stage, and stored preferences are checked through PrefHelper.
 * Broadcasts, a manual pause-to-resume cycle and logout cover the ways the screen is reached from
 * outside the drawer.
 */
package com.telvotia.app.yms.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.Login.shown;

import android.app.Dialog;
import android.app.Instrumentation;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.test.platform.app.InstrumentationRegistry;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationView;
import com.google.gson.JsonObject;
import com.telvotia.app.yms.R;
import com.telvotia.library.alpr.ui.alprcamera.AlprCameraActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import app.inqueue.DashboardFragment;
import app.inqueue.InQueueFragment;
import app.inqueue.LeadListFragment;
import app.inqueue.PickupDropFragment;
import app.inqueue.ProfilePhotoFragment;
import app.inqueue.RegisterTabFragment;
import app.inqueue.TabbedFragment;
import app.inqueue.TorveTixFragment2;
import app.inqueue.VehicleTabFragment;
import app.inqueue.YmsLoaderFragment;
import app.notifications.NotificationsFragment;
import app.rendanor.DrareRexListFragment;
import stubs.server.Json;
import stubs.server.StubServer;
import testsupport.AppHost;
import testsupport.Login;
import util.PrefHelper;
import util.YmsDatabaseHelper;
import vas.VasCompletedFragment;
import vas.VasPendingFragment;

@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {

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

    /** Logs yard1 in and waits for the screen the loader opens after it: the dashboard. */
    private static HomeScreen home() {
        HomeScreen home = Login.toHome("yard1", "Yard@123");
        // The loader fragment fills the frame first, so the wait skips it, as well as any moment
        // with no fragment yet.
        AppHost.waitUntil(() -> shown(home) != null && !(shown(home) instanceof YmsLoaderFragment));
        // If the dashboard is not shown, the failure message names the fragment that is.
        assertTrue(String.valueOf(shown(home)), shown(home) instanceof DashboardFragment);
        return home;
    }

    /** Picks a drawer item and waits for the screen it puts in the frame. */
    private static Fragment open(HomeScreen home, int item) {
        // open compares instances, so it returns only once the item has put a new fragment in the
        // frame; an item that keeps the current one would leave the wait unmet.
        Fragment before = shown(home);
        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        AppHost.waitUntil(() -> shown(home) != before);
        return shown(home);
    }

    private static int position(Fragment fragment) {
        // Screens of the same class tell their list apart by this argument, such as 1 for in-queue
        // or 20 for the audit list; a fragment without arguments would throw here.
        return fragment.getArguments().getInt("fragmentPosition");
    }

    /** The seed's leads of yard1's yard and client at that stage. */
    private int seedCount(String stage) {
        // Counts only leads of client "2" in yard YRD-PUN-01 at the stage; for example, two such
        // release_pending leads give 2.
        int n = 0;
        synchronized (server.store()) {
            for (JsonObject lead : server.store().rows("leads")) {
                if (lead.get("client_id").getAsString().equals("2") && lead.get("yard_code").getAsString().equals("YRD-PUN-01")
                        && lead.get("stage").getAsString().equals(stage)) n++;
            }
        }
        return n;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void dashboardShowsTheClientsLogoTheSeedCountsAndATileOpensTheClientsList() {
        HomeScreen home = home();
        // The logo loads after the dashboard appears, so its drawable is awaited first.
        AppHost.waitUntil(() -> ((ImageView) home.findViewById(R.id.app_logo)).getDrawable() != null);
        View dashboard = shown(home).getView();
        // The dashboard opens with the register tab in its child container, before the counts tab
        // is selected.
        assertTrue(shown(home).getChildFragmentManager().findFragmentById(R.id.child_fragment_container) instanceof RegisterTabFragment);
        ((BottomNavigationView) dashboard.findViewById(R.id.bottomNavigatino)).setSelectedItemId(R.id.nav_dashboard_count);
        // The wait ends when the entry-pending count leaves its "-" placeholder.
        AppHost.waitUntil(() -> !"-".equals(text(dashboard, R.id.entry_pending_count_txt)));

        assertEquals(String.valueOf(seedCount("lead_not_initiated")), text(dashboard, R.id.lead_not_initiated_count_txt));
        assertEquals(String.valueOf(seedCount("entry_pending")), text(dashboard, R.id.entry_pending_count_txt));
        assertEquals(String.valueOf(seedCount("entry_completed")), text(dashboard, R.id.entry_completed_count_txt));
        assertEquals(String.valueOf(seedCount("release_pending")), text(dashboard, R.id.release_pending_count_txt));
        assertEquals(String.valueOf(seedCount("exit_completed")), text(dashboard, R.id.exit_completed_count_txt));

        // The release-pending tile opens a per-client breakdown dialog whose label carries the
        // stage name.
        dashboard.findViewById(R.id.release_pending_tile).performClick();
        AppHost.waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.dynamic_label) != null);
        Dialog breakdown = ShadowDialog.getLatestDialog();
        assertEquals("Release Pending - ", text(breakdown.getWindow().getDecorView(), R.id.dynamic_label));
        ListView clients = breakdown.findViewById(R.id.listview_stock);
        // Asking the adapter for row 0 builds the row without laying the dialog out.
        View row = clients.getAdapter().getView(0, null, clients);
        assertEquals("Alpha Finance", text(row, R.id.client_name));
        assertEquals(String.valueOf(seedCount("release_pending")), text(row, R.id.count));
        // Tapping a client's count opens that client's vehicle list on the exit page: position 1,
        // pager page 1 and the exit tab selected, with client_role stored as 2.
        row.findViewById(R.id.count).performClick();

        AppHost.waitUntil(() -> shown(home) instanceof VehicleTabFragment && shown(home).getView() != null);
        View list = shown(home).getView();
        assertEquals(1, position(shown(home)));
        assertEquals(1, ((ViewPager) list.findViewById(R.id.view_pager)).getCurrentItem());
        assertTrue(list.findViewById(R.id.txt_vehicle_exit).isSelected());
        assertEquals(2, PrefHelper.getIntPref(AppConfig.getInstance(), "client_role"));
    }

    @Test
    public void eachDrawerItemOpensItsScreen() {
        HomeScreen home = home();
        Menu menu = ((NavigationView) home.findViewById(R.id.nav_view)).getMenu();

        assertTrue(open(home, R.id.nav_inqueue) instanceof VehicleTabFragment);
        assertEquals(1, position(shown(home)));
        // The next items are told apart only by their fragmentPosition: 3, 2, 4 and 20.
        assertEquals(3, position(open(home, R.id.nav_pending)));
        assertEquals(2, position(open(home, R.id.nav_completed)));
        assertEquals(4, position(open(home, R.id.nav_compare)));
        assertEquals(20, position(open(home, R.id.nav_auditpendng)));
        assertTrue(open(home, R.id.nav_dashboard) instanceof DashboardFragment);
        assertTrue(open(home, R.id.nav_pickup_drop) instanceof PickupDropFragment);
        assertTrue(open(home, R.id.nav_notifications) instanceof NotificationsFragment);
        assertTrue(open(home, R.id.nav_credit_confirmation) instanceof DrareRexListFragment);

        // The VAS sub-items stay hidden until the VAS item is fired, which shows both.
        assertFalse(menu.findItem(R.id.nav_vas_pending).isVisible());
        menu.performIdentifierAction(R.id.nav_vas, 0);
        assertTrue(menu.findItem(R.id.nav_vas_pending).isVisible() && menu.findItem(R.id.nav_vas_completed).isVisible());
        assertTrue(open(home, R.id.nav_vas_pending) instanceof VasPendingFragment);
        menu.performIdentifierAction(R.id.nav_vas, 0);
        assertTrue(open(home, R.id.nav_vas_completed) instanceof VasCompletedFragment);

        // The full-screen ones lock the drawer; back returns to the last drawer screen.
        assertTrue(open(home, R.id.nav_physical_register) instanceof TorveTixFragment2);
        home.onBackPressed();
        AppHost.waitUntil(() -> shown(home) instanceof VasCompletedFragment);
        assertTrue(open(home, R.id.nav_profile) instanceof ProfilePhotoFragment);
        home.onBackPressed();
        AppHost.waitUntil(() -> shown(home) instanceof VasCompletedFragment);

        // Stock count asks the server first, then opens the plate camera.
        menu.performIdentifierAction(R.id.nav_stock_count, 0);
        ShadowActivity.IntentForResult[] camera = new ShadowActivity.IntentForResult[1];
        // Each pass idles the looper for 100 ms so pending work can run, then takes the next
        // activity started for result. getNextStartedActivityForResult consumes each one, so any
        // other start is passed over until the camera's.
        AppHost.waitUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            camera[0] = shadowOf(home).getNextStartedActivityForResult();
            return camera[0] != null && camera[0].intent.getComponent() != null && camera[0].intent.getComponent().getClassName().equals(AlprCameraActivity.class.getName());
        });
        // The camera is started with request code 1002.
        assertEquals(1002, camera[0].requestCode);

        assertTrue(open(home, R.id.nav_refresh) instanceof DashboardFragment);

        // A finished form sends the app back to a list by the "HomeScreen" broadcast.
        home.sendBroadcast(new Intent("HomeScreen").putExtra("position", 2).putExtra("login_id", "yard1").putExtra("req_type", "ve"));
        AppHost.waitUntil(() -> shown(home) instanceof VehicleTabFragment);
        assertEquals(2, position(shown(home)));

        // The background upload reports its progress on the stock count badge.
        View badge = menu.findItem(R.id.nav_stock_count).getActionView();
        // Status 1 with a total of 3 and 1 pending shows 3 and 1 with the second count visible;
        // status 2 hides the second count.
        home.sendBroadcast(new Intent("StockUploadProgressReceiver").putExtra("status", 1).putExtra("totalCount", 3).putExtra("pendingCount", 1));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("3", text(badge, R.id.txt_stock_count));
        assertEquals("1", text(badge, R.id.txt_stock_uploadedcount));
        assertEquals(View.VISIBLE, badge.findViewById(R.id.txt_stock_uploadedcount).getVisibility());
        home.sendBroadcast(new Intent("StockUploadProgressReceiver").putExtra("status", 2).putExtra("totalCount", 3).putExtra("pendingCount", 3));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, badge.findViewById(R.id.txt_stock_uploadedcount).getVisibility());
    }

    /** A user of two clients gets the switch-client item, which lists the clients again. */
    @Test
    public void aUserOfTwoClientsSwitchesClientFromTheDrawer() {
        LoginScreen login = Login.loginScreen();
        Login.submit(login, "yard2", "Yard@456");
        // Logging in as yard2 brings up a client list dialog instead of going straight on; its
        // first row is picked.
        AppHost.waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.listview) != null);
        ListView clients = ShadowDialog.getLatestDialog().findViewById(R.id.listview);
        clients.getAdapter().getView(0, null, clients).performClick();
        HomeScreen home = Login.fromConsultant(AppHost.next(login, ConsultantScreen.class));
        AppHost.waitUntil(() -> shown(home) != null && !(shown(home) instanceof YmsLoaderFragment));

        Menu menu = ((NavigationView) home.findViewById(R.id.nav_view)).getMenu();
        assertTrue(menu.findItem(R.id.nav_switch_client).isVisible());
        // The dialog shown before is kept so that the wait can tell the switch-client list from
        // the earlier login list.
        Dialog before = ShadowDialog.getLatestDialog();
        menu.performIdentifierAction(R.id.nav_switch_client, 0);
        AppHost.waitUntil(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().findViewById(R.id.listview) != null);
        // The switch-client list shows both of yard2's clients.
        assertEquals(2, ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listview)).getAdapter().getCount());
    }

    /** A repo agent's home is the in-queue list, with the yards the vehicles can go to downloaded. */
    @Test
    public void repoAgentStartsOnTheQueueWithTheYardsDownloaded() {
        HomeScreen home = Login.toHome("agent1", "Agent@123");
        // The yard list is read from the app's database through getAllYards(false); waiting until
        // it is non-empty confirms that the download landed.
        AppHost.waitUntil(() -> shown(home) instanceof InQueueFragment && !new YmsDatabaseHelper(home).getAllYards(false).isEmpty());
        assertFalse(((NavigationView) home.findViewById(R.id.nav_view)).getMenu().findItem(R.id.nav_dashboard).isVisible());
        // The repo agent's session is stored with req_type "ra".
        assertEquals("ra", PrefHelper.getStringPref(AppConfig.getInstance(), "req_type"));
    }

    /** A simplified client's yard user signs in to the client too, skips the master download and gets the client's lead lists. */
    @Test
    public void simplifiedClientLogsInToTheClientAndOpensItsLeadLists() {
        LoginScreen login = Login.loginScreen();
        Login.submit(login, "gtw1", "Gtw@1234");
        // For this user the login is followed by a second login dialog for the client, recognised
        // by its title_bn view; its title names the client.
        AppHost.waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.title_bn) != null);
        Dialog clientLogin = ShadowDialog.getLatestDialog();
        assertEquals("Login to Gamma Two Wheelers", text(clientLogin.getWindow().getDecorView(), R.id.title_bn));
        ((EditText) clientLogin.findViewById(R.id.login_username_et)).setText("gtwyard1");
        ((EditText) clientLogin.findViewById(R.id.login_password_et)).setText("Gtw#2024");
        clientLogin.findViewById(R.id.loginSubmitIv).performClick();

        HomeScreen home = Login.fromConsultant(AppHost.next(login, ConsultantScreen.class));
        // The client login leaves tvsAuthStatus true and the client username in tvsAuthUser.
        assertTrue(PrefHelper.getBooleanPref(AppConfig.getInstance(), "tvsAuthStatus"));
        assertEquals("gtwyard1", PrefHelper.getStringPref(AppConfig.getInstance(), "tvsAuthUser"));
        AppHost.waitUntil(() -> shown(home) instanceof DashboardFragment);

        // Unlike yard1's VehicleTabFragment, the in-queue item opens LeadListFragment here, while
        // completed and compare keep the positions 2 and 4 that yard1 gets.
        assertTrue(open(home, R.id.nav_inqueue) instanceof LeadListFragment);
        assertTrue(open(home, R.id.nav_completed) instanceof TabbedFragment);
        assertEquals(2, position(shown(home)));
        assertTrue(open(home, R.id.nav_compare) instanceof TabbedFragment);
        assertEquals(4, position(shown(home)));
    }

    /** Back on the home screen, an audit the server now holds for the yard leaves only the audit screens. */
    @Test
    public void anAuditFoundOnReturnLocksTheYardToTheAuditScreen() {
        HomeScreen home = home();
        synchronized (server.store()) {
            // The unresolved audit for yard1's yard is added only after home is up, so it can only
            // be found on the return and not at login.
            server.store().table("auditPending").add(Json.obj("yard_code", "YRD-PUN-01", "resolved", false));
        }
        // Pause, stop, restart, start and resume, in that order, mimic leaving the screen and
        // coming back, which the test expects to trigger the new audit check.
        Instrumentation host = InstrumentationRegistry.getInstrumentation();
        host.callActivityOnPause(home);
        host.callActivityOnStop(home);
        host.callActivityOnRestart(home);
        host.callActivityOnStart(home);
        host.callActivityOnResume(home);

        AppHost.waitUntil(() -> shown(home) instanceof VehicleTabFragment);
        // The audit list has fragmentPosition 20, the same as the drawer's audit item.
        assertEquals(20, position(shown(home)));
        assertTrue(PrefHelper.getBooleanPref(AppConfig.getInstance(), "auditPendingStatus"));
        Menu menu = ((NavigationView) home.findViewById(R.id.nav_view)).getMenu();
        assertTrue(menu.findItem(R.id.nav_auditpendng).isVisible());
        // The audit leaves its own item visible and hides each of these.
        for (int item : new int[]{R.id.nav_dashboard, R.id.nav_inqueue, R.id.nav_pending, R.id.nav_completed, R.id.nav_compare, R.id.nav_stock_count}) {
            assertFalse(menu.findItem(item).isVisible());
        }
    }

    @Test
    public void logoutClearsTheLoginAndEndsOnLogin() {
        HomeScreen home = home();
        YmsDatabaseHelper db = new YmsDatabaseHelper(home);
        // One stored LPR item makes logout warn about pending stock before asking to confirm; the
        // message starts with the count in quotes, '1'.
        db.insertLprItem("plate.jpg", "vehicle.jpg", "Registration Number", "MH12AB1234", "MH12AB1234");

        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_logout, 0);
        AppHost.waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.btn_yes) != null);
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(text(ask.getWindow().getDecorView(), R.id.txt_msg).startsWith("'1' No. of Stock are available under Stock Count."));
        ask.findViewById(R.id.btn_yes).performClick();

        // Confirming opens LoginScreen and finishes home.
        AppHost.next(home, LoginScreen.class);
        assertTrue(home.isFinishing());
        // After logout the LPR table is empty and each login preference reads back as false, 0 or
        // empty.
        assertEquals(0, db.countLprItems());
        assertFalse(PrefHelper.getBooleanPref(AppConfig.getInstance(), "is_login"));
        assertFalse(PrefHelper.getBooleanPref(AppConfig.getInstance(), "is_consultant"));
        assertFalse(PrefHelper.getBooleanPref(AppConfig.getInstance(), "ymsAuthStatus"));
        assertEquals(0, PrefHelper.getIntPref(AppConfig.getInstance(), "client_role"));
        assertEquals("", PrefHelper.getStringPref(AppConfig.getInstance(), "password"));
    }
}
