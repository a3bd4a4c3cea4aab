/*
 * Runs after a scan to decide what the activity shows next. With no SizeTotal or no groups it only
 * shows the report for the scan state. Otherwise it stores the SizeTotal as the activity's
 * pendingAction, sets label to "sredi", fills two text views with a group-count heading and a
 * preview of entries, and moves to step 5.
 */
package app.backup;

import android.widget.TextView;

import com.garrimex.fioka.R;
import com.garrimex.fiokalite.MainActivity;

import java.util.List;

import kotlin.collections.CollectionsKt;

public final class ResultPublisher implements Runnable {
    public final SizeTotal sizeTotal;
    public final MainActivity activity;
    public final DuplicateScanState scanState;
    /**
     * Held as Object but always built from a List, which run casts back to a list of Pairs for the
     * preview.
     */
    public final Object entries;

    public ResultPublisher(SizeTotal sizeTotal, MainActivity mainActivity, DuplicateScanState scanState, List entries) {
        this.sizeTotal = sizeTotal;
        this.activity = mainActivity;
        this.scanState = scanState;
        this.entries = entries;
    }

    @Override
    public final void run() {
        SizeTotal sizeTotal = this.sizeTotal;
        MainActivity mainActivity = this.activity;
        DuplicateScanState scanState = this.scanState;
        Object entries = this.entries;
        // In this case pendingAction and label stay as they were, and only the report is shown.
        if (sizeTotal == null || sizeTotal.groups.isEmpty()) {
            mainActivity.showReport(scanState);
            return;
        }
        mainActivity.pendingAction = sizeTotal;
        mainActivity.label = "sredi";
        // The preview lists at most 14 entries as "first  ·  second" lines through
        // MappingFunction(3). An extra "…" line appears when there are more, and previewNote is
        // appended last. Example: 20 entries give 14 lines and then "…".
        List groups = sizeTotal.groups;
        ((TextView) mainActivity.findView(R.id.txtFinal)).setText(mainActivity.getString(R.string.korpa_tel_naslov, new Object[]{Integer.valueOf(groups.size())}));
        ((TextView) mainActivity.findView(R.id.txtFinal2)).setText(mainActivity.getString(R.string.korpa_tel_tekst) + "\n\n" + CollectionsKt.joinToString(CollectionsKt.take((List) entries, 14), "\n", "", "", -1, "...", new MappingFunction(3)) + (((List) entries).size() > 14 ? "\n…" : "") + mainActivity.previewNote());
        mainActivity.setStep(5, null);
    }
}
