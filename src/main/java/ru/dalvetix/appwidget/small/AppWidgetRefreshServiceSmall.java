/*
 * Supplies the rows of the small widget's event list. The service gives each widget a
 * CalendarFactory. On creation, or on any broadcast it receives, the factory requests events from
 * now to seven days ahead. It keeps the accepted or waiting ones in time order, refills the static
 * events list shared with WidgetDataJobIntentService.cachedEvents, and tells the widget manager to
 * refresh. getViewAt renders rows from that shared list: a date line when the day changes,
 * background and text colours chosen from the event's colour, state and kind, and a fill-in intent
 * that opens the event. Because the list is static, every factory instance reads and overwrites
 * the same data.
 */
package ru.dalvetix.appwidget.small;

import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import app.db.ActiveQuery;

import com.leeloostore.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import app.api.callbacks.RequestManager;
import app.ui.color.ColorUtils;
import app.util.AppUtils;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import ru.dalvetix.SalonApp;
import ru.dalvetix.appwidget.WidgetDataJobIntentService;
import ru.dalvetix.model.Event;
import ru.dalvetix.model.EventService;
import ru.dalvetix.model.GlobalData;
import ru.dalvetix.screens.SessionActivity;

public class AppWidgetRefreshServiceSmall extends RemoteViewsService {
	/**
	 * For a nonzero id, the event is looked up locally. A busy event opens SessionActivity with
	 * "edit_non_working"; any other event, including one missing from the database, opens it with
	 * "view". An id of 0 opens the app's start activity with no extras.
	 */
	public static Intent createIntent(Context context, int eventId) {

        final Intent fillInIntent = new Intent();

        final Class start_activity_class;

        if (eventId != 0) {
            final Event event = ActiveQuery.from(Event.class).where("EventId = ?", eventId).executeSingle();
            @SuppressWarnings("ConstantConditions")
            boolean isBusy = event != null && event.getKindOrDefault() == Event.EventType.busy;
            fillInIntent.putExtra(isBusy ? "edit_non_working" : "view", true);
            fillInIntent.putExtra("event_id", eventId);
            // These flags discard the existing task, so the session screen starts on a fresh stack
            // above the home screen.
            fillInIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK
                    | Intent.FLAG_ACTIVITY_TASK_ON_HOME);
            start_activity_class = SessionActivity.class;
        } else {
            start_activity_class = SalonApp.getStartActivityClass();
        }
        fillInIntent.setClass(context, start_activity_class);

        return fillInIntent;
    }

	@Override
	public RemoteViewsFactory onGetViewFactory(Intent intent) {
		return new CalendarFactory(getApplicationContext(), intent);
	}

	public static class CalendarFactory extends BroadcastReceiver implements RemoteViewsFactory {

        /**
         * This refers to the same list object as cachedEvents, so the clear and addAll in
         * loadEvents are seen by the job service too, and the reverse also holds.
         */
        public static List<Event> events = WidgetDataJobIntentService.cachedEvents;

        public Context context;

        public int appWidgetId;

		public int standardColor;
		public int declinedColor;

        public Resources resources;

        /**
         * Leaves context, resources, colours and appWidgetId unset; onReceive later supplies only
         * context.
         */
        public CalendarFactory() {
		}

		public CalendarFactory(Context context, Intent intent) {

			this.context = context;
			this.resources = context.getResources();
			// When the extra is missing, appWidgetId is INVALID_APPWIDGET_ID, and loadEvents then
			// refreshes every small widget instead of one.
			appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
					AppWidgetManager.INVALID_APPWIDGET_ID);
			standardColor = resources.getColor(
                    R.color.appwidget_item_standard_color);
			declinedColor = resources.getColor(
                    R.color.appwidget_item_declined_color);
		}

		@Override
		public void onCreate() {
			loadEvents();
		}

		/**
		 * The request is asynchronous, and nothing is requested while no master is set. Failures
		 * are ignored, so the list keeps its previous contents.
		 */
		public void loadEvents() {
			Calendar start = Calendar.getInstance();
			Calendar end = Calendar.getInstance();
			// Loading on Monday at 10:00 asks for events up to the following Monday at 10:00.
			end.add(Calendar.DAY_OF_MONTH, 7);
			if (GlobalData.getInstance().getMaster() != null) {
                RequestManager.getInstance().getEvents(start.getTime(),end.getTime(), false, new Callback() {
					@Override
					public void success(Object o, Response response) {
                        //noinspection unchecked
                        ArrayList<Event> loaded_events = (ArrayList<Event>) o;
                        // The filter below keeps the sorted order, so getViewAt can compare each
                        // row's day with the row before it.
                        Collections.sort(loaded_events, new Event.TimeComparator());
                        ArrayList<Event> visibleEvents = new ArrayList<>();
						for (Event loadedEvent : loaded_events) {
							if (loadedEvent.state == Event.EventState.accepted || loadedEvent.state == Event.EventState.waiting) {
								visibleEvents.add(loadedEvent);
							}
						}

                        // The shared list is replaced in one step, only after the filtered list is
                        // complete.
                        events.clear();
						events.addAll(visibleEvents);
						
						AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
						if (appWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
							appWidgetManager.notifyAppWidgetViewDataChanged(
									appWidgetManager.getAppWidgetIds(AppWidgetProviderSmall.getComponentName(context)),
                                    R.id.events_list);
						} else {
							appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetId,
                                    R.id.events_list);
						}
					}

					@Override
					public void failure(RetrofitError retrofitError) {
					}

				});
			}
		}
		
		/**
		 * With more than three services, a plural count string is used; for five services it is
		 * the service_count quantity string for 5. Otherwise the names are joined, such as "Cut,
		 * Dye", and an empty list gives an empty string.
		 */
		public final String getServicesText(Event event) {
            ArrayList<EventService> services = event.event_services;
            String text;
            if (services.size() > 3) {
                text = context.getResources().getQuantityString(R.plurals.service_count, services.size(),
                        services.size());
            } else {
                String joined = "";
                for (EventService service : services) {
                    joined = joined + ", " + service.name;
                }
                // drop the leading ", "
                text = !joined.isEmpty() ? joined.substring(2) : joined;
            }
            return text;
        }

		@Override
		public int getCount() {
			// Returns at least one, so an empty list still shows a single "no events" row and a
			// null list shows a single loading row.
			return events != null ? Math.max(1, events.size()) : 1;
		}

		@Override
		public long getItemId(int position) {
			// Placeholder rows and out-of-range positions get id 0.
			if (events != null && !events.isEmpty() && position < events.size()) {
				return events.get(position).id;
			}
			return 0;
		}

		@Override
		public RemoteViews getLoadingView() {
			return new RemoteViews(context.getPackageName(), R.layout.appwidget_loading);
		}

		@Override
		public RemoteViews getViewAt(int position) {
			// Positions outside getCount get null.
			if (position >= 0 && position < getCount()) {
				if (events == null)
					return new RemoteViews(context.getPackageName(),
							R.layout.appwidget_loading);
				if (events.isEmpty())
					return new RemoteViews(context.getPackageName(),
							R.layout.appwidget_no_events);
				
				RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.widget_item_small);
				// The shared list can be cleared by another load between the bounds check and get;
				// that IndexOutOfBoundsException is turned into the "no events" row.
				try {
					Event event = events.get(position);
					if (event == null) return rv;

                    // The date line is shown on the first row unless the event is today, and on
                    // later rows only when the day differs from the previous row. For Tue, Tue,
                    // Wed, it appears on rows 0 and 2 but not row 1.
                    if (position == 0) {
                        Date date = event.date;
                        boolean isToday = AppUtils.isSameDay(date, new Date());
                        if (isToday) {
                            rv.setViewVisibility(R.id.date, View.GONE);
                        } else {
                            setViewText(rv, R.id.date, View.VISIBLE, AppUtils.formatDate(event.date));
                        }
                    } else {
                        Event prev_event = events.get(position - 1);
                        @SuppressWarnings("ConstantConditions") boolean is_same_date = AppUtils.isSameDay(event.date, prev_event.date);
                        if (is_same_date) {
                            rv.setViewVisibility(R.id.date, View.GONE);
                        } else {
                            setViewText(rv, R.id.date, View.VISIBLE, AppUtils.formatDate(event.date));
                        }
                    }

                    // Background priority: the event's own colour comes first. A waiting non-busy
                    // event is yellow if the current user approved it and red otherwise. Other
                    // non-busy events use the primary drawable, and busy events use the
                    // non-working background colour.
                    if (event.hasColor()) {
                        int color = event.getParsedColor();
                        rv.setInt(R.id.widget_row, "setBackgroundColor", color);
                    } else if (event.state == Event.EventState.waiting && event.getKindOrDefault() != Event.EventType.busy) {
                        int background = event.isApprovedByCurrentUser()
                                ? R.color.event_state_bg_yellow
                                : R.color.event_state_bg_red;
                        rv.setInt(R.id.widget_row, "setBackgroundColor", context.getResources().getColor(background));
                    } else {
                        if (event.getKindOrDefault() != Event.EventType.busy) {
                            rv.setInt(R.id.widget_row, "setBackgroundResource", R.drawable.agenda_item_bg_primary);
                        } else {
                            int color = context.getResources().getColor(R.color.calendar_non_working_time_background);
                            rv.setInt(R.id.widget_row, "setBackgroundColor", color);
                        }
                    }

                    setViewText(rv, R.id.when, View.VISIBLE, context.getString(R.string.interval, AppUtils.formatTime(event.start_slot), AppUtils.formatTime(event.getEndSlot())));

                    // A busy event with a comment shows the comment in who and the non-working
                    // title in title. Without a comment, the non-working title goes in who and
                    // title is left as it is.
                    if (event.getKindOrDefault() != Event.EventType.busy) {
                        String title = getServicesText(event);
                        setViewText(rv, R.id.title, View.VISIBLE, title);
                        if (event.contact != null) {
                            setViewText(rv, R.id.who, View.VISIBLE, event.contact.getName());
                        }
                    } else {
                        if (!TextUtils.isEmpty(event.getTrimmedComment())) {
                            setViewText(rv, R.id.who, View.VISIBLE, event.getTrimmedComment());
                            setViewText(rv, R.id.title, View.VISIBLE, context.getString(R.string.non_working_time_title));
                        } else {
                            setViewText(rv, R.id.who, View.VISIBLE, context.getString(R.string.non_working_time_title));
                        }
                    }

                    // For coloured rows, the foreground is derived from standardColor, not from
                    // the event colour. If its ColorUtils.distance to 0x808080 is under 40, darker
                    // standard colours are used instead.
                    if (event.hasColor()) {
                        int foreground;
                        int titleForeground;
                        foreground = ColorUtils.subtract(0xffffff, standardColor);
                        int contrast = ColorUtils.distance(foreground, 0x808080);
                        // too close to grey: fall back to darkened standard colours
                        if (contrast < 40) {
                            foreground = ColorUtils.subtract(standardColor, 0x101010);
                            titleForeground = ColorUtils.add(declinedColor, 0x202020);
                        } else {
                            titleForeground = ColorUtils.add(foreground, 0x202020);
                        }
                        rv.setInt(R.id.who, "setTextColor", foreground);
                        rv.setInt(R.id.when, "setTextColor", foreground);
                        rv.setInt(R.id.title, "setTextColor", titleForeground);
                    } else {
                        rv.setInt(R.id.who, "setTextColor", standardColor);
                        rv.setInt(R.id.when, "setTextColor", standardColor);
                        rv.setInt(R.id.title, "setTextColor", declinedColor);

                    }

                    // The fill-in intent is merged with the template set on the list by
                    // AppWidgetProviderSmall.updateWidget.
                    rv.setOnClickFillInIntent(R.id.widget_row, AppWidgetRefreshServiceSmall.createIntent(context, event.id));

				} catch (IndexOutOfBoundsException e) {
					return new RemoteViews(context.getPackageName(), R.layout.appwidget_no_events);
				}
				return rv;
			}
			return null;
		}

        /**
         * Text is set only when the view is made visible; any other visibility just hides it.
         */
        public final void setViewText(RemoteViews rv, int viewId, int visibility, String text) {
            rv.setViewVisibility(viewId, visibility);
            if (visibility == View.VISIBLE) {
                rv.setTextViewText(viewId, text);
            }
        }

		@Override
		public int getViewTypeCount() {
			// Matches the three layouts getViewAt can return: loading, no events and the event
			// row.
			return 3;
		}

		@Override
		public boolean hasStableIds() {
			// Ids come from event ids, so the host can keep rows matched across refreshes;
			// placeholder rows all share id 0.
			return true;
		}

		/**
		 * Loads nothing here: rows are read straight from the shared events list, which loadEvents
		 * fills before it notifies.
		 */
		@Override
		public void onDataSetChanged() {
		}

		@Override
		public void onDestroy() {
		}

        @Override
        public void onReceive(Context intent_context, Intent intent) {
            // The broadcast's context replaces the stored one before reloading, because a factory
            // built with the no-argument constructor has no context yet.
            this.context = intent_context;
            loadEvents();
        }
    }
}
