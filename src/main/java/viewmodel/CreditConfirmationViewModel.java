/*
 * Turns actions from the credit confirmation fragments into admin-server calls and keeps the
 * results in LiveData. handleAction feeds the action LiveData, whose switchMap routes each action
 * to a list-page or details request. submit feeds collectAction, whose switchMap sends the
 * re-upload. viewState holds the shared DrareRexViewState, which currentState reads and the
 * setters update. Requests run only while getDataState or getUploadStatus is observed, because
 * switchMap starts its source only when active.
 */
package viewmodel;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Transformations;
import androidx.lifecycle.ViewModel;

import com.telvotia.app.yms.screen.NativeLib;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import api.VasRequests;
import app.api.ApiClient;
import app.api.GenericResponse;
import app.drarerex.DrareRexAction;
import app.drarerex.DrareRexListFields;
import app.drarerex.DrareRexReuploadFields;
import app.drarerex.DrareRexViewState;
import app.network.resource.ApiResponse;
import app.network.resource.DataState;
import app.network.resource.SuccessResponse;
import credit.DrareRexData;
import credit.DrareRexItem;
import credit.DrareRexList;
import network.NetworkResource;

/**
 * State of the credit confirmation screens, shared by the list, details and re-upload fragments of
 * one activity. Actions go to the admin server: HistoryRequest loads the next page of the list,
 * DetailRequest one record, CollectAction (through submit) the re-upload of a rejected credit.
 */
public class CreditConfirmationViewModel extends ViewModel {

    private final MutableLiveData<DrareRexAction> action = new MutableLiveData<>();
    private final MutableLiveData<DrareRexAction.CollectAction> collectAction = new MutableLiveData<>();
    private final MutableLiveData<DrareRexViewState> viewState = new MutableLiveData<>();
    private final MutableLiveData<DrareRexViewState> creditUpdateState = new MutableLiveData<>();
    /**
     * Each new action swaps in the LiveData of its own request. A request still running when the
     * next action arrives is no longer observed, so its result never reaches dataState.
     */
    private final LiveData<DataState<DrareRexViewState>> dataState =
            Transformations.switchMap(action, this::handleActionEvent);
    /**
     * Works the same way for re-uploads: only the latest CollectAction's result is delivered.
     */
    private final LiveData<DataState<DrareRexViewState>> uploadStatus =
            Transformations.switchMap(collectAction, this::submitCollection);

    public LiveData<DataState<DrareRexViewState>> getDataState() {
        return dataState;
    }

    public LiveData<DrareRexViewState> getViewState() {
        return viewState;
    }

    public LiveData<DataState<DrareRexViewState>> getUploadStatus() {
        return uploadStatus;
    }

    public LiveData<DrareRexViewState> getCreditUpdateState() {
        return creditUpdateState;
    }

    /**
     * A page request is dropped while a page is loading or after the last page.
     */
    public void handleAction(DrareRexAction drareRexAction) {
        // Only a HistoryRequest is checked, against the in-progress and exhausted flags that
        // loadListPage keeps on the list fields. Every other action always passes through.
        if (drareRexAction instanceof DrareRexAction.HistoryRequest) {
            DrareRexListFields listFields = currentState().getDrareRexListFields();
            if (listFields.isQueryInProgress() || listFields.isQueryExhausted()) {
                return;
            }
        }
        // setValue requires the main thread, so handleAction and submit must be called from it.
        action.setValue(drareRexAction);
    }

    public void submit(DrareRexAction.CollectAction collect) {
        collectAction.setValue(collect);
    }

    /**
     * The proof image link of the record shown, or null while none is loaded.
     */
    public String getImageUrl() {
        DrareRexData data = currentState().getDrareRexData();
        return data == null ? null : data.getProof();
    }

    public void setDrareRexData(DrareRexData drareRexData) {
        // Changes the current state object in place and sets it again so that viewState observers
        // fire. With no state yet, a new one is created and stored.
        DrareRexViewState state = currentState();
        state.setDrareRexData(drareRexData);
        viewState.setValue(state);
    }

    public void updateReuploadFields(DrareRexReuploadFields reuploadFields) {
        // Writes into the object viewState holds, but publishes it only on creditUpdateState.
        // viewState observers get no notice, even though the object they hold has changed.
        DrareRexViewState state = currentState();
        state.setDrareRexReuploadFields(reuploadFields);
        creditUpdateState.setValue(state);
    }

    /**
     * Starts the list again from its first page.
     */
    public void resetListFields() {
        DrareRexViewState state = currentState();
        // Only the list fields are replaced; the shown record and the re-upload fields carry over
        // into the new state.
        viewState.setValue(state.copy(new DrareRexListFields(), state.getDrareRexData(), state.getDrareRexReuploadFields()));
    }

    private DrareRexViewState currentState() {
        // Never returns null. Before anything is published it returns a new empty state without
        // storing it, so changes made to that object are kept only if the caller sets it.
        DrareRexViewState state = viewState.getValue();
        return state == null ? new DrareRexViewState() : state;
    }

    private VasRequests service() {
        return ApiClient.INSTANCE.getDrareRexApiService();
    }

    private LiveData<DataState<DrareRexViewState>> handleActionEvent(DrareRexAction drareRexAction) {
        if (drareRexAction instanceof DrareRexAction.HistoryRequest) {
            return loadListPage((DrareRexAction.HistoryRequest) drareRexAction);
        } else if (drareRexAction instanceof DrareRexAction.DetailRequest) {
            return loadDetails((DrareRexAction.DetailRequest) drareRexAction);
        }
        // Any other action gets a LiveData that never emits, so dataState stays silent for it.
        return new MutableLiveData<>();
    }

    private LiveData<DataState<DrareRexViewState>> loadListPage(DrareRexAction.HistoryRequest request) {
        // listFields is the object inside the current state; the flag is set on it in place, which
        // is what handleAction sees while this page loads.
        final DrareRexListFields listFields = currentState().getDrareRexListFields();
        listFields.setQueryInProgress(true);
        final HashMap<String, String> body = new HashMap<>();
        body.put("userId", request.getUserId());
        body.put("fromDate", request.getFromDate());
        body.put("filterType", request.getFilterType());
        // The page number is read before the call; handleResponse stores page + 1 in the new list
        // fields.
        body.put("page", String.valueOf(listFields.getPage()));
        LiveData<DataState<DrareRexViewState>> result = new NetworkResource<DrareRexList, DrareRexViewState>() {
            @Override
            public LiveData<ApiResponse<DrareRexList>> createCall() {
                return service().fetchVasQueue(NativeLib.getAdminUrl(1) + "creditConfirmationList", body);
            }

            @Override
            public void handleResponse(SuccessResponse<DrareRexList> response) {
                DrareRexList reply = response.getBody();
                // A missing or false status ends paging. The exhausted flag is set on the same
                // listFields, the state is republished, and an error is emitted with the server's
                // message or a default text.
                if (!Boolean.TRUE.equals(reply.getStatus())) {
                    listFields.setQueryExhausted(true);
                    viewState.setValue(currentState());
                    getResult().setValue(DataState.Companion.error(reply.getMessage() == null ? "No records found" : reply.getMessage()));
                    return;
                }
                // Page 1 starts a new list; any later page appends to a copy of the items loaded
                // so far. Example: on page 2, with 10 items held and 10 returned, items holds 20.
                List<DrareRexItem> items = listFields.getPage() == 1 ? new ArrayList<>() : new ArrayList<>(listFields.getDrareRexList());
                if (reply.getDrareRexList() != null) {
                    items.addAll(reply.getDrareRexList());
                }
                // Without a total from the server, total equals items.size(), so this page counts
                // as the last. Example: total 25 with 20 items keeps paging; a next page of 5
                // gives 25 ≥ 25 and marks the list exhausted.
                int total = reply.getTotalCount() == null ? items.size() : reply.getTotalCount();
                int unread = reply.getUnreadCount() == null ? 0 : reply.getUnreadCount();
                // The new fields store page + 1 as the next page and false for in-progress.
                // Exhausted is set when the reply held no items or the total is reached.
                DrareRexListFields updated = new DrareRexListFields(items, unread, total, listFields.getPage() + 1, false,
                        reply.getDrareRexList() == null || reply.getDrareRexList().isEmpty() || items.size() >= total);
                DrareRexViewState state = currentState();
                DrareRexViewState newState = state.copy(updated, state.getDrareRexData(), state.getDrareRexReuploadFields());
                viewState.setValue(newState);
                getResult().setValue(DataState.Companion.success(null, newState));
            }
        }.asLiveData();
        // Clears the in-progress flag on listFields once a non-loading state, success or error,
        // passes through, so the next HistoryRequest is accepted. This runs only while the mapped
        // LiveData is observed.
        return Transformations.map(result, state -> {
            if (!state.isLoading()) {
                listFields.setQueryInProgress(false);
            }
            return state;
        });
    }

    private LiveData<DataState<DrareRexViewState>> loadDetails(DrareRexAction.DetailRequest request) {
        DrareRexViewState state = currentState();
        // Before the request, the shown record is cleared, so getImageUrl returns null.
        // creditUpdateState is reset to an empty state, so an earlier record's re-upload result is
        // not shown.
        viewState.setValue(state.copy(state.getDrareRexListFields(), null, state.getDrareRexReuploadFields()));
        creditUpdateState.setValue(new DrareRexViewState());
        final HashMap<String, String> body = new HashMap<>();
        body.put("yardCode", request.getYardCode());
        body.put("id", request.getId());
        return new NetworkResource<DrareRexData, DrareRexViewState>() {
            @Override
            public LiveData<ApiResponse<DrareRexData>> createCall() {
                return service().fetchVasCompletedList(NativeLib.getAdminUrl(1) + "creditConfirmationDetails", body);
            }

            @Override
            public void handleResponse(SuccessResponse<DrareRexData> response) {
                // The loaded record goes only into the emitted state; viewState keeps null data
                // until setDrareRexData is called with it.
                DrareRexViewState current = currentState();
                getResult().setValue(DataState.Companion.success(null,
                        current.copy(current.getDrareRexListFields(), response.getBody(), current.getDrareRexReuploadFields())));
            }
        }.asLiveData();
    }

    private LiveData<DataState<DrareRexViewState>> submitCollection(DrareRexAction.CollectAction collect) {
        final HashMap<String, String> body = new HashMap<>();
        body.put("yardCode", collect.getYardCode());
        body.put("id", collect.getId());
        body.put("collectionType", collect.getCollectionType());
        body.put("collectedAmount", collect.getCollectedAmount());
        body.put("proofUrl", collect.getProofUrl());
        return new NetworkResource<GenericResponse, DrareRexViewState>() {
            @Override
            public LiveData<ApiResponse<GenericResponse>> createCall() {
                return service().fetchVasDetails(NativeLib.getAdminUrl(1) + "creditConfirmationReupload", body);
            }

            @Override
            public void handleResponse(SuccessResponse<GenericResponse> response) {
                GenericResponse reply = response.getBody();
                // The message comes from getMessage, or from getResponseMessage when that is null.
                // On a true status it goes into new DrareRexReuploadFields(true, message) in the
                // emitted state. Otherwise it goes into the error, with a default text when both
                // are null. Neither branch updates viewState or creditUpdateState;
                // updateReuploadFields does that.
                String message = reply.getMessage() != null ? reply.getMessage() : reply.getResponseMessage();
                if (Boolean.TRUE.equals(reply.getStatus())) {
                    DrareRexViewState current = currentState();
                    getResult().setValue(DataState.Companion.success(null, current.copy(current.getDrareRexListFields(),
                            current.getDrareRexData(), new DrareRexReuploadFields(true, message))));
                } else {
                    getResult().setValue(DataState.Companion.error(message == null ? "Failed to update. Try again" : message));
                }
            }
        }.asLiveData();
    }
}
