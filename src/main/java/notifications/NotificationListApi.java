/*
 * Retrofit interface whose one call takes its URL per request instead of from the annotation. The
 * configured converter serializes the map as the body, and the LiveData return type needs a
 * matching call adapter.
 */
package notifications;

import androidx.lifecycle.LiveData;

import java.util.HashMap;

import app.network.resource.ApiResponse;
import notification.NotificationListResponse;
import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.Url;

/**
 * Retrofit service for the user's notification list: posts the request fields to the full URL and
 * delivers the reply wrapped in ApiResponse inside LiveData.
 */
public interface NotificationListApi {

    @POST
    LiveData<ApiResponse<NotificationListResponse>> request(@Url String url, @Body HashMap<String, String> body);
}
