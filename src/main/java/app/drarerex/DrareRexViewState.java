/*
 * Bundles the list paging state, an optional detail record and the reupload result into one screen
 * state. The list and reupload parts are required non-null, while the detail data may be null.
 * copy and copyWithDefaults$default build a new state that reuses the same nested objects rather
 * than duplicating them. A change made through a mutable DrareRexListFields setter therefore shows
 * in every state that shares that instance. Equality and hashing cover all three parts.
 */
package app.drarerex;

import credit.DrareRexData;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class DrareRexViewState {

    private DrareRexListFields drareRexListFields;
    private DrareRexData drareRexData;
    private DrareRexReuploadFields drareRexReuploadFields;

    public DrareRexViewState() {
        // Mask 7 sets all three bits: fresh default list fields, null data and fresh default
        // reupload fields.
        this(null, null, null, 7, null);
    }

    public DrareRexViewState(DrareRexListFields drareRexListFields, DrareRexData drareRexData, DrareRexReuploadFields drareRexReuploadFields) {
        Intrinsics.checkNotNullParameter(drareRexListFields, "drareRexListFields");
        Intrinsics.checkNotNullParameter(drareRexReuploadFields, "drareRexReuploadFields");
        this.drareRexListFields = drareRexListFields;
        this.drareRexData = drareRexData;
        this.drareRexReuploadFields = drareRexReuploadFields;
    }

    // Each bit set in the mask replaces the matching argument with its default value
    public DrareRexViewState(DrareRexListFields listFields, DrareRexData data, DrareRexReuploadFields reuploadFields, int mask, DefaultConstructorMarker $constructor_marker) {
        // Each default builds a new nested instance, so two default-constructed states never share
        // list or reupload objects.
        this((mask & 1) != 0 ? new DrareRexListFields(null, 0, 0, 0, false, false, 63, null) : listFields, (mask & 2) != 0 ? null : data, (mask & 4) != 0 ? new DrareRexReuploadFields(false, null, 3, null) : reuploadFields);
    }

    // Each bit set in the mask keeps the current value of the matching field
    public static DrareRexViewState copyWithDefaults$default(DrareRexViewState drareRexViewState, DrareRexListFields listFields, DrareRexData data, DrareRexReuploadFields reuploadFields, int mask, Object obj) {
        if ((mask & 1) != 0) {
            listFields = drareRexViewState.drareRexListFields;
        }
        if ((mask & 2) != 0) {
            data = drareRexViewState.drareRexData;
        }
        if ((mask & 4) != 0) {
            reuploadFields = drareRexViewState.drareRexReuploadFields;
        }
        return drareRexViewState.copy(listFields, data, reuploadFields);
    }

    /**
     * The new state holds the same references that were passed in; a nested object is duplicated
     * only if the caller builds a new one.
     */
    public final DrareRexViewState copy(DrareRexListFields drareRexListFields, DrareRexData drareRexData, DrareRexReuploadFields drareRexReuploadFields) {
        Intrinsics.checkNotNullParameter(drareRexListFields, "drareRexListFields");
        Intrinsics.checkNotNullParameter(drareRexReuploadFields, "drareRexReuploadFields");
        return new DrareRexViewState(drareRexListFields, drareRexData, drareRexReuploadFields);
    }

    public final DrareRexData getDrareRexData() {
        return this.drareRexData;
    }

    public final DrareRexListFields getDrareRexListFields() {
        return this.drareRexListFields;
    }

    public final DrareRexReuploadFields getDrareRexReuploadFields() {
        return this.drareRexReuploadFields;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof DrareRexViewState)) {
            return false;
        }
        DrareRexViewState drareRexViewState = (DrareRexViewState) other;
        if (!Intrinsics.areEqual(this.drareRexListFields, drareRexViewState.drareRexListFields)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.drareRexData, drareRexViewState.drareRexData)) {
            return false;
        }
        return Intrinsics.areEqual(this.drareRexReuploadFields, drareRexViewState.drareRexReuploadFields);
    }

    /**
     * Accepts null, which clears the detail record.
     */
    public final void setDrareRexData(DrareRexData drareRexData) {
        this.drareRexData = drareRexData;
    }

    public final void setDrareRexReuploadFields(DrareRexReuploadFields reuploadFields) {
        Intrinsics.checkNotNullParameter(reuploadFields, "<set-?>");
        this.drareRexReuploadFields = reuploadFields;
    }

    @Override
    public int hashCode() {
        int result = this.drareRexListFields.hashCode() * 31;
        DrareRexData data = this.drareRexData;
        // A null detail record contributes 0, so it still hashes consistently with equals, which
        // treats two nulls as equal.
        return ((result + (data == null ? 0 : data.hashCode())) * 31) + this.drareRexReuploadFields.hashCode();
    }

    @Override
    public String toString() {
        DrareRexListFields list = this.drareRexListFields;
        DrareRexData data = this.drareRexData;
        DrareRexReuploadFields reuploadFields = this.drareRexReuploadFields;
        return "DrareRexViewState(drareRexListFields=" + list + ", drareRexData=" + data + ", drareRexReuploadFields=" + reuploadFields + ")";
    }
}
