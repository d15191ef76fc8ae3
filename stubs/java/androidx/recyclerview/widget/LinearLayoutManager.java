// Stand-in for AndroidX LinearLayoutManager (not served as a jar): only the members this app uses.
package androidx.recyclerview.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;

import java.util.List;

public class LinearLayoutManager extends RecyclerView.LayoutManager {

    public static final int HORIZONTAL = RecyclerView.HORIZONTAL;
    public static final int VERTICAL = RecyclerView.VERTICAL;

    private int mOrientation;
    private boolean mReverseLayout;

    public LinearLayoutManager(Context context) {
        this(context, VERTICAL, false);
    }

    public LinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        mOrientation = orientation;
        mReverseLayout = reverseLayout;
    }

    public LinearLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        TypedArray a = context.obtainStyledAttributes(attrs, new int[] {android.R.attr.orientation}, defStyleAttr, defStyleRes);
        mOrientation = a.getInt(0, VERTICAL);
        a.recycle();
    }

    @Override
    int getOrientation() {
        return mOrientation;
    }

    @Override
    boolean getReverseLayout() {
        return mReverseLayout;
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        int count = getItemCount();
        for (int i = 0; i < count; i++) {
            recycler.getViewForPosition(i);
        }
    }

    public int findFirstVisibleItemPosition() {
        return findVisible(true, false);
    }

    public int findFirstCompletelyVisibleItemPosition() {
        return findVisible(true, true);
    }

    public int findLastCompletelyVisibleItemPosition() {
        return findVisible(false, true);
    }

    private int findVisible(boolean first, boolean completely) {
        if (mRecyclerView == null) {
            return RecyclerView.NO_POSITION;
        }
        List<RecyclerView.ViewHolder> holders = mRecyclerView.holders();
        int scroll = mRecyclerView.scrollPosition();
        int viewport = mRecyclerView.viewport();
        for (int n = 0; n < holders.size(); n++) {
            RecyclerView.ViewHolder holder = holders.get(first ? n : holders.size() - 1 - n);
            View view = holder.itemView;
            int start = holder.mStart;
            int end = start + (mOrientation == VERTICAL ? view.getMeasuredHeight() : view.getMeasuredWidth());
            boolean visible = completely ? start >= scroll && end <= scroll + viewport : end > scroll && start < scroll + viewport;
            if (visible && view.getParent() == mRecyclerView) {
                return holder.mPosition;
            }
        }
        return RecyclerView.NO_POSITION;
    }
}
