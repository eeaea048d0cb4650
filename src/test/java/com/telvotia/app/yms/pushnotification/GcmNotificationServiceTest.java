/*
 * Checks that the push service keeps a refreshed FCM token and sends it with the next login. It
 * also checks that a data push posts one notification which, when tapped, opens home on the credit
 * it names. The service is built through Robolectric and called directly, so onNewToken runs
 * before the login that must carry the token.
 */
package com.telvotia.app.yms.pushnotification;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.Login.shown;

import android.app.Notification;
import android.app.NotificationManager;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;
import com.telvotia.app.yms.R;
import com.telvotia.app.yms.screen.HomeScreen;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import app.inqueue.YmsLoaderFragment;
import app.rendanor.DrareRexDetailsFragment;
import stubs.server.Json;
import stubs.server.StubServer;
import testsupport.AppHost;
import testsupport.Login;

@RunWith(RobolectricTestRunner.class)
public class GcmNotificationServiceTest {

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
    public void theNewTokenGoesWithTheLoginAndTappingACreditPushOpensThatCredit() throws Exception {
        // create() runs the service's onCreate, so the callbacks below act on a fully created
        // instance.
        GcmNotificationService service = Robolectric.buildService(GcmNotificationService.class).create().get();
        service.onNewToken("fcm-token-7731");
        HomeScreen loggedIn = Login.toHome("yard1", "Yard@123");
        AppHost.waitUntil(() -> !(shown(loggedIn) instanceof YmsLoaderFragment));
        // The store is locked while read because the stub server's request threads write to it.
        synchronized (server.store()) {
            assertEquals("fcm-token-7731", Json.str(server.store().user("yard1"), "deviceToken"));
        }

        // The message carries only data fields. The posted title must equal the "title" value, and
        // the details screen is later expected to show the vehicle id that appears in the "body"
        // text.
        service.onMessageReceived(new RemoteMessage.Builder("yms@fcm").addData("title", "Credit Confirmation Rejected")
                .addData("body", "Parking charges of YMS5002 rejected").addData("id", "CC-502").build());

        List<Notification> shownNotifications = shadowOf(RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class)).getAllNotifications();
        // Exactly one notification shows that the single message led to a single post.
        assertEquals(1, shownNotifications.size());
        assertEquals("Credit Confirmation Rejected", shadowOf(shownNotifications.get(0)).getContentTitle().toString());
        // Firing the content intent does what a tap on the notification does.
        shownNotifications.get(0).contentIntent.send();

        // The tap starts a new HomeScreen after loggedIn. The wait then needs the credit details
        // fragment, with its view built and its id field showing YMS5002.
        HomeScreen home = AppHost.next(loggedIn, HomeScreen.class);
        AppHost.waitUntil(() -> shown(home) instanceof DrareRexDetailsFragment && shown(home).getView() != null
                && "YMS5002".contentEquals(((TextView) shown(home).getView().findViewById(R.id.yms_id_txt_credit_confirmation_details_fragment)).getText()));
    }
}
