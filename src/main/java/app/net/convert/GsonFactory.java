/*
 * Builds one shared Gson on first request and sets how it maps the app's models. Numbers and
 * strings are read with defaults in place of JSON null, and dates are written with the first
 * dateFormats pattern and read with either pattern. DaySlotMap is carried as an object keyed by
 * date strings, and BigDecimal is written as a string with at most two fraction digits. Each
 * serializer and deserializer pair registered for one type splits writing and reading between
 * them, and fields marked final, transient or static are skipped.
 */
package app.net.convert;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Modifier;
import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import app.util.AppUtils;

import app.net.adapter.DoubleTypeAdapter;
import app.net.adapter.IntegerTypeAdapter;
import app.net.adapter.StringTypeAdapter;

import ru.dalvetix.model.DaySlotMap;

public class GsonFactory {

    /**
     * Null until getGson first runs, then reused by later calls as long as it stays non-null.
     */
    public static Gson gson;

    public static Gson getGson() {
        if (gson == null) {
            GsonBuilder gb = new GsonBuilder();

            // prevent returning NULL as string
            gb.registerTypeAdapter(Integer.class, new IntegerTypeAdapter());
            gb.registerTypeAdapter(Double.class, new DoubleTypeAdapter());
            gb.registerTypeAdapter(String.class, new StringTypeAdapter());

            // format date
            gb.registerTypeAdapter(Date.class, new DateDeserializer());
            gb.registerTypeAdapter(Date.class, new DateSerializer());

            // format Map
            gb.registerTypeAdapter(DaySlotMap.class, new DaySlotMapSerializer());
            gb.registerTypeAdapter(DaySlotMap.class, new DaySlotMapDeserializer());

            // format decimal
            gb.registerTypeAdapter(BigDecimal.class, new BigDecimalSerializer());
            gb.registerTypeAdapter(BigDecimal.class, new BigDecimalDeserializer());

            // exclude fields
            gb.excludeFieldsWithModifiers(Modifier.FINAL, Modifier.TRANSIENT, Modifier.STATIC);
            gson = gb.create();
        }
        return gson;
    }

    /**
     * Order matters: index 0 is the full date-time pattern used to write Date values, and index 1
     * is the date-only pattern used for DaySlotMap keys. DateDeserializer tries them in this
     * order.
     */
    public static final String[] dateFormats = new String[]{
            "yyyy-MM-dd'T'HH:mm:ss",
            "yyyy-MM-dd"
    };

    public static class DaySlotMapDeserializer implements JsonDeserializer<DaySlotMap> {

        @Override
        public DaySlotMap deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            // Decodes into a plain string-to-integer-list map first, so the list elements pass
            // through this Gson's IntegerTypeAdapter.
            final HashMap<String, ArrayList<Integer>> map = context.deserialize(json, new StringIntListTypeToken().getType());
            DaySlotMap daySlotMap = new DaySlotMap();
            final SimpleDateFormat formatter = new SimpleDateFormat(dateFormats[1], Locale.US);
            for (String s: map.keySet()) {
                try {
                    // Each key is parsed with the date-only pattern, and a key that fails is
                    // skipped with a printed stack trace. Text after the date part is ignored,
                    // because parse(String) stops once the pattern is matched.
                    daySlotMap.put(formatter.parse(s), map.get(s));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
            return daySlotMap;
        }
    }

    public static class DaySlotMapSerializer implements JsonSerializer<DaySlotMap> {
        @Override
        public JsonElement serialize(DaySlotMap src, Type typeOfSrc, JsonSerializationContext context) {
            HashMap<String, ArrayList<Integer>> map = new HashMap<>();
            for (Date d: src.keySet()) {
                // Keys become strings through AppUtils.formatDate, and the deserializer above
                // reads them back only if they start in yyyy-MM-dd form.
                map.put(AppUtils.formatDate(d), src.get(d));
            }
            return context.serialize(map);
        }
    }

    public static class DateDeserializer implements JsonDeserializer<Date> {
        public Date deserialize(JsonElement json, Type typeOfT,
                                JsonDeserializationContext context) throws JsonParseException {
            for (String format : dateFormats) {
                try {
                    // A fresh SimpleDateFormat per attempt keeps this non-thread-safe class
                    // unshared. A date-only string fails the first pattern at its missing 'T' and
                    // is read by the second.
                    return new SimpleDateFormat(format, Locale.US).parse(json.getAsString());
                } catch (ParseException ignored) {
                }
            }
            throw new JsonParseException("Unparseable date: \"" + json.getAsString()
                    + "\". Supported formats: " + Arrays.toString(dateFormats));
        }
    }

    public static class DateSerializer implements JsonSerializer<Date> {
        @Override
        public JsonElement serialize(final Date object, final Type interfaceType, final JsonSerializationContext serializationContext) {
            // Uses the full date-time pattern in the default time zone, with no zone offset in the
            // text.
            return object == null ? null : new JsonPrimitive(new SimpleDateFormat(dateFormats[0], Locale.US).format(object));
        }
    }

    public static class BigDecimalDeserializer implements JsonDeserializer<BigDecimal> {
        @Override
        public BigDecimal deserialize(final JsonElement json, final Type typeOfT, final JsonDeserializationContext context) throws JsonParseException {
            BigDecimal bigDecimal = null;
            final String s = json.getAsString();
            if (!TextUtils.isEmpty(s)) {
                try {
                    final DecimalFormat decimalFormat = new DecimalFormat("#.##");
                    decimalFormat.setRoundingMode(RoundingMode.HALF_UP);
                    decimalFormat.setDecimalFormatSymbols(new DecimalFormatSymbols(Locale.US));
                    // parse returns a Long for whole values and a Double otherwise, so "3.0"
                    // becomes BigDecimal 3 and "12.5" stays 12.5. The #.## pattern limits
                    // formatting, not parsing, and text that won't parse yields null.
                    bigDecimal = new BigDecimal(decimalFormat.parse(s).toString());
                } catch (ParseException ignored) {
                }
            }
            return bigDecimal;
        }
    }

    public static class BigDecimalSerializer implements JsonSerializer<BigDecimal> {
        @Override
        public JsonElement serialize(final BigDecimal src, final Type typeOfSrc, final JsonSerializationContext context) {
            JsonPrimitive primitive;
            if (src == null) {
                primitive = null;
            } else {
                final DecimalFormat decimalFormat = new DecimalFormat("#.##");
                decimalFormat.setRoundingMode(RoundingMode.HALF_UP);
                decimalFormat.setDecimalFormatSymbols(new DecimalFormatSymbols(Locale.US));
                // Goes through double and rounds half up to at most two fraction digits without
                // grouping, so 1.239 is written as the JSON string "1.24" and 3.0 as "3".
                primitive = new JsonPrimitive(decimalFormat.format(src.doubleValue()));
            }
            return primitive;
        }
    }
}
