/*
 * Lists chat conversations in a RecyclerView and opens a chat with a contact chosen on a selection
 * screen. onCreateView links a ConversationAdapter, a PagedList ordered by its observer, and a
 * ConversationPaginatedList that shares both. reload() runs on each resume and each
 * ConversationWrapper event, and refills the list from SalonUtils.getChatConversations() when the
 * connection is usable. The add menu item starts contact selection with request code 4035, and
 * onActivityResult opens a chat with the contact that comes back.
 */
package app.notifications;

import app.connection.ConnectionManager;
import app.connection.OnlineAwareFragment;
import app.chat.cache.ChatPlaceholder;
import app.chat.cache.ConversationWrapper;
import app.chat.conversations.ConversationAdapter;
import app.chat.conversations.ConversationPaginatedList;
import app.ui.service.list.AdapterListObserver;
import app.util.PagedList;

import app.storage.SalonUtils;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.leeloostore.R;

import ru.dalvetix.model.Contact;
import ru.dalvetix.model.chat.Conversation;
import ru.dalvetix.screens.chat.ChatActivity;
import ru.dalvetix.screens.customergroups.ContactSelectionActivity;

import de.greenrobot.event.EventBus;

public class ConversationListFragment extends OnlineAwareFragment {

    public RecyclerView recyclerView;
    public ConversationPaginatedList selectionHandler;
    public ConversationAdapter adapter;
    public PagedList<Conversation> conversations;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_conversation_list, container, false);

        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler);

        adapter = new ConversationAdapter(getActivity());

        // The observer supplies the order through compare, item identity through matching ids, and
        // content equality through equals().
        conversations = new PagedList<>(Conversation.class, new AdapterListObserver(adapter)
        {
            // Newest conversations first, conversations without messages at the end
            @Override
            public int compare(Object o1, Object o2)
            {
                Conversation leadItem = (Conversation) o1;
                Conversation leadItem2 = (Conversation) o2;

                // A null timestamp on o1 returns 1 even when o2 is also null, which places o1
                // after o2. For example, a conversation with no messages compared with one that
                // has a dated message returns 1, so the empty one sinks to the end.
                if (leadItem.last_message_created_at == null)
                    return 1;

                if (leadItem2.last_message_created_at == null)
                    return -1;

                // The arguments are swapped to sort descending. With o1 at 10:00 and o2 at 12:00
                // the result is positive, so the newer o2 comes first.
                return leadItem2.last_message_created_at.compareTo(leadItem.last_message_created_at);
            }

            @Override
            public boolean areContentsTheSame(Object conversation1, Object conversation2) {
                return ((Conversation) conversation1).equals((Conversation) conversation2);
            }

            @Override
            public boolean areItemsTheSame(Object conversation1, Object conversation2) {
                return ((Conversation) conversation1).id.equals(((Conversation) conversation2).id);
            }
        });

        adapter.items = conversations;
        selectionHandler = new ConversationPaginatedList(recyclerView, adapter, conversations);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));
        recyclerView.setAdapter(adapter);

        // The listener is set only when this fragment is nested in the notifications tab. It posts
        // a ChatPlaceholder event, which NotificationsTabFragment handles by recomputing its badge
        // counts.
        if (getParentFragment() instanceof NotificationsTabFragment) {
            selectionHandler.listener = () -> {
                if (getParentFragment() != null) {
                    EventBus.getDefault().post(new ChatPlaceholder());
                }
            };
        }

        // onCreateView can run again while the fragment stays attached, and EventBus rejects a
        // second registration of the same subscriber, so registration is guarded here and undone
        // in onDetach.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        return rootView;
    }

    @Override
    public String getScreenName() {
        return "ConversationListFragment";
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 4035 is the request code that onOptionsItemSelected passes to
        // ContactSelectionActivity.start. contact_id defaults to 0, so a result without it fails
        // the check below.
        if (resultCode == Activity.RESULT_OK && requestCode == 4035) {
            int contactId = data.getIntExtra("contact_id", 0);

            if (contactId > 0) {
                Contact c = SalonUtils.getContact(contactId);

                if (c != null) {
                    ChatActivity.openChatWith(getActivity(), c.getProfileKey(), c.getName());
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.add_action, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onDetach() {
        EventBus.getDefault().unregister(this);
        super.onDetach();
    }

    public void onEventMainThread(ConversationWrapper data) {
        reload();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_add_action) {
            ContactSelectionActivity.start(this, 4035);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        reload();
    }

    public final void reload() {
        if (ConnectionManager.instance.isUsable())
        {
            // The list is cleared before it is refilled, so conversations that storage no longer
            // returns drop out instead of lingering.
            conversations.clear();
            conversations.beginUpdate();
            conversations.addAll(SalonUtils.getChatConversations());
            conversations.endUpdate();
        }
        else
        {
            conversations.beginUpdate();
            selectionHandler.reset();
        }
    }
}
