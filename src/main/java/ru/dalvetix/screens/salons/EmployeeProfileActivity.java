/*
 * Hosts the employee profile screen and, when an employee is being created, a two-segment switch
 * between a new-profile form and an add-existing form. Whether EXTRA_MASTER_ID is present picks
 * the mode: edit mode hides the switch, and create mode selects the "new" segment. Each fragment
 * is created the first time it is needed, then kept in a field and swapped into fragment_container
 * with replace. currentFragment records which one is showing, so back presses and repeat taps act
 * on it, and each swap logs an analytics event.
 */
package ru.dalvetix.screens.salons;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.leeloostore.R;

import app.analytics.Analytics;
import app.salon.ui.BaseActivity;
import app.client.ui.BaseFragment;
import app.employee.ui.AddExistingEmployeeFragment;
import app.employee.ui.EmployeeProfileFragment;
import app.util.CountryData;

public class EmployeeProfileActivity extends BaseActivity implements View.OnClickListener {
  /**
   * Present only when an existing employee is edited; startForResult leaves it out for a new one.
   */
  public static final String EXTRA_MASTER_ID =
      EmployeeProfileActivity.class.getName() + ".EXTRA_MASTER_ID";
  public View newSegment;
  public View segmentControlContainer;
  public View existingSegment;

  /**
   * Compared by reference with the two cached fragments to tell which one is on screen.
   */
  public BaseFragment currentFragment;
  public BaseFragment profileFragment;
  public BaseFragment addExistingFragment;

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_create_employee);
    setupActionBar();
    segmentControlContainer = findViewById(R.id.segment_control_container);
    newSegment = segmentControlContainer.findViewById(R.id.segment_new);
    existingSegment = segmentControlContainer.findViewById(R.id.segment_existing);

    // Editing an existing employee hides the new/existing switch.
    if (getIntent().getIntExtra(EXTRA_MASTER_ID, CountryData.UNDEFINED_ID) != CountryData.UNDEFINED_ID) {
      segmentControlContainer.setVisibility(View.GONE);
    } else {
      newSegment.setSelected(true);
      newSegment.setOnClickListener(this);
      existingSegment.setOnClickListener(this);
    }

    showProfileFragment();
  }

  /**
   * The profile form gets a chance to confirm leaving; the add-existing form closes the screen
   * directly.
   */
  @Override public void onBackPressed() {
    if (currentFragment instanceof EmployeeProfileFragment) {
      ((EmployeeProfileFragment) currentFragment).confirmExit();
    } else {
      super.onBackPressed();
    }
  }

  /**
   * Both segments are cleared first, so exactly one is selected after any tap.
   */
  @Override public void onClick(View view) {
    existingSegment.setSelected(false);
    newSegment.setSelected(false);

    switch (view.getId()) {
      case R.id.segment_existing: {
        existingSegment.setSelected(true);

        // Tapping the segment already on screen does no transaction and logs no second event.
        if (currentFragment != addExistingFragment) {
          if (addExistingFragment == null) addExistingFragment = new AddExistingEmployeeFragment();
          currentFragment = addExistingFragment;
          FragmentManager sfm = getSupportFragmentManager();
          FragmentTransaction ft = sfm.beginTransaction();
          ft.replace(R.id.fragment_container, currentFragment, null);
          ft.commit();
          Analytics.instance.trackEvent("EmployeeAddExistingFragment.start");
        }

        break;
      }
      case R.id.segment_new: {
        newSegment.setSelected(true);

        if (currentFragment != profileFragment) {
          showProfileFragment();
        }

        break;
      }
    }
  }

  /**
   * Builds the profile fragment once, from the intent's id or -1, and reuses that instance when
   * the user switches back from the add-existing form.
   */
  public final void showProfileFragment() {
    if (profileFragment == null) {
      profileFragment = EmployeeProfileFragment.newInstance(
          getIntent().getIntExtra(EXTRA_MASTER_ID, -1));
    }
    currentFragment = profileFragment;
    FragmentManager sfm = getSupportFragmentManager();
    FragmentTransaction ft = sfm.beginTransaction();
    ft.replace(R.id.fragment_container, currentFragment, null);
    ft.commit();
    Analytics.instance.trackEvent("EmployeeProfileFragment.start");
  }

  /**
   * The extra is written only for a defined id, so an undefined id opens create mode.
   */
  public static void startForResult(Fragment fragment, int editedEmployeeId, int requestCode) {
    Intent intent = new Intent(fragment.getActivity(), EmployeeProfileActivity.class);
    if (editedEmployeeId != CountryData.UNDEFINED_ID) {
      intent.putExtra(EXTRA_MASTER_ID, editedEmployeeId);
    }
    fragment.startActivityForResult(intent, requestCode);
  }
}
