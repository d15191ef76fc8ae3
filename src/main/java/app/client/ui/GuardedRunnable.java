/*
 * Wraps a Runnable so that it runs only while the given fragment is still added and has an
 * activity; otherwise the call does nothing.
 */
package app.client.ui;

public class GuardedRunnable implements Runnable {
    public final BaseFragment fragment;
    public final Runnable action;

    public GuardedRunnable(BaseFragment fragment, Runnable action) {
        this.fragment = fragment;
        this.action = action;
    }

    @Override
    public void run() {
        if (fragment.isAdded() && fragment.getActivity() != null) {
            action.run();
        }
    }
}
