/*
 * Immutable result of one encodation run; a step that is not done normally carries no segment.
 */
package decoder;

/**
 * Outcome of decoding one run of a single encodation: whether the segment is finished and, if so,
 * what it holds.
 */
final class DecodeStep {
    private final SegmentResult segment;
    private final boolean done;

    /**
     * Leaves the segment null, so segment() returns null on such a step.
     */
    DecodeStep(boolean done) {
        this(null, done);
    }

    DecodeStep(SegmentResult segment, boolean done) {
        this.segment = segment;
        this.done = done;
    }

    SegmentResult segment() {
        return segment;
    }

    boolean isDone() {
        return done;
    }
}
