/*
 * Queues file paths for the Android media scanner, drains and scans them in batches, and counts
 * how many paths MediaStore has indexed. Paths go into pendingPaths; scanPending empties that
 * queue and blocks the calling thread while each batch is scanned.
 */
package app.backup;

import android.content.Context;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import kotlin.collections.CollectionsKt;
import kotlin.io.CloseableKt;
import kotlin.text.StringsKt;

public final class MediaFiles {
    /**
     * Thread-safe queue of paths awaiting a scan; insertion order is kept and duplicates stay
     * until scanPending removes them.
     */
    public static final List pendingPaths;
    /**
     * Lowercase extensions, without the dot, that isMediaFile accepts.
     */
    public static final Set mediaExtensions;

    static {
        List list = Collections.synchronizedList(new ArrayList<>());
        pendingPaths = list;
        mediaExtensions = AppUtils.setOf(new String[]{"jpg", "jpeg", "png", "heic", "heif", "avif", "webp", "gif", "bmp", "dng", "mp4", "mov",
                "3gp", "mkv", "webm", "avi", "m4v"});
    }

    public static final boolean isMediaFile(String putanja) {
        // Example: DCIM/a.MP4 gives mp4 and is accepted; a path with no dot gives an empty
        // extension and is rejected.
        String ekstenzija = StringsKt.substringAfterLast(putanja, '.', "").toLowerCase(Locale.ROOT);
        return mediaExtensions.contains(ekstenzija);
    }

    public static final void scanPending(Context ctx) {
        List queue = pendingPaths;
        List pending;
        // Copy and clear run under the list's own lock, as synchronizedList requires for
        // iteration, so a path added concurrently lands in this drain or the next, never lost.
        synchronized (queue) {
            List paths = new ArrayList(queue);
            pending = CollectionsKt.toList(new LinkedHashSet(paths));
            queue.clear();
        }
        if (pending.isEmpty()) {
            return;
        }

        AtomicInteger scannedCount = new AtomicInteger(0);

        // Batches of 100, each waiting on a latch counted down per scanned file for up to size/2 +
        // 20 seconds: 70 s for a full batch, 21 s for 3 paths. A timeout or exception moves on to
        // the next batch.
        for (Object item : CollectionsKt.chunked(pending, 100)) {
            List chunk = (List) item;
            CountDownLatch latch = new CountDownLatch(chunk.size());

            try {
                MediaScannerConnection.scanFile(ctx.getApplicationContext(), (String[]) chunk.toArray(new String[0]), null, new ScanCompletionListener(scannedCount, latch, pending));
                latch.await((long) (chunk.size() / 2) + 20L, TimeUnit.SECONDS);
            } catch (Exception e) {
            }
        }

        int total = pending.size();
        int scanned = scannedCount.get();
    }

    public static final void ensureNoMedia(File mapa) {
        try {
            if (!mapa.exists()) {
                mapa.mkdirs();
            }

            // Creates the folder if needed, then an empty .nomedia marker; any failure is ignored.
            File noMedia = new File(mapa, ".nomedia");
            if (!noMedia.exists()) {
                noMedia.createNewFile();
            }
        } catch (Exception e) {
        }

    }

    /**
     * Returns how many distinct paths have a MediaStore row whose file still exists. Paths are
     * deduplicated and queried 400 at a time, passed as selection arguments; a batch whose query
     * throws or yields no cursor adds nothing.
     */
    public static final int countIndexed(Context ctx, List paths) {
        Uri uri = MediaStore.Files.getContentUri("external");
        int found = 0;

        for (Object item : CollectionsKt.chunked(CollectionsKt.toList(new LinkedHashSet(paths)), 400)) {
            List chunk = (List) item;

            Cursor cursor;
            try {
                String selection = "_data IN (" + CollectionsKt.joinToString(chunk, ",", "", "", -1, "...", new MappingFunction(1)) + ")";
                cursor = ctx.getContentResolver().query(uri, new String[]{"_data"}, selection, (String[]) chunk.toArray(new String[0]), null);
            } catch (Exception e) {
                continue;
            }

            if (cursor == null) {
                continue;
            }

            try {
                try {
                    while (cursor.moveToNext()) {
                        String path = cursor.getString(0);
                        if (path != null && (new File(path)).exists()) {
                            found += 1;
                        }
                    }
                } catch (Throwable t) {
                    CloseableKt.closeFinally(cursor, t);
                    throw t;
                }

                cursor.close();
            } catch (Exception e) {
            }
        }

        return found;
    }

}
