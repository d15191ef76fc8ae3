/*
 * Dialog that edits a service's duration, which is stored as fractional hours. One picker offers 0
 * to 8 hours and the other offers four minute slots labelled 0, 15, 30 and 45, where each slot
 * stands for one CountryData.ratio of an hour. Save adds the two back together and returns the
 * result only if it is positive.
 */
package app.registration.service.edit;

import android.os.Bundle;
import android.view.View;
import android.widget.NumberPicker;

import com.leeloostore.R;

import app.util.CountryData;

public class DurationEditFragment extends ServiceFieldEditFragment {

    @Override
    public int getLayoutId() {
        return R.layout.fragment_reg_edit_service_duration;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final NumberPicker np_hours = (NumberPicker) view.findViewById(R.id.custom_time_picker_hours);
        final String[] nums_hours = new String[9];
        for (int i = 0; i < nums_hours.length; i++)
            nums_hours[i] = getString(R.string.hour_template, i);
        np_hours.setMinValue(0);
        np_hours.setMaxValue(nums_hours.length - 1);
        np_hours.setDisplayedValues(nums_hours);
        // The hours row is chosen from the whole hours of the current duration, so any duration
        // from 2 up to just under 3 selects row 2.
        np_hours.setValue((int) Math.floor(service.duration));

        final NumberPicker np_mins = (NumberPicker) view.findViewById(R.id.custom_time_picker_minutes);
        final String[] nums_minutes = new String[]{
                getString(R.string.minutes_template, 0),
                getString(R.string.minutes_template, 15),
                getString(R.string.minutes_template, 30),
                getString(R.string.minutes_template, 45),
        };
        np_mins.setMaxValue(nums_minutes.length - 1);
        np_mins.setMinValue(0);
        np_mins.setDisplayedValues(nums_minutes);
        // The fraction left after the whole hours is divided by ratio and rounded to give the
        // minutes slot; a duration of 1 + 2 × ratio opens on slot 2, the 30 label.
        np_mins.setValue(Math.round((service.duration - (int) Math.floor(service.duration)) / CountryData.ratio));
        // listener
        view.findViewById(R.id.save).setOnClickListener(v -> {
            float hours = np_hours.getValue();
            float mins = np_mins.getValue() * CountryData.ratio;
            float result = hours + mins;
            // With 0 hours and slot 0 the total is 0, so nothing is saved and the dialog stays
            // open.
            if (result > 0) {
                service.duration = result;
                returnResult();
            }
        });
    }
}
