/*
 * Runs a chat screen. It finds or creates a ConversationSession in ConversationCache, keyed by
 * conversation id or by recipient id, and attaches a listener that renders the session's messages
 * in a reversed RecyclerView, where position 0 is the newest message. Static helpers open the
 * screen in one of two ways: by an existing conversation id, or by a recipient, checking cached
 * conversations first and then the server. Sending posts the text and an optional picked image to
 * a master or customer endpoint, aimed at the conversation or at the recipient. Replies come back
 * through the session callbacks, which scroll the list and schedule markReadRunnable, while
 * scrolling near the oldest message requests an older page.
 */
package ru.dalvetix.screens.chat;

import androidx.appcompat.app.AppCompatActivity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.leeloostore.R;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;

import app.api.callbacks.RequestManager;
import app.api.callbacks.ChatMessageCallback;
import app.api.callbacks.ObjectRelayCallback;
import app.connection.ConnectionManager;
import app.api.callbacks.ImagePicker;
import app.api.ApiProvider;
import app.chat.adapters.ChatMessageAdapter;
import app.chat.cache.ConversationCache;
import app.chat.cache.ConversationWrapper;
import app.chat.cache.sync.ConversationIdCallback;
import app.chat.cache.sync.ConversationLoadCallback;
import app.chat.cache.sync.ConversationSession;
import app.chat.cache.sync.MessageLoadCallback;
import app.chat.cache.sync.MessagesPageCallback;
import app.storage.SalonUtils;
import app.util.ImageUtils;
import app.util.AppUtils;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedFile;

import ru.dalvetix.SalonApp;
import ru.dalvetix.api.SalonsAPI;
import ru.dalvetix.model.Contact;
import ru.dalvetix.model.ErrorRetrofit;
import ru.dalvetix.model.GlobalData;
import ru.dalvetix.model.chat.ChatMessage;
import ru.dalvetix.model.chat.ChatUser;
import ru.dalvetix.model.chat.Conversation;

/**
 * Chat screen for one conversation, or for a recipient with no conversation yet. The ConversationSession
 * is shared through ConversationCache, so this activity only adds and removes its listener and
 * mirrors session state into the views.
 */
public class ChatActivity extends AppCompatActivity {
    public RecyclerView recyclerView;
    public EditText messageInput;
    public TextView sendButton;
    public ImageView addPhotoButton;
    public View imageLayout;
    public ImageView messageImage;
    public View deleteImageButton;
    public ProgressBar progressBar;
    public ChatMessageAdapter adapter;
    /**
     * Shared with ConversationCache and any other screen holding the same key, so it can outlive
     * this activity; onCreate sets it and all later code assumes it is non-null.
     */
    public ConversationSession session;
    /**
     * Image chosen for the next message, or null when none is attached; the send click and the
     * delete button both reset it.
     */
    public Uri imageUri;
    public ConversationSession.ConversationListener sessionListener = new ConversationSession.ConversationListener() {
        @Override
        public void onConversationLoaded(Conversation conversation) {
            // Reloading the title and menu here picks up the member names that arrive with the
            // conversation; invalidateOptionsMenu makes the framework call onCreateOptionsMenu
            // again, which also refreshes the title.
            AppUtils.hideProgress(false);
            ChatActivity.refreshTitle(ChatActivity.this);
            ChatActivity.this.recyclerView.postDelayed(() -> ChatActivity.this.recyclerView.scrollToPosition(0), 300);
            invalidateOptionsMenu();
        }

        @Override
        public void onMessagesLoaded(Collection<ChatMessage> messages) {
            AppUtils.hideProgress(false);

            // The hidden progress bar is what the send click checks to allow another send, so
            // every callback hides it and re-enables the button.
            ChatActivity.this.progressBar.setVisibility(View.GONE);
            ChatActivity.this.sendButton.setEnabled(true);

            if (!messages.isEmpty()) {
                // An empty adapter means this is the first batch; it is shown as is and scrolled
                // to the newest message without a mark-read from this branch.
                if (adapter.messages.size == 0) {
                    adapter.messages.addAll(messages);
                    ChatActivity.this.recyclerView.post(() -> ChatActivity.this.recyclerView.smoothScrollToPosition(0));
                } else {
                    // Position 0 holds the newest message shown before this batch. The list
                    // scrolls down only when the batch's first message is newer than that one,
                    // e.g. a reply that just arrived rather than an older page. Only then do
                    // messages from others (taken as unread) trigger a mark-read.
                    ChatMessage last_saved_message = adapter.messages.get(0);
                    adapter.messages.addAll(messages);
                    ChatMessage last_new_message = messages.iterator().next();
                    if (last_new_message.created_at.compareTo(last_saved_message.created_at) > 0) {
                        ChatActivity.this.recyclerView.post(() -> ChatActivity.this.recyclerView.smoothScrollToPosition(0));
                        ArrayList<ChatMessage> unread_messages = new ArrayList<>();
                        for (ChatMessage message : messages) {
                            if (!message.isFromCurrentUser())
                                unread_messages.add(message);
                        }
                        // Removing the pending runnable before posting keeps at most one mark-read
                        // queued, however many batches arrive together.
                        if (!unread_messages.isEmpty()) {
                            ChatActivity.this.recyclerView.removeCallbacks(markReadRunnable);
                            ChatActivity.this.recyclerView.postDelayed(markReadRunnable, 0);
                        }
                    }
                }
            }

            // A null is_read counts as read, so only an explicit false schedules a mark-read here,
            // even when no new message arrived.
            if (!(session.conversation.is_read != null ? session.conversation.is_read : true)) {
                ChatActivity.this.recyclerView.removeCallbacks(markReadRunnable);
                ChatActivity.this.recyclerView.postDelayed(markReadRunnable, 0);
            }
        }

        @Override
        public void onError(Exception error) {
            // Failures only reset the sending state; messages already shown stay in the adapter.
            AppUtils.hideProgress(false);
            ChatActivity.this.progressBar.setVisibility(View.GONE);
            ChatActivity.this.sendButton.setEnabled(true);
        }
    };
    // Marks the conversation as read up to its first stored message
    public Runnable markReadRunnable = new Runnable() {
        @Override
        public void run() {
            Conversation conv = session.conversation;
            // Nothing is sent until both a conversation and at least one message exist, because
            // the request needs both ids.
            if (conv != null && !session.messages.isEmpty()) {
                RequestManager client = RequestManager.getInstance();
                String conversationId = conv.id;
                String messageId = session.messages.first().id;
                Callback callback = new Callback() {
                    @Override
                    public void success(Object o, Response response) {
                        // The local copy is marked read, saved, and then broadcast as a
                        // ConversationWrapper on the default EventBus so subscribers can update
                        // their state.
                        conv.is_read = true;
                        conv.masterId = client.getMasterId();
                        conv.save();
                        EventBus.getDefault().post(new ConversationWrapper(conv));
                    }

                    @Override
                    public void failure(RetrofitError error) {

                    }
                };
                SalonsAPI api = ApiProvider.getApi();
                ObjectRelayCallback markReadCallback = new ObjectRelayCallback(client, callback);
                boolean isMaster = SalonApp.instance.isMaster();
                String token = client.getToken();
                // Masters and customers use separate endpoints with the same arguments; the choice
                // comes from SalonApp at call time.
                if (isMaster) {
                    api.markMessagesRead(token, conversationId, messageId, markReadCallback);
                } else {
                    api.markMessagesReadCustomer(token, conversationId, messageId, markReadCallback);
                }
            }
        }
    };

    /**
     * Ids starting with "c_" carry a numeric contact number after the prefix, e.g. "c_17" looks up
     * contact 17 and shows its stored name. A missing contact, or a suffix that fails to parse,
     * falls back to the name sent with the chat user.
     */
    public static String getUserName(ChatUser user) {
        if (user.chat_user_id.startsWith("c_")) {
            try {
                Contact contact = SalonUtils.getContact(Integer.parseInt(user.chat_user_id.substring(2)));
                if (contact != null)
                    return contact.getName();
                return user.name;
            } catch (Exception e) {
                return user.name;
            }
        }
        return user.name;
    }

    public static Intent createIntent(Context context, String conversationId) {
        Intent intent = new Intent(context, ChatActivity.class);
        intent.putExtra(ChatActivity.EXTRA_CONVERSATION_ID, conversationId);
        return intent;
    }

    public static void openConversation(Activity activity, String conversationId) {
        Intent intent = new Intent(activity, ChatActivity.class);
        intent.putExtra(ChatActivity.EXTRA_CONVERSATION_ID, conversationId);
        activity.startActivity(intent);
    }

    /**
     * Does nothing unless logged in. A cached conversation that already lists the recipient as a
     * member is opened directly; otherwise the server is asked for one.
     */
    public static void openChatWith(Activity activity, String recipientId, String recipientName) {
        if (RequestManager.getInstance().isLoggedIn()) {
            Conversation conversation = AppUtils.findFirst(SalonUtils.getChatConversations(),
                    element -> AppUtils.findFirst(element.members, user -> user.chat_user_id.equals(recipientId)) != null);

            if (conversation != null) {
                ChatActivity.openConversation(activity, conversation.id);
            } else {
                RequestManager.getInstance().getChatWithUser(recipientId, new Callback() {
                    @Override
                    public void success(Object user, Response response) {
                        Conversation conversation = (Conversation) user;
                        // A null conversation from the server means none exists yet, so the screen
                        // opens in recipient mode and the first message will create one.
                        if (conversation != null)
                            ChatActivity.openConversation(activity, conversation.id);
                        else
                            ChatActivity.openRecipientChat(activity, recipientId, recipientName);
                    }

                    @Override
                    public void failure(final RetrofitError error) {
                        // Only a 422 whose body has a non-empty message leads to
                        // ChatErrorActivity; any other failure leaves the user on the current
                        // screen.
                        if (error != null && error.getResponse() != null && error.getResponse().getStatus()==422) {
                        ErrorRetrofit errorRetrofit = (ErrorRetrofit) error.getBodyAs(ErrorRetrofit.class);
                            if(errorRetrofit!=null && !TextUtils.isEmpty(errorRetrofit.message)) {
                                ChatErrorActivity.start(activity, recipientName,recipientId);
                            }
                        }
                    }
                });
            }
        }
    }

    public static void openRecipientChat(Activity activity, String recipientId, String recipientName) {
        Intent intent = new Intent(activity, ChatActivity.class);
        intent.putExtra(ChatActivity.EXTRA_RECIPIENT_ID, recipientId);
        intent.putExtra(ChatActivity.EXTRA_RECIPIENT_NAME, recipientName);
        activity.startActivity(intent);
    }

    public static void startFromFragment(Fragment fragment, String conversationId) {
        if (fragment.getActivity()!=null && RequestManager.getInstance().isLoggedIn()) {
            Intent intent = new Intent(fragment.getActivity(), ChatActivity.class);
            intent.putExtra(ChatActivity.EXTRA_CONVERSATION_ID, conversationId);
            fragment.startActivity(intent);
        }
    }

    public static void openSupportChat(Activity activity) {
        AppUtils.sendEmail(activity, "Velora");
    }

    /**
     * Static entry point used by the session listener to reach the instance method through the
     * activity reference.
     */
    public static void refreshTitle(ChatActivity activity) {
        activity.updateTitle();
    }

    /**
     * The name of the first other member wins; failing that, the name passed in the intent;
     * failing that, the generic chat title.
     */
    public final void updateTitle() {
        CharSequence title;
        if (session != null) {
            final ArrayList<ChatUser> users = (ArrayList<ChatUser>) session.getOtherMembers();
            if (!users.isEmpty())
                title = getString(R.string.chat_title_with, getUserName(users.get(0)));
            else {
                if (getIntent().hasExtra(EXTRA_RECIPIENT_NAME))
                    title = getString(R.string.chat_title_with, getIntent().getStringExtra(EXTRA_RECIPIENT_NAME));
                else
                    title = getString(R.string.chat_title);
            }
        } else {
            if (getIntent().hasExtra(EXTRA_RECIPIENT_NAME))
                title = getString(R.string.chat_title_with, getIntent().getStringExtra(EXTRA_RECIPIENT_NAME));
            else
                title = getString(R.string.chat_title);
        }
        setTitle(title);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled picks are ignored. For the request code that addPhotoButton passes to
        // pickImage, the listener stores the resulting uri and redraws the preview.
        if (resultCode == Activity.RESULT_OK) {

            ImagePicker.handleResult(requestCode, resultCode, data);

            if (requestCode == 9483) {
                ImagePicker.handlePickedImage(this, data.getData());
                ImagePicker.listener = uri -> {
                    imageUri = uri;
                    updatePhotoPreview();
                };
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        recyclerView = findViewById(R.id.recycler);
        messageInput = findViewById(R.id.message_input);
        sendButton = findViewById(R.id.message_send);
        addPhotoButton = findViewById(R.id.add_photo);
        imageLayout = findViewById(R.id.image_layout);
        messageImage = findViewById(R.id.message_image);
        deleteImageButton = findViewById(R.id.delete_image);
        progressBar = findViewById(R.id.progress_bar);

        updateTitle();

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A visible progress bar means a send is still in flight, so a second tap is
                // ignored until a callback hides it.
                if (progressBar.getVisibility() != View.GONE)
                    return;

                String message;
                message = messageInput.getText().toString();
                message = message.trim();
                // Text is trimmed first, so whitespace-only input with no image sends nothing.
                if (TextUtils.isEmpty(message) && imageUri == null)
                    return;

                progressBar.setVisibility(View.VISIBLE);
                sendButton.setEnabled(false);

                AppUtils.showProgress(false);
                // The input is cleared before the request returns, so the typed text is not
                // restored if the send fails.
                messageInput.getText().clear();
                if (ConnectionManager.instance.isOnline()) {
                    if (session.conversation == null) {
                        // No conversation yet: the message goes to the recipient directly
                        RequestManager client = RequestManager.getInstance();
                        // The session label stands in as the recipient id, and
                        // ConversationIdCallback receives the reply because this first message is
                        // what yields a conversation.
                        String recipientId = session.label;
                        ConversationIdCallback callback = new ConversationIdCallback(session);
                        SalonsAPI api = ApiProvider.getApi();
                        File file;
                        TypedFile typedFile;
                        // The image is attached only when its uri resolves to an existing local
                        // file; otherwise the message goes out as text alone.
                        if (imageUri != null && (file = new File(AppUtils.getFilePath(client.getContext(), imageUri))).exists()) {
                            typedFile = new TypedFile("application/octet-stream", file);
                        } else {
                            typedFile = null;
                        }
                        ChatMessageCallback postCallback = new ChatMessageCallback(client, callback);
                        boolean isMaster = SalonApp.instance.isMaster();
                        String token = client.getToken();
                        if (isMaster) {
                            if (typedFile == null) {
                                api.postMessageToRecipient(token, recipientId, message, postCallback);
                            } else {
                                api.postMessageToRecipient(token, recipientId, message, typedFile, postCallback);
                            }
                        } else if (typedFile == null) {
                            api.postMessageToRecipientCustomer(token, recipientId, message, postCallback);
                        } else {
                            api.postMessageToRecipientCustomer(token, recipientId, message, typedFile, postCallback);
                        }
                    } else {
                        RequestManager client = RequestManager.getInstance();
                        String conversationId = session.conversation.id;
                        // In an existing conversation the reply feeds MessageLoadCallback, which
                        // hands the posted message to the session like any other loaded message.
                        MessageLoadCallback callback = new MessageLoadCallback(session);
                        SalonsAPI api = ApiProvider.getApi();
                        File file;
                        TypedFile typedFile;
                        if (imageUri != null && (file = new File(AppUtils.getFilePath(client.getContext(), imageUri))).exists()) {
                            typedFile = new TypedFile("application/octet-stream", file);
                        } else {
                            typedFile = null;
                        }
                        ChatMessageCallback postCallback = new ChatMessageCallback(client, callback);
                        if (SalonApp.instance.isMaster()) {
                            String token = client.getToken();
                            if (typedFile == null) {
                                api.postMessageToConversation(token, conversationId, message, postCallback);
                            } else {
                                api.postMessageToConversation(token, conversationId, message, typedFile, postCallback);
                            }
                        } else {
                            String token = client.getToken();
                            if (typedFile == null) {
                                api.postMessageToConversationCustomer(token, conversationId, message, postCallback);
                            } else {
                                api.postMessageToConversationCustomer(token, conversationId, message, typedFile, postCallback);
                            }
                        }
                    }
                } else {
                    session.notifyError(null);
                }
                // The attachment is dropped after every attempt, including offline ones, so a
                // failed send needs the image picked again.
                imageUri = null;
                updatePhotoPreview();
            }
        });

        // reverseLayout puts position 0, the newest message, at the bottom, so the last adapter
        // position is the oldest message at the top.
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, true));
        recyclerView.setAdapter(adapter = new ChatMessageAdapter());
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView view, int dx, int dy) {
                LinearLayoutManager layout_manager = (LinearLayoutManager) view.getLayoutManager();
                int item_count = layout_manager.getItemCount();
                int last_item_pos = layout_manager.findLastCompletelyVisibleItemPosition();
                // Loading starts within five items of the oldest message, e.g. with 40 items and
                // position 35 fully visible, 35 + 5 ≥ 40 triggers it.
                boolean scroll_last_element = last_item_pos + 5 >= item_count;
                if (item_count > 0 && scroll_last_element) {
                    // Load older messages when the end of the list comes close
                    if (!session.reachedEnd && !session.loading && session.conversation != null
                            && ConnectionManager.instance.isOnline()) {
                        // The flag is set before the request so further scroll events do not fire
                        // duplicate page requests; the next page starts after the id of the oldest
                        // stored message.
                        session.loading = true;
                        RequestManager.getInstance().getConversationMessages(session.conversation.id, session.messages.last().id, null,
                                new MessagesPageCallback(session));
                    }
                }
            }
        });

        addPhotoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                 AppUtils.pickImage(ChatActivity.this, 9483);
            }
        });
        deleteImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                imageUri = null;
                updatePhotoPreview();
            }
        });

        ConversationSession chatSession;
        // A conversation id in the intent takes precedence; without it, the recipient id is the
        // cache key. A newly created session is stored so later lookups with the same key reuse
        // it.
        if (getIntent().hasExtra(EXTRA_CONVERSATION_ID)) {
            ConversationCache cache = ConversationCache.getInstance();
            String conversationId = getIntent().getStringExtra(ChatActivity.EXTRA_CONVERSATION_ID);
            chatSession = cache.sessions.get(conversationId);
            if (chatSession == null) {
                chatSession = new ConversationSession(conversationId, null);
                cache.sessions.put(conversationId, chatSession);
            }
        } else {
            ConversationCache cache = ConversationCache.getInstance();
            String recipientId = getIntent().getStringExtra(ChatActivity.EXTRA_RECIPIENT_ID);
            chatSession = cache.sessions.get(recipientId);
            if (chatSession == null) {
                chatSession = new ConversationSession(null, recipientId);
                cache.sessions.put(recipientId, chatSession);
            }
        }
        session = chatSession;

        // The listener is registered before any load starts, so it receives every callback from
        // the loads below.
        session.listeners.add(sessionListener);
        if (session.conversation != null) {
            session.loadMessages(false);
        } else {
            String conversationId = session.conversationId;
            if (conversationId != null) {
                // Show the cached conversation first, then refresh it from the server
                if ((session.conversation = SalonUtils.getConversationById(conversationId)) != null) {
                    session.loadMessages(false);
                }
                if (ConnectionManager.instance.isOnline()) {
                    RequestManager.getInstance().getConversation(session.conversationId, new ConversationLoadCallback(session));
                } else {
                    // Offline: the server request is skipped and the listeners get an error.
                    session.notifyError(null);
                }
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Runs again after invalidateOptionsMenu, which updates the title once the conversation
        // has loaded.
        updateTitle();
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy() {
        // Cancels a queued mark-read, then detaches the listener so the session stops calling into
        // this destroyed activity.
        recyclerView.removeCallbacks(markReadRunnable);
        session.listeners.remove(sessionListener);
        // Only a real finish drops cached sessions; destruction for a configuration change keeps
        // them for the new instance.
        if (isFinishing()) {
            ConversationCache.getInstance().sessions.clear();
            if (getIntent().hasExtra(EXTRA_CONVERSATION_ID)) {
                ConversationCache.getInstance().removeSession(getIntent().getStringExtra(ChatActivity.EXTRA_CONVERSATION_ID));
            } else {
                ConversationCache.getInstance().removeSession(getIntent().getStringExtra(ChatActivity.EXTRA_RECIPIENT_ID));
            }
        }

        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case R.id.menu_item_make_session:

                // Takes the first other member, strips the two-character prefix from its id and
                // looks up the contact by the remaining number.
                ArrayList<ChatUser> users = (ArrayList<ChatUser>) session.getOtherMembers();
                String id_contact = users.get(0).chat_user_id;

                SalonUtils.getContact(Integer.parseInt(id_contact.substring(2)));
                return true;

            case android.R.id.home:

                finish();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * The intent extra keys; onCreate, updateTitle, onDestroy and ChatErrorActivity read them to
     * find the key and the name of the chat.
     */
    public final static String EXTRA_CONVERSATION_ID = "ChatActivity.EXTRA_CONVERSATION_ID";
    public final static String EXTRA_RECIPIENT_ID = "ChatActivity.EXTRA_RECIPIENT_ID";
    public final static String EXTRA_RECIPIENT_NAME = "ChatActivity.EXTRA_RECIPIENT_NAME";

    @Override
    public void onStart() {
        super.onStart();
        // initialized is true only between onStart and onStop, so no chat notification shows meanwhile.
        session.initialized = true;
    }

    @Override
    public void onStop() {
        session.initialized = false;
        super.onStop();
    }

    public final void updatePhotoPreview() {
        if (imageUri != null) {
            // Выбрали изображение
            String filePath = AppUtils.getFilePath(this, imageUri);
            if (!TextUtils.isEmpty(filePath)) {
                // The bitmap is sampled down to the preview's current width rather than decoded at
                // full size.
                Bitmap bitmap = ImageUtils.decodeSampledUri(getContentResolver(), imageUri, messageImage.getWidth());
                if (bitmap != null) {
                    imageLayout.setVisibility(View.VISIBLE);
                    BitmapDrawable drawable = new BitmapDrawable(getResources(), bitmap);
                    messageImage.setImageDrawable(drawable);
                } else {
                    // A failed decode clears the uri and calls this method again, which then takes
                    // the null branch and hides the preview.
                    imageUri = null;
                    AppUtils.showToast(this, R.string.action_photo_loading_error);
                    updatePhotoPreview();
                }
            }
        } else {
            // With an image chosen but no resolvable file path, neither branch runs and the
            // preview keeps whatever visibility it had.
            imageLayout.setVisibility(View.GONE);
        }
    }

}
