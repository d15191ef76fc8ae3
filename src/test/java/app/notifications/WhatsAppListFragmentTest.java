package app.notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;

import com.activeandroid.query.Select;
import com.leeloostore.R;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import app.api.callbacks.RequestManager;
import app.billing.BillingManager;
import app.sms2.SmsServiceManager;
import app.util.AppUtils;
import de.greenrobot.event.EventBus;
import ru.dalvetix.model.ReminderNotification;
import ru.dalvetix.model.SmsSetting;
import ru.dalvetix.screens.MainActivity;
import testing.Accounts;
import testing.AppTestRunner;
import testing.Ui;
import testing.Visits;

/** Job 67: the WhatsApp segment (paid) lists the visit reminders; tapping Maria's row opens WhatsApp with the text. */
@RunWith(AppTestRunner.class)
public class WhatsAppListFragmentTest {

    private static void installWhatsapp() {
        PackageInfo whatsapp = new PackageInfo();
        whatsapp.packageName = "com.whatsapp";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(whatsapp);
    }

    private static NotificationsTabFragment openNotifications() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        EventBus.getDefault().post(new MainActivity.FragmentEvent(MainActivity.FragmentType.FRAGMENT_NOTIFICATIONS));
        Ui.idleUntil(() -> main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof NotificationsTabFragment);
        return (NotificationsTabFragment) main.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    @Test
    public void tappingReminderOpensWhatsappAndMarksItUsed() {
        Accounts.master(true);
        installWhatsapp();
        shadowOf(AccountManager.get(RuntimeEnvironment.getApplication())).addAccount(new Account("ana@gmail.com", "com.google"));
        BillingManager.instance.billingProcessor.cachedSubscriptions.put("pro_monthly", "{\"productId\":\"pro_monthly\"}", "");
        SmsServiceManager.instance.setNotificationsEnabled(true);
        SmsSetting whatsapp = new SmsSetting();
        whatsapp.target = SmsSetting.Target.customer;
        whatsapp.period = 1;
        whatsapp.is_send_whatsapp_by_android = true;
        whatsapp.sms_text = "Hi %{client_name}, see you at %{start_time}";
        Ui.<SmsSetting>call(cb -> RequestManager.getInstance().putSmsSetting(whatsapp, cb));
        Calendar start = Calendar.getInstance();
        start.add(Calendar.HOUR_OF_DAY, 2);
        Visits.visit(Visits.contact("Maria", "+5511988887777"), Visits.service("Haircut", 1, 50),
                AppUtils.startOfDay(start.getTime()), start.get(Calendar.HOUR_OF_DAY));
        NotificationsTabFragment tabs = openNotifications();
        assertEquals(View.VISIBLE, tabs.whatsappButton.getVisibility());
        tabs.whatsappButton.performClick();
        Ui.idleUntil(() -> tabs.getChildFragmentManager().findFragmentById(R.id.container) instanceof WhatsAppListFragment);
        WhatsAppListFragment list = (WhatsAppListFragment) tabs.getChildFragmentManager().findFragmentById(R.id.container);
        assertEquals(1, list.adapter.getCount());
        shadowOf(list.reminderList).performItemClick(0);
        Intent opened = shadowOf((Application) RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("com.whatsapp", opened.getPackage());
        String at = AppUtils.formatTime(((ReminderNotification) list.adapter.getItem(0)).getEventCalendar().getTime());
        assertEquals("Hi Maria, see you at " + at, opened.getStringExtra(Intent.EXTRA_TEXT));
        assertTrue(opened.getDataString().startsWith("https://api.whatsapp.com/send?phone=+5511988887777&text="));
        ReminderNotification row = new Select().from(ReminderNotification.class).where("Channel = ?", "whatsapp").executeSingle();
        assertTrue(row.sent && row.used);
    }

    @Test
    public void withoutSubscriptionWhatsappSegmentIsHidden() {
        Accounts.master(true);
        installWhatsapp();
        assertEquals(View.GONE, openNotifications().whatsappButton.getVisibility());
    }
}
