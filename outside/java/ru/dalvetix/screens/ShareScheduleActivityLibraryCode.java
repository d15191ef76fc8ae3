// Library code that R8 inlined into ShareScheduleActivity.onCreateOptionsMenu: AndroidX
// MenuItemCompat.getActionProvider(menuItem) and a cast of its result to ShareActionProvider. The result
// was never used and only the libraries' internals compile it, so it was moved here unchanged and stays
// out of the build.
package ru.dalvetix.screens;

import android.util.Log;
import android.view.MenuItem;

class ShareScheduleActivityLibraryCode {
    static void lookUpShareActionProvider(MenuItem menuItem) {
        // Look up the share action provider.
        a.i.m.b_2 actionProvider;
        if (menuItem instanceof a.i.h.a.b_2) {
            actionProvider = ((a.i.h.a.b_2) menuItem).a();
        } else {
            Log.w("MenuItemCompat", "getActionProvider: item does not implement SupportMenuItem; returning null");
            actionProvider = null;
        }
        a.b.p.u0 shareActionProvider = (a.b.p.u0) actionProvider;
    }
}
