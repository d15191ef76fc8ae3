/*
 * Edits the break inside one weekday's working hours and saves the result to the server for the
 * current employee. onCreate takes the day's intervals and its index from the intent, lets
 * WorkSlots.BreakDetector find the first break and the work range, and shows the break bounds.
 * Tapping a bound opens TimeChooseActivity with a list of allowed slot indices, and
 * onActivityResult uses the request code to store the picked time in breakStart or breakEnd.
 * Saving splits the work range into two intervals around the break. Deleting replaces the day with
 * one interval spanning the whole range and then also saves the public slots.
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

import app.api.callbacks.RequestManager;
import app.salon.ui.BaseActivity;
import app.worktime.slots.FixedSlotsCallback;
import app.worktime.slots.WorkSlotsCallback;
import app.util.AppUtils;
import app.util.CountryData;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import ru.dalvetix.model.GlobalData;
import ru.dalvetix.model.Master;
import ru.dalvetix.model.WeekDay;
import ru.dalvetix.model.WorkSlots;
import ru.dalvetix.screens.TimeChooseActivity;

public class BreakTimeActivity extends BaseActivity {

	public static final String EXTRA_WEEK_DAY = "BreakTimeActivity.EXTRA_WEEK_DAY";
	/**
	 * Read with a default of 0 when the extra is absent.
	 */
	private static final String EXTRA_WEEK_DAY_INDEX = "BreakTimeActivity.EXTRA_WEEK_DAY_INDEX";

	public ArrayList<WeekDay> weekDays;

	public View startTimeContainer;
	public View endTimeContainer;
	public TextView startTimeView;
	public TextView endTimeView;
	public View deleteButton;
	/**
	 * Built once from weekDays in onCreate; it supplies the first break and the work range as slot
	 * indices.
	 */
	public WorkSlots.BreakDetector breakDetector;
	public int weekDayIndex;

	/**
	 * Slot indices of the break; 0 means not set, both for the save check and for narrowing the
	 * picker lists.
	 */
	public int breakStart;
	public int breakEnd;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setActionBarTitle(getString(R.string.new_session_non_working_time_edit_title));
		weekDayIndex = getIntent().getIntExtra(EXTRA_WEEK_DAY_INDEX, 0);
		weekDays = getIntent().getParcelableArrayListExtra(EXTRA_WEEK_DAY);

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

		// The delete button is offered only when the day already has a break.
		deleteButton.setVisibility(breakDetector.findFirstBreak() == null ? View.GONE : View.VISIBLE);

		WeekDay workHours = breakDetector.findFirstBreak();
		// With no break, both bounds stay 0 and their views keep the layout's text.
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
				if (isOffline()) {
					// Both bounds must be set; 0 counts as unset, so a break at slot 0 cannot be
					// saved.
					if (breakEnd > 0 && breakStart > 0) {
						Master master = GlobalData.getInstance().getCurrentEmployee();
						ArrayList<WeekDay> currentDay = master.workSlots.getDayList(weekDayIndex);
						// The list from getDayList is cleared and refilled with the day split
						// around the break before master.workSlots is sent; for example, work
						// range [18, 36] with a break from 24 to 27 gives intervals 18–24 and
						// 27–36.
						currentDay.clear();

						int[] hours = breakDetector.getWorkRange();
						currentDay.add(new WeekDay(hours[0], breakStart));
						currentDay.add(new WeekDay(breakEnd, hours[1]));
						RequestManager.getInstance().saveCurrentWorkSlots(master.workSlots, new WorkSlotsCallback(this, master));
					} else {
						AppUtils.showToast(this, R.string.registration_toast_text_empty);
					}
				} else {
					AppUtils.showLongToast(this, R.string.available_online_only);
				}
				break;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * One listener serves both bound views, their containers and the delete button, and dispatches
	 * on view id; request codes 2253 and 7528 match the cases in onActivityResult.
	 */
	public View.OnClickListener timeClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			Intent intent;
			switch (view.getId()) {
				case R.id.end_time:
				case R.id.ll_end_time:
					intent = new Intent(BreakTimeActivity.this, TimeChooseActivity.class);
					intent.putExtra("type_work_slot", true);
					// start slot choose type
					intent.putExtra("time_choose_type", 0);
					intent.putExtra("TimeChooseActivity.EXTRA_HIDE_DAYOFF", true);

					int[] range = breakDetector.getWorkRange();
					// A work range shorter than two slots leaves no room for a break.
					if (range[1] - range[0] < 2) {
						AppUtils.showToast(BreakTimeActivity.this, R.string.no_time_to_assign_break);
						return; //free slots array is empty
					}
					int min = range[0];
					int max = range[1];
					if (breakStart > 0) min = breakStart;
					ArrayList<Integer> slots = new ArrayList<>(max - min);
					// End candidates run from min + 1 to max − 2; for example, range [18, 36] with
					// breakStart 24 gives 25 through 34.
					for (int i = min + 1; i < max - 1; i++) {
						slots.add(i);  //TODO что за магическое число 1?
					}

					intent.putExtra("free_slots", slots);
					startActivityForResult(intent, 2253);
					break;

				case R.id.start_time:
				case R.id.ll_start_time:
					intent = new Intent(BreakTimeActivity.this, TimeChooseActivity.class);
					intent.putExtra("type_work_slot", true);
					// start slot choose type
					intent.putExtra("time_choose_type", 0);
					intent.putExtra("TimeChooseActivity.EXTRA_HIDE_DAYOFF", true);
					int[] startRange = breakDetector.getWorkRange();
					if (startRange[1] - startRange[0] < 2) {
						AppUtils.showToast(BreakTimeActivity.this, R.string.no_time_to_assign_break);
						return; //free slots array is empty
					}
					int minStart = startRange[0];
					int maxStart = startRange[1];
					// A chosen end caps the start list, so the start stays before it.
					if (breakEnd > 0) maxStart = breakEnd;
					ArrayList<Integer> startSlots = new ArrayList<>(maxStart - minStart);
					// Example: range [18, 36] with breakEnd 30 gives 19 through 29.
					for (int i = minStart + 1; i < maxStart; i++) {
						startSlots.add(i);
					}
					intent.putExtra("free_slots", startSlots);
					startActivityForResult(intent, 7528);
					break;
				case R.id.break_delete:
					Master master = GlobalData.getInstance().getCurrentEmployee();
					ArrayList<WeekDay> currentDay = master.workSlots.getDayList(weekDayIndex);

					int[] hours = breakDetector.getWorkRange();
					// The day's intervals are replaced by the full work range without a break.
					// After the save, master.workSlots is replaced by the returned slots before
					// the public fields are sent.
					currentDay.clear();
					currentDay.add(new WeekDay(hours[0], hours[1]));
					RequestManager.getInstance().saveCurrentWorkSlots(master.workSlots, new Callback() {
						@Override
						public void success(Object result, Response response) {
							WorkSlots slots = (WorkSlots) result;
							master.workSlots = slots;
							RequestManager.getInstance().saveCurrentFixedSlots(master.public_work_slots, new FixedSlotsCallback(BreakTimeActivity.this, master));
						}

						@Override
						public void failure(RetrofitError error) {
						}
					});
					break;
			}
		}
	};

	/**
	 * Passes the weekday index and that day's intervals; the caller gets the result under
	 * requestCode.
	 */
	public static void startBreakTime(Activity activity, int weekDay, ArrayList<WeekDay> weekDays, int requestCode) {
		Intent intent = new Intent(activity, BreakTimeActivity.class);
		intent.putExtra(EXTRA_WEEK_DAY_INDEX, weekDay);
		intent.putParcelableArrayListExtra(EXTRA_WEEK_DAY, weekDays);
		activity.startActivityForResult(intent, requestCode);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled picker leaves both bounds unchanged.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
				case 7528:
					// Dividing by ratio and rounding turns the time back into a slot index, and
					// rounding absorbs float error, so a time a hair under 25 × ratio still gives
					// 25; a missing time gives 0, which reads as unset.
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
		// edit_session supplies the action_save item handled in onOptionsItemSelected.
		getMenuInflater().inflate(R.menu.edit_session, menu);
		return super.onCreateOptionsMenu(menu);
	}


}
