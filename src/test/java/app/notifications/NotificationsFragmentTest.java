/*
 * Opens notifications from the navigation drawer and checks the list's count, order and message
 * text. The list helper returns null until the notifications fragment and its view exist. This
 * lets the wait poll it without casting or null errors.
 */
package app.notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.telvotia.app.yms.R;
import com.telvotia.app.yms.screen.HomeScreen;

import app.inqueue.YmsLoaderFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.server.StubServer;
import testsupport.AppHost;
import testsupport.Login;

@RunWith(RobolectricTestRunner.class)
public class NotificationsFragmentTest {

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
     * Looks up the fragment in frame_container each time, since the fragment instance changes as
     * the drawer switches screens.
     */
    private static RecyclerView list(HomeScreen home) {
        Fragment shown = home.getSupportFragmentManager().findFragmentById(R.id.frame_container);
        return shown instanceof NotificationsFragment && shown.getView() != null ? shown.getView().findViewById(R.id.recycler_view) : null;
    }

    @Test
    public void drawerItemListsTheUsersNotificationsNewestFirst() {
        HomeScreen home = Login.toHome("yard1", "Yard@123");
        // The drawer action is only run after the loader fragment has left the container.
        AppHost.waitUntil(() -> !(home.getSupportFragmentManager().findFragmentById(R.id.frame_container) instanceof YmsLoaderFragment));
        NavigationView drawer = home.findViewById(R.id.nav_view);
        drawer.getMenu().performIdentifierAction(R.id.nav_notifications, 0);

        AppHost.waitUntil(() -> list(home) != null && list(home).getChildCount() > 0);
        RecyclerView list = list(home);
        // The adapter holds two notifications; the newest, the declined register, is row 0, and
        // the approved one follows.
        assertEquals(2, list.getAdapter().getItemCount());
        String first = ((TextView) list.getChildAt(0).findViewById(R.id.message_credit_confirmation_item)).getText().toString();
        String second = ((TextView) list.getChildAt(1).findViewById(R.id.message_credit_confirmation_item)).getText().toString();
        assertEquals("Declined - Physical register of May 2024: 2 vehicles missing", first);
        assertTrue(second, second.startsWith("Approved - Physical register of April 2024"));
    }
}
