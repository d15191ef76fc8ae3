/*
 * Bus host that drives the registration wizard by registering two message handlers on its router.
 * A StepNavigation picks the fragment for its index: 1 to 6 give the start, confirm, registration,
 * services, schedule and about steps, and any other index gives the salon registration form. The
 * handler then records the index in currentStep and swaps the fragment into R.id.container. A
 * BackNavigation either becomes a StepNavigation for an earlier step, broadcast to every bus
 * listener, or finishes the activity when currentStep is 0 or less.
 */
package app.registration;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import bus.core.BusMessage;
import bus.core.EventBus;
import bus.core.EventHandler;
import bus.host.DefaultBusHost;
import bus.listener.EventSink;
import ui.registration.fragment.RegistrationFragmentBase;
import app.registration.profile.RegistrationAboutFragment;
import l.a.m.f3.d.registration.confirm.RegistrationConfirmFragment;
import registration.schedule.ScheduleFragment;
import app.registration.service.ServicesFragment;
import app.core.ui.registration.steps.start.StartFragment;
import app.util.AppUtils;

import com.leeloostore.R;

import rx.functions.Action1;

public class RegistrationFlowController extends DefaultBusHost {

  /**
   * Index of the last step shown; it stays 0 until the first StepNavigation arrives, so back
   * before then finishes the activity.
   */
  public int currentStep;
  public AppCompatActivity activity;

  public static class BackNavigation extends BusMessage {

  }

  public static class StepNavigation extends BusMessage {

    public int stepIndex;

    public StepNavigation(int stepIndex) {
      this.stepIndex = stepIndex;
    }
  }

  public RegistrationFlowController(AppCompatActivity activity) {
    this.activity = activity;

    Action1<StepNavigation> showStep = (navigation) -> {
      RegistrationFragmentBase fragment;
      switch (navigation.stepIndex) {
        case 1: {
          fragment = new StartFragment();
        } break;

        case 2: {
          fragment = new RegistrationConfirmFragment();
        } break;

        case 3: {
          fragment = new ui.registration.step.RegistrationFragment();
        } break;

        case 4: {
          fragment = new ServicesFragment();
        } break;

        case 5: {
          fragment = new ScheduleFragment();
        } break;

        case 6: {
          fragment = new RegistrationAboutFragment();
        } break;

        default: {
          fragment = new app.salon.registration.form.RegistrationFragment();
        } break;
      }
      this.currentStep = navigation.stepIndex;

      FragmentManager fragmentManager = this.activity.getSupportFragmentManager();
      if (fragmentManager == null) {
        throw null;
      }
      FragmentTransaction t = fragmentManager.beginTransaction();
      t.replace(R.id.container, fragment, null);
      // commitAllowingStateLoss lets the swap run even after the activity has saved its state; the
      // transaction can then be lost if that state is restored.
      t.commitAllowingStateLoss();
    };
    router.handlers.put(StepNavigation.class, new EventHandler<>(StepNavigation.class, showStep));

    Action1<BackNavigation> goBack = (navigation) -> {
      // At step 0 back finishes the activity. Otherwise a new StepNavigation is delivered to every
      // sink in bus.listeners.
      if (currentStep > 0) {
        BusMessage message;
        // Example: back from step 3 sends StepNavigation(1) and skips step 2; back from step 5
        // sends StepNavigation(4).
        if (currentStep == 3) {
          // с третьего шага возвращаемся сразу на первый
          message = new StepNavigation(currentStep - 2);
        } else {
          message = new StepNavigation(currentStep - 1);
        }
        Action1<EventSink> deliver = (sink) -> EventBus.dispatch(message, sink);
        AppUtils.forEach(bus.listeners, deliver);
      } else {
        activity.finish();
      }
    };
    router.handlers.put(BackNavigation.class, new EventHandler<>(BackNavigation.class, goBack));
  }
}
