/*
 * Adds an RFID Tag field to the server's entry page one field list. The test opens a queue row's
 * step one form, presses that field's scan button and shows the scanner a generated QR code
 * through the shadowed camera. The scanner must finish, and its result must fill both the field's
 * text and the form's stored value. The camera shadows come from the Config, and
 * DeviceCamera.install runs before each test.
 */
package com.telvotia.app.yms.screen;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.Forms.openRow;
import static testsupport.Forms.row;
import static testsupport.Forms.yardEntryQueue;

import android.view.View;
import android.widget.EditText;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.telvotia.app.yms.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.awt.image.BufferedImage;

import app.inqueue.InQueueFragment;
import stubs.server.Json;
import stubs.server.StubServer;
import testsupport.AppHost;
import testsupport.DeviceCamera;

/** The QR scan of a form's tag field: the camera's view of a QR code comes back to the field as its text. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {DeviceCamera.Session.class, DeviceCamera.Frame.class, DeviceCamera.Lens.class})
public class QRCodeScannerTest {

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = AppHost.startServer();
        AppHost.setUpDevice();
        DeviceCamera.install();
    }

    @After
    public void tearDown() {
        AppHost.stop(server);
    }

    /** A QR code of that text, 4 px a module. */
    private static BufferedImage qrCode(String text) throws Exception {
        // The matrix is 180 by 180 pixels, including the quiet margin the writer adds.
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 180, 180);
        BufferedImage image = new BufferedImage(code.getWidth(), code.getHeight(), BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < code.getHeight(); y++) {
            // Set modules become black (0) and the rest white (0xFFFFFF).
            for (int x = 0; x < code.getWidth(); x++) image.setRGB(x, y, code.get(x, y) ? 0 : 0xFFFFFF);
        }
        return image;
    }

    @Test
    public void qrCodeShownToTheCameraFillsTheTagField() throws Exception {
        synchronized (server.store()) {
            // The field must be in the list before the form is opened, since the form builds its
            // rows from it. It declares position 11 and is read below at row and value index 10.
            server.store().section("fieldLists").getAsJsonArray("entryPageOne").add(Json.parse("{\"position\": 11, \"type\": 9, "
                    + "\"display_name\": \"RFID Tag\", \"hidden_name\": \"rfid tag\", \"input_text_type\": 3, \"place_holder\": \"Scan RFID Tag\", "
                    + "\"bg_normal_color\": \"#FFFFFF\", \"bg_press_color\": [], \"inputValues\": [\"Scan\"], \"key_param\": \"rfid_tag\", "
                    + "\"shape\": 1, \"mandatory_field\": 0, \"editable\": 1, \"child_view\": \"NA\", \"parent_view\": \"NA\", \"input_req_dependency\": []}"));
        }
        InQueueFragment queue = yardEntryQueue(server);
        // Opening row YMS1004 starts the step one form from the queue's activity.
        openRow(queue, "YMS1004");
        StepOneScreen form = AppHost.next(queue.getActivity(), StepOneScreen.class);
        View tagRow = row(form, 10);
        tagRow.findViewById(R.id.btn_scan).performClick();

        QRCodeScanner scanner = AppHost.next(form, QRCodeScanner.class);
        // The preview has to be running before a frame is shown, or the scanner has nothing to
        // decode from.
        DeviceCamera.showPreview(scanner);
        DeviceCamera.show(qrCode("0104AF29C7B1"));
        // The scanner finishes itself once it has decoded the code.
        AppHost.waitUntil(scanner::isFinishing);
        // The result is handed back to the form by hand, since Robolectric does not deliver it.
        shadowOf(form).receiveResult(scanner.getIntent(), shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());

        assertEquals("0104AF29C7B1", ((EditText) tagRow.findViewById(R.id.txt_value)).getText().toString());
        assertEquals("0104AF29C7B1", StepOneScreen.fieldValues[10]);
    }
}
