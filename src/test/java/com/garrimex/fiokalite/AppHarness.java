package com.garrimex.fiokalite;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** Shared steps of the tests: a storage folder, the started app, waiting for its background work. */
final class AppHarness {
    private AppHarness() {
    }

    /** Points shared storage at the folder and grants all-files access, as the settings screen would. */
    static void useStorage(File root) {
        root.mkdirs();
        ShadowEnvironment.setExternalStorageDirectory(root.toPath());
        ShadowEnvironment.addExternalDir(root.getAbsolutePath());
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions("android.permission.MANAGE_EXTERNAL_STORAGE",
                "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE");
        MainActivity.currentReport = null;
        MainActivity.reportKey = null;
    }

    static ActivityController<MainActivity> start() {
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    static File write(File root, String path, byte[] data, long time) throws IOException {
        File file = new File(root, path);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data);
        }
        if (time > 0) {
            file.setLastModified(time);
        }
        return file;
    }

    /** Runs the main looper until the activity is no longer busy (background threads post back to it). */
    static void waitIdle(MainActivity activity) throws InterruptedException {
        long end = System.currentTimeMillis() + 60_000;
        do {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        } while ((activity.busy || activity.scanRunning) && System.currentTimeMillis() < end);
        Thread.sleep(50);
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void click(MainActivity activity, int id) {
        activity.find(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String text(MainActivity activity, int id) {
        return ((TextView) activity.find(id)).getText().toString();
    }

    static boolean shown(MainActivity activity, int id) {
        return activity.find(id).getVisibility() == View.VISIBLE;
    }
}
