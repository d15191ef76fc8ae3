/*
 * Adapter for the legend under a stock movement ring chart. Each row shows a colour swatch, the
 * item name, its share in percent and its amount in the master's currency. Percentages come from a
 * separate list that is read by the same position as the items. When the list is empty and nothing
 * is loading, the base adapter shows a hint header instead.
 */
package app.report.stock;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.leeloostore.R;

import java.util.ArrayList;

import app.ui.service.list.BaseListAdapter;
import app.util.AppUtils;

import ru.dalvetix.model.GlobalData;
import ru.dalvetix.model.stock.MovementItem;
import ru.dalvetix.view.RingChart;

public class MovementLegendAdapter extends BaseListAdapter<MovementItem> {
    /**
     * Must be as long as the item list and in the same order, since bind reads it by position.
     */
    public ArrayList<Integer> percents;
    public boolean showEmptyHint = true;

    @Override
    public LegendViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.list_item_outcome_legend,
                parent,
                false
        );
        return new LegendViewHolder(view);
    }

    @Override
    public void bindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        LegendViewHolder legendViewHolder = (LegendViewHolder) holder;
        MovementItem item = items.get(position);

        // Colour is picked from the name and position, presumably to match the slice colour drawn
        // by RingChart.
        legendViewHolder.legendColor.setBackgroundColor(
                RingChart.colorFor(item.stock_item_name, position)
        );

        // Commas in the name become line breaks, so "Shampoo, 250 ml" shows on two lines.
        legendViewHolder.nameView.setText(item.stock_item_name.replace(',', '\n'));
        legendViewHolder.percentView.setText(String.valueOf(percents.get(position)) + "%");
        // total_price is held in minor units; movePointLeft(2) turns 12345 into 123.45 before
        // formatting.
        legendViewHolder.amountView.setText(AppUtils.formatPrice(item.total_price.movePointLeft(2), GlobalData.getInstance().getMaster().currency));
    }

    @Override
    public boolean hasHeader() {
        // The hint header appears only for an empty list after loading ends, and can be turned off
        // with showEmptyHint.
        return showEmptyHint && items.size == 0 && !showLoading;
    }

    @Override
    public String getHintText() {
        return context.getString(R.string.store_movement_empty_hint);

    }

    public MovementLegendAdapter(
            Context context,
            ArrayList<Integer> percents,
            MovementLegendAdapter.LegendListener listener
    ) {
        super(context);
        this.percents = percents;
    }

    public class LegendViewHolder extends RecyclerView.ViewHolder {
        public View legendColor;
        public TextView nameView;
        public TextView percentView;
        public TextView amountView;

        public LegendViewHolder(View itemView) {
            super(itemView);
            legendColor = itemView.findViewById(R.id.legend_color);
            nameView = (TextView) itemView.findViewById(R.id.name);
            percentView = (TextView) itemView.findViewById(R.id.percent);
            amountView = (TextView) itemView.findViewById(R.id.amount);
        }
    }

    public interface LegendListener {

    }
}
