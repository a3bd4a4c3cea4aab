/*
 * Static one-call wrappers over a caller-supplied WindowInsetsController; none keeps any state.
 */
package app.backup;

import android.view.WindowInsetsController;

/**
 * WindowInsetsController calls for API 30+ (Android 11).
 */
public abstract class WindowInsetsHelper {
    public static void showBarsBySwipe(WindowInsetsController c) {
        c.setSystemBarsBehavior(WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
    }

    /**
     * Giving the same flag as value and mask turns on only the light status bar bit and leaves
     * other appearance bits as they were; the next method does likewise for the navigation bar.
     */
    public static void setLightStatusBar(WindowInsetsController c) {
        c.setSystemBarsAppearance(WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS,
                WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS);
    }

    public static void setLightNavigationBar(WindowInsetsController c) {
        c.setSystemBarsAppearance(WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS,
                WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS);
    }
}
