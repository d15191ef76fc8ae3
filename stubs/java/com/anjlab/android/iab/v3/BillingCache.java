// Stand-in for android-inapp-billing-v3 (AAR only, not served as a jar): the cached purchases of one kind
// (products or subscriptions), kept in the shared preferences.
package com.anjlab.android.iab.v3;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class BillingCache extends BillingBase {
    public final HashMap<String, PurchaseInfo> data = new HashMap<>();
    private final String cacheKey;

    public BillingCache(Context context, String key) {
        super(context);
        cacheKey = key;
        reloadDataFromCache();
    }

    private String getPreferencesCacheKey() {
        return getPreferencesBaseKey() + cacheKey;
    }

    public void reloadDataFromCache() {
        data.clear();
        String stored = loadString(getPreferencesCacheKey(), null);
        if (stored == null) return;
        try {
            JSONObject entries = new JSONObject(stored);
            for (Iterator<String> ids = entries.keys(); ids.hasNext(); ) {
                String productId = ids.next();
                JSONObject entry = entries.getJSONObject(productId);
                data.put(productId, new PurchaseInfo(entry.optString("data", null), entry.optString("signature", null)));
            }
        } catch (JSONException ignored) {
        }
    }

    private void flush() {
        JSONObject entries = new JSONObject();
        try {
            for (String productId : data.keySet()) {
                PurchaseInfo info = data.get(productId);
                entries.put(productId, new JSONObject().put("data", info.responseData).put("signature", info.signature));
            }
        } catch (JSONException ignored) {
        }
        saveString(getPreferencesCacheKey(), entries.toString());
        saveString(getPreferencesCacheKey() + ".version", String.valueOf(System.currentTimeMillis()));
    }

    public PurchaseInfo getDetails(String productId) {
        // Reads the stored copy again on every call, while the library reloads only when the
        // stored version value differs from the one it last read.
        reloadDataFromCache();
        return data.get(productId);
    }

    public void put(String productId, String details, String signature) {
        reloadDataFromCache();
        if (!data.containsKey(productId)) {
            data.put(productId, new PurchaseInfo(details, signature));
            flush();
        }
    }

    public List<String> getContents() {
        reloadDataFromCache();
        return new ArrayList<>(data.keySet());
    }
}
