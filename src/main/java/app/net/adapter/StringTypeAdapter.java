/*
 * Gson adapter for String that reads JSON null as an empty string and any string or number token
 * as its text. Null Strings are written out as JSON null.
 */
package app.net.adapter;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

public class StringTypeAdapter extends TypeAdapter {
    @Override
    public Object read(JsonReader reader) throws IOException {
        String value;
        if (reader.peek() == JsonToken.NULL) {
            reader.nextNull();
            // An explicit JSON null turns into "" here, not null.
            value = "";
        } else {
            value = reader.nextString();
        }
        return value;
    }

    @Override
    public void write(JsonWriter writer, Object value) throws IOException {
        String realValue = (String)value;
        if (realValue == null) {
            writer.nullValue();
        } else {
            writer.value(realValue);
        }
    }
}
