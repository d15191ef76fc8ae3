package app.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.RemoteException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.leeloostore.R;

import java.util.ArrayList;

import app.billing.BillingManager;
import app.client.ui.SettingsFragment;
import app.profile.NewClientsFragment;
import app.salon.partner.TelleTixFragment;
import app.sms2.SmsServiceManager;
import app.util.FontManager;

import ru.dalvetix.SalonApp;
import ru.dalvetix.model.GlobalData;
import ru.dalvetix.model.Master;
import ru.dalvetix.model.chat.Conversation;

/**
 * Drawer list adapter. Unless purchase-gated features are disabled, one subscription row is shown
 * ahead of the string items, so every later adapter position sits one above its index in items.
 */
public class NavigationDrawerAdapter extends ArrayAdapter<String> {

    /**
     * Caches the row's child views in the view tag, so recycled rows skip the findViewById
     * lookups.
     */
    public static class DrawerItemHolder {
        public TextView titleView = null;
        public ImageView iconView = null;
        public TextView countView = null;
        public ImageView statusView = null;
    }

    public ArrayList<String> items = null;
    public Context context;
    public LayoutInflater inflater = null;
    public DrawerItemHolder holder = null;
    /**
     * Read once when the adapter is built, so a master later replaced in GlobalData is not picked
     * up here.
     */
    public Master master = GlobalData.getInstance().getMaster();
    public Handler handler = new Handler();

    public NavigationDrawerAdapter(Context context, int resource, ArrayList<String> items) {
        super(context, resource, items);
        this.context = context;
        this.items = items;
        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public String getItem(int position) {
        // Bounds-checked because getCount can exceed items.size() by one. Positions past the list
        // give null.
        if (items != null && items.size() > position) {
            return items.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position){
        // indexOf returns the first match, so duplicate titles share an id. A position past the
        // list gives -1.
        return items.indexOf(getItem(position));
    }

    @Override
    public int getCount() {
        // Counts the extra subscription row when it is shown. For example, 8 titles give 9 rows.
        // This must agree with getItemViewType.
        return items.size() + ((BillingManager.instance.disableFeaturesWithoutPurchase() ? 0 : 1));
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Only position 0 is the subscription row, and only while it is counted in getCount.
        return position == 0 && !BillingManager.instance.disableFeaturesWithoutPurchase() ? 1 : 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Two view types keep the subscription layout from being recycled into a regular row, and
        // the reverse.
        switch (getItemViewType(position)) {
            case 0: {
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.list_item_drawer, parent, false);
                    holder = new DrawerItemHolder();
                    holder.titleView = (TextView)convertView.findViewById(R.id.drawer_name);
                    holder.iconView = (ImageView)convertView.findViewById(R.id.drawer_icon);
                    holder.countView = (TextView)convertView.findViewById(R.id.count);
                    holder.statusView = (ImageView)convertView.findViewById(R.id.marketplace_status);
                    holder.titleView.setSelected(true);
                    convertView.setTag(holder);
                }
                else {
                    holder = (DrawerItemHolder)convertView.getTag();
                }
                if (holder != null) {
                    // Recycled rows may still show another item's dot or badge, so both are hidden
                    // first and each branch turns on only its own.
                    holder.statusView.setVisibility(View.GONE);
                    // When the subscription row is present, adapter position 1 maps to items[0].
                    String menuItem = getItem(getCount() != items.size() ? position - 1 : position);
                    int value = 0;
                    holder.countView.setVisibility(View.GONE);
                    if(menuItem != null) {
                        holder.titleView.setText(menuItem);
                        // Items are told apart by their localized titles, so each entry must equal
                        // its string resource exactly.
                        if (menuItem.equals(context.getString(R.string.title_calendar)) || menuItem.equals(context.getString(R.string.title_events))) {
                            holder.iconView.setImageResource(R.drawable.ic_calendar_navigation_drawer);
                        }
                        else if (menuItem.equals(context.getString(R.string.title_clients)) || menuItem.equals(context.getString(R.string.title_marketplace))) {
                            holder.iconView.setImageResource(R.drawable.ic_accounts_navigation_drawer);
                        }
                        else if (menuItem.equals(context.getString(R.string.title_profile))) {
                            holder.iconView.setImageResource(R.drawable.ic_profile_navigation_drawer);
                        }
                        else if (menuItem.equals(context.getString(R.string.title_notifications))) {
                            holder.iconView.setImageResource(R.drawable.ic_notifications_navigation_drawer);
                            holder.countView.setVisibility(View.VISIBLE);
                            if (SalonApp.instance.isCustomer()) {
                                if (GlobalData.getInstance().getCustomer() != null) {
                                    value = GlobalData.getInstance().getCustomer().unread_notifications_count;
                                }
                            }
                            else if (SalonApp.instance.isMaster()) {
                                value = (master != null) ? master.unread_notifications_count : 0;
                            }
                            // The badge adds chat unread to notification unread, for example 3 + 2
                            // shows "5". It is shown even when the total is 0.
                            holder.countView.setText(String.valueOf(Conversation.countUnread() + value));
                        }
                        else if (menuItem.equals(context.getString(R.string.title_accounts))) {
                            if (SalonApp.instance.isCustomer()) {

                            }
                            else {
                                holder.iconView.setImageResource(R.drawable.ic_accounts_navigation_drawer);
                            }
                        }
                        else if (menuItem.equals(context.getString(R.string.title_settings))) {
                            holder.iconView.setImageResource(R.drawable.ic_settings_navigation_drawer);
                            // The cast requires the adapter's context to be an Activity.
                            if (SettingsFragment.applyPrepaymentStatus((Activity)context, holder.statusView)) {
                                boolean isEnabled = SettingsFragment.applyLoyaltyStatus((Activity)context, holder.statusView);
                                // INVISIBLE rather than GONE keeps the dot's space when loyalty is
                                // enabled.
                                holder.statusView.setVisibility(isEnabled ? View.INVISIBLE : View.VISIBLE);
                            }
                        }
                        else if (menuItem.equals(context.getString(R.string.title_help))) {
                            holder.iconView.setImageResource(R.drawable.ic_help_navigation_drawer);
                        }
                        else if (menuItem.equals(context.getString(R.string.title_reports))) {
                            holder.iconView.setImageResource(R.drawable.ic_reports_navigation_drawer);
                        }
                        else if (menuItem.equals(context.getString(R.string.title_consumption)) || menuItem.equals(context.getString(R.string.title_stock))) {
                            holder.iconView.setImageResource(R.drawable.ic_expenses);
                        }
                        else if (menuItem.endsWith(context.getString(R.string.title_salon))) {
                            holder.iconView.setImageResource(R.drawable.ic_accounts_navigation_drawer);
                        }
                        else if (menuItem.equals(context.getString(R.string.title_sms))) {
                            holder.iconView.setImageResource(R.drawable.ic_sms_navigation_drawer);
                            // Returning early leaves the status dot hidden, as reset above.
                            if (master == null || !SmsServiceManager.instance.isNotificationsEnabled()) return convertView;
                            SmsServiceManager smsManager = SmsServiceManager.instance;
                            boolean isSmsActive;
                            // A RemoteException from the bound service counts as SMS inactive.
                            if (smsManager.isConnected()) {
                                try {
                                    isSmsActive = smsManager.service.isSmsActive();
                                } catch (RemoteException e) {
                                    isSmsActive = false;
                                }
                            } else {
                                isSmsActive = false;
                            }
                            // The dot is withheld only when SMS is inactive while connected with
                            // service notifications on. Every other case shows it in red.
                            if (!isSmsActive && SmsServiceManager.instance.isConnected() && SmsServiceManager.instance.isServiceNotificationsEnabled()) return convertView;
                            holder.statusView.setVisibility(View.VISIBLE);
                            GradientDrawable drawable = (GradientDrawable)holder.statusView.getDrawable();
                            drawable.setColor(0xFFC05050);
                        }
                        else if (menuItem.equals(context.getString(R.string.title_new_clients))) {
                            holder.iconView.setImageResource(R.drawable.ic_new_clients_navigation_drawer);
                            if (master == null) return convertView;
                            holder.statusView.setVisibility(View.VISIBLE);
                            GradientDrawable drawable = (GradientDrawable)holder.statusView.getDrawable();
                            drawable.setColor(NewClientsFragment.statusColor(master.getMarketplaceStatus()));
                        }
                        else if (menuItem.equals(context.getString(R.string.title_partner))) {
                            holder.iconView.setImageResource(R.drawable.ic_settings_navigation_drawer);
                        }
                    }
                    else {
                        if (menuItem.equals(context.getString(R.string.title_partner))) {
                            holder.iconView.setImageResource(R.drawable.ic_partner_offers);
                            int count = TelleTixFragment.getUnreadCount(getContext());
                            holder.countView.setVisibility(count > 0 ? View.VISIBLE : View.INVISIBLE);
                            holder.countView.setText(String.valueOf(count));
                        }
                    }
                }
            }
            break;
            // Subscription row. The font is set only at inflation, and recycled views of this type
            // are returned unchanged.
            case 1: {
                if (convertView == null)  {
                    convertView = inflater.inflate(R.layout.view_menu_subscription, parent, false);
                    TextView proTitle = (TextView) convertView.findViewById(R.id.pro_title);
                    proTitle.setTypeface(FontManager.fontDecorative);
                }
            }
            break;
        }
        return convertView;
    }
}
