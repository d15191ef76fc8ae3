package app.client.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.leeloostore.R;

/**
 * The client quick menu shown after a call: add the client, add a visit, open the calendar or
 * close. Every choice goes to clickListener (CustomerQuickMenuActivity).
 */
public class CustomerMenuFragment extends BaseFragment {

    @Override
    public String getScreenName() {
        return "CustomerMenuFragment";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_quick_menu, container, false);
        view.findViewById(R.id.ll_add_master).setOnClickListener(clickListener);
        view.findViewById(R.id.ll_add_event).setOnClickListener(clickListener);
        view.findViewById(R.id.ll_show_events).setOnClickListener(clickListener);
        view.findViewById(R.id.close).setOnClickListener(clickListener);
        return view;
    }
}
