/*
 * Checks sorting. The first test drives it through the UI: a scan, the sort card, the plan screen,
 * confirming with the licence flag set, the done screen, and back to the summary with a refreshed
 * scan. The second calls MainActivity.sredi directly to compare planned targets with and without
 * dates, including the date folders for a placed photo and the plan for a trash file. The static
 * helpers read screen rows, the one run manifest under FIOKA/_Sredi and the moves of a plan;
 * PhoneTrashTest uses them too.
 */
package com.garrimex.fiokalite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.LinearLayout;
import android.widget.TextView;

import app.backup.MediaEntry;
import app.backup.PlannedMove;
import app.backup.SizeTotal;

import com.garrimex.fioka.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class SortingTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** The text of every line in the rows of a list screen. */
    static String rows(MainActivity activity, int id) {
        // One line per LinearLayout child, taken from its first child's text; other children are
        // skipped.
        StringBuilder out = new StringBuilder();
        LinearLayout layout = (LinearLayout) activity.findView(id);
        for (int i = 0; i < layout.getChildCount(); i++) {
            if (layout.getChildAt(i) instanceof LinearLayout) {
                out.append(((TextView) ((LinearLayout) layout.getChildAt(i)).getChildAt(0)).getText()).append('\n');
            }
        }
        return out.toString();
    }

    /** The manifest of the one sorting run under FIOKA/_Sredi. */
    static String manifest(File root) throws Exception {
        // Only entries named sredi_ count, and exactly one is expected, so each storage root may
        // be sorted only once per test.
        File[] runs = new File(root, "FIOKA/_Sredi").listFiles((dir, name) -> name.startsWith("sredi_"));
        assertEquals(1, runs.length);
        return AppHarness.manifest(runs[0]);
    }

    static boolean moved(String manifest, File from, File to) {
        for (String line : manifest.split("\n")) {
            // The manifest escapes '/' as "\/", so paths are escaped the same way before matching;
            // for example /tmp/s/a.jpg is sought as "\/tmp\/s\/a.jpg". A line must be "moved" and
            // carry both the orig and the novo path.
            if (line.contains("\"status\":\"moved\"") && line.contains("\"orig\":\"" + from.getAbsolutePath().replace("/", "\\/") + "\"")
                    && line.contains("\"novo\":\"" + to.getAbsolutePath().replace("/", "\\/") + "\"")) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void sortingMovesGenericFolderPhotosWithSidecar() throws Exception {
        File root = tmp.newFolder("storage");
        AppHarness.useStorage(root);
        File photo = AppHarness.write(root, "DCIM/Camera/New folder/IMG_20210704_120000.jpg", new byte[]{1, 2, 3}, 0);
        File xmp = AppHarness.write(root, "DCIM/Camera/New folder/IMG_20210704_120000.xmp", new byte[]{9}, 0);
        File photo2 = AppHarness.write(root, "DCIM/Camera/New folder/IMG_20210705_120000.jpg", new byte[]{4, 5, 6, 7}, 0);
        MainActivity activity = AppHarness.startScanned();
        // Kept so the end of the test can check that a new scan replaced it.
        app.backup.DuplicateScanState first = MainActivity.currentReport;
        AppHarness.click(activity, R.id.btnSredi);
        assertEquals(3, activity.flip.getDisplayedChild());
        // The card's text is read only once the card is fully opaque.
        AppHarness.waitUntil(() -> activity.findView(R.id.cardSlozi).getAlpha() == 1.0f);
        // Two files and 8 bytes: the photos' 3 + 4 bytes plus the 1-byte sidecar, which adds bytes
        // but is not counted as a file.
        assertEquals(activity.getString(R.string.s4_slozi, activity.formatFileCount(2), activity.formatBytes(8)), AppHarness.text(activity, R.id.txtSlozi));
        AppHarness.click(activity, R.id.cardSlozi);
        assertEquals(5, activity.flip.getDisplayedChild());
        assertEquals(activity.getString(R.string.s7_sredi, activity.formatFileCount(2)), AppHarness.text(activity, R.id.txtFinal));
        assertTrue(AppHarness.text(activity, R.id.txtFinal2).contains(activity.folderLabel("DCIM")));

        // Dates are on (refreshLicense), a DCIM photo without album or place goes to year/"Kamera year".
        activity.licensed = true;
        AppHarness.click(activity, R.id.btnPotvrdi);
        AppHarness.waitIdle(activity);
        String folder = activity.getString(R.string.jezik_foldera).equals("sr") ? "2021/Kamera 2021" : "2021/Camera 2021";
        File target = new File(root, "DCIM/" + folder + "/IMG_20210704_120000.jpg");
        File target2 = new File(root, "DCIM/" + folder + "/IMG_20210705_120000.jpg");
        File xmpTarget = new File(root, "DCIM/" + folder + "/IMG_20210704_120000.xmp");
        assertTrue(target.isFile() && target2.isFile() && xmpTarget.isFile());
        String manifest = manifest(root);
        assertTrue(moved(manifest, photo, target) && moved(manifest, photo2, target2) && moved(manifest, xmp, xmpTarget));
        // The emptied source folder is removed after the moves.
        assertFalse(new File(root, "DCIM/Camera/New folder").exists());
        assertEquals(9, activity.flip.getDisplayedChild());
        assertEquals(activity.getString(R.string.gotovo_naslov, activity.formatFileCount(2)), AppHarness.text(activity, R.id.txtGotovo1));
        assertTrue(rows(activity, R.id.rowsGotovo).contains(activity.folderLabel("DCIM/" + folder)));
        // Two photos moved (the sidecar is no media file); Robolectric's MediaStore indexes none of them.
        assertEquals(activity.getString(R.string.gotovo_galerija_ceka, "0", "2"), AppHarness.text(activity, R.id.txtGotovoGal));

        AppHarness.click(activity, R.id.btnGotovoOk);
        assertEquals(2, activity.flip.getDisplayedChild());
        // Compared by identity: returning from the done screen must set a new scan that already
        // knows the moved file at its new path.
        assertTrue(MainActivity.currentReport != first && MainActivity.currentReport.relatedFiles.containsKey(target.getAbsolutePath()));
    }

    /** Source -> target, both relative to the storage root, of each planned move. */
    static Map<String, String> targets(File root, SizeTotal plan) {
        Map<String, String> out = new HashMap<>();
        // Adds one to drop the separator too, so for root /tmp/s the path /tmp/s/Music/a.mp3
        // becomes Music/a.mp3.
        int cut = root.getAbsolutePath().length() + 1;
        // Each item of plan.groups is a PlannedMove; its target is its folder joined with its
        // name.
        for (Object group : plan.groups) {
            PlannedMove move = (PlannedMove) group;
            out.put(move.entry.file.getAbsolutePath().substring(cut), new File(move.folder, move.name).getAbsolutePath().substring(cut));
        }
        return out;
    }

    @Test
    public void targetsByKindWithAndWithoutDates() throws Exception {
        File root = tmp.newFolder("storage");
        AppHarness.useStorage(root);
        String[] files = {"Pictures/Screenshots/Screenshot_20210705-120000.png", "DCIM/Camera/VID_20210704_130000.mp4",
                "Pictures/New folder/VID-20210704-WA0002.mp4", "Pictures/New folder/IMG-20210704-WA0001.jpg", "Music/old/song.mp3",
                ".Trash/VID_20210802_120000.mp4"};
        for (int i = 0; i < files.length; i++) {
            AppHarness.write(root, files[i], new byte[i + 1], 0);
        }
        MainActivity activity = AppHarness.startScanned();
        // The expected targets below use English folder names.
        assertEquals("en", activity.getString(R.string.jezik_foldera));
        app.backup.DuplicateScanState scan = MainActivity.currentReport;
        Map<String, String> dated = targets(root, activity.sredi.findMisplacedFiles(scan, activity.skener));
        // A screenshot of no known app gets no app level; a camera video is tagged; a WhatsApp video gets its level,
        // a WhatsApp photo in Pictures none; audio moves only with dates.
        assertEquals("Pictures/Screenshots/2021/Screenshots 2021/Screenshot_20210705-120000.png", dated.get(files[0]));
        assertEquals("DCIM/2021/Camera video 2021/VID_20210704_130000.mp4", dated.get(files[1]));
        assertEquals("Pictures/WhatsApp/2021/Pictures video 2021/VID-20210704-WA0002.mp4", dated.get(files[2]));
        assertEquals("Pictures/2021/Pictures 2021/IMG-20210704-WA0001.jpg", dated.get(files[3]));
        assertEquals("Music/Music/song.mp3", dated.get(files[4]));
        // A placed photo whose date has month 00 gets country and year, with no month name.
        ArrayList<String> levels = new ArrayList<>();
        activity.sredi.addDateFolders(new MediaEntry(new File(root, "DCIM/a.jpg"), "foto", "DCIM/a.jpg", 1, 0, "2021-00-04 12:00", null, "RS", "DCIM"), "en", levels);
        assertEquals(Arrays.asList("Serbia", "Serbia 2021"), levels);
        // With dates off, the plan is rebuilt from the same scan; four moves remain.
        activity.sredi.useDates = false;
        Map<String, String> plain = targets(root, activity.sredi.findMisplacedFiles(scan, activity.skener));
        assertEquals(4, plain.size());
        // The screenshot's target is the same with dates off as with them on.
        assertEquals(dated.get(files[0]), plain.get(files[0]));
        // The phone's trash outside DCIM goes back under Pictures.
        assertEquals("Pictures/Videos/2021/Pictures video 2021/VID_20210802_120000.mp4", targets(root, activity.sredi.buildPlan(scan)).get(files[5]));
    }
}
