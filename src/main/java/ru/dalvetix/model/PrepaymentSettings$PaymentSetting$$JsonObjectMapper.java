/*
 * Maps one prepayment setting to and from JSON. parse reads an object key by key, parseField fills
 * accept, amount and percents and ignores other keys, and serialize writes accept and percents
 * every time and amount only when it is set.
 */
package ru.dalvetix.model;

import com.bluelinelabs.logansquare.JsonMapper;
import com.bluelinelabs.logansquare.LoganSquare;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;
import java.math.BigDecimal;

/**
 * amount goes through the BigDecimal TypeConverter registered with LoganSquare.
 */
public final class PrepaymentSettings$PaymentSetting$$JsonObjectMapper extends JsonMapper<PrepaymentSettings.PaymentSetting> {
  @Override
  public PrepaymentSettings.PaymentSetting parse(JsonParser jsonParser) throws IOException {
    PrepaymentSettings.PaymentSetting instance = new PrepaymentSettings.PaymentSetting();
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
  public void parseField(PrepaymentSettings.PaymentSetting instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("accept".equals(fieldName)) {
      instance.accept = jsonParser.getValueAsBoolean();
    } else if ("amount".equals(fieldName)) {
      // The converter is looked up on every call; when the key is absent, amount stays null, which
      // the Parcel code also carries as a null string.
      instance.amount = LoganSquare.typeConverterFor(BigDecimal.class).parse(jsonParser);
    } else if ("percents".equals(fieldName)) {
      // percents reads as 0 when missing or null, the same value as a setting of zero percent.
      instance.percents = jsonParser.getValueAsInt();
    }
  }

  @Override
  public void serialize(PrepaymentSettings.PaymentSetting object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    // Keys come out in the order accept, amount, percents; a null amount is skipped, so a round
    // trip of a percent-only setting omits amount.
    jsonGenerator.writeBooleanField("accept", object.accept);
    if (object.amount != null) {
      LoganSquare.typeConverterFor(BigDecimal.class).serialize(object.amount, "amount", true, jsonGenerator);
    }
    jsonGenerator.writeNumberField("percents", object.percents);
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
