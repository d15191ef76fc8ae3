/*
 * Converts OfferReadStatus to and from a JSON object with three integer fields: is_read, total and
 * unread. parse walks the object's tokens and hands each field to parseField, which ignores
 * unknown names. serialize writes all three numbers every time, because primitive ints cannot be
 * absent.
 */
package ru.dalvetix.model;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

public final class OfferReadStatus$$JsonObjectMapper extends JsonMapper<OfferReadStatus> {

  @Override
  public OfferReadStatus parse(final JsonParser jp0) throws IOException  {
    OfferReadStatus instance = new OfferReadStatus();
    // A fresh parser has no current token yet, so it is advanced once. A parser placed mid-stream
    // by an enclosing mapper already sits on the value.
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
      // Moves past any nested object or array that parseField did not consume, such as an unknown
      // field holding an object, so the loop lands on the next field name.
      jp0.skipChildren();
    }
    return instance;
  }

  @Override
  public void serialize(final OfferReadStatus object, JsonGenerator jgen, final boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jgen.writeStartObject();
    }
    int lmic = object.is_read;
    jgen.writeFieldName("is_read");
    jgen.writeNumber(lmic);
    int lmic2 = object.total;
    jgen.writeFieldName("total");
    jgen.writeNumber(lmic2);
    int lmic3 = object.unread;
    jgen.writeFieldName("unread");
    jgen.writeNumber(lmic3);
    if (writeStartAndEnd) {
      jgen.writeEndObject();
    }
  }

  @Override
  public void parseField(OfferReadStatus instance, String fieldName, JsonParser jp) throws IOException {
    if ("is_read".equals(fieldName)) {
      // getValueAsInt yields 0 for a JSON null or a non-numeric token, so such a value reads as
      // zero rather than failing.
      instance.is_read = jp.getValueAsInt();
    } else if ("total".equals(fieldName)) {
      instance.total = jp.getValueAsInt();
    } else if ("unread".equals(fieldName)) {
      instance.unread = jp.getValueAsInt();
    }
  }
}
