// Stand-in for the UserX SDK's ScreenshotObserver (not in the tree, not served): notices new screenshots in the media store.
package app.userx.core;

import android.content.ContentResolver;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;

public class ScreenshotObserver {
    public final ContentResolver resolver;
    public final ContentObserver observer;

    public ScreenshotObserver(final ContentResolver resolver, final Listener listener) {
        this.resolver = resolver;
        this.observer = new ContentObserver(new Handler(Looper.getMainLooper())) {
            @Override
            public void onChange(boolean selfChange, Uri uri) {
                if (uri != null && isScreenshot(uri)) {
                    listener.onScreenshotTaken();
                }
            }
        };
    }

    /**
     * A new image counts as a screenshot when its file name says so.
     */
    public boolean isScreenshot(Uri uri) {
        try (Cursor cursor = resolver.query(uri, new String[]{MediaStore.Images.Media.DISPLAY_NAME}, null, null, null)) {
            return cursor != null && cursor.moveToFirst() && cursor.getString(0) != null
                    && cursor.getString(0).toLowerCase().contains("screenshot");
        } catch (Exception e) {
            return false;
        }
    }

    public interface Listener {
        default void onScreenshotTaken() {
            SystemEvents.onScreenshotTaken();
        }
    }
}
