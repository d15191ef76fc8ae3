/*
 * Lets the user choose a day offset before or after a reference day and an hour for a dispatch
 * notice, editing the DispatchPeriod passed in the intent. onCreate turns the period's interval
 * bounds into a signed day range and labels each picker slot as before, on time or after. It
 * stores minDays so that the save handler can turn a picker index back into a signed day count.
 * Saving writes that count into noticeInterval as a magnitude and a sign, sets the hour and
 * returns the period with RESULT_OK.
 */
package ru.dalvetix.screens.marketing.template_edit.controllers.time.choosers;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.NumberPicker;

import com.leeloostore.R;

import java.util.Calendar;

import app.salon.ui.BaseActivity;
import app.marketing.dispatch.model.DispatchPeriod;
import app.util.AppUtils;
import app.util.IsoDuration;

public class PresetDateIntervalTimeSelectionActivity extends BaseActivity {

  public DispatchPeriod period;

  public NumberPicker daysPicker;
  public NumberPicker hoursPicker;

  /**
   * Picker slot i stands for the signed day count minDays + i; onCreate sets these fields and
   * onOptionsItemSelected reads minDays back.
   */
  public int maxDays;
  public int minDays;
  public int selectedDayIndex;
  public int dayRange;

  public static void start(Activity activity, DispatchPeriod period, int requestCode) {
    Intent intent = new Intent(activity, PresetDateIntervalTimeSelectionActivity.class);
    intent.putExtra("BeforeDaysSelectionActivity.EXTRA_PERIOD", period);
    activity.startActivityForResult(intent, requestCode);
  }

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setActionBarTitle(getString(R.string.marketing_time));
    setContentView(R.layout.activity_preset_day_interval_selection);

    period = getIntent().getParcelableExtra("BeforeDaysSelectionActivity.EXTRA_PERIOD");

    daysPicker = findView(R.id.picker_days);
    hoursPicker = findView(R.id.picker_hours);

    final Calendar currentDate = AppUtils.startOfDay(Calendar.getInstance());
    currentDate.set(Calendar.YEAR, 2020);
    currentDate.set(Calendar.MONTH, Calendar.JUNE);
    final Calendar minDate = period.intervalFrom.addTo(currentDate);
    final Calendar maxDate = period.intervalTo.addTo(currentDate);
    // Both bounds are clamped to at most 182 days either way; if minDate falls 10 days before
    // currentDate, daysBetween returns 10 and minDays becomes -10.
    minDays = Math.max(-daysBetween(minDate, currentDate), -182);
    maxDays = Math.min(daysBetween(currentDate, maxDate), 182);
    dayRange = maxDays - minDays;
    // The stored offset is clamped into the range and shifted to an index: with minDays -10,
    // maxDays 5 and a stored -3 days, the index is 7 out of dayRange 15, so there are 16 labels.
    selectedDayIndex = Math.min(maxDays, Math.max(minDays, period.noticeInterval.getDays())) - minDays;

    final String[] daysValues = new String[dayRange + 1];
    for (int i = 0; i <= dayRange; i++) {
      final int days = minDays + i;
      if (days < 0) {
        daysValues[i] = AppUtils.formatDays(this, R.string.marketing_time_before_days, Math.abs(days));
      } else if (days > 0) {
        daysValues[i] = AppUtils.formatDays(this, R.string.marketing_time_after_days, Math.abs(days));
      } else {
        daysValues[i] = getString(R.string.marketing_time_in_time);
      }

    }

    if (minDays == 0 && maxDays == 0) {
      findView(R.id.layout_days).setVisibility(View.GONE);
    } else {
      daysPicker.setMinValue(0);
      daysPicker.setMaxValue(dayRange);
      daysPicker.setValue(selectedDayIndex);
      daysPicker.setDisplayedValues(daysValues);
    }


    final String[] values = new String[24];
    for (int i = 0; i < values.length; i++) {
      values[i] = getString(R.string.marketing_time_before_time_exact, AppUtils.formatTime(i * 4));
    }

    int hours = period.noticeAt.hours;

    hoursPicker.setMinValue(0);
    hoursPicker.setMaxValue(23);
    hoursPicker.setValue(hours);
    hoursPicker.setDisplayedValues(values);
  }


  @Override public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(R.menu.edit_session, menu);
    return super.onCreateOptionsMenu(menu);
  }

  @Override public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case android.R.id.home:
        finish();
        break;

      case R.id.action_save:
        IsoDuration duration = period.noticeInterval;
        // Reverses the index mapping: index 7 with minDays -10 gives -3, which is saved as value 3
        // with positive false, while index 10 gives 0 and is saved as positive.
        final int value = minDays + daysPicker.getValue();
        duration.value = Math.abs(value);
        duration.positive = value >= 0;
        period.noticeAt.hours = hoursPicker.getValue();
        Intent data = new Intent();
        data.putExtra("BeforeDaysSelectionActivity.EXTRA_PERIOD", period);
        setResult(RESULT_OK, data);
        finish();
        break;
    }

    return super.onOptionsItemSelected(item);
  }

  public static int daysBetween(final Calendar start, final Calendar end) {
    final Calendar startOfDay = AppUtils.startOfDay(start);
    final Calendar endOfDay = AppUtils.startOfDay(end);
    // Both calendars are truncated to the start of their day, and the millisecond difference is
    // divided by one day and rounded down.
    return (int) Math.floor((endOfDay.getTimeInMillis() - startOfDay.getTimeInMillis()) / (24.0 * 60 * 60 * 1000));
  }
}
