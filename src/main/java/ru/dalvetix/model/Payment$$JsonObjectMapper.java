/*
 * Converts Payment to and from JSON. parse walks one object and lets parseField fill each known
 * field. It reads amount and created_at through LoganSquare's BigDecimal and Date type converters,
 * and the other fields with plain Jackson reads. serialize always writes authorization, id and
 * payment_purpose_id, and writes each object field only when it is non-null. The two static
 * converter fields are filled lazily by their getters.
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

public final class Payment$$JsonObjectMapper extends JsonMapper<Payment> {
  /**
   * Null until the matching getter runs; the getter then caches the converter that LoganSquare
   * returns.
   */
  public static TypeConverter<BigDecimal> java_math_BigDecimal_type_converter;
  public static TypeConverter<Date> java_util_Date_type_converter;

  @Override
  public Payment parse(final JsonParser jp0) throws IOException  {
    Payment instance = new Payment();
    if (jp0.getCurrentToken() == null) {
    	jp0.nextToken();
    }
    if (jp0.getCurrentToken() != JsonToken.START_OBJECT) {
      jp0.skipChildren();
      return null;
    }
    while (jp0.nextToken() != JsonToken.END_OBJECT) {
      String fieldName = jp0.getCurrentName();
      jp0.nextToken();
      parseField(instance, fieldName, jp0);
      jp0.skipChildren();
    }
    return instance;
  }

  @Override
  public void parseField(Payment instance, String fieldName, JsonParser jp) throws IOException {
    if ("amount".equals(fieldName)) {
      // The converter is looked up on each call here. How the value is read, and what a JSON null
      // produces, depends on the converter registered for BigDecimal.
      instance.amount = LoganSquare.typeConverterFor(BigDecimal.class).parse(jp);
    } else if ("authorization".equals(fieldName)) {
      // authorization, id and payment_purpose_id are primitives, so a JSON null becomes false or 0
      // rather than null.
      instance.authorization = jp.getValueAsBoolean();
    } else if ("created_at".equals(fieldName)) {
      instance.created_at = LoganSquare.typeConverterFor(Date.class).parse(jp);
    } else if ("currency".equals(fieldName)) {
      instance.currency = jp.getValueAsString(null);
    } else if ("id".equals(fieldName)) {
      instance.id = jp.getValueAsInt();
    } else if ("operation_type".equals(fieldName)) {
      instance.operation_type = jp.getValueAsString(null);
    } else if ("payment_purpose_id".equals(fieldName)) {
      instance.payment_purpose_id = jp.getValueAsInt();
    } else if ("service".equals(fieldName)) {
      instance.service = jp.getValueAsString(null);
    } else if ("status".equals(fieldName)) {
      instance.status = jp.getValueAsString(null);
    }
  }

  @Override
  public void serialize(final Payment object, JsonGenerator jgen, final boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jgen.writeStartObject();
    }
    java.math.BigDecimal lmic = object.amount;
    if(lmic != null) {
      // The converter writes the field name itself because true is passed, so no writeFieldName
      // call precedes it. A null amount writes nothing.
      LoganSquare.typeConverterFor(java.math.BigDecimal.class).serialize(lmic, "amount", true, jgen);
    }
    boolean lmic2 = object.authorization;
    jgen.writeFieldName("authorization");
    jgen.writeBoolean(lmic2);
    java.util.Date lmic3 = object.created_at;
    if(lmic3 != null) {
      LoganSquare.typeConverterFor(java.util.Date.class).serialize(lmic3, "created_at", true, jgen);
    }
    String lmic4 = object.currency;
    if (lmic4 != null) {
      jgen.writeFieldName("currency");
      jgen.writeString(lmic4);
    }
    int lmic5 = object.id;
    jgen.writeFieldName("id");
    jgen.writeNumber(lmic5);
    String lmic6 = object.operation_type;
    if (lmic6 != null) {
      jgen.writeFieldName("operation_type");
      jgen.writeString(lmic6);
    }
    // payment_purpose_id is always written, so an unset value goes out as 0.
    int lmic7 = object.payment_purpose_id;
    jgen.writeFieldName("payment_purpose_id");
    jgen.writeNumber(lmic7);
    String lmic8 = object.service;
    if (lmic8 != null) {
      jgen.writeFieldName("service");
      jgen.writeString(lmic8);
    }
    String lmic9 = object.status;
    if (lmic9 != null) {
      jgen.writeFieldName("status");
      jgen.writeString(lmic9);
    }
    if (writeStartAndEnd) {
      jgen.writeEndObject();
    }
  }

  public static final TypeConverter<BigDecimal> getjava_math_BigDecimal_type_converter() {
    // The first call fetches the converter and stores it; later calls return the stored instance.
    if (java_math_BigDecimal_type_converter == null) {
      java_math_BigDecimal_type_converter = LoganSquare.typeConverterFor(BigDecimal.class);
    }
    return java_math_BigDecimal_type_converter;
  }

  /**
   * Applies the same lazy caching as the BigDecimal getter, here to the Date converter.
   */
  public static final TypeConverter<Date> getjava_util_Date_type_converter() {
    if (java_util_Date_type_converter == null) {
      java_util_Date_type_converter = LoganSquare.typeConverterFor(Date.class);
    }
    return java_util_Date_type_converter;
  }
}
