/*
 * A clickable text span that, when tapped, logs an analytics event and then asks AppUtils to open
 * the PRO version screen from the given activity. The event is recorded before the navigation
 * starts.
 */
package app.ui.sms.settings;

import android.text.style.ClickableSpan;
import android.view.View;

import app.analytics.Analytics;
import app.util.AppUtils;

import ru.dalvetix.screens.settings.SmsChannelSelectionActivity;

/**
 * {@link ClickableSpan}, служащий для открытия экрана,
 * на котором можно купить версию PRO
 */
public class ProVersionSpan extends ClickableSpan {
    /**
     * The activity is used as the context for opening the PRO screen.
     */
    public final SmsChannelSelectionActivity activity;

    public ProVersionSpan(SmsChannelSelectionActivity smsChannelSelectionActivity) {
        this.activity = smsChannelSelectionActivity;
    }

    @Override
    public void onClick(View widget) {
        Analytics.instance.trackEvent("ConsumptionFragment.Pro_version.start");
        AppUtils.openProVersion(this.activity);
    }
}
