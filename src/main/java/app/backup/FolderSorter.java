/*
 * Plans and carries out moving media and document files under the external storage root into
 * folders by category, year and location or album. findMisplacedFiles and buildPlan first clear
 * the shared maps and record album-to-location pairs. They then call assignEstimatedDates and
 * assignAlbumNames to guess albums for camera photos and to name runs of days, and finally ask
 * buildPath for a relative destination per file, collecting PlannedMove objects in a SizeTotal.
 * buildPath branches on the entry kind and shapes the year and location segments through
 * buildVideoPath, addDateFolders and appendDateSuffix. moveFiles moves companion files next to a
 * main file and writes one JSON line per file to a manifest, which readMovedFiles and sessions
 * later read back.
 */
package app.backup;

import android.os.Environment;

import com.garrimex.fioka.R;
import com.garrimex.fiokalite.MainActivity;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Objects;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kotlin.Pair;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.collections.EmptyList;
import kotlin.collections.MapsKt;
import kotlin.io.FilesKt;
import kotlin.text.Charsets;
import kotlin.text.StringsKt;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds per-run state in the maps below. Both planners clear and refill them at the start, so each
 * run's guesses replace those of the previous run.
 */
public final class FolderSorter
{
  public final MainActivity activity;
  public final File storageRoot;
  public volatile File lastFolder = null;
  /**
   * Switches between two layouts. When false, photos and videos get a location folder or the
   * translated Po datumu label, and audio, documents and other kinds get no destination. When
   * true, addDateFolders builds the segment and those other kinds are sorted too.
   */
  public volatile boolean useDates = false;
  /**
   * Maps a File to a guessed album name that ends in " (pretpostavljeno)". assignEstimatedDates
   * writes it, and addDateFolders, assignAlbumNames and getDate read it when an entry has no album
   * of its own.
   */
  public final HashMap suggestedNames =  new HashMap();
  /**
   * Maps a File to the sanitized folder name that assignAlbumNames gives to the run of days that
   * file belongs to.
   */
  public final HashMap folderNames =  new HashMap();
  /**
   * Maps a File to true when the run it was grouped into held more than one distinct album, as
   * decided in assignAlbumNames.
   */
  public final HashMap flaggedFiles =  new HashMap();

  public int processedCount = 0;

  public int skippedCount = 0;

  public int errorCount = 0;

  public int pendingCount = 0;

  /**
   * Maps an album name to a location name, taken from entries that carry both. When several
   * entries share an album, the one iterated last wins.
   */
  public final HashMap mappedNames =  new HashMap();

  // standardni folderi sistema i aplikacija
  public static final Set commonFolderNames =
      AppUtils.setOf(new String[]{"dcim", "pictures", "download", "downloads", "documents", "movies", "music", "recordings", "screenshots", "whatsapp images", "whatsapp video", "whatsapp documents", "whatsapp audio", "whatsapp", "whatsapp business", "telegram", "telegram images", "telegram documents", "viber", "com.viber.voip", "slike", "dokumenti"});

  // genericki nazivi foldera koji ne nose smisao sami po sebi
  public static final Set genericFolderNames =
      AppUtils.setOf(new String[]{"camera", "100andro", "100media", "sent", "private", "screenshots", "screenshot", "new folder", "novi folder", "temp", "tmp", "misc", "razno", "ostalo", "stuff", "files", "fajlovi", "backup", "old", "images", "slike"});

  // folder -> kategorija kojoj vec pripada
  public static final Object folderCategories = MapsKt.mapOf(
      new Pair<>("dcim", "Fotografije"),
      new Pair<>("pictures", "Fotografije"),
      new Pair<>("slike", "Fotografije"),
      new Pair<>("screenshots", "Screenshotovi"),
      new Pair<>("movies", "Video"),
      new Pair<>("music", "Audio"),
      new Pair<>("recordings", "Audio"),
      new Pair<>("documents", "Dokumenti"),
      new Pair<>("dokumenti", "Dokumenti"),
      new Pair<>("whatsapp images", "WhatsApp"),
      new Pair<>("whatsapp video", "WhatsApp"),
      new Pair<>("whatsapp documents", "WhatsApp"),
      new Pair<>("whatsapp audio", "WhatsApp"));

  /**
   * findMisplacedFiles skips every file whose first-level folder under the root has one of these
   * names in lower case.
   */
  public static final Set messengerNames =
      AppUtils.setOf(new String[]{"viber", "whatsapp", "telegram", "signal", "line", "wechat", "tencent", "messenger", "skype", "snapchat", "instagram", "tiktok"});

  /**
   * In the foto branch of buildPath, the category segment is left out when both the destination
   * folder's category and the file's category are in this set.
   */
  public static final Set mediaCategoryNames =
      AppUtils.setOf(new String[]{"Fotografije", "WhatsApp", "Screenshotovi"});

  /**
   * Lower-case destination folder names under which buildPath and buildVideoPath add no category
   * segment.
   */
  public static final Set appNames =
      AppUtils.setOf(new String[]{"viber", "com.viber.voip", "whatsapp", "whatsapp business", "whatsapp images", "whatsapp video", "telegram", "telegram images", "line", "signal", "messenger"});
  public Object emptyValue;

  // srpski naziv kategorije -> engleski
  public static final Object categoryTranslations = MapsKt.mapOf(
      new Pair<>("Fotografije", "Photos"),
      new Pair<>("Dokumenti", "Documents"),
      new Pair<>("Video", "Videos"),
      new Pair<>("Audio", "Audio"),
      new Pair<>("Screenshotovi", "Screenshots"),
      new Pair<>("Arhive", "Archives"),
      new Pair<>("Nejasno", "Unsorted"),
      new Pair<>("Programi", "Programs"),
      new Pair<>("Po datumu", "By date"),
      new Pair<>("Nepoznata godina", "Unknown year"),
      new Pair<>("(pretpostavljeno)", "(assumed)"),
      new Pair<>("Racuni i izvodi", "Invoices and statements"),
      new Pair<>("Rezervacije i putovanja", "Bookings and travel"),
      new Pair<>("Ugovori i zvanicno", "Contracts and official"),
      new Pair<>("Zdravlje", "Health"),
      new Pair<>("Licni dokumenti", "Personal documents"),
      new Pair<>("LOZINKE I PRISTUP - OPREZ", "PASSWORDS AND ACCESS - CAREFUL"),
      new Pair<>("Eksporti i arhive", "Exports and archives"),
      new Pair<>("Instalacije i tehnika", "Installers and tech"),
      new Pair<>("Uputstva i proizvodi", "Manuals and products"),
      new Pair<>("AI raporti i rad", "AI reports and work"),
      new Pair<>("Dokumenti razno", "Documents misc"),
      new Pair<>("Web i kod", "Web and code"),
      new Pair<>("Ostalo", "Other"),
      new Pair<>("Snimci", "Recordings"),
      new Pair<>("Muzika", "Music"),
      new Pair<>("Kamera", "Camera"),
      new Pair<>("Skinuto", "Downloaded"),
      new Pair<>("Snimak ekrana", "Screen recording"));

  /**
   * Indexed by month minus one, so month 1 maps to element 0. It is used when the language is
   * exactly "sr".
   */
  public static final List monthNamesSr =
      CollectionsKt.listOf("jan", "feb", "mar", "apr", "maj", "jun", "jul", "avg", "sep", "okt", "nov", "dec");

  /**
   * The counterpart used for every language other than "sr".
   */
  public static final List monthNamesEn =
      CollectionsKt.listOf("Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec");

  // kod drzave -> (srpski naziv, engleski naziv)
  public static final Object countryNames = MapsKt.mapOf(
      new Pair<>("RS", new Pair<>("Srbija", "Serbia")),
      new Pair<>("MT", new Pair<>("Malta", "Malta")),
      new Pair<>("IT", new Pair<>("Italija", "Italy")),
      new Pair<>("SI", new Pair<>("Slovenija", "Slovenia")),
      new Pair<>("HR", new Pair<>("Hrvatska", "Croatia")),
      new Pair<>("HU", new Pair<>("Ma\u0111arska", "Hungary")),
      new Pair<>("BA", new Pair<>("Bosna i Hercegovina", "Bosnia and Herzegovina")),
      new Pair<>("ME", new Pair<>("Crna Gora", "Montenegro")),
      new Pair<>("MK", new Pair<>("Severna Makedonija", "North Macedonia")),
      new Pair<>("AL", new Pair<>("Albanija", "Albania")),
      new Pair<>("GR", new Pair<>("Gr\u010dka", "Greece")),
      new Pair<>("BG", new Pair<>("Bugarska", "Bulgaria")),
      new Pair<>("RO", new Pair<>("Rumunija", "Romania")),
      new Pair<>("AT", new Pair<>("Austrija", "Austria")),
      new Pair<>("DE", new Pair<>("Nema\u010dka", "Germany")),
      new Pair<>("CH", new Pair<>("\u0160vajcarska", "Switzerland")),
      new Pair<>("FR", new Pair<>("Francuska", "France")),
      new Pair<>("ES", new Pair<>("\u0160panija", "Spain")),
      new Pair<>("PT", new Pair<>("Portugal", "Portugal")),
      new Pair<>("NL", new Pair<>("Holandija", "Netherlands")),
      new Pair<>("BE", new Pair<>("Belgija", "Belgium")),
      new Pair<>("LU", new Pair<>("Luksemburg", "Luxembourg")),
      new Pair<>("GB", new Pair<>("Velika Britanija", "United Kingdom")),
      new Pair<>("IE", new Pair<>("Irska", "Ireland")),
      new Pair<>("DK", new Pair<>("Danska", "Denmark")),
      new Pair<>("SE", new Pair<>("\u0160vedska", "Sweden")),
      new Pair<>("NO", new Pair<>("Norve\u0161ka", "Norway")),
      new Pair<>("FI", new Pair<>("Finska", "Finland")),
      new Pair<>("PL", new Pair<>("Poljska", "Poland")),
      new Pair<>("CZ", new Pair<>("\u010ce\u0161ka", "Czechia")),
      new Pair<>("SK", new Pair<>("Slova\u010dka", "Slovakia")),
      new Pair<>("UA", new Pair<>("Ukrajina", "Ukraine")),
      new Pair<>("TR", new Pair<>("Turska", "Turkey")),
      new Pair<>("CY", new Pair<>("Kipar", "Cyprus")),
      new Pair<>("XK", new Pair<>("Kosovo", "Kosovo")),
      new Pair<>("MD", new Pair<>("Moldavija", "Moldova")),
      new Pair<>("RU", new Pair<>("Rusija", "Russia")),
      new Pair<>("EG", new Pair<>("Egipat", "Egypt")),
      new Pair<>("TN", new Pair<>("Tunis", "Tunisia")),
      new Pair<>("MA", new Pair<>("Maroko", "Morocco")),
      new Pair<>("AE", new Pair<>("Emirati", "United Arab Emirates")),
      new Pair<>("US", new Pair<>("SAD", "United States")),
      new Pair<>("CA", new Pair<>("Kanada", "Canada")),
      new Pair<>("TH", new Pair<>("Tajland", "Thailand")),
      new Pair<>("LT", new Pair<>("Litvanija", "Lithuania")),
      new Pair<>("LV", new Pair<>("Letonija", "Latvia")),
      new Pair<>("EE", new Pair<>("Estonija", "Estonia")),
      new Pair<>("IS", new Pair<>("Island", "Iceland")),
      new Pair<>("MC", new Pair<>("Monako", "Monaco")),
      new Pair<>("SM", new Pair<>("San Marino", "San Marino")),
      new Pair<>("VA", new Pair<>("Vatikan", "Vatican")),
      new Pair<>("AD", new Pair<>("Andora", "Andorra")),
      new Pair<>("LI", new Pair<>("Lihten\u0161tajn", "Liechtenstein")));

  /**
   * storageRoot is fixed once here. All relative paths, the FIOKA folder and the isSafeChild
   * checks are measured against it.
   */
  public FolderSorter(MainActivity activity) {
    this.activity = activity;
    File externalStorageDirectory = Environment.getExternalStorageDirectory();
    this.storageRoot = externalStorageDirectory;
    this.emptyValue = EmptyList.INSTANCE;
  }

  /**
   * Returns the first four characters of the date as the year, or the translated unknown-year
   * label when there is no date. appendDateSuffix only acts on a four-digit year, so that label
   * leaves the path without a year suffix.
   */
  public static final String getYearFolder(MediaEntry entry, String language) {
    String string = entry.date;
    if (string != null) {
      return StringsKt.take(string, 4); // uzmi prve 4 cifre kao godinu
    }
    return AppUtils.translateLabel("Nepoznata godina", language); // nepoznata godina
  }

  /**
   * Matches the folder name case-insensitively against a few well-known names and returns a
   * Serbian name only when the language is exactly "sr". Any other folder keeps its own name,
   * passed through sanitizeFileName.
   */
  public static final String mapFolderName(File dir, String language) {
    String string = dir.getName(); // ime originalnog foldera
    String lowerCase = string.toLowerCase(Locale.ROOT); // pretvori u mala slova
    switch (lowerCase) {
      case "camera":
        return language.equals("sr") ? "Kamera" : "Camera";
      case "dcim":
        return language.equals("sr") ? "Kamera" : "Camera";
      case "download":
        return language.equals("sr") ? "Preuzeto" : "Downloads";
      case "downloads":
        return language.equals("sr") ? "Preuzeto" : "Downloads";
      case "movies":
        return AppUtils.translateLabel("Video", language); // movies -> Video
      case "pictures":
        return language.equals("sr") ? "Slike" : "Pictures";
    }
    String string2 = dir.getName(); // vrati originalno ime za ostale direktorijume
    return AppUtils.sanitizeFileName(string2);
  }

  // nove putanje premestenih fajlova iz manifesta
  public static final List readMovedFiles(File manifest) {
    List result;
    try {
      // All lines are collected before any of them is parsed, so a read failure part way through
      // reaches the outer catch and returns an empty list.
      ArrayList<String> lines = new ArrayList<>();
      FilesKt.forEachLine(manifest, Charsets.UTF_8, line -> {
        lines.add(line);
        return Unit.INSTANCE;
      });
      ArrayList movedPaths = new ArrayList();
      for (String line : lines) {
        String newPath = null;
        try {
          JSONObject jsonObject = new JSONObject(line);
          // Only records whose status is "moved" contribute their "novo" path. A line that is not
          // valid JSON, or a moved record without "novo", is silently dropped by the empty catch.
          if ("moved".equals(jsonObject.optString("status"))) {
            newPath = jsonObject.getString("novo"); // nova lokacija fajla
          }
        } catch (Exception e) {
        }
        if (newPath != null) {
          movedPaths.add(newPath);
        }
      }
      ArrayList filtered = new ArrayList();
      result = filtered;
      for (Object path : movedPaths) {
        // Of the moved paths, only those that MediaFiles.isMediaFile accepts are returned.
        if (MediaFiles.isMediaFile((String) path)) {
          filtered.add(path);
        }
      }
    } catch (Exception e) {
      // Any failure to read the manifest, including a missing file, gives an empty list instead of
      // an exception.
      result = EmptyList.INSTANCE;
    }
    return result;
  }

  // dopuni poslednji segment putanje godinom, po potrebi sa oznakom foldera ili albuma
  public static void appendDateSuffix(FolderSorter folderSorter, ArrayList arrayList, String year, File folder, String language, String albumName, int flags) {
    // Bit 16 of flags drops albumName, and bit 32 clears videoDate. buildVideoPath passes 16, the
    // screenshot branch passes 32 and keeps its album, and the photo branch passes 48, which does
    // both.
    boolean videoDate;
    String categoryName;
    if ((flags & 16) != 0)
      albumName = null;

    if ((flags & 32) != 0)
      videoDate = false;
    else
      videoDate = true;

    // Does nothing for an empty list or for a year that is not exactly four digits. Otherwise it
    // only rewrites the last segment, or, in one case, appends a segment after it.
    if (!arrayList.isEmpty() && Pattern.compile("^\\d{4}$").matcher(year).matches()) {
      int lastIndex = arrayList.size() - 1;
      String last = (String)arrayList.get(lastIndex);
      String folderName = folder.getName();
      String lowerCaseName = folderName.toLowerCase(Locale.ROOT);
      // The folder tag is dropped only for DCIM or Camera folders when videoDate is false. Camera
      // photos therefore get no tag, while videos from those folders are tagged with the mapped
      // folder name.
      String folderTag =
          !lowerCaseName.equals("dcim") && !lowerCaseName.equals("camera") || videoDate ?
          mapFolderName(folder, language) :
          null; // ne tagiraj kamera folder
      // Adds the word video only for video paths whose folder tag is not already the translated
      // Video label. For example, a Camera folder in sr gives the tag Kamera, and the parts become
      // Kamera and video unless Kamera equals that label.
      List parts = CollectionsKt.listOfNotNull(folderTag, videoDate && !Objects.equals(folderTag, AppUtils.translateLabel("Video", language))
                                                            ? "video"
                                                            : null); // dodaj tag za video u non-camera folderima
      String extraTag = String.join(" ", parts); // spoji delove u string
      // A last segment equal to the translated Po datumu label is replaced by the album name, or
      // the tag, or the mapped folder name, followed by the year. For example, a video in Movies
      // with year Y becomes "<Video label> Y".
      if (last.equals(AppUtils.translateLabel("Po datumu", language))) {
        String datePart = String.join(" ", CollectionsKt.listOf(
                                      albumName != null ? albumName : extraTag.length() == 0 ? mapFolderName(folder, language)
                                                                                              : extraTag, year));
        categoryName = datePart;
      } else if (last.equals(year)) {
          if (albumName != null) {
            arrayList.add(albumName + " " + year);
          }
          categoryName = year;
      } else if (last.contains(year)) {
          categoryName=last;
      } else {
          // Otherwise the album, the old segment, a non-empty tag and the year are joined with
          // spaces, dropping nulls and empty strings. For example, a location and tag Pictures
          // with year Y give "<location> Pictures Y".
          ArrayList validParts = new ArrayList();
          for (Object next : CollectionsKt.listOf(albumName, last, extraTag.length() != 0 ? extraTag : null, year)) {
            if (next != null){
                validParts.add(next);
            }
          }
        ArrayList nonEmptyParts = new ArrayList();
        for (Object next : validParts) {
          if (((String) next).length() > 0){
            nonEmptyParts.add(next);
          }
        }
        categoryName = String.join(" ", nonEmptyParts);
      }
      arrayList.set(lastIndex, categoryName);
    }
  }

  // fotografijama iz kamere bez albuma dodeli album najblizih datiranih fotografija
  public final int assignEstimatedDates(ArrayList list) {
    // Collects photo and video entries that have both an album and a date, to serve as anchors.
    // Undated camera photos without an album are then placed between the anchors in time. The
    // method returns how many entries received a guessed album.
    ArrayList dated = new ArrayList();
    for (Object obj : list) {
      MediaEntry entry = (MediaEntry) obj;
      if (!"foto".equals(entry.kind) && !"video".equals(entry.kind) || entry.album == null || entry.date == null){
        continue;
      }
      dated.add(entry);
    }

    ArrayList albumTimes = new ArrayList(CollectionsKt.collectionSizeOrDefault(dated, 10));

    for (Object obj : dated) {
      MediaEntry entry = (MediaEntry) obj;
      String item = entry.date;
      Long dateSeconds = AppUtils.parseDateToSeconds(item);
      String item2 = entry.album;
      albumTimes.add(new Pair(dateSeconds, item2));
    } // fotografije sa datumom i albumom, sortirane hronoloski

    // The pairs of seconds and album are sorted with SortComparator(14), and the binary search
    // below requires this order to be ascending by time. With no anchors, nothing can be guessed,
    // so the method returns 0.
    List sortedAlbums = CollectionsKt.sortedWith(albumTimes, new SortComparator(14));
    if (sortedAlbums.isEmpty()) {
      return 0;
    }
    ArrayList times = new ArrayList(CollectionsKt.collectionSizeOrDefault(sortedAlbums, 10));

    for (Object item3 : sortedAlbums) times.add(Long.valueOf(((Number) ((Pair) item3).getFirst()).longValue())); // izdvoji vremenske pecate

    int count = 0;

    for (Object obj : list) {
      MediaEntry entryM = (MediaEntry) obj;
      String item4 = entryM.date;
      // Only photo and video entries with a date but no album of their own are candidates. Of
      // these, only those whose relativePath ends in "/Kamera" are handled.
      if ((!"foto".equals(entryM.kind) && !"video".equals(entryM.kind)) || entryM.album != null || item4 == null) {
        continue;
      }
      String relativePath = entryM.relativePath;

      if (relativePath.endsWith("/Kamera")) {
        long seconds = AppUtils.parseDateToSeconds(item4);
        // A parsed time of zero skips the entry, so nothing is guessed for it.
        if (seconds != 0L) {
          Long target = seconds;
          int high = times.size();
          int size = times.size();
          if (high < 0) {
            throw new IllegalArgumentException("fromIndex (0) is greater than toIndex (" + high + ").");
          }
          if (high > size) {
            throw new IndexOutOfBoundsException("toIndex (" + high + ") is greater than size (" + size + ").");
          }
          high--;
          // binarna pretraga mesta datuma u sortiranoj listi vremena
          int low = 0;
          int index;
          // A binary search for the target time. When there is no exact match it leaves
          // -(insertion point + 1). For example, with times 100, 200, 300 and a target of 250 it
          // leaves -3, which becomes insertion point 2.
          while (true) {
            if (low > high) {
              index = -(low + 1);
              break;
            }
            index = (low + high) >>> 1;
            int cmp = AppUtils.compareNullable((Long) times.get(index), target);
            if (cmp < 0) {
              low = index + 1;
              continue;
            }
            if (cmp <= 0) {
              break;
            }
            high = index - 1;
          }
          if (index < 0) {
            index = -index - 1;
          }

          // previous is the anchor just before the insertion point and next is the one at it.
          // After an exact match, next is the matching anchor itself, at a distance of zero.
          Pair previous = null;
          if (index > 0) {
            previous = (Pair) sortedAlbums.get(index - 1); // prethodni album
          }

          Pair next = null;
          if (index < sortedAlbums.size()) {
            next = (Pair) sortedAlbums.get(index); // sledeci album
          }

          String album = null;
          // When both neighbours share an album and each lies within 259200 seconds, which is
          // three days, the photo takes that album. For example, it lies two days after one anchor
          // and one day before the other.
          if (previous != null && next != null && Objects.equals(previous.getSecond(), next.getSecond()) && seconds - ((Number) previous.getFirst()).longValue() <= 259200L && ((Number) next.getFirst()).longValue() - seconds <= 259200L) {
            album = (String) previous.getSecond();
          } else {
            Pair before = previous != null ? new Pair(seconds - ((Number) previous.getFirst()).longValue(), previous.getSecond()) : null;
            Pair after = next != null ? new Pair(((Number) next.getFirst()).longValue() - seconds, next.getSecond()) : null;

            // Otherwise the two distances are sorted with SortComparator(15), and the first pair's
            // album is used only if its distance is at most 43200 seconds. Otherwise no album is
            // assigned.
            List it = CollectionsKt.sortedWith(CollectionsKt.listOfNotNull(before, after), new SortComparator(15));
            if (!it.isEmpty() && ((Number) ((Pair) it.get(0)).getFirst()).longValue() <= 43200L) {
              album = (String) ((Pair) it.get(0)).getSecond();
            }
          }

          if (album != null) {
            // The guess is keyed by File and marked with the " (pretpostavljeno)" suffix.
            // assignAlbumNames and getDate strip that suffix again before using the name as an
            // album key.
            suggestedNames.put(entryM.file, album.concat(" (pretpostavljeno)")); // dodeli ime albuma
            count++;
          }
        }
      }
    }

    return count;
  }

  /**
   * Appends one or two segments to list. An album, either the entry's own or a guessed one, gives
   * an optional country folder followed by the translated album. With no album, a known location
   * gives the country and then a combined country, month and year folder. With neither, it appends
   * the Po datumu label.
   */
  public final void addDateFolders(MediaEntry entry, String language, ArrayList list) {
    String resolvedAlbum = entry.album;
    if (resolvedAlbum == null) {
      resolvedAlbum = (String) this.suggestedNames.get(entry.file);
    }
    String entryDate = entry.date;

    String zemlja = AppUtils.translateName(getDate(entry), language);

    String countryFolder = null;
    if (zemlja != null) {
      countryFolder = AppUtils.sanitizeFileName(zemlja); // folder za drzavu
    }

    if (resolvedAlbum != null) {
     if (countryFolder != null)
      list.add(countryFolder);

      // The album name goes through translateLabel before sanitizing, so a guessed name with its
      // suffix is translated as a whole.
      list.add( AppUtils.sanitizeFileName( AppUtils.translateLabel(resolvedAlbum, language)) ); // sanitize album name
      return;
    }
    // Reached only when there is no album, which makes the location and the date the folder
    // content.
    if (countryFolder != null) {
      list.add(countryFolder);
      // plus mesec/godina ako postoje
      Integer month = null;
      if (entryDate != null) {
        // Requires a date of at least seven characters in the form yyyy-MM-dd. Characters 5 and 6
        // are the month text, so 06 parses to 6.
        String monthText = entryDate.substring(5, 7);
        int length = monthText.length();
        // An integer parse that gives up on empty text, a lone sign, any non-digit or overflow,
        // leaving month null. It accumulates negatively so the full int range can be checked, then
        // flips the sign at the end.
        parse:
        if (length != 0) {
          int start = 0;
          boolean negative = false;
          int limit = -Integer.MAX_VALUE;
          char first = monthText.charAt(0);
          if (first < '0') {
            if (length == 1) {
              break parse;
            }
            start = 1;
            if (first == '-') {
              negative = true;
              limit = Integer.MIN_VALUE;
            } else if (first != '+') {
              break parse;
            }
          }
          int limitForMaxRadix = -59652323;
          int limitBeforeMul = limitForMaxRadix;
          int result = 0;
          for (int i = start; i < length; i++) {
            int digit = Character.digit((int) monthText.charAt(i), 10);
            if (digit < 0) {
              break parse;
            }
            if (result < limitBeforeMul) {
              if (limitBeforeMul != limitForMaxRadix) {
                break parse;
              }
              limitBeforeMul = limit / 10;
              if (result < limitBeforeMul) {
                break parse;
              }
            }
            result *= 10;
            if (result < limit + digit) {
              break parse;
            }
            result -= digit;
          }
          month = negative ? result : -result;
        }
      }

      String monthName = null;
      if (month != null && month >= 1 && month <= 12) {
        List names = language.equals("sr") ? monthNamesSr : monthNamesEn;
        // Only months 1 to 12 map to a name, through index month - 1; for example 6 gives "jun" or
        // "Jun". Any other month, such as 00, names none.
        monthName = (String) names.get(month.intValue() - 1); // ime meseca
      }
      // Joins the parts that are not null with spaces. For example, a country folder, month 6 in
      // sr and year Y give "<country> jun Y", which is then sanitized.
      List location = CollectionsKt.listOfNotNull(countryFolder, monthName, entryDate != null ? StringsKt.take(entryDate, 4) : null);
      String locationTimeFolder = String.join(" ", location);
      list.add(AppUtils.sanitizeFileName(locationTimeFolder)); // folder za drzavu i vreme
      return;
    }
    // Reached when there is neither an album nor a location, so the translated Po datumu label
    // becomes the last segment. appendDateSuffix later rewrites it.
    list.add(AppUtils.translateLabel("Po datumu", language)); // fallback
  }

  /**
   * Finds files that already sit on the device but lie in a generic or dated folder, and returns
   * planned moves for them. Duplicates beyond the first, files already listed in state.entries,
   * reports, companion files, system and messenger folders, meaningfully named folders and project
   * folders are all skipped.
   */
  public final SizeTotal findMisplacedFiles(DuplicateScanState state, FileScanner skener) {
    ArrayList entries = state.logList;
    String jezik;
    try {
      // The folder language comes from a string resource. If that lookup throws,
      // AppUtils.defaultLanguage is used instead.
      jezik = this.activity.getString(R.string.jezik_foldera); // uzmi jezik foldera (sr/en)
    } catch (Exception e) {
      jezik = AppUtils.defaultLanguage();
    }

    // These maps are refilled below, so stale guesses from an earlier run cannot leak into this
    // plan.
    suggestedNames.clear(); // ocisti rezultate prethodnog rada
    folderNames.clear();
    flaggedFiles.clear();

    mappedNames.clear();

    // The album-to-location map is filled before estimation, because assignAlbumNames and getDate
    // look locations up through it.
    for (Object obj : entries) {
      MediaEntry entry = (MediaEntry) obj;
      String album = entry.album;
      if (album != null) {
        String location = entry.locationName;
        if (location != null){
          mappedNames.put(album, location);
        }
      }
    }

    // The order matters. assignEstimatedDates fills suggestedNames, which assignAlbumNames then
    // reads to group undated camera photos with their guessed albums.
    assignEstimatedDates(entries);
    assignAlbumNames(entries, jezik); // popuni estimirane albume

    HashSet excluded = new HashSet();
    // Each duplicate or rejected group keeps its first file eligible. Every later file in the
    // group is excluded by absolute path.
    List groups = CollectionsKt.plus((Collection) state.duplicateGroups, (Iterable) state.rejectedFiles);
    for (Object group : groups) {
      for (File file : (List<File>) CollectionsKt.drop((List) group, 1)){
        excluded.add(file.getAbsolutePath());
      }
    }

    ArrayList fileList = new ArrayList(CollectionsKt.collectionSizeOrDefault(state.entries, 10));
    for (Object obj : state.entries) fileList.add(((File) obj).getAbsolutePath());

    // Absolute paths from state.entries are held in a set, and an entry whose file appears there
    // is not planned.
    HashSet fso = CollectionsKt.toHashSet(fileList);

    ArrayList rezultat = new ArrayList();

    outer:
    for (Object obj : entries) {
      MediaEntry entry = (MediaEntry) obj;
      File file2 = entry.file;
      if (excluded.contains(file2.getAbsolutePath()) || fso.contains(file2.getAbsolutePath())){
        continue;
      }
      String name = file2.getName();
      if (name.startsWith("FIOKA_IZVESTAJ")) {
        continue; // izvestaji aplikacije se ne premestaju
      }

      String nazivFajla = file2.getName();
      List rules = SidecarFinder.rules;
      // A file whose name matches a rule marked non-primary counts as a companion. It is moved
      // with its main file through relatedFiles, never on its own.
      if (rules == null || !rules.isEmpty()) {
        for (Object ruleObj : rules) {
          SidecarRule rule = (SidecarRule) ruleObj;
          if (!rule.primary) {
            Matcher matcher = rule.pattern.toPattern().matcher(nazivFajla);
            // prateci fajl ide uz svoj glavni fajl
            if (matcher.matches()) {
              continue outer;
            }
          }
        }
      }

      String absolutePath = file2.getAbsolutePath();
      File root = this.storageRoot;

      // The path relative to the root. Its first segment is the whole relative path when there is
      // no slash.
      String relativePath = StringsKt.removePrefix(absolutePath, root.getAbsolutePath() + "/");
      String korijen = StringsKt.substringBefore(relativePath, '/', relativePath); // first-level folder
      // Top-level folders named Android (in any case) or FIOKA are never touched.
      if (korijen.equalsIgnoreCase("Android") || korijen.equals("FIOKA")) {
        continue; // ignorisi Android i FIOKA folder
      }

      String korijenFoldera = korijen.toLowerCase(Locale.ROOT);

      if (messengerNames.contains(korijenFoldera)) {
        continue;
      }

      // trazi osnovni folder: standardni folder ili genericki folder unutar standardnog
      File baseFolder = file2.getParentFile();
      // Walks up from the file's folder to the nearest common folder. A generic folder whose
      // parent is common, such as Camera inside DCIM, resolves to that parent. For example,
      // Pictures/Holiday/a.jpg resolves to Pictures.
      while (true) {
        if (baseFolder != null && baseFolder.getAbsolutePath().length() > root.getAbsolutePath().length()) {
          String osnovna = baseFolder.getName().toLowerCase(Locale.ROOT);
          if (commonFolderNames.contains(osnovna)) {
            break;
          }
          if (genericFolderNames.contains(osnovna)) {
            File parent = baseFolder.getParentFile();
            if (parent != null && commonFolderNames.contains(parent.getName().toLowerCase(Locale.ROOT))) {
              baseFolder = parent;
              break;
            }
          }
          baseFolder = baseFolder.getParentFile();
        } else {
          // inace prvi segment putanje ispod korena
          List segments = StringsKt.split(StringsKt.removePrefix(file2.getAbsolutePath(), root.getAbsolutePath() + "/"), new char[]{'/'}, false, 0);
          if (segments.size() > 1) {
            baseFolder = new File(root, (String) segments.get(0));
          } else {
            baseFolder = null;
          }
          break;
        }
      }

      if (baseFolder == null) {
        continue;
      }

      File baseParent = baseFolder.getParentFile();
      // A file that sits directly in a first-level folder with an uncommon name, such as
      // Holiday/a.jpg, stays where it is.
      if (Objects.equals(baseParent != null ? baseParent.getAbsolutePath() : null, root.getAbsolutePath())) {
        String baseName = baseFolder.getName().toLowerCase(Locale.ROOT);
        if (!commonFolderNames.contains(baseName)) {
          File fileParent = file2.getParentFile();
          if (Objects.equals(fileParent != null ? fileParent.getAbsolutePath() : null, baseFolder.getAbsolutePath())) {
            continue; // preskoci fajlove direktno u first-level folderu
          }
        }
      }

      // A null path means buildPath does not move this kind. A path equal to the current location
      // means the file is already in place.
      String baza = buildPath(entry, baseFolder, jezik); // izracunaj odredisni path
      if (baza == null || Objects.equals(new File(baseFolder, baza).getAbsolutePath(), file2.getAbsolutePath())) {
        continue;
      }

      File bazaBaza = file2.getParentFile();
      if (bazaBaza == null) {
        continue;
      }
      // When the file is in a subfolder of the base, it moves only if that subfolder is generic,
      // named after a messenger, an IMG_ or 100 camera pattern, or screenshots, or looks like a
      // date.
      if (!Objects.equals(bazaBaza.getAbsolutePath(), baseFolder.getAbsolutePath())) {
        String baza2 = bazaBaza.getName().toLowerCase(Locale.ROOT);
        if (!genericFolderNames.contains(baza2) && !baza2.startsWith("whatsapp") && !baza2.startsWith("telegram") && !baza2.startsWith("viber") && !baza2.startsWith("img_") && !baza2.startsWith("100") && !baza2.startsWith("screenshot")) {
          // Matches a year with up to two extra two-digit parts joined by a dash, an underscore or
          // a dot, for example 2000, 2000-01 or 2000_01_02.
          Pattern pattern = Pattern.compile("^\\d{4}([-_.]\\d{2}){0,2}$");
          if (!pattern.matcher(baza2).matches()) {
            continue; // folder sa smislenim imenom ostaje kako jeste
          }
        }
      }

      File projectCheck = file2.getParentFile();
      if (projectCheck == null) {
        projectCheck = baseFolder;
      }
      // A project folder, checked on the file's own folder or on the base folder when there is no
      // parent, keeps all its files.
      if (FileScanner.isProjectFolder(projectCheck)) {
        continue;
      }

      // Companion files found during the scan travel with the plan entry. When there are none, an
      // empty list is used.
      List related = (List) state.relatedFiles.get(file2.getAbsolutePath());
      rezultat.add(new PlannedMove(entry, baseFolder, baza,
          related == null ? EmptyList.INSTANCE : related));
    }
    return new SizeTotal(rezultat);
  }

  /**
   * Plans destinations for files in state.unmatchedFiles. Estimation runs over both the logged and
   * the unmatched entries, so anchors from either set can serve the other, but only unmatched
   * files are planned.
   */
  public final SizeTotal buildPlan(DuplicateScanState state) {
    ArrayList nepristupacni = state.unmatchedFiles;
    String jezik;
    try {
      jezik = this.activity.getString(R.string.jezik_foldera); // uzmi jezik za nazive foldera
    } catch (Exception e) {
      jezik = AppUtils.defaultLanguage();
    }

    String jezikZaSortiranjeFoldera = jezik;

    this.suggestedNames.clear(); // ocisti rezultate prethodnog rada
    folderNames.clear();
    flaggedFiles.clear();

    mappedNames.clear();
    ArrayList logList = state.logList;
    // Works on a copy of logList so that the unmatched entries can be appended without changing
    // the state's own list.
    ArrayList allEntries = new ArrayList(logList);
    allEntries.addAll(nepristupacni);
    for (Object obj : allEntries) {
      MediaEntry entry = (MediaEntry) obj;
      String albumEntry = entry.album;
      if (albumEntry != null) {
        String lokacijaPodatka = entry.locationName;
        if (lokacijaPodatka != null){
        mappedNames.put(albumEntry,lokacijaPodatka);
        }
      }
    }

    assignEstimatedDates(allEntries);
    assignAlbumNames(allEntries, jezikZaSortiranjeFoldera);

    ArrayList plan = new ArrayList(); // kreiraj prazan plan prenosa

    for (Object obj : nepristupacni) {
      MediaEntry entryName = (MediaEntry) obj;
      String root = entryName.rootName;
      // Unmatched files are placed under DCIM when their root name is exactly DCIM, and under
      // Pictures otherwise.
      String folderName = "DCIM";
      if (!Objects.equals(root, "DCIM")) {
        folderName = "Pictures";
      }
      File file = new File(this.storageRoot, folderName);

      // When buildPath gives null, as for programs or, outside date mode, documents, the file is
      // left out of the plan.
      String bazaOdreduka = buildPath(entryName, file, jezikZaSortiranjeFoldera); // izracunaj odredisni path
      if (bazaOdreduka == null) {
        continue;
      }
      plan.add(new PlannedMove(entryName, file, bazaOdreduka, EmptyList.INSTANCE));
    }

    return new SizeTotal(plan);
  }

  // premesta prateće fajlove uz glavni fajl; vraca broj fajlova koji nisu premesteni
  public final int moveFiles(File manifest, File fajl, File bazaFile, List files, HashSet reserved) throws JSONException {
    // Takes the suffix that naming added to the main file, such as the _1 in IMG_1_1 for the main
    // file IMG_1, so companions get the same suffix. When the destination name does not start with
    // the original one, the suffix is empty.
    String bazaBaze = FilesKt.getNameWithoutExtension(bazaFile);
    String sufiks;
    if (bazaBaze.startsWith(FilesKt.getNameWithoutExtension(fajl))) {
      sufiks = StringsKt.removePrefix(bazaBaze, FilesKt.getNameWithoutExtension(fajl));
    } else {
      sufiks = "";
    }
    int notMoved = 0;

    for (File old : (List<File>) files) {
      String extension;
      // A companion with no extension keeps none; otherwise the dot is restored before the
      // extension.
      if (FilesKt.getExtension(old).length() == 0){
        extension = "";
      } else{
        extension = ".".concat(FilesKt.getExtension(old));
      }
      String name = FilesKt.getNameWithoutExtension(old).concat(sufiks);
      // The manifest record names the original and intended paths, the size, the modification time
      // and the main file. A status is added just before each line is written.
      JSONObject jsonObjectPut = new JSONObject()
          .put("orig", old.getAbsolutePath())
          .put("novo", new File(bazaFile.getParentFile(), name + extension).getAbsolutePath())
          .put("size", old.length())
          .put("mtime", old.lastModified())
          .put("uz", fajl.getAbsolutePath());
      try {
        // Only an existing regular file that FileUtils.isSafeChild accepts under storageRoot is
        // moved. Anything else is logged as skipped_changed and counted as not moved.
        if (old.isFile() && FileUtils.isSafeChild(storageRoot, old)) {
          NumberedFileNamer nameGenerator = new NumberedFileNamer(bazaFile, name, extension, 1);
          PathSetFilter path = new PathSetFilter(reserved, 1);
          // createUniqueFile draws candidate names from NumberedFileNamer, checks them against
          // reserved, and receives the manifest and record through MoveAction. A null result falls
          // through to the failed status.
          File newF = FileUtils.createUniqueFile(nameGenerator, path, new MoveAction(manifest, jsonObjectPut, 3));

          if (newF != null) {
            String path2 = newF.getAbsolutePath();
            String pathName = path2.toLowerCase(Locale.ROOT);
            // The chosen path is added to reserved in lower case even if the move then fails, so
            // later calls that share this set are handed the same path.
            reserved.add(pathName);
          }
          // On success, both the old and the new path are queued in MediaFiles.pendingPaths, and
          // the loop continues without counting the file.
          if (newF != null && FileUtils.moveIfEmpty(old, newF)) {
            String obj = jsonObjectPut.put("status", "moved").toString();
            // The file has moved, so a manifest write error still leaves it counted moved.
            try {
              FileUtils.appendLine(manifest, obj, false);
            } catch (Exception ignored) {
            }
            String[] copied = {old.getAbsolutePath(), newF.getAbsolutePath()};
            String[] copy = Arrays.copyOf(copied, 2);
            MediaFiles.pendingPaths.addAll(CollectionsKt.listOf(copy));
            continue;
          }
          // A failed move is logged as failed. An exception here or in the skipped branch is
          // swallowed, and the file still counts as not moved.
          String obj2 = jsonObjectPut.put("status", "failed").toString();
          FileUtils.appendLine(manifest, obj2, false);
        } else {
          String obj3 = jsonObjectPut.put("status", "skipped_changed").toString();
          FileUtils.appendLine(manifest, obj3, false);
        }
      } catch (Exception e) {
      }
      notMoved++;
    }
    return notMoved;
  }

  // dani koji ne pripadaju najcescem albumu grupisu se u periode (razmak do 3 dana);
  // period sa bar 5 fajlova dobija zajednicki naziv foldera
  public final int assignAlbumNames(ArrayList entries, String jezik) {
    // The try block only exists to pass checked exceptions from SimpleDateFormat.parse on through
    // rethrow without declaring them.
    try {
      HashMap byDate = new HashMap();
      // Builds a map from each day, taken as the first ten characters of the date, to pairs of
      // album and entry. Only dated photos and videos that have an album or a guessed album are
      // included.
      for (Object obj : entries) {
        MediaEntry entry = (MediaEntry) obj;
        if (!"foto".equals(entry.kind) && !"video".equals(entry.kind)){
          continue;
        }
        String album = entry.album;
        if (album == null) {
          album = (String) this.suggestedNames.get(entry.file);
        }

        // The guess suffix is stripped so that a guessed album counts together with the real album
        // of the same name.
        String albumKey = album != null ? StringsKt.removeSuffix(album, " (pretpostavljeno)") : null;
        if (albumKey == null){
          continue;
        }
        String it = entry.date;
        if (it != null) {
          String key = StringsKt.take(it, 10);
          Object list = byDate.get(key);

          if (list == null) {
            list = new ArrayList();
            byDate.put(key, list);
          }

          ((List) list).add(new Pair(albumKey, entry));
        }
      }

      // With no dated albums there is nothing to group, so the method returns 0.
      if (byDate.isEmpty()) {
        return 0;
      }

      LinkedHashMap najboljiPoDatumu = new LinkedHashMap(MapsKt.mapCapacity(byDate.size()));
      for (Object obj : byDate.entrySet()) {
        Map.Entry entry = (Map.Entry) obj;
        Object datum = entry.getKey();
        Iterable entrys = (Iterable) entry.getValue();

        // najcesci album tog dana
        Iterator iterator = AppUtils.groupCounts(new MappedIterable(entrys, 1)).entrySet().iterator();
        // Picks the album with the highest count for this day. Only a strictly larger count
        // replaces the current best, so on a tie the first album that groupCounts yields wins.
        // Each day's list is non-empty, so a best album always exists here.
        Object najboljiUnos;
        if (!iterator.hasNext()) {
          najboljiUnos = null;
        } else {
          najboljiUnos = iterator.next();
          if (iterator.hasNext()) {
            int max = ((Number) ((Map.Entry) najboljiUnos).getValue()).intValue();
            do {
              Object le = iterator.next();
              int leValue = ((Number) ((Map.Entry) le).getValue()).intValue();
              if (max < leValue) {
                najboljiUnos = le;
                max = leValue;
              }
            } while (iterator.hasNext());
          }
        }
        najboljiPoDatumu.put(datum, (String) ((Map.Entry) najboljiUnos).getKey());
      }

      // album koji je najcesci po broju dana
      Iterator iterator = AppUtils.groupCounts(new MappedIterable(najboljiPoDatumu.values(), 0)).entrySet().iterator();
      // Finds the album that wins on the most days, the dominant one, using the same rule where
      // only a strictly larger count replaces the current best.
      Object vrhunskiAlbum;
      if (!iterator.hasNext()) {
        vrhunskiAlbum = null;
      } else {
        vrhunskiAlbum = iterator.next();
        if (iterator.hasNext()) {
          int maxValue2 = ((Number) ((Map.Entry) vrhunskiAlbum).getValue()).intValue();
          do {
            Object le2 = iterator.next();
            int leValue2 = ((Number) ((Map.Entry) le2).getValue()).intValue();
            if (maxValue2 < leValue2) {
              vrhunskiAlbum = le2;
              maxValue2 = leValue2;
            }
          } while (iterator.hasNext());
        }
      }
      String albumVrhunski = (String) ((Map.Entry) vrhunskiAlbum).getKey();

      // Keeps only the days whose best album differs from the dominant one. These days are grouped
      // into periods below.
      LinkedHashMap otherDays = new LinkedHashMap();
      for (Object obj : najboljiPoDatumu.entrySet()) {
        Map.Entry entry = (Map.Entry) obj;
        if (!Objects.equals(entry.getValue(), albumVrhunski)) {
          otherDays.put(entry.getKey(), entry.getValue());
        }
      }

      List dateList = CollectionsKt.sorted(otherDays.keySet());
      DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

      ArrayList nedelje = new ArrayList();
      ArrayList trenutnaNedelja = new ArrayList();

      // Walks the sorted days and starts a new period when a day lies more than three whole days
      // after the previous day kept. For example, days 1, 3 and 10 of a month form the periods 1
      // and 3, then 10.
      for (String datum : (List<String>) dateList) {
        if (!trenutnaNedelja.isEmpty()) {
          Date a = sdf.parse(datum);
          long prviDan = a.getTime() / 86400000L;

          if (trenutnaNedelja.isEmpty()) {
            throw new NoSuchElementException("List is empty.");
          }
          Date b = sdf.parse((String) trenutnaNedelja.get(trenutnaNedelja.size() - 1));
          long poslednjiDan = b.getTime() / 86400000L;

          if (prviDan - poslednjiDan > 3L) {
            nedelje.add(trenutnaNedelja);
            trenutnaNedelja = new ArrayList();
          }
        }

        trenutnaNedelja.add(datum);
      }
      if (!trenutnaNedelja.isEmpty()) {
        nedelje.add(trenutnaNedelja);
      }

      int brojal = 0;
      for (Object obj : nedelje) {
        List dates = (List) obj;
        ArrayList entriess = new ArrayList();
        for (Object d : dates) {
          Iterable vrednostNedelje = (Iterable) byDate.get((String) d);
          if (vrednostNedelje instanceof Collection) {
            entriess.addAll((Collection) vrednostNedelje);
          } else {
            for (Object item : vrednostNedelje) {
              entriess.add(item);
            }
          }
        }

        // Periods with fewer than five files in total are not named.
        if (entriess.size() < 5){
          continue;
        }

        // The most frequent album within the period is counted through CompatHolder(17), and ties
        // again go to the first one yielded.
        Iterator iterator2 = AppUtils.groupCounts(new CompatHolder(17, entriess)).entrySet().iterator();
        Object vrhunskiAlbum2;
        if (!iterator2.hasNext()) {
          vrhunskiAlbum2 = null;
        } else {
          vrhunskiAlbum2 = iterator2.next();
          if (iterator2.hasNext()) {
            int maxValue3 = ((Number) ((Map.Entry) vrhunskiAlbum2).getValue()).intValue();
            do {
              Object le3 = iterator2.next();
              int leValue3 = ((Number) ((Map.Entry) le3).getValue()).intValue();
              if (maxValue3 < leValue3) {
                maxValue3 = leValue3;
                vrhunskiAlbum2 = le3;
              }
            } while (iterator2.hasNext());
          }
        }
        String najcesciAlbum = (String) ((Map.Entry) vrhunskiAlbum2).getKey();

        String prviDatum = (String) dates.get(0);
        // The month and year come from the first day in the period, and the month indexes the
        // month names at mesec - 1.
        int mesec = Integer.parseInt(prviDatum.substring(5, 7));
        String godina = prviDatum.substring(0, 4);
        ArrayList folderi = new ArrayList();
        for (Object mapEntry : entriess) {
          String it2 = (String) mappedNames.get(((Pair) mapEntry).getFirst());
          if (it2 != null) {
            folderi.add(it2);
          }
        }
        List jedinstveniFolderi = CollectionsKt.toList(new LinkedHashSet(folderi));
        String otherName = (String) mappedNames.get(albumVrhunski);
        // When every album in the period maps to one single location, different from the dominant
        // album's location, that translated location replaces the album in the folder name.
        if (jedinstveniFolderi.size() == 1 && !Objects.equals(jedinstveniFolderi.get(0), otherName)) {
          String item = AppUtils.translateName((String) jedinstveniFolderi.get(0), jezik);
          if (item != null) {
            najcesciAlbum = item;
          }
        }
        // The name is built from the album or location, the month name and the year, then
        // sanitized, for example "<album> jun Y" in sr.
        String sanitizedName = AppUtils.sanitizeFileName(najcesciAlbum + " " + (jezik.equals("sr") ? monthNamesSr : monthNamesEn).get(mesec - 1) + " " + godina);

        ArrayList albums = new ArrayList(CollectionsKt.collectionSizeOrDefault(entriess, 10));
        for (Object mapEntry2 : entriess) {
          albums.add((String) ((Pair) mapEntry2).getFirst());
        }

        // True when the period mixes more than one distinct album. The same flag is stored for
        // every file in the period.
        boolean jemozemnuSrediti = CollectionsKt.toList(new LinkedHashSet(albums)).size() > 1;

        for (Object bucket : entriess) {
          MediaEntry entry2 = (MediaEntry) ((Pair) bucket).getSecond();
          folderNames.put(entry2.file, sanitizedName);
          Boolean flagged = jemozemnuSrediti;
          flaggedFiles.put(entry2.file, flagged);
        }

        // The return value counts the named periods, not the files.
        brojal++;
      }

      return brojal;
    } catch (Throwable thrown) {
      // Any Throwable, including ParseException from the date parsing, is thrown again unchanged
      // through rethrow.
      throw rethrow(thrown);
    }
  }

  /**
   * Builds the path for a video: a category segment, the year, a location or date segment, a
   * suffix from appendDateSuffix, then the file name. For example, a video in Movies with no
   * location and date mode off gives "Y/<Video label> Y/<name>".
   */
  public final String buildVideoPath(MediaEntry entry, File dir, String language) {
    String str = dir.getName();
    String lowerCase = str.toLowerCase(Locale.ROOT);
    ArrayList arrayList = new ArrayList();
    // Videos already under Video/WhatsApp, or of kind whatsapp, are filed under WhatsApp, and all
    // others under Video.
    String str2 = !entry.relativePath.startsWith("Video/WhatsApp") && !"whatsapp".equals(entry.kind) ? "Video" : "WhatsApp";

    // kategorija kojoj odredisni folder vec pripada
    String it = (String) ((Map) folderCategories).get(lowerCase);
    // The category segment is left out when the destination folder already belongs to that
    // category, when it is DCIM, or when it is a messenger app folder.
    if (!Objects.equals(it, str2) && (!Objects.equals(it, "Fotografije") ||
                                          !(lowerCase.equals("dcim")))
        && !appNames.contains(lowerCase)) {
      arrayList.add(AppUtils.translateLabel(str2, language));
    }
    arrayList.add(getYearFolder(entry, language));
    // Without date mode, the segment is the translated location or the Po datumu label. With date
    // mode, addDateFolders may add one or two segments.
    if (!useDates) {
      String t = AppUtils.translateName(getDate(entry), language);
      arrayList.add(t != null ? AppUtils.sanitizeFileName(t) : AppUtils.translateLabel("Po datumu", language));
    } else {
      addDateFolders(entry, language, arrayList);
    }
    // Flag 16 drops the album, so the suffix is built from the folder tag and the year only.
    appendDateSuffix(this, arrayList, getYearFolder(entry, language), dir, language, null, 16);
    arrayList.add(entry.file.getName());
    return String.join("/", arrayList);
  }

  // relativna odredisna putanja fajla unutar foldera dir, ili null ako se fajl ne premesta
  public final String buildPath(MediaEntry entry, File dir, String language) {
    // Returns a slash-joined path relative to dir that ends in the file name, or null when this
    // kind is not moved. folderCategories gives the category that dir already stands for.
    String firstb = dir.getName();
    String lowerCase = firstb.toLowerCase(Locale.ROOT);
    String album = (String) ((Map) folderCategories).get(lowerCase);
    ArrayList arrayList = new ArrayList();
    String kind = entry.kind;

    switch (kind) {
      case "screenshot": {
        // The Screenshots label is added for every destination except a folder whose category is
        // already Screenshotovi.
        if (!Objects.equals(album, "Screenshotovi") && !lowerCase.equals("pictures") && !lowerCase.equals("dcim")) {
          arrayList.add(AppUtils.translateLabel("Screenshotovi", language));
        } else if (lowerCase.equals("pictures") || lowerCase.equals("dcim")) {
          arrayList.add(AppUtils.translateLabel("Screenshotovi", language));
        }

        arrayList.add(getYearFolder(entry, language)); // dodaj folder za godinu

        // Takes the part of the relativePath after its first slash, which is empty when there is
        // no slash. In date mode it becomes an extra segment unless it starts with nepoznata.
        String relativeFolderName = StringsKt.substringAfter(entry.relativePath, '/', "");

        if (useDates && relativeFolderName.length() > 0 && !relativeFolderName.startsWith("nepoznata")) {
          arrayList.add(AppUtils.sanitizeFileName(relativeFolderName)); // dodaj relativno ime foldera ako je smisleno
        }

        // Flag 32 keeps the Slike ekrana or Screenshots album name and turns off video tagging, so
        // the suffix joins the album name and the year.
        appendDateSuffix(this, arrayList, getYearFolder(entry, language), dir, language, language.equals("sr") ? "Slike ekrana" : "Screenshots", 32);
        arrayList.add(entry.file.getName());
        return String.join("/", arrayList);
      }
      case "program":
        return null; // programi se ne premestaju automatski
      case "video":
        return buildVideoPath(entry, dir, language);
      case "audio":
      case "dokument": {
        // Audio and documents are only sorted in date mode; otherwise they get no destination.
        if (!useDates) return null;
        if ("audio".equals(entry.kind)) {
          if (!Objects.equals(album, "Audio")) {
            arrayList.add(AppUtils.translateLabel("Audio", language));
          }
          // Audio goes under the translated part of its relativePath after the first slash,
          // falling back to Muzika when there is no slash.
          arrayList.add(AppUtils.translateLabel(StringsKt.substringAfter(entry.relativePath, '/', "Muzika"), language));
        } else {
          String nazivFajla;
          if (!Objects.equals(album, "Dokumenti")) {
            arrayList.add(AppUtils.translateLabel("Dokumenti", language));
          }

          // Document subfolders come from FileScanner.categoryOf. Downloaded images and videos
          // that are classed as documents fall into Dokumenti razno.
          FileScanner scanner = new FileScanner(activity);
          String str3 = scanner.categoryOf(entry.file.getName(), entry.kind);
          if (Objects.equals(str3, "Slike skinute") || Objects.equals(str3, "Video skinuti")) {
            nazivFajla = "Dokumenti razno";
          } else {
            nazivFajla = str3;
          }
          arrayList.add(AppUtils.translateLabel(nazivFajla, language));
        }
        arrayList.add(entry.file.getName());
        return String.join("/", arrayList);
      }
      case "foto":
      case "whatsapp": {
        // Photos from WhatsApp paths, or of kind whatsapp, are filed under WhatsApp, and all
        // others under Fotografije.
        String str = !entry.relativePath.startsWith("Fotografije/WhatsApp") &&
                      !entry.relativePath.startsWith("Video/WhatsApp") &&
                     !"whatsapp".equals(entry.kind)
                         ? "Fotografije"
                         : "WhatsApp";

        // A photo entry whose relativePath starts with Video/ is routed through buildVideoPath.
        if (entry.relativePath.startsWith("Video/")) {
          return buildVideoPath(entry, dir, language); // foto u Video folderu - redirect
        }

        if (!Objects.equals(album, str)) {
          // The category is skipped when both the folder's category and the file's category are
          // media categories, for example a WhatsApp photo planned into DCIM, or when the folder
          // is a messenger app folder.
          if ((!mediaCategoryNames.contains(album) || !mediaCategoryNames.contains(str)) && !appNames.contains(lowerCase)) {
            arrayList.add(AppUtils.translateLabel(str, language));
          }
        }

        arrayList.add(getYearFolder(entry, language));
        if (!useDates) {
          String translatedCountry = AppUtils.translateName(getDate(entry), language);
          arrayList.add(translatedCountry != null ? AppUtils.sanitizeFileName(translatedCountry) : AppUtils.translateLabel("Po datumu", language));
        } else {
          addDateFolders(entry, language, arrayList);
        }

        // Flag 48 both drops the album and turns off video tagging, so the suffix holds the folder
        // tag, which is absent for DCIM and Camera, and the year.
        appendDateSuffix(this, arrayList, getYearFolder(entry, language), dir, language, null, 48);
        arrayList.add(entry.file.getName());
        return String.join("/", arrayList);
      }
      default: {
        String name = entry.file.getName();
        String extension = StringsKt.substringAfterLast(name, '.', "").toLowerCase(Locale.ROOT);

        // Outside date mode, every other kind gets no destination.
        if (!useDates) {
          AppUtils.setOf(new String[]{"html", "htm", "json", "xml", "js", "py", "css", "svg",
                             "cjs", "exe", "msi", "dll", "bat", "sh"}).contains(extension);
          return null;
        }

        // Archives go under Arhive, web, code and program files are not moved, and everything else
        // goes under Nejasno.
        if (AppUtils.setOf(new String[]{"zip", "rar", "7z", "gz", "tar"}).contains(extension)) {
          arrayList.add(AppUtils.translateLabel("Arhive", language));
        } else {
          // web, kod i programi se ne premestaju
          if (AppUtils.setOf(new String[]{"html", "htm", "json", "xml", "js", "py", "css", "svg",
                             "cjs", "exe", "msi", "dll", "bat", "sh"}).contains(extension)) {
            return null;
          }
          arrayList.add(AppUtils.translateLabel("Nejasno", language));
        }

        arrayList.add(entry.file.getName());
        return String.join("/", arrayList);
      }
    }
  }

  // ucitaj ranija sredjivanja iz FIOKA/_Sredi
  public final ArrayList<FileGroup> sessions() {
    // Returns one FileGroup per batch folder in FIOKA/_Sredi that contains a manifest.jsonl.
    // Folders without a manifest are skipped, and a missing _Sredi folder gives an empty list.
    ArrayList result = new ArrayList();

    File root = this.storageRoot;
    File fiokaFolder = new File(root, "FIOKA");
    File[] batchFolders = new File(fiokaFolder, "_Sredi").listFiles();
    if (batchFolders != null) {
      ArrayList dirs = new ArrayList();
      for (File folder : batchFolders) {
        if (folder.isDirectory()) {
          dirs.add(folder);
        }
      }

      // Batch folders are processed in the order given by SortComparator(18).
      for (File dir : (List<File>) CollectionsKt.sortedWith(dirs, new SortComparator(18))) {
        File manifest = new File(dir, "manifest.jsonl");
        if (!manifest.exists()){
          continue;
        }

        LinkedHashMap moves = new LinkedHashMap();
        HashMap movedFolders = new HashMap();
        ArrayList folders = new ArrayList();
        // ManifestLineReader fills the moves by original path, the list of origin folders, and
        // movedFolders for each line of the manifest.
        ManifestLineReader reader = new ManifestLineReader(folders, moves, dir, movedFolders);
        FilesKt.forEachLine(manifest, Charsets.UTF_8, reader);
        for (Object obj : moves.values()) {
          FileMove fileMove = (FileMove) obj;
          String origPath = fileMove.origPath;
          // Each move's status is recomputed by FileUtils.resolveStatus from its paths, its size
          // and the folder entry recorded for its original path.
          fileMove.status = FileUtils.resolveStatus(fileMove.status, origPath, fileMove.newPath, fileMove.size, (String) movedFolders.get(origPath));
        }

        String name = dir.getName();
        long time;
        try {
          DateFormat format = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US);
          String dirName = dir.getName();
          // The batch time is parsed from the folder name after its first underscore, in the form
          // yyyyMMdd_HHmmss. If that fails, the folder's modification time is used.
          Date createdAtDate = format.parse(StringsKt.substringAfter(dirName, '_', dirName));
          time = createdAtDate.getTime();
        } catch (Exception e) {
          time = dir.lastModified(); // fallback - vreme izmene foldera
        }

        List moveList = CollectionsKt.toList(moves.values());
        FileGroup batch = new FileGroup(dir, name, time, moveList);
        // Empty origin folders are removed only when no move in the batch is unresolved, in the
        // order given by SortComparator(19).
        if (batch.countUnresolved() == 0) {
          // ukloni prazne foldere
          for (File originDir : (List<File>) CollectionsKt.sortedWith(folders, new SortComparator(19))) {
            // A folder is deleted only if isSafeChild accepts it under the root, it is a
            // directory, and it lists no entries.
            if (FileUtils.isSafeChild(root, originDir) && originDir.isDirectory()) {
              String[] list = originDir.list();
              if (list != null && list.length == 0) {
                originDir.delete();
              }
            }
          }
        }
        result.add(batch);
      }
    }
    return result;
  }

  // naziv lokacije fajla, ili lokacija njegovog (pretpostavljenog) albuma
  public final String getDate(MediaEntry entry) {
    // Despite its name, this returns a location name rather than a date. It is the entry's own
    // location, or else the location mapped from its album or guessed album with the suffix
    // stripped, and null when none is known.
    String location = entry.locationName;
    if (location == null) {
      String albumName = entry.album;
      if (albumName == null) {
        albumName = (String) this.suggestedNames.get(entry.file);
      }
      String albumKey = albumName != null ? StringsKt.removeSuffix(albumName, " (pretpostavljeno)") : null;
      return albumKey != null ? (String) this.mappedNames.get(albumKey) : null;
    }
    return location;
  }

  // baca proveren izuzetak bez deklaracije
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
    // The cast to the inferred type parameter is unchecked, so the original Throwable escapes as
    // it is. The declared RuntimeException return only lets callers write throw rethrow(...).
    throw (T) thrown;
  }
}
