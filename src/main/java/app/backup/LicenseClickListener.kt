package app.backup

import android.content.DialogInterface
import android.widget.EditText
import android.widget.Toast
import androidx.emoji2.text.f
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
        val lic = f.T(main, licKod)
        main.refreshLicenseState()
        // The pending action is cleared whether or not the code was accepted.
        main.pendingPostAction = null

        val poruka = if (lic.isValid()) {
            val naziv = lic.owner.replaceFirstChar { it.uppercase(Locale.ROOT) }
            main.getString(R.string.lic_ok, naziv, lic.expiry)
        } else {
            // Only the "istekla" status shows the expiry date. Every other invalid state gets the
            // generic message.
            if (lic.status == "istekla") main.getString(R.string.lic_istekla, lic.expiry)
            else main.getString(R.string.lic_lose)
        }
        Toast.makeText(main, poruka, Toast.LENGTH_LONG).show()

        // A held report is shown again once the licence state is refreshed.
        MainActivity.currentReport?.let { main.showReport(it) }
    }
}
