/*
 * Decides for each raw class whether Gson drops its values on serialization, deserialization or
 * both. The checks are a version limit, an inner-class rule, an anonymous/local class rule and two
 * lists of ExclusionStrategy. create combines excludeClass with excludeByStrategy for each
 * direction and returns an adapter only when at least one direction is excluded. That adapter
 * skips the excluded direction and hands the other to the next factory in Gson's chain. The public
 * fields are read on every check, so they must be set before Gson asks this factory for adapters.
 */
package app.userx.core;

import java.io.IOException;
import java.lang.reflect.Modifier;
import java.util.Collections;
import java.util.List;

import com.google.gson.ExclusionStrategy;
import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.annotations.Since;
import com.google.gson.annotations.Until;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

public final class Excluder implements Cloneable, TypeAdapterFactory {

  /**
   * a singleton Excluder instance.
   */
  public static final Excluder DEFAULT = new Excluder();

  /**
   * -1.0 means no version is set, and excludeClass then ignores Since and Until entirely.
   */
  public double version = -1.0d;
  public int modifiers = Modifier.TRANSIENT | Modifier.STATIC;
  public boolean serializeInnerClasses = true;
  public List<ExclusionStrategy> serializationStrategies = Collections.emptyList();
  public List<ExclusionStrategy> deserializationStrategies = Collections.emptyList();

  @Override
  public Object clone() {
    try {
      // Object.clone makes a shallow copy, so the copy shares the same strategy list objects with
      // the original.
      return (Excluder) super.clone();
    } catch (CloneNotSupportedException e) {
      throw new AssertionError(e);
    }
  }

  @Override
  public <T> TypeAdapter<T> create(final Gson gson, final TypeToken<T> type) {
    Class<?> rawType = type.getRawType();

    boolean excludeClass = excludeClass(rawType);
    // A class excluded by excludeClass is skipped in both directions; strategies are checked
    // separately per direction.
    final boolean skipSerialize = excludeClass || excludeByStrategy(rawType, true);
    final boolean skipDeserialize = excludeClass || excludeByStrategy(rawType, false);

    // Returning null tells Gson this factory does not handle the type, so the normal adapter is
    // used without a wrapper.
    if (!skipSerialize && !skipDeserialize) {
      return null;
    }

    return new TypeAdapter<T>() {
      /** The delegate is created lazily. */
      public TypeAdapter<T> delegate;

      @Override
      public T read(JsonReader in) throws IOException {
        // The JSON value is consumed even though it is discarded, so the reader stays positioned
        // at the next token.
        if (skipDeserialize) {
          in.skipValue();
          return null;
        }
        TypeAdapter<T> delegate = this.delegate;
        if (delegate == null) {
          // getDelegateAdapter searches the factories after this one, so the wrapper does not find
          // itself again; the result is cached for later calls.
          delegate = gson.getDelegateAdapter(Excluder.this, type);
          this.delegate = delegate;
        }
        return delegate.read(in);
      }

      @Override
      public void write(JsonWriter out, T value) throws IOException {
        if (skipSerialize) {
          out.nullValue();
          return;
        }
        TypeAdapter<T> delegate = this.delegate;
        if (delegate == null) {
          delegate = gson.getDelegateAdapter(Excluder.this, type);
          this.delegate = delegate;
        }
        delegate.write(out, value);
      }
    };
  }

  public final boolean excludeClass(Class<?> clazz) {
    // Example: with version 1.5, a class marked @Since(1.0) passes, but one marked @Until(1.5) is
    // excluded, because isValidVersion needs until strictly greater than version.
    if (version != -1.0d && !isValidVersion(clazz.getAnnotation(Since.class), clazz.getAnnotation(Until.class))) {
      return true;
    }
    if (!serializeInnerClasses && isInnerClass(clazz)) {
      return true;
    }
    if (isAnonymousOrLocal(clazz)) {
      return true;
    }
    return false;
  }

  public final boolean excludeByStrategy(Class<?> clazz, boolean serialize) {
    // The first strategy that claims the class decides; an empty list excludes nothing.
    List<ExclusionStrategy> list = serialize ? serializationStrategies : deserializationStrategies;
    for (ExclusionStrategy exclusionStrategy : list) {
      if (exclusionStrategy.shouldSkipClass(clazz)) {
        return true;
      }
    }
    return false;
  }

  public final boolean isAnonymousOrLocal(Class<?> clazz) {
    // Enum constants with their own bodies are anonymous classes, so enums are let through before
    // the anonymous/local test.
    return !Enum.class.isAssignableFrom(clazz)
        && (clazz.isAnonymousClass() || clazz.isLocalClass());
  }

  public final boolean isInnerClass(Class<?> clazz) {
    // A member class without the static modifier needs an enclosing instance; static nested
    // classes return false here.
    return clazz.isMemberClass() && (clazz.getModifiers() & Modifier.STATIC) == 0;
  }

  public final boolean isValidVersion(Since since, Until until) {
    return (since == null || since.value() <= version)
        && (until == null || until.value() > version);
  }
}
