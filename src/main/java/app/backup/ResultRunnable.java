/*
 * Carries the outcome of background work back to the UI thread, where run picks the screen update
 * by kind. Each constructor fills only what its kind needs and leaves the other field null: the
 * scan state for kind 1, the plan otherwise.
 */
package app.backup;

import android.view.View;
import android.widget.TextView;

import com.garrimex.fioka.R;
import com.garrimex.fiokalite.DrawerView;
import com.garrimex.fiokalite.MainActivity;

/**
 * Posted to the UI thread when background work ends. Kind 1: the scan (BackgroundTask mode 2)
 * is done, so the summary is shown. Kind 2: PlanTask has a sorting plan for the cardSlozi row.
 */
public final class ResultRunnable implements Runnable {
    public final int kind;
    public final MainActivity activity;
    // The drawer of the scanning screen (kind 1) or the cardSlozi row (kind 2).
    public final View view;
    public final DuplicateScanState scan;
    public final SizeTotal plan;

    public ResultRunnable(MainActivity activity, DrawerView drawer, DuplicateScanState scan, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.view = drawer;
        this.scan = scan;
        this.plan = null;
    }

    public ResultRunnable(SizeTotal plan, MainActivity activity, View row, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.view = row;
        this.scan = null;
        this.plan = plan;
    }

    @Override
    public final void run() {
        MainActivity activity = this.activity;
        // Kind 1 casts view to DrawerView, so it must come from the first constructor. Every other
        // kind, not only 2, takes the plan branch.
        switch (this.kind) {
            case 1: {
                // The drawer's animation ends with the scan.
                ((DrawerView) this.view).scatter();
                // busy is cleared before the null check, so a failed scan also frees the screen.
                activity.busy = false;
                if (this.scan == null) {
                    // A failed scan goes back to the start screen with the error text.
                    ((TextView) activity.findView(R.id.txtS1)).setText(activity.getString(R.string.greska_pregled));
                    activity.setStep(0, null);
                    return;
                }
                activity.showReport(this.scan);
                return;
            }
            default: {
                SizeTotal plan = this.plan;
                TextView text = (TextView) activity.findView(R.id.txtSlozi);
                // The row stays dimmed when there is nothing to sort; ActionClickListener case 6
                // ignores taps on it then.
                if (plan == null || plan.groups.isEmpty()) {
                    this.view.setAlpha(0.55f);
                    text.setText(activity.getString(R.string.s4_nema_slozi));
                    return;
                }
                this.view.setAlpha(1.0f);
                // Example: a plan of 3 groups with totalSize 1,500,000 shows s4_slozi with the
                // file count for 3 and the size as formatBytes gives it, "1.5 MB" in English.
                text.setText(activity.getString(R.string.s4_slozi, activity.formatFileCount(plan.groups.size()), activity.formatBytes(plan.totalSize)));
                return;
            }
        }
    }
}
