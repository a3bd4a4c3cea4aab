/*
 * Applies the license code typed in the EditText and refreshes MainActivity's license state. It
 * then clears the pending action, shows a long Toast with the result, and redraws the current
 * report's summary if there is one.
 */
package app.backup

import android.content.DialogInterface
import android.widget.EditText
import android.widget.Toast
import com.garrimex.fioka.R
import com.garrimex.fiokalite.MainActivity
import java.util.Locale

class LicenseClickListener(
    private val activity: MainActivity,
    private val editText: EditText
) : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface, which: Int) {
        val main = activity
        val licKod = editText.text.toString()
        val lic = LicenseStore.apply(main, licKod)
        main.refreshLicense()
        main.pendingAction = null

        val poruka = if (lic.isValid()) {
            val naziv = lic.plan.replaceFirstChar { it.uppercase(Locale.ROOT) }
            main.getString(R.string.lic_ok, naziv, lic.validUntil)
        } else {
            // Any invalid status other than "istekla" shows the generic lic_lose message.
            if (lic.status == "istekla") main.getString(R.string.lic_istekla, lic.validUntil)
            else main.getString(R.string.lic_lose)
        }
        Toast.makeText(main, poruka, Toast.LENGTH_LONG).show()

        MainActivity.currentReport?.let { main.showSummary(it) }
    }
}
