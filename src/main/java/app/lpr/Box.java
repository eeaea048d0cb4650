/*
 * Holds a bounding box as four nullable Integer coordinates, which Gson reads and writes under the
 * JSON keys xmin, ymin, xmax and ymax. The constructors only store values, and no order between
 * minimum and maximum is checked. equals, hashCode and toString all work on the four coordinates
 * by value, with null treated as an ordinary value.
 */
package app.lpr;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

/**
 * Bounding box given by its minimum and maximum x- and y-coordinates.
 */
public final class Box {
    /**
     * The minimum x-coordinate.
     */
    @Expose
    @SerializedName("xmin")
    private Integer xmin;

    /**
     * The minimum y-coordinate.
     */
    @Expose
    @SerializedName("ymin")
    private Integer ymin;

    /**
     * The maximum x-coordinate.
     */
    @Expose
    @SerializedName("xmax")
    private Integer xmax;

    /**
     * The maximum y-coordinate.
     */
    @Expose
    @SerializedName("ymax")
    private Integer ymax;

    /**
     * Creates a box from its coordinates.
     */
    public Box(Integer xmin, Integer ymin, Integer xmax, Integer ymax) {
        this.xmin = xmin;
        this.ymin = ymin;
        this.xmax = xmax;
        this.ymax = ymax;
    }

    /**
     * Constructor for default arguments: every bit set in the mask replaces the matching argument with null.
     */
    public Box(Integer xmin, Integer ymin, Integer xmax, Integer ymax, int defaultConstructorMarker, DefaultConstructorMarker marker) {
        this(
                (defaultConstructorMarker & 1) != 0 ? null : xmin,
                (defaultConstructorMarker & 2) != 0 ? null : ymin,
                (defaultConstructorMarker & 4) != 0 ? null : xmax,
                (defaultConstructorMarker & 8) != 0 ? null : ymax
        );
    }

    public Box() {
        // Mask 15 is 1+2+4+8, so all four bits are set and every coordinate starts as null.
        this(null, null, null, null, 15, null);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Box)) {
            return false;
        }
        Box box = (Box) obj;
        // Intrinsics.areEqual counts two nulls as equal and otherwise uses Integer.equals, so a
        // box with a missing coordinate can still equal another box with the same gap.
        if (!Intrinsics.areEqual(xmin, box.xmin)) {
            return false;
        }
        if (!Intrinsics.areEqual(ymin, box.ymin)) {
            return false;
        }
        if (!Intrinsics.areEqual(xmax, box.xmax)) {
            return false;
        }
        if (!Intrinsics.areEqual(ymax, box.ymax)) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        return "Box(xmin=" + xmin + ", ymin=" + ymin + ", xmax=" + xmax + ", ymax=" + ymax + ')';
    }

    @Override
    public int hashCode() {
        int result = (xmin == null ? 0 : xmin.hashCode());
        // Each null counts as 0, and the running value is multiplied by 31 before the next
        // coordinate is added; for coordinates 1, 2, 3, 4 this gives ((1*31+2)*31+3)*31+4 = 31810.
        result = ((((((((result * 31) + (ymin == null ? 0 : ymin.hashCode())) * 31) + (xmax == null ? 0 : xmax.hashCode())) * 31) + (ymax == null ? 0 : ymax.hashCode()))));
        return result;
    }
}
