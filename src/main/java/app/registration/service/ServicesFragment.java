/*
 * Builds the services registration screen: it resolves the bus, creates the flow handler, the
 * master kinds loader and the page, and adds each to hooks in that order. It returns the page's
 * root view, and the page gets the same ServiceItem instance.
 */
package app.registration.service;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ui.registration.base.BaseRegistrationView;
import ui.registration.fragment.RegistrationFragmentBase;

public class ServicesFragment extends RegistrationFragmentBase {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        resolveBus();
        ServiceItem flowListener = new ServiceItem();
        hooks.add(flowListener);
        MasterKindsLoader kindLoader = new MasterKindsLoader();
        hooks.add(kindLoader);
        BaseRegistrationView page = new RegistrationServicesPage(this, container, flowListener);
        hooks.add(page);
        return page.rootView;
    }
}
