/*
 * Screen that lists expense categories, either for picking one or, in edit mode, for opening
 * CategoryEditActivity. A loader with id 100 fills the adapter's items. In normal mode a tap
 * returns the tapped category as the result and finishes. Edit mode adds a leading "create" row,
 * which shifts every category down by one position. The edit-mode menu items are shown only while
 * isOffline() is true, a connection change turns edit mode off if it is on, and an OK result from
 * the edit screen toggles edit mode again.
 */
package ru.dalvetix.screens.consumption;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import android.app.Activity;
import android.content.Intent;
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
import java.util.List;

import app.connection.ConnectionManager;
import app.salon.ui.BaseActivity;
import app.consumption.loader.ExpenseCategoryLoader;
import app.util.AppUtils;

import ru.dalvetix.model.consumption.Category;

public class CategoryListActivity extends BaseActivity implements AdapterView.OnItemClickListener {

	/**
	 * Both keys use AddConsumptionActivity's class name as prefix. AddConsumptionActivity reads
	 * EXTRA_RESULT_CATEGORY from this screen's result.
	 */
	public static final String EXTRA_CATEGORY = AddConsumptionActivity.class.getName() + ".CATEGORY";
	public static final String EXTRA_RESULT_CATEGORY = AddConsumptionActivity.class.getName() + ".RESULT_CATEGORY";
	
	
	/**
	 * Decides whether the adapter has the extra leading row, so every mapping from position to
	 * item depends on it.
	 */
	public boolean editMode = false;

	public ListView listView;
	public View progressBar;
	public View emptyView;

	public CategoryAdapter adapter;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setActionBarTitle(getString(R.string.consumption_categories_title));
		
		setContentView(R.layout.activity_category_list);
		logScreenStart();

		listView = findViewById(R.id.list_view);
		progressBar = findViewById(R.id.progress_bar);
		emptyView = findViewById(R.id.list_empty_view);
		
		adapter = new CategoryAdapter();
		
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		
		// restartLoader starts a fresh load each time onCreate runs, and results arrive in
		// loaderCallbacks.
		getSupportLoaderManager().restartLoader(100, new Bundle(), loaderCallbacks);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		getMenuInflater().inflate(R.menu.category_menu, menu);
		
		// Both items stay hidden unless isOffline() is true. Otherwise exactly one of them shows,
		// depending on editMode.
		menu.findItem(R.id.action_edit_category_on).setVisible(!editMode && isOffline());
		menu.findItem(R.id.action_edit_category_off).setVisible(editMode && isOffline());
		
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {

			case android.R.id.home:
				finish();
				break;
								
			case R.id.action_edit_category_on:
			case R.id.action_edit_category_off:
			
				toggleEditMode();
				
				break;

		}
		
		return super.onOptionsItemSelected(item);
	}
	
	public final void toggleEditMode() {
		
		editMode = !editMode;

		// In edit mode the list stays visible even with no categories, so the create row can still
		// be tapped. The empty view shows only outside edit mode when there are no items.
		listView.setVisibility((adapter.getCount() != 0 || editMode) ? View.VISIBLE : View.GONE);

		emptyView.setVisibility((adapter.getCount() == 0 && !editMode) ? View.VISIBLE : View.GONE);

		// The menu is rebuilt so the on and off items swap. The adapter is refreshed because
		// getCount changes by one.
		invalidateOptionsMenu();
		adapter.notifyDataSetChanged();
	}
	
	@Override
	public void onConnectionStateChanged(ConnectionManager.ConnectionState connectionState) {
		super.onConnectionStateChanged(connectionState);
		
		if (editMode)
			toggleEditMode();
		
		invalidateOptionsMenu();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		super.onActivityResult(requestCode, resultCode, data);
		
		// Request 1 is the category edit screen, so a successful save or delete there toggles edit
		// mode.
		if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
			
			toggleEditMode();
			
		}
	}
	
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		
		if (editMode) {

			// In edit mode the first row creates a new category
			CategoryEditActivity.start(this, position > 0 ? (Category) adapter.getItem(position - 1) : null , 1);

		} else {

			Intent data = new Intent();
			// Outside edit mode, positions map directly to items, and the result is read by the
			// caller's onActivityResult.
			data.putExtra(EXTRA_RESULT_CATEGORY, adapter.items.get(position));
			setResult(RESULT_OK, data);

			finish();
		}
	}
	
	
	public static void start(Activity context, Category category, int actionCode) {

		Intent intent = new Intent(context, CategoryListActivity.class);
		if (category != null) {
			intent.putExtra(EXTRA_CATEGORY, category);
		}

		context.startActivityForResult(intent, actionCode);
		
	}
	
	
	public class CategoryAdapter extends BaseAdapter {

		public ArrayList<Category> items = new ArrayList<>();
		
		@Override
		public int getCount() {
			
			// Edit mode adds one row. For example, 3 categories give 4 rows.
			return items.size() + (editMode ? 1 : 0);
		}
		
		@Override
		public Object getItem(int position) {
			
			// Returns the item at the raw position without the edit-mode shift. onItemClick
			// subtracts one itself before calling this.
			return items.get(position);
		}
		
		@Override
		public long getItemId(int position) {
			
			return position;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_category, parent, false);
			}
			// Rows are recycled, so each call sets the disclosure icon and the left drawable again
			// in both branches.
			convertView.findViewById(R.id.disclosure).setVisibility(editMode ? View.VISIBLE : View.GONE);
			TextView nameText = convertView.findViewById(R.id.name);
			if (editMode && position == 0) {
				getLayoutInflater().inflate(R.layout.list_item_category, listView, false);
				nameText.setText(R.string.consumption_create_category);
				AppUtils.setLeftDrawable(nameText, R.drawable.ic_event_add_service);
				nameText.setCompoundDrawablePadding((int) AppUtils.dpToPx(8, CategoryListActivity.this));
			} else {
				// In edit mode row 1 shows items[0], row 2 shows items[1], and so on.
				nameText.setText(items.get(editMode ? position - 1 : position).name);
				nameText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
				AppUtils.setLeftDrawable(nameText, 0);
			}

			return convertView;
		}
		
	}


	public LoaderManager.LoaderCallbacks<List<Category>> loaderCallbacks = new LoaderManager.LoaderCallbacks<List<Category>>() {
		@Override
		public Loader<List<Category>> onCreateLoader(int id, Bundle args) {
			return new ExpenseCategoryLoader(CategoryListActivity.this);
		}

		@Override
		public void onLoadFinished(Loader<List<Category>> loader, List<Category> categories) {
			// A null result leaves the list and progress bar as they are. Otherwise the items are
			// replaced entirely and visibility is set the same way as in toggleEditMode.
			if (categories != null) {
				adapter.items.clear();
				adapter.items.addAll(categories);
				adapter.notifyDataSetChanged();

				progressBar.setVisibility(View.GONE);
				listView.setVisibility(!categories.isEmpty() || editMode ? View.VISIBLE : View.GONE);
				emptyView.setVisibility(categories.isEmpty() && !editMode ? View.VISIBLE : View.GONE);
			}
		}

		@Override
		public void onLoaderReset(Loader<List<Category>> loader) {

		}
	};


}
