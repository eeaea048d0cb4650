/*
 * Clients bind, get the instance through LocalBinder.getService and call startLocationUpdates. The
 * service keeps no fix of its own and only forwards each one. requestingUpdates stops a second
 * registration; stopLocationUpdates resets it, and stopLocationUpdates also runs once the last
 * client unbinds. Fixes arrive on the main looper, so each broadcast is sent from the main thread.
 */
package com.telvotia.app.yms.mvi.services;

import android.Manifest;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;

import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * Location service bound by the location activities (BaseLocationProviderActivity,
 * LocationProviderActivity). Between startLocationUpdates and stopLocationUpdates every fix from
 * the enabled providers is sent as the local broadcast "location_broadcast" with the Location in
 * the extra "location".
 */
public class BoundLocationService extends Service implements LocationListener {

    /**
     * Minimum time between fixes, in milliseconds (2 s); the minimum distance passed with it is 0,
     * so any movement counts.
     */
    private static final long UPDATE_INTERVAL = 2000L;

    private final IBinder binder = new LocalBinder();
    private LocationManager locationManager;
    private boolean requestingUpdates;

    public class LocalBinder extends Binder {
        public BoundLocationService getService() {
            return BoundLocationService.this;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Runs once the last client has unbound, so no provider keeps reporting to an unused
        // service.
        stopLocationUpdates();
        return super.onUnbind(intent);
    }

    public void startLocationUpdates() {
        // && binds tighter than ||, so this returns when updates are already running, or when
        // neither fine nor coarse permission is granted; coarse alone is enough to go on.
        if (requestingUpdates
                || ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        for (String provider : locationManager.getProviders(true)) {
            // The passive provider relays the other providers' fixes, which would arrive twice.
            if (LocationManager.PASSIVE_PROVIDER.equals(provider)) continue;
            locationManager.requestLocationUpdates(provider, UPDATE_INTERVAL, 0, this, Looper.getMainLooper());
            // Set only once a provider is registered; with no enabled provider it stays false, so
            // a later call tries again.
            requestingUpdates = true;
        }
    }

    public void stopLocationUpdates() {
        // One call removes this listener from every provider it was registered with.
        locationManager.removeUpdates(this);
        requestingUpdates = false;
    }

    @Override
    public void onLocationChanged(Location location) {
        Intent intent = new Intent("location_broadcast");
        intent.putExtra("location", location);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
