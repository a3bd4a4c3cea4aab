/*
 * Runs one of four jobs on a shared DuplicateScanState, picked by action. Action 0 merges scanned
 * places into 20 km clusters, gives all of them to the map and lists the first 30; action 1 shows
 * the current group; action 2 builds a plan through sredi, tallies its moves by folder and hands
 * both to ResultPublisher. Any other action moves every file but the first of each duplicate group
 * into a timestamped batch folder under FIOKA/_Korpa, logs each copy to manifest.jsonl, then
 * clears the groups and posts a report. Branches 2 and default post UI changes through
 * runOnUiThread, while branch 0 writes views directly.
 */
package app.backup;

import android.widget.LinearLayout;
import android.widget.TextView;

import com.garrimex.fioka.R;
import com.garrimex.fiokalite.MainActivity;
import com.garrimex.fiokalite.MapaView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import org.json.JSONObject;

import kotlin.Pair;
import kotlin.Triple;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class DuplicateTask implements Function0<Unit> {
    /**
     * Selects the branch of invoke: 0 for places, 1 for the group view, 2 for the plan, and
     * anything else for the duplicate move.
     */
    public final int action;
    public final MainActivity activity;
    /**
     * Shared scan results; only the default branch changes it, by replacing duplicateGroups once
     * the move pass ends.
     */
    public final DuplicateScanState scanState;

    public DuplicateTask(MainActivity mainActivity, DuplicateScanState scanState, int action) {
        this.action = action;
        this.activity = mainActivity;
        this.scanState = scanState;
    }

    @Override
    public final Unit invoke() {
        try {
            switch (this.action) {
                case 0: {
                    TextView textView = (TextView) activity.findView(R.id.txtMesta);
                    // With no places the s9_nema text is shown; otherwise s9_tekst is filled with
                    // the place count and placeFileCount.
                    int placeCount = scanState.placeCount;
                    textView.setText(placeCount == 0 ? activity.getString(R.string.s9_nema)
                            : activity.getString(R.string.s9_tekst, Integer.valueOf(placeCount), Integer.valueOf(scanState.placeFileCount)));
                    MapaView mapaView = (MapaView) activity.findView(R.id.mapa);
                    FileScanner fileScanner = activity.skener;
                    if (fileScanner == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("skener");
                        throw null;
                    }
                    CityIndex cityIndex = (CityIndex) fileScanner.cityIndex.getValue();
                    Collection values = scanState.places.values();
                    Intrinsics.checkNotNullExpressionValue(values, "<get-values>(...)");
                    List placeList = CollectionsKt.toList(values);
                    cityIndex.getClass();
                    // Clustering is greedy over this order: each place not yet merged seeds a
                    // cluster, so the order from SortComparator(5) decides which place names each
                    // cluster and gives its map position.
                    List sorted = CollectionsKt.sortedWith(placeList, new SortComparator(5));
                    // merged marks places already taken by an earlier seed, so no place is counted
                    // in two clusters.
                    boolean[] merged = new boolean[sorted.size()];
                    ArrayList clusters = new ArrayList<>();
                    int size = sorted.size();
                    for (int i = 0; i < size; i++) {
                        if (!merged[i]) {
                            merged[i] = true;
                            int count = ((NamedLocation) sorted.get(i)).count;
                            ArrayList mergedNames = new ArrayList<>();
                            int size2 = sorted.size();
                            for (int j = i + 1; j < size2; j++) {
                                if (!merged[j]) {
                                    // Distance is measured from the seed i, not from the growing
                                    // cluster, so clusters don't chain: with A first, B 15 km from
                                    // A and C 15 km from B but 30 km from A, B joins A and C seeds
                                    // its own cluster.
                                    double lat1 = ((NamedLocation) sorted.get(i)).latitude;
                                    double lon1 = ((NamedLocation) sorted.get(i)).longitude;
                                    double lat2 = ((NamedLocation) sorted.get(j)).latitude;
                                    double lon2 = ((NamedLocation) sorted.get(j)).longitude;
                                    double dLat = Math.toRadians(lat2 - lat1);
                                    double dLon = Math.toRadians(lon2 - lon1);
                                    double two = 2;
                                    double sinLat = Math.pow(Math.sin(dLat / two), two);
                                    double cosLat1 = Math.cos(Math.toRadians(lat1));
                                    double cosProduct = Math.cos(Math.toRadians(lat2)) * cosLat1;
                                    // haversine distance in km; places within 20 km are merged into one cluster
                                    if (Math.asin(Math.sqrt(Math.pow(Math.sin(dLon / two), two) * cosProduct + sinLat))
                                            * (two * 6371.0) <= 20.0) {
                                        merged[j] = true;
                                        // The seed's count grows by each merged place's count;
                                        // merged names are kept so the row can show how many other
                                        // places it covers.
                                        count += ((NamedLocation) sorted.get(j)).count;
                                        mergedNames.add(((NamedLocation) sorted.get(j)).name);
                                    }
                                }
                            }
                            // Each Triple holds the seed, the summed count and the names merged
                            // into it, in seed order.
                            clusters.add(new Triple(sorted.get(i), Integer.valueOf(count), mergedNames));
                        }
                    }
                    ArrayList<CityRecord> records = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(clusters, 10));
                    int clusterCount = clusters.size();
                    for (int k = 0; k < clusterCount; k++) {
                        Triple cluster = (Triple) clusters.get(k);
                        NamedLocation first = (NamedLocation) cluster.getFirst();
                        // A map point uses the seed's name and coordinates with the cluster's
                        // total count, so a tap opens the map at the seed through ActionListener
                        // action 1.
                        records.add(new CityRecord(first.name, first.latitude, first.longitude, ((Integer) cluster.getSecond()).intValue()));
                    }
                    mapaView.setTacke(records);
                    mapaView.setNaDodir(new ActionListener(activity, 1));
                    LinearLayout linearLayout = (LinearLayout) activity.findView(R.id.rowsMesta);
                    // Rows from an earlier run are removed first, so running the branch again
                    // replaces the list rather than adding to it.
                    linearLayout.removeAllViews();
                    // Only the first 30 clusters get a row, while the map receives all of them.
                    Iterator it = CollectionsKt.take(clusters, 30).iterator();
                    while (it.hasNext()) {
                        String[] dates = new String[2];
                        Triple cluster = (Triple) it.next();
                        NamedLocation place = (NamedLocation) cluster.getFirst();
                        int intValue = ((Integer) cluster.getSecond()).intValue();
                        List list = (List) cluster.getThird();
                        dates[0] = place.firstDate;
                        String region = place.country;
                        String name = place.name;
                        dates[1] = place.lastDate;
                        ArrayList dateList = CollectionsKt.arrayListOf(dates);
                        // The LinkedHashSet drops lastDate when it equals firstDate and keeps
                        // first-then-last order.
                        Iterable uniqueDates = CollectionsKt.toList(new LinkedHashSet<>(dateList));
                        ArrayList months = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(uniqueDates, 10));
                        for (String date : (Iterable<String>) uniqueDates) {
                            // Each date needs at least 7 characters; a value shaped YYYY-MM-DD
                            // becomes MM.YYYY from its month and year parts.
                            String substring = date.substring(0, 7);
                            Intrinsics.checkNotNullExpressionValue(substring, "substring(...)");
                            String substring2 = substring.substring(5);
                            Intrinsics.checkNotNullExpressionValue(substring2, "substring(...)");
                            String substring3 = substring.substring(0, 4);
                            Intrinsics.checkNotNullExpressionValue(substring3, "substring(...)");
                            months.add(substring2 + "." + substring3);
                        }
                        // Months are deduplicated again, so two dates in the same month show that
                        // month once; otherwise first and last month are joined by an en dash.
                        String period = CollectionsKt.joinToString(CollectionsKt.toList(new LinkedHashSet<>(months)), " \u2013 ", "", "", -1, "...", null);
                        // The title adds +N when N other place names were merged in, and tapping
                        // the row runs BackgroundTask action 0 for the seed place.
                        MainActivity.addRow(activity, linearLayout,
                                list.isEmpty() ? name + " (" + region + ")" : name + " +" + list.size() + " (" + region + ")",
                                activity.getNumberFormat().format(Integer.valueOf(intValue)) + "   " + period, false,
                                new BackgroundTask(activity, place, 0));
                    }
                    activity.setStep(8, null);
                    break;
                }
                case 1: {
                    activity.showGroup(scanState);
                    break;
                }
                case 2: {
                    SizeTotal plan = null;
                    // Any failure here, including the missing-sredi throw, is caught and leaves
                    // plan null. The UI is still notified through ResultPublisher.
                    try {
                        FolderSorter sort = activity.sredi;
                        if (sort == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("sredi");
                            throw null;
                        }
                        plan = sort.buildPlan(scanState);
                    } catch (Throwable unused) {
                    }
                    List categories;
                    if (plan != null) {
                        // This check sits outside the inner try, so a sredi missing at this point
                        // propagates out of invoke instead of leaving plan null.
                        if (activity.sredi == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("sredi");
                            throw null;
                        }
                        LinkedHashMap linkedHashMap = new LinkedHashMap<>();
                        ArrayList moves = plan.groups;
                        int moveCount = moves.size();
                        for (int i = 0; i < moveCount; i++) {
                            // Splits each move's name on '/' and drops the last segment, keeping
                            // the folder parts.
                            List parts = CollectionsKt.dropLast(StringsKt.split(((PlannedMove) moves.get(i)).name, new char[]{'/'}, false, 0), 1);
                            ArrayList withoutYears = new ArrayList<>();
                            Iterator it3 = parts.iterator();
                            while (it3.hasNext()) {
                                Object next = it3.next();
                                String part = (String) next;
                                Pattern compile = Pattern.compile("^\\d{4}$");
                                Intrinsics.checkNotNullExpressionValue(compile, "compile(...)");
                                Intrinsics.checkNotNullParameter(part, "input");
                                // Segments made of exactly four digits are left out of the key.
                                if (!compile.matcher(part).matches()) {
                                    withoutYears.add(next);
                                }
                            }
                            // The key is the first two remaining segments:
                            // Photos/NNNN/Trips/x.jpg, with NNNN four digits, counts under "Photos
                            // / Trips".
                            String key = CollectionsKt.joinToString(CollectionsKt.take(withoutYears, 2), " / ", "", "", -1, "...", null);
                            // When every folder part was four digits the key falls back to all
                            // parts joined by '/', so NNNN/x.jpg counts under NNNN; a name with no
                            // '/' gives an empty key.
                            if (key.length() == 0) {
                                key = CollectionsKt.joinToString(parts, "/", "", "", -1, "...", null);
                            }
                            Integer num = (Integer) linkedHashMap.get(key);
                            // Counts moves per key; the LinkedHashMap keeps first-seen order until
                            // SortComparator(17) sorts the entries.
                            linkedHashMap.put(key, Integer.valueOf((num != null ? num.intValue() : 0) + 1));
                        }
                        Set entrySet = linkedHashMap.entrySet();
                        Intrinsics.checkNotNullExpressionValue(entrySet, "<get-entries>(...)");
                        Iterable sortedEntries = CollectionsKt.sortedWith(entrySet, new SortComparator(17));
                        ArrayList pairs = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(sortedEntries, 10));
                        categories = pairs;
                        for (Map.Entry entry : (Iterable<Map.Entry>) sortedEntries) {
                            // Entries are copied to Pairs of key and count for ResultPublisher.
                            pairs.add(new Pair(entry.getKey(), entry.getValue()));
                        }
                    } else {
                        // A failed plan still publishes, with an empty category list.
                        categories = CollectionsKt.emptyList();
                    }
                    activity.runOnUiThread(new ResultPublisher(plan, activity, scanState, categories));
                    break;
                }
                default: {
                    Basket basket = activity.korpa;
                    if (basket == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("korpa");
                        throw null;
                    }
                    // basket.storageRoot is the root. Relative paths, the batch folder and FIOKA are all
                    // resolved against it.
                    File file = basket.storageRoot;
                    ArrayList groups = scanState.duplicateGroups;
                    ArrayList excluded = scanState.excludedFiles;
                    // Excluded files are compared by absolute path through a HashSet, so each
                    // group member check is a lookup.
                    ArrayList excludedPaths = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(excluded, 10));
                    int excludedCount = excluded.size();
                    for (int i = 0; i < excludedCount; i++) {
                        excludedPaths.add(((File) excluded.get(i)).getAbsolutePath());
                    }
                    HashSet hashSet = CollectionsKt.toHashSet(excludedPaths);
                    Intrinsics.checkNotNullParameter(groups, "grupe");
                    // The name uses the current time to the second with Locale.US; two runs in the
                    // same second share a folder and its manifest.
                    String folderName = "dup_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
                    // The batch lives at root/FIOKA/_Korpa/dup_<time>, and manifest.jsonl there
                    // gets one JSON line per handled copy.
                    File batchDir = new File(new File(new File(file, "FIOKA"), "_Korpa"), folderName);
                    batchDir.mkdirs();
                    File manifest = new File(batchDir, "manifest.jsonl");
                    int groupCount = groups.size();
                    int moved = 0;
                    int failed = 0;
                    groupLoop:
                    for (int g = 0; g < groupCount; g++) {
                        List group = (List) groups.get(g);
                        // a group that contains any excluded file is left alone
                        if (!group.isEmpty()) {
                            Iterator it5 = group.iterator();
                            while (it5.hasNext()) {
                                if (hashSet.contains(((File) it5.next()).getAbsolutePath())) {
                                    continue groupLoop;
                                }
                            }
                        }
                        // The first file of each group is kept as the original, and every later
                        // one is a candidate to move.
                        for (File copy : (List<File>) CollectionsKt.drop(group, 1)) {
                            String absolutePath = copy.getAbsolutePath();
                            Intrinsics.checkNotNullExpressionValue(absolutePath, "getAbsolutePath(...)");
                            // The relative path keeps the copy's folder layout inside the batch,
                            // so root/DCIM/x.jpg goes to batchDir/DCIM/x.jpg.
                            String relativePath = StringsKt.removePrefix(absolutePath, file.getAbsolutePath() + "/");
                            // Copies whose top folder is Android in any case, or whose lower-cased
                            // top folder is in FolderSorter.messengerNames, are skipped with no
                            // manifest line and no count.
                            if (!StringsKt.substringBefore(relativePath, '/', relativePath).equalsIgnoreCase("Android")) {
                                Set protectedFolders = FolderSorter.messengerNames;
                                String topFolder = StringsKt.substringBefore(relativePath, '/', relativePath).toLowerCase(Locale.ROOT);
                                Intrinsics.checkNotNullExpressionValue(topFolder, "toLowerCase(...)");
                                if (!protectedFolders.contains(topFolder)) {
                                    File target = new File(batchDir, relativePath);
                                    // The record notes source, destination, size, mtime and the
                                    // kept original; a status is added for whichever outcome
                                    // follows.
                                    JSONObject put = new JSONObject().put("orig", copy.getAbsolutePath())
                                            .put("novo", target.getAbsolutePath()).put("size", copy.length())
                                            .put("mtime", copy.lastModified())
                                            .put("original_grupe", ((File) group.get(0)).getAbsolutePath());
                                    File original = (File) group.get(0);
                                    String originalHash;
                                    // Hashes are computed only when both are regular files of
                                    // equal length, so a size mismatch skips the full read.
                                    if (original.isFile() && copy.isFile() && original.length() == copy.length()) {
                                        originalHash = FileUtils.sha256(original);
                                    } else {
                                        originalHash = null;
                                    }
                                    if (originalHash != null) {
                                        // The move goes ahead only when the SHA-256 values match
                                        // and isSafeChild and isUnder pass; otherwise the copy is
                                        // logged skipped_changed and counted failed.
                                        if (originalHash.equals(FileUtils.sha256(copy)) && FileUtils.isSafeChild(file, copy)
                                                && FileUtils.isUnder(batchDir, target)) {
                                            moveBlock: {
                                                String failedLine;
                                                try {
                                                    // createFirstFree receives the target through
                                                    // ConflictRenamer and a MoveAction over the manifest
                                                    // record; a null result or a false from moveIfEmpty
                                                    // is logged failed.
                                                    File createFirstFree = FileUtils.createFirstFree(new ConflictRenamer(target, 1),
                                                            new MoveAction(manifest, put, 1));
                                                    if (createFirstFree != null && FileUtils.moveIfEmpty(copy, createFirstFree)) {
                                                        String movedLine = put.put("status", "moved").toString();
                                                        Intrinsics.checkNotNullExpressionValue(movedLine, "toString(...)");
                                                        // The copy has moved, so a manifest write error
                                                        // still counts it moved and queues it.
                                                        try {
                                                            FileUtils.appendLine(manifest, movedLine, false);
                                                        } catch (Exception unused) {
                                                        }
                                                        // Counted only after moveIfEmpty returns true.
                                                        moved++;
                                                        String[] paths = {copy.getAbsolutePath(),
                                                                createFirstFree.getAbsolutePath()};
                                                        List pending = MediaFiles.pendingPaths;
                                                        String[] pathsCopy = Arrays.copyOf(paths, 2);
                                                        Intrinsics.checkNotNullParameter(pathsCopy, "p");
                                                        Collection pendingPaths = MediaFiles.pendingPaths;
                                                        Intrinsics.checkNotNullParameter(pendingPaths, "<this>");
                                                        // Both the old and new path are queued in
                                                        // MediaFiles.pendingPaths for scanPending after the
                                                        // loop.
                                                        pendingPaths.addAll(Arrays.asList(pathsCopy));
                                                        break moveBlock;
                                                    }
                                                    failedLine = put.put("status", "failed").toString();
                                                    Intrinsics.checkNotNullExpressionValue(failedLine, "toString(...)");
                                                } catch (Exception unused) {
                                                    // An exception while moving counts as failed but
                                                    // writes no manifest line.
                                                    failed++;
                                                    break moveBlock;
                                                }
                                                try {
                                                    FileUtils.appendLine(manifest, failedLine, false);
                                                } catch (Exception unused) {
                                                }
                                                failed++;
                                            }
                                            // Progress is posted after every attempted move with
                                            // the running total moved + failed.
                                            activity.runOnUiThread(new CountUpdater(activity, moved + failed, 1));
                                            continue;
                                        }
                                    }
                                    String skippedLine = put.put("status", "skipped_changed").toString();
                                    Intrinsics.checkNotNullExpressionValue(skippedLine, "toString(...)");
                                    try {
                                        FileUtils.appendLine(manifest, skippedLine, false);
                                    } catch (Exception unused) {
                                    }
                                    // Changed copies are counted in failed, so the reported failed
                                    // total includes them.
                                    failed++;
                                    activity.runOnUiThread(new CountUpdater(activity, moved + failed, 1));
                                }
                            }
                        }
                    }
                    List pending = MediaFiles.pendingPaths;
                    // ensureNoMedia is called on root/FIOKA, which holds every batch folder.
                    MediaFiles.ensureNoMedia(new File(file, "FIOKA"));
                    // scanPending runs once, after the loop, over every path queued during it.
                    MediaFiles.scanPending(basket.activity);
                    // Groups are replaced with an empty list so a repeated run has nothing to
                    // move; excludedFiles is left as it is.
                    scanState.duplicateGroups = new ArrayList<>();
                    // ReportUpdater gets the final moved and failed counts.
                    activity.runOnUiThread(new ReportUpdater(activity, moved, failed, scanState, 1));
                    break;
                }
            }
            return Unit.INSTANCE;
        } catch (Throwable thrown) {
            // invoke() declares no checked exceptions, so anything thrown is passed on unchecked.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
