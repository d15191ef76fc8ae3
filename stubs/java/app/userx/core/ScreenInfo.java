// Stand-in for the UserX SDK's ScreenInfo (not in the tree, not served): a screen shown during a session.
package app.userx.core;

import pro.userx.server.model.request.DeviceScreenType;

public class ScreenInfo {
    public String stack;
    public String name;
    public String window;
    public DeviceScreenType screenType;
    public String container;
    /**
     * elapsedRealtime when the screen was shown.
     */
    public long tick;
    public boolean customScreen;
    public ScreenInfo parentScreen;

    public ScreenInfo(String stack, String name, String window, DeviceScreenType screenType, long tick) {
        this(stack, name, window, screenType, null, tick);
    }

    public ScreenInfo(String stack, String name, String window, DeviceScreenType screenType, String container, long tick) {
        this.stack = stack;
        this.name = name;
        this.window = window;
        this.screenType = screenType;
        this.container = container;
        this.tick = tick;
    }
}
