package app.ime;

import android.content.ClipData;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;

import com.garrimex.fiokalite.MainActivity;

import app.ime.h_2;

import e1.p_2;

import i.y_2;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;

import app.backup.CompatHolder;
import app.backup.DuplicateScanState;

import y.n0_2;

public final class CommitCallback implements p_2 {
    public final int kind;
    public final Object target;

    public CommitCallback(int i2, Object obj) {
        this.kind = i2;
        this.target = obj;
    }

    public final boolean onCommitContent(CompatHolder compatHolder, int i2, Bundle bundle) {
        y_2 view = (y_2) this.target;
        // The grant flag is bit 1. If the call on the content info throws, the content is refused
        // and false is returned.
        if (Build.VERSION.SDK_INT >= 25 && (i2 & 1) != 0) {
            try {
                ((h_2) compatHolder.target).a();
            } catch (Exception e2) {
                Log.w("InputConnectionCompat", "Can't insert content from IME; requestPermission() failed", e2);
                return false;
            }
            Object wrapped = ((h_2) compatHolder.target).d();
            // The caller's bundle is copied rather than changed; a null bundle gets a fresh one,
            // so the extra can always be added.
            if (bundle == null) {
                bundle = new Bundle();
            } else {
                bundle = new Bundle(bundle);
            }
            bundle.putParcelable("androidx.core.view.extra.INPUT_CONTENT_INFO", (Parcelable) wrapped);
        }
        h_2 contentInfo = (h_2) compatHolder.target;
        ClipData clipData = new ClipData(contentInfo.c(), new ClipData.Item(contentInfo.e()));
        y.d_2 builder;
        // Both builders get the same clip and the same source value 2, so the result does not
        // depend on API level.
        if (Build.VERSION.SDK_INT >= 31) {
            builder = new CompatHolder(clipData, 2);
        } else {
            y.e_2 legacyBuilder = new y.e_2();
            builder = legacyBuilder;
            legacyBuilder.b = clipData;
            legacyBuilder.c = 2;
        }
        builder.q(contentInfo.b());
        builder.setExtras(bundle);
        // True only when the call returns null for the built payload.
        return n0_2.f(view, builder.build()) == null;
    }

    @Override // e1.p_2
    public final Object c(Object obj, Serializable obj2) {
        switch (this.kind) {
            case 1:
                MainActivity mainActivity = (MainActivity) this.target;
                int intValue = (Integer) obj;
                String str = (String) obj2;
                DuplicateScanState duplicateScanState2 = MainActivity.currentReport;
                // Case 1 posts the work to the UI thread, so this callback may run on any thread.
                mainActivity.runOnUiThread(new l0.a_2(mainActivity, intValue, str, 1));
                return s0.e_2.c;
            default:
                DuplicateScanState duplicateScanState = (DuplicateScanState) this.target;
                File file = (File) obj;
                IOException iOException = (IOException) obj2;
                f1.d_2.e(file, "<unused var>");
                // Default case: the file and exception are ignored; each call only advances
                // scanPhase by one.
                duplicateScanState.scanPhase++;
                return s0.e_2.c;
        }
    }
}
