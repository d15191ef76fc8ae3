/*
 * Maps a page of payments to and from JSON. This mapper handles only the "service_payments" array
 * and passes every other key, and the rest of the output, to the PaginationResult mapper, so
 * inherited fields are read and written there. Each array element goes through the Payment mapper.
 * parse needs an opening object, returns null otherwise, and skips any value parseField leaves
 * unread.
 */
package ru.dalvetix.model;

import com.bluelinelabs.logansquare.JsonMapper;
import com.bluelinelabs.logansquare.LoganSquare;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import ru.dalvetix.api.results.PaginationResult;

public final class PaymentPaginationResult$$JsonObjectMapper extends JsonMapper<PaymentPaginationResult> {
  public static final JsonMapper<PaginationResult> parentObjectMapper = LoganSquare.mapperFor(PaginationResult.class);
  public static final JsonMapper<Payment> RU_SALON_MODEL_PAYMENT__JSONOBJECTMAPPER = LoganSquare.mapperFor(Payment.class);

  @Override
  public PaymentPaginationResult parse(JsonParser jsonParser) throws IOException {
    PaymentPaginationResult instance = new PaymentPaginationResult();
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
  public void serialize(PaymentPaginationResult object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    List<Payment> lservice_payments = object.service_payments;
    if (lservice_payments != null) {
      jsonGenerator.writeFieldName("service_payments");
      jsonGenerator.writeStartArray();
      // Null entries are dropped, so a list [p1, null, p2] is written as a two-element array.
      for (Payment element : lservice_payments) {
        if (element != null) {
          RU_SALON_MODEL_PAYMENT__JSONOBJECTMAPPER.serialize(element, jsonGenerator, true);
        }
      }
      jsonGenerator.writeEndArray();
    }

    // Passing false makes the parent write its fields into this same object instead of opening a
    // nested one, so this call must come before writeEndObject.
    parentObjectMapper.serialize(object, jsonGenerator, false);
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }

  @Override
  public void parseField(PaymentPaginationResult instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("service_payments".equals(fieldName)) {
      ArrayList<Payment> collection1 = null;
      // Anything other than an array, including JSON null, leaves service_payments null rather
      // than an empty list.
      if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
        collection1 = new ArrayList<Payment>();
        // nextToken moves onto each element's first token, and the Payment mapper consumes the
        // element up to its end. Every result is added as returned.
        while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
          Payment object1 = RU_SALON_MODEL_PAYMENT__JSONOBJECTMAPPER.parse(jsonParser);
          collection1.add(object1);
        }
      }
      instance.service_payments = collection1;
    } else {
      parentObjectMapper.parseField(instance, fieldName, jsonParser);
    }
  }
}
