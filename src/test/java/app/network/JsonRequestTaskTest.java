/*
 * Sends login requests through JsonRequestTask to the local server and records what its listener
 * reports. Each call to send runs one task and polls until the listener has set a reply or an
 * error. The test covers a plain request, a request with both sealed flags on, and a route the
 * server does not have.
 */
package app.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.telvotia.app.yms.screen.NativeLib;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;

import stubs.server.StubServer;
import testsupport.AppHost;

@RunWith(RobolectricTestRunner.class)
public class JsonRequestTaskTest {

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = AppHost.startServer();
    }

    @After
    public void tearDown() {
        AppHost.stop(server);
    }

    /** What one request's listener heard. */
    private static final class Outcome implements JsonRequestTask.JsonResponseListener {
        /**
         * Only one of reply and error is expected to be set; send waits until either is non-null.
         */
        JSONObject reply;
        String error;

        @Override
        public void onSuccess(JSONObject response) {
            reply = response;
        }

        @Override
        public void onError(String error) {
            this.error = error;
        }
    }

    /**
     * The same boolean is passed for both of the task's last two flags, so a request is either
     * fully plain or fully sealed.
     */
    private static Outcome send(String route, String user, String password, boolean sealed) {
        Context context = RuntimeEnvironment.getApplication();
        HashMap<String, String> params = new HashMap<>();
        params.put("userID", user);
        params.put("password", password);
        Outcome outcome = new Outcome();
        new JsonRequestTask(context, false, outcome, params, NativeLib.getAppBaseUrl(1), route, "POST", sealed, sealed).execute();
        AppHost.waitUntil(() -> outcome.reply != null || outcome.error != null);
        return outcome;
    }

    @Test
    public void requestsReachTheServerOpenAndSealed() throws Exception {
        // A wrong password still arrives through onSuccess: the refusal is in the reply's
        // response_status and message, and error stays null.
        Outcome open = send("master/v5/masterlogin", "yard1", "wrong", false);
        assertNull(open.error);
        assertEquals("FALSE", open.reply.getString("response_status"));
        assertEquals("Invalid user id or password", open.reply.getString("message"));

        Outcome sealed = send("master/v5/masterlogin", "yard1", "Yard@123", true);
        assertNull(sealed.error);
        assertEquals("TRUE", sealed.reply.getString("response_status"));
        assertEquals("yard1", sealed.reply.getString("userID"));

        // An unknown route goes to onError with the task's generic message instead of a reply.
        Outcome missing = send("master/v5/nosuchroute", "yard1", "Yard@123", false);
        assertEquals("Server error try again", missing.error);
    }
}
