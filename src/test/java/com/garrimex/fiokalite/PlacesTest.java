/*
 * Writes four JPEGs with GPS EXIF, scans, opens the places row from the summary and checks screen
 * 8. The list shows one row per cluster with a photo count and a month range, and the map gets one
 * point per cluster. Tapping a row or a map point starts an ACTION_VIEW intent, new map points
 * with other bounds request a layout, and the back button returns to the summary.
 */
package com.garrimex.fiokalite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.ExifInterface;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.backup.CityRecord;

import com.garrimex.fioka.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PlacesTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** A bare JPEG (start and end markers) that carries GPS EXIF written by the framework. */
    private static void photo(File root, String name, double lat, double lon) throws Exception {
        // The file is written first so ExifInterface can open it; saveAttributes then rewrites it
        // with an EXIF segment. The photo's date comes from its name.
        File file = AppHarness.write(root, "DCIM/Camera/" + name, new byte[]{(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xD9}, 0);
        ExifInterface exif = new ExifInterface(file.getAbsolutePath());
        exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE, dms(lat));
        // The references are fixed to N and E, so only northern and eastern coordinates can be
        // written.
        exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE_REF, "N");
        exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE, dms(lon));
        exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF, "E");
        exif.saveAttributes();
    }

    /**
     * Converts decimal degrees to EXIF rationals, with seconds in thousandths. Example: 44.817
     * gives deg 44, 0.817 * 60 = 49.02 so min 49, then 0.02 * 60 * 1000 rounds to 1200, giving
     * "44/1,49/1,1200/1000". The int casts truncate, which gives the right parts only for
     * non-negative input.
     */
    private static String dms(double value) {
        int deg = (int) value;
        int min = (int) ((value - deg) * 60);
        long sec = Math.round(((value - deg) * 60 - min) * 60 * 1000);
        return deg + "/1," + min + "/1," + sec + "/1000";
    }

    @Test
    public void placesRowShowsListAndMapAndOpensMapApp() throws Exception {
        File root = tmp.newFolder("storage");
        AppHarness.useStorage(root);
        // The first two points sit about 0.001 degrees apart and fall in one place, the third is
        // Novi Sad, and the fourth joins the Beograd row as described below.
        photo(root, "IMG_20210704_120000.jpg", 44.817, 20.457);
        photo(root, "IMG_20210801_120000.jpg", 44.818, 20.458);
        photo(root, "IMG_20220105_120000.jpg", 45.255, 19.845);
        // Pancevo lies within 20 km of Beograd: it joins Beograd's cluster as "+1".
        photo(root, "IMG_20230105_120000.jpg", 44.871, 20.640);
        MainActivity activity = AppHarness.startScanned();
        rowLabelled((LinearLayout) activity.findView(R.id.rowsBox), activity.getString(R.string.s3_mesta)).performClick();

        assertEquals(8, activity.flip.getDisplayedChild());
        // s9_tekst is formatted with 3 and 4, while the map below gets 2 points, one per listed
        // row.
        assertEquals(activity.getString(R.string.s9_tekst, 3, 4), AppHarness.text(activity, R.id.txtMesta));
        LinearLayout rows = (LinearLayout) activity.findView(R.id.rowsMesta);
        LinearLayout beograd = rowLabelled(rows, "Beograd +1 (RS)");
        // Three photos in the Beograd row, but the range covers only July and August 2021, the
        // dates of the two Beograd photos; the joined Pancevo photo from 2023 does not extend it.
        assertEquals("3   07.2021 \u2013 08.2021", ((TextView) beograd.getChildAt(1)).getText().toString());
        // A single photo gives a single month and no dash.
        assertEquals("1   01.2022", ((TextView) rowLabelled(rows, "Novi Sad (RS)").getChildAt(1)).getText().toString());
        MapaView map = (MapaView) activity.findView(R.id.mapa);
        assertEquals(2, map.getTacke().size());

        // A list row starts an ACTION_VIEW intent as well.
        beograd.performClick();
        assertEquals(Intent.ACTION_VIEW, shadowOf(activity).getNextStartedActivity().getAction());
        // On a 60 px map every point lies within the 60 px reach of a tap in the middle.
        map.layout(0, 0, 60, 60);
        map.draw(new Canvas(Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888)));
        // An ACTION_UP at the centre with no preceding DOWN is enough to start an intent here.
        map.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 30, 30, 0));
        assertEquals(Intent.ACTION_VIEW, shadowOf(activity).getNextStartedActivity().getAction());

        // New points with other bounds ask for a new layout, so the height follows their aspect.
        map.setTacke(Arrays.asList(new CityRecord("Tromso", 69.65, 18.96, 1), new CityRecord("Beograd", 44.8, 20.46, 1)));
        assertTrue(map.isLayoutRequested());

        AppHarness.click(activity, R.id.btnNazadMapa);
        assertEquals(2, activity.flip.getDisplayedChild());
    }

    /**
     * Only LinearLayout children count as rows, and a row's first child is taken as its label;
     * labels that do not match are collected so that a failure lists what the screen did show.
     */
    private static LinearLayout rowLabelled(LinearLayout layout, String left) {
        List<String> seen = new ArrayList<>();
        for (int i = 0; i < layout.getChildCount(); i++) {
            if (layout.getChildAt(i) instanceof LinearLayout) {
                LinearLayout row = (LinearLayout) layout.getChildAt(i);
                String text = ((TextView) row.getChildAt(0)).getText().toString();
                if (text.equals(left)) {
                    return row;
                }
                seen.add(text);
            }
        }
        throw new AssertionError(left + " not among " + seen);
    }
}
