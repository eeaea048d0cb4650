/*
 * Runs once per process before any activity: it publishes itself through the static getInstance
 * that the app uses for preference access, sets the default serif font, asks Google Play services
 * to update the security provider, and applies the stored data-collection choice to AppUtils and
 * Crashlytics.
 */
package com.telvotia.app.yms.screen;

import android.util.Log;

import androidx.multidex.MultiDexApplication;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.security.ProviderInstaller;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import util.AppUtils;
import util.PrefHelper;
import util.TypefaceUtils;

public class AppConfig extends MultiDexApplication {

    private static AppConfig instance;
    /**
     * Returns null until onCreate has run.
     */
    public static AppConfig getInstance() {
        return instance;
    }

    private void initDataCollection() {
        AppUtils.setDataCollectionEnabled(PrefHelper.getBooleanPref(instance, "IS_DATA_COLLECTION_ENABLED"));
    }

    /**
     * Repairable and unavailable Play services are only logged, and startup continues with the
     * existing provider.
     */
    private void checkGooglePlayServices() {
        try {
            ProviderInstaller.installIfNeeded(this);
        } catch (GooglePlayServicesRepairableException repairableException) {
            Log.e("GooglePS Repair Excep", "Google Play Services Repariable Exception.");
        } catch (GooglePlayServicesNotAvailableException securityException) {
            Log.e("GooglePS Secur Excep", "Google Play Services not available.");
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Assigned before initDataCollection because that method reads preferences through
        // instance.
        instance = this;
        TypefaceUtils.setDefaultFont(getApplicationContext(), "SERIF", "fonts/regular.otf");

        checkGooglePlayServices();
        initDataCollection();
        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(AppUtils.isDataCollectionEnabled());
    }

}
