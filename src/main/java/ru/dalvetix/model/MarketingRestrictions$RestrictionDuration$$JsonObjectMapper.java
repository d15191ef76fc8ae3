/*
 * Maps the duration part of marketing restrictions to and from JSON with the same parse,
 * parseField and serialize pattern as the enclosing class's mapper. parse checks that the current
 * token opens an object, then feeds each key and its value to parseField, which fills the two
 * string-list fields. serialize writes each non-null list as a JSON array of its non-null strings.
 */
package ru.dalvetix.model;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;
import java.util.ArrayList;

public final class MarketingRestrictions$RestrictionDuration$$JsonObjectMapper extends JsonMapper<MarketingRestrictions.RestrictionDuration> {
  @Override
  public MarketingRestrictions.RestrictionDuration parse(JsonParser jsonParser) throws IOException {
    MarketingRestrictions.RestrictionDuration instance = new MarketingRestrictions.RestrictionDuration();
    // When called from the MarketingRestrictions mapper, the parser already sits on the value's
    // START_OBJECT. This advance therefore happens only for a top-level parse.
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    // JSON null or a scalar returns null, and the calling mapper stores that as a null duration.
    if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
      jsonParser.skipChildren();
      return null;
    }
    while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
      String fieldName = jsonParser.getCurrentName();
      jsonParser.nextToken();
      parseField(instance, fieldName, jsonParser);
      // Skips object or array values that parseField did not read, so the loop resumes at the next
      // key.
      jsonParser.skipChildren();
    }
    return instance;
  }

  @Override
  public void parseField(MarketingRestrictions.RestrictionDuration instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("at".equals(fieldName)) {
      // at and interval are read the same way. An array becomes a new list of its string values,
      // with JSON null elements kept as null, and any other value sets the field to null.
      if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
        ArrayList<String> collection1 = new ArrayList<String>();
        while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
          collection1.add(jsonParser.getValueAsString(null));
        }
        instance.at = collection1;
      } else {
        instance.at = null;
      }
    } else if ("interval".equals(fieldName)) {
      if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
        ArrayList<String> collection2 = new ArrayList<String>();
        while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
          collection2.add(jsonParser.getValueAsString(null));
        }
        instance.interval = collection2;
      } else {
        instance.interval = null;
      }
    }
  }

  @Override
  public void serialize(MarketingRestrictions.RestrictionDuration object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    java.util.List<String> lslocalat = object.at;
    if (lslocalat != null) {
      jsonGenerator.writeFieldName("at");
      jsonGenerator.writeStartArray();
      for (String string1 : lslocalat) {
        // Null entries are omitted, so the written array can be shorter than the list.
        if (string1 != null) {
          jsonGenerator.writeString(string1);
        }
      }
      jsonGenerator.writeEndArray();
    }
    java.util.List<String> lslocalinterval = object.interval;
    if (lslocalinterval != null) {
      jsonGenerator.writeFieldName("interval");
      jsonGenerator.writeStartArray();
      for (String string2 : lslocalinterval) {
        if (string2 != null) {
          jsonGenerator.writeString(string2);
        }
      }
      jsonGenerator.writeEndArray();
    }
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
