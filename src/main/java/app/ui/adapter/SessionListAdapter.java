/*
 * Lists events in a sectioned list grouped into month sections, with a row per event showing its
 * service names, date, time interval and discounted price. The constructor builds two filtered
 * lists from the input. showAll or showActive picks one as the visible list and rebuilds the
 * section counts and titles from it. Row lookup turns a section and row into an index into that
 * visible list, and taps on rows go to the optional EventClickListener.
 */
package app.ui.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.applidium.headerlistview.SectionAdapter;
import com.leeloostore.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import app.util.AppUtils;

import ru.dalvetix.model.Event;
import ru.dalvetix.model.EventService;

public class SessionListAdapter extends SectionAdapter {
	public LayoutInflater inflater = null;
	public Context context = null;
	/**
	 * Set by the caller; while it is null, row taps do nothing.
	 */
	public EventClickListener listener;

	public List<Event> allEvents; // active events only
	public List<Event> activeEvents; // active, canceled and rejected events
	public List<Event> visibleEvents; // reference to allEvents or activeEvents

	public ArrayList<Integer> childCounts = new ArrayList<>();
	public ArrayList<String> headerTitles = new ArrayList<>();

	/**
	 * This constructor leaves the event lists null; getRowItem() then returns null and numberOfRows() returns 0.
	 */
	public SessionListAdapter(Context context) {
		this.context = context;
		inflater = (LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public interface EventClickListener {
		void onEventClick(Event entrance);
	}

	public SessionListAdapter(Context context, List<Event> evts) {
		this.context = context;
		inflater = (LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// create data
		activeEvents = filterEvents(evts, false);
		// With false, filterEvents keeps active, canceled and rejected events; with true it keeps
		// only active ones, and showAll then displays that active-only list.
		allEvents = filterEvents(evts, true);
		showAll();
	}

	// Make the "all" list visible
	public void showAll() {
		visibleEvents = allEvents;
		// Both lists are cleared before rebuilding because buildSections only appends.
		childCounts.clear();
		headerTitles.clear();
		buildSections();
		notifyDataSetChanged();
	}

	// Make the "active" list visible
	public void showActive() {
		visibleEvents = activeEvents;
		childCounts.clear();
		headerTitles.clear();
		buildSections();
		notifyDataSetChanged();
	}

	/**
	 * The input must be non-null, and order is kept, which buildSections relies on since it groups
	 * only neighbouring events.
	 */
	public ArrayList<Event> filterEvents(List<Event> evts, boolean isAll) {
		final ArrayList<Event> results = new ArrayList<>();
		for (final Event g : evts) {
			if (g.isActive())
			{
				results.add(g);
			} else {
				if (!isAll) {
					if (g.state == Event.EventState.canceled || g.state == Event.EventState.rejected) {
						results.add(g);
					} // canceled and rejected events are kept only when isAll is false
				}
			}
		}
		return results;
	}

	// Groups the visible events into sections titled by month
	public final void buildSections() {
		// Sections are formed from runs of consecutive events with the same title, so events need
		// to arrive in date order to get one section per month. Example: events dated March,
		// March, April give counts [2, 1] and two titles; March, April, March would give three
		// sections.
		String title = "";
		String sTitle = "";
		// Starts at -1 because the first event's title always differs from the empty title, which
		// adds the first section and moves count to 0 before any increment.
		int count = -1;
		for (final Event g : visibleEvents) {
			Calendar eventDate = Calendar.getInstance();
			eventDate.setTimeInMillis(g.date.getTime());
			Calendar now = Calendar.getInstance();
			Resources res = context.getResources();
			sTitle = res.getString(R.string.view_client_sessions_title);
			// Events in the current month and year get the this-month suffix; others get only the
			// month name, without a year.
			if (now.get(Calendar.MONTH) == eventDate.get(Calendar.MONTH) && now.get(Calendar.YEAR) == eventDate.get(Calendar.YEAR)) {
				sTitle = sTitle + " " + res.getString(R.string.view_client_this_mounth);
			} else {
				switch (eventDate.get(Calendar.MONTH)) {
					case Calendar.JANUARY:
						sTitle = sTitle + " " + res.getString(R.string.view_client_january);
						break;
					case Calendar.FEBRUARY:
						sTitle = sTitle + " " + res.getString(R.string.view_client_february);
						break;
					case Calendar.MARCH:
						sTitle = sTitle + " " + res.getString(R.string.view_client_march);
						break;
					case Calendar.APRIL:
						sTitle = sTitle + " " + res.getString(R.string.view_client_april);
						break;
					case Calendar.MAY:
						sTitle = sTitle + " " + res.getString(R.string.view_client_may);
						break;
					case Calendar.JUNE:
						sTitle = sTitle + " " + res.getString(R.string.view_client_june);
						break;
					case Calendar.JULY:
						sTitle = sTitle + " " + res.getString(R.string.view_client_july);
						break;
					case Calendar.AUGUST:
						sTitle = sTitle + " " + res.getString(R.string.view_client_august);
						break;
					case Calendar.SEPTEMBER:
						sTitle = sTitle + " " + res.getString(R.string.view_client_september);
						break;
					case Calendar.OCTOBER:
						sTitle = sTitle + " " + res.getString(R.string.view_client_october);
						break;
					case Calendar.NOVEMBER:
						sTitle = sTitle + " " + res.getString(R.string.view_client_november);
						break;
					case Calendar.DECEMBER:
						sTitle = sTitle + " " + res.getString(R.string.view_client_december);
						break;
					default:
						break;
				}
			}
			if (sTitle.equals(title)) {
				childCounts.set(count, childCounts.get(count) + 1); // increment
			} else {
				childCounts.add(1);
				title = sTitle;
				headerTitles.add(title);
				count += 1;
			}
		}
	}

	@Override
	public View getSectionHeaderView(int groupPosition, View convertView, ViewGroup parent) {
		View groupLayout = inflater.inflate(context.getResources().getLayout(R.layout.list_item_client_session_header), null);
		TextView groupText = groupLayout.findViewById(R.id.text);
		groupText.setText(headerTitles.get(groupPosition));
		return groupLayout;
	}

	@Override
	public int getSectionHeaderViewTypeCount() {
		return 2;
	}

	@Override
	public View getRowView(int groupPosition, int childPosition, View convertView, ViewGroup parent) {
		// A fresh row is inflated on every call; convertView is not reused.
		View childLayout = inflater.inflate(context.getResources().getLayout(R.layout.list_item_client_session), parent, false);

		Event event = getRowItem(groupPosition, childPosition);

		// Get services names list from event:
		String services = "";
		for (EventService s : event.event_services) {
			// Each name is prefixed with a comma and space, which is then cut from the front:
			// services Cut and Color give Cut, Color, and no services give the text empty.
			services += ", " + s.name;
		}
		if (!services.isEmpty()) {
			services = services.substring(2);
		} else {
			services = "empty";
		}

		TextView title = childLayout.findViewById(R.id.client_session_title);
		title.setText(services);
		// Active events use the accent color, all others red.
		int roleColor = event.isActive() ? childLayout.getContext().getResources().getColor(R.color.dark_accent) : childLayout.getContext().getResources().getColor(R.color.event_bg_red);
		title.setTextColor(roleColor);

		// The subtitle joins the formatted date with the interval string built from the start slot
		// and the computed end slot.
		String date = AppUtils.formatDate(event.date) + " " + context.getString(R.string.interval, AppUtils.formatTime(event.start_slot), AppUtils.formatTime(event.getEndSlot()));
		((TextView)childLayout.findViewById(R.id.client_session_subtitle)).setText(date);

		((TextView)childLayout.findViewById(R.id.client_session_subtitle_cost)).setText(AppUtils.formatPrice(context, event.total_price_with_discount, event.getCurrencyName()));
		return childLayout;
	}

	@Override
	public Event getRowItem(int groupPos, int childPos) {
		if (null == visibleEvents) {
			return null;
		}
		int ind = 0;
		// Sums the counts of earlier sections, then adds the row: with counts [2, 1], section 1,
		// row 0 maps to visible index 2.
		for (int i = 0; i < groupPos; i++) {
			ind += childCounts.get(i);
		}
		ind += childPos;
		return visibleEvents.get(ind);
	}

	@Override
	public void onRowItemClick(AdapterView<?> parent, View view, int groupPosition, int childPosition, long id) {

		Event event = getRowItem(groupPosition, childPosition);
		if (null != listener && null != event) {
			listener.onEventClick(event);
		}
	}

	@Override
	public int numberOfSections() {
		return childCounts.size();
	}

	@Override
	public int getSectionHeaderItemViewType(int groupPos) {
		return 1;
	}

	@Override
	public boolean hasSectionHeaderView(int groupPos) {
		return true;
	}

	@Override
	public int numberOfRows(int groupPos) {
		// Sections past the end, or a missing visible list, report no rows.
		if (groupPos < childCounts.size() && null != visibleEvents) {
			return childCounts.get(groupPos);
		} else {
			return 0;
		}
	}

}
