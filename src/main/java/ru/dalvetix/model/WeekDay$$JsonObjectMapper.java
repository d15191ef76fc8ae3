/*
 * Reads and writes WeekDay as JSON with two integer keys, "start" and "end". parse loops over one
 * object's fields and hands each to parseField, which fills only those two keys and ignores the
 * rest.
 */
package ru.dalvetix.model;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

public final class WeekDay$$JsonObjectMapper extends JsonMapper<WeekDay> {
  @Override
  public WeekDay parse(JsonParser jsonParser) throws IOException {
    WeekDay instance = new WeekDay();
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
  public void serialize(WeekDay object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }

    // Both values are always written, end before start, and the order does not matter to parse,
    // which matches keys by name.
    jsonGenerator.writeFieldName("end");
    jsonGenerator.writeNumber(object.end);
    jsonGenerator.writeFieldName("start");
    jsonGenerator.writeNumber(object.start);
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }

  @Override
  public void parseField(WeekDay instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("end".equals(fieldName)) {
      // An absent key keeps the value a new instance starts with, 0, and a non-numeric value also
      // reads as 0.
      instance.end = jsonParser.getValueAsInt();
    } else if ("start".equals(fieldName)) {
      instance.start = jsonParser.getValueAsInt();
    }
  }
}
