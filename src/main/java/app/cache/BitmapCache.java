/*
 * An LruCache of bitmaps keyed by string, where maxSize is a budget in kilobytes.
 */
package app.cache;

import android.graphics.Bitmap;
import android.util.LruCache;

import ru.dalvetix.appwidget.AppWidgetRefreshService;

public class BitmapCache extends LruCache<String, Bitmap> {
    public BitmapCache(AppWidgetRefreshService.CalendarFactory factory, int maxSize) {
        super(maxSize);
    }

    @Override
    public int sizeOf(String key, Bitmap bitmap) {
        // Integer division, so a bitmap under 1024 bytes counts as 0 toward maxSize.
        return bitmap.getByteCount() / 1024;
    }
}
