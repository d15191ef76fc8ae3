package app.userx.core;

import java.lang.reflect.Type;

/**
 * Turns a value of type T into a JsonElement2, with the context passed along for nested values.
 */
public interface JsonDeserializer3<T> {
    JsonElement2 deserialize(T json, Type typeOfT, JsonDeserializer2 context);
}
