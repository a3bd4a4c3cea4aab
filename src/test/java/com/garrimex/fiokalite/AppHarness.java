/*
 * Helpers for Robolectric tests that drive MainActivity through its screens on a temporary storage
 * folder. Background threads post their results to the main looper. The helpers therefore idle
 * that looper themselves and check the activity's busy and scanRunning flags between passes. Files
 * are written with chosen contents and modification times, so a scan sees controlled sizes, dates
 * and duplicates.
 */
package com.garrimex.fiokalite;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.garrimex.fioka.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** Shared steps of the tests: a storage folder, the started app, waiting for its background work. */
final class AppHarness {
    private AppHarness() {
    }

    /** Points shared storage at the folder and grants all-files access, as the settings screen would. */
    static void useStorage(File root) {
        // The folder is created first, so the path exists before it becomes the storage root.
        root.mkdirs();
        ShadowEnvironment.setExternalStorageDirectory(root.toPath());
        ShadowEnvironment.addExternalDir(root.getAbsolutePath());
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions("android.permission.MANAGE_EXTERNAL_STORAGE",
                "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE");
        // These static fields outlive an activity, so they are cleared to keep one test's report
        // out of the next.
        MainActivity.currentReport = null;
        MainActivity.reportKey = null;
    }

    static ActivityController<MainActivity> start() {
        // setup() takes the activity through create, start and resume, so its views exist on
        // return.
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    /** Starts the app, presses btnStart and waits for the scan to end on the summary. */
    static MainActivity startScanned() throws InterruptedException {
        MainActivity activity = start().get();
        click(activity, R.id.btnStart);
        waitIdle(activity);
        return activity;
    }

    static File write(File root, String path, byte[] data, long time) throws IOException {
        File file = new File(root, path);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data);
        }
        // A time of 0 or less keeps the modification time that the write itself produced.
        if (time > 0) {
            file.setLastModified(time);
        }
        return file;
    }

    /** Runs the main looper until the activity is no longer busy (background threads post back to it). */
    static void waitIdle(MainActivity activity) throws InterruptedException {
        // Gives up after 60 seconds without failing; the caller's next assertion then shows the
        // stall.
        long end = System.currentTimeMillis() + 60_000;
        // The do-while always makes at least one pass, so work posted by a click before busy was
        // set still runs.
        do {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        } while ((activity.busy || activity.scanRunning) && System.currentTimeMillis() < end);
        // One last pass runs anything posted just as the flags went false.
        Thread.sleep(50);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until done holds (work that sets no busy flag, such as a plan being worked out). */
    static void waitUntil(java.util.function.BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 60_000;
        // Unlike waitIdle, the condition is checked before the first pass, so this returns at once
        // if done already holds.
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    static void click(MainActivity activity, int id) {
        activity.findView(id).performClick();
        // Idling runs whatever the click posted; work on other threads is not awaited here.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The manifest.jsonl of one FIOKA batch folder. */
    static String manifest(File batch) throws IOException {
        return new String(Files.readAllBytes(new File(batch, "manifest.jsonl").toPath()), StandardCharsets.UTF_8);
    }

    static String text(MainActivity activity, int id) {
        return ((TextView) activity.findView(id)).getText().toString();
    }

    static boolean shown(MainActivity activity, int id) {
        return activity.findView(id).getVisibility() == View.VISIBLE;
    }

    /** A bare JPEG (start and end markers, then pad zero bytes) with EXIF written by the framework: a date and/or GPS. */
    static File photo(File root, String path, int pad, String date, String lat, String lon) throws IOException {
        File file = write(root, path, jpeg(pad), 0);
        android.media.ExifInterface exif = new android.media.ExifInterface(file.getAbsolutePath());
        exif.setAttribute(android.media.ExifInterface.TAG_DATETIME_ORIGINAL, date);
        // GPS is written only when lat is given, and lon is used only then. The references are
        // always N and E.
        if (lat != null) {
            exif.setAttribute(android.media.ExifInterface.TAG_GPS_LATITUDE, lat);
            exif.setAttribute(android.media.ExifInterface.TAG_GPS_LATITUDE_REF, "N");
            exif.setAttribute(android.media.ExifInterface.TAG_GPS_LONGITUDE, lon);
            exif.setAttribute(android.media.ExifInterface.TAG_GPS_LONGITUDE_REF, "E");
        }
        // saveAttributes rewrites the file on disk with the new EXIF values.
        exif.saveAttributes();
        return file;
    }

    static byte[] jpeg(int pad) {
        // Example: pad 2 gives 6 bytes, FF D8 FF D9 00 00.
        byte[] data = new byte[4 + pad];
        data[0] = data[2] = (byte) 0xFF;
        data[1] = (byte) 0xD8;
        data[3] = (byte) 0xD9;
        return data;
    }

    /** The rows that MainActivity.addRow put into a layout, each as "left = right"; other views as their text. */
    static java.util.List<String> rows(MainActivity activity, int id) {
        android.view.ViewGroup layout = (android.view.ViewGroup) activity.findView(id);
        java.util.List<String> rows = new java.util.ArrayList<>();
        for (int i = 0; i < layout.getChildCount(); i++) {
            View child = layout.getChildAt(i);
            // A row must have TextViews as children 0 and 1. Buttons are TextViews, so they fall
            // to the second branch and appear as their label; any other view is skipped.
            if (child instanceof android.widget.LinearLayout) {
                android.widget.LinearLayout row = (android.widget.LinearLayout) child;
                rows.add(((TextView) row.getChildAt(0)).getText() + " = " + ((TextView) row.getChildAt(1)).getText());
            } else if (child instanceof TextView) {
                rows.add(((TextView) child).getText().toString());
            }
        }
        return rows;
    }
}
