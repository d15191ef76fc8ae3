/*
 * Rates a client twice from the client card. openRating opens the card, clicks its rating row,
 * builds the editor from the for-result intent, and waits until the editor shows the overall
 * rating. reviews fetches the client's reviews from the server by profile_id. The first save sends
 * 5 stars with a body. The reopened editor must show that body, and saving 3 stars must leave
 * exactly one review, now rated 3.
 */
package ru.dalvetix.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.leeloostore.R;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

import app.api.ApiProvider;
import app.api.callbacks.RequestManager;
import app.client.ui.ClientViewFragment;
import ru.dalvetix.model.Contact;
import ru.dalvetix.model.marketplace.Review;
import testing.Accounts;
import testing.AppTestRunner;
import testing.Ui;
import testing.Visits;

/** Job 33: rate a client from the client card, then change the rating. */
@RunWith(AppTestRunner.class)
public class EditReviewCustomerActivityTest {

    private static EditReviewCustomerActivity openRating(Contact client) {
        Intent card = new Intent(RuntimeEnvironment.getApplication(), ContactActivity.class).putExtra("contact_id", client.id);
        ContactActivity activity = Robolectric.buildActivity(ContactActivity.class, card).setup().get();
        ClientViewFragment view = (ClientViewFragment) activity.getSupportFragmentManager().findFragmentById(R.id.activity_contact_container);
        view.ratingView.performClick();
        Intent rating = shadowOf(activity).getNextStartedActivityForResult().intent;
        EditReviewCustomerActivity editor = Robolectric.buildActivity(EditReviewCustomerActivity.class, rating).setup().get();
        // The overall rating text fills in later, so an empty text means the editor has not
        // finished loading.
        Ui.idleUntil(() -> editor.overallRating.getText().length() > 0);
        return editor;
    }

    private static List<Review> reviews(Contact client) {
        // Reviews are fetched by the contact's profile_id, not by its local contact id.
        return Ui.call(cb -> ApiProvider.getApi().getCustomerReviews(client.profile_id, RequestManager.getInstance().getSessionKey(), cb));
    }

    @Test
    public void fiveStarsGreatClientThenThree() {
        Accounts.master(true);
        Contact maria = Visits.contact("Maria Silva", "+5511900000001");
        EditReviewCustomerActivity editor = openRating(maria);
        editor.ratingBar.setRating(5);
        editor.bodyField.setText("Great client");
        editor.onOptionsItemSelected(new RoboMenuItem(R.id.action_accept));
        Ui.idleUntil(editor::isFinishing);
        assertEquals(5, reviews(maria).get(0).rating);
        assertEquals("Great client", reviews(maria).get(0).body);

        EditReviewCustomerActivity again = openRating(maria);
        // The second editor must load the saved body from the first save instead of opening empty.
        assertEquals("Great client", again.bodyField.getText().toString());
        again.ratingBar.setRating(3);
        again.onOptionsItemSelected(new RoboMenuItem(R.id.action_accept));
        Ui.idleUntil(again::isFinishing);
        // A single review after two saves shows that the second save replaced the first instead of
        // adding another.
        assertEquals(1, reviews(maria).size());
        assertEquals(3, reviews(maria).get(0).rating);
        assertTrue(again.isFinishing());
    }
}
