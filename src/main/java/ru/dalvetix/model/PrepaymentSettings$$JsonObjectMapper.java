/*
 * Maps PrepaymentSettings to and from JSON. parse reads an object key by key. parseField sets
 * accept directly and hands all, new and own to the PaymentSetting mapper kept in a static field,
 * which parses each nested object. serialize mirrors this, writing accept every time and each of
 * the three settings only when it is not null.
 */
package ru.dalvetix.model;

import com.bluelinelabs.logansquare.JsonMapper;
import com.bluelinelabs.logansquare.LoganSquare;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

public final class PrepaymentSettings$$JsonObjectMapper extends JsonMapper<PrepaymentSettings> {
  public static final JsonMapper<PrepaymentSettings.PaymentSetting> RU_SALON_MODEL_PREPAYMENTSETTINGS_PAYMENTSETTING__JSONOBJECTMAPPER = LoganSquare.mapperFor(PrepaymentSettings.PaymentSetting.class);

  @Override
  public PrepaymentSettings parse(JsonParser jsonParser) throws IOException {
    PrepaymentSettings instance = new PrepaymentSettings();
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
  public void parseField(PrepaymentSettings instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("accept".equals(fieldName)) {
      instance.accept = jsonParser.getValueAsBoolean();
    } else if ("all".equals(fieldName)) {
      // A setting sent as null or as a non-object reads back as null, since the nested mapper
      // returns null for anything but an object.
      instance.all = RU_SALON_MODEL_PREPAYMENTSETTINGS_PAYMENTSETTING__JSONOBJECTMAPPER.parse(jsonParser);
    } else if ("new".equals(fieldName)) {
      // The JSON key new fills the Java field toNew, and serialize writes toNew back under new, so
      // both sides must change together if the key is renamed.
      instance.toNew = RU_SALON_MODEL_PREPAYMENTSETTINGS_PAYMENTSETTING__JSONOBJECTMAPPER.parse(jsonParser);
    } else if ("own".equals(fieldName)) {
      instance.own = RU_SALON_MODEL_PREPAYMENTSETTINGS_PAYMENTSETTING__JSONOBJECTMAPPER.parse(jsonParser);
    }
  }

  @Override
  public void serialize(PrepaymentSettings object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    // accept is a primitive, so a missing key parses as false and is then written anyway.
    jsonGenerator.writeBooleanField("accept", object.accept);
    if (object.all != null) {
      jsonGenerator.writeFieldName("all");
      RU_SALON_MODEL_PREPAYMENTSETTINGS_PAYMENTSETTING__JSONOBJECTMAPPER.serialize(object.all, jsonGenerator, true);
    }
    if (object.toNew != null) {
      jsonGenerator.writeFieldName("new");
      RU_SALON_MODEL_PREPAYMENTSETTINGS_PAYMENTSETTING__JSONOBJECTMAPPER.serialize(object.toNew, jsonGenerator, true);
    }
    if (object.own != null) {
      jsonGenerator.writeFieldName("own");
      RU_SALON_MODEL_PREPAYMENTSETTINGS_PAYMENTSETTING__JSONOBJECTMAPPER.serialize(object.own, jsonGenerator, true);
    }
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
