/*
 * Turns a service picker's activity result into a listener callback. Only an OK result with
 * request code 2948 is handled. A service in the intent's "service" extra is reported as selected,
 * and a missing one as cancelled. Other results are ignored.
 */
package app.profession;

import app.storage.SalonUtils;

import android.app.Activity;
import android.content.Intent;

import ru.dalvetix.model.Service;

public class ServicePickerResultHandler {
  public ServiceSelectionListener listener;

  public void handleActivityResult(int requestCode, int resultCode, Intent intent) {
    if (resultCode == Activity.RESULT_OK && requestCode == 2948) {
        Service service = null;
        if (intent != null) {
            service = (Service) intent.getSerializableExtra("service");
        }

        // A missing intent or extra counts as cancelled. The received service is looked up again
        // by its id through SalonUtils.getServiceById.
        if (service != null) {
            // The listener gets the object that SalonUtils returns for this id, not the
            // deserialized copy.
            service = SalonUtils.getServiceById(service.id);
            listener.onServiceSelected(service);
        } else {
            listener.onCancelled();
        }
    }
  }

  public interface ServiceSelectionListener {
    void onCancelled();

    void onServiceSelected(Service service);
  }

    public ServicePickerResultHandler(ServiceSelectionListener selectionListener) {
      listener = selectionListener;
    }
}
