/*
 * Exposes a LiveData of Result<AlprItem> and fills it from an UploadState. Both Success and Retry
 * become a Result.Success wrapping their plate read, and any other state leaves the current value
 * unchanged.
 */
package app.capture;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import app.imageloader.Result;
import app.zentevia.model.AlprItem;

/**
 * Takes the plate read the user edited (Success: an existing read updated, Retry: a read added
 * again) and reports it as saved through result.
 */
public class ItemViewModel extends ViewModel {

    private final MutableLiveData<Result<AlprItem>> result = new MutableLiveData<>();

    public LiveData<Result<AlprItem>> getResult() {
        return result;
    }

    /**
     * setValue must run on the main thread, so submit must be called from it too. Observers of
     * getResult then receive the wrapped read.
     */
    public void submit(UploadState state) {
        if (state instanceof UploadState.Success) {
            result.setValue(new Result.Success<>(((UploadState.Success) state).getLpr()));
        } else if (state instanceof UploadState.Retry) {
            result.setValue(new Result.Success<>(((UploadState.Retry) state).getLpr()));
        }
    }
}
