/*
 * Converts SmsSetting objects to and from JSON as a LoganSquare JsonMapper, using Jackson
 * streaming calls. parse checks that the parser is on an object, then passes each field name and
 * value to parseField, which copies known keys into the matching public field and ignores the
 * rest. serialize always writes the booleans and period, writes string fields only when they are
 * non-null, and writes target through the shared converter instance.
 */
package ru.dalvetix.model;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.fasterxml.jackson.core.json.JsonGeneratorImpl;

import java.io.IOException;

public final class SmsSetting$$JsonObjectMapper extends JsonMapper<SmsSetting> {
  /**
   * A single converter instance, shared by parseField and serialize, turns the target enum into
   * its constant name and back.
   */
  public static final SmsSetting.TargetConverter RU_SALON_MODEL_SMSSETTING_TARGETCONVERTER = new SmsSetting.TargetConverter();

  @Override
  public SmsSetting parse(JsonParser jsonParser) throws IOException {
    SmsSetting instance = new SmsSetting();
    // A fresh parser has no current token yet, so it is advanced once; when parsing an array
    // element, the parser is already on START_OBJECT.
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    // Anything other than an object, including a JSON null, is skipped whole and yields null, not
    // an empty setting.
    if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
      jsonParser.skipChildren();
      return null;
    }
    while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
      String fieldName = jsonParser.getCurrentName();
      jsonParser.nextToken();
      parseField(instance, fieldName, jsonParser);
      // parseField reads only scalar tokens, so skipChildren passes over any nested object or
      // array under an unknown key and the next loop step lands on the next field name or
      // END_OBJECT.
      jsonParser.skipChildren();
    }
    return instance;
  }

  @Override
  public void serialize(SmsSetting object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    // With writeStartAndEnd false the caller writes the braces and this method writes only the
    // fields, so they can be embedded in an enclosing object.
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    jsonGenerator.writeFieldName("active");
    jsonGenerator.writeBoolean(object.active);
    // Null strings are omitted rather than written as JSON null, and parse then leaves the field
    // null, so a round trip keeps the value.
    if (object.email_text != null) {
      ((JsonGeneratorImpl) jsonGenerator).writeFieldName("email_text");
      ((JsonGeneratorImpl) jsonGenerator).writeString(object.email_text);
    }
    jsonGenerator.writeFieldName("enable_email");
    jsonGenerator.writeBoolean(object.enable_email);
    jsonGenerator.writeFieldName("enable_notification");
    jsonGenerator.writeBoolean(object.enable_notification);
    jsonGenerator.writeFieldName("enable_push");
    jsonGenerator.writeBoolean(object.enable_push);
    jsonGenerator.writeFieldName("enable_sms");
    jsonGenerator.writeBoolean(object.enable_sms);
    jsonGenerator.writeFieldName("is_send_push_by_android");
    jsonGenerator.writeBoolean(object.is_send_push_by_android);
    jsonGenerator.writeFieldName("is_send_sms_by_android");
    jsonGenerator.writeBoolean(object.is_send_sms_by_android);
    jsonGenerator.writeFieldName("is_send_sms_by_ios");
    jsonGenerator.writeBoolean(object.is_send_sms_by_ios);
    jsonGenerator.writeFieldName("is_send_whatsapp_by_android");
    jsonGenerator.writeBoolean(object.is_send_whatsapp_by_android);
    if (object.notification_text != null) {
      ((JsonGeneratorImpl) jsonGenerator).writeFieldName("notification_text");
      ((JsonGeneratorImpl) jsonGenerator).writeString(object.notification_text);
    }
    jsonGenerator.writeFieldName("period");
    jsonGenerator.writeNumber(object.period);
    if (object.push_text != null) {
      ((JsonGeneratorImpl) jsonGenerator).writeFieldName("push_text");
      ((JsonGeneratorImpl) jsonGenerator).writeString(object.push_text);
    }
    if (object.sms_text != null) {
      ((JsonGeneratorImpl) jsonGenerator).writeFieldName("sms_text");
      ((JsonGeneratorImpl) jsonGenerator).writeString(object.sms_text);
    }
    // Passing true makes the converter write the "target" key itself; target must be non-null
    // because its name comes from toString.
    RU_SALON_MODEL_SMSSETTING_TARGETCONVERTER.serialize(object.target, "target", true, jsonGenerator);
    if (object.title != null) {
      ((JsonGeneratorImpl) jsonGenerator).writeFieldName("title");
      ((JsonGeneratorImpl) jsonGenerator).writeString(object.title);
    }
    if (object.whatsapp_text != null) {
      ((JsonGeneratorImpl) jsonGenerator).writeFieldName("whatsapp_text");
      ((JsonGeneratorImpl) jsonGenerator).writeString(object.whatsapp_text);
    }
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }

  @Override
  public void parseField(SmsSetting object, String fieldName, JsonParser jsonParser) throws IOException {
    if ("active".equals(fieldName)) {
      // getValueAsBoolean coerces other tokens, so a JSON number such as 1 becomes true, and a
      // value it cannot convert becomes false.
      object.active = jsonParser.getValueAsBoolean();
    }
    else if ("email_text".equals(fieldName)) {
      // A JSON null gives null here, while a number or boolean comes back as its text.
      object.email_text = jsonParser.getValueAsString(null);
    }
    else if ("enable_email".equals(fieldName)) {
      object.enable_email = jsonParser.getValueAsBoolean();
    }
    else if ("enable_notification".equals(fieldName)) {
      object.enable_notification = jsonParser.getValueAsBoolean();
    }
    else if ("enable_push".equals(fieldName)) {
      object.enable_push = jsonParser.getValueAsBoolean();
    }
    else if ("enable_sms".equals(fieldName)) {
      object.enable_sms = jsonParser.getValueAsBoolean();
    }
    else if ("is_send_push_by_android".equals(fieldName)) {
      object.is_send_push_by_android = jsonParser.getValueAsBoolean();
    }
    else if ("is_send_sms_by_android".equals(fieldName)) {
      object.is_send_sms_by_android = jsonParser.getValueAsBoolean();
    }
    else if ("is_send_sms_by_ios".equals(fieldName)) {
      object.is_send_sms_by_ios = jsonParser.getValueAsBoolean();
    }
    else if ("is_send_whatsapp_by_android".equals(fieldName)) {
      object.is_send_whatsapp_by_android = jsonParser.getValueAsBoolean();
    }
    else if ("notification_text".equals(fieldName)) {
      object.notification_text = jsonParser.getValueAsString(null);
    }
    else if ("period".equals(fieldName)) {
      object.period = jsonParser.getValueAsInt();
    }
    else if ("push_text".equals(fieldName)) {
      object.push_text = jsonParser.getValueAsString(null);
    }
    else if ("sms_text".equals(fieldName)) {
      object.sms_text = jsonParser.getValueAsString(null);
    }
    else if ("target".equals(fieldName)) {
      // The converter looks the constant up by its exact name through Target.valueOf, so an
      // unknown name throws instead of leaving target null.
      object.target = RU_SALON_MODEL_SMSSETTING_TARGETCONVERTER.parse(jsonParser);
    }
    else if ("title".equals(fieldName)) {
      object.title = jsonParser.getValueAsString(null);
    }
    else if ("whatsapp_text".equals(fieldName)) {
      object.whatsapp_text = jsonParser.getValueAsString(null);
    }
  }
}
