/*
 * Bridges a LiveData service call to a MediatorLiveData of DataState. asLiveData emits loading,
 * subscribes once to the LiveData from createCall, and on its first reply detaches and routes it.
 * A success goes to the subclass's handleResponse, which must set the state itself through
 * getResult. Error and empty replies become error states here.
 */
package network;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;

import app.network.resource.ApiResponse;
import app.network.resource.DataState;
import app.network.resource.EmptyResponse;
import app.network.resource.ErrorResponse;
import app.network.resource.SuccessResponse;

/**
 * One network request turned into view states: loading first, then what handleResponse makes of
 * a successful reply, or an error message. The request is made when asLiveData is first called,
 * on the main thread, so a subclass's fields are set by then.
 *
 * @param <ResponseObject> the reply type of the service call
 * @param <ViewStateType>  the view state handed to the screen
 */
public abstract class NetworkResource<ResponseObject, ViewStateType> {

    private final MediatorLiveData<DataState<ViewStateType>> result = new MediatorLiveData<>();
    /**
     * Stops a second call to asLiveData from issuing another request; later calls return the same
     * result object.
     */
    private boolean started;

    public abstract LiveData<ApiResponse<ResponseObject>> createCall();

    public abstract void handleResponse(SuccessResponse<ResponseObject> response);

    public final MediatorLiveData<DataState<ViewStateType>> getResult() {
        return result;
    }

    public final LiveData<DataState<ViewStateType>> asLiveData() {
        if (!started) {
            started = true;
            result.setValue(DataState.Companion.loading(true));
            final LiveData<ApiResponse<ResponseObject>> apiResponse = createCall();
            result.addSource(apiResponse, response -> {
                // Removing the source first means only the first reply is handled, even if the
                // call's LiveData emits again.
                result.removeSource(apiResponse);
                handleNetworkCall(response);
            });
        }
        return result;
    }

    private void handleNetworkCall(ApiResponse<ResponseObject> response) {
        if (response instanceof SuccessResponse) {
            // No value is set here for a success; if handleResponse sets none, observers keep
            // seeing the loading state.
            handleResponse((SuccessResponse<ResponseObject>) response);
        } else if (response instanceof ErrorResponse) {
            result.setValue(DataState.Companion.error(((ErrorResponse<ResponseObject>) response).getErrorMessage()));
        } else if (response instanceof EmptyResponse) {
            // An empty reply is reported as an error with a fixed message, not as an empty
            // success.
            result.setValue(DataState.Companion.error("HTTP 204. Returned nothing."));
        }
    }
}
