/*
 * Converts ClientsReport to and from JSON. Its only key, clients, is passed to the
 * ClientsReport.Clients mapper in both directions, so the report is a thin wrapper around that
 * nested object.
 */
package ru.dalvetix.model;

import com.bluelinelabs.logansquare.JsonMapper;
import com.bluelinelabs.logansquare.LoganSquare;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

public final class ClientsReport$$JsonObjectMapper extends JsonMapper<ClientsReport> {
  /**
   * Resolved once at class load and shared by parse and serialize.
   */
  public static final JsonMapper<ClientsReport.Clients> RU_SALON_MODEL_CLIENTSREPORT_CLIENTS__JSONOBJECTMAPPER = LoganSquare.mapperFor(ClientsReport.Clients.class);

  @Override
  public ClientsReport parse(JsonParser jsonParser) throws IOException {
    ClientsReport instance = new ClientsReport();
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
      // A non-object input is skipped and yields null rather than an empty report.
      jsonParser.skipChildren();
      return null;
    }
    while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
      String fieldName = jsonParser.getCurrentName();
      jsonParser.nextToken();
      parseField(instance, fieldName, jsonParser);
      // Skips the value of an unknown key when it is an object or array, keeping the loop on this
      // object's keys.
      jsonParser.skipChildren();
    }
    return instance;
  }

  @Override
  public void serialize(ClientsReport object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    // A null clients is omitted, so with writeStartAndEnd true the output is just {}.
    if (object.clients != null) {
      jsonGenerator.writeFieldName("clients");
      RU_SALON_MODEL_CLIENTSREPORT_CLIENTS__JSONOBJECTMAPPER.serialize(object.clients, jsonGenerator, true);
    }
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }

  @Override
  public void parseField(ClientsReport instance, String fieldName, JsonParser jsonParser) throws IOException {
    // Any other key is ignored here, and parse then skips its value.
    if ("clients".equals(fieldName)) {
      instance.clients = RU_SALON_MODEL_CLIENTSREPORT_CLIENTS__JSONOBJECTMAPPER.parse(jsonParser);
    }
  }
}
