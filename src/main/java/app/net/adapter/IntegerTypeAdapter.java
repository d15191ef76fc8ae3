/*
 * Gson adapter that reads JSON values as Integer. JSON null becomes 0, and text that won't parse
 * becomes -1 after the error is reported to Crashlytics. Integer values are written back as
 * numbers or JSON null.
 */
package app.net.adapter;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

public class IntegerTypeAdapter extends TypeAdapter {
    @Override
    public Object read(JsonReader reader) throws IOException {
        int i;
        if (reader.peek() == JsonToken.NULL) {
            reader.nextNull();
            i = 0;
        } else {
            String stringValue = reader.nextString();
            try {
                // Integer.valueOf accepts only whole numbers within int range, so "1.5" or a value
                // beyond that range fails here and is read as -1.
                i = Integer.valueOf(stringValue);
            } catch (NumberFormatException e) {
                FirebaseCrashlytics.getInstance().recordException(e);
                return -1;
            }
        }
        return i;
    }

    @Override
    public void write(JsonWriter writer, Object value) throws IOException {
        Integer realValue = (Integer)value;
        if (realValue == null) {
            writer.nullValue();
        } else {
            writer.value(realValue);
        }
    }
}
