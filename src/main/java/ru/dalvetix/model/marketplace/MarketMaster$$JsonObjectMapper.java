/*
 * Reads a MarketMaster from a Jackson token stream and writes it back, following LoganSquare's
 * JsonMapper contract. parse walks the object one field at a time and hands each value to
 * parseField, which matches the key and passes nested objects and array elements to the mappers
 * held in the static fields. serialize writes the keys in a fixed alphabetical order. Reference
 * fields are skipped when null, while primitive fields are always written. The nested mappers are
 * fetched once, when the class initializes, and every parse and serialize call shares them.
 */
package ru.dalvetix.model.marketplace;

import com.bluelinelabs.logansquare.JsonMapper;
import com.bluelinelabs.logansquare.LoganSquare;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import ru.dalvetix.model.Metro;

public final class MarketMaster$$JsonObjectMapper extends JsonMapper<MarketMaster> {
  /**
   * Looked up from LoganSquare once, at class initialization, and reused for every nested object
   * and list element in both directions.
   */
  public static final JsonMapper<MarketMaster.AvatarVersions> RU_SALON_MODEL_MARKETPLACE_MARKETMASTER_AVATARVERSIONS__JSONOBJECTMAPPER = LoganSquare.mapperFor(MarketMaster.AvatarVersions.class);
  public static final JsonMapper<Metro> RU_SALON_MODEL_METRO__JSONOBJECTMAPPER = LoganSquare.mapperFor(Metro.class);
  public static final JsonMapper<MarketMaster.PhotoVersions> RU_SALON_MODEL_MARKETPLACE_MARKETMASTER_PHOTOVERSIONS__JSONOBJECTMAPPER = LoganSquare.mapperFor(MarketMaster.PhotoVersions.class);
  public static final JsonMapper<MarketMaster.MarketService> RU_SALON_MODEL_MARKETPLACE_MARKETMASTER_MARKETSERVICE__JSONOBJECTMAPPER = LoganSquare.mapperFor(MarketMaster.MarketService.class);
  public static final JsonMapper<MarketMaster.MarketSlot> RU_SALON_MODEL_MARKETPLACE_MARKETMASTER_MARKETSLOT__JSONOBJECTMAPPER = LoganSquare.mapperFor(MarketMaster.MarketSlot.class);

  @Override
  public MarketMaster parse(JsonParser jsonParser) throws IOException {
    MarketMaster instance = new MarketMaster();
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
      jsonParser.skipChildren();
      return null;
    }
    // Each pass lands on a FIELD_NAME, reads it, then steps onto the value so parseField sees the
    // value token. skipChildren afterwards consumes an object or array that parseField left
    // unread, such as an unknown key's value, so the next pass starts at the next name. After a
    // nested parse the parser already sits on the closing token, and skipChildren does nothing.
    while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
      String fieldName = jsonParser.getCurrentName();
      jsonParser.nextToken();
      parseField(instance, fieldName, jsonParser);
      jsonParser.skipChildren();
    }
    return instance;
  }

  /**
   * Unknown keys change nothing. Scalars go through Jackson's coercing getValueAs* calls:
   * "id":"42" gives 42, while JSON null or non-numeric text gives 0 or false, and
   * getValueAsString(null) gives null for JSON null.
   */
  public void parseField(MarketMaster instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("address".equals(fieldName)) {
      instance.address = jsonParser.getValueAsString(null);
    } else if ("avatar_versions".equals(fieldName)) {
      instance.avatar_versions = RU_SALON_MODEL_MARKETPLACE_MARKETMASTER_AVATARVERSIONS__JSONOBJECTMAPPER.parse(jsonParser);
    } else if ("currency_name".equals(fieldName)) {
      instance.currency_name = jsonParser.getValueAsString(null);
    } else if ("distance_km".equals(fieldName)) {
      // The double is narrowed to float, so 1.2345678901 is stored as about 1.2345679.
      instance.distance_km = (float) jsonParser.getValueAsDouble();
    } else if ("first_name".equals(fieldName)) {
      instance.first_name = jsonParser.getValueAsString(null);
    } else if ("free_slots".equals(fieldName)) {
      // Only a JSON array produces a list. JSON null or any other value sets the field to null,
      // replacing the empty list the model starts with. A missing key leaves that empty list in
      // place. An element that is not an object is parsed to null and still added, so [null,
      // {...}] yields two entries, the first null.
      if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
        ArrayList<MarketMaster.MarketSlot> slots = new ArrayList<MarketMaster.MarketSlot>();
        // Each nextToken puts the parser on an element's first token, and the element mapper
        // consumes it through its closing token.
        while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
          MarketMaster.MarketSlot item = RU_SALON_MODEL_MARKETPLACE_MARKETMASTER_MARKETSLOT__JSONOBJECTMAPPER.parse(jsonParser);
          slots.add(item);
        }
        instance.free_slots = slots;
      } else {
        instance.free_slots = null;
      }
    } else if ("has_actual_schedule".equals(fieldName)) {
      instance.has_actual_schedule = jsonParser.getValueAsBoolean();
    } else if ("id".equals(fieldName)) {
      instance.id = jsonParser.getValueAsInt();
    } else if ("is_lifted".equals(fieldName)) {
      instance.is_lifted = jsonParser.getValueAsBoolean();
    } else if ("last_name".equals(fieldName)) {
      instance.last_name = jsonParser.getValueAsString(null);
    } else if ("lat_lon".equals(fieldName)) {
      instance.lat_lon = jsonParser.getValueAsString(null);
    } else if ("metro_station".equals(fieldName)) {
      instance.metro_station = RU_SALON_MODEL_METRO__JSONOBJECTMAPPER.parse(jsonParser);
    } else if ("moiprofi_nickname".equals(fieldName)) {
      instance.moiprofi_nickname = jsonParser.getValueAsString(null);
    } else if ("photo_versions".equals(fieldName)) {
      instance.photo_versions = RU_SALON_MODEL_MARKETPLACE_MARKETMASTER_PHOTOVERSIONS__JSONOBJECTMAPPER.parse(jsonParser);
    } else if ("reviews_average_rating".equals(fieldName)) {
      instance.reviews_average_rating = (float) jsonParser.getValueAsDouble();
    } else if ("reviews_count".equals(fieldName)) {
      instance.reviews_count = jsonParser.getValueAsInt();
    } else if ("services".equals(fieldName)) {
      // Same rules as free_slots: an array builds a list in order, and anything else stores null.
      if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
        ArrayList<MarketMaster.MarketService> services = new ArrayList<MarketMaster.MarketService>();
        while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
          MarketMaster.MarketService item = RU_SALON_MODEL_MARKETPLACE_MARKETMASTER_MARKETSERVICE__JSONOBJECTMAPPER.parse(jsonParser);
          services.add(item);
        }
        instance.services = services;
      } else {
        instance.services = null;
      }
    }
  }

  @Override
  public void serialize(MarketMaster object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    if (object.address != null) {
      jsonGenerator.writeStringField("address", object.address);
    }
    if (object.avatar_versions != null) {
      jsonGenerator.writeFieldName("avatar_versions");
      RU_SALON_MODEL_MARKETPLACE_MARKETMASTER_AVATARVERSIONS__JSONOBJECTMAPPER.serialize(object.avatar_versions, jsonGenerator, true);
    }
    if (object.currency_name != null) {
      jsonGenerator.writeStringField("currency_name", object.currency_name);
    }
    jsonGenerator.writeNumberField("distance_km", object.distance_km);
    if (object.first_name != null) {
      jsonGenerator.writeStringField("first_name", object.first_name);
    }
    // A null list leaves out the key, and an empty list writes []. Null elements are dropped, so
    // [a, null, b] writes two objects and parses back as a list of size 2.
    List<MarketMaster.MarketSlot> freeSlots = object.free_slots;
    if (freeSlots != null) {
      jsonGenerator.writeFieldName("free_slots");
      jsonGenerator.writeStartArray();
      for (MarketMaster.MarketSlot slot : freeSlots) {
        if (slot != null) {
          RU_SALON_MODEL_MARKETPLACE_MARKETMASTER_MARKETSLOT__JSONOBJECTMAPPER.serialize(slot, jsonGenerator, true);
        }
      }
      jsonGenerator.writeEndArray();
    }
    jsonGenerator.writeBooleanField("has_actual_schedule", object.has_actual_schedule);
    jsonGenerator.writeNumberField("id", object.id);
    jsonGenerator.writeBooleanField("is_lifted", object.is_lifted);
    if (object.last_name != null) {
      jsonGenerator.writeStringField("last_name", object.last_name);
    }
    if (object.lat_lon != null) {
      jsonGenerator.writeStringField("lat_lon", object.lat_lon);
    }
    if (object.metro_station != null) {
      jsonGenerator.writeFieldName("metro_station");
      RU_SALON_MODEL_METRO__JSONOBJECTMAPPER.serialize(object.metro_station, jsonGenerator, true);
    }
    if (object.moiprofi_nickname != null) {
      jsonGenerator.writeStringField("moiprofi_nickname", object.moiprofi_nickname);
    }
    if (object.photo_versions != null) {
      jsonGenerator.writeFieldName("photo_versions");
      RU_SALON_MODEL_MARKETPLACE_MARKETMASTER_PHOTOVERSIONS__JSONOBJECTMAPPER.serialize(object.photo_versions, jsonGenerator, true);
    }
    jsonGenerator.writeNumberField("reviews_average_rating", object.reviews_average_rating);
    jsonGenerator.writeNumberField("reviews_count", object.reviews_count);
    // Written under the same rules as free_slots: no key for null, and null elements dropped.
    List<MarketMaster.MarketService> services = object.services;
    if (services != null) {
      jsonGenerator.writeFieldName("services");
      jsonGenerator.writeStartArray();
      for (MarketMaster.MarketService service : services) {
        if (service != null) {
          RU_SALON_MODEL_MARKETPLACE_MARKETMASTER_MARKETSERVICE__JSONOBJECTMAPPER.serialize(service, jsonGenerator, true);
        }
      }
      jsonGenerator.writeEndArray();
    }
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
