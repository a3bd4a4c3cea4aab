/*
 * Checks that the manual button starts Uputstvo with an intent, and that Uputstvo copies the
 * uputstvo_en.pdf asset byte for byte into its cache directory, stays open, lists one row per page
 * and closes from its zatvori button. PdfShadow takes the place of PdfRenderer's native layer: its
 * constructor counts page objects in the raw file, getPageCount returns that count, and openPage
 * builds real Page objects whose constructor PageShadow intercepts. Pages report one fixed size
 * and draw nothing, and close() on either class has nothing to release.
 */
package com.garrimex.fiokalite;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.garrimex.fioka.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Robolectric has no pdfium: PdfRenderer's native document layer cannot load on SDK 35, and
 * Uputstvo then takes its failure path and closes. The shadows below replace only that native
 * layer (page count read from the PDF's own page objects, no drawing), so Uputstvo and its
 * PdfPageAdapter run as they are; rendering a page's pixels is not tested.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ManualTest.PdfShadow.class, ManualTest.PageShadow.class})
public class ManualTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Implements(PdfRenderer.class)
    public static class PdfShadow {
        @RealObject
        PdfRenderer real;
        /**
         * Set once by the constructor and read by getPageCount; openPage does not check an index
         * against it.
         */
        int pages;

        @Implementation
        protected void __constructor__(ParcelFileDescriptor input) throws IOException {
            // ISO-8859-1 maps every byte to exactly one char, so binary streams in the PDF cannot
            // break decoding or shift the text that the regex scans.
            String text = new String(new FileInputStream(input.getFileDescriptor()).readAllBytes(), "ISO-8859-1");
            // The \b after Page keeps the page tree node "/Type /Pages" out of the count, since
            // 's' is a word character and leaves no boundary; "/Type/Page " and "/Type /Page>>"
            // both count, because \s* also allows no space.
            for (Matcher m = Pattern.compile("/Type\\s*/Page\\b").matcher(text); m.find(); ) {
                pages++;
            }
        }

        @Implementation
        protected int getPageCount() {
            return pages;
        }

        @Implementation
        protected PdfRenderer.Page openPage(int index) {
            // Calls Page's (PdfRenderer, int) constructor by reflection; PageShadow intercepts it,
            // so no native page is opened.
            return ReflectionHelpers.callConstructor(PdfRenderer.Page.class,
                    ClassParameter.from(PdfRenderer.class, real), ClassParameter.from(int.class, index));
        }

        @Implementation
        protected void close() {
        }
    }

    @Implements(PdfRenderer.Page.class)
    public static class PageShadow {
        @Implementation
        protected void __constructor__(PdfRenderer renderer, int index) {
        }

        /**
         * Every page index gets the same fixed width and height.
         */
        @Implementation
        protected int getWidth() {
            return 360;
        }

        @Implementation
        protected int getHeight() {
            return 680;
        }

        /**
         * The bitmap is left untouched; no pixels are produced.
         */
        @Implementation
        protected void render(Bitmap bitmap, Rect clip, Matrix transform, int mode) {
        }

        @Implementation
        protected void close() {
        }
    }

    @Test
    public void manualButtonOpensManualPageByPage() throws Exception {
        AppHarness.useStorage(tmp.newFolder("storage"));
        MainActivity activity = AppHarness.start().get();
        AppHarness.click(activity, R.id.btnUputstvo);
        // The click starts an intent rather than an activity object, so the test builds Uputstvo
        // from that same intent.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Uputstvo.class.getName(), started.getComponent().getClassName());

        Uputstvo manual = Robolectric.buildActivity(Uputstvo.class, started).setup().get();
        // The copy Uputstvo makes in its cache directory must match the packaged asset exactly.
        File copy = new File(manual.getCacheDir(), "uputstvo_en.pdf");
        try (InputStream asset = manual.getAssets().open("uputstvo_en.pdf")) {
            assertArrayEquals(asset.readAllBytes(), Files.readAllBytes(copy.toPath()));
        }
        // Uputstvo finishes on its failure path, so still running shows that the shadowed renderer
        // opened the file.
        assertFalse(manual.isFinishing());
        // Uputstvo's root layout is the first child of the content frame: the page list at index 0
        // and the close text at index 1.
        ViewGroup layout = (ViewGroup) ((ViewGroup) manual.findViewById(android.R.id.content)).getChildAt(0);
        // Two rows, one per page object PdfShadow counted in the English manual.
        assertEquals(2, ((ListView) layout.getChildAt(0)).getAdapter().getCount());
        TextView close = (TextView) layout.getChildAt(1);
        assertEquals(manual.getString(R.string.zatvori), close.getText().toString());
        close.performClick();
        assertTrue(manual.isFinishing());
    }
}
