/*
 * Hosts the confirmation-code screen: onCreateView resolves the bus, builds a
 * RegistrationConfirmHolder, registers it in hooks and returns its root view.
 */
package l.a.m.f3.d.registration.confirm;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.ui.login.ResendTimer;
import ui.registration.fragment.RegistrationFragmentBase;

public class RegistrationConfirmFragment extends RegistrationFragmentBase {

    public RegistrationConfirmHolder confirmHolder;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        resolveBus();
        confirmHolder = new RegistrationConfirmHolder(this, container);
        hooks.add(confirmHolder);
        return confirmHolder.rootView;
    }

    @Override
    public void onDetach() {
        // ResendTimer.instance is shared, so the holder is removed from its listeners here;
        // otherwise ticks would keep updating a detached screen's views.
        ResendTimer.instance.listeners.remove(confirmHolder);
        super.onDetach();
    }
}
