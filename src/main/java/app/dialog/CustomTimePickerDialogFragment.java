/*
 * Shows a two-wheel time picker: an hours wheel and a quarter-hour minutes wheel, with values
 * scaled by CountryData.ratio. newInstance stores the start time and the allowed bounds as integer
 * arguments. onCreateDialog turns these into wheel positions with toPickerValue, and
 * getSelectedTime reads the wheels back as hours plus quarter index times ratio. Whenever a wheel
 * moves, the selection is divided back by ratio, and the OK button is enabled only while it lies
 * inside the bounds. Pressing OK passes the scaled selection to the listener, if one is set.
 */
package app.dialog;

import androidx.fragment.app.DialogFragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.NumberPicker;

import com.leeloostore.R;

import app.util.CountryData;

public class CustomTimePickerDialogFragment extends DialogFragment {

    public interface TimeSelectListener {
        void onSelected(float time);
    }
    /**
     * Optional; when it is null, OK only dismisses the dialog.
     */
    public TimeSelectListener listener;
    /**
     * Assigned only once the dialog is shown; the wheel change listener reads it to enable or
     * disable OK.
     */
    public Button okButton;

    /**
     * The values go into fragment arguments so they are read again if the fragment is recreated.
     * min and max also set the hours wheel range, truncated after scaling.
     */
    public static CustomTimePickerDialogFragment newInstance(int min, int max, int time) {
        CustomTimePickerDialogFragment f = new CustomTimePickerDialogFragment();

        Bundle args = new Bundle();
        args.putInt("time", time);
        args.putInt("time_min", min);
        args.putInt("time_max", max);
        f.setArguments(args);

        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Get the layout inflater
        LayoutInflater inflater = getActivity().getLayoutInflater();
        final View dialogView = inflater.inflate(R.layout.custom_time_picker_dialog, null);

        final NumberPicker hours = (NumberPicker) dialogView.findViewById(R.id.custom_time_picker_hours);
        int time = getArguments().getInt("time");
        int timeMin = getArguments().getInt("time_min");
        int timeMax = getArguments().getInt("time_max");
        // The range is set before the value, so the starting hour is placed within the scaled
        // bounds.
        hours.setMinValue(toPickerValue(timeMin));
        hours.setMaxValue(toPickerValue(timeMax));
        hours.setValue(toPickerValue(time));

        final NumberPicker minutes = (NumberPicker) dialogView.findViewById(R.id.custom_time_picker_minutes);
        String[] minsLabels = {
                "00",
                "15",
                "30",
                "45"
        };

        minutes.setMaxValue(3);
        minutes.setMinValue(0);
        minutes.setDisplayedValues(minsLabels);

        // Takes the fractional part of the scaled time, divides it by ratio and truncates it. This
        // matches the getSelectedTime encoding of minute index times ratio.
        float timeF = (float) time * CountryData.ratio;
        int minutesValue = (int) ((timeF - (int) timeF) / CountryData.ratio);
        minutes.setValue(minutesValue);

        builder.setTitle(R.string.new_session_time_picker_alert_title);

        // Set the layout for the dialog
        builder.setView(dialogView)
               .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                   @Override
                   public void onClick(DialogInterface dialog, int which) {
                       if (listener != null) {
                           listener.onSelected(getSelectedTime(CustomTimePickerDialogFragment.this));
                       }
                       dialog.dismiss();
                   }
               });

        final AlertDialog dlg = builder.create();
        dlg.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                okButton = dlg.getButton(DialogInterface.BUTTON_POSITIVE);
            }
        });

        NumberPicker.OnValueChangeListener changeListener = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                // Divides the selection back to the argument scale and truncates it before
                // comparing it with the inclusive bounds.
                int time = (int) (getSelectedTime(CustomTimePickerDialogFragment.this) / CountryData.ratio);
                if (time >= getArguments().getInt("time_min") && time <= getArguments().getInt("time_max")) {
                    okButton.setEnabled(true);
                } else {
                    okButton.setEnabled(false);
                }
            }
        };

        hours.setOnValueChangedListener(changeListener);
        minutes.setOnValueChangedListener(changeListener);

        return dlg;
    }


    public static float getSelectedTime(CustomTimePickerDialogFragment dialogFragment) {
        // Before the dialog exists, returns the starting time in scaled form, without the
        // truncation toPickerValue applies.
        if (dialogFragment.getDialog() == null) {
            return dialogFragment.getArguments().getInt("time") * CountryData.ratio;
        }
        int hoursValue = ((NumberPicker) dialogFragment.getDialog().findViewById(R.id.custom_time_picker_hours)).getValue();
        int minutesValue = ((NumberPicker) dialogFragment.getDialog().findViewById(R.id.custom_time_picker_minutes)).getValue();
        return hoursValue + minutesValue * CountryData.ratio;

    }

    /**
     * Scales an argument value by ratio and truncates it to a whole wheel position.
     */
    public int toPickerValue(int time) {
        return (int) (time * CountryData.ratio);
    }
}
