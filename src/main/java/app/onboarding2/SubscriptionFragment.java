/*
 * Builds the subscription screen on top of the onboarding base layout. Three plan rows act as a
 * single-choice selector; each row's tag is a product id, and that tag drives both the purchase
 * and the price display. A pager with a very large page count cycles five promo slides, and a
 * runnable posted on the indicator advances the pager every 2 s. Billing is used in two ways:
 * fetched SKU details fill the price labels, and a purchase of the selected plan refreshes
 * purchases and then posts an event on the bus.
 */
package app.onboarding2;

import android.content.Context;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.anjlab.android.iab.v3.SkuDetails;

import com.leeloostore.R;

import app.analytics.Analytics;
import app.billing.BillingManager;
import app.util.FontManager;

import de.greenrobot.event.EventBus;

import ru.dalvetix.view.SimpleSeparateCircleIndicator;

public class SubscriptionFragment extends BaseOnboardingFragment {

    public ViewPager pager;
    /**
     * Half of the adapter's 100500 pages, so the user can swipe far in both directions, and 50250
     * % 5 = 0 starts on the first slide.
     */
    public int currentPage = 50250;
    /**
     * Advances one page and reposts itself every 2000 ms on the indicator's queue, stopping once
     * the fragment has no activity.
     */
    public Runnable autoScrollTask = new Runnable() {
        @Override
        public void run() {
            if (getActivity() != null) {

                currentPage++;
                pager.setCurrentItem(currentPage);
                // The indicator has five dots, so the page number is reduced modulo 5 to match the
                // slide index.
                indicator.setCurrentItem(currentPage % 5);
                indicator.postDelayed(this, 2000);
            }
        }
    };
    public SimpleSeparateCircleIndicator indicator;
    public View subscribeButton;
    public TextView yearPrice;
    public TextView oneMonthPrice;
    public TextView sixMonthPrice;
    public ViewGroup yearLayout;
    public LinearLayout oneMonthLayout;
    public LinearLayout sixMonthLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        BillingManager.instance.getPurchasedProducts();

        subscribeButton = view.findViewById(R.id.subscription_buy);
        pager = (ViewPager) view.findViewById(R.id.pager);
        oneMonthLayout = (LinearLayout) view.findViewById(R.id.one_month_layout);
        sixMonthLayout = (LinearLayout) view.findViewById(R.id.six_month_layout);
        yearLayout = (ViewGroup) view.findViewById(R.id.year_layout);
        oneMonthPrice = (TextView) view.findViewById(R.id.one_month_price);
        sixMonthPrice = (TextView) view.findViewById(R.id.six_month_price);
        yearPrice = (TextView) view.findViewById(R.id.year_price);
        indicator = (SimpleSeparateCircleIndicator) view.findViewById(R.id.indicator);
        indicator.setPageCount(5);
        view.findViewById(R.id.refuse_subscription);
        // The yearly plan is preselected, so pressing buy without touching a row purchases it.
        yearLayout.setSelected(true);

        // Tags equal the product ids matched in the SKU switch below and sent to the purchase
        // call.
        oneMonthLayout.setTag("leeloo_month");
        sixMonthLayout.setTag("leeloo_six_month");
        yearLayout.setTag("leeloo_year");

        // Clears all three rows and then selects the tapped one, so at most one row is selected.
        View.OnClickListener subscriptionSelector = v -> {
            oneMonthLayout.setSelected(false);
            sixMonthLayout.setSelected(false);
            yearLayout.setSelected(false);
            v.setSelected(true);
        };

        subscribeButton.setOnClickListener(v -> {
            String subscriptionid = "";
            View[] subscriptions = new View[]{oneMonthLayout, sixMonthLayout, yearLayout};
            for (View vs : subscriptions) {
                // If several rows were selected the last one would win; if none is selected the id
                // stays empty and the purchase is skipped.
                if (vs.isSelected()) {
                    subscriptionid = (String) vs.getTag();
                }
            }
            if (!TextUtils.isEmpty(subscriptionid)) {
                Analytics.instance.trackEventWithParam("subscription_buy", "subscriptionId", subscriptionid);
                // On the purchase result the purchased products are reloaded and a billing event
                // is posted for other subscribers.
                BillingManager.instance.purchase(getActivity(), subscriptionid, result -> {
                    BillingManager.instance.getPurchasedProducts();
                    EventBus.getDefault().post(new BillingManager.BillingConstants());
                });
            }
        });

        subscribeButton.requestFocus();
        oneMonthLayout.setOnClickListener(subscriptionSelector);
        sixMonthLayout.setOnClickListener(subscriptionSelector);
        yearLayout.setOnClickListener(subscriptionSelector);

        // Fills in only the three known product ids; unknown ids are ignored, and a null list
        // leaves the labels unchanged.
        BillingManager.instance.fetchSkuDetails(skuDetails -> {
            if (skuDetails != null) {
                for (SkuDetails skuDetail : skuDetails) {
                    TextView price;

                    switch (skuDetail.productId) {
                        case "leeloo_year":
                            price = yearPrice;
                            break;
                        case "leeloo_six_month":
                            price = sixMonthPrice;
                            break;
                        case "leeloo_month":
                            price = oneMonthPrice;
                            break;
                        default:
                            price = null;
                    }

                    if (price != null) {
                        price.setText(formatPrice(skuDetail.priceText));
                    }
                }
            }
        });


        SubscriptionPagerAdapter adapter = new SubscriptionPagerAdapter();
        pager.setAdapter(adapter);

        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Any page change, manual or automatic, cancels the pending advance and restarts
                // the 2 s wait, so a swipe delays the next automatic step.
                currentPage = position;
                indicator.removeCallbacks(autoScrollTask);
                indicator.postDelayed(autoScrollTask, 2000);
                indicator.setCurrentItem(currentPage % 5);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // Jumping from page 0 to the middle page goes through onPageSelected, which schedules the
        // first automatic advance.
        pager.setCurrentItem(currentPage);
        adapter.notifyDataSetChanged();

        ((TextView) view.findViewById(R.id.pro_title)).setTypeface(FontManager.fontDecorative);
        ((TextView) view.findViewById(R.id.pro_premium)).setTypeface(FontManager.fontDecorative);
        ((TextView) view.findViewById(R.id.caption)).setTypeface(FontManager.fontBold);
        FontManager.applyTypeface((ViewGroup) view.findViewById(R.id.subscriptions), FontManager.fontBold);
        FontManager.applyTypeface((ViewGroup) view.findViewById(R.id.subscription_buy), FontManager.fontBold);
        ((TextView) view.findViewById(R.id.month2)).setTypeface(FontManager.fontBold);
        ((TextView) view.findViewById(R.id.play_comment)).setTypeface(FontManager.fontLight);
        ((TextView) view.findViewById(R.id.subscription_buy_1)).setTypeface(FontManager.fontBold);
        ((TextView) view.findViewById(R.id.subscription_buy_2)).setTypeface(FontManager.fontMedium);

        return view;
    }

    /**
     * Shrinks the digits after the first comma (or dot) and the text after them, then appends the
     * per-month suffix. For "12,99 $", the span 0.7 covers "99" (indices 3–5) and the span 0.8
     * covers " $".
     */
    public Spannable formatPrice(String price) {
        SpannableStringBuilder ret = new SpannableStringBuilder(price);
        int start = price.indexOf(',');
        if (start < 0) {
            start = price.indexOf('.');
        }
        // A separator at index 0 or no separator at all leaves the price unstyled apart from the
        // suffix.
        if (start > 0) {
            start += 1;
            int end = start;
            while (end < price.length() && price.charAt(end) >= '0' && price.charAt(end) <= '9') {
                end++;
            }
            // Spans are applied only when at least one digit follows the separator.
            if (start != end) {
                ret.setSpan(new RelativeSizeSpan(0.7f), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                if (end < price.length()) {
                    ret.setSpan(new RelativeSizeSpan(0.8f), end, price.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        }
        ret.append(getString(R.string.subc_a_month));
        return ret;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_subscription;
    }


    @Override
    public void onDetach() {
        super.onDetach();
    }


    /**
     * Gives an effectively endless carousel: 100500 positions reuse five image and title pairs
     * chosen by position % 5.
     */
    public class SubscriptionPagerAdapter extends PagerAdapter {

        public int[] imageResIds = new int[]{
                R.drawable.onboarding_finance,
                R.drawable.onboarding_marketing,
                R.drawable.onboarding_sync,
                R.drawable.onboarding_salon,
                R.drawable.onboarding_offline,
        };

        public int[] titleResIds = new int[]{
                R.string.registration_subsc_header1,
                R.string.registration_subsc_header2,
                R.string.registration_subsc_header3,
                R.string.registration_subsc_header4,
                R.string.registration_subsc_header5,
        };

        @Override
        public int getCount() {
            return 100500;
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == (View) o;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Uses getActivity(), so pages can only be instantiated while the fragment is
            // attached.
            LayoutInflater inflater = (LayoutInflater) getActivity()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View layout = inflater.inflate(R.layout.item_pager_subscriprion, container, false);
            ImageView image = (ImageView) layout.findViewById(R.id.image);
            image.setImageResource(imageResIds[position % 5]);
            TextView title = (TextView) layout.findViewById(pro.userx.R.id.text);
            title.setText(titleResIds[position % 5]);
            title.setTypeface(FontManager.fontBold);
            ((ViewPager) container).addView(layout);
            // The inflated view itself is the page key, which is why isViewFromObject compares by
            // identity and destroyItem removes the same object.
            return layout;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ((ViewPager) container).removeView((View) object);
        }
    }

}
