/*
 * Presents a list as a five-row vertical wheel whose middle row holds the current choice. A
 * RecyclerView fills this FrameLayout, sizes each row to a fifth of its height, snaps a row into
 * the middle slot and draws two lines around that slot. Data comes through an ItemSource given to
 * setData, which TextAdapter wraps with two blank rows before and after so the first and last
 * items can reach the middle. Scroll callbacks fade rows by their distance from the middle and
 * store selectedIndex once scrolling stops, and a layout listener rebuilds the rows when the
 * height changes.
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

public class WheelPicker extends FrameLayout {
    public LinearLayoutManager layoutManager;
    public RecyclerView recyclerView;
    public Paint paint;
    /**
     * Data index of the middle row, set by setSelection, by an idle scroll and after a height
     * change; it stays 0 until one of these runs.
     */
    public int selectedIndex = 0;

    public WheelPicker(Context context) {
        super(context);
        setupViews();
    }

    public WheelPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupViews();
    }

    public WheelPicker(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupViews();
    }

    /**
     * Every constructor calls this, so paint, RecyclerView, layout manager, snap helper and both
     * listeners exist before setData is used.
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
                    // Five equal rows fill the height, so the middle row spans 2h to 3h; with
                    // height 500 and width 300, lines run from x 50 to 250 at y 200 and 300.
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
                    // The two leading padding rows sit above the middle row, so the first fully
                    // visible position already equals the middle row's data index.
                    selectedIndex = getSelectionIndex();
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                layoutManager.findFirstCompletelyVisibleItemPosition();

                // h2 is the top edge of the middle row, half the height minus half a row: 500 / 2
                // - 100 / 2 = 200.
                int h2 = recyclerView.getHeight() / 2 - recyclerView.getHeight() / 5 / 2;
                for (int i = 0; i < recyclerView.getChildCount(); i++) {
                    View child = recyclerView.getChildAt(i);
                    float y = child.getY();

                    // Opacity falls linearly with distance from the middle slot and is clamped at
                    // 0.3; with h2 = 200 a row at y 200 gets 1, one at y 100 gets 0.5, and one at
                    // y 0 would get 0 but shows at 0.3.
                    float alpha = Math.max(1 - Math.abs(y - h2) / h2, 0.3f);
                    child.setAlpha(alpha);
                }
            }
        });

        recyclerView.addOnLayoutChangeListener(new OnLayoutChangeListener() {
            // Starts at 0, so the first layout with a nonzero height and an adapter set triggers
            // the rebuild below.
            public int lastHeight = 0;

            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                if(recyclerView.getAdapter() != null && lastHeight != recyclerView.getHeight()) {
                    lastHeight = recyclerView.getHeight();
                    // Posting moves the rebuild out of the layout callback so it runs after the
                    // current layout pass.
                    recyclerView.post(() -> {
                        selectedIndex = getSelectionIndex();
                        TextAdapter sa = (TextAdapter) recyclerView.getAdapter();
                        // Setting the same adapter again drops the current rows, so new holders
                        // take their height from the current RecyclerView height.
                        recyclerView.setAdapter(sa);

                        // The saved index is restored only while it is below the padded item
                        // count.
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
     * Each call builds a new TextAdapter; the height-change rebuild only runs once an adapter is
     * present.
     */
    public <T> void setData(WheelPicker.ItemSource<T> items) {
        recyclerView.setAdapter(new TextAdapter<T>(items));
    }

    /**
     * The index is stored and passed unchanged to scrollToPosition as an adapter position, which
     * counts the two leading padding rows.
     */
    public void setSelection(int index) {
        selectedIndex = index;
        recyclerView.scrollToPosition(index);
    }

    public class TextAdapter<T> extends RecyclerView.Adapter {
        public ItemSource<T> source;

        public TextAdapter(ItemSource<T> source) {
            this.source = source;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Row height is a fifth of the RecyclerView's height at creation time, so rows created
            // before it has a height get height 0.
            int h = parent.getHeight() / 5;

            View view = LayoutInflater.from(parent.getContext()).inflate(source.getItemLayout(), parent, false);
            ViewGroup.LayoutParams lp = view.getLayoutParams();
            lp.height = h;
            view.setLayoutParams(lp);
            return new TextViewHolder<>(view, source);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            T item = null;

            // Positions 0, 1 and the last two are padding and bind null; with 3 source items the
            // count is 7, positions 2 to 4 map to data indexes 0 to 2, and 5 and 6 get null.
            if(position >= 2 && position <= getItemCount() - 3) {
                item = source.getItem(position - 2);
            }

            ((TextViewHolder) holder).bind(item);
        }

        @Override
        public int getItemCount() {
            // по два пустых элемента сверху и снизу списка
            return source.getItemCount() + 4;
        }
    }

    /**
     * Keeps the bound item and hands each bind, including the null padding rows, to the source's
     * handleItem with the inflated view.
     */
    public class TextViewHolder<I> extends RecyclerView.ViewHolder {
        public View itemView;
        public ItemSource<I> source;
        public I item;

        public TextViewHolder(View itemView, ItemSource<I> source) {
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
     * handleItem must accept a null item because padding rows bind null, and the layout from
     * getItemLayout is inflated for every row, padding included.
     */
    public static interface ItemSource<I> {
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
