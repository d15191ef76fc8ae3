/*
 * Converts DayoffsModel to and from JSON through its three fields: dayoffs and month as strings,
 * and masterId as an int. parse follows the usual object walk and ignores unknown fields.
 * serialize always writes masterId, but writes the two strings only when they are non-null, in the
 * order dayoffs, masterId, month.
 */
package ru.dalvetix.model;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

/**
 * Class for converting {@link DayoffsModel} instances to and from JSON.
 */
public final class DayoffsModel$$JsonObjectMapper extends JsonMapper<DayoffsModel> {

  @Override
  public DayoffsModel parse(JsonParser jsonParser) throws IOException {
    DayoffsModel instance = new DayoffsModel();
    // A parser with no current token is advanced once before the object check.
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
  public void serialize(DayoffsModel object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }

    String dayoffs = object.dayoffs;
    if (dayoffs != null) {
      // The cast requires the generator to be a JsonGeneratorImpl; any other generator class
      // causes a ClassCastException.
      JsonGenerator impl = (com.fasterxml.jackson.core.json.JsonGeneratorImpl) jsonGenerator;
      impl.writeFieldName("dayoffs");
      impl.writeString(dayoffs);
    }

    int masterId = object.masterId;
    jsonGenerator.writeFieldName("masterId");
    jsonGenerator.writeNumber(masterId);

    String month = object.month;
    if (month != null) {
      JsonGenerator impl = (com.fasterxml.jackson.core.json.JsonGeneratorImpl) jsonGenerator;
      impl.writeFieldName("month");
      impl.writeString(month);
    }

    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }

  @Override
  public void parseField(DayoffsModel instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("dayoffs".equals(fieldName)) {
      // A JSON null becomes a null string rather than the text "null".
      instance.dayoffs = jsonParser.getValueAsString(null);
    } else if ("masterId".equals(fieldName)) {
      // getValueAsInt returns 0 for a value that cannot be converted to an int, so a missing or
      // bad masterId reads as 0.
      instance.masterId = jsonParser.getValueAsInt();
    } else if ("month".equals(fieldName)) {
      instance.month = jsonParser.getValueAsString(null);
    }
  }
}
