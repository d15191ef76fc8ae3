/*
 * Maps Notification to and from JSON. parse reads an object key by key, and parseField routes each
 * known key to its reader: plain Jackson getters for id, is_read and message, LoganSquare's Date
 * converter for created_at, the NotificationKindConverter held in a static field for kind, and the
 * NotificationData mapper for the nested data object. Other keys are skipped. serialize writes the
 * same keys back in alphabetical order.
 */
package ru.dalvetix.model;

import com.bluelinelabs.logansquare.JsonMapper;
import com.bluelinelabs.logansquare.LoganSquare;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;
import java.util.Date;

public final class Notification$$JsonObjectMapper extends JsonMapper<Notification> {
  public static final Notification.NotificationKindConverter RU_SALON_MODEL_NOTIFICATION_NOTIFICATIONKINDCONVERTER = new Notification.NotificationKindConverter();
  public static final JsonMapper<Notification.NotificationData> RU_SALON_MODEL_NOTIFICATION_NOTIFICATIONDATA__JSONOBJECTMAPPER = LoganSquare.mapperFor(Notification.NotificationData.class);

  @Override
  public Notification parse(JsonParser jsonParser) throws IOException {
    Notification instance = new Notification();
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    // A non-object top value (null, array or scalar) is skipped and null is returned.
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
  public void parseField(Notification instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("created_at".equals(fieldName)) {
      // Looked up on each call from LoganSquare's converter registry rather than cached in a
      // field.
      instance.created_at = LoganSquare.typeConverterFor(Date.class).parse(jsonParser);
    } else if ("data".equals(fieldName)) {
      instance.data = RU_SALON_MODEL_NOTIFICATION_NOTIFICATIONDATA__JSONOBJECTMAPPER.parse(jsonParser);
    } else if ("id".equals(fieldName)) {
      instance.id = jsonParser.getValueAsInt();
    } else if ("is_read".equals(fieldName)) {
      instance.is_read = jsonParser.getValueAsBoolean();
    } else if ("kind".equals(fieldName)) {
      // An unknown kind name gives null here, so a notification can parse with kind null.
      instance.kind = RU_SALON_MODEL_NOTIFICATION_NOTIFICATIONKINDCONVERTER.parse(jsonParser);
    } else if ("message".equals(fieldName)) {
      instance.message = jsonParser.getValueAsString(null);
    }
  }

  @Override
  public void serialize(Notification object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    if (object.created_at != null) {
      LoganSquare.typeConverterFor(Date.class).serialize(object.created_at, "created_at", true, jsonGenerator);
    }
    if (object.data != null) {
      jsonGenerator.writeFieldName("data");
      RU_SALON_MODEL_NOTIFICATION_NOTIFICATIONDATA__JSONOBJECTMAPPER.serialize(object.data, jsonGenerator, true);
    }
    // id and is_read are primitives and are always written; created_at, data, kind and message are
    // left out when null.
    jsonGenerator.writeNumberField("id", object.id);
    jsonGenerator.writeBooleanField("is_read", object.is_read);
    if (object.kind != null) {
      RU_SALON_MODEL_NOTIFICATION_NOTIFICATIONKINDCONVERTER.serialize(object.kind, "kind", true, jsonGenerator);
    }
    if (object.message != null) {
      jsonGenerator.writeStringField("message", object.message);
    }
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
