/*
 * Shows the expenses of one month as a single pager page. The month comes as epoch millis in
 * ARG_DATE and is handed to ConsumeLoader in onViewCreated. The loader callbacks then fill
 * ConsumeListAdapter and switch between the list, the empty view and the progress bar. Tapping a
 * row opens the add-expense screen with that expense and the page's month.
 */
package app.consumption;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.leeloostore.R;

import java.util.ArrayList;
import java.util.List;

import app.connection.OnlineAwareFragment;
import app.consumption.loader.ConsumeLoader;
import app.util.AppUtils;

import ru.dalvetix.model.GlobalData;
import ru.dalvetix.model.consumption.Consume;
import ru.dalvetix.screens.consumption.AddConsumptionActivity;

import app.db.ActiveQuery;

public class ConsumptionPageFragment extends OnlineAwareFragment implements AdapterView.OnItemClickListener {

    /**
     * Filled by ConsumptionFragment.MonthPagerAdapter; every instance needs it, since
     * onViewCreated and onItemClick both read it.
     */
    public static final String ARG_DATE = "date_millis";
    public ConsumeListAdapter adapter;
    public ListView listView;
    public View progressBar;
    public View emptyView;

    /**
     * onLoadFinished can run twice per load: once with the local rows delivered in
     * ConsumeLoader.onStartLoading, then with the result of loadInBackground.
     */
    public LoaderManager.LoaderCallbacks<List<Consume>> loaderCallbacks = new LoaderManager.LoaderCallbacks<List<Consume>>() {
        @Override
        public Loader<List<Consume>> onCreateLoader(int id, Bundle args) {
            return new ConsumeLoader(getActivity(), args);
        }

        @Override
        public void onLoadFinished(Loader<List<Consume>> loader, List<Consume> data) {
            // loadInBackground returns null when the server sync throws. The toast appears and the
            // previous rows and visibility stay unchanged.
            if (data == null) {
                AppUtils.showToast(getActivity(), R.string.error_message_fail_to_load_expanses);
            }
            else {
                adapter.items.clear();
                adapter.items.addAll(data);
                adapter.notifyDataSetChanged();
                // Exactly one of the list and the empty view is visible after a non-null result.
                listView.setVisibility(!data.isEmpty() ? View.VISIBLE : View.GONE);
                emptyView.setVisibility(data.isEmpty() ? View.VISIBLE : View.GONE);
            }
            // Hidden after both success and failure.
            progressBar.setVisibility(View.GONE);
        }

        @Override
        public void onLoaderReset(Loader<List<Consume>> loader) {
            List<Consume> list = new ArrayList<>();
            adapter.items.clear();
            adapter.items.addAll(list);
            adapter.notifyDataSetChanged();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = getActivity().getLayoutInflater().inflate(R.layout.fragment_consumption_page, container, false);
        listView = (ListView) v.findViewById(R.id.list_view);
        progressBar = v.findViewById(com.facebook.R.id.progress_bar);
        emptyView = v.findViewById(R.id.list_empty_view);
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Passes the tapped Consume object itself; the row id is only the position, so the list is
        // the source of the item.
        AddConsumptionActivity.start(ConsumptionPageFragment.this, adapter.items.get(position), getArguments().getLong(ARG_DATE), 1);
    }

    @Override
    public String getScreenName() {
        return "ConsumptionPageFragment";
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The adapter is created before the loader starts because the callbacks write to
        // adapter.items and would fail on a null adapter.
        adapter = new ConsumeListAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(ConsumptionPageFragment.this);

        Bundle args = new Bundle();
        // The page's date is copied under the loader's own key; a single time makes ConsumeLoader
        // load that whole month.
        args.putLong(ConsumeLoader.ARG_LOADER_TIME, getArguments().getLong(ARG_DATE));
        // restartLoader replaces any earlier loader with this id, so a recreated view always
        // starts a fresh load with its own month.
        getLoaderManager().restartLoader(51432, args, loaderCallbacks);
    }

    public class ConsumeListAdapter extends BaseAdapter {

        /**
         * Cleared and refilled by the loader callbacks, which then call notifyDataSetChanged.
         */
        public ArrayList<Consume> items = new ArrayList<>();

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row id is the list position, not the expense's database id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            // Recycled rows are reused, so every field below is set on every call to avoid stale
            // text.
            if (view == null) {
                view = ActiveQuery.inflate(parent, R.layout.list_item_consumption, parent, false);
            }

            Consume consume = items.get(position);

            // There are four label cases: category and description give "Name (description)", e.g.
            // "Food (lunch)"; a category alone gives the name; a description alone or neither uses
            // the no-category strings. Cost is formatted in the master's currency from GlobalData.
            if (consume.expense_category != null) {
                if (!TextUtils.isEmpty(consume.description)) {
                    ((TextView) view.findViewById(R.id.description)).setText(new StringBuffer().append(consume.expense_category.name).append(" (").append(consume.description).append(")").toString());
                } else {
                    ((TextView) view.findViewById(R.id.description)).setText(consume.expense_category.name);
                }
            } else {
                if (TextUtils.isEmpty(consume.description)) {
                    ((TextView) view.findViewById(R.id.description)).setText(R.string.consumption_no_category);
                } else {
                    ((TextView) view.findViewById(R.id.description)).setText(getString(R.string.consumption_no_category_with_comment, consume.description));
                }
            }

            ((TextView)view.findViewById(R.id.date)).setText(AppUtils.formatDate(consume.date));
            ((TextView)view.findViewById(R.id.cost)).setText(AppUtils.formatPrice(consume.amount, GlobalData.getInstance().getMaster().currency));

            return view;
        }
    }
}
