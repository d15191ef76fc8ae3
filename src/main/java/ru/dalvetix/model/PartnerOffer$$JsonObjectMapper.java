/*
 * Reads and writes PartnerOffer as JSON. parse walks one object and passes each field value to
 * parseField, which fills the matching field and ignores unknown names; serialize writes the same
 * names back. Strings, the nullable discount and the three string lists are written only when
 * non-null, while id, is_read and use_storage are always written. A parse followed by serialize
 * drops null list entries and omits null fields, so the round trip is not exact for those.
 */
package ru.dalvetix.model;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;
import java.util.ArrayList;

public final class PartnerOffer$$JsonObjectMapper extends JsonMapper<PartnerOffer> {

  @Override
  public PartnerOffer parse(final JsonParser jp0) throws IOException  {
    PartnerOffer instance = new PartnerOffer();
    if (jp0.getCurrentToken() == null) {
    	jp0.nextToken();
    }
    // Any value other than an object, including JSON null or an array, yields null. skipChildren
    // moves past an array or object so the enclosing parser stays aligned.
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
  public void parseField(PartnerOffer instance, String fieldName, JsonParser jp) throws IOException {
    if ("banner".equals(fieldName)) {
      instance.banner = jp.getValueAsString(null);
    } else if ("description".equals(fieldName)) {
      instance.description = jp.getValueAsString(null);
    } else if ("discount".equals(fieldName)) {
      // JSON null is checked first so discount stays null instead of becoming the 0 that
      // getValueAsInt would return. A number such as 15 is boxed to Integer 15.
      instance.discount = jp.getCurrentToken() == JsonToken.VALUE_NULL ? null : jp.getValueAsInt();
    } else if ("emails".equals(fieldName)) {
      // Only an array fills the list; a null or scalar value sets emails to null. Each element
      // goes through getValueAsString(null), so a JSON null element is stored as a null entry.
      // phones and urls follow the same pattern.
      if (jp.getCurrentToken() == JsonToken.START_ARRAY) {
        ArrayList<String> collection1 = new ArrayList<String>();
        while (jp.nextToken() != JsonToken.END_ARRAY) {
          String entry1 = jp.getValueAsString(null);
          collection1.add(entry1);
        }
        instance.emails = collection1;
      } else {
        instance.emails = null;
      }
    } else if ("id".equals(fieldName)) {
      // Unlike discount, id and the two booleans are primitives, so a JSON null gives 0 or false.
      instance.id = jp.getValueAsInt();
    } else if ("is_read".equals(fieldName)) {
      instance.is_read = jp.getValueAsBoolean();
    } else if ("partner_name".equals(fieldName)) {
      instance.partner_name = jp.getValueAsString(null);
    } else if ("phones".equals(fieldName)) {
      if (jp.getCurrentToken() == JsonToken.START_ARRAY) {
        ArrayList<String> collection1 = new ArrayList<String>();
        while (jp.nextToken() != JsonToken.END_ARRAY) {
          String entry1 = jp.getValueAsString(null);
          collection1.add(entry1);
        }
        instance.phones = collection1;
      } else {
        instance.phones = null;
      }
    } else if ("promocode".equals(fieldName)) {
      instance.promocode = jp.getValueAsString(null);
    } else if ("url_to_buy".equals(fieldName)) {
      instance.url_to_buy = jp.getValueAsString(null);
    } else if ("urls".equals(fieldName)) {
      if (jp.getCurrentToken() == JsonToken.START_ARRAY) {
        ArrayList<String> collection1 = new ArrayList<String>();
        while (jp.nextToken() != JsonToken.END_ARRAY) {
          String entry1 = jp.getValueAsString(null);
          collection1.add(entry1);
        }
        instance.urls = collection1;
      } else {
        instance.urls = null;
      }
    } else if ("use_storage".equals(fieldName)) {
      instance.use_storage = jp.getValueAsBoolean();
    }
  }

  @Override
  public void serialize(final PartnerOffer object, JsonGenerator jgen, final boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jgen.writeStartObject();
    }
    // A null string is left out entirely rather than written as JSON null, so a later parse leaves
    // that field at its default.
    String lmic = object.banner;
    if (lmic != null) {
      jgen.writeFieldName("banner");
      jgen.writeString(lmic);
    }
    String lmic2 = object.description;
    if (lmic2 != null) {
      jgen.writeFieldName("description");
      jgen.writeString(lmic2);
    }
    Integer lmic3 = object.discount;
    if (lmic3 != null) {
      jgen.writeFieldName("discount");
      jgen.writeNumber(lmic3);
    }
    java.util.ArrayList<String> lmic4 = object.emails;
    if (lmic4 != null) {
      jgen.writeFieldName("emails");
      jgen.writeStartArray();
      // Null elements are skipped, so a list parsed from ["a", null] is written as ["a"].
      for (String entry1 : lmic4) {
        if (entry1 != null) {
          jgen.writeString(entry1);
        }
      }
      jgen.writeEndArray();
    }
    // id is written unconditionally, so an offer never given an id is sent with the model default
    // of -1.
    int lmic5 = object.id;
    jgen.writeFieldName("id");
    jgen.writeNumber(lmic5);
    boolean lmic6 = object.is_read;
    jgen.writeFieldName("is_read");
    jgen.writeBoolean(lmic6);
    String lmic7 = object.partner_name;
    if (lmic7 != null) {
      jgen.writeFieldName("partner_name");
      jgen.writeString(lmic7);
    }
    java.util.ArrayList<String> lmic8 = object.phones;
    if (lmic8 != null) {
      jgen.writeFieldName("phones");
      jgen.writeStartArray();
      for (String entry1 : lmic8) {
        if (entry1 != null) {
          jgen.writeString(entry1);
        }
      }
      jgen.writeEndArray();
    }
    String lmic9 = object.promocode;
    if (lmic9 != null) {
      jgen.writeFieldName("promocode");
      jgen.writeString(lmic9);
    }
    String lmic10 = object.url_to_buy;
    if (lmic10 != null) {
      jgen.writeFieldName("url_to_buy");
      jgen.writeString(lmic10);
    }
    java.util.ArrayList<String> lmic11 = object.urls;
    if (lmic11 != null) {
      jgen.writeFieldName("urls");
      jgen.writeStartArray();
      for (String entry1 : lmic11) {
        if (entry1 != null) {
          jgen.writeString(entry1);
        }
      }
      jgen.writeEndArray();
    }
    boolean lmic12 = object.use_storage;
    jgen.writeFieldName("use_storage");
    jgen.writeBoolean(lmic12);
    if (writeStartAndEnd) {
      jgen.writeEndObject();
    }
  }
}
