// Stand-in for the UserX SDK's ConfigChangeListener (not in the tree, not served): captures the screen again after a configuration change.
package app.userx.core;

import android.app.Application;
import android.content.ComponentCallbacks;
import android.content.res.Configuration;

public class ConfigChangeListener implements ComponentCallbacks {
    public final SdkCore core;
    public final Application application;

    public ConfigChangeListener(SdkCore core, Application application) {
        this.core = core;
        this.application = application;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        SdkCore.queueRedraw();
    }

    @Override
    public void onLowMemory() {
    }
}
