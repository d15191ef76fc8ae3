/*
 * Maps EventService to and from JSON through Jackson's streaming parser and generator, with
 * LoganSquare supplying the BigDecimal converter for the two price fields. parse checks that the
 * input starts an object, then walks it key by key and hands each value to parseField, which picks
 * the target field by exact key name. serialize writes the same keys in alphabetical order and
 * leaves out string and price keys whose value is null. A missing key leaves the default set in
 * EventService, such as BigDecimal.ZERO for the prices.
 */
package ru.dalvetix.model;

import com.bluelinelabs.logansquare.JsonMapper;
import com.bluelinelabs.logansquare.LoganSquare;
import com.bluelinelabs.logansquare.typeconverters.TypeConverter;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;
import java.math.BigDecimal;

public final class EventService$$JsonObjectMapper extends JsonMapper<EventService> {

	/**
	 * Cache filled on first call to getjava_math_BigDecimal_type_converter; parse and serialize
	 * look the converter up through LoganSquare on each use instead.
	 */
	public static TypeConverter<BigDecimal> java_math_BigDecimal_type_converter;

	@Override
	public EventService parse(JsonParser jsonParser) throws IOException {
		// Created before the token check, but returned only when the input really is a JSON
		// object.
		EventService instance = new EventService();
		// A parser that has not read anything yet has no current token, so it is advanced once
		// onto the first token.
		if (jsonParser.getCurrentToken() == null) {
			jsonParser.nextToken();
		}
		// Any top-level value other than an object, e.g. null or an array, is skipped as a whole
		// and yields null rather than an empty EventService.
		if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
			jsonParser.skipChildren();
			return null;
		}
		// Each pass starts on a FIELD_NAME token; the second nextToken moves onto its value.
		while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
			String fieldName = jsonParser.getCurrentName();
			jsonParser.nextToken();
			parseField(instance, fieldName, jsonParser);
			// After a scalar value this does nothing; after an object or array that parseField
			// ignored, it skips to the matching end token so the next pass lands on the next key.
			jsonParser.skipChildren();
		}
		return instance;
	}

	@Override
	public void parseField(EventService instance, String fieldName, JsonParser jsonParser) throws IOException {
		// Unknown keys match no branch and are dropped.
		if ("currency_name".equals(fieldName)) {
			instance.currency_name = jsonParser.getValueAsString(null);
		} else if ("description".equals(fieldName)) {
			instance.description = jsonParser.getValueAsString(null);
		} else if ("discount_id".equals(fieldName)) {
			// Jackson's getValueAsInt returns 0 when the value can't be turned into an int, e.g.
			// JSON null or a non-numeric string, so such ids become 0.
			instance.discount_id = jsonParser.getValueAsInt();
		} else if ("duration".equals(fieldName)) {
			// The value is read as a double and narrowed, so 90 becomes 90.0f and 1.1 becomes the
			// nearest float.
			instance.duration = (float) jsonParser.getValueAsDouble();
		} else if ("group_id".equals(fieldName)) {
			instance.group_id = jsonParser.getValueAsInt();
		} else if ("loyalty_program_discount".equals(fieldName)) {
			instance.loyalty_program_discount = jsonParser.getValueAsInt();
		} else if ("master_kind_id".equals(fieldName)) {
			instance.master_kind_id = jsonParser.getValueAsInt();
		} else if ("name".equals(fieldName)) {
			instance.name = jsonParser.getValueAsString(null);
		} else if ("price".equals(fieldName)) {
			// The converter reads the current token; if the key is absent the field keeps
			// BigDecimal.ZERO from EventService.
			instance.price = LoganSquare.typeConverterFor(BigDecimal.class).parse(jsonParser);
		} else if ("price_with_discount".equals(fieldName)) {
			instance.price_with_discount = LoganSquare.typeConverterFor(BigDecimal.class).parse(jsonParser);
		} else if ("service_id".equals(fieldName)) {
			instance.service_id = jsonParser.getValueAsInt();
		}
	}

	@Override
	public void serialize(EventService object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
		// With false the caller has already opened the object, and only the fields are written
		// into it.
		if (writeStartAndEnd) {
			jsonGenerator.writeStartObject();
		}
		if (object.currency_name != null) {
			jsonGenerator.writeStringField("currency_name", object.currency_name);
		}
		// getDescription returns "" for a null or empty description, so this check always passes
		// and "description" is always written, as "" when unset.
		if (object.getDescription() != null) {
			jsonGenerator.writeStringField("description", object.getDescription());
		}
		// Primitive fields are always written, so an unset id comes out as 0.
		jsonGenerator.writeNumberField("discount_id", object.discount_id);
		jsonGenerator.writeNumberField("duration", object.duration);
		jsonGenerator.writeNumberField("group_id", object.group_id);
		jsonGenerator.writeNumberField("loyalty_program_discount", object.loyalty_program_discount);
		jsonGenerator.writeNumberField("master_kind_id", object.master_kind_id);
		if (object.name != null) {
			jsonGenerator.writeStringField("name", object.name);
		}
		if (object.price != null) {
			// The field name is passed in so the converter writes the key together with the value.
			LoganSquare.typeConverterFor(BigDecimal.class).serialize(object.price, "price", true, jsonGenerator);
		}
		if (object.price_with_discount != null) {
			LoganSquare.typeConverterFor(BigDecimal.class).serialize(object.price_with_discount, "price_with_discount", true, jsonGenerator);
		}
		jsonGenerator.writeNumberField("service_id", object.service_id);
		if (writeStartAndEnd) {
			jsonGenerator.writeEndObject();
		}
	}

	/**
	 * The first call looks the converter up and stores it in the static field; later calls return
	 * the stored one.
	 */
	public static final TypeConverter<BigDecimal> getjava_math_BigDecimal_type_converter() {
		if (java_math_BigDecimal_type_converter == null) {
			java_math_BigDecimal_type_converter = LoganSquare.typeConverterFor(BigDecimal.class);
		}
		return java_math_BigDecimal_type_converter;
	}
}
