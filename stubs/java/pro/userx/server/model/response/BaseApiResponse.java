// Stand-in for the UserX SDK response model BaseApiResponse (not in the tree, not served): the status every answer carries.
package pro.userx.server.model.response;

import app.userx.core.FieldAlias;

public class BaseApiResponse {
    @FieldAlias(name = "status")
    public Status status;
}
