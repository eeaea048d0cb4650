package app.device;

import android.content.Intent;
import android.os.BaseBundle;
import android.util.Log;

import com.google.zxing.DecodeHintType;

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
    public static Map<DecodeHintType, Object> getHints(Intent intent) {
        BaseBundle extras = intent.getExtras();

        // Null or empty extras give null, not an empty map.
        if(extras != null && !extras.isEmpty()) {
            Map<DecodeHintType,Object> hints = new EnumMap<>(DecodeHintType.class);
            for (DecodeHintType type : DecodeHintType.values()) {
                // These three hints are never taken from extras, even when the extras hold them.
                if (type == DecodeHintType.CHARACTER_SET || type == DecodeHintType.NEED_RESULT_POINT_CALLBACK || type == DecodeHintType.POSSIBLE_FORMATS) {
                    continue;
                }
                // Extra keys must equal the enum constant name exactly, including case.
                String typeKey = type.name();
                if (extras.containsKey(typeKey)) {
                    if (type.getValueType().equals(Void.class)) {
                        hints.put(type, Boolean.TRUE); // no value, the key's presence sets the hint
                    } else {
                        Object hintValue = extras.get(typeKey);
                        // A value that fails type.getValueType().isInstance is logged and left out of the
                        // map.
                        if (type.getValueType().isInstance(hintValue)) {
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
