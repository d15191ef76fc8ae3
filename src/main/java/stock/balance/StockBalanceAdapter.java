/*
 * Lists balance rows. Each balance appears as a header line with its date and quantity after, and
 * each movement as a row with the item name, date, quantity with unit and operation type.
 * getItemViewType splits the base item type 3 into movement (3) and header (4), and
 * createItemViewHolder builds the matching holder. Both holders share bind, so binding only
 * delegates. The empty hint shows only while enabled, with no items and no load in progress.
 * Clicks on movement rows go to the optional listener.
 */
package stock.balance;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.leeloostore.R;

import app.ui.service.list.BaseListAdapter;
import app.util.AppUtils;

import app.db.ActiveQuery;

import ru.dalvetix.model.stock.MovementItem;
import ru.dalvetix.model.stock.StockItem;

public class StockBalanceAdapter extends BaseListAdapter<BalanceRow> {

	/**
	 * Set to false to hide the empty-state hint.
	 */
	public boolean enabled = true;

	public BalanceRowClickListener listener = null;

	/**
	 * Supplies the name shown on every movement row and copied into a movement before its click is
	 * reported.
	 */
	public StockItem stockItem;

	public StockBalanceAdapter(Context context, StockItem stockItem, BalanceRowClickListener listener) {
		super(context);
		this.listener = listener;
		this.stockItem = stockItem;
	}

	@Override
	public boolean hasHeader() {
		return enabled && items.size == 0 && !showLoading;
	}

	@Override
	public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
		View view;
		switch (viewType) {
			case 3: {
				view = ActiveQuery.inflate(parent, R.layout.list_item_movement, parent, false);
				return new MovementRowHolder(view);
			}
			case 4: {
				view = ActiveQuery.inflate(parent, R.layout.list_item_movement_header, parent, false);
				return new BalanceHeaderHolder(view);
			}
		}
		return null;
	}

	@Override
	public String getHintText() {
		return context.getString(R.string.store_movement_empty_hint);
	}

	/**
	 * Every holder built for item types extends BalanceRowHolder, which makes this cast hold.
	 */
	@Override
	public void bindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
		((BalanceRowHolder) holder).bind(items.get(position));
	}

	@Override
	public int getItemViewType(int position) {
		int viewType = super.getItemViewType(position);
		// Item rows split into movement rows (3) and balance header rows (4)
		if (viewType == 3) {
			BalanceRow row = items.get(position);
			return row.movement != null ? 3 : 4;
		}
		return viewType;
	}

	/**
	 * Lets bindItemViewHolder bind either row kind without knowing which one it has.
	 */
	public static abstract class BalanceRowHolder extends RecyclerView.ViewHolder {

		public BalanceRowHolder(View itemView) {
			super(itemView);
		}

		public abstract void bind(BalanceRow row);
	}

	public class BalanceHeaderHolder extends BalanceRowHolder {

		public TextView textView;

		public BalanceHeaderHolder(View itemView) {
			super(itemView);

			textView = (TextView) itemView.findViewById(pro.userx.R.id.text);
		}

		@Override
		public void bind(BalanceRow row) {
			CharSequence text = AppUtils.formatShortDate(row.balance.date);
			// With quantityAfter 12, for example, the line reads as the short date, a space, then
			// the balance string formatted with 12.
			text = text + " " + itemView.getContext().getString(R.string.store_movement_balance, row.balance.quantityAfter);
			textView.setText(text);
		}
	}

	public class MovementRowHolder extends BalanceRowHolder {

		public TextView nameView;
		public TextView dateView;
		public TextView movementView;
		public TextView typeView;

		public MovementRowHolder(View rowView) {
			super(rowView);

			nameView = (TextView) rowView.findViewById(R.id.name);
			dateView = (TextView) rowView.findViewById(R.id.date);
			movementView = (TextView) rowView.findViewById(R.id.movement);
			typeView = (TextView) rowView.findViewById(R.id.type);

			if (listener != null) {
				// This listener is replaced on every bind, so it only covers a row that has not
				// been bound yet.
				rowView.setOnClickListener(view -> listener.onBalanceRowClick((BalanceRow) view.getTag()));
			}
		}

		@Override
		public void bind(BalanceRow row) {

			MovementItem movement = row.movement;
			itemView.setTag(row);
			// Clicks copy the adapter's stock name into the movement before the listener is told,
			// which changes the shared movement object.
			itemView.setOnClickListener(view -> {
				if (listener != null) {
					BalanceRow balanceRow = (BalanceRow) itemView.getTag();
					balanceRow.movement.stock_item_name = stockItem.stock_name;
					listener.onBalanceRowClick(balanceRow);
				}
			});
			nameView.setText(stockItem.name);
			dateView.setText(AppUtils.formatDate(movement.date));
			Context context = itemView.getContext();
			MovementItem.OperationType item = MovementItem.OperationType.income;
			// The local lookup by the movement's item id is used only for the unit. If nothing is
			// stored, the quantity shows as a bare number, such as 5.
			StockItem stockItem = (StockItem) ActiveQuery.from(StockItem.class)
					.where("StockItemId=?", movement.stock_item_id).executeSingle();
			if (stockItem == null) {
				movementView.setText(Integer.toString(movement.quantity));
			} else {
				String unit = StockItem.getUnitName(context, stockItem.unit);
				movementView.setText(movement.quantity + " " + unit);
			}

			// Operation types not listed keep the background and type text from the view's
			// previous binding.
			switch (movement.operation_type) {
				case income:
					movementView.setBackgroundResource(R.drawable.bg_stock_replenish);
					typeView.setText(typeView.getContext().getString(R.string.store_movement_type,
							context.getString(R.string.store_session_add_operation_replenish)));
					break;
				case outcome:
					movementView.setBackgroundResource(R.drawable.bg_stock_write_off);
					typeView.setText(typeView.getContext().getString(R.string.store_movement_type,
							context.getString(R.string.store_session_add_operation_outcome)));
					break;
				case outcome_sell:
					movementView.setBackgroundResource(R.drawable.bg_stock_sell);
					typeView.setText(typeView.getContext().getString(R.string.store_movement_type,
							context.getString(R.string.store_session_add_operation_sell)));
					break;
			}
		}
	}

	public interface BalanceRowClickListener {
		void onBalanceRowClick(BalanceRow row);
	}
}
