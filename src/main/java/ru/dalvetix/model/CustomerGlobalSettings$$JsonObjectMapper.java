/*
 * Converts CustomerGlobalSettings to and from JSON with two flags. is_chat_enabled is a nullable
 * Boolean that keeps a missing or null value apart from false. is_lisa_integration_enabled is a
 * primitive that falls back to false and is always written.
 */
package ru.dalvetix.model;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

public final class CustomerGlobalSettings$$JsonObjectMapper extends JsonMapper<CustomerGlobalSettings> {
  @Override
  public CustomerGlobalSettings parse(JsonParser jsonParser) throws IOException {
    CustomerGlobalSettings instance = new CustomerGlobalSettings();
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
  public void parseField(CustomerGlobalSettings instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("is_chat_enabled".equals(fieldName)) {
      // A JSON null becomes a null Boolean rather than false, so "not set" stays distinct from
      // "disabled".
      instance.is_chat_enabled = jsonParser.getCurrentToken() == JsonToken.VALUE_NULL ? null : Boolean.valueOf(jsonParser.getValueAsBoolean());
    } else if ("is_lisa_integration_enabled".equals(fieldName)) {
      // A primitive boolean, so null or unconvertible input becomes false.
      instance.is_lisa_integration_enabled = jsonParser.getValueAsBoolean();
    }
  }

  @Override
  public void serialize(CustomerGlobalSettings object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    Boolean valueis_chat_enabled = object.is_chat_enabled;
    // A null flag leaves the key out entirely, so a missing value stays missing when the object is
    // written and read back.
    if (valueis_chat_enabled != null) {
      jsonGenerator.writeFieldName("is_chat_enabled");
      jsonGenerator.writeBoolean(valueis_chat_enabled);
    }
    boolean valueis_lisa_integration_enabled = object.is_lisa_integration_enabled;
    jsonGenerator.writeFieldName("is_lisa_integration_enabled");
    jsonGenerator.writeBoolean(valueis_lisa_integration_enabled);
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
