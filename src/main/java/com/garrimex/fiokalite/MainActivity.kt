/*
 * Drives the app's screen flow through one ViewFlipper, where the child index selects the page and
 * showScreen keeps the step caption and the language button matched to it. startScan checks
 * storage access, resets the scanning page and runs the scan work on a background thread. The
 * summary page is built from the companion's currentReport, which outlives any single activity
 * instance, so onCreate and onNewIntent can rebuild it. The basket page lists pending sessions
 * from sredi and pending batches from korpa, and their restore buttons hand the work to
 * RestoreClickListener or restoreItems. The volatile flags busy and scanRunning are shared with
 * worker threads, and the licensed flag, refreshed from LicenseStore, decides whether
 * previewSuffix adds its note.
 */
package com.garrimex.fiokalite

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.graphics.Typeface
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.view.Gravity
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import android.widget.ViewFlipper

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import app.backup.LicenseStore
import app.ime.CommitCallback

import com.garrimex.fioka.R

import app.backup.ConsentCheckListener
import app.backup.FileScanner
import app.backup.LicenseClickListener
import app.backup.ActionClickListener as MainClickListener
import app.backup.FolderSorter as Organizer
import app.backup.PaddingInsetsListener
import app.backup.PrivacyLinkListener
import app.backup.ButtonClickListener as RestoreClickListener
import app.backup.RestoreItem
import app.backup.RestoreRunnable
import app.backup.RestoreTask
import app.backup.DuplicateScanState as ScanResult
import app.backup.BackgroundTask as ScanTask
import app.backup.SortComparator
import app.backup.SizeTotal as SortPlan
import app.backup.DuplicateTask as SummaryRowAction
import app.backup.AppUtils
import app.backup.appLanguage
import app.backup.Basket

import android.app.Activity

import java.io.File
import java.io.FileInputStream
import java.text.DateFormat
import java.text.NumberFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.regex.Pattern

import kotlin.concurrent.thread

/**
 * The lateinit helpers flip, skener, korpa and sredi are only assigned in onCreate, so any method
 * that touches them must run after onCreate or it throws UninitializedPropertyAccessException.
 */
class MainActivity : Activity() {

    /**
     * Members here are static, so their values are shared by every MainActivity instance and
     * survive activity recreation within the same process.
     */
    companion object {
        /**
         * Volatile because it can be written from a background thread and read on the UI thread.
         * onCreate, onNewIntent and returnToSummary rebuild the summary from it whenever it is
         * non-null.
         */
        @JvmField
        @Volatile
        var currentReport: ScanResult? = null

        /**
         * Holds the value that onCreate gets from skener.buildReport for the kept currentReport.
         */
        @JvmField
        @Volatile
        var reportKey: String? = null

        /**
         * Java and other callers see this as restoreAll. It starts one restore of all given items
         * on a new thread and leaves the UI updates to RestoreRunnable.
         */
        @JvmStatic
        @JvmName("restoreAll")
        fun restoreItems(activity: MainActivity, items: List<RestoreItem>, button: Button) {
            // Returns without effect while another scan or restore has set busy, so a double tap
            // cannot start two restores. The flag is set before the thread starts.
            if (activity.busy) return
            activity.busy = true
            var total = 0
            // Disabling the button right away keeps it from being pressed again while the worker
            // runs.
            button.isEnabled = false
            (activity.find(R.id.txtStep) as TextView).text = activity.getString(R.string.k_vracam)
            // The total is the sum of every item's count. For items with counts 3 and 5 it is 8,
            // and it is passed to RestoreRunnable as the expected file count.
            for (item in items) total += item.count
            // The restore runs off the UI thread, so RestoreRunnable receives the activity and
            // button in order to report back.
            thread(block = RestoreRunnable(items, activity, button, total))
        }

        // Red sa opisom levo i vrednoscu desno; kad je tekst dugacak ili je font uvecan, vrednost ide ispod.
        @JvmStatic
        fun addRow(
            activity: MainActivity,
            layout: LinearLayout,
            left: String,
            right: String,
            vertical: Boolean = false,
            onClick: (() -> Unit)? = null,
        ) {
            // The row stacks its two texts when asked to, when the font scale is above 1.1, or
            // when both texts together are longer than 34 characters. For example, a 20-character
            // label with a 15-character value gives 35, so the row is vertical.
            val stacked = vertical || activity.resources.configuration.fontScale > 1.1f || left.length + right.length > 34
            val row = LinearLayout(activity)
            row.orientation = if (stacked) LinearLayout.VERTICAL else LinearLayout.HORIZONTAL
            row.gravity = Gravity.CENTER_VERTICAL
            // setPadding takes raw pixels, so the spacing does not scale with screen density.
            row.setPadding(8, 30, 8, 30)
            val leftView = TextView(activity)
            leftView.text = left
            leftView.textSize = 18f
            leftView.setTextColor(activity.getColor(R.color.ink))
            val bold = Typeface.DEFAULT_BOLD
            leftView.typeface = bold
            // In a horizontal row the left text gets width 0 with weight 1, so it takes all the
            // space the right text leaves over. In a stacked row it spans the full width.
            leftView.layoutParams = if (stacked) LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
            else LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f)
            val rightView = TextView(activity)
            rightView.text = right
            rightView.textSize = 17f
            rightView.setTextColor(activity.getColor(R.color.ink2))
            rightView.typeface = bold
            // A value under its label is aligned to the start edge, while a value beside its label
            // is pushed to the end edge.
            rightView.gravity = if (stacked) Gravity.START else Gravity.END
            if (stacked) {
                val params = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
                params.topMargin = 6
                rightView.layoutParams = params
            }
            row.addView(leftView)
            row.addView(rightView)
            // Only rows that get a callback become clickable. Rows without one stay passive.
            if (onClick != null) {
                row.isClickable = true
                row.setOnClickListener { onClick() }
                rightView.append("")
            }
            layout.addView(row)
            // A 2-pixel divider in the line colour follows every row, including the last one.
            val line = View(activity)
            line.setBackgroundColor(activity.getColor(R.color.line))
            line.layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 2)
            layout.addView(line)
        }
    }

    /**
     * Supplies the sessions listed on the basket and summary pages. refreshLicense writes its
     * useDates flag.
     */
    lateinit var sredi: Organizer

    /**
     * Volatile so a change made on one thread is seen on the others. startScan and restoreItems
     * set it to true, and restoreItems refuses to start while it is true.
     */
    @JvmField
    @Volatile
    var busy = false

    /**
     * onNewIntent clears it to null whenever a new intent arrives.
     */
    @JvmField
    @Volatile
    var pendingAction: SortPlan? = null

    /**
     * Cached result of LicenseStore.stored(this).isValid(). It is only as current as the last
     * refreshLicense call.
     */
    @JvmField
    var licensed = false

    @JvmField
    var label: String? = null

    /**
     * Volatile because it is read on the UI thread in returnToSummary. It is written outside this
     * class.
     */
    @JvmField
    @Volatile
    var scanRunning = false

    /**
     * Set when a refresh is asked for while a scan is still running, instead of starting a second
     * scan.
     */
    @JvmField
    var rescanRequested = false

    /**
     * When non-null, showBasket shows this text above the restore list.
     */
    @JvmField
    var restoreReport: String? = null

    /**
     * Its displayed child index is the page number that showScreen and onBackPressed switch on.
     */
    lateinit var flip: ViewFlipper

    lateinit var skener: FileScanner

    lateinit var korpa: Basket

    @JvmField
    var statusText = ""

    /**
     * Built once on first use with the default locale at that moment. Later locale changes do not
     * update it.
     */
    @JvmField
    val numberFormat = lazy { NumberFormat.getNumberInstance(Locale.getDefault()) }

    // Oznake u drugom redu koje imaju stari izvestaji FIOKA aplikacije.
    val reportMarkers = setOf(
        "(pregled - nista nije menjano, pomerano ni poslato)",
        "(overview - nothing was changed, moved or sent)",
        "(nista nije menjano, pomerano ni poslato)",
    )

    /**
     * Java callers see this as refreshView. It picks one of three pages depending on whether a
     * scan is running, whether a report is kept, or neither.
     */
    @JvmName("refreshView")
    fun returnToSummary() {
        // During a scan no new report is built. The scanning page is reset to its refreshing state
        // and the stop button is hidden, so the current scan cannot be cancelled from there.
        if (scanRunning) {
            rescanRequested = true
            (find(R.id.txtCount) as TextView).text = ""
            (find(R.id.txtFaza) as TextView).text = getString(R.string.osvezavam)
            (find(R.id.txtS2) as TextView).text = getString(R.string.s2_tekst)
            (find(R.id.btnStop) as Button).visibility = View.INVISIBLE
            showScreen(1, null)
            return
        }
        // The volatile static is copied into a local, so the null check and showSummary see the
        // same report even if another thread replaces it in between.
        val scan = currentReport
        if (scan != null) {
            showSummary(scan)
            return
        }
        showScreen(0, null)
    }

    /**
     * Java callers see this as showGroup. It rebuilds the duplicate page from the scan each time
     * it is called, clearing the earlier rows first.
     */
    @JvmName("showGroup")
    fun showDuplicates(scan: ScanResult) {
        val layout = find(R.id.rowsDup) as LinearLayout
        layout.removeAllViews()
        addRow(this, layout, getString(R.string.s6_grupa), formatter().format(scan.duplicateGroups.size))
        addRow(this, layout, getString(R.string.s6_kopija), fmtCount(scan.countDuplicates()) + "" + fmtBytesAuto(scan.totalDuplicateBytes()))
        addRow(this, layout, getString(R.string.s6_orig), formatter().format(scan.duplicateGroups.size))
        // At most five groups are listed, in the order set by SortComparator(2). Each group is
        // treated as a list of files whose first entry names the row.
        for (group in scan.duplicateGroups.sortedWith(SortComparator(2)).take(5)) {
            group as List<File>
            val name = group[0].name
            // Passing true forces the stacked layout. The size shown is the length of the group's
            // first file.
            addRow(this, layout, name, getString(R.string.s6_primeraka, group.size, fmtBytesAuto(group[0].length())), true)
        }
        // The check box is reset to unchecked and the continue button is disabled on every visit.
        // Its change listener from onCreate handles what happens once it is ticked again.
        val box = find(R.id.ck6) as CheckBox
        box.isChecked = false
        box.text = getString(R.string.s6_ck, fmtKop(scan.countDuplicates()))
        (find(R.id.btnNastavi) as Button).isEnabled = false
        showScreen(4, null)
    }

    /**
     * Rebuilds the basket page from scratch, showing restoreReport, the pending entries, and one
     * restore control per entry plus an optional restore-all button.
     */
    fun showBasket() {
        val layout = find(R.id.rowsKorpa) as LinearLayout
        layout.removeAllViews()
        val report = restoreReport
        if (report != null) {
            val view = TextView(this)
            view.text = report
            view.textSize = 16f
            view.setTextColor(getColor(R.color.ink))
            view.setPadding(8, 8, 8, 24)
            view.contentDescription = "izvestajVracanja"
            layout.addView(view)
        }
        // The timestamps of sessions and batches are shown as day, month, year and time in the
        // default locale.
        val dateFormat: DateFormat = SimpleDateFormat("dd.MM.yyyy HH:mm", Locale.getDefault())
        val items = ArrayList<RestoreItem>()
        // Only sessions that still have unresolved files are listed. RestoreTask mode 0 marks a
        // sredi session.
        for (session in sredi.sessions().filter { it.countUnresolved() > 0 }) {
            val label = getString(R.string.korpa_sredi, dateFormat.format(Date(session.timestamp)))
            items.add(RestoreItem(session.timestamp, label, session.countUnresolved(), session.sumBytes(), RestoreTask(this, 0, session)))
        }
        // Only batches with pending moves are listed. RestoreTask mode 1 marks a korpa batch, so
        // one list can mix both kinds.
        for (batch in korpa.batches().filter { it.countPendingMoves() > 0 }) {
            val label = getString(R.string.korpa_dup, dateFormat.format(Date(batch.timestamp)))
            items.add(RestoreItem(batch.timestamp, label, batch.countPendingMoves(), batch.pendingBytes(), RestoreTask(this, 1, batch)))
        }
        // With two or more entries the list is put in the order of SortComparator(3). That order
        // decides which entry is at index 0 below.
        if (items.size > 1) {
            items.sortWith(SortComparator(3))
        }
        if (items.isEmpty()) {
            val view = TextView(this)
            view.text = getString(R.string.s8_prazno)
            view.textSize = 17f
            view.setTextColor(getColor(R.color.ink2))
            layout.addView(view)
        }
        // A restore-all button appears only when there are at least two entries. Its label carries
        // the summed file count, for example 8 for entries with 3 and 5.
        if (items.size > 1) {
            val button = Button(this, null, 0, R.style.BtnPrimary)
            var total = 0
            for (item in items) total += item.count
            button.text = getString(R.string.vrati_sve, fmtCount(total))
            button.isAllCaps = false
            button.gravity = Gravity.CENTER
            val params = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
            params.topMargin = 12
            params.bottomMargin = 12
            button.layoutParams = params
            // Mode 0 with the whole list serves the restore-all button, while mode 1 below gets a
            // single item.
            button.setOnClickListener(RestoreClickListener(items, button, this, 0))
            layout.addView(button)
            val view = TextView(this)
            view.text = getString(R.string.vrati_red)
            view.textSize = 15f
            view.setTextColor(getColor(R.color.ink2))
            view.setPadding(8, 8, 8, 18)
            layout.addView(view)
        }
        // Samo najnovija stavka dobija dugme za vracanje, ostale se vracaju posle nje.
        for ((index, item) in items.withIndex()) {
            // Every entry gets a summary row with its file count and size, whether or not it also
            // gets a button.
            addRow(this, layout, item.label, getString(R.string.red_fajlova_vel, fmtCount(item.count), fmtBytes(item.bytes)))
            if (index == 0) {
                val text = getString(R.string.vrati, fmtCount(item.count))
                val button = Button(this, null, 0, R.style.BtnSecondary)
                button.text = text
                button.isAllCaps = false
                button.gravity = Gravity.CENTER
                button.setPadding(36, 36, 36, 36)
                val params = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
                params.topMargin = 18
                params.bottomMargin = 6
                button.layoutParams = params
                button.setOnClickListener(RestoreClickListener(item, button, this, 1))
                layout.addView(button)
            } else {
                val view = TextView(this)
                view.text = getString(R.string.vrati_posle)
                view.textSize = 14f
                view.setTextColor(getColor(R.color.ink2))
                view.setPadding(8, 10, 8, 10)
                layout.addView(view)
            }
        }
        showScreen(6, null)
    }

    /**
     * Java callers see this as showReport. It fills the summary page's tiles, alerts and rows from
     * the scan and then shows page 2.
     */
    @JvmName("showReport")
    fun showSummary(scan: ScanResult) {
        val tile = find(R.id.tileN) as TextView
        val places = scan.places
        val sensitive = scan.sensitiveFiles
        val batches = scan.basketBatches
        tile.text = formatter().format(scan.fileCount)
        (find(R.id.tileGB) as TextView).text = fmtBytes(scan.totalBytes)
        val alertKorpa = find(R.id.alertKorpa)
        // The basket alert appears only when the scan counted basket files. Its second line names
        // the batch count when batches exist, and otherwise the file count.
        if (scan.basketCount > 0) {
            alertKorpa.visibility = View.VISIBLE
            (find(R.id.txtKorpa1) as TextView).text = getString(R.string.s3_korpa, fmtBytes(scan.basketBytes))
            (find(R.id.txtKorpa2) as TextView).text = if (batches.isEmpty()) getString(R.string.s3_korpa2, fmtCount(scan.basketCount))
            else getString(R.string.s3_korpa3, fmtCount(batches.size))
        } else {
            alertKorpa.visibility = View.GONE
        }
        val alertOset = find(R.id.alertOset)
        // The sensitive-files alert appears only when the scan found at least one such file.
        if (sensitive.isNotEmpty()) {
            alertOset.visibility = View.VISIBLE
            (find(R.id.txtOset1) as TextView).text = getString(R.string.s3_oset, sensitive.size)
        } else {
            alertOset.visibility = View.GONE
        }
        val layout = find(R.id.rowsBox) as LinearLayout
        layout.removeAllViews()
        // An interrupted scan puts a warning card first in the row list. The same flag disables
        // btnSredi further down.
        if (scan.interrupted) {
            val view = TextView(this)
            view.text = getString(R.string.s3_prekinuto)
            view.textSize = 16f
            view.setTextColor(getColor(R.color.ink))
            view.setBackgroundResource(R.drawable.card_warn)
            view.setPadding(36, 30, 36, 30)
            layout.addView(view)
        }
        // The first value in each pair is the folder name passed to countFilesInFolder and
        // sumSizesInFolder, and the second is the label shown for it.
        val categories = listOf(
            "Fotografije" to R.string.kat_fotografije,
            "Screenshotovi" to R.string.kat_screenshotovi,
            "Dokumenti" to R.string.kat_dokumenti,
            "Video" to R.string.kat_video,
            "Audio" to R.string.kat_audio,
        )
        for ((category, labelRes) in categories) {
            val count = scan.countFilesInFolder(category)
            // Categories with no files get no row, so the list only names what the scan actually
            // found.
            if (count != 0) {
                val label = getString(labelRes)
                val value = getString(R.string.red_kat_desno, formatter().format(count), fmtBytes(scan.sumSizesInFolder(category)))
                addRow(this, layout, label, value)
            }
        }
        // The places and duplicates rows get a SummaryRowAction click handler, with 0 and 1
        // telling the two apart. The downloads row has none.
        if (places.isNotEmpty()) {
            val value = getString(R.string.red_mesta_desno, places.size, formatter().format(scan.placeFileCount))
            addRow(this, layout, getString(R.string.s3_mesta), value, onClick = SummaryRowAction(this, scan, 0))
        }
        if (scan.duplicateGroups.isNotEmpty()) {
            val value = getString(R.string.red_dup_desno, fmtCount(scan.countDuplicates()), fmtBytesAuto(scan.totalDuplicateBytes()))
            addRow(this, layout, getString(R.string.red_duplikati), value, onClick = SummaryRowAction(this, scan, 1))
        }
        if (scan.downloadCount > 0) {
            val value = getString(R.string.red_download_desno, fmtCount(scan.downloadCount), scan.downloadAge)
            addRow(this, layout, getString(R.string.red_download), value)
        }
        // Pending counts are taken live from korpa and sredi rather than from the scan, so the
        // button reflects restores done since the scan.
        val basketList = korpa.batches()
        val basketTotals = basketList.sumOf { it.countPendingMoves() } to basketList.sumOf { it.pendingBytes() }
        val basketFiles = basketTotals.first
        val sessions = sredi.sessions()
        val sortedTotals = sessions.sumOf { it.countUnresolved() } to sessions.sumOf { it.sumBytes() }
        val sortedFiles = sortedTotals.first
        val button = find(R.id.btnKorpa) as Button
        // The button is shown when either source has pending files. Its text joins one plural
        // phrase per non-zero source, sorted files first.
        if (basketFiles + sortedFiles > 0) {
            button.visibility = View.VISIBLE
            val parts = ArrayList<String>()
            if (sortedFiles > 0) {
                parts.add(resources.getQuantityString(R.plurals.deo_slozeno, sortedFiles, formatter().format(sortedFiles)))
            }
            if (basketFiles > 0) {
                parts.add(resources.getQuantityString(R.plurals.deo_sklonjeno, basketFiles, formatter().format(basketFiles)))
            }
            button.text = getString(R.string.fioka_korpa) + "" + parts.joinToString(", ")
        } else {
            button.visibility = View.GONE
        }
        (find(R.id.btnSredi) as Button).isEnabled = !scan.interrupted
        // The license button text has three cases: a valid license shows its plan and end date,
        // the status istekla shows the date, and anything else shows the free text.
        val license = LicenseStore.stored(this)
        val until = license.validUntil
        val licenseButton = find(R.id.btnLicenca) as Button
        val text = if (license.isValid()) {
            getString(R.string.lic_vazi, license.plan.replaceFirstChar { it.uppercase() }, until)
        } else if (license.status == "istekla") {
            getString(R.string.lic_istekla, until)
        } else {
            getString(R.string.lic_free)
        }
        licenseButton.text = text
        showScreen(2, null)
    }

    // Bez vazece licence aplikacija samo prikazuje, pa se poruci dodaje napomena.
    @JvmName("previewNote")
    fun previewSuffix(): String {
        // licensed is only updated by refreshLicense, so this reflects the license as of the last
        // refresh.
        if (licensed) return ""
        return "\n\n" + getString(R.string.samo_prikaz)
    }

    @JvmName("findView")
    fun find(id: Int): View = findViewById(id)

    /**
     * The base context is replaced with one whose configuration carries the locale from
     * appLanguage before super receives it, so every getString in this activity resolves in that
     * language.
     */
    override fun attachBaseContext(base: Context) {
        val configuration = Configuration(base.resources.configuration)
        configuration.setLocale(Locale(appLanguage(base)))
        super.attachBaseContext(base.createConfigurationContext(configuration))
    }

    /**
     * The dialog shows the current license's details when it is valid, and otherwise an
     * explanation. The entered text is handed to LicenseClickListener when confirmed.
     */
    fun showLicenseDialog() {
        val license = LicenseStore.stored(this)
        val input = EditText(this)
        input.hint = getString(R.string.lic_hint)
        input.minLines = 3
        input.setPadding(40, 30, 40, 30)
        val builder = AlertDialog.Builder(this).setTitle(getString(R.string.lic_naslov))
        val message = if (license.isValid()) {
            getString(R.string.lic_detalj, license.plan.replaceFirstChar { it.uppercase() }, license.validUntil, license.licenseId, license.issuedOn)
        } else {
            getString(R.string.lic_objasnjenje)
        }
        builder.setMessage(message)
            .setView(input)
            .setPositiveButton(getString(R.string.potvrdi), LicenseClickListener(this, input))
            .setNegativeButton(getString(R.string.nazad), null)
            .setNeutralButton(getString(R.string.privatnost), PrivacyLinkListener(this))
            .show()
    }

    /**
     * Java callers see this as setStep. It switches the flipper page and sets the step caption,
     * and an explicit string resource in step overrides the caption chosen by index.
     */
    @JvmName("setStep")
    fun showScreen(index: Int, step: Int?) {
        flip.displayedChild = index
        val stepView = find(R.id.txtStep) as TextView
        val text = if (step != null) {
            getString(step)
        } else {
            // Pages 3 to 5 share one caption. Page 7 and any unlisted index fall through to
            // k_izvestaj, and page 0 gets an empty caption.
            when (index) {
                0 -> ""
                1 -> getString(R.string.k_gledam)
                2 -> getString(R.string.k_biblioteka)
                3, 4, 5 -> getString(R.string.k_sredi)
                6 -> getString(R.string.k_korpa)
                8 -> getString(R.string.k_mesta)
                9 -> getString(R.string.k_gotovo)
                else -> getString(R.string.k_izvestaj)
            }
        }
        stepView.text = text
        // The language button is hidden only on page 1, the scanning page, and is visible on every
        // other page.
        find(R.id.btnJezik).visibility = if (index == 1) View.INVISIBLE else View.VISIBLE
    }

    /**
     * Back navigates between pages instead of leaving the activity, except on page 0. On page 1 it
     * only asks the scanner to stop, without changing the page itself.
     */
    override fun onBackPressed() {
        when (flip.displayedChild) {
            0 -> super.onBackPressed()
            1 -> skener.stopRequested = true
            2 -> showScreen(0, null)
            3, 6, 7, 8 -> showScreen(2, null)
            4 -> showScreen(3, null)
            5 -> showScreen(4, null)
            9 -> returnToSummary()
        }
    }

    /**
     * The setup order matters. flip and the three helpers must exist before refreshLicense, which
     * writes sredi, and before showSummary or showScreen.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        val root = findViewById<View>(android.R.id.content)
        root.setBackgroundColor(getColor(R.color.ground))
        // PaddingInsetsListener receives the window insets for the content root. Light status and
        // navigation bar appearance is chosen to suit the ground colour behind them.
        ViewCompat.setOnApplyWindowInsetsListener(root, PaddingInsetsListener())
        val controller = WindowCompat.getInsetsController(window, root)
        controller.isAppearanceLightStatusBars = true
        controller.isAppearanceLightNavigationBars = true
        flip = find(R.id.flip) as ViewFlipper
        skener = FileScanner(this)
        korpa = Basket(this)
        sredi = Organizer(this)
        find(R.id.cardSlozi).setOnClickListener(MainClickListener(this, 6))
        (find(R.id.drawer1) as DrawerView).scatter()
        (find(R.id.drawer2) as DrawerView).shelvesVisible = true
        find(R.id.btnJezik).setOnClickListener(MainClickListener(this, 13))
        find(R.id.alertKorpa).setOnClickListener(MainClickListener(this, 14))
        // A license link in the launching intent is applied before refreshLicense reads the stored
        // license, so a license just entered counts at once.
        handleLicenseIntent(intent)
        refreshLicense()
        find(R.id.btnLicenca).setOnClickListener(MainClickListener(this, 15))
        find(R.id.btnUputstvo).setOnClickListener(MainClickListener(this, 16))
        find(R.id.btnUputstvo1).setOnClickListener(MainClickListener(this, 17))
        find(R.id.btnGotovoOk).setOnClickListener(MainClickListener(this, 18))
        find(R.id.btnStart).setOnClickListener(MainClickListener(this, 19))
        find(R.id.btnStop).setOnClickListener(MainClickListener(this, 20))
        find(R.id.btnSredi).setOnClickListener(MainClickListener(this, 21))
        find(R.id.btnKorpa).setOnClickListener(MainClickListener(this, 22))
        find(R.id.btnPodeli).setOnClickListener(MainClickListener(this, 0))
        find(R.id.btnDetalji).setOnClickListener(MainClickListener(this, 1))
        find(R.id.btnPonovo).setOnClickListener(MainClickListener(this, 2))
        find(R.id.cardDup).setOnClickListener(MainClickListener(this, 3))
        find(R.id.btnNazad4).setOnClickListener(MainClickListener(this, 4))
        (find(R.id.ck6) as CheckBox).setOnCheckedChangeListener(ConsentCheckListener(this))
        find(R.id.btnNastavi).setOnClickListener(MainClickListener(this, 5))
        find(R.id.btnNazad6).setOnClickListener(MainClickListener(this, 7))
        find(R.id.btnPotvrdi).setOnClickListener(MainClickListener(this, 8))
        find(R.id.btnNe7).setOnClickListener(MainClickListener(this, 9))
        find(R.id.btnNazad8).setOnClickListener(MainClickListener(this, 10))
        find(R.id.btnNazad9).setOnClickListener(MainClickListener(this, 11))
        find(R.id.btnNazadMapa).setOnClickListener(MainClickListener(this, 12))
        // The scanner's localLanguage flag is true only when appLanguage returns an empty string.
        skener.localLanguage = appLanguage(this) == ""
        // If a report survived from an earlier instance, its key is rebuilt and the summary is
        // shown instead of the start page.
        val scan = currentReport
        if (scan != null) {
            reportKey = skener.buildReport(scan)
            showSummary(scan)
            return
        }
        showScreen(0, null)
    }

    /**
     * A new intent may carry a license link. After applying it, the summary is redrawn so the
     * license button and any previewSuffix text match the new state.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        handleLicenseIntent(intent)
        refreshLicense()
        pendingAction = null
        val scan = currentReport
        if (scan != null) {
            showSummary(scan)
        }
    }

    /**
     * Only request code 11, the one startScan uses, is handled. The scan starts only if every
     * requested permission was granted.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode != 11) return
        // An empty result array, as when the request is interrupted, is treated like a denial.
        if (grantResults.isNotEmpty()) {
            for (result in grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    (find(R.id.txtS1) as TextView).text = getString(R.string.dozvola_ne)
                    return
                }
            }
            startScan()
            return
        }
        (find(R.id.txtS1) as TextView).text = getString(R.string.dozvola_ne)
    }

    /**
     * The plural form is chosen by n, while the number shown is formatted with the locale-aware
     * formatter.
     */
    @JvmName("formatFileCount")
    fun fmtCount(n: Int): String = resources.getQuantityString(R.plurals.red_fajlova, n, formatter().format(n))

    /**
     * When appLanguage returns an empty string, dots in the formatted size become commas. For
     * example, 1.5 becomes 1,5.
     */
    @JvmName("formatBytes")
    fun fmtBytes(n: Long): String {
        val s = AppUtils.formatSize(n)
        return if (appLanguage(this) == "") s.replace('.', ',') else s
    }

    @JvmName("getNumberFormat")
    fun formatter(): NumberFormat = numberFormat.value

    // Prepoznaje izvestaj koji je napravila FIOKA po prva dva reda fajla.
    @JvmName("isReportFile")
    fun isFiokaReport(file: File): Boolean {
        // Reads at most the first 400 bytes, so only the file's opening lines are checked. An
        // empty file reads -1, gives no lines, and fails both patterns.
        try {
            val buffer = ByteArray(400)
            val read = FileInputStream(file).use { it.read(buffer) }
            // Carriage returns are removed so that files with CRLF line endings compare the same
            // as LF ones.
            val lines = if (read <= 0) emptyList() else String(buffer, 0, read, Charsets.UTF_8).replace("\r", "").split(*charArrayOf())
            val first = lines.getOrNull(0) ?: ""
            val second = lines.getOrNull(1) ?: ""
            // A first line such as FIOKA report 2.1 is accepted alone, without checking the second
            // line.
            if (!Pattern.compile("^FIOKA report \\d+(\\.\\d+)*$").matcher(first).matches()) {
                // The older header form, for example FIOKA LITE v1.3 followed by a dash and text,
                // is accepted only if the second line exactly equals one of reportMarkers.
                if (!Pattern.compile("^FIOKA( LITE)? v\\d+(\\.\\d+)* - .+").matcher(first).matches()) {
                    return false
                }
                if (!reportMarkers.contains(second)) {
                    return false
                }
            }
            return true
        } catch (e: Exception) {
            return false
        }
    }

    @JvmName("formatCopies")
    fun fmtKop(n: Int): String = resources.getQuantityString(R.plurals.n_kopija, n, formatter().format(n))

    /** Citljiv naziv putanje: poznati folderi se prevode, a uzastopna ista imena se pisu jednom. */
    fun folderLabel(rel: String): String {
        // Keys are lowercase, and each path part is lowercased with Locale.ROOT before lookup, so
        // DCIM and dcim match regardless of the device locale.
        val known = mapOf(
            "dcim" to R.string.f_kamera, "camera" to R.string.f_kamera,
            "pictures" to R.string.f_slike, "download" to R.string.f_preuzeto,
            "downloads" to R.string.f_preuzeto, "movies" to R.string.f_video,
            "documents" to R.string.f_dokumenti, "screenshots" to R.string.kat_screenshotovi,
            "music" to R.string.kat_audio, "recordings" to R.string.f_snimci,
        )
        val parts = rel.trim('/').split(*charArrayOf()).filter { it.isNotEmpty() }
        val labels = ArrayList<String>()
        for (part in parts) {
            // A part with no known translation is kept as written.
            val label = known[part.lowercase(Locale.ROOT)]?.let { getString(it) } ?: part
            // Only neighbouring duplicates are dropped, so the same label can still appear twice
            // if something else sits between the two.
            if (labels.lastOrNull() != label) {
                labels.add(label)
            }
        }
        return labels.joinToString("")
    }

    /**
     * Only intents whose data has the scheme fioka and the host licenca are handled. The last path
     * segment is the code passed to LicenseStore.apply, and a toast reports the outcome.
     */
    fun handleLicenseIntent(intent: Intent?) {
        if (intent == null) return
        val data = intent.data
        if (data != null && data.scheme == "fioka" && data.host == "licenca") {
            // A link with no path segment is ignored silently.
            val code = data.lastPathSegment ?: return
            val license = LicenseStore.apply(this, code)
            val until = license.validUntil
            val text = if (license.isValid()) {
                getString(R.string.lic_ok, license.plan.replaceFirstChar { it.uppercase() }, until)
            } else if (license.status == "istekla") {
                getString(R.string.lic_istekla, until)
            } else {
                getString(R.string.lic_lose)
            }
            Toast.makeText(this, text, Toast.LENGTH_LONG).show()
        }
    }

    /**
     * Applies the same comma rule as fmtBytes, but to the output of AppUtils.formatBytesAuto.
     */
    fun fmtBytesAuto(n: Long): String {
        val s = AppUtils.formatBytesAuto(n)
        return if (appLanguage(this) == "") s.replace('.', ',') else s
    }

    /**
     * Also sets sredi.useDates to true whatever the license result, so onCreate must create sredi
     * before calling this.
     */
    fun refreshLicense() {
        licensed = LicenseStore.stored(this).isValid()
        sredi.useDates = true
    }

    /**
     * If starting the view intent fails, for example when no app can handle it, a short toast is
     * shown instead.
     */
    fun openMap(lat: Double, lon: Double, label: String) {
        try {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("$lat,$lon$lat,$lon(${Uri.encode(label)})")))
        } catch (e: Exception) {
            Toast.makeText(this, getString(R.string.nema_mape), Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Confirms storage access first and, if it is missing, starts the grant flow and returns.
     * Otherwise it resets the scanning page and starts the scan on a new thread.
     */
    fun startScan() {
        val sdk = Build.VERSION.SDK_INT
        // Below API 30 the runtime read and write storage permissions are checked. From API 30 on,
        // all-files access through Environment.isExternalStorageManager decides.
        val granted = if (sdk < 30) {
            val perms = if (sdk <= 29) {
                arrayOf("android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE")
            } else {
                arrayOf("android.permission.READ_EXTERNAL_STORAGE")
            }
            perms.all { ContextCompat.checkSelfPermission(this, it) == PackageManager.PERMISSION_GRANTED }
        } else {
            Environment.isExternalStorageManager()
        }
        if (!granted) {
            val current = Build.VERSION.SDK_INT
            // On API 30 and later there is no runtime prompt for this access, so the user is sent
            // to the settings screen and must press start again after returning.
            if (current >= 30) {
                // Od Androida 11 pristup svim fajlovima se daje u podesavanjima.
                (find(R.id.txtS1) as TextView).text = getString(R.string.dozvola_30)
                // The per-package settings screen is tried first. If opening it throws, the
                // general all-files access list is opened instead.
                try {
                    startActivity(Intent("android.settings.MANAGE_APP_ALL_FILES_ACCESS_PERMISSION", Uri.parse("package:$packageName")))
                } catch (e: Exception) {
                    startActivity(Intent("android.settings.MANAGE_ALL_FILES_ACCESS_PERMISSION"))
                }
                return
            }
            (find(R.id.txtS1) as TextView).text = getString(R.string.dozvola_stara)
            val perms = if (current <= 29) {
                arrayOf("android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE")
            } else {
                arrayOf("android.permission.READ_EXTERNAL_STORAGE")
            }
            // Code 11 is matched in onRequestPermissionsResult, which calls startScan again once
            // everything is granted.
            ActivityCompat.requestPermissions(this, perms, 11)
            return
        }
        // busy is set before the thread starts, which blocks restoreItems for as long as it stays
        // true.
        busy = true
        // The stop request is cleared so that a back press from an earlier scan cannot end this
        // one at once.
        skener.stopRequested = false
        (find(R.id.txtS1) as TextView).text = getString(R.string.s1_tekst)
        val drawer = find(R.id.drawer2) as DrawerView
        drawer.scatter()
        // The drawer animation moves toward 0.85 over 6000 ms while the scan runs.
        drawer.animateTo(0.85f, 6000L)
        (find(R.id.txtCount) as TextView).text = "0"
        (find(R.id.txtFaza) as TextView).text = getString(R.string.s2_pregledano)
        (find(R.id.txtS2) as TextView).text = getString(R.string.s2_tekst)
        (find(R.id.btnStop) as Button).visibility = View.VISIBLE
        showScreen(1, null)
        // Progress from the scanner reaches this activity through a CommitCallback created with
        // mode 1.
        skener.progressListener = CommitCallback(1, this)
        // ScanTask runs on a plain background thread, so any work it does with views has to be
        // posted back to the UI thread.
        thread { ScanTask(this, drawer, 2).invoke() }
    }
}
