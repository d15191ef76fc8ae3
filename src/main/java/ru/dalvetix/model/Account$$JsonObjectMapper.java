/*
 * Converts Account to and from JSON with LoganSquare over a Jackson streaming parser and
 * generator. parse checks that the input is an object. For each key it moves to the value and
 * hands it to parseField, which fills id, master (through the Master mapper) or session_key and
 * ignores other keys. serialize writes the same keys back.
 */
package ru.dalvetix.model;

import com.bluelinelabs.logansquare.JsonMapper;
import com.bluelinelabs.logansquare.LoganSquare;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

public final class Account$$JsonObjectMapper extends JsonMapper<Account> {
  /**
   * Looked up once when the class loads and reused for every nested master.
   */
  public static final JsonMapper<Master> RU_SALON_MODEL_MASTER__JSONOBJECTMAPPER = LoganSquare.mapperFor(Master.class);

  @Override
  public Account parse(JsonParser jsonParser) throws IOException {
    Account instance = new Account();
    // A fresh parser has no current token yet, so it is advanced once; a parser already on a value
    // is used as it stands.
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
      // A non-object value such as null or an array is skipped whole and yields null instead of an
      // Account.
      jsonParser.skipChildren();
      return null;
    }
    while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
      String fieldName = jsonParser.getCurrentName();
      jsonParser.nextToken();
      parseField(instance, fieldName, jsonParser);
      // Steps past any object or array value that parseField did not consume, such as an unknown
      // key's nested object, so the next nextToken lands on a key or END_OBJECT.
      jsonParser.skipChildren();
    }
    return instance;
  }

  @Override
  public void parseField(Account instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("id".equals(fieldName)) {
      instance.id = jsonParser.getValueAsInt();
    } else if ("master".equals(fieldName)) {
      instance.master = RU_SALON_MODEL_MASTER__JSONOBJECTMAPPER.parse(jsonParser);
    } else if ("session_key".equals(fieldName)) {
      instance.session_key = jsonParser.getValueAsString(null);
    }
  }

  @Override
  public void serialize(Account object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    // With false, the fields are written into an object the caller has already opened.
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    jsonGenerator.writeFieldName("id");
    jsonGenerator.writeNumber(object.id);
    // id is written on every call, while a null master or session_key is left out.
    if (object.master != null) {
      jsonGenerator.writeFieldName("master");
      RU_SALON_MODEL_MASTER__JSONOBJECTMAPPER.serialize(object.master, jsonGenerator, true);
    }
    if (object.session_key != null) {
      jsonGenerator.writeStringField("session_key", object.session_key);
    }
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
