/*
 * Declares a Retrofit POST to a caller-given URL that sends an EncryptedData body and returns the
 * ApiResponse-wrapped reply as LiveData.
 */
package api2;

import androidx.lifecycle.LiveData;

import app.api.EncryptedData;
import app.network.resource.ApiResponse;

import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.Url;

public interface LiveDataSource {
    @POST
    LiveData<ApiResponse<EncryptedData>> fetch(@Url String url, @Body EncryptedData request);
}
