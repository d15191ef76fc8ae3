/*
 * Gson factory that returns one fixed adapter when the requested raw type is identical to type or
 * boxedType. For every other type it returns null, so Gson continues to its next factory.
 */
package app.userx.core;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;

public final class PairTypeAdapterFactory implements TypeAdapterFactory {
    public final Class type;
    public final Class boxedType;
    public final TypeAdapter adapter;

    public PairTypeAdapterFactory(Class type, Class boxedType, TypeAdapter adapter) {
        this.type = type;
        this.boxedType = boxedType;
        this.adapter = adapter;
    }

    @Override
    public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
        Class<? super T> requestedType = type.getRawType();
        // Identity comparison: subclasses of either class are not matched.
        if (requestedType != this.type && requestedType != boxedType) return null;
        return adapter;
    }

    @Override
    public String toString() {
        return "Factory[type=" + type.getName() + "+" + boxedType.getName() + ",adapter=" + adapter + "]";
    }
}
