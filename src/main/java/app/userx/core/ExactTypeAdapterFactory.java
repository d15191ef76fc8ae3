package app.userx.core;

/**
 * Returns one fixed adapter for a primitive type and its boxed form, e.g. int and Integer.
 */
public final class ExactTypeAdapterFactory implements TypeAdapterFactory {
    public final Class type;
    public final Class boxedType;
    public final TypeAdapter2 adapter;

    public ExactTypeAdapterFactory(Class type, Class boxedType, TypeAdapter2 adapter) {
        this.type = type;
        this.boxedType = boxedType;
        this.adapter = adapter;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> TypeAdapter2<T> create(Gson2 gson, TypeToken2<T> type) {
        Class<? super T> requestedType = type.getRawType();
        // Class objects are compared by identity, so subclasses are declined with null too.
        if (requestedType != this.type && requestedType != boxedType) return null;
        return adapter;
    }

    @Override
    public String toString() {
        return "Factory[type=" + boxedType.getName() + "+" + type.getName() + ",adapter=" + adapter + "]";
    }
}
