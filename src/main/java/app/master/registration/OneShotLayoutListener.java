/*
 * Global-layout listener that removes itself from the contact list's view tree on the first layout
 * pass, then runs its callback. Removing it first means later layout passes, including any the
 * callback causes, don't run it again.
 */
package app.master.registration;

import android.view.ViewTreeObserver;

public class OneShotLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
  public final MasterRegistrationStep5Fragment fragment;
  public final Runnable callback;

  @Override
  public void onGlobalLayout() {
    fragment.contactList.getViewTreeObserver().removeOnGlobalLayoutListener(this);
    callback.run();
  }

  public OneShotLayoutListener(MasterRegistrationStep5Fragment fragment, Runnable callback) {
    this.fragment = fragment;
    this.callback = callback;
  }
}
