/*
 * Describes one basket row as final values. RestoreRunnable restores the row by invoking task and
 * uses count to advance the progress it shows.
 */
package app.backup;

/**
 * One restorable batch in the basket list: a sorting run (FIOKA/_Sredi) or a duplicates batch
 * (FIOKA/_Korpa). rank is the batch time; SortComparator(3) lists the newest first.
 */
public final class RestoreItem {
    public final long rank;
    public final String label;
    /**
     * Number of files in the batch. RestoreRunnable adds it to the shared progress offset after
     * this item's task ends.
     */
    public final int count;
    public final long bytes;
    // RestoreTask kind 0 or 1; invoked with a progress callback, it answers (restored, failed).
    public final RestoreTask task;

    public RestoreItem(long rank, String label, int count, long bytes, RestoreTask task) {
        this.rank = rank;
        this.label = label;
        this.count = count;
        this.bytes = bytes;
        this.task = task;
    }
}
