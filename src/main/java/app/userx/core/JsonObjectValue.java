/*
 * A JSON object node for Gson that keeps its properties in a LinkedTreeMap, so insertion order is
 * kept. Copies, equality and hash codes all work through that one property map.
 */
package app.userx.core;

import java.util.Map;

import com.google.gson.JsonElement;
import com.google.gson.internal.LinkedTreeMap;

public final class JsonObjectValue extends JsonElement {
    public final LinkedTreeMap<String, JsonElement> properties = new LinkedTreeMap<String, JsonElement>();

    /**
     * Copies every property value deeply into a new object.
     */
    @Override
    public JsonObjectValue deepCopy() {
        JsonObjectValue result = new JsonObjectValue();
        for (Map.Entry<String, JsonElement> entry : properties.entrySet()) {
            result.properties.put(entry.getKey(), entry.getValue().deepCopy());
        }
        return result;
    }

    @Override
    public boolean equals(Object o) {
        // Two objects are equal when their property maps are equal, so the same keys must map to
        // equal values.
        return (o == this) || (o instanceof JsonObjectValue && ((JsonObjectValue) o).properties.equals(properties));
    }

    @Override
    public int hashCode() {
        return properties.hashCode();
    }
}
