/*
 * Converts SmsDispatchInProgress to and from JSON. parse loops over the keys of one object and
 * delegates each value to parseField: the two contact-id lists are read element by element,
 * startTime goes through LoganSquare's registered Date converter, and the rest are scalars.
 * serialize writes the same keys, leaving out null lists, a null error message and a null start
 * time.
 */
package ru.dalvetix.model.smsdispatch;

import com.bluelinelabs.logansquare.JsonMapper;
import com.bluelinelabs.logansquare.LoganSquare;
import com.bluelinelabs.logansquare.typeconverters.TypeConverter;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.fasterxml.jackson.core.json.JsonGeneratorImpl;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;

public final class SmsDispatchInProgress$$JsonObjectMapper extends JsonMapper<SmsDispatchInProgress> {
  /**
   * Filled lazily by getjava_util_Date_type_converter; parseField and serialize look the converter
   * up through LoganSquare directly instead of reading this field.
   */
  public static TypeConverter<Date> java_util_Date_type_converter;

  @Override
  public SmsDispatchInProgress parse(JsonParser jsonParser) throws IOException {
    SmsDispatchInProgress instance = new SmsDispatchInProgress();
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    // A value other than an object is skipped whole and returns null rather than an instance with
    // default fields.
    if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
      jsonParser.skipChildren();
      return null;
    }
    while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
      String fieldName = jsonParser.getCurrentName();
      jsonParser.nextToken();
      parseField(instance, fieldName, jsonParser);
      // Skips the nested content under an unknown key; after a list parsed in parseField the
      // parser already sits on END_ARRAY, so this does nothing.
      jsonParser.skipChildren();
    }
    return instance;
  }

  @Override
  public void parseField(SmsDispatchInProgress instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("contactIdsSent".equals(fieldName)) {
      // Any value other than an array, JSON null included, sets the list to null and replaces the
      // empty list the model starts with.
      if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
        ArrayList<Integer> collection1 = new ArrayList<Integer>();
        while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
          Integer item1;
          // A JSON null element is kept as a null entry, so [5,null,7] parses to a three-element
          // list.
          item1 = jsonParser.getCurrentToken() == JsonToken.VALUE_NULL ? null : jsonParser.getValueAsInt();
          collection1.add(item1);
        }
        instance.contactIdsSent = collection1;
      } else {
        instance.contactIdsSent = null;
      }
    } else if ("contactIdsToSend".equals(fieldName)) {
      if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
        ArrayList<Integer> collection = new ArrayList<Integer>();
        while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
          Integer item;
          item = jsonParser.getCurrentToken() == JsonToken.VALUE_NULL ? null : jsonParser.getValueAsInt();
          collection.add(item);
        }
        instance.contactIdsToSend = collection;
      } else {
        instance.contactIdsToSend = null;
      }
    } else if ("errorMessage".equals(fieldName)) {
      instance.errorMessage = jsonParser.getValueAsString(null);
    } else if ("smsDispatchId".equals(fieldName)) {
      instance.smsDispatchId = jsonParser.getValueAsInt();
    } else if ("startTime".equals(fieldName)) {
      // The current value is handed to the Date converter registered with LoganSquare, so the
      // accepted text is whatever that converter reads.
      instance.startTime = LoganSquare.typeConverterFor(Date.class).parse(jsonParser);
    } else if ("state".equals(fieldName)) {
      instance.state = jsonParser.getValueAsInt();
    }
  }

  @Override
  public void serialize(SmsDispatchInProgress object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    java.util.List<Integer> lslocalcontactIdsSent = object.contactIdsSent;
    if (lslocalcontactIdsSent != null) {
      jsonGenerator.writeFieldName("contactIdsSent");
      jsonGenerator.writeStartArray();
      for (Integer lslocalcontactIdsSentElement : lslocalcontactIdsSent) {
        // Null entries are dropped here, so a list parsed from [5,null,7] is written as [5,7] and
        // comes back with two elements.
        if (lslocalcontactIdsSentElement != null) {
          jsonGenerator.writeNumber(lslocalcontactIdsSentElement);
        }
      }
      jsonGenerator.writeEndArray();
    }
    java.util.List<Integer> lslocalcontactIdsToSend = object.contactIdsToSend;
    if (lslocalcontactIdsToSend != null) {
      jsonGenerator.writeFieldName("contactIdsToSend");
      jsonGenerator.writeStartArray();
      for (Integer lslocalcontactIdsToSendElement : lslocalcontactIdsToSend) {
        if (lslocalcontactIdsToSendElement != null) {
          jsonGenerator.writeNumber(lslocalcontactIdsToSendElement);
        }
      }
      jsonGenerator.writeEndArray();
    }
    if (object.errorMessage != null) {
      ((JsonGeneratorImpl) jsonGenerator).writeFieldName("errorMessage");
      ((JsonGeneratorImpl) jsonGenerator).writeString(object.errorMessage);
    }
    // smsDispatchId and state are always written, even when they hold 0.
    int valuesmsDispatchId = object.smsDispatchId;
    jsonGenerator.writeFieldName("smsDispatchId");
    jsonGenerator.writeNumber(valuesmsDispatchId);
    if (object.startTime != null) {
      // The true argument makes the converter write the "startTime" key itself before the value.
      LoganSquare.typeConverterFor(Date.class).serialize(object.startTime, "startTime", true, jsonGenerator);
    }
    int valuestate = object.state;
    jsonGenerator.writeFieldName("state");
    jsonGenerator.writeNumber(valuestate);
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }

  public static final TypeConverter<Date> getjava_util_Date_type_converter() {
    // The first call looks the converter up and stores it in the static field; later calls return
    // that stored instance.
    if (java_util_Date_type_converter == null) {
      java_util_Date_type_converter = LoganSquare.typeConverterFor(Date.class);
    }
    return java_util_Date_type_converter;
  }
}
