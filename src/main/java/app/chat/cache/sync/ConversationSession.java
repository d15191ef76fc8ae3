/*
 * Holds the state of one chat conversation: the conversation, its ids, a sorted message set and
 * the listeners told about changes. loadMessages fills the set from the local ChatMessage table
 * and, when online, from the server. The callback classes in this package write the same fields
 * and call the notify methods.
 */
package app.chat.cache.sync;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.TreeSet;

import app.api.callbacks.RequestManager;
import app.connection.ConnectionManager;
import app.util.option.Option;

import app.db.ActiveQuery;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import ru.dalvetix.model.GlobalData;
import ru.dalvetix.model.User;
import ru.dalvetix.model.chat.ChatMessage;
import ru.dalvetix.model.chat.ChatUser;
import ru.dalvetix.model.chat.Conversation;
import ru.dalvetix.screens.chat.service.ChatJobIntentService;

public class ConversationSession {
    public Conversation conversation;
    public String conversationId;
    public String label;
    public boolean loading;
    public boolean initialized;
    public boolean reachedEnd;
    /**
     * A TreeSet, so ordering and the dropping of duplicates follow ChatMessage's comparison;
     * first() is the lowest message in that order.
     */
    public TreeSet<ChatMessage> messages = new TreeSet<ChatMessage>();
    public ArrayList<ConversationListener> listeners = new ArrayList<ConversationListener>();

    public ConversationSession(String conversationId, String label) {
        this.conversationId = conversationId;
        this.label = label;
    }

    /**
     * Returns a new list on each call: empty when there is no conversation or no member list,
     * otherwise every member other than the current user.
     */
    public List<ChatUser> getOtherMembers() {
        if (conversation == null) return new ArrayList<ChatUser>();
        List<ChatUser> otherMembers = new ArrayList<ChatUser>();
        if (conversation.members != null) {
            for (ChatUser member : conversation.members) {
                if (isOtherMember(member)) {
                    otherMembers.add(member);
                }
            }
        }
        return otherMembers;
    }

    public static boolean isOtherMember(ChatUser member) {
        // Needs a current user, because its prefixed id is read without a null check.
        return !member.chat_user_id.equals(GlobalData.getInstance().getCurrentUser().getPrefixedId());
    }

    public static boolean isFromOtherUser(ChatMessage message) {
        User currentUser = GlobalData.getInstance().getCurrentUser();
        // Matches the prefixed user id as the whole author_id; with no current user, every
        // message counts as from another user. Example: master 12 matches "m_12", not "m_123".
        return !(currentUser != null && currentUser.getPrefixedId().equals(message.author_id));
    }

    /**
     * Listeners run in list order; adding or removing a listener from inside a callback would make
     * this for-each over the ArrayList throw.
     */
    public final void notifyMessagesLoaded(Collection<ChatMessage> messages) {
        for (ConversationListener listener : listeners) {
            listener.onMessagesLoaded(messages);
        }
    }

    public final void notifyConversationLoaded() {
        for (ConversationListener listener : listeners) {
            listener.onConversationLoaded(conversation);
        }
    }

    public final void notifyError(Exception e) {
        for (ConversationListener listener : listeners) {
            listener.onError(e);
        }
    }

    public interface ConversationListener {
        void onConversationLoaded(Conversation c);

        void onMessagesLoaded(Collection<ChatMessage> messages);

        void onError(Exception e);
    }

    /**
     * Does nothing until conversation is set. Each notification passes the whole message set, not
     * only the new messages.
     */
    public void loadMessages(boolean older) {
        if (conversation != null) {
            ChatJobIntentService.cancelChatNotification(conversation.id);

            // Merges the locally stored messages for this conversation into the set and reports
            // them before any network request.
            messages.addAll(ActiveQuery.from(ChatMessage.class)
                            .where("ConversationId=?", conversation.id)
                            .execute()
            );
            notifyMessagesLoaded(messages);
            if (ConnectionManager.instance.isOnline()) {
                // With no messages at all, the server is asked without a message id; server
                // failures are ignored here and in the branch below.
                if (messages.isEmpty()) {
                    RequestManager.getInstance().getConversationMessages(conversation.id, null, null, new Callback<ArrayList<ChatMessage>>() {
                        @Override
                        public void success(ArrayList<ChatMessage> t, Response response) {
                            messages.addAll(t);
                            notifyMessagesLoaded(messages);
                        }

                        @Override
                        public void failure(RetrofitError error) {

                        }
                    });
                } else {
                    String messageId = null;
                    if (older) {
                        // first message in the set that was not written by the current user
                        Option<ChatMessage> filter = new Option<ChatMessage>(null);
                        // Scans in set order and stops at the first message from another user;
                        // idOption is EMPTY when none exists, and messageId falls back to null.
                        for (ChatMessage message : messages) {
                            if (isFromOtherUser(message)) {
                                filter = new Option<ChatMessage>(message);
                                break;
                            }
                        }
                        Option idOption;
                        if (filter.value == null) {
                            idOption = Option.EMPTY;
                        } else {
                            idOption = new Option<String>(filter.value.id);
                        }
                        messageId = (String) idOption.orElse(null);
                    } else {
                        // first() cannot fail here because this branch runs only for a non-empty
                        // set; it takes the lowest message in set order.
                        messageId = messages.first().id;
                    }
                    // The chosen id goes as the third argument, after the conversation id and a
                    // null second argument.
                    RequestManager.getInstance().getConversationMessages(conversation.id, null, messageId, new Callback<ArrayList<ChatMessage>>() {
                        @Override
                        public void success(ArrayList<ChatMessage> t, Response response) {
                            messages.addAll(t);
                            notifyMessagesLoaded(messages);
                        }

                        @Override
                        public void failure(RetrofitError error) {

                        }
                    });
                }
            }
        }
    }
}
