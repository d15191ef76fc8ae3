package app.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * A day as the API writes it ("yyyy-MM-dd"). Two converters for the same day are equal, so it
 * serves as a set and map key; they sort by day.
 */
public class ApiDateConverter implements Comparable<ApiDateConverter> {

    /**
     * The day as "yyyy-MM-dd". formatted and dateString hold the same text.
     */
    public final String value;
    public final String formatted;
    public final String dateString;

    public ApiDateConverter(Date date) {
        this(AppUtils.formatDate(date));
    }

    public ApiDateConverter(long millis) {
        this(new Date(millis));
    }

    /**
     * Takes "yyyy-MM-dd", or a longer date-time text starting with it.
     */
    public ApiDateConverter(String text) {
        String day = text != null && text.length() > 10 ? text.substring(0, 10) : text;
        this.value = day;
        this.formatted = day;
        this.dateString = day;
    }

    /**
     * Midnight of the day, or null for text that is not a date.
     */
    public Date toDate() {
        return parse(value);
    }

    public static Date parse(String text) {
        if (text == null) {
            return null;
        }
        try {
            Date date = new SimpleDateFormat(AppUtils.API_DATE_FORMAT, Locale.US).parse(text);
            return AppUtils.startOfDay(date);
        } catch (ParseException e) {
            return null;
        }
    }

    @Override
    public int compareTo(ApiDateConverter other) {
        return value.compareTo(other.value);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ApiDateConverter && value != null && value.equals(((ApiDateConverter) o).value);
    }

    @Override
    public int hashCode() {
        return value != null ? value.hashCode() : 0;
    }

    @Override
    public String toString() {
        return value;
    }
}
