/*
 * Merges one page of messages into the session and clears its loading flag whether the request
 * succeeds or fails.
 */
package app.chat.cache.sync;

import java.util.ArrayList;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import ru.dalvetix.model.chat.ChatMessage;

public class MessagesPageCallback implements Callback<ArrayList<ChatMessage>> {

    public final ConversationSession session;

    public MessagesPageCallback(ConversationSession session) {
        this.session = session;
    }

    @Override
    public void success(ArrayList<ChatMessage> chatMessages, Response response) {
        // An empty page sets reachedEnd and notifies no one; a non-empty page notifies with the
        // whole merged set.
        if (chatMessages.isEmpty()) {
            session.reachedEnd = true;
        } else {
            session.messages.addAll(chatMessages);
            session.notifyMessagesLoaded(session.messages);
        }
        session.loading = false;
    }

    @Override
    public void failure(RetrofitError error) {
        session.loading = false;
    }
}
