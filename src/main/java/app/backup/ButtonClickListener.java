/*
 * Sends a button click to MainActivity.restoreAll with the stored activity and button. Kind 0
 * passes data, an ArrayList, as the whole batch to restore. Any other kind treats data as one
 * RestoreItem, so per-item buttons use the same restore call.
 */
package app.backup;

import android.view.View;
import android.widget.Button;

import com.garrimex.fiokalite.MainActivity;

import java.util.ArrayList;
import java.util.List;

public final class ButtonClickListener implements View.OnClickListener {

    public final int kind;

    public final Object data;

    public final Button button;

    public final MainActivity activity;

    public ButtonClickListener(Object data, Button button, MainActivity activity, int kind) {
        this.kind = kind;
        this.data = data;
        this.button = button;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                ArrayList items = (ArrayList) this.data;
                Button button = this.button;
                MainActivity.restoreAll(this.activity, items, button);
                return;
            default:
                RestoreItem restoreItem = (RestoreItem) this.data;
                Button button2 = this.button;
                MainActivity mainActivity = this.activity;
                // Wrapping the item in a one-element list lets it go through the same bulk restore
                // code.
                MainActivity.restoreAll(mainActivity, (List) AppUtils.singletonListOf(restoreItem), button2);
                return;
        }
    }
}
