/*
 * Converts MarketplaceListResult to and from JSON with LoganSquare. parse loops over the object's
 * keys and passes each value to parseField. parseField fills inline_info and masters through their
 * own mappers and sends all other keys to the PaginationResult mapper. serialize writes
 * inline_info, then the masters array, then the inherited pagination fields, all into one object.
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

import ru.dalvetix.model.InlineInfo;
import ru.dalvetix.model.marketplace.MarketMaster;

/**
 * LoganSquare mapper for {@link MarketplaceListResult}.
 */
public final class MarketplaceListResult$$JsonObjectMapper extends JsonMapper<MarketplaceListResult> {

  /**
   * Covers every key other than inline_info and masters, so the inherited pagination fields are
   * read and written through it.
   */
  public static final JsonMapper<PaginationResult> parentObjectMapper = LoganSquare.mapperFor(PaginationResult.class);

  public static final JsonMapper<InlineInfo> RU_SALON_MODEL_INLINEINFO__JSONOBJECTMAPPER = LoganSquare.mapperFor(InlineInfo.class);

  public static final JsonMapper<MarketMaster> RU_SALON_MODEL_MARKETPLACE_MARKETMASTER__JSONOBJECTMAPPER = LoganSquare.mapperFor(MarketMaster.class);

  @Override
  public MarketplaceListResult parse(JsonParser jsonParser) throws IOException {
    MarketplaceListResult instance = new MarketplaceListResult();
    // Moves an unstarted parser onto its first token.
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    // Any top-level value other than an object is skipped and gives null.
    if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
      jsonParser.skipChildren();
      return null;
    }
    while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
      String fieldName = jsonParser.getCurrentName();
      jsonParser.nextToken();
      parseField(instance, fieldName, jsonParser);
      // Discards whatever nested value parseField left unread, so the loop resumes at the next
      // key.
      jsonParser.skipChildren();
    }
    return instance;
  }

  @Override
  public void parseField(MarketplaceListResult instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("inline_info".equals(fieldName)) {
      // Parsed by the InlineInfo mapper as a single nested object, not a list.
      instance.inline_info = RU_SALON_MODEL_INLINEINFO__JSONOBJECTMAPPER.parse(jsonParser);
    } else if ("masters".equals(fieldName)) {
      ArrayList<MarketMaster> collection;
      // "masters": null, or any non-array value, leaves masters null instead of an empty list.
      if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
        collection = new ArrayList<MarketMaster>();
        while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
          MarketMaster item;
          item = RU_SALON_MODEL_MARKETPLACE_MARKETMASTER__JSONOBJECTMAPPER.parse(jsonParser);

          collection.add(item);
        }
      } else {
        collection = null;
      }
      instance.masters = collection;
    } else {
      parentObjectMapper.parseField(instance, fieldName, jsonParser);
    }
  }

  @Override
  public void serialize(MarketplaceListResult object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }

    // inline_info is written only when set; after a response without that key it stays null and is
    // omitted again.
    if (object.inline_info != null) {
      jsonGenerator.writeFieldName("inline_info");
      RU_SALON_MODEL_INLINEINFO__JSONOBJECTMAPPER.serialize(object.inline_info, jsonGenerator, true);
    }

    ArrayList<MarketMaster> lmasters = object.masters;
    // A null list omits "masters". The writeEndArray below closes the array that startArrayField
    // opens.
    if (lmasters != null) {
      Iterator<MarketMaster> iterator = ActiveQuery.startArrayField(jsonGenerator, "masters", lmasters);

      while (iterator.hasNext()) {
        MarketMaster next = iterator.next();

        // Null masters are skipped, so the written array can be shorter than the list.
        if (next != null) {
          RU_SALON_MODEL_MARKETPLACE_MARKETMASTER__JSONOBJECTMAPPER.serialize(next, jsonGenerator, true);
        }
      }

      jsonGenerator.writeEndArray();
    }

    // false appends the parent's fields to this object without opening or closing another one.
    parentObjectMapper.serialize(object, jsonGenerator, false);

    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
