/*
 * Handles the reply to a request that returns a ChatMessage. On success it fetches that message's
 * conversation and hands it, with the message, to SendMessageCallback; on failure it reports the
 * error to the session's listeners.
 */
package app.chat.cache.sync;

import app.api.callbacks.RequestManager;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import ru.dalvetix.model.chat.ChatMessage;

public class ConversationIdCallback implements Callback<ChatMessage> {

    public final ConversationSession session;

    public ConversationIdCallback(ConversationSession session) {
        this.session = session;
    }

    @Override
    public void success(ChatMessage message, Response response) {
        RequestManager.getInstance().getConversation(message.conversation_id, new SendMessageCallback(ConversationIdCallback.this, message));
    }

    @Override
    public void failure(RetrofitError error) {
        session.notifyError(error);
    }
}
