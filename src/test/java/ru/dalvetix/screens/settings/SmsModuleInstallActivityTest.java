package ru.dalvetix.screens.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.leeloostore.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import app.api.callbacks.RequestManager;
import app.config.AppConfig;
import app.sms2.SmsModuleDownloader;
import app.sms2.SmsModuleInstaller;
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
    public void downloadedModuleIsHandedToInstaller() {
        Accounts.master(true);
        FakeSmsModule.absent();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SmsModuleInstallActivity.class);
        SmsModuleInstallActivity activity = Robolectric.buildActivity(SmsModuleInstallActivity.class, intent).setup().get();
        assertEquals(activity.getString(R.string.sms_sender_start_download), activity.startSmsView.getText().toString());
        assertEquals(View.GONE, activity.installSmsView.getVisibility());
        SmsModuleInstaller installer = activity.downloader;
        installer.downloading = true;
        new Thread(new SmsModuleDownloader(installer, AppConfig.apiUrl + "/ping")).start();
        Ui.idleUntil(() -> activity.installSmsView.getVisibility() == View.VISIBLE);
        assertEquals(activity.getString(R.string.sms_sender_download_ok), activity.downloadText.getText().toString());
        activity.installSmsView.performClick();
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
        Ui.idleUntil(() -> SmsServiceManager.instance.isConnected());
        SmsSettingsFragment fragment = (SmsSettingsFragment) sms.getSupportFragmentManager().findFragmentByTag(sms.getFragmentTag());
        fragment.smsSwitch.performClick();
        Ui.idleUntil(() -> module.active);
        assertEquals(RequestManager.getInstance().getSessionKey(), module.sessionKey);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Screens.page(main, MainActivity.FragmentType.FRAGMENT_SETTINGS, SettingsFragment.class);
        assertEquals(View.INVISIBLE, ((ImageView) main.findViewById(R.id.sms_status)).getVisibility());
    }
}
