/*
 * Walks shared storage once, top-down. Each plain file is classified by extension and folder names
 * into a kind and a "Category/Subcategory" path, dated, and located through CityIndex, and
 * everything is gathered into one DuplicateScanState. Trash folders met during the walk are walked
 * in a second phase, and same-size files are then hashed in a third phase to form duplicate
 * groups. stopRequested is checked in every phase, and progressListener is told the counts as they
 * grow. buildReport turns a finished state into text in the language chosen by localLanguage.
 */
package app.backup;

import android.content.Context;
import android.os.Environment;

import app.ime.CommitCallback;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Pair;
import kotlin.Triple;
import kotlin.collections.CollectionsKt;
import kotlin.io.FilesKt;
import kotlin.text.Regex;
import kotlin.text.StringsKt;

/**
 * The scan of shared storage: sums files up by category, finds duplicates, places, sidecars, the
 * phone's trash, old downloads and sensitive names, and writes the plain-text report.
 */
public final class FileScanner {
    // Set from another thread to end the scan early; the result then has interrupted set.
    public volatile boolean stopRequested;
    // Told (count, phase text) while the scan runs; may be null.
    public CommitCallback progressListener;
    // True when the report and phase texts are in Serbian.
    public boolean localLanguage;
    // Cities from assets/mesta.tsv, read on first use.
    public final Lazy cityIndex;

    // Folders the walk never enters.
    public static final Set thumbnailFolderNames = AppUtils.setOf(new String[]{".thumbnails", "thumbnails", "Thumbnails", ".Thumbnails", "thumbs", "Thumbs", ".thumbs", "thumbnail"});
    // The report's own names in Download: FIOKA_IZVESTAJ.txt and FIOKA_IZVESTAJ (n).txt.
    public static final Regex reportNamePattern = new Regex("^FIOKA_IZVESTAJ( \\(\\d+\\))?\\.txt$");

    /**
     * The extension sets are matched against the lower-cased text after the last dot, so a name
     * without a dot gets an empty extension and falls through to the Ostalo categories.
     */
    static final Set imageExt = AppUtils.setOf(new String[]{"jpg", "jpeg", "png", "heic", "heif", "avif", "webp", "gif", "bmp", "dng", "cr2", "cr3", "nef", "arw", "raf", "orf", "rw2"});
    static final Set videoExt = AppUtils.setOf(new String[]{"mp4", "mov", "3gp", "mkv", "webm", "avi", "m4v", "mts", "wmv", "flv"});
    static final Set audioExt = AppUtils.setOf(new String[]{"mp3", "m4a", "aac", "wav", "ogg", "opus", "flac", "amr", "wma", "mid", "3ga"});
    static final Set documentExt = AppUtils.setOf(new String[]{"pdf", "doc", "docx", "xls", "xlsx", "ppt", "pptx", "odt", "ods", "odp", "txt", "rtf", "csv", "epub", "md", "vcf"});
    static final Set archiveExt = AppUtils.setOf(new String[]{"zip", "rar", "7z", "gz", "tar"});
    static final Set codeExt = AppUtils.setOf(new String[]{"html", "htm", "json", "xml", "js", "py", "css", "svg", "cjs", "bat", "sh"});
    static final Set programExt = AppUtils.setOf(new String[]{"apk", "apks", "xapk", "exe", "msi"});
    // Names whose presence makes a folder a project (code, a web site) that is left as it is.
    static final Set projectMarkers = AppUtils.setOf(new String[]{".git", "package.json", "node_modules", "pom.xml", "build.gradle", "build.gradle.kts", "settings.gradle", "gradlew", "cmakelists.txt", "makefile", "cargo.toml", "go.mod", "pyproject.toml", "setup.py", "requirements.txt", "composer.json", "gemfile", ".project", ".idea", ".vscode", "androidmanifest.xml", "tsconfig.json", "index.html"});
    /**
     * These are the first three subcategories of keywordRules; a file counts as sensitive by its
     * name alone, whatever its extension.
     */
    static final Set sensitiveCategories = AppUtils.setOf(new String[]{"LOZINKE I PRISTUP - OPREZ", "Licni dokumenti", "Racuni i izvodi"});
    // Document subcategories by words in the name, checked in this order: word stems, then exact
    // short words.
    static final String[][] keywordRules = {
            {"LOZINKE I PRISTUP - OPREZ", "lozink password passwd sifr credential recovery pristup login keystore", "pin puk 2fa seed pass"},
            {"Licni dokumenti", "pasos passport licna vozack diploma svedocanstv maticn biografij resume idcard identit rodjen", "cv jmbg"},
            {"Racuni i izvodi", "racun faktur invoice izvod statement uplatnic receipt priznanic placanj payment opomen kredit", "bill"},
            {"Rezervacije i putovanja", "rezervac booking reservation ticket boarding itinerar hotel airbnb flight putovanj travel vaucer voucher aviokart", "karta karte"},
            {"Ugovori i zvanicno", "ugovor contract agreement resenj zahtev potvrd uverenj poresk punomoc ovlascenj opstin ministarst zapisnik aneks sertifikat obrazac prijav", "sud tax"},
            {"Zdravlje", "nalaz zdrav health medical recept uputnic bolnic lekar doktor ambulant covid vakcin analiz laborator dijagnoz", ""},
            {"Eksporti i arhive", "export eksport takeout backup bekap arhiv archive", "dump chat"},
            {"Instalacije i tehnika", "install instalac setup firmware driver drajver update konfig config", "apk"},
            {"Uputstva i proizvodi", "uputstv manual guide datasheet specifik garancij warranty katalog catalog brosur brochure proizvod product", ""},
            {"AI raporti i rad", "chatgpt claude gemini copilot prompt raport report izvestaj", "gpt ai"},
    };
    /**
     * Matched against the lower-cased name: img, vid, aud, ptt or doc, a dash, eight digits, "-wa"
     * and digits, then anything.
     */
    static final Pattern whatsappName = Pattern.compile("^(img|vid|aud|ptt|doc)-\\d{8}-wa\\d+.*");
    /**
     * Group 1 is the text between the numeric stamp and the extension and must start with a
     * non-digit, so "Screenshot_123_com.example.app.jpg" captures "com.example.app".
     */
    static final Pattern screenshotApp = Pattern.compile("^screenshot[_-][\\d_-]+[_-]([^\\d].*)\\.[^.]+$", Pattern.CASE_INSENSITIVE);
    /**
     * Matches folder names of four digits followed by at most two groups of a separator and two
     * digits; such folders are not used as album names.
     */
    static final Pattern dateFolder = Pattern.compile("^\\d{4}([-_.]\\d{2}){0,2}$");
    static final long DAY = 86400000L;

    /**
     * The city table is only built on the first cityIndex.getValue(), which happens only for a
     * photo with valid coordinates.
     */
    public FileScanner(Context context) {
        this.cityIndex = LazyKt.lazy(() -> new CityIndex(context));
    }

    // Folder names that phones and galleries use for their trash, hidden or not.
    public static boolean isTrashFolder(String name) {
        // The key is lower-cased, loses its leading dots and its spaces, underscores and hyphens,
        // so ".Trash-1000" becomes "trash1000" and matches through the digits rule, and "Recently
        // Deleted" becomes "recentlydeleted".
        String key = name.toLowerCase(Locale.ROOT).replaceAll("^\\.+", "").replaceAll("[ _-]", "");
        return AppUtils.setOf(new String[]{"trash", "trashbin", "trashed", "trashfiles", "recycle", "recyclebin", "recycled", "globaltrash", "recentlydeleted"}).contains(key)
                || key.startsWith("trash") && key.substring(5).matches("\\d+");
    }

    public static boolean isProjectFolder(File dir) {
        // list() gives null for a path that is not a readable directory, which counts as not a
        // project.
        String[] names = dir.list();
        if (names == null) {
            return false;
        }
        ArrayList lower = new ArrayList();
        for (String name : names) {
            lower.add(name.toLowerCase(Locale.ROOT));
        }
        return hasProjectMarker(lower);
    }

    /**
     * The marker set is lower case and compared exactly, so callers pass lower-cased names; any
     * name ending in .sln, .csproj or .xcodeproj also counts.
     */
    static boolean hasProjectMarker(Collection lowerNames) {
        for (Object name : lowerNames) {
            String n = (String) name;
            if (projectMarkers.contains(n) || n.endsWith(".sln") || n.endsWith(".csproj") || n.endsWith(".xcodeproj")) {
                return true;
            }
        }
        return false;
    }

    // The document subcategory of a name alone, or null when no word in it tells.
    static String keywordCategory(String name) {
        // The extension is dropped and Serbian letters are folded to plain ASCII, with đ becoming
        // dj, so that splitting on anything outside a-z0-9 leaves comparable words.
        String plain = FilesKt.getNameWithoutExtension(new File(name)).toLowerCase(Locale.ROOT)
                .replace('č', 'c').replace('ć', 'c').replace('š', 's').replace('ž', 'z').replace("đ", "dj");
        String[] words = plain.split("[^a-z0-9]+");
        // The rules form the outer loop, so the earliest rule matching any word wins:
        // "invoice_password" gives the passwords category, not Racuni i izvodi.
        for (String[] rule : keywordRules) {
            for (String word : words) {
                // A name starting with a separator yields an empty first word, which would match
                // every stem.
                if (word.length() == 0) {
                    continue;
                }
                // Stems match as prefixes, so "kredit" also catches "kreditna", while the short
                // words below must match whole, so "pin" does not catch "pink".
                for (String stem : rule[1].split(" ")) {
                    if (word.startsWith(stem)) {
                        return rule[0];
                    }
                }
                // A rule with no short words splits into a single empty string, which a non-empty
                // word never equals.
                for (String exact : rule[2].split(" ")) {
                    if (word.equals(exact)) {
                        return rule[0];
                    }
                }
            }
        }
        return null;
    }

    // Subcategory of Dokumenti for a file name; downloaded pictures and videos get their own.
    public String categoryOf(String name, String kind) {
        // Keywords in the name beat the extension and the kind, so "ticket.jpg" goes to
        // Rezervacije i putovanja, not Slike skinute.
        String byName = keywordCategory(name);
        if (byName != null) {
            return byName;
        }
        String ext = StringsKt.substringAfterLast(name, '.', "").toLowerCase(Locale.ROOT);
        // The kind lets classify force the picture or video folder even when the extension test
        // alone would decide it the same way.
        if ("foto".equals(kind) || imageExt.contains(ext)) {
            return "Slike skinute";
        }
        if ("video".equals(kind) || videoExt.contains(ext)) {
            return "Video skinuti";
        }
        if (archiveExt.contains(ext)) {
            return "Eksporti i arhive";
        }
        if (codeExt.contains(ext)) {
            return "Web i kod";
        }
        if ("program".equals(kind) || programExt.contains(ext)) {
            return "Instalacije i tehnika";
        }
        return "Dokumenti razno";
    }

    // {kind, "Category/Subcategory"} from the name and the folders above it.
    String[] classify(String name, List folders) {
        // folders holds the path parts between the storage root and the file; element 0 is the
        // top-level folder.
        String lower = name.toLowerCase(Locale.ROOT);
        String ext = StringsKt.substringAfterLast(lower, '.', "");
        boolean whatsapp = whatsappName.matcher(lower).matches();
        boolean camera = false;
        boolean screenFolder = false;
        boolean screenRecording = false;
        boolean recordings = false;
        for (Object folder : folders) {
            String f = ((String) folder).toLowerCase(Locale.ROOT);
            // The WhatsApp, camera and screen flags are set if any folder on the path matches, not
            // only the nearest one.
            whatsapp |= f.contains("whatsapp");
            camera |= f.equals("dcim") || f.equals("camera");
            screenFolder |= f.startsWith("screenshot") || f.equals("snimci ekrana");
            screenRecording |= f.contains("screenrecord") || f.contains("screen record");
            // The "record" substring also matches screen-recording folders, so audio there is
            // filed as Snimci.
            recordings |= f.contains("record") || f.contains("snimci") || f.equals("sounds") || f.equals("call");
        }
        // Only the top-level folder counts, so a picture in Pictures/Download is not treated as
        // downloaded.
        boolean download = !folders.isEmpty() && (((String) folders.get(0)).equalsIgnoreCase("Download") || ((String) folders.get(0)).equalsIgnoreCase("Downloads"));
        if (imageExt.contains(ext)) {
            // The screenshot test runs before the WhatsApp and Download tests, so a screenshot
            // saved from a chat stays under Screenshotovi.
            if (lower.startsWith("screenshot") || screenFolder) {
                Matcher app = screenshotApp.matcher(name);
                // The unknown app stays lower case: FolderSorter.buildPath leaves out a level starting "nepoznata".
                String appName = app.matches() ? StringsKt.substringAfterLast(app.group(1), '.', app.group(1)) : null;
                return new String[]{"screenshot", "Screenshotovi/" + (appName == null ? "nepoznata aplikacija" : appName.substring(0, 1).toUpperCase(Locale.ROOT) + appName.substring(1))};
            }
            if (whatsapp) {
                return new String[]{"whatsapp", "Fotografije/WhatsApp"};
            }
            if (download) {
                return new String[]{"dokument", "Dokumenti/" + categoryOf(name, "foto")};
            }
            return new String[]{"foto", camera ? "Fotografije/Kamera" : "Fotografije/Ostalo"};
        }
        if (videoExt.contains(ext)) {
            // Any video whose lower-cased name starts with "screen" is taken as a screen
            // recording, whatever folder it is in.
            if (lower.startsWith("screen") || screenRecording) {
                return new String[]{"video", "Video/Snimak ekrana"};
            }
            if (whatsapp) {
                return new String[]{"whatsapp", "Video/WhatsApp"};
            }
            if (download) {
                return new String[]{"dokument", "Dokumenti/" + categoryOf(name, "video")};
            }
            return new String[]{"video", camera ? "Video/Kamera" : "Video/Ostalo"};
        }
        if (audioExt.contains(ext)) {
            // WhatsApp takes precedence over recording folders, and any other audio is filed as
            // music.
            return new String[]{"audio", whatsapp ? "Audio/WhatsApp" : recordings ? "Audio/Snimci" : "Audio/Muzika"};
        }
        if (documentExt.contains(ext)) {
            return new String[]{"dokument", "Dokumenti/" + categoryOf(name, "dokument")};
        }
        if (programExt.contains(ext)) {
            // apk, apks and xapk go to Programi/Android; exe and msi go to Programi/Ostalo.
            return new String[]{"program", ext.startsWith("apk") || ext.equals("xapk") ? "Programi/Android" : "Programi/Ostalo"};
        }
        return new String[]{"ostalo", archiveExt.contains(ext) ? "Ostalo/Arhive" : codeExt.contains(ext) ? "Ostalo/Web i kod" : "Ostalo/Ostalo"};
    }

    // Builds the entry of one file: category, date (EXIF, then the name, then the file time),
    // album and place. With state given, a photo's place is counted in state.places.
    MediaEntry describe(File file, File root, long size, long mtime, SimpleDateFormat timeFormat, DuplicateScanState state) {
        // removePrefix leaves the path unchanged when the file is not under root. For
        // root/DCIM/Camera/a.jpg, rel is "DCIM/Camera/a.jpg" and folders is ["DCIM", "Camera"],
        // which classify files as Fotografije/Kamera.
        String rel = StringsKt.removePrefix(file.getAbsolutePath(), root.getAbsolutePath() + "/");
        List folders = CollectionsKt.dropLast(StringsKt.split(rel, new char[]{'/'}, false, 0), 1);
        String name = file.getName();
        String[] kindAndPath = classify(name, folders);
        String kind = kindAndPath[0];
        // EXIF is read only for kind foto; the Triple's first and second values are used as
        // latitude and longitude, and its third as the date text.
        Triple info = "foto".equals(kind) ? CityIndex.readPhotoInfo(file) : null;
        String date = null;
        if (info != null && info.getThird() != null) {
            date = AppUtils.parseExifDate((String) info.getThird());
        }
        if (date == null) {
            date = AppUtils.parseFileNameDate(name);
        }
        // lastModified gives 0 when the time is unknown, so such a file is left without a date
        // instead of getting one at the epoch.
        if (date == null && mtime > 0) {
            date = timeFormat.format(new Date(mtime));
        }
        String album = null;
        File parent = file.getParentFile();
        // An album needs at least two folders above the file, so a photo directly in DCIM never
        // gets one; the parent name is dropped when it is a common, generic or messenger folder,
        // date-like, hidden, a trash folder, or anywhere under Android.
        if (("foto".equals(kind) || "video".equals(kind)) && folders.size() > 1) {
            String folder = parent.getName();
            String low = folder.toLowerCase(Locale.ROOT);
            if (!FolderSorter.commonFolderNames.contains(low) && !FolderSorter.genericFolderNames.contains(low) && !FolderSorter.messengerNames.contains(low)
                    && !dateFolder.matcher(low).matches() && !low.startsWith("100") && !low.startsWith(".") && !isTrashFolder(folder)
                    && !((String) folders.get(0)).equalsIgnoreCase("Android")) {
                album = folder;
            }
        }
        String country = null;
        if (info != null && AppUtils.isValidCoordinates((Double) info.getFirst(), (Double) info.getSecond())) {
            Pair near = ((CityIndex) cityIndex.getValue()).nearestCity((Double) info.getFirst(), (Double) info.getSecond());
            if (near != null) {
                City city = (City) near.getFirst();
                country = city.country;
                // state is null for files from the phone's trash, so those set a country but add
                // nothing to the place counts.
                if (state != null) {
                    NamedLocation place = (NamedLocation) state.places.get(city.name);
                    if (place == null) {
                        place = new NamedLocation(city.latitude, city.longitude, city.name, city.country);
                        state.places.put(city.name, place);
                    }
                    place.count++;
                    state.placeFileCount++;
                    // Dates are compared as strings, so the first and last dates of a place follow
                    // text order; both are set together the first time a dated photo is counted.
                    if (date != null && (place.firstDate == null || date.compareTo(place.firstDate) < 0)) {
                        place.firstDate = date;
                    }
                    if (date != null && (place.lastDate == null || date.compareTo(place.lastDate) > 0)) {
                        place.lastDate = date;
                    }
                }
            }
        }
        // A file directly in the storage root gets an empty rootName.
        String rootName = folders.isEmpty() ? "" : (String) folders.get(0);
        return new MediaEntry(file, kind, kindAndPath[1], size, mtime, date, album, country, rootName);
    }

    /**
     * Does nothing without a listener; the text is chosen by localLanguage.
     */
    void progress(int count, String sr, String en) {
        CommitCallback listener = this.progressListener;
        if (listener != null) {
            listener.invoke(Integer.valueOf(count), localLanguage ? sr : en);
        }
    }

    public DuplicateScanState scan() {
        // started serves both as "now" for the age of downloads and as the start for
        // elapsedMillis.
        long started = System.currentTimeMillis();
        DuplicateScanState state = new DuplicateScanState();
        File root = Environment.getExternalStorageDirectory();
        FileIndex index = new FileIndex(new CompatHolder(0));
        SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);
        // Folders whose files are excluded (projects) or belong to a trash folder read later.
        HashSet projectDirs = new HashSet();
        HashSet trashPaths = new HashSet();
        ArrayList trashDirs = new ArrayList();
        // Long.MAX_VALUE means no old download has been seen; it is replaced by the smallest mtime
        // found.
        long oldestDownload = Long.MAX_VALUE;
        int seen = 0;
        MappingFunction keepFile = new MappingFunction(12);
        MappingFunction isFile = new MappingFunction(11);
        progress(0, "pregledanih fajlova", "files checked");
        // The enter filter decides which folders the walk goes into, and read failures go to a
        // callback that holds state.
        Iterator walk = FilesKt.walkTopDown(root).onEnter(new UndoJournalFunction(this, root, new File(root, "FIOKA"), 1))
                .onFail(new CommitCallback(0, state)).iterator();
        while (walk.hasNext()) {
            // Breaking here only marks the state; the trash and hash phases below check
            // interrupted and skip their work.
            if (stopRequested) {
                state.interrupted = true;
                break;
            }
            File file = (File) walk.next();
            File parent = file.getParentFile();
            String parentPath = parent != null ? parent.getAbsolutePath() : "";
            if (file.isDirectory()) {
                state.folderCount++;
                String path = file.getAbsolutePath();
                // walkTopDown visits a folder before its contents, so a nested folder already
                // finds its parent in trashPaths. Only the topmost trash folder goes into
                // trashDirs, so each trash tree is walked once in the second phase, while its
                // files are skipped here.
                if (trashPaths.contains(parentPath) || !file.equals(root) && isTrashFolder(file.getName())) {
                    if (!trashPaths.contains(parentPath)) {
                        trashDirs.add(file);
                    }
                    trashPaths.add(path);
                    continue;
                }
                Map names = (Map) index.invoke(file);
                // A folder inherits project status from its parent, so every file below a marker
                // folder is flagged; this again relies on the parent being visited first.
                if (projectDirs.contains(parentPath) || hasProjectMarker(names.keySet())) {
                    projectDirs.add(path);
                }
                // Hidden trash folders are never walked, so they are picked up from the listing.
                for (Object child : names.values()) {
                    String childName = (String) child;
                    File inner = new File(file, childName);
                    // isDirectory keeps a plain file with a trash-like name out of trashDirs.
                    if (childName.startsWith(".") && isTrashFolder(childName) && inner.isDirectory()) {
                        trashDirs.add(inner);
                    }
                }
                continue;
            }
            // Plain files only: no hidden ones and none of the app's own reports.
            if (trashPaths.contains(parentPath) || !((Boolean) keepFile.invoke(file)).booleanValue()) {
                continue;
            }
            String name = file.getName();
            long size = file.length();
            long mtime = file.lastModified();
            MediaEntry entry = describe(file, root, size, mtime, timeFormat, state);
            state.fileCount++;
            state.totalBytes += size;
            // Keyed by "Category/Subcategory" with (count, bytes): two files of 10 and 30 bytes in
            // Fotografije/Kamera give (2, 40).
            Pair sums = (Pair) state.sizesByPath.get(entry.relativePath);
            state.sizesByPath.put(entry.relativePath, sums == null ? new Pair(Integer.valueOf(1), Long.valueOf(size))
                    : new Pair(Integer.valueOf(((Integer) sums.getFirst()).intValue() + 1), Long.valueOf(((Long) sums.getSecond()).longValue() + size)));
            state.logList.add(entry);
            // Project files are still counted in the totals and logList; they are only listed as
            // excluded.
            if (projectDirs.contains(parentPath)) {
                state.excludedFiles.add(file);
            }
            if (sensitiveCategories.contains(keywordCategory(name))) {
                state.sensitiveFiles.add(file);
            }
            // Empty files are never grouped by size, so they are never hashed or reported as
            // duplicates.
            if (size > 0) {
                ArrayList sameSize = (ArrayList) state.filesBySize.get(Long.valueOf(size));
                if (sameSize == null) {
                    sameSize = new ArrayList();
                    state.filesBySize.put(Long.valueOf(size), sameSize);
                }
                sameSize.add(file);
            }
            // Only the top-level folder named Download counts here, not Downloads. A file whose
            // mtime is more than 90 days before started is old.
            if (entry.rootName.equalsIgnoreCase("Download") && mtime > 0 && started - mtime > 90 * DAY) {
                state.oldFiles.add(file);
                oldestDownload = Math.min(oldestDownload, mtime);
            }
            // A sidecar (a non-primary rule's name) is listed under the file it belongs to.
            for (Object rule : SidecarFinder.rules) {
                if (!((SidecarRule) rule).primary && ((SidecarRule) rule).pattern.matches(name)) {
                    File main = SidecarFinder.findSidecar(file, index, 0);
                    if (main != null) {
                        ArrayList related = (ArrayList) state.relatedFiles.get(main.getAbsolutePath());
                        if (related == null) {
                            related = new ArrayList();
                            state.relatedFiles.put(main.getAbsolutePath(), related);
                        }
                        related.add(file);
                    }
                    break;
                }
            }
            seen++;
            // Progress is reported every 200 files, and once more at the end with the final count.
            if (seen % 200 == 0) {
                progress(seen, "pregledanih fajlova", "files checked");
            }
        }
        state.placeCount = state.places.size();
        state.downloadCount = state.oldFiles.size();
        if (oldestDownload != Long.MAX_VALUE) {
            // Whole days are rounded up to months while under a year: 100 days gives 100/30+1 = 4,
            // so "up to 4 mo."; 400 days gives 400/365+1 = 2 years. Because old files are over 90
            // days, the smallest age shown is 4 months.
            long days = (started - oldestDownload) / DAY;
            state.downloadAge = days < 365 ? (localLanguage ? "do " + (days / 30 + 1) + " mes." : "up to " + (days / 30 + 1) + " mo.")
                    : (localLanguage ? "do " + (days / 365 + 1) + " god." : "up to " + (days / 365 + 1) + " yr.");
        }

        // The phone's trash: every file is counted; media can be put back into folders.
        for (Object dir : trashDirs) {
            // An interrupted walk skips the trash phase, and stopRequested is not checked inside
            // it.
            if (state.interrupted) {
                break;
            }
            Iterator files = FilesKt.walkTopDown((File) dir).iterator();
            while (files.hasNext()) {
                File file = (File) files.next();
                if (!((Boolean) isFile.invoke(file)).booleanValue()) {
                    continue;
                }
                state.basketCount++;
                state.basketBytes += file.length();
                // Every trash file is counted in basketCount and basketBytes, but only media files
                // are described and listed as restorable, with null state so they stay out of the
                // place counts.
                if (MediaFiles.isMediaFile(file.getName())) {
                    state.basketBatches.add(file);
                    state.unmatchedFiles.add(describe(file, root, file.length(), file.lastModified(), timeFormat, null));
                }
            }
        }

        // Duplicates: same size first, then the same SHA-256. The first of a group is kept, so
        // files under Android (which the basket passes over) go last and older files first.
        int hashed = 0;
        for (Object value : state.filesBySize.values()) {
            ArrayList sameSize = (ArrayList) value;
            // A size shared by only one file cannot have a duplicate, so it is never hashed.
            if (sameSize.size() < 2) {
                continue;
            }
            HashMap byHash = new HashMap();
            for (Object file : sameSize) {
                if (stopRequested) {
                    state.interrupted = true;
                    break;
                }
                // A null hash is still counted as hashed but joins no group.
                String hash = FileUtils.sha256((File) file);
                state.hashedCount++;
                state.hashedBytes += ((File) file).length();
                hashed++;
                if (hashed % 20 == 0) {
                    progress(hashed, "proverenih moguceg duplikata", "possible duplicates checked");
                }
                if (hash != null) {
                    ArrayList same = (ArrayList) byHash.get(hash);
                    if (same == null) {
                        same = new ArrayList();
                        byHash.put(hash, same);
                        // filesByHash holds the same list object as byHash, so files added later
                        // appear in both.
                        state.filesByHash.put(hash, same);
                    }
                    same.add(file);
                }
            }
            if (state.interrupted) {
                break;
            }
            for (Object hashGroup : byHash.values()) {
                ArrayList same = (ArrayList) hashGroup;
                if (same.size() < 2) {
                    continue;
                }
                List group = CollectionsKt.sortedWith(same, (a, b) -> {
                    // Boolean.compare puts false first, so copies outside Android come before
                    // copies under Android.
                    int order = Boolean.compare(underAndroid(root, (File) a), underAndroid(root, (File) b));
                    return order != 0 ? order : new SortComparator(13).compare(a, b);
                });
                // Because copies outside Android sort first, a group whose kept first file is
                // under Android is entirely under Android. [DCIM/a, Pictures/a] is movable, while
                // [DCIM/a, Android/x/a] goes to rejectedFiles because its only spare copy is under
                // Android.
                boolean movable = false;
                for (Object copy : CollectionsKt.drop(group, 1)) {
                    movable |= !underAndroid(root, (File) copy);
                }
                (movable ? state.duplicateGroups : state.rejectedFiles).add(new ArrayList(group));
            }
        }
        // compared is true only when all three phases ran to the end.
        state.compared = !state.interrupted;
        state.elapsedMillis = System.currentTimeMillis() - started;
        progress(seen, "pregledanih fajlova", "files checked");
        return state;
    }

    static boolean underAndroid(File root, File file) {
        // Android is recognised only as the top-level folder, case-insensitively.
        String rel = StringsKt.removePrefix(file.getAbsolutePath(), root.getAbsolutePath() + "/");
        return StringsKt.substringBefore(rel, '/', rel).equalsIgnoreCase("Android");
    }

    String size(long bytes) {
        String s = AppUtils.formatBytesAuto(bytes);
        // In Serbian the decimal point becomes a comma.
        return localLanguage ? s.replace('.', ',') : s;
    }

    String label(String serbian) {
        // Category names are stored in Serbian and translated only for the English report.
        return localLanguage ? serbian : AppUtils.translateLabel(serbian, "en");
    }

    // The report written to Download: the header lines isFiokaReport recognises, then the figures
    // of the summary.
    public String buildReport(DuplicateScanState scan) {
        boolean sr = localLanguage;
        StringBuilder out = new StringBuilder();
        // This first line is the same in both languages.
        out.append("FIOKA report 1.0\n");
        out.append(sr ? "(pregled - nista nije menjano, pomerano ni poslato)\n" : "(overview - nothing was changed, moved or sent)\n");
        out.append(sr ? "Napravljeno: " : "Created: ").append(new SimpleDateFormat(sr ? "dd.MM.yyyy HH:mm" : "yyyy-MM-dd HH:mm", Locale.US).format(new Date())).append('\n');
        out.append(sr ? "Fajlova: " : "Files: ").append(scan.fileCount).append(" (").append(size(scan.totalBytes)).append(")\n");
        if (scan.interrupted) {
            out.append(sr ? "Pregled je prekinut pre kraja, pa brojevi nisu potpuni.\n" : "The overview was stopped before the end, so the numbers are incomplete.\n");
        }
        if (scan.unreadableFolderCount > 0) {
            out.append(sr ? "Foldera koji nisu mogli da se procitaju: " : "Folders that could not be read: ").append(scan.unreadableFolderCount).append('\n');
        }

        out.append(sr ? "\nPO VRSTAMA\n" : "\nBY KIND\n");
        HashSet categories = new HashSet();
        // Each key "Category/Subcategory" adds its part before the first slash, and the set keeps
        // each category once.
        for (Object key : scan.sizesByPath.keySet()) {
            categories.add(StringsKt.substringBefore((String) key, '/', (String) key));
        }
        for (Object category : CollectionsKt.sortedWith(categories, new KeyOrder(0, scan))) {
            String cat = (String) category;
            out.append(label(cat)).append(": ").append(scan.countFilesInFolder(cat)).append(", ").append(size(scan.sumSizesInFolder(cat))).append('\n');
            for (Object item : CollectionsKt.sortedWith(scan.filterByFolder(cat).entrySet(), new SortComparator(8))) {
                Map.Entry sub = (Map.Entry) item;
                Pair sums = (Pair) sub.getValue();
                // The subcategory is the text after the first slash, or empty when the key has
                // none.
                out.append("  ").append(label(StringsKt.substringAfter((String) sub.getKey(), '/', ""))).append(": ")
                        .append(sums.getFirst()).append(", ").append(size(((Long) sums.getSecond()).longValue())).append('\n');
            }
        }

        out.append(sr ? "\nDUPLIKATI\n" : "\nDUPLICATES\n");
        out.append(sr ? "Grupa istih fajlova: " : "Groups of identical files: ").append(scan.duplicateGroups.size())
                .append(sr ? ", suvisnih kopija: " : ", redundant copies: ").append(scan.countDuplicates())
                .append(" (").append(size(scan.totalDuplicateBytes())).append(")\n");
        // At most ten groups are listed, each by its first file's name, its number of copies and
        // the size of one copy.
        for (Object item : CollectionsKt.take(CollectionsKt.sortedWith(scan.duplicateGroups, new SortComparator(10)), 10)) {
            List group = (List) item;
            out.append("  ").append(((File) group.get(0)).getName()).append(": ").append(group.size())
                    .append(sr ? " primeraka, svaki " : " copies, each ").append(size(((File) group.get(0)).length())).append('\n');
        }

        out.append(sr ? "\nMESTA\n" : "\nPLACES\n");
        out.append(sr ? "Mesta: " : "Places: ").append(scan.placeCount)
                .append(sr ? ", fotografija sa lokacijom: " : ", photos with a location: ").append(scan.placeFileCount).append('\n');
        // At most twenty places are listed. take(10) keeps the "yyyy-MM-dd" part of a "yyyy-MM-dd
        // HH:mm" date, and lastDate is never null when firstDate is set.
        for (Object item : CollectionsKt.take(CollectionsKt.sortedWith(scan.places.values(), new SortComparator(6)), 20)) {
            NamedLocation place = (NamedLocation) item;
            out.append("  ").append(place.name).append(" (").append(place.country).append("): ").append(place.count);
            if (place.firstDate != null) {
                out.append(", ").append(StringsKt.take(place.firstDate, 10)).append(" - ").append(StringsKt.take(place.lastDate, 10));
            }
            out.append('\n');
        }

        out.append(sr ? "\nKORPA TELEFONA\n" : "\nTHE PHONE'S TRASH\n");
        out.append(sr ? "Fajlova: " : "Files: ").append(scan.basketCount).append(" (").append(size(scan.basketBytes)).append(")")
                .append(sr ? ", slika i videa koji mogu da se vrate: " : ", photos and videos that can go back: ").append(scan.basketBatches.size()).append('\n');

        out.append("\nDOWNLOAD\n");
        // "3 months" is the 90-day limit used in scan.
        out.append(sr ? "Fajlova starijih od 3 meseca: " : "Files older than 3 months: ").append(scan.downloadCount);
        // downloadAge is set only when an old file was found, which is exactly when downloadCount
        // is above zero.
        if (scan.downloadCount > 0) {
            out.append(" (").append(scan.downloadAge).append(")");
        }
        out.append('\n');
        for (Object item : CollectionsKt.take(CollectionsKt.sortedWith(scan.oldFiles, new SortComparator(13)), 10)) {
            out.append("  ").append(((File) item).getName()).append('\n');
        }

        out.append(sr ? "\nOSETLJIVA IMENA\n" : "\nSENSITIVE NAMES\n");
        out.append(sr ? "Fajlova sa osetljivim imenom (lozinke, licna dokumenta, izvodi): " : "Files with sensitive names (passwords, personal documents, statements): ")
                .append(scan.sensitiveFiles.size()).append('\n');
        // The first twenty sensitive files are listed in walk order with their full paths.
        for (Object item : CollectionsKt.take(scan.sensitiveFiles, 20)) {
            out.append("  ").append(((File) item).getAbsolutePath()).append('\n');
        }
        return out.toString();
    }
}
