/*
 * Lets the user choose a start date and an end date, and returns both as epoch milliseconds.
 * Tapping either label records in editingEnd which bound is being edited, then opens a
 * DatePickerFragment set to that bound or to today. onDateChosen stores the picked date into that
 * bound and refreshes both labels. The save item returns a result only when both dates are set.
 */
package ru.dalvetix.screens.reports.visitors;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.leeloostore.R;

import java.util.Calendar;
import java.util.Date;

import app.salon.ui.BaseActivity;
import app.ui.datepicker.DatePickerFragment;
import app.util.AppUtils;

public class IntervalSelectionActivity extends BaseActivity implements DatePickerFragment.OnDateChosenListener {

  public static final String EXTRA_START = "IntervalSelectionActivity.EXTRA_START";
  public static final String EXTRA_END = "IntervalSelectionActivity.EXTRA_END";
  public static final String EXTRA_TITLE = "IntervalSelectionActivity.EXTRA_TITLE";

  public Date startDate;
  public Date endDate;
  /**
   * Set by timeClickListener just before the picker opens, and read by onDateChosen to decide
   * which bound the chosen date replaces.
   */
  public boolean editingEnd = false;
  public View startLayout;
  public View endLayout;
  public TextView startView;
  public TextView endView;

  public static void startFromActivity(Activity activity, String title, Date start, Date end, int requestCode) {
    Intent intent = new Intent(activity, IntervalSelectionActivity.class);
    // The end date is read only when start is not null. Callers that pass a start must therefore
    // pass a non-null end as well.
    if (null != start) {
      intent.putExtra(EXTRA_START, start.getTime());
      intent.putExtra(EXTRA_END, end.getTime());
    }
    intent.putExtra(EXTRA_TITLE, title);
    activity.startActivityForResult(intent, requestCode);
  }

  /**
   * Same extras as startFromActivity, but the result goes to the fragment's onActivityResult.
   */
  public static void startFromFragment(Fragment fragment, String title, Date start, Date end, int requestCode) {
    Intent intent = new Intent(fragment.getActivity(), IntervalSelectionActivity.class);
    if (null != start) {
      intent.putExtra(EXTRA_START, start.getTime());
      intent.putExtra(EXTRA_END, end.getTime());
    }
    intent.putExtra(EXTRA_TITLE, title);
    fragment.startActivityForResult(intent, requestCode);
  }

  @Override
  public void onDateChosen(Calendar calendar) {
    // The picker's Calendar is turned into a Date, so the stored bound takes the time of day that
    // the Calendar carries.
    boolean isEnd = editingEnd;
    Date newDate = calendar.getTime();
    if (isEnd) {
      endDate = newDate;
    } else {
      startDate = newDate;
    }
    updateLabels();
  }

  /**
   * A null bound shows as an empty label, which is the case before any date is chosen without
   * extras.
   */
  public final void updateLabels() {
    if (startDate != null) {
      startView.setText(AppUtils.formatDate(startDate));
    } else {
      startView.setText("");
    }
    if (endDate != null) {
      endView.setText(AppUtils.formatDate(endDate));
    } else {
      endView.setText("");
    }
  }

  public View.OnClickListener timeClickListener = new View
    .OnClickListener() {

    @Override
    public void onClick(View v) {
      Date currentDate;
      Calendar calendar = Calendar.getInstance();
      // Both the row layout and its text view open the picker for the same bound. Any other view
      // returns without showing a dialog.
      switch (v.getId()) {
        case R.id.ll_start_time:
        case R.id.start_time:
          editingEnd = false;
          // An unset bound starts the picker at the current date.
          currentDate = (startDate == null) ? new Date() : startDate;
          break;
        case R.id.end_time:
        case R.id.ll_end_time:
          editingEnd = true;
          currentDate = (endDate == null) ? new Date() : endDate;
          break;
        default:
          return;
      }
      calendar.setTime(currentDate);
      DatePickerFragment dialog = DatePickerFragment.newInstance(calendar, false);
      dialog.show(getSupportFragmentManager(), "picker");
    }
  };

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    logScreenStart();
    setActionBarTitle(getIntent().getStringExtra(EXTRA_TITLE));
    setContentView(R.layout.activity_action_interval);

    findViewById(R.id.interval_caption).setVisibility(View.GONE);

    startLayout = findViewById(R.id.ll_start_time);
    endLayout = findViewById(R.id.ll_end_time);
    startView = findViewById(R.id.start_time);
    endView = findViewById(R.id.end_time);

    startView.setOnClickListener(timeClickListener);
    endView.setOnClickListener(timeClickListener);
    startLayout.setOnClickListener(timeClickListener);
    endLayout.setOnClickListener(timeClickListener);

    Intent intent = getIntent();

    // Both dates are restored only when both extras are present. Otherwise they stay null until
    // the user picks them.
    if (intent.hasExtra(EXTRA_END) && intent.hasExtra(EXTRA_START)) {
      startDate = new Date(intent.getLongExtra(EXTRA_START, 0));
      endDate = new Date(intent.getLongExtra(EXTRA_END, 0));
    }
    updateLabels();
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    MenuInflater inflater = getMenuInflater();
    inflater.inflate(R.menu.edit_session, menu);

    return super.onCreateOptionsMenu(menu);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case android.R.id.home:
        finish();
    }
    // Without both dates set, save does nothing and the screen stays open.
    if (item.getItemId() == R.id.action_save) {
      Intent intent = new Intent();
      if (startDate != null && endDate != null) {
        intent.putExtra(EXTRA_START, startDate.getTime());
        intent.putExtra(EXTRA_END, endDate.getTime());
        setResult(RESULT_OK, intent);
        finish();
      }
    }

    return super.onOptionsItemSelected(item);
  }

}
