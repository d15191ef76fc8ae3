/*
 * Converts EventsResult to and from JSON with LoganSquare. parse loops over the object's keys and
 * routes each value through parseField, which fills "events" and passes all other keys to the
 * PaginationResult mapper. serialize writes the events array first and then the inherited fields,
 * both inside one object.
 */
package ru.dalvetix.api.results;

import app.db.ActiveQuery;

import com.bluelinelabs.logansquare.JsonMapper;
import com.bluelinelabs.logansquare.LoganSquare;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

import ru.dalvetix.model.Event;

/**
 * LoganSquare mapper for {@link EventsResult}.
 */
public final class EventsResult$$JsonObjectMapper extends JsonMapper<EventsResult> {

  /**
   * Handles every key other than "events" in both directions, so pagination fields round-trip
   * through this one mapper.
   */
  public static final JsonMapper<PaginationResult> parentObjectMapper = LoganSquare.mapperFor(PaginationResult.class);

  public static final JsonMapper<Event> RU_SALON_MODEL_EVENT__JSONOBJECTMAPPER = LoganSquare.mapperFor(Event.class);

  @Override
  public EventsResult parse(JsonParser jsonParser) throws IOException {
    EventsResult instance = new EventsResult();
    // Advances onto the first token when the parser has not been started yet.
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    // A non-object value is skipped and produces null, not an empty EventsResult.
    if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
      jsonParser.skipChildren();
      return null;
    }
    while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
      String fieldName = jsonParser.getCurrentName();
      jsonParser.nextToken();
      parseField(instance, fieldName, jsonParser);
      // Skips any nested value that parseField left unread, for example an unknown key holding an
      // object, so the loop lands on the next key.
      jsonParser.skipChildren();
    }
    return instance;
  }

  @Override
  public void parseField(EventsResult instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("events".equals(fieldName)) {
      ArrayList<Event> collection;
      // Anything other than an array, including JSON null, sets events to null.
      if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
        collection = new ArrayList<Event>();
        while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
          Event item;
          item = RU_SALON_MODEL_EVENT__JSONOBJECTMAPPER.parse(jsonParser);

          collection.add(item);
        }
      } else {
        collection = null;
      }
      instance.events = collection;
    } else {
      parentObjectMapper.parseField(instance, fieldName, jsonParser);
    }
  }

  @Override
  public void serialize(EventsResult object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }

    ArrayList<Event> levents = object.events;
    // The key is written only when the list is not null, and the array opened by startArrayField
    // is closed by writeEndArray below.
    if (levents != null) {
      Iterator<Event> iterator = ActiveQuery.startArrayField(jsonGenerator, "events", levents);

      while (iterator.hasNext()) {
        Event next = iterator.next();

        // Null entries are skipped rather than written as JSON null.
        if (next != null) {
          RU_SALON_MODEL_EVENT__JSONOBJECTMAPPER.serialize(next, jsonGenerator, true);
        }
      }

      jsonGenerator.writeEndArray();
    }

    // Appends the inherited fields without a new start or end, so they share this object.
    parentObjectMapper.serialize(object, jsonGenerator, false);

    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
