/*
 * Shows a PDF manual in the stored app language as a full-screen scrolling page list with a close
 * button. The language read by AppUtils.readLanguage both localizes the activity's resources in
 * attachBaseContext and picks the asset name in onCreate. onCreate copies that asset to the cache,
 * opens it with PdfRenderer and hands the activity to PdfPageAdapter; the renderer and descriptor
 * it opens are closed in onDestroy.
 */
package com.garrimex.fiokalite;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.pdf.PdfRenderer;
import android.os.Build;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.garrimex.fioka.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Locale;

import kotlin.jvm.internal.Intrinsics;

import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import app.backup.ActionClickListener2;
import app.backup.AppUtils;
import app.backup.PdfPageAdapter;

public final class Uputstvo extends Activity {
    public static final int stable = 0;
    /**
     * Both stay null if onCreate fails before opening them; onDestroy checks for that.
     */
    public PdfRenderer pdfRenderer;
    public ParcelFileDescriptor pfd;

    @Override
    public final void attachBaseContext(Context context) {
        Intrinsics.checkNotNullParameter(context, "base");
        // The locale is applied to a copy of the configuration before the base context is
        // attached, so every resource lookup in this activity uses the stored language.
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(new Locale(AppUtils.readLanguage(context)));
        super.attachBaseContext(context.createConfigurationContext(configuration));
    }

    public final int dpToPx(int i2) {
        // Truncates toward zero: at density 2.75, 18 dp gives 49.5 and so 49 px.
        return (int) (i2 * getResources().getDisplayMetrics().density);
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // A stored code of en, for example, selects uputstvo_en.pdf as both the asset and the
        // cache file name.
        String assetName = "uputstvo_" + AppUtils.readLanguage(this) + ".pdf";
        File file = new File(getCacheDir(), assetName);
        // PdfRenderer needs a real file, so the bundled manual is copied into the cache first.
        try {
            // Both streams are closed by try-with-resources before the descriptor is opened on the
            // copied file; the loop stops when read returns -1.
            try (InputStream input = getAssets().open(assetName);
                 FileOutputStream output = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                for (int read = input.read(buffer); read >= 0; read = input.read(buffer)) {
                    output.write(buffer, 0, read);
                }
            }
            this.pfd = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
            this.pdfRenderer = new PdfRenderer(this.pfd);
        } catch (Exception unused) {
            finish();
            return;
        }
        int color = getColor(R.color.ground);
        ListView listView = new ListView(this);
        listView.setDivider(null);
        listView.setDividerHeight(0);
        listView.setBackgroundColor(color);
        listView.setVerticalScrollBarEnabled(true);
        listView.setAdapter(new PdfPageAdapter(this));
        TextView closeButton = new TextView(this);
        closeButton.setText(getString(R.string.zatvori));
        closeButton.setTextSize(15.0F);
        closeButton.setTextColor(getColor(R.color.onwood));
        closeButton.setTypeface(closeButton.getTypeface(), 1);
        closeButton.setBackgroundColor(getColor(R.color.wood));
        closeButton.setPadding(dpToPx(18), dpToPx(10), dpToPx(18), dpToPx(10));
        closeButton.setClickable(true);
        closeButton.setFocusable(true);
        closeButton.setContentDescription(getString(R.string.zatvori));
        closeButton.setOnClickListener(new ActionClickListener2(1, this));
        FrameLayout layout = new FrameLayout(this);
        layout.setBackgroundColor(color);
        layout.addView(listView, new FrameLayout.LayoutParams(-1, -1));
        // Close button sits in the top end corner.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(-2, -2, 8388661);
        params.setMargins(dpToPx(10), dpToPx(10), dpToPx(10), dpToPx(10));
        layout.addView(closeButton, params);
        setContentView(layout);
        Window window = getWindow();
        if (Build.VERSION.SDK_INT >= 30) {
            // Content is laid out behind the system bars: on API 30+ through
            // setDecorFitsSystemWindows, below that through the layout-stable, hide-navigation and
            // fullscreen layout flags that 0x700 combines.
            window.setDecorFitsSystemWindows(false);
        } else {
            View decorView = window.getDecorView();
            decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() | 0x700);
        }
        Window controllerWindow = getWindow();
        WindowInsetsControllerCompat controller = new WindowInsetsControllerCompat(controllerWindow, layout);
        // The bars stay hidden and come back for a while on a swipe from the edge.
        controller.hide(WindowInsetsCompat.Type.systemBars());
        controller.setSystemBarsBehavior(WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
    }

    @Override
    public final void onDestroy() {
        // Each close has its own try, so a failure on the renderer does not skip the descriptor;
        // the renderer is closed first.
        try {
            PdfRenderer pdfRenderer = this.pdfRenderer;
            if (pdfRenderer != null) {
                pdfRenderer.close();
            }
        } catch (Exception unused) {
        }
        try {
            ParcelFileDescriptor parcelFileDescriptor = this.pfd;
            if (parcelFileDescriptor != null) {
                parcelFileDescriptor.close();
            }
        } catch (Exception unused2) {
        }
        super.onDestroy();
    }
}
