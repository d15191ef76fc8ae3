/*
 * Fetches one page of conversations per loadPage call, hands each result to the inherited
 * onPageLoaded, then tells an optional listener that a page arrived. The request goes through a
 * ConversationPaginationCallback built around the RequestManager, which also supplies the token.
 * SalonApp's isMaster flag decides which of two API calls is made.
 */
package app.chat.conversations;

import androidx.recyclerview.widget.RecyclerView;

import app.api.ApiProvider;
import app.api.callbacks.ConversationPaginationCallback;
import app.api.callbacks.RequestManager;
import app.ui.service.list.BaseListAdapter;
import app.ui.service.list.PaginatedLoader;
import app.util.PagedList;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import ru.dalvetix.SalonApp;
import ru.dalvetix.api.SalonsAPI;
import ru.dalvetix.model.chat.Conversation;
import ru.dalvetix.screens.chat.list.ConversationPagination;

public class ConversationPaginatedList extends PaginatedLoader<Conversation>
{
    /**
     * Optional: set it to be told after each successful page. When it is null the notification is
     * skipped.
     */
    public ConversationLoadedListener listener;

    public interface ConversationLoadedListener
    {
        void onLoaded();
    }

    public ConversationPaginatedList(RecyclerView recyclerView, BaseListAdapter<Conversation> adapter,
                                     PagedList<Conversation> list)
    {
        super(recyclerView, adapter, list);
    }

    @Override
    public void loadPage(int page, int pageSize)
    {
        RequestManager requestManager = RequestManager.getInstance();
        Callback callback = new Callback() {
            @Override
            public void success(Object data, Response response)
            {
                ConversationPagination pagination = (ConversationPagination) data;
                // The page goes to onPageLoaded first, so the listener is only notified after that
                // call returns.
                onPageLoaded(pagination);

                if (listener != null) {
                    listener.onLoaded();
                }
            }

            @Override
            public void failure(RetrofitError error)
            { }
        };
        SalonsAPI api = ApiProvider.getApi();
        ConversationPaginationCallback managedCallback = new ConversationPaginationCallback(requestManager, callback);
        boolean isSalon = SalonApp.instance.isMaster();
        String token = requestManager.getToken();
        // salon accounts and customers load conversations from different endpoints
        if (isSalon) {
            api.getConversations(token, page, managedCallback);
        } else {
            api.getConversationsCustomer(token, page, managedCallback);
        }
    }
}
