package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Locale;

/**
 * The stub server's data: the seed file (stubs/server/seed.json) loaded into memory, then changed
 * by the requests. Each top-level array of the seed is a table of JSON rows ("users", "clients",
 * "yards", "dealers", "mmv", "locations", "leads", ...); a route may start a new table by naming
 * it. Files named seed-*.json beside the seed add their tables' rows to it (one file an area), and
 * the members of their objects to the seed's objects of the same name ("formSets", "fieldLists").
 * The PNG images under storage/ beside it (the clients' logos) are the object storage's first
 * objects, keyed by their path there. Nothing is written back to disk: a new server starts from
 * the seed again.
 */
public class Store {

    private final JsonObject root;
    private final Map<String, StoredObject> objects = new HashMap<>();

    public Store(Path seed) throws IOException {
        root = Json.parse(new String(Files.readAllBytes(seed), StandardCharsets.UTF_8));
        Path dir = seed.toAbsolutePath().getParent();
        try (java.util.stream.Stream<Path> more = Files.list(dir)) {
            for (Path part : (Iterable<Path>) more.sorted()::iterator) {
                if (!part.getFileName().toString().matches("seed-.*\\.json")) continue;
                JsonObject add = Json.parse(new String(Files.readAllBytes(part), StandardCharsets.UTF_8));
                for (Map.Entry<String, JsonElement> e : add.entrySet()) {
                    if (e.getValue().isJsonArray()) table(e.getKey()).addAll(e.getValue().getAsJsonArray());
                    else if (e.getValue().isJsonObject() && root.get(e.getKey()) != null && root.get(e.getKey()).isJsonObject()) {
                        for (Map.Entry<String, JsonElement> m : e.getValue().getAsJsonObject().entrySet()) section(e.getKey()).add(m.getKey(), m.getValue());
                    } else root.add(e.getKey(), e.getValue());
                }
            }
        }
        Path storage = dir.resolve("storage");
        if (Files.isDirectory(storage)) {
            try (java.util.stream.Stream<Path> files = Files.walk(storage)) {
                for (Path file : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator) {
                    objects.put(storage.relativize(file).toString().replace('\\', '/'), new StoredObject(Files.readAllBytes(file), "image/png"));
                }
            }
        }
    }

    public JsonObject root() {
        return root;
    }

    /** The table of that name (created empty when the seed has none). */
    public JsonArray table(String name) {
        JsonElement e = root.get(name);
        if (e == null || !e.isJsonArray()) {
            e = new JsonArray();
            root.add(name, e);
        }
        return e.getAsJsonArray();
    }

    public List<JsonObject> rows(String name) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonElement e : table(name)) {
            if (e.isJsonObject()) rows.add(e.getAsJsonObject());
        }
        return rows;
    }

    /** The first row whose member key equals value (ignoring case), or null. */
    public JsonObject find(String table, String key, String value) {
        if (value == null) return null;
        for (JsonObject row : rows(table)) {
            if (Json.str(row, key).equalsIgnoreCase(value.trim())) return row;
        }
        return null;
    }

    public JsonObject section(String name) {
        JsonElement e = root.get(name);
        if (e == null || !e.isJsonObject()) {
            e = new JsonObject();
            root.add(name, e);
        }
        return e.getAsJsonObject();
    }

    public JsonObject user(String userId) {
        return find("users", "userID", userId);
    }

    public JsonObject client(String clientId) {
        return find("clients", "clientID", clientId);
    }

    public JsonObject client(int clientId) {
        return client(String.valueOf(clientId));
    }

    /** The yard a yard user works in (users carry yard_code), or null. */
    public JsonObject yardOf(JsonObject user) {
        return user == null ? null : find("yards", "yard_code", Json.str(user, "yard_code"));
    }

    /** The client ids the user works for, in the seed's order. */
    public List<String> clientIdsOf(JsonObject user) {
        List<String> ids = new ArrayList<>();
        for (JsonElement e : Json.list(user, "clients")) ids.add(e.getAsString());
        return ids;
    }

    /** Object storage (the S3 stand-in): "bucket/key" to the stored bytes. */
    public Map<String, StoredObject> objects() {
        return objects;
    }

    /** One stored object. */
    public static class StoredObject {
        public final byte[] bytes;
        public final String contentType;

        public StoredObject(byte[] bytes, String contentType) {
            this.bytes = bytes;
            this.contentType = contentType;
        }
    }

    /** A new id "prefix + number" from a counter kept in the store's "counters" section. */
    public String nextId(String counter, String prefix) {
        JsonObject counters = section("counters");
        int n = Json.num(counters, counter) + 1;
        counters.addProperty(counter, n);
        return prefix + n;
    }

    public static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).format(new Date());
    }

    public static String today() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(new Date());
    }
}
