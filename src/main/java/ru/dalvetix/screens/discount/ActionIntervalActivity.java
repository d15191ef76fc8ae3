/*
 * Lets the user pick a start and an end date and returns both as a result. Tapping either date row
 * or its text records which side is being edited in editingEnd and opens a DatePickerFragment. The
 * picker calls back into onDateChosen, which stores the date in that field and refreshes both
 * labels. Both dates can be seeded from the launching intent as epoch milliseconds. Saving hands
 * them back the same way.
 */
package ru.dalvetix.screens.discount;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.leeloostore.R;

import java.util.Calendar;
import java.util.Date;

import app.salon.ui.BaseActivity;
import app.ui.datepicker.DatePickerFragment;
import app.util.AppUtils;

/**
 * Acts as the date picker's listener, so onDateChosen receives every date chosen in the picker
 * this screen opens.
 */
public class ActionIntervalActivity extends BaseActivity implements DatePickerFragment.OnDateChosenListener {
   /**
    * The same key is used to read the initial value from the launching intent and to write the
    * result, so the caller reads back what it passed in.
    */
   private static final String EXTRA_END = "ActionIntervalActivity.EXTRA_END";
   private static final String EXTRA_START = "ActionIntervalActivity.EXTRA_START";
    public Date startDate;
    public Date endDate;
    public View startRow;
    public View endRow;
    public TextView startText;
    public TextView endText;
    /**
     * Says which field the next onDateChosen call writes: false for start, true for end. It is set
     * on each row tap, before the picker opens.
     */
    public boolean editingEnd = false;
    /**
     * Shared by the start and end rows and by their text views, so a tap anywhere on a row opens
     * the picker for that side.
     */
    public View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Calendar tmpCalendar = Calendar.getInstance();
            Date fieldDate;
            switch (v.getId()) {
                // Views with other ids return here, before a picker is created.
                default: {
                    return;
                }
                case R.id.ll_start_time: 
                case R.id.start_time: {
                    editingEnd = false;
                    fieldDate = startDate;
                    break;
                }
                case R.id.ll_end_time: 
                case R.id.end_time: {
                    editingEnd = true;
                    fieldDate = endDate;
                }
            }
            // An unset field opens the picker on the current date and time instead of failing on a
            // null date.
            if (fieldDate == null) {
                fieldDate = new Date();
            }
            tmpCalendar.setTime(fieldDate);
            DatePickerFragment
                    .newInstance(tmpCalendar, false)
                    .show(getSupportFragmentManager(), "picker");
        }

    };

    @Override
    public void onDateChosen(Calendar tmpCalendar) {
        // The chosen date is stored exactly as the picker returns it. Nothing checks it against
        // the other field.
        Date dateTime = tmpCalendar.getTime();
        if (editingEnd) {
            this.endDate = dateTime;
        } else {
            this.startDate = dateTime;
        }
        updateLabels();
    }

    /**
     * Shows an empty label for a field that has no date yet, so a cleared or never-set field shows
     * no text.
     */
    public final void updateLabels() {
        if (startDate != null) {
            startText.setText(AppUtils.formatDate(startDate));
        } else {
            startText.setText("");
        }
        if (endDate != null) {
            endText.setText(AppUtils.formatDate(endDate));
        } else {
            endText.setText("");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        logScreenStart();
        setActionBarTitle(getString(R.string.action_period_slots_time_selection));

        setContentView(R.layout.activity_action_interval);

        startRow = findViewById(R.id.ll_start_time);
        endRow = findViewById(R.id.ll_end_time);
        startText = (TextView) findViewById(R.id.start_time);
        endText = (TextView) findViewById(R.id.end_time);

        startText.setOnClickListener(clickListener);
        endText.setOnClickListener(clickListener);
        startRow.setOnClickListener(clickListener);
        endRow.setOnClickListener(clickListener);

        Intent config = getIntent();
        // Both extras must be present. With only one, neither date is set and both labels stay
        // empty.
        if (config.hasExtra(EXTRA_END) && config.hasExtra(EXTRA_START)) {
            startDate = new Date(config.getLongExtra(EXTRA_START, 0L));
            endDate = new Date(config.getLongExtra(EXTRA_END, 0L));
        }

        updateLabels();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.edit_session, menu);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }

        if (item.getItemId() == R.id.action_save) {
            Intent result = new Intent();
            // Saving needs both dates. If either is missing, no result is set and the screen stays
            // open.
            if (startDate != null && endDate != null) {
                result.putExtra(EXTRA_START, startDate.getTime());
                result.putExtra(EXTRA_END, endDate.getTime());
                setResult(Activity.RESULT_OK, result);
                finish();
            }
        }

        return super.onOptionsItemSelected(item);
    }

}
