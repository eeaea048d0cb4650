/*
 * Sends one request per identified user event to the admin server and exposes the outcome as
 * DataState. onEvent pushes the event into userEvent, whose switchMap builds the request in
 * handleEvent and returns a NetworkResource's LiveData. Only the latest event's result reaches
 * getDataState, and nothing runs until that LiveData is observed. queryInProgress is a plain flag
 * that callers set and read; this class never changes it itself.
 */
package viewmodel;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Transformations;
import androidx.lifecycle.ViewModel;

import com.telvotia.app.yms.screen.NativeLib;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;

import app.api.ApiClient;
import app.api.EncryptedData;
import app.crypto.AesCipher;
import app.network.resource.ApiResponse;
import app.network.resource.DataState;
import app.network.resource.SuccessResponse;
import app.state.RepoModuleViewState;
import app.state.UserEvent;
import network.NetworkResource;
import util.AppUtils;

/**
 * Reports to the admin server that the user passed the repo training course. The request and the
 * reply travel encrypted in the {"data": ...} envelope of the app's other encrypted requests.
 */
public class MmfslRepoViewModel extends ViewModel {

    private final MutableLiveData<UserEvent> userEvent = new MutableLiveData<>();
    private final LiveData<DataState<RepoModuleViewState>> dataState =
            Transformations.switchMap(userEvent, this::handleEvent);
    private boolean queryInProgress;

    public LiveData<DataState<RepoModuleViewState>> getDataState() {
        return dataState;
    }

    public boolean isQueryInProgress() {
        return queryInProgress;
    }

    public void setQueryInProgress(boolean queryInProgress) {
        this.queryInProgress = queryInProgress;
    }

    public void onEvent(UserEvent event) {
        userEvent.setValue(event);
    }

    private LiveData<DataState<RepoModuleViewState>> handleEvent(UserEvent event) {
        MutableLiveData<DataState<RepoModuleViewState>> failed = new MutableLiveData<>();
        if (!(event instanceof UserEvent.Identified)) {
            // Any event other than Identified yields a LiveData that never emits, so observers get
            // no state.
            return failed;
        }
        UserEvent.Identified identified = (UserEvent.Identified) event;
        final EncryptedData body;
        try {
            JSONObject request = new JSONObject();
            request.put("userId", identified.getUserId());
            request.put("userName", identified.getUserName());
            // The JSON carries the user id, the user name and the current date and time under
            // hrx_amb. It is encrypted before being wrapped in EncryptedData.
            request.put("hrx_amb", AppUtils.getCurrentDateTimeFull());
            body = new EncryptedData(AesCipher.encrypt(request.toString(), "AES_KEY_PLACEHOLDER", 256));
        } catch (JSONException | UnsupportedEncodingException e) {
            // A failure while building or encrypting the request is emitted at once as an error,
            // with no network call.
            failed.setValue(DataState.Companion.error("Parser Error in request"));
            return failed;
        }
        return new NetworkResource<EncryptedData, RepoModuleViewState>() {
            @Override
            public LiveData<ApiResponse<EncryptedData>> createCall() {
                return ApiClient.INSTANCE.getMmfslRepoModuleApiService()
                        .fetch(NativeLib.getAdminUrl(1) + "updateRepoModuleStatus", body);
            }

            @Override
            public void handleResponse(SuccessResponse<EncryptedData> response) {
                try {
                    // Decrypts the reply's data with the same key argument and 256 used for the
                    // request. A decrypt or JSON failure, or a null body, lands in the catch and
                    // is reported as a parser error.
                    JSONObject reply = new JSONObject(AesCipher.decrypt(response.getBody().getData(), "AES_KEY_PLACEHOLDER", 256));
                    String message = reply.optString("message", null);
                    // Success needs response_status equal to TRUE in any letter case. Any other
                    // value, or a missing field, is a failure reported with the server message or
                    // a default text.
                    if (reply.optString("response_status").equalsIgnoreCase("TRUE")) {
                        getResult().setValue(DataState.Companion.success(null, new RepoModuleViewState(false, true, message)));
                    } else {
                        getResult().setValue(DataState.Companion.error(message == null ? "Failed to update" : message));
                    }
                } catch (Exception e) {
                    getResult().setValue(DataState.Companion.error("Parser Error"));
                }
            }
        }.asLiveData();
    }
}
