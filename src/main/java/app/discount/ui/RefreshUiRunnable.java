/*
 * Wraps an EditActionHandler so that its refreshUi method can run as a Runnable; each run calls it
 * once.
 */
package app.discount.ui;

import ru.dalvetix.screens.discount.EditActionActivity;

public final class RefreshUiRunnable implements Runnable
{
	private final EditActionActivity.EditActionHandler action;

	public RefreshUiRunnable(EditActionActivity.EditActionHandler action)
	{
		this.action = action;
	}

	public final void run()
	{
		action.refreshUi();
	}
}
