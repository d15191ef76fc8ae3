// Stand-in for the UserX SDK's ViewUtils (not in the tree, not served): finds the visible windows and the view under a touch.
package app.userx.core;

import android.app.Activity;
import android.graphics.Rect;
import android.os.IBinder;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.TextView;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import pro.userx.Bounds;

public class ViewUtils {

    /**
     * The shown window roots of the activity (its own window, its dialogs and popups), bottom to
     * top. Falls back to the activity's decor view when the window list cannot be read.
     */
    public static List<WindowInfo> getVisibleRoots(Activity activity) {
        List<WindowInfo> windows = new ArrayList<>();
        if (activity == null || activity.getWindow() == null) {
            return windows;
        }
        View decorView = activity.getWindow().getDecorView();
        IBinder appToken = activity.getWindow().getAttributes().token;
        try {
            Method getInstance = ReflectionUtils.loadClass("android.view.WindowManagerGlobal").getMethod("getInstance");
            Object global = getInstance.invoke(null);
            List<?> roots = new ArrayList<>((List<?>) ReflectionUtils.getFieldValue("mRoots", global));
            List<?> params = new ArrayList<>((List<?>) ReflectionUtils.getFieldValue("mParams", global));
            for (int i = 0; i < roots.size() && i < params.size(); i++) {
                View view = (View) ReflectionUtils.getFieldValue("mView", roots.get(i));
                WindowManager.LayoutParams lp = (WindowManager.LayoutParams) params.get(i);
                boolean ours = view == decorView || (lp.token != null
                        && (lp.token == decorView.getWindowToken() || lp.token == appToken));
                if (view != null && ours && view.isShown()) {
                    windows.add(new WindowInfo(view, lp));
                }
            }
        } catch (Throwable e) {
            Logger.logThrowable("ViewUtils", e);
        }
        if (windows.isEmpty()) {
            windows.add(new WindowInfo(decorView, activity.getWindow().getAttributes()));
        }
        return windows;
    }

    public static boolean isPopupWindow(View view) {
        String name = view.getClass().getName();
        return name.contains("PopupDecorView") || name.endsWith("PopupViewContainer");
    }

    /**
     * Changes whenever the set of shown windows of the activity changes; 0 for no activity.
     */
    public static long getWindowHash(Activity activity) {
        long hash = 0;
        if (activity != null) {
            for (WindowInfo window : getVisibleRoots(activity)) {
                hash = 31 * hash + System.identityHashCode(window.rootView);
            }
        }
        return hash;
    }

    /**
     * Describes the deepest shown view at (x, y). With a root the point is in the root's
     * coordinates; without one it is on the screen and the topmost window holding it is used.
     */
    public static TouchState describeAt(View root, int x, int y) {
        TouchState state = TouchState.createDefault();
        if (root == null) {
            List<WindowInfo> windows = getVisibleRoots(ActivityFinder.findResumedActivity());
            for (int i = windows.size() - 1; i >= 0 && root == null; i--) {
                WindowInfo window = windows.get(i);
                if (window.frame.contains(x, y)) {
                    root = window.rootView;
                    x -= window.frame.left;
                    y -= window.frame.top;
                }
            }
            if (root == null) {
                return state;
            }
        }
        View target = findViewAt(root, x, y);
        state.viewClassName = target.getClass().getName();
        if (target instanceof TextView && ((TextView) target).getText() != null) {
            state.viewTitle = ((TextView) target).getText().toString();
        } else if (target.getContentDescription() != null) {
            state.viewTitle = target.getContentDescription().toString();
        }
        StringBuilder path = new StringBuilder();
        boolean clickable = false;
        for (View view = target; view != null; ) {
            clickable |= view.isClickable() || view.isLongClickable();
            ViewParent parent = view.getParent();
            int index = parent instanceof ViewGroup ? ((ViewGroup) parent).indexOfChild(view) : 0;
            if (view == target) {
                state.viewIndex = index;
            }
            path.insert(0, "/" + view.getClass().getSimpleName() + "[" + index + "]");
            if (parent instanceof AdapterView || (parent != null && parent.getClass().getName().endsWith("RecyclerView"))) {
                state.insideDynamicList = true;
            }
            view = view == root || !(parent instanceof View) ? null : (View) parent;
        }
        state.viewTreePath = path.toString();
        state.unresponsive = !clickable;
        int[] location = new int[2];
        target.getLocationOnScreen(location);
        state.bounds = new Bounds(location[0], location[1], location[0] + target.getWidth(), location[1] + target.getHeight());
        return state;
    }

    private static View findViewAt(View view, int x, int y) {
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                View child = group.getChildAt(i);
                if (child.getVisibility() != View.VISIBLE) {
                    continue;
                }
                int childX = x + group.getScrollX() - child.getLeft();
                int childY = y + group.getScrollY() - child.getTop();
                if (new Rect(0, 0, child.getWidth(), child.getHeight()).contains(childX, childY)) {
                    return findViewAt(child, childX, childY);
                }
            }
        }
        return view;
    }
}
