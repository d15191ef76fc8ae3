/*
 * Declares a single no-argument dismiss() method for implementers to provide.
 */
package app.ui.adapter;

public interface Dismissable {
    void dismiss();
}
