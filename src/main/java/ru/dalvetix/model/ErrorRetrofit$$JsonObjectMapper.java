/*
 * Reads and writes ErrorRetrofit JSON objects. The "error" and "field" strings become enum values
 * through the converters declared in ErrorRetrofit, and "message" is copied as text. parse steps
 * over the object's fields and passes each to parseField. serialize writes all three keys, leaving
 * out message when it is null.
 */
package ru.dalvetix.model;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

public final class ErrorRetrofit$$JsonObjectMapper extends JsonMapper<ErrorRetrofit> {
  /**
   * One converter instance of each kind, shared by every parse and serialize call.
   */
  public static final ErrorRetrofit.ErrorTypeConverter RU_SALON_MODEL_ERRORRETROFIT_ERRORTYPECONVERTER = new ErrorRetrofit.ErrorTypeConverter();
  public static final ErrorRetrofit.FieldTypeConverter RU_SALON_MODEL_ERRORRETROFIT_FIELDTYPECONVERTER = new ErrorRetrofit.FieldTypeConverter();

  @Override
  @SuppressWarnings("unchecked")
  public ErrorRetrofit parse(JsonParser jsonParser) throws IOException {
    ErrorRetrofit instance = new ErrorRetrofit();
    if (jsonParser.getCurrentToken() == null) {jsonParser.nextToken();}
    // Input that is not an object yields null instead of an empty ErrorRetrofit.
    if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
      jsonParser.skipChildren();
      return null;
    }
    while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
      String fieldName = jsonParser.getCurrentName();
      jsonParser.nextToken();
      parseField(instance, fieldName, jsonParser);
      // Skips any object or array value left unread, such as one under an unknown key, so the loop
      // resumes at the next field name.
      jsonParser.skipChildren();
    }
    return instance;
  }

  @Override
  public void serialize(ErrorRetrofit object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    RU_SALON_MODEL_ERRORRETROFIT_ERRORTYPECONVERTER.serialize(object.error, "error", true, jsonGenerator);
    RU_SALON_MODEL_ERRORRETROFIT_FIELDTYPECONVERTER.serialize(object.field, "field", true, jsonGenerator);
    if (object.message != null) {
      jsonGenerator.writeStringField("message", object.message);
    }
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }

  @Override
  @SuppressWarnings("unchecked")
  public void parseField(ErrorRetrofit instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("error".equals(fieldName)) {
      // A string with no matching constant becomes ErrorType.unknown in the converter, not null.
      instance.error = RU_SALON_MODEL_ERRORRETROFIT_ERRORTYPECONVERTER.parse(jsonParser);
    } else if ("field".equals(fieldName)) {
      instance.field = RU_SALON_MODEL_ERRORRETROFIT_FIELDTYPECONVERTER.parse(jsonParser);
    } else if ("message".equals(fieldName)) {
      // getValueAsString(null) gives null for a JSON null or for an object or array value.
      instance.message = jsonParser.getValueAsString(null);
    }
  }
}
