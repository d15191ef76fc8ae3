/*
 * Maps PartnerOfferPagination to and from JSON. It handles its own partner_offers array and
 * delegates every other field to the mapper for PaginationResult. Both mappers are looked up once
 * from LoganSquare when the class loads. The two levels share one JSON object: parent fields are
 * read through parentObjectMapper.parseField and written by its serialize without braces of its
 * own.
 */
package ru.dalvetix.model;

import com.bluelinelabs.logansquare.JsonMapper;
import com.bluelinelabs.logansquare.LoganSquare;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;
import java.util.ArrayList;

import ru.dalvetix.api.results.PaginationResult;

public final class PartnerOfferPagination$$JsonObjectMapper extends JsonMapper<PartnerOfferPagination> {
  public static final JsonMapper<PartnerOffer> RU_SALON_MODEL_PARTNEROFFER__JSONOBJECTMAPPER = LoganSquare.mapperFor(PartnerOffer.class);
  public static final JsonMapper<PaginationResult> parentObjectMapper = LoganSquare.mapperFor(PaginationResult.class);

  @Override
  public PartnerOfferPagination parse(final JsonParser jp0) throws IOException  {
    PartnerOfferPagination instance = new PartnerOfferPagination();
    if (jp0.getCurrentToken() == null) {
    	jp0.nextToken();
    }
    if (jp0.getCurrentToken() != JsonToken.START_OBJECT) {
      jp0.skipChildren();
      return null;
    }
    while (jp0.nextToken() != JsonToken.END_OBJECT) {
      String fieldName = jp0.getCurrentName();
      jp0.nextToken();
      parseField(instance, fieldName, jp0);
      jp0.skipChildren();
    }
    return instance;
  }

  @Override
  public void parseField(PartnerOfferPagination instance, String fieldName, JsonParser jp) throws IOException {
    if ("partner_offers".equals(fieldName)) {
      if (jp.getCurrentToken() == JsonToken.START_ARRAY) {
        ArrayList<PartnerOffer> collection1 = new ArrayList<PartnerOffer>();
        while (jp.nextToken() != JsonToken.END_ARRAY) {
          // Each element is parsed from the current token by the PartnerOffer mapper. A JSON null
          // element yields null and is added to the list as a null entry.
          PartnerOffer entry1 = RU_SALON_MODEL_PARTNEROFFER__JSONOBJECTMAPPER.parse(jp);
          collection1.add(entry1);
        }
        instance.partner_offers = collection1;
      } else {
        instance.partner_offers = null;
      }
    } else {
      // Any name other than partner_offers goes to the parent mapper, so the pagination fields are
      // read from the same object.
      parentObjectMapper.parseField(instance, fieldName, jp);
    }
  }

  @Override
  public void serialize(final PartnerOfferPagination object, JsonGenerator jgen, final boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jgen.writeStartObject();
    }
    java.util.ArrayList<PartnerOffer> lmic = object.partner_offers;
    if (lmic != null) {
      jgen.writeFieldName("partner_offers");
      jgen.writeStartArray();
      for (PartnerOffer entry1 : lmic) {
        if (entry1 != null) {
          // Passing true makes each offer open and close its own JSON object inside the array.
          // Null entries are skipped.
          RU_SALON_MODEL_PARTNEROFFER__JSONOBJECTMAPPER.serialize(entry1, jgen, true);
        }
      }
      jgen.writeEndArray();
    }
    // Passing false lets the parent write its fields into this same object, after partner_offers
    // and before the closing brace.
    parentObjectMapper.serialize(object, jgen, false);
    if (writeStartAndEnd) {
      jgen.writeEndObject();
    }
  }
}
