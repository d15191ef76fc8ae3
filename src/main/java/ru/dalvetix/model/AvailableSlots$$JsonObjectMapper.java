/*
 * Converts AvailableSlots to and from JSON. parse walks an object's keys, and parseField fills day
 * through LoganSquare's Date converter, masterId as an int and slots as a list of integers.
 * serialize writes them back, opening the slots array with ActiveQuery.startArrayField and closing
 * it itself.
 */
package ru.dalvetix.model;

import app.db.ActiveQuery;

import com.bluelinelabs.logansquare.JsonMapper;
import com.bluelinelabs.logansquare.LoganSquare;
import com.bluelinelabs.logansquare.typeconverters.TypeConverter;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

public final class AvailableSlots$$JsonObjectMapper extends JsonMapper<AvailableSlots> {
  public static TypeConverter<Date> java_util_Date_type_converter;

  @Override
  public AvailableSlots parse(JsonParser jsonParser) throws IOException {
    AvailableSlots instance = new AvailableSlots();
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
  public void parseField(AvailableSlots instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("day".equals(fieldName)) {
      // The accepted date format is whatever converter LoganSquare has registered for Date.
      instance.day = LoganSquare.typeConverterFor(Date.class).parse(jsonParser);
    } else if ("masterId".equals(fieldName)) {
      instance.masterId = jsonParser.getValueAsInt();
    } else if ("slots".equals(fieldName)) {
      // A non-array value, JSON null included, sets slots to null; [] gives an empty list.
      if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
        ArrayList<Integer> collection = new ArrayList<Integer>();
        while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
          // Null entries are kept, so [9, null, 10] gives a three-element list.
          collection.add(jsonParser.getCurrentToken() == JsonToken.VALUE_NULL ? null : jsonParser.getValueAsInt());
        }
        instance.slots = collection;
      } else {
        instance.slots = null;
      }
    }
  }

  @Override
  public void serialize(AvailableSlots object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    // A null day is omitted, but masterId is written on every call.
    if (object.day != null) {
      LoganSquare.typeConverterFor(Date.class).serialize(object.day, "day", true, jsonGenerator);
    }
    jsonGenerator.writeFieldName("masterId");
    jsonGenerator.writeNumber(object.masterId);
    java.util.ArrayList<Integer> lslots = object.slots;
    if (lslots != null) {
      // startArrayField opens the slots array and returns an iterator over the list; writeEndArray
      // below closes it.
      Iterator<Integer> it = ActiveQuery.startArrayField(jsonGenerator, "slots", lslots);
      while (it.hasNext()) {
        Integer _item = it.next();
        // Null elements are dropped on write, so [9, null, 10] serializes as [9,10] and reads back
        // one element shorter.
        if (_item != null) {
          jsonGenerator.writeNumber(_item);
        }
      }
      jsonGenerator.writeEndArray();
    }
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }

  /**
   * Looks the Date converter up on the first call and returns the cached one afterwards.
   */
  public static final TypeConverter<Date> getjava_util_Date_type_converter() {
    if (java_util_Date_type_converter == null) {
      java_util_Date_type_converter = LoganSquare.typeConverterFor(Date.class);
    }
    return java_util_Date_type_converter;
  }
}
