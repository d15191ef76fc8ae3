/*
 * Maps Photo to and from JSON: four int ids, the photo string, and a nested photo_versions object
 * handled by the PhotoVersions mapper. parse requires an opening object, returns null otherwise,
 * and calls parseField for each key in document order.
 */
package ru.dalvetix.model;

import com.bluelinelabs.logansquare.JsonMapper;
import com.bluelinelabs.logansquare.LoganSquare;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

public final class Photo$$JsonObjectMapper extends JsonMapper<Photo> {
  public static final JsonMapper<Photo.PhotoVersions> RU_SALON_MODEL_PHOTO_PHOTOVERSIONS__JSONOBJECTMAPPER = LoganSquare.mapperFor(Photo.PhotoVersions.class);

  @Override
  public Photo parse(JsonParser jsonParser) throws IOException {
    Photo instance = new Photo();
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
  public void serialize(Photo object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    // The int ids are always written, so an id left at its default, such as a master_id of -1,
    // appears in the output.
    int lcontact_id = object.contact_id;
    jsonGenerator.writeFieldName("contact_id");
    jsonGenerator.writeNumber(lcontact_id);
    int levent_id = object.event_id;
    jsonGenerator.writeFieldName("event_id");
    jsonGenerator.writeNumber(levent_id);
    int lid = object.id;
    jsonGenerator.writeFieldName("id");
    jsonGenerator.writeNumber(lid);
    int lmaster_id = object.master_id;
    jsonGenerator.writeFieldName("master_id");
    jsonGenerator.writeNumber(lmaster_id);
    String lphoto = object.photo;
    if (lphoto != null) {
      jsonGenerator.writeStringField("photo", lphoto);
    }
    if (object.photo_versions != null) {
      jsonGenerator.writeFieldName("photo_versions");
      RU_SALON_MODEL_PHOTO_PHOTOVERSIONS__JSONOBJECTMAPPER.serialize(object.photo_versions, jsonGenerator, true);
    }
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }

  @Override
  public void parseField(Photo instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("contact_id".equals(fieldName)) {
      // Keys missing from the JSON keep the field defaults: 0 for id and -1 for the other three
      // ids.
      instance.contact_id = jsonParser.getValueAsInt();
    } else if ("event_id".equals(fieldName)) {
      instance.event_id = jsonParser.getValueAsInt();
    } else if ("id".equals(fieldName)) {
      instance.id = jsonParser.getValueAsInt();
    } else if ("master_id".equals(fieldName)) {
      instance.master_id = jsonParser.getValueAsInt();
    } else if ("photo".equals(fieldName)) {
      // setPhoto also replaces photo_versions with one built from the single URL, so key order
      // matters. If "photo_versions" comes later, it overwrites that value; if it comes first,
      // setPhoto discards it.
      instance.setPhoto(jsonParser.getValueAsString(null));
    } else if ("photo_versions".equals(fieldName)) {
      // A non-object value here, such as JSON null, sets photo_versions to null.
      instance.photo_versions = RU_SALON_MODEL_PHOTO_PHOTOVERSIONS__JSONOBJECTMAPPER.parse(jsonParser);
    }
  }
}
