/*
 * Carries the outcome of a reupload as a status flag and an optional message, with the defaults
 * false and null. It offers value equality, a matching hash and a readable toString. The message
 * may be null, and equals and hashCode handle that case.
 */
package app.drarerex;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class DrareRexReuploadFields {

    private boolean uploadStatus;
    private String uploadMessage;

    public DrareRexReuploadFields() {
        // Mask 3 sets both bits, so the status becomes false and the message null.
        this(false, null, 3, null);
    }

    public DrareRexReuploadFields(boolean uploadStatus, String uploadMessage) {
        this.uploadStatus = uploadStatus;
        this.uploadMessage = uploadMessage;
    }

    // Each bit set in the mask replaces the matching argument with its default value
    public DrareRexReuploadFields(boolean status, String message, int mask, DefaultConstructorMarker $constructor_marker) {
        this((mask & 1) != 0 ? false : status, (mask & 2) != 0 ? null : message);
    }

    public final String getUploadMessage() {
        return this.uploadMessage;
    }

    public final boolean getUploadStatus() {
        return this.uploadStatus;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof DrareRexReuploadFields)) {
            return false;
        }
        DrareRexReuploadFields reuploadFields = (DrareRexReuploadFields) other;
        if (this.uploadStatus != reuploadFields.uploadStatus) {
            return false;
        }
        return Intrinsics.areEqual(this.uploadMessage, reuploadFields.uploadMessage);
    }

    @Override
    public int hashCode() {
        boolean status = this.uploadStatus;
        // Status counts as 1 or 0 before the 31 multiplier; a null message adds 0. For example,
        // true with a null message hashes to 31.
        int i = (status ? 1 : 0) * 31;
        String message = this.uploadMessage;
        return i + (message == null ? 0 : message.hashCode());
    }

    @Override
    public String toString() {
        boolean status = this.uploadStatus;
        String message = this.uploadMessage;
        return "DrareRexReuploadFields(uploadStatus=" + status + ", uploadMessage=" + message + ")";
    }
}
