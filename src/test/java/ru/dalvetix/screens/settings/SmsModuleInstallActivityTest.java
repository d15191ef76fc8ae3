/*
 * Drives the SMS module install screen and the SMS settings screen under Robolectric, with
 * FakeSmsModule either absent or installed. The first and third tests click the download button,
 * poll with Ui.idleUntil until the install button appears, then check the downloaded file, the
 * install intent and what a second instance of the screen shows. The second test waits for
 * SmsServiceManager to connect to the installed module, turns SMS on through the settings switch,
 * and checks the session key the module received and the status icon on the main Settings page.
 */
package ru.dalvetix.screens.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.leeloostore.R;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import app.api.callbacks.RequestManager;
import app.sms2.SmsServiceManager;
import app.client.ui.SettingsFragment;
import ru.dalvetix.screens.MainActivity;
import ru.dalvetix.screens.SmsSettingsActivity;
import app.ui.sms.settings.SmsSettingsFragment;
import testing.Accounts;
import testing.AppTestRunner;
import testing.FakeSmsModule;
import testing.Screens;
import testing.Ui;

/** Job 65: download the SMS module, hand it to the installer; once installed it binds and Settings shows SMS on. */
@RunWith(AppTestRunner.class)
public class SmsModuleInstallActivityTest {

    @Test
    public void downloadedModuleIsHandedToInstaller() throws Exception {
        Accounts.master(true);
        FakeSmsModule.absent();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SmsModuleInstallActivity.class);
        // setup() takes the activity through create, start and resume, so its views are already
        // inflated; before any click the start button must offer the download and the install
        // button must be hidden.
        SmsModuleInstallActivity activity = Robolectric.buildActivity(SmsModuleInstallActivity.class, intent).setup().get();
        assertEquals(activity.getString(R.string.sms_sender_start_download), activity.startSmsView.getText().toString());
        assertEquals(View.GONE, activity.installSmsView.getVisibility());
        activity.startSmsView.performClick();
        // The download runs after the click returns, so the test polls until the install button
        // becomes visible instead of asserting at once.
        Ui.idleUntil(() -> activity.installSmsView.getVisibility() == View.VISIBLE);
        assertEquals(activity.getString(R.string.sms_sender_download_ok), activity.downloadText.getText().toString());
        // Reads the file back from the path the downloader reports and checks that it begins with
        // the expected marker text, so the bytes must really have been written to disk.
        assertTrue(new String(Files.readAllBytes(Paths.get(activity.downloader.getApkPath())), StandardCharsets.UTF_8).startsWith("Stand-in for the SMS module app"));
        activity.installSmsView.performClick();
        // The install click must start the platform package installer with a content URI from the
        // app's file provider and a read grant, because the installer cannot open the app's
        // private file by path; the screen then finishes.
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSTALL_PACKAGE, install.getAction());
        assertEquals("content", install.getData().getScheme());
        assertEquals("com.leeloostore.managers.file.AppFileProvider", install.getData().getAuthority());
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void installedModuleBindsAndSettingsShowSmsOn() {
        Accounts.master(true);
        FakeSmsModule module = FakeSmsModule.install();
        SmsSettingsActivity sms = Robolectric.buildActivity(SmsSettingsActivity.class).setup().get();
        // Binding to the module is asynchronous, so the switch is only touched after
        // SmsServiceManager reports a connection.
        Ui.idleUntil(() -> SmsServiceManager.instance.isConnected());
        SmsSettingsFragment fragment = (SmsSettingsFragment) sms.getSupportFragmentManager().findFragmentByTag(sms.getFragmentTag());
        fragment.smsSwitch.performClick();
        // Turning the switch on must make the module active and pass it the same session key that
        // RequestManager holds.
        Ui.idleUntil(() -> module.active);
        assertEquals(RequestManager.getInstance().getSessionKey(), module.sessionKey);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The main Settings page is opened only after the module is active, and the test expects
        // its SMS status icon to be INVISIBLE.
        Screens.page(main, MainActivity.FragmentType.FRAGMENT_SETTINGS, SettingsFragment.class);
        assertEquals(View.INVISIBLE, ((ImageView) main.findViewById(R.id.sms_status)).getVisibility());
    }

    @Test
    public void reopenedScreenStillOffersTheDownloadedModule() {
        Accounts.master(true);
        FakeSmsModule.absent();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SmsModuleInstallActivity.class);
        SmsModuleInstallActivity first = Robolectric.buildActivity(SmsModuleInstallActivity.class, intent).setup().get();
        first.startSmsView.performClick();
        Ui.idleUntil(() -> first.installSmsView.getVisibility() == View.VISIBLE);
        // Finishing the download leaves the start button shown alongside the install button.
        assertEquals(View.VISIBLE, first.startSmsView.getVisibility());
        // A new instance built from the same intent shows the install button without another
        // download, so the finished download must be remembered beyond the first activity.
        SmsModuleInstallActivity again = Robolectric.buildActivity(SmsModuleInstallActivity.class, intent).setup().get();
        assertEquals(View.VISIBLE, again.installSmsView.getVisibility());
    }
}
