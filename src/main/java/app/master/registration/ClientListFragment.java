/*
 * Builds a contacts screen for master registration step 5. onCreateView lays out the list with an
 * import header, continue buttons, an empty view and a footer that is not attached yet, and marks
 * the stored master as at step5. On each resume it asks the server for contacts and rebuilds the
 * list from local storage at once via reloadContacts. ContactListRefreshCallback later compares
 * the server list with the adapter and reloads again if they differ. A successful result for
 * request code 1 also refreshes the list, and the shared view fields live on the step-5 subclass
 * that the casts here rely on.
 */
package app.master.registration;

import app.storage.SalonUtils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.leeloostore.R;

import java.util.Collections;
import java.util.List;

import app.api.callbacks.RequestManager;
import app.client.ui.BaseFragment;
import app.ui.adapter.ContactAdapter;
import app.util.AppUtils;

import ru.dalvetix.model.Contact;
import ru.dalvetix.model.GlobalData;
import ru.dalvetix.model.Master;
import ru.dalvetix.model.User;
import ru.dalvetix.view.TransparentButton;

/**
 * Subclasses must also be MasterRegistrationStep5Fragment, because this is cast to it in several
 * places.
 */
public abstract class ClientListFragment extends BaseFragment {
	public ListView contactList;
	public RelativeLayout emptyView;
	public ContactAdapter adapter;

	/**
	 * Set to null by ContactListRefreshCallback and onActivityResult right before they call
	 * reloadContacts.
	 */
	public String filterText = null;

	@Override
	@SuppressLint("InflateParams")
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		MasterRegistrationStep5Fragment screen = (MasterRegistrationStep5Fragment) this;
		View rootView = inflater.inflate(R.layout.fragment_client_list_step, null);
		contactList = (ListView) rootView.findViewById(R.id.client_list_list_view);

		screen.headerView = (FrameLayout) inflater.inflate(R.layout.list_header_view_import, null);
		screen.importButton = (TransparentButton) screen.headerView.findViewById(R.id.client_list_import_header);
		screen.importButton.setOnClickListener(new ImportContactsClickListener(screen));
		contactList.addHeaderView(screen.headerView);

		screen.continueButton = (TransparentButton) rootView.findViewById(R.id.btn_reg_continue);
		screen.continueButton.setOnClickListener(screen.continueListener);
		emptyView = (RelativeLayout) rootView.findViewById(R.id.client_list_empty_view);

		TransparentButton emptyImportButton = (TransparentButton) rootView.findViewById(R.id.import_clients_button);
		emptyImportButton.setOnClickListener(new ImportContactsButtonListener(screen));
		Master master = GlobalData.getInstance().getMaster();
		if (master != null) {
			// Records the registration step and pushes the master to the server, with errors going
			// to the generic error callback.
			master.registration_status = "step5";
			RequestManager.getInstance().putUser(master, new RequestManager.ErrorCallback());
		}
		// Inflated but not attached here; reloadContacts adds it only when the list is taller than
		// the screen, and its button shares continueListener.
		screen.footerView = (FrameLayout) inflater.inflate(R.layout.step_btn_layout, null);
		TransparentButton button = (TransparentButton) screen.footerView.findViewById(R.id.btn_reg_continue);
		button.setOnClickListener(screen.continueListener);

		// With zero rows the list shows emptyView and its own import button instead.
		contactList.setEmptyView(emptyView);
		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// The server fetch is asynchronous, so the local list shows at once and the callback
		// reloads only on a difference.
		RequestManager.getInstance().getContacts(false, new ContactListRefreshCallback(this));
		reloadContacts();
	}

	public void reloadContacts() {
		// Also called from network callbacks, so it returns if the view was never built or the
		// fragment has no activity.
		if (contactList == null || getActivity() == null)
			return;
		if (filterText != null && filterText.equalsIgnoreCase("".trim()))
			return;
		if (!"".trim().isEmpty())
			filterText = "".trim();
		List<Contact> list;
		if (AppUtils.isEmpty(""))
			list = SalonUtils.getContactList(getUser());
		else
			list = SalonUtils.searchContacts(getUser(), "".trim());
		Collections.sort(list, new ContactNameComparator(this));
		// A fresh adapter is built on each reload, and the refresh callback reads it to compare
		// against server data.
		adapter = new ContactAdapter(getActivity(), list, 0);
		MasterRegistrationStep5Fragment screen = (MasterRegistrationStep5Fragment) this;
		if (adapter.getCount() > 0) {
			Runnable runnable = new ContactsListScroller(screen);
			// An unmeasured list defers the scroll to its first layout; off the main thread the
			// scroll is posted; otherwise it runs now.
			if (contactList.getHeight() == 0)
				contactList.getViewTreeObserver().addOnGlobalLayoutListener(new OneShotLayoutListener(screen, runnable));
			else if (Looper.getMainLooper().getThread() != Thread.currentThread())
				contactList.post(runnable);
			else
				runnable.run();
			// check if need footer
			final DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
			// Rough count of rows that fit: with heightPixels 1920, density 3 and a 60 px row
			// dimension, (640 - 120) / 80 = 6.5, so 7 or more contacts get the footer.
			float screenHeight = (displayMetrics.heightPixels / displayMetrics.density -
					getResources().getDimensionPixelSize(R.dimen.contact_view_height) * 2) / 80.0F;
			if (screenHeight < adapter.getCount()) {
				// Removing first keeps a single footer across repeated reloads.
				contactList.removeFooterView(screen.footerView);
				contactList.addFooterView(screen.footerView);
				screen.continueButton.setVisibility(View.GONE);
			}
		}

		contactList.setAdapter(adapter);
	}

	public abstract User getUser();

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled result changes nothing; request code 1 reloads the list.
		if (resultCode == Activity.RESULT_CANCELED) {
			return;
		}
		if (requestCode == 1) {
			filterText = null;
			reloadContacts();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}
}
