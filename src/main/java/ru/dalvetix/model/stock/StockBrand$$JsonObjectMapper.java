/*
 * Reads and writes a StockBrand as a flat JSON object with the keys active, id, moiprofi and name.
 * parse checks for an opening brace and loops over the keys, passing each one to parseField, and
 * serialize emits the same four keys.
 */
package ru.dalvetix.model.stock;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

public final class StockBrand$$JsonObjectMapper extends JsonMapper<StockBrand> {
  @Override
  public StockBrand parse(JsonParser jsonParser) throws IOException {
    StockBrand instance = new StockBrand();
    // A fresh parser has no current token yet, so it is moved onto the first one. When the
    // StockBrands mapper passes a parser already on an element's opening brace, this step is
    // skipped.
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
  public void parseField(StockBrand instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("active".equals(fieldName)) {
      // getValueAsBoolean and getValueAsInt fall back to false and 0 for values they cannot
      // convert, and a string such as "7" becomes 7. A missing or unconvertible id therefore
      // leaves id at 0.
      instance.active = jsonParser.getValueAsBoolean();
    } else if ("id".equals(fieldName)) {
      instance.id = jsonParser.getValueAsInt();
    } else if ("moiprofi".equals(fieldName)) {
      instance.moiprofi = jsonParser.getValueAsBoolean();
    } else if ("name".equals(fieldName)) {
      instance.name = jsonParser.getValueAsString(null);
    }
  }

  @Override
  public void serialize(StockBrand object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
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
