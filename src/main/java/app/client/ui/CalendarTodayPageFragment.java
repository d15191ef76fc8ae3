/*
 * Shows one day's appointments for the current master as a list, with a header row, an empty-state
 * view, and a colored status label on each row. loadData asks EventCache for events on the
 * selected date, sorts them by start slot, and hands them to onDataLoaded. onDataLoaded filters
 * them into the adapter and switches between the empty view and the content layout. The fragment
 * registers on EventBus while attached so that a DateHolder post triggers a reload. Tapping a row
 * opens SessionActivity either to view a session or, when online, to edit a non-working block.
 */
package app.client.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.leeloostore.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import app.connection.ConnectionManager;
import app.schedule.DateHolder;
import app.util.AppUtils;
import app.util.EventCache;

import de.greenrobot.event.EventBus;

import ru.dalvetix.model.Event;
import ru.dalvetix.model.GlobalData;
import ru.dalvetix.model.Master;
import ru.dalvetix.screens.SessionActivity;

import app.db.ActiveQuery;

import widget.list.header.ListHeaderView;

public class CalendarTodayPageFragment extends ScheduleFragmentBase {
    /**
     * Filled lazily by getSelectedDate from the fragment arguments. Kept afterwards, so every
     * later call returns this same instance.
     */
    public Calendar date;

    public ListView listView;
    public EventAdapter adapter;
    /**
     * Becomes true after the first onDataLoaded that runs with the fragment still attached. It
     * stays true from then on.
     */
    public boolean dataLoaded;

    @Override
    public void loadData() {
        // The flag passed to the cache is true only until data has been shown once, so reloads
        // after that pass false.
        boolean isEvents = !dataLoaded;
        // The start and end dates are the same day, so only the selected date is requested.
        EventCache.getInstance().loadEvents(getSelectedDate(), getSelectedDate(), isEvents, new EventCache.EventsListener() {
            @Override
            public void onEventsLoaded(List<Event> list) {
                // A result that arrives after the fragment is paused, or while no master is set,
                // is dropped and the view is left unchanged.
                if (isResumed() && GlobalData.getInstance().getMaster() != null) {
                    events = list;
                    // Orders events by ascending start_slot before filtering, so the adapter lists
                    // them in time order.
                    Collections.sort(events, new Comparator() {
                        @Override
                        public int compare(Object o1, Object o2) {
                            Event e1 = (Event) o1;
                            Event e2 = (Event) o2;
                            return (int) Math.signum(e1.start_slot - e2.start_slot);
                        }
                    });
                    onDataLoaded();
                }
            }
        });
    }

    @Override
    public void onDataLoaded() {
        // The cache callback can arrive after the view is destroyed. Without this check the
        // findViewById calls below would fail.
        if (getActivity() == null || getView() == null) {
            return;
        }
        dataLoaded = true;
        getView().findViewById(com.facebook.R.id.progress_bar).setVisibility(View.GONE);
        ArrayList<Event> result = new ArrayList<>();
        // An employer account lists the resolved current employee's events; any other account
        // lists its own master's events.
        Master master = ActiveQuery.isEmployer() ? GlobalData.getInstance().resolveCurrentEmployee(true) : GlobalData.getInstance().getMaster();
        for (Event event : events) {
            // Moved, canceled and rejected events are never listed, whatever their date.
            if (event.state == Event.EventState.moved || event.state == Event.EventState.canceled || event.state == Event.EventState.rejected) {
                continue;
            }
            // An event must have a date, fall on this page's day, and belong to the chosen master.
            // If the master resolved to null, this comparison would throw.
            if (event.date != null && event.isOnDate(getDateOf(this)) && event.master_id == master.id) {
                result.add(event);
            }
        }
        // The adapter's list is replaced in place rather than swapped for a new list, and it is
        // then refreshed.
        adapter.events.clear();
        adapter.events.addAll(result);
        adapter.notifyDataSetChanged();
        // With no matching events, the empty view is shown in place of the list content.
        if (adapter.getCount() == 0) {
            getView().findViewById(R.id.empty).setVisibility(View.VISIBLE);
            getView().findViewById(R.id.content_layout).setVisibility(View.GONE);
        } else {
            getView().findViewById(R.id.empty).setVisibility(View.GONE);
            getView().findViewById(R.id.content_layout).setVisibility(View.VISIBLE);
        }
    }

    public static Calendar getDateOf(CalendarTodayPageFragment f) {
        return f.getSelectedDate();
    }

    @Override
    public Calendar getEndDate() {
        return getSelectedDate();
    }

    @Override
    public Calendar getStartDate() {
        return getSelectedDate();
    }

    @Override
    public String getScreenName() {
        return "CalendarTodayPageFragment";
    }

    /**
     * Reads "date_millis" from the arguments on the first call. If the key is absent, it falls
     * back to the current time of GlobalData's calendar. Later calls return the cached date field.
     */
    public final Calendar getSelectedDate() {
        if (date == null) {
            Bundle arguments = getArguments();
            long dateInMillis = arguments.getLong("date_millis", GlobalData.getInstance().getCalendar().getTimeInMillis());
            date = Calendar.getInstance();
            date.setTimeInMillis(dateInMillis);
        }
        return date;
    }

    //----------------------------------------------------------------------------------------------
    //   Fragment lifecycle
    //----------------------------------------------------------------------------------------------

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_calendar_today_page, container, false);
        listView = (ListView) view.findViewById(R.id.list_view);
        adapter = new EventAdapter();
        // The header occupies list position 0, so the click handler subtracts one to index the
        // adapter.
        listView.addHeaderView(new ListHeaderView(getActivity()));
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position 0 is the header view
                if (!events.isEmpty() && position > 0) {
                    Event item = (Event) adapter.getItem(position - 1);
                    Fragment fragment = CalendarTodayPageFragment.this;
                    Intent intent;
                    String mode;
                    // Any event that is not busy time opens in view mode. Busy, non-working blocks
                    // open for editing only while the connection is online.
                    if (item.getKindOrDefault() != Event.EventType.busy) {
                        intent = new Intent(fragment.getActivity(), SessionActivity.class);
                        mode = "view";
                    } else {
                        if (!ConnectionManager.instance.isOnline()) {
                            // When offline, the toast text depends on whether the connection
                            // manager still reports itself usable.
                            boolean offlineMode = ConnectionManager.instance.isUsable();
                            AppUtils.showToast(fragment.getContext(),
                                    offlineMode ? R.string.available_online_only : R.string.not_available_offline);
                            return;
                        }
                        intent = new Intent(fragment.getActivity(), SessionActivity.class);
                        mode = "edit_non_working";
                    }
                    // The mode string becomes a boolean extra set to true, either "view" or
                    // "edit_non_working", and it is sent alongside the event id.
                    intent.putExtra(mode, true);
                    intent.putExtra("event_id", item.id);
                    fragment.startActivity(intent);
                }
            }
        });
        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Registration here is paired with unregistration in onDetach, so DateHolder posts reach
        // only attached fragments.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDetach() {
        EventBus.getDefault().unregister(this);
        super.onDetach();
    }


    /**
     * EventBus calls methods named onEventMainThread on the main thread. Any posted DateHolder
     * therefore reloads this page, whatever date the holder carries.
     */
    public void onEventMainThread(DateHolder dateHolder) {
        loadData();
    }

    public class EventAdapter extends BaseAdapter {
        /**
         * Holds the rows shown, already filtered and in time order. onDataLoaded fills it.
         */
        public ArrayList<Event> events = new ArrayList<>();
        /**
         * One builder is shared across all rows and cleared with setLength(0) before each use to
         * avoid allocating a new one per row.
         */
        public StringBuilder servicesText = new StringBuilder();

        public EventAdapter() {
        }

        @Override
        public int getCount() {
            return events.size();
        }

        @Override
        public Object getItem(int position) {
            return events.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The id is just the position, so ids are not stable across reloads.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled, so every branch below must set or clear each field. Otherwise
            // text from an earlier row would remain.
            View view = convertView;
            if (view == null) {
                view = ActiveQuery.inflate(parent, R.layout.list_item_event_today, parent, false);
            }
            Event event = events.get(position);
            TextView serviceView = (TextView)view.findViewById(R.id.services);
            serviceView.setVisibility(View.VISIBLE);
            if (event.contact != null) {
                ((TextView) view.findViewById(R.id.contact)).setText(event.contact.getName().trim());
                // The services line joins service names with commas and appends a trimmed comment
                // in parentheses. For example, "Cut", "Color" and the comment "late" give "Cut,
                // Color (late)".
                servicesText.setLength(0);
                for (int i = 0; i < event.event_services.size(); i++) {
                    if (i > 0) servicesText.append(", ");
                    servicesText.append(event.event_services.get(i).name.trim());
                }
                if (!TextUtils.isEmpty(event.getTrimmedComment())) {
                    servicesText.append(" (").append(event.getTrimmedComment().trim()).append(")");
                }
                serviceView.setText(servicesText.toString());
            } else if (event.getKindOrDefault() == Event.EventType.busy) {
                ((TextView) view.findViewById(R.id.contact)).setText(R.string.non_working_time_title);
                serviceView.setText(event.getTrimmedComment().trim());
                // A busy block hides the services line when it has no comment.
                serviceView.setVisibility((TextUtils.isEmpty(event.getTrimmedComment())) ? View.GONE : View.VISIBLE);
            } else {
                ((TextView) view.findViewById(R.id.contact)).setText("");
                ((TextView) view.findViewById(R.id.services)).setText("");
            }
            // duration
            ((TextView) view.findViewById(R.id.duration)).setText(serviceView.getContext().getString(R.string.interval, AppUtils.formatTime(event.start_slot), AppUtils.formatTime(event.getEndSlot())));
            // Busy blocks show no price. Other events show their price formatted in the master's
            // currency.
            if (event.getKindOrDefault() != Event.EventType.busy)
                ((TextView) view.findViewById(R.id.cost)).setText(AppUtils.formatPrice(event.getPrice(), GlobalData.getInstance().getMaster().currency));
            else
                ((TextView) view.findViewById(R.id.cost)).setText("");

            // state
            TextView stateView = (TextView)view.findViewById(R.id.state);
            // mutate() gives this row its own drawable state, so setting the color does not
            // recolor other rows that share the background.
            GradientDrawable stateBg = (GradientDrawable) stateView.getBackground().mutate();
            // The label starts hidden on every bind and is made visible only for waiting events.
            // Other states set text and color but leave the label hidden.
            stateView.setVisibility(View.GONE);
            if(event.getKindOrDefault() !=  Event.EventType.busy){
                Event.EventState state = event.state;
                // stays null for an unknown state, keeping the current background color
                Integer color = null;
                if (state == Event.EventState.accepted) {
                    // An accepted event whose end time has already passed gets the "past" text in
                    // purple; otherwise it gets green.
                    if(event.getEndTime().before(new Date())) {
                        stateView.setText(R.string.session_state_accepted_past);
                        color = getResources().getColor(R.color.event_bg_purple);
                    } else {
                        stateView.setText(R.string.session_state_accepted);
                        color = getResources().getColor(R.color.event_bg_green);
                    }
                } else if (state == Event.EventState.waiting) {
                    // A waiting event is yellow if the current user has already approved it, and
                    // red if it still needs their acceptance.
                    if(event.isApprovedByCurrentUser()) {
                        stateView.setText(R.string.session_state_waiting);
                        stateView.setVisibility(View.VISIBLE);
                        color = getResources().getColor(R.color.event_bg_yellow);
                    } else {
                        stateView.setText(R.string.session_state_accept_required);
                        stateView.setVisibility(View.VISIBLE);
                        color = getResources().getColor(R.color.event_bg_red);
                    }
                } else if (state == Event.EventState.rejected) {
                    stateView.setText(R.string.session_state_rejected);
                    color = getResources().getColor(R.color.event_bg_red);
                } else if (state == Event.EventState.canceled) {
                    stateView.setText(R.string.session_state_canceled);
                    color = getResources().getColor(R.color.event_bg_red);
                } else if (state == Event.EventState.moved) {
                    stateView.setText(R.string.session_state_moved);
                    color = getResources().getColor(R.color.event_bg_red);
                } else if (state == Event.EventState.done) {
                    stateView.setText(R.string.session_state_done);
                    color = getResources().getColor(R.color.event_bg_blue);
                } else if (state == Event.EventState.not_sync) {
                    stateView.setText(R.string.session_state_not_sync);
                    color = getResources().getColor(R.color.event_bg_purple);
                }
                if (color != null) {
                    stateBg.setColor(color);
                }
                stateView.setBackground(stateBg);
            }
            return view;
        }

    }
}
