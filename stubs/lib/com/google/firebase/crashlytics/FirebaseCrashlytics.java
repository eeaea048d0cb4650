package com.google.firebase.crashlytics;

/**
 * Stand-in for Firebase Crashlytics (not runnable here without a Firebase project): holds only the
 * members the app calls. No crash report is ever sent.
 */
public class FirebaseCrashlytics {

    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();

    public static FirebaseCrashlytics getInstance() {
        return INSTANCE;
    }

    /**
     * The flag is ignored here, whereas Crashlytics stores it and turns automatic crash collection
     * on or off accordingly.
     */
    public void setCrashlyticsCollectionEnabled(boolean enabled) {
    }
}
