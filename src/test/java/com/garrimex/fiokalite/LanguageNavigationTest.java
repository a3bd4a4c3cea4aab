/*
 * Robolectric tests of the start-screen language toggle and of the back key walking back through
 * the screens. The language is kept in the "fioka" preferences under "jezik". Each switch must
 * change the button texts, the size format and the stored value together.
 */
package com.garrimex.fiokalite;

import static org.junit.Assert.assertEquals;

import android.widget.CheckBox;

import com.garrimex.fioka.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class LanguageNavigationTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void languageButtonSwitchesSerbianAndEnglish() throws Exception {
        AppHarness.useStorage(tmp.newFolder("storage"));
        // commit writes synchronously, so the activity reads "sr" when it starts.
        RuntimeEnvironment.getApplication().getSharedPreferences("fioka", 0).edit().putString("jezik", "sr").commit();
        ActivityController<MainActivity> controller = AppHarness.start();
        assertStartScreen(controller.get(), "Pregledaj telefon", "EN", "1,5 MB");

        AppHarness.click(controller.get(), R.id.btnJezik);
        assertEquals("en", RuntimeEnvironment.getApplication().getSharedPreferences("fioka", 0).getString("jezik", null));
        // English uses a point and Serbian a comma: formatBytes(1,500,000) gives "1.5 MB" or "1,5
        // MB". The language button names the other language.
        assertStartScreen(controller.get(), "Scan the phone", "SR", "1.5 MB");

        AppHarness.click(controller.get(), R.id.btnJezik);
        assertStartScreen(controller.get(), "Pregledaj telefon", "EN", "1,5 MB");
    }

    private static void assertStartScreen(MainActivity activity, String start, String language, String size) {
        assertEquals(0, activity.flip.getDisplayedChild());
        assertEquals(start, AppHarness.text(activity, R.id.btnStart));
        assertEquals(language, AppHarness.text(activity, R.id.btnJezik));
        assertEquals(activity.getString(R.string.s1_tekst), AppHarness.text(activity, R.id.txtS1));
        assertEquals(size, activity.formatBytes(1_500_000));
    }

    @Test
    public void backKeyWalksBackFromDuplicatesAndConfirmation() throws Exception {
        File root = tmp.newFolder("storage");
        AppHarness.useStorage(root);
        AppHarness.write(root, "Music/a.mp3", new byte[2_000], 0);
        AppHarness.write(root, "Music/b.mp3", new byte[2_000], 0);
        MainActivity activity = AppHarness.startScanned();
        AppHarness.click(activity, R.id.btnSredi);
        // Waits until txtSlozi no longer shows the calculating text, so the plan is done before
        // the test goes on.
        AppHarness.waitUntil(() -> !AppHarness.text(activity, R.id.txtSlozi).equals(activity.getString(R.string.s4_slozi_racunam)));
        AppHarness.click(activity, R.id.cardDup);
        ((CheckBox) activity.findView(R.id.ck6)).setChecked(true);
        AppHarness.click(activity, R.id.btnNastavi);
        assertEquals(5, activity.flip.getDisplayedChild());

        // Back from screen 5 goes to 4, 3 and 2, then straight to 0, skipping screen 1.
        for (int screen : new int[]{4, 3, 2, 0}) {
            activity.onBackPressed();
            assertEquals(screen, activity.flip.getDisplayedChild());
        }
    }
}
