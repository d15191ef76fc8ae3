/*
 * Shows a list as a five-row vertical wheel where the middle row is the chosen entry, backed by a
 * PlaceSource. A RecyclerView fills this FrameLayout, every row is a fifth of its height, a snap
 * helper centers a row, and two lines mark the middle slot. setData wraps the source in
 * PlaceAdapter, which adds two empty rows at each end so edge items can be centered. While
 * scrolling, rows fade with distance from the center; when scrolling stops selectedIndex is
 * updated, and a height change triggers a posted rebuild that restores the selection.
 */
package ru.dalvetix.screens.registration.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.LinearSnapHelper;

import app.util.AppUtils;

public class WheelPickerAfterData extends FrameLayout {
    public LinearLayoutManager layoutManager;
    public RecyclerView recyclerView;
    public Paint paint;
    /**
     * Data index of the middle row; it starts at 0 and is updated by setSelection, idle scrolls
     * and the height-change rebuild.
     */
    public int selectedIndex = 0;

    public WheelPickerAfterData(Context context) {
        super(context);
        setupViews();
    }

    public WheelPickerAfterData(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupViews();
    }

    public WheelPickerAfterData(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupViews();
    }

    /**
     * Called from all three constructors so the view is fully wired before any setData call.
     */
    public final void setupViews() {
        paint = new Paint();
        paint.setStrokeWidth(AppUtils.dpToPx(1, getContext()));
        paint.setColor(0xffbef3f1);
        recyclerView = new RecyclerView(getContext()){
            @Override
            public void onDraw(Canvas canvas) {
                super.onDraw(canvas);
                if(getHeight() > 0) {
                    // With five rows the middle one lies between 2h and 3h; for height 500 and
                    // width 300 the lines span x 50 to 250 at y 200 and 300.
                    int h = getHeight() / 5;
                    int hm = getWidth() / 6;
                    int he = getWidth() - hm;

                    // линии, выделяющие центральный элемент
                    canvas.drawLine(hm, h * 2, he, h * 2, paint);
                    canvas.drawLine(hm, h * 3, he, h * 3, paint);
                }
            }
        };
        LayoutParams lp=new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        recyclerView.setLayoutParams(lp);
        addView(recyclerView);

        layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        new LinearSnapHelper().attachToRecyclerView(recyclerView);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // The first fully visible row is two above the middle one, which offsets the
                    // two padding rows at the top.
                    selectedIndex = getSelectionIndex();
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                layoutManager.findFirstCompletelyVisibleItemPosition();

                // Top edge of the middle row: for height 500, 250 - 50 = 200.
                int h2 = recyclerView.getHeight() / 2 - recyclerView.getHeight() / 5 / 2;
                for (int i = 0; i < recyclerView.getChildCount(); i++) {
                    View child = recyclerView.getChildAt(i);
                    float y = child.getY();

                    // Fully opaque at the middle slot and fading linearly away from it, never
                    // below 0.3; with h2 = 200, y 100 gives 0.5 and y 0 gives 0.3 after clamping.
                    float alpha = Math.max(1 - Math.abs(y - h2) / h2, 0.3f);
                    child.setAlpha(alpha);
                }
            }
        });

        recyclerView.addOnLayoutChangeListener(new OnLayoutChangeListener() {
            // Initial 0 means the first laid-out nonzero height with an adapter present causes a
            // rebuild.
            public int lastHeight = 0;

            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                if(recyclerView.getAdapter() != null && lastHeight != recyclerView.getHeight()) {
                    lastHeight = recyclerView.getHeight();
                    // Deferred with post so the rebuild happens after the running layout pass.
                    recyclerView.post(() -> {
                        selectedIndex = getSelectionIndex();
                        PlaceAdapter sa = (PlaceAdapter) recyclerView.getAdapter();
                        // Reassigning the current adapter discards the existing rows, so recreated
                        // holders are sized from the new height.
                        recyclerView.setAdapter(sa);

                        // Restores the index captured before the rebuild when it is below the
                        // padded count.
                        if(selectedIndex < sa.getItemCount()) {
                            setSelection(selectedIndex);
                        }
                    });
                }
            }
        });
    }

    public int getSelectionIndex() {
        return layoutManager.findFirstCompletelyVisibleItemPosition();
    }

    /**
     * Replaces any previous adapter with a new PlaceAdapter over the given source.
     */
    public <T> void setData(WheelPickerAfterData.PlaceSource<T> items) {
        recyclerView.setAdapter(new WheelPickerAfterData.PlaceAdapter<T>(items));
    }

    /**
     * Stores the index and scrolls to it as an adapter position, where positions 0 and 1 are
     * padding.
     */
    public void setSelection(int index) {
        selectedIndex = index;
        recyclerView.scrollToPosition(index);
    }

    public class PlaceAdapter<T> extends RecyclerView.Adapter {
        public PlaceSource<T> source;

        public PlaceAdapter(PlaceSource<T> source) {
            this.source = source;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // A fifth of the parent's height when the holder is created; a holder created at
            // height 0 gets a zero-height row.
            int h = parent.getHeight() / 5;

            View view = LayoutInflater.from(parent.getContext()).inflate(source.getItemLayout(), parent, false);
            ViewGroup.LayoutParams lp = view.getLayoutParams();
            lp.height = h;
            view.setLayoutParams(lp);
            return new WheelPickerAfterData.PlaceViewHolder<>(view, source);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            T item = null;
            // Only positions 2 through count - 3 carry data, shifted down by 2; for 4 source items
            // the count is 8 and positions 2 to 5 bind data 0 to 3, while 0, 1, 6 and 7 bind null.
            if(position >= 2 && position <= getItemCount() - 3) {
                item = source.getItem(position - 2);
            } else {
                source.getItemLayout();
            }
            ((WheelPickerAfterData.PlaceViewHolder) holder).bind(item);
        }

        @Override
        public int getItemCount() {
            // по два пустых элемента сверху и снизу списка
            return source.getItemCount() + 4;
        }
    }

    /**
     * Remembers the item last bound and delegates filling the row, null padding rows included, to
     * the source.
     */
    public class PlaceViewHolder<I> extends RecyclerView.ViewHolder {
        public View itemView;
        public PlaceSource<I> source;
        public I item;

        public PlaceViewHolder(View itemView, PlaceSource<I> source) {
            super(itemView);
            this.itemView = itemView;
            this.source = source;
        }

        public void bind(I item) {
            this.item = item;
            source.handleItem(item, itemView);
        }
    }

    /**
     * Padding rows pass a null item to handleItem, and getItemLayout supplies the layout inflated
     * for every row.
     */
    public static interface PlaceSource<I> {
        /**
         * Вернуть количество элементов в списке
         */
        public int getItemCount();

        /**
         * Вернуть элемент списка с индексом position
         */
        public I getItem(int position);

        /**
         * Заполнить представление элемента
         */
        public void handleItem(I item, View container);

        /**
         * Вернуть layout элемента
         */
        public int getItemLayout();
    }
}
