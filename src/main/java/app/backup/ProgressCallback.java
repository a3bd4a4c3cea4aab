/*
 * Receives the number of items processed so far during a restore and limits UI work to occasional
 * updates. When an update is due, it posts a RestoreStatusUpdater to the UI thread with the
 * button, the shared counter, the current value and extra. All other calls return without touching
 * the UI.
 */
package app.backup;

import android.widget.Button;

import com.garrimex.fiokalite.MainActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Ref;

public final class ProgressCallback implements Function1 {
    public final RestoreItem restoreItem;
    public final MainActivity activity;
    public final Button button;
    /**
     * The same IntRef object is handed to every posted updater, so they all see one shared mutable
     * count.
     */
    public final Ref.IntRef counter;
    public final int extra;

    public ProgressCallback(RestoreItem restoreItem, MainActivity mainActivity, Button button, Ref.IntRef intCounter, int extra) {
        this.restoreItem = restoreItem;
        this.activity = mainActivity;
        this.button = button;
        this.counter = intCounter;
        this.extra = extra;
    }

    @Override
    public final Object invoke(Object obj) {
        RestoreItem restoreItem = this.restoreItem;
        MainActivity mainActivity = this.activity;
        Button button = this.button;
        Ref.IntRef intCounter = this.counter;
        int extra = this.extra;
        // Example: with restoreItem.count 60, updates are posted at 25, 50 and 60, and also at 0
        // if the caller reports 0.
        int intValue = ((Integer) obj).intValue();
        // Refresh the UI every 25 items and on the last one.
        if (intValue % 25 == 0 || intValue == restoreItem.count) {
            mainActivity.runOnUiThread(new RestoreStatusUpdater(button, mainActivity, intCounter, intValue, extra));
        }
        // Returns Unit because Kotlin's Function1 has to return a value.
        return Unit.INSTANCE;
    }
}
