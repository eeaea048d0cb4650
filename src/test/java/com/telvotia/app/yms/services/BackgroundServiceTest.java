/*
 * Robolectric tests of the background upload job against the stub server. The first test fills a
 * yard entry while offline, checks that it was saved to local JSON files, then restores the
 * network and runs the scheduled job. It then checks that both forms reached the server, that the
 * files were deleted and that the lead's stage moved on. The second test counts AsyncTask runs to
 * show that a job with no stock rows makes exactly one pass. lastForm reads back the step forms
 * that the server has stored.
 */
package com.telvotia.app.yms.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static testsupport.Forms.date;
import static testsupport.Forms.infoDialog;
import static testsupport.Forms.openRow;
import static testsupport.Forms.pick;
import static testsupport.Forms.press;
import static testsupport.Forms.rows;
import static testsupport.Forms.takePhoto;
import static testsupport.Forms.time;
import static testsupport.Forms.type;
import static testsupport.Forms.yardEntryQueue;
import static testsupport.Login.shown;

import android.app.job.JobScheduler;
import android.os.AsyncTask;

import com.google.gson.JsonObject;
import com.telvotia.app.yms.R;
import com.telvotia.app.yms.screen.HomeScreen;
import com.telvotia.app.yms.screen.StepOneScreen;
import com.telvotia.app.yms.screen.StepThreeScreen;
import com.telvotia.app.yms.screen.StepTwoScreen;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.util.concurrent.atomic.AtomicInteger;

import app.inqueue.DashboardFragment;
import app.inqueue.InQueueFragment;
import stubs.server.Json;
import stubs.server.Leads;
import stubs.server.StubServer;
import testsupport.AppHost;
import testsupport.Login;

@RunWith(RobolectricTestRunner.class)
public class BackgroundServiceTest {

    /**
     * One server per test, and its store is read only under the store's lock.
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

    /**
     * Walks every stored step form and keeps the last whose route matches, so after two posts to
     * the same route the second one's "form" object is returned. It gives null when nothing has
     * been posted there.
     */
    private JsonObject lastForm(String route) {
        synchronized (server.store()) {
            JsonObject last = null;
            for (JsonObject f : server.store().rows("stepForms")) if (Json.str(f, "route").equals(route)) last = f;
            return last == null ? null : last.getAsJsonObject("form");
        }
    }

    @Test
    public void entrySavedOfflineIsUploadedOnceTheNetworkIsBackAndItsFilesAreGone() throws Exception {
        InQueueFragment queue = yardEntryQueue(server);
        openRow(queue, "YMS1004");
        StepOneScreen one = AppHost.next(queue.getActivity(), StepOneScreen.class);
        pick(one, 4, "Tata");
        pick(one, 5, "Ace");
        pick(one, 6, "Gold");
        type(one, 9, "45210");
        one.findViewById(R.id.btn_next).performClick();

        StepTwoScreen two = AppHost.next(one, StepTwoScreen.class);
        date(two, 0, 2024, 5, 14);
        time(two, 1, 10, 30);
        type(two, 2, "40");
        press(two, 3, "Yes");
        // The network is cut just before step two is submitted, so step two and the photos that
        // follow go to offline files and not to the server.
        AppHost.network(false);
        two.findViewById(R.id.btn_submit).performClick();

        StepThreeScreen three = AppHost.next(two, StepThreeScreen.class);
        for (int i = 0; i < 5; i++) takePhoto(three, i, "entry" + i);
        three.findViewById(R.id.btn_submit).performClick();
        // The info dialog marks the end of the offline save.
        AppHost.waitUntil(() -> infoDialog() != null);

        File offline = new File(RuntimeEnvironment.getApplication().getFilesDir(), "Alpha Finance/YMS/Offline");
        File pageTwo = new File(offline, "StepOne/ve/YMS1004.json");
        File photos = new File(offline, "StepTwo/ve/YMS1004.json");
        // Both files are named after the lead, and a null form for "vehientrydata" shows that
        // nothing was uploaded.
        assertTrue(pageTwo.exists());
        assertTrue(photos.exists());
        assertEquals(null, lastForm("vehientrydata"));

        JobScheduler scheduler = RuntimeEnvironment.getApplication().getSystemService(JobScheduler.class);
        // No job is pending while offline; it is the return of the network that makes the app
        // schedule one.
        assertTrue(scheduler.getAllPendingJobs().isEmpty());
        AppHost.network(true);
        AppHost.waitUntil(() -> !scheduler.getAllPendingJobs().isEmpty());
        AppHost.runScheduledJobs();
        // The photo form arriving and the photo file being deleted together mark the end of the
        // job's upload.
        AppHost.waitUntil(() -> lastForm("vehientryimage") != null && !photos.exists());
        // The data file is deleted too, once its upload is done.
        assertFalse(pageTwo.exists());
        assertEquals("45210", Json.str(lastForm("vehientrydata"), "kilometer"));
        assertTrue(Json.str(lastForm("vehientryimage"), "front").contains("/s3/"));
        synchronized (server.store()) {
            assertEquals(Leads.ENTRY_COMPLETED, Json.str(Leads.find(server.store(), "", "YMS1004"), "stage"));
        }
    }

    @Test
    public void aJobRunWithNoStockRowsStopsAfterOneStockUploadPass() {
        HomeScreen home = Login.toHome("yard1", "Yard@123");
        AppHost.waitUntil(() -> shown(home) instanceof DashboardFragment);
        AtomicInteger passes = new AtomicInteger();
        // Every AsyncTask started after this point is counted and then run on the real thread
        // pool.
        ShadowPausedAsyncTask.overrideExecutor(task -> {
            passes.incrementAndGet();
            AsyncTask.THREAD_POOL_EXECUTOR.execute(task);
        });
        JobScheduler scheduler = RuntimeEnvironment.getApplication().getSystemService(JobScheduler.class);
        AppHost.network(true);
        AppHost.waitUntil(() -> !scheduler.getAllPendingJobs().isEmpty());
        AppHost.runScheduledJobs();
        AppHost.waitUntil(() -> passes.get() > 0);
        // A further second of wall time gives a second pass the chance to start and be counted
        // before the total is checked.
        long settled = System.currentTimeMillis() + 1000;
        AppHost.waitUntil(() -> System.currentTimeMillis() > settled);
        assertEquals(1, passes.get());
    }
}
