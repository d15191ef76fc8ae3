/*
 * Runs as a background loop that turns queued gesture events and periodic redraw ticks into saved
 * screenshots. Each pass waits for a resumed activity and collects its windows. It skips when a
 * tap is pending and capture conditions fail, then gets an event from pollEvent and checks that
 * the on-disk cache is under its limit. It measures the last frame duration on the main thread
 * through Choreographer and captures only when rendering is not slow. Captures go through
 * ScreenshotUtils and FileStore. lastSaveTime and pendingDelay pace the loop: pendingDelay can
 * postpone the next redraw, and it is reset whenever an event is taken from the queue or a capture
 * starts.
 */
package app.userx.core;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Choreographer;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import pro.userx.ActivityEvent;
import pro.userx.GestureType;
import pro.userx.server.model.request.ActivityRequest;
import pro.userx.server.model.request.ScreenOrientation;
import pro.userx.server.model.request.SingleImageRequest;

public class SaveImageTask implements Runnable {

    public BlockingQueue<ActivityEvent> requestQueue;
    /**
     * Both timestamps come from SystemClock.elapsedRealtime, in milliseconds, so pollEvent can
     * subtract them directly.
     */
    public AtomicLong lastSaveTime = new AtomicLong(0l);
    public AtomicLong pendingDelay = new AtomicLong(0l);
    /**
     * Frame time of the previous measurement; it persists across loop passes, so each measured
     * duration spans back to the last measured frame.
     */
    public AtomicLong lastFrameTime = new AtomicLong(0);
    /**
     * These hold the file name and checksum of the previous saved image, which
     * FileStore.saveScreenshot receives for comparison.
     */
    public String lastHash = "";
    public String lastThumbHash = "";
    public long cachedLoad = 0;
    public long cacheTimestamp = 0;

    public final List<WindowInfo> viewList = new ArrayList<>();

    public SaveImageTask(BlockingQueue requestQueue) {
        this.requestQueue = requestQueue;
    }

    public final boolean isSystemIdle() {
        long timeNow = System.currentTimeMillis();
        // The cache size is refreshed at most every 10 seconds, or on every call while the cached
        // value is 0.
        if (cachedLoad == 0 || (timeNow - cacheTimestamp) > 10000) {
            cachedLoad = FileStore.getCacheSize();
            cacheTimestamp = timeNow;
        }
        return cachedLoad < SdkCore.instance.config.maxCacheSize;
    }

    @Override
    public void run() {
        try {
            while (true) {
                Activity topActivity;
                // Polls every 10 ms until an activity is resumed; the loop has no timeout.
                while ((topActivity = ActivityFinder.findResumedActivity()) == null) {
                    Thread.sleep(10);
                }
                try {
                    viewList.clear();
                    CustomScreenTracker.collectWindows(topActivity, viewList);
                    boolean skip = false;
                    // A capture is skipped only while a tap is pending, and then only if status
                    // capture is off or a WebView is present with WebViewHelper disabled.
                    if (TouchTracker.hasPendingTap()) {
                        skip = !SdkCore.isStatusCaptureEnabled();
                        if ((!WebViewHelper.isEnabled() && WebViewHelper.getWebView(topActivity) != null)) {
                            skip = true;
                        }
                    }
                    if (!skip) {
                        long timeNowNano = SystemClock.elapsedRealtime();
                        ActivityEvent event = pollEvent(timeNowNano);
                        if (event != null && isSystemIdle()) {
                            CountDownLatch latch = new CountDownLatch(1);
                            // MAX_VALUE stays in place when the callback only records the first
                            // frame time, which makes that pass count as slow.
                            AtomicInteger durationOfLastFrame = new AtomicInteger(Integer.MAX_VALUE);
                            Handler handler = new Handler(Looper.getMainLooper());
                            // Choreographer must be used from the main thread, so the frame
                            // callback is registered through a main-looper Handler, and this
                            // thread waits on the latch.
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    Choreographer.getInstance().postFrameCallback(new Choreographer.FrameCallback() {
                                        @Override
                                        public void doFrame(long frameTimeNanos) {
                                            long frameTimeMillis = TimeUnit.MILLISECONDS.convert(frameTimeNanos, TimeUnit.NANOSECONDS);
                                            if (lastFrameTime.get() == 0) {
                                                lastFrameTime.set(frameTimeMillis);
                                            } else {
                                                long duration = frameTimeMillis - lastFrameTime.get();
                                                lastFrameTime.set(frameTimeMillis);
                                                durationOfLastFrame.set((int) duration);
                                            }

                                            latch.countDown();
                                        }
                                    });
                                }
                            });

                            // A frame callback that does not arrive in time counts as slow rendering
                            boolean slowRendering = true;
                            if (latch.await(3000, TimeUnit.MILLISECONDS)) {
                                long supposedDelay = durationOfLastFrame.get();
                                long pendingDelayL = pendingDelay.get();
                                long fps = getFps();
                                double ideaDelayMs = 1000.0 / fps;
                                // Example: at 2 fps the ideal delay is 500 ms, so with
                                // pendingDelay 0 a frame longer than 750 ms counts as slow; a
                                // pendingDelay of 400 raises the limit to 1150 ms.
                                slowRendering = supposedDelay > pendingDelayL + (long) (1.5 * ideaDelayMs);
                            }
                            if (slowRendering) {
                                Logger.logDebug("UserX:SaveImageTask", "Skip screen capture! Slow rendering, frame dur: " + durationOfLastFrame.get());
                            } else {
                                if (!FragmentTracker.shouldSkipCapture(topActivity)) {
                                    // lastSaveTime is recorded before the screenshot is taken, so
                                    // pollEvent measures the next redraw interval from the start
                                    // of this capture.
                                    this.lastSaveTime = new AtomicLong(timeNowNano);
                                    this.pendingDelay.set(0);
                                    Bitmap image = ScreenshotUtils.takeScreenshot(viewList, topActivity, SdkCore.instance.config.showKeyboard, SdkCore.instance.config.showTimestamp, SdkCore.instance.config.videoQuality, SdkCore.instance.config.withoutPixelCopy, SdkCore.instance.config.excludeSecureWindows);
                                    if (image != null) {
                                        // Diffing is used only for REDRAW events, and only when
                                        // the preference is explicitly false, because it defaults
                                        // to true.
                                        boolean useDiff = event.getType() == GestureType.REDRAW && !Prefs.store.preferences.getBoolean("SCREENS_COMPARE_DISABLED", true);
                                        FileStore.SavedImage savedImage = FileStore.saveScreenshot(image, useDiff, lastHash, lastThumbHash);
                                        // The bitmap is not used after saving, so its pixel memory
                                        // is released at once.
                                        image.recycle();
                                        if (savedImage != null) {
                                            lastHash = savedImage.fileName;
                                            lastThumbHash = savedImage.checksum;
                                            // A zero fileSize produces no image request, but the
                                            // activity request below is still saved.
                                            if (savedImage.fileSize > 0) {
                                                ScreenOrientation screenName = SdkUtils.fromContext(topActivity);
                                                SingleImageRequest imageRequest = new SingleImageRequest(screenName, SdkCore.requestCounter, event.getRequest().getUniqueId(), savedImage.fileName, timeNowNano, savedImage.fileSize);
                                                FileStore.saveImage(event.getRequest().getUniqueId(), imageRequest);
                                            }
                                        }
                                        FileStore.saveActivity(event.getRequest());
                                    }
                                }
                            }
                        }
                    }
                    // The 30 ms pause is skipped when an exception other than interruption escapes
                    // the pass, because the catch follows it.
                    Thread.sleep(30);
                } catch (InterruptedException e) {
                    // Interruption is rethrown so that the outer catch logs it and run returns,
                    // ending the loop; any other Throwable is logged and the loop continues.
                    throw e;
                } catch (Throwable e) {
                    Logger.logThrowable("UserX:SaveImageTask", e);
                }
            }
        } catch (Throwable e) {
            Logger.logThrowable("UserX:SaveImageTask", e);
        }
    }

    public final long getFps() {
        // A positive configured fps wins; otherwise the "FPS" preference is used with a default of
        // 3, and a non-positive stored value also falls back to 3.
        long fps = SdkCore.instance.config.fps;
        if (fps <= 0) {
            fps = Prefs.store.preferences.getInt("FPS", 3);
            if (fps <= 0) fps = 3;
        }
        // Example: below Android O, a configured 5 fps is capped to 2.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O && fps > 2) {
            fps = 2;
        }
        return fps;
    }

    /**
     * The parameter is compared with lastSaveTime, so it must be an elapsedRealtime value in
     * milliseconds.
     */
    public final ActivityEvent pollEvent(long timeNowMillis) throws InterruptedException {
        // Queued gesture events take priority over synthetic redraws, and taking one clears any
        // pending delay.
        if (requestQueue.size() > 0) {
            ActivityEvent res = requestQueue.take();
            this.pendingDelay.set(0);
            return res;
        } else {
            ActivityRequest request = SdkCore.currentRequest;
            if (request == null) return null;

            long fps = getFps();
            double ideaDelayMs = 1000.0 / fps;
            // Example: at 3 fps the ideal delay is about 333 ms; with lastSaveTime 10000,
            // pendingDelay 0 and now 10400, the elapsed 400 ms exceeds it, so a REDRAW event is
            // created.
            if (timeNowMillis - lastSaveTime.get() - pendingDelay.get() > ideaDelayMs) {
                return new ActivityEvent(request, GestureType.REDRAW, SystemClock.elapsedRealtime(), SdkCore.instance.lifecycleCallbacks.isReady());
            }
            return null;
        }
    }
}
