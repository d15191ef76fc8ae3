/*
 * Shows the user's chat conversations in a vertical RecyclerView and keeps that list current.
 * onCreate connects three pieces: a ConversationAdapter, a PagedList whose observer pushes changes
 * into that adapter, and a ConversationPaginatedList that drives the same list. It then registers
 * the activity with EventBus. refreshList reloads the rows on every onResume and on every
 * ConversationWrapper event, which ChatJobIntentService posts after fetching a conversation.
 * onDestroy unregisters the activity so the bus stops delivering to it.
 */
package ru.dalvetix.screens.chat.list;

import androidx.appcompat.app.AppCompatActivity;
import app.storage.SalonUtils;
import app.connection.ConnectionManager;
import app.chat.cache.ConversationWrapper;
import app.chat.conversations.ConversationAdapter;
import app.chat.conversations.ConversationPaginatedList;
import app.ui.service.list.AdapterListObserver;
import app.util.PagedList;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.DividerItemDecoration;

import com.leeloostore.R;

import ru.dalvetix.model.chat.Conversation;

public class ConversationListActivity extends AppCompatActivity {
	public RecyclerView recyclerView;
	public PagedList<Conversation> conversations;
	public ConversationPaginatedList listController;
	public ConversationAdapter adapter;

	/**
	 * When ConnectionManager reports usable, the rows are replaced with
	 * SalonUtils.getChatConversations() inside one batch, so the adapter sees a single set of
	 * changes instead of one per removal and insert. Otherwise the pagination controller is reset.
	 */
	public final void refreshList() {
		if (ConnectionManager.instance.isUsable()) {
			conversations.beginBatchedUpdates();
			conversations.clear();
			conversations.addAll(SalonUtils.getChatConversations());
			conversations.endBatchedUpdates();
		} else {
			listController.reset();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_conversation_list);

		Toolbar toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		setTitle(R.string.chats_title);

		recyclerView = findViewById(R.id.recycler);

		adapter = new ConversationAdapter(this);
		conversations = new PagedList<>(Conversation.class, new AdapterListObserver<Conversation>(adapter) {
			@Override
			public boolean areContentsTheSame(Conversation oldItem, Conversation newItem) {
				return oldItem.equals(newItem);
			}
			// Rows count as the same item when their ids match, even if other fields differ;
			// equals above then decides whether that row's contents changed.
			@Override
			public boolean areItemsTheSame(Conversation obj1, Conversation obj2) {
				return obj1.id.equals(obj2.id);
			}
			// newest conversations first
			@Override
			public int compare(Conversation obj1, Conversation obj2) {
				// The arguments are reversed: with times 10 and 20, compare(10, 20) is positive,
				// so the row at 20 sorts above.
				return obj2.last_message_created_at.compareTo(obj1.last_message_created_at);
			}
		});
		// The adapter reads rows from the same PagedList the observer updates, so list changes and
		// adapter notifications refer to one collection.
		adapter.items = conversations;
		listController = new ConversationPaginatedList(recyclerView, adapter, conversations);
		recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
		recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
		recyclerView.setAdapter(adapter);

		de.greenrobot.event.EventBus.getDefault().register(this);
	}

	@Override
	public void onDestroy() {
		de.greenrobot.event.EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	/**
	 * EventBus delivers this on the main thread. The wrapper's contents are not read; the event
	 * only triggers a full reload.
	 */
	public void onEventMainThread(ConversationWrapper wrapper) {
		conversations.clear();
		refreshList();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onResume() {
		super.onResume();
		refreshList();
	}
}
