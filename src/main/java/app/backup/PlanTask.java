/*
 * Builds a move plan off the UI thread by calling sredi.findMisplacedFiles on a scan report,
 * stores it in activity.pendingAction and posts it to the UI together with the view. Any failure
 * gives a null plan, which is still stored and posted. BackgroundTask mode 1 later carries out the
 * plan and clears pendingAction.
 */
package app.backup;

import android.view.View;

import com.garrimex.fiokalite.MainActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

// Pozadinski zadatak koji pravi plan sredjivanja.
public final class PlanTask implements Function0 {
   public final MainActivity activity;

   public final DuplicateScanState report;

   public final View view;

   public PlanTask(MainActivity activity, DuplicateScanState report, View view) {
      this.activity = activity;
      this.report = report;
      this.view = view;
   }

   @Override
   public final Object invoke() {
      MainActivity activity = this.activity;
      DuplicateScanState report = this.report;
      View view = this.view;
      SizeTotal plan = null;
      try {
         FolderSorter sredi = activity.sredi;
         FileScanner skener = activity.skener;
         plan = sredi.findMisplacedFiles(report, skener);
      } catch (Throwable ignored) {
      }
      activity.pendingAction = plan;
      activity.runOnUiThread(new ResultRunnable(plan, activity, view, 2));
      return Unit.INSTANCE;
   }
}
