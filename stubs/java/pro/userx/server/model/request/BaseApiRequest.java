// Stand-in for the UserX SDK request model BaseApiRequest (not in the tree, not served): the app and device fields every upload body carries.
package pro.userx.server.model.request;

import android.content.Context;
import android.os.Build;

import app.userx.core.FieldAlias;

public abstract class BaseApiRequest {
    @FieldAlias(name = "packageName")
    public String packageName;

    @FieldAlias(name = "appVersion")
    public String appVersion;

    @FieldAlias(name = "osVersion")
    public String osVersion;

    @FieldAlias(name = "deviceModel")
    public String deviceModel;

    public BaseApiRequest(Context ctx) {
        this.packageName = ctx.getPackageName();
        try {
            this.appVersion = ctx.getPackageManager().getPackageInfo(packageName, 0).versionName;
        } catch (Exception e) {
            this.appVersion = null;
        }
        this.osVersion = Build.VERSION.RELEASE;
        this.deviceModel = Build.MODEL;
    }
}
