/*
 * Shared helpers for the backup code: byte-size text, choosing the UI language, translating labels
 * through FolderSorter's tables, cleaning file names, checking coordinates, and turning EXIF text
 * or file names into "yyyy-MM-dd HH:mm" strings that parseDateToSeconds converts to epoch seconds.
 * Two key-dispatch routines act only below API 28: one reproduces how an Activity or Dialog routes
 * key events, the other hands a key release to the unhandled-key listeners of the view recorded
 * for that key. Reflective lookups are cached in companion fields and done at most once per
 * process. The rest are small collection, comparison and argument-check helpers.
 */
package app.backup

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.res.Resources
import android.os.Build
import android.util.SparseArray
import android.view.KeyEvent
import android.view.View
import android.view.Window
import androidx.core.view.ViewCompat
import com.garrimex.fioka.R
import java.lang.ref.WeakReference
import java.lang.reflect.Field
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Method
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.LinkedHashMap
import java.util.LinkedHashSet
import java.util.Locale
import kotlin.jvm.internal.Ref
import kotlin.math.absoluteValue

abstract class AppUtils {

    fun b() {}
    fun c() {}

    open fun onResume() {}

    abstract fun onLoad()
    abstract fun onSave()
    abstract fun onRefresh()

    companion object {

        @JvmStatic
        fun formatSize(bytes: Long): String {
            // Units are decimal, not 1024-based: 1_500_000 gives "1.5 MB" and 2_400 gives "2 KB".
            // The decimal separator follows the default locale.
            return if (bytes >= 1_000_000) {
                "%.1f MB".format(bytes / 1_000_000.0)
            } else {
                "%.0f KB".format(bytes / 1_000.0)
            }
        }

        @JvmStatic
        fun formatBytesAuto(n: Long): String {
            // Only values of at least one billion bytes are shown in GB; smaller values go to
            // formatSize.
            if (n >= 1_000_000_000L) return "%.1f GB".format(n / 1_000_000_000.0)
            return formatSize(n)
        }

        @JvmStatic
        fun defaultLanguage(): String =
            if (Locale.getDefault().language in setOf("sr", "hr", "bs", "sl")) "sr" else "en"

        @JvmStatic
        fun readLanguage(context: Context): String {
            val sp = context.getSharedPreferences("fioka", Context.MODE_PRIVATE)
            val saved = sp.getString("jezik", null)
            // A stored choice counts only if it is exactly "sr" or "en"; a missing or other value
            // falls back to the device language.
            if (saved == "sr" || saved == "en") return saved!!
            // Resources.getSystem() reports the device configuration rather than the app's, and
            // the first locale in its list decides; "mk" also maps to "sr" here.
            val sysLang = Resources.getSystem().configuration.locales[0].language
            return if (sysLang in setOf("sr", "hr", "bs", "sl", "mk")) "sr" else "en"
        }

        @JvmStatic
        fun translateName(name: String?, jezik: String): String? {
            // Null or blank names give null. Lookup uses the upper-cased name, and an unknown name
            // comes back upper-cased ("abc" gives "ABC"). For "sr" the pair's first element is
            // used, otherwise its second.
            if (name.isNullOrBlank()) return null
            val entry = (FolderSorter.countryNames as Map<String, Pair<String, String>>)[name.uppercase(Locale.ROOT)]
                ?: return name.uppercase(Locale.ROOT)
            return if (jezik == "sr") entry.first else entry.second
        }

        @JvmStatic
        fun translateLabel(label: String, jezik: String): String {
            // An exact table hit wins. Otherwise a " (pretpostavljeno)" suffix is swapped for "
            // (assumed)", and any other label is returned unchanged.
            if (jezik == "sr") return label
            val exact = (FolderSorter.categoryTranslations as Map<String, String>)[label]
            if (exact != null) return exact
            if (label.endsWith(" (pretpostavljeno)")) {
                val base = label.removeSuffix(" (pretpostavljeno)")
                return base + " (assumed)"
            }
            return label
        }

        @JvmStatic
        fun sanitizeFileName(name: String): String {
            // Each of < > : " / \ | ? * becomes "_". Whitespace is trimmed first and trailing dots
            // after, so "a:b." becomes "a_b" and " ..." becomes empty, which returns "_".
            val cleaned = name
                .replace(Regex("[<>:\"/\\\\|?*]"), "_")
                .trim()
                .trimEnd('.')
            return if (cleaned.isEmpty()) "_" else cleaned
        }

        @JvmStatic
        fun isValidCoordinates(lat: Double?, lon: Double?): Boolean {
            if (lat == null || lon == null) return false
            if (lat !in -90.0..90.0 || lon !in -180.0..180.0) return false
            // A point within 0.01 degrees of 0,0 on both axes counts as no position, so (0.005,
            // -0.003) returns false.
            if (lat.absoluteValue < 0.01 && lon.absoluteValue < 0.01) return false
            return true
        }

        @JvmStatic
        fun parseDateToSeconds(d: String): Long = try {
            // The pattern is the one both parsers produce. A new formatter per call keeps
            // SimpleDateFormat's mutable state unshared, the default time zone applies, and any
            // failure yields 0.
            val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US)
            val date = sdf.parse(d)!!
            (date.time / 1000)
        } catch (e: Exception) { 0L }

        @JvmStatic
        fun parseExifDate(raw: String): String? {
            val m = Regex("^(\\d{4}):(\\d{2}):(\\d{2}) (\\d{2}):(\\d{2})").find(raw)
                ?: return null
            val (y, mo, d, h, mi) = m.destructured
            // These string comparisons work like numeric ones because each group has a fixed
            // width. "2021:07:04 13:05:22" becomes "2021-07-04 13:05", while hour and minute are
            // not range-checked.
            if (y < "1990" || mo !in "01".."12" || d !in "01".."31") return null
            return "$y-$mo-$d $h:$mi"
        }

        @JvmStatic
        fun parseFileNameDate(s: String): String? {
            // This matches years 2000-2039, with an optional -, _ or . between parts and an
            // optional time. The lookarounds reject dates inside longer digit runs, so
            // "IMG_20210704_130522.jpg" gives "2021-07-04 13:05".
            val pat = Regex(
                "(?<!\\d)(20[0-3]\\d)[-_.]?(0[1-9]|1[0-2])[-_.]?" +
                "(0[1-9]|[12]\\d|3[01])(?:[-_. ]?([01]\\d|2[0-3])[-_.]?([0-5]\\d)(?:[-_.]?[0-5]\\d)?)?(?!\\d)"
            )
            val m = pat.find(s) ?: return null
            val (y, mo, d) = m.destructured
            // With no time part the result defaults to 12:00, so "2021-07-04.jpg" gives
            // "2021-07-04 12:00".
            val h = m.groupValues[4].ifEmpty { "12" }
            val mi = m.groupValues[5].ifEmpty { "00" }
            return "%s-%s-%s %s:%s".format(y, mo, d, h, mi)
        }

        @JvmStatic
        fun dispatchKeyEvent(proveri: ((KeyEvent) -> Boolean)?, target: View?, callback: Window.Callback?, keyEvent: KeyEvent): Boolean {
            // With no proveri nothing is dispatched. From API 28 on, proveri alone decides. Before
            // that, Activity and Dialog callbacks get the routing below and any other callback
            // falls back to proveri.
            if (proveri == null) return false
            return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                proveri(keyEvent)
            } else {
                if (callback is Activity) {
                    val activity: Activity = callback
                    activity.onUserInteraction()
                    val window: Window = activity.window
                    if (window.hasFeature(Window.FEATURE_ACTION_BAR)) {
                        val actionBar = activity.actionBar
                        if (keyEvent.keyCode == KeyEvent.KEYCODE_MENU && actionBar != null) {
                            // the action bar's menu key hook is looked up once by reflection
                            if (!onMenuKeyChecked) {
                                try {
                                    onMenuKeyMethod = actionBar.javaClass.getMethod("onMenuKeyEvent", KeyEvent::class.java)
                                } catch (e: NoSuchMethodException) {
                                }
                                // The flag is set even when the lookup fails, so a missing method
                                // is never searched again and the menu key skips this step.
                                onMenuKeyChecked = true
                            }
                            var handled = false
                            val method = onMenuKeyMethod
                            if (method != null) {
                                try {
                                    val result = method.invoke(actionBar, keyEvent)
                                    if (result != null) {
                                        handled = result as Boolean
                                    }
                                } catch (e: IllegalAccessException) {
                                } catch (e: InvocationTargetException) {
                                }
                            }
                            if (handled) {
                                return true
                            }
                        }
                    }
                    // No view of this app registers unhandled-key listeners, so the window comes next.
                    if (window.superDispatchKeyEvent(keyEvent)) true
                    else keyEvent.dispatch(activity, window.decorView?.keyDispatcherState, activity)
                } else if (callback is Dialog) {
                    val dialog: Dialog = callback
                    // the dialog's key listener is read from its private field
                    if (!dialogKeyChecked) {
                        try {
                            dialogKeyField = Dialog::class.java.getDeclaredField("mOnKeyListener").apply { isAccessible = true }
                        } catch (e: NoSuchFieldException) {
                        }
                        dialogKeyChecked = true
                    }
                    val field = dialogKeyField
                    val onKeyListener: DialogInterface.OnKeyListener? = if (field != null) {
                        try {
                            field.get(dialog) as DialogInterface.OnKeyListener?
                        } catch (e: IllegalAccessException) {
                            null
                        }
                    } else {
                        null
                    }
                    when {
                        // The dialog's own key listener is asked first, then the window's views,
                        // then KeyEvent.dispatch to the dialog's callbacks; the first that handles
                        // the key wins.
                        onKeyListener != null && onKeyListener.onKey(dialog, keyEvent.keyCode, keyEvent) -> true
                        dialog.window!!.superDispatchKeyEvent(keyEvent) -> true
                        else -> keyEvent.dispatch(dialog, dialog.window!!.decorView?.keyDispatcherState, dialog)
                    }
                } else {
                    proveri(keyEvent)
                }
            }
        }

        @JvmStatic
        fun groupCounts(grouping: Grouping<Any?, String>): LinkedHashMap<String, Int> {
            // This counts elements per key in first-seen order, and a mutable IntRef per key
            // avoids boxing a new Int on each increment. Keys a, b, a give {a=2, b=1}.
            val m = LinkedHashMap<String, Ref.IntRef>()
            for (k in grouping.sourceIterator()) {
                val g = grouping.keyOf(k)
                val gr = m.getOrPut(g) { Ref.IntRef() }
                gr.element++
            }
            return m.mapValuesTo(LinkedHashMap()) { it.value.element }
        }

        @JvmStatic
        fun setOf(vararg a: Any?): Set<Any?> {
            // Larger inputs keep insertion order and drop duplicates, so ("sr", "en", "sr") gives
            // two elements. As a companion member, this is the setOf the language checks above
            // resolve to.
            return when (a.size) {
                0 -> emptySet()
                1 -> java.util.Collections.singleton(a[0])
                else -> a.toCollection(LinkedHashSet(a.size))
            }
        }

        @JvmStatic
        fun singletonListOf(a: Any?): List<Any?> {
            return java.util.Collections.singletonList(a)
        }

        @JvmStatic
        fun addSuppressedSafe(e: Throwable, c: Throwable) {
            // Throwable.addSuppressed rejects the throwable itself, so suppressing e into itself
            // is skipped.
            if (e !== c) {
                e.addSuppressed(c)
            }
        }

        @JvmStatic
        fun <T : Comparable<T>> compareNullable(a: T?, b: T?): Int {
            // The same reference, including two nulls, compares equal. Otherwise null sorts first:
            // (null, 3) gives -1 and (3, null) gives 1.
            if (a === b) return 0
            if (a == null) return -1
            if (b == null) return 1
            return a.compareTo(b)
        }

        @JvmStatic
        fun throwIfNull(o: Any?, message: String?) {
            if (o == null) {
                throw NullPointerException(message)
            }
        }

        @JvmStatic
        fun checkRange(fromIndex: Int, toIndex: Int, size: Int) {
            // Bounds are checked before order: (2, 5, 4) throws IndexOutOfBoundsException and (3,
            // 1, 4) throws IllegalArgumentException. toIndex equal to size is allowed.
            if (fromIndex < 0 || toIndex > size) {
                throw IndexOutOfBoundsException("fromIndex: $fromIndex, toIndex: $toIndex, size: $size")
            } else if (fromIndex > toIndex) {
                throw IllegalArgumentException("fromIndex: $fromIndex > toIndex: $toIndex")
            }
        }

        @JvmStatic
        fun dispatchUnhandledKey(view: View, event: KeyEvent): Boolean {
            if (Build.VERSION.SDK_INT >= 28) return false
            val tag = view.getTag(R.id.tag_unhandled_key_event_manager) as KeyTag?
                ?: KeyTag().also { view.setTag(R.id.tag_unhandled_key_event_manager, it) }
            val prev = tag.c?.get()
            // Seeing the same KeyEvent object again returns false. A weak reference keeps the tag
            // from holding the event alive.
            if (prev === event) return false
            tag.c = WeakReference(event)
            if (tag.b == null) tag.b = SparseArray()
            val pressed = tag.b!!
            var reference: WeakReference<*>? = null
            // A key release removes the recorded view, ending that key's tracking. Other actions
            // only look it up.
            if (event.action == KeyEvent.ACTION_UP) {
                val index = pressed.indexOfKey(event.keyCode)
                if (index >= 0) {
                    reference = pressed.valueAt(index) as WeakReference<*>?
                    pressed.removeAt(index)
                }
            }
            if (reference == null) {
                reference = pressed.get(event.keyCode) as WeakReference<*>?
            }
            if (reference == null) return false
            val target = reference.get() as View?
            if (target != null && target.isAttachedToWindow) {
                // A detached or collected target is skipped, yet true is still returned once a
                // view was recorded for the key.
                val listeners = target.getTag(R.id.tag_unhandled_key_listeners) as ArrayList<*>?
                if (listeners != null) {
                    val last = listeners.size - 1
                    if (last >= 0) {
                        // The newest listener is asked first; the first that handles the key ends it.
                        for (i in last downTo 0) {
                            if ((listeners[i] as ViewCompat.OnUnhandledKeyEventListenerCompat).onUnhandledKeyEvent(target, event)) break
                        }
                    }
                }
            }
            return true
        }

        // The Checked flags make each reflective lookup run at most once, whether it succeeds or
        // not.
        private var onMenuKeyMethod: Method? = null
        private var onMenuKeyChecked = false
        private var dialogKeyField: Field? = null
        private var dialogKeyChecked = false

    }

    // Per view: the keys pressed while it handled them (b) and the last event seen (c).
    private class KeyTag {
        var b: SparseArray<WeakReference<View>>? = null
        var c: WeakReference<KeyEvent>? = null
    }
}

// The language code for resources: "" (the default, Serbian) or "en".
fun appLanguage(context: Context): String = if (AppUtils.readLanguage(context) == "sr") "" else "en"

