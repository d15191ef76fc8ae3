// Stand-in for the UserX SDK's TouchEvent (not in the tree, not served): one touch point of a gesture.
package app.userx.core;

public class TouchEvent {
    public int x;
    public int y;
    /**
     * elapsedRealtime of the point; set by EventBatch.addEvent.
     */
    public long timestamp;

    public TouchEvent(int x, int y) {
        this.x = x;
        this.y = y;
    }
}
