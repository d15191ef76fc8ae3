/*
 * Converts PaymentAmount to and from JSON with the Jackson streaming API, passing the nested
 * "amount" object to the Amount mapper held in a static field. parse walks the object's keys and
 * hands each one to parseField, and serialize writes the single field only when it is set.
 */
package ru.dalvetix.model;

import com.bluelinelabs.logansquare.JsonMapper;
import com.bluelinelabs.logansquare.LoganSquare;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

public final class PaymentAmount$$JsonObjectMapper extends JsonMapper<PaymentAmount> {
  public static final JsonMapper<PaymentAmount.Amount> RU_SALON_MODEL_PAYMENTAMOUNT_AMOUNT__JSONOBJECTMAPPER = LoganSquare.mapperFor(PaymentAmount.Amount.class);

  @Override
  public PaymentAmount parse(JsonParser jsonParser) throws IOException {
    PaymentAmount instance = new PaymentAmount();
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    // Any value other than an object, such as JSON null, is skipped whole and yields null instead
    // of an empty PaymentAmount.
    if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
      jsonParser.skipChildren();
      return null;
    }
    while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
      String fieldName = jsonParser.getCurrentName();
      jsonParser.nextToken();
      parseField(instance, fieldName, jsonParser);
      // Skips whatever parseField left unread, so an unknown key whose value is an object or array
      // does not derail the loop.
      jsonParser.skipChildren();
    }
    return instance;
  }

  @Override
  public void serialize(PaymentAmount object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    // With writeStartAndEnd false only the fields are written, so a caller can embed them in an
    // object it already opened.
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    if (object.amount != null) {
      jsonGenerator.writeFieldName("amount");
      RU_SALON_MODEL_PAYMENTAMOUNT_AMOUNT__JSONOBJECTMAPPER.serialize(object.amount, jsonGenerator, true);
    }
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }

  @Override
  public void parseField(PaymentAmount instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("amount".equals(fieldName)) {
      instance.amount = RU_SALON_MODEL_PAYMENTAMOUNT_AMOUNT__JSONOBJECTMAPPER.parse(jsonParser);
    }
  }
}
