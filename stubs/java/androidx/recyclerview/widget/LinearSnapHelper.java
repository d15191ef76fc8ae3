// Stand-in for AndroidX LinearSnapHelper (not served as a jar): only the members this app uses.
// When a scroll comes to rest, the child nearest to the list's centre is moved to the centre.
package androidx.recyclerview.widget;

import android.view.View;

public class LinearSnapHelper {

    public void attachToRecyclerView(RecyclerView recyclerView) {
        if (recyclerView == null) {
            return;
        }
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView rv, int newState) {
                if (newState != RecyclerView.SCROLL_STATE_IDLE || rv.getChildCount() == 0) {
                    return;
                }
                RecyclerView.LayoutManager layout = rv.getLayoutManager();
                boolean vertical = layout == null || layout.getOrientation() == RecyclerView.VERTICAL;
                int center = vertical ? rv.getPaddingTop() + (rv.getHeight() - rv.getPaddingTop() - rv.getPaddingBottom()) / 2
                        : rv.getPaddingLeft() + (rv.getWidth() - rv.getPaddingLeft() - rv.getPaddingRight()) / 2;
                int best = Integer.MAX_VALUE;
                for (int i = 0; i < rv.getChildCount(); i++) {
                    View child = rv.getChildAt(i);
                    int childCenter = vertical ? (child.getTop() + child.getBottom()) / 2 : (child.getLeft() + child.getRight()) / 2;
                    if (Math.abs(childCenter - center) < Math.abs(best)) {
                        best = childCenter - center;
                    }
                }
                if (best != 0 && best != Integer.MAX_VALUE) {
                    rv.smoothScrollBy(vertical ? 0 : best, vertical ? best : 0);
                }
            }
        });
    }
}
