/*
 * Reads and writes VisitReport.ReportClient as JSON with two keys: "customer_id", an integer, and
 * "name", a string. It uses no nested mapper, and parse feeds each field of one object to
 * parseField.
 */
package ru.dalvetix.model;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

public final class VisitReport$ReportClient$$JsonObjectMapper extends JsonMapper<VisitReport.ReportClient> {
  @Override
  public VisitReport.ReportClient parse(JsonParser jsonParser) throws IOException {
    VisitReport.ReportClient instance = new VisitReport.ReportClient();
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
      jsonParser.skipChildren();
      return null;
    }
    while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
      String fieldName = jsonParser.getCurrentName();
      jsonParser.nextToken();
      parseField(instance, fieldName, jsonParser);
      jsonParser.skipChildren();
    }
    return instance;
  }

  @Override
  public void serialize(VisitReport.ReportClient object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }

    // customer_id is a primitive and is always written, as 0 when never set, while name is written
    // only when it is non-null.
    jsonGenerator.writeFieldName("customer_id");
    jsonGenerator.writeNumber(object.customer_id);

    if (object.name != null) {
      jsonGenerator.writeStringField("name", object.name);
    }
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }

  @Override
  public void parseField(VisitReport.ReportClient instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("customer_id".equals(fieldName)) {
      // A missing or non-numeric id reads as 0.
      instance.customer_id = jsonParser.getValueAsInt();
    } else if ("name".equals(fieldName)) {
      // With the null default, a JSON null name stays null instead of becoming text, and a number
      // is returned as its text.
      instance.name = jsonParser.getValueAsString(null);
    }
  }
}
