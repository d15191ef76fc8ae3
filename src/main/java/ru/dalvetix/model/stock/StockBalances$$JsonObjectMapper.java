/*
 * Converts a StockBalances object to and from JSON with a Jackson streaming parser and generator.
 * parse walks the outer object key by key and hands each value to parseField, which fills
 * pagination and stock_balances through the two shared nested mappers. serialize writes the same
 * two keys back. Unknown keys are skipped, and input that is not an object yields null instead of
 * an instance.
 */
package ru.dalvetix.model.stock;

import com.bluelinelabs.logansquare.JsonMapper;
import com.bluelinelabs.logansquare.LoganSquare;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;
import java.util.ArrayList;

import ru.dalvetix.api.results.PaginationResult;

public final class StockBalances$$JsonObjectMapper extends JsonMapper<StockBalances> {
  /**
   * The nested mappers are looked up once when the class loads and are shared by every parse and
   * serialize call.
   */
  public static final JsonMapper<PaginationResult.Pagination> RU_SALON_API_RESULTS_PAGINATIONRESULT_PAGINATION__JSONOBJECTMAPPER = LoganSquare.mapperFor(PaginationResult.Pagination.class);
  public static final JsonMapper<StockBalance> RU_SALON_MODEL_STOCK_STOCKBALANCE__JSONOBJECTMAPPER = LoganSquare.mapperFor(StockBalance.class);

  @Override
  public StockBalances parse(JsonParser jsonParser) throws IOException {
    StockBalances instance = new StockBalances();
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
      // If parseField did not recognise the key, the parser still sits on its value, and
      // skipChildren jumps over a nested object or array so the loop resumes at the next key. It
      // does nothing for scalars or for values already consumed.
      jsonParser.skipChildren();
    }
    return instance;
  }

  @Override
  public void parseField(StockBalances instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("pagination".equals(fieldName)) {
      instance.pagination = RU_SALON_API_RESULTS_PAGINATIONRESULT_PAGINATION__JSONOBJECTMAPPER.parse(jsonParser);
    } else if ("stock_balances".equals(fieldName)) {
      ArrayList<StockBalance> list = null;
      // Any value other than an array, JSON null included, leaves the field null, and a repeated
      // key replaces the earlier value.
      if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
        list = new ArrayList<StockBalance>();
        while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
          StockBalance item;
          // An element that is not an object parses to null and is still added, so the list can
          // hold nulls.
          item = RU_SALON_MODEL_STOCK_STOCKBALANCE__JSONOBJECTMAPPER.parse(jsonParser);
          list.add(item);
        }
      }
      instance.stock_balances = list;
    }
  }

  @Override
  public void serialize(StockBalances object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    if (object.pagination != null) {
      jsonGenerator.writeFieldName("pagination");
      RU_SALON_API_RESULTS_PAGINATIONRESULT_PAGINATION__JSONOBJECTMAPPER.serialize(object.pagination, jsonGenerator, true);
    }
    java.util.List<StockBalance> stockBalances = object.stock_balances;
    if (stockBalances != null) {
      jsonGenerator.writeFieldName("stock_balances");
      jsonGenerator.writeStartArray();
      for (StockBalance balance : stockBalances) {
        // Null elements are dropped, so a parsed list [{}, 5] is written back as a one-element
        // array.
        if (balance != null) { RU_SALON_MODEL_STOCK_STOCKBALANCE__JSONOBJECTMAPPER.serialize(balance, jsonGenerator, true); }
      }
      jsonGenerator.writeEndArray();
    }
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
