/*
 * Static helpers for an Android app that handle date and number formatting, input checks, toasts
 * and snackbars, encrypted text files, per-record document folders, image decoding and launching
 * the plate-scanning camera. Most state is shared through PrefHelper keys on
 * AppConfig.getInstance() rather than fields. initFileDirectory stores "file_dir", which
 * saveEncryptedFile and readDecryptedAppFile then read, so it must run before them.
 * saveEncryptedFile records each file name under a caller key that readDecryptedAppFile later
 * looks up. The folder getters create and store base paths that the delete helpers later read.
 * encrypt and decrypt are a matched pair, and every encrypted file goes through both.
 */
package util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.location.Location;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.google.android.material.bottomnavigation.BottomNavigationMenuView;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.bottomnavigation.LabelVisibilityMode;
import com.google.android.material.snackbar.Snackbar;
import com.telvotia.app.yms.R;
import com.telvotia.app.yms.screen.AppConfig;
import com.telvotia.app.yms.screen.NativeLib;
import com.telvotia.library.alpr.ui.alprcamera.AlprCameraActivity;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Currency;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static members and the two nested input filters; the one constant is the charset name
 * used by the cipher helpers.
 */
public class AppUtils {

    /**
     * Scans the map in its own iteration order and returns the first key whose value equals the
     * argument, so with duplicate values the map type decides which key wins.
     */
    public static String getKeyByValue(Map<String, Integer> map, Integer value) {
        for (Map.Entry<String, Integer> entry : map.entrySet()) {
            // A null value stored in the map throws NullPointerException here, while a null
            // argument never matches and falls through to the empty result.
            if (entry.getValue().equals(value)) {
                return entry.getKey();
            }
        }
        return "";
    }


    /**
     * Converts a "yyyy-MM-dd ..." string to "yyyy/MM/dd", keeping only the text before the first
     * space; "NA" or any unparsable input yields today's date in the output pattern instead of an
     * error.
     */
    public static String formatDateString(String value) {

        SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd", Locale.ENGLISH);
        Calendar cal = Calendar.getInstance();
        try {
            // A null value throws NullPointerException here, since the ParseException handler does
            // not cover it.
            if (value.equalsIgnoreCase("NA"))
                return format.format(cal.getTime());

            // An empty string splits into one empty token, which fails to parse and so also falls
            // back to today's date.
            String[] parts = value.split(" ");
            String part1 = parts[0];
            SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
            // DateFormat.parse(String) stops at the end of the matched pattern, so trailing text
            // inside the first token does not cause a failure.
            Date date = inputFormat.parse(part1);
            value = format.format(date);
        }catch (ParseException e){
            e.printStackTrace();
            return format.format(cal.getTime());
        }
        return value;
    }

    /**
     * The pattern uses "hh", so the hour is the 12-hour clock value.
     */
    public static String getCurrentDateTime() {

        Calendar cal = Calendar.getInstance();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd hh:mm", Locale.ENGLISH);
        return format.format(cal.getTime());
    }

    /**
     * MMM with Locale.ENGLISH prints the short English month name between the year and the day,
     * whatever the device language.
     */
    public static String getCurrentMonthDate() {

        Calendar cal = Calendar.getInstance();
        SimpleDateFormat format = new SimpleDateFormat("yyyy/MMM/dd", Locale.ENGLISH);
        return format.format(cal.getTime());
    }

    /**
     * Rounds a decimal string to the nearest int using Math.round, which rounds halves upward:
     * "2.5" gives 3 and "-2.5" gives -2.
     */
    public static int parseRoundedInt(String value) {
        try {
            double d = Double.parseDouble(value);
            // Math.round returns a long and the cast keeps only its low 32 bits, so "3000000000"
            // comes back as -1294967296 rather than failing.
            return (int) Math.round(d);
        } catch (NumberFormatException e) {
            // Input that Double.parseDouble rejects reaches Integer.parseInt, and a non-numeric
            // string ends in a NumberFormatException from this call.
            return Integer.parseInt(value);
        }
    }

   /**
    * SimpleDateFormat prints the full year for any count of y other than two, so "yyy" gives the
    * same year digits as "yyyy".
    */
   public static String getCurrentShortYearDate() {
       Calendar cal = Calendar.getInstance();
       SimpleDateFormat format = new SimpleDateFormat("yyy-MM-dd", Locale.ENGLISH);
       return format.format(cal.getTime());
   }

    /**
     * Pads to at least two digits without cutting longer values: 7 gives "07", 123 gives "123",
     * and -5 gives "-05".
     */
    public static String formatTwoDigits(int d) {
        return new DecimalFormat("00").format(d);
    }

    /**
     * Maps codes 7, 8, 15 and 22 to 2 and every other code to 1; the Integer is unboxed for the
     * switch, so null throws NullPointerException.
     */
    public static int classifyCode(Integer fineCode) {
        switch (fineCode) {
            case 7:
            case 8:
            case 15:
            case 22:
                return 2;
            default:
                return 1;
        }
    }


    /**
     * HH gives a 24-hour clock and the fields run from year down to second, so these stamps sort
     * by time when sorted as text.
     */
    public static String getFileTimestamp() {

        Calendar cal = Calendar.getInstance();
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.ENGLISH);
        return format.format(cal.getTime());
    }

    /**
     * Lookup table from an integer code to a fixed version string; several codes share a value,
     * for example 1, 2 and 4 all give "5.8" and 19 gives "6.3".
     */
    public static String getVersionForCode(int code) {
        switch (code) {
            case 1:
            case 2:
                return "5.8";
            case 3:
                return "6.0";
            case 4:
                return "5.8";
            case 5:
                return "6.3";
            case 6:
                return "6.0";
            case 7:
            case 8:
                return "5.8";

            case 9:
                return "6.2";
            case 10:
            case 11:
            case 12:
                return "5.8";

            case 13:
                return "5.9";
            case 14:
            case 15:
            case 16:
            case 17:
            case 18:
                return "5.8";
            case 19:
                return "6.3";
            case 20:
            case 21:
                return "5.8";

            case 22:
                return "6.0";
            case 23:
            case 24:
                return "5.7";
            case 25:
                return "5.8";
            case 26:
            case 27:
            case 28:
            case 29:
                return "5.7";
            case 30:
            case 31:
            case 32:
            case 33:
            case 34:
            case 35:
            case 36:
            case 37:
                return "5.6";
            case 38:
                return "5.5";
            case 39:
                return "5.6";
            case 40:
            case 41:
            case 42:
            case 43:
                return "5.5";
            case 44:
                return "5.4";
            case 45:
            case 46:
                return "5.3";

            case 47:
            case 48:
            case 49:
            case 50:
                return "5.0";
            case 51:
            case 52:
            case 53:
            case 54:
            case 55:
            case 56:
                return "4.8";
            case 57:
            case 58:
            case 59:
            case 60:
            case 61:
            case 62:
                return "4.7";
            case 63:
                return "4.5";

            case 64:
            case 65:
                return "4.3";

            case 66:
            case 67:
            case 68:
            case 69:
                return "4.2";

            case 70:
                return "4.1";
            case 71:
            case 72:
            case 73:
            case 74:
                return "3.9";
            case 75:
            case 76:
            case 77:
                return "3.7";
            case 78:
                return "3.6";
            case 79:
                return "3.5";

            case 80:
            case 81:
            case 82:
            case 83:
                return "3.3";

            case 84:
            case 85:
            case 86:
            case 87:
            case 88:
            case 89:
                return "3.2";
            case 90:
            case 91:
            case 92:
            case 93:
                return "3.1";
            case 94:
            case 95:
            case 96:
                return "3.0";
            case 97:
            case 98:
                return "2.8";
            case 99:
            case 100:
            case 101:
            case 102:
                return "2.5";
            case 103:
            case 104:
            case 106:
            case 107:
            case 108:
                return "2.1";
            case 109:
            case 110:
                return "1.8";
            case 111:
                return "1.7";
            case 112:
            case 113:
                return "1.6";
            case 114:
                return "1.5";
            case 115:
                return "1.4";
            case 116:
                return "1.3";
            case 117:
                return "1.2";


            // Any code without its own case, including zero, negatives and anything above 117,
            // falls here and gets "1.0".
            default:
                return "1.0";

        }
    }



    /**
     * A null view is ignored; otherwise the window token of that view is used so the IME closes
     * for the window holding it.
     */
    public static void hideKeyboard(Context context, final View view) {
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Activity.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * True only for code 19.
     */
    public static boolean isSpecialCode(int code) {
        return code  == 19;
    }

    /**
     * Marshmallow is API level 23; runtime permission checks are only meaningful from that level
     * up.
     */
    public static boolean isMarshmallowOrAbove() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    /**
     * Reads the same preference key that setDataCollectionEnabled writes.
     */
    public static boolean isDataCollectionEnabled() {
        return PrefHelper.getBooleanPref(AppConfig.getInstance(), "IS_DATA_COLLECTION_ENABLED");
    }

    /**
     * Returns false both when location mode is off and when the setting cannot be read.
     */
    public static boolean isLocationEnabled(Context context) {
        try {
            return Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE) != Settings.Secure.LOCATION_MODE_OFF;
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Requires a local part, an @, a domain with at least one dot, and a final label of 2 to 6
     * letters; CASE_INSENSITIVE lets the uppercase classes match lowercase input.
     */
    public static boolean isValidEmail(String mail) {

        // TextUtils.isEmpty covers both null and "", so neither reaches the regex.
        if (!TextUtils.isEmpty(mail)) {

            String ePattern = "^[A-Z0-9._%+-]+@[A-Z0-9.-]+\\.[A-Z]{2,6}$";

            Pattern p = Pattern.compile(ePattern, Pattern.CASE_INSENSITIVE);
            Matcher m = p.matcher(mail);
            return m.matches();
        } else
            return false;
    }

    /**
     * Checks the current location against the yard point stored in preferences; the context
     * argument is not read, since all values come from AppConfig.getInstance().
     */
    public static boolean isWithinYardRange(Context context, Location currLoc) {

        String yardLat = PrefHelper.getStringPref(AppConfig.getInstance(), "yard_lat");
        String yardLong = PrefHelper.getStringPref(AppConfig.getInstance(), "yard_long");
        int allowedDistance = PrefHelper.getIntPref(AppConfig.getInstance(), "yard_gps_allowed_distance");

        Log.e("yard lat", "" + yardLat);
        Log.e("yard long", "" + yardLong);
        Log.e("allowed dist", "" + allowedDistance);

        int yardAuth = PrefHelper.getIntPref(AppConfig.getInstance(), "yard_authorization");

        // The distance is only checked when yard authorization is 1
        // and an allowed distance is set; otherwise every location passes
        if (yardAuth != 1) {
            return true;
        }

        if (allowedDistance == 0)
            return true;

        Location yard = new Location("yard");
        // An empty stored coordinate becomes 0, so a missing latitude or longitude measures the
        // distance to that zero coordinate.
        yard.setLatitude(yardLat.isEmpty() ?
                0 : Double.parseDouble(yardLat));

        yard.setLongitude(yardLong.isEmpty() ?
                0 : Double.parseDouble(yardLong));

        float distanceInMeters = currLoc.distanceTo(yard);
        Log.e("Distance in Meters", "" + distanceInMeters);
        // A distance equal to the limit still passes: with an allowed distance of 500, 499.7 m and
        // 500.0 m return true and 500.2 m returns false.
        return !(distanceInMeters > allowedDistance);
    }

    /**
     * The first digit must be 9, 8, 7 or 6, followed by anything and then 9 to 13 trailing digits;
     * "9876543210" matches, while "987654321" fails because only eight digits follow the 9.
     */
    public static boolean isValidMobile(String mobile) {

        if (!TextUtils.isEmpty(mobile)) {

            String ePattern = "^(9|8|7|6).*[0-9]{9,13}";

            Pattern p = Pattern.compile(ePattern);
            Matcher m = p.matcher(mobile);
            return m.matches();
        } else
            return false;
    }

    /**
     * A missing AUTO_TIME setting defaults to 0 and therefore reports false.
     */
    public static boolean isAutoTimeEnabled(Context context) {
        return Settings.Global.getInt(context.getContentResolver(),
                Settings.Global.AUTO_TIME, 0) == 1;
    }

    /**
     * Flattens the top level of a JSON object into a string map, reading each value with
     * getString; malformed text throws JSONException to the caller.
     */
    public static HashMap<String, String> jsonToMap(String t) throws JSONException {
        JSONObject jObject = new JSONObject(t);
        Iterator<?> keys = jObject.keys();

        // JSONObject keys are unique, so no put here replaces an earlier entry.
        HashMap<String, String> mMap = new HashMap();

        while (keys.hasNext()) {
            String key = (String) keys.next();
            String value = jObject.getString(key);
            mMap.put(key, value);

        }
        return mMap;
    }

    /**
     * Looks up the file name stored under the given preference key, reads that file from the
     * "file_dir" folder and returns its decrypted text, or "" when the file does not exist or
     * reading fails.
     */
    public static String readDecryptedAppFile(Context context, String key) {

        String ret = "";

        try {
            String fileDir = PrefHelper.getStringPref(AppConfig.getInstance(), "file_dir");
            String fileName = PrefHelper.getStringPref(AppConfig.getInstance(), key);
            File file = new File(fileDir, fileName);
            if (file.exists()) {
                InputStream inputStream = new FileInputStream(file);

                InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
                BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                String receiveString;

                // readLine drops the line breaks that Base64.DEFAULT inserts in encrypt's output,
                // and the joined text is still valid Base64 for decrypt.
                while ((receiveString = bufferedReader.readLine()) != null) {
                    ret = ret + receiveString;
                }

                // Only the outer stream is closed, and an IOException thrown during reading skips
                // the close.
                inputStream.close();

                // Decryption runs only on files that exist, so a missing file gives "" rather than
                // decrypt's output.
                ret = decrypt(ret);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return ret;
    }


    /**
     * Same read-and-decrypt steps as readDecryptedAppFile, but the folder and file name come from
     * the caller instead of preferences.
     */
    public static String readDecryptedFile(String filePath, String fileName) {

        String ret = "";

        try {
            File file = new File(filePath, fileName);
            if (file.exists()) {
                InputStream inputStream = new FileInputStream(file);

                InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
                BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                String receiveString;

                while ((receiveString = bufferedReader.readLine()) != null) {
                    ret = ret + receiveString;
                }

                inputStream.close();

                ret = decrypt(ret);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return ret;
    }

    /**
     * Changes the given list in place and returns that same object; LinkedHashSet keeps the first
     * occurrence of each element in its original order, using equals and hashCode.
     */
    public static <T> ArrayList<T> removeDuplicates(ArrayList<T> list) {

        // Create a new LinkedHashSet
        Set<T> set = new LinkedHashSet<>();

        // Add the elements to set
        set.addAll(list);

        // Clear the list
        list.clear();

        // add the elements of set
        // with no duplicates to the list
        list.addAll(set);

        // return the list
        return list;
    }

    /**
     * Takes the first child of the view as its menu view and forces every item label to show; a
     * navigation view with another first child throws ClassCastException.
     */
    @SuppressLint("RestrictedApi")
    public static void disableShiftMode(BottomNavigationView navigationView) {
        BottomNavigationMenuView menuView = (BottomNavigationMenuView) navigationView.getChildAt(0);
        menuView.setLabelVisibilityMode(LabelVisibilityMode.LABEL_VISIBILITY_LABELED);
        menuView.updateMenuView();
    }

    /**
     * Rotates a Bitmap by the given angle.
     */
    private static Bitmap rotateBitmap(Bitmap source, float angle) {
        // Rotates about the origin and createBitmap shifts the result back into a new bitmap; the
        // true argument applies filtering, and the source bitmap is not recycled.
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }

    /**
     * The radius is in raw pixels; Color.parseColor accepts forms such as "#RRGGBB" or "#AARRGGBB"
     * and throws IllegalArgumentException on an unknown string.
     */
    private static GradientDrawable createRoundedDrawable(String colorCode, int radius) {
        GradientDrawable shape = new GradientDrawable();
        shape.setCornerRadius(radius);
        shape.setColor(Color.parseColor(colorCode));
        return shape;
    }

    /**
     * Counterpart of isDataCollectionEnabled, writing the same key.
     */
    public static void setDataCollectionEnabled(boolean flag) {
        PrefHelper.putBooleanPref(AppConfig.getInstance(), "IS_DATA_COLLECTION_ENABLED", flag);
    }

    /**
     * Types 0 and 1 give a rounded rectangle of radius 3 px, type 3 of radius 6 px, and type 2 a
     * 50 dp circle; any other type returns early and leaves the current background in place.
     */
    public static void setButtonStyle(Context context, int type, Button button, String colorCode) {
        Drawable shape;

        switch (type) {
            case 1:
            case 0:
                shape = createRoundedDrawable(colorCode, 3);
                break;

            case 2:
                final float scale = context.getResources().getDisplayMetrics().density;
                // Converts 50 dp to pixels with rounding: at density 2.0, 50 * 2.0 + 0.5 = 100.5,
                // which truncates to 100 px.
                int width = (int) (50 * scale + 0.5f);
                int height = (int) (50 * scale + 0.5f);

                // These LinearLayout params only take effect when the button's parent is a
                // LinearLayout; the 5 px margins and 3 px padding are raw pixels, not dp.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);
                params.setMargins(5, 5, 5, 5);
                params.gravity = Gravity.CENTER;

                button.setGravity(Gravity.CENTER);
                button.setPadding(3,3,3,3);
                button.setLayoutParams(params);
                shape = createCircleDrawable(width, height, colorCode);
                break;

            case 3:
                shape = createRoundedDrawable(colorCode, 6);
                break;

            default:
                return;
        }

        button.setBackground(shape);
    }

    /**
     * Intrinsic size and bounds are both set so the oval keeps the given dimensions as a
     * background without relying on the view to size it.
     */
    private static ShapeDrawable createCircleDrawable(int w, int h, String colorCode) {
        ShapeDrawable oval = new ShapeDrawable(new OvalShape());
        oval.setIntrinsicHeight(h);
        oval.setIntrinsicWidth(w);
        oval.getPaint().setAntiAlias(true);
        oval.setBounds(new Rect(0, 0, w, h));
        oval.getPaint().setColor(Color.parseColor(colorCode));
        return oval;
    }

    /**
     * Compares dotted versions field by field as integers; split takes delim as a regular
     * expression, so a dot separator must be passed escaped as "\\.".
     */
    public static int compareVersions(String v1, String v2, String delim) {

        String[] arr1 = v1.split(delim);
        String[] arr2 = v2.split(delim);
        try {
            int len = Math.max(arr1.length, arr2.length);
            for (int i = 0; i < len; i++) {
                // A side with fewer fields is padded with zeros, so "1.2" and "1.2.0" compare
                // equal, while "1.10" is above "1.2" because 10 > 2.
                int ver1 = i < arr1.length ? Integer.parseInt(arr1[i].trim()) : 0;
                int ver2 = i < arr2.length ? Integer.parseInt(arr2[i].trim()) : 0;

                if (ver1 < ver2) {
                    return -1;
                } else if (ver1 > ver2)
                    return 1;
            }
            return 0;
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * On API 30 and above the plain short toast is shown, because getView returns null for text
     * toasts there; below that a long toast is restyled.
     */
    public static void showToastResource(Context context, int resource) {
        if (context != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                Toast.makeText(context, resource, Toast.LENGTH_SHORT).show();
            }
            else {

                Toast toast = Toast.makeText(context, resource, Toast.LENGTH_LONG);
                if (toast != null) {
                    View view = toast.getView();
                    // If the toast has no view on older releases, nothing is shown at all.
                    if (view != null) {
                        view.setBackgroundResource(R.drawable.layout_rect_border);
                        TextView text = view.findViewById(android.R.id.message);
                        text.setTextColor(ContextCompat.getColor(context, R.color.colorPrimary));
                        toast.show();
                    }
                }
            }
        }
    }

    /**
     * Base64.decode throws IllegalArgumentException on malformed input, and BitmapFactory returns
     * null when the bytes are not a decodable image.
     */
    public static Bitmap decodeBase64Bitmap(String encodedImage) {
        byte[] decodedBytes = android.util.Base64.decode(
                encodedImage.getBytes(),
                android.util.Base64.DEFAULT);

        return BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.length);
    }


    /**
     * Same version split and styling as showToastResource, but for a literal message string.
     */
    public static void showToastMessage(Context context, String message) {
        if (context != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
            }
            else {
                Toast toast = Toast.makeText(context, message, Toast.LENGTH_LONG);
                if (toast != null) {
                    View view = toast.getView();
                    if (view != null) {
                        view.setBackgroundResource(R.drawable.layout_rect_border);
                        TextView text = view.findViewById(android.R.id.message);
                        text.setTextColor(ContextCompat.getColor(context, R.color.colorPrimary));
                        toast.show();
                    }
                }
            }
        }
    }

    /**
     * Creates the folder, and any missing parents, under app-private internal storage; the mkdirs
     * result is ignored, so a failure goes unreported.
     */
    public static void createDirectory(Context context, String folderName) {
        File sdcard = context.getFilesDir();
        File dir = new File(sdcard, folderName);
        dir.mkdirs();
    }


    /**
     * The context must be an Activity, since it is cast to reach the content view; any other
     * Context type throws ClassCastException.
     */
    public static void showNetworkErrorSnackbar(Context context) {
        if (context != null) {
            View parentLayout = ((Activity) context).findViewById(android.R.id.content);
            if (parentLayout != null) {

                Snackbar snackbar = Snackbar.make(parentLayout,
                        R.string.network_request, Snackbar.LENGTH_LONG);
                if (snackbar != null) {
                    View sbView = snackbar.getView();
                    if (sbView != null) {
                        sbView.setBackgroundColor(ContextCompat.getColor(context, R.color.snack_bg));
                        TextView textView = sbView.findViewById(R.id.snackbar_text);
                        textView.setTextColor(ContextCompat.getColor(context, R.color.colorPrimary));
                        textView.setTextSize(13);
                        snackbar.show();
                    }
                }
            }
        }
    }


    /**
     * Ensures "YMS" exists under internal files and stores its path as "file_dir", the folder that
     * saveEncryptedFile and readDecryptedAppFile use, so this must run before either.
     */
    public static void initFileDirectory(Context context) {

        File sdCard = context.getFilesDir();
        File dir = new File(sdCard, "YMS");

        if (!dir.exists()) {
            dir.mkdirs();
        }

        PrefHelper.putStringPref(AppConfig.getInstance(), "file_dir", dir.getPath());
    }

    /**
     * Shows a snackbar whose "Open" action hands the file at filePath to any installed PDF viewer;
     * the context must be an Activity for the content view lookup.
     */
    public static void showPdfOpenSnackbar(Context context, String message, final String filePath, int duration) {
        final Snackbar snackbar = Snackbar.make(((Activity) context).findViewById(android.R.id.content), message, duration);
        View snackbarView = snackbar.getView();
        snackbarView.setBackgroundColor(ContextCompat.getColor(context, R.color.blue));
        TextView textView = (TextView) snackbarView.findViewById(R.id.snackbar_text);
        textView.setTextColor(ContextCompat.getColor(context, R.color.white));
        textView.setTextSize(13);
        snackbar.setAction("Open", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                snackbar.dismiss();
                File pdfFile = new File(filePath);
                // getUriForFile needs the authority to match a FileProvider declared in the
                // manifest and the file to sit under one of its configured paths, or it throws
                // IllegalArgumentException.
                Uri path = FileProvider.getUriForFile(context, "com.telvotia.app.yms.provider", pdfFile);

                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(path, "application/pdf");
                // setFlags replaces every flag, so the read grant must be added after it, as the
                // next line does.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                // Without the read grant the viewer app cannot open the content URI.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                try {
                    context.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(context, "No Application available to view PDF", Toast.LENGTH_SHORT).show();
                }
            }
        });

        snackbar.show();
    }

    /**
     * Keeps letters and whitespace from the inserted text and drops everything else, so typing
     * "ab1 c" inserts "ab c".
     */
    public static class LetterOnlyFilter implements InputFilter {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            StringBuilder filteredStringBuilder = new StringBuilder();
            for (int i = start; i < end; i++) {
                char currentChar = source.charAt(i);
                if (Character.isLetter(currentChar)
                        || Character.isWhitespace(currentChar)) {
                    filteredStringBuilder.append(currentChar);
                }
            }
            // Returning null tells the framework to accept the source unchanged; a filtered result
            // is a plain String, so any spans on the source are dropped.
            return filteredStringBuilder.length() == end - start ? null : filteredStringBuilder.toString();
        }
    }

    /**
     * Keeps letters, digits and any character in the array given to the constructor; for example,
     * with {'-'} the input "AB-12/3" becomes "AB-123".
     */
    public static class AlphanumericFilter implements InputFilter {
        private Character[] allowedChars;

        public AlphanumericFilter(Character[] allowedChars) {
            this.allowedChars = allowedChars;
        }

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            StringBuilder filteredStringBuilder = new StringBuilder();
            for (int i = start; i < end; i++) {
                char currentChar = source.charAt(i);
                if (Character.isLetterOrDigit(currentChar)
                        || Arrays.asList(allowedChars).contains(currentChar)) {
                    filteredStringBuilder.append(currentChar);
                }
            }
            return filteredStringBuilder.length() == end - start ? null : filteredStringBuilder.toString();
        }
    }

    /**
     * Same Activity requirement and styling as the other snackbars: blue background, white 13 sp
     * text.
     */
    public static void showSnackbar(Context context, String message, int duration) {
        if (context != null) {

            View parentLayout = ((Activity) context).findViewById(android.R.id.content);
            if (parentLayout != null) {

                Snackbar snackbar = Snackbar.make(parentLayout, message, duration);
                if (snackbar != null) {
                    View snackbarView = snackbar.getView();
                    if (snackbarView != null) {
                        snackbarView.setBackgroundColor(ContextCompat.getColor(context, R.color.blue));
                        TextView textView = snackbarView.findViewById(R.id.snackbar_text);
                        textView.setTextColor(ContextCompat.getColor(context, R.color.white));
                        textView.setTextSize(13);
                        snackbar.show();
                    }
                }
            }
        }
    }

    /**
     * Base64-decodes the input and reverses encrypt using the same key string and "DES" transform;
     * a cipher or key failure is logged and returns "", and null in gives null out.
     */
    public static String decrypt(String str) {

        if (str == null) return null;
        String base64EncryptedString = "";

        try {
            String pswrdStr = "DES_KEY_PLACEHOLDER";
            // DESKeySpec reads only the first 8 bytes of the key array and throws
            // InvalidKeyException when fewer than 8 are present.
            DESKeySpec keySpec = new DESKeySpec(pswrdStr.getBytes(ENCODING));
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            SecretKey key = keyFactory.generateSecret(keySpec);

            // Base64.decode throws IllegalArgumentException on malformed text, and that exception
            // is not among those caught below.
            byte[] encryptedString = Base64.decode(str, Base64.DEFAULT);
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(Cipher.DECRYPT_MODE, key);
            byte[] plainTextBytes = cipher.doFinal(encryptedString);
            // new String uses the platform default charset, which is UTF-8 on Android, matching
            // the UTF-8 bytes that encrypt produces.
            base64EncryptedString = new String(plainTextBytes);
        } catch (InvalidKeyException | UnsupportedEncodingException | InvalidKeySpecException | NoSuchAlgorithmException | NoSuchPaddingException | BadPaddingException | IllegalBlockSizeException e) {
            e.printStackTrace();
        }
        return base64EncryptedString;
    }

    /**
     * Charset name passed to getBytes in both cipher helpers; "UTF8" is an accepted alias of
     * UTF-8.
     */
    private static final String ENCODING = "UTF8";

    /**
     * Decodes an image file reduced by a power of two so that both sides stay at or above the
     * requested size, then turns it upright from its EXIF orientation; returns null when the file
     * is missing.
     */
    public static Bitmap decodeSampledBitmap(int reqWidth, int reqHeight, String path) {
        Bitmap bm = null;
        try {
            File file = new File(path);
            if (!file.exists()) {
                return null;
            }
            // First decode with inJustDecodeBounds=true to check dimensions
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            // With inJustDecodeBounds set, decodeStream only fills outWidth and outHeight and
            // allocates no pixels.
            BitmapFactory.decodeStream(new FileInputStream(file), null, options);

            // Calculate inSampleSize
            int inSampleSize = 1;

            // Doubles the sample size while the halved image still meets both targets: for a
            // 4000x3000 file with a 1000x750 target, it goes 1, 2, 4 and stops, decoding at
            // 1000x750.
            while (options.outWidth / inSampleSize / 2 >= reqWidth &&
                    options.outHeight / inSampleSize / 2 >= reqHeight) {
                inSampleSize = inSampleSize * 2;
            }

            // Decode bitmap with inSampleSize set
            options = new BitmapFactory.Options();
            options.inSampleSize = inSampleSize;

            bm = BitmapFactory.decodeStream(new FileInputStream(file), null, options);

            ExifInterface ei = null;
            try {
                ei = new ExifInterface(path);
            } catch (IOException e) {
                e.printStackTrace();
            }

            int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_UNDEFINED);

            // Only the three rotation orientations are handled; flipped or transposed EXIF values
            // leave the bitmap as decoded.
            switch (orientation) {

                case ExifInterface.ORIENTATION_ROTATE_90:
                    bm = rotateBitmap(bm, 90);
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    bm = rotateBitmap(bm, 180);
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    bm = rotateBitmap(bm, 270);
                    break;
            }

            return bm;

        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;

        }
    }

    /**
     * Short toast from a string resource, with no styling and no version split; a null context is
     * ignored.
     */
    public static void showShortToastResource(Context context, int resource) {
        if (context != null) {
            Toast.makeText(context, resource, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Empties the per-release folders under the stored release letter and signed release letter
     * paths; only files directly inside are removed, and a folder with an empty stored path is
     * skipped.
     */
    public static void deleteReleaseLetters(Context context, String releaseId) {

        String relLtrDir = PrefHelper.getStringPref(AppConfig.getInstance(), "release_letter_dir");
        String signedLtrDir = PrefHelper.getStringPref(AppConfig.getInstance(), "signed_release_letter_dir");

        if(!relLtrDir.isEmpty()) {
            File relLtrFile = new File(relLtrDir, releaseId);
            if(relLtrFile.exists()) {
                File[] files = relLtrFile.listFiles();
                for (File f : files) {
                    // File.delete returns false for a non-empty subfolder, so nested content
                    // stays, and failures are not reported.
                    f.delete();
                }
            }
        }

        if(!signedLtrDir.isEmpty()) {
            File sLtrFile = new File(signedLtrDir, releaseId);
            if(sLtrFile.exists()) {
                File[] sFiles =  sLtrFile.listFiles();
                for(File sf : sFiles) {
                    sf.delete();
                }
            }
        }
    }


    /**
     * Shows nothing when either the message or the context is null.
     */
    public static void showToastText(Context context, String message) {
        if (message != null && context != null)
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }


    /**
     * Same emptying steps as deleteReleaseLetters, applied to the repokit, post-police letter and
     * completed repokit folders of one application.
     */
    public static void deleteRepokitFiles(Context context, String applicationId) {

        String repokitDir = PrefHelper.getStringPref(AppConfig.getInstance(), "repokit_dir");
        String ppLetterDir = PrefHelper.getStringPref(AppConfig.getInstance(), "postpolice_letter_dir");
        String completedRepokitDir = PrefHelper.getStringPref(AppConfig.getInstance(), "completed_repokit_dir");

        if(!repokitDir.isEmpty()) {
            File repFile = new File(repokitDir, applicationId);
            if(repFile.exists()) {
                File[] files = repFile.listFiles();
                for (File f : files) {
                    f.delete();
                }
            }
        }

        if(!ppLetterDir.isEmpty()) {
            File ppFile = new File(ppLetterDir, applicationId);
            if(ppFile.exists()) {
                File[] files = ppFile.listFiles();
                for (File f : files) {
                    f.delete();
                }
            }
        }

        if(!completedRepokitDir.isEmpty()) {
            File compFile = new File(completedRepokitDir, applicationId);
            if(compFile.exists()) {
                File[] cFiles =  compFile.listFiles();
                for(File cf : cFiles) {
                    cf.delete();
                }
            }
        }
    }

    /**
     * Starts the scanner activity for a result; request code 1001 adds a scan limit of 1, while
     * any other code sends no limit extra.
     */
    public static void openAlprCamera(Activity activity, int requestCode) {
        Intent alprIntent = new Intent(activity, AlprCameraActivity.class);
        alprIntent.putExtra("BASE_URL", NativeLib.getAlprUrl(1));
        alprIntent.putExtra("API_KEY", NativeLib.getAlprApiKey(1));
        if(requestCode == 1001)
            alprIntent.putExtra("SCAN_LIMIT", 1);
        alprIntent.putExtra("SHOW_LIST_SCANS", true);
        alprIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // The result comes back to the activity's onActivityResult under the same request code.
        activity.startActivityForResult(alprIntent, requestCode);
    }

    /**
     * Builds the same intent as openAlprCamera but launches it through the given launcher, so the
     * result goes to that launcher's callback; here the request code only decides the scan limit.
     */
    public static void launchAlprCamera(ActivityResultLauncher<Intent> launcher, Activity activity, Fragment fragment, int requestCode) {
        Intent alprIntent = new Intent(activity, AlprCameraActivity.class);
        alprIntent.putExtra("BASE_URL", NativeLib.getAlprUrl(1));
        alprIntent.putExtra("API_KEY", NativeLib.getAlprApiKey(1));

        if(requestCode == 1001)
            alprIntent.putExtra("SCAN_LIMIT", 1);

        alprIntent.putExtra("SHOW_LIST_SCANS", true);
        alprIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        launcher.launch(alprIntent);
    }

    /**
     * Like openAlprCamera, but the scan limit is always sent and comes from the caller.
     */
    public static void openAlprCameraWithLimit(Activity activity , int requestCode, int scanLimit) {
        Intent alprIntent = new Intent(activity, AlprCameraActivity.class);
        alprIntent.putExtra("BASE_URL", NativeLib.getAlprUrl(1));
        alprIntent.putExtra("API_KEY", NativeLib.getAlprApiKey(1));
        alprIntent.putExtra("SCAN_LIMIT", scanLimit);
        alprIntent.putExtra("SHOW_LIST_SCANS", true);
        alprIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivityForResult(alprIntent, requestCode);
    }

    /**
     * Turns a 12-hour time with an AM/PM marker into 24-hour form with seconds: "02:30 PM" becomes
     * "14:30:00"; input that does not parse is returned unchanged.
     */
    public static String convertTo24HourTime(String time){
        // No locale is given, so the AM/PM text must match the device's default locale for parsing
        // to succeed.
        SimpleDateFormat sdf = new SimpleDateFormat("hh:mm aa");
        SimpleDateFormat sdf24Hr = new SimpleDateFormat("HH:mm:ss");
        try {
            Date date = sdf.parse(time);
            return sdf24Hr.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return time;
    }

    /**
     * Starts the scanner from the fragment, so the result goes to the fragment's onActivityResult;
     * the activity only supplies the context for the intent.
     */
    public static void launchAlprCameraWithLimit(Activity activity, Fragment fragment, int requestCode, int scanLimit) {
        Intent alprIntent = new Intent(activity, AlprCameraActivity.class);
        alprIntent.putExtra("BASE_URL", NativeLib.getAlprUrl(1));
        alprIntent.putExtra("API_KEY", NativeLib.getAlprApiKey(1));
        alprIntent.putExtra("SCAN_LIMIT", scanLimit);

        alprIntent.putExtra("SHOW_LIST_SCANS", true);
        alprIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        fragment.startActivityForResult(alprIntent, requestCode);
    }

    /**
     * Like formatDateString, but "NA" or an empty string returns "NA" instead of today's date;
     * text that does not parse still falls back to today's date.
     */
    public static String formatDateOrNA(String value) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd", Locale.ENGLISH);
        Calendar cal = Calendar.getInstance();
        try {

            // Missing dates are reported as NA
            if (value.equalsIgnoreCase("NA") || value.isEmpty()) {
                return "NA";
            }

            String[] parts = value.split(" ");
            String part1 = parts[0];
            SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
            Date date = inputFormat.parse(part1);
            value = format.format(date);
        }catch (ParseException e){
            e.printStackTrace();
            return format.format(cal.getTime());
        }
        return value;
    }

    //Return empty string if sourceJson is null
    public static String nullToEmpty(String sourceJson) {

        if (sourceJson == null) {
            return "";
        }
        return sourceJson;
    }

    /**
     * The key order follows the map's iteration order, so a HashMap gives no fixed order.
     */
    public static ArrayList<String> getKeysList(Map<String, Integer> map) {
        ArrayList<String> ret = new ArrayList<>();
        for (Map.Entry<String, Integer> entry : map.entrySet()) {
            ret.add(entry.getKey());
        }
        return ret;
    }

    /**
     * Shows a dialog with no title that cannot be cancelled; its only button clears the login
     * flags and opens the app's store listing, and any failure while building the dialog is logged
     * and nothing is shown.
     */
    public static void showUpdateDialog(final Context mContext) {
        try {

            int size = PrefHelper.getIntPref(AppConfig.getInstance(), "screen_width");

            final Dialog dialog = new Dialog(mContext);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.update_dialog);
            WindowManager.LayoutParams wmlp = dialog.getWindow().getAttributes();
            wmlp.windowAnimations = R.style.DialogAnimation;

            Button btnUpdate = (Button) dialog.findViewById(R.id.btn_update);

            // Phones get full-width dialogs; tablets get 80% of the stored screen width, for
            // example 1600 px gives (80 * 1600) / 100 = 1280 px.
            if(!PrefHelper.getBooleanPref(AppConfig.getInstance(), "is_tablet"))
                dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
            else
                dialog.getWindow().setLayout((80 * size)/100, WindowManager.LayoutParams.WRAP_CONTENT);

            dialog.setCancelable(false);
            btnUpdate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final String appPackageName = mContext.getPackageName();

                    // These three flags are cleared before leaving the app, so the next launch
                    // does not count as logged in.
                    PrefHelper.putBooleanPref(AppConfig.getInstance(), "is_RMS", false);
                    PrefHelper.putBooleanPref(AppConfig.getInstance(), "is_login", false);
                    PrefHelper.putBooleanPref(AppConfig.getInstance(), "is_consultant", false);
                    try {
                        // The market: scheme opens the store app; when no app handles it, the
                        // catch opens the store's web page in a browser instead.
                        mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                    } catch (android.content.ActivityNotFoundException anfe) {
                        mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                    }
                }
            });

            dialog.show();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns "" when the package manager cannot find this app's own package.
     */
    public static String getAppVersionName(Context mContext) {
        String versionName = "";
        try {
            PackageInfo packageInfo = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
            versionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }



    /**
     * Writes the encrypted form of the text to the given folder and file, replacing any existing
     * file; returns false only when an IOException occurs.
     */
    public static boolean writeEncryptedFile(final String fDir, final String fileName,
                                             final String sourceStr) {
        File file = new File(fDir, fileName);
        boolean status;
        try {
            if (file.exists()) {
                file.delete();
            }
            // encrypt returns "" on a cipher failure, so an empty file is still written and
            // reported as success.
            String encryptedStr = encrypt(sourceStr);
            FileOutputStream fos = new FileOutputStream(file);

            fos.write(encryptedStr.getBytes());
            fos.close();
            status = true;
        } catch (IOException e) {
            e.printStackTrace();
            status = false;
        }
        return status;
    }

    /**
     * Same write as writeEncryptedFile but into "file_dir"; the file name is stored under the key
     * only after the write succeeds, which is how readDecryptedAppFile later finds it.
     */
    public static void saveEncryptedFile(final Context context,
                                         final String fileName,
                                         final String key,
                                         final String sourceStr) {
        String fDir = PrefHelper.getStringPref(AppConfig.getInstance(), "file_dir");
        File file = new File(fDir, fileName);
        // Delete if it already exists
        if (file.exists()) {
            file.delete();
        }
        try {
            String encryptedStr = encrypt(sourceStr);
            FileOutputStream fos = new FileOutputStream(file);

            fos.write(encryptedStr.getBytes());
            fos.close();
            PrefHelper.putStringPref(AppConfig.getInstance(), key, fileName);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Encrypts the UTF-8 bytes with the key spec and "DES" transform shared with decrypt, then
     * Base64-encodes the result; a cipher failure is logged and gives "".
     */
    public static String encrypt(final String str) {
        if (str == null) return null;

        String base64EncryptedString = "";
        try {
            String pswrdStr = "DES_KEY_PLACEHOLDER";
            DESKeySpec keySpec = new DESKeySpec(pswrdStr.getBytes(ENCODING));
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            SecretKey key = keyFactory.generateSecret(keySpec);
            byte[] cleartext = str.getBytes(ENCODING);
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(Cipher.ENCRYPT_MODE, key);
            byte[] encryptedString = cipher.doFinal(cleartext);

            // Base64.DEFAULT inserts line breaks in long output; the readers strip them with
            // readLine, and decoding still succeeds.
            base64EncryptedString = Base64.encodeToString(encryptedString, Base64.DEFAULT);
        } catch (InvalidKeyException | UnsupportedEncodingException | InvalidKeySpecException | NoSuchAlgorithmException | NoSuchPaddingException | BadPaddingException | IllegalBlockSizeException e) {
            e.printStackTrace();
        }
        return base64EncryptedString;
    }

    /**
     * On first use builds and stores a base folder under the default storage root; later calls
     * reuse the stored path as is and only ensure the per-application subfolder exists.
     */
    public static String getCompletedRepokitDir(Context context, String applicationId) {
        String fileDir = PrefHelper.getStringPref(AppConfig.getInstance(), "completed_repokit_dir");
        if (fileDir.isEmpty()) {
            File file = getDefaultDir(context);
            fileDir = file.getAbsolutePath() + "/" + context.getResources().getString(R.string.app_name) + "/COMPLETED REPOKIT";
            File dir = new File(fileDir);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            PrefHelper.putStringPref(AppConfig.getInstance(), "completed_repokit_dir", dir.getPath());
        }

        File applicationDir = new File(fileDir, applicationId);
        if (!applicationDir.exists())
            applicationDir.mkdirs();

        return applicationDir.getAbsolutePath();
    }

    /**
     * Same lazy set-up as getCompletedRepokitDir, under the "release_letter_dir" key and a
     * "RELEASE LETTER" folder.
     */
    public static String getReleaseLetterDir(Context context, String folderName) {
        String fileDir = PrefHelper.getStringPref(AppConfig.getInstance(), "release_letter_dir");
        if (fileDir.isEmpty()) {
            File file = getDefaultDir(context);
            fileDir = file.getAbsolutePath() + "/" + context.getResources().getString(R.string.app_name) + "/RELEASE LETTER";
            File dir = new File(fileDir);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            PrefHelper.putStringPref(AppConfig.getInstance(), "release_letter_dir", dir.getPath());
        }

        File applicationDir = new File(fileDir, folderName);
        if (!applicationDir.exists())
            applicationDir.mkdirs();

        return applicationDir.getAbsolutePath();

    }
    /**
     * Same lazy set-up, under "signed_release_letter_dir" and a "SIGNED RELEASE LETTER" folder.
     */
    public static String getSignedReleaseLetterDir(Context context, String folderName) {
        String fileDir = PrefHelper.getStringPref(AppConfig.getInstance(), "signed_release_letter_dir");
        if (fileDir.isEmpty()) {
            File file = getDefaultDir(context);
            fileDir = file.getAbsolutePath() + "/" + context.getResources().getString(R.string.app_name) + "/SIGNED RELEASE LETTER";
            File dir = new File(fileDir);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            PrefHelper.putStringPref(AppConfig.getInstance(), "signed_release_letter_dir", dir.getPath());
        }

        File applicationDir = new File(fileDir, folderName);
        if (!applicationDir.exists())
            applicationDir.mkdirs();

        return applicationDir.getAbsolutePath();

    }
    /**
     * Same lazy set-up, under "repokit_dir" and a "REPOKIT" folder.
     */
    public static String getRepokitDir(Context context, String folderName) {
        String fileDir = PrefHelper.getStringPref(AppConfig.getInstance(), "repokit_dir");
        if (fileDir.isEmpty()) {
            File file = getDefaultDir(context);
            fileDir = file.getAbsolutePath() + "/" + context.getResources().getString(R.string.app_name) + "/REPOKIT";
            File dir = new File(fileDir);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            PrefHelper.putStringPref(AppConfig.getInstance(), "repokit_dir", dir.getPath());
        }

        File applicationDir = new File(fileDir, folderName);
        if (!applicationDir.exists())
            applicationDir.mkdirs();

        return applicationDir.getAbsolutePath();

    }


    /**
     * Same lazy set-up, under "postpolice_letter_dir" and a "POSTPOLICE LETTER" folder.
     */
    public static String getPostpoliceLetterDir(Context context, String folderName) {
        String fileDir = PrefHelper.getStringPref(AppConfig.getInstance(), "postpolice_letter_dir");
        if (fileDir.isEmpty()) {
            File file = getDefaultDir(context);
            fileDir = file.getAbsolutePath() + "/" + context.getResources().getString(R.string.app_name) + "/POSTPOLICE LETTER";
            File dir = new File(fileDir);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            PrefHelper.putStringPref(AppConfig.getInstance(), "postpolice_letter_dir", dir.getPath());
        }

        File applicationDir = new File(fileDir, folderName);
        if (!applicationDir.exists())
            applicationDir.mkdirs();

        return applicationDir.getAbsolutePath();

    }

    /**
     * On API 30 and up this returns the app-specific external Documents folder, which
     * getExternalFilesDir can return as null when storage is unavailable; older releases use the
     * shared external storage root.
     */
    private static File getDefaultDir(Context context) {
        File root = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            root = new ContextWrapper(context.getApplicationContext()).getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS);
        } else {
            root = Environment.getExternalStorageDirectory();
        }
        return root;
    }

    /**
     * Accepts only non-empty, all-digit strings and prefixes the Indian rupee symbol and a space
     * to the number grouped by the en-IN locale; decimals, signs, spaces or an empty string give
     * "0".
     */
    public static String formatRupeeAmount(String amt) {

        Locale locale = new Locale("en", "in");
        // The length check is needed because TextUtils.isDigitsOnly returns true for an empty
        // string.
        if (amt.length() > 0 && TextUtils.isDigitsOnly(amt)) {

            NumberFormat formatter = NumberFormat.getInstance(locale);
            Currency currency = Currency.getInstance(locale);

            return currency.getSymbol(locale) + " " + formatter.format(new BigDecimal(amt));
        }

        return "0";
    }

    /**
     * Returns the same symbol and trailing space that formatRupeeAmount puts in front of amounts.
     */
    public static String getRupeeSymbol() {
        Locale locale = new Locale("en", "in");
        Currency currency = Currency.getInstance(locale);
        return currency.getSymbol(locale) + " ";
    }


    /**
     * Resolves the picked content URI to a file path through the MediaStore DATA column; a null
     * cursor gives "".
     */
    public static String getFilePathFromUri(Context context, Intent data) {

        Uri selectedImageUri = data.getData();
        String[] filePathColumn = {MediaStore.Images.Media.DATA};
        Cursor cursor = context.getContentResolver().query(selectedImageUri, filePathColumn,
                null, null, null);

        String filePath = "";
        if (cursor != null) {
            // The first row is read without checking moveToFirst's result, so this expects the
            // query to return a row.
            cursor.moveToFirst();
            int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
            filePath = cursor.getString(columnIndex);
            cursor.close();
        }
        return filePath;
    }

    /**
     * Full 24-hour timestamp down to seconds, in the same date order as getCurrentDateTime.
     */
    public static String getCurrentDateTimeFull() {

        Calendar cal = Calendar.getInstance();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        return format.format(cal.getTime());
    }




    /**
     * Always returns an empty string; the context is not read.
     */
    @SuppressLint("MissingPermission")
    public static String getDeviceImei(Context context) {

        String imei = "";
        return imei;
    }

    /**
     * Get IP address from the last matching non-loopback address
     *
     * @param useIPv4  true=return ipv4, false=return ipv6
     * @return  address or "NA"
     */
    public static String getIpAddress(boolean useIPv4) {
        String sAddr = "NA";
        try {
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface intf : interfaces) {
                List<InetAddress> addrs = Collections.list(intf.getInetAddresses());
                for (InetAddress addr : addrs) {
                    if (!addr.isLoopbackAddress()) {
                        String sAddress = addr.getHostAddress();

                        // Host addresses with a colon are IPv6, and the rest are treated as IPv4.
                        boolean isIPv4 = sAddress.indexOf(':')<0;

                        if (useIPv4) {
                            if (isIPv4)
                                sAddr = sAddress;
                        } else {
                            if (!isIPv4) {
                                // Removes an IPv6 zone suffix and uppercases the rest, so
                                // "fe80::1%wlan0" becomes "FE80::1".
                                int delim = sAddress.indexOf('%');
                                sAddr = delim<0 ? sAddress.toUpperCase() : sAddress.substring(0, delim).toUpperCase();
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return sAddr;
    }


}
