/*
 * Turns a ZXing BitArray into text by reading variable-width codes in three modes: numeric,
 * alphanumeric and a wider byte-style mode. decodeText calls decodeSegmentAt again and again. That
 * method clears the shared result buffer, seeds it with the suffix carried from the previous
 * segment and seeks the shared cursor, then decodeSegment dispatches on the cursor's mode. Each
 * mode loop reads characters while its availability check passes, then consumes a terminator or a
 * mode latch, or stops without moving. Decoding ends when a segment ends at the position where it
 * began.
 */
package decoder;

import com.google.zxing.FormatException;
import com.google.zxing.NotFoundException;
import com.google.zxing.common.BitArray;

final class BitStreamDecoder {
    /**
     * Holds the read position and the current mode, shared by all three mode loops.
     */
    private final BitCursor bits;
    /**
     * Holds the characters of the segment being decoded. Each decodeSegmentAt call clears it, so
     * its contents last only until the next call.
     */
    private final StringBuilder result;
    private final BitArray source;

    BitStreamDecoder(final BitArray source) {
        this.bits = new BitCursor();
        this.result = new StringBuilder();
        this.source = source;
    }

    /**
     * Tries a 5-bit code first, then a 6-bit code at the same pos. For 5 bits, 15 gives '$' and
     * 5..14 give char(val + 43), so 7 gives '2'. For 6 bits, 32..57 give char(val + 33), so 32
     * gives 'A'. After isAlphanumericAvailable passes, the 6-bit value here lies in 32..62, so the
     * default branch is not reached from decodeAlphanumericSegment.
     */
    private CharResult decodeAlphanumericChar(final int pos) {
        int val = this.readBitsAt(pos, 5);

        if (val == 15) {
            return new CharResult(pos + 5, '$');
        }

        if (val >= 5 && val < 15) {
            return new CharResult(pos + 5, (char)(val + 48 - 5));
        }
        val = this.readBitsAt(pos, 6);
        if (val >= 32 && val < 58) {
            return new CharResult(pos + 6, (char)(val + 33));
        }

        return new CharResult(pos + 6, (char)(switch(val) {
            case 58 -> 42;
            case 59 -> 44;
            case 60 -> 45;
            case 61 -> 46;
            case 62 -> 47;
            default -> throw new IllegalStateException("Decoding invalid alphanumeric value: " + val);
        }));
    }

    /**
     * Tries 5, then 7, then 8 bits at pos until a range matches. The 5-bit codes decode as in the
     * alphanumeric mode. 7-bit 64..89 give char(val + 1), so 64 gives 'A', and 90..115 give
     * char(val + 7), so 90 gives 'a'. 8-bit values go through the table. isByteAvailable admits
     * only 232..252 at that width, which the table covers in full.
     */
    private CharResult decodeByteChar(final int pos) throws FormatException {
        int val = this.readBitsAt(pos, 5);

        if (val == 15) {
            return new CharResult(pos + 5, '$');
        }

        if (val >= 5 && val < 15) {
            return new CharResult(pos + 5, (char)(val + 48 - 5));
        }

        val = this.readBitsAt(pos, 7);
        if (val >= 64 && val < 90) {
            return new CharResult(pos + 7, (char)(val + 1));
        }

        if (val >= 90 && val < 116) {
            return new CharResult(pos + 7, (char)(val + 7));
        }

        val = this.readBitsAt(pos, 8);

        return new CharResult(pos + 8,  (char) (switch(val) {
            case 232 ->  33;
            case 233 ->  34;
            case 234 ->  37;
            case 235 ->  38;
            case 236 ->  39;
            case 237 ->  40;
            case 238 ->  41;
            case 239 ->  42;
            case 240 ->  43;
            case 241 ->  44;
            case 242 ->  45;
            case 243 ->  46;
            case 244 ->  47;
            case 245 ->  58;
            case 246 ->  59;
            case 247 ->  60;
            case 248 ->  61;
            case 249 ->  62;
            case 250 ->  63;
            case 251 ->  95;
            case 252 ->  32;
            default -> throw FormatException.getFormatInstance();
        }));

    }

    /**
     * Splits a 7-bit value minus 8 into two base-11 digits: 46 gives 38, so the first digit is 3
     * and the second is 5. isNumericAvailable makes the value at least 8, so neither digit is
     * negative. With fewer than 7 bits left it reads 4 bits instead: 0 yields 10 and 10, any other
     * v yields v - 1 and 10 (6 gives 5 and 10), and the position jumps to the end of the source.
     */
    private NumericResult decodeNumeric(final int pos) throws FormatException {
        int endPos = pos + 7;
        if (endPos > this.source.getSize()) {
            int lastGroup = this.readBitsAt(pos, 4);
            if (lastGroup == 0) {
                return new NumericResult(this.source.getSize(), 10, 10);
            }

            return new NumericResult(this.source.getSize(), lastGroup - 1, 10);
        }

        final int threeDigitsBits = readBits(this.source, pos, 7);
        final int i = (threeDigitsBits - 8);
        final int d1 = i / 11;
        final int d2 = i % 11;
        return new NumericResult(endPos, d1, d2);

    }


    /**
     * Reads len bits from pos, most significant first, so bits 1, 0, 1 with len 3 give 5. Clear
     * bits add nothing, so leading zeros still count toward the width.
     */
    static int readBits(final BitArray bitSource, final int pos, final int len) {
        int i = 0;

        for (int j = 0; j < len; ++j) {
            if (bitSource.get(pos + j)) {
                i |= 1 << len - j - 1;
            }
        }

        return i;
    }

    /**
     * A terminator is three clear bits. With fewer than three bits left it is never a terminator,
     * even if every remaining bit is clear.
     */
    private boolean isTerminator(final int pos) {
        int endPos = pos + 3;
        if (endPos > this.source.getSize()) {
            return false;
        } else {
            for (int i = pos; i < endPos; ++i) {
                if (this.source.get(i)) {
                    return false;
                }
            }

            return true;
        }
    }

    /**
     * Matches the pattern 00100 at pos. Bits past the end of the source are skipped instead of
     * failing the match, so a clear tail such as 00 or 001 at the very end also counts, as long as
     * at least one bit remains.
     */
    private boolean isAlphaLatch(final int pos) {
        if (pos + 1 > this.source.getSize()) {
            return false;
        } else {
            for (int i = 0; i < 5; ++i) {
                if (i + pos >= this.source.getSize()) {
                    break;
                }

                if (i == 2) {
                    if (!this.source.get(pos + 2)) {
                        return false;
                    }
                } else if (this.source.get(pos + i)) {
                    return false;
                }
            }

            return true;
        }
    }

    /**
     * Matches four clear bits. Like isAlphaLatch, it also accepts a shorter all-clear tail at the
     * end of the source if at least one bit remains.
     */
    private boolean isByteLatch(final int pos) {
        if (pos + 1 > this.source.getSize()) {
            return false;
        } else {
            for (int i = 0; i < 4; ++i) {
                if (i + pos >= this.source.getSize()) {
                    break;
                }

                if (this.source.get(pos + i)) {
                    return false;
                }
            }

            return true;
        }
    }

    private boolean isAlphanumericAvailable(final int pos) {
        // Each width is checked against the source size before it is read, and these ranges are
        // exactly the ones decodeAlphanumericChar decodes without throwing.
        if (pos + 5 > this.source.getSize()) {
            return false;
        }

        final int fiveBitsValue = this.readBitsAt(pos, 5);
        if (fiveBitsValue >= 5 && fiveBitsValue < 16) {
            return true;
        }

        if (pos + 6 > this.source.getSize()) {
            return false;
        }

        final int sixBitsValue = this.readBitsAt(pos, 6);

        return sixBitsValue >= 16 && sixBitsValue < 63;
    }

    private boolean isByteAvailable(final int pos) {
        // Follows decodeByteChar width by width (5-bit 5..15, 7-bit 64..115, 8-bit 232..252),
        // checking that each width fits in the source before reading it.
        if (pos + 5 > this.source.getSize()) {
            return false;
        }

        final int fiveBitsValue = this.readBitsAt(pos, 5);
        if (fiveBitsValue >= 5 && fiveBitsValue < 16) {
            return true;
        }

        if (pos + 7> this.source.getSize()) {
            return false;
        }

        final int sevenBitsValue = this.readBitsAt(pos, 7);
        if (sevenBitsValue >= 64 && sevenBitsValue <  116) {
            return true;
        }

        if (pos + 8 > this.source.getSize()) {
            return false;
        }

        final int eightBitsValue = this.readBitsAt(pos, 8);

        return eightBitsValue >= 232 && eightBitsValue < 253;
    }

    // With fewer than 7 bits left, numeric data only needs 4 bits; otherwise one of the first 4 bits must be set.
    private boolean isNumericAvailable(final int pos) {
        final int endPos = pos + 7;
        if (endPos > this.source.getSize()) {
            return pos + 4 <= this.source.getSize();
        }

        for(int i = pos; i < pos + 3; ++i) {
            if (this.source.get(i)) {
                return true;
            }
        }

        // If all four leading bits were clear, the 7-bit value would be below 8 and the
        // subtraction in decodeNumeric would go negative.
        return this.source.get(pos + 3);
    }

    /**
     * Decodes characters until none is available. Then a terminator is consumed (3 bits) and the
     * segment is marked finished, or an alpha latch is consumed (5 bits, or up to the end) and the
     * mode is switched. Otherwise the cursor stays put and decodeSegment stops. Each of these
     * exits reports the step as not done.
     */
    private DecodeStep decodeAlphanumericSegment() {
        do {
            if (!this.isAlphanumericAvailable(this.bits.position())) {
                if (this.isTerminator(this.bits.position())) {
                    this.bits.skip(3);
                    this.bits.finishSegment();
                } else if (this.isAlphaLatch(this.bits.position())) {
                    if (this.bits.position() + 5 < this.source.getSize()) {
                        this.bits.skip(5);
                    } else {
                        this.bits.seek(this.source.getSize());
                    }

                    this.bits.switchToIsoIec646();
                }

                return new DecodeStep(false);
            }

            CharResult c = this.decodeAlphanumericChar(this.bits.position());
            this.bits.seek(c.position());
            if (c.isEnd()) {
                final SegmentResult segmentResult = new SegmentResult(this.bits.position(), result.toString());
                return new DecodeStep(segmentResult, true);
            }

            this.result.append(c.character());
        } while(true);
    }

    // Decodes blocks until one finishes or a block leaves the position unchanged.
    private SegmentResult decodeSegment() throws FormatException {
        DecodeStep step;
        boolean finishedDecoding;
        do {
            int posBeforeDecode = this.bits.position();

            if (this.bits.isAlphanumericMode()) {
                step = this.decodeAlphanumericSegment();
            } else if (this.bits.isByteMode()) {
                step = this.decodeByteSegment();
            } else {
                step = this.decodeNumericSegment();
            }

            finishedDecoding = step.isDone();
            final boolean posChanged = posBeforeDecode != this.bits.position();
            if (!posChanged && !finishedDecoding) {
                break;
            }
        } while (!finishedDecoding);

        // Returns the segment held by the last step, including after a stall. decodeSegmentAt
        // checks the result for null.
        return step.segment();
    }

    /**
     * Handles exits like decodeAlphanumericSegment, except that an alpha latch switches to
     * alphanumeric mode.
     */
    private DecodeStep decodeByteSegment() throws FormatException {
        while(true) {
            if (!this.isByteAvailable(this.bits.position())) {
                if (this.isTerminator(this.bits.position())) {
                    this.bits.skip(3);
                    this.bits.finishSegment();
                } else if (this.isAlphaLatch(this.bits.position())) {
                    if (this.bits.position() + 5 < this.source.getSize()) {
                        this.bits.skip(5);
                    } else {
                        this.bits.seek(this.source.getSize());
                    }

                    this.bits.switchToAlphanumeric();
                }
                return new DecodeStep(false);
            }

            CharResult c = this.decodeByteChar(this.bits.position());
            this.bits.seek(c.position());
            if (c.isEnd()) {
                final SegmentResult segmentResult = new SegmentResult(this.bits.position(), result.toString());
                return new DecodeStep(segmentResult, true);
            }

            this.result.append(c.character());
        }
    }

    private DecodeStep decodeNumericSegment() throws FormatException {
        // There is no terminator check here. When no group is available, four clear bits (or a
        // shorter clear tail) switch to alphanumeric mode and are skipped, and any other bits stop
        // the loop without moving.
        while(true) {
            if (!this.isNumericAvailable(this.bits.position())) {
                if (this.isByteLatch(this.bits.position())) {
                    this.bits.switchToAlphanumeric();
                    this.bits.skip(4);
                }

                return new DecodeStep(false);
            }

            final NumericResult n = this.decodeNumeric(this.bits.position());
            this.bits.seek(n.position());
            if (n.isEnd()) {
                // When n reports an end, its second digit becomes the segment's suffix instead of
                // being appended, so decodeText carries it into the next segment's text.
                final SegmentResult segmentResult =
                        n.isSingleDigit() ?
                                new SegmentResult(this.bits.position(), result.toString()) :
                                new SegmentResult(this.bits.position(), result.toString(), n.secondDigit());
                return new DecodeStep(segmentResult, true);
            }

            this.result.append(n.firstDigit());
            if (n.isSingleDigit()) {
                final SegmentResult segmentResult = new SegmentResult(this.bits.position(), result.toString());
                return new DecodeStep(segmentResult, true);

            }
            
            this.result.append(n.secondDigit());
        }
    }

    /**
     * Appends each segment's text, after FieldConverter.applySpecialEncoding, to the caller's own
     * builder and returns that builder's full contents. Each segment's suffix starts the next
     * segment's text. The loop ends when a segment returns the position it started from.
     */
    String decodeText(final StringBuilder text, int pos) throws FormatException, NotFoundException {
        String lastSuffix = null;
        final StringBuilder stringBuilder = text;

        while(true) {
            SegmentResult segment = decodeSegmentAt(pos, lastSuffix);
            String convertedText = FieldConverter.applySpecialEncoding(segment.text());
            if (convertedText != null) {
                stringBuilder.append(convertedText);
            }

            if (segment.hasSuffix()) {
                lastSuffix = String.valueOf(segment.suffix());
            } else {
                lastSuffix = null;
            }

            if (pos == segment.position()) {
                return stringBuilder.toString();
            }

            pos = segment.position();
        }
    }

    /**
     * The position returned comes from the cursor after decoding, not from the decoded segment.
     * The text is the whole buffer, including any seeded suffix.
     */
    SegmentResult decodeSegmentAt(final int startPos, final String previousSuffix) throws FormatException {
        this.result.setLength(0);
        if (previousSuffix != null) {
            this.result.append(previousSuffix);
        }

        this.bits.seek(startPos);
        SegmentResult decoded = this.decodeSegment();
        if (decoded != null && decoded.hasSuffix()) {
            final SegmentResult segmentResult = new SegmentResult(this.bits.position(), result.toString(), decoded.suffix());
            return segmentResult;
        } else {
            final SegmentResult segmentResult = new SegmentResult(this.bits.position(), result.toString());
            return segmentResult;
        }
    }

    int readBitsAt(final int pos, final int len) {
        return readBits(this.source, pos, len);
    }
}
