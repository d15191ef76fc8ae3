package pro.userx;

import app.userx.core.Prefs;

public abstract class RecordingGate {
    /**
     * Whether the stored flags currently allow recording the session.
     */
    public static boolean isRecordingAllowed() {
        // Both flags default to true when absent. Recording is refused only if either flag was
        // explicitly stored as false.
        return Prefs.store.preferences.getBoolean("ALL_VALID", true) && Prefs.store.preferences.getBoolean("ALLOW_RECORD_SESSION", true);
    }
}
