// Stand-in for the UserX SDK's Prefs (not in the tree, not served): its preference store, only the members the SDK's files use.
package app.userx.core;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;

import pro.userx.SdkConfig;
import pro.userx.server.model.request.ThirdPartyId;
import pro.userx.server.model.response.SendingMethod;

public class Prefs {
    /**
     * Null until init has run with a context.
     */
    public static Prefs store;

    public final SharedPreferences preferences;

    public Prefs(Context context) {
        this.preferences = context.getSharedPreferences("UserX", Context.MODE_PRIVATE);
    }

    public static void init(Context context) {
        if (store == null && context != null) {
            store = new Prefs(context.getApplicationContext());
        }
    }

    /**
     * The full key as given to init, including any host suffix after its first 36 characters.
     */
    public static String getApiKey() {
        return store.preferences.getString("API_KEY", null);
    }

    public static void setApiKey(String apiKey) {
        store.preferences.edit().putString("API_KEY", apiKey).commit();
    }

    public static String getUserId() {
        return store.preferences.getString("USER_ID", null);
    }

    /**
     * Whether manual video recording may be used.
     */
    public static boolean isEnabled() {
        return store.preferences.getBoolean("MANUAL_VIDEO_RECORD_ENABLED", SdkConfig.isManualVideoRecordDefault());
    }

    public static void setSaveVideoAllowed(boolean allowed) {
        store.preferences.edit().putBoolean("SAVE_VIDEO_ALLOWED", allowed).commit();
    }

    public static void setConfigLoaded(boolean loaded) {
        store.preferences.edit().putBoolean("CONFIG_LOADED", loaded).commit();
    }

    /**
     * ANY until the downloaded config names another method.
     */
    public static SendingMethod getSendingMethod() {
        try {
            return SendingMethod.valueOf(store.preferences.getString("SENDING_METHOD", SendingMethod.ANY.name()));
        } catch (IllegalArgumentException e) {
            return SendingMethod.ANY;
        }
    }

    /**
     * The ids stored as JSON under THIRD_PARTY_IDS; an empty map when none are stored.
     */
    public static HashMap<ThirdPartyId, String> loadThirdPartyIds() {
        String json = store.preferences.getString("THIRD_PARTY_IDS", null);
        HashMap<ThirdPartyId, String> ids = json == null ? null
                : new Gson().<HashMap<ThirdPartyId, String>>fromJson(json, new TypeToken<HashMap<ThirdPartyId, String>>() {
                }.getType());
        return ids == null ? new HashMap<ThirdPartyId, String>() : ids;
    }
}
