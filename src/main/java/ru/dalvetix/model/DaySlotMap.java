/*
 * Keeps, for each day, the list of slot indices enabled on it, ordered by date through TreeMap,
 * and provides a LoganSquare converter for it. In JSON the map is an object whose keys are
 * "yyyy-MM-dd" strings and whose values are integer arrays. setSlot and hasSlot both key the map
 * by the Date returned from AppUtils.startOfDay for the given time, so callers may pass any Date.
 * Both converter methods throw NullPointerException unless LocaleHelper.instance has been set
 * first.
 */
package ru.dalvetix.model;

import com.bluelinelabs.logansquare.typeconverters.TypeConverter;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;
import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import app.util.AppUtils;
import app.util.LocaleHelper;

public class DaySlotMap extends TreeMap<Date, ArrayList<Integer>> implements Serializable {
    public DaySlotMap() {
    }

    public DaySlotMap(Map<? extends Date, ? extends ArrayList<Integer>> map) {
        super(map);
    }

    /**
     * Adds or removes slotIndex for the day. The day's list is created on demand and a slot is
     * never added twice. Any day whose list ends up empty is removed, so setSlot itself leaves no
     * empty list behind.
     */
    public void setSlot(Date day, int slotIndex, boolean enabled) {
        Calendar date = Calendar.getInstance();
        date.setTime(day);
        Calendar c = AppUtils.startOfDay(date);
        Date tm = c.getTime();
        if (!containsKey(tm)) {
            put(tm, new ArrayList<Integer>());
        }
        ArrayList<Integer> slots = get(tm);
        if (enabled) {
            if (!slots.contains(slotIndex)) {
                slots.add(slotIndex);
            }
        } else {
            if (slots.contains(slotIndex)) {
                // The cast selects remove(Object), which removes the value rather than an index.
                // For slots [5, 2] and slotIndex 2, remove(int) would throw
                // IndexOutOfBoundsException, while this call leaves [5].
                slots.remove((Integer) slotIndex);
            }
        }
        // This also undoes the empty list put above when disabling a slot on a day that had none.
        if (slots.isEmpty() && containsKey(tm)) {
            remove(tm);
        }
    }

    /**
     * Looks up the same normalised key as setSlot, so a day with no entry gives false.
     */
    public boolean hasSlot(Date day, int slotIndex) {
        Calendar date = Calendar.getInstance();
        date.setTime(day);
        Calendar c = AppUtils.startOfDay(date);
        Date tm = c.getTime();
        if (!containsKey(tm)) {
            return false;
        }
        return get(tm).contains(slotIndex);
    }

    public static class DaySlotConverter implements TypeConverter<DaySlotMap> {

        @Override
        public DaySlotMap parse(JsonParser jp) throws IOException {
            // A JSON null gives a null map, not an empty one.
            DaySlotMap map = null;
            JsonToken curToken = jp.getCurrentToken();
            if (curToken != JsonToken.VALUE_NULL) {
                map = new DaySlotMap();
                // the locale helper has to be initialised before dates are handled
                if (LocaleHelper.instance == null) {
                    throw new NullPointerException();
                }
                Locale locale = Locale.getDefault();
                // The keys are parsed as midnight in the default time zone, using the same pattern
                // that serialize writes.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", locale);
                // The parser must already be on START_OBJECT. Each pass starts on a FIELD_NAME
                // token, whose text is the day string.
                while (jp.nextToken() != com.fasterxml.jackson.core.JsonToken.END_OBJECT) {
                    Date dt = null;
                    try {
                        dt = sdf.parse(jp.getText());
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    ArrayList<Integer> times = new ArrayList<>();
                    // Steps from the field name onto START_ARRAY, so that the inner loop reads
                    // ints until END_ARRAY. For example, a field "yyyy-MM-dd" with [1, 4] stores
                    // the list [1, 4] under that parsed day.
                    jp.nextToken();
                    while (jp.nextToken() != com.fasterxml.jackson.core.JsonToken.END_ARRAY) {
                        times.add(jp.getIntValue());
                    }
                    map.put(dt, times);
                }
            }
            return map;
        }


        @Override
        public void serialize(DaySlotMap object, String fieldName, boolean writeFieldNameForObject, JsonGenerator jsonGenerator) throws IOException {
            DaySlotMap map = object;
            if (writeFieldNameForObject) {
                jsonGenerator.writeFieldName(fieldName);
            }
            // the locale helper has to be initialised before dates are handled
            if (LocaleHelper.instance == null) {
                throw new NullPointerException();
            }
            Locale locale = Locale.getDefault();
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", locale);
            jsonGenerator.writeStartObject();
            Set<Date> days = map.keySet();
            // keySet of a TreeMap iterates in ascending order, so days are written earliest first.
            for (Date day : days) {
                jsonGenerator.writeFieldName(sdf.format(day));
                jsonGenerator.writeStartArray();
                ArrayList<Integer> ids = map.get(day);
                for (int time : ids) {
                    jsonGenerator.writeNumber(time);
                }
                jsonGenerator.writeEndArray();
            }
            jsonGenerator.writeEndObject();

        }
    }
}
