/*
 * Turns an incoming chat message into fresh data and, when needed, a system notification.
 * enqueueWork packs the conversation id, text and image URL into an Intent. onHandleWork runs off
 * the main thread: it fetches and saves the conversation, then posts to the main thread to reload
 * a matching session and publish a ConversationWrapper. Unless an initialized session exists for
 * that id, it builds a notification tagged "chat_" plus the id, either posting it directly or
 * handing it to ImageLoadNotifier. cancelChatNotification removes a notification by that same tag.
 */
package ru.dalvetix.screens.chat.service;

import androidx.core.app.JobIntentService;
import androidx.core.app.NotificationCompat;
import app.storage.SalonUtils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;

import com.leeloostore.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;

import app.api.ApiProvider;
import app.api.callbacks.RequestManager;
import app.chat.cache.ConversationCache;
import app.chat.cache.ConversationWrapper;
import app.chat.cache.ImageLoadNotifier;
import app.chat.cache.sync.ConversationSession;
import app.util.AppUtils;

import java.util.Objects;

import ru.dalvetix.SalonApp;
import ru.dalvetix.api.SalonsAPI;
import ru.dalvetix.model.GlobalData;
import ru.dalvetix.model.chat.Conversation;
import ru.dalvetix.screens.chat.ChatActivity;
import ru.dalvetix.screens.chat.list.ConversationListActivity;

public class ChatJobIntentService extends JobIntentService {
	private static final String DATA_CONVERSATION_ID = "ChatJobIntentService.DATA_CONVERSATION_ID",
			DATA_CONVERSATION_TEXT = "ChatJobIntentService.DATA_CONVERSATION_TEXT",
			DATA_CONVERSATION_IMG = "ChatJobIntentService.DATA_CONVERSATION_IMG";

	/**
	 * Every call uses the same job id, as JobIntentService expects for all work of one service
	 * class.
	 */
	public static void enqueueWork(Context context, String conversationId, String text, String imageUrl) {
		Intent intent = new Intent();
		intent.putExtra(DATA_CONVERSATION_ID, conversationId);
		intent.putExtra(DATA_CONVERSATION_TEXT, text);
		intent.putExtra(DATA_CONVERSATION_IMG, imageUrl);
		JobIntentService.enqueueWork(context, ChatJobIntentService.class, 1004, intent);
	}

	/**
	 * The tag and id match the notify call: for id "42" this cancels tag "chat_42" with id 0.
	 */
	public static void cancelChatNotification(String id) {
		NotificationManager notificationManager = (NotificationManager) SalonApp.instance.getSystemService(Context.NOTIFICATION_SERVICE);
		if (notificationManager != null) {
			notificationManager.cancel("chat_" + id, 0);
		}
	}

	/**
	 * The service is constructed on the main thread, so this Handler posts run there rather than
	 * on the worker thread that calls onHandleWork.
	 */
	public final Handler handler = new Handler();

	@Override
	public void onCreate() {
		super.onCreate();
		// Channels exist only from Android O. The notification builder below uses this channel id,
		// so on those versions this channel supplies sound and importance.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
			String name = getString(R.string.app_name);
			NotificationChannel channel = new NotificationChannel("com.leeloostore.chat", name, NotificationManager.IMPORTANCE_HIGH);
			channel.setDescription("");
			channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
			channel.setImportance(NotificationManager.IMPORTANCE_HIGH);
			channel.setLightColor(Color.GREEN);
			channel.enableLights(true);
			channel.setSound(soundUri, null);
			NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			if (notificationManager != null) {
				notificationManager.createNotificationChannel(channel);
			}
		}
	}

	@Override
	public void onHandleWork(Intent intent) {
		String conversationId = intent.getStringExtra(DATA_CONVERSATION_ID);
		RequestManager manager = RequestManager.getInstance();
		Objects.requireNonNull(manager);
		SalonsAPI api = ApiProvider.getApi();
		Conversation conversation = null;
		// Masters and customers fetch through different endpoints. Any failure, including a null
		// result, is swallowed and leaves conversation null, so the event below then carries null.
		try {
			Conversation loaded;
			if (SalonApp.instance.isMaster()) {
				loaded = api.getConversation(manager.getSessionKey(), conversationId);
			} else {
				loaded = api.getConversationCustomer(manager.getSessionKey(), conversationId);
			}
			loaded.masterId = GlobalData.getInstance().getCurrentUser().getUserId();
			loaded.save();
			conversation = loaded;
		} catch (Exception ignore) {}
		final Conversation finalConversation = conversation;

		// The session lookup and the event post run on the main thread, where
		// ConversationListActivity.onEventMainThread reloads its rows.
		handler.post(() -> {
			ConversationSession session = AppUtils.findFirst(
					ConversationCache.getInstance().sessions.values(),
					s -> ConversationCache.isConversationOf(conversationId, s)
			);
			if (session != null) session.loadMessages(true);
			// notify the conversation list about the change
			de.greenrobot.event.EventBus.getDefault().post(new ConversationWrapper(finalConversation));
		});

		// Here the session is looked up by key, whereas above it is matched with isConversationOf.
		// A notification is shown only when no initialized session is stored under this id and the
		// user is logged in.
		ConversationSession sess = ConversationCache.getInstance().sessions.get(conversationId);
		if (!(sess != null && sess.initialized) && RequestManager.getInstance().isLoggedIn()) {
			String text = intent.getStringExtra(DATA_CONVERSATION_TEXT);
			String imageUrl = intent.getStringExtra(DATA_CONVERSATION_IMG);
			// build intent
			Intent conversationIntent = ChatActivity.createIntent(this, conversationId);
			Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
			String tag = "chat_" + conversationId;
			Conversation cachedConversation = SalonUtils.getConversationById(conversationId);
			// general message info
			NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "com.leeloostore.chat");
			builder.setSmallIcon(R.drawable.ic_logo);
			// Names the first user of the locally cached conversation; without a cached copy, the
			// generic chat title is used.
			builder.setContentTitle(cachedConversation == null ?
					getString(R.string.chat_title) :
					getString(R.string.chat_title_with, ChatActivity.getUserName(cachedConversation.getUsers().get(0)))
			);
			conversationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			// A request code derived from the tag gives each conversation its own PendingIntent,
			// so FLAG_UPDATE_CURRENT only refreshes that conversation's extras.
			// The chat opens over the conversation list, so back leads to the list.
			PendingIntent pendingIntent = PendingIntent.getActivities(this, tag.hashCode(), new Intent[]{
					new Intent(this, ConversationListActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK), conversationIntent},
					PendingIntent.FLAG_UPDATE_CURRENT);
			builder.setContentIntent(pendingIntent);
			builder.setContentText(text);
			// Tapping does not dismiss the notification; cancelChatNotification can remove it.
			builder.setAutoCancel(false);
			builder.setSound(soundUri);
			NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
			bigTextStyle.bigText(text);
			builder.setStyle(bigTextStyle);
			builder.setContentText(text);
			builder.setFullScreenIntent(pendingIntent, true);
			// show message
			if (TextUtils.isEmpty(imageUrl)) {
				NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
				if (notificationManager != null) {
					notificationManager.notify(tag, 0, builder.build());
				}
			} else {
				// fallback text
				if (TextUtils.isEmpty(text)) text = getString(R.string.chat_with_image);
				builder.setAutoCancel(false);
				builder.setSound(soundUri);
				bigTextStyle = new NotificationCompat.BigTextStyle();
				bigTextStyle.bigText(text);
				builder.setStyle(bigTextStyle);
				builder.setContentText(text);

				// Nothing is posted in this branch. The image loads asynchronously, and the
				// builder and tag go to ImageLoadNotifier together with the load result.
				ImageLoader.getInstance().loadImage(imageUrl, (ImageSize) null, (DisplayImageOptions) null,
						new ImageLoadNotifier(this, tag, builder), (ImageLoadingProgressListener) null);
			}
		}
	}
}
