/*
 * Converts Service objects to and from JSON as a LoganSquare mapper built on Jackson's streaming
 * parser and generator. parse walks one JSON object key by key and hands each value to parseField,
 * which fills the matching Service field and ignores unknown keys. serialize writes the fields
 * back out in a fixed order. Discount entries go through the Discount mapper, price through
 * LoganSquare's registered BigDecimal converter, and visibility_state through a
 * VisibilityConverter instance held in a static field shared by every call.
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
import java.util.ArrayList;
import java.util.List;

public final class Service$$JsonObjectMapper extends JsonMapper<Service> {
  /**
   * Filled lazily by the getter below and null until that getter is first called.
   */
  public static TypeConverter<BigDecimal> java_math_BigDecimal_type_converter;
  public static final Service.VisibilityConverter RU_SALON_MODEL_SERVICE_VISIBILITYCONVERTER = new Service.VisibilityConverter();
  public static final JsonMapper<Discount> RU_SALON_MODEL_DISCOUNT__JSONOBJECTMAPPER = LoganSquare.mapperFor(Discount.class);

  /**
   * Looks up the registered BigDecimal converter on the first call and returns the same instance
   * on later calls.
   */
  public static final TypeConverter<BigDecimal> getjava_math_BigDecimal_type_converter() {
    if (java_math_BigDecimal_type_converter == null) {
      java_math_BigDecimal_type_converter = LoganSquare.typeConverterFor(BigDecimal.class);
    }
    return java_math_BigDecimal_type_converter;
  }

  @Override 
  public Service parse(JsonParser jsonParser) throws IOException {
    Service instance = new Service();
    // A parser fresh from a factory has no current token yet, so it is advanced once. A parser
    // already on a value, as when a parent mapper delegates, is used as it is.
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    // Anything but an object, such as JSON null or an array, is skipped as a whole and yields null
    // rather than an empty Service.
    if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
      jsonParser.skipChildren();
      return null;
    }
    while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
      String fieldName = jsonParser.getCurrentName();
      jsonParser.nextToken();
      parseField(instance, fieldName, jsonParser);
      // After parseField the parser sits on the last token it read. For an unknown key whose value
      // is an object or array, this skips that whole value so the loop resumes at the next key. On
      // a scalar it does nothing.
      jsonParser.skipChildren();
    }
    return instance;
  }

  @Override 
  public void parseField(Service instance, String fieldName, JsonParser jsonParser) throws IOException {
    // Each branch reads the value the parser already sits on. A key with no branch leaves the
    // instance untouched, and parse then skips its value.
    if ("active_discounts".equals(fieldName)) {
      if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
        ArrayList<Discount> list = new ArrayList<Discount>();
        while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
          Discount value;
          value = RU_SALON_MODEL_DISCOUNT__JSONOBJECTMAPPER.parse(jsonParser);
          list.add(value);
        }
        instance.active_discounts = list;
      } else {
        // A JSON null or any other non-array value leaves the list null rather than empty.
        instance.active_discounts = null;
      }
    } else if ("currency_name".equals(fieldName)) {
      instance.currency_name = jsonParser.getValueAsString(null);
    } else if ("description".equals(fieldName)) {
      instance.description = jsonParser.getValueAsString(null);
    } else if ("duration".equals(fieldName)) {
      // Read as a double and narrowed, so 1.5 gives 1.5f. Jackson's getValueAsDouble returns 0 for
      // values it cannot convert.
      instance.duration = (float) jsonParser.getValueAsDouble();
    } else if ("gallery_ids".equals(fieldName)) {
      if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
        ArrayList<Integer> list = new ArrayList<Integer>();
        while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
          Integer value;
          // Null entries are kept in the list, so [3,null,7] gives three elements with a null in
          // the middle.
          if (jsonParser.getCurrentToken() == JsonToken.VALUE_NULL) {
            value = null;
          } else {
            value = jsonParser.getValueAsInt();
          }
          list.add(value);
        }
        instance.gallery_ids = list;
      } else {
        instance.gallery_ids = null;
      }
    } else if ("group_id".equals(fieldName)) {
      // Jackson's getValueAsInt returns 0 for null or non-numeric values instead of throwing.
      instance.group_id = jsonParser.getValueAsInt();
    } else if ("id".equals(fieldName)) {
      instance.id = jsonParser.getValueAsInt();
    } else if ("is_included_to_loyalty_program".equals(fieldName)) {
      // getValueAsBoolean gives false for null or for values it cannot interpret.
      instance.is_included_to_loyalty_program = jsonParser.getValueAsBoolean();
    } else if ("is_providing_at_customer_home".equals(fieldName)) {
      instance.is_providing_at_customer_home = jsonParser.getValueAsBoolean();
    } else if ("is_providing_at_master_home".equals(fieldName)) {
      instance.is_providing_at_master_home = jsonParser.getValueAsBoolean();
    } else if ("is_providing_at_salon".equals(fieldName)) {
      instance.is_providing_at_salon = jsonParser.getValueAsBoolean();
    } else if ("master_id".equals(fieldName)) {
      instance.master_id = jsonParser.getValueAsInt();
    } else if ("master_kind_id".equals(fieldName)) {
      instance.master_kind_id = jsonParser.getValueAsInt();
    } else if ("name".equals(fieldName)) {
      instance.name = jsonParser.getValueAsString(null);
    } else if ("price".equals(fieldName)) {
      instance.price = LoganSquare.typeConverterFor(BigDecimal.class).parse(jsonParser);
    } else if ("visibility_state".equals(fieldName)) {
      // Through the converter's getFromString, empty or unrecognised strings become
      // Visibility.visible.
      instance.visibility_state = RU_SALON_MODEL_SERVICE_VISIBILITYCONVERTER.parse(jsonParser);
    }
  }

  @Override 
  public void serialize(Service object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    // Passing false lets a caller write these fields into an object it has already opened.
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    List<Discount> lslocaladiscounts = object.active_discounts;
    // A null list writes no key at all, while an empty list writes [].
    if (lslocaladiscounts != null) {
      jsonGenerator.writeFieldName("active_discounts");
      jsonGenerator.writeStartArray();
      for (Discount element : lslocaladiscounts) {
        // Null discounts are left out of the written array.
        if (element != null) {
          RU_SALON_MODEL_DISCOUNT__JSONOBJECTMAPPER.serialize(element, jsonGenerator, true);
        }
      }
      jsonGenerator.writeEndArray();
    }
    String lslocalcurrency_name = object.currency_name;
    if (lslocalcurrency_name != null) {
      jsonGenerator.writeStringField("currency_name", lslocalcurrency_name);
    }
    // getDescription turns null or empty text into an empty string, so this test always passes and
    // the key is written as "" when no description is set.
    if (object.getDescription() != null) {
      jsonGenerator.writeStringField("description", object.getDescription());
    }
    // Primitive fields are written on every call, including zero values such as a duration of 0.
    jsonGenerator.writeNumberField("duration", object.duration);
    ArrayList<Integer> lslocalgallery_ids = object.gallery_ids;
    if (lslocalgallery_ids != null) {
      jsonGenerator.writeFieldName("gallery_ids");
      jsonGenerator.writeStartArray();
      for (Integer element : lslocalgallery_ids) {
        // Null ids are dropped, so a list parsed from [3,null,7] is written back as [3,7].
        if (element != null) {
          jsonGenerator.writeNumber(element);
        }
      }
      jsonGenerator.writeEndArray();
    }
    jsonGenerator.writeNumberField("group_id", object.group_id);
    jsonGenerator.writeNumberField("id", object.id);
    jsonGenerator.writeBooleanField("is_included_to_loyalty_program", object.is_included_to_loyalty_program);
    jsonGenerator.writeBooleanField("is_providing_at_customer_home", object.is_providing_at_customer_home);
    jsonGenerator.writeBooleanField("is_providing_at_master_home", object.is_providing_at_master_home);
    jsonGenerator.writeBooleanField("is_providing_at_salon", object.is_providing_at_salon);
    jsonGenerator.writeNumberField("master_id", object.master_id);
    jsonGenerator.writeNumberField("master_kind_id", object.master_kind_id);
    if (object.name != null) {
      jsonGenerator.writeStringField("name", object.name);
    }
    if (object.price != null) {
      // Price is omitted only when it is null. The field's default of BigDecimal.ZERO is written
      // as 0.
      LoganSquare.typeConverterFor(BigDecimal.class).serialize(object.price, "price", true, jsonGenerator);
    }
    // Unlike price, this call has no null guard. The true flag makes the converter write the
    // visibility_state key itself before the value.
    RU_SALON_MODEL_SERVICE_VISIBILITYCONVERTER.serialize(object.visibility_state, "visibility_state", true, jsonGenerator);
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
