/*
 * Reads and writes a MovementItem as a JSON object for LoganSquare. parse steps through the
 * object's keys and hands each value to parseField, while unknown keys fall through and their
 * values are skipped. serialize always writes the five int fields, and it writes the object and
 * string fields only when they are non-null, so a null field leaves its key out.
 */
package ru.dalvetix.model.stock;

import com.bluelinelabs.logansquare.JsonMapper;
import com.bluelinelabs.logansquare.LoganSquare;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.Date;

/**
 * Dates and total_price go through the TypeConverters registered with LoganSquare; operation_type
 * through MovementItem.OperationTypeConverter.
 */
public final class MovementItem$$JsonObjectMapper extends JsonMapper<MovementItem> {
  /**
   * A single converter instance is shared by parse and serialize for operation_type.
   */
  public static final MovementItem.OperationTypeConverter RU_SALON_MODEL_STOCK_MOVEMENTITEM_OPERATIONTYPECONVERTER = new MovementItem.OperationTypeConverter();

  @Override
  public MovementItem parse(JsonParser jsonParser) throws IOException {
    MovementItem instance = new MovementItem();
    // Moves a fresh parser onto its first token, and leaves a parser that is already positioned
    // where it is.
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    // A non-object value, JSON null included, is skipped and returns null rather than an empty
    // movement.
    if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
      jsonParser.skipChildren();
      return null;
    }
    while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
      String fieldName = jsonParser.getCurrentName();
      jsonParser.nextToken();
      parseField(instance, fieldName, jsonParser);
      // Skips any nested value left unread, so the next nextToken lands on a field name or on the
      // closing brace.
      jsonParser.skipChildren();
    }
    return instance;
  }

  @Override
  public void parseField(MovementItem instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("calendar_event_id".equals(fieldName)) {
      // getValueAsInt gives 0 for JSON null or for text that is not a number, so such a value
      // reads back as 0.
      instance.calendar_event_id = jsonParser.getValueAsInt();
    } else if ("created_at".equals(fieldName)) {
      instance.created_at = LoganSquare.typeConverterFor(Date.class).parse(jsonParser);
    } else if ("customer_id".equals(fieldName)) {
      instance.customer_id = jsonParser.getValueAsInt();
    } else if ("date".equals(fieldName)) {
      instance.date = LoganSquare.typeConverterFor(Date.class).parse(jsonParser);
    } else if ("datetime".equals(fieldName)) {
      instance.datetime = LoganSquare.typeConverterFor(Date.class).parse(jsonParser);
    } else if ("description".equals(fieldName)) {
      instance.description = jsonParser.getValueAsString(null);
    } else if ("id".equals(fieldName)) {
      instance.id = jsonParser.getValueAsInt();
    } else if ("operation_type".equals(fieldName)) {
      // The converter passes the text to OperationType.valueOf, so a name other than income,
      // outcome or outcome_sell throws instead of being ignored.
      instance.operation_type = RU_SALON_MODEL_STOCK_MOVEMENTITEM_OPERATIONTYPECONVERTER.parse(jsonParser);
    } else if ("quantity".equals(fieldName)) {
      instance.quantity = jsonParser.getValueAsInt();
    } else if ("stock_item_id".equals(fieldName)) {
      instance.stock_item_id = jsonParser.getValueAsInt();
    } else if ("stock_item_name".equals(fieldName)) {
      instance.stock_item_name = jsonParser.getValueAsString(null);
    } else if ("total_price".equals(fieldName)) {
      instance.total_price = LoganSquare.typeConverterFor(BigDecimal.class).parse(jsonParser);
    } else if ("updated_at".equals(fieldName)) {
      instance.updated_at = LoganSquare.typeConverterFor(Date.class).parse(jsonParser);
    }
  }

  @Override
  public void serialize(MovementItem object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    // An int has no null, so 0 is written as a value here rather than left out.
    jsonGenerator.writeNumberField("calendar_event_id", object.calendar_event_id);
    if (object.created_at != null) {
      LoganSquare.typeConverterFor(Date.class).serialize(object.created_at, "created_at", true, jsonGenerator);
    }
    jsonGenerator.writeNumberField("customer_id", object.customer_id);
    if (object.date != null) {
      LoganSquare.typeConverterFor(Date.class).serialize(object.date, "date", true, jsonGenerator);
    }
    if (object.datetime != null) {
      LoganSquare.typeConverterFor(Date.class).serialize(object.datetime, "datetime", true, jsonGenerator);
    }
    if (object.description != null) {
      jsonGenerator.writeStringField("description", object.description);
    }
    jsonGenerator.writeNumberField("id", object.id);
    if (object.operation_type != null) {
      // Writes the enum's name, which is the same text parseField turns back into the constant.
      RU_SALON_MODEL_STOCK_MOVEMENTITEM_OPERATIONTYPECONVERTER.serialize(object.operation_type, "operation_type", true, jsonGenerator);
    }
    jsonGenerator.writeNumberField("quantity", object.quantity);
    jsonGenerator.writeNumberField("stock_item_id", object.stock_item_id);
    if (object.stock_item_name != null) {
      jsonGenerator.writeStringField("stock_item_name", object.stock_item_name);
    }
    if (object.total_price != null) {
      // total_price starts at BigDecimal.ZERO, so it is written unless something has set it to
      // null, such as a parcel that carried none.
      LoganSquare.typeConverterFor(BigDecimal.class).serialize(object.total_price, "total_price", true, jsonGenerator);
    }
    if (object.updated_at != null) {
      LoganSquare.typeConverterFor(Date.class).serialize(object.updated_at, "updated_at", true, jsonGenerator);
    }
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
