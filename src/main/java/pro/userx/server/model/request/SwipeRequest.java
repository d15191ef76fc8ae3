/*
 * Describes one swipe gesture for upload. The screen context goes to BaseEventRequest, while the
 * start and end points and the ticks at start and stop are stored directly. Details of the swiped
 * view are copied out of a TouchState at construction. It carries the same view fields as
 * SingleClickRequest, but a swipe keeps two points and two ticks where a click keeps one of each.
 */
package pro.userx.server.model.request;

import androidx.annotation.Keep;

import app.userx.core.TouchState;
import app.userx.core.FieldAlias;

import pro.userx.Bounds;

public class SwipeRequest extends BaseEventRequest {
    @FieldAlias(name = "startPointX")
    @Keep
    public float startPointX;

    @FieldAlias(name = "startPointY")
    @Keep
    public float startPointY;

    @FieldAlias(name = "endPointX")
    @Keep
    public float endPointX;

    @FieldAlias(name = "endPointY")
    @Keep
    public float endPointY;

    @FieldAlias(name = "tickStart")
    @Keep
    public long tickStart;

    @FieldAlias(name = "tickStop")
    @Keep
    public long tickStop;

    @FieldAlias(name = "viewClassName")
    @Keep
    public String viewClassName;

    @FieldAlias(name = "viewTitle")
    @Keep
    public String viewTitle;

    @FieldAlias(name = "viewTreePath")
    @Keep
    public String viewTreePath;

    @FieldAlias(name = "unresponsive")
    @Keep
    public boolean unresponsive;

    @FieldAlias(name = "insideDynamicList")
    @Keep
    public boolean insideDynamicList;

    @FieldAlias(name = "bounds")
    @Keep
    public Bounds bounds;

    /**
     * viewIndex is copied as-is from TouchState, with no range check here.
     */
    @FieldAlias(name = "viewIndex")
    @Keep
    public int viewIndex;

    /**
     * touchState must not be null, since each of its fields is read directly. Unlike
     * SingleClickRequest, this constructor does not assign the inherited tick field; the timing of
     * a swipe lives in tickStart and tickStop.
     */
    public SwipeRequest(ScreenOrientation screenOrientation, float screenScale, String screenId, float startPointX, float startPointY, float endPointX, float endPointY, long tickStart, long tickStop, TouchState touchState) {
        super(screenOrientation, screenScale, screenId);
        // Points are stored exactly as passed, with no ordering or scaling. For example, a swipe
        // from (10, 20) to (10, 300) is kept as those four floats, and nothing here derives its
        // direction or distance.
        this.startPointX = startPointX;
        this.startPointY = startPointY;
        this.endPointX = endPointX;
        this.endPointY = endPointY;
        // Nothing checks that tickStop is at least tickStart; both values are kept exactly as
        // given.
        this.tickStart = tickStart;
        this.tickStop = tickStop;
        this.viewClassName = touchState.viewClassName;
        this.viewTitle = touchState.viewTitle;
        this.viewTreePath = touchState.viewTreePath;
        this.unresponsive = touchState.unresponsive;
        this.insideDynamicList = touchState.insideDynamicList;
        // The Bounds object from TouchState is shared rather than copied, so changes made to it
        // after construction also appear here.
        this.bounds = touchState.bounds;
        this.viewIndex = touchState.viewIndex;
    }

    @Keep
    public float getStartPointX() {
        return startPointX;
    }

    @Keep
    public float getStartPointY() {
        return startPointY;
    }

    @Keep
    public float getEndPointX() {
        return endPointX;
    }

    @Keep
    public float getEndPointY() {
        return endPointY;
    }

    @Keep
    public long getTickStart() {
        return tickStart;
    }

    @Keep
    public long getTickStop() {
        return tickStop;
    }

    @Keep
    public String getViewClassName() {
        return viewClassName;
    }

    @Keep
    public String getViewTitle() {
        return viewTitle;
    }

    @Keep
    public String getViewTreePath() {
        return viewTreePath;
    }

    @Keep
    public boolean isUnresponsive() {
        return unresponsive;
    }

    @Keep
    public boolean isInsideDynamicList() {
        return insideDynamicList;
    }

    @Keep
    public Bounds getBounds() {
        return bounds;
    }

    @Keep
    public int getViewIndex() {
        return viewIndex;
    }

    @Keep
    public void setStartPointX(float startPointX) {
        this.startPointX = startPointX;
    }

    @Keep
    public void setStartPointY(float startPointY) {
        this.startPointY = startPointY;
    }

    @Keep
    public void setEndPointX(float endPointX) {
        this.endPointX = endPointX;
    }

    @Keep
    public void setEndPointY(float endPointY) {
        this.endPointY = endPointY;
    }

    @Keep
    public void setTickStart(long tickStart) {
        this.tickStart = tickStart;
    }

    @Keep
    public void setTickStop(long tickStop) {
        this.tickStop = tickStop;
    }

    @Keep
    public void setViewClassName(String viewClassName) {
        this.viewClassName = viewClassName;
    }

    @Keep
    public void setViewTitle(String viewTitle) {
        this.viewTitle = viewTitle;
    }

    @Keep
    public void setViewTreePath(String viewTreePath) {
        this.viewTreePath = viewTreePath;
    }

    @Keep
    public void setUnresponsive(boolean unresponsive) {
        this.unresponsive = unresponsive;
    }

    @Keep
    public void setInsideDynamicList(boolean insideDynamicList) {
        this.insideDynamicList = insideDynamicList;
    }

    @Keep
    public void setBounds(Bounds bounds) {
        this.bounds = bounds;
    }

    @Keep
    public void setViewIndex(int viewIndex) {
        this.viewIndex = viewIndex;
    }
}
