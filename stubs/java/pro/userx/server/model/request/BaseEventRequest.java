// Stand-in for the UserX SDK request model BaseEventRequest (not in the tree, not served): the fields every recorded event carries.
package pro.userx.server.model.request;

import android.os.SystemClock;

import app.userx.core.FieldAlias;

public abstract class BaseEventRequest {
    @FieldAlias(name = "screenOrientation")
    public ScreenOrientation screenOrientation;

    @FieldAlias(name = "screenScale")
    public float screenScale;

    /**
     * The unique id of the activity request the event belongs to.
     */
    @FieldAlias(name = "activityId")
    public String activityId;

    /**
     * elapsedRealtime of the event; taken at construction unless a subclass sets its own.
     */
    @FieldAlias(name = "tick")
    public long tick;

    public BaseEventRequest(ScreenOrientation screenOrientation, float screenScale, String activityId) {
        this.screenOrientation = screenOrientation;
        this.screenScale = screenScale;
        this.activityId = activityId;
        this.tick = SystemClock.elapsedRealtime();
    }
}
