/*
 * Drives the home-screen agenda widget. When the first instance is enabled, a repeating RTC alarm
 * sends a private update action back to this receiver, which queues a type-1 data job for every
 * placed instance. onUpdate and updateWidget build the RemoteViews with today's weekday and date,
 * bind the events list to AppWidgetRefreshService, and attach click intents. onDisabled cancels
 * the alarm by rebuilding an equal PendingIntent (same action, component and request code 0), so
 * the intents built here and in scheduleUpdates must stay identical for the cancel to match.
 */
package ru.dalvetix.appwidget;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.RemoteViews;

import com.leeloostore.R;

import java.util.Calendar;
import java.util.Locale;

import app.util.AppUtils;

import ru.dalvetix.model.GlobalData;
import ru.dalvetix.screens.MainActivity;
import ru.dalvetix.screens.SessionActivity;
import ru.dalvetix.screens.onboarding2.OnboardingActivity2;

public class AppWidgetProvider extends android.appwidget.AppWidgetProvider {

    /**
     * The alarm in scheduleUpdates and the cancel in onDisabled both use this action, and
     * onReceive matches on it.
     */
    private static final String WIDGET_UPDATE_ACTION = "ru.dalvetix.appwidget.SALON_APPWIDGET_UPDATE";

    @Override
    public void onReceive(Context context, Intent intent) {
        // Only the private action is intercepted; every other broadcast goes to the base class, so
        // onUpdate, onEnabled and onDisabled still get dispatched.
        if (WIDGET_UPDATE_ACTION.equals(intent.getAction())) {
            // Trigger the update on all widgets!
            ComponentName thisAppWidget = getComponentName(context);
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            int[] appWidgetIds = appWidgetManager.getAppWidgetIds(thisAppWidget);
            // Type 1 makes the job call AppWidgetProvider.updateWidget after fetching; an empty id
            // array queues nothing.
            for (int widgetId : appWidgetIds) {
                WidgetDataJobIntentService.enqueueUpdate(context, widgetId, 1);
            }
        } else {
            super.onReceive(context, intent);
        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        int widgetsCount = appWidgetIds.length;
        for (int widgetId : appWidgetIds) {
            // A bare layout is pushed first, then updateWidget replaces it at once with the fully
            // bound views.
            RemoteViews remoteView = new RemoteViews(context.getPackageName(), R.layout.appwidget);
            appWidgetManager.updateAppWidget(widgetId, remoteView);
            updateWidget(context, appWidgetManager, widgetId);
        }
    }

    @Override
    public void onEnabled(Context context) {
        scheduleUpdates(context);
    }

    @Override
    public void onDisabled(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, AppWidgetProvider.class);
        intent.setAction(WIDGET_UPDATE_ACTION);
        // Request code 0, FLAG_UPDATE_CURRENT and the same action and component reproduce the
        // PendingIntent from scheduleUpdates, which AlarmManager.cancel needs in order to find the
        // alarm.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        alarmManager.cancel(pendingIntent);
        super.onDisabled(context);
    }

    /**
     * Template paired with each row's fill-in intent through setPendingIntentTemplate; the row
     * supplies extras such as event_id.
     */
    public static PendingIntent getSessionPendingIntent(Context context) {
        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_TASK_ON_HOME);
        // The URI is taken before setClass, so it encodes only the flags set so far.
        intent.setData(Uri.parse(intent.toUri(Intent.URI_INTENT_SCHEME)));
        intent.setClass(context, SessionActivity.class);

        return PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Rebuilds one instance's full view: header text from the current moment, the list bound to
     * AppWidgetRefreshService, a header click that opens MainActivity when a current user exists
     * and OnboardingActivity2 otherwise, and the row click template.
     */
    public static void updateWidget(Context context, AppWidgetManager appWidgetManager, int widgetId) {
        Locale locale = Locale.getDefault();
        Intent serviceIntent = new Intent(context, AppWidgetRefreshService.class);
        serviceIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        // Intent.filterEquals ignores extras, so copying the widget id into the data URI keeps
        // each instance's adapter intent distinct; otherwise the host could reuse one factory for
        // all of them.
        serviceIntent.setData(Uri.parse(serviceIntent.toUri(Intent.URI_INTENT_SCHEME)));

        RemoteViews remoteView = new RemoteViews(context.getPackageName(), R.layout.appwidget);

        Calendar c = Calendar.getInstance();
        String dayOfWeek = c.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, locale);
        String dateText = AppUtils.formatDate(c.getTime());

        remoteView.setTextViewText(R.id.day_of_week, dayOfWeek);
        remoteView.setTextViewText(R.id.date, dateText);

        remoteView.setRemoteAdapter(R.id.events_list, serviceIntent);
        // Asks the host to re-query the factory so the rows show the current shared event list.
        appWidgetManager.notifyAppWidgetViewDataChanged(widgetId, R.id.events_list);

        /*
        *
        *  View intent
        */
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The target is picked at each rebuild, so the header follows the login state as of the
        // last update only.
        intent.setClass(context, GlobalData.getInstance().getCurrentUser() != null ? MainActivity.class : OnboardingActivity2.class);
        PendingIntent viewPendingIntent = PendingIntent.getActivity(context, 0, intent, 0);

        remoteView.setOnClickPendingIntent(R.id.header, viewPendingIntent);
        remoteView.setPendingIntentTemplate(R.id.events_list, getSessionPendingIntent(context));

        appWidgetManager.updateAppWidget(widgetId, remoteView);
    }

    // Setup a recurring alarm every 15 minutes
    public static void scheduleUpdates(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // RTC is not a wakeup type, so an alarm that comes due during sleep is delivered when the
        // device next wakes.
        long currentTimeMillis = System.currentTimeMillis();

        Intent intent = new Intent(context, AppWidgetProvider.class);
        intent.setAction(WIDGET_UPDATE_ACTION);
        // Request code 0 with FLAG_UPDATE_CURRENT yields an equal PendingIntent on each call, so
        // calling again replaces the alarm rather than adding a second one.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        // Fire intent now and then every 15 minutes
        alarmManager.setRepeating(AlarmManager.RTC, currentTimeMillis, 15 * 60 * 1000, pendingIntent);
    }

    /**
     * Used both to list this provider's widget ids and by the list factory and the job when they
     * notify every instance.
     */
    public static ComponentName getComponentName(Context context) {
        return new ComponentName(context, AppWidgetProvider.class);
    }
}
