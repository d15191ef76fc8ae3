/*
 * Renders StockRow entries as either item rows, showing the item name with its quantity and unit,
 * or stock header rows, showing only the stock name with extra top padding and a tinted
 * background. Each bound row is stored as the root view's tag, and the click handler set up in
 * StockViewHolder reads that tag and passes the row to clickListener. The showAdvancedHint flag
 * picks both the hint layout and the hint text, and the header is shown only while the list is
 * empty and not loading.
 */
package app.stock.remains;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.leeloostore.R;

import app.ui.service.list.BaseListAdapter;
import app.util.AppUtils;

import app.db.ActiveQuery;

public class StockRemainsAdapter extends BaseListAdapter<StockRow> {



    public boolean showAdvancedHint = false;

    @Override
    public void bindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        StockViewHolder viewHolder = (StockViewHolder) holder;
        StockRow stockRow = this.items.get(position);

        if (viewHolder == null) {
            throw null;
        }
        // Rows with no stockItem are headers. Views are recycled between both kinds, so each
        // branch sets padding, count visibility and background explicitly; leaving one out would
        // let a header's padding or a hidden count carry over into a reused item view.
        if (stockRow.stockItem != null) {
            viewHolder.nameView.setText(stockRow.stockItem.name);
            int count = stockRow.stockItem.quantity;
            String unitLabel = stockRow.stockItem.getUnitLabel(viewHolder.itemView.getContext());
            StringBuilder b = new StringBuilder();
            b.append(count);
            b.append(" ");
            b.append(unitLabel);
            // Quantity and unit label are joined by one space, for example quantity 5 with label
            // kg gives "5 kg".
            viewHolder.countView.setText(b.toString());
            viewHolder.countView.setVisibility(View.VISIBLE);
            viewHolder.rootView.setBackground(new ColorDrawable(Color.WHITE));
            viewHolder.nameView.setPadding(0, 0, 0, 0);
        } else {
            // Stock header row
            viewHolder.nameView.setPadding(0, this.paddingPx, 0, 0);
            viewHolder.nameView.setText(stockRow.stock.name);
            viewHolder.countView.setVisibility(View.GONE);
            viewHolder.rootView.setBackground(new ColorDrawable(-986894));
        }
        // Read back by the holder's click handler, so a recycled view reports the row it was last
        // bound to.
        viewHolder.rootView.setTag(stockRow);
    }

    @Override
    public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View v = ActiveQuery.inflate(parent, R.layout.list_item_stock, parent, false);
        return new StockViewHolder(v);
    }

    public ItemClickListener clickListener;

    /**
     * Top padding applied to header rows, 16dp converted to pixels in both constructors.
     */
    public int paddingPx;

    public interface ItemClickListener {
        void onItemClick(StockRow stockRow);


    }

    public class StockViewHolder extends RecyclerView.ViewHolder {

        public TextView countView;
        public TextView nameView; public View rootView;


        public StockViewHolder(View view) {
            super(view);
            this.nameView = (TextView) view.findViewById(R.id.name);
            this.countView = (TextView) view.findViewById(R.id.count);
            // The row is taken from the tag at click time rather than captured here, and nothing
            // is called if no row is tagged or no listener is set.
            view.setOnClickListener(clickedView -> {
                StockRow stockRow = (StockRow) clickedView.getTag();
                if (stockRow != null && clickListener != null) {
                    clickListener.onItemClick(stockRow);
                }
            });
            this.rootView = view;
        }
    }

    public StockRemainsAdapter(Context context) {
        super(context);
        this.paddingPx = (int) AppUtils.dpToPx(16.0f, context);
    }

    public StockRemainsAdapter(Context context, boolean showAdvancedHint) {
        super(context);
        this.showAdvancedHint = showAdvancedHint;
        this.paddingPx = (int) AppUtils.dpToPx(16.0f, context);
    }

    @Override
    public RecyclerView.ViewHolder createHintViewHolder(ViewGroup parent) {
        if (this.showAdvancedHint) {
            View child = LayoutInflater.from(this.context).inflate(R.layout.list_item_stock_text_hint, parent, false);
            // The advanced hint fills the list's height, and its start button reports a null row,
            // which the fragment's listener handles by opening the create screen.
            child.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
            ((TextView) child.findViewById(R.id.stock_start)).setOnClickListener(v -> this.clickListener.onItemClick(null));
            return new HintViewHolder(child);
        }
        return super.createHintViewHolder(parent);
    }

    @Override
    public String getHintText() {
        if (this.showAdvancedHint) {
            return this.context.getString(R.string.store_empty_hint_advanced);
        }
        return this.context.getString(R.string.store_empty_hint);
    }

    @Override
    public boolean hasHeader() {
        return this.items.size == 0 && !this.showLoading;
    }
}
