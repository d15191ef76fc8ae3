/*
 * Converts MasterSetting to and from JSON for LoganSquare. parse confirms that the current token
 * opens an object, then walks its keys and passes each value to parseField, which sets the two
 * flags and the text. serialize writes both booleans unconditionally and writes sms_text only when
 * it is non-null.
 */
package ru.dalvetix.model;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

public final class MasterSetting$$JsonObjectMapper extends JsonMapper<MasterSetting> {
  @Override
  public MasterSetting parse(JsonParser jsonParser) throws IOException {
    MasterSetting instance = new MasterSetting();
    // Advances an unstarted parser so the object check sees the first token.
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    // A non-object value such as JSON null returns null, with skipChildren stepping over an array
    // value.
    if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
      jsonParser.skipChildren();
      return null;
    }
    while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
      String fieldName = jsonParser.getCurrentName();
      jsonParser.nextToken();
      parseField(instance, fieldName, jsonParser);
      // Skips object or array values under keys that parseField ignores, keeping the loop on field
      // names.
      jsonParser.skipChildren();
    }
    return instance;
  }

  @Override
  public void serialize(MasterSetting object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    jsonGenerator.writeFieldName("is_send_sms_by_android");
    // Primitive booleans are always written, as false when never set.
    jsonGenerator.writeBoolean(object.is_send_sms_by_android);
    jsonGenerator.writeFieldName("is_send_whatsapp_by_android");
    jsonGenerator.writeBoolean(object.is_send_whatsapp_by_android);
    java.lang.String lslocalsms_text = object.sms_text;
    if (lslocalsms_text != null) {
      jsonGenerator.writeFieldName("sms_text");
      jsonGenerator.writeString(lslocalsms_text);
    }
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }

  @Override
  public void parseField(MasterSetting instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("is_send_sms_by_android".equals(fieldName)) {
      // getValueAsBoolean gives true for JSON true or a nonzero integer such as 1. It gives false
      // for JSON null or 0.
      instance.is_send_sms_by_android = jsonParser.getValueAsBoolean();
    } else if ("is_send_whatsapp_by_android".equals(fieldName)) {
      instance.is_send_whatsapp_by_android = jsonParser.getValueAsBoolean();
    } else if ("sms_text".equals(fieldName)) {
      // The null default keeps sms_text null when the JSON value is null.
      instance.sms_text = jsonParser.getValueAsString(null);
    }
  }
}
