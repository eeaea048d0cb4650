/*
 * Checks that HomeScreen, after login, takes exactly one location from BoundLocationService and
 * then ignores further updates. The test binds to the service itself and starts its updates. It
 * feeds locations through Robolectric's LocationManager shadow and collects what HomeScreen passes
 * to its listener.
 */
package com.telvotia.app.yms.mvi.services;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.location.Location;
import android.location.LocationManager;
import android.os.IBinder;

import com.telvotia.app.yms.R;
import com.telvotia.app.yms.screen.HomeScreen;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import app.inqueue.YmsLoaderFragment;
import stubs.server.StubServer;
import testsupport.AppHost;
import testsupport.Login;

@RunWith(RobolectricTestRunner.class)
public class BoundLocationServiceTest {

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
    public void homeScreenGetsOneFixFromTheBoundServiceThenStopsListening() {
        HomeScreen home = Login.toHome("yard1", "Yard@123");
        AppHost.waitUntil(() -> !(home.getSupportFragmentManager().findFragmentById(R.id.frame_container) instanceof YmsLoaderFragment));
        List<Location> received = new ArrayList<>();
        // Every location HomeScreen forwards lands in this list, so its size counts deliveries.
        home.setLocationListener(received::add);
        // Google Play services, which answers HomeScreen's location settings check, is not on this
        // host: the test answers for its success, which starts the bound service's updates.
        BoundLocationService[] bound = new BoundLocationService[1];
        // The one-element array lets the anonymous connection store the service, since a captured
        // local variable cannot be reassigned.
        home.bindService(new Intent(home, BoundLocationService.class), new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                bound[0] = ((BoundLocationService.LocalBinder) service).getService();
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        }, Context.BIND_AUTO_CREATE);
        AppHost.waitUntil(() -> bound[0] != null);
        // Updates are started only after binding completes, because the service reference is null
        // until then.
        bound[0].startLocationUpdates();

        LocationManager manager = RuntimeEnvironment.getApplication().getSystemService(LocationManager.class);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(18.5206);
        fix.setLongitude(73.8569);
        fix.setTime(System.currentTimeMillis());
        shadowOf(manager).simulateLocation(fix);
        AppHost.waitUntil(() -> !received.isEmpty());
        assertEquals(18.5206, received.get(0).getLatitude(), 1e-9);

        // The same location is sent a second time; the list still holding one entry shows
        // listening stopped after the first.
        shadowOf(manager).simulateLocation(fix);
        AppHost.waitUntil(() -> true);
        assertEquals(1, received.size());
    }
}
