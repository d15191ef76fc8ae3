/*
 * Edits the break inside a day's working intervals like BreakTimeActivity, but returns the edited
 * intervals to the caller instead of saving them. The intervals come in and go out under the same
 * extra key, and WorkSlots.BreakDetector supplies the existing break and the work range. The start
 * and end pickers open TimeChooseActivity with allowed slot indices, and onActivityResult writes
 * the picked slots into breakStart and breakEnd. Save returns two intervals around the break and
 * delete returns one interval covering the whole range, each with RESULT_OK before the screen
 * finishes.
 */
package ru.dalvetix.screens.work_time_break;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.leeloostore.R;

import java.util.ArrayList;

import app.salon.ui.BaseActivity;
import app.util.AppUtils;
import app.util.CountryData;

import ru.dalvetix.model.WeekDay;
import ru.dalvetix.model.WorkSlots;
import ru.dalvetix.screens.TimeChooseActivity;

public class BreakTimeSlotsActivity extends BaseActivity {

	/**
	 * Not final, and the same literal is written out in onCreate, the save result and
	 * startBreakTimeSlots, so all of these must stay equal.
	 */
	public static String EXTRA_WEEK_DAY = "BreakTimeSlotsActivity.EXTRA_WEEK_DAY";

	public ArrayList<WeekDay> weekDays;

	public View startTimeContainer;
	public View endTimeContainer;
	public TextView startTimeView;
	public TextView endTimeView;
	public View deleteButton;
	public WorkSlots.BreakDetector breakDetector;

	/**
	 * Slot indices of the break; 0 means not picked.
	 */
	public int breakStart;
	public int breakEnd;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setActionBarTitle(getString(R.string.new_session_non_working_time_edit_title));
		weekDays = getIntent().getParcelableArrayListExtra("BreakTimeSlotsActivity.EXTRA_WEEK_DAY");
		breakDetector = new WorkSlots.BreakDetector(weekDays);

		setContentView(R.layout.activity_break_time);
		startTimeContainer = findViewById(R.id.ll_start_time);
		endTimeContainer = findViewById(R.id.ll_end_time);
		startTimeView = findViewById(R.id.start_time);
		endTimeView = findViewById(R.id.end_time);
		deleteButton = findView(R.id.break_delete);

		startTimeView.setOnClickListener(timeClickListener);
		endTimeView.setOnClickListener(timeClickListener);
		startTimeContainer.setOnClickListener(timeClickListener);
		endTimeContainer.setOnClickListener(timeClickListener);

		deleteButton.setOnClickListener(timeClickListener);

		// Delete is shown only when a break already exists.
		deleteButton.setVisibility(breakDetector.findFirstBreak() == null ? View.GONE : View.VISIBLE);

		WeekDay workHours = breakDetector.findFirstBreak();
		if (workHours != null) {
			breakStart = workHours.start;
			breakEnd = workHours.end;
			startTimeView.setText(AppUtils.formatTime(breakStart));
			endTimeView.setText(AppUtils.formatTime(breakEnd));
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				onBackPressed();
				break;
			case R.id.action_save:
					// Both bounds must be non-zero; for example, range [18, 36] with a break from
					// 24 to 27 returns intervals 18–24 and 27–36.
					if (breakEnd > 0 && breakStart > 0) {
						ArrayList<WeekDay> weekDays = new ArrayList<>();
						weekDays.clear();

						int[] hours = breakDetector.getWorkRange();
						weekDays.add(new WeekDay(hours[0], breakStart));
						weekDays.add(new WeekDay(breakEnd, hours[1]));
						Intent result = new Intent();
						result.putExtra("BreakTimeSlotsActivity.EXTRA_WEEK_DAY", weekDays);
						setResult(Activity.RESULT_OK, result);
						finish();
					} else {
						AppUtils.showToast(this, R.string.registration_toast_text_empty);
					}

				break;
		}
		return super.onOptionsItemSelected(item);
	}

	public View.OnClickListener timeClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			Intent intent;
			switch (view.getId()) {
				case R.id.end_time:
				case R.id.ll_end_time:
					intent = new Intent(BreakTimeSlotsActivity.this, TimeChooseActivity.class);
					intent.putExtra("type_work_slot", true);
					// start slot choose type
					intent.putExtra("time_choose_type", 0);
					intent.putExtra("TimeChooseActivity.EXTRA_HIDE_DAYOFF", true);

					int[] range = breakDetector.getWorkRange();
					// A work range shorter than two slots leaves no room for a break.
					if (range[1] - range[0] < 2) {
						AppUtils.showToast(BreakTimeSlotsActivity.this, R.string.no_time_to_assign_break);
						return; //free slots array is empty
					}
					int min = range[0];
					int max = range[1];
					if (breakStart > 0) min = breakStart;
					ArrayList<Integer> slots = new ArrayList<>(max - min);
					// End candidates run from min + 1 to max − 2; with range [18, 36] and
					// breakStart 24, that is 25 through 34.
					for (int i = min + 1; i < max - 1; i++) {
						slots.add(i);  //TODO что за магическое число 1?
					}

					intent.putExtra("free_slots", slots);
					startActivityForResult(intent, 2253);
					break;

				case R.id.start_time:
				case R.id.ll_start_time:
					intent = new Intent(BreakTimeSlotsActivity.this, TimeChooseActivity.class);
					intent.putExtra("type_work_slot", true);
					// start slot choose type
					intent.putExtra("time_choose_type", 0);
					intent.putExtra("TimeChooseActivity.EXTRA_HIDE_DAYOFF", true);
					int[] startRange = breakDetector.getWorkRange();
					if (startRange[1] - startRange[0] < 2) {
						AppUtils.showToast(BreakTimeSlotsActivity.this, R.string.no_time_to_assign_break);
						return; //free slots array is empty
					}
					int minStart = startRange[0];
					int maxStart = startRange[1];
					// A picked end caps the start list; for example, range [18, 36] with breakEnd
					// 30 offers 19 through 29.
					if (breakEnd > 0) maxStart = breakEnd;
					ArrayList<Integer> startSlots = new ArrayList<>(maxStart - minStart);
					for (int i = minStart + 1; i < maxStart; i++) {
						startSlots.add(i);
					}
					intent.putExtra("free_slots", startSlots);
					startActivityForResult(intent, 7528);
					break;
				case R.id.break_delete:

					// Deleting drops the break, so the caller receives one interval from the range
					// start to the range end.
					ArrayList<WeekDay> weekDays = new ArrayList<>();
					int[] hours = breakDetector.getWorkRange();
					weekDays.add(new WeekDay(hours[0], hours[1]));
					Intent result = new Intent();
					result.putExtra(EXTRA_WEEK_DAY, weekDays);
					setResult(Activity.RESULT_OK, result);
					finish();
					break;
			}
		}
	};

	/**
	 * One day's intervals go in under the EXTRA_WEEK_DAY literal, and the result comes back under
	 * requestCode.
	 */
	public static void startBreakTimeSlots(Activity activity, ArrayList<WeekDay> weekDays, int requestCode) {
		Intent intent = new Intent(activity, BreakTimeSlotsActivity.class);
		intent.putParcelableArrayListExtra("BreakTimeSlotsActivity.EXTRA_WEEK_DAY", weekDays);
		activity.startActivityForResult(intent, requestCode);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
				case 7528:
					// Rounding the time over ratio gives back the slot index; a missing time gives
					// 0, which reads as not set.
					breakStart = Math.round(data.getFloatExtra("time", 0) / CountryData.ratio);
					startTimeView.setText(AppUtils.formatTime(breakStart));
					break;
				case 2253:
					breakEnd = Math.round(data.getFloatExtra("time", 0) / CountryData.ratio);
					endTimeView.setText(AppUtils.formatTime(breakEnd));
					break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// edit_session supplies the action_save item.
		getMenuInflater().inflate(R.menu.edit_session, menu);
		return super.onCreateOptionsMenu(menu);
	}


}
