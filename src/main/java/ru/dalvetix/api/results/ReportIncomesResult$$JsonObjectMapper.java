/*
 * Maps ReportIncomesResult, a flat object with a double "income" and an int "sessions". Parsing
 * reads only these two keys, and serializing always writes both, so a missing key becomes 0 on the
 * way in and is written as 0 on the way out.
 */
package ru.dalvetix.api.results;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

public final class ReportIncomesResult$$JsonObjectMapper extends JsonMapper<ReportIncomesResult> {
  @Override
  public ReportIncomesResult parse(JsonParser jsonParser) throws IOException {
    ReportIncomesResult instance = new ReportIncomesResult();
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    // A top-level JSON null or non-object gives null rather than a zeroed result.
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
  public void parseField(ReportIncomesResult instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("income".equals(fieldName)) {
      // Jackson's getValueAsDouble accepts numbers and numeric strings such as "12.5"; null or
      // non-numeric text gives 0.0.
      instance.income = jsonParser.getValueAsDouble();
    } else if ("sessions".equals(fieldName)) {
      // Fractional input is truncated, so 4.9 becomes 4 sessions.
      instance.sessions = jsonParser.getValueAsInt();
    }
  }

  @Override
  public void serialize(ReportIncomesResult object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    // Both values are written unconditionally, so a report built with no data serializes as income
    // 0.0 and sessions 0.
    double income = object.income;
    jsonGenerator.writeFieldName("income");
    jsonGenerator.writeNumber(income);
    int sessions = object.sessions;
    jsonGenerator.writeFieldName("sessions");
    jsonGenerator.writeNumber(sessions);
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
