/*
 * Gson type token that captures Map<String, Float> for deserializing JSON objects.
 */
package app.client.ui;

import com.google.gson.reflect.TypeToken;

import java.util.Map;

public class FloatMapTypeToken extends TypeToken<Map<String, Float>> {
    public FloatMapTypeToken(ReportDateCallback callback) {
    }
}
