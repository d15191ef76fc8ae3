/*
 * Finds the screen regions of sensitive elements inside a WebView and paints masks over them when
 * a frame is drawn. attach registers a JavaScript bridge named UserX. injectHideScript runs a
 * query that sends element bounds back through JsBridge.hideViews, which stores them as pending
 * highlights and counts down the latch. drawHighlights paints the pending highlights and also
 * moves them into a cache with timestamps, so masks last for a short time after an element's
 * report stops. All state is static and is shared with WebViewCheckTask.
 */
package app.userx.core;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import com.google.gson.Gson;

import pro.userx.SdkConfig;

public class WebViewHelper {

    /**
     * When false, cached highlights expire on time even while the page is still loading.
     */
    public static final AtomicBoolean enabled = new AtomicBoolean(true);
    /**
     * Used as both the cache lifetime and the grace period for a WebView whose context does not
     * match the current activity.
     */
    public static long timeoutMillis = 110;

    /**
     * Held weakly, so the helper does not keep the WebView alive.
     */
    public static WeakReference<WebView> webViewRef;
    public static String[] selectors;
    public static String[] extraSelectors;
    public static AtomicLong lastAccess = new AtomicLong(0);
    public static float scaleRatio = 1.0f;
    public static float scale = 0f;
    public static int contentHeight = 0;
    public static float savedScale = 0f;
    /**
     * Filled by hideViews and keyed by each highlight's hashCode. The entries are replaced on each
     * new script run, after WebViewCheckTask clears the map.
     */
    public static Map<Integer, Highlight> pendingHighlights = new ConcurrentHashMap<>();
    /**
     * Highlights that have been drawn, each with the time and window offsets at which it was
     * drawn.
     */
    public static Map<Integer, SnapshotKey> cachedHighlights = new ConcurrentHashMap<>();
    /**
     * Released either by the script's callback or by WebViewCheckTask, so a waiting thread can
     * tell that a check has finished.
     */
    public static CountDownLatch latch;
    public static String currentUrl = null;
    public static final AtomicBoolean pageLoaded = new AtomicBoolean(false);
    public static final AtomicBoolean active = new AtomicBoolean(true);

    /**
     * Returns the cached entries that are still kept and removes the ones whose time has run out.
     * Despite its name, the returned list holds the entries that survive.
     */
    public static List<SnapshotKey> takeExpired(final WebView webView, final long time) {
        final List<Integer> expired = new ArrayList<>();
        final List<SnapshotKey> result = new ArrayList<>();
        boolean loading = false;
        try {
            final AtomicInteger progress = new AtomicInteger(0);
            progress.set(webView.getProgress());
            // If getProgress throws, the page is treated as loaded, so entries can expire.
            if (progress.get() != 100) {
                loading = true;
            }
        } catch (Exception e) {
            Logger.logThrowable("n2", e);
        }
        for (Integer key : cachedHighlights.keySet()) {
            final SnapshotKey highlight = cachedHighlights.get(key);
            if (highlight != null) {
                // while the page is loading, cached entries only expire when disabled
                if (time - highlight.timestamp >= timeoutMillis && (!loading || !enabled.get())) {
                    // For example, with timeoutMillis 110, an entry stamped at 1000 expires at
                    // time 1110 once the page has loaded.
                    expired.add(key);
                    continue;
                }
                result.add(highlight);
            }
        }
        for (Integer key : expired) {
            cachedHighlights.remove(key);
        }
        return result;
    }

    /**
     * With enableClearPending set and pending highlights present, each pending highlight is cached
     * and drawn at the current window offsets. Otherwise only the kept cached entries are drawn,
     * each at the offsets stored with it.
     */
    public static void drawHighlights(final Activity activity, final boolean enableClearPending,
            final int[] translate, final Canvas canvas) {
        final WebView webView = getWebView(activity);
        if (webView == null) {
            return;
        }
        final Rect rect = new Rect();
        webView.getGlobalVisibleRect(rect);
        final long time = System.currentTimeMillis();
        if (enableClearPending && !pendingHighlights.isEmpty()) {
            final List<SnapshotKey> expired = takeExpired(webView, time);
            final int[] offsets = new int[2];
            webView.getLocationInWindow(offsets);
            for (Integer key : pendingHighlights.keySet()) {
                final Highlight highlight = pendingHighlights.get(key);
                if (highlight != null) {
                    // Each cached copy is stamped with the current time, which starts its expiry
                    // clock again.
                    cachedHighlights.put(highlight.hashCode(), new SnapshotKey(offsets, time, highlight));
                    drawHighlight(rect, highlight, translate, offsets, canvas);
                }
            }
            // Cached entries that are still kept and have no matching pending key are drawn as
            // well, at today's offsets, so masks do not flicker between reports.
            for (SnapshotKey key : expired) {
                if (!pendingHighlights.containsKey(key.hashCode())) {
                    drawHighlight(rect, key.windowKey, translate, offsets, canvas);
                }
            }
        } else {
            final List<SnapshotKey> windowKeys = takeExpired(webView, time);
            for (SnapshotKey key : windowKeys) {
                drawHighlight(rect, key.windowKey, translate, key.offsets, canvas);
            }
        }
    }

    /**
     * Before building the script, it recomputes scaleRatio and scale from the WebView. When the
     * content height has changed, both are reset before they are recomputed.
     */
    public static void injectHideScript(WebView webView) {
        final int contentH = webView.getContentHeight();
        if (contentHeight != contentH) {
            contentHeight = contentH;
            scaleRatio = 1.0f;
            scale = 0f;
        }
        // For example, scale 2.0, a view height of 1000 and a content height of 2000 give 2.0 /
        // (1000 / 2000) = 4.0.
        scaleRatio = webView.getScale() / (1f * webView.getHeight() / contentHeight);
        scale = webView.getScale();
        final StringBuilder query = new StringBuilder("(function() {");
        query
                .append(" try{")
                .append("   var elements = document.querySelectorAll('");
        // add user selectors
        String query_selectors = null;
        // User selectors come first and extra selectors are added after them. The built-in list is
        // used only when both are empty.
        if (selectors != null && selectors.length != 0) {
            query_selectors = TextUtils.join(",", selectors);
        }
        // add extra selectors
        if (extraSelectors != null && extraSelectors.length != 0) {
            if (query_selectors == null) {
                query_selectors = TextUtils.join(",", extraSelectors);
            } else {
                query_selectors = new StringBuilder(query_selectors)
                        .append(",")
                        .append(TextUtils.join(",", extraSelectors))
                        .toString();
            }
        }
        // fallback
        if (query_selectors == null) {
            query_selectors = "input,textarea,button,.userx-mask";
        }
        query.append(query_selectors);
        query
                .append("');")
                .append("   var result = [];")
                .append("   for (i = 0; i < elements.length; i++) {")
                .append("      var element = elements[i];")
                .append("      if (element) {")
                .append("         var rect = element.getBoundingClientRect();")
                .append("         result.push(\"{'rectLeft':\" + rect.left + \",'rectTop':\" + rect.top + \",'rectWidth':\" + rect.width + \",'rectHeight':\" + rect.height + \"}\");")
                .append("      }")
                .append("   }")
                .append("   UserX.hideViews(result);")
                .append("} catch(err){")
                .append("   UserX.hideViews([]);")
                .append("}")
                .append("})()");
        // On a JavaScript error, the script calls hideViews with an empty array, so the latch is
        // still counted down.
        webView.evaluateJavascript(query.toString(), null);
    }

    /**
     * Returns the stored WebView when its context is this activity. Otherwise it is still returned
     * for timeoutMillis after the first mismatched call. After that, or when the activity is null,
     * the reference is dropped and null is returned.
     */
    public static WebView getWebView(final Activity activity) {
        if (webViewRef != null && webViewRef.get() != null) {
            final WebView webView = webViewRef.get();
            if (activity != null) {
                if (webView.getContext() == activity) {
                    return webView;
                }
                if (lastAccess.get() == 0) {
                    lastAccess.set(System.currentTimeMillis());
                    return webView;
                }
                if (System.currentTimeMillis() - lastAccess.get() < timeoutMillis) {
                    return webView;
                }
                // The grace period is over, so the timer is cleared before the reference is
                // dropped below.
                lastAccess.set(0);
            }
            webViewRef = null;
        }
        return null;
    }


    /**
     * Pads the highlight by 15 px on each side and shifts it down by the window offset less
     * translate[1]. For example, position (100,200), size 50x20, translate[1] 30 and offsets[1] 60
     * give the rect (85,215)-(165,265).
     */
    public static void drawHighlight(final Rect rect, Highlight highlight,
            final int[] translate, final int[] offsets,
            final Canvas canvas) {
        final int[] position = highlight.position;
        final int width = highlight.width;
        final int height = highlight.height;
        final float top = -1f * translate[1];
        final float r = 15f;
        final float left = position[0] - r;
        final float top_ = position[1] + top + offsets[1] - r;
        final float right = position[0] + width + r;
        final float bottom = position[1] + height + top + offsets[1] + r;
        final Rect dirtyRect = new Rect((int) left, (int) top_, (int) right, (int) bottom);
        // setIntersect clips the rect to the WebView's visible area in place. Nothing is drawn
        // when the two do not overlap.
        if (dirtyRect.setIntersect(rect, dirtyRect)) {
            canvas.drawRect(dirtyRect, SdkUtils.createHighlightPaint());
        }
    }

    /**
     * The new selectors replace any earlier ones. The weak reference is set even for a null
     * WebView, and getWebView then treats it as absent.
     */
    public static void attach(WebView webView, String... _selectors) {
        if (webView != null) {
            webView.addJavascriptInterface(new JsBridge(), "UserX");
        }
        webViewRef = new WeakReference<>(webView);
        selectors = _selectors;
    }

    public static class JsBridge {
        public Gson jsonParser = new Gson();

        @JavascriptInterface
        public void hideViews(String[] data) {
            try {
                if (data != null && data.length != 0) {
                    for (String s : data) {
                        final RectSpec json = jsonParser.fromJson(s, RectSpec.class);
                        if (json.width > 0f && json.height > 0f) {
                            final int rectLeft = (int) json.left;
                            final int rectTop = (int) json.top;
                            final int rectWidth = (int) json.width;
                            final int rectHeight = (int) json.height;
                            final float density = SdkConfig.getDensity();
                            // CSS pixel bounds are cut to whole numbers and then scaled by screen
                            // density. For example, a left of 10.7 at density 2.5 becomes 10 × 2.5
                            // = 25.
                            int left = (int) (rectLeft * density);
                            int top = (int) (rectTop * density);
                            int width = (int) (rectWidth * density);
                            int height = (int) (rectHeight * density);
                            if (savedScale == 0f) {
                                savedScale = scaleRatio;
                            }
                            scale = 1.0f;
                            int[] pos = new int[2];
                            pos[0] = (int) (1.0f * left);
                            pos[1] = (int) (1.0f * top);
                            int w = (int) (1.0f * width);
                            int h = (int) (1.0f * height);
                            Highlight highlight = new Highlight(pos, 0f, w, h);
                            WebViewHelper.pendingHighlights.put(highlight.hashCode(), highlight);
                        }
                    }
                }
                WebViewHelper.latch.countDown();
            } catch (Throwable throwable) {
                WebViewHelper.latch.countDown();
                throwable.printStackTrace();
            }
        }
    }

    /**
     * Reports the active flag, not the enabled flag.
     */
    public static boolean isEnabled() {
        return active.get();
    }
}
