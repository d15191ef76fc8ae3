/*
 * Callback with begin, integer progress and finish notification methods.
 */
package app.callbacks;

public interface ValueCallback {
    public void onBegin();
    public void onProgress(int progress);
    public void onFinish();
}
