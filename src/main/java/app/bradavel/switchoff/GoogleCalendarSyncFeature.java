package app.bradavel.switchoff;

import android.content.Context;

import m.a_2;

import ru.dalvetix.screens.GoogleCalendarSyncActivity;

public final class GoogleCalendarSyncFeature extends PaidFeature {
    public final Context context;

    public GoogleCalendarSyncFeature(Context context) {
        this.context = context;
    }

    @Override public String getFeatureKey() {
        return "google_calendar_sync";
    }

    @Override public a_2<Boolean> isEnabled() {
        // isSyncOn is read when isEnabled() runs, not later.
        return a_2.b(GoogleCalendarSyncActivity.isSyncOn(context));
    }

    @Override public a_2<?> disableAction() {
        return a_2.a(new a_2.a_3() {
            @Override
            public void call(Object o) {
                // Switches sync off and then forgets the selected account; the call argument is
                // not used.
                GoogleCalendarSyncActivity.setSyncOn(context, false);
                GoogleCalendarSyncActivity.clearSelectedAccount(context);
            }
        }).b(m.g.b.a_2.a());
    }
}
