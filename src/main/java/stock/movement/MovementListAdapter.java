/*
 * Lists stock movements as rows showing item name, date, quantity with unit and operation type,
 * plus an empty-state hint. bindItemViewHolder stores the movement in the row's tag. That lets the
 * click listener, set once when the holder is created, report whichever movement is bound at the
 * moment of the click. The hint shows only while enabled, with an empty list and nothing loading.
 */
package stock.movement;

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

public class MovementListAdapter extends BaseListAdapter<MovementItem> {

	/**
	 * This is read when each holder is created, so changing it later only affects holders made
	 * afterwards.
	 */
	public OnMovementClickListener listener;

	public MovementListAdapter(Context context, OnMovementClickListener listener) {
		super(context);
		this.listener = listener;
	}

	/**
	 * Set to false to hide the empty-state hint.
	 */
	public boolean emptyHintEnabled = true;

	@Override
	public boolean hasHeader() {
		return emptyHintEnabled && items.size == 0 && !showLoading;
	}

	@Override
	public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
		// One layout and one holder serve every item view type.
		View view = ActiveQuery.inflate(parent, R.layout.list_item_movement, parent, false);
		return new MovementViewHolder(view);
	}

	@Override
	public String getHintText() {
		return context.getString(R.string.store_movement_empty_hint);
	}

	@Override
	public void bindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
		MovementViewHolder movementHolder = (MovementViewHolder) holder;

		MovementItem movement = items.get(position);
		// The click listener reads this tag, so it has to be reset on each bind as holders are
		// recycled.
		movementHolder.rowView.setTag(movement);
		movementHolder.nameView.setText(movement.stock_item_name);
		movementHolder.dateView.setText(AppUtils.formatDate(movement.date));
		Context context = movementHolder.rowView.getContext();
		MovementItem.OperationType item = MovementItem.OperationType.income;
		// The unit comes from the locally stored stock item. Without one, the quantity shows as a
		// bare number, such as 5 instead of 5 and a unit name.
		StockItem stockItem = (StockItem) ActiveQuery.from(StockItem.class)
				.where("StockItemId=?", movement.stock_item_id).executeSingle();
		if (stockItem == null) {
			movementHolder.movementView.setText(Integer.toString(movement.quantity));
		} else {
			String unit = StockItem.getUnitName(context, stockItem.unit);
			movementHolder.movementView.setText(movement.quantity + " " + unit);
		}

		// Other operation types keep the background and type text left by the previous binding.
		switch (movement.operation_type) {
			case income:
				movementHolder.movementView.setBackgroundResource(R.drawable.bg_stock_replenish);
				movementHolder.typeView.setText(movementHolder.typeView.getContext().getString(R.string.store_movement_type,
						context.getString(R.string.store_session_add_operation_replenish)));
				break;
			case outcome:
				movementHolder.movementView.setBackgroundResource(R.drawable.bg_stock_write_off);
				movementHolder.typeView.setText(movementHolder.typeView.getContext().getString(R.string.store_movement_type,
						context.getString(R.string.store_session_add_operation_outcome)));
				break;
			case outcome_sell:
				movementHolder.movementView.setBackgroundResource(R.drawable.bg_stock_sell);
				movementHolder.typeView.setText(movementHolder.typeView.getContext().getString(R.string.store_movement_type,
						context.getString(R.string.store_session_add_operation_sell)));
				break;
		}
	}

	public class MovementViewHolder extends RecyclerView.ViewHolder {

		public TextView nameView;
		public TextView dateView;
		public TextView movementView;
		public TextView typeView;
		public View rowView;

		public MovementViewHolder(View rowView) {
			super(rowView);

			nameView = (TextView) rowView.findViewById(R.id.name);
			dateView = (TextView) rowView.findViewById(R.id.date);
			movementView = (TextView) rowView.findViewById(R.id.movement);
			typeView = (TextView) rowView.findViewById(R.id.type);

			this.rowView = rowView;
			// A row stays unclickable when no listener was set at the time it was created.
			if (listener != null) {
				rowView.setOnClickListener(view -> listener.onMovementClick(
						(MovementItem) view.getTag()
				));
			}
		}
	}

	public interface OnMovementClickListener {
		void onMovementClick(MovementItem movementItem);
	}
}
