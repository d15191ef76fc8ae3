/*
 * Background job that refreshes the shared event cache and then the widgets. enqueueUpdate packs a
 * widget id and a type into work for job id 1003. onHandleWork fetches the next seven days when a
 * master is logged in, keeps accepted and waiting events sorted by time, and replaces
 * cachedEvents. It then, on the main thread, notifies the list and rebuilds the large widget (type
 * 1) or the small one (type 2). The worker thread blocks on a latch until that main-thread step or
 * a failure releases it.
 */
package ru.dalvetix.appwidget;

import androidx.core.app.JobIntentService;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.leeloostore.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;

import app.api.ApiProvider;
import app.api.callbacks.RequestManager;

import retrofit.RetrofitError;
import retrofit.client.Response;

import ru.dalvetix.appwidget.small.AppWidgetProviderSmall;
import ru.dalvetix.model.Event;
import ru.dalvetix.model.GlobalData;

public class WidgetDataJobIntentService extends JobIntentService {

    protected static final String WIDGET_ID = "WidgetDataJobIntentService.WIDGET_ID";
    protected static final String WIDGET_TYPE = "WidgetDataJobIntentService.WIDGET_TYPE";

    /**
     * A copy-on-write list lets the list factory read rows while this job clears and refills it
     * from the worker thread. CalendarFactory.events refers to this same object.
     */
    public static List<Event> cachedEvents = new CopyOnWriteArrayList<>();

    public static void enqueueUpdate(Context context, int widgetId, int type) {
        Intent work = new Intent();
        work.putExtra(WIDGET_ID, widgetId);
        work.putExtra(WIDGET_TYPE, type);
        // JobIntentService needs one job id for all work sent to this service class.
        JobIntentService.enqueueWork(context, WidgetDataJobIntentService.class, 1003, work);
    }

    /**
     * Created with the service instance on the main thread, so posted runnables run there.
     */
    public final Handler handler = new Handler();

    @Override
    public void onCreate() {
        super.onCreate();
        // Sets up the API layer before any onHandleWork request goes out.
        ApiProvider.initialize();
    }

    @Override
    public void onHandleWork(Intent intent) {
        final int widgetId = intent.getIntExtra(WIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        // A missing type defaults to 0, which matches no case below, so only the list notification
        // happens.
        final int type = intent.getIntExtra(WIDGET_TYPE, 0);

        Date startDate = Calendar.getInstance().getTime();
        Calendar calendarEnd = Calendar.getInstance();
        calendarEnd.add(Calendar.DATE, 7);
        Date endDate = calendarEnd.getTime();

        // Load only if logged in
        if (GlobalData.getInstance().getMaster() != null) {
            // The latch keeps onHandleWork from returning before the callback finishes. If no master
            // is set, the job returns at once.
            final CountDownLatch latch = new CountDownLatch(1);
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

                    cachedEvents.clear();
                    cachedEvents.addAll(filteredEvents);

                    // The widget updates run on the main thread, and the latch is released only
                    // after they finish, so the job's work lasts until the widgets are rebuilt.
                    handler.post(() -> {
                        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(getBaseContext());
                        if (widgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
                            int[] appWidgetIds = appWidgetManager.getAppWidgetIds(AppWidgetProvider.getComponentName(getBaseContext()));
                            appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetIds, R.id.events_list);
                        } else {
                            appWidgetManager.notifyAppWidgetViewDataChanged(widgetId, R.id.events_list);
                        }

                        // Any type other than 1 or 2 skips the rebuild.
                        switch (type) {
                            case 1:
                                AppWidgetProvider.updateWidget(WidgetDataJobIntentService.this, appWidgetManager, widgetId);
                                break;
                            case 2:
                                AppWidgetProviderSmall.updateWidget(WidgetDataJobIntentService.this, appWidgetManager, widgetId);
                                break;
                        }

                        latch.countDown();
                    });
                }

                @Override
                public void failure(RetrofitError error) {
                    // A failed fetch releases the worker and leaves cachedEvents unchanged.
                    latch.countDown();
                }
            });

            try {
                // An interrupt ends the wait early, and the job returns while the request may
                // still be pending.
                latch.await();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }
}
