// Stand-in for the UserX SDK's FragmentTracker (not in the tree, not served): the resumed activity's fragment manager.
package app.userx.core;

import android.app.Activity;

public class FragmentTracker {
    /**
     * The support fragment manager of the resumed activity, or null.
     */
    public static Object fragmentManager;

    public static void reset() {
        fragmentManager = null;
    }

    /**
     * No capture of an activity that is going away.
     */
    public static boolean shouldSkipCapture(Activity activity) {
        return activity.isFinishing() || activity.isDestroyed();
    }
}
