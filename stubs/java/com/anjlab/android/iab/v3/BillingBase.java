// Stand-in for android-inapp-billing-v3 (AAR only, not served as a jar): keeps billing state in the default
// shared preferences, under keys that start with the package name.
package com.anjlab.android.iab.v3;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class BillingBase {
    protected final Context context;

    public BillingBase(Context context) {
        this.context = context;
    }

    public String getPreferencesBaseKey() {
        return context.getPackageName() + "_preferences";
    }

    private SharedPreferences getPreferences() {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public String loadString(String key, String defValue) {
        return getPreferences().getString(key, defValue);
    }

    public boolean saveString(String key, String value) {
        return getPreferences().edit().putString(key, value).commit();
    }
}
