/*
 * Callback interface with a single event method that takes no arguments.
 */
package app.callbacks;

public interface SimpleCallback {
    public void onEvent();
}
