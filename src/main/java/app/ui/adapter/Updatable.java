/*
 * Declares a single no-argument update() method for implementers to provide.
 */
package app.ui.adapter;

public interface Updatable {
    void update();
}
