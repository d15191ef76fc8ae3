/*
 * Converts Stock objects to and from JSON using a streaming Jackson parser and generator. parse
 * first checks that the value is an object. It then walks the object's keys one by one and hands
 * each to parseField, which fills the matching Stock field. Array elements go to the StockCategory
 * and StockItem mappers held in the two static fields. serialize writes the same keys back in
 * alphabetical order and reuses those mappers for list elements, so nested objects pass through
 * their own mappers in both directions.
 */
package ru.dalvetix.model.stock;

import app.db.ActiveQuery;

import com.bluelinelabs.logansquare.JsonMapper;
import com.bluelinelabs.logansquare.LoganSquare;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

public final class Stock$$JsonObjectMapper extends JsonMapper<Stock> {
  /**
   * Resolved once when the class loads; both parseField and serialize use it for every
   * stock_item_categories element.
   */
  public static final JsonMapper<StockCategory> RU_SALON_MODEL_STOCK_STOCKCATEGORY__JSONOBJECTMAPPER = LoganSquare.mapperFor(StockCategory.class);
  public static final JsonMapper<StockItem> RU_SALON_MODEL_STOCK_STOCKITEM__JSONOBJECTMAPPER = LoganSquare.mapperFor(StockItem.class);

  @Override
  public Stock parse(JsonParser jsonParser) throws IOException {
    Stock instance = new Stock();
    // A parser that has not been advanced yet has no current token, so it is stepped onto the
    // first token before the object check.
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    // Any value other than an object, such as a JSON null or a number, is skipped whole and yields
    // null rather than an empty Stock.
    if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
      jsonParser.skipChildren();
      return null;
    }
    while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
      String s = jsonParser.getCurrentName();
      jsonParser.nextToken();
      parseField(instance, s, jsonParser);
      // Moves past any object or array that parseField left unread, so an unknown key with a
      // nested value does not leak its inner tokens into the next pass. After a list has been
      // read, the parser sits on END_ARRAY and this call does nothing.
      jsonParser.skipChildren();
    }
    return instance;
  }

  @Override
  public void parseField(Stock instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("active".equals(fieldName)) {
      instance.active = jsonParser.getValueAsBoolean();
    } else if ("id".equals(fieldName)) {
      instance.id = jsonParser.getValueAsInt();
    } else if ("moiprofi".equals(fieldName)) {
      instance.moiprofi = jsonParser.getValueAsBoolean();
    } else if ("name".equals(fieldName)) {
      instance.name = jsonParser.getValueAsString(null);
    } else if ("stock_item_categories".equals(fieldName)) {
      // Any non-array value, including JSON null, sets the list to null instead of an empty list.
      if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
        ArrayList<StockCategory> collection1 = new ArrayList<>();
        while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
          // An element that is not an object parses to null and is still added, so [{...}, null]
          // gives a list of size 2.
          StockCategory item1 = RU_SALON_MODEL_STOCK_STOCKCATEGORY__JSONOBJECTMAPPER.parse(jsonParser);
          collection1.add(item1);
        }
        instance.stock_item_categories = collection1;
      } else {
        instance.stock_item_categories = null;
      }
    } else if ("stock_items".equals(fieldName)) {
      if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
        ArrayList<StockItem> collection1 = new ArrayList<>();
        while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
          StockItem item1 = RU_SALON_MODEL_STOCK_STOCKITEM__JSONOBJECTMAPPER.parse(jsonParser);
          collection1.add(item1);
        }
        instance.stock_items = collection1;
      } else {
        instance.stock_items = null;
      }
    }
  }

  @Override
  public void serialize(Stock object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    // With writeStartAndEnd false, only the fields are written, into an object the caller has
    // already opened.
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    // active, id and moiprofi are written even at their default values; name and the two lists are
    // left out when null.
    boolean active = object.active;
    jsonGenerator.writeFieldName("active");
    jsonGenerator.writeBoolean(active);
    int id = object.id;
    jsonGenerator.writeFieldName("id");
    jsonGenerator.writeNumber(id);
    boolean moiprofi = object.moiprofi;
    jsonGenerator.writeFieldName("moiprofi");
    jsonGenerator.writeBoolean(moiprofi);
    String name = object.name;
    if (name != null) {
      jsonGenerator.writeFieldName("name");
      jsonGenerator.writeString(name);
    }
    ArrayList<StockCategory> lstStockItemCategories = object.stock_item_categories;
    if (lstStockItemCategories != null) {
      Iterator<StockCategory> iterator1 = ActiveQuery.startArrayField(jsonGenerator, "stock_item_categories", lstStockItemCategories);
      while (iterator1.hasNext()) {
        StockCategory stockCategory = iterator1.next();
        // Null elements are skipped, so a list parsed from [{...}, null] is written back with a
        // single element.
        if (stockCategory != null) {
          RU_SALON_MODEL_STOCK_STOCKCATEGORY__JSONOBJECTMAPPER.serialize(stockCategory, jsonGenerator, true);
        }
      }
      // This closes the array that startArrayField opened, and the two calls must stay paired.
      jsonGenerator.writeEndArray();
    }
    ArrayList<StockItem> lstStockItems = object.stock_items;
    if (lstStockItems != null) {
      Iterator<StockItem> iterator1 = ActiveQuery.startArrayField(jsonGenerator, "stock_items", lstStockItems);
      while (iterator1.hasNext()) {
        StockItem stockItem = iterator1.next();
        if (stockItem != null) {
          RU_SALON_MODEL_STOCK_STOCKITEM__JSONOBJECTMAPPER.serialize(stockItem, jsonGenerator, true);
        }
      }
      // Paired with the startArrayField call above, in the same way as for stock_item_categories.
      jsonGenerator.writeEndArray();
    }
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
