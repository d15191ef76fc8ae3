// Stand-in for AndroidX DrawerLayout (not served as a jar): only the members this app uses. The
// first child is the content; children with a layout_gravity are drawers, shown only while open.
package androidx.drawerlayout.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

public class DrawerLayout extends FrameLayout {

    public interface DrawerListener {
        void onDrawerOpened(View drawerView);

        void onDrawerClosed(View drawerView);
    }

    private DrawerListener mListener;

    public DrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDrawerListener(DrawerListener listener) {
        mListener = listener;
    }

    /**
     * Empty body: no shadow is ever drawn, unlike the library, which paints this drawable beside
     * an open drawer.
     */
    public void setDrawerShadow(Drawable shadowDrawable, int gravity) {
    }

    private static boolean isDrawerView(View child) {
        LayoutParams lp = (LayoutParams) child.getLayoutParams();
        return lp != null && lp.gravity != LayoutParams.UNSPECIFIED_GRAVITY && (lp.gravity & Gravity.HORIZONTAL_GRAVITY_MASK) != 0;
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        if (isDrawerView(child)) {
            child.setVisibility(View.INVISIBLE);
        }
    }

    private View findDrawerWithGravity(int gravity) {
        int absolute = Gravity.getAbsoluteGravity(gravity, getLayoutDirection()) & Gravity.HORIZONTAL_GRAVITY_MASK;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (isDrawerView(child)) {
                int childGravity = Gravity.getAbsoluteGravity(((LayoutParams) child.getLayoutParams()).gravity, getLayoutDirection());
                if ((childGravity & Gravity.HORIZONTAL_GRAVITY_MASK) == absolute) {
                    return child;
                }
            }
        }
        return null;
    }

    /**
     * The animate flag is ignored and the drawer appears at once through its visibility, where the
     * library slides it in and reports it opened only once the slide settles.
     */
    public void openDrawer(View drawerView, boolean animate) {
        if (drawerView.getVisibility() != View.VISIBLE) {
            drawerView.setVisibility(View.VISIBLE);
            drawerView.bringToFront();
            if (mListener != null) {
                mListener.onDrawerOpened(drawerView);
            }
        }
    }

    public void openDrawer(int gravity) {
        View drawer = findDrawerWithGravity(gravity);
        if (drawer == null) {
            throw new IllegalArgumentException("No drawer view found with gravity " + gravity);
        }
        openDrawer(drawer, true);
    }

    public void closeDrawer(View drawerView, boolean animate) {
        if (drawerView.getVisibility() == View.VISIBLE) {
            drawerView.setVisibility(View.INVISIBLE);
            if (mListener != null) {
                mListener.onDrawerClosed(drawerView);
            }
        }
    }

    public void closeDrawer(int gravity) {
        View drawer = findDrawerWithGravity(gravity);
        if (drawer == null) {
            throw new IllegalArgumentException("No drawer view found with gravity " + gravity);
        }
        closeDrawer(drawer, true);
    }

    public boolean isDrawerOpen(View drawer) {
        return drawer.getVisibility() == View.VISIBLE;
    }

    /**
     * Same test as isDrawerOpen in this stub; in the library, a drawer that is partly slid into
     * view is visible but not open.
     */
    public boolean isDrawerVisible(View drawer) {
        return drawer.getVisibility() == View.VISIBLE;
    }

    public boolean isDrawerVisible(int gravity) {
        View drawer = findDrawerWithGravity(gravity);
        return drawer != null && isDrawerVisible(drawer);
    }
}
