// Stand-in for the UserX SDK's TouchState (not in the tree, not served): what was under a touch.
package app.userx.core;

import pro.userx.Bounds;

public class TouchState {
    public String viewClassName;
    public String viewTitle;
    public String viewTreePath;
    public boolean unresponsive;
    public boolean insideDynamicList;
    public Bounds bounds;
    public int viewIndex = -1;

    /**
     * A state with no view: null names and bounds, index -1.
     */
    public static TouchState createDefault() {
        return new TouchState();
    }
}
