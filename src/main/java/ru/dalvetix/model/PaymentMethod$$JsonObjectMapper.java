/*
 * Reads and writes PaymentMethod as a flat JSON object with an int id and three optional strings.
 * parse checks for an opening object, then loops over the keys, letting parseField fill the
 * matching field and skipping whatever value it leaves behind.
 */
package ru.dalvetix.model;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

public final class PaymentMethod$$JsonObjectMapper extends JsonMapper<PaymentMethod> {
  @Override
  public PaymentMethod parse(JsonParser jsonParser) throws IOException {
    PaymentMethod instance = new PaymentMethod();
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
      jsonParser.skipChildren();
      // A non-object value, such as JSON null, is skipped and gives null rather than an empty
      // PaymentMethod.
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
  public void serialize(PaymentMethod object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    // id is a primitive, so it is always written, even when the JSON it came from had no "id" key.
    int lid = object.id;
    jsonGenerator.writeFieldName("id");
    jsonGenerator.writeNumber(lid);
    String lnumber_mask = object.number_mask;
    // Null strings are left out rather than written as JSON null.
    if (lnumber_mask != null) {
      jsonGenerator.writeStringField("number_mask", lnumber_mask);
    }
    String lpayment_method = object.payment_method;
    if (lpayment_method != null) {
      jsonGenerator.writeStringField("payment_method", lpayment_method);
    }
    String lservice = object.service;
    if (lservice != null) {
      jsonGenerator.writeStringField("service", lservice);
    }
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }

  @Override
  public void parseField(PaymentMethod instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("id".equals(fieldName)) {
      // getValueAsInt converts numeric text such as "42" to 42 and returns 0 for values it cannot
      // convert.
      instance.id = jsonParser.getValueAsInt();
    } else if ("number_mask".equals(fieldName)) {
      // Numbers and booleans come back as their text, so 5 becomes "5"; JSON null, objects and
      // arrays give null.
      instance.number_mask = jsonParser.getValueAsString(null);
    } else if ("payment_method".equals(fieldName)) {
      instance.payment_method = jsonParser.getValueAsString(null);
    } else if ("service".equals(fieldName)) {
      instance.service = jsonParser.getValueAsString(null);
    }
  }
}
