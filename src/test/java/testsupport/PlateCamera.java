/*
 * Plays the device camera for the app's plate camera. shoot polls the app's started activities for
 * the capture intent and writes a JPEG at the requested output name. The JPEG carries a comment
 * segment holding the plate text, then reports RESULT_OK. capture taps a form's plate row,
 * supplies a location and waits for AlprCameraActivity. read then shoots, waits for one read per
 * plate, presses Done and forwards the camera's result to the home screen, since that result is
 * not routed automatically.
 */
package testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;

import com.telvotia.app.yms.screen.HomeScreen;
import com.telvotia.library.alpr.ui.alprcamera.AlprCameraActivity;

import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import javax.imageio.ImageIO;

/**
 * The device camera app's part for the app's plate camera: it answers the camera's capture intent
 * with a photo whose JPEG comment names the plates it shows (what the stub plate reader reads).
 */
public final class PlateCamera {

    private PlateCamera() {
    }

    /** Waits for the capture intent of the plate camera and answers it with a photo of these plates (none: no plate readable). */
    public static void shoot(Activity camera, String... plates) throws IOException {
        // The single-slot array lets the lambda keep the intent it pops.
        final Intent[] asked = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so polling stops at the first
        // activity started, whichever it is.
        AppHost.waitUntil(() -> (asked[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        Intent capture = asked[0];
        // Any other started activity fails the test here.
        if (!MediaStore.ACTION_IMAGE_CAPTURE.equals(capture.getAction())) throw new AssertionError("started " + capture);
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Only the output URI's last segment is used; the file goes in the camera activity's
        // Pictures directory under that name.
        File photo = new File(camera.getExternalFilesDir(Environment.DIRECTORY_PICTURES), output.getLastPathSegment());
        // Plates are joined with spaces; with no plates the comment is empty, giving a photo with
        // no readable plate.
        byte[] note = String.join(" ", plates).getBytes(StandardCharsets.ISO_8859_1);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        // A blank image is enough; only the comment carries the plates.
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", jpeg);
        byte[] image = jpeg.toByteArray();
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // The first two bytes are the start-of-image marker; the comment goes right after
            // them.
            out.write(image, 0, 2);
            // A JPEG comment marker follows, with a big-endian length that counts its own two
            // bytes: for "AB12 CD34" (9 bytes) the length is 11, written as 0x00 and 0x0B.
            out.write(new byte[]{(byte) 0xFF, (byte) 0xFE, (byte) ((note.length + 2) >> 8), (byte) (note.length + 2)});
            out.write(note);
            // Copies the rest of the JPEG after the inserted segment.
            out.write(image, 2, image.length - 2);
        }
        // No data intent is sent; the photo is found through the output file.
        shadowOf(camera).receiveResult(capture, Activity.RESULT_OK, null);
    }

    /**
     * A register form's plate row: tapped with the device at that place (the form opens the plate
     * camera inside the yard), the plate camera reads the plate and hands it back to the home screen.
     */
    public static void capture(HomeScreen home, View plateRow, double latitude, double longitude, String plate) throws IOException {
        Forms.clickable(plateRow).performClick();
        Location at = new Location("gps");
        at.setLatitude(latitude);
        at.setLongitude(longitude);
        // The location arrives after the tap, because the form opens the plate camera only once it
        // knows the device is inside the yard.
        home.onLocationReceived(at);
        read(home, AppHost.next(home, AlprCameraActivity.class), plate);
    }

    /** The plate camera shoots these plates, waits for their reads and hands them back to the home screen with Done. */
    public static void read(HomeScreen home, AlprCameraActivity camera, String... plates) throws IOException {
        shoot(camera, plates);
        View screen = camera.findViewById(android.R.id.content);
        // Waits until the list shows one row per plate; with no plates, a count of zero passes as
        // soon as the list exists.
        AppHost.waitUntil(() -> Forms.first(screen, ListView.class) != null && Forms.first(screen, ListView.class).getCount() == plates.length);
        // Throws NullPointerException if no "Done" button is on the screen.
        Forms.button(screen, "Done").performClick();
        AppHost.waitUntil(camera::isFinishing);
        // The camera's result code and intent are copied into home's onActivityResult, keyed by
        // the intent that started the camera.
        shadowOf(home).receiveResult(camera.getIntent(), shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());
        // Runs work the home screen posted while handling the result.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
