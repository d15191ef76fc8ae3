/*
 * Click handler that hands the step-5 fragment to its READ_CONTACTS permission request, whose
 * Runnable starts the contact import screen. That request is created in the fragment's onCreate,
 * so it must run first.
 */
package app.master.registration;

import android.view.View;

public class ImportContactsButtonListener implements View.OnClickListener {
  public final MasterRegistrationStep5Fragment fragment;

  @Override
  public void onClick(View view) {
    fragment.permissionRequest.request(fragment);
  }

  public ImportContactsButtonListener(MasterRegistrationStep5Fragment fragment) {
    this.fragment = fragment;
  }
}
