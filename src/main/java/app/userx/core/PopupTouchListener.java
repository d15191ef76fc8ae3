/*
 * Records a click when the user lifts a finger inside a popup's view tree. attachTouchListener
 * walks the tree and gives each descendant its own listener, all sharing one padding Rect. On
 * ACTION_UP, each listener builds a one-event batch, describes the view under the touch, and
 * passes both to SdkCore.
 */
package app.userx.core;

import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

public class PopupTouchListener implements View.OnTouchListener {

    public final Rect padding;

    public PopupTouchListener(final Rect padding) {
        this.padding = padding;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (MotionEvent.ACTION_UP == event.getAction()) {
            try {
                // The batch is marked as sent as soon as it is built, before it is queued.
                final EventBatch lastEvent = new EventBatch(0);
                lastEvent.sent = true;
                final float x = event.getX(0);
                final float y = event.getY(0);
                final int ix = (int) x;
                final int iy = (int) y;
                // The event coordinates are shifted by the padding's left and top offsets. For
                // example, x 40 with padding.left 12 is stored as 52. The unshifted values are
                // still used to look up the touched view.
                final int positiveX = ix + padding.left;
                final int positiveY = iy + padding.top;
                lastEvent.addEvent(positiveX, positiveY, SystemClock.elapsedRealtime());
                final TouchState touchState = ViewUtils.describeAt(v, ix, iy);
                SdkCore.instance.enqueueClick(lastEvent, touchState);
            } catch (Exception e) {
                Logger.logThrowable("UserX:PopupMenuTouchListener", e);
            }
        }
        // Returning false leaves the touch unconsumed, so the view still handles it normally.
        return false;
    }

    public static void attachTouchListener(View view, Rect data) {
        if (!(view instanceof ViewGroup)) {
            return;
        }
        final ViewGroup vg = ((ViewGroup) view);
        final int childCount = vg.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = vg.getChildAt(i);
            // Only the children get a listener; the view passed in at the top of the recursion
            // does not.
            child.setOnTouchListener(new PopupTouchListener(data));
            attachTouchListener(child, data);
        }
    }

}
