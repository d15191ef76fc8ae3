/*
 * Describes one tap for upload. The screen context goes to BaseEventRequest, while the tap point,
 * a screenshot id and a tick are stored directly. Everything about the tapped view is copied out
 * of a TouchState at construction, so reassigning the TouchState's fields afterwards does not
 * change this request. Accessors carry @Keep so code shrinking does not remove or rename them.
 */
package pro.userx.server.model.request;

import androidx.annotation.Keep;

import app.userx.core.TouchState;
import app.userx.core.FieldAlias;

import pro.userx.Bounds;

public class SingleClickRequest extends BaseEventRequest {
    @FieldAlias(name = "pointX")
    @Keep
    public float pointX;

    @FieldAlias(name = "pointY")
    @Keep
    public float pointY;

    @FieldAlias(name = "screenShotUniqueId")
    @Keep
    public String screenShotUniqueId;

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
     * touchState must not be null, since its fields are read directly. tick is not declared in
     * this class, so the assignment below sets the field inherited from the superclass.
     */
    public SingleClickRequest(ScreenOrientation screenOrientation, float screenScale, String screenId, float pointX, float pointY, String screenShotUniqueId, long tick, TouchState touchState) {
        super(screenOrientation, screenScale, screenId);
        // The point is stored unchanged as floats; screenScale only goes to the superclass and
        // does not scale the point here.
        this.pointX = pointX;
        this.pointY = pointY;
        this.screenShotUniqueId = screenShotUniqueId;
        this.tick = tick;
        this.viewClassName = touchState.viewClassName;
        this.viewTitle = touchState.viewTitle;
        this.viewTreePath = touchState.viewTreePath;
        this.unresponsive = touchState.unresponsive;
        this.insideDynamicList = touchState.insideDynamicList;
        // The same Bounds object is stored, not a copy, so mutating it elsewhere also changes this
        // request.
        this.bounds = touchState.bounds;
        this.viewIndex = touchState.viewIndex;
    }

    @Keep
    public float getPointX() {
        return pointX;
    }

    @Keep
    public float getPointY() {
        return pointY;
    }

    @Keep
    public String getScreenShotUniqueId() {
        return screenShotUniqueId;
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
    public void setPointX(float pointX) {
        this.pointX = pointX;
    }

    @Keep
    public void setPointY(float pointY) {
        this.pointY = pointY;
    }

    @Keep
    public void setScreenShotUniqueId(String screenShotUniqueId) {
        this.screenShotUniqueId = screenShotUniqueId;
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
