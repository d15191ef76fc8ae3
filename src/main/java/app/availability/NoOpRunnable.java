/*
 * Runnable whose run does nothing, for callers that require some action.
 */
package app.availability;

public final class NoOpRunnable implements Runnable {
    @Override
    public void run() {}
}
