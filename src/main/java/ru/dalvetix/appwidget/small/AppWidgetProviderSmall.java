/*
 * Drives the small home-screen widget. A repeating alarm is started in onEnabled and cancelled in
 * onDisabled; it sends UPDATE_ACTION broadcasts back to this provider, and onReceive turns each
 * one into one WidgetDataJobIntentService.enqueueUpdate call per placed widget. onUpdate and the
 * static updateWidget build the layout: a header with today's weekday and date, a list backed by
 * AppWidgetRefreshServiceSmall, a header tap target and a click template for list rows. The
 * alarm's PendingIntent is built the same way in both lifecycle methods, so the cancel finds the
 * one that was scheduled.
 */
package ru.dalvetix.appwidget.small;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.widget.RemoteViews;

import com.leeloostore.R;

import java.util.Calendar;
import java.util.Locale;

import app.util.AppUtils;

import ru.dalvetix.appwidget.WidgetDataJobIntentService;
import ru.dalvetix.model.GlobalData;
import ru.dalvetix.screens.MainActivity;
import ru.dalvetix.screens.onboarding2.OnboardingActivity2;

public class AppWidgetProviderSmall extends AppWidgetProvider
{
	public static final String UPDATE_ACTION = "ru.dalvetix.appwidget.small"
			+ ".APPWIDGET_UPDATE";
	private static final String LOG_TAG = UPDATE_ACTION;

	public static void updateWidget(Context context, AppWidgetManager appWidgetManager,
			int appWidgetId) {
		Log.d(LOG_TAG, "Entered update cycle");

		Intent intent = new Intent(context,
				AppWidgetRefreshServiceSmall.class);
		intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
		// Unique data per widget, so each widget gets its own list adapter
		intent.setData(Uri.parse(intent.toUri(Intent.URI_INTENT_SCHEME)));
		RemoteViews rv = new RemoteViews(context.getPackageName(),
                R.layout.appwidget_small);

		Calendar today = Calendar.getInstance();
		String dayOfWeek = today
				.getDisplayName(
						Calendar.DAY_OF_WEEK,
						Calendar.LONG,
						Locale.getDefault());
		String date = AppUtils.formatDate(today.getTime());
		rv.setTextViewText(R.id.day_of_week, dayOfWeek);
		rv.setTextViewText(R.id.date, date);
        // Binds the list to the refresh service, then asks the host to re-read the rows for this
        // widget.
        rv.setRemoteAdapter(R.id.events_list, intent);
        appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetId, R.id.events_list);

		// A tap on the header opens MainActivity when a current user is set, and
		// OnboardingActivity2 otherwise.
		Intent clickIntroIntent = new Intent(Intent.ACTION_VIEW);
		clickIntroIntent.setClass(context,
				GlobalData.getInstance().getCurrentUser() != null ? 
				MainActivity.class : 
				OnboardingActivity2.class);

		// Request code 0 and flags 0 mean every small widget reuses one PendingIntent for its
		// header.
		PendingIntent pendingIntroIntent = PendingIntent.getActivity(
				context, 0, clickIntroIntent, 0);
		rv.setOnClickPendingIntent(R.id.header, pendingIntroIntent);
        // Each row's fill-in intent from AppWidgetRefreshServiceSmall.createIntent is merged into
        // this template when the row is clicked.
        rv.setPendingIntentTemplate(R.id.events_list,
                ru.dalvetix.appwidget.AppWidgetProvider.getSessionPendingIntent(context));


		appWidgetManager.updateAppWidget(appWidgetId, rv);
	}

	@Override
	public void onDisabled(Context context) {
		super.onDisabled(context);
		Log.d(LOG_TAG, "Widget Provider disabled. Turning off timer");
		AlarmManager am = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		// The action, target class and request code must match onEnabled exactly, or
		// AlarmManager.cancel would not match the scheduled alarm.
		Intent intent = new Intent(context, AppWidgetProviderSmall.class);
		intent.setAction(UPDATE_ACTION);
		PendingIntent sender = PendingIntent.getBroadcast(
				context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		am.cancel(sender);
	}

	@Override
	public void onEnabled(Context context) {
		super.onEnabled(context);
		Log.d(LOG_TAG, "Widget Provider enabled." +
				"  Starting timer to update widget every minute");
		AlarmManager am = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		long firstTime = System.currentTimeMillis();
		Intent intent = new Intent(context, AppWidgetProviderSmall.class);
		intent.setAction(UPDATE_ACTION);
		PendingIntent sender = PendingIntent.getBroadcast(
				context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		// The interval is 1000 * 60 * 15 = 900000 ms, which is 15 minutes. RTC alarms do not wake
		// a sleeping device, so a firing can be delayed until it wakes.
		am.setRepeating(AlarmManager.RTC, firstTime,
				1000 * 60 * 15,
				sender);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.d(LOG_TAG, "Received intent " + intent);
		// Only the provider's own alarm action is handled here. Standard widget broadcasts go to
		// super, which dispatches them to onUpdate, onEnabled and onDisabled.
		if (UPDATE_ACTION.equals(intent.getAction()))
		{
			Log.d(LOG_TAG, "Clock update");
			ComponentName thisAppWidget = new ComponentName(context
					.getPackageName(), AppWidgetProviderSmall.class.getName());
			AppWidgetManager appWidgetManager = AppWidgetManager
					.getInstance(context);
			int[] appWidgetIds = appWidgetManager
					.getAppWidgetIds(thisAppWidget);
			for (int appWidgetId : appWidgetIds)
            {
                WidgetDataJobIntentService.enqueueUpdate(context, appWidgetId, 2);
			}
		}
		else
		{
			super.onReceive(context, intent);
		}
	}

	public static ComponentName getComponentName(Context context) {
		return new ComponentName(context, AppWidgetProviderSmall.class);
	}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {
		Log.d(LOG_TAG, "on update started");
		for (int appWidgetId : appWidgetIds) {
			// A bare layout is pushed before updateWidget replaces it with the fully configured
			// one.
			RemoteViews rv = new RemoteViews(context.getPackageName(),
                    R.layout.appwidget_small);
			appWidgetManager.updateAppWidget(appWidgetId, rv);
			updateWidget(context, appWidgetManager, appWidgetId);
		}
	}
}
