/*
 * Turns MasterSettings to and from JSON with a streaming Jackson parser and generator. parse walks
 * the object key by key and hands each value to parseField, which fills the two known keys and
 * ignores the rest. The nested customer__event_created object goes through the MasterSetting
 * mapper held in a static field.
 */
package ru.dalvetix.model;

import com.bluelinelabs.logansquare.JsonMapper;
import com.bluelinelabs.logansquare.LoganSquare;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

public final class MasterSettings$$JsonObjectMapper extends JsonMapper<MasterSettings> {
  public static final JsonMapper<MasterSetting> RU_SALON_MODEL_MASTERSETTING__JSONOBJECTMAPPER = LoganSquare.mapperFor(MasterSetting.class);

  @Override
  public MasterSettings parse(JsonParser jsonParser) throws IOException {
    MasterSettings instance = new MasterSettings();
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    // Anything but an object, such as null or an array, is skipped whole and yields null rather
    // than an empty instance.
    if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
      jsonParser.skipChildren();
      return null;
    }
    while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
      String fieldName = jsonParser.getCurrentName();
      jsonParser.nextToken();
      parseField(instance, fieldName, jsonParser);
      // Steps over an unread object or array under an unknown key; after a parsed value it does
      // nothing.
      jsonParser.skipChildren();
    }
    return instance;
  }

  @Override
  public void parseField(MasterSettings instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("customer__event_created".equals(fieldName)) {
      instance.customer__event_created = RU_SALON_MODEL_MASTERSETTING__JSONOBJECTMAPPER.parse(jsonParser);
    } else if ("is_chat_enabled".equals(fieldName)) {
      instance.is_chat_enabled = jsonParser.getValueAsBoolean();
    }
  }

  @Override
  public void serialize(MasterSettings object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    // A null setting leaves the key out instead of writing null, while the primitive
    // is_chat_enabled is always written.
    if (object.customer__event_created != null) {
      jsonGenerator.writeFieldName("customer__event_created");
      RU_SALON_MODEL_MASTERSETTING__JSONOBJECTMAPPER.serialize(object.customer__event_created, jsonGenerator, true);
    }
    jsonGenerator.writeBooleanField("is_chat_enabled", object.is_chat_enabled);
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
