/*
 * Holds a region code and its score as nullable values that Gson reads from the keys code and
 * score, compared and hashed by value.
 */
package app.lpr;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class Region2 {
    @Expose
    @SerializedName("code")
    private String code;

    @Expose
    @SerializedName("score")
    private Double score;

    public Region2(String code, Double score) {
        this.code = code;
        this.score = score;
    }

    // Bits set in the mask replace the matching argument with null.
    public Region2(String code, Double score, int defaultConstructorMarker, DefaultConstructorMarker marker) {
        this((defaultConstructorMarker & 1) != 0 ? null : code, (defaultConstructorMarker & 2) != 0 ? null : score);
    }

    public Region2() {
        // Mask 3 sets both bits, so code and score both start as null.
        this(null, null, 3, null);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Region2)) {
            return false;
        }
        Region2 region = (Region2) obj;
        // Intrinsics.areEqual treats two null codes as equal.
        if (!Intrinsics.areEqual(code, region.code)) {
            return false;
        }
        if (!Intrinsics.areEqual(score, region.score)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        int result = (code == null ? 0 : code.hashCode());
        // For a null code and a null score the hash is 0*31+0 = 0; a missing code still lets score
        // change the result.
        result = (result * 31) + (score == null ? 0 : score.hashCode());
        return result;
    }

    @Override
    public String toString() {
        return "Region(code=" + code + ", score=" + score + ')';
    }
}
