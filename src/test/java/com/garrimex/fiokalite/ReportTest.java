/*
 * Scans two identical 2,000-byte files under Music and opens the details screen (child 7). Its
 * text must equal the static MainActivity.reportKey and hold the file totals, the audio breakdown
 * and the duplicate line. The share button must start a chooser wrapping an ACTION_SEND plain-text
 * intent whose subject is izvestaj_naslov and whose text is that same report. A second activity
 * then rebuilds the report from the stored scan.
 */
package com.garrimex.fiokalite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.garrimex.fioka.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class ReportTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void detailsShowAndShareTheReport() throws Exception {
        File root = tmp.newFolder("storage");
        AppHarness.useStorage(root);
        // Two files of zeros are byte-identical: one group with one redundant 2 KB copy, and 4,000
        // bytes in total show as "4 KB".
        AppHarness.write(root, "Music/a.mp3", new byte[2_000], 0);
        AppHarness.write(root, "Music/b.mp3", new byte[2_000], 0);
        MainActivity activity = AppHarness.startScanned();

        AppHarness.click(activity, R.id.btnDetalji);
        assertEquals(7, activity.flip.getDisplayedChild());
        String report = AppHarness.text(activity, R.id.txtDetalji);
        // reportKey is static and outlives the activity, which is why it is cleared before the
        // second start.
        assertEquals(MainActivity.reportKey, report);
        // The report is passed as the message so that a failure prints it.
        assertTrue(report, report.contains("Files: 2 (4 KB)\n") && report.contains("\nAudio: 2, 4 KB\n  Music: 2, 4 KB\n")
                && report.contains("Groups of identical files: 1, redundant copies: 1 (2 KB)\n"));
        AppHarness.click(activity, R.id.btnNazad8);
        assertEquals(2, activity.flip.getDisplayedChild());

        AppHarness.click(activity, R.id.btnPodeli);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(activity.getString(R.string.podeli), chooser.getCharSequenceExtra(Intent.EXTRA_TITLE).toString());
        // The chooser carries the actual send intent in EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals(activity.getString(R.string.izvestaj_naslov), send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals(report, send.getStringExtra(Intent.EXTRA_TEXT));

        // A new activity over the stored scan builds the report again and opens on the summary.
        MainActivity.reportKey = null;
        MainActivity again = AppHarness.start().get();
        assertEquals(2, again.flip.getDisplayedChild());
        assertTrue(MainActivity.reportKey.contains("Files: 2 (4 KB)\n"));
    }
}
