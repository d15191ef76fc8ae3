package pro.userx;

import android.content.Context;
import android.net.Uri;
import android.util.Base64;

import app.config.AppConfig;
import app.userx.core.ActivityFinder;
import app.userx.core.Logger;

/**
 * Process-wide holder for the context and screen density. getSdkCacheDir and the folder getters
 * below require getInstance to have run first.
 */
public class SdkConfig {
    public static SdkConfig instance;
    public Context context;
    public static float density;

    public SdkConfig(Context context) {
        this.context = context;
        SdkConfig.density = context.getResources().getDisplayMetrics().density;
    }

    /**
     * The SDK's server is the app's API server from the settings (AppConfig.apiUrl, the system
     * property "salon.api.url"), never an address in the code.
     */
    public static String getConsoleUrl() {
        return AppConfig.apiUrl + "/";
    }

    /**
     * The server from the setting. The host prefix decoded from the key named a subdomain of the
     * SDK's own host, so it is not applied to it.
     */
    public static String buildUrl(String apiKey) {
        return getConsoleUrl();
    }

    /**
     * The first call's context is kept. Contexts passed on later calls are ignored.
     */
    public static SdkConfig getInstance(Context context) {
        if (instance == null) {
            instance = new SdkConfig(context);
        }
        return instance;
    }

    public static String getCdnUrl() {
        return getConsoleUrl();
    }

    /**
     * A null key or a key of 36 characters or fewer yields no prefix. A decoding failure also
     * leaves the prefix empty.
     */
    public static String decodeHostPrefix(String apiKey) {
        if (apiKey == null) {
            return "";
        }

        String base64Str = "";

        // Everything after the 36-character key and its separator is a Base64 host prefix
        if (apiKey.length() > 36) {
            // Character 36 is the separator after the UUID, so decoding starts at index 37.
            String hostPrefixStr = apiKey.substring(36 + 1);
            byte[] decoded = Base64.decode(hostPrefixStr, Base64.DEFAULT);
            try {
                base64Str = new String(decoded, "UTF-8") + ".";
            } catch (Exception e) {
                Logger.logThrowable(">>base64", e);
            }
        }

        return base64Str;
    }

    public static String getConsoleHost() {
        return Uri.parse(getConsoleUrl()).getHost();
    }

    public static String getSdkCacheDir() {
        return instance.context.getCacheDir().getAbsolutePath() + "/UserX";
    }

    public static String getScreenshotsDir() {
        return SdkConfig.getSdkCacheDir() + "/Screenshots";
    }

    public static String getSessionsDir() {
        return SdkConfig.getSdkCacheDir() + "/Sessions";
    }

    /**
     * Is feature allowed or blocked by default
     * @return - boolean
     */
    public static boolean isRecordSessionEnabled() {
        return true;
    }

    public static boolean shouldApplyDefaults() {
        return false;
    }

    public static boolean isSaveVideoAllowed() {
        return true;
    }

    /**
     * The manual screen recording has to be enabled by default
     * @return - boolean
     */
    public static boolean isManualVideoRecordDefault() {
        return true;
    }

    /**
     * A density of zero means the constructor has not run, so it is read from the resumed activity
     * and cached.
     */
    public static float getDensity() {
        if (SdkConfig.density == 0) {
            SdkConfig.density = ActivityFinder.findResumedActivity().getResources().getDisplayMetrics().density;
        }

        return SdkConfig.density;
    }
}
