// Stand-in for the UserX SDK request model UploadAppIconRequest (not in the tree, not served): the app icon, PNG in base64.
package pro.userx.server.model.request;

import android.content.Context;

import app.userx.core.FieldAlias;

public class UploadAppIconRequest extends BaseApiRequest {
    @FieldAlias(name = "icon")
    public String icon;

    public UploadAppIconRequest(Context ctx, String icon) {
        super(ctx);
        this.icon = icon;
    }
}
