/*
 * Reads and writes a VisitReport as JSON over the Jackson streaming parser and generator, as a
 * LoganSquare mapper. parse walks the fields of one object and passes each name and value to
 * parseField, which hands the "clients" and "events" values to the two nested mappers in the
 * static fields. serialize writes the same two keys through those mappers, each only when it is
 * non-null.
 */
package ru.dalvetix.model;

import com.bluelinelabs.logansquare.JsonMapper;
import com.bluelinelabs.logansquare.LoganSquare;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

public final class VisitReport$$JsonObjectMapper extends JsonMapper<VisitReport> {
  public static final JsonMapper<VisitReport.Events> RU_SALON_MODEL_VISITREPORT_EVENTS__JSONOBJECTMAPPER = LoganSquare.mapperFor(VisitReport.Events.class);
  public static final JsonMapper<VisitReport.Clients> RU_SALON_MODEL_VISITREPORT_CLIENTS__JSONOBJECTMAPPER = LoganSquare.mapperFor(VisitReport.Clients.class);

  @Override
  public VisitReport parse(JsonParser jsonParser) throws IOException {
    VisitReport instance = new VisitReport();
    // A top-level call may begin before any token has been read, while a nested call already sits
    // on the value.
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
      // For an object or array value that parseField did not handle, this skips the whole subtree
      // so that the next nextToken lands on the following field name.
      jsonParser.skipChildren();
    }
    return instance;
  }

  @Override
  public void serialize(VisitReport object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    // False means the caller has already opened the enclosing object, so only the fields are
    // written into it.
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }

    if (object.clients != null) {
      jsonGenerator.writeFieldName("clients");
      RU_SALON_MODEL_VISITREPORT_CLIENTS__JSONOBJECTMAPPER.serialize(object.clients, jsonGenerator, true);
    }

    if (object.events != null) {
      jsonGenerator.writeFieldName("events");
      RU_SALON_MODEL_VISITREPORT_EVENTS__JSONOBJECTMAPPER.serialize(object.events, jsonGenerator, true);
    }
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }

  @Override
  public void parseField(VisitReport instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("clients".equals(fieldName)) {
      instance.clients = RU_SALON_MODEL_VISITREPORT_CLIENTS__JSONOBJECTMAPPER.parse(jsonParser);
    } else if ("events".equals(fieldName)) {
      instance.events = RU_SALON_MODEL_VISITREPORT_EVENTS__JSONOBJECTMAPPER.parse(jsonParser);
    }
  }
}
