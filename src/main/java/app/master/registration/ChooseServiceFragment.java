/*
 * Shows a searchable, sectioned list of service names to pick from, plus a button for entering a
 * service by hand. The host sets the two listeners before the view is built. The view then builds
 * a ServiceListAdapter from the names passed under "service_names" and the groups from SalonUtils,
 * asking RequestManager for groups when none are on hand. Search text filters the adapter, and the
 * name on a tapped row goes to serviceSelectionListener.
 */
package app.master.registration;

import app.storage.SalonUtils;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.SearchView;

import androidx.fragment.app.Fragment;

import com.applidium.headerlistview.HeaderListView;
import com.leeloostore.R;

import java.util.ArrayList;
import java.util.List;

import app.api.callbacks.RequestManager;
import app.ui.adapter.ServiceListAdapter;
import app.ui.adapter.StringPickListener;
import app.util.AppUtils;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class ChooseServiceFragment extends Fragment {

	/**
	 * Attached to the manual-entry button in onCreateView, so it must be set before the view is
	 * created; changing it later has no effect.
	 */
	public View.OnClickListener addManualClickListener;
	/**
	 * Called with no null check when a row is tapped, so it must be set before any row can be
	 * clicked.
	 */
	public StringPickListener serviceSelectionListener;
	/**
	 * Stays null until groups are available, which may be after a network reply; while it is null
	 * the search listener skips filtering.
	 */
	public ServiceListAdapter adapter;

	public ChooseServiceFragment() {
		;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setHasOptionsMenu(true);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		menu.clear();
		inflater.inflate(R.menu.choose_service_from_base, menu);

		MenuItem searchItem = menu.findItem(R.id.action_search);
		SearchView searchView = (SearchView) searchItem.getActionView();
		searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

			@Override
			public boolean onQueryTextChange(String newText) {
				if (adapter != null) {
					adapter.getFilter().filter(newText);
				}

				// Returning false leaves the SearchView's default handling in place; filtering
				// runs on every keystroke, not only on submit.
				return false;
			}

			@Override
			public boolean onQueryTextSubmit(String query) {
				if (adapter != null) {
					adapter.getFilter().filter(query);
				}

				return false;
			}
		});
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup parent,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_choose_service_headers, parent, false);

		Button addManualButton = (Button) view
				.findViewById(R.id.choose_service_form_base_add_manualy);
		addManualButton.setOnClickListener(addManualClickListener);

		final HeaderListView listView = (HeaderListView) view
				.findViewById(R.id.choose_service_form_base_list);

		Bundle arguments = getArguments();
		final ArrayList<CharSequence> serviceNames = new ArrayList<CharSequence>();
		// The names are copied into a fresh list, so a missing key or a null or empty list leaves
		// serviceNames empty rather than null.
		if ((arguments != null) && arguments.containsKey("service_names")) {
			ArrayList<CharSequence> charSequenceArrayList = arguments
					.getCharSequenceArrayList("service_names");
			if ((charSequenceArrayList != null)
					&& !charSequenceArrayList.isEmpty()) {
				serviceNames.addAll(charSequenceArrayList);
			}
		}
		final List cached = SalonUtils.getProfGroupsWithTemplates();
		// With no groups on hand, the adapter is set only when the request returns. Success reads
		// SalonUtils again instead of reusing the empty list, and failure uses the empty list so
		// the list still gets an adapter.
		if (cached.isEmpty()) {
			AppUtils.showProgress(false);
			RequestManager.getInstance().getMasterKindsGroups(new Callback() {

				@Override
				public void success(Object list, Response response) {
					adapter = new ServiceListAdapter(getActivity(), serviceNames,
							SalonUtils.getProfGroupsWithTemplates());
					listView.setAdapter(adapter);
				}

				@Override
				public void failure(RetrofitError retrofitError) {
					adapter = new ServiceListAdapter(getActivity(), serviceNames,
							cached);
					listView.setAdapter(adapter);
				}
			});
		} else {
			adapter = new ServiceListAdapter(getActivity(), serviceNames, cached);
			listView.setAdapter(adapter);
		}

		listView.getListView().setOnItemClickListener(
				new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, final View view,
							int position, long id) {
						// The HeaderListView's position counts header rows, so they are subtracted
						// to index the adapter: with one header, position 3 reads adapter item 2.
						String serviceName = (String) adapter.getItem(position
								- listView.getListView().getHeaderViewsCount());
						serviceSelectionListener.onStringPicked(serviceName);
					}
				});

		return view;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		adapter = null;
	}

}
