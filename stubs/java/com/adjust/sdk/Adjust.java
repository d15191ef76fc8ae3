// Stand-in for the Adjust SDK (AAR only, not served as a jar): only the members this app uses; events go to the log.
package com.adjust.sdk;

import android.util.Log;

public final class Adjust {
    public static void onResume() {
    }

    public static void onPause() {
    }

    public static void trackEvent(AdjustEvent event) {
        Log.d("Adjust", "event " + event.eventToken);
    }
}
