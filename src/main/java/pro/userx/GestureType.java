/*
 * Lists the three gesture kinds an ActivityEvent can carry.
 */
package pro.userx;

public enum GestureType {
    CLICK,
    REDRAW,
    SWIPE
}
