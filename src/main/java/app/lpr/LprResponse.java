/*
 * Models one recognition response as parsed by Gson: a processing time, a list of PlateResult
 * entries, and the filename, version, camera id and timestamp under their snake_case JSON keys.
 * The results list is the one field kept non-null: the main constructor rejects null, the mask
 * constructor replaces a defaulted list with a new empty one, and hashCode relies on this by
 * calling results.hashCode() directly. getResults is the only accessor, and equality compares all
 * six fields by value.
 */
package app.lpr;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class LprResponse {
    @Expose
    @SerializedName("processing_time")
    private Double processingTime;

    @Expose
    @SerializedName("results")
    private ArrayList<PlateResult> results;

    @Expose
    @SerializedName("filename")
    private String filename;

    @Expose
    @SerializedName("version")
    private Integer version;

    @Expose
    @SerializedName("camera_id")
    private String cameraId;

    @Expose
    @SerializedName("timestamp")
    private String timestamp;

    public LprResponse(Double processingTime, ArrayList<PlateResult> results, String filename, Integer version, String cameraId, String timestamp) {
        // Throws before any field is set when results is null, so no instance is built without a
        // list.
        Intrinsics.checkNotNullParameter(results, "results");
        this.processingTime = processingTime;
        this.results = results;
        this.filename = filename;
        this.version = version;
        this.cameraId = cameraId;
        this.timestamp = timestamp;
    }

    // Bits set in the mask select the default value of the matching argument.
    public LprResponse(Double processingTime,
            ArrayList results,
            String filename,
            Integer version,
            String cameraId,
            String timestamp,
            int defaultConstructorMarker,
            DefaultConstructorMarker marker) {
        // A fresh ArrayList is made for each defaulted instance, so two responses built this way
        // never share one results list.
        this(
                (defaultConstructorMarker & 1) != 0 ? null : processingTime,
                (defaultConstructorMarker & 2) != 0 ? new ArrayList() : results,
                (defaultConstructorMarker & 4) != 0 ? null : filename,
                (defaultConstructorMarker & 8) != 0 ? null : version,
                (defaultConstructorMarker & 16) != 0 ? null : cameraId,
                (defaultConstructorMarker & 32) != 0 ? null : timestamp
        );
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof LprResponse)) {
            return false;
        }
        LprResponse lprNetworkEntity = (LprResponse) obj;
        if (!Intrinsics.areEqual(processingTime, lprNetworkEntity.processingTime)) {
            return false;
        }
        if (!Intrinsics.areEqual(results, lprNetworkEntity.results)) {
            return false;
        }
        if (!Intrinsics.areEqual(filename, lprNetworkEntity.filename)) {
            return false;
        }
        if (!Intrinsics.areEqual(version, lprNetworkEntity.version)) {
            return false;
        }
        if (!Intrinsics.areEqual(cameraId, lprNetworkEntity.cameraId)) {
            return false;
        }
        if (!Intrinsics.areEqual(timestamp, lprNetworkEntity.timestamp)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        int result = (processingTime == null ? 0 : processingTime.hashCode());
        // Unlike the nullable fields, results has no null-to-0 branch; the hash folds the six
        // fields in declaration order with a factor of 31.
        result = ((((result * 31) + results.hashCode()) * 31) + (filename == null ? 0 : filename.hashCode()));
        result = (((result * 31) + (version == null ? 0 : version.hashCode())) * 31) + (cameraId == null ? 0 : cameraId.hashCode());
        result = (result * 31) + (timestamp == null ? 0 : timestamp.hashCode());
        return result;
    }

    public LprResponse() {
        // Mask 63 is 1+2+4+8+16+32, so all six defaults apply: five nulls and an empty results
        // list.
        this(null, null, null, null, null, null, 63, null);
    }

    public final ArrayList<PlateResult> getResults() {
        // Returns the stored list itself, so changes made by callers show up in this response and
        // in its equals and hashCode.
        return this.results;
    }

    @Override
    public String toString() {
        return "LprNetworkEntity(processingTime=" + processingTime + ", results=" + results + ", filename=" + filename + ", version=" + version + ", cameraId=" + cameraId + ", timestamp=" + timestamp + ')';
    }
}
