/*
 * Reads and writes the CoverPhotoVersions holder, whose two optional strings large and original
 * appear as a flat JSON object; Contact's mapper uses it for cover_photo_versions.
 */
package ru.dalvetix.model;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.fasterxml.jackson.core.json.JsonGeneratorImpl;

import java.io.IOException;

public final class Contact$CoverPhotoVersions$$JsonObjectMapper extends JsonMapper<Contact.CoverPhotoVersions> {
  /**
   * Returns null, after skipping the value, for anything that is not a JSON object. Otherwise it
   * fills large and original and skips unknown names together with their nested values.
   */
  @Override
  public Contact.CoverPhotoVersions parse(JsonParser jsonParser) throws IOException {
    Contact.CoverPhotoVersions instance = new Contact.CoverPhotoVersions();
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

  /**
   * Null strings are left out, so an empty instance writes {} when writeStartAndEnd is true, or
   * nothing at all when it is false.
   */
  @Override
  public void serialize(Contact.CoverPhotoVersions object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }

    if (object.large != null) {
      ((JsonGeneratorImpl) jsonGenerator).writeFieldName("large");
      ((JsonGeneratorImpl) jsonGenerator).writeString(object.large);
    }

    if (object.original != null) {
      ((JsonGeneratorImpl) jsonGenerator).writeFieldName("original");
      ((JsonGeneratorImpl) jsonGenerator).writeString(object.original);
    }
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }

  /**
   * JSON null gives null, and numbers are kept as their text.
   */
  @Override
  public void parseField(Contact.CoverPhotoVersions instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("large".equals(fieldName)) {
      instance.large = jsonParser.getValueAsString(null);
    } else if ("original".equals(fieldName)) {
      instance.original = jsonParser.getValueAsString(null);
    }
  }
}
