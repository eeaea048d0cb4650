package app.network;

import java.net.HttpURLConnection;
import java.net.URL;

import sb.s_2;
import sb.t_2;

import y1.f_2;

public class ClientHttpStack extends f_2 {
    private final t_2 client;

    public ClientHttpStack() {
        this(new s_2());
    }

    public ClientHttpStack(s_2 client) {
        if (client == null) {
            throw new NullPointerException("Client must not be null.");
        }
        this.client = new t_2(client);
    }

    @Override
    protected HttpURLConnection c(URL url) {
        return client.b(url);
    }
}
