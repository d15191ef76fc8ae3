/*
 * When the service-creation request succeeds, hides the progress indicator, maps the activity's
 * services through ServiceNameFunction and moves the activity to its next step.
 */
package app.profession;

import app.api.callbacks.RequestManager;
import app.util.AppUtils;

import retrofit.client.Response;

import ru.dalvetix.screens.profs_service_flow.ProfessionServiceCreateActivity;

public class ProfessionServiceCreateCallback extends RequestManager.ErrorCallback<Object> {

  public final ProfessionServiceCreateActivity activity;

  public ProfessionServiceCreateCallback(ProfessionServiceCreateActivity activity) {
    this.activity = activity;
  }

  @Override
  public void success(Object json, Response response) {
      AppUtils.hideProgress(false);

      AppUtils.map(activity.services, ServiceNameFunction.INSTANCE);
      activity.showNextStep();
  }
}
