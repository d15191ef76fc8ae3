// Stand-in for the UserX SDK's SnapshotReadyHandler (not in the tree, not served): receives Google Map snapshots through a proxy.
package app.userx.core;

import android.graphics.Bitmap;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

public class SnapshotReadyHandler implements InvocationHandler {
    /**
     * onSnapshotReady(Bitmap) keeps the snapshot for the next capture; the Object methods answer for
     * the proxy itself.
     */
    @Override
    public Object invoke(Object proxy, Method method, Object[] args) {
        switch (method.getName()) {
            case "onSnapshotReady":
                ScreenshotUtils.googleMapSnapshot = (Bitmap) args[0];
                return null;
            case "equals":
                return proxy == args[0];
            case "hashCode":
                return System.identityHashCode(proxy);
            case "toString":
                return "SnapshotReadyCallback";
            default:
                return null;
        }
    }
}
