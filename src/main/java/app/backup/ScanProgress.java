/*
 * Shows, on the UI thread, values taken on the scanning thread. count and phase are fixed at
 * construction, so each posted instance shows the values of its own moment. The count is formatted
 * with the activity's number format.
 */
package app.backup;

import android.widget.TextView;

import com.garrimex.fioka.R;
import com.garrimex.fiokalite.MainActivity;

/**
 * Posted by the scan's progress listener (CommitCallback kind 1): shows the number of files seen
 * so far and the current phase on the scanning screen.
 */
public final class ScanProgress implements Runnable {
    public final MainActivity activity;
    public final int count;
    public final String phase;

    /**
     * kind is accepted but neither stored nor read.
     */
    public ScanProgress(MainActivity activity, int count, String phase, int kind) {
        this.activity = activity;
        this.count = count;
        this.phase = phase;
    }

    @Override
    public final void run() {
        MainActivity activity = this.activity;
        ((TextView) activity.findView(R.id.txtCount)).setText(activity.getNumberFormat().format(Integer.valueOf(this.count)));
        ((TextView) activity.findView(R.id.txtFaza)).setText(this.phase);
    }
}
