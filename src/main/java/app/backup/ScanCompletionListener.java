/*
 * Completion callback for MediaScannerConnection: each finished file increments the shared counter
 * and counts down the latch, so scanPending stops waiting once every file in its batch has
 * reported.
 */
package app.backup;

import android.media.MediaScannerConnection;
import android.net.Uri;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;

public final class ScanCompletionListener implements MediaScannerConnection.OnScanCompletedListener {

    public final AtomicInteger scannedCount;

    public final CountDownLatch latch;

    public ScanCompletionListener(AtomicInteger skenirano, CountDownLatch latch, List paths) {
        this.scannedCount = skenirano;
        this.latch = latch;
    }

    @Override
    public void onScanCompleted(String path, Uri uri) {
        scannedCount.incrementAndGet();
        latch.countDown();
    }
}
