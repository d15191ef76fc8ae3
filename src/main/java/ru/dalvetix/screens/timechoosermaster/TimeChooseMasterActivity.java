/*
 * Lets the user pick a time slot for a master's booking and returns it to the caller as an
 * activity result. onCreate reads the start time, duration, contact, event and date from the
 * intent extras and titles the screen by whether a start or an end time is being chosen. It then
 * either asks the server for free slots through callbacks that receive this activity or, offline,
 * treats every slot from the start time up to 24 as free. loadSlots turns the slot indices in
 * slots into two adapters, one covering the rest of the day and one built from the free slots, and
 * the action-bar toggle switches the list between them. A tap on a slot ends the screen with the
 * chosen time.
 */
package ru.dalvetix.screens.timechoosermaster;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.adjust.sdk.Adjust;
import com.applidium.headerlistview.HeaderListView;
import com.leeloostore.R;

import java.util.ArrayList;
import java.util.Date;

import app.ui.adapter.TimeChooseSlotAdapter;
import app.api.callbacks.RequestManager;
import app.connection.ConnectionManager;
import app.salon.ui.BaseActivity;
import app.booking.callbacks.MasterListCallback;
import app.booking.callbacks.TimeSlotsCallback;
import app.core.util.TitleSpan;
import app.util.AppUtils;
import app.util.CountryData;

import ru.dalvetix.screens.TimeChooseActivity;

public class TimeChooseMasterActivity extends BaseActivity implements TimeChooseSlotAdapter.OnSlotClickListener, View.OnClickListener {
	/**
	 * False while the list shows the free-slot adapter; toggleSlotFilter flips it and sets the
	 * matching adapter.
	 */
	public boolean showingAll = false;
	/**
	 * Slot indices, each a time divided by CountryData.ratio as in toSlotIndex; while this is
	 * null, loadSlots shows a no-internet alert and builds no adapters.
	 */
	public ArrayList<Integer> slots;
	/**
	 * Times use a scale on which 24 is the end of the day, since toSlotIndex(24) bounds every slot
	 * range here.
	 */
	public float startTime;
	public float duration;

	public TextView allSlotsView;
	public TextView freeSlotsView;
	public HeaderListView timeList;
	/**
	 * Adapter over every slot end time after startTime up to 24, shown when showingAll is true.
	 */
	public TimeChooseSlotAdapter startSlotsAdapter;
	/**
	 * Adapter built from the free slots in slots, used when showingAll is false.
	 */
	public TimeChooseSlotAdapter endSlotsAdapter;
	/**
	 * Stays CountryData.NONE when the extra is absent, which hides the show-all toggle.
	 */
	public int contactId;
	public int eventId;
	public Date date;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_time_choose);

		ActionBar actionBar = getActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);

			// With no parent given, the root loses its layout params, so they are set by hand to
			// right-align the toggle and fill the bar height.
			ViewGroup customView = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.view_action_slots_toggle, null);
			customView.setLayoutParams(new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.MATCH_PARENT, Gravity.RIGHT | Gravity.CENTER_VERTICAL));
			actionBar.setCustomView(customView);
			actionBar.setDisplayShowCustomEnabled(true);

			allSlotsView = customView.findViewById(R.id.show_all_slots);
			freeSlotsView = customView.findViewById(R.id.show_free_slots);
			// Only one toggle is visible at a time; the list starts on free slots, so the
			// show-free toggle stays hidden until the user switches to all slots.
			freeSlotsView.setVisibility(View.GONE);

			View.OnClickListener listener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					toggleSlotFilter();
				}
			};

			freeSlotsView.setOnClickListener(listener);
			allSlotsView.setOnClickListener(listener);
		}

		timeList = findViewById(R.id.choose_time_list);
		// A transparent divider leaves only a gap between rows.
		timeList.getListView().setDivider(new ColorDrawable(getResources().getColor(R.color.transparent)));
		float dividerSize = getResources().getDimension(R.dimen.time_choose_list_divider);
		timeList.getListView().setDividerHeight((int) AppUtils.dpToPx(dividerSize, this));

        // Missing values fall back to 0 for times, CountryData.NONE for ids and null for date.
        Bundle extras = getIntent().getExtras();
		if (extras != null) {
            startTime = extras.getFloat("start_time", 0);
			duration = extras.getFloat("duration", 0);
            contactId = extras.getInt("contact_id", CountryData.NONE);
            eventId = extras.getInt("event_id", CountryData.NONE);
            date = (Date) extras.getSerializable("date");

			SpannableString title;
			// startChoose always sets choose_start and adds time_choose_type only when its start
			// flag is true, which selects the non-working title; startChooseFromFragment sets
			// neither, so that path always titles the screen for an end time.
			if (isStartChoice()) {
				if (!extras.containsKey("time_choose_type")) {
					title = new SpannableString(getResources().getString(R.string.time_choose_start));
				} else {
					title = new SpannableString(getResources().getString(R.string.time_choose_start_non_working));
				}
			} else {
				title = new SpannableString(getResources().getString(R.string.time_choose_end));
			}

			title.setSpan(new TitleSpan(this), 0, title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

			if (this.contactId == CountryData.NONE) allSlotsView.setVisibility(View.GONE);

			actionBar.setTitle(title);

			// On this path slots is not filled in onCreate; the callback receives this activity.
			if (ConnectionManager.instance.isOnline()) {
				findViewById(com.facebook.R.id.progress_bar).setVisibility(View.VISIBLE);
				if (isStartChoice()) {
					// A start choice asks for slots that can hold the whole duration, using the
					// single day in date as both bounds of the range.
					RequestManager.getInstance().getFreeSlotsByDuration(contactId, 0, eventId, date, date, duration, null, (retrofit.Callback) new MasterListCallback(this));
				} else {
					RequestManager.getInstance().getFreeSlots(contactId, eventId, date, new TimeSlotsCallback(this));
				}
			} else {
				// offline: every slot from the start time until midnight is offered as free
				slots = new ArrayList<>();
				// Example: with startTime equal to 3 × ratio, startSlot is 3 and the list holds
				// indices 3 through endSlot − 1.
				int startSlot = toSlotIndex(startTime);
				int endSlot = toSlotIndex(24);
				for (int i = startSlot; i < endSlot; i++) {
					slots.add(i);
					timeList.setAdapter(endSlotsAdapter);
				}

				// loadSlots creates endSlotsAdapter, so it has to run before the adapter is set on
				// the list.
				loadSlots();
				timeList.setAdapter(endSlotsAdapter);
			}
		} else {
			// Without extras there is nothing to choose from, so the screen closes.
			finish();
		}

		logScreenStart();
	}

	public final void loadSlots() {
		if (slots != null) {
			ArrayList<Float> items = new ArrayList<>();
			// Example: startTime = 3 × ratio gives items 4 × ratio, 5 × ratio and so on through
			// toSlotIndex(24) × ratio, each the end time of a slot after the start.
			for (int i = toSlotIndex(startTime) + 1; i <= toSlotIndex(24); i++) {
				items.add(i * CountryData.ratio);
			}

			startSlotsAdapter = new TimeChooseSlotAdapter(this);
			startSlotsAdapter.mode = TimeChooseActivity.TimeChooseType.EndSlot;
			// Both adapters report taps to onSlotClick through this listener.
			startSlotsAdapter.listener = this;

			startSlotsAdapter.setTimes(items);
			items = new ArrayList<>();

			endSlotsAdapter = new TimeChooseSlotAdapter(this);
			endSlotsAdapter.mode = TimeChooseActivity.TimeChooseType.EndSlot;
			endSlotsAdapter.listener = this;

			// For an end choice, each free slot at or after startTime contributes the time it
			// ends.
			if (!isStartChoice()) {
				if (slots.size() > 0) {
					int firstSlotIndex = slots.get(slots.size() - 1);
					float startFreeSlot = CountryData.ratio;
				}


				float STEP = CountryData.ratio;

				// this function ignores free slot gaps
				for (int index : slots) {
					float slot = index * CountryData.ratio;
					// A slot earlier than startTime always reaches the continue below and adds
					// nothing.
					if (slot != startTime && slot < startTime) {
						if (!(slot > startTime)) continue;
						if (items.size() == 0 || Math.abs(items.get(items.size() - 1) - slot) > 0.01f) break;
					}

					// Example: slot index 5 adds 5 × ratio + ratio, the time that slot ends.
					items.add(slot + CountryData.ratio);
				}
			} else {
				// For a start choice, each free slot is offered at its own start time, in the
				// order held in slots.
				for (int index : slots) {
					float slot = index * CountryData.ratio;
					items.add(slot);
				}
			}

			endSlotsAdapter.setTimes(items);
		} else {
			AppUtils.showAlert(this, this.getResources().getString(R.string.warning_title), this.getResources().getString(R.string.error_message_error_no_internet));
		}


	}


	/**
	 * Opens the screen for an end-time choice, since choose_start is not added;
	 * cut_overlapping_slots is added only when true and is not read in this class.
	 */
	public static void startChooseFromFragment(Fragment fragment, int eventID, int contactsId, float startTime, float duration, Date date, boolean cutOverlappingSlots, int requestCode) {
		Intent intent = new Intent(fragment.getActivity(), TimeChooseMasterActivity.class);
		intent.putExtra("start_time", startTime);
		intent.putExtra("duration", duration);
		intent.putExtra("contact_id", contactsId);
		intent.putExtra("event_id", eventID);
		intent.putExtra("date", date);

		if(cutOverlappingSlots) intent.putExtra("cut_overlapping_slots", true);
		fragment.startActivityForResult(intent, requestCode);
	}

	/**
	 * Opens the screen for a start-time choice; start_time is not passed, so it reads as 0 there,
	 * and only the presence of time_choose_type is checked, not its value.
	 */
	public static void startChoose(Activity activity, int eventID, int contactsId, float duration, Date date, boolean start, int code) {
		Intent intent = new Intent(activity, TimeChooseMasterActivity.class);
		intent.putExtra("duration", duration);
		intent.putExtra("contact_id", contactsId);
		intent.putExtra("event_id", eventID);
		intent.putExtra("date", date);
		intent.putExtra("choose_start", true);

		if (start) intent.putExtra("time_choose_type", start);
		activity.startActivityForResult(intent, code);
	}

	@Override
	public void onSlotClick(float time) {

		Intent result = new Intent();
		result.putExtra("time", time);

		if (time < 0) {
			result.putExtra("day_off", true);
		}

		result.putExtra("type_end", TimeChooseActivity.TimeChooseType.EndSlot);

		setResult(Activity.RESULT_OK, result);
		finish();
	}

	/**
	 * Only the presence of the extra counts, so this is true exactly for screens opened through
	 * startChoose.
	 */
	public final boolean isStartChoice() {
		return getIntent().hasExtra("choose_start");
	}

	/**
	 * The two toggle views swap so the visible one offers the other filter; with showingAll true
	 * the list shows startSlotsAdapter, the full rest of the day.
	 */
	public void toggleSlotFilter() {
		showingAll = !showingAll;

		allSlotsView.setVisibility(showingAll ? View.GONE : View.VISIBLE);
		freeSlotsView.setVisibility(showingAll ? View.VISIBLE : View.GONE);

		timeList.setAdapter(showingAll ? startSlotsAdapter : endSlotsAdapter);
	}

	/**
	 * Truncates toward zero, so a time between two slot starts maps to the earlier slot; for
	 * example, 2.5 × ratio gives 2.
	 */
	public final int toSlotIndex(float time) {
		return (int) (time / CountryData.ratio);
	}

	/**
	 * Linear search that returns the position of an index in slots, or −1 when it is absent; slots
	 * must not be null.
	 */
	public final int indexOfSlot(int key) {
		for (int i = 0; i < slots.size(); i++) {
			if (slots.get(i) == key) return i;
		}

		return -1;
	}

	@Override
	public void onClick(View v) {
		// Only the cancel button is handled; other views do nothing.
		if (v.getId() == R.id.action_bar_button_cancel) finish();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Up navigation closes the screen without setting a result.
		if (item.getItemId() == android.R.id.home) finish();
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Keeps the Adjust SDK's session tracking in step with this activity's pause and resume.
		Adjust.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		Adjust.onResume();
	}
}
