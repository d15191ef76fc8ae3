/*
 * Converts SmsDispatch to and from JSON with Jackson's streaming parser and generator. parse walks
 * the keys of one object and hands each value to parseField, which fills the matching field of a
 * fresh SmsDispatch. serialize writes the same four keys back.
 */
package ru.dalvetix.model.smsdispatch;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.fasterxml.jackson.core.json.JsonGeneratorImpl;

import java.io.IOException;

public final class SmsDispatch$$JsonObjectMapper extends JsonMapper<SmsDispatch> {
  @Override
  public SmsDispatch parse(JsonParser jsonParser) throws IOException {
    SmsDispatch instance = new SmsDispatch();
    // A parser that has not been advanced yet has no current token, so one step is taken before
    // checking for the opening brace.
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
      jsonParser.skipChildren();
      // Any value other than an object is skipped whole and yields null, not an instance with
      // default fields.
      return null;
    }
    while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
      String fieldName = jsonParser.getCurrentName();
      jsonParser.nextToken();
      parseField(instance, fieldName, jsonParser);
      // After a scalar this does nothing; after an object or array under an unknown key it skips
      // to the matching close, so the next token read is the following key.
      jsonParser.skipChildren();
    }
    return instance;
  }

  @Override
  public void parseField(SmsDispatch instance, String fieldName, JsonParser jsonParser) throws IOException {
    // Keys other than these four are ignored, leaving 0 in the ints and null in the strings.
    if ("body".equals(fieldName)) {
      instance.body = jsonParser.getValueAsString(null);
    } else if ("id".equals(fieldName)) {
      instance.id = jsonParser.getValueAsInt();
    } else if ("masterId".equals(fieldName)) {
      instance.masterId = jsonParser.getValueAsInt();
    } else if ("name".equals(fieldName)) {
      instance.name = jsonParser.getValueAsString(null);
    }
  }

  @Override
  public void serialize(SmsDispatch object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    // With false only the key-value pairs are written, for a caller that has already opened the
    // enclosing object.
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    if (object.body != null) {
      ((JsonGeneratorImpl) jsonGenerator).writeFieldName("body");
      ((JsonGeneratorImpl) jsonGenerator).writeString(object.body);
    }
    // The ints are always written, so an instance never given an id still yields "id":0.
    int valueid = object.id;
    jsonGenerator.writeFieldName("id");
    jsonGenerator.writeNumber(valueid);
    int valuemasterId = object.masterId;
    jsonGenerator.writeFieldName("masterId");
    jsonGenerator.writeNumber(valuemasterId);
    if (object.name != null) {
      ((JsonGeneratorImpl) jsonGenerator).writeFieldName("name");
      ((JsonGeneratorImpl) jsonGenerator).writeString(object.name);
    }
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
