/*
 * Turns an install-referrer broadcast into a slash-joined campaign string, stores it in private
 * preferences and posts utm_content as a sticky Tag event. onReceive parses the query-style
 * referrer with parseReferrer and picks four utm keys in a fixed order. It saves the joined string
 * through saveAdvertisingId when at least one value is non-empty, and getAdvertisingId and
 * hasAdvertisingId read it back. Broadcasts within three seconds of the last successfully parsed
 * one are dropped using the static lastReferrerTime.
 */
package ru.dalvetix.referrer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import app.support.Tag;

import de.greenrobot.event.EventBus;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.LinkedHashMap;
import java.util.Map;

import app.log.CrashLogger;

public class ReferrerReceiver extends BroadcastReceiver {
    private final static String TAG = "ReferrerReceiver";

    private static final String KEY_ADVERTISING_ID = ReferrerReceiver.class.getSimpleName() + ".KEY_ADVERTISING_ID";

    /**
     * Static, so it is shared across receiver instances in one process. It starts at 0, so the
     * first broadcast always passes the time check.
     */
    public static long lastReferrerTime;

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            String referrer = intent.getStringExtra("referrer");

            if (TextUtils.isEmpty(referrer)) {
                return;
            }

            // ignore referrer broadcasts repeated within 3 seconds
            if (System.currentTimeMillis() - lastReferrerTime <= 3 * 1000) {
                return;
            }

            try {
                CrashLogger.instance.log(TAG, "Received referrer: " + referrer);

                Map<String, String> queryParams = ReferrerReceiver.parseReferrer(referrer);
                String[] needParams = new String[]{"utm_source", "utm_campaign", "utm_content", "utm_term"};

                // Set only after parsing succeeds, so a referrer that fails to parse does not
                // block another one within the three-second window.
                lastReferrerTime = System.currentTimeMillis();

                StringBuilder result = new StringBuilder();

                boolean isAllEmpty = true;

                for (int i = 0; i < needParams.length; i++) {
                    String key = needParams[i];

                    // The separator is written even for absent keys, so a referrer with only
                    // utm_source=a and utm_term=d gives "a///d" and each value keeps its position.
                    if (i > 0)
                        result.append("/");

                    if (queryParams.containsKey(key)) {
                        String value = queryParams.get(key);

                        if (value == null) {
                            value = "";
                        }

                        if (value.length() > 0) {
                            isAllEmpty = false;
                        }

                        result.append(value);
                    }
                }

                if (result.length() > 0 && !isAllEmpty) {

                    CrashLogger.instance.log(TAG, result.toString());
                    ReferrerReceiver.saveAdvertisingId(context, result.toString());
                }

                if (queryParams.containsKey("utm_content")) {
                    String content = queryParams.get("utm_content");
                    // Sticky, so a subscriber that registers later still receives the most recent
                    // Tag.
                    EventBus.getDefault().postSticky(new Tag(content));
                }

            } catch (Exception e) {
                CrashLogger.instance.logException(e);
            }

        } catch (Throwable t) {
            CrashLogger.instance.logException(t);
        }
    }

    public static String getAdvertisingId(Context context) {
        SharedPreferences sharedPref = context.getSharedPreferences(
                "salon_preferences", Context.MODE_PRIVATE);

        if (sharedPref.contains(KEY_ADVERTISING_ID)) {
            // Returns "" when the key was never written, and the stored string otherwise.
            return sharedPref.getString(KEY_ADVERTISING_ID, null);
        }

        return "";
    }

    public static void saveAdvertisingId(Context context, String advertisingId) {
        SharedPreferences sharedPref = context.getSharedPreferences(
                "salon_preferences", Context.MODE_PRIVATE);

        // commit writes synchronously on the calling thread, here onReceive, and its success
        // result is not checked.
        sharedPref.edit()
                .putString(KEY_ADVERTISING_ID, advertisingId)
                .commit();
    }

    public static boolean hasAdvertisingId(Context context) {
        SharedPreferences sharedPref = context.getSharedPreferences(
                "salon_preferences", Context.MODE_PRIVATE);

        return sharedPref.contains(KEY_ADVERTISING_ID);
    }

    public static Map<String, String> parseReferrer(String referrer) throws UnsupportedEncodingException {
        Map<String, String> params = new LinkedHashMap<>();

        // The whole string is decoded before splitting and each part is decoded again, so
        // "utm_source%3Da%26utm_term%3Db" becomes the two pairs utm_source=a and utm_term=b.
        String decoded = URLDecoder.decode(referrer, "UTF-8");

        for (String p_str : decoded.split("&")) {
            int sep = p_str.indexOf("=");

            // A part with no '=' gives sep of -1, so substring throws and onReceive logs the
            // exception. A repeated key keeps its last value.
            params.put(URLDecoder.decode(p_str.substring(0, sep), "UTF-8"), URLDecoder.decode(p_str.substring(sep + 1), "UTF-8"));
        }

        return params;
    }
}
