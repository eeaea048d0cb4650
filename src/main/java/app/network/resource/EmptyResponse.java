package app.network.resource;

/**
 * A successful response, but without a body.
 */
public final class EmptyResponse<T> extends ApiResponse<T> {

    /**
     * Used for a successful call whose body is null or whose code is 204.
     */
    public EmptyResponse() {
        super(null);
    }
}
