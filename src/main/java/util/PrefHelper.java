/*
 * Static wrappers over the app's default SharedPreferences for boolean, int and string values.
 * Strings pass through AppUtils.encrypt before writing and AppUtils.decrypt after reading. The
 * empty string is stored and returned as is, which is how callers reset a value to "".
 */
package util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

public class PrefHelper {

    /**
     * A missing key reads as false.
     */
    public static boolean getBooleanPref(Context context, String key) {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getBoolean(key, false);
    }

    /**
     * A missing key reads as 0.
     */
    public static int getIntPref(Context context, String key) {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getInt(key, 0);
    }

    public static String getStringPref(Context context, String key) {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String pref = prefs.getString(key, "");
        // A missing key and a stored "" both return "" without calling decrypt.
        return pref.length() > 0 ? AppUtils.decrypt(pref) : pref;
    }

    public static void putBooleanPref(Context context, String key, boolean value) {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(key, value);
        // apply writes to disk in the background, but later reads from these preferences see the
        // new value at once.
        editor.apply();
    }

    public static void putIntPref(Context context, String key, int value) {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(key, value);
        editor.apply();
    }

    public static void putStringPref(Context context, String key, String value) {
        try {
            // A null value throws NullPointerException here; like a failing encrypt, it is caught
            // and logged, and nothing is stored.
            if (value.length() > 0)
                value = AppUtils.encrypt(value);
            final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(key, value);
            editor.apply();
        } catch (Exception e) {
            Log.e("Preference", "setPrefString : Exception");
            e.printStackTrace();
        }
    }
}
