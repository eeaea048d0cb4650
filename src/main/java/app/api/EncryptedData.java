/*
 * Gson model wrapping one "data" string, compared by value. Equality is null-aware through
 * Intrinsics.areEqual, and hashCode gives 0 for a null string, so two instances that both hold
 * null are equal and hash alike.
 */
package app.api;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import kotlin.jvm.internal.Intrinsics;

public final class EncryptedData {
    @Expose
    @SerializedName("data")
    private final String data;

    /**
     * Stores the string as given, and null is accepted and kept.
     */
    public EncryptedData(String data) {
        this.data = data;
    }

    public final String getData() {
        return this.data;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof EncryptedData)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.data, ((EncryptedData) o).data)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        String str = this.data;
        if (str == null) {
            return 0;
        }
        return str.hashCode();
    }

    @Override
    public String toString() {
        return "EncryptedData(data=" + this.data + ")";
    }
}
