/*
 * Drives registration through two step components, a presenter and a controller, that exchange
 * messages over one `EventBus`. On create it applies the saved language and restores or creates
 * the registration model. It attaches each step to the bus and initializes it, shows the
 * presenter's root view, and then posts a step-navigation message whose step depends on the global
 * master and login state. Back presses close the first matching field-edit fragment or slide-up
 * dialog when a "SlideUp" entry is on the back stack. Otherwise they become bus messages. The
 * model is saved and restored under a single key.
 */
package ru.dalvetix.screens.registration.activity;

import androidx.appcompat.app.AppCompatActivity;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.Locale;

import app.api.callbacks.RequestManager;
import bus.core.BusAware;
import bus.core.EventBus;
import bus.core.BusMessage;
import bus.lifecycle.Initializable;
import bus.listener.EventSink;
import ui.dialog.SlideUpDialog;
import app.registration.RegistrationData;
import app.registration.RegistrationFlowController;
import app.registration.RegistrationFlowPresenter;
import app.registration.service.edit.ServiceFieldEditFragment;
import app.util.AppUtils;
import app.db.ActiveQuery;

import ru.dalvetix.SalonApp;
import ru.dalvetix.model.GlobalData;
import ru.dalvetix.screens.LanguageActivity;

public class RegistrationFlowActivity extends AppCompatActivity{

    public static void start(Activity activity) {
        ActiveQuery.startActivity(activity, RegistrationFlowActivity.class);
    }

    /**
     * Every step registered as a listener receives the navigation and back messages this activity
     * sends.
     */
    public EventBus dispatcher = new EventBus();
    public RegistrationData model;

    /**
     * Components are attached and initialized in insertion order, presenter first.
     */
    public ArrayList<Initializable> steps = new ArrayList<>();

    public RegistrationFlowPresenter welcomeStep;
    public RegistrationFlowController registrationStep;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Locale locale = LanguageActivity.getSavedLocale(this);
        Locale.setDefault(locale);

        Resources resources = getResources();
        Configuration config = resources.getConfiguration();
        DisplayMetrics dm = resources.getDisplayMetrics();
        config.setLocale(locale);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            config.setLayoutDirection(locale);
        }
        resources.updateConfiguration(config, dm);

        // Restores the model saved in `onSaveInstanceState` under the same key, or starts empty on
        // a first launch.
        model = (savedInstanceState != null && savedInstanceState.containsKey("RegistrationFlowActivity.MODEL")
                ? savedInstanceState.getParcelable("RegistrationFlowActivity.MODEL")
                : new RegistrationData());

        SalonApp.instance.currentActivity = this;

        welcomeStep = new RegistrationFlowPresenter(this);
        steps.add(welcomeStep);

        registrationStep = new RegistrationFlowController(this);
        steps.add(registrationStep);

        // attach components
        for (Initializable component : steps) {
            // Each component gets the bus, if it accepts one, before it is initialized.
            if (component instanceof BusAware) {
                ((BusAware) component).attachBus(dispatcher);
            }
            if (component instanceof EventSink) {
                dispatcher.listeners.add((EventSink) component);
            }
            component.initialize();
        }
        setContentView(welcomeStep.rootView);
        if (GlobalData.getInstance().getMaster() != null) {
            // A phone number gives step 2 and no phone gives 1, but a numeric
            // `registration_status` overrides this. For example, "3" gives 3, while "abc" or null
            // keeps the phone-based value.
            int step = !TextUtils.isEmpty(GlobalData.getInstance().getMaster().getPhone()) ? 2 : 1;
            try {
                step = Integer.parseInt(GlobalData.getInstance().getMaster().registration_status);
            } catch (NumberFormatException ignored) {
                // keep the step derived from the phone
            }
            final int stepFinal = step;
            // Posting defers the message until after `onCreate` has returned and the view is
            // queued for layout. Every registered listener receives it.
            welcomeStep.rootView.post(() -> {
                BusMessage message = new RegistrationFlowController.StepNavigation(stepFinal);
                AppUtils.forEach(dispatcher.listeners, listener -> EventBus.dispatch(message, listener));
            });
        } else if (RequestManager.getInstance().isLoggedIn()) {
            welcomeStep.rootView.post(() -> {
                BusMessage message = new RegistrationFlowController.StepNavigation(1);
                AppUtils.forEach(dispatcher.listeners, listener -> EventBus.dispatch(message, listener));
            });
        } else {
            welcomeStep.rootView.post(() -> {
                BusMessage message = new RegistrationFlowController.StepNavigation(0);
                AppUtils.forEach(dispatcher.listeners, listener -> EventBus.dispatch(message, listener));
            });
        }
    }

    public static boolean isRecoverFragment(Fragment tag) {
        return tag instanceof ServiceFieldEditFragment;
    }

    @Override
    public void onResume() {
        // Takes back the current-activity reference if another screen held it while this one was
        // hidden.
        SalonApp.instance.currentActivity = this;
        super.onResume();
    }

    @Override
    public void onDestroy() {
        if (SalonApp.instance.currentActivity == this) {
            SalonApp.instance.currentActivity = null;
        }
        super.onDestroy();
    }

    @Override
    public void attachBaseContext(Context newBase) {
        Configuration configuration = new Configuration(newBase.getResources().getConfiguration());
        configuration.fontScale = 1.0f;
        Context context = newBase.createConfigurationContext(configuration);
        super.attachBaseContext(context);
    }

    public static boolean isDialogFragment(Fragment fragment) {
        return fragment instanceof SlideUpDialog;
    }


    public boolean isTopNotSlideUp() {
        // back stack records of the support fragment manager
        int count = getSupportFragmentManager().getBackStackEntryCount();
        // True when the back stack is empty or its first, oldest entry is not named "SlideUp".
        return !(count > 0 && getSupportFragmentManager().getBackStackEntryAt(0).getName().equals("SlideUp"));
    }

    @Override
    public void onBackPressed() {
        if (isTopNotSlideUp()) {
            BusMessage message = new RegistrationFlowController.BackNavigation();
            AppUtils.forEach(dispatcher.listeners, listener -> EventBus.dispatch(message, listener));
        } else {
            // A field-edit fragment takes precedence over any slide-up dialog. If neither is
            // present, back becomes a bus message.
            Fragment result = null;
            Iterable<Fragment> fragments = getSupportFragmentManager().getFragments();
            if (fragments != null) {
                for (Fragment fragment : fragments) {
                    if (isRecoverFragment(fragment)) {
                        result = fragment;
                        break;
                    }
                }
            }
            if (result == null) {
                Iterable<Fragment> dialogs = getSupportFragmentManager().getFragments();
                if (dialogs != null) {
                    for (Fragment fragment : dialogs) {
                        if (isDialogFragment(fragment)) {
                            result = fragment;
                            break;
                        }
                    }
                }

            }
            if (result != null) {
                ((SlideUpDialog) result).dismiss();
            } else {
                BusMessage message = new RegistrationFlowController.BackNavigation();
                AppUtils.forEach(dispatcher.listeners, listener -> EventBus.dispatch(message, listener));
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Both overloads store the model under the key that `onCreate` reads.
        outState.putParcelable("RegistrationFlowActivity.MODEL", model);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
        outState.putParcelable("RegistrationFlowActivity.MODEL", model);
        super.onSaveInstanceState(outState, outPersistentState);
    }
}
