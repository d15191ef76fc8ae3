/*
 * Models Google Calendar sync as a paid feature whose state is kept through
 * GoogleCalendarSyncActivity with the given Context. isEnabled reads the sync flag when it is
 * called, not when it is subscribed, because Observable.just takes a value that has already been
 * read. disableAction runs on the main thread and signals only completion, emitting no item.
 */
package app.bradavel.switchoff;

import android.content.Context;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;

import ru.dalvetix.screens.GoogleCalendarSyncActivity;

public final class GoogleCalendarSyncFeature extends PaidFeature {
    public final Context context;

    public GoogleCalendarSyncFeature(Context context) {
        this.context = context;
    }

    @Override public String getFeatureKey() {
        return "google_calendar_sync";
    }

    @Override public Observable<Boolean> isEnabled() {
        return Observable.just(GoogleCalendarSyncActivity.isSyncOn(context));
    }

    @Override public Observable<?> disableAction() {
        return Observable.create(new Observable.OnSubscribe() {
            @Override
            public void call(Object o) {
                // Switches sync off and then forgets the selected account; the call argument is
                // the subscriber, which is then completed.
                GoogleCalendarSyncActivity.setSyncOn(context, false);
                GoogleCalendarSyncActivity.clearSelectedAccount(context);
                ((Subscriber) o).onCompleted();
            }
        }).subscribeOn(AndroidSchedulers.mainThread());
    }
}
