/*
 * Wraps a Gson JsonSerializer and JsonDeserializer as a streaming TypeAdapter. Writing turns the
 * value into a JsonElement tree with the serializer and streams that tree out. Reading parses a
 * tree first and then hands it to the deserializer. When either side is null, that direction goes
 * to a delegate adapter, which is looked up once and then reused.
 */
package app.userx.core;

import java.io.EOFException;
import java.io.IOException;
import java.lang.reflect.Type;

import com.google.gson.Gson;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonIOException;
import com.google.gson.JsonNull;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.JsonSyntaxException;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.internal.bind.TypeAdapters;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;
import com.google.gson.stream.MalformedJsonException;

/**
 * Adapts a tree-style serializer and deserializer as a streaming type adapter. Since either of
 * them may be missing, this class looks up a delegate type adapter on demand.
 */
public final class TreeTypeAdapter<T> extends TypeAdapter<T> {
    public final JsonSerializer<T> serializer;
    public final JsonDeserializer<T> deserializer;
    public final Gson gson;
    public final TypeToken<T> typeToken;
    public final TypeAdapterFactory excluder;
    /**
     * The serializer and deserializer are given this handler as their context, so nested values go
     * back through the same Gson.
     */
    public final SerializationHandler handler = new SerializationHandler();

    /**
     * The delegate is lazily created because it may not be needed.
     */
    public TypeAdapter<T> delegate;

    public TreeTypeAdapter(JsonSerializer<T> serializer, JsonDeserializer<T> deserializer,
                    Gson gson, TypeToken<T> typeToken, TypeAdapterFactory excluder) {
        this.serializer = serializer;
        this.deserializer = deserializer;
        this.gson = gson;
        this.typeToken = typeToken;
        this.excluder = excluder;
    }

    /**
     * Without a serializer, the whole write goes to the delegate, including null values.
     */
    @Override public void write(JsonWriter out, T value) throws IOException {
        if (serializer == null) {
            delegate().write(out, value);
            return;
        }

        // Null values are written as JSON null and never reach the serializer.
        if (value == null) {
            out.nullValue();
            return;
        }
        final JsonElement tree = serializer.serialize(value, typeToken.getType(), handler);
        // The tree is streamed out with Gson's built-in JsonElement adapter.
        TypeAdapters.JSON_ELEMENT.write(out, tree);
    }

    /**
     * Without a deserializer, the delegate reads the stream directly.
     */
    @Override public T read(JsonReader in) throws IOException {
        if (deserializer == null) {
            return delegate().read(in);
        }

        JsonElement value;
        boolean isEmpty = true;
        try {
            // peek throws EOFException on an empty stream before isEmpty is cleared, so an empty
            // document becomes JsonNull. Once peek succeeds, an EOF while reading the tree means
            // the input was cut short.
            in.peek();
            isEmpty = false;
            value = TypeAdapters.JSON_ELEMENT.read(in);
        } catch (EOFException e) {
            // an empty document reads as null, a truncated one is a syntax error
            if (!isEmpty) {
                throw new JsonSyntaxException(e);
            }
            value = JsonNull.INSTANCE;
        } catch (MalformedJsonException e) {
            throw new JsonSyntaxException(e);
        } catch (IOException e) {
            throw new JsonIOException(e);
        } catch (NumberFormatException e) {
            throw new JsonSyntaxException(e);
        }
        // A JSON null, or an empty document, gives null without calling the deserializer.
        if (value.isJsonNull()) {
            return null;
        }
        return deserializer.deserialize(value, typeToken.getType(), handler);
    }

    /**
     * Passing the excluder to getDelegateAdapter makes Gson skip past that factory when it looks
     * for the next adapter for this type.
     */
    private TypeAdapter<T> delegate() {
        TypeAdapter<T> d = delegate;
        return d != null
                ? d
                : (delegate = gson.getDelegateAdapter(excluder, typeToken));
    }

    /**
     * Context callbacks are forwarded to Gson's toJsonTree and fromJson.
     */
    public final class SerializationHandler implements JsonSerializationContext, JsonDeserializationContext {
        @Override public JsonElement serialize(Object src) {
            return gson.toJsonTree(src);
        }

        @Override public JsonElement serialize(Object src, Type typeOfSrc) {
            return gson.toJsonTree(src, typeOfSrc);
        }

        @SuppressWarnings("unchecked")
        @Override public <R> R deserialize(JsonElement json, Type typeOfT) throws JsonParseException {
            return (R) gson.fromJson(json, typeOfT);
        }
    }
}
