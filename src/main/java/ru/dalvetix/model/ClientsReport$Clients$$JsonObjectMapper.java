/*
 * Converts ClientsReport.Clients to and from JSON. The keys lost, new, not_visited, regular and
 * sleeping each hold a ClientsGroup handled by the shared group mapper, and total is a plain int.
 * The JSON key new maps to the field new_clients, because new is a Java keyword, and serialize
 * writes it back under new.
 */
package ru.dalvetix.model;

import com.bluelinelabs.logansquare.JsonMapper;
import com.bluelinelabs.logansquare.LoganSquare;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

public final class ClientsReport$Clients$$JsonObjectMapper extends JsonMapper<ClientsReport.Clients> {
  /**
   * One group mapper, resolved at class load, serves all five groups in both directions.
   */
  public static final JsonMapper<ClientsReport.ClientsGroup> RU_SALON_MODEL_CLIENTSREPORT_CLIENTSGROUP__JSONOBJECTMAPPER = LoganSquare.mapperFor(ClientsReport.ClientsGroup.class);

  @Override
  public ClientsReport.Clients parse(JsonParser jsonParser) throws IOException {
    ClientsReport.Clients instance = new ClientsReport.Clients();
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    // A non-object input yields null, so a group key whose value is null parses to a null group.
    if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
      jsonParser.skipChildren();
      return null;
    }
    while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
      String fieldName = jsonParser.getCurrentName();
      jsonParser.nextToken();
      parseField(instance, fieldName, jsonParser);
      // Skips an unknown key's nested object or array so the loop stays on this object's keys.
      jsonParser.skipChildren();
    }
    return instance;
  }

  @Override
  public void serialize(ClientsReport.Clients object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    // Each group is written only when non-null, so absent groups stay absent on a round trip.
    if (object.lost != null) {
      jsonGenerator.writeFieldName("lost");
      RU_SALON_MODEL_CLIENTSREPORT_CLIENTSGROUP__JSONOBJECTMAPPER.serialize(object.lost, jsonGenerator, true);
    }
    if (object.new_clients != null) {
      // Written under new to match what parseField reads into new_clients.
      jsonGenerator.writeFieldName("new");
      RU_SALON_MODEL_CLIENTSREPORT_CLIENTSGROUP__JSONOBJECTMAPPER.serialize(object.new_clients, jsonGenerator, true);
    }
    if (object.not_visited != null) {
      jsonGenerator.writeFieldName("not_visited");
      RU_SALON_MODEL_CLIENTSREPORT_CLIENTSGROUP__JSONOBJECTMAPPER.serialize(object.not_visited, jsonGenerator, true);
    }
    if (object.regular != null) {
      jsonGenerator.writeFieldName("regular");
      RU_SALON_MODEL_CLIENTSREPORT_CLIENTSGROUP__JSONOBJECTMAPPER.serialize(object.regular, jsonGenerator, true);
    }
    if (object.sleeping != null) {
      jsonGenerator.writeFieldName("sleeping");
      RU_SALON_MODEL_CLIENTSREPORT_CLIENTSGROUP__JSONOBJECTMAPPER.serialize(object.sleeping, jsonGenerator, true);
    }
    // total is written on every call, even when all five groups are null.
    jsonGenerator.writeFieldName("total");
    jsonGenerator.writeNumber(object.total);
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }

  @Override
  public void parseField(ClientsReport.Clients instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("lost".equals(fieldName)) {
      // A value that is not an object, such as null, parses to null through the group mapper's
      // START_OBJECT check.
      instance.lost = RU_SALON_MODEL_CLIENTSREPORT_CLIENTSGROUP__JSONOBJECTMAPPER.parse(jsonParser);
    } else if ("new".equals(fieldName)) {
      instance.new_clients = RU_SALON_MODEL_CLIENTSREPORT_CLIENTSGROUP__JSONOBJECTMAPPER.parse(jsonParser);
    } else if ("not_visited".equals(fieldName)) {
      instance.not_visited = RU_SALON_MODEL_CLIENTSREPORT_CLIENTSGROUP__JSONOBJECTMAPPER.parse(jsonParser);
    } else if ("regular".equals(fieldName)) {
      instance.regular = RU_SALON_MODEL_CLIENTSREPORT_CLIENTSGROUP__JSONOBJECTMAPPER.parse(jsonParser);
    } else if ("sleeping".equals(fieldName)) {
      instance.sleeping = RU_SALON_MODEL_CLIENTSREPORT_CLIENTSGROUP__JSONOBJECTMAPPER.parse(jsonParser);
    } else if ("total".equals(fieldName)) {
      // Jackson's getValueAsInt reads numbers and numeric strings and gives 0 for values it cannot
      // convert, such as null.
      instance.total = jsonParser.getValueAsInt();
    }
  }
}
