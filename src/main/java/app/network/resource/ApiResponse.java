/*
 * Converts Retrofit results into one of three response kinds: SuccessResponse with a body,
 * EmptyResponse when a successful call has no usable body, and ErrorResponse with a message.
 * Subclasses are built through the public marker constructor, and the companion holds the two
 * factory methods.
 */
package app.network.resource;

import java.io.IOException;

import kotlin.jvm.internal.DefaultConstructorMarker;
import okhttp3.ResponseBody;
import org.jetbrains.annotations.NotNull;
import retrofit2.Response;

/**
 * Common class used by API responses.
 *
 * @param <T> the type of the response object
 */
public abstract class ApiResponse<T> {

    @NotNull
    public static final ApiResponseCompanion Companion = new ApiResponseCompanion(null);

    private ApiResponse() {
    }

    /**
     * Subclasses pass null here; the marker parameter only gives this constructor a signature
     * distinct from the private one.
     */
    public ApiResponse(DefaultConstructorMarker marker) {
        this();
    }

    public static final class ApiResponseCompanion {

        private ApiResponseCompanion() {
        }

        public ApiResponseCompanion(DefaultConstructorMarker marker) {
            this();
        }

        @NotNull
        public final <T> ErrorResponse<T> fromError(@NotNull Throwable error) {
            // A throwable with no message becomes "unknown error".
            String message = error.getMessage();
            if (message == null) {
                message = "unknown error";
            }

            return new ErrorResponse<>(message);
        }

        @NotNull
        public final <T> ApiResponse<T> fromResponse(@NotNull Response<T> response) {
            if (response.isSuccessful()) {
                T body = response.body();
                // A successful reply with a null body or status 204 becomes EmptyResponse.
                if (body != null && response.code() != 204) {
                    return response.code() == 401 ? new ErrorResponse<T>("401 Unauthorized. Token may be invalid.") : new SuccessResponse<T>(body);
                } else {
                    return new EmptyResponse<>();
                }
            } else {
                ResponseBody errorBody = response.errorBody();
                String msg;
                try {
                    msg = errorBody != null ? errorBody.string() : null;
                } catch (IOException e) {
                    // A failure reading the error body is passed on unchecked
                    throw new RuntimeException(e);
                }
                // An empty or absent error body falls back to the HTTP status message, and to
                // "unknown error" if that is null too.
                if (msg == null || msg.length() == 0) {
                    msg = response.message();
                }
                return new ErrorResponse<>(msg == null ? "unknown error" : msg);
            }
        }
    }

}
