/*
 * Immutable pair returned by a character read, so the caller can both advance its position and
 * test for the segment end.
 */
package decoder;

/**
 * One character read in alphanumeric or byte mode, and the bit position after it. '$' stands for
 * FNC1, which ends the segment.
 */
final class CharResult {
    private final int position;
    private final char character;

    CharResult(int position, char character) {
        this.position = position;
        this.character = character;
    }

    int position() {
        return position;
    }

    char character() {
        return character;
    }

    /**
     * Only '$' counts as the end marker.
     */
    boolean isEnd() {
        return character == '$';
    }
}
