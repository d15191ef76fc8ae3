package app.db;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.activeandroid.Model;
import com.activeandroid.query.Delete;
import com.activeandroid.query.From;
import com.activeandroid.query.Select;
import com.fasterxml.jackson.core.JsonGenerator;

import java.io.IOException;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import app.util.AppUtils;

import ru.dalvetix.model.GlobalData;
import ru.dalvetix.model.Master;

/**
 * Short statics for code the app repeats in many places: database queries, the salon (employee)
 * mode check, string and key builders, request parameter maps, starting screens, JSON array
 * fields, day headers and slot lists.
 */
public final class ActiveQuery {

    private ActiveQuery() {
    }

    public static From from(Class<? extends Model> table) {
        return new Select().from(table);
    }

    public static From delete(Class<? extends Model> table) {
        return new Delete().from(table);
    }

    // salon mode

    /**
     * True when the logged-in master runs a salon with employees, so screens act for the chosen
     * employee.
     */
    public static boolean isEmployer() {
        Master master = GlobalData.getInstance().getMaster();
        return master != null && master.isEmployer();
    }

    // strings and keys

    public static StringBuilder builder(String start) {
        return new StringBuilder(start);
    }

    public static StringBuilder newBuilder(String start, String next) {
        return new StringBuilder(start).append(next);
    }

    public static String appendParts(StringBuilder builder, String first, String second) {
        return builder.append(first).append(second).toString();
    }

    public static String buildKey(String prefix, int value) {
        return prefix + value;
    }

    /**
     * The class name followed by the suffix, e.g. "ru.dalvetix.screens.X.EXTRA_MODE".
     */
    public static String buildKey(Class<?> owner, StringBuilder builder, String suffix) {
        return builder.append(owner.getName()).append(suffix).toString();
    }

    // request parameters

    /**
     * An empty parameter map for a request.
     */
    public static HashMap<String, String> newMap(boolean unused) {
        return new HashMap<>();
    }

    public static Bundle bundleOf(String key, String value) {
        Bundle bundle = new Bundle();
        bundle.putString(key, value);
        return bundle;
    }

    // screens and views

    public static void startActivity(Context context, Class<?> screen) {
        context.startActivity(new Intent(context, screen));
    }

    public static View inflate(ViewGroup parent, int layout, ViewGroup root, boolean attachToRoot) {
        return LayoutInflater.from(parent.getContext()).inflate(layout, root, attachToRoot);
    }

    /**
     * Shows the day in the date header and returns the day-name view with the given id.
     */
    public static View bindDate(Calendar day, TextView dateView, View root, int dayViewId) {
        dateView.setText(AppUtils.formatDate(day.getTime()));
        return root.findViewById(dayViewId);
    }

    /**
     * Shows the calendar field's name (e.g. the short day of the week) in the view.
     */
    public static void setDisplayName(Calendar day, int field, int style, TextView view) {
        view.setText(day.getDisplayName(field, style, Locale.getDefault()));
    }

    // lists

    /**
     * Adds the value to the list and returns the index advanced by the step.
     */
    public static int addAndAdvance(int value, List<Integer> list, int index, int step) {
        list.add(value);
        return index + step;
    }

    // JSON

    /**
     * Writes the field name, opens its array and returns an iterator over the items; the caller
     * writes the items and closes the array.
     */
    public static <T> Iterator<T> startArrayField(JsonGenerator generator, String field, Iterable<T> items) throws IOException {
        generator.writeFieldName(field);
        generator.writeStartArray();
        return items.iterator();
    }
}
