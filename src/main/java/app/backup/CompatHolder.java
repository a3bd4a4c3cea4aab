/*
 * Wraps one Object whose type follows the int kind fixed at construction; each method casts target
 * to the type it needs, so calling it on a holder of another kind throws ClassCastException. Kind
 * 18 holds a ContentInfo.Builder that q, setExtras and v change, and build turns it into a kind-19
 * holder whose ContentInfo e, h, r and k read. Other holders wrap a BroadcastReceiver that l
 * reports result codes to, an ArrayList of Pairs read through the Grouping methods, or a View for
 * hiding the soft keyboard.
 */
package app.backup;

import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.ContentInfo;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputContentInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import kotlin.Pair;
import kotlin.Triple;
import kotlin.collections.Grouping;

/**
 * Multi-purpose holder: {@code kind} selects which role the wrapped {@code target} plays.
 */
public class CompatHolder implements Grouping {
    /**
     * Fixed after construction; the constructors here set 1, 5, 8, 9, 18, 19 or 21, and 20 for the
     * nested holder.
     */
    public final int kind;
    public Object target;

    public CompatHolder(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    public CompatHolder(Context context) {
        kind = 1;
        // Keeps the application context, so the holder does not keep a shorter-lived context such
        // as an activity reachable.
        target = context.getApplicationContext();
    }

    public CompatHolder(TextView textView) {
        kind = 9;
        target = textView;
    }

    public CompatHolder(EditText editText) {
        kind = 8;
        target = editText;
    }

    /**
     * From API 30 the view itself is kept for the window's insets controller; below that it goes
     * into a nested kind-20 holder.
     */
    public CompatHolder(View view) {
        kind = 21;
        if (Build.VERSION.SDK_INT >= 30) {
            target = view;
        } else {
            target = new CompatHolder(20, view);
        }
    }

    public CompatHolder(int kind) {
        this.kind = kind;
        // Kind 16 leaves target null; any other kind starts with an empty HashMap.
        switch (kind) {
            case 16:
                return;
            default:
                target = new HashMap();
                return;
        }
    }

    public CompatHolder(Uri uri, ClipDescription clipDescription, Uri linkUri) {
        kind = 5;
        // InputContentInfo needs API 25; older releases keep the same three values in a Triple.
        if (Build.VERSION.SDK_INT >= 25) {
            target = new InputContentInfo(uri, clipDescription, linkUri);
        } else {
            target = new Triple(uri, clipDescription, linkUri);
        }
    }

    public CompatHolder(ContentInfo contentInfo) {
        kind = 19;
        // Dereferences the argument so a null ContentInfo fails here with NullPointerException,
        // not on a later read.
        contentInfo.getClass();
        target = contentInfo;
    }

    public CompatHolder(ClipData clipData, int source) {
        kind = 18;
        target = new ContentInfo.Builder(clipData, source);
    }

    public CompatHolder build() {
        // Valid only on a kind-18 holder; the result wraps the built ContentInfo as kind 19.
        return new CompatHolder(((ContentInfo.Builder) this.target).build());
    }

    public Object d() {
        return this;
    }

    public ClipData e() {
        return ((ContentInfo) this.target).getClip();
    }

    public int h() {
        return ((ContentInfo) this.target).getFlags();
    }

    public void i() {
        Log.d("ProfileInstaller", "DIAGNOSTIC_PROFILE_IS_COMPRESSED");
    }

    public ContentInfo k() {
        return ((ContentInfo) this.target);
    }

    public void l(int code, Object data) {
        String str = "";
        switch (code) {
            case 1:
                str = "RESULT_INSTALL_SUCCESS";
                break;
            case 2:
                str = "RESULT_ALREADY_INSTALLED";
                break;
            case 3:
                str = "RESULT_UNSUPPORTED_ART_VERSION";
                break;
            case 4:
                str = "RESULT_NOT_WRITABLE";
                break;
            case 5:
                str = "RESULT_DESIRED_FORMAT_UNSUPPORTED";
                break;
            case 6:
                str = "RESULT_BASELINE_PROFILE_NOT_FOUND";
                break;
            case 7:
                str = "RESULT_IO_EXCEPTION";
                break;
            case 8:
                str = "RESULT_PARSE_EXCEPTION";
                break;
            case 10:
                str = "RESULT_INSTALL_SKIP_FILE_SUCCESS";
                break;
            case 11:
                str = "RESULT_DELETE_SKIP_FILE_SUCCESS";
                break;
        }
        // Codes 6, 7 and 8 are logged as errors with data cast to Throwable. Any other code is
        // logged at debug level with data unused, and unlisted codes log an empty message. The
        // code then becomes the result code of the receiver in target.
        if (!(code == 6 || code == 7 || code == 8)) {
            Log.d("ProfileInstaller", str);
        } else {
            Log.e("ProfileInstaller", str, (Throwable) data);
        }
        ((BroadcastReceiver) this.target).setResultCode(code);
    }

    @Override
    public String keyOf(Object obj) {
        // Grouping key: the String first element of each Pair from sourceIterator.
        return (String) ((Pair) obj).getFirst();
    }

    public void n(int value) {
    }

    public void p(int value) {
    }

    public void q(Uri uri) {
        ((ContentInfo.Builder) this.target).setLinkUri(uri);
    }

    public int r() {
        return ((ContentInfo) this.target).getSource();
    }

    public void s(int index, float fraction) {
    }

    public void setExtras(Bundle bundle) {
        ((ContentInfo.Builder) this.target).setExtras(bundle);
    }

    @Override
    public Iterator sourceIterator() {
        // Needs target to be an ArrayList of the Pairs that keyOf reads.
        return ((ArrayList) this.target).iterator();
    }

    @Override
    public String toString() {
        // Only kind 19 prints the wrapped ContentInfo; other kinds use Object's default text.
        switch (kind) {
            case 19:
                return "ContentInfoCompat{" + ((ContentInfo) this.target) + "}";
            default:
                return super.toString();
        }
    }

    public void v(int flags) {
        ((ContentInfo.Builder) this.target).setFlags(flags);
    }

    public void hideSoftKeyboard() {
        View view = (View) this.target;
        // A null target skips the call. Otherwise target must be a View, whose window token tells
        // InputMethodManager which window's keyboard to hide, with no flags.
        if (view != null) {
            ((InputMethodManager) view.getContext().getSystemService("input_method")).hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
