/*
 * Shows the master's discounts in one list, filtered by an active/inactive tab. The list is
 * reloaded on every resume and after any successful edit. When online it comes from the API.
 * Offline it comes from the local database rows for the current master. Either way, the result
 * goes through applyDiscounts into DiscountAdapter, which keeps the full list, derives the visible
 * subset from the tab flag, and notifies an observer that toggles the empty-state view. Tapping a
 * row opens EditActionActivity for that discount, and the menu starts one for a new discount.
 */
package ru.dalvetix.screens.discount;

import app.storage.SalonUtils;

import android.app.Activity;
import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.leeloostore.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import app.api.callbacks.DiscountReplaceCallback;
import app.api.callbacks.RequestManager;
import app.api.ApiProvider;
import app.salon.ui.BaseActivity;
import app.util.AppUtils;
import app.util.CountryData;

import app.db.ActiveQuery;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import ru.dalvetix.model.Discount;
import ru.dalvetix.model.GlobalData;
import ru.dalvetix.model.Master;
import ru.dalvetix.model.Service;

public class ActionsActivity extends BaseActivity {

    public ListView list;
    public TextView emptyView;
    public View activeTab;
    public View inactiveTab;
    public DiscountAdapter adapter;
    /**
     * Created and registered once, on the first applyDiscounts call. Before that, filter() changes
     * do not update the empty view.
     */
    public DataSetObserver observer;

    public static void open(Activity sender) {
        ActiveQuery.startActivity(sender, ActionsActivity.class);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        logScreenStart();
        setContentView(R.layout.activity_actions);
        setActionBarTitle(getString(R.string.profile_actions));

        list = (ListView) findViewById(R.id.action_list);
        emptyView = (TextView) findViewById(R.id.list_empty_view);
        ViewGroup controls = (ViewGroup) findViewById(R.id.segment_control_container);
        activeTab = findViewById(R.id.btn_segment_active);
        inactiveTab = findViewById(R.id.btn_segment_inactive);

        adapter = new DiscountAdapter(this);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // visibleDiscounts is the same list the adapter's getCount and getItem use, so the
                // clicked position indexes the row that was shown.
                Discount discount = adapter.visibleDiscounts.get(position);
                EditActionActivity.start(ActionsActivity.this, discount, 5253);
            }

        });

        View.OnClickListener segmentListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                case R.id.btn_segment_active:
                    // The tab selection is set before filter() runs, because the empty-view
                    // observer reads activeTab.isSelected() to choose its hint.
                    activeTab.setSelected(true);
                    inactiveTab.setSelected(false);
                    adapter.activeOnly = true;
                    break;

                case R.id.btn_segment_inactive:
                    activeTab.setSelected(false);
                    inactiveTab.setSelected(true);
                    adapter.activeOnly = false;
                    break;

                default:
                    return;
                }

                adapter.filter();
            }

        };

        inactiveTab.setOnClickListener(segmentListener);
        activeTab.setOnClickListener(segmentListener);

        // Starts on the active tab. allDiscounts is still empty here, so this filter only clears
        // the list until the first load arrives.
        adapter.activeOnly = true;
        adapter.filter();
        activeTab.setSelected(true);
    }

    public static class ViewHolder {

        public ViewHolder(View convertView) {
            nameText = (TextView) convertView.findViewById(R.id.action_service_name);
            timeText = (TextView) convertView.findViewById(R.id.action_service_time);
            oldPriceText = (TextView) convertView.findViewById(R.id.action_service_old_cost);
            newPriceText = (TextView) convertView.findViewById(R.id.action_service_new_cost);
        }

        public TextView nameText;
        public TextView timeText;
        public TextView oldPriceText;
        public TextView newPriceText;

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home: {
                finish();

                return true;
            }

            case R.id.action_add_action: {
                runIfOnline("discounts", new Runnable() {
                    @Override
                    public void run() {
                        // A new blank Discount opens the editor under request code 2585. Any
                        // RESULT_OK coming back, for this code or 5253, triggers a reload in
                        // onActivityResult.
                        EditActionActivity.start(ActionsActivity.this, new Discount(), 2585);
                    }
                });
            }
        }

        return super.onOptionsItemSelected(item);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.add_action, menu);

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Keeps every loaded discount in allDiscounts and exposes only those whose is_active flag
     * matches activeOnly through visibleDiscounts.
     */
    public static class DiscountAdapter extends BaseAdapter {

        public boolean activeOnly;
        public ArrayList<Discount> allDiscounts = new ArrayList<Discount>();
        public ArrayList<Discount> visibleDiscounts = new ArrayList<Discount>();
        public Activity activity;

        public static boolean isInactive(Discount discount) {
            return !discount.is_active;
        }

        public DiscountAdapter(Activity activity) {
            this.activity = activity;
        }

        /**
         * Rebuilds the visible list from scratch on each call, so switching tabs or loading new
         * data never leaves stale rows. For example, with discounts A (active) and B (inactive),
         * activeOnly true shows [A] and false shows [B].
         */
        public final void filter() {
            this.visibleDiscounts.clear();
            ArrayList<Discount> selected = new ArrayList<Discount>();
            if (allDiscounts != null) {
                for (Discount discount : allDiscounts) {
                    if (activeOnly ? discount.is_active : isInactive(discount)) {
                        selected.add(discount);
                    }
                }
            }
            this.visibleDiscounts.addAll(selected);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return visibleDiscounts.size();
        }

        @Override
        public Object getItem(int position) {
            return visibleDiscounts.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                LayoutInflater inflater = LayoutInflater.from(activity);
                convertView = inflater.inflate(R.layout.list_item_action, parent, false);
                // The ViewHolder is stored in the row's tag, so recycled rows skip the four
                // findViewById lookups.
                convertView.setTag(new ViewHolder(convertView));
            }

            Discount discount = visibleDiscounts.get(position);
            ViewHolder holder = (ViewHolder) convertView.getTag();
            Service service = SalonUtils.getServiceById(discount.service_id);

            // When the service isn't found, the name and old price views are cleared in this bind.
            if (service != null) {
                holder.nameText.setText(service.name);
                holder.oldPriceText.setText(activity.getString(R.string.action_edit_old_price,
                        AppUtils.formatPrice(service.price)));
            } else {
                holder.nameText.setText("");
                holder.oldPriceText.setText("");
            }

            Date begins_at = discount.begins_at;

            // Shows the date interval when begins_at is set. If the discount also has slots, the
            // slot text below overwrites this, because it is set later.
            if (begins_at != null) {
                holder.timeText.setText(activity.getString(R.string.action_period_interval_short,
                        AppUtils.formatDate(begins_at),
                        AppUtils.formatDate(discount.ends_at)));
            }

            if (discount.act_slots != null && !discount.act_slots.isEmpty()) {
                StringBuilder sb = new StringBuilder();
                int dayCount = 0;
                // Builds one line per day, joined with newlines, in the form "day label t1, t2".
                // Each slot number is multiplied by CountryData.durationRatio before it is
                // formatted as a time.
                for (Date date : discount.act_slots.keySet()) {
                    if (dayCount > 0) {
                        sb.append('\n');
                    }
                    dayCount++;
                    sb.append(AppUtils.formatDay(date))
                      .append(" ")
                      .append(activity.getString(R.string.action_period_slots_time))
                      .append(" ");
                    List<Integer> slots = (List<Integer>) discount.act_slots.get(date);
                    int slotCount = 0;
                    if (slots != null && !slots.isEmpty()) {
                        for (Integer slot : slots) {
                            if (slotCount > 0) {
                                sb.append(", ");
                            }
                            slotCount++;
                            sb.append(AppUtils.formatTime(slot * CountryData.durationRatio));
                        }
                    }
                }
                holder.timeText.setText(sb.toString());
            }

            holder.newPriceText.setText(activity.getString(R.string.action_edit_new_price,
                    AppUtils.formatPrice(discount.price)));

            return convertView;
        }

    }

    /**
     * Replaces the adapter's full list with the given discounts and re-filters with the current
     * tab, so the observer shows or hides the empty view. For example, an empty list on the active
     * tab shows the profile_empty_actions_hint hint.
     */
    public final void applyDiscounts(List<Discount> discounts) {
        if (observer == null) {
            observer = new DataSetObserver() {
                @Override
                public void onChanged() {
                    if (adapter.getCount() == 0) {
                        emptyView.setVisibility(View.VISIBLE);
                        if (activeTab.isSelected()) {
                            emptyView.setHint(R.string.profile_empty_actions_hint);
                        } else {
                            emptyView.setHint(R.string.profile_empty_actions_past);
                        }
                    } else {
                        emptyView.setVisibility(View.GONE);
                    }
                }
            };
            adapter.registerDataSetObserver(observer);
        }

        adapter.allDiscounts.clear();
        adapter.allDiscounts.addAll(discounts);
        adapter.filter();
    }
    
    /**
     * Static bridge that the network callback uses to hand its untyped List to applyDiscounts.
     */
    public static void deliverDiscounts(ActionsActivity activity, List discounts) {
        activity.applyDiscounts(discounts);
    }

    public final void loadDiscounts() {
        if (isOnline()) {
            RequestManager requestManager = RequestManager.getInstance();
            Callback callback = new Callback() {
                @Override
                public void success(Object result, Response response) {
                    // The result is cast to a raw List and passed on. A failed request leaves the
                    // previously applied discounts on screen.
                    List discounts = (List) result;
                    ActionsActivity.deliverDiscounts(ActionsActivity.this, discounts);
                }

                @Override
                public void failure(RetrofitError error) {
                    // failures are ignored, the current list stays
                }
            };
            AppUtils.showProgress(false);
            ApiProvider.getService().getDiscounts(requestManager.getToken(),
                    new DiscountReplaceCallback(requestManager, callback));
        } else {
            Master master = GlobalData.getInstance().getMaster();
            // Offline with no master gives an empty list, so the empty view appears instead of a
            // database query being run.
            List<Discount> discounts = master == null
                    ? new ArrayList<Discount>()
                    : ActiveQuery.from(Discount.class).where("MasterId = ?", master.id).execute();
            applyDiscounts(discounts);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == Activity.RESULT_OK) {
            // Reloads only when the editor reports success. Cancelled edits keep the current list.
            loadDiscounts();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every return to the screen, so the list is refreshed after any other screen
        // changes discounts.
        loadDiscounts();
    }

}
