package app.backup;

import android.widget.TextView;

import com.garrimex.fioka.R;
import com.garrimex.fiokalite.MainActivity;

/**
 * Writes count into txtCount through the activity's number format. Both kinds do the same, and it
 * is a Runnable because it touches a view.
 */
public final class CountUpdater implements Runnable {
    public final int kind;
    public final MainActivity activity;
    public final int count;

    public CountUpdater(MainActivity mainActivity, int count, int kind) {
        this.kind = kind;
        this.activity = mainActivity;
        this.count = count;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                MainActivity mainActivity = this.activity;
                int count = this.count;
                ((TextView) mainActivity.find(R.id.txtCount)).setText(mainActivity.formatter().format(Integer.valueOf(count)));
                return;
            default:
                MainActivity mainActivity2 = this.activity;
                int count2 = this.count;
                ((TextView) mainActivity2.find(R.id.txtCount)).setText(mainActivity2.formatter().format(Integer.valueOf(count2)));
                return;
        }
    }
}
