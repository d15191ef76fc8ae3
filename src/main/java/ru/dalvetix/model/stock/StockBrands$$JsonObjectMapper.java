/*
 * Maps a StockBrands wrapper that holds a single key, stock_item_brands, whose array elements are
 * handed to the StockBrand mapper in this document. parse and parseField build the list, and
 * serialize writes it back as an array of objects. Other keys are skipped.
 */
package ru.dalvetix.model.stock;

import com.bluelinelabs.logansquare.JsonMapper;
import com.bluelinelabs.logansquare.LoganSquare;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;
import java.util.ArrayList;

public final class StockBrands$$JsonObjectMapper extends JsonMapper<StockBrands> {
  public static final JsonMapper<StockBrand> RU_SALON_MODEL_STOCK_STOCKBRAND__JSONOBJECTMAPPER = LoganSquare.mapperFor(StockBrand.class);

  @Override
  public StockBrands parse(JsonParser jsonParser) throws IOException {
    StockBrands instance = new StockBrands();
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    // Input that is not an object, such as a top-level array or null, is stepped over, and null is
    // returned instead of an empty instance.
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
  public void parseField(StockBrands instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("stock_item_brands".equals(fieldName)) {
      ArrayList<StockBrand> list = null;
      // A JSON null or any non-array value leaves the list null, while [] gives an empty list that
      // serializes back to [].
      if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
        list = new ArrayList<StockBrand>();
        while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
          StockBrand item;
          item = RU_SALON_MODEL_STOCK_STOCKBRAND__JSONOBJECTMAPPER.parse(jsonParser);
          list.add(item);
        }
      }
      instance.stock_item_brands = list;
    }
  }

  @Override
  public void serialize(StockBrands object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    // With writeStartAndEnd false, only the key and the array are written, so a caller can embed
    // them in an object it opened itself.
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    java.util.List<StockBrand> stockItemBrands = object.stock_item_brands;
    if (stockItemBrands != null) {
      jsonGenerator.writeFieldName("stock_item_brands");
      jsonGenerator.writeStartArray();
      for (StockBrand brand : stockItemBrands) {
        // Passing true gives each element its own braces, and null elements are left out.
        if (brand != null) { RU_SALON_MODEL_STOCK_STOCKBRAND__JSONOBJECTMAPPER.serialize(brand, jsonGenerator, true); }
      }
      jsonGenerator.writeEndArray();
    }
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
