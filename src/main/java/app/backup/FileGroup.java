/*
 * Groups one file's FileMove entries with a timestamp and summarises the moves that are still
 * pending. A move counts as pending when its status is one of FileUtils.VALID_STATUSES and its
 * newPath is an existing regular file. Both summary methods build that filtered list again from
 * entries on every call, so they reflect the disk at the moment they are called. The key
 * constructor argument is not stored.
 */
package app.backup;

import kotlin.collections.CollectionsKt;
import kotlin.collections.EmptySet;
import kotlin.collections.MapsKt;
import kotlin.jvm.internal.Intrinsics;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public final class FileGroup {
    public final File file;
    public final long timestamp;
    /**
     * Every element must be a FileMove, because both summary methods cast each element to that
     * type.
     */
    public final List entries;

    public FileGroup(File file, String key, long timestamp, List entries) {
        this.file = file;
        this.timestamp = timestamp;
        this.entries = entries;
    }

    /**
     * Counts the pending moves whose target is not the original path of an untargeted pending move.
     */
    public final int countUnresolved() {
        // Step 1 keeps only the pending moves, checking each entry against the disk.
        ArrayList pending = new ArrayList<>();
        Iterator it = this.entries.iterator();
        while (it.hasNext()) {
            Object next = it.next();
            FileMove move = (FileMove) next;
            if (FileUtils.isPendingMove(move.status, move.newPath)) {
                pending.add(next);
            }
        }
        // Step 2 takes the pending moves that have no target, and their original paths become the
        // set of paths to exclude.
        ArrayList untargeted = new ArrayList<>();
        int pendingSize = pending.size();
        for (int index = 0; index < pendingSize; index++) {
            Object move = pending.get(index);
            if (((FileMove) move).target == null) {
                untargeted.add(move);
            }
        }
        ArrayList arrayList = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(untargeted, 10));
        Iterator it2 = untargeted.iterator();
        while (it2.hasNext()) {
            arrayList.add(((FileMove) it2.next()).origPath);
        }
        int pathCount = arrayList.size();
        Set origPaths;
        // An empty list becomes EmptySet, a single path becomes a singleton, and more paths become
        // a LinkedHashSet, which removes duplicate paths.
        if (pathCount != 0) {
            if (pathCount != 1) {
                LinkedHashSet linkedHashSet = new LinkedHashSet<>(MapsKt.mapCapacity(arrayList.size()));
                origPaths = linkedHashSet;
                CollectionsKt.toCollection(arrayList, linkedHashSet);
            } else {
                origPaths = Collections.singleton(arrayList.get(0));
                Intrinsics.checkNotNullExpressionValue(origPaths, "singleton(...)");
            }
        } else {
            origPaths = EmptySet.INSTANCE;
        }
        // With nothing pending the result is 0, and the path set is never used.
        if (pending.isEmpty()) {
            return 0;
        }
        Iterator it3 = pending.iterator();
        int i = 0;
        while (it3.hasNext()) {
            String target = ((FileMove) it3.next()).target;
            // Example: A (orig /a, target null), B (orig /b, target /a) and C (orig /c, target /x)
            // are all pending. The path set is {/a}. A counts because its target is null, B is
            // skipped because /a is in the set, and C counts, so the result is 2. A counter that
            // wraps negative throws.
            if ((target == null || !origPaths.contains(target)) && (i = i + 1) < 0) {
                throw new ArithmeticException("Count overflow has happened.");
            }
        }
        return i;
    }

    public final long sumBytes() {
        ArrayList pending = new ArrayList<>();
        Iterator it = this.entries.iterator();
        while (it.hasNext()) {
            Object next = it.next();
            FileMove move = (FileMove) next;
            if (FileUtils.isPendingMove(move.status, move.newPath)) {
                pending.add(next);
            }
        }
        Iterator it2 = pending.iterator();
        long j = 0;
        while (it2.hasNext()) {
            // Sizes are added into a long with no overflow check. An empty or fully non-pending
            // list gives 0.
            j += ((FileMove) it2.next()).size;
        }
        return j;
    }
}
