// Stand-in for the UserX SDK's PixelCopyWaiter (not in the tree, not served): releases a latch when a PixelCopy ends.
package app.userx.core;

import android.view.PixelCopy;

import java.util.concurrent.CountDownLatch;

public class PixelCopyWaiter implements PixelCopy.OnPixelCopyFinishedListener {
    public final CountDownLatch latch;

    public PixelCopyWaiter(CountDownLatch latch) {
        this.latch = latch;
    }

    @Override
    public void onPixelCopyFinished(int copyResult) {
        latch.countDown();
    }
}
