/*
 * Reads and writes a Conversation as a JSON object for LoganSquare. parse walks the object's keys
 * and passes each value to parseField, which fills the matching field and ignores unknown keys.
 * members are handled by the shared ChatUser mapper. serialize writes only non-null fields, so a
 * null field leaves its key out.
 */
package ru.dalvetix.model.chat;

import com.bluelinelabs.logansquare.JsonMapper;
import com.bluelinelabs.logansquare.LoganSquare;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;

/**
 * masterId is local only and has no JSON key.
 */
public final class Conversation$$JsonObjectMapper extends JsonMapper<Conversation> {
  /**
   * Looked up once from LoganSquare and reused for every member in both parse and serialize.
   */
  public static final JsonMapper<ChatUser> RU_SALON_MODEL_CHAT_CHATUSER__JSONOBJECTMAPPER = LoganSquare.mapperFor(ChatUser.class);

  @Override
  public Conversation parse(JsonParser jsonParser) throws IOException {
    Conversation instance = new Conversation();
    // A fresh parser has no current token yet, so it is first moved onto one.
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    // Any value other than an object, JSON null or an array for example, is skipped whole and
    // yields null instead of an empty Conversation.
    if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
      jsonParser.skipChildren();
      return null;
    }
    while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
      String fieldName = jsonParser.getCurrentName();
      jsonParser.nextToken();
      parseField(instance, fieldName, jsonParser);
      // Skips whatever nested value parseField left unread, such as an unknown key's object, so
      // the next nextToken lands on a field name or the closing brace.
      jsonParser.skipChildren();
    }
    return instance;
  }

  @Override
  public void parseField(Conversation instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("id".equals(fieldName)) {
      instance.id = jsonParser.getValueAsString(null);
    } else if ("is_read".equals(fieldName)) {
      // getValueAsBoolean is called only for non-null tokens, so a JSON null keeps is_read null
      // rather than turning it into false.
      instance.is_read = jsonParser.getCurrentToken() == JsonToken.VALUE_NULL ? null : Boolean.valueOf(jsonParser.getValueAsBoolean());
    } else if ("last_message_body".equals(fieldName)) {
      instance.last_message_body = jsonParser.getValueAsString(null);
    } else if ("last_message_created_at".equals(fieldName)) {
      instance.last_message_created_at = LoganSquare.typeConverterFor(Date.class).parse(jsonParser);
    } else if ("members".equals(fieldName)) {
      if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
        ArrayList<ChatUser> collection = new ArrayList<ChatUser>();
        // Each element is parsed with the parser on its first token, and a non-object element adds
        // null to the list.
        while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
          collection.add(RU_SALON_MODEL_CHAT_CHATUSER__JSONOBJECTMAPPER.parse(jsonParser));
        }
        instance.members = collection;
      } else {
        instance.members = null;
      }
    }
  }

  @Override
  public void serialize(Conversation object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    if (object.id != null) {
      jsonGenerator.writeStringField("id", object.id);
    }
    if (object.is_read != null) {
      jsonGenerator.writeBooleanField("is_read", object.is_read);
    }
    if (object.last_message_body != null) {
      jsonGenerator.writeStringField("last_message_body", object.last_message_body);
    }
    if (object.last_message_created_at != null) {
      LoganSquare.typeConverterFor(Date.class).serialize(object.last_message_created_at, "last_message_created_at", true, jsonGenerator);
    }
    if (object.members != null) {
      jsonGenerator.writeFieldName("members");
      jsonGenerator.writeStartArray();
      for (ChatUser member : object.members) {
        // Null entries are left out, so the written array can be shorter than the list.
        if (member != null) {
          RU_SALON_MODEL_CHAT_CHATUSER__JSONOBJECTMAPPER.serialize(member, jsonGenerator, true);
        }
      }
      jsonGenerator.writeEndArray();
    }
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
