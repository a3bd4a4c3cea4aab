package com.garrimex.fiokalite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.garrimex.fioka.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class ScanTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void scanEndsOnSummary() throws Exception {
        File root = tmp.newFolder("storage");
        AppHarness.useStorage(root);
        AppHarness.write(root, "DCIM/Camera/IMG_20210704_120000.jpg", new byte[]{1, 2, 3}, 0);
        AppHarness.write(root, "DCIM/Camera/IMG_20210705_120000.jpg", new byte[]{1, 2, 3}, 0);
        AppHarness.write(root, "Documents/racun.pdf", new byte[]{4, 5}, 0);
        MainActivity activity = AppHarness.start().get();
        AppHarness.click(activity, R.id.btnStart);
        AppHarness.waitIdle(activity);
        assertEquals(2, activity.flip.getDisplayedChild());
        assertEquals("3", AppHarness.text(activity, R.id.tileN));
        assertTrue(new File(root, "Download/FIOKA_IZVESTAJ.txt").isFile());
    }
}
