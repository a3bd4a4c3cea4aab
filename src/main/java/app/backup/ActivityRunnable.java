/*
 * Runs on whatever thread it is posted to. It clears the activity's scanRunning and busy flags,
 * and calls refreshView only when rescanRequested was set in the meantime. That flag is reset
 * first, so each request causes one refresh.
 */
package app.backup;

import com.garrimex.fiokalite.MainActivity;

/**
 * Posted by BackgroundTask mode 1 once the sorting run and the rescan after it have ended. If the
 * user asked for the summary meanwhile (returnToSummary), it is shown now with the new scan.
 */
public final class ActivityRunnable implements Runnable {
    public final MainActivity activity;

    public ActivityRunnable(int kind, MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        MainActivity activity = this.activity;
        activity.scanRunning = false;
        activity.busy = false;
        if (activity.rescanRequested) {
            activity.rescanRequested = false;
            activity.refreshView();
        }
    }
}
