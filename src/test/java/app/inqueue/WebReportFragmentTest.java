/*
 * Checks that a repossessed lead in the in-queue list opens a web report page. The test first
 * marks the client as advanced and the lead as awaiting post-repo handling in the server store. It
 * then logs in as an agent and taps the first repossessed row. Last, it asserts the URL the
 * WebView loaded and fetches that URL itself to check the page content.
 */
package app.inqueue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.Forms.postRepoRows;
import static testsupport.Login.shown;

import android.view.View;
import android.webkit.WebView;

import com.telvotia.app.yms.R;
import com.telvotia.app.yms.screen.HomeScreen;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

import stubs.server.Leads;
import stubs.server.StubServer;
import testsupport.AppHost;
import testsupport.Login;

@RunWith(RobolectricTestRunner.class)
public class WebReportFragmentTest {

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
    public void aRepossessedLeadsRowOpensItsReportPage() throws Exception {
        // Both changes are made before login, so the app reads the advanced flag and the lead's
        // post-repo status on its first load.
        synchronized (server.store()) {
            server.store().client("2").addProperty("advancedYMS", true);
            Leads.find(server.store(), "2", "YMS1003").addProperty("post_repo_status", "0");
        }
        HomeScreen home = Login.toHome("agent1", "Agent@123");
        AppHost.waitUntil(() -> shown(home) instanceof InQueueFragment);
        List<View> repossessed = postRepoRows(home);
        repossessed.get(0).performClick();

        AppHost.waitUntil(() -> shown(home) instanceof WebReportFragment && shown(home).getView() != null);
        // Robolectric's WebView records the last loaded URL without rendering it, so the URL's
        // query parameters for lead, request type and client are what get checked.
        String link = shadowOf((WebView) shown(home).getView().findViewById(R.id.webView1)).getLastLoadedUrl();
        assertEquals("http://127.0.0.1:" + server.port() + "/app/report/2?ymsid=YMS1003&reqtype=ra&clientId=2", link);
        // Opening the same link over plain HTTP proves the server answers it with a page that
        // carries the lead's heading and plate number.
        HttpURLConnection page = (HttpURLConnection) new URL(link).openConnection();
        assertEquals(200, page.getResponseCode());
        try (InputStream in = page.getInputStream()) {
            String html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            assertTrue(html, html.contains("<h3>YMS1003 - ALF2024000103</h3>") && html.contains("MH14EF7788"));
        }
    }
}
