/*
 * Insets listener that sets the view's padding to the combined system-bar and display-cutout
 * insets and returns the insets unchanged.
 */
package app.backup;

import android.view.View;

import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

import com.garrimex.fiokalite.MainActivity;

public final class PaddingInsetsListener implements OnApplyWindowInsetsListener {
    @Override
    public WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat windowInsets) {
        DuplicateScanState report = MainActivity.currentReport;
        Insets insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars() | WindowInsetsCompat.Type.displayCutout());
        // Replaces any padding the view already had rather than adding to it.
        view.setPadding(insets.left, insets.top, insets.right, insets.bottom);
        return windowInsets;
    }
}
