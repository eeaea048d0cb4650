/*
 * Checks that BitStreamDecoder turns a general-purpose bit field into bracketed AI text. The input
 * crosses the numeric, alphanumeric and ISO/IEC 646 encodations and passes an FNC1 field end. bits
 * builds the stream from strings of '0' and '1' characters, and pair writes one numeric pair as
 * seven bits.
 */
package decoder;

import static org.junit.Assert.assertEquals;

import com.google.zxing.common.BitArray;

import org.junit.Test;

public class BitStreamDecoderTest {

    /**
     * Any character other than '1' appends a 0 bit, so a stray space would count as a zero.
     */
    private static BitArray bits(String... groups) {
        BitArray array = new BitArray();
        for (String group : groups) {
            for (char bit : group.toCharArray()) {
                array.appendBit(bit == '1');
            }
        }
        return array;
    }

    /** A numeric pair d1 d2 (10 = FNC1) as its 7-bit value 8 + 11 * d1 + d2. */
    private static String pair(int d1, int d2) {
        // Example: pair(1, 2) gives 8 + 11 + 2 = 21, binary 10101, which is padded on the left to
        // 0010101.
        String binary = Integer.toBinaryString(8 + 11 * d1 + d2);
        return "0000000".substring(binary.length()) + binary;
    }

    @Test
    public void decodesGeneralPurposeFieldThroughItsThreeEncodations() throws Exception {
        // (01)12345678901231 in numeric pairs, latch to alphanumeric, "10" and "A", latch to
        // ISO/IEC 646, "bc".
        BitArray mixed = bits(pair(0, 1), pair(1, 2), pair(3, 4), pair(5, 6), pair(7, 8), pair(9, 0),
                pair(1, 2), pair(3, 1), "0000", "00110", "00101", "100000", "00100", "1011011", "1011100");
        // The expected string shows each AI coming out in brackets, with nothing written for the
        // latches themselves.
        assertEquals("(01)12345678901231(10)Abc",
                new BitStreamDecoder(mixed).decodeText(new StringBuilder(), 0));

        // (10)1234 FNC1 (17)201231: the FNC1 shares a pair with the next field's first digit, and
        // the last odd digit sits in a 4-bit group.
        BitArray fields = bits(pair(1, 0), pair(1, 2), pair(3, 4), pair(10, 1), pair(7, 2), pair(0, 1),
                pair(2, 3), "0010");
        // pair(10, 1) ends the (10) field and begins 17, and the trailing 4-bit group 0010 has to
        // yield the final digit 1 of 201231.
        assertEquals("(10)1234(17)201231",
                new BitStreamDecoder(fields).decodeText(new StringBuilder(), 0));
    }
}
