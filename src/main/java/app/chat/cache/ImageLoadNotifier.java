/*
 * Posts a chat notification once an image load ends. On completion the loaded bitmap becomes the
 * large icon; on failure the notification is posted without it. Both cases notify under the same
 * tag with id 0, so a repeat post for that tag replaces the earlier notification. Start and cancel
 * events change nothing.
 */
package app.chat.cache;

import androidx.core.app.NotificationCompat;

import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import ru.dalvetix.screens.chat.service.ChatJobIntentService;

public class ImageLoadNotifier implements ImageLoadingListener {

    /**
     * Used only to reach the notification system service.
     */
    public final ChatJobIntentService service;
    public final String notificationTag;
    /**
     * Shared with the caller; completion changes it by setting the large icon.
     */
    public final NotificationCompat.Builder builder;

    public ImageLoadNotifier(ChatJobIntentService service, String notificationTag, NotificationCompat.Builder builder) {
        this.service = service;
        this.notificationTag = notificationTag;
        this.builder = builder;
    }

    @Override
    public void onLoadingStarted(String imageUri, View view) {
    }

    @Override
    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
        // The builder is posted as the caller prepared it; when getSystemService returns null,
        // nothing is posted.
        NotificationManager notificationManager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            notificationManager.notify(notificationTag, 0, builder.build());
        }
    }

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        // The bitmap goes to the builder before builder.build() is called, so the posted notification
        // includes it.
        builder.setLargeIcon(loadedImage);

        NotificationManager notificationManager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            notificationManager.notify(notificationTag, 0, builder.build());
        }
    }

    @Override
    public void onLoadingCancelled(String imageUri, View view) {

    }

}
