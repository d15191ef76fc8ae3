/*
 * Converts StockBalance objects to and from JSON using a streaming Jackson parser and generator.
 * parse confirms that the value is an object and passes each key to parseField. parseField maps
 * the snake_case keys onto fields, runs the date through LoganSquare's registered Date converter
 * and hands each stock_movements element to the MovementItem mapper. serialize writes the keys
 * back in alphabetical order: the int counts and prices are always present, while the strings,
 * date and list appear only when non-null. The static getter stores the Date converter in a public
 * static field on first use.
 */
package ru.dalvetix.model.stock;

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
import java.util.List;

public final class StockBalance$$JsonObjectMapper extends JsonMapper<StockBalance> {
  /**
   * Fetched once at class load and used for every stock_movements element, in both parse and
   * serialize.
   */
  public static final JsonMapper<MovementItem> RU_SALON_MODEL_STOCK_MOVEMENTITEM__JSONOBJECTMAPPER = LoganSquare.mapperFor(MovementItem.class);

  /**
   * Null until getjava_util_Date_type_converter first runs, which then stores LoganSquare's Date
   * converter here.
   */
  public static TypeConverter<java.util.Date> java_util_Date_type_converter;


  @Override
  public StockBalance parse(JsonParser jsonParser) throws IOException {
    StockBalance instance = new StockBalance();
    // A fresh parser has no current token yet, so it is advanced once before the check for an
    // object.
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    // A non-object value such as JSON null is skipped along with any children and gives null, not
    // an empty StockBalance.
    if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
      jsonParser.skipChildren();
      return null;
    }
    while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
      String s = jsonParser.getCurrentName();
      jsonParser.nextToken();
      parseField(instance, s, jsonParser);
      // Skips a nested object or array that parseField did not read, as happens for an unknown
      // key, so the loop resumes at the next key. The call does nothing after a scalar or a fully
      // read stock_movements array.
      jsonParser.skipChildren();
    }
    return instance;
  }

  @Override
  public void parseField(StockBalance instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("created_at".equals(fieldName)) {
      // created_at and updated_at stay as the raw JSON strings; only date is turned into a Date.
      instance.createdAt = jsonParser.getValueAsString(null);
    } else if ("credit_movements_count".equals(fieldName)) {
      instance.creditMovementsCount = jsonParser.getValueAsInt();
    } else if ("credit_quantity".equals(fieldName)) {
      instance.creditQuantity = jsonParser.getValueAsInt();
    } else if ("credit_total_price".equals(fieldName)) {
      instance.creditTotalPrice = jsonParser.getValueAsInt();
    } else if ("date".equals(fieldName)) {
      // How the text becomes a Date, and what happens with an unreadable value, depends on the
      // converter registered for Date with LoganSquare.
      instance.date = LoganSquare.typeConverterFor(Date.class).parse(jsonParser);
    } else if ("debit_movements_count".equals(fieldName)) {
      instance.debitMovementsCount = jsonParser.getValueAsInt();
    } else if ("debit_quantity".equals(fieldName)) {
      instance.debitQuantity = jsonParser.getValueAsInt();
    } else if ("debit_total_price".equals(fieldName)) {
      instance.debitTotalPrice = jsonParser.getValueAsInt();
    } else if ("expected_credit_movements_count".equals(fieldName)) {
      instance.expectedCreditMovementsCount = jsonParser.getValueAsInt();
    } else if ("expected_credit_quantity".equals(fieldName)) {
      instance.expectedCreditQuantity = jsonParser.getValueAsInt();
    } else if ("expected_credit_total_price".equals(fieldName)) {
      instance.expectedCreditTotalPrice = jsonParser.getValueAsInt();
    } else if ("expected_debit_movements_count".equals(fieldName)) {
      instance.expectedDebitMovementsCount = jsonParser.getValueAsInt();
    } else if ("expected_debit_quantity".equals(fieldName)) {
      instance.expectedDebitQuantity = jsonParser.getValueAsInt();
    } else if ("expected_debit_total_price".equals(fieldName)) {
      instance.expectedDebitTotalPrice = jsonParser.getValueAsInt();
    } else if ("expected_movements_count".equals(fieldName)) {
      instance.expectedMovementsCount = jsonParser.getValueAsInt();
    } else if ("expected_quantity_after".equals(fieldName)) {
      instance.expectedQuantityAfter = jsonParser.getValueAsInt();
    } else if ("expected_quantity_before".equals(fieldName)) {
      instance.expectedQuantityBefore = jsonParser.getValueAsInt();
    } else if ("id".equals(fieldName)) {
      instance.id = jsonParser.getValueAsInt();
    } else if ("movements_count".equals(fieldName)) {
      instance.movementsCount = jsonParser.getValueAsInt();
    } else if ("quantity_after".equals(fieldName)) {
      instance.quantityAfter = jsonParser.getValueAsInt();
    } else if ("quantity_before".equals(fieldName)) {
      instance.quantityBefore = jsonParser.getValueAsInt();
    } else if ("stock_item_id".equals(fieldName)) {
      instance.stockItemId = jsonParser.getValueAsInt();
    } else if ("stock_movements".equals(fieldName)) {
      // A non-array value, including JSON null, sets the list to null rather than an empty list.
      if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
        ArrayList<MovementItem> collection1 = new ArrayList<>();
        while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
          // An element that is not an object parses to null and is still added, so the list length
          // matches the JSON array length.
          MovementItem item1 = RU_SALON_MODEL_STOCK_MOVEMENTITEM__JSONOBJECTMAPPER.parse(jsonParser);
          collection1.add(item1);
        }
        instance.stockMovements = collection1;
      } else {
        instance.stockMovements = null;
      }
    } else if ("total_movements_count".equals(fieldName)) {
      instance.totalMovementsCount = jsonParser.getValueAsInt();
    } else if ("updated_at".equals(fieldName)) {
      instance.updatedAt = jsonParser.getValueAsString(null);
    }
  }

  @Override
  public void serialize(StockBalance object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    // With writeStartAndEnd false, only the fields are emitted, for a caller that opened the
    // enclosing object itself.
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    String createdAt = object.createdAt;
    if (createdAt != null) {
      jsonGenerator.writeFieldName("created_at");
      jsonGenerator.writeString(createdAt);
    }
    // Every int field is written even when it is 0, so a count that was missing from the parsed
    // JSON comes back out as 0.
    int creditMovementsCount = object.creditMovementsCount;
    jsonGenerator.writeFieldName("credit_movements_count");
    jsonGenerator.writeNumber(creditMovementsCount);
    int creditQuantity = object.creditQuantity;
    jsonGenerator.writeFieldName("credit_quantity");
    jsonGenerator.writeNumber(creditQuantity);
    int creditTotalPrice = object.creditTotalPrice;
    jsonGenerator.writeFieldName("credit_total_price");
    jsonGenerator.writeNumber(creditTotalPrice);
    if (object.date != null) {
      // The true argument makes the converter write the "date" key itself before the value; when
      // date is null the key is left out entirely.
      LoganSquare.typeConverterFor(Date.class).serialize(object.date, "date", true, jsonGenerator);
    }
    int debitMovementsCount = object.debitMovementsCount;
    jsonGenerator.writeFieldName("debit_movements_count");
    jsonGenerator.writeNumber(debitMovementsCount);
    int debitQuantity = object.debitQuantity;
    jsonGenerator.writeFieldName("debit_quantity");
    jsonGenerator.writeNumber(debitQuantity);
    int debitTotalPrice = object.debitTotalPrice;
    jsonGenerator.writeFieldName("debit_total_price");
    jsonGenerator.writeNumber(debitTotalPrice);
    int expectedCreditMovementsCount = object.expectedCreditMovementsCount;
    jsonGenerator.writeFieldName("expected_credit_movements_count");
    jsonGenerator.writeNumber(expectedCreditMovementsCount);
    int expectedCreditQuantity = object.expectedCreditQuantity;
    jsonGenerator.writeFieldName("expected_credit_quantity");
    jsonGenerator.writeNumber(expectedCreditQuantity);
    int expectedCreditTotalPrice = object.expectedCreditTotalPrice;
    jsonGenerator.writeFieldName("expected_credit_total_price");
    jsonGenerator.writeNumber(expectedCreditTotalPrice);
    int expectedDebitMovementsCount = object.expectedDebitMovementsCount;
    jsonGenerator.writeFieldName("expected_debit_movements_count");
    jsonGenerator.writeNumber(expectedDebitMovementsCount);
    int expectedDebitQuantity = object.expectedDebitQuantity;
    jsonGenerator.writeFieldName("expected_debit_quantity");
    jsonGenerator.writeNumber(expectedDebitQuantity);
    int expectedDebitTotalPrice = object.expectedDebitTotalPrice;
    jsonGenerator.writeFieldName("expected_debit_total_price");
    jsonGenerator.writeNumber(expectedDebitTotalPrice);
    int expectedMovementsCount = object.expectedMovementsCount;
    jsonGenerator.writeFieldName("expected_movements_count");
    jsonGenerator.writeNumber(expectedMovementsCount);
    int expectedQuantityAfter = object.expectedQuantityAfter;
    jsonGenerator.writeFieldName("expected_quantity_after");
    jsonGenerator.writeNumber(expectedQuantityAfter);
    int expectedQuantityBefore = object.expectedQuantityBefore;
    jsonGenerator.writeFieldName("expected_quantity_before");
    jsonGenerator.writeNumber(expectedQuantityBefore);
    int id = object.id;
    jsonGenerator.writeFieldName("id");
    jsonGenerator.writeNumber(id);
    int movementsCount = object.movementsCount;
    jsonGenerator.writeFieldName("movements_count");
    jsonGenerator.writeNumber(movementsCount);
    int quantityAfter = object.quantityAfter;
    jsonGenerator.writeFieldName("quantity_after");
    jsonGenerator.writeNumber(quantityAfter);
    int quantityBefore = object.quantityBefore;
    jsonGenerator.writeFieldName("quantity_before");
    jsonGenerator.writeNumber(quantityBefore);
    int stockItemId = object.stockItemId;
    jsonGenerator.writeFieldName("stock_item_id");
    jsonGenerator.writeNumber(stockItemId);
    List<MovementItem> lstStockMovements = object.stockMovements;
    if (lstStockMovements != null) {
      Iterator<MovementItem> iterator1 = ActiveQuery.startArrayField(jsonGenerator, "stock_movements", lstStockMovements);
      while (iterator1.hasNext()) {
        MovementItem movementItem = iterator1.next();
        // Null elements are dropped on output, so a list holding a null is one element shorter
        // after being written and parsed again.
        if (movementItem != null) {
          RU_SALON_MODEL_STOCK_MOVEMENTITEM__JSONOBJECTMAPPER.serialize(movementItem, jsonGenerator, true);
        }
      }
      // This closes the array that startArrayField opened, and the two calls must stay paired.
      jsonGenerator.writeEndArray();
    }
    int totalMovementsCount = object.totalMovementsCount;
    jsonGenerator.writeFieldName("total_movements_count");
    jsonGenerator.writeNumber(totalMovementsCount);
    // As with created_at, a null updated_at is omitted rather than written as JSON null.
    String updatedAt = object.updatedAt;
    if (updatedAt != null) {
      jsonGenerator.writeFieldName("updated_at");
      jsonGenerator.writeString(updatedAt);
    }
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }

  /**
   * The first call looks up the converter and stores it in the static field; later calls return
   * the stored instance as long as the field is not reset to null.
   */
  public static final TypeConverter<java.util.Date> getjava_util_Date_type_converter() {
    if (java_util_Date_type_converter == null) {
      java_util_Date_type_converter = LoganSquare.typeConverterFor(java.util.Date.class);
    }
    return java_util_Date_type_converter;
  }
}
