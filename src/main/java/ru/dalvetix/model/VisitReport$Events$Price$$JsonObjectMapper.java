/*
 * Reads and writes VisitReport.Events.Price as JSON, whose only key, "average", holds a
 * BigDecimal. In both directions the value goes through the TypeConverter that LoganSquare returns
 * for BigDecimal, which is looked up on each call.
 */
package ru.dalvetix.model;

import com.bluelinelabs.logansquare.JsonMapper;
import com.bluelinelabs.logansquare.LoganSquare;
import com.bluelinelabs.logansquare.typeconverters.TypeConverter;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;
import java.math.BigDecimal;

public final class VisitReport$Events$Price$$JsonObjectMapper extends JsonMapper<VisitReport.Events.Price> {
  public static TypeConverter<BigDecimal> java_math_BigDecimal_type_converter;
  @Override
  public VisitReport.Events.Price parse(JsonParser jsonParser) throws IOException {
    VisitReport.Events.Price instance = new VisitReport.Events.Price();
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    // A value that is not an object, such as null, gives a null Price, so the Events field it
    // fills stays null.
    if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
      jsonParser.skipChildren();
      return null;
    }
    while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
      String fieldName = jsonParser.getCurrentName();
      jsonParser.nextToken();
      parseField(instance, fieldName, jsonParser);
      jsonParser.skipChildren();
    }
    return instance;
  }

  public static final TypeConverter<BigDecimal> getjava_math_BigDecimal_type_converter() {
    if (java_math_BigDecimal_type_converter == null) {
      java_math_BigDecimal_type_converter = LoganSquare.typeConverterFor(BigDecimal.class);
    }
    return java_math_BigDecimal_type_converter;
  }

  @Override
  public void parseField(VisitReport.Events.Price instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("average".equals(fieldName)) {
      // Keys other than "average" are ignored here, and the loop in parse skips their values.
      instance.average = LoganSquare.typeConverterFor(BigDecimal.class).parse(jsonParser);
    }
  }

  @Override
  public void serialize(VisitReport.Events.Price object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    // The converter receives the key name and true, so it writes the "average" field name itself,
    // and when average is null the key is left out entirely.
    if (object.average != null) {
        LoganSquare.typeConverterFor(BigDecimal.class).serialize(object.average, "average", true, jsonGenerator);
    }
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
