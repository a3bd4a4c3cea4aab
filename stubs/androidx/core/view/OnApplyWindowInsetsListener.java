/*
 * A small stand-in for androidx.core written for this project (androidx is not served here):
 * the listener that ViewCompat.setOnApplyWindowInsetsListener hands the view's insets to.
 */
package androidx.core.view;

import android.view.View;

public interface OnApplyWindowInsetsListener {
    /** Returns the insets that the framework goes on with. */
    WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat insets);
}
