/*
 * Reads and writes VisitReport.Clients as JSON, with one shared ClientsGroup mapper for the "new"
 * and "regular" groups and "total" handled as a plain integer. parse loops over one object's
 * fields and routes each through parseField, and serialize emits the keys in the order new,
 * regular, total.
 */
package ru.dalvetix.model;

import com.bluelinelabs.logansquare.JsonMapper;
import com.bluelinelabs.logansquare.LoganSquare;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

public final class VisitReport$Clients$$JsonObjectMapper extends JsonMapper<VisitReport.Clients> {
  public static final JsonMapper<VisitReport.ClientsGroup> RU_SALON_MODEL_VISITREPORT_CLIENTSGROUP__JSONOBJECTMAPPER = LoganSquare.mapperFor(VisitReport.ClientsGroup.class);

  @Override
  public VisitReport.Clients parse(JsonParser jsonParser) throws IOException {
    VisitReport.Clients instance = new VisitReport.Clients();
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    // A value that is not an object, for example JSON null, is skipped and gives null, so the
    // caller's field ends up null.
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
  public void serialize(VisitReport.Clients object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }

    if (object.newClients != null) {
      jsonGenerator.writeFieldName("new");
      RU_SALON_MODEL_VISITREPORT_CLIENTSGROUP__JSONOBJECTMAPPER.serialize(object.newClients, jsonGenerator, true);
    }

    if (object.regular != null) {
      jsonGenerator.writeFieldName("regular");
      RU_SALON_MODEL_VISITREPORT_CLIENTSGROUP__JSONOBJECTMAPPER.serialize(object.regular, jsonGenerator, true);
    }

    // total is a primitive, so it is written on every call, as 0 when never set, unlike the two
    // groups, which are left out when null.
    jsonGenerator.writeFieldName("total");
    jsonGenerator.writeNumber(object.total);
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }

  @Override
  public void parseField(VisitReport.Clients instance, String fieldName, JsonParser jsonParser) throws IOException {
    // The JSON key "new" fills the newClients field, because new is a Java keyword and cannot name
    // a field.
    if ("new".equals(fieldName)) {
      instance.newClients = RU_SALON_MODEL_VISITREPORT_CLIENTSGROUP__JSONOBJECTMAPPER.parse(jsonParser);
    } else if ("regular".equals(fieldName)) {
      instance.regular = RU_SALON_MODEL_VISITREPORT_CLIENTSGROUP__JSONOBJECTMAPPER.parse(jsonParser);
    } else if ("total".equals(fieldName)) {
      // getValueAsInt converts instead of failing: a numeric string such as "12" gives 12, and
      // null or non-numeric text gives 0.
      instance.total = jsonParser.getValueAsInt();
    }
  }
}
