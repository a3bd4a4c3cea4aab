/*
 * A small stand-in for androidx.core written for this project (androidx is not served here):
 * only the member that the app calls, done through the Android framework.
 */
package androidx.core.content;

import android.content.Context;
import android.os.Process;

public class ContextCompat {
    protected ContextCompat() {
    }

    /** PERMISSION_GRANTED or PERMISSION_DENIED for this process; below API 23 the grant is the install-time one. */
    public static int checkSelfPermission(Context context, String permission) {
        return context.checkPermission(permission, Process.myPid(), Process.myUid());
    }
}
