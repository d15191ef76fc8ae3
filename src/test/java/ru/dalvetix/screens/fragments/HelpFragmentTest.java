/*
 * Opens Help from the navigation drawer and follows the FAQ link to the online-ordering article,
 * comparing its title and text with the string resources. The test then checks that the
 * tech-questions entry starts a chooser wrapping a mailto intent. A second test taps Help in the
 * drawer again and expects the action bar title to stay Help.
 */
package ru.dalvetix.screens.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.Html;
import android.widget.ListView;

import com.leeloostore.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import ru.dalvetix.screens.ArticleActivity;
import ru.dalvetix.screens.FAQActivity;
import ru.dalvetix.screens.MainActivity;
import testing.Accounts;
import testing.AppTestRunner;
import testing.Screens;
import testing.Ui;

/** Job 97: Help → FAQ → "Online ordering" article; tech questions go to support. */
@RunWith(AppTestRunner.class)
public class HelpFragmentTest {

    @Test
    public void faqOnlineOrderingArticleOpensFromHelp() {
        Accounts.master(true);
        MainActivity main = Screens.drawerRow(R.string.title_help);
        HelpFragment help = (HelpFragment) main.getSupportFragmentManager().findFragmentById(R.id.container);
        help.getView().findViewById(R.id.our_faq).performClick();
        Intent faqIntent = shadowOf(main).getNextStartedActivity();
        assertEquals(FAQActivity.class.getName(), faqIntent.getComponent().getClassName());

        FAQActivity faq = Robolectric.buildActivity(FAQActivity.class, faqIntent).setup().get();
        faq.findViewById(R.id.faq_online_ordering).performClick();
        ArticleActivity article = Robolectric.buildActivity(ArticleActivity.class, shadowOf(faq).getNextStartedActivity()).setup().get();
        assertEquals(main.getString(R.string.faq_header_online_ordering), article.getTitle().toString());
        // The article body is compared as plain text after HTML parsing, so markup in the resource
        // does not affect the match.
        assertEquals(Html.fromHtml(main.getString(R.string.faq_content_online_ordering)).toString(), article.textView.getText().toString());

        faq.findViewById(R.id.faq_tech_questions).performClick();
        Intent support = shadowOf(faq).getNextStartedActivity();
        // One other start may come before the chooser, so a single extra intent is skipped when
        // the first is not the chooser.
        if (!Intent.ACTION_CHOOSER.equals(support.getAction())) support = shadowOf(faq).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, support.getAction());
        // The chooser's wrapped intent must be a mailto address.
        assertTrue(((Intent) support.getParcelableExtra(Intent.EXTRA_INTENT)).getData().toString().startsWith("mailto:"));
    }

    @Test
    public void helpTappedAgainInTheDrawerKeepsItsTitle() {
        Accounts.master(true);
        MainActivity main = Screens.drawerRow(R.string.title_help);
        NavigationDrawerFragment drawer = (NavigationDrawerFragment) main.getSupportFragmentManager().findFragmentById(R.id.navigation_drawer);
        drawer.drawerLayout.openDrawer(drawer.fragmentContainerView, true);
        ListView list = drawer.drawerListView;
        int position = drawer.adapter.items.indexOf(main.getString(R.string.title_help));
        drawer.lastClickTime = 0;
        // The list view's position adds the difference between its adapter count and the drawer's
        // item count to the item index. This allows for extra rows around the items, while the id
        // argument stays the plain index.
        list.performItemClick(list, position + list.getAdapter().getCount() - drawer.adapter.items.size(), position);
        Ui.settle();
        // Tapping the open section again must leave the title as Help.
        assertEquals(main.getString(R.string.title_help), main.getActionBar().getTitle().toString());
    }
}
