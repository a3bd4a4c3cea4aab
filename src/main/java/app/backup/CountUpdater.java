/*
 * Shows a count in the activity's txtCount view, formatted with the activity's number format, as a
 * Runnable. It changes a view, so Android requires it to run on the UI thread. Both switch
 * branches do the same work, so kind has no effect on what is shown.
 */
package app.backup;

import android.widget.TextView;

import com.garrimex.fioka.R;
import com.garrimex.fiokalite.MainActivity;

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
                // The int is boxed because the number format's format call takes an Object, and
                // the formatted text then goes into the view.
                MainActivity mainActivity = this.activity;
                int count = this.count;
                ((TextView) mainActivity.findView(R.id.txtCount)).setText(mainActivity.getNumberFormat().format(Integer.valueOf(count)));
                return;
            default:
                MainActivity mainActivity2 = this.activity;
                int count2 = this.count;
                ((TextView) mainActivity2.findView(R.id.txtCount)).setText(mainActivity2.getNumberFormat().format(Integer.valueOf(count2)));
                return;
        }
    }
}
