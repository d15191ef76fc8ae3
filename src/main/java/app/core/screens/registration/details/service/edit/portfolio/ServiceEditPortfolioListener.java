package app.core.screens.registration.details.service.edit.portfolio;

import app.registration.service.edit.RegServiceEditFragment;

import ru.dalvetix.screens.registration.view.RegistrationPortfolioView;

/**
 * The service editor's portfolio listener. A removed picture is deleted on the server when it was
 * uploaded, or dropped from the editor's pending photos otherwise.
 */
public class ServiceEditPortfolioListener implements RegistrationPortfolioView.OnRemoveFromPortfolioListener {
    public final RegServiceEditFragment fragment;

    public ServiceEditPortfolioListener(RegServiceEditFragment fragment) {
        this.fragment = fragment;
    }
}
