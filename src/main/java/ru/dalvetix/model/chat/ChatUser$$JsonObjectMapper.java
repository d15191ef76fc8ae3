/*
 * Converts ChatUser objects to and from JSON, mapping the name, chat_user_id and avatar_url
 * strings. parse requires an object, sends each field to parseField and skips any value left
 * unread. serialize leaves out fields that are null, so a null field and an absent one read back
 * the same.
 */
package ru.dalvetix.model.chat;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

public final class ChatUser$$JsonObjectMapper extends JsonMapper<ChatUser> {
  @Override
  public ChatUser parse(JsonParser jsonParser) throws IOException {
    ChatUser instance = new ChatUser();
    if (jsonParser.getCurrentToken() == null) {
    	jsonParser.nextToken();
    }
    if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
    	// A value that is not an object, such as a JSON null, is skipped and returns null.
    	jsonParser.skipChildren();
    	return null;
    }
    while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
      String fieldName = jsonParser.getCurrentName();
      jsonParser.nextToken();
      parseField(instance, fieldName, jsonParser);
      // Skips any nested value left unread, such as an unknown field's object, so the loop stays
      // on field names.
      jsonParser.skipChildren();
    }
    return instance;
  }

  @Override
  public void parseField(ChatUser instance, String fieldName, JsonParser jsonParser) throws IOException {
    // Field names not listed here are ignored, and parse skips their values.
    if ("avatar_url".equals(fieldName)) {
      instance.avatar_url = jsonParser.getValueAsString(null);
    } else if ("chat_user_id".equals(fieldName)) {
      instance.chat_user_id = jsonParser.getValueAsString(null);
    } else if ("name".equals(fieldName)) {
      instance.name = jsonParser.getValueAsString(null);
    }
  }

  @Override
  public void serialize(ChatUser object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    // Passing false lets a caller add these fields to an object it has already opened.
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    if (object.avatar_url != null) {
      jsonGenerator.writeStringField("avatar_url", object.avatar_url);
    }
    if (object.chat_user_id != null) {
      jsonGenerator.writeStringField("chat_user_id", object.chat_user_id);
    }
    if (object.name != null) {
      jsonGenerator.writeStringField("name", object.name);
    }
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
