/*
 * Converts DateInterval objects to and from JSON with two dates, start and end. Both are read and
 * written through the Date type converter registered with LoganSquare, so the date format is
 * whatever that converter uses. A null date is left out of the output, and unknown keys are
 * ignored on input.
 */
package ru.dalvetix.model;

import com.bluelinelabs.logansquare.JsonMapper;
import com.bluelinelabs.logansquare.LoganSquare;
import com.bluelinelabs.logansquare.typeconverters.TypeConverter;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;
import java.util.Date;

public final class DateInterval$$JsonObjectMapper extends JsonMapper<DateInterval> {
  /**
   * Fills the cached Date converter on first use; the methods below look the converter up directly
   * instead.
   */
  public static TypeConverter<Date> java_util_Date_type_converter;

  public static final TypeConverter<Date> getjava_util_Date_type_converter() {
    if (java_util_Date_type_converter == null) {
      java_util_Date_type_converter = LoganSquare.typeConverterFor(Date.class);
    }
    return java_util_Date_type_converter;
  }

  @Override
  public DateInterval parse(JsonParser jsonParser) throws IOException {
    DateInterval instance = new DateInterval();
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
      jsonParser.skipChildren();
      return null;
    }
    // skipChildren after each field moves past any object or array value that parseField did not
    // read.
    while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
      String fieldName = jsonParser.getCurrentName();
      jsonParser.nextToken();
      parseField(instance, fieldName, jsonParser);
      jsonParser.skipChildren();
    }
    return instance;
  }

  @Override
  public void serialize(DateInterval object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    if (object.end != null) {
      // The true flag makes the converter write the key as well as the value. "end" is emitted
      // before "start".
      LoganSquare.typeConverterFor(Date.class).serialize(object.end, "end", true, jsonGenerator);
    }
    if (object.start != null) {
      LoganSquare.typeConverterFor(Date.class).serialize(object.start, "start", true, jsonGenerator);
    }
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }

  @Override
  public void parseField(DateInterval instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("end".equals(fieldName)) {
      // The converter is handed the parser positioned on the value and does all the reading. Keys
      // other than "end" and "start" leave the instance untouched.
      instance.end = LoganSquare.typeConverterFor(Date.class).parse(jsonParser);
    } else if ("start".equals(fieldName)) {
      instance.start = LoganSquare.typeConverterFor(Date.class).parse(jsonParser);
    }
  }
}
