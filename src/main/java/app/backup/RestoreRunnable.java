/*
 * Invokes each item's task in list order and sums the restored and failed counts that each task
 * returns. Every task gets a ProgressCallback that shares one running file offset. After each
 * task, the loop reads the counters that task left on activity.sredi (kind 0) or activity.korpa
 * (any other kind), so they must be read before the next task overwrites them. The report string
 * is built on the worker thread. It is then handed to the UI thread, which stores it, clears busy
 * and redraws the basket.
 */
package app.backup;

import android.widget.Button;

import com.garrimex.fioka.R;
import com.garrimex.fiokalite.MainActivity;

import java.util.ArrayList;
import java.util.List;

import kotlin.Pair;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Ref;

/**
 * Runs on a worker thread (MainActivity.restoreItems): restores the items in the given order,
 * showing progress on the button, then puts a short report above the basket list.
 */
public final class RestoreRunnable implements Function0<Unit> {
    public final List<RestoreItem> items;
    public final MainActivity activity;
    public final Button button;
    /**
     * Passed unchanged to every ProgressCallback together with the shared offset.
     */
    public final int total;

    public RestoreRunnable(List<RestoreItem> items, MainActivity activity, Button button, int total) {
        this.items = items;
        this.activity = activity;
        this.button = button;
        this.total = total;
    }

    @Override
    public final Unit invoke() {
        final MainActivity activity = this.activity;
        // Files of the items already handled, so the button counts on across items.
        Ref.IntRef done = new Ref.IntRef();
        int restored = 0;
        int failed = 0;
        int media = 0;
        int indexed = 0;
        // Folders that sorting created and that still hold other files, so they were kept.
        ArrayList<FolderSummary> kept = new ArrayList<>();
        for (RestoreItem item : this.items) {
            Pair result = (Pair) item.task.invoke(new ProgressCallback(item, activity, this.button, done, this.total));
            restored += ((Integer) result.getFirst()).intValue();
            failed += ((Integer) result.getSecond()).intValue();
            if (item.task.kind == 0) {
                kept.addAll((List<FolderSummary>) activity.sredi.emptyValue);
                media += activity.sredi.pendingCount;
                indexed += activity.sredi.errorCount;
            } else {
                media += activity.korpa.mediaCount;
                indexed += activity.korpa.indexedCount;
            }
            // Advanced only after the task returns, so each item's callback sees the files of the
            // items before it. Example: with items of 3 and 2 files, the second starts at 3.
            done.element += item.count;
        }

        String text = activity.getString(R.string.vraceno, activity.formatFileCount(restored));
        // Example: restored 3+2 and failed 1+0 give the vraceno text for 5 files, followed by
        // gotovo_lose with 1.
        if (failed > 0) {
            text = text + activity.getString(R.string.gotovo_lose, Integer.valueOf(failed));
        }
        if (!kept.isEmpty()) {
            text = text + "\n\n" + activity.getString(R.string.vraceno_folderi);
            for (FolderSummary folder : kept) {
                // Each kept folder becomes one line with its path, file count and sample names.
                // joinToString has no limit (-1), so ", …" is added only when fileCount exceeds
                // the samples, e.g. 7 files with 3 samples.
                text = text + "\n" + folder.relativePath + " (" + activity.formatFileCount(folder.fileCount) + "): "
                        + CollectionsKt.joinToString(folder.sampleNames, ", ", "", "", -1, "...", null)
                        + (folder.fileCount > folder.sampleNames.size() ? ", …" : "");
            }
        }
        // Restored photos and videos the gallery has not indexed yet.
        if (indexed < media) {
            text = text + "\n\n" + activity.getString(R.string.gotovo_galerija_ceka,
                    activity.getNumberFormat().format(Integer.valueOf(indexed)), activity.getNumberFormat().format(Integer.valueOf(media)));
        }
        final String report = text;
        // busy is cleared on the UI thread only after restoreReport is set, so showBasket, and
        // anything waiting on busy, sees the finished report.
        activity.runOnUiThread(() -> {
            activity.restoreReport = report;
            activity.busy = false;
            activity.showBasket();
        });
        return Unit.INSTANCE;
    }
}
