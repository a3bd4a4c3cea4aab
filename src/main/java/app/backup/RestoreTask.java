/*
 * Implements one Function1 whose behaviour is chosen by kind, restoring moved files to their
 * original locations. Kinds 0 and 1 take a progress callback. Kind 0 restores a FileGroup through
 * MainActivity's sredi, and kind 1 restores a Session through its korpa. Both keep only resolved
 * FileMove entries, reserve a free file near each original path, move the file back, and append a
 * status line per outcome to manifest.jsonl. They then clean up emptied folders, queue paths for
 * MediaFiles.scanPending and return Pair(restored, failed). Any other kind is the per-line
 * callback that kind 0 hands to forEachLine; it collects "dir" entries into a shared HashSet.
 */
package app.backup;

import com.garrimex.fiokalite.MainActivity;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

import kotlin.Pair;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.io.FileTreeWalk;
import kotlin.io.FilesKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Charsets;
import kotlin.text.StringsKt;

public final class RestoreTask implements Function1 {

    public final int kind;

    /**
     * A MainActivity for kinds 0 and 1, and a FolderSorter for every other kind.
     */
    public final Object receiver;

    /**
     * A FileGroup for kind 0, a Session for kind 1, and otherwise the HashSet of directories that
     * the line parser fills.
     */
    public final Object argument;

    /**
     * The parameter order (receiver, kind, argument) differs from the field order, so callers must
     * pass kind second.
     */
    public RestoreTask(Object receiver, int kind, Object argument) {
        this.kind = kind;
        this.receiver = receiver;
        this.argument = argument;
    }

    /**
     * obj is the progress Function1 for kinds 0 and 1, or one manifest line String for other
     * kinds. The result is a Pair of counts or Unit.
     */
    @Override
    public final Object invoke(Object obj) {
        // JSONObject.put and the constructor throw the checked JSONException. Everything is
        // rethrown through sneakyThrow because invoke declares no exceptions.
        try {
            switch (this.kind) {
                case 0: {
                    MainActivity mainActivity = (MainActivity) this.receiver;
                    FileGroup group = (FileGroup) this.argument;
                    Function1 progress = (Function1) obj;
                    DuplicateScanState report = MainActivity.currentReport;
                    Intrinsics.checkNotNullParameter(progress, "p");
                    // If sredi is null, the branch falls through to the uninitialized-property
                    // exception further down.
                    FolderSorter folderSorter = mainActivity.sredi;
                    if (folderSorter != null) {
                        MainActivity sorterActivity = folderSorter.activity;
                        File storageRoot = folderSorter.storageRoot;
                        File groupDir = group.file;
                        File manifest = new File(groupDir, "manifest.jsonl");
                        ArrayList mediaPaths = new ArrayList();
                        // Starts from an empty list, so a run that finds no created directories
                        // ends with no folder summaries.
                        folderSorter.emptyValue = CollectionsKt.emptyList();
                        Iterable entries = group.entries;
                        // Both counters stay zero while the restore runs and are set only after
                        // the media scan at the end.
                        folderSorter.pendingCount = 0;
                        folderSorter.errorCount = 0;
                        // Parents of moved files; these are used for upward pruning only when the
                        // manifest lists no created directories.
                        HashSet parentDirs = new HashSet();
                        HashSet createdDirs = new HashSet();
                        try {
                            // A kind-2 RestoreTask adds each "dir" line's folder to createdDirs. A
                            // failure while reading, such as a missing manifest, is ignored and
                            // keeps whatever was collected.
                            FilesKt.forEachLine(manifest, Charsets.UTF_8, new RestoreTask(folderSorter, 2, createdDirs));
                        } catch (Exception ignored) {
                        }
                        ArrayList resolved = new ArrayList();
                        for (Object next : entries) {
                            // Moves rejected by isResolvedStatus are neither logged nor counted
                            // nor reported to progress.
                            if (FileUtils.isResolvedStatus(((FileMove) next).status, ((FileMove) next).newPath)) {
                                resolved.add(next);
                            }
                        }
                        Iterable<FileMove> moves = resolved;
                        int restored = 0;
                        int failed = 0;
                        for (FileMove move : moves) {
                            String newPath = move.newPath;
                            long mtime = move.mtime;
                            String origPath = move.origPath;
                            File movedFile = new File(newPath);
                            File origFile = new File(origPath);
                            File parentFile = movedFile.getParentFile();
                            // When newPath has no parent component, the move is skipped with no
                            // manifest line, no count and no progress call.
                            if (parentFile != null) {
                                parentDirs.add(parentFile);
                                // Every outcome below appends this record with a status added.
                                // Because put replaces the key, each line carries only that
                                // outcome's status.
                                JSONObject record = new JSONObject().put("orig", origPath).put("novo", newPath).put("size", move.size).put("mtime", mtime);
                                String target = move.target;
                                if (target != null) {
                                    record.put("uz", target);
                                }
                                try {
                                    // Both the current and the original path must pass isSafeChild
                                    // against storageRoot; otherwise nothing is moved and the
                                    // entry counts as failed.
                                    if (!FileUtils.isSafeChild(storageRoot, movedFile) || !FileUtils.isSafeChild(storageRoot, origFile)) {
                                        String rejectedLine = record.put("status", "rejected").toString();
                                        Intrinsics.checkNotNullExpressionValue(rejectedLine, "toString(...)");
                                        FileUtils.appendLine(manifest, rejectedLine, false);
                                        failed++;
                                    } else if (movedFile.isFile()) {
                                        // Reserve the first free name derived from the original path.
                                        File restoreTarget;
                                        int attempt = 0;
                                        while (true) {
                                            // The search gives up after 1000 candidates (attempts
                                            // 0 to 999), and the null target is then logged as
                                            // restore_failed.
                                            if (attempt >= 1000) {
                                                restoreTarget = null;
                                                break;
                                            }
                                            restoreTarget = FileUtils.uniqueRestoreName(origFile, attempt);
                                            if (!restoreTarget.exists()) {
                                                // Built from a copy of record, so "cilj" and
                                                // restore_planned stay out of the later restored or
                                                // failed line. It is logged before the file is
                                                // created.
                                                String plannedLine = new JSONObject(record.toString()).put("status", "restore_planned").put("cilj", restoreTarget.getAbsolutePath()).toString();
                                                Intrinsics.checkNotNullExpressionValue(plannedLine, "toString(...)");
                                                FileUtils.appendLine(manifest, plannedLine, false);
                                                File targetParent = restoreTarget.getParentFile();
                                                if (targetParent != null) {
                                                    targetParent.mkdirs();
                                                }
                                                boolean created;
                                                try {
                                                    // createNewFile returns false if another file took
                                                    // the name after the exists check; the loop then
                                                    // tries the next attempt. An I/O or security error
                                                    // ends the search with null.
                                                    created = restoreTarget.createNewFile();
                                                } catch (IOException | SecurityException e) {
                                                    restoreTarget = null;
                                                    break;
                                                }
                                                if (created) {
                                                    break;
                                                }
                                            }
                                            attempt++;
                                        }
                                        // The destination handed to moveIfEmpty is the empty file
                                        // just reserved by createNewFile.
                                        if (restoreTarget == null || !FileUtils.moveIfEmpty(movedFile, restoreTarget)) {
                                            String failedLine = record.put("status", "restore_failed").toString();
                                            Intrinsics.checkNotNullExpressionValue(failedLine, "toString(...)");
                                            FileUtils.appendLine(manifest, failedLine, false);
                                            failed++;
                                        } else {
                                            // Puts back the recorded modification time after the
                                            // move.
                                            restoreTarget.setLastModified(mtime);
                                            String restoredLine = record.put("status", "restored").toString();
                                            Intrinsics.checkNotNullExpressionValue(restoredLine, "toString(...)");
                                            FileUtils.appendLine(manifest, restoredLine, false);
                                            restored++;
                                            // Queues both the old and the restored path for the
                                            // scanPending call at the end.
                                            MediaFiles.pendingPaths.addAll(Arrays.asList(new String[]{newPath, restoreTarget.getAbsolutePath()}));
                                            String absolutePath = restoreTarget.getAbsolutePath();
                                            Intrinsics.checkNotNullExpressionValue(absolutePath, "getAbsolutePath(...)");
                                            // Only media targets go into mediaPaths, which later
                                            // sets pendingCount and is passed to countIndexed.
                                            if (MediaFiles.isMediaFile(absolutePath)) {
                                                mediaPaths.add(restoreTarget.getAbsolutePath());
                                            }
                                        }
                                    } else {
                                        String missingLine = record.put("status", "missing").toString();
                                        Intrinsics.checkNotNullExpressionValue(missingLine, "toString(...)");
                                        FileUtils.appendLine(manifest, missingLine, false);
                                        failed++;
                                        // continue skips the progress call, so this failure shows
                                        // up only in the next report. For example, after 2
                                        // restored and 1 missing, the next progress value jumps
                                        // from 2 to 4.
                                        continue;
                                    }
                                } catch (Exception e) {
                                    // Any exception, including from JSONObject or appendLine,
                                    // counts as one failure and still reports progress.
                                    failed++;
                                }
                                // Reports the running total of handled moves; for example, 3
                                // restored and 1 failed give 4.
                                progress.invoke(restored + failed);
                            }
                        }
                        if (!createdDirs.isEmpty()) {
                            // First pass: deletes each created directory that is now empty, in the
                            // order SortComparator(21) gives. A null list result means the
                            // directory could not be read, and it is skipped.
                            for (File dir : (List<File>) CollectionsKt.sortedWith(createdDirs, new SortComparator(21))) {
                                if (dir.isDirectory()) {
                                    String[] children = dir.list();
                                    if (children != null && children.length == 0) {
                                        dir.delete();
                                    }
                                }
                            }
                            ArrayList summaries = new ArrayList();
                            // Second pass over the created directories that still exist. Entries
                            // that are themselves created directories do not count as leftovers.
                            for (File dir : (List<File>) CollectionsKt.sortedWith(createdDirs, new SortComparator(20))) {
                                if (dir.isDirectory()) {
                                    File[] listFiles = dir.listFiles();
                                    if (listFiles == null) {
                                        listFiles = new File[0];
                                    }
                                    ArrayList leftovers = new ArrayList();
                                    for (File child : listFiles) {
                                        if (!createdDirs.contains(child)) {
                                            leftovers.add(child);
                                        }
                                    }
                                    ArrayList leftoverNames = new ArrayList(CollectionsKt.collectionSizeOrDefault(leftovers, 10));
                                    for (Object leftover : leftovers) {
                                        leftoverNames.add(((File) leftover).getName());
                                    }
                                    List<String> sortedNames = CollectionsKt.sorted(leftoverNames);
                                    if (!sortedNames.isEmpty()) {
                                        String absolutePath = dir.getAbsolutePath();
                                        Intrinsics.checkNotNullExpressionValue(absolutePath, "getAbsolutePath(...)");
                                        // Example: with storageRoot /s and dir /s/a/b holding d,
                                        // c.txt, a.jpg and b.png, this gives relativePath a/b,
                                        // count 4 and samples a.jpg, b.png, c.txt. removePrefix
                                        // leaves a path that lacks the prefix unchanged.
                                        summaries.add(new FolderSummary(StringsKt.removePrefix(absolutePath, storageRoot.getAbsolutePath() + "/"), sortedNames.size(), CollectionsKt.take(sortedNames, 3)));
                                    }
                                }
                            }
                            // The list holds only directories with leftovers, so it stays empty
                            // when every created directory was removed.
                            folderSorter.emptyValue = summaries;
                        } else {
                            // Remove parent folders left empty, stopping below the storage root.
                            for (File dir : (List<File>) CollectionsKt.sortedWith(parentDirs, new SortComparator(22))) {
                                while (true) {
                                    if (dir == null || !dir.isDirectory()) {
                                        break;
                                    }
                                    String[] children = dir.list();
                                    if (children == null || children.length != 0) {
                                        break;
                                    }
                                    File parent = dir.getParentFile();
                                    if (Intrinsics.areEqual(parent != null ? parent.getAbsolutePath() : null, storageRoot.getAbsolutePath()) || !dir.delete()) {
                                        break;
                                    }
                                    dir = dir.getParentFile();
                                }
                            }
                        }
                        // The scan runs after all moves and cleanup, so every path queued above is
                        // included.
                        MediaFiles.scanPending(sorterActivity);
                        folderSorter.pendingCount = mediaPaths.size();
                        // errorCount takes whatever countIndexed returns for the restored media
                        // paths.
                        folderSorter.errorCount = MediaFiles.countIndexed(sorterActivity, mediaPaths);
                        return new Pair(Integer.valueOf(restored), Integer.valueOf(failed));
                    }
                    // Reached only when sredi is null. The throw null after it never runs, and
                    // only satisfies the compiler.
                    Intrinsics.throwUninitializedPropertyAccessException("sredi");
                    throw null;
                }
                case 1: {
                    MainActivity mainActivity = (MainActivity) this.receiver;
                    Session session = (Session) this.argument;
                    Function1 progress = (Function1) obj;
                    DuplicateScanState report = MainActivity.currentReport;
                    Intrinsics.checkNotNullParameter(progress, "p");
                    // If korpa is null, the branch falls through to the uninitialized-property
                    // exception at its end.
                    Basket basket = mainActivity.korpa;
                    if (basket != null) {
                        MainActivity basketActivity = (MainActivity) basket.activity;
                        File sessionDir = session.dir;
                        File manifest = new File(sessionDir, "manifest.jsonl");
                        ArrayList mediaPaths = new ArrayList();
                        // Both counters stay zero during the restore and are set only after the
                        // final media scan.
                        basket.mediaCount = 0;
                        Iterable sessionMoves = session.moves;
                        basket.indexedCount = 0;
                        ArrayList resolved = new ArrayList();
                        for (Object next : sessionMoves) {
                            if (FileUtils.isResolvedStatus(((FileMove) next).status, ((FileMove) next).newPath)) {
                                resolved.add(next);
                            }
                        }
                        Iterable<FileMove> moves = resolved;
                        int restored = 0;
                        int failed = 0;
                        for (FileMove move : moves) {
                            String newPath = move.newPath;
                            long mtime = move.mtime;
                            long size = move.size;
                            String origPath = move.origPath;
                            File movedFile = new File(newPath);
                            File origFile = new File(origPath);
                            JSONObject record = new JSONObject().put("orig", origPath).put("novo", newPath).put("size", size).put("mtime", mtime);
                            try {
                                // Unlike kind 0, the moved file must lie under sessionDir, while
                                // the original path is checked against the basket's storageRoot.
                                if (!FileUtils.isUnder(sessionDir, movedFile) || !FileUtils.isSafeChild((File) basket.storageRoot, origFile)) {
                                    String rejectedLine = record.put("status", "rejected").toString();
                                    Intrinsics.checkNotNullExpressionValue(rejectedLine, "toString(...)");
                                    FileUtils.appendLine(manifest, rejectedLine, false);
                                    failed++;
                                } else if (!movedFile.isFile()) {
                                    String missingLine = record.put("status", "missing").toString();
                                    Intrinsics.checkNotNullExpressionValue(missingLine, "toString(...)");
                                    FileUtils.appendLine(manifest, missingLine, false);
                                    failed++;
                                    continue;
                                } else if (movedFile.length() != size) {
                                    String mismatchLine = record.put("status", "size_mismatch").toString();
                                    Intrinsics.checkNotNullExpressionValue(mismatchLine, "toString(...)");
                                    FileUtils.appendLine(manifest, mismatchLine, false);
                                    failed++;
                                    continue;
                                } else {
                                    // The free-name search is delegated to createFirstFree, given
                                    // a ConflictRenamer over origFile and a MoveAction bound to
                                    // the manifest and record. A null result is logged as
                                    // restore_failed.
                                    File restoreTarget = FileUtils.createFirstFree(new ConflictRenamer(origFile, 0), new MoveAction(manifest, record, 0));
                                    if (restoreTarget == null || !FileUtils.moveIfEmpty(movedFile, restoreTarget)) {
                                        String failedLine = record.put("status", "restore_failed").toString();
                                        Intrinsics.checkNotNullExpressionValue(failedLine, "toString(...)");
                                        FileUtils.appendLine(manifest, failedLine, false);
                                        failed++;
                                    } else {
                                        restoreTarget.setLastModified(mtime);
                                        String restoredLine = record.put("status", "restored").toString();
                                        Intrinsics.checkNotNullExpressionValue(restoredLine, "toString(...)");
                                        FileUtils.appendLine(manifest, restoredLine, false);
                                        restored++;
                                        // Queues both the old and the restored path for the
                                        // scanPending call after the loop.
                                        MediaFiles.pendingPaths.addAll(Arrays.asList(new String[]{newPath, restoreTarget.getAbsolutePath()}));
                                        String absolutePath = restoreTarget.getAbsolutePath();
                                        Intrinsics.checkNotNullExpressionValue(absolutePath, "getAbsolutePath(...)");
                                        if (MediaFiles.isMediaFile(absolutePath)) {
                                            mediaPaths.add(restoreTarget.getAbsolutePath());
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                // Any exception counts as one failure and still reports progress.
                                failed++;
                            }
                            progress.invoke(restored + failed);
                        }
                        // Walk the session folder bottom-up and drop directories left empty.
                        FileTreeWalk walk = FilesKt.walkBottomUp(sessionDir);
                        // Bottom-up order visits children before parents, so a folder emptied by
                        // deleting its last subfolder is seen afterwards and removed too.
                        // sessionDir itself is kept, and plain files fail the isDirectory check.
                        Iterator iterator = walk.iterator();
                        while (iterator.hasNext()) {
                            File dir = (File) iterator.next();
                            if (dir.isDirectory() && !dir.equals(sessionDir)) {
                                String[] children = dir.list();
                                if (children != null && children.length == 0) {
                                    dir.delete();
                                }
                            }
                        }
                        MediaFiles.scanPending(basketActivity);
                        // mediaCount is the number of restored media files, and indexedCount is
                        // what countIndexed returns for them.
                        basket.mediaCount = mediaPaths.size();
                        basket.indexedCount = MediaFiles.countIndexed(basketActivity, mediaPaths);
                        return new Pair(Integer.valueOf(restored), Integer.valueOf(failed));
                    }
                    // Reached only when korpa is null; the throw null after it never runs.
                    Intrinsics.throwUninitializedPropertyAccessException("korpa");
                    throw null;
                }
                default: {
                    FolderSorter folderSorter = (FolderSorter) this.receiver;
                    HashSet dirs = (HashSet) this.argument;
                    String line = (String) obj;
                    // Throws at once on a null line, before any parsing.
                    Intrinsics.checkNotNullParameter(line, "l");
                    try {
                        // A line that is not valid JSON throws and is ignored, so one bad line
                        // does not stop forEachLine.
                        JSONObject jSONObject = new JSONObject(line);
                        // optString does not throw when status is absent, so only lines whose
                        // status is exactly "dir" are considered.
                        if (Intrinsics.areEqual(jSONObject.optString("status"), "dir")) {
                            File dir = new File(jSONObject.getString("novo"));
                            // A directory outside storageRoot is never collected, so the cleanup
                            // passes in kind 0 cannot touch it.
                            if (FileUtils.isSafeChild(folderSorter.storageRoot, dir)) {
                                dirs.add(dir);
                            }
                        }
                    } catch (Exception ignored) {
                    }
                    // Returns Unit because forEachLine expects a callback with no result.
                    return Unit.INSTANCE;
                }
            }
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    // Rethrows checked exceptions unchanged without declaring them.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
