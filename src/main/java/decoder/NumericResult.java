/*
 * Immutable digit pair, checked on construction: both values must lie from 0 to 10, or a
 * FormatException is thrown.
 */
package decoder;

import com.google.zxing.FormatException;

/**
 * Two digits read in numeric mode, and the bit position after them. The value 10 stands for FNC1:
 * as the first digit it ends the segment, as the second it leaves only the first digit.
 */
final class NumericResult {
    private static final int FNC1 = 10;

    private final int position;
    private final int firstDigit;
    private final int secondDigit;

    NumericResult(int position, int firstDigit, int secondDigit) throws FormatException {
        // Rejecting anything outside 0 to FNC1 means the accessors only ever return a digit or the
        // FNC1 marker.
        if (firstDigit < 0 || firstDigit > FNC1 || secondDigit < 0 || secondDigit > FNC1) {
            throw FormatException.getFormatInstance();
        }
        this.position = position;
        this.firstDigit = firstDigit;
        this.secondDigit = secondDigit;
    }

    int position() {
        return position;
    }

    int firstDigit() {
        return firstDigit;
    }

    int secondDigit() {
        return secondDigit;
    }

    /**
     * Only the first value decides the end. When both values are 10, isEnd and isSingleDigit are
     * both true.
     */
    boolean isEnd() {
        return firstDigit == FNC1;
    }

    boolean isSingleDigit() {
        return secondDigit == FNC1;
    }
}
