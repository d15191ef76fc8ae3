package app.userx.core;

import java.io.EOFException;
import java.io.IOException;

/**
 * Adapts a tree-style serializer and deserializer as a streaming type adapter. Since either of
 * them may be missing, this class looks up a delegate type adapter on demand.
 */
public final class TreeTypeAdapter<T> extends TypeAdapter2<T> {
    public final JsonDeserializer3<T> serializer;
    public final TreeDeserializer<T> deserializer;
    public final Gson2 gson;
    public final TypeToken2<T> typeToken;
    public final TypeAdapterFactory excluder;
    public final SerializationHandler handler = new SerializationHandler();

    /**
     * The delegate is lazily created because it may not be needed.
     */
    public TypeAdapter2<T> delegate;

    public TreeTypeAdapter(JsonDeserializer3<T> serializer, TreeDeserializer<T> deserializer,
                    Gson2 gson, TypeToken2<T> typeToken, TypeAdapterFactory excluder) {
        this.serializer = serializer;
        this.deserializer = deserializer;
        this.gson = gson;
        this.typeToken = typeToken;
        this.excluder = excluder;
    }

    /**
     * With no tree serializer, all writes go to the delegate, including null values.
     */
    @Override public void write(JsonWriter2 out, T value) {
        if (serializer == null) {
            delegate().write(out, value);
            return;
        }

        if (value == null) {
            out.nullValue();
            return;
        }
        // The value is turned into a tree first and then written through the shared element
        // adapter.
        final JsonElement2 tree = serializer.deserialize(value, typeToken.getType(), handler);
        JsonElementAdapters.ADAPTER.write(out, tree);
    }

    @Override public T read(JsonReader2 in) {
        if (deserializer == null) {
            return delegate().read(in);
        }

        JsonElement2 value;
        // isEmpty becomes false only after peek succeeds. An EOFException after that point
        // therefore comes from truncated input, not an empty document.
        boolean isEmpty = true;
        try {
            in.peek();
            isEmpty = false;
            value = JsonElementAdapters.ADAPTER.read(in);
        } catch (EOFException e) {
            // an empty document reads as null, a truncated one is a syntax error
            if (!isEmpty) {
                throw new DataSyntaxException(e);
            }
            value = NullElement.INSTANCE;
        } catch (MalformedDataException e) {
            throw new DataSyntaxException(e);
        } catch (IOException e) {
            throw new DataIoException(e);
        } catch (NumberFormatException e) {
            throw new DataSyntaxException(e);
        }
        // A JSON null, and also an empty document, returns null without calling the deserializer.
        if (value.isJsonNull()) {
            return null;
        }
        return deserializer.deserialize(value, typeToken.getType(), handler);
    }

    /**
     * Looks up the delegate on first use and stores it in the field. Later calls reuse the stored
     * adapter.
     */
    private TypeAdapter2<T> delegate() {
        TypeAdapter2<T> d = delegate;
        return d != null
                ? d
                : (delegate = gson.getDelegateAdapter(excluder, typeToken));
    }

    public final class SerializationHandler implements JsonSerializer2, JsonDeserializer2 {
    }
}
