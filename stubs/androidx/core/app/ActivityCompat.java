/*
 * A small stand-in for androidx.core written for this project (androidx is not served here):
 * only the member that the app calls, done through the Android framework.
 */
package androidx.core.app;

import android.app.Activity;
import android.os.Build;

import androidx.core.content.ContextCompat;

public class ActivityCompat extends ContextCompat {
    protected ActivityCompat() {
    }

    /**
     * Asks for the permissions; the answer arrives in the activity's onRequestPermissionsResult.
     * Below API 23 permissions are granted at install time, so there is nothing to ask.
     */
    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        // Below API 23 nothing is reported back, unlike androidx, which posts the install-time
        // results to the activity's callback.
        if (Build.VERSION.SDK_INT >= 23) {
            activity.requestPermissions(permissions, requestCode);
        }
    }
}
