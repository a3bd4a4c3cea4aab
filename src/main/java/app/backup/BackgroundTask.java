/*
 * Runs one of three jobs for MainActivity off the UI thread, chosen by mode, and hands results
 * back to the UI through runOnUiThread. Mode 0 opens a map for a NamedLocation. Mode 1 carries out
 * a SizeTotal plan: it moves each planned file, logs every outcome as a JSON line in a timestamped
 * manifest, prunes emptied source folders, tallies files per target folder and then rescans. Any
 * other mode rescans, writes the text report into Download and shows the result in a DrawerView.
 * Shared state lives on the activity: sredi, skener, pendingAction, scanRunning and the static
 * currentReport and reportKey.
 */
package app.backup;

import android.os.Environment;

import com.garrimex.fioka.R;
import com.garrimex.fiokalite.DrawerView;
import com.garrimex.fiokalite.MainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

import org.json.JSONObject;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.io.FilesKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Charsets;
import kotlin.text.StringsKt;

// Pozadinski zadatak za MainActivity; mode bira posao.
public final class BackgroundTask implements Function0 {
   /**
    * Selects the job in invoke: 0 for the map, 1 for the move plan, and any other value for the
    * scan report.
    */
   public final int mode;

   public final MainActivity activity;

   // Argument zadatka; tip zavisi od mode.
   public final Object payload;

   public BackgroundTask(MainActivity activity, Object payload, int mode) {
      this.mode = mode;
      this.activity = activity;
      this.payload = payload;
   }

   @Override
   public final Object invoke() {
      // Every Throwable, checked or not, is rethrown unchanged through sneakyThrow, so a payload
      // of the wrong type reaches the caller as a ClassCastException.
      try {
         switch (this.mode) {
            case 0: {
               MainActivity activity = this.activity;
               NamedLocation location = (NamedLocation) this.payload;
               activity.openMap(location.latitude, location.longitude, location.name);
               break;
            }
            case 1: {
               MainActivity activity = this.activity;
               SizeTotal plan = (SizeTotal) this.payload;
               FolderSorter sredi = activity.sredi;

               // Folder ovog sredjivanja nosi vreme pokretanja.
               String folderName = "sredi_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
               // The manifest lives at storageRoot/FIOKA/_Sredi/sredi_<timestamp>/manifest.jsonl,
               // and lastFolder points at it so later code re-reads this run's manifest.
               File fioka = new File(sredi.storageRoot, "FIOKA");
               File srediRoot = new File(fioka, "_Sredi");
               File folder = new File(srediRoot, folderName);
               folder.mkdirs();
               File manifest = new File(folder, "manifest.jsonl");
               sredi.lastFolder = manifest;
               // Holds the lowercased absolute paths already claimed in this run; it is checked
               // through PathSetFilter and passed to moveFiles, so names are compared
               // case-insensitively.
               HashSet<String> planirani = new HashSet<>();
               ArrayList groups = plan.groups;
               int size = groups.size();
               // premesteno counts main files moved; neuspelo counts skips, rejections, failures
               // and exceptions, plus whatever moveFiles returns.
               int premesteno = 0;
               int neuspelo = 0;

               for (int i = 0; i < size; i++) {
                  PlannedMove grupa = (PlannedMove) groups.get(i);
                  File izvor = grupa.entry.file;
                  File cilj = grupa.folder;
                  String ciljIme = grupa.name;
                  File originalCilj = new File(cilj, ciljIme);
                  // Split for numbered variants: x.jpg gives stem x and extension .jpg, while a
                  // name without an extension gets an empty suffix so its variants read x (2).
                  String osnova = FilesKt.getNameWithoutExtension(originalCilj);
                  String ekstenzija;
                  if (FilesKt.getExtension(originalCilj).length() == 0) {
                     ekstenzija = "";
                  } else {
                     ekstenzija = ".".concat(FilesKt.getExtension(originalCilj));
                  }

                  // Each group builds one JSON object and reuses it for every line about that
                  // group, and each outcome overwrites status; novo records the planned target
                  // before any renaming.
                  JSONObject putResult = new JSONObject().put("orig", izvor.getAbsolutePath())
                        .put("novo", originalCilj.getAbsolutePath()).put("size", grupa.entry.size).put("mtime", grupa.entry.mtime);

                  try {
                     // Izvor se promenio od skeniranja.
                     if (!izvor.isFile() || izvor.length() != grupa.entry.size || izvor.lastModified() != grupa.entry.mtime) {
                        String line = putResult.put("status", "skipped_changed").toString();
                        // Manifest write errors are swallowed here so that a logging failure does
                        // not stop the run.
                        try {
                           FileUtils.appendLine(manifest, line, false);
                        } catch (Exception ignored) {
                        }
                        neuspelo++;
                        // Each group posts exactly one progress update; this early continue needs
                        // its own because it skips the update at the end of the loop.
                        activity.runOnUiThread(new CountUpdater(activity, premesteno + neuspelo, 0));
                        continue;
                     }

                     // Izvor i cilj moraju biti unutar korena.
                     if (!FileUtils.isSafeChild(sredi.storageRoot, izvor) || !FileUtils.isSafeChild(sredi.storageRoot, originalCilj)) {
                        String line = putResult.put("status", "rejected").toString();
                        try {
                           FileUtils.appendLine(manifest, line, false);
                        } catch (Exception ignored) {
                        }
                        neuspelo++;
                        activity.runOnUiThread(new CountUpdater(activity, premesteno + neuspelo, 0));
                        continue;
                     }

                     // Folderi koje ce premestanje napraviti upisuju se u manifest.
                     List<File> createdDirs = new ArrayList<>();
                     // Climbs from the target's parent until it reaches an existing folder,
                     // collecting the deepest folder first; with only root/A existing and target
                     // root/A/B/C/x.jpg, it collects C and then B.
                     for (File roditelj = originalCilj.getParentFile(); roditelj != null && !roditelj.exists(); roditelj = roditelj.getParentFile()) {
                        createdDirs.add(roditelj);
                     }

                     for (File dir : createdDirs) {
                        String line = new JSONObject().put("status", "dir")
                              .put("orig", "dir:" + dir.getAbsolutePath())
                              .put("novo", dir.getAbsolutePath()).toString();
                        // Written before the move and without its own catch, so an error here
                        // lands in the outer catch and the group is counted failed with no status
                        // line.
                        FileUtils.appendLine(manifest, line, false);
                     }

                     // NumberedFileNamer supplies the candidates (index 0 is the planned name),
                     // PathSetFilter reports names already claimed this run, and MoveAction
                     // receives the manifest and putResult; a null result is treated as a failure
                     // below.
                     File novaDatoteka = FileUtils.createUniqueFile(new NumberedFileNamer(originalCilj, osnova, ekstenzija, 0),
                           new PathSetFilter(planirani, 0), new MoveAction(manifest, putResult, 2));
                     if (novaDatoteka != null) {
                        // The name is claimed before the move is attempted, so even a failed move
                        // keeps it away from later groups.
                        planirani.add(novaDatoteka.getAbsolutePath().toLowerCase(Locale.ROOT));
                     }

                     // On success both paths are queued in MediaFiles.pendingPaths, and
                     // sredi.moveFiles handles the group's items next to the new file, its return
                     // value adding to the failure count.
                     if (novaDatoteka != null && FileUtils.moveIfEmpty(izvor, novaDatoteka)) {
                        String line = putResult.put("status", "moved").toString();
                        // The file has moved, so a manifest write error still counts it moved.
                        try {
                           FileUtils.appendLine(manifest, line, false);
                        } catch (Exception ignored) {
                        }
                        premesteno++;
                        MediaFiles.pendingPaths.addAll(Arrays.asList(izvor.getAbsolutePath(), novaDatoteka.getAbsolutePath()));
                        neuspelo += sredi.moveFiles(manifest, izvor, novaDatoteka, grupa.items, planirani);
                     } else {
                        String line = putResult.put("status", "failed").toString();
                        try {
                           FileUtils.appendLine(manifest, line, false);
                        } catch (Exception ignored) {
                        }
                        neuspelo++;
                     }
                  } catch (Exception e) {
                     neuspelo++;
                  }

                  activity.runOnUiThread(new CountUpdater(activity, premesteno + neuspelo, 0));
               }

               // Brisu se ispraznjeni izvorni folderi, osim korena i zasticenih.
               ArrayList parentGroups = plan.groups;
               // Collects the source folder of every group, drops nulls and removes duplicates in
               // first-seen order before SortComparator(16) orders them.
               ArrayList<File> parents = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(parentGroups, 10));
               int size1 = parentGroups.size();
               for (int i = 0; i < size1; i++) {
                  parents.add(((PlannedMove) parentGroups.get(i)).entry.file.getParentFile());
               }

               ArrayList<File> existingParents = new ArrayList<>();
               int size2 = parents.size();
               for (int i = 0; i < size2; i++) {
                  File parent = parents.get(i);
                  if (parent != null) {
                     existingParents.add(parent);
                  }
               }

               List<File> sortedParents = CollectionsKt.sortedWith(CollectionsKt.toList(new LinkedHashSet<>(existingParents)), new SortComparator(16));
               for (File parentFile : sortedParents) {
                  // Deletes empty folders while climbing upward. It stops at a folder that is
                  // non-empty or can't be listed, a name in commonFolderNames, camera or
                  // screenshots, a folder directly under storageRoot, or a failed delete. Example:
                  // after root/A/B/C/x.jpg is moved away, C and B are deleted, and A is kept
                  // because its parent is storageRoot.
                  for (; parentFile != null && parentFile.isDirectory(); parentFile = parentFile.getParentFile()) {
                     String[] children = parentFile.list();
                     if (children == null || children.length != 0) {
                        break;
                     }

                     String name = parentFile.getName().toLowerCase(Locale.ROOT);
                     if (FolderSorter.commonFolderNames.contains(name)) {
                        break;
                     }

                     File grandParent = parentFile.getParentFile();
                     if (Intrinsics.areEqual(grandParent != null ? grandParent.getAbsolutePath() : null, sredi.storageRoot.getAbsolutePath())
                           || AppUtils.setOf(new String[]{"camera", "screenshots"}).contains(name)
                           || !parentFile.delete()) {
                        break;
                     }
                  }
               }

               MediaFiles.ensureNoMedia(new File(sredi.storageRoot, "FIOKA"));
               // processedCount is the size of the list readMovedFiles returns for this manifest,
               // not premesteno.
               List premesteni = FolderSorter.readMovedFiles(manifest);
               sredi.processedCount = premesteni.size();
               sredi.skippedCount = MediaFiles.countIndexed(sredi.activity, premesteni);
               // Clears the plan that PlanTask stored, since it has now been carried out.
               activity.pendingAction = null;

               // Broj fajlova po odredisnom folderu, sa najvise dva podfoldera iz imena.
               LinkedHashMap<String, Integer> statistika = new LinkedHashMap<>();
               ArrayList statGroups = plan.groups;
               int size3 = statGroups.size();
               for (int i = 0; i < size3; i++) {
                  PlannedMove grupa = (PlannedMove) statGroups.get(i);
                  String path = grupa.folder.getAbsolutePath();
                  // The key is the target folder relative to storageRoot plus up to two leading
                  // folders from the planned name. For example, folder root/Docs with name
                  // a/b/c/x.pdf gives Docs/a/b, and name x.pdf gives Docs. A folder equal to
                  // storageRoot keeps its absolute path, because the prefix includes a trailing
                  // slash.
                  String folderKey = StringsKt.removePrefix(path, activity.sredi.storageRoot.getAbsolutePath() + "/");
                  String podfolder = CollectionsKt.joinToString(
                        CollectionsKt.take(CollectionsKt.dropLast(StringsKt.split(grupa.name, new char[]{'/'}, false, 0), 1), 2),
                        "/", "", "", -1, "...", null);
                  if (podfolder.length() != 0) {
                     folderKey = folderKey + "/" + podfolder;
                  }

                  Integer count = statistika.get(folderKey);
                  // A missing key starts at 0, and LinkedHashMap keeps the keys in first-seen
                  // order for the report.
                  statistika.put(folderKey, (count != null ? count : 0) + 1);
               }

               // Set before the report is posted, while the rescan below is still running.
               activity.scanRunning = true;
               activity.runOnUiThread(new ReportUpdater(activity, premesteno, neuspelo, statistika, 0));

               FolderSorter current = activity.sredi;
               // scanPending runs only after every move; the counts are then recomputed from
               // lastFolder, which this run set to its manifest.
               MediaFiles.scanPending(current.activity);
               File lastManifest = current.lastFolder;
               if (lastManifest != null) {
                  List moved = FolderSorter.readMovedFiles(lastManifest);
                  current.processedCount = moved.size();
                  current.skippedCount = MediaFiles.countIndexed(current.activity, moved);
               }

               // Rescans with no progress listener and with any earlier stop request cleared; a
               // failed scan leaves the previous currentReport and reportKey in place.
               activity.skener.stopRequested = false;
               FileScanner skener = activity.skener;
               skener.progressListener = null;
               DuplicateScanState report = null;
               try {
                  report = skener.scan();
               } catch (Throwable ignored) {
               }

               if (report != null) {
                  MainActivity.currentReport = report;
                  MainActivity.reportKey = activity.skener.buildReport(report);
               }

               // Posted whether or not the rescan succeeded.
               activity.runOnUiThread(new ActivityRunnable(7, activity));
               break;
            }
            // Any mode other than 0 and 1 lands here, and it needs a DrawerView payload.
            default: {
               MainActivity activity = this.activity;
               DrawerView drawer = (DrawerView) this.payload;
               DuplicateScanState report = null;
               try {
                  report = activity.skener.scan();
               } catch (Throwable ignored) {
               }

               String reportText;
               if (report != null) {
                  reportText = activity.skener.buildReport(report);
               } else {
                  // Without a report the UI gets an error string, and nothing is written to
                  // Download.
                  reportText = activity.getString(R.string.greska_pregled);
               }

               if (report != null) {
                  try {
                     // Everything in this block is best effort: any exception abandons writing the
                     // file, but the result is still shown.
                     File download = new File(Environment.getExternalStorageDirectory(), "Download");
                     if (!download.exists()) {
                        download.mkdirs();
                     }

                     // Stari izvestaji sa vremenom u imenu se brisu.
                     Pattern pattern = Pattern.compile("^FIOKA_IZVESTAJ_\\d{8}_\\d{6}(_\\d+)?\\.txt$");
                     // A file is deleted only if it both matches the pattern and passes
                     // isReportFile; a file with a matching name that fails isReportFile stays.
                     File[] files = download.listFiles();
                     if (files != null) {
                        ArrayList<File> stari = new ArrayList<>();
                        for (File file : files) {
                           if (file.isFile()) {
                              String name = file.getName();
                              if (pattern.matcher(name).matches() && activity.isReportFile(file)) {
                                 stari.add(file);
                              }
                           }
                        }

                        int count = stari.size();
                        for (int i = 0; i < count; i++) {
                           stari.get(i).delete();
                        }
                     }

                     // Prvo slobodno ili vec nase ime dobija izvestaj, ostale kopije se brisu.
                     for (int i = 1; i < 101; i++) {
                        String name = i == 1 ? "FIOKA_IZVESTAJ.txt" : "FIOKA_IZVESTAJ (" + i + ").txt";
                        File destFile = new File(download, name);
                        boolean created = false;
                        try {
                           created = destFile.createNewFile();
                        } catch (Exception ignored) {
                        }

                        if (!created && (!destFile.isFile() || !activity.isReportFile(destFile))) {
                           continue;
                        }

                        Charset charset = Charsets.UTF_8;
                        // Overwrites any earlier contents with the UTF-8 report text.
                        try (FileOutputStream stream = new FileOutputStream(destFile)) {
                           stream.write(reportText.getBytes(charset));
                        }

                        // Removes our reports under the other 99 names so that only one copy
                        // remains.
                        for (int j = 1; j < 101; j++) {
                           if (j != i) {
                              String otherName = j == 1 ? "FIOKA_IZVESTAJ.txt" : "FIOKA_IZVESTAJ (" + j + ").txt";
                              File other = new File(download, otherName);
                              if (other.isFile() && activity.isReportFile(other)) {
                                 other.delete();
                              }
                           }
                        }
                        break;
                     }
                  } catch (Exception ignored) {
                  }
               }

               // Unlike mode 1, a null report is stored here too, replacing the previous one, with
               // the error text as reportKey.
               MainActivity.currentReport = report;
               MainActivity.reportKey = reportText;
               activity.runOnUiThread(new ResultRunnable(activity, drawer, report, 1));
               break;
            }
         }
         return Unit.INSTANCE;
      } catch (Throwable thrown) {
         throw sneakyThrow(thrown);
      }
   }

   // Prosledjuje proverene izuzetke bez deklarisanja.
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      // The unchecked cast to T makes the compiler treat the rethrow as unchecked, and the
      // exception object is thrown as it is; the RuntimeException return type only lets callers
      // write throw sneakyThrow(...).
      throw (T) thrown;
   }
}
