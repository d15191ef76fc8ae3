/*
 * Lets a customer pick a master, given the id of a master chosen before. onCreate shows a progress
 * bar and requests the masters with that id and the session key. The response goes through
 * ListCallback to CustomerMastersCallback, which is given this activity. The row for the
 * preselected id is shown as "any master", and a tap returns a result through returnResult.
 */
package ru.dalvetix.screens.salons;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.leeloostore.R;

import java.util.List;

import app.api.ApiProvider;
import app.api.callbacks.ListCallback;
import app.api.callbacks.RequestManager;
import app.salon.ui.BaseActivity;
import app.employee.ui.CustomerMastersCallback;
import app.util.CountryData;
import app.util.ImageLoadScaleListener;
import app.util.ImageUtils;

import ru.dalvetix.api.SalonsAPI;
import ru.dalvetix.model.Master;
import ru.dalvetix.model.MasterKind;

public class EmployeeSelectionCustomerActivity extends BaseActivity {
  public static final String EXTRA_RESULT_MASTER_ID =
      String.valueOf(EmployeeSelectionCustomerActivity.class) + ".EMPLOYEE_SELECTED";
  public static final String EXTRA_SELECTED_MASTER_ID =
      String.valueOf(EmployeeSelectionCustomerActivity.class) + ".EMPLOYEE_SELECTED";

  /**
   * The row click listener reads this field; it is not created in this class's onCreate.
   */
  public MasterAdapter adapter;
  public ListView listView;
  public ProgressBar progressBar;

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_select_employee);
    setToolbarTitle(getString(R.string.choose_master));
    listView = findViewById(R.id.list_view);
    progressBar = findViewById(com.facebook.R.id.progress_bar);
    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Master master = adapter.masters.get(position);
        returnResult(master.id);
      }
    });
    setupActionBar();
    progressBar.setVisibility(View.VISIBLE);
    RequestManager requestManager = RequestManager.getInstance();
    int selectedMasterId = getSelectedMasterId();
    CustomerMastersCallback callback = new CustomerMastersCallback(this);
    SalonsAPI api = ApiProvider.getApi();
    ListCallback<Master> employeesCallback =
        new ListCallback<>(requestManager, callback);
    // The preselected id is sent with the request; the response callback reads it again to put
    // that master first.
    api.getEmployeesCustomer(selectedMasterId, requestManager.getSessionKey(), employeesCallback);
  }

  /**
   * Falls back to CountryData.UNDEFINED_ID when the caller gave no id.
   */
  public final int getSelectedMasterId() {
    return getIntent().getIntExtra(EXTRA_SELECTED_MASTER_ID, CountryData.UNDEFINED_ID);
  }

  @Override public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case android.R.id.home: {
        finish();
        break;
      }
    }
    return super.onOptionsItemSelected(item);
  }

  /**
   * Always ends with RESULT_OK. With preselected id 5, tapping the row for 5 returns an intent
   * with no extra, and tapping 8 returns 8.
   */
  private void returnResult(int masterId) {
    Intent resultIntent = new Intent();
    if (masterId != CountryData.UNDEFINED_ID && masterId != getSelectedMasterId()) {
      // Only a master other than the preselected one is reported back.
      resultIntent.putExtra(EXTRA_RESULT_MASTER_ID, masterId);
    }
    setResult(Activity.RESULT_OK, resultIntent);
    finish();
  }

  /**
   * The given id becomes the preselected master, both in the request and in the row labelled "any
   * master".
   */
  public static void startForResult(Fragment fragment, int employeeId, int requestCode) {
    Intent intent = new Intent(fragment.getActivity(), EmployeeSelectionCustomerActivity.class);
    intent.putExtra(EXTRA_SELECTED_MASTER_ID, employeeId);
    fragment.startActivityForResult(intent, requestCode);
  }

  /**
   * Not static, so getView can call getSelectedMasterId on the activity.
   */
  public class MasterAdapter extends BaseAdapter {
    public List<Master> masters;
    public Context context;

    public MasterAdapter(Context context, List<Master> masters) {
      this.context = context;
      this.masters = masters;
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
        view = LayoutInflater.from(context).inflate(R.layout.list_item_contact, viewGroup, false);
      }
      Master master = masters.get(position);
      view.setTag(master);
      TextView nameLabel = view.findViewById(R.id.contact_name);
      TextView specLabel = view.findViewById(R.id.contact_specialization);
      ImageView contactIcon = view.findViewById(R.id.contact_icon);
      View contactBadge = view.findViewById(R.id.contact_badge);

      // The row of the preselected master is shown as "any master".
      if (master.id != getSelectedMasterId()) {
        nameLabel.setText(master.getName());

        List<MasterKind> kinds = master.getMasterKinds();
        if (kinds != null && kinds.size() > 0) {
          String kindsText = kinds.toString();
          kindsText = kindsText.substring(1, kindsText.length() - 1);
          specLabel.setText(kindsText);
          specLabel.setTextColor(
              context.getResources().getColor(R.color.new_session_subtext_color));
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
        imageLoader.displayImage(imageUrl, contactIcon, optionsBuilder.build(), new ImageLoadScaleListener() {
              @Override
              public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                super.onLoadingComplete(imageUri, view, loadedImage);
                // Always rounds the left corners, whatever the layout direction.
                try {
                  ((ImageView) view).setImageDrawable(ImageUtils.roundedLeftDrawable(loadedImage));
                } catch (Exception e) {
                  FirebaseCrashlytics.getInstance().recordException(e);
                }
              }
            });
      } else {
        nameLabel.setText(R.string.any_master);
      }

      contactBadge.setVisibility(View.GONE);
      return view;
    }
  }
}
