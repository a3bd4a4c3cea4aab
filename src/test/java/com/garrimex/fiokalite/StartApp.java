/*
 * Launches MainActivity under Robolectric on a storage folder and writes its drawn screen to a PNG
 * file; it asserts nothing, so it passes whenever the launch and the save succeed. The
 * fioka.storage and fioka.png system properties pick both paths, defaulting to storage and
 * fioka.png resolved against the working directory. The folder is handed to AppHarness before the
 * activity is started.
 */
package com.garrimex.fiokalite;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app under Robolectric (its host here), not a test: README's start command runs it as
 * mvn test -Dtest=StartApp -Dfioka.storage=FOLDER -Dfioka.png=FILE.png
 * MainActivity opens on the named storage folder and a picture of its screen is saved.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h860dp")
public class StartApp {
    @Test
    public void start() throws Exception {
        File storage = new File(System.getProperty("fioka.storage", "storage")).getAbsoluteFile();
        File png = new File(System.getProperty("fioka.png", "fioka.png")).getAbsoluteFile();
        AppHarness.useStorage(storage);
        MainActivity activity = AppHarness.start().get();
        View root = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size, which the w411dp-h860dp qualifier sets;
        // a zero width or height would make createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("FIOKA started on " + storage + "; screen saved to " + png);
    }
}
