package app.client.ui;

public class RefreshRunnable implements Runnable {
    public final ContentFragment.Loader fragmentRef;

    public RefreshRunnable(ContentFragment.Loader loader) {
        fragmentRef = loader;
    }

    @Override
    public void run() {
        // Skips the refresh once the fragment is detached from its activity.
        if (fragmentRef.outer.getActivity() != null) {
            fragmentRef.outer.refresh();
        }
    }
}
