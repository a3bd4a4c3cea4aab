/*
 * Checks a photo found in the gallery's hidden trash under DCIM. The scan shows the trash alert
 * with a count of 1 file, and opening it computes a plan that lands on screen 5. Declining returns
 * to the summary, clears pendingAction and leaves the photo in place. Reopening and confirming
 * with the licence flag set moves it to DCIM/year/Camera year and records the move in the sorting
 * manifest.
 */
package com.garrimex.fiokalite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.garrimex.fioka.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class PhoneTrashTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Run once per answer, so the plan is computed afresh after "No" dropped it; the
     * s4_slozi_racunam text is shown while it is computed, and the wait ends on screen 5 with a
     * one-file title.
     */
    static void openTrashPlan(MainActivity activity) throws Exception {
        AppHarness.click(activity, R.id.alertKorpa);
        assertEquals(activity.getString(R.string.s4_slozi_racunam), AppHarness.text(activity, R.id.txtKorpa2));
        AppHarness.waitUntil(() -> activity.flip.getDisplayedChild() == 5);
        assertEquals(activity.getString(R.string.korpa_tel_naslov, 1), AppHarness.text(activity, R.id.txtFinal));
    }

    @Test
    public void trashedPhotoGoesBackUnderDcim() throws Exception {
        File root = tmp.newFolder("storage");
        AppHarness.useStorage(root);
        // The year 2021 in the target folder comes from the date in the file name.
        File photo = AppHarness.write(root, "DCIM/.Trash/IMG_20210704_120000.jpg", new byte[]{1, 2, 3}, 0);
        MainActivity activity = AppHarness.startScanned();
        assertTrue(AppHarness.shown(activity, R.id.alertKorpa));
        assertEquals(activity.getString(R.string.s3_korpa3, activity.formatFileCount(1)), AppHarness.text(activity, R.id.txtKorpa2));

        // No: the plan is dropped, the summary is back and the photo stays in the trash.
        openTrashPlan(activity);
        // Folder names follow the jezik_foldera resource: "sr" gives Serbian names, anything else
        // English.
        String folder = activity.getString(R.string.jezik_foldera).equals("sr") ? "Kamera 2021" : "Camera 2021";
        // The plan lists the target folder with its file count, separated by a middle dot.
        assertTrue(AppHarness.text(activity, R.id.txtFinal2).contains(folder + "  ·  1"));
        AppHarness.click(activity, R.id.btnNe7);
        assertEquals(2, activity.flip.getDisplayedChild());
        assertNull(activity.pendingAction);
        assertTrue(photo.isFile());

        // Yes: the photo goes to DCIM/year/"Kamera year", as buildPlan gives a trash folder under DCIM.
        openTrashPlan(activity);
        // Set directly, because the licence dialog and links refuse every code; with it set the
        // plan uses dates.
        activity.licensed = true;
        AppHarness.click(activity, R.id.btnPotvrdi);
        AppHarness.waitIdle(activity);
        File target = new File(root, "DCIM/2021/" + folder + "/IMG_20210704_120000.jpg");
        assertTrue(target.isFile());
        assertFalse(photo.exists());
        // SortingTest's helpers read the one run under FIOKA/_Sredi and look for a "moved" line
        // from the trash path to the target.
        assertTrue(SortingTest.moved(SortingTest.manifest(root), photo, target));
        // Screen 9 is where the run ends after the move.
        assertEquals(9, activity.flip.getDisplayedChild());
    }
}
