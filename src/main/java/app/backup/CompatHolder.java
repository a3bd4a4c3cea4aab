package app.backup;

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
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.ActionMenuView;
import androidx.profileinstaller.ProfileInstallReceiver;

import i.j2;
import i.z2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Multi-purpose holder: {@code kind} selects which role the wrapped {@code target} plays.
 */
public class CompatHolder implements androidx.emoji2.text.m_2, androidx.emoji2.text.s_2, j2, h.y_2, h.l_2, i.c1, l0.e_2, t0.s_2, y.d_2, y.f {
    /**
     * kind decides which casts below are valid: a method written for another kind throws
     * ClassCastException on target.
     */
    public final int kind;
    public Object target;

    public CompatHolder(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    public CompatHolder(Context context) {
        kind = 1;
        target = context.getApplicationContext();
    }

    public CompatHolder(TextView textView) {
        kind = 9;
        target = new g0.g_2(textView);
    }

    public CompatHolder(EditText editText) {
        kind = 8;
        target = new androidx.activity.result.c_2(editText);
    }

    /**
     * From API 30 the view goes into a y.u_2 with its c field set to the view; below that it goes
     * into a nested kind-20 holder.
     */
    public CompatHolder(View view) {
        kind = 21;
        if (Build.VERSION.SDK_INT >= 30) {
            y.u_2 insetsImpl = new y.u_2(20, view);
            insetsImpl.c = view;
            target = insetsImpl;
        } else {
            target = new CompatHolder(20, view);
        }
    }

    /**
     * Kind 16 leaves target null. Every other kind passed here gets an empty HashMap.
     */
    public CompatHolder(int kind) {
        this.kind = kind;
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
        // API 25 is the cut-over between the two wrapper implementations. Both receive the same
        // three arguments.
        if (Build.VERSION.SDK_INT >= 25) {
            target = new c0.g_2(uri, clipDescription, linkUri);
        } else {
            target = new androidx.emoji2.text.u_2(uri, clipDescription, linkUri);
        }
    }

    public CompatHolder(ContentInfo contentInfo) {
        kind = 19;
        // getClass() throws NullPointerException on a null contentInfo before anything is stored.
        contentInfo.getClass();
        target = contentInfo;
    }

    public CompatHolder(ClipData clipData, int source) {
        kind = 18;
        target = y.c_2.c(clipData, source);
    }

    @Override
    public void a(h.n_2 menu) {
        z2 listener = ((ActionMenuView) this.target).u;
        if (listener != null) {
            listener.a(menu);
        }
    }

    @Override
    public void b(h.n_2 menu, boolean allMenusAreClosing) {
        if (menu instanceof h.f0_2) {
            ((h.f0_2) menu).z.k().c(false);
        }
        h.y_2 callback = ((i.l_2) this.target).e;
        if (callback != null) {
            callback.b(menu, allMenusAreClosing);
        }
    }

    @Override
    public y.g_2 build() {
        // The built ContentInfo is wrapped in a kind-19 holder, so its toString prints as
        // ContentInfoCompat{...}.
        return new y.g_2(new CompatHolder(((ContentInfo.Builder) this.target).build()));
    }

    @Override
    public boolean c(h.n_2 menu, MenuItem menuItem) {
        i.o_2 listener = ((ActionMenuView) this.target).z;
        if (listener != null) {
            ((z2) listener).a.G.o();
        }
        // Always returns false, even after notifying the listener.
        return false;
    }

    @Override
    public Object d() {
        return this;
    }

    @Override
    public ClipData e() {
        return ((ContentInfo) this.target).getClip();
    }

    /**
     * Removes only work posted with this menu as the token, which is the delayed task that j
     * schedules.
     */
    @Override
    public void f(h.n_2 menu, MenuItem menuItem) {
        h.h_2 owner = (h.h_2) this.target;
        owner.f.removeCallbacksAndMessages(menu);
    }

    @Override
    public boolean g(h.n_2 menu) {
        i.l_2 presenter = (i.l_2) this.target;
        // The presenter's own menu c is answered with false without reaching the callback.
        if (menu == presenter.c) {
            return false;
        }
        ((h.f0_2) menu).A.getClass();
        presenter.getClass();
        h.y_2 callback = presenter.e;
        if (callback != null) {
            return callback.g(menu);
        }
        return false;
    }

    @Override
    public int h() {
        return ((ContentInfo) this.target).getFlags();
    }

    @Override
    public void i() {
        Log.d("ProfileInstaller", "DIAGNOSTIC_PROFILE_IS_COMPRESSED");
    }

    @Override
    public void j(h.n_2 menu, h.p_2 item) {
        h.g_2 next;
        h.h_2 owner = (h.h_2) this.target;
        // A null token clears every pending callback on the handler, not only this menu's.
        owner.f.removeCallbacksAndMessages(null);
        ArrayList entries = owner.h_3;
        int size = entries.size();
        int index = 0;
        while (true) {
            if (index >= size) {
                index = -1;
                break;
            } else if (menu == ((h.g_2) entries.get(index)).b) {
                break;
            } else {
                index++;
            }
        }
        // A menu that is not in entries schedules nothing, but the pending work above is already
        // cleared.
        if (index == -1) {
            return;
        }
        int nextIndex = index + 1;
        if (nextIndex < entries.size()) {
            next = (h.g_2) entries.get(nextIndex);
        } else {
            next = null;
        }
        Handler handler = owner.f;
        h.f task = new h.f(this, next, item, menu);
        // The task carries the following entry, or null when menu is the last one. It is posted
        // 200 ms ahead, using menu as the token so that f can cancel it.
        handler.postAtTime(task, menu, SystemClock.uptimeMillis() + 200);
    }

    @Override
    public ContentInfo k() {
        return ((ContentInfo) this.target);
    }

    @Override
    public void l(int code, Object data) {
        // Code 9 and any unlisted code log an empty message.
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
        // Codes 6, 7 and 8 log as errors and cast data to Throwable, so data must be a Throwable
        // or null for them.
        if (!(code == 6 || code == 7 || code == 8)) {
            Log.d("ProfileInstaller", str);
        } else {
            Log.e("ProfileInstaller", str, (Throwable) data);
        }
        ((ProfileInstallReceiver) this.target).setResultCode(code);
    }

    @Override
    public String m(Object obj) {
        return (String) ((s0.a_2) obj).a;
    }

    @Override
    public void n(int value) {
    }

    @Override
    public boolean o(CharSequence charSequence, int start, int end, androidx.emoji2.text.b0_2 metadata) {
        // On a match the low two bits of metadata.c are kept and 4 is set. For example, c = 11
        // becomes (11 & 3) | 4 = 7. It then returns false; a non-match returns true.
        if (TextUtils.equals(charSequence.subSequence(start, end), (String) this.target)) {
            metadata.c = (metadata.c & 3) | 4;
            return false;
        }
        return true;
    }

    @Override
    public void p(int value) {
    }

    @Override
    public void q(Uri uri) {
        y.c_2.g((ContentInfo.Builder) this.target, uri);
    }

    @Override
    public int r() {
        return ((ContentInfo) this.target).getSource();
    }

    @Override
    public void s(int index, float fraction) {
    }

    @Override
    public void setExtras(Bundle bundle) {
        y.c_2.h((ContentInfo.Builder) this.target, bundle);
    }

    @Override
    public Iterator t() {
        return ((ArrayList) this.target).iterator();
    }

    @Override
    public String toString() {
        switch (kind) {
            case 19:
                return "ContentInfoCompat{" + ((ContentInfo) this.target) + "}";
            default:
                return super.toString();
        }
    }

    @Override
    public void u(androidx.emoji2.text.f callback) {
        androidx.emoji2.text.a_2 threadFactory = new androidx.emoji2.text.a_2("EmojiCompatInitializer");
        // Core size 0 with a maximum of 1 and an unbounded deque: tasks queue up and run one at a
        // time on a single thread. allowCoreThreadTimeOut lets that thread end after 15 s idle.
        ThreadPoolExecutor threadPoolExecutor = new ThreadPoolExecutor(0, 1, 15L, TimeUnit.SECONDS, new LinkedBlockingDeque(), threadFactory);
        threadPoolExecutor.allowCoreThreadTimeOut(true);
        threadPoolExecutor.execute(new androidx.emoji2.text.o_2(this, callback, threadPoolExecutor, 0));
    }

    @Override
    public void v(int flags) {
        y.c_2.f((ContentInfo.Builder) this.target, flags);
    }

    public void hideSoftKeyboard() {
        View view = (View) this.target;
        // A null target makes this a no-op.
        if (view != null) {
            ((InputMethodManager) view.getContext().getSystemService("input_method")).hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public void clearFragmentState() {
        androidx.fragment.app.r_2 manager = ((androidx.fragment.app.g_2) this.target).c;
        // Runs only while manager.r is set. It resets y and z, and null-checks E through
        // getClass().
        if (manager.r != null) {
            manager.y = false;
            manager.z = false;
            manager.E.getClass();
            Iterator it = manager.c.d().iterator();
            while (it.hasNext()) {
                if (it.next() != null) {
                    throw new ClassCastException();
                }
            }
        }
    }
}
