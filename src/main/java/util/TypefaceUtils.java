/*
 * Loads a font from the app assets and writes it, by reflection, into the named static field of
 * Typeface.
 */
package util;

import android.content.Context;
import android.graphics.Typeface;

import java.lang.reflect.Field;

/**
 * Replaces one of Typeface's static defaults (e.g. "SERIF") with a font from the assets, so views
 * using that family get the app font.
 */
public class TypefaceUtils {

    public static void setDefaultFont(Context context, String staticTypefaceFieldName, String fontAssetName) {
        try {
            final Typeface regular = Typeface.createFromAsset(context.getAssets(), fontAssetName);
            final Field staticField = Typeface.class.getDeclaredField(staticTypefaceFieldName);
            staticField.setAccessible(true);
            // The null target is used because the field is static. Any failure, such as a missing
            // asset or an unknown field name, is printed and leaves Typeface unchanged.
            staticField.set(null, regular);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
