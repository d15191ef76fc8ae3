/*
 * Stamps each conversation in a received page with the current user's id, saves it, and then
 * passes the page to the wrapped callback. Errors get the inherited handling first and are then
 * forwarded.
 */
package app.api.callbacks;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import ru.dalvetix.model.GlobalData;
import ru.dalvetix.model.chat.Conversation;
import ru.dalvetix.screens.chat.list.ConversationPagination;

import app.util.AppUtils;

public class ConversationPaginationCallback extends RequestManager.SilentCallback<ConversationPagination> {

    public final Callback callback;

    public ConversationPaginationCallback(RequestManager owner, Callback callback) {
        super(null);
        this.callback = callback;
    }

    @Override
    public void success(ConversationPagination pagination, Response response) {
        AppUtils.hideProgress(false);
        for (Conversation conversation : pagination.conversations) {
            // This requires a current user. Its id is read again for every conversation and
            // written before each save.
            conversation.masterId = GlobalData.getInstance().getCurrentUser().getUserId();
            conversation.save();
        }
        // The callback gets the same page object, with its conversations already stamped and
        // stored.
        callback.success(pagination, response);
    }

    @Override
    public void failure(RetrofitError retrofitError) {
        super.failure(retrofitError);
        callback.failure(retrofitError);
    }
}
