/*
 * Declares three Retrofit POST calls. Each is sent to a full URL passed in at call time, with a
 * string-to-string map as the body. They differ only in the response type, which is wrapped in
 * ApiResponse inside LiveData.
 */
package api;

import androidx.lifecycle.LiveData;

import app.api.GenericResponse;
import app.network.resource.ApiResponse;

import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.Url;

import credit.DrareRexData;
import credit.DrareRexList;

import java.util.HashMap;

public interface VasRequests {

    @POST
    LiveData<ApiResponse<GenericResponse>> fetchVasDetails(@Url String url, @Body HashMap<String, String> requestMap);

    @POST
    LiveData<ApiResponse<DrareRexList>> fetchVasQueue(@Url String url, @Body HashMap<String, String> requestMap);

    @POST
    LiveData<ApiResponse<DrareRexData>> fetchVasCompletedList(@Url String url, @Body HashMap<String, String> requestMap);
}
