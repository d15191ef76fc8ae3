/*
 * Lets the user pick how many days ahead and at which hour a dispatch notice goes out, editing a
 * DispatchPeriod passed in through the intent and returning it as the activity result. start()
 * packs the period under a string key, onCreate reads it back under the same key and loads both
 * pickers from it, and the save menu item writes the picker values into the period and finishes
 * with RESULT_OK.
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

import app.salon.ui.BaseActivity;
import app.marketing.dispatch.model.DispatchPeriod;

public class BeforeDaysHoursSelectionActivity extends BaseActivity {

  public DispatchPeriod period;

  public NumberPicker daysPicker;
  public NumberPicker hoursPicker;

  /**
   * Launches for a result; the caller receives the edited period in onActivityResult under the
   * same extra key.
   */
  public static void start(Activity activity, DispatchPeriod period, int requestCode) {
    Intent intent = new Intent(activity, BeforeDaysHoursSelectionActivity.class);
    intent.putExtra("BeforeDaysSelectionActivity.EXTRA_PERIOD", period);
    activity.startActivityForResult(intent, requestCode);
  }

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setActionBarTitle(getString(R.string.marketing_time));
    setContentView(R.layout.activity_before_days_selection);

    period = getIntent().getParcelableExtra("BeforeDaysSelectionActivity.EXTRA_PERIOD");

    daysPicker = findView(R.id.picker_days);
    hoursPicker = findView(R.id.picker_hours);

    int minDays = period.intervalFrom.getValue();
    int maxDays = period.intervalTo.getValue();
    int daysBefore = period.noticeInterval.getValue();

    // When both interval bounds are zero the day picker row is hidden and its range and value are
    // never set, yet saving still copies that picker's value into noticeInterval.
    if (minDays == 0 && maxDays == 0) {
      findView(R.id.layout_days).setVisibility(View.GONE);
    } else {
      daysPicker.setMinValue(minDays);
      daysPicker.setMaxValue(maxDays);
      daysPicker.setValue(daysBefore);
    }

    // The hour picker index equals the hour itself, so slot i shows i o'clock; for example, index
    // 9 shows 9:00.
    int hours = period.noticeAt.hours;
    String[] values = new String[] {
        "00:00", "1:00", "2:00", "3:00", "4:00", "5:00", "6:00", "7:00", "8:00", "9:00",
        "10:00", "11:00", "12:00", "13:00", "14:00", "15:00", "16:00", "17:00", "18:00",
        "19:00", "20:00", "21:00", "22:00", "23:00"
    };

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
        period.noticeInterval.value = daysPicker.getValue();
        period.noticeAt.hours = hoursPicker.getValue();
        Intent data = new Intent();
        data.putExtra("BeforeDaysSelectionActivity.EXTRA_PERIOD", period);
        setResult(RESULT_OK, data);
        finish();
        break;
    }

    return super.onOptionsItemSelected(item);
  }
}
