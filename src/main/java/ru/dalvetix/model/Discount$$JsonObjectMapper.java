/*
 * Converts Discount to and from JSON under snake_case keys. The nested photo_versions object goes
 * through the DiscountPhotoVersions mapper. The DaySlotMap, Date and BigDecimal fields go through
 * whichever converters LoganSquare has registered for those types, looked up on each call.
 * Primitive fields are always written; object fields are written only when they are non-null.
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

import ru.dalvetix.model.actions.DiscountPhotoVersions;

/**
 * Class for converting {@link Discount} instances to and from JSON.
 */
public final class Discount$$JsonObjectMapper extends JsonMapper<Discount> {
  /**
   * Resolved when this class is initialised, so LoganSquare must be able to supply that mapper by
   * then.
   */
  public static final JsonMapper<DiscountPhotoVersions> RU_SALON_MODEL_ACTIONS_DISCOUNTPHOTOVERSIONS__JSONOBJECTMAPPER = LoganSquare.mapperFor(DiscountPhotoVersions.class);

  /**
   * These three stay null until their matching getter is first called.
   */
  public static TypeConverter<DaySlotMap> ru_dalvetix_model_DaySlotMap_type_converter;
  public static TypeConverter<BigDecimal> java_math_BigDecimal_type_converter;
  public static TypeConverter<Date> java_util_Date_type_converter;

  @Override
  public Discount parse(JsonParser jsonParser) throws IOException {
    Discount instance = new Discount();
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    // Non-object input is skipped and gives null instead of a default Discount.
    if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
      jsonParser.skipChildren();
      return null;
    }
    while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
      String fieldName = jsonParser.getCurrentName();
      jsonParser.nextToken();
      parseField(instance, fieldName, jsonParser);
      // Skips a nested value that parseField did not read, such as an object under an unknown key;
      // for a value that was already read this does nothing.
      jsonParser.skipChildren();
    }
    return instance;
  }

  @Override
  public void parseField(Discount instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("act_slots".equals(fieldName)) {
      // The cast is needed because typeConverterFor returns the converter typed generically. The
      // converter starts on the value token that parse advanced to.
      instance.act_slots = (DaySlotMap)LoganSquare.typeConverterFor(DaySlotMap.class).parse(jsonParser);
    } else if ("begins_at".equals(fieldName)) {
      instance.begins_at = (Date)LoganSquare.typeConverterFor(Date.class).parse(jsonParser);
    } else if ("description".equals(fieldName)) {
      instance.description = jsonParser.getValueAsString(null);
    } else if ("ends_at".equals(fieldName)) {
      instance.ends_at = (Date)LoganSquare.typeConverterFor(Date.class).parse(jsonParser);
    } else if ("id".equals(fieldName)) {
      // getValueAsInt and getValueAsBoolean fall back to 0 and false for values they cannot
      // convert.
      instance.id = jsonParser.getValueAsInt();
    } else if ("is_active".equals(fieldName)) {
      instance.is_active = jsonParser.getValueAsBoolean();
    } else if ("is_agree_to_marketplace".equals(fieldName)) {
      instance.is_agree_to_marketplace = jsonParser.getValueAsBoolean();
    } else if ("master_id".equals(fieldName)) {
      instance.master_id = jsonParser.getValueAsInt();
    } else if ("photo_versions".equals(fieldName)) {
      instance.photo_versions = RU_SALON_MODEL_ACTIONS_DISCOUNTPHOTOVERSIONS__JSONOBJECTMAPPER.parse(jsonParser);
    } else if ("price".equals(fieldName)) {
      instance.price = (BigDecimal)LoganSquare.typeConverterFor(BigDecimal.class).parse(jsonParser);
    } else if ("service_id".equals(fieldName)) {
      instance.service_id = jsonParser.getValueAsInt();
    }
  }

  @Override
  public void serialize(Discount object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }

    if (object.act_slots != null) {
      // With writeFieldNameForObject true, the converter writes the "act_slots" key itself before
      // writing the value.
      LoganSquare.typeConverterFor(DaySlotMap.class).serialize(object.act_slots, "act_slots", true, jsonGenerator);
    }

    if (object.begins_at != null) {
      LoganSquare.typeConverterFor(Date.class).serialize(object.begins_at, "begins_at", true, jsonGenerator);
    }

    String description = object.description;
    if (description != null) {
      // The cast requires a JsonGeneratorImpl; any other generator throws ClassCastException.
      JsonGenerator impl = (com.fasterxml.jackson.core.json.JsonGeneratorImpl) jsonGenerator;
      impl.writeFieldName("description");
      impl.writeString(description);
    }

    if (object.ends_at != null) {
      LoganSquare.typeConverterFor(Date.class).serialize(object.ends_at, "ends_at", true, jsonGenerator);
    }

    // The primitives have no null state, so id, flags and ids are written even when 0 or false.
    int id = object.id;
    jsonGenerator.writeFieldName("id");
    jsonGenerator.writeNumber(id);

    boolean is_active = object.is_active;
    jsonGenerator.writeFieldName("is_active");
    jsonGenerator.writeBoolean(is_active);

    boolean is_agree_to_marketplace = object.is_agree_to_marketplace;
    jsonGenerator.writeFieldName("is_agree_to_marketplace");
    jsonGenerator.writeBoolean(is_agree_to_marketplace);

    int master_id = object.master_id;
    jsonGenerator.writeFieldName("master_id");
    jsonGenerator.writeNumber(master_id);

    if (object.photo_versions != null) {
      // The key is written here, and the nested mapper is called with writeStartAndEnd true so
      // that it adds its own braces.
      jsonGenerator.writeFieldName("photo_versions");
      RU_SALON_MODEL_ACTIONS_DISCOUNTPHOTOVERSIONS__JSONOBJECTMAPPER.serialize(object.photo_versions, jsonGenerator, true);
    }

    if (object.price != null) {
      LoganSquare.typeConverterFor(BigDecimal.class).serialize(object.price, "price", true, jsonGenerator);
    }

    int service_id = object.service_id;
    jsonGenerator.writeFieldName("service_id");
    jsonGenerator.writeNumber(service_id);

    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }

  /**
   * Each of these getters fetches its converter on the first call, stores it in the static field,
   * and returns the stored one on later calls.
   */
  public static final TypeConverter<DaySlotMap> getru_salon_model_DaySlotMap_type_converter() {
    if (ru_dalvetix_model_DaySlotMap_type_converter == null) {
      ru_dalvetix_model_DaySlotMap_type_converter = LoganSquare.typeConverterFor(DaySlotMap.class);
    }
    return ru_dalvetix_model_DaySlotMap_type_converter;
  }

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
}
