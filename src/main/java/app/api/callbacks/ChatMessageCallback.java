/*
 * Saves a received chat message locally and then hands it to the wrapped callback. Errors get the
 * inherited handling first and are then forwarded.
 */
package app.api.callbacks;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import ru.dalvetix.model.chat.ChatMessage;

import app.util.AppUtils;

public class ChatMessageCallback extends RequestManager.ErrorCallback<ChatMessage> {

    public final Callback callback;

    public ChatMessageCallback(RequestManager owner, Callback callback) {
        super();
        this.callback = callback;
    }

    @Override
    public void success(ChatMessage item, Response response) {
        AppUtils.hideProgress(false);
        // The message is saved before the callback runs, so code reacting to success can already
        // read it from local storage.
        item.save();
        callback.success(item, response);
    }

    @Override
    public void failure(RetrofitError retrofitError) {
        super.failure(retrofitError);
        callback.failure(retrofitError);
    }
}
