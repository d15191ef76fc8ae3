/*
 * Maps MarketplaceOpsError.Error, whose two fields are string arrays, to and from JSON arrays
 * under marketplace_status and referral_promocode. parse checks for an object and sends each key
 * to parseField. parseField collects the array elements into an ArrayList and then turns it into a
 * String array. serialize writes each array back only when its field is non-null.
 */
package ru.dalvetix.model.marketplace;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;
import java.util.ArrayList;

public final class MarketplaceOpsError$Error$$JsonObjectMapper extends JsonMapper<MarketplaceOpsError.Error> {
    @Override
    public MarketplaceOpsError.Error parse(JsonParser jsonParser) throws IOException {
        MarketplaceOpsError.Error instance = new MarketplaceOpsError.Error();
        // A parser that has not been advanced yet is moved to its first token.
        if (jsonParser.getCurrentToken() == null) {jsonParser.nextToken();}
        // A non-object value returns null instead of an empty Error.
        if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
            jsonParser.skipChildren();
            return null;
        }
        while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
            String fieldName = jsonParser.getCurrentName();
            jsonParser.nextToken();
            parseField(instance, fieldName, jsonParser);
            // This skips a nested value under an unknown key so that the next loop turn reads a
            // key token.
            jsonParser.skipChildren();
        }
        return instance;
    }

    @Override
    public void serialize(MarketplaceOpsError.Error object, JsonGenerator generator, boolean writeStartAndEnd) throws IOException {
        if (writeStartAndEnd) {
            generator.writeStartObject();
        }
        
        String[] marketplace_status = object.marketplace_status;
        if (marketplace_status != null) {
            generator.writeFieldName("marketplace_status");
            generator.writeStartArray();
            // Null elements are dropped on write, so an array parsed from ["a", null] is written
            // as ["a"] and shrinks on a round trip.
            for (String status : marketplace_status) {
                if (status != null) {
                    generator.writeString(status);
                }
            }
            generator.writeEndArray();
        }
        
        String[] referral_promocode = object.referral_promocode;
        if (referral_promocode != null) {
            generator.writeFieldName("referral_promocode");
            generator.writeStartArray();
            for (String promocode : referral_promocode) {
                if (promocode != null) {
                    generator.writeString(promocode);
                }
            }
            generator.writeEndArray();
        }
        if (writeStartAndEnd) {
            generator.writeEndObject();
        }
    }

    @Override
    public void parseField(MarketplaceOpsError.Error instance, String fieldName, JsonParser jsonParser) throws IOException {
        if ("marketplace_status".equals(fieldName)) {
            // Only a JSON array fills the field; any other value, including a JSON null, sets it
            // to null. An empty JSON array gives a zero-length array, which is distinct from null.
            if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
                ArrayList<String> list = new ArrayList<String>();
                while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
                    // Each element is read as text: numbers and booleans become strings, and a
                    // JSON null becomes a null entry.
                    String value = jsonParser.getValueAsString(null);
                    list.add(value);
                }
                instance.marketplace_status = list.toArray(new String[list.size()]);
            } else {
                instance.marketplace_status = null;
            }
        } else if ("referral_promocode".equals(fieldName)) {
            // This uses the same array handling as marketplace_status.
            if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
                ArrayList<String> list = new ArrayList<String>();
                while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
                    String value = jsonParser.getValueAsString(null);
                    list.add(value);
                }
                instance.referral_promocode = list.toArray(new String[list.size()]);
            } else {
                instance.referral_promocode = null;
            }
        }
    }
}
