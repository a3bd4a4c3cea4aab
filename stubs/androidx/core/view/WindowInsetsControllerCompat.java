/*
 * A small stand-in for androidx.core written for this project (androidx is not served here):
 * light bar appearance, hiding the system bars and their swipe behaviour, through the window's
 * WindowInsetsController from API 30 (app.backup.WindowInsetsHelper) and the decor view's
 * system UI flags below it.
 */
package androidx.core.view;

import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowInsetsController;

import app.backup.WindowInsetsHelper;

public final class WindowInsetsControllerCompat {
    /** Hidden bars come back for a while on a swipe from the edge. */
    public static final int BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE = 2;

    private final Window window;

    /** The view is where androidx reaches the keyboard from; the app never shows or hides it. */
    public WindowInsetsControllerCompat(Window window, View view) {
        this.window = window;
    }

    public void hide(int types) {
        if (Build.VERSION.SDK_INT >= 30) {
            window.getInsetsController().hide(WindowInsetsCompat.Type.toPlatform(types));
            return;
        }
        int flags = 0;
        if ((types & WindowInsetsCompat.Type.STATUS_BARS) != 0) flags |= View.SYSTEM_UI_FLAG_FULLSCREEN;
        if ((types & WindowInsetsCompat.Type.NAVIGATION_BARS) != 0) flags |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        setUiFlags(flags, true);
    }

    public void setSystemBarsBehavior(int behavior) {
        boolean bySwipe = behavior == BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE;
        if (Build.VERSION.SDK_INT >= 30) {
            WindowInsetsController controller = window.getInsetsController();
            if (bySwipe) {
                WindowInsetsHelper.showBarsBySwipe(controller);
            } else {
                controller.setSystemBarsBehavior(behavior);
            }
            return;
        }
        // Sticky immersive mode is the flag form of showing transient bars on a swipe.
        setUiFlags(View.SYSTEM_UI_FLAG_IMMERSIVE, false);
        setUiFlags(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY, bySwipe);
    }

    public boolean isAppearanceLightStatusBars() {
        if (Build.VERSION.SDK_INT >= 30) {
            return (window.getInsetsController().getSystemBarsAppearance()
                    & WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS) != 0;
        }
        return (window.getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR) != 0;
    }

    /** Dark status bar icons for a light background; below API 23 the platform has none. */
    public void setAppearanceLightStatusBars(boolean light) {
        if (Build.VERSION.SDK_INT >= 30) {
            WindowInsetsController controller = window.getInsetsController();
            if (light) {
                WindowInsetsHelper.setLightStatusBar(controller);
            } else {
                controller.setSystemBarsAppearance(0, WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS);
            }
        } else if (Build.VERSION.SDK_INT >= 23) {
            // Only the flag changes here. For light bars, androidx also clears
            // FLAG_TRANSLUCENT_STATUS and sets FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS on the window.
            setUiFlags(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR, light);
        }
    }

    public boolean isAppearanceLightNavigationBars() {
        if (Build.VERSION.SDK_INT >= 30) {
            return (window.getInsetsController().getSystemBarsAppearance()
                    & WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS) != 0;
        }
        return (window.getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR) != 0;
    }

    /** Dark navigation bar buttons for a light background; below API 26 the platform has none. */
    public void setAppearanceLightNavigationBars(boolean light) {
        if (Build.VERSION.SDK_INT >= 30) {
            WindowInsetsController controller = window.getInsetsController();
            if (light) {
                WindowInsetsHelper.setLightNavigationBar(controller);
            } else {
                controller.setSystemBarsAppearance(0, WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS);
            }
        } else if (Build.VERSION.SDK_INT >= 26) {
            // Only the flag changes here. For light bars, androidx also clears
            // FLAG_TRANSLUCENT_NAVIGATION and sets FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS on the
            // window.
            setUiFlags(View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR, light);
        }
    }

    private void setUiFlags(int flags, boolean on) {
        View decor = window.getDecorView();
        int visibility = decor.getSystemUiVisibility();
        decor.setSystemUiVisibility(on ? visibility | flags : visibility & ~flags);
    }
}
