// Stand-in for AndroidX WorkManager's Data (not served as a jar): only the members this app uses.
package androidx.work;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class Data {

    public static final Data EMPTY = new Data(new HashMap<String, Object>());

    private final Map<String, Object> mValues;

    Data(Map<String, ?> values) {
        mValues = new HashMap<>(values);
    }

    public String getString(String key) {
        Object value = mValues.get(key);
        return value instanceof String ? (String) value : null;
    }

    public Map<String, Object> getKeyValueMap() {
        return Collections.unmodifiableMap(mValues);
    }

    public static final class Builder {
        private final Map<String, Object> mValues = new HashMap<>();

        /**
         * Values of any type or size pass here; AndroidX rejects unsupported types and oversized
         * data.
         */
        public Builder putAll(Map<String, Object> values) {
            mValues.putAll(values);
            return this;
        }

        public Data build() {
            return new Data(mValues);
        }
    }
}
