/*
 * Retrofit callback for getMe that builds the services page when the answer arrives, without using
 * the returned user. It looks up the views, attaches a new ServicesAdapter and fills the tab strip
 * with one tab per master kind. Selecting the first tab fills the list through refreshServices,
 * and the continue button gets FinishStepClickListener only at the end. Nothing is built once the
 * fragment has lost its activity.
 */
package app.registration.service;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.leeloostore.R;

import app.util.AppUtils;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import ru.dalvetix.model.MasterKind;
import ru.dalvetix.model.User;

public class ServicesLoadCallback implements Callback<User>
{
	public final RegistrationServicesPage page;
	public final Fragment fragment;

	public ServicesLoadCallback(RegistrationServicesPage registrationServicesPage, Fragment fragment)
	{
		this.page = registrationServicesPage;
		this.fragment = fragment;
	}

	@Override public void success(User user, Response response)
	{
		if (fragment != null && fragment.getActivity() != null)
		{
			page.continueButton = page.findView(R.id.btn_reg_continue);

			page.specContainer = (LinearLayout) page.findView(R.id.spec_container);
			page.listView = (ListView) page.findView(R.id.list_view);

			page.adapter = page.new ServicesAdapter();
			page.listView.setAdapter(page.adapter);

			// Cleared first so the strip holds only the tabs built here, even if this runs again.
			page.specContainer.removeAllViews();

			final LayoutInflater inflater = LayoutInflater.from(page.rootView.getContext());
			final int padding = (int) AppUtils.dpToPx(16, page.rootView.getContext());
			final View.OnClickListener listener = (View v) -> {
				page.onKindClick(v);
			};
			for (MasterKind kind : page.kinds)
			{
				final TextView text = (TextView) inflater.inflate(R.layout.view_reg_service_item, page.specContainer, false);
				text.setText(kind.name);
				// Each tab is sized to its text, with 16 dp side padding and zero weight, so tabs
				// keep their natural width instead of sharing the row.
				text.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
				text.setPadding(padding, 0, padding, 0);
				((LinearLayout.LayoutParams) text.getLayoutParams()).weight = 0;
				// The tag carries the kind, which selectKind and refreshServices read back.
				text.setTag(kind);
				text.setOnClickListener(listener);
				page.specContainer.addView(text);
			}

			// With no kinds, nothing is selected and the list stays empty.
			if (page.specContainer.getChildCount() > 0)
			{
				page.selectedKind = (MasterKind) page.specContainer.getChildAt(0).getTag();
				page.selectKind(page.specContainer.getChildAt(0));
			}


			// Set last, so before getMe answers this code gives the button no listener.
			page.continueButton.setOnClickListener(new FinishStepClickListener(this));
		}
	}

	@Override public void failure(RetrofitError error)
	{
		// The page is built from the kinds and services at hand, so a failed load still leaves it usable.
		success(null, null);
	}
}
