/*
 * Converts Dayoffs to and from JSON, handling only its "dayoffs" string array. parse walks the
 * object field by field, hands each value to parseField, and then skips any children it left
 * unread, so unknown fields are ignored. serialize omits the field entirely when the list is null.
 */
package ru.dalvetix.model;

import app.db.ActiveQuery;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * Class for converting {@link Dayoffs} instances to and from JSON.
 */
public final class Dayoffs$$JsonObjectMapper extends JsonMapper<Dayoffs> {

  @Override
  public Dayoffs parse(JsonParser jsonParser) throws IOException {
    Dayoffs instance = new Dayoffs();
    // A fresh parser has no current token yet, so it is advanced once onto the first one.
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    // Any non-object input, such as an array or a scalar, is skipped and yields null.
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
  public void parseField(Dayoffs instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("dayoffs".equals(fieldName)) {
      if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
        ArrayList<String> collection = new ArrayList<String>();
        while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
          // A JSON null element is stored as a null entry.
          collection.add(jsonParser.getValueAsString(null));
        }
        instance.dayoffs = collection;
      } else {
        instance.dayoffs = null;
      }
    }
  }

  @Override
  public void serialize(Dayoffs object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }

    java.util.List<String> list = object.dayoffs;
    if (list != null) {
      // writes the field name, opens the array and returns an iterator over the list
      Iterator<String> elementIterator = ActiveQuery.startArrayField(jsonGenerator, "dayoffs", list);
      while (elementIterator.hasNext()) {
        String element = elementIterator.next();
        // Null entries are dropped on output, so the list ["a", null] is written as ["a"].
        if (element != null) {
          jsonGenerator.writeString(element);
        }
      }

      jsonGenerator.writeEndArray();
    }

    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
