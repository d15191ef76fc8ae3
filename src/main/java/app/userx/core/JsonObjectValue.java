package app.userx.core;

public final class JsonObjectValue extends JsonElement2 {
    public final LinkedTreeMap<String, JsonElement2> properties = new LinkedTreeMap<String, JsonElement2>();

    /**
     * Equality and hash depend only on the property map, so objects with equal entries are equal.
     */
    @Override
    public boolean equals(Object o) {
        return (o == this) || (o instanceof JsonObjectValue && ((JsonObjectValue) o).properties.equals(properties));
    }

    @Override
    public int hashCode() {
        return properties.hashCode();
    }
}
