package app.network.resource;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;

import java.util.concurrent.atomic.AtomicBoolean;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * LiveData that enqueues its call once, when it first becomes active, and emits the resulting ApiResponse.
 *
 * @param <R> the type of response from the Api
 */
public final class ResponseLiveData<R> extends LiveData<ApiResponse<R>> {

    final Call<R> call;
    private AtomicBoolean started = new AtomicBoolean(false);

    ResponseLiveData(Call<R> call) {
        this.call = call;
    }

    @Override
    protected void onActive() {
        super.onActive();
        // compareAndSet makes the call enqueue once only, even if observers leave and return.
        // Later observers get the stored value.
        if (this.started.compareAndSet(false, true)) {
            Call<R> callCopy = this.call;
            callCopy.enqueue(new Callback<R>() {
                @Override
                public void onResponse(@NonNull Call<R> call, @NonNull Response<R> response) {
                    // A call adapter of its own gets Retrofit's callbacks on the HTTP thread, so
                    // the result is posted to the main thread.
                    setResult(ApiResponse.Companion.fromResponse(response));
                }

                @Override
                public void onFailure(@NonNull Call<R> call, @NonNull Throwable throwable) {
                    setResult(ApiResponse.Companion.fromError(throwable));
                }
            });
        }

    }

    private final void setResult(ApiResponse<R> response) {
        this.postValue(response);
    }
}
