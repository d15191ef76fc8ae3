/*
 * Feeds push payloads straight into the messaging service's onMessageReceived and inspects what
 * the notification manager holds afterwards. The first test follows the whole tap path: the
 * notification's content intent starts MainActivity, which must start SessionActivity, whose
 * session fragment must load the pushed visit and its client name. The second test sends a payload
 * with a conversation id but no "message" key and checks only that a notification for that
 * conversation appears. All payload values are strings, so the nested "data" object travels as
 * JSON text.
 */
package ru.dalvetix.push;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.firebase.messaging.RemoteMessage;
import com.leeloostore.R;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import app.client.ui.SessionViewFragment;
import ru.dalvetix.model.Event;
import ru.dalvetix.screens.MainActivity;
import ru.dalvetix.screens.SessionActivity;
import testing.Accounts;
import testing.AppTestRunner;
import testing.Ui;
import testing.Visits;

/** Job 103: a push about a visit shows a notification that opens that visit. */
@RunWith(AppTestRunner.class)
public class SalonFirebaseMessagingServiceTest {

    @Test
    public void eventConfirmationPushOpensTheVisit() {
        Accounts.master(true);
        Event visit = Visits.haircut(Visits.day(1), 10);
        SalonFirebaseMessagingService service = Robolectric.buildService(SalonFirebaseMessagingService.class).create().get();
        Map<String, String> data = new HashMap<>();
        data.put("message", "Maria Silva booked a visit");
        // The visit id is spliced into the JSON text. The action value selects the visit-opening
        // path that the rest of this test follows.
        data.put("data", "{\"id\":" + visit.id + ",\"action\":\"open_event_confirmation\"}");
        service.onMessageReceived(new RemoteMessage(data, null));

        NotificationManager notifications = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is looked up by tag "notification_1" and id 1. With any other tag or id
        // the lookup returns null and the next line fails.
        Notification notification = shadowOf(notifications).getNotification("notification_1", 1);
        assertEquals("Maria Silva booked a visit", shadowOf(notification).getContentText());
        Intent tapped = shadowOf(notification.contentIntent).getSavedIntent();
        // Building MainActivity from the saved content intent replays a tap. The visit screen is
        // not expected here; MainActivity must start SessionActivity itself.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, tapped).setup().get();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(SessionActivity.class.getName(), open.getComponent().getClassName());
        SessionActivity session = Robolectric.buildActivity(SessionActivity.class, open).setup().get();
        // The fragment, its event and the client name are filled in later, so each is checked for
        // null in turn before the assertions read them. view(session) is called anew on every poll
        // so that a fragment attached after setup is picked up.
        Ui.idleUntil(() -> view(session) != null && view(session).event != null
                && view(session).clientNameText != null && view(session).clientNameText.length() > 0);
        assertEquals(visit.id, view(session).event.id);
        assertEquals("Maria Silva", view(session).clientNameText.getText().toString());
    }

    @Test
    public void chatPushWithoutBodyShowsTheChatNotification() {
        Accounts.master(true);
        SalonFirebaseMessagingService service = Robolectric.buildService(SalonFirebaseMessagingService.class).create().get();
        Map<String, String> data = new HashMap<>();
        // There is no "message" key here, only the conversation id "c7". The notification is
        // expected under the tag "chat_c7" with id 0.
        data.put("data", "{\"conversation_id\":\"c7\"}");
        service.onMessageReceived(new RemoteMessage(data, null));

        NotificationManager notifications = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        // This wait is the test's only check; no separate assertion follows it.
        Ui.idleUntil(() -> shadowOf(notifications).getNotification("chat_c7", 0) != null);
    }

    /**
     * Returns whatever fragment sits in the session container, cast to SessionViewFragment. Before
     * a fragment is attached this is null, which the wait above tolerates.
     */
    private static SessionViewFragment view(SessionActivity activity) {
        return (SessionViewFragment) activity.fragmentManager.findFragmentById(R.id.activity_session_container);
    }
}
