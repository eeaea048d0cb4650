/*
 * Lets Retrofit service methods return LiveData of ApiResponse by handing such methods a
 * ResponseCallAdapter built for the inner body type.
 */
package app.network.resource;

import androidx.lifecycle.LiveData;

import java.lang.annotation.Annotation;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import kotlin.jvm.internal.Intrinsics;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import retrofit2.CallAdapter;
import retrofit2.Retrofit;

public final class ResponseCallAdapterFactory extends CallAdapter.Factory {

    @Nullable
    @Override
    public CallAdapter<?, ?> get(@NotNull Type returnType, @NotNull Annotation[] annotations, @NotNull Retrofit retrofit) {
        // Returning null for any other return type lets Retrofit try its other adapter factories.
        if (!Intrinsics.areEqual(getRawType(returnType), LiveData.class)) {
            return null;
        } else {
            // Assumes LiveData is parameterized and takes the upper bound of its first type
            // argument.
            Type observableType = getParameterUpperBound(0, (ParameterizedType) returnType);
            if (!Intrinsics.areEqual(getRawType(observableType), ApiResponse.class)) {
                throw new IllegalArgumentException("type must be a resource");
            } else if (observableType instanceof ParameterizedType) {
                // For LiveData<ApiResponse<User>> the body type is User; LiveData<String> or a raw
                // ApiResponse throws instead.
                Type bodyType = getParameterUpperBound(0, (ParameterizedType) observableType);
                return new ResponseCallAdapter<>(bodyType);
            } else {
                throw new IllegalArgumentException("resource must be parameterized");
            }
        }
    }

}
