package stubs.server;

import app.crypto.AesCipher;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * One request as the routes see it. The body is read in the three forms the app sends: a form
 * (FormRequestTask), a JSON object (JsonRequestTask, Retrofit), or the encrypted envelope
 * {"data": AesCipher.encrypt(json, KEY, 256)} that JsonRequestTask sends when its encrypt flag is
 * set; the envelope is opened here, and {@link #encrypted()} tells Reply to seal the answer the
 * same way. Query parameters (GET) are read too. {@link #param} looks in all of them.
 */
public class Call {

    /** The key JsonRequestTask passes to AesCipher for the {"data": ...} envelope. */
    public static final String KEY = "AES_KEY_PLACEHOLDER";

    public final String method;
    public final String path;
    private final HttpExchange exchange;
    private final Store store;
    private final byte[] raw;
    private final JsonObject params = new JsonObject();
    private final JsonObject query = new JsonObject();
    private boolean encrypted;

    Call(HttpExchange exchange, Store store, String path) throws IOException {
        this.exchange = exchange;
        this.store = store;
        this.method = exchange.getRequestMethod().toUpperCase();
        this.path = path;
        try (InputStream in = exchange.getRequestBody()) {
            this.raw = in.readAllBytes();
        }
        readForm(exchange.getRequestURI().getRawQuery(), query);
        readBody();
    }

    private void readBody() {
        String type = header("Content-Type").toLowerCase();
        if (raw.length == 0 || type.startsWith("multipart/")) return;
        String text = new String(raw, StandardCharsets.UTF_8).trim();
        if (type.contains("x-www-form-urlencoded")) {
            readForm(text, params);
        } else if (text.startsWith("{")) {
            JsonObject body = Json.parse(text);
            JsonElement data = body.get("data");
            if (body.size() == 1 && data != null && data.isJsonPrimitive() && data.getAsJsonPrimitive().isString()) {
                JsonObject opened = open(data.getAsString());
                if (opened != null) {
                    body = opened;
                    encrypted = true;
                }
            }
            for (Map.Entry<String, JsonElement> e : body.entrySet()) params.add(e.getKey(), e.getValue());
        }
    }

    /** The JSON object sealed in an envelope's "data", or null when it holds none. */
    private static JsonObject open(String sealed) {
        try {
            String text = AesCipher.decrypt(sealed, KEY, 256);
            return text != null && text.trim().startsWith("{") ? Json.parse(text) : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static void readForm(String text, JsonObject into) {
        if (text == null || text.isEmpty()) return;
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.add(URLDecoder.decode(key, StandardCharsets.UTF_8), new JsonPrimitive(URLDecoder.decode(value, StandardCharsets.UTF_8)));
        }
    }

    /** The named parameter from the body (form, JSON or opened envelope), else the query; "" when absent. */
    public String param(String name) {
        return params.has(name) ? Json.str(params, name) : Json.str(query, name);
    }

    /** The first of these parameter names that the request carries (callers spell some keys several ways). */
    public String param(String... names) {
        for (String n : names) {
            if (params.has(n) || query.has(n)) return param(n);
        }
        return "";
    }

    /** The body as a JSON object (form fields as strings; nested arrays kept). */
    public JsonObject body() {
        return params;
    }

    public byte[] raw() {
        return raw;
    }

    public boolean encrypted() {
        return encrypted;
    }

    public String header(String name) {
        String v = exchange.getRequestHeaders().getFirst(name);
        return v == null ? "" : v;
    }

    public Store store() {
        return store;
    }

    /** This server's address as the app reached it, e.g. "http://127.0.0.1:8099/". */
    public String server() {
        String host = header("Host");
        if (host.isEmpty()) host = "127.0.0.1:" + exchange.getLocalAddress().getPort();
        return "http://" + host + "/";
    }

    /** A deep copy of a seed value with every "{server}" in its strings replaced by {@link #server()}. */
    public JsonElement expand(JsonElement value) {
        String text = value.toString().replace("{server}/", server()).replace("{server}", server());
        return com.google.gson.JsonParser.parseString(text);
    }

    /** One part of a multipart/form-data body: its file name and bytes (null when absent). */
    public Part part(String name) {
        String type = header("Content-Type");
        int b = type.indexOf("boundary=");
        if (b < 0) return null;
        String boundary = "--" + type.substring(b + 9).replace("\"", "").trim();
        String body = new String(raw, StandardCharsets.ISO_8859_1);
        for (String chunk : body.split(java.util.regex.Pattern.quote(boundary))) {
            int headEnd = chunk.indexOf("\r\n\r\n");
            if (headEnd < 0) continue;
            String head = chunk.substring(0, headEnd);
            if (!head.contains("name=\"" + name + "\"")) continue;
            String file = "";
            int f = head.indexOf("filename=\"");
            if (f >= 0) file = head.substring(f + 10, head.indexOf('"', f + 10));
            String content = chunk.substring(headEnd + 4);
            if (content.endsWith("\r\n")) content = content.substring(0, content.length() - 2);
            return new Part(file, content.getBytes(StandardCharsets.ISO_8859_1));
        }
        return null;
    }

    /** A multipart part. */
    public static class Part {
        public final String fileName;
        public final byte[] bytes;

        Part(String fileName, byte[] bytes) {
            this.fileName = fileName;
            this.bytes = bytes;
        }
    }
}
