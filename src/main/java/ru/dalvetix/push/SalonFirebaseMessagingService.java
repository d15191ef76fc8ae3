/*
 * Handles Firebase Cloud Messaging push messages for the app. onMessageReceived sends chat
 * payloads to ChatJobIntentService. For other messages it pulls the text, event id, offer id,
 * action, url and notification id out of the payload, then either hands event-start reminders to
 * MasterReminderScheduler or calls showNotification, and afterwards queues a new-client check.
 * showNotification picks the screen to open from the action or from a link, keeps each
 * notification's text in the "GCM" preferences under its tag, and posts one notification, either a
 * single message or an inbox summary of every stored text. onCreate registers the channel whose id
 * the builders use, and onNewToken stores and registers the device token.
 */
package ru.dalvetix.push;

import androidx.core.app.NotificationCompat;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonObject;
import com.leeloostore.R;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;

import app.config.AppConfig;
import app.api.callbacks.RequestManager;
import app.api.callbacks.ImagePicker;
import app.push.EventCallback;
import app.net.convert.GsonFactory;
import app.marketing.dispatch.model.IntValueHolder;
import app.payments.PaymentCardController;
import app.master.sms.MasterReminderScheduler;
import app.util.AppUtils;

import org.json.JSONException;
import org.json.JSONObject;

import ru.dalvetix.SalonApp;
import ru.dalvetix.push.newclients.NewClientJobIntentService;
import ru.dalvetix.screens.MainActivity;
import ru.dalvetix.screens.SettingsMasterWebOrderingActivity;
import ru.dalvetix.screens.WebViewActivity;
import ru.dalvetix.screens.chat.service.ChatJobIntentService;
import ru.dalvetix.screens.prepayment.PrepaymentSettingsActivity;

public class SalonFirebaseMessagingService extends FirebaseMessagingService {

    /**
     * Builds the tap intent first, then updates the stored tag set, then cancels old notifications
     * and posts a new one. The order matters because the summary is built from the set just
     * updated.
     */
    public final void showNotification(int notificationId, String message, int eventId, String url, String action, int offerId) {
        String tag;
        Intent intent;

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Every web-link-like substring of the message is collected, but only the first one is
        // used, and only when no explicit url was passed.
        List<String> allMatches = new ArrayList<>();
        Matcher m = Patterns.WEB_URL.matcher(message);
        while (m.find()) {
            allMatches.add(m.group());
        }

        if (TextUtils.isEmpty(action) && (allMatches.size() > 0 || !AppUtils.isEmpty(url))) {
            if (AppUtils.isEmpty(url)) {
                url = allMatches.get(0);
            }
            if (!url.startsWith("http") && !url.startsWith("https")) {
                url = "https://" + url;
            }
            intent = new Intent(this, WebViewActivity.class);
            intent.putExtra("url_extra", url);
        } else if (!TextUtils.isEmpty(action)) {
            switch (action) {
                case "open_masters_me":
                    // The session key is appended with "&" only when isCabinetUrl accepts the url.
                    // Otherwise the url is passed on unchanged, and a null url becomes a null
                    // extra.
                    tag = "&session_key=";
                    if (isCabinetUrl(url)) {
                        url = url + tag + RequestManager.getInstance().getSessionKey();
                    }
                    intent = new Intent(this, WebViewActivity.class);
                    intent.putExtra("url_extra", url);
                    break;
                case "open_new_customers":
                    intent = new Intent(this, MainActivity.class);
                    intent.putExtra(MainActivity.EXTRA_NEW_CLIENTS, "true");
                    intent.putExtra(MainActivity.EXTRA_SKIP_CONTACT_REQUEST, true);
                    break;
                case "open_offer_list":
                    intent = new Intent(this, MainActivity.class);
                    intent.putExtra(MainActivity.EXTRA_START_WITH_OFFERS, "true");
                    break;
                case "open_sms_settings":
                    intent = new Intent(this, MainActivity.class);
                    intent.putExtra(MainActivity.EXTRA_SMS_SETTINGS, "true");
                    intent.putExtra(MainActivity.EXTRA_SKIP_CONTACT_REQUEST, true);
                    break;
                case "open_cabinet":
                    // This case ignores the incoming url. It builds the cabinet address from the
                    // build type and the current session key.
                    final String cabinetUrl;
                    if (AppConfig.buildType == SalonApp.Environment.PRODUCTION) {
                        cabinetUrl = "https://leeloostore.com/masters/me?session_key=";
                    } else {
                        cabinetUrl = "https://stage.leeloostore.com/masters/me?session_key=";
                    }
                    url = cabinetUrl + RequestManager.getInstance().getSessionKey();
                    intent = new Intent(this, WebViewActivity.class);
                    intent.putExtra("url_extra", url);
                    break;
                case "open_offer":
                    intent = new Intent(this, MainActivity.class);
                    intent.putExtra(MainActivity.EXTRA_START_WITH_OFFERS, "true");
                    intent.putExtra(MainActivity.EXTRA_OFFER_ID, offerId);
                    break;
                case "open_ordering_settings":
                    intent = new Intent(this, SettingsMasterWebOrderingActivity.class);
                    break;
                case "open_service_payment_settings":
                    intent = new Intent(this, PrepaymentSettingsActivity.class);
                    // Besides opening the screen, this case posts a payment-card event on the
                    // default EventBus.
                    EventBus.getDefault().post(new PaymentCardController.PaymentCardEvent());
                    break;
                case "open_event_confirmation":
                    intent = new Intent(this, MainActivity.class);
                    intent.putExtra(MainActivity.EXTRA_SKIP_CONTACT_REQUEST, true);
                    break;
                case "date_event_notice_reminder":
                    intent = new Intent(this, MainActivity.class);
                    intent.putExtra(MainActivity.EXTRA_GROUP_NOTIFICATIONS, true);
                    // A sticky post keeps the notification id available to a subscriber that
                    // registers later, such as the screen opened by this intent.
                    EventBus.getDefault().postSticky(new IntValueHolder(notificationId));
                    break;
                default:
                    intent = new Intent(this, MainActivity.class);
                    intent.putExtra(MainActivity.EXTRA_SKIP_CONTACT_REQUEST, true);
                    break;
            }
        } else {
            intent = new Intent(this, MainActivity.class);
            intent.putExtra(MainActivity.EXTRA_SKIP_CONTACT_REQUEST, true);
        }
        // tag now holds this notification's key. For example, id 7 gives "notification_7", so a
        // later message with the same id replaces the stored text.
        tag = "notification_" + notificationId;
        // An eventId of 0 means no event, and the extra is omitted.
        if (eventId != 0)
            intent.putExtra("event_id", eventId);

        intent.putExtra("BaseActivity.EXTRA_FROM_NOTIFICATION", true);
        // Shown notification tags are kept together with their texts; tags without text are dropped
        SharedPreferences sharedPreferences = getSharedPreferences("GCM", Context.MODE_PRIVATE);
        // The set returned by getStringSet must not be modified in place, so a copy is edited and
        // written back.
        Set<String> storedTags = new HashSet<String>(sharedPreferences.getStringSet("tags", new HashSet<String>()));
        storedTags.add(tag);
        // The new text is saved before the loop reads it back. If the message is blank, this tag
        // is removed like any other entry without text.
        sharedPreferences
                .edit()
                .putString("message" + tag, message)
                .commit();
        SharedPreferences.Editor cache = sharedPreferences.edit();
        Iterator<String> it = storedTags.iterator();
        while (it.hasNext()) {
            String key = it.next();
            String messageForEntry = sharedPreferences.getString("message" + key, "");
            if (messageForEntry.trim().isEmpty()) {
                it.remove();
                if (sharedPreferences.contains("message" + key)) {
                    cache.remove("message" + key);
                }
            }
            // Every remaining tag's notification, under id 1, is cancelled, so only the one posted
            // below stays visible.
            notificationManager.cancel(key, 1);
        }

        cache.putStringSet("tags", storedTags);
        cache.apply();

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        // The set is empty only when this message is blank and no earlier entry has text. In that
        // case nothing is shown.
        if (storedTags.size() < 1) {
            return;
        }

        NotificationCompat.Builder builder;
        // A single stored entry gives a plain expandable notification showing only this message.
        if (storedTags.size() == 1) {
            builder = new NotificationCompat.Builder(this, getString(R.string.notification_channel_id));
            builder.setSmallIcon(R.drawable.ic_logo);
            builder.setContentTitle(getResources().getString(R.string.app_name));
            builder.setContentText(message);
            builder.setAutoCancel(true);
            builder.setSound(defaultSoundUri);
            NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle();
            style.bigText(message);
            builder.setStyle(style);
            builder.setContentText(message);
        } else {
            // Several entries give an inbox-style summary. Its title uses the plural resource with
            // the entry count, for example 3 gives the "3 new notifications" form.
            NotificationCompat.InboxStyle style = new NotificationCompat.InboxStyle();
            style.setBigContentTitle(getResources().getQuantityString(R.plurals.new_notifications, storedTags.size(), storedTags.size()));
            style.setSummaryText(getResources().getString(R.string.new_messages));
            String[] tagsAsArray = storedTags.toArray(new String[storedTags.size()]);
            // Lines are ordered by tag as strings, so "notification_10" is listed before
            // "notification_9".
            Arrays.sort(tagsAsArray);
            for (String s : tagsAsArray) {
                String messageForEntry = sharedPreferences.getString("message" + s, "");
                style.addLine(messageForEntry);
            }
            builder = new NotificationCompat.Builder(this, getString(R.string.notification_channel_id));
            builder.setSmallIcon(R.drawable.ic_logo);
            builder.setContentTitle(getResources().getString(R.string.app_name));
            builder.setContentText(message);
            builder.setAutoCancel(true);
            builder.setSound(defaultSoundUri);
            builder.setStyle(style);
            builder.setGroupSummary(true);
            intent.putExtra("group_notifications", true);
        }
        // Request code 0 with FLAG_UPDATE_CURRENT means all these notifications share one
        // PendingIntent, whose extras are replaced by those of the latest intent.
        intent.putExtra("notification_id", notificationId);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        builder.setContentIntent(PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT));
        // Posts under this tag with id 1, the same pair that the cancel loop uses.
        notificationManager.notify(tag, 1, builder.build());
    }

    /**
     * Returns true only for an https URL whose host matches, ignoring case, the production or
     * staging host chosen by AppConfig.buildType. A null url gives false.
     */
    private static boolean isCabinetUrl(String url) {
        if (url == null) {
            return false;
        }
        Uri uri = Uri.parse(url);
        String host = AppConfig.buildType == SalonApp.Environment.PRODUCTION
                ? "leeloostore.com" : "stage.leeloostore.com";
        return "https".equalsIgnoreCase(uri.getScheme()) && host.equalsIgnoreCase(uri.getHost());
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Channels exist only from Android 8.0 on. The channel id must match the one passed to
        // NotificationCompat.Builder in showNotification, or notifications on those versions are
        // not shown.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            CharSequence name = getString(R.string.app_logo);
            String description = "";
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel channel = new NotificationChannel(getString(R.string.notification_channel_id), name, importance);
            channel.setDescription(description);
            // Register the channel with the system
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        }
    }

    /**
     * Upstream send results and deleted-message notices need no handling here, so these callbacks
     * are empty.
     */
    @Override
    public void onMessageSent(String s) {
    }

    @Override
    public void onSendError(String s, Exception e) {
    }

    @Override
    public void onDeletedMessages() {
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.i("GCM", "Received: " + remoteMessage.toString());
        // Chat is detected by a plain substring test. Any "data" value whose text contains
        // "conversation_id" anywhere takes this branch, and no notification is built here.
        if (remoteMessage.getData().containsKey("data") && remoteMessage.getData().get("data").contains("conversation_id")) {
            String conversation_id;
            String body = "";
            String img_url = null;
            String data = remoteMessage.getData().get("data");
            JsonObject chatPayload = GsonFactory.getGson().fromJson(data, JsonObject.class);
            conversation_id = chatPayload.get("conversation_id").getAsString();
            // body defaults to an empty string when it is missing or JSON null. img_url stays null
            // when the key is absent.
            if (chatPayload.has("body") && !chatPayload.get("body").isJsonNull()) {
                body = chatPayload.get("body").getAsString();
            }
            if (chatPayload.has("img_url")) {
                img_url = chatPayload.get("img_url").getAsString();
            }
            ChatJobIntentService.enqueueWork(SalonApp.instance,
                    conversation_id,
                    body,
                    img_url);
        } else {
            String message = remoteMessage.getData().get("message");
            if (TextUtils.isEmpty(message) && remoteMessage.getNotification() != null) {
                message = remoteMessage.getNotification().getBody();
            }

            // Each field is parsed from "data" in its own try, so a missing key only leaves that
            // field at its default. Example: data {"id":5} gives event_id 5, offer_id 0, a null
            // action and a null url.
            int event_id = 0;
            Map<String, String> messageData = remoteMessage.getData();
            if (messageData != null && messageData.get("data") != null) {
                try {
                    event_id = new JSONObject(messageData.get("data")).getInt("id");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }


            int offer_id = 0;
            if (messageData != null && messageData.get("data") != null) {
                try {
                    offer_id = new JSONObject(messageData.get("data")).getInt("offer_id");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            String action = null;
            if (messageData != null && messageData.get("data") != null) {
                try {
                    JSONObject data = new JSONObject(messageData.get("data"));
                    if (data.has("action")) {
                        action = data.getString("action");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            String url = null;
            if (messageData != null && messageData.get("data") != null) {
                try {
                    JSONObject data = new JSONObject(messageData.get("data"));
                    url = data.getString("url");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Defaults to 1 when the key is missing or the value is not an integer. Example: "12"
            // gives 12, "abc" gives 1. Messages without an id therefore share the tag
            // "notification_1".
            int notification_id = 1;

            if (messageData.containsKey("notification_id")) {
                String notificationIdRaw = String.valueOf(messageData.get("notification_id"));
                try {
                    notification_id = Integer.parseInt(notificationIdRaw);
                } catch (Exception e) {
                }
            }

            try {
                // Event-start reminders go to the scheduler instead of showNotification, so they
                // are not added to the stored tag set.
                if (!TextUtils.isEmpty(action) && action.equals("remind_about_event_start")) {
                    MasterReminderScheduler.instance.showReminderNotification(event_id, message);
                } else {
                    showNotification(notification_id, message, event_id, url, action, offer_id);
                    // After the notification is shown, the event is fetched only for a positive
                    // id, and the result is handled by EventCallback.
                    if (event_id > 0) {
                        RequestManager.getInstance().getEvent(event_id, new EventCallback(this));
                    }
                }
                // The new-client check is queued after either branch. Any exception in this block
                // is printed and swallowed, which also skips the steps after the failing one.
                NewClientJobIntentService.enqueueNotificationCheck(
                        getApplicationContext(), notification_id, event_id);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onNewToken(String token) {
        // The new token is stored, and sent to the server right away when a user is signed in.
        ImagePicker.saveDeviceToken(this, token);
        if (RequestManager.getInstance().isLoggedIn()) {
            RequestManager.getInstance().registerDeviceToken();
        }
    }
}
