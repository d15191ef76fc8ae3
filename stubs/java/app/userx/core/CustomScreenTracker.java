// Stand-in for the UserX SDK's CustomScreenTracker (not in the tree, not served): records the screens shown in a session.
package app.userx.core;

import android.app.Activity;

import java.util.List;

import pro.userx.server.model.request.ActivityRequest;
import pro.userx.server.model.request.ScreenNameRequest;

public class CustomScreenTracker {
    public static ScreenInfo currentScreen;

    /**
     * The screen a new one was opened over.
     */
    public static ScreenInfo resolveParent(ScreenInfo previous, ScreenInfo screen) {
        return previous;
    }

    /**
     * Stores the screen under the current session; with no session it is not stored.
     */
    public static void track(ScreenInfo screen) {
        ActivityRequest request = SdkCore.currentRequest;
        if (request == null) {
            return;
        }
        FileStore.saveScreenName(request.getUniqueId(), new ScreenNameRequest(request.getUniqueId(), screen.window,
                screen.name, screen.tick, screen.screenType, screen.customScreen, false));
    }

    public static void collectWindows(Activity activity, List<WindowInfo> windows) {
        windows.addAll(ViewUtils.getVisibleRoots(activity));
    }
}
