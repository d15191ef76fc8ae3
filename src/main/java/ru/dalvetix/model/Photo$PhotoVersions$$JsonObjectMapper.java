/*
 * Reads and writes Photo.PhotoVersions as a JSON object with three optional string keys, "m",
 * "original" and "s", each mapped to the field of the same name. parse returns null when the value
 * is not an object, walks the keys through parseField, and skips any nested value left unread.
 * serialize omits null fields, and with writeStartAndEnd false it writes only the fields into an
 * object the caller has open.
 */
package ru.dalvetix.model;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

public final class Photo$PhotoVersions$$JsonObjectMapper extends JsonMapper<Photo.PhotoVersions> {
  @Override
  public Photo.PhotoVersions parse(JsonParser jsonParser) throws IOException {
    Photo.PhotoVersions instance = new Photo.PhotoVersions();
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
  public void serialize(Photo.PhotoVersions object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    String lm = object.m;
    if (lm != null) {
      jsonGenerator.writeStringField("m", lm);
    }
    String loriginal = object.original;
    if (loriginal != null) {
      jsonGenerator.writeStringField("original", loriginal);
    }
    String ls = object.s;
    if (ls != null) {
      jsonGenerator.writeStringField("s", ls);
    }
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }

  @Override
  public void parseField(Photo.PhotoVersions instance, String fieldName, JsonParser jsonParser) throws IOException {
    // Unknown keys fall through. Numbers or booleans are stored as their text, and null, object or
    // array values are stored as null.
    if ("m".equals(fieldName)) {
      instance.m = jsonParser.getValueAsString(null);
    } else if ("original".equals(fieldName)) {
      instance.original = jsonParser.getValueAsString(null);
    } else if ("s".equals(fieldName)) {
      instance.s = jsonParser.getValueAsString(null);
    }
  }
}
