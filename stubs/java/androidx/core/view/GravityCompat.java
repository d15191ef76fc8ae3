// Stand-in for AndroidX GravityCompat (not served as a jar): only the members this app uses.
package androidx.core.view;

import android.view.Gravity;

public final class GravityCompat {

    public static final int START = Gravity.START;

    private GravityCompat() {
    }
}
