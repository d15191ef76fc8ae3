/*
 * Converts EmployeePaginationResult to and from JSON with Jackson's streaming parser and
 * generator. It handles only the "employees" array itself and hands every other key to the mapper
 * for PaginationResult. parse walks the tokens of one object and passes each name/value pair to
 * parseField, which reads "employees" element by element through the Master mapper. serialize
 * writes the employees array first. It then passes false for writeStartAndEnd so the parent mapper
 * adds its own fields inside the same object.
 */
package ru.dalvetix.model;

import app.db.ActiveQuery;

import com.bluelinelabs.logansquare.JsonMapper;
import com.bluelinelabs.logansquare.LoganSquare;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

import ru.dalvetix.api.results.PaginationResult;

public final class EmployeePaginationResult$$JsonObjectMapper extends JsonMapper<EmployeePaginationResult> {
  /**
   * Mapper for the PaginationResult fields, used by both parseField and serialize so those keys
   * are read and written in the same object as employees.
   */
  public static final JsonMapper<PaginationResult> parentObjectMapper = (JsonMapper<PaginationResult>)LoganSquare.mapperFor(PaginationResult.class);
  public static final JsonMapper<Master> RU_SALON_MODEL_MASTER__JSONOBJECTMAPPER = LoganSquare.mapperFor(Master.class);

  @Override
  @SuppressWarnings("unchecked")
  public EmployeePaginationResult parse(JsonParser jsonParser) throws IOException {
    EmployeePaginationResult instance = new EmployeePaginationResult();
    // A fresh parser has no current token yet, so it is advanced once; a parser already on the
    // object, as when this is called for a nested value, is left where it is.
    if (jsonParser.getCurrentToken() == null) {jsonParser.nextToken();}
    // Anything but an object, including JSON null, yields null, and skipChildren steps over an
    // array value so the caller's stream stays in step.
    if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
      jsonParser.skipChildren();
      return null;
    }
    while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
      String fieldName = jsonParser.getCurrentName();
      jsonParser.nextToken();
      parseField(instance, fieldName, jsonParser);
      // If parseField left a nested object or array unread, this skips to its end so the next
      // nextToken lands on the following field name; after a fully read array it does nothing.
      jsonParser.skipChildren();
    }
    return instance;
  }

  @Override
  @SuppressWarnings("unchecked")
  public void parseField(EmployeePaginationResult instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("employees".equals(fieldName)) {
      ArrayList<Master> collection1 = null;
      // A JSON null or any non-array value leaves employees null rather than an empty list.
      if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
        collection1 = new ArrayList<Master>();
        while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
          Master item1;
          // Each element is added exactly as the Master mapper returns it, null included, so the
          // list keeps the array's length.
          item1 = RU_SALON_MODEL_MASTER__JSONOBJECTMAPPER.parse(jsonParser);
          collection1.add(item1);
        }
      }
      instance.employees = collection1;
    } else {
      parentObjectMapper.parseField(instance, fieldName, jsonParser);
    }
  }

  @Override
  public void serialize(EmployeePaginationResult object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    ArrayList<Master> list1 = object.employees;
    // A null list writes no "employees" key at all, while an empty list writes an empty array.
    if (list1 != null) {
      Iterator iterator1 = ActiveQuery.startArrayField(jsonGenerator, "employees", list1);
      while (iterator1.hasNext()) {
        Master item1 = (Master) iterator1.next();
        // Null elements are dropped on output, so a list that holds nulls is written shorter than
        // it is.
        if (item1 != null) {
          RU_SALON_MODEL_MASTER__JSONOBJECTMAPPER.serialize(item1, jsonGenerator, true);
        }
      }
      jsonGenerator.writeEndArray();
    }
    parentObjectMapper.serialize(object, jsonGenerator, false);
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
