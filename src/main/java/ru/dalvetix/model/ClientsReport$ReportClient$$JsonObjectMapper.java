/*
 * Converts ClientsReport.ReportClient, one row holding contact_id, customer_id and name, to and
 * from JSON. It has no nested mappers, so parseField reads scalars only.
 */
package ru.dalvetix.model;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

public final class ClientsReport$ReportClient$$JsonObjectMapper extends JsonMapper<ClientsReport.ReportClient> {

  @Override
  public ClientsReport.ReportClient parse(JsonParser jsonParser) throws IOException {
    // Created before the type check, but a non-object input returns null rather than this empty
    // instance.
    ClientsReport.ReportClient instance = new ClientsReport.ReportClient();
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
      jsonParser.skipChildren();
      // For example a JSON null element inside a group's clients array ends here and becomes a
      // null list entry.
      return null;
    }
    while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
      String fieldName = jsonParser.getCurrentName();
      jsonParser.nextToken();
      parseField(instance, fieldName, jsonParser);
      // Steps over an unknown key whose value is an object or array, keeping the loop on this
      // object's keys.
      jsonParser.skipChildren();
    }
    return instance;
  }

  @Override
  public void parseField(ClientsReport.ReportClient instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("contact_id".equals(fieldName)) {
      // Both ids use getValueAsInt, which yields 0 for JSON null or a non-numeric value.
      instance.contact_id = jsonParser.getValueAsInt();
    } else if ("customer_id".equals(fieldName)) {
      instance.customer_id = jsonParser.getValueAsInt();
    } else if ("name".equals(fieldName)) {
      // Yields null for JSON null or for an object or array value.
      instance.name = jsonParser.getValueAsString(null);
    }
  }

  @Override
  public void serialize(ClientsReport.ReportClient object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    // Both ids are written even when 0, while a null name is omitted, so a JSON null name comes
    // back as an absent key.
    jsonGenerator.writeFieldName("contact_id");
    jsonGenerator.writeNumber(object.contact_id);
    jsonGenerator.writeFieldName("customer_id");
    jsonGenerator.writeNumber(object.customer_id);
    if (object.name != null) {
      jsonGenerator.writeStringField("name", object.name);
    }
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
