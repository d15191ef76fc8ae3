/*
 * Shows services in a list with a checkbox per row, a formatted duration, and a price that is
 * replaced by a discount price when one is known for the service. Check state lives in
 * checkedStates, one Boolean per item at the same index. The constructors fill it with true for
 * each EventService and false otherwise. getView draws rows from that state, onItemClick flips it
 * when the adapter is registered as the ListView's item-click listener, and getCheckedServices
 * reads it back in list order.
 */
package app.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.leeloostore.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.util.AppUtils;

import ru.dalvetix.SalonApp;
import ru.dalvetix.model.Discount;
import ru.dalvetix.model.EventService;
import ru.dalvetix.model.GlobalData;
import ru.dalvetix.model.IService;

/**
 * Список услуг с отметками выбора и ценами с учётом скидок
 */
public class CheckableServiceListAdapter extends ArrayAdapter<IService> implements AdapterView.OnItemClickListener {

    public Context context;
    public int itemLayoutRes;
    public View currentView;
    /**
     * Looked up in getView by item.getServiceId(). An item with no entry shows its full price.
     */
    public HashMap<Integer, Discount> discountsByService = new HashMap<Integer, Discount>();

    /**
     * Parallel to the adapter's items by index. Only the constructors add entries, so getView,
     * onItemClick and getCheckedServices rely on the item list keeping the size it had at
     * construction.
     */
    public ArrayList<Boolean> checkedStates;

    public CheckableServiceListAdapter(Context context, int itemLayoutRes, List<IService> items) {
        super(context, R.layout.list_item_service, items);
        this.checkedStates = new ArrayList<Boolean>(items.size());
        this.context = context;
        this.itemLayoutRes = itemLayoutRes;
        for (IService item : items)
            this.checkedStates.add( EventService.class.isInstance(item) );
    }

    public CheckableServiceListAdapter(Context context, int itemLayoutRes, List<IService> items, Map<Integer, Discount> discounts) {
        super(context, R.layout.list_item_service, items);

        this.discountsByService.clear();
        // Copies the caller's entries into this adapter's own map, so later changes to the
        // caller's map don't reach it.
        this.discountsByService.putAll(discounts);
        this.checkedStates = new ArrayList<Boolean>(items.size());
        this.context = context;
        this.itemLayoutRes = itemLayoutRes;
        for (IService item : items)
            this.checkedStates.add( EventService.class.isInstance(item) );
    }

    /**
     * In master mode every price uses the master's own currency name from GlobalData; otherwise
     * each service supplies its own currency name.
     */
    public final String getPriceLabel(IService service) {
        String priceLabel;
        if(((SalonApp) context.getApplicationContext()).isMaster()){
            priceLabel = GlobalData.getInstance().getMaster().currency.name;
        }else {
            priceLabel = service.getCurrencyName();
        }
        return priceLabel;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;

        // currentView tracks the most recently drawn or clicked row view.
        currentView = view;
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(itemLayoutRes, parent, false);
            currentView = view;
        }

        IService item = getItem(position);

        ((TextView)view.findViewById(R.id.item_service_name)).setText(item.getName());
        CheckBox checkBox = (CheckBox) view.findViewById(R.id.checkBox);
        checkBox.setChecked(checkedStates.get(position));

        TextView strTime = ((TextView) view.findViewById(R.id.service_view_subtitle_time));
        strTime.setText(AppUtils.formatTime(item.getDuration()) + " ");
        TextView strCost = ((TextView) view.findViewById(R.id.service_view_subtitle_cost));

        // Keyed by service id. For a service with id 5 and an entry whose price is 800, the cost
        // line shows 800 formatted with the currency label inside the action_service_price string
        // instead of item.getPrice().
        Discount di = discountsByService.get(item.getServiceId());
        if (di == null) {
            String strMaxCost = AppUtils.formatPrice(context, item.getPrice(), getPriceLabel(item));
            strCost.setText(strMaxCost);
        } else {
            String discountCost = AppUtils.formatPrice(context, di.price, getPriceLabel(item));
            strCost.setText(getContext().getString(R.string.action_service_price, discountCost));
        }

        return view;
    }

    public List<IService> getCheckedServices() {
        ArrayList<IService> res = new ArrayList<>();
        for (int i = 0; i < getCount(); i++)
            if (checkedStates.get(i))
                res.add(getItem(i));
        return res;
    }

    @Override
    public synchronized void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ListView listView = (ListView) parent;
        // Header rows are not items. With one header, a click at position 3 toggles item index 2,
        // and a click on the header itself is ignored.
        if (position < listView.getHeaderViewsCount()) {
            return;
        }
        position = position - listView.getHeaderViewsCount();
        currentView = view;
        // Without a row view a detached one is inflated, so the toggle below still has a checkbox
        // to flip and record.
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(itemLayoutRes, parent, false);
            currentView = view;
        }

        TextView text = (TextView) view.findViewById(R.id.item_service_name);
        CheckBox checkBox = (CheckBox) view.findViewById(R.id.checkBox);
        // The stored state, not the view's current checkbox, decides the new value. The checkbox
        // result is then written back so that a row redrawn by getView agrees with it.
        checkBox.setChecked(!checkedStates.get(position));

        checkedStates.set(position, checkBox.isChecked());
        checkBox.invalidate();
    }
}
