/*
 * Robolectric tests that move files with the app, undo the move from the basket screen, then check
 * files, modification times and manifest records. restoreNewest is shared by the duplicate and
 * sort flows. It expects the summary (flip child 2), opens the basket (child 6) and presses the
 * first restore button. It then expects an empty basket showing the one-file report.
 */
package com.garrimex.fiokalite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garrimex.fioka.R;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class BasketTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** Opens the basket from the summary, presses the newest item's button and checks the list is then empty. */
    static void restoreNewest(MainActivity activity) throws Exception {
        assertEquals(2, activity.flip.getDisplayedChild());
        AppHarness.click(activity, R.id.btnKorpa);
        assertEquals(6, activity.flip.getDisplayedChild());
        LinearLayout rows = (LinearLayout) activity.findView(R.id.rowsKorpa);
        Button vrati = null;
        // Walking backwards and overwriting leaves the lowest-index Button, the first row of the
        // newest-first list.
        for (int i = rows.getChildCount() - 1; i >= 0; i--) {
            if (rows.getChildAt(i) instanceof Button) {
                vrati = (Button) rows.getChildAt(i);
            }
        }
        // Expects a batch of exactly 1 file. With no Button, vrati stays null and the test stops
        // with an exception.
        assertEquals(activity.getString(R.string.vrati, activity.formatFileCount(1)), vrati.getText().toString());
        vrati.performClick();
        // Waits for the restore thread; RestoreRunnable clears busy only after the report is
        // stored.
        AppHarness.waitIdle(activity);
        assertEquals(6, activity.flip.getDisplayedChild());
        String shown = "";
        for (int i = 0; i < rows.getChildCount(); i++) {
            View child = rows.getChildAt(i);
            // Every remaining child must be text, so no batch is left to restore.
            assertFalse(child instanceof Button);
            shown += ((TextView) child).getText() + "\n";
        }
        assertTrue(shown, shown.contains(activity.getString(R.string.s8_prazno)));
        assertTrue(shown, shown.contains(activity.getString(R.string.vraceno, activity.formatFileCount(1))));
    }

    @Test
    public void restoresMovedDuplicate() throws Exception {
        File root = tmp.newFolder("storage");
        AppHarness.useStorage(root);
        byte[] data = {5, 6, 7, 8};
        // The Download copy, with the later time, is the one that ends up moved, as the next
        // assertions show.
        AppHarness.write(root, "Music/pesma.mp3", data, 1_600_000_000_000L);
        File copy = AppHarness.write(root, "Download/pesma.mp3", data, 1_650_000_000_000L);
        MainActivity activity = DuplicatesTest.reachConfirm();
        File batch = DuplicatesTest.moveDuplicates(root, activity);
        assertFalse(copy.exists());
        restoreNewest(activity);
        assertTrue(copy.isFile());
        // The restored copy keeps its modification time from before the move, not the time of the
        // restore.
        assertEquals(1_650_000_000_000L, copy.lastModified());
        assertTrue(AppHarness.manifest(batch).contains("\"status\":\"restored\""));
        // Restoring also removes the emptied subfolder inside the batch.
        assertFalse(new File(batch, "Download").exists());
    }

    /** When the original path was taken meanwhile, the copy comes back beside it and the newcomer stays. */
    @Test
    public void restoreBesideTakenName() throws Exception {
        File root = tmp.newFolder("storage");
        AppHarness.useStorage(root);
        byte[] data = {5, 6, 7, 8};
        AppHarness.write(root, "Music/pesma.mp3", data, 1_600_000_000_000L);
        AppHarness.write(root, "Download/pesma.mp3", data, 1_650_000_000_000L);
        MainActivity activity = DuplicatesTest.reachConfirm();
        DuplicatesTest.moveDuplicates(root, activity);
        // Written after the move with 1 byte, so the original path is taken when the restore runs.
        File newcomer = AppHarness.write(root, "Download/pesma.mp3", new byte[]{9}, 0);
        restoreNewest(activity);
        assertEquals(1, newcomer.length());
        // The returned 4-byte copy gets " (vraceno)" before its extension.
        assertEquals(4, new File(root, "Download/pesma (vraceno).mp3").length());
    }

    @Test
    public void restoresSortBatch() throws Exception {
        File root = tmp.newFolder("storage");
        AppHarness.useStorage(root);
        File photo = AppHarness.write(root, "DCIM/Camera/New folder/IMG_20210704_120000.jpg", new byte[]{1, 2, 3}, 0);
        MainActivity activity = AppHarness.startScanned();
        AppHarness.click(activity, R.id.btnSredi);
        // waitIdle returns quickly when nothing is busy, so this loop of at most 500 passes is
        // what waits for the plan to appear as pendingAction.
        for (int i = 0; i < 500 && activity.pendingAction == null; i++) {
            AppHarness.waitIdle(activity);
        }
        AppHarness.click(activity, R.id.cardSlozi);
        assertEquals(5, activity.flip.getDisplayedChild());
        // Set directly, because LicenseStore never yields a valid licence.
        activity.licensed = true;
        AppHarness.click(activity, R.id.btnPotvrdi);
        AppHarness.waitIdle(activity);
        assertFalse(photo.exists());
        AppHarness.click(activity, R.id.btnGotovoOk);
        AppHarness.waitIdle(activity);
        restoreNewest(activity);
        assertTrue(photo.isFile());
        // listFiles()[0] takes the only batch under FIOKA/_Sredi.
        String manifest = AppHarness.manifest(new File(root, "FIOKA/_Sredi").listFiles()[0]);
        assertTrue(manifest.contains("\"status\":\"restored\""));
        assertTrue(manifest.contains("\"status\":\"dir\""));
        for (String line : manifest.split("\n")) {
            JSONObject record = new JSONObject(line);
            // Each "dir" record names, in "novo", a folder that the sort created; after the
            // restore none of them may remain.
            if (record.getString("status").equals("dir")) {
                assertFalse(line, new File(record.getString("novo")).exists());
            }
        }
    }
}
