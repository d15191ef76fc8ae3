/*
 * Converts ClientsReport.ClientsGroup, a total plus a list of report clients, to and from JSON.
 * parseField builds the clients list by parsing each array element with the ReportClient mapper.
 * serialize writes that list through ActiveQuery.startArrayField and the per-client mapper, then
 * writes total.
 */
package ru.dalvetix.model;

import app.db.ActiveQuery;

import com.bluelinelabs.logansquare.JsonMapper;
import com.bluelinelabs.logansquare.LoganSquare;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

public final class ClientsReport$ClientsGroup$$JsonObjectMapper extends JsonMapper<ClientsReport.ClientsGroup> {
  /**
   * Resolved once at class load and used for every element in both directions.
   */
  public static final JsonMapper<ClientsReport.ReportClient> RU_SALON_MODEL_CLIENTSREPORT_REPORTCLIENT__JSONOBJECTMAPPER = LoganSquare.mapperFor(ClientsReport.ReportClient.class);

  @Override
  public ClientsReport.ClientsGroup parse(JsonParser jsonParser) throws IOException {
    ClientsReport.ClientsGroup instance = new ClientsReport.ClientsGroup();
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
  public void parseField(ClientsReport.ClientsGroup instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("clients".equals(fieldName)) {
      // A non-array clients value, such as null, leaves clients null; [] gives an empty list.
      if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
        ArrayList<ClientsReport.ReportClient> collection = new ArrayList<ClientsReport.ReportClient>();
        while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
          // Each object element is parsed up to its own END_OBJECT, so the next nextToken reaches
          // the next element or END_ARRAY; a null element adds a null entry.
          collection.add(RU_SALON_MODEL_CLIENTSREPORT_REPORTCLIENT__JSONOBJECTMAPPER.parse(jsonParser));
        }
        instance.clients = collection;
      } else {
        instance.clients = null;
      }
    } else if ("total".equals(fieldName)) {
      instance.total = jsonParser.getValueAsInt();
    }
  }

  @Override
  public void serialize(ClientsReport.ClientsGroup object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    java.util.List<ClientsReport.ReportClient> lclients = object.clients;
    if (lclients != null) {
      // startArrayField writes the clients field, opens its array and returns the list's iterator.
      Iterator<ClientsReport.ReportClient> it = ActiveQuery.startArrayField(jsonGenerator, "clients", lclients);
      while (it.hasNext()) {
        ClientsReport.ReportClient _item = it.next();
        // Null entries are skipped on write, so a list parsed from [{...}, null] writes back with
        // one element.
        if (_item != null) {
          RU_SALON_MODEL_CLIENTSREPORT_REPORTCLIENT__JSONOBJECTMAPPER.serialize(_item, jsonGenerator, true);
        }
      }
      // Closes the array that startArrayField opened.
      jsonGenerator.writeEndArray();
    }
    // total follows clients in the output and is written even when clients is null.
    jsonGenerator.writeFieldName("total");
    jsonGenerator.writeNumber(object.total);
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
