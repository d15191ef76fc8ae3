/*
 * Runs the welcome screen. The saved language is applied to the resources in onCreate, before the
 * view is inflated. Sign-in goes straight to continueListener. Registration goes there only once
 * the currency country list is available, fetching it first through WelcomeRegisterCallback when
 * empty. Choosing a language uses request code 9243; on RESULT_OK the onboarding screen is opened
 * in a new task and this activity finishes.
 */
package app.client.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.leeloostore.R;

import java.util.Locale;

import app.api.callbacks.RequestManager;
import app.analytics.Analytics;
import app.storage.SalonUtils;
import app.util.AppUtils;

import ru.dalvetix.screens.HelpActivity;
import ru.dalvetix.screens.LanguageActivity;
import ru.dalvetix.screens.onboarding2.OnboardingActivity2;
import ru.dalvetix.view.TransparentButton;

public class WelcomeFragment extends Fragment {

    /**
     * Set by the host. It is used for sign-in and, once currencies are loaded, for registration,
     * so it must be assigned before onCreateView.
     */
    public View.OnClickListener continueListener;

    public ViewGroup languageLayout;
    public TextView languageText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Locale savedLocale = LanguageActivity.getSavedLocale(getActivity());
        // Updates both the JVM default locale and the resources configuration, including layout
        // direction for right-to-left languages, before any text is inflated.
        Locale.setDefault(savedLocale);
        Resources resources = getResources();
        Configuration config = resources.getConfiguration();
        DisplayMetrics dm = resources.getDisplayMetrics();
        config.setLocale(savedLocale);
        config.setLayoutDirection(savedLocale);
        resources.updateConfiguration(config, dm);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_welcome, container, false);

        TransparentButton entranceBtn = (TransparentButton) view.findViewById(R.id.frag_wel_btn_entrance);
        entranceBtn.setOnClickListener(continueListener);
        TransparentButton registrationBtn = (TransparentButton) view.findViewById(R.id.frag_wel_btn_registration);
        registrationBtn.setOnClickListener(button -> {
            // With no cached currency countries, the list is requested first, and the callback
            // continues with the same button. Otherwise registration proceeds immediately.
            if (SalonUtils.getCurrencyCountries().isEmpty()) {
                AppUtils.showProgress(false);
                RequestManager.getInstance().getCurrencies(new WelcomeRegisterCallback(WelcomeFragment.this, button));
            } else {
                continueListener.onClick(button);
            }
        });

        ImageView logoView = (ImageView) view.findViewById(R.id.logo);
        Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.ic_logo_big);
        // The logo is redrawn through a LightingColorFilter, which multiplies each RGB channel by
        // the matching channel of 0xFF8039D4 divided by 255 and adds 1 to blue.
        Bitmap alteredBitmap = Bitmap.createBitmap(bmp.getWidth() - 1, bmp.getHeight() - 1, Bitmap.Config.ARGB_8888);
        Paint p = new Paint();
        ColorFilter filter = new LightingColorFilter(0xFF8039D4, 1);
        p.setColorFilter(filter);
        Canvas canvas = new Canvas(alteredBitmap);
        canvas.drawBitmap(bmp, 0, 0, p);

        logoView.setImageBitmap(alteredBitmap);

        languageLayout = (ViewGroup) view.findViewById(R.id.profile_language_selection_layout);
        languageText = (TextView) view.findViewById(R.id.language_selected);
        languageLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Analytics.trackAmplitudeEvent("WelcomeFragment_click_language_layout");
                Analytics.AnalyticsEvent.WelcomeSelectLanguage.sendEvent();
                // The request code 9243 is matched in onActivityResult.
                LanguageActivity.startForResult(WelcomeFragment.this, 9243);
            }
        });

        view.findViewById(R.id.help).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Analytics.trackAmplitudeEvent("WelcomeFragment_click_help");
                Analytics.AnalyticsEvent.WelcomeClickHelp.sendEvent();
                startActivity(new Intent(getActivity(), HelpActivity.class));
            }
        });
        Analytics.instance.trackEvent("WelcomeFragment.start");

        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a confirmed selection restarts onboarding. The flags clear the existing activity
        // stack, and finishing this activity keeps Back from returning to the old-language screen.
        if (resultCode == Activity.RESULT_OK && requestCode == 9243) {
            Intent onboardingIntent = new Intent(getActivity(), OnboardingActivity2.class);
            onboardingIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(onboardingIntent);
            getActivity().finish();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Analytics.trackAmplitudeEvent("WelcomeFragment_attached");
    }

    @Override
    public void onDetach() {
        Analytics.trackAmplitudeEvent("WelcomeFragment_detached");
        super.onDetach();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes the language label every time the screen resumes.
        languageText.setText(LanguageActivity.getLanguageName(getContext()));
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}
