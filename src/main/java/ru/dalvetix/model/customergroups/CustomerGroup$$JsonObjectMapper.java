/*
 * Converts CustomerGroup objects to and from JSON using Jackson streaming tokens under the
 * LoganSquare mapper contract. parse checks for an opening brace, then passes each key and its
 * value token to parseField, which sets id or name and ignores any other key. serialize writes the
 * same two keys back.
 */
package ru.dalvetix.model.customergroups;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.fasterxml.jackson.core.json.JsonGeneratorImpl;

import java.io.IOException;

public final class CustomerGroup$$JsonObjectMapper extends JsonMapper<CustomerGroup> {
    @Override
    public CustomerGroup parse(JsonParser jsonParser) throws IOException {
        CustomerGroup instance = new CustomerGroup();
        // A parser that has not been advanced yet is moved to its first token, so both a fresh
        // parser and one already positioned on a value work.
        if (jsonParser.getCurrentToken() == null) {jsonParser.nextToken();}
        // Any value that is not an object, such as a bare number or a JSON null, is skipped
        // together with its children and yields null rather than an empty group.
        if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
            jsonParser.skipChildren();
            return null;
        }
        while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
            String fieldName = jsonParser.getCurrentName();
            jsonParser.nextToken();
            parseField(instance, fieldName, jsonParser);
            // This skips a nested object or array that parseField left unread under an unknown
            // key, so the loop resumes at the next key; on a scalar token it does nothing.
            jsonParser.skipChildren();
        }
        return instance;
    }

    @Override
    public void serialize(CustomerGroup object, JsonGenerator generator, boolean writeStartAndEnd) throws IOException {
        if (writeStartAndEnd) {
            generator.writeStartObject();
        }
        // id is a primitive, so it is always written; a group parsed from JSON without an id key
        // keeps the -1 set by the no-arg constructor.
        int id = object.id;
        generator.writeFieldName("id");
        generator.writeNumber(id);
        
        String name = object.name;
        // A null name is left out entirely, and parsing leaves an absent name null, so a round
        // trip keeps it null.
        if (name != null) {
            ((JsonGeneratorImpl) generator).writeFieldName("name");
            ((JsonGeneratorImpl) generator).writeString(name);
        }
        if (writeStartAndEnd) {
            generator.writeEndObject();
        }
    }

    @Override
    public void parseField(CustomerGroup instance, String fieldName, JsonParser jsonParser) throws IOException {
        if ("id".equals(fieldName)) {
            // getValueAsInt coerces numeric text and returns 0 for values it cannot convert.
            instance.id = jsonParser.getValueAsInt();
        } else if ("name".equals(fieldName)) {
            instance.name = jsonParser.getValueAsString(null);
        }
    }
}
