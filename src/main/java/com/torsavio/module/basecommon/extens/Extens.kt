package com.torsavio.module.basecommon.extens

import android.content.Context
import android.net.ConnectivityManager
import android.net.Uri
import androidx.core.content.ContextCompat
import com.torsavio.module.basecommon.constant.EpidemicPicConstants
import com.venus.library.baselibrary.base.BaseApplication
import com.venus.library.location.common.entity.VenusLocation
import java.io.File
import java.math.BigDecimal
import java.math.RoundingMode
import java.util.Calendar
import java.util.Date

fun String?.orEmptyString(): String = this ?: ""

/**
 * Indexed by digit value: a char c maps to SPOKEN_DIGITS[c - '0'].
 */
private const val SPOKEN_DIGITS = "零幺二三四五六七八九"

/**
 * Digits of the text are spoken one by one, as a tail number is read out ("尾号1234" ->
 * "尾号幺二三四"), instead of as a number.
 */
fun String.toSpeakableText(): String = map { if (it in '0'..'9') SPOKEN_DIGITS[it - '0'] else it }.joinToString("")

fun VenusLocation.coordinateType(): String = coordType

/**
 * Uses the device's default time zone, so the result is local midnight.
 */
fun Date.startOfDay(): Date = Calendar.getInstance().apply {
    time = this@startOfDay
    set(Calendar.HOUR_OF_DAY, 0)
    set(Calendar.MINUTE, 0)
    set(Calendar.SECOND, 0)
    set(Calendar.MILLISECOND, 0)
}.time

/**
 * Steps a day past the start, takes that day's start and goes back 1 ms; e.g. 10:00 on a day gives
 * 23:59:59.999 of the same day.
 */
fun Date.endOfDay(): Date = Date(Date(startOfDay().time + 24 * 3600 * 1000L).startOfDay().time - 1)

/**
 * Resolved against the application context, so it works without an activity.
 */
fun Int.colorOf(): Int = ContextCompat.getColor(BaseApplication.getAppContext(), this)

// yuan with two decimals
fun BigDecimal.formatMoney(): String = setScale(2, RoundingMode.HALF_UP).toPlainString()

// metres as kilometres with one decimal
fun BigDecimal.formatDistance(): String = divide(BigDecimal(1000)).setScale(1, RoundingMode.HALF_UP).toPlainString()

// The name under which the trip recorder keeps an order's audio
fun String?.toRecordName(): String = "record_${orEmptyString()}"

/**
 * An order action goes on only with an order number and a network; otherwise onFail runs.
 */
fun Context.checkOrderNo(orderNo: String?, onOk: (String) -> Unit, onFail: () -> Unit) {
    // With no active network this is null, which counts as offline.
    val network = (getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).activeNetworkInfo
    // An empty order number fails just as a null one does.
    if (!orderNo.isNullOrEmpty() && network?.isConnected == true) onOk(orderNo) else onFail()
}

/**
 * Copies a taken photo into the app's epidemic picture folder, named by the token, and hands on
 * the copy with the token.
 */
fun Uri.processTakenPhoto(token: String?, onProcessed: (Uri, String) -> Unit) {
    val context = BaseApplication.getAppContext()
    val name = token.orEmptyString()
    // The time stamp keeps two photos under one token apart; a null token gives a name starting
    // with "_".
    val file = File(context.filesDir, EpidemicPicConstants.epidemicPicPath + "${name}_${System.currentTimeMillis()}.jpg")
    // The picture folder may not exist yet on first use.
    file.parentFile?.mkdirs()
    // If the resolver gives no stream, nothing is copied, yet onProcessed below still runs with
    // the file's URI.
    context.contentResolver.openInputStream(this)?.use { input -> file.outputStream().use { input.copyTo(it) } }
    onProcessed(Uri.fromFile(file), name)
}
