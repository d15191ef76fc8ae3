/*
 * Converts StockItemResult to and from JSON with LoganSquare, using Jackson's streaming parser and
 * generator. parse walks the top-level object one key at a time and hands each value to
 * parseField. parseField fills pagination and stock_items by delegating to the shared mappers for
 * the nested types, and it ignores any other key. serialize writes only fields that are not null.
 * Its writeStartAndEnd flag lets a caller write these fields into an object that the caller has
 * already opened.
 */
package ru.dalvetix.model.stock;

import com.bluelinelabs.logansquare.JsonMapper;
import com.bluelinelabs.logansquare.LoganSquare;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

import ru.dalvetix.api.results.PaginationResult;

public final class StockItemResult$$JsonObjectMapper extends JsonMapper<StockItemResult> {
  /**
   * Mappers for the nested types are looked up once, when the class loads, and reused by every
   * parse and serialize call.
   */
  public static final JsonMapper<PaginationResult.Pagination> RU_SALON_API_RESULTS_PAGINATIONRESULT_PAGINATION__JSONOBJECTMAPPER = LoganSquare.mapperFor(PaginationResult.Pagination.class);
  public static final JsonMapper<StockItem> RU_SALON_MODEL_STOCK_STOCKITEM__JSONOBJECTMAPPER = LoganSquare.mapperFor(StockItem.class);

  @Override
  public StockItemResult parse(JsonParser jsonParser) throws IOException {
    StockItemResult instance = new StockItemResult();
    // A fresh parser has no current token yet, so one is read first. A parser already positioned
    // on a value, as when an enclosing mapper calls in, is left where it is.
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    // Any value other than an object, such as JSON null or an array, is skipped whole and gives
    // null rather than an empty instance.
    if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
      jsonParser.skipChildren();
      return null;
    }
    // Each pass reads a field name and moves to its value. skipChildren then jumps past any object
    // or array that parseField left unread, so unknown keys with nested values do not throw the
    // loop off.
    while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
      String fieldName = jsonParser.getCurrentName();
      jsonParser.nextToken();
      parseField(instance, fieldName, jsonParser);
      jsonParser.skipChildren();
    }
    return instance;
  }

  @Override
  public void parseField(StockItemResult instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("pagination".equals(fieldName)) {
      instance.pagination = RU_SALON_API_RESULTS_PAGINATIONRESULT_PAGINATION__JSONOBJECTMAPPER.parse(jsonParser);
    }
    else if ("stock_items".equals(fieldName)) {
      // If stock_items is not an array (for example null), the field stays null. An empty array
      // gives an empty list. The element mapper returns null for a non-object element, so the list
      // can hold nulls.
      ArrayList<StockItem> collection1 = null;
      if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
        collection1 = new ArrayList<StockItem>();
        while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
          StockItem object = RU_SALON_MODEL_STOCK_STOCKITEM__JSONOBJECTMAPPER.parse(jsonParser);
          collection1.add(object);
        }
      }
      instance.stock_items = collection1;
    }
  }

  @Override
  public void serialize(StockItemResult object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    if (object.pagination != null) {
      jsonGenerator.writeFieldName("pagination");
      RU_SALON_API_RESULTS_PAGINATIONRESULT_PAGINATION__JSONOBJECTMAPPER.serialize(object.pagination, jsonGenerator, true);
    }
    ArrayList<StockItem> list1 = object.stock_items;
    if (list1 != null) {
      jsonGenerator.writeFieldName("stock_items");
      jsonGenerator.writeStartArray();
      Iterator<StockItem> iter1 = list1.iterator();
      while (iter1.hasNext()) {
        StockItem obj1 = iter1.next();
        // Null elements are dropped on write, so a list of [a, null, b] is written as a
        // two-element array.
        if (obj1 != null) {
          RU_SALON_MODEL_STOCK_STOCKITEM__JSONOBJECTMAPPER.serialize(obj1, jsonGenerator, true);
        }
      }
      jsonGenerator.writeEndArray();
    }
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
