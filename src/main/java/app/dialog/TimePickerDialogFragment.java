/*
 * Shows a picker for 0 to 8 hours and quarter-hour minutes, seeded from an "H:M" string, that
 * returns a float when OK is pressed. onCreateDialog parses the argument string for both wheels.
 * The OK handler adds the hours to the minute index times CountryData.ratio and passes the result
 * to the listener, if one is set.
 */
package app.dialog;

import androidx.fragment.app.DialogFragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.NumberPicker;

import com.leeloostore.R;

import app.util.CountryData;

public class TimePickerDialogFragment extends DialogFragment {
    public interface TimePickListener {
        void onPicked(float newVal);
    }

    public TimePickListener listener;

    public static TimePickerDialogFragment newInstance(String time) {
        TimePickerDialogFragment f = new TimePickerDialogFragment();

        Bundle args = new Bundle();
        args.putString("time", time);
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
        // Nine labels match the 0 to 8 range set on the wheel below, one label per position.
        String[] labels = new String[9];
        for (int i = 0; i < labels.length; i++) {
            labels[i] = getString(R.string.hour_template, i);
        }

        hours.setMinValue(0);
        hours.setMaxValue(8);

        String time = getArguments().getString("time");
        int hoursValue = 0;
        // A null or empty time starts both wheels at zero; otherwise the text before the first
        // colon must parse as an integer.
        if (time != null && !time.isEmpty()) {
            hoursValue = Integer.parseInt(time.split(":")[0]);
        }
        hours.setValue(hoursValue);
        hours.setDisplayedValues(labels);

        final NumberPicker minutes = (NumberPicker) dialogView.findViewById(R.id.custom_time_picker_minutes);
        String[] minsLabels = new String[] {
                getString(R.string.minutes_template, 0),
                getString(R.string.minutes_template, 15),
                getString(R.string.minutes_template, 30),
                getString(R.string.minutes_template, 45)
        };

        minutes.setMaxValue(3);
        minutes.setMinValue(0);
        minutes.setDisplayedValues(minsLabels);

        String time2 = getArguments().getString("time");
        int minutesValue = 0;
        if (time2 != null && !time2.isEmpty()) {
            // A non-empty time needs a colon for this index to exist; minutes that fail to parse
            // count as 0.
            String minsStr = time2.split(":")[1];
            try {
                minutesValue = Integer.parseInt(minsStr);
            } catch (Exception exc) {}
            // Rounds down to a quarter index: "2:40" gives 40 / 15 = 2, which is shown as the
            // 30-minute label.
            minutesValue /= 15;
        }
        minutes.setValue(minutesValue);

        builder.setTitle(R.string.new_session_time_picker_alert_title);

        // Set the layout for the dialog
        builder.setView(dialogView)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        int hoursValue = hours.getValue();
                        int minutesValue = minutes.getValue();
                        // Same encoding as CustomTimePickerDialogFragment.getSelectedTime: picking
                        // 2 hours and the third minute label gives 2 + 2 × ratio.
                        float time = hoursValue + minutesValue * CountryData.ratio;
                        if (listener != null) {
                            listener.onPicked(time);
                        }
                        dialog.dismiss();
                    }
                });

        return builder.create();
    }
}
