package app.backup;

import android.app.Activity;
import android.view.View;

import com.garrimex.fiokalite.MainActivity;
import com.garrimex.fiokalite.Uputstvo;

import kotlin.jvm.functions.Function0;

/**
 * Serves two click actions. Kind 0 expects target to be a Function0 and invokes it. Any other
 * kind expects an Uputstvo and finishes it.
 */
public final class ActionClickListener2 implements View.OnClickListener {

    public final int kind;

    public final Object target;

    public ActionClickListener2(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                Function0 action = (Function0) this.target;
                DuplicateScanState report = MainActivity.currentReport;
                action.invoke();
                return;
            default:
                // A target of the wrong type fails this cast with ClassCastException when clicked.
                Activity activity = (Uputstvo) this.target;
                activity.finish();
                return;
        }
    }
}
