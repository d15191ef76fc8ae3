package app.userx.core;

import java.lang.reflect.Type;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonElement;

/**
 * Turns a value of type T into a JsonElement, with the context passed along for nested values.
 */
public interface JsonDeserializer3<T> {
    JsonElement deserialize(T json, Type typeOfT, JsonDeserializationContext context);
}
