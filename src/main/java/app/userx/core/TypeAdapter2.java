package app.userx.core;

/**
 * Converts values of T to and from JSON through JsonWriter2 and JsonReader2.
 */
public abstract class TypeAdapter2<T> {
    public abstract void write(JsonWriter2 writer, T value);

    public abstract T read(JsonReader2 reader);
}
