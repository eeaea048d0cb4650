/*
 * Failed-response variant holding a non-null message. Equality and hashCode depend only on that
 * message text, so two errors with the same text compare equal.
 */
package app.network.resource;

import kotlin.jvm.internal.Intrinsics;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Response carrying an error message, from a failed call or an unsuccessful HTTP response.
 */
public final class ErrorResponse<T> extends ApiResponse<T> {

    @NotNull
    private final String errorMessage;

    public ErrorResponse(@NotNull String errorMessage) {
        super(null);
        this.errorMessage = errorMessage;
    }

    @NotNull
    public final String getErrorMessage() {
        return this.errorMessage;
    }

    public boolean equals(@Nullable Object other) {
        if (this == other) {
            return true;
        } else if (!(other instanceof ErrorResponse)) {
            return false;
        } else {
            ErrorResponse that = (ErrorResponse) other;
            if (!Intrinsics.areEqual(this.errorMessage, that.errorMessage)) {
                return false;
            }
            return true;
        }
    }

    public int hashCode() {
        return this.errorMessage.hashCode();
    }

    @NotNull
    public String toString() {
        // The printed name is ApiErrorResponse, not the class name.
        return "ApiErrorResponse(errorMessage=" + this.errorMessage + ")";
    }
}
