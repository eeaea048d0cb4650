/*
 * Base for reading and writing one type through Gson's streaming reader and writer. Subclasses
 * supply read and write. nullSafe wraps an adapter so that JSON null maps to Java null in both
 * directions. toJsonTree reuses write to build an in-memory element instead of text.
 */
package app.json;

import java.io.IOException;

import com.google.gson.JsonElement;
import com.google.gson.JsonIOException;
import com.google.gson.internal.bind.JsonTreeWriter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

public abstract class ValueAdapter<T> {
    public final ValueAdapter<T> nullSafe() {
        return new ValueAdapter<T>() {
            @Override
            public T read(JsonReader in) throws IOException {
                // Consumes the null token itself, so the wrapped read only ever sees non-null
                // input.
                if (in.peek() == JsonToken.NULL) {
                    in.skipValue();
                    return null;
                }
                return ValueAdapter.this.read(in);
            }

            @Override
            public void write(JsonWriter out, T value) throws IOException {
                if (value == null) {
                    out.nullValue();
                } else {
                    ValueAdapter.this.write(out, value);
                }
            }
        };
    }

    public abstract T read(JsonReader tokenReader) throws IOException;

    /**
     * Writes value into an in-memory JsonTreeWriter and returns the built tree. An IOException is
     * rethrown as JsonIOException.
     */
    public final JsonElement toJsonTree(T value) {
        try {
            // keeps the IOException handler reachable for the compiler
            if (false) {
                throw (IOException) null;
            }
            // get returns the element that write produced, so write must emit one complete value.
            JsonTreeWriter jsonWriter = new JsonTreeWriter();
            write(jsonWriter, value);
            return jsonWriter.get();
        } catch (IOException e) {
            throw new JsonIOException(e);
        }
    }

    public abstract void write(JsonWriter tokenWriter, T t) throws IOException;
}
