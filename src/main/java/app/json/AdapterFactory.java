package app.json;

import com.google.gson.JsonElement;
import com.google.gson.JsonSerializationContext;

import java.lang.reflect.Type;

/**
 * Builds a JsonElement from a T value, given its Type and the serialization context.
 */
public interface AdapterFactory<T> {
    JsonElement create(T t, Type type, JsonSerializationContext typeToken);
}
