/*
 * Stores a received chat message locally and then passes it to the wrapped callback. Failures go
 * through the inherited error handling and then to that callback. The host argument is accepted
 * but not kept.
 */
package app.api.callbacks;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import ru.dalvetix.model.chat.ChatMessage;
import app.util.AppUtils;

public class ChatMessageCallback2 extends RequestManager.ErrorCallback<ChatMessage>  {

    private final Callback<ChatMessage> callback;

    public ChatMessageCallback2(RequestManager host, Callback<ChatMessage> callback) {
        this.callback = callback;
    }

    @Override
    public void success(ChatMessage message, Response response) {
        AppUtils.hideProgress(false);
        // The message is saved before it is forwarded, so the caller gets a message already in
        // storage.
        message.save();
        callback.success(message, response);
    }

    @Override
    public void failure(RetrofitError error) {
        super.failure(error);
        callback.failure(error);
    }
}
