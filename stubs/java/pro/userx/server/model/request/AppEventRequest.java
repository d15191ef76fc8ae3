// Stand-in for the UserX SDK request model AppEventRequest (not in the tree, not served): the app-event body, the app and device fields only.
package pro.userx.server.model.request;

import android.content.Context;

public class AppEventRequest extends BaseApiRequest {
    public AppEventRequest(Context ctx) {
        super(ctx);
    }
}
