/*
 * Widget test. A visit is created for tomorrow, a widget is created through the shadow manager,
 * and its update is triggered by broadcast until the data service has cached events. The list
 * factory for that widget id must give one row with the client and the time. That row is then
 * placed inside the widget's own list, so that clicking it opens the visit in SessionActivity, and
 * clicking the header opens MainActivity.
 */
package ru.dalvetix.appwidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.leeloostore.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import ru.dalvetix.model.Event;
import ru.dalvetix.screens.MainActivity;
import ru.dalvetix.screens.SessionActivity;
import testing.Accounts;
import testing.AppTestRunner;
import testing.Ui;
import testing.Visits;

/** Job 106: the home-screen widget lists the coming week's visits; a row opens its visit. */
@RunWith(AppTestRunner.class)
public class AppWidgetProviderTest {

    @Test
    public void widgetListsTomorrowsVisitAndOpensIt() {
        Context context = RuntimeEnvironment.getApplication();
        Accounts.master(true);
        Event visit = Visits.haircut(Visits.day(1), 10);
        AppWidgetManager widgets = AppWidgetManager.getInstance(context);
        int widgetId = shadowOf(widgets).createWidget(AppWidgetProvider.class, R.layout.appwidget);
        // Cleared so that the wait below ends only on events loaded for this test.
        WidgetDataJobIntentService.cachedEvents.clear();
        // The explicit class sends the update only to this provider.
        context.sendBroadcast(new Intent("ru.dalvetix.appwidget.SALON_APPWIDGET_UPDATE").setClass(context, AppWidgetProvider.class));
        Ui.idleUntil(() -> !WidgetDataJobIntentService.cachedEvents.isEmpty());

        AppWidgetRefreshService.CalendarFactory factory = new AppWidgetRefreshService.CalendarFactory(context,
                new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId));
        assertEquals(1, factory.getCount());
        RemoteViews item = factory.getViewAt(0);
        // Marks the row as a collection item before it is inflated with apply, as rows of a list
        // widget are.
        item.addFlags(RemoteViews.FLAG_WIDGET_IS_COLLECTION_CHILD);
        View row = item.apply(context, null);
        assertEquals("Maria Silva", ((TextView) row.findViewById(R.id.who)).getText().toString());
        assertEquals("10:00", ((TextView) row.findViewById(R.id.when)).getText().toString());

        ListView list = shadowOf(widgets).getViewFor(widgetId).findViewById(R.id.events_list);
        // The adapter returns the same inflated row for every position and is backed by the
        // factory's static events, so the row sits inside the widget's list when it is clicked.
        list.setAdapter(new ArrayAdapter<Event>(context, 0, AppWidgetRefreshService.CalendarFactory.events) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                return row;
            }
        });
        // Measuring and laying out at 600 by 600 makes the list create its child view, so the row
        // is attached before the click.
        list.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 600, 600);
        row.findViewById(R.id.widget_row).performClick();
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(SessionActivity.class.getName(), open.getComponent().getClassName());
        assertTrue(open.getBooleanExtra("view", false));
        // The intent carries the id of the visit created above, with the view flag set.
        assertEquals(visit.id, open.getIntExtra("event_id", 0));

        // The header sits outside the list and starts the main screen.
        shadowOf(widgets).getViewFor(widgetId).findViewById(R.id.header).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }
}
