/*
 * Stores a fetched conversation on the session, notifies listeners, then loads its messages.
 */
package app.chat.cache.sync;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import ru.dalvetix.model.chat.Conversation;

public class ConversationLoadCallback implements Callback<Conversation> {

    public final ConversationSession session;

    public ConversationLoadCallback(ConversationSession session) {
        this.session = session;
    }

    @Override
    public void success(Conversation conversation, Response response) {
        session.conversation = conversation;
        session.notifyConversationLoaded();
        session.loadMessages(false);
    }

    @Override
    public void failure(RetrofitError error) {
        session.notifyError(error);
        // Still called after a failure; loadMessages does nothing unless the session already holds
        // a conversation.
        session.loadMessages(false);
    }
}
