// Stand-in for the UserX SDK's SessionConfig (not in the tree, not served): the capture settings every SdkCore shares.
package app.userx.core;

import pro.userx.server.model.response.VideoQuality;

public class SessionConfig {
    public static SessionConfig instance;

    public boolean trackingEnabled = true;
    public boolean recordingEnabled = true;
    public boolean statusCaptureEnabled = true;
    public boolean captureEnabled = true;
    /**
     * Screenshots stop while the SDK's cache folder holds this many bytes or more.
     */
    public long maxCacheSize = 50L * 1024 * 1024;
    /**
     * 0 leaves the frame rate to the "FPS" preference.
     */
    public long fps = 0;
    public boolean showKeyboard = true;
    public boolean showTimestamp = false;
    public VideoQuality videoQuality = VideoQuality.MEDIUM;
    public boolean withoutPixelCopy = false;
    public boolean excludeSecureWindows = true;
}
