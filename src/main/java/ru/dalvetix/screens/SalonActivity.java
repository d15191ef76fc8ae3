/*
 * Shows a SalonFragment inside the single-fragment activity base, tagged with the localized salon
 * title; startSalonScreen launches it with a plain intent carrying no extras.
 */
package ru.dalvetix.screens;

import android.app.Activity;
import android.content.Intent;

import com.leeloostore.R;

import app.salon.ui.SingleFragmentActivity;
import app.client.ui.BaseFragment;
import app.employee.ui.SalonFragment;

public class SalonActivity extends SingleFragmentActivity {
  @Override public BaseFragment createFragment() {
    return new SalonFragment();
  }

  @Override public String getFragmentTag() {
    return getString(R.string.title_salon);
  }

  public static void startSalonScreen(Activity activity) {
    activity.startActivity(new Intent(activity, SalonActivity.class));
  }
}
