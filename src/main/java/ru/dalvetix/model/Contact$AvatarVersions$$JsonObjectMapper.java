/*
 * Reads and writes the AvatarVersions holder, whose three optional strings medium, original and
 * thumb appear as a flat JSON object; Contact's mapper calls it for the avatar_versions field.
 */
package ru.dalvetix.model;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.fasterxml.jackson.core.json.JsonGeneratorImpl;

import java.io.IOException;

public final class Contact$AvatarVersions$$JsonObjectMapper extends JsonMapper<Contact.AvatarVersions> {
  /**
   * Returns null, after skipping the value, for anything that is not a JSON object. Otherwise it
   * fills the three strings, ignores other names and skips any nested value those names carry.
   */
  @Override
  public Contact.AvatarVersions parse(JsonParser jsonParser) throws IOException {
    Contact.AvatarVersions instance = new Contact.AvatarVersions();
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
   * Leaves out null strings, so an instance with only thumb set writes just that field. With
   * writeStartAndEnd false, the fields are written without braces.
   */
  @Override
  public void serialize(Contact.AvatarVersions object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }

    if (object.medium != null) {
      ((JsonGeneratorImpl) jsonGenerator).writeFieldName("medium");
      ((JsonGeneratorImpl) jsonGenerator).writeString(object.medium);
    }

    if (object.original != null) {
      ((JsonGeneratorImpl) jsonGenerator).writeFieldName("original");
      ((JsonGeneratorImpl) jsonGenerator).writeString(object.original);
    }

    if (object.thumb != null) {
      ((JsonGeneratorImpl) jsonGenerator).writeFieldName("thumb");
      ((JsonGeneratorImpl) jsonGenerator).writeString(object.thumb);
    }
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }

  /**
   * JSON null gives null, and a number is kept as its text. A key that never appears leaves the
   * field at its default of null.
   */
  @Override
  public void parseField(Contact.AvatarVersions instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("medium".equals(fieldName)) {
      instance.medium = jsonParser.getValueAsString(null);
    } else if ("original".equals(fieldName)) {
      instance.original = jsonParser.getValueAsString(null);
    } else if ("thumb".equals(fieldName)) {
      instance.thumb = jsonParser.getValueAsString(null);
    }
  }
}
