package app.availability;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

/**
 * Subclassing TypeToken keeps ArrayList<String> at runtime so Gson can parse a JSON array of
 * strings.
 */
public class StringListTypeToken extends TypeToken<ArrayList<String>> {
    public StringListTypeToken(DayoffsStore dayoffsStore) {
        super();
    }
}
