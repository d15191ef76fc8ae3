/*
 * Creates a repeating series of sessions copied from one stored event. The SequenceModel arrives
 * as a parcelable extra and holds the user's choices: the start date and slot from
 * ThreeDaysActivity, the repeat period, and an end date picked from a generated list. The create
 * button walks the dates from start to end by the period. Online, it posts the first date and
 * hands the rest to SessionSequenceEventCallback. Offline, it saves every date locally as an
 * unsynced event and returns to MainActivity.
 */
package ru.dalvetix.screens;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.leeloostore.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import app.api.callbacks.RequestManager;
import app.dialog.StringPickerDialogFragment;
import app.salon.ui.BaseActivity;
import app.salon.ui.SessionSequenceDateListener;
import app.salon.ui.SessionSequenceEventCallback;
import app.salon.ui.SessionSequenceSelectListener;
import app.util.AppUtils;
import app.util.CountryData;
import app.util.EventCache;
import app.util.LocaleHelper;
import app.storage.SalonUtils;

import retrofit.Callback;

import ru.dalvetix.model.Event;
import ru.dalvetix.model.EventService;
import ru.dalvetix.model.GlobalData;
import ru.dalvetix.model.Service;
import ru.dalvetix.model.SmsSettings;

/**
 * Диалог массового создания сессий
 */
public class SessionSequenceActivity extends BaseActivity {
	/**
	 * Intent extra key under which startFromFragment passes the parcelled SequenceModel.
	 */
	public static final String EXTRA_MODEL = "SessionSequenceActivity.EXTRA_MODEL";
	/**
	 * Order matters: labels are looked up by ordinal, SequenceModel parcels the ordinal, and the
	 * end-date limit compares ordinals against weeks_4.
	 */
	public enum RepeatPeriod { day, days_2, week, weeks_2, weeks_3, weeks_4, month_3, month_6, year }
	public Event sourceEvent;

	public TextView startDateView;
	public TextView endDateView;
	public View endTimeBlock;
	public TextView repeatPeriodView;
	public View createButton;

	public String[] periodLabels;
	public SequenceModel sequenceModel;

	/**
	 * Redraws the three summary texts from sequenceModel. The start time shown is startSlot
	 * multiplied by CountryData.ratio. periodLabels must have an entry for every RepeatPeriod
	 * ordinal.
	 */
	public final void updateViews() {
		StringBuilder sb = new StringBuilder();
		if (sequenceModel.startDate == null) {
			startDateView.setText(R.string.session_sequence_start_date);
		} else {
			sb.append(new SimpleDateFormat(getString(R.string.sessionDate), Locale.getDefault()).format(sequenceModel.startDate));
			sb.append(" в ");
			sb.append(AppUtils.formatTime(sequenceModel.startSlot * CountryData.ratio));
			startDateView.setText(sb.toString());
		}

		if (sequenceModel.endDate == null) {
			endDateView.setText("");
		} else {
			endDateView.setText(new SimpleDateFormat(getString(R.string.sessionDate), Locale.getDefault()).format(sequenceModel.endDate));
		}
		sb.setLength(0);
		sb.append(getString(R.string.session_sequence_repeat_period)).append(": ").append(periodLabels[sequenceModel.repeatPeriod.ordinal()]);
		repeatPeriodView.setText(sb.toString());
	}

	public View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.new_session_date_picker:
					openDatePicker(SessionSequenceActivity.this);
					break;
				// Needs a start date. It offers end dates that are whole periods after the start,
				// with the start date itself as the first entry.
				case R.id.new_session_end_time_block: {
					if (sequenceModel.startDate == null) {
						break;
					}

					ArrayList<Date> endDates = new ArrayList<>();
					Calendar endDate = Calendar.getInstance();

					Calendar periodStart = Calendar.getInstance();
					periodStart.setTime(sequenceModel.startDate);

					Calendar periodEnd = Calendar.getInstance();
					periodEnd.setTime(sequenceModel.startDate);

					Calendar limit = Calendar.getInstance();
					limit.setTime(sequenceModel.startDate);
					// month_3, month_6 and year may look ten years ahead. The shorter periods look
					// one year ahead.
					if (sequenceModel.repeatPeriod.ordinal() > RepeatPeriod.weeks_4.ordinal()) {
						limit.add(Calendar.YEAR, 10);
					} else {
						limit.add(Calendar.YEAR, 1);
					}

					endDate.setTime(sequenceModel.startDate);
					advanceByPeriod(periodEnd, sequenceModel.repeatPeriod);
					long periodStartMillis = periodStart.getTimeInMillis();
					long periodEndMillis = periodEnd.getTimeInMillis();
					long diff = limit.getTimeInMillis() - periodStartMillis;
					long avgMillis = periodEndMillis - periodStartMillis;
					// The count is the look-ahead span divided by one period's length, in integer
					// division. For example, weekly from the start gives about 365 days / 7 days =
					// 52 entries, the start date plus 51 later weeks.
					int maxDatesSize = Math.round(diff / avgMillis);

					int i = 0;
					while (i < maxDatesSize) {
						endDates.add(endDate.getTime());
						advanceByPeriod(endDate, sequenceModel.repeatPeriod);
						i++;
					}

					String[] items = new String[endDates.size()];
					for (int dateIndex = 0; dateIndex < endDates.size(); dateIndex++) {
						items[dateIndex] = AppUtils.formatDate(endDates.get(dateIndex));
					}

					StringPickerDialogFragment dialog = StringPickerDialogFragment.newInstance(items, 0, getString(R.string.session_sequence_end_date_standalone));
					// The listener gets the same list, so the picked index maps back to the actual
					// Date.
					dialog.listener = new SessionSequenceDateListener(SessionSequenceActivity.this, endDates);
					dialog.show(getSupportFragmentManager(), "end date picker");

					break;
				}
				case R.id.new_session_repeat_period: {
					StringPickerDialogFragment dialog = StringPickerDialogFragment.newInstance(periodLabels, sequenceModel.repeatPeriod.ordinal(), getString(R.string.session_sequence_repeat_period));
					dialog.listener = new SessionSequenceSelectListener(SessionSequenceActivity.this);
					dialog.show(getSupportFragmentManager(), "period picker");

					break;
				}
				case R.id.new_session_create_sessions: {
					if (sequenceModel.startDate == null || sequenceModel.endDate == null) {
						AppUtils.showToast(SessionSequenceActivity.this, R.string.registration_toast_text_empty);
						break;
					}
					Calendar sessionDate = Calendar.getInstance();
					sessionDate.setTime(sequenceModel.startDate);
					Date startDate = sequenceModel.startDate;
					ArrayList<Date> dates = new ArrayList<>();
					// the first date at or after the end date is still included
					while (true) {
						dates.add(startDate);
						if (sessionDate.getTimeInMillis() >= sequenceModel.endDate.getTime()) {
							break;
						}
						advanceByPeriod(sessionDate, sequenceModel.repeatPeriod);
						startDate = sessionDate.getTime();
					}

					if (isOnline()) {
						SessionSequenceEventCallback callback = new SessionSequenceEventCallback(SessionSequenceActivity.this, dates);
						// The first date is posted now. The callback was built with this same list
						// object, so it holds the remaining dates once this removal is done.
						startDate = dates.get(0);
						dates.remove(startDate);
						saveSequence(startDate, callback);
						return;
					}

					// Offline, each date becomes a not_sync event with a fresh local id. The
					// calendar cache for its day is invalidated so the new event shows up.
					for (Date date: dates) {
						Event offlineEvent = new Event();
						copyEventFields(date, offlineEvent);
						offlineEvent.kind = Event.EventType.event;
						offlineEvent.master_id = sourceEvent.master_id;
						offlineEvent.state = Event.EventState.not_sync;
						offlineEvent.id = (int) SalonUtils.getNextLocalEventId();
						offlineEvent.save();
						EventCache.getInstance().invalidateCache(offlineEvent.date);
					}
					goToMain();
					break;
				}
			}
		}
	};

	/**
	 * Clears the task so this screen and the ones under it are not left on the back stack, and
	 * asks MainActivity to open on events.
	 */
	public final void goToMain() {
		Intent i = new Intent(this, MainActivity.class);
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		i.putExtra("start_with_events", true);
		startActivity(i);
		finish();
	}

	/**
	 * Copies contact, duration and reminder settings from the source event. The start slot is
	 * converted back through CountryData.ratio. Each service is rebuilt from the current Service
	 * record when one still exists; otherwise the source EventService object is reused as it is.
	 */
	public final void copyEventFields(Date startDate, Event offlineEvent) {
		offlineEvent.contact = sourceEvent.contact;
		offlineEvent.start_slot = (sequenceModel.startSlot * CountryData.ratio);
		offlineEvent.duration = sourceEvent.duration;
		offlineEvent.date = startDate;
		ArrayList<EventService> list = new ArrayList<>();
		for (EventService eventService : sourceEvent.event_services) {
			Service service = SalonUtils.getServiceById(eventService.service_id);
			if (service != null) {
				eventService = new EventService(service);
			}
			list.add(eventService);
		}
		offlineEvent.event_services = list;
		offlineEvent.setRemindSettings(sourceEvent.getRemindSettings());
	}

	public final void saveSequence(Date startDate, Callback<Event> callback) {
		AppUtils.showProgress(false);
		Event event = new Event();
		copyEventFields(startDate, event);
		event.kind = Event.EventType.event;
		event.master_id = sourceEvent.master_id;
		// Reminder settings are sent as differences from the master's customer and master SMS
		// defaults, taken from GlobalData, so the master must be loaded.
		RequestManager.getInstance().postEventToMaster(sourceEvent.master_id, event, Event.diffSmsSettings(sourceEvent.getRemindSettings(), new SmsSettings(GlobalData.getInstance().getMaster().getSmsSettings().getCustomerSettings())),
			Event.diffSmsSettings(sourceEvent.getRemindSettings(), new SmsSettings(GlobalData.getInstance().getMaster().getSmsSettings().getMasterSettings())), true,
			callback);
	}

	/**
	 * Calendar.add clamps to the last valid day of the month, so 31 August plus month_3 gives 30
	 * November.
	 */
	public final void advanceByPeriod(Calendar date, RepeatPeriod period) {
		switch (period) {
			case day:
				date.add(Calendar.DAY_OF_YEAR, 1);
				break;
			case days_2:
				date.add(Calendar.DAY_OF_YEAR, 2);
				break;
			case week:
				date.add(Calendar.WEEK_OF_YEAR, 1);
				break;
			case weeks_2:
				date.add(Calendar.WEEK_OF_YEAR, 2);
				break;
			case weeks_3:
				date.add(Calendar.WEEK_OF_YEAR, 3);
				break;
			case weeks_4:
				date.add(Calendar.WEEK_OF_YEAR, 4);
				break;
			case month_3:
				date.add(Calendar.MONTH, 3);
				break;
			case month_6:
				date.add(Calendar.MONTH, 6);
				break;
			case year:
				date.add(Calendar.YEAR, 1);
				break;
		}
	}


	public static void startFromFragment(Fragment fragment, SequenceModel sequenceModel) {
		Intent intent = new Intent(fragment.getActivity(), SessionSequenceActivity.class);
		intent.putExtra(EXTRA_MODEL, sequenceModel);
		fragment.startActivity(intent);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 1393 is the request code openDatePicker uses. The chosen date is read from GlobalData,
		// not from the result intent. The slot changes only when a "time" extra is returned.
		if (resultCode == Activity.RESULT_OK && requestCode == 1393) {
			Date date = GlobalData.getInstance().getDate();
			sequenceModel.startDate = date;
			if (data.hasExtra("time")) {
				Bundle extras = data.getExtras();
				float time = extras.getFloat("time", -1f);
				sequenceModel.startSlot = Math.round(time / CountryData.ratio);
			}
			updateViews();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		// sourceEvent is reloaded by id rather than carried in the intent. If it is gone, the
		// screen closes before any view is set up.
		sequenceModel = intent.getParcelableExtra(EXTRA_MODEL);

		sourceEvent = SalonUtils.getEventById(sequenceModel.id);
		if (sourceEvent == null) {
			finish();
			return;
		}
		setActionBarTitle(getString(R.string.session_sequence_title));
		setContentView(R.layout.activity_session_seria);

		startDateView = (TextView) findViewById(R.id.new_session_date_picker);
		repeatPeriodView = (TextView) findViewById(R.id.new_session_repeat_period);
		endDateView = (TextView) findViewById(R.id.new_session_end_time);
		endTimeBlock = findViewById(R.id.new_session_end_time_block);
		createButton = findViewById(R.id.new_session_create_sessions);
		periodLabels = getResources().getStringArray(R.array.session_sequence_period_labels);

		startDateView.setOnClickListener(clickListener);
		repeatPeriodView.setOnClickListener(clickListener);
		endTimeBlock.setOnClickListener(clickListener);
		createButton.setOnClickListener(clickListener);
	}

	/**
	 * Seeds the shared calendar with the source event's date before opening ThreeDaysActivity. It
	 * reads sourceEvent.contact.id, so the source event needs a contact.
	 */
	public static void openDatePicker(SessionSequenceActivity activity) {
		final Calendar calendar = LocaleHelper.instance.getLocaleCalendar();
		calendar.setTime(activity.sourceEvent.date);
		GlobalData.getInstance().setCalendar(calendar);

		Intent intent = new Intent(activity, ThreeDaysActivity.class);
		intent.putExtra("contact_id", activity.sourceEvent.contact.id);
		intent.putExtra("event_id", activity.sourceEvent.id);
		intent.putExtra("duration", activity.sourceEvent.duration);
		activity.startActivityForResult(intent, 1393);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// onBackPressed runs first, and the item is still passed on to the superclass
			// afterwards.
			onBackPressed();
			break;
		}
		return super.onOptionsItemSelected(item);
	}


	/**
	 * Parcel layout, in order: id, startSlot, startDate millis, endDate millis, repeatPeriod
	 * ordinal. A null date is written as -1. Any value that is not positive is read back as null,
	 * so a date at or before the epoch is lost in transit.
	 */
	public static class SequenceModel implements Parcelable {
		public int id;
		public int startSlot;
		public Date startDate;
		public Date endDate;
		public RepeatPeriod repeatPeriod = RepeatPeriod.day;

		/**
		 * Only the event id is copied. The dates start as null, startSlot as 0 and the period as
		 * day.
		 */
		public SequenceModel(Event sourceEvent) {
			this.id = sourceEvent.id;
		}

		public SequenceModel(Parcel in) {
			id = in.readInt();
			startSlot = in.readInt();
			long millis = in.readLong();
			if (millis > 0) {
				startDate = new Date(millis);
			}
			millis = in.readLong();
			if (millis > 0) {
				endDate = new Date(millis);
			}
			// The ordinal is turned back into a RepeatPeriod, so reordering the enum changes what
			// parcelled models mean.
			repeatPeriod = RepeatPeriod.values()[in.readInt()];
		}

		public static final Creator<SequenceModel> CREATOR = new Creator<SequenceModel>() {
			@Override
			public SequenceModel createFromParcel(Parcel in) {
				return new SequenceModel(in);
			}

			@Override
			public SequenceModel[] newArray(int size) {
				return new SequenceModel[size];
			}
		};

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeInt(id);
			dest.writeInt(startSlot);
			if (startDate != null) {
				dest.writeLong(startDate.getTime());
			} else {
				dest.writeLong(-1);
			}
			if (endDate != null) {
				dest.writeLong(endDate.getTime());
			} else {
				dest.writeLong(-1);
			}
			dest.writeInt(repeatPeriod.ordinal());
		}
	}
}
