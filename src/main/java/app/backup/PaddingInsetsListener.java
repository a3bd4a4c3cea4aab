package app.backup;

import android.view.View;

import com.garrimex.fiokalite.MainActivity;

import r.c_2;
import y.h1_2;
import y.q_2;

/**
 * Applies the insets as view padding and returns them unchanged, so child views still receive
 * them.
 */
public final class PaddingInsetsListener implements q_2 {
    @Override
    public h1_2 a(View view, h1_2 windowInsets) {
        ScanState report = MainActivity.currentReport;
        c_2 insets = windowInsets.a.f(135);
        view.setPadding(insets.a, insets.b_2, insets.c, insets.d);
        return windowInsets;
    }
}
