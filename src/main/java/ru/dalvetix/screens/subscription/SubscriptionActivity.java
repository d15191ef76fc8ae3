/*
 * Shows a paywall with a five-slide carousel and three subscription plans, and starts the purchase
 * of the selected plan. onCreate wires the views, loads plan prices from BillingManager into the
 * price labels and starts the carousel. The plan layouts carry product ids in their tags,
 * selection is exclusive, and the buy button reads the tag of the selected layout. Four Runnables
 * share the index field and hand off to each other through view message queues: autoSlideNext
 * loops every two seconds, and a swipe cancels the loop, steps once by hand and resumes it five
 * seconds later. A completed purchase or a RESULT_OK billing result closes the screen.
 */
package ru.dalvetix.screens.subscription;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.anjlab.android.iab.v3.SkuDetails;

import com.leeloostore.R;

import de.greenrobot.event.EventBus;

import app.analytics.Analytics;
import app.billing.BillingManager;
import app.salon.ui.BaseActivity;
import app.util.SwipeTouchListener;

import ru.dalvetix.view.SimpleSeparateCircleIndicator;

public class SubscriptionActivity extends BaseActivity
{
	public TextView textView, titleView, oneMonthPrice, sixMonthPrice, yearPrice;
	public View refuseView, buyButton;
	public LinearLayout oneMonthLayout, sixMonthLayout, yearLayout;
	public ImageView imageView;
	public SimpleSeparateCircleIndicator indicator;

	/**
	 * Current slide in the range 0..4, shared by all slide Runnables; the three id arrays below,
	 * the wrap bounds 4 and 0, and the indicator's page count of 5 must stay in step.
	 */
	public int index = 0;
	public int[] imageIds = new int[]
	{
		R.drawable.image_subscription_1,
		R.drawable.image_subscription_2,
		R.drawable.image_subscription_3,
		R.drawable.image_subscription_4,
		R.drawable.image_subscription_5
	};

	public int[] headerIds = new int[]
	{
		R.string.subc_header_1,
		R.string.subc_header_2,
		R.string.subc_header_3,
		R.string.subc_header_4,
		R.string.subc_header_5
	};

	public int[] textIds = new int[]
	{
		R.string.subc_text_1,
		R.string.subc_text_2,
		R.string.subc_text_3,
		R.string.subc_text_4,
		R.string.subc_text_5
	};

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_subscription);
		// Closes the screen when BillingManager reports that features are disabled without a
		// purchase.
		if (BillingManager.instance.disableFeaturesWithoutPurchase())
		{
			finish();
		}
		BillingManager.instance.getPurchasedProducts();

		imageView = (ImageView) findView(R.id.image);
		titleView = (TextView) findView(R.id.title);
		textView = (TextView) findView(R.id.text);
		buyButton = findView(R.id.subscription_buy);
		oneMonthLayout = (LinearLayout) findView(R.id.one_month_layout);
		sixMonthLayout = (LinearLayout) findView(R.id.six_month_layout);
		yearLayout = (LinearLayout) findView(R.id.year_layout);
		oneMonthPrice = (TextView) findView(R.id.one_month_price);
		sixMonthPrice = (TextView) findView(R.id.six_month_price);
		yearPrice = (TextView) findView(R.id.year_price);
		indicator = ((SimpleSeparateCircleIndicator) findView(R.id.indicator));
		indicator.setPageCount(5);
		refuseView = findView(R.id.refuse_subscription);
		refuseView.setOnClickListener(v -> finish());
		((TextView) findView(R.id.month1)).setText(getResources().getQuantityText(R.plurals.subc_month_pl, 1));
		((TextView) findView(R.id.month2)).setText(getResources().getQuantityText(R.plurals.subc_month_pl, 12));
		((TextView) findView(R.id.month3)).setText(getResources().getQuantityText(R.plurals.subc_month_pl, 16));
		// The year plan starts selected, so tapping buy without choosing a plan purchases the year
		// product.
		yearLayout.setSelected(true);

		// These tags are the product ids used for the purchase, for analytics and for matching
		// price details, so the strings must agree across all four switches.
		oneMonthLayout.setTag("leeloo_month");
		sixMonthLayout.setTag("leeloo_six_month");
		yearLayout.setTag("leeloo_year");

		// Radio-style selection: clears all three layouts, selects the tapped one, then logs the
		// plan label for its tag.
		View.OnClickListener selectOnClickListener = v -> {
			oneMonthLayout.setSelected(false);
			sixMonthLayout.setSelected(false);
			yearLayout.setSelected(false);
			v.setSelected(true);
			String productId = (String) v.getTag();
			if (productId != null)
			{
				switch (productId) {
					case "leeloo_month":
						Analytics.AnalyticsEvent.SubscribeSelectPlan.sendEventWithParam("Month");
						break;
					case "leeloo_six_month":
						Analytics.AnalyticsEvent.SubscribeSelectPlan.sendEventWithParam("6 Months");
						break;
					case "leeloo_year":
						Analytics.AnalyticsEvent.SubscribeSelectPlan.sendEventWithParam("Year");
						break;
				}
			}
		};

		// Takes the tag of the selected layout; if several were selected, the last one in the
		// array wins, and with none selected productId stays empty and nothing is bought.
		buyButton.setOnClickListener(v -> {
			String productId = "";
			for (View view : new View[]{oneMonthLayout, sixMonthLayout, yearLayout})
			{
				if (view.isSelected())
				{
					productId = (String) view.getTag();
				}
			}

			if (!TextUtils.isEmpty(productId))
			{
				Analytics.instance.trackEventWithParam("subscription_buy", "subscriptionId", productId);
				// The screen finishes whatever productID the callback passes; a null id only skips
				// the success event.
				BillingManager.instance.purchase(this, productId, productID -> {
					if (productID != null) {
						switch (productID) {
							case "leeloo_month":
								Analytics.AnalyticsEvent.SubscribeSubscribeSuccessful.sendEventWithParam("Month");
								break;
							case "leeloo_six_month":
								Analytics.AnalyticsEvent.SubscribeSubscribeSuccessful.sendEventWithParam("6 Months");
								break;
							case "leeloo_year":
								Analytics.AnalyticsEvent.SubscribeSubscribeSuccessful.sendEventWithParam("Year");
								break;
						}
					}
					finish();
				});

			}
		});

		oneMonthLayout.setOnClickListener(selectOnClickListener);
		sixMonthLayout.setOnClickListener(selectOnClickListener);
		yearLayout.setOnClickListener(selectOnClickListener);

		// Prices arrive asynchronously; labels whose ids are missing from the list keep their
		// layout text, and a null list changes nothing.
		BillingManager.instance.fetchSkuDetails(list -> {
			if (list != null)
			{
				for (SkuDetails skuDetails : list)
				{
					switch (skuDetails.productId)
					{
						case "leeloo_month":
							oneMonthPrice.setText(formatPrice(skuDetails.priceText));
							break;
						case "leeloo_six_month":
							sixMonthPrice.setText(formatPrice(skuDetails.priceText));
							break;
						case "leeloo_year":
							yearPrice.setText(formatPrice(skuDetails.priceText));
							break;
					}

				}
			}
		});
		// autoSlideNext increments before showing, so starting from -1 makes slide 0 appear first.
		index = -1;
		autoSlideNext.run();

		imageView.setOnTouchListener(new SwipeTouchListener(this)	{
			@Override
			public void onSwipeRight()
			{
				// Drops every pending carousel step so that neither the auto loop nor an earlier
				// swipe fires alongside this one.
				imageView.removeCallbacks(autoSlideNext);
				imageView.removeCallbacks(dimContent);
				imageView.removeCallbacks(manualSlideNext);
				imageView.removeCallbacks(manualSlidePrev);
				// Dims now and changes the slide after 100 ms, matching the 100 ms fade used by
				// the auto loop.
				dimContent.run();
				imageView.postDelayed(manualSlidePrev, 100);
			}

			@Override
			public void onSwipeLeft()
			{
				imageView.removeCallbacks(autoSlideNext);
				imageView.removeCallbacks(dimContent);
				imageView.removeCallbacks(manualSlideNext);
				imageView.removeCallbacks(manualSlidePrev);
				dimContent.run();
				imageView.postDelayed(manualSlideNext, 100);
			}
		});
	}

	/**
	 * Advances one slide, wrapping 4 to 0, and re-posts itself after 2000 ms with dimContent after
	 * 1900 ms, so the content fades to half opacity 100 ms before each change and returns to full
	 * over 100 ms after it.
	 */
	public Runnable autoSlideNext = new Runnable() {
		@Override
		public void run() {
			if (!isFinishing()) {
				index++;

				if (index > 4)
				{
					index = 0;
				}

				imageView.setImageResource(imageIds[index]);
				titleView.setText(headerIds[index]);
				textView.setText(textIds[index]);
				indicator.setCurrentItem(index);

				indicator.postDelayed(this, 2000);
				indicator.postDelayed(dimContent, 1900);
				imageView.animate().alpha(1).setDuration(100).start();
				textView.animate().alpha(1).setDuration(100).start();
				titleView.animate().alpha(1).setDuration(100).start();
			}
		}
	};

	/**
	 * Makes the same step as autoSlideNext but does not re-post itself; after 5000 ms
	 * autoSlideNext advances again (slide k becomes k+1) and restarts the two-second loop.
	 */
	public Runnable manualSlideNext = new Runnable() {
		@Override
		public void run() {
			if (!isFinishing()) {
				index++;

				if (index > 4)
				{
					index = 0;
				}

				imageView.setImageResource(imageIds[index]);
				titleView.setText(headerIds[index]);
				textView.setText(textIds[index]);
				indicator.setCurrentItem(index);

                imageView.animate().alpha(1).setDuration(100).start();
                textView.animate().alpha(1).setDuration(100).start();
                titleView.animate().alpha(1).setDuration(100).start();

				imageView.postDelayed(autoSlideNext, 5000);
			}
		}
	};

	/**
	 * Steps back one slide, wrapping 0 to 4, so a right swipe on slide 0 shows slide 4; like
	 * manualSlideNext, it resumes the auto loop after 5000 ms.
	 */
	public Runnable manualSlidePrev = new Runnable() {
		@Override
		public void run() {
			if (!isFinishing()) {
				index--;

				if (index < 0)
				{
					index = 4;
				}



				imageView.setImageResource(imageIds[index]);
				titleView.setText(headerIds[index]);
				textView.setText(textIds[index]);
				indicator.setCurrentItem(index);

				imageView.animate().alpha(1).setDuration(100).start();
				textView.animate().alpha(1).setDuration(100).start();
				titleView.animate().alpha(1).setDuration(100).start();

				imageView.postDelayed(autoSlideNext, 5000);
			}
		}
	};

	/**
	 * Fades the three content views to half opacity; the slide Runnables restore full opacity
	 * after changing the content.
	 */
	public Runnable dimContent = new Runnable() {
		@Override
		public void run() {
			if (!isFinishing()) {
				imageView.animate().alpha(0.5f).setDuration(100).start();
				textView.animate().alpha(0.5f).setDuration(100).start();
				titleView.animate().alpha(0.5f).setDuration(100).start();
			}
		}
	};

	public static void launch(Activity activity)
	{
		activity.startActivity(new Intent(activity, SubscriptionActivity.class));
	}

	/**
	 * Starts the same screen as launch, with no extras.
	 */
	public static void launchAlternate(Activity activity)
	{
		activity.startActivity(new Intent(activity, SubscriptionActivity.class));
	}

	/**
	 * Every result goes to BillingManager first; on RESULT_OK the purchases are reloaded, the
	 * screen closes, and a BillingConstants event is posted on the default EventBus.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		BillingManager.instance.handleActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK)
		{
			BillingManager.instance.getPurchasedProducts();
			finish();
			EventBus.getDefault().post(new BillingManager.BillingConstants());
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	// shrinks the digits after the decimal separator and whatever follows them
	public Spannable formatPrice(String text)
	{
		Spannable span = new SpannableStringBuilder(text);
		// The comma counts as the decimal separator when present, otherwise the first dot does; in
		// "1.234,56" the comma at index 5 is used.
		int commaIndex = text.indexOf(',');

		if (commaIndex < 0)
		{
			commaIndex = text.indexOf('.');
		}

		// A separator at index 0, or no separator at all, leaves the text unstyled.
		if (commaIndex > 0)
		{
			int firstNumberIndex = commaIndex + 1;
			int lastNumberIndex = commaIndex + 1;

			// Trace for "12,99 x": commaIndex is 2, the digit run covers 3 to 5, so "99" is drawn
			// at 0.7 size and " x" from 5 to the end at 0.8.
			while (lastNumberIndex < text.length() && text.charAt(lastNumberIndex) >= '0'
				&& text.charAt(lastNumberIndex) <= '9')
			{
				lastNumberIndex++;
			}

			// No digits right after the separator, as in "12, x", means no spans are set.
			if (firstNumberIndex != lastNumberIndex)
			{
				span.setSpan(new RelativeSizeSpan(0.7f), firstNumberIndex, lastNumberIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

				if (lastNumberIndex < text.length())
				{
					span.setSpan(new RelativeSizeSpan(0.8f), lastNumberIndex, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
			}
		}

		return span;
	}

	@Override
	public void onDestroy()
	{
		// Removes the pending autoSlideNext step before the views go away; each Runnable also
		// checks isFinishing before touching views.
		indicator.removeCallbacks(autoSlideNext);
		super.onDestroy();
	}
}
