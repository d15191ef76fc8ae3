/*
 * Maps the four int counters of PaginationResult.Pagination. Parsing reads each known key as an
 * int and ignores the rest. Serializing always writes all four keys, so counters that were missing
 * from the input come back out as 0.
 */
package ru.dalvetix.api.results;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

public final class PaginationResult$Pagination$$JsonObjectMapper extends JsonMapper<PaginationResult.Pagination> {
  @Override
  public PaginationResult.Pagination parse(JsonParser jsonParser) throws IOException {
    PaginationResult.Pagination instance = new PaginationResult.Pagination();
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    // A JSON null or other non-object value gives null, which PaginationResult then stores as its
    // pagination.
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
  public void serialize(PaginationResult.Pagination object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    // No field is skipped, even at 0, because an int cannot express absence; parsing {} and
    // writing it again gives all four keys with value 0.
    int currentPage = object.current_page;
    jsonGenerator.writeFieldName("current_page");
    jsonGenerator.writeNumber(currentPage);
    int perPage = object.per_page;
    jsonGenerator.writeFieldName("per_page");
    jsonGenerator.writeNumber(perPage);
    int totalObjects = object.total_objects;
    jsonGenerator.writeFieldName("total_objects");
    jsonGenerator.writeNumber(totalObjects);
    int totalPages = object.total_pages;
    jsonGenerator.writeFieldName("total_pages");
    jsonGenerator.writeNumber(totalPages);
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }

  @Override
  public void parseField(PaginationResult.Pagination instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("current_page".equals(fieldName)) {
      // Jackson's getValueAsInt coerces: a numeric string "3" gives 3, a float 2.7 gives 2, and
      // null or non-numeric text gives 0.
      instance.current_page = jsonParser.getValueAsInt();
    } else if ("per_page".equals(fieldName)) {
      instance.per_page = jsonParser.getValueAsInt();
    } else if ("total_objects".equals(fieldName)) {
      instance.total_objects = jsonParser.getValueAsInt();
    } else if ("total_pages".equals(fieldName)) {
      // Keys are matched exactly and case-sensitively; an unknown key is dropped, and the parse
      // loop's skipChildren discards any nested value it has.
      instance.total_pages = jsonParser.getValueAsInt();
    }
  }
}
