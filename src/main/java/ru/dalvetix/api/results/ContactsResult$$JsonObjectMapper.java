/*
 * Converts ContactsResult to and from JSON with LoganSquare over a Jackson parser and generator.
 * parse walks the object's keys and passes each value to parseField. parseField handles "contacts"
 * itself and hands every other key to the PaginationResult mapper. serialize writes the contacts
 * array and then lets the same parent mapper add the inherited fields inside the same object.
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

import ru.dalvetix.model.Contact;

/**
 * LoganSquare mapper for {@link ContactsResult}.
 */
public final class ContactsResult$$JsonObjectMapper extends JsonMapper<ContactsResult> {

  /**
   * Receives every key other than contacts on parse, and writes the inherited fields after
   * contacts on serialize.
   */
  public static final JsonMapper<PaginationResult> parentObjectMapper = LoganSquare.mapperFor(PaginationResult.class);

  public static final JsonMapper<Contact> RU_SALON_MODEL_CONTACT__JSONOBJECTMAPPER = LoganSquare.mapperFor(Contact.class);

  @Override
  public ContactsResult parse(JsonParser jsonParser) throws IOException {
    ContactsResult instance = new ContactsResult();
    // A fresh parser has no current token yet, so it is advanced once onto the first token.
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    // Input that is not an object, such as a JSON null or an array, is skipped as a whole and
    // yields null rather than an empty result.
    if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
      jsonParser.skipChildren();
      return null;
    }
    while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
      String fieldName = jsonParser.getCurrentName();
      jsonParser.nextToken();
      parseField(instance, fieldName, jsonParser);
      // After parseField the parser sits on the value's last token. For an unrecognised object or
      // array this skips the rest of it, so the loop resumes at the next key; for scalars it does
      // nothing.
      jsonParser.skipChildren();
    }
    return instance;
  }

  @Override
  public void parseField(ContactsResult instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("contacts".equals(fieldName)) {
      ArrayList<Contact> collection;
      // A value that is not an array, such as "contacts": null, leaves the field null rather than
      // an empty list.
      if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
        collection = new ArrayList<Contact>();
        while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
          Contact item;
          item = RU_SALON_MODEL_CONTACT__JSONOBJECTMAPPER.parse(jsonParser);

          collection.add(item);
        }
      } else {
        collection = null;
      }
      instance.contacts = collection;
    } else {
      parentObjectMapper.parseField(instance, fieldName, jsonParser);
    }
  }

  @Override
  public void serialize(ContactsResult object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }

    ArrayList<Contact> lcontacts = object.contacts;
    // A null list omits the "contacts" key entirely, and the writeEndArray below closes the array
    // this call opens.
    if (lcontacts != null) {
      Iterator<Contact> iterator = ActiveQuery.startArrayField(jsonGenerator, "contacts", lcontacts);

      while (iterator.hasNext()) {
        Contact next = iterator.next();

        // Null elements are dropped, so a list [a, null, b] is written as two objects.
        if (next != null) {
          RU_SALON_MODEL_CONTACT__JSONOBJECTMAPPER.serialize(next, jsonGenerator, true);
        }
      }

      jsonGenerator.writeEndArray();
    }

    // false keeps the parent fields inside this object instead of opening a new one.
    parentObjectMapper.serialize(object, jsonGenerator, false);

    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
