/*
 * Shows the master's referral promo code and bonus trial period. bindMaster fills the views from a
 * Master, first with the cached master from GlobalData and again after RequestManager.getMe
 * succeeds. The code text and share button are shown only when the master's marketplace status is
 * approved. If no master is cached when the screen opens, nothing is bound and no listeners or
 * requests are set up.
 */
package ru.dalvetix.screens.profile;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputType;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.leeloostore.R;

import java.util.ArrayList;
import java.util.Date;

import app.api.callbacks.RequestManager;
import app.salon.ui.BaseActivity;
import app.client.ui.BaseFragment;
import app.util.AppUtils;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import ru.dalvetix.model.GlobalData;
import ru.dalvetix.model.Master;
import ru.dalvetix.model.User;

public class ReferralCodeActivity extends BaseActivity {

    public View shareButton;
    public EditText codeText;
    public TextView bonusPeriodView;

    public static void openFromFragment(BaseFragment parentFragment) {
        Intent intent = new Intent(parentFragment.getActivity(), ReferralCodeActivity.class);
        parentFragment.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_referral_code);

        logScreenStart();

        setActionBarTitle(getString(R.string.profile_referral_get));

        codeText = findView(R.id.code_text);
        bonusPeriodView = findView(R.id.bonus_period);
        shareButton = findView(R.id.share_code);

        // No input type and no key listener stop the keyboard and editing. Keeping the text
        // selectable still lets the user copy the code.
        codeText.setInputType(InputType.TYPE_NULL);
        codeText.setTextIsSelectable(true);
        codeText.setKeyListener(null);

        TextView codeTitle = findView(R.id.code);
        // Re-applies the title's own text with a bold span covering its full length.
        SpannableStringBuilder ssb = new SpannableStringBuilder(codeTitle.getText());
        ssb.setSpan(new StyleSpan(Typeface.BOLD), 0, ssb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        codeTitle.setText(ssb);

        Master master = GlobalData.getInstance().getMaster();
        if (master != null) {
            bindMaster(master);

            shareButton.setOnClickListener(view -> {
                // Builds the share intent and opens the app chooser
                Activity activity = ReferralCodeActivity.this;
                // Uses the master captured when the screen was created. A null promo code is
                // shared as an empty string inside the share text.
                String shareText = activity.getString(R.string.bonus_code_share_text,
                        (master.generated_promocode == null) ? "" : master.generated_promocode);
                activity.startActivity(Intent.createChooser(new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, shareText), null));
            });

            // On success it rebinds with whatever master GlobalData holds after the call rather
            // than the returned user. A failure leaves the first binding in place.
            RequestManager.getInstance().getMe(new Callback<User>() {
                @Override
                public void success(User user, Response response) {
                    refreshMaster(ReferralCodeActivity.this, GlobalData.getInstance().getMaster());
                }

                @Override
                public void failure(RetrofitError error) {

                }
            }, false);
        }

    }

    /**
     * Static helper that only forwards to bindMaster on the given activity.
     */
    public static void refreshMaster(ReferralCodeActivity activity, Master master) {
        activity.bindMaster(master);
    }

    public final void bindMaster(Master master) {
        boolean isMarketplace = false;
        // Approval is judged from the master currently in GlobalData, not from the master
        // parameter.
        if ((GlobalData.getInstance().getMaster() != null) && (GlobalData.getInstance().getMaster().getMarketplaceStatus() == Master.MarketplaceStatus.approved)) {
            isMarketplace = true;
        }

        if (isMarketplace) {
            String promocode = master.generated_promocode == null ? "" : master.generated_promocode;
            SpannableStringBuilder code = new SpannableStringBuilder(promocode);
            code.setSpan(new StyleSpan(Typeface.BOLD), 0, code.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            codeText.setVisibility(View.VISIBLE);
            codeText.setText(code);

            TextView codeTitle = findView(R.id.code);
            codeTitle.setVisibility(View.VISIBLE);
        } else {
            TextView codeTitle = findView(R.id.code);
            codeTitle.setVisibility(View.GONE);
            shareButton.setVisibility(View.GONE);
            codeText.setVisibility(View.GONE);
        }

        Date promocodeTrialEndAt = master.promocode_trial_ends_at;

        // A missing end date becomes the current time, so the comparison below is false and the
        // period counts as not active.
        if (promocodeTrialEndAt == null) {
            promocodeTrialEndAt = new Date();
        }

        // For example, an end date tomorrow gives true, and the formatted date is shown in
        // bonus_code_period_end. An end date yesterday picks one of the two fallback texts
        // instead.
        boolean isPeriodActive = promocodeTrialEndAt.getTime() > System.currentTimeMillis();
        if (isPeriodActive) {
            String stopDate = AppUtils.formatDate(promocodeTrialEndAt);
            bonusPeriodView.setText(getString(R.string.bonus_code_period_end, stopDate));
        } else {
            // An approved master sees "not started" and the view is made visible. Otherwise the
            // "no requirements" text is set and visibility is left as it is.
            bonusPeriodView.setText(isMarketplace ? R.string.bonus_code_period_not_started : R.string.bonus_code_no_requirements);

            if (isMarketplace) {
                bonusPeriodView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home closes the screen and is consumed. Other items are passed to the base class.
        if (item.getItemId() == android.R.id.home) {
            finish();

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

}
