/*
 * A small stand-in for androidx.core written for this project (androidx is not served here):
 * wraps the framework's WindowInsets and answers getInsets for the types that the app asks for.
 */
package androidx.core.view;

import android.os.Build;
import android.view.DisplayCutout;
import android.view.View;
import android.view.WindowInsets;

import androidx.core.graphics.Insets;

public final class WindowInsetsCompat {
    private final WindowInsets insets;

    private WindowInsetsCompat(WindowInsets insets) {
        this.insets = insets;
    }

    /**
     * The view is ignored here, while androidx uses an attached view to copy in its root insets.
     */
    public static WindowInsetsCompat toWindowInsetsCompat(WindowInsets insets, View view) {
        return new WindowInsetsCompat(insets);
    }

    public WindowInsets toWindowInsets() {
        return insets;
    }

    /** The union of the given types' insets; typeMask is made of WindowInsetsCompat.Type bits. */
    public Insets getInsets(int typeMask) {
        if (Build.VERSION.SDK_INT >= 30) {
            android.graphics.Insets platform = insets.getInsets(Type.toPlatform(typeMask));
            return Insets.of(platform.left, platform.top, platform.right, platform.bottom);
        }
        int left = 0, top = 0, right = 0, bottom = 0;
        // Before API 30 the system window insets are the space that the status and navigation bars take.
        if ((typeMask & Type.systemBars()) != 0) {
            left = insets.getSystemWindowInsetLeft();
            top = insets.getSystemWindowInsetTop();
            right = insets.getSystemWindowInsetRight();
            bottom = insets.getSystemWindowInsetBottom();
        }
        if ((typeMask & Type.DISPLAY_CUTOUT) != 0 && Build.VERSION.SDK_INT >= 28) {
            DisplayCutout cutout = insets.getDisplayCutout();
            if (cutout != null) {
                left = Math.max(left, cutout.getSafeInsetLeft());
                top = Math.max(top, cutout.getSafeInsetTop());
                right = Math.max(right, cutout.getSafeInsetRight());
                bottom = Math.max(bottom, cutout.getSafeInsetBottom());
            }
        }
        return Insets.of(left, top, right, bottom);
    }

    /** Inset types as bits that can be or-ed together. */
    public static final class Type {
        static final int STATUS_BARS = 1;
        static final int NAVIGATION_BARS = 1 << 1;
        static final int CAPTION_BAR = 1 << 2;
        static final int DISPLAY_CUTOUT = 1 << 7;

        private Type() {
        }

        public static int systemBars() {
            return STATUS_BARS | NAVIGATION_BARS | CAPTION_BAR;
        }

        public static int displayCutout() {
            return DISPLAY_CUTOUT;
        }

        /** The same types as WindowInsets.Type bits (API 30+). */
        static int toPlatform(int typeMask) {
            int platform = 0;
            if ((typeMask & STATUS_BARS) != 0) platform |= WindowInsets.Type.statusBars();
            if ((typeMask & NAVIGATION_BARS) != 0) platform |= WindowInsets.Type.navigationBars();
            if ((typeMask & CAPTION_BAR) != 0) platform |= WindowInsets.Type.captionBar();
            if ((typeMask & DISPLAY_CUTOUT) != 0) platform |= WindowInsets.Type.displayCutout();
            return platform;
        }
    }
}
