/*
 * Reads and writes VisitReport.ClientsGroup as JSON: an integer "total" and a "clients" array
 * whose elements go through the ReportClient mapper held in the static field. parseField builds a
 * new ArrayList from that array. serialize writes the list back element by element through
 * ActiveQuery.startArrayField and then always writes total.
 */
package ru.dalvetix.model;

import app.db.ActiveQuery;

import com.bluelinelabs.logansquare.JsonMapper;
import com.bluelinelabs.logansquare.LoganSquare;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

public final class VisitReport$ClientsGroup$$JsonObjectMapper extends JsonMapper<VisitReport.ClientsGroup> {
  public static final JsonMapper<VisitReport.ReportClient> RU_SALON_MODEL_VISITREPORT_REPORTCLIENT__JSONOBJECTMAPPER = LoganSquare.mapperFor(VisitReport.ReportClient.class);

  @Override
  public VisitReport.ClientsGroup parse(JsonParser jsonParser) throws IOException {
    VisitReport.ClientsGroup instance = new VisitReport.ClientsGroup();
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
  public void parseField(VisitReport.ClientsGroup instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("clients".equals(fieldName)) {
      // Anything other than an array, JSON null included, leaves clients null instead of making an
      // empty list, while an empty array gives an empty list.
      if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
        java.util.ArrayList<VisitReport.ReportClient> collection1 = new java.util.ArrayList<VisitReport.ReportClient>();
        // Each nextToken steps onto the next element's first token, and the element parser ends on
        // that element's closing token, so the loop stops at the array's end. For example,
        // [{"customer_id":7,"name":"A"}] gives a list of one client with id 7.
        while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
          // An element that is not an object, such as null, is still added, as a null entry.
          VisitReport.ReportClient mapped1 = RU_SALON_MODEL_VISITREPORT_REPORTCLIENT__JSONOBJECTMAPPER.parse(jsonParser);
          collection1.add(mapped1);
        }
        instance.clients = collection1;
      } else {
        instance.clients = null;
      }
    } else if ("total".equals(fieldName)) {
      instance.total = jsonParser.getValueAsInt();
    }
  }

  @Override
  public void serialize(VisitReport.ClientsGroup object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    java.util.List<VisitReport.ReportClient> collection = object.clients;
    if (collection != null) {
      // writes the field name, opens the array and returns an iterator over the items
      java.util.Iterator iterator1 = ActiveQuery.startArrayField(jsonGenerator, "clients", collection);
      while (iterator1.hasNext()) {
        VisitReport.ReportClient item = (VisitReport.ReportClient) iterator1.next();
        // Null entries are left out, so a list that holds a null writes fewer elements than it
        // has.
        if (item != null) {
          RU_SALON_MODEL_VISITREPORT_REPORTCLIENT__JSONOBJECTMAPPER.serialize(item, jsonGenerator, true);
        }
      }
      // Closes the array opened by startArrayField.
      jsonGenerator.writeEndArray();
    }

    jsonGenerator.writeFieldName("total");
    jsonGenerator.writeNumber(object.total);
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
