/*
 * Retrofit converter that turns response bodies into objects and objects into JSON request bodies.
 * LoganSquare handles any class it supports, and the supplied Gson handles every other type,
 * including generic ones. The constructor registers LoganSquare type converters for dates,
 * decimals and several model types, so an instance must exist before LoganSquare maps those types.
 * The nested Date and BigDecimal converters follow the Gson formats, and TypedJsonBody wraps the
 * encoded bytes with a JSON content type.
 */
package app.net.convert;

import android.text.TextUtils;

import com.bluelinelabs.logansquare.LoganSquare;
import com.bluelinelabs.logansquare.typeconverters.StringBasedTypeConverter;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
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
import java.util.Locale;

import retrofit.converter.ConversionException;
import retrofit.converter.Converter;
import retrofit.mime.MimeUtil;
import retrofit.mime.TypedInput;
import retrofit.mime.TypedOutput;

import ru.dalvetix.model.DaySlotMap;
import ru.dalvetix.model.Event;
import ru.dalvetix.model.SmsSettings;

/** Converter using LoganSquare for some Object mapping. Otherwise default to Gson. */
public class RetrofitConverter implements Converter {
    /**
     * Index 0 is the output pattern, and getFromString tries both patterns in this order.
     */
    public static final String[] DATE_FORMATS = new String[]{
            "yyyy-MM-dd'T'HH:mm:ss",
            "yyyy-MM-dd"
    };
    public Gson gson;

    /**
     * The registrations go into LoganSquare's static registry, so they affect all LoganSquare
     * mapping in the process, and each new instance registers them again.
     */
    public RetrofitConverter(final Gson gson) {
        this.gson = gson;

        // Register type converters to use instead of object mapper
        LoganSquare.registerTypeConverter(Date.class, new DateConverter());
        LoganSquare.registerTypeConverter(BigDecimal.class, new BigDecimalConverter());
        LoganSquare.registerTypeConverter(Event.EventRole.class, new Event.EventRoleConverter());
        LoganSquare.registerTypeConverter(DaySlotMap.class, new DaySlotMap.DaySlotConverter());
        LoganSquare.registerTypeConverter(SmsSettings.class, new SmsSettings.SmsSettingsConverter());
    }

    @Override public Object fromBody(final TypedInput body, final Type type) throws ConversionException {
        Reader reader = null;
        try {
            // Use the body's charset if given.
            String charSetName = "UTF-8";
            // Without a MIME type or a charset parameter the body is decoded as UTF-8. This
            // charset is used only on the Gson path.
            if (body.mimeType() != null) {
                charSetName = MimeUtil.parseCharset(body.mimeType(), "UTF-8");
            }

            // Only plain Class types can reach LoganSquare, so parameterized types such as lists
            // always go to Gson below.
            if (type instanceof Class) {
                Class<?> cls = (Class<?>) type;
                if (cls != null) {
                    // Try to use LoganSquare for compatible classes
                    if (LoganSquare.supports(cls)) {
                        // don't try to parse if there's no body
                        if (body.length() == 0 && cls == Object.class) {
                            return new Object();
                        }
                        return LoganSquare.parse(body.in(), (Class) type);
                    }
                }
            }

            // default converter
            reader = new InputStreamReader(body.in(), charSetName);
            return gson.fromJson(reader, type);
        } catch (final IOException e) {
            throw new ConversionException(e);
        } catch (final JsonParseException e) {
            // This also catches the unparseable-date JsonParseException that DateConverter throws,
            // so Retrofit sees a ConversionException either way.
            throw new ConversionException(e);
        } finally {
            if (reader != null) {
                try {
                    // Only the reader built for Gson is closed here, and a failure to close it is
                    // ignored.
                    reader.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    @Override public TypedOutput toBody(final Object object) {
        try {
            // The object must be non-null, since its runtime class picks LoganSquare or Gson.
            // Either way the JSON is encoded as UTF-8 bytes.
            if (LoganSquare.supports(object.getClass())) {
                return new TypedJsonBody(LoganSquare.serialize(object)
                        .getBytes("UTF-8"), "UTF-8");
            } else {
                return new TypedJsonBody(gson.toJson(object)
                        .getBytes("UTF-8"), "UTF-8");
            }
        } catch (final UnsupportedEncodingException e) {
            // UTF-8 is always available and toBody declares no checked exceptions, so encoding or
            // LoganSquare I/O failures become errors.
            throw new AssertionError(e);
        } catch (final IOException e) {
            throw new AssertionError(e);
        }
    }

    /** Converts Dates to and from ISO 8601 formatted strings. */
    public static class DateConverter extends StringBasedTypeConverter<Date> {
        /** One list of formatters per thread */
        public ThreadLocal<ArrayList<SimpleDateFormat>> formatters = new ThreadLocal<>();

        // SimpleDateFormat is not thread safe, so give one to each thread
        public final ArrayList<SimpleDateFormat> getFormatters() {
            // Builds this thread's formatter list lazily, in DATE_FORMATS order, the first time
            // the thread converts a date. Later calls on the same thread reuse it.
            ArrayList<SimpleDateFormat> formats = formatters.get();
            if (formats == null) {
                formats = new ArrayList<>();
                for (String format : DATE_FORMATS) {
                    formats.add(new SimpleDateFormat(format, Locale.US));
                }
                formatters.set(formats);
            }
            return formats;
        }

        @Override
        public String convertToString(Date object) {
            // Writes with the full date-time pattern, and a null date maps to null.
            return object == null ? null : getFormatters().get(0).format(object);
        }

        @Override
        public Date getFromString(String string) {
            // Null or empty text gives null, while non-empty text that matches no pattern throws.
            if (!TextUtils.isEmpty(string)) {
                for (SimpleDateFormat formatter : getFormatters()) {
                    try {
                        return formatter.parse(string);
                    } catch (ParseException ignored) {
                    }
                }
                throw new JsonParseException("Unparseable date: \"" + string
                        + "\". Supported formats: " + Arrays.toString(DATE_FORMATS));
            }
            return null;
        }
    }

    public static class BigDecimalConverter extends StringBasedTypeConverter<BigDecimal> {
        /** One decimal format per thread */
        public ThreadLocal<DecimalFormat> decimalFormats = new ThreadLocal<>();

        @Override
        public String convertToString(final BigDecimal object) {
            // Rounds through double to at most two fraction digits, half up, so 1.239 becomes
            // "1.24".
            return object == null ? null : getDecimalFormat().format(object.doubleValue());
        }

        @Override
        public BigDecimal getFromString(final String string) {
            BigDecimal bigDecimal = null;
            if (!TextUtils.isEmpty(string)) {
                try {
                    // Unlike dates, text that won't parse returns null instead of throwing. Whole
                    // values such as "3.0" come back as 3.
                    bigDecimal = new BigDecimal(getDecimalFormat().parse(string).toString());
                } catch (ParseException ignored) {
                }
            }
            return bigDecimal;
        }

        // DecimalFormat is not thread safe, so give one to each thread
        public final DecimalFormat getDecimalFormat() {
            // Each thread gets its own lazily created #.## format with half-up rounding and US
            // symbols, the same settings GsonFactory uses.
            DecimalFormat decimalFormat = decimalFormats.get();
            if (decimalFormat == null) {
                decimalFormat = new DecimalFormat("#.##");
                decimalFormat.setRoundingMode(RoundingMode.HALF_UP);
                decimalFormat.setDecimalFormatSymbols(new DecimalFormatSymbols(Locale.US));
                decimalFormats.set(decimalFormat);
            }
            return decimalFormat;
        }
    }

    /** JSON request body with the given charset. */
    public static class TypedJsonBody implements TypedOutput {
        public final String contentType;
        public final byte[] content;

        /**
         * The array is kept as given, not copied, so it must not change after the body is built.
         * length reports its size, and writeTo writes all of it.
         */
        public TypedJsonBody(final byte[] content, final String charset) {
            this.content = content;
            contentType = "application/json; charset=" + charset;
        }

        @Override public String fileName() {
            return null;
        }

        @Override public String mimeType() {
            return contentType;
        }

        @Override public long length() {
            return content.length;
        }

        @Override public void writeTo(OutputStream out) throws IOException {
            out.write(content);
        }
    }
}
