/*
 * Reads and writes ErrorRetrofit.InnerMessage as a JSON object with the string keys "error_code"
 * and "msg". parse walks the object's fields and passes each to parseField, which sets the
 * matching field. serialize writes each key only when its field is non-null.
 */
package ru.dalvetix.model;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

public final class ErrorRetrofit$InnerMessage$$JsonObjectMapper extends JsonMapper<ErrorRetrofit.InnerMessage> {
  @Override
  @SuppressWarnings("unchecked")
  public ErrorRetrofit.InnerMessage parse(JsonParser jsonParser) throws IOException {
    ErrorRetrofit.InnerMessage instance = new ErrorRetrofit.InnerMessage();
    if (jsonParser.getCurrentToken() == null) {jsonParser.nextToken();}
    // A value that is not an object, such as null or a string inside a message array, gives null,
    // and skipChildren steps over an array value so the caller can go on.
    if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
      jsonParser.skipChildren();
      return null;
    }
    while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
      String fieldName = jsonParser.getCurrentName();
      jsonParser.nextToken();
      parseField(instance, fieldName, jsonParser);
      // parseField ignores unknown keys; this skips their nested value so it cannot throw the loop
      // off the next field name.
      jsonParser.skipChildren();
    }
    return instance;
  }

  @Override
  @SuppressWarnings("unchecked")
  public void parseField(ErrorRetrofit.InnerMessage instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("error_code".equals(fieldName)) {
      // Numbers come back as their text, e.g. 17 becomes "17", while null or nested values give
      // null.
      instance.errorCode = jsonParser.getValueAsString(null);
    } else if ("msg".equals(fieldName)) {
      instance.msg = jsonParser.getValueAsString(null);
    }
  }

  @Override
  public void serialize(ErrorRetrofit.InnerMessage object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    if (object.errorCode != null) {
      jsonGenerator.writeStringField("error_code", object.errorCode);
    }
    if (object.msg != null) {
      jsonGenerator.writeStringField("msg", object.msg);
    }
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
