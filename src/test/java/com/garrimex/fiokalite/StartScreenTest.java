/*
 * Checks that a first launch on a new, empty temporary storage folder lands on the start screen.
 * The flipper shows its first child, drawer1 and the four start buttons are shown, and btnLicenca
 * shows the lic_free string. TemporaryFolder makes a new folder for each run and deletes it
 * afterwards.
 */
package com.garrimex.fiokalite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.garrimex.fioka.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartScreenTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void launchShowsStartScreen() throws Exception {
        AppHarness.useStorage(tmp.newFolder("storage"));
        MainActivity activity = AppHarness.start().get();
        assertEquals(0, activity.flip.getDisplayedChild());
        for (int id : new int[]{R.id.drawer1, R.id.btnStart, R.id.btnJezik, R.id.btnLicenca, R.id.btnUputstvo}) {
            assertTrue(AppHarness.shown(activity, id));
        }
        assertEquals(activity.getString(R.string.lic_free), AppHarness.text(activity, R.id.btnLicenca));
    }
}
