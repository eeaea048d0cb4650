/*
 * Renders a QR code to pixels and decodes it with QrCodeReader in two modes: by locating finder
 * patterns, and by pure sampling when the PURE_BARCODE hint is present. A blank image must fail
 * with NotFoundException.
 */
package app.qrcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.EncodeHintType;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.ResultMetadataType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;

import java.util.Collections;
import java.util.Map;

public class QrCodeReaderTest {

    /**
     * Turns each set module into an opaque black pixel and each clear one into opaque white, then
     * binarises the result so the reader gets a standard bitmap.
     */
    private static BinaryBitmap image(BitMatrix code) {
        int width = code.getWidth();
        int height = code.getHeight();
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                pixels[y * width + x] = code.get(x, y) ? 0xFF000000 : 0xFFFFFFFF;
            }
        }
        return new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels)));
    }

    @Test
    public void readsQrCodeByFinderPatternsAndByPureSampling() throws Exception {
        // Error correction level H is requested so the decoded metadata can be checked against it.
        Map<EncodeHintType, Object> level = Collections.singletonMap(EncodeHintType.ERROR_CORRECTION, "H");
        BinaryBitmap code = image(new QRCodeWriter().encode("YMS0042871", BarcodeFormat.QR_CODE, 200, 200, level));
        QrCodeReader reader = new QrCodeReader();

        // Finder-pattern detection reports the three finder centres as result points.
        Result detected = reader.decode(code);
        assertEquals("YMS0042871", detected.getText());
        assertEquals(BarcodeFormat.QR_CODE, detected.getBarcodeFormat());
        assertEquals(3, detected.getResultPoints().length);
        assertEquals("H", detected.getResultMetadata().get(ResultMetadataType.ERROR_CORRECTION_LEVEL));

        // The hint's presence selects the pure path, whatever its value.
        Map<DecodeHintType, Object> pure = Collections.singletonMap(DecodeHintType.PURE_BARCODE, Boolean.FALSE);
        Result sampled = reader.decode(code, pure);
        assertEquals("YMS0042871", sampled.getText());
        // Pure sampling reads the modules directly and reports no result points.
        assertEquals(0, sampled.getResultPoints().length);

        assertThrows(NotFoundException.class, () -> reader.decode(image(new BitMatrix(120, 120)), pure));
    }
}
