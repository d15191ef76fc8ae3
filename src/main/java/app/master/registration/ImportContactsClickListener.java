/*
 * On click, asks the step-5 fragment's contacts permission request to run with that fragment. The
 * request, set in onCreate, holds the Runnable that starts contact import.
 */
package app.master.registration;

import android.view.View;

public class ImportContactsClickListener implements View.OnClickListener {
  public final MasterRegistrationStep5Fragment fragment;

  @Override
  public void onClick(View view) {
    fragment.permissionRequest.request(fragment);
  }

  public ImportContactsClickListener(MasterRegistrationStep5Fragment fragment) {
    this.fragment = fragment;
  }
}
