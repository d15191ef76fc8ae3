/*
 * Lets the user pick one employee or several, depending on EXTRA_MULTIPLE_SELECTION. Both modes
 * first show host masters from local storage, with the current global master added at the top.
 * When a network fetch of employees succeeds, that list replaces the local one. Single mode
 * returns on the first row tap and makes that master the current employee. Multiple mode keeps a
 * selection in MultiSelectMasterAdapter, toggled by row taps, and returns it from the save menu
 * item, which also saves it and posts it on the event bus.
 */
package ru.dalvetix.screens.salons;

import app.storage.SalonUtils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.leeloostore.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import app.api.callbacks.RequestManager;
import app.schedule.MasterListHolder;
import app.salon.ui.BaseActivity;
import app.master.EmployeeSelectionHelper;
import app.util.AppUtils;
import app.util.ImageLoadScaleListener;
import app.util.ImageUtils;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import ru.dalvetix.model.GlobalData;
import ru.dalvetix.model.Master;
import ru.dalvetix.model.MasterKind;

public class EmployeeSelectionActivity extends BaseActivity {
  /**
   * Built from String.valueOf(Class), so the key starts with "class " and the full class name.
   */
  public static final String EXTRA_MULTIPLE_SELECTION =
      String.valueOf(EmployeeSelectionActivity.class) + ".MULTIPLE_SELECTION";
  /**
   * Holds an int in single mode or comma-separated ids in multiple mode. Read it according to
   * EXTRA_MULTIPLE_SELECTION in the same result.
   */
  public static final String EXTRA_EMPLOYEE_SELECTED =
      String.valueOf(EmployeeSelectionActivity.class) + ".EMPLOYEE_SELECTED";

  /**
   * Only one of the two adapters is created, by mode; the other stays null.
   */
  public MasterListAdapter singleAdapter;
  public ListView listView;
  public MultiSelectMasterAdapter multiAdapter;

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setupActionBar();

    // With no current master there is nothing to put at the top of the list, so the screen closes
    // before its layout is set.
    if (GlobalData.getInstance().getMaster() == null) {
      finish();
      return;
    }
    setContentView(R.layout.activity_select_employee);
    setToolbarTitle(getString(R.string.choose_master));
    listView = findViewById(R.id.list_view);
    if (isMultipleSelection()) {
      List<Master> hosts = SalonUtils.getHostMasters();
      // The contains check keeps the current master from being listed twice, and index 0 puts it
      // first.
      if (!hosts.contains(GlobalData.getInstance().getMaster())) {
        hosts.add(0, GlobalData.getInstance().getMaster());
      }

      // Restores the saved selection; if it is empty, the current master is preselected so the
      // list opens with one row checked.
      ArrayList<Master> selected = EmployeeSelectionHelper.loadSelectedMasters(this, true);
      if (selected.isEmpty()) {
        selected.add(GlobalData.getInstance().getMaster());
      }

      multiAdapter = new MultiSelectMasterAdapter(this, hosts, selected);
      listView.setAdapter(multiAdapter);
    } else {
      List<Master> hosts = SalonUtils.getHostMasters();
      hosts.add(0, GlobalData.getInstance().getMaster());
      singleAdapter = new MasterListAdapter(this, hosts);
      listView.setAdapter(singleAdapter);
      listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
          // Rows map one to one onto the adapter's list, so the position indexes it directly.
          Master master = singleAdapter.masters.get(position);
          // The choice is stored globally before the result is returned.
          GlobalData.getInstance().setCurrentEmployee(master);

          Intent resultIntent = new Intent();
          resultIntent.putExtra(EXTRA_MULTIPLE_SELECTION, isMultipleSelection());
          resultIntent.putExtra(EXTRA_EMPLOYEE_SELECTED, master.id);
          setResult(Activity.RESULT_OK, resultIntent);
          finish();
        }
      });
    }
    // With no network the locally built list stays; a failed request leaves it unchanged as well.
    if (isNetworkAvailable()) {
      RequestManager.getInstance().getEmployees(true, new Callback() {
        @Override public void success(Object result, Response response) {
          List masters = (List) result;
          // Same rule as the local list: the current master is put first if the server list lacks
          // it.
          if (!masters.contains(GlobalData.getInstance().getMaster())) {
            masters.add(0, GlobalData.getInstance().getMaster());
          }
          if (isMultipleSelection()) {
            // Cleared and refilled in place, so the adapter keeps the same list object and only
            // needs a notify.
            multiAdapter.masters.clear();
            multiAdapter.masters.addAll(masters);
            // Keep only selected masters that are still in the loaded list.
            List<Master> newSelection = new ArrayList<>();
            // Prunes the selection to masters still loaded: selected {A, B} with loaded {current,
            // A, C} leaves {A}. Unlike onCreate, an empty result is not refilled with the current
            // master.
            for (Master m : multiAdapter.selectedMasters) {
              if (masters.contains(m)) {
                newSelection.add(m);
              }
            }
            multiAdapter.selectedMasters.clear();
            multiAdapter.selectedMasters.addAll(newSelection);
            multiAdapter.notifyDataSetChanged();
          } else {
            singleAdapter.masters.clear();
            singleAdapter.masters.addAll(masters);
            singleAdapter.notifyDataSetChanged();
          }
        }

        @Override public void failure(RetrofitError retrofitError) {
        }
      });
    }
  }

  public static void startForResult(Activity activity, boolean multipleSelection, int requestCode) {
    Intent intent = new Intent(activity, EmployeeSelectionActivity.class);
    intent.putExtra(EXTRA_MULTIPLE_SELECTION, multipleSelection);
    activity.startActivityForResult(intent, requestCode);
  }

  public static void startForResult(Fragment fragment, boolean multipleSelection, int requestCode) {
    Intent intent = new Intent(fragment.getActivity(), EmployeeSelectionActivity.class);
    intent.putExtra(EXTRA_MULTIPLE_SELECTION, multipleSelection);
    fragment.startActivityForResult(intent, requestCode);
  }

  /**
   * Read from the intent on each call; a missing extra means single selection.
   */
  public final boolean isMultipleSelection() {
    return getIntent().getBooleanExtra(EXTRA_MULTIPLE_SELECTION, false);
  }

  @Override public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case android.R.id.home: {
        finish();
        break;
      }
      // This item exists only in the menu inflated in multiple mode, so multiAdapter is set
      // whenever it is tapped.
      case R.id.action_save: {
        List<Master> selectedMasters = multiAdapter.selectedMasters;
        // Only a single choice becomes the current employee; with several or none, the current
        // employee is left as it was.
        if (selectedMasters.size() == 1) {
          GlobalData.getInstance().setCurrentEmployee(selectedMasters.get(0));
        }
        // Saves the selection for the next launch, then broadcasts it to subscribers of
        // MasterListHolder.
        EmployeeSelectionHelper.saveSelectedMasters(this, selectedMasters);
        de.greenrobot.event.EventBus.getDefault().post(new MasterListHolder(selectedMasters, true));
        ArrayList<Integer> selectedIds = new ArrayList<>();
        for (Master m : selectedMasters) {
          selectedIds.add(m.id);
        }
        Intent resultIntent = new Intent();
        resultIntent.putExtra(EXTRA_MULTIPLE_SELECTION, isMultipleSelection());
        // Ids 3 and 7 are sent as one joined string, which the EXTRA_EMPLOYEE_SELECTED contract
        // describes as comma-separated.
        resultIntent.putExtra(EXTRA_EMPLOYEE_SELECTED, AppUtils.join(selectedIds));
        setResult(Activity.RESULT_OK, resultIntent);
        finish();
        break;
      }
    }
    return super.onOptionsItemSelected(item);
  }

  /**
   * The save item is added only in multiple mode; single mode returns on row tap.
   */
  @Override public boolean onCreateOptionsMenu(Menu menu) {
    if (isMultipleSelection()) {
      getMenuInflater().inflate(R.menu.select_employee, menu);
    }
    return super.onCreateOptionsMenu(menu);
  }

  /**
   * Plain rows for single mode; each item id is the master's id, which is why hasStableIds returns
   * true.
   */
  public static class MasterListAdapter extends BaseAdapter {
    public List<Master> masters;
    public Context context;

    public MasterListAdapter(Context context, List<Master> masters) {
      this.context = context;
      this.masters = masters;
    }

    @Override public boolean hasStableIds() {
      return true;
    }

    @Override public int getCount() {
      return masters.size();
    }

    @Override public Object getItem(int position) {
      return masters.get(position);
    }

    @Override public long getItemId(int position) {
      return masters.get(position).id;
    }

    /**
     * Recycled rows still show the previous master, so every field is bound again on each call.
     */
    @Override public View getView(int position, View view, ViewGroup viewGroup) {
      if (view == null) {
        view = LayoutInflater.from(context).inflate(R.layout.list_item_contact, viewGroup, false);
      }
      Master master = masters.get(position);
      view.setTag(master);
      TextView nameLabel = view.findViewById(R.id.contact_name);
      TextView specLabel = view.findViewById(R.id.contact_specialization);
      ImageView contactIcon = view.findViewById(R.id.contact_icon);
      View contactBadge = view.findViewById(R.id.contact_badge);

      nameLabel.setText(master.getName());

      List<MasterKind> kinds = master.getMasterKinds();
      if (kinds != null && kinds.size() > 0) {
        // A standard list prints as "[x, y]"; dropping the first and last characters leaves "x,
        // y".
        String kindsText = kinds.toString();
        kindsText = kindsText.substring(1, kindsText.length() - 1);
        specLabel.setText(kindsText);
        specLabel.setTextColor(context.getResources().getColor(R.color.new_session_subtext_color));
        specLabel.setVisibility(View.VISIBLE);
      } else {
        specLabel.setVisibility(View.GONE);
      }

      String imageUrl = master.avatar;
      ImageLoader imageLoader = ImageLoader.getInstance();
      // Avatars are cached on disk only, and an empty or failed URL shows the profile placeholder.
      DisplayImageOptions.Builder optionsBuilder = new DisplayImageOptions.Builder();
      optionsBuilder.cacheOnDisk(true);
      optionsBuilder.cacheInMemory(false);
      optionsBuilder.showImageForEmptyUri(R.drawable.ic_profile_placeholder_icon);
      optionsBuilder.showImageOnFail(R.drawable.ic_profile_placeholder_icon);
      imageLoader.displayImage(imageUrl, contactIcon, optionsBuilder.build(),
          new ImageLoadScaleListener() {
            @Override public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
              super.onLoadingComplete(imageUri, view, loadedImage);
              try {
                // Rounds the left corners in left-to-right layouts and the right corners
                // otherwise.
                if (TextUtils.getLayoutDirectionFromLocale(Locale.getDefault())
                    == View.LAYOUT_DIRECTION_LTR) {
                  ((ImageView) view).setImageDrawable(ImageUtils.roundedLeftDrawable(loadedImage));
                } else {
                  ((ImageView) view).setImageDrawable(ImageUtils.roundedRightDrawable(loadedImage));
                }
              } catch (Exception e) {
                // A rounding failure is only recorded, and the image stays as loaded.
                FirebaseCrashlytics.getInstance().recordException(e);
              }
            }
          });

      // The badge is hidden on every row.
      contactBadge.setVisibility(View.GONE);
      return view;
    }
  }

  /**
   * Rows with a checkbox for multiple mode; membership is tested by id through Master.findById,
   * not by equals.
   */
  public static class MultiSelectMasterAdapter extends BaseAdapter {
    public List<Master> selectedMasters;
    public List<Master> masters;
    public Context context;

    public MultiSelectMasterAdapter(Context context, List<Master> masters,
        List<Master> selectedMasters) {
      this.context = context;
      this.masters = masters;
      // Keeps its own list, so toggling never changes the caller's list; a null or empty argument
      // gives an empty selection.
      this.selectedMasters = new ArrayList<>();
      if (selectedMasters != null && !selectedMasters.isEmpty()) {
        this.selectedMasters.addAll(selectedMasters);
      }
    }

    @Override public boolean hasStableIds() {
      return true;
    }

    @Override public int getCount() {
      return masters.size();
    }

    @Override public Object getItem(int position) {
      return masters.get(position);
    }

    @Override public long getItemId(int position) {
      return masters.get(position).id;
    }

    @Override public View getView(int position, View view, ViewGroup viewGroup) {
      if (view == null) {
        view = LayoutInflater.from(context).inflate(R.layout.list_item_contact_checkbox, viewGroup,
            false);
      }
      Master master = masters.get(position);
      view.setTag(master);
      TextView nameLabel = view.findViewById(R.id.contact_name);
      TextView specLabel = view.findViewById(R.id.contact_specialization);
      ImageView contactIcon = view.findViewById(R.id.contact_icon);
      View contactBadge = view.findViewById(R.id.contact_badge);
      CheckBox checkSelected = view.findViewById(R.id.contact_checkbox);

      nameLabel.setText(master.getName());

      List<MasterKind> kinds = master.getMasterKinds();
      if (kinds != null && kinds.size() > 0) {
        String kindsText = kinds.toString();
        kindsText = kindsText.substring(1, kindsText.length() - 1);
        specLabel.setText(kindsText);
        specLabel.setTextColor(context.getResources().getColor(R.color.new_session_subtext_color));
        specLabel.setVisibility(View.VISIBLE);
      } else {
        specLabel.setVisibility(View.GONE);
      }

      String imageUrl = master.avatar;
      ImageLoader imageLoader = ImageLoader.getInstance();
      DisplayImageOptions.Builder optionsBuilder = new DisplayImageOptions.Builder();
      optionsBuilder.cacheOnDisk(true);
      optionsBuilder.cacheInMemory(false);
      optionsBuilder.showImageForEmptyUri(R.drawable.ic_profile_placeholder_icon);
      optionsBuilder.showImageOnFail(R.drawable.ic_profile_placeholder_icon);
      imageLoader.displayImage(imageUrl, contactIcon, optionsBuilder.build(),
          new ImageLoadScaleListener() {
            @Override public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
              super.onLoadingComplete(imageUri, view, loadedImage);
              try {
                if (TextUtils.getLayoutDirectionFromLocale(Locale.getDefault())
                    == View.LAYOUT_DIRECTION_LTR) {
                  ((ImageView) view).setImageDrawable(ImageUtils.roundedLeftDrawable(loadedImage));
                } else {
                  ((ImageView) view).setImageDrawable(ImageUtils.roundedRightDrawable(loadedImage));
                }
              } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
              }
            }
          });

      view.setTag(master);
      // The whole row handles taps and the checkbox is made unclickable, so the checkbox only
      // shows the state kept in selectedMasters.
      view.setOnClickListener(itemClickListener);
      // Worked out from the selection on each bind, so a recycled row never keeps another master's
      // check.
      checkSelected.setChecked(Master.findById(selectedMasters, master.id) != null);
      checkSelected.setClickable(false);

      contactBadge.setVisibility(View.GONE);
      return view;
    }

    /**
     * Toggles the tapped master. Removal deletes the instance found by id, which may not be the
     * tapped object, and only this row's checkbox is updated, with no notifyDataSetChanged.
     */
    public View.OnClickListener itemClickListener = new View.OnClickListener() {
      @Override public void onClick(View v) {
        Master master = (Master) v.getTag();
        if (Master.findById(selectedMasters, master.id) != null) {
          selectedMasters.remove(Master.findById(selectedMasters, master.id));
        } else {
          selectedMasters.add(master);
        }
        CheckBox checkSelected = v.findViewById(R.id.contact_checkbox);
        checkSelected.setChecked(Master.findById(selectedMasters, master.id) != null);
      }
    };
  }
}
