package app.userx.core;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

/**
 * Converts values of T to and from JSON through JsonWriter and JsonReader.
 */
public abstract class TypeAdapter2<T> {
    public abstract void write(JsonWriter writer, T value);

    public abstract T read(JsonReader reader);
}
