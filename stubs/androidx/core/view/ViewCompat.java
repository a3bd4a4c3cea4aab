/*
 * A small stand-in for androidx.core written for this project (androidx is not served here):
 * only the members that the app calls, done through the Android framework.
 */
package androidx.core.view;

import android.view.KeyEvent;
import android.view.View;

public class ViewCompat {
    protected ViewCompat() {
    }

    /** Routes the view's platform insets through the listener. */
    public static void setOnApplyWindowInsetsListener(View view, OnApplyWindowInsetsListener listener) {
        // A null listener is wrapped here and fails when insets arrive, unlike androidx, which
        // clears the listener.
        view.setOnApplyWindowInsetsListener((v, insets) ->
                listener.onApplyWindowInsets(v, WindowInsetsCompat.toWindowInsetsCompat(insets, v)).toWindowInsets());
    }

    /** Told of a key event that no view handled; true when it handles the event. */
    public interface OnUnhandledKeyEventListenerCompat {
        boolean onUnhandledKeyEvent(View v, KeyEvent event);
    }
}
