/*
 * Adapts two unrelated callbacks behind one Function2, chosen by kind. For kind 1, invoke hands a
 * progress value and text to MainActivity's UI thread; for any other kind it counts one unreadable
 * folder on a DuplicateScanState. onCommitContent serves a View target and is reached from
 * ContentInputConnection when an input method commits rich content. The target is cast to View,
 * MainActivity or DuplicateScanState depending on the path, so the stored object must match the
 * kind and method used, or a ClassCastException follows.
 */
package app.ime;

import android.content.ClipData;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputContentInfo;

import com.garrimex.fiokalite.MainActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;

import app.backup.CompatHolder;
import app.backup.DuplicateScanState;
import app.backup.ScanProgress;

public final class CommitCallback implements Function2 {
    public final int kind;
    public final Object target;

    public CommitCallback(int i2, Object obj) {
        this.kind = i2;
        this.target = obj;
    }

    public final boolean onCommitContent(CompatHolder compatHolder, int i2, Bundle bundle) {
        View view = (View) this.target;
        // Flag bit 1 asks for read access to the content URI; on API 25+ that permission is
        // requested first, and if the request fails the commit is refused with false.
        if (Build.VERSION.SDK_INT >= 25 && (i2 & 1) != 0) {
            try {
                ((InputContentInfo) compatHolder.target).requestPermission();
            } catch (Exception e2) {
                Log.w("InputConnectionCompat", "Can't insert content from IME; requestPermission() failed", e2);
                return false;
            }
            Object wrapped = compatHolder.target;
            // The caller's extras are copied rather than changed, then the content info is added
            // under the androidx key.
            if (bundle == null) {
                bundle = new Bundle();
            } else {
                bundle = new Bundle(bundle);
            }
            bundle.putParcelable("androidx.core.view.extra.INPUT_CONTENT_INFO", (Parcelable) wrapped);
        }
        InputContentInfo contentInfo = (InputContentInfo) compatHolder.target;
        ClipData clipData = new ClipData(contentInfo.getDescription(), new ClipData.Item(contentInfo.getContentUri()));
        CompatHolder builder;
        if (Build.VERSION.SDK_INT >= 31) {
            builder = new CompatHolder(clipData, 2);
        } else {
            // Below API 31 the framework has no ContentInfo to hand on: the wrapped connection gets it.
            return false;
        }
        builder.q(contentInfo.getLinkUri());
        builder.setExtras(bundle);
        // performReceiveContent returns the part the view did not consume, so true means
        // everything was taken; false lets the caller fall back.
        return view.performReceiveContent(builder.build().k()) == null;
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object obj, Object obj2) {
        switch (this.kind) {
            case 1:
                MainActivity mainActivity = (MainActivity) this.target;
                int intValue = (Integer) obj;
                String str = (String) obj2;
                DuplicateScanState duplicateScanState2 = MainActivity.currentReport;
                mainActivity.runOnUiThread(new ScanProgress(mainActivity, intValue, str, 1));
                return Unit.INSTANCE;
            default:
                DuplicateScanState duplicateScanState = (DuplicateScanState) this.target;
                File file = (File) obj;
                IOException iOException = (IOException) obj2;
                Intrinsics.checkNotNullParameter(file, "<unused var>");
                // Default case: the file and exception are ignored; each call only advances
                // unreadableFolderCount by one.
                duplicateScanState.unreadableFolderCount++;
                return Unit.INSTANCE;
        }
    }
}
