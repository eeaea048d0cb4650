package decoder;

/**
 * Where BitStreamDecoder stands in the bits of a GS1 DataBar Expanded general-purpose field, and
 * in which of its three encodations it reads: numeric (the start), alphanumeric or ISO/IEC 646
 * (byte mode). The mode setters carry the names their caller uses: finishSegment returns to
 * numeric, switchToAlphanumeric is called on the latch out of alphanumeric and enters byte mode,
 * switchToNumeric is called on the latches into alphanumeric and enters it.
 */
final class BitCursor {
    private static final int NUMERIC = 0;
    private static final int ALPHANUMERIC = 1;
    private static final int BYTE = 2;

    private int position;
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

    void switchToAlphanumeric() {
        mode = BYTE;
    }

    void switchToNumeric() {
        mode = ALPHANUMERIC;
    }
}
