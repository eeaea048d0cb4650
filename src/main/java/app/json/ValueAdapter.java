package app.json;

import java.io.IOException;

import jsonstream.TokenReader;
import jsonstream.TokenType;
import jsonstream.TokenWriter;
import jsontree.BufferWriter;

public abstract class ValueAdapter<T> {
    /**
     * The wrapped adapter never sees null. A JSON null reads as null, and a null value writes JSON
     * null.
     */
    public final ValueAdapter<T> nullSafe() {
        return new ValueAdapter<T>() {
            @Override
            public T read(TokenReader in) {
                if (in.peek() == TokenType.NULL) {
                    // The null token must be consumed, or the reader would stay positioned on it.
                    in.skipValue();
                    return null;
                }
                return ValueAdapter.this.read(in);
            }

            @Override
            public void write(TokenWriter out, T value) {
                if (value == null) {
                    out.nullValue();
                } else {
                    ValueAdapter.this.write(out, value);
                }
            }
        };
    }

    public abstract T read(TokenReader tokenReader);

    /**
     * Writes value into an in-memory BufferWriter and returns the built tree. An IOException is
     * rethrown as JsonWrapException.
     */
    public final JsonNode toJsonTree(T value) {
        try {
            // keeps the IOException handler reachable for the compiler
            if (false) {
                throw (IOException) null;
            }
            BufferWriter jsonWriter = new BufferWriter();
            write(jsonWriter, value);
            return jsonWriter.getResult();
        } catch (IOException e) {
            throw new JsonWrapException(e);
        }
    }

    public abstract void write(TokenWriter tokenWriter, T t);
}
