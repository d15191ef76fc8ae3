// Stand-in for the UserX SDK's WindowInfo (not in the tree, not served): one visible window root and where it sits.
package app.userx.core;

import android.graphics.Rect;
import android.view.View;
import android.view.WindowManager;

public class WindowInfo {
    public final View rootView;
    public final WindowManager.LayoutParams layoutParams;
    /**
     * The root's rectangle on the screen, taken when the info is made.
     */
    public final Rect frame = new Rect();

    public WindowInfo(View rootView, WindowManager.LayoutParams layoutParams) {
        this.rootView = rootView;
        this.layoutParams = layoutParams != null ? layoutParams : new WindowManager.LayoutParams();
        int[] location = new int[2];
        rootView.getLocationOnScreen(location);
        frame.set(location[0], location[1], location[0] + rootView.getWidth(), location[1] + rootView.getHeight());
    }
}
