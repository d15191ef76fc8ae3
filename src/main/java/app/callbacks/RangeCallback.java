/*
 * Callback that reports a total and a currently loaded amount.
 */
package app.callbacks;

public interface RangeCallback {
    public void onRange(long total, long currentLoaded);
}
