package app.discount.ui;

import ru.dalvetix.screens.discount.EditActionActivity;

/**
 * Runs when the catalog switch is turned on while offline. With a subscription the catalog opt-in
 * goes on to the placement terms (request code 8245).
 */
public final class SubscribedRunnable implements Runnable
{
	private final EditActionActivity.EditActionHandler handler;

	public SubscribedRunnable(EditActionActivity.EditActionHandler handler)
	{
		this.handler = handler;
	}

	public final void run()
	{
		handler.openCatalogTerms();
	}
}
