/*
 * Shows a filter screen for the visitors report, where the user ticks visitor types and customer
 * groups and picks employees. The caller passes the current type values and group ids in the
 * intent. One shared list of rows shows both kinds: first the fixed types, then the groups
 * delivered by CustomerGroupLoader. Each row reads and writes selectedTypes or selectedGroupIds
 * directly, so those two lists are what returnResult sends back. Employee choice goes through
 * EmployeeSelectionHelper. The masters stored when the screen opened are written back on clear, or
 * when the screen closes without apply.
 */
package ru.dalvetix.screens.reports.visitors;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.leeloostore.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.salon.ui.BaseActivity;
import app.customergroups.ui.loader.CustomerGroupLoader;
import app.master.EmployeeSelectionHelper;
import app.util.AppUtils;

import app.db.ActiveQuery;

import ru.dalvetix.model.Master;
import ru.dalvetix.model.customergroups.CustomerGroup;

public class GroupFilterActivity extends BaseActivity {
  /**
   * Both keys are used three ways: start fills them, onCreate reads them, and returnResult writes
   * the result back under the same names.
   */
  public static final String EXTRA_TYPES = "GroupFilterActivity.EXTRA_TYPES";
  public static final String EXTRA_GROUPS = "GroupFilterActivity.EXTRA_GROUPS";
  public View applyButton;
  public View clearButton;
  public RecyclerView groupsList;
  /**
   * This is the list object read from the intent. TypeFilterItem changes it in place, and
   * returnResult sends that same list back.
   */
  public ArrayList<String> selectedTypes;
  public ArrayList<Integer> selectedGroupIds;
  public EmployeeSelectionHelper masterPicker;
  /**
   * Snapshot of the stored masters taken in onCreate, before the picker can change them. The clear
   * button and onStop write it back to undo employee changes.
   */
  public ArrayList<Master> selectedMasters;
  /**
   * Becomes true only through the apply button. onStop checks it to decide whether the snapshot of
   * masters is restored.
   */
  public boolean filtersApplied;

  public static void start(Activity activity, ArrayList<String> selectedTypes, ArrayList<CustomerGroup> selectedGroups, int requestCode) {
    Intent intent = new Intent(activity, GroupFilterActivity.class);
    intent.putExtra(GroupFilterActivity.EXTRA_TYPES, selectedTypes);
    // Only the group ids travel in the intent. onCreate reads them back with
    // getIntegerArrayListExtra.
    intent.putExtra(GroupFilterActivity.EXTRA_GROUPS, AppUtils.map(selectedGroups, group -> group.id));
    activity.startActivityForResult(intent, requestCode);
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    // The helper gets every result first so it can take its own employee-picker result and refresh
    // the master label through its callback.
    masterPicker.handleEmployeeResult(requestCode, resultCode, data);
    super.onActivityResult(requestCode, resultCode, data);
  }

  /**
   * Both apply and clear end here with RESULT_OK, so the caller tells them apart only by the list
   * contents.
   */
  public final void returnResult() {
    Intent data = new Intent();
    data.putStringArrayListExtra(EXTRA_TYPES, selectedTypes);
    data.putIntegerArrayListExtra(EXTRA_GROUPS, selectedGroupIds);
    setResult(RESULT_OK, data);
    finish();
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Read before masterPicker exists, so this holds the selection as it was when the screen
    // opened.
    selectedMasters = EmployeeSelectionHelper.loadSelectedMasters(this);
    selectedTypes = getIntent().getStringArrayListExtra(EXTRA_TYPES);
    selectedGroupIds = getIntent().getIntegerArrayListExtra(EXTRA_GROUPS);

    setActionBarTitle(getString(R.string.filters));
    setContentView(R.layout.activity_report_visitor_filters);
    applyButton = findViewById(R.id.filter_apply);
    clearButton = findViewById(R.id.filter_clear);
    groupsList = findViewById(R.id.groups_container);
    LinearLayoutManager linearLayoutManager = new LinearLayoutManager(
      this,
      LinearLayoutManager.VERTICAL,
      false
    );
    DividerItemDecoration dividerItemDecoration =
      new DividerItemDecoration(
        this,
        DividerItemDecoration.VERTICAL
      );
    groupsList.setLayoutManager(linearLayoutManager);
    groupsList.addItemDecoration(dividerItemDecoration);
    // The display names and the fixed values are paired by index. The string array must therefore
    // have no more entries than the three values, or FilterAdapter's values.get(i) fails.
    final List<String> filterNames = Arrays.asList(getResources().getStringArray(R.array.report_from_marketplace));
    final List<String> filterValues = Arrays.asList("from_marketplace", "blocked", "passive");

    applyButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Set before returnResult calls finish, so onStop keeps the masters chosen on this screen.
        filtersApplied = true;
        returnResult();
      }
    });
    clearButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Puts the opening masters back and empties both lists in place. filtersApplied stays
        // false, so onStop writes the same snapshot again.
        EmployeeSelectionHelper.saveSelectedMasters(GroupFilterActivity.this, selectedMasters);
        selectedTypes.clear();
        selectedGroupIds.clear();

        returnResult();
      }
    });

    LoaderManager.LoaderCallbacks<List<CustomerGroup>> loaderCallbacks = new LoaderManager.LoaderCallbacks<List<CustomerGroup>>() {
      @Override
      public Loader<List<CustomerGroup>> onCreateLoader(int id, Bundle args) {
        new Bundle();
        return new CustomerGroupLoader(GroupFilterActivity.this);
      }

      @Override
      public void onLoadFinished(Loader<List<CustomerGroup>> loader, final List<CustomerGroup> groups) {
        // With a null result no adapter is set and the list stays empty.
        if (groups != null) {
          FilterAdapter adapter = new FilterAdapter(filterNames, filterValues, groups);
          groupsList.setAdapter(adapter);
        }
      }

      @Override
      public void onLoaderReset(Loader<List<CustomerGroup>> loader) {
      }
    };
    // restartLoader drops any earlier result for id 123 and loads the groups again each time
    // onCreate runs.
    getSupportLoaderManager().restartLoader(123, new Bundle(), loaderCallbacks);

    ((TextView) findView(R.id.selected_master)).setText(getString(R.string.employee_selected,
      AppUtils.join(
        AppUtils.map(
          EmployeeSelectionHelper.loadSelectedMasters(this), Master::getName), ", ")));
    // Each time the helper reports a new set of masters, the label is rebuilt from their names,
    // joined with ", ".
    masterPicker = new EmployeeSelectionHelper(this, masters ->
      ((TextView) findView(R.id.selected_master)).setText(getString(R.string.employee_selected,
        AppUtils.join(
          AppUtils.map(masters, Master::getName), ", "))), true);
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    masterPicker.addChooseEmployerItem(menu);
    return super.onCreateOptionsMenu(menu);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // The helper sees every menu item before the home check. The method returns true whatever the
    // item is.
    masterPicker.onChooseEmployerSelected(item);
    switch (item.getItemId()) {
      case android.R.id.home:
        finish();
    }
    return true;
  }

  @Override
  public void onStop() {
    // Leaving without applying restores the previously selected masters
    if (isFinishing() && !filtersApplied) {
      EmployeeSelectionHelper.saveSelectedMasters(this, selectedMasters);
    }
    super.onStop();
  }

  /**
   * A row's checked state is not stored in the row. Each implementation asks the activity's
   * selection lists.
   */
  public interface FilterItem {
    String getName();

    boolean isChecked();

    void setChecked(boolean checked);
  }

  public static class FilterViewHolder extends RecyclerView.ViewHolder {
    public CheckBox checkBox;
    public TextView nameView;

    public FilterViewHolder(View itemView) {
      super(itemView);
      checkBox = itemView.findViewById(R.id.checkBox);
      nameView = itemView.findViewById(R.id.name);
    }

    /**
     * Static so it can serve as a method reference shared by all holders. The item is found
     * through the tag that onBindViewHolder sets on the checkbox.
     */
    public static void setItemChecked(CompoundButton compoundButton, boolean isChecked) {
      FilterItem item = (FilterItem) compoundButton.getTag();
      item.setChecked(isChecked);
    }

    /**
     * Flipping the checkbox fires its change listener, so a tap on the row and a tap on the box
     * update the selection the same way.
     */
    public void toggle(View v) {
      checkBox.setChecked(!checkBox.isChecked());
    }
  }

  public class FilterAdapter extends RecyclerView.Adapter<FilterViewHolder> {
    /**
     * The list holds the type rows first, in the order of the names, and then one row per customer
     * group in loader order.
     */
    public ArrayList<FilterItem> items = new ArrayList<>();

    public FilterAdapter(List<String> names, List<String> values, List<CustomerGroup> customerGroups) {
      for (int i = 0; i < names.size(); i++) {
        items.add(new TypeFilterItem(names.get(i), values.get(i)));
      }
      for (CustomerGroup customerGroup : customerGroups) {
        items.add(new GroupFilterItem(customerGroup));
      }
    }

    @Override
    public FilterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      return new FilterViewHolder(ActiveQuery.inflate(parent, R.layout.list_item_simple_text_checkbox, parent, false));
    }

    @Override
    public void onBindViewHolder(FilterViewHolder holder, int position) {
      FilterItem item = items.get(position);
      // The tag is replaced before setChecked runs. A listener left over from an earlier binding
      // then writes to this item, whose state already equals the value being set, so the selection
      // does not change.
      holder.itemView.setTag(item);
      holder.checkBox.setTag(item);
      holder.checkBox.setChecked(item.isChecked());
      holder.checkBox.setOnCheckedChangeListener(FilterViewHolder::setItemChecked);
      holder.itemView.setOnClickListener(holder::toggle);
      holder.nameView.setText(item.getName());
    }

    @Override
    public int getItemCount() {
      return this.items.size();
    }
  }

  /**
   * Stands for one fixed type value. Its checked state is simply whether selectedTypes contains
   * that value.
   */
  public class TypeFilterItem implements FilterItem {
    public String name;
    public String type;

    public TypeFilterItem(String name, String type) {
      this.name = name;
      this.type = type;
    }

    @Override
    public boolean isChecked() {
      return selectedTypes.contains(type);
    }

    @Override
    public void setChecked(boolean checked) {
      // The contains checks stop duplicates from being added, and skip a removal when the value is
      // absent.
      if (checked && !selectedTypes.contains(type)) {
        selectedTypes.add(type);
      }
      if (!checked && selectedTypes.contains(type)) {
        selectedTypes.remove(type);
      }
    }

    @Override
    public String getName() {
      return name;
    }
  }

  /**
   * Stands for one customer group, checked when its id is in selectedGroupIds.
   */
  public class GroupFilterItem implements FilterItem {
    public CustomerGroup group;

    public GroupFilterItem(CustomerGroup group) {
      this.group = group;
    }

    @Override
    public boolean isChecked() {
      return selectedGroupIds.contains(group.id);
    }

    @Override
    public void setChecked(boolean checked) {
      if (checked && !selectedGroupIds.contains(group.id)) {
        selectedGroupIds.add(group.id);
      }
      if (!checked && selectedGroupIds.contains(group.id)) {
        // The cast to Integer makes Java call List.remove(Object), which removes the id by value.
        // Without it, remove(int) would treat the id as a list index.
        selectedGroupIds.remove((Integer) group.id);
      }
    }

    @Override
    public String getName() {
      return group.name;
    }
  }
}
