package app.device;

import android.content.Intent;
import android.os.BaseBundle;
import android.util.Log;

import java.util.EnumMap;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Reads decode hints from the extras of an Intent.
 */
public final class IntentHints {

  private static final String TAG = "d";

  private static final Pattern COMMA_PATTERN = Pattern.compile(",");

    /**
     * Builds a decode hint map from the extras of the given Intent.
     *
     * @return the map with decode hints, or null if the intent has no extras
     */
    public static Map<k8.e_2, Object> getHints(Intent intent) {
        BaseBundle extras = intent.getExtras();

        // Null or empty extras give null, not an empty map.
        if(extras != null && !extras.isEmpty()) {
            Map<k8.e_2,Object> hints = new EnumMap<>(k8.e_2.class);
            for (k8.e_2 type : k8.e_2.values()) {
                // These three hints are never taken from extras, even when the extras hold them.
                if (type == k8.e_2.CHARACTER_SET || type == k8.e_2.NEED_RESULT_POINT_CALLBACK || type == k8.e_2.POSSIBLE_FORMATS) {
                    continue;
                }
                // Extra keys must equal the enum constant name exactly, including case.
                String typeKey = type.name();
                if (extras.containsKey(typeKey)) {
                    if (type.f().equals(Void.class)) {
                        hints.put(type, Boolean.TRUE); // no value, the key's presence sets the hint
                    } else {
                        Object hintValue = extras.get(typeKey);
                        // A value that fails type.f().isInstance is logged and left out of the
                        // map.
                        if (type.f().isInstance(hintValue)) {
                            hints.put(type, hintValue);
                        } else {
                            Log.w(TAG, "Ignoring hint " + type + " because it is not assignable from " + hintValue);
                        }
                    }
                }
            }
            Log.i(TAG, "Hints from the Intent: " + hints);
            return hints;
        } else {
            return null;
        }
    }
}
