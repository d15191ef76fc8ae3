/*
 * Maps the five decimal amounts of PaymentAmount.Amount to and from JSON, using the TypeConverter
 * LoganSquare returns for BigDecimal. parse reads an object key by key through parseField: a
 * non-object value gives null, and nested values left unread are skipped. The Java field nnew is
 * read from and written to the JSON key "new". Null fields are left out on output, so a round trip
 * keeps absent keys absent.
 */
package ru.dalvetix.model;

import com.bluelinelabs.logansquare.JsonMapper;
import com.bluelinelabs.logansquare.LoganSquare;
import com.bluelinelabs.logansquare.typeconverters.TypeConverter;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;
import java.math.BigDecimal;

public final class PaymentAmount$Amount$$JsonObjectMapper extends JsonMapper<PaymentAmount.Amount> {
  /**
   * Cache filled on first use by getjava_math_BigDecimal_type_converter; it stays null until then.
   */
  public static TypeConverter<BigDecimal> java_math_BigDecimal_type_converter;

  @Override
  public PaymentAmount.Amount parse(JsonParser jsonParser) throws IOException {
    PaymentAmount.Amount instance = new PaymentAmount.Amount();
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
  public void serialize(PaymentAmount.Amount object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    if (object.hold != null) {
      // The converter writes the key name as well as the value, so no separate writeFieldName call
      // is needed here.
      LoganSquare.typeConverterFor(BigDecimal.class).serialize(object.hold, "hold", true, jsonGenerator);
    }
    if (object.nnew != null) {
      // The key is "new", not the Java field name nnew.
      LoganSquare.typeConverterFor(BigDecimal.class).serialize(object.nnew, "new", true, jsonGenerator);
    }
    if (object.pending != null) {
      LoganSquare.typeConverterFor(BigDecimal.class).serialize(object.pending, "pending", true, jsonGenerator);
    }
    if (object.success != null) {
      LoganSquare.typeConverterFor(BigDecimal.class).serialize(object.success, "success", true, jsonGenerator);
    }
    if (object.total != null) {
      LoganSquare.typeConverterFor(BigDecimal.class).serialize(object.total, "total", true, jsonGenerator);
    }
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }

  public static final TypeConverter<BigDecimal> getjava_math_BigDecimal_type_converter() {
    // Lazy lookup: the first call stores the converter, and later calls return the stored
    // instance.
    if (java_math_BigDecimal_type_converter == null) {
      java_math_BigDecimal_type_converter = LoganSquare.typeConverterFor(BigDecimal.class);
    }
    return java_math_BigDecimal_type_converter;
  }

  @Override
  public void parseField(PaymentAmount.Amount instance, String fieldName, JsonParser jsonParser) throws IOException {
    // Keys not listed here are ignored along with their values; the caller's skipChildren moves
    // past them.
    if ("hold".equals(fieldName)) {
      instance.hold = LoganSquare.typeConverterFor(BigDecimal.class).parse(jsonParser);
    } else if ("new".equals(fieldName)) {
      instance.nnew = LoganSquare.typeConverterFor(BigDecimal.class).parse(jsonParser);
    } else if ("pending".equals(fieldName)) {
      instance.pending = LoganSquare.typeConverterFor(BigDecimal.class).parse(jsonParser);
    } else if ("success".equals(fieldName)) {
      instance.success = LoganSquare.typeConverterFor(BigDecimal.class).parse(jsonParser);
    } else if ("total".equals(fieldName)) {
      instance.total = LoganSquare.typeConverterFor(BigDecimal.class).parse(jsonParser);
    }
  }
}
