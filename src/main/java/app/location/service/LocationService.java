/*
 * Fetches a one-off location for a named provider. fetchLocation checks that the provider is
 * enabled and, on Marshmallow or above, that both fine and coarse location permissions are
 * granted, then registers this object for updates, reads the provider's last known location and
 * unregisters again. The listener callbacks are empty, so the result comes only from
 * getLastKnownLocation. The constructor takes the LocationManager from the context it is given,
 * not from the service itself.
 */
package app.location.service;

import android.Manifest;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;

import androidx.core.content.ContextCompat;

import util.AppUtils;

/*
 * Service that reads the device's last known location from a location provider.
 * */
public class LocationService extends Service implements LocationListener {
    protected LocationManager locationManager;
    /**
     * Holds the location from the latest fetch; each successful fetch overwrites it.
     */
    Location lastLocation;


    public LocationService(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

    }

    public Location fetchLocation(String provider_info, Context context) {
        Location location = null;
        if (locationManager.isProviderEnabled(provider_info)) {
            if (AppUtils.isMarshmallowOrAbove()) {
                // Both permissions are required; if either is missing the method returns null
                // without registering any listener.
                if ((ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                        != PackageManager.PERMISSION_GRANTED)
                        || (ContextCompat.checkSelfPermission(context,
                        Manifest.permission.ACCESS_COARSE_LOCATION)
                        != PackageManager.PERMISSION_GRANTED)) {


                    return null;
                } else {
                    // Minimum time 5 ms and minimum distance 5 m; the registration is removed
                    // right after the last known location is read.
                    locationManager.requestLocationUpdates(
                            provider_info,
                            5,
                            5,
                            this);
                    if (locationManager != null) {
                        this.lastLocation =
                                locationManager.
                                        getLastKnownLocation(provider_info);
                        location = this.lastLocation;
                        locationManager.removeUpdates(this);

                    } else {
                        return null;
                    }
                }
            } else {
                // Below Marshmallow there are no runtime permission checks, so the same register,
                // read and unregister steps run directly.
                locationManager.requestLocationUpdates(
                        provider_info,
                        5,
                        5,
                        this);
                if (locationManager != null) {
                    this.lastLocation =
                            locationManager.
                                    getLastKnownLocation(provider_info);
                    location = this.lastLocation;
                    locationManager.removeUpdates(this);

                } else {
                    return null;
                }
            }
        }

        // Null when the provider is disabled or when it has no last known location.
        return location;
    }

    @Override
    public void onLocationChanged(Location location) {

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


    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind to this service.
        return null;
    }
}
