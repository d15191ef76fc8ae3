/*
 * Completion step of a service save: it hides the progress, and if the fragment is still attached
 * it hides the keyboard for a ServiceActivity host and finishes the activity with RESULT_OK and
 * the service under "service". When the fragment is detached, only the progress is hidden. The
 * service must be Serializable for the cast to pass.
 */
package app.client.ui;

import android.app.Activity;
import android.content.Intent;

import java.io.Serializable;

import app.util.AppUtils;

import ru.dalvetix.screens.ServiceActivity;

public class ServiceSaveRunnable implements Runnable {
    public final ServiceCreateFragment fragment;

    public ServiceSaveRunnable(ServiceCreateFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        AppUtils.hideProgress(false);
        if (fragment.getActivity() != null) {
            if (fragment.getActivity() instanceof ServiceActivity) {
                ((ServiceActivity) fragment.getActivity()).hideKeyboard();
            }
            Intent resultData = new Intent();
            resultData.putExtra("service", (Serializable) fragment.serviceHolder.getService());
            fragment.getActivity().setResult(Activity.RESULT_OK, resultData);
            fragment.getActivity().finish();
        }
    }
}
