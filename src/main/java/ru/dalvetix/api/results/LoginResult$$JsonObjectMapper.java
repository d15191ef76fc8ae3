/*
 * Converts LoginResult to and from JSON with LoganSquare. parse loops over the object's keys and
 * calls parseField, which matches each key by name and ignores unknown ones. Nested customer and
 * master objects go through their own mappers, while the Date and BigDecimal fields go through
 * LoganSquare type converters. serialize always writes the int and boolean fields, but writes
 * object fields only when they are non-null. There is no parent mapper.
 */
package ru.dalvetix.api.results;

import com.bluelinelabs.logansquare.JsonMapper;
import com.bluelinelabs.logansquare.LoganSquare;
import com.bluelinelabs.logansquare.typeconverters.TypeConverter;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.fasterxml.jackson.core.json.JsonGeneratorImpl;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.Date;

import ru.dalvetix.model.Customer;
import ru.dalvetix.model.Master;

/**
 * LoganSquare mapper for {@link LoginResult}.
 */
public final class LoginResult$$JsonObjectMapper extends JsonMapper<LoginResult> {

  public static final JsonMapper<Customer> RU_SALON_MODEL_CUSTOMER__JSONOBJECTMAPPER = LoganSquare.mapperFor(Customer.class);

  public static final JsonMapper<Master> RU_SALON_MODEL_MASTER__JSONOBJECTMAPPER = LoganSquare.mapperFor(Master.class);

  @Override
  public LoginResult parse(JsonParser jsonParser) throws IOException {
    LoginResult instance = new LoginResult();
    // A parser that has not started yet is moved onto its first token.
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    // A non-object value is skipped whole and returns null.
    if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
      jsonParser.skipChildren();
      return null;
    }
    while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
      String fieldName = jsonParser.getCurrentName();
      jsonParser.nextToken();
      parseField(instance, fieldName, jsonParser);
      // Skips a nested value that parseField did not read, such as an unknown key holding an
      // array, so the next iteration starts at a key.
      jsonParser.skipChildren();
    }
    return instance;
  }

  @Override
  public void serialize(LoginResult object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }

    // Written only when present; a response without "customer" parses to null and is written back
    // without the key.
    if (object.customer != null) {
      jsonGenerator.writeFieldName("customer");
      RU_SALON_MODEL_CUSTOMER__JSONOBJECTMAPPER.serialize(object.customer, jsonGenerator, true);
    }

    // Primitives are always written. A response with only "session_key" parses to id 0 and leeloo
    // false, and serializing it emits "id":0 and "leeloo":false.
    int lid = object.id;
    jsonGenerator.writeFieldName("id");
    jsonGenerator.writeNumber(lid);

    boolean lleeloo = object.leeloo;
    jsonGenerator.writeFieldName("leeloo");
    jsonGenerator.writeBoolean(lleeloo);

    if (object.leeloo_access_ends_at != null) {
      // true tells the converter to write the field name itself, so no writeFieldName call comes
      // first.
      LoganSquare.typeConverterFor(Date.class).serialize(object.leeloo_access_ends_at, "leeloo_access_ends_at", true, jsonGenerator);
    }

    boolean lleeloo_access_granted = object.leeloo_access_granted;
    jsonGenerator.writeFieldName("leeloo_access_granted");
    jsonGenerator.writeBoolean(lleeloo_access_granted);

    if (object.leeloo_next_payment_sum != null) {
      LoganSquare.typeConverterFor(BigDecimal.class).serialize(object.leeloo_next_payment_sum, "leeloo_next_payment_sum", true, jsonGenerator);
    }

    if (object.master != null) {
      jsonGenerator.writeFieldName("master");
      RU_SALON_MODEL_MASTER__JSONOBJECTMAPPER.serialize(object.master, jsonGenerator, true);
    }

    String lsession_key = object.session_key;
    // Needs the generator to be a JsonGeneratorImpl, because the casts below throw
    // ClassCastException for any other implementation.
    if (lsession_key != null) {
      ((JsonGeneratorImpl)jsonGenerator).writeFieldName("session_key");
      ((JsonGeneratorImpl)jsonGenerator).writeString(lsession_key);
    }

    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }

  public static TypeConverter<java.math.BigDecimal> java_math_BigDecimal_type_converter;

  /**
   * Looks the converter up on the first call and returns the cached one after that; the field
   * stays null until then.
   */
  public static final TypeConverter<java.math.BigDecimal> getjava_math_BigDecimal_type_converter() {
    if (java_math_BigDecimal_type_converter == null) {
      java_math_BigDecimal_type_converter = LoganSquare.typeConverterFor(java.math.BigDecimal.class);
    }
    return java_math_BigDecimal_type_converter;
  }

  public static TypeConverter<java.util.Date> java_util_Date_type_converter;

  /**
   * Same lazy lookup as the BigDecimal getter, for Date.
   */
  public static final TypeConverter<java.util.Date> getjava_util_Date_type_converter() {
    if (java_util_Date_type_converter == null) {
      java_util_Date_type_converter = LoganSquare.typeConverterFor(java.util.Date.class);
    }
    return java_util_Date_type_converter;
  }

  @Override
  public void parseField(LoginResult instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("customer".equals(fieldName)) {
      instance.customer = RU_SALON_MODEL_CUSTOMER__JSONOBJECTMAPPER.parse(jsonParser);
    } else if ("id".equals(fieldName)) {
      // Jackson converts numeric text, so "42" gives 42, while null or non-numeric values give 0.
      instance.id = jsonParser.getValueAsInt();
    } else if ("leeloo".equals(fieldName)) {
      // A JSON true gives true, and so does any non-zero integer (1 gives true, 0 gives false) or
      // the string "true"; everything else gives false.
      instance.leeloo = jsonParser.getValueAsBoolean();
    } else if ("leeloo_access_ends_at".equals(fieldName)) {
      instance.leeloo_access_ends_at = (Date) LoganSquare.typeConverterFor(Date.class).parse(jsonParser);
    } else if ("leeloo_access_granted".equals(fieldName)) {
      instance.leeloo_access_granted = jsonParser.getValueAsBoolean();
    } else if ("leeloo_next_payment_sum".equals(fieldName)) {
      instance.leeloo_next_payment_sum = (BigDecimal) LoganSquare.typeConverterFor(BigDecimal.class).parse(jsonParser);
    } else if ("master".equals(fieldName)) {
      instance.master = RU_SALON_MODEL_MASTER__JSONOBJECTMAPPER.parse(jsonParser);
    } else if ("session_key".equals(fieldName)) {
      // A JSON null, object or array yields null; other scalars come back as text, so 42 becomes
      // "42".
      instance.session_key = jsonParser.getValueAsString(null);
    }
  }
}
