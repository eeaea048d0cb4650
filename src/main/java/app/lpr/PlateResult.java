/*
 * Models one recognised plate within a response: its box, plate text, region, vehicle and scores,
 * plus four lists of untyped entries for candidates, make and model, color and orientation. The
 * main constructor requires the four lists to be non-null. The mask constructor fills defaulted
 * lists with new empty ones and defaulted box, region and vehicle with objects whose own fields
 * are all null, so only plate, score and dscore default to null. equals, hashCode and toString
 * walk all ten fields in declaration order, and getPlate is the only accessor.
 */
package app.lpr;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class PlateResult {
    @Expose
    @SerializedName("box")
    private Box box;

    @Expose
    @SerializedName("plate")
    private String plate;

    @Expose
    @SerializedName("region")
    private Region2 region;

    @Expose
    @SerializedName("vehicle")
    private Vehicle vehicle;

    @Expose
    @SerializedName("score")
    private Double score;

    /**
     * Elements are typed as Object, so whatever Gson builds for each JSON entry is kept without
     * further checking.
     */
    @Expose
    @SerializedName("candidates")
    private ArrayList<Object> candidates;

    @Expose
    @SerializedName("dscore")
    private Double dscore;

    @Expose
    @SerializedName("model_make")
    private ArrayList<Object> modelMake;

    @Expose
    @SerializedName("color")
    private ArrayList<Object> color;

    @Expose
    @SerializedName("orientation")
    private ArrayList<Object> orientation;

    public PlateResult(Box box,
            String plate,
            Region2 region,
            Vehicle vehicle,
            Double score,
            ArrayList<Object> candidates,
            Double dscore,
            ArrayList<Object> modelMake,
            ArrayList<Object> color,
            ArrayList<Object> orientation) {

        // Each of these four checks throws when its list is null, so hashCode can call the lists'
        // hashCode without guarding.
        Intrinsics.checkNotNullParameter(candidates, "candidates");
        Intrinsics.checkNotNullParameter(modelMake, "modelMake");
        Intrinsics.checkNotNullParameter(color, "color");
        Intrinsics.checkNotNullParameter(orientation, "orientation");
        this.box = box;
        this.plate = plate;
        this.region = region;
        this.vehicle = vehicle;
        this.score = score;
        this.candidates = candidates;
        this.dscore = dscore;
        this.modelMake = modelMake;
        this.color = color;
        this.orientation = orientation;
    }

    // Bits set in the mask select the default value of the matching argument.
    public PlateResult(Box box,
            String plate,
            Region2 region,
            Vehicle vehicle,
            Double score,
            ArrayList candidates,
            Double dscore,
            ArrayList modelMake,
            ArrayList color,
            ArrayList orientation,
            int defaultConstructorMarker,
            DefaultConstructorMarker marker) {
        // For example, mask 33 is 1+32: box becomes a Box with four null coordinates and
        // candidates becomes a new empty list, while the other eight arguments pass through
        // unchanged. A defaulted vehicle gets mask 7 and so carries its own all-null Box rather
        // than null.
        this(
                (defaultConstructorMarker & 1) != 0 ? new Box(null, null, null, null, 15, null) : box,
                (defaultConstructorMarker & 2) != 0 ? null : plate,
                (defaultConstructorMarker & 4) != 0 ? new Region2(null, null, 3, null) : region,
                (defaultConstructorMarker & 8) != 0 ? new Vehicle(null, null, null, 7, null) : vehicle,
                (defaultConstructorMarker & 16) != 0 ? null : score,
                (defaultConstructorMarker & 32) != 0 ? new ArrayList() : candidates,
                (defaultConstructorMarker & 64) != 0 ? null : dscore,
                (defaultConstructorMarker & 128) != 0 ? new ArrayList() : modelMake,
                (defaultConstructorMarker & 256) != 0 ? new ArrayList() : color,
                (defaultConstructorMarker & 512) != 0 ? new ArrayList() : orientation);
    }

    public final String getPlate() {
        // May be null, since plate defaults to null and no check is made on it.
        return this.plate;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof PlateResult)) {
            return false;
        }
        PlateResult results = (PlateResult) obj;
        if (!Intrinsics.areEqual(box, results.box)) {
            return false;
        }
        if (!Intrinsics.areEqual(plate, results.plate)) {
            return false;
        }
        if (!Intrinsics.areEqual(region, results.region)) {
            return false;
        }
        if (!Intrinsics.areEqual(vehicle, results.vehicle)) {
            return false;
        }
        if (!Intrinsics.areEqual(score, results.score)) {
            return false;
        }
        if (!Intrinsics.areEqual(candidates, results.candidates)) {
            return false;
        }
        if (!Intrinsics.areEqual(dscore, results.dscore)) {
            return false;
        }
        if (!Intrinsics.areEqual(modelMake, results.modelMake)) {
            return false;
        }
        if (!Intrinsics.areEqual(color, results.color)) {
            return false;
        }
        if (!Intrinsics.areEqual(orientation, results.orientation)) {
            return false;
        }
        return true;
    }

    public PlateResult() {
        // Mask 1023 sets all ten bits from 1 through 512, so every field takes its default and
        // none keeps the null passed here.
        this(null, null, null, null, null, null, null, null, null, null, 1023, null);
    }

    @Override
    public int hashCode() {
        int result = (box == null ? 0 : box.hashCode());
        // Nullable fields contribute 0 when null; the result is multiplied by 31 before each next
        // field is added, so the order of fields changes the hash.
        result = ((((result * 31) + (plate == null ? 0 : plate.hashCode())) * 31) + (region == null ? 0 : region.hashCode())) * 31;
        result += vehicle == null ? 0 : vehicle.hashCode();
        result = (result * 31) + (score == null ? 0 : score.hashCode());
        result = ((result * 31) + candidates.hashCode()) * 31;
        result += dscore == null ? 0 : dscore.hashCode();
        // The last three lists are folded in without null checks, which the constructor's checks
        // allow.
        result = ((((((result * 31) + modelMake.hashCode()) * 31) + color.hashCode()) * 31) + orientation.hashCode());
        return result;
    }

    @Override
    public String toString() {
        return "Results(box=" + box + ", plate=" + plate + ", region=" + region + ", vehicle=" + vehicle + ", score=" + score + ", candidates=" + candidates + ", dscore=" + dscore + ", modelMake=" + modelMake + ", color=" + color + ", orientation=" + orientation + ')';
    }
}
