/*
 * Onboarding page whose only job is to name the first onboarding layout.
 */
package app.onboarding2;

import com.leeloostore.R;

public class OnboardingPage1 extends BaseOnboardingFragment {
    @Override
    public int getLayoutResId() {
        return R.layout.fragment_onboarding_1;
    }
}
