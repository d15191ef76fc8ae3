/*
 * Gson adapter that reads JSON values as Double. JSON null becomes 0.0, and text that won't parse
 * becomes -1.0 after the error is reported to Crashlytics. Double values are written back as
 * numbers or JSON null.
 */
package app.net.adapter;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

public class DoubleTypeAdapter extends TypeAdapter {
    @Override
    public Object read(JsonReader reader) throws IOException {
        double d;
        if (reader.peek() == JsonToken.NULL) {
            reader.nextNull();
            d = 0.0D;
        } else {
            // nextString accepts both JSON strings and numbers, so "3.5" and 3.5 both yield 3.5.
            // Other tokens, such as booleans, make it throw.
            String stringValue = reader.nextString();
            try {
                d = Double.valueOf(stringValue);
            } catch (NumberFormatException e) {
                FirebaseCrashlytics.getInstance().recordException(e);
                return -1.0;
            }
        }
        return d;
    }

    @Override
    public void write(JsonWriter writer, Object value) throws IOException {
        Double realValue = (Double)value;
        if (realValue == null) {
            writer.nullValue();
        } else {
            writer.value(realValue);
        }
    }
}
