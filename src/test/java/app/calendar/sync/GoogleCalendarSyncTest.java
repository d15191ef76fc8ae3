package app.calendar.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.os.Looper;

import com.google.api.client.http.LowLevelHttpRequest;
import com.google.api.client.http.LowLevelHttpResponse;
import com.google.api.client.json.jackson2.JacksonFactory;
import com.google.api.client.testing.http.MockHttpTransport;
import com.google.api.client.testing.http.MockLowLevelHttpRequest;
import com.google.api.client.testing.http.MockLowLevelHttpResponse;
import com.google.api.client.util.DateTime;
import com.google.api.services.calendar.Calendar;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import app.transaction.googlesync.RejectEventTransaction;
import ru.dalvetix.model.Event;
import ru.dalvetix.model.GlobalData;
import ru.dalvetix.model.Master;
import ru.dalvetix.screens.GoogleCalendarSyncActivity;
import testing.Accounts;
import testing.AppTestRunner;
import testing.Ui;
import testing.Visits;

/** Job 100: with sync on, visits go into the Google calendar and Google events block the master's time. */
@RunWith(AppTestRunner.class)
public class GoogleCalendarSyncTest {

    private static void syncOn(Context context) {
        shadowOf(AccountManager.get(context)).addAccount(new Account("ana@gmail.com", "com.google"));
        context.getSharedPreferences("salon_preferences", Context.MODE_PRIVATE).edit()
                .putString("GoogleCalendarSyncActivity.KEY_GOOGLE_ACCOUNT_SELECTED" + GlobalData.getInstance().getMaster().id, "ana@gmail.com").commit();
        GoogleCalendarSyncActivity.setSyncOn(context, true);
        GoogleCalendarSync.initialize(context);
    }

    @Test
    public void visitGoesToGoogleAndGoogleEventBecomesBusyTime() {
        Context context = RuntimeEnvironment.getApplication();
        Accounts.master(true);
        Event visit = Visits.haircut(Visits.day(1), 10);
        syncOn(context);

        java.util.Calendar at = java.util.Calendar.getInstance();
        at.setTime(visit.date);
        at.set(java.util.Calendar.HOUR_OF_DAY, 15);
        at.set(java.util.Calendar.MINUTE, 0);
        String start = new DateTime(at.getTime()).toStringRfc3339();
        at.add(java.util.Calendar.HOUR_OF_DAY, 1);
        String googleEvents = "{\"items\":[{\"id\":\"dentist1\",\"summary\":\"Dentist\",\"creator\":{\"email\":\"ana@gmail.com\"},"
                + "\"start\":{\"dateTime\":\"" + start + "\"},\"end\":{\"dateTime\":\"" + new DateTime(at.getTime()).toStringRfc3339() + "\"}}]}";
        List<String> inserted = new CopyOnWriteArrayList<>();
        MockHttpTransport google = new MockHttpTransport() {
            @Override
            public LowLevelHttpRequest buildRequest(String method, String url) {
                return new MockLowLevelHttpRequest(url) {
                    @Override
                    public LowLevelHttpResponse execute() throws java.io.IOException {
                        if (method.equals("POST")) inserted.add(getContentAsString());
                        return new MockLowLevelHttpResponse().setContentType("application/json")
                                .setContent(method.equals("POST") ? "{\"id\":\"visit1\"}" : googleEvents);
                    }
                };
            }
        };
        GoogleCalendarSync.sharedInstance.calendarService = new Calendar.Builder(google, JacksonFactory.getDefaultInstance(), null)
                .setApplicationName("test").build();
        GoogleCalendarSync.sharedInstance.requestSync();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        Ui.idleUntil(() -> !GoogleCalendarSync.sharedInstance.syncInProgress);

        assertEquals(1, inserted.size());
        assertTrue(inserted.get(0), inserted.get(0).contains("Haircut"));
        List<String> seen = new ArrayList<>();
        for (Event event : Visits.onServer(visit.date)) {
            seen.add(event.getKindOrDefault() + "@" + event.start_slot + ":" + event.getTrimmedComment() + ":" + event.getGoogleCalendarId());
        }
        assertTrue(seen.toString(), seen.contains("busy@15.0:Dentist:dentist1"));
        assertTrue(seen.toString(), seen.contains("event@10.0::visit1"));
    }

    @Test
    public void bookingIsRejectedWhenGoogleCannotBeReached() throws Exception {
        Master master = Accounts.master(true);
        Event booking = Visits.fetch(Visits.booking(master, Visits.service("Haircut", 1, 50), Visits.day(1), 10f));
        booking.setGoogleCalendarId("visit1");
        syncOn(RuntimeEnvironment.getApplication());
        MockHttpTransport offline = new MockHttpTransport() {
            @Override
            public LowLevelHttpRequest buildRequest(String method, String url) {
                return new MockLowLevelHttpRequest(url) {
                    @Override
                    public LowLevelHttpResponse execute() throws java.io.IOException {
                        throw new java.net.UnknownHostException("www.googleapis.com");
                    }
                };
            }
        };
        GoogleCalendarSync.sharedInstance.calendarService = new Calendar.Builder(offline, JacksonFactory.getDefaultInstance(), null)
                .setApplicationName("test").build();
        RejectEventTransaction reject = new RejectEventTransaction(booking);
        reject.execute();
        assertEquals(Event.EventState.rejected, Visits.fetch(booking.id).state);
    }
}
