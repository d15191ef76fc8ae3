package app.client.ui;

import ru.dalvetix.view.EventActionsView;

/**
 * Runs a session action later. The action must be a SessionViewFragment.SessionAction, or run
 * throws ClassCastException.
 */
public final class EventActionRunnable implements Runnable
{
	private final EventActionsView.EventActionsCallback action;

	public EventActionRunnable(final EventActionsView.EventActionsCallback action)
	{
		this.action = action;
	}

	@Override
	public final void run()
	{
		((SessionViewFragment.SessionAction) action).execute();
	}
}
