/*
 * Fills the result views on the UI thread, with kind choosing which result. Kind 0 takes a
 * LinkedHashMap of folder keys to counts. It shows a heading with the file count and any failures,
 * up to 40 folder rows, a note about further folders, and a gallery status line read from the
 * activity's FolderSorter, then moves to step 9. Any other kind takes a DuplicateScanState, clears
 * the busy flag, shows a long toast with the copy and failure counts, and opens the report for
 * that state.
 */
package app.backup;

import android.os.Build;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garrimex.fioka.R;
import com.garrimex.fiokalite.MainActivity;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

public final class ReportUpdater implements Runnable {
    public final int kind;
    public final MainActivity activity;
    public final int count;
    public final int failedCount;
    /**
     * A LinkedHashMap for kind 0 and a DuplicateScanState for other kinds; a payload of the wrong
     * type throws ClassCastException when cast.
     */
    public final Object payload;

    public ReportUpdater(MainActivity mainActivity, int count, int failedCount, Object payload, int kind) {
        this.kind = kind;
        this.activity = mainActivity;
        this.count = count;
        this.failedCount = failedCount;
        this.payload = payload;
    }

    @Override
    public final void run() {
        int kind = this.kind;
        boolean isXiaomi = false;
        MainActivity mainActivity = this.activity;
        int count = this.count;
        int failedCount = this.failedCount;
        Object payload = this.payload;
        switch (kind) {
            case 0:
                LinkedHashMap linkedHashMap = (LinkedHashMap) payload;
                String string = mainActivity.getString(R.string.gotovo_naslov, mainActivity.formatFileCount(count));
                Intrinsics.checkNotNullExpressionValue(string, "getString(...)");
                // The failure text is appended only when at least one item failed.
                if (failedCount > 0) {
                    string = string + mainActivity.getString(R.string.gotovo_lose, Integer.valueOf(failedCount));
                }
                ((TextView) mainActivity.findView(R.id.txtGotovo1)).setText(string);
                LinearLayout linearLayout = (LinearLayout) mainActivity.findView(R.id.rowsGotovo);
                // Clearing the container first stops rows from piling up when this runs again.
                linearLayout.removeAllViews();
                Set set = linkedHashMap.entrySet();
                Intrinsics.checkNotNullExpressionValue(set, "<get-entries>(...)");
                List sorted = CollectionsKt.sortedWith(set, new SortComparator(1));
                List firstRows = CollectionsKt.take(sorted, 40);
                // Rows switch to the wide layout when any label plus count is longer than 34 characters.
                boolean wide = false;
                // Example: a 20-character label with 15-character count text totals 35, which is
                // over 34, so every row uses the wide layout. The scan stops at the first such
                // row, and only the 40 rows that are shown are checked.
                if (!firstRows.isEmpty()) {
                    Iterator it = firstRows.iterator();
                    while (true) {
                        if (!it.hasNext()) {
                            break;
                        }
                        Map.Entry entry = (Map.Entry) it.next();
                        Object key = entry.getKey();
                        Intrinsics.checkNotNullExpressionValue(key, "<get-key>(...)");
                        int length = mainActivity.folderLabel((String) key).length();
                        Object value = entry.getValue();
                        Intrinsics.checkNotNullExpressionValue(value, "<get-value>(...)");
                        if (mainActivity.formatFileCount(((Number) value).intValue()).length() + length > 34) {
                            wide = true;
                            break;
                        }
                    }
                }
                // The same first 40 entries are taken again. Every row gets the same wide flag, so
                // the rows line up.
                for (Object row : CollectionsKt.take(sorted, 40)) {
                    Intrinsics.checkNotNullExpressionValue(row, "next(...)");
                    Map.Entry entry = (Map.Entry) row;
                    Object key = entry.getKey();
                    Intrinsics.checkNotNullExpressionValue(key, "<get-key>(...)");
                    String folderLabel = mainActivity.folderLabel((String) key);
                    Object value = entry.getValue();
                    Intrinsics.checkNotNullExpressionValue(value, "<get-value>(...)");
                    MainActivity.addRow(mainActivity, linearLayout, folderLabel, mainActivity.formatFileCount(((Number) value).intValue()), wide, null);
                }
                // Example: 55 folders give 40 rows plus a line that reports the remaining 15.
                if (sorted.size() > 40) {
                    TextView textView = new TextView(mainActivity);
                    textView.setText(mainActivity.getString(R.string.gotovo_jos, Integer.valueOf(sorted.size() - 40)));
                    textView.setTextSize(15.0f);
                    textView.setTextColor(mainActivity.getColor(R.color.ink2));
                    // setPadding takes pixels, while setTextSize above uses the default sp unit.
                    textView.setPadding(8, 24, 8, 8);
                    linearLayout.addView(textView);
                }
                TextView galleryView = (TextView) mainActivity.findView(R.id.txtGotovoGal);
                FolderSorter sredi = mainActivity.sredi;
                // sredi must be set before kind 0 runs; otherwise the code below throws an
                // uninitialized-property exception.
                if (sredi != null) {
                    int total = sredi.processedCount;
                    String galleryText;
                    // When nothing was processed, the gallery line is left empty.
                    if (total == 0) {
                        galleryText = "";
                    } else if (sredi.skippedCount >= total) {
                        galleryText = mainActivity.getString(R.string.gotovo_galerija);
                        if (Build.MANUFACTURER != null) {
                            isXiaomi = Build.MANUFACTURER.equalsIgnoreCase("Xiaomi");
                        }
                        if (isXiaomi) {
                            galleryText = galleryText + "\n\n" + mainActivity.getString(R.string.gotovo_xiaomi);
                        }
                    } else {
                        // In the remaining case, both the skipped and processed counts are
                        // formatted with the activity's number format. sredi is read and checked
                        // again for the second count.
                        String format = mainActivity.getNumberFormat().format(Integer.valueOf(sredi.skippedCount));
                        FolderSorter sredi2 = mainActivity.sredi;
                        if (sredi2 == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("sredi");
                            throw null;
                        }
                        galleryText = mainActivity.getString(R.string.gotovo_galerija_ceka, format, mainActivity.getNumberFormat().format(Integer.valueOf(sredi2.processedCount)));
                        Intrinsics.checkNotNullExpressionValue(galleryText, "getString(...)");
                    }
                    galleryView.setText(galleryText);
                    // Moving to step 9 happens only after every view on that step has been filled.
                    mainActivity.setStep(9, null);
                    return;
                }
                Intrinsics.throwUninitializedPropertyAccessException("sredi");
                throw null;
            default:
                DuplicateScanState scanState = (DuplicateScanState) payload;
                // busy is cleared before the toast and the report, so the activity is no longer
                // marked busy while they are shown.
                mainActivity.busy = false;
                String message = mainActivity.getString(R.string.gotovo_dup, mainActivity.formatCopies(count));
                Intrinsics.checkNotNullExpressionValue(message, "getString(...)");
                if (failedCount > 0) {
                    message = message + mainActivity.getString(R.string.gotovo_lose, Integer.valueOf(failedCount));
                }
                // Duration 1 is Toast.LENGTH_LONG.
                Toast.makeText(mainActivity, message, 1).show();
                mainActivity.showReport(scanState);
                return;
        }
    }
}
