// Stand-in for the UserX SDK request model ScreenOrientation (not in the tree, not served).
package pro.userx.server.model.request;

public enum ScreenOrientation {
    PORTRAIT,
    LANDSCAPE
}
