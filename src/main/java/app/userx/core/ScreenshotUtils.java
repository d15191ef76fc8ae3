/*
 * Renders an activity's visible windows into one downscaled ARGB bitmap, used as a screen capture.
 * takeScreenshot wraps captureWindows and turns any failure into null. captureWindows makes sure
 * drawWindows runs on the main thread, and a background caller waits on a latch until drawing
 * ends. drawWindows sizes the bitmap from the window frames, then draws each window from a Flutter
 * renderer bitmap, PixelCopy or View.draw. It masks secure windows and tracked views, and can
 * overlay map snapshots, a keyboard placeholder and a timestamp. Map bitmaps and their capture
 * times sit in static fields shared across calls, so each map is re-captured at most once per
 * configured interval.
 */
package app.userx.core;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.view.PixelCopy;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import app.db.ActiveQuery;
import pro.userx.server.model.response.VideoQuality;

public class ScreenshotUtils {

    /**
     * Wall-clock milliseconds of the last Google map snapshot request, compared against
     * googleMapsCaptureInterval to limit how often a new snapshot is requested.
     */
    public static long lastGoogleMapCaptureTime;
    /**
     * Wall-clock milliseconds of the last Yandex screenshot attempt; it is updated even when the
     * reflective call fails.
     */
    public static long lastYandexCaptureTime;
    /**
     * Last bitmap returned by the Yandex MapView's getScreenshot. It is kept between captures and
     * drawn over the map view on every fallback-path frame until it is replaced.
     */
    public static Bitmap yandexScreenshot;
    /**
     * Passed as the bitmap argument to GoogleMap.snapshot. When non-null, it is drawn in place of
     * the map's view.
     */
    public static Bitmap googleMapSnapshot;
    /**
     * Height gap in pixels above which the soft keyboard counts as open. 0 means not yet computed;
     * drawWindows sets it on first use to 100dp in pixels.
     */
    public static int keyboardThreshold;
    /**
     * drawWindows waits for PixelCopy on the main thread, so the copy's listener has to be
     * delivered on this separate looper instead.
     */
    private static Handler pixelCopyHandler;

    public static Object snapshotReadyCallback;
    static {
        Object temp = null;
        // The proxy is built through reflection, so this class still loads without the Maps
        // library. Any Throwable, including a missing class, leaves the callback null.
        try {
            Class<?> clazz = ReflectionUtils.loadClass("com.google.android.gms.maps.GoogleMap$SnapshotReadyCallback");
            temp = Proxy.newProxyInstance(clazz.getClassLoader(), new Class[]{clazz}, new SnapshotReadyHandler());
        } catch (Throwable e) {
        }
        snapshotReadyCallback = temp;
        keyboardThreshold = 0;
    }

    /**
     * Synchronized so that concurrent first calls create a single HandlerThread. Nothing here ever
     * quits that thread.
     */
    private static synchronized Handler getPixelCopyHandler() {
        if (pixelCopyHandler == null) {
            HandlerThread thread = new HandlerThread("PixelCopyListener");
            thread.start();
            pixelCopyHandler = new Handler(thread.getLooper());
        }
        return pixelCopyHandler;
    }

    /**
     * Replaces bitmaps[0] with a new bitmap and draws into it; returns early only when the
     * activity is null. A null or empty list is replaced by the activity's visible roots. Windows
     * are drawn in list order onto the same bitmap, so later windows paint over earlier ones.
     */
    public static void drawWindows(List<WindowInfo> mWindowInfoList, final Activity activity, final Bitmap[] bitmaps, final VideoQuality videoQuality, boolean isShowKeyboard, boolean isShowTimeStamp, final boolean excludeSecureWindows) {
        if (activity == null) {
            return;
        }
        if (mWindowInfoList == null || mWindowInfoList.isEmpty()) {
            mWindowInfoList = ViewUtils.getVisibleRoots(activity);
        }
        // The output covers the largest right and bottom edge among all frames. If the list is
        // still empty, both stay Integer.MIN_VALUE and the bitmap creation below throws.
        int windowWidth = Integer.MIN_VALUE;
        int windowHeight = Integer.MIN_VALUE;
        for (final WindowInfo windowInfo : mWindowInfoList) {
            int currentWindowWidth = windowInfo.frame.right;
            int currentWindowHeight = windowInfo.frame.bottom;
            if (currentWindowWidth > windowWidth) {
                windowWidth = currentWindowWidth;
            }
            if (currentWindowHeight > windowHeight) {
                windowHeight = currentWindowHeight;
            }
        }
        // The divisor is the quality value, capped at width/250, which keeps the output at least
        // about 250 px wide. Example: width 1080 and quality 6 give min(4.32, 6) = 4.32, so a 2340
        // px tall screen becomes 250x541. With quality 2 the divisor is 2 and the output is 540
        // wide.
        float defaultQuality = (float) (Math.min(windowWidth * 1.0f / 250.0f, videoQuality.getValue()));
        bitmaps[0] = Bitmap.createBitmap((int) (windowWidth / defaultQuality), (int) (windowHeight / defaultQuality), Bitmap.Config.ARGB_8888);

        // For a FlutterActivity, the engine renderer's bitmap is fetched through reflection and
        // later drawn in place of every non-secure window's content. A missing class or a failing
        // call leaves it null, and the normal drawing path is used.
        Bitmap flutterBitmap = null;
        try {
            Class<?> flutterActivityClass = ReflectionUtils.loadClass("io.flutter.embedding.android.FlutterActivity");
            Class<?> flutterEngineClass = ReflectionUtils.loadClass("io.flutter.embedding.engine.FlutterEngine");
            Class<?> flutterRendererClass = ReflectionUtils.loadClass("io.flutter.embedding.engine.renderer.FlutterRenderer");

            if (flutterActivityClass != null && flutterActivityClass.isInstance(activity)) {
                Method getFlutterEngineMethod = flutterActivityClass.getDeclaredMethod("getFlutterEngine");
                getFlutterEngineMethod.setAccessible(true);
                Object flutterEngineObject = getFlutterEngineMethod.invoke(activity);

                Method getRendererMethod = flutterEngineClass.getMethod("getRenderer");
                Object flutterRendererObject = getRendererMethod.invoke(flutterEngineObject);

                Method getBitmapMethod = flutterRendererClass.getMethod("getBitmap");
                flutterBitmap = (Bitmap) getBitmapMethod.invoke(flutterRendererObject);
            }
        } catch (Exception e) {
            //ignore
        }
        Bitmap bitmapReference = bitmaps[0];

        int currentDrawIndex = 0;
        boolean shouldShowKeyboard = false;
        if (isShowKeyboard) {
            // Computed once and then cached. Example: densityDpi 480 gives 480 / 160 * 100 = 300
            // px.
            if (keyboardThreshold == 0) {
                float density = activity.getResources().getDisplayMetrics().densityDpi;
                float dp = 100f;
                keyboardThreshold = Math.round(density / 160f * dp);
            }

            Rect r = new Rect();
            // The keyboard is judged open when the root view is taller than its visible display
            // frame by more than the threshold. Example: a 2340 px root with a 1400 px visible
            // frame leaves a gap of 940, which is above 300.
            View childView = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
            if (childView != null) {
                childView.getWindowVisibleDisplayFrame(r);
                int screenHeight = childView.getRootView().getHeight();
                int heightDiff = screenHeight - (r.height());
                shouldShowKeyboard = heightDiff > keyboardThreshold;
            }
        }

        for (final WindowInfo windowInfo : mWindowInfoList) {

            boolean shouldHideWindow = false;
            if (excludeSecureWindows) {
                Object object = ReflectionUtils.getFieldValue("mWindow", windowInfo.rootView);
                // fall back to the enclosing instance when there is no mWindow field
                if (object == null) {
                    object = ReflectionUtils.getFieldValue("this$0", windowInfo.rootView);
                }
                // A value that is not a Window yields flags 0, so the window is treated as not
                // secure and drawn normally.
                int currentWindowFlags = ((object instanceof Window)) ? ((Window) object).getAttributes().flags : 0;
                shouldHideWindow = (currentWindowFlags & WindowManager.LayoutParams.FLAG_SECURE) == WindowManager.LayoutParams.FLAG_SECURE;
            }

            // True only for the first window in the list; it is handed to the WebView highlight
            // drawing.
            boolean isFlutterWindow = currentDrawIndex == 0;
            try {
                // Dim-behind windows darken everything drawn so far. Alpha is dimAmount scaled to
                // 0..255, so 0.6 gives 153 of black over the whole bitmap before this window
                // draws.
                if ((windowInfo.layoutParams.flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND) == WindowManager.LayoutParams.FLAG_DIM_BEHIND) {
                    Canvas canvas = new Canvas(bitmapReference);
                    canvas.drawARGB((int) (255 * windowInfo.layoutParams.dimAmount), 0, 0, 0);
                }

                int[] locationOnScreen = new int[2];
                windowInfo.rootView.getLocationInWindow(locationOnScreen);

                Canvas canvas = new Canvas(bitmapReference);
                // Translating and then scaling maps a window pixel p to offset + p / divisor.
                // Example: frame top 100 with divisor 4 places the window's first row at y = 25.
                canvas.translate(windowInfo.frame.left / defaultQuality, (windowInfo.frame.top + locationOnScreen[1]) / defaultQuality);
                canvas.scale(1 / defaultQuality, 1 / defaultQuality);
                // A secure window's content is never drawn; a mask-paint rectangle the size of its
                // root view is drawn instead.
                if (shouldHideWindow) {
                    canvas.drawRect(locationOnScreen[0] + windowInfo.rootView.getWidth(),
                            windowInfo.rootView.getHeight() + locationOnScreen[1],
                            locationOnScreen[0],
                            locationOnScreen[1],
                            SdkUtils.getMaskPaint());
                } else {
                    // flag means "draw the view hierarchy directly". It starts true when config
                    // disables PixelCopy or the API level is below 26. It becomes true later if
                    // the Window can't be read or the copy fails. It also gates the map overlays
                    // below, which run only on this fallback path.
                    boolean flag = SdkCore.instance.config.withoutPixelCopy || Build.VERSION.SDK_INT < Build.VERSION_CODES.O;

                    if (flutterBitmap != null) {
                        canvas.drawBitmap(flutterBitmap, 0, 0, null);
                    } else {
                        // The root's background is painted before either the PixelCopy result or
                        // View.draw.
                        Drawable backgroundDrawable = windowInfo.rootView.getBackground();
                        if (backgroundDrawable != null) {
                            backgroundDrawable.draw(canvas);
                        }

                        if (!flag) {
                            Window window = (Window) ReflectionUtils.getFieldValue("mWindow", windowInfo.rootView);

                            if (window == null) {
                                flag = true;
                            } else {
                                try {
                                    // The copy target uses the measured size, or the frame's right
                                    // and bottom edges if the view has not been measured.
                                    int w = windowInfo.rootView.getMeasuredWidth();
                                    int h = windowInfo.rootView.getMeasuredHeight();

                                    if (w == 0 || h == 0) {
                                        w = windowInfo.frame.right;
                                        h = windowInfo.frame.bottom;
                                    }

                                    Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888, true);
                                    // A bitmap's generation id changes whenever its pixels change,
                                    // so comparing ids shows whether PixelCopy wrote into it.
                                    int before = bmp.getGenerationId();
                                    final CountDownLatch latch = new CountDownLatch(1);
                                    final PixelCopyWaiter waiter = new PixelCopyWaiter(latch);

                                    // The request is asynchronous and its listener runs on the
                                    // pixel-copy thread, so this thread can wait on the latch
                                    // given to the waiter without blocking delivery.
                                    PixelCopy.request(window, bmp, waiter, getPixelCopyHandler());

                                    int after = bmp.getGenerationId();
                                    // an unchanged bitmap after the wait means the copy failed; draw the view instead
                                    if (after <= before) {
                                        latch.await(50, TimeUnit.MILLISECONDS);
                                        if (bmp.getGenerationId() == before) {
                                            flag = true;
                                        }
                                    }

                                    if (!flag) {
                                        canvas.drawBitmap(bmp, 0, 0, null);
                                    }
                                    // The temporary copy is recycled once it has been drawn or
                                    // rejected.
                                    bmp.recycle();
                                } catch (Exception exception) {
                                    flag = true;
                                }
                            }
                        }

                        if (flag) {
                            windowInfo.rootView.draw(canvas);
                        }
                    }

                    WebViewHelper.drawHighlights(activity, isFlutterWindow, locationOnScreen, canvas);

                    // Covers, with the mask paint, each live tracked view that is shown, attached
                    // and in this window. A view also counts as in this window if either side's
                    // window id is unknown. Cleared weak references and views with no visible rect
                    // are skipped.
                    for (WeakReference<View> viewRef : SdkCore.trackedViews) {
                        View trackedView = viewRef.get();

                        if (trackedView != null) {
                            View entryView = windowInfo.rootView;
                            boolean isShown = trackedView.isShown();
                            boolean isAttached = trackedView.isAttachedToWindow();
                            boolean windowIdEquals = trackedView.getWindowId() == null ||
                                    entryView.getWindowId() == null ||
                                    trackedView.getWindowId()
                                            .equals(entryView.getWindowId());

                            if (isShown && isAttached && windowIdEquals) {
                                Rect rect = new Rect();
                                if (trackedView.getGlobalVisibleRect(rect)) {
                                    canvas.drawRect(rect, SdkUtils.getMaskPaint());
                                }
                            }
                        }
                    }

                    // One timestamp per window serves both map interval checks.
                    long currentTimeWhileDraw = System.currentTimeMillis();

                    if (flag) {
                        View containerView = SdkCore.getGoogleMapView();

                        // The Google map overlay needs capture enabled, plus either a container id
                        // other than -1 or a known map view. A new snapshot is requested only when
                        // the interval has passed and the map is visible in this window. The
                        // stored snapshot is drawn on every pass regardless.
                        if (CaptureSettings.getInstance().googleMapsCaptureEnabled && (SdkCore.getContainerId() != -1 || containerView != null)) {
                            boolean isGoogleMapCapturePeriodOverflow = (currentTimeWhileDraw - lastGoogleMapCaptureTime) > CaptureSettings.getInstance().googleMapsCaptureInterval;
                            if (isGoogleMapCapturePeriodOverflow && locateView(windowInfo.rootView, containerView)) {
                                captureGoogleMap();
                                lastGoogleMapCaptureTime = System.currentTimeMillis();
                            }
                            // A fresh flag for each window. After the map is drawn from its
                            // snapshot, views the walk reaches later are redrawn whole on top, so
                            // content above the map stays visible.
                            AtomicBoolean googleFlag = new AtomicBoolean(false);
                            drawGoogleMapSnapshot(windowInfo.rootView, containerView, googleFlag, canvas);
                        }
                    }

                    if (flag) {
                        // The map view to locate comes from CaptureSettings, but the screenshot is
                        // taken from SdkCore's Yandex map view. A failed getScreenshot call keeps
                        // the previous screenshot.
                        View yandexMapView = (View) CaptureSettings.getInstance().yandexMapView;
                        if (yandexMapView != null) {
                            if (CaptureSettings.getInstance().yandexMapsCaptureEnabled) {
                                boolean isYandexMapCapturePeriodOverflow = (currentTimeWhileDraw - lastYandexCaptureTime) > CaptureSettings.getInstance().yandexMapsCaptureInterval;
                                if (isYandexMapCapturePeriodOverflow && locateView(windowInfo.rootView, yandexMapView)) {
                                    try {
                                        Method getScreenshot = ReflectionUtils.loadClass("com.yandex.mapkit.mapview.MapView").getDeclaredMethod("getScreenshot");
                                        yandexScreenshot = (Bitmap) getScreenshot.invoke(SdkCore.getYandexMapView());
                                    } catch (Exception ignored) {
                                        // ignore
                                    } catch (Throwable e) {
                                        e.printStackTrace();
                                    }

                                    lastYandexCaptureTime = System.currentTimeMillis();
                                }
                                AtomicBoolean yandexFlag = new AtomicBoolean(false);
                                drawYandexSnapshot(windowInfo.rootView, yandexMapView, yandexFlag, canvas);
                            }
                        }
                    }
                }
            } catch (Throwable throwable) {
                // A failure in one window is logged and the loop continues with the next window,
                // so the rest of the frame is still drawn.
                Logger.logThrowable(">>>>drawRootToBitmap", throwable);
            }
            currentDrawIndex++;
        }

        // Draws a translucent gray band over the bottom third of the screen with a label, scaled
        // but not translated. Example: on a 2340 px screen the band spans y 1560..2340 and the
        // text baseline sits at 1950.
        if (shouldShowKeyboard) {
            Canvas canvas = new Canvas(bitmapReference);
            canvas.scale(1 / defaultQuality, 1 / defaultQuality);

            Paint paint = new Paint();
            int color = Color.GRAY;
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(color);
            paint.setAlpha(150);
            canvas.drawRect(0, SdkUtils.getScreenHeight() - SdkUtils.getScreenHeight() / 3, SdkUtils.getScreenWidth(), SdkUtils.getScreenHeight(), paint);

            Paint textPaint = new Paint();
            textPaint.setStyle(Paint.Style.FILL);
            textPaint.setColor(Color.BLACK);
            textPaint.setAlpha(200);
            textPaint.setTextSize(50);
            canvas.drawText("Keyboard", (float) ((int) (SdkUtils.getScreenWidth() / 2)) - 100, SdkUtils.getScreenHeight() - SdkUtils.getScreenHeight() / 6, textPaint);
        }

        // Draws a 50 px translucent gray bar across the top with the current time in white,
        // formatted in the default time zone and scaled like the windows.
        if (isShowTimeStamp) {
            Canvas canvas = new Canvas(bitmapReference);
            canvas.scale(1 / defaultQuality, 1 / defaultQuality);
            int strokeWidth = 50;

            Paint paint = new Paint();
            int color = Color.GRAY;
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(color);
            paint.setAlpha(150);
            canvas.drawRect(0, 0, SdkUtils.getScreenWidth(), strokeWidth, paint);

            Paint textPaint = new Paint();
            textPaint.setColor(Color.WHITE);
            textPaint.setTextSize(40);
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss z");
            String time = sdf.format(new Date());
            canvas.drawText(time, (float) ((int) (SdkUtils.getScreenWidth() / 2)) - 250, 40, textPaint);
        }
    }

    /**
     * Falls back to the resumed activity and returns null if there is none. Off the main thread,
     * drawing is posted to the main looper and this thread blocks without a timeout.
     */
    public static Bitmap captureWindows(final List<WindowInfo> windowInfoList, final Activity activity, final boolean isShowKeyboard, final boolean isShowTimeStamp, final VideoQuality videoQuality, final boolean withoutPixelCopy, final boolean excludeSecureWindows) throws InterruptedException {
        final Activity mActivity = activity == null ? ActivityFinder.findResumedActivity() : activity;
        if (mActivity == null) {
            return null;
        }

        // A single-element array lets the posted Runnable hand the bitmap back to this thread.
        final Bitmap[] bitmaps = new Bitmap[]{null};
        // Off the main thread, any WebView in the activity is first checked on the main looper.
        // This thread waits for that check on WebViewHelper's shared latch, again with no timeout.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            WebView webView = WebViewHelper.getWebView(mActivity);
            if (webView != null) {
                try {
                    WebViewHelper.latch = new CountDownLatch(1);
                    new Handler(SdkCore.getApplicationContext().getMainLooper()).post(new WebViewCheckTask(webView));
                    WebViewHelper.latch.await();
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
            final CountDownLatch latch = new CountDownLatch(1);
            new Handler(SdkCore.getApplicationContext().getMainLooper()).post(new Runnable() {
                public void run() {
                    try {
                        drawWindows(windowInfoList, mActivity, bitmaps, videoQuality, isShowKeyboard, isShowTimeStamp, excludeSecureWindows);
                    } catch (Throwable ignore) {
                    }
                    // The countdown runs after the try/catch, so the waiting caller is released
                    // even when drawing throws.
                    latch.countDown();
                }
            });
            latch.await();
        } else {
            try {
                // Runs on the calling thread here, which is the main thread.
                drawWindows(windowInfoList, mActivity, bitmaps, videoQuality, isShowKeyboard, isShowTimeStamp, excludeSecureWindows);
            } catch (Throwable ignore) {
            }
        }

        // Null if drawing failed before the bitmap was created.
        return bitmaps[0];
    }

    /**
     * Same as captureWindows, but an interrupted wait or any other Throwable is logged and
     * reported as null.
     */
    public static Bitmap takeScreenshot(List<WindowInfo> windowInfoList, Activity activity, boolean isShowKeyboard, boolean isShowTimeStamp, VideoQuality videoQuality, boolean withoutPixelCopy, boolean excludeSecureWindows) {
        try {
            return captureWindows(windowInfoList, activity, isShowKeyboard, isShowTimeStamp, videoQuality, withoutPixelCopy, excludeSecureWindows);
        } catch (Throwable e) {
            Logger.logErrorMessage("ScreenshotUtils",
                    ActiveQuery.builder("Unable to take screenshot to bitmap of activity ").append(e.getMessage()).toString());
            return null;
        }
    }

    /**
     * Calls GoogleMap.snapshot(callback, bitmap) through reflection, with the proxy callback and
     * the current googleMapSnapshot as arguments. If the Maps classes, the method or the map
     * instance are missing, the error is printed and nothing else happens.
     */
    public static void captureGoogleMap() {
        try {
            final Class<?> snapshotReady = ReflectionUtils.loadClass("com.google.android.gms.maps.GoogleMap$SnapshotReadyCallback");
            final Class<?> googleMapClass = ReflectionUtils.loadClass("com.google.android.gms.maps.GoogleMap");

            Method snapshotMethod = googleMapClass.getDeclaredMethod("snapshot", snapshotReady, Bitmap.class);
            Object googleMap = SdkCore.getGoogleMap();
            snapshotMethod.invoke(googleMap, snapshotReadyCallback, googleMapSnapshot);
        } catch (Throwable th) {
            th.printStackTrace();
        }
    }

    /**
     * Depth-first walk in child order. The view matching the container id, or the map view itself,
     * is replaced by googleMapSnapshot at its in-window location, and the flag is set. Shown views
     * reached after that are drawn whole, without descending into their children. Hidden views and
     * their subtrees are skipped. With no stored snapshot nothing matches, and the walk only
     * recurses.
     */
    public static void drawGoogleMapSnapshot(View view, View googleMapView, AtomicBoolean alreadySnapshotted, Canvas canvas) {
        if (((view.getId() == SdkCore.getContainerId() && (view.getId()) != -1) || view == googleMapView) && ScreenshotUtils.googleMapSnapshot != null) {
            Paint paint = new Paint();
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.YELLOW);
            int[] loc = new int[2];
            view.getLocationInWindow(loc);
            canvas.drawBitmap(ScreenshotUtils.googleMapSnapshot, loc[0], loc[1], null);
            alreadySnapshotted.set(true);
        } else {
            if (view.isShown()) {
                if (alreadySnapshotted.get()) {
                    int[] loc = new int[2];
                    view.getLocationInWindow(loc);
                    canvas.save();
                    canvas.translate(loc[0], loc[1]);
                    view.draw(canvas);
                    canvas.restore();
                }
                if (view instanceof ViewGroup && !alreadySnapshotted.get()) {
                    ViewGroup vg = (ViewGroup) view;
                    for (int i = 0; i < vg.getChildCount(); i++) {
                        View child = vg.getChildAt(i);
                        drawGoogleMapSnapshot(child, googleMapView, alreadySnapshotted, canvas);
                    }
                }
            }
        }
    }

    /**
     * True when the container-id view or the map view is in this hierarchy, shown and at least
     * partly visible; the search stops at the first true result. A matching view that isn't
     * visible returns false without searching its own children.
     */
    public static boolean locateView(View view, View googleMapView) {
        if ((view.getId() == SdkCore.getContainerId() && view.getId() != View.NO_ID) || view == googleMapView) {
            Rect bounds = new Rect();
            return view.isShown() && view.getGlobalVisibleRect(bounds);
        } else if (view instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup) view;
            boolean found = false;
            for (int childIndex = 0; !found && childIndex < vg.getChildCount(); childIndex++) {
                found = locateView(vg.getChildAt(childIndex), googleMapView);
            }
            return found;
        }
        return false;
    }

    /**
     * Same walk as drawGoogleMapSnapshot, but it matches only the given map view itself, never a
     * container id.
     */
    public static void drawYandexSnapshot(View view, View yandexMapView, AtomicBoolean alreadySnapshotted, Canvas canvas) {
        if (view == yandexMapView && ScreenshotUtils.yandexScreenshot != null) {
            Paint paint = new Paint();
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.YELLOW);
            int[] loc = new int[2];
            view.getLocationInWindow(loc);
            canvas.drawBitmap(ScreenshotUtils.yandexScreenshot, loc[0], loc[1], null);
            alreadySnapshotted.set(true);
        } else {
            if (view.isShown()) {
                if (alreadySnapshotted.get()) {
                    int[] loc = new int[2];
                    view.getLocationInWindow(loc);
                    canvas.save();
                    canvas.translate(loc[0], loc[1]);
                    view.draw(canvas);
                    canvas.restore();
                }
                if (view instanceof ViewGroup && !alreadySnapshotted.get()) {
                    ViewGroup vg = (ViewGroup) view;
                    for (int i = 0; i < vg.getChildCount(); i++) {
                        View child = vg.getChildAt(i);
                        drawYandexSnapshot(child, yandexMapView, alreadySnapshotted, canvas);
                    }
                }
            }
        }

    }
}
