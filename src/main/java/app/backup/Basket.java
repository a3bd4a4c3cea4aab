/*
 * Lists the batch folders under FIOKA/_Korpa in shared storage as Session objects. Each folder's
 * manifest.jsonl is read line by line by UndoJournalFunction, which fills one map of moves and one
 * map of target paths. FileUtils.resolveStatus then turns each move's recorded status into its
 * current one. The batch time is taken from the folder name. mediaCount and indexedCount are only
 * held here for RestoreTask to set and for others to read.
 */
package app.backup;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

import kotlin.collections.CollectionsKt;
import kotlin.io.FilesKt;
import kotlin.text.Charsets;
import kotlin.text.StringsKt;

/**
 * FIOKA/_Korpa: each run that moves duplicate copies away (DuplicateTask) leaves one folder
 * dup_yyyyMMdd_HHmmss with the copies and a manifest.jsonl. RestoreTask kind 1 puts them back.
 */
public final class Basket {
    public final Context activity;
    public final File storageRoot;
    // Set by the last RestoreTask kind 1: media files restored, and how many MediaStore indexed.
    public int mediaCount = 0;
    public int indexedCount = 0;

    public Basket(Context context) {
        this.activity = context;
        this.storageRoot = Environment.getExternalStorageDirectory();
    }

    /**
     * One Session per batch folder that holds a manifest, newest first. The last manifest line for
     * an original path decides its status, rechecked against the files on disk.
     */
    public final List<Session> batches() {
        ArrayList<Session> result = new ArrayList<>();
        // listFiles gives null when the folder is missing or unreadable, so a phone that never had
        // a batch gets an empty list.
        File[] folders = new File(new File(this.storageRoot, "FIOKA"), "_Korpa").listFiles();
        if (folders == null) {
            return result;
        }
        ArrayList dirs = new ArrayList();
        for (File folder : folders) {
            if (folder.isDirectory()) {
                dirs.add(folder);
            }
        }
        for (File dir : (List<File>) CollectionsKt.sortedWith(dirs, new SortComparator(18))) {
            File manifest = new File(dir, "manifest.jsonl");
            if (!manifest.exists()) {
                continue;
            }
            // LinkedHashMap keeps the order in which each key first appeared, even when a later
            // line replaces its value, so moves are listed in manifest order.
            LinkedHashMap moves = new LinkedHashMap();
            HashMap targets = new HashMap();
            FilesKt.forEachLine(manifest, Charsets.UTF_8, new UndoJournalFunction(moves, dir, targets, 0));
            for (Object obj : moves.values()) {
                FileMove move = (FileMove) obj;
                // The status is replaced in place on each FileMove, using the size and new path
                // recorded for it and the target the manifest gave for its original path.
                move.status = FileUtils.resolveStatus(move.status, move.origPath, move.newPath, move.size, (String) targets.get(move.origPath));
            }
            String name = dir.getName();
            long time;
            try {
                // The batch time comes from the folder name, with its modification time as fallback.
                time = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).parse(StringsKt.substringAfter(name, '_', name)).getTime();
            } catch (Exception e) {
                time = dir.lastModified();
            }
            // Folders without a manifest were skipped above, so every Session here has one,
            // although its move list may be empty.
            result.add(new Session(dir, name, time, CollectionsKt.toList(moves.values())));
        }
        return result;
    }
}
