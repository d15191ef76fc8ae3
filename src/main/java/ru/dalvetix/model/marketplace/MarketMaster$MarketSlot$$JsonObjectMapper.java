/*
 * Converts MarketSlot, a Date plus a time string, to and from JSON. The date is handled by the
 * Date TypeConverter registered with LoganSquare, so that converter sets the date format accepted
 * and written, while time is a plain string. parse returns null for any value that is not an
 * object.
 */
package ru.dalvetix.model.marketplace;

import com.bluelinelabs.logansquare.JsonMapper;
import com.bluelinelabs.logansquare.LoganSquare;
import com.bluelinelabs.logansquare.typeconverters.TypeConverter;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;
import java.util.Date;

public final class MarketMaster$MarketSlot$$JsonObjectMapper extends JsonMapper<MarketMaster.MarketSlot> {
  public static TypeConverter<Date> java_util_Date_type_converter;

  /**
   * The first call looks up the converter and caches it in the static field, and later calls reuse
   * it.
   */
  public static final TypeConverter<Date> getjava_util_Date_type_converter() {
    if (java_util_Date_type_converter == null) {
      java_util_Date_type_converter = LoganSquare.typeConverterFor(Date.class);
    }
    return java_util_Date_type_converter;
  }

  @Override
  public MarketMaster.MarketSlot parse(JsonParser jsonParser) throws IOException {
    MarketMaster.MarketSlot instance = new MarketMaster.MarketSlot();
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
  public void serialize(MarketMaster.MarketSlot object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    if (object.date != null) {
      LoganSquare.typeConverterFor(Date.class).serialize(object.date, "date", true, jsonGenerator);
    }
    if (object.time != null) {
      jsonGenerator.writeStringField("time", object.time);
    }
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }

  @Override
  public void parseField(MarketMaster.MarketSlot instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("date".equals(fieldName)) {
      instance.date = (Date) LoganSquare.typeConverterFor(Date.class).parse(jsonParser);
    } else if ("time".equals(fieldName)) {
      instance.time = jsonParser.getValueAsString(null);
    }
  }
}
