/*
 * Shared setup for the app's Robolectric tests. It runs a stub HTTP server on a free local port,
 * publishes its address in the yms.server system property, and prepares the device with settings,
 * permissions, content providers and a bound location service. Tests call startServer and
 * setUpDevice in @Before and stop in @After. In between, waitUntil drives the main looper until a
 * condition holds, next and requested follow the screens the app starts, and runScheduledJobs,
 * runStartedServices and network do work that Android would do by itself.
 */
package testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.os.IBinder;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import com.telvotia.app.yms.mvi.services.BoundLocationService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.function.BooleanSupplier;

import stubs.server.StubServer;

/** The tests' Android host chores: the stub server, the main looper, the next screen. */
public final class AppHost {

    private AppHost() {
    }

    /** Starts a fresh stub server on a free port and points the app (NativeLib) at it. */
    public static StubServer startServer() throws IOException {
        int port;
        // Port 0 makes the OS pick a free port, and closing the socket releases that port for the
        // stub server to bind.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        // Running with -Dyms.log=true sends Robolectric's log to standard out and also makes the
        // server verbose.
        if (Boolean.getBoolean("yms.log")) org.robolectric.shadows.ShadowLog.stream = System.out;
        StubServer server = new StubServer(port).verbose(Boolean.getBoolean("yms.log")).start();
        // Each call overwrites the property, so only the most recently started server can be
        // reached through it.
        System.setProperty("yms.server", "http://127.0.0.1:" + port + "/");
        return server;
    }

    /**
     * The device's part: an id, the network's time and the location on, the permissions the app
     * asks the user for granted (a user who says yes), and the app's bound location service
     * reachable by bindService.
     */
    public static void setUpDevice() {
        Application app = RuntimeEnvironment.getApplication();
        // FileProvider keeps each authority's roots in a static cache, which would still point at
        // the previous test's temporary directories.
        ((java.util.Map<?, ?>) org.robolectric.util.ReflectionHelpers.getStaticField(androidx.core.content.FileProvider.class, "sCache")).clear();
        // The service is created once here and its binder registered, so every bindService call
        // from the app receives this same binder.
        IBinder binder = Robolectric.buildService(BoundLocationService.class).create().get().onBind(new Intent());
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BoundLocationService.class), binder);
        // A fixed id keeps whatever the app derives from it the same on every run.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        // Robolectric gives each test a fresh application, so these settings and grants have to be
        // applied again in every @Before.
        Settings.Global.putInt(app.getContentResolver(), Settings.Global.AUTO_TIME, 1);
        Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_HIGH_ACCURACY);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_CONTACTS, Manifest.permission.READ_PHONE_STATE);
        // Android creates the manifest's content providers when the app's process starts
        // (Picasso.get() reads its context from its provider); Robolectric only on first use.
        try {
            // Each provider gets its manifest ProviderInfo, which supplies its authority and
            // metadata the way the system would attach them.
            for (android.content.pm.ProviderInfo provider : app.getPackageManager().getPackageInfo(app.getPackageName(),
                    android.content.pm.PackageManager.GET_PROVIDERS | android.content.pm.PackageManager.GET_META_DATA).providers) {
                @SuppressWarnings("unchecked")
                Class<android.content.ContentProvider> type = (Class<android.content.ContentProvider>) Class.forName(provider.name);
                Robolectric.buildContentProvider(type).create(provider);
            }
        } catch (ReflectiveOperationException | android.content.pm.PackageManager.NameNotFoundException e) {
            // A provider class that cannot be loaded, or a package that cannot be found, fails the
            // test at setup instead of at first use.
            throw new AssertionError(e);
        }
    }

    /**
     * Stops the server, then runs the main looper a little longer, so the replies of requests still
     * under way land in this test and not in the next one.
     */
    public static void stop(StubServer server) {
        server.stop();
        // The 500 ms window is wall-clock time, because replies come in on other threads and
        // idling alone, without the sleeps, would not give them time to post.
        long end = System.currentTimeMillis() + 500;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                // An interrupt ends the drain early without failing tearDown.
                return;
            }
        }
    }

    /** Runs the main looper until the condition holds (network replies and worker threads post to it). */
    public static void waitUntil(BooleanSupplier condition) {
        // Allows 20 seconds of wall-clock time. Each idle runs whatever is due on the main looper,
        // and the sleep gives background threads time to post more work.
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            // The timeout is checked only after the condition, so a condition that becomes true on
            // the last idle still passes.
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Waits for the next screen the app starts, whatever it is, runs the services it starts meanwhile, and brings the screen up. */
    public static Activity nextAny(Activity from) {
        // A one-element array lets the lambda hand back the intent it took, since a lambda cannot
        // assign a local variable.
        final Intent[] started = new Intent[1];
        waitUntil(() -> {
            // Started services run on every pass, so a screen that is started only after a
            // service's work is still found.
            runStartedServices();
            // getNextStartedActivity removes the intent from the list, so each call moves on to
            // the screen started after the one taken before.
            return (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null;
        });
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(started[0].getComponent().getClassName());
            // setup() takes the activity through create, start and resume with the intent it was
            // started with, as the system would.
            return Robolectric.buildActivity(type, started[0]).setup().get();
        } catch (ClassNotFoundException | NullPointerException e) {
            throw new AssertionError("started " + started[0], e);
        }
    }

    /**
     * Takes the request that this screen last started for a result, off both of Robolectric's lists,
     * so that a later {@link #next} waits for the screen started after it.
     */
    public static Intent requested(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivityForResult().intent;
        shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return intent;
    }

    /** Waits for the screen that this one starts, and brings it up with its intent. */
    public static <T extends Activity> T next(Activity from, Class<T> expected) {
        Activity activity = nextAny(from);
        // A screen of another type fails the test here, naming the screen, rather than causing a
        // ClassCastException later.
        if (!expected.isInstance(activity)) throw new AssertionError("started " + activity);
        return expected.cast(activity);
    }

    /**
     * Runs the jobs the app has scheduled, as the system does once their constraints hold: each
     * pending job is taken off the schedule and its JobService started with the job's extras.
     */
    public static void runScheduledJobs() {
        android.app.job.JobScheduler scheduler = RuntimeEnvironment.getApplication().getSystemService(android.app.job.JobScheduler.class);
        for (android.app.job.JobInfo job : scheduler.getAllPendingJobs()) {
            // Each job is cancelled before it runs, so a job that schedules itself again stays
            // pending for a later call and does not run twice in this loop.
            scheduler.cancel(job.getId());
            try {
                @SuppressWarnings("unchecked")
                Class<? extends android.app.job.JobService> type = (Class<? extends android.app.job.JobService>) Class.forName(job.getService().getClassName());
                // Only the job id and both kinds of extras are filled in; every other argument is
                // left null or false.
                android.app.job.JobParameters params = new android.app.job.JobParameters(null, null, job.getId(), job.getExtras(),
                        job.getTransientExtras(), null, 0, false, false, false, null, null, null);
                // The value onStartJob returns is ignored, so work that a job goes on doing in the
                // background is not waited for here.
                Robolectric.buildService(type).create().get().onStartJob(params);
            } catch (ClassNotFoundException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Takes the device's network down, or brings it up and tells the app as Android does (CONNECTIVITY_ACTION). */
    public static void network(boolean up) {
        android.net.ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(android.net.ConnectivityManager.class);
        // When the network is down the active network info is null, which is what the app sees on
        // a device that is offline.
        shadowOf(cm).setActiveNetworkInfo(up ? org.robolectric.shadows.ShadowNetworkInfo.newInstance(android.net.NetworkInfo.DetailedState.CONNECTED,
                android.net.ConnectivityManager.TYPE_WIFI, 0, true, android.net.NetworkInfo.State.CONNECTED) : null);
        // Only bringing the network up is broadcast; taking it down changes state quietly, so the
        // app finds out only the next time it checks.
        if (up) RuntimeEnvironment.getApplication().sendBroadcast(new Intent(android.net.ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /** Runs the services the app has started, as Android would. */
    public static void runStartedServices() {
        Intent intent;
        // Drains the list until it is empty, which includes services started by the services run
        // here; each intent gets a new service instance.
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            try {
                @SuppressWarnings("unchecked")
                Class<? extends Service> type = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
                // startCommand(0, 1) passes no flags and start id 1, so the service sees each
                // intent as its first start.
                Robolectric.buildService(type, intent).create().startCommand(0, 1);
            } catch (ClassNotFoundException e) {
                throw new AssertionError(e);
            }
        }
    }
}
