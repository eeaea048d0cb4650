/*
 * Holds a detected vehicle's score, type and its own bounding Box, all nullable, under the JSON
 * keys score, type and box, and compares them by value.
 */
package app.lpr;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class Vehicle {
    @Expose
    @SerializedName("score")
    private Double score;

    @Expose
    @SerializedName("type")
    private String type;

    @Expose
    @SerializedName("box")
    private Box box;

    public Vehicle(Double score, String type, Box box) {
        this.score = score;
        this.type = type;
        this.box = box;
    }

    // Bits set in the mask select the default value of the matching argument.
    public Vehicle(Double score, String type, Box box, int defaultConstructorMarker, DefaultConstructorMarker marker) {
        // Unlike score and type, a defaulted box is not null but a Box with four null coordinates,
        // built through that class's mask constructor with 15.
        this((defaultConstructorMarker & 1) != 0 ? null : score, (defaultConstructorMarker & 2) != 0 ? null : type, (defaultConstructorMarker & 4) != 0 ? new Box(null, null, null, null, 15, null) : box);
    }

    public Vehicle() {
        // Mask 7 is 1+2+4, so score and type are null and box is an all-null Box.
        this(null, null, null, 7, null);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Vehicle)) {
            return false;
        }
        Vehicle vehicle = (Vehicle) obj;
        if (!Intrinsics.areEqual(score, vehicle.score)) {
            return false;
        }
        if (!Intrinsics.areEqual(type, vehicle.type)) {
            return false;
        }
        if (!Intrinsics.areEqual(box, vehicle.box)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        int result = (score == null ? 0 : score.hashCode());
        result = ((result * 31) + (type == null ? 0 : type.hashCode())) * 31;
        // The box hash already folds in its four coordinates, so equal boxes give equal vehicle
        // hashes.
        result += box == null ? 0 : box.hashCode();
        return result;
    }

    @Override
    public String toString() {
        return "Vehicle(score=" + score + ", type=" + type + ", box=" + box + ')';
    }
}
