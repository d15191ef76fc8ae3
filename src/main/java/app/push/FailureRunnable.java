/*
 * Adapts a Runnable to a Play services OnFailureListener: any failure runs the action, the
 * exception is ignored, and a null action makes the listener a no-op.
 */
package app.push;

import com.google.android.gms.tasks.OnFailureListener;

public final class FailureRunnable implements OnFailureListener {
	public final Runnable action;

	public FailureRunnable(Runnable action) {
		this.action = action;
	}

	@Override
	public void onFailure(Exception e) {
		if (action != null) {
			action.run();
		}
	}
}
