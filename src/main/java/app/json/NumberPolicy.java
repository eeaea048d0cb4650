/*
 * Reads one number token from a JsonReader; implementations choose the Number type returned.
 */
package app.json;

import com.google.gson.stream.JsonReader;

import java.io.IOException;

public interface NumberPolicy {
    Number readNumber(JsonReader tokenReader) throws IOException;
}
