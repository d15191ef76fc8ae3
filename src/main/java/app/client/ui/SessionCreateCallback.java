/*
 * Handles the server reply to creating a session from SessionEditFragment. On success it stores
 * the returned Event on the fragment and announces a schedule change when an activity is current.
 * It then sets the shared scroll position to the event's start. While the fragment is still
 * attached, it also shows a toast, sets RESULT_OK and saves stock movements, with onSaveSuccess as
 * the final step. Both outcomes clear transactionPending.
 */
package app.client.ui;

import android.app.Activity;
import android.widget.Toast;

import app.api.callbacks.RequestManager;
import app.schedule.ScheduleChangedEvent;
import app.util.CountryData;

import com.leeloostore.R;

import de.greenrobot.event.EventBus;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import ru.dalvetix.SalonApp;
import ru.dalvetix.model.Event;
import ru.dalvetix.model.GlobalData;

public class SessionCreateCallback implements Callback<Event> {
    public final SessionEditFragment fragment;

    public SessionCreateCallback(SessionEditFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void success(Event event, Response response) {
        this.fragment.transactionPending = false;
        this.fragment.event = event;

        if (SalonApp.instance.currentActivity != null) {
            EventBus.getDefault().post(new ScheduleChangedEvent());
        }

        SessionEditFragment.requireSession(fragment);
        if (fragment.getActivity() != null) {
            // Scroll is (start_slot − 1) × row height ÷ CountryData.ratio, floored at 0: slot 5,
            // 40 px rows and ratio 2 give 4 × 40 × 0.5 = 80, while slot 0 gives −20, which is
            // clamped to 0.
            int expectedScroll = (int) (((float) (fragment.event.start_slot) - 1) *
                (float) fragment.getResources().getDimensionPixelSize(R.dimen.calendar_day_timeline_time_item_height) *
                (1f / CountryData.ratio));
            if (expectedScroll < 0) {
                expectedScroll = 0;
            }
            GlobalData.getInstance().mScrollPosition = expectedScroll;
        }

        if (this.fragment.getActivity() != null && this.fragment.isAdded()) {
            Toast.makeText(this.fragment.getActivity(),
                this.fragment.getActivity().getResources().getString(R.string.edit_session_toast_create),
                Toast.LENGTH_LONG).show();
            this.fragment.getActivity().setResult(Activity.RESULT_OK);
            // onSaveSuccess is passed to saveMovements to run as its completion step.
            this.fragment.stockController.saveMovements(this.fragment.event, () -> fragment.onSaveSuccess());
        }
    }

    @Override
    public void failure(RetrofitError error) {
        this.fragment.transactionPending = false;
        RequestManager.getInstance().handleError(error, true);
    }
}
