/*
 * Checks that QrDecoder reads Data Matrix symbols made by ZXing's DataMatrixWriter. It decodes a
 * short plate, then a long mixed text with part of one row damaged, and expects a blank matrix to
 * fail with FormatException.
 */
package qrcode.decoder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.FormatException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.datamatrix.DataMatrixWriter;

import org.junit.Test;

public class QrDecoderTest {

    private static BitMatrix symbol(String text) {
        // Width and height 0: the bare symbol, one pixel a module, no quiet zone.
        return new DataMatrixWriter().encode(text, BarcodeFormat.DATA_MATRIX, 0, 0);
    }

    @Test
    public void decodesDataMatrixSymbolsAndCorrectsDamage() throws Exception {
        QrDecoder decoder = new QrDecoder();

        assertEquals("MH12AB1234", decoder.decode(symbol("MH12AB1234")).getText());

        // Long enough for two Reed-Solomon blocks; mixed text makes the writer switch encodations.
        String text = "YMS/2024/000871 vehicle entry at yard 12; contract no. C-99812, reg MH12AB1234, "
                + "make Tata, model Nexon XZ+, colour grey, odometer 45210 km, keys 2, remarks: none; "
                + "tyres 4 of 4, spare present, battery make Exide, chassis MA3EWDE1S00123456, engine K12MN1234567";
        BitMatrix damaged = symbol(text);
        // The height pins down the symbol size, so the damage below lands at a known place inside
        // it.
        assertEquals(52, damaged.getHeight());
        // Inverts six modules along row 5, from x 3 to 8; error correction has to restore them, or
        // the text would not come back exactly.
        for (int x = 3; x < 9; x++) {
            damaged.flip(x, 5);
        }
        assertEquals(text, decoder.decode(damaged).getText());

        // An all-white 11 by 11 matrix carries no readable symbol, so the decoder throws
        // FormatException rather than returning empty text.
        assertThrows(FormatException.class, () -> decoder.decode(new BitMatrix(11, 11)));
    }
}
