/*
 * Converts CatalogService objects to and from JSON with a streaming Jackson parser and generator
 * through LoganSquare. parse walks one object token by token and hands each field to parseField,
 * which matches the name and converts the value. serialize writes the fields back in a fixed
 * order. The price uses the BigDecimal converter registered with LoganSquare rather than plain
 * number calls.
 */
package ru.dalvetix.model.actions;

import com.bluelinelabs.logansquare.JsonMapper;
import com.bluelinelabs.logansquare.LoganSquare;
import com.bluelinelabs.logansquare.typeconverters.TypeConverter;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

public final class CatalogService$$JsonObjectMapper extends JsonMapper<CatalogService> {
  /**
   * Starts null and is filled lazily by the getter at the end of this class.
   */
  public static TypeConverter<java.math.BigDecimal> java_math_BigDecimal_type_converter;

  @Override
  public CatalogService parse(JsonParser jsonParser) throws IOException {
    CatalogService instance = new CatalogService();
    // A fresh parser has no current token yet, so it is advanced once to reach the opening brace.
    // A parser already positioned by an enclosing mapper is left where it is.
    if (jsonParser.getCurrentToken() == null) {
    	jsonParser.nextToken();
    }
    // Any value that is not an object, such as a JSON null or an array, is skipped whole and
    // yields null instead of an empty instance.
    if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
    	jsonParser.skipChildren();
    	return null;
    }
    while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
      String fieldName = jsonParser.getCurrentName();
      // Moves from the field name onto its value, so parseField reads the value token.
      jsonParser.nextToken();
      parseField(instance, fieldName, jsonParser);
      // If the value was an object or array that parseField did not consume, such as an unknown
      // field, this skips to its end so the next loop step lands on a field name.
      jsonParser.skipChildren();
    }
    return instance;
  }

  @Override
  public void parseField(CatalogService instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("description".equals(fieldName)) {
      instance.description = jsonParser.getValueAsString(null);
    } else if ("duration".equals(fieldName)) {
      // Read as a double and then narrowed to float, so a value like 1.25 stays exact but long
      // decimals lose precision.
      instance.duration = (float)jsonParser.getValueAsDouble();
    } else if ("group_id".equals(fieldName)) {
      instance.group_id = jsonParser.getValueAsInt();
    } else if ("id".equals(fieldName)) {
      instance.id = jsonParser.getValueAsInt();
    } else if ("master_id".equals(fieldName)) {
      instance.master_id = jsonParser.getValueAsInt();
    } else if ("master_kind_id".equals(fieldName)) {
      instance.master_kind_id = jsonParser.getValueAsInt();
    } else if ("name".equals(fieldName)) {
      instance.name = jsonParser.getValueAsString(null);
    } else if ("price_kopeks".equals(fieldName)) {
      // The converter is looked up from LoganSquare's registry on each call, and the parsed value
      // replaces the BigDecimal.ZERO default.
      instance.price_kopeks = LoganSquare.typeConverterFor(java.math.BigDecimal.class).parse(jsonParser);
    }
  }

  @Override
  public void serialize(CatalogService object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    // Passing false lets a caller that already opened an object append these fields into it.
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    if (object.description != null) {
      jsonGenerator.writeStringField("description", object.description);
    }
    // Primitive fields are always written, even when zero, while the nullable fields above and
    // below are left out when null.
    jsonGenerator.writeNumberField("duration", object.duration);
    jsonGenerator.writeNumberField("group_id", object.group_id);
    jsonGenerator.writeNumberField("id", object.id);
    jsonGenerator.writeNumberField("master_id", object.master_id);
    jsonGenerator.writeNumberField("master_kind_id", object.master_kind_id);
    if (object.name != null) {
      jsonGenerator.writeStringField("name", object.name);
    }
    if (object.price_kopeks != null) {
      // The true flag makes the converter write the field name before the value.
      LoganSquare.typeConverterFor(java.math.BigDecimal.class).serialize(object.price_kopeks, "price_kopeks", true, jsonGenerator);
    }
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }

  public static final TypeConverter<java.math.BigDecimal> getjava_math_BigDecimal_type_converter() {
    // Looks the converter up on the first call and returns the same instance on later calls.
    if (java_math_BigDecimal_type_converter == null) {
      java_math_BigDecimal_type_converter = LoganSquare.typeConverterFor(java.math.BigDecimal.class);
    }
    return java_math_BigDecimal_type_converter;
  }
}
