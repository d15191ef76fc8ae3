/*
 * Converts ChatMessage objects to and from JSON. parse reads one object field by field through
 * parseField, which stores the strings and the boolean directly. It hands created_at to the Date
 * converter registered with LoganSquare and image_versions to the Photo.PhotoVersions mapper.
 * serialize mirrors this: string and object fields are written only when not null, and is_real is
 * always written.
 */
package ru.dalvetix.model.chat;

import com.bluelinelabs.logansquare.JsonMapper;
import com.bluelinelabs.logansquare.LoganSquare;
import com.bluelinelabs.logansquare.typeconverters.TypeConverter;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

import ru.dalvetix.model.Photo;

public final class ChatMessage$$JsonObjectMapper extends JsonMapper<ChatMessage> {
  /**
   * Resolved once when this class loads and shared by parse and serialize for the nested image
   * object.
   */
  public static final JsonMapper<Photo.PhotoVersions> RU_SALON_MODEL_PHOTO_PHOTOVERSIONS__JSONOBJECTMAPPER = LoganSquare.mapperFor(Photo.PhotoVersions.class);
  public static TypeConverter<java.util.Date> java_util_Date_type_converter;

  @Override
  public ChatMessage parse(JsonParser jsonParser) throws IOException {
    ChatMessage instance = new ChatMessage();
    if (jsonParser.getCurrentToken() == null) {
    	jsonParser.nextToken();
    }
    // A value that is not an object, such as a JSON null, is skipped and yields null.
    if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
    	jsonParser.skipChildren();
    	return null;
    }
    while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
      String fieldName = jsonParser.getCurrentName();
      jsonParser.nextToken();
      parseField(instance, fieldName, jsonParser);
      // Skips whatever nested value parseField left unread, such as an unknown field's object, so
      // the next step lands on a field name.
      jsonParser.skipChildren();
    }
    return instance;
  }

  @Override
  public void parseField(ChatMessage instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("author_id".equals(fieldName)) {
      // IDs are kept as strings. A numeric JSON id arrives as its text, and a JSON null leaves the
      // field null.
      instance.author_id = jsonParser.getValueAsString(null);
    } else if ("body".equals(fieldName)) {
      instance.body = jsonParser.getValueAsString(null);
    } else if ("conversation_id".equals(fieldName)) {
      instance.conversation_id = jsonParser.getValueAsString(null);
    } else if ("created_at".equals(fieldName)) {
      instance.created_at = LoganSquare.typeConverterFor(java.util.Date.class).parse(jsonParser);
    } else if ("id".equals(fieldName)) {
      instance.id = jsonParser.getValueAsString(null);
    } else if ("image_versions".equals(fieldName)) {
      // Delegates to the shared nested mapper while the parser is positioned on this field's
      // value.
      instance.image_versions = RU_SALON_MODEL_PHOTO_PHOTOVERSIONS__JSONOBJECTMAPPER.parse(jsonParser);
    } else if ("is_real".equals(fieldName)) {
      // If the JSON has no is_real field, this is never reached and the flag keeps its default of
      // false.
      instance.is_real = jsonParser.getValueAsBoolean();
    }
  }

  @Override
  public void serialize(ChatMessage object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    if (object.author_id != null) {
      jsonGenerator.writeStringField("author_id", object.author_id);
    }
    if (object.body != null) {
      jsonGenerator.writeStringField("body", object.body);
    }
    if (object.conversation_id != null) {
      jsonGenerator.writeStringField("conversation_id", object.conversation_id);
    }
    if (object.created_at != null) {
      LoganSquare.typeConverterFor(java.util.Date.class).serialize(object.created_at, "created_at", true, jsonGenerator);
    }
    if (object.id != null) {
      jsonGenerator.writeStringField("id", object.id);
    }
    if (object.image_versions != null) {
      // The name is written first because the nested mapper, called with true, writes only the
      // object with its braces.
      jsonGenerator.writeFieldName("image_versions");
      RU_SALON_MODEL_PHOTO_PHOTOVERSIONS__JSONOBJECTMAPPER.serialize(object.image_versions, jsonGenerator, true);
    }
    // Written even when false, unlike the nullable fields above.
    jsonGenerator.writeBooleanField("is_real", object.is_real);
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }

  public static final TypeConverter<java.util.Date> getjava_util_Date_type_converter() {
    // Caches the converter on the first call, and later calls return the same instance.
    if (java_util_Date_type_converter == null) {
      java_util_Date_type_converter = LoganSquare.typeConverterFor(java.util.Date.class);
    }
    return java_util_Date_type_converter;
  }
}
