/*
 * Converts MarketService entries to and from JSON. id, name and duration are read and written
 * directly, while price_kopeks goes through the BigDecimal TypeConverter registered with
 * LoganSquare, so that converter decides the number's JSON form. parse returns null for any value
 * that is not an object, and the MarketMaster mapper stores that null as a list element.
 */
package ru.dalvetix.model.marketplace;

import com.bluelinelabs.logansquare.JsonMapper;
import com.bluelinelabs.logansquare.LoganSquare;
import com.bluelinelabs.logansquare.typeconverters.TypeConverter;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;
import java.math.BigDecimal;

public final class MarketMaster$MarketService$$JsonObjectMapper extends JsonMapper<MarketMaster.MarketService> {
  public static TypeConverter<BigDecimal> java_math_BigDecimal_type_converter;

  /**
   * The first call looks up the converter and stores it in the static field, and later calls
   * return the stored instance.
   */
  public static final TypeConverter<BigDecimal> getjava_math_BigDecimal_type_converter() {
    if (java_math_BigDecimal_type_converter == null) {
      java_math_BigDecimal_type_converter = LoganSquare.typeConverterFor(BigDecimal.class);
    }
    return java_math_BigDecimal_type_converter;
  }

  @Override
  public MarketMaster.MarketService parse(JsonParser jsonParser) throws IOException {
    MarketMaster.MarketService instance = new MarketMaster.MarketService();
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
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

  @Override
  public void serialize(MarketMaster.MarketService object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    jsonGenerator.writeNumberField("duration", object.duration);
    jsonGenerator.writeNumberField("id", object.id);
    if (object.name != null) {
      jsonGenerator.writeStringField("name", object.name);
    }
    if (object.price_kopeks != null) {
      LoganSquare.typeConverterFor(BigDecimal.class).serialize(object.price_kopeks, "price_kopeks", true, jsonGenerator);
    }
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }

  @Override
  public void parseField(MarketMaster.MarketService instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("duration".equals(fieldName)) {
      instance.duration = (float) jsonParser.getValueAsDouble();
    } else if ("id".equals(fieldName)) {
      instance.id = jsonParser.getValueAsInt();
    } else if ("name".equals(fieldName)) {
      instance.name = jsonParser.getValueAsString(null);
    } else if ("price_kopeks".equals(fieldName)) {
      instance.price_kopeks = (BigDecimal) LoganSquare.typeConverterFor(BigDecimal.class).parse(jsonParser);
    }
  }
}
