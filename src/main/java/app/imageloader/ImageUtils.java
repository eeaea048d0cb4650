/*
 * Static helpers. They create a timestamped JPEG file for camera output and pick a power-of-two
 * decode sample size. They also convert dp to pixels, tell URLs and Base64 text from other image
 * sources, and find a list index by substring.
 */
package app.imageloader;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.Base64;

import java.io.File;
import java.io.IOException;
import java.util.Locale;

import util.AppUtils;

/**
 * Small helpers for ImageLoader, the CameraX capture and the ALPR item edit dialog.
 */
public class ImageUtils {

    public static File getCameraImageFile(Activity activity) {
        // getExternalFilesDir returns null when external storage is not available, so the app's
        // internal files directory is used instead.
        File dir = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (dir == null) {
            dir = activity.getFilesDir();
        }
        dir.mkdirs();
        String name = "IMG_" + AppUtils.getFileTimestamp() + ".jpg";
        File file = new File(dir, name);
        try {
            // A failed createNewFile is only printed; the File is still returned, so the file may
            // not exist on disk yet.
            file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return file;
    }

    /**
     * Doubles the sample size while both halved sides divided by it still meet the request. For
     * example, 4000x3000 with a request of 1000x750 goes 1, 2, then 4, and stops when 500 falls
     * below 1000. The result 4 decodes at 1000x750.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;
        if (height > reqHeight || width > reqWidth) {
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;
            while ((halfHeight / inSampleSize) >= reqHeight && (halfWidth / inSampleSize) >= reqWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }

    public static int dpToPx(int dp) {
        // Uses the system display density, not the density of a particular activity's resources.
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }

    public static boolean isUrl(String source) {
        return source != null && (source.startsWith("http://") || source.startsWith("https://"));
    }

    public static boolean isBase64(String source) {
        // Existing file paths are rejected first, because a path such as "a/b" could also pass as
        // Base64 text.
        if (source == null || source.isEmpty() || new File(source).exists()) {
            return false;
        }
        try {
            Base64.decode(source, Base64.DEFAULT);
            // The decode only has to not throw. The regex then limits the text to the standard
            // Base64 alphabet, padding and whitespace, so URL-safe "-" or "_" text is rejected.
            return source.matches("^[A-Za-z0-9+/=\\s]+$");
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    /**
     * Matches case-insensitively, and the first item containing the value wins. A null value or no
     * match returns 0, the same as a match on the first item. An empty value matches index 0.
     */
    public static int indexOfContaining(String value, String[] items) {
        if (value != null) {
            for (int i = 0; i < items.length; i++) {
                if (items[i].toLowerCase(Locale.ENGLISH).contains(value.toLowerCase(Locale.ENGLISH))) {
                    return i;
                }
            }
        }
        return 0;
    }

    public static class AllowedCharsFilter extends AppUtils.AlphanumericFilter {
        public AllowedCharsFilter(Character[] allowedChars) {
            super(allowedChars);
        }
    }
}
