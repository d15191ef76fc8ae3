/*
 * Takes a calendar event from an Rx stream and checks its source URL. If the source is missing or
 * matches neither of the app's two URLs, it locks the session edit screen: it hides the menu,
 * shows a toast, sends date and end-time taps to an EditClickListener built with this subscriber,
 * and disables the comment field. Completion and errors are ignored.
 */
package app.client.ui;

import android.content.Context;

import com.google.api.services.calendar.model.Event;
import com.leeloostore.R;

import app.util.AppUtils;

import rx.Subscriber;

public class CalendarEventSubscriber extends Subscriber {
    public final SessionEditFragment fragment;

    public CalendarEventSubscriber(SessionEditFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onCompleted() {
    }

    @Override
    public void onError(Throwable e) {
    }

    @Override
    public void onNext(Object o) {
        // The stream is untyped, so any item that is not an Event throws ClassCastException here.
        Event event = (Event)o;
        // Events not created by this app can only be edited in Google Calendar
        if(event.getSource() == null || !"http://app.example".equals(event.getSource().getUrl()) && !"https://app.example".equals(event.getSource().getUrl())) {
            // The fragment may already be detached when the event arrives; without an activity
            // nothing is changed.
            if(this.fragment.getActivity() != null) {
                this.fragment.menuHidden = true;
                this.fragment.getActivity().invalidateOptionsMenu();
                AppUtils.showToast((Context)this.fragment.getActivity(), (CharSequence)this.fragment.getString(R.string.edit_only_from_google_calendar));
                EditClickListener l = new EditClickListener(this);
                this.fragment.datePickerButton.setOnClickListener(l);
                this.fragment.endTimeView.setOnClickListener(l);
                this.fragment.commentField.setEnabled(false);
            }
        }
    }
}
