/*
 * Runnable that sets a button's text to the vracam string, formatted with session.element plus
 * moved and with total.
 */
package app.backup;

import android.content.Context;
import android.widget.Button;
import android.widget.TextView;

import com.garrimex.fioka.R;
import com.garrimex.fiokalite.MainActivity;

import kotlin.jvm.internal.Ref;

public final class RestoreStatusUpdater implements Runnable {

    public final Button button;
    public final MainActivity activity;

    public final Ref.IntRef session;

    public final int moved;
    public final int total;

    public RestoreStatusUpdater(Button button, MainActivity activity, Ref.IntRef session, int moved, int total) {
        this.button = button;
        this.activity = activity;
        this.session = session;
        this.moved = moved;
        this.total = total;
    }

    @Override
    public void run(){
        TextView view = this.button;
        Context context = this.activity;
        Object[] args = new Object[2];
        DuplicateScanState report = MainActivity.currentReport;
       // session is a shared counter read when run executes, so the label uses its value at that
       // moment, while moved and total are fixed at construction. Example: element 10, moved 3,
       // total 50 gives 13 and 50.
       args[0] = session.element + moved;
       args[1] = total;
        view.setText(context.getString(R.string.vracam, args));
    }
}
