// Stand-in for the UserX SDK response model SendingMethod (not in the tree, not served): which networks uploads may use.
package pro.userx.server.model.response;

public enum SendingMethod {
    ANY,
    WIFI
}
