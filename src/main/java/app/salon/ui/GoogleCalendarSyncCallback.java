package app.salon.ui;

import com.google.api.services.calendar.Calendar;

import app.calendar.sync.GoogleCalendarSync;
import app.transaction.googlesync.ReverseWholeDayEventsSyncTransaction;

import ru.dalvetix.screens.GoogleCalendarSyncActivity;

public class GoogleCalendarSyncCallback extends ReverseWholeDayEventsSyncTransaction {

    final public GoogleCalendarSyncActivity activity;

    public GoogleCalendarSyncCallback(GoogleCalendarSyncActivity activity, Calendar calendarService) {
        super(calendarService);
        this.activity = activity;
    }

    @Override
    public void onSuccess()
    {
        GoogleCalendarSync.log("goggle sync reverse successful");
        // The switch stored true already; the reverse sync succeeding stores it again.
        GoogleCalendarSyncActivity.setIgnoreWholeDayEvents(activity, true);
    }

    @Override
    public void onError(Throwable e) {
        super.onError(e);
        // After the error is passed to super, the switch is set back on with enabled false
        // during the change, then set to true.
        activity.wholeDayListener.enabled = false;
        activity.wholeDaySwitch.setChecked(true);
        activity.wholeDayListener.enabled = true;
    }
}
