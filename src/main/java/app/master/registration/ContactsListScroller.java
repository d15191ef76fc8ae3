/*
 * Runnable that, when run, scrolls the step-5 fragment's contact list so the row at position 1
 * sits flush with the list's top edge. It reads the list height and row dimension before
 * scrolling.
 */
package app.master.registration;

import com.leeloostore.R;

public class ContactsListScroller implements Runnable {
  public final MasterRegistrationStep5Fragment fragment;

  @Override
  public void run() {
    int fullHeight = fragment.contactList.getHeight();
    int headerHeight = fragment.getResources().getDimensionPixelSize(
        R.dimen.contact_view_height);
    int emptyHeight = (fullHeight - (headerHeight * fragment.adapter.getCount()));
    fragment.contactList.setSelectionFromTop(1, 0);
  }

  public ContactsListScroller(MasterRegistrationStep5Fragment fragment) {
    this.fragment = fragment;
  }
}
