/*
 * Shows a subscription pop-up with fade transitions. A tap on the background, the refuse button or
 * the buy button logs an analytics event and closes the pop-up; the buy button first opens
 * SubscriptionActivity. start() passes an optional feature name in EXTRA_FEATURE.
 */
package ru.dalvetix.screens.subscription;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.leeloostore.R;

import app.analytics.Analytics;
import app.salon.ui.BaseActivity;
import app.util.FontManager;

public class SubscriptionDialogActivity extends BaseActivity
{
	public View backgroundView;
	public View buyButton, refuseButton;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// Fades in on opening; the same animation pair is applied again when the pop-up closes.
		overridePendingTransition(R.anim.fadein, R.anim.fadeout);
		super.onCreate(savedInstanceState);
		Analytics.AnalyticsEvent.SubscribeOpenSubscribePopUp.sendEvent();
		setContentView(R.layout.activity_dialog_subscription);
		((TextView) findView(R.id.pro_title)).setTypeface(FontManager.fontDecorative);
		backgroundView = findView(R.id.background);
		buyButton = findView(R.id.subscription_buy);
		refuseButton = findView(R.id.refuse_subscription);

		// One listener serves all three views, told apart by view id; any other id just closes the
		// pop-up.
		View.OnClickListener closeOnClickListener = v -> {
			switch (v.getId())
			{
			case R.id.subscription_buy:
				Analytics.AnalyticsEvent.SubscribeClickTry30Day.sendEvent();
				getIntent().getStringExtra(EXTRA_FEATURE);

				// The full subscription screen is started before finish(), so it opens in place of
				// this pop-up.
				SubscriptionActivity.launchAlternate(SubscriptionDialogActivity.this);
				break;
			case R.id.background:
			case R.id.refuse_subscription:
				Analytics.AnalyticsEvent.SubscribeCloseSubscribePopUp.sendEvent();
				break;
			}

			finish();
			overridePendingTransition(R.anim.fadein, R.anim.fadeout);
		};

		backgroundView.setOnClickListener(closeOnClickListener);
		buyButton.setOnClickListener(closeOnClickListener);
		refuseButton.setOnClickListener(closeOnClickListener);
	}

	private static final String EXTRA_FEATURE = "SubscriptionDialogActivity.EXTRA_FEATURE";

	/**
	 * A null or empty feature is left out of the intent.
	 */
	public static void start(Activity activity, String feature)
	{
		Intent intent = new Intent(activity, SubscriptionDialogActivity.class);
		if (!TextUtils.isEmpty(feature))
		{
			intent.putExtra(EXTRA_FEATURE, feature);
		}
		activity.startActivity(intent);
	}
}
