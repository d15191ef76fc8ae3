/*
 * Reads and writes a StockCategory as a flat JSON object with the same four keys and value
 * coercions as the StockBrand mapper. parse scans keys until the closing brace, parseField sets
 * the matching field, and serialize writes the fields back.
 */
package ru.dalvetix.model.stock;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

public final class StockCategory$$JsonObjectMapper extends JsonMapper<StockCategory> {
  @Override
  public StockCategory parse(JsonParser jsonParser) throws IOException {
    StockCategory instance = new StockCategory();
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
      // Skips the value of an unrecognised key when it is an object or array so parsing resumes at
      // the next key, and does nothing for scalars.
      jsonParser.skipChildren();
    }
    return instance;
  }

  @Override
  public void parseField(StockCategory instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("active".equals(fieldName)) {
      instance.active = jsonParser.getValueAsBoolean();
    } else if ("id".equals(fieldName)) {
      instance.id = jsonParser.getValueAsInt();
    } else if ("moiprofi".equals(fieldName)) {
      instance.moiprofi = jsonParser.getValueAsBoolean();
    } else if ("name".equals(fieldName)) {
      // A JSON null, object or array gives a null name, and a repeated key overwrites the earlier
      // value.
      instance.name = jsonParser.getValueAsString(null);
    }
  }

  @Override
  public void serialize(StockCategory object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    // The primitive fields are written on every call, so unset ones appear as false or 0, while
    // name is left out when null. A parsed {"id":3} serializes to
    // {"active":false,"id":3,"moiprofi":false}.
    boolean active = object.active;
    jsonGenerator.writeFieldName("active");
    jsonGenerator.writeBoolean(active);
    int id = object.id;
    jsonGenerator.writeFieldName("id");
    jsonGenerator.writeNumber(id);
    boolean moiprofi = object.moiprofi;
    jsonGenerator.writeFieldName("moiprofi");
    jsonGenerator.writeBoolean(moiprofi);
    String name = object.name;
    if (name != null) {
      jsonGenerator.writeFieldName("name");
      jsonGenerator.writeString(name);
    }
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
