/*
 * Converts Stocks to and from JSON with LoganSquare over Jackson's streaming API. parse reads the
 * top-level object and passes each key to parseField, which only acts on "stocks" and builds the
 * list with the shared Stock mapper. serialize writes the list only when it is not null.
 * writeStartAndEnd decides whether the surrounding braces are written here or by the caller.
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

public final class Stocks$$JsonObjectMapper extends JsonMapper<Stocks> {
  public static final JsonMapper<Stock> RU_SALON_MODEL_STOCK_STOCK__JSONOBJECTMAPPER = LoganSquare.mapperFor(Stock.class);

  @Override
  public Stocks parse(JsonParser jsonParser) throws IOException {
    Stocks instance = new Stocks();
    // Reads the first token only when the parser has not been advanced yet, so nested use keeps
    // the caller's position.
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    // A non-object value is skipped, and the result is null rather than an empty Stocks.
    if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
      jsonParser.skipChildren();
      return null;
    }
    while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
      String fieldName = jsonParser.getCurrentName();
      jsonParser.nextToken();
      parseField(instance, fieldName, jsonParser);
      // Skips any nested value left unread, which covers keys that parseField ignores.
      jsonParser.skipChildren();
    }
    return instance;
  }

  @Override
  public void parseField(Stocks instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("stocks".equals(fieldName)) {
      ArrayList<Stock> collection1 = null;
      // A non-array value, such as null, leaves stocks null. Elements that are not objects come
      // back from the Stock mapper as null and are still added.
      if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
        collection1 = new ArrayList<Stock>();
        while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
          Stock object = RU_SALON_MODEL_STOCK_STOCK__JSONOBJECTMAPPER.parse(jsonParser);
          collection1.add(object);
        }
      }
      instance.stocks = collection1;
    }
  }

  @Override
  public void serialize(Stocks object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    ArrayList<Stock> list1 = object.stocks;
    if (list1 != null) {
      jsonGenerator.writeFieldName("stocks");
      jsonGenerator.writeStartArray();
      Iterator<Stock> iter1 = list1.iterator();
      while (iter1.hasNext()) {
        Stock obj1 = iter1.next();
        // Null entries are left out of the written array.
        if (obj1 != null) {
          RU_SALON_MODEL_STOCK_STOCK__JSONOBJECTMAPPER.serialize(obj1, jsonGenerator, true);
        }
      }
      jsonGenerator.writeEndArray();
    }
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
