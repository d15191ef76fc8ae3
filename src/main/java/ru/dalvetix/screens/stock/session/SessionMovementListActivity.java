/*
 * Shows the stock movements attached to one calendar event and lets the user edit, delete or add
 * them, but only while online. The caller passes the movements, the event id and a flag that
 * triggers addStock at start. onCreate looks up the event locally and closes if it is missing,
 * then fills a paged list sorted newest first. A tapped movement opens
 * StockSessionOperationActivity with request 3952, and its result either deletes that movement on
 * the server or saves the edit. A StockSelectionActivity result opens the same screen with request
 * 9350, and that result is posted as a new movement tied to the event. Server replies go to the
 * movement callbacks, which receive this activity, and setResultMovements packs the current list
 * for the caller.
 */
package ru.dalvetix.screens.stock.session;

import app.storage.SalonUtils;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.DividerItemDecoration;

import com.leeloostore.R;

import java.util.ArrayList;
import java.util.List;

import app.api.ApiProvider;
import app.api.callbacks.MovementDeleteCallback;
import app.api.callbacks.RequestManager;
import app.salon.ui.BaseActivity;
import stock.movement.MovementListAdapter;
import app.stock.session.movement.ItemActionRunnable;
import app.stock.session.movement.MovementAddCallback;
import app.stock.session.movement.MovementRemoveCallback;
import app.stock.session.movement.MovementSaveCallback;
import app.stock.session.movement.SessionOperationChoiceListener;
import app.stock.session.movement.SessionRefreshRunnable;
import app.ui.service.list.AdapterListObserver;
import app.util.AppUtils;
import app.util.PagedList;

import ru.dalvetix.api.SalonsAPI;
import ru.dalvetix.model.Event;
import ru.dalvetix.model.stock.MovementItem;
import ru.dalvetix.model.stock.StockItem;
import ru.dalvetix.view.WrapContentLinearLayoutManager;

public class SessionMovementListActivity extends BaseActivity
{

    /**
     * The movement list's click listener. A tap on a movement runs handleItem (through
     * ItemActionRunnable) only while online.
     */
    public interface MovementItemHandler extends MovementListAdapter.OnMovementClickListener {
        void handleItem(MovementItem item);
    }

    public RecyclerView list;

    public static final String
            EXTRA_MOVEMENTS     = "SessionMovementListActivity.EXTRA_MOVEMENTS",
            EXTRA_EVENT_ID      = "SessionMovementListActivity.EXTRA_EVENT_ID",
            EXTRA_CREATE_FROM_START = "SessionMovementListActivity.EXTRA_CREATE_FROM_START";

    /**
     * The paged list behind the adapter; setResultMovements copies its entries into the activity
     * result.
     */
    public PagedList<MovementItem> movementAdapter;

    /**
     * The 9350 result uses it to stamp new movements with its end time, customer and id.
     */
    public Event event;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setActionBarTitle(getString(R.string.store_session_edit_movement));
        setContentView(R.layout.fragment_stock_movements);

        list = (RecyclerView)findViewById(R.id.list);

        // A missing id extra looks up id 0; if no event is found, the screen finishes before any
        // view setup.
        event = SalonUtils.getEventById(getIntent().getIntExtra(EXTRA_EVENT_ID, 0));

        if(event == null) {
            finish();
            return;
        }

        WrapContentLinearLayoutManager layoutManager = new WrapContentLinearLayoutManager(this,
                RecyclerView.VERTICAL, false);
        list.setLayoutManager(layoutManager);
        list.addItemDecoration(new DividerItemDecoration(this,
                DividerItemDecoration.VERTICAL));

        MovementListAdapter adapter = new MovementListAdapter(this, new MovementItemHandler() {
            @Override
            public void onMovementClick(MovementItem item) {
                BaseActivity activity = SessionMovementListActivity.this;
                ItemActionRunnable action = new ItemActionRunnable(this, item);

                // changes are only allowed while online
                if(activity.isOnline()) {
                    action.run();
                } else {
                    AppUtils.showToast(activity, R.string.available_online_only);
                }
            }

            // Opens the operation screen for the tapped movement with no stock item. Request code
            // 3952 must match the first branch of onActivityResult.
            public void handleItem(MovementItem item) { 	StockSessionOperationActivity.start(SessionMovementListActivity.this, null, item.operation_type, item, 3952); }
        });

        AdapterListObserver listObserver = new AdapterListObserver(adapter) {
            @Override
            public boolean areItemsTheSame(Object old, Object item) {
                return ((MovementItem)old).equals((MovementItem)item);
            }

            @Override
            public boolean areContentsTheSame(Object old, Object item) {
                MovementItem oldItem = (MovementItem)old, newItem = (MovementItem)item;

                // Only ids are compared, so two versions of a movement with the same id count as
                // equal content.
                return oldItem.id == newItem.id;
            }

            @Override
            public int compare(Object o1, Object o2) {
                MovementItem mi1 = (MovementItem)o1, mi2 = (MovementItem)o2;
                int result;

                // Equal ids tie. Otherwise the later datetime comes first when both have one: for
                // 10:00 against 12:00, mi2.compareTo(mi1) is positive, so 12:00 sorts ahead. If
                // either datetime is null, created_at decides in the same descending way.
                if(mi1.id == mi2.id) {
                    result = 0;
                } else if(mi1.datetime != null && mi2.datetime != null) {
                    result = mi2.datetime.compareTo(mi1.datetime);
                } else {
                    result = mi2.created_at.compareTo(mi1.created_at);
                }

                return result;
            }
        };

        adapter.items = movementAdapter = new PagedList<>(MovementItem.class, listObserver);
        list.setAdapter(adapter);
        movementAdapter.setData(getIntent().getParcelableArrayListExtra(EXTRA_MOVEMENTS));

        // Posting to the list's queue runs addStock after onCreate has returned instead of during
        // it.
        if(getIntent().getBooleanExtra(EXTRA_CREATE_FROM_START, false)) {
            list.post(this::addStock);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }

        // The home case also falls through to this check. The add item runs the same online-gated
        // action as addStock.
        if(item.getItemId() == R.id.action_add_stock) {
            SessionRefreshRunnable action = new SessionRefreshRunnable(this);

            if(isOnline()) {
                action.run();
            } else {
                AppUtils.showToast(this, R.string.available_online_only);
            }
        }

        return super.onOptionsItemSelected(item);
    }

    public final void addStock() {
        SessionRefreshRunnable action = new SessionRefreshRunnable(SessionMovementListActivity.this);

        if(isOnline()) {
            action.run();
        } else {
            AppUtils.showToast(this, R.string.available_online_only);
        }
    }

    /**
     * Stamps every movement with the event id before packing it, and this changes the caller's own
     * objects in place.
     */
    public static void startWithMovements(Fragment fragment, ArrayList<MovementItem> movements,
                                          int event_id, boolean runAddStock, int request) {
        Intent intent = new Intent(fragment.getActivity(), SessionMovementListActivity.class);

        // set event id
        for(MovementItem item : movements) {
            item.calendar_event_id = event_id;
        }

        intent.putExtra(EXTRA_MOVEMENTS, movements);
        intent.putExtra(EXTRA_EVENT_ID, event_id);
        intent.putExtra(EXTRA_CREATE_FROM_START, runAddStock);
        fragment.startActivityForResult(intent, request);
    }

    /**
     * Returns a new empty list when the intent has no movements extra, so callers get a list in
     * that case.
     */
    public static List<MovementItem> getMovements(Intent intent) {
        if(intent.hasExtra(EXTRA_MOVEMENTS)) {
            return intent.getParcelableArrayListExtra(EXTRA_MOVEMENTS);
        } else {
            return new ArrayList<>();
        }
    }

    /**
     * Offers two choices, sell and then outcome; SessionOperationChoiceListener receives the
     * tapped index in that order.
     */
    public void showOperationDialog() {
        String[] items = new String[] {
                getString(R.string.store_session_add_operation_sell),
                getString(R.string.store_session_add_operation_outcome)
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.store_session_add_operation);
        builder.setItems(items, new SessionOperationChoiceListener(this));

        builder.create().show();
    }

    /**
     * Copies entries from index 0 to size minus 1, in the list's sorted order. setResult only
     * stores the intent; the caller receives it once this screen finishes.
     */
    public static void setResultMovements(SessionMovementListActivity activity) {
        Intent intent = new Intent();
        ArrayList<MovementItem> items = new ArrayList<>();

        for(int i = 0; i < activity.movementAdapter.size; i++) {
            items.add(activity.movementAdapter.get(i));
        }

        intent.putExtra(EXTRA_MOVEMENTS, items);
        activity.setResult(RESULT_OK, intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Edit result: the operation screen's EXTRA_REMOVED extra selects a server delete by
        // movement id; otherwise putMovement sends the edited movement.
        if(resultCode == RESULT_OK && requestCode == 3952) {
            MovementItem movement = StockSessionOperationActivity.getMovement(data);

            if(data.hasExtra("StockOperationActivity.EXTRA_REMOVED")) {
                RequestManager manager = RequestManager.getInstance();
                int movementId = movement.id;
                MovementRemoveCallback callback = new MovementRemoveCallback(this, movement);
                SalonsAPI api = ApiProvider.getApi();

                AppUtils.showProgress(false);

                MovementDeleteCallback deleteCallback = new MovementDeleteCallback(manager, movementId, callback);
                api.deleteMovement(movementId, manager.getSessionKey(), deleteCallback);
            } else {
                RequestManager.getInstance().putMovement(movement, new MovementAddCallback(this));
            }
        }

        // Create result: before posting, the movement takes the event's end time, customer and id,
        // so new movements always belong to this event.
        if(resultCode == RESULT_OK && requestCode == 9350) {
            MovementItem movement = StockSessionOperationActivity.getMovement(data);
            movement.datetime = event.getEndTime();
            movement.customer_id = event.customer_id;
            movement.calendar_event_id = event.id;

            RequestManager.getInstance().postStockMovement(movement.operation_type, movement.stock_item_id,
                    movement.quantity, movement.total_price, movement.description, null, null,
                    movement.calendar_event_id, new MovementSaveCallback(this));
        }

        // Selection result: the operation type, decoded from its ordinal, and the chosen item open
        // the operation screen for a new movement under request 9350, whose result is handled by
        // the branch above.
        if(requestCode == StockSelectionActivity.REQUEST_SELECT_STOCK && resultCode == RESULT_OK) {
            MovementItem.OperationType type = StockSelectionActivity.getOperationType(data);
            StockItem stockItem = data.getParcelableExtra(StockSelectionActivity.EXTRA_STOCK_ITEM);

            StockSessionOperationActivity.start(this, stockItem, type, null,
                    9350);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.add_stock_item, menu);
        return super.onCreateOptionsMenu(menu);
    }
}
