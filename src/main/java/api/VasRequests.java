package api;

import androidx.lifecycle.LiveData;

import app.api.GenericResponse;
import app.network.resource.ApiResponse;

import ce.a_2;
import ce.o_2;
import ce.y_2;

import credit.DrareRexData;
import credit.DrareRexList;

import java.util.HashMap;

/**
 * Each call takes the full endpoint url and a map of string request fields, and returns the reply
 * wrapped in ApiResponse inside LiveData.
 */
public interface VasRequests {

    @o_2
    LiveData<ApiResponse<GenericResponse>> fetchVasDetails(@y_2 String url, @a_2 HashMap<String, String> requestMap);

    @o_2
    LiveData<ApiResponse<DrareRexList>> fetchVasQueue(@y_2 String url, @a_2 HashMap<String, String> requestMap);

    @o_2
    LiveData<ApiResponse<DrareRexData>> fetchVasCompletedList(@y_2 String url, @a_2 HashMap<String, String> requestMap);
}
