/*
 * Robolectric tests of the duplicates flow: scan, pick the duplicates card, tick the confirmation
 * box, then press btnPotvrdi with or without a licence. BasketTest reuses reachConfirm and
 * moveDuplicates, so their screen numbers and the single dup_ batch they expect hold for both
 * classes. Each test writes equal files with chosen times and folders. It then checks which files
 * stay, which land in FIOKA/_Korpa and what the batch's manifest.jsonl records.
 */
package com.garrimex.fiokalite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.widget.CheckBox;

import com.garrimex.fioka.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class DuplicatesTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** Scans, walks screens 4 and 5 to btnPotvrdi; returns the activity on screen 5. */
    static MainActivity reachConfirm() throws Exception {
        MainActivity activity = AppHarness.startScanned();
        AppHarness.click(activity, R.id.btnSredi);
        AppHarness.click(activity, R.id.cardDup);
        assertEquals(4, activity.flip.getDisplayedChild());
        // btnNastavi stays disabled until ck6 is ticked, and both states are checked.
        assertFalse(((CheckBox) activity.findView(R.id.ck6)).isChecked());
        assertFalse(activity.findView(R.id.btnNastavi).isEnabled());
        AppHarness.click(activity, R.id.ck6);
        assertTrue(activity.findView(R.id.btnNastavi).isEnabled());
        AppHarness.click(activity, R.id.btnNastavi);
        assertEquals(5, activity.flip.getDisplayedChild());
        return activity;
    }

    /** Moves the copies through the app as a licensed user would; returns the moved copy's batch folder. */
    static File moveDuplicates(File root, MainActivity activity) throws Exception {
        // Set directly, because LicenseStore never grants a licence. Without it, the press opens
        // the licence dialog instead.
        activity.licensed = true;
        AppHarness.click(activity, R.id.btnPotvrdi);
        AppHarness.waitIdle(activity);
        // Only folders starting with dup_ count. Exactly one batch must result, even when no copy
        // was moved.
        File[] batches = new File(root, "FIOKA/_Korpa").listFiles((dir, name) -> name.startsWith("dup_"));
        assertEquals(1, batches.length);
        return batches[0];
    }

    @Test
    public void licensedMoveTakesCopiesToBasket() throws Exception {
        File root = tmp.newFolder("storage");
        AppHarness.useStorage(root);
        byte[] data = "isti sadrzaj".getBytes(StandardCharsets.UTF_8);
        File original = AppHarness.write(root, "Documents/racun.pdf", data, 1_600_000_000_000L);
        File copy = AppHarness.write(root, "Documents/stari/racun.pdf", data, 1_650_000_000_000L);
        // Same content under Android/media. It is counted in the title below but never moved or
        // recorded.
        File android = AppHarness.write(root, "Android/media/racun.pdf", data, 1_660_000_000_000L);
        MainActivity activity = reachConfirm();
        // Three equal files give 2 copies in the title, though only 1 is moved afterwards.
        assertEquals(activity.getString(R.string.s7_naslov, activity.formatCopies(2)), AppHarness.text(activity, R.id.txtFinal));
        File batch = moveDuplicates(root, activity);
        assertTrue(original.isFile());
        assertTrue(android.isFile());
        assertFalse(copy.exists());
        // Inside the batch folder, the moved copy keeps its path relative to the storage root.
        assertTrue(new File(batch, "Documents/stari/racun.pdf").isFile());
        String manifest = AppHarness.manifest(batch);
        assertTrue(manifest, manifest.contains("\"status\":\"moved\""));
        assertFalse(manifest, manifest.contains("Android"));
        assertEquals(activity.getString(R.string.gotovo_dup, activity.formatCopies(1)), ShadowToast.getTextOfLatestToast());
        assertEquals(2, activity.flip.getDisplayedChild());
        // The summary's basket button ends with the plural text for 1 moved item.
        assertTrue(AppHarness.text(activity, R.id.btnKorpa).endsWith(
                activity.getResources().getQuantityString(R.plurals.deo_sklonjeno, 1, "1")));
    }

    /** A copy in a messenger's folder and a copy changed since the scan both stay where they are. */
    @Test
    public void protectedAndChangedCopiesStay() throws Exception {
        File root = tmp.newFolder("storage");
        AppHarness.useStorage(root);
        byte[] data = {1, 1, 1, 1};
        AppHarness.write(root, "Documents/a.pdf", data, 1_600_000_000_000L);
        File viber = AppHarness.write(root, "Viber/a.pdf", data, 1_650_000_000_000L);
        AppHarness.write(root, "Documents/b.pdf", new byte[]{2, 2}, 1_600_000_000_000L);
        File changed = AppHarness.write(root, "Download/b.pdf", new byte[]{2, 2}, 1_650_000_000_000L);
        MainActivity activity = reachConfirm();
        // Rewrites b.pdf after the scan with the same size, 2, but new content and the current
        // time. Its mtime no longer matches the scan, so the move is skipped.
        AppHarness.write(root, "Download/b.pdf", new byte[]{3, 3}, 0);
        File batch = moveDuplicates(root, activity);
        assertTrue(viber.isFile());
        assertEquals(3, Files.readAllBytes(changed.toPath())[0]);
        String manifest = AppHarness.manifest(batch);
        // The Viber copy is left out of the manifest altogether, while the changed copy is
        // recorded as skipped_changed.
        assertFalse(manifest, manifest.contains("Viber"));
        assertTrue(manifest, manifest.contains("\"status\":\"skipped_changed\""));
        assertFalse(manifest, manifest.contains("\"status\":\"moved\""));
    }

    @Test
    public void unlicensedPressOpensLicenceDialog() throws Exception {
        File root = tmp.newFolder("storage");
        AppHarness.useStorage(root);
        byte[] data = {7, 7, 7};
        File copy = AppHarness.write(root, "Download/a.jpg", data, 1_650_000_000_000L);
        AppHarness.write(root, "DCIM/a.jpg", data, 1_600_000_000_000L);
        MainActivity activity = reachConfirm();
        assertFalse(activity.licensed);
        // Without a licence, the confirmation text ends with samo_prikaz.
        assertTrue(AppHarness.text(activity, R.id.txtFinal2).endsWith(activity.getString(R.string.samo_prikaz)));
        AppHarness.click(activity, R.id.btnPotvrdi);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        assertTrue(copy.isFile());
        // Nothing was moved, and the basket folder was never created.
        assertFalse(new File(root, "FIOKA/_Korpa").exists());
    }
}
