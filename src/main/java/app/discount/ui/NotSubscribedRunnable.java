package app.discount.ui;

import ru.dalvetix.screens.discount.EditActionActivity;

/**
 * Runs when the catalog switch is turned on while offline. Without a subscription the switch is
 * turned off again and the subscription offer opens.
 */
public final class NotSubscribedRunnable implements Runnable
{
	private final EditActionActivity.EditActionHandler handler;

	public NotSubscribedRunnable(EditActionActivity.EditActionHandler handler)
	{
		this.handler = handler;
	}

	public final void run()
	{
		handler.openSubscription();
	}
}
