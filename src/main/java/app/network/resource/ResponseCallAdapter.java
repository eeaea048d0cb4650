package app.network.resource;

import androidx.lifecycle.LiveData;

import java.lang.reflect.Type;

import org.jetbrains.annotations.NotNull;
import retrofit2.Call;
import retrofit2.CallAdapter;

/**
 * Adapts a Call to a LiveData of ApiResponse.
 *
 * @param <R> the type of response from the Api
 */
public final class ResponseCallAdapter<R> implements CallAdapter<R, LiveData<ApiResponse<R>>> {

    /**
     * This is the body type Retrofit converts to, the R in LiveData<ApiResponse<R>>, not the whole
     * return type.
     */
    private final Type responseType;

    public ResponseCallAdapter(Type responseType) {
        this.responseType = responseType;
    }

    @Override
    public Type responseType() {
        return this.responseType;
    }

    @NotNull
    @Override
    public LiveData<ApiResponse<R>> adapt(@NotNull Call<R> call) {
        // Nothing is executed here; the call starts when the LiveData first becomes active.
        return new ResponseLiveData<>(call);
    }
}
