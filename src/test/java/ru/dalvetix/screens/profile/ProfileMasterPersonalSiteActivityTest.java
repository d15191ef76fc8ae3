/*
 * Drives the personal site flow end to end. After the master's nickname is saved, the profile link
 * read from the global master is the value every later assertion compares against. MainActivity,
 * started with the site-address extra, must forward to the personal site screen. On that screen
 * the link text, the share chooser and the tap on the link are each checked in turn. The intents
 * come from Robolectric's recorded started activities, so each get call consumes the one launched
 * by the step just before it.
 */
package ru.dalvetix.screens.profile;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import com.leeloostore.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import app.api.callbacks.RequestManager;
import ru.dalvetix.model.GlobalData;
import ru.dalvetix.model.Master;
import ru.dalvetix.screens.MainActivity;
import ru.dalvetix.screens.WebViewActivity;
import testing.Accounts;
import testing.AppTestRunner;
import testing.Ui;

/** Job 60: the personal site page opens from the site_address extra, shares its link as text and opens it. */
@RunWith(AppTestRunner.class)
public class ProfileMasterPersonalSiteActivityTest {

    @Test
    public void siteLinkIsSharedAndOpened() {
        Accounts.master(true);
        // Saving the nickname on the server is what makes getProfileLink below return a link built
        // from it.
        Ui.<Master>call(cb -> RequestManager.getInstance().putMasterField("moiprofi_nickname", "ana.lima", cb));
        String link = GlobalData.getInstance().getMaster().getProfileLink();
        assertEquals("https://book.example.com/ana.lima", link);
        Context context = RuntimeEnvironment.getApplication();
        Intent push = new Intent(context, MainActivity.class).putExtra(MainActivity.EXTRA_SITE_ADDRESS, "true");
        MainActivity main = Robolectric.buildActivity(MainActivity.class, push).setup().get();
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(ProfileMasterPersonalSiteActivity.class.getName(), opened.getComponent().getClassName());
        ProfileMasterPersonalSiteActivity site = Robolectric.buildActivity(ProfileMasterPersonalSiteActivity.class, opened).setup().get();
        assertEquals(link, site.personalSiteLink.getText().toString());
        site.shareView.performClick();
        // Sharing goes through a chooser started for a result, so the ACTION_SEND intent sits
        // inside the chooser as its EXTRA_INTENT rather than being started directly.
        Intent chooser = shadowOf(site).getNextStartedActivityForResult().intent;
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(site.getString(R.string.profile_share_text, link), share.getStringExtra(Intent.EXTRA_TEXT));
        site.personalSiteLink.performClick();
        Intent web = shadowOf(site).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(link, web.getStringExtra("url_extra"));
    }
}
