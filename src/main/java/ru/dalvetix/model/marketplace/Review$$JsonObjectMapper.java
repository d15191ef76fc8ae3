/*
 * Converts Review objects to and from JSON for LoganSquare, using Jackson's streaming parser and
 * generator. parse walks one JSON object field by field and hands each name and value to
 * parseField, which fills the matching public field of Review. serialize writes the same fields
 * back under the same names. The nested customer goes through the shared Contact mapper, and
 * created_at goes through whichever Date type converter LoganSquare has registered.
 */
package ru.dalvetix.model.marketplace;

import com.bluelinelabs.logansquare.JsonMapper;
import com.bluelinelabs.logansquare.LoganSquare;
import com.bluelinelabs.logansquare.typeconverters.TypeConverter;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;
import java.util.Date;

import ru.dalvetix.model.Contact;

public final class Review$$JsonObjectMapper extends JsonMapper<Review> {
    /**
     * Contact mapper fetched once when the class loads and shared by parse and serialize for the
     * customer field.
     */
    public static final JsonMapper<Contact> RU_SALON_MODEL_CONTACT__JSONOBJECTMAPPER = LoganSquare.mapperFor(Contact.class);
    /**
     * Filled on the first call to getjava_util_Date_type_converter; parseField and serialize look
     * the converter up directly instead.
     */
    public static TypeConverter<Date> java_util_Date_type_converter;

    @Override
    public Review parse(JsonParser jsonParser) throws IOException {
        Review object = new Review();
        // A parser that has not been advanced has no current token yet, so it steps onto the first
        // one; a parser already positioned by a caller is used as it is.
        if (jsonParser.getCurrentToken() == null) {
            jsonParser.nextToken();
        }
        // Any value other than an object (a literal null, an array or a scalar) is skipped as a
        // whole and gives null rather than an empty Review.
        if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
            jsonParser.skipChildren();
            return null;
        }
        // Each pass starts on a field name, and nextToken moves onto its value before parseField
        // reads it. skipChildren then skips any object or array that parseField left unread, such
        // as the value of an unknown field, so the loop resumes at the next name.
        while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
            String fieldName = jsonParser.getCurrentName();
            jsonParser.nextToken();
            parseField(object, fieldName, jsonParser);
            jsonParser.skipChildren();
        }
        return object;
    }

    @Override
    public void serialize(Review object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
        // Passing false lets a caller write these fields into an object it has already opened.
        if (writeStartAndEnd) {
            jsonGenerator.writeStartObject();
        }

        // Null references are left out rather than written as JSON null, while the four int fields
        // below are always written, 0 included.
        if (object.body != null) {
            jsonGenerator.writeStringField("body", object.body);
        }

        if (object.created_at != null) {
            // The true flag makes the converter write the "created_at" field name itself before
            // the value.
            LoganSquare.typeConverterFor(Date.class).serialize(object.created_at, "created_at", true, jsonGenerator);
        }

        if (object.customer != null) {
            jsonGenerator.writeFieldName("customer");
            RU_SALON_MODEL_CONTACT__JSONOBJECTMAPPER.serialize(object.customer, jsonGenerator, true);
        }

        jsonGenerator.writeNumberField("event_id", object.event_id);


        jsonGenerator.writeNumberField("id", object.id);


        jsonGenerator.writeNumberField("master_id", object.master_id);


        jsonGenerator.writeNumberField("rating", object.rating);

        if (writeStartAndEnd) {
            jsonGenerator.writeEndObject();
        }
    }

    /**
     * Looks the converter up on the first call and returns the cached one after that.
     */
    public static final TypeConverter<Date> getjava_util_Date_type_converter() {
        if (java_util_Date_type_converter == null) {
            java_util_Date_type_converter = LoganSquare.typeConverterFor(Date.class);
        }
        return java_util_Date_type_converter;
    }

    @Override
    public void parseField(Review object, String fieldName, JsonParser jsonParser) throws IOException {
        if ("body".equals(fieldName)) {
            // Gives null when the value is a JSON null.
            object.body = jsonParser.getValueAsString(null);
        } else if ("created_at".equals(fieldName)) {
            object.created_at = LoganSquare.typeConverterFor(Date.class).parse(jsonParser);
        } else if ("customer".equals(fieldName)) {
            object.customer = RU_SALON_MODEL_CONTACT__JSONOBJECTMAPPER.parse(jsonParser);
        } else if ("event_id".equals(fieldName)) {
            // getValueAsInt also accepts a numeric string, so "12" gives 12, and it falls back to
            // 0 for null or for text that is not a number.
            object.event_id = jsonParser.getValueAsInt();
        } else if ("id".equals(fieldName)) {
            object.id = jsonParser.getValueAsInt();
        } else if ("master_id".equals(fieldName)) {
            object.master_id = jsonParser.getValueAsInt();
        } else if ("rating".equals(fieldName)) {
            // Names that match none of these branches are ignored here, and parse then skips their
            // values.
            object.rating = jsonParser.getValueAsInt();
        }
    }
}
