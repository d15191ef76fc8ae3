/*
 * Shows a help screen whose buttons open the support chat, an FAQ screen, web pages in the in-app
 * WebViewActivity, an email draft, a phone call or the onboarding course, and log analytics events
 * on the way. bindHolder wires every button to the single onClick and registers the
 * call-permission request. onViewCreated hides several buttons, shows the course button only when
 * logged in, and after the first layout collapses the five panels without animation. Several
 * actions then call toggleLayouts, which slides the panels between their resting place and the
 * contact-us button and fades them. The animating flag keeps a new animation from starting over a
 * running one.
 */
package ru.dalvetix.screens.fragments;

import android.Manifest;
import android.animation.Animator;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;

import com.leeloostore.R;

import java.util.Locale;

import app.api.callbacks.RequestManager;
import app.analytics.Analytics;
import app.ui.base.ViewHolder;
import app.ui.base.ViewHolderFragment;
import app.onboarding.CourseManager;
import app.salon.ui.BaseActivity;
import app.util.AppUtils;

import ru.dalvetix.screens.FAQActivity;
import ru.dalvetix.screens.WebViewActivity;
import ru.dalvetix.screens.chat.ChatActivity;

public class HelpFragment extends ViewHolderFragment implements View.OnClickListener {

    /**
     * Set when an animated toggle starts and cleared only when panel1's animation ends.
     */
    public boolean animating = false;
    /**
     * Ties the CALL_PHONE permission to callSupport under request code 7183; bindHolder adds it to
     * permissionListeners so results can reach it.
     */
    public BaseActivity.PermissionRequest callPermission = new BaseActivity.PermissionRequest(Manifest.permission.CALL_PHONE,
            this::callSupport, 7183);

    @Override
    public ViewHolder createHolder(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new HelpViewHolder(inflater.inflate(R.layout.fragment_help, container, false));
    }

    @Override
    public void onAttach(Activity activity) {
        Analytics.trackAmplitudeEvent(HelpFragment.class.getName() + "_attached");
        super.onAttach(activity);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.contact_us:
                Analytics.trackAmplitudeEvent(HelpFragment.class.getName() + "_toggle_contact_us");
                ChatActivity.openSupportChat(getActivity());
                break;
            case R.id.call_us:
                Analytics.trackAmplitudeEvent(HelpFragment.class.getName() + "_click_call_us");
                // Logs a named event beside the analytics tracking; the call itself goes through
                // the permission request rather than calling callSupport directly.
                logAnalyticsEvent("Pozvonit_nam", "Позвонить нам");
                // Passes this fragment to the request, which is given callSupport as its action.
                callPermission.request(this);
                toggleLayouts(true);
                Analytics.instance.trackEvent("HelpFragment.call_us.start");
                break;
            // Opens a native FAQ screen, while help_faq loads a web page in WebViewActivity.
            case R.id.our_faq:
                Analytics.trackAmplitudeEvent(HelpFragment.class.getName() + "_click_our_faq");
                FAQActivity.open(getActivity());
                break;
            case R.id.our_blog:
                Analytics.trackAmplitudeEvent(HelpFragment.class.getName() + "_click_blog");
                openUrl("https://blog.salonhelper.example/");
                Analytics.instance.trackEvent("HelpFragment.our_blog.start");
                break;
            case R.id.help_faq:
                Analytics.trackAmplitudeEvent(HelpFragment.class.getName() + "_click_help_faq");
                openUrl("https://salonhelper.example/faq");
                Analytics.instance.trackEvent("HelpFragment.help_faq.start");
                break;
            case R.id.privacy_policy:
                Analytics.trackAmplitudeEvent(HelpFragment.class.getName() + "_click_help_privacy_policy");
                openUrl("https://salonhelper.example/privacy_policy");
                Analytics.instance.trackEvent("HelpFragment.privacy_policy.start");
                break;
            case R.id.whatsup:
                Analytics.trackAmplitudeEvent(HelpFragment.class.getName() + "_click_whatsup");
                openUrl("https://api.whatsapp.com/send?phone=70000000000&text=Здравствуйте%20у%20меня%20вопрос%20по%20SalonHelper");
                toggleLayouts(true);
                Analytics.instance.trackEvent("HelpFragment.whatsup.start");
                break;
            case R.id.our_site:
                Analytics.trackAmplitudeEvent(HelpFragment.class.getName() + "_click_our_site");
                // Uses the device language only: any language code starting with "pt" adds "/pt"
                // to the site path, and every other language gets the bare root.
                String page = (Locale.getDefault().getLanguage().toLowerCase().startsWith("pt") ? "/pt" : "");
                openUrl("https://salonhelper.example/" + page);
                Analytics.instance.trackEvent("HelpFragment.our_site.start");
                break;
            case R.id.email_us:
                Analytics.trackAmplitudeEvent(HelpFragment.class.getName() + "_click_email_us");
                logAnalyticsEvent("Napisat_nam", "Написать нам");
                AppUtils.sendEmail(getContext(), "SalonHelper");
                toggleLayouts(true);
                Analytics.instance.trackEvent("HelpFragment.email_us.start");
                break;
            case R.id.vk:
                Analytics.trackAmplitudeEvent(HelpFragment.class.getName() + "_click_vk");
                openUrl("https://vk.me/salonhelper");
                Analytics.instance.trackEvent("HelpFragment.vk.start");
                toggleLayouts(true);
                break;
            case R.id.facebook:
                Analytics.trackAmplitudeEvent(HelpFragment.class.getName() + "_click_facebook");
                openUrl("https://m.me/salonhelper");
                Analytics.instance.trackEvent("HelpFragment.facebook.start");
                toggleLayouts(true);
                break;
            // The only case that logs no analytics event.
            case R.id.onboarding_course:
                CourseManager.instance.startCourse(this);
                break;
        }
    }

    @Override
    public void onDetach() {
        Analytics.trackAmplitudeEvent(HelpFragment.class.getName() + "_detached");
        super.onDetach();
    }

    /**
     * Each panel's target translation is the contact-us button's Y minus the panel's current Y,
     * and getY already includes the current translation, so calls alternate. A panel with top 800
     * and the button at 200 moves to -600; next time its Y is 200, so the target is 0 and it
     * returns. A panel at rest gets target alpha -0.5, otherwise 1.
     */
    public void toggleLayouts(boolean animated) {
        HelpViewHolder holder = (HelpViewHolder) this.holder;
        float alpha = holder.panel1.getTranslationY() == 0 ? -0.5f : 1f;
        if (animated) {
            // A second animated call while one runs is dropped, so the selected state and the
            // panels stay in step.
            if (animating) {
                return;
            }

            // Only the animated branch flips the contact-us button's selected state; the instant
            // branch leaves it as it is.
            holder.contactUsButton.setSelected(!holder.contactUsButton.isSelected());

            animating = true;

            DecelerateInterpolator interpolator = new DecelerateInterpolator();

            ViewPropertyAnimator animator = holder.panel1.animate();
            animator
                    .translationY(holder.contactUsButton.getY() - holder.panel1.getY())
                    .alpha(alpha)
                    .setDuration(500)
                    .setInterpolator(interpolator);

            holder.panel2.animate()
                    .translationY(holder.contactUsButton.getY() - holder.panel2.getY())
                    .alpha(alpha)
                    .setDuration(500)
                    .setInterpolator(interpolator);

            holder.panel3.animate()
                    .translationY(holder.contactUsButton.getY() - holder.panel3.getY())
                    .alpha(alpha)
                    .setDuration(500)
                    .setInterpolator(interpolator);

            holder.panel4.animate()
                    .translationY(holder.contactUsButton.getY() - holder.panel4.getY())
                    .alpha(alpha)
                    .setDuration(500)
                    .setInterpolator(interpolator);

            holder.panel5.animate()
                    .translationY(holder.contactUsButton.getY() - holder.panel5.getY())
                    .alpha(alpha)
                    .setDuration(500)
                    .setInterpolator(interpolator);

            // The listener is set on panel1's animator only; all five share the 500 ms duration
            // and interpolator, so its end marks the end of the toggle.
            animator.setListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    animating = false;
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });

        } else {
            // Applies the same targets as the animated branch at once, used for the first collapse
            // where no motion is wanted.
            holder.panel1.setTranslationY(holder.contactUsButton.getY() - holder.panel1.getY());
            holder.panel2.setTranslationY(holder.contactUsButton.getY() - holder.panel2.getY());
            holder.panel3.setTranslationY(holder.contactUsButton.getY() - holder.panel3.getY());
            holder.panel4.setTranslationY(holder.contactUsButton.getY() - holder.panel4.getY());
            holder.panel5.setTranslationY(holder.contactUsButton.getY() - holder.panel5.getY());

            holder.panel1.setAlpha(alpha);
            holder.panel2.setAlpha(alpha);
            holder.panel3.setAlpha(alpha);
            holder.panel4.setAlpha(alpha);
            holder.panel5.setAlpha(alpha);
        }
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Panel and button Y values are valid only after layout, so the first collapse waits for
        // the first global layout. The listener removes itself so it runs once, and it skips the
        // collapse when panel1 is already transparent.
        getView().getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (getView() != null) {
                    getView().getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    if (((HelpViewHolder) holder).panel1.getAlpha() > 0) {
                        toggleLayouts(false);
                    }
                }
            }
        });

        HelpViewHolder holder = (HelpViewHolder) this.holder;
        // These six buttons are hidden on every creation, though bindHolder still gives them click
        // handlers.
        holder.helpFaqButton.setVisibility(View.GONE);
        holder.ourBlogButton.setVisibility(View.GONE);
        holder.vkButton.setVisibility(View.GONE);
        holder.whatsupButton.setVisibility(View.GONE);
        holder.facebookButton.setVisibility(View.GONE);
        holder.callUsButton.setVisibility(View.GONE);

        boolean isLoggedIn = RequestManager.getInstance().isLoggedIn();
        // The onboarding course button is shown only to a logged-in user.
        getView().findViewById(R.id.onboarding_course).setVisibility(isLoggedIn ? View.VISIBLE : View.GONE);
    }

    @Override
    public void bindHolder(View view) {
        HelpViewHolder holder = (HelpViewHolder) this.holder;
        // Runs each time the holder is bound, adding callPermission to permissionListeners again.
        permissionListeners.add(callPermission);
        holder.emailUsButton.setOnClickListener(this);
        holder.callUsButton.setOnClickListener(this);
        holder.ourFaqButton.setOnClickListener(this);
        holder.ourBlogButton.setOnClickListener(this);
        holder.ourSiteButton.setOnClickListener(this);
        holder.contactUsButton.setOnClickListener(this);
        holder.whatsupButton.setOnClickListener(this);
        holder.facebookButton.setOnClickListener(this);
        holder.vkButton.setOnClickListener(this);
        holder.helpFaqButton.setOnClickListener(this);
        holder.privacyPolicyButton.setOnClickListener(this);
        holder.onboardingCourseButton.setOnClickListener(this);
    }

    /**
     * Pages open inside the app's WebViewActivity, which reads the address from the "url_extra"
     * extra.
     */
    public final void openUrl(String url) {
        Intent i = new Intent(getActivity(), WebViewActivity.class);
        i.putExtra("url_extra", url);
        startActivity(i);
    }

    @Override
    public String getScreenName() {
        return "HelpFragment";
    }

    /**
     * Called through callPermission, not from a click directly.
     */
    public final void callSupport() {
        AppUtils.callPhone(getContext(), "88000000000");
    }

    /**
     * Keeps the twelve buttons and five panels found once in the inflated layout; a view missing
     * from the layout leaves its field null.
     */
    public class HelpViewHolder extends ViewHolder {
        public View emailUsButton;
        public View callUsButton;
        public View ourFaqButton;
        public View ourBlogButton;
        public View ourSiteButton;
        public View contactUsButton;
        public View whatsupButton;
        public View facebookButton;
        public View vkButton;
        public View helpFaqButton;
        public View privacyPolicyButton;
        public View onboardingCourseButton;
        public View panel1;
        public View panel2;
        public View panel3;
        public View panel4;
        public View panel5;

        public HelpViewHolder(View view) {
            super(view);
            emailUsButton = view.findViewById(R.id.email_us);
            callUsButton = view.findViewById(R.id.call_us);
            ourFaqButton = view.findViewById(R.id.our_faq);
            ourBlogButton = view.findViewById(R.id.our_blog);
            ourSiteButton = view.findViewById(R.id.our_site);
            contactUsButton = view.findViewById(R.id.contact_us);
            whatsupButton = view.findViewById(R.id.whatsup);
            facebookButton = view.findViewById(R.id.facebook);
            vkButton = view.findViewById(R.id.vk);
            helpFaqButton = view.findViewById(R.id.help_faq);
            privacyPolicyButton = view.findViewById(R.id.privacy_policy);
            onboardingCourseButton = view.findViewById(R.id.onboarding_course);
            panel1 = view.findViewById(R.id.layout1);
            panel2 = view.findViewById(R.id.layout2);
            panel3 = view.findViewById(R.id.layout3);
            panel4 = view.findViewById(R.id.layout4);
            panel5 = view.findViewById(R.id.layout5);
        }
    }
}
