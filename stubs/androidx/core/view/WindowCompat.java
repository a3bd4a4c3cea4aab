/*
 * A small stand-in for androidx.core written for this project (androidx is not served here):
 * only the member that the app calls, done through the Android framework.
 */
package androidx.core.view;

import android.view.View;
import android.view.Window;

public final class WindowCompat {
    private WindowCompat() {
    }

    public static WindowInsetsControllerCompat getInsetsController(Window window, View view) {
        return new WindowInsetsControllerCompat(window, view);
    }
}
