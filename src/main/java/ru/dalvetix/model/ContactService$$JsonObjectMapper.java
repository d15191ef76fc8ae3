/*
 * Converts ContactService objects to and from JSON as a LoganSquare mapper built on Jackson's
 * streaming parser and generator. parse walks the tokens of one object and passes each field name
 * to parseField, which fills the matching public field and ignores names it does not know.
 * serialize writes the fields back in alphabetical key order. Discounts go through the shared
 * Discount mapper and prices through LoganSquare's BigDecimal type converter. A null discount
 * list, currency, name or price is left out of the output, as is an empty or null description,
 * while the number fields are written every time.
 */
package ru.dalvetix.model;

import app.db.ActiveQuery;

import com.bluelinelabs.logansquare.JsonMapper;
import com.bluelinelabs.logansquare.LoganSquare;
import com.bluelinelabs.logansquare.typeconverters.TypeConverter;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.fasterxml.jackson.core.json.JsonGeneratorImpl;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Iterator;

public final class ContactService$$JsonObjectMapper extends JsonMapper<ContactService> {
  /**
   * Looked up once when the class loads and reused for every element of active_discounts, both
   * when parsing and when serializing.
   */
  public static final JsonMapper<Discount> RU_SALON_MODEL_DISCOUNT__JSONOBJECTMAPPER = LoganSquare.mapperFor(Discount.class);
  public static TypeConverter<BigDecimal> java_math_BigDecimal_type_converter;

  /**
   * Fills the cached converter on the first call and returns it after that; parseField and
   * serialize call LoganSquare.typeConverterFor directly instead of this getter.
   */
  public static final TypeConverter<BigDecimal> getjava_math_BigDecimal_type_converter() {
    if (java_math_BigDecimal_type_converter == null) {
      java_math_BigDecimal_type_converter = LoganSquare.typeConverterFor(BigDecimal.class);
    }
    return java_math_BigDecimal_type_converter;
  }

  @Override
  public ContactService parse(JsonParser jsonParser) throws IOException {
    ContactService instance = new ContactService();
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
      jsonParser.skipChildren();
      return null;
    }
    // Each pass reads a field name, steps onto its value and lets parseField consume it.
    // skipChildren then jumps past any object or array value that parseField ignored, so the next
    // nextToken lands on the following field name.
    while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
      String fieldName = jsonParser.getCurrentName();
      jsonParser.nextToken();
      parseField(instance, fieldName, jsonParser);
      jsonParser.skipChildren();
    }
    return instance;
  }

  @Override
  public void parseField(ContactService instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("active_discounts".equals(fieldName)) {
      // Any non-array value, JSON null included, sets the list to null. An empty array gives an
      // empty list.
      if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
        ArrayList<Discount> collection1 = new ArrayList<Discount>();
        while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
          collection1.add(RU_SALON_MODEL_DISCOUNT__JSONOBJECTMAPPER.parse(jsonParser));
        }
        instance.active_discounts = collection1;
      } else {
        instance.active_discounts = null;
      }
    } else if ("currency_name".equals(fieldName)) {
      instance.currency_name = jsonParser.getValueAsString(null);
    } else if ("description".equals(fieldName)) {
      instance.description = jsonParser.getValueAsString(null);
    } else if ("duration".equals(fieldName)) {
      // The value is read as a double and narrowed to float, so digits beyond float precision are
      // rounded away.
      instance.duration = (float) jsonParser.getValueAsDouble();
    } else if ("group_id".equals(fieldName)) {
      // Jackson's getValueAsInt returns 0 for values it cannot convert, such as null or a
      // non-numeric string; the same holds for id and master_kind_id below.
      instance.group_id = jsonParser.getValueAsInt();
    } else if ("id".equals(fieldName)) {
      instance.id = jsonParser.getValueAsInt();
    } else if ("master_kind_id".equals(fieldName)) {
      instance.master_kind_id = jsonParser.getValueAsInt();
    } else if ("name".equals(fieldName)) {
      instance.name = jsonParser.getValueAsString(null);
    } else if ("price".equals(fieldName)) {
      // The converter is handed the parser positioned on the price value and decides how to read
      // it.
      instance.price = LoganSquare.typeConverterFor(BigDecimal.class).parse(jsonParser);
    }
  }

  @Override
  public void serialize(ContactService object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    // When false, the caller has already opened the enclosing object and only the fields are
    // written here.
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    java.util.ArrayList<Discount> lista = object.active_discounts;
    if (lista != null) {
      // The helper receives the generator, the key and the list, and returns the iterator that
      // this loop drains.
      java.util.Iterator<Discount> iterator = ActiveQuery.startArrayField(jsonGenerator, "active_discounts", lista);
      while (iterator.hasNext()) {
        Discount listItem = iterator.next();
        // Null entries are dropped, so a list of a, null, b is written as a two-element array.
        if (listItem != null) {
          RU_SALON_MODEL_DISCOUNT__JSONOBJECTMAPPER.serialize(listItem, jsonGenerator, true);
        }
      }
      jsonGenerator.writeEndArray();
    }
    String valuecurrency_name = object.currency_name;
    // The cast requires the generator to be a JsonGeneratorImpl; any other generator makes this
    // throw ClassCastException.
    if (valuecurrency_name != null) {
((JsonGeneratorImpl) jsonGenerator).writeFieldName("currency_name");
((JsonGeneratorImpl) jsonGenerator).writeString(valuecurrency_name);
    }
    // Reads through getDescription, so an empty description is omitted exactly like a null one.
    if( object.getDescription() != null ) {
String valuedescription = object.getDescription();
((JsonGeneratorImpl) jsonGenerator).writeFieldName("description");
((JsonGeneratorImpl) jsonGenerator).writeString(valuedescription);
    }
    // Primitive fields have no null state and are always written; an unset one goes out as 0.
    float valueduration = object.duration;
    jsonGenerator.writeFieldName("duration");
    jsonGenerator.writeNumber(valueduration);
    int valuegroup_id = object.group_id;
    jsonGenerator.writeFieldName("group_id");
    jsonGenerator.writeNumber(valuegroup_id);
    int valueid = object.id;
    jsonGenerator.writeFieldName("id");
    jsonGenerator.writeNumber(valueid);
    int valuemaster_kind_id = object.master_kind_id;
    jsonGenerator.writeFieldName("master_kind_id");
    jsonGenerator.writeNumber(valuemaster_kind_id);
    String valuename = object.name;
    if (valuename != null) {
((JsonGeneratorImpl) jsonGenerator).writeFieldName("name");
((JsonGeneratorImpl) jsonGenerator).writeString(valuename);
    }
    if( object.price != null) {
      // The true flag makes the converter write the "price" key itself before the value.
      LoganSquare.typeConverterFor(BigDecimal.class).serialize(object.price, "price", true, jsonGenerator);
    }
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
