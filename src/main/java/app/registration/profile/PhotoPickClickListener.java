/*
 * Click listener that starts image picking from the given fragment with request code 2214, which
 * RegistrationAboutFragment.onActivityResult answers by starting a crop.
 */
package app.registration.profile;

import android.view.View;

import androidx.fragment.app.Fragment;

import app.util.AppUtils;

final public class PhotoPickClickListener implements View.OnClickListener
{
	private final Fragment fragment;

	public PhotoPickClickListener(Fragment fragment)
	{
		this.fragment = fragment;
	}

	@Override public final void onClick(View v)
	{
		AppUtils.pickImage(fragment, 2214);
	}
}
