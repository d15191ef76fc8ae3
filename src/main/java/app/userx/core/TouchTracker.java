/*
 * Wraps an activity's Window.Callback so that touch input can be recorded before Window.Callback
 * calls are passed on to the wrapped delegate. Each down creates an EventBatch of screen positions
 * stored in pendingTouches by pointer index. Each move appends to the batches and may set a
 * capture delay on fast motion. Each up removes the batch and classifies it as a click or a swipe
 * in handleTouchEnd. The static current points to the most recently constructed tracker, and
 * hasPendingTap reads it from other threads. touchLock guards the list changes made during a
 * gesture.
 */
package app.userx.core;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Rect;
import android.os.Build;
import android.os.SystemClock;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SearchEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

import pro.userx.ActivityEvent;
import pro.userx.GestureType;

public class TouchTracker implements Window.Callback {

    /**
     * pendingTouches is synchronized so that hasPendingTap can iterate it from another thread.
     */
    public List<EventBatch> pendingTouches = Collections.synchronizedList(new ArrayList<EventBatch>());
    public ReentrantLock touchLock = new ReentrantLock();
    public final Activity activity;
    public Window.Callback delegate;
    /**
     * current is overwritten by each constructor, so only the newest tracker is visible to
     * hasPendingTap.
     */
    public static TouchTracker current;

    /**
     * These fields hold the previous move sample, used to estimate pointer speed; they start at 0
     * and are updated on every move, even when recording is off.
     */
    public long lastTouchTime = 0;
    public float lastTouchX = 0;
    public float lastTouchY = 0;

    public TouchTracker(Activity activity, Window.Callback delegate) {
        this.activity = activity;
        this.delegate = delegate;
        current = this;
    }

    public static boolean hasPendingTap() {
        if (current != null) {
            boolean hasTouchPending = false;
            List<EventBatch> eventBatches = current.pendingTouches;
            if (eventBatches != null) {
                for (EventBatch eventBatch : eventBatches) {
                    if (!eventBatch.sent) {
                        List<TouchEvent> events = eventBatch.events;
                        // A batch that is not marked sent and holds anything other than exactly
                        // one point makes this return true; a fresh down with its single point
                        // does not.
                        if (events != null && events.size() != 1) {
                            hasTouchPending = true;
                            break;
                        }
                    }
                }
            }
            return hasTouchPending;
        }
        return false;
    }

    public final TouchEvent getPointerPosition(int action, MotionEvent event) {
        // Pointer index 0 uses raw screen coordinates directly.
        if (action == 0) {
            return new TouchEvent((int) event.getRawX(), (int) event.getRawY());
        } else {
            // Other pointers use window-relative coordinates shifted by the frame of the last
            // visible root window.
            List<WindowInfo> windows = ViewUtils.getVisibleRoots(ActivityFinder.findResumedActivity());
            Rect bounds = windows.get(windows.size() - 1).frame;
            return new TouchEvent((int) event.getX(action) + bounds.left, (int) event.getY(action) + bounds.top);
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        SystemEvents.onKeyEvent(event);

        if (delegate != null) {
            return delegate.dispatchKeyEvent(event);
        }
        return false;
    }

    @SuppressLint("NewApi")
    @Override
    public boolean dispatchKeyShortcutEvent(KeyEvent event) {
        if (delegate != null) {
            return delegate.dispatchKeyShortcutEvent(event);
        }
        return false;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
                if (SdkCore.isRecordingActive()) {
                    // The action index decides both which pointer is read and where its batch goes
                    // in pendingTouches.
                    int index = event.getActionIndex();
                    try {
                        touchLock.lock();
                        TouchEvent xy = getPointerPosition(index, event);
                        EventBatch batch = new EventBatch(index);
                        batch.addEvent(xy.x, xy.y, SystemClock.elapsedRealtime());
                        pendingTouches.add(batch);
                        // A redraw is queued on each down so that the touched screen can be
                        // captured.
                        SdkCore.queueRedraw();
                    } catch (Exception e) {
                        Logger.logThrowable("UserX:WindowCallback", e);
                    } finally {
                        touchLock.unlock();
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE: {
                long timeNow = System.currentTimeMillis();
                float x = event.getX();
                float y = event.getY();

                float deltaX = x - lastTouchX;
                float deltaY = y - lastTouchY;
                // Time is in milliseconds and distances are in pixels of pointer 0, so velocity is
                // in pixels per millisecond.
                long deltaTime = timeNow - lastTouchTime;
                double distance = Math.sqrt(deltaX * deltaX + deltaY * deltaY);

                lastTouchTime = System.currentTimeMillis();
                lastTouchX = event.getX();
                lastTouchY = event.getY();

                // Example: 30 px moved over 16 ms gives about 1.9, above the 0.2 threshold. A zero
                // deltaTime gives infinity when the pointer moved, or NaN when it did not, and NaN
                // fails the comparison.
                double velocity = distance / deltaTime;
                boolean shortDelay = !SdkCore.isStatusCaptureEnabled() && velocity > 0.2;
                boolean longDelay = !WebViewHelper.isEnabled() && WebViewHelper.getWebView(activity) != null && velocity > 0.2;
                if (shortDelay || longDelay) {
                    // The 700 ms delay applies when a WebView is present and WebViewHelper is
                    // disabled; the 400 ms delay applies when only status capture is off.
                    long delay = longDelay ? 700 : 400;
                    ((SdkCore) SdkCore.InstanceHolder.instance).eventSink.pendingDelay.set(delay);
                }

                if (SdkCore.isRecordingActive()) {
                    try {
                        touchLock.lock();
                        int pointerCount = event.getPointerCount();
                        for (int i = 0; i < pointerCount; ++i) {
                            TouchEvent xy = getPointerPosition(i, event);
                            // Batches are matched to pointers by list position, so this depends on
                            // downs having added one batch per pointer in index order.
                            EventBatch batch = pendingTouches.get(i);
                            batch.addEvent(xy.x, xy.y, SystemClock.elapsedRealtime());
                        }
                    } catch (Exception e) {
                        Logger.logThrowable("UserX:WindowCallback", e);
                    } finally {
                        touchLock.unlock();
                    }
                }
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
                if (SdkCore.isRecordingActive()) {
                    int index = event.getActionIndex();
                    try {
                        touchLock.lock();
                        // Removing by action index shifts later batches down, keeping list
                        // positions aligned with the pointer indices that remain.
                        EventBatch batch = pendingTouches.remove(index);
                        // Marking the batch sent excludes it from hasPendingTap even if another
                        // thread still holds the list contents.
                        batch.sent = true;
                        handleTouchEnd(batch);
                    } catch (Exception e) {
                        Logger.logThrowable("UserX:WindowCallback", e);
                    } finally {
                        touchLock.unlock();
                    }
                }
                break;
        }

        // The event always reaches the delegate, whether or not it was recorded; with no delegate
        // it is reported as unhandled.
        return delegate != null && delegate.dispatchTouchEvent(event);
    }

    public final void handleTouchEnd(EventBatch batch) {
        try {
            TouchEvent xy = batch.firstEvent();
            // describeAt receives the first recorded point, so a swipe is described at its start
            // position.
            TouchState state = ViewUtils.describeAt(null, xy.x, xy.y);

            int distance = 0;
            int count = batch.events.size();
            int i = 0;
            // The path length is the sum of each segment's length, truncated to an integer.
            // Example: (0,0), (3,4), (6,8) gives 5 + 5 = 10, below 15, so it is a click; (0,0),
            // (10,0), (20,0) gives 20 and is a swipe.
            while (++i < count) {
                TouchEvent previous = batch.events.get(i - 1);
                TouchEvent current = batch.events.get(i);
                int dx = previous.x - current.x;
                int dy = previous.y - current.y;
                distance += (int) Math.sqrt(dx * dx + dy * dy);
            }
            if (distance < 15) {
                Logger.logDebug("UserX:WindowCallback", "Send CLICK");
                ((SdkCore) SdkCore.getInstance()).enqueueClick(batch, state);
            } else {
                Logger.logDebug("UserX:WindowCallback", "Send SWIPE");
                SdkCore core = (SdkCore) SdkCore.getInstance();
                // Swipes go straight into the activity event queue with the current request, while
                // clicks go through enqueueClick.
                core.activityEvents.put(new ActivityEvent(SdkCore.currentRequest, GestureType.SWIPE, batch, state, core.lifecycleCallbacks.isReady()));
                // After a swipe, a redraw is queued only when status capture is on and no WebView
                // would be hidden from capture.
                if (SdkCore.isStatusCaptureEnabled() && (WebViewHelper.isEnabled() || WebViewHelper.getWebView(activity) == null)) {
                    SdkCore.queueRedraw();
                }
            }
        } catch (Throwable e) {
            Logger.logThrowable("UserX:WindowCallback", e);
        }
    }

    @SuppressLint("NewApi")
    @Override
    public boolean dispatchGenericMotionEvent(MotionEvent event) {
        if (delegate != null) {
            return delegate.dispatchGenericMotionEvent(event);
        }
        return false;
    }

    @Override
    public boolean dispatchPopulateAccessibilityEvent(AccessibilityEvent event) {
        if (delegate != null) {
            return delegate.dispatchPopulateAccessibilityEvent(event);
        }
        return false;
    }

    @Override
    public boolean dispatchTrackballEvent(MotionEvent event) {
        if (delegate != null) {
            return delegate.dispatchTrackballEvent(event);
        }
        return false;
    }

    @Override
    public void onActionModeFinished(ActionMode mode) {
        if (delegate != null) {
            delegate.onActionModeFinished(mode);
        }
    }

    @Override
    public void onActionModeStarted(ActionMode mode) {
        if (delegate != null) {
            delegate.onActionModeStarted(mode);
        }
    }

    @Override
    public void onAttachedToWindow() {
        if (delegate != null) {
            delegate.onAttachedToWindow();
        }
    }

    @Override
    public void onContentChanged() {
        if (delegate != null) {
            delegate.onContentChanged();
        }
    }

    @Override
    public boolean onCreatePanelMenu(int featureId, Menu menu) {
        if (delegate != null) {
            return delegate.onCreatePanelMenu(featureId, menu);
        }
        return false;
    }

    @Override
    public View onCreatePanelView(int featureId) {
        return delegate == null ? null : delegate.onCreatePanelView(featureId);
    }

    @Override
    public void onDetachedFromWindow() {
        if (delegate != null) {
            delegate.onDetachedFromWindow();
        }
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        if (delegate != null) {
            return delegate.onMenuItemSelected(featureId, item);
        }
        return false;
    }

    @Override
    public boolean onMenuOpened(int featureId, Menu menu) {
        if (delegate != null) {
            return delegate.onMenuOpened(featureId, menu);
        }
        return false;
    }

    @Override
    public void onPanelClosed(int featureId, Menu menu) {
        if (delegate != null) {
            delegate.onPanelClosed(featureId, menu);
        }
    }

    @Override
    public boolean onPreparePanel(int featureId, View view, Menu menu) {
        if (delegate != null) {
            return delegate.onPreparePanel(featureId, view, menu);
        }
        return false;
    }

    @Override
    public boolean onSearchRequested() {
        if (delegate != null) {
            return delegate.onSearchRequested();
        }
        return false;
    }

    @Override
    public boolean onSearchRequested(SearchEvent event) {
        return false;
    }

    @Override
    public void onWindowAttributesChanged(WindowManager.LayoutParams attrs) {
        if (delegate != null) {
            delegate.onWindowAttributesChanged(attrs);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        if (delegate != null) {
            delegate.onWindowFocusChanged(hasFocus);
        }
    }

    @Override
    public ActionMode onWindowStartingActionMode(ActionMode.Callback callback) {
        return delegate == null ? null : delegate.onWindowStartingActionMode(callback);
    }

    @Override
    public ActionMode onWindowStartingActionMode(ActionMode.Callback callback, int type) {
        // The typed variant exists on the delegate only from Android M on; on older versions null
        // is returned.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && delegate != null) {
            return delegate.onWindowStartingActionMode(callback, type);
        }
        return null;
    }
}
