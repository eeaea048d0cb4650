/*
 * Drives the repo training course end to end against a stub server. After login the app opens the
 * course activity, the test picks a language in its dialog, and it then plays the course page by
 * calling the activity's JavaScript bridge methods directly. It checks three things. A failing
 * completion shows a retake toast. A passing one stores exactly one training row with the
 * logged-in user and the entered name. Closing the page window finishes the course and lands on
 * home without starting anything further.
 */
package com.telvotia.app.yms.mvi.ui.mmfslrepomodule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.webkit.WebView;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.telvotia.app.yms.R;
import com.telvotia.app.yms.screen.HomeScreen;
import com.telvotia.app.yms.screen.NativeLib;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.util.List;

import app.inqueue.YmsLoaderFragment;
import stubs.server.Json;
import stubs.server.StubServer;
import testsupport.AppHost;
import testsupport.Login;

@RunWith(RobolectricTestRunner.class)
public class MmfslRepoModuleActivityTest {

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

    /** What the course page reports through the activity's "AndroidEvent" bridge. */
    private static void pageReports(WebView web, String method, String value) throws Exception {
        // The bridge is the object the activity registered on the WebView under "AndroidEvent".
        // Its class is not referenced here, so the method is found by name, and setAccessible lets
        // the call go through even when the declaring class is not public.
        Object bridge = shadowOf(web).getJavascriptInterface("AndroidEvent");
        Method m = bridge.getClass().getMethod(method, String.class);
        m.setAccessible(true);
        m.invoke(bridge, value);
    }

    @Test
    public void passingScoreIsReportedAndLeadsHomeAFailingOneIsNot() throws Exception {
        HomeScreen firstHome = Login.toHome("agent2", "Agent@456");
        MmfslRepoModuleActivity course = AppHost.next(firstHome, MmfslRepoModuleActivity.class);

        Dialog languages = ShadowDialog.getLatestDialog();
        ListView list = languages.findViewById(R.id.listviewLanguage);
        // Clicking adapter row 1 picks the second language, and the URL check below expects the
        // course URL built with 1 for both arguments.
        list.getAdapter().getView(1, null, list).performClick();
        WebView web = course.findViewById(R.id.webView1);
        assertEquals(NativeLib.getMmfslRepoModuleUrl(1, 1), shadowOf(web).getLastLoadedUrl());

        pageReports(web, "onNameEntered", "Vijay D");
        pageReports(web, "onCourseCompletion", "79%");
        // The 79% report must store nothing. The wait passes on the retake toast, and the later
        // size check of 1 shows that only the 80% report reached the server.
        AppHost.waitUntil(() -> "Please Retake the Assessment.".equals(ShadowToast.getTextOfLatestToast()));
        pageReports(web, "onCourseCompletion", "80%");
        // The test waits for the view model to go idle as well as for the row, so an unfinished
        // query cannot race the assertions and the window close below.
        AppHost.waitUntil(() -> !server.store().rows("repoTraining").isEmpty() && !course.viewModel.isQueryInProgress());
        List<JsonObject> reported = server.store().rows("repoTraining");
        assertEquals(1, reported.size());
        assertEquals("agent2", Json.str(reported.get(0), "userID"));
        assertEquals("Vijay D", Json.str(reported.get(0), "userName"));

        shadowOf(web).getWebChromeClient().onCloseWindow(web);
        HomeScreen home = AppHost.next(course, HomeScreen.class);
        assertTrue(course.isFinishing());
        // Home runs its loader first, and waiting until it is replaced lets home's start-up finish
        // before checking that no further activity was launched.
        AppHost.waitUntil(() -> !(home.getSupportFragmentManager().findFragmentById(R.id.frame_container) instanceof YmsLoaderFragment));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
