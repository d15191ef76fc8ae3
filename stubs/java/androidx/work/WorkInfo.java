// Stand-in for AndroidX WorkManager's WorkInfo (not served as a jar): only the members this app uses.
package androidx.work;

public final class WorkInfo {

    public enum State {
        ENQUEUED,
        RUNNING,
        SUCCEEDED,
        FAILED,
        CANCELLED
    }

    private final State mState;

    WorkInfo(State state) {
        mState = state;
    }

    public State getState() {
        return mState;
    }
}
