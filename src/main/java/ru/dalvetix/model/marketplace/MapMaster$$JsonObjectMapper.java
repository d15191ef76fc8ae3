/*
 * Reads and writes MapMaster as a JSON object with two string keys, lat_lon and moiprofi_nickname,
 * following the LoganSquare mapper pattern. parse checks for an opening brace, then passes each
 * key and its value token to parseField and skips any nested value that method left unread.
 * serialize writes each key only when its field is non-null.
 */
package ru.dalvetix.model.marketplace;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.fasterxml.jackson.core.json.JsonGeneratorImpl;

import java.io.IOException;

public final class MapMaster$$JsonObjectMapper extends JsonMapper<MapMaster> {
    @Override
    public MapMaster parse(JsonParser jsonParser) throws IOException {
        MapMaster instance = new MapMaster();
        // A parser that has not been advanced yet is moved to its first token first.
        if (jsonParser.getCurrentToken() == null) {jsonParser.nextToken();}
        // Input that is not an object is skipped and returns null instead of an empty MapMaster.
        if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
            jsonParser.skipChildren();
            return null;
        }
        while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
            String fieldName = jsonParser.getCurrentName();
            jsonParser.nextToken();
            parseField(instance, fieldName, jsonParser);
            // This steps over an object or array under a key that parseField ignored or read only
            // as a scalar, keeping the loop aligned on key tokens.
            jsonParser.skipChildren();
        }
        return instance;
    }

    @Override
    public void serialize(MapMaster object, JsonGenerator generator, boolean writeStartAndEnd) throws IOException {
        if (writeStartAndEnd) {
            generator.writeStartObject();
        }
        
        String lat_lon = object.lat_lon;
        // Null fields are omitted, and parse leaves absent keys null, so a round trip keeps them
        // null.
        if (lat_lon != null) {
            ((JsonGeneratorImpl) generator).writeFieldName("lat_lon");
            ((JsonGeneratorImpl) generator).writeString(lat_lon);
        }
        
        String moiprofi_nickname = object.moiprofi_nickname;
        if (moiprofi_nickname != null) {
            ((JsonGeneratorImpl) generator).writeFieldName("moiprofi_nickname");
            ((JsonGeneratorImpl) generator).writeString(moiprofi_nickname);
        }
        if (writeStartAndEnd) {
            generator.writeEndObject();
        }
    }

    @Override
    public void parseField(MapMaster instance, String fieldName, JsonParser jsonParser) throws IOException {
        if ("lat_lon".equals(fieldName)) {
            // getValueAsString(null) gives null for a JSON null, object or array; numbers and
            // booleans come back as their text.
            instance.lat_lon = jsonParser.getValueAsString(null);
        } else if ("moiprofi_nickname".equals(fieldName)) {
            instance.moiprofi_nickname = jsonParser.getValueAsString(null);
        }
    }
}
