/*
 * Robolectric tests cover the marketplace catalogue part of the new-clients screen. The first test
 * goes from the "out" status through the rules screen, where accept is enabled only after
 * scrolling. Its accepted result is passed back by hand, and the status must then read "in review"
 * both on screen and in `GlobalData`. The second test sends the marketplace request through the
 * API before opening the screen, then follows the recommendations list and its fix button back to
 * the host, which must finish.
 */
package app.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.leeloostore.R;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import app.api.ApiProvider;
import app.api.callbacks.MarketplaceStatusCallback;
import app.api.callbacks.RequestManager;
import ru.dalvetix.model.GlobalData;
import ru.dalvetix.model.Master;
import ru.dalvetix.screens.NewClientsActivity;
import ru.dalvetix.screens.profile.MarketplaceRulesActivity;
import ru.dalvetix.screens.profile.RecommendationActivity;
import testing.Accounts;
import testing.AppTestRunner;
import testing.Ui;

/** Job 61: request marketplace catalogue placement after accepting the rules; follow a recommendation. */
@RunWith(AppTestRunner.class)
public class NewClientsFragmentTest {

    @Test
    public void acceptedRulesSendRequestAndStatusBecomesInReview() {
        Accounts.master(true);
        NewClientsActivity host = Robolectric.buildActivity(NewClientsActivity.class).setup().get();
        // The fragment is found by the activity's own tag, and its holder is cast to the catalogue
        // view holder.
        NewClientsFragment.CatalogViewHolder holder = (NewClientsFragment.CatalogViewHolder)
                ((NewClientsFragment) host.getSupportFragmentManager().findFragmentByTag(host.getFragmentTag())).holder;
        assertEquals(host.getString(R.string.profile_catalogue_status_out), holder.statusText.getText().toString());
        holder.requestButton.performClick();
        Intent opened = shadowOf(host).getNextStartedActivity();
        assertEquals(MarketplaceRulesActivity.class.getName(), opened.getComponent().getClassName());
        MarketplaceRulesActivity rules = Robolectric.buildActivity(MarketplaceRulesActivity.class, opened).setup().get();
        assertFalse(rules.acceptButton.isEnabled());
        // Calls the scroll listener directly with a vertical offset of 400, since no real
        // scrolling happens in the test.
        rules.rulesScrollView.onScrollChanged(0, 400, 0, 0);
        Ui.idleUntil(() -> rules.acceptButton.isEnabled());
        rules.acceptButton.performClick();
        // Accepting must set `RESULT_OK`; the host gets that code with no data intent, forwarded
        // by hand.
        assertEquals(Activity.RESULT_OK, shadowOf(rules).getResultCode());
        shadowOf(host).receiveResult(opened, Activity.RESULT_OK, null);
        // The status update is asynchronous, so the test polls until the text shows review; the
        // request button must then be gone.
        Ui.idleUntil(() -> host.getString(R.string.profile_catalogue_status_review).equals(holder.statusText.getText().toString()));
        assertEquals(Master.MarketplaceStatus.in_review, GlobalData.getInstance().getMaster().marketplace_status);
        assertEquals(View.GONE, holder.requestButton.getVisibility());
    }

    @Test
    public void recommendationFixReturnsToMainScreen() {
        Accounts.master(true);
        // Sends the marketplace request with a null body through `MarketplaceStatusCallback`, so
        // the screen opens after a request has already been made.
        Ui.<Object>call(cb -> ApiProvider.getApi().postMasterMarketplaceRequest(RequestManager.getInstance().getSessionKey(), null,
                new MarketplaceStatusCallback(RequestManager.getInstance(), cb)));
        NewClientsActivity host = Robolectric.buildActivity(NewClientsActivity.class).setup().get();
        NewClientsFragment.CatalogViewHolder holder = (NewClientsFragment.CatalogViewHolder)
                ((NewClientsFragment) host.getSupportFragmentManager().findFragmentByTag(host.getFragmentTag())).holder;
        // The errors row fills in asynchronously, and once it does its count must read "2".
        Ui.idleUntil(() -> holder.errorsLayout.findViewById(R.id.count) != null);
        assertEquals("2", ((TextView) holder.errorsLayout.findViewById(R.id.count)).getText().toString());
        holder.errorsLayout.performClick();
        Intent opened = shadowOf(host).getNextStartedActivity();
        RecommendationActivity recommendations = Robolectric.buildActivity(RecommendationActivity.class, opened).setup().get();
        // The row at index 1 must be the one whose fix button is tagged "event_review_presence".
        View row = recommendations.recommendationsLayout.getChildAt(1);
        assertEquals("event_review_presence", row.findViewById(R.id.fix_button).getTag());
        row.findViewById(R.id.fix_button).performClick();
        // Forwarding the recommendations screen's result after the fix must make the host finish.
        shadowOf(host).receiveResult(opened, shadowOf(recommendations).getResultCode(), shadowOf(recommendations).getResultIntent());
        assertTrue(host.isFinishing());
    }
}
