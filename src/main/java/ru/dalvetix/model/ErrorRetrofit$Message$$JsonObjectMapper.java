/*
 * Reads and writes ErrorRetrofit.Message, an object with a string "error" and a "message" array.
 * Each element of that array goes through the InnerMessage mapper into the messages list. parse
 * loops over the object's fields and delegates each to parseField. serialize writes error when it
 * is non-null and then the list as the "message" array. The JSON key "message" and the Java field
 * messages differ, so both directions translate between them.
 */
package ru.dalvetix.model;

import app.db.ActiveQuery;

import com.bluelinelabs.logansquare.JsonMapper;
import com.bluelinelabs.logansquare.LoganSquare;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class ErrorRetrofit$Message$$JsonObjectMapper extends JsonMapper<ErrorRetrofit.Message> {
  /**
   * Looked up once from LoganSquare and reused for every array element in both directions.
   */
  public static final JsonMapper<ErrorRetrofit.InnerMessage> RU_SALON_MODEL_ERRORRETROFIT_INNERMESSAGE__JSONOBJECTMAPPER = LoganSquare.mapperFor(ErrorRetrofit.InnerMessage.class);

  @Override
  @SuppressWarnings("unchecked")
  public ErrorRetrofit.Message parse(JsonParser jsonParser) throws IOException {
    ErrorRetrofit.Message instance = new ErrorRetrofit.Message();
    if (jsonParser.getCurrentToken() == null) {jsonParser.nextToken();}
    // Input that is not an object yields null, and an array value is skipped whole.
    if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
      jsonParser.skipChildren();
      return null;
    }
    while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
      String fieldName = jsonParser.getCurrentName();
      jsonParser.nextToken();
      parseField(instance, fieldName, jsonParser);
      // Skips a nested value left unread under an unknown key so the loop resumes at the next
      // field name.
      jsonParser.skipChildren();
    }
    return instance;
  }

  @Override
  @SuppressWarnings("unchecked")
  public void parseField(ErrorRetrofit.Message instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("error".equals(fieldName)) {
      instance.error = jsonParser.getValueAsString(null);
    } else if ("message".equals(fieldName)) {
      // If "message" is absent the field keeps its initial empty list, but a null or non-array
      // value here replaces that list with null.
      List<ErrorRetrofit.InnerMessage> collection1 = null;
      if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
        collection1 = new ArrayList<ErrorRetrofit.InnerMessage>();
        while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
          ErrorRetrofit.InnerMessage item1;
          // Elements are added as returned, so a non-object element puts a null into the list.
          item1 = RU_SALON_MODEL_ERRORRETROFIT_INNERMESSAGE__JSONOBJECTMAPPER.parse(jsonParser);
          collection1.add(item1);
        }
      }
      instance.messages = collection1;
    }
  }

  @Override
  public void serialize(ErrorRetrofit.Message object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    if (object.error != null) {
      jsonGenerator.writeStringField("error", object.error);
    }
    List<ErrorRetrofit.InnerMessage> list1 = object.messages;
    // A null list leaves out the "message" key, while the default empty list writes an empty
    // array.
    if (list1 != null) {
      // The iterator from startArrayField drives the loop, and writeEndArray below closes the
      // array it opens.
      Iterator iterator1 = ActiveQuery.startArrayField(jsonGenerator, "message", list1);
      while (iterator1.hasNext()) {
        ErrorRetrofit.InnerMessage item1 = (ErrorRetrofit.InnerMessage) iterator1.next();
        // Null entries are left out, so the written array can be shorter than the list.
        if (item1 != null) {
          RU_SALON_MODEL_ERRORRETROFIT_INNERMESSAGE__JSONOBJECTMAPPER.serialize(item1, jsonGenerator, true);
        }
      }
      jsonGenerator.writeEndArray();
    }
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
