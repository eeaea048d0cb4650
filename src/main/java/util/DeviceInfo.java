/*
 * Static getters for the device model, maker, SDK level and a readable OS label, all read from
 * android.os.Build.
 */
package util;

import android.os.Build;

import java.lang.reflect.Field;

public final class DeviceInfo {

    public static String getModel() {
        return Build.MODEL;
    }

    public static String getManufacturer() {
        return Build.MANUFACTURER;
    }

    public static int getSdkVersion() {
        return Build.VERSION.SDK_INT;
    }

    public static String getOsVersionName() {

        // Scans the public fields of VERSION_CODES and keeps the name of the last one whose int
        // value equals SDK_INT. The result is that name, a space, then RELEASE, or UNKNOWN plus
        // RELEASE when nothing matches.
        Field[] fields = Build.VERSION_CODES.class.getFields();
        String osName = "UNKNOWN";

        for (Field field : fields) {
            String fieldName = field.getName();
            int fieldValue = -1;

            try {
                // A field that is not an int throws here and keeps -1, so it never matches.
                fieldValue = field.getInt(Build.VERSION_CODES.class);
            } catch (IllegalAccessException | IllegalArgumentException e) {
                e.printStackTrace();
            }

            if (fieldValue == Build.VERSION.SDK_INT) {
                osName = fieldName;
            }
        }

        return osName + " " + Build.VERSION.RELEASE;
    }
}
