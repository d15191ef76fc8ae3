/*
 * Completes the chain started by ConversationIdCallback. The session adopts the fetched
 * conversation and its id, and the message is added and announced in both outcomes. On failure,
 * the error is reported after the message.
 */
package app.chat.cache.sync;

import app.util.AppUtils;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import ru.dalvetix.model.chat.ChatMessage;
import ru.dalvetix.model.chat.Conversation;

public class SendMessageCallback implements Callback<Conversation> {

    public final ConversationIdCallback owner;
    public final ChatMessage message;

    public SendMessageCallback(ConversationIdCallback owner, ChatMessage message) {

        this.owner = owner;
        this.message = message;
    }

    @Override
    public void success(Conversation conversation, Response response) {
        // conversation is set before notifyConversationLoaded, which passes that field to the
        // listeners.
        owner.session.conversation = conversation;
        owner.session.conversationId = conversation.id;
        owner.session.notifyConversationLoaded();
        owner.session.messages.add(message);
        owner.session.notifyMessagesLoaded(AppUtils.<ChatMessage>toList(message));
    }

    @Override
    public void failure(RetrofitError error) {
        owner.session.messages.add(message);
        owner.session.notifyMessagesLoaded(AppUtils.<ChatMessage>toList(message));
        owner.session.notifyError(error);
    }
}
