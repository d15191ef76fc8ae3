/*
 * Sends an analytics event on each first-name text change; the fragment argument is not kept.
 */
package app.master.registration;

import app.analytics.Analytics;
import app.input.filter.SimpleTextWatcher;

public class NameChangeWatcher extends SimpleTextWatcher {

	public NameChangeWatcher(MasterRegistrationStep1Fragment masterFragment) {
	}

	@Override
	public void onTextChanged() {
		Analytics.trackAmplitudeEvent("FragmentMasterRegistrationStep1_text_name");
	}
}
