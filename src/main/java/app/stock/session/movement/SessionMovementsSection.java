/*
 * Shows and saves the stock movements attached to one event inside a fragment. pendingMovements
 * holds items not yet sent to the server, rendered as tappable rows by showMovements and posted
 * one at a time by saveMovements, which stamps each with the event's date, customer and id.
 * eventMovements holds movements already on the event and is filled by updateSection, which picks
 * one of three layouts: everything hidden, a new-event layout whose action opens a sell-or-outcome
 * choice dialog, or an existing-event layout whose action opens the movement list screen. The
 * fragment, event and the view fields must be set before showMovements or updateSection runs.
 */
package app.stock.session.movement;

import app.storage.SalonUtils;

import android.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.leeloostore.R;

import java.util.ArrayList;
import java.util.Iterator;

import app.api.callbacks.RequestManager;
import app.client.ui.SessionEditFragment;
import app.util.AppUtils;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import ru.dalvetix.model.Event;
import ru.dalvetix.model.stock.MovementItem;
import ru.dalvetix.screens.stock.session.SessionMovementListActivity;
import ru.dalvetix.screens.stock.session.StockSessionOperationActivity;

public class SessionMovementsSection  {
    public Fragment fragment;
    public Event event;
    /**
     * Saved head first by saveMovements; a failed item goes back to index 0.
     */
    public ArrayList<MovementItem> pendingMovements = new ArrayList<>();
    /**
     * Filled from the event by updateSection and passed whole to the movement list screen.
     */
    public ArrayList<MovementItem> eventMovements = new ArrayList<>();
    public TextView actionText;
    public ViewGroup sectionLayout;
    public ViewGroup movementsLayout;
    public View newEventView;
    public View footerView;

    /**
     * Two items match when their id fields compare equal with ==; no other field is considered.
     */
    public static boolean hasSameId(MovementItem stockMovementItem, MovementItem otherItem) {
        return otherItem.id == stockMovementItem.id;
    }

    public final void showMovements() {
        // One listener serves every row; each row's tag carries its movement, which is opened for
        // editing with the edit request code.
        View.OnClickListener itemClickListener = new View.OnClickListener() {
            public void onClick(View view) {
                MovementItem stockMovementItem = (MovementItem) view.getTag();
                StockSessionOperationActivity.start(SessionMovementsSection.this.fragment, null, stockMovementItem.operation_type, stockMovementItem, SessionEditFragment.REQUEST_MOVEMENT_EDIT);
            }
        };
        // Rows are rebuilt from scratch each call, so repeated calls never duplicate them.
        this.movementsLayout.removeAllViews();
        StringBuilder sb = new StringBuilder();
        Iterator<MovementItem> it = this.pendingMovements.iterator();
        while (it.hasNext()) {
            MovementItem stockMovementItem = it.next();
            sb.setLength(0);
            // outcome gets the write-off label, outcome_sell the sell label, and any other
            // operation type the replenish label.
            switch (stockMovementItem.operation_type) {
                case outcome:
                    sb.append(this.fragment.getString(R.string.store_details_write_off));
                    break;
                case outcome_sell:
                    sb.append(this.fragment.getString(R.string.store_details_sell));
                    break;
                default:
                    sb.append(this.fragment.getString(R.string.store_details_replenish));
                    break;
            }
            // The row text is label, quantity and item name separated by spaces, for example the
            // sell label followed by " 2 " and the item name.
            sb.append(" ").append(stockMovementItem.quantity).append(" ").append(stockMovementItem.stock_item_name);
            View rowView = LayoutInflater.from(this.fragment.getActivity()).inflate(R.layout.list_item_sms_notification, this.movementsLayout, false);
            ((TextView) rowView.findViewById(R.id.notification_name)).setText(sb.toString());
            rowView.setTag(stockMovementItem);
            rowView.setOnClickListener(itemClickListener);
            // Inserting at index 0 reverses the list on screen: pending items A, B, C appear as C,
            // B, A.
            this.movementsLayout.addView(rowView, 0);
        }
    }

    // saves the pending movements one after another, then runs the runnable
    public void saveMovements(Event calendarEvent, Runnable runnable) {
        // The runnable is required non-null; with nothing pending it runs at once and no request
        // is made.
        if (this.pendingMovements.isEmpty()) {
            runnable.run();
            return;
        }
        // Each call takes the head off the list and recurses from the success callback, so
        // requests never overlap. A failed item is put back at the head, and the remaining ones
        // stay pending.
        final MovementItem stockMovementItem = this.pendingMovements.remove(0);
        // Stamping the event's date, customer and id before posting ties each movement to this
        // event on the server.
        stockMovementItem.datetime = calendarEvent.date;
        stockMovementItem.customer_id = calendarEvent.customer_id;
        stockMovementItem.calendar_event_id = calendarEvent.id;
        final Event event = calendarEvent;
        final Runnable runnable2 = runnable;
        RequestManager.getInstance().postStockMovement(stockMovementItem.operation_type, stockMovementItem.stock_item_id, stockMovementItem.quantity, stockMovementItem.total_price, stockMovementItem.description, null, null, Integer.valueOf(stockMovementItem.calendar_event_id), new Callback<MovementItem>() {
            public void success(MovementItem stockMovementItem, Response response) {
                // The server's returned item is not kept; success only moves on to the next head,
                // so the runnable runs once the list is empty.
                SessionMovementsSection.this.saveMovements(event, runnable2);
            }

            public void failure(RetrofitError retrofitError) {
                SessionMovementsSection.this.pendingMovements.add(0, stockMovementItem);
                // The runnable runs on failure too, so a caller can tell success from failure only
                // by whether pendingMovements is empty afterwards.
                runnable2.run();
            }
        });
    }

    public void updateSection(boolean enabled) {
        this.fragment.getActivity();
        // Without the feature or when disabled, all four views are hidden and no click listener is
        // set.
        if (!SalonUtils.isFeatureAvailable() || !enabled) {
            this.footerView.setVisibility(View.GONE);
            this.newEventView.setVisibility(View.GONE);
            this.sectionLayout.setVisibility(View.GONE);
            this.actionText.setVisibility(View.GONE);
        } else if (this.event == null || this.event.id == 0) {
            this.sectionLayout.setVisibility(View.VISIBLE);
            this.newEventView.setVisibility(View.VISIBLE);
            this.footerView.setVisibility(View.VISIBLE);
            this.actionText.setVisibility(View.VISIBLE);
            this.actionText.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    // The order matters: index 0 is sell and index 1 is outcome, matching how the
                    // dialog listener maps the clicked index.
                    String[] operationLabels = new String[]{SessionMovementsSection.this.fragment.getString(R.string.store_session_add_operation_sell), SessionMovementsSection.this.fragment.getString(R.string.store_session_add_operation_outcome)};
                    AlertDialog.Builder builder = new AlertDialog.Builder(SessionMovementsSection.this.fragment.getContext());
                    builder.setTitle(R.string.store_session_add_operation);
                    builder.setItems(operationLabels, new SessionOperationDialogListener(SessionMovementsSection.this));
                    builder.create().show();
                }
            });
        } else {
            ArrayList stockMovements;
            // Event movements are copied in only when the event has a list, so a null list leaves
            // eventMovements as it was.
            if (this.event.stock_movements != null) {
                stockMovements = this.event.stock_movements;
            } else {
                stockMovements = null;
            }
            if (stockMovements != null) {
                this.eventMovements.addAll(stockMovements);
            }
            this.sectionLayout.setVisibility(View.VISIBLE);
            this.newEventView.setVisibility(View.GONE);
            this.footerView.setVisibility(View.VISIBLE);
            this.actionText.setVisibility(View.VISIBLE);
            // The label reads as add when the event has no movements and as edit otherwise.
            this.actionText.setText(this.eventMovements.isEmpty() ? R.string.store_session_add : R.string.store_session_edit_movement);
            AppUtils.setRightDrawable(this.actionText, R.drawable.ic_disclosure);
            this.actionText.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    // The emptiness flag and event id travel with the list so the opened screen
                    // knows which event it edits and whether it starts empty.
                    SessionMovementListActivity.startWithMovements(SessionMovementsSection.this.fragment, SessionMovementsSection.this.eventMovements, SessionMovementsSection.this.event.id, SessionMovementsSection.this.eventMovements.isEmpty(), SessionEditFragment.REQUEST_MOVEMENT_LIST);
                }
            });
        }
    }
}
