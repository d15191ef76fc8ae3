/*
 * Converts SavingAccount objects to and from JSON: ids, client type, service, currency, amount,
 * and creation and update dates. Plain strings and ints go through the parser and generator
 * directly. The BigDecimal amount and the two Date values are handed to the converters LoganSquare
 * has registered for those types, so their JSON form depends on those converters. parse feeds each
 * key to parseField, and serialize writes the keys in alphabetical order.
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
import java.util.Date;

public final class SavingAccount$$JsonObjectMapper extends JsonMapper<SavingAccount> {

  /**
   * These cache slots are filled only by the lazy getters below; parse and serialize look
   * converters up through LoganSquare directly.
   */
  public static TypeConverter<BigDecimal> java_math_BigDecimal_type_converter;
  public static TypeConverter<Date> java_util_Date_type_converter;

  @Override
  public SavingAccount parse(JsonParser jsonParser) throws IOException {
    SavingAccount object = new SavingAccount();
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
      jsonParser.skipChildren();
      return null;
    }
    // Each key's value is parsed and any unread nested value is then skipped, so unknown keys, and
    // nested objects under them, are passed over.
    while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
      String fieldName = jsonParser.getCurrentName();
      jsonParser.nextToken();
      parseField(object, fieldName, jsonParser);
      jsonParser.skipChildren();
    }
    return object;
  }

  @Override
  public void serialize(SavingAccount object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    // A null amount or date is left out. Passing true lets the converter write the key name itself
    // before the value.
    if (object.amount != null) {
      BigDecimal lvalue = object.amount;
      LoganSquare.typeConverterFor(BigDecimal.class).serialize(lvalue, "amount", true, jsonGenerator);
    }
    // Int fields are always written, as 0 when unset.
    jsonGenerator.writeNumberField("client_id", object.client_id);
    String lvalue2 = object.client_type;
    if (lvalue2 != null) {
      jsonGenerator.writeStringField("client_type", lvalue2);
    }
    if (object.created_at != null) {
      Date lvalue3 = object.created_at;
      LoganSquare.typeConverterFor(Date.class).serialize(lvalue3, "created_at", true, jsonGenerator);
    }
    String lvalue4 = object.currency;
    if (lvalue4 != null) {
      jsonGenerator.writeStringField("currency", lvalue4);
    }
    jsonGenerator.writeNumberField("id", object.id);
    String lvalue5 = object.service;
    if (lvalue5 != null) {
      jsonGenerator.writeStringField("service", lvalue5);
    }
    if (object.updated_at != null) {
      Date lvalue6 = object.updated_at;
      LoganSquare.typeConverterFor(Date.class).serialize(lvalue6, "updated_at", true, jsonGenerator);
    }
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }

  /**
   * Looks the converter up on the first call and returns the stored one afterwards, with no
   * locking around the check.
   */
  public static final TypeConverter<BigDecimal> getjava_math_BigDecimal_type_converter() {
    if (java_math_BigDecimal_type_converter == null) {
      java_math_BigDecimal_type_converter = LoganSquare.typeConverterFor(BigDecimal.class);
    }
    return java_math_BigDecimal_type_converter;
  }

  public static final TypeConverter<Date> getjava_util_Date_type_converter() {
    if (java_util_Date_type_converter == null) {
      java_util_Date_type_converter = LoganSquare.typeConverterFor(Date.class);
    }
    return java_util_Date_type_converter;
  }

  @Override
  public void parseField(SavingAccount object, String fieldName, JsonParser jsonParser) throws IOException {
    // Unknown keys are ignored. Jackson's getValueAsInt gives 0 for a value that cannot be read as
    // an int, and getValueAsString(null) gives null for a JSON null.
    if ("amount".equals(fieldName)) {
      object.amount = LoganSquare.typeConverterFor(BigDecimal.class).parse(jsonParser);
    } else if ("client_id".equals(fieldName)) {
      object.client_id = jsonParser.getValueAsInt();
    } else if ("client_type".equals(fieldName)) {
      object.client_type = jsonParser.getValueAsString(null);
    } else if ("created_at".equals(fieldName)) {
      object.created_at = LoganSquare.typeConverterFor(Date.class).parse(jsonParser);
    } else if ("currency".equals(fieldName)) {
      object.currency = jsonParser.getValueAsString(null);
    } else if ("id".equals(fieldName)) {
      object.id = jsonParser.getValueAsInt();
    } else if ("service".equals(fieldName)) {
      object.service = jsonParser.getValueAsString(null);
    } else if ("updated_at".equals(fieldName)) {
      object.updated_at = LoganSquare.typeConverterFor(Date.class).parse(jsonParser);
    }
  }
}
