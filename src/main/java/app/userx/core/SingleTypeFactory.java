package app.userx.core;

/**
 * A TypeAdapterFactory that always returns the same type adapter for a fixed type.
 */
public final class SingleTypeFactory implements TypeAdapterFactory {

  public final TypeAdapter2<?> typeAdapter;
  public final Class type;

  public SingleTypeFactory(Class type, TypeAdapter2<?> typeAdapter) {
    this.type = type;
    this.typeAdapter = typeAdapter;
  }

  @Override
  @SuppressWarnings("unchecked")
  public <T> TypeAdapter2<T> create(Gson2 gson, TypeToken2<T> type) {
    // Only an exact raw-type match counts. Subclasses and interfaces get null, so other factories
    // handle them.
    boolean matches = type.getRawType() == this.type;
    return (TypeAdapter2<T>) (matches ? typeAdapter : null);
  }

  @Override public String toString() {
    return "Factory[type=" + type.getName()
        + ",adapter=" + typeAdapter + "]";
  }
}
