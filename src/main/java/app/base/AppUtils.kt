/*
 * Shared base for view and text helpers, pairing an abstract class with a companion of static
 * helpers. Subclasses implement the abstract members, while the open hooks return null, false or
 * nothing until overridden. The companion tints drawables, picks contrasting colors, reads
 * size-prefixed fields from a Parcel, converts and formats times, copies files and assets, formats
 * byte counts and shows toasts. The Parcel readers are meant to run in order: readObjectHeader
 * returns the end position, field readers consume one field each, then validateParcelEnd checks
 * the final position. Two pieces of mutable static state exist: showToastAndLog updates
 * lastMessage and messageHistory, and getDynamiteClassLoader caches dynamiteThread and
 * dynamiteClassLoader under the AppUtils class lock.
 */
package app.base

import android.animation.Animator
import androidx.core.content.res.FontResourcesParserCompat.FontFamilyFilesResourceEntry
import androidx.core.provider.FontsContractCompat.FontInfo
import listeners.Callback
import logging.Logger
import androidx.fragment.app.Fragment
import androidx.core.graphics.TypefaceCompatUtil
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader.ParseException
import androidx.core.graphics.drawable.DrawableCompat
import support.Strings
import androidx.activity.result.contract.ActivityResultContract.SynchronousResult
import androidx.fragment.app.FragmentActivity
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.content.res.Resources
import android.graphics.Outline
import android.graphics.Path
import android.graphics.PorterDuff
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.ColorStateListDrawable
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.IBinder
import android.os.Looper
import android.os.Parcel
import android.os.Parcelable
import android.system.ErrnoException
import android.text.InputFilter
import android.util.Log
import android.util.TypedValue
import android.view.KeyEvent
import android.view.View
import android.view.ViewParent
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputConnection
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.PrintWriter
import java.io.StringWriter
import java.text.DateFormat
import java.text.DecimalFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Collections
import java.util.Date
import java.util.Locale
import java.util.concurrent.ConcurrentHashMap

/**
 * Return type of createTransitionDelegate, so overrides must produce a SynchronousResult.
 */
private typealias TransitionDelegate = SynchronousResult<Any?>

/**
 * Only used by getDynamiteClassLoader when it has to create the loader thread itself.
 */
private typealias DynamiteThread = Thread

abstract class AppUtils : Callback {

    constructor() {
        ConcurrentHashMap<Any, Any>()
    }

    constructor(unused: Int)

    /**
     * The open hooks that follow return null or false, or do nothing, so a subclass gets these
     * defaults unless it overrides them.
     */
    open fun createTransitionDelegate(activity: FragmentActivity, args: Cloneable?): TransitionDelegate? = null

    open fun isDirectionRtl(): Boolean = false

    open fun onFocusChanged() {}

    open fun isActiveState(): Boolean = false

    open fun onKeyPreIme(event: KeyEvent): Boolean = false

    open fun isInputEnabled(): Boolean = false

    /**
     * The Callback lifecycle methods are implemented as no-ops, so subclasses need not override
     * them.
     */
    override fun onStart() {}

    override fun onStop() {}

    open fun getFragmentAnimator(target: Fragment): Animator? = null

    /**
     * Picks the font closest to the requested style. Bit 0 of flags asks for weight 700 instead of
     * 400, and bit 1 asks for italic. Each candidate scores twice its weight distance plus 1 for
     * an italic mismatch, and the lowest score wins. Example: flags 1 with fonts (700, italic) and
     * (600, upright) scores 1 and 200, so the italic 700 font is chosen. An empty array returns
     * null.
     */
    open fun selectBestFont(flags: Int, availableFonts: Array<FontInfo>): FontInfo? {
        val targetWeight = if ((flags and 1) == 0) {
            400
        } else {
            700
        }
        val isTargetItalic = (flags and 2) != 0
        var best: FontInfo? = null
        var bestScore = Int.MAX_VALUE
        for (font in availableFonts) {
            // Weight dominates: a one-step weight difference already scores 2, which is worse than
            // any italic mismatch.
            val score = (Math.abs(font.weight - targetWeight) * 2) + if (font.isItalic == isTargetItalic) 0 else 1
            // Because the comparison is strict, the first of several equally scored fonts is kept.
            if (best == null || bestScore > score) {
                best = font
                bestScore = score
            }
        }
        return best
    }

    // Stateless utility methods
    companion object {

        /**
         * Set only by getDynamiteClassLoader; once it is non-null, that method returns it without
         * looking again.
         */
        @JvmField
        var dynamiteClassLoader: ClassLoader? = null

        /**
         * The thread found or created by getDynamiteClassLoader, kept so later calls skip the
         * thread-group search.
         */
        @JvmField
        var dynamiteThread: Thread? = null

        @JvmField
        var strings: Strings? = null

        /**
         * Holds the most recent toast text with its timestamp prefix, as written by
         * showToastAndLog.
         */
        @JvmField
        var lastMessage: String = ""

        /**
         * Created on first use by showToastAndLog and trimmed to its 30 newest entries, dropping
         * the oldest first.
         */
        @JvmField
        var messageHistory: ArrayList<String>? = null

        @JvmField
        var enabled: Boolean = true

        @JvmStatic
        fun tintDrawable(drawable: Drawable?, tint: ColorStateList?, tintMode: PorterDuff.Mode?): Drawable? {
            // Below API 23 even an untinted drawable is mutated before it is returned, so its
            // state is detached from other drawables loaded from the same resource.
            val needMutate = Build.VERSION.SDK_INT < Build.VERSION_CODES.M
            if (drawable == null) return null

            if (tint == null) {
                if (needMutate) drawable.mutate()
                return drawable
            }

            // The wrapped drawable is mutated at every API level so that changing its tint mode
            // does not affect drawables sharing its state. The tint list and tintMode are applied here.
            val wrapped = DrawableCompat.wrap(drawable).mutate()
            // Callers must keep the returned drawable, because the wrapped one may be a different
            // object from the input.
            DrawableCompat.setTintList(wrapped, tint)
            if (tintMode != null) {
                DrawableCompat.setTintMode(wrapped, tintMode)
            }
            return wrapped
        }

        @JvmStatic
        fun getColorStateList(drawable: Drawable): ColorStateList? {
            if (drawable is ColorDrawable) {
                return ColorStateList.valueOf(drawable.color)
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && drawable is ColorStateListDrawable) {
                return drawable.colorStateList
            }
            return null
        }

        @JvmStatic
        fun clipOutlineToPath(outline: Outline, path: Path) {
            when {
                android.os.Build.VERSION.SDK_INT >= 30 -> outline.setPath(path)
                android.os.Build.VERSION.SDK_INT >= 29 -> {
                    try {
                        outline.setConvexPath(path)
                    } catch (e: IllegalArgumentException) {
                        // A rejected path leaves the outline unchanged
                    }
                }
                path.isConvex -> outline.setConvexPath(path)
            }
        }

        // Returns the theme accent color (alpha 0xdd) and the opaque primary text color
        @JvmStatic
        fun getAccentAndTextColors(context: Context, dark: Boolean): IntArray {
            val value = TypedValue()
            // The colorAccent reference is resolved through the theme. If the attribute is
            // missing, one of two fixed colors is used, chosen by dark.
            val accent = if (context.theme.resolveAttribute(androidx.appcompat.R.attr.colorAccent, value, true)) {
                value.data
            } else if (dark) {
                -8336444
            } else {
                -16738680
            }
            val colors = IntArray(2)
            val array = context.obtainStyledAttributes(intArrayOf(android.R.attr.textColorPrimary))
            val colorStateList = array.getColorStateList(array.getIndex(0))
            array.recycle()
            // The !! throws if the theme yields no textColorPrimary. OR-ing 0xff000000 forces the
            // text color fully opaque.
            val textColor = colorStateList!!.defaultColor or 0xff000000.toInt()
            // The accent keeps its RGB and only its alpha is replaced; for example 0xff3366cc
            // becomes 0xdd3366cc.
            colors[0] = accent and 0xffffff or 0xdd000000.toInt()
            colors[1] = textColor
            return colors
        }

        @JvmStatic
        fun luminance(color: Int): Float {
            val r = color and 255
            val g = color shr 8 and 255
            val b = color shr 16 and 255
            return (b * 0.299f + g * 0.587f + r * 0.11f) / 256f
        }

        @JvmStatic
        fun pickOverlayColor(backgroundColor: Int, tintColor: Int): Int {
            val minDiff = 0.29
            val saturation = 0.1f
            val lum1 = luminance(backgroundColor)
            val lum2 = luminance(tintColor)
            val d = lum2 - lum1
            val diff = if (d < 0) -d else d
            val fG1 = (backgroundColor shr 8 and 255).toFloat()
            val fB1 = (backgroundColor and 255).toFloat()
            val fG2 = (tintColor shr 8 and 255).toFloat()
            val fB2 = (tintColor and 255).toFloat()
            // Channel differences are taken as absolute fractions of 256, so each of dR, dG and dB
            // lies between 0 and just under 1.
            var dR = ((backgroundColor shr 16 and 255).toFloat() - (tintColor shr 16 and 255).toFloat()) / 256f
            if (dR < 0) dR = -dR
            var dG = (fG1 - fG2) / 256f
            if (dG < 0) dG = -dG
            var dB = (fB1 - fB2) / 256f
            if (dB < 0) dB = -dB
            // The colors count as similar when all three channels differ by less than 0.4, or when
            // one channel differs by less than 0.1 and another by less than 0.4.
            val similar = (dR < 0.4f && dG < 0.4f && dB < 0.4f) ||
                (dR < saturation && dG < 0.4f) ||
                (dR < 0.4f && dG < saturation) ||
                (dG < saturation && dB < 0.4f) ||
                (dG < 0.4f && dB < saturation) ||
                (dR < saturation && dB < 0.4f) ||
                (dR < 0.4f && dB < saturation)

            val closeToWhite = similar && diff <= minDiff
            val blackText = -1979711488 // 0x8a000000
            val whiteText = -1275068417  // 0xb3ffffff
            // Example: on white, the tint 0xffeeeeee has luminance about 0.926, so both exceed
            // 0.91 and blackText is returned before the similarity check runs.
            if (lum1 > 0.91 && lum2 > 0.91) return blackText
            if (lum1 < 0.09 && lum2 < 0.09) return whiteText

            if (closeToWhite) {
                return if (lum1 > 0.5) blackText else whiteText
            }

            // The tint's own alpha is discarded; only its RGB survives, under a fixed alpha chosen
            // by the tint's luminance.
            val tintRgb = tintColor and 0x00ffffff
            return if (lum2 > 0.5) tintRgb or 0xb3000000.toInt() else tintRgb or 0x8a000000.toInt()
        }

        @JvmStatic
        fun getContrastTint(color: Int): Int = if (luminance(color) > 0.5) 0 else 0x00ffffff

        @JvmStatic
        fun readBoolean(parcel: Parcel, header: Int): Boolean {
            // This must come before the value is read: with an extended header the next int is the
            // size, and reading first would return that size instead of the value.
            validateSize(parcel, header, 4)
            return parcel.readInt() != 0
        }

        @JvmStatic
        fun readByte(parcel: Parcel, header: Int): Byte {
            validateSize(parcel, header, 4)
            // Only the low 8 bits of the stored int are kept.
            return parcel.readInt().toByte()
        }

        @JvmStatic
        fun readIntValue(parcel: Parcel, header: Int): Int {
            validateSize(parcel, header, 4)
            return parcel.readInt()
        }

        @JvmStatic
        fun readFloatValue(parcel: Parcel, header: Int): Float {
            validateSize(parcel, header, 4)
            return parcel.readFloat()
        }

        @Suppress("UNCHECKED_CAST")
        @JvmStatic
        fun <T> readTypedArray(parcel: Parcel, header: Int, creator: Parcelable.Creator<T>): Array<T>? {
            val size = readHeaderSize(parcel, header)
            // The position is captured after readHeaderSize has taken any extended size word, so
            // it marks the first byte of the field body. Example: header 0x00100003 gives size 16,
            // and the next field starts 16 bytes on.
            val position = parcel.dataPosition()
            if (size == 0) return null
            val result = parcel.createTypedArray(creator)
            parcel.setDataPosition(position + size)
            return result as Array<T>?
        }

        @JvmStatic
        fun <T> readTypedList(parcel: Parcel, header: Int, creator: Parcelable.Creator<T>): ArrayList<T>? {
            val size = readHeaderSize(parcel, header)
            val position = parcel.dataPosition()
            if (size == 0) return null
            val result = parcel.createTypedArrayList(creator)
            parcel.setDataPosition(position + size)
            return result
        }

        @JvmStatic
        fun readString(parcel: Parcel, header: Int): String? {
            val size = readHeaderSize(parcel, header)
            val position = parcel.dataPosition()
            if (size == 0) return null
            val result = parcel.readString()
            parcel.setDataPosition(position + size)
            return result
        }

        @JvmStatic
        fun readNullableFloat(parcel: Parcel, header: Int): Float? {
            // Unlike the other readers, this one does not reset the position afterwards. It relies
            // on validateSize4 proving that the body is exactly the 4-byte float it reads.
            val size = readHeaderSize(parcel, header)
            if (size == 0) return null
            validateSize4(parcel, size)
            return parcel.readFloat()
        }

        @JvmStatic
        fun readNullableBinder(parcel: Parcel, header: Int): IBinder? {
            val size = readHeaderSize(parcel, header)
            val position = parcel.dataPosition()
            if (size == 0) return null
            val binder = parcel.readStrongBinder()
            parcel.setDataPosition(position + size)
            return binder
        }

        @JvmStatic
        fun <T : Parcelable> readParcelable(parcel: Parcel, header: Int, creator: Parcelable.Creator<T>): T? {
            val size = readHeaderSize(parcel, header)
            val position = parcel.dataPosition()
            if (size == 0) return null
            val result = creator.createFromParcel(parcel)
            parcel.setDataPosition(position + size)
            return result
        }

        @JvmStatic
        fun skipUnknownField(parcel: Parcel, field: Int) {
            val size = readHeaderSize(parcel, field)
            parcel.setDataPosition(parcel.dataPosition() + size)
        }

        // Read the full header that precedes an object
        @JvmStatic
        fun readObjectHeader(parcel: Parcel): Int {
            val header = parcel.readInt()
            val size = readHeaderSize(parcel, header)
            val startPosition = parcel.dataPosition()
            // toChar keeps only the low 16 bits of the header, so only that half is compared with
            // 0x4f45; the size has already been taken from the upper half.
            if (header.toChar() != 0x4f45.toChar()) {
                throw ParseException("Expected object header. Got 0x" + java.lang.Integer.toHexString(header), parcel)
            }
            val endPosition: Int = startPosition + size
            // An end position below the start can only come from Int overflow, and one beyond
            // dataSize would run past the parcel; both are rejected. The returned end is meant for
            // validateParcelEnd after all fields are read.
            if (endPosition < startPosition || endPosition > parcel.dataSize()) {
                throw ParseException("Size read is invalid start=$startPosition end=$endPosition", parcel)
            }
            return endPosition
        }

        @JvmStatic
        fun validateParcelEnd(parcel: Parcel, expectedEnd: Int) {
            val position = parcel.dataPosition()
            if (position != expectedEnd) {
                throw ParseException("Overread allowed size end=$expectedEnd", parcel)
            }
        }

        @JvmStatic
        fun validateSize4(parcel: Parcel, header: Int) {
            if (header != 4) {
                throw ParseException(
                    "Expected size 4 got " + header + " (0x" + java.lang.Integer.toHexString(header) + ")",
                    parcel
                )
            }
        }

        @JvmStatic
        fun readHeaderSize(parcel: Parcel, header: Int): Int {
            return if ((header and 0xffff0000.toInt()) != -65536) {
                header shr 16 and 65535
            } else {
                parcel.readInt()
            }
        }

        // Read the header and validate against the expected size
        @JvmStatic
        fun validateSize(parcel: Parcel, header: Int, expectedSize: Int) {
            val size = readHeaderSize(parcel, header)
            if (size != expectedSize) {
                val hex = java.lang.Integer.toHexString(size)
                val msg = "Expected size " + expectedSize + " got " + size + " (0x" + hex + ")"
                throw ParseException(msg, parcel)
            }
        }

        @JvmStatic
        fun formatDateTimeLocal(context: Context, time_s: Long): String {
            val calendar = Calendar.getInstance()
            // ZONE_OFFSET is the zone's raw offset for the current moment; getOffset on the
            // shifted instant adds any DST in force then. Example: in UTC+2 without DST, time_s
            // 1000 gives 1,000,000 − 7,200,000 = −6,200,000 ms.
            val timeZoneOffset = calendar.get(Calendar.ZONE_OFFSET)
            // Seconds are scaled to milliseconds, then the zone and DST offsets in force at that
            // date are subtracted, as the pickers save it.
            return formatDateTime(context, time_s * 1000L - calendar.timeZone.getOffset(time_s * 1000L - timeZoneOffset))
        }

        @JvmStatic
        fun toLocalTime(millisFromEpoch: Long): Long {
            val calendar = Calendar.getInstance()
            val timeZoneOffset = calendar[Calendar.ZONE_OFFSET]
            return millisFromEpoch + (timeZoneOffset + calendar[Calendar.DST_OFFSET])
        }

        @JvmStatic
        fun dayOfMonth(time_s: Long): Int {
            val calendar = Calendar.getInstance()
            val timeZoneOffset = calendar[Calendar.ZONE_OFFSET]
            val millisFromEpoch: Long = time_s - (calendar[Calendar.DST_OFFSET] + timeZoneOffset)
            calendar.timeInMillis = millisFromEpoch
            return calendar[Calendar.DAY_OF_MONTH]
        }

        @JvmStatic
        fun dayOfWeek(time_s: Long): Int {
            val period = 86400L // seconds in a day
            val dayStart = time_s / period * period
            val weekStart = time_s / (period * 7L) * (period * 7L)
            val dayInWeek = (dayStart - weekStart) / period // Value from 0 to 6
            val dayOfWeek = if (dayInWeek + 3 > 6) {
                dayInWeek - 4
            } else {
                dayInWeek + 3
            } // Epoch day 0 is Thursday

            return dayOfWeek.toInt()
        }

        @JvmStatic
        fun formatTimestamp(time_s: Long): String {
            val calendar = Calendar.getInstance()
            val timeZoneOffset = calendar[Calendar.ZONE_OFFSET]
            // The same current-offset subtraction as dayOfMonth; the argument is again placed
            // straight into timeInMillis.
            calendar.timeInMillis = time_s - (calendar[Calendar.DST_OFFSET] + timeZoneOffset)
            // Formats as year:month:day hour:minute:second with colons throughout. Locale.US keeps
            // the digits ASCII whatever the device language.
            return "%1\$tY:%1\$tm:%1\$td %1\$tH:%1\$tM:%1\$tS".format(Locale.US, calendar)
        }

        @JvmStatic
        fun formatInstallTime(context: Context, useUpdateTime: Boolean): String {
            try {
                val packageInfo = context.packageManager.getPackageInfo(context.packageName, 0)
                val millis = if (useUpdateTime) {
                    packageInfo.lastUpdateTime // milliseconds since epoch
                } else {
                    packageInfo.firstInstallTime
                }

                return formatDateTime(context, millis)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return ""
        }

        @JvmStatic
        fun hideKeyboard(activity: Activity) {
            val inputManager = activity.getSystemService("input_method") as InputMethodManager
            // With no focused view, a new View stands in, so the token lookup never dereferences a
            // null focus.
            val currentFocus = activity.currentFocus ?: View(activity)
            inputManager.hideSoftInputFromWindow(currentFocus.windowToken, 0)
        }

        @JvmStatic
        fun setOfElements(vararg elements: Any?): Set<Any?> {
            return elements.toSet()
        }

        @JvmStatic
        fun appendWithTransform(text: StringBuilder, item: Any?, transform: ((Any?) -> CharSequence)?) {
            when {
                transform != null -> text.append(transform(item))
                item == null || item is CharSequence -> text.append(item as CharSequence?)
                item is Char -> text.append(item)
                else -> text.append(item.toString())
            }
        }

        @JvmStatic
        fun currentYear(): Int {
            return Calendar.getInstance()[Calendar.YEAR]
        }

        @JvmStatic
        fun currentLocalTimeMillis(): Long {
            val calendar = Calendar.getInstance()
            val currentTime = Date().time
            val timeZoneOffset = calendar[Calendar.ZONE_OFFSET]
            return currentTime + (timeZoneOffset + calendar[Calendar.DST_OFFSET])
        }

        @JvmStatic
        fun toMillis(day: Int, month: Int, year: Int): Long {
            val calendar = Calendar.getInstance()
            calendar.setTimeInMillis(0L)
            calendar[year, month] = day
            return calendar.timeInMillis
        }

        @JvmStatic
        fun stackTraceToString(exception: Throwable): String {
            val sw = StringWriter()
            val pw = PrintWriter(sw)
            exception.printStackTrace(pw)
            // The PrintWriter is flushed before reading, so the buffer holds the whole trace.
            pw.flush()
            return sw.toString()
        }

        @JvmStatic
        fun formatDateTime(context: Context, timeMillis: Long): String {
            val date = Date()
            date.setTime(timeMillis)
            val shortDateFormat = android.text.format.DateFormat.getDateFormat(context)
            val timeFormat = DateFormat.getTimeInstance(2)
            return "${shortDateFormat.format(date)} ${timeFormat.format(date)}"
        }

        @JvmStatic
        fun fileExistsInFilesDir(activity: Activity, filename: String): Boolean {
            val filesDir = activity.filesDir.absolutePath
            val file = if (filename.startsWith("/")) {
                File(filename)
            } else {
                File(filesDir + "/" + filename)
            }
            return file.exists()
        }

        @JvmStatic
        fun quoteString(string: String?): String? {
            if (string == null) return null
            val replaceTab = string!!.replace("\t", "     ")
            val witoutCR = replaceTab.replace("\r", "")
            val quoteA = witoutCR.indexOf('\"')
            val quoteB = witoutCR.indexOf('\'')
            val quoteC = witoutCR.indexOf('`')

            val quoteSymbol: String
            val replacedQuotes =
                if (quoteA == -1) {
                    quoteSymbol = "\"" // use double quotes
                    witoutCR
                } else if (quoteB == -1) {
                    quoteSymbol = "'" // use single quotes
                    witoutCR
                } else if (quoteC != -1) {
                    quoteSymbol = "`" // use back ticks
                    witoutCR.replace('`', '\'')
                } else {
                    quoteSymbol = "`" // use back ticks
                    witoutCR
                }
            return (quoteSymbol + replacedQuotes) + quoteSymbol
        }

        @JvmStatic
        fun showErrorToast(context: Context, prefix: String?, errorCode: Int) {
            if (errorCode == 0) return
            val msgId = when (errorCode) {
                -72 -> 2131821320
                256 -> 2131821685
                -66 -> 2131820623
                -65 -> 2131820626
                -57 -> 2131820630
                -56 -> 2131820830
                -6 -> 2131820839
                -5 -> 2131820843
                -4 -> 2131820846
                -3 -> 2131820841
                -2 -> 2131820844
                -103 -> 2131820912
                -102 -> 2131820845
                -101 -> 2131820847
                -100 -> 2131820840
                -50 -> 2131821367
                -49 -> 2131821362
                -48 -> 2131821361
                -47 -> 2131820624
                -46 -> 2131820627
                -45 -> 2131820629
                -44 -> 2131820625
                -43 -> 2131820628
                -42 -> 2131821364
                -41 -> 2131820622
                -40 -> 2131821365
                -39 -> 2131821366
                -38 -> 2131821359
                -37 -> 2131821354
                -36 -> 2131821356
                -35 -> 2131821355
                -34 -> 2131821360
                -33 -> 2131821358
                -32 -> 2131821357
                -31 -> 2131820947
                -30 -> 2131820849
                -29 -> 2131821167
                -28 -> 2131820848
                -27 -> 2131820908
                in -26..-18, -16, -10 -> 2131820831
                -15 -> 2131820837
                -14 -> 2131820836
                -13 -> 2131820833
                -12 -> 2131820832
                -11 -> 2131820835
                else -> 2131820829
            }
            // A non-null prefix is joined to the message with ": ".
            val msgPrefix = if (prefix != null) "$prefix: " else ""
            val msgText = "$msgPrefix${context.getString(msgId)}"
            // Routing through showToastAndLog also stores the text in lastMessage and
            // messageHistory.
            showToastAndLog(context, msgText)
        }

        @JvmStatic
        fun copyAsset(activity: Activity, assetName: String, overwrite: Boolean, cachedName: String?): Boolean {
            val filesDir = activity.filesDir.absolutePath
            val assets = activity.assets
            val outfileName = cachedName ?: assetName
            var result = false
            var copied = false
            var ostream: FileOutputStream? = null
            var istream: InputStream? = null

            try {
                val file = if (outfileName.startsWith("/")) File(outfileName) else File("$filesDir/$outfileName")

                if (!file.parentFile.exists()) file.parentFile.mkdirs()

                // This return happens before any stream is opened, so nothing needs closing.
                if (!overwrite && file.exists()) return true

                ostream = FileOutputStream(file)
                istream = assets.open(assetName)
                // available() only sizes the buffer; the loop keeps reading until read returns 0
                // or less, so a short estimate does not truncate the copy. A 0 estimate falls back
                // to 1024 bytes.
                var bufSize = istream.available()
                if (bufSize == 0) bufSize = 1024
                val buffer = ByteArray(bufSize)
                var len: Int
                while ((istream.read(buffer, 0, bufSize).also { len = it }) > 0) {
                    ostream.write(buffer, 0, len)
                }
                copied = true
            } catch (e: IOException) {
                e.printStackTrace()
                try {
                    istream?.close()
                    ostream?.close()
                } catch (closeError: IOException) {
                }
            } catch (e: Throwable) {
                try {
                    istream?.close()
                    ostream?.close()
                } catch (closeError: IOException) {
                }
                throw e
            }

            // Success requires the copy to finish and both closes to succeed, so a failure while
            // flushing on close still yields false.
            if (copied) {
                try {
                    istream!!.close()
                    ostream!!.close()
                    result = true
                } catch (closeError: IOException) {
                }
            }

            // Every false result is logged with the output name, including failures during the
            // final closes.
            if (!result) Logger.log("MWME_50$outfileName")
            return result
        }

        @JvmStatic
        fun copyFile(sourcePath: String, destPath: String): Int {
            var errorCode = -1
            val source = File(sourcePath)
            val destination = File(destPath)
            var copied = false
            var ostream: FileOutputStream? = null
            var istream: FileInputStream? = null

            try {
                ostream = FileOutputStream(destination)
                istream = FileInputStream(source)
                var bufSize = istream.available()
                // The buffer follows available(), clamped so that 0 becomes 4096 and anything
                // above 1 MiB becomes 1,048,576. Example: a 5 MB source reads in 1 MiB chunks.
                if (bufSize == 0) bufSize = 1024 * 4
                if (bufSize > (1024 * 1024)) bufSize = (1024 * 1024)
                val buffer = ByteArray(bufSize)

                var count: Int
                while ((istream.read(buffer).also { count = it }) > 0) ostream.write(buffer, 0, count)
                copied = true
            } catch (e: Exception) {
                e.printStackTrace()

                val cause = e.cause
                // Only the direct cause is inspected, and its class must equal ErrnoException
                // exactly, so a subclass or a deeper cause gives −1.
                val failureCode = if (cause != null && cause.javaClass == ErrnoException::class.java &&
                    (cause as ErrnoException).errno == 13
                ) {
                    -57 // Permission denied
                } else {
                    -1
                }
                try {
                    ostream?.close()
                    istream?.close()
                    // The specific code is kept only if both closes succeed; a close failure
                    // leaves −1.
                    errorCode = failureCode
                } catch (closeError: IOException) {
                }
            } catch (e: Throwable) {
                try {
                    ostream?.close()
                    istream?.close()
                } catch (closeError: IOException) {
                }
                throw e
            }

            if (copied) {
                try {
                    ostream!!.close()
                    istream!!.close()
                    // 0 is set only after both streams close without error.
                    errorCode = 0
                } catch (closeError: IOException) {
                }
            }

            if (errorCode != 0) Log.i("BralaDexLib", "MWME_51")
            return errorCode
        }

        @JvmStatic
        fun showToastAndLog(context: Context, message: String?) {
            Toast.makeText(context, message, Toast.LENGTH_LONG).show()
            lastMessage = formatDateTime(context, Date().time) + " " + message
            Logger.log(lastMessage)
            if (messageHistory == null) messageHistory = ArrayList<String>()
            messageHistory!!.add(lastMessage)
            // Keeps at most 30 entries; each call adds one, so removing the oldest once is enough.
            if (messageHistory!!.size > 30) messageHistory!!.removeAt(0)
        }

        @JvmStatic
        fun validateYear(year: Int, activity: FragmentActivity, mode: Int): Boolean {
            if (mode < 5 && year < 1970 || year > 2037) {
                if (mode != -1) {
                    showToastAndLog(activity, String.format(activity.getString(2131821762), Integer.valueOf(year)))
                }
                return false
            }
            return true
        }

        @JvmStatic
        fun getSizeUnitSuffix(context: Context, n_bytes: Float, base_size: Int): String {
            val base = base_size.toFloat()
            return when {
                n_bytes < base -> context.getString(2131820682)
                n_bytes < (1024f * base) -> context.getString(2131821069)
                n_bytes < (base * 1048576f) -> context.getString(2131821211)
                else -> context.getString(2131821036)
            }
        }

        @JvmStatic
        fun scaleBytes(base_size: Int, n_bytes: Long): Float {
            if (n_bytes < base_size) return n_bytes.toFloat()
            val bytes = n_bytes.toFloat()
            val base = base_size.toFloat()
            return when {
                bytes < (base * 1024f) -> (bytes / 1024f)
                bytes < (base * 1048576f) -> (bytes / 1048576f)
                else -> (bytes / 1.07374182E9f)
            }
        }

        @JvmStatic
        fun formatSizeDecimal(context: Context, bytes: Long): String {
            val decimal_base = 1000
            val n = scaleBytes(decimal_base, bytes)
            // "#.##" shows at most two decimals with no trailing zeros, and grouping inserts the
            // locale's separator every 3 integer digits. Example: 2,000,000 bytes becomes "1.91"
            // plus the third suffix.
            val formatter = DecimalFormat("#.##")
            formatter.setGroupingSize(3)
            formatter.setGroupingUsed(true)
            return formatter.format(n) + " " + getSizeUnitSuffix(context, bytes.toFloat(), decimal_base)
        }

        @JvmStatic
        fun formatSizeBinary(context: Context, bytes: Long): String {
            // A base of 10000 keeps a value in its current unit until it reaches 10000 of that
            // unit. Example: 5000 bytes stays unscaled and prints as "5,000" in an English locale,
            // followed by the first suffix.
            val binary_base = 10000
            val n = scaleBytes(binary_base, bytes)
            val formatter = DecimalFormat("#.##")
            formatter.setGroupingSize(3)
            formatter.setGroupingUsed(true)
            return formatter.format(n) + " " + getSizeUnitSuffix(context, bytes.toFloat(), binary_base)
        }

        @JvmStatic
        fun deleteRecursively(target: File, deleteTarget: Boolean): Boolean {
            var result = false
            if (target.isDirectory) {
                val childFiles = target.listFiles()
                result = true
                if (childFiles != null) {
                    for (child in childFiles) {
                        if (child.isDirectory) {
                            if (!deleteRecursively(child, true)) result = false
                        } else {
                            if (!child.delete()) result = false
                        }
                    }
                }
                if (deleteTarget) {
                    result = target.delete()
                    if (!result) Logger.log("MWM_130 ${target.absolutePath}")
                }
            }
            return result
        }

        @JvmStatic
        fun getAppVersionName(context: Context): String? {
            var versionName: String? = ""
            try {
                val packageManager = context.packageManager
                val packageInfo = packageManager.getPackageInfo(context.packageName, 0)
                versionName = packageInfo.versionName
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return versionName
        }

        @JvmStatic
        fun getExternalFilesDirPath(context: Context): String? {
            val dir = context.getExternalFilesDir(null)
            if (dir != null) return dir.absolutePath
            showToastAndLog(context, context.getString(2131821313))
            return null
        }

        // The app's private cache folder, where assets are copied to be opened by other apps
        @JvmStatic
        fun getCacheDirPath(context: Context): String? = context.cacheDir?.absolutePath

        @JvmStatic
        fun EditText.hasInputType() = inputType != EditorInfo.TYPE_NULL

        @JvmStatic
        fun findRootView(outAttrs: EditorInfo, ic: InputConnection?, field: TextView) {
            if (ic != null && outAttrs.hintText == null) {
                var v: ViewParent? = field.parent
                while (v != null && v is View) {
                    v = v.parent
                }
            }
        }

        @JvmStatic
        fun loadEmojiConsistencySet(): Set<*> {
            return try {
                val clazz = Class.forName("android.text.EmojiConsistency")
                val method = clazz.getMethod("getEmojiConsistencySet")
                val result = method.invoke(null) ?: return Collections.emptySet<Any>()
                (result as Set<*>).takeIf { set ->
                    set.all { it is IntArray }
                } ?: Collections.emptySet<Any>()
            } catch (e: Throwable) {
                Collections.emptySet<Any>()
            }
        }

        // Finds or starts the GmsDynamite thread and returns its context class loader
        @JvmStatic
        fun getDynamiteClassLoader(): ClassLoader? = synchronized(AppUtils::class.java) {
            // The whole lookup runs under the AppUtils class lock, so concurrent callers run it at
            // most once at a time. A cached non-null loader skips everything.
            if (dynamiteClassLoader == null) {
                val gmsDynamiteName = "GmsDynamite"
                val dynamiteLoaderThreadGroupName = "dynamiteLoader"
                var thread: Thread? = dynamiteThread
                var loader: ClassLoader? = null

                if (thread == null) {
                    val handlerLooper = Looper.getMainLooper()
                    val activityThread = handlerLooper.thread
                    val mainGroup = activityThread.threadGroup

                    if (mainGroup != null) {
                        // Thread-group enumeration runs under a second lock held on
                        // Void::class.java.
                        synchronized(Void::class.java) {
                            try {
                                val groupCount = mainGroup.activeGroupCount()
                                val groups = arrayOfNulls<ThreadGroup>(groupCount)
                                mainGroup.enumerate(groups)

                                var loaderGroup: ThreadGroup? = null
                                for (index in 0 until groupCount) {
                                    if (dynamiteLoaderThreadGroupName == groups[index]!!.name) {
                                        loaderGroup = groups[index]
                                        break
                                    }
                                }
                                if (loaderGroup == null) {
                                    // When no group with that name exists under the main thread's
                                    // group, one is created there so a loader thread has a home.
                                    loaderGroup = ThreadGroup(mainGroup, dynamiteLoaderThreadGroupName)
                                }

                                val threadCount = loaderGroup.activeCount()
                                val threads = arrayOfNulls<Thread>(threadCount)
                                loaderGroup.enumerate(threads)

                                var found: Thread? = null
                                for (index in 0 until threadCount) {
                                    if (gmsDynamiteName == threads[index]!!.name) {
                                        found = threads[index]
                                        break
                                    }
                                }
                                if (found != null) {
                                    thread = found
                                } else {
                                    // The new thread gets no task, so its run ends at once. Its
                                    // context class loader is cleared before start, and it stays
                                    // reachable only through dynamiteThread.
                                    val created = DynamiteThread(loaderGroup, gmsDynamiteName)
                                    thread = created
                                    created.contextClassLoader = null
                                    created.start()
                                }
                            } catch (e: SecurityException) {
                                Log.w("DynamiteLoaderV2CL", "Failed to enumerate thread/threadgroup " + e.message)
                            }
                        }
                    }
                    // Stored even when the search failed with a SecurityException and thread is
                    // still null; a later call then searches again.
                    dynamiteThread = thread
                }

                val lockThread = thread
                if (lockThread != null) {
                    synchronized(lockThread) {
                        try {
                            // Read through dynamiteThread, which at this point holds the same
                            // thread as lockThread because it was either read from it or just
                            // assigned.
                            loader = dynamiteThread!!.contextClassLoader
                        } catch (e: SecurityException) {
                            Log.w("DynamiteLoaderV2CL", "Failed to get thread context classloader " + e.message)
                        }
                    }
                }
                // A null loader caches nothing useful, so later calls repeat the read on the
                // stored thread until a loader is found.
                dynamiteClassLoader = loader
            }
            dynamiteClassLoader
        }
    }

    /**
     * The stream is copied into a temp file and the Typeface is built from its path. The finally
     * block deletes the file on every path, including success, once the Typeface is built. Returns
     * null when no temp file is available, the copy fails or a RuntimeException is thrown.
     */
    open fun createTypefaceFromStream(context: Context, stream: InputStream): Typeface? {
        val file = TypefaceCompatUtil.getTempFile(context)
        if (file == null) return null
        try {
            if (TypefaceCompatUtil.copyToFile(file, stream)) {
                return Typeface.createFromFile(file.path)
            }
        } catch (e: RuntimeException) {
            // Treated as a failed load
        } finally {
            file.delete()
        }
        return null
    }

    /**
     * Same temp-file route as createTypefaceFromStream, but the bytes come from the resource id.
     */
    open fun createTypefaceFromResources(context: Context, res: Resources, id: Int, path: String, cookie: Int): Typeface? {
        val file = TypefaceCompatUtil.getTempFile(context)
        if (file == null) return null
        try {
            if (TypefaceCompatUtil.copyToFile(file, res, id)) {
                return Typeface.createFromFile(file.path)
            }
        } catch (e: RuntimeException) {
            // Treated as a failed load
        } finally {
            file.delete()
        }
        return null
    }

    /**
     * No code in this class calls the abstract members below; each concrete subclass supplies
     * them.
     */
    abstract fun startIntentForResult(intent: Intent, requestCode: Int): Any?
    abstract fun getContext(): Context
    abstract fun setBackgroundDrawable(icon: Drawable)
    abstract fun createTypefaceFromFonts(c: Context, fonts: Array<FontInfo>, style: Int): Typeface?
    abstract fun createTypefaceFromFamily(context: Context, family: FontFamilyFilesResourceEntry, resources: Resources, resourceCookie: Int): Typeface?
    abstract fun updateTextView()
    abstract fun setTextAppearance(resId: Int)
    abstract fun setHintText(hint: CharSequence)
    abstract fun setTextSelectable(selectable: Boolean)
    abstract fun setTypefaceStyle(tf: Typeface, bold: Boolean)
    abstract fun setAutoSizeEnabled(enabled: Boolean)
    abstract fun handleKeyEvent(keyCode: Int, event: KeyEvent): Boolean
    abstract fun applyInputFilters(filters: Array<InputFilter>): Array<InputFilter>
    abstract fun setInputFilterEnabled(enabled: Boolean)
    abstract fun isReady(): Boolean
    abstract fun onViewDetached()
    abstract fun onViewAttached()
    abstract fun setSearchEnabled(enabled: Boolean)
    abstract fun setSelection(start: Int, stop: Int)
    abstract fun setEditable(canEdit: Boolean)
    abstract fun getInputType(): Int
    abstract fun setScrollable(canScroll: Boolean)
    abstract fun createIntent(ctx: FragmentActivity, icls: Cloneable?) : Intent
    abstract fun setHighlightDrawable(icon: ColorDrawable)
    abstract fun resetState()
    abstract fun setMaxLength(maxLen: Int)
}
