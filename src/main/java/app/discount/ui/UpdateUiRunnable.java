/*
 * Wraps an EditActionHandler so that its updateUi method can run as a Runnable; each run calls it
 * once.
 */
package app.discount.ui;

import ru.dalvetix.screens.discount.EditActionActivity;

public final class UpdateUiRunnable implements Runnable
{
	private final EditActionActivity.EditActionHandler action;

	public UpdateUiRunnable(EditActionActivity.EditActionHandler action)
	{
		this.action = action;
	}

	public final void run()
	{
		action.updateUi();
	}
}
