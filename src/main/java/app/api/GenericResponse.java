/*
 * Gson model of a server reply with a message, a response message and a nullable status flag. It
 * has no constructor arguments or setters, so its fields are filled only by deserialization, and
 * any key missing from the JSON leaves its field null.
 */
package app.api;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import kotlin.jvm.internal.Intrinsics;

public final class GenericResponse {
    @Expose
    @SerializedName("message")
    private String message;
    @Expose
    @SerializedName("response_message")
    private String responseMessage;
    @Expose
    @SerializedName("response_status")
    private Boolean status;

    public final String getMessage() {
        return this.message;
    }

    public final String getResponseMessage() {
        return this.responseMessage;
    }

    /**
     * Boxed Boolean, so callers must handle null as well as true and false; unboxing a missing
     * status throws NullPointerException.
     */
    public final Boolean getStatus() {
        return this.status;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof GenericResponse)) {
            return false;
        }
        GenericResponse genericResponse = (GenericResponse) o;
        if (!Intrinsics.areEqual(this.status, genericResponse.status)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.message, genericResponse.message)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.responseMessage, genericResponse.responseMessage)) {
            return false;
        }
        return true;
    }

    /**
     * Folds status, message and responseMessage in that order with multiplier 31, treating null as
     * 0. For example, status true (hash 1231) with both strings null gives 1231 × 31 × 31 =
     * 1182991.
     */
    @Override
    public int hashCode() {
        Boolean bool = this.status;
        int i = 0;
        int hashCode = (bool == null ? 0 : bool.hashCode()) * 31;
        String str = this.message;
        int hashCode2 = (hashCode + (str == null ? 0 : str.hashCode())) * 31;
        String str2 = this.responseMessage;
        if (str2 != null) {
            i = str2.hashCode();
        }
        return hashCode2 + i;
    }

    @Override
    public String toString() {
        return "GenericResponse(status=" + this.status + ", message=" + this.message + ", responseMessage=" + this.responseMessage + ")";
    }
}
