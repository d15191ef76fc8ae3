/*
 * Reads and writes ZipCodeData as a JSON object with keys code, info and street, handing the
 * nested street value to the Street mapper held in a static constant. parse returns null for a
 * value that is not an object, sends each field through parseField and skips the values of unknown
 * keys; serialize leaves out null fields.
 */
package ru.dalvetix.model;

import com.bluelinelabs.logansquare.JsonMapper;
import com.bluelinelabs.logansquare.LoganSquare;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

public final class ZipCodeData$$JsonObjectMapper extends JsonMapper<ZipCodeData> {
  public static final JsonMapper<ZipCodeData.Street> RU_SALON_MODEL_ZIPCODEDATA_STREET__JSONOBJECTMAPPER = LoganSquare.mapperFor(ZipCodeData.Street.class);

  @Override
  public ZipCodeData parse(JsonParser jsonParser) throws IOException {
    ZipCodeData instance = new ZipCodeData();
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
  public void parseField(ZipCodeData instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("code".equals(fieldName)) {
      // getValueAsString(null) gives null for JSON null or for an object or array, and the text
      // form of numbers and booleans, so "code":12345 is stored as "12345".
      instance.code = jsonParser.getValueAsString(null);
    }
    else if ("info".equals(fieldName)) {
      instance.info = jsonParser.getValueAsString(null);
    }
    else if ("street".equals(fieldName)) {
      // A non-object street value, such as JSON null, becomes null through the Street mapper's own
      // check.
      instance.street = RU_SALON_MODEL_ZIPCODEDATA_STREET__JSONOBJECTMAPPER.parse(jsonParser);
    }
  }

  @Override
  public void serialize(ZipCodeData object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    // false lets the caller put these fields into an object it has already opened.
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    if (object.code != null) {
      jsonGenerator.writeFieldName("code");
      jsonGenerator.writeString(object.code);
    }
    if (object.info != null) {
      jsonGenerator.writeFieldName("info");
      jsonGenerator.writeString(object.info);
    }
    if (object.street != null) {
      jsonGenerator.writeFieldName("street");
      RU_SALON_MODEL_ZIPCODEDATA_STREET__JSONOBJECTMAPPER.serialize(object.street, jsonGenerator, true);
    }
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
