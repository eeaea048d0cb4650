package app.json;

import java.lang.reflect.Type;

/**
 * Builds a JsonNode from a T value, given its Type and TypeToken.
 */
public interface AdapterFactory<T> {
    JsonNode create(T t, Type type, TypeToken typeToken);
}
