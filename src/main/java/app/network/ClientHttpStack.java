/*
 * Makes Volley's HurlStack open each HttpURLConnection through OkHttp's OkUrlFactory, so every
 * request queued with this stack uses the wrapped OkHttpClient for transport.
 */
package app.network;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.OkUrlFactory;

import com.android.volley.toolbox.HurlStack;

public class ClientHttpStack extends HurlStack {
    private final OkUrlFactory client;

    public ClientHttpStack() {
        this(new OkHttpClient());
    }

    public ClientHttpStack(OkHttpClient client) {
        if (client == null) {
            throw new NullPointerException("Client must not be null.");
        }
        // One factory per stack; a null client fails here rather than at the first request.
        this.client = new OkUrlFactory(client);
    }

    @Override
    protected HttpURLConnection createConnection(URL url) throws IOException {
        return client.open(url);
    }
}
