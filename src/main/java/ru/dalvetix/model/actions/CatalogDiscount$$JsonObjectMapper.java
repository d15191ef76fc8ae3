/*
 * Converts CatalogDiscount to and from JSON as a LoganSquare mapper over a Jackson streaming
 * parser and generator. parse walks one JSON object key by key and hands each value to parseField,
 * which fills the matching public field and ignores unknown keys. Nested objects and the slot list
 * go to the mappers for their own types, while dates, prices and slot maps go through type
 * converters registered with LoganSquare. serialize writes the fields back under the same key
 * names and leaves out any that are null; the int id is always written.
 */
package ru.dalvetix.model.actions;

import app.db.ActiveQuery;

import com.bluelinelabs.logansquare.JsonMapper;
import com.bluelinelabs.logansquare.LoganSquare;
import com.bluelinelabs.logansquare.typeconverters.TypeConverter;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.fasterxml.jackson.core.base.ParserMinimalBase;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

import ru.dalvetix.model.DaySlotMap;
import ru.dalvetix.model.actions.CatalogDiscount.DiscountSlot;
import ru.dalvetix.model.marketplace.MarketMaster;

public final class CatalogDiscount$$JsonObjectMapper
	extends JsonMapper<CatalogDiscount>
{
    /**
     * The nested mappers are resolved once, when this class is initialised, and shared by every
     * parse and serialize call.
     */
    public static final JsonMapper<CatalogService> RU_SALON_MODEL_ACTIONS_CATALOGSERVICE__JSONOBJECTMAPPER = LoganSquare.mapperFor(CatalogService.class);
    public static final JsonMapper<DiscountPhotoVersions> RU_SALON_MODEL_ACTIONS_DISCOUNTPHOTOVERSIONS__JSONOBJECTMAPPER = LoganSquare.mapperFor(DiscountPhotoVersions.class);
    public static final JsonMapper<DiscountSlot> RU_SALON_MODEL_ACTIONS_CATALOGDISCOUNT_DISCOUNTSLOT__JSONOBJECTMAPPER = LoganSquare.mapperFor(DiscountSlot.class);
    public static final JsonMapper<MarketMaster> RU_SALON_MODEL_MARKETPLACE_MARKETMASTER__JSONOBJECTMAPPER = LoganSquare.mapperFor(MarketMaster.class);

  public CatalogDiscount parse(JsonParser jsonParser) throws IOException {
    CatalogDiscount instance = new CatalogDiscount();
    // A parser that has not been started has no current token, so it is advanced once. A parser
    // already on an object, as when a parent mapper calls in, is used as is.
    if (((ParserMinimalBase) jsonParser).getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    // Anything other than an object, such as a JSON null or an array, is skipped whole and yields
    // null rather than an empty instance.
    if (((ParserMinimalBase) jsonParser).getCurrentToken() != JsonToken.START_OBJECT) {
      jsonParser.skipChildren();
      return null;
    }
    while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
      String fieldName = jsonParser.getCurrentName();
      // Moves from the field name onto its value, which parseField expects to be the current
      // token.
      jsonParser.nextToken();
      parseField(instance, fieldName, jsonParser);
      // If parseField left a nested object or array unread, as with an unknown key, this skips
      // past it so the next nextToken lands on the following key. On a scalar it does nothing.
      jsonParser.skipChildren();
    }
    return instance;
  }

  public void parseField(CatalogDiscount instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("act_slots".equals(fieldName)) {
      instance.act_slots = (DaySlotMap) LoganSquare.typeConverterFor(DaySlotMap.class).parse(jsonParser);
    } else if ("begins_at".equals(fieldName)) {
      instance.begins_at = (java.util.Date) LoganSquare.typeConverterFor(java.util.Date.class).parse(jsonParser);
    } else if ("description".equals(fieldName)) {
      // Gives null when the value is JSON null or not a scalar, such as a nested object.
      instance.description = jsonParser.getValueAsString(null);
    } else if ("discounted_free_slots".equals(fieldName)) {
      // Only a JSON array fills the list, and [] gives an empty list. Null or any other value sets
      // the field to null. An element that is not an object parses to null and is still added to
      // the list.
      if (((ParserMinimalBase) jsonParser).getCurrentToken() == JsonToken.START_ARRAY) {
        ArrayList<DiscountSlot> list = new ArrayList<DiscountSlot>();
        while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
          DiscountSlot item;
          item = RU_SALON_MODEL_ACTIONS_CATALOGDISCOUNT_DISCOUNTSLOT__JSONOBJECTMAPPER.parse(jsonParser);
          list.add(item);
        }
        instance.discounted_free_slots = list;
      } else {
        instance.discounted_free_slots = null;
      }
    } else if ("ends_at".equals(fieldName)) {
      instance.ends_at = (java.util.Date) LoganSquare.typeConverterFor(java.util.Date.class).parse(jsonParser);
    } else if ("id".equals(fieldName)) {
      // Jackson's getValueAsInt returns 0 for a value it cannot convert, such as an object or
      // null.
      instance.id = jsonParser.getValueAsInt();
    } else if ("master".equals(fieldName)) {
      instance.master = RU_SALON_MODEL_MARKETPLACE_MARKETMASTER__JSONOBJECTMAPPER.parse(jsonParser);
    } else if ("photo_versions".equals(fieldName)) {
      instance.photo_versions = RU_SALON_MODEL_ACTIONS_DISCOUNTPHOTOVERSIONS__JSONOBJECTMAPPER.parse(jsonParser);
    } else if ("price_kopeks".equals(fieldName)) {
      instance.price_kopeks = (BigDecimal) LoganSquare.typeConverterFor(BigDecimal.class).parse(jsonParser);
    } else if ("service".equals(fieldName)) {
      instance.service = RU_SALON_MODEL_ACTIONS_CATALOGSERVICE__JSONOBJECTMAPPER.parse(jsonParser);
    }
  }

  public void serialize(CatalogDiscount object, JsonGenerator generator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      generator.writeStartObject();
    }
    // The converter writes the key itself, because the true argument asks it to write the field
    // name.
    if (object.act_slots != null) {
      LoganSquare.typeConverterFor(DaySlotMap.class).serialize(object.act_slots, "act_slots", true, generator);
    }
    if (object.begins_at != null) {
      LoganSquare.typeConverterFor(java.util.Date.class).serialize(object.begins_at, "begins_at", true, generator);
    }
    String lslocalDescription = object.description;
    if (lslocalDescription != null) {
      generator.writeFieldName("description");
      generator.writeString(lslocalDescription);
    }
    ArrayList<DiscountSlot> lslocaldiscounted_free_slots = object.discounted_free_slots;
    if (lslocaldiscounted_free_slots != null) {
      // The loop walks the list, and writeEndArray below closes the array. Null elements are
      // skipped, so a list [a, null, b] is written with two entries.
      Iterator<DiscountSlot> iterator = ActiveQuery.startArrayField(generator, "discounted_free_slots", lslocaldiscounted_free_slots);
      while (iterator.hasNext()) {
        DiscountSlot next = iterator.next();
        if (next != null) {
          RU_SALON_MODEL_ACTIONS_CATALOGDISCOUNT_DISCOUNTSLOT__JSONOBJECTMAPPER.serialize(next, generator, true);
        }
      }
      generator.writeEndArray();
    }
    if (object.ends_at != null) {
      LoganSquare.typeConverterFor(java.util.Date.class).serialize(object.ends_at, "ends_at", true, generator);
    }
    // id is a primitive and is always written, 0 included.
    generator.writeFieldName("id");
    generator.writeNumber(object.id);
    if (object.master != null) {
      generator.writeFieldName("master");
      RU_SALON_MODEL_MARKETPLACE_MARKETMASTER__JSONOBJECTMAPPER.serialize(object.master, generator, true);
    }
    if (object.photo_versions != null) {
      generator.writeFieldName("photo_versions");
      RU_SALON_MODEL_ACTIONS_DISCOUNTPHOTOVERSIONS__JSONOBJECTMAPPER.serialize(object.photo_versions, generator, true);
    }
    if (object.price_kopeks != null) {
      LoganSquare.typeConverterFor(BigDecimal.class).serialize(object.price_kopeks, "price_kopeks", true, generator);
    }
    if (object.service != null) {
      generator.writeFieldName("service");
      RU_SALON_MODEL_ACTIONS_CATALOGSERVICE__JSONOBJECTMAPPER.serialize(object.service, generator, true);
    }
    if (writeStartAndEnd) {
      generator.writeEndObject();
    }
  }

public static TypeConverter<BigDecimal> java_math_BigDecimal_type_converter;
/**
 * Fetches the converter on the first call and keeps it in the public static field above, so later
 * calls return the same instance.
 */
public final static TypeConverter<BigDecimal> getjava_math_BigDecimal_type_converter() {
	if (java_math_BigDecimal_type_converter == null) {
		java_math_BigDecimal_type_converter = LoganSquare.typeConverterFor(BigDecimal.class);
	}
	return java_math_BigDecimal_type_converter;
}public static TypeConverter<Date> java_util_Date_type_converter;
/**
 * Same lazy lookup as above, for the Date converter.
 */
public final static TypeConverter<Date> getjava_util_Date_type_converter() {
	if (java_util_Date_type_converter == null) {
		java_util_Date_type_converter = LoganSquare.typeConverterFor(Date.class);
	}
	return java_util_Date_type_converter;
}public static TypeConverter<DaySlotMap> ru_dalvetix_model_DaySlotMap_type_converter;
/**
 * Same lazy lookup, for the DaySlotMap converter.
 */
public final static TypeConverter<DaySlotMap> getru_salon_model_DaySlotMap_type_converter() {
	if (ru_dalvetix_model_DaySlotMap_type_converter == null) {
		ru_dalvetix_model_DaySlotMap_type_converter = LoganSquare.typeConverterFor(DaySlotMap.class);
	}
	return ru_dalvetix_model_DaySlotMap_type_converter;
}

}
