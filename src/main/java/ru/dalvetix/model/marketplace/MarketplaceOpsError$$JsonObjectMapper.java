/*
 * Converts MarketplaceOpsError to and from JSON. The object combines a nested Error object, two
 * string-to-string maps and a status value handled by Master.MarketplaceStatusConverter. parse
 * walks the top-level object and sends each key to parseField, which passes errors to the Error
 * mapper, builds the two maps itself and passes marketplace_status to the converter. The two
 * static fields hold that converter and the Error mapper, created once when the class loads, and
 * serialize uses them to write the same fields back.
 */
package ru.dalvetix.model.marketplace;

import com.bluelinelabs.logansquare.JsonMapper;
import com.bluelinelabs.logansquare.LoganSquare;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import ru.dalvetix.model.Master;

public final class MarketplaceOpsError$$JsonObjectMapper extends JsonMapper<MarketplaceOpsError> {
    /**
     * One converter instance is shared by parse and serialize for the marketplace_status field.
     */
    public static final Master.MarketplaceStatusConverter RU_SALON_MODEL_MASTER_MARKETPLACESTATUSCONVERTER = new Master.MarketplaceStatusConverter();
    /**
     * LoganSquare looks up the mapper for the nested Error type once, at class initialisation,
     * rather than on every call.
     */
    public static final JsonMapper<MarketplaceOpsError.Error> RU_SALON_MODEL_MARKETPLACE_MARKETPLACEOPSERROR_ERROR__JSONOBJECTMAPPER = LoganSquare.mapperFor(MarketplaceOpsError.Error.class);

    @Override
    public MarketplaceOpsError parse(JsonParser jsonParser) throws IOException {
        MarketplaceOpsError instance = new MarketplaceOpsError();
        // A parser that has not been advanced yet is moved to its first token.
        if (jsonParser.getCurrentToken() == null) {jsonParser.nextToken();}
        // A non-object value returns null after its children are skipped.
        if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
            jsonParser.skipChildren();
            return null;
        }
        while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
            String fieldName = jsonParser.getCurrentName();
            jsonParser.nextToken();
            parseField(instance, fieldName, jsonParser);
            // After a map branch or the Error mapper, the parser already sits on an END_OBJECT, so
            // this does nothing. After a value that parseField only nulled, such as an array under
            // marketplace_errors, it skips that value so the loop stays on key tokens.
            jsonParser.skipChildren();
        }
        return instance;
    }

    @Override
    public void serialize(MarketplaceOpsError object, JsonGenerator generator, boolean writeStartAndEnd) throws IOException {
        if (writeStartAndEnd) {
            generator.writeStartObject();
        }
        
        if (object.errors != null) {
            generator.writeFieldName("errors");
            // The nested mapper is called with true because errors needs its own braces inside
            // this object.
            RU_SALON_MODEL_MARKETPLACE_MARKETPLACEOPSERROR_ERROR__JSONOBJECTMAPPER.serialize(object.errors, generator, true);
        }
        
        Map<String, String> marketplace_errors = object.marketplace_errors;
        if (marketplace_errors != null) {
            generator.writeFieldName("marketplace_errors");
            // The map is written as a nested JSON object; iteration follows the map's own order,
            // which is document order for maps built by parseField.
            generator.writeStartObject();
            for (Map.Entry<String, String> entry : marketplace_errors.entrySet()) {
                generator.writeFieldName(entry.getKey().toString());
                // A null value is written as JSON null, so its key survives a round trip.
                if (entry.getValue() != null) {
                    generator.writeString(entry.getValue());
                } else {
                    generator.writeNull();
                }
            }
            generator.writeEndObject();
        }
        
        Map<String, String> marketplace_recommendations = object.marketplace_recommendations;
        if (marketplace_recommendations != null) {
            generator.writeFieldName("marketplace_recommendations");
            generator.writeStartObject();
            for (Map.Entry<String, String> entry : marketplace_recommendations.entrySet()) {
                generator.writeFieldName(entry.getKey().toString());
                if (entry.getValue() != null) {
                    generator.writeString(entry.getValue());
                }
            }
            generator.writeEndObject();
        }
        
        // This field is not null-checked here. The key name and true are handed to the converter,
        // which is the flag LoganSquare type converters use to decide whether to write the field
        // name themselves.
        RU_SALON_MODEL_MASTER_MARKETPLACESTATUSCONVERTER.serialize(object.marketplace_status, "marketplace_status", true, generator);
        if (writeStartAndEnd) {
            generator.writeEndObject();
        }
    }

    @Override
    public void parseField(MarketplaceOpsError instance, String fieldName, JsonParser jsonParser) throws IOException {
        if ("errors".equals(fieldName)) {
            instance.errors = RU_SALON_MODEL_MARKETPLACE_MARKETPLACEOPSERROR_ERROR__JSONOBJECTMAPPER.parse(jsonParser);
        } else if ("marketplace_errors".equals(fieldName)) {
            // Only a JSON object becomes a map; any other value, including a JSON null, sets the
            // field to null.
            if (jsonParser.getCurrentToken() == JsonToken.START_OBJECT) {
                // LinkedHashMap keeps keys in document order. A duplicate key replaces the earlier
                // value but keeps the key's first position.
                LinkedHashMap<String, String> hashMap = new LinkedHashMap<String, String>();
                while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
                    // Each loop turn starts on a FIELD_NAME token, whose text is the key;
                    // nextToken then moves to its value.
                    String key = jsonParser.getText();
                    jsonParser.nextToken();
                    // An explicit JSON null is stored as a null entry rather than dropped, so the
                    // key is still present.
                    if (jsonParser.getCurrentToken() == JsonToken.VALUE_NULL) {
                        hashMap.put(key, null);
                    } else {
                        String value = jsonParser.getValueAsString(null);
                        hashMap.put(key, value);
                    }
                }
                instance.marketplace_errors = hashMap;
            } else {
                instance.marketplace_errors = null;
            }
        } else if ("marketplace_recommendations".equals(fieldName)) {
            // This uses the same parsing as marketplace_errors: object to LinkedHashMap, null
            // values kept, and any non-object value giving null.
            if (jsonParser.getCurrentToken() == JsonToken.START_OBJECT) {
                LinkedHashMap<String, String> hashMap = new LinkedHashMap<String, String>();
                while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
                    String key = jsonParser.getText();
                    jsonParser.nextToken();
                    if (jsonParser.getCurrentToken() == JsonToken.VALUE_NULL) {
                        hashMap.put(key, null);
                    } else {
                        String value = jsonParser.getValueAsString(null);
                        hashMap.put(key, value);
                    }
                }
                instance.marketplace_recommendations = hashMap;
            } else {
                instance.marketplace_recommendations = null;
            }
        } else if ("marketplace_status".equals(fieldName)) {
            // The converter's result is cast to Master.MarketplaceStatus before it is stored.
            instance.marketplace_status = (Master.MarketplaceStatus) RU_SALON_MODEL_MASTER_MARKETPLACESTATUSCONVERTER.parse(jsonParser);
        }
    }
}
