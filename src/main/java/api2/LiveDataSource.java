package api2;

import androidx.lifecycle.LiveData;

import app.api.EncryptedData;
import app.network.resource.ApiResponse;

import ce.a_2;
import ce.o_2;
import ce.y_2;

/**
 * Sends an encrypted request to the given URL; the encrypted response arrives through LiveData.
 */
public interface LiveDataSource {
    @o_2
    LiveData<ApiResponse<EncryptedData>> fetch(@y_2 String url, @a_2 EncryptedData request);
}
