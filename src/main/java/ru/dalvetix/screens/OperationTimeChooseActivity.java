/*
 * Shows the weekly work schedule of the current employee from GlobalData and applies edits
 * returned by the day pickers. onCreate builds the list with a header of action buttons and loads
 * the slots, fetching them from the server only when the employee has none cached. Every load or
 * edit rebuilds the WorkSlotsAdapter through refreshAdapter. onActivityResult treats the request
 * code as the day to edit, changes that day's intervals or fixed times, saves the master locally
 * and, depending on the employee helper's answer, posts the slots to the server. Choosing another
 * employee through EmployeeSelectionHelper swaps the current employee and reloads.
 */
package ru.dalvetix.screens;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.leeloostore.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import app.ui.adapter.WorkSlotsAdapter;
import app.api.callbacks.RequestManager;
import app.onboarding.CourseManager;
import app.salon.ui.BaseActivity;
import app.salon.ui.CurrentFixedSlotsCallback;
import app.salon.ui.MasterSlotsCallback;
import app.master.EmployeeSelectionHelper;
import app.util.CountryData;
import app.cache.master.MasterRangeCache;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import ru.dalvetix.model.GlobalData;
import ru.dalvetix.model.Master;
import ru.dalvetix.model.WeekDay;
import ru.dalvetix.model.WorkSlots;
import ru.dalvetix.screens.schedule.HolidaysActivity;

public class OperationTimeChooseActivity extends BaseActivity implements EmployeeSelectionHelper.SelectionListener {

	public WorkSlotsAdapter adapter;
	public ListView timeList;
	public EmployeeSelectionHelper optionsMenuHelper;
	public View headerView;
	/**
	 * The holidays and web-ordering screens open only after MasterRangeCache entries are cleared;
	 * sharing leaves the cache as it is.
	 */
	public View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()){
				case R.id.set_holidays:
					MasterRangeCache.getInstance().entries.clear();
					HolidaysActivity.start(OperationTimeChooseActivity.this);
					break;
				case R.id.share_schedule:
					ShareScheduleActivity.start(OperationTimeChooseActivity.this);
					break;
				case R.id.profile_online_ordering:
					MasterRangeCache.getInstance().entries.clear();
					SettingsMasterWebOrderingActivity.start(OperationTimeChooseActivity.this);
					break;
			}
		}
	};
	public View holidaysButton, shareButton;

	/**
	 * Builds a new adapter over the current employee's workSlots each time rather than updating
	 * the old one, then clears MasterRangeCache entries. A current employee must exist.
	 */
	public final void refreshAdapter() {
		adapter =  new WorkSlotsAdapter(this,GlobalData.getInstance().getCurrentEmployee().workSlots,true,WorkSlotsAdapter.DisplayMode.FULL) ;
		timeList.setAdapter(adapter);
		MasterRangeCache.getInstance().entries.clear();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Every result passes through the helper first so that employee picks are handled. Its
		// return value decides at the end whether the edited slots are posted to the server.
		boolean currentMaster = optionsMenuHelper.handleEmployeeResult(requestCode, resultCode, data);
		// Any OK result, from any request code, marks onboarding task 3 as done.
		if (resultCode == RESULT_OK)
			CourseManager.instance.completeTask(3,this);

		//обновление слотов
		if (requestCode == 4294 && resultCode == RESULT_OK) {
			// Request 4294 only redraws the list from the stored slots; no extras are read for it.
			refreshAdapter();

			return;
		}

		// A cancelled result, or one without extras, leaves the schedule untouched. From here on,
		// requestCode is used as the index of the day to edit.
		if (resultCode == RESULT_CANCELED || data == null || data.getExtras() == null)
			return;

		Bundle result = data.getExtras();

		boolean dayOff = result.getBoolean("day_off", false);
		// The chooser type arrives as an enum ordinal under "type_end" and defaults to FixedTime
		// when the key is absent.
		TimeChooseActivity.TimeChooseType type = TimeChooseActivity.TimeChooseType.values()[result.getInt("type_end",TimeChooseActivity.TimeChooseType.FixedTime.ordinal())];

		// The chosen time is in hours. The cases below divide it by CountryData.ratio and round to
		// a slot, e.g. 9.1 at a ratio of 0.25 gives 36.4, which rounds to 36.
		float time = result.getFloat("time", 0);

		Master master = GlobalData.getInstance().getCurrentEmployee();
		WorkSlots slots = master.workSlots;

		// Without loaded slots there is nothing to edit or save.
		if (slots == null)
			return;

		// Only a day that already has a first interval is edited. Otherwise the master is still
		// saved and the list is rebuilt unchanged.
		WeekDay wd = slots.getDayFirst(requestCode);

		if (wd != null){
			ArrayList<WeekDay> list = slots.getDayList(requestCode);

			//здесь вычисляем список свободных промежутков
			ArrayList<WeekDay> freeSlots = new ArrayList<>();


			if (!list.isEmpty() && (list.size() != 1 || list.get(0).start != 0 || list.get(0).end != 0)) {
				int sz = (int) (24f / CountryData.ratio) + 1;
				int occupied[] = new int[sz];

				//создаём значения
				for (WeekDay ww : list)
					for (int i = ww.start; i < ww.end; i++)
						occupied[i] = 1;

				for (int i = 0; i < sz; i++) {
					if (occupied[i] == 0) {
						WeekDay free = new WeekDay();
						free.start = i;
						for (; i < sz && occupied[i] == 0; i++);
						free.end = i;
						freeSlots.add(free);
					}
				}
			}else {
				freeSlots.add(new WeekDay(0,96));
			}


			// A day off replaces every interval of that day with one 0 to 0 entry, reusing the
			// first interval object.
			if (dayOff){
				slots.getDayList(requestCode).clear();

				wd.start = 0;

				wd.end = 0;

				slots.getDayList(requestCode).add(wd);
			} else {
				switch (type) {
					case StartSlot: // start of the working day chosen
						wd.start = Math.round(time / CountryData.ratio);
						// An end of 0 takes the country default end. Otherwise, an end earlier
						// than the new start is raised to match the start.
						if (wd.end == 0)
							wd.end = Math.round(CountryData.defaultEndTime / CountryData.ratio);
						else if (wd.end < wd.start)
							wd.end = wd.start;
						break;
					case EndSlot: // end of the working day chosen
						WeekDay work;
						if (list == null || list.isEmpty()) {
							work = new WeekDay(0, 0);
						} else {
							work = list.get(list.size() - 1);
						}

						// The new end is written to the day's last interval. A start of 0 there is
						// then replaced by the country default start.
						work.end = Math.round(time / CountryData.ratio);

						if (work.start == 0) {
							work.start = Math.round(CountryData.defaultStartTime / CountryData.ratio);
						}

						break;
					case FixedTime: // fixed times chosen
						// Fixed times arrive as a serialized list of hour values and are stored
						// per day in public_work_slots. They are dropped when that field is null.
						Serializable fixedTimeResult = result.getSerializable("fixed_time_result");

						if (fixedTimeResult instanceof ArrayList) {
							try {
								ArrayList<Float> fixedTimes = (ArrayList<Float>) fixedTimeResult;

								if (fixedTimes != null)
									if (master.public_work_slots != null)
										master.public_work_slots.setDaySlots(requestCode,fixedTimes);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						break;
				}
			}
		}

		// The day's WeekDay objects were changed in place, so this keeps the same object and
		// save() stores the edit.
		master.workSlots = slots;
		master.save();

		refreshAdapter();

		// Slots are posted to the server only when handleEmployeeResult returned false.
		if (!currentMaster){
			Master currMaster = GlobalData.getInstance().getCurrentEmployee();

			RequestManager.getInstance().saveCurrentWorkSlots(currMaster.workSlots, new MasterSlotsCallback(this,currMaster));
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		optionsMenuHelper = new EmployeeSelectionHelper(this,this);

		logScreenStart();
		setContentView(R.layout.activity_operation_time_choose);

		getActionBar();
		setActionBarTitle(getResources().getString(R.string.control_time_choose));

		holidaysButton = findViewById(R.id.set_holidays);
		shareButton = findViewById(R.id.share_schedule);
		timeList = (ListView) findViewById(R.id.choose_operation_time_list);
		headerView = findViewById(R.id.settings_header);
		masterLabel = (TextView) findViewById(R.id.selected_master);

		((ViewGroup)headerView.getParent()).removeView(headerView);
		AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
		headerView.setLayoutParams(params);
		timeList.addHeaderView(headerView);

		// The employee's name is shown only when the GlobalData master has hosted masters.
		if (GlobalData.getInstance().getMaster().hasHostedMasters())
			masterLabel.setText(getString(R.string.schedule_from,GlobalData.getInstance().getCurrentEmployee().getName()));
		else
			masterLabel.setVisibility(View.GONE);

		loadWorkSlots();

		holidaysButton.setOnClickListener(clickListener);
		shareButton.setOnClickListener(clickListener);
		findViewById(R.id.profile_online_ordering).setOnClickListener(clickListener);
	}

	public TextView masterLabel;

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		optionsMenuHelper.addChooseEmployerItem(menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()){
			case android.R.id.home:
				// Hides the soft keyboard of the focused view before closing.
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				View v = getCurrentFocus();
				if(v!=null) imm.hideSoftInputFromWindow(v.getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
				finish();
				return true;
			default:
				// Other items go to the employee helper and are then passed to the base class.
				optionsMenuHelper.onChooseEmployerSelected(item);
				return super.onOptionsItemSelected(item);
		}
	}

	public final void loadWorkSlots(){

		final Master currMaster = GlobalData.getInstance().getCurrentEmployee();

		// Cached slots are shown at once. Otherwise the list has no adapter until the server
		// replies.
		if (currMaster.workSlots == null)
			RequestManager.getInstance().getCurrentWorkSlots(new SlotsSaveCallback(currMaster, OperationTimeChooseActivity.this) {
				@Override
				public void success(WorkSlots workSlots, Response response) {
					currMaster.workSlots = workSlots;
					// GlobalData's master is replaced with this object only when the employee is
					// the current master.
					if (!currMaster.isNotCurrentMaster())
						GlobalData.getInstance().setMaster(currMaster);
					currMaster.save();

					refreshSlots(OperationTimeChooseActivity.this);
					// Fixed slots are requested only after the work slots reply has been stored.
					RequestManager.getInstance().getCurrentFixedSlots(new CurrentFixedSlotsCallback(this));
				}

				@Override
				public void failure(RetrofitError error) {

				}
			});
		else
			refreshAdapter();
	}

	/**
	 * The work slots reply of loadWorkSlots. It keeps the master and the screen, so the fixed
	 * slots request that follows it can finish on both.
	 */
	public abstract static class SlotsSaveCallback implements Callback<WorkSlots> {
		public final Master master;
		public final OperationTimeChooseActivity activity;

		public SlotsSaveCallback(Master master, OperationTimeChooseActivity activity) {
			this.master = master;
			this.activity = activity;
		}
	}

	/**
	 * Lets the reply callback rebuild this screen's list through the activity it holds.
	 */
	public static void refreshSlots(OperationTimeChooseActivity activity) {
		activity.refreshAdapter();
	}

	@Override
	public void onMastersSelected(List<Master> selected) {
        // Only the first selected employee is used, so the list must hold at least one.
        GlobalData.getInstance().setCurrentEmployee(selected.get(0));
        masterLabel.setText(getString(R.string.schedule_from,GlobalData.getInstance().getCurrentEmployee().getName()));
        loadWorkSlots();
	}
}
