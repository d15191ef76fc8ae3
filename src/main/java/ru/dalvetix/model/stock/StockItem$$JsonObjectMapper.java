/*
 * Converts StockItem objects to and from JSON using a streaming Jackson parser and generator, in
 * the form LoganSquare mappers use. parse walks one JSON object key by key and hands each value to
 * parseField, which assigns the matching StockItem field. serialize writes the fields back under
 * the same keys. BigDecimal and Date values go through converters obtained from LoganSquare. The
 * unit enum goes through one shared StockItem.UnitConverter instance in both directions.
 */
package ru.dalvetix.model.stock;

import com.bluelinelabs.logansquare.JsonMapper;
import com.bluelinelabs.logansquare.LoganSquare;
import com.bluelinelabs.logansquare.typeconverters.TypeConverter;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.Date;

public final class StockItem$$JsonObjectMapper extends JsonMapper<StockItem> {
	/**
	 * Shared by parseField and serialize, so unit text is read with Unit.valueOf and written with
	 * Unit.name(); for example the JSON string "kg" becomes Unit.kg and is written back as "kg".
	 */
	public static final ru.dalvetix.model.stock.StockItem.UnitConverter RU_SALON_MODEL_STOCK_STOCKITEM_UNITCONVERTER = new ru.dalvetix.model.stock.StockItem.UnitConverter();

	/**
	 * Null until the getter below first runs, then holds the converter LoganSquare returned.
	 */
	public static TypeConverter<java.math.BigDecimal> java_math_BigDecimal_type_converter;

	public static TypeConverter<java.util.Date> java_util_Date_type_converter;

	/**
	 * Looks the BigDecimal converter up from LoganSquare on the first call and returns the cached
	 * instance on later calls.
	 */
	public static final TypeConverter<java.math.BigDecimal> getjava_math_BigDecimal_type_converter() {
		if (java_math_BigDecimal_type_converter == null) { java_math_BigDecimal_type_converter = LoganSquare.typeConverterFor(java.math.BigDecimal.class); }
		return java_math_BigDecimal_type_converter;
	}

	public static final TypeConverter<java.util.Date> getjava_util_Date_type_converter() {
		if (java_util_Date_type_converter == null) { java_util_Date_type_converter = LoganSquare.typeConverterFor(java.util.Date.class); }
		return java_util_Date_type_converter;
	}

	@Override
	public StockItem parse(JsonParser jsonParser) throws IOException {
		StockItem instance = new StockItem();
		// A fresh parser has no current token yet, so it is advanced once to reach the opening
		// brace.
		if (jsonParser.getCurrentToken() == null) {
			jsonParser.nextToken();
		}
		if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
			jsonParser.skipChildren();
			return null;
		}
		// Each pass reads a key, moves onto its value and lets parseField consume it. skipChildren
		// then passes over any nested array or object that parseField left unread, so an unknown
		// key with a structured value does not throw the loop off its position.
		while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
			String fieldName = jsonParser.getCurrentName();
			jsonParser.nextToken();
			parseField(instance, fieldName, jsonParser);
			jsonParser.skipChildren();
		}
		return instance;
	}

	@Override
	public void parseField(StockItem instance, String fieldName, JsonParser jsonParser) throws IOException {
		if ("active".equals(fieldName)) {
			instance.active = jsonParser.getValueAsBoolean();
		} else if ("created_at".equals(fieldName)) {
			instance.created_at = (java.util.Date)LoganSquare.typeConverterFor(java.util.Date.class).parse(jsonParser);
		} else if ("description".equals(fieldName)) {
			instance.description = jsonParser.getValueAsString(null);
		} else if ("id".equals(fieldName)) {
			instance.id = jsonParser.getValueAsInt();
		} else if ("name".equals(fieldName)) {
			instance.name = jsonParser.getValueAsString(null);
		} else if ("price".equals(fieldName)) {
			instance.price = (java.math.BigDecimal)LoganSquare.typeConverterFor(java.math.BigDecimal.class).parse(jsonParser);
		} else if ("quantity".equals(fieldName)) {
			instance.quantity = jsonParser.getValueAsInt();
		} else if ("stock_id".equals(fieldName)) {
			instance.stock_id = jsonParser.getValueAsInt();
		} else if ("stock_item_brand_id".equals(fieldName)) {
			instance.stock_item_brand_id = jsonParser.getValueAsInt();
		} else if ("stock_item_brand_name".equals(fieldName)) {
			instance.stock_item_brand_name = jsonParser.getValueAsString(null);
		} else if ("stock_item_category_id".equals(fieldName)) {
			instance.stock_item_category_id = jsonParser.getValueAsInt();
		} else if ("stock_item_category_name".equals(fieldName)) {
			instance.stock_item_category_name = jsonParser.getValueAsString(null);
		} else if ("stock_name".equals(fieldName)) {
			instance.stock_name = jsonParser.getValueAsString(null);
		} else if ("total_price".equals(fieldName)) {
			instance.total_price = (java.math.BigDecimal)LoganSquare.typeConverterFor(java.math.BigDecimal.class).parse(jsonParser);
		} else if ("unit".equals(fieldName)) {
			instance.unit = RU_SALON_MODEL_STOCK_STOCKITEM_UNITCONVERTER.parse(jsonParser);
		} else if ("updated_at".equals(fieldName)) {
			instance.updated_at = (java.util.Date)LoganSquare.typeConverterFor(java.util.Date.class).parse(jsonParser);
		} else if ("vendor_code".equals(fieldName)) {
			instance.vendor_code = jsonParser.getValueAsString(null);
		}
	}

	@Override
	public void serialize(StockItem object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
		if (writeStartAndEnd) {
			jsonGenerator.writeStartObject();
		}
		// Primitive fields (active, id, quantity and the stock, brand and category ids) are always
		// written, even when zero or false. String, date and price fields are left out when null.
		boolean active = object.active;
		jsonGenerator.writeFieldName("active");
		jsonGenerator.writeBoolean(active);
		if (object.created_at != null) {
			// The converter receives the key and true, so it writes both the field name and the
			// value.
			LoganSquare.typeConverterFor(java.util.Date.class).serialize(object.created_at, "created_at", true, jsonGenerator);
		}
		java.lang.String description = object.description;
		if (description != null) {
			jsonGenerator.writeFieldName("description");
			jsonGenerator.writeString(description);
		}
		int id = object.id;
		jsonGenerator.writeFieldName("id");
		jsonGenerator.writeNumber(id);
		java.lang.String name = object.name;
		if (name != null) {
			jsonGenerator.writeFieldName("name");
			jsonGenerator.writeString(name);
		}
		if (object.price != null) {
			LoganSquare.typeConverterFor(java.math.BigDecimal.class).serialize(object.price, "price", true, jsonGenerator);
		}
		int quantity = object.quantity;
		jsonGenerator.writeFieldName("quantity");
		jsonGenerator.writeNumber(quantity);
		int stockId = object.stock_id;
		jsonGenerator.writeFieldName("stock_id");
		jsonGenerator.writeNumber(stockId);
		int brandId = object.stock_item_brand_id;
		jsonGenerator.writeFieldName("stock_item_brand_id");
		jsonGenerator.writeNumber(brandId);
		java.lang.String brandName = object.stock_item_brand_name;
		if (brandName != null) {
			jsonGenerator.writeFieldName("stock_item_brand_name");
			jsonGenerator.writeString(brandName);
		}
		int categoryId = object.stock_item_category_id;
		jsonGenerator.writeFieldName("stock_item_category_id");
		jsonGenerator.writeNumber(categoryId);
		java.lang.String categoryName = object.stock_item_category_name;
		if (categoryName != null) {
			jsonGenerator.writeFieldName("stock_item_category_name");
			jsonGenerator.writeString(categoryName);
		}
		java.lang.String stockName = object.stock_name;
		if (stockName != null) {
			jsonGenerator.writeFieldName("stock_name");
			jsonGenerator.writeString(stockName);
		}
		if (object.total_price != null) {
			LoganSquare.typeConverterFor(java.math.BigDecimal.class).serialize(object.total_price, "total_price", true, jsonGenerator);
		}
		// unit is handed to the converter on every call and comes out as its constant name, for
		// example "pc" for the default.
		RU_SALON_MODEL_STOCK_STOCKITEM_UNITCONVERTER.serialize(object.unit, "unit", true, jsonGenerator);
		if (object.updated_at != null) {
			LoganSquare.typeConverterFor(java.util.Date.class).serialize(object.updated_at, "updated_at", true, jsonGenerator);
		}
		java.lang.String vendorCode = object.vendor_code;
		if (vendorCode != null) {
			jsonGenerator.writeFieldName("vendor_code");
			jsonGenerator.writeString(vendorCode);
		}
		if (writeStartAndEnd) {
			jsonGenerator.writeEndObject();
		}
	}
}
