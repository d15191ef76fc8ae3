// Stand-in for the UserX SDK request model ClientConfigsRequest (not in the tree, not served): the config-download body, the app and device fields only.
package pro.userx.server.model.request;

import android.content.Context;

public class ClientConfigsRequest extends BaseApiRequest {
    public ClientConfigsRequest(Context ctx) {
        super(ctx);
    }
}
