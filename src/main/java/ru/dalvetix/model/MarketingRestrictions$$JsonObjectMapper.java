/*
 * Converts MarketingRestrictions objects to and from JSON through Jackson streaming tokens within
 * the LoganSquare mapper framework. parse walks one JSON object key by key and hands each value to
 * parseField, which fills the matching public field. serialize writes the fields back out and
 * omits null ones. The nested duration object goes to a RestrictionDuration mapper fetched once
 * when the class loads, and recurrence goes to a type converter looked up from LoganSquare. String
 * arrays are read element by element into new ArrayLists.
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

public final class MarketingRestrictions$$JsonObjectMapper extends JsonMapper<MarketingRestrictions> {
  /**
   * Fetched once at class initialisation and reused by both parseField and serialize for every
   * duration value.
   */
  public static final JsonMapper<MarketingRestrictions.RestrictionDuration> RU_SALON_MODEL_MARKETINGRESTRICTIONS_RESTRICTIONDURATION__JSONOBJECTMAPPER = LoganSquare.mapperFor(MarketingRestrictions.RestrictionDuration.class);
  public static TypeConverter<MarketingRestrictions.Recurrence> ru_dalvetix_model_MarketingRestrictions_Recurrence_type_converter;

  /**
   * Fetches the Recurrence converter on the first call and stores it in the static field, so later
   * calls return that same instance.
   */
  public static final TypeConverter<MarketingRestrictions.Recurrence> getru_salon_model_MarketingRestrictions_Recurrence_type_converter() {
    if (ru_dalvetix_model_MarketingRestrictions_Recurrence_type_converter == null) {
      ru_dalvetix_model_MarketingRestrictions_Recurrence_type_converter = LoganSquare.typeConverterFor(MarketingRestrictions.Recurrence.class);
    }
    return ru_dalvetix_model_MarketingRestrictions_Recurrence_type_converter;
  }

  @Override
  public MarketingRestrictions parse(JsonParser jsonParser) throws IOException {
    MarketingRestrictions instance = new MarketingRestrictions();
    // A fresh parser has no current token yet, so it is advanced once to reach the first token. A
    // parser already positioned by an enclosing mapper is left where it is.
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    // Any value other than an object, such as JSON null or a scalar, yields null. skipChildren
    // steps over an array value so the caller's parser stays aligned.
    if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
      jsonParser.skipChildren();
      return null;
    }
    // Each pass lands on a field name, reads the key, then moves to its value before dispatch.
    // Keys that parseField does not match are ignored.
    while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
      String fieldName = jsonParser.getCurrentName();
      jsonParser.nextToken();
      parseField(instance, fieldName, jsonParser);
      // Moves past any object or array value that parseField left unread, such as an unknown
      // nested key. The next nextToken then lands on the following key. Consumed values leave the
      // parser on an END token or a scalar, and there skipChildren does nothing.
      jsonParser.skipChildren();
    }
    return instance;
  }

  @Override
  public void parseField(MarketingRestrictions instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("channels".equals(fieldName)) {
      // A non-array value, including JSON null, sets the field to null rather than keeping the old
      // list. Elements are read with getValueAsString(null), so ["a", 5, null] becomes ["a", "5",
      // null].
      if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
        ArrayList<String> collection1 = new ArrayList<String>();
        while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
          collection1.add(jsonParser.getValueAsString(null));
        }
        instance.channels = collection1;
      } else {
        instance.channels = null;
      }
    } else if ("duration".equals(fieldName)) {
      // The duration mapper returns null for a non-object value, so JSON null here sets duration
      // to null.
      instance.duration = RU_SALON_MODEL_MARKETINGRESTRICTIONS_RESTRICTIONDURATION__JSONOBJECTMAPPER.parse(jsonParser);
    } else if ("params".equals(fieldName)) {
      if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
        ArrayList<String> collection2 = new ArrayList<String>();
        while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
          collection2.add(jsonParser.getValueAsString(null));
        }
        instance.params = collection2;
      } else {
        instance.params = null;
      }
    } else if ("recipients".equals(fieldName)) {
      if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
        ArrayList<String> collection3 = new ArrayList<String>();
        while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
          collection3.add(jsonParser.getValueAsString(null));
        }
        instance.recipients = collection3;
      } else {
        instance.recipients = null;
      }
    } else if ("recurrence".equals(fieldName)) {
      // Looks the converter up from LoganSquare on each call instead of reading the static field.
      instance.recurrence = LoganSquare.typeConverterFor(MarketingRestrictions.Recurrence.class).parse(jsonParser);
    }
  }

  @Override
  public void serialize(MarketingRestrictions object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    // Passing false lets a caller write these fields into an object it has already opened.
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    java.util.List<String> lslocalchannels = object.channels;
    if (lslocalchannels != null) {
      jsonGenerator.writeFieldName("channels");
      jsonGenerator.writeStartArray();
      for (String string1 : lslocalchannels) {
        // Null elements are dropped on output, so a list read as ["a", null] is written back as
        // ["a"].
        if (string1 != null) {
          jsonGenerator.writeString(string1);
        }
      }
      jsonGenerator.writeEndArray();
    }
    if (object.duration != null) {
      jsonGenerator.writeFieldName("duration");
      // Passing true makes the nested mapper write its own braces, producing "duration": {...}.
      RU_SALON_MODEL_MARKETINGRESTRICTIONS_RESTRICTIONDURATION__JSONOBJECTMAPPER.serialize(object.duration, jsonGenerator, true);
    }
    java.util.List<String> lslocalparams = object.params;
    if (lslocalparams != null) {
      jsonGenerator.writeFieldName("params");
      jsonGenerator.writeStartArray();
      for (String string2 : lslocalparams) {
        if (string2 != null) {
          jsonGenerator.writeString(string2);
        }
      }
      jsonGenerator.writeEndArray();
    }
    java.util.List<String> lslocalrecipients = object.recipients;
    if (lslocalrecipients != null) {
      jsonGenerator.writeFieldName("recipients");
      jsonGenerator.writeStartArray();
      for (String string3 : lslocalrecipients) {
        if (string3 != null) {
          jsonGenerator.writeString(string3);
        }
      }
      jsonGenerator.writeEndArray();
    }
    if (object.recurrence != null) {
      // The converter is given the field name and told to write it, which is why no writeFieldName
      // precedes this call.
      LoganSquare.typeConverterFor(MarketingRestrictions.Recurrence.class).serialize(object.recurrence, "recurrence", true, jsonGenerator);
    }
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
