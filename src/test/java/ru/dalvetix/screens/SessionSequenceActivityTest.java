/*
 * Drives the repeat-visit flow from a visit card through Robolectric and checks the series on the
 * server. tapRetry opens the card, waits for the retry label and clicks it; from there one test
 * answers the dialog with its negative button, then fills in the series screen: start date through
 * the three-day slot picker, period and end through NumberPicker dialogs handled by pick. After
 * saving, it lists server events over three weeks from the chosen Tuesday. The other test has no
 * subscription and expects the retry click to start the subscription offer for the repeat_event
 * feature.
 */
package ru.dalvetix.screens;

import static testing.Ui.find;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.NumberPicker;

import com.leeloostore.R;

import java.util.ArrayList;
import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import app.api.callbacks.RequestManager;
import ru.dalvetix.model.Event;
import ru.dalvetix.screens.subscription.SubscriptionDialogActivity;
import testing.Accounts;
import testing.AppTestRunner;
import testing.Ui;
import testing.Visits;

/** Job 30: repeat a visit as a weekly series, behind the repeat_event subscription gate. */
@RunWith(AppTestRunner.class)
public class SessionSequenceActivityTest {

    /**
     * Finds the retry control by its text in the whole window instead of by id, waiting for it to
     * appear because the card fills in asynchronously.
     */
    private SessionActivity tapRetry(Event visit) {
        SessionActivity card = Visits.card(visit.id);
        String retry = card.getString(R.string.view_session_retry);
        Ui.idleUntil(() -> find(card.getWindow().getDecorView(), retry) != null);
        find(card.getWindow().getDecorView(), retry).performClick();
        // Idles once after the click so the dialog or started activity it causes is in place
        // before the caller inspects it.
        Ui.idleUntil(() -> true);
        return card;
    }

    /**
     * Sets a value on the picker inside the latest alert and presses OK; it waits for the dialog
     * to show its picker first and for it to close afterwards.
     */
    private static void pick(int value) {
        Ui.idleUntil(() -> ShadowAlertDialog.getLatestDialog().isShowing() && ShadowAlertDialog.getLatestDialog().findViewById(R.id.picker) != null);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((NumberPicker) dialog.findViewById(R.id.picker)).setValue(value);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Ui.idleUntil(() -> !dialog.isShowing());
    }

    @Test
    public void weeklySeriesOfFourFromNextTuesday() {
        Accounts.master(true);
        Accounts.subscribe();
        Event visit = Visits.haircut(Visits.day(1), 10f);
        SessionActivity card = tapRetry(visit);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Ui.idleUntil(() -> shadowOf(card).peekNextStartedActivity() != null);
        Intent started = shadowOf(card).getNextStartedActivity();
        // The series screen is built from the started intent so it receives the visit the card
        // passed.
        SessionSequenceActivity series = Robolectric.buildActivity(SessionSequenceActivity.class, started).setup().get();

        series.startDateView.performClick();
        Intent slots = shadowOf(series).getNextStartedActivityForResult().intent;
        // The start date comes from the three-day screen started for a result, not from a date
        // dialog.
        ThreeDaysActivity picker = Robolectric.buildActivity(ThreeDaysActivity.class, slots).setup().get();
        Calendar tuesday = Calendar.getInstance();
        // do-while always steps at least one day, so the start is a future Tuesday: when today is
        // Tuesday, it lands seven days later.
        do tuesday.add(Calendar.DATE, 1); while (tuesday.get(Calendar.DAY_OF_WEEK) != Calendar.TUESDAY);
        // Reports the chosen Tuesday and the slot argument to the picker as if a user had tapped
        // it, which sets the result intent read next.
        picker.onDaySelected(tuesday.getTime(), 40);
        shadowOf(series).receiveResult(slots, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        series.repeatPeriodView.performClick();
        // The period picker takes the enum ordinal, so the week constant's position in
        // RepeatPeriod decides the selected row.
        pick(SessionSequenceActivity.RepeatPeriod.week.ordinal());
        series.endTimeBlock.performClick();
        // The end value 3, together with the first visit, yields four visits in all, per the count
        // asserted below.
        pick(3);
        series.createButton.performClick();
        Ui.idleUntil(series::isFinishing);

        Calendar end = (Calendar) tuesday.clone();
        // Tuesday plus 21 days is the fourth weekly date (days 0, 7, 14, 21), the end of the span
        // for the four-visit series.
        end.add(Calendar.DATE, 21);
        ArrayList<Event> found = new ArrayList<>();
        for (Event e : Ui.<ArrayList<Event>>call(cb -> RequestManager.getInstance().getEvents(tuesday.getTime(), end.getTime(), false, cb))) {
            // Drops the original visit in case its day falls inside the queried span, so only
            // series visits are counted.
            if (e.id != visit.id) found.add(e);
        }
        assertEquals(4, found.size());
        // Each created visit must keep the 10:00 start of the visit it repeats, within a small
        // float tolerance.
        for (Event e : found) assertEquals(10f, e.start_slot, 0.001);
    }

    @Test
    public void retryWithoutSubscriptionOffersIt() {
        Accounts.master(true);
        SessionActivity card = tapRetry(Visits.haircut(Visits.day(1), 10f));
        // Without a subscription the retry click starts the subscription screen directly, naming
        // the gated feature in an extra.
        Intent offer = shadowOf(card).getNextStartedActivity();
        assertEquals(SubscriptionDialogActivity.class.getName(), offer.getComponent().getClassName());
        assertEquals("repeat_event", offer.getStringExtra("SubscriptionDialogActivity.EXTRA_FEATURE"));
    }
}
