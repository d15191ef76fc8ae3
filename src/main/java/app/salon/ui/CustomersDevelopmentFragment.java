/*
 * Menu screen for customer development. One shared click listener opens a different settings or
 * list activity for each of seven views. On every resume, the prepayment and loyalty status icons
 * are refreshed.
 */
package app.salon.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.leeloostore.R;

import app.client.ui.BaseFragment;
import app.client.ui.SettingsFragment;

import ru.dalvetix.screens.NewClientsActivity;
import ru.dalvetix.screens.SmsSettingsActivity;
import ru.dalvetix.screens.customergroups.CustomerGroupsActivity;
import ru.dalvetix.screens.discount.ActionsActivity;
import ru.dalvetix.screens.loyalty.LoyaltySettingsActivity;
import ru.dalvetix.screens.marketing.MarketingSettingsActivity;
import ru.dalvetix.screens.smsspam.list.SmsDispatchListActivity;

public class CustomersDevelopmentFragment extends BaseFragment {

    @Override
    public String getScreenName() {
        return "CustomersDevelopmentFragment";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_customers_development, container, false);

        // A single listener serves every entry and chooses the screen by the clicked view's id.
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An id with no matching case falls through the switch and does nothing.
                switch (v.getId()) {

                    case R.id.customer_groups:
                        CustomerGroupsActivity.start(getActivity());
                        break;

                    case R.id.new_customers:
                        NewClientsActivity.start(getActivity());
                        break;

                    case R.id.sms_settings:
                        SmsSettingsActivity.start(getActivity());
                        break;

                    case R.id.loyalty_program:
                        LoyaltySettingsActivity.start(getActivity());
                        break;

                    case R.id.actions:
                        ActionsActivity.open(getActivity());
                        break;

                    case R.id.sms_dispatch:
                        SmsDispatchListActivity.start(getActivity());
                        break;
                    case R.id.marketing_settings:
                        // This is the only entry started with the fragment itself rather than its
                        // activity.
                        MarketingSettingsActivity.start(CustomersDevelopmentFragment.this);
                        break;
                }
            }
        };

        // Each of these seven ids must appear in the switch above, or tapping that view does
        // nothing.
        v.findViewById(R.id.customer_groups).setOnClickListener(onClickListener);
        v.findViewById(R.id.new_customers).setOnClickListener(onClickListener);
        v.findViewById(R.id.sms_settings).setOnClickListener(onClickListener);
        v.findViewById(R.id.loyalty_program).setOnClickListener(onClickListener);
        v.findViewById(R.id.actions).setOnClickListener(onClickListener);
        v.findViewById(R.id.sms_dispatch).setOnClickListener(onClickListener);
        v.findViewById(R.id.marketing_settings).setOnClickListener(onClickListener);

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // getActivity and getView can be null when the fragment is detached or has no view yet,
        // and the icons cannot be found then.
        if (getActivity() != null && getView() != null) {
            // Runs on every resume, so changes made in a screen opened from here show when the
            // user comes back. Prepayment status goes to the sms_status icon and loyalty status to
            // new_clients_status.
            SettingsFragment.applyPrepaymentStatus(getActivity(), (ImageView) getView().findViewById(R.id.sms_status));
            SettingsFragment.applyLoyaltyStatus(getActivity(), (ImageView) getView().findViewById(R.id.new_clients_status));
        }
    }
}
