/*
 * Turns hardware key presses and screenshots into SYSTEM_EVENT entries logged through SdkCore. The
 * BACK, VOLUME_UP and VOLUME_DOWN key releases are logged only while tracking is enabled. Each
 * BACK release stores its time, and onHomeKeyPressed reads that time to drop a HOME event that
 * comes right after a BACK.
 */
package app.userx.core;

import android.view.KeyEvent;

import java.util.concurrent.atomic.AtomicLong;

public class SystemEvents {

    /**
     * Holds the wall-clock time of the last BACK release, or 0 before any.
     */
    public static final AtomicLong lastBackPressTime = new AtomicLong(0);

    public static void onHomeKeyPressed() {
        // skip if pressed twice trough BACK & HOME
        if (SdkCore.isTrackingEnabled()) {
            final long diff = System.currentTimeMillis() - lastBackPressTime.get();
            // HOME is logged only when more than 1000 ms have passed since the last BACK. For
            // example, a BACK at t and a HOME at t+800 logs no HOME event.
            if (diff > 1000) {
                Logger.logDebug("UserX:SystemEventsService", "onHomePressed");
                sendEvent("KEY_PRESSED", "HOME");
            }
        }
    }

    public static void onKeyEvent(final KeyEvent event) {
        if (SdkCore.isTrackingEnabled() && event.getAction() == KeyEvent.ACTION_UP) {
            final String key;
            if (SdkCore.isTrackingEnabled() && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                Logger.logDebug("UserX:SystemEventsService", "onSystemKeyClicked: KEYCODE_BACK");
                lastBackPressTime.set(System.currentTimeMillis());
                key = "BACK";
            } else if (SdkCore.isTrackingEnabled() && event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_UP) {
                Logger.logDebug("UserX:SystemEventsService", "onSystemKeyClicked: KEYCODE_VOLUME_UP");
                key = "VOLUME_UP";
            } else if (SdkCore.isTrackingEnabled() && event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_DOWN) {
                Logger.logDebug("UserX:SystemEventsService", "onSystemKeyClicked: KEYCODE_VOLUME_DOWN");
                key = "VOLUME_DOWN";
            } else {
                // Key releases other than BACK and the two volume keys log nothing.
                return;
            }
            sendEvent("KEY_PRESSED", key);
        }
    }

    public static void sendEvent(String key, String value) {
        SdkCore.getInstance().logEvent("SYSTEM_EVENT", key, value);
    }

    public static void onScreenshotTaken() {
        Logger.logDebug("UserX:SystemEventsService", "onScreenShotTaken");
        sendEvent("SCREENSHOT_TAKEN", "SCREENSHOT_TAKEN");
    }
}
