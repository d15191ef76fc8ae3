/*
 * Completes a past visit from its visit card. The do-visit button is found by its label text, then
 * the details fragment gets an amount, a comment and one picked picture. After the done button the
 * visit is fetched from the server to check its state, amount, comment and single image id.
 */
package app.client.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.math.BigDecimal;

import org.junit.Test;
import org.junit.runner.RunWith;

import ru.dalvetix.model.Event;
import ru.dalvetix.screens.SessionActivity;
import testing.Accounts;
import testing.AppTestRunner;
import testing.Ui;
import testing.Visits;

/** Job 29: complete a visit with the money received, a comment and a photo. */
@RunWith(AppTestRunner.class)
public class EventDetailsFragmentTest {

    @Test
    public void doneVisitKeepsMoneyCommentAndPhoto() {
        Accounts.master(true);
        Event visit = Visits.haircut(Visits.day(-1), 10f);
        SessionActivity activity = Visits.card(visit.id);
        // The do-visit button is found by its label, so the wait lasts until a view with that text
        // is in the window.
        Ui.idleUntil(() -> Ui.find(activity.getWindow().getDecorView(), activity.getString(com.leeloostore.R.string.view_session_do)) != null);
        Ui.find(activity.getWindow().getDecorView(), activity.getString(com.leeloostore.R.string.view_session_do)).performClick();
        Ui.idleUntil(() -> activity.fragmentType == SessionActivity.FragmentType.FRAGMENT_DO_SESSION);
        EventDetailsFragment done = (EventDetailsFragment) activity.fragmentManager.findFragmentById(com.leeloostore.R.id.activity_session_container);
        // The fragment fills its fields asynchronously, so both the input view and the loaded
        // event must exist before any text is typed.
        Ui.idleUntil(() -> done.moneyInput != null && done.event != null);
        done.moneyInput.setText("55");
        done.commentInput.setText("tip included");

        done.onAddClicked();
        Ui.pickPicture(activity);
        // The wait needs a positive id on the first photo, not just an entry in the list, before
        // the visit is saved with it.
        Ui.idleUntil(() -> !done.photos.isEmpty() && done.photos.get(0).id > 0);

        done.doButton.performClick();
        // Going back to the view page signals that the done action has completed, so the server
        // fetch comes after the save.
        Ui.idleUntil(() -> activity.fragmentType == SessionActivity.FragmentType.FRAGMENT_VIEW_SESSION);
        Event server = Visits.fetch(visit.id);
        assertEquals(Event.EventState.done, server.state);
        // compareTo is used because BigDecimal.equals also compares scale, so 55 and 55.00 would
        // count as different.
        assertEquals(0, new BigDecimal(55).compareTo(server.getReceivedMoney()));
        assertEquals("tip included", server.getTrimmedComment());
        assertEquals(1, server.images.size());
        assertTrue(server.images.get(0) > 0);
    }
}
