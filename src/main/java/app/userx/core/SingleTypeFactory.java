/*
 * Gson factory bound to one fixed class that hands out one prebuilt adapter for it and declines
 * every other type.
 */
package app.userx.core;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;

/**
 * A TypeAdapterFactory that always returns the same type adapter for a fixed type.
 */
public final class SingleTypeFactory implements TypeAdapterFactory {

  public final TypeAdapter<?> typeAdapter;
  public final Class type;

  public SingleTypeFactory(Class type, TypeAdapter<?> typeAdapter) {
    this.type = type;
    this.typeAdapter = typeAdapter;
  }

  @Override
  @SuppressWarnings("unchecked")
  public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
    // The raw type must be exactly the stored class; subclasses and interfaces do not match and
    // get null.
    boolean matches = type.getRawType() == this.type;
    return (TypeAdapter<T>) (matches ? typeAdapter : null);
  }

  @Override public String toString() {
    return "Factory[type=" + type.getName()
        + ",adapter=" + typeAdapter + "]";
  }
}
