/*
 * Maps ReportProfitResult, a flat object with three float fields: profit, total expenses and total
 * income. Parsing reads each known key as a double and narrows it to float, and ignores other
 * keys. Serializing always writes all three as float numbers, with 0 standing in for any key that
 * was missing on input.
 */
package ru.dalvetix.api.results;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

public final class ReportProfitResult$$JsonObjectMapper extends JsonMapper<ReportProfitResult> {
  @Override
  public ReportProfitResult parse(JsonParser jsonParser) throws IOException {
    ReportProfitResult instance = new ReportProfitResult();
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    // Non-object input yields null, as in the sibling mappers.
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
  public void serialize(ReportProfitResult object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    // Every field is written even when 0, so a round trip cannot tell a missing value from a real
    // zero.
    float profit = object.profit;
    jsonGenerator.writeFieldName("profit");
    jsonGenerator.writeNumber(profit);
    float totalExpences = object.total_expences;
    jsonGenerator.writeFieldName("total_expences");
    jsonGenerator.writeNumber(totalExpences);
    float totalIncome = object.total_income;
    jsonGenerator.writeFieldName("total_income");
    jsonGenerator.writeNumber(totalIncome);
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }

  @Override
  public void parseField(ReportProfitResult instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("profit".equals(fieldName)) {
      // Narrowing to float keeps about seven significant digits; 12345678.9 is stored as
      // 12345679.0, and non-numeric input becomes 0.
      instance.profit = (float) jsonParser.getValueAsDouble();
    } else if ("total_expences".equals(fieldName)) {
      // Key matching is exact, so this string must equal the server's key character for character.
      instance.total_expences = (float) jsonParser.getValueAsDouble();
    } else if ("total_income".equals(fieldName)) {
      instance.total_income = (float) jsonParser.getValueAsDouble();
    }
  }
}
