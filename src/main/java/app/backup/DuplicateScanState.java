package app.backup;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kotlin.Pair;
import kotlin.text.StringsKt;

/**
 * Holds the results of one scan. All collections are raw-typed, and their element types depend on
 * the code that fills them.
 */
public final class DuplicateScanState {
    public int datedCount;
    public int movedCount;
    public int skippedCount;
    public int failedCount;
    public int fileCount;
    public long totalBytes;
    public int folderCount;
    public boolean interrupted;
    public long elapsedMillis;
    public int largeCount;
    public long largeBytes;
    public boolean compared;
    public int groupCount;
    public long groupBytes;
    public int copyCount;
    public long copyBytes;
    public int checkedCount;
    public int hashedCount;
    public long hashedBytes;
    public final HashMap filesBySize = new HashMap<>();
    public final HashMap filesByHash = new HashMap<>();
    // Keyed by path; values are pairs of (file count, byte size).
    public final HashMap sizesByPath = new HashMap<>();
    public final ArrayList allFiles = new ArrayList<>();
    public final ArrayList emptyFiles = new ArrayList<>();
    public final ArrayList emptyFolders = new ArrayList<>();
    public final ArrayList largeFiles = new ArrayList<>();
    public final ArrayList oldFiles = new ArrayList<>();
    // Each group is a list of identical files; the first one is kept.
    public ArrayList duplicateGroups = new ArrayList<>();
    public final ArrayList ignoredPaths = new ArrayList<>();
    public final HashMap statsByExtension = new HashMap<>();
    /**
     * Starts at the largest long so the first recorded time always lowers it. It stays there if no
     * time is recorded.
     */
    public long minTime = Long.MAX_VALUE;
    public final HashMap filesByDate = new HashMap<>();
    public final HashMap filesByName = new HashMap<>();
    public final ArrayList datedFiles = new ArrayList<>();
    public final HashMap foldersByName = new HashMap<>();
    public final ArrayList movedFiles = new ArrayList<>();
    public final ArrayList skippedFiles = new ArrayList<>();
    public final ArrayList failedFiles = new ArrayList<>();
    public final ArrayList unmatchedFiles = new ArrayList<>();
    // Folders the walk could not read (CommitCallback kind 0 counts them).
    public int unreadableFolderCount;
    // One MediaEntry per scanned file, for FolderSorter.
    public final ArrayList logList = new ArrayList<>();
    // Groups of identical files whose every copy after the first lies under Android, which the
    // basket passes over, so they are not offered as duplicates.
    public final ArrayList rejectedFiles = new ArrayList<>();
    // Files inside project folders: neither sorted nor moved to the basket. FolderSorter reads
    // the same list as entries.
    public final ArrayList excludedFiles = new ArrayList<>();
    public final ArrayList entries = excludedFiles;
    // Absolute path of a main file -> the sidecar files that move with it.
    public final HashMap relatedFiles = new HashMap<>();
    // Place name -> NamedLocation.
    public final HashMap places = new HashMap<>();
    public int placeCount;
    public int placeFileCount;
    public final ArrayList sensitiveFiles = new ArrayList<>();
    // The phone's trash: every file in it, and the media that can go back (basketBatches).
    public int basketCount;
    public long basketBytes;
    public final ArrayList basketBatches = new ArrayList<>();
    // Old files in Download (oldFiles) and the age of the oldest, as text.
    public int downloadCount;
    public String downloadAge = "";

    // Number of redundant copies over all duplicate groups.
    public final int countDuplicates() {
        ArrayList groups = this.duplicateGroups;
        int size = groups.size();
        int count = 0;
        int i = 0;
        while (i < size) {
            Object group = groups.get(i);
            i++;
            // A group of n identical files adds n - 1 copies, so 3 files count 2. Every group must
            // hold at least one file.
            count += ((List) group).size() - 1;
        }
        return count;
    }

    // Bytes taken by the redundant copies.
    public final long totalDuplicateBytes() {
        ArrayList groups = this.duplicateGroups;
        int size = groups.size();
        long sum = 0L;
        int i = 0;
        while (i < size) {
            Object item = groups.get(i);
            i++;
            List group = (List) item;
            // The first file's size stands for the whole group. Three files of 1000 bytes add
            // 2000. This throws on an empty group.
            sum += ((File) group.get(0)).length() * (group.size() - 1);
        }
        return sum;
    }

    /**
     * Adds the byte size, the second pair component, of every entry in folder g. The sum is 0 when
     * none match.
     */
    public final long sumSizesInFolder(String g) {
        long sum = 0;
        Iterator iterator = filterByFolder(g).values().iterator();
        while (iterator.hasNext()) {
            sum += ((Number) ((Pair) iterator.next()).getSecond()).longValue();
        }
        return sum;
    }

    // Entries of sizesByPath whose path, cut at the last '/', matches g.
    public final LinkedHashMap filterByFolder(String g) {
        // Order follows the HashMap's iteration, not sorting by path.
        LinkedHashMap map = new LinkedHashMap<>();
        for (Map.Entry entry : (Set<Map.Entry>) this.sizesByPath.entrySet()) {
            if (StringsKt.substringBefore((String) entry.getKey(), '/', (String) entry.getKey()).equals(g)) {
                map.put(entry.getKey(), entry.getValue());
            }
        }
        return map;
    }

    /**
     * Adds the file count, the first pair component, of every entry in folder g. The sum is 0 when
     * none match.
     */
    public final int countFilesInFolder(String g) {
        int sum = 0;
        Iterator iterator = filterByFolder(g).values().iterator();
        while (iterator.hasNext()) {
            sum += ((Number) ((Pair) iterator.next()).getFirst()).intValue();
        }
        return sum;
    }
}
