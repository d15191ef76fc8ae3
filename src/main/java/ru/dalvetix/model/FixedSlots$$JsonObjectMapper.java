/*
 * Maps FixedSlots to and from JSON, one array of numbers per weekday key from "mon" to "sun".
 * parse checks for a top-level object and passes each key's value to parseField, which builds a
 * new ArrayList of Float for an array or sets the day to null for anything else. serialize writes
 * each non-null day as an array, in alphabetical key order, and drops null items. Because of that,
 * a list with null items does not round-trip with the same positions.
 */
package ru.dalvetix.model;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;
import java.util.ArrayList;

public final class FixedSlots$$JsonObjectMapper extends JsonMapper<FixedSlots> {

	@Override
	public FixedSlots parse(JsonParser jsonParser) throws IOException {
		FixedSlots instance = new FixedSlots();
		if (jsonParser.getCurrentToken() == null) {
			jsonParser.nextToken();
		}
		// A top-level value that is not an object, e.g. null, is skipped and yields null.
		if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
			jsonParser.skipChildren();
			return null;
		}
		// Each pass starts on a key; the value handling in parseField must leave the parser on the
		// last token of that value.
		while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
			String fieldName = jsonParser.getCurrentName();
			jsonParser.nextToken();
			parseField(instance, fieldName, jsonParser);
			// For arrays parseField stops on END_ARRAY, so this does nothing; it skips objects
			// under unknown keys.
			jsonParser.skipChildren();
		}
		return instance;
	}

	@Override
	public void parseField(FixedSlots instance, String fieldName, JsonParser jsonParser) throws IOException {
		if ("fri".equals(fieldName)) {
			// A non-array value such as null or a number sets the day to null, replacing the empty
			// list FixedSlots starts with.
			if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
				ArrayList<Float> list = new ArrayList<Float>();
				while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
					Float item;
					// JSON null items stay in the list as null entries, so [9.5, null, 13] becomes
					// [9.5f, null, 13.0f].
					if (jsonParser.getCurrentToken() == JsonToken.VALUE_NULL) {
						item = null;
					} else {
						// The number is read as a double and narrowed to float.
						item = new Float(jsonParser.getValueAsDouble());
					}
					list.add(item);
				}
				instance.fri = list;
			} else {
				instance.fri = null;
			}
		} else if ("mon".equals(fieldName)) {
			// Same handling as "fri": an array becomes a fresh list, anything else sets the day to
			// null.
			if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
				ArrayList<Float> list = new ArrayList<Float>();
				while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
					Float item;
					if (jsonParser.getCurrentToken() == JsonToken.VALUE_NULL) {
						item = null;
					} else {
						item = new Float(jsonParser.getValueAsDouble());
					}
					list.add(item);
				}
				instance.mon = list;
			} else {
				instance.mon = null;
			}
		} else if ("sat".equals(fieldName)) {
			if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
				ArrayList<Float> list = new ArrayList<Float>();
				while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
					Float item;
					if (jsonParser.getCurrentToken() == JsonToken.VALUE_NULL) {
						item = null;
					} else {
						item = new Float(jsonParser.getValueAsDouble());
					}
					list.add(item);
				}
				instance.sat = list;
			} else {
				instance.sat = null;
			}
		} else if ("sun".equals(fieldName)) {
			if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
				ArrayList<Float> list = new ArrayList<Float>();
				while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
					Float item;
					if (jsonParser.getCurrentToken() == JsonToken.VALUE_NULL) {
						item = null;
					} else {
						item = new Float(jsonParser.getValueAsDouble());
					}
					list.add(item);
				}
				instance.sun = list;
			} else {
				instance.sun = null;
			}
		} else if ("thu".equals(fieldName)) {
			if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
				ArrayList<Float> list = new ArrayList<Float>();
				while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
					Float item;
					if (jsonParser.getCurrentToken() == JsonToken.VALUE_NULL) {
						item = null;
					} else {
						item = new Float(jsonParser.getValueAsDouble());
					}
					list.add(item);
				}
				instance.thu = list;
			} else {
				instance.thu = null;
			}
		} else if ("tue".equals(fieldName)) {
			if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
				ArrayList<Float> list = new ArrayList<Float>();
				while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
					Float item;
					if (jsonParser.getCurrentToken() == JsonToken.VALUE_NULL) {
						item = null;
					} else {
						item = new Float(jsonParser.getValueAsDouble());
					}
					list.add(item);
				}
				instance.tue = list;
			} else {
				instance.tue = null;
			}
		} else if ("wed".equals(fieldName)) {
			if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
				ArrayList<Float> list = new ArrayList<Float>();
				while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
					Float item;
					if (jsonParser.getCurrentToken() == JsonToken.VALUE_NULL) {
						item = null;
					} else {
						item = new Float(jsonParser.getValueAsDouble());
					}
					list.add(item);
				}
				instance.wed = list;
			} else {
				instance.wed = null;
			}
		}
	}

	@Override
	public void serialize(FixedSlots object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
		if (writeStartAndEnd) {
			jsonGenerator.writeStartObject();
		}
		// A null day writes no key at all, while an empty list writes "fri":[].
		if (object.fri != null) {
			jsonGenerator.writeArrayFieldStart("fri");
			for (Float item : object.fri) {
				// Null items are left out, so [9.5f, null, 13.0f] is written as [9.5,13.0] and
				// later items shift left.
				if (item != null) {
					jsonGenerator.writeNumber(item.floatValue());
				}
			}
			jsonGenerator.writeEndArray();
		}
		if (object.mon != null) {
			jsonGenerator.writeArrayFieldStart("mon");
			for (Float item : object.mon) {
				if (item != null) {
					jsonGenerator.writeNumber(item.floatValue());
				}
			}
			jsonGenerator.writeEndArray();
		}
		if (object.sat != null) {
			jsonGenerator.writeArrayFieldStart("sat");
			for (Float item : object.sat) {
				if (item != null) {
					jsonGenerator.writeNumber(item.floatValue());
				}
			}
			jsonGenerator.writeEndArray();
		}
		if (object.sun != null) {
			jsonGenerator.writeArrayFieldStart("sun");
			for (Float item : object.sun) {
				if (item != null) {
					jsonGenerator.writeNumber(item.floatValue());
				}
			}
			jsonGenerator.writeEndArray();
		}
		if (object.thu != null) {
			jsonGenerator.writeArrayFieldStart("thu");
			for (Float item : object.thu) {
				if (item != null) {
					jsonGenerator.writeNumber(item.floatValue());
				}
			}
			jsonGenerator.writeEndArray();
		}
		if (object.tue != null) {
			jsonGenerator.writeArrayFieldStart("tue");
			for (Float item : object.tue) {
				if (item != null) {
					jsonGenerator.writeNumber(item.floatValue());
				}
			}
			jsonGenerator.writeEndArray();
		}
		if (object.wed != null) {
			jsonGenerator.writeArrayFieldStart("wed");
			for (Float item : object.wed) {
				if (item != null) {
					jsonGenerator.writeNumber(item.floatValue());
				}
			}
			jsonGenerator.writeEndArray();
		}
		// Closes the object only if this call opened it.
		if (writeStartAndEnd) {
			jsonGenerator.writeEndObject();
		}
	}
}
