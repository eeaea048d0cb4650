/*
 * Immutable result of a finished segment; the carried digit is optional, and -1 marks that there
 * is none.
 */
package decoder;

/**
 * The text of one decoded segment, the bit position where it ended and, when a digit pair was
 * split by FNC1, the digit carried over to the next segment.
 */
final class SegmentResult {
    /**
     * -1 can never be a digit, so it marks that no digit is carried; suffix() returns -1 whenever
     * hasSuffix is false.
     */
    private static final int NO_SUFFIX = -1;

    private final int position;
    private final String text;
    private final int suffix;

    SegmentResult(int position, String text) {
        this(position, text, NO_SUFFIX);
    }

    SegmentResult(int position, String text, int suffix) {
        this.position = position;
        this.text = text;
        this.suffix = suffix;
    }

    int position() {
        return position;
    }

    String text() {
        return text;
    }

    boolean hasSuffix() {
        return suffix != NO_SUFFIX;
    }

    int suffix() {
        return suffix;
    }
}
