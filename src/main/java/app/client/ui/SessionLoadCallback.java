/*
 * Applies a loaded Event to SessionViewFragment while the fragment is attached. It settles the
 * progress state, shows or hides the host employee row for events the fragment marks as foreign,
 * and stores a new or changed event after making sure its contact exists locally. When that
 * contact is missing, progress is shown and contacts are fetched through ContactsRefreshCallback,
 * which hides the progress and refreshes once the request ends.
 */
package app.client.ui;

import android.view.View;

import com.leeloostore.R;

import app.api.callbacks.RequestManager;
import app.storage.SalonUtils;
import app.util.AppUtils;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import ru.dalvetix.model.Contact;
import ru.dalvetix.model.Event;
import ru.dalvetix.model.Master;

public class SessionLoadCallback implements Callback {
    public final SessionViewFragment session;

    public SessionLoadCallback(SessionViewFragment sessionViewFragment) {
        session = sessionViewFragment;
    }

    @Override
    public void success(Object o, Response response) {
        Event event = (Event) o;
        if (session.getActivity() != null) {
            // Progress is hidden here only while the fragment has no event or no event contact
            // yet.
            if (session.event == null || session.event.contact == null) {
                AppUtils.hideProgress(true);
            }

            if (session.isForeignEvent(event)) {
                Master eventOwner = SalonUtils.getMasterById(event.owner_id);
                if (eventOwner != null) {
                    session.hostEmployeeLayout.setVisibility(View.VISIBLE);
                    session.hostEmployeeName.setText(session.getString(R.string.salon_session_for_employee, eventOwner.getName()));
                }
            } else {
                session.hostEmployeeLayout.setVisibility(View.GONE);
            }

            // An event equal to the current one leaves it and its contact in place, and no refresh
            // happens here.
            if (session.event == null || !session.event.equals(event)) {
                session.event = event;
                Contact contact = SalonUtils.getProfileContact(session.event.contact.profile_id);
                if (contact == null) {
                    AppUtils.showProgress(true);
                    RequestManager.getInstance().getContacts(false, new ContactsRefreshCallback(this));
                } else {
                    session.refresh();
                }
            }

            // The review is loaded once; after that a non-null review skips the call.
            if (session.review == null) {
                session.loadReview();
            }
        }
    }

    @Override
    public void failure(RetrofitError error) {
        // Only a load that fails before any event exists hides the progress; a failed reload
        // leaves the screen as it was.
        if (session.event == null) {
            AppUtils.hideProgress(true);
        }
    }
}
