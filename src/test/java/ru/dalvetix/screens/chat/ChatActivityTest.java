/*
 * Exercises the chat screen against the live API in four ways: starting a new conversation from
 * the conversations tab, telling the master's own messages from a client's, receiving client
 * messages through the push service and its notifications, and reporting a failed conversation
 * fetch to session listeners. Client traffic is made by registering a customer account and posting
 * as it. The same message is then handed to the push service so the app reacts as to a real push.
 * Session order and on-screen order are compared as pipe-joined strings built by the two helpers.
 */
package ru.dalvetix.screens.chat;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;
import com.leeloostore.R;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import app.api.ApiProvider;
import app.api.callbacks.RequestManager;
import app.chat.adapters.ChatMessageAdapter;
import app.chat.cache.sync.ConversationLoadCallback;
import app.chat.cache.sync.ConversationSession;
import app.notifications.ConversationListFragment;
import app.notifications.NotificationsTabFragment;
import ru.dalvetix.api.results.LoginResult;
import ru.dalvetix.model.chat.ChatMessage;
import ru.dalvetix.model.chat.Conversation;
import ru.dalvetix.model.Contact;
import ru.dalvetix.model.Master;
import ru.dalvetix.push.SalonFirebaseMessagingService;
import ru.dalvetix.screens.MainActivity;
import testing.Accounts;
import testing.AppTestRunner;
import testing.Screens;
import testing.Ui;

/** Job 96: chat with a client; a new chat from the conversations tab, and a client's reply by push. */
@RunWith(AppTestRunner.class)
public class ChatActivityTest {

    /**
     * Joins the bodies held by the chat session in list order, each followed by a pipe, so a check
     * such as contains("Thanks!|") needs that body to end where the pipe is.
     */
    private static String messages(ChatActivity chat) {
        StringBuilder sb = new StringBuilder();
        for (ChatMessage m : chat.session.messages) sb.append(m.body).append('|');
        return sb.toString();
    }

    /** The message texts the chat screen shows, newest first as it lays them out. */
    private static String rows(ChatActivity chat) {
        StringBuilder sb = new StringBuilder();
        // Reads only the children the recycler has laid out, so callers settle the UI first or
        // recent rows may be missing.
        for (int i = 0; i < chat.recyclerView.getChildCount(); i++) {
            sb.append(((TextView) chat.recyclerView.getChildAt(i).findViewById(R.id.text)).getText()).append('|');
        }
        return sb.toString();
    }

    /**
     * Path: notifications tab, conversations list, add action, contact picker result, chat screen.
     * The test sends a message there and finds it last in the server's copy of the conversation.
     */
    @Test
    public void newChatFromConversationsSendsSeeYouTomorrowToMaria() {
        Accounts.master(true);
        Contact maria = RequestManager.getInstance().postContact(new Contact(0, "Maria"), false);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        NotificationsTabFragment tabs = Screens.page(main, MainActivity.FragmentType.FRAGMENT_NOTIFICATIONS, NotificationsTabFragment.class);
        tabs.conversationsButton.performClick();
        // The conversations list is a child fragment that appears after the click, so it is
        // awaited before being looked up.
        Ui.idleUntil(() -> tabs.getChildFragmentManager().getFragments().stream().anyMatch(f -> f instanceof ConversationListFragment));
        ConversationListFragment list = (ConversationListFragment) tabs.getChildFragmentManager().getFragments().stream()
                .filter(f -> f instanceof ConversationListFragment).findFirst().get();
        list.onOptionsItemSelected(new org.robolectric.fakes.RoboMenuItem(R.id.action_add_action));
        Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
        // Robolectric's getNextStartedActivity removes the intent it returns. Taking the picker
        // here leaves the chat start as the next one peeked below.
        assertEquals(pick, shadowOf(main).getNextStartedActivity());
        // The picker's reply carries the contact id, which is what the list opens a chat for.
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("contact_id", maria.id));
        Ui.idleUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        chat.messageInput.setText("See you tomorrow");
        chat.sendButton.performClick();
        // Waits until the session holds a conversation and the sent body, since the conversation
        // id is needed for the server check.
        Ui.idleUntil(() -> chat.session.conversation != null && messages(chat).contains("See you tomorrow|"));
        // Fetches the conversation's messages through the request manager with the two middle
        // arguments null. The sent text must be the last one.
        java.util.ArrayList<ChatMessage> server = Ui.call(cb -> RequestManager.getInstance().getConversationMessages(chat.session.conversation.id, null, null, cb));
        assertEquals("See you tomorrow", server.get(server.size() - 1).body);
    }

    /**
     * Builds a bare message in a fixed conversation with only its id and author id set.
     */
    private static ChatMessage message(String id, String authorId) {
        ChatMessage m = new ChatMessage();
        m.id = id;
        m.conversation_id = "conv1";
        m.author_id = authorId;
        return m;
    }

    @Test
    public void onlyTheMastersOwnMessagesAreShownAsOwn() {
        Master master = Accounts.master(true);
        ChatMessageAdapter adapter = new ChatMessageAdapter();
        // Position 0 is authored by "m_" plus the master's id. Position 1 is authored by "c_", the
        // master's id, then "2", an id that contains the master's id but is not the master's. Only
        // the first may get view type 2.
        adapter.messages.addAll(java.util.List.of(message("2", "m_" + master.id), message("1", "c_" + master.id + "2")));
        assertEquals(2, adapter.getItemViewType(0));
        assertEquals(1, adapter.getItemViewType(1));
    }

    private static void push(String conversationId, String body) {
        Map<String, String> data = new HashMap<>();
        // The conversation id and body are placed into a JSON string under the "data" key. The
        // result is delivered to a freshly created push service.
        data.put("data", "{\"conversation_id\":\"" + conversationId + "\",\"body\":\"" + body + "\"}");
        Robolectric.buildService(SalonFirebaseMessagingService.class).create().get().onMessageReceived(new RemoteMessage(data, null));
    }

    /**
     * A customer asks a question, the master opens the chat from its notification and replies, and
     * a second customer message arrives by push into the open chat. The rows must end newest
     * first.
     */
    @Test
    public void mariasMessagesArriveByPushInTheOpenChat() {
        Master master = Accounts.master(true);
        Map<String, String> signUp = new HashMap<>();
        signUp.put("email", Accounts.newEmail());
        signUp.put("password", Accounts.PASSWORD);
        signUp.put("name", "Maria");
        LoginResult maria = Ui.call(cb -> ApiProvider.getApi().registrationCustomer(signUp, cb));
        // A customer session key posts to the master, addressed as "m_" plus the master's id. The
        // returned message gives the conversation id.
        ChatMessage first = Ui.call(cb -> ApiProvider.getApi().postMessageToRecipientCustomer(maria.session_key, "m_" + master.id, "Can I come tomorrow?", cb));
        push(first.conversation_id, first.body);

        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // Each conversation's notification uses the tag "chat_" plus its conversation id and the
        // id 0, so the tag alone identifies it.
        Ui.idleUntil(() -> shadowOf(notifications).getNotification("chat_" + first.conversation_id, 0) != null);
        // A content PendingIntent can hold several intents. The last is the screen the tap lands
        // on, so it is the one that opens the chat.
        Intent[] tapped = shadowOf(shadowOf(notifications).getNotification("chat_" + first.conversation_id, 0).contentIntent).getSavedIntents();
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, tapped[tapped.length - 1]).setup().get();
        Ui.idleUntil(() -> messages(chat).contains("Can I come tomorrow?|"));
        chat.messageInput.setText("See you tomorrow");
        chat.sendButton.performClick();
        Ui.idleUntil(() -> messages(chat).contains("See you tomorrow|"));

        ChatMessage reply = Ui.call(cb -> ApiProvider.getApi().postMessageToConversationCustomer(maria.session_key, first.conversation_id, "Thanks!", cb));
        push(reply.conversation_id, reply.body);
        Ui.idleUntil(() -> messages(chat).contains("Thanks!|"));
        // Settling lets the list lay out the new row before rows reads the views. The expected
        // order is the reverse of arrival.
        Ui.settle();
        assertEquals("Thanks!|See you tomorrow|Can I come tomorrow?|", rows(chat));
    }

    /**
     * Registers a fresh customer under the given name and posts the body to the master, returning
     * the created message with its conversation id.
     */
    private static ChatMessage firstMessageFrom(Master master, String name, String body) {
        Map<String, String> signUp = new HashMap<>();
        signUp.put("email", Accounts.newEmail());
        signUp.put("password", Accounts.PASSWORD);
        signUp.put("name", name);
        LoginResult client = Ui.call(cb -> ApiProvider.getApi().registrationCustomer(signUp, cb));
        return Ui.call(cb -> ApiProvider.getApi().postMessageToRecipientCustomer(client.session_key, "m_" + master.id, body, cb));
    }

    /**
     * Two pushes create two notifications. Tapping the earlier one must carry its own conversation
     * id, not that of the later push.
     */
    @Test
    public void olderChatNotificationOpensItsOwnConversation() {
        Master master = Accounts.master(true);
        ChatMessage maria = firstMessageFrom(master, "Maria", "Can I come tomorrow?");
        ChatMessage ana = firstMessageFrom(master, "Ana", "Is Friday free?");
        push(maria.conversation_id, maria.body);
        push(ana.conversation_id, ana.body);
        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        Ui.idleUntil(() -> shadowOf(notifications).getNotification("chat_" + maria.conversation_id, 0) != null
                && shadowOf(notifications).getNotification("chat_" + ana.conversation_id, 0) != null);
        Intent[] tapped = shadowOf(shadowOf(notifications).getNotification("chat_" + maria.conversation_id, 0).contentIntent).getSavedIntents();
        assertEquals(maria.conversation_id, tapped[tapped.length - 1].getStringExtra(ChatActivity.EXTRA_CONVERSATION_ID));
    }

    @Test
    public void failedConversationFetchIsReportedToTheChat() {
        Accounts.master(true);
        // The session is built for the id "missing", which the fetch is expected to fail on. The
        // second constructor argument is null.
        ConversationSession session = new ConversationSession("missing", null);
        java.util.List<Exception> errors = new java.util.ArrayList<>();
        session.listeners.add(new ConversationSession.ConversationListener() {
            @Override public void onConversationLoaded(Conversation c) { }
            @Override public void onMessagesLoaded(java.util.Collection<ChatMessage> messages) { }
            @Override public void onError(Exception e) { errors.add(e); }
        });
        // The load callback wraps the session, so a failed fetch reaches the session's listeners.
        // Exactly one onError call is expected.
        RequestManager.getInstance().getConversation(session.conversationId, new ConversationLoadCallback(session));
        Ui.settle();
        assertEquals(1, errors.size());
    }
}
