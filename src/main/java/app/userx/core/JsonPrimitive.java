package app.userx.core;

import java.math.BigInteger;

import com.google.gson.JsonElement;
import com.google.gson.internal.$Gson$Preconditions;

/**
 * A class representing a Json primitive value. A primitive value
 * is either a String, a Java primitive, or a Java primitive
 * wrapper type.
 */
public final class JsonPrimitive extends JsonElement {

  public static final Class<?>[] PRIMITIVE_TYPES = {
      int.class, long.class, short.class, float.class, double.class
    , byte.class, boolean.class, char.class, Integer.class, Long.class
    , Short.class, Float.class, Double.class, Byte.class, Boolean.class
    , Character.class
  };

  public Object value;

  /**
   * Create a primitive using the specified Boolean value.
   *
   * @param bool the value to create the primitive with.
   */
  public JsonPrimitive(Boolean bool) {
    setValue(bool);
  }

  /**
   * Create a primitive using the specified Number.
   *
   * @param number the value to create the primitive with.
   */
  public JsonPrimitive(Number number) {
    setValue(number);
  }

  /**
   * Create a primitive using the specified String.
   *
   * @param string the value to create the primitive with.
   */
  public JsonPrimitive(String string) {
    setValue(string);
  }

  /**
   * Returns a new primitive holding the same value.
   */
  @Override
  public JsonPrimitive deepCopy() {
    JsonPrimitive copy = new JsonPrimitive("");
    copy.value = value;
    return copy;
  }

  /**
   * Characters become one-character strings. Any other value must be a Number, a String or one of
   * PRIMITIVE_TYPES, otherwise $Gson$Preconditions.checkArgument receives false. A null argument throws
   * NullPointerException at getClass().
   */
  public void setValue(Object primitive) {
    if (primitive instanceof Character) {
      // convert characters to strings since in JSON, characters are represented as a single
      // character string
      char c = ((Character) primitive).charValue();
      primitive = String.valueOf(c);
    } else {
      boolean isPrimitive = primitive instanceof Number || primitive instanceof String;
      if (!isPrimitive) {
        Class<?> primitiveClass = primitive.getClass();
        for (Class<?> standardPrimitive : PRIMITIVE_TYPES) {
          if (standardPrimitive.isAssignableFrom(primitiveClass)) {
            isPrimitive = true;
            break;
          }
        }
      }
      $Gson$Preconditions.checkArgument(isPrimitive);
    }
    this.value = primitive;
  }

  /**
   * Returns this primitive value as a boolean.
   *
   * @return this primitive value as a boolean, as appropriate
   */
  public boolean getAsBoolean() {
    if (value instanceof Boolean) {
      return (Boolean) value;
    }
    // Non-Boolean values are parsed from their string form, so only a case-insensitive "true"
    // yields true. The number 1 yields false.
    return Boolean.parseBoolean(getAsString());
  }

  /**
   * Returns this primitive value as a Number.
   *
   * @return this primitive value as a Number.
   */
  @Override
  public Number getAsNumber() {
    // A Boolean value throws ClassCastException here.
    return value instanceof String ? new StringNumber((String) value) : (Number) value;
  }

  @Override
  public String getAsString() {
    if (value instanceof Number) {
      return getAsNumber().toString();
    } else if (value instanceof Boolean) {
      return ((Boolean) value).toString();
    } else {
      return (String) value;
    }
  }

  /**
   * Returns whether the given primitive holds a Number of an integral type.
   */
  public static boolean isIntegral(JsonPrimitive primitive) {
    if (primitive.value instanceof Number) {
      Number number = (Number) primitive.value;
      return number instanceof BigInteger || number instanceof Long || number instanceof Integer
          || number instanceof Short || number instanceof Byte;
    }
    return false;
  }

  @Override
  public int hashCode() {
    if (value == null) {
      return 31;
    }
    // Integral types hash by their long value, so Integer 1 and Long 1 both hash to 1, matching
    // equals.
    if (isIntegral(this)) {
      long value = getAsNumber().longValue();
      return (int) (value ^ (value >>> 32));
    }
    if (value instanceof Number) {
      // Floating values hash by their double bit pattern.
      long value = Double.doubleToLongBits(getAsNumber().doubleValue());
      return (int) (value ^ (value >>> 32));
    }
    return value.hashCode();
  }

  @Override public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    // Only exact JsonPrimitive instances compare, never subclasses.
    if (obj == null || getClass() != obj.getClass()) {
      return false;
    }
    JsonPrimitive other = (JsonPrimitive) obj;
    if (value == null) {
      return other.value == null;
    }
    // Integral values compare as longs, so Short 5 equals Long 5.
    if (isIntegral(this) && isIntegral(other)) {
      return getAsNumber().longValue() == other.getAsNumber().longValue();
    }
    if (value instanceof Number && other.value instanceof Number) {
      double a = getAsNumber().doubleValue();
      // Two NaN values count as equal here.
      double b = other.getAsNumber().doubleValue();
      return a == b || (Double.isNaN(a) && Double.isNaN(b));
    }
    return value.equals(other.value);
  }

}
