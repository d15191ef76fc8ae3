/*
 * Click handler that requests the contacts permission through the fragment's contactsPermission
 * request.
 */
package app.client.ui;

import android.view.View;

public class RequestClickListener implements View.OnClickListener {
	public final CustomerListFragment fragment;

	public RequestClickListener(CustomerListFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View view) {
		fragment.contactsPermission.request(fragment);
	}
}
