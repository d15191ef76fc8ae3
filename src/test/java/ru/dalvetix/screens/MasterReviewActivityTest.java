/*
 * Checks the reviews screen against the fake backend. Thirty seeded reviews load as a first page
 * of 25, and the rest arrive after a scroll to the bottom. A master with no reviews sees the empty
 * view instead of the list. Both tests wait for the paginator's pagination field to be set before
 * they check anything.
 */
package ru.dalvetix.screens;

import static org.junit.Assert.assertEquals;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import ru.dalvetix.model.Master;
import testing.Accounts;
import testing.AppTestRunner;
import testing.Backend;
import testing.Ui;

/** Job 59: read own reviews, page by page; no reviews shows the invite view. */
@RunWith(AppTestRunner.class)
public class MasterReviewActivityTest {

    @Test
    public void reviewsLoadPageByPageOnScroll() {
        Master master = Accounts.master(true);
        for (int i = 1; i <= 30; i++) {
            Backend.get().addReview(master.email, "Client " + i, 5, "Great work " + i);
        }
        MasterReviewActivity activity = Robolectric.buildActivity(MasterReviewActivity.class).setup().get();
        Ui.idleUntil(() -> activity.paginator.pagination != null);
        assertEquals(25, activity.adapter.getItemCount());
        assertEquals(View.VISIBLE, activity.recyclerView.getVisibility());
        // A scroll far beyond the content reaches the end of the list and loads the next page: the
        // remaining 5 reviews on top of the first 25 make 30.
        activity.recyclerView.scrollBy(0, 100000);
        Ui.idleUntil(() -> activity.adapter.getItemCount() == 30);
    }

    @Test
    public void noReviewsShowsInviteView() {
        Accounts.master(true);
        MasterReviewActivity activity = Robolectric.buildActivity(MasterReviewActivity.class).setup().get();
        Ui.idleUntil(() -> activity.paginator.pagination != null);
        assertEquals(View.VISIBLE, activity.emptyView.getVisibility());
        assertEquals(View.GONE, activity.recyclerView.getVisibility());
    }
}
