/*
 * Turns a press on one of the activity's buttons into an action, chosen by the code fixed at
 * construction: sharing or showing report text, moving between steps with setStep, filling the
 * step 5 texts, and starting background work. The cases share state through MainActivity's static
 * currentReport and reportKey and through its fields label, pendingAction, busy and licensed.
 * Order matters: case 5 or 6 sets label and case 8 later reads it to pick a task. DuplicateTask,
 * BackgroundTask and PlanTask each run on a new Thread, so onClick returns at once.
 */
package app.backup;

import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;

import com.garrimex.fioka.R;
import com.garrimex.fiokalite.DrawerView;
import com.garrimex.fiokalite.MainActivity;
import com.garrimex.fiokalite.Uputstvo;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashSet;

import kotlin.collections.CollectionsKt;

// Handles the main screen's buttons; actionId selects which button was pressed.
public final class ActionClickListener implements View.OnClickListener {
    /**
     * Fixed at construction. Codes 0–21 each pick a case, and any other value falls to default,
     * which opens the basket.
     */
    public final int actionId;
    /**
     * Every case reads this activity's views and fields and drives its step flow.
     */
    public final MainActivity activity;

    public ActionClickListener(MainActivity activity, int actionId) {
        this.actionId = actionId;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        switch (this.actionId) {
            case 0: {
                MainActivity activity = this.activity;
                DuplicateScanState report = MainActivity.currentReport;
                String str = MainActivity.reportKey;
                // Sharing needs report text: with a null reportKey the press does nothing.
                if (str != null) {
                    // The standard send intent with plain text. createChooser shows the picker,
                    // titled with the podeli string.
                    Intent shareIntent = new Intent("android.intent.action.SEND");
                    shareIntent.setType("text/plain");
                    shareIntent.putExtra("android.intent.extra.SUBJECT", activity.getString(R.string.izvestaj_naslov));
                    shareIntent.putExtra("android.intent.extra.TEXT", str);
                    activity.startActivity(Intent.createChooser(shareIntent, activity.getString(R.string.podeli)));
                    return;
                }
                return;
            }
            case 1: {
                MainActivity activity = this.activity;
                DuplicateScanState report2 = MainActivity.currentReport;
                // Puts the report text into txtDetalji before step 7 is shown. A null reportKey
                // becomes an empty string, so stale text is not left behind.
                View s7Text = activity.findView(R.id.txtDetalji);
                String str2 = MainActivity.reportKey;
                ((TextView) s7Text).setText(str2 == null ? "" : str2);
                activity.setStep(7, null);
                return;
            }
            case 2: {
                MainActivity activity = this.activity;
                DuplicateScanState report3 = MainActivity.currentReport;
                // Goes back to step 0 and calls scatter on drawer1.
                activity.setStep(0, null);
                View boxesView = activity.findView(R.id.drawer1);
                ((DrawerView) boxesView).scatter();
                return;
            }
            case 3: {
                MainActivity activity = this.activity;
                DuplicateScanState report4 = MainActivity.currentReport;
                // The group view opens only when a report exists and has at least one duplicate
                // group. Otherwise the press is ignored.
                if (report4 != null && !report4.duplicateGroups.isEmpty()) {
                    activity.showGroup(report4);
                    return;
                }
                return;
            }
            case 4: {
                MainActivity activity = this.activity;
                DuplicateScanState report5 = MainActivity.currentReport;
                // Goes to step 2 without checking any state.
                activity.setStep(2, null);
                return;
            }
            case 5: {
                MainActivity activity = this.activity;
                final DuplicateScanState state = MainActivity.currentReport;
                // With no report there is no copy count to show, so the press is ignored.
                if (state == null) {
                    return;
                }
                // Any label other than "sredi" makes case 8 run DuplicateTask with code 3. The
                // txtFinal title uses countDuplicates: for example, groups of 3 and 2 files give 2
                // + 1 = 3 copies.
                activity.label = "dup";
                ((TextView) activity.findView(R.id.txtFinal)).setText(activity.getString(R.string.s7_naslov, activity.formatCopies(state.countDuplicates())));
                ((TextView) activity.findView(R.id.txtFinal2)).setText(activity.getString(R.string.s7_tekst) + activity.previewNote());
                // Step 5 is shared with case 6; only label and the two texts tell the modes apart.
                activity.setStep(5, null);
                return;
            }
            case 6: {
                MainActivity activity = this.activity;
                final SizeTotal action = activity.pendingAction;
                // At least one group is required. The "sredi" label makes case 8 start BackgroundTask
                // instead of DuplicateTask.
                if (action == null || action.groups.isEmpty()) {
                    // Leaves label and the step unchanged.
                    return;
                }
                activity.label = "sredi";
                ((TextView) activity.findView(R.id.txtFinal)).setText(activity.getString(R.string.s7_sredi, activity.formatFileCount(action.groups.size())));
                TextView s7Text2 = (TextView) activity.findView(R.id.txtFinal2);
                String text = activity.getString(R.string.s7_sredi2);
                // Each element is a PlannedMove. The count in txtFinal is the number of planned
                // moves, not of distinct folders.
                ArrayList groups = action.groups;
                // collectionSizeOrDefault returns the list's size here, so that size becomes the
                // initial capacity.
                ArrayList paths = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(groups, 10));
                // Paths are gathered in plan order. The text below removes repeats with a
                // LinkedHashSet, sorts them, joins them with newlines with no limit (-1), and maps
                // each one through ActionListener(activity, 0). For example, moves into B, A, B
                // give the lines A then B.
                int n = groups.size();
                for (int i = 0; i < n; i++) {
                    // Each planned move adds its target folder's absolute path.
                    paths.add(((PlannedMove) groups.get(i)).folder.getAbsolutePath());
                }
                // Distinct folder paths, one per line.
                s7Text2.setText(text + "\n\n" + CollectionsKt.joinToString(CollectionsKt.sorted(CollectionsKt.toList(new LinkedHashSet<>(paths))), "\n",
                        "", "", -1, "...", new ActionListener(activity, 0)) + activity.previewNote());
                activity.setStep(5, null);
                return;
            }
            case 7: {
                MainActivity activity = this.activity;
                DuplicateScanState report6 = MainActivity.currentReport;
                // Goes to step 3 without checking any state.
                activity.setStep(3, null);
                return;
            }
            case 8: {
                MainActivity activity = this.activity;
                // Without a license, only the license dialog is shown.
                if (!activity.licensed) {
                    activity.showLicenseDialog();
                    return;
                }
                // Only the exact label "sredi" from case 6 runs sorting; "dup", null or any other
                // label runs DuplicateTask.
                if (!"sredi".equals(activity.label)) {
                    final DuplicateScanState report7 = MainActivity.currentReport;
                    // busy blocks a second task. It is set to true before the thread starts, so a
                    // repeated press returns here.
                    if (report7 == null || activity.busy || !activity.licensed) {
                        return;
                    }
                    activity.busy = true;
                    ((TextView) activity.findView(R.id.txtCount)).setText("0");
                    ((TextView) activity.findView(R.id.txtFaza)).setText(activity.getString(R.string.radim));
                    ((TextView) activity.findView(R.id.txtS2)).setText(activity.getString(R.string.s7_tekst));
                    // 4 is View.INVISIBLE, so the stop button is hidden while this task starts.
                    activity.findView(R.id.btnStop).setVisibility(4);
                    DrawerView locations = (DrawerView) activity.findView(R.id.drawer2);
                    locations.scatter();
                    // drawer2 is scattered and then animated toward 1.0 over 4000 ms.
                    locations.animateTo(1.0f, 4000L);
                    activity.setStep(1, Integer.valueOf(R.string.k_sklanjam));
                    // DuplicateTask gets the report and code 3.
                    new Thread(new DuplicateTask(activity, report7, 3)::invoke).start();
                    return;
                }
                final DuplicateScanState report8 = MainActivity.currentReport;
                final SizeTotal action2 = activity.pendingAction;
                // Sorting needs both the report and the plan that case 6 displayed.
                if (report8 == null || action2 == null || activity.busy || !activity.licensed) {
                    return;
                }
                activity.busy = true;
                ((TextView) activity.findView(R.id.txtCount)).setText("0");
                ((TextView) activity.findView(R.id.txtFaza)).setText(activity.getString(R.string.radim_sredi));
                ((TextView) activity.findView(R.id.txtS2)).setText(activity.getString(R.string.s7_sredi2));
                // Same start-up as the other branch: the counter is reset and the stop button
                // hidden.
                activity.findView(R.id.btnStop).setVisibility(4);
                DrawerView locations2 = (DrawerView) activity.findView(R.id.drawer2);
                locations2.scatter();
                locations2.animateTo(1.0f, 4000L);
                activity.setStep(1, Integer.valueOf(R.string.k_slazem));
                // BackgroundTask gets the pending plan and code 1.
                new Thread(new BackgroundTask(activity, action2, 1)::invoke).start();
                return;
            }
            case 9: {
                MainActivity activity = this.activity;
                // This applies only on step 5 in sort mode. If the first planned move's file has a
                // parent folder that FileScanner.isTrashFolder accepts, the plan is dropped and
                // the report is shown again. An empty plan, a null file or a null parent falls
                // through to setStep below.
                if (activity.flip.getDisplayedChild() == 5 && activity.pendingAction != null && "sredi".equals(activity.label)) {
                    SizeTotal sizeTotal = activity.pendingAction;
                    ArrayList groups = sizeTotal.groups;
                    PlannedMove group = (PlannedMove) (groups.isEmpty() ? null : groups.get(0));
                    if (group != null) {
                        File file = group.entry.file;
                        if (file != null) {
                            File trash = file.getParentFile();
                            if (trash != null) {
                                String str3 = trash.getName();
                                if (FileScanner.isTrashFolder(str3)) {
                                    // Clearing the plan makes a later case 8 in sort mode return
                                    // without doing anything.
                                    activity.pendingAction = null;
                                    DuplicateScanState report9 = MainActivity.currentReport;
                                    if (report9 != null) {
                                        activity.showReport(report9);
                                        return;
                                    }
                                    return;
                                }
                            }
                        }
                    }
                }
                // Other back presses go to step 3 in sort mode and to step 4 otherwise.
                activity.setStep("sredi".equals(activity.label) ? 3 : 4, null);
                return;
            }
            case 10: {
                MainActivity activity = this.activity;
                DuplicateScanState report10 = MainActivity.currentReport;
                // Shows the report again when one exists; otherwise it goes to step 2.
                if (report10 != null) {
                    activity.showReport(report10);
                    return;
                } else {
                    activity.setStep(2, null);
                    return;
                }
            }
            case 11: {
                MainActivity activity = this.activity;
                DuplicateScanState report11 = MainActivity.currentReport;
                // Goes to step 2.
                activity.setStep(2, null);
                return;
            }
            case 12: {
                MainActivity activity = this.activity;
                DuplicateScanState report12 = MainActivity.currentReport;
                // Goes to step 2.
                activity.setStep(2, null);
                return;
            }
            case 13: {
                MainActivity activity = this.activity;
                // Ignored while a task runs, because recreate() rebuilds the activity.
                if (activity.busy) {
                    return;
                }
                DuplicateScanState report13 = MainActivity.currentReport;
                // Toggles the language: "sr" becomes "en", and any other value, including none,
                // becomes "sr".
                String noviJezik = "sr".equals(AppUtils.readLanguage(activity)) ? "en" : "sr";
                SharedPreferences prefs = activity.getSharedPreferences("fioka", 0);
                // apply() writes the "jezik" key to the private "fioka" preferences, then
                // recreate() rebuilds the screen.
                prefs.edit().putString("jezik", noviJezik).apply();
                activity.recreate();
                return;
            }
            case 14: {
                MainActivity activity = this.activity;
                final DuplicateScanState report14 = MainActivity.currentReport;
                // Needs a report with unmatched files and no running task. busy is not set here.
                // DuplicateTask runs with code 2 after txtKorpa2 shows the calculating text.
                if (report14 == null || activity.busy || report14.unmatchedFiles.isEmpty()) {
                    return;
                }
                ((TextView) activity.findView(R.id.txtKorpa2)).setText(activity.getString(R.string.s4_slozi_racunam));
                new Thread(new DuplicateTask(activity, report14, 2)::invoke).start();
                return;
            }
            case 15: {
                MainActivity activity = this.activity;
                DuplicateScanState report15 = MainActivity.currentReport;
                // Opens the license dialog even when a license is already held.
                activity.showLicenseDialog();
                return;
            }
            case 16: {
                MainActivity activity = this.activity;
                DuplicateScanState report16 = MainActivity.currentReport;
                // Opens the Uputstvo activity.
                activity.startActivity(new Intent(activity, Uputstvo.class));
                return;
            }
            case 17: {
                MainActivity activity = this.activity;
                DuplicateScanState report17 = MainActivity.currentReport;
                // Opens the Uputstvo activity, the same as case 16.
                activity.startActivity(new Intent(activity, Uputstvo.class));
                return;
            }
            case 18: {
                MainActivity activity = this.activity;
                DuplicateScanState report18 = MainActivity.currentReport;
                // Asks the activity to refresh its view.
                activity.refreshView();
                return;
            }
            case 19: {
                MainActivity activity = this.activity;
                // A new scan starts only when no task is running.
                if (activity.busy) {
                    return;
                }
                activity.startScan();
                return;
            }
            case 20: {
                MainActivity activity = this.activity;
                FileScanner fileScanner = activity.skener;
                // Only a flag on the scanner is set here; the scan itself decides when to stop.
                // txtFaza shows the stopping text.
                fileScanner.stopRequested = true;
                ((TextView) activity.findView(R.id.txtFaza)).setText(activity.getString(R.string.prekidam));
                return;
            }
            case 21: {
                final MainActivity activity = this.activity;
                final DuplicateScanState state2 = MainActivity.currentReport;
                if (state2 == null) {
                    return;
                }
                ((TextView) activity.findView(R.id.txtDup)).setText(state2.duplicateGroups.isEmpty() ? activity.getString(R.string.s4_nema_dup) : activity.getString(R.string.s4_dup2, Integer.valueOf(state2.duplicateGroups.size()), activity.formatCopies(state2.countDuplicates()), activity.formatBytes(state2.totalDuplicateBytes())));
                // The duplicate card is dimmed to 0.55 when there are no groups and is fully
                // opaque otherwise.
                activity.findView(R.id.cardDup).setAlpha(state2.duplicateGroups.isEmpty() ? 0.55f : 1.0f);
                View sloziRow = activity.findView(R.id.cardSlozi);
                // The row stays dimmed with a "calculating" text. PlanTask receives the row, so it
                // can update it when done.
                sloziRow.setAlpha(0.55f);
                // The row accepts clicks while it is still dimmed.
                sloziRow.setClickable(true);
                ((TextView) activity.findView(R.id.txtSlozi)).setText(activity.getString(R.string.s4_slozi_racunam));
                activity.setStep(3, null);
                // PlanTask gets the report and the row on its own thread, and step 3 is already
                // showing.
                new Thread(new PlanTask(activity, state2, sloziRow)::invoke).start();
                return;
            }
            default: {
                MainActivity activity = this.activity;
                DuplicateScanState report19 = MainActivity.currentReport;
                // Opens the basket for any code not listed above.
                activity.showBasket();
                return;
            }
        }
    }
}
