/*
 * Feeds the widget's events list. onGetViewFactory gives the host a CalendarFactory per adapter
 * intent, and the factory renders rows from a static list that is the same object as
 * WidgetDataJobIntentService.cachedEvents. The factory can also fetch events itself, in onCreate
 * or when it receives a broadcast. It keeps only accepted and waiting events, as the job does,
 * replaces the shared list's contents and notifies the host, which then calls getCount and
 * getViewAt. Each row gets a date header only when its day changes, plus background and text
 * colors, the services text, an avatar served from a memory cache and a fill-in intent from
 * createIntent.
 */
package ru.dalvetix.appwidget;

import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Log;
import android.util.LruCache;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import app.db.ActiveQuery;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;

import com.leeloostore.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import app.api.callbacks.RequestManager;
import app.ui.color.ColorUtils;
import app.cache.BitmapCache;
import app.util.AppUtils;
import app.util.ImageUtils;

import retrofit.RetrofitError;
import retrofit.client.Response;

import ru.dalvetix.SalonApp;
import ru.dalvetix.model.Event;
import ru.dalvetix.model.EventService;
import ru.dalvetix.model.GlobalData;
import ru.dalvetix.screens.SessionActivity;

public class AppWidgetRefreshService extends RemoteViewsService {

    /**
     * For a nonzero id, looks up the Event in the local database and builds a SessionActivity
     * intent carrying event_id and a true flag. The flag is "edit_non_working" only when the event
     * exists and its kind is busy, and "view" otherwise, including when no row is found. For id 0,
     * only the app's start activity class is set, with no extras or flags.
     */
    public static Intent createIntent(Context context, int eventId) {
        Intent intent = new Intent();
        Class startActivity;
        if (eventId != 0) {
            Event event = ActiveQuery.from(Event.class).where("EventId = ?", eventId).executeSingle();
            intent.putExtra((event == null) || (event != null && event.getKindOrDefault() != Event.EventType.busy) ? "view" : "edit_non_working", true);
            intent.putExtra("event_id", eventId);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_TASK_ON_HOME);
            startActivity = SessionActivity.class;
        } else {
            startActivity = SalonApp.getStartActivityClass();
        }

        intent.setClass(context, startActivity);
        return intent;
    }

    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        return (new CalendarFactory(getApplicationContext(), intent));
    }

    /**
     * Also a BroadcastReceiver so that onReceive can trigger a reload; the no-arg constructor sets
     * no fields, and onReceive supplies only the context.
     */
    public static class CalendarFactory extends BroadcastReceiver implements android.widget.RemoteViewsService.RemoteViewsFactory {

        /**
         * This is the job's cachedEvents list itself, so a refill from either the job or
         * loadEvents lands in the list the rows read.
         */
        public static List<Event> events = WidgetDataJobIntentService.cachedEvents;

        public LruCache<String, Bitmap> bitmapCache;
        public Context context;
        public int widgetId;

        public CalendarFactory() {

        }

        public CalendarFactory(Context context, Intent intent) {
            this.context = context;
            this.resources = context.getResources();
            this.widgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
            standardColor = resources.getColor(R.color.appwidget_item_standard_color);
            declinedColor = resources.getColor(R.color.appwidget_item_declined_color);

            // Max heap in kilobytes, with a tenth passed as the cache size; for example, a 256 MB
            // heap gives 262144 and a size of 26214.
            final int memClass = (int) (Runtime.getRuntime().maxMemory() / 1024);
            final int cacheSize = memClass / 10;
            bitmapCache = new BitmapCache(this, cacheSize);
        }

        @Override
        public void onCreate() {
            // The fetch is asynchronous, so the first rows render from whatever the shared list
            // already holds.
            loadEvents();
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            this.context = context;
            loadEvents();
        }

        /**
         * Requests events from now to the same time seven days later, only when a master is set.
         * On success it sorts by time, keeps the accepted and waiting states, swaps them into the
         * shared list and notifies the list view.
         */
        public void loadEvents() {
            Date startDate = Calendar.getInstance().getTime();
            Calendar calendarEnd = Calendar.getInstance();
            calendarEnd.add(Calendar.DATE, 7);
            Date endDate = calendarEnd.getTime();

            // Load only if logged in
            if (GlobalData.getInstance().getMaster() != null) {
                RequestManager.getInstance().getEvents(startDate, endDate, false, new retrofit.Callback<ArrayList<Event>>() {
                    @Override
                    public void success(ArrayList<Event> events, Response response) {
                        Collections.sort(events, new Event.TimeComparator());
                        ArrayList<Event> filteredEvents = new ArrayList<>();

                        for (Event e : events) {
                            if (e.state != Event.EventState.accepted && e.state != Event.EventState.waiting) {
                                continue;
                            }
                            filteredEvents.add(e);
                        }

                        // Between clear and addAll, a concurrent reader sees an empty list and
                        // would render the no-events row.
                        CalendarFactory.events.clear();
                        CalendarFactory.events.addAll(filteredEvents);

                        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);

                        // A factory built without a widget id extra refreshes the list on every
                        // instance of AppWidgetProvider.
                        if (widgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
                            int[] appWidgetIds = appWidgetManager.getAppWidgetIds(AppWidgetProvider.getComponentName(context));
                            appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetIds, R.id.events_list);
                        } else {
                            appWidgetManager.notifyAppWidgetViewDataChanged(widgetId, R.id.events_list);
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        // On failure the shared list keeps its previous contents.
                        Log.e("SALON_APPWIDGET_UPDATE", "ERROR LOADING DATA FOR WIDGET!!!");
                    }
                });
            }
        }

        @Override
        public void onDataSetChanged() {
            // No loading happens here; rows use whatever the shared list holds when getViewAt
            // runs.
            Log.d("SALON_APPWIDGET_UPDATE", "onDataSetChanged");
        }

        @Override
        public void onDestroy() {
            // Nothing to do
        }

        @Override
        public int getCount() {
            // Never below 1, so the loading or no-events placeholder always has a slot: 0 events
            // gives 1 and 5 events give 5.
            return events == null ? 1 : Math.max(1, events.size());
        }

        public int standardColor;
        public int declinedColor;

        public Resources resources;

        @Override
        public RemoteViews getViewAt(int index) {
            if (index < 0 || index >= getCount()) {
                return null;
            }

            // The loading, no-events and item layouts are the three view types that
            // getViewTypeCount declares.
            if (events == null) {
                return new RemoteViews(context.getPackageName(), R.layout.appwidget_loading);
            }

            if (events.isEmpty()) {
                return new RemoteViews(context.getPackageName(), R.layout.appwidget_no_events);
            }

            RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.widget_item);
            try {
                // The list can shrink on another thread after getCount, so this get may throw; the
                // catch below then shows the no-events row.
                Event event = events.get(index);
                if (event == null) {
                    return rv;
                }

                Event previousEvent;
                // The first row shows a date only if it is not today, and later rows only when the
                // day differs from the previous row. Events today at 10:00, today at 14:00 and
                // tomorrow at 9:00 give no header, no header, then tomorrow's date.
                if (index == 0) {
                    if (AppUtils.isSameDay(event.date, new Date())) {
                        rv.setViewVisibility(R.id.date, View.GONE);
                    } else {
                        setTextVisibility(rv, R.id.date, View.VISIBLE, AppUtils.formatDate(event.date));
                    }
                } else {
                    previousEvent = events.get(index - 1);
                    if (AppUtils.isSameDay(event.date, previousEvent.date)) {
                        rv.setViewVisibility(R.id.date, View.GONE);
                    } else {
                        setTextVisibility(rv, R.id.date, View.VISIBLE, AppUtils.formatDate(event.date));
                    }
                }

                // Background precedence: custom color first, then waiting non-busy events (yellow
                // or red by isApprovedByCurrentUser), then other non-busy events, and busy events last.
                if (event.hasColor()) {
                    int color = event.getParsedColor();
                    rv.setInt(R.id.widget_row, "setBackgroundColor", color);
                } else if (event.state == Event.EventState.waiting && event.getKindOrDefault() != Event.EventType.busy) {
                    int drawable = event.isApprovedByCurrentUser() ? R.color.event_state_bg_yellow : R.color.event_state_bg_red;
                    int color = context.getResources().getColor(drawable);
                    rv.setInt(R.id.widget_row, "setBackgroundColor", color);
                } else if (event.getKindOrDefault() != Event.EventType.busy) {
                    rv.setInt(R.id.widget_row, "setBackgroundResource", R.drawable.agenda_item_bg_primary);
                } else {
                    int color = context.getResources().getColor(R.color.calendar_non_working_time_background);
                    rv.setInt(R.id.widget_row, "setBackgroundColor", color);
                }

                // The time comes from start_slot for every kind of event.
                setTextVisibility(rv, R.id.when, View.VISIBLE, AppUtils.formatTime(event.start_slot));
                if (event.getKindOrDefault() != Event.EventType.busy) {
                    setTextVisibility(rv, R.id.title, View.VISIBLE, buildServicesText(event));
                    // With no contact, the who and avatar views keep their layout defaults.
                    if (event.contact != null) {
                        setTextVisibility(rv, R.id.who, View.VISIBLE, event.contact.getName());
                        rv.setViewVisibility(R.id.avatar, View.VISIBLE);
                        setAvatar(rv, R.id.avatar, event.contact.getAvatarUrl());
                    }
                } else {
                    rv.setViewVisibility(R.id.avatar, View.INVISIBLE);
                    String nonWorkingTitle;
                    // A busy event with a comment shows the generic non-working title in title and
                    // the comment in who; without a comment, who gets the generic title and title
                    // is left as laid out.
                    if (!TextUtils.isEmpty(event.getTrimmedComment())) {
                        setTextVisibility(rv, R.id.title, View.VISIBLE, context.getString(R.string.non_working_time_title));
                        nonWorkingTitle = event.getTrimmedComment();
                    } else {
                        nonWorkingTitle = context.getString(R.string.non_working_time_title);
                    }
                    setTextVisibility(rv, R.id.who, View.VISIBLE, nonWorkingTitle);
                }

                // For custom-colored rows the text colors come from standardColor and
                // declinedColor through ColorUtils, not from the event's own color. The branch
                // depends on whether the ColorUtils.distance result is below 40.
                if (event.hasColor()) {
                    int whiteColor = ColorUtils.subtract(16777215, standardColor);
                    int contrastFactor = ColorUtils.distance(whiteColor, 8421504);
                    if (contrastFactor < 40) {
                        int darkerColor = ColorUtils.subtract(standardColor, 1052688);
                        int lighterColor = ColorUtils.add(declinedColor, 2105376);
                        rv.setInt(R.id.who, "setTextColor", darkerColor);
                        rv.setInt(R.id.when, "setTextColor", darkerColor);
                        rv.setInt(R.id.title, "setTextColor", lighterColor);
                    } else {
                        int lighterColor = ColorUtils.add(whiteColor, 2105376);
                        rv.setInt(R.id.who, "setTextColor", whiteColor);
                        rv.setInt(R.id.when, "setTextColor", whiteColor);
                        rv.setInt(R.id.title, "setTextColor", lighterColor);
                    }
                } else {
                    rv.setInt(R.id.who, "setTextColor", standardColor);
                    rv.setInt(R.id.when, "setTextColor", standardColor);
                    rv.setInt(R.id.title, "setTextColor", declinedColor);
                }

                // The host merges this with the template from
                // AppWidgetProvider.getSessionPendingIntent when the row is tapped.
                rv.setOnClickFillInIntent(R.id.widget_row, createIntent(context, event.id));

            } catch (IndexOutOfBoundsException e) {
                return new RemoteViews(context.getPackageName(), R.layout.appwidget_no_events);
            }

            return rv;
        }

        /**
         * An empty path shows the bundled default avatar. Otherwise the cache is checked, and on a
         * miss the image is loaded synchronously, so this row's render waits for it. A failed load
         * shows the default and is not cached, so it is retried on the next render; successful
         * loads are circle-cropped before caching.
         */
        public void setAvatar(RemoteViews remoteViews, int viewId, String path) {
            if (TextUtils.isEmpty(path)) {
                remoteViews.setImageViewBitmap(viewId, BitmapFactory.decodeResource(resources, R.drawable.img_avatar));
                return;
            }

            Bitmap bitmap = bitmapCache.get(path);
            if (bitmap == null) {

                Bitmap result = ImageLoader.getInstance().loadImageSync(path, (ImageSize) null, ImageUtils.displayOptions);
                if (result == null) {
                    bitmap = BitmapFactory.decodeResource(resources, R.drawable.img_avatar);
                } else {
                    Drawable drawable = ImageUtils.circleDrawable(result);
                    if (drawable instanceof BitmapDrawable) {
                        bitmap = ((BitmapDrawable) drawable).getBitmap();
                    } else {
                        int width = drawable.getIntrinsicWidth();
                        // Bitmap.createBitmap throws on a width or height of zero or less, so a
                        // drawable without an intrinsic size is drawn at 1x1.
                        width = width > 0 ? width : 1;

                        final int actualHeight = drawable.getIntrinsicHeight();
                        int height = actualHeight > 0 ? actualHeight : 1;

                        bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                        Canvas canvas = new Canvas(bitmap);
                        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
                        drawable.draw(canvas);
                    }

                    bitmapCache.put(path, bitmap);
                }
            }

            remoteViews.setImageViewBitmap(viewId, bitmap);
        }

        /**
         * More than three services give a plural count string, with 5 services passing 5 as both
         * quantity and argument. Three or fewer give their names built up with ", ", and
         * substring(2) removes two characters, the length of one separator. No services give an
         * empty string.
         */
        public final String buildServicesText(Event event) {
            ArrayList<EventService> services = event.event_services;
            String text;
            if (services.size() > 3) {
                text = context.getResources().getQuantityString(R.plurals.service_count, services.size(), services.size());
            } else {
                text = "";
                for (EventService s : services) {
                    text = ActiveQuery.newBuilder(text, ", ").append(s.name).toString();
                }
                text = text.isEmpty() ? text : text.substring(2);
            }
            return text;
        }

        @Override
        public RemoteViews getLoadingView() {
            return new RemoteViews(context.getPackageName(), R.layout.appwidget_loading);
        }

        @Override
        public int getViewTypeCount() {
            return 3;
        }

        @Override
        public long getItemId(int position) {
            // Placeholders and out-of-range positions get 0; real rows use the event id, which is
            // what hasStableIds relies on.
            return events == null || events.isEmpty() ?
                    0L :
                    position < events.size() ? events.get(position).id : 0L;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        /**
         * Text is written only when the view is made VISIBLE; for other states, only the
         * visibility changes.
         */
        public void setTextVisibility(RemoteViews rv, int viewId, int visibility, String text) {
            rv.setViewVisibility(viewId, visibility);
            if (visibility == View.VISIBLE) {
                rv.setTextViewText(viewId, text);
            }
        }
    }
}
