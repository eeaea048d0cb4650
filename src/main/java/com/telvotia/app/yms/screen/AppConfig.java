package com.telvotia.app.yms.screen;

import android.util.Log;

import b4.h_2;
import b4.i_2;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import g1.b_2;

import h5.a_2;

import util.AppUtils;
import util.PrefHelper;
import util.TypefaceUtils;

/**
 * Holds the process-wide instance that the other classes read preferences through. getInstance()
 * returns null until onCreate has run.
 */
public class AppConfig extends b_2 {

    private static AppConfig instance;
    public static AppConfig getInstance() {
        return instance;
    }

    private void initDataCollection() {
        AppUtils.setDataCollectionEnabled(PrefHelper.getBooleanPref(instance, "IS_DATA_COLLECTION_ENABLED"));
    }

    /**
     * Both failures are only logged, and startup continues.
     */
    private void checkGooglePlayServices() {
        try {
            a_2.a(this);
        } catch (i_2 repairableException) {
            Log.e("GooglePS Repair Excep", "Google Play Services Repariable Exception.");
        } catch (h_2 securityException) {
            Log.e("GooglePS Secur Excep", "Google Play Services not available.");
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Set before the preference reads below, which pass this instance.
        instance = this;
        TypefaceUtils.setDefaultFont(getApplicationContext(), "SERIF", "fonts/regular.otf");

        checkGooglePlayServices();
        initDataCollection();
        // Runs after initDataCollection, which sets the value read here.
        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(AppUtils.isDataCollectionEnabled());
    }

}
