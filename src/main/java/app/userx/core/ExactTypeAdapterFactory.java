/*
 * Gson factory that hands out one fixed adapter when the requested raw type is exactly one of two
 * given classes. For every other type it returns null, so Gson moves on to its next registered
 * factory.
 */
package app.userx.core;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;

public final class ExactTypeAdapterFactory implements TypeAdapterFactory {
    public final Class type;
    public final Class boxedType;
    public final TypeAdapter adapter;

    public ExactTypeAdapterFactory(Class type, Class boxedType, TypeAdapter adapter) {
        this.type = type;
        this.boxedType = boxedType;
        this.adapter = adapter;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
        Class<? super T> requestedType = type.getRawType();
        // The comparison is by identity, so a request for a subclass or an interface of either
        // class does not match and falls through.
        if (requestedType != this.type && requestedType != boxedType) return null;
        return adapter;
    }

    @Override
    public String toString() {
        return "Factory[type=" + boxedType.getName() + "+" + type.getName() + ",adapter=" + adapter + "]";
    }
}
