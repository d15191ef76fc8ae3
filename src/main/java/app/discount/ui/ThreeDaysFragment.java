/*
 * Shows three consecutive days side by side, each as a RecyclerView of time slots backed by an
 * IntSlotAdapter, starting from the date in the arguments. onCreateView builds the lists on empty
 * slot lists. onResume gets the three days' slots from the host's SlotFetcher: it reuses what the
 * fetcher holds, starts one request for the whole range, or builds hours locally when offline.
 * Each day gets a DaySlotsListener that swaps in a new adapter when its slots arrive. All adapters
 * share the activity's DaySlotMap, and the host must be a ThreeDaysSelectionActivity implementing
 * OnDaySelectedListener.
 */
package app.discount.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.db.ActiveQuery;

import com.leeloostore.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.TreeMap;

import app.api.callbacks.RequestManager;
import app.availability.RangeSlotsCallback;
import app.availability.SlotFetcher;
import app.client.ui.BaseFragment;
import app.connection.ConnectionManager;
import app.util.CountryData;

import ru.dalvetix.model.DaySlotMap;
import ru.dalvetix.screens.discount.ThreeDaysSelectionActivity;

public class ThreeDaysFragment extends BaseFragment
{
	/**
	 * First of the three shown days; it defaults to now. Only onCreate changes it, and the other
	 * methods step clones.
	 */
	public Calendar calendar = Calendar.getInstance();
	public int dayOffset = 0;

	/**
	 * These start empty, so each column first shows its placeholder with a progress bar; the
	 * listeners in onResume replace them with the loaded lists.
	 */
	public ArrayList<Integer> leftSlots = new ArrayList<Integer>();
	public ArrayList<Integer> centerSlots = new ArrayList<Integer>();
	public ArrayList<Integer> rightSlots = new ArrayList<Integer>();

	/**
	 * Set in onAttach and cleared in onDetach; it is handed to each adapter so that slot clicks
	 * reach the host activity.
	 */
	public ThreeDaysFragment.OnDaySelectedListener listener;

	public RecyclerView leftList;
	public RecyclerView centerList;
	public RecyclerView rightList;

	/**
	 * Each adapter is replaced, not updated, when its day's slots arrive.
	 */
	public IntSlotAdapter leftAdapter;
	public IntSlotAdapter centerAdapter;
	public IntSlotAdapter rightAdapter;

	//----------------------------------------------------------------------------------------------
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		if (getArguments() != null)
		{
			long startDate = getArguments().getLong("start_date", 0);
			// A missing or zero start_date keeps the current time as the first day.
			if (startDate != 0)
				calendar.setTimeInMillis(startDate);

			getArguments().getInt("contact_id", 0);
			getArguments().getFloat("duration", 0);
			int shift = getArguments().getInt("shift", 0);
			// Gives a non-negative remainder from 0 to 2. For example, shift 7 gives 1, and shift
			// -4 gives 1 as well. The header and list dates do not use this offset.
			dayOffset = Math.abs(shift % 3);
		}
	}
	//----------------------------------------------------------------------------------------------

	//----------------------------------------------------------------------------------------------
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View rootView = inflater.inflate(R.layout.fragment_three_days_client, container, false);

		// Cloned so that stepping one day per column leaves the calendar field on the first day
		// for onResume.
		Calendar pageCalendar = (Calendar) calendar.clone();

		DaySlotMap daySlotMap = ((ThreeDaysSelectionActivity)getActivity()).daySlotMap;

		leftList = (RecyclerView)rootView.findViewById(R.id.left_list);
		leftList.setLayoutManager(new LinearLayoutManager(getActivity(), DividerItemDecoration.VERTICAL, false));
		leftAdapter = new IntSlotAdapter(pageCalendar.getTime(), leftSlots, daySlotMap, listener);
		leftList.setAdapter(leftAdapter);
		// Asks the parent views not to intercept touch events on this list.
		leftList.requestDisallowInterceptTouchEvent(true);

		pageCalendar.add(Calendar.DATE, 1);

		centerList = (RecyclerView)rootView.findViewById(R.id.center_list);
		centerList.setLayoutManager(new LinearLayoutManager(getActivity(), DividerItemDecoration.VERTICAL, false));
		centerAdapter = new IntSlotAdapter(pageCalendar.getTime(), centerSlots, daySlotMap, listener);
		centerList.setAdapter(centerAdapter);
		centerList.requestDisallowInterceptTouchEvent(true);

		pageCalendar.add(Calendar.DATE, 1);

		rightList = (RecyclerView)rootView.findViewById(R.id.right_list);
		rightList.setLayoutManager(new LinearLayoutManager(getActivity(), DividerItemDecoration.VERTICAL, false));
		rightAdapter = new IntSlotAdapter(pageCalendar.getTime(), rightSlots, daySlotMap, listener);
		rightList.setAdapter(rightAdapter);
		rightList.requestDisallowInterceptTouchEvent(true);

		return rootView;
	}
	//----------------------------------------------------------------------------------------------

	//----------------------------------------------------------------------------------------------
	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);

		// An activity that does not implement OnDaySelectedListener fails here with a
		// RuntimeException, before any click happens.
		if (activity instanceof ThreeDaysFragment.OnDaySelectedListener)
			listener = (ThreeDaysFragment.OnDaySelectedListener) activity;
		else
			throw new RuntimeException(activity.toString() + " must implement OnListFragmentInteractionListener");
	}
	//----------------------------------------------------------------------------------------------
	@Override
	public void onDetach()
	{
		super.onDetach();
		// Adapters built earlier keep the listener reference they were given.
		listener = null;
	}
	//----------------------------------------------------------------------------------------------

	//----------------------------------------------------------------------------------------------
	@Override
	public void onResume()
	{
		super.onResume();

		// The slot fetcher and the selection map come from ThreeDaysSelectionActivity, so under
		// any other host the columns keep their placeholders.
		if (!(getActivity() instanceof ThreeDaysSelectionActivity))
			return;

		SlotFetcher slotsObserver = ((ThreeDaysSelectionActivity)getActivity()).slotsObserver;

		Calendar listCalendar = (Calendar)calendar.clone();

		View pageView = getView();

		Calendar headerCalendar = (Calendar) calendar.clone();
		// Headers start at calendar itself, like the list dates below.

		TextView dateLabel = (TextView)pageView.findViewById(R.id.left_header_date);
		TextView dayLabel = (TextView)ActiveQuery.bindDate(headerCalendar, dateLabel, pageView, R.id.left_header_day);
		ActiveQuery.setDisplayName(headerCalendar, Calendar.DAY_OF_WEEK, Calendar.SHORT, dayLabel);

		headerCalendar.add(Calendar.DATE, 1);

		dateLabel = (TextView)pageView.findViewById(R.id.center_header_date);
		dayLabel = (TextView)ActiveQuery.bindDate(headerCalendar, dateLabel, pageView, R.id.center_header_day);
		ActiveQuery.setDisplayName(headerCalendar, Calendar.DAY_OF_WEEK, Calendar.SHORT, dayLabel);

		headerCalendar.add(Calendar.DATE, 1);

		dateLabel = (TextView)pageView.findViewById(R.id.right_header_date);
		dayLabel = (TextView)ActiveQuery.bindDate(headerCalendar, dateLabel, pageView, R.id.right_header_day);
		ActiveQuery.setDisplayName(headerCalendar, Calendar.DAY_OF_WEEK, Calendar.SHORT, dayLabel);

		// Dates of the three columns, one day apart; a calendar on the 10th gives the 10th, 11th
		// and 12th, each keeping its time of day.
		final Date[] dates = new Date[3];

		for (int i = 0; i < 3; i++)
		{
			dates[i] = listCalendar.getTime();
			listCalendar.add(Calendar.DATE, 1);
		}

		final TreeMap<Date, SlotFetcher.DaySlots> slotsMap;

		// True only when the fetcher holds no queued, cached or requested dates; otherwise the
		// days are read through loadDay.
		boolean slotsEmpty =
			slotsObserver.queuedDates.isEmpty() &&
			slotsObserver.cachedSlots.isEmpty() &&
			slotsObserver.requestedDates.isEmpty();

		if (slotsEmpty)
		{
			slotsMap = new TreeMap<Date, SlotFetcher.DaySlots>();

			// The loading flag is set when a fetch starts below, so in this case no second request
			// is made.
			if (slotsObserver.loading)
			{
				for (int i = 0; i < 3; i++)
					slotsMap.put(dates[i], slotsObserver.loadDay(dates[i]));
			} else
			{
				// Set before any request, so that a later onResume reads through loadDay instead
				// of starting another fetch.
				slotsObserver.loading = true;

				for (int i = 0; i < 3; i++)
				{
					Calendar calendar = Calendar.getInstance();
					calendar.setTime(dates[i]);
					// Keys in this branch pass through resetTime, while dates[i] and the range
					// sent below do not.
					slotsObserver.resetTime(calendar);
					Date date = calendar.getTime();
					slotsMap.put(date, new SlotFetcher.DaySlots(date));
				}

				ConnectionManager connection = ConnectionManager.instance;

				// The listeners are attached only further down, so lists stored here are picked up
				// by the slots != null checks there.
				if (!connection.isOnline())
				{
					Iterator itr = slotsMap.values().iterator();
					while (itr.hasNext())
					{
						SlotFetcher.DaySlots daySlots = (SlotFetcher.DaySlots)itr.next();

						if (daySlots != null)
						{
							daySlots.slots = slotsObserver.buildHours();
							if (daySlots.listener != null)
								daySlots.listener.onLoaded(daySlots.slots);
						}
					}
				} else
				{
					// One request covers the range from the first day to the third, and
					// RangeSlotsCallback receives the same map whose DaySlots get the listeners
					// below.
					RequestManager.getInstance().getPublicSlotsByDuration(
						slotsObserver.masterId,
						0,
						dates[0],
						dates[2],
						CountryData.ratio,
						new RangeSlotsCallback(slotsObserver, slotsMap));
				}
			}
		} else
		{
			slotsMap = new TreeMap<Date, SlotFetcher.DaySlots>();
			for (int i = 0; i < 3; i++)
				slotsMap.put(dates[i], slotsObserver.loadDay(dates[i]));
		}

		final DaySlotMap daySlotMap = ((ThreeDaysSelectionActivity)getActivity()).daySlotMap;

		// Values follow ascending key order, so the first DaySlots goes to the left column, the
		// second to the center and the third to the right.
		Iterator itrDates = slotsMap.values().iterator();
		// Keys are taken once in ascending order, so each column keeps its own date whatever
		// order the columns load in.
		final Iterator keyDates = slotsMap.keySet().iterator();
		final Date leftDate = (Date)keyDates.next();
		final Date centerDate = (Date)keyDates.next();
		final Date rightDate = (Date)keyDates.next();

		SlotFetcher.DaySlots daySlots = (SlotFetcher.DaySlots)itrDates.next();

		SlotFetcher.DaySlotsListener listener = new SlotFetcher.DaySlotsListener()
		{
			@Override
			public void onLoaded(ArrayList<Integer> slots)
			{
				// Runs at once below if the day already has slots, or later through
				// daySlots.listener; either way the column gets a new adapter on the loaded list.
				leftSlots = slots;

				if (leftAdapter != null)
				{
					// A new adapter starts with loading true, so the flag is cleared after it is
					// attached, and an empty loaded list then shows the empty text instead of the
					// progress bar.
					leftAdapter = new IntSlotAdapter(leftDate, leftSlots, daySlotMap, ThreeDaysFragment.this.listener);
					leftList.setAdapter(leftAdapter);
				}

				leftAdapter.loading = false;
			}
		};

		ArrayList<Integer> slots = daySlots.slots;
		// Slots that are already present are delivered at once, and the listener is still stored
		// so that a later load updates the column.
		if (slots != null)
			listener.onLoaded(slots);

		daySlots.listener = listener;

		daySlots = (SlotFetcher.DaySlots)itrDates.next();

		listener = new SlotFetcher.DaySlotsListener()
		{
			@Override
			public void onLoaded(ArrayList<Integer> slots)
			{
				centerSlots = slots;

				if (centerAdapter != null)
				{
					centerAdapter = new IntSlotAdapter(centerDate, centerSlots, daySlotMap, ThreeDaysFragment.this.listener);
					centerList.setAdapter(centerAdapter);
				}

				centerAdapter.loading = false;
			}
		};

		slots = daySlots.slots;
		if (slots != null)
			listener.onLoaded(slots);

		daySlots.listener = listener;

		daySlots = (SlotFetcher.DaySlots)itrDates.next();

		listener = new SlotFetcher.DaySlotsListener()
		{
			@Override
			public void onLoaded(ArrayList<Integer> slots)
			{
				rightSlots = slots;

				if (rightAdapter != null)
				{
					rightAdapter = new IntSlotAdapter(rightDate, rightSlots, daySlotMap, ThreeDaysFragment.this.listener);
					rightList.setAdapter(rightAdapter);
				}

				rightAdapter.loading = false;
			}
		};

		slots = daySlots.slots;
		if (slots != null)
			listener.onLoaded(slots);

		daySlots.listener = listener;
	}
	//----------------------------------------------------------------------------------------------

	//----------------------------------------------------------------------------------------------
	@Override
	public String getScreenName()
	{
		// Fixed string returned as the screen name; it is not derived from the class name.
		return "ThreeDaysSelectionFragment";
	}

	/**
	 * Implemented by the host activity; receives the day and the chosen slot.
	 */
	public interface OnDaySelectedListener {
		void onDaySelected(Date date, Integer slot);
	}
	//----------------------------------------------------------------------------------------------
}
