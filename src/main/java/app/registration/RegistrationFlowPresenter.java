/*
 * Builds the registration flow screen from activity_registration_flow and keeps its five-page
 * circle indicator in step with StepNavigation messages handled on its router. Steps 0 to 2 share
 * the first dot, and later steps are shifted back by two. When the activity's top is not slid up,
 * the back button broadcasts a BackNavigation to every bus listener; otherwise it falls back to
 * the activity's normal back handling.
 */
package app.registration;

import android.view.View;
import android.widget.FrameLayout;

import com.leeloostore.R;

import ru.dalvetix.screens.registration.activity.RegistrationFlowActivity;
import ru.dalvetix.view.SimpleCircleIndicator;

import bus.core.BusMessage;
import bus.core.EventBus;
import bus.core.EventHandler;
import ui.registration.base.BaseRegistrationView;
import app.util.AppUtils;

import rx.functions.Action1;

public class RegistrationFlowPresenter extends BaseRegistrationView {

  public SimpleCircleIndicator indicator;
  public View backButton;

  /**
   * True until the first step message arrives; that message rebuilds the indicator's dots once.
   */
  public boolean firstShow = true;

  public RegistrationFlowPresenter(RegistrationFlowActivity activity) {
    super(activity);

    indicator = (SimpleCircleIndicator) rootView.findViewById(R.id.indicator);
    indicator.setPageCount(5);

    FrameLayout container = (FrameLayout) rootView.findViewById(R.id.container);

    Action1<RegistrationFlowController.StepNavigation> showStep = (navigation) -> {
      int step = navigation.stepIndex;
      // первые три шага показываются на первой точке индикатора
      if (step != 0 && step != 1 && step != 2) {
        // Example: step 4 gives min(4, 2) = 2, the third dot; step 6 gives 4, the last of five.
        indicator.setCurrentItem(Math.min(step, step - 2));
      } else {
        // For steps 0, 1 and 2, min(step, 0) is 0, so the first dot is selected.
        indicator.setCurrentItem(Math.min(navigation.stepIndex, 0));
      }

      if (firstShow) {
        firstShow = false;
        // The rebuild runs after the current item is set, so the first drawing already shows the
        // right dot.
        indicator.rebuildIndicators();
      }
    };
    router.handlers.put(RegistrationFlowController.StepNavigation.class,
        new EventHandler<>(RegistrationFlowController.StepNavigation.class, showStep));

    backButton = rootView.findViewById(R.id.back);
    backButton.setOnClickListener((v) -> {
      if (activity.isTopNotSlideUp()) {
        BusMessage message = new RegistrationFlowController.BackNavigation();
        AppUtils.forEach(bus.listeners, sink -> {
          EventBus.dispatch(message, sink);
        });
      } else {
        activity.onBackPressed();
      }
    });
  }

  @Override
  public int getLayoutId() {
    return R.layout.activity_registration_flow;
  }

}
