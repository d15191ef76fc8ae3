/*
 * Reads and writes VisitReport.Events as JSON: an integer "total" and a nested "price" object
 * handled by the Price mapper in the static field. parse loops over one object's fields and routes
 * each through parseField. serialize writes price only when it is set and then always writes
 * total.
 */
package ru.dalvetix.model;

import com.bluelinelabs.logansquare.JsonMapper;
import com.bluelinelabs.logansquare.LoganSquare;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

public final class VisitReport$Events$$JsonObjectMapper extends JsonMapper<VisitReport.Events> {
  public static final JsonMapper<VisitReport.Events.Price> RU_SALON_MODEL_VISITREPORT_EVENTS_PRICE__JSONOBJECTMAPPER = LoganSquare.mapperFor(VisitReport.Events.Price.class);

  @Override
  public VisitReport.Events parse(JsonParser jsonParser) throws IOException {
    VisitReport.Events instance = new VisitReport.Events();
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
      jsonParser.skipChildren();
      return null;
    }
    while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
      String fieldName = jsonParser.getCurrentName();
      // Moves from the field name onto its value, which is the token that parseField and the
      // nested mapper expect to start on.
      jsonParser.nextToken();
      parseField(instance, fieldName, jsonParser);
      jsonParser.skipChildren();
    }
    return instance;
  }

  @Override
  public void serialize(VisitReport.Events object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }

    if (object.price != null) {
      jsonGenerator.writeFieldName("price");
      RU_SALON_MODEL_VISITREPORT_EVENTS_PRICE__JSONOBJECTMAPPER.serialize(object.price, jsonGenerator, true);
    }

    jsonGenerator.writeFieldName("total");
    // total is a primitive with no null state, so it is written even when it is 0.
    jsonGenerator.writeNumber(object.total);
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }

  @Override
  public void parseField(VisitReport.Events instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("price".equals(fieldName)) {
      instance.price = RU_SALON_MODEL_VISITREPORT_EVENTS_PRICE__JSONOBJECTMAPPER.parse(jsonParser);
    } else if ("total".equals(fieldName)) {
      // Keys missing from the JSON keep the defaults of a fresh instance, so total stays 0 and
      // price stays null.
      instance.total = jsonParser.getValueAsInt();
    }
  }
}
