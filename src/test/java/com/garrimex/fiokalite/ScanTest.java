/*
 * Checks scanning at two levels. Through MainActivity it checks the full scan's summary tiles,
 * rows, trash alert and the report written to Download, and a scan stopped early. Calling
 * FileScanner.scan() directly on the application context, it checks duplicate grouping, category
 * paths, and how trash and skipped folders are counted. Every test first points storage at a fresh
 * temporary folder through AppHarness.useStorage, and file times are set relative to now using
 * DAY.
 */
package com.garrimex.fiokalite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import app.backup.DuplicateScanState;
import app.backup.FileScanner;
import app.backup.MediaEntry;

import com.garrimex.fioka.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ScanTest {
    /**
     * Milliseconds in one day, used to set file modification times relative to now.
     */
    static final long DAY = 86_400_000L;

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void scanEndsOnSummary() throws Exception {
        File root = tmp.newFolder("storage");
        AppHarness.useStorage(root);
        long now = System.currentTimeMillis();
        // A photo with EXIF date and GPS (Beograd), one with neither; two identical songs; two
        // documents, one of them old in Download; a photo in the gallery's hidden trash.
        AppHarness.photo(root, "DCIM/Camera/beograd.jpg", 49_996, "2021:07:04 13:05:00", "44/1,49/1,0/1", "20/1,27/1,0/1");
        AppHarness.write(root, "DCIM/Camera/slika.jpg", AppHarness.jpeg(49_996), now - DAY);
        AppHarness.write(root, "Music/pesma.mp3", new byte[600_000], now - 2 * DAY);
        AppHarness.write(root, "Music/stare/pesma.mp3", new byte[600_000], now - DAY);
        AppHarness.write(root, "Documents/izvod_banka.pdf", new byte[100_000], 0);
        AppHarness.write(root, "Download/knjiga.pdf", new byte[200_000], now - 200 * DAY);
        // The trash photo is not among the six counted files; its 39,996 bytes show as the 40 KB
        // in the trash alert.
        AppHarness.write(root, "DCIM/.trashed/stara.jpg", AppHarness.jpeg(39_996), 0);
        MainActivity activity = AppHarness.start().get();

        AppHarness.click(activity, R.id.btnStart);
        AppHarness.waitIdle(activity);

        assertEquals(2, activity.flip.getDisplayedChild());
        // Six files: two photos, two songs and two documents; the trash photo is excluded. The
        // total is 100 KB + 300 KB + 1.2 MB = 1.6 MB.
        assertEquals("6", AppHarness.text(activity, R.id.tileN));
        // Sizes use 1000-based units: each 600,000-byte song shows as 600 KB.
        assertEquals("1.6 MB", AppHarness.text(activity, R.id.tileGB));
        // Only beograd.jpg has GPS, hence one place with one photo; the duplicate row counts the
        // one redundant song copy; and knjiga.pdf, 200 days old, shows as "up to 7 mo.".
        assertEquals(Arrays.asList("Photos = 2 · 100 KB", "Documents = 2 · 300 KB", "Audio = 2 · 1.2 MB",
                        "Places from photos = places: 1 · photos: 1", "Duplicates = 1 file · 600 KB",
                        "Downloads (Download) = 1 file · up to 7 mo."),
                AppHarness.rows(activity, R.id.rowsBox));
        assertTrue(AppHarness.shown(activity, R.id.alertKorpa));
        assertEquals("The phone's trash takes up 40 KB", AppHarness.text(activity, R.id.txtKorpa1));
        assertEquals(activity.getString(R.string.s3_korpa3, "1 file"), AppHarness.text(activity, R.id.txtKorpa2));
        assertEquals(activity.getString(R.string.s3_oset, 1), AppHarness.text(activity, R.id.txtOset1));
        // Enabled after a scan that ran to the end; stopEndsScanEarly expects it disabled.
        assertTrue(activity.findView(R.id.btnSredi).isEnabled());

        // The report file is read as UTF-8 and must match the in-memory report exactly.
        String report = new String(Files.readAllBytes(new File(root, "Download/FIOKA_IZVESTAJ.txt").toPath()), "UTF-8");
        assertEquals(MainActivity.reportKey, report);
        assertTrue(report, report.startsWith("FIOKA report 1.0\n(overview - nothing was changed, moved or sent)\n"));
        assertTrue(report, report.contains("Files: 6 (1.6 MB)\n"));
        // The EXIF date 2021:07:04 appears as a one-day ISO range for the Beograd place.
        assertTrue(report, report.contains("  Beograd (RS): 1, 2021-07-04 - 2021-07-04\n"));
        assertTrue(report, report.contains("  pesma.mp3: 2 copies, each 600 KB\n"));
    }

    @Test
    public void stopEndsScanEarly() throws Exception {
        File root = tmp.newFolder("storage");
        AppHarness.useStorage(root);
        AppHarness.photo(root, "DCIM/Camera/beograd.jpg", 0, null, "44/1,49/1,0/1", "20/1,27/1,0/1");
        AppHarness.write(root, "Music/a.mp3", new byte[10], 0);
        AppHarness.write(root, "Music/b.mp3", new byte[10], 0);
        MainActivity activity = AppHarness.start().get();
        // The scan blocks on the place list (a synchronized lazy) at the GPS photo until the stop
        // is pressed, so it cannot end before; the identical pair is checked for the stop later.
        synchronized (activity.skener.cityIndex) {
            AppHarness.click(activity, R.id.btnStart);
            // While the scan is held on the lock, the activity shows screen 1.
            assertEquals(1, activity.flip.getDisplayedChild());
            AppHarness.click(activity, R.id.btnStop);
            // The phase text changes as soon as stop is pressed, while the scan is still blocked.
            assertEquals(activity.getString(R.string.prekidam), AppHarness.text(activity, R.id.txtFaza));
        }
        // The monitor is released at the end of the block, and only then can the scan go on and
        // finish.
        AppHarness.waitIdle(activity);

        assertEquals(2, activity.flip.getDisplayedChild());
        // A stopped scan puts s3_prekinuto as the first summary row, disables sorting and notes
        // the stop in the report.
        assertEquals(activity.getString(R.string.s3_prekinuto), AppHarness.rows(activity, R.id.rowsBox).get(0));
        assertFalse(activity.findView(R.id.btnSredi).isEnabled());
        assertTrue(MainActivity.reportKey.contains("The overview was stopped before the end"));
    }

    @Test
    public void duplicatesAreSameBytesOutsideAndroid() throws Exception {
        File root = tmp.newFolder("storage");
        AppHarness.useStorage(root);
        long now = System.currentTimeMillis();
        // a.bin and c.bin have the same size but different bytes, so only the two a.bin copies are
        // grouped; the two empty files form no group.
        File newer = AppHarness.write(root, "Documents/a.bin", "0123456789".getBytes(), now - DAY);
        File older = AppHarness.write(root, "Pictures/a.bin", "0123456789".getBytes(), now - 9 * DAY);
        AppHarness.write(root, "Documents/c.bin", "abcdefghij".getBytes(), 0);
        AppHarness.write(root, "Documents/e1.txt", new byte[0], 0);
        AppHarness.write(root, "Documents/e2.txt", new byte[0], 0);
        // Every copy but the kept one lies under Android: not offered, whichever is older.
        File kept = AppHarness.write(root, "Music/x.mp3", new byte[20], now);
        AppHarness.write(root, "Android/media/x.mp3", new byte[20], now - 9 * DAY);

        DuplicateScanState scan = new FileScanner(RuntimeEnvironment.getApplication()).scan();

        // The group lists the older copy (9 days) before the newer one (1 day).
        assertEquals(Arrays.asList(Arrays.asList(older, newer)), scan.duplicateGroups);
        assertEquals(1, scan.rejectedFiles.size());
        // Each rejected entry is a list whose first item is the copy outside Android, the one
        // kept.
        assertEquals(kept, ((List) scan.rejectedFiles.get(0)).get(0));
        assertEquals(1, scan.countDuplicates());
        // One redundant 10-byte copy; the rejected pair adds nothing to the count or the bytes.
        assertEquals(10, scan.totalDuplicateBytes());
        assertTrue(scan.compared);
    }

    @Test
    public void categoriesFollowNamesAndFolders() throws Exception {
        File root = tmp.newFolder("storage");
        AppHarness.useStorage(root);
        // Each case is a source path under storage and the category/subfolder path expected for
        // it; "spinner.txt" must not be filed with PIN.txt, so matching does not fire on a word
        // inside another word.
        String[][] cases = {
                {"DCIM/Camera/IMG_20230102_101112.jpg", "Fotografije/Kamera"},
                {"Pictures/Putovanje/more.png", "Fotografije/Ostalo"},
                {"Pictures/Screenshots/Screenshot_20240101-101010_com.android.chrome.png", "Screenshotovi/Chrome"},
                {"WhatsApp/Media/WhatsApp Images/IMG-20230101-WA0001.jpg", "Fotografije/WhatsApp"},
                {"Download/slika.png", "Dokumenti/Slike skinute"},
                {"Download/app.apk", "Programi/Android"},
                {"Documents/moja_lozinka.txt", "Dokumenti/LOZINKE I PRISTUP - OPREZ"},
                {"Documents/PIN.txt", "Dokumenti/LOZINKE I PRISTUP - OPREZ"},
                {"Documents/spinner.txt", "Dokumenti/Dokumenti razno"},
                {"Documents/Račun za struju.pdf", "Dokumenti/Racuni i izvodi"},
                {"Documents/ugovor.docx", "Dokumenti/Ugovori i zvanicno"},
                {"Recordings/poziv.m4a", "Audio/Snimci"},
                {"Music/pesma.mp3", "Audio/Muzika"},
                {"Movies/screen-2023.mp4", "Video/Snimak ekrana"},
                {"DCIM/Camera/VID_1.mp4", "Video/Kamera"},
                {"Projekat/package.json", "Ostalo/Web i kod"},
                {"Projekat/src/app.js", "Ostalo/Web i kod"},
        };
        for (int i = 0; i < cases.length; i++) {
            // Sizes 1, 2, 3 … keep every file's bytes distinct, so no case turns into a duplicate.
            AppHarness.write(root, cases[i][0], new byte[i + 1], 0);
        }

        DuplicateScanState scan = new FileScanner(RuntimeEnvironment.getApplication()).scan();

        Map<String, MediaEntry> entries = new HashMap<>();
        // Keyed by file name, which is unique across the cases, so each case finds its own entry.
        for (Object entry : scan.logList) {
            entries.put(((MediaEntry) entry).file.getName(), (MediaEntry) entry);
        }
        for (String[] c : cases) {
            // The source path is the message, so a failure names the case.
            assertEquals(c[0], c[1], entries.get(new File(c[0]).getName()).relativePath);
        }
        assertEquals(cases.length, scan.fileCount);
        // The date comes from the name IMG_20230102_101112, shown to the minute, without seconds.
        assertEquals("2023-01-02 10:11", entries.get("IMG_20230102_101112.jpg").date);
        // The album comes from the parent folder under Pictures.
        assertEquals("Putovanje", entries.get("more.png").album);
        assertEquals(3, scan.sensitiveFiles.size());
        assertEquals(2, scan.excludedFiles.size());
    }

    @Test
    public void trashIsCountedApartAndSkippedFoldersAreLeftOut() throws Exception {
        File root = tmp.newFolder("storage");
        AppHarness.useStorage(root);
        AppHarness.write(root, ".Trash-1000/files/a.jpg", new byte[100], 0);
        AppHarness.write(root, ".Trash-1000/info/a.jpg.trashinfo", new byte[10], 0);
        AppHarness.write(root, "Recycle Bin/b.txt", new byte[20], 0);
        AppHarness.write(root, "Recycle Bin/sub/c.mp4", new byte[300], 0);
        // "Trashy" is not taken for a trash folder: d.txt is the one counted file.
        AppHarness.write(root, "Trashy/d.txt", new byte[1], 0);
        AppHarness.write(root, "DCIM/.thumbnails/t.jpg", new byte[5], 0);
        AppHarness.write(root, "DCIM/thumbnails/t2.jpg", new byte[5], 0);
        // Thumbnail folders, FIOKA/_Korpa, a numbered copy of the report and a hidden file are
        // neither counted as files nor as trash.
        AppHarness.write(root, "FIOKA/_Korpa/x.jpg", new byte[5], 0);
        AppHarness.write(root, "Download/FIOKA_IZVESTAJ (2).txt", new byte[5], 0);
        AppHarness.write(root, "Documents/.skriveno.txt", new byte[5], 0);

        DuplicateScanState scan = new FileScanner(RuntimeEnvironment.getApplication()).scan();

        assertEquals(1, scan.fileCount);
        // Trash holds four files: 100 + 10 + 20 + 300 = 430 bytes, in two batches, one per trash
        // folder.
        assertEquals(4, scan.basketCount);
        assertEquals(430, scan.basketBytes);
        assertEquals(2, scan.basketBatches.size());
        assertEquals(2, scan.unmatchedFiles.size());
    }
}
