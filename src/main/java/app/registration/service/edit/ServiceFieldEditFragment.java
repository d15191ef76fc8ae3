/*
 * Base for the dialogs that each edit one field of a service. newInstance puts the Service into
 * the arguments and records a request code, and onViewCreated loads that service before the
 * subclass builds its view. returnResult hands the edited service back to the open
 * RegServiceEditFragment as an onActivityResult call and then closes the dialog.
 */
package app.registration.service.edit;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;

import androidx.fragment.app.Fragment;

import java.util.List;

import ui.dialog.CloseableDialog;

import ru.dalvetix.model.Service;

public abstract class ServiceFieldEditFragment extends CloseableDialog {

    public Service service;

    public static ServiceFieldEditFragment newInstance(ServiceFieldEditFragment f, Service service, int requestCode) {
        Bundle args = new Bundle();
        if (service != null) args.putParcelable(RegServiceEditFragment.ARG_SERVICE, service);
        f.setArguments(args);

        // No target fragment is kept; this only stores requestCode so that returnResult can read
        // it back with getTargetRequestCode.
        f.setTargetFragment(null, requestCode);

        return f;
    }

    public void returnResult() {
        // get RegServiceEditFragment in order to return data
        List<Fragment> fragments = getFragmentManager().getFragments();
        Fragment toFragment = null;
        if (fragments != null) {
            for (Fragment f : fragments) {
                if (f != null && f instanceof RegServiceEditFragment) {
                    toFragment = f;
                    break;
                }
            }
        }
        // return data
        int mTargetRequestCode = getTargetRequestCode();
        Intent result = new Intent();
        result.putExtra(RegServiceEditFragment.ARG_SERVICE, (Parcelable) service);
        // If this manager holds no RegServiceEditFragment, the edit is dropped but the dialog
        // still closes.
        if (toFragment != null)
            toFragment.onActivityResult(mTargetRequestCode, Activity.RESULT_OK, result);
        dismiss();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Bundle args = getArguments();
        // service is set before super, so subclasses, which call super first, already see it when
        // they build their views.
        if (args != null && args.containsKey(RegServiceEditFragment.ARG_SERVICE))
            service = (Service) args.getParcelable(RegServiceEditFragment.ARG_SERVICE);
        super.onViewCreated(view, savedInstanceState);
    }
}
