/*
 * Converts NotificationsResult to and from JSON through a Jackson streaming parser and generator,
 * driven by LoganSquare. While parsing, the mapper handles the "notifications" key itself, hands
 * each array element to the Notification mapper, and passes every other key to the
 * PaginationResult mapper so inherited fields are filled on the same instance. Serializing writes
 * the list first and then has the parent mapper append its fields into the same open JSON object.
 */
package ru.dalvetix.api.results;

import com.bluelinelabs.logansquare.JsonMapper;
import com.bluelinelabs.logansquare.LoganSquare;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;
import java.util.ArrayList;

import ru.dalvetix.model.Notification;

public final class NotificationsResult$$JsonObjectMapper extends JsonMapper<NotificationsResult> {
  /**
   * Looked up once per class load and shared; parseField and serialize both delegate inherited
   * fields to it.
   */
  public static final JsonMapper<PaginationResult> parentObjectMapper = LoganSquare.mapperFor(PaginationResult.class);

  public static final JsonMapper<Notification> RU_SALON_MODEL_NOTIFICATION__JSONOBJECTMAPPER = LoganSquare.mapperFor(Notification.class);

  @Override
  public NotificationsResult parse(JsonParser jsonParser) throws IOException {
    NotificationsResult instance = new NotificationsResult();
    // A parser that has not been advanced yet has no current token, so it is moved onto the first
    // token before the object check.
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    // Any value that is not an object, such as a JSON null or an array, is skipped whole and
    // produces null instead of an empty instance.
    if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
      jsonParser.skipChildren();
      return null;
    }
    while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
      String fieldName = jsonParser.getCurrentName();
      jsonParser.nextToken();
      parseField(instance, fieldName, jsonParser);
      // If parseField left the parser on the start of an unrecognised nested object or array, this
      // skips to its end so the next nextToken lands on a field name; after a scalar it does
      // nothing.
      jsonParser.skipChildren();
    }
    return instance;
  }

  @Override
  public void parseField(NotificationsResult instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("notifications".equals(fieldName)) {
      if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
        ArrayList<Notification> list = new ArrayList<Notification>();
        // Each element starts at the token reached here, and the Notification mapper consumes it
        // up to its own end.
        while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
          Notification item = RU_SALON_MODEL_NOTIFICATION__JSONOBJECTMAPPER.parse(jsonParser);
          list.add(item);
        }
        instance.notifications = list;
      } else {
        // A JSON null or any non-array value clears the list instead of leaving an earlier value.
        instance.notifications = null;
      }
    } else {
      parentObjectMapper.parseField(instance, fieldName, jsonParser);
    }
  }

  @Override
  public void serialize(NotificationsResult object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    ArrayList<Notification> notifications = object.notifications;
    if (notifications != null) {
      jsonGenerator.writeFieldName("notifications");
      jsonGenerator.writeStartArray();
      for (Notification notification : notifications) {
        // Null entries are dropped, so a list of a, null, b is written as a two-element array.
        if (notification != null) {
          RU_SALON_MODEL_NOTIFICATION__JSONOBJECTMAPPER.serialize(notification, jsonGenerator, true);
        }
      }
      jsonGenerator.writeEndArray();
    }
    // Passing false makes the parent write its fields inside this object, with no extra braces.
    parentObjectMapper.serialize(object, jsonGenerator, false);
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
