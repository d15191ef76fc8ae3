// Stand-in for AndroidX AppCompatActivity (not served as a jar): only the members this app uses. The
// support action bar wraps the platform one; a Toolbar becomes the platform action bar.
package androidx.appcompat.app;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentActivity;

public class AppCompatActivity extends FragmentActivity {

    private ActionBar mActionBar;

    public AppCompatActivity() {
    }

    public void setSupportActionBar(Toolbar toolbar) {
        setActionBar(toolbar);
        mActionBar = null;
    }

    public ActionBar getSupportActionBar() {
        android.app.ActionBar platform = getActionBar();
        if (platform == null) {
            return null;
        }
        if (mActionBar == null || mActionBar.mActionBar != platform) {
            mActionBar = new ActionBar(platform);
        }
        return mActionBar;
    }
}
