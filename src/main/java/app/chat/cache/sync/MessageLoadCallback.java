/*
 * Adds a single fetched message to the session and tells listeners about just that message; a
 * failure is passed to them as an error.
 */
package app.chat.cache.sync;

import app.util.AppUtils;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import ru.dalvetix.model.chat.ChatMessage;

public class MessageLoadCallback implements Callback<ChatMessage> {

    public final ConversationSession session;

    public MessageLoadCallback(ConversationSession session) {
        this.session = session;
    }

    @Override
    public void success(ChatMessage message, Response response) {
        session.messages.add(message);
        // Listeners get a one-item list, not the whole set.
        session.notifyMessagesLoaded(AppUtils.<ChatMessage>toList(message));
    }

    @Override
    public void failure(RetrofitError e) {
        session.notifyError(e);
    }
}
