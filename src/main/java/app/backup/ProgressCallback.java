package app.backup;

import android.widget.Button;

import app.core.Unit;
import app.functions.Transform;
import app.internal.IntCounter;

import com.garrimex.fiokalite.MainActivity;

public final class ProgressCallback implements Transform {
    public final RestoreItem restoreItem;
    public final MainActivity activity;
    public final Button button;
    public final IntCounter counter;
    public final int extra;

    public ProgressCallback(RestoreItem restoreItem, MainActivity mainActivity, Button button, IntCounter intCounter, int extra) {
        this.restoreItem = restoreItem;
        this.activity = mainActivity;
        this.button = button;
        this.counter = intCounter;
        this.extra = extra;
    }

    @Override
    public final Object apply(Object obj) {
        RestoreItem restoreItem = this.restoreItem;
        MainActivity mainActivity = this.activity;
        Button button = this.button;
        IntCounter intCounter = this.counter;
        int extra = this.extra;
        // With totalCount 60, updates fire at 25, 50 and 60. A value of 0 also fires, since 0 % 25
        // is 0.
        int intValue = ((Integer) obj).intValue();
        ScanState scanState = MainActivity.currentReport;
        // Refresh the UI every 25 items and on the last one.
        if (intValue % 25 == 0 || intValue == restoreItem.totalCount) {
            mainActivity.runOnUiThread(new RestoreStatusUpdater(button, mainActivity, intCounter, intValue, extra));
        }
        return Unit.INSTANCE;
    }
}
