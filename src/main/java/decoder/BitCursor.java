/*
 * Mutable and unchecked: seek and skip accept any value, so callers must keep the position inside
 * the bit field they are reading.
 */
package decoder;

/**
 * Where BitStreamDecoder stands in the bits of a GS1 DataBar Expanded general-purpose field, and
 * in which of its three encodations it reads: numeric (the start), alphanumeric or ISO/IEC 646
 * (byte mode). finishSegment returns to numeric, switchToAlphanumeric and switchToIsoIec646 enter
 * the other two.
 */
final class BitCursor {
    private static final int NUMERIC = 0;
    private static final int ALPHANUMERIC = 1;
    private static final int BYTE = 2;

    private int position;
    /**
     * Exactly one of the three modes holds at a time. Numeric has no query of its own; it is the
     * state when neither isAlphanumericMode nor isByteMode is true.
     */
    private int mode = NUMERIC;

    int position() {
        return position;
    }

    void seek(int position) {
        this.position = position;
    }

    void skip(int bits) {
        position += bits;
    }

    boolean isAlphanumericMode() {
        return mode == ALPHANUMERIC;
    }

    boolean isByteMode() {
        return mode == BYTE;
    }

    void finishSegment() {
        mode = NUMERIC;
    }

    void switchToIsoIec646() {
        mode = BYTE;
    }

    void switchToAlphanumeric() {
        mode = ALPHANUMERIC;
    }
}
