/*
 * Decodes camera images from disk, shrinks them to fit within 612 by 816 pixels, fixes their
 * orientation and burns text such as the current time and a caller label into the top corners
 * before writing JPEG files. resizeAndSaveImage and saveStampedBitmap write into a YMS folder
 * under external storage and return the new path, while rotateAndStampImage and
 * compressStampedImage overwrite the source file. Both resizing paths work in the same order: read
 * the bounds, pick a target size, get a factor from calculateSampleSize, decode, then scale onto a
 * fresh bitmap. Each stamp helper returns a copy with the text drawn and leaves its input
 * untouched.
 */
package util;

import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.media.ExifInterface;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class ImageStamper {

    /**
     * Draws gText in the top-right corner. The measured text width puts the text 10 pixels in from
     * the right edge, and the baseline works out to 15 pixels from the top, since h - (h - 15) is
     * 15 for any height. For example, a 612-wide bitmap with text 100 pixels wide gives x = 502.
     */
    private static Bitmap stampTextRight(Context context, Bitmap bitmap, String gText, int color, int textSize) {
        int orientation = context.getResources().getConfiguration().orientation;

        int w = bitmap.getWidth();
        int h = bitmap.getHeight();

        // Drawing goes onto a new bitmap of the same size and config, so the caller's bitmap is
        // never changed.
        Bitmap result = Bitmap.createBitmap(w, h, bitmap.getConfig());
        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(bitmap, 0, 0, null);

        Paint paint = new Paint();
        paint.setColor(color);
        paint.setTextSize(textSize);
        paint.setAntiAlias(true);

        Rect bounds = new Rect();
        paint.getTextBounds(gText, 0, gText.length(), bounds);
        int x = w - bounds.width() - 10;

        int y = h - (h-15);


        canvas.drawText(gText, x, y, paint);
        return result;
    }

    /**
     * Left-hand twin of stampTextRight. Here x works out to 10 and the baseline to 15 pixels from
     * the top, and nothing is measured because the text starts at the left edge.
     */
    private static Bitmap stampTextLeft(Context context, Bitmap bitmap, String gText, int color, int textSize) {
        int orientation = context.getResources().getConfiguration().orientation;

        int w = bitmap.getWidth();
        int h = bitmap.getHeight();

        Bitmap result = Bitmap.createBitmap(w, h, bitmap.getConfig());
        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(bitmap, 0, 0, null);

        Paint paint = new Paint();
        paint.setColor(color);
        paint.setTextSize(textSize);
        paint.setAntiAlias(true);
        int x = w - (w-10);

        int y = h - (h-15);

        canvas.drawText(gText, x, y, paint);
        return result;
    }

    /**
     * Stamps a full-size image in place. The time goes at the top right and siteName at the top
     * left, both white at size 50 with the wider 40 and 45 pixel offsets, and the file is then
     * deleted and rewritten as JPEG at quality 90. A missing file is skipped, and no downsampling
     * happens here.
     */
    public static void compressStampedImage(Context context, String filePath, String siteName) {

        Bitmap myBitmap;
        File file = new File(filePath);

        if(file.exists()){
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Decodes at full resolution with four bytes per pixel, so memory use grows with the
            // photo's pixel count.
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            try {
                myBitmap = BitmapFactory.decodeStream(new FileInputStream(file), null, options);
                String gText = currentTimestamp();
                myBitmap = stampTextRightOffset(context, myBitmap, gText, Color.WHITE, 50);
                myBitmap = stampTextLeftOffset(context, myBitmap, siteName, Color.WHITE, 50);

                File file1 = new File(filePath);
                if (file1.exists()) {
                    // The old file is removed before the stamped bitmap is written back under the
                    // same path.
                    file1.delete();
                }

                try {
                    FileOutputStream out = new FileOutputStream(file1);
                    myBitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
                    out.flush();
                    out.close();

                } catch (Exception e) {
                    e.printStackTrace();
                }

            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns a whole-number downsampling factor for the bounds in options against the requested
     * size. Example: a 4000 by 3000 image requested at 612 by 459 gives round(6.54) = 7 on both
     * axes. Then 12,000,000 / 49 is about 244,898 pixels, under the cap of 561,816, so 7 is kept.
     */
    private static int calculateSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        // Stays 1 for an image no bigger than the request, because its pixel count is then below
        // the cap as well.
        int sampleSize = 1;

        if (height > reqHeight || width > reqWidth) {

            // Calculate ratios of height and width to requested height and width
            final int heightRatio = Math.round((float) height / (float) reqHeight);
            final int widthRatio = Math.round((float) width / (float) reqWidth);

            // Choose the smallest ratio as inSampleSize value, this will guarantee
            // a final image with both dimensions larger than or equal to the
            // requested height and width.
            sampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
        }

        // This offers some additional logic in case the image has a strange
        // aspect ratio. For example, a panorama may have a much larger
        // width than height. In these cases the total pixels might still
        // end up being too large to fit into the memory allocation limit.
        final float totalPixels = width * height;

        // Anything more than 2x the requested pixels we'll sample down further
        final float totalReqPixelsCap = reqWidth * reqHeight * 2;

        // The loop only raises the factor from the ratio step and never lowers it. Each step
        // divides the pixel count by the square of the factor.
        while (totalPixels / (sampleSize * sampleSize) > totalReqPixelsCap) {
            sampleSize++;
        }

        return sampleSize;
    }

    /**
     * Makes a downsized, orientation-corrected, time-stamped JPEG copy of imagePath in the YMS
     * folder under the same file name and returns its absolute path. It returns "" when neither
     * the path nor its /storage-prefixed form can be decoded.
     */
    public static String resizeAndSaveImage(Context context, String imagePath, int qualityValue) {
        // Keeps only the part after the last slash, so the copy gets the source's file name; a
        // path with no slash keeps its whole text.
        String imageName = imagePath.substring(imagePath.lastIndexOf("/") + 1);

        BitmapFactory.Options options = new BitmapFactory.Options();
        // With inJustDecodeBounds set, decodeFile only fills outWidth and outHeight and returns no
        // bitmap, so no pixels are loaded yet.
        options.inJustDecodeBounds = true;
        Bitmap departBitmap = BitmapFactory.decodeFile(imagePath, options);

        int actHeight = options.outHeight;
        int actWidth = options.outWidth;
        // Zero or negative bounds mean the file could not be read. The path is then retried with
        // /storage in front, and if that works it replaces imagePath for the decode and the EXIF
        // read below.
        if (actHeight <= 0 || actWidth <= 0) {
            String imagePathB = "/storage" + imagePath;
            departBitmap = BitmapFactory.decodeFile(imagePathB, options);

            actHeight = options.outHeight;
            actWidth = options.outWidth;
            if (actHeight > 0 && actWidth > 0) {
                imagePath = imagePathB;
            } else
                return "";
        }

        final float maxHeight = 816.0f;
        final float maxWidth = 612.0f;

        float ratio = (float) actWidth / actHeight;

        // Only images taller than 816 or wider than 612 are shrunk; smaller ones keep their size.
        // The 0.75 threshold is 612 / 816, the target's own width to height ratio.
        if (actHeight > 816.0f || actWidth > 612.0f) {
            // Under-wide images are fitted to the 816 height and over-wide ones to the 612 width,
            // each keeping its ratio. Example: 2000 by 4000 (ratio 0.5) becomes 408 by 816, and
            // 4000 by 3000 becomes 612 by 459.
            if (ratio < 0.75f) {
                // Image is under-wide. Scale by height
                actHeight = (int) maxHeight;
                // Uses options.outHeight because actHeight already holds 816 at this point.
                actWidth = (int)((maxHeight / (float) options.outHeight) * actWidth);
            }
            else if (ratio > 0.75f) {
                // Image is over-wide. Scale by width
                actHeight = (int)((maxWidth / (float) actWidth) * actHeight);
                // actWidth is replaced only after the height line above, because that line still
                // needs the original width.
                actWidth = (int) maxWidth;
            }
            else {
                // Image is same. Scale by height / width
                actHeight = (int) maxHeight;
                actWidth = (int) maxWidth;
            }

        }

        // The factor is chosen against the target size, so the decode below loads roughly that
        // many pixels instead of the full photo.
        options.inSampleSize = calculateSampleSize(options, actWidth, actHeight);

        // Turning bounds-only mode off makes the next decodeFile return real pixels.
        options.inJustDecodeBounds = false;

        options.inPurgeable = true;
        options.inInputShareable = true;
        options.inTempStorage = new byte[16 * 1024];

        try {
            departBitmap = BitmapFactory.decodeFile(imagePath, options);
        } catch (OutOfMemoryError exception) {
            exception.printStackTrace();
        }

        Bitmap scaledBitmap = null;
        try {
            scaledBitmap = Bitmap.createBitmap(actWidth, actHeight, Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError | Exception exception) {
            exception.printStackTrace();
        }

        // After a sampled decode, options.outWidth and outHeight hold the decoded bitmap's size.
        // These ratios therefore stretch it exactly onto the actWidth by actHeight canvas.
        float ratioX = actWidth / (float) options.outWidth;
        float ratioY = actHeight / (float) options.outHeight;
        float middleX = actWidth / 2.0f;
        float middleY = actHeight / 2.0f;

        Matrix scaleMatrix = new Matrix();
        // Scaling pivots on the canvas centre, and the drawBitmap offsets put the decoded bitmap's
        // centre on that same point, so after scaling it fills the canvas edge to edge.
        scaleMatrix.setScale(ratioX, ratioY, middleX, middleY);

        Canvas canvas = new Canvas(scaledBitmap);
        canvas.setMatrix(scaleMatrix);
        canvas.drawBitmap(departBitmap, middleX - departBitmap.getWidth() / 2, middleY - departBitmap.getHeight() / 2, new Paint(Paint.FILTER_BITMAP_FLAG));

        // Keeps the unrotated bitmap when the EXIF data cannot be read.
        Bitmap rotatedBitmap = scaledBitmap;
        try {
            ExifInterface ei = new ExifInterface(imagePath);

            Matrix matrixE = new Matrix();
            int rotation = 0;
            // A missing tag reads as normal, and flip or transpose tags match no case, so both
            // leave rotation at 0.
            int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotation = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotation = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotation = 270;
                    break;
            }

            if ((rotation == 90 || rotation == 270)) {
                if (scaledBitmap.getWidth() > scaledBitmap.getHeight()) {
                    matrixE.postRotate(rotation);
                }

            } else
            if (rotation == 180 || scaledBitmap.getWidth() < scaledBitmap.getHeight()) {
                // A 90 or 270 tag rotates only a landscape bitmap. A 180 tag always rotates; any
                // other tag rotates only a portrait one. With rotation 0 the matrix stays an
                // identity either way.
                matrixE.postRotate(rotation);
            }

            // Builds the final bitmap through matrixE; with rotation 0 this is a filtered copy of
            // the same size.
            rotatedBitmap = Bitmap.createBitmap(scaledBitmap, 0, 0, scaledBitmap.getWidth(), scaledBitmap.getHeight(), matrixE, true);
        } catch (IOException e) {
            e.printStackTrace();
        }

        File yardDir;
        // From API 30 the folder is the app's own Documents directory on external storage; below
        // that it is the root of shared external storage. Either way, files land in a YMS
        // subfolder created on first use.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            yardDir = new ContextWrapper(context.getApplicationContext()).getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS);
        } else {
            yardDir = Environment.getExternalStorageDirectory();
        }

        String filePath = yardDir.getAbsolutePath() + "/YMS";

        File fileA = new File(filePath);
        if (!fileA.exists())
            fileA.mkdirs();

        fileA = null;
        try {
            // The output reuses the source file name, so a second call for the same name
            // overwrites the earlier copy.
            fileA = new File(filePath + File.separator + imageName);
            FileOutputStream out = new FileOutputStream(fileA);

            String gText = currentTimestamp();
            // The timestamp is drawn after rotation, so it reads upright in the top-right corner
            // of the saved image.
            rotatedBitmap = stampTextRight(context, rotatedBitmap, gText, Color.WHITE, 11);

            rotatedBitmap.compress(Bitmap.CompressFormat.JPEG, qualityValue, out);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return fileA.getAbsolutePath();
    }

    /**
     * Downsizes imagePath the same way as resizeAndSaveImage, may rotate it by the caller's angle,
     * stamps the time at the top right and gText at the top left, and writes it back over the
     * source file. Returns the path written, which may carry the /storage prefix, or "" when the
     * image cannot be decoded.
     */
    public static String rotateAndStampImage(Context context, String imagePath, String quality, int rotateX, int rotateY, int rotateZ, int angle, String gText) {
        Bitmap departBitmap = null;

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        departBitmap = BitmapFactory.decodeFile(imagePath, options);

        int actHeight = options.outHeight;
        int actWidth = options.outWidth;
        if (actHeight <= 0 || actWidth <= 0) {
            String imagePathB = "/storage" + imagePath;
            departBitmap = BitmapFactory.decodeFile(imagePathB, options);

            actHeight = options.outHeight;
            actWidth = options.outWidth;
            if (actHeight > 0 && actWidth > 0) {
                imagePath = imagePathB;
            } else
                return "";
        }
        Log.e("image actWid", ""+actWidth);
        Log.e("image actHet", ""+actHeight);
        final float maxHeight = 816.0f;
        final float maxWidth = 612.0f;

        float ratio = (float) actWidth / actHeight;
        // Follows the same fitting rule as resizeAndSaveImage. In the under-wide branch the width
        // is worked out first, from options.outHeight, and only then is the height set to 816.
        if (actHeight > 816.0f || actWidth > 612.0f) {
            if (ratio < 0.75f) {
                // Image is under-wide. Scale by height
                actWidth = (int)((maxHeight / (float) options.outHeight) * actWidth);
                actHeight = (int) maxHeight;

            }
            else if (ratio > 0.75f) {
                // Image is over-wide. Scale by width
                actHeight = (int)((maxWidth / (float) actWidth) * actHeight);
                actWidth = (int) maxWidth;

            }
            else {
                // Image is same. Scale by height / width
                actHeight = (int) maxHeight;
                actWidth = (int) maxWidth;
            }
        }
        Log.e("image C actWid", ""+actWidth);
        Log.e("image C actHet", ""+actHeight);
        options.inSampleSize = calculateSampleSize(options, actWidth, actHeight);

        options.inJustDecodeBounds = false;

        options.inPurgeable = true;
        options.inInputShareable = true;
        options.inTempStorage = new byte[16 * 1024];

        try {
            departBitmap = BitmapFactory.decodeFile(imagePath, options);
        } catch (OutOfMemoryError exception) {
            exception.printStackTrace();
        }

        Bitmap scaledBitmap = null;
        try {
            scaledBitmap = Bitmap.createBitmap(actWidth, actHeight, Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError | Exception exception) {
            exception.printStackTrace();
        }

        float ratioX = actWidth / (float) options.outWidth;
        float ratioY = actHeight / (float) options.outHeight;
        float middleX = actWidth / 2.0f;
        float middleY = actHeight / 2.0f;

        Log.e("image ratX", ""+ratioX);
        Log.e("image ratY", ""+ratioY);
        Log.e("image midX", ""+middleX);
        Log.e("image midY", ""+middleY);

        Matrix scaleMatrix = new Matrix();
        scaleMatrix.setScale(ratioX, ratioY, middleX, middleY);

        Canvas canvas = new Canvas(scaledBitmap);
        canvas.setMatrix(scaleMatrix);
        canvas.drawBitmap(departBitmap, middleX - departBitmap.getWidth() / 2, middleY - departBitmap.getHeight() / 2, new Paint(Paint.FILTER_BITMAP_FLAG));

        Matrix matrixE = new Matrix();

        int orientation = 0;
        try {
            ExifInterface ei = new ExifInterface(imagePath);
            // ORIENTATION_UNDEFINED is 0, so a missing tag and a failed read both leave
            // orientation at 0.
            orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
        } catch (IOException e) {
            e.printStackTrace();
        }

        Log.e("image", "EXIF "+orientation);

        // Rotate only when EXIF orientation is present, except on API 21 and 23
        if (orientation != 0) {
            if (Build.VERSION.SDK_INT != Build.VERSION_CODES.M && Build.VERSION.SDK_INT != Build.VERSION_CODES.LOLLIPOP) {
                // Rotates by the caller's angle, not by a value taken from the EXIF tag. Any
                // non-zero tag, even ORIENTATION_NORMAL, allows the rotation.
                matrixE.postRotate(angle);
            }
        }

        final Bitmap rotatedBitmap = Bitmap.createBitmap(scaledBitmap, 0, 0, scaledBitmap.getWidth(), scaledBitmap.getHeight(), matrixE, true);

        try {
            // Writes over the source file, or over its /storage form when that was the one
            // decoded.
            File file1 = new File(imagePath);
            FileOutputStream out = new FileOutputStream(file1);
            Bitmap compressedBitmap = rotatedBitmap;
            compressedBitmap = stampTextRight(context, compressedBitmap, currentTimestamp(), Color.WHITE, 11);
            compressedBitmap = stampTextLeft(context, compressedBitmap, gText, Color.WHITE, 11);
            // quality is parsed here, so it must hold a whole number; JPEG quality runs from 0 to
            // 100.
            compressedBitmap.compress(Bitmap.CompressFormat.JPEG, Integer.parseInt(quality), out);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return imagePath;
    }

    /**
     * Stamps an in-memory bitmap with the time at the top right and gText at the top left, both
     * black at size 11. It saves the result as JPEG quality 90 under imageName in the same YMS
     * folder as resizeAndSaveImage and returns its absolute path.
     */
    public static String saveStampedBitmap(Context context, Bitmap bitmap, String imageName, String gText) {
        File yardDir;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            yardDir = new ContextWrapper(context.getApplicationContext()).getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS);
        } else {
            yardDir = Environment.getExternalStorageDirectory();
        }

        String filePath = yardDir.getAbsolutePath() + "/YMS";

        File fileA = new File(filePath);
        if (!fileA.exists())
            fileA.mkdirs();

        fileA = null;
        try {
            fileA = new File(filePath + File.separator + imageName);
            FileOutputStream out = new FileOutputStream(fileA);

            bitmap = stampTextRight(context, bitmap, currentTimestamp(), Color.BLACK, 11);
            bitmap = stampTextLeft(context, bitmap, gText, Color.BLACK, 11);

            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return fileA.getAbsolutePath();
    }

    /**
     * Variant of stampTextRight for full-size photos: the text ends 40 pixels from the right edge,
     * with its baseline 45 pixels from the top. Example: width 4000 and text 500 pixels wide give
     * x = 3460.
     */
    private static Bitmap stampTextRightOffset(Context context, Bitmap bitmap, String gText, int color, int textSize) {
        int orientation = context.getResources().getConfiguration().orientation;

        int w = bitmap.getWidth();
        int h = bitmap.getHeight();

        Bitmap result = Bitmap.createBitmap(w, h, bitmap.getConfig());
        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(bitmap, 0, 0, null);

        Paint paint = new Paint();
        paint.setColor(color);
        paint.setTextSize(textSize);
        paint.setAntiAlias(true);

        Rect bounds = new Rect();
        paint.getTextBounds(gText, 0, gText.length(), bounds);
        int x = w - bounds.width() - 40;

        int y = h - (h-45);


        canvas.drawText(gText, x, y, paint);
        return result;
    }

    /**
     * Formats the current local time as a date, a 12-hour clock time and an AM/PM marker. The
     * English locale keeps the marker and digits the same whatever the device language.
     */
    private static String currentTimestamp() {
        Calendar c = Calendar.getInstance();
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd hh:mm aa", Locale.ENGLISH);
        String formattedDate = df.format(c.getTime());
        return formattedDate;
    }

    /**
     * Left-hand variant with the same offsets as stampTextRightOffset: x works out to 40 and the
     * baseline to 45 pixels from the top.
     */
    private static Bitmap stampTextLeftOffset(Context context, Bitmap bitmap, String gText, int color, int textSize) {
        int orientation = context.getResources().getConfiguration().orientation;

        int w = bitmap.getWidth();
        int h = bitmap.getHeight();

        Bitmap result = Bitmap.createBitmap(w, h, bitmap.getConfig());
        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(bitmap, 0, 0, null);

        Paint paint = new Paint();
        paint.setColor(color);
        paint.setTextSize(textSize);
        paint.setAntiAlias(true);
        int x = w - (w-40);

        int y = h - (h-45);

        canvas.drawText(gText, x, y, paint);
        return result;
    }

}
