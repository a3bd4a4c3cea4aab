/*
 * Ties a compound button to the activity's btnNastavi: each change passes isChecked straight to
 * setEnabled, and nothing else is stored.
 */
package app.backup;

import android.widget.Button;
import android.widget.CompoundButton;

import com.garrimex.fioka.R;
import com.garrimex.fiokalite.MainActivity;

// Enables the continue button only while the box is checked.
public final class ConsentCheckListener implements CompoundButton.OnCheckedChangeListener {
    /**
     * Holds the activity whose btnNastavi is looked up by id on every change.
     */
    public final MainActivity activity;

    public ConsentCheckListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        MainActivity activity = this.activity;
        ((Button) activity.findView(R.id.btnNastavi)).setEnabled(isChecked);
    }
}
