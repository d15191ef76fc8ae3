/*
 * Converts AvatarVersions, two optional strings named medium and thumb, to and from JSON: parse
 * feeds each field to parseField, and serialize writes only non-null strings, so an instance with
 * both strings null serializes as {}.
 */
package ru.dalvetix.model.marketplace;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

public final class MarketMaster$AvatarVersions$$JsonObjectMapper extends JsonMapper<MarketMaster.AvatarVersions> {
  @Override
  public MarketMaster.AvatarVersions parse(JsonParser jsonParser) throws IOException {
    MarketMaster.AvatarVersions instance = new MarketMaster.AvatarVersions();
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
  public void serialize(MarketMaster.AvatarVersions object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    if (object.medium != null) {
      jsonGenerator.writeStringField("medium", object.medium);
    }
    if (object.thumb != null) {
      jsonGenerator.writeStringField("thumb", object.thumb);
    }
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }

  /**
   * Other keys are ignored. A number such as 5 is stored as its text "5", while JSON null or a
   * structured value gives null.
   */
  public void parseField(MarketMaster.AvatarVersions instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("medium".equals(fieldName)) {
      instance.medium = jsonParser.getValueAsString(null);
    } else if ("thumb".equals(fieldName)) {
      instance.thumb = jsonParser.getValueAsString(null);
    }
  }
}
