/*
 * Reads and writes PaginationResult, whose only recognised key is "pagination", and leaves the
 * nested object to the Pagination mapper. Subclass mappers such as the NotificationsResult one
 * call this parseField for keys they do not handle, so any other name is ignored here without an
 * error.
 */
package ru.dalvetix.api.results;

import com.bluelinelabs.logansquare.JsonMapper;
import com.bluelinelabs.logansquare.LoganSquare;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

public final class PaginationResult$$JsonObjectMapper extends JsonMapper<PaginationResult> {
  public static final JsonMapper<PaginationResult.Pagination> RU_SALON_API_RESULTS_PAGINATIONRESULT_PAGINATION__JSONOBJECTMAPPER = LoganSquare.mapperFor(PaginationResult.Pagination.class);

  @Override
  public PaginationResult parse(JsonParser jsonParser) throws IOException {
    PaginationResult instance = new PaginationResult();
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    // Non-object input yields null, matching the other result mappers.
    if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
      jsonParser.skipChildren();
      return null;
    }
    while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
      String fieldName = jsonParser.getCurrentName();
      jsonParser.nextToken();
      parseField(instance, fieldName, jsonParser);
      // Skips the nested values of ignored keys; after "pagination" is parsed the parser already
      // sits on that object's end token, so this does nothing.
      jsonParser.skipChildren();
    }
    return instance;
  }

  @Override
  public void parseField(PaginationResult instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("pagination".equals(fieldName)) {
      // A JSON null here reaches the Pagination mapper's non-object branch, so the field becomes
      // null.
      instance.pagination = RU_SALON_API_RESULTS_PAGINATIONRESULT_PAGINATION__JSONOBJECTMAPPER.parse(jsonParser);
    }
  }

  @Override
  public void serialize(PaginationResult object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    // The key is left out entirely when there is no pagination, so parsing the output again gives
    // null back.
    if (object.pagination != null) {
      jsonGenerator.writeFieldName("pagination");
      RU_SALON_API_RESULTS_PAGINATIONRESULT_PAGINATION__JSONOBJECTMAPPER.serialize(object.pagination, jsonGenerator, true);
    }
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
