/*
 * Successful-response variant wrapping the parsed body; fromResponse creates it only for a
 * non-null body.
 */
package app.network.resource;

import kotlin.jvm.internal.Intrinsics;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Separate class for HTTP 2XX responses.
 */
public final class SuccessResponse<T> extends ApiResponse<T> {

    private final T body;

    public SuccessResponse(T body) {
        super(null);
        this.body = body;
    }

    public final T getBody() {
        return this.body;
    }

    /**
     * Equality compares bodies using null-aware equals.
     */
    public boolean equals(@Nullable Object other) {
        if (this == other) {
            return true;
        } else if (!(other instanceof SuccessResponse)) {
            return false;
        } else {
            SuccessResponse that = (SuccessResponse) other;
            if (!Intrinsics.areEqual(this.body, that.body)) {
                return false;
            }

            return true;
        }
    }

    public int hashCode() {
        Object body = this.body;
        // A null body hashes to 0.
        return body == null ? 0 : body.hashCode();
    }

    @NotNull
    public String toString() {
        // Printed under the name ApiSuccessResponse.
        return "ApiSuccessResponse(body=" + this.body + ")";
    }
}
