/*
 * Converts DiscountPhotoVersions to and from JSON by copying its three string fields by name.
 * parse checks for an opening object, then loops over the fields, sends each to parseField and
 * skips whatever value that left unread. serialize writes only the fields that are not null.
 */
package ru.dalvetix.model.actions;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

public final class DiscountPhotoVersions$$JsonObjectMapper extends JsonMapper<DiscountPhotoVersions> {
  @Override
  public DiscountPhotoVersions parse(JsonParser jsonParser) throws IOException {
    DiscountPhotoVersions instance = new DiscountPhotoVersions();
    if (jsonParser.getCurrentToken() == null) {
    	jsonParser.nextToken();
    }
    if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
    	// A value that is not an object, including a JSON null, is skipped and gives null.
    	jsonParser.skipChildren();
    	return null;
    }
    while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
      String fieldName = jsonParser.getCurrentName();
      jsonParser.nextToken();
      parseField(instance, fieldName, jsonParser);
      // Skips any nested object or array left unread, such as an unknown field's value, so the
      // loop resumes at the next name.
      jsonParser.skipChildren();
    }
    return instance;
  }

  @Override
  public void serialize(DiscountPhotoVersions object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    // Passing false lets an enclosing mapper write these fields inside an object it has already
    // opened.
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    if (object.original != null) {
      jsonGenerator.writeStringField("original", object.original);
    }
    if (object.rct != null) {
      jsonGenerator.writeStringField("rct", object.rct);
    }
    if (object.sqr != null) {
      jsonGenerator.writeStringField("sqr", object.sqr);
    }
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }

  @Override
  public void parseField(DiscountPhotoVersions instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("original".equals(fieldName)) {
      // An object, array or JSON null leaves the field at the null default passed here, while a
      // number arrives as its text.
      instance.original = jsonParser.getValueAsString(null);
    } else if ("rct".equals(fieldName)) {
      instance.rct = jsonParser.getValueAsString(null);
    } else if ("sqr".equals(fieldName)) {
      instance.sqr = jsonParser.getValueAsString(null);
    }
  }
}
