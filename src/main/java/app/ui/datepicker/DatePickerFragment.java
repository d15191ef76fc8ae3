/*
 * Wraps the platform date picker dialog in a dialog fragment that reports the chosen day to its
 * parent fragment or activity. Factory methods store a calendar and range flags in the arguments,
 * and onCreate reads them back. onCreateDialog turns the flags into minimum and maximum limits,
 * and onDateSet writes the picked day into the stored calendar before passing it on. onAttach must
 * resolve the listener before a date can be set.
 */
package app.ui.datepicker;

import androidx.fragment.app.DialogFragment;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.widget.DatePicker;

import java.util.Calendar;

import app.util.AppUtils;

public class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

    public static final String KEY_CALENDAR = DatePickerFragment.class.getCanonicalName() + ".EXTRA_CALENDAR";
    public static final String KEY_ONLY_PAST_DATE = DatePickerFragment.class.getCanonicalName() + ".EXTRA_ONLY_PAST_DATE";
    public static final String KEY_ONLY_FUTURE_DATE = DatePickerFragment.class.getCanonicalName() + ".EXTRA_ONLY_FUTURE_DATE";

    public Calendar calendar;

    public boolean onlyPastDate;
    public OnDateChosenListener listener;

    public DatePickerFragment() {
    }

    /**
     * Keeps the past-only flag as given; newPastDateInstance does the same with the flag forced to
     * true.
     */
    public static DatePickerFragment newInstance(Calendar calendar, boolean onlyPastDate) {
        DatePickerFragment fragment = new DatePickerFragment();
        Bundle args = new Bundle();
        args.putSerializable(KEY_CALENDAR, calendar);
        args.putBoolean(KEY_ONLY_PAST_DATE, onlyPastDate);
        fragment.setArguments(args);
        return fragment;
    }

    public static DatePickerFragment newPastDateInstance(Calendar calendar) {
        DatePickerFragment fragment = new DatePickerFragment();
        Bundle args = new Bundle();
        args.putSerializable(KEY_CALENDAR, calendar);
        args.putBoolean(KEY_ONLY_PAST_DATE, true);
        fragment.setArguments(args);
        return fragment;
    }

    public static DatePickerFragment newFutureDateInstance(Calendar calendar) {
        DatePickerFragment fragment = new DatePickerFragment();
        Bundle args = new Bundle();
        // Only this factory passes the calendar through AppUtils.startOfDay before storing it, and
        // it sets the future flag instead of the past flag.
        args.putSerializable(KEY_CALENDAR, AppUtils.startOfDay(calendar));
        args.putBoolean(KEY_ONLY_FUTURE_DATE, true);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A parent fragment that implements the interface takes priority; otherwise the
            // activity is cast. If the activity does not implement the interface, the cast failure
            // becomes a RuntimeException naming it.
            listener = (OnDateChosenListener) (getParentFragment() != null && getParentFragment() instanceof OnDateChosenListener ? getParentFragment() : getActivity());
        } catch (ClassCastException e) {
            throw new RuntimeException("Parent must implement " + OnDateChosenListener.class.getSimpleName());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null && getArguments().containsKey(KEY_CALENDAR)) {
            calendar = (Calendar) getArguments().getSerializable(KEY_CALENDAR);
            onlyPastDate = getArguments().getBoolean(KEY_ONLY_PAST_DATE);
        } else {
            calendar = Calendar.getInstance();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        Calendar today = AppUtils.startOfDay(Calendar.getInstance());
        // Moving back one day makes yesterday the last selectable day when past-only is on; if
        // today is the 10th, the 9th is the latest allowed day.
        today.add(Calendar.DAY_OF_YEAR, -1);

        DatePickerDialog dialog = new DatePickerDialog(getActivity(), this, year, month, day);
        if (onlyPastDate) {
            dialog.getDatePicker().setMaxDate(today.getTimeInMillis());
        }
        Calendar minimalDate = Calendar.getInstance();
        minimalDate.setTimeInMillis(System.currentTimeMillis());
        minimalDate = AppUtils.startOfDay(minimalDate);
        // The future flag is tested by the key's presence, not by its value, and the minimum is
        // only raised to the start of today, never lowered.
        if (getArguments() != null && getArguments().containsKey(KEY_ONLY_FUTURE_DATE) &&
            dialog.getDatePicker().getMinDate() < minimalDate.getTimeInMillis())
            dialog.getDatePicker().setMinDate(minimalDate.getTimeInMillis());
        return dialog;
    }

    @Override
    public void onDateSet(DatePicker datePicker, int year, int month, int day) {
        // Updates the same calendar object in place and keeps its time-of-day fields. The month is
        // zero-based in both the picker and Calendar, so it is copied unchanged.
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, month);
        calendar.set(Calendar.DAY_OF_MONTH, day);
        listener.onDateChosen(calendar);
    }

    public interface OnDateChosenListener {
        void onDateChosen(Calendar chosenDate);
    }

}
