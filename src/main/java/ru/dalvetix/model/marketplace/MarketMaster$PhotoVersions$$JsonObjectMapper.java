/*
 * Converts PhotoVersions, which holds one optional string named large, to and from JSON: parse
 * returns null for any value that is not an object and otherwise fills the instance through
 * parseField, and serialize writes large only when it is non-null.
 */
package ru.dalvetix.model.marketplace;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

public final class MarketMaster$PhotoVersions$$JsonObjectMapper extends JsonMapper<MarketMaster.PhotoVersions> {
  @Override
  public MarketMaster.PhotoVersions parse(JsonParser jsonParser) throws IOException {
    MarketMaster.PhotoVersions instance = new MarketMaster.PhotoVersions();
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
  public void serialize(MarketMaster.PhotoVersions object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    if (object.large != null) {
      jsonGenerator.writeStringField("large", object.large);
    }
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }

  @Override
  public void parseField(MarketMaster.PhotoVersions instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("large".equals(fieldName)) {
      instance.large = jsonParser.getValueAsString(null);
    }
  }
}
