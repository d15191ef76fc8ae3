/*
 * Registration step fragment: it builds a KindSelectionView as its screen and a KindsLoader as a
 * second hook, and returns the view's rootView.
 */
package ui.registration.step;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ui.registration.base.BaseRegistrationView;
import ui.registration.fragment.RegistrationFragmentBase;

public class RegistrationFragment extends RegistrationFragmentBase {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        resolveBus();
        BaseRegistrationView v = new KindSelectionView(this, container);
        hooks.add(v);

        // loads the master kinds shown in this step
        KindsLoader kl = new KindsLoader();
        // Added after the view, so the view is already among the bus listeners when the loader's
        // request starts.
        hooks.add(kl);

        return v.rootView;
    }

}
