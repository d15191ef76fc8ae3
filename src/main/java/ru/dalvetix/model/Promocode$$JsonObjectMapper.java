/*
 * Converts Promocode objects to and from JSON with the Jackson streaming parser and generator,
 * using the keys description, discount, id and name. parse walks the keys of one JSON object and
 * hands each value to parseField. serialize writes the fields in that key order, and it can leave
 * out the surrounding braces so a caller can embed the fields in its own object.
 */
package ru.dalvetix.model;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

public final class Promocode$$JsonObjectMapper extends JsonMapper<Promocode> {

  @Override
  public Promocode parse(JsonParser jsonParser) throws IOException {
    Promocode object = new Promocode();
    // A parser that has not been advanced yet has no current token, so it is moved onto the first
    // one before the object check.
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    // Any value other than an object, such as a JSON null or an array, is skipped whole and yields
    // null instead of a Promocode.
    if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
      jsonParser.skipChildren();
      return null;
    }
    while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
      String fieldName = jsonParser.getCurrentName();
      jsonParser.nextToken();
      parseField(object, fieldName, jsonParser);
      // After parseField reads the value, skipChildren passes over any nested object or array left
      // unread, for example an unknown key holding an object, so the loop resumes at the next key.
      jsonParser.skipChildren();
    }
    return object;
  }

  @Override
  public void serialize(Promocode object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    // Null strings are left out of the output, while the two int fields are always written, as 0
    // when unset.
    String lvalue = object.description;
    if (lvalue != null) {
      jsonGenerator.writeStringField("description", lvalue);
    }
    jsonGenerator.writeNumberField("discount", object.discount);
    jsonGenerator.writeNumberField("id", object.id);
    String lvalue2 = object.name;
    if (lvalue2 != null) {
      jsonGenerator.writeStringField("name", lvalue2);
    }
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }

  @Override
  public void parseField(Promocode object, String fieldName, JsonParser jsonParser) throws IOException {
    // Unknown keys fall through every branch and are ignored; Jackson's getValueAsInt gives 0 for
    // a value that cannot be read as an int, and getValueAsString(null) gives null for a JSON
    // null.
    if ("description".equals(fieldName)) {
      object.description = jsonParser.getValueAsString(null);
    } else if ("discount".equals(fieldName)) {
      object.discount = jsonParser.getValueAsInt();
    } else if ("id".equals(fieldName)) {
      object.id = jsonParser.getValueAsInt();
    } else if ("name".equals(fieldName)) {
      object.name = jsonParser.getValueAsString(null);
    }
  }
}
