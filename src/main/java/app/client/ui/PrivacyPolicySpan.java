/*
 * Clickable text span that opens WebViewActivity on the privacy policy page, passed as
 * "url_extra", started from the given fragment.
 */
package app.client.ui;

import android.content.Intent;
import android.text.style.ClickableSpan;
import android.view.View;

import ru.dalvetix.screens.WebViewActivity;

public class PrivacyPolicySpan extends ClickableSpan {
	public final CustomerListFragment fragment;

	public PrivacyPolicySpan(CustomerListFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View view) {
		Intent intent = new Intent(fragment.getActivity(), WebViewActivity.class);
		intent.putExtra("url_extra", "https://salon-app.example/privacy_policy");
		fragment.startActivity(intent);
	}
}
