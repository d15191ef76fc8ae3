package app.notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;

import com.activeandroid.query.Select;
import com.leeloostore.R;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import app.api.callbacks.RequestManager;
import testing.FakeSmsModule;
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

/** Job 67: the SMS segment (with the SMS module) lists today's reminders; tapping one opens the SMS composer with the text. */
@RunWith(AppTestRunner.class)
public class SmsReminderListFragmentTest {

    @Test
    public void tappingTodaysReminderOpensSmsComposer() {
        Accounts.master(true);
        FakeSmsModule.install();
        SmsServiceManager.instance.setNotificationsEnabled(true);
        SmsSetting sms = new SmsSetting();
        sms.target = SmsSetting.Target.customer;
        sms.period = 1;
        sms.is_send_sms_by_android = true;
        sms.sms_text = "Hi %{client_name}, see you on %{date}";
        Ui.<SmsSetting>call(cb -> RequestManager.getInstance().putSmsSetting(sms, cb));
        Calendar start = Calendar.getInstance();
        start.add(Calendar.HOUR_OF_DAY, 2);
        Visits.visit(Visits.contact("Maria", "+5511988887777"), Visits.service("Haircut", 1, 50),
                AppUtils.startOfDay(start.getTime()), start.get(Calendar.HOUR_OF_DAY));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        EventBus.getDefault().post(new MainActivity.FragmentEvent(MainActivity.FragmentType.FRAGMENT_NOTIFICATIONS));
        Ui.idleUntil(() -> main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof NotificationsTabFragment);
        NotificationsTabFragment tabs = (NotificationsTabFragment) main.getSupportFragmentManager().findFragmentById(R.id.container);
        assertEquals(View.VISIBLE, tabs.smsButton.getVisibility());
        tabs.smsButton.performClick();
        Ui.idleUntil(() -> tabs.getChildFragmentManager().findFragmentById(R.id.container) instanceof SmsReminderListFragment);
        SmsReminderListFragment list = (SmsReminderListFragment) tabs.getChildFragmentManager().findFragmentById(R.id.container);
        assertEquals(1, list.customAdapter.getCount());
        shadowOf(list.listView).performItemClick(0);
        Intent composer = shadowOf((Application) RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("smsto:+5511988887777", composer.getDataString());
        assertEquals("Hi Maria, see you on " + AppUtils.formatDate(AppUtils.startOfDay(start.getTime())), composer.getStringExtra("sms_body"));
        ReminderNotification row = new Select().from(ReminderNotification.class).where("Channel = ?", "sms").executeSingle();
        assertTrue(row.sent && row.used);
    }
}
