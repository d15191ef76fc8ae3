/*
 * Maps ZipCodeData.Street to and from a JSON object with keys district, id, name, number and
 * place; the nested place goes through the Place mapper held in a static constant. parse advances
 * a fresh parser onto its first token, returns null for a value that is not an object, and passes
 * each field to parseField, skipping over the values of unknown keys.
 */
package ru.dalvetix.model;

import com.bluelinelabs.logansquare.JsonMapper;
import com.bluelinelabs.logansquare.LoganSquare;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

public final class ZipCodeData$Street$$JsonObjectMapper extends JsonMapper<ZipCodeData.Street> {
  public static final JsonMapper<ru.dalvetix.model.Place> RU_SALON_MODEL_PLACE__JSONOBJECTMAPPER = LoganSquare.mapperFor(ru.dalvetix.model.Place.class);

  @Override
  public ZipCodeData.Street parse(JsonParser jsonParser) throws IOException {
    ZipCodeData.Street instance = new ZipCodeData.Street();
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
  public void parseField(ZipCodeData.Street instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("district".equals(fieldName)) {
      instance.district = jsonParser.getValueAsString(null);
    }
    else if ("id".equals(fieldName)) {
      // getValueAsInt converts numbers and numeric text, truncating fractions, and returns 0 for
      // values it cannot convert, such as JSON null or "abc", so a bad id looks the same as 0 or
      // as an id that never appeared.
      instance.id = jsonParser.getValueAsInt();
    }
    else if ("name".equals(fieldName)) {
      instance.name = jsonParser.getValueAsString(null);
    }
    else if ("number".equals(fieldName)) {
      instance.number = jsonParser.getValueAsString(null);
    }
    else if ("place".equals(fieldName)) {
      instance.place = RU_SALON_MODEL_PLACE__JSONOBJECTMAPPER.parse(jsonParser);
    }
  }

  @Override
  public void serialize(ZipCodeData.Street object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    if (object.district != null) {
      jsonGenerator.writeFieldName("district");
      jsonGenerator.writeString(object.district);
    }
    // id is a primitive, so it is always written, 0 included; the other fields are left out when
    // null.
    jsonGenerator.writeFieldName("id");
    jsonGenerator.writeNumber(object.id);
    if (object.name != null) {
      jsonGenerator.writeFieldName("name");
      jsonGenerator.writeString(object.name);
    }
    if (object.number != null) {
      jsonGenerator.writeFieldName("number");
      jsonGenerator.writeString(object.number);
    }
    if (object.place != null) {
      jsonGenerator.writeFieldName("place");
      RU_SALON_MODEL_PLACE__JSONOBJECTMAPPER.serialize(object.place, jsonGenerator, true);
    }
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
