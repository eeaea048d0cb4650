package stubs.server;

import app.crypto.AesCipher;

import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A route's answer. {@link #json} answers in the request's own envelope (sealed in {"data": ...}
 * when the request came sealed); {@link #plain} always answers open JSON (the master routes whose
 * callers send sealed and read open: mmv, masterLocation, the *fields templates); {@link #bytes}
 * answers raw bytes (object storage).
 */
public class Reply {

    final int status;
    final String contentType;
    final byte[] bytes;
    final JsonObject json;
    final boolean plain;
    final Map<String, String> headers = new LinkedHashMap<>();

    private Reply(int status, String contentType, byte[] bytes, JsonObject json, boolean plain) {
        this.status = status;
        this.contentType = contentType;
        this.bytes = bytes;
        this.json = json;
        this.plain = plain;
    }

    public static Reply json(JsonObject body) {
        return new Reply(200, "application/json; charset=utf-8", null, body, false);
    }

    public static Reply plain(JsonObject body) {
        return new Reply(200, "application/json; charset=utf-8", null, body, true);
    }

    public static Reply status(int status, JsonObject body) {
        return new Reply(status, "application/json; charset=utf-8", null, body, true);
    }

    public static Reply bytes(int status, String contentType, byte[] bytes) {
        return new Reply(status, contentType, bytes, null, true);
    }

    public Reply header(String name, String value) {
        headers.put(name, value);
        return this;
    }

    byte[] body(Call call) throws Exception {
        if (json == null) return bytes == null ? new byte[0] : bytes;
        String text = Json.GSON.toJson(json);
        if (call != null && call.encrypted() && !plain) {
            text = Json.GSON.toJson(Json.obj("data", AesCipher.encrypt(text, Call.KEY, 256)));
        }
        return text.getBytes(StandardCharsets.UTF_8);
    }
}
