/*
 * A chooser screen for month options, built on ChooserActivity. start() passes the title in the
 * intent, and getTitleText reads it back. The labels and values come from two resource arrays, and
 * each call builds a new list.
 */
package ru.dalvetix.screens.settings;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.leeloostore.R;

import java.util.ArrayList;
import java.util.Arrays;

import app.salon.ui.ChooserActivity;

public class MonthOrderingChooser extends ChooserActivity {
    /**
     * Concatenating the Class object uses its toString, so the key begins with "class " followed
     * by the full name.
     */
    public static final String EXTRA_TITLE = MonthOrderingChooser.class + ".extra_title";

    public static void start(Activity activity, String title, int requestCode) {
        Intent intent = new Intent(activity, MonthOrderingChooser.class);
        intent.putExtra(EXTRA_TITLE, title);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    public ArrayList<String> getItems() {
        // Labels come from profile_month_labels. getItemsList below reads the values from a
        // separate array in the same way.
        return new ArrayList<String>(Arrays.asList(getResources().getStringArray(R.array.profile_month_labels)));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        logScreenStart();
    }

    @Override
    public String getMessage() {
        return getString(R.string.profile_month_message);
    }

    @Override
    public String getTitleText() {
        return getIntent().getStringExtra(EXTRA_TITLE);
    }

    @Override
    public ArrayList<String> getItemsList() {
        return new ArrayList<String>(Arrays.asList(getResources().getStringArray(R.array.profile_month_values)));
    }


}
