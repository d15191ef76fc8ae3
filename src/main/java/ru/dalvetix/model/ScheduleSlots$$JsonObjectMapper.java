/*
 * Maps ScheduleSlots to and from JSON for LoganSquare, streaming over Jackson tokens rather than
 * building a tree. parse checks that the input opens an object, then hands each field to
 * parseField by name. parseField fills the seven integer-list fields and the Date field. serialize
 * writes the same keys back in alphabetical order. masterId is neither read nor written here, so a
 * parsed object keeps its default masterId until a caller sets it.
 */
package ru.dalvetix.model;

import com.bluelinelabs.logansquare.JsonMapper;
import com.bluelinelabs.logansquare.LoganSquare;
import com.bluelinelabs.logansquare.typeconverters.TypeConverter;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;

/**
 * The static Date converter field is filled only through its lazy getter, while parse and
 * serialize look the converter up from LoganSquare directly.
 */
public final class ScheduleSlots$$JsonObjectMapper extends JsonMapper<ScheduleSlots> {
    public static TypeConverter<Date> java_util_Date_type_converter;

    @Override
    public ScheduleSlots parse(JsonParser jp) throws IOException {
        ScheduleSlots object = new ScheduleSlots();
        // A parser that has not been advanced yet has no current token, so it is moved onto the
        // first token before the object check.
        if (jp.getCurrentToken() == null) {
            jp.nextToken();
        }
        // Anything other than an object, such as an array or a scalar, is skipped whole and yields
        // null instead of an empty ScheduleSlots.
        if (jp.getCurrentToken() != JsonToken.START_OBJECT) {
            jp.skipChildren();
            return null;
        }
        while (jp.nextToken() != JsonToken.END_OBJECT) {
            String fieldName = jp.getCurrentName();
            // Moves from the field name onto its value, so parseField always starts on the value
            // token.
            jp.nextToken();
            parseField(object, fieldName, jp);
            // Skips a nested object or array that parseField left unread, as for an unknown key,
            // so the next loop step lands on the next field name. For the list fields the parser
            // already sits on END_ARRAY, and this does nothing.
            jp.skipChildren();
        }
        return object;
    }

    @Override
    public void parseField(ScheduleSlots object, String fieldName, JsonParser jp) throws IOException {
        // Unknown field names match no branch and leave the object untouched.
        if ("add_closed_slots".equals(fieldName)) {
            // A value that is not an array, for example JSON null, sets the field to null rather
            // than to an empty list.
            ArrayList<Integer> list = null;
            if (jp.getCurrentToken() == JsonToken.START_ARRAY) {
                list = new ArrayList<Integer>();
                while (jp.nextToken() != JsonToken.END_ARRAY) {
                    // JSON null elements are kept as null entries, so [3,null,5] becomes a
                    // three-element list.
                    list.add(jp.getCurrentToken() == JsonToken.VALUE_NULL ? null : jp.getValueAsInt());
                }
            }
            object.add_closed_slots = list;
        } else if ("add_force_free_slots".equals(fieldName)) {
            ArrayList<Integer> list = null;
            if (jp.getCurrentToken() == JsonToken.START_ARRAY) {
                list = new ArrayList<Integer>();
                while (jp.nextToken() != JsonToken.END_ARRAY) {
                    list.add(jp.getCurrentToken() == JsonToken.VALUE_NULL ? null : jp.getValueAsInt());
                }
            }
            object.add_force_free_slots = list;
        } else if ("closed_slots".equals(fieldName)) {
            ArrayList<Integer> list = null;
            if (jp.getCurrentToken() == JsonToken.START_ARRAY) {
                list = new ArrayList<Integer>();
                while (jp.nextToken() != JsonToken.END_ARRAY) {
                    list.add(jp.getCurrentToken() == JsonToken.VALUE_NULL ? null : jp.getValueAsInt());
                }
            }
            object.closed_slots = list;
        } else if ("day".equals(fieldName)) {
            // The Date converter reads the value token as it stands, so the JSON form of "day" is
            // whatever that registered converter accepts.
            object.day = LoganSquare.typeConverterFor(Date.class).parse(jp);
        } else if ("force_free_slots".equals(fieldName)) {
            ArrayList<Integer> list = null;
            if (jp.getCurrentToken() == JsonToken.START_ARRAY) {
                list = new ArrayList<Integer>();
                while (jp.nextToken() != JsonToken.END_ARRAY) {
                    list.add(jp.getCurrentToken() == JsonToken.VALUE_NULL ? null : jp.getValueAsInt());
                }
            }
            object.force_free_slots = list;
        } else if ("remove_closed_slots".equals(fieldName)) {
            ArrayList<Integer> list = null;
            if (jp.getCurrentToken() == JsonToken.START_ARRAY) {
                list = new ArrayList<Integer>();
                while (jp.nextToken() != JsonToken.END_ARRAY) {
                    list.add(jp.getCurrentToken() == JsonToken.VALUE_NULL ? null : jp.getValueAsInt());
                }
            }
            object.remove_closed_slots = list;
        } else if ("remove_force_free_slots".equals(fieldName)) {
            ArrayList<Integer> list = null;
            if (jp.getCurrentToken() == JsonToken.START_ARRAY) {
                list = new ArrayList<Integer>();
                while (jp.nextToken() != JsonToken.END_ARRAY) {
                    list.add(jp.getCurrentToken() == JsonToken.VALUE_NULL ? null : jp.getValueAsInt());
                }
            }
            object.remove_force_free_slots = list;
        } else if ("work_slots".equals(fieldName)) {
            ArrayList<Integer> list = null;
            if (jp.getCurrentToken() == JsonToken.START_ARRAY) {
                list = new ArrayList<Integer>();
                while (jp.nextToken() != JsonToken.END_ARRAY) {
                    list.add(jp.getCurrentToken() == JsonToken.VALUE_NULL ? null : jp.getValueAsInt());
                }
            }
            object.work_slots = list;
        }
    }

    @Override
    public void serialize(ScheduleSlots object, JsonGenerator jgen, boolean writeStartAndEnd) throws IOException {
        // Passing false lets a caller write these fields into an object it has already opened, or
        // will close itself.
        if (writeStartAndEnd) {
            jgen.writeStartObject();
        }
        ArrayList<Integer> lslocal = object.add_closed_slots;
        // A null list leaves its key out entirely, which parse later reads back as a null field,
        // not an empty list.
        if (lslocal != null) {
            jgen.writeFieldName("add_closed_slots");
            jgen.writeStartArray();
            for (Integer lslocalValue : lslocal) {
                // Null entries are dropped on output, so a parsed [3,null,5] is written back as
                // [3,5] and a round trip loses the position of the null.
                if (lslocalValue != null) {
                    jgen.writeNumber((int) lslocalValue);
                }
            }
            jgen.writeEndArray();
        }
        ArrayList<Integer> lslocal1 = object.add_force_free_slots;
        if (lslocal1 != null) {
            jgen.writeFieldName("add_force_free_slots");
            jgen.writeStartArray();
            for (Integer lslocalValue : lslocal1) {
                if (lslocalValue != null) {
                    jgen.writeNumber((int) lslocalValue);
                }
            }
            jgen.writeEndArray();
        }
        ArrayList<Integer> lslocal2 = object.closed_slots;
        if (lslocal2 != null) {
            jgen.writeFieldName("closed_slots");
            jgen.writeStartArray();
            for (Integer lslocalValue : lslocal2) {
                if (lslocalValue != null) {
                    jgen.writeNumber((int) lslocalValue);
                }
            }
            jgen.writeEndArray();
        }
        if (object.day != null) {
            // The true argument makes the converter write the "day" field name before the value,
            // because no writeFieldName call precedes it here.
            LoganSquare.typeConverterFor(Date.class).serialize(object.day, "day", true, jgen);
        }
        ArrayList<Integer> lslocal3 = object.force_free_slots;
        if (lslocal3 != null) {
            jgen.writeFieldName("force_free_slots");
            jgen.writeStartArray();
            for (Integer lslocalValue : lslocal3) {
                if (lslocalValue != null) {
                    jgen.writeNumber((int) lslocalValue);
                }
            }
            jgen.writeEndArray();
        }
        ArrayList<Integer> lslocal4 = object.remove_closed_slots;
        if (lslocal4 != null) {
            jgen.writeFieldName("remove_closed_slots");
            jgen.writeStartArray();
            for (Integer lslocalValue : lslocal4) {
                if (lslocalValue != null) {
                    jgen.writeNumber((int) lslocalValue);
                }
            }
            jgen.writeEndArray();
        }
        ArrayList<Integer> lslocal5 = object.remove_force_free_slots;
        if (lslocal5 != null) {
            jgen.writeFieldName("remove_force_free_slots");
            jgen.writeStartArray();
            for (Integer lslocalValue : lslocal5) {
                if (lslocalValue != null) {
                    jgen.writeNumber((int) lslocalValue);
                }
            }
            jgen.writeEndArray();
        }
        ArrayList<Integer> lslocal6 = object.work_slots;
        if (lslocal6 != null) {
            jgen.writeFieldName("work_slots");
            jgen.writeStartArray();
            for (Integer lslocalValue : lslocal6) {
                if (lslocalValue != null) {
                    jgen.writeNumber((int) lslocalValue);
                }
            }
            jgen.writeEndArray();
        }
        if (writeStartAndEnd) {
            jgen.writeEndObject();
        }
    }

    /**
     * The first call looks up the converter and stores it in the static field, and later calls
     * return that stored instance.
     */
    public static final TypeConverter<Date> getjava_util_Date_type_converter() {
        if (java_util_Date_type_converter == null) {
            java_util_Date_type_converter = LoganSquare.typeConverterFor(Date.class);
        }
        return java_util_Date_type_converter;
    }
}
