/*
 * Maps the nested data object of a notification to and from JSON. parse reads an object key by
 * key. parseField fills action through the ActionConverter held in a static field, the three ints
 * with getValueAsInt and the three strings with getValueAsString, and ignores other keys.
 * serialize writes every int field and each reference field that is not null.
 */
package ru.dalvetix.model;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

public final class Notification$NotificationData$$JsonObjectMapper extends JsonMapper<Notification.NotificationData> {
  public static final Notification.ActionConverter RU_SALON_MODEL_NOTIFICATION_ACTIONCONVERTER = new Notification.ActionConverter();

  @Override
  public Notification.NotificationData parse(JsonParser jsonParser) throws IOException {
    Notification.NotificationData instance = new Notification.NotificationData();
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
  public void parseField(Notification.NotificationData instance, String fieldName, JsonParser jsonParser) throws IOException {
    // Read as a string and matched by exact, case-sensitive name against the Action constants.
    if ("action".equals(fieldName)) {
      instance.action = RU_SALON_MODEL_NOTIFICATION_ACTIONCONVERTER.parse(jsonParser);
    } else if ("contact_id".equals(fieldName)) {
      // Missing ints stay 0, and a JSON null also reads as 0, so 0 is the only sign that
      // contact_id, id or offer_id is absent.
      instance.contact_id = jsonParser.getValueAsInt();
    } else if ("conversation_id".equals(fieldName)) {
      // conversation_id is kept as text: a numeric JSON value reads as its digits, and null stays
      // null.
      instance.conversation_id = jsonParser.getValueAsString(null);
    } else if ("id".equals(fieldName)) {
      instance.id = jsonParser.getValueAsInt();
    } else if ("message".equals(fieldName)) {
      instance.message = jsonParser.getValueAsString(null);
    } else if ("offer_id".equals(fieldName)) {
      instance.offer_id = jsonParser.getValueAsInt();
    } else if ("url".equals(fieldName)) {
      instance.url = jsonParser.getValueAsString(null);
    }
  }

  @Override
  public void serialize(Notification.NotificationData object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    if (object.action != null) {
      RU_SALON_MODEL_NOTIFICATION_ACTIONCONVERTER.serialize(object.action, "action", true, jsonGenerator);
    }
    // contact_id, id and offer_id are written even when 0, so an absent id round-trips as 0 rather
    // than vanishing.
    jsonGenerator.writeNumberField("contact_id", object.contact_id);
    if (object.conversation_id != null) {
      jsonGenerator.writeStringField("conversation_id", object.conversation_id);
    }
    jsonGenerator.writeNumberField("id", object.id);
    if (object.message != null) {
      jsonGenerator.writeStringField("message", object.message);
    }
    jsonGenerator.writeNumberField("offer_id", object.offer_id);
    if (object.url != null) {
      jsonGenerator.writeStringField("url", object.url);
    }
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
