/*
 * Covers three Settings paths. The personal cabinet opens a web screen whose URL ends with the
 * current session key. Logout clears the session and leads to the welcome pager. The web screen's
 * client does not take over a link to the site root.
 */
package app.client.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.webkit.WebView;

import com.leeloostore.R;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import app.api.ApiProvider;
import app.api.callbacks.RequestManager;
import retrofit.RetrofitError;
import ru.dalvetix.model.GlobalData;
import ru.dalvetix.model.Master;
import ru.dalvetix.screens.MainActivity;
import ru.dalvetix.screens.WebViewActivity;
import ru.dalvetix.screens.onboarding2.OnboardingActivity2;
import testing.Accounts;
import testing.AppTestRunner;
import testing.Screens;
import testing.Ui;

/** Jobs 13 and 62: log out from Settings; Settings opens the personal web cabinet with the signed-in session key. */
@RunWith(AppTestRunner.class)
public class SettingsFragmentTest {

    @Test
    public void personalCabinetOpensWithSessionKey() {
        Master master = Accounts.master(true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Screens.page(main, MainActivity.FragmentType.FRAGMENT_SETTINGS, SettingsFragment.class);
        main.findViewById(R.id.personal_cabinet).performClick();
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), opened.getComponent().getClassName());
        String key = RequestManager.getInstance().getSessionKey();
        String url = opened.getStringExtra("url_extra");
        // The URL is passed as the assertion message so a failure shows it. Only the scheme and
        // the tail carrying the key are fixed, so any host passes.
        assertTrue(url, url.startsWith("https://") && url.endsWith("/masters/me?session_key=" + key));
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, opened).setup().get();
        // Building the web screen from the same intent checks that the page loads exactly the URL
        // passed in the extra.
        assertEquals(url, shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl());
        assertEquals(master.id, Accounts.me().id);
    }

    @Test
    public void logoutEndsTheSessionAndShowsTheWelcomePage() {
        Accounts.master(true);
        // The key is read before logout, since the check at the end uses it to call the API after
        // the app has signed out.
        String key = RequestManager.getInstance().getSessionKey();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Screens.page(main, MainActivity.FragmentType.FRAGMENT_SETTINGS, SettingsFragment.class);
        main.findViewById(R.id.profile_logout).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Logout finishes the main screen, and the intent it started is used to build the welcome
        // screen below.
        Ui.idleUntil(main::isFinishing);
        Intent start = shadowOf(main).getNextStartedActivity();
        assertFalse(RequestManager.getInstance().isLoggedIn());
        assertNull(GlobalData.getInstance().getMaster());
        OnboardingActivity2 welcome = Robolectric.buildActivity(OnboardingActivity2.class, start).setup().get();
        assertEquals(4, welcome.pager.getCurrentItem());
        assertTrue(welcome.findViewById(R.id.frag_wel_btn_entrance).isShown());
        AtomicReference<Object> me = new AtomicReference<>();
        // Calling the API directly with the old key shows the session ended on the server as well
        // as in the app. The callback stores a RetrofitError whose response status is 401.
        ApiProvider.getApi().getMeMaster(key, Accounts.callback(me));
        Ui.idleUntil(() -> me.get() != null);
        assertEquals(401, ((RetrofitError) me.get()).getResponse().getStatus());
    }

    @Test
    public void siteRootLinkInTheCabinetIsLoadedByThePage() {
        Accounts.master(true);
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class).setup().get();
        WebView view = web.findViewById(R.id.webView);
        // A false result from shouldOverrideUrlLoading means the WebView loads the link itself
        // instead of the app handling it.
        assertFalse(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "https://salon.example"));
    }
}
